/*
 * Parses the text column data2 into one numeric line and returns the raw string as tick-bar info.
 * With no data, calculate sets value to null and still returns true.
 */
package com.drateto.function.classical.td.formula;

public class BargainingChip2 extends BaseFormula {

	private double[][] value;

	@Override
	protected String getFormatPattern() {
		return null;
	}

	@Override
	public boolean calculate() {

		if(diagramData == null || diagramData.count == 0){
			value = null;
			return true;
		}
		value = new double[1][diagramData.count];

		for(int i=0;i<diagramData.count;i++){
			// Double.parseDouble throws on null or non-numeric text, and with no catch here the
			// exception reaches the caller.
			value[0][i] = Double.parseDouble(diagramData.data2[i]);
		}
		return true;
	}

	@Override
	public String formatTWStyle(double data){
		// Truncates to a whole number, so 12.9 prints "12".
		return Integer.toString((int)data);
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
		return "BargainingChip2";
	}

	@Override
	public double[][] getResult(int index) {
		return value;
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		// Returns null when data2 is absent as well, before indexing into it.
		if(diagramData == null || diagramData.data2 == null || diagramData.count == 0){
			return null;
		}
		return new String[]{diagramData.data2[index]};
	}

	@Override
	public void setAnalysisCycle(int tcecOptionNumber, int[] cycle) {

	}
}
