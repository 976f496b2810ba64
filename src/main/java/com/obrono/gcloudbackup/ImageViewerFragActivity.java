/*
 * Shows a swipeable pager of cloud files that another screen hands over through the static
 * GSUtilities.TempList. onCreate takes that list, clears the static and builds one ImageViewerFrag
 * per page. The shared index mCurrentPosition drives the menu, delete, restore, rotate, print and
 * share actions. onPageSelected updates it and invalidates the menu, so onCreateOptionsMenu
 * re-reads the current file. A successful delete removes the entry and rebuilds the pager, and
 * onBackPressed then reports RESULT_OK.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.print.PrintHelper;
import androidx.viewpager.widget.ViewPager;

import com.obrono.AsyncTasks.OnDeleteCompletedListener;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.DownloadService;
import com.obrono.UI.Dialog.ConfirmDeleteMyCloudDialog;
import com.obrono.UI.Dialog.ImageInfoDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.FavoriteUtil;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserUtil;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.IntentUtils;
import com.lantemex.DiscCacheUtil;
import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

public class ImageViewerFragActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private boolean isShown = true;

    public DisplayImageOptions options;
    public ImageLoader mImageLoader;

    private GestureDetector gestureDetector;
    private ShareActionProvider mShareActionProvider;
    private uk.co.senab.photoview.ViewPager viewPager;
    /**
     * Set only after a delete reports Success; onBackPressed reads it to return RESULT_OK to the
     * caller.
     */
    private boolean someFileDeleted;
    private File fimageFile;

    /**
     * Refreshed from mFileInfoList on each menu rebuild; highlight, share, details and print act
     * on this entry.
     */
    private FileInfo mCurrentFileInfo;

    /**
     * Taken over from GSUtilities.TempList; every action indexes it with mCurrentPosition, so the
     * two must stay in step.
     */
    private ArrayList<FileInfo> mFileInfoList;
    private ImageInfoDialog mImageInfoDialog;

    /**
     * Starts from the "pos" extra and is then changed by onPageSelected and removePhotoFromPager.
     */
    public int mCurrentPosition;
    private MyPagerFragAdapter adapter;
    private String sDeviceID;
    private DataBaseHandler oDBHandler;

    private MenuItem mShareItem;
    private MenuItem mRotateLeftItem;
    private MenuItem mRotateRightItem;
    private MenuItem mGeneralPrintItem;
    private MenuItem mHighlightMenuItem;

    /**
     * Holds fragments from getItem until destroyItem drops them; rotateImage searches it for the
     * visible page.
     */
    private ArrayList<ImageViewerFrag> frags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_pager);
        setUpToolbar();
        setBackForToolbar();

        viewPager = (uk.co.senab.photoview.ViewPager) findViewById(R.id.viewPager);
        gestureDetector = new GestureDetector(this, new GestureListener());

        // Order matters: vGetIntentData sets sDeviceID, which getmImageLoader uses to pick the
        // user, and mFileInfoList, which the adapter counts.
        vGetIntentData(getIntent());
        getOptions();
        getmImageLoader();
        initViewPager(mCurrentPosition);

        oDBHandler = new DataBaseHandler(mContext);
        oDBHandler.openDBConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so bus events reach this activity only
        // while it is in the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    private void initViewPager(final int position) {
        viewPager.setPageMargin(mUtility.convertValue(30));
        // Keeps two pages on each side of the current one alive, so their fragments stay in frags.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        try {
            adapter = new MyPagerFragAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // false jumps straight to the start page without a scroll animation; any failure while
            // setting up the adapter closes the activity.
            viewPager.setCurrentItem(position, false);
        } catch (Exception e) {
            finish();
        }
    }

    private void vGetIntentData(Intent iStartingIntent) {

        // Needs a non-empty hand-over list and some extras; otherwise the activity finishes at
        // once.
        if (GSUtilities.TempList == null || GSUtilities.TempList.isEmpty() || iStartingIntent.getExtras() == null) {
            finish();
            return;
        }
        sDeviceID = iStartingIntent.getStringExtra("DeviceID");
        mCurrentPosition = iStartingIntent.getIntExtra("pos", 0);
        mFileInfoList = GSUtilities.TempList;
        // Cleared so a later launch cannot reuse this list; from here on the activity owns it.
        GSUtilities.TempList = null;

        String mString;
        // The AOS flavor shows the title as given; other flavors capitalize its first letter.
        if (GSUtilities.isAOSFlavor()) {
            mString = iStartingIntent.getStringExtra("title");
        } else {
            mString = GSUtilities.capitalizeFirstLetter(iStartingIntent.getStringExtra("title"));
        }

        setToolbarTitle(mString);
    }

    public DisplayImageOptions getOptions() {

        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

    public ImageLoader getmImageLoader() {
        // Created lazily for the user that matches sDeviceID, so it must run after vGetIntentData.
        if (mImageLoader == null) {
            UserInfo mUserInfo = UserUtil.getUserInfo(mContext, sDeviceID);
            mImageLoader = mUtility.getImageLoader(mUserInfo);
        }
        return mImageLoader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        MenuItem item = menu.findItem(R.id.shareAction);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        mShareItem = menu.findItem(R.id.shareAction);
        mRotateLeftItem = menu.findItem(R.id.general_rotate_left);
        mRotateRightItem = menu.findItem(R.id.general_rotate_right);
        mGeneralPrintItem = menu.findItem(R.id.general_print);
        mShareItem.setVisible(false);
        mRotateLeftItem.setVisible(false);
        mRotateRightItem.setVisible(false);
        mGeneralPrintItem.setVisible(false);
        mCurrentFileInfo = mFileInfoList.get(mCurrentPosition);
        // The large thumbnail URL is set before setShareIntent builds the share intent from this
        // entry.
        mCurrentFileInfo.setThumbLargeURL();
        setShareIntent(mCurrentPosition);

        if (!PrintHelper.systemSupportsPrint()) {
            menu.removeItem(R.id.general_print);
        }
        // Videos lose print and both rotate items; print is also dropped when the system cannot
        // print.
        if (mCurrentFileInfo.isVideo()) {
            menu.removeItem(R.id.general_print);
            menu.removeItem(R.id.general_rotate_left);
            menu.removeItem(R.id.general_rotate_right);
        }
        // Only the main device gets the highlight item; on others the method returns before
        // mHighlightMenuItem is looked up.
        if (!isMainDevice()) {
            menu.removeItem(R.id.highlight);
            return super.onCreateOptionsMenu(menu);
        }
        mHighlightMenuItem = menu.findItem(R.id.highlight);

        mHighlightMenuItem.setIcon(FavoriteUtil.getResImage(mCurrentFileInfo.isHighlited()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.download:
                restore();
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.general_rotate_left:
                rotateImage(false);
                break;
            case R.id.general_rotate_right:
                rotateImage(true);
                break;
            case R.id.general_print:
                printImg();
                break;
            case R.id.general_details:
                showImageInfo();
                break;
            case R.id.highlight:
                // Toggles the flag. For example, false becomes true, the icon turns to the filled
                // black heart and the database stores 1.
                boolean isHighlited = mCurrentFileInfo.isHighlited();
                isHighlited = !isHighlited;
                int resID;
                if (isHighlited) {
                    resID = R.drawable.ic_favorite_black_24dp;
                } else {
                    resID = R.drawable.ic_favorite_outline_white_24dp;
                }
                mCurrentFileInfo.setIsHighlited(isHighlited);
                mHighlightMenuItem.setIcon(resID);
                oDBHandler.vUpdateHighlitedFile(mCurrentFileInfo, isHighlited ? 1 : 0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDeleteDialog() {
        // The dialog gets a one-item list holding a clone of the current entry; only a Success
        // result removes the page.
        ArrayList<FileInfo> da = new ArrayList<>();
        da.add(mFileInfoList.get(mCurrentPosition).clone());

        ConfirmDeleteMyCloudDialog.showInstance(mContext, sDeviceID, da, new OnDeleteCompletedListener() {
            @Override
            public void OnDeleteComplete(Enumeration.DeleteFilesError oDeleteFilesError) {
                if (oDeleteFilesError == Enumeration.DeleteFilesError.Success) {
                    removePhotoFromPager();
                    someFileDeleted = true;
                }
            }
        });
    }

    /**
     * Picks the page to show after deletion. With 5 items and position 4 (the last), tmpPos 5
     * equals the size, so it becomes 3. With position 2, it stays 2, which after removal is the
     * next file. A single item closes the activity.
     */
    private void removePhotoFromPager() {
        int tmpPos = mCurrentPosition + 1;
        if (mFileInfoList.size() == 1) {
            finish();
            return;
        } else if (tmpPos == mFileInfoList.size()) {
            tmpPos = mCurrentPosition - 1;
        } else {
            tmpPos = mCurrentPosition;
        }
        try {
            mFileInfoList.remove(mCurrentPosition);
            mCurrentPosition = tmpPos;
            // A new adapter makes the pager create every page again from the shortened list
            // instead of keeping the old fragments.
            adapter = new MyPagerFragAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(mCurrentPosition, false);
            invalidateOptionsMenu();
            // The icon follows the highlight flag of the new current entry. Any exception here is
            // only printed.
            if (!bIsHightlighted()) {
                mHighlightMenuItem.setIcon(R.drawable.highlight_unselected_gray);
            } else {
                mHighlightMenuItem.setIcon(R.drawable.highlight_selected);
            }
        } catch (Exception obEx) {
            obEx.printStackTrace();
        }
    }

    private void restore() {
        // Writes a one-file restore list to data storage, then asks the user where DownloadService
        // should save it.
        FileInfo oFI = mFileInfoList.get(mCurrentPosition);
        ArrayList<FileInfo> list = new ArrayList<>();
        list.add(oFI);

        mContext.mDataStorage.vWriteRestoreList(list);
        ShowDialogWhereDownload();
    }

    private void ShowDialogWhereDownload() {

        final Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("DEVICE_ID", sDeviceID);
        // Both buttons start DownloadService with DEVICE_ID. The positive button sets WHERE to
        // "DOWNLOADS" and the negative one sets "ORIGINAL".
        final MaterialDialog materialDialog = MaterialDialog.newInstance(mContext)
                .setTitle(R.string.where_download_title)
                .setMessage(R.string.where_download_msg)
                .setPositiveAction(R.string.where_download_positive)
                .setNegativeAction(R.string.where_download_negative)
                .setCancelable(true)
                .build();
        materialDialog.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
            @Override
            public void onPositiveActionClicked() {
                intent.putExtra("WHERE", "DOWNLOADS");
                // From Android O on, a service meant to run in the foreground has to be started
                // with startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(intent);
                } else {
                    mContext.startService(intent);
                }
            }

            @Override
            public void onNegativeActionClicked() {
                intent.putExtra("WHERE", "ORIGINAL");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(intent);
                } else {
                    mContext.startService(intent);
                }
            }
        }).show();
    }

    private boolean bIsHightlighted() {
        // Returns false when there is no list.
        if (mFileInfoList != null) {
            return mFileInfoList.get(mCurrentPosition).getIsHighlited();
        }
        return false;
    }

    private void showImageInfo() {
        // Any open details dialog is dismissed first, so only one is shown at a time.
        if (mImageInfoDialog != null) {
            mImageInfoDialog.dismiss();
        }
        mImageInfoDialog = ImageInfoDialog.newInstance(mContext).setFileInfo(mCurrentFileInfo).build();
        mImageInfoDialog.show();
    }

    private void showHideActionBar() {
    }

    /**
     * The menu passes true for rotate right and false for rotate left.
     */
    private void rotateImage(final boolean leftOrRight) {
        // Only the visible fragment of the current page rotates; entries that are null, hidden or
        // for other pages are skipped.
        for (ImageViewerFrag frag : frags) {
            if (frag != null && frag.isVisible() && frag.getArguments() != null
                    && frag.getArguments().getInt("pos", -1) == mCurrentPosition) {
                frag.rotateImage(leftOrRight);
            }
        }
    }

    /**
     * getItem and destroyItem keep frags in step with the fragments the pager holds.
     */
    private class MyPagerFragAdapter extends FragmentStatePagerAdapter {

        public MyPagerFragAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ImageViewerFrag frag = new ImageViewerFrag();
            Bundle extras = new Bundle();
            extras.putInt("pos", position);
            // Swapping "type=s" for "type=l" asks for the large thumbnail. For example,
            // "...type=s" becomes "...type=l". The full URL is added only when the link has no
            // "DeviceID" yet.
            String link = mFileInfoList.get(position).getThumbURL().replace("type=s", "type=l");
            // Only links without "DeviceID" get the full URL added.
            if (!link.contains("DeviceID"))
                link = GSUtilities.getThumbFullUrl(link, mFileInfoList.get(position));
            extras.putString("ImgUrl", link);
            frag.setArguments(extras);
            frags.add(frag);
            return frag;
        }

        @Override
        public int getCount() {
            // An unset list gives zero pages.
            return (mFileInfoList == null) ? 0 : mFileInfoList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            frags.remove(object);
            super.destroyItem(container, position, object);
        }
    }

    public synchronized void setShareIntent(int iPosition) {
        Intent outShareIntent = null;
        // Acts only for the current position and only once the menu has created the share
        // provider. A non-null intent makes share, rotate and print visible and attaches the
        // intent.
        if (mCurrentPosition == iPosition && mShareActionProvider != null) {
            outShareIntent = IntentUtils.getShareIntent(mContext, mCurrentFileInfo, mImageLoader);
            if (outShareIntent != null) {
                mShareItem.setVisible(true);
                mRotateLeftItem.setVisible(true);
                mRotateRightItem.setVisible(true);
                mGeneralPrintItem.setVisible(true);
                mShareActionProvider.setShareIntent(outShareIntent);
            }
        }
    }

    private void printImg() {
        try {
            Uri imgUri;
            // Uses the same large URL as the pager, always adding the full-URL part, and prints
            // the copy found in the loader's disk cache, fitted to the page.
            String link = mCurrentFileInfo.getThumbURL().replace("type=s", "type=l");
            link = GSUtilities.getThumbFullUrl(link, mFileInfoList.get(mCurrentPosition));
            File rawSaveDir = DiscCacheUtil.findInCache(link, mImageLoader.getDiscCache());
            imgUri = Uri.fromFile(rawSaveDir);
            String photoName = mCurrentFileInfo.getFileName();
            // The print title is the file name without its extension, for example "IMG_1.jpg"
            // gives "IMG_1". A name with no dot throws here, so the user sees the toast instead.
            photoName = photoName.substring(0, photoName.lastIndexOf("."));
            PrintHelper photoPrinter = new PrintHelper(this);
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            photoPrinter.printBitmap(photoName, imgUri);
        } catch (Exception ex) {
            ToastUtil.show(mContext, "Can't print image");
        }
    }

    /**
     * Confirmed single taps go to showHideActionBar and count as consumed.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            showHideActionBar();
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event the activity receives goes to the gesture detector, and its result is
        // returned.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Storing the new index before invalidating the menu lets onCreateOptionsMenu pick the
        // right file.
        mCurrentPosition = position;
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A tiny fake drag makes the pager lay out its current page again
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    viewPager.beginFakeDrag();
                    viewPager.fakeDragBy(1f);
                    viewPager.fakeDragBy(-1f);
                    viewPager.endFakeDrag();

                } catch (Exception e) {
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Clears the hand-over list again and stops the image loader before the superclass tears
        // the activity down.
        GSUtilities.TempList = null;
        mUtility.stopImageLoader();
        System.gc();
        super.onDestroy();
    }


    private boolean isMainDevice() {
        return DeviceInfoUtil.isMainDevice(mContext);
    }

    @Override
    public void onBackPressed() {
        // After a delete, RESULT_OK with an empty intent goes to this activity, or to its parent
        // when it is embedded.
        if (someFileDeleted) {
            Intent outIntent = new Intent();
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, outIntent);
            } else {
                getParent().setResult(Activity.RESULT_OK, outIntent);
            }
            finish();
        }
        super.onBackPressed();
    }
}
