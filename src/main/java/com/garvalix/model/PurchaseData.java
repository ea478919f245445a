/*
 * Bundles one Google purchase for reporting: the single-issue task sends user id, issue id,
 * purchase data and email, and the subscription task sends user id, magazine id, duration,
 * purchase data and email.
 */
package com.garvalix.model;


public class PurchaseData {

    private String issueId;
    private String userId;
    /**
     * Both insert tasks hand this string back to their listener on success and on failure, so the
     * caller can tell which purchase the answer belongs to.
     */
    private String purchaseData;
    private String email;
    private String magId;
    private String subscriptionDuration;

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getSubscriptionDuration() {
        return subscriptionDuration;
    }

    public void setSubscriptionDuration(String subscriptionDuration) {
        this.subscriptionDuration = subscriptionDuration;
    }
}
