package com.obrono.UI.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.aos.aosboxpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.app.DialogFragment} that shows a grid of colors to pick from.
 *
 * @see android.app.DialogFragment
 */
public class ColorPickerDialogDash extends DialogFragment {
    protected static final String KEY_TITLE_ID = "title_id";
    protected static final String KEY_COLUMNS = "columns";
    protected static final String KEY_SELECTED_COLOR = "selected_color";
    protected static final String KEY_COLORS = "colors";
    /**
     * This starts as an empty array, not null, so the length check in onAttach works before
     * initialize is called.
     */
    private int[] mColorChoices = {};
    private int mValue = 0;
    private int mItemLayoutId = R.layout.dash_grid_item_color;

    /**
     * Default of 5 columns. onCreateDialog replaces it with the value from the arguments when they
     * are set.
     */
    private int mNumColumns = 5;
    protected int mSelectedColor;
    protected OnColorSelectedListener mListener;
    protected int mTitleResId = R.string.dialog_choose_theme_title;

    private ColorGridAdapter mAdapter;
    private GridView mColorGrid;

    /**
     * Method to create new instance of {@link ColorPickerDialogDash}.
     */
    public static ColorPickerDialogDash newInstance(){
        return new ColorPickerDialogDash();
    }

    /**
     * Method to create new instance of {@link ColorPickerDialogDash}.
     *
     * @see ColorPickerDialogDash#newInstance()
     */

    public static ColorPickerDialogDash newInstance(int titleResId, int[] colors, int selectedColor, int columns){
        ColorPickerDialogDash colorPickerDialogDash = newInstance();
        // Colors and selection are kept only in fields. Only the title and columns go into the
        // arguments.
        colorPickerDialogDash.initialize(titleResId, colors, selectedColor, columns);
        return  colorPickerDialogDash;
    }

    /**
     * Method to set arguments for the {@link ColorPickerDialogDash}
     * <br>
     *
     * @param titleResId title resource id
     * @param columns    number of columns in the color grid
     */
    public void setArguments(int titleResId, int columns){
        // Only title and columns are stored here. Colors and selected color survive recreation
        // through onSaveInstanceState instead.
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putInt(KEY_COLUMNS, columns);
        setArguments(args);
    }

    /**
     * Sets a listener to be invoked when a color is picked.
     *
     * @see ColorPickerDialogDash.OnColorSelectedListener
     */
    public void setOnColorSelectedListener(OnColorSelectedListener listener){
        mListener = listener;
    }

    /**
     * Initialize the {@link ColorPickerDialogDash} for use.
     *
     * @param titleResId            title resource id.
     * @param selectedColor         color selected.
     * @param columns               columns in the color picker.
     * @param colors                colors list.
     * @see ColorPickerDialogDash#setArguments(int, int)
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns){
        mColorChoices = colors;
        mNumColumns = columns;
        mSelectedColor = selectedColor;

        // A titleResId of zero or below keeps the default title.
        if (titleResId > 0) {
            mTitleResId = titleResId;
        }

        // Passes mTitleResId rather than the raw parameter, so the arguments always carry a usable
        // title id.
        setArguments(mTitleResId, columns);
    }

    /**
     * Has no visible effect until the grid exists, because tryBindLists needs both the adapter and
     * mColorGrid.
     */
    public void setPreference() {
        tryBindLists();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Tries to bind only when colors were given. The grid is not created yet, so at most the
        // adapter is built here.
        if (mColorChoices.length > 0) {
            tryBindLists();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dash_dialog_colors, null);
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, so arguments without these keys would set a zero
            // title and zero columns.
            mTitleResId = getArguments().getInt(KEY_TITLE_ID);
            mNumColumns = getArguments().getInt(KEY_COLUMNS);
        }



