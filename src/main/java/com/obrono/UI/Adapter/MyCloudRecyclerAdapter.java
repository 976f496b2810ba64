/*
 * Supplies the rows of a RecyclerView that browses cloud folders and files, where each FileInfo's
 * id doubles as its view type. getItemViewType stores the item in mCurrentFileInfo, and
 * onCreateViewHolder turns the type and the isGrid flag into a layout and one of the holder
 * classes. onBindViewHolder dispatches by holder class to an overloaded bind method, which fills
 * the holder through chained setters and tags the row with its FileInfo. Clicks read that tag back
 * and report to OnRestoreItemSelected. Paging works through a LoadingViewObject sentinel row plus
 * a hasMore latch that shouldLoadMore clears when it asks LoaderCallbacks for the next page.
 * Selection marks come from mSelectionList, keyed by each item's base64 path.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.CompoundButton;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that provides views for each folder and files
 */
public class MyCloudRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callback interface to handle item selection
     */
    public interface OnRestoreItemSelected {
        /**
         * Called by a folder row click when the item is not the back row, not the apps row and its
         * path is not matched by MatcherUtil.isSmartAppPath.
         */
        void onFolderSelected(FileInfo mFileInfo);
        /**
         * Called by a file row click when UserExtensionsUtil.isExportedFiles is false for the
         * tagged item; onFileExportedSelected gets the other case.
         */
        void onFileSelected(FileInfo mFileInfo);
        void onFileExportedSelected(FileInfo mFileInfo);
        /**
         * Called when the row whose id is TYPE_ITEM_BACK is clicked; long presses on that row
         * never reach onLongPressItem.
         */
        void onGoBackFolder();
        /**
         * Called by long presses on file rows of both holder types and on folder rows other than
         * the back and apps rows.
         */
        void onLongPressItem(FileInfo mFileInfo);
        void onLongPressItem(ArrayList<FileInfo> mFilesList);
        /**
         * Reached from a folder row click only when MatcherUtil.isSmartAppPath accepts the item's
         * path, which is checked after the back and apps ids.
         */
        void onSmartAppSelected(FileInfo mFileInfo);
        void onAppsFolderSelected();
    }

    /**
     * Loader item
     **/
    public static final int TYPE_LOADER = 1;
    /**
     * Header folders
     **/
    public static final int TYPE_HEADER_FOLDER = 200;
    /**
     * Header files
     **/
    public static final int TYPE_HEADER_FILES = 100;
    /**
     * Item folders
     **/
    public static final int TYPE_ITEM_FOLDERS = 500;
    /**
     * Item header go back
     **/
    public static final int TYPE_ITEM_BACK = 300;
    /**
     * Item apps
     **/
    public static final int TYPE_ITEM_APPS = 600;
    /**
     * Item files
     **/
    public static final int TYPE_ITEM_FILES = 400;

    /**
     * File row whose layout also holds a date header; the FileViewHolder bind calls setHederDate
     * for it, and onCreateViewHolder sets isHeder so the square-image listener is skipped.
     */
    public static final int TYPE_ITEM_FILES_WITH_HEDER = 700;

    /**
     * Rows of this type get a FileExportedViewHolder, whose bind picks a radio button or a
     * checkbox as the selection control for each item.
     */
    public static final int TYPE_ITEM_FILES_EXPORTED = 410;

    /**
     * Copied from MyCloudActivity by setIsGrid and read while creating holders, so a later change
     * only affects holders created afterwards.
     */
    private boolean isGrid;

    /**
     * Reset to false at the start of every onCreateViewHolder call and set to true only for
     * TYPE_ITEM_FILES_WITH_HEDER; the holder constructors read it at once, so it only carries
     * meaning during that call.
     */
    private boolean isHeder;

    /**
     * Item whose view type was requested or bound last; read by the bind methods and the view holders
     */
    private FileInfo mCurrentFileInfo;

    /**
     * The main data holder of the items to show in the adapter
     */
    private ArrayList<FileInfo> mFilesList;

    /**
     * Every click and long-click path calls it without a null check, so it has to be set before
     * rows can be tapped; newInstance sets it.
     */
    private OnRestoreItemSelected mOnRestoreItemSelected;
    /**
     * Keys are FileInfo.getFilePathBase64 values; the bind methods only call containsKey. The map
     * is held by reference, so entries the caller adds show up on the next bind.
     */
    private HashMap<String, FileInfo> mSelectionList;
    /**
     * Controls whether rows show their selection control; changing it does not notify, so visible
     * rows keep their look until rebound.
     */
    private boolean mIsSelectionModeEnabled;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Filled into the image view of file rows that are not thumbnails, while mResWhiteColor and
     * mResSelectionColor are the unselected and selected row backgrounds.
     */
    private Drawable mDrawableAccentColor;
    private int mResWhiteColor;
    private int mResSelectionColor;

    /**
     * Passed with every thumbnail request to ImageLoaderUtil.setImage.
     */
    private String mDeviceID;

    /**
     * Private so construction goes through newInstance; mFilesList is created here because
     * setFilesList reads its size before anything else runs.
     */
    private MyCloudRecyclerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mDrawableAccentColor = UiUtil.getDrawableColor(context, R.color.myAccentColor);
        mResWhiteColor = UiUtil.getColor(context, R.color.white);
        mResSelectionColor = UiUtil.getColor(context, R.color.grey_light_transparent);

        mFilesList = new ArrayList<>();
        // Assigns the field declared next to the view holders; the photo icon is the placeholder
        // for every thumbnail load in both file holders.
        mDisplayImageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.ic_photo_grey_600_24dp);
    }

    /**
     * The Context passed as activity must be a MyCloudActivity. The list given here starts empty, so
     * the posted insert adds nothing.
     */
    public static MyCloudRecyclerAdapter newInstance(Context context, OnRestoreItemSelected onRestoreItemSelected, boolean isSelectionModeEnabled,
                                                     Context activity, String deviceID) {
        // setFilesList must come after the constructor since it reads mFilesList.size()
        // immediately, and setIsGrid casts activity, so a Context of another class throws
        // ClassCastException here.
        return new MyCloudRecyclerAdapter(context)
                .setFilesList(new ArrayList<FileInfo>())
                .setSelectionList(new HashMap<String, FileInfo>())
                .setOnRestoreItemSelected(onRestoreItemSelected)
                .setIsSelectionModeEnabled(isSelectionModeEnabled)
                .setIsGrid(activity)
                .setDeviceID(deviceID);
    }

    /**
     * One-shot latch: shouldLoadMore clears it before asking for more, so one page is requested
     * per arming, and the caller re-arms it with setHasMore(true).
     */
    private boolean hasMore = false;

    /**
     * Implemented by the screen that fetches pages; loadNextItems is called from inside
     * onBindViewHolder.
     */
    public interface LoaderCallbacks {
        public void loadNextItems();
    }

    /**
     * May stay null; shouldLoadMore then still clears hasMore but requests nothing.
     */
    private LoaderCallbacks callbacks;

    private boolean isExportedFiles;

    private MyCloudRecyclerAdapter setIsExporte(boolean isExportedFiles) {
        this.isExportedFiles = isExportedFiles;
        return this;
    }

    /**
     * The start index is taken now, while the append and notifyItemRangeInserted run later on the
     * calling thread's Looper through the posted Runnable. Example: with 10 items and 5 new ones,
     * start is 10 and positions 10 to 14 are announced. The range is only right if the list size
     * is unchanged when the Runnable runs.
     */
    public MyCloudRecyclerAdapter setFilesList(final ArrayList<FileInfo> filesList) {
        final int start = mFilesList.size();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // addAll copies the references, so later changes to the passed list do not reach
                // the adapter.
                mFilesList.addAll(filesList);
                notifyItemRangeInserted(start, filesList.size());
            }
        });
        return this;
    }

    /**
     * Appends the sentinel at once, not through a post, so calling it right after setFilesList
     * puts the loader ahead of the files that Runnable appends later.
     */
    public MyCloudRecyclerAdapter addLoader() {
        mFilesList.add(new LoadingViewObject());
        notifyItemInserted(mFilesList.size() - 1);

        return this;
    }

    /**
     * Removes only a sentinel sitting at the very end; an empty list or a list ending in a real
     * item is left alone.
     */
    public void removeLoader() {
        if (mFilesList.size() > 0) {
            int pos = mFilesList.size() - 1;
            if (mFilesList.get(pos) instanceof LoadingViewObject) {
                mFilesList.remove(pos);
                notifyItemRemoved(pos);
            }
        }
    }

    /**
     * In case you need to remove all data
     */
    public MyCloudRecyclerAdapter clearFiles() {
        // A Runnable still pending from setFilesList will append its items after this clear.
        mFilesList.clear();
        notifyDataSetChanged();
        return this;
    }

    /**
     * Returns the live list, so changes made through it skip the adapter's notify calls.
     */
    public List<FileInfo> getDataSet() {
        return mFilesList;
    }

    /**
     * Reads the activity's public isGrid field once; this does not re-create existing holders.
     */
    public MyCloudRecyclerAdapter setIsGrid(Context activity) {
        this.isGrid = ((MyCloudActivity)activity).isGrid;
        return this;
    }

    public MyCloudRecyclerAdapter setDeviceID(String deviceID) {
        this.mDeviceID = deviceID;
        return this;
    }

    /**
     * The adapter keeps this exact map; resetSelectionMode swaps in a new one instead of clearing
     * it.
     */
    public MyCloudRecyclerAdapter setSelectionList(HashMap<String, FileInfo> selectionList) {
        this.mSelectionList = selectionList;
        return this;
    }

    public MyCloudRecyclerAdapter setOnRestoreItemSelected(OnRestoreItemSelected onRestoreItemSelected) {
        this.mOnRestoreItemSelected = onRestoreItemSelected;
        return this;
    }

    /**
     * No notify here; the caller has to rebind rows for checkboxes to appear or disappear.
     */
    public MyCloudRecyclerAdapter setIsSelectionModeEnabled(boolean isSelectionModeEnabled) {
        this.mIsSelectionModeEnabled = isSelectionModeEnabled;
        return this;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cleared first so a previous TYPE_ITEM_FILES_WITH_HEDER creation does not leak into
        // holders of other types.
        isHeder = false;
        if (viewType == TYPE_LOADER)
            return new LoadingViewHolder(mInflater.inflate(R.layout.item_loading, parent, false));

        // Both header types share one holder; setTitle picks the text from the item's id during
        // binding.
        if (viewType == TYPE_HEADER_FILES || viewType == TYPE_HEADER_FOLDER)
            return new FolderHeaderViewHolder(mInflater.inflate(R.layout.adapter_folder_header_view, parent, false));

        // The back row and plain folders share FolderViewHolder; the folder bind method tells them
        // apart by id.
        if (viewType == TYPE_ITEM_BACK || viewType == TYPE_ITEM_FOLDERS)
            if (isGrid) {
                return new FolderViewHolder(mInflater.inflate(R.layout.adapter_folder_view_grid, parent, false));
            }else {
                return new FolderViewHolder(mInflater.inflate(R.layout.adapter_folder_view, parent, false));
            }

        if (viewType == TYPE_ITEM_FILES)
            if (isGrid) {
                return new FileViewHolder(mInflater.inflate(R.layout.adapter_file_view_grid, parent, false));
            }else {
                return new FileViewHolder(mInflater.inflate(R.layout.adapter_file_view, parent, false));
            }
        if (viewType == TYPE_ITEM_FILES_EXPORTED)
            return new FileExportedViewHolder(mInflater.inflate(R.layout.adapter_file_exported_view, parent, false));
        // The apps row reuses the folder layouts; the folder bind method gives it its fixed title.
        if (viewType == TYPE_ITEM_APPS) {
            if (isGrid) {
                return new FolderViewHolder(mInflater.inflate(R.layout.adapter_folder_view_grid, parent, false));
            }else {
                return new FolderViewHolder(mInflater.inflate(R.layout.adapter_folder_view, parent, false));
            }
        }

        // isHeder must be true before the FileViewHolder constructor runs, because the constructor
        // checks it to decide on the square-image listener.
        if  (viewType == TYPE_ITEM_FILES_WITH_HEDER) {
            isHeder = true;
            if (isGrid) {
                return new FileViewHolder(mInflater.inflate(R.layout.adapter_file_view_heder_grid, parent, false));
            }else {
                return new FileViewHolder(mInflater.inflate(R.layout.adapter_file_view_heder_listnew, parent, false));
            }
        }

        // Any FileInfo id outside the TYPE_ constants ends here, so such an item cannot be shown
        // at all.
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType may have run for other positions since this holder's type was requested,
        // so the item is read again before any bind method uses mCurrentFileInfo.
        mCurrentFileInfo = mFilesList.get(position);
        // Runs on every bind, including the loader row, so scrolling near the end is what starts
        // the next page request.
        shouldLoadMore(position);

        // LoadingViewHolder matches no branch, so a loader row gets no binding beyond the paging
        // check above.
        if (holder instanceof FolderHeaderViewHolder)
            onBindViewHolder((FolderHeaderViewHolder) holder);
        else if (holder instanceof FolderViewHolder)
            onBindViewHolder((FolderViewHolder) holder);
        else if (holder instanceof FileViewHolder)
            onBindViewHolder((FileViewHolder) holder);
        else if (holder instanceof FileExportedViewHolder)
            onBindViewHolder((FileExportedViewHolder) holder);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Fires once the bound position is within the last 20 items, loader included. Example: with 50
     * items, binding position 30 triggers (30 >= 50 - 20) while position 29 does not; with fewer
     * than 20 items any bind, even position 0, triggers.
     */
    private void shouldLoadMore(int position) {
        if (position >= getItemCount() -20) {
            if (hasMore) {
                // Cleared before the callback so binds that happen while the page loads do not ask
                // again.
                hasMore = false;
                if (callbacks != null)
                    callbacks.loadNextItems();
            }
        }
    }

    public void setLoaderCallbacks(LoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The title comes from the item's id, not its position, so header rows need TYPE_HEADER_FILES
     * or TYPE_HEADER_FOLDER as id.
     */
    public void onBindViewHolder(FolderHeaderViewHolder holder) {
        holder.setTitle(mCurrentFileInfo.getId());
    }

    public void onBindViewHolder(FolderViewHolder holder) {
        // Back row: fixed "..." label, and setSelection(false, false, true) hides the checkbox and
        // keeps a white background even in selection mode.
        if (mCurrentFileInfo.getId() == TYPE_ITEM_BACK) {
            holder.setTagFileInfo(mCurrentFileInfo).
                    setFolderName("...").
                    setFolderDate(mContext.getString(R.string.general_go_back))
                    .setSelection(false, false, true);

        } else if (mCurrentFileInfo.getId() == TYPE_ITEM_APPS) {
            // Apps row: localized title from resources and, like the back row, never selectable.
            holder.setTagFileInfo(mCurrentFileInfo).setFolderName(mContext.getString(R.string.Apps_Data)).
                    setFolderDate("")
                    .setSelection(false, false, true);
        } else {
            // Ordinary folder: its file name is the label and the selection state comes from
            // mSelectionList.
            String mFileName = mCurrentFileInfo.getFileName();
            holder
                    .setTagFileInfo(mCurrentFileInfo)
                    .setFolderName(mFileName)
                    .setFolderDate("");

            // An empty name skips the icon step, so the image view keeps whatever it last showed.
            if (!mFileName.isEmpty()) {
                // The flag compares the folder name with a localized string resource;
                // setFolderImage returns early with a dedicated icon when it is true.
                holder.setFolderImage(mFileName.equals(mContext.getString(R.string.setting_WhatsApp)),mCurrentFileInfo);
            }


            boolean isSelectedFile = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
            holder.setSelection(mIsSelectionModeEnabled, isSelectedFile, true);
        }
    }

    public void onBindViewHolder(FileViewHolder holder) {
        // Builds the info line as "<date>, <size>" from the last-modified time and the formatted
        // byte size.
        String mDateAndSize = String.format("%1$s, %2$s", GSUtilities.getDateTime(mCurrentFileInfo.getLastDateModified(), 0), GSUtilities.formatSize(mCurrentFileInfo.getFileSize()));
        String mTextViewName = "";
        boolean isDocument = UserExtensionsUtil.isDocument(mContext,mCurrentFileInfo.getFileName());
        boolean isExportFile = UserExtensionsUtil.isExportedFiles(mCurrentFileInfo);

        // Exported files are labelled with their modification time, formatted for names, and
        // documents keep their file name; both get the same setter chain.
        if (isExportFile || isDocument) {
            if (isExportFile) {
                mTextViewName = GSUtilities.getDateTimeForName(mCurrentFileInfo.getLastDateModified(),0);
            }else {
                mTextViewName = mCurrentFileInfo.getFileName();
            }

            holder
                    .setTagFileInfo(mCurrentFileInfo)
                    .setFileImage(mCurrentFileInfo)
                    .setFileName(mTextViewName)
                    .setInfo(mDateAndSize)
                    .setFileIcon(mCurrentFileInfo);
            boolean isSelectedFile = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
            holder.setSelection(mIsSelectionModeEnabled, isSelectedFile, true);
        }else {
            // Only the header-bearing layout has a date to fill; other file rows skip it.
            if (mCurrentFileInfo.getId() == TYPE_ITEM_FILES_WITH_HEDER) {
                holder.setHederDate(mCurrentFileInfo);
            }

            try {
                String extensionImage = mCurrentFileInfo.getFileName().split("\\.")[1];
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            // Plain files use the raw file name as label and the same image, icon and selection
            // steps as the branch above.
            holder
                    .setTagFileInfo(mCurrentFileInfo)
                    .setFileImage(mCurrentFileInfo)
                    .setFileName(mCurrentFileInfo.getFileName())
                    .setInfo(mDateAndSize)
                    .setFileIcon(mCurrentFileInfo);
            boolean isSelectedFile = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
            holder.setSelection(mIsSelectionModeEnabled, isSelectedFile, true);
        }

    }

    /**
     * The selection control is picked per item before setSelection runs: a radio button for
     * exported files, the checkbox otherwise, and the unused one is hidden. Since holders are
     * reused, this has to run on every bind.
     */
    public void onBindViewHolder(FileExportedViewHolder holder) {

        if (UserExtensionsUtil.isExportedFiles(mCurrentFileInfo)) {
            holder.mRbSelection = (RadioButton) holder.itemView.findViewById(R.id.radioButtonView);
            holder.itemView.findViewById(R.id.checkBoxView).setVisibility(View.GONE);
        } else {
            holder.mRbSelection = (CheckBox) holder.itemView.findViewById(R.id.checkBoxView);
            holder.itemView.findViewById(R.id.radioButtonView).setVisibility(View.GONE);
        }


        // The info line here uses the creation date, while the exported-file label below still
        // uses the last-modified time.
        String mDateAndSize = String.format("%1$s, %2$s", GSUtilities.getDateTime(mCurrentFileInfo.getDateCreated(), 0), GSUtilities.formatSize(mCurrentFileInfo.getFileSize()));
        String mTextViewName = "";
        boolean isDocument = UserExtensionsUtil.isDocument(mContext,mCurrentFileInfo.getFileName());
        boolean isExportFile = UserExtensionsUtil.isExportedFiles(mCurrentFileInfo);

        if (isExportFile || isDocument) {
            if (isExportFile) {
                mTextViewName = GSUtilities.getDateTimeForName(mCurrentFileInfo.getLastDateModified(),0);
            }else {
                mTextViewName = mCurrentFileInfo.getFileName();
            }

            holder
                    .setTagFileInfo(mCurrentFileInfo)
                    .setFileImage(mCurrentFileInfo)
                    .setFileName(mTextViewName)
                    .setInfo(mDateAndSize)
                    .setFileIcon(mCurrentFileInfo);
            boolean isSelectedFile = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
            holder.setSelection(mIsSelectionModeEnabled, isSelectedFile, true);
        }else {
            // This holder's setHederDate shows only the last-modified time, without the
            // creation-date preference used by FileViewHolder.
            if (mCurrentFileInfo.getId() == TYPE_ITEM_FILES_WITH_HEDER) {
                holder.setHederDate(mCurrentFileInfo);
            }

            try {
                String extensionImage = mCurrentFileInfo.getFileName().split("\\.")[1];
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            holder
                    .setTagFileInfo(mCurrentFileInfo)
                    .setFileImage(mCurrentFileInfo)
                    .setFileName(mCurrentFileInfo.getFileName())
                    .setInfo(mDateAndSize)
                    .setFileIcon(mCurrentFileInfo);
            boolean isSelectedFile = mSelectionList.containsKey(mCurrentFileInfo.getFilePathBase64());
            holder.setSelection(mIsSelectionModeEnabled, isSelectedFile, true);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every bind method and view holder reads mCurrentFileInfo rather than a position.
        // onBindViewHolder sets it again for the bound position before binding.
        mCurrentFileInfo = mFilesList.get(position);
        // The sentinel is matched by class first, so its own id is never read as a view type.
        if (mCurrentFileInfo instanceof LoadingViewObject)
            return TYPE_LOADER;

        // The id is returned as the view type, so it has to be one of the TYPE_ constants or
        // onCreateViewHolder throws.
        return mCurrentFileInfo.getId();
    }

    @Override
    public int getItemCount() {
        // Counts the loader sentinel too, which moves the threshold in shouldLoadMore.
        return mFilesList.size();
    }

    /**
     * This class is only needed for the item viewType of loading
     */
    public static class LoadingViewObject extends FileInfo {
    }

    /**
     * ViewHolder class for loader item
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ViewHolder class for folder item
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mTvFolderName;
        private final TextView mTvFolderDate;

        private final ImageView fldImg;

        private final CheckBox mCbSelection;
        /**
         * Click and long-click listeners sit on this child view; the item itself is read from
         * itemView's tag.
         */
        private final View clickView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            mTvFolderName = (TextView) itemView.findViewById(R.id.tv_title_folder);
            mTvFolderDate = (TextView) itemView.findViewById(R.id.tv_folder_date);
            fldImg = (ImageView) itemView.findViewById(R.id.img_folder);
            mCbSelection = (CheckBox) itemView.findViewById(R.id.cb_selection_view);
            clickView = itemView.findViewById(R.id.click_view);


            clickView.setOnClickListener(this);
            clickView.setOnLongClickListener(this);
        }

        public FolderViewHolder setFolderName(String folderName) {
            // Capitalizes the first letter unless GSUtilities.isAOSFlavor() returns true.
            mTvFolderName.setText(GSUtilities.isAOSFlavor() ? folderName : GSUtilities.capitalizeFirstLetter(folderName));
            return this;
        }

        /**
         * The raw key checks use mCurrentFileInfo's name while the localized-name checks use item;
         * the bind method passes the same object for both. The first matching rule wins. The
         * music, document and video folders also need an exact path string, and an item that is
         * not a folder and matches no rule gets no new image.
         */
        public FolderViewHolder setFolderImage(boolean isWhatsApp, FileInfo item) {
            String fileName;
            try {
                 fileName = mCurrentFileInfo.getFileName();
            } catch (Exception ex) {
                ex.printStackTrace();
                // The fallback "data" matches none of the raw keys below, so only the
                // localized-name rules can then apply.
                fileName = "data";
            }

            // Returns before the background reset, so this icon keeps whatever background the view
            // already has.
            if (isWhatsApp){
                fldImg.setImageResource(R.drawable.notification_whatsapp);
                return this;
            }

            // Clears any background so only the chosen resource shows.
            fldImg.setBackgroundResource(0);
            if(fileName.equals("jsonmessages") || (item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_SMS)))) {
                fldImg.setImageResource(R.drawable.ic_message_grey_600_24dp);
            }else if(fileName.equals("jsoncalllog") || (item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_CallLog)))) {
                fldImg.setImageResource(R.drawable.ic_phone_in_talk_grey_600_24dp);
            }else if(fileName.equals("bookmarks")|| (item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_Bookmarks)))) {
                fldImg.setImageResource(R.drawable.ic_language_grey_600_24dp);
            }else if(fileName.equals("calendars")|| (item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_Calendars)))) {
                fldImg.setImageResource(R.drawable.ic_event_grey_600_24dp);
            }else if(fileName.equals("contacts")|| (item.isFolder() &&
                    item.getFileName().equalsIgnoreCase(mContext.getString(R.string.setting_AddressBook)))) {
                fldImg.setImageResource(R.drawable.ic_perm_contact_cal_grey_600_24dp);
            }else if(fileName.equals("settings") || (item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_Settings)))) {
                fldImg.setImageResource(R.drawable.ic_settings_grey_600_24dp);
            }else if(item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_Photo))) {
                fldImg.setImageResource(R.drawable.ic_photo_grey_600_24dp);
            }else if(item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_Music)) && item.getFilePath().equals("1/60")) {
                fldImg.setImageResource(R.drawable.ic_queue_music_grey_600_24dp);
            }else if(item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_Doc)) && item.getFilePath().equals("1/40")) {
                fldImg.setImageResource(R.drawable.ic_docs);
            }else if(item.isFolder() && item.getFileName().equalsIgnoreCase(
                    mContext.getString(R.string.setting_Movie)) && item.getFilePath().equals("1/70")) {
                fldImg.setImageResource(R.drawable.ic_videocam_grey_600_24dp);
            }else if(item.isFolder()) {
                fldImg.setImageResource(R.drawable.ic_folder_white_24dp);
            }
            return this;
        }

        public FolderViewHolder setFolderDate(String folderDate) {
            if (isGrid) {
                mTvFolderDate.setVisibility(View.GONE);
            }else {
                mTvFolderDate.setVisibility(View.GONE);
            }

            return this;
        }

        /**
         * Keyed by R.string.item, so the click handlers get the item bound here even after the
         * list shifts positions.
         */
        public FolderViewHolder setTagFileInfo(FileInfo fileInfo) {
            itemView.setTag(R.string.item, fileInfo);
            return this;
        }

        /**
         * Binds pass isImmediateSelected as true so recycled rows jump to their state without
         * animating. The background follows isSelected even when the checkbox is hidden.
         */
        public FolderViewHolder setSelection(boolean isSelectionModeEnabled, boolean isSelected, boolean isImmediateSelected) {
            if (isSelectionModeEnabled) {
                mCbSelection.setVisibility(View.VISIBLE);
                if (isImmediateSelected)
                    mCbSelection.setCheckedImmediately(isSelected);
                else
                    mCbSelection.setChecked(isSelected);
            } else {
                mCbSelection.setVisibility(View.GONE);
            }

            itemView.setBackgroundColor(isSelected ? mResSelectionColor : mResWhiteColor);
            return this;
        }

        @Override
        public void onClick(View v) {
            FileInfo item = (FileInfo) itemView.getTag(R.string.item);

            if (item.getId() == TYPE_ITEM_BACK) {
                mOnRestoreItemSelected.onGoBackFolder();
            } else if (item.getId() == TYPE_ITEM_APPS) {
                mOnRestoreItemSelected.onAppsFolderSelected();
            } else if (MatcherUtil.isSmartAppPath(item.getFilePath())) {
                mOnRestoreItemSelected.onSmartAppSelected(item);
            } else {
                mOnRestoreItemSelected.onFolderSelected(item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            FileInfo item = (FileInfo) itemView.getTag(R.string.item);
            if (!(item.getId() == TYPE_ITEM_BACK || item.getId() == TYPE_ITEM_APPS))
                mOnRestoreItemSelected.onLongPressItem(item);
            return true;
        }
    }

    /**
     * ViewHolder class for folder header
     */
    public class FolderHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvHeader;

        public FolderHeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = (TextView) itemView.findViewById(R.id.tv_title_header_folder);
        }

        /**
         * Any id other than TYPE_HEADER_FILES shows the folders header.
         */
        public void setTitle(int indexItem) {
            int resTextId = (indexItem == TYPE_HEADER_FILES) ? R.string.selection_Files : R.string.header_folders;
            tvHeader.setText(resTextId);
        }
    }

    /**
     * Created in the constructor and shared by every file holder for thumbnail loading.
     */
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * ViewHolder class for file item
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mTvFileName;
        private final TextView mTvFileInfo;
        private final View linDesc;
        private final ImageView mImgFile;
        private final ImageView mImgFileIcon;
        private final RelativeLayout ly_image_file;
        private final RelativeLayout ly_container;
        private final CheckBox mCbSelection;
        private final TextView hederDate;
        private final View clickView;

        public FileViewHolder(final View itemView) {
            super(itemView);
            mTvFileName = (TextView) itemView.findViewById(R.id.tv_title_file);
            mTvFileInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
            linDesc = itemView.findViewById(R.id.lin_desc);
            mImgFile = (ImageView) itemView.findViewById(R.id.img_file);
            mImgFileIcon = (ImageView) itemView.findViewById(R.id.img_file_name_icon);
            ly_image_file = (RelativeLayout) itemView.findViewById(R.id.ly_image_file);
            ly_container = (RelativeLayout) itemView.findViewById(R.id.sub_contaner);
            mCbSelection = (CheckBox) itemView.findViewById(R.id.cb_selection_view);
            hederDate = (TextView) itemView.findViewById(R.id.cloud_txt_heder);

            clickView = itemView.findViewById(R.id.click_view);

            clickView.setOnClickListener(this);
            clickView.setOnLongClickListener(this);
            // Only grid rows without a date header get this. The listener removes itself on the
            // first layout and sets the container's height equal to its measured width, e.g. 320
            // px wide becomes 320 by 320. The new LayoutParams replace whatever the XML set.
            if (isGrid && !isHeder) {
                // make the image container square once its width is known
                ly_image_file.getViewTreeObserver().
                        addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ly_image_file.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                mImgFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                int width = ly_image_file.getWidth();
                                RelativeLayout.LayoutParams parametersImgFile = new RelativeLayout.LayoutParams(width, width);
                                ly_image_file.setLayoutParams(parametersImgFile);
                            }
                        });
            }
        }

        /**
         * Prefers the creation date and falls back to the last-modified time when the creation
         * date is 0.
         */
        public FileViewHolder setHederDate(FileInfo fileInfo) {
            long date = fileInfo.getDateCreated() == 0 ?  fileInfo.getLastDateModified() : fileInfo.getDateCreated();
            hederDate.setText(GSUtilities.getDateTimeForName(date, 0));
            return this;
        }


        /**
         * The small icon is shown by default. Photos hide it and load the thumbnail URL into
         * mImgFile. Other files keep mImgFile invisible, so it still takes space, and fill it with
         * the accent drawable. A null file name leaves mImgFile as it was.
         */
        public FileViewHolder setFileImage(FileInfo fileInfo) {
            mImgFileIcon.setVisibility(View.VISIBLE);
            if (fileInfo.getFileName() != null) {
                if (UserExtensionsUtil.isPhoto(mContext,fileInfo.getFileName())) {
                    mImgFileIcon.setVisibility(View.GONE);
                    mImgFile.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.setImage(mContext, mImgFile, fileInfo.getThumbURL(), mDisplayImageOptions, mDeviceID, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    });
                } else {
                    mImgFile.setVisibility(View.INVISIBLE);
                    try {
                        // findViewById returns null when the inflated layout has no lin_desc, and
                        // the catch lets binding go on in that case.
                        linDesc.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mImgFile.setImageDrawable(mDrawableAccentColor);
                }
            }
            return this;
        }

        public FileViewHolder setFileName(String fileName) {
            mTvFileName.setText(GSUtilities.isAOSFlavor() ? fileName : GSUtilities.capitalizeFirstLetter(fileName));
            return this;
        }

        public FileViewHolder setInfo(String info) {
            mTvFileInfo.setText(info);
            return this;
        }

        /**
         * The type is the text between the first and second dot of mCurrentFileInfo's name.
         * Example: "backup.contacts" gives "contacts", "holiday.mp4" gives "mp4", "a.b.mp4" gives
         * "b". A name without a dot throws ArrayIndexOutOfBoundsException and falls back to
         * "data".
         */
        public FileViewHolder setFileIcon(FileInfo item) {
            String fileType;
            try {
                fileType = mCurrentFileInfo.getFileName().split("\\.")[1];
            } catch (Exception ex) {
                ex.printStackTrace();
                fileType = "data";
            }
            // Clears any background so only the chosen icon resource shows.
            mImgFileIcon.setBackgroundResource(0);

            if(fileType.equals("jsonmessages")) {
                mImgFileIcon.setImageResource(R.drawable.ic_message_grey_600_24dp);
            }else if(fileType.equals("jsoncalllog")) {
                mImgFileIcon.setImageResource(R.drawable.ic_phone_in_talk_grey_600_24dp);
            }else if(fileType.equals("bookmarks")) {
                mImgFileIcon.setImageResource(R.drawable.ic_language_grey_600_24dp);
            }else if(fileType.equals("calendars")) {
                mImgFileIcon.setImageResource(R.drawable.ic_event_grey_600_24dp);
            }else if(fileType.equals("contacts")) {
                mImgFileIcon.setImageResource(R.drawable.ic_perm_contact_cal_grey_600_24dp);
            }else if(fileType.equals("settings")) {
                mImgFileIcon.setImageResource(R.drawable.ic_settings_grey_600_24dp);
            }else {
                // No fixed key matched, so the type is compared case-sensitively against the video
                // list, then the music list, and the generic file icon is used when neither
                // contains it.
                boolean isFind = false;
                for (String lst : G9Constant.VideoTypes) {
                    if (lst.equals(fileType)) {
                        isFind = true;
                        mImgFileIcon.setImageResource(R.drawable.ic_videocam_grey_600_24dp);
                        break;
                    }
                }
                if (!isFind) {
                    for (String lst : G9Constant.MusicTypes) {
                        if (lst.equals(fileType)) {
                            isFind = true;
                            mImgFileIcon.setImageResource(R.drawable.ic_queue_music_grey_600_24dp);
                            break;
                        }
                    }
                    if (!isFind) {
                        mImgFileIcon.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
                    }
                }

            }
            return this;
        }

        public FileViewHolder setTagFileInfo(FileInfo fileInfo) {
            itemView.setTag(R.string.item, fileInfo);


            return this;
        }

        /**
         * Same rules as the folder holder: the checkbox is shown only in selection mode, and the
         * background follows isSelected either way.
         */
        public FileViewHolder setSelection(boolean isSelectionModeEnabled, boolean isSelected, boolean isImmediateSelected) {
            if (isSelectionModeEnabled) {
                mCbSelection.setVisibility(View.VISIBLE);
                if (isImmediateSelected)
                    mCbSelection.setCheckedImmediately(isSelected);
                else
                    mCbSelection.setChecked(isSelected);
            } else {
                mCbSelection.setVisibility(View.GONE);
            }

            itemView.setBackgroundColor(isSelected ? mResSelectionColor : mResWhiteColor);
            return this;
        }

        @Override
        public void onClick(View v) {
            FileInfo item = (FileInfo) itemView.getTag(R.string.item);
            if (UserExtensionsUtil.isExportedFiles(item))
                mOnRestoreItemSelected.onFileExportedSelected(item);
            else
                mOnRestoreItemSelected.onFileSelected(item);
        }

        @Override
        public boolean onLongClick(View v) {
            FileInfo item = (FileInfo) itemView.getTag(R.string.item);
            mOnRestoreItemSelected.onLongPressItem(item);
            return false;
        }
    }

    /**
     * Holder for TYPE_ITEM_FILES_EXPORTED rows: the same views as FileViewHolder plus a selection
     * control chosen per item, and video files get thumbnails too.
     */
    public class FileExportedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mTvFileName;
        private final TextView mTvFileInfo;
        private final View linDesc;
        private final ImageView mImgFile;
        private final ImageView mImgFileIcon;
        private final RelativeLayout ly_image_file;
        private final RelativeLayout ly_container;
        /**
         * Not final: it starts as the checkbox found here and is replaced by the radio button or
         * checkbox on every bind.
         */
        private CompoundButton mRbSelection;
        private final TextView hederDate;
        private final View clickView;

        public FileExportedViewHolder(final View itemView) {
            super(itemView);
            mTvFileName = (TextView) itemView.findViewById(R.id.tv_title_file);
            mTvFileInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
            linDesc = itemView.findViewById(R.id.lin_desc);
            mImgFile = (ImageView) itemView.findViewById(R.id.img_file);
            mImgFileIcon = (ImageView) itemView.findViewById(R.id.img_file_name_icon);
            ly_image_file = (RelativeLayout) itemView.findViewById(R.id.ly_image_file);
            ly_container = (RelativeLayout) itemView.findViewById(R.id.sub_contaner);
            mRbSelection = (CompoundButton) itemView.findViewById(R.id.checkBoxView);
            hederDate = (TextView) itemView.findViewById(R.id.cloud_txt_heder);

            clickView = itemView.findViewById(R.id.click_view);

            clickView.setOnClickListener(this);
            clickView.setOnLongClickListener(this);
            // Uses the same square-container rule as FileViewHolder, read from isGrid and isHeder
            // at creation.
            if (isGrid && !isHeder) {
                // make the image container square once its width is known
                ly_image_file.getViewTreeObserver().
                        addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ly_image_file.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                mImgFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                int width = ly_image_file.getWidth();
                                RelativeLayout.LayoutParams parametersImgFile = new RelativeLayout.LayoutParams(width, width);
                                ly_image_file.setLayoutParams(parametersImgFile);
                            }
                        });
            }
        }

        /**
         * Uses the last-modified time only.
         */
        public FileExportedViewHolder setHederDate(FileInfo fileInfo) {
            hederDate.setText(GSUtilities.getDateTimeForName(fileInfo.getLastDateModified(), 0));
            return this;
        }
        public FileExportedViewHolder setFileImage(FileInfo fileInfo) {
            mImgFileIcon.setVisibility(View.VISIBLE);
            if (fileInfo.getFileName() != null) {
                // Videos count as thumbnail files here too, unlike FileViewHolder, which loads
                // thumbnails for photos only.
                if (UserExtensionsUtil.isPhoto(mContext,fileInfo.getFileName()) ||
                        UserExtensionsUtil.isVideo(mContext,fileInfo.getFileName()))
                {
                    mImgFileIcon.setVisibility(View.GONE);
                    mImgFile.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.setImage(mContext, mImgFile, fileInfo.getThumbURL(), mDisplayImageOptions, mDeviceID, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
                } else {
                    mImgFile.setVisibility(View.INVISIBLE);
                    try {
                        linDesc.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mImgFile.setImageDrawable(mDrawableAccentColor);
                }
            }
            return this;
        }

        public FileExportedViewHolder setFileName(String fileName) {
            mTvFileName.setText(GSUtilities.isAOSFlavor() ? fileName : GSUtilities.capitalizeFirstLetter(fileName));
            return this;
        }

        public FileExportedViewHolder setInfo(String info) {
            mTvFileInfo.setText(info);
            return this;
        }

        /**
         * Extracts the type and picks the icon exactly as FileViewHolder.setFileIcon does, from
         * mCurrentFileInfo's name.
         */
        public FileExportedViewHolder setFileIcon(FileInfo item) {
            String fileType;
            try {
                fileType = mCurrentFileInfo.getFileName().split("\\.")[1];
            } catch (Exception ex) {
                ex.printStackTrace();
                fileType = "data";
            }
            mImgFileIcon.setBackgroundResource(0);

            if(fileType.equals("jsonmessages")) {
                mImgFileIcon.setImageResource(R.drawable.ic_message_grey_600_24dp);
            }else if(fileType.equals("jsoncalllog")) {
                mImgFileIcon.setImageResource(R.drawable.ic_phone_in_talk_grey_600_24dp);
            }else if(fileType.equals("bookmarks")) {
                mImgFileIcon.setImageResource(R.drawable.ic_language_grey_600_24dp);
            }else if(fileType.equals("calendars")) {
                mImgFileIcon.setImageResource(R.drawable.ic_event_grey_600_24dp);
            }else if(fileType.equals("contacts")) {
                mImgFileIcon.setImageResource(R.drawable.ic_perm_contact_cal_grey_600_24dp);
            }else if(fileType.equals("settings")) {
                mImgFileIcon.setImageResource(R.drawable.ic_settings_grey_600_24dp);
            }else {
                boolean isFind = false;
                for (String lst : G9Constant.VideoTypes) {
                    if (lst.equals(fileType)) {
                        isFind = true;
                        mImgFileIcon.setImageResource(R.drawable.ic_videocam_grey_600_24dp);
                        break;
                    }
                }
                if (!isFind) {
                    for (String lst : G9Constant.MusicTypes) {
                        if (lst.equals(fileType)) {
                            isFind = true;
                            mImgFileIcon.setImageResource(R.drawable.ic_queue_music_grey_600_24dp);
                            break;
                        }
                    }
                    if (!isFind) {
                        mImgFileIcon.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
                    }
                }

            }
            return this;
        }

        public FileExportedViewHolder setTagFileInfo(FileInfo fileInfo) {
            itemView.setTag(R.string.item, fileInfo);


            return this;
        }

        /**
         * Branches on the control chosen during binding; both branches show or hide it and apply
         * the checked state the same way, and the background follows isSelected for every row.
         */
        public FileExportedViewHolder setSelection(boolean isSelectionModeEnabled, boolean isSelected, boolean isImmediateSelected) {

            if (mRbSelection instanceof RadioButton) {
                RadioButton button = (RadioButton) mRbSelection;
                if (isSelectionModeEnabled) {
                    button.setVisibility(View.VISIBLE);
                    if (isImmediateSelected)
                        button.setCheckedImmediately(isSelected);
                    else
                        button.setChecked(isSelected);
                } else {
                    button.setVisibility(View.GONE);
                }
            } else if (mRbSelection instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) mRbSelection;
                if (isSelectionModeEnabled) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (isImmediateSelected)
                        checkBox.setCheckedImmediately(isSelected);
                    else
                        checkBox.setChecked(isSelected);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            itemView.setBackgroundColor(isSelected ? mResSelectionColor : mResWhiteColor);
            return this;
        }

        @Override
        public void onClick(View v) {
            // Routes exactly like FileViewHolder.onClick.
            FileInfo item = (FileInfo) itemView.getTag(R.string.item);
            if (UserExtensionsUtil.isExportedFiles(item))
                mOnRestoreItemSelected.onFileExportedSelected(item);
            else
                mOnRestoreItemSelected.onFileSelected(item);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false like FileViewHolder, so a click can follow the long press.
            FileInfo item = (FileInfo) itemView.getTag(R.string.item);
            mOnRestoreItemSelected.onLongPressItem(item);
            return false;
        }
    }

    /**
     * Swaps in a new empty map rather than clearing the old one, so a map the caller still holds
     * keeps its entries. Nothing is notified; rows change when they are next bound.
     */
    public MyCloudRecyclerAdapter resetSelectionMode() {
        setIsSelectionModeEnabled(false);
        setSelectionList(new HashMap<String, FileInfo>());
        return this;
    }
}
