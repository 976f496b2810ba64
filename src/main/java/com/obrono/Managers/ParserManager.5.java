package com.obrono.Managers;

import android.content.Context;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parsing entry points for device settings, the device list and gift tokens,
 * each driven by a SAX handler that writes results into preferences and storage.
 */
public class ParserManager {

	private Context mContext;
	private G9Utility oUtility;
	private DataStorage oDataStorage;
	private G9SharedPreferences oSharedPreferences;
	private G9Log oG9Log;
	/**
	 * Holds the text of the element being parsed. It is shared with bStoringCharacters by all
	 * three handlers, so parses on one instance must not overlap.
	 */
	private StringBuffer sbCurrentString;
	private boolean bStoringCharacters;
	/**
	 * Replaced at each Devices start tag, so a Device outside a Devices element adds to a null
	 * list.
	 */
	public ArrayList<DeviceInfo> arDeviceInfo;


    /**
     * Applies the backup selection from the Settings attributes of the response to preferences.
     */
    public void vParseDeviceSettings(String sResponse) {
        DefaultHandler defaultHandler = new DefaultHandler() {

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // Matching uses localName, which SAX fills only when the parser is namespace
                // aware. Only Settings is handled, and each Settings element overwrites the stored
                // selection.
                if (localName.equals("Settings")) {


                    // Only the presence of each attribute matters; its value is never read.
                    // Without BP, all-photo backup is switched on instead.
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
                    // BPDCIM and BPALL can only turn their flags on. When absent, a true stored by
                    // an earlier call stays.
                    String backupCameraPhoto = attributes.getValue("BPDCIM");
                    if (backupCameraPhoto != null) {
                        oSharedPreferences.setPreferences("backup_CameraPhoto", true);
                    }
                    String backupAllPhoto = attributes.getValue("BPALL");
                    if (backupAllPhoto != null) {
                        oSharedPreferences.setPreferences("backup_AllPhoto", true);
                    }

                    // This block sets the movie defaults, so it must run before the BVDCIM and
                    // BVALL checks, or it would overwrite their true values.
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

                    String cameraMovie = attributes.getValue("BVDCIM");
                    if (cameraMovie != null) {
                        oSharedPreferences.setPreferences("backup_CameraMovie", true);
                    }
                    String allMovie = attributes.getValue("BVALL");
                    if (allMovie != null) {
                        oSharedPreferences.setPreferences("backup_AllMovie", true);
                    }

                    // These flags are set both ways: present gives true, absent gives false.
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

                    // This is set after any Settings element, whichever attributes it had.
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
     * Builds one DeviceInfo per Device element and writes the whole list to storage when Devices
     * closes. For the current device, it also copies the ID and sizes into preferences.
     */
    public void vParseAllDevicesXML(String sResponse) {
		DefaultHandler defaultHandler = new DefaultHandler() {

			DeviceInfo oDeviceInfo;
            StringBuilder sbAccountStatistic;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// Reset on every start tag so that text of unlisted elements is never collected.
				bStoringCharacters = false;
				if (localName.equals("Devices")) {

					arDeviceInfo = new ArrayList<DeviceInfo>();

				} else if (localName.equals("Device")) {

					oDeviceInfo = new DeviceInfo();

				} else if (localName.equals("Status")) {

					bStoringCharacters = true;
					// Each text element gets a fresh buffer, so text from the previous element
					// never carries over.
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals("DevicePath")) {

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
                    // Example: BP="1" BM="1" gives <Settings BP="1" BM="1"  /> with two spaces
                    // before the closing slash, because each attribute adds a trailing space.
                    for(int index = 0; index < attributes.getLength(); index++){
                        sTemp += attributes.getQName(index) + "=\"" + attributes.getValue(index) + "\" ";
                    }
                    sTemp += " />";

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

                    oDataStorage.vWriteAllDevicesInfoList(arDeviceInfo);

				} else if (localName.equals("Device")) {

					// Text elements are written into oDeviceInfo, so they must sit inside a Device
					// element.
					arDeviceInfo.add(oDeviceInfo);

				} else if (localName.equals("Status")) {

					oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));

				} else if (localName.equals("DevicePath")) {

					oDeviceInfo.setDeviceDatabasePath(sbCurrentString.toString());

				} else if (localName.equals("DeviceID")) {

					oDeviceInfo.setDeviceID(sbCurrentString.toString());

				} else if (localName.equals("GoogleDeviceID")) {

                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());

                } else if (localName.equals("DeviceUsedSpace")) {

                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());

                } else if (localName.equals("Flags")) {

					// Integer.parseInt throws on empty or non-numeric text.
					int iFlags = Integer.parseInt(sbCurrentString.toString());
					oDeviceInfo.setFlags(iFlags);

					// Bit value 4 marks a tablet. For example, 6 gives 6 & 4 = 4, so it is a
					// tablet, while 3 gives 0, so it is not.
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

					// The identity check reads the IMEI stored earlier, so IMEI must come before
					// SN inside a Device. DeviceID and DeviceUsedSpace must also come earlier, or
					// empty values are written to preferences below.
					Boolean isThisDevice = oUtility.bIsSameDevice(oDeviceInfo.getIMEI(),oDeviceInfo.getSerialNumber());
					oDeviceInfo.setThisDevice(isThisDevice);

					if (isThisDevice) {
						// store the device id of this device in the shared preferences
						String sDeviceID = oDeviceInfo.getDeviceID();

						// An invalid ID is only logged, and the deviceID preference keeps its
						// previous value.
						if(DeviceInfoUtil.isValidDeviceID(sDeviceID)) {
							oSharedPreferences.setPreferences("deviceID", sDeviceID);
						} else {
                            oG9Log.Log("ParserManager : vParseAllDevicesXML : DeviceId = " + sDeviceID);
                        }
                        // This stores the raw text of DeviceUsedSpace, which must appear before SN
                        // to be set here.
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

					// The this-device flag is set only when SN ends, so these per-device size
					// preferences are written only for size elements that follow SN.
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
						String sCount = sbCurrentString.toString();
						oSharedPreferences.setPreferences("UploadedFile", sCount);
					}

				} else if (localName.equals("CreateDate")) {

					// Unlike LastActionDT, this is not checked for empty text, so an empty
					// CreateDate makes Long.parseLong throw.
					oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));

				} else if (localName.equals("LastActionDT")) {

					// Empty text leaves the last activity date unset instead of throwing.
					if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
						oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));

				} else if (localName.equals("DisplayName")) {

					oDeviceInfo.setNickName((sbCurrentString.toString()));

				} else if (localName.equals("OldDeviceID")) {

					oDeviceInfo.setOldDeviceId((sbCurrentString.toString()));

				}

				// Cleared so that text after a closing tag, such as whitespace before the next
				// element, is not appended.
				bStoringCharacters = false;
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {

				// SAX may deliver one element's text in several chunks, so chunks are appended
				// rather than assigned.
				if (bStoringCharacters) {

					sbCurrentString.append(ch, start, length);
				}
			}

		};
        parseXml(sResponse, defaultHandler, "ParserManager : vParseAllDevicesXML");
	}

    /**
     * Collects GiftToken texts into a map that is stored, and counted, when Gifts closes.
     */
    public void vParseGiftXML(String sResponse) {
        DefaultHandler defaultHandler = new DefaultHandler() {

            HashMap<String, Boolean> GiftsTokenList;
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("Gifts")) {

                    // The map exists only after a Gifts start tag, so GiftToken must be nested
                    // inside Gifts.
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
                    // This counts distinct tokens, so three GiftToken elements with two unique
                    // values give 2.
                    oSharedPreferences.setPreferences("GiftPurchaseCount", GiftsTokenList.size());

                } else if (localName.equals("GiftToken")) {

                    // Boolean.valueOf returns true only for the text "true" in any case, so with
                    // "GiftToken" every token maps to false. A repeated token collapses into one
                    // entry.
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

}
