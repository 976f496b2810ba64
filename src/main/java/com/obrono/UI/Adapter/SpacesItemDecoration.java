/*
 * Adds vertical spacing between RecyclerView items: every item gets the space below it, and only
 * the first also gets it above. The factories resolve a dimension resource into the pixel offset
 * used.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.UI.Util.UiUtil;

/**
 * This is used for recycle view to create decoration divider effect
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public static SpacesItemDecoration newInstance16Dp(Context context) {
        return SpacesItemDecoration.newInstance(context, R.dimen.default_padding);
    }

    public static SpacesItemDecoration newInstance8Dp(Context context) {
        return SpacesItemDecoration.newInstance(context, R.dimen.default_padding_8);
    }
    
    public static SpacesItemDecoration newInstance4Dp(Context context) {
        return SpacesItemDecoration.newInstance(context, R.dimen.divider_height);
    }

    public static SpacesItemDecoration newInstance(Context context, int dimenRes) {
        // The dimension is cast to int, which drops any fraction; for example, 16.75 px becomes
        // 16.
        int spaceSize = (int) UiUtil.getDimension(context, dimenRes);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(spaceSize);
        return spacesItemDecoration;
    }

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Left and right offsets are not set here, so the spacing is vertical only.
		outRect.bottom = space;
		// Add top margin only for the first item to avoid double space between items
		if (parent.getChildPosition(view) == 0) {
			outRect.top = space;
		}

		
    }
}
