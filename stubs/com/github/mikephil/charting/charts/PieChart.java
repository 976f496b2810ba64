// Stand-in for MPAndroidChart's PieChart (the v2 API the statistics screen calls isn't served): draws its data as a
// ring or pie of slices, with the values on them, a centre text, a description and a legend; turns when dragged.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.Arrays;
import java.util.List;

public class PieChart extends View {

    private PieData mData;
    private final Legend mLegend = new Legend();
    private boolean mUsePercentValues;
    private String mDescription = "";
    private boolean mDrawHole = true;
    private boolean mHoleTransparent = true;
    private float mHoleRadius = 50;
    private float mTransparentCircleRadius = 55;
    private float mRotationAngle = 270;
    private boolean mRotationEnabled = true;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private boolean mDrawSliceText = true;
    private CharSequence mCenterText;
    private List<Entry> mHighlighted;
    private float mTouchAngle;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }
    public void setDescription(String description) { mDescription = description; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    public void setHoleColorTransparent(boolean enabled) { mHoleTransparent = enabled; }
    public void setHoleRadius(float percent) { mHoleRadius = percent; }
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }
    public void setRotationAngle(float angle) { mRotationAngle = angle; }
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }
    public void setExtraLeftOffset(float offset) { mExtraLeft = offset; }
    public void setExtraTopOffset(float offset) { mExtraTop = offset; }
    public void setExtraRightOffset(float offset) { mExtraRight = offset; }
    public void setExtraBottomOffset(float offset) { mExtraBottom = offset; }
    public void setDrawSliceText(boolean enabled) { mDrawSliceText = enabled; }
    public void setCenterText(CharSequence text) { mCenterText = text; }

    public Legend getLegend() {
        return mLegend;
    }

    /** Shows data on the given chart (the caller passes this chart itself). */
    public void setData(PieData data, PieChart chart) {
        chart.mData = data;
        chart.mHighlighted = null;
        chart.invalidate();
    }

    /** The given slices move out by the data set's selection shift; null clears the highlight. */
    public void highlightValues(Entry[] entries) {
        mHighlighted = entries == null ? null : Arrays.asList(entries);
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRotationEnabled) {
            return super.onTouchEvent(event);
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mRotationAngle = (mRotationAngle + angle - mTouchAngle) % 360;
            invalidate();
        }
        mTouchAngle = angle;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntries().isEmpty()) {
            return;
        }
        List<Entry> entries = mData.getEntries();
        float total = 0;
        for (Entry entry : entries) {
            total += entry.getVal();
        }

        // Area left for the pie, less the extra offsets and a legend to the right of the chart
        float left = getPaddingLeft() + dp(mExtraLeft);
        float top = getPaddingTop() + dp(mExtraTop);
        float right = getWidth() - getPaddingRight() - dp(mExtraRight);
        float bottom = getHeight() - getPaddingBottom() - dp(mExtraBottom);
        mTextPaint.setTextSize(dp(mLegend.mTextSize));
        float legendWidth = 0;
        for (String label : mData.mXVals) {
            legendWidth = Math.max(legendWidth, mTextPaint.measureText(label));
        }
        float formSize = mTextPaint.getTextSize();
        legendWidth += formSize + dp(mLegend.mXEntrySpace);
        if (mLegend.mEnabled && mLegend.mPosition == Legend.LegendPosition.RIGHT_OF_CHART) {
            right -= legendWidth;
        }
        float shift = dp(mData.getSelectionShift());
        float radius = Math.min(right - left, bottom - top) / 2f - shift;
        if (radius <= 0) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float holeRadius = mDrawHole ? radius * mHoleRadius / 100f : 0;

        mTextPaint.setTextSize(dp(mData.mValueTextSize));
        mTextPaint.setColor(mData.mValueTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = total == 0 ? 0 : entry.getVal() / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float offset = mHighlighted != null && mHighlighted.contains(entry) ? shift : 0;
            float x = cx + (float) Math.cos(middle) * offset;
            float y = cy + (float) Math.sin(middle) * offset;
            float space = Math.min(mData.getSliceSpace(), sweep / 2f);

            Path slice = new Path();
            slice.arcTo(new RectF(x - radius, y - radius, x + radius, y + radius), angle + space / 2f, sweep - space);
            if (holeRadius > 0) {
                slice.arcTo(new RectF(x - holeRadius, y - holeRadius, x + holeRadius, y + holeRadius), angle + sweep - space / 2f, -(sweep - space));
            } else {
                slice.lineTo(x, y);
            }
            slice.close();
            mPaint.setColor(mData.getColor(i));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(slice, mPaint);

            float textRadius = (radius + holeRadius) / 2f;
            float tx = x + (float) Math.cos(middle) * textRadius;
            float ty = y + (float) Math.sin(middle) * textRadius;
            float value = mUsePercentValues && total != 0 ? entry.getVal() / total * 100f : entry.getVal();
            canvas.drawText(mData.mValueFormatter.getFormattedValue(value) + (mUsePercentValues ? " %" : ""), tx, ty, mTextPaint);
            if (mDrawSliceText && i < mData.mXVals.size()) {
                canvas.drawText(mData.mXVals.get(i), tx, ty + mTextPaint.getTextSize(), mTextPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            // A faint ring just outside the hole, then the hole itself unless it stays transparent
            mPaint.setColor(Color.argb(100, 255, 255, 255));
            float ring = radius * mTransparentCircleRadius / 100f;
            if (ring > holeRadius) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(ring - holeRadius);
                canvas.drawCircle(cx, cy, (ring + holeRadius) / 2f, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
            }
            if (!mHoleTransparent) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, holeRadius, mPaint);
            }
        }

        if (mCenterText != null && holeRadius > 0) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            StaticLayout layout = new StaticLayout(mCenterText, mTextPaint, (int) (holeRadius * 1.4f), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            canvas.save();
            canvas.translate(cx - layout.getWidth() / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }

        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(9));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(5), mTextPaint);

        if (mLegend.mEnabled) {
            mTextPaint.setTextSize(formSize);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float legendLeft = mLegend.mPosition == Legend.LegendPosition.RIGHT_OF_CHART ? right : getPaddingLeft() + dp(5);
            float lineHeight = formSize + dp(mLegend.mYEntrySpace) + dp(2);
            float legendTop = cy - lineHeight * mData.mXVals.size() / 2f;
            for (int i = 0; i < mData.mXVals.size(); i++) {
                float lineTop = legendTop + i * lineHeight;
                mPaint.setColor(mData.getColor(i));
                canvas.drawRect(legendLeft, lineTop, legendLeft + formSize * 0.8f, lineTop + formSize * 0.8f, mPaint);
                canvas.drawText(mData.mXVals.get(i), legendLeft + formSize + dp(mLegend.mXEntrySpace) / 2f, lineTop + formSize * 0.8f, mTextPaint);
            }
        }
    }
}
