// Stand-in for the in-app billing helper's Inventory: the prices of the queried skus and the
// purchases that are owned and not yet consumed.
package com.googleinappbilling.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, String> prices = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPrice(String sku, String price) {
        prices.put(sku, price);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * Returns the price of the sku as the store shows it, or null when the store has no price
     * for it.
     */
    public String getPrice(String sku) {
        return prices.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
