/*
 * Gathers the app's enumerations as nested enums, most of them plain constant sets for states,
 * message kinds and error results. A few carry behavior: UploadRepeatDays turns a day into a
 * localized name via GSUtilities and round-trips it through its constant name, DeviceStatus and
 * FolderType map integers back to constants by declaration order, and RestorationType computes a
 * millisecond cutoff from local midnight. CheckRootKey, DeleteFilesError and FolderType bind each
 * constant to Android resource ids that callers read through getters. Because several lookups
 * depend on ordinals, reordering or inserting constants changes what stored or transmitted
 * integers mean.
 */
package com.obrono.Utility;

import android.content.Context;

import com.aos.aosboxpro.R;

import java.util.Date;

/**
 * Serves only as a namespace; all members are static nested enums, so nothing here needs an
 * instance of the outer class.
 */
public class Enumeration {

    public enum PhotoType{
        THUMB,
        LARGE
    }

    public enum FirstTimeScanState {
        NotSet,
        ScanComplete,
        NotificationHandled
    }

    public enum LogInUsing {
        Email,
        FaceBook,
        GooglePlus
    }

    /**
     * Declaration order SUN through SAT is significant: toString uses the ordinal 0 to 6 as an
     * array index, so the weekday array must start on Sunday and hold at least seven entries.
     */
    public enum UploadRepeatDays{
        SUN,MON,TUE,WED,THU,FRI,SAT;
        /**
         * A static overload, not an override of Object.toString, because it needs a Context to
         * fetch localized names; for example, TUE has ordinal 2 and yields the third entry of the
         * weekday array.
         */
        public static String toString(UploadRepeatDays day, Context context) {
            return GSUtilities.getWeekDays(context)[day.ordinal()];
        }
        /**
         * Returns the constant name, such as "WED", which is the exact form getDay accepts, so
         * tags saved through this method round-trip.
         */
        public static String getTAG(UploadRepeatDays day){
            return day.name();
        }
        /**
         * Enum.valueOf is case-sensitive and strict: "WED" gives WED, while "wed" or any unknown
         * text throws IllegalArgumentException, and null throws NullPointerException.
         */
        public static UploadRepeatDays getDay(String string){
            return UploadRepeatDays.valueOf(string);
        }
    }

    /**
     * The integer form of a status is its ordinal, Active 0 through Deleted 4, so reordering these
     * constants changes how existing numbers decode.
     */
    public enum DeviceStatus {
        Active,
        Suspend,
        Archive,
        PendingDeleted,
        Deleted;

        /**
         * Parses the text as a decimal integer and delegates; non-numeric text, including null,
         * throws NumberFormatException before any lookup happens.
         */
        public static DeviceStatus getDeviceStatusEnum(String intValue){
            return getDeviceStatusEnum(Integer.valueOf(intValue));
        }
        /**
         * Scans the constants for a matching ordinal, so 2 gives Archive; any value outside 0 to
         * 4, such as 7 or -1, falls through to Deleted instead of failing.
         */
        public static DeviceStatus getDeviceStatusEnum(int intValue){
            DeviceStatus[] values = DeviceStatus.values();
            for (DeviceStatus deviceStatus : values) {
                if(deviceStatus.ordinal()==intValue)
                    return deviceStatus;
            }
            return DeviceStatus.Deleted;
        }
    }

    /**
     * Each constant selects how far back a restore reaches; getTime turns the choice into an
     * epoch-millisecond lower bound.
     */
    public enum RestorationType {
        LastWeek(),
        LastTwoWeek(),
        LastMonth(),
        LastThreeMonth(),
        EveryThings() ,
        NONE();

        /**
         * Written as int arithmetic, 86,400,000 ms, which fits in an int and is then widened to
         * long.
         */
        static final long oneDay = 24 * 60 * 60 * 1000;
        static final long oneWeek = 7 * oneDay;
        /**
         * Defined as four weeks, 28 days, not a calendar month, so LastThreeMonth spans 84 days
         * rather than about 90.
         */
        static final long oneMonth = 4 * oneWeek;

