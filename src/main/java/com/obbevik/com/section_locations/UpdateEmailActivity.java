/*
 * Lets the user edit the email address and email-leads flag of one department location, chosen by
 * index from AppController's shared location list, and then posts the whole location record to the
 * update endpoint. onCreate reads the index from the launching intent and fills the name label,
 * email field and switch from that location. It also wires touch and back-key handlers that raise
 * and lower the input area around the soft keyboard, using a keyboard height stored in
 * preferences. updateEmail validates the input, verifies the token, builds form parameters from
 * the stored location plus the edited email and switch state, and on success shows a message
 * tagged "1". okMessage treats that tag as the signal to return RESULT_OK and close.
 */
package com.obbevik.com.section_locations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.EditTextBackEvent;
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Members used here but not declared in this class, such as prefs, showMessage, showLoading,
 * hideKeyboard and isEmailsValid, are inherited from SideMenu.
 */
public class UpdateEmailActivity extends SideMenu {

    EditTextBackEvent et_Email;
    RelativeLayout et_parent,rl_header;
    TextView tv_location_name;
    SwitchCompat s_integrations;

    int note_logo_height_valueInPixels;

    /**
     * Position in AppController's departmentLocationArrayList, parsed from the "selected_index"
     * string extra.
     */
    int selected_index;

