/*
 * Robolectric tests of the Clips tab: opening a clip, the logged-out login prompt, and deleting a
 * clip online and offline. The helper stores user 501 in the database before the app starts, so
 * the tab loads that user's two clips. It also sets the main field, which the later checks on
 * started activities and the snackbar read.
 */
package com.evrorex.msidergisi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvalix.db.DbHelper;
import com.garvalix.model.Clippings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClipsTest extends AppTestBase {

    /**
     * Set in each test before use, because the offline test's anonymous polling class reads it.
     */
    private MainActivity main;

    /**
     * Logs user 501 in, starts the app and opens the Clips tab with the user's two clips.
     */
    private RecyclerView openClipsOfUser501() throws Exception {
        ContentValues user = new ContentValues();
        user.put("user_id", "501");
        // The user row must exist before startApp so that the Clips tab loads as logged in.
        new DbHelper(RuntimeEnvironment.getApplication()).open().insertUserDetails(user);
        main = startApp(new Intent()).get();
        selectTab(main, "Clips");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.clips_list);
        waitForRows(list, 2);
        return list;
    }

    @Test
    public void tappingAClipShowsTheClipsFromThatOne() throws Exception {
        // Row 1 is the second clip, and the started intent carries the whole list so the clipping
        // screen can page between clips.
        openClipsOfUser501().getChildAt(1).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        ArrayList<Clippings> clipList = opened.getParcelableArrayListExtra("clipList");
        assertEquals(2, clipList.size());
        // The pager opens on the tapped clip's index, 1, and its text includes that clip's title.
        ClippingActivity clipping = Robolectric.buildActivity(ClippingActivity.class, opened).setup().get();
        ViewPager pager = (ViewPager) clipping.findViewById(R.id.clipping_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(pager).contains("Quiet fans"));
    }

    @Test
    public void loggedOutClipsTabOffersLogin() throws Exception {
        main = startApp(new Intent()).get();
        selectTab(main, "Clips");

        assertEquals(View.GONE, main.findViewById(R.id.clips_list).getVisibility());
        main.findViewById(R.id.clips_login).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // With a default of true, this passes only when the intent carries isRegister set to
        // false, so login opens rather than registration.
        assertEquals(false, opened.getBooleanExtra("isRegister", true));
    }

    @Test
    public void deletingAClipRemovesItThroughTheApiAndReloadsTheList() throws Exception {
        RecyclerView list = openClipsOfUser501();

        // Row 0 is the first clip, and its delete button removes it through the API.
        list.getChildAt(0).findViewById(R.id.clip_row_delete).performClick();

        waitForRows(list, 1);
        // The one remaining row shows the second clip's title and its delete label.
        assertEquals("[Quiet fans, Delete]", texts(list).toString());
    }

    @Test
    public void deletingOfflineShowsPleaseCheckYourInternetAndKeepsTheClip() throws Exception {
        RecyclerView list = openClipsOfUser501();
        // Clearing the active network makes the app see no connection before the delete is tapped.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        list.getChildAt(0).findViewById(R.id.clip_row_delete).performClick();

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.snackbar_text) != null;
            }
        });
        assertEquals(main.getString(R.string.please_check_your_internet),
                ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        // Both clip rows are still present after the failed delete.
        assertEquals(2, list.getChildCount());
    }
}
