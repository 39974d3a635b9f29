package com.drateto.trade.speedorder.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Number texts of the order screens: thousands separators and rounding of decimal texts.
 * A text that is not a number comes back unchanged.
 */
public class NumberUtil {

    /** Thousands separators, keeping the fraction digits the text has. */
    public static String format(String number) {
        BigDecimal value = parse(number);
        if (value == null) {
            return number;
        }
        return format(number, Math.max(value.scale(), 0));
    }

    /** Thousands separators with at most fractionDigits fraction digits (rounded half up). */
    public static String format(String number, int fractionDigits) {
        BigDecimal value = parse(number);
        if (value == null) {
            return number;
        }
        DecimalFormat format = new DecimalFormat("#,##0");
        format.setMaximumFractionDigits(fractionDigits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** The value rounded half up to at most fractionDigits fraction digits, without separators. */
    public static String formatFloatValue(String number, int fractionDigits) {
        BigDecimal value = parse(number);
        if (value == null) {
            return number;
        }
        value = value.setScale(fractionDigits, RoundingMode.HALF_UP).stripTrailingZeros();
        if (value.scale() < 0) {
            value = value.setScale(0);
        }
        return value.toPlainString();
    }

    private static BigDecimal parse(String number) {
        if (number == null) {
            return null;
        }
        try {
            return new BigDecimal(number.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
