package com.drateto.securities.tpparser;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class W7014 extends BaseTPParser {
	/**
	 * Static, so it is shared by all instances. Callers set it before parsing to choose the
	 * branch.
	 */
	public static QueryType queryType = QueryType.personalId;

	private ArrayList<String> asStringList(String... array) {
		if (array == null || array.length == 0) {
			return new ArrayList<>();
		}

		ArrayList<String> ret = new ArrayList<>();
		for (String item : array) {
			ret.add(item);
		}
		return ret;
	}

	private void parserW7014ByAccount(String[] strs, W7014Result w7014Result) {
		if (strs == null || strs.length == 0) {
			return;
		}

		for (int i = 0; i < strs.length; i++) {
			// Lines tagged 0 or 6 carry the check code and token. Every other line is read as one
			// media entry.
			if (strs[i].startsWith("|>0") || strs[i].startsWith("|>6")) {
				setupBaseData(strs[i], w7014Result);
				continue;
			}
			OtpMediaInfo mediaInfo = setupMediaInfo(strs[i]);
			w7014Result.addMediaInfo(mediaInfo);
		}
	}

	private String[][] parserW7014ByPersonalID(String[] strs, W7014Result w7014Result) {
		String[][] content = new String[strs.length][7];
		if (strs.length == 0) {
			return content;
		}

		for (int i = 0; i < strs.length; i++) {
			if (strs[i].startsWith("|>0") || strs[i].startsWith("|>6")) {
				setupBaseData(strs[i], w7014Result);
				continue;
			}
			OtpMediaInfo mediaInfo = setupMediaInfo(strs[i]);
			w7014Result.addMediaInfo(mediaInfo);
		}

		return content;
	}

	private void postSetupMedia(OtpMediaInfo mediaInfo) {
		if (mediaInfo == null) {
			return;
		}

		String sendCode = mediaInfo.sendCode;
		if (mediaInfo.hasPhoneNumber()) {
			for (String uri : mediaInfo.phoneNumber) {
				if (uri.isEmpty()) {
					continue;
				}
				MediaUri phone = new MediaUri(uri, sendCode, MediaType.phone);
				mediaInfo.mediaList.add(phone);
			}
		}

		if (mediaInfo.hasEmail()) {
			for (String uri : mediaInfo.email) {
				if (uri.isEmpty()) {
					continue;
				}
				MediaUri email = new MediaUri(uri, sendCode, MediaType.email);
				mediaInfo.mediaList.add(email);
			}
		}
	}

	/**
	 * 主要用來帳號先查詢資料相關欄位解析。
	 */
	private void setupBaseData(String line, W7014Result w7014Result) {
		// A single line may carry both tag 0 and tag 6, so every piece is checked.
		String[] strsTmp = line.split("[|]>");
		for (int i = 0; i < strsTmp.length; i++) {
			if (strsTmp[i].startsWith("0")) {// 存在服務端取得之驗證碼
				w7014Result.checkCode = strsTmp[i].substring(1);
				continue;
			}
			if (strsTmp[i].startsWith("6")){
				w7014Result.token = strsTmp[i].substring(1);
			}
		}
	}

	private OtpMediaInfo setupMediaInfo(String line) {
		OtpMediaInfo ret = new OtpMediaInfo();
		String[] strsTmp = line.split("[|]>");
		for (int i = 0; i < strsTmp.length; i++) {

			if (strsTmp[i].startsWith("1")) {// 使用者帳號BID
				ret.bid = strsTmp[i].substring(1);
				continue;
			}
			if (strsTmp[i].startsWith("2")) {// 使用者帳號number
				ret.accountNumber = strsTmp[i].substring(1);
				continue;
			}
			if (strsTmp[i].startsWith("3")) { // 使用者帳號type
				ret.accountType = strsTmp[i].substring(1);
				continue;
			}
			if (strsTmp[i].startsWith("4")) {// 使用者手機號碼
				// Values are comma-separated, for example "0911,0922" gives two numbers. An empty
				// tag-4 field still yields one empty string, which makes hasPhoneNumber true;
				// postSetupMedia makes no media entry of it.
				ret.phoneNumber = asStringList(strsTmp[i].substring(1).split(","));
				continue;
			}
			if (strsTmp[i].startsWith("5")) {// 使用者email
				ret.email = asStringList(strsTmp[i].substring(1).split(","));
				continue;
			}
			if (strsTmp[i].startsWith("7")) {
				ret.sendCode = strsTmp[i].substring(1);
				continue;
			}
		}

		// Runs after all tags are read so each MediaUri gets the sendCode. Phones are listed
		// before emails.
		postSetupMedia(ret);
		return ret;
	}

	@Override
	public boolean parseTelegram(Context context, TPTelegramData telegramData, String telegram) {
		if (telegram == null || telegram.length() <= 0) {
			return true;
		}

		String[] strs = telegram.split("\r\n");
		W7014Result w7014Result = new W7014Result();
		if (queryType == QueryType.personalId) {
			parserW7014ByPersonalID(strs, w7014Result);
		} else if (queryType == QueryType.accountNumber) {
			parserW7014ByAccount(strs, w7014Result);
		}

		// Points at the line after the check-code line, skipping a "|>6" token line. For example,
		// with lines "|>0X", "|>6T", "|>4..." it gives 2.
		int tempIndex = 1;
		if (strs.length > 1 && strs[1].startsWith("|>6")){
			tempIndex += 1;
		}

		String[][] userAccount = null;
		if (strs.length > tempIndex && (strs[tempIndex].startsWith("|>4") || strs[tempIndex].startsWith("|>5"))) {
			ArrayList<String> otpList = new ArrayList<>();
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].startsWith("|>0")) {
					// Removes every "|>0" occurrence. For example, "|>0CK|>P1" gives "CK|>P1", so
					// the check code is "CK" and "P1" becomes an OTP entry.
					String value = strs[i].replace("|>0", "").trim();

					if (value.contains("|>")) {
						String[] otpValues = value.split("[|]>");
						ACCInfo.getInstance().ServerCHKCODE = otpValues[0].trim();
						otpList.add(otpValues[1].trim());
					} else {
						ACCInfo.getInstance().ServerCHKCODE = value.trim();
					}

				} else {
					String sub = strs[i];
					// Only the first "|>" is dropped, so the value keeps its leading tag digit.
					String value = sub.substring(sub.indexOf("|>") + 2).trim();
					if(value.contains("|>")){
						String[] otpValues = value.split("[|]>");
						for(int j = 0 ; j < otpValues.length;j++){
							otpList.add(otpValues[j]);
						}
					}else{
						otpList.add(value);
					}
				}
			}

			telegramData.receiveOTPList = otpList;
		} else {
			// Eight columns, indexed by field tag 0 to 7.
			userAccount = new String[strs.length][8];

			for (int i = 0; i < strs.length; i++) {
				String[] strsTmp = strs[i].split("[|]>");

				for (int j = 0; j < strsTmp.length; j++) {

					if (strsTmp[j].startsWith("0")) {// 存在服務端取得之驗證碼
						ACCInfo.getInstance().ServerCHKCODE = strsTmp[j].substring(1, strsTmp[j].length()).trim();

						userAccount[i][0] = strsTmp[j].substring(1, strsTmp[j].length()).trim();
					} else if (strsTmp[j].startsWith("6")){
						userAccount[i][6] = strsTmp[j].substring(1,strsTmp[j].length()).trim();
					} else if (strsTmp[j].startsWith("1")) {// 使用者帳號BID
						userAccount[i][1] = strsTmp[j].substring(1, strsTmp[j].length()).trim();

					} else if (strsTmp[j].startsWith("2")) {// 使用者帳號number
						userAccount[i][2] = strsTmp[j].substring(1, strsTmp[j].length()).trim();

					} else if (strsTmp[j].startsWith("3")) {
						userAccount[i][3] = strsTmp[j].substring(1, strsTmp[j].length()).trim();

					} else if (strsTmp[j].startsWith("4")) {
						userAccount[i][4] = strsTmp[j].substring(1, strsTmp[j].length()).trim();

					} else if (strsTmp[j].startsWith("5")) {
						userAccount[i][5] = strsTmp[j].substring(1, strsTmp[j].length()).trim();

					} else if (strsTmp[j].startsWith("7")) {
						userAccount[i][7] = strsTmp[j].substring(1, strsTmp[j].length()).trim();
					}
				}
			}
			telegramData.userAccount = userAccount;
		}
		// In the OTP branch this sets userAccount to null.
		telegramData.userAccount = userAccount;
		telegramData.tp = w7014Result;
		// Taken from the tag-0 line read by setupBaseData. It stays null if there was no such
		// line.
		telegramData.serverCheckCode = w7014Result.checkCode;
		return true;
	}

	public enum QueryType {
		personalId,
		accountNumber
	}
	public class W7014Result {
		public String checkCode;
		public String token;
		public ArrayList<OtpMediaInfo> otpMediaInfoArrayList =  new ArrayList<>();

		public void addMediaInfo(OtpMediaInfo info) {
			this.otpMediaInfoArrayList.add(info);
		}

		public OtpMediaInfo getOtpMediaInfo(int index) {
			// Returns null when the list is empty or the index is past its end.
			if (isEmpty() || index >= otpMediaInfoArrayList.size()) {
				return null;
			}
			return otpMediaInfoArrayList.get(index);
		}

		public boolean isEmpty() {
			return otpMediaInfoArrayList == null || otpMediaInfoArrayList.isEmpty();
		}
	}

	public enum MediaType {
		phone,
		email;
	}

	public class OtpMediaInfo implements Serializable {
		public String bid;
		public String accountNumber;
		public String accountType;
		public String sendCode;
		public ArrayList<String> phoneNumber = new ArrayList<>();
		public ArrayList<String> email = new ArrayList<>();
		public ArrayList<MediaUri> mediaList = new ArrayList<>();

		public boolean hasPhoneNumber() {
			return phoneNumber != null && !phoneNumber.isEmpty();
		}

		public boolean hasEmail() {
			return email != null && !email.isEmpty();
		}

		public boolean hasMediaUri() {
			return mediaList != null && !mediaList.isEmpty();
		}
	}
	public class MediaUri implements Serializable {
		public String uri;
		public MediaType type;
		public String sendCode;

		public MediaUri(@NonNull String uri, String sendCode , @NonNull MediaType type) {
			this.uri = uri;
			this.type = type;
			this.sendCode = sendCode;
		}

		/**
		 * Ignores sendCode, so the same address with a different send code counts as equal.
		 */
		public boolean isEqual(MediaUri other) {
			if (other == null) {
				return false;
			}
			return uri.equals(other.uri) && type.equals(other.type);
		}

		public boolean isPhone() {
			return type == MediaType.phone;
		}
	}
}