        RestorationType() {
        }

        // Ranges start at today's midnight and include today, so each spans one day less
        public static long getTime(RestorationType restorationType) {
            // The deprecated Date(year, month, day) constructor takes the same year-minus-1900 and
            // zero-based month that the getters return, so passing them straight through rebuilds
            // today's date at local midnight and drops the time of day.
            Date today = new Date();
            today = new Date(today.getYear(), today.getMonth(), today.getDate());
            // A null argument throws NullPointerException here, since switching on an enum reads
            // its ordinal.
            switch (restorationType) {
                case EveryThings:
                    // Zero is the epoch itself, the earliest possible bound, so every timestamp
                    // passes.
                    return 0;
                case LastTwoWeek:
                    // Thirteen days before midnight: with midnight at T, the bound is T minus
                    // 1,123,200,000 ms, which together with today makes a 14-day window.
                    return new Date(today.getTime() - (oneWeek * 2 - oneDay)).getTime();
                case LastWeek:
                    // Six days before midnight, so the window is today plus the six preceding
                    // days.
                    return new Date(today.getTime() - oneDay * 6).getTime();
                case LastMonth:
                    // oneWeek * 4 equals oneMonth, so this is 27 days before midnight, a 28-day
                    // window including today.
                    return new Date(today.getTime() - (oneWeek * 4 - oneDay)).getTime();
                case LastThreeMonth:
                    // 84 days minus one gives 83 days before midnight, 7,171,200,000 ms.
                    return new Date(today.getTime() - (oneMonth * 3 - oneDay)).getTime();
            }

            // Reached by NONE, the only constant without a case; unlike the others it returns the
            // present instant rather than a midnight-based value.
            return System.currentTimeMillis();
        }
    }

    public enum BonusGiftStatus {
        NoOffer,
        NotClaimed,
        Claimed
    }

    public enum ProductType {
        Subscription,
        InApp_Managed
    }

    /**
     * Constants declare an explicit empty constructor that stores nothing; the constants differ
     * only by identity and ordinal.
     */
    public enum FileFlags {
        Notset(), PendingDeleted(), Deleted(), Uploaded(), NotUploaded(), RootChanged();

        FileFlags() {
        }
    }

    public enum AlarmType {
        BackupSchedulePre(),
        GetLocationAlarm(),
        IsAliveAlarm(),
        BackupScheduleBetween(),
        BackupScheduleAt(),
        BackupScheduleDaily(),
        TimelineScanner()
    }

    public enum PhotosSources {
        NoPhotos(),
        Internal(),
        External(),
        Internal_External(),
        DBError();

    }

    public enum AvangateErrorCode {
        INVALID_LICENCE(),
        INVALID_LICENCE_OPERATION(),
        Other();
    }

    public enum HandleDataCount {
        Both(),
        OrdinaryFiles(),
        ExportedFiles(),
        SmartAppsFiles(),
        None();

    }

    public enum RequestProductType {
        NotSet,
        Subscription,
        Managed
    }

    public enum PurchaseRequestStatus {
        Add,
        Remove,
        Equal
    }

    public enum PurchaseType {
        Plan(),
        Extra(),
        Once(),
        Gift(),
        Extra1(),
        Extra4(),
        Extra10(),
        Other();

    }

    public enum FileTypesCategory {
        Photo,
        Video,
        Music,
        Documnet
    }

