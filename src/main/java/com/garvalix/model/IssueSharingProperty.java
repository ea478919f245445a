/*
 * Carries what a share needs: a number parsed from MagazineShareTask's shareBy string, the share
 * text, and the content Uri of the saved cover.
 */
package com.garvalix.model;

import android.net.Uri;

public class IssueSharingProperty {

    private int shareBy;
    /**
     * Short link, a space, then the share URL.
     */
    private String shareUrl;
    private Uri screenShotUri;

    public int getShareBy() {
        return shareBy;
    }

    public void setShareBy(int shareBy) {
        this.shareBy = shareBy;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Uri getScreenShotUri() {
        return screenShotUri;
    }

    public void setScreenShotUri(Uri screenShotUri) {
        this.screenShotUri = screenShotUri;
    }
}
