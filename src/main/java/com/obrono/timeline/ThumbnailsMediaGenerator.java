/*
 * Chooses up to three media files that DataStorage records for a given day and decodes them into
 * bitmaps, grouped by photo or video and by camera or other source. getMediaThumbs filters the
 * files by type and camera flag and draws a random sample of up to three from each group. It then
 * fills one shared budget of three images in a fixed order: camera photos, other photos, camera
 * videos, other videos. Video frames come from BitmapDecoder, with a MediaStore micro thumbnail as
 * the fallback. The constructor opens the database connection and finalize closes it.
 */
package com.obrono.timeline;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.obrono.Entity.G9File;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.BitmapDecoder;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.UserExtensionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ThumbnailsMediaGenerator {

    /**
     * Target size for decoding both photos and video frames.
     */
    public static final int WIDTH_LARGE_IMAGE = 1024;
    public static final int HEIGHT_LARGE_IMAGE = 768;

    /**
     * Maximum number of files drawn by getRandomFiles.
     */
    private static final int NUMBER_IMAGES_NOTIFICATION = 3;
    private G9Log mG9Log;
    private DataStorage mDataStorage;
    private BitmapDecoder mBitmapDecoder;
    private Context mContext;

    public ThumbnailsMediaGenerator(Context context) {
        mContext = context;
        mG9Log = new G9Log();
        mDataStorage = new DataStorage(mContext);
        mBitmapDecoder = new BitmapDecoder(mContext);
        mDataStorage.openDBConnection();
    }

    public HashMap<G9NotificationManager.NotificationMediaTypes, ArrayList<Bitmap>> getMediaThumbs(long time) {
        // A negative time returns null, which callers can tell apart from an empty map meaning no
        // media.
        if (time < 0) {
            return null;
        }

        HashMap<G9NotificationManager.NotificationMediaTypes, ArrayList<Bitmap>> hmResult = new HashMap<G9NotificationManager.NotificationMediaTypes, ArrayList<Bitmap>>();

        ArrayList<Bitmap> listPhotosDcim = new ArrayList<Bitmap>();
        ArrayList<Bitmap> listPhotosOther = new ArrayList<Bitmap>();

        ArrayList<Bitmap> listVideosDcim = new ArrayList<Bitmap>();
        ArrayList<Bitmap> listVideosOther = new ArrayList<Bitmap>();

        List<G9File> allFiles;
        List<G9File> listPhotosCamera;
        List<G9File> listAllPhotos = new ArrayList<G9File>();
        List<G9File> listVideosCamera;
        List<G9File> listAllVideos = new ArrayList<G9File>();

        long start = 0;
        long end = 0;

        // A nonzero time covers one day in milliseconds: the end is time + 86,399,999, so the
        // range runs from T to T + 86,399,999 inclusive. A zero time passes 0 and 0 to getFiles
        // unchanged.
        if (time != 0) {
            start = time;
            end = time + 24 * 3600 * 1000 - 1;
        } else {
            start = 0;
            end = 0;
        }

        mDataStorage.openDBConnection();

        allFiles = mDataStorage.getFiles(start, end);

        listPhotosCamera = getListFiles(allFiles, Enumeration.FolderType.Photos, true);
        // Non-camera photos are collected only when there are fewer than three camera photos.
        // Otherwise listAllPhotos stays empty and that loop does nothing.
        if (listPhotosCamera.size() < 3) {
            listAllPhotos = getListFiles(allFiles, Enumeration.FolderType.Photos, false);
        }

        listVideosCamera = getListFiles(allFiles, Enumeration.FolderType.Video, true);
        if (listVideosCamera.size() < 3) {
            listAllVideos = getListFiles(allFiles, Enumeration.FolderType.Video, false);
        }

        // getRandomFiles removes the picked items from its input, so these source lists are not
        // used again afterwards.
        listPhotosCamera = getRandomFiles(listPhotosCamera);
        listAllPhotos = getRandomFiles(listAllPhotos);

        listVideosCamera = getRandomFiles(listVideosCamera);
        listAllVideos = getRandomFiles(listAllVideos);

        int number_images = 0;

        for (G9File item : listPhotosCamera) {

            // When at least one camera video was sampled, photos stop at two to leave a slot for
            // it; otherwise photos may fill all three. Missing files are skipped without using a
            // slot, but a decode that returns null still counts. For example, three camera photos
            // and one camera video give two photos, then one video.
            if ((listVideosCamera.size() >= 1 && number_images == 2) || (listVideosCamera.size() == 0 && number_images == 3)) {
                break;
            }

            if (!item.exists()) {
                continue;
            }

            mBitmapDecoder.setImagePath(item.getPath());
            Bitmap b = mBitmapDecoder.decodeBitmap(WIDTH_LARGE_IMAGE, HEIGHT_LARGE_IMAGE);
            if (b != null)
                listPhotosDcim.add(b);

            number_images++;
        }
        // Other photos share the same counter and limits, so they only fill what the camera photos
        // left.
        for (G9File item : listAllPhotos) {
            if ((listVideosCamera.size() >= 1 && number_images == 2) || (listVideosCamera.size() == 0 && number_images == 3)) {
                break;
            }

            if (!item.exists()) {
                continue;
            }

            mBitmapDecoder.setImagePath(item.getPath());
            Bitmap b = mBitmapDecoder.decodeBitmap(WIDTH_LARGE_IMAGE, HEIGHT_LARGE_IMAGE);
            if (b != null)
                listPhotosOther.add(b);

            number_images++;

        }
        for (G9File item : listVideosCamera) {
            // Videos fill the remaining slots up to three in total, whichever photo rule applied.
            if (number_images == 3) {
                break;
            }

            if (!item.exists()) {
                continue;
            }

            Bitmap b = getBitampForVideo(item);
            if (b != null) {
                listVideosDcim.add(b);
            }

            number_images++;

        }
        for (G9File item : listAllVideos) {
            if (number_images == 3) {
                break;
            }

            if (!item.exists()) {
                continue;
            }
            Bitmap b = getBitampForVideo(item);
            if (b != null) {
                listVideosOther.add(b);
            }

            number_images++;
        }

        // Only non-empty lists are added, so a missing key means no bitmap of that kind. The map
        // can be empty.
        if (listPhotosDcim.size() > 0) {
            hmResult.put(G9NotificationManager.NotificationMediaTypes.PhotosDcim, listPhotosDcim);
        }
        if (listPhotosOther.size() > 0) {
            hmResult.put(G9NotificationManager.NotificationMediaTypes.PhotosOthers, listPhotosOther);
        }
        if (listVideosDcim.size() > 0) {
            hmResult.put(G9NotificationManager.NotificationMediaTypes.VideoDcim, listVideosDcim);
        }
        if (listVideosOther.size() > 0) {
            hmResult.put(G9NotificationManager.NotificationMediaTypes.VideoOthers, listVideosOther);
        }

        return hmResult;

    }

    /**
     * Draws up to three distinct items without replacement, removing each from the passed list.
     * Five items give three random picks and leave two behind; an empty list gives an empty
     * result.
     */
    private List<G9File> getRandomFiles(List<G9File> list) {
        Random r = new Random();
        List<G9File> result = new ArrayList<G9File>();

        int last_index = 0;

        for (int i = 0; i < NUMBER_IMAGES_NOTIFICATION && list.size() > 0; i++) {
            last_index = r.nextInt(list.size());
            result.add(list.get(last_index));
            list.remove(last_index);
        }

        return result;
    }

    /**
     * Type is decided by the file name through UserExtensionsUtil, and the item's camera flag must
     * equal isCamera exactly. Folder types other than Photos and Video match nothing.
     */
    private List<G9File> getListFiles(List<G9File> listAll, Enumeration.FolderType FolderType, boolean isCamera) {
        List<G9File> listResult = new ArrayList<G9File>();

        for (G9File item : listAll) {

            switch (FolderType) {

                case Photos:

                    if (UserExtensionsUtil.isPhoto(mContext, item.getName()) && (isCamera == item.isCamera())) {
                        listResult.add(item);
                    }
                    break;

                case Video:

                    if (UserExtensionsUtil.isVideo(mContext, item.getName()) && (isCamera == item.isCamera())) {
                        listResult.add(item);
                    }
                    break;
            }
        }

        return listResult;
    }

    /**
     * Tries a decoder frame at time 0.0 first, then the MediaStore thumbnail if that throws.
     * Returns null when the file is missing or both attempts fail.
     */
    private Bitmap getBitampForVideo(G9File item) {

        Bitmap b = null;

        File f = new File(item.getPath());
        if (f.exists()) {
            try {
                mBitmapDecoder.setVideoPath(item.getPath());

                b = mBitmapDecoder.getBitmapVideo(0.0, WIDTH_LARGE_IMAGE, HEIGHT_LARGE_IMAGE);
            } catch (Exception ex) {
                try {
                    b = getThumbnail(item.getPath());
                } catch (Exception ex2) {
                    b = null;
                }

            }
        }

        return b;

    }

    public Bitmap getThumbnail(String videoPath) throws Exception {

        // find the media store id for this path
        ContentResolver cr = mContext.getContentResolver();
        // Finds the MediaStore row whose stored data path equals the video path, fetching only its
        // id.
        Cursor cur = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=?",
                new String[] { videoPath }, null);
        // With no matching row the result is null; the cursor is closed on this path and after
        // reading the id.
        if (cur == null || !cur.moveToFirst()) {
            if (cur != null) {
                cur.close();
            }
            return null;
        }
        final int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        cur.close();

        Bitmap bmp = null;
        // MICRO_KIND asks for the smallest stored thumbnail kind. The result may be null.
        bmp = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);

        return bmp;
    }

    /**
     * The database connection opened in the constructor is closed only here. Because there is no
     * explicit close method, when it closes depends on garbage collection.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mDataStorage.vCloseDBConnection();
    }
}
