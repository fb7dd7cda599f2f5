/*
 * Robolectric tests of the locations listing. It shows both locations with their lead channel. A
 * pull-to-refresh replaces an entry that was changed locally in AppController's shared list, and a
 * tap opens the location with its email and text-message states. A refused token ends the pull
 * both on a location and on the list.
 */
package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.text;
import static com.obbevik.com.AppTestSupport.waitFor;
import static com.obbevik.com.section_locations.LocationScreens.ok;
import static com.obbevik.com.section_locations.LocationScreens.openLocation;
import static com.obbevik.com.section_locations.LocationScreens.pullRefused;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;
import com.obbevik.com.app.AppController;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationsListingActivityTest extends WithBackend {

    @Before
    public void login() {
        AppTestSupport.signIn();
    }

    @Test
    public void listsTheLocationsRefreshesAndOpensOne() throws Exception {
        LocationsListingActivity listing = Robolectric.buildActivity(LocationsListingActivity.class).setup().get();
        final RecyclerView list = listing.findViewById(R.id.rv_locations_listing);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Downtown Office", text(list.getChildAt(0), R.id.tv_LocationName));
        assertEquals("Email", text(list.getChildAt(0), R.id.tv_EmailLeads));
        assertEquals("Uptown Office", text(list.getChildAt(1), R.id.tv_LocationName));
        assertEquals("Text message", text(list.getChildAt(1), R.id.tv_EmailLeads));

        // Changing the cached name lets the waits below show that the refresh really replaced the
        // data.
        AppController.getInstance().departmentLocationArrayList.get(1).setLocationName("stale");
        PtrFrameLayout pull = listing.findViewById(R.id.rotate_header_list_view_frame);
        // No header animation: its scroller would wait for a clock that stands still while idling
        pull.setDurationToCloseHeader(0);
        // Starts a refresh as a pull would, without simulating the drag.
        pull.autoRefresh(true, 0);
        // Waits for the stored list first and then for the row, because the row is redrawn only
        // after the data changes.
        waitFor(() -> "Uptown Office".equals(AppController.getInstance().departmentLocationArrayList.get(1).getLocationName()));
        waitFor(() -> "Uptown Office".equals(text(list.getChildAt(1), R.id.tv_LocationName)));

        list.getChildAt(1).performClick();
        Intent intent = shadowOf(listing).getNextStartedActivity();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        assertEquals("Uptown Office", ((TextView) location.findViewById(R.id.tv_sub_title)).getText().toString());
        // Uptown has texting on and email off, which matches its "Text message" channel in the
        // listing.
        assertEquals("OFF", ((TextView) location.findViewById(R.id.tv_email_status)).getText().toString());
        assertEquals("ON", ((TextView) location.findViewById(R.id.tv_txt_message_status)).getText().toString());
    }

    @Test
    public void aRefusedTokenEndsThePullOfALocationAndOfTheList() throws Exception {
        pullRefused(openLocation(0));
        // With the refused token that pullRefused stored, the new listing's first load fails with
        // a message. Tapping OK clears that message, so the wait in pullRefused really waits for
        // the pull's own error.
        LocationsListingActivity listing = Robolectric.buildActivity(LocationsListingActivity.class).setup().get();
        waitFor(() -> message(listing) != null);
        ok(listing);
        pullRefused(listing);
    }
}
