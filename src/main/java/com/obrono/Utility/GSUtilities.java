package com.obrono.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.CalendarContract;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aos.aosboxpro.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Managers.UserManager;
import com.obrono.gcloudbackup.BuildConfig;
import com.obrono.timeline.ResponseItem;

import org.repackage.ksoap2.transport.HttpTransportSE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers used all over the app: service addresses, time, hashing, Base64, device, phone,
 * file, format, URL, UI and ads helpers.
 */
public class GSUtilities {

    /**
     * The file list handed to the image viewer; the viewer reads it and sets it back to null.
     */
    public static ArrayList<FileInfo> TempList;

    // Milliseconds between 1601-01-01 (Windows FILETIME epoch) and 1970-01-01
    private static final long FILETIME_EPOCH_OFFSET_MS = 11644473600000L;
    private static final String HEX = "0123456789abcdef";
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    //region Service addresses: all derive from the one string resource service_base_url
    public static String getServerUrl(Context context) {
        String sBase = context.getString(R.string.service_base_url);
        return sBase.endsWith("/") ? sBase : sBase + "/";
    }

    public static HttpTransportSE getServiceUrl(Context context) {
        return new HttpTransportSE(getServerUrl(context) + "Service.asmx");
    }

    public static HttpTransportSE getServiceUrl(Context context, int timeoutMs) {
        return new HttpTransportSE(getServerUrl(context) + "Service.asmx", timeoutMs);
    }

    public static HttpTransportSE getServiceUrlPrev(Context context) {
        return new HttpTransportSE(getServerUrl(context) + "ServicePrev.asmx");
    }

    public static String getServicePageUrl(Context context) {
        return getServerUrl(context) + "ServicePage.aspx";
    }

    public static String getRestServiceUrl(Context context) {
        return getServerUrl(context) + "RestService.svc";
    }

