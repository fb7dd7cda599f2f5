package com.obbevik.com.section_status;

import static com.obbevik.com.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.app.AppController;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps and server reads shared by the status, on-call and FAQ tests. */
public final class Screens {

    private Screens() {
    }

    /** Posts a form to an endpoint of the backend stand-in, as the app does, and returns the body. */
    public static String post(String name, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder("Token=token-demo");
        for (int i = 0; i < pairs.length; i += 2) {
            form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new URL("https://client.relayhub.example/api/" + name + ".aspx").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** The campaign's row of specials.aspx with these notes, or null. */
    public static JSONObject special(int campaignId, String notes) throws Exception {
        JSONArray specials = new JSONArray(post("specials", "CampaignID", "" + campaignId));
        for (int i = 0; i < specials.length(); i++) {
            if (specials.getJSONObject(i).getString("Notes").equals(notes)) {
                return specials.getJSONObject(i);
            }
        }
        return null;
    }

    /** A date format of the server's, in Pacific time. */
    public static java.text.SimpleDateFormat pacific(String pattern) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("America/Los_Angeles"));
        return format;
    }

    /** Minutes between a stored expiration and now plus these hours. */
    public static long minutesOff(String expiration, int hours) throws Exception {
        long expected = System.currentTimeMillis() + hours * 3600000L;
        return Math.abs(pacific("MM/dd/yyyy hh:mm:ss aa").parse(expiration).getTime() - expected) / 60000;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen that the activity started, waiting for it. */
    public static Intent next(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The campaign list of a section, as the side menu opens it, once its rows show. */
    public static CampaignListingActivity campaigns(String section) throws Exception {
        AppController.getInstance().campaign_section = section;
        CampaignListingActivity list = Robolectric.buildActivity(CampaignListingActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_status_listing);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        return list;
    }

    /** Opens the campaign at this position of a section's campaign list and returns the intent. */
    public static Intent pickCampaign(String section, int position) throws Exception {
        CampaignListingActivity list = campaigns(section);
        row(list, R.id.rv_status_listing, position).findViewById(R.id.rl_main).performClick();
        return next(list);
    }

    /** The view shown for an adapter position, after a layout pass. */
    public static View row(Activity activity, int list, int position) {
        RecyclerView rows = activity.findViewById(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pulls the list down as far as a refresh needs: the frame asks the screen's handler whether
     * the list may be pulled and then starts the refresh. (The frame's own scrolling reposts
     * itself until its animation time has passed, which a paused looper never reaches.)
     */
    public static void pullToRefresh(Activity activity) throws Exception {
        PtrFrameLayout frame = activity.findViewById(R.id.rotate_header_list_view_frame);
        java.lang.reflect.Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        field.setAccessible(true);
        PtrHandler handler = (PtrHandler) field.get(frame);
        if (!handler.checkCanDoRefresh(frame, frame.getContentView(), frame.getHeaderView())) {
            throw new AssertionError("the list cannot be pulled down");
        }
        handler.onRefreshBegin(frame);
    }

    /** The texts of one view id in every row of a list. */
    public static java.util.List<String> texts(Activity activity, int list, int id) {
        RecyclerView rows = activity.findViewById(list);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(activity, list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Sets the open date dialog to the day and confirms it. */
    public static void pickDate(java.util.Calendar day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Sets the open time dialog and confirms it. */
    public static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
