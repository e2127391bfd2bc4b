/*
 * Gson maps the JSON keys named in each @SerializedName onto these package-private fields. They
 * carry a status, an optional error code and description, and the list of protection
 * manufacturers. The getters hand back the fields unchanged.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProtectionManufacturers {
    @SerializedName("status")
    String Status;
    @SerializedName("error_code")
    String ErrorCode;
    @SerializedName("error_description")
    String ErrorDescription;
    @SerializedName("manufacturers")
    List<ProtectionManufacturer> Manufacturers;

    public String getStatus() {
        return Status;

    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public List<ProtectionManufacturer> getManufacturers() {
        return Manufacturers;
    }
}
