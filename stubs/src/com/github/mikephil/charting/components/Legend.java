// Stand-in for the MPAndroidChart library class com.github.mikephil.charting.components.Legend,
// written for this project's build and tests. It holds only what the app calls, plus the setter
// that PieChart fills it with.
package com.github.mikephil.charting.components;

/**
 * The chart's legend: one colour and label per row. The chart fills it whenever its data is set,
 * whether or not the legend is enabled; this stand-in never draws it.
 */
public class Legend {
    private boolean enabled = true;
    private int[] colors = new int[0];
    private String[] labels = new String[0];

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int[] getColors() {
        return colors;
    }

    public String[] getLabels() {
        return labels;
    }

    /** Replaces the rows; colors and labels are parallel arrays. Called by the chart. */
    public void setComputedEntries(int[] colors, String[] labels) {
        this.colors = colors;
        this.labels = labels;
    }
}
