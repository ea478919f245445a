/*
 * Logs payment steps to Flurry: each method puts its arguments into a new string map under fixed
 * keys and logs it under a fixed event name. Nothing is kept between calls, and the constructor
 * ignores its context, so an instance only groups the calls. The event names and keys are the
 * strings Flurry records; renaming one logs under a new name.
 */
package com.garvalix.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment events, logged through Flurry.
 */
public class FlurryLogEvent {

    public FlurryLogEvent(Context context) {
    }

    public void flurryPaymentGoogleInapp(String screen, String purchaseType, String purchaseData, String paymentMode) {
        Map<String, String> params = new HashMap<>();
        params.put("screen", screen);
        params.put("purchase_type", purchaseType);
        params.put("purchase_data", purchaseData);
        params.put("payment_mode", paymentMode);
        FlurryAgent.logEvent("Payment", params);
    }

    public void flurryPurchasingItem(String purchaseType) {
        Map<String, String> params = new HashMap<>();
        params.put("purchase_type", purchaseType);
        FlurryAgent.logEvent("Purchasing Item", params);
    }

    /**
     * Called with the payment mode and the purchase data of a completed purchase.
     */
    public void flurryPurchasingSuccesfull(String purchaseMode, String purchaseData) {
        Map<String, String> params = new HashMap<>();
        params.put("purchase_mode", purchaseMode);
        params.put("purchase_data", purchaseData);
        FlurryAgent.logEvent("Purchase Successful", params);
    }

    /**
     * The failure event also carries the user id and the error text, so a failed purchase can be
     * matched to its user.
     */
    public void flurryPurchasingFailed(String purchaseMode, String errorMessage, String userId, String purchaseData) {
        Map<String, String> params = new HashMap<>();
        params.put("purchase_mode", purchaseMode);
        params.put("error", errorMessage);
        params.put("user_id", userId);
        params.put("purchase_data", purchaseData);
        FlurryAgent.logEvent("Purchase Failed", params);
    }
}
