/*
 * Fills a list of ways to earn more storage, one row per string in Data. A row's position indexes
 * Data, Images, Sizes and Flags together, and its flag serves as its identity: getItem returns it
 * and getView sets it as the row view's id. A row counts as claimed when
 * EarnMoreSpaceFrag.hmMoreSpaceItems holds a positive value for its flag; claimed rows are dimmed,
 * made non-clickable and show the last drawable in Images. The host's CustomHandler sets up the +1
 * button on the rows that show it.
 */
package com.obrono.Adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.EarnMoreSpaceFrag;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;

/**
 * Rows of ways to earn space. Data, Images and Flags are parallel by position; Images also needs
 * one extra last drawable, shown on every claimed row.
 */
public class EarnMoreAdapter extends BaseAdapter{
	private ArrayList<String> Data;
	private ArrayList<Drawable> Images;
	private BaseActivity mContext;
	private CustomHandler oCustomHandler;
	private String[] Sizes;
	private int[] Flags;
	
	
	public EarnMoreAdapter(BaseActivity context, CustomHandler _CustomHandler, ArrayList<String> _Data, ArrayList<Drawable> images,int FreeFollow){
		this.mContext = context;
		oCustomHandler = _CustomHandler;
		Data = _Data;
		Images = images;
    	String strTwitterFollowSize = GSUtilities.formatSize(1.04857599609375E08);
    	// The flag at position 7 is 16777216 unless the package named by CloudGalleryPkgName is
    	// installed and FreeFollow differs from 16777216, in which case it becomes 33554432.
    	int twitterFlag = 16777216;
    	
		if(GSUtilities.isPackageInstalled(context, context.getString(R.string.CloudGalleryPkgName)) && FreeFollow != 16777216 )
		{
			twitterFlag = 33554432;
		}
		else
		{
			strTwitterFollowSize = GSUtilities.formatSize(1.04857599609375E08);
		}
		
		
		
		// item flags, one per row
		Flags = new int[] {
						1073741824,
						16,
						32,
						4096,
						1,
						2,
						0,
						twitterFlag,
						4,
						8
						};
		// Sizes lines up with Flags by position, and each entry is the text the row's size label
		// shows.
		Sizes = new String[] {
				GSUtilities.formatSize(1.048576E09),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(3.145727998046875E08),
				"8 GB",
				strTwitterFollowSize,
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08),
				GSUtilities.formatSize(1.04857599609375E08) };
		
		
	}

	/**
	 * Scans Flags and replaces the size text of any row whose flag equals 16384 with the string
	 * from GSUtilities.sFormatTapjoyString; the new text appears only after the list rebinds.
	 */
	public void UpdateTapjoyData()
	{
		for (int i = 0; i < Flags.length; i++) 
		{
			if(Flags[i] == 16384)
			{
				Sizes[i] =  GSUtilities.sFormatTapjoyString(mContext);
			}
		}
	}

	public int getCount() {
		// Row count follows Data, so Data must not be longer than Flags or getItem throws
		// ArrayIndexOutOfBoundsException.
		return Data.size();
	}

	public Integer getItem(int position) {
		// Returns the row's flag rather than a data object. Comparisons such as getItem(position)
		// == 512 unbox the Integer, so they compare values, not references.
		return Flags[position];
	}

	public long getItemId(int position) {
		return 0;
	}
	
	
	private class ViewHolder 
	{
		TextView text;
		ImageView image;
		TextView SiztText;
		PlusOneButton plus_one_button;
	} 
	
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if(convertView == null)
		{
			// Uses the activity's shared inflater and sets both text sizes once per new row, not
			// on every rebind.
			convertView = mContext.inflater.inflate(R.layout.earn_more_row, parent, false);
			holder = new ViewHolder();
			holder.plus_one_button = (PlusOneButton)convertView.findViewById(R.id.plus_one_button);
			holder.text = (TextView)convertView.findViewById(R.id.textView1);
			holder.image = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.SiztText = (TextView)convertView.findViewById(R.id.size);
			mContext.mUtility.handleTextSize(mContext, 15, holder.text, holder.SiztText);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		convertView.setBackgroundResource(R.drawable.listview_selector_bg);
		holder.text.setSingleLine(false);		
		holder.text.setText(Data.get(position));	
		holder.SiztText.setText(Sizes[position]);
		
		
		// The +1 button takes the image's place only on an unclaimed row with flag 512. Every
		// other row hides the button with GONE, so it takes no space.
		if(getItem(position) == 512 && !isClicked(position))
		{	
			oCustomHandler.initializePlusOneButton(holder.plus_one_button);
			holder.plus_one_button.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.plus_one_button.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
		}
		
		// Claimed rows get the dimmed text and background colors, while unclaimed rows get their
		// own drawable and the primary color. Both branches set the image, colors and
		// focusability, so a recycled row does not carry those over from its last position.
		if(isClicked(position)){
			holder.image.setImageDrawable(Images.get(Images.size()-1));
			holder.text.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
			convertView.setFocusable(true);
			convertView.setClickable(false);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.Items_background_Dimmed));							
		}
		else{
			holder.image.setImageDrawable(Images.get(position));
			holder.text.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));
			convertView.setFocusable(false);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// Stores the row's flag as the view id, so the flag can be read back from the view itself.
		convertView.setId(getItem(position));
	    return convertView;
	}

	private boolean isClicked(int position) 
	{
		// Rows with flag 0 are never treated as claimed and skip the lookup.
		if(getItem(position) == 0)
			return false;
		try
		{
			// A null map leaves the row unclaimed, and any exception thrown by the lookup is
			// caught and also counts as unclaimed.
			if(EarnMoreSpaceFrag.hmMoreSpaceItems != null)
			if(EarnMoreSpaceFrag.hmMoreSpaceItems.get(getItem(position))>0){
					return true;
			}
		}
		catch(Exception ex)
		{
			
		}
		return false;
	}

	/**
	 * The host implements this to configure a PlusOneButton before the row shows it.
	 */
	public interface CustomHandler{
		void initializePlusOneButton(PlusOneButton plus_one_button);
	}
}
