// Stand-in for MPAndroidChart's Legend (the v2 API the statistics screen calls isn't served): where the chart lists its
// slice labels, the spacing between them and their text size.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART, LEFT_OF_CHART_INSIDE
    }

    public LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART;
    public float mXEntrySpace = 6;
    public float mYEntrySpace = 0;
    public float mTextSize = 10;
    public boolean mEnabled = true;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
