/*
 * Collects an on-call override for one campaign and posts it to the server. onCreate wires up the
 * views, three option pickers and the date and time dialogs. It also sets touch and keyboard
 * listeners that resize the phone field using heights stored in prefs. checkExpTime records the
 * chosen expiration option; for a custom date it opens the date dialog, whose callback then opens
 * the time dialog. addStatus(View) checks the inputs in a fixed order, derives the expiration time
 * in the America/Los_Angeles zone and builds the instructions text; addStatus(String, String)
 * verifies the token and posts the form, and okMessage closes the screen with RESULT_OK when the
 * message shown after a "success" reply is dismissed.
 */
package com.obbevik.com.section_on_call;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RadioButton;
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
import com.obbevik.com.custom_views.EditTextBackEvent;
import com.obbevik.com.token_verification.Request_Manager;
import com.obbevik.com.token_verification.Request_Response;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Extends SideMenu and uses members inherited from it, among them prefs, rl_selected,
 * initDrawerLayout, showMessage, okMessage, hideKeyboard and the loading calls. Its fields hold
 * the views found in onCreate plus the choices that addStatus(View) reads when the form is
 * submitted.
 */
public class AddOnCallStatusActivity extends SideMenu {

    /**
     * rl_header is the view whose top margin gotoUp and gotoDown animate through
     * RelativeLayoutAnimatorHelper.
     */
    RelativeLayout rl_header;
    RelativeLayout rl_top;
    TextView tv_campaign_name;
    RadioButton custom_radio_btn;

    CustomScrollView customScrollView;
    /**
     * True after gotoUp has slid the header up; gotoUp and gotoDown check and flip it, so an
     * animation starts only on a real change of state and not on every scroll callback.
     */
    boolean isUp = false;
    TextView tv_date;

    EditTextBackEvent et_staff_phone_number;
    EditTextBackEvent et_staff_name;

    /**
     * keyboard_height and remaining_height are read from prefs in onCreate and stay 0 when the
     * keys are absent; they feed the phone field's size in isKeyBoardUp and isKeyBoardUpTop.
     */
    int keyboard_height = 0;
    int remaining_height = 0;
    /**
     * my_height is recomputed on every layout pass of rl_top and is the base height of the phone
     * field while the keyboard is up; before the first pass it is 0.
     */
    int my_height = 0;
    int note_logo_height;
    int side_item_height;
    int special_instruction;
    /**
     * status_on_call_height starts as a dimension resource and is raised to the phone field's
     * measured height whenever that is larger.
     */
    int status_on_call_height;


    int note_logo_height_valueInPixels;
    int selected_index;

    /**
     * True from the tap that opens the keyboard on either text field until Done, IME back or
     * hideMyKeyBoard clears it. The touch listeners use it to decide whether a tap opens the
     * keyboard or only passes the touch through.
     */
    boolean is_keyboard = false;

    /**
     * Tag of the chosen expiration option. "0" means none is chosen and makes addStatus(View) stop
     * with a message. "1" is midnight starting the day after the base date, "2" adds 12 hours, "3"
     * adds 24 hours and "4" uses the custom date and time shown in tv_date.
     */
    String current_status = "0";
    /**
     * custom_date (MM/dd/yyyy) and custom_time are joined with one space to form the tv_date text.
     * The lowercase start value is replaced by "12:00 AM" when onCreate calls showTimeFrom(0, 0).
     */
    String custom_time = "12:00 am";
    String custom_date = "";
    /**
     * Both dialogs are built once in onCreate and reused; checkExpTime, hideDateView and
     * showDateView only show or dismiss them.
     */
    DatePickerDialog datePickerDialog = null;
    TimePickerDialog timePickerDialog = null;

    NumberPicker np_number_of_reach_attempts;
    TextView tv_number_of_reach_attempts;

    /**
     * The expiration option currently highlighted, or null before the first choice; checkExpTime
     * unchecks and recolours it before highlighting the next one.
     */
    RadioButton pre_checked = null;

    /**
     * Index 0, "Select", marks a picker with no choice yet. Each selected_* field holds the picker
     * index, so 0 fails validation. For reach attempts the index equals the count, 1 or 2.
     */
    String[] valuesReach_attempts = {"Select", "1", "2"};
    int selected_reach_attempts = 0;

