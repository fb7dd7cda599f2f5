// Stand-in for the MPAndroidChart library class com.github.mikephil.charting.data.PieData, written
// for this project's build and tests. It holds only what the app calls, plus the getters that
// PieChart reads.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * The data of a pie chart: one data set and the formatter for its value texts.
 */
public class PieData {
    private final PieDataSet dataSet;
    private IValueFormatter valueFormatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** The formatter set by the app, or null. */
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
