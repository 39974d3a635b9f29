/*
 * Static helpers for a trading client. They convert futures and option contract codes to
 * year-month-week date strings and back, format and compute decimal prices with BigDecimal,
 * prepare encoded raw order data, and load strategy text files from assets. Many contract-code
 * parsers first strip a leading '*' through takeOffAfterHoursTradeMark, classify the code with
 * isIndexOptions and the marker checks, then map letters to months or week markers and expand year
 * digits with getFutureYear. Shared state sits in static fields, chiefly serverDateTime, which
 * getFutureYear reads as the current year, and lastClickTime for click throttling. Many methods
 * index fixed character positions, so codes of an unexpected length throw
 * StringIndexOutOfBoundsException.
 */
package com.drateto.securities.utility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.vote.widget.DratetoDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance holds only a flag and a callback; every other member is static, so the helpers can
 * be called without getInstance.
 */
public class TradeHelper {
    // ------------------------------------------------------------------------
    // Member(s)
    // ------------------------------------------------------------------------

    private static TradeHelper instance = null;

    /**
     * Read and written only through isCheckCAPW and setCheckCAPW; it returns to false whenever
     * clear() drops the singleton and getInstance builds a new one.
     */
    private boolean isCheckCAPW = false;

    /**
     * Epoch milliseconds of the last click that isFastDoubleClick let through; it starts at 0, so
     * the first click is far outside any int interval and passes.
     */
    private static long lastClickTime;

    /**
     * Set from outside; getFutureYear takes its first four characters as the current year and uses
     * the device year when this is null or empty, so a set value must begin with a four-digit
     * year.
     */
    public static String				serverDateTime;
    public static enum PriceChangeType {increase, decrease}

    /**
     * Callback pair supplied through setdoExtraActionInterface; it lives on the singleton, so
     * clear() loses it.
     */
    private ExtraActionInterface extraActionInterface;

    public void setdoExtraActionInterface(ExtraActionInterface extraActionInterface) {
        this.extraActionInterface = extraActionInterface;
    }

    public interface ExtraActionInterface{
        void saveCommand();
        void clearView();
    }

    /**
     * Private, so the one instance comes only from getInstance.
     */
    private TradeHelper() {
    }

    // ------------------------------------------------------------------------
    // Private Static Final Member(s)
    // ------------------------------------------------------------------------

	private static final Log log = LogFactory.getLog(TradeHelper.class);

	private static DratetoDialog dialog;
	/**
	 * Defaults returned by the confirm-background getters until the matching setter replaces them;
	 * being static, a change applies to every later caller in the process.
	 */
	private static int bgConfirmBuy = 0xFFFEE2E3;
	private static int bgConfirmSell = 0xFFE3FFD2;

	/**
	 * Semicolon-separated suffix lists in the shape containIdCode expects for rowIdCodes. They are
	 * public and not final, so any caller can reassign them for the whole app.
	 */
	public static String OSF_CODE = ".IF;.IO";
	public static String HK_CODE = ".HK";
	public static String CHINA_CODE = ".SH;.SZ";
	public static String USA_CODE = ".US";

	// ------------------------------------------------------------------------
	// Method(s)
	// ------------------------------------------------------------------------

	public static boolean containIdCode(String codeId, String rowIdCodes) {
		boolean result = false;

		// A null or blank id never matches and returns false before rowIdCodes is split.
		if (null == codeId || codeId.trim().equals("")) {
			return result;
		}

		// Each comma-separated id is tested for containing each semicolon-separated suffix as a
		// substring, and the first hit returns true. For example, "0005.HK,ABC.US" against HK_CODE
		// is true, and the same ids against OSF_CODE are false.
		String[] rowCodes = rowIdCodes.split(";");
		String[] idCodes = codeId.split(",");

		for (String rowCode : rowCodes) {
			for (String idCode : idCodes) {
				if (idCode.contains(rowCode)) {
					result = true;
					return result;
				}
			}
		}

		return result;
	}


    /**
     * Reads the SIGN mode from the shared TPParameters on every call, so the result follows that
     * setting if it changes between calls.
     */
    public static String getRawData_SIGN(@NonNull String encodeStr){
        int sign = TPParameters.getInstance().getSIGN();
        return getRawData_SIGN(sign, encodeStr);
    }


    /**
     * Encodes raw order text by mode. Mode 0 returns the input unchanged and mode 1 returns Base64
     * text built from the IOUtility byte form. Mode 2 returns a value that does not depend on
     * encodeStr, and any other mode returns an empty string.
     */
    public static String getRawData_SIGN(int sign, @NonNull String encodeStr){
        Logger.debug("getRawData_SIGN == sign:" + sign);

        // sign 0 時原樣回傳
        String rawData = encodeStr;
        Base64 d = new Base64();

        if (sign == 1) {
            //base64
            Logger.debug("RAW DATA(1)==" + encodeStr);
            // For one fixed product id, the text is first taken as UTF-16LE bytes and those bytes
            // are reread as a UTF-8 string before encoding. Every other product encodes encodeStr
            // directly.
            boolean isESUN = ACCInfo.getInstance().getTPProdID().equalsIgnoreCase("ESUN");
            if(isESUN){
                try {
                    byte[] UTF16LE_encodeData = encodeStr.getBytes("UTF-16LE");
                    rawData = d.encode(IOUtility.readBytes(new String(UTF16LE_encodeData, "UTF-8")));
                }catch (UnsupportedEncodingException e){
                    // An unsupported charset gives an empty result instead of propagating the
                    // exception.
                    e.printStackTrace();
                    rawData = "";
                }

            }else{
                rawData = d.encode(IOUtility.readBytes(encodeStr));
            }
            Logger.debug("RAW DATA(2)==" + rawData);

            // Decodes the fresh Base64 only to log the round trip; decodedText is not returned.
            // Any failure here is printed and ignored, leaving rawData as encoded.
            try {
                byte[] decodedBytes = d.decode(rawData);
                String decodedText = isESUN ? StringUtil.UTF16LEtoString(decodedBytes) : IOUtility.readString(decodedBytes);
                Logger.debug("RAW DATA(3)==" + decodedText);

            }catch (Exception e){
                e.printStackTrace();
            }

        } else if (sign == 2) {
            //base64
            rawData = d.encode(IOUtility.readBytes(StringUtil.string2Unicode("")));
        } else if (sign != 0) {
            rawData = "";
        }

        return rawData;
    }


    public static String setupRawData(TradeInfo info, @NonNull String[] rawEntity) {
        int sign = TPParameters.getInstance().getSIGN();
        // Stores the encoded form of rawEntity[1] on info, while rawEntity[0] is the value
        // returned to the caller.
        info.setRawData(getRawData_SIGN(sign, rawEntity[1]));

        // For the fixed product id in mode 1, rawEntity[0] is rewritten in place as a UTF-16LE
        // unicode string, so the caller's array also changes.
        if(ACCInfo.getInstance().getTPProdID().equalsIgnoreCase("ESUN")){
            if(sign == 1){
                rawEntity[0] = StringUtil.StringToUnicodeUTF16LE(rawEntity[0]);
            }
        }

        return rawEntity[0];
    }

    public static String setupRawDataFromString(TradeInfo info, @NonNull String rawString){
        String[] rawEntity = new String[2];
        // The same text fills both slots, so the raw data stored on info and the returned string
        // come from one source.
        rawEntity[0] = rawString;
        rawEntity[1] = rawString;

        return setupRawData(info, rawEntity);
    }


    public static String getRawDataString(Context context, UserInfo user, TradeInfo info, String account, String password, String stkcode, String rawDataKey, long rawDataIdx)
            throws Exception {
        String result = "";

        // Looks up the formatter registered under rawDataKey and leaves all formatting to it. The
        // product id is passed twice: once from prodId and once read again from ACCInfo.
        String prodId = ACCInfo.getInstance().getTPProdID();
        result = RawDataHelper.getInstance().findRawData(rawDataKey)
                .format(context, info, user, ACCInfo.getInstance().getTPProdID(), prodId, account, password, stkcode, rawDataIdx);

        return result;
    }

	/**
	 * 依日期代碼判斷是否為短天期選擇權
	 * @param contractCode
	 * @return boolean
     */
	public static boolean checkOptionShortTermByDate(String contractCode) {
		// Empty text and text shorter than 8 characters are never short-term. Longer text counts
		// when it holds any marker letter, e.g. a date ending "W1".
		if(TextUtils.isEmpty(contractCode))
			return false;
		if(contractCode == null
				|| contractCode.isEmpty()
				|| contractCode.length() < 8){
			return false;
		}
		return isMtkOptionsWeekContractCode(contractCode);
	}




	public static String getFuturesYearCode(String contractCode) {
		// Last character of the text, e.g. a four-digit year gives its final digit; an empty
		// string throws.
		return contractCode.substring(contractCode.length() - 1);
	}

	public static String getFuturesMonthCode(String contractCode) {
		String str = "";
		String date;

		// Text longer than two characters is split. Characters from index 3 on become a prefix,
		// index 2 is skipped, and only the first two are looked up as the month, so "03W1" becomes
		// "1" plus "H", i.e. "1H".
		if (contractCode.length() > 2) {
			date = contractCode.substring(3);
			contractCode = contractCode.substring(0, 2);
		} else {
			date = "";
		}

		// Months 01 to 12 map to F, G, H, J, K, M, N, Q, U, V, X, Z. Any text not matched above,
		// not only "12", falls to Z.
		if (contractCode.equals("01")) {
			str = "F";
		} else if (contractCode.equals("02")) {
			str = "G";
		} else if (contractCode.equals("03")) {
			str = "H";
		} else if (contractCode.equals("04")) {
			str = "J";
		} else if (contractCode.equals("05")) {
			str = "K";
		} else if (contractCode.equals("06")) {
			str = "M";
		} else if (contractCode.equals("07")) {
			str = "N";
		} else if (contractCode.equals("08")) {
			str = "Q";
		} else if (contractCode.equals("09")) {
			str = "U";
		} else if (contractCode.equals("10")) {
			str = "V";
		} else if (contractCode.equals("11")) {
			str = "X";
		} else {
			str = "Z";
		}

		if (!TextUtils.isEmpty(date)) {
			str = date + str;
		}

		return str;
	}

