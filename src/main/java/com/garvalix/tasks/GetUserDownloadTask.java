/*
 * Checks on the thread pool whether the user may download an edition and tells the listener,
 * passing back the edition, download type and insert flag the task was built with.
 */
package com.garvalix.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Flag;
import com.garvalix.model.Issues;

/**
 * Asks the API whether the user may download the edition (free, bought or subscribed). The params
 * are {"1", userId, magazineId, issueId, "", "0", androidId, "android", "android", downloadType,
 * token}.
 */
public class GetUserDownloadTask extends AsyncTask<String, Void, Flag> {

    public interface IGetUserDownload {
        void onDownloadSuccess(Issues issue, String downloadType, boolean hasToInsertOnMyDevice);

        void onDownloadFailure(String message);
    }

    private final IGetUserDownload listener;
    private final Issues issue;
    private final boolean hasToInsertOnMyDevice;
    private final String downloadType;

    /**
     * The constructor does not start the task; it runs only when execute is called with the params
     * array, which needs at least eleven entries since index 10 is read.
     */
    public GetUserDownloadTask(IGetUserDownload listener, Issues issue, boolean hasToInsertOnMyDevice,
                               String downloadType, String magazineId, DbHelper dbHelper) {
        this.listener = listener;
        this.issue = issue;
        this.hasToInsertOnMyDevice = hasToInsertOnMyDevice;
        this.downloadType = downloadType;
    }

    @Override
    protected Flag doInBackground(String... params) {
        try {
            // Of the params only the user, magazine, issue, device id, download type and token
            // (indices 1, 2, 3, 6, 9 and 10) are sent.
            return EvrorexService.getDetailedArticleServices().getUserDownload(params[1], params[2], params[3],
                    params[6], params[9], params[10]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Flag flag) {
        // Only a flag of "1" counts as success; a null answer reaches onDownloadFailure with a
        // null message.
        if (flag != null && "1".equals(flag.getFlag())) {
            listener.onDownloadSuccess(issue, downloadType, hasToInsertOnMyDevice);
        } else {
            listener.onDownloadFailure(flag == null ? null : flag.getMessage());
        }
    }
}
