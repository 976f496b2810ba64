/*
 * Application subclass whose static accessor creates one shared ContactAccessorPost20 on its first
 * call and returns that same instance afterwards.
 */
package com.obrono.Utility;

import android.app.Application;

/**
 * An application instance.
 *
 */
public class App extends Application {

    private static ContactAccessor sContactAccessor;

    public static ContactAccessor contactAccessor() {
        if ( sContactAccessor == null ) {
            sContactAccessor = new ContactAccessorPost20();
        }
        return sContactAccessor;
    }

    @Override public void onCreate() {}
}
