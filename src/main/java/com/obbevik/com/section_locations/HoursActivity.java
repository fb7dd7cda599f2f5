/*
 * Shows one cached department location's name as the screen title, with buttons that open editors
 * for its open hours, close hours and time zone, and a header that slides away as the content
 * scrolls. onCreate reads the selected_index extra and looks the location up in AppController's
 * shared departmentLocationArrayList, which this screen and the editors it starts all use by that
 * index. A scroll observer drives gotoUp and gotoDown, which animate the header's top margin
 * through RelativeLayoutAnimatorHelper. When an editor started with request code 45 returns,
 * getLocations first runs token verification through Request_Manager, then posts the stored token
 * to the locations endpoint. parseLocationsResponse then clears the shared list and rebuilds it
 * from the JSON reply.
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
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class HoursActivity extends SideMenu {

    TextView tv_section_title;
    CustomScrollView customScrollView;
    /**
     * Last scroll offset passed in by the CustomScrollView observer, in pixels.
     */
    private int mTotalScrolled = 0;
    /**
     * True while the header sits shifted up by the logo height; it stops the same animation from
     * restarting on every scroll event past the threshold.
     */
    boolean is_up = false;
    RelativeLayout rl_header;
    /**
     * Pixel size of the note_logo_height dimension, used both as the scroll threshold for hiding
     * the header and as how far the header moves.
     */
    int note_logo_height_valueInPixels;
    /**
     * Position of the shown location in AppController's departmentLocationArrayList; it stays 0
     * when the launching intent has no selected_index extra, and it is passed on unchanged to
     * every editor.
     */
    int selected_index=0;

    /**
     * Sets up the layout, the side drawer, the title for the chosen location and the scroll-driven
     * header behaviour.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        setContentView(R.layout.activity_hours);

        // rl_selected is inherited from SideMenu; it is pointed at the locations row before
        // initDrawerLayout runs.
        rl_selected=(RelativeLayout)findViewById(R.id.rl_locations);
        initDrawerLayout();

        rl_header=(RelativeLayout)findViewById(R.id.rl_header);
        // getDimension returns a float already scaled to pixels; the cast truncates it, so 56.7
        // becomes 56.
        note_logo_height_valueInPixels=(int) getResources().getDimension(R.dimen.note_logo_height);

        tv_section_title=(TextView)findViewById(R.id.tv_section_title);
        // If the index is past the end of the cached list, get throws; the catch logs it and the
        // title keeps whatever text the layout gives it, while selected_index still holds the
        // value from the extra.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if(extras.containsKey("selected_index")) {
                    selected_index = extras.getInt("selected_index");
                    DepartmentLocation departmentLocation= AppController.getInstance().departmentLocationArrayList.get(selected_index);
                    // Concatenating with an empty string turns a null name into the visible text
                    // "null" instead of throwing.
                    tv_section_title.setText(""+departmentLocation.getLocationName());
                }
            }
        }catch (Exception e){
            Log.d("Error",""+e.getMessage());
        }

        customScrollView=(CustomScrollView)findViewById(R.id.customScrollView);
        // The header uses two different thresholds: it goes up once the offset passes the logo
        // height and comes back only at exactly 0. With a 150 px logo, scrolling to 160 hides it,
        // scrolling back to 80 keeps it hidden, and only reaching 0 brings it down.
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int totalScrollY) {
                mTotalScrolled = totalScrollY;
                // is_up is checked so that repeated events at offset 0 do not replay the down
                // animation when the header is already down.
                if(totalScrollY == 0&&is_up) {
                    is_up = false;
                    gotoDown();
                }else if(totalScrollY >note_logo_height_valueInPixels){
                    // Offsets between 1 and the threshold fall through both branches and leave the
                    // header where it is.
                    if(!is_up) {
                        is_up = true;
                        gotoUp();
                    }
                }
            }
        });
    }

    /**
     * Animates the header's top margin from 0 to minus the logo height over 100 ms, which moves it
     * up out of view by that amount.
     */
    public void gotoUp(){
        // ObjectAnimator reaches setMarginTop by reflection from the "marginTop" name;
        // RelativeLayout has no such setter, which is why the helper wraps it. The int array gives
        // the start and end values.
        ObjectAnimator moveUp = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{0,-note_logo_height_valueInPixels});
        moveUp.setDuration(100);
        moveUp.start();

    }
    /**
     * Reverses gotoUp: the margin goes from minus the logo height back to 0 in 100 ms.
     */
    public void gotoDown(){
        ObjectAnimator moveDown = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", new int[]{-note_logo_height_valueInPixels,0});
        moveDown.setDuration(100);
        moveDown.start();

    }
    /**
     * Adapter that exposes the header's top margin as an int property an ObjectAnimator can set.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;
        public RelativeLayoutAnimatorHelper(RelativeLayout r) {
            this.rl_header = r;
        }

        // Called by ObjectAnimator through the "marginTop" property
        public void setMarginTop(int height) {
            // The cast assumes the header's parent gives it margin-capable layout params;
            // otherwise it throws ClassCastException on the first animation frame.
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams)rl_header.getLayoutParams();
            marginLayoutParams.topMargin = height;
            // Setting the params back on the view requests a new layout; changing topMargin on its
            // own would not redraw the header.
            rl_header.setLayoutParams(marginLayoutParams);
            // Logs once per animation frame, so each 100 ms animation writes several lines.
            Log.d("topMargin","="+height);
        }
    }

    /**
     * Closes the screen and plays the reverse slide; the View parameter gives it the signature of
     * a click handler declared in a layout.
     */
    public void gotoBack(View view){
        finish();
        // Must come right after finish so the exit uses the left and right slide animations
        // instead of the default transition.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * Opens UpdateHoursActivity in its open-hours mode for the same location index. Request code
     * 45 is shared with the other two editors, so onActivityResult handles all three the same way.
     */
    public void gotoOpenHours(View view){
        Intent intent=new Intent(HoursActivity.this,UpdateHoursActivity.class);
        intent.putExtra("selected_index", selected_index);
        intent.putExtra("Update_Hours", "Open_Hours");
        startActivityForResult(intent,45);
    }
    /**
     * Same editor as gotoOpenHours, told by the Update_Hours extra to edit closing hours instead.
     */
    public void gotoCloseHours(View view){
        Intent intent=new Intent(HoursActivity.this,UpdateHoursActivity.class);
        intent.putExtra("selected_index", selected_index);
        intent.putExtra("Update_Hours", "Close_Hours");
        startActivityForResult(intent,45);
    }
    /**
     * Uses a separate time zone editor but the same request code, so returning from it also
     * triggers the reload.
     */
    public void gotoSetTimeZone(View view){
        Intent intent=new Intent(HoursActivity.this,UpdateTimeZoneActivity.class);
        intent.putExtra("selected_index", selected_index);
        intent.putExtra("Update_Hours", "SET_TIME_ZONE");
        startActivityForResult(intent,45);
    }

    /**
     * Only request code 45 is acted on; results for any other code are handed to the superclass
     * and ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode==45){
            // Every return reloads, whatever the result: the editors write each pick straight into
            // the cached list, so one left without saving must not leave its picks there.
            // hideLoading is called in onSuccess, onFailure and processFail.
            showLoading();
            getLocations();
        }
    }
    /**
     * Runs in two steps: tokenVerification must report success before the locations request is
     * sent, and only that request's reply reaches parseLocationsResponse.
     */
    private void getLocations() {
        Request_Manager request_manager = new Request_Manager(this);
        Request_Response requestResponse = new Request_Response() {
            @Override
            public void processSuccessful(Object responseObj) {
                // prefs is inherited from SideMenu; prefs_login holds the saved login reply as
                // JSON text, and its Token field is what the locations endpoint gets.
                String prefs_login = prefs.getString("prefs_login", null);
                try {
                    JSONObject jsonObject = new JSONObject(prefs_login);
                    if (jsonObject.has("Token")) {
                        // The token goes in the form body, not in a header, matching the
                        // urlencoded Content-Type set below.
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("Token", jsonObject.getString("Token"));
                        AsyncHttpClient client = new AsyncHttpClient();
                        // A fresh client is made per call, so the timeout and header apply to this
                        // request only.
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.locations, requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                                hideLoading();
                                // Decodes the bytes with the platform default charset.
                                String response = new String(responseBody);
                                Log.d("onSuccess", "=" + response);
                                System.out.print(response);
                                parseLocationsResponse(response);
                            }

                            @Override
                            public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable e) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void processFail(Object responseObj) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        };
        // Starts the chain; everything after this happens in the callbacks above.
        request_manager.tokenVerification(requestResponse);
    }

    /**
     * The reply must be a top-level JSON array of location objects. A non-array reply throws at
     * parse time, and an empty array skips the clear, so in both cases the cached list stays as it
     * was. Each field is read in its own try, so a missing or wrongly typed key leaves that field
     * at its DepartmentLocation default and parsing moves on.
     */
    private void parseLocationsResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {

                // The list is cleared only after the reply has parsed as a non-empty array, and it
                // is refilled in server order, so selected_index now points at whatever the server
                // lists at that position.
                AppController.getInstance().departmentLocationArrayList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        DepartmentLocation temp_departmentLocation = new DepartmentLocation();
                        // If an element is not an object, this throws and the outer catch skips
                        // the whole element, which moves later locations down one index: for the
                        // array [obj, 5, obj] the list ends with two entries and the third element
                        // sits at index 1.
                        JSONObject temp_jobj = jsonArray.getJSONObject(i);
                        try {
                            // getInt also accepts a numeric string, so "12" and 12 both give 12;
                            // anything else leaves the ID at its default.
                            temp_departmentLocation.setLocationID(temp_jobj.getInt("LocationID"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // getString converts non-string values to text, so a JSON null here
                            // comes back as the word "null" rather than failing.
                            temp_departmentLocation.setLocationName(temp_jobj.getString("LocationName"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setEmail(temp_jobj.getString("Email"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setPhoneNumber(temp_jobj.getString("PhoneNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setFaxNumber(temp_jobj.getString("FaxNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setCellPhoneNumber(temp_jobj.getString("CellPhoneNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setAddress(temp_jobj.getString("Address"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setCity(temp_jobj.getString("City"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setState(temp_jobj.getString("State"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setZipCode(temp_jobj.getString("ZipCode"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // getBoolean takes real booleans or the strings "true" and "false";
                            // any other value leaves the flag at its default.
                            temp_departmentLocation.setEmailLeads(temp_jobj.getBoolean("EmailLeads"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setFaxLeads(temp_jobj.getBoolean("FaxLeads"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setSmsLeads(temp_jobj.getBoolean("SmsLeads"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            temp_departmentLocation.setSmsMessage(temp_jobj.getString("SmsMessage"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If BusinessHours is missing or not an object, getJSONObject throws, the
                        // catch below skips the whole block, and the location is still added
                        // without a hours object attached.
                        try {
                            DepartmentLocationBusinessHours departmentLocationBusinessHours = new DepartmentLocationBusinessHours();
                            JSONObject BusinessHours_jobj = temp_jobj.getJSONObject("BusinessHours");
                            try {
                                // This is the value the time zone editor shows and edits for the
                                // location.
                                departmentLocationBusinessHours.setTimeZone(BusinessHours_jobj.getString("TimeZone"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Read as whole numbers; a fractional JSON number is truncated by
                                // getInt, so 15.9 becomes 15.
                                departmentLocationBusinessHours.setAppointmentFrequency(BusinessHours_jobj.getInt("AppointmentFrequency"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setAppointmentLimitation(BusinessHours_jobj.getInt("AppointmentLimitation"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                departmentLocationBusinessHours.setAppointmentStartDate(BusinessHours_jobj.getInt("AppointmentStartDate"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Each day follows the same six-key pattern: an open flag, from
                                // and to times, a lunch flag, and lunch from and to times. Every
                                // key is read on its own, so a bad Monday key does not stop the
                                // Tuesday ones.
                                departmentLocationBusinessHours.setMonday(BusinessHours_jobj.getBoolean("Monday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Times are stored as the server's strings with no parsing or
                                // format check.
                                departmentLocationBusinessHours.setMondayFromTime(BusinessHours_jobj.getString("MondayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                departmentLocationBusinessHours.setMondayToTime(BusinessHours_jobj.getString("MondayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The lunch flag is read separately from the lunch times, so times
                                // are kept even when the flag is false.
                                departmentLocationBusinessHours.setMondayLunch(BusinessHours_jobj.getBoolean("MondayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setMondayLunchFromTime(BusinessHours_jobj.getString("MondayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setMondayLunchToTime(BusinessHours_jobj.getString("MondayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Tuesday keys, same layout as Monday.
                                departmentLocationBusinessHours.setTuesday(BusinessHours_jobj.getBoolean("Tuesday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayFromTime(BusinessHours_jobj.getString("TuesdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayToTime(BusinessHours_jobj.getString("TuesdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayLunch(BusinessHours_jobj.getBoolean("TuesdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayLunchFromTime(BusinessHours_jobj.getString("TuesdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setTuesdayLunchToTime(BusinessHours_jobj.getString("TuesdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Wednesday keys, same layout as Monday.
                                departmentLocationBusinessHours.setWednesday(BusinessHours_jobj.getBoolean("Wednesday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayFromTime(BusinessHours_jobj.getString("WednesdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayToTime(BusinessHours_jobj.getString("WednesdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayLunch(BusinessHours_jobj.getBoolean("WednesdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayLunchFromTime(BusinessHours_jobj.getString("WednesdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setWednesdayLunchToTime(BusinessHours_jobj.getString("WednesdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Thursday keys, same layout as Monday.
                                departmentLocationBusinessHours.setThursday(BusinessHours_jobj.getBoolean("Thursday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayFromTime(BusinessHours_jobj.getString("ThursdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayToTime(BusinessHours_jobj.getString("ThursdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayLunch(BusinessHours_jobj.getBoolean("ThursdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayLunchFromTime(BusinessHours_jobj.getString("ThursdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setThursdayLunchToTime(BusinessHours_jobj.getString("ThursdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Friday keys, same layout as Monday.
                                departmentLocationBusinessHours.setFriday(BusinessHours_jobj.getBoolean("Friday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayFromTime(BusinessHours_jobj.getString("FridayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayToTime(BusinessHours_jobj.getString("FridayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayLunch(BusinessHours_jobj.getBoolean("FridayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayLunchFromTime(BusinessHours_jobj.getString("FridayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setFridayLunchToTime(BusinessHours_jobj.getString("FridayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Saturday keys, same layout as Monday.
                                departmentLocationBusinessHours.setSaturday(BusinessHours_jobj.getBoolean("Saturday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayFromTime(BusinessHours_jobj.getString("SaturdayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayToTime(BusinessHours_jobj.getString("SaturdayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayLunch(BusinessHours_jobj.getBoolean("SaturdayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayLunchFromTime(BusinessHours_jobj.getString("SaturdayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSaturdayLunchToTime(BusinessHours_jobj.getString("SaturdayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Sunday is the last of the seven days; after it the filled hours
                                // object is attached to the location.
                                departmentLocationBusinessHours.setSunday(BusinessHours_jobj.getBoolean("Sunday"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayFromTime(BusinessHours_jobj.getString("SundayFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayToTime(BusinessHours_jobj.getString("SundayToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayLunch(BusinessHours_jobj.getBoolean("SundayLunch"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayLunchFromTime(BusinessHours_jobj.getString("SundayLunchFromTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                departmentLocationBusinessHours.setSundayLunchToTime(BusinessHours_jobj.getString("SundayLunchToTime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Attached only after every day has been read, so the location
                                // never holds a partly built hours object that later reads would
                                // change.
                                temp_departmentLocation.setDepartmentLocationBusinessHours(departmentLocationBusinessHours);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The location is added even when some of its fields failed, so the
                            // list keeps one entry for each object element of the reply.
                            AppController.getInstance().departmentLocationArrayList.add(temp_departmentLocation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The logged size is the count of object elements that were added, which can be
                // smaller than the reply array's length.
                Log.d("departmentLocationAL", "=" + AppController.getInstance().departmentLocationArrayList.size());
            }

        }catch (Exception e){
            // Catches a reply that is not a JSON array; nothing was cleared at that point, so the
            // previous list remains.
            e.printStackTrace();
        }
    }

}
