/*
 * Feeds push payloads straight into the messaging service that Robolectric starts, then reads back
 * what the shadow NotificationManager holds. For each notification the tests take the Intent saved
 * in its content PendingIntent, which is what a tap would start. Simple push types must open
 * SplashActivity with the right extras, while type 7 must fetch an article and its image before
 * posting. Payloads without a type, title or message must post nothing. A token refresh must store
 * the token, and Splash must pass a coupon or an internal-browser URL on to MainActivity, which
 * then opens the matching screen.
 */
package com.evrorex.msidergisi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garvalix.utils.SharedPreferenceUtility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages through MyFirebaseListener as Robolectric starts it, read back from the
 * notification manager, and the Splash hand-on of what a tapped notification carries.
 */
public class PushTest extends AppTestBase {

    /**
     * JUnit 4 builds a new instance of the test class for each test method, so each test gets its
     * own service, created by setupService.
     */
    private final MyFirebaseListener listener = Robolectric.setupService(MyFirebaseListener.class);

    /**
     * The JSON payload goes under the single key "data" of the message's data map.
     */
    private void push(String json) throws Exception {
        listener.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", json)));
        // Types 3 to 6 tell their taps apart by an action made of the current millisecond.
        Thread.sleep(2);
    }

    /**
     * Notifications add up across the pushes of one test, so callers see every notification posted
     * so far.
     */
    private static List<Notification> posted() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The intents that the notifications' taps start, by notification title and text. */
    private static Map<String, Intent> tapsByTitle() {
        // Keys join title and text, so "Coupon" and "Free" become "Coupon: Free". Two
        // notifications with the same title and text would fold into one entry.
        Map<String, Intent> taps = new HashMap<>();
        for (Notification n : posted()) {
            taps.put(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT),
                    shadowOf(n.contentIntent).getSavedIntent());
        }
        return taps;
    }

    /**
     * Type 9 stands for a type with no special handling. Like type 1, its tap must still open
     * Splash, but with no URL.
     */
    @Test
    public void eachSplashTypeOpensSplashWithItsExtras() throws Exception {
        push("{\"type\":\"1\",\"title\":\"New issue\",\"message\":\"Out now\"}");
        push("{\"type\":\"3\",\"title\":\"Subscribe\",\"message\":\"Save\"}");
        push("{\"type\":\"4\",\"title\":\"Coupon\",\"message\":\"Free\",\"coupon\":\"FREEMONTH\"}");
        push("{\"type\":\"5\",\"title\":\"Inside\",\"message\":\"Read\",\"url\":\"http://example.com/in\"}");
        push("{\"type\":\"6\",\"title\":\"Outside\",\"message\":\"Read\",\"url\":\"http://example.com/out\"}");
        push("{\"type\":\"9\",\"title\":\"Other\",\"message\":\"News\"}");

        Map<String, Intent> taps = tapsByTitle();
        // Six entries show that each of the six pushes kept its own notification; a replaced or
        // merged one would leave fewer. On failure, the message lists the keys that were found.
        assertEquals(taps.keySet().toString(), 6, taps.size());
        for (Intent tap : taps.values()) {
            assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        }
        // Each type is told apart only by its extras: a subscribe flag, a coupon code, or a URL
        // with an internal or external browser flag.
        assertTrue(taps.get("Subscribe: Save").getBooleanExtra("showSubscribe", false));
        assertEquals("FREEMONTH", taps.get("Coupon: Free").getStringExtra("coupon"));
        assertTrue(taps.get("Inside: Read").getBooleanExtra("openInternalBrowser", false));
        assertEquals("http://example.com/in", taps.get("Inside: Read").getStringExtra("url"));
        assertTrue(taps.get("Outside: Read").getBooleanExtra("openExternalBrowser", false));
        assertEquals("http://example.com/out", taps.get("Outside: Read").getStringExtra("url"));
        assertFalse(taps.get("New issue: Out now").hasExtra("url"));
        assertFalse(taps.get("Other: News").hasExtra("url"));
    }

    @Test
    public void aTappedBrowserPushOpensMainAndItsUrlInTheBrowser() throws Exception {
        push("{\"type\":\"6\",\"title\":\"Outside\",\"message\":\"Read\",\"url\":\"http://example.com/out\"}");
        // The saved tap intent becomes Splash's launch intent, and setup() runs it through create,
        // start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(posted().get(0).contentIntent).getSavedIntent()).setup().get();
        // Splash starts both activities before it finishes, so the started activities are only
        // read after it is finishing.
        waitUntil(splash::isFinishing);

        // Started activities come back latest first.
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/out", browser.getDataString());
        // The second intent taken is MainActivity, so Main was started before the browser's
        // ACTION_VIEW.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articleTypeFetchesTheArticleAndPostsItWithOrWithoutImage() throws Exception {
        // The image comes from the test API server under files/images, so it is served with a
        // known length.
        String image = api.baseUrl() + "files/images/article-302.png";
        // A second server sends the same image chunked, with no Content-Length.
        final byte[] png = new URL(image).openStream().readAllBytes();
        // Port 0 lets the system pick a free port, which is then read back through getAddress().
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // For the JDK HttpServer, a response length of 0 means a chunked body, so this reply
            // has no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        chunked.start();
        try {
            // The first push has an empty image, so its notification must post with no picture.
            push("{\"type\":\"7\",\"issis\":\"9007\",\"artid\":\"301\",\"image\":\"\",\"msg\":\"Best hardware\"}");
            push("{\"type\":\"7\",\"issis\":\"9006\",\"artid\":\"302\",\"msg\":\"Quiet PC\",\"keyword\":\"PC\",\"image\":\""
                    + image + "\"}");
            push("{\"type\":\"7\",\"issis\":\"9006\",\"artid\":\"302\",\"msg\":\"Quiet PC\",\"image\":\"http://127.0.0.1:"
                    + chunked.getAddress().getPort() + "/files/images/chunked.png\"}");
            // Posting lags behind the push calls, so the test waits for all three. The chunked
            // server is only stopped after that, so the third image fetch is not cut off.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return posted().size() == 3;
                }
            });
        } finally {
            chunked.stop(0);
        }
        // Article notifications must use a channel whose id is the app name string.
        String channel = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        int pictures = 0;
        for (Notification n : posted()) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(DetailedArticleActivity.class.getName(), tap.getComponent().getClassName());
            assertTrue(tap.hasExtra("article"));
            assertEquals(channel, n.getChannelId());
            // EXTRA_PICTURE is where Android keeps a big-picture style's bitmap; it is null when
            // no picture was set.
            Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
            // The stand-in's article images are 320 pixels wide.
            pictures += picture != null && picture.getWidth() == 320 ? 1 : 0;
        }
        // Two pictures: articles 302 with the fixed-length image and with the chunked image.
        // Article 301, with its empty image, adds none.
        assertEquals(2, pictures);
    }

    @Test
    public void aPayloadWithoutTypeTitleOrMessagePostsNothing() throws Exception {
        // Each payload lacks exactly one of type, title or message. Types 1, 3 and 9 are all
        // covered, so none of them may post without its fields.
        push("{\"title\":\"No type\",\"message\":\"m\"}");
        push("{\"type\":\"1\",\"message\":\"m\"}");
        push("{\"type\":\"3\",\"title\":\"No message\"}");
        push("{\"type\":\"9\",\"title\":\"No message\"}");

        assertEquals(0, posted().size());
    }

    @Test
    public void tokenRefreshStoresTheToken() {
        // onTokenRefresh is called directly, without waiting for a real refresh event.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        // The stored value must match FirebaseInstanceId's current token under the "fcm_token"
        // key.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                SharedPreferenceUtility.getInstance(RuntimeEnvironment.getApplication()).getString("fcm_token", null));
    }

    /** Launches Splash as a tapped notification does and returns what Main opens once prices arrive. */
    private static Intent openedByMain(Intent launch) throws Exception {
        final MainActivity main = startApp(launch).get();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity below
        // still returns it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void splashHandsTheInternalBrowserOnAndMainOpensTheWebPage() throws Exception {
        // The launch intent carries only extras, as a tap intent would; Main must open
        // WebPageActivity with the same URL.
        Intent web = openedByMain(new Intent().putExtra("openInternalBrowser", true).putExtra("url", "http://example.com/in"));

        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/in", web.getStringExtra("url"));
    }

    @Test
    public void splashHandsTheCouponOnAndMainOpensSettingsWithIt() throws Exception {
        // A coupon alone must send Main to SettingsActivity, with the code passed along unchanged.
        Intent settings = openedByMain(new Intent().putExtra("coupon", "FREEMONTH"));

        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("FREEMONTH", settings.getStringExtra("coupon"));
    }
}
