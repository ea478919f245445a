// Stand-in for the in-app billing helper's Purchase: one purchase, read from the purchase JSON
// that the purchase flow returns (INAPP_PURCHASE_DATA).
package com.googleinappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String sku;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
