package com.drateto.function.util;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The class for handle the number operation, the utility for arithmetic operations in java.math.BigDecimal class.
 *
 *
 */
public class MathUtility {

	/**
	 * Returns the maximum number of decimal places in following fields of the item:
	 * open, hi, low, yClose.
	 *
	 * @param item
	 * @return maximum decimal place
	 */
	public static int measureRoundingScale(STKItem item){
		// Every field must be non-null. Open "10.5" and hi "10.75" give a scale of 2.
		int dp0 = getFloatLength(item.open);
		int dp1 = getFloatLength(item.hi);
		int dp2 = getFloatLength(item.low);
		int dp3 = getFloatLength(item.yClose);
		int decimalPlace = Math.max(dp0, dp1);
		decimalPlace = Math.max(decimalPlace, dp2);
		decimalPlace = Math.max(decimalPlace, dp3);
		return decimalPlace;
	}

	/**
	 * Returns the precision of the decimals part only.
	 *
	 * @param decimals
	 * @return the length of the decimals part, if the decimals part not exist, return 0
	 */
	private static int getFloatLength(String decimals){
		// "12.345" gives 3 and "12" gives 0. Only the first '.' counts.
		if(decimals.contains(".")){
			return decimals.substring(decimals.indexOf(".") + 1).length();
		}else{
			return 0;
		}
	}

	/**
	 * 無𤇾誤差之加法
	 * @param a 被加數
	 * @param b 加數
	 * @return BigDecimal 本物件代表兩個輸入參數之型別及值相加後所得之結果
	 */
	public static BigDecimal add(String a, String b){
		return new BigDecimal(a).add(new BigDecimal(b));
	}

	/**
	 * 無𤇾誤差之加法
	 * @param a 被加數
	 * @param b 加數
	 * @return float 兩個輸入參數相加後所得之結果
	 */
	public static float add(float a, float b){
		// Going through String.valueOf adds the printed decimals, so 0.1f + 0.2f yields 0.3f, not
		// the binary sum.
		return new BigDecimal(String.valueOf(a)).add(new BigDecimal(String.valueOf(b))).floatValue();
	}

	/**
	 * 無𤇾誤差之加法
	 * @param a 被加數
	 * @param b 加數
	 * @return double 兩個輸入參數相加後所得之結果
	 */
	public static double add(double a, double b){
		return new BigDecimal(String.valueOf(a)).add(new BigDecimal(String.valueOf(b))).doubleValue();
	}

	/**
	 * 無𤇾誤差之減法
	 * @param a 被減數
	 * @param b 減數
	 * @return String 兩個輸入參數相減後所得之結果
	 */
	public static String sub(String a, String b){
		return new BigDecimal(a).subtract(new BigDecimal(b)).toString();
	}

	/**
	 * 無𤇾誤差之減法
	 * @param a 被減數
	 * @param b 減數
	 * @return 兩個輸入參數之型別及值相減後所得之結果
	 */
	public static float sub(float a, float b){
		return Float.parseFloat(sub(String.valueOf(a), String.valueOf(b)));
	}

	/**
	 * 無𤇾誤差之減法
	 * @param a 被減數
	 * @param b 減數
	 * @return 兩個輸入參數之型別及值相減後所得之結果
	 */
	public static double sub(double a, double b){
		return Double.parseDouble(sub(String.valueOf(a), String.valueOf(b)));
	}

	/**
	 * 提供準確的乘法運算、精確的浮點數運算, 設定精準的小數位數和進位方式
	 * @param v1  被乘數
	 * @param v2  乘數
	 * @param scale 表示需要精確到小數點以後幾位
	 * @param roundingMode 表示對小數的處理方式(舍入模式)
	 * @return BigDecimal 兩個參數的積，為積物件，精度為scale &gt; -1有用指定的，否則為預設值
	 */
    public static BigDecimal mul(BigDecimal v1, BigDecimal v2, int scale, RoundingMode roundingMode){	//user 可自行輸入要精準到幾位
    	BigDecimal result;
    	result = v1.multiply(v2);
    	// A negative scale keeps the exact product. For 1.25 × 1.5 = 1.875, scale 2 with HALF_UP
    	// gives 1.88. With a null mode, setScale throws ArithmeticException if rounding would be
    	// needed.
    	if(scale > -1){
    		if(roundingMode != null)
    			result = result.setScale(scale, roundingMode);
    		else
    			result = result.setScale(scale);
    	}
    	return result;
    }

