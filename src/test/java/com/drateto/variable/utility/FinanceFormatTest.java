package com.drateto.variable.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.widget.utility.DrawTextUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Display rules of prices and volumes that quote lists, charts and order screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinanceFormatTest {

    @Test
    public void pricesKeepTheDecimalsOfTheirMarket() {
        // half up to TW 2, HK 3, US 4 decimals
        assertEquals("10.51", FinanceFormat.formatPrice("01", "10.505"));
        assertEquals("1.235", FinanceFormat.formatPrice("09", "1.23456"));
        assertEquals("0.1235", FinanceFormat.formatPrice("11", "0.12345"));
        // trailing zeros dropped, also of a whole hundred (not "1E+2")
        assertEquals("100", FinanceFormat.formatPrice("01", "100.00"));
        // unless the caller keeps them
        assertEquals("10.50", FinanceFormat.formatPrice("01", "10.5", false));
        assertEquals("--", FinanceFormat.formatPrice("01", ""));
        assertEquals("市價", FinanceFormat.formatPrice("01", "市價"));
    }

    @Test
    public void volumesOfTheQuoteListGetSeparatorsThenWanAndYi() {
        // as DrawTextUtility.formatVolume shows a volume cell
        assertEquals("9,999", DrawTextUtility.formatVolume(RuntimeEnvironment.getApplication(), "9999", "01", null, null));
        // 250 000 000 = 2.5 x 10^8
        assertEquals("2.5億", DrawTextUtility.formatVolume(RuntimeEnvironment.getApplication(), "250000000", "01", null, null));
        // market 06 counts shares: 12 345 678 / 1000 = 12 345.678 lots = 1.23 x 10^4
        assertEquals("1.23萬", DrawTextUtility.formatVolume(RuntimeEnvironment.getApplication(), "12345678", "06", null, "1000"));
        assertEquals("--", FinanceFormat.formatVolume(null, "01", "n/a"));
    }

    @Test
    public void fractionPricesOfOverseasFuturesRoundTrip() {
        // 105.5 over 32: 0.5 x 32 = 16 thirty-seconds
        assertEquals("105@16|32", FinanceFormat.formatOSFPrice(null, "105.5", "32"));
        assertEquals("-0@8|32", FinanceFormat.formatOSFPrice(null, "-0.25", "32"));
        assertEquals("105", FinanceFormat.formatOSFPrice(null, "105", "32"));
        // a denominator that is a power of ten means decimals
        assertEquals("105.5", FinanceFormat.formatOSFPrice(null, "105.5", "100"));
        // 0.1 x 32 = 3.2, numerator rounded to 0 decimals
        assertEquals("0@3|32", FinanceFormat.formatOSFPrice(null, "0.1", "32", 0, null));
        assertEquals("105.5", STKItemUtility.convertFractionFormat(null, "105@16|32"));
        assertEquals("-0.25", STKItemUtility.convertFractionFormat(null, "-0@8|32"));
    }

    @Test
    public void priceColourFollowsYesterdaysClose() {
        int up = SkinUtility.getColor(SkinKey.ColorUp);
        int down = SkinUtility.getColor(SkinKey.ColorDown);
        int flat = SkinUtility.getColor(SkinKey.ColorFlap);
        assertNotEquals(up, down);
        assertNotEquals(up, flat);
        assertEquals(up, FinanceFormat.getFinanceColor("100", "100.5"));
        assertEquals(down, FinanceFormat.getFinanceColor("100", "99.95"));
        assertEquals(flat, FinanceFormat.getFinanceColor("100", "100.00"));
        assertEquals(flat, FinanceFormat.getFinanceColor("100", "--"));
        assertEquals(down, FinanceFormat.getFinanceColor(100d, 99d));
    }

    @Test
    public void fixedPointLongsKeepFourDecimals() {
        assertEquals(12500L, FinanceFormat.converLong("1.25"));
        assertEquals(3L, FinanceFormat.converLong("0.00025"));
        assertEquals("1.25", FinanceFormat.converString(12500L));
        assertEquals("100", FinanceFormat.converString(1000000L));
    }
}
