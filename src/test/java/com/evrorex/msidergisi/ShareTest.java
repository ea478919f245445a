/*
 * Drives the share buttons on MainActivity. "More" must save the cover as cover.png and open a
 * chooser whose share intent carries the link text and a FileProvider URI for that file. The
 * Facebook, Twitter and WhatsApp buttons must report that their apps are missing. With the API
 * server down, "more" must show the network message and start nothing.
 */
package com.evrorex.msidergisi;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    /**
     * FileProvider keeps the app's folders from its first use; each test has other folders.
     */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // getDeclaredField fails with NoSuchFieldException if the support library has no private
        // static field by this name, and then setup fails for every test in the class.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void moreSharesTheSavedCoverWithTheLinkThroughTheChooser() throws Exception {
        final MainActivity main = startApp(new Intent()).get();
        // The chooser appears only after the cover has been fetched and saved, so the test polls
        // for it.
        main.findViewById(R.id.mobile_showmore).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Read MSI Dergisi on Evrorex http://www.evrorex.com/share/mag/7605?mg_pf=android_evrorex",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri cover = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses the "images" path name under the app's fileprovider authority, which maps
        // to the .EvrorexImages folder in the files directory.
        assertEquals("content://com.evrorex.msidergisi.fileprovider/images/cover.png", cover.toString());
        byte[] png = Files.readAllBytes(new File(main.getFilesDir(), ".EvrorexImages/cover.png").toPath());
        // A PNG file starts with byte 0x89 followed by "PNG", so bytes 1 to 3 show that a real PNG
        // was written.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void missingAppsAreNamedForFacebookTwitterAndWhatsApp() throws Exception {
        final MainActivity main = startApp(new Intent()).get();

        // The Facebook message is read from the latest Toast, while the Twitter and WhatsApp ones
        // are looked for among the texts under issue_coordinator.
        main.findViewById(R.id.mobile_facebook).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Facebook app not installed".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        main.findViewById(R.id.mobile_twitter).performClick();
        waitForMessage(main, "Twitter app not installed");
        main.findViewById(R.id.mobile_whatsapp).performClick();
        waitForMessage(main, "WhatsApp not installed");
    }

    @Test
    public void anUnreachableCoverShowsTheNetworkMessage() throws Exception {
        MainActivity main = startApp(new Intent()).get();
        // The server stops after Main has loaded, so only the cover fetch for sharing fails.
        api.stop();
        main.findViewById(R.id.mobile_showmore).performClick();

        waitForMessage(main, main.getString(R.string.network_toast));
        // No chooser or other activity may have been started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Polls until any text under issue_coordinator equals the message.
     */
    private static void waitForMessage(final MainActivity main, final String message) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main.findViewById(R.id.issue_coordinator)).contains(message);
            }
        });
    }
}
