/*
 * Averages three simple moving averages of closing prices, with periods from cycle (default 3, 12,
 * 24), into a single line. Each bar from the longest period onward gets (MA1 + MA2 + MA3) / 3, and
 * earlier bars stay 0. setAnalysisCycle must run before calculate and supply at least three
 * periods.
 */
package com.drateto.function.classical.td.formula;

public class BBI extends BaseFormula {

	private int[] cycle;
	private double[][] value;

	@Override
	protected String getFormatPattern() {
		return "%1.3f";
	}

	@Override
	public boolean calculate() {
		try {
			value = new double[getLineCount()][diagramData.count];

			double[] calculateValue = new double[3];

			// Starting at the largest period keeps every window from i-period+1 to i inside the
			// array. For example, cycle {3, 12, 24} begins at bar 24, where the 24-bar average
			// sums close[1..24].
			int startIndex = Math.max(cycle[0],Math.max(cycle[1],cycle[2]));
			for (int i = startIndex; i < diagramData.count; i++) {
				calculateValue[0] = 0;
				calculateValue[1] = 0;
				calculateValue[2] = 0;
				if(cycle[0]>0 && i >= cycle[0]){
					for(int j=i;j>i-cycle[0];j--){
						calculateValue[0] += diagramData.close[j];
					}
					calculateValue[0] /= cycle[0];
				}
				if(cycle[1]>0 && i >= cycle[1]){
					for(int j=i;j>i-cycle[1];j--){
						calculateValue[1] += diagramData.close[j];
					}
					calculateValue[1] /= cycle[1];
				}
				if(cycle[2]>0 && i >= cycle[2]){
					for(int j=i;j>i-cycle[2];j--){
						calculateValue[2] += diagramData.close[j];
					}
					calculateValue[2] /= cycle[2];
				}
				value[0][i] = ( calculateValue[0] + calculateValue[1] + calculateValue[2] ) / 3;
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
		return 1;
	}

	@Override
	public String getName() {
		return "BBI";
	}

	@Override
	public double[][] getResult(int index) {
		return value;
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		// The label joins the three periods, for example "3+12+24:", followed by the value and
		// "NO" for the two unused line slots.
		String[] info = {cycle[0]+"+"+cycle[1]+"+"+cycle[2]+":"+String.format("%1.3f", value[0][index]),"NO","NO"};
		return info;
	}

	@Override
	public void setAnalysisCycle(int tcecOptionNumber, int[] cycle) {
		if(cycle == null){
			this.cycle = new int[] {3,12,24};
		}else{
			this.cycle = cycle;
		}
	}
}
