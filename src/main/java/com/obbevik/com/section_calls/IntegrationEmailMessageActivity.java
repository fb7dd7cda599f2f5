/*
 * Lets the user mail a selected call to an integration address. onCreate reads the call index, the
 * recipient text and the integration view id from the launching intent, and labels the header.
 * sendEmail checks the recipient and sets call_link when the direct-link box is checked. It then
 * either opens the mail chooser at once or first downloads the call recording through loadFile.
 * sendEmailContactToEmailClient builds the intent from getMessageSubject and getMessageBody, which
 * reads the shared call field list from AppController. The sendEmail flag is reset by loadFile and
 * cleared by okMessage for the cancel button, and it decides whether a finished download still
 * opens the mail client.
 */
package com.obbevik.com.section_calls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.View;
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
import com.obbevik.com.model.CallDetail;
import com.obbevik.com.model.CallField;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class IntegrationEmailMessageActivity extends MethodsActivity
{
    /**
     * Call looked up from the shared list by the selected_index extra. It stays null when the
     * extra is absent or out of range, which drops the campaign name from the body and keeps
     * sendEmail from setting a direct link.
     */
    CallDetail selectedCallDetail = null;
    int integration_view_id;
    boolean   is_keyboard                       = false;
    int       keyboard_height                   = 0;
    RelativeLayout rl_header;
    TextView       tv_date_time;
    /**
     * Direct link for the body. getMessageBody adds it only when non-null, and sendEmail sets it
     * only when the link box is checked and a call is selected.
     */
    String         call_link                         = null;
    int            header_contents_height_valueInPixels;
    /**
     * Recipient text from the integration_email extra, used as given. isEmailsValid checks it, and
     * it is passed whole as the single EXTRA_EMAIL entry.
     */
    String integration_email_text;
    CheckBox cb_include_direct_link_to_call;
    CheckBox cb_attach_audio_file;
    /**
     * Whether a finished recording download should still open the mail chooser. loadFile sets it
     * true and the cancel path in okMessage sets it false.
     */
    boolean sendEmail = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Slides this screen up over the previous one; both finish paths pair it with the
        // slide-down exit.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_integration_email_message);
        initMessagesActivity();

        cb_include_direct_link_to_call = (CheckBox) findViewById(R.id.cb_include_direct_link_to_call);
        cb_attach_audio_file = (CheckBox) findViewById(R.id.cb_attach_audio_file);
        // Default VM policy, so file:// URIs can be passed to the mail client
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        header_contents_height_valueInPixels = (int) getResources().getDimension(R.dimen.header_contents_height);

        try
        {
            // The stored keyboard height defaults to 0 when it was never saved; a read failure is
            // only printed.
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                if (extras.containsKey("selected_index"))
                {
                    int index = extras.getInt("selected_index");
                    // An index outside the shared call list (empty again after the process was
                    // ended) leaves selectedCallDetail null, and the extras below are still read.
                    if (index >= 0 && index < AppController.getInstance().callDetailArrayList.size())
                    {
                        selectedCallDetail = AppController.getInstance().callDetailArrayList.get(index);
                    }
                }

                if (extras.containsKey("integration_email"))
                {
                    integration_email_text = extras.getString("integration_email");
                }
                // The header is labelled only when the view id extra is present; otherwise
                // tv_date_time keeps its layout text.
                if (extras.containsKey("integration_view_id"))
                {
                    integration_view_id = extras.getInt("integration_view_id");
                    showHeader();
                }
            }
        }
        catch (Exception e)
        {
            Log.d("Error", "" + e.getMessage());
        }
    }

    /**
     * Maps the tapped integration view id to the matching service name shown in the header; an id
     * with no case leaves the text unchanged.
     */
    private void showHeader()
    {
        switch (integration_view_id)
        {
            case R.id.ll_desk:
                tv_date_time.setText("Desk.com");
                break;
            case R.id.ll_help_scout:
                tv_date_time.setText("Help Scout");
                break;
            case R.id.ll_saleforce:
                tv_date_time.setText("Salesforce");
                break;
            case R.id.ll_zendesk:
                tv_date_time.setText("Zendesk");
                break;
        }
    }

    public void gotoFinish(View v)
    {
        hideKeyboard(v);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }

    /**
     * Entry point of the send button. call_link is settled before either branch, because the body
     * is only built when the intent is created, which may be after the download finishes. Example:
     * a valid address with both boxes checked sets the link and starts the download, and the
     * chooser opens from onSuccess.
     */
    public void sendEmail(View v)
    {
        String emailString = integration_email_text;
        if (emailString.trim().length() > 0)
        {
            if (isEmailsValid(emailString))
            {
                if (cb_include_direct_link_to_call.isChecked())
                {
                    if (selectedCallDetail != null)
                    {
                        call_link = "http://acmedesk.example/login.aspx?lid=" + getBase64(selectedCallDetail.getLeadID() + selectedCallDetail.getUCN());
                    }
                }
                else
                {
                    // Clearing here stops a link from an earlier send, made with the box checked,
                    // from reaching this message.
                    call_link = null;
                }

                if (cb_attach_audio_file.isChecked())
                {
                    loadFile();
                }
                else
                {
                    sendEmailContactToEmailClient(null);
                }
            }
            else
            {
                // Invalid address: shows the error and tints the contents background red; no
                // intent is started.
                showMessage("Invalid Email");
                if (ll_contents_bg != null)
                {
                    ll_contents_bg.setBackgroundColor(getColorWrapper(IntegrationEmailMessageActivity.this, R.color.red));
                }
            }
        }
        else
        {
            showMessage("Please enter at least 1 email address");
        }
    }

    /**
     * Builds one ACTION_SEND intent and hands it to a chooser; a null filePath means no
     * attachment. The body HTML is turned into styled text by Html.fromHtml.
     */
    private void sendEmailContactToEmailClient(String filePath)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The generic application type is used whether or not a file is attached.
        intent.setType("application/*");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{integration_email_text});
        if (filePath != null)
        {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getMessageSubject());
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getMessageBody()));
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Prefixes the fixed sentence with ClientName from the stored account JSON. With no stored
     * account, unparsable JSON or no ClientName key, the default is returned: the same sentence
     * with its leading space and no name.
     */
    private String getMessageSubject()
    {
        String subject = " has sent you calls from Acme.";
        try
        {
            String session_data = prefs.getString("prefs_account", null);
            if(session_data != null)
            {
                JSONObject json_obj = new JSONObject(session_data);
                subject = json_obj.getString("ClientName") + " has sent you calls from Acme.";
            }
        }
        catch (Exception e)
        {
            Log.d("Error", "getMessageSubject");
        }

        return subject;
    }

    /**
     * Builds the HTML body from a bold campaign title, then one "name: value" line per entry of
     * the shared callFieldArrayList in list order, then the direct link when set, then a rule and
     * the social links. Example: fields City=Oslo and Status=Open give two lines before the rule;
     * an empty list gives only the title.
     */
    private String getMessageBody()
    {
        StringBuilder sb = new StringBuilder();
        // No campaign name when no call is selected.
        String campaignTitle = selectedCallDetail != null ? getCampaignNameFromID(selectedCallDetail.getCampaignID()) : "";
        sb.append("<strong>New Acme Call on Campaign:" + campaignTitle + " </strong><br /><br />");
        for (int i = 0; i < AppController.getInstance().callFieldArrayList.size(); i++)
        {
            CallField callField = AppController.getInstance().callFieldArrayList.get(i);
            String name = callField.getName();
            String value = callField.getValue();
            // Names and values are put into the HTML as they are, so any markup characters in them
            // are read as HTML by Html.fromHtml.
            sb.append("<font color=#3681CE>" + name + ":</font> " + value + "<br />");
        }

        if (call_link != null)
        {
            sb.append("<br /><br /><font color=#3681CE>Direct Link:</font>");
            sb.append(" <a href="+call_link+">"+call_link+"</a> <br />");
        }

        sb.append("<hr>");
        sb.append("<br /><br />Find us on <a href=https://twitter.com/acmecalls>Twitter</a> &  <a href=https://www.facebook.com/AcmeCalls>Facebook</a>");
        return sb.toString();
    }

    /**
     * Downloads the selected call's recording into the file from createFile and opens the mail
     * chooser with it when the download is done. The message's button becomes a cancel button
     * tagged "1" so that okMessage can tell it apart. The request needs the Token from the stored
     * login JSON; without that key no request is made. Any exception while building the request
     * closes the message and shows the failure text.
     */
    private void loadFile()
    {
        // Reset on each attempt, so a cancel during an earlier download does not block this one.
        sendEmail = true;
        ImageButton iv_attachment = showMessage("Attaching audio: 0 KBs");
        iv_attachment.setImageResource(R.drawable.ic_cancel_message);
        iv_attachment.setTag("1");
        String session_data = prefs.getString("prefs_login", null);
        try
        {
            File file = new File(createFile());

            JSONObject obj = new JSONObject(session_data);

            if (obj.has("Token"))
            {
                String tokenValue = obj.getString("Token");

                RequestParams params = new RequestParams();
                params.put("Token", tokenValue);
                params.put("LeadID", "" + selectedCallDetail.getLeadID());
                params.put("UCN", "" + selectedCallDetail.getUCN());

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type","application/x-www-form-urlencoded");

                Log.d("params", "=" +params);
                // The handler writes the response body into file, and that file is what onSuccess
                // receives.
                client.post(AppConstants.recording, params, new FileAsyncHttpResponseHandler(file)
                {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response)
                    {
                        Log.d("FileBB", "onFailure");
                        // Closes the attaching message and says so; no email is opened when the
                        // download fails.
                        okMessage(null);
                        showMessage("Could not receive Response.");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file)
                    {
                        Log.d("FileBB", "=" + file.getName());
                        // A cancel tapped during the download cleared the flag, so the file is
                        // kept but no chooser opens.
                        if(sendEmail)
                        {
                            sendEmailContactToEmailClient(file.getAbsolutePath());
                            okMessage(null);
                        }
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize)
                    {
                        // Each progress update rewrites the message text with the bytes received
                        // so far, formatted by convertBytesToSuitableUnit.
                        String receivedSize   = convertBytesToSuitableUnit(bytesWritten);
                        Log.d("FileBB", " onProgress "+receivedSize);
                        if(tv_message_text != null)
                        {
                            tv_message_text.setText("Attaching audio: "+receivedSize);
                        }
                        super.onProgress(bytesWritten, totalSize);
                    }
                });
            }
        }
        catch (Exception e)
        {
            okMessage(null);
            showMessage("Could not receive Response.");
        }
    }

    /**
     * Intercepts message dismissal so the cancel button can stop a pending attachment. Every call,
     * including the null ones from the failure paths, still closes the message through the parent.
     */
    @Override
    public void okMessage(View v)
    {
        // Tag "1" marks the cancel button shown while the audio is attached
        if(v != null && v.getTag().toString().equalsIgnoreCase("1"))
        {
            sendEmail = false;
        }
        super.okMessage(v);
    }
}
