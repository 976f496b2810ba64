/*
 * Lists file type names in one of two modes, picked by whether fileTypesArr is null. With null,
 * rows come from the string resource IDs in arfilesDB and show the edit label; otherwise rows come
 * from the given strings and hide it. Each row view keeps its ViewHolder in the plain tag and its
 * title text under the txtFileTitle key.
 */
package com.obrono.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aos.aosboxpro.R;

import java.util.ArrayList;

public class EditFileTypesAdapter extends BaseAdapter
{
	Activity mContext;
	LayoutInflater inflater;
	int[] arfilesCategory;
	ArrayList<String> types;

	public EditFileTypesAdapter(Activity context, int []arfilesDB, ArrayList<String> fileTypesArr) 
	{
		mContext = context;
		inflater = LayoutInflater.from(context);
		arfilesCategory = arfilesDB;
		types = fileTypesArr;	
	}

	public int getCount() 
	{
		// A null types list selects the resource-ID mode, so the count follows the ID array.
		if(types == null)
			return arfilesCategory.length;
		else return types.size();
	}

	public Object getItem(int position) 
	{
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	private class ViewHolder 
	{
		TextView txtFileTitle;
		TextView txtEdit;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.edit_files_type_row, parent, false);
			holder = new ViewHolder();
			holder.txtFileTitle = (TextView) convertView.findViewById(R.id.txtFileTitle);
			holder.txtEdit = (TextView) convertView.findViewById(R.id.txtEdit);			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		if(types == null){
			holder.txtEdit.setVisibility(View.VISIBLE);
			// Each entry must be a valid string resource ID, or getString throws
			// Resources.NotFoundException.
			String type = mContext.getString(arfilesCategory[position]);
			holder.txtFileTitle.setText(type);	
			// The keyed tag sits beside the plain ViewHolder tag without replacing it, so the
			// row's title can be read back from its view.
			convertView.setTag(R.id.txtFileTitle, type);
		}
		else{
			holder.txtEdit.setVisibility(View.GONE);
			String type = types.get(position);
			holder.txtFileTitle.setText(type);	
			convertView.setTag(R.id.txtFileTitle, type);
		}
		
		return convertView;
	}
}
