/*
 * Collects the email, the password and, when registering, a name, then runs LoginTask off the main
 * thread. On success the task stores the returned user, and the screen chains two syncs: the
 * subscription sync's callback starts the single-issue sync, and that sync's callback sets the
 * result and finishes. On failure the API's message, or a generic one, is shown and the user stays
 * on the screen. The task holds the activity only weakly.
 */
package com.evrorex.msidergisi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dci.evrorex.retrofit.ApiServices;
import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Flag;
import com.garvalix.model.UserDetails;
import com.garvalix.tasks.SyncUserData;
import com.garvalix.utils.SharedPreferenceUtility;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Locale;

import retrofit2.Response;

/**
 * Logs the user in with email and password, or registers a new account (with a name) when the
 * extra isRegister is true. The API's user goes into the DB, isNewUser is cleared, the user's
 * purchases are brought into the DB, and the screen returns MainActivity.LOGIN_RESULT_CODE.
 */
public class LoginActivity extends AppCompatActivity implements SyncUserData.ISyncUserPurchase {

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText nameEditText;
    private boolean isRegister;
    private DbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The helper is opened here and also handed to LoginTask and both syncs.
        dbHelper = new DbHelper(this);
        dbHelper.open();
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        emailEditText = (EditText) findViewById(R.id.login_email);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        nameEditText = (EditText) findViewById(R.id.login_name);
        nameEditText.setVisibility(isRegister ? View.VISIBLE : View.GONE);
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setText(isRegister ? R.string.register : R.string.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        String name = nameEditText.getText().toString().trim();
        // A name is needed only when registering; the password is not trimmed, so spaces in it
        // count.
        if (email.isEmpty() || password.isEmpty() || (isRegister && name.isEmpty())) {
            Toast.makeText(this, R.string.login_empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the stored user's country when there is one, else the device locale's country,
        // which can itself be empty.
        String countryCode = dbHelper.getUserDetails().getCountry_Code();
        if (countryCode.isEmpty()) {
            countryCode = Locale.getDefault().getCountry();
        }
        // A guest who registers keeps the guest's account and purchases.
        String guestId = SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0").equals("1")
                ? dbHelper.getUserDetails().getUserID() : null;
        // Arguments follow the order doInBackground reads them: s[0] email, s[1] password, s[2]
        // name, s[3] country, s[4] guest id; a login uses only the first two.
        new LoginTask(this, dbHelper, isRegister).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                email, password, name, countryCode, guestId);
    }

    private void onLoginCompleted(String failureMessage) {
        // The task can end after the user has left the screen; a finishing activity skips both the
        // toast and the sync.
        if (isFinishing()) {
            return;
        }
        // null means success; "" means a failure without a message, which is shown as
        // login_failed.
        if (failureMessage == null) {
            SharedPreferenceUtility.getInstance(this).putString("isNewUser", "0");
            // Clearing isNewUser first means a later registration on this device no longer sends a
            // guest id.
            new SyncUserData(this, null, dbHelper, MainActivity.magazine_id, true).starSyncingSubscriptions();
        } else {
            Toast.makeText(this, failureMessage.isEmpty() ? getString(R.string.login_failed) : failureMessage,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSubscriptionSyncCompleted() {
        // The single-issue sync starts only after the subscription sync has reported back.
        new SyncUserData(this, null, dbHelper, MainActivity.magazine_id, false).starSyncingSingleIssue();
    }

    @Override
    public void onSingleIssueSyncCompleted() {
        // Finishes only once both syncs have called back.
        setResult(MainActivity.LOGIN_RESULT_CODE);
        finish();
    }

    /**
     * Asks the API with email, password, name, country code and the guest's id; the result is null on success,
     * else the API's message ("" when it gave none).
     */
    private static class LoginTask extends AsyncTask<String, Void, String> {

        private final WeakReference<LoginActivity> activityRef;
        /**
         * The activity's open helper is shared, and the task writes the user from its background
         * thread.
         */
        private final DbHelper dbHelper;
        private final boolean isRegister;

        LoginTask(LoginActivity activity, DbHelper dbHelper, boolean isRegister) {
            activityRef = new WeakReference<>(activity);
            this.dbHelper = dbHelper;
            this.isRegister = isRegister;
        }

        @Override
        protected String doInBackground(String... s) {
            ApiServices api = EvrorexService.getDetailedArticleServices();
            try {
                // execute() blocks this worker thread until the HTTP answer arrives.
                Response<UserDetails> response = isRegister ? api.register(s[0], s[1], s[2], s[3], s[4]).execute()
                        : api.login(s[0], s[1]).execute();
                // Only a successful answer with a parsed body counts as success and replaces the
                // stored user.
                if (response.isSuccessful() && response.body() != null) {
                    dbHelper.insertUserDetails(response.body());
                    return null;
                }
                // A failed answer's error body is read as a Flag to get the API's message; any
                // read, parse or network error falls through to the catch below.
                Flag flag = new Gson().fromJson(response.errorBody().string(), Flag.class);
                return flag != null && flag.getMessage() != null ? flag.getMessage() : "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String failureMessage) {
            // The reference is empty once the activity has been collected, and the result is then
            // dropped.
            if (activityRef.get() != null) {
                activityRef.get().onLoginCompleted(failureMessage);
            }
        }
    }
}
