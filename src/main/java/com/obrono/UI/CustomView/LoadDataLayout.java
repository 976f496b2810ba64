/*
 * Shows a loading spinner, an error or empty message, or the host's main content, by switching the
 * visibility of two panels inflated into this layout and of a main view registered from outside.
 * Every show* method goes through setViewType, which hides the main view, shows this layout, and
 * fills the image and text from the resource ids on the chosen LoadDataType. Clicks on the retry
 * label go to a LoadDataCallBack. The isPermissionError flag decides whether that click calls
 * onPermissionRetry or onTryAgain.
 */
package com.obrono.UI.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aos.aosboxpro.R;
import com.obrono.Utility.PermissionsUtil;
import com.rey.material.widget.TextView;

public class LoadDataLayout extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private View mMainView, mProgressView, mErrorView;
    private TextView mTvProgressMessage, mTvError, mTvRetry;
    private ImageView mImgError;
    private LoadDataCallBack mLoadDataCallBack;
    private boolean isPermissionError = false;
    /**
     * Holds the retry label's text as inflated, so it can be put back after NO_PERMISSION replaces
     * it with the permissions title.
     */
    private CharSequence mRetryText;

    public LoadDataLayout(Context context) {
        super(context);
        init(null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mContext = getContext();
        handleAttrs(attrs);
        inflateViews();
    }

    private void inflateViews() {
        // Passing this as the root attaches the inflated children to this layout, which the
        // findViewById lookups below rely on.
        inflate(mContext, R.layout.layout_load_data, this);

        mProgressView = findViewById(R.id.ly_custom_progress);
        mErrorView = findViewById(R.id.ly_error_view);

        mTvProgressMessage = (TextView) findViewById(android.R.id.message);
        mImgError = (ImageView) findViewById(R.id.img_error_message);
        mTvError = (TextView) findViewById(R.id.tv_error_message);

        mTvRetry = (TextView) findViewById(R.id.tv_retry);
        mTvRetry.setOnClickListener(this);
        mRetryText = mTvRetry.getText();
    }

    private void handleAttrs(AttributeSet attrs) {
    }

    public void setMainView(View mainView) {
        this.mMainView = mainView;
    }

    /**
     * A true argument hides this layout and shows the main view; false does the reverse.
     */
    public void showMainView(boolean isMail) {
        if (isMail)
            this.setVisibility(GONE);
        else
            this.setVisibility(VISIBLE);
        // Without a registered main view, only this layout's own visibility changes.
        if (this.mMainView == null)
            return;
        if (isMail)
            mMainView.setVisibility(VISIBLE);
        else
            mMainView.setVisibility(GONE);
    }

    public void showProgress() {
        setViewType(LoadDataType.PROGRESS);
    }

    public void showNoInternetView() {
        setViewType(LoadDataType.NO_INTERNET);
    }

    public void showErrorView() {
        setViewType(LoadDataType.GENERAL_ERROR);
    }

    public void showErrorViewForPermission(PermissionsUtil permissionsUtil) {
        // This flag is cleared by the general and network error types, so retry clicks call
        // onPermissionRetry() until one of those is shown.
        isPermissionError = true;
        setViewType(LoadDataType.NO_PERMISSION);
    }

    /**
     * The retry label changes for NO_PERMISSION and is reset only by GENERAL_ERROR and NO_INTERNET. PROGRESS
     * leaves the error image and text as they were.
     */
    public void setViewType(LoadDataType loadDataType) {
        // Each state, including NO_DATA and PROGRESS, starts by hiding the main view and showing
        // this layout.
        showMainView(false);
        switch (loadDataType) {
            case GENERAL_ERROR:
            case NO_INTERNET:
                showErrorView(true);
                showProgressView(false);
                mImgError.setImageResource(loadDataType.resImg);
                mTvError.setText(loadDataType.resText);
                isPermissionError = false;
                mTvRetry.setText(mRetryText);
                break;
            case PROGRESS:
                showErrorView(false);
                showProgressView(true);
                break;
            // NO_DATA leaves the retry label and isPermissionError untouched, so a retry after a
            // permission error still calls onPermissionRetry.
            case NO_DATA:
                setNoData(loadDataType.resText, loadDataType.resImg);
                break;
            case NO_PERMISSION:
                showErrorView(true);
                showProgressView(false);
                mImgError.setImageResource(loadDataType.resImg);
                mTvError.setText(loadDataType.resText);
                mTvRetry.setText(R.string.permissions_dialog_title);
                break;
        }
    }

    public void setNoData(int resTextNoData) {
        setNoData(resTextNoData, LoadDataType.NO_DATA.resImg);
    }

    /**
     * Unlike setViewType, this does not call showMainView(false), so called directly it leaves the
     * main view and this layout's visibility as they were.
     */
    public void setNoData(int resTextNoData, int resImgNoData) {
        showErrorView(true);
        showProgressView(false);
        mImgError.setImageResource(resImgNoData);
        mTvError.setText(resTextNoData);
    }

    public LoadDataLayout setLoadDataCallBack(LoadDataCallBack loadDataCallBack) {
        this.mLoadDataCallBack = loadDataCallBack;
        return this;
    }

    private void showProgressView(boolean isShow) {
        if (isShow) {
            mProgressView.setVisibility(VISIBLE);
        } else {
            mProgressView.setVisibility(GONE);
        }
    }


    private void showErrorView(boolean isShow) {
        if (isShow) {
            mErrorView.setVisibility(VISIBLE);
        } else {
            mErrorView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the retry label has this listener registered, so other ids fall through with no
        // action.
        switch (view.getId()) {
            case R.id.tv_retry:
                if (mLoadDataCallBack != null) {
                    if (isPermissionError)
                        mLoadDataCallBack.onPermissionRetry();
                    else
                        mLoadDataCallBack.onTryAgain();
                } else
                    throw new IllegalArgumentException("You must set call back Listener");
                break;
        }
    }

    public interface LoadDataCallBack {
        void onTryAgain();

        void onPermissionRetry();
    }

    public enum LoadDataType {
        PROGRESS,
        GENERAL_ERROR(R.string.error_GeneralErorrDescription, R.drawable.ic_error_grey_600_48dp),
        NO_INTERNET(R.string.restore_NoInternetConnection, R.drawable.ic_network_wifi_grey_600_48dp),
        NO_DATA(R.string.message_error_no_data, R.drawable.ic_cloud_off_grey_600_48dp),
        NO_PERMISSION(R.string.permissions_denied, R.drawable.ic_error_grey_600_48dp);

        private int resText;
        private int resImg;

        /**
         * PROGRESS uses this constructor, so its resText and resImg stay 0; the PROGRESS branch of
         * setViewType never reads them.
         */
        LoadDataType() {
        }

        LoadDataType(int resText, int resImg) {
            this.resImg = resImg;
            this.resText = resText;
        }
    }
}
