// Stand-in for the frame layer of the quote (S), push (P) and trade (p) servers the app connects to:
// the "Peter" frame "%9(@" + little-endian int32 packageNo, bodyLength, messageType + body, as
// com.drateto.network.DratetoSocket reads it and com.drateto.network.TelegramUtility writes it.
package com.drateto.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PeterFrame {
    public static final int ECHO = 1999;
    public static final int QUERY = 100100;
    public static final int REPLY = 110100;
    public static final int PUSH = 107;
    public static final int REG = 1;
    public static final int DEREG = 3;

    public final int packageNo;
    public final int messageType;
    public final byte[] body;

    public PeterFrame(int packageNo, int messageType, byte[] body) {
        this.packageNo = packageNo;
        this.messageType = messageType;
        this.body = body;
    }

    static int getInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    static void putInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    /** The next frame, skipping bytes up to the marker; null at the end of the stream. */
    public static PeterFrame read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] mark = {'%', '9', '(', '@'};
        int matched = 0;
        while (matched < 4) {
            int c = din.read();
            if (c < 0) return null;
            matched = c == mark[matched] ? matched + 1 : (c == mark[0] ? 1 : 0);
        }
        byte[] head = new byte[12];
        din.readFully(head);
        int length = getInt(head, 4);
        if (length < 0 || length > 9999998) throw new IOException("bad body length " + length);
        byte[] body = new byte[length];
        din.readFully(body);
        return new PeterFrame(getInt(head, 0), getInt(head, 8), body);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('%'); out.write('9'); out.write('('); out.write('@');
        putInt(out, packageNo);
        putInt(out, body.length);
        putInt(out, messageType);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** Telegram type (10 bytes, NUL padded) of a query/TP request. */
    public String requestType() {
        int end = 0;
        while (end < 10 && end < body.length && body[end] != 0) end++;
        return new String(body, 0, end, StandardCharsets.UTF_8);
    }

    /** Telegram text of a query/TP request (after type and timeout) or of a push request. */
    public String requestText() {
        if (messageType == QUERY) {
            return body.length <= 14 ? "" : new String(body, 14, body.length - 14, StandardCharsets.UTF_8);
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] payloadHead(String id, int flag) {
        byte[] head = new byte[11];
        byte[] idBytes = id.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(idBytes, 0, head, 0, Math.min(9, idBytes.length));
        head[10] = (byte) flag;
        return head;
    }

    /** Reply frame (type 110100, gateway code 0) carrying content under the telegram id. */
    public static PeterFrame reply(int packageNo, String id, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putInt(out, 0);
        putInt(out, 0);
        byte[] head = payloadHead(id, 1);
        out.write(head, 0, head.length);
        out.write(content, 0, content.length);
        return new PeterFrame(packageNo, REPLY, out.toByteArray());
    }

    public static PeterFrame reply(int packageNo, String id, String content) {
        return reply(packageNo, id, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Reply frame carrying an error code and text (flag 0). */
    public static PeterFrame error(int packageNo, String id, int code, String message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putInt(out, 0);
        putInt(out, 0);
        byte[] head = payloadHead(id, 0);
        out.write(head, 0, head.length);
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        putInt(out, code);
        putInt(out, text.length);
        out.write(text, 0, text.length);
        return new PeterFrame(packageNo, REPLY, out.toByteArray());
    }

    /** Echo answer: the server time segment 'T' yyyyMMddHHmmss 0x02. */
    public static PeterFrame echo(int packageNo) {
        String time = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date());
        byte[] t = ("T" + time).getBytes(StandardCharsets.US_ASCII);
        byte[] body = new byte[t.length + 1];
        System.arraycopy(t, 0, body, 0, t.length);
        body[t.length] = 0x02;
        return new PeterFrame(packageNo, ECHO, body);
    }

    /** "FUN=X;K=V;..." (or "|>FUN=X|>K=V|>") to a map; FUN under "FUN". */
    public static java.util.LinkedHashMap<String, String> fields(String telegram) {
        java.util.LinkedHashMap<String, String> map = new java.util.LinkedHashMap<String, String>();
        String sep = telegram.contains("|>") ? "\\|>" : ";";
        for (String part : telegram.split(sep)) {
            int i = part.indexOf('=');
            if (i > 0) map.put(part.substring(0, i).trim(), part.substring(i + 1));
        }
        return map;
    }
}
