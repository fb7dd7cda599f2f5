// Stand-in for the MPAndroidChart library interface
// com.github.mikephil.charting.listener.OnChartValueSelectedListener, written for this project's
// build and tests. It holds only what the app calls.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when a tap selects a value or selects nothing.
 */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
