/*
 * Opens StatusDetailActivity from an alert row of StatusListingActivity and checks what the detail
 * shows and how its delete behaves. The first test sets the JVM's default zone, and later its
 * locale. It checks that the expiry is shown in the device's zone and that the time left still
 * reads right where the AM/PM words are not English. Both defaults are saved when the test object
 * is made and restored after each test. The delete tests confirm with ib_ok_button_, the OK of the
 * "Are you sure?" dialog, while ib_ok_button closes an error message. A confirmed delete finishes
 * with RESULT_OK, and the list reloads when it is handed that result.
 */
package com.obbevik.com.section_status;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_status.Screens.next;
import static com.obbevik.com.section_status.Screens.pacific;
import static com.obbevik.com.section_status.Screens.row;
import static com.obbevik.com.section_status.Screens.special;
import static com.obbevik.com.section_status.Screens.start;
import static com.obbevik.com.section_status.Screens.texts;
import static com.obbevik.com.section_status.StatusListingActivityTest.addAlert;
import static com.obbevik.com.section_status.StatusListingActivityTest.alerts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StatusDetailActivityTest extends WithBackend {

    /**
     * Read when JUnit creates the test object for a method, before that method changes either
     * default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /**
     * Without this, tests run later in the same JVM would inherit New York time or a Japanese
     * locale.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void detailShowsTimeLeftTheExpiryInTheDevicesZoneAndTheNotes() throws Exception {
        // A zone other than the server's Pacific one, so an expiry shown without conversion would
        // not match.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        StatusListingActivity list = alerts("Status", 0);
        row(list, R.id.rv_status_listing, 0).findViewById(R.id.rl_main).performClick();
        StatusDetailActivity detail = start(StatusDetailActivity.class, next(list));

        // special posts to specials.aspx for campaign 1 and returns the row with these notes; its
        // Expiration is a Pacific time string.
        String expiration = special(1, "Office closed for training until noon.").getString("Expiration");
        // With no locale or zone given, the format uses the New York default, as the screen
        // should; a 10:00:00 PM Pacific expiry is expected as 01:00:00 AM the next day, followed
        // by the New York zone name.
        SimpleDateFormat eastern = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa z");
        assertEquals(eastern.format(pacific("MM/dd/yyyy hh:mm:ss aa").parse(expiration)), text(detail, R.id.tv_date));
        // Accepts 19 hours 50 to 59 minutes or 20 hours 0 minutes, which leaves room for the
        // minutes between the server's computing the expiry and this read; "19 hours 57 minutes"
        // matches, while "20 hours 1 minutes" does not.
        assertTrue(text(detail, R.id.tv_expires_time).matches("(19 hours 5\\d|20 hours 0) minutes"));
        assertEquals("Office closed for training until noon.", text(detail, R.id.tv_note));
        // The subtitle is the name of the campaign at position 0.
        assertEquals("New Patients", text(detail, R.id.tv_section_sub_title));

        // On a device whose AM/PM words are not English
        Locale.setDefault(Locale.JAPAN);
        // The list is rebuilt with Japan as the default locale, where the AM/PM words differ, so
        // parsing that relied on the default locale would not give the same time left.
        StatusListingActivity japanese = alerts("Status", 0);
        assertTrue(texts(japanese, R.id.rv_status_listing, R.id.tv_expires_time).get(0)
                .matches("Expires in: (19 hours 5\\d|20 hours 0) minutes"));
        row(japanese, R.id.rv_status_listing, 0).findViewById(R.id.rl_main).performClick();
        // The detail opened from that list must give the same value, without the list's "Expires
        // in: " prefix.
        assertTrue(text(start(StatusDetailActivity.class, next(japanese)), R.id.tv_expires_time)
                .matches("(19 hours 5\\d|20 hours 0) minutes"));
    }

    @Test
    public void confirmedDeleteCancelsTheAlertAndTheListReloadsWithoutIt() throws Exception {
        // addAlert stores the alert for After Hours, the campaign at position 1 of the list,
        // expiring in five hours.
        addAlert("Global", "Fire drill at 3");
        StatusListingActivity list = alerts("Status", 1);
        row(list, R.id.rv_status_listing, 0).findViewById(R.id.rl_main).performClick();
        Intent opened = next(list);
        // The intent is kept so the result can be fed back to the list further down.
        StatusDetailActivity detail = start(StatusDetailActivity.class, opened);
        assertEquals("Fire drill at 3", text(detail, R.id.tv_note));

        // Delete only asks for confirmation; nothing is sent until its OK is pressed.
        detail.findViewById(R.id.btn_delete).performClick();
        assertEquals("Are you sure?", message(detail));
        detail.findViewById(R.id.ib_ok_button_).performClick();
        // The screen finishes only after the backend answers, so the test polls for it.
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The server no longer returns the alert for campaign 2.
        assertNull(special(2, "Fire drill at 3"));

        // Hands the detail's result to the list under the same intent, as returning from the
        // detail would; the list then reloads and ends with no rows.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, new Intent());
        RecyclerView rows = list.findViewById(R.id.rv_status_listing);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void okOnTheErrorOfARefusedDeleteOnlyClosesIt() throws Exception {
        addAlert("Global", "Roof repair at 4");
        StatusListingActivity list = alerts("Status", 1);
        // Looked up by its notes rather than assumed at 0, so other alerts of the campaign cannot
        // change which row is opened.
        int position = texts(list, R.id.rv_status_listing, R.id.tv_status_note).indexOf("Roof repair at 4");
        row(list, R.id.rv_status_listing, position).findViewById(R.id.rl_main).performClick();
        StatusDetailActivity detail = start(StatusDetailActivity.class, next(list));
        // Swapped in only after the screen has opened, so just the delete request is refused.
        AppTestSupport.prefs().edit().putString("prefs_login", "{\"Token\":\"expired\",\"Gateway\":\"\"}").apply();
        detail.findViewById(R.id.btn_delete).performClick();
        detail.findViewById(R.id.ib_ok_button_).performClick();
        waitFor(() -> "Could not receive Response.".equals(message(detail)));
        // Signing in again lets any request sent after the OK succeed, so a stray retry of the
        // delete would show up as the alert disappearing.
        AppTestSupport.signIn();
        detail.findViewById(R.id.ib_ok_button).performClick();
        waitFor(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // No message remains after the OK, and the alert is still stored: the OK neither retried
        // the delete nor left the error up.
        assertNull(message(detail));
        assertNotNull(special(2, "Roof repair at 4"));
        // The confirmation's OK still deletes
        detail.findViewById(R.id.btn_delete).performClick();
        detail.findViewById(R.id.ib_ok_button_).performClick();
        waitFor(detail::isFinishing);
        assertNull(special(2, "Roof repair at 4"));
    }
}
