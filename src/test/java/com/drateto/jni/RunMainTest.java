package com.drateto.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drateto.mls.DratetoApplication;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's native library (stand-in stubs/native/drateto_jni.c), loaded by DratetoApplication's
 * start through RunMain.Load: what each encrypting function of a pair makes, its pair turns back.
 */
@RunWith(RobolectricTestRunner.class)
public class RunMainTest {

    private static final byte[] PLAIN = "自選股 2330,2317;0050 — group 1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void applicationLoadsTheLibraryAndEachPairRoundTrips() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DratetoApplication);
        assertTrue(RunMain.Load(RuntimeEnvironment.getApplication()));

        roundTrip(RunMain.Encrypt(PLAIN, KEY), c -> RunMain.Decrypt(c, KEY, 0));
        roundTrip(RunMain.XOR_Encrypt(PLAIN, KEY, 0), c -> RunMain.XOR_Decrypt(c, KEY, 0));
        roundTrip(RunMain.XOR_Encrypt2(PLAIN, KEY, 0), c -> RunMain.XOR_Decrypt2(c, KEY));
        roundTrip(RunMain.Encrypt_cbc(PLAIN, KEY), c -> RunMain.Decrypt_cbc(c, KEY, 0));
        roundTrip(RunMain.Encrypt_cbc_public(PLAIN), RunMain::Decrypt_cbc_public);
        roundTrip(RunMain.Encrypt_Public_Fast(PLAIN), RunMain::Decrypt_Public_Fast);
        roundTrip(RunMain.Encrypt_Sec_Fast(PLAIN), RunMain::Decrypt_Sec_Fast);
        roundTrip(RunMain.CustomGroupENC(PLAIN), RunMain::CustomGroupDEC);
        roundTrip(RunMain.pkEncByte(PLAIN, KEY, null, ""), c -> RunMain.pkDecByte(c, KEY, null, ""));
        // text pair: Encrypt(String...) and d
        byte[] sealed = RunMain.Encrypt("A123456789", "secret", 1);
        assertEquals("A123456789", RunMain.d(sealed, "secret".getBytes(StandardCharsets.UTF_8), 1));
    }

    private interface Open {
        byte[] apply(byte[] sealed);
    }

    private static void roundTrip(byte[] sealed, Open open) {
        assertFalse("encrypted bytes equal the plain bytes", Arrays.equals(PLAIN, sealed));
        assertArrayEquals(PLAIN, open.apply(sealed));
    }
}
