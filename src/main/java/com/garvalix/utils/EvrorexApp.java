package com.garvalix.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the API client and the folder that downloads and
 * images are saved under.
 */
public class EvrorexApp extends Application {

    public static String ROOT_DIRECTORY;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ROOT_DIRECTORY = getFilesDir().getAbsolutePath();
    }

    public static Context getContext() {
        return context;
    }
}