        // After recreation the initialize values are gone. Colors and selection come back from the
        // saved state before the adapter is built from them.
        if (savedInstanceState != null) {
            mColorChoices = savedInstanceState.getIntArray(KEY_COLORS);
            mSelectedColor = (Integer) savedInstanceState.getSerializable(KEY_SELECTED_COLOR);
            tryBindLists();
        }

        mColorGrid = (GridView) view.findViewById(R.id.color_grid);

        mColorGrid.setNumColumns(mNumColumns);

        mColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mListener != null) {
                    // The adapter item is the color value itself. The listener gets it before the
                    // dialog is dismissed.
                    mListener.onColorSelected(mAdapter.getItem(position));
                }

                dismiss();
            }
        });

        // Now that mColorGrid exists, this call attaches the adapter and applies the selected
        // color.
        tryBindLists();

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(mTitleResId)
                .create();
    }

    private void tryBindLists() {
        // The adapter is built once, and only while attached, because its getView inflates through
        // getActivity().
        if (isAdded() && mAdapter == null) {
            mAdapter = new ColorGridAdapter();
        }



        // Binding needs both the adapter and the grid. Whichever is missing, the call waits for a
        // later tryBindLists.
        if (mAdapter != null && mColorGrid != null) {
            mAdapter.setSelectedColor(mSelectedColor);
            mColorGrid.setAdapter(mAdapter);
        }
    }

    private class ColorGridAdapter extends BaseAdapter {
        private List<Integer> mChoices = new ArrayList<Integer>();
        private int mSelectedColor;
        /**
         * Constructor of {@link ColorPickerDialogDash.ColorGridAdapter}. Gets all colors that
         * need to be displayed.
         */
        private ColorGridAdapter() {


            // The colors are copied once here. Later changes to mColorChoices are not shown by an
            // existing adapter.
            for (int choice : mColorChoices) {
                mChoices.add(choice);
            }
        }

        /**
         * Sets selected color, if it is not the same as the selected one, this method is used by
         * {@link com.obrono.UI.Fragment.ColorPickerDialogDash#tryBindLists()}
         *
         * @param color color that is selected by the user
         */
        public void setSelectedColor(int color) {
            // Skips the redraw when the selection is unchanged. The field starts at 0, so
            // selecting 0 first does not notify.
            if (mSelectedColor != color){
                mSelectedColor = color;
                notifyDataSetChanged();

            }
        }


        /**
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return mChoices.size();
        }

        /**
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Integer getItem(int position) {
            return mChoices.get(position);
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // The color value doubles as the item id.
            return mChoices.get(position);
        }

        /**
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        mItemLayoutId, parent, false);
            }

            int color = getItem(position);
            View view = convertView.findViewById(R.id.color_view);
            setColorViewValue(view, color);
            convertView.setBackgroundResource(color);
            ImageView ivCheckMark = ((ImageView)convertView.findViewById(R.id.check_Mark));
            ivCheckMark.setVisibility(color == mSelectedColor ? View.VISIBLE : View.GONE);

            return convertView;
        }


    }

    /**
     * Fills the {@link View} as {@link ImageView} with the given color
     *
     * @param view
     * @param color
     *            color to fill the {@link View}
     */
    private static void setColorViewValue(View view, int color) {
        // Only ImageViews are tinted. Any other view is left unchanged.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.getContext().getResources();
            imageView.setColorFilter(imageView.getContext().getResources().getColor(color));
        }
    }

    /**
     * Saves the color choices and the selected color.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Colors are not in the arguments, so they must be saved here to rebuild the grid.
        outState.putIntArray(KEY_COLORS, mColorChoices);

        //noinspection ResourceType
        outState.putSerializable(KEY_SELECTED_COLOR, mSelectedColor);

    }

    /**
     * To handle even Item Click on items
     *
     */
    public interface OnColorSelectedListener {

        /**
         * Method to receive the information which color was clicked.
         *
         * @param color is the color selected
         */
        public void onColorSelected(int color);
    }

}
