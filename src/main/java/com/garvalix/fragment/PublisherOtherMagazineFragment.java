/*
 * When the view is created, fetches the publisher's other magazines for the given magazine id on a
 * background thread. If the fragment is still attached when the fetch ends, they are shown in a
 * RecyclerView. The adapter receives a copy of the list, the screen_type string, the magazine name
 * and the host activity cast to IPublisherOtherMagazine. onDestroy clears the adapter's data if an
 * adapter was ever set.
 */
package com.garvalix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.msidergisi.R;
import com.garvalix.adapter.OtherMagazineListAdapter;
import com.garvalix.model.PublisherOtherMagazine;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the publisher's other magazines from the API through OtherMagazineListAdapter, whose
 * rows call the host's IPublisherOtherMagazine.
 */
public class PublisherOtherMagazineFragment extends Fragment {

    /**
     * The host implements this; the cast in onPostExecute fails if the activity does not.
     */
    public interface IPublisherOtherMagazine {
        void onOtherMagazineTapped(String url);
    }

    private OtherMagazineListAdapter otherMagazineListAdapter;

    public static PublisherOtherMagazineFragment newInstance(String magazineId, String magazineName) {
        PublisherOtherMagazineFragment fragment = new PublisherOtherMagazineFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        args.putString("magazineName", magazineName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        final RecyclerView otherMagazineListView = (RecyclerView) view.findViewById(R.id.fragment_list_view);
        otherMagazineListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final String magazineId = getArguments().getString("magazineId");
        // executeOnExecutor with the thread pool runs this alongside other tasks instead of
        // queueing on AsyncTask's default serial executor.
        new AsyncTask<Void, Void, List<PublisherOtherMagazine>>() {
            @Override
            protected List<PublisherOtherMagazine> doInBackground(Void... voids) {
                try {
                    return EvrorexService.getDetailedArticleServices().getOtherMagazines(magazineId).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<PublisherOtherMagazine> otherMagazines) {
                // isAdded guards getString and getActivity, which cannot be used once the fragment
                // has left its activity while the request ran.
                if (isAdded() && otherMagazines != null) {
                    otherMagazineListAdapter = new OtherMagazineListAdapter(new ArrayList<>(otherMagazines),
                            getString(R.string.screen_type), getArguments().getString("magazineName"),
                            (IPublisherOtherMagazine) getActivity(), Glide.with(PublisherOtherMagazineFragment.this));
                    otherMagazineListView.setAdapter(otherMagazineListAdapter);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroy() {
        if (otherMagazineListAdapter != null) {
            otherMagazineListAdapter.clearData();
        }
        super.onDestroy();
    }
}