    /**
     * 期貨的日期格式
     * @param isSlash
     * @param contractCode
     * @return
     */
    public static String transFutureShortDate(boolean isSlash, String contractCode) {
        StringBuffer contractCodeData = new StringBuffer();
        // Two-character codes are month letter then year digit. For example, "H4" gives the
        // expanded year, an optional slash, then "03".
        if (contractCode.length() == 2) { //一般期貨,長度為2
            contractCodeData.append(getFutureYear(contractCode.substring(1, 2)));
            if (isSlash) {
                contractCodeData.append("/");
            }
            contractCodeData.append(getFutureMonth(contractCode.substring(0, 1)));
        } else if (contractCode.length() == 3 && ACCInfo.getInstance().isFuture_Short()) { //短期商品,長度為3
            contractCodeData.append(getFutureYear(contractCode.substring(2, 3)));
            if (isSlash) {
                contractCodeData.append("/");
            }
            contractCodeData.append(getFutureMonth(contractCode.substring(contractCode.length() - 2, contractCode.length() - 1)));
            contractCodeData.append("W");
            contractCodeData.append(contractCode.substring(contractCode.length() - 3, contractCode.length() - 2));
        } else {
            return "" ;
        }
        return contractCodeData.toString();
    }

    /**
	 * 期貨月份代碼轉換成月份
	 */
	public static final String getFutureDate(String contractCode) {
		// Same letter table as getFutureMonth; any letter not listed, Z included, gives "12".
		String str = "";
		if (contractCode.equals("F")) {
			str = "01";
		} else if (contractCode.equals("G")) {
			str = "02";
		} else if (contractCode.equals("H")) {
			str = "03";
		} else if (contractCode.equals("J")) {
			str = "04";
		} else if (contractCode.equals("K")) {
			str = "05";
		} else if (contractCode.equals("M")) {
			str = "06";
		} else if (contractCode.equals("N")) {
			str = "07";
		} else if (contractCode.equals("Q")) {
			str = "08";
		} else if (contractCode.equals("U")) {
			str = "09";
		} else if (contractCode.equals("V")) {
			str = "10";
		} else if (contractCode.equals("X")) {
			str = "11";
		} else {
			str = "12";
		}

		return str;
	}

	/**
	 * 建立SQlite DataBase的Key的Mehod
	 */
	public static String getSQLiteKey(String encodeStr, String category) {
		// The key has the form G:TPProdID-TPUniqueID-category-encodeStr, so entries are separated
		// by the shared ACCInfo ids and by category.
		ACCInfo info = ACCInfo.getInstance();
		return "G:" + info.getTPProdID() + "-" + info.getTPUniqueID() + "-" + category + "-" + encodeStr;
	}

	public static int getConfirmBuyBackground() {
		return bgConfirmBuy;
	}

	public static void setConfirmBuyBackground(int color) {
		bgConfirmBuy = color;
	}
	
	public static int getConfirmSellBackground() {
		return bgConfirmSell;
	}

	public static void setConfirmSellBackground(int color) {
		bgConfirmSell = color;
	}

    public static String getReminder(String price, TickInfo info) {
        // Returns price modulo the tick size without trailing zeros; "0" means the price sits on
        // the tick grid. For example, "10.25" with tick 0.5 gives "0.25". A price BigDecimal
        // cannot parse throws NumberFormatException.
        BigDecimal dec = new BigDecimal(info.tick);

        return new BigDecimal(price).remainder(dec).stripTrailingZeros().toPlainString();
    }

    /**
     * 是否含週別代碼:M,T,W,R,F
     * @param contractCode
     * @return boolean
     */
    public static boolean isMtkOptionsWeekContractCode(String contractCode){
        // The letters are searched anywhere in the text, not just in a date part, so a marker
        // letter inside a product id also returns true.
        boolean result = false;

        if(TextUtils.isEmpty(contractCode))
            return result;

        if(contractCode.contains("M") || contractCode.contains("T") || contractCode.contains("W") || contractCode.contains("R") || contractCode.contains("F")){
            result = true;
        }
        return result;
    }

    /**
     * 期貨月份代碼轉換成月份
     */
    public static final String getFutureMonth(String month) {
        // Inverse of the month table in getFuturesMonthCode: F gives "01" through Z "12", and
        // unknown letters also give "12".
        String str = "";
        if (month.equals("F")) {
            str = "01";
        } else if (month.equals("G")) {
            str = "02";
        } else if (month.equals("H")) {
            str = "03";
        } else if (month.equals("J")) {
            str = "04";
        } else if (month.equals("K")) {
            str = "05";
        } else if (month.equals("M")) {
            str = "06";
        } else if (month.equals("N")) {
            str = "07";
        } else if (month.equals("Q")) {
            str = "08";
        } else if (month.equals("U")) {
            str = "09";
        } else if (month.equals("V")) {
            str = "10";
        } else if (month.equals("X")) {
            str = "11";
        } else {
            str = "12";
        }

        return str;
    }

    public static String getFutureIdCode(String contractCode) {
        // After dropping a leading '*', codes of up to five characters lose the two-character
        // month-year tail, and six-character codes lose a three-character week-month-year tail. So
        // "ABCH4" and "ABC1H4" both give "ABC"; longer codes give an empty string.
        contractCode = takeOffAfterHoursTradeMark(contractCode);
        if (contractCode.length() <= 5) {
            return contractCode.substring(0, contractCode.length() - 2);
        } else if (contractCode.length() == 6) {
            return contractCode.substring(0, contractCode.length() - 3);
        }
        return "";
    }

    /**
     * 由年份尾碼取得西元年
     */
    public static final String getEOYear(String year) {
        // Uses the device year. A suffix the current year already ends with returns that year.
        // Otherwise the first two digits of the current year are prefixed, so a two-digit suffix
        // becomes a year in the current century.
        String now = getSystemDate("yyyy");
        year = takeOffAfterHoursTradeMark(year);
        if (now.endsWith(year)) {
            return now;
        }

        return now.substring(0, 2) + year;
    }

