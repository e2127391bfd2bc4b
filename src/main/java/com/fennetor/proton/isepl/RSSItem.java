package com.fennetor.proton.isepl;

/**
 * One item of an RSS 2.0 feed. Missing elements read as empty text.
 */
public class RSSItem {
    String title = "";
    String link = "";
    String pubdate = "";
    String description = "";

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getDescription() {
        return description;
    }
}
