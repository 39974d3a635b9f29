/*
 * Produces two lines over a trailing window. Each line divides the summed amounts by which highs
 * exceed the previous close by the summed amounts by which the previous close exceeds lows. The
 * default periods are 13 and 26, and the third tick-bar slot reads "NO".
 */
package com.drateto.function.classical.td.formula;

public class BR  extends BaseFormula {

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

			double[] sum = new double[2];
			for(int i=0;i<cycle.length;i++){
				// Each window reads close[k-1] with k going down to j-period+1. Starting at
				// period+1 keeps k-1 at 1 or above.
				for(int j=cycle[i]+1;j<diagramData.count;j++){
					sum[0] = 0;
					sum[1] = 0;
					for(int k=j;k>j-cycle[i];k--){
						sum[0] += diagramData.hi[k] - diagramData.close[k-1];
						sum[1] += diagramData.close[k-1] - diagramData.low[k];
					}
					// A zero downward total gives 0 instead of dividing by zero. For example, sums
					// of 6 and 3 give a ratio of 2.
					if(sum[1]==0){
						value[i][j] = 0;
					}else{
						value[i][j] = sum[0] / sum[1];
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
		return "BR";
	}

	@Override
	public double[][] getResult(int index) {
		return value;
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] info = {cycle[0]+":"+String.format("%1.3f", value[0][index]),cycle[1]+":"+String.format("%1.3f", value[1][index]),"NO"};
		return info;
	}

	@Override
	public void setAnalysisCycle(int tcecOptionNumber, int[] cycle) {
		if(cycle == null){
			this.cycle = new int[] {13,26};
		}else{
			this.cycle = cycle;
		}
	}
}
