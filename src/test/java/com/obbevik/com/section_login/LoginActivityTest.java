/*
 * Drives the sign-in screen and the side menu against the test backend. login builds a fresh
 * LoginActivity, types the credentials and taps the button. started polls until the activity
 * launches its next screen, because the login answer arrives asynchronously. Tests read
 * SharedPreferences through prefs() to check what login, the remember checkboxes and logout store.
 * A known user reaches the call log with the token saved, a wrong password or inactive user leads
 * to LoginErrorActivity with an error code extra, and empty fields stop before any request. The
 * menu test opens each row from a reports screen and checks its highlight and target.
 */
package com.obbevik.com.section_login;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.section_calls.CallsListingActivityR;
import com.obbevik.com.section_chart.ChartActivity;
import com.obbevik.com.section_locations.LocationsListingActivity;
import com.obbevik.com.section_reports.ReportsListingActivity;
import com.obbevik.com.section_settings.SettingsActivity;
import com.obbevik.com.section_status.CampaignListingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithBackend {

    @Before
    public void grant() {
        AppTestSupport.grantPermissions();
    }

    /**
     * Builds a new activity on each call, so one test can try several inputs. Only what was
     * written to preferences carries over between calls.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.et_user_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so the one from the
     * successful poll is kept in an array the lambda can assign to.
     */
    private static Intent started(final LoginActivity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void knownUserOpensTheCallLog() throws Exception {
        // demo with demo123 is a known user on the test backend.
        LoginActivity activity = login("demo", "demo123");
        assertEquals(CallsListingActivityR.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(prefs().getBoolean("prefs_is_login", false));
        // prefs_login holds the login response as JSON, and its Token field is "token-demo".
        assertEquals("token-demo", new JSONObject(prefs().getString("prefs_login", "")).getString("Token"));
    }

    @Test
    public void wrongPasswordClearsTheCredentialsAndShowsTheError() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.cb_user_name)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_user_name)).setText("demo");
        ((EditText) activity.findViewById(R.id.et_user_password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        Intent error = started(activity);
        // The error code travels as the Login_error extra, which LoginErrorActivity reads.
        assertEquals("invalid_user", error.getStringExtra("Login_error"));
        // Lets the main looper run 10 ms of queued work before checking the cleared name and
        // unticked box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The saved user name is emptied rather than removed, so the null default is not returned.
        assertEquals("", prefs().getString("prefs_user_name", null));
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_user_name)).isChecked());

        // Builds the error screen from the same intent, so its text comes from the extra.
        LoginErrorActivity screen = Robolectric.buildActivity(LoginErrorActivity.class, error).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_Login_error_message)).getText().toString()
                .contains("didn't recognize"));
        screen.findViewById(R.id.btn_login_error).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void userWithoutScriptsIsDeactivated() throws Exception {
        // idle with idle123 gets the inactive_user code instead of the call log.
        Intent error = started(login("idle", "idle123"));
        assertEquals("inactive_user", error.getStringExtra("Login_error"));
        LoginErrorActivity screen = Robolectric.buildActivity(LoginErrorActivity.class, error).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_Login_error_message)).getText().toString()
                .contains("deactivated"));
        // No session flag is stored for a deactivated user.
        assertFalse(prefs().getBoolean("prefs_is_login", false));
    }

    @Test
    public void emptyFieldsAreRequiredAndSendNothing() {
        // An empty user name is refused even with a password filled in.
        LoginActivity activity = login("", "secret");
        assertEquals("Username is required.", message(activity));
        // A password of only a space counts as missing.
        activity = login("demo", " ");
        assertEquals("Password is required.", message(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());
        // The overlay is hidden and no screen is started, so nothing was sent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberedCredentialsLogInByThemselves() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_user_name)).setText("demo");
        ((EditText) first.findViewById(R.id.et_user_password)).setText("demo123");
        // Ticking each remember box writes the field's current text to preferences at once.
        first.findViewById(R.id.cb_user_name).performClick();
        first.findViewById(R.id.cb_user_password).performClick();
        assertEquals("demo", prefs().getString("prefs_user_name", ""));
        assertEquals("demo123", prefs().getString("prefs_user_password", ""));
        // Unticking the password box stores an empty string, and the next click ticks it again.
        first.findViewById(R.id.cb_user_password).performClick();
        assertEquals("", prefs().getString("prefs_user_password", null));
        first.findViewById(R.id.cb_user_password).performClick();
        // With the session flag set and the credentials remembered, the next screen signs in
        // without a tap.
        prefs().edit().putBoolean("prefs_is_login", true).apply();

        // The new screen prefills the remembered user name.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo", ((EditText) again.findViewById(R.id.et_user_name)).getText().toString());
        // Advances the main looper 600 ms, so delayed work queued at startup can run before
        // started polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(CallsListingActivityR.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOpensTheBrowser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_forgot_password).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Forgot password opens a web page through ACTION_VIEW, checked only by the ending of its
        // path.
        assertTrue(intent.getDataString().endsWith("/ForgotPassword.aspx"));
    }

    @Test
    public void sideMenuShowsTheAccountAndOpensEachScreen() throws Exception {
        // Account JSON the side menu reads its header from.
        prefs().edit().putString("prefs_account",
                "{\"ClientName\":\"Harbor Dental\",\"Login\":\"demo\",\"Email\":\"office@harbordental.example\"}").apply();
        // Rows and target screens pair up by index. The status, FAQ and on-call rows all open
        // CampaignListingActivity.
        int[] rows = {R.id.rl_calls, R.id.rl_status, R.id.rl_reports, R.id.rl_locations, R.id.rl_faq,
                R.id.rl_on_call, R.id.rl_settings, R.id.rl_charts};
        Class<?>[] screens = {CallsListingActivityR.class, CampaignListingActivity.class, ReportsListingActivity.class,
                LocationsListingActivity.class, CampaignListingActivity.class, CampaignListingActivity.class,
                SettingsActivity.class, ChartActivity.class};
        // Resolves the highlight colour to the int that a ColorDrawable background reports.
        int selected = new ColorDrawable(
                RuntimeEnvironment.getApplication().getColor(R.color.menu_selection)).getColor();
        for (int i = 0; i < rows.length; i++) {
            // A fresh menu screen per row keeps earlier highlights and launches from affecting
            // each check.
            ReportsListingActivity menu = Robolectric.buildActivity(ReportsListingActivity.class).setup().get();
            assertEquals("Harbor Dental", ((TextView) menu.findViewById(R.id.tv_ClientName)).getText().toString());
            assertEquals("demo", ((TextView) menu.findViewById(R.id.tv_Login)).getText().toString());
            View row = menu.findViewById(rows[i]);
            row.performClick();
            assertEquals(selected, ((ColorDrawable) row.getBackground()).getColor());
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // Values that logout is expected to reset.
        prefs().edit().putBoolean("prefs_is_login", true).putString("prefs_filter_time_name", "Last 7 days").apply();
        ReportsListingActivity menu = Robolectric.buildActivity(ReportsListingActivity.class).setup().get();
        menu.findViewById(R.id.rl_logout).performClick();
        assertFalse(prefs().getBoolean("prefs_is_login", true));
        // Logout resets the time filter names to "Today" and "Yesterday" and clears the session
        // flag.
        assertEquals("Today", prefs().getString("prefs_filter_time_name", null));
        assertEquals("Yesterday", prefs().getString("prefs_filter_time_name_minutes", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
