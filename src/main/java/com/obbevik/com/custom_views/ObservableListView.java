/*
 * ListView that reports the top of its first visible child to an observer set with setObserver
 * after each scroll change.
 */
package com.obbevik.com.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ObservableListView extends ListView {

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ListViewObserver {
        void onScroll(int lastItemTop);
    }

    private ListViewObserver mObserver;

    public void setObserver(ListViewObserver observer) {
        mObserver = observer;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Child 0 is the first row currently laid out, so its top becomes negative as the row
        // scrolls partly off; nothing is reported when the list has no children.
        final View item = getChildAt(0);
        if (mObserver != null && item != null) {
            mObserver.onScroll(item.getTop());
        }
    }

    private View getChildInTheMiddle() {
        return getChildAt(1);
    }
}
