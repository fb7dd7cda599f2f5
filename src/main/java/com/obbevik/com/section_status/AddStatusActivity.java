/*
 * Lets the user write a short alert note for one campaign, chosen by index from the app-wide
 * campaign filter list, pick when it expires, and post it to the server. Tapping an option stores
 * its tag in current_status; the custom option opens a date picker whose callback opens a time
 * picker, filling custom_date and custom_time shown in tv_date. addStatus(View) validates the note
 * and derives the expiry string, then addStatus(String) verifies the token and posts. Touch,
 * IME-back and scroll callbacks share is_keyboard and isUp to resize the note and slide the
 * header.
 */
package com.obbevik.com.section_status;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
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
 * prefs, rl_selected, showMessage, showLoading, hideLoading and hideKeyboard are inherited members
 * used throughout this screen.
 */
public class AddStatusActivity extends SideMenu {
    RelativeLayout rl_header;
    /**
     * True while the header is slid up; gotoUp and gotoDown check it so each animation runs once
     * per change of direction.
     */
    boolean isUp = false;
    TextView tv_campaign_name;
    EditTextBackEvent et_campaign_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_add_status);

        // The rl_status row is stored in the inherited rl_selected before initDrawerLayout is
        // called.
        rl_selected = (RelativeLayout) findViewById(R.id.rl_status);
        initDrawerLayout();

        custom_radio_btn = (RadioButton) findViewById(R.id.custom_radio_btn);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        tv_date = (TextView) findViewById(R.id.tv_date);
        // custom_time still holds its field default here, so the label starts as today's date plus
        // that time; getTodayDate also fills custom_date, and showTimeFrom later in onCreate
        // replaces the time part.
        tv_date.setText(getTodayDate());
        et_campaign_note = (EditTextBackEvent) findViewById(R.id.et_campaign_note);

        // Heights read from preferences default to 0 when their keys are absent; getDimension
        // returns pixels, and all of these feed the note resizing math.
        try {
            keyboard_height = prefs.getInt("prefs_keyboard_height", 0);
            remaining_height = prefs.getInt("prefs_visible_height", 0);
            note_logo_height = (int) getResources().getDimension(R.dimen.note_logo_height);
            side_item_height = (int) getResources().getDimension(R.dimen.side_item_height);
            special_instruction = (int) getResources().getDimension(R.dimen.special_instruction);
            status_note_height = (int) getResources().getDimension(R.dimen.status_note_height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recomputed on every layout pass: the room the note may fill with the keyboard shown is
        // the saved visible height minus the top block (less the logo strip, which collapses) and
        // the instruction area. Example: visible 1000, rl_top 400, logo 100, instruction 50 give
        // top_height 300 and my_height 650.
        rl_top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //Here you can get the size :)
                int top_height = rl_top.getHeight() - note_logo_height;
                my_height = remaining_height - top_height - special_instruction;
            }
        });

        // status_note_height only grows: it starts at the dimen value and takes any taller height
        // the note reaches, and isKeyBoardUp(false) restores the note to it.
        et_campaign_note.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //Here you can get the size :)
                if (et_campaign_note.getHeight() > status_note_height)
                    status_note_height = et_campaign_note.getHeight();
            }
        });

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        tv_campaign_name = (TextView) findViewById(R.id.tv_campaign_name);

        // Same dimension as note_logo_height; used both as the scroll threshold for collapsing the
        // header and as the distance the header slides.
        note_logo_height_valueInPixels = (int) getResources().getDimension(R.dimen.note_logo_height);

        try {
            Bundle extra = getIntent().getExtras();
            // Without this extra, selected_index stays 0 and the first campaign in the list is
            // shown and posted.
            if (extra != null)
                if (extra.containsKey("selected_index")) {
                    selected_index = extra.getInt("selected_index");
                }
        } catch (Exception ex) {
            Log.d("Error", "" + ex.getMessage());
        }

        tv_campaign_name.setText(AppController.getInstance().campaignFilterArrayList.get(selected_index).getCampaignName());
        customScrollView = (CustomScrollView) findViewById(R.id.customScrollView);

        // A deltaY of 0 means the view is back at the top, which re-expands the header; past the
        // logo height the header collapses; values from 1 up to the logo height change nothing.
        // Example with a 100 px logo: 0 expands, 60 does nothing, 150 collapses.
        customScrollView.setObserver(new CustomScrollView.ScrollViewObserver() {
            @Override
            public void onScroll(int deltaY) {
                Log.d("deltaY", "=" + deltaY);
                if (deltaY == 0)
                    gotoDown();
                else if (deltaY > note_logo_height_valueInPixels)
                    gotoUp();
            }
        });

        // The cursor stays hidden until a tap opens the keyboard in the touch listener below.
        et_campaign_note.setCursorVisible(false);
        et_campaign_note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the keyboard is up, a press inside the note stops the scroll view from
                // intercepting the gesture, so the text field receives it.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (is_keyboard)
                        customScrollView.requestDisallowInterceptTouchEvent(true);
                }
                // The first release opens the keyboard by force and resizes the note; later
                // releases only hand touch handling back to the scroll view. Up events are
                // consumed; every other action returns false so default handling continues.
                if ((event.getAction() == MotionEvent.ACTION_UP)) {
                    if (!is_keyboard) {
                        is_keyboard = true;
                        et_campaign_note.setCursorVisible(true);
                        et_campaign_note.requestFocus();
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(et_campaign_note.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        isKeyBoardUp(true);
                    }
                    customScrollView.requestDisallowInterceptTouchEvent(false);
                    return true;
                } else
                    return false;
            }
        });

        // Closing the keyboard with Back resets the same state as hideMyKeyBoard, without its
        // separate hide call.
        et_campaign_note.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d("onImeBack", "onImeBack");
                is_keyboard = false;
                et_campaign_note.clearFocus();
                isKeyBoardUp(false);
            }
        });

        showDate();
        // Parsing "12:00 AM" yields hour 0 and minute 0, so the label starts at 12:00 AM and the
        // time picker opens at midnight in 12-hour mode, as the false argument requests.
        Date dateTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            dateTime = sdf.parse("12:00 AM");
        } catch (Exception ex) {
        }
        Calendar c = Calendar.getInstance();
        c.setTime(dateTime);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        showTimeFrom(hour, minute);

        // Built once here and shown only from the date callback, so a custom time is always picked
        // after its date.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int min) {
                showTimeFrom(hour, min);
            }
        }, hour, minute, false);
    }

    /**
     * Converts a 24-hour time into the zero-padded 12-hour text kept in custom_time and refreshes
     * the label together with custom_date. Examples: 0:05 gives 12:05 AM, 12:30 gives 12:30 PM,
     * 15:07 gives 03:07 PM, 9:00 gives 09:00 AM.
     */
    public void showTimeFrom(int hours, int min) {
        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, hours);
        datetime.set(Calendar.MINUTE, min);

        String am_pm;
        if (hours == 0) {
            hours += 12;
            am_pm = "AM";
        } else if (hours == 12)
            am_pm = "PM";
        else if (hours > 12) {
            hours -= 12;
            am_pm = "PM";
        } else
            am_pm = "AM";

        custom_time = String.format("%02d", hours) + ":" + String.format("%02d", min) + " " + am_pm;
        tv_date.setText(custom_date + " " + custom_time);
    }

    int note_logo_height, special_instruction;
    int status_note_height;
    int note_logo_height_valueInPixels;

    /**
     * Gives ObjectAnimator a marginTop property: the animator calls setMarginTop on every frame,
     * so that method name must match the property string passed in gotoUp and gotoDown.
     */
    private class RelativeLayoutAnimatorHelper {
        RelativeLayout rl_header;

        public RelativeLayoutAnimatorHelper(RelativeLayout rl_header) {
            this.rl_header = rl_header;
        }

        /**
         * Writing the params back through setLayoutParams makes the header lay out again at the
         * new offset.
         */
        public void setMarginTop(int x) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_header.getLayoutParams();
            layoutParams.topMargin = x;
            rl_header.setLayoutParams(layoutParams);
            Log.d("topMargin", "=" + x);
        }
    }

    int side_item_height;

    /**
     * Prepares the custom date picker opened by showDateView, starting at today. Its callback
     * stores the pick as MM/dd/yyyy in custom_date, refreshes the label with the current
     * custom_time, then opens the time picker and scrolls the form down four side-item heights.
     */
    private void showDate() {
        Calendar mcurrentDate = Calendar.getInstance();
        mcurrentDate.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                Log.d("Date", "Year=" + selectedyear + " Month=" + (selectedmonth + 1) + " day=" + selectedday);
                TimeZone tz = TimeZone.getTimeZone("America/Los_Angeles");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, selectedyear);
                calendar.set(Calendar.MONTH, selectedmonth);
                calendar.set(Calendar.DAY_OF_MONTH, selectedday);
                SimpleDateFormat requiredFormat = new SimpleDateFormat("MM/dd/yyyy");

                String formattedDate = requiredFormat.format(calendar.getTime());
                Log.d("formattedDate", "s> " + formattedDate);
                custom_date = formattedDate;
                tv_date.setText(custom_date + " " + custom_time);

                timePickerDialog.show();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customScrollView.scrollTo(0, side_item_height * 4);
                    }
                });
            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));


        // The minimum is one second before now, so today stays selectable while earlier days are
        // blocked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Formats today's date with the device's default zone as MM/dd/yyyy, stores it in custom_date
     * and returns it joined to custom_time by a space.
     */
    protected String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz;
        tz = TimeZone.getTimeZone("America/Los_Angeles");

        SimpleDateFormat requiredFormat = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = requiredFormat.format(calendar.getTime());
        Log.d("formattedDate", "start=" + formattedDate);
        custom_date = formattedDate;
        return custom_date + " " + custom_time;
    }

    /**
     * keyboard_height and remaining_height come from preferences; my_height is set by the rl_top
     * layout listener.
     */
    int keyboard_height = 0, remaining_height = 0, my_height = 0;
    int goToTop = 0;

    /**
     * With true, the note shrinks to fit above the keyboard and the view scrolls to the bottom
     * after 200 ms, giving the resize time to lay out; with false, the margin is cleared and the
     * stored normal height is restored.
     */
    private void isKeyBoardUp(final boolean show_hide) {
        Log.d("isKeyBoardUp", "=" + show_hide);
        if (show_hide) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) et_campaign_note.getLayoutParams();
            int extra = (int) getResources().getDimension(R.dimen.note_bottom_height);
            // Example: my_height 650, note_bottom_height 40 and a 300 px keyboard give a note 610
            // tall with a 260 bottom margin.
            params.height = my_height - extra;
            params.bottomMargin = keyboard_height - extra;
            et_campaign_note.setLayoutParams(params);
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
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) et_campaign_note.getLayoutParams();
            params.bottomMargin = 0;
            params.height = status_note_height;
            et_campaign_note.setLayoutParams(params);
        }
    }

    /**
     * Collapses the header by animating its top margin from 0 to minus the logo height over 100
     * ms.
     */
    public void gotoUp() {
        if (!isUp) {
            isUp = true;
            Log.d("deltaY", "gotoUp");
            ObjectAnimator animation = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", 0, -note_logo_height_valueInPixels);
            animation.setDuration(100);
            animation.start();
        }
    }

    /**
     * Expands the header again, first scrolling to the top, and also closes the keyboard through
     * hideMyKeyBoard with no view.
     */
    public void gotoDown() {
        if (isUp) {
            customScrollView.scrollTo(0, 0);
            isUp = false;
            Log.d("deltaY", "gotoDown");
            ObjectAnimator animation = ObjectAnimator.ofInt(new RelativeLayoutAnimatorHelper(rl_header), "marginTop", -note_logo_height_valueInPixels, 0);
            animation.setDuration(100);
            animation.start();
            hideMyKeyBoard(null);
        }
    }

    /**
     * Closes the keyboard before leaving, then finishes with the reverse slide transition.
     */
    public void gotoBack(View view) {
        hideKeyboard(view);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * current_status "0" is the starting value, meaning no expiry option has been tapped. The note
     * must be 1 to 200 characters after trimming. The expiry is then worked out as MM/dd/yyyy
     * hh:mm a in Los Angeles time and handed to addStatus(String).
     */
    public void addStatus(View view) {
        if (current_status.equalsIgnoreCase("0"))
            showMessage("Please select an expiration date");
        else if (et_campaign_note.getText().toString().trim().length() == 0) {
            showMessage("Please add your alert text.");
        } else {
            if (et_campaign_note.getText().toString().trim().length() > 200) {
                showMessage("Please reduce the length to 200 or less characters.");
            } else {
                TimeZone tz = TimeZone.getTimeZone("America/Los_Angeles");
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                dateFormat.setTimeZone(tz);
                String formatedDate = "";
                // For option "4" the label text is parsed in the device's zone and reformatted in
                // Los Angeles time; every other option starts from now.
                if (current_status.equalsIgnoreCase("4"))
                    formatedDate = dateFormat.format(Date.parse(tv_date.getText().toString()));
                else
                    formatedDate = dateFormat.format(new Date());
                // Formatting and then parsing drops the seconds, so the base time and now are
                // compared to the minute.
                Date serverDate = null;
                try {
                    serverDate = dateFormat.parse(formatedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(serverDate);
                try {
                    Date now = dateFormat.parse(dateFormat.format(new Date()));
                    // A custom time in the current minute or earlier is refused, and nothing is
                    // posted.
                    if (current_status.equalsIgnoreCase("4") && serverDate.compareTo(now) <= 0) {
                        showMessage("Expiration date and time must be after current time.");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Option "1" moves to midnight at the start of the next day in the device's zone,
                // "2" adds 12 hours, "3" adds 24 hours, and "4" keeps the picked time. Example: a
                // base of 09:30 PM becomes 09:30 AM with "2" and 09:30 PM the next day with "3".
                if (current_status.equalsIgnoreCase("1")) {
                    calendar.add(Calendar.DATE, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                } else if (current_status.equalsIgnoreCase("2"))
                    calendar.add(Calendar.HOUR, 12);
                else if (current_status.equalsIgnoreCase("3"))
                    calendar.add(Calendar.HOUR, 24);
                String date = dateFormat.format(calendar.getTime());
                Log.d("addStatus", "=" + date);
                addStatus(date);
            }
        }
    }

    RadioButton custom_radio_btn;
    DatePickerDialog datePickerDialog = null;
    TimePickerDialog timePickerDialog = null;
    RadioButton pre_checked = null;
    int selected_index;
    RelativeLayout rl_top;
    /**
     * Holds the tag of the tapped expiry option, "1" to "4", or "0" until one is tapped.
     */
    String current_status = "0";
    /**
     * Time text shown in the label until showTimeFrom runs in onCreate.
     */
    String custom_time = "12:00 am";
    String custom_date = "";
    TextView tv_date;
    CustomScrollView customScrollView;

    /**
     * Keeps a single option highlighted by unchecking and recoloring the previous one. Option "4"
     * always marks custom_radio_btn, whichever view was tapped, and opens the date picker; the
     * other options close any open picker.
     */
    public void checkExpTime(View view) {
        RadioButton current_checked = null;
        current_status = view.getTag().toString();
        if (current_status.equalsIgnoreCase("4")) {
            showDateView();
            current_checked = custom_radio_btn;
        } else {
            hideDateView();
            current_checked = (RadioButton) view;
        }
        if (pre_checked != null) {
            pre_checked.setChecked(false);
            pre_checked.setTextColor(getColorWrapper(getApplicationContext(), R.color.black));
        }
        current_checked.setChecked(true);
        current_checked.setTextColor(getColorWrapper(getApplicationContext(), R.color.campaign_item_right));
        pre_checked = current_checked;
    }

    public void hideDateView() {
        if (datePickerDialog != null)
            datePickerDialog.dismiss();
        if (timePickerDialog != null)
            timePickerDialog.dismiss();
    }

    /**
     * Opens the date step and closes any time picker, so the custom flow restarts at the date.
     */
    public void showDateView() {
        if (datePickerDialog != null)
            datePickerDialog.show();
        if (timePickerDialog != null)
            timePickerDialog.dismiss();
    }

    /**
     * Tag "1" marks the saved-alert message from addStatus(String); confirming it returns
     * RESULT_OK to the caller and closes the screen with a slide-down.
     */
    @Override
    public void okMessage(View view) {
        if (view.getTag().toString().equalsIgnoreCase("1")) {
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slid_out_down);
        }
        super.okMessage(view);
    }

    /**
     * Runs after token verification: reads the token from the stored login JSON and posts the
     * campaign ID, the expiry string and the trimmed note as a form to the insert endpoint.
     * hideLoading runs in the success, failure and exception paths below.
     */
    public void addStatus(String formatedDate) {
        showLoading();
        new Request_Manager(AddStatusActivity.this).tokenVerification(new Request_Response() {
            @Override
            public void processSuccessful(Object response) {
                String json_prefs = prefs.getString("prefs_login", null);
                try {
                    JSONObject jsonObject = new JSONObject(json_prefs);
                    // Only a stored login that contains a Token leads to a request.
                    if (jsonObject.has("Token")) {
                        RequestParams params = new RequestParams();
                        params.put("Token", jsonObject.getString("Token"));
                        params.put("Table", "special");
                        params.put("CampaignID", "" + AppController.getInstance().campaignFilterArrayList.get(selected_index).getCampaignID());
                        params.put("Type", "Global");
                        params.put("Expiration", "" + formatedDate);
                        params.put("Notes", "" + et_campaign_note.getText().toString().trim());

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(AppConstants.req_timeout);
                        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

                        client.post(AppConstants.insert_status, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideLoading();
                                Log.d("onSuccess", "=" + new String(responseBody));
                                // The "1" tag makes okMessage finish the screen once the user
                                // confirms.
                                showMessage("Your alert has been saved").setTag("1");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                hideLoading();
                                showMessage("Could not receive Response.");
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any exception while reading the stored login or building the request ends
                    // the same way as a network failure.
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

    /**
     * Tracks whether the keyboard is open for the note; the touch listener, IME back and
     * hideMyKeyBoard keep it in step with the note's height.
     */
    boolean is_keyboard = false;

    /**
     * Hides the keyboard and returns the note to its normal height and unfocused state; gotoDown
     * calls this with null.
     */
    public void hideMyKeyBoard(View view) {
        hideKeyboard(view);
        is_keyboard = false;
        et_campaign_note.clearFocus();
        isKeyBoardUp(false);
    }
}
