package com.drateto.variable.utility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The setting files the server sends (private files) and the preferences the screens read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void dropCachedSettings() {
        CommonUtility.clearAll();
    }

    private void save(String file, String text) {
        CommonUtility.saveFile(context, file, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void settingFilesAreKeyValueLinesReadOnceUntilCleared() {
        save("CONFIG.txt", "# comment\r\nQUOTE_PORT;443\r\nURL;http://a/b;c=1\nno separator\n");
        Properties config = CommonUtility.getConfigProperties(context);
        assertEquals("443", config.getProperty("QUOTE_PORT"));
        // only the first ";" separates
        assertEquals("http://a/b;c=1", config.getProperty("URL"));
        assertEquals(2, config.size());

        // a new download is seen after clearAll only
        save("CONFIG.txt", "QUOTE_PORT;8443\n");
        assertEquals("443", CommonUtility.getConfigProperties(context).getProperty("QUOTE_PORT"));
        CommonUtility.clearAll();
        assertEquals("8443", CommonUtility.getConfigProperties(context).getProperty("QUOTE_PORT"));
    }

    @Test
    public void tradeSettingsOfAProductOverlayTheSharedOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        save("TRADE_CONFIG.txt", "ORDER_CONFIRM;Y\nMAX_QTY;499\n");
        save("P7_TRADE_CONFIG.txt", "MAX_QTY;999\n");
        Properties trade = CommonUtility.getTradeConfigProperties(activity, "P7");
        assertEquals("Y", trade.getProperty("ORDER_CONFIRM"));
        assertEquals("999", trade.getProperty("MAX_QTY"));
    }

    @Test
    public void oldBooleanListModeBecomesTheIntMode() {
        // true meant the simple list, which is mode 1 now
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("FinanceListMode", true).commit();
        CommonUtility.switchFinanceModeBooleanToInt(context);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("FinanceListMode", -1));
    }
}
