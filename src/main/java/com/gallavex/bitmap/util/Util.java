/*
 * Reports whether the device runs API level 11 (Honeycomb) or later.
 */
package com.gallavex.bitmap.util;

import android.os.Build;

public class Util {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
