package com.drateto.securities.model;

/**
 * Places one order: runs the checks, builds and sends it; false when it was not sent.
 */
public interface IOrderExecutor {
    boolean execute();
}
