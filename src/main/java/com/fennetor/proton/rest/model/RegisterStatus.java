/*
 * Gson fills this registration reply with a status, an error code and a description. Each field is
 * null when its JSON key is absent, and only getters expose them.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class RegisterStatus {
    @SerializedName("status")
    private String Status;
    @SerializedName("error_code")
    private String ErrorCode;
    @SerializedName("error_description")
    private String ErrorDescription;

    public String getStatus() {
        return Status;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() { return ErrorDescription; }
}
