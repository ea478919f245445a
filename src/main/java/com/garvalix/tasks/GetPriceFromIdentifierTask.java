package com.garvalix.tasks;

import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.msidergisi.MainActivity;
import com.garvalix.model.ForexPrice;
import com.garvalix.model.GetPriceFromIdentifier;
import com.garvalix.model.Issues;
import com.garvalix.model.SingleIssuePrice;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Prices the issues of the asked range [startPosition, endPosition): through Google when billing
 * answers, else from the API's USD price of each identifier, in the user's currency.
 */
public class GetPriceFromIdentifierTask extends AsyncTask<Void, Void, ArrayList<SingleIssuePrice>> {

    public interface IPriceFromIdentifier {
        void onPriceCompleted(ArrayList<SingleIssuePrice> singleIssuePrices, boolean isSpecialIssue,
                              int startPosition, int endPosition);
    }

    private final IPriceFromIdentifier listener;
    private final IabHelper iabHelper;
    private final GetPriceFromIdentifier request;

    public GetPriceFromIdentifierTask(IPriceFromIdentifier listener, IabHelper iabHelper, GetPriceFromIdentifier request) {
        this.listener = listener;
        this.iabHelper = iabHelper;
        this.request = request;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList<SingleIssuePrice> doInBackground(Void... voids) {
        List<Issues> all = request.getIssuesArrayList();
        int count = request.getEndPosition() - request.getStartPosition();
        List<Issues> issues = all.subList(Math.max(0, all.size() - count), all.size());
        Map<String, String> usdPrices = null;
        try {
            usdPrices = EvrorexService.getDetailedArticleServices().getIssuePrices(MainActivity.magazine_id).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Inventory inventory = null;
        if (iabHelper != null) {
            List<String> identifiers = new ArrayList<>();
            for (Issues issue : issues) {
                identifiers.add(issue.getEditionPriceIdentifier());
            }
            inventory = iabHelper.queryInventory(true, identifiers);
        }
        ForexPrice forexPrice = request.getForexPrice();
        ArrayList<SingleIssuePrice> prices = new ArrayList<>();
        for (Issues issue : issues) {
            String usdPrice = usdPrices == null ? null : usdPrices.get(issue.getEditionPriceIdentifier());
            String storePrice = inventory == null ? null : inventory.getPrice(issue.getEditionPriceIdentifier());
            if (CheckPriceList.isFree(issue)) {
                prices.add(new SingleIssuePrice("", false));
            } else if (storePrice != null) {
                prices.add(new SingleIssuePrice(storePrice, true));
            } else if (usdPrice == null) {
                prices.add(new SingleIssuePrice("BUY", false));
            } else {
                float local = Float.parseFloat(usdPrice) * Float.parseFloat(forexPrice.getForexPrice());
                prices.add(new SingleIssuePrice(forexPrice.getCurrencyCodes() + " "
                        + String.format(Locale.US, "%.2f", local), false));
            }
        }
        return prices;
    }

    @Override
    protected void onPostExecute(ArrayList<SingleIssuePrice> prices) {
        listener.onPriceCompleted(prices, request.isSpecialIssue(), request.getStartPosition(), request.getEndPosition());
    }
}
