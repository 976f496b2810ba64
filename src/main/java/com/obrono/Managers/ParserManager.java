package com.obrono.Managers;

import android.content.Context;
import android.content.pm.PackageManager;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.NotificationCenterItems;
import com.obrono.Entity.SmartApp;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import vcard.io.ContactInviteInfo;

/**
 * Holds the SAX parse state (text buffer, capture flag, partial results) in fields shared by all
 * handlers built here, so one instance must not run two parses at once.
 */
public class ParserManager {
    private final String TAG = "ParserManager";

    private static final String   CHARSET_NAME = "UTF-8";
    /**
     * Text of the current leaf element; a fresh buffer is made at each captured start tag so
     * values never carry over from the previous element.
     */
    private StringBuffer          sbCurrentString;
    /**
     * Gate for characters(): only text inside a recognised leaf tag is appended, never whitespace
     * or text between elements.
     */
    private boolean               bStoringCharacters;
    public                        ArrayList<ContactInviteInfo> InvitedFriends;
    private String                sNextMarker = null;
    private PackageManager 		  PM;
    private boolean               addPackage;
    public ArrayList<Integer>     alDeleteResponse;
    private ArrayList<String>     alBackupPaths;
    public                        LinkedHashMap<String, SmartApp> alSmartApps;
    private SmartApp              App;
    private HashMap<Integer, Integer> MoreSpaceItems;
    private Long                  FlagsCapacity = 0l;
    public                        ArrayList<DeviceInfo> arDeviceInfo;
    private BonusGiftInfo         oBonusGiftInfo;

    private Context mContext;
    private G9Utility oUtility;
    private DataStorage oDataStorage;
    private G9Log oG9Log;
    private G9SharedPreferences oSharedPreferences;

    public ParserManager(Context context) {
        // The application context is kept rather than the caller's, so a long-lived parser does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oDataStorage = new DataStorage(mContext);
        oUtility = new G9Utility(mContext);
        PM               = mContext.getPackageManager();

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
    }

    //region Account Xml Parse Tags
    private final String USER_ID = "UserID";
    private final String COUNTRY = "Country";
    private final String GUID = "Guid";
    private final String NAME = "Name";
    private final String EMAIL = "Email";
    private final String PHONE_NUMBER = "MobileNo";
    private final String COUNTRY_CODE = "CountryCode";
    private final String LICENCE_KEY = "LicenceKey";
    private final String REFERRAL_CODE = "ReferralCode";
    private final String TOTAL_CAPACITY = "TotalCapacity";
    private final String CAPACITY = "Capacity";
    private final String USED_SPACE = "UsedSpace";
    private final String SUB_FREQ = "SubFreq";
    private final String IS_TRIAL = "IsTrial";
    private final String IS_ROOT = "IsRooted";
    private final String IS_SUBSCRIBE = "IsSubscribe";
    private final String EXTERNAL_KEY = "ExternalID";
    private final String PRODUCT_ID = "ProductID";
    private final String PLANNAME = "PlanName";
    private final String PURCHASE_TOKEN = "PurchaseToken";
    private final String REG_END_DATE = "RegEndDate";
    private final String IS_ACCOUNT_EXPIRED = "IsAccountExpired";
    private final String AUTO_MIGRATION = "AutoMigration";
    private final String SOCIALID = "SocialId";
    private final String SOCIALMETHOD = "SocialMethod";

    // Account Statistics
    private final String VIDEO_COUNT = "VideosCount";
    private final String PHOTO_COUNT = "PhotosCount";
    private final String FILE_COUNT = "FilesCount";
    private final String MUSIC_COUNT = "MusicCount";
    private final String APPS_COUNT = "AppsCount";

    // File Size
    private final String VIDEO_SIZE = "VideosSize";
    private final String PHOTO_SIZE = "PhotosSize";
    private final String FILE_SIZE = "FilesSize";
    private final String MUSIC_SIZE = "MusicSize";
    private final String APPS_SIZE = "AppsSize";
    private final String CALLLOG_SIZE = "CallLogSize";
    private final String CONTACT_SIZE = "ContactsSize";
    private final String MESSAGE_SIZE = "MessagesSize";
    private final String BOOKMARK_SIZE = "BookmarksSize";
    private final String SETTING_SIZE = "SettingsSize";
    private final String CALENDAR_SIZE = "CalendarSize";
    private final String SMARTAPPS_SIZE = "SmartAppsSize";

    private final String ACCOUNT_STATISTICS = "AccountStatistics";
    private final String TOTAL_COUNT = "TotalCount";

