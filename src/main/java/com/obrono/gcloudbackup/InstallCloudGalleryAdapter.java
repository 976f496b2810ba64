/*
 * Binds a RecyclerView to a list of local image paths, loading each one through ImageLoaderUtil
 * with resized-image options built from the accent color. Each row inflates instal_cloud_item, and
 * FileHolder keeps its ImageView. If binding throws, the row shows one of seven colors chosen at
 * random.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

public class InstallCloudGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Kept as passed in; both the item count and binding read this list directly.
     */
    private ArrayList<String> myPaths;
    private Context mContext;
    private DisplayImageOptions displayOption;
    private Drawable mDrawableAccentColor;

    public InstallCloudGalleryAdapter(Context mContext, ArrayList<String> allPaths) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.myPaths = allPaths;

        mDrawableAccentColor = UiUtil.getDrawableColor(mContext, R.color.myAccentColor);

        // Options are built once in the constructor and shared by every row.
        displayOption = ImageLoaderUtil.getDisplayImageOptionsForResized(mDrawableAccentColor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mInflater.inflate(R.layout.instal_cloud_item, parent, false);
        return new FileHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileHolder fileHolder = (FileHolder) holder;
        final ImageView mImage = fileHolder.getImage();

        try {
            // Each stored path is prefixed with "file://" (or "file:/" when it has no leading slash) to make the URI passed to the loader.
            String path = myPaths.get(position);
            String imgSource = (path.startsWith("/") ? "file://" : "file:/") + path;
            ImageLoaderUtil.setImage(mContext, mImage, imgSource, displayOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        } catch (Exception ex) {
            // Fall back to a random solid color when the image can't be loaded
            Random mRandom = new Random();
            // nextInt(7) gives 0 to 6, one index for each of the seven colors below.
            int nextInt = mRandom.nextInt(7);
            // CENTER scaling is set so the row shows the plain background color.
            mImage.setScaleType(ImageView.ScaleType.CENTER);
            int[] colorArray = new int[]{
                    R.color.list_selector_color, R.color.myPrimaryDarkColor,
                    R.color.Button_Red_Unpressed, R.color.category_Videos,
                    R.color.category_Photos, R.color.otherDevicesColor, R.color.Button_Green_Unpressed
            };

            int color = mContext.getResources().getColor(colorArray[nextInt]);
            mImage.setBackgroundColor(color);
        }
    }

    @Override
    public int getItemCount() {
        return myPaths.size();
    }

    /**
     * Looks up the ImageView once per inflated row, so binding does not search the view again.
     */
    public class FileHolder extends RecyclerView.ViewHolder {
        private final ImageView mImage;

        public FileHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.img_gallery_install);
        }

        public ImageView getImage() {
            return mImage;
        }
    }
}
