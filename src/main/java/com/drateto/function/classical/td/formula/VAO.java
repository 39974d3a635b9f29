/*
 * Computes one line per bar: where the close sits inside the bar's high-low range, scaled by that
 * bar's volume. calculate fills value, and getResult and getSearchTickBarInfo read it, so
 * calculate must run first. No period is used, so the cycle getter returns null and the setter
 * ignores its arguments.
 */
package com.drateto.function.classical.td.formula;

import com.drateto.variable.utility.MathUtility;

public class VAO extends BaseFormula
{
    @Override
    public boolean calculate()
    {
        try
        {
            value = new double[getLineCount()][diagramData.count];

            for (int i = 0; i < diagramData.count; i++)
            {
                // A bar whose high equals its low would divide by zero, so it gets 0.
                if (diagramData.low[i] == diagramData.hi[i])
                {
                    value[0][i] = 0;
                }
                else
                {
                    // Computes (2*close - low - high) / (high - low) * volume. For low 10, high
                    // 14, volume 100: close 12 gives 0/4*100 = 0, and close 14 gives 4/4*100 =
                    // 100.
                    double a = MathUtility.mul(diagramData.close[i], 2);
                    a = MathUtility.sub(a, diagramData.low[i]);
                    a = MathUtility.sub(a, diagramData.hi[i]);

                    double b = MathUtility.sub(diagramData.hi[i], diagramData.low[i]);

                    double c = MathUtility.div(a, b);
                    c = MathUtility.mul(c, diagramData.volume[i]);
                    value[0][i] = c;
                }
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
        return "VAO";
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

        searchTickBarInfo[0] = "VAO:" + String.format("%1.2f", value[0][dataIndex]);

        return searchTickBarInfo;
    }

    @Override
    public void setAnalysisCycle(int cycleBase, int[] cycle)
    {

    }

    private double[][] value;
}
