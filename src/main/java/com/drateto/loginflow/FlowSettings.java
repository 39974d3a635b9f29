/*
 * Holds app and device settings and localized message tables for the login flow, and looks up
 * message text with [M0] and [M1] placeholders. The Parcelable code writes the fields in a fixed
 * order and the Parcel constructor reads them back in that same order. context, activity,
 * messageProperties and financeMessages are not parceled, so a copy rebuilt from a Parcel has them
 * null, and getMessage on that copy returns "".
 */
package com.drateto.loginflow;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;
import java.util.Properties;

public class FlowSettings implements Parcelable {
	public Context context;
	public Activity activity;
	public String prodID;
	public String packageName;
	public String directoryName;
	public String versionName;
	public String simOperator;
	public String subscriberId;
	public String networkOperator;
	public String Model;
	public boolean isVersionChina;
	public String PID;
	public String TPPID;
	public String IMEI;
	public String OS;
	public String SN;
	public String NOPIDSN;
	public int VERSION_CODE;
	public String SecuritySingle;
	public String F_URL;
	public String[] GETFILES_URLs;
	public int TextSize;
	public Properties messageProperties;
	public Hashtable<String, String> financeMessages;

	/**
	 * Android rebuilds instances through this CREATOR, which calls the protected Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<FlowSettings> CREATOR = new Parcelable.Creator<FlowSettings>() {
		public FlowSettings createFromParcel(Parcel in) {
			return new FlowSettings(in);
		}

		public FlowSettings[] newArray(int size) {
			return new FlowSettings[size];
		}
	};

	public String getMessage(String code) {
		return getMessage(code, null, null);
	}

	public String getMessage(String code, String param) {
		return getMessage(code, param, null);
	}

	/**
	 * 取得訊息內容
	 * 
	 * @param code
	 *            : 訊息代碼
	 * @param param1
	 *            : [M0]的資料
	 * @param param2
	 *            : [M1]的資料
	 */
	public String getMessage(String code, String param1, String param2) {
		// messageProperties is checked before financeMessages, so a code found in both uses the
		// properties text; a code found in neither returns "" rather than null.
		String message = null;
		if (messageProperties != null && messageProperties.containsKey(code)) {
			message = messageProperties.getProperty(code);
		} else if (financeMessages != null && financeMessages.containsKey(code)) {
			message = financeMessages.get(code);
		}
		if (message != null) {
			// replace substitutes every occurrence: "Pay [M0] by [M1]" with "100" and "card" gives
			// "Pay 100 by card"; a null param leaves its placeholder in place.
			if (param1 != null)
				message = message.replace("[M0]", param1);
			if (message != null && param2 != null)
				message = message.replace("[M1]", param2);
			return message;
		} else {
			return "";
		}
	}

	/**
	 * No file descriptors are written, so 0 is returned.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * This order must match the Parcel constructor exactly; isVersionChina travels as byte 1 or 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(prodID);
		dest.writeString(packageName);
		dest.writeString(directoryName);
		dest.writeString(versionName);
		dest.writeString(simOperator);
		dest.writeString(subscriberId);
		dest.writeString(networkOperator);
		dest.writeString(Model);
		dest.writeByte((byte) (isVersionChina ? 1 : 0));
		dest.writeString(PID);
		dest.writeString(TPPID);
		dest.writeString(IMEI);
		dest.writeString(OS);
		dest.writeString(SN);
		dest.writeString(NOPIDSN);
		dest.writeInt(VERSION_CODE);
		dest.writeString(SecuritySingle);
		dest.writeString(F_URL);
		dest.writeStringArray(GETFILES_URLs);
		dest.writeInt(TextSize);
	}

	/**
	 * Used by callers that fill the public fields directly.
	 */
	public FlowSettings() {
	}

	/**
	 * Reads mirror writeToParcel field by field; reordering one side without the other shifts
	 * every later field onto the wrong member.
	 */
	protected FlowSettings(Parcel in) {
		prodID = in.readString();
		packageName = in.readString();
		directoryName = in.readString();
		versionName = in.readString();
		simOperator = in.readString();
		subscriberId = in.readString();
		networkOperator = in.readString();
		Model = in.readString();
		isVersionChina = in.readByte() != 0;
		PID = in.readString();
		TPPID = in.readString();
		IMEI = in.readString();
		OS = in.readString();
		SN = in.readString();
		NOPIDSN = in.readString();
		VERSION_CODE = in.readInt();
		SecuritySingle = in.readString();
		F_URL = in.readString();
		GETFILES_URLs = in.createStringArray();
		TextSize = in.readInt();
	}
}
