/*
 * Base for real-time indicator layers. Subclasses supply the count and text of their advice values
 * for a selected time, while the base stores the diagram text size and offers scale-line defaults
 * that do nothing.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Properties;

/**
 * 處理即時資訊的指標.
 */
public abstract class RtFormula implements Layer {
	
	public static final long serialVersionUID = 7872086296437176343L;
	protected int diagramTextSize;
	/**
	 * Loaded once when the class initializes and shared by every subclass.
	 */
	protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

	public abstract int getAdvCount();

	public abstract String getAdvValue(int line, TimeScale timeScale);

	public int getScaleLines() {
		return 0;
	}

	@Override
	public void setDiagramTextSize(int textSize) {
		this.diagramTextSize = textSize;
	}

	public void setScaleLines(int scaleLines) {

	}

}
