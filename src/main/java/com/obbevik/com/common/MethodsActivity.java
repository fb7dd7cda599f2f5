package com.obbevik.com.common;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.obbevik.com.adapter.CallListingAdapterR2;
import com.obbevik.com.app.AppConstants;
import com.obbevik.com.app.AppController;
import com.obbevik.com.model.CallField;
import com.obbevik.com.model.CampaignFilter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: keyboard, colors, validation, the filter date ranges, time zone
 * offsets and lookups in the selected call, the campaigns and the device's contacts.
 */
public class MethodsActivity extends MessagesActivity {

    /**
     * Pattern and zone of every date text sent as FromDate and ToDate and stored in the filter
     * preferences.
     */
    private static final String FILTER_DATE_PATTERN = "MM/dd/yyyy hh:mm:ss aa";
    private static final String FILTER_DATE_ZONE = "America/Los_Angeles";

    /**
     * A null view hides whatever keyboard this window shows.
     */
    public void hideKeyboard(View view) {
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public int getColorWrapper(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Height of the system status bar in pixels, or 0 when the system has no such dimension.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Comma-separated addresses, each trimmed before the check. An empty part, as in "a@b.com,",
     * makes the whole text invalid.
     */
    public boolean isEmailsValid(String emails) {
        for (String email : emails.split(",", -1)) {
            if (!isEmailValid(email.trim())) {
                return false;
            }
        }
        return true;
    }

    //// Filter dates, as "MM/dd/yyyy hh:mm:ss aa" in Los Angeles time

    /**
     * 12:00:00 AM of today moved by days, so 0 is the start of today and -1 the start of
     * yesterday.
     */
    public String getTodayStartDate(int days) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(FILTER_DATE_ZONE), Locale.US);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        setStartOfDay(calendar);
        return formatFilterDate(calendar);
    }

    /**
     * 11:59:59 PM of today.
     */
    public String getTodayEndDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(FILTER_DATE_ZONE), Locale.US);
        setEndOfDay(calendar);
        return formatFilterDate(calendar);
    }

    /**
     * 12:00:00 AM of the first day of this month moved by months, so -1 is the start of last
     * month.
     */
    public String getMonthStartDate(int months) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(FILTER_DATE_ZONE), Locale.US);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        setStartOfDay(calendar);
        return formatFilterDate(calendar);
    }

    /**
     * 11:59:59 PM of the last day of this month moved by months.
     */
    public String getMonthEndDate(int months) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(FILTER_DATE_ZONE), Locale.US);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        setEndOfDay(calendar);
        return formatFilterDate(calendar);
    }

    /**
     * Start of the range that FiltersActivity.setDate gives the named period. Any other name, such
     * as "Date range", gives "" so the caller uses the stored custom start.
     */
    public String getFilterStartDate(String filter_time_name) {
        if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_default)) {
            return getTodayStartDate(0);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_pre)) {
            return getTodayStartDate(-1);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_7)) {
            return getTodayStartDate(-6);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_15)) {
            return getTodayStartDate(-14);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_30)) {
            return getTodayStartDate(-29);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_45)) {
            return getTodayStartDate(-44);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_this_month)) {
            return getMonthStartDate(0);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_last_month)) {
            return getMonthStartDate(-1);
        }
        return "";
    }

    /**
     * End of the range that FiltersActivity.setDate gives the named period. "Yesterday" ends at
     * 12:00:00 AM today, as there. Any other name gives "".
     */
    public String getFilterEndDate(String filter_time_name) {
        if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_pre)) {
            return getTodayStartDate(0);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_last_month)) {
            return getMonthEndDate(-1);
        } else if (filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_default)
                || filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_7)
                || filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_15)
                || filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_30)
                || filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_45)
                || filter_time_name.equalsIgnoreCase(AppConstants.filter_time_name_this_month)) {
            return getTodayEndDate();
        }
        return "";
    }

    private static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static void setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static String formatFilterDate(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FILTER_DATE_PATTERN, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(FILTER_DATE_ZONE));
        return simpleDateFormat.format(calendar.getTime());
    }

    //// Time zones

    /**
     * Milliseconds to add to a Los Angeles time to get the wall-clock time of the named zone
     * (EST, CST, MST, PST or HST), for example 10800000 for EST. Daylight saving is taken as it
     * is now, so HST is -7200000 in winter and -10800000 in summer. Any other name gives 0.
     */
    public long getTimeZone(String time_zone) {
        TimeZone timeZone = getUSTimeZone(time_zone);
        if (timeZone == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        return timeZone.getOffset(now) - TimeZone.getTimeZone("America/Los_Angeles").getOffset(now);
    }

    /**
     * Milliseconds to add to a UTC time to get the wall-clock time of the named zone, as it is
     * now: EST gives -18000000 in winter and -14400000 in summer. Any other name gives 0.
     */
    public long getTimeZoneFromUTC(String time_zone) {
        TimeZone timeZone = getUSTimeZone(time_zone);
        if (timeZone == null) {
            return 0;
        }
        return timeZone.getOffset(System.currentTimeMillis());
    }

    private static TimeZone getUSTimeZone(String time_zone) {
        if ("EST".equalsIgnoreCase(time_zone)) {
            return TimeZone.getTimeZone("America/New_York");
        } else if ("CST".equalsIgnoreCase(time_zone)) {
            return TimeZone.getTimeZone("America/Chicago");
        } else if ("MST".equalsIgnoreCase(time_zone)) {
            return TimeZone.getTimeZone("America/Denver");
        } else if ("PST".equalsIgnoreCase(time_zone)) {
            return TimeZone.getTimeZone("America/Los_Angeles");
        } else if ("HST".equalsIgnoreCase(time_zone)) {
            return TimeZone.getTimeZone("Pacific/Honolulu");
        }
        return null;
    }

    //// Lookups

    /**
     * Value of the selected call's field with this name, ignoring case, from
     * AppController.callFieldArrayList; "" when there is no such field.
     */
    public String getFieldValue(String name) {
        for (CallField callField : AppController.getInstance().callFieldArrayList) {
            if (callField.getName().equalsIgnoreCase(name)) {
                return callField.getValue();
            }
        }
        return "";
    }

    /**
     * Name of the campaign with this ID in AppController.campaignFilterArrayList, or "".
     */
    public String getCampaignNameFromID(int campaign_id) {
        for (CampaignFilter campaignFilter : AppController.getInstance().campaignFilterArrayList) {
            if (campaignFilter.getCampaignID() == campaign_id) {
                return campaignFilter.getCampaignName();
            }
        }
        return "";
    }

    /**
     * UTF-8 bytes of the text in Base64, on one line.
     */
    public String getBase64(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Position of the first Geocoder match for the address, or null when there is none or the
     * lookup fails.
     */
    public LatLng getLocationFromAddress(Context context, String address) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address location = addresses.get(0);
            return new LatLng(location.getLatitude(), location.getLongitude());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Whether any of the device's contacts has this phone number. Needs READ_CONTACTS.
     */
    public boolean contactExists(String number) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID};
        Cursor cursor = getContentResolver().query(lookupUri, projection, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    //// Recording download

    /**
     * The path of the single recording file, current_call.mp3, which CallListingAdapterR2 also
     * downloads into; any existing copy is deleted first.
     */
    public String createFile() {
        return CallListingAdapterR2.createFile(this);
    }

    /**
     * Same text as CallListingAdapterR2.convertBytesToSuitableUnit, for example "1.5 KBs".
     */
    public static String convertBytesToSuitableUnit(long byteCount) {
        return CallListingAdapterR2.convertBytesToSuitableUnit(byteCount);
    }
}
