package com.drateto.network;

import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.telegram.utility.MTFTelegram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * Byte helpers and the outgoing frames of the socket protocols (the mirror of what DratetoSocket
 * reads). Integers and shorts are little-endian, as in the frames the servers send.
 *
 * Peter frame (query "S"/"E"/..., push "P"/"e"/..., TP "p"/"IPx"): "%9(@" + int packageNo +
 * int bodyLength + int messageType + body.
 * - query/TP request (type 100100): body = 10 bytes telegram type (Command.telegramType, ASCII,
 *   NUL padded) + int timeout (ms) + the telegram text (UTF-8).
 * - echo (type 1999): empty body (push servers: packageNo 0).
 * - push register/deregister (type Command.command: 1 / 3): body = the telegram text.
 * - TP push subscription (type tag): body = "PID=<prodID>;SUB=<accounts>;".
 *
 * RDX frame: int totalLength + records of [int length][short routeId][length-2 bytes].
 * - route 0x8000+service: session control, content 0x02 connect (service 1 auth, 2 push merge,
 *   3 push batch, 4 D2Q); route 0x8000 content 0x04: heartbeat.
 * - route 1: authorization, content = telegram; route 4: D2Q, content = "Sno: n\r\nTimeout: t\r\n\r\n"
 *   + telegram; routes 2/3: push, content = int packageNo + telegram.
 */
public class TelegramUtility {
    private static final byte[] PETER_MARK = {'%', '9', '(', '@'};

    public static int getIntegerFromBytes(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
    }

