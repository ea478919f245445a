/*
 * The background step turns the image URL into a local path and builds an IssueSharingProperty
 * from it; the main-thread step always calls onBitmapReady, so the listener must handle null.
 */
package com.garvalix.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.evrorex.msidergisi.MyFirebaseListener;
import com.garvalix.model.IssueSharingProperty;
import com.garvalix.utils.EvrorexApp;

import java.io.File;

/**
 * Saves the cover to share among the app's images and hands its content Uri, with the share text
 * and link, to the listener; null when the cover could not be fetched.
 */
public class MagazineShareTask extends AsyncTask<Void, Void, IssueSharingProperty> {

    public interface ISharingBitmap {
        void onBitmapReady(IssueSharingProperty issueSharingProperty);
    }

    private final ISharingBitmap listener;
    private final String imageUrl;
    private final String shortLinkToShare;
    private final String shareBy;
    private final String shareURL;

    public MagazineShareTask(ISharingBitmap listener, String imageUrl, String shortLinkToShare, String shareBy,
                             String shareURL) {
        this.listener = listener;
        this.imageUrl = imageUrl;
        this.shortLinkToShare = shortLinkToShare;
        this.shareBy = shareBy;
        this.shareURL = shareURL;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected IssueSharingProperty doInBackground(Void... voids) {
        String path = MyFirebaseListener.getFileFromURL(imageUrl);
        // Both a null and an empty path end the task with a null result.
        if (path == null || path.isEmpty()) {
            return null;
        }
        Context context = EvrorexApp.getContext();
        IssueSharingProperty property = new IssueSharingProperty();
        // shareBy must be a decimal integer string, since parseInt throws otherwise and nothing
        // here catches it.
        property.setShareBy(Integer.parseInt(shareBy));
        // For example a link "L" and URL "U" give "L U".
        property.setShareUrl(shortLinkToShare + " " + shareURL);
        // The authority is the package name plus ".fileprovider"; it must match a FileProvider
        // declared for the app and the file must lie under its configured paths, or getUriForFile
        // throws.
        property.setScreenShotUri(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(path)));
        return property;
    }

    @Override
    protected void onPostExecute(IssueSharingProperty issueSharingProperty) {
        listener.onBitmapReady(issueSharingProperty);
    }
}
