/*
 * Holds the license details from the license reply, mapped from capitalised JSON keys. The fields
 * deviceid and app carry no annotation, so Gson reads and writes them under their own field names.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class WpLicense {

    @SerializedName("Code")
    public String code;

    @SerializedName("UserName1")
    public String userName1;

    @SerializedName("UserName2")
    public String userName2;

    @SerializedName("UserNip")
    public String userNip;

    @SerializedName("LicenseDate")
    public String licenseDate;

    @SerializedName("UserZip")
    public String userZip;

    @SerializedName("UserStreet")
    public String userStreet;

    @SerializedName("UserPost")
    public String userPost;

    public String deviceid;

    public String app;
}
