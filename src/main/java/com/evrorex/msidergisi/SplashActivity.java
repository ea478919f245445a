package com.evrorex.msidergisi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garvalix.db.DbHelper;
import com.garvalix.tasks.GetMagazineIssueTask;

/**
 * The launcher: loads the magazine's metadata, first page of issues and forex rates into the DB,
 * then opens MainActivity with the extras a notification handed in, and a pushed url in the browser.
 */
public class SplashActivity extends Activity implements GetMagazineIssueTask.IMagazineIssueTask {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        new GetMagazineIssueTask(this, dbHelper, MainActivity.magazine_id, "", "", true);
    }

    @Override
    public void onIssueTaskCompleted(GetMagazineIssueTask.IssueTaskResult issueTaskResult) {
        Intent intent = new Intent(this, MainActivity.class);
        Intent launchIntent = getIntent();
        if (launchIntent.hasExtra("showSubscribe")) {
            intent.putExtra("showSubscribe", launchIntent.getBooleanExtra("showSubscribe", false));
        }
        if (launchIntent.hasExtra("openInternalBrowser")) {
            intent.putExtra("openInternalBrowser", launchIntent.getBooleanExtra("openInternalBrowser", false));
            intent.putExtra("url", launchIntent.getStringExtra("url"));
        }
        if (launchIntent.hasExtra("coupon")) {
            intent.putExtra("coupon", launchIntent.getStringExtra("coupon"));
        }
        startActivity(intent);
        if (launchIntent.getBooleanExtra("openExternalBrowser", false)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(launchIntent.getStringExtra("url"))));
        }
        finish();
    }
}
