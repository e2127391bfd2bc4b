package com.fennetor.proton.database;

/**
 * A group of lighting requirements within one standard (table osw_groups). The description is
 * never null, because the group filter lower-cases it.
 */
public class LightGroup {
    private long id;
    private long normId;
    private String reference, description;

    public LightGroup(long id, String reference, String description, long normId) {
        this.id = id;
        this.reference = reference;
        this.description = description == null ? "" : description;
        this.normId = normId;
    }

    public long getId() {
        return id;
    }

    public String getReference() {
        return reference;
    }

    public String getDescription() {
        return description;
    }
}
