/*
 * Builds list rows for uploaded apps, one per FileInfo, each with an icon, a name, a size and a
 * checkbox. Name and size come from a stored map of uploaded apps keyed by package name. The
 * checkbox shows whether that package is a key in the caller's selection map. Installed apps take
 * their icon from the package manager. For other apps, a GetAppsIconTask resolves a download link
 * and displays it through Universal Image Loader, guarded by the icon view's tag.
 */
package com.obrono.Adapter;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.UploadedSmartApp;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.BaseFragmentActivity;
import com.obrono.gcloudbackup.RestoreAppsFrag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartAppsDataDeleteAdapter extends BaseAdapter {

    private BaseActivity mContext;
    /**
     * Keyed by package name; every row's package needs an entry here, since getView reads its name
     * without a null check.
     */
    private HashMap<String, UploadedSmartApp> alSmartApps;
    private ArrayList<FileInfo>alFileInfo;
    private String DeviceID;
    private DataStorage oDataStorage;
    /**
     * Caller-owned and keyed by package name; only whether a key is present matters to the
     * checkbox.
     */
    private HashMap<String, FileInfo> alSelected;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SmartAppsDataDeleteAdapter(BaseActivity oContext, ArrayList<FileInfo>oFileInfo, HashMap<String, FileInfo> alSelected, String DeviceID) {
        mContext = oContext;
        this.alFileInfo = oFileInfo;
        this.alSelected = alSelected;
        this.DeviceID = DeviceID;

        oDataStorage = new DataStorage(mContext);
        alSmartApps = oDataStorage.mapReadSmartAppsUploadedList();

        imageLoader = mContext.mUtility.getImageLoader(null);
        options = getDefaultOptions();
    }

    /**
     * Built once and cached. Shows the thumbnail while loading, caches in memory only, uses
     * ARGB_8888 bitmaps and stretches to the view size.
     */
    public DisplayImageOptions getDefaultOptions()
    {
        if (options == null)
        {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_img_thumbnail)
                    .cacheOnDisc(false)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }
        return options;
    }

    private class ViewHolder {
        private ImageView AppIcon;
        private TextView AppName;
        private TextView AppSize;
        private CheckBox RestoreBox;
        private Button btnCheckApp;
    }

    @Override
    public int getCount() {
        return alFileInfo.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return alFileInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Views are looked up and the button listener attached only when a row is first inflated;
        // recycled rows reuse the holder kept in the view's tag.
        if (convertView == null) {
            convertView = mContext.inflater.inflate(R.layout.data_selection_smartapps_row, parent, false);
            vh = new ViewHolder();
            vh.AppName = (TextView) convertView.findViewById(R.id.tvAppName);
            vh.AppSize = (TextView) convertView.findViewById(R.id.tvSelectionSize);
            vh.AppIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
            vh.RestoreBox = (CheckBox) convertView.findViewById(R.id.chRestore);
            vh.btnCheckApp = (Button) convertView.findViewById(R.id.btnCheckApp);
            vh.AppName.setSingleLine(true);

            vh.AppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            vh.btnCheckApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vInstallOrCheckApp(v);
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String PackageName = alFileInfo.get(position).getPackageName();

        Drawable oIconApp = null;
        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.background_primary_color));
        vh.AppSize.setTextColor(mContext.getResources().getColor(R.color.textview_hint));
        vh.btnCheckApp.setVisibility(View.GONE);
        // Stops any image loader request still bound to this recycled icon view, so a slow load
        // for a previous app cannot overwrite the icon set below.
        imageLoader.cancelDisplayTask(vh.AppIcon);
        if(GSUtilities.isPackageInstalled(mContext, PackageName)) {
            vh.AppIcon.setTag(vh.AppIcon.getId(), "Don't load from UIL");
            // Clearing the plain tag means a GetAppsIconTask still running for this view finds a
            // mismatch in onPostExecute and skips display.
            vh.AppIcon.setTag(null);
            try {
                oIconApp = mContext.getPackageManager().getApplicationIcon(PackageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(oIconApp != null) {
                vh.AppIcon.setImageDrawable(oIconApp);
            }else{
                vh.AppIcon.setImageResource(R.drawable.default_img_thumbnail);
            }
        }else{
            vh.btnCheckApp.setTag(R.id.btnCheckApp,PackageName);
            vh.btnCheckApp.setText(mContext.getString(R.string.install_app));
            vh.AppIcon.setTag(vh.AppIcon.getId(), null);
            // The plain tag becomes the package name, so the task started next can check that the
            // view still belongs to this package; a new task starts on every bind of an app that
            // is not installed.
            vh.AppIcon.setTag(PackageName);
            new GetAppsIconTask(vh.AppIcon,PackageName, DeviceID).start();
        }

        String AppName;
        UploadedSmartApp oSmartApp = alSmartApps.get(PackageName);
        AppName = oSmartApp.getName();
        vh.AppName.setText(AppName);
        try {
            // The stored size is parsed as a double; a value such as "abc", or null, lands in the
            // catch and shows "N/A".
            vh.AppSize.setText(GSUtilities.formatSize(Double.valueOf(oSmartApp.getPackageSize())));
        }catch (Exception ignore){
            vh.AppSize.setText("N/A");
        }

        if(alSelected.get(PackageName) != null){
            vh.RestoreBox.setChecked(true);
        }else{
            vh.RestoreBox.setChecked(false);
        }

        // On tablets the BELOW rule is removed by giving it anchor 0; otherwise the button sits
        // below the app name.
        if(mContext.bIsTabletGeneral) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vh.btnCheckApp.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            vh.btnCheckApp.setLayoutParams(params);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vh.btnCheckApp.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.tvAppName);
            vh.btnCheckApp.setLayoutParams(params);
        }
        return convertView;
    }

    /**
     * Resolves an expiring download link for one app's icon in doInBackground and displays it in
     * onPostExecute.
     */
    private class GetAppsIconTask extends CustomAsyncTask {

        private String PackageName, DeviceID;
        private FileInfo fileInfo;
        private ImageView imageView;

        public GetAppsIconTask(ImageView img, String PackageName, String DeviceID) {
            this.PackageName = PackageName;
            this.DeviceID = DeviceID;
            this.imageView = img;
        }

        @Override
        protected void doInBackground() {
            try {
                fileInfo = new FileInfo();
                // The path is "5/" followed by the package, e.g. "5/com.example.app", with its
                // GSUtilities.sEncBase64 value stored alongside; the package field is set to
                // "icon".
                String filePathBase64 = "5/" + PackageName;
                fileInfo.setFilePath(filePathBase64);
                fileInfo.setFilePathBase64(GSUtilities.sEncBase64(filePathBase64));
                fileInfo.setFileName(PackageName);
                fileInfo.setPackageName("icon");
                fileInfo.setDeviceId(DeviceID);
                RestoreFilesManager mgr = new RestoreFilesManager(mContext.getApplicationContext(), DeviceID);
                mgr.alFileInfo.add(fileInfo);
                // The returned FileInfo replaces the local one and supplies getExpiryLink in
                // onPostExecute.
                fileInfo = mgr.oGetExpiryDownloadLinks(fileInfo);
            } catch (Exception e) {
                // Any failure cancels the task, which makes onPostExecute skip display.
                cancel();
            }
        }

        @Override
        protected void onPostExecute() {
            // Displays only if the task is not cancelled and the view's plain tag still equals
            // this package; a rebound row carries a different tag and keeps its own icon.
            if (!isCanceled() && PackageName.equals(imageView.getTag())) {
                imageLoader.displayImage(fileInfo.getExpiryLink(), imageView, options);
            }
        }
    }

    /**
     * Forwards the click to the activity's fragment at index 4 when that fragment is a
     * RestoreAppsFrag. For a MyCloudFrag, any other fragment, null, or a context that is not a
     * BaseFragmentActivity, nothing happens.
     */
    private void vInstallOrCheckApp(View view){
        if(this.mContext instanceof BaseFragmentActivity){
            BaseFragment frag = ((BaseFragmentActivity)this.mContext).getFrag(4);
            if(frag != null && frag instanceof RestoreAppsFrag){
                RestoreAppsFrag au_frag = (RestoreAppsFrag)frag;
                au_frag.vInstallOrCheckApp(view);
            }else if(frag != null && frag instanceof MyCloudFrag){

            }
        }
    }
}
