/*
 * Smoke-tests the packaged app under Robolectric. A helper finds the package's launcher activity
 * through the package manager and builds it. One test taps the login button with nothing entered
 * and checks the message. The other inflates every layout file in the source tree inside the
 * launched activity.
 */
package com.obbevik.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    /**
     * Resolves the launcher from the manifest rather than naming a class. asSubclass throws
     * ClassCastException if the component is not an Activity, and setup() drives it through
     * create, start and resume.
     */
    private Activity startLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obbevik.com");
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void launcherAsksForTheUsername() throws Exception {
        Activity login = startLauncher();
        login.findViewById(login.getResources().getIdentifier("btn_login", "id", "com.obbevik.com")).performClick();
        assertEquals("Username is required.", AppTestSupport.message(login));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = startLauncher();
        // The relative path resolves against the working directory, so the test must run from the
        // module directory; if the directory is absent, listFiles returns null and the next line
        // throws.
        File[] layouts = new File("src/main/res/layout").listFiles();
        // A floor of 70 files keeps a wrong or nearly empty directory from passing the loop with
        // nothing inflated.
        assertTrue(layouts.length >= 70);
        for (File file : layouts) {
            // Strips the extension to get the resource name, so "a.xml" looks up layout "a".
            String name = file.getName().replace(".xml", "");
            int id = activity.getResources().getIdentifier(name, "layout", "com.obbevik.com");
            try {
                // Attaching to a throwaway FrameLayout gives root views real parent layout params;
                // any failure is rethrown carrying the layout's name.
                LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                throw new AssertionError(name, e);
            }
        }
    }
}
