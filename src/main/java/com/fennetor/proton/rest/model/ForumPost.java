/*
 * Gson reads one forum post into this: ids for post, topic, forum and user, the topic's reply
 * count, author, title, subject and text, an avatar, several link fields, the forum name, the date
 * as text and an unread flag. Fields are package-private with one getter each, and getItemUrl
 * builds the only derived value.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class ForumPost {

    @SerializedName("post_id")
    int PostId ;

    @SerializedName("topic_id")
    int TopicId ;

    @SerializedName("forum_id")
    int ForumId ;

    @SerializedName("topic_replies")
    int TopicReplies ;

    @SerializedName("user_id")
    int UserId ;

    @SerializedName("username")
    String Username ;

    @SerializedName("title")
    String Title ;

    @SerializedName("post_subject")
    String PostSubject ;

    @SerializedName("post_text")
    String PostText ;

    @SerializedName("avatar")
    String Avatar ;

    @SerializedName("topic_link")
    String TopicLink ;

    @SerializedName("post_link")
    String PostLink ;

    @SerializedName("link")
    String Link ;

    @SerializedName("forum_link")
    String ForumLink ;

    @SerializedName("forum_name")
    String ForumName ;

    @SerializedName("shortcut_link")
    String ShortcutLink ;

    /**
     * Kept as the server's text; Gson's date pattern does not apply to a String field.
     */
    @SerializedName("date")
    String Date ;

    /**
     * A JSON boolean; a post without "unread" reads as false.
     */
    @SerializedName("unread")
    boolean Unread ;

    public int getPostId() {
        return PostId;
    }

    public int getTopicId() {
        return TopicId;
    }

    public int getForumId() {
        return ForumId;
    }

    public int getTopicReplies() {
        return TopicReplies;
    }

    public int getUserId() {
        return UserId;
    }

    public String getTitle() {
        return Title;
    }

    public String getPostSubject() {
        return PostSubject;
    }

    public String getPostText() {
        return PostText;
    }

    public String getUsername() {
        return Username;
    }

    public String getTopicLink() {
        return TopicLink;
    }

    public String getPostLink() {
        return PostLink;
    }

    public String getForumLink() {
        return ForumLink;
    }

    public String getLink() {
        return Link;
    }

    public String getDate() {
        return Date;
    }

    public String getShortcutLink() {
        return ShortcutLink;
    }

    public String getAvatar() {
        return Avatar;
    }

    public boolean getUnread() {
        return Unread;
    }

    public String getForumName() {
        return ForumName;
    }

    /**
     * Prefixes the fixed portal root to post_link, so a relative link such as "t/5" lands after
     * the root's trailing slash; a null post_link becomes the text "null" at the end.
     */
    public String getItemUrl() {
        return "https://portal.example/" + PostLink ;
    }
}
