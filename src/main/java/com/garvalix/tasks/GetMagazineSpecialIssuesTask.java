/*
 * Fetches the special issues on the thread pool without touching the DB, then reports either the
 * list with one placeholder price per issue or a failure.
 */
package com.garvalix.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.model.Issues;
import com.garvalix.model.SingleIssuePrice;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the magazine's special issues from the API, with their starting prices.
 */
public class GetMagazineSpecialIssuesTask extends AsyncTask<Void, Void, ArrayList<Issues>> {

    public interface IGetMagazineSpecialIssueTask {
        void onSpecialIssueCompleted(ArrayList<Issues> specialIssueList, ArrayList<SingleIssuePrice> priceList);

        void onSpecialIssueFailed();
    }

    private final IGetMagazineSpecialIssueTask listener;
    private final String magazineId;

    public GetMagazineSpecialIssuesTask(IGetMagazineSpecialIssueTask listener, String magazineId) {
        this.listener = listener;
        this.magazineId = magazineId;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList<Issues> doInBackground(Void... voids) {
        try {
            List<Issues> issues = EvrorexService.getDetailedArticleServices().getMagazineSpecialIssues(magazineId)
                    .execute().body();
            // A null body and an exception both become null, the task's only failure signal.
            return issues == null ? null : new ArrayList<>(issues);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Issues> issues) {
        // An empty list is not a failure: it reaches onSpecialIssueCompleted with an empty price
        // list.
        if (issues == null) {
            listener.onSpecialIssueFailed();
        } else {
            // Prices are built here on the main thread and line up with the issues by index.
            listener.onSpecialIssueCompleted(issues, new CheckPriceList().getPrice(issues));
        }
    }
}
