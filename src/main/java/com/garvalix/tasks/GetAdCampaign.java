/*
 * Runs on the thread pool as soon as it is built: the background step fetches the banner list, and
 * the main-thread step fills and shows the banner view.
 */
package com.garvalix.tasks;

import android.os.AsyncTask;
import android.view.View;

import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.msidergisi.MainActivity;
import com.evrorex.msidergisi.R;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Banners;
import com.garvalix.views.BannerViewNewCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the magazine's ad banners from the API and shows them in the main screen's banner view.
 */
public class GetAdCampaign extends AsyncTask<Void, Void, ArrayList<Banners>> {

    private final MainActivity activity;
    private final String magazineId;

    public GetAdCampaign(MainActivity activity, DbHelper dbHelper, String magazineId) {
        this.activity = activity;
        this.magazineId = magazineId;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList<Banners> doInBackground(Void... voids) {
        try {
            List<Banners> banners = EvrorexService.getDetailedArticleServices().getBanners(magazineId).execute().body();
            // Copies the body into an ArrayList to fit the task's result type; a null body or any
            // exception yields null.
            return banners == null ? null : new ArrayList<>(banners);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Banners> banners) {
        // Nothing happens on null, empty or a finishing activity, so the view keeps whatever
        // visibility it had.
        if (banners != null && banners.size() > 0 && !activity.isFinishing()) {
            // The view found under banner_view must be a BannerViewNewCustom, or this cast throws.
            BannerViewNewCustom bannerView = (BannerViewNewCustom) activity.findViewById(R.id.banner_view);
            bannerView.setBanners(banners, activity);
            bannerView.setVisibility(View.VISIBLE);
        }
    }
}
