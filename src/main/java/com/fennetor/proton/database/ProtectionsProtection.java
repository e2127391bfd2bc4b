/*
 * Immutable holder for one protective device's row. Its type selects the label returned by
 * getTypeDescription.
 */
package com.fennetor.proton.database;

/**
 * A protective device (table protections_protections): type 0 is an overcurrent device, type 1
 * an RCD.
 */
public class ProtectionsProtection {
    private long id;
    private long manufacturerId;
    private int type;
    private String description;
    private double cIn;

    public ProtectionsProtection(long id, long manufacturerId, int type, String description,
                                 double cIn) {
        this.id = id;
        this.manufacturerId = manufacturerId;
        this.type = type;
        this.description = description;
        this.cIn = cIn;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Any type other than 1, not only 0, gets the overcurrent label. For example, type 2 shows
     * "Nadprądowe".
     */
    public String getTypeDescription() {
        return type == 1 ? "Różnicowoprądowe" : "Nadprądowe";
    }
}
