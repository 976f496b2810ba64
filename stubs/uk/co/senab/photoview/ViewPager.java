// Stand-in for PhotoView's ViewPager (not in the served build): the pager the image viewer pages its PhotoViews in.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
