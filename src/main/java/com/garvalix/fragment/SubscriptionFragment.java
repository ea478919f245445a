package com.garvalix.fragment;

import android.support.v4.app.DialogFragment;

import com.garvalix.model.ForexPrice;

public class SubscriptionFragment extends DialogFragment {

    public interface ISubPriceTapped {
        void onSubPriceTapped(boolean isPaymentThroughGoogle, String subDuration, String usdPrice, String identifier,
                              String currencyCode, String localPrice);
    }

    public static SubscriptionFragment newInstance(String magazineId, String magazineName, ForexPrice forexPrice,
                                                   String singleIssuePrice, boolean hasToPerformClick) {
        return new SubscriptionFragment();
    }
}
