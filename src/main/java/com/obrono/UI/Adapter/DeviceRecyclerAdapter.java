/*
 * Shows cloud devices in a RecyclerView, in a grid or list layout chosen once from the hosting
 * MyCloudActivity's isGrid flag when the adapter is built. Binding fills each holder with the
 * device's name, thumbnail, created date and used space, and stores the DeviceInfo as the item
 * view's tag. A click reads that tag back and hands the device to the OnDeviceSelected listener,
 * which callers set through the chainable setOnDeviceSelected.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

public class DeviceRecyclerAdapter extends RecyclerView.Adapter<DeviceRecyclerAdapter.DeviceViewHolder> {


	private LayoutInflater mInflater;
	private ArrayList<DeviceInfo> arDeviceInfo;
	private Context mContext;
	private boolean isGrid;
	public OnDeviceSelected mOnDeviceSelected;


	public DeviceRecyclerAdapter setOnDeviceSelected(OnDeviceSelected onDeviceSelected) {
		this.mOnDeviceSelected = onDeviceSelected;
		return this;
	}

	/**
	 * The first context is used for inflation and strings. The third argument must be a
	 * MyCloudActivity, or the cast throws ClassCastException.
	 */
	public DeviceRecyclerAdapter(Context mContext, ArrayList<DeviceInfo> arDeviceInfo, Context context) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.arDeviceInfo = arDeviceInfo;
		isGrid = ((MyCloudActivity) context).isGrid;


	}

	@Override
	public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The layout is fixed for each adapter, since isGrid is read only in the constructor;
		// viewType is not used.
		if (isGrid) {
			View itemView = mInflater.inflate(R.layout.adapter_device_view_grid, parent, false);
			return new DeviceViewHolder(itemView);
		}

		View itemView = mInflater.inflate(R.layout.adapter_device_view, parent, false);
		return new DeviceViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(DeviceViewHolder holder, int position) {

		DeviceInfo deviceInfo = arDeviceInfo.get(position);
		// The tag, name and image are bound before any parsing, so a recycled holder always shows
		// this device. If used space is not numeric, the info shows the created date only.
		try {
			holder.setTagDevice(deviceInfo)
					.setName(deviceInfo.getFullName(mContext))
					.setImageDevice(deviceInfo.getDeviceThumbLarge(mContext));
			String deviceDate = mContext.getString(R.string.multiDevice_CreatedDate) + GSUtilities.sGetTimeFromFiletime(deviceInfo.getCreatedDate());
			holder.setDeviceInfo(deviceDate);
			long deviceSize = Long.parseLong(deviceInfo.getUsedSpace());

			String deviceSpace = mContext.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(deviceSize, true, true);
			// The combined line replaces the date-only text. For example, date text X and size
			// text Y become "X, Y", with the first letter capitalized by setDeviceInfo.
			holder.setDeviceInfo(deviceDate + ", " + deviceSpace);


		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return arDeviceInfo.size();
	}


	public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final ImageView imgDevice;
		private final TextView tvDeviceName, tvDeviceInfo;
		/**
		 * Taken from the item view; this is the context the image loader receives.
		 */
		private Context mContext;

		public DeviceViewHolder(View view) {
			super(view);
			this.mContext = view.getContext();
			imgDevice = (ImageView) view.findViewById(R.id.img_device);
			tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
			tvDeviceInfo = (TextView) view.findViewById(R.id.tv_device_info);
			view.setOnClickListener(this);
		}

		public DeviceViewHolder setName(String name) {
			tvDeviceName.setText(GSUtilities.capitalizeFirstLetter(name));
			return this;
		}

		public DeviceViewHolder setDeviceInfo(String info) {
			tvDeviceInfo.setText(GSUtilities.capitalizeFirstLetter(info));
			return this;
		}

		public DeviceViewHolder setImageDevice(String imgUrl) {
			ImageLoaderUtil.setImage(mContext, imgDevice, imgUrl, R.drawable.ic_perm_device_info_white_24dp);
			return this;
		}

		/**
		 * The tag is keyed by the R.string.item id so it does not clash with other tags on the
		 * view; onClick reads back the same key.
		 */
		public DeviceViewHolder setTagDevice(DeviceInfo aDeviceInfo) {
			itemView.setTag(R.string.item, aDeviceInfo);
			return this;
		}


		@Override
		public void onClick(View v) {

			// The tag holds the DeviceInfo from the latest bind, so a click on a recycled view
			// reports the device it currently shows.
			final DeviceInfo deviceInfo = (DeviceInfo) v.getTag(R.string.item);

			mOnDeviceSelected.onDeviceSelected(deviceInfo);
		}
	}

	/**
	 * Events for device selected
	 *
	 */
	public interface OnDeviceSelected {
		void onDeviceSelected(DeviceInfo aDeviceInfo);
	}
}
