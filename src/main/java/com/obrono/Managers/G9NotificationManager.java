/*
 * Builds and posts status-bar notifications for backup, restore, storage-quota, gift, reminder and
 * device events. Each public show method turns a notification type into a target activity, wraps
 * it in a PendingIntent stored in the shared field oPendingIntent, and picks an ID, a title and a
 * message. It then calls the full vCreateNotification, which builds the notification with
 * NotificationCompat and posts it. Because oPendingIntent and bRemoveable are fields, whatever a
 * show method leaves in them is what the builder reads, including an intent left over from an
 * earlier call. Preference values decide when and how often notifications appear, and media
 * notifications get a thumbnail collage from GenerateBitmap.
 */
package com.obrono.Managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.aos.aosboxpro.R;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Activity.EarnMoreSpaceActivity;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.AddStorageActivity;
import com.obrono.gcloudbackup.BonusGiftActivity;
import com.obrono.gcloudbackup.CleanMyAndroidActivity;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.LostPhoneActivity;
import com.obrono.gcloudbackup.SettingsActivity;
import com.obrono.gcloudbackup.StorageStatusActivity;
import com.obrono.gcloudbackup.UploadedFilesActivity;
import com.obrono.timeline.ThumbnailsMediaGenerator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance keeps per-call state in fields, so calls on the same instance share oPendingIntent,
 * bRemoveable and RequestCode, and each show call overwrites what the previous one set.
 */
public class G9NotificationManager {
    G9Utility oUtility;
    private Context mContext;
    /**
     * Holds the content intent for the next vCreateNotification call. Branches that create no
     * intent leave the previous value here, which is still null on a fresh instance, and the
     * notification is then built with that old or null intent.
     */
    private PendingIntent oPendingIntent;
    private Notification oNotification;
    private NotificationManager oNotificationManager;
    private G9SharedPreferences oG9SharedPreferences;
    /**
     * vCreateNotification reads this to choose FLAG_AUTO_CANCEL (true) or FLAG_NO_CLEAR (false),
     * and vRemoveNotification cancels ID 101 only while it is false.
     */
    private Boolean bRemoveable = false;
    /**
     * Static, so one value is shared by every instance and by any code that reads it through the
     * class.
     */
    public static boolean skipPasscodeCheck=false;
    /**
     * Seconds since the epoch, cast to int, so PendingIntents created in different seconds get
     * different request codes. Two created within the same second for the same target class share
     * a code, and FLAG_UPDATE_CURRENT then replaces the extras of the earlier one. For example,
     * 1,234,567,890,123 ms gives 1,234,567,890.
     */
    private int RequestCode = -1;
    /**
     * Opened in vShowMemoriesNotifications before the upload-count queries there.
     */
    private DataBaseHandler oDBHandler = null;
    /**
     * Channel ID used for every notification posted on API 26 and up.
     */
    private final String NOTIFICATION_CHANNEL_ID = "GENIESOFT_NOTIFICATION_CHANNEL";
    /**
     * Stays null below API 26. vCreateNotification reads it only on API 26 and up, where the
     * constructor has already set it.
     */
    private NotificationChannel channel;

