// Stand-in for Google+'s Person (sign-in service, not rebuilt): the signed-in person; there never is one here.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}
