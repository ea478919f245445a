/*
 * Serializable holder for a banner's type, unit_id and img strings; type is the only one with a
 * setter.
 */
package com.garvalix.model;

import java.io.Serializable;

public class Banners implements Serializable {

    private String type;
    private String unit_id;
    private String img;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getImg() {
        return img;
    }
}
