// Stand-in for the MPAndroidChart library class com.github.mikephil.charting.utils.ViewPortHandler,
// written for this project's build and tests. It holds only what the app calls: the app only
// receives it as a formatter argument, so it carries nothing.
package com.github.mikephil.charting.utils;

/**
 * The chart's drawing area. Empty in this stand-in.
 */
public class ViewPortHandler {
}
