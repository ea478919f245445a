package com.garvalix.tasks;

import android.os.Bundle;

import com.garvalix.db.DbHelper;

public class GuestLoginTask {

    public interface IGuestLoginCompleted {
        void onGuestLoginCompleted(Bundle bundle);

        void onGuestLoginFailed();
    }

    public GuestLoginTask(IGuestLoginCompleted listener, DbHelper dbHelper, Bundle bundle, String[] params) {
    }
}
