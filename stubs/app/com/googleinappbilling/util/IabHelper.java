// Stand-in for the Google Play in-app billing (v3) helper IabHelper. Google Play billing is not
// rebuilt here, and this stand-in answers unpaid: setup fails with "billing unavailable", no
// purchase flow starts and no store price is known, so the app takes its prices from the API and
// pays through its web page. It checks no key. Only a test's own call to setTestPurchase makes it
// answer as if the store sold one sku; nothing in the app calls it.
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_ERROR = 6;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;
    private static final String PURCHASE_ACTION = "com.googleinappbilling.util.PURCHASE";

    private static String testSku;
    private static String testPrice;

    private volatile boolean setupDone;
    private int pendingRequestCode;
    private String pendingItemType;
    private OnIabPurchaseFinishedListener pendingListener;
    private final Map<String, Purchase> owned = new HashMap<>();

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * For tests only. Helpers set up after this call answer as if billing were available and the
     * store sold sku at price: setup succeeds, queryInventory knows that price, and
     * launchPurchaseFlow for sku starts a purchase intent (startActivityForResult with the given
     * request code) whose extra INAPP_PURCHASE_DATA carries the purchase JSON; the test
     * answers it, as the store's screen would, with RESULT_OK and that intent as data, or with
     * RESULT_CANCELED. setTestPurchase(null, null) makes helpers answer unpaid again.
     */
    public static synchronized void setTestPurchase(String sku, String price) {
        testSku = sku;
        testPrice = price;
    }

    private static synchronized String storePrice(String sku) {
        return sku != null && sku.equals(testSku) ? testPrice : null;
    }

    private static synchronized boolean storeAvailable() {
        return testSku != null;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = storeAvailable();
        if (setupDone) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
        } else {
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Returns the store's prices of moreSkus (when querySkuDetails) and the owned purchases, or
     * null when billing is unavailable.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        if (!setupDone) {
            return null;
        }
        Inventory inventory = new Inventory();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                inventory.addPurchase(purchase);
            }
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                String price = storePrice(sku);
                if (price != null) {
                    inventory.addPrice(sku, price);
                }
            }
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, String itemType,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setupDone) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
            return;
        }
        if (pendingListener != null) {
            throw new IllegalStateException("A purchase flow is already in progress.");
        }
        if (storePrice(sku) == null) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ITEM_UNAVAILABLE,
                    "Item unavailable: " + sku), null);
            return;
        }
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", UUID.randomUUID().toString());
            purchase.put("packageName", act.getPackageName());
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", extraData);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, e.toString()), null);
            return;
        }
        Intent buyIntent = new Intent(PURCHASE_ACTION);
        buyIntent.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        pendingRequestCode = requestCode;
        pendingItemType = itemType;
        pendingListener = listener;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Hands the result of a pending purchase flow to its listener. Returns false when no purchase
     * flow with this request code is pending.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        String itemType = pendingItemType;
        flagEndAsync();
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode == Activity.RESULT_OK && purchaseData != null) {
            Purchase purchase;
            try {
                purchase = new Purchase(itemType, purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR,
                        "Unreadable purchase data: " + purchaseData), null);
                return true;
            }
            synchronized (owned) {
                owned.put(purchase.getSku(), purchase);
            }
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Purchase successful."), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR,
                    "Purchase failed, result code " + resultCode), null);
        }
        return true;
    }

    /**
     * Consumes an owned purchase, so that its sku can be bought again. The listener may be null.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed;
        synchronized (owned) {
            consumed = owned.remove(purchase.getSku()) != null;
        }
        IabResult result = consumed
                ? new IabResult(RESPONSE_OK, "Consumed " + purchase.getSku())
                : new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    /**
     * Forgets the pending purchase flow, so that another one may start.
     */
    public void flagEndAsync() {
        pendingRequestCode = 0;
        pendingItemType = null;
        pendingListener = null;
    }

    public void dispose() {
        setupDone = false;
        flagEndAsync();
        synchronized (owned) {
            owned.clear();
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
