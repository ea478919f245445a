/*
 * Sends each putMagazine call's usage record to the API's record endpoint on a shared background
 * pool, so the caller does not wait on the network.
 */
package com.dci.evrorex.amazon;

import android.content.Context;
import android.os.AsyncTask;

import com.dci.evrorex.retrofit.EvrorexService;

/**
 * Usage records: each is sent to the API's record stream in the background.
 */
public class Kinesis {

    public Kinesis(Context context) {
    }

    public void putMagazine(final String magazineId, final String uid, final String device, final String os,
                            final String dateTime, final String country, final String gender, final String age) {
        // The blocking execute() runs on a pool thread, so putMagazine returns at once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EvrorexService.getDetailedArticleServices()
                            .putRecord(magazineId, uid, device, os, dateTime, country, gender, age).execute();
                } catch (Exception e) {
                    // A failed send is only printed; the record is dropped and not retried.
                    e.printStackTrace();
                }
            }
        });
    }
}
