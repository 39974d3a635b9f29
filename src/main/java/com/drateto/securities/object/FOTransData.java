/*
 * Splits a futures or options id code into a product code, a contract date, a strike and call/put
 * parts, and checks the product code against an optional list. The static getFOTransData does the
 * parsing and returns a Bundle that holds either IDCODE and TARGET or an ERROR message.
 * transformat runs it on the instance's idCode, market and product list, then copies TARGET into
 * the public fields, treating market "03" as futures and "04" as options. Call setFutureDV before
 * transformat, because futureDV supplies both the decimal digits of the strike and the date code
 * that replaces FF, WW or NN.
 */
package com.drateto.securities.object;

import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.securities.utility.TradeHelper;

public class FOTransData {
	public String idCode;
	public String contractDate;
	// 以下是 FOTransData transformat後所得到的結果
	// 商品代號
	public String productCode;
	// 合約月份代號
	public String dateCode;
	public String exercisePrice;
	// 取得合約年度
	public String year;
	// 取得合約月份
	public String month;
	// 取得Call or Put Option
	public String capu;
	public String bsMode;
	public String fMarket;

	/**
	 * Result of the last transformat call; it is null before the first one, which is why
	 * getTransResult substitutes an empty Bundle.
	 */
	private Bundle mTransResultBundle;
	private String market;
	private String[] productCodeArray;
	private long margin;
	private int echoYear;

	/**
	 * Null until setFutureDV is called; getExercisePrice then cannot parse it and returns the
	 * strike digits unchanged.
	 */
	private String futureDV;
	public boolean isStockProduct;
	public String optionScheduledExpDate = "";
	public String optId = "";
	/**
	 * Set only from an ERROR entry; isError reports whether it is non-empty.
	 */
	private String error;

	/**
	 * Builds without a product list, so margin and echoYear stay 0 and transformat checks no
	 * product code.
	 */
	public FOTransData(String idCode,String market){
		this.idCode = idCode;
		this.market = market;

		initialVariable();

	}
	/**
	 * A non-null productCodeArray limits which product codes getFOTransData accepts, compared
	 * without regard to case.
	 */
	public FOTransData(String idCode ,String market,String[] productCodeArray,long margin,int echoYear){
		this.idCode = idCode;
		this.market = market;
		this.productCodeArray = productCodeArray;
		this.margin = margin;
		this.echoYear = echoYear;

		initialVariable();
	}
	/**
	 * 取得Call or Put Option
	 *
	 * @return
	 */
	public String getCaPuFullName() {
		// Any value other than exactly "C" or "P", including null or empty, gives an empty string.
		if (!TextUtils.isEmpty(capu)) {
			if (capu.equals("C")) {
				return "Call";
			} else if (capu.equals("P")) {
				return "Put";
			}
		}

		return "";
	}

	public static String ParseFutureMainID(String futureCode) {
		return TradeHelper.parseFutureMainID(futureCode);
	}

	public static String ParseFutureShortID(String futureCode) {
		return TradeHelper.parseFutureShortID(futureCode);
	}

	/**
	 * 取得合約月份
	 *
	 * @return
	 */
	public static final String getFutureMonth(String idCode) {
		return TradeHelper.getFutureMonth(idCode);
	}

	/**
	 * 取得合約年度
	 *
	 * @return
	 */
	public final String getFutureYear(long margin, String year){
		return TradeHelper.getFutureYear(year);
	}

