/*
 * Declares one notification callback that receives an Android Message, plus five distinct int
 * status codes numbered one to five.
 */
package com.drateto.variable.object.trade;

import android.os.Message;

public interface IMyStockCallBack
{
	public static final int SUCCESS = 1;
	public static final int FAIL = 2;
	public static final int SENDING = 3;
	public static final int RETURN_PARAMS = 4;
	public static final int DO_BEHAVIOR = 5;

	public void notification(Message message);
}
