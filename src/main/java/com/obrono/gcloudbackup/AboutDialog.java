package com.obrono.gcloudbackup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.timeline.IntentUtils;
import com.rey.material.app.Dialog;

public class AboutDialog extends MaterialDialog implements
		AdapterView.OnItemClickListener, MaterialDialog.MaterialDialogBuildDone {

	/**
	 * Assigned only in onMaterialDialogBuildDone, together with the arrays below, before the
	 * adapter and click listener are attached.
	 */
	private String sSupportEmail;
	/**
	 * Parallel to titleResId: entry i is the summary shown under title i, so both arrays must stay
	 * the same length and order.
	 */
	private String[] summary;
	private int[] titleResId;


	public static AboutDialog newInstance(FragmentActivity activity) {
		return new AboutDialog(activity);
	}

	public AboutDialog(FragmentActivity context) {
		super(context);
	}

	@Override
	public AboutDialog build() {
		setTitle(R.string.setting_DistributorInformation);
		// Passing this as the listener is what routes the finished dialog to
		// onMaterialDialogBuildDone, where the list gets its data.
		setCustomView(R.layout.ly_preference_sub_layout, this);
		super.build();
		return this;
	}

	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		ListView listView = (ListView) findViewById(R.id.listView);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		// The layout's own heading is hidden because the dialog title set in build() already names
		// the screen.
		txtTitle.setVisibility(View.GONE);

		sSupportEmail = "support@backupservice.example";
		summary = new String[] {
				sSupportEmail,
				"6.4.6",
				String.format(mContext.getString(R.string.setting_CopyRightsSummery), "2020")
		};
		titleResId = new int[] {
				R.string.setting_SupportEmailTitle,
				R.string.setting_BuildNumberTitle,
				R.string.setting_CopyRightsTitle
		};
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is matched by its title resource rather than by index 0, so reordering the
		// arrays keeps the copy action on the email row.
		if (titleResId[position] == R.string.setting_SupportEmailTitle) {
			IntentUtils.copyText(mContext, sSupportEmail);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titleResId.length;
		}

		@Override
		public Integer getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored; with three rows this
			// costs little.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.preference_simple_item_view, parent, false);
			TextView txtTilte = (TextView) view
					.findViewById(android.R.id.title);
			TextView txtSummay = (TextView) view
					.findViewById(android.R.id.summary);
			txtTilte.setText(titleResId[position]);
			txtSummay.setText(summary[position]);
			return view;
		}

	}

}
