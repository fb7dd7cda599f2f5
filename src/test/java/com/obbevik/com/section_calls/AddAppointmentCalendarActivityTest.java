/*
 * Tests the screen that copies a call's appointment into the device calendar. setUp logs in and
 * registers Robolectric's calendar provider with two calendars. The first test reaches the screen
 * from a call's appointment row and checks the prefilled fields. It then sees a save refused for
 * the end time, sets calendar, repeat, note and end, and reads the stored event back from the
 * provider. The second test refuses calendar permissions and expects the failure message.
 */
package com.obbevik.com.section_calls;

import static com.obbevik.com.section_status.Screens.pickTime;
import static com.obbevik.com.section_status.Screens.pickDate;
import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.ok;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.open;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.started;
import static com.obbevik.com.section_calls.CallsDetailActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddAppointmentCalendarActivityTest extends WithBackend {

    /** The device's calendar store, with the calendars its accounts have. */
    @Before
    public void setUp() {
        // Shared with CallsDetailActivityTest: grants permissions, signs in and sets the call-log
        // filter that the row lookup depends on.
        CallsDetailActivityTest.logIn();
        // Registers a working calendar store under the calendar authority, so the screen's inserts
        // and queries land in it. The two calendars are inserted in this order, and the test later
        // expects "Home", the second, to have calendar id 2.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[]{"Work", "Home"}) {
            ContentValues calendar = new ContentValues();
            calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
            resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        }
    }

    /**
     * NumberPicker.setValue does not notify its listener, so the listener is fetched from the
     * shadow and called with the old and new value, as a user scroll would.
     */
    private static void choose(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void anAppointmentIsWrittenToTheChosenCalendar() throws Exception {
        CallsDetailActivity detail = open(102);
        tap(detail.findViewById(R.id.tv_menu_3));
        // Appointment rows carry their position as a string tag, so "0" is the first appointment.
        View row = detail.findViewById(R.id.ll_bottom_section).findViewWithTag("0");
        // A long press shows the row's action panel next to it; its right-hand action is expected
        // to start the calendar screen, which started() checks.
        row.performLongClick();
        ((View) row.getParent()).findViewById(R.id.view_right).performClick();
        AddAppointmentCalendarActivity screen = Robolectric.buildActivity(AddAppointmentCalendarActivity.class,
                started(detail, AddAppointmentCalendarActivity.class)).setup().get();
        assertEquals("Ben Carter", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_date_time)).getText().toString().endsWith(" 02:40:00 PM EST"));
        assertEquals("Called from 212-555-0178", ((TextView) screen.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals("Ben Carter", ((TextView) screen.findViewById(R.id.et_appointment_title)).getText().toString());
        // The start is prefilled from the appointment, but no end has been chosen yet, so the
        // first save below fails on the end-time check.
        assertEquals("01/20/2030 10:30 AM", ((TextView) screen.findViewById(R.id.tv_start_date)).getText().toString());
        NumberPicker calendars = screen.findViewById(R.id.np_calender);
        // The picker lists calendars in the order the provider returns them, which here is
        // insertion order.
        assertArrayEquals(new String[]{"Work", "Home"}, calendars.getDisplayedValues());
        assertEquals("Work", ((TextView) screen.findViewById(R.id.tv_calender)).getText().toString());

        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Ending time must be greater than start time. Please adjust and try again.", message(screen));
        ok(screen);

        screen.findViewById(R.id.rl_calender).performClick();
        // Index 1 is "Home", so the event row later carries calendar id 2.
        choose(calendars, 1);
        screen.findViewById(R.id.rl_repeat_event).performClick();
        // Repeat option index 2 is expected to be stored as the rule FREQ=WEEKLY.
        choose((NumberPicker) screen.findViewById(R.id.np_repeat_event), 2);
        ((TextView) screen.findViewById(R.id.et_appointment_note)).setText("Bring the x-rays");
        screen.findViewById(R.id.rl_end_date).performClick();
        // GregorianCalendar months start at 0, so this is 20 January 2030; with 11:15 the end is
        // 45 minutes after the 10:30 start.
        pickDate(new GregorianCalendar(2030, 0, 20));
        pickTime(11, 15);
        assertEquals("01/20/2030 11:15 AM", ((TextView) screen.findViewById(R.id.tv_end_date)).getText().toString());
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Event has been added in your calendar.", message(screen));

        Cursor event = screen.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        // A count of 1 shows the refused first save wrote nothing.
        assertEquals(1, event.getCount());
        event.moveToFirst();
        // DTSTART and DTEND are epoch milliseconds; the expected values are the shown texts parsed
        // in the JVM's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        assertEquals(2, event.getInt(event.getColumnIndex(CalendarContract.Events.CALENDAR_ID)));
        assertEquals("Ben Carter", event.getString(event.getColumnIndex(CalendarContract.Events.TITLE)));
        assertEquals("Bring the x-rays", event.getString(event.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
        assertEquals(format.parse("01/20/2030 10:30 AM").getTime(), event.getLong(event.getColumnIndex(CalendarContract.Events.DTSTART)));
        assertEquals(format.parse("01/20/2030 11:15 AM").getTime(), event.getLong(event.getColumnIndex(CalendarContract.Events.DTEND)));
        assertEquals("FREQ=WEEKLY", event.getString(event.getColumnIndex(CalendarContract.Events.RRULE)));
        ok(screen);
        assertTrue(screen.isFinishing());
    }

    /** Writing refused first, then reading too (the screen used to crash on opening). */
    @Test
    public void aRefusedCalendarIsReported() throws Exception {
        // Denials accumulate across passes, so the second pass runs with both permissions refused.
        for (String refused : new String[]{android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR}) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(refused);
            // Built without an intent, so no call data is loaded.
            AddAppointmentCalendarActivity screen = Robolectric.buildActivity(AddAppointmentCalendarActivity.class).setup().get();
            // An end time is chosen so the save gets past the end-time check and the message comes
            // from the calendar write.
            screen.findViewById(R.id.rl_end_date).performClick();
            pickDate(new GregorianCalendar(2030, 0, 20));
            pickTime(11, 15);
            screen.findViewById(R.id.btn_save).performClick();
            // The refused permission is the assertion message, so a failure names its pass.
            assertEquals(refused, "Event could not be added in your calendar.", message(screen));
        }
    }
}
