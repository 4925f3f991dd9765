package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MPAndroidChart library (v2 API; not served here): the values of a pie chart
 * with their colours and text style.
 */
public class PieDataSet {
    final List<Entry> entries;
    final String label;
    float sliceSpace;
    List<Integer> colors = new ArrayList<Integer>();
    int valueTextColor = 0xFF000000;
    float valueTextSize = 17f;
    float selectionShift = 18f;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    /** The gap between slices, in degrees. */
    public void setSliceSpace(float degrees) {
        this.sliceSpace = degrees;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /** In sp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    /** How far a selected slice moves out, in px. */
    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }
}
