/*
 * Sends one single-issue purchase to the API on the thread pool and reports the outcome, always
 * with the purchase data string attached.
 */
package com.garvalix.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.model.Flag;
import com.garvalix.model.PurchaseData;

/**
 * Reports a Google single-issue purchase to the API, which records it and answers a Flag (null
 * when the answer was no Flag). onSingleIssueInsertionFailed when the API can't be reached.
 */
public class InsertSingleIssuePurchaseTask extends AsyncTask<Void, Void, Flag> {

    public interface ISingleIssueInserted {
        void onSingleIssueInserted(Flag flag, String purchaseData);

        void onSingleIssueInsertionFailed(String purchaseData);
    }

    private final ISingleIssueInserted listener;
    private final PurchaseData purchaseData;
    /**
     * Set only in doInBackground's catch; it is what separates a failed call from one that
     * answered with no Flag, since both return null.
     */
    private boolean isFailed;

    public InsertSingleIssuePurchaseTask(ISingleIssueInserted listener, PurchaseData purchaseData) {
        this.listener = listener;
        this.purchaseData = purchaseData;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Flag doInBackground(Void... voids) {
        try {
            return EvrorexService.getDetailedArticleServices().insertSingleIssuePurchase(purchaseData.getUserId(),
                    purchaseData.getIssueId(), purchaseData.getPurchaseData(), purchaseData.getEmail()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            isFailed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Flag flag) {
        // Exactly one listener method runs per task; any answer, whatever its value, goes to
        // onSingleIssueInserted, so the caller must check the Flag itself.
        if (isFailed) {
            listener.onSingleIssueInsertionFailed(purchaseData.getPurchaseData());
        } else {
            listener.onSingleIssueInserted(flag, purchaseData.getPurchaseData());
        }
    }
}
