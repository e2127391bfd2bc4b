/*
 * Immutable holder for one lighting standard's row id, description and reference, all set in the
 * constructor.
 */
package com.fennetor.proton.database;

/**
 * A lighting standard (table osw_norms).
 */
public class LightStandard {
    private long id;
    private String description, reference;

    /**
     * Takes description before reference, while LightGroup takes reference first.
     */
    public LightStandard(long id, String description, String reference) {
        this.id = id;
        this.description = description;
        this.reference = reference;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }
}
