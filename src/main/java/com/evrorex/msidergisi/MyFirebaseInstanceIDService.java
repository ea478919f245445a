/*
 * Whenever Firebase reports a new instance ID token, it is saved under "fcm_token" with
 * SharedPreferenceUtility so other code can read it later.
 */
package com.evrorex.msidergisi;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garvalix.utils.SharedPreferenceUtility;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferenceUtility.getInstance(this).putString("fcm_token", refreshedToken);
    }
}
