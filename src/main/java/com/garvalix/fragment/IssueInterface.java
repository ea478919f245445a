/*
 * The host activity implements every one of these callbacks. All of them return void, so the page
 * gets nothing back from the call itself.
 */
package com.garvalix.fragment;

import com.garvalix.model.ForexPrice;
import com.garvalix.model.GetPriceFromIdentifier;
import com.garvalix.model.Issues;

/**
 * What the issue pages ask of their host activity.
 */
public interface IssueInterface {

    /**
     * The argument bundles two positions, a special-issue flag, the user's currency and an issue
     * list into one object.
     */
    void checkForIssuePriceList(GetPriceFromIdentifier getPriceFromIdentifier);

    void displayMagDescription(String magazine_title, String magDescription, String issueTitle, String issueDescription);

    void gotoLoginActivity();

    void startReaderActivity(String issueId, String magazineName, String position);

    void startIssueDownload(Issues issue, String downloadType, String userId, boolean isSpecialIssue,
                            boolean hasToInsertOnMyDevice);

    /**
     * The forexPrice and hasToPerformClick parameters line up with the parameters of
     * SubscriptionFragment.newInstance.
     */
    void onSubscriptionTapped(String magazineName, ForexPrice forexPrice, String singleIssuePrice, boolean hasToPerformClick);

    void singleIssuePurchase(String localPrice, Issues issue, boolean isPaymentThroughGoogle, ForexPrice forexPrice);

    void loadMore(String cdnVersion, String firstIssueDate);

    void shareThisMagazine(String url, int shareBy);

    void displaySubscribePopup();
}
