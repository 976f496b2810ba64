/*
 * Shows a three-page swipeable pager of recommended products with a styled title and three
 * indicator dots. handleOnCreate runs from onActivityCreated once the views are inflated. It
 * builds the title, picks the page order for the layout direction, and wires the adapter and this
 * page-change listener. arPos maps each product page to its pager position, and MyPagerAdapter
 * reads that mapping back to choose the fragment for a position. onPageSelected lights the dot for
 * the selected position, and vOpenPage opens a link in an external app.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrono.UI.Util.ToastUtil;

public class RecommendedProductBaseFrag extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Host activity, cast in onAttach; any host other than a RecommendedProductActivity throws
     * ClassCastException.
     */
    private RecommendedProductActivity mContext;
    private int dSliderEnabledResId;
    private int dSliderDisabledResId;

    private MyPagerAdapter myAdapter;
    /**
     * Pager position of each product page, with index 0 for page 1; {2, 1, 0} in right-to-left
     * layouts puts page 1 at the rightmost position.
     */
    private int[] arPos;

    private TextView txtTitle;
    private ImageView ivSlider1, ivSlider2, ivSlider3;

    private ViewPager viewPager;
    private final int total_pages = 3;

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mContext = (RecommendedProductActivity) aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recommended_product_pager, container, false);
        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        ivSlider1 = (ImageView) v.findViewById(R.id.slider1);
        ivSlider2 = (ImageView) v.findViewById(R.id.slider2);
        ivSlider3 = (ImageView) v.findViewById(R.id.slider3);
        viewPager = (ViewPager) v.findViewById(R.id.viewPagerRecommanded);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleOnCreate();
    }

    @Override
    public void updateView(Bundle data) {

    }

    private void handleOnCreate() {
        dSliderEnabledResId = R.drawable.slider_enabled;
        dSliderDisabledResId = R.drawable.slider_disabled;
        String mText = getString(R.string.recommended_product_pages_title);
        // Only the title text before its first "@" is styled. Replacing "@" with a space keeps
        // every index, so "Top@picks" gives a bold, colored "Top" over indices 0 to 3.
        int mStringLenth = mText.indexOf("@");
        SpannableString mStrSpannable = new SpannableString(mText.replace("@", " "));
        mStrSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, mStringLenth, 0);
        mStrSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Button_Default_Unpressed)), 0, mStringLenth, 0);
        txtTitle.setText(mStrSpannable);
        mContext.mUtility.handleTextSize(mContext, 16, txtTitle);
        // Page order is reversed for right-to-left layouts
        if (mContext.isRightToLeft) {
            arPos = new int[]{2, 1, 0};
        } else {
            arPos = new int[]{0, 1, 2};
        }
        // A limit of 2 offscreen pages keeps all three pages alive, whichever one is showing.
        viewPager.setOffscreenPageLimit(total_pages - 1);
        viewPager.setPageMargin(30);
        viewPager.setOnPageChangeListener(this);
        // The adapter uses the activity's fragment manager, not this fragment's child manager.
        myAdapter = new MyPagerAdapter(mContext.getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        // Lights the first dot for the starting page; later changes arrive through onPageSelected.
        ivSlider1.setBackgroundResource(dSliderEnabledResId);
        // Starts on product page 1, which is position 0, or position 2 in right-to-left layouts.
        viewPager.setCurrentItem(arPos[0]);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.changeSliderImage(position);
    }

    /**
     * Turns every dot off, then lights the one for the raw pager position rather than the product
     * page; any position above 2 leaves all dots off.
     */
    private void changeSliderImage(int position) {
        ivSlider1.setBackgroundResource(dSliderDisabledResId);
        ivSlider2.setBackgroundResource(dSliderDisabledResId);
        ivSlider3.setBackgroundResource(dSliderDisabledResId);
        switch (position) {
            case 0:
                ivSlider1.setBackgroundResource(dSliderEnabledResId);
                break;
            case 1:
                ivSlider2.setBackgroundResource(dSliderEnabledResId);
                break;
            case 2:
                ivSlider3.setBackgroundResource(dSliderEnabledResId);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mCurrentFrag = null;
            if (position == arPos[0]) {
                mCurrentFrag = new RecommendedProductPage1();
            } else if (position == arPos[1]) {
                mCurrentFrag = new RecommendedProductPage2();
            } else if (position == arPos[2]) {
                mCurrentFrag = new RecommendedProductPage3();
            }
            return mCurrentFrag;
        }

        @Override
        public int getCount() {
            return total_pages;
        }

    }

    public void vOpenPage(String link) {
        if (!link.startsWith("http")) {
            link = "http://" + link;
        }
        try {
            Intent Browser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            Browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(Browser);
        } catch (Exception e) {
            ToastUtil.show(mContext, "No Supported App");
        }
    }
}
