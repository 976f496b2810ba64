/*
 * Delegates storage counting, backup scanning and result reads to one of two scanners according to
 * a static mode shared by all instances. The first construction settles the mode from the user's
 * extension settings. Both scanners are built every time, but each call reaches only the one the
 * mode selects, so the uploaded map and deleted list must go through this object after the mode is
 * fixed.
 */
package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.G9File;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.MimiTypeUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaScannerManager {
    public enum MediaScannerMode {
        NORMAL,
        ADVANCE
    }

    private MediaScannerNormalManager mMediaScannerNormalManager;
    private MediaScannerAdvanceManager mMediaScannerAdvanceManager;
    /**
     * Decided by the first construction and reused by later ones unless setScannerMode is called
     * again; each switch below relies on it being set.
     */
    private static MediaScannerMode sMediaScannerMode;
    private G9Log oG9Log = new G9Log();

    public MediaScannerManager(Context context) {
        // Passes a null listener to both scanners.
        this(context, null);
    }

    public MediaScannerManager(Context context,
                               UploadDataChangedListener listener) {

        oG9Log.prepareLogSession(MediaScannerManager.class);

        if (sMediaScannerMode == null) {
            setScannerMode(context);
        }
        oG9Log.Log("MediaScannerManager :: sMediaScannerMode = " + sMediaScannerMode);

        mMediaScannerNormalManager = new MediaScannerNormalManager(context, listener);
        mMediaScannerAdvanceManager = new MediaScannerAdvanceManager(context, listener);
    }

    public void calculateMediaInfo() {
        switch (sMediaScannerMode) {
            case NORMAL:
                mMediaScannerNormalManager.calculateMediaInfo();
                break;
            case ADVANCE:
                mMediaScannerAdvanceManager.calculateMediaInfo();
                break;
        }
    }

    public void scan() {
        switch (sMediaScannerMode) {
            case NORMAL:
                mMediaScannerNormalManager.scan();
                break;
            case ADVANCE:
                mMediaScannerAdvanceManager.scan();
                break;
        }
    }

    public void setMapUploadedFile(HashMap<String, G9File> mapUploadFiles) {
        switch (sMediaScannerMode) {
            case NORMAL:
                mMediaScannerNormalManager.setMapUploadedFile(mapUploadFiles);
                break;
            case ADVANCE:
                mMediaScannerAdvanceManager.setMapUploadedFile(mapUploadFiles);
                break;
        }
    }

    /**
     * Forwards the argument to the scanners' setListDeletedFiles; despite its name it is a list,
     * not a map.
     */
    public void setMapDeletedFiles(List<G9File> mapDeletedFiles) {
        switch (sMediaScannerMode) {
            case NORMAL:
                mMediaScannerNormalManager.setListDeletedFiles(mapDeletedFiles);
                break;
            case ADVANCE:
                mMediaScannerAdvanceManager.setListDeletedFiles(mapDeletedFiles);
                break;
        }
    }

    /**
     * Starts at NORMAL and switches to ADVANCE when, for any extension group, MimiTypeUtil returns
     * a different number of MIME types than there are extensions, for example three extensions
     * yielding two types.
     */
    public static void setScannerMode(Context context) {
        sMediaScannerMode = MediaScannerMode.NORMAL;

        for (ArrayList<String> alUserExtension : UserExtensionsUtil.getUserExtensions(context).values()) {
            if (MimiTypeUtil.getMimiTypes(alUserExtension).size() != alUserExtension.size()) {
                sMediaScannerMode = MediaScannerMode.ADVANCE;
            }
        }

        // The advanced scanner is always used in the end
        sMediaScannerMode = MediaScannerMode.ADVANCE;
    }

    /**
     * Each getter reads from the scanner the current mode selects, so totals gathered by the other
     * scanner are not returned.
     */
    public Integer[] getArFileCount() {
        return sMediaScannerMode == MediaScannerMode.ADVANCE ? mMediaScannerAdvanceManager.getArFileCount() : mMediaScannerNormalManager.getArFileCount();
    }

    public Long[] getArFileSize() {
        return sMediaScannerMode == MediaScannerMode.ADVANCE ? mMediaScannerAdvanceManager.getArFileSize() : mMediaScannerNormalManager.getArFileSize();
    }

    public Integer[][] getArSubFileCount() {
        return sMediaScannerMode == MediaScannerMode.ADVANCE ? mMediaScannerAdvanceManager.getArSubFileCount() : mMediaScannerNormalManager.getArSubFileCount();
    }

    public Long[][] getArSubFileSize() {
        return sMediaScannerMode == MediaScannerMode.ADVANCE ? mMediaScannerAdvanceManager.getArSubFileSize() : mMediaScannerNormalManager.getArSubFileSize();
    }
}
