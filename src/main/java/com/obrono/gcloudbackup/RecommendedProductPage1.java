/*
 * Shows the first recommended-product page: texts, a product image, a multi-line buy button and a
 * special-offer badge sized and placed to overlap the button. handleDirection rebuilds the text,
 * sizes and image both when the activity is created and on every configuration change, so each of
 * those steps must stay repeatable. The badge's left margin can be computed only after the button
 * is measured, so handleTextSize ends by registering a one-shot layout listener. Tapping the
 * button opens sUrl through WebViewUtil.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrono.Utility.WebViewUtil;

public class RecommendedProductPage1 extends Fragment implements View.OnClickListener {

    /**
     * Taken from getActivity in onCreate and used for strings, screen-size flags and the shared
     * mUtility helper.
     */
    private RecommendedProductActivity mContext;
    private View view;
    private ImageView ivContent;
    private Button btnBuyNew;
    private TextView txtView1, txtView2, txtView3;
    private TextView txtFooter, txtSpecialOffer;
    private String sText1, sText2, sTextFooter;
    /**
     * Fixed link opened by the buy button.
     */
    private String sUrl = "http://www.vendor.example/linker/links.aspx?linkid=343&srcid=564";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (RecommendedProductActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recommended_product_page1, null);
        txtView1 = (TextView) view.findViewById(R.id.txtText1);
        txtView2 = (TextView) view.findViewById(R.id.txtText2);
        txtView3 = (TextView) view.findViewById(R.id.txtText3);
        txtFooter = (TextView) view.findViewById(R.id.txtFooter);
        txtSpecialOffer = (TextView) view.findViewById(R.id.txtSpecialOffer);
        ivContent = (ImageView) view.findViewById(R.id.ivContent);
        btnBuyNew = (Button) view.findViewById(R.id.btnBuyNew);
        // Lets these texts wrap over several lines.
        txtView1.setSingleLine(false);
        txtView2.setSingleLine(false);
        txtView3.setSingleLine(false);
        txtFooter.setSingleLine(false);
        btnBuyNew.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleDirection();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleDirection();
    }

    /**
     * Tablets get the image with explicit size arguments 250 and 120; other devices use the
     * helper's default size.
     */
    public void handleImageSize() {

        if (mContext.bIsTabletGeneral) {
            mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_cloud_backup, 250, 120);
        } else {
            mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_cloud_backup);
        }

    }

    private void handleDirection() {
        handleTextLayout();
        handleTextSize();
        handleImageSize();
    }

    private void handleTextLayout() {
        sText1 = mContext.getString(R.string.recommended_product_page1_txt1);
        sText2 = mContext.getString(R.string.recommended_product_page1_txt2);
        sTextFooter = mContext.getString(R.string.recommended_product_page_footer);
        String mTxtBtn1 = getString(R.string.recommended_product_page1_btn1_txt1);
        String mTxtBtn2 = getString(R.string.recommended_product_page1_btn1_txt2);
        String mTxtBtn3 = getString(R.string.recommended_product_page1_btn1_txt3);
        String mTxtBtn4 = getString(R.string.recommended_product_page1_btn1_txt4);
        mTxtBtn2 = mTxtBtn2 + " ";
        // The button text has three lines: part 1, then parts 2 and 3 joined by the added space,
        // then part 4.
        SpannableString mStr = new SpannableString(mTxtBtn1 + "\n" + mTxtBtn2 + mTxtBtn3 + "\n" + mTxtBtn4);
        // Makes the first line bold, and the last line too by counting back from the end of the
        // string.
        mStr.setSpan(new StyleSpan(Typeface.BOLD), 0, mTxtBtn1.length(), 0);
        mStr.setSpan(new StyleSpan(Typeface.BOLD), mStr.length() - mTxtBtn4.length(), mStr.length(), 0);
        // Strike through the third part, which follows the first line and the second part
        int mStartPoint = mTxtBtn1.length() + mTxtBtn2.length() + 1;
        // The +1 skips the first newline. For example, part 1 "Buy" (3 characters) and part 2 "Was
        // " (4 characters) put the strike start at index 8.
        mStr.setSpan(new StrikethroughSpan(), mStartPoint, mStartPoint + mTxtBtn3.length(), 0);
        btnBuyNew.setText(mStr);

        txtView1.setText(sText1);
        txtView2.setText(sText2);
        txtFooter.setText(sTextFooter);
    }

    @SuppressWarnings("deprecation")
    private void handleTextSize() {
        mContext.mUtility.handleTextSize(mContext, 13, txtView3);
        mContext.mUtility.handleTextSize(mContext, 14, txtView2, txtFooter, txtSpecialOffer);
        mContext.mUtility.handleTextSize(mContext, 16, txtView1, btnBuyNew);

        // Badge side length before conversion: 110 on tablets, 90 on large screens and 80
        // otherwise, small screens included.
        int mWidth;
        if (mContext.bIsTabletGeneral) {
            mWidth = 110;
        } else if (mContext.bIsLargeScreen) {
            mWidth = 90;
        } else if (mContext.bIsSmallScreen) {
            mWidth = 80;
        } else {
            mWidth = 80;
        }
        int mSize = mContext.mUtility.convertValue(mWidth);
        ViewGroup.LayoutParams params = txtSpecialOffer.getLayoutParams();
        // Width and height are set equal, so the badge is square.
        params.height = mSize;
        params.width = mSize;
        txtSpecialOffer.setLayoutParams(params);
        // Must come after the resize, because the margin is computed from the new badge width.
        handleSpecialOfferMargin();
    }

    private void handleSpecialOfferMargin() {
        // Waits for layout because the button's measured width is 0 until it has been measured.
        btnBuyNew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Any exception in this block is dropped and the margin stays as it was.
                try {
                    if (btnBuyNew.getViewTreeObserver().isAlive()) {
                        // Removed first, so the margin is computed once per registration.
                        btnBuyNew.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int btnW = btnBuyNew.getMeasuredWidth();

                    // Screen size beside the button after two 15-unit allowances.
                    int overlay = mContext.mUtility.getScreenSize(true) - mContext.mUtility.convertValue(15)
                            - mContext.mUtility.convertValue(15) - btnW;

                    // Capped at 20 converted units.
                    if (overlay > mContext.mUtility.convertValue(20)) {
                        overlay = mContext.mUtility.convertValue(20);
                    }

                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) txtSpecialOffer.getLayoutParams();
                    // A negative left margin pulls the badge left by its width minus overlay; a
                    // width of 80 and an overlay of 20 give -60.
                    mParams.setMargins(-(mParams.width - overlay), 0, 0, 0);
                    txtSpecialOffer.setLayoutParams(mParams);
                } catch (Exception e) {
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBuyNew) {
            WebViewUtil.show(mContext, sUrl);
        }
    }
}
