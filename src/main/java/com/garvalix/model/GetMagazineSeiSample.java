/*
 * Serializable holder for a single String, read with getFp and written with setFp.
 */
package com.garvalix.model;

import java.io.Serializable;

public class GetMagazineSeiSample implements Serializable {

    private String fp;

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }
}
