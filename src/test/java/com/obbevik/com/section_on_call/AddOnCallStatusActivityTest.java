/*
 * Tests the screen that adds an on-call override for a campaign, using section_status Screens
 * helpers to start screens and read stored specials. Each test signs in and sets the default time
 * zone to Tokyo, far from Pacific time. restoreZone puts back the zone and locale saved in fields
 * when the test instance was built. pick opens a picker through its row and turns the wheel with
 * NumberPicker's private setValueInternal, notifying listeners as a swipe does. The tests check
 * the instruction text and Pacific-time expiry stored by a save, each validation message in its
 * order, and the result handed back to StatusListingActivity.
 */
package com.obbevik.com.section_on_call;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_status.Screens.campaigns;
import static com.obbevik.com.section_status.Screens.minutesOff;
import static com.obbevik.com.section_status.Screens.next;
import static com.obbevik.com.section_status.Screens.pacific;
import static com.obbevik.com.section_status.Screens.pickCampaign;
import static com.obbevik.com.section_status.Screens.pickDate;
import static com.obbevik.com.section_status.Screens.pickTime;
import static com.obbevik.com.section_status.Screens.special;
import static com.obbevik.com.section_status.Screens.start;
import static com.obbevik.com.section_status.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.section_status.StatusListingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AddOnCallStatusActivityTest extends WithBackend {

    /**
     * Captured at construction, before login changes them. JUnit builds an instance per test, so
     * each test restores the defaults it started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    /** A device far from Pacific time, so an expiry sent in the device's zone shows. */
    @Before
    public void login() {
        AppTestSupport.signIn();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Opens a picker by tapping its row and turns its wheel to a value, as a swipe does. */
    private static void pick(Activity add, int label, int picker, int value) throws Exception {
        ((View) add.findViewById(label).getParent()).performClick();
        // The public setValue does not call the value-change listener. setValueInternal with true
        // does, so the screen reacts as to a swipe.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(add.findViewById(picker), value, true);
        // Lets 300 ms of main-looper work run, so whatever the value change queued is done before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void type(Activity add, String name, String phone) {
        ((EditText) add.findViewById(R.id.et_staff_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_staff_phone_number)).setText(phone);
    }

    /**
     * Taps save, waits for any message, reads it and then taps the message's OK button so the
     * screen can take the next tap.
     */
    private static String save(Activity add) throws Exception {
        add.findViewById(R.id.btn_save).performClick();
        waitFor(() -> message(add) != null);
        String message = message(add);
        add.findViewById(R.id.ib_ok_button).performClick();
        return message;
    }

    @Test
    public void savingAnOverrideStoresItsInstructionsAndTheListShowsIt() throws Exception {
        StatusListingActivity list = start(StatusListingActivity.class, pickCampaign("OnCall", 1));
        // Waits for the listing to finish loading before tapping add.
        waitFor(() -> list.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        list.findViewById(R.id.btn_add).performClick();
        Intent opened = next(list);
        AddOnCallStatusActivity add = start(AddOnCallStatusActivity.class, opened);
        // The side menu highlights the on-call row with the selection colour.
        int selected = add.getColor(R.color.menu_selection);
        assertEquals(selected, ((ColorDrawable) add.findViewById(R.id.rl_on_call).getBackground()).getColor());
        // The status row has either no colour background or a colour other than the selection
        // colour.
        assertTrue(!(add.findViewById(R.id.rl_status).getBackground() instanceof ColorDrawable)
                || ((ColorDrawable) add.findViewById(R.id.rl_status).getBackground()).getColor() != selected);

        // Chooses the 12-hour expiry.
        add.findViewById(R.id.rb_12_hours).performClick();
        pick(add, R.id.tv_number_of_reach_attempts, R.id.np_number_of_reach_attempts, 2);
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_timeAttempts).getVisibility());
        pick(add, R.id.tv_time_bw_attempts, R.id.np_time_bw_attempts, 2);
        pick(add, R.id.tv_reach_voice_mail, R.id.np_reach_voice_mail, 1);
        // Wheel value 2 of time between attempts shows "10", which appears in the stored note as
        // "10Q".
        assertEquals("10", ((TextView) add.findViewById(R.id.tv_time_bw_attempts)).getText().toString());
        type(add, "Dr. Ann Park", "12065550123");
        add.findViewById(R.id.btn_save).performClick();
        waitFor(() -> message(add) != null);
        assertEquals("Your emergency onCall has been saved.", message(add));
        add.findViewById(R.id.ib_ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Expected note: one numbered step per reach attempt with name, number and voicemail
        // action, the last ending in "Complete the call."
        String notes = "***CSR*** Override oncall instructions: 1. Dr. Ann Park (12065550123), Voicemail, Leave a message, "
                + "10Q. 2. Dr. Ann Park (12065550123), Voicemail, Leave a message. Complete the call.";
        JSONObject stored = special(2, notes);
        assertNotNull(stored);
        assertEquals("On Call", stored.getString("Type"));
        // The stored expiry is within a minute of 12 hours from now.
        assertTrue(minutesOff(stored.getString("Expiration"), 12) <= 1);

        // Hands the result to the listing, which then shows the new note among its rows.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, new Intent());
        waitFor(() -> texts(list, R.id.rv_status_listing, R.id.tv_status_note).contains(notes));
    }

    @Test
    public void eachFieldIsCheckedWithItsMessageInTurn() throws Exception {
        campaigns("OnCall");
        AddOnCallStatusActivity add = start(AddOnCallStatusActivity.class, new Intent().putExtra("selected_index", 0));
        // Messages come in field order. Each step fixes one field and the next save reveals the
        // next one.
        assertEquals("Please select an expiration date", save(add));
        add.findViewById(R.id.rb_midnight).performClick();
        assertEquals("Please select the number of reach attempts.", save(add));
        pick(add, R.id.tv_number_of_reach_attempts, R.id.np_number_of_reach_attempts, 2);
        assertEquals("Please select the time between reach attempts.", save(add));
        // Going back to one attempt hides the time-between row and stops requiring it.
        pick(add, R.id.tv_number_of_reach_attempts, R.id.np_number_of_reach_attempts, 1);
        assertEquals(View.GONE, add.findViewById(R.id.rl_timeAttempts).getVisibility());
        assertEquals("Please set what happens if we reach voicemail.", save(add));
        pick(add, R.id.tv_reach_voice_mail, R.id.np_reach_voice_mail, 2);
        assertEquals("Your staff member's name is missing.", save(add));
        // "Annabelle Mariposa Lee" has 22 characters, over the 20 allowed.
        type(add, "Annabelle Mariposa Lee", "");
        assertEquals("Please limit staff name to 20 characters or less.", save(add));
        type(add, "Ann", "");
        assertEquals("Your staff member's phone number is missing.", save(add));
        // Eleven digits starting with 2 are refused for not starting with 1.
        type(add, "Ann", "22065550123");
        assertEquals("Phone number should start with 1.", save(add));
        // Ten digits are refused for length.
        type(add, "Ann", "1206555012");
        assertEquals("Phone number must contain 11 digits.", save(add));
        assertTrue(!add.isFinishing());

        type(add, "Ann", "12065550123");
        assertEquals("Your emergency onCall has been saved.", save(add));
        // "Midnight" means the start of tomorrow in the device zone, Tokyo here.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // Expected value: the Pacific date and time with seconds fixed at ":00", then the AM/PM
        // marker from a separate Pacific pattern.
        assertEquals(pacific("MM/dd/yyyy hh:mm").format(midnight.getTime()) + ":00 " + pacific("aa").format(midnight.getTime()),
                special(1, "***CSR*** Override oncall instructions: 1. Ann (12065550123), Voicemail, No message. "
                        + "Complete the call.").getString("Expiration"));
    }

    /**
     * The picked date and time are the device's (here Tokyo's, with Japanese AM/PM words), stored as the same
     * moment in Pacific time.
     */
    @Test
    public void aPickedExpiryIsStoredAsThatMomentInPacificTime() throws Exception {
        // Japanese default locale, so AM/PM words differ from English. restoreZone puts the old
        // locale back.
        Locale.setDefault(Locale.JAPAN);
        campaigns("OnCall");
        AddOnCallStatusActivity add = start(AddOnCallStatusActivity.class, new Intent().putExtra("selected_index", 0));
        // Two days ahead at 18:30, Tokyo time.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        day.set(Calendar.HOUR_OF_DAY, 18);
        day.set(Calendar.MINUTE, 30);
        // The custom option is what leads to the date and time pickers used next.
        add.findViewById(R.id.custom_radio_btn).performClick();
        pickDate(day);
        pickTime(18, 30);
        pick(add, R.id.tv_number_of_reach_attempts, R.id.np_number_of_reach_attempts, 1);
        pick(add, R.id.tv_reach_voice_mail, R.id.np_reach_voice_mail, 2);
        type(add, "Raj", "12065550188");
        assertEquals("Your emergency onCall has been saved.", save(add));
        assertEquals(pacific("MM/dd/yyyy hh:mm").format(day.getTime()) + ":00 " + pacific("aa").format(day.getTime()),
                special(1, "***CSR*** Override oncall instructions: 1. Raj (12065550188), Voicemail, No message. "
                        + "Complete the call.").getString("Expiration"));
    }
}
