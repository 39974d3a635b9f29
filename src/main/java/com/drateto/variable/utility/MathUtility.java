package com.drateto.variable.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on prices and volumes (java.math.BigDecimal), on texts as the
 * order screens hold them and on doubles. Text results carry no exponent and no trailing
 * zeros (mulPlain keeps them). The double, float and BigDecimal sums, differences, rounded
 * products and quotients are function.util.MathUtility's.
 */
public class MathUtility {

	/** decimals kept by a division that does not end */
	private static final int DIV_SCALE = 10;

	private static String plain(BigDecimal value) {
		return value.stripTrailingZeros().toPlainString();
	}

	public static String add(String a, String b) {
		return plain(new BigDecimal(a.trim()).add(new BigDecimal(b.trim())));
	}

	public static double add(double a, double b) {
		return com.drateto.function.util.MathUtility.add(a, b);
	}

	public static String sub(String a, String b) {
		return plain(new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim())));
	}

	public static double sub(double a, double b) {
		return com.drateto.function.util.MathUtility.sub(a, b);
	}

	public static String mul(String a, String b) {
		return plain(new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim())));
	}

	public static double mul(double a, double b) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	/**
	 * The product with scale decimals rounded by roundingMode; a negative scale keeps the exact
	 * product.
	 */
	public static BigDecimal mul(BigDecimal a, BigDecimal b, int scale, RoundingMode roundingMode) {
		return com.drateto.function.util.MathUtility.mul(a, b, scale, roundingMode);
	}

	/**
	 * The exact product as plain text, trailing zeros kept ("1.50" x "2" gives "3.00").
	 */
	public static String mulPlain(String a, String b) {
		return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim())).toPlainString();
	}

	/**
	 * The product as a number text for comparing amounts.
	 */
	public static String mulCompare(String a, String b) {
		return mul(a, b);
	}

	/**
	 * a / b; a quotient that does not end is rounded half up to ten decimals.
	 */
	public static String div(String a, String b) {
		return plain(new BigDecimal(a.trim()).divide(new BigDecimal(b.trim()), DIV_SCALE, RoundingMode.HALF_UP));
	}

	public static double div(double a, double b) {
		return div(a, b, DIV_SCALE);
	}

	/**
	 * a / b rounded half up to scale decimals.
	 */
	public static double div(double a, double b, int scale) {
		return com.drateto.function.util.MathUtility.div(a, b, scale);
	}

	public static float div(float a, float b, int scale) {
		return com.drateto.function.util.MathUtility.div(a, b, scale);
	}

	/**
	 * a / b cut (not rounded) to scale decimals.
	 */
	public static String div_down(String a, String b, int scale) {
		return new BigDecimal(a.trim()).divide(new BigDecimal(b.trim()), scale, RoundingMode.DOWN).toPlainString();
	}

	/**
	 * {integer quotient, remainder} of a / b ("250", "100" gives {"2", "50"}).
	 */
	public static String[] divRemainder(String a, String b) {
		BigDecimal[] result = new BigDecimal(a.trim()).divideAndRemainder(new BigDecimal(b.trim()));
		return new String[]{plain(result[0]), plain(result[1])};
	}

	public static double round(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The integer part ("105.5" gives "105", "-2.5" gives "-2").
	 */
	public static String formatIntValue(String value) {
		return new BigDecimal(value.trim()).setScale(0, RoundingMode.DOWN).toPlainString();
	}

	/**
	 * a less the integer part of b; with a equal to b the fraction part of a ("105.5" gives
	 * "0.5").
	 */
	public static String subDot(String a, String b) {
		return plain(new BigDecimal(a.trim()).subtract(new BigDecimal(formatIntValue(b))));
	}

	/**
	 * -1, 0 or 1 by the sign of the value.
	 */
	public static int signsum(String value) {
		return new BigDecimal(value.trim()).signum();
	}

	public static String abs(String value) {
		return plain(new BigDecimal(value.trim()).abs());
	}
}
