/*
 * Shows and edits one location's text-message lead settings: an SMS-leads switch, a message
 * template and one or more cell phone numbers. onCreate reads two indexes from the intent, takes
 * the campaign and the location from AppController's shared lists, fills the form and loads the
 * campaign's script-step field names as tappable rows. Tapping a row opens a dialog whose label,
 * once confirmed, appends a bracketed placeholder to the template. updatePhoneNumber validates the
 * numbers and posts the whole location record after token verification. The flags is_keyboard,
 * isTopET and is_up are shared by the touch, back-key and scroll handlers to keep the keyboard,
 * the field margins and the collapsing header consistent.
 */
package com.obbevik.com.section_locations;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.custom_views.EditTextBackEvent;
import com.obbevik.com.model.CampaignFilter;
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on members inherited from SideMenu: prefs, layoutInflater, rl_message, rl_selected,
 * tv_message_text, ll_contents_bg and the showMessage, hideKeyboard, showLoading and hideLoading
 * helpers.
 */
public class TextMessageSettingsActivity extends SideMenu {

    TextView tv_section_title, tv_campaign_name;
    EditTextBackEvent et_enter_your_cell_phone_number, et_custom_fields, et_label_text;
    SwitchCompat s_SmsLeads;
    RelativeLayout rl_header;
    /**
     * Height of the logo area in pixels; it is both the scroll distance that collapses the header
     * and how far gotoUp moves it.
     */
    int note_logo_height_valueInPixels;
    private int mTotalScrolled = 0;
    /**
     * True while the header is collapsed; it stops the scroll observer from starting the same
     * animation again on every scroll event.
     */
    boolean is_up = false;
    /**
     * Index into AppController's campaignFilterArrayList for the campaign whose script fields are
     * listed.
     */
    int selected_index = 0;
    LinearLayout ll_campaign_message_name;
    PtrClassicFrameLayout ptrFrame;
    DepartmentLocation departmentLocation;
    /**
     * Field names from the scriptsteps response, kept without duplicates and sorted
     * case-insensitively by parseResponse.
     */
    ArrayList<String> fieldName;
    /**
     * Index into AppController's departmentLocationArrayList for the location being edited and
     * later posted.
     */
    int location_index = 0;
    CampaignFilter campaignFilter = null;
    CustomScrollView customScrollView;
    /**
     * Set when one of the text fields has asked for the soft keyboard; touch handlers check it so
     * a second tap does not toggle the keyboard closed again.
     */
    boolean is_keyboard = false;

