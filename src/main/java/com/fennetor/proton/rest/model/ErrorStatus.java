/*
 * Holds the status, error_code and error_description Gson reads from an error body; the
 * package-private constructor sets only the status and leaves both error fields null.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class ErrorStatus {

    @SerializedName("status")
    private String Status ;

    public String getStatus() {
        return Status;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    @SerializedName("error_code")
    private String ErrorCode ;

    @SerializedName("error_description")
    private String ErrorDescription ;

    ErrorStatus(String status) {
        Status = status;
    }

}
