/*
 * Collects email recipients and hands the selected call's details, an optional direct link and an
 * optional downloaded audio recording to an email app through a share chooser. onCreate loads the
 * call from AppController's shared list by the index extra and wires the custom text field: a
 * touch raises the keyboard through gotoUp, and the IME back key lowers it through gotoDown. When
 * the screen height left over is smaller than the stored keyboard height, these slide the header
 * up or down by its contents height. sendEmail validates the input, builds call_link when asked,
 * then either opens the chooser directly or calls loadFile to download the recording first. The
 * sendEmail flag, cleared when the progress message's cancel button is pressed, decides whether a
 * finished download still opens the chooser.
 */
package com.obbevik.com.section_calls;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.custom_views.EditTextBackEvent;
import com.obbevik.com.model.CallDetail;
import com.obbevik.com.model.CallField;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class EmailMessageDetailsActivity extends MethodsActivity {

    EditTextBackEvent et_enter_your_email_address;

    TextView tv_name, tv_date_time, tv_phone_number;

    CallDetail selectedCallDetail = null;
    RelativeLayout rl_header;
    /**
     * Distance the header slides: its top margin animates between 0 and minus this value.
     */
    int header_contents_height_valueInPixels;
    RelativeLayout et_parent;

    /**
     * True between gotoUp and gotoDown; it guards both so the header moves only once per open and
     * close.
     */
    boolean is_keyboard = false;
    /**
     * Read from "prefs_keyboard_height" with default 0; at 0, isGotoUp returns false unless the
     * available height is negative, so the header never moves.
     */
    int keyboard_height = 0;

    CheckBox cb_include_direct_link_to_call, cb_attach_audio_file;

    /**
     * Rebuilt on each send; null leaves the Direct Link paragraph out of the body.
     */
    String call_link = null;

    /**
     * Set true when each download starts and false when the user cancels it through the progress
     * message; onSuccess checks it.
     */
    boolean sendEmail = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_email_message_details);
        initMessagesActivity();

        cb_include_direct_link_to_call = (CheckBox) findViewById(R.id.cb_include_direct_link_to_call);
        cb_attach_audio_file = (CheckBox) findViewById(R.id.cb_attach_audio_file);

        // Default VM policy, so file:// URIs can be passed to the mail client
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        et_enter_your_email_address = (EditTextBackEvent) findViewById(R.id.et_enter_your_email_address);
        et_parent = (RelativeLayout) findViewById(R.id.et_parent);

        // getDimension returns pixels as a float, and the cast truncates it.
        header_contents_height_valueInPixels = (int) getResources().getDimension(R.dimen.header_contents_height);

        try {
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("selected_index")) {
                int selected_index = bundle.getInt("selected_index");
                selectedCallDetail = AppController.getInstance().callDetailArrayList.get(selected_index);
                showHeader();
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        // The cursor stays hidden until gotoUp runs, so the field looks idle until it is touched.
        et_enter_your_email_address.setCursorVisible(false);
        et_enter_your_email_address.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                // Passing null makes gotoDown skip hideKeyboard and only restore the hint, the
                // cursor and the header.
                gotoDown(null);
            }
        });

        et_enter_your_email_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_UP consumes the tap, so focus and the keyboard come
                // only from the code here; other actions return false and pass on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!is_keyboard) {
                        is_keyboard = true;
                        et_enter_your_email_address.requestFocus();
                        gotoUp();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Subtracts the fixed-height parts from the screen height and compares the rest with the
     * keyboard height, for example 1920 - (72 + 1200) = 648, which is below a stored 800, so the
     * header slides.
     */
    private boolean isGotoUp() {
        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        int side_item_height = (int) getResources().getDimension(R.dimen.side_item_height);
        int note_logo_height = (int) getResources().getDimension(R.dimen.note_logo_height);
        int header_contents_height = (int) getResources().getDimension(R.dimen.header_contents_height);
        int call_detail_h = (int) getResources().getDimension(R.dimen.call_detail_h);
        int email_address_h = (int) getResources().getDimension(R.dimen.email_address_h);

        int status_bar_height = getStatusBarHeight();

        int available_height = windowHeight - (status_bar_height + side_item_height + note_logo_height
                + header_contents_height + call_detail_h + email_address_h);

        return (available_height < keyboard_height);
    }

    public void gotoUp() {

        // The hint is cleared only while the field is empty; gotoDown restores it.
        if (et_enter_your_email_address.getText().length() == 0)
            et_enter_your_email_address.setHint("");

        et_enter_your_email_address.setCursorVisible(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED with toggleSoftInputFromWindow shows the keyboard when it is hidden.
        imm.toggleSoftInputFromWindow(et_enter_your_email_address.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        if (isGotoUp()) {
            // ObjectAnimator finds setMarginTop on the helper through the "marginTop" name and
            // animates the header margin from 0 to minus the header height in 100 ms.
            ObjectAnimator translateAnimation = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{0, -header_contents_height_valueInPixels});
            translateAnimation.setDuration(100);
            translateAnimation.start();

        }
    }

    public void gotoDown(View v) {
        if (is_keyboard) {
            is_keyboard = false;

            if (v != null)
                hideKeyboard(v);

            if (et_enter_your_email_address.getText().length() == 0)
                et_enter_your_email_address.setHint(R.string.enter_your_email_address);

            et_enter_your_email_address.setCursorVisible(false);

            // Same test as gotoUp, so the header moves back only if it was moved up, provided the
            // screen height has not changed.
            if (isGotoUp()) {
                ObjectAnimator translateAnimation = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{-header_contents_height_valueInPixels, 0});
                translateAnimation.setDuration(100);
                translateAnimation.start();
            }
        }
    }

    private void showHeader() {
        if (selectedCallDetail != null) {
            String callerFullName = selectedCallDetail.getFirstName() + " " + selectedCallDetail.getLastName();
            if (callerFullName.trim().length() > 0)
                tv_name.setText(callerFullName.trim());
            else
                tv_name.setText("No Name Provided");

            tv_date_time.setText(selectedCallDetail.getCreated() + " " + selectedCallDetail.getTimeZone());

            tv_phone_number.setText("Called from " + selectedCallDetail.getPhoneNumber());
        }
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

    public void sendEmail(View v) {
        String emailsText = et_enter_your_email_address.getText().toString();
        // Checks run in order: empty input, then address format, then link and attachment choice.
        if (emailsText.trim().length() > 0) {
            if (isEmailsValid(emailsText)) {
                if (cb_include_direct_link_to_call.isChecked()) {
                    if (selectedCallDetail != null)
                        call_link = "http://calldesk.example/login.aspx?lid=" + getBase64(selectedCallDetail.getLeadID() + selectedCallDetail.getUCN());
                } else {
                    call_link = null;
                }

                if (cb_attach_audio_file.isChecked())
                    loadFile();
                else
                    sendEmailContactToEmailClient(null);
            } else {
                showMessage("Invalid Email");

                // ll_contents_bg comes from the base class and is tinted red to mark the invalid
                // input.
                if (ll_contents_bg != null)
                    ll_contents_bg.setBackgroundColor(getColorWrapper(this, R.color.red));
            }
        } else {
            showMessage("Please enter at least 1 email address");
        }
    }

    // Exposes the header's top margin as an animatable "marginTop" property
    private static class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl) {
            rl_header = rl;
        }

        /**
         * ObjectAnimator calls this on each frame; setting the layout params again makes the
         * header lay out at the new margin. The cast assumes the header's params are
         * MarginLayoutParams.
         */
        public void setMarginTop(int topMargin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            params.topMargin = topMargin;
            rl_header.setLayoutParams(params);
        }
    }

    private void sendEmailContactToEmailClient(String media_file_absolute_path) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("application/*");
        // The whole field text goes in as one entry, so several typed addresses reach the mail app
        // as a single string.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{et_enter_your_email_address.getText().toString()});
        if (media_file_absolute_path != null)
            email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(media_file_absolute_path)));
        email.putExtra(Intent.EXTRA_SUBJECT, getMessageSubject());
        email.setType("text/html");
        // Html.fromHtml turns the built HTML into styled text for the body.
        email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getMessageBody()));

        startActivity(Intent.createChooser(email, "Send email..."));
    }

    private String getMessageSubject() {
        // Fallback subject, which starts with a space, used when "prefs_account" is missing or
        // lacks ClientName.
        String messageSubject = " has sent you calls from SAS.";

        try {
            String account_data = prefs.getString("prefs_account", null);
            if (account_data != null) {
                JSONObject jsonObj = new JSONObject(account_data);
                messageSubject = jsonObj.getString("ClientName") + " has sent you calls from SAS.";
            }
        } catch (Exception e) {
            Log.d("Error", "getMessageSubject");
        }

        return messageSubject;
    }

    private String getMessageBody() {
        StringBuilder messageBody = new StringBuilder();

        // No campaign name when no call is selected. The field rows come from AppController's
        // callFieldArrayList, not from the selected call.
        String campaign_name = selectedCallDetail != null ? getCampaignNameFromID(selectedCallDetail.getCampaignID()) : "";
        messageBody.append("<strong>New SAS Call on Campaign:" + campaign_name + " </strong><br /><br />");
        // One line per field in AppController's shared list, with the name in blue followed by its
        // value.
        for (int i = 0; i < AppController.getInstance().callFieldArrayList.size(); i++) {
            CallField callField = AppController.getInstance().callFieldArrayList.get(i);
            messageBody.append("<font color=#3681CE>" + callField.getName() + ":</font> " + callField.getValue() + "<br />");
        }

        if (call_link != null) {
            messageBody.append("<br /><br /><font color=#3681CE>Direct Link:</font>");
            messageBody.append(" <a href=\"" + call_link + "\">" + call_link + "</a>");
        }

        return messageBody.toString();
    }

    private void loadFile() {

        // Reset so a cancel during an earlier download does not block this one.
        sendEmail = true;

        ImageButton attaching_btn = showMessage("Attaching audio: 0 KBs");
        // The message button becomes a cancel button: the icon changes, and tag "1" makes
        // okMessage clear sendEmail.
        attaching_btn.setImageResource(R.drawable.ic_cancel_message);
        attaching_btn.setTag("1");

        String login_data = prefs.getString("prefs_login", null);
        try {
            // createFile supplies the path the response body is written to.
            File myFile = new File(createFile());

            JSONObject jsonObj = new JSONObject(login_data);

            if (jsonObj.has("Token")) {
                String token = jsonObj.getString("Token");

                RequestParams requestParams = new RequestParams();
                requestParams.put("Token", "" + token);
                requestParams.put("LeadID", "" + selectedCallDetail.getLeadID());
                requestParams.put("UCN", "" + selectedCallDetail.getUCN());

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");

                Log.d("params", "=" + requestParams);

                // FileAsyncHttpResponseHandler streams the response body into myFile and reports
                // progress on the way.
                client.post(AppConstants.recording, requestParams, new FileAsyncHttpResponseHandler(myFile) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        Log.d("FileBB", "onFailure");
                        // Closes the progress message with a null view, which leaves sendEmail
                        // unchanged, and tells the user that no email was sent.
                        okMessage(null);
                        showMessage("Could not receive Response.");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Log.d("FileBB", "=" + file.getName());
                        // After a cancel the download still finishes, but the chooser is not
                        // opened.
                        if (sendEmail) {
                            sendEmailContactToEmailClient(file.getAbsolutePath());
                            // Closes the progress message once the chooser has been started.
                            okMessage(null);
                        }
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        String receivedSize = MethodsActivity.convertBytesToSuitableUnit(bytesWritten);
                        Log.d("FileBB", " onProgress " + receivedSize);
                        if (tv_message_text != null) {
                            // Updates the open progress message in place as bytes arrive.
                            tv_message_text.setText("Attaching audio: " + receivedSize);
                        }

                        super.onProgress(bytesWritten, totalSize);
                    }
                });
            }
        } catch (Exception e) {
            okMessage(null);
            showMessage("Could not receive Response.");
        }
    }

    @Override
    public void okMessage(View v) {
        // Only a button tagged "1", the progress message's cancel button, clears the flag; other
        // message buttons go straight to the base handling.
        if (v != null && v.getTag().toString().equalsIgnoreCase("1")) {
            sendEmail = false;
        }
        super.okMessage(v);
    }
}
