/*
 * Robolectric tests of the text-message settings of a location's first script. Field rows add
 * labelled placeholders to the message, and a save sends the SMS switch, the numbers and the
 * message. The results then travel back through the script list to the location, which shows the
 * stored values. Cell numbers are checked before anything is sent, an empty label is refused
 * without closing its dialog, and a refused token ends a pull. openSettings keeps both intents and
 * the script list in fields, because the test hands the results back along the same route.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_locations.LocationScreens.ok;
import static com.obbevik.com.section_locations.LocationScreens.openLocation;
import static com.obbevik.com.section_locations.LocationScreens.pullRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.app.AppController;
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.section_status.CampaignListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextMessageSettingsActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    /**
     * JUnit creates a new test instance for each test, so these fields never carry over from one
     * test to another.
     */
    private Intent toScripts;
    private Intent toSettings;
    private CampaignListingActivity scripts;

    /** Opens the location's text message row, then the first script of the list it shows. */
    private TextMessageSettingsActivity openSettings(LocationActivity location) throws Exception {
        location.findViewById(R.id.rl_text_message).performClick();
        toScripts = shadowOf(location).getNextStartedActivity();
        scripts = Robolectric.buildActivity(CampaignListingActivity.class, toScripts).setup().get();
        assertEquals("Profiles", ((TextView) scripts.findViewById(R.id.tv_section_title)).getText().toString());
        final RecyclerView list = scripts.findViewById(R.id.rv_status_listing);
        // Waits until both scripts are listed before it taps the first one.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        toSettings = shadowOf(scripts).getNextStartedActivity();
        final TextMessageSettingsActivity screen = Robolectric.buildActivity(TextMessageSettingsActivity.class,
                toSettings).setup().get();
        final LinearLayout fields = screen.findViewById(R.id.ll_campaign_message_name);
        // Five field rows mark that the settings have loaded.
        waitFor(() -> fields.getChildCount() == 5);
        return screen;
    }

    /** Taps the row of a script field and answers its label dialog. */
    private static void addField(TextMessageSettingsActivity screen, String field, String label) {
        LinearLayout fields = screen.findViewById(R.id.ll_campaign_message_name);
        // Each row's tag holds its field name, and every row whose tag matches gets clicked.
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i).findViewById(R.id.ll_message_main);
            if (field.equals(row.getTag())) {
                row.performClick();
            }
        }
        // The label dialog's title is the field name, so the message shows that name.
        assertEquals(field, message(screen));
        ((EditText) labelDialog(screen).findViewById(R.id.et_label_text)).setText(label);
        labelDialog(screen).findViewById(R.id.ib_ok_button_).performClick();
        // Advances the main looper by 300 ms, so the work that OK posts with a delay runs before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View labelDialog(Activity screen) {
        // The label dialog is the overlay's first child, while ok() taps the last child, which is
        // the newest message on top.
        return ((ViewGroup) screen.findViewById(R.id.rl_message)).getChildAt(0);
    }

    private static void save(TextMessageSettingsActivity screen, boolean on, String numbers) {
        ((CompoundButton) screen.findViewById(R.id.s_SmsLeads)).setChecked(on);
        ((EditText) screen.findViewById(R.id.et_enter_your_cell_phone_number)).setText(numbers);
        screen.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void smsSettingsAreSavedAndTheLocationShowsThem() throws Exception {
        LocationActivity location = openLocation(0);
        final TextView status = location.findViewById(R.id.tv_txt_message_status);
        assertEquals("OFF", status.getText().toString());
        TextMessageSettingsActivity screen = openSettings(location);
        assertEquals("New Patients", ((TextView) screen.findViewById(R.id.tv_campaign_name)).getText().toString());
        assertEquals("Downtown Office", ((TextView) screen.findViewById(R.id.tv_section_title)).getText().toString());
        assertEquals("FirstName", ((TextView) ((ViewGroup) screen.findViewById(R.id.ll_campaign_message_name))
                .getChildAt(0).findViewById(R.id.tv_message)).getText().toString());

        addField(screen, "FirstName", "Name");
        addField(screen, "Reason", "Why");
        EditText message = screen.findViewById(R.id.et_custom_fields);
        // Each field adds "Label: [Field],". The message here starts empty and each later field
        // follows a space, so Name and Why give this text.
        assertEquals("Name: [FirstName], Why: [Reason],", message.getText().toString());

        // Two numbers separated by a comma, each of them 11 digits starting with 1.
        save(screen, true, "12065550100,12065550101");
        waitFor(() -> "Text message updated successfully.".equals(message(screen)));
        ok(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The settings result goes to the script list, which finishes with OK itself, and the
        // list's result then goes to the location.
        shadowOf(scripts).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(scripts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scripts).getResultCode());
        // The location's reload replaces this object, so a different object at index 0 marks the
        // end of the reload.
        DepartmentLocation stale = AppController.getInstance().departmentLocationArrayList.get(0);
        shadowOf(location).receiveResult(toScripts, Activity.RESULT_OK, shadowOf(scripts).getResultIntent());
        waitFor(() -> AppController.getInstance().departmentLocationArrayList.get(0) != stale);
        assertEquals("ON", status.getText().toString());
        DepartmentLocation stored = AppController.getInstance().departmentLocationArrayList.get(0);
        assertEquals("12065550100,12065550101", stored.getCellPhoneNumber());
        assertEquals("Name: [FirstName], Why: [Reason],", stored.getSmsMessage());
        // The email is unchanged, which shows that the save kept the location's other fields.
        assertEquals("downtown@harbordental.example", stored.getEmail());
    }

    @Test
    public void cellNumbersAreChecked() throws Exception {
        TextMessageSettingsActivity screen = openSettings(openLocation(1));
        // Each case pairs an input with its error. The inputs are an empty field, a semicolon, a
        // first digit of 2, and a second number of only 10 digits.
        String[][] cases = {{"", "Phone number is required."},
                {"12125550123;1", "Phone numbers can only contain numbers or commas."},
                {"22125550123", "Phone number should start with 1."},
                {"12125550123,1212555012", "Phone number must contain 11 digits."}};
        for (String[] c : cases) {
            save(screen, true, c[0]);
            assertEquals(c[1], message(screen));
            // OK dismisses each error before the next case.
            ok(screen);
        }
        // With the switch off, an empty number is accepted and the save goes through.
        save(screen, false, "");
        waitFor(() -> "Text message updated successfully.".equals(message(screen)));
    }

    @Test
    public void emptyLabelIsRefusedAndTheDialogStaysUsable() throws Exception {
        TextMessageSettingsActivity screen = openSettings(openLocation(1));
        EditText message = screen.findViewById(R.id.et_custom_fields);
        assertEquals("New call", message.getText().toString());
        // A label made of only a space is treated as empty.
        addField(screen, "LastName", " ");
        assertEquals("Please add a label name.", message(screen));
        ok(screen);
        // After OK on the error, the label dialog for the same field is still showing.
        assertEquals("LastName", message(screen));
        ((EditText) labelDialog(screen).findViewById(R.id.et_label_text)).setText("Surname");
        labelDialog(screen).findViewById(R.id.ib_ok_button_).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The new field follows the message's existing text "New call" after a space.
        assertEquals("New call Surname: [LastName],", message.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_message).getVisibility());
    }

    @Test
    public void aRefusedTokenEndsThePull() throws Exception {
        pullRefused(openSettings(openLocation(1)));
    }
}
