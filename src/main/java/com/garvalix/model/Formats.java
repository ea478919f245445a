package com.garvalix.model;

import java.io.Serializable;

/**
 * One downloadable format of an edition. path and bucketname arrive encoded (see Security.getD).
 */
public class Formats implements Serializable {

    private String format_type;
    private String path;
    private String is_sei = "0";
    private String issthree = "0";
    private String number_pages;
    private String bucketname = "";

    public String getFormat_type() {
        return format_type;
    }

    public void setFormat_type(String format_type) {
        this.format_type = format_type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIs_sei() {
        return is_sei;
    }

    public void setIs_sei(String is_sei) {
        this.is_sei = is_sei;
    }

    public String getIssthree() {
        return issthree;
    }

    public void setIssthree(String issthree) {
        this.issthree = issthree;
    }

    public String getNumber_pages() {
        return number_pages;
    }

    public void setNumber_pages(String number_pages) {
        this.number_pages = number_pages;
    }

    public String getBucketname() {
        return bucketname;
    }

    public void setBucketname(String bucketname) {
        this.bucketname = bucketname;
    }
}
