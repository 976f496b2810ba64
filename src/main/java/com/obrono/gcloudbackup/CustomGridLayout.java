/*
 * LinearLayout that measures with the width spec in place of the height spec, so with an exact
 * width of 300 px its height is also measured as exactly 300 px, giving a square.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomGridLayout extends LinearLayout {

    public CustomGridLayout(Context context) {
        super(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
