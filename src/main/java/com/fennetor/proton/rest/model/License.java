/*
 * Gson reads a license response into this: status and error fields, a code, its validity date as
 * plain text, and an info text. Every field is a private String read through its getter and left
 * null when its key is absent.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class License {

    @SerializedName("status")
    private String Status ;

    @SerializedName("error_code")
    private String ErrorCode ;

    @SerializedName("error_description")
    private String ErrorDescription ;

    @SerializedName("code")
    private String Code ;

    /**
     * Unlike the other keys this one is mixed case, and Gson matches key names exactly.
     */
    @SerializedName("CodeDateValid")
    private String LicDate ;

    @SerializedName("info")
    private String Info ;

    public String getStatus() {
        return Status;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public String getCode() {
        return Code;
    }

    public String getLicDate() {
        return LicDate;
    }

    public String getInfo() { return Info; }
}
