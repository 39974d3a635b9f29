/*
 * For each bar, finds the highest high and lowest low of the trailing cycle[0] window and maps the
 * close from 0 at the high to -100 at the low. A second row stores that value reflected for the
 * right-side display. getLineCount reports 1, but getResult returns both rows, and
 * getSearchTickBarInfo reads both. setAnalysisCycle must run first, and it defaults the period to
 * 9.
 */
package com.drateto.function.classical.td.formula;

public class WMSR extends BaseFormula
{
    @Override
    public boolean calculate()
    {
        try
        {
            //第二列存放TW右側顯示的數值
            value = new double[2][diagramData.count];

            //初始日期
            int initDate = cycle[0];

            // The loop starts where a full window fits, so i - j never goes below 0, and earlier
            // bars stay 0. With period 9, the first value is at index 8.
            for (int i = initDate - 1; i < diagramData.count; i++)
            {
                //計算最大值
                double max = 0;

                // max starts at 0 and min starts at Double.MAX_VALUE, so each scan replaces the
                // start value with the window's extreme.
                for (int j = 0; j < cycle[0]; j++)
                {
                    int dataIndex = i - j;

                    if (diagramData.hi[dataIndex] > max)
                    {
                        max = diagramData.hi[dataIndex];
                    }
                }

                //計算最小值
                double min = Double.MAX_VALUE;

                for (int j = 0; j < cycle[0]; j++)
                {
                    int dataIndex = i - j;

                    if (diagramData.low[dataIndex] < min)
                    {
                        min = diagramData.low[dataIndex];
                    }
                }

                //計算-R(%)
                /**
                 * y = -x
                 * 下緣為0上緣為-100
                 */
                if (max != min)
                {
                    // A flat window is skipped to avoid dividing by zero, which leaves both rows
                    // at 0. Example: max 20, min 10, close 15 gives -50 and a second row of (-50 +
                    // 100) * -1 = -50; close 18 gives -20 and -80.
                    value[0][i] = ((max - diagramData.close[i]) * (-100)) / (max - min);
                    //為了顯示在TW的右側數值所儲存的東西
                    value[1][i] = (value[0][i] + 100) * -1;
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
        return cycle;
    }

    @Override
    public int getDiagramLimitMode()
    {
        return 1;
    }

    @Override
    protected String getFormatPattern()
    {
        return "%1.3f";
    }

    @Override
    public int getLineCount()
    {
        return 1;
    }

    @Override
    public String getName()
    {
        return "WMSR";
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

        searchTickBarInfo[0] = cycle[0] + ":" + String.format("%1.3f", value[0][dataIndex]);
        searchTickBarInfo[1] = "TW:" + String.format("%1.3f", value[1][dataIndex]);
        // The third entry is the fixed text "NO", and index 1 reads the display row.
        searchTickBarInfo[2] = "NO";

        return searchTickBarInfo;
    }

    @Override
    public void setAnalysisCycle(int cycleBase, int[] cycle)
    {
        if (cycle == null)
        {
            this.cycle = new int[]{9};
        }
        else
        {
            this.cycle = cycle;
        }
    }

    private double[][] value;
    private int[] cycle;
}
