/*
 * Wraps the panels of one response with its status and error fields; getPanels returns null when
 * the body has no "panels" key, so callers need to check before iterating.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PVPanels {

    @SerializedName("status")
    String Status ;

    @SerializedName("error_code")
    private String ErrorCode ;

    @SerializedName("error_description")
    private String ErrorDescription ;

    @SerializedName("panels")
    List<PVPanel> Panels ;

    public String getStatus() {
        return Status;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public List<PVPanel> getPanels() {
        return Panels;
    }
}
