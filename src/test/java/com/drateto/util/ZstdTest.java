package com.drateto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drateto.network.RD2Smart;
import com.github.luben.zstd.ZstdOutputStream;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** Zstandard bodies of the RD2 smart telegrams and of the quote sockets' replies. */
public class ZstdTest {

    private static final byte[] MSG = "{\"codes\":[\"2330\",\"2317\",\"2454\",\"2330\",\"2317\",\"2454\"]}"
            .getBytes(StandardCharsets.UTF_8);

    @Test
    public void compressedRequestCarriesBothLengthsAndReadsBack() {
        byte[] packet = RD2Smart.generatePacket(RD2Smart.GET_ITEM_DATA_REQ, MSG, 7, true);
        // 25-byte header: 4 marker bytes, package length, PH size, body length (8), original length (10)
        byte[] body = Arrays.copyOfRange(packet, 25, packet.length);
        ByteBuffer header = ByteBuffer.wrap(packet);
        assertEquals(body.length, header.getShort(8));
        assertEquals(MSG.length, header.getShort(10));
        assertArrayEquals(MSG, RD2Smart.getInstance().decompress(body));
    }

    @Test
    public void streamedFramesWithoutSizeAreReadAndBrokenDataGivesNull() throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try (ZstdOutputStream out = new ZstdOutputStream(frame)) {
            out.write(MSG);
        }
        assertArrayEquals(MSG, Zstd.decompress(frame.toByteArray()));
        // RD2Smart answers null for data that is no zstd frame
        assertNull(RD2Smart.getInstance().decompress(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
    }
}
