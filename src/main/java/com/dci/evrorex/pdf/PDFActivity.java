package com.dci.evrorex.pdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorex.msidergisi.MainActivity;
import com.evrorex.msidergisi.R;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Issues;
import com.garvalix.utils.EvrorexApp;

import java.io.File;

/**
 * Stand-in for the reader library's PDF viewer (a renderer is not rebuilt here): it shows the
 * edition's downloaded page files (1.pdf, 2.pdf ... in the folder DownloadService saved them to)
 * one at a time by their number, starting at the "page" extra, and lets the user bookmark the
 * page shown. On back it returns READER_RESULT_CODE with the edition's id and download percentage.
 */
public class PDFActivity extends Activity implements View.OnClickListener {

    public static boolean isImageDownload;

    private DbHelper dbHelper;
    private String magazineId;
    private String magazineName;
    private String editionId;
    private int pageCount;
    private int page = 1;
    private TextView pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        isImageDownload = false;
        dbHelper = new DbHelper(this).open();
        magazineId = getIntent().getStringExtra("magazineId");
        magazineName = getIntent().getStringExtra("magazineName");
        editionId = getIntent().getStringExtra("editionId");
        File folder = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/" + magazineId + "/" + magazineId + "/" + editionId);
        while (new File(folder, (pageCount + 1) + ".pdf").exists()) {
            pageCount++;
        }
        try {
            page = Integer.parseInt(getIntent().getStringExtra("page"));
        } catch (NumberFormatException e) {
            page = 1;
        }
        ((TextView) findViewById(R.id.pdf_title)).setText(findEdition().getEditionName());
        pageView = (TextView) findViewById(R.id.pdf_page);
        findViewById(R.id.pdf_previous).setOnClickListener(this);
        findViewById(R.id.pdf_next).setOnClickListener(this);
        findViewById(R.id.pdf_bookmark).setOnClickListener(this);
        showPage(page);
    }

    private void showPage(int newPage) {
        if (pageCount == 0) {
            pageView.setText(R.string.reader_not_downloaded);
            return;
        }
        page = Math.max(1, Math.min(newPage, pageCount));
        pageView.setText(getString(R.string.reader_page, page, pageCount));
        isImageDownload = true;
    }

    /**
     * The edition's On my device row (its name and download percentage), or an empty edition.
     */
    private Issues findEdition() {
        for (Pair<Issues, String> row : dbHelper.getOnMyDevice(magazineId)) {
            if (row.first.getEditionId().equals(editionId)) {
                return row.first;
            }
        }
        return new Issues();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pdf_previous) {
            showPage(page - 1);
        } else if (view.getId() == R.id.pdf_next) {
            showPage(page + 1);
        } else if (pageCount > 0) {
            dbHelper.insertBookmark(magazineId, editionId, String.valueOf(page), magazineName,
                    findEdition().getEditionName());
            Toast.makeText(this, R.string.reader_bookmarked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("editionId", editionId);
        data.putExtra("download", findEdition().getDownloadPercentage());
        setResult(MainActivity.READER_RESULT_CODE, data);
        super.onBackPressed();
    }
}
