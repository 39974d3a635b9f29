/*
 * Computes three simple moving averages of closing prices over the periods in cycle, giving
 * value[line][bar]. Both format and the tick-bar text always print two decimals. setAnalysisCycle
 * must run before calculate. Otherwise reading cycle throws, the trace is printed and calculate
 * returns false.
 */
package com.drateto.function.classical.td.formula;

/**
 * 盤後交易價量指標
 */
public class AFTER_HOURS_1 extends BaseFormula

{

    private int[] cycle;

    private double[][] value;

    @Override
    protected String getFormatPattern() {
        return null;
    }

    @Override
    public boolean calculate() {

        try {

            value = new double[getLineCount()][diagramData.count];

            for (int i = 0; i < getLineCount(); i++) {

                int startIndex = cycle[i] - 1;

                if (startIndex > 0) {

                    for (int j = startIndex; j < diagramData.count; j++) {

                        double sum = 0;

                        for (int k = 0; k < cycle[i]; k++) {

                            sum += diagramData.close[j - k];

                        }

                        value[i][j] = sum / cycle[i];

                    }

                }

            }

            return true;

        } catch (Exception e) {

            e.printStackTrace();

            return false;

        }

    }

    /**
     * This overrides BaseFormula.format, so fraction-style and id-based formatting do not apply
     * here. Every value prints with two decimals, for example 3.14159 becomes "3.14".
     */
    @Override
    public String format(double value)

    {

        return String.format("%1.2f", value);

    }

    @Override
    public int[] getAnalysisCycle()

    {

        return cycle;

    }

    @Override
    public int getLineCount() {
        return 3;
    }

    @Override
    public String getName() {

        return "AFTER_HOURS_1";

    }

    @Override
    public double[][] getResult(int index)

    {

        return value;

    }

    @Override
    public String[] getSearchTickBarInfo(int index)

    {

        return new String[]{

                cycle[0] + "T:" + String.format("%1.2f", value[0][index]), cycle[1] +

                "T:" + String.format("%1.2f", value[1][index]), cycle[2] +

                "T:" + String.format("%1.2f", value[2][index])

        };

    }

    /**
     * When cycle is null the option number chooses the periods: 5 gives 4/8/13, 6 gives 3/6/12 and
     * anything else gives 5/10/22.
     */
    @Override
    public void setAnalysisCycle(int tcecOptionNumber, int[] cycle)

    {

        if (cycle == null) {

            if (tcecOptionNumber == 5) {

                cycle = new int[] { 4, 8, 13 };

                this.cycle = cycle;

            } else if (tcecOptionNumber == 6) {

                cycle = new int[] { 3, 6, 12 };

                this.cycle = cycle;

            } else {

                cycle = new int[] { 5, 10, 22 };

                this.cycle = cycle;

            }

        } else {

            this.cycle = cycle;

        }

    }

}
