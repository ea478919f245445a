package com.evrorex.msidergisi;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalix.db.DbHelper;
import com.garvalix.model.UserDetails;
import com.garvalix.utils.SharedPreferenceUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestBase {

    @Test
    public void loggingInFromTheListStoresTheUserAndShowsWhatTheyBought() throws Exception {
        api.grantSingleIssue("501", "9006");
        MainActivity main = startApp(new Intent()).get();

        row(main, 1).findViewById(R.id.mobile_back_issue_preview_price_view).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        // The default is true, so this only passes if the tap asked LoginActivity for the login
        // form and not for registration.
        assertFalse(loginIntent.getBooleanExtra("isRegister", true));
        logIn(main, loginIntent, "reader@example.com", "secret1", null);

        // Polled, because the sync after login runs on a background task.
        waitUntil(() -> isOwned(main, 1));
        assertEquals("501", db().getUserDetails().getUserID());
        assertEquals("0", preference("isNewUser"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsAMessageAndLogsNobodyIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isRegister", false)).setup().get();

        fill(login, "reader@example.com", "", null);
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        fill(login, "reader@example.com", "wrong", null);
        waitUntil(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        // Exactly one login request means only the wrong password reached the API.
        assertEquals(1, api.requests().stream().filter(path -> path.equals("/api/user/login")).count());
        // The stored user id stays empty, so nobody was logged in.
        assertEquals("", db().getUserDetails().getUserID());
    }

    @Test
    public void loggingOutInSettingsReturnsTheListsToLoggedOut() throws Exception {
        logOutInSettings();
    }

    /**
     * The sw600dp qualifier makes Robolectric use the tablet layouts.
     */
    @Config(qualifiers = "sw600dp")
    @Test
    public void loggingOutInSettingsReturnsTheTabletListsToLoggedOut() throws Exception {
        logOutInSettings();
    }

    /**
     * Logs the user who bought November out; the free June and Starter Guide still read.
     */
    private void logOutInSettings() throws Exception {
        // The user and the purchase are written straight into the DB, so the app starts already
        // logged in and owning edition 9006.
        seedUser("501");
        db().insertPurchasedIssues(MainActivity.magazine_id, java.util.Collections.singletonList("9006"));
        MainActivity main = startApp(new Intent()).get();
        waitUntil(() -> isOwned(main, 1));
        DownloadTest.issueRow(main, "June 2026");

        logOutThroughSettings(main);
        assertEquals("", db().getUserDetails().getUserID());
        // Row 2 of the special issue list and the June issue row must still read after logout.
        assertTrue(isOwned(row((RecyclerView) main.findViewById(R.id.special_issue_list_view), 2)));
        assertTrue(isOwned(DownloadTest.issueRow(main, "June 2026")));
    }

    @Test
    public void loggingInAndOutBeforeTheSpecialIssuesArriveOnThePhone() throws Exception {
        logInAndOutWithoutSpecialIssues();
    }

    @Config(qualifiers = "sw600dp")
    @Test
    public void loggingInAndOutBeforeTheSpecialIssuesArriveOnTheTablet() throws Exception {
        logInAndOutWithoutSpecialIssues();
    }

    /**
     * Opens the main screen while the API is down, so that the special issues never arrive, then
     * logs in and out through Settings with the API back.
     */
    private void logInAndOutWithoutSpecialIssues() throws Exception {
        startApp(new Intent()).get().finish();
        api.stop();
        MainActivity main = openMain(new Intent()).get();
        api = ApiStandIn.start(apiPort());
        api.grantSingleIssue("501", "9006");

        Intent settingsIntent = openSettings(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.settings_login).performClick();
        logIn(settings, shadowOf(settings).getNextStartedActivity(), "reader@example.com", "secret1", null);
        settings.onBackPressed();
        // Passes the result of Settings to main, which should then show the purchase that came
        // with the login.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
        waitUntil(() -> isOwned(main, 1));

        logOutThroughSettings(main);
    }

    /**
     * Logs reader@example.com out in Settings and hands the result to main, until November no
     * longer reads there.
     */
    private static void logOutThroughSettings(MainActivity main) throws Exception {
        Intent settingsIntent = openSettings(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        assertEquals("reader@example.com", ((TextView) settings.findViewById(R.id.settings_user)).getText().toString());
        settings.findViewById(R.id.settings_logout).performClick();
        // The logout click sets LOGOUT_COMPLETED as the result at once. main only reacts once the
        // result is delivered on the next line.
        assertEquals(MainActivity.LOGOUT_COMPLETED, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
        waitUntil(() -> !isOwned(main, 1));
    }

    private static Intent openSettings(MainActivity main) {
        main.findViewById(R.id.settings_image_view).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aCouponFromTheLaunchIsRedeemedAfterLoggingInThroughSettings() throws Exception {
        // Launching with a coupon makes main open Settings with the coupon already in its field.
        MainActivity main = startApp(new Intent().putExtra("coupon", "FREEMONTH")).get();
        // Settings is started only after main's own async work finishes, so wait until it is
        // queued.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        assertEquals("FREEMONTH", ((EditText) settings.findViewById(R.id.settings_coupon)).getText().toString());

        settings.findViewById(R.id.settings_login).performClick();
        logIn(settings, shadowOf(settings).getNextStartedActivity(), "reader@example.com", "secret1", null);
        assertEquals("reader@example.com", ((TextView) settings.findViewById(R.id.settings_user)).getText().toString());
        settings.findViewById(R.id.settings_redeem).performClick();
        waitUntil(settings::isFinishing);
        // After the redeem, Settings finishes with SETTINGS_RESULT_CODE, and main reloads on it.
        assertEquals(MainActivity.SETTINGS_RESULT_CODE, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);

        // Row 0 is the header issue; it must read once the coupon is redeemed.
        waitUntil(() -> isOwned(main, 0));
    }

    /**
     * Each call opens a new DbHelper on the application, so it reads whatever the app has written
     * so far.
     */
    static DbHelper db() {
        return new DbHelper(RuntimeEnvironment.getApplication()).open();
    }

    static String preference(String key) {
        // A key that was never written reads as "".
        return SharedPreferenceUtility.getInstance(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    static void seedUser(String userId) {
        UserDetails user = new UserDetails();
        user.setUserID(userId);
        user.setUsrEmail("reader@example.com");
        // Only these fields are seeded; other user fields keep their defaults.
        user.setCountry_Code("TR");
        db().insertUserDetails(user);
    }

    /**
     * The issue list's row at position, scrolled into view.
     */
    static View row(MainActivity main, int position) throws Exception {
        return row((RecyclerView) main.findViewById(R.id.issue_list_view), position);
    }

    static View row(RecyclerView list, int position) throws Exception {
        // RecyclerView binds the row during a layout pass, and waitUntil idles the looper to run
        // it, so the holder can be null right after scrolling.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Whether the row reads instead of selling: the header shows its read section, other rows
     * the owned card.
     */
    static boolean isOwned(MainActivity main, int position) throws Exception {
        View row = row(main, position);
        // Position 0 is the header, which shows a read section instead of a card.
        return position == 0 ? row.findViewById(R.id.top_issue_Read_Layout).getVisibility() == View.VISIBLE
                : isOwned(row);
    }

    static boolean isOwned(View row) {
        // Checks only that the read text view exists in the row, not whether it is visible.
        return row.findViewById(R.id.tab_back_issue_read_textView) != null;
    }

    static void fill(LoginActivity login, String email, String password, String name) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // A null name leaves the name field alone, for the plain login form.
        if (name != null) {
            ((EditText) login.findViewById(R.id.login_name)).setText(name);
        }
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Logs in (or registers, with a name) on the LoginActivity that caller started, and hands its
     * result back to caller.
     */
    static void logIn(Activity caller, Intent loginIntent, String email, String password, String name)
            throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        fill(login, email, password, name);
        // LoginActivity finishes only after the API answers, on a background task.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.LOGIN_RESULT_CODE, shadowOf(login).getResultCode());
        // Passes the login result to the caller as the system would, so the caller's
        // onActivityResult runs.
        shadowOf(caller).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        // Checks that the intent the caller started was for LoginActivity.
        assertTrue(loginIntent.getComponent().getClassName().endsWith("LoginActivity"));
    }
}
