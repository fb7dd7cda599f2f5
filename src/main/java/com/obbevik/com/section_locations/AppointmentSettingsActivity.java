/*
 * An Android screen that shows and edits three appointment settings for one location: the booking
 * limit, the slot frequency and the earliest start day. onCreate reads the location position from
 * the launching intent and sets up the three pickers, then calls getLocations. That call verifies
 * the token, posts it to the locations endpoint and hands the JSON array to
 * parseLocationsResponse, which refills the list held by AppController. updateScreen and
 * updateView then map each stored number onto a picker index. Tapping a row shows only that picker
 * and slides the header up, and updateAppointmentSetting posts the chosen values back. The is_up
 * flag is shared by the scroll observer, the refresh handler and the picker toggles, so the header
 * only animates when its state changes.
 */
package com.obbevik.com.section_locations;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Names used here but not declared here, such as prefs, rl_selected, initDrawerLayout,
 * showLoading, hideLoading, showMessage and okMessage, come through SideMenu.
 */
public class AppointmentSettingsActivity extends SideMenu {

    RelativeLayout rl_header;
    /**
     * The header is pushed up by this many pixels when it collapses, and the same value is the
     * scroll distance that triggers the collapse.
     */
    int note_logo_height_valueInPixels;
    TextView tv_sub_title, tv_section_title;
    CustomScrollView customScrollView;
    RelativeLayout rl_bottom;
    /**
     * Holds the last vertical offset reported by the scroll observer; a refresh resets it to 0
     * because the content is back at the top.
     */
    private int mTotalScrolled = 0;
    /**
     * True while the header is collapsed. Every path that animates checks and flips this flag
     * first, so each scroll event does not start another animation from a fixed start margin.
     */
    boolean is_up = false;
    /**
     * Position of this screen's location in AppController's location list. It defaults to 0, the
     * first entry, and is read by updateScreen, updateView and updateAppointmentSetting, so it
     * must match the order in which parseLocationsResponse adds entries.
     */
    int selected_index=0;
    PtrClassicFrameLayout ptrFrame;

