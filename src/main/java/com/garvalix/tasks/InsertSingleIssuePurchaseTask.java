package com.garvalix.tasks;

import com.garvalix.model.Flag;
import com.garvalix.model.PurchaseData;

public class InsertSingleIssuePurchaseTask {

    public interface ISingleIssueInserted {
        void onSingleIssueInserted(Flag flag, String purchaseData);

        void onSingleIssueInsertionFailed(String purchaseData);
    }

    public InsertSingleIssuePurchaseTask(ISingleIssueInserted listener, PurchaseData purchaseData) {
    }
}
