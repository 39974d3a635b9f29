/*
 * Computes two lines, one per period in cycle, each scaled by 100. Over the trailing window, the
 * summed distance from open up to high is divided by the summed distance from open down to low.
 * Tick-bar text shows three decimals and puts "NO" in the third slot, since only two lines exist.
 * The default periods are 13 and 26.
 */
package com.drateto.function.classical.td.formula;

public class AR extends BaseFormula {

    private double[][] value;
    private int[] cycle;

    @Override
    protected String getFormatPattern() {
        return "%1.3f";
    }

    @Override
    public boolean calculate() {
        try {
            value = new double[getLineCount()][diagramData.count];
            double sumHigh;
            double sumLow;

            for (int i = 0; i < getLineCount(); i++) {

                int startIndex = cycle[i] - 1;
                // Bars before index period-1 stay 0, and a period of 1 or less leaves its whole
                // line at 0.
                if (startIndex > 0) {
                    for(int j = startIndex; j < diagramData.count; j++) {
					
                        sumHigh = 0;
                        sumLow = 0;
			
                        for (int k = 0; k < cycle[i]; k++) {
                            sumHigh = sumHigh + (diagramData.hi[j - k] - diagramData.open[j - k]);
                            sumLow  = sumLow  + (diagramData.open[j - k] - diagramData.low[j - k]);
                        }
                        // When the open-to-low distances sum to 0, the bar shows 0 instead of
                        // dividing by zero. For example, high-minus-open summing to 6 and
                        // open-minus-low summing to 4 gives 6 * 100 / 4 = 150.
                        if(sumLow ==0){
                        	value[i][j] = 0;
                        }else{
                        	value[i][j] = sumHigh * 100 / sumLow;
                        }
                    }
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int[] getAnalysisCycle() {
        return cycle;
    }

    @Override
    public int getLineCount() {
        return 2;
    }

    @Override
    public String getName() {
        return "AR";
    }

    @Override
    public double[][] getResult(int index) {
        return value;
    }

    @Override
    public String[] getSearchTickBarInfo(int index) {

        return new String[]{cycle[0] + ":" + String.format("%1.3f", value[0][index]), cycle[1] + ":" + String.format("%1.3f", value[1][index]), "NO"};

    }

    @Override
    public void setAnalysisCycle(int tcecOptionNumber, int[] cycle) {

        if (cycle == null) {
            cycle = new int[]{13, 26};
            this.cycle = cycle;
        } else {
            this.cycle = cycle;
        }

    }
}
