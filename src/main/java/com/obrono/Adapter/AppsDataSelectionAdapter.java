/*
 * Backs a ListView of apps for backup selection, with one row per entry of the app-info list
 * showing an icon, name, size and checked state. All data comes in through the constructor as
 * shared maps keyed by package name: one holds the sizes, and the non-null entries of the other
 * mark checked apps. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.obrono.Adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.AppsIconsLoader;
import com.obrono.Utility.GSUtilities;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public class AppsDataSelectionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity mContext;
    private int count;
    /**
     * Each element holds the package name at index 0 and the display name at index 1.
     */
    private ArrayList<String[]> AppInfo;
    private HashMap<String, Long> hmAppSize;
    private HashMap<String, Drawable> appImg;
    private PackageManager PM;
    private HashMap<String, String> hmCheckTemp;
    private String pkName;

    public AppsDataSelectionAdapter(Activity context, ArrayList<String[]> appInfo, HashMap<String, Drawable> appImage, HashMap<String, Long> appSize, HashMap<String, String> TempCheck) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        AppInfo = appInfo;
        hmAppSize = appSize;
        appImg = appImage;
        hmCheckTemp = TempCheck;
        // Fixed from the list's size at construction, so getCount keeps reporting that number.
        this.count = AppInfo.size();
        PM = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        boolean isChecked;
        if (convertView == null) {
            convertView=inflater.inflate(R.layout.data_selection_apps_row, parent, false);
            holder =new ViewHolder();
            holder.image=convertView.findViewById(R.id.ivFileIcon);
            holder.AppName=convertView.findViewById(R.id.tvAppName);
            holder.size=convertView.findViewById(R.id.tvSelectionSize);
            holder.Check=convertView.findViewById(R.id.cbSelectionGeneric);
            // Not clickable, so taps go to the row and the checkbox only mirrors hmCheckTemp.
            holder.Check.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < count) {
            String formattedSize;
            // Looked up again on each bind, so the maps are read with the current row's package.
            pkName = AppInfo.get(position)[0];
            AppsIconsLoader.getInastance(PM).displayImage(holder.image, pkName);
            holder.AppName.setText(AppInfo.get(position)[1]);
            // A package missing from the size map shows as size 0.
            if (hmAppSize.get(pkName) != null) {
                formattedSize = GSUtilities.formatSize(hmAppSize.get(pkName));
                holder.size.setText(mContext.getString(R.string.size) + formattedSize);
            } else {
                formattedSize = GSUtilities.formatSize(0.0);
                holder.size.setText(mContext.getString(R.string.size) + formattedSize);
            }
            // Checked when the map holds any non-null value for the package; the value itself is
            // never used.
            if (hmCheckTemp.get(pkName) != null)
                isChecked = true;
            else
                isChecked = false;
            holder.Check.setCheckedImmediately(isChecked);
        }

        return convertView;
    }

    private class ViewHolder{
        ImageView image;
        TextView AppName,size;
        CheckBox Check;
    }
}
