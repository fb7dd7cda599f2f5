/*
 * Robolectric tests of the add-closed-time screen, reached through the signed-in user's route: a
 * location, its closed times, then Add. The first test checks that the day picked in the date
 * dialog shows as that same calendar day under two extreme device time zones. The second test
 * checks that saving with untouched From and To times is refused with a message, shows no loading
 * overlay and leaves the screen open. Both tests use the route helpers of the closed-times test.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.section_locations.ClosedTimesActivityTest.openAdd;
import static com.obbevik.com.section_locations.ClosedTimesActivityTest.openClosedTimes;
import static com.obbevik.com.section_status.Screens.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AddClosedTimesActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /** Far east and far west of Pacific time, one of the two is on another day than Los Angeles at any hour. */
    @Test
    public void thePickedDayIsTheClosedDateInAnyDeviceZone() throws Exception {
        // Keeps the default zone so that the finally block can restore it, because later tests in
        // the same JVM read the default.
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String device : new String[] {"Pacific/Kiritimati", "Etc/GMT+12"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(device));
                // The screen is built anew under each zone, so that zone is in effect while the
                // screen formats dates.
                AddClosedTimesActivity add = openAdd(openClosedTimes(1));
                // Calendar.getInstance reads the zone that was just set, and ten days ahead keeps
                // the pick well clear of the dialog's minimum date.
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, 10);
                add.findViewById(R.id.rl_date).performClick();
                pickDate(day);
                // The expected text uses the device zone. The test passes only if the screen shows
                // the tapped day without shifting it to another zone, and the zone name in the
                // message tells which run failed.
                assertEquals(device, new SimpleDateFormat("MM / dd / yyyy").format(day.getTime()),
                        text(add, R.id.tv_date));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fromNotBeforeToIsRefusedAndNothingSent() throws Exception {
        AddClosedTimesActivity add = openAdd(openClosedTimes(1));
        // No times were picked, so From and To keep their initial values, and the screen rejects
        // those values as From not before To.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Your From time must be before your To time.", message(add));
        // The hidden overlay shows that no request was started.
        assertEquals(View.GONE, add.findViewById(R.id.rl_loading).getVisibility());
        assertFalse(add.isFinishing());
    }
}
