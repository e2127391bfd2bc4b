/*
 * One protection entry as Gson reads it: id, description, manufacturer_id, an int type code, a
 * double read from the "in" key, and its ProtectionIa rows from "ias". ProtectionManufacturer
 * lists these entries under "protections".
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Protection {

    @SerializedName("id")
    int Id ;

    @SerializedName("description")
    String Description ;

    @SerializedName("manufacturer_id")
    int ManufacturerId ;

    @SerializedName("type")
    int Type ;

    @SerializedName("in")
    double In ;

    @SerializedName("ias")
    List<ProtectionIa> Ias ;

    public int getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public int getManufacturerId() {
        return ManufacturerId;
    }

    public int getType() {
        return Type;
    }

    public double getIn() {
        return In;
    }

    public List<ProtectionIa> getIas() {
        return Ias;
    }
}
