package com.garvalix.tasks;

import android.os.AsyncTask;

import com.garvalix.db.DbHelper;
import com.garvalix.model.Issues;

public class GetUserDownloadTask extends AsyncTask<String, Void, Void> {

    public interface IGetUserDownload {
        void onDownloadSuccess(Issues issue, String downloadType, boolean hasToInsertOnMyDevice);

        void onDownloadFailure(String message);
    }

    public GetUserDownloadTask(IGetUserDownload listener, Issues issue, boolean hasToInsertOnMyDevice,
                               String downloadType, String magazineId, DbHelper dbHelper) {
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }
}
