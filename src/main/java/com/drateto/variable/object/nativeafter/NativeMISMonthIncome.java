package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * Monthly revenue of one year: per month the income and the income accumulated so far.
 */
public class NativeMISMonthIncome {
    public ArrayList<Item> items = new ArrayList<Item>();

    public static class Item {
        public String income;
        public String total_income;
    }
}
