package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The error replies of a Peter-framed query/TP reply (DratetoParser.getTelegramData): the
 * gateway's refusal, the Peter server's error record, and the size and zlib checks.
 */
@RunWith(RobolectricTestRunner.class)
public class DratetoParserTest {

    @Test
    public void errorRepliesCarryTheirCodeAndText() throws Exception {
        DratetoParser parser = new DratetoParser();

        // gateway refuses: int code, then its text
        TelegramData refused = parser.getTelegramData(pack(110000, bytes(le(-101), utf8("權限不足"))));
        assertEquals(-101, refused.gatewayCode);
        assertEquals("(-101)權限不足", refused.message);
        assertFalse(refused.isSuccess());

        // uncompressed (110100) reply whose flag byte 0 makes it an error record:
        // id "W7006" NUL padded, flag 0, int code -5, int text length, text
        byte[] text = utf8("帳號錯誤");
        byte[] inner = bytes(utf8("W7006\0\0\0\0\0"), new byte[]{0}, le(-5), le(text.length), text);
        TelegramData error = parser.getTelegramData(pack(110100, bytes(le(0), le(0), inner)));
        assertEquals("W7006", error.telegramID);
        assertEquals(-5, error.peterCode);
        assertEquals("(-5)帳號錯誤", error.message);
        assertNull(error.content);

        // a declared original size over 9,999,999 is refused before anything is unpacked
        TelegramData tooLarge = parser.getTelegramData(pack(110000, bytes(le(0), le(10000000), new byte[]{1, 2, 3})));
        assertEquals(-8889, tooLarge.peterCode);

        // data that is not zlib
        TelegramData broken = parser.getTelegramData(pack(110000, bytes(le(0), le(20), utf8("not zlib data"))));
        assertEquals(-8888, broken.peterCode);
    }

    private static DratetoPackage pack(int messageType, byte[] content) {
        DratetoPackage p = new DratetoPackage();
        p.serverName = "S";
        p.packageHeader = new int[]{7, content.length, messageType};
        p.content = content;
        return p;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    private static byte[] bytes(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }
}