    /**
     * Constants built with the no-argument constructor, which are ValidKey, UninstalledKey and
     * FirstTimeWizard, leave both resource ids at 0, a value Android never assigns to a resource,
     * so callers must not look up their title or message.
     */
    public enum CheckRootKey {
        ValidKey,
        /**
         * Title ids are shared: InValidKey and UnAcivated use the same title resource but
         * different message resources.
         */
        InValidKey(R.string.check_app_backup_title1, R.string.check_appbackup_body7),
        MissingKey(R.string.check_app_backup_title8, R.string.check_appbackup_body8),
        Acivated(R.string.check_app_backup_title2, R.string.check_appbackup_body2),
        UnAcivated(R.string.check_app_backup_title1, R.string.check_appbackup_body1),
        NoRootAccess(R.string.check_app_backup_title3, R.string.check_appbackup_body3),
        NoRootAccess2(R.string.check_app_backup_title5, R.string.check_appbackup_body5),
        UninstalledKey,
        CancelRestore(R.string.check_app_backup_title6, R.string.check_appbackup_body6),
        FirstTimeWizard;

        /**
         * Both ids are fixed per constant when the enum is initialized and have no setters.
         */
        private int resTitle, resMessage;

        CheckRootKey() {
        }

        CheckRootKey(int titleId, int messageId) {
            this.resTitle = titleId;
            this.resMessage = messageId;

        }

        public int getResMessage() {
            return resMessage;
        }

        public int getResTitle() {
            return resTitle;
        }
    }

    public enum GCMSendType {
        FriendJoined(),
        CapacityIncreased(),
        SpecialOffer(),
        GetUserLocation(),
        RingUserDevice(),
        Promotion(),
        BroadcastMessage(),
        GiftClaimed(),
        PurchaseGift(),
        BonusGift(),
        BonusGiftClaimed(),
        SyncAccount(),
        NotificationCenterPush(),
        DynamicOffer(),
        EarnFreeSpaceNotification()
    }

    public enum SubFreq {
        Monthly,
        Yearly,
        Unlimited
    }

    public enum NotificationType {
        Upload(),
        Restore(),
        UploadCompleted(),
        RestoreCompleted(),
        AccountExpired(),
        SpaceUpdated(),
        Deleting(),
        QuotaExceeded(),
        QuotaExceededPurchased(),
        CapacityIncreased(),
        SpecialOffer(),
        CyberMondayOffer(),
        LostPhone(),
        SMSDelivered(),
        ChangeSMSApp(),
        ForceUpdate(),
        Broadcast(),
        GiftReceived(),
        GiftSent(),
        GiftPurchased(),
        BonusGift(),
        BonusGiftClaimed(),
        DailyNotifications(),
        MigrationFinished(),
        QuotaAlmostExceeded(),
        InternalStorageAlmostFull(),
        FirstCleanUpComplete(),
        FirstScanComplete(),
        InstallWhatsApp(),
        CloudRestore(),
        PermissionNeeded(),
        DevicesLimitExceeded(),
        DynamicOffer(),
        EarnFreeSpace()

    }

    public enum CustomError {
        GeneralError(
        ),
        NetworkError(
        ),
        MissingParameters(
        ),
        InvalidEmail(
        ),
        InvalidPassword(
        ),
        LicenceError(
        ),
        UsedEmail(
        ),
        PlanError(
        ),
        InsertUserError(
        ),
        NotLatestDevice(
        ),
        SelectBackupFolder(
        ),
        MemoryNotMounted(
        )
    }

    public enum AuthenticateMessage {
        Success(
        ),
        NewDevice(
        ),
        IoError(
        ),
        MisMatchOffset(
        ),
        AccountProblem(
        ),
        ServiceError(
        ),
        QuotaExceeded(
        ),
        ConnectionError(
        ),
        InternalException(
        ),
        AuthenticationError(
        ),
        InvalidXml(
        ),
        DBError(
        ),
        LogError(
        ),
        InvalidDataType(
        ),
        DangerousRquest(
        ),
        InvalidUsername(
        ),
        InvalidPassword(
        ),
        AccountQuotaExceeded(
        ),
        AccountDeleted(
        ),
        MisMatchChunkSize(
        ),
        InvalidTimeStamp(
        ),
        AccountExpired(
        ),
        RequiredMemberNotSent(
        ),
        GeneralErorr(
        ),
        NetworkErorr(
        ),
        NotLatestDevice(
        ),
        InvalidLicenceKey(
        ),
        LicenceKeyError(
        ),
        ExpiredUser(
        ),
        InvalidProductID(
        ),
        InvalidTransStatus(
        ),
        PendingMigration(

        ),
        CertificateError(
        ),
        DuplicateToken(
        ),
        DuplicateTransaction(
        );
    }

