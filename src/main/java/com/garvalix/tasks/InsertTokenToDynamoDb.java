/*
 * Reads the user id, device id and stored token when built, then posts them on the thread pool
 * with no callback and no use of the answer.
 */
package com.garvalix.tasks;

import android.os.AsyncTask;
import android.provider.Settings;

import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.msidergisi.MainActivity;
import com.garvalix.db.DbHelper;
import com.garvalix.utils.SharedPreferenceUtility;

/**
 * Sends the stored push token, with the user and the device, to the API.
 */
public class InsertTokenToDynamoDb extends AsyncTask<Void, Void, Void> {

    private final String userId;
    private final String magazineId;
    private final String deviceId;
    private final String token;

    public InsertTokenToDynamoDb(MainActivity activity, DbHelper dbHelper, String magazineId) {
        // These reads happen in the constructor, on the caller's thread, so the DB and preferences
        // are read before the task runs.
        this.userId = dbHelper.getUserDetails().getUserID();
        this.magazineId = magazineId;
        this.deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.token = SharedPreferenceUtility.getInstance(activity).getString("fcm_token", "");
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Failures are only printed; nothing retries.
            EvrorexService.getDetailedArticleServices().insertToken(userId, magazineId, deviceId, token).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