    private final String DEVICES = "Devices";
    private final String DEVICE = "Device";
    private final String DEVICE_STATUS = "Status";
    private final String DEVICE_ANDROID_VERSION = "AndroidVersion";
    private final String DEVICE_ID = "DeviceID";
    private final String DEVICE_GOOGLE_ID = "GoogleDeviceID";
    private final String DEVICE_USED_SPACE = "DeviceUsedSpace";
    private final String DEVICE_FLAGS = "Flags";
    private final String DEVICE_SETTING = "Settings";
    private final String DEVICE_IMEI = "IMEI";
    private final String DEVICE_SN = "SN";
    private final String DEVICE_MODEL_NO = "ModelNo";
    private final String DEVICE_MANUFACTURER = "Manufacturer";
    private final String DEVICE_OLD_DEVICE_ID = "OldDeviceID";
    private final String DEVICE_VIDEO_COUNT = "DeviceVideosCount";
    private final String DEVIC_PHOTO_COUNT = "DevicePhotosCount";
    private final String DEVICE_FILE_COUNT = "DeviceFilesCount";
    private final String DEVICE_MUSIC_COUNT = "DeviceMusicCount";
    private final String DEVICE_APPS_COUNT = "DeviceAppsCount";
    private final String DEVICE_VIDEO_SIZE = "DeviceVideosSize";
    private final String DEVICE_PHOTO_SIZE = "DevicePhotosSize";
    private final String DEVICE_FILE_SIZE = "DeviceFilesSize";
    private final String DEVICE_MUSIC_SIZE = "DeviceMusicSize";
    private final String DEVICE_APPS_SIZE = "DeviceAppsSize";
    private final String DEVICE_CALLLOG_SIZE = "DeviceCallLogSize";
    private final String DEVICE_CONTACT_SIZE = "DeviceContactsSize";
    private final String DEVICE_MESSAGE_SIZE = "DeviceMessagesSize";
    private final String DEVICE_BOOKMARK_SIZE = "DeviceBookmarksSize";
    private final String DEVICE_SETTING_SIZE = "DeviceSettingsSize";
    private final String DEVICE_TOTAL_COUNT = "DeviceTotalCount";
    private final String DEVICE_CREATE_DATE = "CreateDate";
    private final String DEVICE_LAST_ACTIVITY_DATE = "LastActionDT";
    private final String DEVICE_DISPLAYNAME = "DisplayName";
    private final String DEVICE_DATABASE_PATH = "DevicePath";

    private final String TOTALBONUSSPACE = "TotalBonusSpace";
    private final String CLICKME = "ClickMe";
    private final String RATEUS = "RateUs";
    private final String FACEBOOKLIKE = "FacebookLike";
    private final String FACEBOOKSHARE = "FacebookShare";
    private final String TWITTERFOLLOW = "TwitterFollow";
    private final String TWITTERTWEET = "TwitterTweet";
    private final String INSTAGRAMFOLLOW = "InstagramTweet";
    private final String ZOOLZLIKE = "ZoolzLike";
    private final String CLOUDGALLERYINSTALL = "CloudGalleryInstall";
    private final String CLOUDGALLERYRATE = "CloudGalleryRate";
    private final String GLOCKINSTALL = "GLockInstall";
    private final String GLOCKRATE = "GLockRate";
    private final String ZOOLZ_INTELLIGENT_REVIEW = "ZoolzIntelligentReview";
    private final String GOOGLEPLUSFOLLOW = "GooglePlusFollow";
    private final String GOOGLEPLUS1 = "GooglePlus1";
    private final String EXTRA1GB = "Extra1GB";
    private final String EXTRA4GB = "Extra4GB";
    private final String INVITEFRIENDS = "InviteFriends";
    private final String WATCHEDVIDEOS = "WatchedVideos";
    private final String TAPJOYBONUSSPACE = "AdsBonusSpace";
    private final String BONUSGIFT = "BonusGBGift";
    private final String ISALLOWMONTHLYPLAN = "IsAllowMonthlyPlan";

    private final String STORE_FLAGS = "UserFlags";
    private final String GIFTS = "Gifts";
    private final String GIFTTOKEN = "GiftToken";
    //endregion
    
    //region Friend Xml Parse Tags
    private final String FRIENDS = "Friends";
    private final String FRIEND = "Friend";
    /**
     * Same tag text as DEVICE_STATUS; each handler matches only its own tags, so sharing a string
     * is harmless within one parse.
     */
    private final String STATUS = "Status";
    //endregion

    //region CloudExplorer Xml Parse Tags
    private final String File = "File";
    private final String ITEM = "Item";
    private final String NEXTMARKER = "NextMarker";
    /**
     * Same tag text as NAME; the handler in use decides which meaning applies.
     */
    private final String ITEMNAME = "Name";
    private final String MODIFICATIONDATE = "ModificationDate";
    private final String CREATEDATE = "CreateDate";
    private final String SIZE = "Size";
    private final String ISFOLDER = "IsFolder";
    private final String THUMBURL = "ThumbURL";
    private final String PATH = "Path";
    private final String PREFIX = "Prefix";
    private final String URL = "URL";
    private final String DCIM = "dcim";
    private final String FILEFLAGS = "FileFlags";
    //endregion
    
