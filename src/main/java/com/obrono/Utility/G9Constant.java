package com.obrono.Utility;

import com.aos.aosboxpro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values shared across the app: logging switches, file-type lists, the data-selection table, store
 * flags and SKUs, and the salt of the encrypted preferences.
 */
public class G9Constant {

    public static boolean ENABLE_DEBUG_Value = false;
    public static boolean ENABLE_ADVANCED_LOG = false;

    /**
     * Salt of the preferences' key (Entity/Wrapper). Changing it makes every stored preference
     * unreadable.
     */
    public static final byte[] SALT = {(byte) 0x5C, (byte) 0x21, (byte) 0x9E, (byte) 0x47,
            (byte) 0x03, (byte) 0xB8, (byte) 0x6A, (byte) 0xD1};

    // Preference key of the last notification-center request (FILETIME ticks as text)
    public static final String LastNotificationCenterRequest = "LastNotificationCenterRequest";
    public static final String INVALID_TOKEN = "InvalidToken";

    //region File types (lower-case extensions without the dot)
    public static final String[] PhotoTypes = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "dng"};
    public static final String[] VideoTypes = {"mp4", "3gp", "3gpp", "mkv", "avi", "mov", "wmv", "flv", "m4v", "webm", "mpg", "mpeg", "ts"};
    public static final String[] MusicTypes = {"mp3", "wav", "ogg", "m4a", "aac", "flac", "wma", "amr", "mid", "midi", "opus"};
    public static final String[] DocTypes = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv", "html", "htm", "xml", "zip", "rar", "7z", "epub"};
    public static final String[] UnsupportedTypes = {"tmp", "temp", "part", "crdownload", "lock", "nomedia", "thumbnails"};

    // Extensions of exported data: contacts, SMS, call log, calendars, bookmarks, settings
    public static final ArrayList<String> arlNonMediaType = new ArrayList<String>(Arrays.asList(
            "contacts", "jsonmessages", "jsoncalllog", "calendars", "bookmarks", "settings"));

    // App-data folders that the apps scan skips
    public static final ArrayList<String> arlExcludedDirectories = new ArrayList<String>(Arrays.asList(
            "cache", "code_cache", "lib", "app_webview", "no_backup"));

    public static final String[] CameraFoldersNames = {"Camera", "camera", "100ANDRO", "100MEDIA", "100APPLE", "OpenCamera"};

    // String resources of the four editable file-type categories: photo, video, music, document
    public static final int[] FileTypesCategory = {R.string.setting_Photo, R.string.setting_Movie,
            R.string.setting_Music, R.string.setting_Doc};
    //endregion

    //region Data selection: one entry per category, in this order
    // 0 contacts, 1 call log, 2 SMS, 3 photos, 4 videos, 5 WhatsApp, 6 music, 7 documents,
    // 8 calendars, 9 settings, 10 bookmarks. The defaults are the service's (BA, BP, BPALL, BS, BC).
    public static Integer[] DATA_SELECTION_TITLE = {R.string.setting_AddressBook, R.string.setting_CallLog,
            R.string.setting_SMS, R.string.setting_Photo, R.string.setting_Movie, R.string.setting_WhatsApp,
            R.string.setting_Music, R.string.setting_Doc, R.string.setting_Calendars, R.string.setting_Settings,
            R.string.setting_Bookmarks};
    public static Integer[] DATA_SELECTION_ICON = {R.drawable.ic_perm_contact_cal_grey_600_24dp,
            R.drawable.ic_phone_in_talk_grey_600_24dp, R.drawable.ic_message_grey_600_24dp,
            R.drawable.ic_photo_grey_600_24dp, R.drawable.ic_videocam_grey_600_24dp, R.drawable.notification_whatsapp,
            R.drawable.ic_queue_music_grey_600_24dp, R.drawable.ic_insert_drive_file_grey_600_24dp,
            R.drawable.ic_event_grey_600_24dp, R.drawable.ic_settings_grey_600_24dp, R.drawable.ic_language_grey_600_24dp};
    // Preference keys, as SharedPrefUtil reads them
    public static final String[] DATA_SELECTION_ORDER = {"backup_AddressBook", "backup_CallLog", "backup_SMS",
            "backup_Photo", "backup_Movie", "backup_SmartApps", "backup_Music", "backup_Documents",
            "backup_Calendars", "backup_Settings", "backup_Bookmark"};
    public static final boolean[] DATA_SELECTION_DEAFULT = {true, true, true, true, false, false, false, false,
            false, false, false};
    // Sub-options of photos and videos: [0] all, [1] camera only; other categories have none
    public static final String[][] EXPANDABLE_DATA_SELECTION_ORDER = {{}, {}, {},
            {"backup_AllPhoto", "backup_CameraPhoto"}, {"backup_AllMovie", "backup_CameraMovie"},
            {}, {}, {}, {}, {}, {}};
    public static final boolean[][] EXPANDABLE_DATA_SELECTION_DEAFULT = {{}, {}, {}, {true, false},
            {true, false}, {}, {}, {}, {}, {}, {}};
    //endregion

    //region Store
    // Largest total of free (earned) space: 20 GB
    public static final Long MAXFREEAPACITY = 20L * 1024 * 1024 * 1024;

    // Purchase kinds; every flag from STORE_REMOVE_ADS on is one bit of the account's UserFlags
    public static final long STORE_NOTVALID = 0L;
    public static final long STORE_PLAN = 1L;
    public static final long STORE_GIFT = 2L;
    public static final long STORE_REMOVE_ADS = 4L;
    public static final long STORE_PROTECT_MORE_DEVICES = 8L;
    public static final Long STORE_APPS_BAKUP = 16L;
    // One bit per extra-space purchase: five of 1 GB, three of 4 GB, two of 10 GB
    public static final List<Long> STORE_ADD_1GB_LIST = Arrays.asList(32L, 64L, 128L, 256L, 512L);
    public static final List<Long> STORE_ADD_4GB_LIST = Arrays.asList(1024L, 2048L, 4096L);
    public static final List<Long> STORE_ADD_10GB_LIST = Arrays.asList(8192L, 16384L);
    // Bought once and kept, never consumed
    public static final List<Long> NON_CONSUMABLE_LIST = Arrays.asList(STORE_REMOVE_ADS,
            STORE_PROTECT_MORE_DEVICES, STORE_APPS_BAKUP);

    // Special-offer SKUs (package.size.type.version); the store replaces some with the offer's own
    public static String PRODUCTID_UNLIMITED_LIFETIME_OFFER = "com.aos.aosboxpro.unlimited.unlimited.offer";
    public static String MONTHLY_PRODUCTID_OFFER = "com.aos.aosboxpro.unlimited.monthly.offer";
    public static String YEARLY_PRODUCTID_OFFER = "com.aos.aosboxpro.unlimited.yearly.offer";
    public static String SUB32_MONTHLY_PRODUCTID_OFFER = "com.aos.aosboxpro.32gb.monthly.offer";
    public static String SUB32_YEARLY_PRODUCTID_OFFER = "com.aos.aosboxpro.32gb.yearly.offer";
    public static String PRODUCTID_EARN4GB_OFFER = "com.aos.aosboxpro.4gb.extra4.offer";
    public static String PRODUCTID_EARN10GB_OFFER = "com.aos.aosboxpro.10gb.extra10.offer";
    //endregion
}
