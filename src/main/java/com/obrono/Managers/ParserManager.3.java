package com.obrono.Managers;
import android.text.TextUtils;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the account XML that the server returns on authentication and spreads the values over
 * shared preferences, DataStorage and the public device list. Parse state lives in fields, so
 * calls on one instance must not overlap.
 */
public class ParserManager {
    private G9SharedPreferences oSharedPreferences;
    /**
     * True only between the start and end of an element whose text is wanted. It is cleared at
     * every start tag, so text is collected only up to the next child tag.
     */
    private boolean bStoringCharacters;
    /**
     * Holds the text of the element being read. A new buffer is made at each wanted start tag
     * because SAX may deliver one text node through several characters() calls.
     */
    private StringBuffer sbCurrentString;
    /**
     * Filled during TotalBonusSpace. Each key is the integer given at that element's put(), and
     * the value is 1 when the attribute was "true", else 0.
     */
    private HashMap<Integer, Integer> MoreSpaceItems;
    /**
     * Running sum of bonus bytes from the flag elements. It is reset to 0 only when
     * TotalBonusSpace starts.
     */
    private Long FlagsCapacity;
    private DataStorage oDataStorage;
    private G9Utility oUtility;

    /**
     * Replaced with a new list each time a Devices element starts.
     */
    public ArrayList<DeviceInfo> arDeviceInfo;
    private BonusGiftInfo oBonusGiftInfo ;


    private G9Log oG9Log;

