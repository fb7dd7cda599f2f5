/*
 * Date picker that keeps its own drag gestures inside a scrolling parent. On each touch down it
 * asks the parent chain not to intercept the gesture, so the parent cannot take over a drag meant
 * for the picker.
 */
package com.obbevik.com.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

public class CustomDatePicker extends DatePicker {
    public CustomDatePicker(Context context) {
        super(context);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDatePicker(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // It always returns false, so touches still reach the picker's children. The only effect
        // is the request on ACTION_DOWN, which the framework clears when the gesture ends.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        return false;
    }
}
