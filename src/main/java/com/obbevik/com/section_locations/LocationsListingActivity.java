/*
 * Shows department locations fetched from a server in a RecyclerView, with a header that slides
 * out of view as the list scrolls down and slides back near the top, plus pull-to-refresh.
 * onCreate starts the first fetch and binds the adapter directly to the list held by
 * AppController. getLocations first runs Request_Manager's token check, then posts the stored
 * login token to the locations endpoint, and parseLocationsResponse rebuilds that shared list in
 * place before notifying the adapter. Tapping a row opens LocationActivity for that index, and an
 * OK result from it triggers a reload. The isUp flag is shared by gotoUp and gotoDown so that each
 * header animation runs only when the header's state actually changes.
 */
package com.obbevik.com.section_locations;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.adapter.LocationsListingAdapter;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.model.DepartmentLocationBusinessHours;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members used here but not declared in this class, such as rl_selected, prefs, initDrawerLayout,
 * showLoading, hideLoading and showMessage, come from SideMenu or its ancestors.
 */
public class LocationsListingActivity extends SideMenu {

    /**
     * Pull-to-refresh container; the response callbacks in getLocations call refreshComplete on it
     * to end the pull animation, whether the request succeeds or fails.
     */
    PtrClassicFrameLayout ptrFrame;

    RelativeLayout rl_header;

    /**
     * Header height in pixels, used for two things: the scroll distance after which the header
     * hides, and the negative top margin it animates to. For example, if the dimension resolves to
     * 150px, the header hides once the list has scrolled more than 150px and then sits at margin
     * -150.
     */
    int note_logo_height_valueInPixels;

    /**
     * True while the header is hidden (its top margin is negative); gotoUp and gotoDown check and
     * flip it so that repeated scroll events start at most one animation per state change.
     */
    boolean isUp = false;

    /**
     * Running sum of vertical scroll deltas since creation or since the last pull-to-refresh. For
     * example, scrolls of 40, 60 and -20 leave it at 80.
     */
    private int mTotalScrolled = 0;

    private RecyclerView rv_locations_listing;
    private LocationsListingAdapter locationsListingAdapter;

