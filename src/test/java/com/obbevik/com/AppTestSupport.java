package com.obbevik.com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in for a test class and waits for the app's asynchronous answers. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in in a process of its own, with fresh data: inside this JVM it
     * would sign its handshakes through the security provider that Robolectric puts first.
     */
    public static Process startServer() throws Exception {
        try (Socket busy = new Socket("127.0.0.1", 443)) {
            throw new IllegalStateException("port 443 is taken by another server");
        } catch (IOException free) {
            // nothing listens yet
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), BackendServer.class.getName()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return server;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    public static void stopServer(Process server) throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Grants what LoginActivity asks for, so its permission request does not start first. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR, Manifest.permission.CLEAR_APP_CACHE);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores the demo user's session, as a login does. */
    public static void signIn() {
        prefs().edit().putString("prefs_login", "{\"Token\":\"token-demo\",\"Gateway\":\"\"}").apply();
    }

    /** The text of the text view with this id under the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** Pulls the list down with a finger, as a user starts a refresh; returns the pull frame. */
    public static PtrFrameLayout pullDown(Activity activity) {
        PtrFrameLayout frame = activity.findViewById(R.id.rotate_header_list_view_frame);
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 420, MotionEvent.ACTION_UP, 100, 400, 0));
        return frame;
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
