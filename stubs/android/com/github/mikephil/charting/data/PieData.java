package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MPAndroidChart library (v2 API; not served here): a pie chart's labels and its
 * data set. The accessors are for the chart.
 */
public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public int getEntryCount() {
        return dataSet.entries.size();
    }

    public float getValue(int i) {
        return dataSet.entries.get(i).getVal();
    }

    /** The label of the i-th value: the x value its entry points at, or "". */
    public String getLabel(int i) {
        int x = dataSet.entries.get(i).getXIndex();
        // Labels are added in the same order as the values, so a value past the list falls back
        // to its own position.
        if (x >= 0 && x < xVals.size()) {
            return xVals.get(x);
        }
        return i < xVals.size() ? xVals.get(i) : "";
    }

    public int getColor(int i) {
        List<Integer> colors = dataSet.colors;
        return colors == null || colors.isEmpty() ? 0xFF888888 : colors.get(i % colors.size());
    }

    public float getSliceSpace() {
        return dataSet.sliceSpace;
    }

    public int getValueTextColor() {
        return dataSet.valueTextColor;
    }

    public float getValueTextSize() {
        return dataSet.valueTextSize;
    }
}
