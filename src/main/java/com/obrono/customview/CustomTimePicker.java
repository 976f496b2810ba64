package com.obrono.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The schedule dialog's time picker.
 */
public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context) {
        super(context);
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
