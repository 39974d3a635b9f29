/*
 * Declares one callback for named custom events, plus two action-name constants that callers can
 * pass as actionName.
 */
package com.drateto.variable.object.portfolio;

import android.content.Context;
import android.os.Bundle;

public interface OnEventListener
{
	public final static String SaveCustomerListStockName = "saveCustomerListStockName";
	public final static String UpdateAndSaveData = "updateAndSaveData";

	public void onCustomEvent(Context context, String actionName, Bundle data, Object option);
}
