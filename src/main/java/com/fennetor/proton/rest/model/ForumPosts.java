/*
 * Wraps the posts of one response with its status and error fields; getPosts returns null when the
 * body has no "posts" key, so callers need to check before iterating.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForumPosts {

    @SerializedName("status")
    String Status ;

    @SerializedName("error_code")
    private String ErrorCode ;

    @SerializedName("error_description")
    private String ErrorDescription ;

    @SerializedName("posts")
    List<ForumPost> Posts ;

    public String getStatus() {
        return Status;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public List<ForumPost> getPosts() {
        return Posts;
    }
}
