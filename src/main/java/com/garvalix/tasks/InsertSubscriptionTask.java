/*
 * Sends one subscription purchase, with its magazine id and duration, to the API on the thread
 * pool and reports the outcome with the purchase data string attached.
 */
package com.garvalix.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.model.Flag;
import com.garvalix.model.PurchaseData;

/**
 * Reports a Google subscription purchase to the API, which records it and answers a Flag (null
 * when the answer was no Flag). onSubscriptionFailed when the API can't be reached.
 */
public class InsertSubscriptionTask extends AsyncTask<Void, Void, Flag> {

    public interface IInsertSubscription {
        void onSubscriptionInserted(Flag flag, String purchaseData);

        void onSubscriptionFailed(String purchaseData);
    }

    private final IInsertSubscription listener;
    private final PurchaseData purchaseData;
    /**
     * Raised only by the catch in doInBackground; both a thrown call and an answer with no Flag
     * return null, and this field tells them apart.
     */
    private boolean isFailed;

    public InsertSubscriptionTask(IInsertSubscription listener, PurchaseData purchaseData) {
        this.listener = listener;
        this.purchaseData = purchaseData;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Flag doInBackground(Void... voids) {
        try {
            return EvrorexService.getDetailedArticleServices().insertSubscription(purchaseData.getUserId(),
                    purchaseData.getMagId(), purchaseData.getSubscriptionDuration(), purchaseData.getPurchaseData(),
                    purchaseData.getEmail()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            isFailed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Flag flag) {
        // One listener method runs per task; any answer, whatever its Flag says, goes to
        // onSubscriptionInserted, so the caller judges the Flag.
        if (isFailed) {
            listener.onSubscriptionFailed(purchaseData.getPurchaseData());
        } else {
            listener.onSubscriptionInserted(flag, purchaseData.getPurchaseData());
        }
    }
}
