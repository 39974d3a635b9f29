/*
 * Computes a single weighted-close line, (2*close + high + low) / 4 per bar, with no period.
 * calculate must fill value before getResult or getSearchTickBarInfo reads it, and any exception
 * makes calculate return false.
 */
package com.drateto.function.classical.td.formula;

public class WC extends BaseFormula
{
    @Override
    public boolean calculate()
    {
        try
        {
            value = new double[getLineCount()][diagramData.count];

            for (int i = 0; i < diagramData.count; i++)
            {
                // The close counts twice: close 12, high 14, low 10 gives (24 + 14 + 10) / 4 = 12.
                value[0][i] = ((diagramData.close[i] * 2) + diagramData.hi[i] + diagramData.low[i]) / 4;
            }

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public int[] getAnalysisCycle()
    {
        return null;
    }

    @Override
    protected String getFormatPattern()
    {
        return "%1.2f";
    }

    @Override
    public int getLineCount()
    {
        return 1;
    }

    @Override
    public String getName()
    {
        return "WC";
    }

    @Override
    public double[][] getResult(int locationID)
    {
        return value;
    }

    @Override
    public String[] getSearchTickBarInfo(int dataIndex)
    {
        String[] searchTickBarInfo = new String[1];

        searchTickBarInfo[0] = "WC:" + String.format("%1.2f", value[0][dataIndex]);

        return searchTickBarInfo;
    }

    @Override
    public void setAnalysisCycle(int cycleBase, int[] cycle)
    {

    }

    private double[][] value;
}
