package com.garvalix.utils;

import com.evrorex.msidergisi.R;

/**
 * Settings shared with the API: jGetKeyA is the key of the sample-edition path encoding.
 */
public class Values {

    private static Values instance;

    public static synchronized Values getInstance() {
        if (instance == null) {
            instance = new Values();
        }
        return instance;
    }

    public String jGetKeyA() {
        return EvrorexApp.getContext().getString(R.string.key_a);
    }
}
