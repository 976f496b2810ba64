/*
 * Reads metadata of one media file at a time: EXIF tags for photos, creation time and duration for
 * videos, duration for music, and the file size for any file. getInstance returns a single shared
 * instance, and every getter reads the file last passed to setFile. So setFile must come first,
 * and calls for one file must not be mixed with setFile for another. setFile loads EXIF only when
 * the name is a photo's. Without EXIF, every tag reads as "", and most photo getters then fall
 * back to 0 or an empty value.
 */
package com.obrono.timeline;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.obrono.Utility.FFmpegWrapper;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserExtensionsUtil;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class G9MediaDetails {
    /**
     * getDuration returns -99 when a music file cannot be prepared. It returns 0 when the player
     * reports -1, or when the file is missing or of another kind.
     */
    public static final int DURATION_NOT_SUPPORTED = -99;
    public static final int DURATION_NOT_SET = 0;

    /**
     * Sentinel used only by isPhotoCorrupt, to tell an absent Orientation tag from the "normal"
     * orientation.
     */
    private static final int NO_ORIENTAION = -1;
    private Context mContext;
    private MediaMetadataRetriever mRetriever;
    private File mFile;
    private ExifInterface mExif;
    private static G9MediaDetails mMediaDetails;
    /**
     * setFile does not reset these, and neither does getLocation when GPS tags are missing. They
     * keep the last computed values, 0 at first.
     */
    private float latitude, longitude;

    private G9Log oG9Log;

    /**
     * The context of the first call is kept; contexts passed later are ignored.
     */
    public static G9MediaDetails getInstance(Context context) {
        if (mMediaDetails == null)
            mMediaDetails = new G9MediaDetails(context);

        return mMediaDetails;
    }

    G9MediaDetails(Context context) {
        this.mContext = context;
        oG9Log = new G9Log();
        mRetriever = new MediaMetadataRetriever();
    }

    public void setFile(String path) {
        setFile(new File(path));
    }

    /**
     * mExif is cleared first, so a file that is not a photo, or whose EXIF fails to load, leaves
     * it null. StackOverflowError is an Error, not an Exception, so it needs its own catch.
     */
    public void setFile(File file) {
        this.mFile = file;
        mExif = null;
        if (UserExtensionsUtil.isPhoto(mContext, getTitle())) {
            try {
                mExif = new ExifInterface(getPath());
            } catch (Exception e) {
                oG9Log.Log("G9MediaDetails : Error in get ExifInterface: " + getPath());
            } catch (StackOverflowError e) {
                oG9Log.Log("G9MediaDetails : StackOverflowError in get ExifInterface: " + getPath());
            }
        }
    }

    /**
     * Returns "" when the tag is absent and also when mExif is null, because the resulting
     * NullPointerException is caught.
     */
    private String getExifTag(String TagName) {
        String result = "";
        try {
            if (mExif.getAttribute(TagName) != null)
                result = mExif.getAttribute(TagName);

        } catch (NullPointerException e) {
            oG9Log.Log("Exif Tag: " + TagName + ":: Returned null");
        }
        return result;
    }

    public String getTitle() {
        return mFile.exists() ? mFile.getName() : "";
    }

    /**
     * A missing file gives defaultDate. Photos parse DateTimeOriginal in the device's default time
     * zone. Videos parse FFmpegWrapper's creation time as GMT. If either parse fails, for instance
     * on an empty tag, the file's lastModified is used. For other file types, or a result of 0,
     * defaultDate comes back.
     */
    public long getDate(long defaultDate) {
        if (!mFile.exists()) {
            return defaultDate;
        }
        long timestamp = 0;
        if (UserExtensionsUtil.isPhoto(mContext, this.getTitle())) {
            try {
                String sDateValue = getExifTag("DateTimeOriginal");
                DateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                Date mDate = format.parse(sDateValue);
                timestamp = new Timestamp(mDate.getTime()).getTime();
            } catch (Exception e) {
                timestamp = mFile.lastModified();
                oG9Log.Log("G9MediaDetails : ExifInterface : Error in parsing date. ");
            }
        } else if (UserExtensionsUtil.isVideo(mContext, this.getTitle())) {
            try {
                FFmpegWrapper fFmpegWrapper = new FFmpegWrapper(mContext);
                String sDateValue = fFmpegWrapper.GetVideoCreationTime(this.getPath());

                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date mDate = f.parse(sDateValue);
                timestamp = new Timestamp(mDate.getTime()).getTime();
            } catch (Exception e) {
                timestamp = mFile.lastModified();
                oG9Log.Log("G9MediaDetails : FFmpegWrapper : Error in parsing date. ");
            }
        }
        return timestamp > 0 ? timestamp : defaultDate;

    }

    /**
     * Video duration comes from METADATA_KEY_DURATION, in milliseconds. A result of "0", or one
     * rejected by isNullOrEmpty, leaves 0. A non-numeric string makes Long.valueOf throw, and that
     * happens outside the try.
     */
    public long getDuration() {
        if (!mFile.exists()) {
            return 0;
        }
        long duration = 0;

        if (UserExtensionsUtil.isVideo(mContext, getTitle())) {
            String durationStr = "0";
            try {
                mRetriever.setDataSource(getPath());
                durationStr = mRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Exception e) {
                oG9Log.Log("G9MediaDetails : getDuration :: Video " + e.getMessage());

            }

            if (!GSUtilities.isNullOrEmpty(durationStr) && !durationStr.equals("0")) {
                duration = Long.valueOf(durationStr);
            }

        } else if (UserExtensionsUtil.isMusic(mContext, getTitle())) {
            MediaPlayer mPlayer = new MediaPlayer();
            long mdur = DURATION_NOT_SUPPORTED;
            try {
                mPlayer.setDataSource(getPath());
                mPlayer.prepare();
                mdur = mPlayer.getDuration();
            } catch (Exception e) {
                oG9Log.Log("G9MediaDetails : getDuration :: Music " + e.getMessage());
            }
            // Runs even after a failed prepare, so the native player is always released.
            mPlayer.reset();
            mPlayer.release();
            // the player reports -1 when the duration is unknown
            duration = (mdur == -1) ? DURATION_NOT_SET : mdur;
        }
        return duration;
    }


    /**
     * A missing tag gives 0.
     */
    public int getWidthImage() {
        // A non-numeric tag makes Integer.valueOf throw; getHeightImage behaves the same.
        String sWidth = getExifTag("ImageWidth");
        return sWidth.isEmpty() ? 0 : Integer.valueOf(sWidth);
    }

    public int getHeightImage() {
        String sHeight = getExifTag("ImageLength");
        return sHeight.isEmpty() ? 0 : Integer.valueOf(sHeight);
    }

    /**
     * Unlike the width and height getters, this one has no empty check, so a missing tag throws
     * NumberFormatException. For 4000 x 3000, the product is 12000000 / 1000000, which gives "12.0
     * megapixels". The product is computed in int before the division.
     */
    public String getMegapixels() {
        int width = Integer.valueOf(getExifTag("ImageWidth"));
        int height = Integer.valueOf(getExifTag("ImageLength"));

        double math = 1000000;
        double calcMegapixels = width * height / math;
        DecimalFormat df = new DecimalFormat("0.0");
        String megapixels = df.format(calcMegapixels);
        return megapixels.concat(" megapixels");
    }

    /**
     * Maps the EXIF codes 1, 6, 3 and 8 to 0, 90, 180 and 270 degrees. A missing tag and the
     * mirrored codes give 0; a non-numeric tag throws.
     */
    public int getOrientation() {
        int result = 0;
        String sCode = getExifTag("Orientation");
        int extifCode = sCode.isEmpty() ? 0 : Integer.valueOf(sCode);
        switch (extifCode) {
            case (ExifInterface.ORIENTATION_NORMAL):
                result = 0;
                break;
            case (ExifInterface.ORIENTATION_ROTATE_90):
                result = 90;
                break;
            case (ExifInterface.ORIENTATION_ROTATE_180):
                result = 180;
                break;
            case (ExifInterface.ORIENTATION_ROTATE_270):
                result = 270;
                break;
        }
        return result;
    }

    /**
     * The size is divided by 1024 step by step: 512 bytes gives "512.00 B", 2048 gives "2.00 KB"
     * and 3145728 gives "3.00 MB". A missing file gives "0.00 B".
     */
    public String getSize() {
        double fileSize = mFile.exists() ? mFile.length() : 0;
        fileSize /= 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        String size;
        if (fileSize < 1)
            size = df.format(fileSize * 1024).concat(" B");
        else {
            fileSize /= 1024;
            if (fileSize < 1)
                size = df.format(fileSize * 1024).concat(" KB");
            else
                size = df.format(fileSize).concat(" MB");
        }
        return size;
    }

    public String getMarker() {
        return getExifTag("Make");
    }

    public String getModel() {
        return getExifTag("Model");
    }

    /**
     * Only an EXIF value of exactly "0" gives "No flash"; any other value, including "" from a
     * missing tag, gives "Flash".
     */
    public String getFlash() {
        return getExifTag("Flash").equals("0") ? "No flash" : "Flash";
    }

    public String getPath() {
        return mFile.getAbsolutePath();
    }

    /**
     * Calls getLocation to refresh the cached fields before returning.
     */
    public float getLatitude() {
        getLocation();
        return latitude;
    }

    public float getLongitude() {
        getLocation();
        return longitude;
    }

    /**
     * Returns "lat,lon" from the refreshed fields, or null when GPSLatitude is absent.
     */
    public String getLocation() {
        String sLatitude = getExifTag("GPSLatitude");
        String sLatitudeRef = getExifTag("GPSLatitudeRef");
        String sLongitude = getExifTag("GPSLongitude");
        String sLongitudeRef = getExifTag("GPSLongitudeRef");

        String sRet = null;
        if (!sLatitude.equals("")) {
            setValueLocation(sLatitude, sLatitudeRef, sLongitude, sLongitudeRef);
            sRet = latitude + "," + longitude;
        }
        return sRet;
    }

    /**
     * If any part is empty, the method returns and leaves the fields untouched. Any reference
     * other than "N" or "E" makes the value negative.
     */
    private void setValueLocation(String sLatitude, String sLatitudeRef, String sLongitude,
                                  String sLongitudeRef) {
        if (sLatitude.equals("") || sLatitudeRef.equals("") || sLongitude.equals("")
                || sLongitudeRef.equals(""))
            return;
        if (sLatitudeRef.equals("N"))
            latitude = convertToDegree(sLatitude);
        else
            latitude = 0 - convertToDegree(sLatitude);
        if (sLongitudeRef.equals("E"))
            longitude = convertToDegree(sLongitude);
        else
            longitude = 0 - convertToDegree(sLongitude);
    }

    /**
     * Expects three comma-separated rationals for degrees, minutes and seconds: "40/1,30/1,36/1"
     * gives 40 + 30/60 + 36/3600 = 40.51. Malformed input throws, and nothing here catches it.
     */
    private Float convertToDegree(String stringDMS) {
        Float result = null;
        String[] DMS = stringDMS.split(",", 3);
        String[] stringD = DMS[0].split("/", 2);
        Double itemD = Double.valueOf(stringD[0]);
        Double itemB = Double.valueOf(stringD[1]);
        Double D = itemD / itemB;
        String[] stringM = DMS[1].split("/", 2);
        Double itemF = Double.valueOf(stringM[0]);
        Double itemG = Double.valueOf(stringM[1]);
        Double M = itemF / itemG;
        String[] stringS = DMS[2].split("/", 2);
        Double itemH = Double.valueOf(stringS[0]);
        Double itemI = Double.valueOf(stringS[1]);
        Double S = itemH / itemI;

        result = (float) (D + (M / 60) + (S / 3600));

        return result;
    }

    /**
     * Only a photo can count as corrupt: both dimensions must read 0 and the Orientation tag must
     * be absent. A photo whose EXIF failed to load reads every tag as "", so it counts as corrupt.
     */
    public boolean isPhotoCorrupt() {
        if (!UserExtensionsUtil.isPhoto(mContext, getTitle()))
            return false;

        int w = this.getWidthImage();
        int h = this.getHeightImage();
        // The raw tag is checked here because getOrientation maps a missing tag to 0, the same
        // value as the normal orientation.
        int o = getExifTag("Orientation").isEmpty() ? NO_ORIENTAION : this.getOrientation();

        return ((w == 0 && h == 0) && o == NO_ORIENTAION);
    }
}