    public enum ServiceHandlerMessage {
        PreInitiate(
        ),
        PreDownload(
        ),
        RestoreProgress(
        ),
        RestoreError(
        ),
        RestoreFileCompleted(
        ),
        RestoreContact(
        ),
        RestoreSMS(
        ),
        RestoreCallLog(
        ),
        RestoreContactsProgress(
        ),
        RestoreSMSProgress(
        ),
        UpdatingThreads(
        ),
        RestoreConnectionLost(
        ),
        RestoreExternalFileCompleted(
        ),
        RestoreBrowser(
        ),
        RestoreBrowserProgress(
        ),
        RestoreSettings(
        ),
        RestoreSettingsProgress(
        ),
        PrepareRestore(
        ),
        RetryAttempts(
        ),
        AccountExpired(
        ),
        ConnectionFailed(
        ),
        NotEnoughSpace(
        ),
        NoAccessGiven(
        ),
        RestoreCalendars(),
        GeneralError();

    }

    /**
     * Every constant supplies both ids through the two-argument constructor; Expired pairs a
     * delete title with a message id from the status group.
     */
    public enum DeleteFilesError {
        NotConnected(R.string.delete_ConnectionDeleteTitle, R.string.delete_ConnectionDeleteMessage),
        Success(R.string.delete_SuccessfulDeleteTitle, R.string.delete_SuccessfulDeleteMessage),
        Failed(R.string.delete_FailedDeleteTitle, R.string.delete_FailedDeleteMessage),
        Expired(R.string.delete_AccountExpiredTitle, R.string.status_AccountExpiredMessage);
        private int resTitle;
        private int resMessage;

        DeleteFilesError() {
        }

        DeleteFilesError(int title, int message) {
            resTitle = title;
            resMessage = message;
        }

        public int getResTitle() {
            return resTitle;
        }

        public int getResMessage() {
            return resMessage;
        }
    }

    public enum DownloadStatus {
        NotSet(
        ),
        GeneralError(
        ),
        NotConnected(
        ),
        Success(
        ),
        Expired(
        ),
        EOF(
        ),
        NotEnoughSpace(
        ),
        InfiniteLoop()
    }

    public enum GenerateExpiryLinks {
        NotSet(
        ),
        GeneralError(
        ),
        NotConnected(
        ),
        Success(
        ),
        TargetIsEmpty(
        ),
        Failed(
        ),
        Expired(
        ),
        SOAPError(
        ),
        NotExist(
        ),
        XMLParsingError(
        );
    }

    public enum BrowseRequestType {
        RETRIVE,
        Refresh
    }

    public enum ListingFileType {
        ListByLevel,
        BulkListing
    }

    /**
     * Result of a file-listing request; the helper methods below compare by identity, which is
     * sufficient since enum constants are singletons.
     */
    public enum ListingFileError {
        Success,
        TargetIsEmpty,
        NotConnected,
        NotAuthorized,
        NotLatestDevice,
        PendingMigration,
        NotBackedUp,
        SOAPError,
        XMLParsingError,
        UserCancelled;

        public boolean isSuccess() {
            return this == Success;
        }

        public boolean isNotLatestDevice() {
            return this == NotLatestDevice;
        }

        public boolean isNotBackedUp() {
            return this == NotBackedUp;
        }


    }

