package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;

public class W7015 extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData telegramData, String telegram) {

		if(telegram != null && telegram.length() > 0) {
			// The whole telegram is split as one line. For example, "|>0CK|>1GUID" gives "",
			// "0CK", "1GUID". With fewer than three pieces the third piece is not read.
			String strs[] = telegram.split("[|]>");
			if (strs.length > 2) {
				String seq = strs[2];
				telegramData.getOtpGUID = seq.substring(1, seq.length()).trim();
			}
			OtpItem otpItem  = new OtpItem();
			for (String str: strs) {
				if (str.startsWith("0")) {
					otpItem.checkCode = str.substring(1);
					ACCInfo.getInstance().ServerCHKCODE = otpItem.checkCode;
					continue;
				}

				if (str.startsWith("1")){
					otpItem.otpGUID = str.substring(1);
					// Overwrites the trimmed GUID set above with this untrimmed value.
					telegramData.getOtpGUID = otpItem.otpGUID;
					continue;
				}

				if (str.startsWith("2")) {
					otpItem.tel = str.substring(1);
					continue;
				}

				if (str.startsWith("3")) {
					otpItem.mail = str.substring(1);
					continue;
				}

				if (str.startsWith("4")) {
					otpItem.otpPrefix = str.substring(1);
					telegramData.getOtpPREVCODE = otpItem.otpPrefix;
					continue;
				}

				if (str.startsWith("5")) {
					otpItem.validSeconds = str.substring(1);
					continue;
				}
			}
			telegramData.serverCheckCode = otpItem.checkCode;
			telegramData.tp = otpItem;
			telegramData.w7015OtpItem = otpItem;
		}
		return true;
	}

	/**
	 * Fields default to "", so a tag missing from the telegram leaves an empty string, not null.
	 */
	public static class OtpItem implements Serializable {
		public String checkCode = "";
		public String otpGUID = "";
		public String tel = "";
		public String mail = "";
		public String otpPrefix = "";
		public String validSeconds = "";
	}
}
