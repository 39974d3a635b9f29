package com.drateto.function.classical.td.formula;

import com.drateto.variable.object.DiagramData;

/**
 * A technical analysis formula over the bars of a DiagramData: its lines (getResult), their
 * cycles and how its values are written.
 */
public interface IFormula {
    /**
     * The kinds of bar data (DiagramData.dataType): 0 and 2 minute bars, 3, 7 and 8 bars of days
     * (weekly, daily, daily adjusted), 4 and 5 monthly and yearly bars, 1 tick and 6 quarterly.
     */
    String[] diagramDataType = new String[]{"1K", "TK", "NK", "WK", "MK", "YK", "QK", "DK", "JK"};

    boolean calculate();

    String format(double data);

    String formatTDValue(double value);

    int[] getAnalysisCycle();

    DiagramData getData();

    int getDiagramLimitMode();

    int getLineCount();

    String getName();

    double[][] getResult(int index);

    int getScale();

    String[] getSearchTickBarInfo(int index);

    void setAnalysisCycle(int cycleBase, int[] cycle);

    void setData(DiagramData diagramData);
}
