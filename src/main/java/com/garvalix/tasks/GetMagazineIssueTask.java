/*
 * Fetches one page of a magazine's issues on the thread pool, stores it in the DB, and returns it
 * with the covered edition ids and starting prices. On a first load the metadata and forex rates
 * are fetched, and both must arrive before either is stored. Any null body or exception ends in a
 * null result, which the listener still receives.
 */
package com.garvalix.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.ApiServices;
import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Forex;
import com.garvalix.model.GetMagazineData;
import com.garvalix.model.Issues;
import com.garvalix.model.SingleIssuePrice;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a page of issues from the API into the DB. The first load (isFirstLoad) also stores the
 * metadata and the forex rates; later loads fetch the page published before lastIssueDate.
 */
public class GetMagazineIssueTask extends AsyncTask<Void, Void, GetMagazineIssueTask.IssueTaskResult> {

    public interface IMagazineIssueTask {
        void onIssueTaskCompleted(GetMagazineIssueTask.IssueTaskResult issueTaskResult);
    }

    /**
     * Three lists for the same page: the issues in API order, the ids among them that a stored
     * subscription covers, and one starting price per issue at the same index.
     */
    public static class IssueTaskResult {

        private final ArrayList<Issues> issues;
        private final ArrayList<String> subscribedList;
        private final ArrayList<SingleIssuePrice> singleIssuePrices;

        IssueTaskResult(ArrayList<Issues> issues, ArrayList<String> subscribedList,
                        ArrayList<SingleIssuePrice> singleIssuePrices) {
            this.issues = issues;
            this.subscribedList = subscribedList;
            this.singleIssuePrices = singleIssuePrices;
        }

        public ArrayList<Issues> getIssues() {
            return issues;
        }

        public ArrayList<String> getSubscribedList() {
            return subscribedList;
        }

        public ArrayList<SingleIssuePrice> getSingleIssuePrices() {
            return singleIssuePrices;
        }
    }

    private final IMagazineIssueTask listener;
    private final DbHelper dbHelper;
    private final String magazineId;
    private final String lastIssueDate;
    private final String cdnVersion;
    private final boolean isFirstLoad;

    public GetMagazineIssueTask(IMagazineIssueTask listener, DbHelper dbHelper, String magazineId,
                                String lastIssueDate, String cdnVersion, boolean isFirstLoad) {
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.magazineId = magazineId;
        this.lastIssueDate = lastIssueDate;
        this.cdnVersion = cdnVersion;
        this.isFirstLoad = isFirstLoad;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected IssueTaskResult doInBackground(Void... voids) {
        try {
            ApiServices api = EvrorexService.getDetailedArticleServices();
            if (isFirstLoad) {
                GetMagazineData metadata = api.getMagazineMetadata(magazineId).execute().body();
                List<Forex> forex = api.getForex().execute().body();
                // Returning here before any insert keeps the DB from holding metadata without
                // rates, or rates without metadata.
                if (metadata == null || forex == null) {
                    return null;
                }
                dbHelper.insertMagazineMetadata(magazineId, metadata);
                dbHelper.insertForex(forex);
            }
            List<Issues> page = api.getMagazineIssues(magazineId, lastIssueDate, cdnVersion).execute().body();
            if (page == null) {
                return null;
            }
            // The page is stored before the result is built, so it stays in the DB even if
            // building the result then throws.
            dbHelper.insertMagazineIssues(magazineId, page, "0");
            ArrayList<Issues> issues = new ArrayList<>(page);
            // Subscriptions are matched by publication date against the stored periods; prices are
            // CheckPriceList placeholders, "" for free and "BUY" otherwise.
            return new IssueTaskResult(issues, new GetSubscriptionList().getSubscribedList(dbHelper, issues, magazineId),
                    new CheckPriceList().getPrice(issues));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(IssueTaskResult issueTaskResult) {
        // Called even with a null result, so the listener must treat null as a failed load.
        listener.onIssueTaskCompleted(issueTaskResult);
    }
}
