/*
 * Shows one department location, picked by "selected_index" from the location list held on
 * AppController, as its name plus ON/OFF labels for email and SMS leads. A scroll observer slides
 * the header up by the logo height once the content scrolls past that height, and slides it back
 * down when the content returns to the top. ObjectAnimator drives this through a small helper that
 * rewrites the header's top margin. Five child screens open with request code 45; when any returns
 * RESULT_OK the locations are fetched again (token check, then a form POST), parsed into the
 * shared list, and redrawn. Pull-to-refresh runs the same fetch, and after any update, leaving
 * this screen reports RESULT_OK to the caller.
 */
package com.obbevik.com.section_locations;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.model.DepartmentLocationBusinessHours;
import com.obbevik.com.section_status.CampaignListingActivity;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members used here but not declared, such as rl_selected, prefs, initDrawerLayout, showLoading,
 * hideLoading and showMessage, come from SideMenu or its ancestors.
 */
public class LocationActivity extends SideMenu {

    /**
     * Header whose top margin moves between 0 (shown) and minus note_logo_height_valueInPixels
     * (slid up).
     */
    RelativeLayout rl_header;
    /**
     * Reports each scroll offset to the observer set in onCreate, which drives the header
     * animations.
     */
    CustomScrollView customScrollView;
    /**
     * height of the header logo in pixels
     */
    int note_logo_height_valueInPixels;

    /**
     * Filled only by updateScreen from the selected DepartmentLocation.
     */
    TextView tv_sub_title,tv_email_status,tv_txt_message_status;
    /**
     * Last scroll offset from the observer; onRefreshBegin sets it back to 0.
     */
    private int mTotalScrolled = 0;
    /**
     * True while the header is slid up; each threshold crossing flips it once, so a stream of
     * scroll events starts one animation, not one per event.
     */
    boolean is_up=false;

    /**
     * ObjectAnimator finds setMarginTop by reflection from the property name "marginTop", so
     * renaming that method breaks the animation silently; gotoUp and gotoDown each wrap the same
     * header in a fresh helper.
     */
    private class RelativeLayoutAnimatorHelper
    {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header)
        {
            this.rl_header=rl_header;
        }

