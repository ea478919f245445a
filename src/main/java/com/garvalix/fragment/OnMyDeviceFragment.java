package com.garvalix.fragment;

import android.support.v4.app.Fragment;

import com.garvalix.model.Issues;

import java.util.ArrayList;

public class OnMyDeviceFragment extends Fragment {

    public interface IOnMyDevice {
        void onMyDeviceReadTapped(String editionId, String magazineName);

        void onDownloadTapped(Issues issue, String downloadType, String userId);

        void onIssueDelete(String editionId);
    }

    public static OnMyDeviceFragment newInstance(String magazineId) {
        return new OnMyDeviceFragment();
    }

    public void getDeviceMagazines() {
    }

    public void updateDownloadPercentage(String editionId, String percentage) {
    }

    public void downloadComplete(String editionId, ArrayList<String> list) {
    }

    public void stopDownload(String editionId, String downloadPercentage, ArrayList<String> list) {
    }
}