	/**
	 * 取得選擇權履約價
	 *
	 * @param price
	 * @return
	 */
	private String getExercisePrice(String price) {
		// futureDV gives the number of decimal digits. For example, "12345" with futureDV "2"
		// becomes "123.45". Any exception, such as a non-numeric futureDV, returns price unchanged.
		StringBuffer sb_tmp = new StringBuffer(price);
		try{
			int decimal = Integer.parseInt(futureDV);

			if(decimal > 0){
				// When decimal exceeds the digit count, for example "45" with "3", the insert
				// index is negative, so insert throws and the catch keeps "45".
				sb_tmp.insert(sb_tmp.length() - decimal, ".");
			}else{
				// do nothing
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return sb_tmp.toString();
	}

	private static String checkForOptionShortTermItem(String optioncode){
		return TradeHelper.getOptionIdCode(optioncode);
	}

	/**
	 * 取得選擇權Revert Option Date
	 *
	 * @param monthCode
	 * @param year
	 *            合約年份
	 * @return 0:BS 1:月份
	 */
	public static String[] revOptionDate(String monthCode, String year) {
		return TradeHelper.transOptionCode2Date(monthCode, year);
	}

	/**
	 * The year field is everything from index 9, so for a ten-character leg it is the last
	 * character.
	 */
	private static String getOptionContractYear(String s, String optionCode) {
		String yearField = s.substring(9);
		// 支援個股選擇權週合約：非指數選擇權且年份欄位非數字時，改由合約日期取得年份
		if(Properties.instance.supportStkOptionWeeklyContract && !TradeHelper.isIndexOptions(optionCode) && !TextUtils.isDigitsOnly(yearField))
			return TradeHelper.getOptionDateNumber(s).substring(0,4);

		return yearField;
	}

	/**
	 * Target layouts: a ten-character code without "/" gives four parts, e.g. "ABC12345D6" gives
	 * the product from "ABC", strike "12345", month code "D" and the year from "6". A longer code
	 * is read as two comma-separated legs, giving eight parts. A shorter code is a domestic
	 * future, split into its root and its last two characters (three when isFuture_Short and the
	 * length is 6). A code with "/" gives a root and two date parts.
	 */
	public static Bundle getFOTransData(String idCode, String market, String[] productCodeArray) {
		/**
		 * 解析期權 idCode，拆成商品代碼、履約價/月份等欄位，
		 * 並檢查商品代碼是否在可交易的商品清單中
		 */
		boolean correctData = true;
		Bundle bundle = new Bundle();
		String[] target = null;

		if (!TextUtils.isEmpty(idCode)) {
			if (idCode.length() >= 10 && idCode.indexOf("/") == -1) {
				String buyInKeyPart_Split;
				if (idCode.length() == 10) {
					target = new String[4];
					target[0] = checkForOptionShortTermItem(idCode.substring(0, 3));
					target[1] = idCode.substring(3, 8);
					target[2] = idCode.substring(8, 9);
					target[3] = getOptionContractYear(idCode, target[0]);

				} else {
					target = new String[8];

					String strarray[] = idCode.split(",");
					buyInKeyPart_Split = strarray[0];
					target[0] = checkForOptionShortTermItem(buyInKeyPart_Split.substring(0, 3));
					target[1] = buyInKeyPart_Split.substring(3, 8);
					target[2] = buyInKeyPart_Split.substring(8, 9);
					target[3] = getOptionContractYear(buyInKeyPart_Split, target[0]);

					buyInKeyPart_Split = strarray[1];
					target[4] = checkForOptionShortTermItem(buyInKeyPart_Split.substring(0, 3));
					target[5] = buyInKeyPart_Split.substring(3, 8);
					target[6] = buyInKeyPart_Split.substring(8, 9);
					target[7] = getOptionContractYear(buyInKeyPart_Split, target[4]);
				}
			} else if (idCode.indexOf("/") == -1) {
				// 國內期貨
				target = new String[2];

				if (ACCInfo.getInstance().isFuture_Short() && idCode.length() == 6) {
					target[0] = idCode.substring(0, idCode.length() - 3);
					target[1] = idCode.substring(idCode.length() - 3);
				} else {
					target[0] = idCode.substring(0, idCode.length() - 2);
					target[1] = idCode.substring(idCode.length() - 2);
				}
			} else {
				// Over ten characters, each side of "/" goes through TradeHelper. Shorter codes
				// are cut by position, e.g. "ABC12/34" gives "ABC", "12" and "34", so at least two
				// characters must precede the slash.
				if (idCode.indexOf("/") != -1 && idCode.length() > 10) {
					target = new String[3];

					String strarray[] = idCode.split("/");
					target[0] = ParseFutureMainID(strarray[0]);
					target[1] = ParseFutureShortID(strarray[0]);
					target[2] = ParseFutureShortID(strarray[1]);
				} else {
					target = new String[3];
					int postition = idCode.indexOf("/");
					target[0] = idCode.substring(0, postition-2);
					target[1] = idCode.substring(postition-2, postition);
					target[2] = idCode.substring(postition+1);
				}
			}
		} else {
			correctData = false;
			bundle.putString("ERROR", ACCInfo.getInstance().getMessage("FO_IDCODE_EMPTY"));
		}
		// When correctData is true, one of the branches above has filled target, so it is never
		// null here.
		if (correctData) {
			// 第一個字串為商品代號
			String productCode = target.length > 0 ? target[0] : null;

			// Check product code...
			if (CheckProductSet(productCode, market, productCodeArray)) {
				bundle.putString("IDCODE", idCode);
				bundle.putStringArray("TARGET", target);
			} else {
				bundle.putString("ERROR", ACCInfo.getInstance().getMessage("FO_STOCK_UNAVAILBLE"));
			}
		}
		return bundle;
	}

	/**
	 * 檢查商品代碼是否存在於商品清單中（不分大小寫）
	 */
	private static boolean CheckProductSet(String ProductCode, String market, String[] productCodeArray) {

		if (!(TextUtils.isEmpty(ProductCode))) {
			boolean checkProductFlag = false;

			// Without a product list (the two-argument constructor) every product code passes.
			if (productCodeArray == null) {
				return true;
			}
			// An empty list returns false, since no entry can match.
			for (int i = 0; i < productCodeArray.length; i++) {
				if (ProductCode.equalsIgnoreCase(productCodeArray[i])) {
					checkProductFlag = true;
					break;
				}
			}

			if (!(checkProductFlag)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}

	}

	public static String[] revOptionDate(String OptionDate, String InKey, boolean revFOFlag) {
		return TradeHelper.revOptionDate(OptionDate, InKey, revFOFlag);
	}

	public String TransFutureShortDate(boolean isShortForm,String date){
		return TradeHelper.transFutureShortDate(isShortForm, date);
	}

	/**
	 * Clears the parsed fields to empty strings; idCode, dateCode, fMarket, the market settings
	 * and error are left as they are.
	 */
	private void initialVariable(){
		productCode = "";
		exercisePrice = "";
		year = "";
		month = "";
		capu = "";
		bsMode = "";
		contractDate = "";
		optionScheduledExpDate = "";
	}

	/**
	 * Re-parses idCode on each call, so changes to idCode or futureDV take effect on the next
	 * call. For markets other than "03" and "04", only productCode is filled.
	 */
	public void transformat(){
		mTransResultBundle = getFOTransData(idCode,market,productCodeArray);
		if (mTransResultBundle.containsKey("ERROR")) {
			error = mTransResultBundle.getString("ERROR");
			initialVariable();
		} else if (mTransResultBundle.containsKey("TARGET")) {
			String[] target = mTransResultBundle.getStringArray("TARGET");

			productCode = target[0];
			if(market.equals("03")){
				dateCode = target[1];
				if(dateCode.equals("FF")
						|| dateCode.equals("WW")
						|| dateCode.equals("NN")){
					// A generic month code is replaced by futureDV, which must then hold a date
					// code that TransFutureShortDate accepts.
					dateCode = futureDV;
				}
				contractDate = TransFutureShortDate(false, dateCode);
				// contractDate must be at least four characters long: the first four are the year
				// and the rest is the month.
				year = contractDate.substring(0, 4);
				month = contractDate.substring(4);
				bsMode = "B";
				exercisePrice = "";
				capu = "";
			}else if(market.equals("04")){
				// This two-String call binds to the month-code overload and passes idCode as its
				// second argument; element 0 is the buy/sell mode and element 1 is the month.
				String[] revOption = revOptionDate(target[2], idCode);
				bsMode = revOption[0];

				String tYear = getFutureYear(margin,target[3]);
				// Mode "B" maps to a call and any other mode to a put.
				if (bsMode.equals("B")) {
					capu = "C";
				} else {
					capu = "P";
				}

				String tmpMonth = revOption[1];
				year = tYear;
				month = tmpMonth;
				// Options use year plus month as both contractDate and dateCode.
				contractDate = year + month;
				exercisePrice = getExercisePrice(target[1]);
				dateCode = contractDate;

			}
		} else {
			initialVariable();
		}
	}

	public String[] getTarget(){
		// Null before transformat or after an error, since the Bundle then has no TARGET entry.
		return getTransResult().getStringArray("TARGET");
	}

	public Bundle getTransResult(){
		return mTransResultBundle == null ? new Bundle() : mTransResultBundle;
	}

	public boolean isError(){
		return !TextUtils.isEmpty(error);
	}

	public void setFutureDV(String dv){
		futureDV = dv;
	}
}
