/*
 * Feeds an expandable list of uploaded files grouped by category: each key of the supplied map
 * becomes a group row, and that key's file list supplies its children. Group rows show a category
 * icon chosen by comparing the key with localized resource strings, the file count, and an up or
 * down arrow taken from the caller's expanded-groups list. Ordinary categories render one row per
 * file with an icon, a name and a size. The photo category instead collapses into a single child
 * that holds a thumbnail grid backed by UploadedFilesGridAdapter. Taps on grid thumbnails and on
 * the more button are cast to UploadedFilesActivity, so the context passed in must be that
 * activity.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.ExpandableGridView;
import com.obrono.Entity.G9File;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.UploadedFilesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class UploadedFilesAdapter extends BaseExpandableListAdapter {

	private G9Utility oUtility;
	private Context mContext;
	private LayoutInflater inflater;
	/** Hash map to display only uploaded data */
	private Map<String, ArrayList<G9File>> DATA;
	/**
	 * Group order is a snapshot of the map's keys taken in the constructor; group positions index
	 * into this list, so keys added to the map later never appear as groups.
	 */
	private ArrayList<String> keys;
	/**
	 * Shared with the caller and only read here to pick the arrow image, so the arrow reflects
	 * changes to it only when group views are rebound.
	 */
	private ArrayList<String> ExpandedGroups;
	/**
	 * Replaced by a new grid adapter each time the photo child is bound.
	 */
	private UploadedFilesGridAdapter adapter;

	public UploadedFilesAdapter(Context context,
			Map<String, ArrayList<G9File>> data, ArrayList<String> expandedGroups) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.oUtility = new G9Utility(mContext);

		this.ExpandedGroups = expandedGroups;
		this.DATA = data;
		this.keys = new ArrayList<String>(data.keySet());
	}

	@Override
	public G9File getChild(int groupPosition, int childPosition) {
		// For the photo group this returns one photo by index, even though getChildrenCount
		// reports a single child for that group.
		return DATA.get(keys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The photo group always reports exactly one child, the grid row, whatever its size; for
		// example, 20 photos give 1, while a music group with 3 files gives 3.
		String key = keys.get(groupPosition);
		int returnCount = 0;
		if (key.equals(mContext.getString(R.string.setting_Photo))) {
			returnCount = 1;
		} else {
			ArrayList<G9File> list = DATA.get(key);
			returnCount = list.size();
		}
		return returnCount;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild viewHolderChild;
		// Only rows that carry a holder are reused; the photo grid row clears its tag, so it never
		// passes this check and is not rebound as a plain file row.
		if (convertView != null && convertView.getTag() != null) {
			viewHolderChild = (ViewHolderChild) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.child_row, parent, false);
			viewHolderChild = new ViewHolderChild();
			viewHolderChild.imageView = (ImageView) convertView
					.findViewById(R.id.imageThumb);
			viewHolderChild.txtFileName = (TextView) convertView
					.findViewById(R.id.tvChildName);
			viewHolderChild.txtFileSize = (TextView) convertView
					.findViewById(R.id.tvChildSize);
			viewHolderChild.txtFileName.setSingleLine(false);
			convertView.setTag(viewHolderChild);
		}
		final String sFileName = keys.get(groupPosition);
		final ArrayList<G9File> list = DATA.get(sFileName);
		final G9File file = list.get(childPosition);
		final String sSize = GSUtilities.formatSize(file.getFileLength());
		final String filePath = file.getAbsolutePath();

		// Special treat for timeline photos
		if (sFileName.equals(mContext.getString(R.string.setting_Photo))) {
			// Sorts the shared list in place, newest first, before the grid adapter reads it.
			sort(list);
			// Inflated fresh instead of reusing convertView, because a recycled row has the plain
			// child layout rather than the grid layout.
			convertView = inflater.inflate(R.layout.gridview_layout, parent,
					false);
			ExpandableGridView gridView = (ExpandableGridView) convertView
					.findViewById(R.id.gridView);
			final Button btnMore = (Button) convertView.findViewById(R.id.btnMore);
			
			final String sKey = sFileName;
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Each thumbnail carries its file path under extra_text, which the grid
					// adapter's getView sets.
					String sPath = (String) v.getTag(R.id.extra_text);
					((UploadedFilesActivity) mContext).vHandleChild(sPath, sKey, true);
				}
			});
			// The grid shows at most 16 thumbnails and the button counts the rest: 20 photos leave
			// 4 for the more label, while 16 or fewer hide the button.
			int displayed = list.size();
			if (displayed > 16) {
				displayed -= 16;
				btnMore.setVisibility(View.VISIBLE);
			}
			else
				btnMore.setVisibility(View.GONE);
			btnMore.setText(mContext.getString(R.string.and_more_string, displayed));
			btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((UploadedFilesActivity) mContext).vJumpToGallery();
				}
			});
			// The grid width is the screen measure minus a 70-unit margin converted by G9Utility;
			// handleGridViewLayout returns the thumbnail edge size that every cell uses.
			int width = oUtility.getScreenSize(true)
					- oUtility.convertValue(70);
			int mediaSize = oUtility.handleGridViewLayout(width, 0, gridView);

			adapter = new UploadedFilesGridAdapter(mContext, list,
					false, mediaSize);
			gridView.setAdapter(adapter);
			// Clearing the tag stops this grid row from passing the holder check above when the
			// list offers it back for recycling.
			convertView.setTag(null);
			return convertView;
		}

		// Resets everything an earlier binding may have changed, since an app-data row enlarges
		// the icon to 48 units and sets its own drawable.
		viewHolderChild.imageView.setImageDrawable(null);
		viewHolderChild.imageView.setBackgroundResource(0);
		viewHolderChild.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		viewHolderChild.txtFileName.setText(file.getName());
		viewHolderChild.txtFileSize.setText(mContext.getString(
				R.string.uploadedFilesChildSize, sSize));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolderChild.imageView
				.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		viewHolderChild.imageView.setLayoutParams(params);
		// The image view's plain tag holds the file's absolute path.
		viewHolderChild.imageView.setTag(filePath);

		if (sFileName.equalsIgnoreCase(mContext.getString(R.string.WhatsApp))) {
			ApplicationImages.setImageBitmap(viewHolderChild.imageView,
					R.raw.data_selection_whatsapp, mContext);
		} else if (sFileName.equals(mContext.getString(R.string.setting_Music))) {
			ApplicationImages.setImageBitmap(viewHolderChild.imageView,
					R.raw.data_selection_music, mContext);
		} else if (sFileName.equals(mContext.getString(R.string.setting_Movie))) {
			ApplicationImages.setImageBitmap(viewHolderChild.imageView,
					R.raw.data_selection_video, mContext);
		} else if (sFileName.equals(mContext.getString(R.string.Apps_Data))) {
			// For app data each file name is treated as a package name: the icon and label come
			// from the package manager, and any exception leaves the enlarged empty icon and the
			// raw name in place.
			try {
				params.height = params.width = oUtility.convertValue(48);
				viewHolderChild.imageView.setLayoutParams(params);
				Drawable icon = mContext.getPackageManager().getApplicationIcon(
						file.getName());
				viewHolderChild.imageView.setImageDrawable(icon);
				viewHolderChild.txtFileName.setText(GSUtilities
						.getAppNameFromPkgName(mContext.getPackageManager(),
								file.getName()));
			} catch (Exception e) {

			}
		} else {
			// Any other category falls back to the documents image.
			ApplicationImages.setImageBitmap(viewHolderChild.imageView,
					R.raw.data_selection_documents, mContext);
		}
		return convertView;
	}

	/** Special treat: sort the photo timeline from newest to oldest */
	private void sort(ArrayList<G9File> data) {
		// Modification times are parsed as longs and compared in descending order, so 1700 sorts
		// before 1500; if either value fails to parse, the pair counts as equal.
		Collections.sort(data, new Comparator<G9File>() {

			@Override
			public int compare(G9File lhs, G9File rhs) {
				try {
					long i = Long.valueOf(lhs.getLastDateModified()), k = Long
							.valueOf(rhs.getLastDateModified());
					if (i > k)
						return -1;
					if (i < k)
						return 1;
				} catch (Exception e) {
				}
				return 0;
			}
		});
	}

	@Override
	public String getGroup(int groupPosition) {
		return keys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return keys.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroups viewHolderGroups;
		// Group rows always come from the same layout with a holder attached, so any non-null
		// convertView can be cast back to its holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_row, parent, false);
			viewHolderGroups = new ViewHolderGroups();
			viewHolderGroups.ivFileIcon = (ImageView) convertView
					.findViewById(R.id.ivFileIcon);
			viewHolderGroups.ivExpand = (ImageView) convertView
					.findViewById(R.id.ivExpandableIcon);
			viewHolderGroups.txtName = (TextView) convertView
					.findViewById(R.id.tvGroupName);
			viewHolderGroups.txtCount = (TextView) convertView
					.findViewById(R.id.tvGroupCount);
			convertView.setTag(viewHolderGroups);
		} else {
			viewHolderGroups = (ViewHolderGroups) convertView.getTag();
		}

		final String sKey = keys.get(groupPosition);
		final ArrayList<G9File> list = DATA.get(sKey);
		// The icon is cleared first because a key that matches none of the branches below sets no
		// image.
		viewHolderGroups.ivFileIcon.setImageDrawable(null);
		viewHolderGroups.ivFileIcon.setBackgroundResource(0);
		viewHolderGroups.txtName.setText(sKey);

		// WhatsApp is matched ignoring case, and every other category needs an exact match with
		// its localized string.
		if (sKey.equalsIgnoreCase(mContext.getString(R.string.WhatsApp))) {
			ApplicationImages.setImageBitmap(viewHolderGroups.ivFileIcon,
					R.raw.data_selection_whatsapp, mContext);
		} else if (sKey
				.equals(mContext.getString(R.string.setting_AddressBook))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[0]));
		} else if (sKey.equals(mContext.getString(R.string.setting_CallLog))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[1]));
		} else if (sKey.equals(mContext.getString(R.string.setting_SMS))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[2]));
		} else if (sKey.equals(mContext.getString(R.string.setting_Photo))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[3]));
		} else if (sKey.equals(mContext.getString(R.string.setting_Movie))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[4]));
		} else if (sKey.equals(mContext.getString(R.string.setting_Music))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[6]));
		} else if (sKey.equals(mContext.getString(R.string.setting_Doc))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[7]));
		} else if (sKey.equals(mContext.getString(R.string.setting_Calendars))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[8]));
		} else if (sKey.equals(mContext.getString(R.string.setting_Settings))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[9]));
		} else if (sKey.equals(mContext.getString(R.string.setting_Bookmarks))) {
			viewHolderGroups.ivFileIcon.setImageDrawable(mContext
					.getResources().getDrawable(
							G9Constant.DATA_SELECTION_ICON[10]));
		} else if (sKey.equals(mContext.getString(R.string.Apps_Data))) {
			ApplicationImages.setImageBitmap(viewHolderGroups.ivFileIcon,
					R.raw.data_selection_app_icon, mContext);
		} else if (sKey.equals(mContext.getString(R.string.setting_WhatsApp))) {
			ApplicationImages.setImageBitmap(viewHolderGroups.ivFileIcon,
					R.raw.data_selection_whatsapp, mContext);
		}

		// Empty categories hide the count and the arrow; for a non-empty category the arrow points
		// up when its key is listed in ExpandedGroups.
		if (list.size() > 0) {
			viewHolderGroups.txtCount.setVisibility(View.VISIBLE);
			viewHolderGroups.ivExpand.setVisibility(View.VISIBLE);
			viewHolderGroups.txtCount.setText(String.format(
					mContext.getString(R.string.uploadedFilescount),
					list.size()));
			if (ExpandedGroups.contains(sKey)) {
				ApplicationImages.setImageBitmap(viewHolderGroups.ivExpand,
						R.raw.data_selection_arrow_up, mContext);
			} else {
				ApplicationImages.setImageBitmap(viewHolderGroups.ivExpand,
						R.raw.data_selection_arrow_down, mContext);
			}
			convertView.setFocusable(false);
		} else {
			viewHolderGroups.txtCount.setVisibility(View.GONE);
			viewHolderGroups.ivExpand.setVisibility(View.GONE);
			convertView.setFocusable(true);
		}
		// Stored under a resource-id key, so it sits beside the holder tag instead of replacing it
		// and exposes the category name to code that handles the row.
		convertView.setTag(R.id.extra_text, sKey);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift when groups or files change, so they are declared
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolderChild {
		ImageView imageView;
		TextView txtFileName, txtFileSize;
	}

	private class ViewHolderGroups {
		ImageView ivFileIcon;
		ImageView ivExpand;
		TextView txtName, txtCount;
	}

}
