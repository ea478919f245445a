/*
 * Serializable description of one edition format, readable only through getters.
 */
package com.garvalix.model;

import java.io.Serializable;

/**
 * One downloadable format of an edition. path and bucketname arrive encoded (see Security.getD).
 */
public class Formats implements Serializable {

    private String format_type;
    private String path;
    /**
     * is_sei and issthree start as "0" and bucketname as an empty string, so these three are
     * non-null unless overwritten; format_type, path and number_pages start null.
     */
    private String is_sei = "0";
    private String issthree = "0";
    private String number_pages;
    private String bucketname = "";

    public String getFormat_type() {
        return format_type;
    }

    public String getPath() {
        return path;
    }

    public String getIs_sei() {
        return is_sei;
    }

    public String getIssthree() {
        return issthree;
    }

    public String getNumber_pages() {
        return number_pages;
    }

    public String getBucketname() {
        return bucketname;
    }
}
