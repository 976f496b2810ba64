/*
 * Lets the user set the cache size, which is stored as the string preference general_cache_size.
 * When the dialog is built, the edit box is filled with the saved value. On OK, the entry is
 * checked against a minimum of 50 and against the free space reported by StorageUtil. Only a value
 * that passes is saved, applied to CacheManager, and followed by rescans of folder data and folder
 * video.
 */
package com.obrono.UI.Dialog;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Managers.CacheManager;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.StorageUtil;
import com.rey.material.app.Dialog;

public class CacheSizeDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {
    private CacheManager mCacheManager = CacheManager.getInstatance(mContext);
    private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mContext);
    private EditText tbSize;

    public static CacheSizeDialog newInstance(FragmentActivity activity) {
        return new CacheSizeDialog(activity);
    }

    public CacheSizeDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public CacheSizeDialog build() {
        setTitle(R.string.settings_set_cache_size_title);
        setCustomView(R.layout.set_cache_size_layout, this);
        setPositiveAction(R.string.general_OK);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog pDialog) {
        String cacheSize = getCacheSize();
        tbSize = (EditText) pDialog.findViewById(R.id.tbSize);
        tbSize.setText(cacheSize);
        tbSize.setSelection(cacheSize.length());
    }

    private String getCacheSize() {
        // Returns "50" when nothing has been saved yet.
        return mSharedPreferences.getPreferences("general_cache_size", "50");
    }

    // Save cache size setting.
    @Override
    public void onPositiveActionClicked() {
        // The entered number is compared directly with this value, so both must be in the same
        // unit.
        long memorySize = StorageUtil.getFreeSpaceAvailable();
        String size = tbSize.getText().toString();
        // The checks run in this order: empty, below 50, above free space, and only then save. For
        // example, "30" fails the minimum, while "200" is saved when free space is at least 200.
        if (tbSize.length() == 0) {
            ToastUtil.show(mContext, R.string.empty_size_cache);
        } else if (Long.valueOf(size) < 50) {
            ToastUtil.show(mContext, R.string.min_size_cache_50);
        } else if (Long.valueOf(size) > memorySize) {
            ToastUtil.show(mContext, R.string.max_size_cache);
        } else {
            mSharedPreferences.setPreferences("general_cache_size", size);

            // Restart the cache with the new size
            mCacheManager.setupConfiguration(Long.valueOf(size));
            // The rescans come after setupConfiguration, so they run with the new size already
            // applied.
            mCacheManager.reScanFolderData();
            mCacheManager.reScanFolderVideo();

        }
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
