/*
 * Maps a stored FileInfo path to a G9File by rebuilding an absolute path under either the internal
 * or the external SD card root. The two roots are read once, when the single shared instance is
 * built. generate(FileInfo) rewrites the path and then passes it to generate(String), which hands
 * it to G9File.getMediaG9File along with the stored context.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import java.io.File;

public class G9FileGenerator {
    private Context mContext;
    private String mInternalSdCardPath;
    private String mExternalSDCardPath;
    private static G9FileGenerator instance;
    /**
     * The instance is created on the first call only. Later calls return it and ignore their
     * context, so the first context passed is the one kept.
     */
    public static G9FileGenerator getInstance(Context context) {
        if (instance == null)
            instance = new G9FileGenerator(context);
        return instance;
    }

    private G9FileGenerator(Context context) {
        mContext = context;
        mInternalSdCardPath = StorageUtil.getInternalSdcardPath();
        mExternalSDCardPath = StorageUtil.getExternalSdcardPath();
    }

    public G9File generate(FileInfo fileInfo) {
        String path = fileInfo.getFilePath();
        File file = new File(path);
        String fileName = file.getName();
        // The character after the leading one picks the root: a path starting "/1" maps to the
        // internal card, and any other path maps to the external card.
        boolean isInternal = path.substring(1).startsWith("1");
        int index = -1;

        // Photo and video paths lose their first six characters and get a new leading slash. For
        // example, "/1abcdpic.jpg" becomes "/pic.jpg", which is then appended to the internal
        // root.
        if (UserExtensionsUtil.isPhoto(mContext, fileName) || UserExtensionsUtil.isVideo(mContext, fileName)) {
            index = 6;
            path = "/" + path.substring(index);
        }
        if (isInternal)
            return generate(mInternalSdCardPath + path);
        else return generate(mExternalSDCardPath + path);
    }

    public G9File generate(String path) {
        return G9File.getMediaG9File(mContext, path);
    }
}
