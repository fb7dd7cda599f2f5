/*
 * Lets the user pick a new status for a call chosen from the shared call list and posts that
 * change to the server. onCreate reads the list index and the current status from the intent
 * extras, looks up the CallDetail in AppController's shared list, and showHeader fills in the
 * caller details and pre-checks the matching radio button. checkCampaign moves the check and
 * highlight to the tapped button and takes the new status from its tag. applyStatusChange verifies
 * the token before posting the old and new status. On a "success" reply, showResult tags the OK
 * button "1", and okMessage then returns RESULT_OK to the caller.
 */
package com.obbevik.com.section_calls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.model.CallDetail;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ChangeStatusActivity extends MethodsActivity {

    TextView tv_name, tv_date_time, tv_phone_number;
    /**
     * Stays null when the extras lack "selected_index" or the lookup throws, and the header then
     * shows no caller details.
     */
    CallDetail selectedCallDetail = null;
    /**
     * previous_call_status is the status the screen opened with and is sent as FromStatus;
     * current_status starts equal to it and changes with each radio tap. The default "New" matches
     * none of the three buttons, so nothing is pre-checked.
     */
    String previous_call_status = "New", current_status = "New";
    int selected_index = -1;
    /**
     * Remembers the currently checked button so checkCampaign can uncheck and recolor it before
     * checking another.
     */
    RadioButton pre_checked = null;

    RadioButton rb_open, rb_working, rb_completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every exit path reverses this with the stay/slid_out_down pair.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_change_status);
        initMessagesActivity();

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);

        rb_open = (RadioButton) findViewById(R.id.rb_open);
        rb_working = (RadioButton) findViewById(R.id.rb_working);
        rb_completed = (RadioButton) findViewById(R.id.rb_completed);

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("selected_index")) {
                selected_index = bundle.getInt("selected_index");
                previous_call_status = bundle.getString("call_status");
                current_status = previous_call_status;
                // An index outside the shared list throws; the catch below only logs it, so the
                // screen stays open with an empty header.
                selectedCallDetail = AppController.getInstance().callDetailArrayList.get(selected_index);
                showHeader();
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }
    }

    private void showHeader() {
        if (selectedCallDetail != null) {
            String callerFullName = selectedCallDetail.getFirstName() + " " + selectedCallDetail.getLastName();
            // With both names empty the joined string is " ", which trims to length 0, so the
            // placeholder is shown.
            if (callerFullName.trim().length() > 0)
                tv_name.setText(callerFullName.trim());
            else
                tv_name.setText("No Name Provided");

            tv_date_time.setText(selectedCallDetail.getCreated() + " " + selectedCallDetail.getTimeZone());

            tv_phone_number.setText("Called from " + selectedCallDetail.getPhoneNumber());
        }

        // Case-insensitive mapping: "Open" checks rb_open, "Pending" checks rb_working, "Closed"
        // checks rb_completed; any other value leaves pre_checked null.
        if (previous_call_status.equalsIgnoreCase("Open")) {
            rb_open.setChecked(true);
            pre_checked = rb_open;
        } else if (previous_call_status.equalsIgnoreCase("Pending")) {
            rb_working.setChecked(true);
            pre_checked = rb_working;
        } else if (previous_call_status.equalsIgnoreCase("Closed")) {
            rb_completed.setChecked(true);
            pre_checked = rb_completed;
        }
    }

    public void checkCampaign(View v) {
        // The cast requires the clicked view to be a RadioButton, and its tag text becomes the
        // ToStatus sent to the server.
        RadioButton rb = (RadioButton) v;
        if (pre_checked != null) {
            pre_checked.setChecked(false);
            // The old button is reset to black while the new one gets the highlight color, so only
            // one looks selected.
            pre_checked.setTextColor(getColorWrapper(getApplicationContext(), R.color.black));
        }
        rb.setChecked(true);
        rb.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
        pre_checked = rb;

        current_status = rb.getTag().toString();
    }

    public void gotoFinish(View v) {
        hideKeyboard(v);

        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }

    public void applyStatusChange(View v) {
        // hideLoading is called in both HTTP callbacks, in the catch and in processFail.
        showLoading();

        new Request_Manager(this).tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object object) {
                // A parse failure of the stored login JSON lands in the catch below and shows the
                // generic message.
                String login_data = prefs.getString("prefs_login", null);
                try {
                    JSONObject jsonObj = new JSONObject(login_data);

                    if (jsonObj.has("Token")) {
                        String token = jsonObj.getString("Token");

                        RequestParams requestParams = new RequestParams();
                        requestParams.put("Token", token);
                        requestParams.put("LeadID", "" + selectedCallDetail.getLeadID());
                        requestParams.put("Table", "leadupdate");
                        // For example, moving from Open to Closed sends "Status changed from Open
                        // to Closed".
                        requestParams.put("Comments", "Status changed from " + previous_call_status + " to " + current_status);
                        requestParams.put("FromStatus", "" + previous_call_status);
                        requestParams.put("ToStatus", "" + current_status);

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

                        client.post(AppConstants.insert_status, requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();
                                String response = new String(responseBody);
                                Log.d("onSuccess", "=" + response);
                                showResult(response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                } catch (Exception e) {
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

    private void showResult(String response) {
        // Only a body equal to "success", in any letter case, counts as success; anything else,
        // including an empty body, shows the error message.
        if (response.equalsIgnoreCase("success")) {
            ImageButton ok_button = showMessage("Status updated successfully.");
            // Tag "1" marks the OK button as closing a successful update, so okMessage returns
            // RESULT_OK.
            if (ok_button != null)
                ok_button.setTag("1");
        } else {
            showMessage("Error sending status update request.");
        }
    }

    @Override
    public void okMessage(View v) {
        if (v != null) {
            if (v.getTag().toString().equalsIgnoreCase("1")) {
                // The tag is reset to "0" before the base class handles the click, so the success
                // mark does not stay on the button.
                v.setTag("0");
                super.okMessage(v);

                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
            } else {
                // Any other OK press also closes the screen, but without setting a result.
                hideKeyboard(v);
                super.okMessage(v);

                finish();
                overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
            }
        }
    }
}
