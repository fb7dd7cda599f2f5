/*
 * Lets the user pick a date and time for an appointment on a call record chosen by index from the
 * shared list in AppController, then sends it to the insert endpoint. Both pickers edit one shared
 * millisecond value, selectedDateTime, and also refresh the _date and _time strings that are
 * actually sent. Saving runs in this order: addAppointment checks the time is in the future,
 * Request_Manager verifies the token, and only then does addNewAppointment post the form. A
 * success message tagged "1" lets okMessage close the screen with RESULT_OK. Small helper objects
 * expose layout margins so ObjectAnimator can slide the header and bottom bar.
 */
package com.obbevik.com.section_calls;

import android.animation.ObjectAnimator;
import android.app.Activity;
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
import com.obbevik.com.model.CallDetail;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class AddAppointmentActivity extends MethodsActivity {
    /**
     * AM or PM suffix, as last set by showTime.
     */
    private String format = "";
        TextView tv_name,tv_date_time,tv_phone_number;
    CallDetail selectedCallDetail=null;
    int selected_index = -1;
    LinearLayout ll_contents;;
    RelativeLayout rl_header;
    /**
     * Pixel distances that the header and bottom bar slide off screen, read from dimension
     * resources in onCreate.
     */
    int appointment_up,appointment_down;
    RelativeLayout rl_bottom;
    RelativeLayout rl_date,rl_time;
    /**
     * gotoHideShow reverses the slides only while this is true.
     */
    boolean is_up=false;
    TextView tv_date,tv_time;
    /**
     * _date has the form "MM / dd / yyyy" and _time the form "hh:mm AM" or "hh:mm PM"; joined by a
     * space they become the Appointment parameter.
     */
    String _date,_time;
    /**
     * selectedDateTime is edited in place by both pickers, so picking a date keeps the chosen hour
     * and minute, and picking a time keeps the chosen day.
     */
    long currentDateTime,selectedDateTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_add_appointment);
        initMessagesActivity();
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_date_time=(TextView)findViewById(R.id.tv_date_time);
        tv_phone_number=(TextView)findViewById(R.id.tv_phone_number);
        ll_contents=(LinearLayout)findViewById(R.id.ll_contents);
        tv_date=(TextView)findViewById(R.id.tv_date);
        // Both timestamps start at now. showTime below sets only hour and minute, so seconds and
        // milliseconds stay the same. An untouched selection therefore never passes the
        // strictly-greater check in addAppointment, because the clock has moved on by then.
        _date=getTodayDate();
        Calendar _calendar = Calendar.getInstance();
        currentDateTime=_calendar.getTimeInMillis();
        selectedDateTime=_calendar.getTimeInMillis();
        tv_date.setText(_date);

        tv_time=(TextView)findViewById(R.id.tv_time);

        // Builds datePickerDialog before the rl_date listener below can show it.
        showDate();
        Calendar c = Calendar.getInstance();
        int hour=c.get(Calendar.HOUR_OF_DAY);
        int minute=c.get(Calendar.MINUTE);
        showTime(hour,minute);
        // Opens at the current hour and minute in 12-hour mode; its callback changes only the time
        // of day of selectedDateTime.
        timePickerDialog= new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                showTime(hourOfDay,minute);
            }
        }, hour, minute,false);
        // An index outside the shared list throws here and is only logged. selectedCallDetail then
        // stays null and the header is left unfilled.
        try{
            Bundle extras = getIntent().getExtras();
            if (extras != null ) {
                if (extras.containsKey("selected_index")) {
                    selected_index = extras.getInt("selected_index");
                    selectedCallDetail = AppController.getInstance().callDetailArrayList.get(selected_index);
                    showHeader();
                }
            }
        }
        catch(Exception exc){
            Log.d("Error", exc.getMessage()+"");
        }
        rl_date=(RelativeLayout)findViewById(R.id.rl_date);
        rl_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(datePickerDialog!=null)
                    datePickerDialog.show();

            }
        });
        rl_time=(RelativeLayout)findViewById(R.id.rl_time);
        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timePickerDialog!=null)
                timePickerDialog.show();
            }
        });
        // getDimension returns pixels as a float; the cast drops the fraction.
        appointment_up = (int)getResources().getDimension(R.dimen.appointment_up);
        rl_header=(RelativeLayout)findViewById(R.id.rl_header);
        rl_bottom=(RelativeLayout)findViewById(R.id.rl_bottom);
        appointment_down =  (int)getResources().getDimension(R.dimen.note_bottom_height);
    }
    private void showHeader(){
        if(selectedCallDetail!=null){
            // If both names are empty, the joined string is a single space, which trims to empty
            // and falls back to the placeholder text.
            String name=selectedCallDetail.getFirstName()+" "+selectedCallDetail.getLastName();
            if(name.trim().length()>0)
                tv_name.setText(name.trim());
            else
                tv_name.setText("No Name Provided");
            tv_date_time.setText(selectedCallDetail.getCreated()+" "+selectedCallDetail.getTimeZone());
            tv_phone_number.setText("Called from "+selectedCallDetail.getPhoneNumber());
        }
    }
    public void gotoFinish(View v){
        hideKeyboard(v);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
    }
    /**
     * Formats now with the same pattern the date picker uses, so the label looks the same before
     * and after a pick.
     */
    protected String getTodayDate() {
        Calendar presentTime = Calendar.getInstance();
        String newdate;
        SimpleDateFormat formatter = new SimpleDateFormat("MM / dd / yyyy");
        newdate = formatter.format(presentTime.getTime());
        Log.d("formattedDate", "start=" + newdate );

        return newdate;
    }

    DatePickerDialog datePickerDialog=null;
    TimePickerDialog timePickerDialog=null;
    /**
     * Applies hour and minute to selectedDateTime, then builds the 12-hour label. For example,
     * hour 0 gives 12 AM, 12 gives 12 PM, 15 with minute 7 gives "03:07 PM", and 9 gives 09 AM.
     */
    public void showTime(int hour, int minute) {
        Calendar _calendar = Calendar.getInstance();
        // Starting from selectedDateTime rather than now keeps any day already picked.
        _calendar.setTimeInMillis(selectedDateTime);
        _calendar.set(Calendar.HOUR_OF_DAY,hour);
        _calendar.set(Calendar.MINUTE,minute);
        selectedDateTime=_calendar.getTimeInMillis();
        Log.d("addAppointment",selectedDateTime+"=="+hour+","+minute);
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
        _time=String.format("%02d:%02d", hour, minute)+" "+format;

            tv_time.setText(_time + "       ");
    }
    /**
     * The dialog opens on today's date. Its minimum is now minus one second, so today can still be
     * chosen while earlier days cannot.
     */
    private void showDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog= new DatePickerDialog(AddAppointmentActivity.this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, so one is added only for the log.
                Log.d("Date", "Year=" + year + " Month=" + (month+1) + " day=" + day);
                Calendar calendar = Calendar.getInstance();
                // Replaces only year, month and day, keeping the hour and minute already chosen.
                calendar.setTimeInMillis(selectedDateTime);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, day);
                SimpleDateFormat formatter = new SimpleDateFormat("MM / dd / yyyy");
                String newdate;

                newdate = formatter.format(calendar.getTime());
                _date=newdate;
                selectedDateTime=calendar.getTimeInMillis();
                tv_date.setText(_date);
                Log.d("formattedDate", "s> " + newdate );

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    // Exposes the header's top margin as an animatable "marginTop" property.
    private class RelativeLayoutAnimatorHelper{
        RelativeLayout rl_header;
        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        /**
         * ObjectAnimator calls this setter by reflection for the "marginTop" property on every
         * frame; setting the params again makes the view lay out anew.
         */
        public void setMarginTop(int topMargin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            params.topMargin = topMargin;
            rl_header.setLayoutParams(params);
        }
    }
    // Exposes the bottom bar's bottom margin as an animatable "marginBottom" property.
    private class RelativeLayoutAnimatorHelperBottom{
        RelativeLayout rl_bottom;
        public RelativeLayoutAnimatorHelperBottom(RelativeLayout rl_bottom) {
            this.rl_bottom = rl_bottom;
        }

        /**
         * Setter for the "marginBottom" property; works the same way as setMarginTop.
         */
        public void setMarginBottom(int bottomMargin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rl_bottom.getLayoutParams();
            params.bottomMargin = bottomMargin;
            rl_bottom.setLayoutParams(params);
        }
    }
    /**
     * Slides the header up by moving its top margin from 0 to -appointment_up over 200 ms;
     * gotoDown runs the same path in reverse.
     */
    public void gotoUp(){
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop",
                new int[]{0,-appointment_up});
        anim.setDuration(200);
        anim.start();
    }
    public void gotoDown(){
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop",
                new int[]{-appointment_up,0});
        anim.setDuration(200);
        anim.start();
    }
    /**
     * Brings the bottom bar back by animating its bottom margin from -appointment_down to 0;
     * gotoBottomDown hides it again.
     */
    public void gotoBottomUp(){
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelperBottom(rl_bottom), "marginBottom",
                new int[]{-appointment_down,0});
        anim.setDuration(200);
        anim.start();
    }
    public void gotoBottomDown(){
        ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelperBottom(rl_bottom), "marginBottom",
                new int[]{0,-appointment_down});
        anim.setDuration(200);
        anim.start();
    }
    public void gotoHideShow(View v){
        // datePickerDialog is built in onCreate, so it exists by the time a view can call this.
        datePickerDialog.dismiss();
        if(is_up){
            is_up=false;
            gotoDown();
            gotoBottomUp();
        }
    }
    public void setTime(View v){

    }
    /**
     * Reads the stored login JSON and posts the appointment with its Token. Any exception while
     * reading, parsing or building the request goes to the catch, which hides the loading
     * indicator and shows the failure text.
     */
    private void addNewAppointment(){
        String json = prefs.getString("prefs_login", null);
        try {
            JSONObject jObj = new JSONObject(json);
            if (jObj.has("Token")) {
                RequestParams params = new RequestParams();
                params.put("Token", jObj.getString("Token"));
                params.put("Table", "appointment");
                // Uses selectedCallDetail, which must have been set from the launch intent; if it
                // is null, this throws into the catch below.
                params.put("LeadID", selectedCallDetail.getLeadID() + "");
                params.put("Appointment", _date+" "+_time);
                AsyncHttpClient client = new AsyncHttpClient();
                // Sends a form-encoded POST with the timeout from AppConstants.
                client.setTimeout(AppConstants.req_timeout);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                client.post(AppConstants.insert, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String response_string = new String(response);
                        Log.d("onSuccess", "=" + response_string);
                        hideLoading();
                        showMessage("Appointment has been saved.").setTag("1");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        hideLoading();
                        showMessage("Could not receive Response.");

                    }
                });
            }
        }
        catch(Exception exc){
            hideLoading();
            showMessage("Could not receive Response.");
        }
    }
    /**
     * Accepts only a selected time strictly later than now; an equal or earlier time shows the
     * warning. The loading indicator shown here is hidden by whichever callback ends the request
     * chain.
     */
    public void addAppointment(View v){
        boolean is_ok=false;
        currentDateTime=Calendar.getInstance().getTimeInMillis();
        Log.d("addAppointment",selectedDateTime+"="+currentDateTime);
        if(selectedDateTime>currentDateTime){
            is_ok=true;
        }
        if(is_ok) {
            showLoading();
            // The token is verified first, and the insert request is sent only after that
            // succeeds.
            new Request_Manager(AddAppointmentActivity.this).tokenVerification(new Request_Response() {
                @Override
                public void processSuccessful(Object obj) {
                    addNewAppointment();
                }

                @Override
                public void processFail(Object obj) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            });
        }
        else
            showMessage("Appointment date and time must be on or after current date and time.");

    }
    @Override
    public void okMessage(View v) {
        // Only the message tagged "1", the save confirmation, returns RESULT_OK and closes with
        // the slide-down animation; every message still reaches the parent's okMessage.
        if(v!=null && v.getTag().toString().equalsIgnoreCase("1")) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
        }
        super.okMessage( v);
    }
}
