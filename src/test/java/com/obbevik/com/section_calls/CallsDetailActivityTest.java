/*
 * Tests the call-detail screen and the screens it opens, against the backend that WithBackend
 * starts per class. Static helpers build the call log and find a call's row by lead id, then open
 * its detail and read the open tab's texts. Others send taps and swipes as touch events, press OK
 * on message dialogs and hand a finished screen's result back; AddAppointmentCalendarActivityTest
 * reuses them. The log helpers share the static log field, so started(log, ...) only works after
 * row(). A Geocoder shadow supplies one city's position, and a small contacts provider records
 * inserts.
 */
package com.obbevik.com.section_calls;

import static com.obbevik.com.section_status.Screens.pickTime;
import static com.obbevik.com.section_status.Screens.pickDate;
import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.app.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The Config registers the Geocoder shadow for every test in the class, so any geocoding the app
 * does reaches CityGeocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsDetailActivityTest.CityGeocoder.class)
public class CallsDetailActivityTest extends WithBackend {

    /** The Geocoder's shadow, given the cities' positions as a geocoding service would know them. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (name.equals("New York, NY")) {
                Address address = new Address(Locale.US);
                address.setLatitude(40.71);
                address.setLongitude(-74.01);
                found.add(address);
            }
            return found;
        }
    }

    /** The device's contacts, as far as adding a caller and looking up a number go. */
    public static class Contacts extends ContentProvider {
        /**
         * Inserts are kept in arrival order, and a row's index plus one is its id. The add-contact
         * test reads rows 1, 2 and 4 by index, so it depends on the number and order of the app's
         * inserts.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values so later changes by the caller do not alter the stored row.
            rows.add(new ContentValues(values));
            // For example, the third insert returns the given URI with "/3" appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A row matches when the URI's last segment equals its stored phone number exactly.
            // Each match adds a row of nulls, since only the count is read. This lets a second
            // add-contact tap find the number already stored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                if (uri.getLastPathSegment().equals(row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))) {
                    cursor.addRow(new Object[projection.length]);
                }
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void before() {
        logIn();
    }

    /**
     * Grants the app's permissions plus contacts writing, signs in, then stores the time filter
     * that the call log is read with.
     */
    static void logIn() {
        AppTestSupport.grantPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        AppTestSupport.signIn();
        prefs().edit().putString("prefs_filter_time_name", "Last 30 days").apply();
    }

    /**
     * The call log last built by row(); open() and the row-menu test take started intents from it.
     */
    static CallsListingActivityR log;

