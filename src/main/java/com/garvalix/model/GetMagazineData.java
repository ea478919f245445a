/*
 * Read-only, Serializable bag of magazine metadata strings. Being Serializable is what lets
 * IssueDetailsHolder write it with writeSerializable.
 */
package com.garvalix.model;

import java.io.Serializable;

/**
 * The magazine's metadata, as the API sends it and as DbHelper stores it.
 */
public class GetMagazineData implements Serializable {

    private String mag_Name;
    private String mag_description;
    private String mag_Notes;
    private String mag_cdn_ver;
    private String and_first_issue_date;
    private String magLanguage;
    private String magCountry;
    private String publisherName;
    /**
     * The availability fields are Strings rather than booleans, so callers compare their text.
     */
    private String isSubAvailable;
    private String isFreeTrialAvailable;
    private String isSpecialIssueAvailable;
    private String isArticleAvailable;
    private String relatedMagazines;

    /**
     * This class has getters only, so nothing in it changes a value once set, and any field never
     * filled stays null.
     */
    public String getMag_Name() {
        return mag_Name;
    }

    public String getMag_description() {
        return mag_description;
    }

    public String getMag_Notes() {
        return mag_Notes;
    }

    public String getMag_cdn_ver() {
        return mag_cdn_ver;
    }

    public String getAnd_first_issue_date() {
        return and_first_issue_date;
    }

    public String getMagLanguage() {
        return magLanguage;
    }

    public String getMagCountry() {
        return magCountry;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getIsSubAvailable() {
        return isSubAvailable;
    }

    public String getIsFreeTrialAvailable() {
        return isFreeTrialAvailable;
    }

    public String getIsSpecialIssueAvailable() {
        return isSpecialIssueAvailable;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public String getRelatedMagazines() {
        return relatedMagazines;
    }
}
