/*
 * Keeps one lazily built Retrofit client for ApiServices, made on the first call from the
 * api_base_url string resource with a Gson converter, and shared by every caller after that.
 */
package com.dci.evrorex.retrofit;

import com.evrorex.msidergisi.R;
import com.garvalix.utils.EvrorexApp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API client on the base URL that the api_base_url setting gives.
 */
public class EvrorexService {

    private static ApiServices apiServices;

    /**
     * synchronized so that two threads calling at once cannot each build a client.
     */
    public static synchronized ApiServices getDetailedArticleServices() {
        if (apiServices == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(EvrorexApp.getContext().getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiServices = retrofit.create(ApiServices.class);
        }
        return apiServices;
    }
}
