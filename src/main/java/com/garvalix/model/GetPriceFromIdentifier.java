/*
 * Groups the arguments of IssueInterface.checkForIssuePriceList into one mutable object: two int
 * positions, a special-issue flag, the user's currency and a list of issues.
 */
package com.garvalix.model;

import java.util.ArrayList;

/**
 * Unlike the other models, it implements neither Serializable nor Parcelable, so it cannot go into
 * a Bundle as it is.
 */
public class GetPriceFromIdentifier {

    /**
     * Both positions start at 0, specialIssue at false, and the references at null until set.
     */
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;
    private ForexPrice forexPrice;
    private ArrayList<Issues> issuesArrayList;

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isSpecialIssue() {
        return specialIssue;
    }

    public void setSpecialIssue(boolean specialIssue) {
        this.specialIssue = specialIssue;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(ForexPrice forexPrice) {
        this.forexPrice = forexPrice;
    }

    public ArrayList<Issues> getIssuesArrayList() {
        return issuesArrayList;
    }

    public void setIssuesArrayList(ArrayList<Issues> issuesArrayList) {
        this.issuesArrayList = issuesArrayList;
    }
}
