/*
 * Lets the user choose one of five time zones for a department location and sends that location's
 * full business-hours record back to the server. onCreate reads a location index and a mode string
 * from the launching intent, takes that location from AppController's shared list, and fills the
 * title and the picker from it. Turning the picker writes the chosen abbreviation into the
 * location's business-hours object, and updateTimeZone later posts that object together with the
 * day and lunch fields it already held. Pull-to-refresh reloads every location and rebuilds the
 * shared list, and a scroll observer slides the header out and back by animating its top margin.
 * After a successful update, the OK button on the message returns RESULT_OK and closes the screen.
 */
package com.obbevik.com.section_locations;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomNumberPicker;
import com.obbevik.com.custom_views.CustomScrollView;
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

public class UpdateTimeZoneActivity extends SideMenu {

    /**
     * Pull-to-refresh container. onCreate disables it, and only the picker's touch listener turns
     * it back on when a touch ends.
     */
    PtrClassicFrameLayout ptrFrame;

    TextView tv_section_title,tv_sub_title,tv_time_zone;
    CustomNumberPicker np_time_zone;
    RelativeLayout ll_bottom,rl_header;
    /**
     * Location being edited. updateScreen sets it, and setZone, the picker listener and
     * updateTimeZone all read it, so updateScreen must run before any of them.
     */
    DepartmentLocation departmentLocation_;
    CustomScrollView customScrollView;
    /**
     * Last scroll offset reported by the scroll observer. It is reset to 0 when a refresh begins.
     */
    private int mTotalScrolled = 0;
    /**
     * Header height in pixels. It serves both as the scroll distance that hides the header and as
     * the distance the header slides.
     */
    int note_logo_height_valueInPixels;
    /**
     * True while the header is slid up. The scroll observer and the refresh handler check it so
     * that each slide animation starts only once per change of direction.
     */
    boolean is_up = false;
    /**
     * Position in AppController's shared location list. It comes from the "selected_index" extra
     * and defaults to 0.
     */
    int selected_index = 0;
    /**
     * Mode string from the "Update_Hours" extra. updateScreen only reacts to the value
     * "SET_TIME_ZONE".
     */
    String update_hours;


