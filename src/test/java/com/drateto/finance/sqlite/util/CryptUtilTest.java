package com.drateto.finance.sqlite.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CryptUtil's pairs over the app's native library (loaded at the app's start): what is stored
 * encrypted reads back as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptUtilTest {

    @Test
    public void encryptedValuesReadBackAsTheyWere() {
        byte[] plain = "帳號 A123456789\n密碼".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = CryptUtil.encryptByte(plain);
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, CryptUtil.decryptByte(sealed));

        String hex = CryptUtil.encryptString("A123456789");
        assertTrue(hex, hex.matches("[0-9A-Fa-f]+"));
        assertNotEquals("A123456789", hex);
        assertEquals("A123456789", CryptUtil.decryptString(hex));
    }

    @Test
    public void encByteAndEncStringFollowTheEncryptSwitch() {
        StorageInfo storage = StorageInfo.getInstance();
        boolean was = storage.enableEncrypt;
        try {
            byte[] plain = "0".getBytes(StandardCharsets.UTF_8);
            storage.enableEncrypt = true;
            byte[] sealed = CryptUtil.encByte(plain);
            assertFalse(Arrays.equals(plain, sealed));
            assertArrayEquals(plain, CryptUtil.decByte(sealed));
            assertEquals("ACCOUNTLIST", CryptUtil.decString(CryptUtil.encString("ACCOUNTLIST")));

            storage.enableEncrypt = false;
            assertSame(plain, CryptUtil.encByte(plain));
            assertEquals("ACCOUNTLIST", CryptUtil.encString("ACCOUNTLIST"));
        } finally {
            storage.enableEncrypt = was;
        }
    }
}
