package com.garvalix.tasks;

import com.garvalix.model.Flag;
import com.garvalix.model.PurchaseData;

public class InsertSubscriptionTask {

    public interface IInsertSubscription {
        void onSubscriptionInserted(Flag flag, String purchaseData);

        void onSubscriptionFailed(String purchaseData);
    }

    public InsertSubscriptionTask(IInsertSubscription listener, PurchaseData purchaseData) {
    }
}
