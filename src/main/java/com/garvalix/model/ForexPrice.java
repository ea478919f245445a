/*
 * Serializable so it can go into a Bundle, as SubscriptionFragment.newInstance does with
 * putSerializable.
 */
package com.garvalix.model;

import java.io.Serializable;

/**
 * The user's currency: forexPrice converts USD to it, forexDcr converts it back to USD.
 */
public class ForexPrice implements Serializable {

    /**
     * Can be set but not read back, since the class has no getter for it.
     */
    private String currencySymbol;
    private String currencyCodes;
    private String forexDcr;
    /**
     * SubscriptionFragment.addOffer parses this with Float.parseFloat and multiplies it by a USD
     * price, so it must hold a number as text.
     */
    private String forexPrice;

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencyCodes() {
        return currencyCodes;
    }

    public void setCurrencyCodes(String currencyCodes) {
        this.currencyCodes = currencyCodes;
    }

    public String getForexDcr() {
        return forexDcr;
    }

    public void setForexDcr(String forexDcr) {
        this.forexDcr = forexDcr;
    }

    public String getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(String forexPrice) {
        this.forexPrice = forexPrice;
    }
}
