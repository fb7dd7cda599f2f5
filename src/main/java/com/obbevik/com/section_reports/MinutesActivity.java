/*
 * Shows a usage summary for the campaign and time range chosen on the filters screen. It reads the
 * filter choices from preferences, verifies the token, and posts the token with a date range to
 * the usage endpoint. It then totals the returned rows into minutes, calls, average, patch and IVR
 * rows, plus text message and fax rows when those are positive. The req_status flag blocks a
 * second load, or opening filters, while a request is in flight; the success, failure and
 * token-failure callbacks each reset it and end the pull-to-refresh. The header slides up by the
 * logo height once scrolling passes that height and slides back at the top.
 */
package com.obbevik.com.section_reports;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.section_calls.FiltersActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MinutesActivity extends MethodsActivity {

    LinearLayout ll_contents;
    TextView tv_section_title,tv_sub_title;
    RelativeLayout rl_header;
    /**
     * Pixel size of the note logo, used both as the scroll threshold for collapsing the header and
     * as the distance the header moves.
     */
    int note_logo_height_valueInPixels;

    CustomScrollView customScrollView;
    private int mTotalScrolled = 0;
    /**
     * True while the header is collapsed. The scroll observer and the refresh handler check it, so
     * each animation runs only when the state actually changes.
     */
    boolean is_up = false;

    PtrClassicFrameLayout ptrFrame;
    TextView filter_button;

    /**
     * True when no usage request is in flight. getUsage clears it before starting and the
     * callbacks set it back, so loads cannot overlap.
     */
    boolean req_status = true;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_minutes);
        initMessagesActivity();
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        ll_contents = (LinearLayout) findViewById(R.id.ll_contents);
        filter_button = (TextView) findViewById(R.id.filter_button);
        // The loading view shown here is hidden by whichever getUsage callback finishes the load.
        showLoading();
        getUsage();

        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int scrolledY) {
                mTotalScrolled = scrolledY;
                // The two thresholds leave a band with no change. With a logo height of 120 px,
                // scrolling to 150 collapses the header once, moving between 1 and 120 keeps the
                // current state, and only a return to exactly 0 expands it again.
                if (scrolledY == 0 && is_up) {
                    is_up = false;
                    gotoDown();
                }
                else if(scrolledY > note_logo_height_valueInPixels && !is_up){
                    is_up = true;
                    gotoUp();
                }
            }
        });

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);
    }

    public void gotoFilters(View v){
        // Ignores taps while a load is running, so the filters cannot change under a request in
        // progress.
        if(!req_status)
            return;
        Intent i = new Intent(MinutesActivity.this, FiltersActivity.class);
        i.putExtra("prefs_filter_from","MinutesActivity");
        // Request code 45 must match the check in onActivityResult, which reloads only on
        // RESULT_OK.
        startActivityForResult(i,45);
    }

    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh starts with the content at the top, so scroll tracking is reset and a
            // collapsed header is expanded before the reload.
            mTotalScrolled = 0;

            if(is_up) {
                is_up = false;
                gotoDown();
            }

            getUsage();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Refresh is allowed only when the content cannot scroll further up, according to the
            // library helper.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * ObjectAnimator finds setMarginTop on the helper from the property name "marginTop". It moves
     * the top margin from 0 to minus the logo height over 100 ms, sliding the header out of view.
     */
    public void gotoUp(){
        // Build ObjectAnimator with duration and two keyframes.
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Reverse of gotoUp: the margin goes from minus the logo height back to 0.
     */
    public void gotoDown(){
        // Build ObjectAnimator with duration and two keyframes.
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
        anim.setDuration(100);
        anim.start();
    }

    public void gotoBack(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Gives ObjectAnimator a setMarginTop setter to call on each animation frame, applied to the
     * header view passed in.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        public void setMarginTop(int value) {
            // The cast requires the header's layout params to be margin params.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)rl_header.getLayoutParams();
            marginLayoutParams.topMargin = value;
            // The params are set again rather than only edited, so the view is laid out with the
            // new margin on every frame.
            rl_header.setLayoutParams(marginLayoutParams);
            Log.d("topMargin","="+value);
        }
    }

    private void getUsage(){
        // Greys the filter button while loading; the callbacks turn it black again. This runs even
        // when the call returns early below.
        filter_button.setTextColor(getResources().getColor(R.color.sub_heading));
        if(!req_status)
            return;
        // Cleared before the token check, so a refresh or filter result arriving during this load
        // returns early.
        req_status = false;
        // Defaults apply when no filter has been saved yet.
        String campaign_name = prefs.getString("prefs_filter_campaign_name_minutes","All scripts");
        final String filter_time_name = prefs.getString("prefs_filter_time_name_minutes","Yesterday");
        tv_section_title.setText(campaign_name);
        tv_sub_title.setText(filter_time_name);

        Request_Manager request_manager = new Request_Manager(this);
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object obj) {
                String login_data_json = prefs.getString("prefs_login", null);
                String FromDate = getFilterStartDate(filter_time_name);
                String ToDate = getFilterEndDate(filter_time_name);
                // When the named time range yields no date, the stored custom start and end are
                // used, falling back to getTodayStartDate(-1) and getTodayStartDate(0).
                if(FromDate.equalsIgnoreCase(""))
                    FromDate  = prefs.getString("prefs_filter_time_start_minutes", getTodayStartDate(-1));
                if(ToDate.equalsIgnoreCase(""))
                    ToDate  = prefs.getString("prefs_filter_time_end_minutes",getTodayStartDate(0));
                try {
                    // The login preference holds a JSON object. The request is sent only when it
                    // has a "Token" field; otherwise the load ends as a failed token check.
                    JSONObject decode = new JSONObject(login_data_json);

                    if (decode.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token",""+decode.getString("Token"));
                        params.put("FromDate",""+FromDate);
                        params.put("ToDate",""+ToDate);
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The request timeout comes from AppConstants.req_timeout.
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.usage, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Reset before parsing, so the screen becomes usable again even if
                                // building the rows fails.
                                req_status = true;
                                filter_button.setTextColor(getResources().getColor(R.color.black));
                                hideLoading();
                                // The bytes are decoded with the platform default charset.
                                String res = new String(response);
                                Log.d("onSuccess", "=" + res);
                                parseResponse(res);
                                ptrFrame.refreshComplete();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                req_status = true;
                                filter_button.setTextColor(getResources().getColor(R.color.black));
                                hideLoading();
                                showMessage("Could not receive Response.");
                                ptrFrame.refreshComplete();
                            }
                        });
                    }
                    else
                        processFail(null);
                }
                catch (Exception ex){
                    processFail(null);
                }
            }

            @Override
            public void processFail(Object obj) {
                req_status = true;
                filter_button.setTextColor(getResources().getColor(R.color.black));
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * Expects a JSON array of rows with DID, Minutes, Patch, IVR and Calls, plus CampaignID when a
     * campaign is selected. A campaign id of -1 totals every row; any other id totals only
     * matching rows. A missing field or bad JSON stops parsing at that row, and the totals
     * gathered so far are still shown.
     */
    private void parseResponse(String res){
        double minute_value = 0;
        int Sum_Calls = 0;

        double sms_value = 0;
        double fax_value = 0;
        double patch_value = 0;
        double ivr_value = 0;

        int CampaignID = -1;
        try {
            // A stored id that cannot be parsed leaves -1, so every row is counted.
            CampaignID = Integer.parseInt(prefs.getString("prefs_filter_campaign_id_minutes", "-1"));
        }
        catch (Exception e){}

        try {
            JSONArray array = new JSONArray(res);
            for(int i=0;i<array.length();i++){
                JSONObject item = array.getJSONObject(i);
                if(CampaignID==-1) {
                    String DID = item.getString("DID").trim();
                    double Minutes = item.getDouble("Minutes");
                    double Patch = item.getDouble("Patch");
                    double IVR = item.getDouble("IVR");

                    // The Patch and IVR fields are added for every row, whatever its DID.
                    patch_value += Patch;
                    ivr_value += IVR;
                    Log.d("Minutes_value", "=" + Minutes + "==" + DID);
                    // Minutes are routed by DID. For example, rows SMS (3 min, 2 calls), Main (10
                    // min, 4 calls) and IVR (1.5 min, IVR field 0.5, 1 call) give sms 3, minutes
                    // 10, ivr 2.0 and calls 7.
                    if (DID.equalsIgnoreCase("SMS"))
                        sms_value += Minutes;
                    else if (DID.equalsIgnoreCase("Fax"))
                        fax_value += Minutes;
                    else if(!DID.equalsIgnoreCase("Patch")) {
                        // Patch rows add no minutes, but their calls still count
                        if(DID.equalsIgnoreCase("IVR"))
                            ivr_value += Minutes;
                        else
                            minute_value += Minutes;
                    }
                    // Calls from SMS, Fax and Patch rows are counted too, so the average divides
                    // general minutes by all calls.
                    Sum_Calls += item.getInt("Calls");
                }
                else{
                    // Same routing as above, but only for rows whose CampaignID matches the
                    // filter.
                    if(CampaignID==item.getInt("CampaignID")){
                        String DID = item.getString("DID").trim();
                        double Minutes = item.getDouble("Minutes");
                        double Patch = item.getDouble("Patch");
                        double IVR = item.getDouble("IVR");

                        patch_value += Patch;
                        ivr_value += IVR;
                        Log.d("Minutes_value", "=" + Minutes);
                        if (DID.equalsIgnoreCase("SMS"))
                            sms_value += Minutes;
                        else if (DID.equalsIgnoreCase("Fax"))
                            fax_value += Minutes;
                        else if(!DID.equalsIgnoreCase("Patch")) {
                            if(DID.equalsIgnoreCase("IVR"))
                                ivr_value += Minutes;
                            else
                                minute_value += Minutes;
                        }
                        Sum_Calls += item.getInt("Calls");
                    }
                }
            }
        }
        catch(Exception e){
            Log.d("Error","="+e.getMessage());
        }

        // The pattern "#0.00" always prints two decimals and at least one integer digit: 0 becomes
        // "0.00" and 7.5 becomes "7.50".
        DecimalFormat formatter = new DecimalFormat("#0.00");
        RelativeLayout rl = null;
        TextView tv_field_name,tv_field_value;
        // Clears the previous rows so each reload replaces the list rather than appending to it.
        ll_contents.removeAllViewsInLayout();

        // Minutes - minute_value (double_to_string)
        rl = (RelativeLayout) layoutInflater.inflate(R.layout.row_minutes_listing, null);
        tv_field_name = (TextView) rl.findViewById(R.id.tv_field_name);
        tv_field_name.setText("Minutes");
        tv_field_value = (TextView) rl.findViewById(R.id.tv_field_value);
        tv_field_value.setText( ""+formatter.format(minute_value) );
        ll_contents.addView(rl);

        // Calls - Sum_Calls (int_to_string)
        rl = (RelativeLayout) layoutInflater.inflate(R.layout.row_minutes_listing, null);
        tv_field_name = (TextView) rl.findViewById(R.id.tv_field_name);
        tv_field_name.setText("Calls");
        tv_field_value = (TextView) rl.findViewById(R.id.tv_field_value);
        tv_field_value.setText(  Sum_Calls+"" );
        ll_contents.addView(rl);

        // Average call - minute_value / Sum_Calls (double_to_string) round off to 2 decimal places
        rl = (RelativeLayout) layoutInflater.inflate(R.layout.row_minutes_listing, null);
        tv_field_name = (TextView) rl.findViewById(R.id.tv_field_name);
        tv_field_name.setText("Average call");
        tv_field_value = (TextView) rl.findViewById(R.id.tv_field_value);
        double average_call = 0;
        // With zero calls the average stays 0 and shows "0.00". Otherwise, for example, 10 minutes
        // over 7 calls shows "1.43".
        if(Sum_Calls>0)
            average_call = minute_value / Sum_Calls;
        tv_field_value.setText( ""+formatter.format(average_call));
        ll_contents.addView(rl);

        // Patch - patch_value ((double_to_string) round off to 2 decimal places
        rl = (RelativeLayout) layoutInflater.inflate(R.layout.row_minutes_listing, null);
        tv_field_name = (TextView) rl.findViewById(R.id.tv_field_name);
        tv_field_name.setText("Patch");
        tv_field_value = (TextView) rl.findViewById(R.id.tv_field_value);
        tv_field_value.setText( ""+formatter.format(patch_value) );
        ll_contents.addView(rl);

        // IVR - ivr_value ((double_to_string) round off to 2 decimal places
        rl = (RelativeLayout) layoutInflater.inflate(R.layout.row_minutes_listing, null);
        tv_field_name = (TextView) rl.findViewById(R.id.tv_field_name);
        tv_field_name.setText("IVR");
        tv_field_value = (TextView) rl.findViewById(R.id.tv_field_value);
        tv_field_value.setText( ""+formatter.format(ivr_value) );
        ll_contents.addView(rl);

        // The text message and fax rows appear only when their totals are above zero.
        if(sms_value>0) {
            rl = (RelativeLayout) layoutInflater.inflate(R.layout.row_minutes_listing, null);
            tv_field_name = (TextView) rl.findViewById(R.id.tv_field_name);
            tv_field_name.setText("Text message");
            tv_field_value = (TextView) rl.findViewById(R.id.tv_field_value);
            tv_field_value.setText("" + formatter.format(sms_value));
            ll_contents.addView(rl);
        }

        if(fax_value>0) {
            rl = (RelativeLayout) layoutInflater.inflate(R.layout.row_minutes_listing, null);
            tv_field_name = (TextView) rl.findViewById(R.id.tv_field_name);
            tv_field_name.setText("Fax");
            tv_field_value = (TextView) rl.findViewById(R.id.tv_field_value);
            tv_field_value.setText("" + formatter.format(fax_value));
            ll_contents.addView(rl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the filters screen opened by gotoFilters returns with RESULT_OK.
        if(requestCode==45 && resultCode == RESULT_OK){
            showLoading();
            getUsage();
        }
    }
}
