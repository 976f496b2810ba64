/*
 * Shows a determinate progress dialog with a message, a progress bar, a percentage and a
 * "current/max" count. After build() loads the layout, onMaterialDialogBuildDone finds the views,
 * applies any message and resets the display to zero. Subclasses then call setProgress and
 * setProgressMessage, which need those views and so only work after the build has finished.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.GSUtilities;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.TextView;

public class MaterialDetermineDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {

    public static final int DEFAULT_MAX_VALUE = 100;

    /**
     * Divisor for every setProgress call; setMax changes it for later updates only.
     */
    private int mMaxValue = DEFAULT_MAX_VALUE;

    private TextView mTvMessage;
    private ProgressView mProgressView;
    private TextView mTvPercentageValue;
    private TextView mTvPercentageTotalCount;

    public MaterialDetermineDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public MaterialDetermineDialog build() {
        setCustomView(R.layout.custom_progress_dialog_hor_layout, this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        mTvMessage = (TextView) findViewById(android.R.id.message);

        // The message is applied only when non-empty, otherwise the layout's own text stays.
        if (!GSUtilities.isNullOrEmpty(mMessage)) {
            this.mTvMessage.setText(mMessage);
        }

        mProgressView = (ProgressView) findViewById(R.id.progressBar);
        mTvPercentageValue = (TextView) findViewById(R.id.tv_percentage_value);
        mTvPercentageTotalCount = (TextView) findViewById(R.id.tv_percentage_total_count);

        resetPercentageText();
    }

    protected void setProgress(int progress) {
        // Truncates to a whole percent: progress 30 with max 200 gives 30*100.0/200 = 15.0, so 15.
        int percentage = (int) (progress * 100.0 / mMaxValue);

        // The view takes a 0 to 1 fraction, so 15 becomes 0.15 and the "15%" label matches it.
        this.mProgressView.setProgress((float) (percentage / 100.0));
        this.mTvPercentageValue.setText(String.valueOf(percentage) + "%");

        // For 30 of 200 this gives "30/200"; the widths only pad short numbers, so max 5 prints as
        // " 5".
        String totalCount = String.format("%1d/%2d", progress, mMaxValue);
        this.mTvPercentageTotalCount.setText(totalCount);
    }

    protected void setProgressMessage(int message) {
        setProgressMessage(getString(message));
    }

    protected void setProgressMessage(String message) {
        this.mTvMessage.setText(message);
    }

    /**
     * Called when the build is done, so the dialog opens with empty labels, the bar at zero and
     * its animation started.
     */
    protected void resetPercentageText() {
        this.mTvPercentageValue.setText("");
        this.mTvPercentageTotalCount.setText("");

        this.mProgressView.setProgress(0);
        this.mProgressView.start();
    }

    public void setMax(int max) {
        this.mMaxValue = max;
    }
}
