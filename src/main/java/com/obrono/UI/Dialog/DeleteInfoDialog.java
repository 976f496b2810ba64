/*
 * Reports why deleting files failed, taking the title and message from a DeleteFilesError value.
 * An int overload maps an ordinal to that enum. One of the setters must run before build(), which
 * reads mDeleteFilesError. On OK, only the Expired case does something more: it sends an
 * account-expired status through UiBroadcastReceiver.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Utility.Enumeration;

public class DeleteInfoDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack
{

	private Enumeration.DeleteFilesError mDeleteFilesError;

	public static DeleteInfoDialog newInstance(FragmentActivity activity)
	{
		return new DeleteInfoDialog(activity);
	}

	public DeleteInfoDialog(FragmentActivity activity)
	{
		super(activity);
	}

	public DeleteInfoDialog setDeleteFilesError(int pDeleteFilesError)
	{
		// The int is used as an ordinal, so 0 maps to the first constant. A value outside the
		// enum's range throws ArrayIndexOutOfBoundsException.
		return setDeleteFilesError(Enumeration.DeleteFilesError.values()[pDeleteFilesError]);
	}

	public DeleteInfoDialog setDeleteFilesError(Enumeration.DeleteFilesError pDeleteFilesError)
	{
		mDeleteFilesError = pDeleteFilesError;
		return this;
	}

	@Override
	public DeleteInfoDialog build()
	{
		setTitle(mDeleteFilesError.getResTitle()).setMessage(mDeleteFilesError.getResMessage()).setPositiveAction(R.string.general_OK);
		setCallBack(this);
		super.build();
		return this;
	}

	@Override
	public void onPositiveActionClicked()
	{
		// Every error other than Expired only closes the dialog.
		switch (mDeleteFilesError)
		{
		case Expired:
			UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.ACCOUNT_EXPIRED);
			break;
		}
	}

	@Override
	public void onNegativeActionClicked()
	{

	}

}
