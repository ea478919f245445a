/*
 * Reports itself idle at every check and never keeps the callback, so Espresso never waits on it;
 * its name is the class's full name.
 */
package com.evrorex.msidergisi;

import android.support.test.espresso.IdlingResource;

/**
 * The main screen's Espresso idling resource.
 */
public class SimpleIdlingResource implements IdlingResource {

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public boolean isIdleNow() {
        return true;
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
    }
}
