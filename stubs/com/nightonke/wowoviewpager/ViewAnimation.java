// Stand-in for WoWoViewPager's ViewAnimation (not served): moves the view it holds along with a pager's scrolling.
// While page N scrolls away the view fades from its state on page N to the one on page N + 1; end(N) puts the view in
// its final state for page N once that page is passed.
package com.nightonke.wowoviewpager;

import android.view.View;

public class ViewAnimation {

    private final View mView;
    private final float[] mAlphaOnPage;

    /** alphaOnPage[n] is the view's opacity while page n is shown. */
    public ViewAnimation(View view, float... alphaOnPage) {
        mView = view;
        mAlphaOnPage = alphaOnPage;
    }

    public void play(int page, float offset) {
        if (page < 0 || page + 1 >= mAlphaOnPage.length) {
            return;
        }
        mView.setAlpha(mAlphaOnPage[page] + (mAlphaOnPage[page + 1] - mAlphaOnPage[page]) * offset);
    }

    public void end(int page) {
        if (page >= 0 && page + 1 < mAlphaOnPage.length) {
            mView.setAlpha(mAlphaOnPage[page + 1]);
        }
    }
}
