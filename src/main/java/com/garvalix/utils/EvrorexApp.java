package com.garvalix.utils;

import android.app.Application;
import android.content.Context;

import com.evrorex.msidergisi.R;
import com.flurry.android.FlurryAgent;

/**
 * The application: keeps its context for the API client and the folder that downloads and
 * images are saved under, and starts Flurry with the flurry_api_key setting.
 */
public class EvrorexApp extends Application {

    public static String ROOT_DIRECTORY;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ROOT_DIRECTORY = getFilesDir().getAbsolutePath();
        new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
    }

    public static Context getContext() {
        return context;
    }
}
