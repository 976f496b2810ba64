/*
 * Shows a file's name, creation date and formatted size in a details dialog with an OK button.
 * setFileInfo must be called before build, because onMaterialDialogBuildDone reads mFileInfo to
 * fill the three text views.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.GSUtilities;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class ImageInfoDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {

    public static ImageInfoDialog newInstance(FragmentActivity mActivity) {
        return new ImageInfoDialog(mActivity);
    }

    private FileInfo mFileInfo;


    public ImageInfoDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    public ImageInfoDialog setFileInfo(FileInfo mFileInfo) {
        this.mFileInfo = mFileInfo;
        return this;
    }

    @Override
    public ImageInfoDialog build() {
        this.setTitle(R.string.general_details);
        this.setCustomView(R.layout.image_details_view, this);
        this.setPositiveAction(R.string.general_OK);
        super.build();
        return this;
    }


    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {

        TextView txtDialogName = (TextView) findViewById(R.id.txtName);
        // On the AOS flavor the name is shown as stored; on other flavors its first letter is
        // capitalized through GSUtilities.
        txtDialogName.setText(GSUtilities.isAOSFlavor() ? mFileInfo.getFileName() : GSUtilities.capitalizeFirstLetter(mFileInfo.getFileName()));
        TextView txtDialogDate = (TextView) findViewById(R.id.txtDate);
        txtDialogDate.setText(GSUtilities.getDateTime(mFileInfo.getDateCreated(), 0));
        TextView txtDialogSize = (TextView) findViewById(R.id.txtSize);
        // The raw byte count is turned into display text by GSUtilities.formatSize.
        txtDialogSize.setText(GSUtilities.formatSize(mFileInfo.getFileSize()));


    }
}
