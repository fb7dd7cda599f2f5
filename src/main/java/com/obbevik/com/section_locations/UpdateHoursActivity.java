/*
 * Shows and edits one location's weekly hours, either open hours or lunch hours as the
 * "Update_Hours" extra chooses, for the entry at "selected_index" in AppController's shared
 * departmentLocationArrayList. updateScreen and updateView fill each day's row from that entry.
 * Switch listeners and the picker callback write edits straight back into its
 * DepartmentLocationBusinessHours object, so the shared list holds every accepted edit before
 * anything is sent. Tapping a time field opens its CustomTimePicker through showHideDate, and
 * onTimeChangedListener accepts a picked time only while From stays before To. Pull-to-refresh
 * reloads all locations through getLocations, and updateHours posts every open and lunch field
 * after token verification.
 */
package com.obbevik.com.section_locations;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbevik.com.R;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.SideMenu;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.custom_views.CustomTimePicker;
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.model.DepartmentLocationBusinessHours;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on SideMenu, which supplies the drawer setup, the prefs store, showLoading and
 * hideLoading, and the message view whose dismissal reaches okMessage.
 */
public class UpdateHoursActivity extends SideMenu {
    /**
     * rl_header is the block that gotoUp and gotoDown slide by changing its top margin. rl_bottom
     * is hidden while a time picker is open and shown again when that picker closes.
     */
    RelativeLayout rl_header, rl_bottom;
    /**
     * The fourteen time fields hold one From and one To text per day, in the "hh:mm a" form.
     * showHideDate reads the tapped one back with sdf to preset its picker, and the picker
     * callback rewrites it once a new time is accepted.
     */
    TextView tv_sub_title, tv_time_form_monday, tv_time_to_monday, tv_time_form_tuesday, tv_time_to_tuesday, tv_time_form_wednesday,
            tv_time_to_wednesday, tv_time_form_thursday, tv_time_to_thursday, tv_time_form_friday, tv_time_to_friday, tv_time_form_saturday,
            tv_time_to_saturday, tv_time_form_sunday, tv_time_to_sunday, tv_section_title;
    /**
     * One switch per day. updateView binds each switch either to that day's open flag or to its
     * lunch flag, depending on update_hours, and the listener writes the new state into the shared
     * hours object at once.
     */
    SwitchCompat switch_monday, switch_tuesday, switch_wednesday, switch_thursday, switch_friday, switch_saturday, switch_sunday;
    PtrClassicFrameLayout ptrFrame;
    /**
     * One picker per time field, paired by name with the text field it edits. showHideDate hides
     * the previously opened picker before it shows another, so opening pickers through it keeps
     * one open at a time.
     */
    CustomTimePicker ctp_time_form_monday, ctp_time_to_monday, ctp_time_form_tuesday, ctp_time_to_tuesday, ctp_time_form_wednesday,
            ctp_time_to_wednesday, ctp_time_form_thursday, ctp_time_to_thursday, ctp_time_form_friday, ctp_time_to_friday, ctp_time_form_saturday,
            ctp_time_to_saturday, ctp_time_form_sunday, ctp_time_to_sunday;
    /**
     * Height in pixels taken from R.dimen.note_logo_height. It serves twice: as the scroll offset
     * past which the header collapses, and as the distance gotoUp and gotoDown move the header's
     * top margin.
     */
    int note_logo_height_valueInPixels;
    CustomScrollView customScrollView;
    /**
     * Mode value from the "Update_Hours" extra. "Open_Hours", compared ignoring case, edits the
     * open hours, and any other value edits the lunch hours. updateScreen, updateView, the picker
     * callback and the success message in updateHours each repeat this same test.
     */
    String update_hours;
    /**
     * Last vertical offset reported by the scroll observer, set back to 0 when a refresh starts.
     */
    private int mTotalScrolled = 0;
    /**
     * True while the header is collapsed. Every caller of gotoUp or gotoDown checks and flips it
     * first, so an animation runs only when the state changes and not on every scroll event.
     */
    boolean is_up = false;
    /**
     * selected_index defaults to 0 when the extra is absent. cell_height stays 0 until the first
     * layout pass measures ll_single_cell, so scroll targets computed before then come from
     * cell_diff and cell_diff2 alone. Both of those are replaced in onCreate by dimension
     * resources; with cell_height 200 and cell_diff 50, Tuesday's From target is 200 + 100 - 50 =
     * 250.
     */
    int selected_index = 0, cell_height = 0, cell_diff = 50, cell_diff2 = 70;

    /**
     * The location currently being edited. Switch listeners and the picker callback read this
     * field at event time rather than capturing it. After a refresh, updateScreen replaces it, so
     * later edits go to the newly parsed entry.
     */
    DepartmentLocation departmentLocation_;

