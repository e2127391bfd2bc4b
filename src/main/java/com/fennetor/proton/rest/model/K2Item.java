/*
 * Gson reads one item into this: id, title, alias, intro text, a nested K2ItemImages object and
 * the created time as plain text.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class K2Item {

    @SerializedName("id")
    int Id ;

    @SerializedName("title")
    String Title ;

    @SerializedName("alias")
    String Alias ;

    @SerializedName("introtext")
    String Introtext ;

    @SerializedName("images")
    K2ItemImages Images ;

    @SerializedName("created")
    String Created ;

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getAlias() {
        return Alias;
    }

    public String getIntrotext() {
        return Introtext;
    }

    public K2ItemImages getImages() {
        return Images;
    }

    public String getCreated() {
        return Created;
    }

    /**
     * Joins id and alias with "-" under the portal's informacje path, e.g. id 12 and alias "nowy"
     * give ".../informacje/12-nowy"; a null alias appends "null".
     */
    public String getItemUrl() {
        return "https://portal.example/informacje/" + String.valueOf(Id) + "-" + Alias ;
    }
}