    //region LocalStorageOffer Xml Parse Tags
    private final String SPECIALOFFER = "SpecialOffer";
    private final String OFFERTITLE = "OfferTitle";
    private final String OFFERDUTATION = "OfferDutation";
    private final String OFFER_NOTIFICATION_TITLE = "Notification_Title";
    private final String OFFER_NOTIFICATION_MSG = "Notification_Msg";
    private final String OFFER_PRODUCTS = "Products";
    private final String OFFER_PRODUCT = "Product";
    private final String OFFER_STOREBANNERURLS = "StoreBannerURLs";
    private final String OFFER_STOREPRODUCTSURLS = "StoreProductsURLs";
    private final String OFFER_IMAGEURL = "Url";
    //endregion
    
    //region LastBackupPaths Xml Parse Tags
    private final String APP = "App";
    private final String BACKUPPATHS = "BackupPaths";
    //endregion

    //region NotificationCenter XML Parse Tags
        private final String NC_Notifications       = "Notifications";
        private final String NC_Notification       = "Notification";
        private final String NC_ID          = "ID";
        private final String NC_Title        = "Title";
        private final String NC_IconURL   = "IconURL";
        private final String NC_Description    = "Description";
        private final String NC_Action   = "Action";
        /**
         * Same tag text as CREATEDATE and DEVICE_CREATE_DATE; here it is read only inside a
         * Notification element.
         */
        private final String NC_CreateDate = "CreateDate";
        private final String NC_ActionData = "ActionData";
    //endregion

    public void vParseNotificationCenterXML(String sXML){
        // Builds NotificationCenterItems from a Notifications/Notification document and passes the
        // whole batch to the database once the closing Notifications tag is reached.
        DefaultHandler NotificationCenterParser = new DefaultHandler() {

            ArrayList<NotificationCenterItems> NotificationsList;
            NotificationCenterItems NotificationItem;

            @Override
            public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
                // Cleared first so that any unrecognised tag stops capture, even when it is nested
                // inside a leaf tag.
                bStoringCharacters = false;
                if (localName.equals(NC_Notifications)) {
                    bStoringCharacters = false;
                    // A second Notifications element starts a new list, so earlier items that were
                    // not yet written are dropped.
                    NotificationsList = new ArrayList<NotificationCenterItems>();
                } else if (localName.equals(NC_Notification)) {
                    bStoringCharacters = false;
                    // Leaf tags must sit inside a Notification: their end handlers write to this
                    // object, which is null before the first Notification start.
                    NotificationItem = new NotificationCenterItems();
                } else if (localName.equals(NC_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(NC_Title)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(NC_Description)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(NC_IconURL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(NC_Action)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(NC_ActionData)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(NC_CreateDate)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String name) throws SAXException {
                // The else-if order does not matter, because each branch tests a different tag
                // name.
                if (localName.equals(NC_CreateDate)) {
                    NotificationItem.setCreationDate(sbCurrentString.toString());
                } else if (localName.equals(NC_ActionData)) {
                    NotificationItem.setActionData(sbCurrentString.toString());
                } else if (localName.equals(NC_Action)) {
                    NotificationItem.setAction(sbCurrentString.toString());
                } else if (localName.equals(NC_IconURL)) {
                    // Any IconURL element marks the item as having an image, even if its text is
                    // empty.
                    NotificationItem.setImgUrl(sbCurrentString.toString());
                    NotificationItem.setHasImage("1");
                } else if (localName.equals(NC_Description)) {
                    NotificationItem.setContent(sbCurrentString.toString());
                } else if (localName.equals(NC_Title)) {
                    NotificationItem.setTitle(sbCurrentString.toString());
                } else if (localName.equals(NC_ID)) {
                    NotificationItem.setId(sbCurrentString.toString());
                } else if (localName.equals(NC_Notification)) {
                    // Items are added only when their Notification closes, so a document that ends
                    // early keeps only the finished items.
                    NotificationsList.add(NotificationItem);
                }

                // The database is only reached for a non-empty batch. A Notifications element with
                // no Notification children writes nothing. A Notification outside any
                // Notifications fails at the add above, because the list was never created.
                if (localName.equals(NC_Notifications) && !NotificationsList.isEmpty()) {
                    DataBaseHandler db = new DataBaseHandler(mContext);
                    db.openDBConnection();
                    db.checkIfNeedUpdateOrInsert(NotificationsList);
                }

                // Cleared on every end tag, so whitespace after a leaf element is not appended to
                // its value.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char caracteres[], int inicio, int comprimento) throws SAXException {
                // SAX may deliver one element's text in several chunks, so the text is appended
                // rather than assigned.
                if (bStoringCharacters) {
                    sbCurrentString.append(caracteres, inicio, comprimento);
                }
            }
        };

        // The label is passed along with the handler to parseXml.
        parseXml(sXML, NotificationCenterParser, "ParserManager : vParseNotificationCenterXML");
    }
}
