// Stand-in for the MPAndroidChart library class com.github.mikephil.charting.highlight.Highlight,
// written for this project's build and tests. It holds only what the app calls.
package com.github.mikephil.charting.highlight;

/**
 * A highlighted value. For a pie chart x is the slice index and y the slice value. The data set
 * index is not kept: a pie chart has only data set 0.
 */
public class Highlight {
    private final float x;
    private final float y;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
