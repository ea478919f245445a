package com.garvalix.tasks;

import com.garvalix.model.IssueSharingProperty;

public class MagazineShareTask {

    public interface ISharingBitmap {
        void onBitmapReady(IssueSharingProperty issueSharingProperty);
    }

    public MagazineShareTask(ISharingBitmap listener, String imageUrl, String shortLinkToShare, String shareBy,
                             String shareURL) {
    }
}
