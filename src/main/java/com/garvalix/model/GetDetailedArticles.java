package com.garvalix.model;

import java.io.Serializable;

/**
 * The magazine's article list, as the API sends it.
 */
public class GetDetailedArticles {

    public static class Articles implements Serializable {
    }
}
