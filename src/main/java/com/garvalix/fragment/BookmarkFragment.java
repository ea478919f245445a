package com.garvalix.fragment;

import android.support.v4.app.Fragment;

public class BookmarkFragment extends Fragment {

    public interface IBookMark {
        void onBookMarkTapped(String magName, String magId, String editionId, String pNo);

        void onBookMarkLogin();
    }

    public static BookmarkFragment newInstance(String magazineId) {
        return new BookmarkFragment();
    }

    public void checkAndSetBookmark() {
    }
}
