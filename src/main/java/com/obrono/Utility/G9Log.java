/*
 * Writes debug messages to a log4j file logger, but only while the debug or advanced-log flags in
 * G9Constant are on. initilizeLogFile sets up the file appender. prepareLogSession binds the
 * logger to a caller's class, and the Log overloads lazily fall back to a logger for this class.
 * Every Log overload and e() reduce to the single-string Log, and each swallows any exception so
 * that logging never disturbs the caller.
 */
package com.obrono.Utility;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class G9Log {

    private Logger mLogger;

    public G9Log initilizeLogFile() {
        try {
            // Configuration runs only while no logger is bound yet. Once prepareLogSession or Log
            // has set mLogger, later calls do not reconfigure the file.
            if ((G9Constant.ENABLE_DEBUG_Value || G9Constant.ENABLE_ADVANCED_LOG) && mLogger == null) {
                final LogConfigurator logConfigurator = new LogConfigurator();
                logConfigurator.setFileName(StorageUtil.getLogFolder().getPath() + G9FlavorConstants.LOGFILEPATH);
                logConfigurator.setRootLevel(Level.DEBUG);
                // The log file is capped at 5 MB, that is 1024 * 1024 * 5 = 5,242,880 bytes.
                logConfigurator.setMaxFileSize(1024 * 1024 * 5); //5MB
                logConfigurator.setLevel("org.apache", Level.ALL);
                logConfigurator.configure();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    private String sCreateDir(String SdCard, String sFolder) {
        File dir = new File(SdCard, sFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Binds the logger to clz only when ENABLE_DEBUG_Value is on. With only advanced logging
     * enabled, Log() later falls back to the G9Log logger instead.
     */
    public G9Log prepareLogSession(Class<?> clz) {

        try {
            if (G9Constant.ENABLE_DEBUG_Value) {
                mLogger = Logger.getLogger(clz);
            }
        } catch (final Exception ignored) {
        }
        return this;

    }

    public void Log(String format, String message, Exception e) {
        Log(format + " :: " + message + " :: Exception ::" + getErrorMessage(e));
    }

    public void Log(String format, String message) {
        Log(format + " :: " + message);
    }

    public void Log(final String message) {

        try {
            // Lazily picks a logger when none was prepared, so Log works even if prepareLogSession
            // was never called.
            if ((G9Constant.ENABLE_DEBUG_Value || G9Constant.ENABLE_ADVANCED_LOG) && mLogger == null) {
                mLogger = Logger.getLogger(G9Log.class);
            }

            if (G9Constant.ENABLE_DEBUG_Value || G9Constant.ENABLE_ADVANCED_LOG) {
                if (mLogger != null) {
                    mLogger.info(message);
                }
            }
        } catch (final Exception ignored) {
        }
    }

    public void e(String format, Exception e) {
        Log(format + " :: " + " :: Exception :: " + getErrorMessage(e));
    }

    public static String getErrorMessage(Exception ex) {
        String errorMessage = "@@ErrorMsg= " + ex + " : ErrorStack=\n";
        try {
            StackTraceElement[] lines = ex.getStackTrace();
            for (StackTraceElement stackTraceElement : lines) {
                errorMessage += stackTraceElement.toString();
            }
        } catch (Exception eEx) {
        }
        return errorMessage;
    }

    /**
     * Throws a NullPointerException whose message names the argument. For example, name "ctx"
     * gives "'ctx' cannot be null."
     */
    public static void assertNotNull(Object obj, String name) {
        if (obj == null) {
            String message = String.format("'%s' cannot be null.", name);
            throw new NullPointerException(message);
        }
    }
}
