/*
 * Holds the DiagramData passed to setData, which subclasses read in calculate, and supplies value
 * formatting. format chooses fraction pricing, plain Double.toString or formatTWStyle, based on
 * the data's flags and id code. formatTWStyle uses each subclass's getFormatPattern for non-whole
 * values. setData must run before format, getScale or any calculation.
 */
package com.drateto.function.classical.td.formula;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;

@SuppressLint("DefaultLocale")
public abstract class BaseFormula implements IFormula {

	/**
	 * 每個公式的數值格式, 直接在子類別中給定
	 */
	protected abstract String getFormatPattern();

	protected DiagramData diagramData;

	private Activity activity;

	@Override
	public String format(double data)
	{
		// The fraction-style flag is checked before the id-code match, so fraction data never
		// reaches the other branches.
		if(diagramData.isFractionStyle)
		{
			return FinanceFormat.formatOSFPrice(activity, String.valueOf(data), diagramData.denominator, -1, null);
		}
		else if(CommonUtility.containIdCode(diagramData.idCode, STKItem.OSF_CODE))
		{
			return String.valueOf(data);
		}
		else
		{
			return formatTWStyle(data);
		}
	}

	@Override
	public String formatTDValue(double value)
	{
		return formatTWStyle(value);
	}

	/**
	 * Zero and whole numbers print without decimals, so 7.0 gives "7". Other values use the
	 * subclass pattern, or Double.toString when the pattern is null or blank. For example, "%1.3f"
	 * turns 1.23456 into "1.235".
	 */
	public String formatTWStyle(double data)
	{
		if(data == 0)
		{
			return "0";
		}
		else
		{
			int intValue = (int) data;
			if(data - intValue == 0)
			{
				return Integer.toString(intValue);
			}
			else
			{
				if(getFormatPattern() == null || getFormatPattern().trim().equals(""))
				{
					return String.valueOf(data);
				}
				else
				{
					return String.format(getFormatPattern(), data);
				}
			}
		}
	}

	@Override
	public DiagramData getData() {
		return diagramData;
	}

	@Override
	public int getDiagramLimitMode() {
		return 0;
	}

	@Override
	public int getScale() {
		return diagramData.scale;
	}

	@Override
	public void setData(DiagramData diagramData) {
		this.diagramData = diagramData;
	}
}
