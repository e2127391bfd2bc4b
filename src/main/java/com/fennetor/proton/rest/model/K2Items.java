/*
 * Gson reads an item list response into this: status and error fields, two counts from "total" and
 * "limit", and the items, each a K2Item with its nested images. Counts missing from the JSON stay
 * 0 and a missing list stays null.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class K2Items {

    @SerializedName("status")
    String Status ;

    @SerializedName("error_code")
    private String ErrorCode ;

    @SerializedName("error_description")
    private String ErrorDescription ;

    @SerializedName("total")
    int Total ;

    @SerializedName("limit")
    int Limit ;

    @SerializedName("items")
    List<K2Item> Items ;

    public String getStatus() {
        return Status;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public int getTotal() {
        return Total;
    }

    public int getLimit() {
        return Limit;
    }

    public List<K2Item> getItems() {
        return Items;
    }
}
