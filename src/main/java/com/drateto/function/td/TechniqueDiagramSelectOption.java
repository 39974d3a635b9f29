package com.drateto.function.td;

/**
 * Choice of the technique diagram's entries (chart types and indicators).
 */
public class TechniqueDiagramSelectOption {

    /** One entry that can be chosen: its stored id and the name shown. */
    public interface Option {
        int getId();

        String getName();
    }
}