    /**
     * Pull-to-refresh handler. A refresh starts by resetting the scroll state and reloads every
     * location from the server. The success, failure and verification-failure paths of
     * getLocations end the spinner with refreshComplete.
     */
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
            // A pull begins with the content at the top, so the handler resets the offset and
            // expands a collapsed header, the same as the scroll observer does when it reaches
            // offset 0.
            mTotalScrolled = 0;
            if (is_up) {
                is_up = false;
                gotoDown();
            }
            getLocations();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
            // Delegates to the library's check, which lets a pull start only when the content
            // cannot scroll further up; otherwise the gesture scrolls the content instead.
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
        }
    };

    /**
     * Shared by showHideDate, which parses a field's text to preset its picker, and by the picker
     * callback, which formats and compares times. Both sides must agree on this single pattern.
     */
    SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry slide animation set here is mirrored by the slide_in_left and slide_out_right
        // pair that gotoBack uses on exit.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_update_hours);
        // rl_selected is an inherited field and is assigned before initDrawerLayout runs, so the
        // drawer setup already sees it.
        rl_selected = (RelativeLayout) findViewById(R.id.rl_locations);
        initDrawerLayout();

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // getDimension returns a float in pixels for the device density, and the cast truncates
        // it; for example 45.7 px becomes 45. The same applies to cell_diff and cell_diff2, whose
        // field initial values are overwritten here.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);
        cell_diff = (int) getResources().getDimension(R.dimen.cell_diff);
        cell_diff2 = (int) getResources().getDimension(R.dimen.cell_diff2);
        tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        // Pattern for every time parsed or formatted on this screen: a two-digit 12-hour clock,
        // minutes, and an English am/pm marker, as the server and the pickers write it on any
        // device. No date part is used, so parsed values carry only a time of day.
        sdf = new SimpleDateFormat("hh:mm a", Locale.US);

        // Missing extras keep the field defaults: selected_index stays 0. updateScreen below
        // depends on update_hours, tv_section_title and tv_sub_title, so it has to stay after the
        // extras are read and those views are found.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("selected_index"))
                    selected_index = bundle.getInt("selected_index");
                if (bundle.containsKey("Update_Hours"))
                    update_hours = bundle.getString("Update_Hours");
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        // Fills the screen from the list already held in AppController, without a network request.
        // The list must already hold an entry at selected_index.
        updateScreen(selected_index);

        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);

        // Hysteresis between the two thresholds. With a header height of 120 px, scrolling to 130
        // collapses the header, scrolling back to 60 leaves it collapsed, and only offset 0
        // expands it again. The flag test keeps repeated events in either zone from restarting the
        // animation.
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int y) {
                mTotalScrolled = y;
                if (y == 0 && is_up) {
                    is_up = false;
                    gotoDown();
                } else if (y > note_logo_height_valueInPixels && !is_up) {
                    is_up = true;
                    gotoUp();
                }
            }
        });

        // The pull-to-refresh frame wraps the scroll view. Its handler is the field defined above,
        // so refresh and scroll both share the is_up and mTotalScrolled state.
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setPtrHandler(ptrDefaultHandler);

        // Measures one day row so that showHideDate can compute scroll offsets as multiples of a
        // row height.
        final LinearLayout ll_single_cell = (LinearLayout) findViewById(R.id.ll_single_cell);
        ViewTreeObserver vto = ll_single_cell.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered and fires on every layout. Only the first nonzero
                // height is kept: a pass that reports 0 leaves cell_height at 0, and a later pass
                // fills it in.
                if (cell_height == 0)
                    cell_height = ll_single_cell.getHeight();
                Log.w("Foo", "=" + cell_height);
            }
        });
    }

    /**
     * Animates rl_header's top margin from 0 to minus the header height over 100 ms, moving the
     * header up by its own height. ObjectAnimator drives the change through
     * RelativeLayoutAnimatorHelper.setMarginTop, which receives each intermediate integer margin.
     */
    public void gotoUp() {
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Reverse of gotoUp: the margin runs from minus the header height back to 0 over the same 100
     * ms. Callers flip is_up before calling, so the two animations alternate.
     */
    public void gotoDown() {
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Takes a View so it can serve as a click handler. It finishes without setResult, which
     * Android reports to the caller as RESULT_CANCELED, unlike okMessage, which returns RESULT_OK
     * after a successful save. The exit animation mirrors the entry one.
     */
    public void gotoBack(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Reloads every location. Request_Manager first runs token verification, and only its success
     * callback sends the request. The stored "Token" is posted as the only form field to
     * AppConstants.locations, and the body is handed to parseLocationsResponse.
     */
    private void getLocations() {
        new Request_Manager(this).tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {
                // prefs is inherited. The stored login is a JSON string, and its "Token" value is
                // what authenticates the request; without that key no request is sent.
                String prefs_login = prefs.getString("prefs_login", null);
                try {
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if (jsonObject.has("Token")) {
                        final RequestParams params = new RequestParams();
                        params.put("Token", jsonObject.getString("Token"));

                        AsyncHttpClient client = new AsyncHttpClient();
                        // Timeout comes from AppConstants.req_timeout. Parameters go as a
                        // form-encoded body, matching the Content-Type header added here.
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.locations, params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        hideLoading();
                                        // The body bytes are decoded with the platform default
                                        // charset before being parsed as JSON.
                                        String response = new String(responseBody);
                                        Log.d("onSuccess", "=" + response);
                                        System.out.print(response);
                                        // Parsing runs before refreshComplete, so the list and the
                                        // rows are already rebuilt when the spinner stops.
                                        parseLocationsResponse(response);
                                        ptrFrame.refreshComplete();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // Network or HTTP failure: the loading view is hidden, a
                                        // message is shown, and the spinner ends while the current
                                        // data stays on screen.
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
                // Token verification failed. No request is sent, and the pull ends with the same
                // message as a network failure.
                hideLoading();
                showMessage("Could not receive Response.");
                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * Rebuilds the shared location list from a JSON array. Each field is read in its own try, so a
     * missing or mistyped key leaves only that field at the model's default and the rest of the
     * entry still loads. A body that is not an array throws at the constructor and is logged,
     * leaving list and screen unchanged.
     */
    private void parseLocationsResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                // The list is cleared only after the array is known to be nonempty, so an empty
                // response keeps the current locations and skips the screen refresh below.
                AppController.getInstance().departmentLocationArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    DepartmentLocation departmentLocation = null;
                    JSONObject jsonObject = null;
                    try {
                        departmentLocation = new DepartmentLocation();
                        // An element that is not a JSON object throws here and lands in the
                        // per-entry catch. That entry is then skipped entirely rather than added
                        // half-filled.
                        jsonObject = jsonArray.getJSONObject(i);
                        try {
                            // Location fields come first. "LocationID" is the value updateHours
                            // later sends as LocationID, while the contact and lead fields are
                            // stored on the model but not shown on this screen.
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

                        // Business hours form one nested object. If "BusinessHours" is missing or
                        // not an object, getJSONObject throws before
                        // setDepartmentLocationBusinessHours, and the entry is still added without
                        // the parsed hours.
                        try {
                            DepartmentLocationBusinessHours departmentLocationBusinessHours = new DepartmentLocationBusinessHours();
                            JSONObject BusinessHours = jsonObject.getJSONObject("BusinessHours");
                            try {
                                // TimeZone is stored here and sent back unchanged by updateHours;
                                // this screen does not edit it.
                                departmentLocationBusinessHours.setTimeZone(BusinessHours.getString("TimeZone"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                // The three appointment integers are stored on the model, but
                                // updateHours does not send them and this screen does not show
                                // them.
                                departmentLocationBusinessHours.setAppointmentFrequency(BusinessHours.getInt("AppointmentFrequency"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setAppointmentLimitation(BusinessHours.getInt("AppointmentLimitation"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setAppointmentStartDate(BusinessHours.getInt("AppointmentStartDate"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Each day has six keys: an open flag, FromTime, ToTime, a lunch flag,
                            // LunchFromTime and LunchToTime. The times are kept as the server's
                            // strings, and the picker code later parses them with the "hh:mm a"
                            // pattern.
                            try {
                                departmentLocationBusinessHours.setMonday(BusinessHours.getBoolean("Monday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setMondayFromTime(BusinessHours.getString("MondayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setMondayToTime(BusinessHours.getString("MondayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setMondayLunch(BusinessHours.getBoolean("MondayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setMondayLunchFromTime(BusinessHours.getString("MondayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setMondayLunchToTime(BusinessHours.getString("MondayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setTuesday(BusinessHours.getBoolean("Tuesday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setTuesdayFromTime(BusinessHours.getString("TuesdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setTuesdayToTime(BusinessHours.getString("TuesdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setTuesdayLunch(BusinessHours.getBoolean("TuesdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setTuesdayLunchFromTime(BusinessHours.getString("TuesdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setTuesdayLunchToTime(BusinessHours.getString("TuesdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setWednesday(BusinessHours.getBoolean("Wednesday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setWednesdayFromTime(BusinessHours.getString("WednesdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setWednesdayToTime(BusinessHours.getString("WednesdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setWednesdayLunch(BusinessHours.getBoolean("WednesdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setWednesdayLunchFromTime(BusinessHours.getString("WednesdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setWednesdayLunchToTime(BusinessHours.getString("WednesdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setThursday(BusinessHours.getBoolean("Thursday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setThursdayFromTime(BusinessHours.getString("ThursdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setThursdayToTime(BusinessHours.getString("ThursdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setThursdayLunch(BusinessHours.getBoolean("ThursdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setThursdayLunchFromTime(BusinessHours.getString("ThursdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setThursdayLunchToTime(BusinessHours.getString("ThursdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setFriday(BusinessHours.getBoolean("Friday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setFridayFromTime(BusinessHours.getString("FridayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setFridayToTime(BusinessHours.getString("FridayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setFridayLunch(BusinessHours.getBoolean("FridayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setFridayLunchFromTime(BusinessHours.getString("FridayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setFridayLunchToTime(BusinessHours.getString("FridayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSaturday(BusinessHours.getBoolean("Saturday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSaturdayFromTime(BusinessHours.getString("SaturdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSaturdayToTime(BusinessHours.getString("SaturdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSaturdayLunch(BusinessHours.getBoolean("SaturdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSaturdayLunchFromTime(BusinessHours.getString("SaturdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSaturdayLunchToTime(BusinessHours.getString("SaturdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSunday(BusinessHours.getBoolean("Sunday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSundayFromTime(BusinessHours.getString("SundayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSundayToTime(BusinessHours.getString("SundayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSundayLunch(BusinessHours.getBoolean("SundayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSundayLunchFromTime(BusinessHours.getString("SundayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                departmentLocationBusinessHours.setSundayLunchToTime(BusinessHours.getString("SundayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Attached only after all day fields are read, so a failure in one
                            // day's field does not stop the object from being set.
                            departmentLocation.setDepartmentLocationBusinessHours(departmentLocationBusinessHours);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Added even when some fields failed, so the list keeps one entry per
                        // array element that is a JSON object.
                        AppController.getInstance().departmentLocationArrayList.add(departmentLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d("departmentLocationAL", "=" + AppController.getInstance().departmentLocationArrayList.size());
                // Re-reads the entry at selected_index from the rebuilt list. departmentLocation_
                // therefore now points at the new object, and values changed in the old one but
                // not yet saved are replaced by the server's.
                updateScreen(selected_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the entry at selected_index, sets the title to its location name and the subtitle by
     * mode, then fills the day rows. onCreate and parseLocationsResponse both call it, so the rows
     * show whatever the shared list holds at that moment.
     */
    private void updateScreen(int selected_index) {
        departmentLocation_ = AppController.getInstance().departmentLocationArrayList.get(selected_index);
        tv_section_title.setText("" + departmentLocation_.getLocationName());
        // The subtitle is the only text that tells the user which of the two sets of hours the
        // same fourteen fields are showing.
        if (update_hours.equalsIgnoreCase("Open_Hours")) {
            tv_sub_title.setText("Set open hours");
        } else {
            tv_sub_title.setText("Set lunch hours");
        }

        updateView();
    }

    /**
     * Binds the rows to the current entry. It runs again after each refresh; the view lookups
     * return the same views, and the listeners are replaced rather than added.
     */
    private void updateView() {
        tv_time_form_monday = (TextView) findViewById(R.id.tv_time_form_monday);
        tv_time_to_monday = (TextView) findViewById(R.id.tv_time_to_monday);
        tv_time_form_tuesday = (TextView) findViewById(R.id.tv_time_form_tuesday);
        tv_time_to_tuesday = (TextView) findViewById(R.id.tv_time_to_tuesday);
        tv_time_form_wednesday = (TextView) findViewById(R.id.tv_time_form_wednesday);
        tv_time_to_wednesday = (TextView) findViewById(R.id.tv_time_to_wednesday);
        tv_time_form_thursday = (TextView) findViewById(R.id.tv_time_form_thursday);
        tv_time_to_thursday = (TextView) findViewById(R.id.tv_time_to_thursday);
        tv_time_form_friday = (TextView) findViewById(R.id.tv_time_form_friday);
        tv_time_to_friday = (TextView) findViewById(R.id.tv_time_to_friday);
        tv_time_form_saturday = (TextView) findViewById(R.id.tv_time_form_saturday);
        tv_time_to_saturday = (TextView) findViewById(R.id.tv_time_to_saturday);
        tv_time_form_sunday = (TextView) findViewById(R.id.tv_time_form_sunday);
        tv_time_to_sunday = (TextView) findViewById(R.id.tv_time_to_sunday);
        switch_monday = (SwitchCompat) findViewById(R.id.switch_monday);
        switch_tuesday = (SwitchCompat) findViewById(R.id.switch_tuesday);
        switch_wednesday = (SwitchCompat) findViewById(R.id.switch_wednesday);
        switch_thursday = (SwitchCompat) findViewById(R.id.switch_thursday);
        switch_friday = (SwitchCompat) findViewById(R.id.switch_friday);
        switch_saturday = (SwitchCompat) findViewById(R.id.switch_saturday);
        switch_sunday = (SwitchCompat) findViewById(R.id.switch_sunday);


        ctp_time_form_monday = (CustomTimePicker) findViewById(R.id.ctp_time_form_monday);
        ctp_time_to_monday = (CustomTimePicker) findViewById(R.id.ctp_time_to_monday);
        ctp_time_form_tuesday = (CustomTimePicker) findViewById(R.id.ctp_time_form_tuesday);
        ctp_time_to_tuesday = (CustomTimePicker) findViewById(R.id.ctp_time_to_tuesday);
        ctp_time_form_wednesday = (CustomTimePicker) findViewById(R.id.ctp_time_form_wednesday);
        ctp_time_to_wednesday = (CustomTimePicker) findViewById(R.id.ctp_time_to_wednesday);
        ctp_time_form_thursday = (CustomTimePicker) findViewById(R.id.ctp_time_form_thursday);
        ctp_time_to_thursday = (CustomTimePicker) findViewById(R.id.ctp_time_to_thursday);
        ctp_time_form_friday = (CustomTimePicker) findViewById(R.id.ctp_time_form_friday);
        ctp_time_to_friday = (CustomTimePicker) findViewById(R.id.ctp_time_to_friday);
        ctp_time_form_saturday = (CustomTimePicker) findViewById(R.id.ctp_time_form_saturday);
        ctp_time_to_saturday = (CustomTimePicker) findViewById(R.id.ctp_time_to_saturday);
        ctp_time_form_sunday = (CustomTimePicker) findViewById(R.id.ctp_time_form_sunday);
        ctp_time_to_sunday = (CustomTimePicker) findViewById(R.id.ctp_time_to_sunday);

        // Both branches fill the same fourteen fields and seven switches, from either the open or
        // the lunch getters, so the layout is shared by the two modes.
        DepartmentLocationBusinessHours departmentLocationBusinessHours = departmentLocation_.getDepartmentLocationBusinessHours();
        if (update_hours.equalsIgnoreCase("Open_Hours")) {
            // The server's strings are shown as they are. Later picker presets and range checks
            // parse them with "hh:mm a", so a value in another form can't be parsed.
            tv_time_form_monday.setText(departmentLocationBusinessHours.getMondayFromTime());
            tv_time_to_monday.setText(departmentLocationBusinessHours.getMondayToTime());
            tv_time_form_tuesday.setText(departmentLocationBusinessHours.getTuesdayFromTime());
            tv_time_to_tuesday.setText(departmentLocationBusinessHours.getTuesdayToTime());
            tv_time_form_wednesday.setText(departmentLocationBusinessHours.getWednesdayFromTime());
            tv_time_to_wednesday.setText(departmentLocationBusinessHours.getWednesdayToTime());
            tv_time_form_thursday.setText(departmentLocationBusinessHours.getThursdayFromTime());
            tv_time_to_thursday.setText(departmentLocationBusinessHours.getThursdayToTime());
            tv_time_form_friday.setText(departmentLocationBusinessHours.getFridayFromTime());
            tv_time_to_friday.setText(departmentLocationBusinessHours.getFridayToTime());
            tv_time_form_saturday.setText(departmentLocationBusinessHours.getSaturdayFromTime());
            tv_time_to_saturday.setText(departmentLocationBusinessHours.getSaturdayToTime());
            tv_time_form_sunday.setText(departmentLocationBusinessHours.getSundayFromTime());
            tv_time_to_sunday.setText(departmentLocationBusinessHours.getSundayToTime());

            // setChecked runs before this call attaches its listeners. On a repeat call after a
            // refresh, the earlier listeners are still attached and may fire, but they write into
            // departmentLocation_, which is already the new entry, so they store the same value
            // that was just read.
            switch_monday.setChecked(departmentLocationBusinessHours.getMonday());
            switch_tuesday.setChecked(departmentLocationBusinessHours.getTuesday());
            switch_wednesday.setChecked(departmentLocationBusinessHours.getWednesday());
            switch_thursday.setChecked(departmentLocationBusinessHours.getThursday());
            switch_friday.setChecked(departmentLocationBusinessHours.getFriday());
            switch_saturday.setChecked(departmentLocationBusinessHours.getSaturday());
            switch_sunday.setChecked(departmentLocationBusinessHours.getSunday());

            // Toggling a day writes the flag immediately into the shared hours object. The change
            // reaches the server only when updateHours runs.
            switch_monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setMonday(isChecked);
                }
            });
            switch_tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setTuesday(isChecked);
                }
            });

            switch_wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setWednesday(isChecked);
                }
            });

            switch_thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setThursday(isChecked);
                }
            });

            switch_friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setFriday(isChecked);
                }
            });

            switch_saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setSaturday(isChecked);
                }
            });

            switch_sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setSunday(isChecked);
                }
            });
        } else {
            // Lunch mode reuses the same From and To fields for the lunch times; the picker
            // callback checks update_hours again to know which setters to call.
            tv_time_form_monday.setText(departmentLocationBusinessHours.getMondayLunchFromTime());
            tv_time_to_monday.setText(departmentLocationBusinessHours.getMondayLunchToTime());
            tv_time_form_tuesday.setText(departmentLocationBusinessHours.getTuesdayLunchFromTime());
            tv_time_to_tuesday.setText(departmentLocationBusinessHours.getTuesdayLunchToTime());
            tv_time_form_wednesday.setText(departmentLocationBusinessHours.getWednesdayLunchFromTime());
            tv_time_to_wednesday.setText(departmentLocationBusinessHours.getWednesdayLunchToTime());
            tv_time_form_thursday.setText(departmentLocationBusinessHours.getThursdayLunchFromTime());
            tv_time_to_thursday.setText(departmentLocationBusinessHours.getThursdayLunchToTime());
            tv_time_form_friday.setText(departmentLocationBusinessHours.getFridayLunchFromTime());
            tv_time_to_friday.setText(departmentLocationBusinessHours.getFridayLunchToTime());
            tv_time_form_saturday.setText(departmentLocationBusinessHours.getSaturdayLunchFromTime());
            tv_time_to_saturday.setText(departmentLocationBusinessHours.getSaturdayLunchToTime());
            tv_time_form_sunday.setText(departmentLocationBusinessHours.getSundayLunchFromTime());
            tv_time_to_sunday.setText(departmentLocationBusinessHours.getSundayLunchToTime());

            // In lunch mode the switches show and set the per-day lunch flags instead of the
            // open-day flags.
            switch_monday.setChecked(departmentLocationBusinessHours.getMondayLunch());
            switch_tuesday.setChecked(departmentLocationBusinessHours.getTuesdayLunch());
            switch_wednesday.setChecked(departmentLocationBusinessHours.getWednesdayLunch());
            switch_thursday.setChecked(departmentLocationBusinessHours.getThursdayLunch());
            switch_friday.setChecked(departmentLocationBusinessHours.getFridayLunch());

            switch_saturday.setChecked(departmentLocationBusinessHours.getSaturdayLunch());
            switch_sunday.setChecked(departmentLocationBusinessHours.getSundayLunch());

            // These listeners replace any open-hours listeners on the same switches, since a view
            // keeps a single checked-change listener.
            switch_monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setMondayLunch(isChecked);
                }
            });
            switch_tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setTuesdayLunch(isChecked);
                }
            });

            switch_wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setWednesdayLunch(isChecked);
                }
            });

            switch_thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setThursdayLunch(isChecked);
                }
            });

            switch_friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setFridayLunch(isChecked);
                }
            });

            switch_saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setSaturdayLunch(isChecked);
                }
            });

            switch_sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    departmentLocation_.getDepartmentLocationBusinessHours().setSundayLunch(isChecked);
                }
            });
        }
    }

    /**
     * The picker most recently opened by showHideDate, or null before any is opened. Closing a
     * picker by tapping its field again hides it but leaves this reference set, so showHide may
     * hide an already hidden picker.
     */
    CustomTimePicker pre_view = null;

    /**
     * Click handler that closes the last opened picker and brings back the bottom bar. It does
     * nothing before any picker has been opened.
     */
    public void showHide(View view) {
        if (pre_view != null) {
            pre_view.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The time field tapped last. The picker callback writes each accepted time into it.
     */
    TextView tv_selected;

    /**
     * Click handler for the fourteen time fields. It collapses the header, toggles the matching
     * picker, hides the previous one when opening a new one, and scrolls that day's row into
     * position. It then presets the picker from the field text and attaches the shared callback.
     */
    public void showHideDate(View view) {
        // Opening a picker always starts from a collapsed header, so the scroll targets below
        // assume the header is up.
        if (!is_up) {
            is_up = true;
            gotoUp();
        }
        // Stored before the switch so that the callback, which may fire later, knows which field
        // to update.
        tv_selected = (TextView) view;
        switch (view.getId()) {
            case R.id.tv_time_form_monday:
                // Tapping the field of an open picker closes it and restores the bottom bar.
                // Otherwise the previously opened picker is hidden and this one takes its place.
                if (ctp_time_form_monday.getVisibility() == View.VISIBLE) {
                    ctp_time_form_monday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_form_monday;
                    ctp_time_form_monday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    // From pickers scroll to the middle of their day's row minus cell_diff: day k,
                    // counting Monday as 0, goes to k × cell_height + cell_height / 2 - cell_diff.
                    // With cell_height 200 and cell_diff 50, Monday goes to 50 and Thursday to
                    // 650; integer division turns a height of 201 into 100 for the half.
                    customScrollView.scrollTo(0, (cell_height / 2) - cell_diff);
                }
                break;

            case R.id.tv_time_form_tuesday:
                if (ctp_time_form_tuesday.getVisibility() == View.VISIBLE) {
                    ctp_time_form_tuesday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_form_tuesday;
                    ctp_time_form_tuesday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    customScrollView.scrollTo(0, cell_height + (cell_height / 2) - cell_diff);
                }
                break;

            case R.id.tv_time_form_wednesday:
                if (ctp_time_form_wednesday.getVisibility() == View.VISIBLE) {
                    ctp_time_form_wednesday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_form_wednesday;
                    ctp_time_form_wednesday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    customScrollView.scrollTo(0, (cell_height * 2) + (cell_height / 2) - cell_diff);
                }
                break;

            case R.id.tv_time_form_thursday:
                if (ctp_time_form_thursday.getVisibility() == View.VISIBLE) {
                    ctp_time_form_thursday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_form_thursday;
                    ctp_time_form_thursday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    customScrollView.scrollTo(0, (cell_height * 3) + (cell_height / 2) - cell_diff);
                }
                break;

            case R.id.tv_time_form_friday:
                if (ctp_time_form_friday.getVisibility() == View.VISIBLE) {
                    ctp_time_form_friday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_form_friday;
                    ctp_time_form_friday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    customScrollView.scrollTo(0, (cell_height * 4) + (cell_height / 2) - cell_diff);
                }
                break;

            case R.id.tv_time_form_saturday:
                if (ctp_time_form_saturday.getVisibility() == View.VISIBLE) {
                    ctp_time_form_saturday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_form_saturday;
                    ctp_time_form_saturday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    // For Saturday and Sunday the scroll is deferred by 200 ms through a Handler
                    // on the UI thread, instead of running at once as for the earlier days. The
                    // newly shown picker can therefore be laid out first, before the scroll view
                    // moves to these lowest targets.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    customScrollView.scrollTo(0, (cell_height * 5) + (cell_height / 2) - cell_diff);
                                }
                            }, 200);
                        }
                    });
                }
                break;

            case R.id.tv_time_form_sunday:
                if (ctp_time_form_sunday.getVisibility() == View.VISIBLE) {
                    ctp_time_form_sunday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_form_sunday;
                    ctp_time_form_sunday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    customScrollView.scrollTo(0, (cell_height * 6) + (cell_height / 2) - cell_diff);
                                }
                            }, 200);
                        }
                    });
                }
                break;

            case R.id.tv_time_to_monday:
                if (ctp_time_to_monday.getVisibility() == View.VISIBLE) {
                    ctp_time_to_monday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_to_monday;
                    ctp_time_to_monday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);

                    // To pickers scroll to the bottom of their day's row minus cell_diff2: day k,
                    // counting Monday as 0, goes to (k + 1) × cell_height - cell_diff2. With
                    // cell_height 200 and cell_diff2 70, Monday goes to 130 and Friday to 930.
                    customScrollView.scrollTo(0, cell_height - cell_diff2);
                }
                break;

            case R.id.tv_time_to_tuesday:
                if (ctp_time_to_tuesday.getVisibility() == View.VISIBLE) {
                    ctp_time_to_tuesday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_to_tuesday;
                    ctp_time_to_tuesday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    customScrollView.scrollTo(0, (cell_height * 2) - cell_diff2);
                }
                break;

            case R.id.tv_time_to_wednesday:
                if (ctp_time_to_wednesday.getVisibility() == View.VISIBLE) {
                    ctp_time_to_wednesday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_to_wednesday;
                    ctp_time_to_wednesday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    customScrollView.scrollTo(0, (cell_height * 3) - cell_diff2);
                }
                break;

            case R.id.tv_time_to_thursday:
                if (ctp_time_to_thursday.getVisibility() == View.VISIBLE) {
                    ctp_time_to_thursday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_to_thursday;
                    ctp_time_to_thursday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    customScrollView.scrollTo(0, (cell_height * 4) - cell_diff2);
                }
                break;

            case R.id.tv_time_to_friday:
                if (ctp_time_to_friday.getVisibility() == View.VISIBLE) {
                    ctp_time_to_friday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_to_friday;
                    ctp_time_to_friday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    customScrollView.scrollTo(0, (cell_height * 5) - cell_diff2);
                }
                break;

            case R.id.tv_time_to_saturday:
                if (ctp_time_to_saturday.getVisibility() == View.VISIBLE) {
                    ctp_time_to_saturday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_to_saturday;
                    ctp_time_to_saturday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    customScrollView.scrollTo(0, (cell_height * 6) - cell_diff2);
                                }
                            }, 200);
                        }
                    });
                }
                break;

            case R.id.tv_time_to_sunday:
                if (ctp_time_to_sunday.getVisibility() == View.VISIBLE) {
                    ctp_time_to_sunday.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    if (pre_view != null)
                        pre_view.setVisibility(View.GONE);
                    pre_view = ctp_time_to_sunday;
                    ctp_time_to_sunday.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // Sunday's To target is the end of the seventh row: with
                                    // cell_height 200 and cell_diff2 70 it is 1400 - 70 = 1330,
                                    // deferred like Saturday's.
                                    customScrollView.scrollTo(0, (cell_height * 7) - cell_diff2);
                                }
                            }, 200);
                        }
                    });
                }
                break;
        }
        // The field's text is read back with sdf to preset the picker, so every shown time has to
        // match "hh:mm a". For example, "01:15 pm" presets 13:15 and "12:30 am" presets 0:30. A
        // text that does not match, such as an empty one, leaves the picker at the current time.
        Date time = null;
        try {
            time = sdf.parse(tv_selected.getText().toString());
        } catch (Exception e) {
        }

        // Starts from the current time, so an unparsable field presets the picker to now. A parsed
        // value lies on sdf's base date, but HOUR_OF_DAY and MINUTE read back the same clock time
        // in the default time zone.
        Calendar calendar = Calendar.getInstance();
        if (time != null)
            calendar.setTime(time);

        // setHour and setMinute exist on TimePicker from API 23. Older devices use setCurrentHour
        // and setCurrentMinute, which take the same 24-hour value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pre_view.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            pre_view.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            pre_view.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            pre_view.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        // One listener object serves all fourteen pickers and tells them apart by view id. It is
        // attached only after the picker has been preset.
        pre_view.setOnTimeChangedListener(onTimeChangedListener);
    }

    /**
     * Runs on every change of any picker. It formats the 24-hour value as "hh:mm a", checks it
     * against the other end of that day's range for the current mode, and on success stores it in
     * the hours object and the tapped field. Otherwise it shows a message and leaves both
     * unchanged.
     */
    TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            String time;

            String timeSet = "";
            // Converts to a 12-hour clock: 13:05 gives 1 pm, 0:30 gives 12 am, 12:00 stays 12 pm,
            // and 9:45 stays 9 am. The "%02d" below then pads the hour, giving "01:05 pm" and
            // "09:45 am".
            if (hourOfDay > 12) {
                if (hourOfDay >= 13 && hourOfDay < 24) {
                    hourOfDay -= 12;
                    timeSet = "pm";
                } else {
                    hourOfDay = 12;
                    timeSet = "pm";
                }
            } else if (hourOfDay == 0) {
                hourOfDay = 12;
                timeSet = "am";
            } else if (hourOfDay == 12)
                timeSet = "pm";
            else
                timeSet = "am";

            // Pads minutes to two digits, so 7 becomes "07". Values of 10 and above are already
            // two digits, which keeps the text parsable by sdf.
            String minutes = "";
            if (minute < 10)
                minutes = String.format("%02d", minute);
            else
                minutes = String.valueOf(minute);

            // Append in a StringBuilder
            time = new StringBuilder().append(String.format("%02d", hourOfDay)).append(':')
                    .append(minutes).append(" ").append(timeSet).toString();
            Log.d("TimePicker", time);

            // Parses the string just built, so date1 holds the picked time on sdf's base date. It
            // compares with date2, parsed the same way from the stored text, as a plain
            // time-of-day comparison.
            Date date1 = null;
            try {
                date1 = sdf.parse(time);
            } catch (Exception e) {
            }
            switch (view.getId()) {
                // A From time is accepted only when the stored To time is strictly later. With To
                // "05:00 pm", picking 17:00 gives an equal time and shows the message, while 16:59
                // is saved. If the stored To text does not parse, the exception is caught and
                // nothing changes, with no message.
                case R.id.ctp_time_form_monday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getMondayToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setMondayFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                // On rejection the picker keeps showing the rejected time, while
                                // the field and the model keep the last accepted value.
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getMondayLunchToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setMondayLunchFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_form_tuesday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getTuesdayToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setTuesdayFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getTuesdayLunchToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setTuesdayLunchFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_form_wednesday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getWednesdayToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setWednesdayFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getWednesdayLunchToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setWednesdayLunchFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_form_thursday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getThursdayToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setThursdayFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getThursdayLunchToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setThursdayLunchFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_form_friday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getFridayToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setFridayFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getFridayLunchToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setFridayLunchFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_form_saturday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getSaturdayToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setSaturdayFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getSaturdayLunchToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setSaturdayLunchFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_form_sunday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getSundayToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setSundayFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getSundayLunchToTime());
                            if (date2.getTime() > date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setSundayLunchFromTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                // A To time is accepted only when the stored From time is strictly earlier. With
                // From "09:00 am", picking 9:00 is rejected and 9:01 is saved. The rejection
                // reuses the same message wording as the From checks.
                case R.id.ctp_time_to_monday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getMondayFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setMondayToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getMondayLunchFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setMondayLunchToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_to_tuesday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getTuesdayFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setTuesdayToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getTuesdayLunchFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setTuesdayLunchToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_to_wednesday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getWednesdayFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setWednesdayToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getWednesdayLunchFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setWednesdayLunchToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_to_thursday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getThursdayFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setThursdayToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getThursdayLunchFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setThursdayLunchToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_to_friday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getFridayFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setFridayToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getFridayLunchFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setFridayLunchToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_to_saturday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getSaturdayFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setSaturdayToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getSaturdayLunchFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setSaturdayLunchToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case R.id.ctp_time_to_sunday:
                    if (update_hours.equalsIgnoreCase("Open_Hours")) {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getSundayFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setSundayToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Date date2 = sdf.parse(departmentLocation_.getDepartmentLocationBusinessHours().getSundayLunchFromTime());
                            if (date2.getTime() < date1.getTime()) {
                                departmentLocation_.getDepartmentLocationBusinessHours().setSundayLunchToTime(time);
                                if (tv_selected != null)
                                    tv_selected.setText(time);
                            } else {
                                showMessage("Your From time must be before To time.");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Click handler that sends the current entry's hours to the server. It posts all six fields
     * for each of the seven days whatever the mode, so one request saves both the open and the
     * lunch hours held in the shared object.
     */
    public void updateHours(View view) {
        // Captured once, when the button is tapped. Edits made while token verification or the
        // request is still running are not part of this request.
        final DepartmentLocationBusinessHours departmentLocationBusinessHours = departmentLocation_.getDepartmentLocationBusinessHours();
        // The loading view shown here is hidden on every reported outcome: request success,
        // request failure and verification failure.
        showLoading();
        new Request_Manager(this).tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {
                String prefs_login = prefs.getString("prefs_login", null);
                try {
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if (jsonObject.has("Token")) {
                        final RequestParams params = new RequestParams();
                        // Besides the token, each request carries the fixed Table value
                        // "businesshours", the entry's LocationID and its stored TimeZone.
                        params.put("Token", jsonObject.getString("Token"));
                        params.put("Table", "businesshours");
                        params.put("LocationID", "" + departmentLocation_.getLocationID());
                        params.put("TimeZone", "" + departmentLocationBusinessHours.getTimeZone());

                        // Booleans and strings are joined with "" into form values, so flags go as
                        // "true" or "false" and times go as the stored "hh:mm a" text.
                        params.put("Monday", "" + departmentLocationBusinessHours.getMonday());
                        params.put("MondayFromTime", "" + departmentLocationBusinessHours.getMondayFromTime());
                        params.put("MondayToTime", "" + departmentLocationBusinessHours.getMondayToTime());

                        params.put("MondayLunch", "" + departmentLocationBusinessHours.getMondayLunch());
                        params.put("MondayLunchFromTime", "" + departmentLocationBusinessHours.getMondayLunchFromTime());
                        params.put("MondayLunchToTime", "" + departmentLocationBusinessHours.getMondayLunchToTime());

                        params.put("Tuesday", "" + departmentLocationBusinessHours.getTuesday());
                        params.put("TuesdayFromTime", "" + departmentLocationBusinessHours.getTuesdayFromTime());
                        params.put("TuesdayToTime", "" + departmentLocationBusinessHours.getTuesdayToTime());

                        params.put("TuesdayLunch", "" + departmentLocationBusinessHours.getTuesdayLunch());
                        params.put("TuesdayLunchFromTime", "" + departmentLocationBusinessHours.getTuesdayLunchFromTime());
                        params.put("TuesdayLunchToTime", "" + departmentLocationBusinessHours.getTuesdayLunchToTime());


                        params.put("Wednesday", "" + departmentLocationBusinessHours.getWednesday());
                        params.put("WednesdayFromTime", "" + departmentLocationBusinessHours.getWednesdayFromTime());
                        params.put("WednesdayToTime", "" + departmentLocationBusinessHours.getWednesdayToTime());

                        params.put("WednesdayLunch", "" + departmentLocationBusinessHours.getWednesdayLunch());
                        params.put("WednesdayLunchFromTime", "" + departmentLocationBusinessHours.getWednesdayLunchFromTime());
                        params.put("WednesdayLunchToTime", "" + departmentLocationBusinessHours.getWednesdayLunchToTime());


                        params.put("Thursday", "" + departmentLocationBusinessHours.getThursday());
                        params.put("ThursdayFromTime", "" + departmentLocationBusinessHours.getThursdayFromTime());
                        params.put("ThursdayToTime", "" + departmentLocationBusinessHours.getThursdayToTime());

                        params.put("ThursdayLunch", "" + departmentLocationBusinessHours.getThursdayLunch());
                        params.put("ThursdayLunchFromTime", "" + departmentLocationBusinessHours.getThursdayLunchFromTime());
                        params.put("ThursdayLunchToTime", "" + departmentLocationBusinessHours.getThursdayLunchToTime());

                        params.put("Friday", "" + departmentLocationBusinessHours.getFriday());
                        params.put("FridayFromTime", "" + departmentLocationBusinessHours.getFridayFromTime());
                        params.put("FridayToTime", "" + departmentLocationBusinessHours.getFridayToTime());

                        params.put("FridayLunch", "" + departmentLocationBusinessHours.getFridayLunch());
                        params.put("FridayLunchFromTime", "" + departmentLocationBusinessHours.getFridayLunchFromTime());
                        params.put("FridayLunchToTime", "" + departmentLocationBusinessHours.getFridayLunchToTime());

                        params.put("Saturday", "" + departmentLocationBusinessHours.getSaturday());
                        params.put("SaturdayFromTime", "" + departmentLocationBusinessHours.getSaturdayFromTime());
                        params.put("SaturdayToTime", "" + departmentLocationBusinessHours.getSaturdayToTime());

                        params.put("SaturdayLunch", "" + departmentLocationBusinessHours.getSaturdayLunch());
                        params.put("SaturdayLunchFromTime", "" + departmentLocationBusinessHours.getSaturdayLunchFromTime());
                        params.put("SaturdayLunchToTime", "" + departmentLocationBusinessHours.getSaturdayLunchToTime());

                        params.put("Sunday", "" + departmentLocationBusinessHours.getSunday());
                        params.put("SundayFromTime", "" + departmentLocationBusinessHours.getSundayFromTime());
                        params.put("SundayToTime", "" + departmentLocationBusinessHours.getSundayToTime());

                        params.put("SundayLunch", "" + departmentLocationBusinessHours.getSundayLunch());
                        params.put("SundayLunchFromTime", "" + departmentLocationBusinessHours.getSundayLunchFromTime());
                        params.put("SundayLunchToTime", "" + departmentLocationBusinessHours.getSundayLunchToTime());

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        // Sent form-encoded to AppConstants.update with the same timeout and
                        // header as the locations request.
                        client.post(AppConstants.update, params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        hideLoading();
                                        String response = new String(responseBody);
                                        Log.d("onSuccess", "=" + response);
                                        // The confirmation names the mode that was being edited,
                                        // even though both sets of hours were sent.
                                        if (update_hours.equalsIgnoreCase("Open_Hours")) {
                                            // The tag "1" marks this message as a success, so
                                            // dismissing it through okMessage closes the screen
                                            // with RESULT_OK.
                                            showMessage("Open hours updated successfully.").setTag("1");
                                        } else {
                                            showMessage("Lunch hours updated successfully.").setTag("1");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // Failure leaves the edits in the shared object and keeps
                                        // the screen open, so the user can try again.
                                        hideLoading();
                                        showMessage("Could not receive Response.");
                                    }
                                });
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void processFail(Object response) {
                // Verification failure sends nothing and shows the same message as a network
                // failure.
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }

    /**
     * Handles dismissal of any message. Only the success message, tagged "1", sets RESULT_OK with
     * the launching intent and finishes the screen; error messages are only dismissed.
     */
    @Override
    public void okMessage(View view) {
        if (view.getTag().toString().equalsIgnoreCase("1")) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
        // The inherited handling runs in both cases, after the result has been set for a success.
        super.okMessage(view);
    }

    // Target object for the "marginTop" property animated by ObjectAnimator
    private class RelativeLayoutAnimatorHelper {
        /**
         * Header whose margin the animation changes; each gotoUp or gotoDown call builds a new
         * helper around the same view.
         */
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        /**
         * ObjectAnimator finds this setter by its name: the property "marginTop" maps to
         * setMarginTop with an int argument. Renaming it would stop the header from moving. It is
         * called for each frame of the 100 ms animation.
         */
        public void setMarginTop(int topMargin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.rl_header.getLayoutParams();
            // Setting the layout params again after changing topMargin makes the view take the new
            // margin on the next layout.
            params.topMargin = topMargin;
            this.rl_header.setLayoutParams(params);
            Log.d("topMargin", "=" + topMargin);
        }
    }
}
