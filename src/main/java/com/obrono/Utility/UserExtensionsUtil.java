/*
 * Sorts files into content categories by extension. Each category's extension list comes either
 * from built-in defaults or from a JSON string the app has stored. getUserExtensions(Context)
 * keeps the loaded map in a static field until setUserExtensions reloads it, and the per-category
 * getters cache list objects taken from that map. The is* predicates and getFolderType test a file
 * name's lowercased extension against those lists or against fixed names.
 * appendFolderTypeAccordingToExtension turns a bare extension into a "/source/code" path, and
 * isExportedFiles recognises the fixed exported-data extensions.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Access to extensions that the user has
 *
 */
public class UserExtensionsUtil {

    /**
     * The per-category fields hold the same list objects as the cached map's entries, not copies,
     * so they are only current while that map is.
     */
    private static ArrayList<String> sImageExtensions;
    private static ArrayList<String> sVideoExtensions;
    private static ArrayList<String> sMusicExtensions;
    private static ArrayList<String> sDocumentExtensions;
    /**
     * Keyed by category enum name. It is filled lazily by getUserExtensions(Context) and replaced
     * by setUserExtensions.
     */
    private static HashMap<String, ArrayList<String>> sUserExtensions;

    /**
     * Builds the whole map anew on each call rather than using the cached one. It returns null
     * when the map lacks the category, as when loading fell back to an empty map.
     */
    public static ArrayList<String> GetExtensionsByType(Context con, Enumeration.FileTypesCategory TypeName, boolean IsDefault)
    {
        HashMap<String , ArrayList<String>> userExtensionList = getUserExtensions(con,IsDefault);
        ArrayList<String> Extensions = userExtensionList.get(TypeName.name());
        return Extensions;
    }

