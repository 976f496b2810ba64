/*
 * Backs a list of backed-up devices, one row per DeviceInfo in the list given to the constructor.
 * getView inflates multi_device_row only for new rows, caches its child views in a ViewHolder kept
 * as the view's tag, and then fills the label, device icon, creation date and used-space text for
 * the position. The list is held by reference, not copied, so the caller's later changes appear
 * once the list rebinds.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<DeviceInfo> arDeviceInfo;
	private G9Utility oUtility;
	private Context mContext;
	
	public DeviceAdapter(Context context, ArrayList<DeviceInfo> arDeviceInfo) 
	{
		mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.oUtility = new G9Utility(context);
		this.arDeviceInfo = arDeviceInfo;
	}

	public int getCount() 
	{
		// Row count follows the list size; an empty list shows no rows.
		return arDeviceInfo.size();
	}

	public Object getItem(int position) 
	{
		// Returns the position itself, not the DeviceInfo, so a caller needing the device must
		// index its own list.
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder 
	{
		ImageView ivDevice;
		ImageView ivArrow;
		TextView tvDeviceModel;
		TextView tvLastBackup;
		TextView tvSize;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.multi_device_row, parent, false);
			holder = new ViewHolder();
			holder.ivDevice = (ImageView) convertView.findViewById(R.id.ivDevice);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			holder.tvDeviceModel = (TextView) convertView.findViewById(R.id.tvDeviceModel);
			holder.tvLastBackup = (TextView) convertView.findViewById(R.id.tvLastBackup);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);

			// The arrow is the same on every row, so it is set once at inflation, not on each
			// rebind.
			ApplicationImages.setImageBitmap(holder.ivArrow, R.raw.data_selection_arrow_right, mContext);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		DeviceInfo info = arDeviceInfo.get(position);

		// The label is the nickname when set, else manufacturer and model joined by a space; the
		// current device also gets the same_device text appended and the selected icon. Every
		// branch sets the icon, so a recycled row never keeps another device's picture.
		String strModel = "";
		if(info.getThisDevice()) //this is the current device, so put "same device" to sign
		{
			if(GSUtilities.isNullOrEmpty(info.getNickname()))
			{
				strModel = info.getManufacturer() + " " + info.getModelNumber() +" "+ mContext.getString(R.string.same_device);
			}
			else
			{
				strModel = info.getNickname() +" "+ mContext.getString(R.string.same_device);
			}
				
			if(info.isTablet())
			{
				ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_tablet_selected, mContext);
			}
			else
			{
				ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_phone_selected, mContext);
			}

		}
		else // this is another device
		{
			if(GSUtilities.isNullOrEmpty(info.getNickname()))
			{
				strModel = info.getManufacturer() + " " + info.getModelNumber();
			}
			else
			{
				strModel = info.getNickname();
			}
			
			if(info.isTablet())
			{
				ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_tablet, mContext);
			}
			else
			{
				ApplicationImages.setImageBitmap(holder.ivDevice, R.raw.data_selection_phone, mContext);
			}
		}

		String strLastBackup = mContext.getString(R.string.multiDevice_CreatedDate) + GSUtilities.sGetTimeFromFiletime(info.getCreatedDate());
		// getUsedSpace must hold a whole decimal number: Long.parseLong throws
		// NumberFormatException on null, empty or non-numeric text, while "2048" parses to 2048
		// and goes to formatSize.
		String strSize = mContext.getString(R.string.dataSelection_Size) + GSUtilities.formatSize(Long.parseLong(info.getUsedSpace()));
		// All three texts are set on every bind, so a recycled row shows nothing from its previous
		// position.
		holder.tvDeviceModel.setText(strModel);
		holder.tvLastBackup.setText(strLastBackup);
		holder.tvSize.setText(strSize);
		
		return convertView;
	}
}
