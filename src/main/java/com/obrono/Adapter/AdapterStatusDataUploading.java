/*
 * Shows one RecyclerView row per backup category, with a coloured progress bar, a category icon,
 * and a status text that depends on the category's BackupStatus. The owner supplies the rows with
 * setDataUploadingList and the highlighted category with setFolderTypeSelected. The list must be
 * set before the RecyclerView measures the adapter, because getItemCount reads it directly.
 * onBindViewHolder styles the row by category first, then sets the bar from the byte counts, then
 * lets the status text override the bar for the started states. getCategoryColor is shared by
 * every holder through the enclosing instance.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.aos.aosboxpro.R;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.DataUploading;
import com.obrono.Utility.Enumeration;
import com.rey.material.widget.TextView;

import java.util.List;

public class AdapterStatusDataUploading extends RecyclerView.Adapter<AdapterStatusDataUploading.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the owner's later changes show only after it notifies the adapter.
     */
    private List<DataUploading> mDataUploadingList;
    /**
     * Each ViewHolder constructor overwrites this, so it refers to the last row view created.
     */
    private View currentItemView;
    /**
     * Null means no row is highlighted.
     */
    private Enumeration.FolderType mFolderTypeSelected;

    public AdapterStatusDataUploading(Context p_context) {
        mContext = p_context;
        mInflater = LayoutInflater.from(p_context);
    }

    public void setFolderTypeSelected(Enumeration.FolderType mFolderTypeSelected) {
        this.mFolderTypeSelected = mFolderTypeSelected;
    }

    public void setDataUploadingList(List<DataUploading> mDataUploadingList) {
        this.mDataUploadingList = mDataUploadingList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_status_data_uploading, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Order matters below: setProgress runs before setTextDataPercentage, so the started
        // states can force the bar to full.
        final DataUploading p_dataUploading = mDataUploadingList.get(position);
        holder.setTextDataName(p_dataUploading.getResName(), p_dataUploading.getResDrawableName(),p_dataUploading.getFolderType());
        holder.start();
        holder.setProgress(p_dataUploading);
        holder.setTextDataPercentage(p_dataUploading);
            // A row is highlighted when its drawable resource id equals the selected type's image
            // id. Both are ints, so == compares their values.
            holder.setViewSelected(mFolderTypeSelected != null
                    && p_dataUploading.getResDrawableName() == mFolderTypeSelected.getResImageId());

    }



    /**
     * Maps a folder type to a colour resource id. Any type without a case, such as SMS, keeps
     * category_Other. The argument must not be null, because a switch on a null enum throws
     * NullPointerException.
     */
    public int getCategoryColor(Enumeration.FolderType p_FolderType){
        int p_int=R.color.category_Other;
        switch (p_FolderType){

            case Photos:
                p_int=R.color.category_Photos;
                break;
            case Video:
                p_int=R.color.category_Videos;
                break;
            case Music:
                p_int=R.color.category_Music;
                break;
            case Documents:
                p_int=R.color.category_Documents;
                break;
            case Apps:
                p_int=R.color.category_AppData;
                break;
            case SmartApps:
                p_int=R.color.category_SmartApps;
                break;
            case Settings:
                p_int=R.color.category_Settings;
                break;
            case BookMark:
                p_int=R.color.category_Bookmarks;
                break;
            case Calendars:
                p_int=R.color.category_Calenders;
                break;
            case CallLog:
                p_int=R.color.category_Callogs;
                break;
            case Contacts:
                p_int=R.color.category_Contacts;
                break;

        }
        return p_int;
    }

    @Override
    public int getItemCount() {
        return mDataUploadingList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTvDataPercentage;
        private final TextView mTvDataName;

        private final RoundCornerProgressBar mProgressView;
        private final Context mContext;
        private final ImageView mCatImage;

        ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            mTvDataPercentage = (TextView) itemView.findViewById(R.id.tv_data_percentage);
            mTvDataName = (TextView) itemView.findViewById(R.id.tv_data_name);
            mProgressView = (RoundCornerProgressBar) itemView.findViewById(R.id.progress_data_uploading);
            mCatImage = (ImageView) itemView.findViewById(R.id.asdu_catPhoto);
            currentItemView = itemView;
        }

        /**
         * Resolves the string resource and delegates to the String overload below.
         */
        public void setTextDataName(int pIntResString, int pInImageRes,Enumeration.FolderType pFolderType) {
            setTextDataName(mContext.getString(pIntResString), pInImageRes,pFolderType);
        }

        /**
         * Colours the progress bar and tints the category icon with the category colour. setAlpha
         * makes the whole bar view 20% opaque, over a white background.
         */
        public void setTextDataName(String dataName, int pInImageRes,Enumeration.FolderType pFolderType) {
            mTvDataName.setText(dataName);
            int textColor =mContext.getResources().getColor(getCategoryColor(pFolderType));
            mProgressView.setRadius(5);
            mProgressView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            mProgressView.setProgressColor(textColor);
            mProgressView.setSecondaryProgressColor(textColor);
            mProgressView. setAlpha((float) 0.2);
            mCatImage.setImageResource(pInImageRes);
            mCatImage.setColorFilter(textColor);

        }

        public void setViewSelected(boolean isSelected) {
            // Selected rows get the accent colour; all others are reset to black, so a recycled
            // row never keeps an old highlight.
            int p_resId = isSelected ? R.color.myAccentColor : android.R.color.black;
            mTvDataName.setTextColor(mContext.getResources().getColor(p_resId));
        }


        /**
         * Picks the status text. SCANNING shows the scanned-file count once it is above zero,
         * UPLOADING shows a percentage, and NO_BACKUP_CHANGE or a finished upload shows a check
         * mark instead of text. A status without a case leaves the text from the previous bind.
         */
        public void setTextDataPercentage(DataUploading p_currentDataUploading) {
            BackupStatus p_dataStatus = p_currentDataUploading.getStatus();
            int fileCount = p_currentDataUploading.getNumberOfScannedFiles();
            int p_numberOfUploadedFiles = p_currentDataUploading.getNumberOfUploadedFiles();

            long totalSize = p_currentDataUploading.getTotalCategorySize();
            // Counts the file currently in flight as well as the finished ones.
            long currentUploadedSize = p_currentDataUploading.getSuccessUploadedSize() + p_currentDataUploading.getCurrentUploadingFileSize();
            String strStatus;
            // Cleared first because setCategoryDone puts a check mark in the background, and a
            // recycled row would otherwise keep it.
            mTvDataPercentage.setBackgroundDrawable(null);
            switch (p_dataStatus) {
                case SCANNING:
                    if (fileCount == 0)
                        strStatus =  mContext.getString(R.string.status_backup_scanning);
                    else
                        strStatus =  String.valueOf(fileCount);
                    mTvDataPercentage.setText(strStatus);

                    break;
                case UPLOADING:

                    // Integer percentage of bytes done, which truncates: 999 of 1000 bytes gives
                    // 99, so the check mark appears only at exactly 100. Example: 250 of 1000
                    // bytes with 3 of 10 files uploaded shows "25% (3/10)".
                    int perc = totalSize == 0 ? 0 : (int) ((currentUploadedSize * 100) / totalSize);
                    // Zero bytes so far reads as pending, even when totalSize is also zero.
                    if (currentUploadedSize == 0)
                        mTvDataPercentage.setText(mContext.getString(R.string.status_backup_Upload_pending));
                    else if (perc == 100)
                        setCategoryDone();
                    else {
                        // These types show only the percentage, without the uploaded and scanned
                        // file counts.
                        if (isExportedType(p_currentDataUploading.getFolderType())) {
                            mTvDataPercentage.setText(perc + "%");
                        } else {
                            mTvDataPercentage.setText(perc + "%" + " (" + p_numberOfUploadedFiles + "/" + fileCount + ")");
                        }
                    }
                    break;
                case NO_BACKUP_CHANGE:
                    setCategoryDone();
                    break;
                case SCANNER_STARTED:
                case BACKUP_STARTED:
                    mTvDataPercentage.setText(R.string.status_backup_scanning);
                    // Forces a full bar while scanning starts, overriding the value setProgress
                    // set just before.
                    mProgressView.setProgress(100f);
                    break;
                case SCANNER_FINISHED:
                    mTvDataPercentage.setText(R.string.status_backup_Upload_pending);
                    break;
            }

        }

        /**
         * True for the listed category types. Only the uploading text uses it, to drop the file
         * counts.
         */
        private boolean isExportedType(Enumeration.FolderType folderType) {
            return folderType == Enumeration.FolderType.SmartApps
                    || folderType == Enumeration.FolderType.Settings
                    || folderType == Enumeration.FolderType.BookMark
                    || folderType == Enumeration.FolderType.Calendars
                    || folderType == Enumeration.FolderType.CallLog
                    || folderType == Enumeration.FolderType.Contacts
                    || folderType == Enumeration.FolderType.SMS;
        }

        private void setProgress(DataUploading pDataUploading) {
            long totalSize = pDataUploading.getTotalCategorySize();
            long uploadSize = pDataUploading.getSuccessUploadedSize() + pDataUploading.getCurrentUploadingFileSize();
            // Fraction of bytes done, scaled to 0–100 for the bar; an empty category gives 0.
            // Example: 250 of 1000 bytes gives 0.25, drawn as 25.
            float progress = totalSize == 0 ? 0f : (1f * uploadSize) / totalSize;
            mProgressView.setProgress(progress * 100);

        }

        /**
         * Replaces the text with the check-mark drawable. setTextDataPercentage clears that
         * background again on the next bind.
         */
        private void setCategoryDone() {
            mTvDataPercentage.setText("");
            mTvDataPercentage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_circle_black_24dp));

        }

        @Override
        public void onClick(View view) {

        }

        private void start() {

        }

    }


}
