// Stand-in for MPAndroidChart's PieData (the v2 API the statistics screen calls isn't served): the slice labels, the
// data set, and how the values are written on the slices.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.List;

public class PieData {

    public final List<String> mXVals;
    public final PieDataSet mDataSet;
    public DefaultValueFormatter mValueFormatter = new DefaultValueFormatter(1);
    public float mValueTextSize = 13;
    public int mValueTextColor = 0xFF000000;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public List<Entry> getEntries() {
        return mDataSet.mEntries;
    }

    public float getSliceSpace() {
        return mDataSet.mSliceSpace;
    }

    public float getSelectionShift() {
        return mDataSet.mSelectionShift;
    }

    public int getColor(int index) {
        List<Integer> colors = mDataSet.mColors;
        return colors == null || colors.isEmpty() ? 0xFF8CEAFF : colors.get(index % colors.size());
    }

    public void setValueFormatter(DefaultValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }
}
