/*
 * Turns XML responses from the backup service into app state. Each public method builds an
 * anonymous SAX DefaultHandler and hands it, with the response text, to parseXml, which runs a
 * namespace-aware parser and logs any failure instead of throwing it. All handlers share one text
 * buffer and one capture flag on this instance. A start tag whose text is wanted clears the buffer
 * and turns capture on, characters() appends while capture is on, and the matching end tag reads
 * the buffer and turns capture off. Results leave through preference keys, DataStorage or database
 * writes, and public fields or return values the caller reads once the call returns.
 */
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
import android.text.TextUtils;
import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.StorageUtil;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;

public class ParserManager {
    private final String TAG = "ParserManager";

    private static final String   CHARSET_NAME = "UTF-8";
    /**
     * Text of the element currently being captured. Each capturing start tag replaces it with an
     * empty buffer, and the matching end tag reads it. Every handler in this class writes this one
     * field, so parses on the same instance must run one after another; two at once would mix
     * their text.
     */
    private StringBuffer          sbCurrentString;
    /**
     * True only between a capturing start tag and the next start or end tag. characters() appends
     * only while it is set, which keeps the whitespace between elements, and the text of elements
     * no handler watches, out of the buffer.
     */
    private boolean               bStoringCharacters;
    /**
     * Filled by vParseJoinedFriendsXML: a new list is made at the Friends start tag and each
     * closed Friend is appended to it. A response with no Friends element leaves whatever list an
     * earlier call produced.
     */
    public                        ArrayList<ContactInviteInfo> InvitedFriends;
    /**
     * Paging marker from the latest listing parse. Both listing methods set it to null before
     * parsing and return it afterwards, so it is null whenever the response carried no marker or
     * an empty one.
     */
    private String                sNextMarker = null;
    /**
     * Package manager taken from the application context; the listing handlers use it to turn
     * package names from application entries into display names.
     */
    private PackageManager 		  PM;
    /**
     * Whether the package of the App element now being parsed is installed here. It is set when
     * the App opens and read when that App closes to decide whether the app enters alSmartApps.
     */
    private boolean               addPackage;
    /**
     * Result codes from vParceDeletedFilesResponse, one per File element in document order,
     * rebuilt on every call of that method.
     */
    public ArrayList<Integer>     alDeleteResponse;
    /**
     * Backup paths of the App being parsed. A new list is made at each BackupPaths start tag and
     * handed to the current App when BackupPaths closes, so apps never share one list.
     */
    private ArrayList<String>     alBackupPaths;
    /**
     * Installed smart apps keyed by package name, in document order. A later App with a package
     * already present replaces the stored value but keeps the original position, as LinkedHashMap
     * does for a repeated key.
     */
    public                        LinkedHashMap<String, SmartApp> alSmartApps;
    /**
     * App under construction between an App start tag and its end tag; Name and BackupPaths set
     * their values on it.
     */
    private SmartApp              App;
    /**
     * Bonus item states shared by the three account handlers. The map is loaded from DataStorage
     * when TotalBonusSpace opens, each bonus element sets its key to 1 or 0, and the map is
     * written back when TotalBonusSpace closes. Keys the response does not mention keep their
     * stored value.
     */
    private HashMap<Integer, Integer> MoreSpaceItems;
    /**
     * Sum of the capacities of the claimed bonus items in the current TotalBonusSpace element. It
     * is zeroed when that element opens and saved under the FlagsCapacity preference when it
     * closes.
     */
    private Long                  FlagsCapacity = 0l;
    /**
     * Devices of the latest account or device-list response. Each Devices start tag makes a new
     * list, each closed Device is appended, and the whole list goes to DataStorage when Devices
     * closes.
     */
    public                        ArrayList<DeviceInfo> arDeviceInfo;
    /**
     * Gift built from a BonusGBGift element whose fifth attribute is true. Its capacity is added
     * from the element text at the end tag, just before it is stored. It is not cleared between
     * elements or calls; the end handler writes it only when it is non-null.
     */
    private BonusGiftInfo         oBonusGiftInfo;

    private Context mContext;
    private G9Utility oUtility;
    private DataStorage oDataStorage;
    private G9Log oG9Log;
    private G9SharedPreferences oSharedPreferences;

