/*
 * Shows a scrolling list of a magazine's articles, fetched from the API on a background thread.
 * newInstance puts the magazine id in the arguments, and onCreateView reads it, starts the fetch
 * and returns the still-empty list at once. When the result arrives, an adapter is set on the
 * list. Each row tap passes its current position and the full list to the host activity, which
 * must implement IArticleListFragment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.msidergisi.R;
import com.garvalix.model.GetDetailedArticles;

import java.util.ArrayList;

/**
 * Lists the magazine's articles from the API. A tap goes to the host through
 * IArticleListFragment with the whole list, so the article screen can move through it.
 */
public class ArticleListFragment extends Fragment {

    public interface IArticleListFragment {
        void onArticleTapped(int positionTapped, ArrayList<GetDetailedArticles.Articles> articleList);
    }

    /**
     * The id is kept in the arguments Bundle, which the framework restores when it re-creates the
     * fragment.
     */
    public static ArticleListFragment newInstance(String magazineId) {
        ArticleListFragment articleListFragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        articleListFragment.setArguments(args);
        return articleListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        final RecyclerView articleListView = (RecyclerView) view.findViewById(R.id.fragment_list_view);
        articleListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final String magazineId = getArguments().getString("magazineId");
        // A new fetch starts each time the view is created. executeOnExecutor runs it on the
        // thread pool, so it does not wait behind other AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, GetDetailedArticles>() {
            @Override
            protected GetDetailedArticles doInBackground(Void... voids) {
                try {
                    // Any network or parsing exception is logged and returned as null, which
                    // leaves the list empty.
                    return EvrorexService.getDetailedArticleServices().getDetailedArticles(magazineId).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GetDetailedArticles detailedArticles) {
                // isAdded drops a result that arrives after the fragment has left its activity; a
                // null body or a null article list also leaves the list empty.
                if (isAdded() && detailedArticles != null && detailedArticles.getArticles() != null) {
                    articleListView.setAdapter(new ArticleListAdapter(detailedArticles.getArticles()));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    private class ArticleListAdapter extends RecyclerView.Adapter<ArticleHolder> {
        private final ArrayList<GetDetailedArticles.Articles> articleList;

        ArticleListAdapter(ArrayList<GetDetailedArticles.Articles> articleList) {
            this.articleList = articleList;
        }

        @Override
        public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final ArticleHolder holder, int position) {
            GetDetailedArticles.Articles article = articleList.get(position);
            holder.title.setText(article.getTitle());
            holder.author.setText(article.getAuthor());
            // Glide is bound to the fragment so loads stop with its lifecycle; the placeholder
            // thumbnail shows until the image arrives, with no fade.
            Glide.with(ArticleListFragment.this).load(article.getImage()).dontAnimate().placeholder(R.drawable.thumb_image_lite).into(holder.image);
            // getAdapterPosition is read when the tap happens instead of using the bound position,
            // so it stays correct if rows move; the cast throws ClassCastException if the activity
            // lacks the interface.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IArticleListFragment) getActivity()).onArticleTapped(holder.getAdapterPosition(), articleList);
                }
            });
        }

        @Override
        public int getItemCount() {
            return articleList.size();
        }
    }

    private static class ArticleHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title, author;

        ArticleHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.article_row_image);
            title = (TextView) itemView.findViewById(R.id.article_row_title);
            author = (TextView) itemView.findViewById(R.id.article_row_author);
        }
    }
}
