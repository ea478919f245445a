package com.garvalix.fragment;

import android.support.v4.app.Fragment;

import com.garvalix.model.GetDetailedArticles;

import java.util.ArrayList;

public class ArticleListFragment extends Fragment {

    public interface IArticleListFragment {
        void onArticleTapped(int positionTapped, ArrayList<GetDetailedArticles.Articles> articleList);
    }

    public static ArticleListFragment newInstance(String magazineId) {
        return new ArticleListFragment();
    }
}