        /**
         * Called on every animation frame with the interpolated margin.
         */
        public void setMarginTop(int topMargin)
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin=topMargin;
            // Setting the layout params again is what makes the header lay out at the new margin;
            // editing the field alone would not move it.
            rl_header.setLayoutParams(layoutParams);
            Log.d("topMargin", "=" + topMargin);
        }
    }

    /**
     * Position in AppController's departmentLocationArrayList; stays 0 when the launching intent
     * carries no "selected_index" extra.
     */
    int selected_index = 0;
    /**
     * Set once any child screen returns RESULT_OK; gotoBack reads it to decide the result sent to
     * the caller.
     */
    boolean is_updated=false;

    /**
     * Pull-to-refresh container; each fetch path calls refreshComplete on it.
     */
    PtrClassicFrameLayout ptrFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_location);
        rl_selected = (RelativeLayout) findViewById(R.id.rl_locations);
        initDrawerLayout();

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // getDimension returns pixels as a float and the cast drops the fraction, e.g. 56.7
        // becomes 56.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_email_status = (TextView) findViewById(R.id.tv_email_status);
        tv_txt_message_status = (TextView) findViewById(R.id.tv_txt_message_status);

        // Any failure reading the extras is only logged, leaving selected_index at 0.
        try {
            Bundle extras = getIntent().getExtras();
            if(extras!=null) {
                if(extras.containsKey("selected_index")){
                    selected_index = extras.getInt("selected_index");
                }
            }
        }
        catch (Exception ex){
            Log.d("Error",""+ex.getMessage());
        }

        // Draws from the list AppController already holds, before any fetch, so on entry that list
        // must contain an entry at selected_index.
        updateScreen(selected_index);

        customScrollView = (CustomScrollView)findViewById(R.id.customScrollView);
        // The two branches form a dead band: with a logo height of 150 px, scrolling to 151 slides
        // the header up, positions from 1 to 150 change nothing, and only returning to exactly 0
        // brings it back down.
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {

            @Override
            public void onScroll(int scrollY) {
                mTotalScrolled = scrollY;
                if(mTotalScrolled == 0 && is_up){
                    is_up=false;
                    gotoDown();
                }
                else if(mTotalScrolled >  note_logo_height_valueInPixels && !is_up){
                    is_up=true;
                    gotoUp();
                }
            }
        });


        // The handler is a field initialised with the instance, so it already exists when it is
        // attached here.
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);
    }

    /**
     * Animates the margin from 0 to minus the logo height over 100 ms; a running animation is not
     * cancelled, so the newer one overwrites the margin on each frame.
     */
    public void gotoUp()
    {
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        anim.setDuration(100);
        anim.start();
    }
    /**
     * Reverse of gotoUp: margin from minus the logo height back to 0 over 100 ms.
     */
    public void gotoDown()
    {
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
        anim.setDuration(100);
        anim.start();
    }

    /**
     * The View parameter is not read, which lets onBackPressed pass null.
     */
    public void gotoBack(View view) {
        // Without an update no result is set, so the caller receives the platform default,
        // RESULT_CANCELED.
        if(is_updated){
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
        }
        finish();
        // Applied after finish so the exit slides to the right, mirroring the entry transition
        // from onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    //region Get Details
    private void getLocations(){

        // Token verification runs first; only in its success callback is the location request
        // built and sent.
        new Request_Manager(LocationActivity.this).tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object obj) {
                // The stored login is a JSON string whose "Token" value is the only request
                // parameter; without that key no request is sent.
                String prefs_login = prefs.getString("prefs_login",null);

                try {
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if (jsonObject.has("Token")) {
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject.getString("Token"));

                        // Timeout comes from AppConstants.req_timeout; a timeout ends in
                        // onFailure.
                        client.setTimeout(AppConstants.req_timeout);

                        // Matches the form-encoded RequestParams body.
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

                        // A new client is created per fetch, so the header and timeout set above
                        // apply only to this request.
                        client.post(AppConstants.locations,
                                params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                        hideLoading();
                                        // Decoded with the platform default charset before being
                                        // parsed as a JSON array.
                                        String response = new String(bytes);
                                        Log.d("onSuccess", "=" + response);
                                        System.out.print(response);

                                        parseLocationsResponse(response);
                                        // Called after parsing in both outcomes, so a pull's
                                        // indicator closes whether or not the parse replaced the
                                        // list.
                                        ptrFrame.refreshComplete();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                        // Failures only show a message; the list and the screen
                                        // keep their previous contents.
                                        hideLoading();
                                        showMessage("Could not receive Response.");
                                        ptrFrame.refreshComplete();
                                    }

                                });
                    }
                }
                catch (Exception ex){
                }
            }

            @Override
            public void processFail(Object obj) {
                // No request was sent; the loading view and a pull's indicator are cleared here.
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * Only a non-empty JSON array replaces the shared list; an empty array or unparsable text
     * leaves the list and screen unchanged. Each field sits in its own try, so a missing or
     * mistyped key leaves that one field at the model's default while the rest are still read.
     */
    private void parseLocationsResponse(String response) {
        try{
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {

                // Cleared only after the array parsed and has entries, so a bad response never
                // empties the shared list other screens index into.
                AppController.getInstance().departmentLocationArrayList.clear();

                // Entries are appended in array order, so selected_index refers to the same
                // position in the server's array.
                for (int counter = 0; counter < jsonArray.length(); counter++) {
                    try {
                        DepartmentLocation departmentLocation = new DepartmentLocation();

                        JSONObject jsonObject = jsonArray.getJSONObject(counter);
                        try {
                            departmentLocation.setLocationID(jsonObject.getInt("LocationID"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setLocationName(jsonObject.getString("LocationName"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setEmail(jsonObject.getString("Email"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setPhoneNumber(jsonObject.getString("PhoneNumber"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setFaxNumber(jsonObject.getString("FaxNumber"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setCellPhoneNumber(jsonObject.getString("CellPhoneNumber"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setAddress(jsonObject.getString("Address"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setCity(jsonObject.getString("City"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setState(jsonObject.getString("State"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setZipCode(jsonObject.getString("ZipCode"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setEmailLeads(jsonObject.getBoolean("EmailLeads"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setFaxLeads(jsonObject.getBoolean("FaxLeads"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setSmsLeads(jsonObject.getBoolean("SmsLeads"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        try {
                            departmentLocation.setSmsMessage(jsonObject.getString("SmsMessage"));
                        }catch (Exception ex) {ex.printStackTrace();}
                        // Business hours are read as a nested object; if "BusinessHours" is
                        // missing, the location is still added, just without a hours object set.
                        try {

                            // Fields are read day by day as on/off flag, from/to times, lunch flag
                            // and lunch from/to times, with TimeZone and the three appointment
                            // integers first.
                            DepartmentLocationBusinessHours departmentLocationBusinessHours = new DepartmentLocationBusinessHours();
                            JSONObject business_hours_jsonObject = jsonObject.getJSONObject("BusinessHours");

                            try {
                                departmentLocationBusinessHours.setTimeZone(business_hours_jsonObject.getString("TimeZone"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setAppointmentFrequency(business_hours_jsonObject.getInt("AppointmentFrequency"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setAppointmentLimitation(business_hours_jsonObject.getInt("AppointmentLimitation"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setAppointmentStartDate(business_hours_jsonObject.getInt("AppointmentStartDate"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setMonday(business_hours_jsonObject.getBoolean("Monday"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setMondayFromTime(business_hours_jsonObject.getString("MondayFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setMondayToTime(business_hours_jsonObject.getString("MondayToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setMondayLunch(business_hours_jsonObject.getBoolean("MondayLunch"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setMondayLunchFromTime(business_hours_jsonObject.getString("MondayLunchFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setMondayLunchToTime(business_hours_jsonObject.getString("MondayLunchToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setTuesday(business_hours_jsonObject.getBoolean("Tuesday"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setTuesdayFromTime(business_hours_jsonObject.getString("TuesdayFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setTuesdayToTime(business_hours_jsonObject.getString("TuesdayToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setTuesdayLunch(business_hours_jsonObject.getBoolean("TuesdayLunch"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setTuesdayLunchFromTime(business_hours_jsonObject.getString("TuesdayLunchFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setTuesdayLunchToTime(business_hours_jsonObject.getString("TuesdayLunchToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setWednesday(business_hours_jsonObject.getBoolean("Wednesday"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setWednesdayFromTime(business_hours_jsonObject.getString("WednesdayFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setWednesdayToTime(business_hours_jsonObject.getString("WednesdayToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setWednesdayLunch(business_hours_jsonObject.getBoolean("WednesdayLunch"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setWednesdayLunchFromTime(business_hours_jsonObject.getString("WednesdayLunchFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setWednesdayLunchToTime(business_hours_jsonObject.getString("WednesdayLunchToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setThursday(business_hours_jsonObject.getBoolean("Thursday"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setThursdayFromTime(business_hours_jsonObject.getString("ThursdayFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setThursdayToTime(business_hours_jsonObject.getString("ThursdayToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setThursdayLunch(business_hours_jsonObject.getBoolean("ThursdayLunch"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setThursdayLunchFromTime(business_hours_jsonObject.getString("ThursdayLunchFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setThursdayLunchToTime(business_hours_jsonObject.getString("ThursdayLunchToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setFriday(business_hours_jsonObject.getBoolean("Friday"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setFridayFromTime(business_hours_jsonObject.getString("FridayFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setFridayToTime(business_hours_jsonObject.getString("FridayToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setFridayLunch(business_hours_jsonObject.getBoolean("FridayLunch"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setFridayLunchFromTime(business_hours_jsonObject.getString("FridayLunchFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setFridayLunchToTime(business_hours_jsonObject.getString("FridayLunchToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSaturday(business_hours_jsonObject.getBoolean("Saturday"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSaturdayFromTime(business_hours_jsonObject.getString("SaturdayFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSaturdayToTime(business_hours_jsonObject.getString("SaturdayToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSaturdayLunch(business_hours_jsonObject.getBoolean("SaturdayLunch"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSaturdayLunchFromTime(business_hours_jsonObject.getString("SaturdayLunchFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSaturdayLunchToTime(business_hours_jsonObject.getString("SaturdayLunchToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSunday(business_hours_jsonObject.getBoolean("Sunday"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSundayFromTime(business_hours_jsonObject.getString("SundayFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSundayToTime(business_hours_jsonObject.getString("SundayToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSundayLunch(business_hours_jsonObject.getBoolean("SundayLunch"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSundayLunchFromTime(business_hours_jsonObject.getString("SundayLunchFromTime"));
                            }catch (Exception ex) {ex.printStackTrace();}
                            try {
                                departmentLocationBusinessHours.setSundayLunchToTime(business_hours_jsonObject.getString("SundayLunchToTime"));
                            }catch (Exception ex) {ex.printStackTrace();}

                            departmentLocation.setDepartmentLocationBusinessHours(departmentLocationBusinessHours);

                        }catch (Exception ex) {ex.printStackTrace();}

                        // Reached even when every field failed, so a location is skipped only if
                        // its array element is not an object; that shifts later positions down by
                        // one.
                        AppController.getInstance().departmentLocationArrayList.add(departmentLocation);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                Log.d("departmentLocationAL", "=" + AppController.getInstance().departmentLocationArrayList.size());
                // Redraws with the unchanged index; if the new list is shorter than selected_index
                // + 1 the get in updateScreen throws out of this try and is only printed.
                updateScreen(selected_index);
            }

        }catch (Exception ex){ex.printStackTrace();}

    }
    //endregion

    private void updateScreen(int selected_index)
    {
        // Precondition: selected_index is below the list size, otherwise get throws
        // IndexOutOfBoundsException.
        DepartmentLocation departmentLocation = AppController.getInstance().departmentLocationArrayList.get(selected_index);
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        tv_sub_title.setText(""+departmentLocation.getLocationName());

        // Labels are the fixed texts "ON" and "OFF", chosen from the lead flags.
        if(departmentLocation.getEmailLeads())tv_email_status.setText("ON");
        else tv_email_status.setText("OFF");

        if(departmentLocation.getSmsLeads())tv_txt_message_status.setText("ON");
        else tv_txt_message_status.setText("OFF");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All five child screens share code 45, so RESULT_OK from any of them marks the screen
        // updated and triggers a reload.
        if(requestCode==45&&resultCode==RESULT_OK){
            is_updated=true;
            // The loading view shown here is cleared by hideLoading in the success, failure or
            // token-failure callbacks.
            showLoading();
            getLocations();
        }
    }


    /**
     * Opens the email editor for the current location; a RESULT_OK return reloads via
     * onActivityResult.
     */
    public void gotoUpdateEmail(View view) {
        Intent intent=new Intent(this,UpdateEmailActivity.class);
        // The index is sent as a String built by concatenation, e.g. "2", while gotoHours,
        // closedTimes and appointmentSettings send it as an int.
        intent.putExtra("selected_index",""+selected_index);
        startActivityForResult(intent,45);
    }

    public void gotoTextMessage(View view) {
        // Stores "Location_Email" on the AppController singleton before the listing screen opens,
        // so that value is in place when it starts.
        AppController.getInstance().campaign_section= "Location_Email";

        Intent intent=new Intent(this,CampaignListingActivity.class);
        // Sent as a String, as in gotoUpdateEmail.
        intent.putExtra("selected_index",""+selected_index);
        startActivityForResult(intent,45);
    }

    /**
     * Opens the hours screen for the current location, passing the index as an int.
     */
    public void gotoHours(View view) {

        Intent intent=new Intent(this,HoursActivity.class);
        intent.putExtra("selected_index",selected_index);
        startActivityForResult(intent,45);
    }

    /**
     * Opens the closed-times screen for the current location with the int index and request code
     * 45.
     */
    public void closedTimes(View view) {

        Intent intent=new Intent(this,ClosedTimesActivity.class);
        intent.putExtra("selected_index",selected_index);
        startActivityForResult(intent,45);

    }

    /**
     * Opens the appointment-settings screen for the current location with the int index and
     * request code 45.
     */
    public void appointmentSettings(View view) {

        Intent intent=new Intent(this,AppointmentSettingsActivity.class);
        intent.putExtra("selected_index",selected_index);
        startActivityForResult(intent,45);

    }

    /**
     * Pull-to-refresh handler attached in onCreate; it reuses getLocations, so pulling and
     * returning from a child screen fetch the same way.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The pull happens with content at the top, so the stored offset and the header are
            // brought back to the unscrolled state before fetching.
            mTotalScrolled=0;
            if(is_up){
                is_up=false;
                gotoDown();
            }
            getLocations();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // The library check allows a pull only when the content cannot scroll further up, so a
            // pull never competes with normal scrolling.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    @Override
    public void onBackPressed() {
        // super is not called; gotoBack finishes the activity itself so the result and exit
        // animation match the back button.
        gotoBack(null);
    }

}
