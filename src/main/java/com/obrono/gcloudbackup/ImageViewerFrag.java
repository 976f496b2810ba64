/*
 * Shows one full-size image in a zoomable view, with a small preview image on top while the large
 * one loads. loadImg takes one of three paths: it reuses the bitmap already in memory, decodes a
 * file found in the image loader's disk cache on a background task, or downloads through the
 * activity's image loader and retries on failure. Both the download and decode paths count
 * failures in the shared trial field. The last rotation is saved so the reuse path can apply it
 * again, and onDestroy cancels decoding and recycles the bitmap.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.UI.Util.ToastUtil;
import com.lantemex.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.ProgressView;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerFrag extends BaseFragment implements View.OnTouchListener {

    private View view;
    private Bitmap mBitmap;
    private PhotoView ivImageViewerLarge;
    private ImageView ivImageViewerSmall;
    private String vImageURL;
    private ProgressView progress;

    private ImageViewerFragActivity mContext;
    private int pos;

    /**
     * Only runs System.gc() off the UI thread; it is started from onDestroy after the bitmap is
     * recycled.
     */
    private CustomAsyncTask task = new CustomAsyncTask() {
        protected void doInBackground() {
            System.gc();
        };
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mContext = (ImageViewerFragActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.image_viewer, container, false);
        progress = (ProgressView) view.findViewById(R.id.pbLoading);
        ivImageViewerSmall = (ImageView) view.findViewById(R.id.ivImageView);
        ivImageViewerSmall.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivImageViewerSmall.setOnTouchListener(null);
        ivImageViewerLarge = (PhotoView) view.findViewById(R.id.ivImageViewLarge);
        ivImageViewerLarge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Allows zooming up to six times the fitted size.
        ivImageViewerLarge.setMaximumScale(6);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The fragment needs arguments with "pos" and "ImgUrl"; pos must match the activity's page
        // index for rotateImage and setShareIntent to act on this page.
        pos = getArguments().getInt("pos");
        vImageURL = getArguments().getString("ImgUrl");

        loadImg();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Counts failed load attempts for both the download retries and the decode loop, and is never
     * reset, so three failures in total end all retries for this fragment.
     */
    private int trial = 0;

    private void loadImg() {

        // Taken when a bitmap is already held, as when onConfigurationChanged calls loadImg again
        // after a load.
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            ivImageViewerLarge.setImageDrawable(new BitmapDrawable(getResources(),mBitmap));
            // Applies the last rotation from rotateImage 250 ms later, once the new drawable is in
            // place.
            ivImageViewerLarge.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ivImageViewerLarge.setPhotoViewRotation(mLastRotaion);
                    ;
                }
            }, 250);
        } else {
            // Zero-length cache files are deleted by findCachedFile and come back as null, so they
            // are downloaded again.
            File mImg = findCachedFile(vImageURL);
            if (mImg == null) {
                mContext.mImageLoader.displayImage(vImageURL, ivImageViewerLarge, mContext.options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progress.setVisibility(View.VISIBLE);
                        // Touches are not forwarded to the activity until the full image has
                        // loaded.
                        ivImageViewerLarge.setOnTouchListenerExtra(null);
                        ivImageViewerSmall.setVisibility(View.VISIBLE);

                        // The preview URL swaps "type=l" for "type=s", so ".../img?type=l" becomes
                        // ".../img?type=s"; replace swaps every match, while DecodeImage swaps
                        // only the first.
                        String smallPhoto = vImageURL.replace("type=l", "type=s");
                        mContext.mImageLoader.displayImage(smallPhoto, ivImageViewerSmall, mContext.options);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // With no target view there is nothing to show, so no retry is made.
                        if (view == null) {
                            return;
                        }

                        // First failure makes trial 1 and the second makes it 2, and each calls
                        // loadImg again; the third makes it 3, which hides the spinner and leaves
                        // the preview as the only image.
                        trial++;

                        if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                            System.gc();
                        }

                        if (trial < 3) {
                            loadImg();
                        } else {
                            progress.setVisibility(View.GONE);
                            ivImageViewerSmall.setVisibility(View.VISIBLE);
                            // The toast appears only when decoding failed and no preview image was
                            // shown either.
                            if (failReason.getType() == FailReason.FailType.DECODING_ERROR &&
                                    ivImageViewerSmall.getDrawable() == null) {
                                ToastUtil.show(mContext, R.string.toast_cannot_load);
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mBitmap = loadedImage;

                        // The preview stays up another 500 ms after the full image loads, then is
                        // hidden.
                        ivImageViewerSmall.postDelayed(new Runnable() {

                            public void run() {
                                ivImageViewerSmall.setVisibility(View.GONE);

                            }
                        }, 500);

                        ivImageViewerLarge.setOnTouchListenerExtra(ImageViewerFrag.this);
                        progress.setVisibility(View.GONE);

                        // The share intent for this page is set only once the full image has
                        // loaded.
                        mContext.setShareIntent(pos);
                    }

                });
            } else {
                // A running decode is cancelled first so that only the newest task puts its result
                // on screen.
                if (oDecodeImageTask != null) {
                    oDecodeImageTask.cancel();
                }
                oDecodeImageTask = new DecodeImage(mImg);
                oDecodeImageTask.start();
            }
        }

    }

    private File findCachedFile(String imgURL) {
        File oFile = DiscCacheUtil.findInCache(imgURL, mContext.mImageLoader.getDiscCache());
        if (oFile != null) {
            if (oFile.length() == 0) {
                oFile.delete();
                oFile = null;
            }
        }
        return oFile;
    }

    /**
     * Decodes a cached file off the UI thread; onPreExecute shows the spinner and the preview,
     * just as the download path does.
     */
    private class DecodeImage extends CustomAsyncTask {
        private File file;
        public DecodeImage(File aFile) {
            file = aFile;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            ivImageViewerLarge.setOnTouchListenerExtra(null);
            ivImageViewerSmall.setVisibility(View.VISIBLE);

            String imgUrl = vImageURL.replaceFirst("type=l", "type=s");
            mContext.mImageLoader.displayImage(imgUrl, ivImageViewerSmall, mContext.options);
        }

        @Override
        protected void doInBackground() {
            // RGB_565 uses 2 bytes per pixel and inSampleSize 2 halves each side, so a 4000x3000
            // file decodes to 2000x1500, which is 6,000,000 bytes.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 2;

            // Out-of-memory errors trigger a GC and a one-second pause before the next try, and
            // the error is rethrown once trial reaches 3. Any other exception ends the loop and
            // leaves mBitmap as it was. If download failures already used up trial, no decode is
            // attempted at all.
            while (trial < 3)
            {
                try {
                    mBitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    break;
                }
                catch(OutOfMemoryError e)
                {
                    trial++;
                    System.gc();
                    SystemClock.sleep(1000);

                    if(trial >= 3)
                        throw e;
                }
                catch(Exception e) { break; }
            }
        }

        @Override
        protected void onPostExecute() {
            // A cancelled task leaves the views untouched.
            if (isCanceled())
                return;
            progress.setVisibility(View.GONE);

            if (mBitmap != null && !mBitmap.isRecycled())
            {
                ivImageViewerLarge.setImageBitmap(mBitmap);
                ivImageViewerLarge.setOnTouchListenerExtra(ImageViewerFrag.this);
                ivImageViewerSmall.postDelayed(new Runnable() {

                    public void run() {
                        ivImageViewerSmall.setVisibility(View.GONE);

                    }
                }, 500);

                mContext.setShareIntent(pos);
            }
            else
                ivImageViewerSmall.setVisibility(View.VISIBLE);
        }
    }

    private DecodeImage oDecodeImageTask;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the large view are passed to the activity, and its result is returned.
        if (v.getId() == ivImageViewerLarge.getId()) {
            return mContext.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Rotation in degrees read back from the PhotoView, applied again in loadImg's reuse path.
     */
    private float mLastRotaion = 0;

    public void rotateImage(boolean clockWise) {
        // Every page may get this call, but only the page the activity is showing rotates.
        if (mContext.mCurrentPosition != pos)
            return;

        if (ivImageViewerLarge == null)
            return;

        if (clockWise)
            ivImageViewerLarge.rotatePhotoViewRight();
        else
            ivImageViewerLarge.rotatePhotoViewLeft();
        mLastRotaion = ivImageViewerLarge.getPhotoViewRotation();
    }

    @Override
    public void onDestroy() {
        // Cancelling makes the decode task's onPostExecute return without touching views.
        if (oDecodeImageTask != null) {
            oDecodeImageTask.cancel();
        }

        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
            mBitmap = null;
        }

        // Run garbage collection off the UI thread
        task.start();

        super.onDestroy();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Because mBitmap is usually still held here, this takes the reuse path and applies the
        // saved rotation again.
        loadImg();
    }

}