    public static int getShortFromBytes(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8));
    }

    public static byte[] getBytesFromInteger(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    private static byte[] getBytesFromShort(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static String readString(byte[] data) {
        return data == null ? "" : readString(data, 0, data.length);
    }

    /**
     * UTF-8 text of the range, trimmed; "" when the range is out of bounds.
     */
    public static String readString(byte[] data, int offset, int length) {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, offset, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException ex) {
            return "";
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static byte[] readBytes(byte[] data, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(data, offset, b, 0, length);
        return b;
    }

    private static byte[] getBytes(String text) {
        try {
            return text == null ? new byte[0] : text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    /**
     * zlib (deflate) data to its original length.
     */
    public static byte[] uncompress(byte[] data, int length) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        byte[] out = new byte[length];
        int count = 0;
        while (count < length && !inflater.finished()) {
            int n = inflater.inflate(out, count, length - count);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            count += n;
        }
        inflater.end();
        if (count != length) {
            throw new Exception("uncompress: " + count + " of " + length + " bytes");
        }
        return out;
    }

    /**
     * zlib (deflate) data from offset to its end, of unknown original length.
     */
    public static byte[] decompress(byte[] data, int offset) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, data.length - offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    public static byte[] ungzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The phone's time corrected by the server margin, as yyyyMMddHHmmss.
     */
    public static String getPhoneDateTime(long dateTimeMargin) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + dateTimeMargin));
    }

    /**
     * A server time (yyyyMMddHHmmss, further characters ignored) in milliseconds; the phone's time
     * when it can't be read, so the margin becomes 0.
     */
    public static long getUTC(String dateTime) {
        try {
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < dateTime.length() && digits.length() < 14; i++) {
                char c = dateTime.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(digits.toString()).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    private static byte[] getPeterFrame(int packageNo, int messageType, byte[] body) {
        byte[] b = new byte[16 + body.length];
        System.arraycopy(PETER_MARK, 0, b, 0, 4);
        System.arraycopy(getBytesFromInteger(packageNo), 0, b, 4, 4);
        System.arraycopy(getBytesFromInteger(body.length), 0, b, 8, 4);
        System.arraycopy(getBytesFromInteger(messageType), 0, b, 12, 4);
        System.arraycopy(body, 0, b, 16, body.length);
        return b;
    }

    public static byte[] getCommandWrap(Command cmd, int timeout) {
        byte[] telegram = getBytes(cmd.telegram);
        byte[] body = new byte[14 + telegram.length];
        byte[] type = getBytes(cmd.telegramType);
        System.arraycopy(type, 0, body, 0, Math.min(10, type.length));
        System.arraycopy(getBytesFromInteger(timeout), 0, body, 10, 4);
        System.arraycopy(telegram, 0, body, 14, telegram.length);
        return getPeterFrame(cmd.packageNo, Network.C_S_THIRDPARTY_GETEX, body);
    }

    public static byte[] getEchoCommandWrap(int packageNo) {
        return getPeterFrame(packageNo, Network.C_S_ECHO, new byte[0]);
    }

    public static byte[] getPushEchoCommandWrap() {
        return getPeterFrame(0, Network.C_S_ECHO, new byte[0]);
    }

    public static byte[] getPushCommandWrap(Command cmd) {
        return getPeterFrame(cmd.packageNo, cmd.command, getBytes(cmd.telegram));
    }

    public static byte[] getPushTPCommandWrap(String cmd, String token, int tag) {
        return getPeterFrame(0, tag, getBytes("PID=" + cmd + ";SUB=" + token + ";"));
    }

    public static byte[] getMTFHeartbeatCommandWrap() {
        return MTFTelegram.getHeartbeatCommandWrap();
    }

    public static byte[] getBRAUMHeartbeatCommandWrap() {
        return BraumTelegram.getHeartbeatCommandWrap();
    }

    private static int getRDXRoute(String serverType) {
        if (serverType.equals("RDX_AUTH_SERVICE"))
            return 1;
        if (serverType.equals("RDX_PUSH_MERGE_SERVICE"))
            return 2;
        if (serverType.equals("RDX_PUSH_BATCH_SERVICE"))
            return 3;
        return 4;
    }

    private static byte[] getRDXFrame(int routeId, byte[] content) {
        byte[] b = new byte[10 + content.length];
        System.arraycopy(getBytesFromInteger(6 + content.length), 0, b, 0, 4);
        System.arraycopy(getBytesFromInteger(2 + content.length), 0, b, 4, 4);
        System.arraycopy(getBytesFromShort(routeId), 0, b, 8, 2);
        System.arraycopy(content, 0, b, 10, content.length);
        return b;
    }

    public static byte[] getRDXSessionConnectCommandWrap(String serverType) {
        return getRDXFrame(0x8000 + getRDXRoute(serverType), new byte[]{0x02});
    }

    public static byte[] getRDXHeartbeatCommandWrap() {
        return getRDXFrame(0x8000, new byte[]{0x04});
    }

    public static byte[] getRDXAuthCommandWrap(Command cmd) {
        return getRDXFrame(1, getBytes(cmd.telegram));
    }

    public static byte[] getRDXD2QCommandWrap(Command cmd, int timeout) {
        return getRDXFrame(4, getBytes("Sno: " + cmd.packageNo + "\r\nTimeout: " + timeout + "\r\n\r\n" + cmd.telegram));
    }

    public static byte[] getRDXPushCommandWrap(Command cmd, boolean isBatch) {
        byte[] telegram = getBytes(cmd.telegram);
        byte[] content = new byte[4 + telegram.length];
        System.arraycopy(getBytesFromInteger(cmd.packageNo), 0, content, 0, 4);
        System.arraycopy(telegram, 0, content, 4, telegram.length);
        return getRDXFrame(isBatch ? 3 : 2, content);
    }

    public static void setRDXSessionConnect(DratetoSocket socket, String serverType, boolean connect) {
        setRDXSessionConnect(socket, getRDXRoute(serverType), connect);
    }

    /**
     * Marks the session of one RDX service (route 1 auth, 2 push merge, 3 push batch, 4 D2Q).
     */
    public static void setRDXSessionConnect(DratetoSocket socket, int route, boolean connect) {
        if (socket == null)
            return;
        if (route == 1)
            socket.isAuthSessionConnect = connect;
        else if (route == 2)
            socket.isPushMergeSessionConnect = connect;
        else if (route == 3)
            socket.isPushBatchSessionConnect = connect;
        else if (route == 4)
            socket.isD2QSessionConnect = connect;
    }
}
