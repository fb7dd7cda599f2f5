/*
 * Base activity that shows message dialogs inside its own layout and a spinning loading overlay.
 * initMessagesActivity must run after the content view is set, because it looks up the message
 * container, the loading views and the rotate animation that every other method here uses.
 * showMessage and showMessageWithSelection inflate a dialog into the shared container and return
 * its button so the caller can wire it. okMessage and cancelMessage hide and empty that container.
 */
package com.obbevik.com.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.com.R;

public class MessagesActivity extends FragmentActivity {

    //// Show Messages
    protected RelativeLayout rl_message = null;
    // Inflater
    protected LayoutInflater layoutInflater = null;
    public SharedPreferences prefs = null;
    /**
     * This and ll_contents_bg point to the views of the most recently shown dialog; each show call
     * overwrites them.
     */
    protected TextView tv_message_text = null;
    protected LinearLayout ll_contents_bg = null;
    // Animation
    protected Animation animRotate;
    protected ImageButton ib_loading;
    protected RelativeLayout rl_loading;

    /**
     * Call after setContentView, since findViewById returns null before the layout exists and
     * showLoading and hideLoading would then throw.
     */
    protected void initMessagesActivity() {
        layoutInflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        rl_message = (RelativeLayout) findViewById(R.id.rl_message);

        // Animation
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        ib_loading = (ImageButton) findViewById(R.id.ib_loading);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
    }

    /**
     * Returns the dialog's OK button for the caller to attach a click handler, or null when there
     * is no message container. A second call adds another dialog on top, because nothing is
     * removed first.
     */
    protected ImageButton showMessage(String message) {
        ImageButton button = null;
        if (rl_message != null) {
            rl_message.setVisibility(View.VISIBLE);
            // Inflated with a null parent; the dialog is attached by the addView call below.
            RelativeLayout child = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_message, null);

            tv_message_text = (TextView) child.findViewById(R.id.tv_message_text);
            ll_contents_bg = (LinearLayout) child.findViewById(R.id.ll_contents_bg);
            button = (ImageButton) child.findViewById(R.id.ib_ok_button);
            // The string concatenation turns a null message into the text "null" rather than
            // handing null to setText.
            tv_message_text.setText("" + message);
            rl_message.addView(child);
        }
        return button;
    }

    /**
     * Same steps as showMessage, but with the selection layout, whose button id is ib_ok_button_.
     */
    protected ImageButton showMessageWithSelection(String message) {
        ImageButton button = null;
        if (rl_message != null) {
            rl_message.setVisibility(View.VISIBLE);
            RelativeLayout child = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_message_selection, null);

            tv_message_text = (TextView) child.findViewById(R.id.tv_message_text);
            ll_contents_bg = (LinearLayout) child.findViewById(R.id.ll_contents_bg);
            button = (ImageButton) child.findViewById(R.id.ib_ok_button_);
            tv_message_text.setText("" + message);
            rl_message.addView(child);
        }
        return button;
    }

    /**
     * Hides the container and removes every dialog in it, so the next show call starts empty; the
     * View argument is not read.
     */
    public void okMessage(View view) {
        if (rl_message != null) {
            rl_message.setVisibility(View.GONE);
            rl_message.removeAllViewsInLayout();
        }
    }

    /**
     * Does the same as okMessage; tv_message_text and ll_contents_bg still refer to the removed
     * views afterwards.
     */
    public void cancelMessage(View view) {
        if (rl_message != null) {
            rl_message.setVisibility(View.GONE);
            rl_message.removeAllViewsInLayout();
        }
    }

    protected void showLoading() {
        rl_loading.setVisibility(View.VISIBLE);
        // Raising the overlay above its sibling views keeps the spinner visible over the current
        // content.
        rl_loading.bringToFront();
        ib_loading.startAnimation(animRotate);
    }

    protected void hideLoading() {
        // Cancelling and resetting returns the animation to its start, so the next showLoading
        // spins from the beginning.
        animRotate.cancel();
        animRotate.reset();
        ib_loading.clearAnimation();
        rl_loading.setVisibility(View.GONE);
    }
}
