/*
 * Lets the user enter, save or clear an email address for one integration, kept in the shared
 * preferences under the key passed in the "integration_key" extra. onCreate fills the field from
 * that key and chooses whether the save or the delete button shows. Tapping the field lifts the
 * editor above the soft keyboard and slides the header up through gotoUp. The IME back key or a
 * save reverses this through gotoDown, and the is_keyboard flag makes each of them act once per
 * cycle. A confirmed message tagged "1" returns RESULT_OK to the caller and closes the screen.
 */
package com.obbevik.com.section_settings;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.custom_views.EditTextBackEvent;

public class ConnectionActivity extends MethodsActivity {

    /**
     * True while the editor is lifted for the keyboard; it guards gotoUp in the touch listener and
     * gotoDown, so repeated taps or back presses do not stack margin changes or animations.
     */
    boolean is_keyboard = false;
    /**
     * Read from prefs and used as a pixel bottom margin; stays 0 when it was never stored or
     * reading fails.
     */
    int keyboard_height = 0;

    EditTextBackEvent et_campaign_note;
    TextView tv_note_name, tv_note_title, tv_subtitle;
    RelativeLayout rl_header, et_parent;
    int note_logo_height_valueInPixels;
    ImageButton ib_save;
    RelativeLayout rl_delete;
    /**
     * Preference key for this integration; empty until the extra is read, and saveConnection
     * stores nothing while it is empty.
     */
    String integration_key_ = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_connection);
        initMessagesActivity();

        ib_save = (ImageButton) findViewById(R.id.ib_save);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);

        try {
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        et_parent = (RelativeLayout) findViewById(R.id.et_parent);

        tv_note_name = (TextView) findViewById(R.id.tv_note_name);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_note_title = (TextView) findViewById(R.id.tv_note_title);

        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);


        et_campaign_note = (EditTextBackEvent) findViewById(R.id.et_campaign_note);
        // The cursor stays hidden until gotoUp shows it, and gotoDown hides it again.
        et_campaign_note.setCursorVisible(false);

        et_campaign_note.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                // Passing null skips hideKeyboard in gotoDown, but the margin, hint, cursor and
                // header still return to rest.
                gotoDown(null);
            }
        });

        et_campaign_note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only the finger-up event is consumed: returning true stops the EditText's
                    // own handling of it, so focus is requested here by hand. Other actions return
                    // false and get the default handling.
                    case MotionEvent.ACTION_UP:
                        if (!is_keyboard) {
                            is_keyboard = true;
                            et_campaign_note.requestFocus();
                            gotoUp();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("integration_name"))
                    tv_subtitle.setText(bundle.getString("integration_name"));

                if (bundle.containsKey("integration_key")) {
                    integration_key_ = bundle.getString("integration_key");
                    try {
                        // Without a stored entry the buttons keep the visibility set in the
                        // layout; an empty stored value, as written by deleteConnection, shows
                        // save instead of delete.
                        if (prefs.contains(integration_key_)) {
                            String link_ = prefs.getString(integration_key_, "");
                            if (link_.length() > 0) {
                                et_campaign_note.setText(link_);
                                ib_save.setVisibility(View.GONE);
                                rl_delete.setVisibility(View.VISIBLE);
                            } else {
                                ib_save.setVisibility(View.VISIBLE);
                                rl_delete.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("showLinks", "error");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

    }

    public void gotoFinish(View v) {
        hideKeyboard(v);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }


    public void gotoUp() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) et_parent.getLayoutParams();
        int note_bottom_height = (int) getResources().getDimension(R.dimen.note_bottom_height);
        // Raises the editor so its bottom sits above the keyboard, less the bottom bar height; a
        // keyboard of 800 px and a bar of 120 px give a margin of 680, and with the default height
        // of 0 the margin is negative.
        params.bottomMargin = keyboard_height - note_bottom_height;
        et_parent.setLayoutParams(params);

        // An empty field loses its hint while typing; gotoDown puts the hint back.
        if (et_campaign_note.getText().length() == 0)
            et_campaign_note.setHint("");

        et_campaign_note.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(et_campaign_note.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        // Slides the header up by the logo height in 100 ms; ObjectAnimator reaches setMarginTop
        // through the "marginTop" property name.
        ObjectAnimator mAnimator = ObjectAnimator
                .ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);

        mAnimator.setDuration(100);
        mAnimator.start();
    }

    public void gotoDown(View v) {
        if (is_keyboard) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) et_parent.getLayoutParams();
            params.bottomMargin = 0;
            et_parent.setLayoutParams(params);
            is_keyboard = false;

            if (v != null)
                hideKeyboard(v);

            if (et_campaign_note.getText().length() == 0)
                et_campaign_note.setHint(R.string.type_your_note_here);

            et_campaign_note.setCursorVisible(false);

            ObjectAnimator mAnimator = ObjectAnimator
                    .ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            mAnimator.setDuration(100);
            mAnimator.start();
        }
    }

    /**
     * Target object for ObjectAnimator: each animated value goes to setMarginTop, so the method
     * name must stay in step with the "marginTop" string used above.
     */
    private static class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        public void setMarginTop(int margin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            params.topMargin = margin;
            rl_header.setLayoutParams(params);
        }
    }

    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    public void saveConnection(View v) {
        // Lowers the editor and hides the keyboard first, so the message appears with the layout
        // at rest.
        gotoDown(v);

        String new_link = et_campaign_note.getText().toString().trim();
        // Validation and the saved address use the trimmed text.
        if (new_link.length() == 0) {
            showMessage("Please add email address.").setImageResource(R.drawable.ic_done_message_error);
            if (ll_contents_bg != null)
                ll_contents_bg.setBackgroundColor(getColorWrapper(this, R.color.red));
        } else if (!isEmailValid(new_link)) {
            showMessage("Invalid Email").setImageResource(R.drawable.ic_done_message_error);
            if (ll_contents_bg != null)
                ll_contents_bg.setBackgroundColor(getColorWrapper(this, R.color.red));
        } else if (integration_key_.length() > 0) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(integration_key_, new_link);
            ed.apply();

            // Tag "1" marks a success message, so okMessage closes the screen with RESULT_OK.
            showMessage("Email saved successfully.").setTag("1");
        }
    }

    public void deleteConnection(View v) {
        SharedPreferences.Editor ed = prefs.edit();
        // Writes an empty string instead of removing the key, so the key still exists and
        // IntegrationsActivity shows it as not connected.
        ed.putString(integration_key_, "");
        ed.apply();

        showMessage("Email deleted successfully.").setTag("1");
    }

    @Override
    public void okMessage(View v) {
        // This class tags its success messages "1"; for them the caller gets RESULT_OK, which
        // IntegrationsActivity uses to refresh its list. The inherited handling runs either way.
        if(v.getTag().toString().equalsIgnoreCase("1")){
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
        }
        super.okMessage(v);
    }
}