	/**
	 * 提供準確的乘法運算, 此版本不做進位
	 * @param v1 被乘數
	 * @param v2 乘數
	 * @return String 本物件代表兩個輸入參數之型別及值相乘後所得的積
	 */
	public static String mul(String v1, String v2) {
		return mul(new BigDecimal(v1), new BigDecimal(v2), -1, null).toString();
	}
	
	/**
	 * 提供準確的除法運算，不指定精度
	 * @param v1 被除數
	 * @param v2 除數
	 * @return String 兩個輸入參數相除後所得之結果
	 */
	public static String div(String v1, String v2) {
		// BigDecimal throws ArithmeticException for a zero divisor or a non-terminating quotient,
		// such as "1" / "3".
		return new BigDecimal(v1).divide(new BigDecimal(v2)).toString();
	}
	
	/**
	 * 提供準確的除法運算。當發生除不盡的情況，由scale參數指定精度，以後的數字四捨五入
	 * @param v1 被除數
	 * @param v2 除數
	 * @param scale 表示表示需要精確到小數點以後幾位。
	 * @return String 當發生除不盡的情況，由scale參數指定精度，以後的數字四捨五入
	 */
	public static String div(String v1, String v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// HALF_UP rounding, so "2" / "3" at scale 2 gives "0.67".
		return new BigDecimal(v1).divide(new BigDecimal(v2), scale, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * 提供除法運算，精確到小數點以後8位，以後的數字四捨五入
	 * @param a 被除數
	 * @param b 除數
	 * @return double 相除後所得之結果
	 */
	public static double div(double a,double b){
		return div(a,b,8);
	}

	/**
	 * 提供除法運算，精確到小數點以後5位，以後的數字四捨五入
	 * @param a 被除數
	 * @param b 除數
	 * @return float 相除後所得之結果
	 */
	public static float div(float a,float b){
		return div(a,b,5);
	}
	
	/**
	 * 提供（相對）精確的除法運算。當發生除不盡的情況，由scale參數指定精度，以後的數字四捨五入
	 * @param a 被除數
	 * @param b 除數
	 * @param scale 表示表示需要精確到小數點以後幾位。
	 * @return double 當發生除不盡的情況，由scale參數指定精度，以後的數字四捨五入
	 */
	public static double div(double a,double b,int scale){
		if(scale<0){
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// BigDecimal.valueOf uses the double's printed form, like the String-based overloads.
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b),scale,BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 提供（相對）精確的除法運算。當發生除不盡的情況，由scale參數指定精度，以後的數字四捨五入
	 * @param a 被除數
	 * @param b 除數
	 * @param scale 表示表示需要精確到小數點以後幾位。
	 * @return float 當發生除不盡的情況，由scale參數指定精度，以後的數字四捨五入
	 */
	public static float div(float a,float b,int scale){
		if(scale<0){
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		return new BigDecimal(String.valueOf(a)).divide(new BigDecimal(String.valueOf(b)),scale,BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Sorts in place and returns the same array. An empty or one-element array is left unchanged.
	 */
	public static int[] mergingSort(int[] toBeSort){
		sort(toBeSort, 0, toBeSort.length-1);
		return toBeSort;
	}

	private static void sort(int[] toBeSort, int start, int end){
		if(start < end){
			int mid = (start + end)/2;
			sort(toBeSort, start, mid);
			sort(toBeSort, mid+1, end);
			merge(toBeSort, start, mid, end);
		}
	}

	private static void merge(int[] toBeSort, int startPos, int middlePos, int endPos){
		int currentIndex = startPos;
		// Full-length buffer, but only indexes startPos..endPos are written and copied back.
		int temp[] = new int[toBeSort.length];

		int leftPos = startPos, rightPos = middlePos+1;

		while(leftPos <= middlePos && rightPos <= endPos){
			// Using <= takes the left element on ties, which keeps equal values in their original
			// order.
			if(toBeSort[leftPos] <= toBeSort[rightPos]){
				temp[currentIndex++] = toBeSort[leftPos++];
			}else{
				temp[currentIndex++] = toBeSort[rightPos++];
			}
		}
		while(rightPos <= endPos){
			temp[currentIndex++] = toBeSort[rightPos++];
		}
		while(leftPos <= middlePos){
			temp[currentIndex++] = toBeSort[leftPos++];
		}

		while(startPos <= endPos){
			toBeSort[startPos] = temp[startPos++];
		}

	}

}
