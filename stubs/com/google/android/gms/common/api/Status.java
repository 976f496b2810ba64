// Stand-in for Google Play services' Status (sign-in service, not rebuilt): the outcome of a call.
package com.google.android.gms.common.api;

public class Status {
}
