/*
 * Binds the backup data-selection screen: an ExpandableListView whose group rows are data
 * categories (contacts, call log, SMS, photos, videos, WhatsApp, music, documents, calendar and
 * settings under the AOS title table) plus one blank trailing row, with an "all or camera only"
 * radio pair as the child of the photo and video rows. The caller owns the selection, count, size
 * and expand-state arrays. The adapter keeps their references and writes group choices back into
 * arChecked and arSubChecked, both while binding and when the user taps. getGroupView decides for
 * each row whether counts are shown and whether the row is disabled for a missing permission, SIM
 * or app. It also caches the photo and video header text views so that vSelectSubCategory can
 * refresh them through updateTxtSizes after a radio tap. Rows missing a permission become
 * clickable and lead to a permission request or the system settings page.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.SmartApp;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataSelectionAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Per-group totals indexed by group position; they are unboxed when read, so each entry must
	 * be non-null once count is anything but None.
	 */
	private Integer[] arFilesCount;
	private Long[] arFilesSize;
	/**
	 * Column 0 is the "all" choice and column 1 the camera-only choice; a tap clears both columns
	 * and sets one, so at most one is true after a tap.
	 */
	public boolean[][] arSubChecked;
	private Integer[][] arSubFilesCount;
	private Long[][] arSubFilesSize;
	/**
	 * Group selection flags. The adapter forces entries to false for rows it disables and copies
	 * the WhatsApp entry from its SmartApp; the caller sees these writes because the array
	 * reference is shared.
	 */
	private boolean[] arChecked;
	/**
	 * True means the group is shown collapsed with the down arrow, false means expanded;
	 * vExpandGroup flips the flag and getGroupView pushes it onto the list.
	 */
	private AtomicBoolean[] bGroupExpands;
	/**
	 * Size and count views of the most recently bound photo (group 3) and video (group 4) rows.
	 * They stay null until such a row is bound with counts available, and updateTxtSizes rewrites
	 * them.
	 */
	private TextView txtSelcSizeImg;
	private TextView txtSelcCountImg;
	private TextView txtSelcSizeVid;
	private TextView txtSelcCountVid;
	/**
	 * Which counts are ready. With None every row shows the calculating text. Groups 0, 1, 2, 8, 9
	 * and 10 need ExportedFiles or Both, and the other groups accept any value but None (see
	 * isValid).
	 */
	public Enumeration.HandleDataCount count;
	/**
	 * Keyed by package name. Only "com.whatsapp" is looked up here, and the map's size is also the
	 * child count of group 5.
	 */
	private LinkedHashMap<String, SmartApp> alSmartApps;
	/**
	 * Must hold an entry for each permission read in getGroupView; a missing key unboxes null and
	 * throws NullPointerException, which is caught only around the final storage check.
	 */
	private HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionMap;
	private final int GRANTED = 0, DENIED = 1, BLOCKED = 2;
	public DataSelectionAdapter(Context context, boolean[] arChecked,
			boolean[][] arSubChecked, Integer[] arFilesCount,
			Integer[][] arSubFilesCount, Long[] arFilesSize,
			Long[][] arSubFilesSize, AtomicBoolean[] bGroupExpands,
			Enumeration.HandleDataCount count, LinkedHashMap<String, SmartApp> alSmartApps, HashMap<PermissionsUtil.GPermissions, Boolean> permissionMap) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.arFilesCount = arFilesCount;
		this.arFilesSize = arFilesSize;
		this.arChecked = arChecked;
		this.count = count;
		this.bGroupExpands = bGroupExpands;
		this.arSubChecked = arSubChecked;
		this.arSubFilesCount = arSubFilesCount;
		this.arSubFilesSize = arSubFilesSize;
		this.alSmartApps = alSmartApps;
		this.mPermissionMap = permissionMap;
		// Replaces the static title table for the AOS flavor, so positions 0 to 9 map to these
		// categories and getGroupCount becomes 11 for every later reader of the table.
		if (GSUtilities.isAOSFlavor()) {
			G9Constant.DATA_SELECTION_TITLE = new Integer[] {
					R.string.setting_AddressBook, R.string.setting_CallLog,
					R.string.setting_SMS, R.string.setting_Photo,
					R.string.setting_Movie, R.string.setting_WhatsApp,
					R.string.setting_Music, R.string.setting_Doc,
					R.string.setting_Calendars, R.string.setting_Settings };
		}
	}

	/**
	 * Returns this for chaining. Rows already on screen keep their old text until they are bound
	 * again or updateTxtSizes runs.
	 */
	public DataSelectionAdapter setArSubFilesCount(Integer[][] arSubFilesCount) {
		this.arSubFilesCount = arSubFilesCount;
		return this;
	}

	public DataSelectionAdapter setArSubFilesSize(Long[][] arSubFilesSize) {
		this.arSubFilesSize = arSubFilesSize;
		return this;
	}

	@Override
	public Object getChild(final int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Every group except the WhatsApp one (5) gets a single radio-pair row; for group 5 the
		// passed convertView is returned untouched.
		if (groupPosition != 5) {
			convertView = inflater.inflate(R.layout.data_selection_child_row,
					parent, false);
			// Each button carries two tags: key rbAll holds the group position as a string, and
			// key rbCamera holds the child index (0 all, 1 camera), which vSelectSubCategory uses
			// as the arSubChecked column.
			final RadioButton mRadioButtonAll = (RadioButton) convertView
					.findViewById(R.id.rbAll);
			mRadioButtonAll.setTag(R.id.rbAll, String.valueOf(groupPosition));
			mRadioButtonAll.setTag(R.id.rbCamera, 0);
			final RadioButton mRadioButtonCamera = (RadioButton) convertView
					.findViewById(R.id.rbCamera);
			mRadioButtonCamera
					.setTag(R.id.rbAll, String.valueOf(groupPosition));
			mRadioButtonCamera.setTag(R.id.rbCamera, 1);
			mRadioButtonAll.setCheckedImmediately(arSubChecked[groupPosition][0]);
			mRadioButtonCamera.setCheckedImmediately(arSubChecked[groupPosition][1]);

			// The sub-choice can only be changed while the group itself is selected.
			mRadioButtonAll.setEnabled(arChecked[groupPosition]);
			mRadioButtonCamera.setEnabled(arChecked[groupPosition]);

			// Only group 3 gets the photo labels; any other group that shows this row gets the
			// video labels.
			if (groupPosition == 3) {
				mRadioButtonAll.setText(R.string.setting_AllPhoto);
				mRadioButtonCamera.setText(R.string.setting_CameraPhoto);
			} else {
				mRadioButtonAll.setText(R.string.setting_AllMovie);
				mRadioButtonCamera.setText(R.string.setting_CameraMovie);
			}
			// Both buttons share one handler, which makes them mutually exclusive and records the
			// choice.
			mRadioButtonAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vSelectSubCategory(v, groupPosition, mRadioButtonAll,
							mRadioButtonCamera);
				}
			});
			mRadioButtonCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vSelectSubCategory(v, groupPosition, mRadioButtonAll,
							mRadioButtonCamera);
				}
			});
		}
		return convertView;
	}

	/**
	 * Alternative wiring through checked-change events: whichever button reports the change is
	 * left as the only checked one, its child-index tag picks the arSubChecked column to set, and
	 * the cached header text is refreshed.
	 */
	private void setRadioLiseter(final int groupPosition,
			final int childPosition, final RadioButton mRadioButtonAll,
			final RadioButton mRadioButtonCamera) {
		mRadioButtonAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						mRadioButtonAll.setChecked(mRadioButtonAll.getId() == compoundButton.getId());
						mRadioButtonCamera.setChecked(mRadioButtonCamera.getId() == compoundButton.getId());
						compoundButton.setChecked(isChecked);
						int index = Integer.parseInt(compoundButton.getTag(R.id.rbCamera).toString());
						arSubChecked[groupPosition][0] = false;
						arSubChecked[groupPosition][1] = false;
						arSubChecked[groupPosition][index] = isChecked;
						try {
							updateTxtSizes(groupPosition, index);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Rewrites the cached photo or video header views after the sub-choice changes, reading the
	 * choice from arSubChecked rather than from index. "All" shows the group totals from
	 * arFilesSize and arFilesCount, and camera-only shows column 1 of arSubFilesSize and
	 * arSubFilesCount. The size view's tag gets the matching Long. If the header has not been
	 * bound yet, the null field throws, and both callers catch that.
	 */
	private void updateTxtSizes(int groupPosition, int index) throws Exception {
		if (groupPosition == 3) {
			if (arSubChecked[groupPosition][0]) {
				txtSelcSizeImg.setText(String.valueOf(context.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(arFilesSize[groupPosition])));
				txtSelcSizeImg.setTag(arSubFilesSize[groupPosition][0]);
				txtSelcCountImg.setText(String.valueOf(arFilesCount[groupPosition]+ context.getString(R.string.dataSelection_File)));
			} else {

				// For example, with arSubChecked[3] = {false, true} and arSubFilesCount[3][1] =
				// 30, the count view reads 30 followed by the file suffix.
				txtSelcSizeImg.setText(String.valueOf(context.getString( R.string.dataSelection_Size)+ GSUtilities.formatSize(arSubFilesSize[groupPosition][1])));
				txtSelcSizeImg.setTag(arSubFilesSize[groupPosition][1]);
				txtSelcCountImg.setText(String.valueOf(arSubFilesCount[groupPosition][1]+ context.getString(R.string.dataSelection_File)));
			}
		} else if (groupPosition == 4) {
			if (arSubChecked[groupPosition][0]) {
				txtSelcSizeVid.setText(String.valueOf(context.getString(R.string.dataSelection_Size)+GSUtilities.formatSize(arFilesSize[groupPosition])));
				txtSelcSizeVid.setTag(arSubFilesSize[groupPosition][0]);
				txtSelcCountVid.setText(String.valueOf(arFilesCount[groupPosition]+ context.getString(R.string.dataSelection_File)));
			} else {
				txtSelcSizeVid.setText(String.valueOf(context.getString(R.string.dataSelection_Size)+GSUtilities.formatSize(arSubFilesSize[groupPosition][1])));
				txtSelcSizeVid.setTag(arSubFilesSize[groupPosition][1]);
				txtSelcCountVid.setText(String.valueOf(arSubFilesCount[groupPosition][1]
						+ context.getString(R.string.dataSelection_File)));
			}
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 5 has one child per entry in alSmartApps; every other group has exactly one child,
		// the radio-pair row.
		if (groupPosition == 5) {
			return alSmartApps.size();
		}
		return 1;
	}

	/**
	 * Returns the selected sub-category size as a string: column 0 when "all" is chosen, otherwise
	 * column 1, including when neither flag is set.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		if (arSubChecked[groupPosition][0])
			return String.valueOf(arSubFilesSize[groupPosition][0]);
		else
			return String.valueOf(arSubFilesSize[groupPosition][1]);
	}

	@Override
	public int getGroupCount() {
		// One more than the title table: the last position is a blank row with all its views
		// hidden.
		return G9Constant.DATA_SELECTION_TITLE.length + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		// A fresh row is inflated on every call instead of recycling convertView, so the
		// ViewHolder lives only for this binding and is never stored on the view.
		convertView = inflater.inflate(R.layout.data_selection_row, parent,
				false);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.chkSelection = (CheckBox) convertView
				.findViewById(R.id.cbSelectionGeneric);
		viewHolder.ivSelectionImage = (ImageView) convertView
				.findViewById(R.id.ivFileIcon);
		viewHolder.mDivider = convertView.findViewById(R.id.mDivider);
		viewHolder.tvSelectionName = (TextView) convertView
				.findViewById(R.id.tvSelectionName);
		viewHolder.tvSelectionCount = (TextView) convertView
				.findViewById(R.id.tvSelectionCount);
		viewHolder.tvSelectionSize = (TextView) convertView
				.findViewById(R.id.tvSelectionSize);
		viewHolder.ivExpand = (ImageButton) convertView
				.findViewById(R.id.ivRestoreArrow);
		// The arrow reads its group position from its tag; parent is cast to ExpandableListView,
		// so this adapter must be attached to one.
		viewHolder.ivExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vExpandGroup(v, (ExpandableListView) parent);
			}
		});
		// Trailing spacer row: nothing is shown, and none of the shared arrays are read for it.
		if (groupPosition == G9Constant.DATA_SELECTION_TITLE.length) {
			viewHolder.chkSelection.setVisibility(View.INVISIBLE);
			viewHolder.ivSelectionImage.setVisibility(View.INVISIBLE);
			viewHolder.tvSelectionName.setVisibility(View.INVISIBLE);
			viewHolder.tvSelectionCount.setVisibility(View.INVISIBLE);
			viewHolder.tvSelectionSize.setVisibility(View.INVISIBLE);
			viewHolder.ivExpand.setVisibility(View.INVISIBLE);
			viewHolder.mDivider.setVisibility(View.INVISIBLE);
			convertView.setFocusable(true);
			return convertView;
		} else {
			viewHolder.chkSelection.setVisibility(View.VISIBLE);
			viewHolder.ivSelectionImage.setVisibility(View.VISIBLE);
			viewHolder.tvSelectionName.setVisibility(View.VISIBLE);
			viewHolder.tvSelectionCount.setVisibility(View.VISIBLE);
			viewHolder.tvSelectionSize.setVisibility(View.VISIBLE);
			viewHolder.mDivider.setVisibility(View.VISIBLE);
			viewHolder.ivExpand.setVisibility(View.VISIBLE);
			// Removes CENTER_VERTICAL (a value of 0 clears the rule) so the name sits above the
			// count and size; branches below add it back whenever they hide the count line.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName
					.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			viewHolder.tvSelectionName.setLayoutParams(lp);
			convertView.setFocusable(false);
		}
		viewHolder.chkSelection.setCheckedImmediately(arChecked[groupPosition]);
		viewHolder.chkSelection.setTag(groupPosition);
		// The checkbox only mirrors arChecked and ignores touches.
		viewHolder.chkSelection.setClickable(false);
		viewHolder.tvSelectionName
				.setText(G9Constant.DATA_SELECTION_TITLE[groupPosition]);
		viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.textview_color_primary));
		Integer Icon = G9Constant.DATA_SELECTION_ICON[groupPosition];
		// The WhatsApp row is shrunk to 1 pixel and hidden, yet its selection logic further down
		// still runs and sets arChecked[5].
		if (Icon == R.raw.data_selection_whatsapp) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			convertView.setVisibility(View.GONE);
			ApplicationImages.setImageBitmap(
					viewHolder.ivSelectionImage, Icon, context);
		} else {
			viewHolder.ivSelectionImage.setImageResource(Icon);
		}

		viewHolder.ivExpand.setTag(String.valueOf(groupPosition));
		viewHolder.ivExpand.setVisibility(View.GONE);

		// The arrow appears only for groups with a non-empty entry in the expandable default
		// table, and the list's expand state is then forced to match bGroupExpands. A null parent
		// gets a throwaway list, so these calls affect no visible list.
		if (G9Constant.EXPANDABLE_DATA_SELECTION_DEAFULT[groupPosition].length > 0) {
			viewHolder.ivExpand.setVisibility(View.VISIBLE);
			ExpandableListView elv;
			if (parent != null) {
				elv = (ExpandableListView) parent;
			} else {
				elv = new ExpandableListView(context);
			}
			if (bGroupExpands[groupPosition].get()) {
				ApplicationImages.setImageBitmap(viewHolder.ivExpand,
						R.raw.data_selection_arrow_down, context);
				if (elv.isGroupExpanded(groupPosition)) {
					elv.collapseGroup(groupPosition);
				}
			} else {
				ApplicationImages.setImageBitmap(viewHolder.ivExpand,
						R.raw.data_selection_arrow_up, context);

				if (!elv.isGroupExpanded(groupPosition)) {
					elv.expandGroup(groupPosition);
				}
			}
		}
		// Defaults before counts are known: the size view is hidden with a zero tag and the count
		// line shows the calculating text. A false result from isValid leaves these in place.
		viewHolder.tvSelectionSize.setVisibility(View.GONE);
		viewHolder.tvSelectionSize.setTag((long) 0);
		viewHolder.tvSelectionCount
				.setText(R.string.dataSelection_Calculating);
		if (count != Enumeration.HandleDataCount.None) {
			// Checked only when phone-state permission is granted: without a SIM/IMEI, call log
			// (1) and SMS (2) are deselected and disabled, and the stored backup_SMS and
			// backup_CallLog preferences are turned off. Execution continues, so the permission
			// branches below still run.
			if (mPermissionMap.get(PermissionsUtil.GPermissions.PHONE_STATE)) {
				if (!GSUtilities.bDeviceHasIMEICode(context) && (groupPosition == 1 || groupPosition == 2)) {
					arChecked[groupPosition] = false;
					viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
					viewHolder.tvSelectionName.setText(context.getString(G9Constant.DATA_SELECTION_TITLE[groupPosition])
									+ " ( "
									+ context.getString(R.string.setting_NoSIMCardDescription) + " )");
					viewHolder.chkSelection.setEnabled(false);
					viewHolder.chkSelection.setCheckedImmediately(false);
					viewHolder.tvSelectionSize.setVisibility(View.GONE);
					viewHolder.tvSelectionCount.setVisibility(View.GONE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName
							.getLayoutParams();
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					viewHolder.tvSelectionName.setLayoutParams(lp);
					convertView.setFocusable(true);
					G9SharedPreferences mPref = G9SharedPreferences.getInstance(context);
					mPref.setPreferences("backup_SMS", false);
					mPref.setPreferences("backup_CallLog", false);

				}
			}
			// Unboxed for every non-spacer group while counts are on, so arFilesCount needs a
			// non-null entry for each group.
			int fileCount = arFilesCount[groupPosition];
			// Groups 0, 1, 2, 8 and 10 each need their own permission set. If any permission is
			// missing, the row is deselected, disabled, marked denied in red, wired to ask for
			// exactly those permissions, and returned at once.
			if (groupPosition == 0) {
				if (mPermissionMap.get(PermissionsUtil.GPermissions.CONTACTS_PERMISSION)
						&& mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
					// isValid has just made the size view visible and set its tag; these groups
					// hide the view again, so only the tag carries arFilesSize. A zero count hides
					// the count line and recentres the name.
					if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
						if (fileCount == 0) {
							viewHolder.tvSelectionCount.setVisibility(View.GONE);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName
									.getLayoutParams();
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							viewHolder.tvSelectionName.setLayoutParams(lp);
						} else {
							// For example, 250 contacts shows 250 followed directly by the contact
							// suffix string, in the hint colour.
							viewHolder.tvSelectionCount
									.setText(String.valueOf(fileCount
											+ context
													.getString(R.string.dataSelection_Contact)));
							viewHolder.tvSelectionCount
									.setTextColor(context
											.getResources()
											.getColor(
													R.color.textview_hint));
						}
						viewHolder.tvSelectionSize.setVisibility(View.GONE);
					}
				} else {
					arChecked[groupPosition] = false;
					viewHolder.chkSelection.setEnabled(false);
					viewHolder.chkSelection.setCheckedImmediately(false);
					viewHolder.tvSelectionCount.setText(R.string.permissions_denied);
					viewHolder.tvSelectionCount.setTextColor(Color.RED);
					viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
					convertView.setFocusable(true);
					setClickAskForPermission(convertView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName(),
							PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName());
					return convertView;
				}
			} else if (groupPosition == 2) {
				if (mPermissionMap.get(PermissionsUtil.GPermissions.SMS_PERMISSION)
						&& mPermissionMap.get(PermissionsUtil.GPermissions.PHONE_STATE)
						&& mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
					if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
						if (fileCount == 0) {
							viewHolder.tvSelectionCount.setVisibility(View.GONE);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName
									.getLayoutParams();
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							viewHolder.tvSelectionName.setLayoutParams(lp);
						} else {
							viewHolder.tvSelectionCount
									.setText(String.valueOf(fileCount
											+ context
													.getString(R.string.dataSelection_Message)));
						}
						viewHolder.tvSelectionSize.setVisibility(View.GONE);
					}
				} else {
					arChecked[groupPosition] = false;
					viewHolder.chkSelection.setEnabled(false);
					viewHolder.chkSelection.setCheckedImmediately(false);
					viewHolder.tvSelectionCount.setText(R.string.permissions_denied);
					viewHolder.tvSelectionCount.setTextColor(Color.RED);
					viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
					convertView.setFocusable(true);
					setClickAskForPermission(convertView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName(),
							PermissionsUtil.GPermissions.PHONE_STATE.getPerName(),
							PermissionsUtil.GPermissions.SMS_PERMISSION.getPerName());
					return convertView;
				}
			} else if (groupPosition == 1) {
				if (mPermissionMap.get(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION)
						&& mPermissionMap.get(PermissionsUtil.GPermissions.PHONE_STATE)
						&& mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
					if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
						if (fileCount == 0) {
							viewHolder.tvSelectionCount.setVisibility(View.GONE);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName.getLayoutParams();
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							viewHolder.tvSelectionName.setLayoutParams(lp);
						} else {
							viewHolder.tvSelectionCount.setText(String.valueOf(fileCount + context.getString(R.string.dataSelection_CallLog)));
						}
						viewHolder.tvSelectionSize.setVisibility(View.GONE);
					}
				} else {
					arChecked[groupPosition] = false;
					viewHolder.chkSelection.setEnabled(false);
					viewHolder.chkSelection.setCheckedImmediately(false);
					viewHolder.tvSelectionCount.setText(R.string.permissions_denied);
					viewHolder.tvSelectionCount.setTextColor(Color.RED);
					viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
					convertView.setFocusable(true);
					setClickAskForPermission(convertView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName(),
							PermissionsUtil.GPermissions.PHONE_STATE.getPerName(),
							PermissionsUtil.GPermissions.CALL_LOG_PERMISSION.getPerName());
					return convertView;
				}
			} else if (groupPosition == 8) {
				if (mPermissionMap.get(PermissionsUtil.GPermissions.CALENDAR_PERMISSION)
						&& mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
					// Calendar rows never show a count, only the recentred name.
					if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
						viewHolder.tvSelectionCount.setVisibility(View.GONE);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName.getLayoutParams();
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						viewHolder.tvSelectionName.setLayoutParams(lp);
						viewHolder.tvSelectionSize.setVisibility(View.GONE);
					}
				} else {
					arChecked[groupPosition] = false;
					viewHolder.chkSelection.setEnabled(false);
					viewHolder.chkSelection.setCheckedImmediately(false);
					viewHolder.tvSelectionCount.setText(R.string.permissions_denied);
					viewHolder.tvSelectionCount.setTextColor(Color.RED);
					viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
					convertView.setFocusable(true);
					setClickAskForPermission(convertView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName(),
							PermissionsUtil.GPermissions.CALENDAR_PERMISSION.getPerName());
					return convertView;
				}
			} else if (groupPosition == 10) {
				if (mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
					if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
						if (fileCount == 0) {
							viewHolder.tvSelectionCount.setVisibility(View.GONE);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName
									.getLayoutParams();
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							viewHolder.tvSelectionName.setLayoutParams(lp);
						} else {
							// Shows the browser label, a separator, then the count followed by the
							// call-log suffix.
							viewHolder.tvSelectionCount
									.setText(String.valueOf(context.getString(R.string.dataSelection_Browser)
											+ "  -  " + fileCount
											+ context.getString(R.string.dataSelection_CallLog)));
						}
						viewHolder.tvSelectionSize.setVisibility(View.GONE);
					}

				} else {
					arChecked[groupPosition] = false;
					viewHolder.chkSelection.setEnabled(false);
					viewHolder.chkSelection.setCheckedImmediately(false);
					viewHolder.tvSelectionCount.setText(R.string.permissions_denied);
					viewHolder.tvSelectionCount.setTextColor(Color.RED);
					viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
					convertView.setFocusable(true);
					setClickAskForPermission(convertView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName());
					return convertView;
				}

			} else if (groupPosition == 9) {
				// Settings (9) needs no permission. Under the AOS flavor its count line is hidden
				// and the name recentred, though the count text is still set.
				if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
					if (GSUtilities.isAOSFlavor()) {
						viewHolder.tvSelectionCount.setVisibility(View.GONE);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName
								.getLayoutParams();
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						viewHolder.tvSelectionName.setLayoutParams(lp);
					}
					viewHolder.tvSelectionCount.setText(context.getString(R.string.dataSelection_Settings));
					viewHolder.tvSelectionSize.setVisibility(View.GONE);
				}
			}
		}

		// Only groups 3 to 7 and 9, or any group while count is None, can reach this check with
		// storage missing, since the other branches already required storage. A missing map key
		// throws inside the try block and is caught.
		try {
			if (!mPermissionMap.get(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
				arChecked[groupPosition] = false;
				viewHolder.chkSelection.setEnabled(false);
				viewHolder.chkSelection.setCheckedImmediately(false);
				viewHolder.tvSelectionCount.setVisibility(View.VISIBLE);
				viewHolder.tvSelectionCount.setText(R.string.permissions_denied);
				viewHolder.tvSelectionCount.setTextColor(Color.RED);
				viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
				convertView.setFocusable(true);
				setClickAskForPermission(convertView, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName());
				return convertView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Photo and video rows show size and count for the current sub-choice and become the
		// header views that updateTxtSizes rewrites. The "all" branch displays the group totals
		// but tags the size view with column 0 of arSubFilesSize.
		if (groupPosition == 4 || groupPosition == 3) {
			if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
				if (arSubChecked[groupPosition][0]) {
					viewHolder.tvSelectionSize.setText(String.valueOf(context.getString(R.string.dataSelection_Size)+ GSUtilities.formatSize(arFilesSize[groupPosition])));
					viewHolder.tvSelectionSize.setTag(arSubFilesSize[groupPosition][0]);
					viewHolder.tvSelectionCount.setText(String.valueOf(arFilesCount[groupPosition]+ context.getString(R.string.dataSelection_File)));
				} else {
					viewHolder.tvSelectionSize.setText(String.valueOf(context.getString(R.string.dataSelection_Size)+ GSUtilities.formatSize(arSubFilesSize[groupPosition][1])));
					viewHolder.tvSelectionSize.setTag(arSubFilesSize[groupPosition][1]);
					viewHolder.tvSelectionCount.setText(String.valueOf(arSubFilesCount[groupPosition][1]+ context.getString(R.string.dataSelection_File)));
				}
				if (groupPosition == 3) {
					txtSelcSizeImg = viewHolder.tvSelectionSize;
					txtSelcCountImg = viewHolder.tvSelectionCount;
				} else if (groupPosition == 4) {
					txtSelcSizeVid = viewHolder.tvSelectionSize;
					txtSelcCountVid = viewHolder.tvSelectionCount;
				}
			}
		} else if (groupPosition == 6 || groupPosition == 7) {
			if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
				viewHolder.tvSelectionSize.setText(String.valueOf((context.getString(R.string.dataSelection_Size)+ GSUtilities.formatSize(arFilesSize[groupPosition]))));
				viewHolder.tvSelectionCount.setText(String.valueOf(arFilesCount[groupPosition]+ context.getString(R.string.dataSelection_File)));
			}
		} else if (groupPosition == 5) {
			// WhatsApp is selectable only when the package is installed. Its selection then comes
			// from the SmartApp entry, and the package size is shown in the count line. With no
			// entry the row is deselected and shows a zero size. When the app is not installed,
			// the row is disabled and its name gets a suffix.
			if (isValid(groupPosition, viewHolder.tvSelectionSize)) {
				boolean isPackageInstalled = GSUtilities.isPackageInstalled(context,"com.whatsapp");
				if (isPackageInstalled) {
					SmartApp smartApp = alSmartApps.get("com.whatsapp");
					if (smartApp == null) {
						arChecked[groupPosition] = false;
						viewHolder.tvSelectionCount.setText(String.valueOf(context.getString(R.string.dataSelection_Size)+ GSUtilities.formatSize(0.0)));
						viewHolder.tvSelectionSize.setVisibility(View.GONE);
					} else {
						arChecked[groupPosition] = smartApp.getIsSelected();
						viewHolder.tvSelectionCount.setText(String.valueOf((context.getString(R.string.dataSelection_Size)+ GSUtilities.formatSize(smartApp.getPackageSize()))));
						viewHolder.tvSelectionSize.setVisibility(View.GONE);
					}
				} else {
					RelativeLayout.LayoutParams lp;
					arChecked[groupPosition] = false;
					viewHolder.tvSelectionName.setTextColor(context.getResources().getColor(R.color.Button_Background_Dimmed));
					viewHolder.tvSelectionName
							.setText(context
									.getString(G9Constant.DATA_SELECTION_TITLE[groupPosition])
									+ " ( "
									+ context
											.getString(R.string.setting_AppnotInstalled)
									+ " )");
					viewHolder.chkSelection.setEnabled(false);
					viewHolder.chkSelection.setCheckedImmediately(false);
					viewHolder.tvSelectionSize.setVisibility(View.GONE);
					viewHolder.tvSelectionCount.setVisibility(View.GONE);
					lp = (RelativeLayout.LayoutParams) viewHolder.tvSelectionName
							.getLayoutParams();
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					viewHolder.tvSelectionName.setLayoutParams(lp);
					convertView.setFocusable(true);
				}
			}
		}
		// Re-applies arChecked, because the branches above may have changed it after the first
		// sync.
		viewHolder.chkSelection.setCheckedImmediately(arChecked[groupPosition]);
		return convertView;
	}

	/**
	 * Makes a denied row tappable. If any listed permission is blocked, the tap opens the system
	 * settings page and sets the Force_Refresh_Dataselection preference; otherwise, if
	 * checkListPermissionIfDenied reports true, it requests the permissions again. The context
	 * must be a BaseActivity for the cast.
	 */
	private void setClickAskForPermission(View convertView, final String... perName) {
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionsUtil mPermissionsUtil = new PermissionsUtil(context);
				if (mPermissionsUtil.isThereAnyPermissionBlocked((BaseActivity) context, perName)) {
					mPermissionsUtil.openPermissionSettingPage();
					G9SharedPreferences mPref = G9SharedPreferences.getInstance(context);
					mPref.setPreferences("Force_Refresh_Dataselection", true);
				} else if (mPermissionsUtil.checkListPermissionIfDenied(perName)) {
					mPermissionsUtil.requestPermissionAfterCheck(perName);
				}
			}
		});
	}

	/**
	 * Decides whether a group's counts are ready to show for the current count. When it returns
	 * true, it also makes the size view visible and tags it with arFilesSize[group]; when false,
	 * the view is left untouched. For example, with count None every group returns false and the
	 * row keeps its calculating text, while with Both every group returns true.
	 */
	private boolean isValid(int groupPosition, TextView tvSelectionSize) {
		switch (groupPosition) {
		case 0:
		case 1:
		case 2:
		case 8:
		case 9:
		case 10:
			if (count == Enumeration.HandleDataCount.ExportedFiles
					|| count == Enumeration.HandleDataCount.Both) {
				tvSelectionSize.setVisibility(View.VISIBLE);
				tvSelectionSize.setTag(arFilesSize[groupPosition]);
			} else {
				return false;
			}
			break;
		default:
			if (count != Enumeration.HandleDataCount.None) {
				tvSelectionSize.setVisibility(View.VISIBLE);
				tvSelectionSize.setTag(arFilesSize[groupPosition]);
			} else {
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Toggles the group named by the arrow's tag. A true flag (collapsed) expands the group and
	 * clears the flag; a false flag collapses it and sets the flag. This keeps bGroupExpands in
	 * step with the list, so the next bind does not undo the change.
	 */
	private void vExpandGroup(View v, ExpandableListView parent) {
		int groupPosition = Integer.parseInt(v.getTag().toString());
		if (bGroupExpands[groupPosition].get()) {
			parent.expandGroup(groupPosition);
			bGroupExpands[groupPosition].set(false);
		} else {
			parent.collapseGroup(groupPosition);
			bGroupExpands[groupPosition].set(true);
		}
	}
	/**
	 * Handles a tap on either radio button. It reads the group and child index from the button's
	 * tags, clears both arSubChecked columns and sets the tapped one to the button's checked
	 * state, then leaves only the tapped button checked by comparing view ids. For example,
	 * tapping camera-only in the video group gives arSubChecked[4] = {false, true}, and the video
	 * header switches to the camera size and count.
	 */
	private void vSelectSubCategory(View v, final int groupPosition, 
			RadioButton mRadioButtonAll, RadioButton mRadioButtonCamera) {
		RadioButton mSelectedBtn = (RadioButton) v;
		int gPos = Integer.parseInt(mSelectedBtn.getTag(R.id.rbAll).toString());
		int cPos = Integer.parseInt(mSelectedBtn.getTag(R.id.rbCamera).toString());
		arSubChecked[gPos][0] = false;
		arSubChecked[gPos][1] = false;
		arSubChecked[gPos][cPos] = mSelectedBtn.isChecked();
		mRadioButtonAll.setChecked(mRadioButtonAll.getId() == mSelectedBtn.getId());
		mRadioButtonCamera.setChecked(mRadioButtonCamera.getId() == mSelectedBtn.getId());
		try {
			updateTxtSizes(groupPosition, cPos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Views of one freshly inflated group row, gathered so that getGroupView can reach them by
	 * name.
	 */
	private class ViewHolder {
		CheckBox chkSelection;
		ImageView ivSelectionImage;
		View mDivider;
		TextView tvSelectionName;
		TextView tvSelectionCount;
		TextView tvSelectionSize;
		ImageButton ivExpand;
	}
}
