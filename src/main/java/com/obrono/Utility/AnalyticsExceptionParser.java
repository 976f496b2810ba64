package com.obrono.Utility;

import com.google.android.gms.analytics.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

/**All exceptions are logged to Google Analytics through this class.
 *
 */
public class AnalyticsExceptionParser implements ExceptionParser{

    /**
     * Shared by all instances and created on the first log call; a failed prepareLogSession leaves
     * it set, so it is not prepared again.
     */
    private static G9Log logger;

    @Override
    public String getDescription(String threadName, Throwable t){
        return "Thread: " + threadName + ", Exception: " + getStackTrace(t);
    }

    /**
     * Turns stack trace into a string.
     * @param t thrown {@link Throwable}
     * @return String representation of stack trace
     */
    public String getStackTrace(final Throwable t) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result, true);
        t.printStackTrace(printWriter);
        String stackTrace = result.getBuffer().toString();
        // Every call writes the trace to G9Log as a side effect, so getDescription logs each
        // reported exception too.
        log(stackTrace, this.getClass());
        return stackTrace;
    }

    /**Log information through {@link G9Log}.
     * @param message Information for logging
     * @param thisClass Class of the object that will be logged.
     */
    private static void log(String message, Class<?> thisClass) {
        // Logging failures are swallowed so the description is still returned to analytics.
        try {
            if (logger == null) {
                logger = new G9Log();
                logger.prepareLogSession(thisClass);
            }
            logger.Log("AnalyticsExceptionParser : @@ExceptionStack= " + message);
        } catch (Exception e){
            return;
        }
    }
}
