package com.obbevik.com.section_locations;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.prefs;
import static com.obbevik.com.section_locations.ClosedTimesActivityTest.openClosedTimes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;
import com.obbevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddClosedTimesActivityTest extends WithBackend {

    @Before
    public void login() {
        prefs().edit().putString("prefs_login", "{\"Token\":\"token-demo\",\"Gateway\":\"\"}").apply();
    }

    @Test
    public void fromNotBeforeToIsRefusedAndNothingSent() throws Exception {
        ClosedTimesActivity screen = openClosedTimes(1);
        screen.findViewById(R.id.btn_add_closed_time).performClick();
        AddClosedTimesActivity add = Robolectric.buildActivity(AddClosedTimesActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Your From time must be before your To time.", message(add));
        assertEquals(View.GONE, add.findViewById(R.id.rl_loading).getVisibility());
        assertFalse(add.isFinishing());
    }
}
