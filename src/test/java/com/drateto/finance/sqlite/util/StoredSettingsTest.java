package com.drateto.finance.sqlite.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings the app keeps: preferences written by one screen and read by another
 * (SharePreferenceManager), and byte values kept by key in the database (PhoneDatabaseUtil), which
 * the app (R.bool.encrypt) stores encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {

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
    public void plainValuesOfAnOlderVersionAreEncryptedOnceByTheLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // stored by a version without encryption
        StorageInfo.getInstance().enableEncrypt = false;
        PhoneDatabaseUtil.setPreference(context, "ACCOUNTLIST_P1", "A1".getBytes());
        // the start of this version (R.bool.encrypt) flags the rewrite for the login
        PhoneDatabaseUtil.checkDelayTransferEncrypt(context, true);
        SharePreferenceManager pref = new SharePreferenceManager(context);
        pref.loadPreference();
        assertTrue(pref.getBoolean("custom.transfer", false));
        // stored by this version before its login
        PhoneDatabaseUtil.setPreference(context, "ACCOUNTLIST_P2", "A2".getBytes());
        // LoginManager.transferSharePreference at the program start
        PhoneDatabaseUtil.sharePreferenceEncryptTransfer(context, pref);
        assertTrue(StorageInfo.getInstance().enableEncrypt);
        pref.remove("custom.transfer");
        assertArrayEquals("A1".getBytes(), PhoneDatabaseUtil.getPreference(context, "ACCOUNTLIST_P1"));
        assertArrayEquals("A2".getBytes(), PhoneDatabaseUtil.getPreference(context, "ACCOUNTLIST_P2"));
        // the next start does not flag it again
        PhoneDatabaseUtil.checkDelayTransferEncrypt(context, true);
        assertFalse(pref.getBoolean("custom.transfer", false));
    }
}
