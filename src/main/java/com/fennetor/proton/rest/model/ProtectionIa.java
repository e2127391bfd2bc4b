/*
 * One row of a Protection's "ias" list: id, protection_id, an "in" value and six doubles from the
 * keys t_01, t_02, t_04, t_1, t_4 and t_5. The Java names drop the underscore, so T01 reads t_01
 * and T1 reads t_1. Missing values stay 0.0.
 */
package com.fennetor.proton.rest.model;

import com.google.gson.annotations.SerializedName;

public class ProtectionIa {

    @SerializedName("id")
    int Id ;

    @SerializedName("protection_id")
    int ProtectionId ;

    @SerializedName("in")
    double In ;

    @SerializedName("t_01")
    double T01 ;

    @SerializedName("t_02")
    double T02 ;

    @SerializedName("t_04")
    double T04 ;

    @SerializedName("t_1")
    double T1 ;

    @SerializedName("t_4")
    double T4 ;

    @SerializedName("t_5")
    double T5 ;

    public int getId() {
        return Id;
    }

    public int getProtectionId() {
        return ProtectionId;
    }

    public double getIn() {
        return In;
    }

    public double getT01() {
        return T01;
    }

    public double getT02() {
        return T02;
    }

    public double getT04() {
        return T04;
    }

    public double getT1() {
        return T1;
    }

    public double getT4() {
        return T4;
    }

    public double getT5() {
        return T5;
    }
}
