/*
 * Shows a calls report grouped either by script or by profile, with the mode picked by the
 * "from_call_per" intent extra. A load runs as a chain. getUsage verifies the token. Script mode
 * then fetches the campaign list into the shared AppController list, and profile mode fetches the
 * locations JSON. Both continue into getAllLeads, which posts the filter date range, and
 * parseResponse and myListing turn the leads into per-group call-result counts for
 * CallsPerAdapter. req_status is a busy flag shared by every step, and each end of the chain
 * resets it along with the filter button colour, the loading view and the pull-to-refresh header.
 * Scrolling the list slides the header away or back, and both a pull-to-refresh and a confirmed
 * return from FiltersActivity restart the chain.
 */
package com.obbevik.com.section_reports;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.obbevik.com.adapter.CallsPerAdapter;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.model.CampaignFilter;
import com.obbevik.com.model.ReportsANI;
import com.obbevik.com.model.ReportsLead;
import com.obbevik.com.model.ReportsLeadCall;
import com.obbevik.com.model.ReportsLeadCallPer;
import com.obbevik.com.section_calls.FiltersActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * prefs, showLoading, hideLoading, showMessage and the date helpers used below are inherited
 * through MethodsActivity.
 */
public class CallsPerCampaignActivity extends MethodsActivity {

    TextView filter_button, tv_section_title, tv_sub_title;
    private RecyclerView rv_call_per;
    private CallsPerAdapter callsPerAdapter;
    /**
     * Every load path ends with ptrFrame.refreshComplete(), so a pull that started a load always
     * has its spinner released.
     */
    PtrClassicFrameLayout ptrFrame; /// refresh
    RelativeLayout rl_header;
    /**
     * Pixel height used both as the distance the header slides and as the scroll threshold that
     * hides it.
     */
    int note_logo_height_valueInPixels;
    /**
     * Running sum of the scroll listener's dy values; it is reset to zero at the top of the list
     * and when a refresh begins.
     */
    private int mTotalScrolled = 0;
    /**
     * True while the header is slid up; gotoUp and gotoDown check it so each animation runs only
     * once per change of state.
     */
    boolean isUp = false;

