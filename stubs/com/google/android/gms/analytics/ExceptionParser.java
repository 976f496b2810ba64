// Stand-in for Google Analytics' ExceptionParser (analytics service, not rebuilt): describes an uncaught exception.
package com.google.android.gms.analytics;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable t);
}
