/*
 * GetOffersTask fetches the magazine's subscription offers in the background. When MainActivity
 * supplies billing, it also fetches the store inventory for the offers' identifiers. On the UI
 * thread, showOffers puts the offers into the fixed duration order, and addOffer turns each one
 * into a button labelled with the store price or a converted local price. A button tap reports to
 * the host and dismisses the dialog; a failed fetch shows a toast and dismisses it.
 */
package com.garvalix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.msidergisi.MainActivity;
import com.evrorex.msidergisi.R;
import com.garvalix.model.ForexPrice;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The subscription offer: each duration with its price in the user's currency, from the API's
 * price data, or the store's price when Google billing sells the offer's identifier. A tap hands
 * the offer to the host's onSubPriceTapped; with hasToPerformClick the first offer (one month)
 * is taken at once.
 */
public class SubscriptionFragment extends DialogFragment {

    public interface ISubPriceTapped {
        void onSubPriceTapped(boolean isPaymentThroughGoogle, String subDuration, String usdPrice, String identifier,
                              String currencyCode, String localPrice);
    }

    /**
     * These are parallel arrays: DURATION_CODES[i] is the API's duration value labelled by
     * DURATION_NAMES[i], so both must keep the same length and order.
     */
    private static final String[] DURATION_CODES = {"2", "4", "5", "6"};
    private static final int[] DURATION_NAMES = {R.string.one_month, R.string.three_months, R.string.six_months,
            R.string.one_year};

    private LinearLayout offersLayout;

    public static SubscriptionFragment newInstance(String magazineId, String magazineName, ForexPrice forexPrice,
                                                   String singleIssuePrice, boolean hasToPerformClick) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        args.putString("magazineName", magazineName);
        args.putSerializable("forexPrice", forexPrice);
        args.putBoolean("hasToPerformClick", hasToPerformClick);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        ((TextView) view.findViewById(R.id.subscription_title)).setText(getArguments().getString("magazineName"));
        offersLayout = (LinearLayout) view.findViewById(R.id.subscription_offers);
        // Only MainActivity supplies an IabHelper. With any other host, or a null helper, no
        // inventory is queried and every price comes from the forex conversion.
        IabHelper iabHelper = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getIabHelper() : null;
        new GetOffersTask(iabHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getArguments().getString("magazineId"));
        return view;
    }

    private void showOffers(List<Map<String, String>> offers, Inventory inventory) {
        ForexPrice forexPrice = (ForexPrice) getArguments().getSerializable("forexPrice");
        // The outer loop runs over the codes, so buttons follow DURATION_CODES order whatever
        // order the API sends. For example, offers with durations "6" then "2" give one month
        // first, then one year. Offers with any other duration are dropped, and two offers with
        // the same duration give two buttons.
        for (int i = 0; i < DURATION_CODES.length; i++) {
            for (Map<String, String> offer : offers) {
                if (DURATION_CODES[i].equals(offer.get("duration"))) {
                    addOffer(getResources().getString(DURATION_NAMES[i]), offer, forexPrice, inventory);
                }
            }
        }
        // Child 0 is the earliest offer in DURATION_CODES order that the API sent. Its click both
        // reports to the host and dismisses the dialog.
        if (getArguments().getBoolean("hasToPerformClick") && offersLayout.getChildCount() > 0) {
            offersLayout.getChildAt(0).performClick();
        }
    }

    private void addOffer(final String subDuration, Map<String, String> offer, final ForexPrice forexPrice,
                          Inventory inventory) {
        final String usdPrice = offer.get("usd_price");
        final String identifier = offer.get("identifier");
        // Both strings must parse as floats. Example: usd_price "4.99" at a forex price of "30"
        // gives 149.69999…, formatted as "149.70". Locale.US keeps a decimal point whatever the
        // device locale.
        final String localPrice = String.format(Locale.US, "%.2f",
                Float.parseFloat(usdPrice) * Float.parseFloat(forexPrice.getForexPrice()));
        // A non-null store price marks the offer as paid through Google and replaces the converted
        // price on the button.
        final String storePrice = inventory == null ? null : inventory.getPrice(identifier);
        AppCompatButton offerButton = new AppCompatButton(getActivity());
        offerButton.setText(subDuration + "  " + (storePrice != null ? storePrice
                : forexPrice.getCurrencyCodes() + " " + localPrice));
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A host without ISubPriceTapped gets no callback, but the dialog still closes.
                if (getActivity() instanceof ISubPriceTapped) {
                    ((ISubPriceTapped) getActivity()).onSubPriceTapped(storePrice != null, subDuration, usdPrice,
                            identifier, forexPrice.getCurrencyCodes(), localPrice);
                }
                dismiss();
            }
        });
        offersLayout.addView(offerButton);
    }

    private class GetOffersTask extends AsyncTask<String, Void, List<Map<String, String>>> {

        private final IabHelper iabHelper;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        private Inventory inventory;

        GetOffersTask(IabHelper iabHelper) {
            this.iabHelper = iabHelper;
        }

        @Override
        protected List<Map<String, String>> doInBackground(String... magazineId) {
            try {
                List<Map<String, String>> offers = EvrorexService.getDetailedArticleServices()
                        .getSubscriptionPrices(magazineId[0]).execute().body();
                if (offers != null && iabHelper != null) {
                    List<String> identifiers = new ArrayList<>();
                    for (Map<String, String> offer : offers) {
                        identifiers.add(offer.get("identifier"));
                    }
                    // Only queried when the API returned offers. An exception here makes the whole
                    // task return null, so the offers are not shown either.
                    inventory = iabHelper.queryInventory(true, identifiers);
                }
                return offers;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> offers) {
            // If the dialog was dismissed or detached during the fetch, nothing is shown.
            if (isAdded()) {
                if (offers != null) {
                    showOffers(offers, inventory);
                } else {
                    Toast.makeText(getActivity(), R.string.network_toast, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        }
    }
}