    public enum ErrorMessage {
        Success,
        IoError,
        MisMatchOffset,
        AccountProblem,
        ServiceError,
        QuotaExceeded,
        ConnectionError,
        InternalException,
        AuthenticationError,
        InvalidXml,
        DBError,
        LogError,
        InvalidDataType,
        DangerousRquest,
        AmazonException,
        InvalidUsername,
        InvalidPassword,
        AccountQuotaExceeded,
        AccountDeleted,
        MisMatchChunkSize,
        InvalidTimeStamp,
        AccountExpired,
        RequiredMemberNotSent,
        GeneralError,
        NetworkError,
        Completed,
        NotSet,
        WifiError,
        MissingChunk,
        NotLatestDevice,
        FileNotFound,
        NoRootAccess,
        FileNotFoundAccess,
        ForceUpdate,
        NullResponce,
        FileRemoved,
        SDNotMount
    }

    public enum Connection {
        WiFi(
        ),
        Mobile(
        ),
        NotConnected(
        );
    }

    /**
     * Each constant carries a label string id and an icon drawable id; NotSet and AllSet carry
     * zeros for both, so they have no label or icon to display.
     */
    public enum FolderType {
        Contacts(R.string.setting_AddressBook,R.drawable.ic_perm_contact_cal_grey_600_24dp),
        SMS(R.string.setting_SMS,R.drawable.ic_message_grey_600_24dp),
        CallLog(R.string.setting_CallLog,R.drawable.ic_phone_in_talk_grey_600_24dp),
        Calendars(R.string.setting_Calendars,R.drawable.ic_event_grey_600_24dp),
        Photos(R.string.setting_Photo,R.drawable.ic_photo_grey_600_24dp),
        Music(R.string.setting_Music,R.drawable.ic_queue_music_grey_600_24dp),
        Documents(R.string.setting_Doc,R.drawable.ic_insert_drive_file_grey_600_24dp),
        Video(R.string.setting_Movie,R.drawable.ic_videocam_grey_600_24dp),
        BookMark(R.string.setting_Bookmarks,R.drawable.ic_language_grey_600_24dp),
        Settings(R.string.setting_Settings,R.drawable.ic_settings_grey_600_24dp),
        NotSet(),
        AllSet(),
        SmartApps(R.string.setting_WhatsApp,R.drawable.notification_whatsapp),
        Apps(R.string.Apps_Data,R.drawable.ic_play_install_black_24dp);

        /**
         * values() returns a fresh copy of the array on every call, so it is cached once for
         * getType; nothing in this enum writes to it.
         */
        private static FolderType[] allValues = values();
        private int resStringId, resImageId;

        /**
         * Delegates to the main constructor with zeros so every constant initializes its fields
         * through one path.
         */
        FolderType() {
            this(0, 0);
        }

        FolderType(int resStringId, int resImageId) {
            this.resStringId = resStringId;
            this.resImageId = resImageId;
        }

        /**
         * Only the six structured data kinds get a type string; Photos, Music, Documents, Video,
         * SmartApps, Apps, NotSet and AllSet all return the empty string, so callers must test for
         * empty before using the result.
         */
        public String getMimiType() {
            switch (this) {
                case Contacts:
                    return "contacts";
                case SMS:
                    return "jsonmessages";
                case CallLog:
                    return "jsoncalllog";
                case Calendars:
                    return "calendars";
                case BookMark:
                    return "bookmarks";
                case Settings:
                    return "settings";
                default:
                    return "";
            }
        }

        /**
         * Indexes by ordinal: getType(4) gives Photos and getType(13) gives Apps; any index below
         * 0 or above 13 throws ArrayIndexOutOfBoundsException.
         */
        public static FolderType getType(int index) {
            return allValues[index];
        }

        public int getResStringId() {
            return resStringId;
        }

        public int getResImageId() {
            return resImageId;
        }

        /**
         * Single-constant identity checks; together these four cover the media folder types, while
         * the data kinds above are identified through getMimiType instead.
         */
        public boolean isMusic() {
            return this == Music;
        }

        public boolean isVideo() {
            return this == Video;
        }

        public boolean isPhotos() {
            return this == Photos;
        }

        public boolean isDocuments() {
            return this == Documents;
        }


    }

}
