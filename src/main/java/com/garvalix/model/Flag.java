package com.garvalix.model;

import java.io.Serializable;

/**
 * The API's answer to a write: flag "1" is success; message says why not.
 */
public class Flag implements Serializable {

    private String flag;
    private String message;

    public String getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
