/*
 * Reads order-entry settings for one password id from a stored preference, a comma-separated
 * string under the key pid + "_ordersetup". MODE, taken from ACCInfo, picks which array holds the
 * values: six fields in mode 0, two in mode 1 and one in mode 2, each defaulting to "1". Each
 * getter reloads the preference, so values written through setResult last only until the next read
 * finds a stored string.
 */
package com.drateto.securities.object;

import android.content.Context;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.DB_Utility;

public class OrderBox {
	public static final int MLS_STATUS = 0;

	public static final int SUN_STATUS = 1;

	public static final int CAP_STATUS = 2;

	// 儲存在 DB對應值的 index
	public static final int ORDER_CLEAR_STATUS = 0;
	public static final int ORDER_COMFIRM_STATUS = 1;
	public static final int ORDER_FO_ORCN_STATUS = 2;

	public static final int ORDER_STOCK_TYPE_STATUS = 1;

	// 預設委託股數
	public static final int STOCK_VOL_DEFAULT = 3;

	// 預設委託口數
	public static final int FUTURE_VOL_DEFAULT = 4;

	// 預設委託口數
	public static final int OPTION_VOL_DEFAULT = 5;

	/**
	 * Parsed from ACCInfo's order setup mode; a non-numeric value makes the constructor throw
	 * NumberFormatException.
	 */
	public int MODE = 0;

	private String[] result = { "1", "1", "1", "1", "1", "1" };

	private String[] result1 = { "1", "1" };

	private String[] result2 = { "1" };

	private ACCInfo accInfo;

	private Context context;

	private String pid;

	public OrderBox(Context ctx, String passwordId) {
		accInfo = ACCInfo.getInstance();
		MODE = Integer.parseInt(accInfo.getORDER_SETUP_MODE());
		context = ctx;
		pid = passwordId;
		if (MODE == 0) {
			TransPreference();
		}
	}

	/**
	 * 將存在使用者帳號下的下單設定搬到 pid 對應的設定
	 */
	private void TransPreference() {

		// Runs on every mode-0 construction; once the user-keyed entry has been moved and deleted,
		// later runs find null and do nothing.
		byte[] preferenceOrigin = DB_Utility.getPreference(this.context, this.pid + UserGroup.getInstance().getMapUserInfo().getID() + "_ordersetup");

		if (preferenceOrigin != null) {
			DB_Utility.setPreference(this.context, this.pid + "_ordersetup", preferenceOrigin);
			DB_Utility.deletePreference(this.context, this.pid + UserGroup.getInstance().getMapUserInfo().getID() + "_ordersetup");
		}

	}

	public boolean getClearStatu() {
		String tmp = getResult(ORDER_CLEAR_STATUS);
		// Only a stored "1" counts as true.
		if (tmp.equals("0")) {
			return false;
		}
		return tmp.equals("1");
	}

	public boolean getComfirmStatu() {
		String tmp = getResult(ORDER_COMFIRM_STATUS);
		// Confirmation can be off only in mode 1; other modes always return true.
		if (tmp.equals("0") && MODE == 1) {
			return false;
		}
		return true;
	}

	public int getFOORCN(){
		// Stored values start at 1, so "2" gives 1 and the default "1" gives 0; a non-numeric
		// value throws.
		return Integer.parseInt(getResult(ORDER_FO_ORCN_STATUS)) - 1;
	}

	public String getStockDefaultKind() {
		return getResult(ORDER_STOCK_TYPE_STATUS);
	}

	public String getStockDefaultVol()
	{
		return getResult(STOCK_VOL_DEFAULT);
	}

	public String getFutureDefaultVol()
	{
		return getResult(FUTURE_VOL_DEFAULT);
	}

	public String getOptionDefaultVol()
	{
		return getResult(OPTION_VOL_DEFAULT);
	}

	public String[] getResult() {
		return result;
	}

	public String[] getResult1() {
		return result1;
	}

	public String[] getResult2() {
		return result2;
	}

	private String getResult(int index) {
		byte[] orderMode = DB_Utility.getPreference(this.context, this.pid + "_ordersetup");

		if (MODE == 0) {
			if (orderMode != null) {
				// Mode 0 indexes the array directly, so the stored string must hold at least index
				// + 1 fields.
				result = IOUtility.readString(orderMode).split(",");
			}
			return result[index];
		} else if (MODE == 1) {
			if (orderMode != null) {
				result1 = IOUtility.readString(orderMode).split(",");
			}
			// Modes 1 and 2 fall back to "1" past the end; e.g. a stored "0,2" in mode 1 with
			// index 3 returns "1".
			if (index <= result1.length - 1) {
				return result1[index];
			} else {
				return "1";
			}
		} else if (MODE == 2) {
			if (orderMode != null) {
				result2 = IOUtility.readString(orderMode).split(",");
			}
			if (index <= result2.length - 1) {
				return result2[index];
			} else {
				return "1";
			}
		}
		// Any other mode reads nothing and returns "1".
		return "1";
	}

	public void setResult(String[] result) {
		this.result = result;
	}

	public void setResult(int index, String value) {
		// Changes only the in-memory array for the current mode. Nothing is written to the
		// preference, and an unknown mode changes nothing.
		switch (MODE) {
			case 0:
				result[index] = value;
				break;
			case 1:
				result1[index] = value;
				break;
			case 2:
				result2[index] = value;
				break;
		}
		return;
	}

	public void setResult1(String[] result1) {
		this.result1 = result1;
	}

	public void setResult2(String[] result2) {
		this.result2 = result2;
	}
}
