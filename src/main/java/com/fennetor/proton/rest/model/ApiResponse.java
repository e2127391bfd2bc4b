/*
 * Gson reads one user response body into this class: status and error fields, session and guest
 * flags, user id, username, password, email and a list of group names. Fields bind to JSON keys
 * through @SerializedName, so Java names differ from the keys. Ints absent from the JSON stay 0
 * and objects stay null. session_expire and the groups list have no getters.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse {

    @SerializedName("status")
    private String status ;

    @SerializedName("error_code")
    private String errorCode ;

    @SerializedName("error_description")
    private String errorDescription ;

    @SerializedName("session_expire")
    private int session_expire ;

    @SerializedName("is_guest")
    private int is_guest ;

    @SerializedName("user_id")
    private int user_id ;

    /**
     * The one public field, readable directly as well as through getStrUsername.
     */
    @SerializedName("username")
    public String strUsername ;

    @SerializedName("password")
    private String strPassword ;

    @SerializedName("email")
    private String strEmail ;

    @SerializedName("groups")
    private List<String> userGroups ;

    public ApiResponse() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getStatus() {
        return status;
    }

    public int getUserId() {
        return user_id;
    }

    public int getIsGuest() {
        return is_guest;
    }

    public String getStrUsername() {
        return strUsername;
    }

    public String getEmail() {
        return strEmail;
    }

    public String getStrPassword() {
        return strPassword;
    }
}
