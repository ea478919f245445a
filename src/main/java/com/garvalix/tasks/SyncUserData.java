package com.garvalix.tasks;

import com.garvalix.db.DbHelper;

public class SyncUserData {

    public interface ISyncUserPurchase {
        void onSubscriptionSyncCompleted();

        void onSingleIssueSyncCompleted();
    }

    public SyncUserData(ISyncUserPurchase listener, Object unused, DbHelper dbHelper, String magazineId,
                        boolean isSubscription) {
    }

    public void starSyncingSubscriptions() {
    }

    public void starSyncingSingleIssue() {
    }
}
