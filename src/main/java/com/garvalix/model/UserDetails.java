/*
 * Holds the profile that GuestLoginTask stores in the DB and InsertTokenToDynamoDb reads back for
 * its user id; every field is a string, flags included.
 */
package com.garvalix.model;

import java.io.Serializable;

/**
 * The one user of the app; a user id that is null, empty or "0" means logged out.
 */
public class UserDetails implements Serializable {

    /**
     * All fields start as "" so getters return "" rather than null until set; a guest login is
     * accepted only when the API's answer has a user id that is neither null nor empty.
     */
    private String userID = "";
    private String uuid = "";
    private String isFBUser = "";
    private String usrEmail = "";
    private String fb_graphid = "";
    private String usrFName = "";
    private String usrImg = "";
    private String country_Code = "";

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * GuestLoginTask copies a new guest's uuid, user id and email into the preferences under
     * "uuid", "uid" and "email".
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIsFBUser() {
        return isFBUser;
    }

    public void setIsFBUser(String isFBUser) {
        this.isFBUser = isFBUser;
    }

    public String getUsrEmail() {
        return usrEmail;
    }

    public void setUsrEmail(String usrEmail) {
        this.usrEmail = usrEmail;
    }

    public String getFb_graphid() {
        return fb_graphid;
    }

    public void setFb_graphid(String fb_graphid) {
        this.fb_graphid = fb_graphid;
    }

    public String getUsrFName() {
        return usrFName;
    }

    public void setUsrFName(String usrFName) {
        this.usrFName = usrFName;
    }

    public String getUsrImg() {
        return usrImg;
    }

    public void setUsrImg(String usrImg) {
        this.usrImg = usrImg;
    }

    public String getCountry_Code() {
        return country_Code;
    }

    public void setCountry_Code(String country_Code) {
        this.country_Code = country_Code;
    }
}
