/*
 * One panel as Gson reads it: id, manufacturer, type and description texts, and five doubles read
 * from value_isc, value_voc, value_pmax, value_imax and value_vmax. A value missing from the JSON
 * stays 0.0. Fields are package-private, so code outside this package reads them through the
 * getters.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class PVPanel {

    @SerializedName("id")
    int Id ;

    @SerializedName("manufacturer")
    String Manufacturer ;

    @SerializedName("type")
    String Type ;

    @SerializedName("description")
    String Description ;

    @SerializedName("value_isc")
    double ValueIsc ;

    @SerializedName("value_voc")
    double ValueVoc ;

    @SerializedName("value_pmax")
    double ValuePmax ;

    @SerializedName("value_imax")
    double ValueImax ;

    @SerializedName("value_vmax")
    double ValueVmax ;

    public int getId() {
        return Id;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public String getType() {
        return Type;
    }

    public String getDescription() {
        return Description;
    }

    public double getValueIsc() {
        return ValueIsc;
    }

    public double getValueVoc() {
        return ValueVoc;
    }

    public double getValuePmax() {
        return ValuePmax;
    }

    public double getValueImax() {
        return ValueImax;
    }

    public double getValueVmax() {
        return ValueVmax;
    }
}
