/*
 * Builds the On my device list by hand in a LinearLayout, with one inflated row for each entry
 * getOnMyDevice returns for the magazine. The list is rebuilt from scratch on resume, on every
 * download event and after a delete. Taps on a row go out through IOnMyDevice. A delete first
 * removes the edition's files and DB row, then tells the host. The DB helper is opened in
 * onAttach, so it is ready before any row is built.
 */
package com.garvalix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.msidergisi.R;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Issues;
import com.garvalix.utils.EvrorexApp;

import java.io.File;
import java.util.ArrayList;

/**
 * The On my device page: the magazine's downloaded and downloading editions from the DB, each with
 * read, download (resume, or stop while it runs) and delete. The DB is updated before the
 * activity forwards the download events here, so each of them reloads the rows.
 */
public class OnMyDeviceFragment extends Fragment {

    /**
     * The host activity must implement this, because onAttach casts the context to it and a host
     * without it fails with a ClassCastException on attach.
     */
    public interface IOnMyDevice {
        void onMyDeviceReadTapped(String editionId, String magazineName);

        void onDownloadTapped(Issues issue, String downloadType, String userId);

        void onIssueDelete(String editionId);
    }

    private IOnMyDevice listener;
    private DbHelper dbHelper;
    private String magazineId;
    private LinearLayout listLayout;
    private TextView emptyView;

    /**
     * The magazine id travels in the arguments Bundle so it is restored along with the fragment;
     * onAttach reads it back.
     */
    public static OnMyDeviceFragment newInstance(String magazineId) {
        OnMyDeviceFragment fragment = new OnMyDeviceFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (IOnMyDevice) context;
        dbHelper = new DbHelper(context).open();
        magazineId = getArguments().getString("magazineId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_my_device, container, false);
        listLayout = (LinearLayout) view.findViewById(R.id.on_my_device_list);
        emptyView = (TextView) view.findViewById(R.id.on_my_device_empty);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDeviceMagazines();
    }

    /**
     * Clears every row, then adds one per entry in the order getOnMyDevice returns them. An
     * edition counts as downloading when its id is in getDownloadForMagazine's list.
     */
    public void getDeviceMagazines() {
        // The activity can forward events before onCreateView has run; with no layout there is
        // nothing to draw yet, and onResume loads the rows later.
        if (listLayout == null) {
            return;
        }
        listLayout.removeAllViews();
        ArrayList<String> downloading = dbHelper.getDownloadForMagazine(magazineId);
        ArrayList<Pair<Issues, String>> rows = dbHelper.getOnMyDevice(magazineId);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        for (Pair<Issues, String> row : rows) {
            addRow(row.first, row.second, downloading.contains(row.first.getEditionId()));
        }
    }

    public void updateDownloadPercentage(String editionId, String percentage) {
        getDeviceMagazines();
    }

    public void downloadComplete(String editionId, ArrayList<String> list) {
        getDeviceMagazines();
    }

    public void stopDownload(String editionId, String downloadPercentage, ArrayList<String> list) {
        getDeviceMagazines();
    }

    /**
     * A running download shows the stop icon and no delete; a complete one, or one whose edition
     * has no format to download from, shows no download control.
     */
    private void addRow(final Issues issue, final String downloadType, boolean isDownloading) {
        // Inflated with listLayout as parent so it gets the right layout params, but not attached
        // here; the addView at the end attaches it.
        View row = getLayoutInflater().inflate(R.layout.on_my_device_row, listLayout, false);
        String percentage = issue.getDownloadPercentage();
        ((TextView) row.findViewById(R.id.on_my_device_title)).setText(issue.getEditionName());
        TextView statusView = (TextView) row.findViewById(R.id.on_my_device_status);
        ImageView downloadView = (ImageView) row.findViewById(R.id.on_my_device_download);
        if (isDownloading) {
            // Example: while downloading, "0" shows the waitingtodownload string and "45" shows
            // 45% followed by the downloading string. When not downloading, "0" shows
            // notdownloaded and "60" shows 60% followed by the downloaded string.
            statusView.setText(percentage.equals("0") ? getString(R.string.waitingtodownload)
                    : percentage + "% " + getString(R.string.downloading));
            downloadView.setImageResource(R.drawable.downloadstop);
        } else {
            statusView.setText(percentage.equals("0") ? getString(R.string.notdownloaded)
                    : percentage + "% " + getString(R.string.downloaded));
            downloadView.setImageResource(R.drawable.download);
        }
        // The percentage is compared as text, so only the exact string "100" counts as complete.
        downloadView.setVisibility(percentage.equals("100") || issue.getFormats().isEmpty() ? View.GONE : View.VISIBLE);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download and stop icons both fire this same call. The user id is read from
                // the DB at tap time, not when the row was built.
                listener.onDownloadTapped(issue, downloadType, dbHelper.getUserDetails().getUserID());
            }
        });
        row.findViewById(R.id.on_my_device_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the app name string as the magazine name, not a name taken from the
                // edition.
                listener.onMyDeviceReadTapped(issue.getEditionId(), getString(R.string.app_name));
            }
        });
        View deleteView = row.findViewById(R.id.on_my_device_delete);
        deleteView.setVisibility(isDownloading ? View.GONE : View.VISIBLE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteIssue(issue.getEditionId());
            }
        });
        listLayout.addView(row);
    }

    private void deleteIssue(String editionId) {
        // Edition files live under ROOT_DIRECTORY/Evrorex/<magazineId>/<magazineId>/<editionId>,
        // with the magazine id appearing twice.
        File folder = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/" + magazineId + "/" + magazineId + "/" + editionId);
        // listFiles returns null when the folder is missing or is not a directory, and then no
        // file is deleted.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        folder.delete();
        // The DB row is removed before the reload below so the rebuilt list no longer shows the
        // edition; the host hears of the delete before that reload.
        dbHelper.deleteOnMyDevice(magazineId, editionId);
        listener.onIssueDelete(editionId);
        getDeviceMagazines();
    }
}
