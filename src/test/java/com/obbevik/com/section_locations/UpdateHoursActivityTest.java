/*
 * Exercises the editor for a location's weekly hours, opened from the hours list of location 0.
 * Row 0 opens open hours and row 1 opens lunch hours. pick drives a day's TimePicker as a tap
 * does. save submits, waits for the success message, finishes the screen, hands its result back to
 * HoursActivity and waits until the shared location entry is replaced. The tests check that
 * switches and picked times persist and show again on reopening. They also check that a From time
 * not before its To time is refused with both labels unchanged, and that picking works under a
 * Spanish default locale, which finally restores.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_locations.LocationScreens.ok;
import static com.obbevik.com.section_locations.LocationScreens.openHours;
import static com.obbevik.com.section_locations.LocationScreens.openRow;
import static com.obbevik.com.section_locations.LocationScreens.pullRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.app.AppController;
import com.obbevik.com.model.DepartmentLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UpdateHoursActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /** Taps a time field, unless its picker is open, and turns the picker to the given time. */
    private static void pick(UpdateHoursActivity screen, int field, int picker, int hour, int minute) {
        TimePicker time = screen.findViewById(picker);
        // Skips the tap when the picker already shows, so a second pick on the same field goes
        // straight to the wheel.
        if (time.getVisibility() != View.VISIBLE) {
            screen.findViewById(field).performClick();
        }
        // Hours are 24-hour values, but the label shows 12-hour form: 14 and 5 become "02:05 pm".
        time.setHour(hour);
        time.setMinute(minute);
    }

    /** Saves, confirms the message and hands the result to the hours screen, which reloads. */
    private static void save(UpdateHoursActivity screen, HoursActivity hours, String done) throws Exception {
        screen.findViewById(R.id.btn_update_hours).performClick();
        waitFor(() -> done.equals(message(screen)));
        ok(screen);
        assertTrue(screen.isFinishing());
        // Keeps the current entry, so the wait below can tell when HoursActivity has loaded a new
        // one.
        DepartmentLocation stale = AppController.getInstance().departmentLocationArrayList.get(0);
        // The screen's own intent serves as the request intent, since HoursActivity started it.
        shadowOf(hours).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        waitFor(() -> AppController.getInstance().departmentLocationArrayList.get(0) != stale);
    }

    @Test
    public void openHoursAreSavedAndShownAgain() throws Exception {
        HoursActivity hours = openHours(0);
        // Row 0 of location 0 is the open-hours editor.
        UpdateHoursActivity screen = openRow(hours, 0, UpdateHoursActivity.class);
        CompoundButton monday = screen.findViewById(R.id.switch_monday);
        CompoundButton saturday = screen.findViewById(R.id.switch_saturday);
        assertTrue(monday.isChecked());
        assertFalse(saturday.isChecked());
        assertEquals("09:00 AM", text(screen, R.id.tv_time_form_tuesday));
        assertEquals("05:00 PM", text(screen, R.id.tv_time_to_tuesday));

        monday.setChecked(false);
        saturday.setChecked(true);
        pick(screen, R.id.tv_time_form_saturday, R.id.ctp_time_form_saturday, 10, 30);
        pick(screen, R.id.tv_time_to_saturday, R.id.ctp_time_to_saturday, 14, 5);
        assertEquals("10:30 am", text(screen, R.id.tv_time_form_saturday));
        assertEquals("02:05 pm", text(screen, R.id.tv_time_to_saturday));
        // No message appears, because 10:30 is before 14:05.
        assertNull(message(screen));
        save(screen, hours, "Open hours updated successfully.");

        // Reopening reads the reloaded entry, so the edits must survive the round trip.
        UpdateHoursActivity again = openRow(hours, 0, UpdateHoursActivity.class);
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_monday)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_saturday)).isChecked());
        assertEquals("10:30 am", text(again, R.id.tv_time_form_saturday));
        assertEquals("02:05 pm", text(again, R.id.tv_time_to_saturday));
        // Tuesday, which was not touched, keeps its stored text.
        assertEquals("09:00 AM", text(again, R.id.tv_time_form_tuesday));
    }

    @Test
    public void lunchFromNotBeforeToIsRefused() throws Exception {
        HoursActivity hours = openHours(0);
        // Row 1 is lunch hours. Friday runs from 12:00 PM to 01:00 PM.
        UpdateHoursActivity screen = openRow(hours, 1, UpdateHoursActivity.class);
        assertEquals("12:00 PM", text(screen, R.id.tv_time_form_friday));
        // A From of 13:00 is not before the 01:00 PM To, so it is refused.
        pick(screen, R.id.tv_time_form_friday, R.id.ctp_time_form_friday, 13, 0);
        assertEquals("Your From time must be before To time.", message(screen));
        ok(screen);
        // A To of 11:00 is before the 12:00 PM From, so it is refused as well.
        pick(screen, R.id.tv_time_to_friday, R.id.ctp_time_to_friday, 11, 0);
        assertEquals("Your From time must be before To time.", message(screen));
        ok(screen);
        // Refused picks leave both labels as they were.
        assertEquals("12:00 PM", text(screen, R.id.tv_time_form_friday));
        assertEquals("01:00 PM", text(screen, R.id.tv_time_to_friday));

        // A To of 14:00 is after 12:00, so it is accepted.
        pick(screen, R.id.tv_time_to_friday, R.id.ctp_time_to_friday, 14, 0);
        save(screen, hours, "Lunch hours updated successfully.");
        UpdateHoursActivity again = openRow(hours, 1, UpdateHoursActivity.class);
        assertEquals("12:00 PM", text(again, R.id.tv_time_form_friday));
        // The unedited From keeps its stored uppercase text, while the edited To comes back
        // lowercase.
        assertEquals("02:00 pm", text(again, R.id.tv_time_to_friday));
    }

    @Test
    public void timesArePickedOnADeviceInSpanishAndARefusedPullEnds() throws Exception {
        // Keeps the JVM-wide default locale so finally can restore it for later tests.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            UpdateHoursActivity screen = openRow(openHours(0), 0, UpdateHoursActivity.class);
            screen.findViewById(R.id.tv_time_form_tuesday).performClick();
            // The wheel opens on the stored 9 o'clock even with a Spanish default locale.
            assertEquals(9, ((TimePicker) screen.findViewById(R.id.ctp_time_form_tuesday)).getHour());
            pick(screen, R.id.tv_time_form_tuesday, R.id.ctp_time_form_tuesday, 10, 30);
            // The label keeps its am/pm form under the Spanish locale.
            assertEquals("10:30 am", text(screen, R.id.tv_time_form_tuesday));
            pullRefused(screen);
        } finally {
            Locale.setDefault(device);
        }
    }
}
