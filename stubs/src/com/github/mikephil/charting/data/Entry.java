// Stand-in for the MPAndroidChart library class com.github.mikephil.charting.data.Entry, written
// for this project's build and tests. It holds only what the app calls.
package com.github.mikephil.charting.data;

/**
 * One value of a chart.
 */
public class Entry {
    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
