/*
 * Screen that turns a selected call into a device calendar event. It reads a call index and a
 * preset appointment time from a JSON intent extra, looks the call up in the shared list held by
 * AppController, and fills the header and the title from it. The preset time, in MM/dd/yyyy hh:mm
 * a form, seeds both the start and end fields. Tapping a date row opens a date dialog whose
 * callback then opens the matching time dialog, and each step rewrites the row text and the
 * startTime or endTime millis that saving reads. Calendars from the calendar content provider fill
 * one number picker and repeat choices fill another, each storing its chosen index for
 * saveToCalender, which inserts the event at the eventsUri chosen by setCalendars. Focusing a text
 * field or scrolling past a threshold slides the header up by animating its top margin, and
 * scrolling back to the top slides it down.
 */
package com.obbevik.com.section_calls;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obbevik.com.R;
import com.obbevik.com.app.AppController;
import com.obbevik.com.common.MethodsActivity;
import com.obbevik.com.custom_views.CustomScrollView;
import com.obbevik.com.custom_views.EditTextBackEvent;
import com.obbevik.com.model.CallDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Uses hideKeyboard, showMessage and okMessage from MethodsActivity; after a successful insert,
 * the object returned by showMessage gets the tag "1", and okMessage closes the screen when the
 * view it receives carries that tag.
 */
public class AddAppointmentCalendarActivity extends MethodsActivity {
    /**
     * Call shown in the header; it stays null when the extra is absent or the index lookup throws,
     * and then showHeader is not reached.
     */
    CallDetail selectedCallDetail = null;
    int selected_index = -1;
    LinearLayout ll_main;
    CustomScrollView customScrollView;
    RelativeLayout rl_header;
    TextView tv_name, tv_repeat_event, tv_calender, tv_date_time, tv_phone_number, tv_start_date, tv_end_date;
    RelativeLayout rl_repeat_event, rl_calender, rl_start_date, rl_end_date;
    NumberPicker np_calender, np_repeat_event;
    EditTextBackEvent et_appointment_title, et_appointment_note;

    /**
     * Header height in pixels from note_logo_height: the distance gotoUp and gotoDown slide the
     * header, and the scroll offset past which onScroll slides it up.
     */
    int appointment_up;
    /**
     * Row heights used by the calendar row click to scroll its picker into view: two rows of
     * call_detail_h plus one of call_detail_h_c.
     */
    int call_detail_h_c, call_detail_h;

    /**
     * True while the header is slid up; every caller checks it before gotoUp or gotoDown, so an
     * animation starts only from the opposite state.
     */
    boolean is_up = false;
    DatePickerDialog start_datePickerDialog = null;
    DatePickerDialog end_datePickerDialog = null;

    TimePickerDialog startTimePickerDialog = null;
    TimePickerDialog endTimePickerDialog = null;

