/*
 * ScrollView that reports each new vertical scroll offset to an observer registered through
 * setObserver, and logs the offset with a direction label. With no observer set, the offset is
 * only logged.
 */
package com.obbevik.com.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    int oldScrollX;
    int scrollX;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ScrollViewObserver {
        /**
         * Receives the new top scroll offset in pixels, the vertical position only.
         */
        void onScroll(int scrollY);
    }

    private ScrollViewObserver mObserver;

    public void setObserver(ScrollViewObserver observer) {
        mObserver = observer;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(scrollX, t, oldScrollX, oldt);
        // The direction label comes from comparing the new offset t with the previous offset oldt.
        if(t < oldt){
            Log.d("kick", "Scrolling Down " + t);
        }else{
            Log.d("kick", "Scrolling up " + t);
        }
        if (mObserver != null) {
            mObserver.onScroll(t);
        }
    }
}
