/*
 * Runs WebPageActivity and the VideoPlayer activity alone under Robolectric, without starting the
 * app first. The tests cover how the URL is rewritten before loading, mailto handling, going back
 * after a push, and where the video starts. A user is stored in DbHelper only where a test needs
 * one.
 */
package com.evrorex.msidergisi;

import android.content.ContentValues;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dci.evrorex.pdf.VideoPlayer;
import com.garvalix.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * setClass makes the test's intent explicit for WebPageActivity while keeping its extras.
     */
    private static WebPageActivity open(Intent intent) {
        return Robolectric.buildActivity(WebPageActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), WebPageActivity.class)).setup().get();
    }

    /**
     * Stores one user row in the app database so the page has a user id, email and country to
     * read.
     */
    private static void logIn() {
        ContentValues user = new ContentValues();
        user.put("user_id", "501");
        user.put("is_fb_user", "0");
        user.put("email", "reader@example.com");
        user.put("country_code", "TR");
        new DbHelper(RuntimeEnvironment.getApplication()).open().insertUserDetails(user);
    }

    private static String loadedUrl(WebPageActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theUrlCarriesTheUserIdInPlaceOfMgzUsrId() {
        String url = "http://example.com/my page#top?u=MGZ_USR_ID";
        // With no user stored, "MGZ_USR_ID" becomes "0". The space becomes %20 and "#" becomes
        // %23, so "#top?u=" stays part of the path and the query text.
        assertEquals("http://example.com/my%20page%23top?u=0", loadedUrl(open(new Intent().putExtra("url", url))));

        logIn();
        // After logIn, the same URL gets user id 501 in place of MGZ_USR_ID.
        assertEquals("http://example.com/my%20page%23top?u=501", loadedUrl(open(new Intent().putExtra("url", url))));
    }

    @Test
    public void aMailtoLinkOpensAMailWithTheAccountDetails() {
        logIn();
        WebPageActivity page = open(new Intent().putExtra("url", "http://example.com/help"));
        WebView web = (WebView) page.findViewById(R.id.webview);

        // True means the WebViewClient handled the mailto link itself and started a mail intent,
        // rather than loading it in the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@publisher.example"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        String uri = mail.getData().toString();
        // Subject and body come first, and the original recipient is moved to a trailing "to"
        // parameter.
        assertTrue(uri, uri.startsWith("mailto:?subject=MSI Dergisi Android Application&body="));
        assertTrue(uri, uri.contains("User : reader@example.com") && uri.contains("Country: TR"));
        assertTrue(uri, uri.endsWith("&to=help@publisher.example"));
    }

    @Test
    public void backFromAPushReturnsToSplash() {
        // isPush is passed as the string "1", not as a boolean.
        WebPageActivity page = open(new Intent().putExtra("url", "http://example.com/").putExtra("isPush", "1"));
        page.onBackPressed();

        assertEquals(SplashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Back both starts Splash and finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theVideoPlayerPlaysThePathFromThePosition() {
        // The "duration" extra, 4200, must come back as the video's current position.
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class,
                new Intent().putExtra("path", "/videos/clip.mp4").putExtra("duration", 4200)).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);

        assertEquals("/videos/clip.mp4", shadowOf(video).getVideoPath());
        assertEquals(4200, video.getCurrentPosition());
        // START means playback was started on the given path.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
