/*
 * A singleton read-only facade over one SharedPreferences file. getInstance must be called before
 * getString or getLong, because the preferences field is only assigned there.
 */
package com.gallavex.weibo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the Weibo login that AccessTokenKeeper keeps ("sina_weibo": SINA_UID,
 * SINA_ACCESS_TOKEN, SINA_EXPIRES_TIME).
 */
public class PreferenceUtil {

    private static final String PREFERENCES_NAME = "sina_weibo";
    private static PreferenceUtil instance = null;
    private SharedPreferences preferences;

    private PreferenceUtil() {
    }

    public static PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        // Looked up on every call, so the file of the given context is the one read.
        instance.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        return instance;
    }

    public String getString(String key, String defValue) {
        // Returns defValue when the key is absent. A stored value of a different type makes
        // SharedPreferences throw ClassCastException.
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
