/*
 * Checks the time zone editor reached from row 2 of location 1's hours screen. Tapping the zone
 * label shows a NumberPicker and hides the bottom bar. Each wheel step updates both the label and
 * the abbreviation in the shared AppController entry at once, before any save. Saving finishes the
 * screen, and handing its result to HoursActivity makes it reload the entry, after which a
 * reopened screen shows the full name for the stored abbreviation. A second test touches the
 * picker before handing over to pullRefused.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_locations.LocationScreens.ok;
import static com.obbevik.com.section_locations.LocationScreens.openHours;
import static com.obbevik.com.section_locations.LocationScreens.openRow;
import static com.obbevik.com.section_locations.LocationScreens.pullRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.app.AppController;
import com.obbevik.com.model.DepartmentLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTimeZoneActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    @Test
    public void pickedZoneIsStoredAsItsAbbreviationAndShownAgain() throws Exception {
        HoursActivity hours = openHours(1);
        UpdateTimeZoneActivity screen = openRow(hours, 2, UpdateTimeZoneActivity.class);
        TextView zone = screen.findViewById(R.id.tv_time_zone);
        // Location 1 starts on Eastern time.
        assertEquals("Eastern Standard Time", zone.getText().toString());
        NumberPicker picker = screen.findViewById(R.id.np_time_zone);
        zone.performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
        // Runs queued main-looper work, so the layout triggered by the tap is done before
        // getHeight is read below.
        shadowOf(Looper.getMainLooper()).idle();
        // Expected order of zones: one wheel step each, as the full name shown and the
        // abbreviation stored.
        String[][] zones = {{"Central Standard Time", "CST"}, {"Mountain Standard Time", "MST"},
                {"Pacific Standard Time", "PST"}, {"Hawaii Standard Time", "HST"}};
        for (String[] z : zones) {
            // A NumberPicker wheel shows three rows, so a third of its height is one row. A
            // negative scroll moves to the next zone in this list.
            picker.scrollBy(0, -picker.getHeight() / 3);
            assertEquals(z[0], zone.getText().toString());
            // The abbreviation is already stored in the shared entry before save is tapped.
            assertEquals(z[1], AppController.getInstance().departmentLocationArrayList.get(1)
                    .getDepartmentLocationBusinessHours().getTimeZone());
        }
        // Tapping the contents area closes the picker and brings the bottom bar back.
        screen.findViewById(R.id.ll_time_zone_contents).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom).getVisibility());

        screen.findViewById(R.id.btn_update_time_zone).performClick();
        waitFor(() -> "Time zone updated successfully.".equals(message(screen)));
        ok(screen);
        assertTrue(screen.isFinishing());
        // Keeps the current entry, so the wait can tell when HoursActivity has replaced it after
        // the result.
        DepartmentLocation stale = AppController.getInstance().departmentLocationArrayList.get(1);
        shadowOf(hours).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        waitFor(() -> AppController.getInstance().departmentLocationArrayList.get(1) != stale);
        assertEquals("HST", AppController.getInstance().departmentLocationArrayList.get(1).getDepartmentLocationBusinessHours().getTimeZone());
        // A reopened screen maps the stored "HST" back to its full name.
        UpdateTimeZoneActivity again = openRow(hours, 2, UpdateTimeZoneActivity.class);
        assertEquals("Hawaii Standard Time", ((TextView) again.findViewById(R.id.tv_time_zone)).getText().toString());
    }

    @Test
    public void aRefusedTokenEndsThePull() throws Exception {
        UpdateTimeZoneActivity screen = openRow(openHours(1), 2, UpdateTimeZoneActivity.class);
        screen.findViewById(R.id.tv_time_zone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pull works from the first touch on the picker on
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.findViewById(R.id.np_time_zone).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
        pullRefused(screen);
    }
}
