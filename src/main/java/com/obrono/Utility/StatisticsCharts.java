/*
 * Builds a configured pie chart from two parallel arrays of slice amounts and slice names. Calls
 * go in order: create with newInstance, call initDefault or initCustom to create the chart, give
 * both arrays through setValues, then call getChartView. That last call turns the non-zero amounts
 * into entries, labels and colors and returns the filled chart. The context is cast to
 * BaseActivity to read its tablet flags, so it must be one.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;

import com.aos.aosboxpro.R;
import com.obrono.gcloudbackup.BaseActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.ArrayList;

public class StatisticsCharts
{
    private Context mContext;

    private float[] mValues;
    private String[] mNameValues;
    private PieChart mChart;
    /**
     * Defaults read by getChartView; TextSize is used only when neither tablet flag is set, since
     * both tablet branches there use fixed sizes.
     */
    private float SliceSpace = 1f;
    private float TextSize = 11f;
    private float SelectionShift = 7f;
    /**
     * Null until getColors builds the default palette or setColors supplies one.
     */
    private ArrayList<Integer> colors;

    public StatisticsCharts(Context mContext)
    {
        this.mContext = mContext;
    }

    public static StatisticsCharts newInstance(Context context)
    {
        return new StatisticsCharts(context);
    }

    /**
     * Chart offsets test bIsTablet before bIsTablet7, while the legend text size tests bIsTablet7
     * first. A context with both flags set therefore gets 100-unit offsets with 13-point legend
     * text.
     */
    public StatisticsCharts initDefault()
    {
        this.mChart = new PieChart(mContext);
        this.mChart.setUsePercentValues(false);
        this.mChart.setDescription("");
        this.mChart.setDrawHoleEnabled(true);
        this.mChart.setHoleColorTransparent(true);
        this.mChart.setHoleRadius(35);
        this.mChart.setTransparentCircleRadius(40);
        this.mChart.setRotationAngle(0);
        this.mChart.setRotationEnabled(true);
        if(((BaseActivity)mContext).bIsTablet)
        {
            this.mChart.setExtraLeftOffset(100);
            this.mChart.setExtraRightOffset(100);
            this.mChart.setExtraTopOffset(100);
            this.mChart.setExtraBottomOffset(100);
        }
        else if(((BaseActivity)mContext).bIsTablet7)
        {
            this.mChart.setExtraLeftOffset(80);
            this.mChart.setExtraRightOffset(80);
            this.mChart.setExtraTopOffset(60);
            this.mChart.setExtraBottomOffset(60);
        }
        else
        {
            this.mChart.setExtraLeftOffset(50);
            this.mChart.setExtraRightOffset(50);
            this.mChart.setExtraTopOffset(1);
            this.mChart.setExtraBottomOffset(5);
        }
        this.mChart.setDrawSliceText(false);

        Legend l = this.mChart.getLegend();
        l.setPosition(Legend.LegendPosition.LEFT_OF_CHART_INSIDE);
        l.setXEntrySpace(2);
        l.setYEntrySpace(1);
        if(((BaseActivity)mContext).bIsTablet7)
            l.setTextSize(13);
        else if(((BaseActivity)mContext).bIsTablet)
            l.setTextSize(16);
        else
            l.setTextSize(9);
        return this;
    }

    /**
     * Unlike initDefault, this applies no tablet-specific offsets or legend text size, and it puts
     * the legend to the right of the chart. For mUsedMb "512" and mTotalGB "16" the description
     * reads "512 MB <status_StorageUsedOf text> 16 GB".
     */
    public StatisticsCharts initCustom(String mTotalGB, String mUsedMb, boolean usePercentValues, boolean drawHoleEnabled, boolean holeColorTransparent, int holeRadius, int transparentCircleRadius, int rotationAngle, boolean rotationEnabled, int xEntrySpace, int yEntrySpace, boolean drawSliceText)
    {
        this.mChart = new PieChart(mContext);
        this.mChart.setUsePercentValues(usePercentValues);
        this.mChart.setDescription(mUsedMb + " MB " + mContext.getString(R.string.status_StorageUsedOf) + " " + mTotalGB + " GB");
        this.mChart.setDrawHoleEnabled(drawHoleEnabled);
        this.mChart.setHoleColorTransparent(holeColorTransparent);
        this.mChart.setHoleRadius(holeRadius);
        this.mChart.setTransparentCircleRadius(transparentCircleRadius);
        this.mChart.setRotationAngle(rotationAngle);
        this.mChart.setRotationEnabled(rotationEnabled);
        this.mChart.setDrawSliceText(drawSliceText);

        Legend l = this.mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(xEntrySpace);
        l.setYEntrySpace(yEntrySpace);
        return this;
    }

    public StatisticsCharts setCenterText(String centerText)
    {
        this.mChart.setCenterText(centerText);
        return this;
    }

    public StatisticsCharts setCenterText(SpannableString centerText)
    {
        this.mChart.setCenterText(centerText);
        return this;
    }

    /**
     * Slice amounts, read at the same indexes as the names given to setValues(String[]); both
     * arrays must be set, in matching order, before getChartView.
     */
    public StatisticsCharts setValues(float[] values)
    {
        this.mValues = values;
        return this;
    }

    public StatisticsCharts setValues(String[] values)
    {
        this.mNameValues = values;
        return this;
    }

    /**
     * Rebuilds the data set from the current arrays on every call, so calling setValues and then
     * this method again replaces the slices on the same chart. Values are shown with three decimal
     * digits.
     */
    public PieChart getChartView()
    {
        // One of the init methods must have run first, since only they create the chart.
        if(this.mChart == null)
            throw new IllegalAccessError("Method init not called yet");
        else
        {
            ArrayList<Entry> values = getValues();
            ArrayList<String> nameValus = getNameValus();

            PieDataSet dataSet = new PieDataSet(values, "");
            dataSet.setSliceSpace(SliceSpace);
            dataSet.setSelectionShift(SelectionShift);

            dataSet.setColors(getColors());

            PieData data = new PieData(nameValus, dataSet);
            data.setValueFormatter(new DefaultValueFormatter(3));

            if(((BaseActivity)mContext).bIsTablet)
                data.setValueTextSize(19);
            else if(((BaseActivity)mContext).bIsTablet7)
                data.setValueTextSize(16);
            else
                data.setValueTextSize(TextSize);

            data.setValueTextColor(Color.BLACK);
            this.mChart.setData(data, this.mChart);
            // Passing null clears any slice highlight left from earlier data.
            this.mChart.highlightValues(null);
            this.mChart.getLegend().setEnabled(true);
            this.mChart.invalidate();

            return this.mChart;
        }
    }

    /**
     * On the first call, the default seven-color palette is built from resources and cached. If
     * setColors supplied a list earlier, that list is returned instead and the defaults are never
     * built.
     */
    public ArrayList<Integer> getColors()
    {
        Resources mResources = mContext.getResources();
        if(colors == null)
        {
            colors = new ArrayList<Integer>();
            colors.add(mResources.getColor(R.color.Piegraph_Slice5));
            colors.add(mResources.getColor(R.color.holo_purple_dark));
            colors.add(mResources.getColor(R.color.Piegraph_Slice3));
            colors.add(mResources.getColor(R.color.Piegraph_Slice4));
            colors.add(mResources.getColor(R.color.gplus_color_1));
            colors.add(mResources.getColor(R.color.Piegraph_Slice2));
            colors.add(mResources.getColor(R.color.Piegraph_Slice1));
        }

        return colors;
    }

    // zero values are left out of the chart
    private ArrayList<Entry> getValues()
    {
        ArrayList<Entry> values = new ArrayList<Entry>();
        // The x-index is the count of entries kept so far, not i, so indexes stay contiguous:
        // amounts {5, 0, 3} give entries at x-index 0 and 1, matching the two labels getNameValus
        // produces.
        for(int i = 0 ; i < mValues.length ; i++)
            if (mValues[i] != 0)
                values.add(new Entry(mValues[i], values.size(), mNameValues[i]));

        return values;
    }

    private ArrayList<String> getNameValus()
    {
        ArrayList<String> mNameValus = new ArrayList<String>();
        // Loops over the names but filters on the amount at the same index, using the same zero
        // test as getValues so labels and entries line up. Each label is the name, " : ", and the
        // amount as rendered by GSUtilities.formatSize.
        for(int i = 0 ; i < mNameValues.length ; i++)
            if (mValues[i] != 0)
                mNameValus.add(mNameValues[i] + " : " + GSUtilities.formatSize(mValues[i]));

        return mNameValus;
    }

    public StatisticsCharts setTextSize(float textSize)
    {
        this.TextSize = textSize;
        return this;
    }

    public StatisticsCharts setSliceSpace(float sliceSpace)
    {
        this.SliceSpace = sliceSpace;
        return this;
    }

    public StatisticsCharts setSelectionShift(float selectionShift)
    {
        this.SelectionShift = selectionShift;
        return this;
    }

    /**
     * Replaces the palette that getChartView uses; it takes effect only if set before getChartView
     * is called.
     */
    public StatisticsCharts setColors(ArrayList<Integer> colors)
    {
        this.colors = colors;
        return this;
    }
}
