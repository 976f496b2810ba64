/*
 * Shows an input dialog where the user types file types, either to add new ones or to change an
 * existing one, and passes the result to an AddEditFileTypeDialogCallBack. Callers set the
 * callback, the add/edit mode and, when editing, the current text, and only then call build().
 * build() registers this object for both the custom view and the buttons. When the dialog is
 * built, onMaterialDialogBuildDone finds the EditText and fills it in edit mode. On OK,
 * onPositiveActionClicked normalizes the text and uses the same mode flag to choose the add or the
 * edit callback.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

public class AddEditFileTypeDialog extends MaterialDialog implements
        MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone {

    private boolean      mIsAddFiles;
    private EditText     mEdFileTypes;
    private AddEditFileTypeDialogCallBack mCallBack;
    /**
     * Starts as an empty string, so the edit-mode prefill and the setSelection call below work
     * even when no text was set.
     */
    private String       mTypeFileEdited = "";

    public static AddEditFileTypeDialog newInstance(FragmentActivity activity) {
        return new AddEditFileTypeDialog(activity);
    }

    public AddEditFileTypeDialog(FragmentActivity activity) {
        super(activity);
    }

    public AddEditFileTypeDialog setCallBackAddEditFileTypeDialog(AddEditFileTypeDialogCallBack pCallBack) {
        mCallBack = pCallBack;
        return this;
    }

    public AddEditFileTypeDialog isAddFiles(boolean pIsAddFiles) {
        mIsAddFiles = pIsAddFiles;
        return this;
    }

    public AddEditFileTypeDialog setTypeFileEdited(String fileType) {
        mTypeFileEdited = fileType;
        return this;
    }

    @Override
    public MaterialDialog build() {
        setCustomView(R.layout.edit_files_type_dialog1, this);
        setTitle(mIsAddFiles ? R.string.general_add : R.string.general_DisAgree);
        setPositiveAction(R.string.general_OK);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // The text is trimmed, lowercased, and then has every space removed, so " Mp3, Avi "
        // becomes "mp3,avi". Empty input still reaches the callback as an empty string.
        String editTypeFile = mEdFileTypes.getText().toString().trim().toLowerCase().replaceAll(" ", "");
        if (mIsAddFiles) {
            mCallBack.onAddTypes(editTypeFile);
        } else {
            mCallBack.onEditTypes(editTypeFile);
        }
    }

    @Override
    public void onNegativeActionClicked() {

    }

    @Override
    public void onMaterialDialogBuildDone(Dialog pDialog) {
        mEdFileTypes = (EditText) findViewById(R.id.txtFileTypes);
        if (!mIsAddFiles) {
            mEdFileTypes.setText(mTypeFileEdited);
            // Puts the cursor after the prefilled text, so typing continues at its end.
            mEdFileTypes.setSelection(mTypeFileEdited.length());
        }
    }

    public interface AddEditFileTypeDialogCallBack {
        void onAddTypes(String pTypes);

        void onEditTypes(String pEditTypes);
    }
}
