package com.drateto.finance.chart.formula;

/**
 * Moving-average (SMA) parameters: ParamVolume's six periods with their show flags, encoded the
 * same way, but all six offered, the first three shown by default and stored under their own key.
 */
public class ParamSMA extends ParamVolume {

	public static final int SIZE = 6;

	public ParamSMA() {
		defaultSelects[2] = selects[2] = true;
		names[0] = messageProperties.getProperty("VALUE_NUMBER_1");
		names[1] = messageProperties.getProperty("VALUE_NUMBER_2");
		names[2] = messageProperties.getProperty("VALUE_NUMBER_3");
	}

    @Override
    public Param copy() {
    	ParamSMA param = new ParamSMA();
    	
    	System.arraycopy(selects, 0, param.selects, 0, selects.length);
    	System.arraycopy(values, 0, param.values, 0, values.length);
    	
    	return param;
    }

	@Override
	public String getKEY() {
		return "ParamSMA";
	}

    @Override
    public int getSize() {
        return SIZE;
    }
}
