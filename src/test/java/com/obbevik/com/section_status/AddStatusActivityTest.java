/*
 * Robolectric tests for adding an alert to a campaign, with the default zone set to Pacific so
 * expiry times match the stored ones. The save helper picks an expiry, types the note, presses
 * save and returns the message that follows. The rules checked are a required expiry, a non-blank
 * note of at most 200 characters, and a picked time after now. Stored alerts are read back by note
 * through the special helper to check their Expiration and Type, or null when nothing was saved.
 */
package com.obbevik.com.section_status;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_status.Screens.campaigns;
import static com.obbevik.com.section_status.Screens.minutesOff;
import static com.obbevik.com.section_status.Screens.next;
import static com.obbevik.com.section_status.Screens.pacific;
import static com.obbevik.com.section_status.Screens.pickDate;
import static com.obbevik.com.section_status.Screens.pickTime;
import static com.obbevik.com.section_status.Screens.special;
import static com.obbevik.com.section_status.Screens.start;
import static com.obbevik.com.section_status.Screens.texts;
import static com.obbevik.com.section_status.StatusListingActivityTest.alerts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AddStatusActivityTest extends WithBackend {

    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @Before
    public void login() {
        AppTestSupport.signIn();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** The add screen for the After Hours campaign, opened as its alert list opens it. */
    private static AddStatusActivity add() throws Exception {
        campaigns("Status");
        return start(AddStatusActivity.class, new Intent().putExtra("selected_index", 1));
    }

    /** Picks an expiry, types the note, saves and returns the message that follows. */
    private static String save(AddStatusActivity add, int expiry, String note) throws Exception {
        // Zero keeps whatever expiry is currently chosen.
        if (expiry != 0) {
            add.findViewById(expiry).performClick();
        }
        ((EditText) add.findViewById(R.id.et_campaign_note)).setText(note);
        add.findViewById(R.id.btn_save).performClick();
        waitFor(() -> message(add) != null);
        return message(add);
    }

    @Test
    public void savingAnAlertUntilMidnightStoresItAndTheListShowsIt() throws Exception {
        StatusListingActivity list = alerts("Status", 1);
        list.findViewById(R.id.btn_add).performClick();
        Intent opened = next(list);
        AddStatusActivity add = start(AddStatusActivity.class, opened);
        assertEquals("After Hours", ((TextView) add.findViewById(R.id.tv_campaign_name)).getText().toString());

        // Until midnight stores tomorrow's Pacific date at 12:00:00 AM, with the Global type.
        assertEquals("Your alert has been saved", save(add, R.id.rb_midnight, "Closed for the holiday."));
        add.findViewById(R.id.ib_ok_button).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(pacific("MM/dd/yyyy").format(tomorrow.getTime()) + " 12:00:00 AM",
                special(2, "Closed for the holiday.").getString("Expiration"));
        assertEquals("Global", special(2, "Closed for the holiday.").getString("Type"));

        // Handing RESULT_OK back to the alert list makes it reload until the new note is listed.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, new Intent());
        waitFor(() -> texts(list, R.id.rv_status_listing, R.id.tv_status_note).contains("Closed for the holiday."));
    }

    @Test
    public void anExpiryAndANoteOfAtMost200CharactersAreRequired() throws Exception {
        AddStatusActivity add = add();
        // 201 characters is one over the limit; 200 characters is accepted.
        String tooLong = new String(new char[201]).replace('\0', 'x');
        assertEquals("Please select an expiration date", save(add, 0, "Lunch break"));
        add.findViewById(R.id.ib_ok_button).performClick();
        assertEquals("Please add your alert text.", save(add, R.id.rb_12_hours, "   "));
        add.findViewById(R.id.ib_ok_button).performClick();
        // 12 hours is still selected from the step before, so only the length can fail here.
        assertEquals("Please reduce the length to 200 or less characters.", save(add, 0, tooLong));
        add.findViewById(R.id.ib_ok_button).performClick();
        // Each error leaves the screen open and stores nothing.
        assertTrue(!add.isFinishing());
        assertNull(special(2, "Lunch break"));
        assertNull(special(2, tooLong));
    }

    @Test
    public void expiryIn12Or24HoursOrAtAPickedDateAndTime() throws Exception {
        String longest = new String(new char[200]).replace('\0', 'y');
        assertEquals("Your alert has been saved", save(add(), R.id.rb_12_hours, "Half a day"));
        assertEquals("Your alert has been saved", save(add(), R.id.rb_24_hours, longest));
        // Each expiry is checked with a tolerance of one minute against the expected number of
        // hours ahead.
        assertTrue(minutesOff(special(2, "Half a day").getString("Expiration"), 12) <= 1);
        assertTrue(minutesOff(special(2, longest).getString("Expiration"), 24) <= 1);

        AddStatusActivity add = add();
        Calendar day = Calendar.getInstance();
        add.findViewById(R.id.custom_radio_btn).performClick();
        pickDate(day);
        // Today at midnight has already passed, so the save must fail.
        pickTime(0, 0);
        assertEquals("Expiration date and time must be after current time.", save(add, 0, "Already over"));
        add.findViewById(R.id.ib_ok_button).performClick();

        day.add(Calendar.DATE, 2);
        add.findViewById(R.id.tv_date).performClick();
        pickDate(day);
        pickTime(15, 30);
        String picked = pacific("MM/dd/yyyy").format(day.getTime());
        // The date view shows minutes with AM/PM, while the stored Expiration adds seconds, as in
        // 03:30:00 PM.
        assertEquals(picked + " 03:30 PM", ((TextView) add.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("Your alert has been saved", save(add, 0, "Back on Monday"));
        assertEquals(picked + " 03:30:00 PM", special(2, "Back on Monday").getString("Expiration"));
        assertNull(special(2, "Already over"));

        // On a device whose AM/PM words are not English
        Locale.setDefault(Locale.JAPAN);
        // With Japanese AM/PM words, the 12-hour expiry must still save and fall within the same
        // one-minute tolerance.
        assertEquals("Your alert has been saved", save(add(), R.id.rb_12_hours, "Half a day, Japanese"));
        assertTrue(minutesOff(special(2, "Half a day, Japanese").getString("Expiration"), 12) <= 1);
    }
}