    /**
     * True while the input area is raised, so the touch handler raises it only once and gotoDown
     * lowers it only when it is up.
     */
    boolean is_keyboard = false;
    /**
     * Keyboard height in pixels from "prefs_keyboard_height", defaulting to 0, used as the base
     * for the raised bottom margin.
     */
    int keyboard_height = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_update_email);

        rl_selected = (RelativeLayout) findViewById(R.id.rl_locations);
        initDrawerLayout();

        try {
            // If the key is missing the value stays 0, and gotoUp then sets a negative margin,
            // e.g. 0 - 120 = -120 px.
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        et_parent = (RelativeLayout) findViewById(R.id.et_parent);
        tv_location_name = (TextView) findViewById(R.id.tv_location_name);

        et_Email = (EditTextBackEvent) findViewById(R.id.et_Email);

        try {
            // A non-numeric extra or an out-of-range index throws here and is only logged, leaving
            // departmentLocation null and the fields unset.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("selected_index")) {
                    selected_index = Integer.parseInt(bundle.getString("selected_index"));
                    departmentLocation = AppController.getInstance().departmentLocationArrayList.get(selected_index);

                    // The "" + concatenation turns a null value into the text "null" instead of
                    // throwing.
                    tv_location_name.setText("" + departmentLocation.getLocationName());
                    et_Email.setText("" + departmentLocation.getEmail());
                }
            }
        } catch (Exception ex) {
            Log.d("Error", "" + ex.getMessage());
        }

        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        // The cursor stays hidden until the field is tapped; gotoUp shows it and gotoDown hides it
        // again.
        et_Email.setCursorVisible(false);

        // When the back key closes the keyboard, gotoDown(null) restores the layout but skips
        // hideKeyboard, because the keyboard is already closing.
        et_Email.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                gotoDown(null);
            }
        });

        // On finger lift, only the first tap raises the area and opens the keyboard. Returning
        // true consumes every ACTION_UP, so the EditText's own click handling never runs, while
        // all other actions fall through to default handling.
        et_Email.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!is_keyboard) {
                        is_keyboard = true;
                        et_Email.requestFocus();
                        gotoUp();
                    }
                    return true;
                }
                return false;
            }
        });

        s_integrations = (SwitchCompat) findViewById(R.id.s_integrations);
        // Keeps isEmailLeads in step with the switch, whether the user toggles it or the code
        // below calls setChecked.
        s_integrations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()){
                    isEmailLeads = true;
                    Log.d("s_integrations","true");
                }else {
                    isEmailLeads = false;
                    Log.d("s_integrations","false");
                }
            }
        });

        // Runs after the listener is attached, so setChecked also fires it. With no location, the
        // switch keeps its layout default and isEmailLeads stays false.
        try {
            if (departmentLocation!=null){
                if (departmentLocation.getEmailLeads()){
                    s_integrations.setChecked(true);
                    isEmailLeads = true;
                }else {
                    s_integrations.setChecked(false);
                    isEmailLeads = false;
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Stays null when no valid index was passed; updateEmail needs it set, since it reads its
     * fields without a null check.
     */
    DepartmentLocation departmentLocation = null;

    /**
     * Only the success message from updateEmail is tagged "1". Its OK button closes the screen
     * with RESULT_OK and a slide-down animation; any other message is just dismissed by the
     * superclass.
     */
    @Override
    public void okMessage(View view) {
        if (view != null) {
            if (view.getTag().toString().equalsIgnoreCase("1")) {
                hideKeyboard(view);
                super.okMessage(view);
                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
            } else {
                super.okMessage(view);
            }
        }
    }

    /**
     * Closes without setting a result, using the same slide-down animation as a successful save.
     */
    public void gotoFinish(View view) {
        hideKeyboard(view);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }

    /**
     * Lifts the input container by setting its bottom margin to keyboard height minus the bottom
     * bar height, e.g. 800 - 120 = 680 px, so the field sits just above the keyboard.
     */
    public void gotoUp() {
        RelativeLayout.MarginLayoutParams marginLayoutParams = (RelativeLayout.MarginLayoutParams) et_parent.getLayoutParams();
        int bottom_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_bottom_height);

        marginLayoutParams.bottomMargin = keyboard_height - bottom_height_valueInPixels;
        et_parent.setLayoutParams(marginLayoutParams);

        if (et_Email.getText().length() == 0) {
            et_Email.setHint("");
        }
        et_Email.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(UpdateEmailActivity.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow flips the keyboard state, so calling it while the keyboard is
        // shown would hide it; the is_keyboard guard in the touch handler limits it to one call
        // per raise.
        imm.toggleSoftInputFromWindow(et_Email.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Undoes gotoUp only when the area is raised: resets the margin to 0, restores the hint if the
     * field is empty, and hides the cursor.
     */
    public void gotoDown(View view) {
        if (is_keyboard) {
            RelativeLayout.MarginLayoutParams marginLayoutParams = (RelativeLayout.MarginLayoutParams) et_parent.getLayoutParams();
            marginLayoutParams.bottomMargin = 0;
            et_parent.setLayoutParams(marginLayoutParams);

            is_keyboard = false;
            if (view != null) {
                hideKeyboard(view);
            }
            if (et_Email.getText().length() == 0) {
                et_Email.setHint(R.string.enter_your_email_address);
            }
            et_Email.setCursorVisible(false);
        }
    }

    /**
     * Wraps the header layout; setMarginTop writes the wrapped layout's top margin through its
     * MarginLayoutParams.
     */
    private static class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout layout) {
            this.rl_header = layout;
        }

        public void setMarginTop(int marginTop) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = marginTop;
            rl_header.setLayoutParams(layoutParams);
        }
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity stays in its
     * task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Leaves with a sideways slide rather than the slide-down used by gotoFinish and a successful
     * save.
     */
    public void gotoBack(View view) {
        hideKeyboard(view);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Mirrors the switch; it is sent as EmailLeads and decides whether an empty email is allowed.
     */
    Boolean isEmailLeads = false;

    /**
     * An empty email is rejected only when leads are on, and a non-empty one must pass
     * isEmailsValid. For example, "" with leads off passes and is sent as "NULL", while "abc"
     * fails as invalid.
     */
    public void updateEmail(View view) {
        final String txt_email = et_Email.getText().toString().trim();
        if(isEmailLeads && txt_email.length()==0){
            showMessage("Email is required!");
        }else if(( txt_email.length() > 0 ) && (!isEmailsValid(txt_email))){
            showMessage("Invalid Email").setImageResource(R.drawable.ic_done_message_error);
            // Tints the inherited message background red to mark an error.
            if(ll_contents_bg!=null) {
                ll_contents_bg.setBackgroundColor(getColorWrapper(getApplicationContext(),R.color.red));
            }
        }else {
            showLoading();

            // The token is verified first; the update request is built only in processSuccessful.
            final Request_Manager request_manager = new Request_Manager(UpdateEmailActivity.this);
            request_manager.tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object object) {
                    // Reads the saved login JSON, and the request is built only when it contains a
                    // "Token" key.
                    String loginResponse = prefs.getString("prefs_login", null);

                    try {
                        final JSONObject jsonObject = new JSONObject(loginResponse);
                        if(jsonObject.has("Token")){

                            RequestParams params = new RequestParams();
                            params.put("Token",jsonObject.getString("Token"));
                            // Table "location" plus every field of the stored record is sent, so
                            // the server gets the full row. Empty strings are sent as the literal
                            // "NULL".
                            params.put("Table","location");
                            params.put("LocationID",""+departmentLocation.getLocationID());

                            if(departmentLocation.getLocationName().equalsIgnoreCase("")){
                                params.put("LocationName","NULL");
                            }else{
                                params.put("LocationName",""+departmentLocation.getLocationName());
                            }

                            if (txt_email.length() > 0) {
                                params.put("Email", "" + txt_email);
                            } else {
                                params.put("Email", "NULL");
                            }

                            if(departmentLocation.getPhoneNumber().equalsIgnoreCase("")){
                                params.put("PhoneNumber","NULL");
                            }else{
                                params.put("PhoneNumber",""+departmentLocation.getPhoneNumber());
                            }

                            // Fax is the only field checked for null here; null and empty both
                            // send "NULL".
                            if(departmentLocation.getFaxNumber()!=null) {
                                params.put("FaxNumber", "" + (departmentLocation.getFaxNumber().equalsIgnoreCase("") ? "NULL" : departmentLocation.getFaxNumber()));
                            }else{
                                params.put("FaxNumber", "NULL");
                            }

                            params.put("CellPhoneNumber",""+(departmentLocation.getCellPhoneNumber().equalsIgnoreCase("")?"NULL":departmentLocation.getCellPhoneNumber()));
                            params.put("Address",""+(departmentLocation.getAddress().equalsIgnoreCase("")?"NULL":departmentLocation.getAddress()));
                            params.put("City",""+(departmentLocation.getCity().equalsIgnoreCase("")?"NULL":departmentLocation.getCity()));
                            params.put("State",""+(departmentLocation.getState().equalsIgnoreCase("")?"NULL":departmentLocation.getState()));
                            params.put("ZipCode",""+(departmentLocation.getZipCode().equalsIgnoreCase("")?"NULL":departmentLocation.getZipCode()));

                            // EmailLeads is sent as a boolean taken from the switch, while
                            // FaxLeads and SmsLeads are sent as strings taken unchanged from the
                            // record.
                            params.put("EmailLeads",isEmailLeads);

                            params.put("FaxLeads",""+departmentLocation.getFaxLeads());

                            params.put("SmsLeads",""+departmentLocation.getSmsLeads());

                            String sms_message = "NULL";
                            if (!departmentLocation.getSmsMessage().equalsIgnoreCase("")) {
                                sms_message = departmentLocation.getSmsMessage();
                            }
                            params.put("SmsMessage",""+sms_message);

                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setTimeout(AppConstants.req_timeout);
                            client.addHeader("Content-Type", "application/x-www-form-urlencoded");

                            // Posts as a URL-encoded form to AppConstants.update with the shared
                            // timeout. The response body is only logged, not parsed, so any
                            // success callback shows the success message.
                            client.post(AppConstants.update, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                    hideLoading();

                                    String response = new String(bytes);
                                    Log.d("onSuccess","="+response);
                                    System.out.print(response);

                                    // The "1" tag makes okMessage close the screen with RESULT_OK
                                    // once the user confirms.
                                    showMessage("Email updated successfully.").setTag("1");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    hideLoading();
                                    showMessage("Could not receive Response.");
                                }
                            });
                        }
                    }catch (Exception e){
                        // Catches any exception while building the request, such as malformed
                        // login JSON.
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                }

                @Override
                public void processFail(Object object) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });
        }
    }
}
