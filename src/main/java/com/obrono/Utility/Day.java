/*
 * Plain holder that pairs a day number with an operation id.
 */
package com.obrono.Utility;

public class Day {
    public int day;
    int operationId;

    public Day() {
    }

    public Day(int day, int operationId) {
        this.day = day;
        this.operationId = operationId;
    }
}
