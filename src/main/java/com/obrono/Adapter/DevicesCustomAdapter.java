/*
 * Lists devices with a radio button marking the one chosen through setSelectedDevice. The
 * constructor copies the given list, so later changes to the caller's list are not seen. getView
 * reuses recycled rows through a ViewHolder tag and builds a capitalized label, a last-activity
 * date line and a phone or tablet icon. It checks the radio only on the row whose device ID
 * matches the selected device, so setSelectedDevice must be called before the list first draws.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.GSUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DevicesCustomAdapter extends BaseAdapter 
{
	private LayoutInflater inflater;
	private ArrayList<DeviceInfo> arDeviceInfo;
	private DeviceInfo selectedDevice;
	private Context mContext;
	
	public  DevicesCustomAdapter(Context context, ArrayList<DeviceInfo> _arDeviceInfo)
	{
		mContext = context;
		this.inflater = LayoutInflater.from(context);
		arDeviceInfo = new ArrayList<DeviceInfo>(_arDeviceInfo);  	
	}

	@Override
	public int getCount() 
	{
		return arDeviceInfo.size();
	}

	@Override
	public DeviceInfo getItem(int position) 
	{
		// Unlike getItemId, this returns the DeviceInfo itself; an out-of-range position throws
		// IndexOutOfBoundsException.
		return arDeviceInfo.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	private class ViewHolder 
	{
		TextView txtDeviceModel;
		TextView txtDate;
		ImageView ivIcon; 
		RadioButton rbRadio;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.device_row, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.txtDeviceModel = (TextView) convertView.findViewById(R.id.txtDeviceModel);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.rbRadio = (RadioButton) convertView.findViewById(R.id.rbRadio);
			
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		DeviceInfo info = getItem(position);
		String strModel, temp;
		
		if(GSUtilities.isNullOrEmpty(info.getNickname()))
			strModel = info.getManufacturer() + " " + info.getModelNumber();
		else
			strModel = info.getNickname();
		
		// Upper-cases only the first character, so "galaxy tab" becomes "Galaxy tab". The label
		// must not be empty, because substring(0, 1) throws StringIndexOutOfBoundsException on an
		// empty string.
		temp = strModel.substring(0, 1).toUpperCase();
		strModel = temp + strModel.substring(1);
		
		holder.txtDeviceModel.setText(strModel);
		String dateText = getActivityDate(GSUtilities.sGetTimeStampFromFiletime(info.getLastActivityDate()));
		holder.txtDate.setText(dateText);
		// This device gets the selected variant of its icon, and other devices get the plain one.
		if(info.getThisDevice())
		{
			if(info.isTablet()){
				ApplicationImages.setImageBitmap(holder.ivIcon, R.raw.data_selection_tablet_selected, mContext);
			}
			else{
				ApplicationImages.setImageBitmap(holder.ivIcon, R.raw.data_selection_phone_selected, mContext);				
			}			
		}
		else
		{
			if(info.isTablet()){
				ApplicationImages.setImageBitmap(holder.ivIcon, R.raw.data_selection_tablet, mContext);				
			}
			else{
				ApplicationImages.setImageBitmap(holder.ivIcon, R.raw.data_selection_phone, mContext);
			}
		}
		
		// Both branches set the checked state, so a recycled row never keeps the radio state of
		// the device it showed before.
		if(selectedDevice.getDeviceID().equals(info.getDeviceID()))
		{
			holder.rbRadio.setChecked(true);
		}
		else
		{
			holder.rbRadio.setChecked(false);
		}
		
		return convertView;
	}


	/**
	 * Turns epoch milliseconds into a date without time, using the default locale's month
	 * abbreviations. The result is the last_activity_text label, then ": ", then a space and the
	 * dd-MMM-yyyy date, so two spaces separate the label from the date.
	 */
	private String getActivityDate(long milliseconds)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		SimpleDateFormat convtFormat = new SimpleDateFormat("dd-MMM-yyyy");
		String dateWithoutTime = " "+ convtFormat.format(c.getTime());
		return mContext.getString(R.string.last_activity_text) +": "+  dateWithoutTime;
	}

	/**
	 * Only stores the device and does not call notifyDataSetChanged, so visible rows keep their
	 * old radio state until the list rebinds them.
	 */
	public void setSelectedDevice(DeviceInfo deviceInfo) 
	{
		this.selectedDevice = deviceInfo;
	}

	
}
