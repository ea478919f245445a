package com.garvalix.tasks;

import com.garvalix.model.Issues;
import com.garvalix.model.SingleIssuePrice;

import java.util.ArrayList;

/**
 * Each issue's starting price, before the real prices arrive: "" (free) when the issue has no
 * price identifier ("-1", empty or null), else "BUY". "BUY" carries no amount, so a tap on it
 * goes to the Google flow, which buys by the identifier; the web payment needs the amount.
 */
public class CheckPriceList {

    public ArrayList<SingleIssuePrice> getPrice(ArrayList<Issues> issues) {
        ArrayList<SingleIssuePrice> prices = new ArrayList<>();
        for (Issues issue : issues) {
            prices.add(new SingleIssuePrice(isFree(issue) ? "" : "BUY", !isFree(issue)));
        }
        return prices;
    }

    static boolean isFree(Issues issue) {
        String identifier = issue.getEditionPriceIdentifier();
        return identifier == null || identifier.isEmpty() || identifier.equals("-1");
    }
}
