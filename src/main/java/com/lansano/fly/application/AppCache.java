package com.lansano.fly.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value store of the app (token, user JSON, cached ad...), kept in
 * SharedPreferences. init must run first (HitApplication.onCreate).
 */
public class AppCache {

    private static final String PREFS_NAME = "fly_cache";

    private static SharedPreferences preferences = null;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            init(HitApplication.getInstance());
        }
        return preferences;
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        if (value == null) {
            removeString(key);
            return;
        }
        getPreferences().edit().putString(key, value).commit();
    }

    public static void removeString(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
