package com.evrorex.msidergisi;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistandin.ApiStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stand-in where the api_base_url setting points, and drives the app as a user
 * does: the launcher first, then the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.start(apiPort());
    }

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    protected static int apiPort() {
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
    }

    /**
     * Runs the main looper until the condition holds, letting background tasks finish.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Opens the launcher with the given extras and returns the MainActivity it starts.
     */
    protected static ActivityController<MainActivity> startApp(Intent launch) throws Exception {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.get().isFinishing();
            }
        });
        final ActivityController<MainActivity> main = openMain(shadowOf(splash.get()).getNextStartedActivity());
        // Waits for the special issues too, so that a test finds both lists in place.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView special = (RecyclerView) main.get().findViewById(R.id.special_issue_list_view);
                return special == null || special.getAdapter() != null;
            }
        });
        return main;
    }

    /**
     * Opens MainActivity on what the DB holds, as the launcher does, and waits for its first screen.
     */
    protected static ActivityController<MainActivity> openMain(Intent main) throws Exception {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View issues = controller.get().findViewById(R.id.issue_list_view);
                return issues != null && ((ViewGroup) issues).getChildCount() > 0
                        || controller.get().findViewById(R.id.issue_activity_failure_layout).getVisibility() == View.VISIBLE;
            }
        });
        return controller;
    }

    protected static List<String> tabTitles(MainActivity activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.issue_activity_tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /**
     * The texts of every shown TextView below the given view, in layout order.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Selects the tab with the given title, as a user's tap on it does.
     */
    protected static void selectTab(MainActivity activity, String title) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.issue_activity_tab);
        tabs.getTabAt(tabTitles(activity).indexOf(title)).select();
    }

    /**
     * Waits until the list holds the given number of rows and shows the first.
     */
    protected static void waitForRows(final RecyclerView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0;
            }
        });
    }
}
