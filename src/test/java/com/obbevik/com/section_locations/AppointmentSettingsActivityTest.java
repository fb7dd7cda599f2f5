/*
 * Robolectric tests of the appointment-settings screen of the location in row 1. A wheel change to
 * the frequency is saved, and a reopened screen shows the new frequency while the limit and the
 * earliest appointment keep their values. The tests also check that a refused token ends a
 * pull-to-refresh, and that saving with no location shows the backend's error. open() follows the
 * taps from the listing through the location. It then waits until the frequency label is filled,
 * which marks the end of the load.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_locations.LocationScreens.ok;
import static com.obbevik.com.section_locations.LocationScreens.openLocation;
import static com.obbevik.com.section_locations.LocationScreens.pullRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppointmentSettingsActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    private static AppointmentSettingsActivity open() throws Exception {
        LocationActivity location = openLocation(1);
        location.findViewById(R.id.rl_appointment_settings).performClick();
        // Builds the screen from the intent that the location screen started, so it gets the same
        // extras as in the app.
        final AppointmentSettingsActivity screen = Robolectric.buildActivity(AppointmentSettingsActivity.class,
                shadowOf(location).getNextStartedActivity()).setup().get();
        // The frequency label stays empty until the settings arrive, so any text in it means the
        // load has finished.
        waitFor(() -> text(screen, R.id.tv_appointment_frequency).length() > 0);
        return screen;
    }

    /** Drags the wheel up by the given number of rows, as a finger does. */
    private static void turn(NumberPicker picker, int rows) {
        // Runs pending main-looper work first so that the picker is laid out; with a height of
        // zero each scroll would move by zero.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows; i++) {
            // A third of the picker's height is one row of its three-row wheel. For the frequency
            // wheel, two rows take "30 minutes" at value 1 to "1 hour".
            picker.scrollBy(0, -picker.getHeight() / 3);
        }
    }

    @Test
    public void pickedSettingsAreSavedAndUntouchedOnesKept() throws Exception {
        AppointmentSettingsActivity screen = open();
        assertEquals("Uptown Office", text(screen, R.id.tv_section_title));
        assertEquals("2 appointments", text(screen, R.id.tv_appointment_limitation));
        assertEquals("30 minutes", text(screen, R.id.tv_appointment_frequency));
        assertEquals("Next day", text(screen, R.id.tv_earliest_appointment));
        NumberPicker frequency = screen.findViewById(R.id.np_appointment_frequency);
        // All three wheels start at value 1, which matches the labels read above.
        assertEquals(1, ((NumberPicker) screen.findViewById(R.id.np_appointment_limitation)).getValue());
        assertEquals(1, frequency.getValue());
        assertEquals(1, ((NumberPicker) screen.findViewById(R.id.np_earliest_appointment)).getValue());

        ((View) screen.findViewById(R.id.tv_appointment_frequency).getParent()).performClick();
        assertEquals(View.VISIBLE, frequency.getVisibility());
        turn(frequency, 2);
        assertEquals("1 hour", text(screen, R.id.tv_appointment_frequency));
        // A tap on the content outside the wheel closes it.
        screen.findViewById(R.id.ll_content).performClick();
        assertEquals(View.GONE, frequency.getVisibility());

        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Appointment settings updated successfully.".equals(message(screen)));
        // The screen finishes only after OK is tapped on the success message.
        ok(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The reopened screen loads from the backend again, so the labels prove what the save
        // stored.
        AppointmentSettingsActivity again = open();
        assertEquals("2 appointments", text(again, R.id.tv_appointment_limitation));
        assertEquals("1 hour", text(again, R.id.tv_appointment_frequency));
        assertEquals("Next day", text(again, R.id.tv_earliest_appointment));
    }

    @Test
    public void aRefusedTokenEndsThePull() throws Exception {
        pullRefused(open());
    }

    @Test
    public void savingWithNoLocationShowsTheError() throws Exception {
        // Stores a login with a token and an empty gateway. The screen is then built with no
        // intent, so no location is chosen.
        AppTestSupport.prefs().edit().putString("prefs_login", "{\"Token\":\"token-solo\",\"Gateway\":\"\"}").apply();
        AppointmentSettingsActivity screen = Robolectric.buildActivity(AppointmentSettingsActivity.class).setup().get();
        // The save is tapped only after the load ends, so the loading overlay checked below
        // belongs to the save.
        waitFor(() -> screen.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Could not receive Response.".equals(message(screen)));
        // The loading overlay is hidden again after the error.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_loading).getVisibility());
    }
}
