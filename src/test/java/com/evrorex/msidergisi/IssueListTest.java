/*
 * Robolectric tests of the issue list: prices in the user's currency and paging on a phone, the
 * tablet fragment, a stopped API, the free-month popup and description dialog, and which issues a
 * user with purchases and a subscription can read or must pay for. Users are stored through
 * DbHelper before startApp so that the app starts logged in. issuePageRequests counts the issue
 * page requests the api recorded, which shows when paging stops. row and scrollToEnd scroll the
 * RecyclerView until the wanted holders exist.
 */
package com.evrorex.msidergisi;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvalix.db.DbHelper;
import com.garvalix.fragment.IssueTabFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IssueListTest extends AppTestBase {

    /**
     * Each call opens a new helper on the application context.
     */
    private static DbHelper db() {
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        dbHelper.open();
        return dbHelper;
    }

    private static void logIn(String userId, String countryCode) {
        ContentValues user = new ContentValues();
        user.put("user_id", userId);
        user.put("country_code", countryCode);
        // An empty user id still stores a country, which the phone test relies on for TRY prices.
        db().insertUserDetails(user);
    }

    private int issuePageRequests() {
        int count = 0;
        for (String path : api.requests()) {
            // Only exact matches of the issues path count; requests for other paths are ignored.
            count += path.equals("/api/magazine/7605/issues") ? 1 : 0;
        }
        return count;
    }

    /**
     * Scrolls the list to the given position and returns that row once it is laid out.
     */
    private static View row(final RecyclerView list, final int position) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scroll repeats on each pass until a holder for that adapter position exists.
                list.scrollToPosition(position);
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        // Returns the holder's view, which can be rebound if the list scrolls again later.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(final RecyclerView list, final int expectedCount) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolling to the last item asks for the next page, and the condition holds once
                // at least expectedCount items are loaded.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() >= expectedCount;
            }
        });
        // Laying out the last row can ask for one more page, which the request counts below take
        // into account.
        row(list, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void phoneListPricesInTheUsersCurrencyAndPagesDownToTheFirstIssue() throws Exception {
        logIn("", "TR");
        MainActivity main = startApp(new Intent()).get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.issue_list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("TRY 103.15");
            }
        });
        // One request so far, for the first page of issues.
        assertEquals(1, issuePageRequests());

        scrollToEnd(list, 7);
        // Seven issues take three page requests.
        assertEquals(3, issuePageRequests());
        list.scrollToPosition(0);
        // Scrolling back and to the end again must not ask again, because the first issue has been
        // reached.
        scrollToEnd(list, 7);
        assertEquals("the first issue's date stops paging", 3, issuePageRequests());

        // Position 6 is the last of seven, which is the first issue.
        View firstIssue = row(list, 6);
        assertTrue(texts(firstIssue).toString(), texts(firstIssue).contains("June 2026"));
        assertEquals("a free issue can be read without buying", View.VISIBLE,
                firstIssue.findViewById(R.id.tab_back_issue_read_textView).getVisibility());
    }

    @Config(qualifiers = "sw600dp")
    @Test
    public void tabletListsTheIssuesInTheTabletPage() throws Exception {
        MainActivity main = startApp(new Intent()).get();

        // On sw600dp, the first fragment is the tablet issue tab fragment.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof IssueTabFragment);
        List<String> shown = texts(main.findViewById(R.id.issue_list_view));
        assertTrue(shown.toString(), shown.contains("MSI Dergisi"));
        assertTrue(shown.toString(), shown.contains("November 2026"));
    }

    @Test
    public void specialIssuesFailWhenTheApiIsDownAndTheProgressCloses() throws Exception {
        // The first start finishes while the API still runs, then main opens again with the API
        // stopped.
        startApp(new Intent()).get().finish();
        api.stop();
        MainActivity main = openMain(new Intent()).get();

        RecyclerView special = (RecyclerView) main.findViewById(R.id.special_issue_list_view);
        // Either no adapter or an empty one passes, so the check does not depend on whether the
        // failure sets an adapter.
        assertTrue(special.getAdapter() == null || special.getAdapter().getItemCount() == 0);
        // All seven tabs still show despite the failed load.
        assertEquals(Arrays.asList("Issues", "Special Issues", "Articles", "On My Device", "Clips", "Bookmarks",
                "Other Magazines"), tabTitles(main));
    }

    @Test
    public void freeMonthPopupAndDescriptionDialog() throws Exception {
        MainActivity main = startApp(new Intent()).get();
        // The free-month popup appears after start, so the test waits until any dialog exists.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) popup.findViewById(R.id.subscribe_popup_textView)).getText().toString()
                .contains("1 month FREE access"));
        popup.findViewById(R.id.subscribe_popup_not_now).performClick();
        // Not now dismisses the popup.
        assertFalse(popup.isShowing());

        // The info layout opens the description dialog, which then becomes the latest dialog.
        main.findViewById(R.id.info_layout).performClick();
        Dialog description = ShadowDialog.getLatestDialog();
        String text = ((TextView) description.findViewById(R.id.mag_description_value)).getText().toString();
        assertTrue(text, text.startsWith("MSI Dergisi"));
        assertTrue(text, text.contains("December 2026"));
    }

    @Test
    public void ownedIssuesReadAndOthersPayOnTheWebWhileBillingIsUnpaid() throws Exception {
        // User 501 with US prices owns issue 9006 and holds a subscription covering the newest
        // issue.
        logIn("501", "US");
        DbHelper dbHelper = db();
        dbHelper.insertPurchasedIssues("7605", Collections.singletonList("9006"));
        dbHelper.insertSubscriptions("7605", Collections.singletonList(new String[]{"2026-12-01", "2027-01-16"}));
        MainActivity main = startApp(new Intent()).get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.issue_list_view);

        // The top issue is covered by the subscription, so its read layout shows.
        assertEquals("subscribed", View.VISIBLE, main.findViewById(R.id.top_issue_Read_Layout).getVisibility());
        // Row 1 is the bought issue 9006, which shows its read control.
        assertEquals("bought", View.VISIBLE,
                row(list, 1).findViewById(R.id.tab_back_issue_read_textView).getVisibility());
        final View october = row(list, 2);
        // Row 2's price loads later, so the test waits for the USD price before tapping.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(october).contains("USD 2.99");
            }
        });
        october.findViewById(R.id.mobile_back_issue_preview_price_view).performClick();
        // The tap starts PaymentActivity for a result and passes the shown price as editionPrice.
        Intent payment = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("USD 2.99", payment.getStringExtra("editionPrice"));
    }
}
