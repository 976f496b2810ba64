/*
 * Turns a start and end calendar into the flat arrays a History holds. These are the years in the
 * span, the 0-based month of each month in it and the 0-based day-of-month of each day in it. It
 * also records the last month index of each year and the last day index of each month. A null
 * start gives a one-day span on the end date. An end month before the start month gives
 * single-zero arrays.
 */
package com.obrono.Utility;

import com.obrono.Entity.History;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SliderUtils {
    public static History getRanges(Calendar created, Calendar modificate) {
        int[] yearsRange, monthsRange, endOfYears, endOfMonths;
        int range, index;
        int startYear, endYear, startDay, endDay, startMonth, endMonth;
        int[] monthRange = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        int yearsInterval, monthsInterval;
        int nDay;

        List<Integer> daysList = new ArrayList<>();
        endYear = modificate.get(Calendar.YEAR);
        endMonth = modificate.get(Calendar.MONTH);
        endDay = modificate.get(Calendar.DAY_OF_MONTH);

        startDay = endDay;
        if (created != null) {
            startYear = created.get(Calendar.YEAR);
            startMonth = created.get(Calendar.MONTH);
            startDay = created.get(Calendar.DAY_OF_MONTH);
        } else {
            startYear = endYear;
            startMonth = endMonth;
        }

        yearsInterval = endYear - startYear + 1;
        // Example: start month 10 of year Y, end month 1 of Y+1. yearsInterval is 2 and
        // monthsInterval is 12 + (1 - 10 + 1) = 4, giving monthsRange [10, 11, 0, 1] and
        // endOfYears [1, 3].
        monthsInterval = (endYear - startYear) * 12 + (endMonth - startMonth + 1);
        if (yearsInterval < 0 || monthsInterval <= 0)
            return new History(new int[]{0}, new int[]{0}, new int[]{0}, new int[]{0}, new int[]{0});

        //years range
        yearsRange = new int[yearsInterval];
        for (range = 0; range < yearsInterval; range++) {
            yearsRange[range] = startYear;
            ++startYear;
        }

        //months range
        endOfYears = new int[yearsInterval];
        monthsRange = new int[monthsInterval];
        index = 0;
        range = 0;
        for (; range < monthsInterval; range++) {
            monthsRange[range] = monthRange[startMonth];
            ++startMonth;
            if (startMonth == 12) {
                endOfYears[index] = range;
                ++index;
                startMonth = 0;
            }
        }
        // Records the last year's end unless its final month was 11, which the loop already
        // recorded.
        if (index < yearsInterval) {
            endOfYears[index] = range - 1;
        }

        //days range
        endOfMonths = new int[monthsInterval];

        nDay = 0;
        // Days are stored 0-based, so the first month starts at the start day minus one and later
        // months start at 0.
        startDay--;
        int iYr = 0;
        int iMt = 0;
        for (iYr = 0; iYr < yearsInterval; iYr++) {
            int counter = iMt;
            while (iMt <= endOfYears[iYr]) {
                counter++;
                int days = new GregorianCalendar(yearsRange[iYr],
                        monthsRange[iMt], 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                // Only the overall last month is cut at endDay, which still includes the end day
                // as value endDay - 1.
                if (iMt == endOfYears[yearsInterval - 1])
                    days = endDay;
                while (startDay < days) {
                    daysList.add(startDay);
                    nDay++;
                    startDay++;
                }
                // Index in the day list of this month's last day.
                endOfMonths[iMt] = nDay - 1;
                iMt++;
                startDay = 0;
            }
            endOfMonths[monthsInterval - 1] = nDay - 1;
            iMt = counter;
        }
        int[] daysRa = new int[daysList.size()];
        for (int i = 0; i < daysList.size(); i++)
            daysRa[i] = daysList.get(i);
        return new History(yearsRange, monthsRange, daysRa, endOfYears, endOfMonths);
    }
}
