/*
 * Shows one call from the shared AppController list and lets the user add a text note to its lead.
 * onCreate fills the name, time and phone header from the position extra. It then wires the note
 * editor so that a tap, or a 500 ms delay, raises the editor through gotoUp, while the keyboard
 * back key lowers it through gotoDown; is_keyboard tracks which state is active. addNote verifies
 * the token through Request_Manager and then posts the note to the insert endpoint. okMessage
 * decides whether dismissing the result message closes the screen with RESULT_OK.
 */
package com.obbevik.com.section_calls;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.custom_views.EditTextBackEvent;
import com.obbevik.com.model.CallDetail;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SaveNoteActivity extends MethodsActivity
{
    EditTextBackEvent et_campaign_note;

    /**
     * Call at position in the shared list. It stays null if the extra is missing, not a number or
     * out of range, and then the header keeps its layout text.
     */
    CallDetail  callDetail;
    TextView    tv_note_date_time;
    TextView    tv_note_name;
    TextView    tv_phone_number;
    TextView    tv_note_title;
    RelativeLayout rl_header;
    /**
     * True while the editor is raised for typing. It is set before gotoUp and cleared in gotoDown,
     * so the delayed raise and repeated taps do nothing while it is set.
     */
    boolean     is_keyboard     = false;
    /**
     * Keyboard height in pixels saved under prefs_keyboard_height, 0 when never saved; gotoUp uses
     * it to lift the editor.
     */
    int         keyboard_height = 0;
    RelativeLayout et_parent;
    int position;
    int note_logo_height_valueInPixels;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_save_note);
        initMessagesActivity();

        try
        {
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        et_parent           = (RelativeLayout) findViewById(R.id.et_parent);
        tv_note_name        = (TextView) findViewById(R.id.tv_note_name);
        tv_note_date_time   = (TextView) findViewById(R.id.tv_note_date_time);
        tv_phone_number     = (TextView) findViewById(R.id.tv_phone_number);
        tv_note_title = (TextView) findViewById(R.id.tv_note_title);
        try
        {
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                if(extras.containsKey("position"))
                {
                    // The position arrives as a string extra and is parsed, so a non-numeric value
                    // throws and is only logged.
                    position = Integer.parseInt(extras.getString("position"));
                    callDetail = AppController.getInstance().callDetailArrayList.get(position);
                    // Example: first name "Ada" and an empty last name give "Ada ", which trims to
                    // "Ada". Both names empty give a single space, which trims to nothing and
                    // shows the placeholder.
                    String name = callDetail.getFirstName() + " " + callDetail.getLastName();
                    if(name.trim().length() > 0 )
                    {
                        tv_note_name.setText(name.trim());
                    }
                    else
                    {
                        tv_note_name.setText("No Name Provided");
                    }
                    tv_note_date_time.setText(callDetail.getCreated()+", " + callDetail.getTimeZone());


                    if(callDetail.getPhoneNumber().length() > 0)
                    {
                        tv_phone_number.setText("Called from "+callDetail.getPhoneNumber());
                    }
                    else
                    {
                        tv_phone_number.setText("Called from ......");
                    }
                }
            }

        }
        catch (Exception e)
        {
            Log.d("Error", "" + e.getMessage());
        }

        note_logo_height_valueInPixels  = (int) getResources().getDimension(R.dimen.note_logo_height);
        rl_header               = (RelativeLayout) findViewById(R.id.rl_header);
        et_campaign_note        = (EditTextBackEvent) findViewById(R.id.et_campaign_note);
        // The cursor stays hidden until gotoUp shows it.
        et_campaign_note.setCursorVisible(false);

        et_campaign_note.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener()
        {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text)
            {
                Log.d("onImeBack", "onImeBack");
                // Null view because the keyboard is already closing from the back key, so gotoDown
                // skips hideKeyboard.
                gotoDown(null);
            }
        });

        et_campaign_note.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean result = false;
                // Only the finger lift is consumed: returning true there stops the editor's own
                // handling of that event. Other actions return false and still reach the editor.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (!is_keyboard)
                    {
                        is_keyboard = true;
                        et_campaign_note.requestFocus();
                        gotoUp();
                    }
                    result = true;
                }
                return result;
            }
        });


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // onCreate already runs on the UI thread, so the Handler is bound to the main
                // looper. It raises the editor 500 ms later unless a tap already did, which is
                // checked through is_keyboard.
                new Handler().postDelayed(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!is_keyboard)
                                {
                                    et_campaign_note.setCursorVisible(false);
                                    is_keyboard = true;
                                    et_campaign_note.requestFocus();
                                    gotoUp();
                                }
                            }
                        },
                        500);
            }
        });

    }

    /**
     * Requires a non-blank note. The token is verified first, and only the success callback reads
     * the stored login Token and sends a leadupdate row that records the comment and moves the
     * lead from New to Open. Every failure branch hides the loader and shows the same error text:
     * failed verification, no Token key, an exception or an HTTP failure.
     */
    public void addNote(View view)
    {
        hideKeyboard(view);
        final String campaign_note = et_campaign_note.getText().toString();

        if(campaign_note.trim().length()  > 0 )
        {
            showLoading();
            new Request_Manager(SaveNoteActivity.this).tokenVerification(new Request_Response()
            {
                @Override
                public void processSuccessful(Object result)
                {
                    String session_data = prefs.getString("prefs_login", null);
                    try
                    {
                        JSONObject obj = new JSONObject(session_data);

                        if (obj.has("Token"))
                        {
                            String tokenValue = obj.getString("Token");

                            RequestParams params = new RequestParams();
                            params.put("Token", tokenValue);
                            params.put("Table", "leadupdate");
                            params.put("LeadID", "" + callDetail.getLeadID());
                            params.put("Comments", "" + campaign_note);
                            params.put("FromStatus", "New");
                            params.put("ToStatus", "Open");
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setTimeout(AppConstants.req_timeout);
                            client.addHeader("Content-Type","application/x-www-form-urlencoded");

                            client.post(AppConstants.insert, params, new AsyncHttpResponseHandler()
                            {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                                {
                                    Log.d("onSuccess", "=" + new String(response));
                                    hideLoading();
                                    showMessage("Note added successfully.");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                                {
                                    hideLoading();
                                    showMessage("Could not receive Response.");
                                }
                            });
                        }
                        else
                        {
                            hideLoading();
                            showMessage("Could not receive Response.");
                        }
                    }
                    catch (Exception e)
                    {
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                }

                @Override
                public void processFail(Object errormessage)
                {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });

        }
        else
        {
            ImageButton ok_button  = showMessage("Please add a note.");
            if(ok_button != null)
            {
                // Tagging this button lets okMessage close only the prompt and keep the screen
                // open for typing.
                ok_button.setTag("1");
            }
        }

    }

    /**
     * Decides what dismissing a message does. For tag "1" it only closes the dialog. For any other
     * tag it hides the keyboard, closes the dialog, returns RESULT_OK and closes the screen. A
     * null view does nothing, not even closing the dialog.
     */
    @Override
    public void okMessage(View v)
    {
        if(v != null )
        {
            // Tag "1" marks the "Please add a note." message, which only closes the dialog
            if (v.getTag().toString().equalsIgnoreCase("1"))
            {
                // Resetting the tag keeps a later message shown on the same button from being
                // taken for the empty-note prompt.
                v.setTag("0");
                super.okMessage(v);
            }
            else
            {
                hideKeyboard(v);
                super.okMessage(v);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
            }
        }
    }

    public void gotoFinish(View v)
    {
        hideKeyboard(v);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }

    /**
     * Raises the editor above the keyboard. Its bottom margin becomes keyboard_height minus the
     * bottom bar height, for example 800 - 120 = 680 px; with no saved height the margin is
     * negative by the bar height. It then clears the hint of an empty note, shows the cursor, asks
     * for the soft keyboard and slides the header up by the logo height over 100 ms.
     */
    public void gotoUp()
    {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)et_parent.getLayoutParams();
        int note_bottom_height = (int) getResources().getDimension(R.dimen.note_bottom_height);
        layoutParams.bottomMargin = keyboard_height-note_bottom_height;
        et_parent.setLayoutParams(layoutParams);
        if(et_campaign_note.getText().length() == 0)
        {
            et_campaign_note.setHint("");
        }
        et_campaign_note.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(et_campaign_note.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        // The property name "marginTop" makes ObjectAnimator call setMarginTop on the helper, so
        // renaming either one breaks the animation.
        ObjectAnimator animator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        animator.setDuration(100);
        animator.start();
    }

    // Exposes the header's top margin as an animatable "marginTop" property
    private static class RelativeLayoutAnimatorHelper
    {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header)
        {
            this.rl_header = rl_header;
        }

        /**
         * Called on each animation frame with the interpolated margin in pixels.
         */
        public void setMarginTop(int y)
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)rl_header.getLayoutParams();
            layoutParams.topMargin = y;
            rl_header.setLayoutParams(layoutParams);
        }
    }

    /**
     * Undoes gotoUp only while is_keyboard is set, so a second back event does nothing. It sets
     * the bottom margin back to 0, restores the hint when the note is empty, hides the cursor and
     * slides the header back from minus the logo height to 0.
     */
    public void gotoDown(View v)
    {
        if(is_keyboard)
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)et_parent.getLayoutParams();
            layoutParams.bottomMargin = 0;
            et_parent.setLayoutParams(layoutParams);
            is_keyboard = false;
            if(v != null)
            {
                hideKeyboard(v);
            }
            if(et_campaign_note.getText().length() == 0)
            {
                et_campaign_note.setHint(R.string.type_your_note_here);
            }
            et_campaign_note.setCursorVisible(false);

            ObjectAnimator animator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            animator.setDuration(100);
            animator.start();
        }

    }

    /**
     * Back sends the user to the home screen through a HOME intent instead of finishing, so this
     * activity stays in its task and no result is set.
     */
    @Override
    public void onBackPressed()
    {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);

    }
}
