/*
 * Starts the app from a plain launcher intent. With the API server up, Main must show seven tabs
 * in a fixed order and list issues from the API. With the server stopped before start, it must
 * show the failure layout in place of the tabs.
 */
package com.evrorex.msidergisi;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensMainWithTabsAndIssuesFromTheApi() throws Exception {
        MainActivity main = startApp(new Intent()).get();

        // Both the tab titles and their order are checked.
        assertEquals(Arrays.asList("Issues", "Special Issues", "Articles", "On My Device", "Clips", "Bookmarks",
                "Other Magazines"), tabTitles(main));
        List<String> shown = texts(main.findViewById(R.id.issue_activity_viewpager));
        assertTrue(shown.toString(), shown.contains("December 2026"));
        assertTrue(shown.toString(), shown.contains("Gaming Special 2026"));
    }

    @Test
    public void withTheApiDownAndNoDataMainShowsTheFailureLayout() throws Exception {
        // Stopping the server before the start leaves the app with no data at all.
        api.stop();
        MainActivity main = startApp(new Intent()).get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.issue_activity_failure_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.issue_activity_tab).getVisibility());
    }
}
