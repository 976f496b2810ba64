/*
 * Builds a yes/no dialog reporting that a move has completed.
 */
package com.obrono.UI.Dialog;

import android.content.Context;

import com.aos.aosboxpro.R;

public class RestoreExportedDataDialog extends MaterialDialog{
	/**
	 * Returns an already built dialog, so callers only need to show it. This class sets no
	 * callback, so Yes and No get no handler here.
	 */
	public static RestoreExportedDataDialog newInstance(Context context) {
		RestoreExportedDataDialog dialog = new RestoreExportedDataDialog(context);
		return dialog.build();
	}
	
	public RestoreExportedDataDialog(Context context) {
		super(context);
	}

	
	@Override
	public RestoreExportedDataDialog build() {
		setTitle(R.string.dialog_moveCompleted_Title);
		setMessage(R.string.dialog_moveCompleted_Msg);
		setPositiveAction(R.string.general_yes);
		setNegativeAction(R.string.general_no);
		super.build();
		return this;
	}
}
