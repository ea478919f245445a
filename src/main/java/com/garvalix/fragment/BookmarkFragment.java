/*
 * Shows the bookmarks saved for one magazine, rebuilt from the local database each time the
 * fragment resumes. onAttach takes the host as IBookMark and opens the database, onCreateView
 * finds the views, and checkAndSetBookmark shows the login panel, the empty message, or one
 * tappable text row per bookmark. A row tap sends the magazine name, magazine id, edition and page
 * to the host.
 */
package com.garvalix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.msidergisi.R;
import com.garvalix.db.DbHelper;

/**
 * The Bookmarks page: the pages of this magazine that the user bookmarked in the reader; a tap
 * opens the reader there. A logged-out user is offered login instead.
 */
public class BookmarkFragment extends Fragment {

    public interface IBookMark {
        void onBookMarkTapped(String magName, String magId, String editionId, String pNo);

        void onBookMarkLogin();
    }

    private IBookMark listener;
    private DbHelper dbHelper;
    private String magazineId;
    private View loginLayout;
    private TextView emptyView;
    private LinearLayout listLayout;

    public static BookmarkFragment newInstance(String magazineId) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IBookMark, or attaching fails with ClassCastException.
        listener = (IBookMark) context;
        dbHelper = new DbHelper(context).open();
        magazineId = getArguments().getString("magazineId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        loginLayout = view.findViewById(R.id.bookmark_login_layout);
        emptyView = (TextView) view.findViewById(R.id.bookmark_empty);
        listLayout = (LinearLayout) view.findViewById(R.id.bookmark_list);
        view.findViewById(R.id.bookmark_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBookMarkLogin();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAndSetBookmark();
    }

    public void checkAndSetBookmark() {
        // Returns early if called before onCreateView has found the views.
        if (listLayout == null) {
            return;
        }
        String userId = dbHelper.getUserDetails().getUserID();
        // The user counts as logged out when the id is null, empty or "0".
        boolean isLoggedIn = userId != null && !userId.isEmpty() && !userId.equals("0");
        loginLayout.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        // Old rows are cleared first so repeated calls do not duplicate them.
        listLayout.removeAllViews();
        if (isLoggedIn) {
            for (final String[] bookmark : dbHelper.getBookmarks(magazineId)) {
                TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, listLayout, false);
                // Each bookmark is {editionId, page, magName, editionName}; the row shows the
                // edition name and the page.
                row.setText(getString(R.string.bookmark_row, bookmark[3], bookmark[1]));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onBookMarkTapped(bookmark[2], magazineId, bookmark[0], bookmark[1]);
                    }
                });
                listLayout.addView(row);
            }
        }
        // The empty message appears only for a logged-in user with no bookmarks, since the login
        // panel covers the logged-out case.
        emptyView.setVisibility(isLoggedIn && listLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
