/*
 * Computes three simple moving averages of closing prices, one per period in cycle, into
 * value[line][bar]. setAnalysisCycle must run before calculate, because calculate reads cycle. If
 * cycle is unset, the exception is caught, its trace is printed and calculate returns false.
 * Tick-bar text labels each line with its period. For ids matched against STKItem.OSF_CODE it uses
 * the item's scale for decimals.
 */
package com.drateto.function.classical.td.formula;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

public class ADV extends BaseFormula {

    private double[][] value;
    private int[] cycle;

    @Override
    protected String getFormatPattern() {
        return "%1.2f";
    }

    @Override
    public boolean calculate() {
        try {
            value = new double[getLineCount()][diagramData.count];

            for (int i = 0; i < getLineCount(); i++) {

                // Bars before index period-1 lack a full window and stay 0. A period of 1 copies
                // each close unchanged, and a period of 0 or less leaves the whole line at 0. For
                // example, period 5 starts at bar 4, which averages close[0..4].
                int startIndex = cycle[i] - 1;

                if (startIndex > 0) {
                    for(int j = startIndex; j < diagramData.count; j++) {
                        double sum = 0;
                        for (int k = 0; k < cycle[i]; k++) {
                            sum += diagramData.close[j - k];
                        }
                        value[i][j] = sum / cycle[i];
                    }
                } else if (startIndex == 0) {
                    for (int m = startIndex; m < diagramData.count; m++) {
                        value[i][m] = diagramData.close[m];
                    }
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int[] getAnalysisCycle() {
        return cycle;
    }

    @Override
    public int getLineCount() {
        return 3;
    }

    @Override
    public String getName() {
        return "ADV";
    }

    @Override
    public double[][] getResult(int index) {
        return value;
    }

    @Override
    public String[] getSearchTickBarInfo(int index) {

        String[] info = new String[]{cycle[0] + "T:", cycle[1] + "T:", cycle[2] + "T:"};

        String usedFormat = "%1.2f";
        // Two decimals is the default. Matched ids use getScale digits instead, so a scale of 4
        // builds the pattern "%1.4f".
        if (CommonUtility.containIdCode(diagramData.idCode, STKItem.OSF_CODE)) {
            usedFormat = "%1." + getScale() + "f";
        }
        for (int i = 0; i < info.length; i++) {
            info[i] = info[i] + String.format(usedFormat, value[i][index]);
        }
        return info;
    }

    @Override
    public void setAnalysisCycle(int tcecOptionNumber, int[] cycle) {
        // With no array supplied, option 5 picks 4/8/13, option 6 picks 3/6/12 and any other
        // option picks 5/10/22. A supplied array is stored by reference as given.
        if (cycle == null) {
            if(tcecOptionNumber == 5){
                cycle = new int[]{4, 8, 13};
            }else if(tcecOptionNumber == 6){
                cycle = new int[]{3, 6, 12};
            }else{
                cycle = new int[]{5, 10, 22};
            }
            this.cycle = cycle;
        } else {
            this.cycle = cycle;
        }
    }

	@Override
	public String formatTDValue(double value)
	{
		return super.formatTWStyle(value);
	}
}