    /**
     * When a refresh starts, this handler clears the scroll state, slides the header back down if
     * it was hidden, and then reloads the locations. The response callbacks in getLocations end
     * the refresh by calling refreshComplete.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            mTotalScrolled=0;
            if(is_up){
                is_up = false;
                gotoDown();
            }
            getLocations();
        }
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                         View content, View header) {
            // Defers to the library's helper, which decides whether the content can still be
            // pulled down from its top and so whether a refresh may start.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enter transition. gotoBack plays the mirrored pair when the screen closes.
        this.overridePendingTransition(R.anim.slide_in,
                R.anim.slide_out);

        setContentView(R.layout.activity_update_time_zone);
        // Points the inherited rl_selected at the locations row, and does so before
        // initDrawerLayout is called.
        rl_selected = (RelativeLayout)findViewById(R.id.rl_locations);


        initDrawerLayout();

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);
        // Pull-to-refresh starts off. Pulling works only once a touch on the picker has ended,
        // because that ACTION_UP is what enables it.
        ptrFrame.setEnabled(false);

        rl_header = (RelativeLayout)findViewById(R.id.rl_header);
        // getDimension returns the size in pixels as a float, and the cast drops the fraction.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        tv_sub_title = (TextView)findViewById(R.id.tv_sub_title);
        tv_section_title = (TextView)findViewById(R.id.tv_section_title);
        np_time_zone = (CustomNumberPicker)findViewById(R.id.np_time_zone);

        // Keeps a drag on the picker from also being read as a pull on the refresh frame around
        // it.
        np_time_zone.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disable pull-to-refresh while the picker is being touched.
                        ptrFrame.setEnabled(false);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Re-enable pull-to-refresh once the touch ends.
                        ptrFrame.setEnabled(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the picker still receives the
                // touch and scrolls.
                return false;
            }
        });

        tv_time_zone = (TextView)findViewById(R.id.tv_time_zone);
        ll_bottom = (RelativeLayout)findViewById(R.id.ll_bottom);

        // A missing extras bundle or a missing key leaves the defaults in place: index 0 and a
        // null mode string.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("selected_index")) {
                    selected_index = extras.getInt("selected_index");
                }
                if (extras.containsKey("Update_Hours")) {
                    update_hours = extras.getString("Update_Hours");
                }
            }

        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }
        // Needs the shared list to already hold an entry at selected_index. This call must come
        // before setZone, which reads the departmentLocation_ it assigns.
        updateScreen(selected_index);

        customScrollView = (CustomScrollView)findViewById(R.id.customScrollView) ;
        // Hides the header once the scroll passes its height and shows it again only when the
        // scroll is back at exactly 0. Example with a 120 px header: scrollY 130 runs gotoUp and
        // sets is_up. Scrolling back to 50 changes nothing. Reaching 0 runs gotoDown.
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int scrollY) {
                mTotalScrolled=scrollY;
                if((scrollY==0) && is_up){
                    is_up = false;
                    gotoDown();
                }
                else if(scrollY > note_logo_height_valueInPixels && !is_up) {
                    is_up = true;
                    gotoUp();
                }

            }
        });

        // Builds the picker from the location that updateScreen has just loaded.
        setZone();
    }


    /**
     * Slides the header up by animating its top margin from 0 to minus its height over 100 ms.
     * ObjectAnimator finds setMarginTop on the helper through the property name "marginTop".
     */
    public void gotoUp(){

        ObjectAnimator top = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{0, -note_logo_height_valueInPixels});
        top.setDuration(100);
        top.start();
    }

    /**
     * Reverse of gotoUp: the top margin goes from minus the header height back to 0, which brings
     * the header back into view.
     */
    public void gotoDown(){
        ObjectAnimator top = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{-note_logo_height_valueInPixels,0});
        top.setDuration(100);
        top.start();
    }

    /**
     * Click handler that closes the screen without setting a result, so the caller receives
     * Android's default RESULT_CANCELED.
     */
    public void gotoBack(View view){
        finish();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * Runs token verification first. On success it reads the "Token" field from the login JSON
     * saved in prefs and posts it to the locations endpoint. If the saved JSON has no Token, no
     * request is sent.
     */
    private void getLocations(){
        Request_Manager request_manager = new Request_Manager(UpdateTimeZoneActivity.this);
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {

                // Saved login record as a JSON string. A null value makes the JSONObject
                // constructor throw, and the empty catch below swallows the exception.
                String prefs_login = prefs.getString("prefs_login", null);

                try {
                    //json parseing started
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if (jsonObject.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject.getString("Token"));

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type",
                                "application/x-www-form-urlencoded");
                        client.post(AppConstants.locations, params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, byte[] responseBody) {
                                        hideLoading();
                                        String response = new String(
                                                responseBody);
                                        Log.d("onSuccess", "=" + response);
                                        System.out.print(response);

                                        // Parses the response before ending the refresh, so the
                                        // title has already been redrawn by the time the refresh
                                        // indicator closes.
                                        parseLocationsResponse(response);
                                        ptrFrame.refreshComplete();
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, byte[] responseBody,
                                                          Throwable error) {
                                        // A failed HTTP request ends the refresh just as a success
                                        // does, so the refresh indicator never stays open.
                                        hideLoading();
                                        showMessage("Could not receive Response.");
                                        ptrFrame.refreshComplete();
                                    }

                                });
                    }

                } catch (Exception e) {
                }
            }
            // Token verification failed. The refresh is ended here as well, because no HTTP
            // request was made.
            @Override
            public void processFail(Object response) {
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * Expects a top-level JSON array with one object per location. If the response is not an array
     * or the array is empty, the shared list and the screen stay as they were. Each field is read
     * in its own try block, so a missing or mistyped key only leaves that field at the model's
     * default and parsing moves on to the next field.
     */
    private void parseLocationsResponse(String response){

        try{
            JSONArray jsonArray = new JSONArray(response);
            // The list is cleared only after the response has parsed as a non-empty array, so a
            // bad reply never empties it.
            if(jsonArray!=null && jsonArray.length()> 0){
                // Entries are appended in response order, so selected_index now points at the same
                // position in the new response.
                AppController.getInstance().departmentLocationArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A malformed entry is skipped; the rest are still parsed.
                    try{
                        DepartmentLocation departmentLocation = new DepartmentLocation();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        try{
                            // Same pattern for every field below: when a read throws, the stack
                            // trace is printed and the setter is never called.
                            departmentLocation.setLocationID(jsonObject.getInt("LocationID"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setLocationName(jsonObject.getString("LocationName"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setEmail(jsonObject.getString("Email"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setPhoneNumber(jsonObject.getString("PhoneNumber"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setFaxNumber(jsonObject.getString("FaxNumber"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setCellPhoneNumber(jsonObject.getString("CellPhoneNumber"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setAddress(jsonObject.getString("Address"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setCity(jsonObject.getString("City"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setState(jsonObject.getString("State"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setZipCode(jsonObject.getString("ZipCode"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            // org.json's getBoolean accepts a JSON boolean or the strings "true"
                            // and "false", and throws for anything else.
                            departmentLocation.setEmailLeads(jsonObject.getBoolean("EmailLeads"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setFaxLeads(jsonObject.getBoolean("FaxLeads"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setSmsLeads(jsonObject.getBoolean("SmsLeads"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try{
                            departmentLocation.setSmsMessage(jsonObject.getString("SmsMessage"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        // If "BusinessHours" is missing or is not an object, getJSONObject throws
                        // and this whole block is skipped. The location is still added, just
                        // without a business-hours object.
                        try{
                            DepartmentLocationBusinessHours departmentLocationBusinessHours = new DepartmentLocationBusinessHours();
                            JSONObject BusinessHours = jsonObject.getJSONObject("BusinessHours");
                            try{
                                // This value is what getdefaultZone later matches against the
                                // abbreviations in valuesZone_abr.
                                departmentLocationBusinessHours.setTimeZone(BusinessHours.getString("TimeZone"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setAppointmentFrequency(BusinessHours.getInt("AppointmentFrequency"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setAppointmentLimitation(BusinessHours.getInt("AppointmentLimitation"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setAppointmentStartDate(BusinessHours.getInt("AppointmentStartDate"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // Every day is read with the same six keys: the open flag, the open
                            // and close times, the lunch flag, and the lunch start and end times.
                            // updateTimeZone sends these same keys back.
                            try{
                                departmentLocationBusinessHours.setMonday(BusinessHours.getBoolean("Monday"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setMondayFromTime(BusinessHours.getString("MondayFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setMondayToTime(BusinessHours.getString("MondayToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setMondayLunch(BusinessHours.getBoolean("MondayLunch"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setMondayLunchFromTime(BusinessHours.getString("MondayLunchFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setMondayLunchToTime(BusinessHours.getString("MondayLunchToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setTuesday(BusinessHours.getBoolean("Tuesday"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setTuesdayFromTime(BusinessHours.getString("TuesdayFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setTuesdayToTime(BusinessHours.getString("TuesdayToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setTuesdayLunch(BusinessHours.getBoolean("TuesdayLunch"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setTuesdayLunchFromTime(BusinessHours.getString("TuesdayLunchFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setTuesdayLunchToTime(BusinessHours.getString("TuesdayLunchToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setWednesday(BusinessHours.getBoolean("Wednesday"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setWednesdayFromTime(BusinessHours.getString("WednesdayFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setWednesdayToTime(BusinessHours.getString("WednesdayToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setWednesdayLunch(BusinessHours.getBoolean("WednesdayLunch"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setWednesdayLunchFromTime(BusinessHours.getString("WednesdayLunchFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setWednesdayLunchToTime(BusinessHours.getString("WednesdayLunchToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setThursday(BusinessHours.getBoolean("Thursday"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setThursdayFromTime(BusinessHours.getString("ThursdayFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setThursdayToTime(BusinessHours.getString("ThursdayToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setThursdayLunch(BusinessHours.getBoolean("ThursdayLunch"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setThursdayLunchFromTime(BusinessHours.getString("ThursdayLunchFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setThursdayLunchToTime(BusinessHours.getString("ThursdayLunchToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setFriday(BusinessHours.getBoolean("Friday"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setFridayFromTime(BusinessHours.getString("FridayFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setFridayToTime(BusinessHours.getString("FridayToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setFridayLunch(BusinessHours.getBoolean("FridayLunch"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setFridayLunchFromTime(BusinessHours.getString("FridayLunchFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setFridayLunchToTime(BusinessHours.getString("FridayLunchToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setSaturday(BusinessHours.getBoolean("Saturday"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setSaturdayFromTime(BusinessHours.getString("SaturdayFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setSaturdayToTime(BusinessHours.getString("SaturdayToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setSaturdayLunch(BusinessHours.getBoolean("SaturdayLunch"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setSaturdayLunchFromTime(BusinessHours.getString("SaturdayLunchFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setSaturdayLunchToTime(BusinessHours.getString("SaturdayLunchToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setSunday(BusinessHours.getBoolean("Sunday"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setSundayFromTime(BusinessHours.getString("SundayFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setSundayToTime(BusinessHours.getString("SundayToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try{
                                departmentLocationBusinessHours.setSundayLunch(BusinessHours.getBoolean("SundayLunch"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setSundayLunchFromTime(BusinessHours.getString("SundayLunchFromTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                departmentLocationBusinessHours.setSundayLunchToTime(BusinessHours.getString("SundayLunchToTime"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // Attached only after the "BusinessHours" object was found. Individual
                            // fields inside it that failed to read keep their defaults.
                            departmentLocation.setDepartmentLocationBusinessHours(departmentLocationBusinessHours);

                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        // The location is added even when some of its fields failed to read.
                        AppController.getInstance().departmentLocationArrayList.add(departmentLocation);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                Log.d("departmentLocationAL","="+ AppController.getInstance().departmentLocationArrayList.size());
                // Redraws the title for the same index. The picker is not rebuilt, so it keeps its
                // position, and its listener now writes into the newly loaded location.
                updateScreen(selected_index);
            }

        }catch(Exception e){
            e.printStackTrace();
        }


    }

    private void updateScreen(int selected_index){
        // Throws when the list holds fewer than selected_index + 1 entries.
        departmentLocation_ = AppController.getInstance().departmentLocationArrayList.get(selected_index);
        tv_section_title.setText(departmentLocation_.getLocationName() +"");

        // For any other mode string, the subtitle keeps the text set in the layout.
        if(update_hours.equalsIgnoreCase("SET_TIME_ZONE")){
            tv_sub_title.setText("Set time zone");
        }


    }


    /**
     * Parallel arrays that share the same index. The picker shows the long names, while the
     * abbreviation at that index is what gets stored and sent to the server.
     */
    String[] valuesZone_display={ "Eastern Standard Time", "Central Standard Time", "Mountain Standard Time", "Pacific Standard Time", "Hawaii Standard Time"};
    String[] valuesZone_abr={ "EST", "CST", "MST", "PST", "HST"};

    /**
     * Latest picker position. It is used to index valuesZone_abr.
     */
    int selected_zone = 0;
    private void setZone(){

        // The picker's values run from 0 to 4, one for each entry of valuesZone_display, so a
        // picker value can be used directly as an array index.
        np_time_zone.setMinValue(0);
        np_time_zone.setMaxValue(valuesZone_display.length - 1);
        np_time_zone.setDisplayedValues(valuesZone_display);
        // Wrapping lets the wheel move from the last zone straight back to the first.
        np_time_zone.setWrapSelectorWheel(true);
        np_time_zone.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //Display the newly selected value from picker
                selected_zone = newVal;
                Log.d("Selected value : ", valuesZone_display[newVal]);
                tv_time_zone.setText(valuesZone_display[newVal]);

                // Stores the abbreviation, not the display name. Example: picker value 2 shows
                // "Mountain Standard Time" and stores "MST".
                departmentLocation_.getDepartmentLocationBusinessHours().setTimeZone(valuesZone_abr[selected_zone]);
            }
        });
        // Sets the label and the picker's starting position from the saved zone. An unknown zone
        // starts on index 0.
        int index = getdefaultZone(departmentLocation_.getDepartmentLocationBusinessHours().getTimeZone());
        tv_time_zone.setText(valuesZone_display[index]);
        np_time_zone.setValue(index);
    }

    /**
     * Toggles between the picker and the bottom bar, so exactly one of the two is visible after
     * each call.
     */
    public void showHide(View view){
        if(np_time_zone.getVisibility() == View.VISIBLE){
            np_time_zone.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.VISIBLE);

        }else {
            np_time_zone.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);

        }
    }
    /**
     * Restores the default layout: picker hidden and bottom bar shown.
     */
    public void allHide(View view){

        np_time_zone.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the index of the first abbreviation that matches, ignoring case. Example: "pst"
     * gives 3. A null or unmatched value falls back to 0, because equalsIgnoreCase returns false
     * for null.
     */
    private int getdefaultZone(String zone){
        for(int i = 0; i < valuesZone_abr.length; i++){
            if(valuesZone_abr[i].equalsIgnoreCase(zone)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Click handler that posts the location's whole business-hours record, tagged with the table
     * name "businesshours". The time zone the picker set goes along with the existing day and
     * lunch fields. Every value is turned into text by string concatenation, so a null field is
     * sent as the text "null".
     */
    public void updateTimeZone(View view){
        // Captured in a final local so that the anonymous callbacks can reach it. The request
        // sends the object's field values as they stand when the token callback runs.
        final DepartmentLocationBusinessHours departmentLocationBusinessHours = departmentLocation_.getDepartmentLocationBusinessHours();

        // Every callback except the exception path below calls hideLoading.
        showLoading();
        Request_Manager request_manager = new Request_Manager(UpdateTimeZoneActivity.this);
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {

                String prefs_login = prefs.getString("prefs_login", null);
                try {
                    //json parseing started
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if (jsonObject.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject.getString("Token"));
                        // Tells the endpoint which group of fields the request updates.
                        params.put("Table", "businesshours");

                        // Identifies which location the server should update.
                        params.put("LocationID", ""+departmentLocation_.getLocationID());
                        params.put("TimeZone", ""+departmentLocationBusinessHours.getTimeZone());

                        params.put("Monday", ""+departmentLocationBusinessHours.getMonday());
                        params.put("MondayFromTime", ""+departmentLocationBusinessHours.getMondayFromTime());
                        params.put("MondayToTime", ""+departmentLocationBusinessHours.getMondayToTime());
                        params.put("MondayLunch", ""+departmentLocationBusinessHours.getMondayLunch());
                        params.put("MondayLunchFromTime", ""+departmentLocationBusinessHours.getMondayLunchFromTime());
                        params.put("MondayLunchToTime", ""+departmentLocationBusinessHours.getMondayLunchToTime());

                        params.put("Tuesday", ""+departmentLocationBusinessHours.getTuesday());
                        params.put("TuesdayFromTime", ""+departmentLocationBusinessHours.getTuesdayFromTime());
                        params.put("TuesdayToTime", ""+departmentLocationBusinessHours.getTuesdayToTime());
                        params.put("TuesdayLunch", ""+departmentLocationBusinessHours.getTuesdayLunch());
                        params.put("TuesdayLunchFromTime", ""+departmentLocationBusinessHours.getTuesdayLunchFromTime());
                        params.put("TuesdayLunchToTime", ""+departmentLocationBusinessHours.getTuesdayLunchToTime());

                        params.put("Wednesday", ""+departmentLocationBusinessHours.getWednesday());
                        params.put("WednesdayFromTime", ""+departmentLocationBusinessHours.getWednesdayFromTime());
                        params.put("WednesdayToTime", ""+departmentLocationBusinessHours.getWednesdayToTime());
                        params.put("WednesdayLunch", ""+departmentLocationBusinessHours.getWednesdayLunch());
                        params.put("WednesdayLunchFromTime", ""+departmentLocationBusinessHours.getWednesdayLunchFromTime());
                        params.put("WednesdayLunchToTime", ""+departmentLocationBusinessHours.getWednesdayLunchToTime());

                        params.put("Thursday", ""+departmentLocationBusinessHours.getThursday());
                        params.put("ThursdayFromTime", ""+departmentLocationBusinessHours.getThursdayFromTime());
                        params.put("ThursdayToTime", ""+departmentLocationBusinessHours.getThursdayToTime());
                        params.put("ThursdayLunch", ""+departmentLocationBusinessHours.getThursdayLunch());
                        params.put("ThursdayLunchFromTime", ""+departmentLocationBusinessHours.getThursdayLunchFromTime());
                        params.put("ThursdayLunchToTime", ""+departmentLocationBusinessHours.getThursdayLunchToTime());

                        params.put("Friday", ""+departmentLocationBusinessHours.getFriday());
                        params.put("FridayFromTime", ""+departmentLocationBusinessHours.getFridayFromTime());
                        params.put("FridayToTime", ""+departmentLocationBusinessHours.getFridayToTime());
                        params.put("FridayLunch", ""+departmentLocationBusinessHours.getFridayLunch());
                        params.put("FridayLunchFromTime", ""+departmentLocationBusinessHours.getFridayLunchFromTime());
                        params.put("FridayLunchToTime", ""+departmentLocationBusinessHours.getFridayLunchToTime());

                        params.put("Saturday", ""+departmentLocationBusinessHours.getSaturday());
                        params.put("SaturdayFromTime", ""+departmentLocationBusinessHours.getSaturdayFromTime());
                        params.put("SaturdayToTime", ""+departmentLocationBusinessHours.getSaturdayToTime());
                        params.put("SaturdayLunch", ""+departmentLocationBusinessHours.getSaturdayLunch());
                        params.put("SaturdayLunchFromTime", ""+departmentLocationBusinessHours.getSaturdayLunchFromTime());
                        params.put("SaturdayLunchToTime", ""+departmentLocationBusinessHours.getSaturdayLunchToTime());

                        params.put("Sunday", ""+departmentLocationBusinessHours.getSunday());
                        params.put("SundayFromTime", ""+departmentLocationBusinessHours.getSundayFromTime());
                        params.put("SundayToTime", ""+departmentLocationBusinessHours.getSundayToTime());
                        params.put("SundayLunch", ""+departmentLocationBusinessHours.getSundayLunch());
                        params.put("SundayLunchFromTime", ""+departmentLocationBusinessHours.getSundayLunchFromTime());
                        params.put("SundayLunchToTime", ""+departmentLocationBusinessHours.getSundayLunchToTime());

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type",
                                "application/x-www-form-urlencoded");
                        // Sends the update to the endpoint stored in AppConstants.update, with the
                        // same timeout and content type used by getLocations.
                        client.post(AppConstants.update, params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, byte[] responseBody) {
                                        hideLoading();
                                        String response = new String(
                                                responseBody);
                                        Log.d("onSuccess", "=" + response);

                                        // Tag "1" marks this message as a success, so okMessage
                                        // knows to close the screen with a result.
                                        showMessage("Time zone updated successfully.").setTag("1");

                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, byte[] responseBody,
                                                          Throwable error) {
                                        hideLoading();
                                        // This message carries no "1" tag, so dismissing it leaves
                                        // the screen open.
                                        showMessage("Could not receive Response.");
                                    }

                                });
                    }

                } catch (Exception e) {
                }
            }
            @Override
            public void processFail(Object response) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });

    }


    /**
     * Runs when the message's OK button is pressed. The success tag "1" returns RESULT_OK with the
     * launching intent and finishes the screen. In every case, the base handling still runs
     * afterwards.
     */
    @Override
    public void okMessage(View view) {
        if(view.getTag().toString().equalsIgnoreCase("1")){
            setResult(RESULT_OK, getIntent());
            finish();
        }
        super.okMessage(view);
    }

    /**
     * Wraps the header so ObjectAnimator has a "marginTop" property to drive. Each animation frame
     * sets the header's top margin to the current value.
     */
    private class RelativeLayoutAnimatorHelper {

        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header_) {
            rl_header = rl_header_;
        }

        public void setMarginTop(int top_) {
            // Casts the header's layout params to MarginLayoutParams. Passing them back through
            // setLayoutParams makes the new margin take effect on the next layout pass.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = top_;
            rl_header.setLayoutParams(layoutParams);

            Log.d("topMargin","="+ top_);

        }
    }
}