    /**
     * Keyboard height in pixels read from prefs; it stays 0 when the preference is absent or
     * reading it throws.
     */
    int keyboard_height = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_text_message_settings);

        // Set before initDrawerLayout, presumably so the inherited drawer code can find it during
        // setup.
        rl_selected = (RelativeLayout) findViewById(R.id.rl_locations);
        initDrawerLayout();

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // getDimension returns a float in pixels, and the cast truncates it, so 96.7 px becomes
        // 96.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        tv_campaign_name = (TextView) findViewById(R.id.tv_campaign_name);

        ll_campaign_message_name = (LinearLayout) findViewById(R.id.ll_campaign_message_name);

        s_SmsLeads = (SwitchCompat) findViewById(R.id.s_SmsLeads);

        // Only isSmsLeads changes here; nothing is sent until updatePhoneNumber posts the value.
        s_SmsLeads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    isSmsLeads = true;
                    Log.d("s_integrations", "true");
                } else {
                    isSmsLeads = false;
                    Log.d("s_integrations", "false");
                }
            }
        });
        // Created before the first request so that parseResponse always has a list to add to.
        fieldName = new ArrayList<>();
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("selected_index")) {
                    selected_index = bundle.getInt("selected_index");
                }
                if (bundle.containsKey("position")) {
                    location_index = bundle.getInt("position");
                }
            }
            Log.d("bundle", selected_index + "=" + location_index);
            // Both indexes default to 0 when the extras lack them. If this lookup throws,
            // campaignFilter stays null and getScriptSteps sends nothing.
            campaignFilter = AppController.getInstance().campaignFilterArrayList.get(selected_index);
            tv_campaign_name.setText(campaignFilter.getCampaignName());
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        // The loading indicator is hidden by the request callbacks, or by processFail when token
        // verification fails.
        showLoading();
        getScriptSteps();

        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        // Two thresholds give hysteresis: the header collapses once scrollY passes the logo height
        // and expands only when scrollY is back at exactly 0. With a 96 px logo, scrolling to 97
        // collapses it, and scrolling back to 50 leaves it collapsed.
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int scrollY) {
                mTotalScrolled = scrollY;
                if (scrollY == 0 && is_up) {
                    is_up = false;
                    gotoDown();
                } else if (scrollY > note_logo_height_valueInPixels && !is_up) {
                    is_up = true;
                    gotoUp();
                }
            }
        });

        // Pull-to-refresh repeats the script-steps request through ptrDefaultHandler.
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);

        try {
            // Read before et_custom_fields is set up, because isKeyBoardUp uses this height to
            // lift the field above the keyboard.
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cursor stays hidden until the first tap, so the field looks read-only until the
        // keyboard opens.
        et_custom_fields = (EditTextBackEvent) findViewById(R.id.et_custom_fields);
        et_custom_fields.setCursorVisible(false);
        et_custom_fields.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While the keyboard is up, a press inside the field stops the scroll view from
                // taking the gesture, so drags move the cursor or selection instead of scrolling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (is_keyboard) {
                        customScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // The release either opens the keyboard on the first tap or just hands touch
                // interception back to the scroll view; returning true consumes the event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!is_keyboard) {
                        is_keyboard = true;
                        et_custom_fields.setCursorVisible(true);
                        et_custom_fields.requestFocus();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The 200 ms delay gives requestFocus time to settle before
                                // SHOW_FORCED toggles the keyboard.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    }
                                }, 200);
                            }
                        });
                        // Adds the bottom margin and scrolls to the end so the field sits above
                        // the keyboard.
                        isKeyBoardUp(true);

                    }
                    // Runs on every release, so a press made while the keyboard was open cannot
                    // leave interception disabled.
                    customScrollView.requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                return false;
            }

        });
        // The back key has already closed the keyboard, so this only resets the flag, focus and
        // margin without calling hideKeyboard.
        et_custom_fields.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                is_keyboard = false;
                et_custom_fields.clearFocus();
                isKeyBoardUp(false);
            }
        });

        // Shares is_keyboard with the message field, but unlike it this one collapses the header
        // (gotoUpET) instead of changing a margin.
        et_enter_your_cell_phone_number = (EditTextBackEvent) findViewById(R.id.et_enter_your_cell_phone_number);
        et_enter_your_cell_phone_number.setCursorVisible(false);

        // gotoDownET gets null because the back key has already closed the keyboard, so
        // hideKeyboard is skipped.
        et_enter_your_cell_phone_number.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                gotoDownET(null);
            }
        });
        // Returns true on release and ignores further taps while is_keyboard is set, so the
        // keyboard is not toggled shut by a second tap.
        et_enter_your_cell_phone_number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!is_keyboard) {
                        is_keyboard = true;
                        et_enter_your_cell_phone_number.requestFocus();
                        gotoUpET();
                    }
                    return true;
                }
                return false;
            }
        });
        // Runs after both text fields are set up, because it writes into them; an out-of-range
        // location_index throws here.
        updateScreen(location_index);
    }

    /**
     * True while the phone-number field owns the keyboard, so hideAll knows which restore path to
     * take.
     */
    Boolean isTopET = false;
    /**
     * Mirrors the switch; updateScreen sets it from the stored location and the listener keeps it
     * in step with user changes.
     */
    Boolean isSmsLeads = false;

    /**
     * Takes no action unless a field has the keyboard open. The phone field's path restores its
     * hint and the header, while the message field's path hides the keyboard and removes the extra
     * bottom margin.
     */
    public void hideAll(View view) {

        Log.d("hideAll", is_keyboard + "=" + isTopET);
        if (is_keyboard) {

            if (isTopET) {
                gotoDownET(view);
            } else {
                hideKeyboard(view);
                is_keyboard = false;
                et_custom_fields.clearFocus();
                isKeyBoardUp(false);
            }
        }
    }

    /**
     * Clearing an empty field's hint leaves a blank field ready for typing, and gotoUp collapses
     * the header so the field stays visible above the keyboard.
     */
    public void gotoUpET() {
        isTopET = true;
        if (et_enter_your_cell_phone_number.getText().length() == 0) {
            et_enter_your_cell_phone_number.setHint("");
        }
        et_enter_your_cell_phone_number.setCursorVisible(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }, 200);
            }
        });
        gotoUp();
    }

    /**
     * Called with a view from hideAll, which needs the keyboard hidden, and with null from the
     * back-key listener, where the keyboard is already gone.
     */
    public void gotoDownET(View view) {
        isTopET = false;
        if (is_keyboard) {
            is_keyboard = false;
            if (view != null) {
                hideKeyboard(view);
            }

            // Restores the hint that gotoUpET cleared, but only while the field is still empty.
            if (et_enter_your_cell_phone_number.getText().length() == 0) {
                et_enter_your_cell_phone_number.setHint(R.string.enter_your_cell_phone_numbers);
            }
            et_enter_your_cell_phone_number.setCursorVisible(false);
            gotoDown();
        }
    }

    /**
     * Raising the keyboard adds a bottom margin of keyboard_height minus note_bottom_height, so
     * with 800 px and 120 px the margin is 680 px; with the stored height at 0 it becomes -120.
     * Closing always resets the margin to 0.
     */
    private void isKeyBoardUp(boolean isUp) {
        Log.d("isKeyBoardUp", "=" + isUp);
        if (isUp) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) et_custom_fields.getLayoutParams();
            int note_bottom_height = (int) getResources().getDimension(R.dimen.note_bottom_height);
            mlp.bottomMargin = keyboard_height - note_bottom_height;
            et_custom_fields.setLayoutParams(mlp);

            // The delay lets the new margin take effect in layout before fullScroll moves to the
            // bottom.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            customScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 200);
                }
            });
        } else {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) et_custom_fields.getLayoutParams();
            mlp.bottomMargin = 0;
            et_custom_fields.setLayoutParams(mlp);
        }
    }

    // Exposes the header's top margin as the "marginTop" property for ObjectAnimator.
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        /**
         * Called by ObjectAnimator on each frame with the value for that frame; setting the layout
         * params again triggers a new layout pass.
         */
        public void setMarginTop(int topMargin) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            mlp.topMargin = topMargin;
            rl_header.setLayoutParams(mlp);
            Log.d("topMargin", "=" + topMargin);
        }
    }

    /**
     * Moves the header's top margin from 0 to minus the logo height over 100 ms, which slides the
     * logo out of view.
     */
    public void gotoUp() {
        ObjectAnimator animator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        animator.setDuration(100);
        animator.start();
    }

    /**
     * Reverses gotoUp, taking the top margin from minus the logo height back to 0.
     */
    public void gotoDown() {
        ObjectAnimator animator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
        animator.setDuration(100);
        animator.start();
    }


    /**
     * On a pull it resets the scroll offset, brings a collapsed header back down, and re-requests
     * the field list; each request path calls ptrFrame.refreshComplete when it finishes.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            mTotalScrolled = 0;

            if (is_up) {
                is_up = false;
                gotoDown();
            }
            getScriptSteps();
        }

        @Override
        public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
            // The library helper allows a pull only when the content cannot scroll any further up.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * Hides the keyboard before finish and plays the reverse slide, matching the slide_in and
     * slide_out pair used in onCreate.
     */
    public void gotoBack(View view) {
        hideKeyboard(view);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Runs in two stages: Request_Manager first verifies the token, then the Token saved in the
     * prefs_login JSON is posted with the campaign's CampaignID to the scriptsteps endpoint.
     */
    private void getScriptSteps() {

        if (campaignFilter != null) {
            final Request_Manager request_manager = new Request_Manager(TextMessageSettingsActivity.this);
            request_manager.tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object response) {

                    // A missing prefs_login gives null, and the JSONObject constructor then throws
                    // into the catch below.
                    String prefs_login = prefs.getString("prefs_login", null);
                    try {
                        JSONObject jsonObject = new JSONObject(prefs_login);
                        if (jsonObject.has("Token")) {
                            RequestParams requestParams = new RequestParams();
                            requestParams.put("Token", jsonObject.getString("Token"));
                            requestParams.put("CampaignID", campaignFilter.getCampaignID());

                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setTimeout(AppConstants.req_timeout);
                            client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                            // AsyncHttpClient delivers these callbacks on the thread that started
                            // the request, which is why they touch views directly.
                            client.post(AppConstants.scriptsteps, requestParams, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    hideLoading();
                                    // The bytes are decoded with the platform's default charset.
                                    String response = new String(bytes);
                                    Log.d("onSuccess", "=" + response);
                                    parseResponse(response);
                                    ptrFrame.refreshComplete();

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    hideLoading();
                                    showMessage("Could not receive Response.");
                                    ptrFrame.refreshComplete();
                                }
                            });
                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void processFail(Object response) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                    ptrFrame.refreshComplete();
                }
            });
        }
    }

    /**
     * The response must be a JSON array of objects with a FieldName. Entries without it are
     * skipped one by one, and an unparsable body leaves the list as it was before the rows are
     * rebuilt.
     */
    private void parseResponse(String response) {
        try {

            JSONArray jsonResponse = new JSONArray(response);
            if (jsonResponse.length() > 0) {
                for (int i = 0; i < jsonResponse.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonResponse.getJSONObject(i);

                        String strFieldName = jsonObject.getString("FieldName");

                        // Names that are empty after trimming are dropped, but the rest are stored
                        // untrimmed.
                        if (!strFieldName.trim().equalsIgnoreCase("")) {
                            fieldName.add(strFieldName);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }
        // Refreshes append to the same list, so this pass removes repeats. Feeding it [Phone,
        // Email, Phone] yields [Phone, Email] in first-seen order, and the sort then makes it
        // [Email, Phone].
        LinkedHashSet<String> lhs = new LinkedHashSet<String>();
        lhs.addAll(fieldName);
        fieldName.clear();
        fieldName.addAll(lhs);
        Log.d("parseResponse", "=" + fieldName.size());

        // compareToIgnoreCase puts "city" and "City" next to each other; the LinkedHashSet keeps
        // them as two entries because it compares case-sensitively.
        Collections.sort(fieldName, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        showResponse();
    }

    /**
     * Rebuilds every row from fieldName, so the rows always match the latest parsed list.
     */
    private void showResponse() {
        // removeAllViewsInLayout removes the children without requesting a layout; the addView
        // calls that follow request one.
        ll_campaign_message_name.removeAllViewsInLayout();
        for (int i = 0; i < fieldName.size(); i++) {

            final String message = fieldName.get(i);
            final RelativeLayout row_location_content = (RelativeLayout) layoutInflater.inflate(R.layout.row_location_message, null);

            LinearLayout ll_message_main = (LinearLayout) row_location_content.findViewById(R.id.ll_message_main);

            TextView tv_message = (TextView) row_location_content.findViewById(R.id.tv_message);
            tv_message.setText(message);

            // The field name is stored as the row's tag, the kind of string createMessage reads
            // from a clicked view to title the dialog.
            ll_message_main.setTag(message);
            ll_campaign_message_name.addView(row_location_content);
        }
    }

    /**
     * Fills the screen from the stored location; the switch and isSmsLeads are set together, so
     * validation starts from the saved state.
     */
    private void updateScreen(int position) {

        departmentLocation = AppController.getInstance().departmentLocationArrayList.get(position);

        tv_section_title.setText("" + departmentLocation.getLocationName());

        if (departmentLocation.getSmsLeads()) {
            s_SmsLeads.setChecked(true);
            isSmsLeads = true;

        } else {
            s_SmsLeads.setChecked(false);
            isSmsLeads = false;
        }

        // Sets the stored message and number as the starting text that updatePhoneNumber posts
        // back.
        et_custom_fields.setText(departmentLocation.getSmsMessage());
        et_enter_your_cell_phone_number.setText(departmentLocation.getCellPhoneNumber());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 45 && resultCode == RESULT_OK) {
            showLoading();
            getScriptSteps();
        }
    }

    /**
     * Builds the label dialog for one field and adds it to rl_message. The field name is the
     * dialog text and is captured by the OK handler. If rl_message is null, nothing is shown.
     */
    protected void showMessageLocation(final String message) {
        if (rl_message != null) {
            rl_message.setVisibility(View.VISIBLE);

            RelativeLayout rl_message_location_ = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_message_location, null);

            tv_message_text = (TextView) rl_message_location_.findViewById(R.id.tv_message_text);
            ll_contents_bg = (LinearLayout) rl_message_location_.findViewById(R.id.ll_contents_bg);

            ImageButton ib_cancel_button_ = (ImageButton) rl_message_location_.findViewById(R.id.ib_cancel_button_);
            // Both dialog buttons wait 200 ms before acting.
            ib_cancel_button_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cancelMessageLocation(v);
                                }
                            }, 200);
                        }
                    });

                }
            });
            ImageButton ib_ok_button_ = (ImageButton) rl_message_location_.findViewById(R.id.ib_ok_button_);


            // Kept in a field so okMessageLocation and cancelMessageLocation can read and clear it
            // after the dialog's handlers return.
            et_label_text = (EditTextBackEvent) rl_message_location_.findViewById(R.id.et_label_text);
            et_label_text.setCursorVisible(false);

            // Only the shared flag is reset here, so the next tap on the label field opens the
            // keyboard again.
            et_label_text.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
                @Override
                public void onImeBack(EditTextBackEvent ctrl, String text) {
                    Log.d("onImeBack", "onImeBack");
                    is_keyboard = false;
                }
            });

            // This follows the same first-tap pattern as the message field: focus, show the
            // cursor, then force the keyboard after 200 ms.
            et_label_text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.d("is_keyboard", "=" + is_keyboard);
                        if (!is_keyboard) {
                            is_keyboard = true;
                            et_label_text.requestFocus();
                            et_label_text.setCursorVisible(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        }
                                    }, 200);
                                }
                            });
                        }
                        return true;
                    }
                    return false;
                }
            });

            tv_message_text.setText("" + message);
            ib_ok_button_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    okMessageLocation(v, message);
                                }
                            }, 200);
                        }
                    });

                }
            });
            rl_message.addView(rl_message_location_);
        }
    }

    /**
     * Hides the keyboard, clears the label field's focus and drops the reference, then passes the
     * view on to the inherited cancelMessage.
     */
    private void cancelMessageLocation(View view) {
        hideKeyboard(view);
        is_keyboard = false;
        et_label_text.clearFocus();
        et_label_text = null;
        cancelMessage(view);
    }

    /**
     * Appends "label: [FieldName]," to the message template, separated by a space when the
     * template already has text. With "Hi" in the template, label "Name" and field FirstName, the
     * result is "Hi Name: [FirstName],".
     */
    private void okMessageLocation(View view, String message) {
        hideKeyboard(view);
        is_keyboard = false;
        String title = et_label_text.getText().toString();
        if (title.trim().length() > 0) {

            String textField = et_custom_fields.getText().toString();
            // The Address field is matched case-insensitively and expands into five placeholders
            // instead of one.
            if (message.equalsIgnoreCase("Address")) {

                if (textField.length() > 0) {
                    textField = textField + " " + title + ": [Address1] [Address2], [City] [State] [ZipCode],";
                } else {
                    textField = title + ": [Address1] [Address2], [City] [State] [ZipCode],";
                }
            } else {
                if (textField.length() > 0) {
                    textField = textField + " " + title + ": [" + message + "],";
                } else {
                    textField = title + ": [" + message + "],";
                }
            }

            et_custom_fields.setText(textField);
            okMessage(view);

        } else {
            // Tag "1" makes okMessage remove only this warning, leaving the label dialog open.
            showMessage("Please add a label name.").setTag("1");
        }
        et_label_text.clearFocus();
        et_custom_fields.clearFocus();
        if (title.trim().length() > 0) {
            // Only a closed dialog lets go of its field; after "Please add a label name." it stays
            // open for another try.
            et_label_text = null;
        }
    }

    /**
     * The clicked view's tag is the field name the dialog shows; a view without a tag throws a
     * NullPointerException on toString.
     */
    public void createMessage(View view) {
        hideAll(view);
        showMessageLocation(view.getTag().toString());
    }

    @Override
    public void okMessage(View view) {
        String tag = view.getTag().toString();
        if (tag.equalsIgnoreCase("1")) {
            rl_message.removeViewAt(1);
        } else if (tag.equalsIgnoreCase("3")) {
            super.okMessage(view);
            setResult(RESULT_OK, new Intent());
            gotoBack(view);
        } else {
            super.okMessage(view);
        }
    }

    /**
     * Checks the numbers first. Only when every check passes does it verify the token and post the
     * full location record to the update endpoint.
     */
    public void updatePhoneNumber(View view) {
        final String cell_phone_number = et_enter_your_cell_phone_number.getText().toString();

        // The checks run in this order. A number is required only when SMS leads are on. Digits
        // and commas are checked whenever text is present. The leading '1' of each number and the
        // length are checked only with SMS leads on.
        if (isSmsLeads && cell_phone_number.trim().length() == 0) {
            showMessage("Phone number is required.");
        } else if (cell_phone_number.length() > 0 && !numberValidation(cell_phone_number)) {
            showMessage("Phone numbers can only contain numbers or commas.");
        } else if (isSmsLeads && cell_phone_number.length() > 0 && (cell_phone_number.charAt(0) != '1' || cell_phone_number.matches(".*,[^1,].*"))) {
            showMessage("Phone number should start with 1.");
        } else if (isSmsLeads && cell_phone_number.length() > 0 && !numberValidationLength(cell_phone_number)) {
            showMessage("Phone number must contain 11 digits.");
        } else {
            showLoading();
            final Request_Manager request_manager = new Request_Manager(TextMessageSettingsActivity.this);
            request_manager.tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object response) {

                    String prefs_login = prefs.getString("prefs_login", null);
                    try {
                        JSONObject jsonObject = new JSONObject(prefs_login);
                        if (jsonObject.has("Token")) {
                            RequestParams requestParams = new RequestParams();
                            requestParams.put("Token", jsonObject.getString("Token"));
                            requestParams.put("Table", "location");
                            // The other location fields are resent unchanged from
                            // departmentLocation; any empty string among them is sent as the
                            // literal text "NULL".
                            requestParams.put("LocationID", departmentLocation.getLocationID() + "");

                            if (departmentLocation.getLocationName().equalsIgnoreCase("")) {
                                requestParams.put("LocationName", "NULL");
                            } else {
                                requestParams.put("LocationName", departmentLocation.getLocationName() + "");
                            }

                            if (departmentLocation.getEmail().equalsIgnoreCase("")) {
                                requestParams.put("Email", "NULL");
                            } else {
                                requestParams.put("Email", departmentLocation.getEmail() + "");
                            }

                            if (departmentLocation.getPhoneNumber().equalsIgnoreCase("")) {
                                requestParams.put("PhoneNumber", "NULL");
                            } else {
                                requestParams.put("PhoneNumber", departmentLocation.getPhoneNumber() + "");
                            }

                            requestParams.put("FaxNumber", "" + (departmentLocation.getFaxNumber().equalsIgnoreCase("") ? "NULL" : departmentLocation.getFaxNumber()));

                            // The untrimmed text is sent. Blank input is allowed here only with
                            // SMS leads off, and it is then sent as "NULL".
                            if (cell_phone_number.length() > 0) {
                                requestParams.put("CellPhoneNumber", "" + cell_phone_number);
                            } else {
                                requestParams.put("CellPhoneNumber", "NULL");
                            }

                            requestParams.put("Address", "" + (departmentLocation.getAddress().equalsIgnoreCase("") ? "NULL" : departmentLocation.getAddress()));
                            requestParams.put("City", "" + (departmentLocation.getCity().equalsIgnoreCase("") ? "NULL" : departmentLocation.getCity()));
                            requestParams.put("State", "" + (departmentLocation.getState().equalsIgnoreCase("") ? "NULL" : departmentLocation.getState()));
                            requestParams.put("ZipCode", "" + (departmentLocation.getZipCode().equalsIgnoreCase("") ? "NULL" : departmentLocation.getZipCode()));
                            requestParams.put("EmailLeads", departmentLocation.getEmailLeads() + "");
                            requestParams.put("FaxLeads", departmentLocation.getFaxLeads() + "");
                            // Sent as the switch state at the time of the request, not the stored
                            // departmentLocation value.
                            requestParams.put("SmsLeads", isSmsLeads);
                            // A template that is only whitespace is sent as "NULL"; otherwise the
                            // untrimmed text is sent.
                            if (et_custom_fields.getText().toString().trim().equalsIgnoreCase("")) {
                                requestParams.put("SmsMessage", "NULL");
                            } else {
                                requestParams.put("SmsMessage", "" + et_custom_fields.getText().toString());
                            }

                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setTimeout(AppConstants.req_timeout);
                            client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                            client.post(AppConstants.update, requestParams, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    hideLoading();
                                    String response = new String(bytes);
                                    Log.d("onSuccess", "=" + response);
                                    System.out.print(response);
                                    // Tag "3" selects the okMessage branch that sets RESULT_OK and
                                    // closes the screen.
                                    showMessage("Text message updated successfully.").setTag("3");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    hideLoading();
                                    showMessage("Could not receive Response.");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Here a missing or unreadable prefs_login hides the loading indicator and
                        // shows the error message.
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }

                }

                @Override
                public void processFail(Object response) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });
        }

    }

    /**
     * Every comma-separated part must be exactly 11 characters long. split drops trailing empty
     * parts, so "15551234567," counts as one number and passes.
     */
    private Boolean numberValidationLength(String code) {
        Boolean result = true;
        String numbers[] = code.split(",");
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i].length() != 11) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Returns false on the first part that is not all digits. "1555,2" passes, while "1555-2"
     * fails.
     */
    private Boolean numberValidation(String code) {
        Boolean result = true;
        String numbers[] = code.split(",");
        for (int i = 0; i < numbers.length; i++) {
            if (!TextUtils.isDigitsOnly(numbers[i])) {
                result = false;
                break;
            }
        }
        return result;
    }
}
