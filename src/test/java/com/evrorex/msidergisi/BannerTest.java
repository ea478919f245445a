/*
 * Robolectric tests of the main screen's banner strip and its powered-by link. They check only
 * which activity or view intent each tap starts, and with what extras.
 */
package com.evrorex.msidergisi;

import android.content.Intent;
import android.view.View;

import com.garvalix.views.BannerViewNewCustom;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BannerTest extends AppTestBase {

    @Test
    public void bannersFromTheApiOpenTheSubscriptionOrTheirPageByType() throws Exception {
        final MainActivity main = startApp(new Intent()).get();
        final BannerViewNewCustom banners = (BannerViewNewCustom) main.findViewById(R.id.banner_view);
        // The banner view fills in from the API response, so clicks only make sense once it is
        // visible and has both children.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banners.getVisibility() == View.VISIBLE && banners.getChildCount() == 2;
            }
        });

        banners.getChildAt(0).performClick();
        // The first banner's click can start LoginActivity later, so this polls with peek, which
        // leaves the intent queued for the get call below.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
            }
        });
        assertTrue("a logged-out subscriber registers first",
                shadowOf(main).getNextStartedActivity().getBooleanExtra("isRegister", false));
        // The second banner's page is read without waiting, and its url extra keeps the banner's
        // own query parameter.
        banners.getChildAt(1).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/offer?from=banner", page.getStringExtra("url"));
    }

    @Test
    public void poweredByOpensTheStorePageWhenThePlatformAppIsMissing() throws Exception {
        MainActivity main = startApp(new Intent()).get();
        // The app this link looks for is not installed here, so the click falls back to a view
        // intent on the store.
        main.findViewById(R.id.powered_by).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
        // The id query parameter names the package whose store page opens.
        assertEquals("com.dci.evrorex", store.getData().getQueryParameter("id"));
    }
}
