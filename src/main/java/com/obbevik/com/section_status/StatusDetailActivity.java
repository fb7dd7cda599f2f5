/*
 * Shows one call-status entry from AppController.callStatusArrayList, at the "selected_index"
 * extra, under a subtitle naming the campaign from campaignFilterArrayList at "_selected_index".
 * onCreate reads both extras before selectSection and before any list lookup, then fills the
 * remaining time, the expiry date in device time, and the notes. Deleting runs from
 * deleteStatus(View) to a confirmation, then okMessage, then a token check, then
 * deleteStatus(int), which posts a "Cancelled" status update and on success returns RESULT_OK and
 * closes. Scrolling the custom scroll view hides or shows the header through an isUp-guarded
 * margin animation.
 */
package com.obbevik.com.section_status;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;
import com.obbevik.com.util.CommonMethods;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class StatusDetailActivity extends SideMenu {
    TextView tv_expires_time, tv_date, tv_note;
    int note_logo_height_valueInPixels;

    RelativeLayout rl_header;
    CustomScrollView customScrollView;

    boolean isUp = false;
    /**
     * selected_index indexes callStatusArrayList and _selected_index indexes
     * campaignFilterArrayList. Both stay 0 when the extras are absent.
     */
    int selected_index, _selected_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_status_detail);

        try {
            Bundle extras = getIntent().getExtras();
            // Both values are read only when "selected_index" is present. A missing
            // "_selected_index" then reads as 0, the getInt default.
            if (extras != null && extras.containsKey("selected_index")) {
                selected_index = extras.getInt("selected_index");
                _selected_index = extras.getInt("_selected_index");
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }
        // The extras must be read first, because selectSection looks up the campaign name at
        // _selected_index.
        selectSection();
        initDrawerLayout();

        rl_header = findViewById(R.id.rl_header);
        tv_expires_time = findViewById(R.id.tv_expires_time);
        tv_date = findViewById(R.id.tv_date);
        tv_note = findViewById(R.id.tv_note);
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        SimpleDateFormat formatter1, formatter;
        Date now;
        TimeZone currentTimeZone = TimeZone.getDefault();

        // Expiration strings are read as Los Angeles time in a 12-hour pattern with an AM/PM
        // marker.
        formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // Formatting the current moment and parsing it back in the same zone drops the
            // milliseconds, so now is compared with the expiration at whole-second precision.
            now = formatter.parse(formatter.format(Calendar.getInstance().getTime()));
            Date currentTime = new Date();

            // A parse failure here only skips the remaining-time text; the date block below still
            // runs.
            Date expirationDate = formatter.parse(AppController.getInstance().callStatusArrayList.get(selected_index).getExpiration());

            tv_expires_time.setText(CommonMethods.getDateDifference(now, expirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            formatter1 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
            formatter1.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            Date date = formatter1.parse(AppController.getInstance().callStatusArrayList.get(selected_index).getExpiration());
            Log.d("getExpiration", "="+AppController.getInstance().callStatusArrayList.get(selected_index).getExpiration());

            // The same instant is formatted again in the device zone. For example, an expiry of
            // 05:00:00 PM Los Angeles time shows as 08:00:00 PM on a device set to New York time.
            formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
            formatter.setTimeZone(currentTimeZone);
            String result = formatter.format(date);

            // The short name follows daylight time at the expiry, such as EST or EDT. If any step
            // fails, tv_date keeps its layout text.
            tv_date.setText(result + " " + currentTimeZone.getDisplayName(currentTimeZone.inDaylightTime(date), TimeZone.SHORT));
        } catch (Exception ignore) {
        }

        tv_note.setText(AppController.getInstance().callStatusArrayList.get(selected_index).getNotes());

        customScrollView = findViewById(R.id.customScrollView);
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int deltaY) {
                // deltaY is the value CustomScrollView reports. At 0 the header comes back, and
                // above the logo height it hides; values in between leave it unchanged.
                if (deltaY == 0) {
                    gotoDown();
                } else if (deltaY > note_logo_height_valueInPixels) {
                    gotoUp();
                }
            }
        });
    }

    /**
     * Builds "GMT±hh:mm" from the device zone's offset at this moment, daylight saving included.
     * Example: -12600000 ms gives -3 hours by truncation and -210 % 60 = -30 minutes, so the
     * result is "GMT-03:30".
     */
    public String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

    /**
     * Joins the first letter of each word of the zone's long standard-time name; for example,
     * "Pacific Standard Time" gives "PST". Passing false selects the standard name even during
     * daylight time.
     */
    private String getCurrentTimezone(){
        Calendar gregCal = Calendar.getInstance();
        TimeZone timeZone = gregCal.getTimeZone();

        String name = timeZone.getDisplayName(false, TimeZone.LONG);

        String[] tokens = name.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String token : tokens) {
            builder.append(token.charAt(0));
        }
        Log.d("getCurrentTimezone", builder.toString()+"="+name);
        return builder.toString();
    }

    /**
     * Handles only Status and OnCall; any other section leaves the layout defaults. The subtitle
     * is the campaign name at _selected_index.
     */
    private void selectSection() {
        ImageView section_logo = findViewById(R.id.section_logo);
        TextView tv_section_title = findViewById(R.id.tv_section_title);
        TextView tv_section_sub_title = findViewById(R.id.tv_section_sub_title);

        if (AppController.getInstance().campaign_section.equalsIgnoreCase("Status")) {
            rl_selected = findViewById(R.id.rl_status);
            section_logo.setImageResource(R.drawable.status_icon);
            tv_section_title.setText("Agent alert");
            tv_section_sub_title.setText(AppController.getInstance().campaignFilterArrayList.get(_selected_index).getCampaignName());
        } else if (AppController.getInstance().campaign_section.equalsIgnoreCase("OnCall")) {
            rl_selected = findViewById(R.id.rl_on_call);
            section_logo.setImageResource(R.drawable.side_menu_on_call);
            tv_section_title.setText("Emergency OnCall");
            tv_section_sub_title.setText(AppController.getInstance().campaignFilterArrayList.get(_selected_index).getCampaignName());
        }
    }

    public void gotoUp() {
        if (!isUp) {
            isUp = true;
            Log.d("deltaY", "gotoUp");
            ObjectAnimator translationY = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
            translationY.setDuration(100);
            translationY.start();
        }
    }

    public void gotoDown() {
        if (isUp) {
            isUp = false;
            Log.d("deltaY", "gotoDown");
            ObjectAnimator translationY = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            translationY.setDuration(100);
            translationY.start();
        }
    }

    public void gotoBack(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Reports RESULT_OK with an empty intent to the caller, then closes with the back slide
     * animation.
     */
    public void deleteResult() {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The delete button only asks for confirmation; the request itself starts in okMessage.
     */
    public void deleteStatus(View v) {
        showMessageWithSelection("Are you sure?");
    }

    @Override
    public void okMessage(final View v) {
        // Only the OK of the "Are you sure?" confirmation deletes; a plain message's OK just closes.
        if (v.getId() != R.id.ib_ok_button_) {
            super.okMessage(v);
            return;
        }
        // The loader stays until the delete reply arrives or the token check fails.
        showLoading();
        Request_Manager requestManager = new Request_Manager(this);
        requestManager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object Response) {
                deleteStatus(AppController.getInstance().callStatusArrayList.get(selected_index).getID());
            }

            @Override
            public void processFail(Object Response) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
        // Runs right away, without waiting for the asynchronous token check, so the dialog closes
        // while the request is still pending.
        super.okMessage(v);
    }

    /**
     * Posts the Token, Table "special", the entry ID and Status "Cancelled" to
     * AppConstants.update. On success the body is only logged and the screen closes with OK. If
     * the stored login has no Token, or parsing it throws, nothing is sent and the loader stays.
     */
    private void deleteStatus(int statusID) {
        String login_response = prefs.getString("prefs_login", null);

        try {
            JSONObject jsonObject = new JSONObject(login_response);
            if (jsonObject.has("Token")) {
                RequestParams params = new RequestParams();
                params.put("Token", jsonObject.getString("Token"));
                params.put("Table", "special");
                params.put("ID", "" + statusID);
                params.put("Status", "Cancelled");

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                client.post(AppConstants.update, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        hideLoading();
                        String response = new String(bytes);
                        Log.d("onSuccess", "=" + response);
                        deleteResult();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                });
            }
        } catch (Exception ignore) {

        }
    }

    // Target for ObjectAnimator's "marginTop" property.
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout target) {
            rl_header = target;
        }

        /**
         * ObjectAnimator calls this setter by reflection for "marginTop" on each frame, and
         * reassigning the layout params applies the new margin.
         */
        public void setMarginTop(int value) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = value;
            rl_header.setLayoutParams(layoutParams);
            Log.d("topMargin", "=" + value);
        }
    }
}
