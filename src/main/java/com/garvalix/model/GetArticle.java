package com.garvalix.model;

import java.io.Serializable;

/**
 * One article, as the API sends it for a push message.
 */
public class GetArticle implements Serializable {
}
