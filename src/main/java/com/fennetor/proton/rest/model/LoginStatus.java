/*
 * Holds the result of a login: status, user id, username and the two error fields as Gson reads
 * them. The package-private constructor fills only the first three and leaves both error fields
 * null.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class LoginStatus {

    @SerializedName("status")
    String Status ;

    /**
     * The key here is "userid", while ApiResponse reads "user_id".
     */
    @SerializedName("userid")
    int UserId ;

    @SerializedName("username")
    String Username ;

    @SerializedName("error_code")
    String ErrorCode ;

    @SerializedName("error_description")
    String ErrorDescription ;

    public String getStatus() {
        return Status;
    }

    public int getUserId() {
        return UserId;
    }

    public String getUsername() {
        return Username;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    LoginStatus(String status, int userId, String username) {
        Status = status;
        UserId = userId;
        Username = username;
    }
}