    /**
     * Both lists are cleared and refilled by parseResponse on each load; reportsLeadArrayList is
     * the input that myListing groups.
     */
    public ArrayList<ReportsANI> reportsANIArrayList = null;
    public ArrayList<ReportsLead> reportsLeadArrayList = null;
    /**
     * The adapter holds this exact list instance, so it is only cleared and refilled and never
     * reassigned.
     */
    public ArrayList<ReportsLeadCallPer> reportsLeadCallPerArrayList = null;
    /**
     * come_from holds the mode string, either "from_call_per_campaign" or
     * "from_call_per_location". locations_response keeps the raw profile JSON for getLocationName.
     */
    String come_from, locations_response = null;
    /**
     * req_status is true when idle and false while a load chain is running. isAllCampaign is true
     * when the stored filter id is -1.
     */
    boolean req_status = true, isAllCampaign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_calls_per_campaign);
        initMessagesActivity();
        // The lists are created before the adapter below is built on reportsLeadCallPerArrayList.
        reportsANIArrayList = new ArrayList<>();
        reportsLeadArrayList = new ArrayList<>();
        reportsLeadCallPerArrayList = new ArrayList<>();
        tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        filter_button = (TextView) findViewById(R.id.filter_button);
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // getDimension returns a float pixel size, and the cast truncates it to whole pixels.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        showLoading();
        getUsage();


        rv_call_per = (RecyclerView) findViewById(R.id.rv_call_per);
        callsPerAdapter = new CallsPerAdapter(CallsPerCampaignActivity.this, reportsLeadCallPerArrayList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_call_per.setLayoutManager(mLayoutManager);
        rv_call_per.setItemAnimator(new DefaultItemAnimator());
        rv_call_per.setAdapter(callsPerAdapter);

        rv_call_per.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down. For example, steps of 30 then 40 give a
                // total of 70.
                mTotalScrolled = mTotalScrolled + dy;
                Log.d("mTotalScrolled", dy + "=" + mTotalScrolled);
                // Once the list is back at its first item, the stale sum is dropped so the next
                // hide starts counting from zero.
                if (mTotalScrolled == 0 || isRVonTop())
                {
                    mTotalScrolled = 0;
                    gotoDown();
                }
                else
                {
                    // If the dimension resolved to 60 px, a total of 70 hides the header, while a
                    // total of 50 leaves it in place.
                    if (mTotalScrolled > note_logo_height_valueInPixels)
                    {
                        gotoUp();
                    }
                }
            }
        });


        /// refresh
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // The handler further down starts a reload when the user pulls the list down.
        ptrFrame.setPtrHandler(ptrDefaultHandler);

        try
        {
            // Any error while reading the extras is only logged, so come_from keeps whatever value
            // it had.
            Bundle b = getIntent().getExtras();
            if (b != null)
            {
                if (b.containsKey("from_call_per"))
                {
                    come_from = b.getString("from_call_per");
                }
            }
        }
        catch (Exception e)
        {
            Log.d("Error", "" + e.getMessage());
        }


        // The title follows the mode, and the same two-way mode check decides every per-mode
        // branch in the rest of the class.
        if (come_from.equalsIgnoreCase("from_call_per_campaign"))
        {
            tv_section_title.setText("Calls per script");
        }
        else if (come_from.equalsIgnoreCase("from_call_per_location"))
        {
            tv_section_title.setText("Calls per profile");
        }
    }

    /**
     * Returns true only when item 0 is the first visible item and its top edge sits exactly at the
     * list's top. An empty list reports no position (-1) and gives false.
     */
    private boolean isRVonTop()
    {
        int toY;
        int pos = ((LinearLayoutManager) rv_call_per.getLayoutManager()).findFirstVisibleItemPosition();

        if (pos == 0)
        {
            // Child index 0 is the first attached view, which is item 0 when pos is 0.
            toY = rv_call_per.getChildAt(pos).getTop();
            Log.d("toY", pos + "=" + toY);
            if (toY == 0)
            return true;
        }
        return false;
    }

    /**
     * Hides the header by animating its top margin from 0 down to minus its height over 100 ms.
     */
    public void gotoUp()
    {
        if (!isUp)
        {
            isUp = true;
            Log.d("deltaY", "gotoUp");
            // ObjectAnimator finds setMarginTop on the helper by reflection from the name
            // "marginTop", so renaming that method stops the animation.
            ObjectAnimator anim = ObjectAnimator.ofInt(new
                    RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
            anim.setDuration(100);
            anim.start();
        }
    }


    /**
     * Reverses gotoUp, animating the margin from minus the header height back to 0, and asks the
     * list to scroll to its origin.
     */
    public void gotoDown()
    {
        if (isUp)
        {

            rv_call_per.scrollTo(0, 0);
            isUp = false;
            Log.d("deltaY", "gotoDown");

            ObjectAnimator anim = ObjectAnimator.ofInt(new
                    RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            anim.setDuration(100);
            anim.start();
        }
    }

    ///// animation by layout
    private class RelativeLayoutAnimatorHelper
    {
        /**
         * Wrapper that gives ObjectAnimator an int "marginTop" property on the header view.
         */
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header)
        {
            this.rl_header = rl_header;
        } // constructor

        /**
         * Called on each animation frame. Writing the margin and setting the layout params again
         * makes the header lay itself out anew.
         */
        public void setMarginTop(int value)
        {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams)
                            rl_header.getLayoutParams();
            layoutParams.topMargin = value;
            rl_header.setLayoutParams(layoutParams);
            Log.d("topMargin", "=" + value);
        }
    }

    /// pull down to refresh table
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler()
    {
        // Clears the scroll sum and shows the header again before reloading, so the refreshed list
        // starts from a known header state.
        @Override
        public void onRefreshBegin(PtrFrameLayout frame)
        {
            mTotalScrolled = 0;

            if (isUp)
            {
                gotoDown();
            }

            getUsage();

        }

        // The library check allows a pull only when the content view cannot scroll up any further.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
        {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };


    private boolean channelScrolling = false, programScrolling = false;


    /// back button
    public void gotoBack(View view)
    {
        // The View parameter matches the signature Android requires for a layout onClick handler.
        // The reverse slide animation mirrors the one used on entry.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    ///// api
    private void getUsage()
    {
        // The filter button is greyed while a load runs. Every end path sets it back to black
        // together with req_status.
        filter_button.setTextColor(getResources().getColor(R.color.sub_heading));
        // A second request made while one is running, such as a pull during a load, returns here
        // without starting a new chain.
        if (!req_status)
        return;
        req_status = false;
        // status check before every request
        new Request_Manager(CallsPerCampaignActivity.this).tokenVerification(new Request_Response()
        {
            // After token verification the chain splits by mode. Script mode needs the campaign
            // names, and profile mode needs the location names, before the leads can be labelled.
            public void processSuccessful(Object obj)
            {
                if (come_from.equalsIgnoreCase("from_call_per_campaign"))
                {
                    getFilters();
                }
                else if (come_from.equalsIgnoreCase("from_call_per_location"))
                {
                    getLocations();
                }
            }

            // Ends the chain as a failure: the busy flag and button are restored and the pull
            // header is released.
            public void processFail(Object obj)
            {
                req_status = true;
                filter_button.setTextColor(getResources().getColor(R.color.black));
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }


    private void getFilters()
    {
        // Reads the stored login JSON. If it is missing or cannot be parsed, the catch sends
        // control to loadFailed.
        String params_value = prefs.getString("prefs_login", null);

        try
        {
            JSONObject jsonobject = new JSONObject(params_value);
            if (jsonobject.has("Token"))
            {
                RequestParams params = new RequestParams();
                params.put("Token", "" + jsonobject.getString("Token"));
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                // Posts only the Token to the campaigns endpoint. A successful reply continues the
                // chain in parseResponseFilters.
                client.post(AppConstants.campaigns, params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response)
                    {
                        String responseStr = new String(response);
                        Log.d("onSuccess", "=" + responseStr);
                        parseResponseFilters(responseStr);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable)
                    {
                        // A network failure ends the chain in the same way as loadFailed.
                        req_status = true;
                        filter_button.setTextColor(getResources().getColor(R.color.black));
                        hideLoading();
                        showMessage("Could not receive Response.");
                        ptrFrame.refreshComplete();
                    }
                });
            }
            else
            {
                loadFailed();
            }
        }
        catch (Exception e)
        {
            loadFailed();
        }
    }

    /** Ends a load that sends no request, as a failed request does: filter freed, pull ended. */
    private void loadFailed()
    {
        req_status = true;
        filter_button.setTextColor(getResources().getColor(R.color.black));
        hideLoading();
        showMessage("Could not receive Response.");
        ptrFrame.refreshComplete();
    }

    /**
     * Rebuilds the shared campaign filter list from the JSON array and then always moves on to
     * getAllLeads.
     */
    private void parseResponseFilters(String response)
    {
        try
        {
            JSONArray jsonarray = new JSONArray(response);
            if (jsonarray.length() > 0)
            {
                // The list is replaced only when the reply has entries, so an empty array leaves
                // the previous names in place.
                AppController.getInstance().campaignFilterArrayList.clear();
                // The -1 entry is the "All scripts" choice. parseResponse treats a stored id of -1
                // as "no script filter".
                CampaignFilter allFilter = new CampaignFilter();
                allFilter.setCampaignID(-1);
                allFilter.setCampaignName("All scripts");
                AppController.getInstance().campaignFilterArrayList.add(allFilter);

                for (int i = 0; i < jsonarray.length(); i++)
                {
                    JSONObject jobj = jsonarray.getJSONObject(i);
                    CampaignFilter filter = new CampaignFilter();
                    filter.setCampaignID(jobj.getInt("CampaignID"));
                    filter.setCampaignName(jobj.getString("CampaignName"));
                    filter.setCampaignType(jobj.getString("CampaignType"));
                    filter.setDescription(jobj.getString("Description"));
                    filter.setDID(jobj.getString("DID"));
                    filter.setTwilioNumber(jobj.getString("TwilioNumber"));

                    AppController.getInstance().campaignFilterArrayList.add(filter);
                }

            }
            // Runs even for an empty reply. getCampaignName then resolves names against whatever
            // the list already holds.
            getAllLeads();
        }
        catch (Exception e)
        {
            Log.d("Error", "response");
            loadFailed();
        }
    }


    /**
     * Runs its own token verification before fetching profiles, then posts only the Token to the
     * locations endpoint.
     */
    private void getLocations()
    {
        // status check before every request
        new Request_Manager(CallsPerCampaignActivity.this).tokenVerification(new Request_Response()
        {
            public void processSuccessful(Object obj)
            {
                String params_value = prefs.getString("prefs_login", null);
                try
                {
                    JSONObject jsonobject = new JSONObject(params_value);
                    if (jsonobject.has("Token"))
                    {
                        RequestParams params = new RequestParams();
                        params.put("Token", "" + jsonobject.getString("Token"));
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.locations, params, new AsyncHttpResponseHandler()
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response)
                            {
                                String responseStr = new String(response);
                                Log.d("onSuccess", "=" + responseStr);
                                // The reply is kept unparsed. getLocationName parses it again for
                                // each group when myListing labels the rows.
                                locations_response = responseStr;
                                getAllLeads();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable)
                            {
                                req_status = true;
                                filter_button.setTextColor(getResources().getColor(R.color.black));
                                hideLoading();
                                showMessage("Could not receive Response.");
                                ptrFrame.refreshComplete();
                            }
                        });
                    }
                    else
                    {
                        // A missing token or a parse error is routed through this same callback's
                        // failure path.
                        processFail(null);
                    }
                }
                catch (Exception e)
                {
                    processFail(null);
                }
            }

            public void processFail(Object obj)
            {
                req_status = true;
                filter_button.setTextColor(getResources().getColor(R.color.black));
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }


    private void getAllLeads()
    {
        // Defaults apply when nothing is stored: "All scripts" and "Today". The branch below then
        // re-reads the values under the keys for the current mode.
        String campaign_name = prefs.getString("prefs_filter_campaign_name_call_per_campaign", "All scripts");
        String param_time_name = prefs.getString("prefs_filter_time_name_call_per_campaign", "Today");

        if (come_from.equalsIgnoreCase("from_call_per_campaign"))
        {
            campaign_name = prefs.getString("prefs_filter_campaign_name_call_per_campaign", "All scripts");
            param_time_name = prefs.getString("prefs_filter_time_name_call_per_campaign", "Today");
        }
        else if (come_from.equalsIgnoreCase("from_call_per_location"))
        {
            campaign_name = prefs.getString("prefs_filter_campaign_name_call_per_location", "All scripts");
            param_time_name = prefs.getString("prefs_filter_time_name_call_per_location", "Today");
        }
        // The subtitle shows the chosen time range name.
        tv_sub_title.setText(param_time_name);
        String params_value = prefs.getString("prefs_login", null);
        // The inherited helpers turn the range name into dates. An empty result makes the code
        // fall back to the start and end stored for a custom range.
        String from_date = getFilterStartDate(param_time_name);
        String to_date = getFilterEndDate(param_time_name);

        if (from_date.equalsIgnoreCase(""))
        {
            if (come_from.equalsIgnoreCase("from_call_per_campaign"))
            {
                // getTodayStartDate(-1) and getTodayStartDate(0) are only the fallbacks used when
                // no custom start or end has been stored.
                from_date = prefs.getString("prefs_filter_time_start_call_per_campaign", getTodayStartDate(-1));
            }
            else if (come_from.equalsIgnoreCase("from_call_per_location"))
            {
                from_date = prefs.getString("prefs_filter_time_start_call_per_location", getTodayStartDate(-1));
            }
        }


        if (to_date.equalsIgnoreCase(""))
        {
            if (come_from.equalsIgnoreCase("from_call_per_campaign"))
            {
                to_date = prefs.getString("prefs_filter_time_end_call_per_campaign", getTodayStartDate(0));
            }
            else if (come_from.equalsIgnoreCase("from_call_per_location"))
            {
                to_date = prefs.getString("prefs_filter_time_end_call_per_location", getTodayStartDate(0));
            }
        }

        try
        {
            JSONObject jsonobject = new JSONObject(params_value);
            if (jsonobject.has("Token"))
            {
                RequestParams params = new RequestParams();
                params.put("Token", "" + jsonobject.getString("Token"));
                // The server receives only the date range. Filtering by script happens on the
                // client in parseResponse.
                params.put("FromDate", "" + from_date);
                params.put("ToDate", "" + to_date);

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                Log.d("params", "=" + params);
                client.post(AppConstants.leads, params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response)
                    {
                        // The busy state is cleared and the loading view hidden before parsing, so
                        // a parse error still leaves the screen usable.
                        req_status = true;
                        filter_button.setTextColor(getResources().getColor(R.color.black));
                        hideLoading();
                        String responseStr = new String(response);
                        Log.d("onSuccess", "=" + responseStr);
                        parseResponse(responseStr);
                        // refreshComplete follows parseResponse, so the pull header stays until
                        // the rows have been rebuilt.
                        ptrFrame.refreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable)
                    {
                        req_status = true;
                        filter_button.setTextColor(getResources().getColor(R.color.black));
                        hideLoading();
                        showMessage("Could not receive Response.");
                        ptrFrame.refreshComplete();
                    }
                });
            }
            else
            {
                loadFailed();
            }
        }
        catch (Exception e)
        {
            loadFailed();
        }
    }

    /**
     * Turns the leads JSON into reportsANIArrayList and reportsLeadArrayList, keeps only the
     * selected script unless "All scripts" is chosen, and then builds the rows.
     */
    private void parseResponse(String response)
    {
        try
        {

            // The stored script ID is kept as a string and parsed here; a value that is not a
            // number throws and the whole response is dropped by the catch below, which shows the
            // error.
            int selected_campaign_id = Integer.parseInt(prefs.getString("prefs_filter_campaign_id_call_per_campaign", "-1"));

            // In both modes the stored id is compared with each lead's CampaignID.
            if (come_from.equalsIgnoreCase("from_call_per_campaign"))
            {
                selected_campaign_id = Integer.parseInt(prefs.getString("prefs_filter_campaign_id_call_per_campaign", "-1"));
            }
            else if (come_from.equalsIgnoreCase("from_call_per_location"))
            {
                selected_campaign_id = Integer.parseInt(prefs.getString("prefs_filter_campaign_id_call_per_location", "-1"));
            }


            // -1 is the id given to the "All scripts" entry in parseResponseFilters.
            if (selected_campaign_id == -1)
            isAllCampaign = true;
            else
            isAllCampaign = false;

            // The lists are cleared before parsing. If parsing fails later, they stay partly
            // filled, and the rows shown are not rebuilt.
            reportsANIArrayList.clear();
            reportsLeadArrayList.clear();
            JSONArray jsonarray = new JSONArray(response);
            for (int i = 0; i < jsonarray.length(); i++)
            {
                JSONObject jobj = jsonarray.getJSONObject(i);
                // Only the first entry of PhoneCalls is read. A lead with an empty array throws,
                // and the whole response goes to the catch.
                JSONObject phoneCall = jobj.getJSONArray("PhoneCalls").getJSONObject(0);

                // single reportsANI object
                ReportsANI reportsANI = new ReportsANI();

                /// phone call
                reportsANI.setCreated(phoneCall.getString("Created"));
                reportsANI.setDID(phoneCall.getString("DID"));
                reportsANI.setCallResult(phoneCall.getString("CallResult"));
                reportsANI.setANI(phoneCall.getString("ANI"));

                // all reportsANI list
                if (isAllCampaign)
                {
                    // With no filter every lead is kept. Each ReportsLead shares its ReportsANI
                    // object with reportsANIArrayList.
                    reportsANIArrayList.add(reportsANI);

                    // single reportsLead object
                    ReportsLead reportsLead = new ReportsLead();
                    reportsLead.setReportsANI(reportsANI);
                    reportsLead.setLocationID(jobj.getInt("LocationID"));
                    reportsLead.setCampaignID(jobj.getInt("CampaignID"));

                    // final array list of the leads and calls
                    reportsLeadArrayList.add(reportsLead);
                }
                else
                {
                    // selected campaign id
                    if (jobj.getInt("CampaignID") == selected_campaign_id)
                    {
                        // Leads are matched by id. For example, leads with CampaignID 5, 5 and 7
                        // and a selected id of 5 keep the first two.
                        reportsANIArrayList.add(reportsANI);

                        // single reportsLead object
                        ReportsLead reportsLead = new ReportsLead();
                        reportsLead.setReportsANI(reportsANI);
                        reportsLead.setLocationID(jobj.getInt("LocationID"));
                        reportsLead.setCampaignID(jobj.getInt("CampaignID"));

                        // final array list of the leads and calls
                        reportsLeadArrayList.add(reportsLead);
                    }
                }
            }
            // Logs the filter mode and both list sizes. The two sizes are always equal, because
            // each kept lead adds one item to each list.
            Log.d("onSuccess", isAllCampaign + ">" + reportsLeadArrayList.size() + "=" + reportsANIArrayList.size());
            myListing();
        }
        catch (Exception e)
        {
            // The error is only shown to the user. The busy state and the pull header were already
            // released by the caller.
            showMessage("Could not receive Response.");
        }
    }


    /**
     * Groups the leads by CampaignID in script mode or by LocationID in profile mode. It then
     * counts each group's call results and publishes one ReportsLeadCallPer per group.
     */
    private void myListing()
    {
        reportsLeadCallPerArrayList.clear();

        // This is a HashMap, so the row order follows its iteration order and not server order or
        // name order.
        Map<Integer, ArrayList<ReportsLead>> reportsLeadMap = new HashMap<Integer, ArrayList<ReportsLead>>();
        for (int x = 0; x < reportsLeadArrayList.size(); x++)
        {
            // If come_from matches neither mode, every lead falls under key 0.
            int key = 0;
            if (come_from.equalsIgnoreCase("from_call_per_campaign"))
            {
                key = reportsLeadArrayList.get(x).getCampaignID();
            }
            else if (come_from.equalsIgnoreCase("from_call_per_location"))
            {
                key = reportsLeadArrayList.get(x).getLocationID();

            }



            // The first lead for a key creates that key's list, and later leads with the same key
            // are appended to it.
            if (reportsLeadMap.containsKey(key))
            {
                reportsLeadMap.get(key).add(reportsLeadArrayList.get(x));
            }
            else
            {
                ArrayList<ReportsLead> list = new ArrayList<ReportsLead>();
                reportsLeadMap.put(key, list);
                reportsLeadMap.get(key).add(reportsLeadArrayList.get(x));
            }
        }


        Log.d("onSuccess", "reportsLeadMap=" + reportsLeadMap.size());
        for (Integer key : reportsLeadMap.keySet())
        {
            ArrayList<ReportsLead> mydata = reportsLeadMap.get(key);
            Log.d("onSuccess", key + "=" + mydata.size());


            ///2nd map for calls
            Map<String, ReportsLeadCall> reportsLeadCallMap = new HashMap<String, ReportsLeadCall>();
            // sum_call ends equal to mydata.size(). For a group whose results are "X", "X" and
            // "Y", the sum is 3.
            int sum_call = 0;
            for (int y = 0; y < mydata.size(); y++)
            {
                sum_call++;
                String CallResult = mydata.get(y).getReportsANI().getCallResult();

                // Counts are kept per distinct CallResult string. In the same example, "X" counts
                // 2 and "Y" counts 1.
                if (reportsLeadCallMap.containsKey(CallResult))
                {
                    int count = reportsLeadCallMap.get(CallResult).getCallCount() + 1;
                    reportsLeadCallMap.get(CallResult).setCallCount(count);
                    reportsLeadCallMap.get(CallResult).setCallResult(CallResult);
                }
                else
                {
                    ReportsLeadCall call = new ReportsLeadCall();
                    call.setCallCount(1);
                    call.setCallResult(CallResult);
                    reportsLeadCallMap.put(CallResult, call);
                }
            }

            // single data set
            ReportsLeadCallPer callPer = new ReportsLeadCallPer();
            // Rows are labelled through the name field in both modes. A label is empty when no
            // name matches the key.
            if (come_from.equalsIgnoreCase("from_call_per_campaign"))
            {
                callPer.setCampaignName(getCampaignName(key));
            }
            else if (come_from.equalsIgnoreCase("from_call_per_location"))
            {
                callPer.setCampaignName(getLocationName(key));
            }
            callPer.setCallCountSum(sum_call);
            // The per-result counts are copied out of the map's values, so their order also
            // follows HashMap iteration.
            callPer.setReportsLeadCallArrayList(new ArrayList<ReportsLeadCall>(reportsLeadCallMap.values()));

            // final list
            reportsLeadCallPerArrayList.add(callPer);
        }

        // The adapter shares this list, so one full refresh notification redraws all rows.
        callsPerAdapter.notifyDataSetChanged();
    }


    /**
     * Linear search of the shared campaign list filled by parseResponseFilters. It returns the
     * first matching name, or an empty string if none matches.
     */
    private String getCampaignName(int campaign_id)
    {
        for (int i = 0; i < AppController.getInstance().campaignFilterArrayList.size(); i++)
        {
            if (AppController.getInstance().campaignFilterArrayList.get(i).getCampaignID() == campaign_id)
            return AppController.getInstance().campaignFilterArrayList.get(i).getCampaignName();
        }
        return "";
    }

    /**
     * Parses the stored locations reply again on every call and returns the LocationName of the
     * first entry whose LocationID matches.
     */
    private String getLocationName(int location_id)
    {
        try
        {
            // When the locations reply has not been fetched, the name falls through to an empty
            // string.
            if (locations_response != null)
            {
                JSONArray jsonarray = new JSONArray(locations_response);
                if (jsonarray.length() > 0)
                {
                    for (int i = 0; i < jsonarray.length(); i++)
                    {
                        try
                        {
                            JSONObject jobj = jsonarray.getJSONObject(i);
                            try
                            {
                                // An entry that lacks LocationID or LocationName throws inside
                                // this inner try, is skipped, and the search goes on.
                                if (location_id == jobj.getInt("LocationID"))
                                {
                                    return jobj.getString("LocationName");
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 45 is the one gotoFilters uses. Only RESULT_OK reloads, so backing out of
        // the filters keeps the current rows.
        super.onActivityResult(requestCode, resultCode, data);
        // reload after the filters screen was confirmed
        if (requestCode == 45)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                showLoading();
                getUsage();
            }
        }
    }

    // filters
    public void gotoFilters(View v)
    {
        // Taps are ignored while a load is running, which keeps the filters from changing
        // mid-chain.
        if (!req_status)
        {

        }
        else
        {
            // The mode is forwarded under "prefs_filter_from" so the filters screen knows which
            // report it is serving.
            Intent intent = new Intent(CallsPerCampaignActivity.this, FiltersActivity.class);
            if (come_from.equalsIgnoreCase("from_call_per_campaign"))
            {
                intent.putExtra("prefs_filter_from", "from_call_per_campaign");
            }
            else if (come_from.equalsIgnoreCase("from_call_per_location"))
            {
                intent.putExtra("prefs_filter_from", "from_call_per_location");
            }
            startActivityForResult(intent, 45);
        }
    }

}
