/*
 * Robolectric tests of a location's hours screen. Its three rows open the open-hours, lunch-hours
 * and time-zone screens, and each of these shows the location name and its stored values. A time
 * zone that is turned on the wheel and then left with Back is not stored. openHours and openRow
 * follow the taps and build each screen from the intent that was started.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_locations.LocationScreens.openHours;
import static com.obbevik.com.section_locations.LocationScreens.openRow;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HoursActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    @Test
    public void opensOpenHoursLunchHoursAndTimeZoneOfTheLocation() throws Exception {
        HoursActivity hours = openHours(1);
        assertEquals("Uptown Office", text(hours, R.id.tv_section_title));
        Activity open = openRow(hours, 0, UpdateHoursActivity.class);
        assertEquals("Set open hours", text(open, R.id.tv_sub_title));
        // Saturday's To time differs between the open-hours and lunch-hours screens, which shows
        // that each screen got its own set of hours.
        assertEquals("05:00 PM", text(open, R.id.tv_time_to_saturday));
        Activity lunch = openRow(hours, 1, UpdateHoursActivity.class);
        assertEquals("Set lunch hours", text(lunch, R.id.tv_sub_title));
        assertEquals("01:00 PM", text(lunch, R.id.tv_time_to_saturday));
        Activity zone = openRow(hours, 2, UpdateTimeZoneActivity.class);
        assertEquals("Set time zone", text(zone, R.id.tv_sub_title));
        assertEquals("Eastern Standard Time", text(zone, R.id.tv_time_zone));
        for (Activity screen : new Activity[] {open, lunch, zone}) {
            assertEquals("Uptown Office", text(screen, R.id.tv_section_title));
        }
    }

    @Test
    public void aTimeZoneLeftWithoutSavingIsNotKept() throws Exception {
        HoursActivity hours = openHours(1);
        UpdateTimeZoneActivity zone = openRow(hours, 2, UpdateTimeZoneActivity.class);
        zone.findViewById(R.id.tv_time_zone).performClick();
        // Idles the main looper so that the wheel is laid out and has a height before it is
        // scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        NumberPicker picker = zone.findViewById(R.id.np_time_zone);
        // Moves three rows, one third of the height each. In this wheel's order that takes Eastern
        // to Pacific.
        for (int step = 0; step < 3; step++) {
            picker.scrollBy(0, -picker.getHeight() / 3);
        }
        assertEquals("Pacific Standard Time", text(zone, R.id.tv_time_zone));
        zone.findViewById(R.id.btn_back).performClick();
        // Hands the Back result to the hours screen by hand. The hidden loading overlay then marks
        // the end of the reload that follows.
        shadowOf(hours).receiveResult(zone.getIntent(), shadowOf(zone).getResultCode(), shadowOf(zone).getResultIntent());
        waitFor(() -> hours.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // A freshly opened time-zone screen still shows Eastern, so the turned value was not
        // stored.
        assertEquals("Eastern Standard Time", text(openRow(hours, 2, UpdateTimeZoneActivity.class), R.id.tv_time_zone));
    }
}
