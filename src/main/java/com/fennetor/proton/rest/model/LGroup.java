/*
 * One group of a standard as Gson reads it: id, reference and description texts, a norm_id kept as
 * long, and the LValue entries listed under "values", which is null when that key is absent.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LGroup {

    @SerializedName("id")
    int Id ;

    @SerializedName("reference")
    String Reference ;

    @SerializedName("description")
    String Description ;

    @SerializedName("norm_id")
    long NormId ;

    @SerializedName("values")
    List<LValue> lValueList ;

    public int getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public String getReference() {
        return Reference;
    }

    public long getNormId() {
        return NormId;
    }

    public List<LValue> getlValueList() {
        return lValueList;
    }
}
