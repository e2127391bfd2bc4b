/*
 * One value row of an LGroup, with its own status and error fields, an id, description, notes and
 * reference texts, a group_id and four numbers from value_E, value_UGRL, value_RA and value_UY.
 * The numbers are doubles, so JSON integers and decimals both read; a missing number reads as 0.0
 * and looks the same as a real zero. ErrorCode and ErrorDescription have no getters.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class LValue {

    @SerializedName("status")
    String Status ;

    @SerializedName("error_code")
    String ErrorCode ;

    @SerializedName("error_description")
    String ErrorDescription ;

    @SerializedName("id")
    int Id ;

    @SerializedName("description")
    String Description ;

    @SerializedName("notes")
    String Notes ;

    @SerializedName("reference")
    String Reference ;

    @SerializedName("group_id")
    long GroupId ;

    @SerializedName("value_E")
    double ValueE ;

    @SerializedName("value_UGRL")
    double ValueUGRL ;

    @SerializedName("value_RA")
    double ValueRA ;

    @SerializedName("value_UY")
    double ValueUY ;

    public String getStatus() {
        return Status;
    }

    public int getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public String getNotes() {
        return Notes;
    }

    public String getReference() {
        return Reference;
    }

    public long getGroupId() {
        return GroupId;
    }

    public double getValueE() {
        return ValueE;
    }

    public double getValueUGRL() {
        return ValueUGRL;
    }

    public double getValueRA() {
        return ValueRA;
    }

    public double getValueUY() {
        return ValueUY;
    }
}
