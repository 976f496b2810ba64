// Stand-in for Google Play services' Api (sign-in service, not rebuilt): names an API a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public class Api {

    public Api(String name) {
    }
}
