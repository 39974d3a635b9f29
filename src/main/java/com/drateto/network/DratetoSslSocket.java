/*
 * Drives the shared mtkTLSClient singleton as a socket for one "host:port" address. connect()
 * either adopts a client that is already connected, starts an asynchronous connect on an
 * initialized client, or first initializes the client with three callbacks; the status callback
 * then triggers the connect. Outgoing byte arrays are taken from the inherited writeQueue by a
 * single background WritePackage thread and sent through cliSend. Received buffers are parsed into
 * DratetoPackage objects and passed to the listener's onContent. Connect and disconnect
 * transitions are reported through onNetworkStatusChanged.
 */
package com.drateto.network;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.utility.mtkTLSClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

public class DratetoSslSocket extends DratetoSocket {
    /**
     * Status codes delivered as ints by the client's status callback; the switch in
     * TlsClientStatusChangeCallback matches the incoming value against these and stores it in
     * status.
     */
    public static final int STATUS_INITIALIZE = 1;
    public static final int STATUS_DISCONNECT = 2;
    public static final int STATUS_ASYNC_CONNECTED = 3;
    public static final int STATUS_ASYNC_READY = 4;
    private static final String TAG = "DratetoSslSocket";
    /**
     * Cleared on disconnect and release; the write loop exits once it is false, and
     * startWritePackageThread starts a thread only while it is true.
     */
    private volatile boolean running;
    /**
     * Identity of the single live writer; a WritePackage loop keeps going only while this still
     * refers to its own thread, so replacing or nulling it retires the old writer.
     */
    private volatile Thread writeThread;
    /**
     * Starts at construction time, with hasReceiveEcho starting true, so a fresh socket looks as
     * if its last echo was answered; this class only stores and returns both.
     */
    private long beforeSendEchoTime;
    private volatile boolean hasReceiveEcho;
    /**
     * Last code reported by the status callback; doTlsAsyncConnect skips the connect while it
     * equals STATUS_ASYNC_READY.
     */
    private int status;
    private volatile boolean isConnected;

    public DratetoSslSocket(Context context, ISocketListener listener) {
        super(context, listener);
        Logger.L("DratetoSslSocket: constructor()");
        this.beforeSendEchoTime = System.currentTimeMillis();
        this.hasReceiveEcho = true;
        this.status = STATUS_DISCONNECT;
    }

    /**
     * The path depends on the client's state. A connected client is adopted without a new
     * handshake. An initialized but unconnected client gets an async connect. An uninitialized
     * client is only initialized here, and the connect follows from the STATUS_INITIALIZE
     * callback.
     */
    private void connectByTLS() {
        Logger.L("DratetoSslSocket: connectByTLS()");
        this.currentIP = this.getServerIP();
        Logger.L("CurrentServerIp ==" + this.currentIP);
        // An empty address from getServerIP returns before anything changes, including running.
        if (TextUtils.isEmpty(this.currentIP)) {
            return;
        }

        // Set before any branch so that the writer started on a later connection is allowed to
        // run.
        this.running = true;

        if (mtkTLSClient.getInstance().cliIsInitialized()) {
            // When isConnected is already true, this condition also fails and control goes to
            // doTlsAsyncConnect, which then does nothing.
            if (!this.isConnected && mtkTLSClient.getInstance().cliIsConnected()) {
                this.isConnected = true;

                this.startWritePackageThread();
                this.listener.onNetworkStatusChanged(this);
            } else {
                this.doTlsAsyncConnect();
            }
        } else {
            // The three callbacks are inner instances bound to this socket, so later client events
            // act on its fields.
            mtkTLSClient.getInstance().cliInitialize("\r\n", this.new TlsClientSendCallback(), this.new TlsClientReceivedCallback(), this.new TlsClientStatusChangeCallback());
        }

    }

    private void doTlsAsyncConnect() {
        Logger.L("DratetoSslSocket: doTlsAsyncConnect(" + this.status + ")");
        // currentIP must be "host:port". For example, "host:443" splits into host and port 443; an
        // address without a colon makes tokens[1] throw ArrayIndexOutOfBoundsException.
        if (!this.isConnected && this.status != STATUS_ASYNC_READY) {
            String[] tokens = this.currentIP.split(":");
            mtkTLSClient.getInstance().cliAsyncConnect(tokens[0], Integer.parseInt(tokens[1]));
        }
    }

    /**
     * A zero return from cliConnect counts as success and starts the writer; any other code marks
     * the socket disconnected. The listener is notified either way.
     */
    private void doTlsConnect() {
        String[] tokens = this.currentIP.split(":");
        int iret = mtkTLSClient.getInstance().cliConnect(tokens[0], Integer.parseInt(tokens[1]));
        if (iret == 0) {
            Logger.L("[jniMbedTLSlog]:mtkTLSClient.getInstance().cliConnect() successfully, iret = " + iret);
            this.startWritePackageThread();
            this.isConnected = true;
        } else {
            Logger.L("[jniMbedTLSlog]:mtkTLSClient.getInstance().cliConnect() failed, iret = " + iret);
            this.isConnected = false;
        }

        this.listener.onNetworkStatusChanged(this);
    }