    /**
     * There are two fallbacks. Stored JSON that is missing, unparsable or short of any category
     * gives the defaults for every category. An exception outside the inner block, such as from
     * reading storage, gives an empty map.
     */
    public static HashMap<String , ArrayList<String>> getUserExtensions(Context con, boolean IsDefault) {
        try
        {
            if(IsDefault) return GetDefaultExtensions();

            DataStorage storage = new DataStorage(con);
            final String typesJson = storage.sReadFileTypes();

            if(GSUtilities.isNullOrEmpty(typesJson)) return GetDefaultExtensions();

            HashMap<String , ArrayList<String>> extensions;
            try
            {
                JSONObject json_object= new JSONObject(typesJson);
                extensions = new HashMap<>();
                for (Enumeration.FileTypesCategory typeName : Enumeration.FileTypesCategory.values())
                {
                    // getString throws if a category key is absent, which sends the whole map to
                    // the defaults instead of mixing stored and default lists.
                    String extens = json_object.getString(typeName.name());

                    // The first and last characters are dropped and the rest is split on comma
                    // plus space. "[jpg, png]" gives ["jpg", "png"], "[]" gives an empty list, and
                    // "[jpg,png]" gives the single item "jpg,png". A value shorter than two
                    // characters throws here and falls back to the defaults. Items are not
                    // lowercased, while lookups lowercase the file's extension, so stored entries
                    // must be lowercase to match.
                    String s2 = extens.substring(1, extens.length()-1);//remove brackets that servers json is including
                    ArrayList<String> list = GSUtilities.isNullOrEmpty(s2) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s2.split(", ")));
                    extensions.put(typeName.name(), list);
                }

                if(extensions.isEmpty() || extensions.size() != Enumeration.FileTypesCategory.values().length)
                    throw new Exception("Empty Types Array OR Not Correct");
            }
            catch (Exception e)
            {
                extensions = GetDefaultExtensions();
            }
            return extensions;
        }catch (Exception e){
            return new HashMap<>();
        }
    }

    /**
     * Each call returns new ArrayList copies of the constant arrays, so a caller can change a list
     * without touching the constants or another call's result.
     */
    private static HashMap<String, ArrayList<String>> GetDefaultExtensions()
    {
        HashMap<String , ArrayList<String>> containerList = new HashMap<>();
        for (Enumeration.FileTypesCategory TypeName : Enumeration.FileTypesCategory.values())
            containerList.put(TypeName.name(), GetDefaultExtensionsByType(TypeName));
        return containerList;
    }
    /**
     * A category without a case here gets an empty list, so it matches no extension by default.
     */
    private static ArrayList<String> GetDefaultExtensionsByType(Enumeration.FileTypesCategory typeName)
    {
        ArrayList<String> list;
        switch (typeName)
        {
            case Photo:
                list = new ArrayList<>(Arrays.asList(G9Constant.PhotoTypes));
                break;
            case Video:
                list = new ArrayList<>(Arrays.asList(G9Constant.VideoTypes));
                break;
            case Music:
                list = new ArrayList<>(Arrays.asList(G9Constant.MusicTypes));
                break;
            case Documnet:
                list = new ArrayList<>(Arrays.asList(G9Constant.DocTypes));
                break;
            default:
                list = new ArrayList<>();
        }
        return list;
    }

    /**
     * The first call loads the map. Later calls return that same object until setUserExtensions
     * replaces it, and an empty map from a failed load is cached as well.
     */
    public static HashMap<String , ArrayList<String>> getUserExtensions(Context context) {
        if (sUserExtensions == null) {
            setUserExtensions(context);
        }
        return sUserExtensions;
    }

    /**
     * The per-category caches pick up the new map when its list is not the cached one.
     */
    public static void setUserExtensions(Context context) {
        sUserExtensions = getUserExtensions(context, false);
    }

    public static ArrayList<String> getImageExtensions(Context context) {
        // The cached list is the same object held in the map. It is refreshed whenever the map
        // holds a different list object, as happens after a reload.
        if (sImageExtensions == null || sImageExtensions != getUserExtensions(context).get(Enumeration.FileTypesCategory.Photo.name())) {
            sImageExtensions = getUserExtensions(context).get(Enumeration.FileTypesCategory.Photo.name());
        }
        return sImageExtensions;
    }

    public static ArrayList<String> getVideoExtensions(Context context) {
        if (sVideoExtensions == null || sVideoExtensions != getUserExtensions(context).get(Enumeration.FileTypesCategory.Video.name())) {
            sVideoExtensions = getUserExtensions(context).get(Enumeration.FileTypesCategory.Video.name());
        }
        return sVideoExtensions;
    }

    public static ArrayList<String> getMusicExtensions(Context context) {
        if (sMusicExtensions == null || sMusicExtensions != getUserExtensions(context).get(Enumeration.FileTypesCategory.Music.name())) {
            sMusicExtensions = getUserExtensions(context).get(Enumeration.FileTypesCategory.Music.name());
        }
        return sMusicExtensions;
    }

    public static ArrayList<String> getDocumentExtensions(Context context) {
        if (sDocumentExtensions == null || sDocumentExtensions != getUserExtensions(context).get(Enumeration.FileTypesCategory.Documnet.name())) {
            sDocumentExtensions = getUserExtensions(context).get(Enumeration.FileTypesCategory.Documnet.name());
        }
        return sDocumentExtensions;
    }

    public static boolean isUnSupportedType(String file) {
        // Checks the fixed unsupported list, never the user's lists. The extension is lowercased
        // with Locale.ROOT before matching.
        return Arrays.asList(G9Constant.UnsupportedTypes).contains(FilenameUtils.getExtension(file).toLowerCase(Locale.ROOT));
    }

    /**
     * FilenameUtils.getExtension takes the text after the last dot, so "IMG_01.JPG" checks "jpg"
     * and "archive.tar.gz" checks "gz".
     */
    public static boolean isPhoto(Context context, String fileName) {
        return getImageExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT));
    }

    public static boolean isVideo(Context context, String fileName) {
        return getVideoExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT));
    }

    public static boolean isMusic(Context context, String fileName) {
        return getMusicExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT));
    }

    public static boolean isDocument(Context context, String fileName) {
        return getDocumentExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT));
    }

    public static boolean isContact(Context context, String fileName) {
        return FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT).equals("contacts");
    }

    public static boolean isSMS(Context context, String fileName){
        String ext = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT);
        return ext.equals("jsonmessages") || ext.equals("messages");
    }
    public static boolean isCalls(Context context, String fileName){
        String ext = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT);
        return ext.equals("calllog") || ext.equals("jsoncalllog");
    }
    public static boolean isCalendars(Context context, String fileName){
        return FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT).equals("calendars");
    }
    public static boolean isBookmarks(Context context, String fileName){
        return FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT).equals("bookmarks");
    }
    public static boolean isSettings(Context context, String fileName){
        return FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT).equals("settings");
    }
    /**
     * Only the file's extension, lowercased, is passed on, because the three-argument overload
     * compares its fileName argument directly with extensions.
     */
    public static String appendFolderTypeAccordingToExtension(Context context, File file) {
        String fileName = GSUtilities.sGetFileExtension(file.getName()).toLowerCase(Locale.ROOT);
        return appendFolderTypeAccordingToExtension(context, fileName);
    }

    /**
     * This overload assumes a local path, so its result always starts with "/1/".
     */
    public static String appendFolderTypeAccordingToExtension(Context context, String fileName) {
        return appendFolderTypeAccordingToExtension(context,true, fileName);
    }

    public static Enumeration.FolderType getFolderType(Context context, File file) {
        return getFolderType(context, file.getName());
    }

    /**
     * The tests run in a fixed order and the first match wins, so an extension listed under both
     * photo and video gives Photos. Here video is checked before document, whereas
     * appendFolderTypeAccordingToExtension checks document before video.
     */
    public static Enumeration.FolderType getFolderType(Context context, String fileName) {
        if (isPhoto(context,fileName)) return Enumeration.FolderType.Photos;
        if (isMusic(context,fileName)) return Enumeration.FolderType.Music;
        if (isVideo(context,fileName)) return Enumeration.FolderType.Video;
        if (isDocument(context,fileName)) return Enumeration.FolderType.Documents;
        if (isContact(context,fileName)) return Enumeration.FolderType.Contacts;
        if (isSMS(context,fileName)) return Enumeration.FolderType.SMS;
        if (isCalls(context,fileName)) return Enumeration.FolderType.CallLog;
        if (isCalendars(context,fileName)) return Enumeration.FolderType.Calendars;
        if (isBookmarks(context,fileName)) return Enumeration.FolderType.BookMark;
        if (isSettings(context,fileName))  return Enumeration.FolderType.Settings;
        else return Enumeration.FolderType.NotSet;
    }

    /**
     * fileName must already be a bare extension. The fixed names are matched exactly, without
     * lowercasing; only the list lookups lowercase it. The source is "1" for a local path and "2"
     * otherwise, joined with a category code. Local "contacts" gives "/1/10"; non-local "JPG"
     * gives "/2/50" when "jpg" is in the photo list; anything unmatched ends in "/999".
     */
    public static String appendFolderTypeAccordingToExtension(Context context, boolean bIsLocalPath, String fileName) {
        String sourceType;

        if(bIsLocalPath)
            sourceType = "1";
        else
            sourceType = "2";

        if (fileName.equals("contacts"))
            return String.format("/%1$s/%2$s", sourceType, "10");
        if (fileName.equals("messages") || fileName.equals("jsonmessages"))
            return String.format("/%1$s/%2$s", sourceType, "30");
        if (fileName.equals("calendars"))
            return String.format("/%1$s/%2$s", sourceType, "80");
        if (fileName.equals("calllog") || fileName.equals("jsoncalllog"))
            return String.format("/%1$s/%2$s", sourceType, "20");

        // contacts, messages, calendars and call logs are tested before the lists and keep their
        // codes even if a list holds them. bookmarks, settings, wallpaper and smartapps are tested
        // after, so a list entry with one of those names wins.
        if (getImageExtensions(context).contains(fileName.toLowerCase(Locale.ROOT)))
            return String.format("/%1$s/%2$s", sourceType, "50");
        if (getMusicExtensions(context).contains(fileName.toLowerCase(Locale.ROOT)))
            return String.format("/%1$s/%2$s", sourceType, "60");
        if (getDocumentExtensions(context).contains(fileName.toLowerCase(Locale.ROOT)))
            return String.format("/%1$s/%2$s", sourceType, "40");
        if (getVideoExtensions(context).contains(fileName.toLowerCase(Locale.ROOT)))
            return String.format("/%1$s/%2$s", sourceType, "70");
        if (fileName.equals("bookmarks"))
            return String.format("/%1$s/%2$s", sourceType, "35");
        if (fileName.equals("settings")|| fileName.equals("wallpaper"))
            return String.format("/%1$s/%2$s", sourceType, "37");
        if(fileName.equals("smartapps"))
            return String.format("/%1$s/%2$s", sourceType, "90");
        return String.format("/%1$s/%2$s", sourceType, "999");

    }

    /**
     * The extension is compared as returned, without lowercasing here. "wallpaper" and
     * "smartapps", which have folder codes above, are not counted as exported files.
     */
    public static boolean isExportedFiles(FileInfo file)
    {
        String fileExtension = GSUtilities.sGetFileExtension(file.getFileName());
        return fileExtension.equals("contacts") || fileExtension.equals("calllog") ||
                fileExtension.equals("jsoncalllog") || fileExtension.equals("bookmarks") ||
                fileExtension.equals("messages") || fileExtension.equals("jsonmessages") ||
                fileExtension.equals("settings") || fileExtension.equals("calendars");
    }
}
