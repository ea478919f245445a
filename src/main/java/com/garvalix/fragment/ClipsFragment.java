/*
 * Shows the current user's clips for the magazine, fetched from the API each time
 * checkAndSetClipsLayout runs. onAttach opens the database that supplies the user id, and
 * onCreateView wires the views and makes the first call; the method is public, so the host can
 * call it again. Rows send taps and delete requests to the host activity, which must implement
 * IClippingFragment; the fragment itself does not take a clip off the list.
 */
package com.garvalix.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.msidergisi.MainActivity;
import com.evrorex.msidergisi.R;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Clippings;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logged-in user's clips of this magazine from the API, or offers a logged-out user the
 * login. Taps, deletions and the login go to the host through IClippingFragment.
 */
public class ClipsFragment extends Fragment {

    public interface IClippingFragment {
        void onClipTapped(ArrayList<Clippings> clippingsArrayList, int position);

        void onClipLoginTapped();

        void onClipDeletion(String[] deleteParams);
    }

    private DbHelper dbHelper;
    private RecyclerView clipListView;
    private View loginLayout;

    public static ClipsFragment newInstance() {
        return new ClipsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opened here so it is ready before onCreateView calls checkAndSetClipsLayout.
        dbHelper = new DbHelper(context).open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clips, container, false);
        clipListView = (RecyclerView) view.findViewById(R.id.clips_list);
        clipListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loginLayout = view.findViewById(R.id.clips_login_layout);
        view.findViewById(R.id.clips_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IClippingFragment) getActivity()).onClipLoginTapped();
            }
        });
        // The first load starts as soon as the views exist.
        checkAndSetClipsLayout();
        return view;
    }

    /**
     * Shows the login offer when no user is logged in, else reloads the user's clips.
     */
    public void checkAndSetClipsLayout() {
        // Does nothing until onCreateView has set the views, so the host may call it before then.
        if (clipListView == null) {
            return;
        }
        final String userId = dbHelper.getUserDetails().getUserID();
        // An empty or "0" user id counts as logged out: the list is hidden and the login panel is
        // shown.
        boolean isLoggedIn = !userId.isEmpty() && !userId.equals("0");
        loginLayout.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        clipListView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        if (isLoggedIn) {
            // The fetch uses the static MainActivity.magazine_id, not a fragment argument.
            new AsyncTask<Void, Void, List<Clippings>>() {
                @Override
                protected List<Clippings> doInBackground(Void... voids) {
                    try {
                        // A failure is logged and becomes null, so onPostExecute keeps whatever
                        // adapter was already set.
                        return EvrorexService.getDetailedArticleServices().getClips(userId, MainActivity.magazine_id).execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<Clippings> clips) {
                    // The result is copied into an ArrayList, the type that onClipTapped takes;
                    // isAdded drops results that arrive after the fragment has left its activity.
                    if (isAdded() && clips != null) {
                        clipListView.setAdapter(new ClipListAdapter(new ArrayList<>(clips), userId));
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class ClipListAdapter extends RecyclerView.Adapter<ClipHolder> {
        private final ArrayList<Clippings> clipList;
        /**
         * The user id captured when the clips loaded is the one that delete requests carry.
         */
        private final String userId;

        ClipListAdapter(ArrayList<Clippings> clipList, String userId) {
            this.clipList = clipList;
            this.userId = userId;
        }

        @Override
        public ClipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clip_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final ClipHolder holder, int position) {
            // clip is fixed at bind time for the delete button, while a tap reads the adapter
            // position at the moment of the click.
            final Clippings clip = clipList.get(position);
            holder.title.setText(clip.getTitle());
            Glide.with(ClipsFragment.this).load(clip.getImage()).dontAnimate().placeholder(R.drawable.thumb_image_lite).into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IClippingFragment) getActivity()).onClipTapped(clipList, holder.getAdapterPosition());
                }
            });
            // Delete sends {userId, clipId} to the host, which does the removal.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IClippingFragment) getActivity()).onClipDeletion(new String[]{userId, clip.getClip_id()});
                }
            });
        }

        @Override
        public int getItemCount() {
            return clipList.size();
        }
    }

    private static class ClipHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final View delete;

        ClipHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.clip_row_image);
            title = (TextView) itemView.findViewById(R.id.clip_row_title);
            delete = itemView.findViewById(R.id.clip_row_delete);
        }
    }
}
