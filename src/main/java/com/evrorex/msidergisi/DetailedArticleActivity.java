/*
 * Shows one article at a time from a list built in onCreate: a one-item list for a push message,
 * otherwise the serialized list from the article screen. showArticle fills in the title, author,
 * body and image for the current index. It enables previous or next only when a neighbour exists,
 * which keeps the index inside the list. The read-issue button hands the article's issue id and
 * the app name back to the caller with DETAILED_ARTICLE_RESULT_CODE, then closes.
 */
package com.evrorex.msidergisi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvalix.model.GetArticle;
import com.garvalix.model.GetDetailedArticles;

import java.util.ArrayList;

/**
 * Shows one article: from the article list ("articlemodel" with "position", "from" = "articles"),
 * with previous and next through that list, or the single article of a push message ("article",
 * "from" = "shared_articles"). "Read the whole issue" returns the article's edition to
 * MainActivity, which opens the reader on it.
 */
public class DetailedArticleActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<GetDetailedArticles.Articles> articleList;
    /**
     * Index into articleList of the article on screen; onClick moves it by one only, and the
     * button states keep it inside the list.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_article);
        // The "from" extra picks the source; any value other than "shared_articles", null
        // included, reads the article list.
        if ("shared_articles".equals(getIntent().getStringExtra("from"))) {
            articleList = new ArrayList<>();
            articleList.add((GetArticle) getIntent().getSerializableExtra("article"));
        } else {
            articleList = (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("articlemodel");
        }
        // A push message gives no position, so the default 0 selects its only article.
        position = getIntent().getIntExtra("position", 0);
        findViewById(R.id.detailed_article_previous).setOnClickListener(this);
        findViewById(R.id.detailed_article_next).setOnClickListener(this);
        findViewById(R.id.detailed_article_read_issue).setOnClickListener(this);
        showArticle();
    }

    private void showArticle() {
        GetDetailedArticles.Articles article = articleList.get(position);
        ((TextView) findViewById(R.id.detailed_article_title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.detailed_article_author)).setText(article.getAuthor());
        ((TextView) findViewById(R.id.detailed_article_body)).setText(article.getBody());
        Glide.with(this).load(article.getImage()).dontAnimate().placeholder(R.drawable.thumb_image_lite)
                .into((ImageView) findViewById(R.id.detailed_article_image));
        // With a one-item list both buttons are off: for size 1 and position 0, 0 > 0 and 0 < 0
        // are both false.
        findViewById(R.id.detailed_article_previous).setEnabled(position > 0);
        findViewById(R.id.detailed_article_next).setEnabled(position < articleList.size() - 1);
        // Resets the scroll view so that each new article starts at its top, not at the last
        // article's offset.
        findViewById(R.id.detailed_article_scroll).scrollTo(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detailed_article_previous:
                position--;
                showArticle();
                break;
            case R.id.detailed_article_next:
                position++;
                showArticle();
                break;
            case R.id.detailed_article_read_issue:
                Intent data = new Intent();
                // Only the issue id and the magazine name go back; MainActivity's result handling
                // opens the reader from them.
                data.putExtra("editionId", articleList.get(position).getIssue_id());
                data.putExtra("magName", getString(R.string.app_name));
                setResult(MainActivity.DETAILED_ARTICLE_RESULT_CODE, data);
                // Finishing right after setResult delivers the edition to the caller.
                finish();
                break;
        }
    }
}
