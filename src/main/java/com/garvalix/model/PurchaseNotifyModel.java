/*
 * Groups the issue ids a user bought singly, the ids a subscription covers, and the user they
 * belong to.
 */
package com.garvalix.model;

import java.util.ArrayList;

public class PurchaseNotifyModel {

    /**
     * Both lists start empty rather than null, and the getters return the live lists, so adding to
     * a returned list changes this model.
     */
    private ArrayList<String> singleIssuePurchase = new ArrayList<>();
    private ArrayList<String> subscribedIssueList = new ArrayList<>();
    private UserDetails userDetails;

    public ArrayList<String> getSingleIssuePurchase() {
        return singleIssuePurchase;
    }

    public void setSingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
        this.singleIssuePurchase = singleIssuePurchase;
    }

    public ArrayList<String> getSubscribedIssueList() {
        return subscribedIssueList;
    }

    public void setSubscribedIssueList(ArrayList<String> subscribedIssueList) {
        this.subscribedIssueList = subscribedIssueList;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }
}
