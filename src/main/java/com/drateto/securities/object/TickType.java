package com.drateto.securities.object;

/**
 * Kind of a tick (price step) table, by the market type it belongs to; one instance per code.
 */
public final class TickType {

    private static final java.util.HashMap<String, TickType> TYPES = new java.util.HashMap<>();

    public final String code;

    private TickType(String code) {
        this.code = code;
    }

    public static synchronized TickType asTickType(String marketType) {
        String key = marketType == null ? "" : marketType;
        TickType type = TYPES.get(key);
        if (type == null) {
            type = new TickType(key);
            TYPES.put(key, type);
        }
        return type;
    }

    @Override
    public String toString() {
        return code;
    }
}
