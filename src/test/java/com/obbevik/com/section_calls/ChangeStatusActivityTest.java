/*
 * Checks that ChangeStatusActivity, opened with an index into a call list that was never loaded,
 * turns a save into an error message instead of a crash. The test signs in without opening the
 * call log, picks the completed option, saves, and waits for the error and for the loading overlay
 * to hide.
 */
package com.obbevik.com.section_calls;

import static com.obbevik.com.AppTestSupport.message;
import static com.obbevik.com.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeStatusActivityTest extends OnPacificDevice {

    @Test
    public void saveWithoutTheCallShowsTheError() throws Exception {
        // Reopened after the app's process was gone: the call list it points into is empty
        AppTestSupport.signIn();
        // Index 0 and status Open are what a tap on the call log's first row would pass, but here
        // no list stands behind them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeStatusActivity.class)
                .putExtra("selected_index", 0).putExtra("call_status", "Open");
        ChangeStatusActivity screen = Robolectric.buildActivity(ChangeStatusActivity.class, intent).setup().get();
        screen.findViewById(R.id.rb_completed).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Could not receive Response.".equals(message(screen)));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_loading).getVisibility());
    }
}
