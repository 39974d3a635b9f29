package com.drateto.securities.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Orders are signed with the user's stored certificate; an expired certificate (or the wrong
 * password) signs nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateUtilityTest {

    private static final String UID = "A123456789";

    @Test
    public void orderIsSignedWithTheStoredCertificate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String pid = ACCInfo.getInstance().getTPProdID();
        store(context, pid, "pw1", day(365));

        String sign = AccountUtility.getSignData(context, UID, "2330|B|1000|612.5");
        // SHA256withRSA under a 2048-bit key: 256 bytes
        assertEquals(256, Base64.getDecoder().decode(sign).length);
        assertTrue(CertificateUtility.checkCertSerialExit(context, pid, UID));
    }

    @Test
    public void expiredCertificateOrWrongPasswordSignsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String pid = ACCInfo.getInstance().getTPProdID();
        String[] keySet = store(context, pid, "pw1", day(0));
        // valid through its last day
        CertificateUtility.signIn(context, pid, UID, "2330|B|1000");

        DB_Utility.saveCert(context, pid, UID, UID, "pw1", day(-1), keySet[1], keySet[0].getBytes(StandardCharsets.UTF_8), "TWCA");
        assertTrue(DB_Utility.CheckCAOverTime(context, pid, UID));
        refused(context, pid);
        assertEquals("", AccountUtility.getSignData(context, UID, "2330|B|1000"));

        DB_Utility.saveCert(context, pid, UID, UID, "pw2", day(30), keySet[1], keySet[0].getBytes(StandardCharsets.UTF_8), "TWCA");
        refused(context, pid);
    }

    private static void refused(Context context, String pid) {
        try {
            CertificateUtility.signIn(context, pid, UID, "2330|B|1000");
            fail("signed");
        } catch (SignCAException expected) {
        }
    }

    private static String[] store(Context context, String pid, String password, String expiration) throws Exception {
        String[] keySet = CertificateUtility.newKeySet(password);
        assertTrue(DB_Utility.saveCert(context, pid, UID, UID, password, expiration, keySet[1],
                keySet[0].getBytes(StandardCharsets.UTF_8), "TWCA"));
        return keySet;
    }

    /** today plus days, as yyyyMMdd */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }
}
