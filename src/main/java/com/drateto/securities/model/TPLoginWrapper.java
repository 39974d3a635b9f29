package com.drateto.securities.model;

/**
 * What a tablet (pad) login dialog wraps: the object the login helper was given for it.
 */
public class TPLoginWrapper {
    public final Object target;

    public TPLoginWrapper(Object target) {
        this.target = target;
    }
}
