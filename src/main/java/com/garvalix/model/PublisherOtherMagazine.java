package com.garvalix.model;

import java.io.Serializable;

/**
 * A magazine of the same publisher, as the API sends it.
 */
public class PublisherOtherMagazine implements Serializable {

    private String magname;
    private String magdesc;
    private String img;
    private String news_url;

    public String getMagname() {
        return magname;
    }

    public String getMagdesc() {
        return magdesc;
    }

    public String getImg() {
        return img;
    }

    public String getNews_url() {
        return news_url;
    }
}
