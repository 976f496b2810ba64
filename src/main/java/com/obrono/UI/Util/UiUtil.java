package com.obrono.UI.Util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrono.Entity.DeviceInfo;
import com.rey.material.widget.EditText;

public class UiUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A drawable filled with the colour, used as an image placeholder.
     */
    public static Drawable getDrawableColor(Context context, int colorRes) {
        return new ColorDrawable(getColor(context, colorRes));
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static void showViews(View... views) {
        for (View view : views) view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View... views) {
        for (View view : views) view.setVisibility(View.GONE);
    }

    /**
     * Shows one view and hides the others.
     */
    public static void showView(View show, View... hide) {
        hideView(hide);
        show.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the field between masked and plain text, keeping the cursor at the end.
     */
    public static void showHidePasswordText(EditText editText) {
        boolean bMasked = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
        editText.setTransformationMethod(bMasked ? null : PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.length());
    }

    public static void handleDeviceText(Context context, TextView textView, DeviceInfo deviceInfo) {
        textView.setText(deviceInfo.getDeviceName());
    }

    /**
     * Puts a bullet before the text of each view.
     */
    public static void setBullet(Context context, TextView... textViews) {
        int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (TextView textView : textViews) {
            SpannableString text = new SpannableString(textView.getText());
            text.setSpan(new BulletSpan(gap), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(text);
        }
    }
}
