/*
 * EditText that notifies a listener when Back is released while the soft keyboard is open.
 * onKeyPreIme sees the key before the input method handles it, and on the release of Back it
 * passes this view and its current text to the listener set through setOnEditTextImeBackListener.
 */
package com.obbevik.com.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {

    private EditTextImeBackListener mOnImeBack;

    public EditTextBackEvent(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the ACTION_UP half of the press triggers the listener, so one Back press gives one
        // call instead of two.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnImeBack != null) {
                mOnImeBack.onImeBack(this, getText().toString());
            }
        }
        // The event then goes through normal dispatch, and that result is returned as whether the
        // key was handled.
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        public abstract void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
