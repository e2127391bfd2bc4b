/*
 * Holds the session state returned by the user-status call: a status string, a guest flag, the
 * user id and a session-expiry value. It is filled either by Gson or directly through the
 * constructor.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class UserStatus {
    public UserStatus(String status, int isGuest, int userId, int sessionExpire) {
        Status = status;
        IsGuest = isGuest;
        UserId = userId;
        SessionExpire = sessionExpire;
    }
    @SerializedName("status")
    String Status;
    @SerializedName("is_guest")
    int IsGuest;
    @SerializedName("user_id")
    int UserId;
    @SerializedName("session_expire")
    int SessionExpire;

    public String getStatus() {
        return Status;
    }

    public int getIsGuest() {
        return IsGuest;
    }

    public int getUserId() {
        return UserId;
    }

    public int getSessionExpire() {
        return SessionExpire;
    }
}
