package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A portfolio's money of one year: per month the daily values, the year's total and the
 * chart's extremes.
 */
public class PMPortfolio {
    public String totalYearMoney;
    public float maxMoney;
    public float minMoney;
    public ArrayList<Month> items = new ArrayList<Month>();

    public static class Month {
        public ArrayList<Day> list = new ArrayList<Day>();
    }

    public static class Day {
        /** yyyyMMdd */
        public String date;
        public String money;
    }
}
