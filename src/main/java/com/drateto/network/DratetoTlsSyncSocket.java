/*
 * Drives the shared mtkTLSClient singleton as a socket that connects synchronously. connect()
 * adopts a client that is already connected, calls cliConnect directly on an initialized one, or
 * initializes the client with a string loaded through IOUtility; the STATUS_INITIALIZE callback
 * then performs the connect. A WritePackage thread drains the inherited writeQueue through cliSend
 * and disconnects when a send fails. Received buffers are parsed into DratetoPackage objects for
 * the listener's onContent. Disconnects clear the queue and callback table, and each outcome is
 * reported to onNetworkStatusChanged.
 */
package com.drateto.network;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.util.IOUtility;
import com.drateto.utility.mtkTLSClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

public class DratetoTlsSyncSocket extends DratetoSocket {
    /**
     * Of these, only STATUS_INITIALIZE is acted on when it arrives from the client; the other two
     * are set locally by doTlsConnect and doTlsDisconnect.
     */
    public static final int STATUS_INITIALIZE = 1;
    public static final int STATUS_DISCONNECT = 2;
    public static final int STATUS_CONNECTED = 3;
    private static final String TAG = "DratetoTlsSyncSocket";
    /**
     * Cleared on disconnect and release; startWritePackageThread starts a writer only while it is
     * true, so each connect path sets it first.
     */
    private volatile boolean running;
    /**
     * A WritePackage loop runs only while this still refers to its own thread.
     */
    private volatile Thread writeThread;
    private long beforeSendEchoTime;
    private volatile boolean hasReceiveEcho;
    private int status;
    private volatile boolean isConnected;

    public DratetoTlsSyncSocket(Context context, ISocketListener listener) {
        super(context, listener);
        Logger.L("DratetoTlsSyncSocket: constructor()");
        this.status = STATUS_DISCONNECT;
    }

    /**
     * Makes the same three-way choice as the async socket, but an initialized, unconnected client
     * is connected in place by doTlsConnect, whose cliConnect result settles the outcome before
     * this returns.
     */
    private void connectByTLS() {
        Logger.L("DratetoTlsSyncSocket: connectByTLS()");
        this.currentIP = this.getServerIP();
        Logger.L("CurrentServerIp ==" + this.currentIP);
        if (!TextUtils.isEmpty(this.currentIP)) {
            if (mtkTLSClient.getInstance().cliIsInitialized()) {
                if (!this.isConnected() && mtkTLSClient.getInstance().cliIsConnected()) {
                    this.setConnected(true);
                    // running must be set before startWritePackageThread, or no writer would start
                    // on the adopted connection.
                    this.running = true;
                    this.startWritePackageThread();
                    this.listener.onNetworkStatusChanged(this);
                } else {
                    this.doTlsConnect();
                }
            } else {
                String keyString = IOUtility.readString(IOUtility.loadFile(this.context, "pcoms_pk.txt"));
                // Empty text from the loaded file falls back to "\r\n" as the first cliInitialize
                // argument.
                if (TextUtils.isEmpty(keyString)) {
                    keyString = "\r\n";
                }

                mtkTLSClient.getInstance().cliInitialize(keyString, this.new TlsClientSendCallback(), this.new TlsClientReceivedCallback(), this.new TlsClientStatusChangeCallback());
            }
        }
    }

    /**
     * A zero return from cliConnect sets running before the writer is started and then marks the
     * socket connected; any other code leaves it disconnected. The listener is notified in both
     * cases. currentIP must be "host:port": "host:443" gives port 443.
     */
    private void doTlsConnect() {
        String[] tokens = this.currentIP.split(":");
        int iret = mtkTLSClient.getInstance().cliConnect(tokens[0], Integer.parseInt(tokens[1]));
        if (iret == 0) {
            Logger.L("[jniMbedTLSlog]:mtkTLSClient.getInstance().cliConnect() successfully, iret = " + iret);
            this.status = STATUS_CONNECTED;
            this.running = true;
            this.startWritePackageThread();
            this.isConnected = true;
        } else {
            Logger.L("[jniMbedTLSlog]:mtkTLSClient.getInstance().cliConnect() failed, iret = " + iret);
            this.isConnected = false;
        }

        this.listener.onNetworkStatusChanged(this);
    }

    /**
     * force skips cliDisconnect when the client itself reported the drop. Queued writes and
     * registered callbacks are discarded, and nulling writeThread ends the current writer's loop.
     */
    private void doTlsDisconnect(boolean force) {
        Logger.L("DratetoTlsSyncSocket: doTlsDisconnect(" + force + ")");
        this.status = STATUS_DISCONNECT;
        this.running = false;
        this.isConnected = false;
        if (this.writeQueue != null) {
            this.writeQueue.clear();
        }

        if (this.callbackTable != null) {
            this.callbackTable.clear();
        }

        this.writeThread = null;

        if (!force) {
            mtkTLSClient.getInstance().cliDisconnect();
        }

        this.listener.onNetworkStatusChanged(this);
    }

