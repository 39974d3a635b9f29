package com.drateto.telegram.parser;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * The products of one quote reply or push (ParserTelegram.parseSTK): the items in reply order,
 * their count, and the total the server reported (for paged lists).
 */
public class STKItemArray {
    public ArrayList<STKItem> list;
    public int count;
    public int total;
}
