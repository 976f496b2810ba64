/*
 * Holds the constants shared by GCloudContentProvider and its callers. They are the path segments
 * the provider registers under its authority, each paired with the integer code its UriMatcher
 * returns. They also include the string values callers pass to pick a shared-preference type, a
 * gallery date kind or gallery selection defaults.
 */
package com.obrono.gcloudbackup;

import android.net.Uri;

public class GCloudCOntentProviderContract {
    /**
     * BASE_PATH is a compile-time constant, so this forward reference already sees its value. The
     * resulting URI has an empty authority followed by that path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content:///" + GCloudCOntentProviderContract.BASE_PATH);
    public static final String BASE_PATH = "GCloudInfo";
    public static final String SHARED_PREF_PATH = "SharePref";
    public static final int SHARED_PREF = 10;
    public static final String PENDING_TABLE_PATH = "uploadstore";
    public static final String UPLOADED_TABLE_PATH = "uploadedfile";
    public static final String DELETEDITEMS_TABLE_PATH = "DeletedItems";
    public static final int PENDING_TABLE = 1;
    public static final int UPLOADED_TABLE = 2;
    public static final int DELETEDITEMS_TABLE = 3;
    public static final int GALLERY_LISTING = 20;
    public static final String GALLERY_LISTING_PATH = "Gallery_Listing";
    public static final int GALLERY_DATE = 21;
    public static final String GALLERY_DATE_PATH = "Gallery_GetDates";
    public static final int GALLERY_FOLDERS = 22;
    public static final String GALLERY_FOLDERS_PATH = "Gallery_GetFolders";
    public static final int COPY_DEVICES_LIST = 23;
    public static final String COPY_DEVICES_LIST_PATH = "CopyDevicesList";
    public static final int LOCATIONS_LIST = 24;
    public static final String LOCATIONS_LIST_PATH = "Location_Listing";

    /**
     * Names the value type of a shared-preference request. query reads it from selectionArgs[1],
     * and insert reads it from the SharedPrefType query parameter.
     */
    public interface SharedPrefTypes {
        public String STRING = "String";
        public String BOOLEAN = "Boolean";
        public String INT = "Int";
        public String LONG = "Long";
    }

    public interface GalleryDatesType {
        public String LAST_DATE = "Last";
        public String FIRST_DATE = "First";
    }

    public interface GallerySelectionsParams {


        public String FILE_TYPE_DEFAULT = "10";
        public String MILLIS_DEFAULT = "0";


    }


}
