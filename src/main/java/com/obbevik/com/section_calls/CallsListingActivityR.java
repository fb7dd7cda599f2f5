/*
 * Shows a pull-to-refresh list of call records fetched from a server, under a header that slides
 * out of view as the list scrolls down. Loading runs in two steps: getCampaigns verifies the token
 * and posts for the campaign list, which parseResponse turns into the shared filter list;
 * loadCallData then posts the saved date and campaign filters, and parseAllCalls rebuilds the
 * shared call list, sorts it newest first and refreshes the adapter. Both lists live in
 * AppController, so they outlast this activity, and the adapter reads the same call list. The
 * req_status flag blocks a second getCampaigns run and the filters screen while a request is in
 * flight. onPause stores a time stamp that onResume compares against to reload calls after more
 * than five minutes away.
 */
package com.obbevik.com.section_calls;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.adapter.CallListingAdapterR2;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.model.CallDetail;
import com.obbevik.com.model.CampaignFilter;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;
import com.obbevik.com.util.CommonMethods;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallsListingActivityR extends SideMenu {

    /**
     * Used as the log tag when parseAllCalls fails on one record or on the whole reply.
     */
    public static final String tag = "CampaignsListing";
    private RecyclerView rv_campaign_listing;
    private CallListingAdapterR2 callListingAdapter;
    RelativeLayout rl_header;
    TextView tv_filter_campaign, tv_filter_time, filter_button;
    PtrClassicFrameLayout ptrFrame;
    /**
     * Header height in pixels, read from the note_logo_height dimension. It is both the distance
     * the header slides and the scroll total past which it hides.
     */
    int note_logo_height_valueInPixels;
    /**
     * isUp is true while the header is shifted up by its height, so gotoUp and gotoDown each
     * animate only on a real change. req_status is false from the start of getCampaigns until a
     * failure handler or the call-list reply sets it back to true.
     */
    boolean isUp = false, req_status = true;
    /**
     * Running sum of the vertical deltas passed to onScrolled, so it grows as the list scrolls
     * down and shrinks as it scrolls back.
     */
    private int mTotalScrolled = 0;

    /**
     * Sorts newest first: a later Created time returns -1 and comes before an earlier one, equal
     * times return 0. A Created text that does not parse counts as the oldest. It parses the text
     * that parseAllCalls writes, so the two patterns must stay compatible.
     */
    static final Comparator<CallDetail> byDate = new Comparator<CallDetail>() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        public int compare(CallDetail ord1, CallDetail ord2) {

            Date date1 = sdf.parse(ord1.getCreated(), new ParsePosition(0));
            Date date2 = sdf.parse(ord2.getCreated(), new ParsePosition(0));


            // The second argument comes first, which reverses the natural order: with ord1 at
            // 10:00 and ord2 at 11:00, Long.compare(11:00, 10:00) is positive, so ord1 sorts after
            // ord2.
            return Long.compare(date2 == null ? 0 : date2.getTime(), date1 == null ? 0 : date1.getTime());

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_calls_listing_recylerview);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        rl_selected = (RelativeLayout) findViewById(R.id.rl_calls);
        tv_filter_campaign = (TextView) findViewById(R.id.tv_filter_campaign);
        tv_filter_time = (TextView) findViewById(R.id.tv_filter_time);
        filter_button = (TextView) findViewById(R.id.filter_button);






        //  Dimension
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        initDrawerLayout();

        rv_campaign_listing = (RecyclerView) findViewById(R.id.rv_campaign_listing);
        // The adapter gets the shared AppController list, and parseAllCalls clears and refills
        // that same list before calling notifyDataSetChanged.
        callListingAdapter = new CallListingAdapterR2(this, AppController.getInstance().callDetailArrayList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        rv_campaign_listing.setLayoutManager(mLayoutManager);
        rv_campaign_listing.setItemAnimator(new DefaultItemAnimator());
        rv_campaign_listing.setAdapter(callListingAdapter);


        rv_campaign_listing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Example with a 120 px header: three scrolls of 50 px bring the total to 150,
                // which is past 120, so gotoUp hides the header; totals from 1 to 120 leave the
                // header where it is.
                mTotalScrolled = mTotalScrolled + dy;
                Log.d("mTotalScrolled", dy + "=" + mTotalScrolled);

                // The top check also shows the header when the first item is fully in view even
                // though the running sum is not zero.
                if (mTotalScrolled == 0 || isRVonTop()) {
                    gotoDown();
                } else {
                    if (mTotalScrolled > note_logo_height_valueInPixels) {
                        gotoUp();
                    }
                }

                // Any scroll closes an item that is open from a long press.
                disableSelection(null);
            }
        });


        // An empty shared list means nothing has been loaded yet, so both requests run; otherwise
        // the cached list is shown as is and only the filter labels are restored from preferences.
        if (AppController.getInstance().callDetailArrayList.size() == 0) {
            showLoading();
            getCampaigns();
        } else {


            String filter_campaign_value = prefs.getString("prefs_filter_campaign_name", "All scripts");
            String filter_time_value = prefs.getString("prefs_filter_time_name", "Today");
            tv_filter_campaign.setText(filter_campaign_value);
            tv_filter_time.setText(filter_time_value);
        }

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);
    }


    /**
     * A pull reruns the whole chain through getCampaigns, and checkCanDoRefresh defers to the
     * library's default test of whether the content can be pulled down.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            getCampaigns();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * True only when position 0 is the first visible item and its top edge sits exactly at 0; a
     * first item scrolled even 1 px off returns false.
     */
    private boolean isRVonTop() {

        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_campaign_listing.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem == 0) {
            int toY = rv_campaign_listing.getChildAt(0).getTop();
            Log.d("toY", firstVisibleItem + "=" + toY);
            if (toY == 0) return true;
        }


        return false;
    }

    public void gotoUp() {

        if (!isUp) {
            isUp = true;
            Log.d("deltaY", "gotoUp");
            // ObjectAnimator drives the helper's setMarginTop by the property name "marginTop",
            // moving the top margin from 0 to minus the header height over 100 ms.
            ObjectAnimator marginAnimator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
            marginAnimator.setDuration(100);
            marginAnimator.start();
        }
    }

    public void gotoDown() {
        if (isUp) {
            isUp = false;
            Log.d("deltaY", "gotoDown");
            // The reverse of gotoUp: the margin goes from minus the header height back to 0.
            ObjectAnimator marginAnimator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            marginAnimator.setDuration(100);
            marginAnimator.start();
        }
    }


    public void disableSelection(View view) {
        if (callListingAdapter.isLongPressed()) {
            callListingAdapter.closeItem();
        }
    }

    /**
     * ObjectAnimator needs a setter matching the property name, so this wrapper supplies
     * setMarginTop for the header layout.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        public void setMarginTop(int value) {
            // Writes the new top margin and sets the params back on the view, which makes the
            // layout apply the change on every animation frame.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = value;
            rl_header.setLayoutParams(layoutParams);
            Log.d("topMargin", "=" + value);
        }
    }

    /**
     * Opens the note screen with the id passed under the "position" extra, then closes the
     * long-pressed item after a 200 ms delay on the main thread.
     */
    public void gotoAddNote(String id) {
        Intent i = new Intent(CallsListingActivityR.this, SaveNoteActivity.class);
        i.putExtra("position", id);
        startActivity(i);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callListingAdapter.closeItem();
                    }
                }, 200);
            }
        });

    }


    @Override
    protected void onResume() {
        try {

            // With no stored stamp the default is now, so the difference is 0 and nothing reloads.
            long time_prev = prefs.getLong("prefs_minutes", new Date(System.currentTimeMillis()).getTime());

            Date d1 = new Date(time_prev);
            Date d2 = new Date(System.currentTimeMillis());
            long diff = d2.getTime() - d1.getTime();
            // Integer division truncates: 5 minutes 59 seconds gives 5, which does not pass the
            // check below.
            int minutes = (int) (diff / (60 * 1000));
            Log.d("thisDay", minutes + "=");
            // Example: paused at 10:00 and resumed at 10:07 gives 7, so calls reload. Math.abs
            // also reloads when the clock has moved back by more than five minutes. This path
            // calls loadCallData directly, skipping the campaign fetch and the req_status guard.
            if (Math.abs(minutes) > 5) {
                Log.d("thisDay", minutes + "=above");
                showLoading();
                loadCallData(true);
            }
        } catch (Exception ignore) {

        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        try {
            Date time = new Date(System.currentTimeMillis());
            SharedPreferences.Editor editor = prefs.edit();
            // Stamped on every pause, so the five-minute check in onResume measures time spent
            // away from this screen.
            editor.putLong("prefs_minutes", time.getTime());
            editor.apply();
        } catch (Exception ignore) {
        }

        super.onPause();
    }


    private void getCampaigns() {

        // The filter button is greyed while loading; the failure handlers and the call-list reply
        // set it back to black.
        filter_button.setTextColor(getResources().getColor(R.color.sub_heading));


        // Ignores a new request while one is in flight; the refresh pull and the filter results
        // both end up here.
        if (!req_status) return;
        req_status = false;
        new Request_Manager(this).tokenVerification(new Request_Response() {
            public void processSuccessful(Object string) {
                // The login reply saved in preferences supplies the Token; without a Token field
                // nothing is sent.
                String data = prefs.getString("prefs_login", null);


                try {
                    JSONObject RootJsonObj = new JSONObject(data);
                    if (RootJsonObj.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token", RootJsonObj.getString("Token"));
                        AsyncHttpClient asyncClient = new AsyncHttpClient();
                        asyncClient.setTimeout(AppConstants.req_timeout);
                        asyncClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        asyncClient.post(AppConstants.campaigns, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                                // status is true only when the reply parses as a non-empty JSON
                                // array. It is passed on to loadCallData, which shows "No scripts
                                // found" when it is false but still loads the calls.
                                boolean status = false;
                                String response_str = new String(response);
                                Log.d("onSuccess", "=" + response_str);

                                try {
                                    JSONArray RootJsonArray = new JSONArray(response_str);
                                    if (RootJsonArray.length() > 0) {
                                        status = true;
                                        parseResponse(response_str);
                                    }
                                } catch (Exception ignore) {
                                }

                                loadCallData(status);
                                initDrawerLayout();


                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {

                                filter_button.setTextColor(getResources().getColor(R.color.black));
                                req_status = true;
                                hideLoading();
                                showMessage("Could not receive Response.");
                                ptrFrame.refreshComplete();
                            }

                        });
                    }

                } catch (Exception ignored) {
                }


            }

            // Token verification failed: restores the button and the guard, ends any refresh and
            // shows an error.
            public void processFail(Object string) {
                filter_button.setTextColor(getResources().getColor(R.color.black));
                req_status = true;
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }


    private void parseResponse(String response_str) {
        try {
            JSONArray RootJsonArray = new JSONArray(response_str);
            if (RootJsonArray.length() > 0) {

                // The list is cleared and an "All scripts" entry with ID -1 goes in first, so
                // position 0 is always the no-filter choice. Its name matches the default label
                // that loadCallData checks before adding a CampaignID.
                AppController.getInstance().campaignFilterArrayList.clear();

                CampaignFilter campaignFilter = new CampaignFilter();
                campaignFilter.setCampaignID(-1);
                campaignFilter.setCampaignName("All scripts");
                AppController.getInstance().campaignFilterArrayList.add(campaignFilter);

                // A missing key in any item throws and ends the loop; entries added before it stay
                // in the list.
                for (int i = 0; i < RootJsonArray.length(); i++) {

                    JSONObject campaignJson = RootJsonArray.getJSONObject(i);

                    CampaignFilter campaignFilter1 = new CampaignFilter();
                    campaignFilter1.setCampaignID(campaignJson.getInt("CampaignID"));
                    campaignFilter1.setCampaignName(campaignJson.getString("CampaignName"));
                    campaignFilter1.setCampaignType(campaignJson.getString("CampaignType"));
                    campaignFilter1.setDescription(campaignJson.getString("Description"));
                    campaignFilter1.setDID(campaignJson.getString("DID"));
                    campaignFilter1.setTwilioNumber(campaignJson.getString("TwilioNumber"));
                    AppController.getInstance().campaignFilterArrayList.add(campaignFilter1);
                }

            }
        } catch (Exception e) {
            Log.d("Error", "response");
        }


    }

    private void loadCallData(boolean status) {
        String data = prefs.getString("prefs_login", null);

        // The same defaults as in onCreate and onActivityResult, so an unset filter means all
        // scripts for today.
        String filter_campaign_value = prefs.getString("prefs_filter_campaign_name", "All scripts");
        String filter_time_value = prefs.getString("prefs_filter_time_name", "Today");

        tv_filter_campaign.setText(filter_campaign_value);
        tv_filter_time.setText(filter_time_value);

        // When the helper for the named range gives an empty string, the saved custom start or end
        // is used, and failing that today's bounds.
        String startDate = getFilterStartDate(filter_time_value);
        String endDate = getFilterEndDate(filter_time_value);

        if (startDate.equalsIgnoreCase(""))
            startDate = prefs.getString("prefs_filter_time_start", getTodayStartDate(0));

        if (endDate.equalsIgnoreCase(""))
            endDate = prefs.getString("prefs_filter_time_end", getTodayEndDate());

        try {
            JSONObject RootJsonObj = new JSONObject(data);
            if (RootJsonObj.has("Token")) {

                final RequestParams params = new RequestParams();
                params.put("Token", RootJsonObj.getString("Token"));
                params.put("FromDate", startDate);
                params.put("ToDate", endDate);
                // CampaignID is sent only for a single script; "All scripts", in any letter case,
                // sends no campaign filter.
                if (!filter_campaign_value.equalsIgnoreCase("All scripts")) {
                    params.put("CampaignID", prefs.getString("prefs_filter_campaign_id", null));
                }
                Log.d("params", "=" + params);

                // Copied to a final local so the response handler below can read it.
                final boolean finalStatus = status;
                AsyncHttpClient asyncClient = new AsyncHttpClient();
                asyncClient.setTimeout(AppConstants.req_timeout);
                asyncClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
                asyncClient.post(AppConstants.search, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {


                        filter_button.setTextColor(getResources().getColor(R.color.black));
                        String response_str = new String(response);
                        req_status = true;


                        // This plain-text reply is not JSON, so the list is not parsed in this
                        // branch.
                        if (response_str.equalsIgnoreCase("LocationIDs is NULL")) {
                            hideLoading();
                            ptrFrame.refreshComplete();
                            // In this branch the existing call list is left as it was, and only
                            // the labels change.
                            if(finalStatus) {
                                tv_filter_campaign.setText("Call Log");
                            }else{
                                tv_filter_campaign.setText("Call Log");
                                tv_filter_time.setText("No scripts found");
                            }
                        } else {
                            // When no campaigns came back, the labels change but the calls are
                            // still parsed and shown.
                            if(!finalStatus) {
                                tv_filter_campaign.setText("Call Log");
                                tv_filter_time.setText("No scripts found");
                            }
                            parseAllCalls(response_str);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {

                        filter_button.setTextColor(getResources().getColor(R.color.black));
                        req_status = true;
                        hideLoading();
                        showMessage("Could not receive Response.");
                        ptrFrame.refreshComplete();
                    }

                });
            }

        } catch (Exception ignored) {
        }
    }

    private void parseAllCalls(final String response_str) {

        try {
            JSONArray RootJsonArray = new JSONArray(response_str);
            // The shared list is cleared before the items are parsed, so a reply that is not an
            // array leaves the old list in place, while an empty array empties it.
            AppController.getInstance().callDetailArrayList.clear();


            if (RootJsonArray.length() == 0)
                callListingAdapter.notifyDataSetChanged();

            for (int i = 0; i < RootJsonArray.length(); i++) {
                // Each record has its own try, so a record with a missing or mistyped key is
                // logged and skipped while the rest are still added.
                try{





                JSONObject callJson = RootJsonArray.getJSONObject(i);


                CallDetail callDetail = new CallDetail();
                callDetail.setCampaignID(callJson.getInt("CampaignID"));
                callDetail.setLocationID(callJson.getInt("LocationID"));
                callDetail.setLeadID(callJson.getInt("LeadID"));
                callDetail.setUCN(callJson.getString("UCN"));
                callDetail.setFirstName(callJson.getString("FirstName"));
                callDetail.setLastName(callJson.getString("LastName"));
                String number = callJson.getString("PhoneNumber");
                callDetail.setPhoneNumber(number);
                try {
                    // Looks up a contact image by phone number; if the lookup throws, the record
                    // keeps no image.
                    callDetail.setUser_image_uri(CommonMethods.getContactImageWithPhone(this, number));
                } catch (Exception e) {
                    Log.d("Error", "image_uri");
                }
                callDetail.setEmail(callJson.getString("Email"));
                callDetail.setANI(callJson.getString("ANI"));
                callDetail.setCallResult(callJson.getString("CallResult"));
                callDetail.setStatus(callJson.getString("Status"));
                callDetail.setLead(callJson.getBoolean("Lead"));
                // The raw Created text is stored first, so if the conversion below fails the
                // record still has its server time.
                callDetail.setCreated(callJson.getString("Created"));
                callDetail.setTimeZone(callJson.getString("TimeZone"));


                // setTimeZone
                try {
                    // Created is parsed as Los Angeles time, the offset from getTimeZone for the
                    // record's zone is added in milliseconds, and the result is formatted in the
                    // same zone. Example: with a 3-hour offset, 10:00:00 AM becomes 01:00:00 PM.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
                    sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
                    String created_date = callJson.getString("Created");
                    Date date = sdf.parse(created_date);
                    long time = date.getTime();
                    long offset = getTimeZone(callJson.getString("TimeZone"));
                    time += offset;
                    Log.d("result", "=" + sdf.format(time));
                    callDetail.setCreated(sdf.format(time));
                } catch (Exception e) {
                    Log.d("Error", "set Time Zone");
                }


                AppController.getInstance().callDetailArrayList.add(callDetail);
            }catch (Exception e){
                    Log.d(tag, "parseCampaign");
                }
        }

            // Sorted once after all records are in, using byDate to put the newest first.
            Collections.sort(AppController.getInstance().callDetailArrayList, byDate);
            callListingAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.d(tag, "parseAllCampaign");
        }

        // Runs whether or not parsing succeeded, so the pull-to-refresh header and the loading
        // view are always cleared after a reply.
        ptrFrame.refreshComplete();

        hideLoading();
    }


    @Override
    public void onBackPressed() {

        // Back first closes a long-pressed item; otherwise it sends a home-screen intent rather
        // than closing this activity.
        if (callListingAdapter.isLongPressed()) {
            callListingAdapter.closeItem();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    public void gotoFilters(View view) {

        // The filters screen cannot open while a request is in flight.
        if (!req_status) return;
        Intent i = new Intent(CallsListingActivityR.this, FiltersActivity.class);
        i.putExtra("prefs_filter_from", "CallsListingActivityR");
        startActivityForResult(i, 45);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 45 is the filters request code of gotoFilters, 46 the call detail's of gotoCallDetail.
        if (requestCode == 45 || requestCode == 46) {
            // Only an OK result reloads, and it does so through getCampaigns, so the campaign list
            // is fetched again along with the calls.
            if (resultCode == RESULT_OK) {

                showLoading();

                String filter_campaign_value = prefs.getString("prefs_filter_campaign_name", "All scripts");
                String filter_time_value = prefs.getString("prefs_filter_time_name", "Today");

                tv_filter_campaign.setText(filter_campaign_value);
                tv_filter_time.setText(filter_time_value);

                getCampaigns();
            }
        }
    }

    public void gotoCallDetail(String selected_index) {
        Intent i = new Intent(CallsListingActivityR.this, CallsDetailActivity.class);
        // The index text must be a plain integer, since parseInt throws NumberFormatException
        // otherwise.
        i.putExtra("selected_index", Integer.parseInt(selected_index));
        startActivityForResult(i, 46);
    }
}
