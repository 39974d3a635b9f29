package com.drateto.securities.utility;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ordering rule of order reports' time stamps that the speed-order screen relies on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilityTest {

    @Test
    public void compareDateOrdersTimeStampsOfTheShorterLength() {
        assertEquals(-1, DateUtility.compareDate("20261215093000", "20261215093001"));
        assertEquals(1, DateUtility.compareDate("20261216", "20261215235959"));
        assertEquals(0, DateUtility.compareDate("2026121509", "2026121509"));
    }

    @Test
    public void compareDateFlagsAMissingSide() {
        assertEquals(0, DateUtility.compareDate("", null));
        assertEquals(2, DateUtility.compareDate(null, "20261215"));
        assertEquals(1, DateUtility.compareDate("20261215", ""));
    }
}
