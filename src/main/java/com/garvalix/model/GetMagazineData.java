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
    private String isSubAvailable;
    private String isFreeTrialAvailable;
    private String isSpecialIssueAvailable;
    private String isArticleAvailable;
    private String relatedMagazines;

    public String getMag_Name() {
        return mag_Name;
    }

    public void setMag_Name(String mag_Name) {
        this.mag_Name = mag_Name;
    }

    public String getMag_description() {
        return mag_description;
    }

    public void setMag_description(String mag_description) {
        this.mag_description = mag_description;
    }

    public String getMag_Notes() {
        return mag_Notes;
    }

    public void setMag_Notes(String mag_Notes) {
        this.mag_Notes = mag_Notes;
    }

    public String getMag_cdn_ver() {
        return mag_cdn_ver;
    }

    public void setMag_cdn_ver(String mag_cdn_ver) {
        this.mag_cdn_ver = mag_cdn_ver;
    }

    public String getAnd_first_issue_date() {
        return and_first_issue_date;
    }

    public void setAnd_first_issue_date(String and_first_issue_date) {
        this.and_first_issue_date = and_first_issue_date;
    }

    public String getMagLanguage() {
        return magLanguage;
    }

    public void setMagLanguage(String magLanguage) {
        this.magLanguage = magLanguage;
    }

    public String getMagCountry() {
        return magCountry;
    }

    public void setMagCountry(String magCountry) {
        this.magCountry = magCountry;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getIsSubAvailable() {
        return isSubAvailable;
    }

    public void setIsSubAvailable(String isSubAvailable) {
        this.isSubAvailable = isSubAvailable;
    }

    public String getIsFreeTrialAvailable() {
        return isFreeTrialAvailable;
    }

    public void setIsFreeTrialAvailable(String isFreeTrialAvailable) {
        this.isFreeTrialAvailable = isFreeTrialAvailable;
    }

    public String getIsSpecialIssueAvailable() {
        return isSpecialIssueAvailable;
    }

    public void setIsSpecialIssueAvailable(String isSpecialIssueAvailable) {
        this.isSpecialIssueAvailable = isSpecialIssueAvailable;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public void setIsArticleAvailable(String isArticleAvailable) {
        this.isArticleAvailable = isArticleAvailable;
    }

    public String getRelatedMagazines() {
        return relatedMagazines;
    }

    public void setRelatedMagazines(String relatedMagazines) {
        this.relatedMagazines = relatedMagazines;
    }
}