    /** Runs the call log until the call's row shows. */
    static View row(int leadId) throws Exception {
        log = Robolectric.buildActivity(CallsListingActivityR.class).setup().get();
        // Waits until the app's shared call list holds exactly five calls; with any other count
        // the condition never holds.
        waitFor(() -> AppController.getInstance().callDetailArrayList.size() == 5);
        int index = 0;
        // Linear search by lead id. An id missing from the list runs past the end and throws
        // IndexOutOfBoundsException.
        while (AppController.getInstance().callDetailArrayList.get(index).getLeadID() != leadId) {
            index++;
        }
        RecyclerView list = log.findViewById(R.id.rv_campaign_listing);
        // RecyclerView only binds holders for laid-out positions. An exact 1000x5000 measure and
        // layout gives room for the rows, so the holder lookup below is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Runs the call log and taps the call's row, as the user opens a call. */
    static CallsDetailActivity open(int leadId) throws Exception {
        row(leadId).findViewById(R.id.rl_main).performClick();
        // Robolectric records the started detail intent instead of launching it; the intent is
        // taken from the log and used to build the detail.
        Intent intent = shadowOf(log).getNextStartedActivity();
        // Not attached to a window: its global layout listener sets new layout params on every
        // pass, a layout pass that never ends under Robolectric's looper.
        CallsDetailActivity detail = Robolectric.buildActivity(CallsDetailActivity.class, intent).create().start().resume().get();
        // The detail loads its data asynchronously and hides the loading overlay when done, so the
        // tests read it only after that.
        waitFor(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return detail;
    }

    /** The texts of the open tab, row by row. */
    static String tab(CallsDetailActivity detail) {
        StringBuilder text = new StringBuilder();
        collect(detail.findViewById(R.id.ll_bottom_section), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** A tap on a view that reads touches through its gesture detector. */
    static void tap(View view) {
        // Both events share one down time, and the 50 ms gap keeps the release well inside a
        // single tap for the view's gesture detector.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static void swipe(View view, float fromX, float toX) {
        // Sends down, one move at the midpoint and up, 20 ms apart. For example, 400 to 50 passes
        // through 225.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** Taps OK on the newest message dialog. */
    static void ok(android.app.Activity activity) {
        // Message dialogs stack in the rl_message overlay, so the last child is the newest. Dialog
        // layouts use either ib_ok_button or ib_ok_button_, hence the fallback.
        ViewGroup overlay = activity.findViewById(R.id.rl_message);
        View dialog = overlay.getChildAt(overlay.getChildCount() - 1);
        View ok = dialog.findViewById(R.id.ib_ok_button);
        (ok != null ? ok : dialog.findViewById(R.id.ib_ok_button_)).performClick();
    }

    static Intent started(android.app.Activity activity, Class<?> screen) {
        // Consumes the next recorded started intent and fails unless it targets the given class,
        // so calls must follow the order the screens were started in.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the finished screen's result back to the detail, as returning to it does. */
    static void back(CallsDetailActivity detail, Intent opened, android.app.Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        // receiveResult matches the original intent to its request code and delivers the screen's
        // result code and data to the detail's result handling.
        shadowOf(detail).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The detail reloads after a result, so this waits for its loading overlay to hide.
        waitFor(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
    }

    @Test
    public void tappingACallShowsItsDetailAndTabs() throws Exception {
        CallsDetailActivity detail = open(102);
        assertEquals("Ben Carter", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_date_time)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} 02:40:00 PM EST"));
        assertEquals("Called from 212-555-0178", ((TextView) detail.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals("Open", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
        // Passing the tab text as the assertion message shows the actual contents on failure.
        assertTrue(tab(detail), tab(detail).contains("FirstName|Ben|LastName|Carter|PhoneNumber|212-555-0178|"));
        assertTrue(tab(detail).contains("Urgency|High|"));

        tap(detail.findViewById(R.id.tv_menu_2));
        assertTrue(tab(detail), tab(detail).contains("Asked for a call back|"));
        // Swipes on the sliding container switch tabs. The next line waits because that tab's
        // content arrives later.
        swipe(detail.findViewById(R.id.rl_sliding_menu_main), 400, 50);
        waitFor(() -> tab(detail).contains("Sent to|Uptown Office|"));
        assertTrue(tab(detail), tab(detail).contains("Call length|1:04|Call result|Message Taken|Caller ID|212-555-0178|"));
        swipe(detail.findViewById(R.id.rl_sliding_menu_main), 400, 50);
        assertTrue(tab(detail), tab(detail).contains("Add an appointment|") && tab(detail).contains("01/20/2030 10:30 AM|"));
        swipe(detail.findViewById(R.id.rl_sliding_menu_main), 50, 400);
        assertTrue(tab(detail).contains("Call result|"));
        tap(detail.findViewById(R.id.tv_menu_1));
        assertTrue(tab(detail).contains("Urgency|High|"));
    }

    @Test
    public void theMapPinsTheCityOfTheAreaCode() throws Exception {
        CallsDetailActivity detail = open(102);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertEquals(1, map[0].getMarkers().size());
        Marker pin = map[0].getMarkers().get(0);
        assertEquals("New York, NY", pin.getTitle());
        assertEquals(new LatLng(40.71, -74.01), pin.getPosition());
        assertEquals(4f, map[0].getCameraPosition().zoom, 0);
        assertTrue(map[0].clickMarker(pin));
        // Clicking the pin moves the camera to latitude 41.71, one degree north of the pin's
        // 40.71, and zooms from 4 to 6.
        assertEquals(new LatLng(41.71, -74.01), map[0].getCameraPosition().target);
        assertEquals(6f, map[0].getCameraPosition().zoom, 0);
        assertTrue(pin.isInfoWindowShown());
    }

    @Test
    public void changingTheStatusStoresItAndShowsIt() throws Exception {
        CallsDetailActivity detail = open(101);
        detail.findViewById(R.id.rl_call_status).performClick();
        Intent opened = started(detail, ChangeStatusActivity.class);
        ChangeStatusActivity screen = Robolectric.buildActivity(ChangeStatusActivity.class, opened).setup().get();
        assertEquals("Ana Lopez", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // The working option is expected to show as "Pending" on the detail.
        screen.findViewById(R.id.rb_working).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Status updated successfully.".equals(message(screen)));
        ok(screen);
        back(detail, opened, screen);
        assertEquals("Pending", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
        tap(detail.findViewById(R.id.tv_menu_2));
        assertTrue(tab(detail), tab(detail).contains("Status changed from New to Pending|"));

        detail.onBackPressed();
        // Going back reports RESULT_OK to the call log.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Clearing the shared list makes the wait below see a fresh load from the backend instead
        // of the five calls already held.
        AppController.getInstance().callDetailArrayList.clear();
        CallsListingActivityR log = Robolectric.buildActivity(CallsListingActivityR.class).setup().get();
        waitFor(() -> AppController.getInstance().callDetailArrayList.size() == 5);
        for (com.obbevik.com.model.CallDetail call : AppController.getInstance().callDetailArrayList) {
            if (call.getLeadID() == 101) {
                assertEquals("Pending", call.getStatus());
            }
        }
    }

    @Test
    public void aNoteIsRequiredThenStoredAndListed() throws Exception {
        CallsDetailActivity detail = open(104);
        tap(detail.findViewById(R.id.tv_menu_2));
        // On the notes tab, the first rl_main in the bottom section is the add-note row.
        detail.findViewById(R.id.ll_bottom_section).findViewById(R.id.rl_main).performClick();
        Intent opened = started(detail, SaveNoteActivity.class);
        SaveNoteActivity screen = Robolectric.buildActivity(SaveNoteActivity.class, opened).setup().get();
        assertEquals("Dan Reed", ((TextView) screen.findViewById(R.id.tv_note_name)).getText().toString());
        screen.findViewById(R.id.btn_save_note).performClick();
        assertEquals("Please add a note.", message(screen));
        ok(screen);
        // A refused empty note leaves the screen open for another try.
        assertTrue(!screen.isFinishing());
        ((TextView) screen.findViewById(R.id.et_campaign_note)).setText("Wants a morning slot");
        screen.findViewById(R.id.btn_save_note).performClick();
        waitFor(() -> "Note added successfully.".equals(message(screen)));
        ok(screen);
        back(detail, opened, screen);
        assertTrue(tab(detail), tab(detail).contains("Wants a morning slot|"));
    }

    @Test
    public void theCallLogRowMenuOpensTheNoteScreen() throws Exception {
        View row = row(103);
        // A long press shows the row's menu, whose left action opens the note screen; started()
        // reads it from the log that row() set.
        row.findViewById(R.id.rl_main).performLongClick();
        row.findViewById(R.id.view_left).performClick();
        SaveNoteActivity screen = Robolectric.buildActivity(SaveNoteActivity.class, started(log, SaveNoteActivity.class)).setup().get();
        assertEquals("Cara Nguyen", ((TextView) screen.findViewById(R.id.tv_note_name)).getText().toString());
    }

    /** Picks a date, then a time, in the screen's dialogs, as the user does. */
    static void pick(AddAppointmentActivity screen, Calendar when) {
        // Time first, then date: each pick helper answers the dialog opened by the click just
        // before it.
        screen.findViewById(R.id.rl_time).performClick();
        pickTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        screen.findViewById(R.id.rl_date).performClick();
        pickDate(when);
    }

    private AddAppointmentActivity appointmentScreen(CallsDetailActivity detail) {
        tap(detail.findViewById(R.id.tv_menu_3));
        detail.findViewById(R.id.ll_bottom_section).findViewById(R.id.rl_main).performClick();
        // Kept in the instance field so back() can match the result to this request; JUnit uses a
        // fresh instance per test.
        opened = started(detail, AddAppointmentActivity.class);
        return Robolectric.buildActivity(AddAppointmentActivity.class, opened).setup().get();
    }

    private Intent opened;

    @Test
    public void aLaterAppointmentIsStoredAndListed() throws Exception {
        CallsDetailActivity detail = open(101);
        AddAppointmentActivity screen = appointmentScreen(detail);
        Calendar later = Calendar.getInstance();
        // Two hours ahead passes the on-or-after-now check. Near midnight the date rolls forward,
        // and pick sets that date too, so the time is still later.
        later.add(Calendar.HOUR_OF_DAY, 2);
        pick(screen, later);
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Appointment has been saved.".equals(message(screen)));
        ok(screen);
        back(detail, opened, screen);
        // Uses the same format the tab shows, e.g. "01/20/2030 10:30 AM".
        String shown = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(later.getTime());
        assertTrue(tab(detail), tab(detail).contains(shown + "|"));
    }

    @Test
    public void aPastTimeIsRefused() throws Exception {
        AddAppointmentActivity screen = appointmentScreen(open(105));
        // Today at 00:00 is earlier than the current time for nearly the whole day, so the save is
        // refused.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        pick(screen, midnight);
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Appointment date and time must be on or after current date and time.", message(screen));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void cancellingAnAppointmentMarksItCancelled() throws Exception {
        CallsDetailActivity detail = open(102);
        tap(detail.findViewById(R.id.tv_menu_3));
        View row = detail.findViewById(R.id.ll_bottom_section).findViewWithTag("0");
        row.performLongClick();
        // The long-press panel belongs to the row's parent, not to the row itself.
        View panel = ((View) row.getParent()).findViewById(R.id.ll_appointment_long_press);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.view_left).performClick();
        assertEquals("Do you really want to cancel this appointment?", message(detail));
        ok(detail);
        waitFor(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // Found again by tag after the reload instead of reusing row, so it reads whatever view
        // now holds position 0.
        TextView date = detail.findViewById(R.id.ll_bottom_section).findViewWithTag("0").findViewById(R.id.tv_date_time);
        assertEquals("01/20/2030 10:30 AM", date.getText().toString());
        // A cancelled appointment keeps its date but shows it in red.
        assertEquals(detail.getColor(R.color.red), date.getCurrentTextColor());
    }

    @Test
    public void theRecordingDownloadsPlaysPausesAndSeeks() throws Exception {
        CallsDetailActivity detail = open(101);
        tap(detail.findViewById(R.id.tv_menu_4));
        File file = new File(detail.getFilesDir(), "current_call.mp3");
        // ShadowMediaPlayer only prepares data sources it has media info for. This registers the
        // download target's path with a 125000 ms duration; without it, setting the source fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ImageView play = detail.findViewById(R.id.ib_play);
        play.performClick();
        assertTrue(message(detail).startsWith("Loading audio: "));
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.pause);
        // More than 30 KB on disk shows the recording was actually downloaded, not left empty.
        assertTrue(file.length() > 30 * 1024);
        assertEquals(null, message(detail));
        SeekBar bar = detail.findViewById(R.id.sb_play);
        // Setting the progress and then firing start and stop tracking simulates a user drag. 50
        // of the default maximum 100 on a 125000 ms recording is 62500 ms, shown as "1:02".
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Advances the main looper clock 100 ms so the periodic progress update runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(49, bar.getProgress());
        assertEquals("1:02", ((TextView) detail.findViewById(R.id.tv_recording_time)).getText().toString());
        // A second click pauses, and the button goes back to the play icon.
        play.performClick();
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void phoneActionsStartTheirIntentsAndAddTheContact() throws Exception {
        CallsDetailActivity detail = open(101);
        detail.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:206-555-0143", call.getDataString());
        detail.findViewById(R.id.btn_email).performClick();
        // The email action is wrapped in a chooser, so the mail intent is inside its EXTRA_INTENT.
        Intent email = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("ana.lopez@mail.example", email.getData().getSchemeSpecificPart());
        detail.findViewById(R.id.btn_text).performClick();
        // The text action uses the number with its dashes removed: 206-555-0143 becomes
        // 2065550143.
        assertEquals("smsto:2065550143", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.btn_text_details).performClick();
        Intent details = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:", details.getDataString());
        assertTrue(details.getStringExtra("sms_body").startsWith("Name: Ana Lopez,\nPhoneNumber:206-555-0143,\n"));
        assertTrue(details.getStringExtra("sms_body").contains("Reason:Cleaning,\n"));

        // Registered only now, so the contact add goes to this provider and its rows can be read
        // by index.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        detail.findViewById(R.id.btn_add_contact).performClick();
        assertEquals("Contact has been added successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ana Lopez", contacts.rows.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("206-555-0143", contacts.rows.get(2).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals("ana.lopez@mail.example", contacts.rows.get(4).getAsString(ContactsContract.CommonDataKinds.Email.DATA));
        // The second tap finds the number through the provider's query and reports the contact as
        // existing.
        detail.findViewById(R.id.btn_add_contact).performClick();
        assertEquals("This contact already exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDetailsTextOfACallerWithOnlyAFirstNameEndsTheNameLine() throws Exception {
        // Lead 105 has only a first name, and the name line still ends with ",\n".
        CallsDetailActivity detail = open(105);
        detail.findViewById(R.id.btn_text_details).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("sms_body")
                .startsWith("Name: Eve,\nPhoneNumber:415-555-0122,\n"));
    }

    @Test
    public void sentToOpensTheCallsLocation() throws Exception {
        CallsDetailActivity detail = open(104);
        tap(detail.findViewById(R.id.tv_menu_4));
        waitFor(() -> tab(detail).contains("Sent to|Downtown Office|"));
        ((ViewGroup) detail.findViewById(R.id.ll_bottom_section)).getChildAt(4).findViewById(R.id.tv_value).performClick();
        Intent location = started(detail, com.obbevik.com.section_locations.LocationActivity.class);
        assertEquals("Downtown Office", AppController.getInstance().departmentLocationArrayList
                .get(location.getIntExtra("selected_index", -1)).getLocationName());
    }
}
