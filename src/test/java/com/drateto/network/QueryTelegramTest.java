package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A quote query as the app makes it: FunctionTelegram builds GETSTK, PublishTelegram sends it
 * through NetworkManager, the socket frames it (TelegramUtility) to a local server; the server's
 * reply comes back through DratetoSocket's frame reader, DratetoParser and ParserTelegram.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryTelegramTest {

    @Test
    public void getStkQueryIsSentFramedAndItsReplyReadBack() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            manager.setup(RuntimeEnvironment.getApplication());
            Hashtable<String, ArrayList<String>> table = new Hashtable<>();
            table.put("S", new ArrayList<>(Arrays.asList("127.0.0.1:" + server.getLocalPort())));
            manager.setServerIP(table);
            manager.connect("S");

            server.setSoTimeout(10000);
            Socket peer = server.accept();
            peer.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(peer.getInputStream());
            // the socket's first words: an echo (type 1999, no body)
            int[] echo = readHeader(in);
            assertEquals(1999, echo[2]);
            assertEquals(0, echo[1]);
            // the socket takes queries once it counts itself connected (its writer may send the echo a moment before)
            for (int i = 0; i < 500 && !manager.isConnect("S"); i++) {
                Thread.sleep(10);
            }

            BlockingQueue<TelegramData> replies = new LinkedBlockingQueue<>();
            int packageNo = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK("2330"), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    replies.add(telegramData);
                }

                @Override
                public void callbackTimeout() {
                }
            });
            assertTrue("package number " + packageNo, packageNo > 0);

            int[] header = readHeader(in);
            assertEquals(packageNo, header[0]);
            assertEquals(100100, header[2]);
            byte[] body = new byte[header[1]];
            in.readFully(body);
            // 10 bytes telegram type (none for quotes), int timeout 2500 ms, then the telegram
            assertEquals(0, body[0]);
            assertEquals(2500, le(body, 10));
            String telegram = new String(body, 14, body.length - 14, StandardCharsets.UTF_8);
            assertTrue(telegram, telegram.startsWith("FUN=GETSTK;S=2330;F="));

            // reply: compressed gateway frame (status 0, original size, zlib) of
            // "GETSTK" NUL-padded to 10 bytes, flag 1, records
            ByteArrayOutputStream inner = new ByteArrayOutputStream();
            inner.write("GETSTK\0\0\0\0".getBytes(StandardCharsets.US_ASCII));
            inner.write(1);
            inner.write("code=2330\tname=台積電\tdeal=612.5\n".getBytes(StandardCharsets.UTF_8));
            byte[] plain = inner.toByteArray();
            Deflater deflater = new Deflater();
            deflater.setInput(plain);
            deflater.finish();
            byte[] zipped = new byte[plain.length + 64];
            int zippedLength = deflater.deflate(zipped);
            ByteArrayOutputStream gateway = new ByteArrayOutputStream();
            gateway.write(le(0));
            gateway.write(le(plain.length));
            gateway.write(zipped, 0, zippedLength);

            OutputStream out = peer.getOutputStream();
            out.write('x'); // a stray byte before the marker: the reader resyncs
            out.write("%9(@".getBytes(StandardCharsets.US_ASCII));
            out.write(le(packageNo));
            out.write(le(gateway.size()));
            out.flush();
            Thread.sleep(50); // the rest arrives later: the reader waits for the whole body
            out.write(le(110000));
            out.write(gateway.toByteArray());
            out.flush();

            TelegramData reply = replies.poll(10, TimeUnit.SECONDS);
            assertNotNull("no reply reached the callback", reply);
            assertEquals(0, reply.gatewayCode);
            assertEquals("GETSTK", reply.telegramID);
            STKItemArray items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, reply.content);
            assertEquals(1, items.count);
            assertEquals("2330", items.list.get(0).code);
            assertEquals("台積電", items.list.get(0).name);
            assertEquals("612.5", items.list.get(0).deal);
            peer.close();
        } finally {
            manager.removeSocket("S");
        }
    }

    private static int[] readHeader(DataInputStream in) throws Exception {
        byte[] mark = new byte[4];
        in.readFully(mark);
        assertEquals("%9(@", new String(mark, StandardCharsets.US_ASCII));
        byte[] header = new byte[12];
        in.readFully(header);
        return new int[]{le(header, 0), le(header, 4), le(header, 8)};
    }

    private static int le(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
    }

    private static byte[] le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
