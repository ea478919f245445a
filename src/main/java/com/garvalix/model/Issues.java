/*
 * Holds one edition as the API sends it plus a local download percentage; the tasks use its id,
 * publication date and price identifier to match subscriptions and prices.
 */
package com.garvalix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One edition. downloadPercentage is local: "0" not downloaded, "100" complete.
 */
public class Issues implements Serializable {

    private String editionId;
    private String editionName;
    private String editionDescription;
    /**
     * Defaults to "" so GetSubscriptionList can compare it without a null check; that code
     * compares it to subscription start and end dates as strings, character by character.
     */
    private String editionPublished = "";
    /**
     * The Google SKU and the key into the API price map; "-1", empty or null marks the edition as
     * free.
     */
    private String editionPriceIdentifier;
    private String highRes;
    private String downloadPercentage = "0";
    private ArrayList<Formats> formats = new ArrayList<>();

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public String getEditionPublished() {
        return editionPublished;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public String getHighRes() {
        return highRes;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownnloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public List<Formats> getFormats() {
        return formats;
    }
}
