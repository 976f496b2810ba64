/*
 * Callback for a click that passes the activity, a Play services Status and an int action.
 */
package com.obrono.interfaces;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.Status;

public interface OnMultiAccountDialogClickListener 
{
	void onClicked(FragmentActivity context, Status currentConflictStatus, int nextAction);

}
