package com.obrono.Entity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of its rows, for use inside a scrolling list.
 */
public class ExpandableGridView extends GridView {

	public ExpandableGridView(Context context) {
		super(context);
	}

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size the spec can carry, so every row is laid out.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
