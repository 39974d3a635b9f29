/*
 * Builds three simple moving averages of volume, one per period in cycle. Each line holds the mean
 * of the last cycle[i] volumes ending at each bar. setAnalysisCycle must run before calculate,
 * because calculate and getSearchTickBarInfo index cycle[0] to cycle[2]. getResult hands back the
 * array that calculate filled, and formatTDValue shows values as integers through formatTWStyle.
 */
package com.drateto.function.classical.td.formula;

public class VOL extends BaseFormula
{
    @Override
    public boolean calculate()
    {
        try
        {
            value = new double[getLineCount()][diagramData.count];

            for (int i = 0; i < getLineCount(); i++)
            {
                // The first full window ends at index cycle[i]-1, and bars before it stay 0. A
                // period of 1 or less leaves its whole line at 0 because start is not positive.
                int start = cycle[i] - 1;
                if (start > 0)
                {
                    for (int j = start; j < diagramData.count; j++)
                    {
                        //-----計算平均數-----
                        float sum = 0;

                        // The sum is kept as a float, so volumes are rounded to float precision
                        // before the division. With period 5 and volumes 10, 20, 30, 40, 50 ending
                        // at j, the line gets 150/5 = 30.
                        for (int k = 0; k < cycle[i]; k++)
                        {
                            sum += diagramData.volume[j - k];
                        }

                        value[i][j] = (sum / (float) cycle[i]);
                    }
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
    public String formatTDValue(double value)
    {
        return formatTWStyle(value);
    }

    @Override
    public String formatTWStyle(double value)
    {
        // The cast truncates toward zero, so 30.9 shows as 30 and -0.5 as 0.
        return Integer.toString((int) value);
    }

    @Override
    public int[] getAnalysisCycle()
    {
        return cycle;
    }

    @Override
    public int getDiagramLimitMode()
    {
        return 2;
    }

    @Override
    protected String getFormatPattern()
    {
        return null;
    }

    @Override
    public int getLineCount()
    {
        return 3;
    }

    @Override
    public String getName()
    {
        return "VOL";
    }

    @Override
    public double[][] getResult(int locationID)
    {

        return value;
    }

    @Override
    public String[] getSearchTickBarInfo(int dataIndex)
    {
        String[] searchTickBarInfo = new String[3];

        searchTickBarInfo[0] = cycle[0] + "T:" + String.format("%1.2f", value[0][dataIndex]);
        searchTickBarInfo[1] = cycle[1] + "T:" + String.format("%1.2f", value[1][dataIndex]);
        searchTickBarInfo[2] = cycle[2] + "T:" + String.format("%1.2f", value[2][dataIndex]);

        return searchTickBarInfo;
    }

    @Override
    public void setAnalysisCycle(int cycleBase, int[] cycle)
    {
        if (cycle == null)
        {
            // With no explicit periods, cycleBase 5 picks 4, 8, 13; cycleBase 6 picks 3, 6, 12;
            // any other value picks 5, 10, 22.
            if (cycleBase == 5)
            {
                this.cycle = new int[]{4, 8, 13};
            }
            else if (cycleBase == 6)
            {
                this.cycle = new int[]{3, 6, 12};
            }
            else
            {
                this.cycle = new int[]{5, 10, 22};
            }
        }
        else
        {
            // The given array is kept by reference and needs at least three entries for calculate
            // and getSearchTickBarInfo.
            this.cycle = cycle;
        }
    }

    private double[][] value;
    private int[] cycle;
}
