package com.obbevik.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in for a test class and waits for the app's asynchronous answers. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static BackendServer startServer() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        return server;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The text of the newest message dialog on the activity, or null when none shows. */
    public static String message(Activity activity) {
        ViewGroup overlay = activity.findViewById(R.id.rl_message);
        if (overlay == null || overlay.getVisibility() != View.VISIBLE || overlay.getChildCount() == 0) {
            return null;
        }
        View dialog = overlay.getChildAt(overlay.getChildCount() - 1);
        return ((TextView) dialog.findViewById(R.id.tv_message_text)).getText().toString();
    }
}
