/*
 * Spinner adapter over a list of strings that restyles the views ArrayAdapter produces. The closed
 * view gets single-line text at size 15, coloured by the given resource, or dimmed when the
 * spinner is disabled. Drop-down items get a selector background.
 */
package com.obrono.Adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aos.aosboxpro.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private static final int DEFAULT_COLOR = R.color.textview_color_primary;
    private Activity mContext;
    private Resources res;
    private int colorResId;

    public CustomSpinnerAdapter(Activity context, String[] itemslist) {
        // Copies into an ArrayList because Arrays.asList is fixed-size, and ArrayAdapter's add or
        // remove would throw UnsupportedOperationException on it.
        this(context, new ArrayList<>(Arrays.asList(itemslist)));
    }

    public CustomSpinnerAdapter(Activity context, ArrayList<String> itemslist) {
        this(context, itemslist, DEFAULT_COLOR);
    }

    public CustomSpinnerAdapter(Activity context, ArrayList<String> itemslist, int color) {
        // The layout's root must be a TextView, since getView and getDropDownView cast
        // ArrayAdapter's result.
        super(context, R.layout.spinner_defualt_layout, itemslist);
        mContext = context;
        res = mContext.getResources();
        colorResId = color;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) super.getView(position, convertView, parent);

        text.setTextSize(15);
        text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        text.setSingleLine();

        // The colour is chosen from the spinner's enabled state on every call, so it follows
        // enable changes whenever the view is rebuilt.
        if (parent.isEnabled())
            text.setTextColor(res.getColor(colorResId));
        else
            text.setTextColor(res.getColor(R.color.textview_dimmed));

        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) super.getDropDownView(position, convertView, parent);

        text.setTextSize(15);
        text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        text.setBackgroundResource(R.drawable.custom_spinner_selector);
        // Drop-down items always use the default primary colour, never colorResId.
        text.setTextColor(res.getColor(R.color.textview_color_primary));

        return text;
    }
}
