/*
 * Lets the user browse file-type categories and add, edit, delete or reset the extensions listed
 * under each one. One ListView serves two views. The first lists categories from a fixed array.
 * The second lists the extension strings of the chosen category, taken from the shared map
 * mAllTypes. bIsFirstView records which view is shown, and setAdapter rebuilds the adapter to
 * match it. Item clicks in the second view open a context menu. The menu and the bottom buttons
 * open add/edit or reset/delete dialogs, and their callbacks change the current list, put it back
 * into mAllTypes and persist the whole map through vWriteFileTypes.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.Adapter.EditFileTypesAdapter;
import com.obrono.Managers.MediaScannerManager;
import com.obrono.UI.Dialog.AddEditFileTypeDialog;
import com.obrono.UI.Dialog.ResetFilesTypesDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserExtensionsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EditFileTypesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AddEditFileTypeDialog.AddEditFileTypeDialogCallBack, ResetFilesTypesDialog.ResetFilesTypesDialogCallBack {
    private ListView listview;
    private TextView txtTextTitle;
    private EditFileTypesAdapter adapter;
    private LinearLayout llBottom;
    private Button btnAdd, btnReset;
    private AddEditFileTypeDialog mAddEditFileTypeDialog;
    private ResetFilesTypesDialog mResetFilesTypesDialog;
    /**
     * True while the category list is shown; it decides what item clicks and back presses do.
     */
    private boolean bIsFirstView;
    /**
     * category_pos is the chosen category row and type_pos the tapped extension row.
     * mIndexSelected is the extension index the dialogs act on, and listviewPos is the scroll
     * position that setAdapter restores.
     */
    private int category_pos, type_pos, mIndexSelected, listviewPos;
    private String mCategoryName, mTypeSelected;
    private int[] arfilesCategory;
    private ArrayList<String> types;
    /**
     * Maps each category's enum name() to its extension list. types refers to the entry for the
     * chosen category, and every change puts it back here before writing.
     */
    private HashMap<String, ArrayList<String>> mAllTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_files_type);
        txtTextTitle = findViewById(R.id.txtTextTitle);
        listview = findViewById(R.id.listview);
        llBottom = findViewById(R.id.linearLayout);
        btnAdd = findViewById(R.id.btnAdd);
        btnReset = findViewById(R.id.btnReset);

        btnAdd.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        llBottom.setEnabled(false);
        // The bottom layout is registered for the context menu so that onItemClick can open the
        // menu through it programmatically.
        registerForContextMenu(llBottom);

        txtTextTitle.setSingleLine(false);
        mAllTypes = UserExtensionsUtil.getUserExtensions(mContext);

        prepareFirstView();

    }

    private void prepareFirstView() {
        bIsFirstView = true;
        listviewPos = 0;
        llBottom.setVisibility(View.GONE);
        txtTextTitle.setText(R.string.edit_file_types_title1);

        // Only one of arfilesCategory and types is non-null at a time, matching the view shown;
        // vPrepareSecondView swaps them.
        arfilesCategory = G9Constant.FileTypesCategory;
        types = null;
        setAdapter();
    }

    private void vPrepareSecondView() {
        bIsFirstView = false;
        listviewPos = 0;
        llBottom.setVisibility(View.VISIBLE);
        txtTextTitle.setText(getString(R.string.edit_file_types_title2, mCategoryName));

        arfilesCategory = null;
        // Row positions are turned into categories by getCategoryFromPos, so the order of the
        // category array must match that switch.
        types = mAllTypes.get(getCategoryFromPos(category_pos).name());
        setAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bIsFirstView) {
            // The adapter stores the category's display name as a view tag under the txtFileTitle
            // id. It is used for the second view's title and for the reset dialog.
            mCategoryName = (String) view.getTag(R.id.txtFileTitle);
            category_pos = position;
            vPrepareSecondView();
        } else {
            type_pos = position;
            openContextMenu(llBottom);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // Before adding, the list is scrolled to its last row and the dialog is pointed at
                // an existing type. mIndexSelected is kept if it is still valid, otherwise it is
                // clamped to the last index. For example, with 3 types and mIndexSelected 5, get
                // throws and the index becomes 2. With no types, nothing is selected.
                if (types.size() > 0) {
                    listviewPos = types.size() - 1;
                    try {
                        mTypeSelected = types.get(mIndexSelected);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mTypeSelected = types.get(mIndexSelected = types.size() - 1);
                    }
                }
                showAddOrEditDialog(true);
                break;

            case R.id.btnReset:
                // Reset stores the category position in mIndexSelected; onResetTypes itself reads
                // category_pos.
                mIndexSelected = category_pos;
                showResetDeleteDialog(true);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.edit_files_type, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Remembers the scroll position so the list stays where it was after setAdapter rebuilds
        // it.
        listviewPos = listview.getFirstVisiblePosition();
        int iSize = type_pos;
        // Falls back to the default handling if the tapped row is no longer inside the list.
        if (iSize >= types.size()) {
            return super.onContextItemSelected(item);
        }
        mTypeSelected = types.get(iSize);
        switch (item.getItemId()) {
            case R.id.menu_edit:
                mIndexSelected = iSize;
                showAddOrEditDialog(false);
                return true;

            case R.id.menu_delete:
                mIndexSelected = iSize;
                showResetDeleteDialog(false);
                return true;

        }
        return super.onContextItemSelected(item);
    }

    private void showAddOrEditDialog(boolean bAdd) {

        if (mAddEditFileTypeDialog != null)
            mAddEditFileTypeDialog.dismiss();

        mAddEditFileTypeDialog = AddEditFileTypeDialog.newInstance(mContext)
                .isAddFiles(bAdd)
                .setCallBackAddEditFileTypeDialog(this);

        // The existing type is prefilled only when mIndexSelected is in range; an add dialog
        // receives it as well.
        if (types.size() > 0 && mIndexSelected < types.size()) {
            mAddEditFileTypeDialog.setTypeFileEdited(types.get(mIndexSelected));
        }
        mAddEditFileTypeDialog.build().show();

    }

    @Override
    public void onAddTypes(String s) {
        // The new type is accepted only if it is non-empty and not already present in any
        // category. The list is put into the map again so that the write sees the change.
        if (!mUtility.isNullOrEmpty(s) && bValidType(s)) {
            types.add(s);
            setAdapter();
            mAllTypes.put(getCategoryFromPos(category_pos).name(), types);
            vWriteFileTypes();
        } else {
            if (GSUtilities.isNullOrEmpty(s))
                ToastUtil.showGeneralEmpty(mContext);
        }
    }

    @Override
    public void onEditTypes(String s) {
        // An unchanged value is ignored without a message and an empty one shows a toast. A
        // duplicate is rejected by bValidType, which shows its own toast.
        if (!s.equals(mTypeSelected) && !mUtility.isNullOrEmpty(s) && bValidType(s)) {
            types.set(mIndexSelected, s);
            setAdapter();
            mAllTypes.put(getCategoryFromPos(category_pos).name(), types);
            vWriteFileTypes();
        } else {
            if (mUtility.isNullOrEmpty(s))
                ToastUtil.showGeneralEmpty(mContext);
        }
    }

    private void showResetDeleteDialog(boolean bReset) {
        if (mResetFilesTypesDialog != null)
            mResetFilesTypesDialog.dismiss();

        mResetFilesTypesDialog = ResetFilesTypesDialog.newInstance(mContext)
                .isReset(bReset)
                .setCategoryName(mCategoryName)
                .setmType(mTypeSelected)
                .setResetFilesTypesDialog(this)
                .build();
        mResetFilesTypesDialog.show();
    }

    @Override
    public void onResetTypes() {
        // Replaces the list with the category's defaults from UserExtensionsUtil. types now refers
        // to a new list, so it must be put into mAllTypes.
        types = UserExtensionsUtil.GetExtensionsByType(mContext, getCategoryFromPos(category_pos), true);
        mAllTypes.put(getCategoryFromPos(category_pos).name(), types);
        setAdapter();
        vWriteFileTypes();
    }

    @Override
    public void onDeleteTypes() {
        // Removes by the index stored in onContextItemSelected for the row chosen for deletion.
        types.remove(mIndexSelected);
        setAdapter();
        mAllTypes.put(getCategoryFromPos(category_pos).name(), types);
        vWriteFileTypes();
    }

    /**
     * Checks the lowercase form against every category's list, so an extension can belong to only
     * one category.
     */
    private boolean bValidType(String type) {
        for (ArrayList<String> arrayList : mAllTypes.values()) {
            if (arrayList.contains(type.toLowerCase())) {
                ToastUtil.show(mContext, R.string.invalid_file_type_msg);
                return false;
            }
        }
        return true;
    }

    private void vWriteFileTypes() {
        final JSONObject jsObj = new JSONObject();
        // The map is turned into a string on the calling thread while holding the activity lock.
        // The background thread therefore only receives a finished snapshot, and later list edits
        // cannot change what it writes. Each category maps to its list's toString, for example
        // Photo to "[jpg, png]".
        synchronized (this) {
            try {
                for (String category : mAllTypes.keySet()) {

                    jsObj.put(category, mAllTypes.get(category).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On a JSON failure nothing is written and storage keeps the previous types.
                return;
            }
            final String data = jsObj.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Locking on the class serializes writes from successive edits, so each
                        // save does its storage write, extension reload and scanner-mode update as
                        // one step.
                        synchronized (EditFileTypesActivity.class) {
                            mDataStorage.vWriteFileTypes(data);
                            UserExtensionsUtil.setUserExtensions(mContext);
                            MediaScannerManager.setScannerMode(mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        }
    }

    private void setAdapter() {
        // A new adapter is built on every change, and the saved scroll position is restored after
        // it.
        adapter = new EditFileTypesAdapter(this, arfilesCategory, types);
        listview.setAdapter(adapter);
        listview.setSelection(listviewPos);
    }

    /**
     * Maps list rows 0 to 3 to Photo, Video, Music and Documnet; any other position falls back to
     * Photo.
     */
    private Enumeration.FileTypesCategory getCategoryFromPos(int iPos) {
        switch (iPos) {
            case 0:
                return Enumeration.FileTypesCategory.Photo;
            case 1:
                return Enumeration.FileTypesCategory.Video;
            case 2:
                return Enumeration.FileTypesCategory.Music;
            case 3:
                return Enumeration.FileTypesCategory.Documnet;
            default:
                return Enumeration.FileTypesCategory.Photo;
        }
    }

    @Override
    public void onBackPressed() {
        // From the type list, back returns to the category list instead of closing the screen.
        if (bIsFirstView) {
            super.onBackPressed();
        } else {
            prepareFirstView();
        }

    }
}
