/*
 * Robolectric tests of issue downloads from the main screen and of what follows them: the On My
 * Device tab, the PDF reader's result, bookmarks, and refused, stopped or ignored downloads. A tap
 * on a row's download control makes the app start a service command. runService picks the latest
 * download command out of the started services and runs it on a single DownloadService controller
 * kept in the service field, so later commands in a test reach the same queue. The api hold and
 * release calls pace how many pages arrive, which lets a test catch a download partway. The pages
 * field is the directory where the free issue's four page files land.
 */
package com.evrorex.msidergisi;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dci.evrorex.pdf.PDFActivity;
import com.garvalix.db.DbHelper;
import com.garvalix.utils.EvrorexApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads, reading, On my device and Bookmarks, driven from the main screen for the stand-in's
 * user 501 (stored as a login stores it). The DownloadService commands that the app starts run on
 * one service instance, whose queue downloads the pages from the API stand-in.
 */
public class DownloadTest extends AppTestBase {

    /**
     * Opened once per test instance and used both to seed the user and subscriptions and to check
     * the pending-download rows of magazine 7605.
     */
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication()).open();
    /**
     * Page directory of edition 9001 under the app root; tests check its listing and whether it
     * still exists.
     */
    private final File pages = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/7605/7605/9001");
    /**
     * Null until the first runService call creates it, so every later command in the same test
     * goes to that one controller.
     */
    private ServiceController<DownloadService> service;

    @Test
    public void freeIssueDownloadsToCompletionAndShowsOnMyDevice() throws Exception {
        MainActivity main = startLoggedIn();
        downloadJune(main);

        // The order of pages.list() is not fixed, so it is sorted before the compare; four files
        // mean all pages arrived.
        assertEquals(Arrays.asList("1.pdf", "2.pdf", "3.pdf", "4.pdf"), sorted(pages.list()));
        // An empty pending list means the record of the finished download was cleared.
        assertTrue(db.getDownloadForMagazine("7605").isEmpty());
        showTab(main, "On My Device");
        assertEquals(Arrays.asList("June 2026", "100% Downloaded", "Read", "Delete"),
                texts(main.findViewById(R.id.on_my_device_list)));
    }

    @Test
    public void aSubscribedIssueFromALaterPageDownloadsOnThePhone() throws Exception {
        // The same flow runs here with default resources and below with sw600dp, and it passes
        // once the download command is found and run.
        runService(downloadSubscribedSeptember());
    }

    @Config(qualifiers = "sw600dp")
    @Test
    public void aSubscribedIssueFromALaterPageDownloadsOnTheTablet() throws Exception {
        // The sw600dp qualifier selects the tablet resources for the same flow.
        runService(downloadSubscribedSeptember());
    }

    @Test
    public void aQueuedDownloadMarksOnlyItsOwnRowOnceItScrolledAway() throws Exception {
        MainActivity main = downloadSubscribedSeptember();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.issue_list_view);
        // Rows scrolled away go straight to the pool, so September's holder is rebound below.
        list.setItemViewCacheSize(0);
        // Laying out positions 4 to 6 moves the tapped row at position 3 off screen, so with no
        // view cache its holder returns to the pool and can be rebound to another issue.
        for (int position = 4; position <= 6; position++) {
            AccountsTest.row(list, position);
        }
        runService(main);
        // The queue's "added" broadcast (type 6) reaches the main screen.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> sent.getIntExtra("type", -1) == 6));
        // A wait on a condition that already holds gives the main thread one more turn after the
        // broadcast before the rows are read.
        waitUntil(() -> true);

        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = texts(list.getChildAt(i));
            // Any row that shows the waiting label must be the tapped issue's row, so a rebound
            // holder that still shows it fails here, with that row's texts as the message.
            assertFalse(shown.toString(), shown.contains("Waiting to download") && !shown.contains("September 2026"));
        }
    }

    /**
     * With a subscription from June on, taps the download control of September, which the second
     * page of issues brings.
     */
    private MainActivity downloadSubscribedSeptember() throws Exception {
        loginUser();
        // Each subscription row is a start and end pair; this one covers the later issues, and the
        // API grant below is still needed to download.
        db.insertSubscriptions("7605", Collections.singletonList(new String[]{"2026-06-01", "2027-12-01"}));
        // The API's own record that lets 501 download September.
        api.grantSingleIssue("501", "9004");
        final MainActivity main = startApp(new Intent()).get();
        // issueRow scrolls to the end until the free issue appears, which loads the later page;
        // row 3 then holds the issue tapped below.
        issueRow(main, "June 2026");
        View september = AccountsTest.row(main, 3);
        assertTrue(texts(september).contains("September 2026"));
        september.findViewById(R.id.tab_back_issue_read_progress_layout).performClick();

        return main;
    }

    @Test
    public void downloadRefusedByTheApiShowsItsMessageAndStartsNothing() throws Exception {
        loginUser();
        // The DB still holds a subscription to December that the API does not know of.
        db.insertSubscriptions("7605", Collections.singletonList(new String[]{"2026-12-01", "2027-12-01"}));
        final MainActivity main = startApp(new Intent()).get();
        // The top issue's download control asks the API first, and the refusal's message is shown
        // in the coordinator.
        main.findViewById(R.id.top_issue_read_layout_downloadLayout).performClick();

        waitUntil(() -> texts(main.findViewById(R.id.issue_coordinator))
                .contains("Buy this issue or subscribe to download it"));
        // No started service carries the download action, so nextDownloadCommand drains the queue
        // and returns null.
        assertNull(nextDownloadCommand(main));
    }

    @Test
    public void stopMidwayKeepsThePercentageReachedAndRemovesTheFiles() throws Exception {
        MainActivity main = startLoggedIn();
        // The row is left at the first page's 25%, with the remaining pages held by the api.
        final View row = downloadJuneToItsFirstPage(main);

        // A second tap on the same control while the download runs starts another command, which
        // runService delivers to the same service.
        row.findViewById(R.id.tab_back_issue_read_progress_layout).performClick();
        runService(main);
        // Pages are released only after the stop; the row keeps 25%, the directory is gone and no
        // pending record is left.
        api.releasePages();
        waitUntil(() -> texts(row).contains("25% Downloaded"));
        assertFalse(pages.exists());
        assertTrue(db.getDownloadForMagazine("7605").isEmpty());
    }

    @Test
    public void aServiceIntentWithoutTheDownloadActionIsIgnored() {
        // The intent carries type 6, url and fileRoot but no action, and the assertion expects
        // startCommand to send no broadcast.
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("type", 6)
                .putExtra("url", "http://example.com/1.pdf").putExtra("fileRoot", pages.getPath())).create().startCommand(0, 0);

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void downloadFinishingWhileMainIsPausedIsRecordedAndShowsOnMyDevice() throws Exception {
        loginUser();
        ActivityController<MainActivity> controller = startApp(new Intent());
        MainActivity main = controller.get();
        downloadJuneToItsFirstPage(main);

        // Pausing main before the rest of the pages arrive makes the completion happen while main
        // is not resumed; the empty pending rows and the four files show it was still recorded.
        controller.pause();
        api.releasePages();
        waitUntil(() -> db.getDownloadForMagazine("7605").isEmpty());
        assertEquals(4, pages.list().length);
        // After resume, the On My Device tab must list the finished issue.
        controller.resume();
        showTab(main, "On My Device");
        assertEquals(Arrays.asList("June 2026", "100% Downloaded", "Read", "Delete"),
                texts(main.findViewById(R.id.on_my_device_list)));
    }

    @Test
    public void deleteFromOnMyDeviceRemovesFilesAndRowAndResetsTheList() throws Exception {
        MainActivity main = startLoggedIn();
        downloadJune(main);
        showTab(main, "On My Device");
        // The delete button of the single downloaded row.
        main.findViewById(R.id.on_my_device_delete).performClick();

        assertEquals(Collections.emptyList(), texts(main.findViewById(R.id.on_my_device_list)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.on_my_device_empty).getVisibility());
        assertFalse(pages.exists());
        showTab(main, "Issues");
        // Back on the issue list, the issue's status is reset to not downloaded.
        assertTrue(texts(issueRow(main, "June 2026")).contains("Not downloaded"));
    }

    @Test
    public void readerShowsTheDownloadedPagesAndReturnsTheEditionsPercentage() throws Exception {
        MainActivity main = startLoggedIn();
        downloadJune(main).findViewById(R.id.tab_back_issue_read_textView).performClick();
        // The read control starts the reader for a result, so its intent comes from the for-result
        // queue.
        Intent read = shadowOf(main).getNextStartedActivityForResult().intent;
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, read).setup().get();

        assertTrue(PDFActivity.isImageDownload);
        assertEquals("Page 1 of 4", text(reader, R.id.pdf_page));
        reader.findViewById(R.id.pdf_next).performClick();
        assertEquals("Page 2 of 4", text(reader, R.id.pdf_page));
        reader.onBackPressed();
        ShadowActivity result = shadowOf(reader);
        // Back press finishes the reader with its result code and returns the edition id and the
        // download percentage as strings.
        assertEquals(MainActivity.READER_RESULT_CODE, result.getResultCode());
        assertEquals("9001", result.getResultIntent().getStringExtra("editionId"));
        assertEquals("100", result.getResultIntent().getStringExtra("download"));
    }

    @Test
    public void pageBookmarkedInTheReaderIsListedAndOpensThere() throws Exception {
        MainActivity main = startLoggedIn();
        downloadJune(main);
        showTab(main, "On My Device");
        main.findViewById(R.id.on_my_device_read).performClick();
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Two taps move from page 1 to page 3 before bookmarking, which is why the bookmark names
        // page 3.
        reader.findViewById(R.id.pdf_next).performClick();
        reader.findViewById(R.id.pdf_next).performClick();
        reader.findViewById(R.id.pdf_bookmark).performClick();
        // The reader is finished before main's Bookmarks tab is shown.
        reader.finish();

        showTab(main, "Bookmarks");
        View bookmark = ((ViewGroup) main.findViewById(R.id.bookmark_list)).getChildAt(0);
        assertEquals("June 2026, page 3", ((TextView) bookmark).getText().toString());
        bookmark.performClick();
        // Tapping the bookmark starts the reader on the bookmarked page.
        reader = Robolectric.buildActivity(PDFActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Page 3 of 4", text(reader, R.id.pdf_page));
    }

    @Test
    public void bookmarksOfferLoginWhenLoggedOut() throws Exception {
        MainActivity main = startApp(new Intent()).get();
        showTab(main, "Bookmarks");
        main.findViewById(R.id.bookmark_login).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores the row a login would store for user 501, so that the app starts logged in.
     */
    private void loginUser() {
        ContentValues user = new ContentValues();
        user.put("user_id", "501");
        user.put("email", "reader@example.com");
        user.put("country_code", "TR");
        db.insertUserDetails(user);
    }

    private MainActivity startLoggedIn() throws Exception {
        loginUser();
        return startApp(new Intent()).get();
    }

    /**
     * Taps the download control of the free June issue and runs the download to its end.
     */
    private View downloadJune(MainActivity main) throws Exception {
        final View row = issueRow(main, "June 2026");
        row.findViewById(R.id.tab_back_issue_read_progress_layout).performClick();
        runService(main);
        waitUntil(() -> texts(row).contains("100% Downloaded"));
        return row;
    }

    /**
     * Taps the download control of the free June issue, with the stand-in holding every page after
     * the first, and waits until the row shows that page's 25%.
     */
    private View downloadJuneToItsFirstPage(MainActivity main) throws Exception {
        // Pages after the first are held until releasePages, so the download stops at 1 of 4,
        // which the row shows as 25%.
        api.holdPagesAfter(1);
        final View row = issueRow(main, "June 2026");
        row.findViewById(R.id.tab_back_issue_read_progress_layout).performClick();
        runService(main);
        waitUntil(() -> texts(row).contains("25% Downloading"));
        return row;
    }

    /**
     * Runs the DownloadService command that the app started last.
     */
    private void runService(final MainActivity main) throws Exception {
        // A one-slot array, because the lambda cannot assign a local; it keeps the command that
        // the condition found.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextDownloadCommand(main)) != null);
        // Created with the first command only; later commands reuse it so that they share the
        // service's queue.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, started[0]).create();
        }
        // Zero is passed for both the flags and the start id.
        service.withIntent(started[0]).startCommand(0, 0);
    }

    /**
     * Takes started services until one has the download action, discarding the others; returns
     * null if the queue empties first.
     */
    private static Intent nextDownloadCommand(MainActivity main) {
        Intent started;
        do {
            started = shadowOf(main).getNextStartedService();
        } while (started != null && !"com.dci.evrorex.IDownloadService".equals(started.getAction()));
        return started;
    }

    /**
     * Scrolls the issue list down, loading more issues, until the row titled title is on screen.
     */
    static View issueRow(MainActivity main, final String title) throws Exception {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.issue_list_view);
        final View[] row = new View[1];
        // Each pass scrolls to the last item, which is what brings in more issues, then scans the
        // laid-out rows and keeps the last match.
        waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(title)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Selects the tab at the index of its title in tabTitles, so it works whatever tabs the
     * configuration shows, then waits once for the tab change to settle.
     */
    private static void showTab(MainActivity main, String title) throws Exception {
        ((TabLayout) main.findViewById(R.id.issue_activity_tab)).getTabAt(tabTitles(main).indexOf(title)).select();
        waitUntil(() -> true);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sorts the given array in place and returns a list backed by it.
     */
    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
