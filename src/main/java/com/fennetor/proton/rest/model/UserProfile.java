/*
 * Gson fills this user-profile reply with the same status and error fields as the other replies.
 * It also carries the account's id, name, username, email and registration date, and the getters
 * return the strings as received.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("status")
    String Status;
    @SerializedName("error_code")
    String ErrorCode;
    @SerializedName("error_description")
    String ErrorDescription;
    /**
     * This is a primitive int, so a missing "id" key leaves 0 rather than null.
     */
    @SerializedName("id")
    int Id;
    @SerializedName("name")
    String Name;
    @SerializedName("username")
    String Username;
    @SerializedName("email")
    String Email;
    @SerializedName("registerDate")
    String RegisterDate;

    public String getStatus(){
        return Status;
    }
    public String getErrorCode(){
        return ErrorCode;
    }
    public String getErrorDescription() {
        return ErrorDescription;
    }

    public String getName() {
        return Name;
    }

    public String getUsername() {
        return Username;
    }

    public String getEmail() {
        return Email;
    }

    public String getRegisterDate() {
        return RegisterDate;
    }

}
