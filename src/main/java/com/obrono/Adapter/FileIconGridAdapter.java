/*
 * Feeds a sticky-header grid of file and folder thumbnails drawn from two lists: items of the
 * second list form a leading section of their own, and items of the first are counted into folder,
 * today, yesterday, this-week and per-month sections built by vDetermineHeaders. getNumHeaders
 * refreshes the cached section size and total count that getCount, getCountForHeader,
 * getHeaderView and getFileInfo read, so those rely on it having run after the lists change. The
 * caller shares the lists, the selection map, the multiselect flag and the cell size, and changes
 * to them take effect on the next bind.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.FileInfo;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserUtil;
import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FileIconGridAdapter implements StickyGridHeadersBaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<FileInfo> alFileInfo;
    private ArrayList<FileInfo> alFileInfoNew;
    private FileInfo oFileInfo;
    private ViewGroup.LayoutParams paramsParent;
    private LinearLayout.LayoutParams paramsMatch;
    private LinearLayout.LayoutParams paramsWrap;
    /**
     * Sum of both list sizes, recomputed only in getNumHeaders; getCount returns this cached
     * value.
     */
    private int totalCount;
    /**
     * Item count per section label of the first list, in display order: folders, today, yesterday,
     * this week, then one entry per month in the order first met.
     */
    private Map<String, Integer> hm_headers;
    /**
     * Labels of hm_headers by position, so a section index maps to its label and count; rebuilt
     * whenever hm_headers is.
     */
    private ArrayList<String> al_header_keys;
    /**
     * Localized labels, read once in the constructor and used both as map keys and as displayed
     * header text.
     */
    private String TODAY;
    private String YESTUDRDAY ;
    private String THISWEEK;
    private String FOLDER;
    /**
     * Shared with the caller, who can toggle multiselect or change the cell size; getView reads
     * the current value on every bind.
     */
    private AtomicBoolean enableMutiselect ;
    private AtomicInteger gridSize;
    /**
     * Selected items keyed by G9Utility.getFileTag, used here only to draw the selected border.
     */
    private HashMap<String, FileInfo> alSelected;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private G9Utility oUtility;
    private UserInfo oUserInfo;

    /**
     * Size of the leading section taken from the second list, cached by getNumHeaders; when zero,
     * no extra section exists and positions map straight to the first list.
     */
    private int newDataSize = 0;

    /**
     * The adapter holds its observers itself, so the grid only learns of changes when
     * notifyDataSetChanged is called.
     */
    private ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public int getCount() {
        return totalCount;
    }

    public FileInfo getItem (int position) {
        return getFileInfo(position);
    }

    public long getItemId (int position) {
        return position;
    }

    private class ViewHolderMain {
        TextView txtFileName;
        ImageView ivFileIcon;
        View flBorder;
    }


    /**
     * Binds one cell, reusing the holder of a recycled view. Every cell is squared to gridSize and
     * its border reflects the multiselect state and whether the item is selected; folders show the
     * folder image and their name, files show a center-cropped thumbnail with no name. An
     * exception while binding is shown as a toast and the view is returned partly bound.
     */
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolderMain viewHolderMain;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.restore_file_grid, parent, false);
            viewHolderMain = new ViewHolderMain();
            viewHolderMain.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
            viewHolderMain.ivFileIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
            viewHolderMain.flBorder = convertView.findViewById(R.id.flBorder);
            viewHolderMain.txtFileName.setSingleLine(true);
            convertView.setTag(viewHolderMain);
        } else
            viewHolderMain = (ViewHolderMain) convertView.getTag();
        try {
            oFileInfo = getFileInfo(position);
            // The URL is built from the encoded path, modification time and size with the small
            // variant; it is computed and stored on the view even for folders.
            String imgUrl = GSUtilities.sGenerateThumbUrl(mContext, oFileInfo
                    .getFilePathBase64(), oFileInfo.getLastDateModified() + "", oFileInfo.getFileSize(), "s");
            // The border frame's own params are resized in place on every bind, since a recycled
            // view may still carry an earlier cell size.
            paramsParent = viewHolderMain.flBorder.getLayoutParams();
            paramsParent.width = gridSize.get();
            paramsParent.height = gridSize.get();
            viewHolderMain.flBorder.setLayoutParams(paramsParent);
            oUtility.vhandleCellBorder(viewHolderMain.flBorder,
                    enableMutiselect.get(), alSelected.containsKey(oUtility.getFileTag(oFileInfo)));
            if (oFileInfo.isFolder()) {
                convertView.setTag(R.id.IsImage, Boolean.valueOf(false));

                viewHolderMain.ivFileIcon.setLayoutParams(paramsWrap);
                viewHolderMain.ivFileIcon.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                // A non-null tag under the icon's id marks a folder cell; the file branch resets
                // it to null before asking the loader for a thumbnail.
                viewHolderMain.ivFileIcon.setTag(
                        viewHolderMain.ivFileIcon.getId(), "it's a Folder, don't load it from UIL");
                // Clearing the background removes a default thumbnail left behind by a recycled
                // file cell.
                viewHolderMain.ivFileIcon.setBackgroundResource(0);
                ApplicationImages.setImageBitmap(viewHolderMain.ivFileIcon, R.raw.cloud_gallery_folder, mContext);
                viewHolderMain.txtFileName.setVisibility(View.VISIBLE);
                viewHolderMain.txtFileName.setText(oFileInfo.getFileName());
            } else {
                convertView.setTag(R.id.IsImage, Boolean.valueOf(true));
                viewHolderMain.txtFileName.setVisibility(View.GONE);

                // paramsMatch is one instance shared by all file cells, so it is resized only when
                // gridSize has changed since the last bind.
                if (paramsMatch.width != gridSize.get())
                    paramsMatch.width = paramsMatch.height = gridSize.get();
                viewHolderMain.ivFileIcon.setLayoutParams(paramsMatch);
                viewHolderMain.ivFileIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // With no URL, any pending load for this recycled view is cancelled and its bitmap
                // cleared, so an older image cannot appear over the default background.
                if (oUtility.isNullOrEmpty(imgUrl)) {
                    imageLoader.cancelDisplayTask(viewHolderMain.ivFileIcon);
                    viewHolderMain.ivFileIcon.setImageDrawable(null);
                    viewHolderMain.ivFileIcon.setBackgroundResource(R.drawable.default_img_thumbnail);
                } else {
                    viewHolderMain.ivFileIcon.setTag(viewHolderMain.ivFileIcon.getId(), null);
                    // The flags are set on the shared FileInfo itself, not just on the view,
                    // before the loader runs.
                    oFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                    imageLoader.displayImage(GSUtilities.getThumbFullUrl(imgUrl,oFileInfo), viewHolderMain.ivFileIcon,options);
                }
            }
            // These tags record which URL and position the view currently shows.
            convertView.setTag(R.id.ImgUrl, imgUrl);
            convertView.setTag(R.id.CurPos, Integer.valueOf(position));
        } catch (Exception e) {
            ToastUtil.show(mContext, e.toString());
        }
        return convertView;
    }

    public boolean areAllItemsEnabled () {
        return false;
    }

    public boolean isEnabled (int position) {
        return true;
    }

    public boolean hasStableIds () {
        return false;
    }

    public int getViewTypeCount () {
        return 0;
    }

    public int getItemViewType (int position) {
        return -1;
    }

    /**
     * Checks both lists directly rather than the cached counts, so it is current even before
     * getNumHeaders runs.
     */
    public boolean isEmpty () {
        return alFileInfo.isEmpty() && alFileInfoNew.isEmpty();
    }

    public void registerDataSetObserver (DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver (DataSetObserver observer) {
        try {
            observers.remove(observer);
        } catch (Exception exception) {
        }
    }

    /**
     * Observers are told in registration order; null entries are skipped.
     */
    public void notifyDataSetChanged () {
        for (DataSetObserver observer : observers)
            if (observer != null)
                observer.onChanged();
    }

    /**
     * With a leading new-items section, header 0 is that section and every other index shifts down
     * by one into al_header_keys; e.g. with newDataSize 3, header 2 returns the count of the
     * second label.
     */
    public int getCountForHeader (int header) {
        if (newDataSize > 0 && header == 0)
            return newDataSize;
        else if (newDataSize > 0)
            return hm_headers.get(al_header_keys.get(header - 1));
        else
            return hm_headers.get(al_header_keys.get(header));
    }

    /**
     * Besides returning the section count, refreshes newDataSize and totalCount from the current
     * list sizes; the count is the label count plus one when the second list is non-empty.
     */
    public int getNumHeaders () {
        newDataSize = alFileInfoNew.size();
        totalCount = alFileInfo.size() + newDataSize;
        return newDataSize <= 0 ? hm_headers.size() : hm_headers.size() + 1;
    }

    public android.view.View getHeaderView (int position, android.view.View convertView, android.view.ViewGroup parent) {
        ViewHolderHeader viewHolderHeader;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_header, parent, false);
            viewHolderHeader = new ViewHolderHeader();
            viewHolderHeader.txtText = (TextView) convertView.findViewById(R.id.txtText);
            convertView.setTag(viewHolderHeader);
        } else
            viewHolderHeader = (ViewHolderHeader) convertView.getTag();

        // Same index shift as getCountForHeader: header 0 shows the new-items label only while the
        // second list has items.
        if (newDataSize > 0 && position == 0)
            viewHolderHeader.txtText.setText(R.string.header_new);
        else  if (newDataSize > 0)
            viewHolderHeader.txtText.setText(al_header_keys.get(position - 1));
            else
            viewHolderHeader.txtText.setText(al_header_keys.get(position));
        return convertView;
    }

    private class ViewHolderHeader {
        TextView txtText;
    }


    public FileIconGridAdapter(Context context,
                               ArrayList<FileInfo> _alFileInfo,
                               ArrayList<FileInfo> _alFileInfoNew,
                               HashMap<String, FileInfo> _alSelected,
                               String userName,
                               AtomicBoolean _enableMutiselect,
                               AtomicInteger _gridSize) {

        mContext = context;
        oUtility = new G9Utility(mContext);
        inflater = LayoutInflater.from(mContext);
        alFileInfo = _alFileInfo;
        alFileInfoNew = _alFileInfoNew;

        TODAY = mContext.getString(R.string.header_today);
        YESTUDRDAY = mContext.getString(R.string.header_yesturday);
        THISWEEK = mContext.getString(R.string.header_this_week);
        FOLDER = mContext.getString(R.string.header_folders);

        // The labels above must be loaded first, since vDetermineHeaders uses them as keys; the
        // sort reorders the caller's list itself.
        FileInfo.sortImages(alFileInfo);
        hm_headers = vDetermineHeaders();
        al_header_keys = new ArrayList<String>(hm_headers.keySet());
        alSelected = _alSelected;
        enableMutiselect = _enableMutiselect;

        oUserInfo = UserUtil.getUserInfo(mContext, userName);
        imageLoader = oUtility.getImageLoader(oUserInfo);
        options = oUtility.getDefaultOptions();

        gridSize = _gridSize;
        // Both cached params start at the current cell size; -2 is WRAP_CONTENT, used for the
        // folder icon.
        paramsMatch = new LinearLayout.LayoutParams(gridSize.get(), gridSize.get());
        paramsWrap = new LinearLayout.LayoutParams(-2, -2);
    }

    /**
     * Removes the item from the first list, or from the second if it was not in the first, then
     * rebuilds the sections. newDataSize and totalCount stay stale until getNumHeaders runs, and
     * observers are not notified here.
     */
    public void vRemoveItem(FileInfo data) {
        if(!alFileInfo.remove(data))
            alFileInfoNew.remove(data);
        hm_headers = vDetermineHeaders();
        al_header_keys = new ArrayList<String>(hm_headers.keySet());
    }

    /**
     * Maps a flat position onto the two lists, second list first: with newDataSize 3, position 1
     * reads the second list at 1 and position 5 reads the first list at 2. Relies on newDataSize
     * from the latest getNumHeaders.
     */
    private FileInfo getFileInfo(int i) {
        if (newDataSize > 0) {
            return (i >= newDataSize) ? alFileInfo.get(i - newDataSize) : alFileInfoNew.get(i);
        } else {
            return alFileInfo.get(i);
        }
    }

    /**
     * Counts the first list into sections by comparing each modification time with local midnight
     * boundaries. Folders count only under the folder label, whatever their date. Fixed labels
     * with no items are dropped at the end, and month labels are appended after them.
     */
    private Map<String, Integer> vDetermineHeaders() {
        Map headers = new LinkedHashMap(0, 0.75F, false);
        Map monthCounts = new LinkedHashMap(0, 0.75F, false);
        headers.put(FOLDER, Integer.valueOf(0));
        headers.put(TODAY, Integer.valueOf(0));
        headers.put(YESTUDRDAY, Integer.valueOf(0));
        headers.put(THISWEEK, Integer.valueOf(0));
        Date now = new Date();
        // Midnight today in the local time zone; the deprecated Date fields use year minus 1900
        // and zero-based months on both sides, so the round trip is consistent.
        Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
        // 0x5265c00L is one day in milliseconds
        long tomorrowTime = today.getTime() + 0x5265c00L;
        Date tomorrow = new Date(tomorrowTime);
        long yesterdayTime = today.getTime() - 0x5265c00L;
        Date yesterday = new Date(yesterdayTime);
        // 518400000 ms is six days, so the week section starts at midnight six days before today
        // and covers the five days before yesterday.
        long weekStartTime = today.getTime() - 518400000L;
        Date weekStart = new Date(weekStartTime);
        FileInfo fileinfo;
        // Example with today's midnight T: a file at T plus ten hours goes to today, one at T
        // minus one hour to yesterday, one at T minus six days plus one hour to this week, and one
        // at T minus seven days to its month.
        for (Iterator iterator = alFileInfo.iterator(); iterator.hasNext(); ) {
            fileinfo = (FileInfo) iterator.next();
            boolean isFolder = fileinfo.isFolder();
            long lastModified = fileinfo.getLastDateModified();
            Date modifiedDate = new Date(lastModified);
            if (isFolder) {
                int folderCount = ((Integer) headers.get(FOLDER)).intValue();
                headers.put(FOLDER, Integer.valueOf(folderCount + 1));
            } else if (!modifiedDate.before(tomorrow)) {
                // files dated in the future are grouped by their month
                int year = modifiedDate.getYear();
                int month = modifiedDate.getMonth();
                // The key is local midnight on the first of the month, so all files of one month
                // share a key, whether dated past or future.
                long monthStart = (new Date(year, month, 1)).getTime();
                Integer monthCount = Integer.valueOf(1);
                if (monthCounts.get(Long.valueOf(monthStart)) != null) {
                    int previousCount = ((Integer) monthCounts.get(Long.valueOf(monthStart))).intValue();
                    monthCount = Integer.valueOf(previousCount + 1);
                }
                monthCounts.put(Long.valueOf(monthStart), monthCount);
            } else if (!modifiedDate.before(today)) {
                int todayCount = ((Integer) headers.get(TODAY)).intValue();
                headers.put(TODAY, Integer.valueOf(todayCount + 1));
            } else if (!modifiedDate.before(yesterday)) {
                int yesterdayCount = ((Integer) headers.get(YESTUDRDAY)).intValue();
                headers.put(YESTUDRDAY, Integer.valueOf(yesterdayCount + 1));
            } else if (!modifiedDate.before(weekStart)) {
                int weekCount = ((Integer) headers.get(THISWEEK)).intValue();
                headers.put(THISWEEK, Integer.valueOf(weekCount + 1));
            } else {
                int year = modifiedDate.getYear();
                int month = modifiedDate.getMonth();
                long monthStart = (new Date(year, month, 1)).getTime();
                Integer monthCount = Integer.valueOf(1);
                if (monthCounts.get(Long.valueOf(monthStart)) != null) {
                    int previousCount = ((Integer) monthCounts.get(Long.valueOf(monthStart))).intValue();
                    monthCount = Integer.valueOf(previousCount + 1);
                }
                monthCounts.put(Long.valueOf(monthStart), monthCount);
            }
        }

        // Zero-count fixed labels are removed so no empty section is shown; the remaining ones
        // keep the order folders, today, yesterday, this week.
        if (((Integer) headers.get(FOLDER)).intValue() == 0)
            headers.remove(FOLDER);
        if (((Integer) headers.get(TODAY)).intValue() == 0)
            headers.remove(TODAY);
        if (((Integer) headers.get(YESTUDRDAY)).intValue() == 0)
            headers.remove(YESTUDRDAY);
        if (((Integer) headers.get(THISWEEK)).intValue() == 0)
            headers.remove(THISWEEK);
        Set set = monthCounts.keySet();
        ArrayList monthKeys = new ArrayList(set);
        // Labels show the month abbreviation and four-digit year in the default locale; months
        // appear in the order their first file was met in the list, not sorted by date.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("MMM, yyyy");
        for (Iterator monthIterator = monthKeys.iterator(); monthIterator.hasNext(); ) {
            long monthStart = ((Long) monthIterator.next()).longValue();
            String label = simpledateformat.format(new Date(monthStart));
            headers.put(label, (Integer) monthCounts.get(Long.valueOf(monthStart)));
        }

        return headers;
    }



}
