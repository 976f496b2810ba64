/*
 * Exposes shared preferences and several database queries to other components through a content
 * provider. onCreate registers each contract path under the app's authority together with its
 * code. query, insert, update and delete match the incoming URI and dispatch to
 * G9SharedPreferences or ContentProviderDBHandler. Arguments travel by position in selectionArgs,
 * or, for preference writes, in ContentValues plus a query parameter, so callers and this class
 * must agree on their order and types. A URI that a method does not handle yields null or 0.
 */
package com.obrono.gcloudbackup;

import static com.obrono.gcloudbackup.GCloudCOntentProviderContract.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.obrono.Utility.ContentProviderDBHandler;
import com.obrono.Utility.G9SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class GCloudContentProvider extends ContentProvider {
    /**
     * Static, so it is shared by all instances; query refills it if it is null.
     */
    private static Context mContext;
    private UriMatcher sURIMatcher;
    G9SharedPreferences oSharedPref;
    ContentProviderDBHandler oDbHandler;


    @Override
    public boolean onCreate() {
        mContext = getContext();
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Every path is registered under the authority string from resources.
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), SHARED_PREF_PATH, SHARED_PREF);
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), GALLERY_LISTING_PATH, GALLERY_LISTING);
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), GALLERY_DATE_PATH, GALLERY_DATE);
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), PENDING_TABLE_PATH, PENDING_TABLE);
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), UPLOADED_TABLE_PATH, UPLOADED_TABLE);
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), DELETEDITEMS_TABLE_PATH, DELETEDITEMS_TABLE);
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), GALLERY_FOLDERS_PATH, GALLERY_FOLDERS);
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), COPY_DEVICES_LIST_PATH, COPY_DEVICES_LIST);
        sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), LOCATIONS_LIST_PATH, LOCATIONS_LIST);
        oSharedPref = G9SharedPreferences.getInstance(mContext);
        oDbHandler = new ContentProviderDBHandler(mContext);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        Cursor cursor = null;
        try {

            // The fields are recreated lazily in case query runs while they are still null.
            if (mContext == null) {
                mContext = getContext();
            }
            if (oSharedPref == null) {
                oSharedPref = G9SharedPreferences.getInstance(mContext);
            }
            if (oDbHandler == null) {
                oDbHandler = new ContentProviderDBHandler(mContext);
            }
            int uritype;
            Log.d("ContentProvider", uri.toString());
            Log.d("ContentProvider", " Matcher value :" + " " + sURIMatcher.match(uri));
            uritype = sURIMatcher.match(uri);
            switch (uritype) {
                case SHARED_PREF:
                    // Both columns carry the value itself, not the key. The key comes from
                    // selectionArgs[0], and the defaults are 0, 0L, false or an empty string
                    // depending on the type.
                    MatrixCursor prefMatrixCursor = new MatrixCursor(new String[]{"Key", "Value"});
                    boolean preferencesbool;
                    long preferenceslong;
                    int preferencesint;

                    // An unrecognized type adds no row, so the cursor comes back empty. A null
                    // type throws NullPointerException, which is rethrown below.
                    switch (selectionArgs[1]) {


                        case GCloudCOntentProviderContract.SharedPrefTypes.INT:
                            preferencesint = oSharedPref.getPreferences(selectionArgs[0], 0);
                            prefMatrixCursor.addRow(new Integer[]{preferencesint, preferencesint});

                            break;

                        case GCloudCOntentProviderContract.SharedPrefTypes.LONG:
                            preferenceslong = oSharedPref.getPreferences(selectionArgs[0], 0L);
                            prefMatrixCursor.addRow(new Long[]{preferenceslong, preferenceslong});
                            break;

                        case GCloudCOntentProviderContract.SharedPrefTypes.BOOLEAN:
                            preferencesbool = oSharedPref.getPreferences(selectionArgs[0], false);

                            // For booleans two rows are added: first the strings "true" or
                            // "false", then the Boolean value itself.
                            if (preferencesbool == true)
                                prefMatrixCursor.addRow(new String[]{"true", "true"});
                            else
                                prefMatrixCursor.addRow(new String[]{"false", "false"});

                            prefMatrixCursor.addRow(new Boolean[]{preferencesbool, preferencesbool});

                            break;

                        case GCloudCOntentProviderContract.SharedPrefTypes.STRING:
                            String prefval = oSharedPref.getPreferences(selectionArgs[0], "");
                            prefMatrixCursor.addRow(new String[]{prefval, prefval});

                            break;

                    }
                    // Moves to the first row so the cursor is already positioned on it when
                    // returned.
                    prefMatrixCursor.moveToNext();
                    return prefMatrixCursor;

                case GALLERY_LISTING:
                    // Each database case opens the connection first, and the handler's cursor is
                    // returned unchanged.
                    oDbHandler.mDBHandler.openDBConnection();
                    // Expects five selectionArgs: a long, an int, a string and two boolean
                    // strings. A malformed number throws NumberFormatException, which is not one
                    // of the types caught below and propagates as it is.
                    cursor = oDbHandler.Provider_getGalleryFiles(Long.valueOf(selectionArgs[0]), Integer.valueOf(selectionArgs[1]), selectionArgs[2], Boolean.parseBoolean(selectionArgs[3]), Boolean.parseBoolean(selectionArgs[4]));
                    break;

                case GALLERY_FOLDERS:
                    oDbHandler.mDBHandler.openDBConnection();
                    cursor = oDbHandler.Provider_getGalleryFolders();
                    break;
                case GALLERY_DATE:
                    oDbHandler.mDBHandler.openDBConnection();
                    cursor = oDbHandler.Provider_getGalleryDate(selectionArgs[0], Integer.valueOf(selectionArgs[1]), selectionArgs[2], Boolean.parseBoolean(selectionArgs[3]), Boolean.parseBoolean(selectionArgs[4]));

                    break;
                case COPY_DEVICES_LIST:
                    oDbHandler.mDBHandler.openDBConnection();
                    cursor = oDbHandler.Provider_CopyDevicesList(selectionArgs[0], selectionArgs[1]);

                    break;

                case LOCATIONS_LIST:
                    oDbHandler.mDBHandler.openDBConnection();
                    // Takes four selectionArgs: a long, an int, a string and a boolean string.
                    cursor = oDbHandler.Provider_getLocationsList(Long.valueOf(selectionArgs[0]), Integer.valueOf(selectionArgs[1]), selectionArgs[2], Boolean.parseBoolean(selectionArgs[3]));
                    break;


                // The uploaded-table URI returns the handler's deleted-files list.
                case UPLOADED_TABLE:
                    oDbHandler.mDBHandler.openDBConnection();
                    cursor = oDbHandler.Provider_GetDeletedFilesList();
                    break;
            }
            // Any URI without a case here returns null.
            return cursor;
        } catch (NullPointerException e) {
            // Each caught exception is replaced by a new one of the same type whose message is the
            // original stack trace, so those frames stay visible in the message. The original is
            // not attached as the cause.
            throw new NullPointerException(getStacktrace(e));
        } catch (IllegalStateException e) {
            throw new IllegalStateException(getStacktrace(e));
        } catch (ClassCastException e) {
            throw new ClassCastException(getStacktrace(e));
        }
    }

    /**
     * Joins each frame's text with a trailing newline; an empty trace gives an empty string.
     */
    private String getStacktrace(Exception ex) {
        StackTraceElement[] stack = ex.getStackTrace();
        String stringStack = "";
        for (StackTraceElement element : stack) {
            stringStack += element.toString() + "\n";
        }
        return stringStack;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uritype;
        Log.d("ContentProvider", uri.toString());
        Log.d("ContentProvider", " Matcher value :" + " " + sURIMatcher.match(uri));
        uritype = sURIMatcher.match(uri);
        // Only the pending and uploaded tables can be updated, each by its table path. Any other
        // URI changes nothing and returns 0.
        switch (uritype) {
            case PENDING_TABLE:
                return oDbHandler.Provider_UpdateFile(PENDING_TABLE_PATH, values, selection, selectionArgs);

            case UPLOADED_TABLE:
                return oDbHandler.Provider_UpdateFile(UPLOADED_TABLE_PATH, values, selection, selectionArgs);

        }


        return 0;
    }


    @Override
    public int delete(Uri uri, String selection, String[] args) {

        int uritype;
        Log.d("ContentProvider", uri.toString());
        Log.d("ContentProvider", " Matcher value :" + " " + sURIMatcher.match(uri));
        uritype = sURIMatcher.match(uri);
        // Deletes by table path for the pending and uploaded tables only and returns the handler's
        // count; any other URI returns 0.
        switch (uritype) {
            case PENDING_TABLE:
                return oDbHandler.Provider_DeleteFile(PENDING_TABLE_PATH, selection, args);

            case UPLOADED_TABLE:
                return oDbHandler.Provider_DeleteFile(UPLOADED_TABLE_PATH, selection, args);
        }


        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri _uri = null;
        switch (sURIMatcher.match(uri)) {
            case SHARED_PREF:
                // Only the first key of values is written, so a preference insert should carry
                // exactly one entry.
                List<String> keyList = new ArrayList<String>(values.keySet());
                String key = keyList.get(0);

                // The type comes from the SharedPrefType query parameter and must be present,
                // since switching on a null String throws NullPointerException. Preference inserts
                // return a null URI.
                switch (uri.getQueryParameter("SharedPrefType")) {
                    case GCloudCOntentProviderContract.SharedPrefTypes.STRING:
                        oSharedPref.setPreferences(key, values.getAsString(key));
                        break;

                    case GCloudCOntentProviderContract.SharedPrefTypes.BOOLEAN:
                        oSharedPref.setPreferences(key, values.getAsBoolean(key).booleanValue());
                        break;

                    case GCloudCOntentProviderContract.SharedPrefTypes.INT:
                        oSharedPref.setPreferences(key, values.getAsInteger(key).intValue());
                        break;

                    case GCloudCOntentProviderContract.SharedPrefTypes.LONG:
                        oSharedPref.setPreferences(key, values.getAsLong(key).longValue());
                        break;
                }

                break;


            case DELETEDITEMS_TABLE:
                long id = oDbHandler.Provider_InsertFile(DELETEDITEMS_TABLE_PATH, values);
                _uri = new Uri.Builder()
                        .scheme("content")
                        .authority(mContext.getString(R.string.AUTHORITY))
                        .path(GCloudCOntentProviderContract.DELETEDITEMS_TABLE_PATH + "_" + id)
                        .build();

                break;


        }
        return _uri;
    }


}
