package com.garvalix.fragment;

import android.support.v4.app.Fragment;

public class PublisherOtherMagazineFragment extends Fragment {

    public interface IPublisherOtherMagazine {
        void onOtherMagazineTapped(String url);
    }

    public static PublisherOtherMagazineFragment newInstance(String magazineId, String magazineName) {
        return new PublisherOtherMagazineFragment();
    }
}
