/*
 * Fetches notification-center items through UserManager on the IntentService worker thread, one
 * intent at a time. After each attempt it sends a local broadcast whose action is TAG, so screens
 * listening for it can refresh.
 */
package com.obrono.GService;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.G9Log;

/**
 * On Android 8.0 and above it becomes a foreground service with a notification that opens the
 * dashboard. Each intent fetches the notification center items into the database.
 */
public class NotificationFeedService extends IntentService  {
    /**
     * Also used as the action of the local broadcast sent after each fetch; receivers must
     * register for this exact string.
     */
    public static final String TAG = "NotificationFeedService";
    private G9NotificationManager notificationManager;

    Context mContext = this;
    public NotificationFeedService() {
        // Names the IntentService's worker thread.
        super("NotificationFeedService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationManager = new G9NotificationManager(this);
            Intent intent = new Intent(this, DashboardContainerActivity.class);
            // SINGLE_TOP together with REORDER_TO_FRONT brings an existing dashboard forward
            // instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // FLAG_UPDATE_CURRENT refreshes any pending intent already held under request code
            // 1000; FLAG_IMMUTABLE is required for pending intents on Android 12 and above.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification notification = new NotificationCompat.Builder(this, notificationManager.getNotificationsChannle().getId())
                    .setContentTitle(getString(R.string.foreground_notifications_center_notification_title))
                    .setContentText(getString(R.string.foreground_notifications_center_notification_message))
                    .setSmallIcon(R.drawable.notification_logo)
                    .setSound(null)
                    .setVibrate(null)
                    .setContentIntent(contentIntent)
                    .build();
            startForeground(1,notification);

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // CustomExceptions from the fetch are logged and swallowed; unchecked exceptions are
            // not caught here.
            new UserManager(mContext).retrieveNotificationCenterItems();
        } catch (CustomExceptions e) {
            new G9Log().prepareLogSession(getClass()).Log(TAG + " : onHandleIntent : " + e.getMessage());
        }
        // Sent even when the fetch failed with CustomExceptions, so listeners always hear that an
        // attempt ended.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(TAG));
    }
}
