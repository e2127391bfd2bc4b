package com.fennetor.proton.database;

/**
 * A circuit description remembered per measurement kind (table circuits), offered again by the
 * circuit selector.
 */
public class Circuit {
    private long id;
    private long kind;
    private String description, symbol;

    public Circuit(long id, long kind_id, String description, String symbol) {
        this.id = id;
        this.kind = kind_id;
        this.description = description;
        this.symbol = symbol;
    }

    public long getId() {
        return id;
    }

    /**
     * The kind reference (the m_values type id) the circuit was stored under.
     */
    public long getKind() {
        return kind;
    }

    public String getDescription() {
        return description;
    }

    public String getSymbol() {
        return symbol;
    }
}
