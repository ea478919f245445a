/*
 * Holds a magazine's metadata, its issue and special-issue lists with their price lists, the
 * subscribed, single-purchase and downloading string lists, the user and the currency. It is
 * Parcelable so it can travel in a Bundle or an Intent. Every field is written with
 * writeSerializable and read back in the same order by the Parcel constructor. Getters hand out
 * the holder's own lists, so anyone holding the same instance sees additions made through them.
 */
package com.garvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Everything the issue pages show, shared by the pager and its fragments. The lists start empty
 * and are appended to.
 */
public class IssueDetailsHolder implements Parcelable {

    private GetMagazineData metaData;
    /**
     * These lists start empty only in instances from the no-arg constructor. The Parcel
     * constructor swaps in whatever was written, so a list set to null before parceling comes back
     * null.
     */
    private ArrayList<Issues> issueList = new ArrayList<>();
    private ArrayList<Issues> specialIssueList = new ArrayList<>();
    private ArrayList<SingleIssuePrice> issuePriceList = new ArrayList<>();
    private ArrayList<SingleIssuePrice> specialIssuePriceList = new ArrayList<>();
    private ArrayList<String> subscribedIssueListArray = new ArrayList<>();
    private ArrayList<String> singleIssuePurchasedList = new ArrayList<>();
    private ArrayList<String> downloadingArrayList = new ArrayList<>();
    private UserDetails userDetails;
    private ForexPrice forexPrice;

    public IssueDetailsHolder() {
    }

    /**
     * readSerializable returns a Serializable, so each list needs an unchecked cast to its generic
     * type; the suppression covers those casts.
     */
    @SuppressWarnings("unchecked")
    protected IssueDetailsHolder(Parcel in) {
        // Reads must follow writeToParcel's order exactly, so a new field has to be added at the
        // same place in both methods.
        metaData = (GetMagazineData) in.readSerializable();
        issueList = (ArrayList<Issues>) in.readSerializable();
        specialIssueList = (ArrayList<Issues>) in.readSerializable();
        issuePriceList = (ArrayList<SingleIssuePrice>) in.readSerializable();
        specialIssuePriceList = (ArrayList<SingleIssuePrice>) in.readSerializable();
        subscribedIssueListArray = (ArrayList<String>) in.readSerializable();
        singleIssuePurchasedList = (ArrayList<String>) in.readSerializable();
        downloadingArrayList = (ArrayList<String>) in.readSerializable();
        userDetails = (UserDetails) in.readSerializable();
        forexPrice = (ForexPrice) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable needs every object it reaches to be Serializable, down to each Issues,
        // SingleIssuePrice and UserDetails; otherwise writing fails at runtime.
        dest.writeSerializable(metaData);
        // The parcel holds a serialized copy, so a holder rebuilt from it shares no lists with
        // this one.
        dest.writeSerializable(issueList);
        dest.writeSerializable(specialIssueList);
        dest.writeSerializable(issuePriceList);
        dest.writeSerializable(specialIssuePriceList);
        dest.writeSerializable(subscribedIssueListArray);
        dest.writeSerializable(singleIssuePurchasedList);
        dest.writeSerializable(downloadingArrayList);
        dest.writeSerializable(userDetails);
        dest.writeSerializable(forexPrice);
    }

    @Override
    public int describeContents() {
        // 0 because nothing here holds a file descriptor.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild the holder from a Parcel and to make arrays of
     * it.
     */
    public static final Creator<IssueDetailsHolder> CREATOR = new Creator<IssueDetailsHolder>() {
        @Override
        public IssueDetailsHolder createFromParcel(Parcel in) {
            return new IssueDetailsHolder(in);
        }

        @Override
        public IssueDetailsHolder[] newArray(int size) {
            return new IssueDetailsHolder[size];
        }
    };

    public GetMagazineData getMetaData() {
        return metaData;
    }

    public void setMetaData(GetMagazineData metaData) {
        this.metaData = metaData;
    }

    /**
     * Returns the list itself, not a copy, so appending through it changes this holder for every
     * page that shares it.
     */
    public ArrayList<Issues> getIssueList() {
        return issueList;
    }

    /**
     * Replaces the list, but references taken earlier through getIssueList keep pointing at the
     * old one.
     */
    public void setIssueList(ArrayList<Issues> issueList) {
        this.issueList = issueList;
    }

    public ArrayList<Issues> getSpecialIssueList() {
        return specialIssueList;
    }

    public void setSpecialIssueList(ArrayList<Issues> specialIssueList) {
        this.specialIssueList = specialIssueList;
    }

    public ArrayList<SingleIssuePrice> getIssuePriceList() {
        return issuePriceList;
    }

    public void setIssuePriceList(ArrayList<SingleIssuePrice> issuePriceList) {
        this.issuePriceList = issuePriceList;
    }

    public ArrayList<SingleIssuePrice> getSpecialIssuePriceList() {
        return specialIssuePriceList;
    }

    public void setSpecialIssuePriceList(ArrayList<SingleIssuePrice> specialIssuePriceList) {
        this.specialIssuePriceList = specialIssuePriceList;
    }

    public ArrayList<String> getSubscribedIssueListArray() {
        return subscribedIssueListArray;
    }

    public void setSubscribedIssueListArray(ArrayList<String> subscribedIssueListArray) {
        this.subscribedIssueListArray = subscribedIssueListArray;
    }

    public ArrayList<String> getSingleIssuePurchasedList() {
        return singleIssuePurchasedList;
    }

    public void setSingleIssuePurchasedList(ArrayList<String> singleIssuePurchasedList) {
        this.singleIssuePurchasedList = singleIssuePurchasedList;
    }

    public ArrayList<String> getDownloadingArrayList() {
        return downloadingArrayList;
    }

    public void setDownloadingArrayList(ArrayList<String> downloadingArrayList) {
        this.downloadingArrayList = downloadingArrayList;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(ForexPrice forexPrice) {
        this.forexPrice = forexPrice;
    }
}
