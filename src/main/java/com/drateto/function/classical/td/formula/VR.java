/*
 * Computes a volume ratio for three periods. Within each trailing window, volume on bars that
 * closed above the prior close counts as up and volume on bars that closed below counts as down.
 * Unchanged volume is split half to each side, and the line holds (up + no/2) * 100 / (down +
 * no/2). setAnalysisCycle supplies the periods and must precede calculate. getSearchTickBarInfo
 * formats one bar of each line as a percentage.
 */
package com.drateto.function.classical.td.formula;

public class VR extends BaseFormula
{
    @Override
    public boolean calculate()
    {
        try
        {
            value = new double[getLineCount()][diagramData.count];

            for (int i = 0; i < getLineCount(); i++)
            {
                // Results begin at the first bar with a full window. A period of 1 or less leaves
                // the line at 0.
                int start = cycle[i] - 1;

                if (start > 0)
                {
                    for (int j = start; j < diagramData.count; j++)
                    {
                        double up = 0;
                        double dw = 0;
                        double no = 0;

                        for (int k = 0; k < cycle[i]; k++)
                        {
                            int dataIndex = j - k;

                            // Index 0 has no previous close to compare against, so it is left out.
                            // This shortens only the windows that reach the first bar.
                            if (dataIndex > 0)
                            {
                                if (diagramData.close[dataIndex] > diagramData.close[dataIndex - 1])
                                {
                                    up += diagramData.volume[dataIndex];
                                }
                                else if (diagramData.close[dataIndex] < diagramData.close[dataIndex - 1])
                                {
                                    dw += diagramData.volume[dataIndex];
                                }
                                else
                                {
                                    no += diagramData.volume[dataIndex];
                                }
                            }
                        }

                        // Skipping when both down and unchanged volume are 0 avoids dividing by
                        // zero, which leaves 0 even when every bar rose. Example: up 300, down
                        // 100, unchanged 200 gives (300 + 100) * 100 / (100 + 100) = 200.
                        if (dw > 0 || no > 0)
                        {
                            value[i][j] = (up + no / 2.0) * 100 / (dw + (no / 2.0));
                        }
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
    public int[] getAnalysisCycle()
    {
        return cycle;
    }

    @Override
    protected String getFormatPattern()
    {
        return "%1.3f";
    }

    @Override
    public int getLineCount()
    {
        return 3;
    }

    @Override
    public String getName()
    {
        return "VR";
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

        searchTickBarInfo[0] = cycle[0] + ":" + String.format("%1.3f", value[0][dataIndex]) + "%";
        searchTickBarInfo[1] = cycle[1] + ":" + String.format("%1.3f", value[1][dataIndex]) + "%";
        searchTickBarInfo[2] = cycle[2] + ":" + String.format("%1.3f", value[2][dataIndex]) + "%";

        return searchTickBarInfo;
    }

    @Override
    public void setAnalysisCycle(int cycleBase, int[] cycle)
    {
        if (cycle == null)
        {
            // With no explicit periods, the lines use 10, 15 and 25 bars.
            this.cycle = new int[]{10, 15, 25};
        }
        else
        {
            this.cycle = cycle;
        }
    }

    private double[][] value;
    private int[] cycle;
}
