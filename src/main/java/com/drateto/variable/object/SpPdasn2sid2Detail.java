package com.drateto.variable.object;

/**
 * Detail of a product found by the search page (passed to CommonSearchInterface.onStkItem).
 */
public class SpPdasn2sid2Detail {
}
