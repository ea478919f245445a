package com.garvalix.model;

/**
 * One article, as the API sends it for a push message: the same fields as an article of the list.
 */
public class GetArticle extends GetDetailedArticles.Articles {
}