    /**
     * Handles one authentication response. oDeviceInfo, CategoriesSizes and sbAccountStatistic
     * belong to this handler, so they start fresh on each call. The fields above carry over
     * between calls.
     */
    public void vParseAuthenticateXML(String sXml) {
        parseXml(sXml, new DefaultHandler() {
            DeviceInfo oDeviceInfo;
            HashMap<String, String> CategoriesSizes;
            StringBuilder sbAccountStatistic;


            // Picks the elements whose text endElement will read. Flag and attribute elements act
            // here at the start tag, because their data is in attributes.
            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                    throws SAXException {
                // Cleared first so that any unlisted tag, nested or not, stops text from being
                // appended to the previous buffer.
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
                    // MoreSpaceItems and FlagsCapacity are set only here. The flag elements below
                    // therefore need to sit inside TotalBonusSpace. Without that, the put() calls
                    // meet a map that may be null or left over from an earlier call.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                    FlagsCapacity = 0L;
                } else if (localName.equals("ClickMe")) {
                    // Attribute 0 is read by position, not by name. Boolean.valueOf gives true
                    // only for "true" in any case. A missing attribute gives null, which counts as
                    // false and stores 0.
                    MoreSpaceItems.put(1, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    // Only true flags add to the sum. For example, ClickMe and RateUs both true
                    // give 107374182 + 322122547 = 429496729.
                    if (Boolean.valueOf(atts.getValue(0)))
                        FlagsCapacity = FlagsCapacity + 107374182;
                } else if (localName.equals("RateUs")) {
                    MoreSpaceItems.put(2, Boolean.valueOf(atts.getValue(0)) ? 1 : 0);
                    if (Boolean.valueOf(atts.getValue(0))) {
                        // AppRated is only ever set to true here. A later false RateUs leaves an
                        // earlier true in place.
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
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("InviteFriends")) {
                    // Attributes 0 and 3 are read by position. Long.valueOf throws
                    // NumberFormatException on a missing or non-numeric value, which ends the
                    // parse. The element text is saved separately at the end tag.
                    oSharedPreferences.setPreferences("MaxInviteCapacity", Long.valueOf(atts.getValue(0)));
                    oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.valueOf(atts.getValue(3)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("WatchedVideos")) {
                    // Attributes 0 and 2 are read by position, with the same NumberFormatException
                    // rule as InviteFriends.
                    oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.valueOf(atts.getValue(0)));
                    oSharedPreferences.setPreferences("AdVedioCapacity", Long.valueOf(atts.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AdsBonusSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("BonusGBGift")) {
                    // Attributes are read by position: 4 claimed, 2 can-invite, 3 code, 1
                    // invitations, 0 total. A new gift object is built only when attribute 4 is
                    // "true". The end tag writes the gift only when oBonusGiftInfo is non-null.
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
                    // IsSubscribe, ExternalID and AccountStatistics each restart
                    // sbAccountStatistic. The saved statistic string therefore holds only what is
                    // appended after the last of these three start tags.
                    sbAccountStatistic = new StringBuilder();
                } else if (localName.equals("ExternalID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();
                } else if (localName.equals("AccountStatistics")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    // CategoriesSizes exists only from this point. The *Size elements must be
                    // nested in AccountStatistics, or their put() in endElement has no map.
                    sbAccountStatistic = new StringBuilder();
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
                    // Any earlier list is dropped. The new one fills as each Device ends and is
                    // written when Devices ends.
                    arDeviceInfo = new ArrayList<DeviceInfo>();
                } else if (localName.equals("Device")) {
                    // Every per-device element below writes to this object. They must be nested
                    // inside a Device, and Settings is handled the same way.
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
                    // Rebuilds the tag as text from its attributes, using qualified names and the
                    // raw values. For example, a="1" and b="x" give <Settings a="1" b="x"  />,
                    // with two spaces before the closing mark.
                    String temp = "<Settings ";
                    for (int Index = 0; Index < atts.getLength(); Index++) {
                        String attName = atts.getQName(Index);
                        String attVal = atts.getValue(Index);
                        temp = temp + attName + "=\"" + attVal + "\" ";
                    }
                    temp = temp + " />";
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

            // Stores the collected text under the matching preference key, which often differs
            // from the tag name. TotalCapacity is stored as "Capacity", Capacity as
            // "PlanCapacity", and Email as "userName".
            @Override
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                if (localName.equals("UserID")) {
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text.
                    // The same rule holds for every Integer, Long and parse call in this method.
                    oSharedPreferences.setPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));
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
                    // An empty MobileNo stores nothing and keeps the previous phone_number.
                    String phone = sbCurrentString.toString();
                    if (!TextUtils.isEmpty(phone)) {
                        // The country code comes from preferences. It is the current response's
                        // value only if CountryCode came before MobileNo in the XML. Otherwise the
                        // value from an earlier run is used.
                        String countryCode = oSharedPreferences.getPreferences("country_code", "");
                        String phoneWithoutCountryCode;
                        if (!TextUtils.isEmpty(countryCode)) {
                            // Assumes the phone starts with the stored code and drops that many
                            // leading characters. For example, code "44" with phone "4412345"
                            // gives "12345". A phone shorter than the code throws
                            // StringIndexOutOfBoundsException.
                            phoneWithoutCountryCode = phone.substring(countryCode.length(), phone.length());
                        } else {
                            // With no stored code, GSUtilities splits the full number, and the
                            // code it finds is saved for later calls.
                            phoneWithoutCountryCode = GSUtilities.sGetPhoneFromFullPhone(phone);
                            countryCode = GSUtilities.sGetCountryCodeFromFullPhone(phoneWithoutCountryCode);
                            oSharedPreferences.setPreferences("country_code", countryCode);
                        }
                        oSharedPreferences.setPreferences("phone_number", phoneWithoutCountryCode);
                    }
                } else if (localName.equals("LicenceKey")) {
                    oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
                    // Reads back the value just stored. Status 1056 is set only for a non-empty
                    // key, and an empty key leaves the old status as it was.
                    if(!GSUtilities.isNullOrEmpty(oSharedPreferences.getPreferences("licenseKey", "")))
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
                } else if (localName.equals("ReferralCode")) {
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
                    oSharedPreferences.setPreferences("RegEndDate", sbCurrentString.toString());
                } else if (localName.equals("InviteFriends")) {
                    // The text of InviteFriends is stored as a String, while its attributes were
                    // stored as Longs at the start tag.
                    oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());
                } else if (localName.equals("WatchedVideos")) {
                    oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("AdsBonusSpace")) {
                    oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("BonusGBGift")) {
                    // Null when no claimed BonusGBGift was seen. In that case neither DataStorage
                    // nor BonusGiftCapacity is touched.
                    if( oBonusGiftInfo != null) {
                        oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                        oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);
                        oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()));
                    }
                } else if (localName.equals("TotalBonusSpace")) {
                    // Both values are saved only at the end tag, after every flag element inside
                    // has added its part.
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity);
                } else if (localName.equals("UserFlags")) {
                    oSharedPreferences.setPreferences("STORE_FLAGS", Long.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("UsedSpace")) {
                    oSharedPreferences.setPreferences("UserUsedSpace", sbCurrentString.toString());
                } else if (localName.equals("ProductID")) {
                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
                } else if (localName.equals("PurchaseToken")) {
                    oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
                } else if (localName.equals("SubFreq")) {
                    int subFrequency = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setPreferences("Subfreq", subFrequency);
                } else if (localName.equals("IsTrial")) {
                    oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("IsAccountExpired")) {
                    // Boolean.valueOf treats anything other than "true" as false. A false value
                    // clears isExpired only if it was set. AOS_STATUS_CODE is not reset here.
                    if (Boolean.valueOf(sbCurrentString.toString())) {
                        oSharedPreferences.setPreferences("isExpired", true);
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
                    } else if (oSharedPreferences.getPreferences("isExpired", false)) {
                        oSharedPreferences.setPreferences("isExpired", false);
                    }
                } else if (localName.equals("IsAllowMonthlyPlan")) {
                    oSharedPreferences.setPreferences("IsAllowedMonthly", Boolean.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("PlanName")) {
                    oSharedPreferences.setPreferences("PlanType", sbCurrentString.toString());
                } else if (localName.equals("IsRooted")) {
                    oSharedPreferences.setPreferences("isAppsBackupAcivated", Boolean.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("IsSubscribe")) {
                    oSharedPreferences.setPreferences("IsSubscribe", Boolean.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("ExternalID")) {
                    oSharedPreferences.setPreferences("ExternalID", sbCurrentString.toString());
                } else if (localName.equals("VideosCount")) {
                    // Starts the statistic attribute list. The later count and size elements
                    // append to it in document order. AppsCount is appended there but never stored
                    // as its own preference.
                    sbAccountStatistic.append("UserData VideoCount=\"").append(sbCurrentString.toString()).append("\"");
                    oSharedPreferences.setPreferences("VideosCount", Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("PhotosCount")) {
                    sbAccountStatistic.append(" PhotoCount=\"").append(sbCurrentString.toString()).append("\"");
                    oSharedPreferences.setPreferences("PhotosCount", Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("FilesCount")) {
                    sbAccountStatistic.append(" DocumentCount=\"").append(sbCurrentString.toString()).append("\"");
                    oSharedPreferences.setPreferences("DocumentsCount", Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("MusicCount")) {
                    sbAccountStatistic.append(" MusicCount=\"").append(sbCurrentString.toString()).append("\"");
                    oSharedPreferences.setPreferences("MusicsCount", Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("AppsCount")) {
                    sbAccountStatistic.append(" AppsCount=\"").append(sbCurrentString.toString()).append("\"");
                } else if (localName.equals("VideosSize")) {
                    sbAccountStatistic.append(" VideoSize=\"").append(sbCurrentString.toString()).append("\"");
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
                    sbAccountStatistic.append(" SettingSize=\"").append(sbCurrentString.toString()).append("\"/>");
                    CategoriesSizes.put("SettingsSize", sbCurrentString.toString());
                } else if (localName.equals("CalendarSize")) {
                    sbAccountStatistic.append(" CalendarSize=\"").append(sbCurrentString.toString()).append("\"/>");
                    CategoriesSizes.put("CalendarSize", sbCurrentString.toString());
                } else if (localName.equals("SmartAppsSize")) {
                    sbAccountStatistic.append(" SmartAppsSize=\"").append(sbCurrentString.toString()).append("\"/>");
                    // UserStatistic is saved only at SmartAppsSize. Sizes that end after it are
                    // not in the saved string, and without this element the string is never saved.
                    oSharedPreferences.setPreferences("UserStatistic", sbAccountStatistic.toString());
                    CategoriesSizes.put("SmartAppsSize", sbCurrentString.toString());
                } else if (localName.equals("AccountStatistics")) {
                    // The size map is written once, when AccountStatistics closes.
                    oDataStorage.vWriteCategoriesSizesHash(CategoriesSizes);

                } else if (localName.equals("TotalCount")) {
                    // the account's total count is read but not stored
                } else if (localName.equals("Devices")) {
                    // Saves the whole list at once. If Devices does not close, the list is never
                    // written.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals("Device")) {
                    // Added only when the Device closes, so a Device left open is never listed.
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals("Status")) {
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals("DeviceID")) {
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                } else if (localName.equals("GoogleDeviceID")) {
                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                } else if (localName.equals("DeviceUsedSpace")) {
                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                } else if (localName.equals("Flags")) {
                    // Integer.parseInt throws on empty or non-numeric text. The tablet check tests
                    // the bit with value 4. For example, flags 6 mark a tablet and flags 3 do not.
                    int flags = Integer.parseInt(sbCurrentString.toString());
                    oDeviceInfo.setFlags(flags);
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

                    // The this-device check runs when SN closes, using the IMEI already set. IMEI
                    // must come before SN inside Device. DeviceID and DeviceUsedSpace must also
                    // come before SN, or these preferences get the values still unset.
                    boolean isThatDeviceByIMEISN = oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber());
                    oDeviceInfo.setThisDevice(isThatDeviceByIMEISN);
                    if (isThatDeviceByIMEISN == true) {
                        String deviceIdValue = oDeviceInfo.getDeviceID();

                        // deviceID is overwritten only with a value DeviceInfoUtil accepts. A
                        // rejected value is logged and the stored one kept.
                        if (DeviceInfoUtil.isValidDeviceID(deviceIdValue)) {
                            oSharedPreferences.setPreferences("deviceID", deviceIdValue);
                        }
                        else {
                            oG9Log.Log("ParserManager : vParseAuthenticateXML : DeviceId = " + deviceIdValue);
                        }

                        // Runs only for the matching device, so other devices never change
                        // DeviceUsedSpace.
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
                    // getThisDevice is decided at SN. The size and count elements after it copy
                    // into preferences only if they come after SN in the Device.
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
                    if (oDeviceInfo.getThisDevice()) {
                        String uploadedFile = sbCurrentString.toString();
                        oSharedPreferences.setPreferences("UploadedFile", uploadedFile);
                    }
                } else if (localName.equals("CreateDate")) {
                    // Long.parseLong throws on empty text, unlike LastActionDT below.
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("LastActionDT")) {
                    // An empty LastActionDT is skipped and leaves the date unset.
                    if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString())) {
                        oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                    }
                } else if (localName.equals("DisplayName")) {
                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals("OldDeviceID")) {
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
                // Stops collection so that text between this end tag and the next start tag is not
                // appended.
                bStoringCharacters = false;
            }

            // May be called several times for one text node, so it appends instead of replacing.
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }

            }
        }, "ParserManager : vParseAuthenticateXML");
    }
}
