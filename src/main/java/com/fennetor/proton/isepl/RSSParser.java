/*
 * Downloads a feed over HTTP and pull-parses it in one pass. Items are collected as their closing
 * tags arrive, and a network or parse error ends the pass but keeps what was read.
 */
package com.fennetor.proton.isepl;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS 2.0 feed.
 */
public class RSSParser {

    /**
     * Never null: a feed that cannot be fetched or read gives the items read so far.
     */
    public List<RSSItem> getRSSFeedItems(String url) {
        List<RSSItem> items = new ArrayList<RSSItem>();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            InputStream in = con.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the pull parser detect it from the XML declaration or the byte
            // order mark.
            parser.setInput(in, null);

            // Stays non-null only between <item> and </item>, so channel-level title, link and
            // description are ignored.
            RSSItem item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("item")) {
                        item = new RSSItem();
                    } else if (item != null && name.equals("title")) {
                        // nextText consumes the text and stops on the matching END_TAG, which the
                        // loop's next() then steps past.
                        item.title = parser.nextText().trim();
                    } else if (item != null && name.equals("link")) {
                        item.link = parser.nextText().trim();
                    } else if (item != null && name.equals("pubDate")) {
                        item.pubdate = parser.nextText().trim();
                    } else if (item != null && name.equals("description")) {
                        item.description = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
                    // An item is kept only once its end tag is seen; an item cut off by an error
                    // is dropped.
                    items.add(item);
                    item = null;
                }
            }
        } catch (Exception e) {
            // The error is only logged, and the caller gets the items completed so far.
            e.printStackTrace();
        } finally {
            if (con != null) {
                // Runs on success and on failure alike.
                con.disconnect();
            }
        }
        return items;
    }
}
