/*
 * Robolectric tests of buying issues and subscriptions through web payment and in-app billing, and
 * of the guest account that a purchase made without login creates. IabHelper.setTestPurchase sets
 * the SKU and price the billing helper offers, and the After method clears it so each test starts
 * with nothing for sale. payOnTheWeb simulates a web payment: it loads the payment screen, reports
 * a result page to its WebViewClient, then hands the result to main. Billing purchases are
 * simulated by receiveResult on the purchase intent. Each api grant comes before its success
 * result, so the list that follows can show the item as owned.
 */
package com.evrorex.msidergisi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.googleinappbilling.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evrorex.msidergisi.AccountsTest.db;
import static com.evrorex.msidergisi.AccountsTest.isOwned;
import static com.evrorex.msidergisi.AccountsTest.logIn;
import static com.evrorex.msidergisi.AccountsTest.preference;
import static com.evrorex.msidergisi.AccountsTest.row;
import static com.evrorex.msidergisi.AccountsTest.seedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestBase {

    /**
     * Action of the intent that starts a billing purchase; nextStarted accepts it in place of a
     * component name.
     */
    private static final String PURCHASE_ACTION = "com.googleinappbilling.util.PURCHASE";

    @After
    public void sellNothing() {
        // A null SKU and price reset the billing test purchase, so the next test does not inherit
        // it.
        IabHelper.setTestPurchase(null, null);
    }

    @Test
    public void offersShowLocalPricesAndAWebSubscriptionIsSyncedIntoTheList() throws Exception {
        seedUser("501");
        MainActivity main = startApp(new Intent()).get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The popup's claim button starts the payment with duration 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.subscribe_popup_claim_button).performClick();
        assertEquals("2", nextStarted(main, "PaymentActivity").getStringExtra("subscDuration"));

        row(main, 0).findViewById(R.id.top_issue_preview_subscribe).performClick();
        ViewGroup offers = offers(main);
        // Four subscription offers, each a duration and its TRY price separated by two spaces.
        assertEquals(Arrays.asList("1 Month  TRY 85.90", "3 Months  TRY 241.15", "6 Months  TRY 448.15",
                "1 Year  TRY 827.65"), texts(offers));
        // The third offer, 6 months, is paid with duration code 5 and a USD price.
        offers.getChildAt(2).performClick();
        Intent payment = nextStarted(main, "PaymentActivity");
        assertEquals("5", payment.getStringExtra("subscDuration"));
        assertEquals("USD 12.99", payment.getStringExtra("editionPrice"));

        // The API records the subscription before the success page, so the sync that follows finds
        // it.
        api.grantSubscription("501", MainActivity.magazine_id, "5");
        assertEquals(MainActivity.SUBSCRIPTION_RESULT_CODE, payOnTheWeb(main, payment, "success"));
        waitUntil(() -> isOwned(main, 0));
    }

    @Test
    public void aWebPaymentOnlySucceedsOnTheSuccessPage() throws Exception {
        seedUser("501");
        MainActivity main = startApp(new Intent()).get();
        View price = row(main, 1).findViewById(R.id.mobile_back_issue_preview_price_view);
        // The price view shows BUY until its price loads.
        waitUntil(() -> !texts(price).contains("BUY"));
        price.performClick();
        Intent payment = nextStarted(main, "PaymentActivity");
        assertEquals("9006", payment.getStringExtra("issueId"));

        // Cancel returns 102 and failure returns -101, and neither makes the issue owned.
        assertEquals(102, payOnTheWeb(main, payment, "cancel"));
        assertEquals(-101, payOnTheWeb(main, payment, "failure"));
        assertFalse(isOwned(main, 1));
        api.grantSingleIssue("501", "9006");
        // Only the success page returns the single-issue result, once the API holds the grant.
        assertEquals(MainActivity.SINGLE_ISSUE_PAYMENT_RESULT_CODE, payOnTheWeb(main, payment, "success"));
        waitUntil(() -> isOwned(main, 1));
    }

    @Test
    public void aGoogleIssuePurchaseIsRecordedAndSynced() throws Exception {
        seedUser("501");
        // Billing offers the tier2 SKU at TRY 99.99, the text that buyIssueThroughGoogle waits
        // for.
        IabHelper.setTestPurchase("com.evrorex.tier2", "TRY 99.99");
        MainActivity main = startApp(new Intent()).get();
        Intent buy = buyIssueThroughGoogle(main);

        // The purchase intent is passed back as its own result data.
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, buy);
        waitUntil(() -> isOwned(main, 1));
    }

    @Test
    public void aFlagOtherThanOneShowsThatThePurchaseFailed() throws Exception {
        // The failure message below is expected for user 999's purchase, while the same flow for
        // user 501 ends owned.
        seedUser("999");
        IabHelper.setTestPurchase("com.evrorex.tier2", "TRY 99.99");
        MainActivity main = startApp(new Intent()).get();
        Intent buy = buyIssueThroughGoogle(main);

        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, buy);
        waitUntil(() -> texts(main.findViewById(R.id.issue_coordinator)).contains("Purchase failed, please try again"));
        assertFalse(isOwned(main, 1));
    }

    @Test
    public void aGuestWhoSubscribesThroughGoogleRegistersBeforeReadingAndKeepsTheSubscription() throws Exception {
        IabHelper.setTestPurchase("com.evrorex.sub.1month", "USD 2.49");
        MainActivity main = startApp(new Intent()).get();
        Intent buy = subscribeAsGuest(main);
        // Subscribing as a guest creates a user and sets isNewUser to 1 before any purchase result
        // arrives.
        assertEquals("1", preference("isNewUser"));

        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, buy);
        waitUntil(() -> isOwned(main, 0));
        // Reading as a guest opens the auto-login dialog, whose positive button leads to
        // registration.
        row(main, 0).findViewById(R.id.top_issue_read_Layout_read).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Autologin Fragment") != null);
        Dialog autoLogin = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("Autologin Fragment")).getDialog();
        ((AlertDialog) autoLogin).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent register = nextStarted(main, "LoginActivity");
        assertTrue(register.getBooleanExtra("isRegister", false));
        // Kept to check that registration keeps the guest's id.
        String guestId = db().getUserDetails().getUserID();
        logIn(main, register, "new@example.com", "secret2", "New Reader");

        assertEquals("new@example.com", db().getUserDetails().getUsrEmail());
        // Registration updates the email but keeps the guest's id, and isNewUser drops to 0.
        assertEquals(guestId, db().getUserDetails().getUserID());
        assertEquals("0", preference("isNewUser"));
        // A fresh start still shows the subscription as owned.
        MainActivity reopened = startApp(new Intent()).get();
        waitUntil(() -> isOwned(reopened, 0));
    }

    @Test
    public void aCancelledGooglePurchaseResetsTheNewGuest() throws Exception {
        IabHelper.setTestPurchase("com.evrorex.sub.1month", "USD 2.49");
        MainActivity main = startApp(new Intent()).get();
        Intent buy = subscribeAsGuest(main);
        // A guest id exists while the purchase is pending.
        assertFalse(db().getUserDetails().getUserID().isEmpty());

        // Cancelling with no data clears the guest id and the new-user flag.
        shadowOf(main).receiveResult(buy, Activity.RESULT_CANCELED, null);
        assertEquals("", db().getUserDetails().getUserID());
        assertEquals("0", preference("isNewUser"));
    }

    private static Intent nextStarted(MainActivity main, String activity) throws Exception {
        // Peek waits without consuming, and get then takes the same intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Passes if the action matches, as billing purchases do, or if the component class name
        // ends with the given simple name.
        assertTrue(next.toString(), activity.equals(next.getAction()) || next.getComponent() != null
                && next.getComponent().getClassName().endsWith("." + activity));
        return next;
    }

    private static ViewGroup offers(MainActivity main) throws Exception {
        // Found by its tag once the offers fragment has been added.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("SubscriptionFragment") != null);
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("SubscriptionFragment");
        ViewGroup offers = (ViewGroup) fragment.getView().findViewById(R.id.subscription_offers);
        // The offers fill in after their prices load, one child per duration.
        waitUntil(() -> offers.getChildCount() == 4);
        return offers;
    }

    /**
     * The payment service reaches its result page: PaymentActivity's result, handed to main.
     */
    private static int payOnTheWeb(MainActivity main, Intent payment, String page) {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.payment_webview);
        // Reports the start of the result page to the WebViewClient, and the payment activity's
        // result code and intent are read right after.
        shadowOf(webView).getWebViewClient().onPageStarted(webView,
                "https://payment.publisher.example/android/" + page + ".php", null);
        int resultCode = shadowOf(activity).getResultCode();
        // main handles the result as if PaymentActivity had returned it.
        shadowOf(main).receiveResult(payment, resultCode, shadowOf(activity).getResultIntent());
        return resultCode;
    }

    private static Intent buyIssueThroughGoogle(MainActivity main) throws Exception {
        TextView price = (TextView) row(main, 1).findViewById(R.id.mobile_back_issue_preview_price_view);
        // The price view shows the billing price once the SKU details load.
        waitUntil(() -> price.getText().toString().equals("TRY 99.99"));
        price.performClick();
        return nextStarted(main, PURCHASE_ACTION);
    }

    private static Intent subscribeAsGuest(MainActivity main) throws Exception {
        row(main, 0).findViewById(R.id.top_issue_preview_subscribe).performClick();
        ViewGroup offers = offers(main);
        // The first offer shows the billing test price.
        assertEquals("1 Month  USD 2.49", texts(offers).get(0));
        offers.getChildAt(0).performClick();
        return nextStarted(main, PURCHASE_ACTION);
    }
}
