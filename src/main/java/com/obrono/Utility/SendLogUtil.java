/*
 * Shares the app's debug log through an email chooser. The log file is looked up in StorageUtil's
 * log folder, turned into a content or file URI, and attached to an ACTION_SEND intent whose body
 * holds the device model, Android version and app version. When FileProvider cannot produce a URI,
 * the log is first copied into the app's cache and shared from there. Failures are reported with
 * short toasts rather than thrown to the caller.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.aos.aosboxpro.R;
import com.obrono.UI.Util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for sending debug logs via email
 */
public class SendLogUtil {

    private static final String TAG = "SendLogUtil";

    /**
     * Send log files via email
     * @param context Application context
     */
    public static void sendLogs(Context context) {
        try {
            // Get log file
            File logFile = getLogFile();

            // A missing file stops here with a toast. getLogFile returns null only when
            // StorageUtil throws.
            if (logFile == null || !logFile.exists()) {
                ToastUtil.show(context, "No log file found", Toast.LENGTH_SHORT);
                return;
            }

            // Create email intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The "message/rfc822" type limits the handlers to apps that accept email messages.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(context));
            intent.putExtra(Intent.EXTRA_TEXT, getEmailBody(context));

            // Add log file as attachment
            Uri logUri = getLogFileUri(context, logFile);
            // When no URI could be built, the email is still offered, just without an attachment.
            if (logUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, logUri);
                // The read grant lets the chosen email app open the content URI, which it could
                // not read otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Show email app chooser
            Intent chooser = Intent.createChooser(intent, "Send Debug Logs");
            // The check resolves the inner send intent rather than the chooser. If no app handles
            // it, a toast is shown instead of starting the chooser.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(chooser);
            } else {
                ToastUtil.show(context, "No email app found", Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "Failed to send logs", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Get the log file
     */
    private static File getLogFile() {
        try {
            File logDir = StorageUtil.getLogFolder();
            return new File(logDir, "AOSCloud.log");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get URI for log file (using FileProvider if available)
     */
    private static Uri getLogFileUri(Context context, File file) {
        try {
            // Try to use FileProvider for Android 7+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // getUriForFile throws when the "<package>.fileprovider" authority is not declared
                // or the file lies outside its configured paths, and the catch then falls back to
                // a cached copy. Below API 24 a plain file URI is used.
                return androidx.core.content.FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", file);
            } else {
                // For older Android versions, use file URI
                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            // If FileProvider fails, try to copy file to shareable location
            e.printStackTrace();
            return copyLogToShareableLocation(context, file);
        }
    }

    /**
     * Copy log file to a shareable location (external cache)
     */
    private static Uri copyLogToShareableLocation(Context context, File sourceFile) {
        try {
            // Get external cache directory
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }

            // Every call writes to the same fixed file name, so only the latest copy is kept. If
            // copying or building the URI fails, null is returned.
            File destFile = new File(cacheDir, "debug_log.txt");
            copyFileContent(sourceFile, destFile);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                return androidx.core.content.FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", destFile);
            } else {
                return Uri.fromFile(destFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get email subject
     */
    private static String getEmailSubject(Context context) {
        return context.getString(R.string.debug_log_email_subject);
    }

    /**
     * Get email body with device info
     */
    private static String getEmailBody(Context context) {
        String deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        String androidVersion = android.os.Build.VERSION.RELEASE;
        // "Unknown" stays when the package lookup throws.
        String appVersion = "Unknown";

        try {
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }

        // The arguments fill the resource string's placeholders in this order: model, Android
        // version, app version.
        return context.getString(R.string.debug_log_email_body,
                deviceModel, androidVersion, appVersion);
    }

    /**
     * Copy content from source file to destination file
     */
    private static void copyFileContent(File source, File dest) throws Exception {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);

            // read returns -1 at the end of the stream, so the loop copies 1024-byte chunks until
            // then. Both streams are closed in finally, even when copying throws.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }
}
