/*
 * Starts the app with a stored push token and a set ANDROID_ID, then checks that the API server
 * gets one token post and one usage record with the expected form fields.
 */
package com.evrorex.msidergisi;

import android.content.Intent;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.garvalix.utils.SharedPreferenceUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsTest extends AppTestBase {

    @Test
    public void theStartSendsThePushTokenAndAUsageRecord() throws Exception {
        // The token and device id are set before the start, so the app has both to send.
        SharedPreferenceUtility.getInstance(RuntimeEnvironment.getApplication()).putString("fcm_token", "token-1");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-1");
        startApp(new Intent());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both posts arrive some time after the start, so the test waits until exactly one
                // of each is there.
                return api.tokens().size() == 1 && api.records().size() == 1;
            }
        });
        assertTrue(FlurryAgent.isSessionActive());

        Map<String, String> token = api.tokens().get(0);
        assertEquals("token-1", token.get("token"));
        assertEquals("7605", token.get("mag_id"));
        assertEquals("device-1", token.get("device_id"));
        Map<String, String> record = api.records().get(0);
        assertEquals("7605", record.get("mag_id"));
        // No user is logged in, so the record's user_id is "0".
        assertEquals("0", record.get("user_id"));
        assertEquals("Mobile", record.get("device"));
        assertEquals("Android", record.get("os"));
    }
}
