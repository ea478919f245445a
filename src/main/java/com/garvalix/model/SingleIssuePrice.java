package com.garvalix.model;

import java.io.Serializable;

/**
 * An issue's price as shown: "EUR 2.75", or "" for a free issue.
 */
public class SingleIssuePrice implements Serializable {

    private String price;
    private boolean paymentThroughGoogle;

    public SingleIssuePrice(String price, boolean paymentThroughGoogle) {
        this.price = price;
        this.paymentThroughGoogle = paymentThroughGoogle;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }
}