    /**
     * Gets the system notification service and its helpers once, so every later call can use them
     * without further setup.
     */
    public G9NotificationManager(Context context) {
        super();
        mContext = context;
        oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        oNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        oUtility = new G9Utility(context);
        oDBHandler = new DataBaseHandler(context);
        // Must run before any notification is built on API 26 and up, because the builder takes
        // channel.getId() and would fail on a null channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotificationsChannle();
        }
    }

    /**
     * Each call returns a fresh instance with its own state, with oPendingIntent null and
     * bRemoveable false.
     */
    public static G9NotificationManager newInstance(Context context) {
        return new G9NotificationManager(context);
    }

    /**
     * Returns null below API 26, where the constructor never creates a channel.
     */
    public NotificationChannel getNotificationsChannle() {
        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initNotificationsChannle() {
        // High importance lets notifications peek on screen. Re-creating a channel with an
        // existing ID is allowed by the platform and keeps the user's sound and importance
        // settings.
        channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, mContext.getString(R.string.noti_title), NotificationManager.IMPORTANCE_HIGH);
        // Sound and vibration are off at the channel level. On API 26 and up the channel settings
        // apply, so the DEFAULT_SOUND that vCreateNotification adds has no audible effect there.
        channel.setSound(null, null);
        channel.setVibrationPattern(null);
        channel.enableVibration(false);
        oNotificationManager.createNotificationChannel(channel);
    }

    /**
     * Unlike the four-argument vShowNotification, this skips the "ShowNotification" preference and
     * gives most types their own ID, so these notices sit beside the ID 101 notification instead
     * of replacing it. bRemoveable from the caller decides whether the user can swipe it away.
     */
    public void vForceShowNotification(Enumeration.NotificationType type, String strMessage, String strTitle, Boolean bRemoveable) {
        this.bRemoveable = bRemoveable;
        Boolean bPlaySound = false;
        // A new request code per call keeps this PendingIntent from updating one made in an
        // earlier second.
        RequestCode = (int) (System.currentTimeMillis() / 1000);
        Intent intent = new Intent();
        // Stays 0 for a type that no branch matches, which is then posted under ID 0.
        int notificationID = 0;
        // The activity can check this extra to tell a notification tap from a normal launch.
        // Intents built separately below (mainIntent) do not carry it.
        intent.putExtra("isNotificationClicked", true);
        if (type == Enumeration.NotificationType.LostPhone) {
            // FLAG_IMMUTABLE exists from API 23, so it is only added on M and up. Newer platform
            // levels require a mutability flag on every PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                        intent.setClass(mContext, LostPhoneActivity.class), PendingIntent.FLAG_IMMUTABLE
                                | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                        intent.setClass(mContext, LostPhoneActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // ID 104 is one of the four IDs that clearNotification() cancels.
            notificationID = 104;

        } else if (type == Enumeration.NotificationType.SMSDelivered) {
            // Targets a fixed component of the platform messaging app by package and class name,
            // so a tap opens something only if that component exists on the device.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setClassName("com.android.mms",
                    "com.android.mms.ui.ConversationList");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                        mainIntent, PendingIntent.FLAG_IMMUTABLE
                                | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                        mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Replaces the caller's title. This is the only branch in this method that turns on
            // sound.
            strTitle = mContext.getString(R.string.Notification_SMSRecieved_Title);
            bPlaySound = true;
            // ID 103, also cancelled by clearNotification().
            notificationID = 103;
        } else if (type == Enumeration.NotificationType.Broadcast) {
            intent.setClass(mContext, DashboardContainerActivity.class);
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing dashboard forward instead of
            // stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // ID 105 is not among the IDs that clearNotification() cancels.
            notificationID = 105;

        } else if (type == Enumeration.NotificationType.BonusGift) {
            intent.setClass(mContext, BonusGiftActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // BonusGift and BonusGiftClaimed both use ID 106, so a claimed notice replaces the
            // gift notice still showing.
            notificationID = 106;

        } else if (type == Enumeration.NotificationType.BonusGiftClaimed) {
            intent.setClass(mContext, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationID = 106;
        } else if (type == Enumeration.NotificationType.InternalStorageAlmostFull) {
            // Opens the cleanup screen, with no launch flags set.
            intent.setClass(mContext, CleanMyAndroidActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // ID 108.
            notificationID = 108;

        } else if (type == Enumeration.NotificationType.FirstCleanUpComplete) {
            intent.setClass(mContext, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The dashboard can use this extra to tell this entry point apart. PermissionNeeded
            // sets it too.
            intent.putExtra("isFromCmaNotification", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // ID 109.
            notificationID = 109;
        } else if (type == Enumeration.NotificationType.FirstScanComplete) {
            intent.setClass(mContext, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // FirstScanComplete uses the shared ID 101, so it replaces whatever 101 currently
            // shows, and vRemoveNotification can cancel it when the caller passed false.
            notificationID = 101;

        } else if (type == Enumeration.NotificationType.PermissionNeeded) {
            intent.setClass(mContext, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("isFromCmaNotification", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // PermissionNeeded also uses 101.
            notificationID = 101;
            // Only this branch passes bQuotaIcon true, so it gets the quota small icon. The return
            // stops the common call below from posting a second time.
            vCreateNotification(strTitle, strMessage, notificationID, false, bPlaySound, true);
            return;
        }
        // Types that no branch matches post under ID 0 with whatever content intent the previous
        // call left in oPendingIntent.
        vCreateNotification(strTitle, strMessage, notificationID, false, bPlaySound, false);
    }

    /**
     * Shows the notification
     *
     * @param type       kind of the notification to be shown
     * @param strMessage message for the notification
     * @param strTitle   title for the notification
     */
    public void vShowNotification(Enumeration.NotificationType type, String strMessage, String strTitle, Boolean bRemoveable) {
        // bRemoveable and RequestCode are updated even when the preference check below posts
        // nothing, so a later vRemoveNotification follows this call's flag.
        this.bRemoveable = bRemoveable;
        Boolean bPlaySoud = false;
        RequestCode = (int) (System.currentTimeMillis() / 1000);
        Intent intent = new Intent();
        // Every branch here uses 101 except the store-link branch, which uses 111, so these
        // notices replace one another.
        int notificationID = 101;
        intent.putExtra("isNotificationClicked", true);
        // Global user switch, defaulting to true when unset. When it is false this method posts
        // nothing and leaves oPendingIntent untouched.
        if (oG9SharedPreferences.getPreferences("ShowNotification", true)) {
            if (type == Enumeration.NotificationType.Upload) {
                // Upload is accepted but posts nothing.
                return;

            } else if (type == Enumeration.NotificationType.Restore) {
                // Restore and RestoreCompleted both open DownloadActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                            intent.setClass(mContext, DownloadActivity.class), PendingIntent.FLAG_IMMUTABLE
                                    | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                            intent.setClass(mContext, DownloadActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notificationID = 101;

            } else if (type == Enumeration.NotificationType.CloudRestore) {
                // CloudRestore opens MyCloudActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                            intent.setClass(mContext, MyCloudActivity.class),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                            intent.setClass(mContext, MyCloudActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notificationID = 101;

            } else if (type == Enumeration.NotificationType.UploadCompleted) {
                // UploadCompleted opens UploadedFilesActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                            intent.setClass(mContext, UploadedFilesActivity.class),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                            intent.setClass(mContext, UploadedFilesActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notificationID = 101;

            } else if (type == Enumeration.NotificationType.RestoreCompleted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                            intent.setClass(mContext, DownloadActivity.class),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                            intent.setClass(mContext, DownloadActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notificationID = 101;

            } else if (type == Enumeration.NotificationType.InstallWhatsApp) {
                Intent notificaionIntent = new Intent();
                // A market: URI that opens the store listing for the given package. The intent has
                // no action or class and does not carry the isNotificationClicked extra.
                notificaionIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, notificaionIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, notificaionIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // ID 111 also picks the dedicated small icon in vCreateNotification.
                notificationID = 111;

            } else if (type == Enumeration.NotificationType.AccountExpired) {
                // Posts at most once per 24 hours, measured from the last time any throttled
                // notification was posted.
                if (!isShowNotification())
                    return;
                // The timestamp is written before posting, which starts the 24-hour wait for the
                // next throttled notification.
                oG9SharedPreferences.setPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
                intent.setClass(mContext, StorageStatusActivity.class);
                // Asks StorageStatusActivity to open in its full-storage state.
                intent.putExtra("isFull", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notificationID = 101;

            } else if (type == Enumeration.NotificationType.SpaceUpdated) {

                intent.setClass(mContext, DashboardContainerActivity.class);
                // NEW_TASK with CLEAR_TOP finishes any activities above an existing dashboard and
                // brings it to the top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Parsed as a long with "0" as the default. A stored value that is not a number
                // throws NumberFormatException out of this method.
                Long lAddedCapacity = Long.parseLong(oG9SharedPreferences.getPreferences("Notification_AddedCapacity", "0"));

                Long lNotificationCapacity = lAddedCapacity;
                // Below 1,073,741,824 (2^30) the value is divided by 1.024 before formatting. For
                // example, 524,288,000 becomes 512,000,000, while 2,147,483,648 is passed
                // unchanged.
                if (lAddedCapacity < 1073741824)
                    lNotificationCapacity = (long) (lAddedCapacity / 1.024);

                // While InviteCapacity is still below MaxInviteCapacity and something was added,
                // the title shows the formatted added amount. Otherwise it uses the "max" title
                // with the fixed text "6 GB". Either way the caller's title is replaced.
                if (Long.parseLong(oG9SharedPreferences.getPreferences("InviteCapacity", "0")) < oG9SharedPreferences.getPreferences
                        ("MaxInviteCapacity", 0l) && lAddedCapacity != 0) {
                    strTitle = String.format(
                            mContext.getString(R.string.Notitification_inVitedFriendsTitle),
                            GSUtilities.formatSize(lNotificationCapacity));
                } else {
                    strTitle = String.format(
                            mContext.getString(R.string.Notitification_inVitedFriendsTitleMax), "6 GB");
                }

                notificationID = 101;

            } else if (type == Enumeration.NotificationType.DynamicOffer) {
                intent.setClass(mContext, DashboardContainerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notificationID = 101;

            } else if (type == Enumeration.NotificationType.EarnFreeSpace) {
                intent.setClass(mContext, EarnMoreSpaceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notificationID = 101;
            }
            // The five-argument overload adds no thumbnails, no special icon and no quota icon.
            // Types with no branch here, such as Restore's siblings, still post with the preceding
            // intent.
            vCreateNotification(strTitle, strMessage, notificationID, false, bPlaySoud);

        }
    }

    /**
     * Posts under ID 102 without checking the "ShowNotification" preference, so it shows even when
     * the user turned notifications off.
     */
    public void vShowNotification(Enumeration.NotificationType type, String strMessage, String strTitle) {
        // Set only by SpecialOffer, which switches the small icon to the special one.
        Boolean bSpecial = false;
        Intent intent = new Intent();
        int notificationID = 102;
        intent.putExtra("isNotificationClicked", true);
        RequestCode = (int) (System.currentTimeMillis() / 1000);
        if (type == Enumeration.NotificationType.QuotaExceeded) {
            // keeps the content intent of the previous notification
        } else if (type == Enumeration.NotificationType.CapacityIncreased) {
            // CapacityIncreased, ChangeSMSApp, GiftReceived, GiftSent and GiftPurchased all land
            // on the dashboard. Only the first two clear the task top, and the gift types reorder
            // an existing one to the front.
            intent.setClass(mContext, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else if (type == Enumeration.NotificationType.SpecialOffer) {
            // Opens the add-storage screen and marks the notification as special.
            intent.setClass(mContext, AddStorageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            bSpecial = true;
        } else if (type == Enumeration.NotificationType.ChangeSMSApp) {
            // Builds a separate intent, so this launch lacks the isNotificationClicked extra.
            Intent intent1 = new Intent(mContext, DashboardContainerActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent1,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else if (type == Enumeration.NotificationType.ForceUpdate) {
            // ACTION_VIEW on a market: URI opens this app's own store listing.
            Intent intent1 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.aos.aosboxpro"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent1,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else if (type == Enumeration.NotificationType.GiftReceived) {
            intent.setClass(mContext, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else if (type == Enumeration.NotificationType.GiftSent) {
            intent.setClass(mContext, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

        } else if (type == Enumeration.NotificationType.GiftPurchased) {
            intent.setClass(mContext, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

        }
        // Always swipe-dismissable. It also means vRemoveNotification will not cancel ID 101 until
        // a later call sets the flag to false again.
        bRemoveable = true;
        // Every type here shares ID 102, so each new one replaces the last.
        vCreateNotification(strTitle, strMessage, notificationID, bSpecial, false);
    }

    /**
     * Shows the notifications related to memories
     */
    public void vShowMemoriesNotifications(Enumeration.NotificationType type, int nRepeatMode) {
        // Respects the global "ShowNotification" switch. Several cases below return early without
        // posting, and only the final checks decide whether anything is shown.
        if (oG9SharedPreferences.getPreferences("ShowNotification", true)) {
            // The connection is opened before the count queries that the switch cases run.
            oDBHandler.openDBConnection();
            // Lower bound passed to getMediaThumbs. Only UploadCompleted changes it from 0.
            Long afterTime = 0l;
            Boolean showNotification = false;
            boolean bQuotaIcon = false;
            String strTitle = "", strMessage = "";
            // Every notification from this method can be swiped away.
            bRemoveable = true;
            Boolean bPlaySoud = false;
            RequestCode = (int) (System.currentTimeMillis() / 1000);
            Intent intent = new Intent();
            intent.putExtra("isNotificationClicked", true);
            switch (type) {
                // Alternates between two wordings through a stored index that defaults to 2. The
                // first call shows variant 2 and stores 1, the next shows variant 1 and stores 2.
                // Any other stored value leaves the title and message empty but still continues.
                // The index flips even when the daily limit later suppresses the post.
                case QuotaExceeded:
                    // The pending-upload count from lGetUploadStoreFilesCount, cast to int, is
                    // inserted into the title.
                    int nCount = (int) oDBHandler.lGetUploadStoreFilesCount();
                    int nFullIndex = oG9SharedPreferences.getPreferences(
                            "Notification_StorageFull_Index", 2);
                    if (nFullIndex == 1) {
                        oG9SharedPreferences
                                .setPreferences(
                                        "Notification_StorageFull_Index",
                                        2);
                        strTitle = String.format(
                                mContext.getResources().getString(
                                        R.string.notification_StorageFull1Title), String.valueOf(nCount));
                        strMessage = mContext.getResources().getString(
                                R.string.notification_StorageFull1Message);
                        // Only variant 1 passes StorageOption 1. Variant 2 passes none.
                        intent.putExtra("StorageOption", 1);
                    } else if (nFullIndex == 2) {
                        oG9SharedPreferences
                                .setPreferences(
                                        "Notification_StorageFull_Index",
                                        1);
                        strTitle = String.format(
                                mContext.getResources().getString(
                                        R.string.notification_StorageFull2Title), String.valueOf(nCount));
                        strMessage = mContext.getResources().getString(
                                R.string.notification_StorageFull2Message);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent.setClass(mContext,
                                AddStorageActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent.setClass(mContext,
                                AddStorageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    showNotification = true;
                    // bQuotaIcon makes vCreateNotification use the quota small icon instead of the
                    // logo.
                    bQuotaIcon = true;
                    break;
                // The purchased variant always uses the same wording and passes StorageOption 0 to
                // the add-storage screen.
                case QuotaExceededPurchased:
                    nCount = (int) oDBHandler.lGetUploadStoreFilesCount();
                    strTitle = String
                            .format(mContext.getResources().getString(
                                            R.string.notification_StorageFullPurchasedTitle),
                                    String.valueOf(nCount));
                    strMessage = mContext.getResources().getString(
                            R.string.notification_StorageFullPurchasedMessage);
                    intent.putExtra("StorageOption", 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent.setClass(mContext,
                                AddStorageActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent.setClass(mContext,
                                AddStorageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    showNotification = true;
                    bQuotaIcon = true;

                    break;

                case AccountExpired:
                    // Posts nothing when GSUtilities.isAOSFlavor() returns true.
                    if (GSUtilities.isAOSFlavor())
                        return;
                    strTitle = mContext.getResources().getString(
                            R.string.delete_AccountExpiredTitle);
                    strMessage = mContext.getResources().getString(
                            R.string.notification_StorageFullPurchasedMessage);
                    // Reuses the purchased-storage message under an expired-account title and
                    // opens AddStorageActivity with isFull set.
                    intent.putExtra("isFull", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent.setClass(mContext,
                                AddStorageActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent.setClass(mContext,
                                AddStorageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    showNotification = true;
                    bQuotaIcon = true;
                    break;

                case UploadCompleted:
                    // The same intent object receives the flags before setClass, so the
                    // PendingIntent carries both.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                                intent.setClass(mContext, UploadedFilesActivity.class),
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                                intent.setClass(mContext, UploadedFilesActivity.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    Long lUploadCompleteTime = 0l;
                    // A stored LastBackup of 0 selects the first-run wording. It is posted only
                    // when nRepeatMode is non-zero.
                    if (oG9SharedPreferences.getPreferences("LastBackup", 0l) == 0) {
                        strTitle = mContext.getResources().getString(R.string.notification_FirstRunUploadCompletedTitle);
                        strMessage = mContext.getResources().getString(R.string.notification_FirstRunUploadCompletedMessage);
                        lUploadCompleteTime = oG9SharedPreferences.getPreferences("LastBackup", 0l);
                        showNotification = nRepeatMode != 0;
                    }
                    // Within 10 days of LastTimeAppOpenedTime, a missing value counts as now, the
                    // first-run wording is used again and posted only for a non-zero nRepeatMode.
                    // This overrides the result of the check above.
                    if (System.currentTimeMillis() <= oG9SharedPreferences.getPreferences("LastTimeAppOpenedTime",
                            System.currentTimeMillis()) + (10 * DateUtils.DAY_IN_MILLIS)) {
                        strTitle = mContext.getResources().getString(R.string.notification_FirstRunUploadCompletedTitle);
                        strMessage = mContext.getResources().getString(R.string.notification_FirstRunUploadCompletedMessage);
                        lUploadCompleteTime = oG9SharedPreferences.getPreferences("LastBackup", 0l);
                        showNotification = nRepeatMode != 0;
                    } else {
                        // Whole days past the 10-day window. A reminder is posted every fifth day,
                        // alternating wording. For example, 25 days after the last open gives 15,
                        // and 15/5 = 3 is odd, so reminder 2 is used. 30 days gives 20, and 4 is
                        // even, so reminder 1 is used. On other days showNotification keeps its
                        // value from the LastBackup == 0 check above.
                        int nCount1 = (int) ((System.currentTimeMillis() - (oG9SharedPreferences.getPreferences("LastTimeAppOpenedTime",
                                System.currentTimeMillis()) + (10 * DateUtils.DAY_IN_MILLIS))) / DateUtils.DAY_IN_MILLIS);
                        if (nCount1 > 0 && nCount1 % 5 == 0) {
                            showNotification = true;
                            if ((nCount1 / 5) % 2 == 0) {
                                strTitle = mContext.getResources().getString(R.string.notification_UploadReminder1Title);
                                strMessage = mContext.getResources().getString(R.string.notification_UploadReminder1Message);
                            } else {
                                strTitle = mContext.getResources().getString(R.string.notification_UploadReminder2Title);
                                strMessage = mContext.getResources().getString(R.string.notification_UploadReminder2Message);
                            }
                            lUploadCompleteTime = oG9SharedPreferences.getPreferences("LastBackup", 0l);
                        }
                    }
                    // The thumbnail query below receives LastBackup, or 0 when no case above set
                    // it.
                    afterTime = lUploadCompleteTime;
                    break;

                case MigrationFinished:
                    strTitle = mContext.getResources().getString(
                            R.string.notification_MigrationFinishedTitle);
                    strMessage = mContext.getResources().getString(
                            R.string.notification_MigrationFinishedMessage);
                    // NEW_TASK with CLEAR_TASK discards the existing task, so the dashboard starts
                    // fresh. afterTime stays 0 for this case.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                                intent.setClass(mContext, DashboardContainerActivity.class),
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                                intent.setClass(mContext, DashboardContainerActivity.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    showNotification = true;
                    break;
                case DailyNotifications:
                    // Returns until 5 days have passed since LastBackup. A missing LastBackup
                    // defaults to now and so always returns.
                    if (System.currentTimeMillis() < oG9SharedPreferences.getPreferences("LastBackup", System.currentTimeMillis()) + (5 * DateUtils.DAY_IN_MILLIS))
                        return;
                    // Whole days past that 5-day mark. Posting continues only when this is a
                    // multiple of 5, 0 included. For example, 15 days after the backup gives 10,
                    // which posts with "15" in the title, while 12 days gives 7 and returns.
                    int nCount1 = (int) ((System.currentTimeMillis() - (oG9SharedPreferences.getPreferences("LastBackup",
                            System.currentTimeMillis()) + (5 * DateUtils.DAY_IN_MILLIS))) / DateUtils.DAY_IN_MILLIS);
                    if (nCount1 % 5 != 0)
                        return;
                    // With auto-upload off, the notice points to settings. With it on, the notice
                    // is posted only if pending uploads exist, and it opens the dashboard with
                    // showBackupNowDialog set.
                    if (!BackupSettingUtil.isAutoUploadEnabled(mContext)) {
                        strTitle = String.format(mContext.getResources().getString(R.string.notification_ScheduleDisabledTitle), String.valueOf(5 + nCount1));
                        strMessage = mContext.getResources().getString(R.string.notification_ScheduleDisabledMessage);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent.setClass(mContext, SettingsActivity.class),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent.setClass(mContext, SettingsActivity.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                    } else {
                        if (oDBHandler.lGetUploadStoreFilesCount() <= 0)
                            return;
                        strTitle = String.format(mContext.getResources().getString(R.string.notification_PendingUploadTitle), String.valueOf(5 + nCount1));
                        strMessage = mContext.getResources().getString(R.string.notification_PendingUploadMessage);
                        intent.putExtra("showBackupNowDialog", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                                    intent.setClass(mContext, DashboardContainerActivity.class),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,
                                    intent.setClass(mContext, DashboardContainerActivity.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                    }
                    oDBHandler.lGetUploadStoreFilesCount();
                    showNotification = true;
                    break;

            }
            // Thumbnails are fetched only for the two media-bearing types, and the map stays empty
            // for the rest.
            if (showNotification) {

                HashMap<NotificationMediaTypes, ArrayList<Bitmap>> hmRecentMedia = new HashMap<>();
                if (type == Enumeration.NotificationType.UploadCompleted || type == Enumeration.NotificationType.MigrationFinished) {
                    hmRecentMedia = new ThumbnailsMediaGenerator(
                            this.mContext).getMediaThumbs(afterTime);
                }
                // With no thumbnails, an upload notice obeys the one-per-24-hours limit. When
                // thumbnails exist it posts regardless of that limit.
                if (type == Enumeration.NotificationType.UploadCompleted && hmRecentMedia.size() == 0 && !isShowNotification()) {
                    showNotification = false;
                }

                // Both quota types always obey the 24-hour limit.
                if ((type == Enumeration.NotificationType.QuotaExceeded || type == Enumeration.NotificationType.QuotaExceededPurchased)
                        && !isShowNotification())
                    showNotification = false;
                if (showNotification) {
                    // Every notification posted here restarts the 24-hour wait, so a migration
                    // notice also holds back quota notices for a day.
                    oG9SharedPreferences.setPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
                    // Always ID 101, the same ID that vRemoveNotification and the default branches
                    // of vShowNotification use.
                    vCreateNotification(strTitle, strMessage, 101, false, bPlaySoud, hmRecentMedia, bQuotaIcon);

                }
            }
        }
    }

    /**
     * Cancels the notification unless it was marked as removable
     */
    public void vRemoveNotification() {
        // getSystemService may return null, and this guard makes the method a no-op in that case.
        if (oNotificationManager == null) {
            return;
        }
        // Cancels only while the last show call left bRemoveable false. Swipeable notices stay
        // until the user dismisses them.
        if (!bRemoveable)
            oNotificationManager.cancel(101);
    }

    /**
     * Cancels 101 through 104 only. IDs 0, 105, 106, 108, 109 and 111 need the single-ID overload
     * below.
     */
    public void clearNotification() {
        if (oNotificationManager != null) {
            oNotificationManager.cancel(101);
            oNotificationManager.cancel(102);
            oNotificationManager.cancel(103);
            oNotificationManager.cancel(104);
        }
    }


    /**
     * Cancelling an ID that is not showing has no effect.
     */
    public void clearNotification(int notificationId) {
        if (oNotificationManager != null) {
            oNotificationManager.cancel(notificationId);
        }

    }

    /**
     * Forwards with no thumbnail map, so no big picture is built.
     */
    private void vCreateNotification(String strTitle, String strMessage,
                                     int notificationID, Boolean bSpecial, Boolean bPlaysound, boolean bQuotaIcon) {
        vCreateNotification(strTitle, strMessage, notificationID, bSpecial, bPlaysound, null, bQuotaIcon);
    }

    /**
     * Same as above with the quota icon off.
     */
    private void vCreateNotification(String strTitle, String strMessage,
                                     int notificationID, Boolean bSpecial, Boolean bPlaysound) {
        vCreateNotification(strTitle, strMessage, notificationID, bSpecial, bPlaysound, null, false);
    }

    /**
     * Creates notification w.r.t to the parameters passed
     */
    private void vCreateNotification(String strTitle, String strMessage,
                                     int notificationID, Boolean bSpecial,
                                     Boolean bPlaysound, HashMap<NotificationMediaTypes, ArrayList<Bitmap>> hmImageList, boolean bQuotaIcon) {
        // Builds, styles and posts one notification. The content intent comes from oPendingIntent
        // and the dismiss behaviour from bRemoveable, so the calling show method must set both
        // first.
        final NotificationCompat.Builder builder;
        // API 26 and up needs the channel ID. Older levels use the builder constructor without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(mContext, channel.getId());
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }
        // setAutoCancel(false) is overridden later, because the flags field is assigned outright
        // after build().
        builder.setContentTitle(strTitle).setContentText(strMessage)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(oPendingIntent).setAutoCancel(false);

        // BigTextStyle lets long messages expand. It is replaced by BigPictureStyle when a collage
        // is built.
        builder.setStyle(new NotificationCompat.BigTextStyle());

        // Icon precedence is special, then quota, then ID 111, then the logo. Only the logo case
        // can add a large icon.
        if (bSpecial) {
            builder.setSmallIcon(R.drawable.notification_special);
        } else if (bQuotaIcon) {
            builder.setSmallIcon(R.drawable.notification_qouta);

        } else if (notificationID == 111) {

            builder.setSmallIcon(R.drawable.notification_whatsapp);
        } else {
            // Uses the first DCIM photo, or else the first DCIM video with a play marker.
            // getLargeIcon draws into a new bitmap here, before GenerateBitmap recycles the source
            // thumbnails below.
            if (hmImageList != null && hmImageList.get(NotificationMediaTypes.PhotosDcim) != null) {
                builder.setLargeIcon(getLargeIcon(hmImageList.get(NotificationMediaTypes.PhotosDcim).get(0), false));
            } else if (hmImageList != null && hmImageList.get(NotificationMediaTypes.VideoDcim) != null) {
                builder.setLargeIcon(getLargeIcon(hmImageList.get(NotificationMediaTypes.VideoDcim).get(0), true));
            }
            builder.setSmallIcon(R.drawable.notification_logo);
        }

        // An empty map is treated like null, so no big picture is built and the text style stays.
        if (hmImageList != null && !hmImageList.isEmpty()) {
            Bitmap bmNotification = GenerateBitmap(hmImageList);
            // Clears the caller's map once the collage has been drawn from it.
            hmImageList.clear();
            // A null result, from an empty map or an exception while drawing, keeps the text style
            // and adds no actions.
            if (bmNotification != null) {
                Bitmap bmWallpaper = BitmapFactory.decodeResource(
                        mContext.getResources(),
                        R.drawable.notification_logo);
                // bigLargeIcon swaps the large icon for the app logo when expanded, so the
                // thumbnail is not shown twice.
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bmNotification)
                        .setSummaryText(strMessage).bigLargeIcon(bmWallpaper));
                // Both actions reuse the content intent, so Share and Show All open the same
                // screen as a tap.
                builder.addAction(R.drawable.share_icon, mContext.getResources().getString(R.string.share),
                        oPendingIntent);
                builder.addAction(
                        R.drawable.notification_show_all,
                        mContext.getResources().getString(
                                R.string.General_ShowAll), oPendingIntent);
            }
        }
        oNotification = builder.build();
        // Assignment replaces every flag the builder set, so dismiss behaviour depends only on
        // bRemoveable.
        if (bRemoveable) {
            oNotification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            oNotification.flags = Notification.FLAG_NO_CLEAR;
        }
        // Below API 26 this adds default sound and lights. Otherwise FLAG_ONLY_ALERT_ONCE keeps
        // updates to the same ID from alerting again.
        if (bPlaysound) {
            oNotification.defaults |= Notification.DEFAULT_LIGHTS;
            oNotification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            oNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }
        // Posting an ID that is already showing replaces that notification in place.
        oNotificationManager.notify(notificationID, oNotification);
    }

    /**
     * Combines up to three thumbnails from the map into one preview bitmap;
     * video thumbnails get a play marker
     */
    private Bitmap GenerateBitmap(HashMap<NotificationMediaTypes, ArrayList<Bitmap>> hmImageList) {
        // An empty map returns null, so the caller keeps the text style.
        if (hmImageList.size() == 0)
            return null;
        ArrayList<Integer> nVideoIndexes = new ArrayList<>();
        Paint mPaint = new Paint();
        Bitmap bmResult = null;
        try {
            int nWidth;
            int nHeight;
            ArrayList<Bitmap> alTemp = new ArrayList<>();

            // Photos are collected before videos, DCIM before others, and the list position of
            // each video is recorded for the play marker. Only the first three entries are drawn.
            if (hmImageList.get(NotificationMediaTypes.PhotosDcim) != null) {
                for (Bitmap bmThumb : hmImageList.get(NotificationMediaTypes.PhotosDcim)) {
                    alTemp.add(bmThumb);
                }
            }
            if (hmImageList.get(NotificationMediaTypes.PhotosOthers) != null) {
                for (Bitmap bmThumb : hmImageList.get(NotificationMediaTypes.PhotosOthers)) {
                    alTemp.add(bmThumb);
                }
            }
            if (hmImageList.get(NotificationMediaTypes.VideoDcim) != null) {
                for (Bitmap bmThumb : hmImageList.get(NotificationMediaTypes.VideoDcim)) {
                    alTemp.add(bmThumb);
                    nVideoIndexes.add(alTemp.size() - 1);
                }
            }
            if (hmImageList.get(NotificationMediaTypes.VideoOthers) != null) {
                for (Bitmap bmThumb : hmImageList.get(NotificationMediaTypes.VideoOthers)) {
                    alTemp.add(bmThumb);
                    nVideoIndexes.add(alTemp.size() - 1);
                }
            }
            Bitmap bm11;
            Bitmap bm22;
            Bitmap bm33;
            // The canvas is convertValue(400) by convertValue(200). The layouts below use these
            // two values as the full width and height.
            nWidth = oUtility.convertValue(400);
            nHeight = oUtility.convertValue(200);

            // RGB_565 has no alpha, and a new bitmap starts at zero, so the border gaps left
            // unpainted show as black.
            bmResult = Bitmap.createBitmap(nWidth, nHeight,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmResult);
            int borderthickness = oUtility.convertValue(1);
            Drawable marker = null;
            // The play marker is loaded only when at least one video is in the list.
            if (!nVideoIndexes.isEmpty()) {
                marker = mContext.getResources().getDrawable(R.drawable.notification_video_frame_play);
            }

            int srcwidth, srcheight;
            Rect src, dest;

            // a single thumbnail fills the whole picture
            if (alTemp.size() == 1) {
                bm11 = alTemp.get(0);
                srcwidth = bm11.getWidth();
                srcheight = bm11.getHeight();
                // Centre crop toward the canvas ratio. With a 2:1 canvas, a 1200x400 thumbnail
                // gives srcwidth = 400x2 = 800, so x runs from 200 to 1000. A 600x900 thumbnail
                // gives srcheight = 600x0.5 = 300, so y runs from 300 to 600. A 1000x800 thumbnail
                // needs 1600 and clamps to 1000, so the whole image is scaled to 2:1.
                if (bm11.getWidth() >= bm11.getHeight()) {
                    srcwidth = (int) (bm11.getHeight() * ((double) nWidth / nHeight));
                    if (srcwidth > bm11.getWidth())
                        srcwidth = bm11.getWidth();
                } else {
                    srcheight = (int) (bm11.getWidth() * ((double) nHeight / nWidth));
                    if (srcheight > bm11.getHeight())
                        srcheight = bm11.getHeight();
                }
                src = new Rect(bm11.getWidth() / 2 - srcwidth / 2, bm11.getHeight() / 2 - srcheight / 2,
                        bm11.getWidth() / 2 + srcwidth / 2, bm11.getHeight() / 2 + srcheight / 2);
                dest = new Rect(0, 0, nWidth, nHeight);
                canvas.drawBitmap(bm11, src, dest, mPaint);

                if (nVideoIndexes.contains(0) && marker != null) {
                    // The marker is a square as tall as the cell, centred horizontally.
                    marker.setBounds(dest.centerX() - dest.height() / 2, dest.top, dest.centerX() + dest.height() / 2, dest.bottom);
                    marker.draw(canvas);
                }
                // The drawn source thumbnail is recycled, so it must not be used after this call.
                bm11.recycle();
            }

            // two thumbnails side by side
            if (alTemp.size() == 2) {
                bm11 = alTemp.get(0);
                bm22 = alTemp.get(1);
                // Splits the width in half. Both thumbnails are cropped using the left width as
                // their target.
                int nRightWidth = (int) (nWidth * 0.5F);
                int nLeftWidth = nWidth - nRightWidth;
                srcwidth = bm11.getWidth();
                srcheight = bm11.getHeight();
                if (bm11.getWidth() >= bm11.getHeight()) {
                    srcwidth = (int) (bm11.getHeight() * ((double) nLeftWidth / nHeight));
                    if (srcwidth > bm11.getWidth())
                        srcwidth = bm11.getWidth();
                } else {
                    srcheight = (int) (bm11.getWidth() * ((double) nHeight / nLeftWidth));
                    if (srcheight > bm11.getHeight())
                        srcheight = bm11.getHeight();
                }
                src = new Rect(bm11.getWidth() / 2 - srcwidth / 2, bm11.getHeight() / 2 - srcheight / 2,
                        bm11.getWidth() / 2 + srcwidth / 2, bm11.getHeight() / 2 + srcheight / 2);
                // The left cell ends one border before the middle and the right cell starts one
                // border after it, leaving a gap two borders wide.
                dest = new Rect(0, 0, nLeftWidth - borderthickness, nHeight);
                canvas.drawBitmap(bm11, src, dest, mPaint);

                if (nVideoIndexes.contains(0) && marker != null) {
                    marker.setBounds(dest.centerX() - dest.height() / 2, dest.top, dest.centerX() + dest.height() / 2, dest.bottom);
                    marker.draw(canvas);
                }
                srcwidth = bm22.getWidth();
                srcheight = bm22.getHeight();
                if (bm22.getWidth() >= bm22.getHeight()) {
                    srcwidth = (int) (bm22.getHeight() * ((double) nLeftWidth / nHeight));
                    if (srcwidth > bm22.getWidth())
                        srcwidth = bm22.getWidth();
                } else {
                    srcheight = (int) (bm22.getWidth() * ((double) nHeight / nLeftWidth));
                    if (srcheight > bm22.getHeight())
                        srcheight = bm22.getHeight();
                }
                src = new Rect(bm22.getWidth() / 2 - srcwidth / 2, bm22.getHeight() / 2 - srcheight / 2,
                        bm22.getWidth() / 2 + srcwidth / 2, bm22.getHeight() / 2 + srcheight / 2);
                dest = new Rect(nWidth / 2 + borderthickness, 0, nWidth, nHeight);
                canvas.drawBitmap(bm22, src, dest, mPaint);

                if (nVideoIndexes.contains(1) && marker != null) {
                    marker.setBounds(dest.centerX() - dest.height() / 2, dest.top, dest.centerX() + dest.height() / 2, dest.bottom);
                    marker.draw(canvas);
                }
                bm11.recycle();
                bm22.recycle();
            }

            // one large thumbnail on the left, two stacked on the right
            if (alTemp.size() >= 3) {
                bm11 = alTemp.get(0);
                bm22 = alTemp.get(1);
                bm33 = alTemp.get(2);
                // The right column is 0.6 times the height. With the base 400 by 200, that is 120
                // wide, leaving 280 for the large left cell.
                int nRightWidth = (int) (nHeight * 0.6F);
                int nLeftWidth = nWidth - nRightWidth;
                srcwidth = bm11.getWidth();
                srcheight = bm11.getHeight();
                if (bm11.getWidth() >= bm11.getHeight()) {
                    srcwidth = (int) (bm11.getHeight() * ((double) nLeftWidth / nHeight));
                    if (srcwidth > bm11.getWidth())
                        srcwidth = bm11.getWidth();
                } else {
                    srcheight = (int) (bm11.getWidth() * ((double) nHeight / nLeftWidth));
                    if (srcheight > bm11.getHeight())
                        srcheight = bm11.getHeight();
                }
                src = new Rect(bm11.getWidth() / 2 - srcwidth / 2, bm11.getHeight() / 2 - srcheight / 2,
                        bm11.getWidth() / 2 + srcwidth / 2, bm11.getHeight() / 2 + srcheight / 2);
                dest = new Rect(0, 0, nLeftWidth - borderthickness, nHeight);
                canvas.drawBitmap(bm11, src, dest, mPaint);

                if (nVideoIndexes.contains(0) && marker != null) {
                    marker.setBounds(dest.centerX() - dest.height() / 2, dest.top, dest.centerX() + dest.height() / 2, dest.bottom);
                    marker.draw(canvas);
                }
                srcwidth = bm22.getWidth();
                srcheight = bm22.getHeight();
                if (bm22.getWidth() >= bm22.getHeight()) {
                    // Each right cell is nRightWidth by nHeight/2, so at the base sizes the crop
                    // targets a 120:100 = 1.2 ratio.
                    srcwidth = (int) (bm22.getHeight() * ((double) nRightWidth / (nHeight / 2)));
                    if (srcwidth > bm22.getWidth())
                        srcwidth = bm22.getWidth();
                } else {
                    srcheight = (int) (bm22.getWidth() * ((double) (nHeight / 2) / nRightWidth));
                    if (srcheight > bm22.getHeight())
                        srcheight = bm22.getHeight();
                }
                src = new Rect(bm22.getWidth() / 2 - srcwidth / 2, bm22.getHeight() / 2 - srcheight / 2,
                        bm22.getWidth() / 2 + srcwidth / 2, bm22.getHeight() / 2 + srcheight / 2);
                // The top-right and bottom-right cells are split by a gap two borders high around
                // the vertical middle.
                dest = new Rect(nLeftWidth + borderthickness, 0, nWidth, (nHeight / 2) - borderthickness);
                canvas.drawBitmap(bm22, src, dest, mPaint);

                if (nVideoIndexes.contains(1) && marker != null) {
                    marker.setBounds(dest.centerX() - dest.height() / 2, dest.top, dest.centerX() + dest.height() / 2, dest.bottom);
                    marker.draw(canvas);
                }
                srcwidth = bm33.getWidth();
                srcheight = bm33.getHeight();
                if (bm33.getWidth() >= bm33.getHeight()) {
                    srcwidth = (int) (bm33.getHeight() * ((double) nRightWidth / (nHeight / 2)));
                    if (srcwidth > bm33.getWidth())
                        srcwidth = bm33.getWidth();
                } else {
                    srcheight = (int) (bm33.getWidth() * ((double) (nHeight / 2) / nRightWidth));
                    if (srcheight > bm33.getHeight())
                        srcheight = bm33.getHeight();
                }
                src = new Rect(bm33.getWidth() / 2 - srcwidth / 2, bm33.getHeight() / 2 - srcheight / 2,
                        bm33.getWidth() / 2 + srcwidth / 2, bm33.getHeight() / 2 + srcheight / 2);
                dest = new Rect(nLeftWidth + borderthickness, nHeight / 2 + borderthickness, nWidth, nHeight);
                canvas.drawBitmap(bm33, src, dest, mPaint);

                if (nVideoIndexes.contains(2) && marker != null) {
                    marker.setBounds(dest.centerX() - dest.height() / 2, dest.top, dest.centerX() + dest.height() / 2, dest.bottom);
                    marker.draw(canvas);
                }
                // Only the three drawn thumbnails are recycled. Any further bitmaps in the map are
                // left as they are.
                bm11.recycle();
                bm22.recycle();
                bm33.recycle();
            }
        } catch (Exception ex) {
            // Any failure while drawing yields null, and vCreateNotification then keeps the text
            // style.
            bmResult = null;
        }
        return bmResult;
    }

    private boolean isShowNotification() {
        // True once at least 24 hours have passed since LastTimeNotificationShowed. A missing
        // value is 0, which allows the first post.
        return (System.currentTimeMillis() < oG9SharedPreferences.getPreferences("LastTimeNotificationShowed", 0l)
                + DateUtils.DAY_IN_MILLIS) ? false : true;

    }

    /**
     * Creates the large icon from the center of the given thumbnail, with a
     * play marker for videos
     */
    private Bitmap getLargeIcon(Bitmap bmImage, boolean isVideo) {
        // A square icon of convertValue(64) on each side, cropped from the centre of the
        // thumbnail.
        int nWidth = oUtility.convertValue(64);
        int nHeight = oUtility.convertValue(64);
        int srcwidth;
        int srcheight;
        Paint mPaint = new Paint();
        Rect src, dest;
        Bitmap bmLargeIcon = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmLargeIcon);
        srcwidth = bmImage.getWidth();
        srcheight = bmImage.getHeight();
        // Because the target is square, the crop is the shorter side on both axes, and the clamp
        // never changes it. For example, 300x200 gives srcwidth 200, so x runs from 50 to 250 and
        // y from 0 to 200.
        if (bmImage.getWidth() >= bmImage.getHeight()) {
            srcwidth = (int) ((double) bmImage.getHeight() * ((double) nWidth / (double) nHeight));
            if (srcwidth <= bmImage.getWidth()) {
            } else {
                srcwidth = bmImage.getWidth();
            }
        } else {
            srcheight = (int) ((double) bmImage.getWidth() * ((double) nHeight / (double) nWidth));
            if (srcheight <= bmImage.getHeight()) {
            } else {
                srcheight = bmImage.getHeight();
            }
        }
        src = new Rect(bmImage.getWidth() / 2 - srcwidth / 2, bmImage.getHeight() / 2 - srcheight / 2, bmImage.getWidth() / 2 + srcwidth / 2, bmImage.getHeight() / 2 + srcheight / 2);
        dest = new Rect(0, 0, nWidth, nHeight);
        canvas.drawBitmap(bmImage, src, dest, mPaint);
        // Videos get the same centred play marker that the collage uses.
        if (isVideo) {
            Drawable marker = mContext.getResources().getDrawable(R.drawable.notification_video_frame_play);
            marker.setBounds(dest.centerX() - dest.height() / 2, dest.top, dest.centerX() + dest.height() / 2, dest.bottom);
            marker.draw(canvas);
        }
        // The input bitmap is not recycled here, so GenerateBitmap can still draw it afterwards.
        return bmLargeIcon;
    }

    /**
     * Keys of the thumbnail map. GenerateBitmap concatenates the lists in this order, photos
     * before videos and DCIM before others, and only the Video keys get play markers.
     */
    public enum NotificationMediaTypes {
        PhotosDcim,
        PhotosOthers,
        VideoDcim,
        VideoOthers
    }
}
