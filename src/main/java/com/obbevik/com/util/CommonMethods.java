package com.obbevik.com.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * Static helpers that need no activity: time left until an expiry, contact photos and asset
 * files.
 */
public class CommonMethods {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Time from now until later in whole days, hours and minutes, leaving out leading zero units:
     * 1 day 2 hours 5 minutes gives "1 day 2 hours 5 minutes", 45 minutes gives "45 minutes".
     * Seconds are dropped, and a later that is not after now gives "0 minutes".
     */
    public static String getDateDifference(Date now, Date later) {
        long difference = Math.max(0, later.getTime() - now.getTime());

        long days = difference / DAY;
        difference = difference % DAY;
        long hours = difference / HOUR;
        difference = difference % HOUR;
        long minutes = difference / MINUTE;

        StringBuilder result = new StringBuilder();
        if (days > 0) {
            result.append(days).append(days == 1 ? " day " : " days ");
        }
        if (days > 0 || hours > 0) {
            result.append(hours).append(hours == 1 ? " hour " : " hours ");
        }
        result.append(minutes).append(minutes == 1 ? " minute" : " minutes");
        return result.toString();
    }

    /**
     * Photo of the first contact that has this email address, or null when there is no such
     * contact or it has no photo. Needs READ_CONTACTS.
     */
    public static Uri getContactImageWithEmail(Context context, String email) {
        String[] projection = {ContactsContract.CommonDataKinds.Email.PHOTO_URI};
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?",
                new String[]{email},
                null);
        return getPhotoUri(cursor);
    }

    /**
     * Photo of the first contact that has this phone number, or null when there is no such
     * contact or it has no photo. Needs READ_CONTACTS.
     */
    public static Uri getContactImageWithPhone(Context context, String phone) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        String[] projection = {ContactsContract.PhoneLookup.PHOTO_URI};
        Cursor cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
        return getPhotoUri(cursor);
    }

    /**
     * Reads the photo column of the first row and closes the cursor.
     */
    private static Uri getPhotoUri(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                String photo_uri = cursor.getString(0);
                if (photo_uri != null) {
                    return Uri.parse(photo_uri);
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The whole asset file as UTF-8 text, or null when it cannot be read.
     */
    public static String loadJSONFromAsset(Context context, String file_name) {
        try {
            InputStream inputStream = context.getAssets().open(file_name);
            byte[] buffer = new byte[inputStream.available()];
            int read = 0;
            while (read < buffer.length) {
                int count = inputStream.read(buffer, read, buffer.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            inputStream.close();
            return new String(buffer, 0, read, Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }
}
