// Stand-in for Google Analytics' ExceptionReporter (analytics service, not rebuilt): describes an uncaught exception
// with its parser, sends that to the tracker (where it goes nowhere) and passes the exception on to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;
    private ExceptionParser mExceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previousHandler, Context context) {
        mTracker = tracker;
        mPreviousHandler = previousHandler;
    }

    public void setExceptionParser(ExceptionParser parser) {
        mExceptionParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = mExceptionParser == null ? String.valueOf(throwable)
                : mExceptionParser.getDescription(thread.getName(), throwable);
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("type", "exception");
        hit.put("description", description);
        hit.put("fatal", "1");
        mTracker.send(hit);
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
