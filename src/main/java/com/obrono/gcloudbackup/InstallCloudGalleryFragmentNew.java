/*
 * Builds a screen that promotes a separate gallery app: it shows an icon, fills a four-column grid
 * with up to 25 shuffled image paths from the device's media store, and uses a fixed background
 * instead when 23 or fewer paths are found. After the first layout pass it turns the container
 * into a centered square. loadData checks whether the app's package is installed, stores the
 * result in mIsCloudGalleryInstalled and sets the button's text and icon to match. The button's
 * click handler reads that flag to either open the app or show its store page, so loadData must
 * run after init has assigned mBtnCloudGallery.
 */
package com.obrono.gcloudbackup;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.Utility.WebViewUtil;
import com.obrono.timeline.IntentUtils;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Collections;

public class InstallCloudGalleryFragmentNew extends BaseFragment implements View.OnClickListener {
    private Button mBtnCloudGallery;
    private RecyclerView mRecyclerView;
    /**
     * Set only in loadData; until then it stays false, so a click goes to the store page.
     */
    private boolean mIsCloudGalleryInstalled;

    public InstallCloudGalleryFragmentNew() {
    }

    public static InstallCloudGalleryFragmentNew newInstance() {
        InstallCloudGalleryFragmentNew installCloudGalleryFragment = new InstallCloudGalleryFragmentNew();
        return installCloudGalleryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_install_cloud_gallery_new, container, false);

        init();

        return mRootView;
    }

    /**
     * Divides a pixel dimension by the font scale density and truncates, e.g. 42 px at
     * scaledDensity 3 gives 14.
     */
    private int pixelsToSp(float px) {
        return (int) (px / mContext.getResources().getDisplayMetrics().scaledDensity);
    }

    private void init() {
        // The host activity must be a BaseActivity, or this cast throws.
        Drawable icon = ((BaseActivity) getActivity()).mUtility.getImageDrawable(R.raw.ic_photo, 500, 500);
        ImageView imageView = (ImageView) findViewById(R.id.imageView14);
        imageView.setImageDrawable(icon);

        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 4);
        mRecyclerView = (RecyclerView) findViewById(R.id.cloud_recycler);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // If the query throws, mImages stays null and the fixed-background branch below is taken.
        ArrayList<String> mImages = null;
        try {
            mImages = getAllImages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getAllImages returns at most 25 paths, so the adapter only ever gets 24 or 25 items;
        // with 23 or fewer the grid shows a static background instead.
        if (mImages == null || mImages.isEmpty() || mImages.size() <= 23) {
            if (mContext.bIsTablet)
                mRecyclerView.setBackgroundResource(R.drawable.install_tablet_bg);
            else
                mRecyclerView.setBackgroundResource(R.drawable.install_bg);
        } else {
            Collections.shuffle(mImages);
            InstallCloudGalleryAdapter recyclerAdapter = new InstallCloudGalleryAdapter(mContext, mImages);
            mRecyclerView.setAdapter(recyclerAdapter);
        }

        mBtnCloudGallery = (Button) findViewById(R.id.btn_install_CG);
        findViewById(R.id.rel_makeNotScroll).setOnClickListener(this);

        mBtnCloudGallery.setOnClickListener(this);

        // getDimension returns pixels, which are converted back before being set as the text size.
        mBtnCloudGallery.setTextSize(pixelsToSp(getResources().getDimension(R.dimen.text_size_small)));

        final RelativeLayout rel_container_install = (RelativeLayout) findViewById(R.id.rel_container_install);

        try {
            // The cast throws if the container's background is not a GradientDrawable; the catch
            // then leaves the original background untouched.
            GradientDrawable background = (GradientDrawable) rel_container_install.getBackground();
            // load color from the material design primary color attribute
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mContext.getTheme();
            // With resolveRefs set to true, typedValue.data holds the resolved primary color
            // value.
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            background.setColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The width is zero until layout has run, so sizing waits for the first global layout.
        rel_container_install.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove to prevent multiple calls
                        rel_container_install.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int size = rel_container_install.getWidth(); // width is general according to content

                        // Tablet example: width 1000 becomes 500, width 800 becomes 640; on a
                        // phone the width is kept and only the height changes to match it.
                        if (mContext.bIsTablet) {
                            if (size > 900) {
                                size = size / 2;
                            } else {
                                size = (int) (size * (0.8));
                            }
                        }

                        // Applied after the tablet rule, so a 7-inch tablet at width 800 ends at
                        // 512.
                        if (mContext.bIsTablet7) {
                            size = (int) (size * (0.8));
                        }

                        // FrameLayout.LayoutParams are used, so the container's parent must be a
                        // FrameLayout for these params to apply.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                        params.gravity = Gravity.CENTER;
                        rel_container_install.setLayoutParams(params);
                        rel_container_install.setGravity(Gravity.CENTER);
                    }
                }
        );
    }

    /**
     * Reads the file-path column of external images, skips null or empty paths and stops after 25.
     * It returns an empty list when there are no rows.
     */
    public ArrayList<String> getAllImages() throws Exception {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        ArrayList<String> galleryImageUrls = new ArrayList<>();

        if (cursor.moveToFirst()) {
            int colomnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int resultLimit = 25;
            int i = 0;
            do {
                String data = cursor.getString(colomnIndex);
                if (data != null && !data.isEmpty()) {
                    Log.i("data :", data);
                    galleryImageUrls.add(data);
                    i++;
                    // i counts only accepted paths, so the limit of 25 ignores skipped rows.
                    if (i >= resultLimit)
                        break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return galleryImageUrls;
    }

    @Override
    public void onClick(View view) {
        // Clicks on rel_makeNotScroll match no case and do nothing; registering the listener still
        // makes that view clickable.
        switch (view.getId()) {
            case R.id.btn_install_CG:
                handleClickBtnCloudGallery();
                break;
        }
    }

    private void handleClickBtnCloudGallery() {
        if (mIsCloudGalleryInstalled) {
            String cloudGalleryPkgName = mContext.getString(R.string.CloudGalleryPkgName);
            IntentUtils.openApp(mContext, cloudGalleryPkgName);
        } else {
            String cloudGalleryPkgName = mContext.getString(R.string.CloudGalleryPkgName);
            WebViewUtil.showGooglePlayPage(mContext, cloudGalleryPkgName);
        }
    }

    @Override
    public void loadData() {
        super.loadData();

        String cloudGalleryPkgName = mContext.getString(R.string.CloudGalleryPkgName);
        mIsCloudGalleryInstalled = IntentUtils.isAppInstalled(mContext, cloudGalleryPkgName);
        int textID = mIsCloudGalleryInstalled ? R.string.text_open_cloud_gallery : R.string.text_install_cloud_gallery;
        // 0 means no icon: an installed app gets the open text and no drawable.
        int drawableID = mIsCloudGalleryInstalled ? 0 : R.drawable.play_icon;
        mBtnCloudGallery.setText(textID);

        if (drawableID != 0) {
            Resources resources = getResources();
            Drawable img = resources.getDrawable(drawableID);
            // setCompoundDrawables draws using the drawable's own bounds, so the icon is given an
            // explicit square size here.
            int sideLength = (int) resources.getDimension(R.dimen.abc_dialog_padding_material);
            img.setBounds(0, 0, sideLength, sideLength);
            mBtnCloudGallery.setCompoundDrawables(img, null, null, null);
        } else {
            // Clears any earlier play icon when the app is now installed.
            mBtnCloudGallery.setCompoundDrawables(null, null, null, null);
        }

    }
}
