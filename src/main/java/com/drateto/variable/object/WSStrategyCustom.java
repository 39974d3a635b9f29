package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One page of a custom smart-strategy match (RD2 1024 reply): the number of pages and the stock
 * ids of this page.
 */
public class WSStrategyCustom {
    public int maxPages;
    public ArrayList<String> stockIdList;
}