    /**
     * Appointment time from the extra, in the same MM/dd/yyyy hh:mm a form the dialogs write; it
     * becomes the first text of both date rows.
     */
    String preDateTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the stay/slid_out_down transition on every exit path, so the screen slides
        // up on entry and down on leaving.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        setContentView(R.layout.activity_add_appointment_calendar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        et_appointment_title = (EditTextBackEvent) findViewById(R.id.et_appointment_title);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("selected_index")) {
                    // The extra is a JSON string, not a plain int; a missing key throws
                    // JSONException, caught below, so later steps run with whatever was assigned
                    // before the failure.
                    JSONObject jsonObject = new JSONObject(extras.getString("selected_index"));
                    selected_index = jsonObject.getInt("selected_index");
                    preDateTime = jsonObject.getString("Appointment");
                    Log.d("preTime", selected_index + "=" + AppController.getInstance().callDetailArrayList.size());
                    // An index outside the shared list throws here and is caught below, so the
                    // header is left unfilled.
                    selectedCallDetail = AppController.getInstance().callDetailArrayList.get(selected_index);
                    showHeader();
                }
            }
        } catch (Exception e) {
            Log.d("Error", "" + e.getMessage());
        }

        // Same pattern as every date row and dialog, so text written by one can be parsed by
        // another; hh with a gives 12-hour time, e.g. 14:05 formats as 02:05 PM.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        Date date = null;
        try {
            date = simpleDateFormat.parse(preDateTime);
        } catch (Exception ex) {

        }

        Calendar calendar = Calendar.getInstance();
        // Fall back to the current time when no appointment time could be parsed
        if (date != null) {
            calendar.setTime(date);
        }

        // Start and end begin from the same hour and minute; the date dialogs reuse these when the
        // user picks only a date.
        _startTimeH = calendar.get(Calendar.HOUR_OF_DAY);
        _startTimeM = calendar.get(Calendar.MINUTE);

        _endTimeH = calendar.get(Calendar.HOUR_OF_DAY);
        _endTimeM = calendar.get(Calendar.MINUTE);

        // Opened by the start date dialog after a date is chosen; it reads the date back from the
        // row text, so the row must already hold a parsable value.
        startTimePickerDialog = new android.app.TimePickerDialog(this, new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                _startTimeH = hourOfDay;
                _startTimeM = minute;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

                try {
                    // If the row text does not parse, the ParseException is caught and neither the
                    // row nor startTime changes, even though _startTimeH and _startTimeM already
                    // hold the new values.
                    Date date = simpleDateFormat.parse(tv_start_date.getText().toString());

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.set(Calendar.HOUR_OF_DAY, _startTimeH);
                    calendar.set(Calendar.MINUTE, _startTimeM);

                    String formattedDate = simpleDateFormat.format(calendar.getTime());
                    tv_start_date.setText(formattedDate);
                    // startTime is what saveToCalender sends as DTSTART, so it changes together
                    // with the row text.
                    startTime = calendar.getTimeInMillis();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        // Mirror of the start time dialog, writing _endTimeH, _endTimeM, tv_end_date and endTime.
        endTimePickerDialog = new android.app.TimePickerDialog(this, new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                _endTimeH = hourOfDay;
                _endTimeM = minute;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                try {
                    Date date = simpleDateFormat.parse(tv_end_date.getText().toString());

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.set(Calendar.HOUR_OF_DAY, _endTimeH);
                    calendar.set(Calendar.MINUTE, _endTimeM);

                    String formattedDate = simpleDateFormat.format(calendar.getTime());
                    tv_end_date.setText(formattedDate);
                    endTime = calendar.getTimeInMillis();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        // getDimension returns pixels as a float; the casts drop the fraction.
        call_detail_h = (int) getResources().getDimension(R.dimen.call_detail_h);
        call_detail_h_c = (int) getResources().getDimension(R.dimen.call_detail_h_c);

        // The preset is parsed again as millis for the save path; on failure both ends take the
        // current instant, so endTime equals startTime and saving refuses until one of them
        // changes.
        Calendar cal = Calendar.getInstance();
        try {
            startTime = simpleDateFormat.parse(preDateTime).getTime();
            endTime = simpleDateFormat.parse(preDateTime).getTime();
        } catch (Exception ex) {
            startTime = cal.getTimeInMillis();
            endTime = cal.getTimeInMillis();
        }

        initMessagesActivity();
        // The cursor stays hidden until the field is touched and is hidden again when the keyboard
        // is closed with back.
        et_appointment_title.setCursorVisible(false);
        et_appointment_title.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                et_appointment_title.setCursorVisible(false);
                et_appointment_title.clearFocus();
            }
        });

        // Returning false lets the EditText handle the touch itself, so focus and the keyboard
        // still work; the lift only shows the cursor and slides the header up once.
        et_appointment_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    et_appointment_title.setCursorVisible(true);
                    if (!is_up) {
                        is_up = true;
                        gotoUp();
                    }
                }
                return false;
            }
        });

        et_appointment_note = (EditTextBackEvent) findViewById(R.id.et_appointment_note);
        et_appointment_note.setCursorVisible(false);
        et_appointment_note.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                et_appointment_note.setCursorVisible(false);
                et_appointment_note.clearFocus();
            }
        });

        et_appointment_note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    et_appointment_note.setCursorVisible(true);
                    if (!is_up) {
                        is_up = true;
                        gotoUp();
                    }
                }
                return false;
            }
        });

        ll_main = (LinearLayout) findViewById(R.id.ll_main);


        tv_calender = (TextView) findViewById(R.id.tv_calender);
        rl_calender = (RelativeLayout) findViewById(R.id.rl_calender);
        np_calender = (NumberPicker) findViewById(R.id.np_calender);
        try {
            setCalendars();
        } catch (Exception e) {
            // No calendar to read (access refused, or none on the device): the screen still
            // opens, and saving says the event could not be added.
            Log.d("Error", "" + e.getMessage());
        }
        // Tapping the row toggles the picker; goneAll runs in both branches, so at most one picker
        // shows and any open date dialog closes.
        rl_calender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (np_calender.getVisibility() == View.VISIBLE) {
                    goneAll(v);
                } else {
                    goneAll(v);
                    np_calender.setVisibility(View.VISIBLE);
                    // Scroll target is two rows plus one compact row, e.g. 2 * 60 + 40 = 160 px if
                    // the dimensions were 60 and 40.
                    scrollToP(call_detail_h * 2 + call_detail_h_c);
                }
            }
        });

        tv_repeat_event = (TextView) findViewById(R.id.tv_repeat_event);
        rl_repeat_event = (RelativeLayout) findViewById(R.id.rl_repeat_event);
        np_repeat_event = (NumberPicker) findViewById(R.id.np_repeat_event);
        setRepeatEvent();
        rl_repeat_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (np_repeat_event.getVisibility() == View.VISIBLE) {
                    goneAll(v);
                } else {
                    goneAll(v);
                    np_repeat_event.setVisibility(View.VISIBLE);
                    // The 200 ms delay lets the picker that just became visible be laid out before
                    // the view jumps to the bottom, so the bottom includes it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    customScrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }, 200);
                        }
                    });
                }
            }
        });
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        // Both rows start with the preset text so the time dialogs can parse a date even before
        // any date has been picked.
        tv_start_date.setText(preDateTime);
        rl_start_date = (RelativeLayout) findViewById(R.id.rl_start_date);
        // Builds the start dialog once here; clicks only show it, and goneAll dismisses it.
        showStartDate();
        rl_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneAll(v);
                if (start_datePickerDialog != null) {
                    start_datePickerDialog.show();
                }
            }
        });

        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_end_date.setText(preDateTime);
        rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
        showEndDate();
        rl_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneAll(v);
                end_datePickerDialog.show();
            }
        });

        appointment_up = (int) getResources().getDimension(R.dimen.note_logo_height);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);


        // onScroll slides the header up once the offset passes appointment_up and down only at
        // exactly 0, so in between nothing animates; with appointment_up 120, a scroll to 80 does
        // nothing, 130 slides up, and 0 slides down.
        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int scrollY) {
                if (scrollY == 0 && is_up) {
                    is_up = false;
                    gotoDown();
                } else if (scrollY > appointment_up && !is_up) {
                    is_up = true;
                    gotoUp();
                }
            }
        });
    }


    /**
     * Event start and end in epoch millis, written by the date and time dialogs and read by
     * saveToCalender.
     */
    long startTime, endTime;

    /**
     * First and last names are joined by a space, so one present part still leaves text after
     * trim; only when both are blank does the fallback label show, and the title is then left
     * unset.
     */
    private void showHeader() {
        if (selectedCallDetail != null) {
            String name = selectedCallDetail.getFirstName() + " " + selectedCallDetail.getLastName();
            if (name.trim().length() > 0) {
                tv_name.setText(name.trim());
                et_appointment_title.setText(name.trim());
            } else {
                tv_name.setText("No Name Provided");
            }
            tv_date_time.setText(selectedCallDetail.getCreated() + " " + selectedCallDetail.getTimeZone());
            tv_phone_number.setText("Called from " + selectedCallDetail.getPhoneNumber());
        }
    }

    /**
     * Converts 24-hour input to 12-hour text: 0 becomes 12 AM, 12 stays 12 PM, 13 to 23 lose 12
     * and are PM, 1 to 11 are AM; e.g. (15, 7) returns 03:07 PM. The Calendar set above does not
     * affect the result.
     */
    public String getTimeFrom(int hr, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        String format = "PM";
        if (hr == 0) {
            hr += 12;
            format = "AM";
        } else if (hr == 12) {
            format = "PM";

        } else if (hr > 12) {
            hr -= 12;
            format = "PM";

        } else {
            format = "AM";
        }
        return String.format("%02d:%02d", hr, min) + " " + format;
    }

    /**
     * Delayed by 100 ms so a picker just made visible is laid out before scrolling; the header is
     * slid up first if it is still down.
     */
    private void scrollToP(final int y) {
        runOnUiThread(new Runnable() {
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!is_up) {
                            is_up = true;
                            gotoUp();
                        }
                        customScrollView.scrollTo(0, y);
                    }
                }, 100);
            }
        });
    }

    /**
     * Hides the keyboard for the given view before finishing with the slide-down transition.
     */
    public void gotoFinish(View v) {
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
     * Animates the header top margin from 0 to -appointment_up over 100 ms; ObjectAnimator finds
     * the helper's setMarginTop from the property name marginTop.
     */
    public void gotoUp() {
        RelativeLayoutAnimatorHelper helper = new RelativeLayoutAnimatorHelper(rl_header);
        ObjectAnimator anim = ObjectAnimator.ofInt(helper, "marginTop",
                new int[]{0, -appointment_up});
        anim.setDuration(100);
        anim.start();
    }

    /**
     * Reverse of gotoUp, from -appointment_up back to 0.
     */
    public void gotoDown() {
        RelativeLayoutAnimatorHelper helper = new RelativeLayoutAnimatorHelper(rl_header);
        ObjectAnimator anim = ObjectAnimator.ofInt(helper, "marginTop",
                new int[]{-appointment_up, 0});
        anim.setDuration(100);
        anim.start();
    }

    /**
     * ObjectAnimator needs a setter named after the property; this wrapper supplies setMarginTop
     * for the header.
     */
    private class RelativeLayoutAnimatorHelper {

        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        /**
         * Each frame writes the margin and reassigns the layout params so the header is laid out
         * again; the header's params must be MarginLayoutParams or the cast throws.
         */
        public void setMarginTop(int margin) {
            ViewGroup.MarginLayoutParams
                    layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = margin;
            rl_header.setLayoutParams(layoutParams);
        }
    }

    /**
     * Parallel arrays filled by setCalendars: entry i holds the display name and _id of one
     * calendar row, and selected_calender indexes both.
     */
    String[] calendarNames;
    int[] calendarId;
    int selected_calender = 0;
    /**
     * Content URIs chosen by setCalendars according to platform level.
     */
    Uri eventsUri, remainderUri;
    Cursor cursor;

    /**
     * Saves only when endTime is strictly later than startTime; equal times, as after a failed
     * preset parse, get the adjust message instead.
     */
    public void saveToCalender(View view) {

        try {
            if (endTime > startTime) {
                TimeZone tz = TimeZone.getDefault();
                ContentValues cv = new ContentValues();
                ContentResolver cr = getApplicationContext().getContentResolver();
                // Throws when setCalendars found no calendars or failed before filling calendarId,
                // which lands in the catch and shows the failure message.
                cv.put(CalendarContract.Events.CALENDAR_ID, calendarId[selected_calender]);
                cv.put(CalendarContract.Events.TITLE, et_appointment_title.getText().toString());
                cv.put(CalendarContract.Events.DESCRIPTION, et_appointment_note.getText().toString());

                cv.put(CalendarContract.Events.DTSTART, startTime);
                cv.put(CalendarContract.Events.DTEND, endTime);

                cv.put(CalendarContract.Events.STATUS, 1);
                cv.put(CalendarContract.Events.HAS_ALARM, 1);
                // The event zone is the device default, the same zone the default Calendar used to
                // compute the millis.
                cv.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());

                // Index 0 is Never, so no RRULE is written and the event occurs once; other
                // indexes map through getRRuleForRecurring, e.g. index 2 gives FREQ=WEEKLY.
                if (selected_RRule != 0) {
                    cv.put(CalendarContract.Events.RRULE, getRRuleForRecurring(valuesRRule[selected_RRule]));
                }

                cr.insert(eventsUri, cv);
                // Tag "1" marks success so okMessage closes the screen when the message is
                // confirmed.
                showMessage("Event has been added in your calendar.").setTag("1");

            } else {
                showMessage("Ending time must be greater than start time. Please adjust and try again.");
            }


        } catch (Exception ex) {
            showMessage("Event could not be added in your calendar.");
        }
    }

    /**
     * Only a view tagged "1" finishes the screen; other messages are just closed by the parent.
     * The tag must be set, or toString throws.
     */
    @Override
    public void okMessage(View view) {
        if (view.getTag().toString().equalsIgnoreCase("1")) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
        }
        super.okMessage(view);
    }

    /**
     * Also clears focus from both text fields before hiding the pickers and keyboard.
     */
    public void goneAllView(View view) {
        et_appointment_title.clearFocus();
        et_appointment_note.clearFocus();
        goneAll(view);
    }

    /**
     * Closes the keyboard, both pickers and both date dialogs, so opening one control closes the
     * others.
     */
    private void goneAll(View view) {
        hideKeyboard(view);
        np_calender.setVisibility(View.GONE);
        np_repeat_event.setVisibility(View.GONE);
        if (end_datePickerDialog != null) {
            end_datePickerDialog.dismiss();
        }
        if (start_datePickerDialog != null) {
            start_datePickerDialog.dismiss();
        }
    }


    /**
     * Picks the provider URIs and display-name column by SDK_INT: legacy calendar URIs up to 7,
     * com.android.calendar with displayName up to 14, and calendar_displayName above. The query
     * needs calendar read access; a refused query or a null cursor throws out to onCreate.
     */
    private void setCalendars() {
        if (android.os.Build.VERSION.SDK_INT <= 7) {
            eventsUri = Uri.parse("content://calendar/events");
            remainderUri = Uri.parse("content://calendar/reminders");
            cursor = getApplicationContext().getContentResolver().query(Uri.parse("content://calendar/calendars"),
                    new String[]{"_id", "displayName"}, null, null, null);
        } else if (android.os.Build.VERSION.SDK_INT <= 14) {

            eventsUri = Uri.parse("content://com.android.calendar/events");
            eventsUri = Uri.parse("content://com.android.calendar/events");
            cursor = getApplicationContext().getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
                    new String[]{"_id", "displayName"}, null, null, null);
        } else {
            remainderUri = Uri.parse("content://com.android.calendar/reminders");
            eventsUri = Uri.parse("content://com.android.calendar/events");

            cursor = getApplicationContext().getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
                    new String[]{"_id", "calendar_displayName"}, null, null, null);
        }

        // Column 0 is the id and column 1 the name, in projection order; the loop runs getCount
        // times and advances the cursor once per row.
        cursor.moveToFirst();
        calendarNames = new String[cursor.getCount()];
        calendarId = new int[cursor.getCount()];
        for (int i = 0; i < (calendarNames.length); i++) {
            calendarId[i] = cursor.getInt(0);
            calendarNames[i] = cursor.getString(1);
            android.util.Log.d("calendar", calendarId[i] + "=" + calendarNames[i]);
            cursor.moveToNext();
        }
        cursor.close();

        // With n calendars the picker spans 0 to n-1 and shows names instead of numbers; e.g. 3
        // calendars give a max value of 2.
        np_calender.setMinValue(0);
        np_calender.setMaxValue((calendarNames.length) - 1);
        np_calender.setDisplayedValues(calendarNames);
        np_calender.setWrapSelectorWheel(true);
        np_calender.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected_calender = newVal;
                Log.d("Selected value : ", calendarNames[newVal]);
                tv_calender.setText(calendarNames[newVal]);
            }
        });
        // Shows the first calendar, matching selected_calender's initial 0.
        np_calender.setValue(0);
        tv_calender.setText(calendarNames[0]);
    }

    /**
     * Index into valuesRRule chosen by the repeat picker; 0 means no recurrence.
     */
    int selected_RRule = 0;
    /**
     * These labels are both shown in the picker and matched by getRRuleForRecurring, so renaming
     * one changes the rule it maps to.
     */
    String[] valuesRRule = {"Never", "Every day", "Every Week", "Every Month", "Every Year"};

    private void setRepeatEvent() {
        np_repeat_event.setMinValue(0);
        np_repeat_event.setMaxValue(valuesRRule.length - 1);
        np_repeat_event.setDisplayedValues(valuesRRule);
        np_repeat_event.setWrapSelectorWheel(true);
        np_repeat_event.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected_RRule = newVal;
                Log.d("Selected value : ", valuesRRule[newVal]);
                tv_repeat_event.setText(valuesRRule[newVal]);
            }
        });
        tv_repeat_event.setText(valuesRRule[0]);
        np_repeat_event.setValue(0);
    }

    /**
     * Maps a label to an iCalendar FREQ rule by case-insensitive match; any unmatched label,
     * including Never, yields FREQ=DAILY, which is why saveToCalender skips index 0.
     */
    public static String getRRuleForRecurring(String occur) {
        String result = "";
        occur = occur.toLowerCase();
        if (occur.equalsIgnoreCase("Every day")) {
            result = "FREQ=DAILY";
        } else if (occur.equalsIgnoreCase("Every Month")) {
            result = "FREQ=MONTHLY";
        } else if (occur.equalsIgnoreCase("Every Week")) {
            result = "FREQ=WEEKLY";
        } else if (occur.equalsIgnoreCase("Every Year")) {
            result = "FREQ=YEARLY";
        } else {
            result = "FREQ=DAILY";
        }
        return result;
    }

    /**
     * The dialog opens on today and blocks earlier days; the minimum is one second before now, so
     * today itself stays selectable.
     */
    private void showStartDate() {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(System.currentTimeMillis());
        start_datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Log.d("Date", "Year=" + year + " Month=" + (monthOfYear + 1) + " day=" + dayOfMonth);
                TimeZone tz = TimeZone.getTimeZone("America/Los_Angeles");
                // The start is built from the picked date plus the last chosen start hour and
                // minute in the default zone; seconds and milliseconds keep the current clock
                // values.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, _startTimeH);
                calendar.set(Calendar.MINUTE, _startTimeM);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                String formattedDate = simpleDateFormat.format(calendar.getTime());
                tv_start_date.setText(formattedDate);
                startTime = calendar.getTimeInMillis();
                Log.d("formattedDate", "s> " + formattedDate);
                // Chains straight into the time dialog, so a date pick is always followed by a
                // time choice.
                startTimePickerDialog.show();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        start_datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Same flow as showStartDate, for the end row, endTime and the end hour and minute.
     */
    private void showEndDate() {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(System.currentTimeMillis());
        end_datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Log.d("Date", "Year=" + year + " Month=" + (monthOfYear + 1) + " day=" + dayOfMonth);
                TimeZone tz = TimeZone.getTimeZone("America/Los_Angeles");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, _endTimeH);
                calendar.set(Calendar.MINUTE, _endTimeM);

                String formattedDate = new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(calendar.getTime());
                tv_end_date.setText(formattedDate);
                endTime = calendar.getTimeInMillis();
                Log.d("formattedDate", "s> " + formattedDate);
                endTimePickerDialog.show();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        end_datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Last chosen hour (0 to 23) and minute for each end, seeded in onCreate and updated by the
     * time dialogs.
     */
    int _startTimeH = 0;
    int _endTimeH = 0;
    int _startTimeM = 0;
    int _endTimeM = 0;

    /**
     * Stops the parent from intercepting touches while a finger is down and allows it again on
     * lift; returning false leaves the touch to the view.
     */
    CustomScrollView.OnTouchListener onTouchListener = new CustomScrollView.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    customScrollView.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    customScrollView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        }
    };
}
