package com.obbevik.com.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the app's assets, each file only once per process.
 */
public class ApplyFonts {

    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * font_name is the file's path inside assets, such as "arial.ttf".
     */
    public static synchronized Typeface getTypeface(Context context, String font_name) {
        Typeface typeface = typefaces.get(font_name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font_name);
            typefaces.put(font_name, typeface);
        }
        return typeface;
    }
}
