/*
 * Adapts the country list from CountryUtils for a spinner, showing a compact dial-code view when
 * closed and a full name row in the drop-down. The sign-up flag is fixed at construction and
 * changes both the text and the styling of the closed view. Inflation and text sizing use the
 * inflater and mUtility exposed by BaseActivity.
 */
package com.obrono.Adapter;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.Country;
import com.obrono.Utility.CountryUtils;
import com.obrono.gcloudbackup.BaseActivity;

import java.util.ArrayList;

public class CountiresSpinnerAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private ArrayList<Country> list;

    /**
     * When true, the closed spinner shows "Name (+code)" in the hint colour at size 15; otherwise
     * it shows only "+code" at size 14.
     */
    private boolean fromSignUp;

    private Resources res;

    private class ViewHolder {
        TextView txtCountryCodeHidden;
        TextView txtCountryCode;
        TextView txtCountryName;
    }

    public CountiresSpinnerAdapter(BaseActivity context) {
        this(context, false);
    }

    public CountiresSpinnerAdapter(BaseActivity context, boolean fromSignUp) {
        mContext = context;
        res = mContext.getResources();
        list = CountryUtils.getAllCountries(mContext);
        this.fromSignUp = fromSignUp;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Country getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = null;
        if (convertView == null) {
            // Styling is applied only when the view is inflated, and reused views keep it. That
            // works because fromSignUp never changes after construction.
            txt = (TextView) mContext.inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            if (fromSignUp) {
                txt.setTextColor(res.getColor(R.color.textview_hint));
                mContext.mUtility.handleTextSize(mContext, 15, txt);
            } else {
                txt.setTextColor(res.getColor(R.color.textview_color_primary));
                mContext.mUtility.handleTextSize(mContext, 14, txt);
            }
        } else {
            txt = (TextView) convertView;
        }

        Country o = getItem(position);
        if (fromSignUp) {
            // Example: a country with code 44 shows as its long name followed by " (+44)".
            txt.setText(o.getLongName() + " (" + "+" + o.getCode() + ")");

        } else {
            txt.setText("+" + o.getCode());
        }
        return txt;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Drop-down rows use their own layout, with a ViewHolder in the tag, separate from the
        // single TextView that getView uses.
        if (convertView == null) {
            convertView = mContext.inflater.inflate(R.layout.row_countries_view, parent, false);
            holder = new ViewHolder();

            holder.txtCountryCodeHidden = ((TextView) convertView.findViewById(R.id.txtCountryCodeHidden));
            holder.txtCountryCode = ((TextView) convertView.findViewById(R.id.txtCountryCode));
            holder.txtCountryName = ((TextView) convertView.findViewById(R.id.txtCountryName));

            // Text size is set once per inflated row, for all three views together.
            mContext.mUtility.handleTextSize(mContext, 14, holder.txtCountryCodeHidden,
                    holder.txtCountryCode, holder.txtCountryName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Country o = getItem(position);
        String countryCode = "+" + o.getCode();

        // Only the name view receives text here.
        holder.txtCountryName.setText(o.getLongName() + " (" + countryCode + ")");

        return convertView;
    }
}
