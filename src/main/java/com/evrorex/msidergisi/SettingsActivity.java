/*
 * Reads the stored user to decide which of the login and logout buttons to show. Login goes
 * through LoginActivity for a result, and logout overwrites the stored user with a blank one and
 * clears the saved ids before finishing. Redeem sends the coupon through RedeemTask. A flag of "1"
 * starts only the subscription sync, whose callback sets the result and closes the screen.
 */
package com.evrorex.msidergisi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Flag;
import com.garvalix.model.UserDetails;
import com.garvalix.tasks.SyncUserData;
import com.garvalix.utils.SharedPreferenceUtility;

import java.lang.ref.WeakReference;

/**
 * Shows the user and lets them log out, log in (through LoginActivity) or redeem a coupon, which
 * the extra "coupon" fills in. Returns MainActivity.LOGOUT_COMPLETED after a logout, and
 * SETTINGS_RESULT_CODE once a login or a redeemed coupon changed what the user owns.
 */
public class SettingsActivity extends AppCompatActivity implements SyncUserData.ISyncUserPurchase {

    private DbHelper dbHelper;
    private TextView userTextView;
    private Button loginButton;
    private Button logoutButton;
    private EditText couponEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        dbHelper = new DbHelper(this);
        dbHelper.open();
        userTextView = (TextView) findViewById(R.id.settings_user);
        loginButton = (Button) findViewById(R.id.settings_login);
        logoutButton = (Button) findViewById(R.id.settings_logout);
        couponEditText = (EditText) findViewById(R.id.settings_coupon);
        // A coupon extra only fills in the field; nothing is redeemed until the button is pressed.
        if (getIntent().hasExtra("coupon")) {
            couponEditText.setText(getIntent().getStringExtra("coupon"));
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(SettingsActivity.this, LoginActivity.class);
                // isRegister false makes LoginActivity show the login form without the name field.
                loginIntent.putExtra("isRegister", false);
                startActivityForResult(loginIntent, MainActivity.LOGIN_REQUEST_CODE);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        findViewById(R.id.settings_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String coupon = couponEditText.getText().toString().trim();
                // A blank coupon sends nothing and shows nothing.
                if (!coupon.isEmpty()) {
                    // The user id is read at click time, so it reflects a login done from this
                    // screen.
                    new RedeemTask(SettingsActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            dbHelper.getUserDetails().getUserID(), coupon);
                }
            }
        });
        showUser();
    }

    private void showUser() {
        UserDetails userDetails = dbHelper.getUserDetails();
        // A user counts as logged in only with an id that is neither empty nor "0"; an id of "0"
        // shows not_logged_in and the login button.
        boolean isLoggedIn = !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0");
        userTextView.setText(isLoggedIn ? userDetails.getUsrEmail() : getString(R.string.not_logged_in));
        loginButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        logoutButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    private void logout() {
        // A new, blank UserDetails is stored in place of the user before the preferences are
        // cleared.
        dbHelper.insertUserDetails(new UserDetails());
        SharedPreferenceUtility preferences = SharedPreferenceUtility.getInstance(this);
        preferences.putString("uid", "");
        preferences.putString("uuid", "");
        preferences.putString("email", "");
        // "0" stops a later registration from sending a guest id, because LoginActivity does so
        // only for "1".
        preferences.putString("isNewUser", "0");
        setResult(MainActivity.LOGOUT_COMPLETED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed login changes the result; a cancelled one keeps any result set before.
        if (requestCode == MainActivity.LOGIN_REQUEST_CODE && resultCode == MainActivity.LOGIN_RESULT_CODE) {
            // The result is set without finishing, so the user sees the refreshed account and can
            // still redeem a coupon.
            setResult(MainActivity.SETTINGS_RESULT_CODE);
            showUser();
        }
    }

    private void onCouponRedeemed(Flag flag) {
        if (isFinishing()) {
            return;
        }
        // The API's message is shown for success and failure alike; a null Flag, from a network
        // error or an unsuccessful answer, shows network_toast.
        if (flag != null && flag.getMessage() != null) {
            Toast.makeText(this, flag.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.network_toast, Toast.LENGTH_LONG).show();
        }
        // Only flag "1" starts a sync, and only the subscription sync runs here, since
        // onSingleIssueSyncCompleted does nothing.
        if (flag != null && "1".equals(flag.getFlag())) {
            new SyncUserData(this, null, dbHelper, MainActivity.magazine_id, true).starSyncingSubscriptions();
        }
    }

    @Override
    public void onSubscriptionSyncCompleted() {
        // Reached after a redeemed coupon's sync; the screen closes with the result.
        setResult(MainActivity.SETTINGS_RESULT_CODE);
        finish();
    }

    @Override
    public void onSingleIssueSyncCompleted() {
    }

    /**
     * Redeems the coupon (user id, coupon) for this magazine with the API.
     */
    private static class RedeemTask extends AsyncTask<String, Void, Flag> {

        private final WeakReference<SettingsActivity> activityRef;

        RedeemTask(SettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Flag doInBackground(String... s) {
            try {
                // body() is null for an unsuccessful answer, and onCouponRedeemed treats that null
                // like a network error.
                return EvrorexService.getDetailedArticleServices().redeemCoupon(s[0], MainActivity.magazine_id, s[1])
                        .execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Flag flag) {
            // If the activity has been collected, the answer is dropped.
            if (activityRef.get() != null) {
                activityRef.get().onCouponRedeemed(flag);
            }
        }
    }
}
