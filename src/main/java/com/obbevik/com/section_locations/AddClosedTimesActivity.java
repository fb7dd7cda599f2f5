/*
 * Lets the user pick a date and a from/to time, then saves a closed-hours record for the location
 * chosen by index in the shared location list. onCreate builds one date dialog and two time
 * dialogs. Their callbacks write the chosen values into the text views and into selectedDateTime,
 * which all three callbacks share and overwrite. addAppointment parses the two displayed times
 * back with sdf, compares them, verifies the token, and then addNewClosedTime posts the displayed
 * date and time text as form fields. A successful save shows a message tagged "1", and okMessage
 * then closes the screen with RESULT_OK.
 */
package com.obbevik.com.section_locations;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AddClosedTimesActivity extends MethodsActivity {

    /**
     * Pixel distances read from dimension resources in onCreate and used as the slide offsets of
     * the header and bottom animations.
     */
    int appointment_up,appointment_down;
    /**
     * Last chosen times in "hh:mm AM" form, rebuilt by showTimeFrom and showTimeTo.
     */
    String from_time, to_time;
    RelativeLayout rl_from_time, rl_date, rl_bottom, rl_to_time, rl_header;
    /**
     * The 12-hour pattern uses the US locale so "AM"/"PM" match the suffixes that showTimeFrom and
     * showTimeTo write, whatever the device language is; addAppointment parses the labels with it.
     */
    SimpleDateFormat sdf;
    TextView tv_date, tv_from_time, tv_to_time, tv_closed_time, tv_date_time, 
            tv_lbl_date, tv_name, tv_from, tv_to;
    String _date;
    /**
     * Stays -1 unless the launching intent supplies "selected_index"; addNewClosedTime indexes the
     * shared location list with it.
     */
    int selected_index = -1;
    LinearLayout ll_contents;
    /**
     * Shared scratch value for the AM/PM suffix, overwritten by each showTime call.
     */
    private String format = "";
    /**
     * gotoHideShow runs the reverse header and bottom animations only while this is true, then
     * clears it.
     */
    boolean is_up = false;
    long currentDateTime;
    /**
     * Epoch millis of the chosen day and the last time set by either time dialog; both time
     * callbacks write into the same field.
     */
    long selectedDateTime;
    DatePickerDialog datePickerDialog = null;
    TimePickerDialog from_timePickerDialog = null;
    TimePickerDialog to_timePickerDialog = null;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_add_closed_times);

        initMessagesActivity();

        tv_name = findViewById(R.id.tv_name);
        tv_date_time = findViewById(R.id.tv_date_time);
        ll_contents = findViewById(R.id.ll_contents);
        sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        tv_date = findViewById(R.id.tv_date);
        
        // Today's date is formatted in the America/Los_Angeles zone, while the date dialog's
        // initial day comes from the device's default zone.
        _date = getTodayDate();

        Calendar calendar = Calendar.getInstance();
        currentDateTime = calendar.getTimeInMillis();
        selectedDateTime = calendar.getTimeInMillis();

        tv_date.setText(_date);
        tv_from_time = findViewById(R.id.tv_from_time);
        tv_to_time = findViewById(R.id.tv_to_time);
        tv_closed_time = findViewById(R.id.tv_closed_time);
        tv_lbl_date = findViewById(R.id.tv_lbl_date);
        tv_from = findViewById(R.id.tv_from);
        tv_to = findViewById(R.id.tv_to);


        // Builds datePickerDialog, which the date row's click listener below depends on.
        showDate();       

        Date time = null;
        try {
            // Parsing "12:00 AM" gives hour 0, minute 0, so both dialogs open at midnight. If
            // parsing throws, time stays null.
            time = sdf.parse("12:00 AM");
        } catch (Exception ignored) {}

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(time);

        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);

        // The last argument false puts the dialog in 12-hour mode; the callback reformats the
        // 24-hour value it receives.
        from_timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                showTimeFrom(hourOfDay, minute);
            }
        }, hour, minute, false);

        to_timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                showTimeTo(hourOfDay, minute);
            }
        }, hour, minute, false);

        // These two calls fill the labels with "12:00 AM" and also move selectedDateTime to
        // midnight of the current day.
        showTimeFrom(hour, minute);
        showTimeTo(hour, minute);


        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The location name is looked up only when the key is present; an out-of-range
                // index throws and is caught and logged below.
                if (extras.containsKey("selected_index")) {
                    selected_index = extras.getInt("selected_index");

                    DepartmentLocation departmentLocation = AppController.getInstance().departmentLocationArrayList.get(selected_index);
                    tv_name.setText("" + departmentLocation.getLocationName());

                }
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        rl_date = findViewById(R.id.rl_date);
        rl_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePickerDialog != null) {
                    datePickerDialog.show();
                }
            }
        });

        rl_from_time = findViewById(R.id.rl_from_time);
        rl_to_time = findViewById(R.id.rl_to_time);

        rl_from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from_timePickerDialog != null) {
                    from_timePickerDialog.show();
                }
            }
        });
        rl_to_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (to_timePickerDialog != null) {
                    to_timePickerDialog.show();
                }
            }
        });


        // getDimension returns pixels as a float; the cast drops the fraction.
        appointment_up = (int) getResources().getDimension(R.dimen.appointment_up);

        rl_header = findViewById(R.id.rl_header);
        rl_bottom = findViewById(R.id.rl_bottom);

        appointment_down = (int) getResources().getDimension(R.dimen.note_bottom_height);

    }


    /**
     * Hides the keyboard, then closes the screen. The slide-down exit transition is set right
     * after finish so it applies to this close.
     */
    public void gotoFinish(View view) {
        hideKeyboard(view);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }

    /**
     * Returns today's date as "MM / dd / yyyy" in the America/Los_Angeles zone, the same format
     * the date dialog callback writes into tv_date.
     */
    protected String getTodayDate() {
        final Calendar c = Calendar.getInstance();

        TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM / dd / yyyy");
        simpleDateFormat.setTimeZone(timeZone);

        String formattedDate = simpleDateFormat.format(c.getTime());
        Log.d("formattedDate", "start=" + formattedDate);


        return formattedDate;
    }

    /**
     * Keeps the day in selectedDateTime and replaces its hour and minute, then shows a 12-hour
     * label. Traced: 0 gives "12:00 AM", 12:30 gives "12:30 PM", 13:05 gives "01:05 PM", 9:00
     * gives "09:00 AM".
     */
    public void showTimeFrom(int hour, int min) {

        Calendar mCalendar = Calendar.getInstance();

        mCalendar.setTimeInMillis(selectedDateTime);
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, min);

        selectedDateTime = mCalendar.getTimeInMillis();

        Log.d("addAppointment", selectedDateTime + "==" + hour + "," + min);

        if (hour == 0) {
            hour += 12;
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            hour -= 12;
            format = "PM";
        } else {
            format = "AM";
        }
        from_time = String.format("%02d:%02d", hour, min) + " " + format;
        // The trailing spaces only pad the label. sdf.parse reads from the start and stops after
        // the pattern, and addNewClosedTime trims them before sending.
        String displayTime = from_time + "       ";
        tv_from_time.setText(displayTime);
    }

    /**
     * Same conversion as showTimeFrom, but for the To label. It also overwrites selectedDateTime,
     * so that field holds whichever time was set last.
     */
    public void showTimeTo(int hour, int min) {
        Calendar mCalendar = Calendar.getInstance();

        mCalendar.setTimeInMillis(selectedDateTime);
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, min);

        selectedDateTime = mCalendar.getTimeInMillis();

        Log.d("addAppointment", selectedDateTime + "==" + hour + "," + min);

        if (hour == 0) {
            hour += 12;
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            hour -= 12;
            format = "PM";
        } else {
            format = "AM";
        }
        to_time = String.format("%02d:%02d", hour, min) + " " + format;
        String displayTime = to_time + "       ";
        tv_to_time.setText(displayTime);
    }


    /**
     * Creates the date dialog with the device's current day preselected. The minimum date is set
     * one second before now so today stays selectable and earlier days are blocked.
     */
    private void showDate() {

        Calendar mcurrentDate = Calendar.getInstance();
        mcurrentDate.setTimeInMillis(System.currentTimeMillis());

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Log.d("Date", "Year=" + year + " Month=" + (monthOfYear + 1) + " day=" + dayOfMonth);


                // Only year, month and day are set on a calendar created at the current Los
                // Angeles time. selectedDateTime therefore gets the current clock time on the
                // chosen day, replacing any time set earlier by the time dialogs.
                TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
                Calendar calendar = Calendar.getInstance(timeZone);

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM / dd / yyyy");

                simpleDateFormat.setTimeZone(timeZone);

                String formattedDate = simpleDateFormat.format(calendar.getTime());

                _date = formattedDate;
                selectedDateTime = calendar.getTimeInMillis();

                tv_date.setText(formattedDate);
                Log.d("formattedDate", "s> " + formattedDate);

            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }


    /**
     * Exposes setMarginTop so ObjectAnimator can drive a "marginTop" property on the header by
     * reflection. Each frame edits the top margin and reassigns the layout params so the view lays
     * out again.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl) {
            this.rl_header = rl;
        }

        public void setMarginTop(int margin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rl_header
                    .getLayoutParams();
            params.topMargin = margin;
            rl_header.setLayoutParams(params);
        }
    }

    /**
     * Bottom-margin counterpart of the header helper, driven through the "marginBottom" property
     * name.
     */
    private class RelativeLayoutAnimatorHelperBottom {
        RelativeLayout rl_bottom;

        public RelativeLayoutAnimatorHelperBottom(RelativeLayout rl) {
            this.rl_bottom = rl;
        }

        public void setMarginBottom(int margin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rl_bottom
                    .getLayoutParams();
            params.bottomMargin = margin;
            rl_bottom.setLayoutParams(params);
        }
    }


    /**
     * Slides the header up by appointment_up pixels over 200 ms by animating its top margin from 0
     * to the negative offset; gotoDown animates the same range in reverse.
     */
    public void gotoUp() {
        RelativeLayoutAnimatorHelper helper = new RelativeLayoutAnimatorHelper(rl_header);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(helper, "marginTop", 0, -appointment_up);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    public void gotoDown() {
        RelativeLayoutAnimatorHelper helper = new RelativeLayoutAnimatorHelper(rl_header);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(helper, "marginTop", -appointment_up, 0);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    /**
     * Brings the bottom bar back by animating its bottom margin from -appointment_down to 0;
     * gotoBottomDown animates from 0 to -appointment_down.
     */
    public void gotoBottomUp() {
        RelativeLayoutAnimatorHelperBottom helper = new RelativeLayoutAnimatorHelperBottom(rl_bottom);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(helper, "marginBottom", -appointment_down, 0);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    public void gotoBottomDown() {
        RelativeLayoutAnimatorHelperBottom helper = new RelativeLayoutAnimatorHelperBottom(rl_bottom);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(helper, "marginBottom", 0, -appointment_down);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    /**
     * Dismisses all three picker dialogs, which are created in onCreate and so are set by the time
     * this runs.
     */
    public void gotoHideShow(View view) {

        datePickerDialog.dismiss();
        from_timePickerDialog.dismiss();
        to_timePickerDialog.dismiss();

        if (is_up) {
            is_up = false;
            gotoDown();
            gotoBottomUp();
        }

    }

    /**
     * Reads the stored login JSON and, only when it has a "Token", posts the location ID with the
     * displayed date and times to the insert endpoint as form fields. When the token is absent,
     * nothing is sent. Parsing and request-building exceptions are caught here.
     */
    private void addNewClosedTime() {


        DepartmentLocation departmentLocation = AppController.getInstance().departmentLocationArrayList.get(selected_index);

        String loginData = prefs.getString("prefs_login", null);

        try {

            JSONObject loginObject = new JSONObject(loginData);

            if (loginObject.has("Token")) {

                RequestParams params = new RequestParams();

                params.put("Token", loginObject.getString("Token"));
                params.put("Table", "closedhours");
                params.put("LocationID", departmentLocation.getLocationID() + "");
                // The server receives the label text itself: the date as "MM / dd / yyyy" and the
                // times as "hh:mm AM" with the padding trimmed.
                params.put("ClosedDate", tv_date.getText().toString().trim() + "");
                params.put("FromTime", tv_from_time.getText().toString().trim() + "");
                params.put("ToTime", tv_to_time.getText().toString().trim() + "");

                AsyncHttpClient client = new AsyncHttpClient();

                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                client.post(AppConstants.insert, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        Log.d("onSuccess", "=" + response);
                        hideLoading();

                        // The server replies with plain text; only "success", in any letter case,
                        // counts as saved, and any other body is shown to the user.
                        if (response.equalsIgnoreCase("success")) {
                            // Tag "1" tells okMessage to close the screen with a result once the
                            // user confirms.
                            showMessage("Closed time has been saved.").setTag("1");
                        } else {
                            showMessage("Server message:" + response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading();
                        showMessage("Could not receive Response.");
                    }
                });
            }


        } catch (Exception ve) {

        }
    }

    /**
     * Both labels parse to times on the same epoch day, so only time of day is compared, and equal
     * times are rejected. For example, 11:00 PM to 12:00 AM compares 23:00 with 00:00 and is
     * refused, so a range cannot cross midnight. The loading indicator is shown before token
     * verification starts.
     */
    public void addAppointment(View view) {

        currentDateTime = Calendar.getInstance().getTimeInMillis();

        Date toDate = null, fromDate = null;

        try {
            toDate = sdf.parse(tv_to_time.getText().toString());
            fromDate = sdf.parse(tv_from_time.getText().toString());
        } catch (Exception ignored) {}
        Log.d("addAppointment", selectedDateTime + "=" + currentDateTime);

        if (toDate.getTime() > fromDate.getTime()) {
            showLoading();
            Request_Manager verification_manager = new Request_Manager(AddClosedTimesActivity.this);
            // The token is verified first. On success addNewClosedTime posts the record; on
            // failure the loading indicator is hidden and an error is shown.
            verification_manager.tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object response) {
                    addNewClosedTime();
                }

                @Override
                public void processFail(Object response) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });
        } else {
            showMessage("Your From time must be before your To time.");
        }
    }


    /**
     * Only a confirm view tagged "1", set after a successful save, returns RESULT_OK and closes
     * with the slide-down transition. Every tap, including that one, still reaches the parent's
     * okMessage.
     */
    @Override
    public void okMessage(View v) {

        if (v != null) {

            String tag = v.getTag().toString();


            if (tag.equalsIgnoreCase("1")) {

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

                finish();
                overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
            }
        }

        super.okMessage(v);
    }
}