    /**
     * A disconnected client triggers a full local disconnect and returns false; otherwise this
     * returns true only when cliSend returned 0.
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
     * Any existing writer is interrupted and dropped before a new one starts; the new one starts
     * only while running is true.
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

    /**
     * Reads the flag from connection, and reports false when no connection is attached; in that
     * case setCheckConnected does nothing.
     */
    public boolean checkConnected() {
        return this.connection != null ? this.connection.checkConnected : false;
    }

    public void connect() {
        this.connectByTLS();
    }

    public void disconnect() {
        Logger.L("DratetoTlsSyncSocket: disconnect()");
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
     * Stops the writer through running, closes a live client connection, and calls cliFinish,
     * without notifying the listener.
     */
    public void release() {
        this.running = false;
        if (mtkTLSClient.getInstance().cliIsConnected()) {
            mtkTLSClient.getInstance().cliDisconnect();
        }

        mtkTLSClient.getInstance().cliFinish();
    }

    public void setBeforeSendEchoTime(long time) {
        this.beforeSendEchoTime = time;
        if (this.connection != null) {
            this.connection.beforeSendEchoTime = time;
        }

    }

    public void setCheckConnected(boolean checkConnected) {
        if (this.connection != null) {
            this.connection.checkConnected = checkConnected;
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

            while(DratetoTlsSyncSocket.this.isRunning() && DratetoTlsSyncSocket.this.writeThread == Thread.currentThread()) {
                try {
                    byte[] data = DratetoTlsSyncSocket.this.writeQueue.poll();
                    if (data == null) {
                        TimeUnit.MILLISECONDS.sleep(10L);
                    } else if (mtkTLSClient.getInstance().cliIsConnected() && !DratetoTlsSyncSocket.this.send(data)) {
                        DratetoTlsSyncSocket.this.doTlsDisconnect(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Each received buffer is parsed as at most one package; trailing bytes are ignored.
     */
    private class TlsClientReceivedCallback implements mtkTLSClient.OnSubRecvProgressListener {
        private TlsClientReceivedCallback() {
        }

        /**
         * Returns exactly len bytes, looping over short reads, and throws when the stream ends
         * first. There is no up-front length check here, so the caller bounds the body length.
         */
        private byte[] read(InputStream stream, int len) throws Exception {
            byte[] data = new byte[len];

            int offset;
            int count;
            for(offset = 0; offset != len; offset += count) {
                count = stream.read(data, offset, len - offset);
                if (count == -1) {
                    throw new Exception("No more inputStgream data to read.");
                }
            }

            return data;
        }

        /**
         * After the four marker bytes comes a 12-byte little-endian header of three ints; the
         * second is the body length.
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
                // Body lengths outside 1 to 9999998 drop the package without an error. For
                // example, 0 or 10000000 returns here, while 16 goes on to read 16 bytes, which
                // still throws if fewer remain.
                if (packageHeader[1] <= 0 || packageHeader[1] >= 9999999) {
                    return;
                }

                DratetoPackage dratetoPackage = new DratetoPackage();
                dratetoPackage.serverName = DratetoTlsSyncSocket.this.serverName;
                dratetoPackage.serverType = DratetoTlsSyncSocket.this.serverType;
                dratetoPackage.packageHeader = packageHeader;
                dratetoPackage.content = this.read(stream, packageHeader[1]);
                DratetoTlsSyncSocket.this.listener.onContent(dratetoPackage);
            }

        }

        protected void processData(byte[] data, int len) throws Exception {
            // Null or empty buffers are ignored, and len is not consulted.
            if (data != null && data.length != 0) {
                InputStream is = new ByteArrayInputStream(data);
                this.readPeterServerPackage(is);
            }

        }

        /**
         * Returns 0 to the client when parsing succeeded or the buffer was skipped, and -1 when it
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
         * Only logs the data, decoded with the platform default charset.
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
         * Only the initialization report is handled: it records the status and runs the connect
         * from inside the callback. Every other code, disconnect included, is only logged, and 0
         * is always returned.
         */
        public int onProgressStatusCallback(int sno, int status, int value) {
            Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), sno = " + sno + ", status = " + status + ", value = " + value);
            if (status == STATUS_INITIALIZE) {
                DratetoTlsSyncSocket.this.status = STATUS_INITIALIZE;
                DratetoTlsSyncSocket.this.doTlsConnect();
            }

            return 0;
        }
    }
}
