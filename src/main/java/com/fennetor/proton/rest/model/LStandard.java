/*
 * One entry of the "norms" list in LStandards: id, reference, description, licdate as unparsed
 * text, and the LGroup objects under "groups", each carrying its own LValue list, so a full
 * response nests three levels deep.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LStandard {

    @SerializedName("id")
    int Id ;

    @SerializedName("reference")
    String Reference ;

    @SerializedName("description")
    String Description ;

    @SerializedName("licdate")
    String LicDate ;

    @SerializedName("groups")
    List<LGroup> lGroupList ;

    public int getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public String getReference() {
        return Reference;
    }

    public String getLicDate() {
        return LicDate;
    }

    public List<LGroup> getlGroupList() {
        return lGroupList;
    }
}
