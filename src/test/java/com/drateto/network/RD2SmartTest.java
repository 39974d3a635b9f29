package com.drateto.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * An RD2 ("WS") reply whose header marks its body zstd-compressed is handed on decompressed.
 */
public class RD2SmartTest {

    @Test
    public void compressedReplyIsReadDecompressed() {
        byte[] json = "{\"STG\":[{\"id\":\"S01\",\"codes\":[\"2330\",\"2317\",\"2330\",\"2317\"]}]}".getBytes(StandardCharsets.UTF_8);
        byte[] frame = com.github.luben.zstd.Zstd.compress(json);

        DratetoPackage.RD2Header header = new DratetoPackage.RD2Header();
        header.message_id = RD2Smart.STRATEGY_MATCH_ACK;
        header.serial_no = 42;
        header.compress = 1;
        header.body_len = frame.length;
        header.body_org_len = json.length;
        TelegramData data = RD2Smart.getInstance().getTelegramData(header, frame);

        assertArrayEquals(json, data.content);
        assertEquals(42, data.packageNo);
        assertEquals(1030, data.ack.message_id);
    }
}
