/*
 * Drives a location's email settings screen through Robolectric against the test backend. Each
 * test signs in, opens a location screen and taps its email row. openEmail keeps the intent that
 * row starts and builds the email screen from it, so openEmail must run before anything that reads
 * toEmail. The tests check three things. A saved address list reaches the shared location list in
 * AppController and the location screen's ON/OFF label. Blank or malformed addresses are refused
 * before any save. Saving on a screen rebuilt after the list was cleared ends in an error with the
 * loading overlay hidden.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_locations.LocationScreens.ok;
import static com.obbevik.com.section_locations.LocationScreens.openLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.app.AppController;
import com.obbevik.com.model.DepartmentLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateEmailActivityTest extends WithBackend {

    /**
     * Runs before every test, so each screen opens with a signed-in session.
     */
    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /**
     * Set by the last openEmail call. It serves as the request intent when a result goes back to
     * the location screen, and as the intent to rebuild the email screen on its own.
     */
    private Intent toEmail;

    /**
     * Clicks the email row and takes the intent the location screen started. It builds the email
     * screen from that intent through setup, so the screen gets the same extras as it would in the
     * app.
     */
    private UpdateEmailActivity openEmail(LocationActivity location) {
        location.findViewById(R.id.rl_email).performClick();
        toEmail = shadowOf(location).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateEmailActivity.class, toEmail).setup().get();
    }

    /**
     * Sets the switch and the address text, then taps save. Callers judge the outcome by the
     * message shown.
     */
    private static void save(UpdateEmailActivity screen, boolean on, String email) {
        ((CompoundButton) screen.findViewById(R.id.s_integrations)).setChecked(on);
        ((EditText) screen.findViewById(R.id.et_Email)).setText(email);
        screen.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void leadEmailIsSavedAndTheLocationShowsIt() throws Exception {
        // Location index 1 starts with email off, shown as "OFF".
        LocationActivity location = openLocation(1);
        final TextView status = location.findViewById(R.id.tv_email_status);
        assertEquals("OFF", status.getText().toString());
        UpdateEmailActivity screen = openEmail(location);
        assertEquals("Uptown Office", ((TextView) screen.findViewById(R.id.tv_location_name)).getText().toString());

        // Two addresses joined by a comma and a space are accepted and stored as one value.
        save(screen, true, "front@uptown.example, billing@uptown.example");
        // The save goes to the backend asynchronously, so the test polls for the success message
        // instead of asserting at once.
        waitFor(() -> "Email updated successfully.".equals(message(screen)));
        // Once the message is dismissed, the screen is finishing with RESULT_OK.
        ok(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Keeps the current entry, so the wait below can tell when the location screen has
        // replaced it with a reloaded object.
        DepartmentLocation stale = AppController.getInstance().departmentLocationArrayList.get(1);
        // Hands the email screen's result back as the answer to toEmail, which makes the location
        // screen reload.
        shadowOf(location).receiveResult(toEmail, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> AppController.getInstance().departmentLocationArrayList.get(1) != stale);
        assertEquals("ON", status.getText().toString());
        DepartmentLocation stored = AppController.getInstance().departmentLocationArrayList.get(1);
        assertEquals("front@uptown.example, billing@uptown.example", stored.getEmail());
        // The phone number and SMS flag are unchanged after the email save, so the update keeps
        // the location's other fields.
        assertEquals("12125550123", stored.getCellPhoneNumber());
        assertTrue(stored.getSmsLeads());
    }

    @Test
    public void addressIsRequiredWhenOnAndEachOneChecked() throws Exception {
        UpdateEmailActivity screen = openEmail(openLocation(0));
        // Location 0 prefills the address it has stored.
        assertEquals("downtown@harbordental.example", ((EditText) screen.findViewById(R.id.et_Email)).getText().toString());
        // With the switch on, a lone space counts as an empty address.
        save(screen, true, " ");
        assertEquals("Email is required!", message(screen));
        ok(screen);
        // Even with the switch off, each comma-separated address is checked, and one bad entry
        // refuses the whole value.
        save(screen, false, "front@downtown.example, not-an-address");
        assertEquals("Invalid Email", message(screen));
        ok(screen);
        // Neither refusal finishes the screen.
        assertFalse(screen.isFinishing());

        // Switch off with an empty field is accepted and clears the stored address.
        save(screen, false, "");
        waitFor(() -> "Email updated successfully.".equals(message(screen)));
        // A freshly opened location screen reads the saved state.
        LocationActivity again = openLocation(0);
        assertEquals("OFF", ((TextView) again.findViewById(R.id.tv_email_status)).getText().toString());
        assertEquals("", AppController.getInstance().departmentLocationArrayList.get(0).getEmail());
    }

    @Test
    public void savingOnAScreenRestoredWithoutItsLocationShowsTheError() throws Exception {
        // Called only to fill toEmail with the real intent for location 1.
        openEmail(openLocation(1));
        // The app's process ended and the screen comes back alone, before any list is loaded
        AppController.getInstance().departmentLocationArrayList.clear();
        // Rebuilds the email screen from the kept intent while the list is empty, as after a
        // process restart.
        UpdateEmailActivity screen = Robolectric.buildActivity(UpdateEmailActivity.class, toEmail).setup().get();
        save(screen, false, "front@uptown.example");
        waitFor(() -> "Could not receive Response.".equals(message(screen)));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_loading).getVisibility());
    }
}
