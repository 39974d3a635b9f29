/*
 * Gives chart code a small bridge to the host: it reads and sets the screen orientation of the
 * Activity it wraps, builds a session id from the product and unique ids in CommonInfo, and passes
 * string decoding and data saving on to Utility and DBUtility.
 */
package com.drateto.function.td;

import android.app.Activity;
import android.content.Context;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DBUtility;

public class Agent {
	private Activity mActivity;
	
	/**
	 * Built this way there is no Activity, so only the orientation methods need the other
	 * constructor.
	 */
	public Agent() {
		mActivity = null;
	}
	
	public Agent(Activity activity) {
		mActivity = activity;
	}
	
	public static String getSid() {
		// The id is the product id and the unique id joined by an underscore, for example
		// "P1_abc".
		String sid = CommonInfo.prodID + "_" + CommonInfo.uniqueID;
		return sid;
	}
	
	public int getRequestedOrientation() {
		return mActivity.getRequestedOrientation();
	}
	
	public String readString(byte[] bytes) {
		return Utility.readString(bytes);
	}
	
	public void saveDataToSQLlite(Context ctx, String fileName, byte[] data) {
		DBUtility.saveData(ctx, fileName, data);
	}
	
	public void setRequestedOrientation(int requestedOrientation) {
		mActivity.setRequestedOrientation(requestedOrientation);
	}
}
