package com.drateto.securities.tpparser.speedorder;

import java.util.LinkedList;

/**
 * Order and deal totals of a speed-order report by product code, and the reports themselves.
 */
public interface IOrderDealReportData {
    LinkedList<ActiveReport> getActiveReportList();

    String getAverageDealPrice(String stockCode);

    int getDealVolume(String stockCode);

    int getOrderVolume(String stockCode);

    boolean hasContract(String stockCode);

    void updateOrderVolume(String stockCode, int orderVolume);

    void updateDealVolume(String stockCode, int dealVolume);

    void updateAverageDealPrice(String stockCode, String averageDealPrice);
}
