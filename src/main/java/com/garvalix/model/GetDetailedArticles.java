/*
 * Wraps a list of Articles. Only the nested Articles type is Serializable, so a single article, or
 * a GetArticle that extends it, can go into a Bundle while the wrapper cannot.
 */
package com.garvalix.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The magazine's article list, as the API sends it.
 */
public class GetDetailedArticles {

    private ArrayList<Articles> articles;

    /**
     * Returns the held list itself, or null if none was set.
     */
    public ArrayList<Articles> getArticles() {
        return articles;
    }

    public static class Articles implements Serializable {

        private String issue_id;
        private String title;
        private String author;
        private String body;
        private String image;

        public String getIssue_id() {
            return issue_id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getBody() {
            return body;
        }

        public String getImage() {
            return image;
        }
    }
}