    /**
     * force is true when the client itself reported the drop, so cliDisconnect is skipped; local
     * callers pass false, which also closes the client connection. Pending writes and registered
     * callbacks are dropped, and the authorization and session flags are cleared, so a reconnect
     * starts unauthorized.
     */
    private void doTlsDisconnect(boolean force) {
        Logger.L("DratetoSslSocket: doTlsDisconnect(" + force + ")");
        this.running = false;
        this.isConnected = false;
        this.isAuthorized = false;
        this.isAuthSessionConnect = false;
        this.isD2QSessionConnect = false;
        this.isPushMergeSessionConnect = false;
        this.isPushBatchSessionConnect = false;
        if (this.writeQueue != null) {
            this.writeQueue.clear();
        }

        if (this.callbackTable != null) {
            this.callbackTable.clear();
        }

        // Nulling the reference makes a running writer fail its identity check and leave its loop.
        this.writeThread = null;

        if (!force) {
            mtkTLSClient.getInstance().cliDisconnect();
        }

        this.listener.onNetworkStatusChanged(this);
    }

    /**
     * If the client is found disconnected, this runs a full local disconnect and returns false;
     * otherwise it returns true only when cliSend returned 0.
     */
    private boolean send(byte[] data) {
        if (!mtkTLSClient.getInstance().cliIsConnected()) {
            Logger.L("[jniMbedTLSlog]:cliSend() failed, remote socket disconnected!");
            this.doTlsDisconnect(false);
            return false;
        } else {
            int iret = mtkTLSClient.getInstance().cliSend(data, data.length);
            Logger.L("[jniMbedTLSlog]:cliSend() result=" + iret + ", len = " + data.length);
            return iret == 0;
        }
    }

    /**
     * Any existing writer is retired first: it is interrupted, which wakes it from its 10 ms
     * sleep, and the null reference ends its loop even though running is set back to true. A new
     * writer starts only if running is true, so after a disconnect this starts nothing.
     */
    private void startWritePackageThread() {
        if (this.writeThread != null) {
            this.running = false;
            this.writeThread.interrupt();
            this.writeThread = null;
            this.running = true;
        }

        if (this.running) {
            this.writeThread = new Thread(this.new WritePackage());
            this.writeThread.start();
        }

    }

    public long beforeSendEchoTime() {
        return this.beforeSendEchoTime;
    }

    public void connect() {
        this.connectByTLS();
    }

    public void disconnect() {
        Logger.L("DratetoSslSocket: disconnect()");
        this.doTlsDisconnect(false);
    }

    public boolean hasReceiveEcho() {
        return this.hasReceiveEcho;
    }

