/*
 * Keeps one TLS connection per connect() call on a background reader thread (TLSMain), which
 * connects either directly or through a SOCKS proxy, starts a writer thread and then reads framed
 * packets until it is stopped. write() puts outgoing bytes on writeQueue: requests for the servers
 * "tfb" and "braum" are queued unchanged, and all others get an 8-byte marker-and-length header
 * first. Incoming framing depends on serverType. MTF_SERVER and BRAUM_SERVER frames carry a 4-byte
 * marker and a 10-byte header, and each is matched by serial number to a pending Command in
 * callbackTable; any other type uses two 4-byte markers and a 12-byte little-endian header.
 * Connection flags live on the current TLSMain, and the outer getters and setters reach them
 * through tlsMain, falling back to defaults when it is null.
 */
package com.drateto.network;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.jni.RunMain;
import com.drateto.util.IOUtility;
import com.drateto.util.Zstd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DratetoTlsSyncSocketV2 extends DratetoSocket {

    private static final boolean isDev = true;

    /**
     * Built once in the constructor and reused by every connect(); a failure while building it is
     * only printed, which leaves the field null.
     */
    private TLSSocketFactory tlsSocketFactory;

    /**
     * The worker for the current connection; connect() replaces it and disconnect()/release() set
     * it to null, so every accessor checks it for null first.
     */
    protected TLSMain tlsMain;

    public DratetoTlsSyncSocketV2(Context context, ISocketListener listener) {
        super(context, listener);
        try {
            tlsSocketFactory = new TLSSocketFactory();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no connection.
     */
    @Override
    public long beforeSendEchoTime() {
        return tlsMain != null ? tlsMain.beforeSendEchoTime : 0;
    }

    @Override
    public boolean checkConnected() {
        return tlsMain != null ? tlsMain.checkConnected : false;
    }

    @Override
    public void connect() {
        // The public key comes from the file "pcoms_pk.txt" and is passed to the factory only when
        // it is non-empty; otherwise the factory keeps whatever key it already had.
        String publicKey = IOUtility.readString(IOUtility.loadFile(context, "pcoms_pk.txt"));
        if (!TextUtils.isEmpty(publicKey))
            TLSSocketFactory.setPublicKey(publicKey);

        tlsMain = null;
        tlsMain = new TLSMain();
        // The new TLSMain runs on its own thread, and its id is that thread's id.
        Thread t = new Thread(tlsMain);
        t.start();
        tlsMain.id = t.getId();

        if (debugLog)
            Logger.log("[" + tlsMain.id + "]DratetoTlsSyncSocketV2(" + serverName + ") isConnected == " + isConnected() + "; running == " + isRunning());
    }

    @Override
    public void disconnect() {
        // Unlike release(), this path notifies the listener, because TLSMain.disconnect() calls
        // release() and then reports the status change.
        Logger.log("[" + getId() + "][" + serverName + "]DratetoTlsSyncSocketV2: disconnect()");
        if (tlsMain != null)
            tlsMain.disconnect();
        tlsMain = null;
    }

    @Override
    public boolean hasReceiveEcho() {
        // Defaults to true when there is no connection, while the other flag getters default to
        // false.
        return tlsMain != null ? tlsMain.hasReceiveEcho : true;
    }

    @Override
    public boolean isConnected() {
        return (tlsMain != null && tlsMain.isConnected);
    }

    @Override
    public boolean isRunning() {
        return (tlsMain != null && tlsMain.running);
    }

    @Override
    public boolean isThreadActive() {
        // Gives the same result as isRunning(), since isRunning() already checks tlsMain for null.
        return tlsMain != null && isRunning();
    }

    @Override
    public void notifyNetworkStateChange() {
        if (listener != null) {
            // Only reports this socket to the listener; no connection state is changed here.
            Logger.log("[" + this.getId() + "][" + this.serverName + "] notify network status change from echo time out");
            listener.onNetworkStatusChanged(this);
        }
    }

    @Override
    public void release() {
        // Closes the connection without notifying the listener, because TLSMain.release() does not
        // call it.
        if (tlsMain != null)
            Logger.log("[" + tlsMain.id + "][" + serverName + "] release()");

        if (tlsMain != null)
            tlsMain.release();

        tlsMain = null;
    }

    @Override
    public void setBeforeSendEchoTime(long time) {
        // These setters do nothing when there is no connection, so a value set before connect() is
        // lost.
        if (tlsMain != null)
            tlsMain.beforeSendEchoTime = time;
    }

    @Override
    public void setCheckConnected(boolean checkConnected) {
        if (tlsMain != null)
            tlsMain.checkConnected = checkConnected;
    }

    @Override
    public void setConnected(boolean isConnected) {
        if (tlsMain != null)
            tlsMain.isConnected = isConnected;

    }

    @Override
    public void setHasReceiveEcho(boolean hasReceiveEcho) {
        if (tlsMain != null)
            tlsMain.hasReceiveEcho = hasReceiveEcho;
    }


    @Override
    public boolean write(byte[] aReq) {
        // Returns false unless the connection is both connected and running; otherwise it returns
        // the result of offering the bytes to writeQueue.
        if (isConnected() && isRunning()) {

            // Requests for "tfb" and "braum" are queued as given, with no 8-byte header added.
            if (serverName.equals("tfb")) {
                Logger.log("[" + serverName + "]==write==" + aReq.length);
                return writeQueue.offer(aReq);
            }

            if (serverName.equals("braum")) {
                Logger.log("[" + serverName + "]==write==" + aReq.length);
                return writeQueue.offer(aReq);
            }


            int len = aReq.length;
            byte[] buffer = new byte[len + 8];

            // header: 0x21 0x40 0x23 0x24, then the body length (big-endian), then the body
            buffer[0] = 0x21;
            buffer[1] = 0x40;
            buffer[2] = 0x23;
            buffer[3] = 0x24;
            // For example, a 300-byte request gets bytes 4 to 7 set to 00 00 01 2C, and the queued
            // array is 308 bytes long.
            buffer[4] = (byte) ((len >> 24) & 0xff);
            buffer[5] = (byte) ((len >> 16) & 0xff);
            buffer[6] = (byte) ((len >> 8) & 0xff);
            buffer[7] = (byte) (len & 0xff);

            System.arraycopy(aReq, 0, buffer, 8, aReq.length);

            return writeQueue.offer(buffer);
        } else
            return false;
    }

    /**
     * Runs the reader loop for one connection and owns its socket and streams; release() clears
     * these, and both the reader and writer loops stop on the running flag.
     */
    protected class TLSMain extends Main {

        public long id;
        private Socket socket;
        private InputStream is;
        private OutputStream os;

        protected TLSMain() {
            super();
        }

        /**
         * Throws any Throwable unchanged, checked or not, and never returns; callers write "throw
         * rethrowUnchecked(ex)" so the compiler sees that the path ends.
         */
        private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
            throw (T) ex;
        }

        /**
         * Parses the 10-byte big-endian header: a 4-byte serial, a compress byte, a crypt byte and
         * a 4-byte body length. For example, 00 00 00 07 02 03 00 00 00 40 gives serial 7, zstd,
         * crypt 3 and a 64-byte body.
         */
        private void pMtf(InputStream is) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(14);

            byte[] headerBytes = readFully(is, 10);

            buffer.put(headerBytes);
            ((Buffer) buffer).flip();

            int sn = buffer.getInt();
            byte compress = buffer.get();
            byte crypt = buffer.get();
            int bodyLength = buffer.getInt();

            ((Buffer) buffer).clear();

            byte[] body = readFully(is, bodyLength);
            DratetoPackage p = new DratetoPackage();
            // An empty body returns before the callback lookup, so any command waiting on this
            // serial stays in callbackTable.
            if (body.length == 0) {
                return;
            }

            Command command = null;

            DratetoPackage.MTFHeader mtfHeader = new DratetoPackage.MTFHeader();
            mtfHeader.serial_no = sn;
            mtfHeader.compress = compress;
            mtfHeader.crypt = crypt;
            mtfHeader.body_len = bodyLength;


            // callbackTable is keyed by the serial as a decimal string, and the entry is removed
            // on the first reply, so a second reply with the same serial finds no command.
            String s = Integer.toString(sn);
            if (callbackTable.containsKey(s)) {
                command = callbackTable.get(s);
                callbackTable.remove(s);
            }
            // compress: 1 = gzip, 2 = zstd
            byte[] res = body;
            // Decompression runs before decryption, so a body is handled correctly only if the
            // sender encrypted first and then compressed.
            if (compress == 1) {
                res = TelegramUtility.ungzip(body);
            } else if (compress == 2) {
                res = Zstd.decompress(body);
            }

            // only crypt type 3 is decrypted here
            if (crypt == 3) {
                res = RunMain.pkDecByte(res, aesKey, null, "");
            }

            String json = IOUtility.readString(res);
            Logger.log(serverName + "==" + res);

            // messageId comes from the stored request, not from the reply; with no matching
            // command it stays -1 and falls to the default case, which then does nothing.
            int messageId = -1;
            if (command != null)
                messageId = command.reqMtf.message_id;

            try {
                Logger.log("receive==" + messageId + "==" + json);

            } catch (Exception e) {
                e.printStackTrace();
            }


            switch (messageId) {
                // A handshake reply counts as successful only when its code is "00000"; a missing
                // code reads as "MTFS" and does not match.
                case 1:
                    JSONObject newObj = null;
                    try {
                        newObj = new JSONObject(json);
                        String code = newObj.optString("code", "MTFS");
                        if (code.equals("00000")) {
                            isHandShake = true;
                        }
                    } catch (final JSONException ex) {
                        ex.printStackTrace();
                    }

                    p.serverName = serverName;
                    p.serverType = serverType;
                    // The listener gets the body exactly as read, before decompression and
                    // decryption, with a new header that holds only message_id.
                    p.content = body;
                    p.mtfHeader = new DratetoPackage.MTFHeader();
                    p.mtfHeader.message_id = messageId;
                    if (listener != null)
                        listener.onContent(p);

                    break;

                case 0:
                case 2:
                    // Replies to message ids 0 and 2 reach neither the listener nor a callback.
                    String str = IOUtility.readString(res);

                    try {
                        newObj = new JSONObject(str);

                        // the response code is read but not acted upon
                        newObj.optString("code", "MTFS");
                    } catch (final JSONException ex) {
                        ex.printStackTrace();
                    }

                    break;
                default:
                    // Every other message id gives the decoded bytes to the command's callback.
                    if (command != null) {
                        TelegramData data = new TelegramData();
                        data.content = res;
                        command.callback.callback(data);
                    }
                    break;
            }
        }

        @Override
        protected byte[] readFully(InputStream in, int size) throws IOException {
            try {
                // Lengths from 0 to 9999998 are accepted, and a size of 0 returns an empty array
                // without reading.
                if (size < 0 || size >= 9999999) {
                    throw new IOException("[" + serverName + "]==invalid package length: " + size);
                }
                byte[] res = new byte[size];
                int read;

                for (int offset = 0; offset != size; offset += read) {
                    read = in.read(res, offset, size - offset);
                    if (read == -1) {
                        throw new Exception("[" + serverName + "]==InputStream is close!");
                    }
                }
                return res;
            } catch (Throwable ex) {
                // This rethrows the end-of-stream Exception unchanged even though it is not an
                // IOException, and the catch (Exception) in run() handles it.
                throw rethrowUnchecked(ex);
            }
        }

        /**
         * Reads exactly size bytes from the is field with no bound check, so callers must check
         * the length first, as readPackage2 does.
         */
        private byte[] read(int size) throws Exception {
            byte[] res = new byte[size];
            int read;

            for (int offset = 0; offset != size; offset += read) {
                read = is.read(res, offset, size - offset);
                if (read == -1) {
                    if (debugLog)
                        Logger.log("[" + id + "]TLS::result == -1" + "serverName=" + serverName + "throw new Exception(InputStream is close!)");
                    throw new Exception("InputStream is close!");
                }
            }

            return res;
        }

        private void readPackage() throws Exception {
            if (!running)
                return;

            // The && stops at the first wrong byte and the call returns; the next loop pass then
            // looks for the marker again from the following byte, so the stream re-syncs on 21 40
            // 23 24.
            if (read(1)[0] == 0x21 && read(1)[0] == 0x40 && read(1)[0] == 0x23 && read(1)[0] == 0x24) {
                // Skips the 4-byte length that write() puts after the marker, since readPackage2
                // takes the body length from its own header.
                read(4);
                readPackage2();
            }
        }

        /**
         * Parses frames the same way as pMtf but routes them differently: replies to the listed
         * message ids get both the bytes and their string form, and all other ids are dropped.
         */
        private void pBraum(InputStream in) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(14);

            byte[] headerBytes = readFully(in, 10);

            buffer.put(headerBytes);
            ((Buffer) buffer).flip();

            int sn = buffer.getInt();
            byte compress = buffer.get();
            byte crypt = buffer.get();
            int bodyLength = buffer.getInt();

            ((Buffer) buffer).clear();

            byte[] body = readFully(in, bodyLength);
            if (body.length == 0) {
                return;
            }

            Command command = null;

            DratetoPackage.MTFHeader mtfHeader = new DratetoPackage.MTFHeader();
            mtfHeader.serial_no = sn;
            mtfHeader.compress = compress;
            mtfHeader.crypt = crypt;
            mtfHeader.body_len = bodyLength;

            String s = Integer.toString(sn);
            if (callbackTable.containsKey(s)) {
                command = callbackTable.get(s);
                callbackTable.remove(s);
            }

            // compress: 1 = gzip, 2 = zstd
            byte[] res = body;
            if (compress == 1) {
                res = TelegramUtility.ungzip(body);
            } else if (compress == 2) {
                res = Zstd.decompress(body);
            }

            // only crypt type 3 is decrypted here
            if (crypt == 3) {
                res = RunMain.pkDecByte(res, aesKey, null, "");
            }

            String json = IOUtility.readString(res);

            int messageId = -1;
            if (command != null)
                messageId = command.reqMtf.message_id;

            switch (messageId) {
                case 1:
                    JSONObject newObj = null;
                    try {
                        newObj = new JSONObject(json);
                        String code = newObj.optString("code", "MTFS");
                        if (code.equals("00000")) {
                            isHandShake = true;
                        }
                    } catch (final JSONException ex) {
                        ex.printStackTrace();
                    }

                    DratetoPackage p = new DratetoPackage();

                    p.serverName = serverName;
                    p.serverType = serverType;
                    p.content = body;

                    p.mtfHeader = new DratetoPackage.MTFHeader();
                    p.mtfHeader.message_id = messageId;

                    if (listener != null)
                        listener.onContent(p);

                    break;

                case 104:
                case 138:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158:
                case 159:
                case 160:
                case 161:
                case 162:
                    // command is never null here, because messageId stays -1 unless a command was
                    // found.
                    if (command.callback != null) {
                        TelegramData data = new TelegramData();
                        data.content = res;
                        data.json = IOUtility.readString(res);
                        command.callback.callback(data);
                    }
                    break;
                case 0:
                case 2:
                    String str = IOUtility.readString(res);

                    try {
                        newObj = new JSONObject(str);

                        // the response code is read but not acted upon
                        newObj.optString("code", "MTFS");
                    } catch (final JSONException ex) {
                        ex.printStackTrace();
                    }

                    break;
                default:
                    // other responses are ignored
                    break;
            }
        }

        private void readPackage2() throws Exception {
            // After the second marker come three little-endian ints. For example, 05 00 00 00 10
            // 00 00 00 00 00 00 00 gives {5, 16, 0}, and a[1] = 16 is the body length read next.
            if (read(1)[0] == 0x25 && read(1)[0] == 0x39 && read(1)[0] == 0x28 && read(1)[0] == 0x40) {
                int a[] = new int[3];

                ByteBuffer buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(read(12));
                ((Buffer) buffer).flip();
                a[0] = buffer.getInt();
                a[1] = buffer.getInt();
                a[2] = buffer.getInt();
                ((Buffer) buffer).clear();

                // A length out of range skips the body without reading it, so those bytes stay in
                // the stream and the next readPackage call scans them for a marker.
                if (a[1] < 0 || a[1] >= 9999999) {
                    if (Logger.getDebug()) {
                        Log.e("NetSocket", "***********************************");
                        Log.e("NetSocket", "Socket receive error , might cause out of memory.{" + a[0] + ", " + a[1] + ", " + a[2] + "}");
                        Log.e("NetSocket", "***********************************");
                    }
                } else {
                    DratetoPackage p = new DratetoPackage();
                    p.serverName = serverName;
                    p.serverType = serverType;
                    // The whole three-int header goes to the listener as packageHeader.
                    p.packageHeader = a;
                    p.content = read(a[1]);

                    listener.onContent(p);
                }
            }
        }

        private void readMTFServerPackage() throws IOException {

            byte[] head = readFully(is, 4);
            // The four marker bytes are compared as signed Java bytes; a mismatch calls
            // disconnect(), which stops the read loop in run().
            if (head[0] == -120 && head[1] == 2 && head[2] == 82 && head[3] == 82) {
                if (serverName.equals("tfb")) {
                    // For "tfb", any frame with a valid marker counts as an echo, whatever its
                    // content.
                    hasReceiveEcho = true;
                }

                pMtf(is);
            } else {
                disconnect();
            }
        }


        private void readBRAUMServerPackage() throws IOException {

            byte[] head = readFully(is, 4);
            if (head[0] == -120 && head[1] == 2 && head[2] == 82 && head[3] == 82) {
                if (serverName.equals("braum")) {
                    hasReceiveEcho = true;
                }

                pBraum(is);
            } else {
                disconnect();
            }
        }


        /**
         * Can be called from the reader thread, the writer thread or the outer disconnect();
         * synchronized stops two callers from running the teardown and notification at the same
         * time.
         */
        @Override
        public synchronized void disconnect() {
            Logger.log("[" + id + "][" + serverName + "] main.disconnect() == isConnected:" + isConnected);

            this.release();

            if (listener != null) {
                Logger.log("[" + id + "][" + serverName + "] notify network status changed == Socket Disconnect");
                listener.onNetworkStatusChanged(DratetoTlsSyncSocketV2.this);
            }
        }

        @Override
        public void release() {
            Logger.log("[" + id + "][" + serverName + "] main.release()");

            // Clearing running first makes both the reader and writer loops stop at their next
            // check.
            this.running = false;

            this.isConnected = false;
            isAuthorized = false;
            DratetoTlsSyncSocketV2.this.isAuthSessionConnect = false;
            DratetoTlsSyncSocketV2.this.isD2QSessionConnect = false;
            DratetoTlsSyncSocketV2.this.isPushMergeSessionConnect = false;
            DratetoTlsSyncSocketV2.this.isPushBatchSessionConnect = false;
            isHandShake = false;

            if (writeQueue != null)
                writeQueue.clear();

            // Clearing the table means any pending commands never get their callbacks.
            if (callbackTable != null)
                callbackTable.clear();

            // Each step sits in its own try, and the finally blocks null the fields, so a failed
            // shutdown still leads to socket.close() being tried.
            try {
                if (is != null) {
                    socket.shutdownInput();
                }
            } catch (Exception exception) {
                if (debugLog)
                    Logger.log("[" + id + "]" + serverName + " TLS InputStream 連線已停止!");
            } finally {
                is = null;
            }

            try {
                if (os != null) {
                    socket.shutdownOutput();
                }
            } catch (Exception exception) {
                if (debugLog)
                    Logger.log("[" + id + "]" + serverName + " TLS OutputStream 連線已停止!");
            } finally {
                os = null;
            }

            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception exception) {
                if (debugLog)
                    Logger.log("[" + id + "]" + serverName + " TLS Socket 連線已停止!");
            } finally {
                socket = null;
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Stays true until the connection is set up, so the catch below can tell a failed
            // connect from an error that happens later.
            boolean exception = true;
            // getServerIP() must return host:port, and the port is parsed as an int.
            String serverIP = getServerIP();

            String[] split = serverIP.split(":");
            InetSocketAddress inetAddress = new InetSocketAddress(split[0], Integer.parseInt(split[1]));

            try {
                socket = tlsSocketFactory.createSocket();

                if (hasProxy) {
                    String proxyIP = getProxyIP();

                    if (debugLog)
                        Logger.log("-----(" + serverName + ")伺服器開始連結ProxyIP==" + proxyIP);

                    split = proxyIP.split(":");

                    currentIP = proxyIP;

                    socket.connect(new InetSocketAddress(split[0], Integer.parseInt(split[1])), connectTimeout);
                } else {
                    if (debugLog)
                        Logger.log("[" + id + "]-----(" + serverName + ")伺服器連結IP==" + serverIP);

                    currentIP = serverIP;
                    socket.connect(inetAddress, connectTimeout);
                }

                is = socket.getInputStream();
                os = socket.getOutputStream();

                if (hasProxy) {
                    byte[] req = buildSocksRequest(inetAddress);
                    os.write(req);
                    os.flush();

                    // The reply is the 8-byte SOCKS4 form, and a second byte of 90 means the
                    // request was granted; after that, currentIP switches from the proxy to the
                    // target server.
                    if (read(8)[1] != 90)
                        throw new Exception("Bad SOCKS Package");

                    currentIP = serverIP;
                    if (debugLog)
                        Logger.log("-----(" + serverName + ")伺服器連結Proxy Server完成");
                }

                // The writer thread starts before isConnected is set, and it keeps running until
                // running becomes false.
                Thread t = new Thread(new WritePackage());
                t.start();

                this.isConnected = true;
                exception = false;
                Logger.log("[" + id + "][" + serverName + "] notify network status changed == socket created");
                listener.onNetworkStatusChanged(DratetoTlsSyncSocketV2.this);

                // Each pass reads one frame for the configured serverType; the loop ends quietly
                // once release() nulls the socket or streams or clears running.
                while (this.socket != null && is != null && os != null && running) {

                    if (serverType.equals("MTF_SERVER")) {
                        readMTFServerPackage();

                    } else if (serverType.equals("BRAUM_SERVER")) {
                        readBRAUMServerPackage();

                    } else {
                        readPackage();
                    }
                }

            } catch (Exception ex) {
                Logger.log("[" + id + "][" + serverName + "(isConnected=" + isConnected + ")] EXCEPTION == " + ex.getMessage());
                if (Logger.level != 0)
                    ex.printStackTrace();

                running = false;

                // Once connected, disconnect() releases the socket and notifies the listener.
                // Before that, the socket is closed here, and the listener is only told the
                // connection failed.
                if (this.isConnected) {
                    this.disconnect();
                } else if (exception) {
                    try {
                        if (socket != null)
                            socket.close();
                    } catch (Exception closeException) {
                        if (debugLog)
                            Logger.log("[" + id + "]" + serverName + " TLS Socket 連線已停止!");
                    } finally {
                        socket = null;
                        is = null;
                        os = null;
                    }
                    if (listener != null) {
                        Logger.log("[" + id + "][" + serverName + "] notify socket connection exception!");
                        listener.onNetworkStatusChanged(DratetoTlsSyncSocketV2.this);
                    }
                }
            }
        }

        /**
         * Polls writeQueue, sleeping 10 ms when it is empty, and writes and flushes each array in
         * turn; an item taken while os is null is dropped. A write error calls
         * TLSMain.disconnect(), which clears running and so ends this loop.
         */
        private class WritePackage implements Runnable {

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                while (running) {
                    try {
                        byte[] data = writeQueue.poll();
                        if (data != null) {
                            if (os != null) {
                                os.write(data);
                                os.flush();
                            }
                        } else {
                            TimeUnit.MILLISECONDS.sleep(10);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        disconnect();
                    }
                }
            }
        }

    }

}
