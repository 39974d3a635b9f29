/*
 * Builds one running accumulation line. For each bar, the close's position within its high-low
 * range is scaled to -1..+1, weighted by volume and added to the previous bar's total. setData
 * must come before calculate, and getSearchTickBarInfo reads the array that calculate fills.
 */
package com.drateto.function.classical.td.formula;

public class AD extends BaseFormula {

	private double[][] value;

	@Override
	protected String getFormatPattern() {
		return "%1.2f";
	}

	@Override
	public boolean calculate() {
		try {
			value = new double[1][diagramData.count];
			// 先計算AD的
			for (int i = 0; i < diagramData.count; i++) {
				double spread = diagramData.hi[i] - diagramData.low[i];
				double multiplier = 0;

				// When high equals low the range is 0, so the multiplier is 0 and the bar adds
				// nothing. For example, high 10, low 8 and close 9.5 give (19 - 18) / 2 = 0.5.
				if (spread == 0) {
					multiplier = 0;
				} else {
					multiplier = ((diagramData.close[i] * 2) - diagramData.hi[i] - diagramData.low[i]) / spread;
				}

				// 當日AD
				if (i == 0) {
					value[0][i] = (double) diagramData.volume[i] * multiplier;
				}
				// 前幾天的AD加上去
				else {
					value[0][i] = value[0][i - 1] + ((double) diagramData.volume[i] * multiplier);
				}

			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public int[] getAnalysisCycle() {
		return null;
	}

	@Override
	public int getLineCount() {
		return 1;
	}

	@Override
	public String getName() {
		return "AD";
	}

	@Override
	public double[][] getResult(int index) {
		return value;
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		return new String[] { "AD:" + String.format("%1.2f", value[0][index]) };
	}

	@Override
	public void setAnalysisCycle(int tcecOptionNumber, int[] cycle) {

	}

	@Override
	public String formatTDValue(double value)
	{
		return super.format(value);
	}
}
