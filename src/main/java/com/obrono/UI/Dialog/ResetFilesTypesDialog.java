/*
 * Shows a one-button alert that confirms either resetting a category's file types or deleting one
 * type from it, and reports the confirmation through ResetFilesTypesDialogCallBack. isReset picks
 * both the message and the callback method. It and the name setters must be called before build,
 * and the callback must be set before OK is pressed.
 */
package com.obrono.UI.Dialog;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.rey.material.app.Dialog;

public class ResetFilesTypesDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone {
	public static ResetFilesTypesDialog newInstance(FragmentActivity mActivity) {
		return new ResetFilesTypesDialog(mActivity);
	}
	
	public ResetFilesTypesDialog(FragmentActivity mActivity) {
		super(mActivity);
	}

	public interface ResetFilesTypesDialogCallBack {
		void onResetTypes();
		void onDeleteTypes();
	}
	
	private ResetFilesTypesDialogCallBack mCallBack;
	/**
	 * true picks the reset text and onResetTypes; false picks the delete text and onDeleteTypes.
	 */
	private boolean mIsReset;
	private String mCategoryName;
	private String mType;
	
	public ResetFilesTypesDialog isReset(boolean isReset){
		this.mIsReset = isReset;
		return this;
	}
	
	public ResetFilesTypesDialog setCategoryName(String categoryName){
		this.mCategoryName = categoryName;
		return this;
	}
	
	public ResetFilesTypesDialog setmType(String type){
		this.mType = type;
		return this;
	}
	
	public ResetFilesTypesDialog setResetFilesTypesDialog(ResetFilesTypesDialogCallBack callback){
		this.mCallBack = callback;
		return this;
	}
	@Override
	public ResetFilesTypesDialog build() {
		setPositiveAction(R.string.general_OK);
		setTitle(android.R.string.dialog_alert_title);
		
		// Registering this as the build-done listener is what fills txtText1 below.
		setCustomView(R.layout.edit_files_type_dialog2, this);
		setCallBack(this);
		
		super.build();
		return this;
	}
	@Override
	public void onPositiveActionClicked() {
		if (mIsReset)
			mCallBack.onResetTypes();
		else 
			mCallBack.onDeleteTypes();
	}
	
	@Override
	public void onNegativeActionClicked() {
	}
	
	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		TextView txtText1 = (TextView)findViewById(R.id.txtText1);
		
		// The reset message takes only the category name; the delete message takes the type first,
		// then the category name.
		if(mIsReset)
			txtText1.setText(mContext.getString(R.string.edit_file_type_dialog2_body1, mCategoryName));
		else 
			txtText1.setText(mContext.getString(R.string.edit_file_type_dialog2_body3, mType, mCategoryName));
	}
}
