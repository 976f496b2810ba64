/*
 * Tells the user that a restore list contains apps that are not installed, with one OK button that
 * does nothing further. A caller can check a list with isContainsAppNotInstalled first, then call
 * showInstance, which builds and shows the dialog in one step.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;

import java.util.ArrayList;

public class AppsNotInstalledDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack
{
    public AppsNotInstalledDialog(FragmentActivity activity)
    {
        super(activity);
    }

    public static AppsNotInstalledDialog newInstance(FragmentActivity activity)
    {
        return new AppsNotInstalledDialog(activity);
    }

    /**
     * Returns true at the first entry that is an app file and is not installed. An empty list
     * returns false, and a null list throws NullPointerException in the for-each loop.
     */
    public static boolean isContainsAppNotInstalled(ArrayList<FileInfo> mRestoreFileList)
    {
        for (FileInfo fileInfo : mRestoreFileList)
            if (fileInfo.isAppFile() && !fileInfo.isAppInstalled())
                return true;
        return false;
    }

    @Override
    public AppsNotInstalledDialog build()
    {
        // Only a positive action is set, so the dialog shows a single button.
        setTitle(R.string.restore_files_AppsnotInstalled_title).setMessage(R.string.restore_files_AppsnotInstalled_Msg).setPositiveAction(R.string.general_OK);
        super.build();
        return this;
    }

    public static AppsNotInstalledDialog showInstance(FragmentActivity activity)
    {
        AppsNotInstalledDialog showInstance = AppsNotInstalledDialog.newInstance(activity).build();
        showInstance.show();
        return showInstance;
    }

    @Override
    public void onPositiveActionClicked()
    {

    }

    @Override
    public void onNegativeActionClicked()
    {

    }
}
