package com.fennetor.proton.database;

/**
 * A measurement kind (table p_kind). The reference is the m_values type id of the kind, the id
 * only its row.
 */
public class Kind {
    private long id;
    private long ref;
    private String description, symbol;

    public Kind(long id, long ref, String description, String symbol) {
        this.id = id;
        this.ref = ref;
        this.description = description;
        this.symbol = symbol;
    }

    public long getId() {
        return id;
    }

    public long getRef() {
        return ref;
    }

    public String getDescription() {
        return description;
    }

    public String getSymbol() {
        return symbol;
    }
}
