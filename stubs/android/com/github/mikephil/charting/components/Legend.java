package com.github.mikephil.charting.components;

/**
 * Stand-in for the MPAndroidChart library (v2 API; not served here): a chart's legend, shown or
 * not.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
