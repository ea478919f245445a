package com.garvalix.views;

import com.garvalix.model.Banners;

import java.util.ArrayList;

public class BannerViewNewCustom {

    public interface OnItemBannerClickListener {
        void onSingleTapListener(ArrayList<Banners> mCurrentBanner, int pos);
    }
}