    /**
     * 國內商品由年份尾碼取得西元年
     */
    public static String getFutureYear(String year) {
        String TPCurrentDate = "";
        String now = "";

        // serverDateTime wins over the device clock when set; only when it is null or empty is the
        // device year used.
        if(!TextUtils.isEmpty(serverDateTime)){
            TPCurrentDate = serverDateTime;

            now = TPCurrentDate.substring(0,4);
        }else{
            now = null;
        }

        if(TextUtils.isEmpty(now))
            now = PhoneUtility.getSystemDate("yyyy");

        year = takeOffAfterHoursTradeMark(year);
        // A suffix the current year already ends with returns the current year unchanged.
        if (now.endsWith(year)) {
            return now;
        }
        int last = Integer.parseInt(now) + 1;
        try {
            String lastone = year.substring(year.length() - 1);
            String last2one = now.substring(3);
            int currentdate = Integer.parseInt(lastone);
            int lastdate = Integer.parseInt(last2one);
            // first3 is the current year with its last digit replaced by 0, the base of the
            // current decade.
            String first3 = now.substring(0, 3) + "0";

            // A 0 suffix counts as 10 unless the current year also ends in 0, so it resolves to
            // the first year of the next decade.
            if((currentdate == 0) && (lastdate != 0)){
                currentdate = 10;
            }

            // The result is never before the current year. A larger digit stays in this decade and
            // a smaller one moves to the next. For example, with a current year ending in 8,
            // suffix 9 gives base plus 9 and suffix 1 gives base plus 11, three years ahead.
            if (lastdate < currentdate) {
                last = Integer.parseInt(first3) + currentdate;
            } else if (lastdate == currentdate) {
                last = Integer.parseInt(now);
            } else if (lastdate > currentdate) {
                currentdate += 10;
                last = Integer.parseInt(first3) + currentdate;
            }

            return String.valueOf(last);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.valueOf(last);
    }

    public static float formatStrFloatByFloor(String number, int places) {
        // Truncates toward negative infinity at places decimals before converting to float. For
        // example, with 2 places "1.239" gives 1.23 and "-1.231" gives -1.24; the float may not
        // hold the decimal exactly.
        return new BigDecimal(number).setScale(places, BigDecimal.ROUND_FLOOR).stripTrailingZeros().floatValue();
    }

    public static float formatStrFloat(String number) {
        // Rounds half up to 4 decimals before converting, e.g. "0.12345" gives 0.1235.
        return new BigDecimal(number).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().floatValue();
    }

    public static String formatStringFloat(int decim, String num) {
        // The text passes through a float first, so the BigDecimal holds the float's binary value
        // and half-up rounding applies to that value, not to the typed digits. The result is
        // printed with String.valueOf of a float.
        float input = Float.parseFloat(num);
        BigDecimal bd = new BigDecimal(input);
        BigDecimal round = bd.setScale(decim, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(round.floatValue());
    }

    public static String formatStrFloat_Down(int decim, String num) {
        String varifDecimal = num;

        try {
            // Rounds half up and strips trailing zeros: with 2 places "122.3456" gives "122.35"
            // and "122.0000" gives "122". Empty text and all-zero text such as "00.000" give "0".
            // Text BigDecimal cannot parse is returned unchanged, because the exception is
            // swallowed.
            if (!TextUtils.isEmpty(num) && !num.matches("^[0]+(\\.[0]+)?$")) {
                //stripTrailingZeros():會將尾數0去掉 EX:122.0000 -> 122
                varifDecimal = new BigDecimal(num).setScale(decim, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            } else{
                varifDecimal = "0";
            }
        } catch (NumberFormatException e) {

        }

        return varifDecimal;
    }
    public static String formatPriceRoundFloor(int precision, String priceText) {
        String varifDecimal = priceText;

        try {
            // Same shape as formatStrFloat_Down but rounds toward negative infinity. With 2
            // places, "3.149" gives "3.14" and "-3.141" gives "-3.15".
            if (!TextUtils.isEmpty(varifDecimal) && !varifDecimal.matches("^[0]+(\\.[0]+)?$")) {
                //stripTrailingZeros():會將尾數0去掉 EX:122.0000 -> 122
                varifDecimal = new BigDecimal(varifDecimal).setScale(precision, RoundingMode.FLOOR).stripTrailingZeros().toPlainString();
            } else{
                varifDecimal = "0";
            }
        } catch (NumberFormatException e) {

        }

        return varifDecimal;
    }
    /**
     * 格栓字串用
     *
     * @param value
     *            格式判斷用的String
     * @return boolean 格式是否正確
     */
    public static final boolean isShowFractionNumber(String value) {
        // Null, blank and "0" never call for a fraction.
        if (value == null || value.trim().equals("") || value.equals("0"))
            return false;

        String matchs = "^\\d+(\\.[0]+)?$";
        // A value whose base-10 log prints as digits followed only by zeros, such as 1, 10 or 100,
        // is a power of ten and returns false. "32" has log 1.505... and returns true, so such a
        // denominator is shown as a fraction. Non-numeric text throws NumberFormatException.
        String log10Text = Double.toString(Math.log10(Double.parseDouble(value)));
        return !log10Text.matches(matchs);
    }

    /**
     * 取得分數表示的分子
     */
    public static final String getNumerator(String price, String denominator) {
        // A power-of-ten denominator means the price is shown as a plain decimal, so the numerator
        // is "0".
        if (!isShowFractionNumber(denominator)) {
            return "0";
        }

        // Only the part after the dot is multiplied by the denominator. For example, price "101.5"
        // with "32" gives 0.5 × 32 = "16.0", which the next step cuts to "16"; a price without a
        // dot gives "0".
        String fraction = price.indexOf(".") > -1 ? "0." + price.substring(price.indexOf(".") + 1) : "0";
        String numerator = new BigDecimal(fraction).multiply(new BigDecimal(denominator)).toPlainString();
        if (numerator.matches("^\\d+\\.[0]+$")) {
            numerator = numerator.substring(0, numerator.indexOf("."));
        }
        return trimTailZero(numerator);
    }

	/**
	 * 將期貨代碼轉換成日期
	 */
	public static String TransCode2FutureDate(String contractCode) {
		// The last character is the year digit. A three-character code reads week, month letter,
		// year, so "1H4" gives the expanded year plus "03W1". Any other length reads the month
		// letter from the first character, so "H4" gives the year plus "03".
		contractCode = takeOffAfterHoursTradeMark(contractCode);
		return getFutureYear(contractCode.substring(contractCode.length() - 1)) + ((contractCode.length() == 3) ? (getFutureMonth(contractCode.substring(1, 2)) + "W" + contractCode.substring(0, 1)) : getFutureMonth(contractCode.substring(0, 1)));
	}

	public static final String getEOOYear(String yearStr) {
		// Expands a one-digit suffix to the nearest year not before the current one. It takes the
		// current decade base plus the digit, then moves ten years on if that lands in the past.
		// For example, with a current year ending in 7, suffix "3" gives base plus 13.
		String now = getSystemDate("yyyy");

		if (now.endsWith(yearStr)) {
			return now;
		}

		String get = now.substring(0, 3) + yearStr;
		if (Integer.parseInt(get) < Integer.parseInt(now))
			get = Integer.toString(Integer.parseInt(get) + 10);

		return get;
	}

	public static String getOptionDate(String month, boolean isCall) {
		String str = "";
		// Calls use A to L and puts use M to X for months 01 to 12. Text that is not one of 01 to
		// 11 gives L or X.
		if (isCall) {
			if (month.equals("01")) {
				str = "A";
			} else if (month.equals("02")) {
				str = "B";
			} else if (month.equals("03")) {
				str = "C";
			} else if (month.equals("04")) {
				str = "D";
			} else if (month.equals("05")) {
				str = "E";
			} else if (month.equals("06")) {
				str = "F";
			} else if (month.equals("07")) {
				str = "G";
			} else if (month.equals("08")) {
				str = "H";
			} else if (month.equals("09")) {
				str = "I";
			} else if (month.equals("10")) {
				str = "J";
			} else if (month.equals("11")) {
				str = "K";
			} else
				str = "L";
		} else {
			if (month.equals("01")) {
				str = "M";
			} else if (month.equals("02")) {
				str = "N";
			} else if (month.equals("03")) {
				str = "O";
			} else if (month.equals("04")) {
				str = "P";
			} else if (month.equals("05")) {
				str = "Q";
			} else if (month.equals("06")) {
				str = "R";
			} else if (month.equals("07")) {
				str = "S";
			} else if (month.equals("08")) {
				str = "T";
			} else if (month.equals("09")) {
				str = "U";
			} else if (month.equals("10")) {
				str = "V";
			} else if (month.equals("11")) {
				str = "W";
			} else
				str = "X";
		}
		return str;
	}

	public static String getOptionContractYear(String month) {
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, hence the +1. A month already passed this year is taken as
		// next year's, so the current month or a later one returns the current year; the device
		// clock and zone are used.
		int nowMonth = c.get(Calendar.MONTH) + 1;
		int nowYear = c.get(Calendar.YEAR);

		if (Integer.parseInt(month) < nowMonth) {
			c.add(Calendar.YEAR, 1);
			nowYear = c.get(Calendar.YEAR);
		}
		return String.valueOf(nowYear);
	}

	public static String getOptionContractMonth(String letter, boolean isCall) {
		String str = "";
		// Inverse of getOptionDate: call letters A to K map to 01 to 11 and put letters M to W
		// likewise. Any other letter falls to 12 for its side.
		if (isCall) {
			if (letter.equals("A")) {
				str = "01";
			} else if (letter.equals("B")) {
				str = "02";
			} else if (letter.equals("C")) {
				str = "03";
			} else if (letter.equals("D")) {
				str = "04";
			} else if (letter.equals("E")) {
				str = "05";
			} else if (letter.equals("F")) {
				str = "06";
			} else if (letter.equals("G")) {
				str = "07";
			} else if (letter.equals("H")) {
				str = "08";
			} else if (letter.equals("I")) {
				str = "09";
			} else if (letter.equals("J")) {
				str = "10";
			} else if (letter.equals("K")) {
				str = "11";
			} else
				str = "12";
		} else {
			if (letter.equals("M")) {
				str = "01";
			} else if (letter.equals("N")) {
				str = "02";
			} else if (letter.equals("O")) {
				str = "03";
			} else if (letter.equals("P")) {
				str = "04";
			} else if (letter.equals("Q")) {
				str = "05";
			} else if (letter.equals("R")) {
				str = "06";
			} else if (letter.equals("S")) {
				str = "07";
			} else if (letter.equals("T")) {
				str = "08";
			} else if (letter.equals("U")) {
				str = "09";
			} else if (letter.equals("V")) {
				str = "10";
			} else if (letter.equals("W")) {
				str = "11";
			} else
				str = "12";
		}
		return str;
	}

    /**
     * 組合國內期貨完整代碼
     *
     * @param contractCode
     *            期貨代碼
     * @param symbolDate
     *            期貨日期
     * @return String 期貨完整代碼
     */
    public static String getFullFuturesIdCode(String contractCode, String symbolDate) {
        // Appends the month-letter and year-digit form of a yyyyMM date. For example, code "ABC"
        // with month 03 of a year ending in 4 gives "ABCH4".
        String symbolDateEN = TradeHelper.transFutureDate2Code(symbolDate);

        return contractCode + symbolDateEN;
    }

    public static String transFutureDate2Code(String symbolDate) {
        if (TextUtils.isEmpty(symbolDate)) {
            return "";
        }

        // Characters 0 to 3 are the year and the rest is the month part, so a date such as
        // yyyy03W1 with a year ending in 4 gives "1H4". Text shorter than four characters throws.
        String year = symbolDate.substring(0, 4);
        String month = symbolDate.substring(4);
        String yearCode = getFuturesYearCode(year);

        return getFuturesMonthCode(month) + yearCode;
    }

    public static String getOsfDateString(String contractId) {
        // Reads around the first dot: the two characters before it are the year suffix, and the
        // one before those is the month letter. So "ABH24.IF" gives getEOYear("24") followed by
        // "03". A year part of "FF" uses the device year instead, and a dot before index 3 throws.
        int index = contractId.indexOf(".");
        String contractCode = contractId.substring(index - 2, index);
        String contractMonth = getFutureDate(contractId.substring(index - 3, index - 2));
        String contractYear = contractCode.contains("FF") ? PhoneUtility.getSystemDate("yyyy") : getEOYear(contractCode);
        return contractYear + contractMonth;
    }

    public static String getCustomFutureDateNumber(String contractCode){
        int i = contractCode.length();
        // Walks back over the trailing digits, then prefixes the first two digits of the device
        // year. For example, "ABC2406" gives those two digits followed by "2406"; with no trailing
        // digits only the two year digits remain.
        while (i > 0 && Character.isDigit(contractCode.charAt(i - 1))) {
            i -- ;
        }
        String date = contractCode.substring(i);
        String year = String.valueOf(PhoneUtility.getSystemDate("yyyy")).substring(0, 2);
        contractCode = year + date;
        return contractCode;
    }

    public static String getFutureDateNumber(String contractCodeText){
        String futureDate = "";
        String contractCode = takeOffAfterHoursTradeMark(contractCodeText);
        // After dropping a '*', codes of up to five characters end in month letter and year digit.
        // Six-character codes containing "MTX" end in week digit, month letter and year digit, and
        // gain a W marker, so "MTX1H4" gives year, "03", "W1". Every other code gives an empty
        // string.
        if (contractCode.length() <= 5) {
            contractCode = contractCode.substring(contractCode.length() -2, contractCode.length());
            String currentYear = getFutureYear(contractCode.substring(1, 2));
            String currentMonth = getFutureMonth(contractCode.substring(0, 1));
            futureDate = currentYear + currentMonth;
        } else if (contractCode.length() == 6 && contractCode.contains("MTX")) {
            contractCode = contractCode.substring(contractCode.length() -3, contractCode.length());
            String  currentYear = TradeHelper.getFutureYear(String.valueOf(contractCode.charAt(2)));
            String currentMonth = TradeHelper.getFutureMonth(String.valueOf(contractCode.charAt(1)));
            String currentWeek = String.valueOf(contractCode.charAt(0));
            futureDate = currentYear + currentMonth + "W" + currentWeek;
        }

        return futureDate;
    }

    public static String getCustomFutureIdCode(String contractCode){
        int i = 0;
        // Stops at the first non-letter, so "ABC2406" gives "ABC" and a code starting with a digit
        // gives an empty string.
        while (i < contractCode.length() && Character.isLetter(contractCode.charAt(i)) ) {
            i ++ ;
        }
        String futureId = contractCode.substring(0, i);
        return futureId;
    }

    public static String getSystemDate(String pattern) {
        // Uses the device default zone and locale, unlike getToday, which fixes GMT+8.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static SharePreferenceManager getSharedPreferences(Context context) {
        // A null name makes the overload below load the default preference set.
        return getSharedPreferences(context, null, 0);
    }

    public static SharePreferenceManager getSharedPreferences(Context context, String name, int mode) {
        // A new manager is built on every call. When name is empty the default set is loaded and
        // mode is not used.
        SharePreferenceManager sharedPreferences = new SharePreferenceManager(context);
        if (!TextUtils.isEmpty(name)) {
            sharedPreferences.loadPreference(name, mode);
        } else {
            sharedPreferences.loadPreference();
        }
        return sharedPreferences;
    }

    public static boolean isFastDoubleClick() {
        int interval = ACCInfo.getInstance().getPreventFastClickInterval();
        // A click within the configured interval after the last accepted one counts as fast and
        // does not move lastClickTime, so a burst is measured from its first click. For example,
        // with 500 ms, clicks at 0, 300 and 600 ms give false, true, false. A zero or negative
        // difference, as after the clock is set back, counts as a normal click.
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        if (0L < diff && diff < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static byte[] loadFileByAssets(Context context, String fileName) {
        InputStream stream;
        // Returns null when the asset cannot be opened or when the context chain throws
        // NullPointerException, so callers treat null as a missing file.
        try {
            stream = context.getResources().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            return null;
        }

        try {
            InputStream in = new BufferedInputStream(stream);
            // Sizes the buffer from available() and fills it with a single read call; any read
            // failure returns null.
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            return data;
        } catch (IOException e) {
            return null;
        }
    }

	public static void loadTacticsFile(Activity activity) {
		// Tries the strategy file named after the product id first, then falls back to the generic
		// name.
		String strategyTextFile = ACCInfo.getInstance().getTPProdID() + "_strategy.txt";

		byte[] bt = loadFileByAssets(activity, strategyTextFile);
		if(bt == null){
			strategyTextFile = "strategy.txt"; //default
			bt = loadFileByAssets(activity,strategyTextFile);
		}
		// StrategyInfo is cleared even when neither file loads, so a failed load leaves no
		// strategies instead of the previous ones.
		StrategyInfo.clear();
		if (bt != null) {
			String content = IOUtility.readString(bt);
			// Lines are split on CRLF only, so files with bare LF endings arrive as one line.
			String[] strategys = content.split("\r\n");
            StrategyInfo.clear();
			TPUtil.setupStrategy(strategys, StrategyInfo.getInstance());
		}

		// Detail rules use the same product-then-generic lookup but go through IOUtility.loadFile.
		// They are added onto the strategies set up above, so this step must follow the strategy
		// step.
		String definitionRuleFile = ACCInfo.getInstance().getTPProdID() + "_strat_detail.txt";

		bt = IOUtility.loadFile(activity, definitionRuleFile);
		if(bt == null){
			definitionRuleFile = "strat_detail.txt";
			bt = IOUtility.loadFile(activity,definitionRuleFile);
		}

		if (bt != null) {
			String str = IOUtility.readString(bt);

			String[] detailRules = str.split("\r\n");

			TPUtil.setupStrategyDetail(detailRules, StrategyInfo.getInstance());
		}
	}

	public static String takeOffAfterHoursTradeMark(String code) {
		// Null or empty gives "" rather than null. Only one leading '*' is removed, so "**X" gives
		// "*X".
		if (TextUtils.isEmpty(code))
			return "";

		if (code.startsWith("*"))
			return code.substring(1);

		return code;
	}

	public static String trimLeft(String strSource, char c) {
		// Drops every leading c, e.g. "000120" with '0' gives "120"; input made only of c gives
		// "".
		int len = strSource.length();
		int st = 0;

		while ((st < len) && (strSource.charAt(st)) == c)
			st++;

		return (st == 0) ? strSource : strSource.substring(st);
	}

	public static String Math_Add(String b, String c) {
		// Each operand is rounded half up to 4 decimals before adding, so "0.00005" + "0.00005"
		// gives "0.0002", not "0.0001". Trailing zeros are stripped from the sum.
		BigDecimal _b = new BigDecimal(b).setScale(4, BigDecimal.ROUND_HALF_UP);
		BigDecimal _c = new BigDecimal(c).setScale(4, BigDecimal.ROUND_HALF_UP);

		BigDecimal result = _b.add(_c).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();

		return result.toPlainString();
	}

	public static String Math_Sub(String b, String c) {
		// Same 4-decimal pre-rounding as Math_Add, e.g. "1.00005" − "0" gives "1.0001".
		BigDecimal _b = new BigDecimal(b).setScale(4, BigDecimal.ROUND_HALF_UP);
		BigDecimal _c = new BigDecimal(c).setScale(4, BigDecimal.ROUND_HALF_UP);

		BigDecimal result = _b.subtract(_c).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();

		return result.toPlainString();
	}

	public static String Math_BigDecimal(String operator, String b, String c) {
		// No rounding or scaling. toString may use exponent notation for some values, and an
		// operator other than "+" or "-" gives "".
		BigDecimal _b = new BigDecimal(b);
		BigDecimal _c = new BigDecimal(c);

		if (operator.equals("+"))
			return _b.add(_c).toString();
		if (operator.equals("-"))
			return _b.subtract(_c).toString();
		return "";
	}

	public static String Math_Div_Zero(int radixNumber, String b, String c) {
		// Both operands are first rounded to radixNumber decimals, then the quotient is rounded
		// half up to the same count, so with 2 decimals "1" / "3" gives "0.33". A divisor that
		// rounds to zero, such as "0.004" with 2 decimals, makes divide throw ArithmeticException.
		BigDecimal _b = new BigDecimal(b).setScale(radixNumber, BigDecimal.ROUND_HALF_UP);
		BigDecimal _c = new BigDecimal(c).setScale(radixNumber, BigDecimal.ROUND_HALF_UP);

		BigDecimal result = _b.divide(_c, radixNumber, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();

		return result.toPlainString();
	}

	public static String Math_Mult(int radixNumber, String b, String c) {
		// Operands are rounded before multiplying, so "1.005" × "2" with 2 decimals uses 1.01 and
		// gives "2.02".
		BigDecimal _b = new BigDecimal(b).setScale(radixNumber, BigDecimal.ROUND_HALF_UP);
		BigDecimal _c = new BigDecimal(c).setScale(radixNumber, BigDecimal.ROUND_HALF_UP);

		BigDecimal result = _b.multiply(_c).setScale(radixNumber, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();

		return result.toPlainString();
	}

	public static String sub_greaterThanO(String b, String c) {
		// Returns b − c, or "0" when that difference read as a float is negative, e.g. "3" and "5"
		// give "0".
		BigDecimal _b = new BigDecimal(b);
		BigDecimal _c = new BigDecimal(c);

		if (Float.valueOf(_b.subtract(_c).toPlainString()).floatValue() >= 0.0F)
			return _b.subtract(_c).toPlainString();
		return "0";
	}

	/**
	 * 依回傳內容設定預設值
	 */
	public static String SetupDefaulePrice(String dp1, String dp2, String dp3, String dp4, OrderBoxV2 order_box) {
		// dp1 is the base choice. When order box option 1 is enabled, DefaultPRICE 2 or 3 picks
		// dp2 or dp3 instead.
		String defPrice = dp1;
		if (order_box.isEnable(1)) { // Default Price

			if (order_box.getDefaultPRICE() == 2)
				defPrice = dp2;
			else if (order_box.getDefaultPRICE() == 3)
				defPrice = dp3;

			// In this branch a "0" price also falls back to dp4. The branch below keeps "0" and
			// replaces only null, empty or "--".
			if (defPrice == null || defPrice.equals("") || defPrice.equals("--") || defPrice.equals("0"))
				defPrice = dp4;
		} else {
			if (defPrice == null || defPrice.equals("") || defPrice.equals("--"))
				defPrice = dp4;
		}
		return defPrice;
	}

	/**
	 * 取得憑證
	 *
	 * @param userInfo
	 *            UserInfo
	 * @return String
	 */
	public static String getCERT64(Activity activity, UserInfo userInfo) {
		// Runs only when the CERT64 setting is on; otherwise it returns an empty string without
		// touching any state.
		if (TPParameters.getInstance().isCERT64()) {
			String GET_CERT = "";

			String checkType = DB_Utility.getCATYPE(activity, ACCInfo.getInstance().getTPUniqueID(), userInfo.getID());

			try {
				// The stored CA type sets the MD5 mode and the CA type on the shared settings.
				// Only the one type matched here reads a certificate from the database; every
				// other type leaves the result empty.
				if (checkType.equals("TWCA")) {
					TPParameters.getInstance().setMD5(0);
					userInfo.setCATYPE("TWCA");
					GET_CERT = DB_Utility.GetCERT(activity, ACCInfo.getInstance().getTPUniqueID(), userInfo.getID());
				} else {
					TPParameters.getInstance().setMD5(2);
					userInfo.setCATYPE("FSCA");
					ACCInfo.getInstance().setCATYPE("F");
				}
			} catch (Exception e) {
				// Any exception, including one from a null CA type, is only logged. The caller
				// then gets whatever certificate was read before the failure, or an empty string.
				Logger.debug("S1=pid==" + ACCInfo.getInstance().getTPProdID() + "\n" + "uid==" + userInfo.getID() + "\ndata==", e);
			}
			return GET_CERT;
		}
		return "";
	}

	/**
	 * 去除小數點後多餘的0
	 * 
	 * @param number
	 * @return String
     */
	public static String trimTailZero(String number){
		// Null or blank text, digits-only text and zero values such as "0.00" come back unchanged.
		// A non-numeric string makes Double.parseDouble throw NumberFormatException.
		if(number == null || number.trim().equals("")){
			return number;
		}

		if(TextUtils.isDigitsOnly(number)){
			return number;
		}

		if(Double.parseDouble(number) == 0){
			return number;
		}

		if(number.indexOf(".")<=-1){
			return number;
		}

		// Scans from the end over zeros. Stopping at a nonzero digit keeps that digit, and
		// stopping at the dot drops the dot too, so "12.500" gives "12.5" and "12.000" gives "12".
		int length = number.length();
		int end = length - 1;
		char[] val = number.toCharArray();
		while(true){
			if(end <= -1){
				end = length;
				break;
			}
			if(val[end] == '.'){
				break;
			}
			if(val[end] != '0'){
				end++;
				break;
			}
			end--;
		}

		if(end != length){
			number = number.substring(0, end);
		}

		return number;
	}

    /**
     * 是否為短天期商品
     *
     * @param contractCode
     * @return boolean
     */
    public static boolean isIndexOptionsShortTerm(String contractCode){
        boolean result = false;

        if(TextUtils.isEmpty(contractCode))
            return false;

        // Only index options qualify. After any '*', the code must then be exactly three
        // characters, with its third character one of the weekly or weekday markers tested by the
        // checks below.
        if(!isIndexOptions(contractCode)){
            return false;
        }else{
            if(isOptionMondayExpires(contractCode) || isOptionTuesdayExpires(contractCode)
                    || isOptionShort(contractCode) || isOptionThursdayExpires(contractCode)
                    || isOptionFridayExpires(contractCode)){
                return true;
            }

        }

        return result;
    }

    public static boolean isOptionShort(String optionValue){
        optionValue = takeOffAfterHoursTradeMark(optionValue);
        boolean result = false;
        // Only three-character ids count. Digits 1, 2, 4 and 5 in third place mark a weekly
        // contract, so "AB1" is true and "AB3" is false; no index check is made here.
        if(optionValue.length() == 3){
            optionValue = optionValue.substring(2, 3);
            if (optionValue.equals("1") || optionValue.equals("2") || optionValue.equals("4") || optionValue.equals("5")) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isOptionMondayExpires(String optionValue){
        optionValue = takeOffAfterHoursTradeMark(optionValue);
        boolean result = false;

        // Needs an index option id of exactly three characters, after '*', whose third letter is A
        // to E.
        if(!isIndexOptions(optionValue))
            return false;

        if(optionValue.length() == 3){
            optionValue = optionValue.substring(2, 3);
            if (optionValue.equals("A") || optionValue.equals("B") || optionValue.equals("C") || optionValue.equals("D") || optionValue.equals("E")) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isOptionTuesdayExpires(String optionValue){
        optionValue = takeOffAfterHoursTradeMark(optionValue);
        boolean result = false;

        // Needs an index option id of exactly three characters whose third letter is F to J.
        if(!isIndexOptions(optionValue))
            return false;

        if(optionValue.length() == 3){
            optionValue = optionValue.substring(2, 3);
            if (optionValue.equals("F") || optionValue.equals("G") || optionValue.equals("H") || optionValue.equals("I") || optionValue.equals("J")
                    ) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isOptionThursdayExpires(String optionValue){
        optionValue = takeOffAfterHoursTradeMark(optionValue);
        boolean result = false;

        // Needs an index option id of exactly three characters whose third letter is P to T.
        if(!isIndexOptions(optionValue))
            return false;

        if(optionValue.length() == 3){
            optionValue = optionValue.substring(2, 3);
            if (optionValue.equals("P") || optionValue.equals("Q") ||
                    optionValue.equals("R") ||optionValue.equals("S") || optionValue.equals("T")
                    ) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isOptionFridayExpires(String optionValue){
        optionValue = takeOffAfterHoursTradeMark(optionValue);
        boolean result = false;

        // Needs an index option id of exactly three characters whose third letter is U, V, X, Y or
        // Z; W is not in this set.
        if(!isIndexOptions(optionValue))
            return false;

        if(optionValue.length() == 3){

            optionValue = optionValue.substring(2, 3);
            if (optionValue.equals("U") || optionValue.equals("V") ||
                    optionValue.equals("X") ||optionValue.equals("Y") || optionValue.equals("Z")
                    ) {
                result = true;
            }
        }
        return result;
    }

    public static String[] getMonthAndCallPut(String monthCode) {
        String[] result = {"", ""};

        // Letters A to L give side "B" with months 01 to 12, and M to X give side "S". Any other
        // text leaves both entries empty.
        if (monthCode.equals("A")) {
            result[0] = "B";
            result[1] = "01";
        } else if (monthCode.equals("B")) {
            result[0] = "B";
            result[1] = "02";
        } else if (monthCode.equals("C")) {
            result[0] = "B";
            result[1] = "03";
        } else if (monthCode.equals("D")) {
            result[0] = "B";
            result[1] = "04";
        } else if (monthCode.equals("E")) {
            result[0] = "B";
            result[1] = "05";
        } else if (monthCode.equals("F")) {
            result[0] = "B";
            result[1] = "06";
        } else if (monthCode.equals("G")) {
            result[0] = "B";
            result[1] = "07";
        } else if (monthCode.equals("H")) {
            result[0] = "B";
            result[1] = "08";
        } else if (monthCode.equals("I")) {
            result[0] = "B";
            result[1] = "09";
        } else if (monthCode.equals("J")) {
            result[0] = "B";
            result[1] = "10";
        } else if (monthCode.equals("K")) {
            result[0] = "B";
            result[1] = "11";
        } else if (monthCode.equals("L")) {
            result[0] = "B";
            result[1] = "12";
        } else if (monthCode.equals("M")) {
            result[0] = "S";
            result[1] = "01";
        } else if (monthCode.equals("N")) {
            result[0] = "S";
            result[1] = "02";
        } else if (monthCode.equals("O")) {
            result[0] = "S";
            result[1] = "03";
        } else if (monthCode.equals("P")) {
            result[0] = "S";
            result[1] = "04";
        } else if (monthCode.equals("Q")) {
            result[0] = "S";
            result[1] = "05";
        } else if (monthCode.equals("R")) {
            result[0] = "S";
            result[1] = "06";
        } else if (monthCode.equals("S")) {
            result[0] = "S";
            result[1] = "07";
        } else if (monthCode.equals("T")) {
            result[0] = "S";
            result[1] = "08";
        } else if (monthCode.equals("U")) {
            result[0] = "S";
            result[1] = "09";
        } else if (monthCode.equals("V")) {
            result[0] = "S";
            result[1] = "10";
        } else if (monthCode.equals("W")) {
            result[0] = "S";
            result[1] = "11";
        } else if (monthCode.equals("X")) {
            result[0] = "S";
            result[1] = "12";
        }

        return result;
    }

    public static String[] transOptionCode2Date(String monthCode, String contractCode) {
        contractCode = takeOffAfterHoursTradeMark(contractCode);
        String[] result = getMonthAndCallPut(monthCode);

        // Codes ending .IF or .IO read the week digit at index 2, or at index 3 for .IO when that
        // character is not 'O'. W plus the digit is appended when it is 1 to 5.
        if (contractCode.endsWith(".IF") || contractCode.endsWith(".IO")) {
            String weekCode = contractCode.substring(2, 3);
            if (contractCode.contains(".IF") && !contractCode.substring(2, 3).equals("O")) {
                weekCode = contractCode.substring(2, 3);
            } else if (contractCode.contains(".IO") && !contractCode.substring(3, 4).equals("O")) {
                weekCode = contractCode.substring(3, 4);
            }
            result[1] = getIndexOptionWeekContractCode(contractCode, weekCode, result[1]);
        } else if (Properties.getInstance().supportStkOptionWeeklyContract) {
            boolean isIndex = isIndexOptions(contractCode);
            String weekCode = isIndex ? contractCode.substring(2, 3) : contractCode.substring(contractCode.length() - 1);
            result[1] = result[1].concat(getOptionWeekMtkCode(weekCode, isIndex));
        } else {
            result[1] = getIndexOptionWeekContractCode(contractCode, contractCode.substring(2, 3), result[1]);
        }

        return result;
    }

    public static String getIndexOptionWeekContractCode(String contractCode, String weekCode, String date) {
        // Codes without the .IF or .IO suffix append the mapped week text. For suffixed codes, a
        // digit outside 1 to 5 or a non-digit is printed as an error and date comes back with no
        // suffix.
        if (!contractCode.endsWith(".IF") && !contractCode.endsWith(".IO")) {
            try {
                date = date.concat(transIndexOptionsWeekCode2WeekNum(weekCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int w = Integer.parseInt(weekCode);

                if (w > 0 && w < 6) {
                    date = date + "W" + w;
                } else {
                    throw new Exception(
                            "短天期商品日期錯誤：" + w);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String transIndexOptionsWeekCode2WeekNum(String weekCode) {
        // "O" or empty means a monthly contract, so nothing is appended.
        if (TextUtils.isEmpty(weekCode) || weekCode.equals("O")) {
            return "";
        }
        // Digits 1, 2, 4 and 5 give W plus the digit. Letters go through getOptionWeekMtkCode,
        // which returns "" for any digit, so "3" gives "".
        if (TextUtils.isDigitsOnly(weekCode) && (weekCode.equals("1") || weekCode.equals("2") || weekCode.equals("4") || weekCode.equals("5"))) {
            return "W".concat(weekCode);
        }
        return getOptionWeekMtkCode(weekCode);
    }

    public static String[] transOptionCode2Date(String monthCode, String contractCode, boolean containCONTRACTYEAR) {
        String[] result = new String[2];
        // Same month table as getMonthAndCallPut, but an unknown month code leaves both entries
        // null.
        if (monthCode.equals("A")) {
            result[0] = "B";
            result[1] = "01";
        } else if (monthCode.equals("B")) {
            result[0] = "B";
            result[1] = "02";

        } else if (monthCode.equals("C")) {
            result[0] = "B";
            result[1] = "03";

        } else if (monthCode.equals("D")) {
            result[0] = "B";
            result[1] = "04";

        } else if (monthCode.equals("E")) {
            result[0] = "B";
            result[1] = "05";

        } else if (monthCode.equals("F")) {
            result[0] = "B";
            result[1] = "06";

        } else if (monthCode.equals("G")) {
            result[0] = "B";
            result[1] = "07";

        } else if (monthCode.equals("H")) {
            result[0] = "B";
            result[1] = "08";

        } else if (monthCode.equals("I")) {
            result[0] = "B";
            result[1] = "09";

        } else if (monthCode.equals("J")) {
            result[0] = "B";
            result[1] = "10";

        } else if (monthCode.equals("K")) {
            result[0] = "B";
            result[1] = "11";

        } else if (monthCode.equals("L")) {
            result[0] = "B";
            result[1] = "12";

        } else if (monthCode.equals("M")) {
            result[0] = "S";
            result[1] = "01";

        } else if (monthCode.equals("N")) {
            result[0] = "S";
            result[1] = "02";

        } else if (monthCode.equals("O")) {
            result[0] = "S";
            result[1] = "03";

        } else if (monthCode.equals("P")) {
            result[0] = "S";
            result[1] = "04";

        } else if (monthCode.equals("Q")) {
            result[0] = "S";
            result[1] = "05";

        } else if (monthCode.equals("R")) {
            result[0] = "S";
            result[1] = "06";

        } else if (monthCode.equals("S")) {
            result[0] = "S";
            result[1] = "07";

        } else if (monthCode.equals("T")) {
            result[0] = "S";
            result[1] = "08";

        } else if (monthCode.equals("U")) {
            result[0] = "S";
            result[1] = "09";

        } else if (monthCode.equals("V")) {
            result[0] = "S";
            result[1] = "10";

        } else if (monthCode.equals("W")) {
            result[0] = "S";
            result[1] = "11";

        } else if (monthCode.equals("X")) {
            result[0] = "S";
            result[1] = "12";
        }

        contractCode = takeOffAfterHoursTradeMark(contractCode);

        // A week suffix is added only when the caller asks for it and the third character after
        // '*' is not 'O'. U, V, X, Y, Z give F1 to F5 and digits 1 to 5 give W plus the digit, so
        // "ABV" adds "F2".
        if (containCONTRACTYEAR && !contractCode.substring(2, 3).equals("O")) {
            String weekCodeTemp = contractCode.substring(2, 3);

            switch (weekCodeTemp) {
                case "U":
                case "V":
                case "X":
                case "Y":
                case "Z":
                    try {
                        int Ewk = 0;
                        switch (weekCodeTemp) {
                            case "U":
                                Ewk = 0;
                                break;
                            case "V":
                                Ewk = 1;
                                break;
                            case "X":
                                Ewk = 2;
                                break;
                            case "Y":
                                Ewk = 3;
                                break;
                            case "Z":
                                Ewk = 4;
                                break;
                        }

                        result[1] += "F" + (Ewk + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    try {
                        // Any other letter fails Integer.parseInt and is only printed, so no
                        // suffix is added.
                        int w = Integer.parseInt(weekCodeTemp);

                        if (w > 0 && w < 6) {
                            result[1] += "W" + w;
                        } else {
                            throw new Exception(
                                    "短天期商品日期錯誤：" + w);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        return result;

    }

    public static String getOptionCP(String contractCode) {
        String CP = "";
        // The second-to-last character decides: A to L is a call, and anything else, digits
        // included, is a put.
        char checkCPChar = contractCode.charAt(contractCode.length() - 2);
        if (checkCPChar >= 'A' && checkCPChar <= 'L') { //CALL
            CP = "C";
        } else { // PUT
            CP = "P";
        }

        return CP;
    }

    /**
     * 由代碼中最後一個英文字母判斷是否為Call
     */
    public static boolean isCall(String contractCode) {
        // Scans back past non-letters to the last letter and tests it for 'C', so "AB123C45" is
        // true. A code with no letters gives false.
        int i = contractCode.length() - 1;
        while (i >= 0 && !Character.isLetter(contractCode.charAt(i))) {
            i--;
        }
        char c = i >= 0 ? contractCode.charAt(i) : '\0';
        return c == 'C';
    }

    public static String[] revOptionDate(String monthCode, String contractCode) {
        return transOptionCode2Date(monthCode, contractCode);
    }

    public static String[] revOptionDate(String monthCode, String contractCode, boolean containContractYear) {
        return transOptionCode2Date(monthCode, contractCode, containContractYear);
    }

    public static String getOptionDateNumber(String contractCode) {
        StringBuffer contractCodeData = new StringBuffer();

        contractCode = TradeHelper.takeOffAfterHoursTradeMark(contractCode);
        Character c = contractCode.charAt(contractCode.length() - 1);
        // The last two characters hold the month code and then a year or week character.
        String lastWord = contractCode.substring(contractCode.length() - 2, contractCode.length());
        // Index ids and codes ending in a digit take the year from the last character. The month
        // and any week suffix come from transOptionCode2Date on the whole code.
        if (isIndexOptions(contractCode) || Character.isDigit(c)){
            contractCodeData.append(getFutureYear(lastWord.substring(1, 2)));
            contractCodeData.append(TradeHelper.transOptionCode2Date(lastWord.substring(0, 1), contractCode)[1]);
        } else {
            // Other codes take call or put from getOptionCP and the month from the letter. The
            // year comes from getOptionContractYear, and a week suffix from the last character
            // through getOptionWeekMtkCode, which is empty for a digit.
            String callOrPut = TradeHelper.getOptionCP(contractCode);
            String month ;
            if(callOrPut.equals("C")){//call
                month = TradeHelper.getOptionContractMonth(lastWord.substring(0, 1), true);
            } else {
                month = TradeHelper.getOptionContractMonth(lastWord.substring(0, 1), false);
            }
            String year = TradeHelper.getOptionContractYear(month);
            String weekCode = getOptionWeekMtkCode(lastWord.substring(1));
            contractCodeData.append(year);
            contractCodeData.append(month);
            contractCodeData.append(weekCode);
        }

        return contractCodeData.toString();
    }

    public static String getOptionExercisePrice(String contractCode, String decimalPlaces) {
        int length = contractCode.length();
        // The five characters before the last two hold the price digits, with decimalPlaces
        // implied decimals. So "01250" with "2" gives integer 12 and fraction 50, i.e. "12.50". A
        // zero fraction is left off, so "01200" with "2" gives "12".
        String priceText = contractCode.substring(length - 7, length - 2);
        int decimals = Integer.parseInt(decimalPlaces);
        String integerPart = Integer.toString(Integer.parseInt(priceText.substring(0, priceText.length() - decimals)));
        StringBuffer price = new StringBuffer();
        price.append(integerPart);
        if (decimals > 0) {
            int fraction = Integer.parseInt(priceText.substring(priceText.length() - decimals));
            if (fraction > 0) {
                price.append(".");
                price.append(Integer.toString(fraction));
            }
        }
        return price.toString();
    }

    public static String getOptionYear(String year) {
        // Returns one digit: the current year's last digit when the current year ends with year,
        // otherwise the last digit of next year.
        year = takeOffAfterHoursTradeMark(year);
        String now = String.valueOf(getSystemDate("yyyy"));
        if (now.endsWith(year)) {
            return now.substring(3);
        }
        return String.valueOf(Integer.parseInt(now) + 1).substring(3);
    }

    public static String getOptionWeekMtkCode(String weekCode) {
        return getOptionWeekMtkCode(weekCode, false);
    }

    public static String getOptionWeekMtkCode(String weekCode, boolean acceptDigit) {
        // Maps one week letter to a marker and week number. A to E give M1 to M5 and F to J give
        // T1 to T5. K, L, M, N give W1, W2, W4, W5; P to T give R1 to R5; U, V, X, Y, Z give F1 to
        // F5.
        char c = weekCode.charAt(0);
        if (weekCode.matches("[A-E]")) {
            return "M".concat(String.valueOf(c - 'A' + 1));
        }
        if (weekCode.matches("[F-J]")) {
            return "T".concat(String.valueOf(c - 'F' + 1));
        }
        if (weekCode.matches("[K|L|M|N]")) {
            String week;
            if (weekCode.equals("K")) {
                week = "1";
            } else if (weekCode.equals("L")) {
                week = "2";
            } else if (weekCode.equals("M")) {
                week = "4";
            } else if (weekCode.equals("N")) {
                week = "5";
            } else {
                week = "";
            }
            return "W".concat(week);
        }
        if (weekCode.matches("[P-T]")) {
            return "R".concat(String.valueOf(c - 'P' + 1));
        }
        if (weekCode.matches("[U|V|X|Y|Z]")) {
            String week;
            if (weekCode.equals("U")) {
                week = "1";
            } else if (weekCode.equals("V")) {
                week = "2";
            } else if (weekCode.equals("X")) {
                week = "3";
            } else if (weekCode.equals("Y")) {
                week = "4";
            } else if (weekCode.equals("Z")) {
                week = "5";
            } else {
                week = "";
            }
            return "F".concat(week);
        }
        // Digits 1 to 5 are accepted only when acceptDigit is set. Anything else, including text
        // longer than one character, gives an empty string, and an empty weekCode throws at
        // charAt.
        if (acceptDigit && weekCode.matches("[1-5]")) {
            return "W".concat(weekCode);
        }
        return "";
    }

    public static String getOptionWeekCode(String productId, String optionDate) {
        if (TextUtils.isEmpty(productId))
            return "";
        if (TextUtils.isEmpty(optionDate))
            return "";

        String weekCode;
        // Index ids start from "O". Other ids start from the fourth date character, which for a
        // yyyyMM-style date is the year's last digit.
        if (isIndexOptions(productId)) {
            weekCode = "O";
        } else {
            weekCode = String.valueOf(optionDate.charAt(3));
        }

        // An index date carrying W returns its last character, the week digit, at once.
        if (isIndexOptions(productId) && optionDate.contains("W")) {
            return optionDate.substring(optionDate.length() - 1);
        }

        // For dates with a marker letter, the digit at index 7 is turned into a letter by adding a
        // fixed offset for each marker. W instead maps 1, 2, 4, 5 to K, L, M, N and leaves other
        // digits at the starting value. Markers are tested in the order M, T, W, R, F, and a parse
        // failure keeps the starting value.
        if (isMtkOptionsWeekContractCode(optionDate)) {
            try {
                int week = Integer.parseInt(optionDate.substring(7, 8));
                if (optionDate.contains("M")) {
                    weekCode = Character.toString((char) (week + 100));
                } else if (optionDate.contains("T")) {
                    weekCode = Character.toString((char) (week + 105));
                } else if (optionDate.contains("W")) {
                    if (week == 1) {
                        weekCode = "K";
                    } else if (week == 2) {
                        weekCode = "L";
                    } else if (week == 4) {
                        weekCode = "M";
                    } else if (week == 5) {
                        weekCode = "N";
                    }
                } else if (optionDate.contains("R")) {
                    weekCode = Character.toString((char) (week + 119));
                } else if (optionDate.contains("F")) {
                    weekCode = Character.toString((char) (week + 124));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return weekCode;
    }

    public static String removeTailZero(String text) {
        boolean isFixed = false;
        String result;
        // Strips trailing zeros and then a trailing dot, so "12.500" gives "12.5", "12.000" gives
        // "12" and "12." gives "12". Empty text throws.
        char lastChar = text.charAt(text.length() - 1);
        if (lastChar == '0') {
            result = text;
            do {
                if (result.charAt(result.length() - 1) == '0') {
                    result = result.substring(0, result.length() - 1);
                } else if (result.charAt(result.length() - 1) == '.') {
                    result = result.substring(0, result.length() - 1);
                    isFixed = true;
                } else {
                    isFixed = true;
                }

            } while (!isFixed);
        } else if (lastChar == '.') {
            result = text.substring(0, text.length() - 1);
        } else {
            result = text;
        }
        return result;
    }

    public static String getOptionGetFileName(Context context, @NonNull String productId) {
        String getFileName = productId.concat("OPT");
        SharePreferenceManager sharedPreferences = getSharedPreferences(context);
        // The comma list of products that use the alternate file comes from preferences. A
        // built-in default is used when nothing is stored and also when the stored value is empty.
        String expiredProducts = sharedPreferences.getString("OptionFriExpiredProducts", "TXO");
        expiredProducts = TextUtils.isEmpty(expiredProducts) ? "TXO" : expiredProducts;
        List<String> productsFriiExpired = Arrays.asList(expiredProducts.split(","));
        // The weekly setting is checked first and appends a stored version, default "V1".
        // Otherwise a listed product with the matching setting gets the OPTF name, e.g. "ABC"
        // gives "ABCOPTF". All others keep productId plus "OPT".
        boolean isFriiExpired = productsFriiExpired.contains(productId);

        //短天期getFile檔
        if (Properties.getInstance().supportStkOptionWeeklyContract) {
            String version = sharedPreferences.getString("OptionGetFileVersion", "V1");
            getFileName = productId.concat("OPT").concat(version);
        } else if (isFriiExpired && Properties.getInstance().enableOptionsContractExpiresOnFri) {
            getFileName = productId.concat("OPTF");
        }

        return getFileName;
    }

    public static String getOptionIdCode(String optionCode){
        optionCode = takeOffAfterHoursTradeMark(optionCode);
        // Keeps the first three characters after '*'. For an index id whose third character is any
        // weekly or weekday marker, that character becomes 'O', so "AB1" gives "ABO". Fewer than
        // three characters throws.
        String result = optionCode.substring(0,3);
        if(isIndexOptions(optionCode) && (isOptionShort(result) || isOptionFridayExpires(result)
                || isOptionMondayExpires(result) || isOptionTuesdayExpires(result)
                || isOptionThursdayExpires(result))){
            result = optionCode.substring(0,2) + "O";
        }
        return result;
    }

    public static String getCustomOptionIdCode(String contractCode){
        StringBuilder stringBuilder = new StringBuilder();
        // Leading letters only, stopping at the first non-letter, the same rule as
        // getCustomFutureIdCode.
        char []chars = contractCode.toCharArray();
        for (Character c : chars) {
            if (Character.isLetter(c))
                stringBuilder.append(c);
            else
                break;
        }
        return stringBuilder.toString();
    }

    public static String getCustomOptionPrice(String contractCode){
        int priceIndexStart = contractCode.length() -1;
        int i = contractCode.length() -1;
        // priceIndexStart ends on the first digit of the trailing run of digits.
        while (i >= 0 && Character.isDigit(contractCode.charAt(i))) {
            priceIndexStart = i;
            i -- ;
        }
        String price;
        // The trailing digits carry two implied decimals, so "ABC12345" gives "123.45". A run
        // ending in "00" just drops those two, so "ABC12300" gives "123".
        if (contractCode.substring(contractCode.length() - 2).equals("00")){//排除去末尾兩個零
            price = contractCode.substring(priceIndexStart, contractCode.length() - 2);
        }else{
            price = contractCode.substring(priceIndexStart);
            price = price.substring(0, price.length() -2) + "." + price.substring(price.length() - 2);
        }

        return price;
    }

    public static boolean isCustomOptions(String contractCode){
        if(TextUtils.isEmpty(contractCode))
            return false;

        // Custom codes are longer than six characters and contain none of the marker letters M, T,
        // W, R, F.
        if(!TextUtils.isEmpty(contractCode) && !isMtkOptionsWeekContractCode(contractCode) && contractCode.length() > 6){
            return true;
        }

        return false;
    }

    public static String transferOsfCode(String productId, String symbolDate) {
        // symbolDate is read as yyyyMM: the month becomes a letter through revFutureDate, then the
        // third and fourth characters give the two-digit year, then ".IF" is appended. For
        // example, month 03 of a year ending 24 on "AB" gives "ABH24.IF".
        return productId + TradeHelper.revFutureDate(Integer.parseInt(symbolDate.substring(4, 6))) + symbolDate.substring(2, 4) + ".IF";
    }

    public static final String revFutureDate(int month) {
        String str;
        // Same table as getFuturesMonthCode but keyed by number and strict: months outside 1 to 12
        // give "".
        switch (month) {
            case 1:
                str = "F";
                break;
            case 2:
                str = "G";
                break;
            case 3:
                str = "H";
                break;
            case 4:
                str = "J";
                break;
            case 5:
                str = "K";
                break;
            case 6:
                str = "M";
                break;
            case 7:
                str = "N";
                break;
            case 8:
                str = "Q";
                break;
            case 9:
                str = "U";
                break;
            case 10:
                str = "V";
                break;
            case 11:
                str = "X";
                break;
            case 12:
                str = "Z";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    public static String replaceFuture(String contractCode) {
        contractCode = takeOffAfterHoursTradeMark(contractCode);
        // Reads a yyyyMM date string: the month becomes a letter, followed by the fourth
        // character, the year's last digit. An 8-character date with W also gets the week digit in
        // front, so month 03 of a year ending 4 with W1 gives "1H4".
        String monthYear = revFutureDate(Integer.parseInt(contractCode.substring(4, 6))) + contractCode.substring(3, 4);
        if (contractCode.length() == 8 && contractCode.contains("W")) {
            return contractCode.split("W")[1] + monthYear;
        }
        return monthYear;
    }

    public static String getDate_format(long i) {
        StringBuffer buf = new StringBuffer();
        // Builds yyyy/MM/dd on the GMT+8 calendar shifted by i milliseconds.
        Calendar today = TradeHelper.getToday(i);
        buf.delete(0, buf.length());
        buf.append(today.get(Calendar.YEAR));
        buf.append("/");
        // MONTH is 0-based, hence the +1; month and day below 10 get a leading zero to stay two
        // digits.
        if (today.get(Calendar.MONTH) + 1 < 10)
            buf.append("0");

        buf.append(Integer.toString(today.get(Calendar.MONTH) + 1));
        buf.append("/");
        if (today.get(Calendar.DAY_OF_MONTH) < 10)
            buf.append("0");

        buf.append(Integer.toString(today.get(Calendar.DAY_OF_MONTH)));

        return (buf.toString());
    }

    public static final String getDate(long i) {
        StringBuffer buf = new StringBuffer();
        // Same fields and padding as getDate_format but without separators, giving yyyyMMdd.
        Calendar today = TradeHelper.getToday(i);
        buf.delete(0, buf.length());
        buf.append(today.get(Calendar.YEAR));
        if (today.get(Calendar.MONTH) + 1 < 10)
            buf.append("0");

        buf.append(today.get(Calendar.MONTH) + 1);
        if (today.get(Calendar.DAY_OF_MONTH) < 10)
            buf.append("0");

        buf.append(today.get(Calendar.DAY_OF_MONTH));

        return (buf.toString());
    }

    /**
     * Gives now plus offsetMillis milliseconds on a GMT+8 calendar, whatever the device time zone.
     */
    public static final Calendar getToday(long offsetMillis) {
        Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date mNow = new Date();
        mNow.setTime(offsetMillis + System.currentTimeMillis());
        mCal.setTime(mNow);
        return mCal;
    }

    public static String getCustomOptionDateNumber(String contractCode) {

        StringBuilder stringBuilder = new StringBuilder();
        char []chars = contractCode.toCharArray();
        // Collects only the first run of digits and stops at the first non-digit after it, so
        // "AB2406C1" keeps "2406". The device year's first two digits are then prefixed; a code
        // without digits gives "".
        boolean isDigitEnd = false;
        for (Character c : chars) {
            if (Character.isDigit(c)){
                stringBuilder.append(c);
                isDigitEnd = true;
            } else if (isDigitEnd)
                break;
        }
        String finalDate = "";
        if (stringBuilder.length() > 0){
            String year = String.valueOf(PhoneUtility.getSystemDate("yyyy")).substring(0, 2);
            finalDate = year + stringBuilder.toString();
        }
        return finalDate;
    }

    public static String parseFutureMainID(String orderCode) {
        // Like getFutureIdCode but without stripping '*'. Up to five characters lose the last two
        // and six lose the last three; longer codes are returned unchanged.
        if (orderCode.length() <= 5)
            orderCode = orderCode.substring(0, orderCode.length() - 2 );
        else if(orderCode.length() == 6)
            orderCode = orderCode.substring(0, orderCode.length()- 3);
        return orderCode;
    }

    public static String parseFutureShortID(String orderCode) {
        // Returns the month-year tail: exactly five characters give the last two and six give the
        // last three. Other lengths, including four, come back unchanged.
        if (orderCode.length() == 5)
            orderCode = orderCode.substring(orderCode.length() - 2, orderCode.length());
        else if (orderCode.length() == 6)
            orderCode = orderCode.substring(orderCode.length() - 3, orderCode.length());
        return orderCode;
    }

    public static String getFullOptionIdCode(String productId, String strikePrice, String optionDate, String putCall) {
        StringBuffer contractCodeData = new StringBuffer();
        try {
            // The id is first adjusted for weekly dates by replaceOption, so the result already
            // carries the weekly id.
            productId = replaceOption(productId, optionDate);
            // The strike loses its dot before padding, so "12.5" is padded from "125".
            strikePrice = strikePrice.contains(".") ? strikePrice.replace(".", "") : strikePrice;
            strikePrice = StringUtil.leftPadding(strikePrice, "0", 5);
            // The month letter comes from characters 4 and 5 of optionDate and the call flag; the
            // year digit comes from character 3.
            String month = getOptionDate(optionDate.substring(4, 6), putCall.equalsIgnoreCase("C"));
            String year = String.valueOf(optionDate.charAt(3));
            String weekCode;
            // Index ids end with the year digit, and other ids end with the week code from
            // getOptionWeekCode.
            if (isIndexOptions(productId)) {
                contractCodeData.append(productId);
                contractCodeData.append(strikePrice);
                contractCodeData.append(month);
                contractCodeData.append(year);
            } else {
                weekCode = getOptionWeekCode(productId, optionDate);
                contractCodeData.append(productId);
                contractCodeData.append(strikePrice);
                contractCodeData.append(month);
                contractCodeData.append(weekCode);
            }
        } catch (Exception e) {
            // Any exception is printed and the partly built code is returned, which may be empty.
            e.printStackTrace();
        }

        return contractCodeData.toString();
    }

    /**
     * 轉換選擇權日期，月份代號字母for符合目前預設的選擇權格式
     *
     * @param productId
     * @param optionDate
     * @return String
     */
    public static String replaceOption(String productId, String optionDate) {
        String subDate;
        // For index ids, a three-character id with an 8-character date is rewritten by marker
        // through getOptionShortTermIdByDate. A four-character id with a W date keeps its first
        // three characters and takes the date's last character; non-index four-character ids
        // follow the same W rule.
        if (isIndexOptions(productId)) {
            String tmpId = TradeHelper.takeOffAfterHoursTradeMark(productId);
            if (tmpId.length() == 3 && optionDate.length() == 8) {
                productId =  TradeHelper.getOptionShortTermIdByDate(tmpId, optionDate);
            } else if (tmpId.length() == 4 && optionDate.length() == 8 && optionDate.contains("W")) {
                subDate = optionDate.substring(optionDate.length() - 1);
                productId = tmpId.substring(0, 3) + subDate;
            }
        } else if (productId.length() == 4 && optionDate.length() == 8 && optionDate.contains("W")){
            subDate = optionDate.substring(optionDate.length() - 1);
            productId = productId.substring(0, 3) + subDate;
        }

        return productId;
    }

    public static String transOptionWeeklyContractProdId(String productId, String optionDate) {
        if (TextUtils.isEmpty(productId))
            return "";
        // Only ids with one of three fixed two-letter prefixes are rewritten; all others pass
        // through unchanged.
        if (productId.startsWith("TX") || productId.startsWith("TE") || productId.startsWith("TF")) {
            productId = getOptionShortTermIdByDate(productId, optionDate);
        }

        return productId;
    }

    public static String getOptionShortTermIdByDate(String productId, String optionDate){
        if (TextUtils.isEmpty(optionDate))
            return productId;
        if (isIndexOptions(productId)) {
            // Only index ids are rewritten. Markers are tested in the order W, F, M, T, R anywhere
            // in optionDate, and the first one found picks the converter.
            if (optionDate.contains("W"))
                productId = getOptionWenExpIdByDate(productId, optionDate);
            else if (optionDate.contains("F"))
                productId = getOptionFriExpIdByDate(productId, optionDate);
            else if (optionDate.contains("M"))
                productId = getOptionMonExpIdByDate(productId, optionDate);
            else if (optionDate.contains("T"))
                productId = getOptionTueExpIdByDate(productId, optionDate);
            else if (optionDate.contains("R"))
                productId = getOptionThrExpIdByDate(productId, optionDate);
        }
        return productId;
    }

    public static String getOptionWenExpIdByDate(String productId, String optionDate) {
        if (TextUtils.isEmpty(productId))
            return "TXO";
        if (!TextUtils.isEmpty(optionDate) && optionDate.length() >= 8) {
            // Expects the marker at index 6 and the week digit at index 7. The id keeps its first
            // two characters and takes the digit, so "ABO" with a date ending "W2" gives "AB2". An
            // empty id gives a fixed default id.
            String weekChar = optionDate.substring(6, 7);
            if (weekChar.equals("W")) {
                String suffix = optionDate.substring(7, 8);
                productId = productId.substring(0, 2).concat(suffix);
            }
        }
        return productId;
    }


    public static String getOptionFriExpIdByDate(String productId, String optionDate) {
        if (TextUtils.isEmpty(productId))
            return "TXO";
        if (!TextUtils.isEmpty(optionDate) && optionDate.length() >= 8) {
            // Same layout as the W case, but digits 1 to 5 map to U, V, X, Y, Z and any other
            // digit to 'O', so a date ending "F3" gives a third character of X.
            String weekChar = optionDate.substring(6, 7);
            if (weekChar.equals("F")) {
                String suffix;
                String weekDigit = optionDate.substring(7, 8);
                switch (weekDigit) {
                    case "1":
                        suffix = "U";
                        break;
                    case "2":
                        suffix = "V";
                        break;
                    case "3":
                        suffix = "X";
                        break;
                    case "4":
                        suffix = "Y";
                        break;
                    case "5":
                        suffix = "Z";
                        break;
                    default:
                        suffix = "O";
                        break;
                }

                productId = productId.substring(0, 2) + suffix;
            }
        }

        return productId;
    }

    public static String getOptionMonExpIdByDate(String productId, String optionDate) {
        if (TextUtils.isEmpty(productId))
            return "TXO";
        // Non-index ids are returned as they are. Digits 1 to 5 map to A to E, and any other digit
        // to 'O'.
        if (!isIndexOptions(productId))
        {
            return productId;
        }

        if (!TextUtils.isEmpty(optionDate) && optionDate.length() >= 8) {
            String weekChar = optionDate.substring(6, 7);
            if (weekChar.equals("M")) {
                String suffix;
                String weekDigit = optionDate.substring(7, 8);
                switch (weekDigit) {
                    case "1":
                        suffix = "A";
                        break;
                    case "2":
                        suffix = "B";
                        break;
                    case "3":
                        suffix = "C";
                        break;
                    case "4":
                        suffix = "D";
                        break;
                    case "5":
                        suffix = "E";
                        break;
                    default:
                        suffix = "O";
                        break;
                }
                productId = productId.substring(0, 2) + suffix;
            }
        }

        return productId;
    }

    public static String getOptionTueExpIdByDate(String productId, String optionDate) {
        if (TextUtils.isEmpty(productId))
            return "TXO";
        // Non-index ids are returned as they are. Digits 1 to 5 map to F to J, and any other digit
        // to 'O'.
        if (!isIndexOptions(productId))
        {
            return productId;
        }

        if (!TextUtils.isEmpty(optionDate) && optionDate.length() >= 8) {
            String weekChar = optionDate.substring(6, 7);
            if (weekChar.equals("T")) {
                String suffix;
                String weekDigit = optionDate.substring(7, 8);
                switch (weekDigit) {
                    case "1":
                        suffix = "F";
                        break;
                    case "2":
                        suffix = "G";
                        break;
                    case "3":
                        suffix = "H";
                        break;
                    case "4":
                        suffix = "I";
                        break;
                    case "5":
                        suffix = "J";
                        break;
                    default:
                        suffix = "O";
                        break;
                }

                productId = productId.substring(0, 2) + suffix;
            }
        }

        return productId;
    }

    public static String getOptionThrExpIdByDate(String productId, String optionDate) {
        if (TextUtils.isEmpty(productId))
            return "TXO";
        // Non-index ids are returned as they are. Digits 1 to 5 map to P to T, and any other digit
        // to 'O'.
        if (!isIndexOptions(productId))
        {
            return productId;
        }

        if (!TextUtils.isEmpty(optionDate) && optionDate.length() >= 8) {
            String weekChar = optionDate.substring(6, 7);
            if (weekChar.equals("R")) {
                String suffix;
                String weekDigit = optionDate.substring(7, 8);
                switch (weekDigit) {
                    case "1":
                        suffix = "P";
                        break;
                    case "2":
                        suffix = "Q";
                        break;
                    case "3":
                        suffix = "R";
                        break;
                    case "4":
                        suffix = "S";
                        break;
                    case "5":
                        suffix = "T";
                        break;
                    default:
                        suffix = "O";
                        break;
                }

                productId = productId.substring(0, 2) + suffix;
            }
        }

        return productId;
    }



    public static synchronized TradeHelper getInstance() {
        // Builds the instance lazily; because the method is synchronized, concurrent first calls
        // share one object.
        if (instance == null) {
            instance = new TradeHelper();
        }
        return TradeHelper.instance;
    }

    public static void clear(){
        // The next getInstance creates a fresh object, so isCheckCAPW and the callback return to
        // their defaults; static fields keep their values.
        instance = null;
    }

    public boolean isCheckCAPW() {
        return isCheckCAPW;
    }
    public void setCheckCAPW(boolean isCheckCAPW) {
        this.isCheckCAPW = isCheckCAPW;
    }

    /**
     * 是否為指數型選擇權
     * @param productId
     * @return boolean 是否為指數型
     */
    public static boolean isIndexOptions(@NonNull String productId){
        // The index id list comes from ACCInfo messages, with a built-in comma list as default.
        String productIndexs = ACCInfo.getMessageWithDefaultString("OptionsIndexCatCode", "TXO,TEO,TFO");
        for(String productIndex : productIndexs.split(",")){
            // A match is exact, or any listed id starts with the first two characters of
            // productId. So a weekly id sharing a listed prefix, such as one ending in a digit,
            // also counts. An id shorter than two characters throws.
            if(productId.equals(productIndex))
                return true;
            else if(productIndex.startsWith(productId.substring(0, 2)))
                return true;
        }
        return false;
    }


}
