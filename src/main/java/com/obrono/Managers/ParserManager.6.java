package com.obrono.Managers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import vcard.io.ContactInviteInfo;

/**
 * Parses XML replies with SAX into public fields or caller lists. The text buffer and storing flag
 * are shared by every handler, so one instance must not parse two documents at the same time.
 */
public class ParserManager {
    // current string holder
    private StringBuffer sbCurrentString;
    // flag to see if should collect characters
    private boolean bStoringCharacters;
    /**
     * Paging marker from the last item listing; null when the reply had no NextMarker or an empty
     * one.
     */
    private String sNextMarker;
    private PackageManager PM;
    private Context mContext;
    public ArrayList<ContactInviteInfo> InvitedFriends;
    public ArrayList<Integer> alDeleteResponse;

    /**
     * Fills InvitedFriends with one entry per Friend element, in document order.
     */
    public void vParseJoinedFriendsXML(String xmlstr) {
        DefaultHandler dh = new DefaultHandler() {
            ContactInviteInfo inVitedInfo;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                // The list is created only when a Friends element starts. A second Friends element
                // would replace the list, dropping entries already read.
                if (localName.equals("Friends")) {
                    InvitedFriends = new ArrayList<ContactInviteInfo>();
                } else if (localName.equals("Friend")) {
                    inVitedInfo = new ContactInviteInfo();
                } else if (localName.equals("Name")) {
                    bStoringCharacters = true;
                    // A new buffer per element keeps earlier text out. Text is appended rather
                    // than assigned because SAX may split one text node across several
                    // characters() calls.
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
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text,
                    // which ends the parse.
                    int nStatus = Integer.valueOf(sbCurrentString.toString());
                    // Any status other than 0, 1 or 2 leaves the invited and joined flags
                    // untouched.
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
                    InvitedFriends.add(inVitedInfo);
                }
                // Cleared after every end tag, so whitespace between elements is never collected
                // into the next value.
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
     * Collects one integer per File element, in document order. The list is rebuilt on every call.
     */
    public void vParceDeletedFilesResponse(String xmlstr) {
        alDeleteResponse = new ArrayList<Integer>();
        DefaultHandler dh = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                // Collection stops at any start tag, so only text directly inside File is kept.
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
                        alDeleteResponse.add(Integer.valueOf(s));
                    } catch (Exception ex) {
                        // Unparsable or empty File text becomes 1000. This keeps the list one
                        // entry per File element, so positions still line up.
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
     * Appends the listed items to alFileInfo and returns the next paging marker, or null. URL and
     * Prefix must come before any Item that has ThumbURL. Otherwise the thumbnail link is built
     * with "null" in their places.
     */
    public String vParseXMLListOfItem(String xmlstr, String sRootPath, ArrayList<FileInfo> alFileInfo, String sFilePath, Enumeration.ListingFileType enumListingFileType, String sToken) {
        // Reset first so a page without NextMarker does not return the marker of an earlier call.
        sNextMarker = null;
        DefaultHandler dh = new DefaultHandler() {

            String sBaseURL;
            String sThumbPrefix;
            FileInfo oFileInfo = null;
            // the root path is identified thus.
            private final String ROOTPATH = "*";
            // for SD Card root paths, all non SD-Card root paths are numeric.
            private final String SDCARDROOT = "%1$s/%2$s";
            private final String SOME_OTHER_ROOT = "%1$s";
            private final String sIDPlaceholder = "1111111";

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                String sFileName = "";
                String sThumbURL = "";
                bStoringCharacters = false;
                if (localName.equals("Item") && atts.getLength() != 0) {

                    sFileName = atts.getValue("Name");

                    if (sFileName != null) {

                        oFileInfo = new FileInfo();
                        oFileInfo.setDeviceId("");
                        // The name is normalized before it is stored, so the path built from it
                        // below uses "DCIM" too.
                        if (sFileName.toLowerCase(Locale.US).equals("dcim")) {
                            sFileName = sFileName.toUpperCase(Locale.US);
                        }
                        oFileInfo.setFileName(sFileName);

                        // Below a known parent, the path is parent plus name. For example,
                        // "1/DCIM" and "a.jpg" give "1/DCIM/a.jpg". At the root "*", or for a bulk
                        // listing, the Path attribute is used as given.
                        if (!sFilePath.equals(ROOTPATH) && enumListingFileType != Enumeration.ListingFileType.BulkListing) {
                            oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                        } else {
                            oFileInfo.setFilePath(atts.getValue("Path"));
                        }

                        // Must follow the final path. vFillFavoritObjectOfName rewrites the path
                        // and so encodes it again.
                        oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                        // If this is the root folder (of internal and sd card) and we are
                        // listing by level
                        if ((sFilePath.equals("1") || sFilePath.equals("2")) && enumListingFileType == Enumeration.ListingFileType.ListByLevel) {
                            vFillFavoritObjectOfName(sFileName, false);
                        }

                        if (sFilePath.equals(ROOTPATH) && enumListingFileType == Enumeration.ListingFileType.ListByLevel) {
                            vFillFavoritObjectOfName(sFileName, true);

                        }
                    }


                    if (atts.getValue("IsFolder") != null)
                        oFileInfo.setIsFolder(atts.getValue("IsFolder").equals("1"));
                    if (atts.getValue("ModificationDate") != null && !atts.getValue("ModificationDate").equals("")) {
                        // Long.parseLong throws on non-numeric text. Only missing or empty
                        // attributes are skipped.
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
                    if (atts.getValue("FileFlags") != null) {
                        int i = Integer.parseInt(atts.getValue("FileFlags"));
                        oFileInfo.setFileStorageFlags(i);
                    }
                    if (atts.getValue("ThumbURL") != null) {
                        // For example, base "B", prefix "P", ThumbURL "a.jpg" and token "T" give
                        // "B?path=P/a.jpg&id=1111111&token=T&type=s".
                        sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL,
                                sThumbPrefix, atts.getValue("ThumbURL"), sIDPlaceholder,
                                sToken);
                        oFileInfo.setThumbURL(sThumbURL);
                    }

                    // here we set a package name for all the applications mode items.
                    if (sFilePath.equalsIgnoreCase("3")) {
                        // substring(2) drops the leading "3/". For example, "3/com.a" gives
                        // "com.a".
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
                        // substring(5) drops the leading "1/90/" or "2/90/". For a file, only the
                        // part before the next slash is kept. For example, "1/90/com.a/x.txt"
                        // gives "com.a". Such a file path must contain that slash, or substring(0,
                        // -1) throws.
                        String sPackageName = oFileInfo.getFilePath().substring(5);
                        if (!oFileInfo.isFolder()) {
                            int pos = sPackageName.indexOf("/");
                            sPackageName = sPackageName.substring(0, pos);
                        }
                        oFileInfo.setPackageName(sPackageName);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, sPackageName));
                    } else if (sFilePath.startsWith("1/90") || sFilePath.startsWith("2/90")) {
                        String sPackageName = sFilePath.substring(5);
                        if (!oFileInfo.isFolder()) {
                            int pos = sPackageName.indexOf("/");
                            sPackageName = sPackageName.substring(0, pos);
                        }
                        oFileInfo.setPackageName(sPackageName);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, sPackageName));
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
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // The null check makes an Item end tag without a created entry add nothing.
                if (localName.equals("Item") && oFileInfo != null) {
                    bStoringCharacters = false;

                    // Entries named "100" and the entries at paths "4" and "5" are left out of the
                    // result. The name tested here may already be a localized category name.
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFilePath().equals("4") && !oFileInfo.getFilePath().equals("5")) {
                        alFileInfo.add(oFileInfo);
                    }
                    // Cleared so the next Item starts from a new object and a stray end tag cannot
                    // add this one twice.
                    oFileInfo = null;
                } else if (localName.equals("NextMarker")) {
                    // Empty marker text is turned into null, which tells the caller there are no
                    // more pages.
                    sNextMarker = (sbCurrentString.toString().equals("") ? null : sbCurrentString.toString());
                } else if (localName.equals("URL")) {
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

            // Turns a numbered category folder into its display entry. It sets a localized name
            // from mContext, which must be non-null, and a negative marker size. It also sets a
            // path that is "10" at the root or "1/10" under drive "1". Names "1" and "2" become
            // the drive entries at paths "1" and "2". Unknown names are left unchanged.
            private void vFillFavoritObjectOfName(String sFileName, boolean fromROOT) {
                if (sFileName.equals("10")) {
                    // The marker sizes do not follow the folder numbers. For example, "35" gets
                    // -100 and "50" gets -40, so keep each pairing as it is.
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
        // Holds the marker stored by the NextMarker handling during this call.
        return sNextMarker;
    }
}
