// Stand-in for MPAndroidChart's DefaultValueFormatter (the v2 API the statistics screen calls isn't served): writes a
// value with a fixed number of decimal digits.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class DefaultValueFormatter {

    private final DecimalFormat mFormat;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,##0");
        for (int i = 0; i < digits; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
