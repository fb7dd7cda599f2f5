/*
 * Robolectric tests of a location's closed-times list. One test adds a closed date through the add
 * screen and sees it listed, and another deletes a date with a long press and a confirmation.
 * openClosedTimes and openAdd are shared with the add-screen test. Each of them clicks the way in
 * and builds the next activity from the intent that the previous one recorded. rows reads the
 * date-and-time text of each listed row. The list is read again after the add screen's result is
 * handed back to the list screen by hand.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_locations.LocationScreens.ok;
import static com.obbevik.com.section_locations.LocationScreens.openLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.section_status.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClosedTimesActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /**
     * The row is an index into the locations listing: row 1 starts with no closed times and row 0
     * starts with a single entry.
     */
    static ClosedTimesActivity openClosedTimes(int row) throws Exception {
        LocationActivity location = openLocation(row);
        location.findViewById(R.id.rl_closed_times).performClick();
        // Robolectric does not start activities by itself, so the recorded intent is built into
        // the screen and setup drives it to resumed.
        return Robolectric.buildActivity(ClosedTimesActivity.class, shadowOf(location).getNextStartedActivity()).setup().get();
    }

    /** Taps Add on the closed times screen and opens the screen that it starts. */
    static AddClosedTimesActivity openAdd(ClosedTimesActivity screen) {
        screen.findViewById(R.id.btn_add_closed_time).performClick();
        return Robolectric.buildActivity(AddClosedTimesActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static List<String> rows(ClosedTimesActivity screen) {
        // Collects texts in display order; the result is an empty list when nothing is listed.
        List<String> rows = new ArrayList<>();
        LinearLayout contents = screen.findViewById(R.id.ll_contents);
        for (int i = 0; i < contents.getChildCount(); i++) {
            rows.add(((TextView) contents.getChildAt(i).findViewById(R.id.tv_date_time)).getText().toString());
        }
        return rows;
    }

    /** Sets the time of the dialog that a tap on the row opens and confirms it. */
    private static void pickTime(AddClosedTimesActivity add, int row, int hour, int minute) {
        add.findViewById(row).performClick();
        // The click has to come first, because Screens.pickTime acts on the time dialog that the
        // click opened.
        Screens.pickTime(hour, minute);
    }

    @Test
    public void closedDateIsAddedAndListed() throws Exception {
        final ClosedTimesActivity screen = openClosedTimes(1);
        // Waits for the load before counting, otherwise an empty list could just mean that nothing
        // has loaded yet.
        waitFor(() -> screen.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertEquals(0, rows(screen).size());

        AddClosedTimesActivity add = openAdd(screen);
        assertEquals("Uptown Office", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());
        add.findViewById(R.id.rl_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's minimum date is about now, with a minute of slack for the clock, so past
        // days cannot be picked.
        assertTrue(date.getDatePicker().getMinDate() > System.currentTimeMillis() - 60000);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        Screens.pickDate(day);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // The expected date uses Los Angeles time in US format. The add screen shows it as "MM /
        // dd / yyyy" with spaced slashes, while the list shows it as "MM/dd/yyyy".
        format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        String picked = format.format(day.getTime());
        assertEquals(picked.replace("/", " / "), ((TextView) add.findViewById(R.id.tv_date)).getText().toString());
        pickTime(add, R.id.rl_from_time, 10, 0);
        pickTime(add, R.id.rl_to_time, 14, 30);

        add.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous, so the test waits for the confirmation message.
        waitFor(() -> "Closed time has been saved.".equals(message(add)));
        ok(add);
        assertTrue(add.isFinishing());
        // Hands the add screen's result to the list by hand, because Robolectric does not deliver
        // it; receiving the result makes the list reload.
        shadowOf(screen).receiveResult(add.getIntent(), shadowOf(add).getResultCode(),
                shadowOf(add).getResultIntent());
        waitFor(() -> rows(screen).size() == 1);
        // A list row joins the date with the From and To times in 12-hour form, so 10:00 and 14:30
        // read as "10:00 AM - 02:30 PM".
        assertEquals(picked + ", 10:00 AM - 02:30 PM", rows(screen).get(0));
    }

    @Test
    public void longPressAndConfirmDeletesAClosedDate() throws Exception {
        final ClosedTimesActivity screen = openClosedTimes(0);
        waitFor(() -> rows(screen).size() == 1);
        assertEquals("12/25/2030, 09:00 AM - 05:00 PM", rows(screen).get(0));
        View row = ((ViewGroup) screen.findViewById(R.id.ll_contents)).getChildAt(0);
        // A long press opens the row's action bar, which holds the delete button.
        row.findViewById(R.id.rl_).performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_appointment_long_press).getVisibility());
        row.findViewById(R.id.view_delete).performClick();
        // Delete first asks for confirmation in the message overlay.
        assertEquals("Are you sure?", message(screen));
        ViewGroup overlay = screen.findViewById(R.id.rl_message);
        // Cancel hides the overlay and keeps the row; the second round confirms with OK instead.
        overlay.getChildAt(0).findViewById(R.id.ib_cancel_button_).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        row.findViewById(R.id.rl_).performLongClick();
        row.findViewById(R.id.view_delete).performClick();
        overlay.getChildAt(0).findViewById(R.id.ib_ok_button_).performClick();
        // Only after OK does the delete run and the list become empty.
        waitFor(() -> rows(screen).isEmpty());
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
