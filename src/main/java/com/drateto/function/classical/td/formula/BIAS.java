/*
 * Measures, for each period in cycle, how far each close sits from its own trailing simple moving
 * average, as a percentage, giving three lines. setAnalysisCycle clamps supplied periods into
 * 1..300 before calculate uses them.
 */
package com.drateto.function.classical.td.formula;

public class BIAS extends BaseFormula{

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

			for(int i=0;i<cycle.length;i++){
				// The window runs from bar j back to j-period+1, so the first value lands at bar
				// period and bars 0..period-1 stay 0.
				for(int j=cycle[i];j<diagramData.count;j++){

					double data = 0;
					for(int k=j;k>j-cycle[i];k--){
						data += diagramData.close[k];
					}
					data /= cycle[i];
					// A zero average would divide by zero, so the line shows 0 there. For example,
					// a close of 105 against an average of 100 gives (105 - 100) * 100 / 100 = 5.
					if(data==0){
						value[i][j] = 0;
					}else{
						value[i][j] = (diagramData.close[j] - data)*100/data;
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
		return 3;
	}

	@Override
	public String getName() {
		return "BIAS";
	}

	@Override
	public double[][] getResult(int index) {
		return value;
	}

	@Override
	public String[] getSearchTickBarInfo(int index) {
		String[] info = {
				cycle[0]+":"+String.format("%1.3f", value[0][index]),
				cycle[1]+":"+String.format("%1.3f", value[1][index]),
				cycle[2]+":"+String.format("%1.3f", value[2][index])
		};
		return info;
	}

	@Override
	public void setAnalysisCycle(int tcecOptionNumber, int[] cycle) {
		if(cycle == null){
			this.cycle = new int[] {5,10,20};
		}else{
			this.cycle = cycle;
			// this.cycle is the caller's own array, so clamping writes into it. For example, {0,
			// 10, 500} becomes {1, 10, 300}.
			for(int i=0;i<cycle.length;i++)
			{
				if(cycle[i] <= 0)
				{
					this.cycle[i] = 1;
				}
				if(cycle[i] > 300)
				{
					this.cycle[i] = 300;
				}
			}
		}
	}
}
