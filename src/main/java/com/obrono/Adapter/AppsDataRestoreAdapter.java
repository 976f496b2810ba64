/*
 * Lists backed-up app entries for restore in a RecyclerView, where each row is either a
 * back-navigation entry or an app that can be selected or installed. The owner wires it up through
 * chained setters: the item list, the map of selected entries, and the selection callback, all
 * held by reference. Binding stores each row's FileInfo in the item view's tag. One click handler
 * reads that tag to decide between going back, opening the app's store page, or reporting a
 * selection. Installed apps get their icon from AppsIconsLoader by package name; the others get a
 * tinted shopping-bag icon.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.AppsIconsLoader;
import com.obrono.Entity.FileInfo;
import com.obrono.UI.Adapter.MyCloudRecyclerAdapter;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.Utility.WebViewUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AppsDataRestoreAdapter extends RecyclerView.Adapter<AppsDataRestoreAdapter.ViewHolder>  {
    /**
     * FileInfo id that marks the synthetic "go back" row in the list.
     */
    public static final int TYPE_ITEM_BACK = 300;
    private MyCloudRecyclerAdapter.OnRestoreItemSelected mOnRestoreItemSelected;
    /**
     * Starts empty, so getItemCount is 0 until setAppsFilesList is called.
     */
    private ArrayList<FileInfo> mAppsFilesList=new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private int mResSelectionColor;
    private int mResWhiteColor;

    private DisplayImageOptions mDisplayImageOptions;
    private PackageManager PM;
    /**
     * Keyed by FileInfo.getFilePathBase64(); a row shows as selected when its key is present. This
     * must be set before any app row binds.
     */
    private HashMap<String, FileInfo> mSelectionList;



    public AppsDataRestoreAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mResWhiteColor = UiUtil.getColor(context, R.color.white);
        mResSelectionColor = UiUtil.getColor(context, R.color.grey_light_transparent);
        mDisplayImageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.ic_play_shopping_bag_white_24dp);
        PM = context.getPackageManager();
    }

    public AppsDataRestoreAdapter setOnRestoreItemSelected(MyCloudRecyclerAdapter.OnRestoreItemSelected onRestoreItemSelected) {
        this.mOnRestoreItemSelected = onRestoreItemSelected;
        return this;
    }

    public AppsDataRestoreAdapter setAppsFilesList(ArrayList<FileInfo> appsFilesList) {
        this.mAppsFilesList = appsFilesList;
        return this;
    }

    public AppsDataRestoreAdapter setSelectionList(HashMap<String, FileInfo> selectionList) {
        this.mSelectionList = selectionList;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mInflater.inflate(R.layout.adapter_my_cloud_apps, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileInfo fileInfo = mAppsFilesList.get(position);
        // Back rows hide the app icon, checkbox and install button, and show a circle in the
        // primary colour. Every view they touch is set explicitly because holders are reused
        // between back rows and app rows.
        if (fileInfo.getId() == TYPE_ITEM_BACK) {
            holder.setTagFileInfo(fileInfo)
                    .setFileName("...")
                    .setInfo(mContext.getString(R.string.general_go_back));
            holder.mCbSelection.setVisibility(View.GONE);
            holder.mImgCircle.setImageDrawable(UiUtil.getDrawableColor(mContext, R.color.myPrimaryColor));
            holder.mImgCircle.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(mResWhiteColor);
            holder.mImgFileIcon.setVisibility(View.GONE);
            holder.mBtnInstallApp.setVisibility(View.GONE);


        } else {
            // Stores the entry under the same tag key setTagFileInfo uses, so onClick can read it.
            holder.itemView.setTag(R.string.item, fileInfo);
            // The install button shows only for apps that are not installed, while the checkbox
            // below shows only for installed ones.
            holder.mBtnInstallApp.setVisibility(fileInfo.isAppInstalled() ? View.GONE : View.VISIBLE);
            boolean isSelected = mSelectionList.containsKey(fileInfo.getFilePathBase64());
            String sizeLabel = GSUtilities.formatSize(fileInfo.getFileSize());
            holder.setFileImage(fileInfo)
                    .setFileName(fileInfo.getAppName())
                    .setInfo(sizeLabel)
                    .setSelection(isSelected);
            // Must come after setSelection, which makes the checkbox visible unconditionally.
            holder.mCbSelection.setVisibility(fileInfo.isAppInstalled() ? View.VISIBLE : View.GONE);
        }
    }



    @Override
    public int getItemCount() {
        return mAppsFilesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mTvFileName;
        private final TextView mTvFileInfo;
        private final RoundedImageView mImgCircle;
        private final ImageView mImgFileIcon;
        private final CheckBox mCbSelection;
        private final Button mBtnInstallApp;

        public ViewHolder(final View itemView) {
            super(itemView);
            mTvFileName = (TextView) itemView.findViewById(R.id.tv_title_file);
            mTvFileInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
            mImgCircle = (RoundedImageView) itemView.findViewById(R.id.img_file);
            mImgFileIcon = (ImageView) itemView.findViewById(R.id.img_file_name_icon);
            mCbSelection = (CheckBox) itemView.findViewById(R.id.cb_selection_view);
            mBtnInstallApp = (Button) itemView.findViewById(R.id.btn_install_app);

            mCbSelection.setOnClickListener(null);
            // The checkbox, the install button and the whole row share one listener; onClick tells
            // them apart by view id and by the row tag.
            mCbSelection.setOnClickListener(this);
            mBtnInstallApp.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Clears the icon to a transparent drawable and switches back from the circle view that
         * back rows use, before loading the real icon.
         */
        public ViewHolder setFileImage(FileInfo fileInfo) {
            mImgFileIcon.setImageResource(R.drawable.transparent);
            mImgCircle.setVisibility(View.GONE);
            mImgFileIcon.setVisibility(View.VISIBLE);
            if (fileInfo.isAppInstalled()) {
                AppsIconsLoader.getInastance(PM).displayImage(mImgFileIcon, fileInfo.getPackageName());
            } else {
                mImgFileIcon.setImageResource(R.drawable.ic_play_shopping_bag_white_24dp);
                setIconTint(mImgFileIcon);
            }
            return this;
        }

        private String wrap(String s) {
            return "app://" + s;
        }

        public ViewHolder setFileName(String appName) {
            mTvFileName.setText(GSUtilities.isAOSFlavor() ? appName : GSUtilities.capitalizeFirstLetter(appName));
            return this;
        }

        public ViewHolder setInfo(String fileSize) {
            mTvFileInfo.setText(fileSize);
            return this;
        }

        public ViewHolder setTagFileInfo(FileInfo fileInfo) {
            itemView.setTag(R.string.item, fileInfo);
            return this;
        }

        /**
         * Selected rows get a light grey translucent background and the others white, so reused
         * rows don't keep an old highlight.
         */
        public ViewHolder setSelection(boolean isSelected) {
            mCbSelection.setChecked(isSelected);
            mCbSelection.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(isSelected ? mResSelectionColor : mResWhiteColor);
            return this;
        }


        @Override
        public void onClick(View view) {
           // Both bind branches store the row's entry under this key.
           FileInfo selectedFileInfo = (FileInfo) itemView.getTag(R.string.item);
           if(selectedFileInfo.getId() == TYPE_ITEM_BACK) {
               // Back rows go back no matter which child view was clicked.
               mOnRestoreItemSelected.onGoBackFolder();
           } else if(view.getId() == R.id.btn_install_app) {
               WebViewUtil.showGooglePlayPage(mContext, selectedFileInfo.getPackageName());
           } else {
               // A click on the row or on the checkbox of an app both report it; the callback
               // decides how the selection changes.
               mOnRestoreItemSelected.onFileSelected(selectedFileInfo);
           }
        }


    }

    /**
     * Tints the icon with the theme's colorPrimary using MULTIPLY. Any exception is printed, and
     * the icon keeps its untinted image.
     */
    private void setIconTint(ImageView p_mImgFileIcon) {
        try {
            TypedValue outValue = new TypedValue();
            mContext.getTheme().resolveAttribute(com.rey.material.R.attr.colorPrimary, outValue, true);
            p_mImgFileIcon.setColorFilter(outValue.data, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
