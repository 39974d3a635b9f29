package com.drateto.variable.object.nativeafter;

/**
 * One line of a company event.
 */
public class ADJornalItem {
    public String key;
    public String content;
}
