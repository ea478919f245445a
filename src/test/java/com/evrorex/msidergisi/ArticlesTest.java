package com.evrorex.msidergisi;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dci.evrorex.pdf.PDFActivity;
import com.dci.evrorex.retrofit.EvrorexService;
import com.garvalix.model.GetArticle;
import com.garvalix.model.GetDetailedArticles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticlesTest extends AppTestBase {

    /**
     * Kept from tapArticle so a test can hand the article screen's result back to the activity
     * that started it.
     */
    private MainActivity main;

    /**
     * Starts the app, opens the Articles tab and taps the article at the given row.
     */
    private Intent tapArticle(int row) throws Exception {
        main = startApp(new Intent()).get();
        selectTab(main, "Articles");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_list_view);
        // Waits until the adapter holds exactly 2 rows and at least one row view is laid out,
        // before tapping by child index.
        waitForRows(list, 2);
        list.getChildAt(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tappingAnArticleOpensTheArticleScreenWithTheList() throws Exception {
        Intent opened = tapArticle(1);

        assertEquals(DetailedArticleActivity.class.getName(), opened.getComponent().getClassName());
        // -1 as the default makes a missing position extra fail the check.
        assertEquals(1, opened.getIntExtra("position", -1));
        assertEquals("articles", opened.getStringExtra("from"));
        ArrayList<GetDetailedArticles.Articles> list = (ArrayList<GetDetailedArticles.Articles>)
                opened.getSerializableExtra("articlemodel");
        assertEquals("A quiet PC in five steps", list.get(1).getTitle());
    }

    @Test
    public void articleScreenMovesThroughTheListAndOpensTheWholeIssueInTheReader() throws Exception {
        Intent opened = tapArticle(1);
        DetailedArticleActivity article = Robolectric.buildActivity(DetailedArticleActivity.class, opened).setup().get();
        View content = article.findViewById(android.R.id.content);
        assertTrue(texts(content).contains("A quiet PC in five steps"));
        // Row 1 is the last of the 2 articles, so next starts disabled.
        assertFalse(article.findViewById(R.id.detailed_article_next).isEnabled());

        article.findViewById(R.id.detailed_article_previous).performClick();
        // Going back to index 0 shows the first article and disables previous.
        assertTrue(texts(content).contains("The year's best hardware"));
        assertFalse(article.findViewById(R.id.detailed_article_previous).isEnabled());

        article.findViewById(R.id.detailed_article_read_issue).performClick();
        ShadowActivity shadowArticle = shadowOf(article);
        assertEquals(MainActivity.DETAILED_ARTICLE_RESULT_CODE, shadowArticle.getResultCode());
        // The result intent is handed on with the code, so main gets whatever the article screen
        // put in it.
        shadowOf(main).receiveResult(opened, shadowArticle.getResultCode(), shadowArticle.getResultIntent());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("9007", reader.getStringExtra("editionId"));
    }

    @Test
    public void articleScreenShowsTheSingleArticleOfAPushMessage() throws Exception {
        GetArticle shared = EvrorexService.getDetailedArticleServices().getDetailedArticleShare("7605", "9006", "302")
                .execute().body();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DetailedArticleActivity.class)
                .putExtra("article", shared).putExtra("position", 0).putExtra("from", "shared_articles");
        DetailedArticleActivity article = Robolectric.buildActivity(DetailedArticleActivity.class, push).setup().get();

        assertTrue(texts(article.findViewById(android.R.id.content)).contains("A quiet PC in five steps"));
        // With a single article there is nothing after it, so next is disabled.
        assertFalse(article.findViewById(R.id.detailed_article_next).isEnabled());
    }
}
