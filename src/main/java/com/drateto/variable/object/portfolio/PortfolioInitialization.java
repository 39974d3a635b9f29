/*
 * Declares a single initData hook that takes a Context.
 */
package com.drateto.variable.object.portfolio;

import android.content.Context;

public interface PortfolioInitialization
{
	public void initData(Context context);
}