    NumberPicker np_time_bw_attempts;
    RelativeLayout rl_timeAttempts;
    TextView tv_time_bw_attempts;
    /**
     * The chosen text goes into the instructions followed by "Q.", so index 2 gives "10Q.".
     */
    String[] valuesTime_attempts = {"Select", "5", "10"};
    int selected_time_attempts = 0;

    NumberPicker np_reach_voice_mail;
    TextView tv_reach_voice_mail;
    /**
     * The chosen text is copied into every attempt entry of the instructions, after "Voicemail, ".
     */
    String[] valuesReachVoiceMAil = {"Select", "Leave a message", "No message"};
    int selected_reach_voice_mail = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the slide-in animation used when this screen opens.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_add_on_call_status);

        // rl_selected is an inherited field; it gets the rl_on_call view before initDrawerLayout
        // runs.
        rl_selected = (RelativeLayout) findViewById(R.id.rl_on_call);
        initDrawerLayout();

        rl_timeAttempts = (RelativeLayout) findViewById(R.id.rl_timeAttempts);

        custom_radio_btn = (RadioButton) findViewById(R.id.custom_radio_btn);

        rl_top = (RelativeLayout) findViewById(R.id.rl_top);

        tv_date = (TextView) findViewById(R.id.tv_date);
        // getTodayDate also stores today's date in custom_date, which showTimeFrom reuses until
        // the date dialog sets a new one.
        tv_date.setText(getTodayDate());

        et_staff_phone_number = (EditTextBackEvent) findViewById(R.id.et_staff_phone_number);
        // On the keyboard's Done action the form returns to its resting state: pickers collapse,
        // both fields lose focus, and the phone field gets its normal height and zero margin back.
        // Returning false leaves the action unconsumed, so the default Done handling still runs.
        et_staff_phone_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideAllViews();
                    is_keyboard = false;
                    et_staff_phone_number.clearFocus();
                    et_staff_name.clearFocus();

                    isKeyBoardUp(false);
                    isKeyBoardUpTop(false);

                }
                return false;
            }
        });
        et_staff_name = (EditTextBackEvent) findViewById(R.id.et_staff_name);

        // Reading the stored heights and dimensions is wrapped, so a failure leaves the remaining
        // fields at their defaults instead of stopping onCreate.
        try {
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
            remaining_height = prefs.getInt("prefs_visible_height", 0);
            note_logo_height = (int) getResources().getDimension(R.dimen.note_logo_height);
            side_item_height = (int) getResources().getDimension(R.dimen.side_item_height);
            special_instruction = (int) getResources().getDimension(R.dimen.special_instruction);
            status_on_call_height = (int) getResources().getDimension(R.dimen.status_on_call_height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recomputes my_height on every layout of rl_top by taking the space above the logo and
        // the special instruction height off the visible height stored in prefs. Example: visible
        // height 1200, rl_top 300 tall and a 200 logo give a margin of 100; with a special
        // instruction of 100, my_height is 1200 − 100 − 100 = 1000. The listener is never removed.
        rl_top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Space above the logo inside the top block
                int margin = rl_top.getHeight() - note_logo_height;
                my_height = remaining_height - margin-special_instruction;
            }
        });

        // Keeps status_on_call_height at the largest height the phone field has been laid out
        // with; it never shrinks.
        et_staff_phone_number.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (et_staff_phone_number.getHeight() > status_on_call_height) {
                    status_on_call_height = et_staff_phone_number.getHeight();
                }
            }
        });

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);


        tv_campaign_name = (TextView) findViewById(R.id.tv_campaign_name);
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        // Without the "selected_index" extra the index stays 0, so the first campaign in the
        // shared list is used.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("selected_index")) {
                selected_index = extras.getInt("selected_index");
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        // The same index selects the campaign whose ID addStatus(String, String) sends, so the
        // shared list must still hold that entry when the form is posted.
        tv_campaign_name.setText(AppController.getInstance().campaignFilterArrayList.get(selected_index).getCampaignName());

        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        // deltaY is the value CustomScrollView reports. Exactly 0 calls gotoDown, more than the
        // logo height calls gotoUp, and anything in between changes nothing. With a 150 px logo, 0
        // goes down, 100 does nothing and 200 goes up.
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int deltaY) {
                Log.d("deltaY", "=" + deltaY);
                if (deltaY == 0) {
                    gotoDown();
                } else if (deltaY > note_logo_height_valueInPixels) {
                    gotoUp();
                }
            }
        });

        // The cursor stays hidden until a tap opens the keyboard for this field.
        et_staff_phone_number.setCursorVisible(false);
        // On ACTION_DOWN with the keyboard already up, the scroll view is told not to intercept,
        // so the touch reaches the field. On ACTION_UP with the keyboard down, the field shows its
        // cursor, takes focus, forces the soft keyboard and is resized for it. The UP event is
        // consumed either way, and the scroll view is allowed to intercept again.
        et_staff_phone_number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (is_keyboard) {
                        customScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!is_keyboard) {
                        is_keyboard = true;
                        et_staff_phone_number.setCursorVisible(true);
                        et_staff_phone_number.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(et_staff_phone_number.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        isKeyBoardUp(true);
                    }
                    customScrollView.requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                return false;
            }
        });
        // Closing the keyboard with back clears the flag, drops focus and returns the phone field
        // to its normal size.
        et_staff_phone_number.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                is_keyboard = false;
                et_staff_phone_number.clearFocus();
                isKeyBoardUp(false);
            }
        });

        et_staff_name.setCursorVisible(false);
        // Same tap handling as the phone field, except the resize goes through isKeyBoardUpTop,
        // which also gives focus back to this field once its delayed scroll has run.
        et_staff_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (is_keyboard) {
                        customScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!is_keyboard) {
                        is_keyboard = true;
                        et_staff_name.setCursorVisible(true);
                        et_staff_name.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(et_staff_name.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        isKeyBoardUpTop(true);
                    }
                    customScrollView.requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                return false;
            }
        });
        et_staff_name.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                is_keyboard = false;
                et_staff_name.clearFocus();
                isKeyBoardUpTop(false);
            }
        });
        // Builds the date dialog without showing it; showDateView shows it when the custom option
        // is chosen.
        showDate();

        np_number_of_reach_attempts = (NumberPicker) findViewById(R.id.np_number_of_reach_attempts);
        tv_number_of_reach_attempts = (TextView) findViewById(R.id.tv_number_of_reach_attempts);
        // Each set* call fills its picker from the matching values array and resets the label and
        // value to "Select".
        setReachAttempts();

        np_time_bw_attempts = (NumberPicker) findViewById(R.id.np_time_bw_attempts);
        tv_time_bw_attempts = (TextView) findViewById(R.id.tv_time_bw_attempts);
        setTimeAttempts();

        np_reach_voice_mail = (NumberPicker) findViewById(R.id.np_reach_voice_mail);
        tv_reach_voice_mail = (TextView) findViewById(R.id.tv_reach_voice_mail);
        setReachVoiceMail();

        // Parsing "12:00 AM" gives hour 0 and minute 0, which seed both the shown time and the
        // time dialog's starting value.
        Date dateObj = null;
        SimpleDateFormat curFormater = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            dateObj = curFormater.parse("12:00 AM");
        } catch (Exception e) {
        }
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.setTime(dateObj);
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        showTimeFrom(hour, minute);
        // The time dialog runs in 12-hour mode (last argument false) and is opened from the date
        // dialog's callback; a picked time rewrites custom_time and tv_date.
        timePickerDialog = new TimePickerDialog(AddOnCallStatusActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {
                showTimeFrom(sHour, sMinute);
            }
        }, hour, minute, false);

    }


    /**
     * Converts a 24-hour time into the 12-hour text stored in custom_time. Hour 0 becomes 12 AM,
     * 12 stays 12 PM, 13 to 23 lose 12 and get PM, and 1 to 11 stay AM; so (13, 5) gives "01:05
     * PM" and (0, 0) gives "12:00 AM". The date part of tv_date is whatever custom_date holds at
     * that moment.
     */
    public void showTimeFrom(int sHour, int sMinute) {

        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, sHour);
        datetime.set(Calendar.MINUTE, sMinute);

        /* Select whether it is AM or PM */
        String DaySession;

        if (sHour == 0) {

            sHour += 12;
            DaySession = "AM";

        } else if (sHour == 12) {

            DaySession = "PM";

        } else if (sHour > 12) {

            sHour -= 12;
            DaySession = "PM";

        } else {

            DaySession = "AM";

        }

        custom_time = String.format("%02d:%02d", sHour, sMinute) + " " + DaySession;

        tv_date.setText(custom_date + " " + custom_time);
    }

    /**
     * Creates the date dialog, opened on today's date in the device's zone.
     */
    private void showDate() {
        /** DATE PICKER **/
        // Get current date by calender
        final Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());

        datePickerDialog = new DatePickerDialog(AddOnCallStatusActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                /** Show the picked date with the current time, then ask for the time */
                Log.d("Date", "Year=" + selectedYear + " Month=" + (selectedMonth + 1) + " day=" + selectedDay);

                TimeZone PST = TimeZone.getTimeZone("America/Los_Angeles");
                // The picked day is set on a calendar in the device's zone, keeping the current
                // clock time, and formatted as MM/dd/yyyy. DatePicker's month is zero-based, which
                // is why only the log adds 1.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DATE, selectedDay);

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String formattedDate = sdf.format(c.getTime());
                Log.d("formattedDate", "s> " + formattedDate);

                // The shown text keeps the previously chosen time until the time dialog returns a
                // new one.
                custom_date = formattedDate;
                tv_date.setText(custom_date + " " + custom_time);

                // Opening the time dialog here chains the date choice and the time choice; the
                // scroll moves the view four side-item heights down.
                timePickerDialog.show();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customScrollView.scrollTo(0, side_item_height * 4);
                    }
                });

            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The earliest selectable moment is one second before now, so days before today cannot be
        // chosen.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

    }

    /**
     * Formats the current day as MM/dd/yyyy in the device's zone, stores it in custom_date and
     * returns it joined with custom_time. onCreate calls it before showTimeFrom, so at that point
     * the text ends in the lowercase "12:00 am" until showTimeFrom replaces it.
     */
    protected String getTodayDate() {

        Calendar cal = Calendar.getInstance();
        TimeZone PST = TimeZone.getTimeZone("America/Los_Angeles");
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String start = sdf.format(cal.getTime());
        Log.d("formattedDate", "start=" + start);
        custom_date = start;
        return custom_date + " " + custom_time;
    }

    /**
     * With true, stretches the phone field to fill the space left above the keyboard: height =
     * my_height − note_bottom_height and bottom margin = keyboard_height − 2 × note_bottom_height.
     * Example: my_height 1000, note_bottom_height 50 and keyboard_height 600 give height 950 and
     * margin 500. With false, the margin goes back to 0 and the height to the
     * status_on_call_height dimension.
     */
    private void isKeyBoardUp(boolean isKeyBoardUp) {
        Log.d("isKeyBoardUp", "=" + isKeyBoardUp);
        if (isKeyBoardUp) {
            RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) et_staff_phone_number.getLayoutParams();
            int note_bottom_height = (int) getResources().getDimension(R.dimen.note_bottom_height);
            params.height = my_height - note_bottom_height;
            params.bottomMargin = keyboard_height - note_bottom_height * 2;
            et_staff_phone_number.setLayoutParams(params);

            // The scroll to the bottom is posted 200 ms later on the UI thread, after the new size
            // has been set.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            customScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 200);
                }
            });
        } else {
            RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) et_staff_phone_number.getLayoutParams();
            params.bottomMargin = 0;
            params.height = (int) getResources().getDimension(R.dimen.status_on_call_height);
            et_staff_phone_number.setLayoutParams(params);
        }
    }

    /**
     * Same as isKeyBoardUp but used for the name field's keyboard. It still resizes the phone
     * field, and also takes the special instruction and status dimensions off both values.
     * Example: my_height 1000, note bottom 50, special instruction 100 and status 150 give height
     * 700; with keyboard_height 600 the margin is 300. The false branch matches
     * isKeyBoardUp(false).
     */
    private void isKeyBoardUpTop(boolean isKeyBoardUp) {
        Log.d("isKeyBoardUp", "=" + isKeyBoardUp);
        if (isKeyBoardUp) {
            RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) et_staff_phone_number.getLayoutParams();
            int note_bottom_height = (int) getResources().getDimension(R.dimen.note_bottom_height);
            int special_instruction_bottom_height = (int) getResources().getDimension(R.dimen.special_instruction);
            int status_on_call_bottom_height = (int) getResources().getDimension(R.dimen.status_on_call_height);
            params.height = my_height - note_bottom_height - special_instruction_bottom_height - status_on_call_bottom_height;
            params.bottomMargin = keyboard_height - note_bottom_height - status_on_call_bottom_height - special_instruction_bottom_height;
            et_staff_phone_number.setLayoutParams(params);

            // After the 200 ms delay the view scrolls to the bottom and then the name field gets
            // its cursor and focus back.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            customScrollView.fullScroll(View.FOCUS_DOWN);

                            et_staff_name.setCursorVisible(true);
                            et_staff_name.requestFocus();
                        }
                    }, 200);
                }
            });
        } else {
            RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) et_staff_phone_number.getLayoutParams();
            params.bottomMargin = 0;
            params.height = (int) getResources().getDimension(R.dimen.status_on_call_height);
            et_staff_phone_number.setLayoutParams(params);
        }
    }

    /**
     * ObjectAnimator drives this helper through the "marginTop" property name and resolves it to
     * setMarginTop by reflection, so the method name must stay matched to that string. A new
     * helper is made for each animation.
     */
    private class RelativeLayoutAnimatorHelper {

        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        /**
         * Writes the top margin on rl_header and reapplies the layout params, so every animation
         * frame is laid out again.
         */
        public void setMarginTop(int topMargin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            params.topMargin = topMargin;
            rl_header.setLayoutParams(params);

            Log.d("topMargin", "=" + topMargin);
        }
    }


    /**
     * Slides the header up by the logo height, from margin 0 to −note_logo_height_valueInPixels
     * over 100 ms, and only when isUp was false.
     */
    public void gotoUp() {
        if (!isUp) {
            isUp = true;

            Log.d("deltaY", "gotoUp");
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header),
                    "marginTop", 0, -note_logo_height_valueInPixels);
            anim.setDuration(100);
            anim.start();
        }
    }

    /**
     * Reverses gotoUp, makes rl_top visible, and resets the keyboard state and field sizes through
     * hideMyKeyBoard(null).
     */
    public void gotoDown() {
        if (isUp) {
            isUp = false;

            rl_top.setVisibility(View.VISIBLE);
            Log.d("deltaY", "gotoDown");
            ObjectAnimator anim = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header),
                    "marginTop", -note_logo_height_valueInPixels, 0);
            anim.setDuration(100);
            anim.start();

            hideMyKeyBoard(null);
        }
    }


    /**
     * Button handler: hides the keyboard for the tapped view, then closes with the reverse slide
     * animation.
     */
    public void gotoBack(View v) {
        hideKeyboard(v);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Calls finish and sets the reverse slide before passing the back press on to the superclass.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }


    /**
     * Checks the inputs in a fixed order and shows the message for the first rule that fails. The
     * name is trimmed and must be 1 to 20 characters. The phone number must be non-empty after
     * trimming, and its untrimmed text must start with '1' and be exactly 11 characters, so a 1
     * followed by ten digits passes while a leading space fails. The time between attempts is
     * required only when two attempts are chosen.
     */
    public void addStatus(View v) {
        if (current_status.equalsIgnoreCase("0")) {
            showMessage("Please select an expiration date");
        } else if (selected_reach_attempts == 0) {
            showMessage("Please select the number of reach attempts.");
        } else if (selected_reach_attempts > 1 && selected_time_attempts == 0) {
            showMessage("Please select the time between reach attempts.");
        } else if (selected_reach_voice_mail == 0) {
            showMessage("Please set what happens if we reach voicemail.");
        } else if (et_staff_name.getText().toString().trim().length() == 0) {
            showMessage("Your staff member's name is missing.");
        } else if (et_staff_name.getText().toString().trim().length() > 20) {
            showMessage("Please limit staff name to 20 characters or less.");
        } else if (et_staff_phone_number.getText().toString().trim().length() == 0) {
            showMessage("Your staff member's phone number is missing.");
        } else if (et_staff_phone_number.getText().toString().charAt(0) != '1') {
            showMessage("Phone number should start with 1.");
        } else if (et_staff_phone_number.getText().toString().length() != 11) {
            showMessage("Phone number must contain 11 digits.");
        } else {

            TimeZone PST = TimeZone.getTimeZone("America/Los_Angeles");
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
            sdf.setTimeZone(PST);

            String date_str = "";
            // The expiration base depends on the option: "4" reads the shown tv_date text in the
            // device's zone; every other option formats the current moment and parses it back,
            // which drops the seconds.
            if(current_status.equalsIgnoreCase("4")){
                date_str = sdf.format(Date.parse(tv_date.getText().toString()));
            }else {
                date_str = sdf.format(new Date());
            }
            Date date = null;
            try {
                date = sdf.parse(date_str);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The calendar works in the device's zone. "1" moves to midnight starting the next day
            // in that zone, "2" and "3" add 12 and 24 hours, and "4" keeps the parsed custom time.
            // The result is formatted in the Los Angeles zone, so with a Los Angeles base time of
            // 09:30 PM, option "2" sends 09:30 AM of the next day.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if (current_status.equalsIgnoreCase("1")) {
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
            } else if (current_status.equalsIgnoreCase("2")) {
                cal.add(Calendar.HOUR, 12);
            } else if (current_status.equalsIgnoreCase("3")) {
                cal.add(Calendar.HOUR, 24);
            }
            String start = sdf.format(cal.getTime());
            Log.d("addStatus", "=" + start);

            // Builds the notes text. One attempt gives a single entry; two attempts repeat the
            // same name and phone, and only the first entry carries the interval. Example with two
            // attempts, interval "10" and "No message": "…1. NAME (PHONE), Voicemail, No message,
            // 10Q. 2. NAME (PHONE), Voicemail, No message. Complete the call."
            addStatus(start, selected_reach_attempts == 2 ? "***CSR*** Override oncall instructions: 1. " + et_staff_name.getText().toString() + " (" + et_staff_phone_number.getText().toString() + "), Voicemail, " + valuesReachVoiceMAil[selected_reach_voice_mail] + ", " + valuesTime_attempts[selected_time_attempts] + "Q. 2. " + et_staff_name.getText().toString() + " (" + et_staff_phone_number.getText().toString() + "), Voicemail, " + valuesReachVoiceMAil[selected_reach_voice_mail] + ". Complete the call." : "***CSR*** Override oncall instructions: 1. " + et_staff_name.getText().toString() + " (" + et_staff_phone_number.getText().toString() + "), Voicemail, " + valuesReachVoiceMAil[selected_reach_voice_mail] + ". Complete the call.");
        }
    }

    /**
     * Shows the loading view and runs token verification. Only when verification succeeds does it
     * read the stored "prefs_login" JSON and post the form to AppConstants.insert_status; if that
     * JSON has no "Token" key, no request is sent. A failed verification, an exception while
     * reading the login or building the request, and an HTTP failure each hide the loading view
     * and show the same generic message.
     */
    public void addStatus(final String expiration_date, final String instructions) {
        showLoading();
        Request_Manager request_manager = new Request_Manager(this);
        request_manager.tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object obj) {
                String prefs_login_str = prefs.getString("prefs_login", null);
                try {
                    JSONObject jsonObject = new JSONObject(prefs_login_str);
                    if (jsonObject.has("Token")) {
                        // The form carries the token, table "special", the campaign ID from the
                        // selected index, type "On Call", the expiration string and the notes
                        // text.
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("Token", jsonObject.getString("Token"));
                        requestParams.put("Table", "special");
                        requestParams.put("CampaignID", "" + AppController.getInstance().campaignFilterArrayList.get(selected_index).getCampaignID());
                        requestParams.put("Type", "On Call");
                        requestParams.put("Expiration", "" + expiration_date);
                        requestParams.put("Notes", instructions);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout); // 30 seconds
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        client.post(AppConstants.insert_status, requestParams, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // called when response HTTP status is "200 OK"
                                hideLoading();
                                // Only the "success" reply tags the message view with "1", so
                                // dismissing it closes this screen with RESULT_OK; an error text
                                // leaves the screen open. Only exact, case-insensitive matches get
                                // specific messages.
                                String response_str = new String(responseBody);
                                Log.d("onSuccess", "=" + response_str);
                                View okButton = null;
                                if (response_str.equalsIgnoreCase("CampaignID is missing")) {
                                    okButton = showMessage("Selected campaign's ID is missing");
                                } else if (response_str.equalsIgnoreCase("Expiration is missing")) {
                                    okButton = showMessage("Please select an expiration date.");
                                } else if (response_str.equalsIgnoreCase("success")) {
                                    okButton = showMessage("Your emergency onCall has been saved.");
                                } else {
                                    okButton = showMessage("Your emergency onCall could not be saved.");
                                }
                                okButton.setTag(response_str.equalsIgnoreCase("success") ? "1" : "0");
                            }

                            // Called by the HTTP library for network errors and for replies
                            // outside the 2xx range.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                } catch (Exception e) {
                    hideLoading();
                    showMessage("Could not receive Response.");
                }
            }

            @Override
            public void processFail(Object obj) {
                hideLoading();
                showMessage("Could not receive Response.");
            }
        });
    }

    @Override
    public void okMessage(View v) {
        // Only the message shown after a "success" reply carries the "1" tag; validation, error
        // and failure messages leave the screen open.
        if (v.getTag().toString().equalsIgnoreCase("1")) {
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
        }
        // super.okMessage runs in both cases, after setResult and finish when the reply was a
        // success.
        super.okMessage(v);
    }


    /**
     * Returns the form to its resting state: hides the keyboard for v, collapses the pickers,
     * clears the flag and both fields' focus, and resets the phone field's size. The picker toggle
     * methods and gotoDown call it.
     */
    public void hideMyKeyBoard(View v) {
        hideKeyboard(v);

        hideAllViews();
        is_keyboard = false;
        et_staff_phone_number.clearFocus();
        et_staff_name.clearFocus();

        isKeyBoardUp(false);
        isKeyBoardUpTop(false);

    }

    /**
     * Collapses all three pickers without changing their selected values.
     */
    private void hideAllViews(){
        np_number_of_reach_attempts.setVisibility(View.GONE);
        np_time_bw_attempts.setVisibility(View.GONE);
        np_reach_voice_mail.setVisibility(View.GONE);
    }

    public void checkExpTime(View v) {
        // The tag of the tapped option holds the expiration choice; "4" is a custom date
        current_status = v.getTag().toString();
        RadioButton cb = null;
        // For the custom option the highlight goes to custom_radio_btn rather than the tapped
        // view, and the date dialog opens. Any other option closes both dialogs and highlights the
        // tapped view, which must be a RadioButton for the cast.
        if (current_status.equalsIgnoreCase("4")) {
            showDateView();
            cb = custom_radio_btn;
        } else {
            hideDateView();
            cb = (RadioButton) v;
        }
        // Keeps a single option highlighted: the previous one is unchecked and turned black before
        // the new one is checked and coloured.
        if (pre_checked != null) {
            pre_checked.setChecked(false);
            pre_checked.setTextColor(getColorWrapper(getApplicationContext(),R.color.black));
        }
        cb.setChecked(true);
        cb.setTextColor(getColorWrapper(getApplicationContext(),R.color.campaign_item_right));
        pre_checked = cb;
    }

    public void hideDateView() {
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
    }

    /**
     * Shows the date dialog and closes the time dialog; the time dialog reopens from the date
     * callback once a day is picked.
     */
    public void showDateView() {
        if (datePickerDialog != null) {
            datePickerDialog.show();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
    }

    /**
     * Toggles the reach-attempts picker. Opening it first collapses every picker and resets the
     * keyboard state through hideMyKeyBoard.
     */
    public void numberOfReachAttempts(View v) {
        if (np_number_of_reach_attempts.getVisibility() == View.VISIBLE) {
            np_number_of_reach_attempts.setVisibility(View.GONE);
        } else {
            hideMyKeyBoard(v);
            np_number_of_reach_attempts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The picker works on indexes 0 to length − 1 with the array as labels, so newVal indexes
     * valuesReach_attempts directly.
     */
    private void setReachAttempts() {
        np_number_of_reach_attempts.setMinValue(0);
        np_number_of_reach_attempts.setMaxValue(valuesReach_attempts.length - 1);
        np_number_of_reach_attempts.setDisplayedValues(valuesReach_attempts);
        np_number_of_reach_attempts.setWrapSelectorWheel(true); // If want to use selector wheel with numbers
        np_number_of_reach_attempts.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected_reach_attempts = newVal;
                Log.d("Selected value : ", "" + newVal + "," + valuesReach_attempts[newVal]);
                tv_number_of_reach_attempts.setText(valuesReach_attempts[newVal]);

                // Two attempts reveal the time-between-attempts row, while one or "Select" hides
                // it, each after a 200 ms delay. The stored time choice is kept when the row
                // hides.
                if (selected_reach_attempts > 1) {
                    Log.d("Selected value : ", "show");
                    timeAttempts_show();
                } else {
                    Log.d("Selected value : ", "hide");
                    timeAttempts_hide();
                }

            }
        });

        // Starts on "Select" with value 0, matching selected_reach_attempts = 0.
        tv_number_of_reach_attempts.setText(valuesReach_attempts[0]);
        np_number_of_reach_attempts.setValue(0);
    }

    /**
     * Both row helpers post the visibility change 200 ms later through a handler created on the UI
     * thread.
     */
    private void timeAttempts_show(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_timeAttempts.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        });
    }

    private void timeAttempts_hide(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_timeAttempts.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });
    }

    /**
     * Toggles the time-between-attempts picker in the same way as numberOfReachAttempts.
     */
    public void timeAttempts(View v) {
        if (np_time_bw_attempts.getVisibility() == View.VISIBLE) {
            np_time_bw_attempts.setVisibility(View.GONE);
        } else {
            hideMyKeyBoard(v);
            np_time_bw_attempts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same setup as setReachAttempts; addStatus(View) reads the chosen index only when two
     * attempts are selected.
     */
    private void setTimeAttempts() {

        np_time_bw_attempts.setMinValue(0);
        np_time_bw_attempts.setMaxValue(valuesTime_attempts.length - 1);
        np_time_bw_attempts.setDisplayedValues(valuesTime_attempts);
        np_time_bw_attempts.setWrapSelectorWheel(true); // If want to use selector wheel with numbers
        np_time_bw_attempts.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected_time_attempts = newVal;
                Log.d("Selected value : ", valuesTime_attempts[newVal]);
                tv_time_bw_attempts.setText(valuesTime_attempts[newVal]);
            }
        });

        tv_time_bw_attempts.setText(valuesTime_attempts[0]);
        np_time_bw_attempts.setValue(0);
    }


    /**
     * Toggles the voicemail picker in the same way as the other two pickers.
     */
    public void reachVoiceMail(View v) {
        if (np_reach_voice_mail.getVisibility() == View.VISIBLE) {
            np_reach_voice_mail.setVisibility(View.GONE);
        } else {
            hideMyKeyBoard(v);
            np_reach_voice_mail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same setup as the other pickers; the chosen label goes into every attempt entry of the
     * notes.
     */
    private void setReachVoiceMail() {

        np_reach_voice_mail.setMinValue(0);
        np_reach_voice_mail.setMaxValue(valuesReachVoiceMAil.length - 1);
        np_reach_voice_mail.setDisplayedValues(valuesReachVoiceMAil);
        np_reach_voice_mail.setWrapSelectorWheel(true); // If want to use selector wheel with numbers
        np_reach_voice_mail.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected_reach_voice_mail = newVal;
                Log.d("Selected value : ", valuesReachVoiceMAil[newVal]);
                tv_reach_voice_mail.setText(valuesReachVoiceMAil[newVal]);
            }
        });

        tv_reach_voice_mail.setText(valuesReachVoiceMAil[0]);
        np_reach_voice_mail.setValue(0);
    }

}
