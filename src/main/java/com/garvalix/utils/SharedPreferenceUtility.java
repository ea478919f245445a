/*
 * Wraps one private preferences file, "evrorex_preferences". Each getInstance call builds a new
 * wrapper, but every wrapper opens the same file through the application context. Writes use
 * apply(), so they are visible to reads at once and reach disk in the background.
 */
package com.garvalix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (fcm_token, purchase_type, isNewUser, uid, uuid, email, notifyID).
 */
public class SharedPreferenceUtility {

    private final SharedPreferences preferences;

    private SharedPreferenceUtility(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("evrorex_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferenceUtility getInstance(Context context) {
        return new SharedPreferenceUtility(context);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * A key that was never written reads as 0.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
