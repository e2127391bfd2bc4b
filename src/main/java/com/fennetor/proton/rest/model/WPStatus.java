/*
 * Gson target for the license-check reply: status, id, app, an error description and a nested
 * WpLicense, all held in public fields.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class WPStatus {
    @SerializedName("status")
    public String status;

    @SerializedName("id")
    public String id;

    @SerializedName("app")
    public String app;

    @SerializedName("error_description")
    public String error_description;

    @SerializedName("license")
    public WpLicense license;
}
