/*
 * Immutable holder for one lighting requirement, set once in the constructor. Its id has no
 * getter.
 */
package com.fennetor.proton.database;

/**
 * A lighting requirement (table osw_values): illuminance E, UGRL, colour rendering RA and
 * uniformity UY.
 */
public class LightValue {
    private long id;
    private String reference, description;
    private double value_E, value_UGRL, value_RA, value_UY;

    /**
     * The four doubles are positional only. Passing, for example, RA 80 in the UGRL slot compiles
     * but mislabels both values.
     */
    public LightValue(long id, String reference, String description, double E, double UGRL,
                      double RA, double UY) {
        this.id = id;
        this.reference = reference;
        this.description = description;
        this.value_E = E;
        this.value_UGRL = UGRL;
        this.value_RA = RA;
        this.value_UY = UY;
    }

    public String getReference() {
        return reference;
    }

    public String getDescription() {
        return description;
    }

    public double getValue_E() {
        return value_E;
    }

    public double getValue_UGRL() {
        return value_UGRL;
    }

    public double getValue_RA() {
        return value_RA;
    }

    public double getValue_UY() {
        return value_UY;
    }
}
