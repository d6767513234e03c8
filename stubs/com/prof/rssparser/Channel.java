// Replacement for the RSS-Parser library (com.prof.rssparser): the items of a parsed feed.
package com.prof.rssparser;

import java.util.List;

public class Channel {
    private final List<Article> articles;

    Channel(List<Article> articles) {
        this.articles = articles;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
