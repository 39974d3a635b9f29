/*
 * Keeps one TCP connection to a server picked round-robin from a host:port list, either directly
 * or through a SOCKS4 proxy, and turns the incoming byte stream into DratetoPackage objects or
 * command callbacks. connect() runs a Main instance on its own thread. That thread opens the
 * socket, starts a WritePackage thread that drains writeQueue, and then loops over the frame
 * reader chosen by serverType until running turns false. Each reader finds a frame marker or
 * length prefix, reads the header and body, and passes the result to the ISocketListener or to the
 * Command stored in callbackTable under the frame's serial number. Callers and both threads share
 * the Main instance's volatile flags; release() resets them and closes the socket, and connects,
 * setup failures and drops are reported through onNetworkStatusChanged.
 */
package com.drateto.network;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.drateto.jni.RunMain;
import com.drateto.util.IOUtility;
import com.drateto.util.Zstd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DratetoSocket {
    /**
     * Next positions in serverIP and proxyIP. Each pick advances the index by one and wraps it
     * modulo the array length, so successive connect() calls rotate through the lists.
     */
    private int proxyIndex;
    private int serverIndex;
    private String[] proxyIP;
    private String[] serverIP;
    /**
     * The active session. Every connect() replaces it, and disconnect() and release() set it to
     * null, which makes the status getters below return their defaults.
     */
    protected Main connection;
    protected ISocketListener listener;
    protected boolean debugLog;
    public int autoReconnectCount; // 自動重新連線次數
    public int connectTimeout;
    public int readTimeout;
    public int echoTime; // 打Echo時間
    public int checkConnectStatusTime;
    public String serverName;
    public String serverType;
    public String currentIP;
    public String currentPrivateIP;
    public boolean firstReconnect;
    public boolean hasProxy;
    /**
     * Pending commands keyed by their serial number as decimal text. pMtf and pBraum take out the
     * entry matching a reply's serial_no and remove it, so each command gets at most one reply.
     * Only addServerIP creates this table, and only for the server types it lists.
     */
    public Hashtable<String, Command> callbackTable;
    /**
     * Outgoing frames shared by write() and the WritePackage thread. ConcurrentLinkedQueue lets
     * callers add frames without locking while that thread polls, and Main.release() empties it so
     * frames from a dropped session are not sent.
     */
    protected ConcurrentLinkedQueue<byte[]> writeQueue;
    protected Context context;
    /**
     * Outer session flags that Main.release() resets on every teardown; pMtf and pBraum also set
     * isHandShake when a handshake reply carries code "00000".
     */
    public boolean isAuthorized;
    public boolean isAuthSessionConnect;
    public boolean isD2QSessionConnect;
    public boolean isPushMergeSessionConnect;
    public boolean isPushBatchSessionConnect;
    public boolean isHandShake;

    // AES key
    public byte[] aesKey;

    /**
     * While set, read() treats every chunk as end of stream, so the next read on the Peter, RD2 or
     * RDX path throws and run() takes its exception path. readFully does not check it, so MTF and
     * BRAUM reads ignore it. connect() clears it.
     */
    private boolean tryException = false;

    /**
     * connectTimeout is passed to Socket.connect, which takes milliseconds. This class does not
     * itself read readTimeout, echoTime or checkConnectStatusTime. debugLog is fixed here from
     * Logger.level, so later level changes do not affect this instance's debugLog checks.
     */
    public DratetoSocket( Context context, ISocketListener listener ) {
        this.listener = listener;
        this.connectTimeout = 2500;
        this.readTimeout = 30000;
        this.echoTime = 15000;
        this.checkConnectStatusTime = 10000;
        this.debugLog = (Logger.level > 0);
        this.context = context;
        this.firstReconnect = false;
        this.writeQueue = new ConcurrentLinkedQueue<>();
    }

    public void tryException() {
        this.tryException = true;
    }

    public boolean isTryException() {
        return this.tryException;
    }

    /**
     * Entries must have the form "host:port", because run() splits the chosen entry on ':' and
     * parses the second part as the port.
     */
    public void addProxyIP( String[] proxyIP ) {
        if ( Logger.level > 0 && proxyIP != null ) {
            for ( int i = 0, size = proxyIP.length; i < size; i++ ) {
                Logger.L( "加入Proxy IP==" + proxyIP[ i ] );
            }
        }
        this.proxyIP = proxyIP;
    }


    /**
     * serverType must be set before this call. Each type named below gets a new, empty
     * callbackTable, which drops any commands still waiting from before. Other types, such as
     * PUSH_SERVER or RDX_AUTH_SERVICE, keep whatever table they already had, possibly none.
     * Entries use the same host:port form as the proxy list.
     */
    public void addServerIP( String[] serverIP ) {
        if ( Logger.level > 0 && serverIP != null ) {
            for ( int i = 0, size = serverIP.length; i < size; i++ ) {
                Logger.L( "加入IP==" + serverIP[ i ] );
            }
        }

        this.serverIP = serverIP;

        if ( "QUERY_SERVER".equalsIgnoreCase( serverType ) ) {

            this.callbackTable = new Hashtable<>();

        } else if ( "TP_SERVER".equalsIgnoreCase( serverType ) ) {

            this.callbackTable = new Hashtable<>();

        } else if ( "RDX_PUSH_MERGE_SERVICE".equalsIgnoreCase( serverType )
                ||
                "RDX_PUSH_BATCH_SERVICE".equalsIgnoreCase( serverType )
                ||
                "RDX_D2Q_SERVICE".equalsIgnoreCase( serverType ) ) {

            this.callbackTable = new Hashtable<>();

        } else if ( "RD2_SMART_SERVER".equalsIgnoreCase( serverType ) ) {

            this.callbackTable = new Hashtable<>();

        } else if ( "MTF_SERVER".equalsIgnoreCase( serverType ) ) {

            this.callbackTable = new Hashtable<>();

        } else if ( "BRAUM_SERVER".equalsIgnoreCase( serverType ) ) {

            this.callbackTable = new Hashtable<>();

        }
    }

    public void removeServerIP() {
        this.serverIP = null;
    }

    /**
     * After this, frames are still read but dropped, because every listener dispatch checks for
     * null; command callbacks in pMtf and pBraum still run.
     */
    public void removeSocketListener() {
        this.listener = null;
    }

    /**
     * Round-robin pick: with three entries, successive calls return [0], [1], [2], [0]. If
     * serverIndex is at or past the end, for example after the list was replaced by a shorter one,
     * the last entry is used. Index 5 with length 3 returns [2] and then resets the index to 6 % 3
     * = 0.
     */
    public String getServerIP() {
        String selectServer = null;
        if ( serverIndex >= this.serverIP.length ) {
            selectServer = this.serverIP[ this.serverIP.length - 1 ];
        } else {
            selectServer = this.serverIP[ serverIndex ];
        }
        serverIndex = serverIndex + 1;
        serverIndex = serverIndex % this.serverIP.length;
        return selectServer;
    }

    /**
     * Creates a fresh Main and runs it on a new thread, which does the actual connect; this method
     * returns at once, so the isConnected() in the log line below is usually still false. A
     * previous Main is only unreferenced here, and its loops keep going until its own running flag
     * is cleared.
     */
    public void connect() {
        this.tryException = false;
        this.isHandShake = false;
        this.connection = null;
        this.connection = new Main();
        Thread t = new Thread( connection );
        t.start();
        connection.id = t.getId();
        if ( this.debugLog ) {
            Logger.L( "DratetoSocket(["
                    + connection.id
                    + "]"
                    + this.serverName
                    + ") connect() ; isConnected == ["
                    + t.getId()
                    + "]"
                    + this.isConnected()
                    + "; running == "
                    + isRunning()
            );
        }
    }

    /**
     * Stops the current session through Main.disconnect(), which also notifies the listener, and
     * then drops it. The cleanup keyed by serverName runs even when no session exists: "WS" clears
     * the RD2Smart token, and "tfb" and "braum" clear isHandShake.
     */
    public synchronized void disconnect() {
        Logger.L( "[" + (connection != null ? connection.id : "null") + "]" + "[" + this.serverName + "]" + " DratetoSocket.disconnect()!" );
        if ( this.connection != null ) {
            this.connection.disconnect();
            this.connection = null;
        }
        // serverName = WS 時清除 token
        if (serverName.equals("WS")){
            RD2Smart.getInstance().clearToken();
        }
        // 強迫中斷
        if (serverName.equals("tfb")){
            isHandShake = false;
        }
        // braum
        else if ( serverName.equals( "braum" ) ) {
            isHandShake = false;
        }


    }

    public boolean isThreadActive() {
        return isRunning();
    }

    /**
     * Both status checks read volatile flags of the current Main and return false when there is no
     * session.
     */
    public boolean isRunning() {
        return connection != null && connection.running;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected;
    }

    public void setConnected( boolean isConnected ) {
        if ( connection != null ) {
            connection.isConnected = isConnected;
        }
    }

    public long getId() {
        return connection != null ? connection.id : -1;
    }

    public void setCheckConnected( boolean check ) {
        if ( connection != null ) {
            connection.checkConnected = check;
        }
    }

    public boolean checkConnected() {
        return connection != null ? connection.checkConnected : false;
    }

    /**
     * Echo bookkeeping lives on the Main instance, so every connect() starts with
     * beforeSendEchoTime 0 and hasReceiveEcho false. The setters do nothing while there is no
     * session.
     */
    public void setBeforeSendEchoTime( long time ) {
        if ( connection != null ) {
            connection.beforeSendEchoTime = time;
        }
    }

    public long beforeSendEchoTime() {
        return connection != null ? connection.beforeSendEchoTime : 0;
    }

    public void setHasReceiveEcho( boolean echo ) {
        if ( connection != null ) {
            connection.hasReceiveEcho = echo;
        }
    }

    /**
     * Returns true, not false, when there is no session, which is the opposite default from the
     * other status getters.
     */
    public boolean hasReceiveEcho() {
        return connection != null ? connection.hasReceiveEcho : true;
    }

    /**
     * Only queues the frame; the WritePackage thread sends it. Returns false without queuing
     * unless the session is both connected and running, so frames offered during connect or after
     * a drop are refused rather than held. Otherwise ConcurrentLinkedQueue.offer returns true.
     */
    public boolean write( byte[] body ) {
        if ( isConnected() && isRunning() ) {
            return writeQueue.offer( body );
        }
        return false;
    }

    /**
     * Same rotation as getServerIP but without its clamp, so proxyIndex has to be below
     * proxyIP.length. With two entries and index 1, it returns [1] and stores (1 + 1) % 2 = 0.
     */
    public String getProxyIP() {

        String selectProxyIP = proxyIP[ proxyIndex ];
        proxyIndex = ( ++proxyIndex ) % proxyIP.length;

        return selectProxyIP;
    }

    public String[] getAllProxyIP() {
        return this.proxyIP;
    }

    public String[] getAllServerIP() {
        return this.serverIP;
    }

    public void notifyNetworkStateChange() {
        if ( this.listener != null ) {
            Logger.L("[" + serverName + "] notify network status change from echo time out");
            this.listener.onNetworkStatusChanged( this );
        }
    }

    /**
     * Unlike disconnect(), this tears the session down without notifying the listener and without
     * the cleanup keyed by serverName.
     */
    public void release() {
        if ( connection != null ) {
            Logger.L( "[" + connection.id + "][" + this.serverName + "] release()" );
            connection.release();
        }
        connection = null;
    }

    /**
     * One connection attempt and its lifetime. The thread running it owns socket, is and os, while
     * other threads read and write its public volatile flags through the outer getters and
     * setters. running is set true only in the constructor, so once it turns false both loops end
     * for good and only a new Main started by connect() resumes traffic.
     */
    protected class Main implements Runnable {
        /**
         * Upper bound for the first buffer in read() and readFully(). Larger frames grow by
         * doubling as data arrives, so a bogus length does not allocate its full size up front.
         */
        private static final int READ_CHUNK_SIZE = 8192;
        public long id;
        protected volatile boolean running;
        public volatile boolean isConnected;
        public volatile boolean checkConnected;
        public volatile long beforeSendEchoTime;
        public volatile boolean hasReceiveEcho;
        private Socket socket;
        private InputStream is;
        private OutputStream os;

        public Main() {
            running = true;
        }

        @Override
        public void run() {
            // Order of steps: pick the next server, connect directly or to the proxy, finish the
            // SOCKS exchange if a proxy is used, start the writer, mark the session connected and
            // notify, then loop the reader. The writer starts only after the streams exist and the
            // SOCKS reply has been read, so queued frames cannot mix into the proxy handshake.
            Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );
            String serverIP = getServerIP();
            // InetSocketAddress resolves the host here. buildSocksRequest later copies its raw
            // address bytes into the proxy request.
            String[] split = serverIP.split( ":" );
            boolean isFail = true;
            InetSocketAddress ia = new InetSocketAddress( split[ 0 ], Integer.parseInt( split[ 1 ] ) );

            if ( debugLog ) {
                Logger.L( serverName + "==" + serverIP );
            }

            socket = new Socket();

            try {

                if ( hasProxy ) {
                    // socket connect proxy
                    String proxyIP = getProxyIP();
                    if ( debugLog ) {
                        Logger.L( "-----(" + serverName + ")伺服器開始連結ProxyIP==" + proxyIP );
                    }
                    String[] s = proxyIP.split( ":" );

                    // currentIP names the proxy until the SOCKS reply confirms the tunnel, and
                    // then switches to the target server.
                    currentIP = proxyIP;
                    socket.connect( new InetSocketAddress( s[ 0 ], Integer.parseInt( s[ 1 ] ) ), connectTimeout );
                } else {
                    if ( debugLog ) {
                        Logger.L( "[" + id + "]" + "-----(" + serverName + ")伺服器連結IP==" + serverIP );
                    }
                    currentIP = serverIP;
                    socket.connect( ia, connectTimeout );
                }

                is = socket.getInputStream();
                os = socket.getOutputStream();
                if ( hasProxy ) {
                    byte[] socksControl = buildSocksRequest( ia );
                    os.write( socksControl );
                    os.flush();
                    // A SOCKS4 reply is 8 bytes, and byte 1 equal to 90 means the request was
                    // granted. Any other value throws before the session is marked connected, so
                    // the failure notice in the catch block is sent.
                    byte[] result = read( 8 );

                    if ( result[ 1 ] != 90 ) {
                        throw new Exception( "Bad SOCKS Package" );
                    }
                    currentIP = serverIP;
                    if ( debugLog ) {
                        Logger.L( "[" + id + "]" + "-----(" + serverName + ")伺服器連結Proxy Server完成" );
                    }
                }

                new Thread( new WritePackage() ).start();
                // isFail turns false together with isConnected, so any later exception either
                // takes the disconnect branch or, if a teardown has already cleared isConnected,
                // sends no second notice.
                isFail = false;
                isConnected = true;
                firstReconnect = true;

                if ( listener != null ) {
                    Logger.L("[" + id + "][" + serverName + "] notify network status changed == socket created");
                    listener.onNetworkStatusChanged( DratetoSocket.this );
                }

                // Each pass reads at most one frame. The loop ends once release() clears running
                // or sets the socket or streams to null.
                while ( socket != null && is != null && os != null && running ) {
                    if ( serverType.equals( "QUERY_SERVER" )
                            || serverType.equals( "PUSH_SERVER" )
                            || serverType.equals( "TP_SERVER" ) ) {
                        readPeterServerPackage();
                    } else if ( serverType.equals( "RDX_AUTH_SERVICE" )
                            || serverType.equals( "RDX_D2Q_SERVICE" )
                            || serverType.equals( "RDX_PUSH_MERGE_SERVICE" )
                            || serverType.equals( "RDX_PUSH_BATCH_SERVICE" ) ) {
                        readRDXServerPackage();
                    } else if ( serverType.equals( "RD2_SMART_SERVER" ) ) {
                        readRD2ServerPackage();
                    } else if ( serverType.equals( "MTF_SERVER" ) ) {
                        readMTFServerPackage();
                    } else if ( serverType.equals( "BRAUM_SERVER" ) ) {
                        readBRAUMServerPackage();
                    }
                }
            } catch ( Exception e ) {
                Logger.L( "[" + id + "][" + serverName + "(isConnected=" + isConnected + ")] EXCEPTION == " + e.getMessage() );
                if ( Logger.level != 0 ) {
                    Logger.L( "[" + serverName + "::Exception]" + e.getMessage() );
                }
                // If the session had connected, Main.disconnect() releases everything and notifies
                // the listener. Otherwise only the socket is closed, and the listener is told only
                // when setup itself failed.
                running = false;
                if ( isConnected ) {
                    disconnect();
                } else {
                    try {
                        socket.close();
                    } catch ( Exception ignore ) {
                    }
                    if ( isFail && listener != null) {
                        Logger.L( "[" + id + "][" + serverName + "] notify socket connection exception!" );
                        listener.onNetworkStatusChanged( DratetoSocket.this );
                    }
                }
            }
        }

        /**
         * SOCKS4 CONNECT request of 9 bytes: version 4, command 1, two port bytes, four IPv4
         * address bytes, and an empty user id ended by a zero byte. The port bytes are element 1
         * and then element 0 of TelegramUtility.getBytesFromInteger's result.
         */
        protected byte[] buildSocksRequest( InetSocketAddress ia ) {

            byte[] socksPackage = new byte[ 9 ];
            int index = 0;
            socksPackage[ index++ ] = 4;
            socksPackage[ index++ ] = 1;

            byte[] port = TelegramUtility.getBytesFromInteger( ia.getPort() );
            socksPackage[ index++ ] = port[ 1 ];
            socksPackage[ index++ ] = port[ 0 ];

            // An IPv4 address gives 4 bytes, which fill positions 4 to 7 and leave position 8 for
            // the closing zero.
            byte[] addr = ia.getAddress().getAddress();
            for ( byte b : addr ) {
                socksPackage[ index++ ] = b;
            }
            socksPackage[ index ] = 0;
            return socksPackage;
        }

        /**
         * Blocks until exactly wantRead bytes arrive or the stream ends. The buffer starts at
         * min(wantRead, 8192) and doubles only when full, capped at wantRead; for 20000 bytes it
         * grows 8192, 16384, 20000. A zero length returns an empty array without touching the
         * stream, and a negative length throws.
         */
        private byte[] read( int wantRead ) throws Exception {
            if ( wantRead < 0 ) {
                throw new Exception( "[" + id + "]Invalid package length: " + wantRead );
            }
            byte[] buf = new byte[ Math.min( wantRead, READ_CHUNK_SIZE ) ];
            int read = 0;
            while ( read != wantRead ) {
                if ( read == buf.length ) {
                    buf = Arrays.copyOf( buf, ( int ) Math.min( wantRead, ( long ) buf.length * 2 ) );
                }
                int b = is.read( buf, read, buf.length - read );

                if ( tryException ) {
                    b = -1;
                }

                if ( b == -1 ) {
                    throw new Exception( "[" + id + "]InputStream is close!" );
                }
                read += b;
            }
            return buf;
        }

        /**
         * Frame layout: the marker bytes '%', '9', '(', '@', then a 12-byte little-endian header
         * of three ints, then a body whose length is the second int. Each marker byte is read on
         * its own and a mismatch returns, so the run loop starts scanning again from the next
         * unread byte.
         */
        private void readPeterServerPackage() throws Exception {
            if ( !running ) {
                return;
            }

            if ( read( 1 )[ 0 ] != '%' ) {
                return;
            }

            if ( read( 1 )[ 0 ] != '9' ) {
                return;
            }

            if ( read( 1 )[ 0 ] != '(' ) {
                return;
            }

            if ( read( 1 )[ 0 ] != '@' ) {
                return;
            }

            int[] packageHeader = new int[ 3 ];

            ByteBuffer buffer = ByteBuffer.allocate( 12 ).order( ByteOrder.LITTLE_ENDIAN )
                    .put(
                            read( 12 )
                    );
            // flip so the getInt calls start at position 0 after the put.
            buffer.flip();
            packageHeader[ 0 ] = buffer.getInt();
            packageHeader[ 1 ] = buffer.getInt();
            packageHeader[ 2 ] = buffer.getInt();
            buffer.clear();

            // Lengths outside 0..9999998 make the reader give up on this frame. The 16 bytes
            // already read are lost, the body is not read, and the next pass scans the body bytes
            // for a marker.
            if ( packageHeader[ 1 ] < 0 || packageHeader[ 1 ] >= 9999999 ) {
                if ( Logger.getDebug() ) {
                    Log.e( "Drateto", "***********************************" );
                    Log.e( "Drateto", "Socket receive error , might cause out of memory." + "{" + packageHeader[ 0 ] + ", " + packageHeader[ 1 ] + ", " + packageHeader[ 2 ] + "}" );
                    Log.e( "Drateto", "***********************************" );
                }
                return;
            }

            DratetoPackage mp = new DratetoPackage();
            mp.serverName = DratetoSocket.this.serverName;
            mp.serverType = DratetoSocket.this.serverType;
            mp.packageHeader = packageHeader;

            // The whole header array goes with the package, so the listener also gets the first
            // and third ints, which this reader does not interpret.
            mp.content = read( packageHeader[ 1 ] );

            if ( DratetoSocket.this.listener != null ) {
                DratetoSocket.this.listener.onContent( mp );
            }
        }

        // rd2 smart server
        private void readRD2ServerPackage() throws Exception {

            // Frame layout: the marker bytes 0x86 0x13 0x69 0x82, checked one at a time as in
            // readPeterServerPackage, then a 21-byte header and a body of body_len bytes.
            if ( read( 1 )[ 0 ] != ( byte ) 0x86 ) {
                return;
            }

            if ( read( 1 )[ 0 ] != ( byte ) 0x13 ) {
                return;
            }

            if ( read( 1 )[ 0 ] != ( byte ) 0x69 ) {
                return;
            }

            if ( read( 1 )[ 0 ] != ( byte ) 0x82 ) {
                return;
            }
            // head 21 bytes
            ByteBuffer buffer = ByteBuffer.allocate( 21 ).put( read( 21 ) );
            buffer.flip();
            // ByteBuffer defaults to big-endian, so these fields are read in network order, unlike
            // the little-endian Peter header. The reads add up to 2+2+2+2+4+1+2+1+1+2+2 = 21
            // bytes. Only body_len is used here; crypt, compress and the split fields go to the
            // listener unprocessed.
            DratetoPackage.RD2Header rd2Header = new DratetoPackage.RD2Header();
            rd2Header.data_len = buffer.getShort();
            rd2Header.head_len = buffer.getShort();
            rd2Header.body_len = buffer.getShort();
            rd2Header.body_org_len = buffer.getShort();
            rd2Header.message_id = buffer.getInt();
            rd2Header.info = buffer.get();
            rd2Header.serial_no = buffer.getShort();
            rd2Header.crypt = buffer.get();
            rd2Header.compress = buffer.get();
            rd2Header.splitNums = buffer.getShort();
            rd2Header.splitIndex = buffer.getShort();
            buffer.clear();
            DratetoPackage mp = new DratetoPackage();
            mp.serverName = DratetoSocket.this.serverName;
            mp.serverType = DratetoSocket.this.serverType;
            mp.rd2Header = rd2Header;
            // read() throws on a negative body_len, which ends the session through run()'s
            // exception path.
            mp.content = read( rd2Header.body_len );
            if ( listener != null ) {
                listener.onContent( mp );
            }
        }

        // MTF
        private void readMTFServerPackage() throws IOException {
            // read 4-byte header 0x88, 0x02, 0x52, 0x52
            byte[] temp = readFully( is, 4 );
            // Unlike the Peter and RD2 readers, a wrong marker is not scanned past. It tears the
            // connection down through Main.disconnect(), which also clears running so the read
            // loop ends.
            if ( temp[ 0 ] != ( byte ) 0x88 || temp[ 1 ] != ( byte ) 0x02 || temp[ 2 ] != ( byte ) 0x52 || temp[ 3 ] != ( byte ) 0x52 ) {
                disconnect();
            } else {
                // 收到MTF的pMtf時表示有通訊, 設定為hasReceiveEcho = true
                if ( serverName.equals( "tfb" ) ) {
                    hasReceiveEcho = true;
                }
                pMtf( is );
            }
        }

        // MTF
        private void pMtf( InputStream is ) throws IOException {

            // A 10-byte big-endian header: serial_no int, compress byte, crypt byte, body_len int.
            ByteBuffer buffer = ByteBuffer.allocate( 14 ).put( readFully( is, 10 ) );
            buffer.flip();

            int serial_no = buffer.getInt();
            byte compress = buffer.get();
            byte crypt = buffer.get();
            int body_len = buffer.getInt();

            buffer.clear();

            byte[] content = readFully( is, body_len );

            DratetoPackage mp = new DratetoPackage();

            // An empty body drops the frame after its header has been consumed, before any
            // callback lookup, so a pending command for this serial stays in callbackTable.
            if ( content.length == 0 ) {
                return;
            }

            // binary header
            DratetoPackage.MTFHeader h = new DratetoPackage.MTFHeader();
            h.serial_no = serial_no;
            h.compress = compress;
            h.crypt = crypt;
            h.body_len = body_len;

            Command command = null;
            String cbKey = Integer.toString( serial_no );
            // The entry is removed as soon as it is found, so a second reply with the same serial
            // finds nothing and ends up with message_id -1.
            if ( DratetoSocket.this.callbackTable.containsKey( cbKey ) ) {
                command = DratetoSocket.this.callbackTable.get( cbKey );
                DratetoSocket.this.callbackTable.remove( cbKey );
            }

            // decompress & decrypt
            byte[] src = null;
            // compress 0x01 means gzip through TelegramUtility, 0x02 means Zstd, and any other
            // value leaves the body as it is. Decompression runs before the crypt step, so
            // pkDecByte receives the decompressed bytes.
            if ( compress == 0x01 ) {
                src = TelegramUtility.ungzip( content );
            } else if ( compress == 0x02 ) {
                src = Zstd.decompress( content );
            } else {
                src = content;
            }

            if ( crypt == 0x01 ) {
                // 不在此處理
            } else if ( crypt == 0x02 ) {
                // 不在此處理
            } else if ( crypt == 0x03 ) {
                // 以 aesKey 解密
                src = RunMain.pkDecByte( src, DratetoSocket.this.aesKey, "", "" );
            }

            String message_str = IOUtility.readString( src );
            Logger.L( DratetoSocket.this.serverName + "==" + src);
            // message_id comes from the request stored with the command, not from the frame. A
            // reply without a pending command gets -1 and falls to the default branch, where it is
            // dropped.
            int message_id = -1;
            if ( command != null ) {
                message_id = command.reqMtf.message_id;
            }

            try{
                Logger.L( "receive==" + message_id + "==" + message_str );
            }catch (Exception e){
                e.printStackTrace();
            }

            // Message 1 is the handshake reply: a JSON code of "00000" sets isHandShake, and the
            // package goes to the listener whatever the code is. Messages 0 and 2 only parse the
            // code. Any other id with a pending command passes the decompressed and decrypted
            // bytes to that command's callback.
            switch ( message_id ) {
                case 0:
                case 2: {
                    // error message
                    String code = "MTFS";
                    try {
                        JSONObject msg = new JSONObject( message_str );
                        code = msg.optString( "code", code );
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }
                    break;

                case 1:
                    try {
                        JSONObject msg = new JSONObject( message_str );
                        String code = msg.optString( "code", "MTFS" );
                        if ( code.equals( "00000" ) ) {
                            isHandShake = true;
                        }
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                    mp.serverName = DratetoSocket.this.serverName;
                    mp.serverType = DratetoSocket.this.serverType;
                    mp.content = content;
                    mp.mtfHeader = new DratetoPackage.MTFHeader();
                    mp.mtfHeader.message_id = message_id;
                    if ( DratetoSocket.this.listener != null ) {
                        DratetoSocket.this.listener.onContent( mp );
                    }
                    break;

                default: {
                    if ( command != null ) {
                        TelegramData data = new TelegramData();
                        data.content = src; // some message json has 00
                        command.callback.callback( data );
                    }
                }
            }
        }

        // BRAUM
        private void readBRAUMServerPackage() throws IOException {
            // read 4-byte header 0x88, 0x02, 0x52, 0x52
            byte[] temp = readFully( is, 4 );
            // Same marker check and same Main.disconnect() on mismatch as readMTFServerPackage.
            if ( temp[ 0 ] != ( byte ) 0x88 || temp[ 1 ] != ( byte ) 0x02 || temp[ 2 ] != ( byte ) 0x52 || temp[ 3 ] != ( byte ) 0x52 ) {
                disconnect();
            } else {
                // 收到braum的pBraum時表示有通訊, 設定為hasReceiveEcho = true
                if ( serverName.equals( "braum" ) ) {
                    hasReceiveEcho = true;
                }
                pBraum( is );
            }
        }

        // BRAUM
        private void pBraum( InputStream is ) throws IOException {
            // Same header, decompression and 0x03 decryption as pMtf; crypt values 0x01 and 0x02
            // leave the bytes as they are. Only the dispatch below differs.
            ByteBuffer buffer = ByteBuffer.allocate( 14 ).put( readFully( is, 10 ) );
            buffer.flip();

            int serial_no = buffer.getInt();
            byte compress = buffer.get();
            byte crypt = buffer.get();
            int body_len = buffer.getInt();

            buffer.clear();

            byte[] content = readFully( is, body_len );
            if ( content.length == 0 ) {
                return;
            }

            // binary header
            DratetoPackage.MTFHeader h = new DratetoPackage.MTFHeader();
            h.serial_no = serial_no;
            h.compress = compress;
            h.crypt = crypt;
            h.body_len = body_len;

            Command command = null;
            String cbKey = Integer.toString( serial_no );
            if ( DratetoSocket.this.callbackTable.containsKey( cbKey ) ) {
                command = DratetoSocket.this.callbackTable.get( cbKey );
                DratetoSocket.this.callbackTable.remove( cbKey );
            }

            // decompress & decrypt
            byte[] src = null;
            if ( compress == 0x01 ) {
                src = TelegramUtility.ungzip( content );
            } else if ( compress == 0x02 ) {
                src = Zstd.decompress( content );
            } else {
                src = content;
            }

            if ( crypt == 0x03 ) {
                src = RunMain.pkDecByte( src, DratetoSocket.this.aesKey, "", "" );
            }

            String message_str = IOUtility.readString( src );

            int message_id = -1;
            if ( command != null ) {
                message_id = command.reqMtf.message_id;
            }

            // Ids 0, 1 and 2 behave as in pMtf. Only the ids listed next reach a callback, which
            // gets both the bytes and their string form in json. Any other id, or a command with a
            // null callback, is dropped after its entry has already been removed from
            // callbackTable.
            switch ( message_id ) {
                case 0:
                case 2: {
                    // error message
                    String code = "MTFS";
                    try {
                        JSONObject msg = new JSONObject( message_str );
                        code = msg.optString( "code", code );
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }
                    break;

                case 1:
                    try {
                        JSONObject msg = new JSONObject( message_str );
                        String code = msg.optString( "code", "MTFS" );
                        if ( code.equals( "00000" ) ) {
                            isHandShake = true;
                        }
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                    DratetoPackage mp = new DratetoPackage();
                    mp.serverName = DratetoSocket.this.serverName;
                    mp.serverType = DratetoSocket.this.serverType;
                    mp.content = content;
                    mp.mtfHeader = new DratetoPackage.MTFHeader();
                    mp.mtfHeader.message_id = message_id;
                    if ( DratetoSocket.this.listener != null ) {
                        DratetoSocket.this.listener.onContent( mp );
                    }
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
                    if ( command == null ) {
                        break;
                    }

                    if ( command.callback != null ) {
                        TelegramData data = new TelegramData();
                        data.content = src;
                        data.json = IOUtility.readString( src );
                        command.callback.callback( data );
                    }
                    break;
                default:
                    // do nothing.

            }
        }

        /**
         * Frame layout: a 4-byte total length whose byte 3 carries a compression type in its top
         * two bits, then either one gzip block holding the records or the records themselves. Each
         * record is a 4-byte length, a 2-byte route id and length - 2 content bytes.
         */
        private void readRDXServerPackage() throws Exception {
            // total length
            byte[] content = read( 4 );
            // 6,7 bits is zip format
            int type = ( content[ 3 ] >> 6 ) & 0x03;
            // Bits 6 and 7 are masked off before decoding so they do not inflate totalLength. For
            // example, byte 3 equal to 0x4A gives type 1 and leaves 0x0A.
            content[ 3 ] &= 0x3f;
            int totalLength = TelegramUtility.getIntegerFromBytes( content, 0 );
            if ( type > 0 ) {
                // if type > 0, means the package is zip
                byte[] zip = read( totalLength );
                byte[] buf = null;
                // Only type 1 is decompressed. For types 2 and 3, buf stays null, so the block is
                // read off the stream and discarded.
                if ( type == 1 ) {
                    // gzip
                    try {
                        buf = TelegramUtility.ungzip( zip );
                    } catch ( Exception e ) {
                        buf = null;
                    }
                }
                if ( buf != null ) {
                    // Walks the decompressed block. i points at a record's length, moves past
                    // those 4 bytes, and after the bounds check moves past the record. A record of
                    // length 10 at i = 0 takes its route id from bytes 4 and 5 and its content
                    // from bytes 6 to 13, and the next record starts at 14. A zero length skips
                    // only the 4 length bytes.
                    for ( int i = 0; i < buf.length; ) {
                        int length = TelegramUtility.getIntegerFromBytes( buf, i );
                        i += 4;
                        if ( length > 0 ) {
                            // Rejects lengths too short to hold the 2-byte route id or running
                            // past the block; the exception ends the session through run().
                            if ( length < 2 || length > buf.length - i ) {
                                throw new Exception( "[" + id + "]Invalid package length: " + length );
                            }
                            DratetoPackage mp = new DratetoPackage();
                            mp.serverName = DratetoSocket.this.serverName;
                            mp.serverType = DratetoSocket.this.serverType;
                            mp.routeId = TelegramUtility.getShortFromBytes( buf, i );

                            // length need to sub 2 because routeId(Short) occupied 2 bytes
                            mp.content = new byte[ length - 2 ];
                            System.arraycopy( buf, i + 2, mp.content, 0, mp.content.length );

                            if ( listener != null ) {
                                listener.onContent( mp );
                            }
                        }
                        i += length;
                    }
                }
            } else {
                //四個位元組表示封包長度,兩個位元組為Route ID
                for ( int i = 0; i < totalLength; ) {
                    // DratetoPackageLength
                    int length = TelegramUtility.getIntegerFromBytes( read( 4 ), 0 );
                    // i advances by the 4 length bytes plus the record, so the loop stops once
                    // totalLength bytes of records are consumed. For example, totalLength 20 with
                    // records of length 10 and 2 reaches i = 14 and then 20. A record of length 2
                    // carries only a route id and empty content, and a length of 1 makes read(-1)
                    // throw.
                    i = i + (4 + length);
                    if ( length > 0 ) {
                        DratetoPackage mp = new DratetoPackage();
                        mp.serverName = DratetoSocket.this.serverName;
                        mp.serverType = DratetoSocket.this.serverType;
                        // routeId
                        mp.routeId = TelegramUtility.getShortFromBytes( read( 2 ), 0 );
                        // content
                        mp.content = read( length - 2 );
                        if ( listener != null ) {
                            listener.onContent( mp );
                        }
                    }
                }
            }
        }

        // 寫出佇列中的封包
        private class WritePackage implements Runnable {
            /**
             * Polls instead of blocking, sleeping 10 ms while the queue is empty, and exits once
             * running turns false. Each frame is flushed on its own. A write failure drops the
             * whole session through Main.disconnect(), and release() clears any frames still
             * queued.
             */
            @Override
            public void run() {
                Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );
                while ( running ) {
                    try {
                        byte[] pack = writeQueue.poll();

                        if ( pack == null ) {
                            TimeUnit.MILLISECONDS.sleep( 10 );
                            continue;
                        }

                        if ( os != null ) {
                            os.write( pack );
                            os.flush();
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                        disconnect();
                    }
                }
            }
        }

        /**
         * release() plus a listener notice. Being synchronized on the Main instance keeps the
         * reader and writer threads from running it at the same moment.
         */
        public synchronized void disconnect() {
            Logger.L( "[" + id + "][" + DratetoSocket.this.serverName + "] main.disconnect() == isConnected:" + this.isConnected );
            release();
            if ( listener != null ) {
                Logger.L("[" + id + "][" + serverName + "] notify network status changed == Socket Disconnect");
                listener.onNetworkStatusChanged( DratetoSocket.this );
            }
        }

        /**
         * Clearing running stops both loops. Clearing the queue and callbackTable means queued
         * frames are not sent and pending commands get no reply from this class, and the outer
         * session flags are reset. Input and output are half-closed before the full close; each
         * step's failure is only logged, and each field is set to null in finally, so a repeated
         * call skips all three shutdown steps. Closing the socket also wakes a reader blocked in
         * is.read, which then ends run().
         */
        public void release() {
            Logger.L( "[" + id + "][" + DratetoSocket.this.serverName + "] main.release()" );

            running = false;
            isConnected = false;
            isAuthorized = false;
            isAuthSessionConnect = false;
            isD2QSessionConnect = false;
            isPushMergeSessionConnect = false;
            isPushBatchSessionConnect = false;
            isHandShake = false;
            hasReceiveEcho = false;
            checkConnected = false;
            beforeSendEchoTime = 0;

            if ( writeQueue != null ) {
                writeQueue.clear();
            }

            if ( callbackTable != null ) {
                callbackTable.clear();
            }

            try {
                // 半關閉about read
                if ( is != null ) {
                    socket.shutdownInput();
                }
            } catch ( Exception ignore ) {
                if ( debugLog ) {
                    Logger.L( "[" + id + "]" + DratetoSocket.this.serverName + " InputStream 連線已停止!" );
                }
            } finally {
                is = null;
            }

            try {
                // 半關閉about write
                if ( os != null ) {
                    socket.shutdownOutput();
                }
            } catch ( Exception ignore ) {
                if ( debugLog ) {
                    Logger.L( "[" + id + "]" + DratetoSocket.this.serverName + " OutputStream 連線已停止!" );
                }
            } finally {
                os = null;
            }

            try {
                // 全關閉
                if ( socket != null ) {
                    socket.close();
                }
            } catch ( Exception ignore ) {
                if ( debugLog ) {
                    Logger.L( "[" + id + "]" + DratetoSocket.this.serverName + " Socket 連線已停止!" );
                }
            } finally {
                socket = null;
            }
        }

        /**
         * Same growth scheme as read(), but without the tryException check. Every failure is
         * rethrown through sneakyThrow, so callers get the original exception even though the
         * signature declares only IOException; the end-of-stream Exception escapes this way too.
         */
        protected byte[] readFully( InputStream is, int count ) throws IOException {
            try {
                if ( count < 0 ) {
                    throw new IOException( "[" + id + "]" + DratetoSocket.this.serverName + "==Invalid package length: " + count );
                }
                byte[] buf = new byte[ Math.min( count, READ_CHUNK_SIZE ) ];
                int read = 0;
                while ( read != count ) {
                    if ( read == buf.length ) {
                        buf = Arrays.copyOf( buf, ( int ) Math.min( count, ( long ) buf.length * 2 ) );
                    }
                    int b = is.read( buf, read, buf.length - read );
                    if ( b == -1 ) {
                        throw new Exception( "[" + id + "]" + DratetoSocket.this.serverName + "==InputStream is close!" );
                    }
                    read += b;
                }
                return buf;
            } catch ( Exception e ) {
                throw sneakyThrow( e );
            }
        }

        // rethrows the exception unchanged without declaring it
        @SuppressWarnings( "unchecked" )
        private <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
            // T is inferred as RuntimeException at the call site, so no throws clause is needed,
            // while erasure turns the cast into a no-op and the original exception is thrown
            // unchanged. The return type exists only so callers can write throw sneakyThrow(e);
            // the method never returns.
            throw ( T ) thrown;
        }
    }
}
