package com.garvalix.fragment;

import android.support.v4.app.Fragment;

import com.garvalix.model.Clippings;

import java.util.ArrayList;

public class ClipsFragment extends Fragment {

    public interface IClippingFragment {
        void onClipTapped(ArrayList<Clippings> clippingsArrayList, int position);

        void onClipLoginTapped();

        void onClipDeletion(String[] deleteParams);
    }

    public static ClipsFragment newInstance() {
        return new ClipsFragment();
    }

    public void checkAndSetClipsLayout() {
    }
}
