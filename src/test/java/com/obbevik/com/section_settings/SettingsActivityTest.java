/*
 * Robolectric tests for the settings, integrations and connection screens. Before each test,
 * permissions are granted, the user is signed in and an account is stored, whose client name the
 * settings header shows. Each click is checked through the next intent the activity started.
 * Connection results go back to IntegrationsActivity through receiveResult, which makes it show
 * the stored addresses again. Integration addresses live in preferences under their integration_
 * keys, and an empty string shows as Not connected.
 */
package com.obbevik.com.section_settings;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends WithBackend {

    @Before
    public void loggedIn() {
        AppTestSupport.grantPermissions();
        AppTestSupport.signIn();
        prefs().edit().putString("prefs_account", "{\"ClientName\":\"Harbor Dental\",\"Login\":\"demo\",\"Email\":\"x@y.example\"}")
                .apply();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsListTheScriptsAndStartTheirIntents() throws Exception {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Harbor Dental", ((TextView) settings.findViewById(R.id.tv_ClientName_setting)).getText().toString());
        final LinearLayout rows = settings.findViewById(R.id.ll_main);
        // These rows exist before the scripts load; the two scripts are appended after them, so
        // the second script sits at fixed + 1.
        final int fixed = rows.getChildCount();
        waitFor(() -> rows.getChildCount() == fixed + 2);
        View second = rows.getChildAt(fixed + 1);
        assertEquals("After Hours", ((TextView) second.findViewById(R.id.tv_CampaignName)).getText().toString());
        // The call button dials that same number, as a tel: URI with ACTION_CALL.
        assertEquals("12125550199", ((TextView) second.findViewById(R.id.tv_TwilioNumber)).getText().toString());
        second.findViewById(R.id.btn_call).performClick();
        Intent call = next(settings);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12125550199", call.getDataString());

        settings.findViewById(R.id.rl_support_phone).performClick();
        assertEquals(Intent.ACTION_CALL, next(settings).getAction());
        settings.findViewById(R.id.rl_helpdesk).performClick();
        assertEquals(Intent.ACTION_VIEW, next(settings).getAction());
        settings.findViewById(R.id.rl_terms).performClick();
        // Terms opens a link whose data contains /terms/, and email us goes through a chooser.
        assertTrue(next(settings).getDataString().contains("/terms/"));
        settings.findViewById(R.id.rl_email_us).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(settings).getAction());
        settings.findViewById(R.id.rl_rate_us).performClick();
        // Rate us is started through the application rather than the activity, so its intent is
        // read from the application's shadow.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .endsWith("details?id=com.obbevik.com"));
        settings.findViewById(R.id.rl_integrations).performClick();
        assertEquals(IntegrationsActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    @Test
    public void integrationsSwitchAndOpenEachConnection() {
        // A stored address shows as it is, and an empty one shows Not connected.
        prefs().edit().putString("integration_zendesk", "desk@help.example").putString("integration_desk", "").apply();
        IntegrationsActivity integrations = Robolectric.buildActivity(IntegrationsActivity.class).setup().get();
        assertEquals("desk@help.example", ((TextView) integrations.findViewById(R.id.tv_Zendesk)).getText().toString());
        assertEquals("Not connected", ((TextView) integrations.findViewById(R.id.tv_Desk)).getText().toString());

        integrations.findViewById(R.id.s_integrations).performClick();
        // Each default is the opposite of the expected value, so a missing key fails the check;
        // the second click turns the switch off again.
        assertTrue(prefs().getBoolean("integration", false));
        integrations.findViewById(R.id.s_integrations).performClick();
        assertFalse(prefs().getBoolean("integration", true));

        int[] rows = {R.id.rl_sales_force, R.id.rl_zendesk, R.id.rl_desk, R.id.rl_helpscout};
        String[] keys = {"integration_sales_force", "integration_zendesk", "integration_desk", "integration_helpscout"};
        // Each row opens ConnectionActivity with its own preference key in integration_key.
        for (int i = 0; i < rows.length; i++) {
            integrations.findViewById(rows[i]).performClick();
            Intent open = next(integrations);
            assertEquals(ConnectionActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(keys[i], open.getStringExtra("integration_key"));
        }
    }

    /**
     * Opens the Salesforce connection, types the address, presses save and returns the screen so
     * its message can be read.
     */
    private static ConnectionActivity connection(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
                .putExtra("integration_key", "integration_sales_force").putExtra("integration_name", "Salesforce");
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_campaign_note)).setText(address);
        screen.findViewById(R.id.ib_save).performClick();
        return screen;
    }

    @Test
    public void connectionChecksSavesAndDeletesTheAddress() {
        // A blank address and crm@example both fail, and neither of them stores the key.
        assertEquals("Please add email address.", message(connection(" ")));
        assertEquals("Invalid Email", message(connection("crm@example")));
        assertFalse(prefs().contains("integration_sales_force"));

        ConnectionActivity saved = connection("crm@sales.example");
        assertEquals("Email saved successfully.", message(saved));
        // okMessage is called with the message's own OK button; after a successful save it must
        // set RESULT_OK.
        saved.okMessage(saved.findViewById(R.id.rl_message).findViewById(R.id.ib_ok_button));
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        IntegrationsActivity integrations = Robolectric.buildActivity(IntegrationsActivity.class).setup().get();
        assertEquals("crm@sales.example", ((TextView) integrations.findViewById(R.id.tv_SalesForce)).getText().toString());

        integrations.findViewById(R.id.rl_sales_force).performClick();
        Intent open = next(integrations);
        ConnectionActivity delete = Robolectric.buildActivity(ConnectionActivity.class, open).setup().get();
        // With an address stored, the delete row is visible; deleting leaves an empty string under
        // the key rather than removing it.
        assertEquals(View.VISIBLE, delete.findViewById(R.id.rl_delete).getVisibility());
        delete.findViewById(R.id.rl_delete).performClick();
        assertEquals("", prefs().getString("integration_sales_force", null));
        // Handing RESULT_OK back makes the integrations screen read the key again and show Not
        // connected.
        shadowOf(integrations).receiveResult(open, Activity.RESULT_OK, new Intent());
        assertEquals("Not connected", ((TextView) integrations.findViewById(R.id.tv_SalesForce)).getText().toString());
    }
}
