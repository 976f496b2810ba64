package com.obrono.Managers;

import android.text.TextUtils;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses account XML from the server into shared preferences, data storage and a device list. It
 * holds state that the SAX handler fills while one document is read.
 */
public class ParserManager {
    /**
     * Bonus items keyed by their flag value, with 1 for claimed and 0 for not. The map is loaded
     * and saved around TotalBonusSpace.
     */
    private HashMap<Integer, Integer> MoreSpaceItems;
    /**
     * Filled while Devices is read and written to storage when it ends. It is replaced by each
     * Devices element.
     */
    public ArrayList<DeviceInfo> arDeviceInfo;
    private boolean bStoringCharacters;
    private BonusGiftInfo oBonusGiftInfo;
    private StringBuffer sbCurrentString;
    /**
     * Running total of the capacity granted by the claimed bonus items in the current
     * TotalBonusSpace.
     */
    private Long FlagsCapacity;
    private G9SharedPreferences oSharedPreferences;
    private DataStorage oDataStorage;
    private G9Utility oUtility;

    /**
     * Handles one XML string with a SAX handler that writes each value as its end tag arrives.
     * Element order matters where one value depends on another: CountryCode before MobileNo,
     * VideosCount first and SettingsSize last among the statistics, IMEI before SN, and
     * AutoMigration before DeviceID.
     */
    public void vParseMigrateXML(String sxmlString) {
        DefaultHandler xmlHandler = new DefaultHandler() {
            DeviceInfo oDeviceInfo;
            Boolean bThisDevice = false;
            StringBuilder sbAccountStatistic;


            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                int i;
                // Text is collected only for elements that turn this on below. Any other element,
                // including a container, switches collection off.
                bStoringCharacters = false;
                if (localName.equals("UserID")) {
                    bStoringCharacters = true;
                    // A new buffer per text element keeps the value of the previous element from
                    // leaking into this one.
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
                    // Restarts the sum for this document, so claimed capacity is not added on top
                    // of an earlier parse. The total and the item map are written only when
                    // TotalBonusSpace ends.
                    FlagsCapacity = 0L;


                } else if (localName.equals("ClickMe")) {
                    // Only the first attribute is read. Boolean.valueOf is true only for "true" in
                    // any case, and a missing attribute gives null, which counts as false, so the
                    // item is stored as 0 and adds nothing.
                    MoreSpaceItems.put(1, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        // Each claimed item adds its fixed amount to the running total. For
                        // example, claimed ClickMe and RateUs give 107374182 + 322122547 =
                        // 429496729.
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
                    // Map keys are single-bit values shared with the stored item map, for example
                    // 2097152 is 1 << 21. Changing a key orphans the value already stored under
                    // the old one.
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
                    // Attributes are read by position, not by name, so the server's attribute
                    // order matters. A missing or non-numeric value makes Long.valueOf throw
                    // NumberFormatException.
                    oSharedPreferences.setPreferences("MaxInviteCapacity", Long.valueOf(atts.getValue(0)));
                    oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.valueOf(atts.getValue(3)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("WatchedVideos")) {
                    oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.valueOf(atts.getValue(0)));
                    oSharedPreferences.setPreferences("AdVedioCapacity", Long.valueOf(atts.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AdsBonusSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("BonusGBGift")) {
                    // The fifth attribute decides whether a gift object is built. The text of the
                    // element is read at its end as the gift capacity.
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
                    // Opens a new statistics string, so VideosCount must be the first statistics
                    // element. A count or size element before it appends to a null builder and
                    // throws NullPointerException.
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
                    // Each Devices element starts a fresh list, and the list is written to storage
                    // when Devices ends. Device elements must therefore be nested inside Devices.
                    arDeviceInfo = new ArrayList<>();
                } else if (localName.equals("Device")) {
                    oDeviceInfo = new DeviceInfo();
                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AutoMigration")) {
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
                    // Rebuilds the element from its attributes as a self-closing tag. For example,
                    // attributes a="1" b="2" give <Settings a="1" b="2"  /> with two spaces before
                    // the slash.
                    String sSetings = "<Settings ";
                    for (i = 0; i < atts.getLength(); i++)
                        sSetings += atts.getQName(i) + "=\"" + atts.getValue(i) + "\" ";
                    sSetings = sSetings + " />";
                    // Needs the DeviceInfo created by the enclosing Device element. A Settings
                    // element outside a Device would throw NullPointerException.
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
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text.
                    oSharedPreferences.setPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("Guid")) {
                    oSharedPreferences.setPreferences("guid", sbCurrentString.toString());
                } else if (localName.equals("Country")) {
                    oSharedPreferences.setPreferences("Country", sbCurrentString.toString());
                } else if (localName.equals("Name")) {
                    oSharedPreferences.setPreferences("name", sbCurrentString.toString());
                } else if (localName.equals("Email")) {
                    // Preference keys differ from element names, for example Email is stored as
                    // "userName". Code reading these values depends on the keys used here.
                    oSharedPreferences.setPreferences("userName", sbCurrentString.toString());
                } else if (localName.equals("CountryCode")) {
                    oSharedPreferences.setPreferences("country_code", sbCurrentString.toString());
                } else if (localName.equals("MobileNo")) {
                    String fullPhone = sbCurrentString.toString();
                    if (!TextUtils.isEmpty(fullPhone)) {
                        final String countryCode = oSharedPreferences.getPreferences("country_code", "");
                        String phone;
                        if (!TextUtils.isEmpty(countryCode)) {
                            // Strips the stored country code's length from the front of the
                            // number, so CountryCode must come before MobileNo for the current
                            // code to be used. For example, code "962" and text "962791234567"
                            // give "791234567". A number shorter than the code throws
                            // StringIndexOutOfBoundsException.
                            phone = fullPhone.substring(countryCode.length(), fullPhone.length());
                        } else {
                            phone = GSUtilities.sGetPhoneFromFullPhone(fullPhone);
                            String mCountryCode = GSUtilities.sGetCountryCodeFromFullPhone(phone);
                            oSharedPreferences.setPreferences("country_code", mCountryCode);
                        }
                        oSharedPreferences.setPreferences("phone_number", phone);
                    }
                } else if (localName.equals("LicenceKey")) {
                    oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
                } else if (localName.equals("ReferralCode")) {
                    oSharedPreferences.setPreferences("ReferralCode", sbCurrentString.toString());
                } else if (localName.equals("TotalCapacity")) {
                    // The TotalCapacity element is stored under the "Capacity" key. The Capacity
                    // element goes to "PlanCapacity", so the key names here must not be swapped.
                    oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());
                } else if (localName.equals("SocialId")) {
                    oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());
                } else if (localName.equals("SocialMethod")) {
                    oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());
                } else if (localName.equals("InviteFriends")) {
                    oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());
                } else if (localName.equals("WatchedVideos")) {
                    // Unlike InviteFriends, which keeps its text as a string, this value must
                    // parse as a long or Long.valueOf throws.
                    oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("AdsBonusSpace")) {
                    oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("BonusGBGift")) {
                    // The capacity is stored only when a gift object exists. A document whose
                    // gifts are never claimed writes nothing here.
                    if (oBonusGiftInfo != null) {
                        oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                        oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);
                        oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()));
                    }
                } else if (localName.equals("TotalBonusSpace")) {
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity);
                } else if (localName.equals("UserFlags")) {
                    // The whole flags value is stored as one long. Empty text throws
                    // NumberFormatException.
                    oSharedPreferences.setPreferences("STORE_FLAGS", Long.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("Capacity")) {
                    oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());
                } else if (localName.equals("UsedSpace")) {
                    oSharedPreferences.setPreferences("UserUsedSpace", sbCurrentString.toString());
                } else if (localName.equals("ProductID")) {
                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
                } else if (localName.equals("PurchaseToken")) {
                    oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
                } else if (localName.equals("SubFreq")) {
                    // The frequency must be an integer literal or parseInt throws
                    // NumberFormatException.
                    int iSubFreq = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setPreferences("Subfreq", iSubFreq);
                } else if (localName.equals("IsTrial")) {
                    // Boolean.parseBoolean never throws: anything other than "true" in any case is
                    // stored as false.
                    oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("PlanName")) {
                    oSharedPreferences.setPreferences("PlanType", sbCurrentString.toString());
                } else if (localName.equals("IsRooted")) {
                    oSharedPreferences.setPreferences("isAppsBackupAcivated", Boolean.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("VideosCount")) {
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
                    // SettingsSize closes the attribute list and stores it, so it must be the last
                    // statistics element. Values ending after it are appended to the builder but
                    // never stored.
                    sbAccountStatistic.append(" SettingSize=\"").append(sbCurrentString.toString()).append("\"/>");
                    oSharedPreferences.setPreferences("UserStatistic", sbAccountStatistic.toString());
                } else if (localName.equals("TotalCount")) {
                    // The account total count is not stored
                } else if (localName.equals("Devices")) {
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals("Device")) {
                    // The device is added only when its element closes, after all of its child
                    // values have been set.
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals("Status")) {
                    // The status text is mapped to the enum by DeviceStatus.getDeviceStatusEnum.
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals("AutoMigration")) {
                    // bThisDevice is not cleared when a new Device starts. It keeps its value
                    // until the next AutoMigration, so within a device AutoMigration must precede
                    // DeviceID and DeviceTotalCount for those to see it.
                    bThisDevice = Boolean.parseBoolean(sbCurrentString.toString());
                } else if (localName.equals("DeviceID")) {
                    // Only the device flagged for auto migration has its ID written to preferences
                    // and migration marked. All devices still get their ID set below.
                    if (bThisDevice) {
                        oSharedPreferences.setPreferences("deviceID",sbCurrentString.toString());
                        oSharedPreferences.setPreferences("MultipleDeviceMigration",true);
                    }
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                }
                else if(localName.equals("GoogleDeviceID")) {
                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                }
                else if (localName.equals("DeviceUsedSpace")) {
                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                } else if (localName.equals("Flags")) {
                    // parseInt throws on empty or non-numeric text. For example, flags 6 give 6 &
                    // 4 = 4, so the device is a tablet, while flags 3 give 0 and it is not.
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
                    // Reads the IMEI already set on this device, so IMEI must end before SN within
                    // a Device. Otherwise the comparison uses whatever IMEI the device held
                    // before.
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
                    // Only the device marked for auto migration stores its total count as the
                    // uploaded file count. Every device keeps its own count.
                    if (bThisDevice)
                        oSharedPreferences.setPreferences("UploadedFile", sbCurrentString.toString());
                    oDeviceInfo.setTotalCount(sbCurrentString.toString());
                } else if (localName.equals("CreateDate")) {
                    // Dates must be numeric longs, or Long.parseLong throws NumberFormatException.
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("LastActionDT")) {
                    oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("DisplayName")) {
                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals("OldDeviceID")) {
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
                // Cleared after every end tag, so whitespace between a closing tag and the next
                // element is not added to the last value read.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                // SAX may deliver one text node in several chunks, so the pieces are appended
                // rather than replacing each other.
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }

            }
        };
        parseXml(sxmlString, xmlHandler, "ParserManager : vParseMigrateXML");
    }

}