    /**
     * Pull-to-refresh handler for ptrFrame: it allows a pull only at the top of the content and
     * reloads the locations when a pull is released.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A refresh can start only when the content cannot scroll further up; otherwise a
            // downward drag just scrolls the view.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {

            // The reload brings the content back to offset 0, so the scroll state and a collapsed
            // header are reset here before the request goes out.
            mTotalScrolled = 0;

            if(is_up) {
                is_up = false;
                gotoDown();
            }

            // Each callback in getLocations calls refreshComplete, and that call is what hides the
            // refresh header again.
            getLocations();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_appointment_settings);

        rl_selected = (RelativeLayout)findViewById(R.id.rl_locations);
        initDrawerLayout();

        rl_header = (RelativeLayout)findViewById(R.id.rl_header);

        // getDimension returns the dimension already converted to pixels as a float, and the cast
        // drops the fraction, so 56.7 px becomes 56.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        // selected_index changes only when the extras contain the "selected_index" key; with no
        // extras or no key the first location is shown.
        try {
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null) {
                if(bundle.containsKey("selected_index")){
                    selected_index = bundle.getInt("selected_index");
                }
            }
        } catch (Exception e) {
            Log.d("Error",""+e.getMessage());
        }

        // ptrFrame is assigned before any request starts, because every completion path of
        // getLocations calls refreshComplete on it.
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);

        // The pickers get their ranges, labels and listeners before any data arrives, since
        // updateView later sets their values by index and reads the label arrays.
        initNumberPicker();
        // The loading indicator is hidden in the response callbacks of getLocations; a
        // pull-to-refresh reload skips this call and relies on the refresh header instead.
        showLoading();
        getLocations();

        customScrollView = (CustomScrollView)findViewById(R.id.customScrollView);
        // The observer uses two different thresholds. The header collapses once the offset passes
        // the logo height and expands only when the offset is exactly 0. With a height of 120 px,
        // scrolling to 130 collapses it, scrolling back to 50 leaves it collapsed, and only
        // reaching 0 brings it back.
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int scrollY) {
                mTotalScrolled = scrollY;
                if(scrollY==0 && is_up){
                    is_up = false;
                    gotoDown();
                }else if(scrollY>note_logo_height_valueInPixels && !is_up){
                    is_up = true;
                    gotoUp();
                }
            }
        });
    }

    /**
     * Animates the header's top margin from 0 to minus the logo height over 100 ms, sliding it up
     * out of view. ObjectAnimator drives the value through
     * RelativeLayoutAnimatorHelper.setMarginTop. The start value is fixed, so callers check is_up
     * before calling.
     */
    public void gotoUp(){
        final ObjectAnimator marginAnimator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{0,-note_logo_height_valueInPixels});
        marginAnimator.setDuration(100);
        marginAnimator.start();
    }

    /**
     * The reverse of gotoUp: the margin goes from minus the logo height back to 0 over 100 ms, so
     * the header slides down into view again.
     */
    public void gotoDown(){
        final ObjectAnimator marginAnimator = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{-note_logo_height_valueInPixels,0});
        marginAnimator.setDuration(100);
        marginAnimator.start();
    }

    /**
     * Takes a View so the layout can bind it as a click handler. The slide-out animation is set
     * after finish so the screen leaves in the opposite direction to how it entered.
     */
    public void gotoBack(View view){
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Loads every location in two steps: first Request_Manager verifies the token, then the stored
     * token is posted as a form field to the locations endpoint. A successful reply goes through
     * parseLocationsResponse; a failed verification or a failed request shows an error message.
     * Each of these outcomes ends with hideLoading and refreshComplete.
     */
    private void getLocations() {
        Request_Manager request_manager = new Request_Manager(AppointmentSettingsActivity.this);
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {
                // The login is stored as a JSON string in preferences, and only its Token field is
                // sent.
                String pref_login = prefs.getString("prefs_login",null);
                try {
                    JSONObject jsonObject = new JSONObject(pref_login);
                    // The request is built only when the stored login contains a Token field.
                    if(jsonObject.has("Token")){

                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject.getString("Token"));

                        AsyncHttpClient client = new AsyncHttpClient();
                        // Without this timeout a stalled request would keep both the loading
                        // indicator and the refresh header visible until the client's own default
                        // timeout ran out.
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.locations, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The indicator is hidden before parsing, so the new values appear
                                // on a screen that is no longer covered.
                                hideLoading();
                                // The body is decoded with the platform's default charset.
                                String response = new String(responseBody);
                                Log.d("onSuccess", "=" + response);
                                System.out.print(response);
                                // Parsing runs before refreshComplete so the refreshed values are
                                // already in place when the pull header retracts.
                                parseLocationsResponse(response);
                                ptrFrame.refreshComplete();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                                ptrFrame.refreshComplete();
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
                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * Expects the body to be a top-level JSON array of location objects. A non-empty array
     * replaces the shared list and redraws the screen. An empty array leaves both the list and the
     * screen unchanged, and a body that is not an array is caught by the outer catch with the same
     * result.
     */
    private void parseLocationsResponse(String locations_response) {
        try {
            JSONArray jsonArray = new JSONArray(locations_response);
            if(jsonArray.length()>0){
                // The shared list is cleared only after the reply is known to contain entries, so
                // an empty reply keeps the locations loaded earlier.
                AppController.getInstance().departmentLocationArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Each field is read in its own try block, so a missing key or a value of
                        // the wrong type leaves only that field unset and the rest of the object
                        // is still read. For example, if "FaxNumber" is absent, getString throws
                        // and every other field is still filled.
                        DepartmentLocation departmentLocation = new DepartmentLocation();
                        JSONObject object = jsonArray.getJSONObject(i);
                        try {
                            // org.json's getInt also accepts a numeric string, so "12" and 12 both
                            // give 12, while a non-numeric value throws and the field stays unset.
                            departmentLocation.setLocationID(object.getInt("LocationID"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setLocationName(object.getString("LocationName"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setEmail(object.getString("Email"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setPhoneNumber(object.getString("PhoneNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setFaxNumber(object.getString("FaxNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setCellPhoneNumber(object.getString("CellPhoneNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setAddress(object.getString("Address"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setCity(object.getString("City"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setState(object.getString("State"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setZipCode(object.getString("ZipCode"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // getBoolean accepts JSON true and false, and also the strings "true"
                            // and "false" in any letter case.
                            departmentLocation.setEmailLeads(object.getBoolean("EmailLeads"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setFaxLeads(object.getBoolean("FaxLeads"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setSmsLeads(object.getBoolean("SmsLeads"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            departmentLocation.setSmsMessage(object.getString("SmsMessage"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The hours are built in a nested object inside one outer try. If
                        // "BusinessHours" is absent or is not an object, the location is still
                        // added but setDepartmentLocationBusinessHours is never called for it.
                        try {
                            DepartmentLocationBusinessHours departmentLocationBusinessHours = new DepartmentLocationBusinessHours();
                            JSONObject object_BusinessHours = object.getJSONObject("BusinessHours");

                            try {
                                departmentLocationBusinessHours.setTimeZone(object_BusinessHours.getString("TimeZone"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // These three integers are later turned into strings by updateView
                                // and looked up in the value tables, so a number outside those
                                // tables shows the first option.
                                departmentLocationBusinessHours.setAppointmentFrequency(object_BusinessHours.getInt("AppointmentFrequency"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setAppointmentLimitation(object_BusinessHours.getInt("AppointmentLimitation"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setAppointmentStartDate(object_BusinessHours.getInt("AppointmentStartDate"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Each weekday repeats the same six keys: an open flag, the opening
                            // and closing times, a lunch flag, and the lunch start and end. The
                            // times are stored as strings exactly as received.
                            try {
                                departmentLocationBusinessHours.setMonday(object_BusinessHours.getBoolean("Monday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setMondayFromTime(object_BusinessHours.getString("MondayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setMondayToTime(object_BusinessHours.getString("MondayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setMondayLunch(object_BusinessHours.getBoolean("MondayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setMondayLunchFromTime(object_BusinessHours.getString("MondayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setMondayLunchToTime(object_BusinessHours.getString("MondayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setTuesday(object_BusinessHours.getBoolean("Tuesday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayFromTime(object_BusinessHours.getString("TuesdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayToTime(object_BusinessHours.getString("TuesdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayLunch(object_BusinessHours.getBoolean("TuesdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayLunchFromTime(object_BusinessHours.getString("TuesdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayLunchToTime(object_BusinessHours.getString("TuesdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setWednesday(object_BusinessHours.getBoolean("Wednesday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayFromTime(object_BusinessHours.getString("WednesdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayToTime(object_BusinessHours.getString("WednesdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayLunch(object_BusinessHours.getBoolean("WednesdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayLunchFromTime(object_BusinessHours.getString("WednesdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayLunchToTime(object_BusinessHours.getString("WednesdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setThursday(object_BusinessHours.getBoolean("Thursday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayFromTime(object_BusinessHours.getString("ThursdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayToTime(object_BusinessHours.getString("ThursdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayLunch(object_BusinessHours.getBoolean("ThursdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayLunchFromTime(object_BusinessHours.getString("ThursdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayLunchToTime(object_BusinessHours.getString("ThursdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setFriday(object_BusinessHours.getBoolean("Friday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayFromTime(object_BusinessHours.getString("FridayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayToTime(object_BusinessHours.getString("FridayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayLunch(object_BusinessHours.getBoolean("FridayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayLunchFromTime(object_BusinessHours.getString("FridayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayLunchToTime(object_BusinessHours.getString("FridayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSaturday(object_BusinessHours.getBoolean("Saturday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayFromTime(object_BusinessHours.getString("SaturdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayToTime(object_BusinessHours.getString("SaturdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayLunch(object_BusinessHours.getBoolean("SaturdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayLunchFromTime(object_BusinessHours.getString("SaturdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayLunchToTime(object_BusinessHours.getString("SaturdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSunday(object_BusinessHours.getBoolean("Sunday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayFromTime(object_BusinessHours.getString("SundayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayToTime(object_BusinessHours.getString("SundayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayLunch(object_BusinessHours.getBoolean("SundayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayLunchFromTime(object_BusinessHours.getString("SundayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayLunchToTime(object_BusinessHours.getString("SundayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The hours are attached only after every day's fields have been
                            // tried, and only when the "BusinessHours" object itself could be
                            // read.
                            departmentLocation.setDepartmentLocationBusinessHours(departmentLocationBusinessHours);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Every array element that can be read as an object yields one entry, even
                        // if some of its fields failed. Entries keep the array's order, which is
                        // what makes selected_index refer to the same location on every reload.
                        try {AppController.getInstance().departmentLocationArrayList.add(departmentLocation);} catch (Exception e) {e.printStackTrace();}

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d("departmentLocationAL", "=" + AppController.getInstance().departmentLocationArrayList.size());
                // updateScreen uses the index taken from the intent, so that position has to exist
                // in the list that was just rebuilt.
                updateScreen(selected_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the location name as the section title and a fixed subtitle, then moves the pickers to
     * the stored values through updateView.
     */
    private void updateScreen(int index){
        DepartmentLocation departmentLocation = AppController.getInstance().departmentLocationArrayList.get(index);
        tv_section_title.setText("" + departmentLocation.getLocationName());
        tv_sub_title.setText("Appointment settings");
        updateView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==45){
            if(resultCode==RESULT_OK){
                showLoading();
                getLocations();
            }
        }
    }

    // Exposes the header's top margin as the "marginTop" property for ObjectAnimator
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;
        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }
        /**
         * ObjectAnimator finds this setter by the property name "marginTop", so the name and the
         * int parameter must stay as they are or the animation will not change the header.
         * Reassigning the layout params requests a new layout for each animation frame.
         */
        public void setMarginTop(int topMargin) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            lp.topMargin = topMargin;
            rl_header.setLayoutParams(lp);
            Log.d("topMargin","="+topMargin);
        }
    }

    
    /**
     * The three pickers are set up in initNumberPicker. At most one is visible at a time, and each
     * TextView shows the label of its picker's current index.
     */
    NumberPicker np_appointment_limitation,np_appointment_frequency,np_earliest_appointment;
    TextView tv_appointment_limitation,tv_appointment_frequency,tv_earliest_appointment;

    /**
     * Finds the pickers and their labels, attaches the touch listener that pauses pull-to-refresh,
     * and configures each picker's range and labels. It must run before updateView, which calls
     * setValue and reads the TextViews.
     */
    private void initNumberPicker() {
        np_appointment_limitation = (NumberPicker) findViewById(R.id.np_appointment_limitation);
        np_appointment_frequency = (NumberPicker) findViewById(R.id.np_appointment_frequency);
        np_earliest_appointment = (NumberPicker) findViewById(R.id.np_earliest_appointment);

        np_appointment_limitation.setOnTouchListener(onTouchListener);
        np_appointment_frequency.setOnTouchListener(onTouchListener);
        np_earliest_appointment.setOnTouchListener(onTouchListener);

        tv_appointment_limitation = (TextView) findViewById(R.id.tv_appointment_limitation);
        tv_appointment_frequency = (TextView) findViewById(R.id.tv_appointment_frequency);
        tv_earliest_appointment = (TextView) findViewById(R.id.tv_earliest_appointment);

        set_appointment_limitation();
        set_appointment_frequency();
        set_earliest_appointment();

    }

    /**
     * Converts the stored numbers of the selected location into picker indices. For example, a
     * frequency of 60 becomes "60", matches index 3, shows "1 hour" and moves the picker to 3. A
     * value missing from the table, such as 25, falls back to index 0, "15 minutes". The
     * selected_* fields are also set here because a programmatic setValue does not call the change
     * listener.
     */
    private void updateView() {
        DepartmentLocationBusinessHours departmentLocationBusinessHours = AppController.getInstance().departmentLocationArrayList.get(selected_index).getDepartmentLocationBusinessHours();

        // Adding the number to "" turns it into a decimal string, so it can be compared with the
        // string value tables.
        int default_appointment_limitation = default_appointment_limitation(""+departmentLocationBusinessHours.getAppointmentLimitation());
        tv_appointment_limitation.setText(""+appointment_limitation_display[default_appointment_limitation]);
        np_appointment_limitation.setValue(default_appointment_limitation);
        selected_appointment_limitation = default_appointment_limitation;

        int default_appointment_frequency = default_appointment_frequency(""+departmentLocationBusinessHours.getAppointmentFrequency());
        tv_appointment_frequency.setText(""+appointment_frequency_display[default_appointment_frequency]);
        np_appointment_frequency.setValue(default_appointment_frequency);
        selected_appointment_frequency = default_appointment_frequency;

        int default_earliest_appointment = default_earliest_appointment(""+departmentLocationBusinessHours.getAppointmentStartDate());
        tv_earliest_appointment.setText(""+earliest_appointment_display[default_earliest_appointment]);
        np_earliest_appointment.setValue(default_earliest_appointment);
        selected_earliest_appointment = default_earliest_appointment;

    }

    // Disables pull-to-refresh while a picker is being touched
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Pull-to-refresh is turned off from finger-down until finger-up or a cancel, so
            // dragging a picker wheel is not read as a pull on the frame.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ptrFrame.setEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ptrFrame.setEnabled(true);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the picker still receives it and
            // scrolls normally.
            return false;
        }
    };

    /**
     * Click handler for the frequency row. If its picker is already open, hideAll closes it.
     * Otherwise only this picker is shown, the bottom bar is hidden and the header collapses. The
     * other two row handlers follow the same pattern.
     */
    public void appointment_frequency(View view) {
        if(np_appointment_frequency.getVisibility()==View.VISIBLE){
            hideAll(view);
        }else {
            np_appointment_limitation.setVisibility(View.GONE);
            np_appointment_frequency.setVisibility(View.VISIBLE);
            np_earliest_appointment.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            gotoViewUp();
        }
    }

    public void earliest_appointment(View view) {
        if(np_earliest_appointment.getVisibility()==View.VISIBLE){
            hideAll(view);
        }else {
            np_appointment_limitation.setVisibility(View.GONE);
            np_appointment_frequency.setVisibility(View.GONE);
            np_earliest_appointment.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
            gotoViewUp();
            // The scroll to the bottom waits 200 ms so that layout has accounted for the picker
            // that just became visible; scrolling straight away would use the old content height
            // and could leave the picker below the visible area.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            customScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }

                    }, 200);
                }
            });
        }
    }

    public void appointment_limitation(View view) {
        if(np_appointment_limitation.getVisibility()==View.VISIBLE){
            hideAll(view);
        }else {
            np_appointment_limitation.setVisibility(View.VISIBLE);
            np_appointment_frequency.setVisibility(View.GONE);
            np_earliest_appointment.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            gotoViewUp();
        }
    }

    /**
     * Collapses the header only if it is not collapsed already. This keeps gotoUp from restarting
     * at margin 0 and making the header jump.
     */
    private void gotoViewUp() {
        if(!is_up) {
            is_up = true;
            gotoUp();
        }
    }

    /**
     * Closes every picker, shows the bottom bar again and expands the header if it was collapsed.
     * It takes a View so the layout can call it directly as a click handler.
     */
    public void hideAll(View view){
        np_appointment_limitation.setVisibility(View.GONE);
        np_appointment_frequency.setVisibility(View.GONE);
        np_earliest_appointment.setVisibility(View.GONE);
        rl_bottom.setVisibility(View.VISIBLE);
        if(is_up) {
            is_up = false;
            gotoDown();
        }
    }

    /**
     * This array and appointment_limitation_value are parallel: the picker's value is an index
     * into both, so index 10 shows "20 appointments" and sends "20". Any entry added to one must
     * be added to the other at the same position.
     */
    String[] appointment_limitation_display = {"1 appointment", "2 appointments", "3 appointments", "4 appointments", "5 appointments", "6 appointments", "7 appointments", "8 appointments", "9 appointments", "10 appointments", "20 appointments", "100 appointments"};
    String[] appointment_limitation_value = {"1","2","3","4","5","6","7","8","9","10","20","100"};
    /**
     * Holds a picker index, not a count. It is written by updateView and the picker's change
     * listener and is read when the update request is built.
     */
    int selected_appointment_limitation = 0;

    /**
     * Frequencies in minutes, paired by index with appointment_frequency_value: index 3 shows "1
     * hour" and sends "60".
     */
    String[] appointment_frequency_display = {"15 minutes", "30 minutes", "45 minutes", "1 hour", "90 minutes", "2 hours", "3 hours"};
    String[] appointment_frequency_value = {"15","30","45","60","90","120","180"};
    /**
     * Holds the frequency picker index, not a number of minutes. It is set by updateView and by
     * the picker listener.
     */
    int selected_appointment_frequency = 0;

    /**
     * Day offsets paired by index with earliest_appointment_value: "Same day" is 0 and "After 3
     * days" is 3.
     */
    String[] earliest_appointment_display = {"Same day", "Next day", "After 2 days", "After 3 days"};
    String[] earliest_appointment_value = {"0","1","2","3"};
    /**
     * Holds the earliest-appointment picker index, which the update request maps to a day offset
     * through earliest_appointment_value.
     */
    int selected_earliest_appointment = 0;

    /**
     * The range 0 to length-1 matches the label array exactly, which is what lets
     * setDisplayedValues show one label per index. With wrapping on, scrolling past the last
     * option returns to the first. The listener keeps the selected index and the row label in step
     * with the wheel.
     */
    private void set_appointment_limitation() {
        np_appointment_limitation.setMinValue(0);
        np_appointment_limitation.setMaxValue(appointment_limitation_display.length - 1);
        np_appointment_limitation.setDisplayedValues(appointment_limitation_display);
        np_appointment_limitation.setWrapSelectorWheel(true);
        np_appointment_limitation.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected_appointment_limitation = newVal;
                Log.d("Selected value : ", appointment_limitation_display[newVal]);
                tv_appointment_limitation.setText(""+appointment_limitation_display[newVal]);
            }
        });
    }

    /**
     * Configured the same way as the limitation picker, with indices 0 to 6 over the frequency
     * labels.
     */
    private void set_appointment_frequency() {
        np_appointment_frequency.setMinValue(0);
        np_appointment_frequency.setMaxValue(appointment_frequency_display.length - 1);
        np_appointment_frequency.setDisplayedValues(appointment_frequency_display);
        np_appointment_frequency.setWrapSelectorWheel(true);
        np_appointment_frequency.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected_appointment_frequency = newVal;
                Log.d("Selected value : ", appointment_frequency_display[newVal]);
                tv_appointment_frequency.setText(""+appointment_frequency_display[newVal]);
            }
        });
    }

    /**
     * Configured the same way, with indices 0 to 3 over the day-offset labels.
     */
    private void set_earliest_appointment() {
        np_earliest_appointment.setMinValue(0);
        np_earliest_appointment.setMaxValue(earliest_appointment_display.length - 1);
        np_earliest_appointment.setDisplayedValues(earliest_appointment_display);
        np_earliest_appointment.setWrapSelectorWheel(true);
        np_earliest_appointment.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected_earliest_appointment = newVal;
                Log.d("Selected value : ", earliest_appointment_display[newVal]);
                tv_earliest_appointment.setText(""+earliest_appointment_display[newVal]);
            }
        });
    }

    /**
     * Linear search that returns the first index whose value string equals the input, or 0 when
     * none does. For example, "20" gives 10, while "15" matches nothing and gives 0, "1
     * appointment". For these digit strings the case-insensitive comparison behaves like equals.
     */
    private int default_appointment_limitation(String defaultValue) {
        int value = 0;
        for(int i=0;i<appointment_limitation_value.length;i++){
            if(appointment_limitation_value[i].equalsIgnoreCase(defaultValue)){
                value = i;
                break;
            }
        }
        return value;
    }

    /**
     * Same lookup over the frequency table: "90" gives 4, and an unlisted value gives 0.
     */
    private int default_appointment_frequency(String defaultValue) {
        int value = 0;
        for(int i=0;i<appointment_frequency_value.length;i++){
            if(appointment_frequency_value[i].equalsIgnoreCase(defaultValue)){
                value = i;
                break;
            }
        }
        return value;
    }

    /**
     * Same lookup over the day offsets: "2" gives 2, and an unlisted value gives 0.
     */
    private int default_earliest_appointment(String defaultValue) {
        int value = 0;
        for(int i=0;i<earliest_appointment_value.length;i++){
            if(earliest_appointment_value[i].equalsIgnoreCase(defaultValue)){
                value = i;
                break;
            }
        }
        return value;
    }
    
    /**
     * Called from the layout to save the choices. It verifies the token, then posts a form with
     * the table name, the location ID and the three values looked up from the selected indices.
     * For example, frequency index 3, limitation index 10 and start index 1 send Frequency "60",
     * Limitation "20" and StartDate "1".
     */
    public void updateAppointmentSetting(View view) {
        showLoading();
        Request_Manager request_manager = new Request_Manager(AppointmentSettingsActivity.this);
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {
                String pref_login = prefs.getString("prefs_login",null);
                try {
                    JSONObject jsonObject = new JSONObject(pref_login);
                    if(jsonObject.has("Token")){

                        // The location is taken from the shared list at the time of the save, so
                        // its ID matches whatever sits at selected_index after the last reload.
                        DepartmentLocation departmentLocation = AppController.getInstance().departmentLocationArrayList.get(selected_index);

                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject.getString("Token"));
                        params.put("Table", "appointmentsettings");
                        params.put("LocationID", ""+departmentLocation.getLocationID());
                        params.put("Frequency", ""+appointment_frequency_value[selected_appointment_frequency]);
                        params.put("Limitation", ""+appointment_limitation_value[selected_appointment_limitation]);
                        params.put("StartDate", ""+earliest_appointment_value[selected_earliest_appointment]);

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.update, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();
                                String response = new String(responseBody);
                                Log.d("onSuccess", "=" + response);
                                // The "1" tag on this message is what okMessage checks before
                                // returning RESULT_OK and closing the screen. The error messages
                                // carry no such tag.
                                showMessage("Appointment settings updated successfully.").setTag("1");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while reading the stored login or building the request hides
                    // the indicator and shows the same error message as a failed request.
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            }
            @Override
            public void processFail(Object response) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }

    @Override
    public void okMessage(View v) {
        if(v.getTag().toString().equalsIgnoreCase("1")){
            setResult(RESULT_OK, getIntent());
            finish();
        }
        super.okMessage(v);
    }
}
