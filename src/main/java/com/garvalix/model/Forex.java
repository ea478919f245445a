/*
 * Serializable holder for one country's currency data. Every value, including the rate, is kept as
 * a String, so callers parse numbers themselves.
 */
package com.garvalix.model;

import java.io.Serializable;

public class Forex implements Serializable {

    private String countryCode;
    private String currencyCode;
    /**
     * Because this is a String, a rate that is not a number only shows up when a caller parses it.
     */
    private String rate;
    private String dcr;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDcr() {
        return dcr;
    }

    public void setDcr(String dcr) {
        this.dcr = dcr;
    }
}
