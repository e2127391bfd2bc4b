/*
 * Top of the norms response: status and error fields plus the LStandard list, which holds groups
 * and values in turn; getLStandards returns the list Gson built, or null when the body has no
 * "norms" key.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LStandards {

    @SerializedName("status")
    String Status ;

    @SerializedName("error_code")
    String ErrorCode ;

    @SerializedName("error_description")
    String ErrorDescription ;

    @SerializedName("norms")
    List<LStandard> lStandardlist ;

    public String getStatus() {
        return Status;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public List<LStandard> getLStandards() {
        return lStandardlist;
    }
}
