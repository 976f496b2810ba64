// Stand-in for Google Play services' Scope (sign-in service, not rebuilt): names an access scope.
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String scopeUri) {
    }
}