    /**
     * Keeps the application context rather than the caller's, so a long-lived parser does not hold
     * on to an activity. The preferences instance, storage, utility and package manager all come
     * from that context, and the log session is named after this class.
     */
    public ParserManager(Context context) {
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
    /**
     * Element names from the account, device, bonus and statistics responses. The handlers below
     * compare localName against the same names written out as string literals.
     */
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

    /**
     * AccountStatistics wraps the count and size elements above. The authentication handler turns
     * them into one attribute-style string and a map of sizes.
     */
    private final String ACCOUNT_STATISTICS = "AccountStatistics";
    private final String TOTAL_COUNT = "TotalCount";

    /**
     * Device-level element names. Each Device element repeats these children, and the handlers set
     * each value on the DeviceInfo for that Device.
     */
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

    /**
     * Bonus element names. Except for the containers and the text-valued AdsBonusSpace, these
     * elements carry their claimed state, counts or capacities in attributes rather than in text.
     */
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
    private final String STATUS = "Status";
    //endregion

    //region CloudExplorer Xml Parse Tags
    private final String File = "File";
    /**
     * Names used in the cloud file listing. Item elements carry their data as attributes, while
     * NextMarker, URL and Prefix carry theirs as text.
     */
    private final String ITEM = "Item";
    private final String NEXTMARKER = "NextMarker";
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
    /**
     * Names used in the special offer response, parsed by vParseSpecialOfferXML into one
     * SpecialOffer.
     */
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
    /**
     * App and BackupPaths elements of the smart apps file; Path entries inside BackupPaths give
     * storage-relative locations.
     */
    private final String BACKUPPATHS = "BackupPaths";
    //endregion

    //region NotificationCenter XML Parse Tags
        private final String NC_Notifications       = "Notifications";
        /**
         * Element names of the notification center response; each Notification holds the text
         * children listed here.
         */
        private final String NC_Notification       = "Notification";
        private final String NC_ID          = "ID";
        private final String NC_Title        = "Title";
        private final String NC_IconURL   = "IconURL";
        private final String NC_Description    = "Description";
        private final String NC_Action   = "Action";
        private final String NC_CreateDate = "CreateDate";
        private final String NC_ActionData = "ActionData";
    //endregion

    public void vParseNotificationCenterXML(String sXML){
        // Collects Notification elements into a list. Only when the Notifications element closes
        // with at least one item does it open a DataBaseHandler connection and pass the whole list
        // to checkIfNeedUpdateOrInsert. Nothing reaches the database before that end tag, so a
        // response that fails to parse partway writes no notifications.
        DefaultHandler NotificationCenterParser = new DefaultHandler() {

            ArrayList<NotificationCenterItems> NotificationsList;
            NotificationCenterItems NotificationItem;

            @Override
            public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
                // Every start tag first stops capture, so the text of a container such as
                // Notification never leaks into the buffer of the child that follows it.
                bStoringCharacters = false;
                if (localName.equals(NC_Notifications)) {
                    bStoringCharacters = false;
                    // A new list per Notifications element, so items from an earlier element are
                    // not carried over.
                    NotificationsList = new ArrayList<NotificationCenterItems>();
                } else if (localName.equals(NC_Notification)) {
                    bStoringCharacters = false;
                    // A fresh item per Notification; its fields fill in one by one as its child
                    // elements close.
                    NotificationItem = new NotificationCenterItems();
                } else if (localName.equals(NC_ID)) {
                    // ID, Title, Description, IconURL, Action, ActionData and CreateDate all
                    // capture their text the same way. Each value is set on the current item when
                    // its element closes.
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
                if (localName.equals(NC_CreateDate)) {
                    // CreateDate is stored as the text received, with no date parsing, so any
                    // format the server sends passes through unchanged.
                    NotificationItem.setCreationDate(sbCurrentString.toString());
                } else if (localName.equals(NC_ActionData)) {
                    NotificationItem.setActionData(sbCurrentString.toString());
                } else if (localName.equals(NC_Action)) {
                    NotificationItem.setAction(sbCurrentString.toString());
                } else if (localName.equals(NC_IconURL)) {
                    // Any IconURL element, even an empty one, also marks the item as having an
                    // image by setting the value "1".
                    NotificationItem.setImgUrl(sbCurrentString.toString());
                    NotificationItem.setHasImage("1");
                } else if (localName.equals(NC_Description)) {
                    NotificationItem.setContent(sbCurrentString.toString());
                } else if (localName.equals(NC_Title)) {
                    NotificationItem.setTitle(sbCurrentString.toString());
                } else if (localName.equals(NC_ID)) {
                    // The ID is kept as text, so checkIfNeedUpdateOrInsert receives it exactly as
                    // the response spelled it.
                    NotificationItem.setId(sbCurrentString.toString());
                } else if (localName.equals(NC_Notification)) {
                    // The item joins the list only when its Notification closes, after all its
                    // children have been applied.
                    NotificationsList.add(NotificationItem);
                }

                // The database is touched once per Notifications element, and only when that
                // element held items. An empty element leaves the stored notifications as they
                // are.
                if (localName.equals(NC_Notifications) && !NotificationsList.isEmpty()) {
                    DataBaseHandler db = new DataBaseHandler(mContext);
                    db.openDBConnection();
                    // The full list goes over in document order; whether each item is updated or
                    // inserted is decided inside checkIfNeedUpdateOrInsert.
                    db.checkIfNeedUpdateOrInsert(NotificationsList);
                }

                // Capture ends at every end tag, so whitespace before the next start tag is not
                // added to the buffer.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char caracteres[], int inicio, int comprimento) throws SAXException {
                // SAX may deliver one text node over several calls, so chunks are appended rather
                // than assigned.
                if (bStoringCharacters) {
                    sbCurrentString.append(caracteres, inicio, comprimento);
                }
            }
        };

        // The tag string names this method in the log line parseXml writes when parsing fails.
        parseXml(sXML, NotificationCenterParser, "ParserManager : vParseNotificationCenterXML");
    }



	// Parses the add-user response and stores account, bonus space and device details.
	public void vParseAddUser(String xml) {

		// Handles the sign-up response. Account fields go straight to preference keys as each
		// element closes. Bonus flags accumulate into MoreSpaceItems and FlagsCapacity inside
		// TotalBonusSpace, and devices gather into arDeviceInfo and are written when Devices
		// closes. Bonus, invite, video and gift elements are read from attributes by position, so
		// the attribute order in the response decides which value lands in which key.
		DefaultHandler handler = new DefaultHandler() {
			// Device being built between a Device start tag and its end tag; each device child
			// element sets one field on it.
			DeviceInfo oDeviceInfo;

			public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
				// Capture is switched off on every start tag, and only the branches below switch
				// it back on, so elements not listed here contribute no text.
				bStoringCharacters = false;

				// UserID, Guid, Country, TotalCapacity, SocialId and SocialMethod only start
				// capture here. Their text is stored under preference keys at the end tag.
				if( localName.equals("UserID"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("Guid"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("Country"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("TotalCapacity"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("SocialId"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("SocialMethod"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("TotalBonusSpace"))
				{
					// Bonus flags start from the map already in storage, so items the response
					// does not mention keep their saved state. The capacity sum restarts at zero
					// for each TotalBonusSpace element.
					MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
					FlagsCapacity = (long) 0;
				}
				else if( localName.equals("ClickMe"))
				{
					// The first attribute holds the claimed state. Boolean.valueOf gives true only
					// for "true" in any letter case, so "1", an empty value or a missing attribute
					// (null) all count as not claimed.
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					// Each bonus element owns one map key, and every key used in this handler is a
					// distinct power of two. The value stored is 1 when claimed and 0 otherwise,
					// so an unclaimed item overwrites an earlier stored 1.
					MoreSpaceItems.put(1,NewVal ? 1 : 0);
					if (NewVal)
					{
						// A claimed item adds a fixed amount to FlagsCapacity. For example,
						// ClickMe and RateUs both claimed, with no others, give 107374182 +
						// 322122547 = 429496729 at the end of TotalBonusSpace.
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("RateUs"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(2,NewVal ? 1 : 0);
					if (NewVal)
					{
						// RateUs adds the larger of the two amounts used in this handler; only
						// ZoolzIntelligentReview adds the same 322122547. Every other counted
						// bonus adds 107374182.
						FlagsCapacity +=322122547;
					}
				}
				else if( localName.equals("FacebookLike"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(16,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("FacebookShare"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(4,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("TwitterFollow"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(32,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("TwitterTweet"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(8,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("InstagramTweet"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					// Later bonus items use higher keys, here 2097152, which is 2 to the power 21;
					// the map stores only the 1 or 0 state under that key.
					MoreSpaceItems.put(2097152,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("ZoolzLike"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(4194304,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("CloudGalleryInstall"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(16777216,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("CloudGalleryRate"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(33554432,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("GLockInstall"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(134217728,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("GLockRate"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(268435456,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("ZoolzIntelligentReview"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(536870912,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=322122547;
					}
				}
				else if( localName.equals("GooglePlusFollow"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(4096,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("GooglePlus1"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(512,NewVal ? 1 : 0);
					if (NewVal)
					{
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("Extra4GB"))
				{
					// Extra4GB records only its claimed state in the map; unlike the items above,
					// it adds nothing to FlagsCapacity.
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(256,NewVal ? 1 : 0);
				}
				else if( localName.equals("Extra1GB"))
				{
					// Extra1GB carries a count rather than a flag. The count is saved as
					// ExtraCount, and only a count of exactly 3 marks key 128 as claimed; a
					// non-numeric value throws and ends the parse.
					int extraPlusCount=Integer.valueOf(atts.getValue(0));
					oSharedPreferences.setPreferences("ExtraCount", extraPlusCount);
					if (extraPlusCount == 3) {
						// This step reads and writes the stored map directly, apart from the
						// MoreSpaceItems copy that TotalBonusSpace writes back when it closes.
						HashMap<Integer, Integer> extraPlusList = oDataStorage.sReadMoreSpaceItemHash();
						extraPlusList.put(128, 1);
						oDataStorage.vWriteMoreSpaceItemHash(extraPlusList);
					}
				}
				else if( localName.equals("InviteFriends"))
				{
					// The first attribute becomes MaxInviteCapacity and the fourth becomes
					// InviteFriendsCapacity, both parsed as longs. The element text is captured
					// too and is stored as InviteCapacity at the end tag.
					oSharedPreferences.setPreferences("MaxInviteCapacity", Long.valueOf(atts.getValue(0)).longValue());
					oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.valueOf(atts.getValue(3)).longValue());

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("WatchedVideos"))
				{
					// Same pattern for watched videos: the first attribute becomes
					// MaxWatchedVedioCapacity, the third becomes AdVedioCapacity, and the text
					// becomes WatchedVedioCapacity when the element closes.
					oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.valueOf(atts.getValue(0)).longValue());
					oSharedPreferences.setPreferences("AdVedioCapacity", Long.valueOf(atts.getValue(2)).longValue());

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("AdsBonusSpace"))
				{
					// Only the text of AdsBonusSpace is used; it becomes TapjoyBonusCapacity at
					// the end tag.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("BonusGBGift"))
				{
					// The fifth attribute decides whether a gift object is built. The other
					// attributes are read by index: 0 is the total invitation count, 1 the
					// invitations, 2 the can-invite flag and 3 the code.
					Boolean claimed = Boolean.valueOf(atts.getValue(4));
					if (claimed)
					{
						oBonusGiftInfo = new BonusGiftInfo();
						oBonusGiftInfo.SetCanInvite(Boolean.valueOf(atts.getValue(2)));
						oBonusGiftInfo.SetClaimed(claimed);
						oBonusGiftInfo.SetCode(String.valueOf(atts.getValue(3)));
						oBonusGiftInfo.SetInvitations(Integer.valueOf(atts.getValue(1)));
						oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf(atts.getValue(0)));
					}
					// Text is captured even for an unclaimed gift; the end tag uses it only when
					// oBonusGiftInfo is non-null.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("Capacity"))
				{
					// Capacity, SubFreq, IsTrial, IsAccountExpired, ProductID, PurchaseToken,
					// LicenceKey and every device child below only start capture; their values are
					// handled at the end tag.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("SubFreq"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("IsTrial"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("IsAccountExpired")) 
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("ProductID"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("PurchaseToken"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("LicenceKey"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("Devices"))
				{
					// A new list per Devices element, so the stored list reflects only the devices
					// in this response.
					arDeviceInfo = new ArrayList<DeviceInfo>();
				}
				else if( localName.equals("Device"))
				{
					// A new object per Device; it joins arDeviceInfo when the Device closes.
					oDeviceInfo = new DeviceInfo();
				}
				else if( localName.equals("Status"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("DeviceID"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("Flags"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("AndroidVersion"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("IMEI"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("SN"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("ModelNo"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("Manufacturer"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("CreateDate"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("LastActionDT"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("DisplayName"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("OldDeviceID"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}

			}
			// Reads the captured text for the element that just closed and stores it. Numeric
			// fields go through Integer or Long parsing, so an empty or non-numeric value throws;
			// parseXml then abandons the rest of the response but keeps what was already stored.
			public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
				if( localName.equals("UserID"))
				{
					// UserID must be an integer: for example "42" is stored as the int 42 under
					// the UserID key.
					int id = Integer.valueOf(sbCurrentString.toString());
					oSharedPreferences.setPreferences("UserID", id);
				}
				else if( localName.equals("Guid"))
				{
					// Guid is stored under the lowercase key guid, which is the key the other
					// account handlers also write.
					oSharedPreferences.setPreferences("guid", sbCurrentString.toString());
				}
				else if( localName.equals("Country"))
				{
					oSharedPreferences.setPreferences("Country", sbCurrentString.toString());
				}
				else if( localName.equals("TotalCapacity"))
				{
					// TotalCapacity is stored as text under the Capacity key, while the Capacity
					// element further down goes to PlanCapacity.
					oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());
				}
				else if( localName.equals("SocialId"))
				{
					// SocialId and SocialMethod are stored as LoginId and LoginMethod.
					oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());
				}
				else if( localName.equals("SocialMethod"))
				{
					oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());
				}
				else if( localName.equals("Capacity"))
				{
					oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());
				}
				else if( localName.equals("SubFreq"))
				{
					// SubFreq must be an integer; "12" becomes the int 12 under Subfreq.
					int freq = Integer.parseInt(sbCurrentString.toString());
					oSharedPreferences.setPreferences("Subfreq", freq);
				}
				else if( localName.equals("IsTrial"))
				{
					// The preference key is spelled isTrail. Boolean.parseBoolean gives true only
					// for "true", ignoring case.
					oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
				}
				else if( localName.equals("IsAccountExpired")) 
				{
					// An expired account sets isExpired and status code 1057. A non-expired one
					// clears isExpired only if it was set and leaves the status code untouched.
					if( Boolean.valueOf( sbCurrentString.toString()))
					{
						oSharedPreferences.setPreferences("isExpired", true);
						oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
					}
					else if( oSharedPreferences.getPreferences("isExpired", false))
					{
						oSharedPreferences.setPreferences("isExpired", false);
					}
				}
				else if( localName.equals("ProductID"))
				{
					// ProductID is stored under SubscriptionProductID, and PurchaseToken under a
					// key of the same name.
					oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
				}
				else if( localName.equals("PurchaseToken"))
				{
					oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
				}
				else if( localName.equals("InviteFriends"))
				{
					// InviteFriends text is stored as a string, while its attributes were already
					// stored as longs when the element opened.
					oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());
				}
				else if( localName.equals("WatchedVideos"))
				{
					oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()).longValue());
				}
				else if( localName.equals("AdsBonusSpace"))
				{
					// AdsBonusSpace text must be a whole number; it is stored as a long under
					// TapjoyBonusCapacity.
					oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()).longValue());
				}
				else if( localName.equals("BonusGBGift"))
				{
					// Only an existing gift object is stored. Its capacity comes from this
					// element's text and is also saved under BonusGiftCapacity, and
					// BonusGiftFromSignUp is set to true.
					if (oBonusGiftInfo != null)
					{
						oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
						oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);
						oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()).longValue());
						oSharedPreferences.setPreferences("BonusGiftFromSignUp", true);
					}
				}
				else if( localName.equals("TotalBonusSpace"))
				{
					// The map and the sum built since TotalBonusSpace opened are saved together
					// when it closes.
					oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
					oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity.longValue());
				}
				else if( localName.equals("Devices"))
				{
					// The device list is written once, after every Device in it has closed.
					oDataStorage.vWriteDeviceInfoList(arDeviceInfo);	    			
				}
				else if( localName.equals("Device"))
				{
					// The device joins the list only once complete, after all its child elements
					// have set their fields.
					arDeviceInfo.add(oDeviceInfo);
				}
				else if( localName.equals("Status"))
				{
					// The status text is turned into an enum value by Enumeration.DeviceStatus.
					oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
				}
				else if( localName.equals("DeviceID"))
				{
					// Every device's ID is written to the deviceID key, so the key ends up holding
					// the ID of the last Device element in the response.
					oSharedPreferences.setPreferences("deviceID", sbCurrentString.toString());
					oDeviceInfo.setDeviceID(sbCurrentString.toString());
				}
				else if( localName.equals("Flags"))
				{
					// Flags is parsed as an int, and bit value 4 sets the tablet marker. For
					// example, 6 gives 6 & 4 = 4, a tablet, and 3 gives 3 & 4 = 0, not a tablet.
					int flags = Integer.parseInt(sbCurrentString.toString());
					oDeviceInfo.setFlags(flags);
					if( (flags & 0x04) == 0x04)
						oDeviceInfo.setIsTablet(true);
					else
						oDeviceInfo.setIsTablet(false);
				}
				else if( localName.equals("AndroidVersion"))
				{
					oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
				}
				else if( localName.equals("IMEI"))
				{
					oDeviceInfo.setIMEI(sbCurrentString.toString());
				}
				else if( localName.equals("SN"))
				{
					oDeviceInfo.setSerialNumber(sbCurrentString.toString());
					// This-device detection compares the IMEI already set on the device with the
					// serial just read, so IMEI must come before SN within a Device for the match
					// to see it.
					oDeviceInfo.setThisDevice(oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber())?true : false);
				}
				else if( localName.equals("ModelNo"))
				{
					oDeviceInfo.setModelNumber(sbCurrentString.toString());
				}
				else if( localName.equals("Manufacturer"))
				{
					oDeviceInfo.setManufacturer(sbCurrentString.toString());
				}
				else if( localName.equals("CreateDate"))
				{
					// CreateDate must be a number or the parse stops. LastActionDT below is
					// skipped when empty instead.
					oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
				}
				else if( localName.equals("LastActionDT"))
				{
					// An empty LastActionDT leaves the activity date unset rather than throwing.
					if( !GSUtilities.isNullOrEmpty(  sbCurrentString.toString()))
						oDeviceInfo.setLastActivityDate( Long.parseLong(sbCurrentString.toString()));
				}
				else if( localName.equals("DisplayName"))
				{
					// DisplayName becomes the device nickname, and OldDeviceID is copied as text.
					oDeviceInfo.setNickName(sbCurrentString.toString());
				}
				else if( localName.equals("OldDeviceID"))
				{
					oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
				}
				else if( localName.equals("LicenceKey"))
				{
					// The key is stored first and then read back. A non-empty value sets status
					// code 1056, while an empty one leaves the status code as it was.
					oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
					if( !GSUtilities.isNullOrEmpty( oSharedPreferences.getPreferences("licenseKey","")))
					{
						oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
					}
				}

				// Clearing the flag here keeps the text between this end tag and the next start
				// tag out of the buffer.
				bStoringCharacters = false;

			}
			// Appends each chunk while capture is on; the start tag already reset the buffer.
			public void characters(char ch[], int start, int length) throws SAXException {
				if (bStoringCharacters)
					sbCurrentString.append(ch, start, length);
			}
		};
		// Exceptions thrown by this handler end up in parseXml's catch block, where they are
		// logged under this method's name.
		parseXml(xml, handler, "ParserManager : vParseAddUser");
	}


    /**
     * Handles the authentication response, which has the fields of vParseAddUser plus profile,
     * subscription, account statistics and per-device counts and sizes. Each value is stored when
     * its element closes. The device that matches this phone by IMEI and serial supplies the
     * deviceID, used-space and size preferences.
     */
    public void vParseAuthenticateXML(String sXml) {
        parseXml(sXml, new DefaultHandler() {
            DeviceInfo oDeviceInfo;
            // Per-category sizes of AccountStatistics, keyed by element name and written to
            // DataStorage when that element closes.
            HashMap<String, String> CategoriesSizes;
            // Builds the UserStatistic string from the count and size elements in the order they
            // close.
            StringBuilder sbAccountStatistic;


            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                    throws SAXException {
                // As in sign-up, capture stops on every start tag and is turned on again only for
                // the elements listed here.
                bStoringCharacters = false;
                if (localName.equals("UserID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Guid")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Country")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Name")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Email")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MobileNo")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CountryCode")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("LicenceKey")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ReferralCode")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalCapacity")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SocialId")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SocialMethod")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Capacity")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }else if(localName.equals("RegEndDate")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalBonusSpace")) {
                    // As in sign-up, the bonus map starts from storage and the capacity sum from
                    // zero, so the amounts below add up only over this element.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                    FlagsCapacity = 0L;
                } else if (localName.equals("ClickMe")) {
                    MoreSpaceItems.put(1, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("RateUs")) {
                    MoreSpaceItems.put(2, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        // A claimed RateUs also sets AppRated to true; an unclaimed one leaves
                        // AppRated as it was.
                        oSharedPreferences.setPreferences("AppRated", true);
                        FlagsCapacity = FlagsCapacity + 322122547;
                    }
                } else if (localName.equals("FacebookLike")) {
                    MoreSpaceItems.put(16, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("FacebookShare")) {
                    MoreSpaceItems.put(4, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("TwitterFollow")) {
                    MoreSpaceItems.put(32, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("TwitterTweet")) {
                    MoreSpaceItems.put(8, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("InstagramTweet")) {
                    MoreSpaceItems.put(2097152, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("ZoolzLike")) {
                    MoreSpaceItems.put(4194304, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("CloudGalleryInstall")) {
                    MoreSpaceItems.put(16777216, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("CloudGalleryRate")) {
                    MoreSpaceItems.put(33554432, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("GLockInstall")) {
                    MoreSpaceItems.put(134217728, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("GLockRate")) {
                    MoreSpaceItems.put(268435456, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("ZoolzIntelligentReview")) {
                    MoreSpaceItems.put(536870912, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 322122547;
                } else if (localName.equals("GooglePlusFollow")) {
                    MoreSpaceItems.put(4096, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                }else if (localName.equals("GooglePlus1")) {
                    MoreSpaceItems.put(512, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("UserFlags")) {
                    // UserFlags text is stored as a long under STORE_FLAGS when the element
                    // closes.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("InviteFriends")) {
                    // The attribute positions match vParseAddUser: index 0 is the maximum invite
                    // capacity and index 3 the friends capacity.
                    oSharedPreferences.setPreferences("MaxInviteCapacity", Long.parseLong(atts.getValue(0)));
                    oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.parseLong(atts.getValue(3)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("WatchedVideos")) {
                    oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.parseLong(atts.getValue(0)));
                    oSharedPreferences.setPreferences("AdVedioCapacity", Long.parseLong(atts.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AdsBonusSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("BonusGBGift")) {
                    // Same positional reading as in sign-up. The gift is stored at the end tag,
                    // but BonusGiftFromSignUp is not set here.
                    Boolean bClaimed = Boolean.valueOf(atts.getValue(4));
                    if (bClaimed) {
                        oBonusGiftInfo = new BonusGiftInfo();
                        oBonusGiftInfo.SetCanInvite(Boolean.valueOf(atts.getValue(2)));
                        oBonusGiftInfo.SetClaimed(bClaimed);
                        oBonusGiftInfo.SetCode(String.valueOf(atts.getValue(3)));
                        oBonusGiftInfo.SetInvitations(Integer.valueOf(atts.getValue(1)));
                        oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf(atts.getValue(0)));
                    }
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("UsedSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ProductID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PurchaseToken")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SubFreq")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsTrial")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsAccountExpired")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsAllowMonthlyPlan")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PlanName")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsRooted")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsSubscribe")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    // IsSubscribe, ExternalID and AccountStatistics each start a new statistic
                    // builder, so only the text appended after the last of these three reaches
                    // UserStatistic.
                    sbAccountStatistic = new StringBuilder();
                } else if (localName.equals("ExternalID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();
                } else if (localName.equals("AccountStatistics")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();
                    // A fresh size map per AccountStatistics element; the size elements fill it
                    // and it is written when AccountStatistics closes.
                    CategoriesSizes = new HashMap<String, String>();
                } else if (localName.equals("VideosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PhotosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("FilesCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MusicCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AppsCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("VideosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PhotosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("FilesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MusicSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AppsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CallLogSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ContactsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MessagesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("BookmarksSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SettingsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CalendarSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SmartAppsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Devices")) {
                    // A new list per Devices element; it is handed to vWriteDeviceInfoList when
                    // Devices closes.
                    arDeviceInfo = new ArrayList<DeviceInfo>();
                } else if (localName.equals("Device")) {
                    oDeviceInfo = new DeviceInfo();
                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("GoogleDeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceUsedSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Flags")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Settings")) {
                    // Settings carries its values as attributes, which are rebuilt into one
                    // self-closing element string using their qualified names. For example, BP="1"
                    // and BM="1" give <Settings BP="1" BM="1"  /> with two spaces before the
                    // closing slash. Values are copied as received.
                    String temp = "<Settings ";
                    for (int Index = 0; Index < atts.getLength(); Index++) {
                        String attName = atts.getQName(Index);
                        String attVal = atts.getValue(Index);
                        temp = temp + attName + "=\"" + attVal + "\" ";
                    }
                    temp = temp + " />";
                    // The rebuilt string is set on the current device, so Settings must be nested
                    // inside a Device.
                    oDeviceInfo.setDeviceSetting(temp);
                } else if (localName.equals("AndroidVersion")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IMEI")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SN")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ModelNo")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Manufacturer")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceVideosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DevicePhotosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceFilesCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceMusicCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceAppsCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceVideosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DevicePhotosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceFilesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceMusicSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceAppsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceCallLogSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceContactsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceMessagesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceBookmarksSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceSettingsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceTotalCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CreateDate")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("LastActionDT")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DisplayName")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("OldDeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                if (localName.equals("UserID")) {
                    // UserID is parsed as an int, as in sign-up; non-numeric text ends the parse.
                    oSharedPreferences.setPreferences("UserID", Integer.parseInt(sbCurrentString.toString()));
                } else if (localName.equals("Guid")) {
                    oSharedPreferences.setPreferences("guid", sbCurrentString.toString());
                } else if (localName.equals("Country")) {
                    oSharedPreferences.setPreferences("Country", sbCurrentString.toString());
                } else if (localName.equals("Name")) {
                    // Name is stored under the name key, and Email under userName.
                    oSharedPreferences.setPreferences("name", sbCurrentString.toString());
                } else if (localName.equals("Email")) {
                    oSharedPreferences.setPreferences("userName", sbCurrentString.toString());
                } else if (localName.equals("CountryCode")) {
                    // CountryCode is saved as country_code and feeds the MobileNo split below, so
                    // it must close before MobileNo for this response's own code to be used.
                    oSharedPreferences.setPreferences("country_code", sbCurrentString.toString());
                } else if (localName.equals("MobileNo")) {
                    // An empty number leaves phone_number unchanged. Otherwise the number is split
                    // using the country code already stored.
                    String phone = sbCurrentString.toString();
                    if (!TextUtils.isEmpty(phone)) {
                        String countryCode = oSharedPreferences.getPreferences("country_code", "");
                        String phoneWithoutCountryCode;
                        if (!TextUtils.isEmpty(countryCode)) {
                            // The code's length decides how many leading characters are dropped:
                            // with country_code "44" and phone "447700900123", two characters go
                            // and "7700900123" remains.
                            phoneWithoutCountryCode = phone.substring(countryCode.length(), phone.length());
                        } else {
                            // With no stored code, GSUtilities derives both the local number and
                            // the code from the full number, and the derived code is saved as
                            // well.
                            phoneWithoutCountryCode = GSUtilities.sGetPhoneFromFullPhone(phone);
                            countryCode = GSUtilities.sGetCountryCodeFromFullPhone(phone);
                            oSharedPreferences.setPreferences("country_code", countryCode);
                        }
                        oSharedPreferences.setPreferences("phone_number", phoneWithoutCountryCode);
                    }
                } else if (localName.equals("LicenceKey")) {
                    oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
                    // As in sign-up, a non-empty licence key sets status code 1056.
                    if(!GSUtilities.isNullOrEmpty(oSharedPreferences.getPreferences("licenseKey", "")))
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
                } else if (localName.equals("ReferralCode")) {
                    // ReferralCode is stored only by this handler and the migration handler.
                    oSharedPreferences.setPreferences("ReferralCode", sbCurrentString.toString());
                } else if (localName.equals("TotalCapacity")) {
                    oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());
                } else if (localName.equals("SocialId")) {
                    oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());
                } else if (localName.equals("SocialMethod")) {
                    oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());
                } else if (localName.equals("Capacity")) {
                    oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());
                }  else if(localName.equals("RegEndDate")){
                    // RegEndDate is stored as text, without date parsing.
                    oSharedPreferences.setPreferences("RegEndDate", sbCurrentString.toString());
                } else if (localName.equals("InviteFriends")) {
                    oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());
                } else if (localName.equals("WatchedVideos")) {
                    oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("AdsBonusSpace")) {
                    oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("BonusGBGift")) {
                    // The gift capacity is stored, but unlike the sign-up handler no
                    // BonusGiftFromSignUp marker is set.
                    if( oBonusGiftInfo != null) {
                        oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                        oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);
                        oSharedPreferences.setPreferences("BonusGiftCapacity", Long.parseLong(sbCurrentString.toString()));
                    }
                } else if (localName.equals("TotalBonusSpace")) {
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity.longValue());
                } else if (localName.equals("UserFlags")) {
                    // UserFlags must be a whole number; any other text ends the parse.
                    oSharedPreferences.setPreferences("STORE_FLAGS", Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("UsedSpace")) {
                    // UsedSpace is kept as text under UserUsedSpace.
                    oSharedPreferences.setPreferences("UserUsedSpace", sbCurrentString.toString());
                } else if (localName.equals("ProductID")) {
                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
                } else if (localName.equals("PurchaseToken")) {
                    oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
                } else if (localName.equals("SubFreq")) {
                    int subFrequency = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setPreferences("Subfreq", subFrequency);
                } else if (localName.equals("IsTrial")) {
                    // Same isTrail key and parsing as in sign-up.
                    oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("IsAccountExpired")) {
                    if (Boolean.valueOf(sbCurrentString.toString())) {
                        oSharedPreferences.setPreferences("isExpired", true);
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
                    } else if (oSharedPreferences.getPreferences("isExpired", false)) {
                        oSharedPreferences.setPreferences("isExpired", false);
                    }
                } else if (localName.equals("IsAllowMonthlyPlan")) {
                    // IsAllowMonthlyPlan is stored under IsAllowedMonthly, and PlanName under
                    // PlanType.
                    oSharedPreferences.setPreferences("IsAllowedMonthly", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("PlanName")) {
                    oSharedPreferences.setPreferences("PlanType", sbCurrentString.toString());
                } else if (localName.equals("IsRooted")) {
                    // IsRooted is stored under isAppsBackupAcivated.
                    oSharedPreferences.setPreferences("isAppsBackupAcivated", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("IsSubscribe")) {
                    // IsSubscribe is stored as a boolean, and ExternalID as text, under keys of
                    // the same names.
                    oSharedPreferences.setPreferences("IsSubscribe", Boolean.parseBoolean(sbCurrentString.toString()));

                } else if (localName.equals("ExternalID")) {
                    oSharedPreferences.setPreferences("ExternalID", sbCurrentString.toString());
                } else if (localName.equals("VideosCount")) {
                    // Counts and sizes are appended as attribute pairs in the order they close;
                    // for example, VideosCount 5 then PhotosCount 7 give UserData VideoCount="5"
                    // PhotoCount="7". The video, photo, file and music counts also get integer
                    // preferences of their own.
                    sbAccountStatistic.append("UserData VideoCount=\"").append(sbCurrentString.toString()).append("\"");
                    oSharedPreferences.setPreferences("VideosCount", Integer.parseInt(sbCurrentString.toString()));
                } else if (localName.equals("PhotosCount")) {
                    sbAccountStatistic.append(" PhotoCount=\"").append(sbCurrentString.toString()).append("\"");
                    oSharedPreferences.setPreferences("PhotosCount", Integer.parseInt(sbCurrentString.toString()));
                } else if (localName.equals("FilesCount")) {
                    sbAccountStatistic.append(" DocumentCount=\"").append(sbCurrentString.toString()).append("\"");
                    oSharedPreferences.setPreferences("DocumentsCount", Integer.parseInt(sbCurrentString.toString()));
                } else if (localName.equals("MusicCount")) {
                    sbAccountStatistic.append(" MusicCount=\"").append(sbCurrentString.toString()).append("\"");
                    oSharedPreferences.setPreferences("MusicsCount", Integer.parseInt(sbCurrentString.toString()));
                } else if (localName.equals("AppsCount")) {
                    // AppsCount is only added to the statistic string and gets no preference of
                    // its own.
                    sbAccountStatistic.append(" AppsCount=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("VideosSize")) {
                    sbAccountStatistic.append(" VideoSize=\"").append(sbCurrentString.toString()).append("\"");
                    // Each size is stored twice: in the statistic string and in the map keyed by
                    // its element name.
                    CategoriesSizes.put("VideosSize", sbCurrentString.toString());
                } else if (localName.equals("PhotosSize")) {
                    sbAccountStatistic.append(" PhotoSize=\"").append(sbCurrentString.toString()).append("\"");
                    CategoriesSizes.put("PhotosSize", sbCurrentString.toString());
                } else if (localName.equals("FilesSize")) {
                    sbAccountStatistic.append(" FileSize=\"").append(sbCurrentString.toString()).append("\"");
                    CategoriesSizes.put("FilesSize", sbCurrentString.toString());
                } else if (localName.equals("MusicSize")) {
                    sbAccountStatistic.append(" MusicSize=\"").append(sbCurrentString.toString()).append("\"");
                    CategoriesSizes.put("MusicSize", sbCurrentString.toString());
                } else if (localName.equals("AppsSize")) {
                    sbAccountStatistic.append(" AppsSize=\"").append(sbCurrentString.toString()).append("\"");
                    CategoriesSizes.put("AppsSize", sbCurrentString.toString());
                } else if (localName.equals("CallLogSize")) {
                    sbAccountStatistic.append(" CallLogSize=\"").append(sbCurrentString.toString()).append("\"");
                    CategoriesSizes.put("CallLogSize", sbCurrentString.toString());
                } else if (localName.equals("ContactsSize")) {
                    sbAccountStatistic.append(" ContactSize=\"").append(sbCurrentString.toString()).append("\"");
                    CategoriesSizes.put("ContactsSize", sbCurrentString.toString());
                } else if (localName.equals("MessagesSize")) {
                    sbAccountStatistic.append(" MessageSize=\"").append(sbCurrentString.toString()).append("\"");
                    CategoriesSizes.put("MessagesSize", sbCurrentString.toString());
                } else if (localName.equals("BookmarksSize")) {
                    sbAccountStatistic.append(" BookmarkSize=\"").append(sbCurrentString.toString()).append("\"");
                    CategoriesSizes.put("BookmarksSize", sbCurrentString.toString());
                } else if (localName.equals("SettingsSize")) {
                    // SettingsSize, CalendarSize and SmartAppsSize each end their pair with "/>".
                    sbAccountStatistic.append(" SettingSize=\"").append(sbCurrentString.toString()).append("\"/>");
                    CategoriesSizes.put("SettingsSize", sbCurrentString.toString());
                } else if (localName.equals("CalendarSize")) {
                    sbAccountStatistic.append(" CalendarSize=\"").append(sbCurrentString.toString()).append("\"/>");
                    CategoriesSizes.put("CalendarSize", sbCurrentString.toString());
                } else if (localName.equals("SmartAppsSize")) {
                    sbAccountStatistic.append(" SmartAppsSize=\"").append(sbCurrentString.toString()).append("\"/>");
                    // UserStatistic is saved only when SmartAppsSize closes, so it holds
                    // everything appended up to that element.
                    oSharedPreferences.setPreferences("UserStatistic", sbAccountStatistic.toString());
                    CategoriesSizes.put("SmartAppsSize", sbCurrentString.toString());
                } else if (localName.equals("AccountStatistics")) {
                    // All sizes are written in one call when AccountStatistics closes.
                    oDataStorage.vWriteCategoriesSizesHash(CategoriesSizes);

                } else if (localName.equals("TotalCount")) {
                    // the account's total count is read but not stored
                } else if (localName.equals("Devices")) {
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals("Device")) {
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals("Status")) {
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals("DeviceID")) {
                    // Unlike sign-up, DeviceID is kept only on the device here; the deviceID key
                    // is written when SN shows this is the current phone.
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                } else if (localName.equals("GoogleDeviceID")) {
                    // GoogleDeviceID is copied onto the device as text.
                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                } else if (localName.equals("DeviceUsedSpace")) {
                    // DeviceUsedSpace stays on the device until SN decides whether it also goes to
                    // preferences.
                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                } else if (localName.equals("Flags")) {
                    int flags = Integer.parseInt(sbCurrentString.toString());
                    oDeviceInfo.setFlags(flags);
                    // Same tablet test as in sign-up: bit value 4 set means a tablet.
                    if ((flags & 4) == 4)
                        oDeviceInfo.setIsTablet(true);
                    else
                        oDeviceInfo.setIsTablet(false);
                } else if (localName.equals("AndroidVersion")) {
                    oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                } else if (localName.equals("IMEI")) {
                    oDeviceInfo.setIMEI(sbCurrentString.toString());
                } else if (localName.equals("SN")) {
                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());

                    // IMEI, DeviceID and DeviceUsedSpace must all close before SN within a Device:
                    // the match uses the IMEI already set, and a match copies the ID and used
                    // space already set into preferences.
                    boolean isThatDeviceByIMEISN = oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber());
                    oDeviceInfo.setThisDevice(isThatDeviceByIMEISN);
                    if (isThatDeviceByIMEISN == true) {
                        String deviceIdValue = oDeviceInfo.getDeviceID();

                        // Only an ID accepted by isValidDeviceID replaces the stored deviceID;
                        // otherwise the value is logged and the previous key stays.
                        if (DeviceInfoUtil.isValidDeviceID(deviceIdValue)) {
                            oSharedPreferences.setPreferences("deviceID", deviceIdValue);
                        }
                        else {
                            oG9Log.Log("ParserManager : vParseAuthenticateXML : DeviceId = " + deviceIdValue);
                        }

                        // DeviceUsedSpace is copied for the matched device whether or not its ID
                        // passed the check above.
                        oSharedPreferences.setPreferences("DeviceUsedSpace", oDeviceInfo.getUsedSpace());
                    }
                } else if (localName.equals("ModelNo")) {
                    oDeviceInfo.setModelNumber(sbCurrentString.toString());
                } else if (localName.equals("Manufacturer")) {
                    oDeviceInfo.setManufacturer(sbCurrentString.toString());
                } else if (localName.equals("DeviceVideosCount")) {
                    // Device counts are kept as text on the device; no conversion happens here.
                    oDeviceInfo.setVideosCount(sbCurrentString.toString());
                } else if (localName.equals("DevicePhotosCount")) {
                    oDeviceInfo.setPhotosCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceFilesCount")) {
                    oDeviceInfo.setDocumentsCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceMusicCount")) {
                    oDeviceInfo.setMusicCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceAppsCount")) {
                    oDeviceInfo.setAppsCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceVideosSize")) {
                    oDeviceInfo.setVideosSize(sbCurrentString.toString());
                    // Size preferences for this phone are written only when SN came earlier in the
                    // same Device and matched.
                    if (oDeviceInfo.getThisDevice()) {
                        oSharedPreferences.setPreferences("DeviceVideoSize", sbCurrentString.toString());
                    }
                } else if (localName.equals("DevicePhotosSize")) {
                    oDeviceInfo.setPhotosSize(sbCurrentString.toString());
                    if (oDeviceInfo.getThisDevice()) {
                        oSharedPreferences.setPreferences("DevicePhotoSize", sbCurrentString.toString());
                    }
                } else if (localName.equals("DeviceFilesSize")) {
                    oDeviceInfo.setDocumentsSize(sbCurrentString.toString());
                    if (oDeviceInfo.getThisDevice()) {
                        oSharedPreferences.setPreferences("DeviceDocumentSize", sbCurrentString.toString());
                    }
                } else if (localName.equals("DeviceMusicSize")) {
                    oDeviceInfo.setMusicSize(sbCurrentString.toString());
                    if (oDeviceInfo.getThisDevice()) {
                        oSharedPreferences.setPreferences("DeviceMusicSize", sbCurrentString.toString());
                    }
                } else if (localName.equals("DeviceAppsSize")) {
                    oDeviceInfo.setAppsSize(sbCurrentString.toString());
                    if (oDeviceInfo.getThisDevice()) {
                        oSharedPreferences.setPreferences("DeviceAppsSize", sbCurrentString.toString());
                    }
                } else if (localName.equals("DeviceCallLogSize")) {
                    // Call log, contacts, messages, bookmarks and settings sizes stay on the
                    // device only; no preference is written for them.
                    oDeviceInfo.setCallLogSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceContactsSize")) {
                    oDeviceInfo.setContactsSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceMessagesSize")) {
                    oDeviceInfo.setMessagesSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceBookmarksSize")) {
                    oDeviceInfo.setBookmarksSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceSettingsSize")) {
                    oDeviceInfo.setSettingsSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceTotalCount")) {
                    // The total count of the matched device is also stored as text under
                    // UploadedFile.
                    oDeviceInfo.setTotalCount(sbCurrentString.toString());
                    if (oDeviceInfo.getThisDevice()) {
                        String uploadedFile = sbCurrentString.toString();
                        oSharedPreferences.setPreferences("UploadedFile", uploadedFile);
                    }
                } else if (localName.equals("CreateDate")) {
                    // CreateDate must be numeric; LastActionDT below tolerates an empty value.
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("LastActionDT")) {
                    if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString())) {
                        oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                    }
                } else if (localName.equals("DisplayName")) {
                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals("OldDeviceID")) {
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
                // Ends capture after every element, as in the other handlers.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }

            }
        }, "ParserManager : vParseAuthenticateXML");
    }


    /**
     * Handles the migration response, which has the account and device fields of
     * vParseAuthenticateXML but not its expiry, subscription, monthly-plan or category-size
     * handling. The device taken as this phone is the one flagged by AutoMigration rather than the
     * IMEI and serial match. That choice decides deviceID, MultipleDeviceMigration and
     * UploadedFile.
     */
    public void vParseMigrateXML(String sxmlString) {
        DefaultHandler xmlHandler = new DefaultHandler() {
            DeviceInfo oDeviceInfo;
            // Set from the latest AutoMigration text and never reset per Device, so it keeps
            // applying to later devices until another AutoMigration element changes it.
            Boolean bThisDevice = false;
            // Created when VideosCount opens, so the count and size elements that append to it
            // must come after VideosCount.
            StringBuilder sbAccountStatistic;


            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                // Loop index for the Settings attribute rebuild below.
                int i;
                bStoringCharacters = false;
                if (localName.equals("UserID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Guid")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Country")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Name")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Email")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MobileNo")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CountryCode")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("LicenceKey")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ReferralCode")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalCapacity")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SocialId")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SocialMethod")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Capacity")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalBonusSpace")) {
                    // Bonus items start from the stored map; the capacity of each claimed item is summed below
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                    FlagsCapacity = 0L;


                } else if (localName.equals("ClickMe")) {
                    MoreSpaceItems.put(1, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        // The amounts here are long literals, and the sums match those of the
                        // other two handlers; for example, FacebookLike and TwitterFollow together
                        // add 214748364.
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("RateUs")) {
                    MoreSpaceItems.put(2, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+322122547L;
                    }
                } else if (localName.equals("FacebookLike")) {
                    MoreSpaceItems.put(16, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("FacebookShare")) {
                    MoreSpaceItems.put(4, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("TwitterFollow")) {
                    MoreSpaceItems.put(32, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("TwitterTweet")) {
                    MoreSpaceItems.put(8, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("InstagramTweet")) {
                    MoreSpaceItems.put(2097152, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("ZoolzLike")) {
                    MoreSpaceItems.put(4194304, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("CloudGalleryInstall")) {
                    MoreSpaceItems.put(16777216, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("CloudGalleryRate")) {
                    MoreSpaceItems.put(33554432, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("GLockInstall")) {
                    MoreSpaceItems.put(134217728, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("GLockRate")) {
                    MoreSpaceItems.put(268435456, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("ZoolzIntelligentReview")) {
                    MoreSpaceItems.put(536870912, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+322122547L;
                    }
                } else if (localName.equals("GooglePlusFollow")) {
                    MoreSpaceItems.put(4096, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                } else if (localName.equals("GooglePlus1")) {
                    MoreSpaceItems.put(512, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        FlagsCapacity=FlagsCapacity+107374182L;
                    }
                }
                else if (localName.equals("UserFlags")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("InviteFriends")) {
                    oSharedPreferences.setPreferences("MaxInviteCapacity", Long.parseLong(atts.getValue(0)));
                    oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.parseLong(atts.getValue(3)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("WatchedVideos")) {
                    oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.parseLong(atts.getValue(0)));
                    oSharedPreferences.setPreferences("AdVedioCapacity", Long.parseLong(atts.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AdsBonusSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("BonusGBGift")) {
                    Boolean bClaimed = Boolean.valueOf(atts.getValue(4));
                    if (bClaimed) {
                        oBonusGiftInfo = new BonusGiftInfo();
                        oBonusGiftInfo.SetCanInvite(Boolean.valueOf(atts.getValue(2)));
                        oBonusGiftInfo.SetClaimed(bClaimed);
                        oBonusGiftInfo.SetCode(String.valueOf(atts.getValue(3)));
                        oBonusGiftInfo.SetInvitations(Integer.valueOf(atts.getValue(1)));
                        oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf((atts.getValue(0))));
                    }

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("UsedSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ProductID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PurchaseToken")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SubFreq")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsTrial")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PlanName")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsRooted")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("VideosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();
                } else if (localName.equals("PhotosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("FilesCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MusicCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AppsCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("VideosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PhotosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("FilesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MusicSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AppsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CallLogSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ContactsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MessagesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("BookmarksSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SettingsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Devices")) {
                    arDeviceInfo = new ArrayList<>();
                } else if (localName.equals("Device")) {
                    oDeviceInfo = new DeviceInfo();
                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AutoMigration")) {
                    // AutoMigration text is captured like any other field and read when the
                    // element closes.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("GoogleDeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceUsedSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Flags")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Settings")) {
                    // Same attribute-to-string rebuild as the other device handlers, set on the
                    // current device.
                    String sSetings = "<Settings ";
                    for (i = 0; i < atts.getLength(); i++)
                        sSetings += atts.getQName(i) + "=\"" + atts.getValue(i) + "\" ";
                    sSetings = sSetings + " />";
                    oDeviceInfo.setDeviceSetting(sSetings);

                } else if (localName.equals("AndroidVersion")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IMEI")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SN")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ModelNo")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Manufacturer")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceVideosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DevicePhotosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceFilesCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceMusicCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceAppsCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceVideosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DevicePhotosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceFilesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceMusicSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceAppsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceCallLogSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceContactsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceMessagesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceBookmarksSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceSettingsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceTotalCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CreateDate")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("LastActionDT")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DisplayName")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("OldDeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                if (localName.equals("UserID")) {
                    // UserID, Guid, Country, Name and Email go to the same keys as in
                    // authentication.
                    oSharedPreferences.setPreferences("UserID", Integer.parseInt(sbCurrentString.toString()));
                } else if (localName.equals("Guid")) {
                    oSharedPreferences.setPreferences("guid", sbCurrentString.toString());
                } else if (localName.equals("Country")) {
                    oSharedPreferences.setPreferences("Country", sbCurrentString.toString());
                } else if (localName.equals("Name")) {
                    oSharedPreferences.setPreferences("name", sbCurrentString.toString());
                } else if (localName.equals("Email")) {
                    oSharedPreferences.setPreferences("userName", sbCurrentString.toString());
                } else if (localName.equals("CountryCode")) {
                    oSharedPreferences.setPreferences("country_code", sbCurrentString.toString());
                } else if (localName.equals("MobileNo")) {
                    // Same phone split as in authentication: a stored country code's length
                    // decides how many leading characters are dropped; without one, GSUtilities
                    // derives both parts and the code is saved.
                    String fullPhone = sbCurrentString.toString();
                    if (!TextUtils.isEmpty(fullPhone)) {
                        final String countryCode = oSharedPreferences.getPreferences("country_code", "");
                        String phone;
                        if (!TextUtils.isEmpty(countryCode)) {
                            phone = fullPhone.substring(countryCode.length(), fullPhone.length());
                        } else {
                            phone = GSUtilities.sGetPhoneFromFullPhone(fullPhone);
                            String mCountryCode = GSUtilities.sGetCountryCodeFromFullPhone(fullPhone);
                            oSharedPreferences.setPreferences("country_code", mCountryCode);
                        }
                        oSharedPreferences.setPreferences("phone_number", phone);
                    }
                } else if (localName.equals("LicenceKey")) {
                    // The licence key is stored without touching AOS_STATUS_CODE, unlike the other
                    // two account handlers.
                    oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
                } else if (localName.equals("ReferralCode")) {
                    oSharedPreferences.setPreferences("ReferralCode", sbCurrentString.toString());
                } else if (localName.equals("TotalCapacity")) {
                    oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());
                } else if (localName.equals("SocialId")) {
                    oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());
                } else if (localName.equals("SocialMethod")) {
                    oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());
                } else if (localName.equals("InviteFriends")) {
                    oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());
                } else if (localName.equals("WatchedVideos")) {
                    oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("AdsBonusSpace")) {
                    oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("BonusGBGift")) {
                    if (oBonusGiftInfo != null) {
                        oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                        oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);
                        oSharedPreferences.setPreferences("BonusGiftCapacity", Long.parseLong(sbCurrentString.toString()));
                    }
                } else if (localName.equals("TotalBonusSpace")) {
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity.longValue());
                } else if (localName.equals("UserFlags")) {
                    // UserFlags must be a whole number; it is stored as a long under STORE_FLAGS.
                    oSharedPreferences.setPreferences("STORE_FLAGS", Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("Capacity")) {
                    oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());
                } else if (localName.equals("UsedSpace")) {
                    oSharedPreferences.setPreferences("UserUsedSpace", sbCurrentString.toString());
                } else if (localName.equals("ProductID")) {
                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
                } else if (localName.equals("PurchaseToken")) {
                    oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
                } else if (localName.equals("SubFreq")) {
                    int iSubFreq = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setPreferences("Subfreq", iSubFreq);
                } else if (localName.equals("IsTrial")) {
                    oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("PlanName")) {
                    oSharedPreferences.setPreferences("PlanType", sbCurrentString.toString());
                } else if (localName.equals("IsRooted")) {
                    oSharedPreferences.setPreferences("isAppsBackupAcivated", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("VideosCount")) {
                    // The statistic string here ends at SettingsSize, which closes it with "/>"
                    // and saves it as UserStatistic; no size map is built.
                    sbAccountStatistic.append("UserData VideoCount=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("PhotosCount")) {
                    sbAccountStatistic.append(" PhotoCount=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("FilesCount")) {
                    sbAccountStatistic.append(" DocumentCount=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("MusicCount")) {
                    sbAccountStatistic.append(" MusicCount=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("AppsCount")) {
                    sbAccountStatistic.append(" AppsCount=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("VideosSize")) {
                    sbAccountStatistic.append(" VideoSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("PhotosSize")) {
                    sbAccountStatistic.append(" PhotoSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("FilesSize")) {
                    sbAccountStatistic.append(" FileSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("MusicSize")) {
                    sbAccountStatistic.append(" MusicSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("AppsSize")) {
                    sbAccountStatistic.append(" AppsSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("CallLogSize")) {
                    sbAccountStatistic.append(" CallLogSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("ContactsSize")) {
                    sbAccountStatistic.append(" ContactSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("MessagesSize")) {
                    sbAccountStatistic.append(" MessageSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("BookmarksSize")) {
                    sbAccountStatistic.append(" BookmarkSize=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("SettingsSize")) {
                    sbAccountStatistic.append(" SettingSize=\"").append(sbCurrentString.toString()).append("\"/>");
                    oSharedPreferences.setPreferences("UserStatistic", sbAccountStatistic.toString());
                } else if (localName.equals("TotalCount")) {
                    // The account total count is not stored
                } else if (localName.equals("Devices")) {
                    // The device list is written with vWriteDeviceInfoList once Devices closes.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals("Device")) {
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals("Status")) {
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals("AutoMigration")) {
                    // Any text other than "true", ignoring case, gives false.
                    bThisDevice = Boolean.parseBoolean(sbCurrentString.toString());
                } else if (localName.equals("DeviceID")) {
                    // When the latest AutoMigration was true, this device's ID becomes the stored
                    // deviceID and MultipleDeviceMigration is set, so AutoMigration must close
                    // before DeviceID.
                    if (bThisDevice) {
                        oSharedPreferences.setPreferences("deviceID",sbCurrentString.toString());
                        oSharedPreferences.setPreferences("MultipleDeviceMigration",true);
                    }
                    // The ID is always set on the device, whether or not it became the stored
                    // deviceID.
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                }
                else if(localName.equals("GoogleDeviceID")) {
                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                }
                else if (localName.equals("DeviceUsedSpace")) {
                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                } else if (localName.equals("Flags")) {
                    int iflag = Integer.parseInt(sbCurrentString.toString());
                    oDeviceInfo.setFlags(iflag);
                    // Flag bit 4 marks a tablet
                    if ((iflag & 4) == 4) {
                        oDeviceInfo.setIsTablet(true);
                    } else {
                        oDeviceInfo.setIsTablet(false);
                    }
                } else if (localName.equals("AndroidVersion")) {
                    oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                } else if (localName.equals("IMEI")) {
                    oDeviceInfo.setIMEI(sbCurrentString.toString());
                } else if (localName.equals("SN")) {
                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());
                    // The IMEI and serial match is still recorded on the device object, but in
                    // this handler it drives no preference.
                    oDeviceInfo.setThisDevice(oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber()));
                } else if (localName.equals("ModelNo")) {
                    oDeviceInfo.setModelNumber(sbCurrentString.toString());
                } else if (localName.equals("Manufacturer")) {
                    oDeviceInfo.setManufacturer(sbCurrentString.toString());
                } else if (localName.equals("DeviceVideosCount")) {
                    oDeviceInfo.setVideosCount(sbCurrentString.toString());
                } else if (localName.equals("DevicePhotosCount")) {
                    oDeviceInfo.setPhotosCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceFilesCount")) {
                    oDeviceInfo.setDocumentsCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceMusicCount")) {
                    oDeviceInfo.setMusicCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceAppsCount")) {
                    oDeviceInfo.setAppsCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceVideosSize")) {
                    oDeviceInfo.setVideosSize(sbCurrentString.toString());
                } else if (localName.equals("DevicePhotosSize")) {
                    oDeviceInfo.setPhotosSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceFilesSize")) {
                    oDeviceInfo.setDocumentsSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceMusicSize")) {
                    oDeviceInfo.setMusicSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceAppsSize")) {
                    oDeviceInfo.setAppsSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceCallLogSize")) {
                    oDeviceInfo.setCallLogSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceContactsSize")) {
                    oDeviceInfo.setContactsSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceMessagesSize")) {
                    oDeviceInfo.setMessagesSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceBookmarksSize")) {
                    oDeviceInfo.setBookmarksSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceSettingsSize")) {
                    oDeviceInfo.setSettingsSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceTotalCount")) {
                    // UploadedFile follows the AutoMigration choice, not the IMEI and serial
                    // match.
                    if (bThisDevice)
                        oSharedPreferences.setPreferences("UploadedFile", sbCurrentString.toString());
                    oDeviceInfo.setTotalCount(sbCurrentString.toString());
                } else if (localName.equals("CreateDate")) {
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("LastActionDT")) {
                    // LastActionDT is parsed here without an empty check, so an empty value throws
                    // and parseXml stops the parse.
                    oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("DisplayName")) {
                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals("OldDeviceID")) {
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }

            }
        };
        parseXml(sxmlString, xmlHandler, "ParserManager : vParseMigrateXML");
    }

/**
 * XML parsing entry points for device settings, the device list and gift tokens,
 * each driven by a SAX handler that writes results into preferences and storage.
 */


    public void vParseDeviceSettings(String sResponse) {
        // Reads only the attributes of the Settings element. Each backup choice depends on whether
        // its attribute is present at all, so an attribute with any value, even "0", turns the
        // choice on. No text is captured, so the character and end handlers are empty.
        DefaultHandler defaultHandler = new DefaultHandler() {

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                if (localName.equals("Settings")) {


                    // BP present selects the photo backup mode in SharedPrefUtil. When it is
                    // absent, the all-photos mode is selected instead, and the camera-only mode is
                    // switched off either way.
                    String resizePhoto = attributes.getValue("BP");
                    if (resizePhoto != null) {
                        SharedPrefUtil.setBackupPhoto(mContext, true);
                        SharedPrefUtil.setBackupAllPhoto(mContext, false);
                        SharedPrefUtil.setBackupPhotoCamera(mContext,false);
                    } else {
                        SharedPrefUtil.setBackupPhoto(mContext, false);
                        SharedPrefUtil.setBackupAllPhoto(mContext, true);
                        SharedPrefUtil.setBackupPhotoCamera(mContext,false);
                    }
                    // BPDCIM and BPALL can only set their keys to true; when they are absent, the
                    // previously stored value stays.
                    String backupCameraPhoto = attributes.getValue("BPDCIM");
                    if (backupCameraPhoto != null) {
                        oSharedPreferences.setPreferences("backup_CameraPhoto", true);
                    }
                    String backupAllPhoto = attributes.getValue("BPALL");
                    if (backupAllPhoto != null) {
                        oSharedPreferences.setPreferences("backup_AllPhoto", true);
                    }

                    // BV sets the movie modes the way BP sets the photo ones, but through
                    // G9SharedPreferences, and with BV absent the camera-movie mode becomes the
                    // one selected.
                    String backupMovie = attributes.getValue("BV");
                    if (backupMovie != null) {
                        oSharedPreferences.setPreferences("backup_Movie", true);
                        oSharedPreferences.setPreferences("backup_AllMovie", false);
                        oSharedPreferences.setPreferences("backup_CameraMovie", false);
                    } else {
                        oSharedPreferences.setPreferences("backup_Movie", false);
                        oSharedPreferences.setPreferences("backup_AllMovie", false);
                        oSharedPreferences.setPreferences("backup_CameraMovie", true);
                    }

                    // BVDCIM and BVALL can only turn their keys on, so with both BV and BVALL
                    // present, backup_Movie and backup_AllMovie both end true.
                    String cameraMovie = attributes.getValue("BVDCIM");
                    if (cameraMovie != null) {
                        oSharedPreferences.setPreferences("backup_CameraMovie", true);
                    }
                    String allMovie = attributes.getValue("BVALL");
                    if (allMovie != null) {
                        oSharedPreferences.setPreferences("backup_AllMovie", true);
                    }

                    // The remaining categories are set to true or false every time, so an absent
                    // attribute clears a previous choice.
                    boolean bBackupMusic = attributes.getValue("BM") != null;
                    oSharedPreferences.setPreferences("backup_Music", bBackupMusic);

                    boolean bBackupDocuments = attributes.getValue("BD") != null;
                    oSharedPreferences.setPreferences("backup_Documents", bBackupDocuments);

                    boolean bBackupContacts = attributes.getValue("BA") != null;
                    oSharedPreferences.setPreferences("backup_AddressBook", bBackupContacts);

                    boolean bBackupSMS = attributes.getValue("BS") != null;
                    oSharedPreferences.setPreferences("backup_SMS", bBackupSMS);

                    boolean bBackupCallLog = attributes.getValue("BC") != null;
                    oSharedPreferences.setPreferences("backup_CallLog", bBackupCallLog);

                    boolean bBackupBookmarks = attributes.getValue("BB") != null;
                    oSharedPreferences.setPreferences("backup_Bookmark", bBackupBookmarks);

                    boolean bBackupSettings = attributes.getValue("BQ") != null;
                    oSharedPreferences.setPreferences("backup_Settings", bBackupSettings);


                    boolean bBackupCalendars = attributes.getValue("BCL") != null;
                    oSharedPreferences.setPreferences("backup_Calendars", bBackupCalendars);

                    // DataSelection becomes true after every Settings element is processed.
                    oSharedPreferences.setPreferences("DataSelection", true);

                }
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {}

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {}



        };
        parseXml(sResponse, defaultHandler, "ParserManager : vParseDeviceSettings");

    }

    /**
     * Handles the full device list. Each Device is built from its child elements, and the whole
     * list is written with vWriteAllDevicesInfoList when Devices closes. This list also carries
     * DevicePath. The device that matches this phone by IMEI and serial updates deviceID,
     * DeviceUsedSpace, the category size keys and UploadedFile.
     */
    public void vParseAllDevicesXML(String sResponse) {
		DefaultHandler defaultHandler = new DefaultHandler() {

			DeviceInfo oDeviceInfo;
            StringBuilder sbAccountStatistic;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// As in the other handlers, every start tag stops capture before the branches
				// below may restart it.
				bStoringCharacters = false;
				if (localName.equals("Devices")) {

					arDeviceInfo = new ArrayList<DeviceInfo>();

				} else if (localName.equals("Device")) {

					oDeviceInfo = new DeviceInfo();

				} else if (localName.equals("Status")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DevicePath")) {

					// DevicePath is captured only in this handler, which is the only one that sets
					// a database path on the device.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceID")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("GoogleDeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }  else if (localName.equals("DeviceUsedSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Flags")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("Settings")) {

					// rebuild the settings element as an XML string from its attributes
					String sTemp = "<Settings ";
                    for(int index = 0; index < attributes.getLength(); index++){
                        sTemp += attributes.getQName(index) + "=\"" + attributes.getValue(index) + "\" ";
                    }
                    sTemp += " />";

                    // The rebuilt Settings string goes onto the current device, so Settings must
                    // be nested inside a Device.
                    oDeviceInfo.setDeviceSetting(sTemp);
					
				} else if (localName.equals("AndroidVersion")) {

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("IMEI")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("SN")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("ModelNo")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("Manufacturer")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceVideosCount")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DevicePhotosCount")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceFilesCount")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceMusicCount")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceAppsCount")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceVideosSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DevicePhotosSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceFilesSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceMusicSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceAppsSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceCallLogSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceContactsSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceMessagesSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceBookmarksSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceSettingsSize")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DeviceTotalCount")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("CreateDate")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("LastActionDT")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DisplayName")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("OldDeviceID")) {

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {

				if (localName.equals("Devices")) {

                    // This writes through a different DataStorage method from the account
                    // handlers, which call vWriteDeviceInfoList.
                    oDataStorage.vWriteAllDevicesInfoList(arDeviceInfo);

				} else if (localName.equals("Device")) {

					arDeviceInfo.add(oDeviceInfo);

				} else if (localName.equals("Status")) {

					oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));

				} else if (localName.equals("DevicePath")) {

					// The captured DevicePath text becomes the device's database path.
					oDeviceInfo.setDeviceDatabasePath(sbCurrentString.toString());

				} else if (localName.equals("DeviceID")) {

					// The ID stays on the device until SN decides whether it also becomes the
					// stored deviceID.
					oDeviceInfo.setDeviceID(sbCurrentString.toString());

				} else if (localName.equals("GoogleDeviceID")) {

                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());

                } else if (localName.equals("DeviceUsedSpace")) {

                    // Used space is kept as text and copied to preferences for the matched device
                    // at SN.
                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());

                } else if (localName.equals("Flags")) {

					int iFlags = Integer.parseInt(sbCurrentString.toString());
					oDeviceInfo.setFlags(iFlags);

					// Bit value 4 marks a tablet, as in the other handlers; for example, flags 5
					// give 5 & 4 = 4.
					if ((iFlags & 4) == 4) {

						oDeviceInfo.setIsTablet(true);

					} else {

						oDeviceInfo.setIsTablet(false);
					}
					
				} else if (localName.equals("AndroidVersion")) {

                    oDeviceInfo.setAndroidVersion(sbCurrentString.toString());

                } else if (localName.equals("IMEI")) {

					oDeviceInfo.setIMEI(sbCurrentString.toString());

				} else if (localName.equals("SN")) {

					oDeviceInfo.setSerialNumber(sbCurrentString.toString());

					// Same ordering rule as in authentication: IMEI, DeviceID and DeviceUsedSpace
					// must close before SN for the match and the copies to use this device's
					// values.
					Boolean isThisDevice = oUtility.bIsSameDevice(oDeviceInfo.getIMEI(),oDeviceInfo.getSerialNumber());
					oDeviceInfo.setThisDevice(isThisDevice);

					if (isThisDevice) {
						// store the device id of this device in the shared preferences
						String sDeviceID = oDeviceInfo.getDeviceID();

						if(DeviceInfoUtil.isValidDeviceID(sDeviceID)) {
							// Only an ID accepted by isValidDeviceID is stored; otherwise it is
							// logged and the key keeps its old value.
							oSharedPreferences.setPreferences("deviceID", sDeviceID);
						} else {
                            oG9Log.Log("ParserManager : vParseAllDevicesXML : DeviceId = " + sDeviceID);
                        }
                        // Used space is copied for the matched device even when its ID was
                        // rejected.
                        oSharedPreferences.setPreferences("DeviceUsedSpace", oDeviceInfo.getUsedSpace());
					}
					
				} else if (localName.equals("ModelNo")) {

					oDeviceInfo.setModelNumber(sbCurrentString.toString());

				} else if (localName.equals("Manufacturer")) {

					oDeviceInfo.setManufacturer(sbCurrentString.toString());

				} else if (localName.equals("DeviceVideosCount")) {

					oDeviceInfo.setVideosCount(sbCurrentString.toString());

				} else if (localName.equals("DevicePhotosCount")) {

					oDeviceInfo.setPhotosCount(sbCurrentString.toString());

				} else if (localName.equals("DeviceFilesCount")) {

					oDeviceInfo.setDocumentsCount(sbCurrentString.toString());

				} else if (localName.equals("DeviceMusicCount")) {

					oDeviceInfo.setMusicCount(sbCurrentString.toString());

				} else if (localName.equals("DeviceAppsCount")) {

					oDeviceInfo.setAppsCount(sbCurrentString.toString());

				} else if (localName.equals("DeviceVideosSize")) {

					oDeviceInfo.setVideosSize(sbCurrentString.toString());

					// Only a device already marked as this phone by an earlier SN writes its sizes
					// to preferences.
					if (oDeviceInfo.getThisDevice()) {

						oSharedPreferences.setPreferences("DeviceVideoSize", sbCurrentString.toString());
					}

				} else if (localName.equals("DevicePhotosSize")) {

					oDeviceInfo.setPhotosSize(sbCurrentString.toString());

					if (oDeviceInfo.getThisDevice()) {

						oSharedPreferences.setPreferences("DevicePhotoSize", sbCurrentString.toString());
					}

				} else if (localName.equals("DeviceFilesSize")) {

					oDeviceInfo.setDocumentsSize(sbCurrentString.toString());

					if (oDeviceInfo.getThisDevice()) {

						oSharedPreferences.setPreferences("DeviceDocumentSize", sbCurrentString.toString());
					}

				} else if (localName.equals("DeviceMusicSize")) {

					oDeviceInfo.setMusicSize(sbCurrentString.toString());

					if (oDeviceInfo.getThisDevice()) {

						oSharedPreferences.setPreferences("DeviceMusicSize", sbCurrentString.toString());
					}

				} else if (localName.equals("DeviceAppsSize")) {

					oDeviceInfo.setAppsSize(sbCurrentString.toString());

					if (oDeviceInfo.getThisDevice()) {

						oSharedPreferences.setPreferences("DeviceAppsSize", sbCurrentString.toString());
					}

				} else if (localName.equals("DeviceCallLogSize")) {

					oDeviceInfo.setCallLogSize(sbCurrentString.toString());

				} else if (localName.equals("DeviceContactsSize")) {

					oDeviceInfo.setContactsSize(sbCurrentString.toString());

				} else if (localName.equals("DeviceMessagesSize")) {

					oDeviceInfo.setMessagesSize(sbCurrentString.toString());

				} else if (localName.equals("DeviceBookmarksSize")) {

					oDeviceInfo.setBookmarksSize(sbCurrentString.toString());

				} else if (localName.equals("DeviceSettingsSize")) {

					oDeviceInfo.setSettingsSize(sbCurrentString.toString());

				} else if (localName.equals("DeviceTotalCount")) {

					oDeviceInfo.setTotalCount(sbCurrentString.toString());

					// The total count of the matched device is also stored as text under
					// UploadedFile.
					if (oDeviceInfo.getThisDevice()) {
						String sCount = sbCurrentString.toString();
						oSharedPreferences.setPreferences("UploadedFile", sCount);
					}

				} else if (localName.equals("CreateDate")) {

					// CreateDate must be numeric; an empty LastActionDT below is skipped instead.
					oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));

				} else if (localName.equals("LastActionDT")) {

					if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
						oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));

				} else if (localName.equals("DisplayName")) {

					oDeviceInfo.setNickName((sbCurrentString.toString()));

				} else if (localName.equals("OldDeviceID")) {

					oDeviceInfo.setOldDeviceId((sbCurrentString.toString()));

				}

				bStoringCharacters = false;
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {

				if (bStoringCharacters) {

					sbCurrentString.append(ch, start, length);
				}
			}

		};
        parseXml(sResponse, defaultHandler, "ParserManager : vParseAllDevicesXML");
	}

    /**
     * Collects every GiftToken text inside a Gifts element into a map, then stores the map and its
     * size when Gifts closes. Tokens are map keys, so a repeated token is counted once.
     */
    public void vParseGiftXML(String sResponse) {
        DefaultHandler defaultHandler = new DefaultHandler() {

            // Created when Gifts opens and filled by the GiftToken elements inside it.
            HashMap<String, Boolean> GiftsTokenList;
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("Gifts")) {

                    GiftsTokenList = new HashMap<String, Boolean>();

                } else if (localName.equals("GiftToken")) {

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {

                if (localName.equals("Gifts")) {

                    oDataStorage.WriteGiftPurchaseTokenList(GiftsTokenList);
                    // GiftPurchaseCount is the number of distinct tokens; for example, three
                    // tokens with one repeated give 2.
                    oSharedPreferences.setPreferences("GiftPurchaseCount", GiftsTokenList.size());

                } else if (localName.equals("GiftToken")) {

                    GiftsTokenList.put(sbCurrentString.toString(), Boolean.valueOf(localName));
                }

                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {

                if (bStoringCharacters) {

                    sbCurrentString.append(ch, start, length);
                }
            }

        };
        parseXml(sResponse, defaultHandler, "ParserManager : vParseGiftXML");

    }


    /**
     * Builds InvitedFriends from Friend elements. Name and Email text are stored as read, and
     * Status selects the invited and joined flags. Each friend is added to the list when its
     * Friend element closes.
     */
    public void vParseJoinedFriendsXML(String xmlstr) {
        DefaultHandler dh = new DefaultHandler() {
            ContactInviteInfo inVitedInfo;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                // Unlike the other handlers, start tags here do not clear the capture flag; it is
                // cleared at every end tag instead.
                if (localName.equals("Friends")) {
                    InvitedFriends = new ArrayList<ContactInviteInfo>();
                } else if (localName.equals("Friend")) {
                    inVitedInfo = new ContactInviteInfo();
                } else if (localName.equals("Name")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Email")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("Name")) {
                    String s = sbCurrentString.toString();
                    inVitedInfo.vSetContactName(String.valueOf(s));
                } else if (localName.equals("Email")) {
                    String s = sbCurrentString.toString();
                    inVitedInfo.vSetContactEmail(String.valueOf(s));
                } else if (localName.equals("Status")) {
                    // Status must be an integer: 0 gives not invited, 1 invited but not joined,
                    // and 2 invited and joined. Any other number leaves both flags as the
                    // ContactInviteInfo constructor set them, and non-numeric text ends the parse.
                    int nStatus = Integer.valueOf(sbCurrentString.toString());
                    switch (nStatus) {
                        case 0://notInvited
                            inVitedInfo.vSetIsInvited(false);
                            inVitedInfo.vSetIsJoined(false);
                            break;
                        case 1: //IsInvited->notJoined
                            inVitedInfo.vSetIsInvited(true);
                            inVitedInfo.vSetIsJoined(false);
                            break;
                        case 2: //joined
                            inVitedInfo.vSetIsInvited(true);
                            inVitedInfo.vSetIsJoined(true);
                            break;
                    }
                } else if (localName.equals("Friend")) {
                    // The friend is added only when its Friend element closes, after all of its
                    // children were applied.
                    InvitedFriends.add(inVitedInfo);
                }
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        parseXml(xmlstr, dh, "ParserManager : vParseJoinedFriendsXML");
    }

    /**
     * Collects one result code per File element into alDeleteResponse, in document order. The list
     * is new on every call, so it holds only this response's codes.
     */
    public void vParceDeletedFilesResponse(String xmlstr) {
        // Created before parsing, so the field holds a list, possibly empty, even when the parse
        // fails at the very start.
        alDeleteResponse = new ArrayList<Integer>();
        DefaultHandler dh = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("File")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("File")) {
                    String s = sbCurrentString.toString();
                    try {
                        // A non-numeric or empty value is recorded as 1000 instead of stopping the
                        // parse, so the list keeps one entry per File element read.
                        alDeleteResponse.add(Integer.valueOf(s));
                    } catch (Exception ex) {
                        alDeleteResponse.add(1000);
                    }
                }
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        parseXml(xmlstr, dh, "ParserManager : vParceDeletedFilesResponse");
    }

    /**
     * Parses one page of a cloud folder listing into FileInfo objects appended to alFileInfo, and
     * returns the paging marker, or null when there is none. Each Item's attributes fill one
     * FileInfo whose path is built from the requested sFilePath. At the top levels, known numeric
     * names become localized category entries through vFillFavoritObjectOfName. URL and Prefix
     * feed the thumbnail links, so they must come before the Items that use them.
     */
    public String vParseXMLListOfItem(String xmlstr, String sRootPath, ArrayList<FileInfo> alFileInfo, String sFilePath, Enumeration.ListingFileType enumListingFileType, String sToken) {
        // Reset first, so a listing without NextMarker returns null rather than the previous
        // call's marker.
        sNextMarker = null;
        DefaultHandler dh = new DefaultHandler() {

            // Base URL and prefix for thumbnails, taken from the URL and Prefix elements; if an
            // Item comes before them, String.format writes "null" into its link.
            String sBaseURL;
            String sThumbPrefix;
            // Item under construction. It is set to null after each Item closes, so the end
            // handler can tell whether the Item had a Name.
            FileInfo oFileInfo = null;
            // the root path is identified thus.
            private final String ROOTPATH = "*";
            // for SD Card root paths, all non SD-Card root paths are numeric.
            private final String SDCARDROOT = "%1$s/%2$s";
            // Path pattern for category entries listed at the root, which are just the bare name.
            private final String SOME_OTHER_ROOT = "%1$s";
            // Fixed id value put into every thumbnail link built below.
            private final String sIDPlaceholder = "1111111";

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                String sFileName = "";
                // Reset per start tag, so a thumbnail link never carries over from a previous
                // Item.
                String sThumbURL = "";
                bStoringCharacters = false;
                // Only Items that carry attributes are handled; an Item without a Name attribute
                // creates no FileInfo.
                if (localName.equals("Item") && atts.getLength() != 0) {

                    sFileName = atts.getValue("Name");

                    if (sFileName != null) {

                        oFileInfo = new FileInfo();
                        oFileInfo.setDeviceId("");
                        // A folder named dcim in any letter case is shown as DCIM.
                        if (sFileName.toLowerCase(Locale.US).equals("dcim")) {
                            sFileName = sFileName.toUpperCase(Locale.US);
                        }
                        oFileInfo.setFileName(sFileName);

                        // Below the root and outside bulk listings, the path is the parent path
                        // plus the name: for example, "1/50" and "DCIM" give "1/50/DCIM". At the
                        // root or in bulk listings, the Path attribute is used as given.
                        if (!sFilePath.equals(ROOTPATH) && enumListingFileType != Enumeration.ListingFileType.BulkListing) {
                            oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                        } else {
                            oFileInfo.setFilePath(atts.getValue("Path"));
                        }

                        // The Base64 form is recomputed from the path; the category step below
                        // recomputes it again whenever it changes the path.
                        oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                        // If this is the root folder (of internal and sd card) and we are
                        // listing by level
                        if ((sFilePath.equals("1") || sFilePath.equals("2")) && enumListingFileType == Enumeration.ListingFileType.ListByLevel) {
                            // Inside the two top folders "1" and "2", category names get paths
                            // under that folder, such as "1/10". At the root "*" they keep the
                            // bare name, such as "10".
                            vFillFavoritObjectOfName(sFileName, false);
                        }

                        if (sFilePath.equals(ROOTPATH) && enumListingFileType == Enumeration.ListingFileType.ListByLevel) {
                            vFillFavoritObjectOfName(sFileName, true);

                        }
                    }


                    // Attributes are applied after the category step, so a Size attribute replaces
                    // the negative size that step assigned.
                    if (atts.getValue("IsFolder") != null)
                        oFileInfo.setIsFolder(atts.getValue("IsFolder").equals("1"));
                    // Empty date and size attributes are skipped; any other value must be numeric
                    // or the parse stops.
                    if (atts.getValue("ModificationDate") != null && !atts.getValue("ModificationDate").equals("")) {
                        long lv = Long.parseLong(atts.getValue("ModificationDate"));
                        oFileInfo.setLastDateModified(lv);
                    }
                    if (atts.getValue("CreateDate") != null && !atts.getValue("CreateDate").equals("")) {
                        long lv = Long.parseLong(atts.getValue("CreateDate"));
                        oFileInfo.setDateCreated(lv);
                    }
                    if (atts.getValue("Size") != null && !atts.getValue("Size").toString().equals("")) {
                        long lv = Long.parseLong(atts.getValue("Size"));
                        oFileInfo.setFileSize(lv);
                    }
                    // FileFlags must be an integer; it goes to setFileStorageFlags in this
                    // handler.
                    if (atts.getValue("FileFlags") != null) {
                        int i = Integer.parseInt(atts.getValue("FileFlags"));
                        oFileInfo.setFileStorageFlags(i);
                    }
                    if (atts.getValue("ThumbURL") != null) {
                        // For example, base "B", prefix "p", ThumbURL "a.jpg" and token "T" give
                        // "B?path=p/a.jpg&id=1111111&token=T&type=s".
                        sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL,
                                sThumbPrefix, atts.getValue("ThumbURL"), sIDPlaceholder,
                                sToken);
                        oFileInfo.setThumbURL(sThumbURL);
                    }

                    // here we set a package name for all the applications mode items.
                    if (sFilePath.equalsIgnoreCase("3")) {
                        // In the application listing "3", the package name is the item path minus
                        // its first two characters: "3/com.example.app" gives "com.example.app".
                        // Deeper paths starting with "3" take it from the parent path instead, and
                        // PM turns the name into a display name.
                        String sPackageName = oFileInfo.getFilePath().substring(2);
                        oFileInfo.setPackageName(sPackageName);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, sPackageName));
                    } else if (sFilePath.startsWith("3")) {
                        String sPackageName = sFilePath.substring(2);
                        oFileInfo.setPackageName(sPackageName);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, sPackageName));
                    }

                    // here we set a package name for all the WhatsApp items.
                    if (sFilePath.equalsIgnoreCase("1/90") || sFilePath.equalsIgnoreCase("2/90")) {
                        // Directly inside "1/90" or "2/90", the package name is the item path
                        // minus its first five characters, cut at the first slash for files.
                        String sPackageName = oFileInfo.getFilePath().substring(5);
                        if (!oFileInfo.isFolder()) {
                            int pos = sPackageName.indexOf("/");
                            sPackageName = sPackageName.substring(0, pos);
                        }
                        oFileInfo.setPackageName(sPackageName);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, sPackageName));
                    } else if (sFilePath.startsWith("1/90") || sFilePath.startsWith("2/90")) {
                        // Deeper down, the parent path is used: "1/90/pkg/Media" drops to
                        // "pkg/Media", and for a file the part before the first slash, "pkg", is
                        // kept.
                        String sPackageName = sFilePath.substring(5);
                        if (!oFileInfo.isFolder()) {
                            int pos = sPackageName.indexOf("/");
                            sPackageName = sPackageName.substring(0, pos);
                        }
                        oFileInfo.setPackageName(sPackageName);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, sPackageName));
                    }
                } else if (localName.equals("NextMarker")) {
                    // NextMarker, URL and Prefix carry their values as text, so they use the
                    // shared capture buffer.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("URL")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Prefix")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // The null check skips Items that had no Name attribute.
                if (localName.equals("Item") && oFileInfo != null) {
                    bStoringCharacters = false;

                    // Items named "100", and items whose path is exactly "4" or "5", are left out
                    // of the result.
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFilePath().equals("4") && !oFileInfo.getFilePath().equals("5")) {
                        alFileInfo.add(oFileInfo);
                    }
                    oFileInfo = null;
                } else if (localName.equals("NextMarker")) {
                    // An empty marker counts as no marker, so the caller gets null rather than an
                    // empty string.
                    sNextMarker = (sbCurrentString.toString().equals("") ? null : sbCurrentString.toString());
                } else if (localName.equals("URL")) {
                    // URL and Prefix are kept on the handler and used by every later Item's
                    // thumbnail link.
                    sBaseURL = (sbCurrentString.toString());
                } else if (localName.equals("Prefix")) {
                    sThumbPrefix = (sbCurrentString.toString());
                }
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }

            // Renames a top-level item whose name is a known category number. It gets a localized
            // title from resources, a negative size that differs per category, and a path that is
            // the bare number at the root or the number under the current folder. "1" and "2"
            // become the phone and SD card entries with their bare numbers as paths, and any other
            // name is left untouched.
            private void vFillFavoritObjectOfName(String sFileName, boolean fromROOT) {
                if (sFileName.equals("10")) {
                    // The negative size is set per category number and does not always mirror it;
                    // for example, "10" gets -10 but "35" gets -100 and "50" gets -40.
                    oFileInfo.setFileSize(-10L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFileName(mContext.getString(R.string.setting_AddressBook));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("20")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_CallLog));
                    oFileInfo.setFileSize(-20L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("30")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SMS));
                    oFileInfo.setFileSize(-30L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("80")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Calendars));
                    oFileInfo.setFileSize(-80L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("35")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Bookmarks));
                    oFileInfo.setFileSize(-100L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("37")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Settings));
                    oFileInfo.setFileSize(-90L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("40")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Doc));
                    oFileInfo.setFileSize(-70L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("50")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Photo));
                    oFileInfo.setFileSize(-40L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("60")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Music));
                    oFileInfo.setFileSize(-60L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("70")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Movie));
                    oFileInfo.setFileSize(-50L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("90")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_WhatsApp));
                    oFileInfo.setFileSize(-110L);
                    if (fromROOT) {
                        oFileInfo.setFilePath(String.format(SOME_OTHER_ROOT, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(SDCARDROOT, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("1")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_PhoneMemory));
                    oFileInfo.setFileSize(-1L);
                    // The storage roots keep their bare number as the path whether the listing is
                    // at the root or not.
                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("2")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SDCardMemory));
                    oFileInfo.setFileSize(-2L);
                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }

            }
        };
        parseXml(xmlstr, dh, "ParserManager : vParseXMLListOfItem");
        // The marker was set inside the handler during parsing, so it is ready once parseXml
        // returns.
        return sNextMarker;
    }


    /**------------------------------------------------------------------------------
     * @return String
     * @purpose XML Parser file list area
     * --------------------------------------------------------------------------------*/
    public String vParseXMLListOfItemToMap(String sXMLResponse, final String sFileslistTag,
            final LinkedHashMap<String, FileInfo> oMapFiles, final String sFilePath,
            final Enumeration.ListingFileType oListingFileType, final String sToken) {
        // Same listing parse as vParseXMLListOfItem, but into a LinkedHashMap keyed by the Base64
        // path. An item whose path was seen before replaces the old value while keeping its
        // position. The marker is reset here and returned at the end.
        sNextMarker = null;
        parseXml(sXMLResponse, new DefaultHandler() {

            private final String ROOTPATH = "*";

            String sSDCardPathWithFormat = "%1$s/%2$s";
            String sRootPathWithFormat = "%1$s";

            FileInfo oFileInfo = null;
            String sBaseURL, sThumbPrefix;

            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                    throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("Item")) {
                    if (atts.getLength() != 0) {
                        String sFileName = atts.getValue("Name");
                        if (null != sFileName) {
                            oFileInfo = new FileInfo();
                            oFileInfo.setDeviceId("");
                            if (sFileName.toLowerCase(Locale.US).equals("dcim")) {
                                sFileName = sFileName.toUpperCase(Locale.US);
                            }
                            oFileInfo.setFileName(sFileName);
                            // At the root the Path attribute is always used; elsewhere bulk
                            // listings use it too, and other listings build the parent path plus
                            // the name.
                            if (sFilePath.equals(ROOTPATH)) {
                                oFileInfo.setFilePath(atts.getValue("Path"));
                            } else {
                                if (oListingFileType != Enumeration.ListingFileType.BulkListing) {
                                    oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                                } else {
                                    oFileInfo.setFilePath(atts.getValue("Path"));
                                }
                            }

                            oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                            /* Prepare for favorites */
                            if ((sFilePath.equals("1") || sFilePath.equals("2"))
                                    && oListingFileType == Enumeration.ListingFileType.ListByLevel) {
                                // Same category renaming as the list version; the root case below
                                // uses bare names as paths.
                                vFillFavoritObjectOfName(sFileName, false);
                            }

                            /* Prepare for Root path */
                            if (sFilePath.equals(ROOTPATH)
                                    && oListingFileType == Enumeration.ListingFileType.ListByLevel) {
                                vFillFavoritObjectOfName(sFileName, true);
                            }
                        }
                        if (atts.getValue("IsFolder") != null) {
                            oFileInfo.setIsFolder(atts.getValue("IsFolder").equals("1"));
                        }

                        // Empty date and size attributes are skipped here as well; other values
                        // must be numeric.
                        if (atts.getValue("ModificationDate") != null) {
                            if (!atts.getValue("ModificationDate").equals("")) {
                                long iLastDateModified = Long.parseLong(atts.getValue("ModificationDate"));
                                oFileInfo.setLastDateModified(iLastDateModified);
                            }
                        }

                        if (atts.getValue("CreateDate") != null) {
                            if (!atts.getValue("CreateDate").equals("")) {
                                long iCreateDate = Long.parseLong(atts.getValue("CreateDate"));
                                oFileInfo.setDateCreated(iCreateDate);
                            }
                        }

                        if (atts.getValue("Size") != null) {
                            if (!atts.getValue("Size").toString().equals("")) {
                                long iFileLength = Long.parseLong(atts.getValue("Size"));
                                oFileInfo.setFileSize(iFileLength);
                            }
                        }

                        if (atts.getValue("FileFlags") != null) {
                            int iFileFlag = Integer.parseInt(atts.getValue("FileFlags"));
                            // FileFlags goes to setFileFlags here, where the list version calls
                            // setFileStorageFlags.
                            oFileInfo.setFileFlags(iFileFlag);
                        }
                        if (atts.getValue("ThumbURL") != null) {
                            String sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s",
                                    sBaseURL, sThumbPrefix, atts.getValue("ThumbURL"), "1111111", sToken);
                            oFileInfo.setThumbURL(sThumbURL);
                        }
                        // Package names for application entries follow the same two-character rule
                        // as the list version; there is no folder-90 handling in this method.
                        if (sFilePath.equalsIgnoreCase("3")) {
                            String sPackage = oFileInfo.getFilePath().substring(2);
                            oFileInfo.setPackageName(sPackage);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, sPackage));
                        } else if (sFilePath.startsWith("3")) {
                            String sPackage = sFilePath.substring(2);
                            oFileInfo.setPackageName(sPackage);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, sPackage));
                        }
                    }

                } else if (localName.equals("NextMarker")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("URL")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Prefix")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

                if (localName.equals("Item")) {
                    bStoringCharacters = false;
                    // Excluded here are items named "100" and items whose path is exactly "3" or
                    // "4", a different pair from the one the list version excludes.
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFilePath().equals("3")
                            && !oFileInfo.getFilePath().equals("4"))
                        oMapFiles.put(oFileInfo.getFilePathBase64(), oFileInfo);

                    oFileInfo = null;
                } else if (localName.equals("NextMarker")) {
                    // An empty marker is returned as null, matching the list version.
                    sNextMarker = !sbCurrentString.toString().equals("") ? sbCurrentString
                            .toString() : null;
                } else if (localName.equals("URL")) {
                    sBaseURL = sbCurrentString.toString();
                } else if (localName.equals("Prefix")) {
                    sThumbPrefix = sbCurrentString.toString();
                }

                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }

            // Same category renaming as the list version, including the negative size per category
            // number and the bare-number paths of "1" and "2".
            private void vFillFavoritObjectOfName(String Name, boolean isRootPath) {
                if (Name.equals("10")) {
                    oFileInfo.setFileSize(-10);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFileName(mContext.getString(R.string.setting_AddressBook));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("20")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_CallLog));
                    oFileInfo.setFileSize(-20);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("30")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SMS));
                    oFileInfo.setFileSize(-30);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("80")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Calendars));
                    oFileInfo.setFileSize(-80);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("35")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Bookmarks));
                    oFileInfo.setFileSize(-100);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("37")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Settings));
                    oFileInfo.setFileSize(-90);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("40")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Doc));
                    oFileInfo.setFileSize(-70);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("50")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Photo));
                    oFileInfo.setFileSize(-40);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("60")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Music));
                    oFileInfo.setFileSize(-60);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("70")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Movie));
                    oFileInfo.setFileSize(-50);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("90")) {// WhatsApp
                    oFileInfo.setFileName(mContext.getString(R.string.setting_WhatsApp));
                    oFileInfo.setFileSize(-110);
                    if (isRootPath)
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, Name));
                    else
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, Name));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }

                else if (Name.equals("1")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_PhoneMemory));
                    oFileInfo.setFileSize(-1);
                    oFileInfo.setFilePath(Name);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (Name.equals("2")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SDCardMemory));
                    oFileInfo.setFileSize(-2);
                    oFileInfo.setFilePath(Name);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
            }
        }, "ParserManager : vParseXMLListOfItemToMap");
        return sNextMarker;

    }

    /*********************************************************************************
     * Special Offer
     *********************************************************************************/

    /*------------------------------------------------------------------------------------------
     * Purpose - Parse Special Offer XML response
     * Return - void
     * -----------------------------------------------------------------------------------------*/
    public void vParseSpecialOfferXML(String xmlResponse) {
        // Builds one SpecialOffer from the response and writes it to DataStorage when SpecialOffer
        // closes. Text children set the title, duration and notification texts. Product attributes
        // fill a map keyed by product number, and Url attributes fill the map of whichever URL
        // list is open.
        parseXml(xmlResponse, new DefaultHandler() {
            SpecialOffer Offer;
            HashMap<String, String> Offer_Urls;
            HashMap<Integer, SpecialOffer.SpecialOfferItem> Products;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
                bStoringCharacters = false;
                // The offer object is created first, because every later element, including the
                // inner Product items, needs it.
                if (localName.equals("SpecialOffer")) {
                    Offer = new SpecialOffer();
                } else if (localName.equals("OfferTitle")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("OfferDutation")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Notification_Title")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Notification_Msg")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Products")) {
                    // A new product map per Products element; it is handed to the offer when
                    // Products closes.
                    Products = new HashMap<Integer, SpecialOffer.SpecialOfferItem>();

                } else if (localName.equals("Product")) {
                    // Products are read by attribute count and position. With 4 attributes,
                    // indexes 2 and 3 go to the item in that order; with 5, indexes 3, 2 and 4.
                    // Index 1 is parsed as the integer key, and any other count skips the product.
                    if (attributes.getLength() == 4) {
                        // SpecialOfferItem is an inner class, so it is created through the Offer
                        // instance, which requires SpecialOffer to have opened first.
                        SpecialOffer.SpecialOfferItem item = Offer.new SpecialOfferItem(attributes.getValue(2),
                                attributes.getValue(3));
                        Products.put(Integer.valueOf(attributes.getValue(1)), item);
                    }
                    if (attributes.getLength() == 5) {
                        SpecialOffer.SpecialOfferItem item = Offer.new SpecialOfferItem(attributes.getValue(3),
                                attributes.getValue(2), attributes.getValue(4));
                        Products.put(Integer.valueOf(attributes.getValue(1)), item);

                    }

                } else if (localName.equals("StoreProductsURLs")) {
                    // Each URL list gets its own new map, so banner and product URLs do not mix
                    // even though they share the same field.
                    Offer_Urls = new HashMap<String, String>();
                } else if (localName.equals("StoreBannerURLs")) {
                    Offer_Urls = new HashMap<String, String>();
                } else if (localName.equals("Url")) {
                    // Each Url maps its first attribute to its second; a repeated first attribute
                    // keeps the later value.
                    Offer_Urls.put(attributes.getValue(0), attributes.getValue(1));
                }
            }

            @Override
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                if (localName.equals("OfferTitle")) {
                    Offer.setTitle(sbCurrentString.toString());
                } else if (localName.equals("OfferDutation")) {
                    // OfferDutation text must be an integer; otherwise the parse stops before the
                    // offer is written.
                    Offer.setDuration(Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("Notification_Title")) {
                    Offer.setNotification_Title(sbCurrentString.toString());
                } else if (localName.equals("Notification_Msg")) {
                    Offer.setNotification_Msg(sbCurrentString.toString());
                } else if (localName.equals("Products")) {
                    // The map handed over is the one filled since Products opened.
                    Offer.setProducts(Products);
                } else if (localName.equals("StoreProductsURLs")) {
                    Offer.setStoreProductsUrls(Offer_Urls);
                } else if (localName.equals("StoreBannerURLs")) {
                    Offer.setStoreBannerUrls(Offer_Urls);
                } else if (localName.equals("SpecialOffer")) {
                    // Nothing is written until SpecialOffer closes, so a parse that fails partway
                    // stores no offer.
                    oDataStorage.vWriteSpecialOffer(Offer);
                }
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }

        }, "ParserManager : vParseSpecialOfferXML");
    }

    /*------------------------------------------------------------------------------------------
     * Purpose - Parse Smart Apps XML file and add the installed apps to linked hashmap
     * Return - void
     * -----------------------------------------------------------------------------------------*/
    public void vParceSmartApps(String xmlSmartApps) {
        // A new map on every call. Apps are added when their App element closes, and only if they
        // are installed on this device.
        alSmartApps = new LinkedHashMap<String, SmartApp>();
        parseXml(xmlSmartApps, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("App")) {
                    // The first attribute is the package name. Installation is checked once, when
                    // the App opens, and remembered in addPackage.
                    addPackage = GSUtilities.isPackageInstalled(mContext, attributes.getValue(0));
                    App = new SmartApp();
                    App.setPackageName(attributes.getValue(0));
                }
                if (localName.equals("Name")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                if (localName.equals("BackupPaths")) {
                    // A fresh list per BackupPaths element, so each app keeps its own paths.
                    alBackupPaths = new ArrayList<String>();
                }
                if (localName.equals("Path")) {
                    // The first attribute says whether the path is on internal storage. External
                    // paths use the external SD card root when one is reported and fall back to
                    // the internal root otherwise.
                    String sPathPrefix = StorageUtil.getInternalSdcardPath();
                    Boolean isInternal = Boolean.valueOf(attributes.getValue(0));
                    if (!isInternal) {
                        if (!GSUtilities.isNullOrEmpty(StorageUtil.getExternalSdcardPath())) {
                            sPathPrefix = StorageUtil.getExternalSdcardPath();
                        }
                    }
                    // A slash is inserted only for relative values: root "R" with "a/b" gives
                    // "R/a/b", and with "/a/b" it also gives "R/a/b".
                    if (!attributes.getValue(1).startsWith("/")) {
                        sPathPrefix += "/";
                    }
                    alBackupPaths.add(sPathPrefix + attributes.getValue(1));
                }
            }

            @Override
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                if (localName.equals("App")) {
                    // Apps that are not installed are dropped here, after their name and paths
                    // have already been read.
                    if (addPackage)
                        alSmartApps.put(App.getPackageName(), App);
                }
                if (localName.equals("Name")) {
                    // The captured Name text becomes the app's display name.
                    App.setName(sbCurrentString.toString());
                }
                if (localName.equals("BackupPaths")) {
                    // The list object itself is handed over; the next BackupPaths start tag
                    // replaces the field with a new list, so earlier apps keep theirs.
                    App.setBackupPaths(alBackupPaths);
                }
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }

        }, "ParserManager : vParceSmartApps");
    }

    /**
     * Uses the SAX parser to parse the given XML
     * 
     * @param xmlToParse : The XML text to parse
     * @param handler : The DefaultHandler to call back with events
     * @param functionName : The function that is calling to parse
     */
    private void parseXml(String xmlToParse, DefaultHandler handler, String functionName) {
        // All parsing goes through here: a new namespace-aware parser per call, fed the string as
        // UTF-8 bytes read back through a UTF-8 reader. Any exception, whether from malformed XML,
        // a null string or a handler throwing on a bad number, is logged with the caller's name
        // and not rethrown. Values stored before the failure stay in place.
        try {
            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // With namespace awareness on, SAX fills localName, which every handler compares
            // against; without it, localName may be empty.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            /* Parse the xml-data from the string through a UTF-8 reader. */
            ByteArrayInputStream stream = new ByteArrayInputStream(xmlToParse.getBytes("UTF-8"));
            // The reader decodes the bytes written just above with the same charset, so characters
            // outside ASCII come back unchanged.
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            InputSource is = new InputSource(reader);
            // With a character stream supplied, decoding is done by the reader, so this encoding
            // label does not change how the text is read.
            is.setEncoding("UTF-8");
            sp.parse(is, handler);

        } catch (Exception e) {
            // The caller cannot see the failure apart from this log line and the results that are
            // missing.
            oG9Log.Log(functionName + " : Exception = " + oUtility.getErrorMessage(getClass(), e));
        }

    }
}
