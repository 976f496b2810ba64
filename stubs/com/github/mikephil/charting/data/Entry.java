// Stand-in for MPAndroidChart's Entry (the v2 API the statistics screen calls isn't served): one value of a chart.
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;

    /** The slice's label is taken from PieData by position, so xIndex and data aren't kept. */
    public Entry(float val, int xIndex, Object data) {
        mVal = val;
    }

    public float getVal() {
        return mVal;
    }
}
