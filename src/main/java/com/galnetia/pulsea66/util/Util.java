/*
 * Static helpers: a typeface that is loaded once and shared, and a check that a device name has a
 * fixed prefix followed by something.
 */
package com.galnetia.pulsea66.util;

import android.content.Context;
import android.graphics.Typeface;

public final class Util {
    private static Typeface mTypeface = null;
    public static Typeface getTypeface(Context context)
    {
        if(mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/th.ttf");
        }
        return mTypeface;
    }
    public static boolean isEmptyName(String deviceName) {
        // True for null, for a name without the prefix, or for the bare prefix alone; the prefix
        // followed by "X" gives false.
        if(deviceName == null || !deviceName.startsWith("C01-A66_") || deviceName.substring("C01-A66_".length()).length() <= 0) {
            return true;
        }
        return false;
    }
}
