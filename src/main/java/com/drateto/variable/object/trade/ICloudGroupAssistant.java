/*
 * Declares queries for a group's market string and for which page or mode applies.
 */
package com.drateto.variable.object.trade;

public interface ICloudGroupAssistant {
    String getMarket();
    boolean isSecuritiesGroup();
    boolean isOptionPage();
    boolean isFuturesPage();
    boolean isOverseasFuturesPage();
    boolean isWlsMode();
}
