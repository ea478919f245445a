/*
 * Espresso idling resource that reports the app idle exactly when the static
 * PDFActivity.isImageDownload flag is true. Each isIdleNow poll reads the flag. When the flag is
 * true, the poll calls setIdleState, which notifies the callback Espresso registered.
 */
package com.evrorex.msidergisi;

import android.support.test.espresso.IdlingResource;

import com.dci.evrorex.pdf.PDFActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class PdfIdlingResource implements IdlingResource {
    private IdlingResource.ResourceCallback mCallback;
    private AtomicBoolean mIsIdleNow = new AtomicBoolean(true);

    @Override
    public String getName() {
        return "PdfIdlingResource";
    }

    @Override
    public boolean isIdleNow() {
        System.out.println("@@@ pdf isIdleNow "+PDFActivity.isImageDownload);
        if(PDFActivity.isImageDownload){
            setIdleState(PDFActivity.isImageDownload);
        }

        return PDFActivity.isImageDownload;
    }

    @Override
    public void registerIdleTransitionCallback(IdlingResource.ResourceCallback callback) {
        if(callback!=null){
            System.out.println("@@@ pdf registerIdleTransitionCallback "+PDFActivity.isImageDownload);
            mCallback=callback;
        }

    }

    public void setIdleState(boolean isIdleNow) {
        System.out.println("@@@ pdf setIdle "+PDFActivity.isImageDownload);
        System.out.println("@@@ pdf setIdle  mCallback "+mCallback);
        // Both conditions are needed: a false state, or a poll before Espresso has registered its
        // callback, sends no notification.
        if (isIdleNow && mCallback != null) {
            System.out.println("@@@ pdf setIdleState "+ PDFActivity.isImageDownload );
            mCallback.onTransitionToIdle();
        }
    }

}
