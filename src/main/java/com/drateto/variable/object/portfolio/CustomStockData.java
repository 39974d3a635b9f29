package com.drateto.variable.object.portfolio;

import android.os.Parcel;

import com.drateto.function.util.CustomStockDataEx;

/**
 * A user's custom stock groups, under the name its callers use. The whole class (group codes,
 * names, stocks, parceling) is com.drateto.function.util.CustomStockDataEx, whose CREATOR
 * already makes CustomStockData objects.
 */
public class CustomStockData extends CustomStockDataEx {

	public CustomStockData() {
		super();
	}

	public CustomStockData(Parcel in) {
		super(in);
	}
}