    /**
     * Thumbnail address of an uploaded file on the ServicePage. The modification date and size
     * are part of it, so a changed file gets a new address (and a new cache entry).
     */
    public static String sGenerateThumbUrl(Context context, String sFilePathBase64, String sLastModified, long lFileLength, String sType) {
        if (isNullOrEmpty(sFilePathBase64))
            return "";
        try {
            return getServicePageUrl(context) + "?path=" + URLEncoder.encode(sFilePathBase64, "UTF-8")
                    + "&modified=" + sLastModified + "&size=" + lFileLength + "&type=" + sType;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds the query parameters that the image downloaders read and cut off before sending:
     * DeviceID (the device the file belongs to), IsUploaded and Duration (videos).
     */
    public static String getThumbFullUrl(String sThumbUrl, FileInfo oFileInfo) {
        if (isNullOrEmpty(sThumbUrl) || oFileInfo == null || sThumbUrl.contains("&DeviceID"))
            return sThumbUrl;
        StringBuilder sb = new StringBuilder(sThumbUrl);
        if (!isNullOrEmpty(oFileInfo.getDeviceId()))
            sb.append("&DeviceID=").append(oFileInfo.getDeviceId());
        sb.append("&IsUploaded=").append(oFileInfo.getFileFlags() != Enumeration.FileFlags.NotUploaded.ordinal());
        if (oFileInfo.isVideo())
            sb.append("&Duration=true");
        return sb.toString();
    }

    public static void readAndCloseStream(HttpURLConnection connection) {
        // Reading the error body to its end lets the connection be reused.
        if (connection == null)
            return;
        InputStream in = null;
        try {
            in = connection.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) > 0) ;
            }
        } catch (Exception ignored) {
        } finally {
            closeRes(in);
            connection.disconnect();
        }
    }
    //endregion

    //region Time
    /**
     * Windows FILETIME ticks (100 ns since 1601-01-01 UTC), as the service expects them.
     */
    public static long sGetCurrentTimeStamp() {
        return (System.currentTimeMillis() + FILETIME_EPOCH_OFFSET_MS) * 10000L;
    }

    public static long sGetTimeStampFromFiletime(long lFiletime) {
        return lFiletime / 10000L - FILETIME_EPOCH_OFFSET_MS;
    }

    public static String sGetTimeFromFiletime(long lFiletime) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(sGetTimeStampFromFiletime(lFiletime)));
    }

    /**
     * Offset of the device's time zone from UTC in minutes, at this moment.
     */
    public static int nGetTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * Date and time in the given DateFormat date style (0 = FULL ... 3 = SHORT).
     */
    public static String getDateTime(long lTime, int nDateStyle) {
        return DateFormat.getDateTimeInstance(nDateStyle, DateFormat.SHORT).format(new Date(lTime));
    }

    /**
     * The date alone, in the given DateFormat style; used as the name of a day's header.
     */
    public static String getDateTimeForName(long lTime, int nDateStyle) {
        return DateFormat.getDateInstance(nDateStyle).format(new Date(lTime));
    }

    public static String sGetLastBackup(Context context, long lTime) {
        return DateUtils.formatDateTime(context, lTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Day and time of the next scheduled backup, appended to the "next backup" status text.
     */
    public static String sGetScheduleRunningTime(Context context) {
        long lNext = BackupSettingUtil.isScheduleUploadEnabled(context)
                ? ScheduleTimeUtil.getNextScheduleTimeAt(context, ScheduleTimeUtil.getScheduleRepeatDays(context))
                : ScheduleTimeUtil.getNextScheduleTimeFrom(context, AlarmManager.INTERVAL_DAY);
        if (lNext == 0)
            lNext = System.currentTimeMillis();
        return " " + DateUtils.formatDateTime(context, lNext, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
    }

    public static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * Localized short weekday names, Sunday first.
     */
    public static String[] getWeekDays(Context context) {
        String[] arDays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        // DateFormatSymbols leaves index 0 empty and starts with Sunday at 1
        return Arrays.copyOfRange(arDays, 1, 8);
    }
    //endregion

    //region Hashing and Base64
    public static String sStringToSHA256(String sText) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return toHex(md.digest(sText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The signature sent with every request: SHA-256 of the id, the password's SHA-256 and the
     * request's timestamp.
     */
    public static String sGetUserPassword(String sId, String sPassword, String sTimeStamp) {
        return sStringToSHA256(sId + sStringToSHA256(sPassword) + sTimeStamp);
    }

    public static String sStringToHMACMD5(String sData, String sKey) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return toHex(mac.doFinal(sData.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String sFileToMD5(File oFile) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(oFile);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                md.update(buf, 0, n);
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            closeRes(in);
        }
    }

    public static String getFileMD5Checksum(String sFilePath) {
        return sFileToMD5(new File(sFilePath));
    }

    public static int getHashCode(ResponseItem item) {
        return (item.fileNameBase64 + item.modifiedDate + item.fileLength).hashCode();
    }

    public static String sCreateUUID() {
        return UUID.randomUUID().toString();
    }

    public static String sEncodeBase64(String sText) {
        if (sText == null)
            return null;
        return Base64.encodeToString(sText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String sEncBase64(String sText) {
        return sEncodeBase64(sText);
    }

    public static String sDecodeBase64(String sBase64) {
        if (sBase64 == null)
            return null;
        return new String(Base64.decode(sBase64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Passphrase of the encrypted preferences (Entity/Wrapper): bound to this app on this device.
     */
    public static String sGetSS(Context context) {
        String sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return context.getPackageName() + ":" + (sAndroidId == null ? "" : sAndroidId);
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
            sb.append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
        return sb.toString();
    }
    //endregion

    //region Strings and formats
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String capitalizeFirstLetter(String s) {
        if (isNullOrEmpty(s))
            return s;
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    public static boolean bIsValidEmail(CharSequence sEmail) {
        return sEmail != null && Patterns.EMAIL_ADDRESS.matcher(sEmail.toString().trim()).matches();
    }

    public static String formatString(long lTime, String sExtension) {
        return lTime + "." + sExtension;
    }

    public static String formatSize(long lSize) {
        return formatSize((double) lSize);
    }

    public static String formatSize(double dSize) {
        return formatSize(dSize, false);
    }

    /**
     * With bTwoDecimals the number keeps two decimals (dashboard), otherwise one.
     */
    public static String formatSize(double dSize, boolean bTwoDecimals) {
        return formatSize(dSize, bTwoDecimals, true);
    }

    /**
     * Sizes in 1024 steps; a unit is used up to 1000 of it, so "1000 MB" reads "0.98 GB".
     */
    public static String formatSize(double dSize, boolean bTwoDecimals, boolean bSpace) {
        int nUnit = 0;
        while (Math.abs(dSize) >= 1000 && nUnit < SIZE_UNITS.length - 1) {
            dSize /= 1024;
            nUnit++;
        }
        return new DecimalFormat(bTwoDecimals ? "0.##" : "0.#").format(dSize) + (bSpace ? " " : "") + SIZE_UNITS[nUnit];
    }

    public static String formatSizeNumber(float fSize) {
        return new DecimalFormat("0.#").format(fSize);
    }

    public static String sFormatTapjoyString(Context context) {
        return formatSize(G9SharedPreferences.getInstance(context).getPreferences("TapjoyBonusCapacity", 0L));
    }

    /**
     * Appends the user and device a log line belongs to.
     */
    public static String setParameters(Context context, String sMessage) {
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(context);
        return sMessage + " , Guid = " + prefs.getPreferences("guid", "") + " , DeviceID = "
                + DeviceInfoUtil.getMainDeviceId(context);
    }
    //endregion

    //region Phone numbers (full number = country code + national number, digits only)
    public static String sGetTrimmedPhoneNum(CharSequence sPhone) {
        return sPhone == null ? "" : sPhone.toString().replaceAll("[^0-9]", "");
    }

    public static String sGetFullPhoneNum(String sPhone, String sCountryCode) {
        return sGetTrimmedPhoneNum(sCountryCode) + sGetTrimmedPhoneNum(sPhone).replaceFirst("^0+", "");
    }

    public static String sGetPhoneFromFullPhone(String sFullPhone) {
        Phonenumber.PhoneNumber number = parseFullPhone(sFullPhone);
        return number == null ? sFullPhone : String.valueOf(number.getNationalNumber());
    }

    public static String sGetCountryCodeFromFullPhone(String sFullPhone) {
        Phonenumber.PhoneNumber number = parseFullPhone(sFullPhone);
        return number == null ? "" : String.valueOf(number.getCountryCode());
    }

    private static Phonenumber.PhoneNumber parseFullPhone(String sFullPhone) {
        if (isNullOrEmpty(sFullPhone))
            return null;
        try {
            return PhoneNumberUtil.getInstance().parse("+" + sGetTrimmedPhoneNum(sFullPhone), null);
        } catch (Exception e) {
            return null;
        }
    }
    //endregion

    //region Files
    public static void closeRes(AutoCloseable oRes) {
        if (oRes == null)
            return;
        try {
            oRes.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Extension without the dot; "" when there is none.
     */
    public static String sGetFileExtension(String sFileName) {
        if (sFileName == null)
            return "";
        String sName = getFileName(sFileName);
        int i = sName.lastIndexOf('.');
        return i < 0 ? "" : sName.substring(i + 1);
    }

    public static String sGetFileExtension(File oFile) {
        return oFile == null ? "" : sGetFileExtension(oFile.getName());
    }

    public static String getFileName(String sPath) {
        if (sPath == null)
            return "";
        return sPath.substring(sPath.lastIndexOf('/') + 1);
    }

    /**
     * Exported data (contacts, SMS, call log, calendars, bookmarks, settings) is named
     * "time.type"; the type tells it apart.
     */
    public static boolean isExportedFile(String sPath) {
        return G9Constant.arlNonMediaType.contains(sGetFileExtension(sPath).toLowerCase(Locale.US));
    }

    /**
     * A restored file that is imported into the phone (contacts, messages, ...) instead of kept.
     */
    public static boolean isImportedFile(String sPath) {
        return isExportedFile(sPath);
    }

    /**
     * Type of the exported data behind a category folder's size code (see ParserManager).
     */
    public static String sGetExportedName(long lSizeCode) {
        if (lSizeCode == -10) return Enumeration.FolderType.Contacts.getMimiType();
        if (lSizeCode == -20) return Enumeration.FolderType.CallLog.getMimiType();
        if (lSizeCode == -30) return Enumeration.FolderType.SMS.getMimiType();
        if (lSizeCode == -80) return Enumeration.FolderType.Calendars.getMimiType();
        if (lSizeCode == -90) return Enumeration.FolderType.Settings.getMimiType();
        if (lSizeCode == -100) return Enumeration.FolderType.BookMark.getMimiType();
        return "";
    }

    /**
     * Exported-data folders ("1/10" contacts, "1/20", "1/30", "1/35", "1/37", "1/80") are restored
     * from their latest version only.
     */
    public static boolean bSetGetLatestVersionForPath(String sPath) {
        if (sPath == null)
            return false;
        String[] arParts = sPath.replaceFirst("^/", "").split("/");
        return arParts.length == 2 && Arrays.asList("10", "20", "30", "35", "37", "80").contains(arParts[1]);
    }

    /**
     * The key of the same file under the other storage root ("/1" phone, "/2" SD card).
     */
    public static String getAlternativePath(G9File file) {
        String sPath = sDecodeBase64(file.getFileNameBase64());
        if (sPath == null)
            return file.getFileNameBase64();
        if (sPath.startsWith("/1/"))
            return sEncodeBase64("/2" + sPath.substring(2));
        if (sPath.startsWith("/2/"))
            return sEncodeBase64("/1" + sPath.substring(2));
        return file.getFileNameBase64();
    }

    /**
     * Exported-data files are shown by their category name instead of their "time.type" name.
     */
    public static String sRepareFileNameIfNeeded(String sName, Context context) {
        String sExtension = sGetFileExtension(sName).toLowerCase(Locale.US);
        if (!G9Constant.arlNonMediaType.contains(sExtension))
            return sName;
        for (Enumeration.FolderType type : Enumeration.FolderType.values()) {
            if (type.getMimiType().equals(sExtension))
                return context.getString(type.getResStringId());
        }
        return sName;
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }

    public static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    /**
     * A ".nomedia" marker in the app's own folder keeps its cache and logs out of the scans.
     */
    public static void vCreateDummyFile() {
        try {
            File oFile = new File(StorageUtil.getGCloudFolder(), ".nomedia");
            if (!oFile.exists())
                oFile.createNewFile();
        } catch (Exception ignored) {
        }
    }

    public static boolean bHasAvailableSize(double dSizeMB, boolean bPhoneMemory) {
        try {
            String sPath = bPhoneMemory || !StorageUtil.hasExternalSdcardPath()
                    ? StorageUtil.getInternalSdcardPath() : StorageUtil.getExternalSdcardPath();
            StatFs stat = new StatFs(sPath);
            return stat.getAvailableBytes() / (1024.0 * 1024.0) > dSizeMB;
        } catch (Exception e) {
            return true;
        }
    }

    public static long GetDBLastModDate(Context context, String sDBName) {
        return G9SharedPreferences.getInstance(context).getPreferences("DBLastModDate_" + sDBName, 0L);
    }

    public static void SaveDBLastModDate(Context context, String sDBName, long lDate) {
        G9SharedPreferences.getInstance(context).setPreferences("DBLastModDate_" + sDBName, lDate);
    }

    /**
     * Uploaded files in the (restored) database plus backed-up apps, as the "TotalUploaded" text.
     */
    public static String numOfAppsAndAppFilesUploaded(Context context) {
        DataStorage oDataStorage = new DataStorage(context);
        try {
            oDataStorage.openDBConnection();
            HashMap<String, ArrayList<String>> myApps = oDataStorage.readMyApps();
            return String.valueOf(oDataStorage.vReadUploadedFile(true).size() + (myApps == null ? 0 : myApps.size()));
        } catch (Exception e) {
            return "0";
        } finally {
            oDataStorage.vCloseDBConnection();
        }
    }

    public static Uri getTreeUri(Context context) {
        String sUri = G9SharedPreferences.getInstance(context).getPreferences("external_sd_card_uri", "");
        return isNullOrEmpty(sUri) ? null : Uri.parse(sUri);
    }

    /**
     * File-system path of a storage-access tree ("primary:DCIM" -> internal root + "/DCIM").
     */
    public static String getFullPathFromTreeUri(Context context, Uri treeUri) {
        if (treeUri == null)
            return null;
        String[] arParts = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String sRoot = null;
        if ("primary".equalsIgnoreCase(arParts[0]))
            sRoot = StorageUtil.getInternalSdcardPath();
        else {
            for (String sPath : StorageUtil.getStoragePaths()) {
                if (sPath.endsWith("/" + arParts[0]))
                    sRoot = sPath;
            }
        }
        if (sRoot == null)
            return null;
        return arParts.length < 2 || arParts[1].isEmpty() ? sRoot : sRoot + File.separator + arParts[1];
    }

    public static Uri CalendarUriAsSyncAdapter(Uri uri, String sAccountName, String sAccountType) {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, sAccountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, sAccountType).build();
    }
    //endregion

    //region Device
    public static boolean isAOSFlavor() {
        return "aoscloud".equals(BuildConfig.FLAVOR);
    }

    public static boolean ISAboveKitKat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    public static boolean isArabicOrHebrewLanguage() {
        String sLanguage = Locale.getDefault().getLanguage();
        return sLanguage.equals("ar") || sLanguage.equals("iw") || sLanguage.equals("he");
    }

    public static Enumeration.Connection IsWiFiConnection(Context context) {
        return NetworkUtil.IsWiFiConnection(context);
    }

    public static boolean isInternetConnectionsAvialble(Context context) {
        return IsWiFiConnection(context) != Enumeration.Connection.NotConnected;
    }

    public static int getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return 100;
        int nLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int nScale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return nLevel < 0 || nScale <= 0 ? 100 : nLevel * 100 / nScale;
    }

    /**
     * Below this battery level a scheduled backup waits, unless the phone is charging.
     */
    public static int iGetMinimumBatteryLevel(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences("MinimumBatteryLevel", 30);
    }

    /**
     * Stores the current plug state under "isCharging", as the power receivers do.
     */
    public static void checkChargingState(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean bCharging = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        G9SharedPreferences.getInstance(context).setPreferences("isCharging", bCharging);
    }

    /**
     * True for a phone (SMS and calls), false for a Wi-Fi-only device.
     */
    public static boolean bDeviceHasIMEICode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @SuppressWarnings("deprecation")
    public static boolean bIsServiceRunning(Context context, String sServiceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(sServiceClassName))
                return true;
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String sPackageName) {
        try {
            context.getPackageManager().getPackageInfo(sPackageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAppNameFromPkgName(PackageManager pm, String sPackageName) {
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(sPackageName, 0)).toString();
        } catch (Exception e) {
            return sPackageName;
        }
    }

    public static String sGetUserPersonalEmail(Context context) {
        String sEmail = UserUtil.getAccountEmail(context);
        return sEmail == null ? "" : sEmail;
    }

    /**
     * Permissions the selected backup categories need.
     */
    public static String[] getBackupSelectionPermissions(Context context) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (SharedPrefUtil.isBackupContacts(context))
            permissions.add(Manifest.permission.READ_CONTACTS);
        if (SharedPrefUtil.isBackupSms(context))
            permissions.add(Manifest.permission.READ_SMS);
        if (SharedPrefUtil.isBackupCalls(context))
            permissions.add(Manifest.permission.READ_CALL_LOG);
        if (SharedPrefUtil.isBackupCalendars(context))
            permissions.add(Manifest.permission.READ_CALENDAR);
        return permissions.toArray(new String[0]);
    }

    /**
     * Records permissions already asked for, so PermissionsUtil can tell "never asked" from
     * "blocked".
     */
    public static void addPermissionAsChecked(Context context, String[] permissions) {
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(context);
        ArrayList<String> checked = prefs.getPreferences("checked_permissions_", new ArrayList<String>());
        for (String permission : permissions) {
            if (!checked.contains(permission))
                checked.add(permission);
        }
        prefs.setPreferences("checked_permissions_", checked);
    }

    /**
     * Hands the SMS role back to the app that held it before a messages restore (saved by
     * RevivingManager under "Default_SMSApp").
     */
    public static void ReturnDefaultSMSApp(Context context) {
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(context);
        String sPackage = prefs.getPreferences("Default_SMSApp", "");
        if (isNullOrEmpty(sPackage) || sPackage.equals(context.getPackageName()))
            return;
        if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, sPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        prefs.setPreferences("Default_SMSApp", "");
    }
    //endregion

    //region UI
    public static int getThemeAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    public static void vShowHideSoftKeyboard(Context context, boolean bShow, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null)
            return;
        if (bShow)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Closes the navigation drawer if it is open; true means Back was used for that.
     */
    public static boolean bIsSlidingMenuOpened(Activity activity) {
        View view = activity.findViewById(R.id.drawer_layout);
        if (view instanceof DrawerLayout && ((DrawerLayout) view).isDrawerOpen(GravityCompat.START)) {
            ((DrawerLayout) view).closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Every launch from a BaseActivity passes here: the caller is marked so that coming back from
     * the launched screen keeps the passcode access. A null result drops the launch.
     */
    public static Intent vHandleStartActivityIntent(Activity activity, Intent intent, G9SharedPreferences prefs) {
        if (intent == null)
            return null;
        if (activity.getIntent() != null)
            activity.getIntent().putExtra("isStartActivityCalled", true);
        return intent;
    }
    //endregion

    //region Store, offers and ads
    /**
     * How much of a bonus can still be added: the total of earned space stops at
     * G9Constant.MAXFREEAPACITY.
     */
    public static Long lGetaddedCapacity(Context context, long lCapacity, int nBonusItem) {
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(context);
        long lEarned = prefs.getPreferences("WatchedVedioCapacity", 0L)
                + Long.parseLong(prefs.getPreferences("InviteCapacity", "0"))
                + prefs.getPreferences("TapjoyBonusCapacity", 0L)
                + prefs.getPreferences("FlagsCapacity", 0L)
                + prefs.getPreferences("BonusGiftCapacity", 0L);
        long lAdded = Math.max(0L, Math.min(lCapacity, G9Constant.MAXFREEAPACITY - lEarned));
        new G9Log().prepareLogSession(GSUtilities.class).Log("GSUtilities :: lGetaddedCapacity :: item = "
                + nBonusItem + " , added = " + lAdded);
        return lAdded;
    }

    /**
     * Downloads the offer's banner and product images into "Special offer Images" (named by
     * their keys, e.g. store_banner.png) and starts the offer's validity period.
     */
    public static void DownloadOfferImages(Context context, SpecialOffer oSpecialOffer) {
        File dir = new File(context.getFilesDir(), "Special offer Images");
        dir.mkdirs();
        UserManager oUserManager = new UserManager(context);
        for (HashMap<String, String> urls : Arrays.asList(oSpecialOffer.getStoreBannerUrls(), oSpecialOffer.getStoreProductsUrls())) {
            if (urls == null)
                continue;
            for (String sKey : urls.keySet())
                oUserManager.DownloadSpecialOfferImage(urls.get(sKey), new File(dir, sKey + ".png").getPath());
        }
        G9SharedPreferences.getInstance(context).setPreferences("SpecialOfferStartTime", System.currentTimeMillis());
    }

    /**
     * An offer is valid for its duration in days from when it was downloaded, until bought.
     */
    public static boolean IsSpecialOfferValid(Context context) {
        long lStart = G9SharedPreferences.getInstance(context).getPreferences("SpecialOfferStartTime", 0L);
        if (lStart == 0)
            return false;
        SpecialOffer oSpecialOffer = new DataStorage(context).ReadSpecialOffer();
        return oSpecialOffer != null
                && System.currentTimeMillis() < lStart + oSpecialOffer.getDuration() * AlarmManager.INTERVAL_DAY;
    }

    public static void StopSpecialOfferValidity(Context context) {
        G9SharedPreferences.getInstance(context).setPreferences("SpecialOfferStartTime", 0L);
    }

    public static boolean vUploadAppIconToCloud(String sPackageName, Context context, DataStorage oDataStorage) {
        return bUploadIcon(sPackageName, context, oDataStorage, false);
    }

    public static boolean vUploadSmartAppIconToCloud(String sPackageName, Context context, DataStorage oDataStorage) {
        return bUploadIcon(sPackageName, context, oDataStorage, true);
    }

    // The icon is sent as PNG to "/4/<package>" (apps) or "/5/<package>" (smart apps)
    private static boolean bUploadIcon(String sPackageName, Context context, DataStorage oDataStorage, boolean bSmartApp) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(sPackageName);
            int nWidth = Math.max(1, icon.getIntrinsicWidth()), nHeight = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, nWidth, nHeight);
            icon.draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            byte[] data = out.toByteArray();
            return oDataStorage.vUploadAppIcons(new ByteArrayInputStream(data), sPackageName, data.length, bSmartApp);
        } catch (Exception e) {
            new G9Log().prepareLogSession(GSUtilities.class).Log("GSUtilities :: bUploadIcon :: " + sPackageName, "", e);
            return false;
        }
    }

    /**
     * Shows the banner unless ads are removed for this account.
     */
    public static void vPublishingAds(MoPubView adView, G9Log oG9Log, Context context) {
        if (new G9Utility(context).bIsRemovingAds()) {
            adView.setVisibility(View.GONE);
            return;
        }
        oG9Log.Log("GSUtilities :: vPublishingAds :: loading banner");
        adView.loadAd();
    }

    public static void vPublishingInterstitialAds(MoPubInterstitial interstitial, G9Log oG9Log, Context context) {
        if (new G9Utility(context).bIsRemovingAds())
            return;
        oG9Log.Log("GSUtilities :: vPublishingInterstitialAds :: loading interstitial");
        interstitial.load();
    }
    //endregion
}
