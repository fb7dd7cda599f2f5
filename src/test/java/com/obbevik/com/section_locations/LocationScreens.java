package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.AppTestSupport.pullDown;
import static com.obbevik.com.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obbevik.com.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Steps that the location screens' tests share: the user's way to a location and its hours, OK on a message. */
final class LocationScreens {

    private LocationScreens() {
    }

    /** Opens the listing, waits for its reload, then opens the location of the given row. */
    static LocationActivity openLocation(int row) throws Exception {
        final LocationsListingActivity listing = Robolectric.buildActivity(LocationsListingActivity.class).setup().get();
        final RecyclerView list = listing.findViewById(R.id.rv_locations_listing);
        waitFor(() -> listing.findViewById(R.id.rl_loading).getVisibility() == View.GONE && list.getChildCount() == 2);
        list.getChildAt(row).performClick();
        return Robolectric.buildActivity(LocationActivity.class, shadowOf(listing).getNextStartedActivity()).setup().get();
    }

    /** Clicks OK on the newest message dialog. */
    static void ok(Activity activity) {
        ViewGroup overlay = activity.findViewById(R.id.rl_message);
        overlay.getChildAt(overlay.getChildCount() - 1).findViewById(R.id.ib_ok_button).performClick();
    }

    /** Opens the hours screen of the location in the given row. */
    static HoursActivity openHours(int row) throws Exception {
        LocationActivity location = openLocation(row);
        location.findViewById(R.id.rl_hours).performClick();
        return Robolectric.buildActivity(HoursActivity.class, shadowOf(location).getNextStartedActivity()).setup().get();
    }

    /** Taps a row of the hours screen (0 open hours, 1 lunch hours, 2 time zone) and opens its screen. */
    static <T extends Activity> T openRow(HoursActivity hours, int row, Class<T> screen) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) hours.findViewById(R.id.customScrollView)).getChildAt(0);
        rows.getChildAt(2 * row).performClick();
        return Robolectric.buildActivity(screen, shadowOf(hours).getNextStartedActivity()).setup().get();
    }

    /** With a refused token, pulls the screen down: the error shows and the pull's refresh ends. */
    static void pullRefused(Activity screen) throws Exception {
        prefs().edit().putString("prefs_login", "{\"Token\":\"expired\",\"Gateway\":\"\"}").apply();
        PtrFrameLayout frame = screen.findViewById(R.id.rotate_header_list_view_frame);
        // No header animation: its scroller would wait for a clock that stands still while idling
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        pullDown(screen);
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return "Could not receive Response.".equals(message(screen)) && !frame.isRefreshing();
        });
    }
}
