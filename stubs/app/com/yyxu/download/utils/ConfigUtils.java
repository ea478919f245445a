// Replacement for the download library's ConfigUtils: keeps download settings (such as an
// edition's title under "<url>title") in the app's SharedPreferences.
package com.yyxu.download.utils;

import android.content.Context;

public class ConfigUtils {

    private static final String PREFERENCES = "download_config";

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
