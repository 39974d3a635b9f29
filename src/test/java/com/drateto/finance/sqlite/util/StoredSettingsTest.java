package com.drateto.finance.sqlite.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Settings the app keeps: preferences written by one screen and read by another
 * (SharePreferenceManager), and byte values kept by key in the database (PhoneDatabaseUtil).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoredSettingsTest {

    @After
    public void plainStorage() {
        StorageInfo.getInstance().enableEncrypt = false;
    }

    @Test
    public void preferencesWrittenByOneScreenAreReadByAnother() {
        Context context = RuntimeEnvironment.getApplication();
        // LoginManager after doLogin
        SharePreferenceManager login = new SharePreferenceManager(context);
        login.loadPreference();
        login.putString("PROD_ID", "P1");
        login.putBoolean("SCREENSHOT", false);
        // a chart screen keeps its own file
        SharePreferenceManager chart = new SharePreferenceManager(context);
        chart.loadPreference("TD_preferences");
        chart.putString("PROD_ID", "other");

        SharePreferenceManager main = new SharePreferenceManager(context);
        main.loadPreference();
        assertEquals("P1", main.getString("PROD_ID", null));
        assertFalse(main.getBoolean("SCREENSHOT", true));
        main.remove("PROD_ID");
        assertFalse(new SharePreferenceManager(context).contains("PROD_ID"));
    }

    @Test
    public void byteValuesAreKeptByKeyInTheDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(PhoneDatabaseUtil.getPreference(context, "LOGIN_VAR_CHECK"));
        assertTrue(PhoneDatabaseUtil.setPreference(context, "LOGIN_VAR_CHECK", "0".getBytes()));
        assertTrue(PhoneDatabaseUtil.setPreference(context, "LOGIN_VAR_CHECK", "1".getBytes()));
        PhoneDatabaseUtil.saveDataToSQLlite(context, "FBSMKEY", new byte[] {1, 2, 3});
        assertArrayEquals("1".getBytes(), PhoneDatabaseUtil.getPreference(context, "LOGIN_VAR_CHECK"));
        assertArrayEquals(new byte[] {1, 2, 3}, PhoneDatabaseUtil.getPreference(context, "FBSMKEY"));
    }

    @Test
    public void switchingEncryptionOnFlagsTheTransferForTheLogin() {
        Context context = RuntimeEnvironment.getApplication();
        SharePreferenceManager pref = new SharePreferenceManager(context);
        pref.loadPreference();
        PhoneDatabaseUtil.checkDelayTransferEncrypt(context, false);
        assertFalse(pref.getBoolean("custom.transfer", false));
        PhoneDatabaseUtil.checkDelayTransferEncrypt(context, true);
        assertTrue(StorageInfo.getInstance().enableEncrypt);
        assertTrue(pref.getBoolean("custom.transfer", false));
    }
}
