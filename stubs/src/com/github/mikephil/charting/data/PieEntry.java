// Stand-in for the MPAndroidChart library class com.github.mikephil.charting.data.PieEntry,
// written for this project's build and tests. It holds only what the app calls.
package com.github.mikephil.charting.data;

/**
 * One slice of a pie: its value and label.
 */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
