package com.github.mikephil.charting.data;

/**
 * Stand-in for the MPAndroidChart library (v2 API; not served here): one value of a data set and
 * the index of its label.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
