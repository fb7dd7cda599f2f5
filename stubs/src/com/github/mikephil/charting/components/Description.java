// Stand-in for the MPAndroidChart library class com.github.mikephil.charting.components.Description,
// written for this project's build and tests. It holds only what the app calls.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. This stand-in only keeps whether it is enabled.
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
