/*
 * Supplies payment-method rows to a list view from three parallel lists of names, image resources
 * and IDs, all read at the same position. The row count comes from the names list, so the image
 * and ID lists must be at least as long. The first row is dimmed when its name is the
 * googlePlaytxt string and the flag passed in is false.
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

import java.util.ArrayList;

public class PaymentMethodsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paymentNames;
    private ArrayList<Integer> paymentImages;
    private ArrayList<Integer> paymentIDs;

    //GooglePlay Enabled/Disabled
    private boolean googlePlayEnabled = false;

    public PaymentMethodsAdapter(Context context, ArrayList<String> paymentNames, ArrayList<Integer> paymentImages, ArrayList<Integer> paymentIDs, boolean googlePlayEnabled) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.paymentNames = paymentNames;
        this.paymentImages = paymentImages;
        this.paymentIDs = paymentIDs;
        this.googlePlayEnabled = googlePlayEnabled;
    }

    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return paymentNames.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is made and both views are looked up on every call, whether or not
        // convertView was recycled.
        ViewHolder vh = new ViewHolder();
        if (convertView == null)
            convertView = inflater.inflate(R.layout.payment_methods_row, parent, false);

        vh.paymentImage = (ImageView) convertView.findViewById(R.id.ivPayment);
        vh.paymentName = (TextView) convertView.findViewById(R.id.tvPayment);

    	/*Dim GooglePlay if it is disabled*/
        if (position == 0 && paymentNames.get(0).equals(context.getString(R.string.googlePlaytxt)) && !googlePlayEnabled) {
            convertView.setFocusable(true);
            convertView.setBackgroundResource(R.color.Button_Background_Dimmed);
        }


        vh.paymentImage.setImageResource(paymentImages.get(position));
        vh.paymentName.setText(paymentNames.get(position));
        // The row's tag carries the payment ID, so code handling a row reads the ID from the view
        // rather than from its position.
        convertView.setTag(paymentIDs.get(position));
        return convertView;
    }

    private class ViewHolder {
        private ImageView paymentImage;
        private TextView paymentName;
    }
}