    // Pull to Refresh
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        // The counter is zeroed and the header shown before refetching, so the threshold check in
        // onScrolled starts from the reset position rather than a stale sum.
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            mTotalScrolled = 0;
            gotoDown();
            getLocations();
        }

        // Allows a pull only when the content cannot scroll further up, so a downward drag inside
        // the list scrolls the list instead of starting a refresh.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * The fetch is started before the adapter and ptrFrame are assigned. The response handlers use
     * both, so this order relies on the response arriving after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_locations_listing);

        // rl_selected is assigned before initDrawerLayout is called.
        rl_selected = (RelativeLayout)findViewById(R.id.rl_locations);
        initDrawerLayout();

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        note_logo_height_valueInPixels = (int)getResources().getDimension(R.dimen.note_logo_height);

        showLoading();
        getLocations();

        rv_locations_listing = (RecyclerView) findViewById(R.id.rv_locations_listing);
        // The adapter holds the AppController list itself rather than a copy.
        // parseLocationsResponse clears and refills that same list and then notifies, so the
        // adapter never has to be replaced.
        locationsListingAdapter = new LocationsListingAdapter(this, AppController.getInstance().departmentLocationArrayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_locations_listing.setLayoutManager(linearLayoutManager);
        rv_locations_listing.setItemAnimator(new DefaultItemAnimator());
        rv_locations_listing.setAdapter(locationsListingAdapter);
        // Hides the header once the accumulated scroll exceeds its height and shows it again when
        // the list is back at its very top. With a 150px header, a sum of 160 with the first row
        // not flush at the top calls gotoUp. A sum between 1 and 150 that is not at the top leaves
        // the header unchanged. A sum of 0, or reaching the top, calls gotoDown.
        rv_locations_listing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mTotalScrolled += dy;
                Log.d("mTotalScrolled", dy + "=" + mTotalScrolled);
                // Hide the header once scrolled past its height, show it again at the top
                if(mTotalScrolled != 0 && !isRVonTop()){
                    if(mTotalScrolled > note_logo_height_valueInPixels)
                        gotoUp();
                } else {
                    gotoDown();
                }
            }

        });

        // Pull to Refresh
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);
    }

    /**
     * Returns true only when item 0 is the first visible item and its top edge is at exactly 0px.
     * An empty list yields RecyclerView.NO_POSITION (-1) from findFirstVisibleItemPosition, so it
     * returns false without reading a child.
     */
    private boolean isRVonTop() {
        LinearLayoutManager manager = (LinearLayoutManager) rv_locations_listing.getLayoutManager();
        int pos =  manager.findFirstVisibleItemPosition();
        if(pos == 0) {
            int toY = rv_locations_listing.getChildAt(0).getTop();
            Log.d("toY", pos + "=" + toY);
            if(toY == 0)
                return true;
        }
        return false;
    }

    /**
     * Hides the header by animating its top margin from 0 to the negative header height over
     * 100ms. ObjectAnimator resolves the property name "marginTop" to the helper's setMarginTop
     * and calls it on every frame. The start value is always 0, whatever the current margin is.
     */
    public void gotoUp() {
        if(!isUp) {
            isUp = true;
            Log.d("deltaY", "gotoUp");
            ObjectAnimator anim = ObjectAnimator.ofInt(
                    new RelativeLayoutAnimatorHelper(rl_header),
                    "marginTop",
                    0, -note_logo_height_valueInPixels);

            anim.setDuration(100);
            anim.start();
        }
    }

    /**
     * Reverse of gotoUp: animates the margin from the negative header height back to 0, and only
     * when the header is currently marked hidden.
     */
    public void gotoDown() {
        if(isUp) {
            isUp = false;
            Log.d("deltaY", "gotoDown");

            ObjectAnimator anim = ObjectAnimator.ofInt(
                    new RelativeLayoutAnimatorHelper(rl_header),
                    "marginTop",
                    -note_logo_height_valueInPixels, 0);

            anim.setDuration(100);
            anim.start();
        }
    }

    /**
     * Gives ObjectAnimator a setMarginTop setter to drive, because a RelativeLayout exposes its
     * top margin only through its layout params. Writing the params back with setLayoutParams
     * requests a new layout, which is what moves the header on screen.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;
        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        public void setMarginTop(final int top) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            mlp.topMargin = top;
            rl_header.setLayoutParams(mlp);
            Log.d("topMargin", "=" + top);
        }
    }

    /**
     * Takes a View so that it fits the signature of a layout click handler. It closes the screen
     * with a slide-out-to-the-right transition, the reverse of the one applied in onCreate.
     */
    public void gotoBack(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Two-step fetch: Request_Manager's tokenVerification runs first. Only on processSuccessful is
     * the login token read from preferences and posted to the locations endpoint, and the response
     * is then handed to parseLocationsResponse.
     */
    private void getLocations() {
        Request_Manager requestManager = new Request_Manager(this);
        requestManager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object result) {
                // The saved login is a JSON string. If it is absent or not valid JSON, the
                // constructor below throws, the empty catch swallows the exception, and no request
                // is sent. The same is true when the JSON has no "Token" key.
                String prefs_login = prefs.getString("prefs_login", null);
                try {
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if(jsonObject.has("Token")) {
                        RequestParams params = new RequestParams();
                        /** Assign token of login status */
                        params.put("Token", jsonObject.getString("Token"));

                        /** Initializing an async http client */
                        AsyncHttpClient client = new AsyncHttpClient();
                        /** Time out of 30 sec for connection */
                        client.setTimeout(AppConstants.req_timeout);

                        // Declares a form-encoded body, matching the RequestParams sent as the
                        // POST parameters.
                        client.addHeader("Content-Type","application/x-www-form-urlencoded");
                        client.post(AppConstants.locations, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Clears the loading indicator before parsing, then ends the
                                // pull-to-refresh animation after the list has been rebuilt. The
                                // bytes are decoded with the platform default charset.
                                hideLoading();
                                String str_response = new String(response);
                                Log.d("onSuccess", "=" + str_response);
                                System.out.print(str_response);
                                parseLocationsResponse(str_response);
                                ptrFrame.refreshComplete();
                            }

                            // A network or HTTP error only shows a message and stops the
                            // indicators; the list keeps whatever it held before.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                                ptrFrame.refreshComplete();
                            }
                        });
                    }

                } catch(Exception e) {}
            }

            // A failed token check gets the same cleanup as a failed request, and no locations
            // request is made.
            @Override
            public void processFail(Object result) {
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * Expects the response to be a top-level JSON array of location objects. If the text is not an
     * array, the outer catch leaves the list untouched, and an empty array also leaves the current
     * list in place. Each field is read in its own try, so a missing or mistyped key leaves only
     * that field unset and parsing carries on.
     */
    private void parseLocationsResponse(String str_response) {
        try {
            DepartmentLocation departmentLocation = null;
            JSONObject jsonObject, jsonBusinessHours;
            DepartmentLocationBusinessHours departmentLocationBusinessHours;

            JSONArray jsonArray = new JSONArray(str_response);
            if(jsonArray.length() > 0) {
                // The shared list is emptied and the adapter told at once, so the RecyclerView
                // does not keep positions for rows that no longer exist while the list is being
                // refilled.
                AppController.getInstance().departmentLocationArrayList.clear();
                locationsListingAdapter.notifyDataSetChanged();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not a JSON object throws from getJSONObject and is
                    // skipped, so it adds no entry.
                    try {
                        departmentLocation = new DepartmentLocation();
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (Exception e) {
                        // Skip entries that are not objects
                        e.printStackTrace();
                        continue;
                    }
                    try {
                        // org.json's getInt also accepts numeric strings, so "12" becomes 12. A
                        // non-numeric value throws, and LocationID keeps its unset value.
                        departmentLocation.setLocationID(jsonObject.getInt("LocationID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setLocationName(jsonObject.getString("LocationName"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setEmail(jsonObject.getString("Email"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setPhoneNumber(jsonObject.getString("PhoneNumber"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setFaxNumber(jsonObject.getString("FaxNumber"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setCellPhoneNumber(jsonObject.getString("CellPhoneNumber"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setAddress(jsonObject.getString("Address"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setCity(jsonObject.getString("City"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setState(jsonObject.getString("State"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setZipCode(jsonObject.getString("ZipCode"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // getBoolean accepts true or false, including the strings "true" and
                        // "false" in any letter case. Anything else throws and leaves the flag
                        // unset.
                        departmentLocation.setEmailLeads(jsonObject.getBoolean("EmailLeads"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setFaxLeads(jsonObject.getBoolean("FaxLeads"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setSmsLeads(jsonObject.getBoolean("SmsLeads"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentLocation.setSmsMessage(jsonObject.getString("SmsMessage"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Business Hours
                    try {
                        // If BusinessHours is missing or is not an object, getJSONObject throws,
                        // and the catch at the end of this block skips all of the hours. The
                        // location is still added below, just without hours attached.
                        departmentLocationBusinessHours = new DepartmentLocationBusinessHours();
                        jsonBusinessHours = jsonObject.getJSONObject("BusinessHours");

                        try {
                            // The hours object holds a time zone, three integer appointment
                            // settings, and then six keys for each weekday: an open flag, from and
                            // to times, a lunch flag, and lunch from and to times.
                            departmentLocationBusinessHours.setTimeZone(jsonBusinessHours.getString("TimeZone"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocationBusinessHours.setAppointmentFrequency(jsonBusinessHours.getInt("AppointmentFrequency"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocationBusinessHours.setAppointmentLimitation(jsonBusinessHours.getInt("AppointmentLimitation"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocationBusinessHours.setAppointmentStartDate(jsonBusinessHours.getInt("AppointmentStartDate"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            // This Monday group is repeated in the same order for each following
                            // day through Sunday.
                            departmentLocationBusinessHours.setMonday(jsonBusinessHours.getBoolean("Monday"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setMondayFromTime(jsonBusinessHours.getString("MondayFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setMondayToTime(jsonBusinessHours.getString("MondayToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setMondayLunch(jsonBusinessHours.getBoolean("MondayLunch"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setMondayLunchFromTime(jsonBusinessHours.getString("MondayLunchFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setMondayLunchToTime(jsonBusinessHours.getString("MondayLunchToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            departmentLocationBusinessHours.setTuesday(jsonBusinessHours.getBoolean("Tuesday"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setTuesdayFromTime(jsonBusinessHours.getString("TuesdayFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setTuesdayToTime(jsonBusinessHours.getString("TuesdayToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setTuesdayLunch(jsonBusinessHours.getBoolean("TuesdayLunch"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setTuesdayLunchFromTime(jsonBusinessHours.getString("TuesdayLunchFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setTuesdayLunchToTime(jsonBusinessHours.getString("TuesdayLunchToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            departmentLocationBusinessHours.setWednesday(jsonBusinessHours.getBoolean("Wednesday"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setWednesdayFromTime(jsonBusinessHours.getString("WednesdayFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setWednesdayToTime(jsonBusinessHours.getString("WednesdayToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setWednesdayLunch(jsonBusinessHours.getBoolean("WednesdayLunch"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setWednesdayLunchFromTime(jsonBusinessHours.getString("WednesdayLunchFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setWednesdayLunchToTime(jsonBusinessHours.getString("WednesdayLunchToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            departmentLocationBusinessHours.setThursday(jsonBusinessHours.getBoolean("Thursday"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setThursdayFromTime(jsonBusinessHours.getString("ThursdayFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setThursdayToTime(jsonBusinessHours.getString("ThursdayToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setThursdayLunch(jsonBusinessHours.getBoolean("ThursdayLunch"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setThursdayLunchFromTime(jsonBusinessHours.getString("ThursdayLunchFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setThursdayLunchToTime(jsonBusinessHours.getString("ThursdayLunchToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            departmentLocationBusinessHours.setFriday(jsonBusinessHours.getBoolean("Friday"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setFridayFromTime(jsonBusinessHours.getString("FridayFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setFridayToTime(jsonBusinessHours.getString("FridayToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setFridayLunch(jsonBusinessHours.getBoolean("FridayLunch"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setFridayLunchFromTime(jsonBusinessHours.getString("FridayLunchFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setFridayLunchToTime(jsonBusinessHours.getString("FridayLunchToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            departmentLocationBusinessHours.setSaturday(jsonBusinessHours.getBoolean("Saturday"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSaturdayFromTime(jsonBusinessHours.getString("SaturdayFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSaturdayToTime(jsonBusinessHours.getString("SaturdayToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSaturdayLunch(jsonBusinessHours.getBoolean("SaturdayLunch"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSaturdayLunchFromTime(jsonBusinessHours.getString("SaturdayLunchFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSaturdayLunchToTime(jsonBusinessHours.getString("SaturdayLunchToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            departmentLocationBusinessHours.setSunday(jsonBusinessHours.getBoolean("Sunday"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSundayFromTime(jsonBusinessHours.getString("SundayFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSundayToTime(jsonBusinessHours.getString("SundayToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSundayLunch(jsonBusinessHours.getBoolean("SundayLunch"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSundayLunchFromTime(jsonBusinessHours.getString("SundayLunchFromTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            departmentLocationBusinessHours.setSundayLunchToTime(jsonBusinessHours.getString("SundayLunchToTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            // The hours object is attached only once all of its fields have been
                            // tried, so a partly filled object is still attached.
                            departmentLocation.setDepartmentLocationBusinessHours(departmentLocationBusinessHours);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Every object element is added even when some of its fields failed, so
                        // the list length matches the number of object entries in the array.
                        AppController.getInstance().departmentLocationArrayList.add(departmentLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // A single notification after the loop redraws the rebuilt list once, instead of
                // once per added item.
                locationsListingAdapter.notifyDataSetChanged();
                Log.d("departmentLocationAL", "=" + AppController.getInstance().departmentLocationArrayList.size());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row's tag must be its index, either as an int or as a string that parses as one;
     * otherwise parseInt throws. The index is passed as "selected_index", and request code 45 is
     * what onActivityResult matches on.
     */
    public void gotoLocationScreen(View view) {
        int position = Integer.parseInt(view.getTag().toString());
        Intent intent = new Intent(this, LocationActivity.class);
        intent.putExtra("selected_index", position);
        startActivityForResult(intent, 45);
    }

    /**
     * Reloads the list only when LocationActivity, started with request code 45, returns
     * RESULT_OK. Any other result keeps the current list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 45 && resultCode == RESULT_OK) {
            showLoading();
            getLocations();
        }
    }
}
