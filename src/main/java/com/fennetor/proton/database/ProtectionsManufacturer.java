/*
 * Immutable pair of a manufacturer's row id and its name.
 */
package com.fennetor.proton.database;

/**
 * A manufacturer of protective devices (table protectons_manufacturers).
 */
public class ProtectionsManufacturer {
    private long id;
    private String description;

    public ProtectionsManufacturer(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
