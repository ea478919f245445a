package com.garvalix.tasks;

public class DeleteClipingsAsyncTask {

    public interface IDeleteClip {
        void onClipDeleted();
    }

    public DeleteClipingsAsyncTask(IDeleteClip listener, String[] deleteParams, String magazineId) {
    }
}
