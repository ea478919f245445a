/*
 * Parses each download broadcast's "zero_pdf_position" extra as "editionId,magId" and writes the
 * url and progress to that edition's download row. The last argument is true for queued and
 * progress broadcasts and false for complete and stopped ones. Any other type is ignored.
 */
package com.evrorex.msidergisi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvalix.db.DbHelper;

/**
 * Records the download queue's broadcasts (action "com.dci.evrorex") in the DB, before the
 * subclass updates the screens: type 6 queued, 0 progress, 1 complete, 4 stopped or deleted.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private DbHelper dbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        String position = intent.getStringExtra("zero_pdf_position");
        // Other actions, and positions without both ids, are skipped: "12" alone splits into one
        // part.
        if (!"com.dci.evrorex".equals(intent.getAction()) || position == null || position.split(",").length < 2) {
            return;
        }
        // The helper is opened on the first matching broadcast and reused while this receiver
        // instance lives.
        if (dbHelper == null) {
            dbHelper = new DbHelper(context).open();
        }
        String editionId = position.split(",")[0];
        String magId = position.split(",")[1];
        String url = intent.getStringExtra("url");
        String percentage = intent.getStringExtra("process_progress");
        switch (intent.getIntExtra("type", -1)) {
            case 6:
            case 0:
                dbHelper.updateDownload(magId, editionId, url, percentage, true);
                break;
            case 1:
                // A finished download is stored as "100", whatever progress the broadcast carries.
                dbHelper.updateDownload(magId, editionId, url, "100", false);
                break;
            case 4:
                dbHelper.updateDownload(magId, editionId, url, percentage, false);
                break;
            default:
                break;
        }
    }
}
