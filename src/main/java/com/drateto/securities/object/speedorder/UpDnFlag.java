package com.drateto.securities.object.speedorder;

/**
 * Up / down flag of a quote: limit up or limit down, as the quote's upDnFlag text.
 */
public enum UpDnFlag {
    LIMIT_UP("1"), LIMIT_DOWN("2");

    private final String value;

    UpDnFlag(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