    public boolean isConnected() {
        return this.isConnected;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Unlike disconnect, this resets no session flags and does not notify the listener. It stops
     * the writer through running, closes a live client connection, and then calls cliFinish.
     */
    public void release() {
        this.running = false;
        if (mtkTLSClient.getInstance().cliIsConnected()) {
            mtkTLSClient.getInstance().cliDisconnect();
        }

        mtkTLSClient.getInstance().cliFinish();
    }

    /**
     * Writes this instance's field, which the getter reads, and main's field when main is set.
     */
    public void setBeforeSendEchoTime(long time) {
        this.beforeSendEchoTime = time;
        if (this.connection != null) {
            this.connection.beforeSendEchoTime = time;
        }

    }

    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    public void setHasReceiveEcho(boolean hasReceiveEcho) {
        this.hasReceiveEcho = hasReceiveEcho;
    }

    class WritePackage implements Runnable {
        WritePackage() {
        }

        public void run() {
            // 10 is Android's background thread priority.
            android.os.Process.setThreadPriority(10);

            // Both conditions are checked again on each pass, so clearing running or replacing
            // writeThread stops this loop after at most one sleep or send.
            while(DratetoSslSocket.this.running && DratetoSslSocket.this.writeThread == Thread.currentThread()) {
                try {
                    byte[] data = DratetoSslSocket.this.writeQueue.poll();
                    // Polls instead of blocking; an interrupt during the sleep is caught below,
                    // and then the loop condition is checked again.
                    if (data == null) {
                        TimeUnit.MILLISECONDS.sleep(10L);
                    } else if (mtkTLSClient.getInstance().cliIsConnected()) {
                        DratetoSslSocket.this.send(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Each received buffer is parsed as one package; any bytes after the first package in the
     * buffer are ignored.
     */
    private class TlsClientReceivedCallback implements mtkTLSClient.OnSubRecvProgressListener {
        private TlsClientReceivedCallback() {
        }

        /**
         * Returns exactly len bytes or throws. The available() check rejects negative lengths and
         * lengths longer than what remains, before anything is allocated: with 20 bytes left, len
         * 16 passes and len 30 throws.
         */
        private byte[] read(InputStream stream, int len) throws Exception {
            if (len < 0 || len > stream.available()) {
                throw new Exception("No more inputStgream data to read.");
            }

            byte[] data = new byte[len];

            int offset;
            int count;
            // Loops because InputStream.read may return fewer bytes than requested.
            for(offset = 0; offset != len; offset += count) {
                count = stream.read(data, offset, len - offset);
                if (count == -1) {
                    throw new Exception("No more inputStgream data to read.");
                }
            }

            return data;
        }

        /**
         * After the four marker bytes comes a 12-byte little-endian header of three ints, the
         * second of which is the body length. A buffer with a wrong marker is ignored without
         * error; checking stops at the first byte that differs.
         */
        private void readPeterServerPackage(InputStream stream) throws Exception {
            // Server packages start with the marker bytes "%9(@".
            if (this.read(stream, 1)[0] == 37 && this.read(stream, 1)[0] == 57 && this.read(stream, 1)[0] == 40 && this.read(stream, 1)[0] == 64) {
                int[] packageHeader = new int[3];
                ByteBuffer bb = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).put(this.read(stream, 12));
                ((Buffer) bb).flip();
                packageHeader[0] = bb.getInt();
                packageHeader[1] = bb.getInt();
                packageHeader[2] = bb.getInt();
                ((Buffer) bb).clear();
                DratetoPackage dratetoPackage = new DratetoPackage();
                dratetoPackage.serverName = DratetoSslSocket.this.serverName;
                dratetoPackage.serverType = DratetoSslSocket.this.serverType;
                dratetoPackage.packageHeader = packageHeader;
                // packageHeader[1] is the body length as sent. For example, header bytes 10 00 00
                // 00 in the second int give 16, so 16 body bytes are read next; a negative or
                // oversized length makes read throw.
                dratetoPackage.content = this.read(stream, packageHeader[1]);
                DratetoSslSocket.this.listener.onContent(dratetoPackage);
            }

        }

        protected void processData(byte[] data, int len) throws Exception {
            // Null or empty buffers are ignored; len is never consulted, and the whole array is
            // parsed.
            if (data != null && data.length != 0) {
                InputStream is = new ByteArrayInputStream(data);
                this.readPeterServerPackage(is);
            }

        }

        /**
         * Returns 0 to the client when the buffer was parsed or ignored, and -1 when parsing
         * threw.
         */
        public int onProgressRecvCallback(byte[] data, int len) {
            Logger.L("[jniMbedTLSlog]:onProgressRecvCallback(), len = " + len);

            try {
                this.processData(data, len);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    private class TlsClientSendCallback implements mtkTLSClient.OnSubSendProgressListener {
        private TlsClientSendCallback() {
        }

        /**
         * Only logs the data, decoded with the platform default charset, and reports 0.
         */
        public int onProgressSendCallback(byte[] data, int len) {
            Logger.L("[jniMbedTLSlog]:onProgressSendCallback(), data = " + new String(data) + ", len = " + len);
            return 0;
        }
    }

    private class TlsClientStatusChangeCallback implements mtkTLSClient.OnSubStatusProgressListener {
        private TlsClientStatusChangeCallback() {
        }

        /**
         * Maps client status codes onto this socket. Initialization leads to the async connect. A
         * disconnect report tears down without calling cliDisconnect again. An async connection
         * starts the writer and notifies the listener. Ready is only recorded. Other codes are
         * only logged, and 0 is returned in every case.
         */
        public int onProgressStatusCallback(int sno, int status, int value) {
            Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), sno = " + sno + ", status = " + status + ", value = " + value);
            switch(status) {
                case STATUS_INITIALIZE:
                    DratetoSslSocket.this.status = STATUS_INITIALIZE;
                    DratetoSslSocket.this.doTlsAsyncConnect();
                    break;
                case STATUS_DISCONNECT:
                    Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), Status disconnect, value = " + value);
                    DratetoSslSocket.this.status = STATUS_DISCONNECT;
                    DratetoSslSocket.this.doTlsDisconnect(true);
                    break;
                case STATUS_ASYNC_CONNECTED:
                    Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), cliAsyncConnect() successfully, value = " + value);
                    DratetoSslSocket.this.status = STATUS_ASYNC_CONNECTED;
                    // The writer starts only because connectByTLS set running before the connect
                    // began.
                    DratetoSslSocket.this.startWritePackageThread();
                    DratetoSslSocket.this.isConnected = true;
                    DratetoSslSocket.this.listener.onNetworkStatusChanged(DratetoSslSocket.this);
                    break;
                case STATUS_ASYNC_READY:
                    Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), STATUS_ASYNC_READY, value = " + value);
                    DratetoSslSocket.this.status = STATUS_ASYNC_READY;
            }

            return 0;
        }
    }

    static enum TlsClientStatus {
        STATUS_INITIALIZE,
        STATUS_DISCONNECT;

        private TlsClientStatus() {
        }
    }
}
