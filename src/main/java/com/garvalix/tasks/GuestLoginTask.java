package com.garvalix.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.db.DbHelper;
import com.garvalix.model.UserDetails;
import com.garvalix.utils.EvrorexApp;
import com.garvalix.utils.SharedPreferenceUtility;

/**
 * Gets a guest account from the API for a buyer who is not logged in, so that the purchase has a
 * user: the guest goes into the DB, and the preferences mark it as a new user (isNewUser "1",
 * uid, uuid, email). params: device id, token, language, country code, device, app version,
 * magazine id. The bundle of the waiting purchase goes back to the listener.
 */
public class GuestLoginTask extends AsyncTask<String, Void, UserDetails> {

    public interface IGuestLoginCompleted {
        void onGuestLoginCompleted(Bundle bundle);

        void onGuestLoginFailed();
    }

    private final IGuestLoginCompleted listener;
    private final DbHelper dbHelper;
    private final Bundle bundle;

    public GuestLoginTask(IGuestLoginCompleted listener, DbHelper dbHelper, Bundle bundle, String[] params) {
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.bundle = bundle;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected UserDetails doInBackground(String... params) {
        try {
            UserDetails guest = EvrorexService.getDetailedArticleServices().guestLogin(params[0], params[1], params[2],
                    params[3], params[4], params[5], params[6]).execute().body();
            if (guest != null && guest.getUserID() != null && !guest.getUserID().isEmpty()) {
                dbHelper.insertUserDetails(guest);
                return guest;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(UserDetails guest) {
        if (guest == null) {
            listener.onGuestLoginFailed();
        } else {
            SharedPreferenceUtility preferences = SharedPreferenceUtility.getInstance(EvrorexApp.getContext());
            preferences.putString("isNewUser", "1");
            preferences.putString("uid", guest.getUserID());
            preferences.putString("uuid", guest.getUuid());
            preferences.putString("email", guest.getUsrEmail());
            listener.onGuestLoginCompleted(bundle);
        }
    }
}
