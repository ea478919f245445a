/*
 * Static helpers over the platform: converting dp to pixels, checking whether a package is
 * installed, checking the network, and reading the app's own version code.
 */
package com.garvalix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class Utility {

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi / 160. For example, 16 dp at 480 dpi gives 16 × 3 = 48 px. The
        // float cast keeps fractions, so 240 dpi gives a factor of 1.5.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which is turned into false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that reads as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 if the app's own package cannot be found.
            return 0;
        }
    }
}
