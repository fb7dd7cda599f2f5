/*
 * Drives the call-log screen from login onward and checks what the user sees and what reaches the
 * server. openCallLog signs in through the login screen, builds the call log from the intent login
 * starts, and waits for the first load to end. The tests then read the list through rows and
 * names, and act on row taps, long-press menus, back presses and pull-to-refresh. post changes
 * data on the server directly, so a reload has something new to show, while waitStepping and
 * returnTo wait out the asynchronous loads that follow. FiltersActivityTest reuses openCallLog,
 * day, names and returnTo, so they are static and package-visible.
 */
package com.obbevik.com.section_calls;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.pullDown;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.section_login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class CallsListingActivityRTest extends OnPacificDevice {

    /**
     * post appends the endpoint name straight onto this root, which already ends in a slash, so
     * endpoints are passed without a leading one.
     */
    private static final String BASE = "https://client.relayhub.example/api/";
    /** Logs in as the app's user does and opens the call log that the login starts. */
    static ActivityController<CallsListingActivityR> openCallLog(String user, String password) throws Exception {
        // setup() runs create, start and resume, so the login fields exist and are laid out before
        // they are filled and the button is clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_user_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The lambda may only capture effectively final locals, so a one-element array carries the
        // intent out of waitFor. getNextStartedActivity removes the intent it returns, which is
        // why it is kept here rather than fetched again.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Fails at once if the login leads to any screen other than the call log.
        assertEquals(CallsListingActivityR.class.getName(), next[0].getComponent().getClassName());
        // Building the log from the very intent that login started carries over any extras login
        // put on it.
        ActivityController<CallsListingActivityR> controller = Robolectric.buildActivity(CallsListingActivityR.class, next[0]).setup();
        // The loading overlay also goes GONE after a failed load, as the unknown-token test shows,
        // so this wait ends on success or error and callers can read the list right after it.
        waitFor(() -> controller.get().findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return controller;
    }

    /** The rows as the user reads them: name | date | phone | call result | status letter. */
    static List<String> rows(Activity activity) {
        // Items are counted from the adapter, not from the laid-out children, so the result always
        // has one entry per data item even when some are off screen.
        RecyclerView list = activity.findViewById(R.id.rv_campaign_listing);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Positions the RecyclerView has not bound have no view holder, so they are marked
            // "(not shown)" instead of being dropped, which would shift the later positions.
            if (holder == null) {
                rows.add("(not shown)");
                continue;
            }
            View row = holder.itemView;
            // names splits on this " | " separator, and the status checks read the letter after
            // the last one with endsWith("| C").
            rows.add(text(row, R.id.tv_name) + " | " + text(row, R.id.tv_date) + " | " + text(row, R.id.tv_phone)
                    + " | " + text(row, R.id.tv_call_type) + " | " + text(row, R.id.tv_status));
        }
        return rows;
    }

    /**
     * Steps today's date back daysAgo days in the default zone and formats it as US
     * month/day/year; Calendar.add carries into month and year, so, for example, three days back
     * from the 2nd lands on the 30th or 31st of the month before.
     */
    static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
    }

    /** Posts a form to the backend stand-in, as another screen or user of the account would. */
    static String post(String endpoint, String form) throws Exception {
        // The request goes out on its own connection rather than through the app, so the app sees
        // the change only after it reloads.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(BASE + endpoint).openConnection();
        // Turning on output makes the request a POST with the form as its body.
        connection.setDoOutput(true);
        // The stream is closed before the response is read, which ends the request body.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw, which fails the test at this call.
        // Otherwise the whole body comes back as text; the note test parses the leads.aspx reply
        // as a JSON array.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Like waitFor, but runs the main looper one task at a time while its clock moves on: the
     * pull-to-refresh scroller posts itself until its time is up, which idle() never lets pass.
     */
    static void waitStepping(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each pass moves the clock 16 ms, about one frame, so the 10000-pass cap allows roughly
        // 160 seconds of clock time before the wait gives up.
        for (int i = 0; !condition.call(); i++) {
            if (i > 10000) {
                throw new AssertionError("timed out waiting");
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // With nothing due on the main looper, a short real sleep lets background work post
            // its results. Otherwise exactly one task runs, so the condition is checked again
            // between the scroller's steps.
            if (looper.isIdle()) {
                Thread.sleep(2);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** Hands the screen's result back to the call log and waits for its reload. */
    static void returnTo(CallsListingActivityR list, ShadowActivity.IntentForResult request, int result) throws Exception {
        // The result is delivered with the request's own intent, so onActivityResult receives the
        // request code the screen asked with, for example 45 for the filters or 46 for the detail.
        shadowOf(list).receiveResult(request.intent, result, new Intent());
        // Waiting until the overlay hides means the reloaded rows are in place when the caller
        // reads them.
        waitFor(() -> list.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
    }

    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (String row : rows(activity)) {
            // The name is the text before the first separator, so a name that itself contained " |
            // " would come back cut short.
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }

    static int icon(View image) {
        // Gives the resource id that the ImageView's current drawable was created from, so the
        // tests can compare icons against R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void callLogListsTodaysCallsAndPullToRefreshReloads() throws Exception {
        // A fresh login with no saved filters shows every script and today's calls.
        CallsListingActivityR activity = openCallLog("demo", "demo123").get();
        assertEquals("All scripts", text(activity.getWindow().getDecorView(), R.id.tv_filter_campaign));
        assertEquals("Today", text(activity.getWindow().getDecorView(), R.id.tv_filter_time));
        // Newest first after the shift to the caller's zone: 11:40 AM Pacific is 02:40 PM EST
        assertEquals(Arrays.asList(
                "Ben Carter | " + day(0) + " 02:40:00 PM, EST | 212-555-0178 | Message Taken | O",
                "Ana Lopez | " + day(0) + " 09:15:00 AM, PST | 206-555-0143 | Appointment Set | N"), rows(activity));

        // Closes lead 102, the top row, on the server behind the app's back; the shown status
        // changes only once the user refreshes.
        post("insert.aspx", "Token=token-demo&Table=leadupdate&LeadID=102&Comments=done&FromStatus=Open&ToStatus=Closed");
        pullDown(activity);
        // The pull-to-refresh header animates on the main looper's clock, so the wait has to step
        // it. The top row's letter turning from O to C shows the reload arrived, and the count
        // staying at two shows the rows were replaced, not appended.
        waitStepping(() -> rows(activity).get(0).endsWith("| C"));
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void rowMenuAddsANotePlaysTheRecordingAndTapOpensTheDetail() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so the test can later ask whether
        // playback is running.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CallsListingActivityR list = openCallLog("demo", "demo123").get();
        RecyclerView rv = list.findViewById(R.id.rv_campaign_listing);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;

        // A plain tap opens the detail for a result and passes the row's adapter position as
        // selected_index.
        row.findViewById(R.id.rl_main).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CallsDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(0, detail.intent.getIntExtra("selected_index", -1));

        // performLongClick returns true only when a listener consumed the long press, and that
        // long press is what reveals the row's menu.
        assertTrue(row.findViewById(R.id.rl_main).performLongClick());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_long_press_menu).getVisibility());
        // The left menu item starts the note screen without asking for a result, so it comes from
        // getNextStartedActivity.
        row.findViewById(R.id.view_left).performClick();
        Intent noteIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(SaveNoteActivity.class.getName(), noteIntent.getComponent().getClassName());
        SaveNoteActivity note = Robolectric.buildActivity(SaveNoteActivity.class, noteIntent).setup().get();
        assertEquals("Ben Carter", text(note.getWindow().getDecorView(), R.id.tv_note_name));
        assertEquals("Called from 212-555-0178", text(note.getWindow().getDecorView(), R.id.tv_phone_number));
        ((EditText) note.findViewById(R.id.et_campaign_note)).setText("Called back, booked Monday");
        note.findViewById(R.id.btn_save_note).performClick();
        // Saving runs asynchronously, so the test waits for the confirmation text before
        // confirming.
        waitFor(() -> "Note added successfully.".equals(message(note)));
        // Dismissing the confirmation also finishes the note screen.
        note.findViewById(R.id.ib_ok_button).performClick();
        assertTrue(note.isFinishing());
        // Reads lead 102 back from the server: the note is its newest update, and the status is
        // still Open, so adding a note leaves the status alone.
        JSONObject lead = new JSONArray(post("leads.aspx", "Token=token-demo&LeadID=102")).getJSONObject(0);
        JSONArray updates = lead.getJSONArray("LeadUpdates");
        assertEquals("Called back, booked Monday", updates.getJSONObject(updates.length() - 1).getString("Comments"));
        assertEquals("Open", lead.getString("Status"));

        ShadowEnvironment.addExternalDir("sdcard");
        String file = new File(list.getFilesDir(), "current_call.mp3").getAbsolutePath();
        // The playback shadow only plays a source it has media info for, so the info is registered
        // under the exact path the downloaded recording is written to, as a 60000 ms track with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<String> progress = new ArrayList<>();
        ((TextView) row.findViewById(R.id.tv_campaign_download_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        // The menu is opened again before its right item is used for playback.
        row.findViewById(R.id.rl_main).performLongClick();
        View play = row.findViewById(R.id.ib_play);
        row.findViewById(R.id.view_right).performClick();
        // The play button shows the loading icon while the recording downloads.
        assertEquals(R.drawable.icon_loading, icon(play));
        waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
        // The recording's 44,144 bytes
        assertTrue(progress.toString(), progress.contains("43.11 KBs"));
        assertEquals(R.drawable.stop_btn_white, icon(play));
        // A second tap on the same item stops playback and puts the play icon back.
        row.findViewById(R.id.view_right).performClick();
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.compaign_item_play, icon(play));
    }

    @Test
    public void oneMenuAtATimeAndTapOrBackClosesIt() throws Exception {
        CallsListingActivityR list = openCallLog("demo", "demo123").get();
        RecyclerView rv = list.findViewById(R.id.rv_campaign_listing);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        View second = rv.findViewHolderForAdapterPosition(1).itemView;
        first.findViewById(R.id.rl_main).performLongClick();
        // Long-pressing a second row closes the first row's menu, so only one menu is open at a
        // time.
        second.findViewById(R.id.rl_main).performLongClick();
        assertEquals(View.GONE, first.findViewById(R.id.ll_long_press_menu).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_long_press_menu).getVisibility());
        // A tap on a row whose menu is open only closes the menu; no detail screen starts.
        second.findViewById(R.id.rl_main).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.ll_long_press_menu).getVisibility());
        assertNull(shadowOf(list).getNextStartedActivity());

        first.findViewById(R.id.rl_main).performLongClick();
        // With a menu open, back closes the menu and stays on the screen; with none open, back
        // starts the home-screen intent.
        list.onBackPressed();
        assertEquals(View.GONE, first.findViewById(R.id.ll_long_press_menu).getVisibility());
        assertNull(shadowOf(list).getNextStartedActivity());
        list.onBackPressed();
        assertTrue(shadowOf(list).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void statusChangedInTheDetailReloadsTheList() throws Exception {
        // The saved time filter is written before login, so the call log opens on yesterday's
        // calls.
        prefs().edit().putString("prefs_filter_time_name", "Yesterday").apply();
        CallsListingActivityR list = openCallLog("demo", "demo123").get();
        assertTrue(rows(list).get(0).startsWith("Cara Nguyen") && rows(list).get(0).endsWith("| P"));
        ((RecyclerView) list.findViewById(R.id.rv_campaign_listing)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rl_main).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        // The detail is requested with code 46, the code the list reloads on when it gets
        // RESULT_OK.
        assertEquals(46, detail.requestCode);
        // Closes the lead on the server while the detail is open; the list shows the new status
        // only because RESULT_OK makes it reload.
        post("insert.aspx", "Token=token-demo&Table=leadupdate&LeadID=103&Comments=x&FromStatus=Pending&ToStatus=Closed");
        returnTo(list, detail, Activity.RESULT_OK);
        assertTrue(rows(list).get(0).endsWith("| C"));
    }

    @Test
    public void anUnknownTokenShowsTheErrorAndFilterWaitsForTheLoad() throws Exception {
        // The screen is built directly, skipping login, with a saved login whose token the server
        // rejects.
        prefs().edit().putString("prefs_login", "{\"Token\":\"token-gone\",\"Gateway\":\"\"}").apply();
        CallsListingActivityR list = Robolectric.buildActivity(CallsListingActivityR.class).setup().get();
        waitFor(() -> "Could not receive Response.".equals(message(list)));
        assertEquals(View.GONE, list.findViewById(R.id.rl_loading).getVisibility());
        // After the failed load the filter button still has black text.
        assertEquals(list.getColor(R.color.black), ((TextView) list.findViewById(R.id.filter_button)).getCurrentTextColor());
        PtrFrameLayout pulled = pullDown(list);
        // Even after a failed reload the pull-to-refresh header finishes, and the content springs
        // back to a top of 0.
        waitStepping(() -> !pulled.isRefreshing() && pulled.getContentView().getTop() == 0);

        list.findViewById(R.id.filter_button).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, request).setup().get();
        // The filter screen fails to load with the same token, shows the same message and hides
        // its own overlay.
        waitFor(() -> "Could not receive Response.".equals(message(filters)));
        assertEquals(View.GONE, filters.findViewById(R.id.rl_loading).getVisibility());

        // While the list reloads after the filter screen, its filter button does nothing
        list.onActivityResult(45, Activity.RESULT_OK, new Intent());
        list.findViewById(R.id.filter_button).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        // Lets the reload finish so that no load is still running when the test ends.
        waitFor(() -> list.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
    }

    @Test
    public void userWithoutLocationsSeesAnEmptyCallLog() throws Exception {
        // An account with no locations sees "Call Log" in place of the script filter, an empty
        // list and no error message, and pull-to-refresh still completes.
        CallsListingActivityR list = openCallLog("solo", "solo123").get();
        assertEquals("Call Log", text(list.getWindow().getDecorView(), R.id.tv_filter_campaign));
        assertEquals("Today", text(list.getWindow().getDecorView(), R.id.tv_filter_time));
        assertEquals(0, rows(list).size());
        assertNull(message(list));
        PtrFrameLayout pulled = pullDown(list);
        waitStepping(() -> !pulled.isRefreshing() && pulled.getContentView().getTop() == 0);
    }
}
