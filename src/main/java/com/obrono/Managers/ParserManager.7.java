package com.obrono.Managers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.SmartApp;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.StorageUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses three kinds of XML response with SAX handlers that write into this object's fields and
 * into the maps and storage passed in or held here.
 */
public class ParserManager {
    private DataStorage oDataStorage;
    private G9Utility oUtility;
    private G9Log oG9Log;
    /**
     * These two fields are shared by all handlers of this instance, so parses on one ParserManager
     * must not overlap.
     */
    private StringBuffer sbCurrentString;
    private boolean bStoringCharacters;
    private PackageManager PM;
    private Context mContext;
    private String sNextMarker;

    /**------------------------------------------------------------------------------
     * @return String
     * @purpose XML Parser file list area
     * --------------------------------------------------------------------------------*/
    public String vParseXMLListOfItemToMap(String sXMLResponse, final String sFileslistTag,
            final LinkedHashMap<String, FileInfo> oMapFiles, final String sFilePath,
            final Enumeration.ListingFileType oListingFileType, final String sToken) {
        // Reset so that a response without NextMarker, or one that fails before it, returns null.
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
                // Capture is turned off at every start tag, so only the direct text of NextMarker,
                // URL and Prefix is collected. Text may arrive in several calls, hence the
                // appending.
                bStoringCharacters = false;
                if (localName.equals("Item")) {
                    // An Item still reaches endElement, which reads oFileInfo, so every Item must
                    // carry a Name attribute. Without one the resulting exception ends the parse
                    // in parseXml.
                    if (atts.getLength() != 0) {
                        String sFileName = atts.getValue("Name");
                        if (null != sFileName) {
                            oFileInfo = new FileInfo();
                            oFileInfo.setDeviceId("");
                            // Any casing of "dcim" is shown, and joined into the path, as "DCIM".
                            if (sFileName.toLowerCase(Locale.US).equals("dcim")) {
                                sFileName = sFileName.toUpperCase(Locale.US);
                            }
                            oFileInfo.setFileName(sFileName);
                            // At the root ("*") or in a bulk listing, the server's Path attribute
                            // is used as is. Otherwise the path is the parent plus the name, e.g.
                            // "1/Music" and "a.mp3" give "1/Music/a.mp3".
                            if (sFilePath.equals(ROOTPATH)) {
                                oFileInfo.setFilePath(atts.getValue("Path"));
                            } else {
                                if (oListingFileType != Enumeration.ListingFileType.BulkListing) {
                                    oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                                } else {
                                    oFileInfo.setFilePath(atts.getValue("Path"));
                                }
                            }

                            // The map key is computed from the path built above.
                            // vFillFavoritObjectOfName may rewrite the path and recompute the key,
                            // and endElement uses whichever key was set last.
                            oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                            /* Prepare for favorites */
                            if ((sFilePath.equals("1") || sFilePath.equals("2"))
                                    && oListingFileType == Enumeration.ListingFileType.ListByLevel) {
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

                        if (atts.getValue("ModificationDate") != null) {
                            if (!atts.getValue("ModificationDate").equals("")) {
                                // parseLong throws on non-numeric text, and parseXml then ends the
                                // parse with the entries already put kept. Empty values are
                                // skipped.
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

                        // This runs after vFillFavoritObjectOfName, so a non-empty Size replaces
                        // the negative marker size set there for a category entry.
                        if (atts.getValue("Size") != null) {
                            if (!atts.getValue("Size").toString().equals("")) {
                                long iFileLength = Long.parseLong(atts.getValue("Size"));
                                oFileInfo.setFileSize(iFileLength);
                            }
                        }

                        if (atts.getValue("FileFlags") != null) {
                            // Unlike the dates and the size, an empty FileFlags value is not
                            // skipped, so it ends the parse.
                            int iFileFlag = Integer.parseInt(atts.getValue("FileFlags"));
                            oFileInfo.setFileFlags(iFileFlag);
                        }
                        if (atts.getValue("ThumbURL") != null) {
                            // URL and Prefix must come before the Items, or the unset base and
                            // prefix are formatted as "null". Example: base "B", prefix "P",
                            // ThumbURL "t.jpg" and token "K" give
                            // "B?path=P/t.jpg&id=1111111&token=K&type=s".
                            String sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s",
                                    sBaseURL, sThumbPrefix, atts.getValue("ThumbURL"), "1111111", sToken);
                            oFileInfo.setThumbURL(sThumbURL);
                        }
                        // In listing "3" the package is the item path without its first two
                        // characters, e.g. "3/com.a.b" gives "com.a.b". Below that level it is
                        // taken from the parent path the same way.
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
                    // Entries named "100" and those whose path is "3" or "4" are parsed but never
                    // added. The map is keyed by the Base64 path, so a repeated path replaces the
                    // earlier entry but keeps its first position.
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFilePath().equals("3")
                            && !oFileInfo.getFilePath().equals("4"))
                        oMapFiles.put(oFileInfo.getFilePathBase64(), oFileInfo);

                    oFileInfo = null;
                } else if (localName.equals("NextMarker")) {
                    // An empty NextMarker is returned as null, the same as a missing one.
                    sNextMarker = !sbCurrentString.toString().equals("") ? sbCurrentString
                            .toString() : null;
                } else if (localName.equals("URL")) {
                    sBaseURL = sbCurrentString.toString();
                } else if (localName.equals("Prefix")) {
                    sThumbPrefix = sbCurrentString.toString();
                }

                // Also reset after every end tag, so text after a closing tag is not appended.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }

            // Maps a numbered name to a localized name, a negative size used as a tag, and a fixed
            // path. Under "2", the name "30" becomes path "2/30" with size -30; at the root it
            // becomes just "30". The size does not always follow the name: "35" gets -100. "1" and
            // "2" become the memory roots, and other names are left unchanged.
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
        // The marker set during this parse, or null.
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
        // The offer is stored only at the closing SpecialOffer tag, so a parse that fails earlier
        // stores nothing. SpecialOffer must open before the other elements, because Product and
        // the setters use Offer.
        parseXml(xmlResponse, new DefaultHandler() {
            SpecialOffer Offer;
            HashMap<String, String> Offer_Urls;
            HashMap<Integer, SpecialOffer.SpecialOfferItem> Products;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
                bStoringCharacters = false;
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
                    Products = new HashMap<Integer, SpecialOffer.SpecialOfferItem>();

                } else if (localName.equals("Product")) {
                    // Product attributes are read by position, not by name. Position 1 is the
                    // integer key. With four attributes the item gets 2 then 3; with five it gets
                    // 3, 2, 4. Any other count is skipped.
                    if (attributes.getLength() == 4) {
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
                    // Both URL lists share Offer_Urls. Each opening tag starts a new map, so a Url
                    // goes to the list opened last and the two lists never mix.
                    Offer_Urls = new HashMap<String, String>();
                } else if (localName.equals("StoreBannerURLs")) {
                    Offer_Urls = new HashMap<String, String>();
                } else if (localName.equals("Url")) {
                    // The first attribute becomes the key and the second the value.
                    Offer_Urls.put(attributes.getValue(0), attributes.getValue(1));
                }
            }

            @Override
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                if (localName.equals("OfferTitle")) {
                    Offer.setTitle(sbCurrentString.toString());
                } else if (localName.equals("OfferDutation")) {
                    // The text is not trimmed, so whitespace around the number makes valueOf throw
                    // and ends the parse.
                    Offer.setDuration(Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("Notification_Title")) {
                    Offer.setNotification_Title(sbCurrentString.toString());
                } else if (localName.equals("Notification_Msg")) {
                    Offer.setNotification_Msg(sbCurrentString.toString());
                } else if (localName.equals("Products")) {
                    Offer.setProducts(Products);
                } else if (localName.equals("StoreProductsURLs")) {
                    Offer.setStoreProductsUrls(Offer_Urls);
                } else if (localName.equals("StoreBannerURLs")) {
                    Offer.setStoreBannerUrls(Offer_Urls);
                } else if (localName.equals("SpecialOffer")) {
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

    /*********************************************************************************
     * SmartApps
     *********************************************************************************/

    private SmartApp App;
    private ArrayList<String> alBackupPaths;
    private boolean addPackage;
    public LinkedHashMap<String, SmartApp> alSmartApps;

    /*------------------------------------------------------------------------------------------
     * Purpose - Parse Smart Apps XML file and add the installed apps to linked hashmap
     * Return - void
     * -----------------------------------------------------------------------------------------*/
    public void vParceSmartApps(String xmlSmartApps) {
        // Rebuilt on every call. After a failed parse it holds the installed apps read so far.
        alSmartApps = new LinkedHashMap<String, SmartApp>();
        parseXml(xmlSmartApps, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("App")) {
                    // Attribute 0 is the package name. The install check made here decides at the
                    // App end tag whether the app is kept.
                    addPackage = GSUtilities.isPackageInstalled(mContext, attributes.getValue(0));
                    App = new SmartApp();
                    App.setPackageName(attributes.getValue(0));
                }
                if (localName.equals("Name")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                if (localName.equals("BackupPaths")) {
                    alBackupPaths = new ArrayList<String>();
                }
                if (localName.equals("Path")) {
                    String sPathPrefix = StorageUtil.getInternalSdcardPath();
                    // Boolean.valueOf gives false for anything but "true" in any case, so a
                    // missing or different flag selects the external card.
                    Boolean isInternal = Boolean.valueOf(attributes.getValue(0));
                    if (!isInternal) {
                        // With no external card path the internal prefix is kept.
                        if (!GSUtilities.isNullOrEmpty(StorageUtil.getExternalSdcardPath())) {
                            sPathPrefix = StorageUtil.getExternalSdcardPath();
                        }
                    }
                    // Example: prefix "/sd" and "Android/x" give "/sd/Android/x", and "/Android/x"
                    // gives the same without a doubled slash.
                    if (!attributes.getValue(1).startsWith("/")) {
                        sPathPrefix += "/";
                    }
                    alBackupPaths.add(sPathPrefix + attributes.getValue(1));
                }
            }

            @Override
            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                if (localName.equals("App")) {
                    // Keyed by package name, so a repeated package keeps the last App parsed.
                    if (addPackage)
                        alSmartApps.put(App.getPackageName(), App);
                }
                if (localName.equals("Name")) {
                    App.setName(sbCurrentString.toString());
                }
                if (localName.equals("BackupPaths")) {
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
        // Every failure is logged and swallowed here, including those thrown by the handlers.
        // Callers cannot tell a failed parse from a short one, and they keep whatever the handler
        // stored before the error.
        try {
            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            /* Parse the xml-data from the string through a UTF-8 reader. */
            ByteArrayInputStream stream = new ByteArrayInputStream(xmlToParse.getBytes("UTF-8"));
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8");
            sp.parse(is, handler);

        } catch (Exception e) {
            oG9Log.Log(functionName + " : Exception = " + oUtility.getErrorMessage(getClass(), e));
        }

    }
}
