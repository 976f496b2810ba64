// Stand-in for MPAndroidChart's PieDataSet (the v2 API the statistics screen calls isn't served): the slices' values,
// their colours, the gap between slices and how far a highlighted slice moves out.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    final List<Entry> mEntries;
    final String mLabel;
    float mSliceSpace = 0;
    float mSelectionShift = 18;
    List<Integer> mColors;

    public PieDataSet(List<Entry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public void setSliceSpace(float degrees) {
        mSliceSpace = Math.max(0, Math.min(45, degrees));
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }
}
