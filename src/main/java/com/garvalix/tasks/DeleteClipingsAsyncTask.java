package com.garvalix.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;

/**
 * Removes one of the user's clips through the API, then tells the listener, which reloads the
 * clips whatever the API answered.
 */
public class DeleteClipingsAsyncTask extends AsyncTask<Void, Void, Void> {

    public interface IDeleteClip {
        void onClipDeleted();
    }

    private final IDeleteClip listener;
    private final String[] deleteParams;
    private final String magazineId;

    /**
     * deleteParams holds the user id, then the clip id.
     */
    public DeleteClipingsAsyncTask(IDeleteClip listener, String[] deleteParams, String magazineId) {
        this.listener = listener;
        this.deleteParams = deleteParams;
        this.magazineId = magazineId;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            EvrorexService.getDetailedArticleServices().deleteClip(deleteParams[0], magazineId, deleteParams[1]).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onClipDeleted();
    }
}
