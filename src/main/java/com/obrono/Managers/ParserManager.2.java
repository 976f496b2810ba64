package com.obrono.Managers;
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
 * Turns server XML replies into shared preferences, stored item maps and device lists. Parse state
 * lives in fields, so one instance should run one parse at a time.
 */
public class ParserManager {

	/**
	 * Collects the text of the element being read. It is replaced at each collected start tag and
	 * read at the matching end tag.
	 */
	private StringBuffer sbCurrentString;
	/**
	 * Only text inside a listed element is kept. Every start tag clears the flag first, so an
	 * unlisted child element also stops collection.
	 */
	private boolean bStoringCharacters;

	/**
	 * Maps a single-bit item key to 1 or 0. It is loaded at the TotalBonusSpace start tag and
	 * written back at its end tag.
	 */
	private HashMap<Integer, Integer> MoreSpaceItems;
	/**
	 * Sum of the fixed amounts for every bonus item reported true inside TotalBonusSpace.
	 */
	private Long FlagsCapacity;

	private BonusGiftInfo oBonusGiftInfo;
	public ArrayList<DeviceInfo> arDeviceInfo;

	private G9SharedPreferences oSharedPreferences;
	private G9Utility oUtility;
	private DataStorage oDataStorage;


	// Parses the add-user response and stores account, bonus space and device details.
	public void vParseAddUser(String xml) {

		// A SAX handler whose start and end tags are matched by local name, so namespace prefixes
		// are ignored. oDeviceInfo holds the Device element currently open.
		DefaultHandler handler = new DefaultHandler() {
			DeviceInfo oDeviceInfo;

			public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
				bStoringCharacters = false;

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
					// Each bonus item below must be nested inside TotalBonusSpace, because only
					// this branch reloads the map and resets the sum. Without it they use a null
					// or leftover map and total.
					MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
					FlagsCapacity = (long) 0;
				}
				else if( localName.equals("ClickMe"))
				{
					// Reads the first attribute by position, not by name. Boolean.valueOf is true
					// only for "true" in any case, so a missing or other value counts as false.
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(1,NewVal ? 1 : 0);
					if (NewVal)
					{
						// Amounts add up across items. For example, ClickMe and RateUs both true
						// give 107374182 + 322122547 = 429496729.
						FlagsCapacity +=107374182;
					}
				}
				else if( localName.equals("RateUs"))
				{
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					MoreSpaceItems.put(2,NewVal ? 1 : 0);
					if (NewVal)
					{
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
					Boolean NewVal = Boolean.valueOf(atts.getValue(0));
					// Records the flag only and adds nothing to FlagsCapacity.
					MoreSpaceItems.put(256,NewVal ? 1 : 0);
				}
				else if( localName.equals("Extra1GB"))
				{
					// Integer.valueOf throws NumberFormatException on a non-numeric attribute,
					// which ends the parse.
					int extraPlusCount=Integer.valueOf(atts.getValue(0));
					oSharedPreferences.setPreferences("ExtraCount", extraPlusCount);
					// Only an exact count of 3 marks key 128. This branch writes the stored map
					// right away instead of going through MoreSpaceItems.
					if (extraPlusCount == 3) {
						HashMap<Integer, Integer> extraPlusList = oDataStorage.sReadMoreSpaceItemHash();
						extraPlusList.put(128, 1);
						oDataStorage.vWriteMoreSpaceItemHash(extraPlusList);
					}
				}
				else if( localName.equals("InviteFriends"))
				{
					// Attributes are read by position (0 and 3), so the server's attribute order
					// must stay fixed.
					oSharedPreferences.setPreferences("MaxInviteCapacity", Long.valueOf(atts.getValue(0)).longValue());
					oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.valueOf(atts.getValue(3)).longValue());

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("WatchedVideos"))
				{
					oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.valueOf(atts.getValue(0)).longValue());
					oSharedPreferences.setPreferences("AdVedioCapacity", Long.valueOf(atts.getValue(2)).longValue());

					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("AdsBonusSpace"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("BonusGBGift"))
				{
					// Attribute positions: 0 is the total invitation count, 1 invitations, 2
					// can-invite, 3 code and 4 claimed. The gift object is built only when claimed
					// is true.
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
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if( localName.equals("Capacity"))
				{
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
					// A new list for each Devices element. Device elements must sit inside it, or
					// the add at their end tag has no list to add to.
					arDeviceInfo = new ArrayList<DeviceInfo>();
				}
				else if( localName.equals("Device"))
				{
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
			public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
				if( localName.equals("UserID"))
				{
					int id = Integer.valueOf(sbCurrentString.toString());
					oSharedPreferences.setPreferences("UserID", id);
				}
				else if( localName.equals("Guid"))
				{
					oSharedPreferences.setPreferences("guid", sbCurrentString.toString());
				}
				else if( localName.equals("Country"))
				{
					oSharedPreferences.setPreferences("Country", sbCurrentString.toString());
				}
				else if( localName.equals("TotalCapacity"))
				{
					// TotalCapacity is stored under "Capacity", while the Capacity element goes to
					// "PlanCapacity".
					oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());
				}
				else if( localName.equals("SocialId"))
				{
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
					int freq = Integer.parseInt(sbCurrentString.toString());
					oSharedPreferences.setPreferences("Subfreq", freq);
				}
				else if( localName.equals("IsTrial"))
				{
					oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
				}
				else if( localName.equals("IsAccountExpired")) 
				{
					// An expired account sets status code 1057. A false value only clears
					// isExpired when it was set and leaves the status code alone.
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
					oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
				}
				else if( localName.equals("PurchaseToken"))
				{
					oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
				}
				else if( localName.equals("InviteFriends"))
				{
					oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());
				}
				else if( localName.equals("WatchedVideos"))
				{
					oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()).longValue());
				}
				else if( localName.equals("AdsBonusSpace"))
				{
					oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()).longValue());
				}
				else if( localName.equals("BonusGBGift"))
				{
					// Null means no claimed gift was seen. In that case the element text is
					// ignored and nothing is stored.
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
					// Storage and the preference are written only once the whole TotalBonusSpace
					// block is read.
					oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
					oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity.longValue());
				}
				else if( localName.equals("Devices"))
				{
					oDataStorage.vWriteDeviceInfoList(arDeviceInfo);	    			
				}
				else if( localName.equals("Device"))
				{
					arDeviceInfo.add(oDeviceInfo);
				}
				else if( localName.equals("Status"))
				{
					oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
				}
				else if( localName.equals("DeviceID"))
				{
					// This shared preference is overwritten for every device, so the last DeviceID
					// in the list wins.
					oSharedPreferences.setPreferences("deviceID", sbCurrentString.toString());
					oDeviceInfo.setDeviceID(sbCurrentString.toString());
				}
				else if( localName.equals("Flags"))
				{
					int flags = Integer.parseInt(sbCurrentString.toString());
					oDeviceInfo.setFlags(flags);
					// Bit 0x04 marks a tablet. For example, flags 5 gives a tablet and flags 3
					// does not.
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
					// Uses the IMEI stored earlier in the same Device, so IMEI has to come before
					// SN in the XML for the match to use it.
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
					oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
				}
				else if( localName.equals("LastActionDT"))
				{
					// An empty LastActionDT leaves the date unset. Any other non-numeric value
					// makes Long.parseLong throw.
					if( !GSUtilities.isNullOrEmpty(  sbCurrentString.toString()))
						oDeviceInfo.setLastActivityDate( Long.parseLong(sbCurrentString.toString()));
				}
				else if( localName.equals("DisplayName"))
				{
					oDeviceInfo.setNickName(sbCurrentString.toString());
				}
				else if( localName.equals("OldDeviceID"))
				{
					oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
				}
				else if( localName.equals("LicenceKey"))
				{
					oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
					// Reads the key back from preferences just written. A non-empty key sets
					// status 1056. When IsAccountExpired also sets a code, the element that ends
					// later decides the value.
					if( !GSUtilities.isNullOrEmpty( oSharedPreferences.getPreferences("licenseKey","")))
					{
						oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
					}
				}

				// Stops whitespace between elements from being appended after a collected element
				// closes.
				bStoringCharacters = false;

			}
			public void characters(char ch[], int start, int length) throws SAXException {
				// SAX may split one text node across several calls, so chunks are appended rather
				// than assigned.
				if (bStoringCharacters)
					sbCurrentString.append(ch, start, length);
			}
		};
		parseXml(xml, handler, "ParserManager : vParseAddUser");
	}
};
