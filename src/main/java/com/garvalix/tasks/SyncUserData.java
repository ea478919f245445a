/*
 * Runs one purchase sync on the AsyncTask thread pool. The starter method chosen passes true
 * (subscriptions) or false (single issues) as the task's only parameter. doInBackground reads the
 * user id from the DB, calls the matching API endpoint synchronously and writes the response body
 * into the DB. It returns that same flag, so onPostExecute, on the main thread, calls the listener
 * method that matches the kind of sync. The flag comes back also when the API call or the insert
 * throws, so the callback marks the end of the attempt, not its success.
 */
package com.garvalix.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.ApiServices;
import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.db.DbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Brings the user's subscriptions or single-issue purchases of the magazine from the API into the
 * DB, then tells the listener; the method called decides which. A failed call leaves the DB as it
 * was.
 */
public class SyncUserData extends AsyncTask<Boolean, Void, Boolean> {

    public interface ISyncUserPurchase {
        void onSubscriptionSyncCompleted();

        void onSingleIssueSyncCompleted();
    }

    private final ISyncUserPurchase listener;
    private final DbHelper dbHelper;
    private final String magazineId;

    /**
     * Only the listener, DB helper and magazine id are kept; the second and last parameters are
     * not stored, and the kind of sync is set by which starter method runs.
     */
    public SyncUserData(ISyncUserPurchase listener, Object unused, DbHelper dbHelper, String magazineId,
                        boolean isSubscription) {
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.magazineId = magazineId;
    }

    /**
     * An AsyncTask instance runs only once, so calling either starter a second time on the same
     * object throws IllegalStateException; make a new SyncUserData for each sync.
     */
    public void starSyncingSubscriptions() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    }

    public void starSyncingSingleIssue() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
    }

    @Override
    protected Boolean doInBackground(Boolean... isSubscription) {
        // This runs before the try, so an exception from the DB lookup is not caught by the
        // handler below.
        String userId = dbHelper.getUserDetails().getUserID();
        ApiServices api = EvrorexService.getDetailedArticleServices();
        try {
            if (isSubscription[0]) {
                // execute() blocks this background thread until the response arrives. Retrofit
                // gives a null body for an unsuccessful response, and then the insert is skipped.
                List<Map<String, String>> subscriptions = api.getUserSubscriptions(userId, magazineId).execute().body();
                if (subscriptions != null) {
                    List<String[]> periods = new ArrayList<>();
                    for (Map<String, String> subscription : subscriptions) {
                        // Each map becomes a two-element array {start, end}; a map without one of
                        // these keys leaves null in that slot.
                        periods.add(new String[]{subscription.get("start"), subscription.get("end")});
                    }
                    dbHelper.insertSubscriptions(magazineId, periods);
                }
            } else {
                List<String> editionIds = api.getUserPurchases(userId, magazineId).execute().body();
                if (editionIds != null) {
                    dbHelper.insertPurchasedIssues(magazineId, editionIds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned whatever happened above, so onPostExecute chooses the callback by kind, not by
        // outcome.
        return isSubscription[0];
    }

    @Override
    protected void onPostExecute(Boolean isSubscription) {
        if (isSubscription) {
            listener.onSubscriptionSyncCompleted();
        } else {
            listener.onSingleIssueSyncCompleted();
        }
    }
}
