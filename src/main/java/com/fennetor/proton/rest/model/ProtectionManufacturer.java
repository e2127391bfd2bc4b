/*
 * Top of the protection tree: id, description and the Protection list from "protections", each
 * Protection holding its own ProtectionIa list; getProtections returns null when that key is
 * absent.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProtectionManufacturer {


    @SerializedName("id")
    int Id ;

    @SerializedName("description")
    String Description ;

    @SerializedName("protections")
    List<Protection> protectionList ;

    public int getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public List<Protection> getProtections() {
        return protectionList;
    }
}
