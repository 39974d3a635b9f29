/*
 * Keeps one shared set of socket connections to several kinds of quote, trading and message
 * servers, each identified by a short server keyword. Server addresses are gathered in
 * tmpServerIP, and connect() builds one socket per keyword with a matching server type and TLS
 * choice. write() encodes a Command for that server type, records it in the socket's callbackTable
 * under its package number and returns the number. Sockets hand received packages to a listener
 * that queues them, and the CallbackNotify thread drains the queue and dispatches by server type
 * to the process*Content methods, which answer waiting commands or fan pushes out to observers. A
 * NetworkMonitor runs periodic actions for heartbeats, echo and query timeouts and a background
 * cut-off, while connection changes are folded into the disconnectServer bit mask and passed to
 * registered INetworkListeners.
 */
package com.drateto.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.drateto.R;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.jni.Maria;
import com.drateto.jni.DratetoJni;
import com.drateto.security.XOR;
import com.drateto.util.IOUtility;
import com.drateto.variable.object.CommonInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class NetworkManager {
    /**
     * Host and port of the braum test server. isDev is true only when this is the first entry of
     * DEFAULT_BRAUM_SOCKET_IP, and createSocket turns TLS off for any braum address list that
     * contains it.
     */
    private static final String BRAUM_TEST_IP = "10.99.0.65:8531";

    /**
     * Registry key for the main listener; notifyNetworkStatus calls the listener under this key
     * before any other listener.
     */
    public static final String LISTENER_MAIN = "MainNetworkListener";

    /**
     * Local file names that getMTFIP reads and saveMTFIP writes: the first holds the comma-joined
     * MTF address list, the second the saved index into it.
     */
    public static final String MTF_FILENAME = "NM-CORE-10001";
    private static final String MTF_INDEX_FILENAME = "NM-CORE-10002";

    private static NetworkManager instance;

    /**
     * Fallback address lists for getMTFIP: telecomID 0 uses DEFAULT_MTF_IP when no saved list
     * exists, 1 uses DEFAULT_CHT_IP and 2 uses DEFAULT_FET_IP.
     */
    public final static String DEFAULT_MTF_IP[] = {"https://405mtf.quotes.example:8516"};
    public static final String DEFAULT_CHT_IP[] = {"https://stockking.quotes.example/AndroidAuthcs4.asp"};
    public static final String DEFAULT_FET_IP[] = {"https://waps.quotes.example/istyle/svc1/s10.asp"};

    /**
     * connect() always uses this list for the "tfb" keyword, whatever tmpServerIP holds.
     */
    public static final String DEFAULT_MTF_SOCKET_IP[] = {"mtfuat.quotes.example:8531"};
    public static final String[] DEFAULT_BRAUM_OFFICIAL_SOCKET_IP = {"405mtf.quotes.example:8531",
            "405mtf4.quotes.example:8531",
            "405mtf3.quotes.example:8531",
            "405mtf2.quotes.example:8531",
            "405mtf1.quotes.example:8531"
    };
    public static final String DEFAULT_BRAUM_UAT_SOCKET_IP[] = {"mtfuat.quotes.example:8531"};
    public static final String[] DEFAULT_BRAUM_TEST_SOCKET_IP = {BRAUM_TEST_IP};
    /**
     * Braum list in effect when tmpServerIP has no "braum" entry; isDev is computed from its first
     * element, so pointing this at DEFAULT_BRAUM_TEST_SOCKET_IP also switches TLS off for MTF and
     * BRAUM sockets.
     */
    public static final String[] DEFAULT_BRAUM_SOCKET_IP = DEFAULT_BRAUM_OFFICIAL_SOCKET_IP;
    /**
     * Running byte count of echo and command packets written plus received content; it is updated
     * from caller threads and from the callback thread without locking.
     */
    public long totalPacket;
    /**
     * When true, isOpenSsl returns false for both BRAUM_SERVER and MTF_SERVER socket types.
     */
    private static final boolean isDev = DEFAULT_BRAUM_SOCKET_IP[0].equals(BRAUM_TEST_IP);
    /**
     * Last server time string, set from the 'T' field of an echo reply in processContent or from
     * the first 16 characters of the socket id in an RDX heartbeat.
     */
    public static String serverDateTime;
    public boolean DEBUG; // 顯示更多log資訊
    public boolean isPeterPush = true;
    public boolean isUsingSslSocket;
    /**
     * Created on first use by writeJni and keyed by the decimal string of each D2Q command's
     * package number.
     */
    public Hashtable<String, Command> D2Qqueue; // 報價查詢主機(D2Q)等待封包佇列
    /**
     * Set by writeJni for RDX_PUSH_MERGE_SERVICE commands with a callback; while it is non-null,
     * processRDXContent delivers non-alarm push data to it instead of looking up callbackTable.
     */
    public Command pushCommand;     //新版報價推播等待封包
    /**
     * Each server in Network.serverNames owns the bit at the same index of Network.serverNo.
     * Status 1 sets the bit, status 0 and removeSocket clear it, always under lockObject. Example:
     * with bits 1, 2 and 4, servers one and three down give 5.
     */
    public volatile long disconnectServer; //每個未連線的Server佔一個位元,全部連線為0
    /**
     * Once set by disconnectAndRemoveTP, disconnects of the server with bit 4 no longer set that
     * bit in disconnectServer; no method here sets it back to false.
     */
    public boolean disconnectTP; //設定接收Broker推播單純的開關
    /**
     * Set to true by disconnectAll() and back to false by every call of the three-argument
     * connect().
     */
    public boolean disconnectAll;  //設定所有server單純的開關
    /**
     * When true, TP commands with funcId WTMSG are sent with telegramType "TMSG", overriding any
     * SMAP match.
     */
    public static boolean enableDebugWTMSG = false;
    /**
     * Lazy state of getMTFIP: MTF is loaded once when hasInitMTF is still false, and MTFIndex
     * selects the entry returned, rotated by changeMTFIP.
     */
    private int MTFIndex;
    private boolean hasInitMTF;
    private String[] MTF;
    /**
     * Maps a funcId to the server keyword that TP commands with that funcId are redirected to;
     * read by checkServerName.
     */
    private HashMap<String, String> mRedirectCommandMap;
    /**
     * Always 0, 1 or 2 after setTelecomID; chooses the MTF address list in getMTFIP and the proxy
     * rule in connect().
     */
    private int telecomID;
    public Context context;
    /**
     * Grown and shrunk by building a new array each time, so a for-each loop already walking the
     * old array keeps seeing its old contents. Null before the first connect and after
     * removeAllSocket.
     */
    private DratetoSocket dratetoSocket[]; // 已建立的連線列表
    /**
     * Rows of {key, server keyword} built by addFunMapSocket; the key is a funcId or
     * funcId[accountType], compared case-insensitively in write(Command).
     */
    private String[][] funMapSocket;    //server_mapping字串
    private Hashtable<String, INetworkListener> networkListenerList; // 註冊的網路事件接收者列表
    /**
     * Server keyword to address list; besides per-server keywords it may hold the special keys
     * "Proxy" (used by createSocket) and "TLS" (used by connect when TLS is chosen).
     */
    private Hashtable<String, ArrayList<String>> tmpServerIP; //存放所有的Server與對應的IP位置
    private Vector<IObserver> observers; // 已註冊的集中接收器接收廣播器列表
    private Vector<IObserverV2> observersV2; // 已註冊的集中接收器接收廣播器列表
    /**
     * Runs the registered IMonitorAction list periodically; init registers four actions before
     * starting it.
     */
    private NetworkMonitor networkMonitor; // 網路監控廣播器
    /**
     * Guards every read-modify-write of disconnectServer in notifyNetworkStatus and removeSocket.
     */
    private Object lockObject; // 執行緒鎖定物件
    /**
     * Counter behind getPackageNo; its value is the last number handed out.
     */
    private AtomicInteger packageNo; // 取到的最新封包編號
    /**
     * Filled by DratetoSocketListener.onContent on socket threads and drained in arrival order by
     * CallbackNotify, so parsing and callbacks run on that single thread.
     */
    private ConcurrentLinkedQueue<DratetoPackage> dratetoPackageQueue;
    /**
     * Loop flag of CallbackNotify; finish() sets it to false so the thread ends after its current
     * pass.
     */
    private volatile boolean callbackRunning;
    private IReceiver receiver; // 已註冊的PUSH廣播接收器
    /**
     * Makes connect() and updateServerIpIfForceConnection take addresses from string resources for
     * S, P, IPB, E, e and p.
     */
    private boolean alwaysConnectTestIP; //開啟時改連測試IP 預設false
    /**
     * SMAP$ maps a funcId to a telegramType; SMAP1$ maps a telegramType to a comma-separated list
     * of funcIds. Both are filled from JSON by setSMAPTag and setSMAP1Tag.
     */
    private HashMap<String, String> SMAP$ = new HashMap<String, String>();
    private HashMap<String, String> SMAP1$ = new HashMap<String, String>();
    /**
     * Only when all three are non-null does write(Command) XOR-encrypt TP telegrams and prefix
     * them with cryFun and cryKeyIndex.
     */
    private String cryKey;
    private String cryKeyIndex;
    private String cryFun;
    private boolean needCheckChtLiteLogin = false;
    /**
     * Server time minus local time in milliseconds; for example, a server clock of 10:00:02.000
     * against a local 10:00:00.500 gives 1500.
     */
    public long datatimeMargin;
    /**
     * Time the app went to the background, or -1 while in the foreground or after the background
     * timeout has fired.
     */
    private long intoBackgroundTimeMillis = -1;

    /**
     * Private so that the only instance comes from getInstance().
     */
    private NetworkManager() {
    }

    /**
     * True only when an active network exists, is available, is connected and is of Wi-Fi type;
     * connect() uses it to decide whether a proxy applies.
     */
    private boolean checkNetworkInfoTypeIsWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (info != null && info.isAvailable() && info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType());
    }

    /**
     * Builds, but does not connect, a socket for one server: picks TLS or plain, stores the type
     * and keyword, and loads the server addresses and any shared proxy addresses.
     */
    private DratetoSocket createSocket(String socketType, String serverKeyword, List<String> serverIPs, Boolean openSslSocket) {
        boolean isReadyToOpenSslSocket = isOpenSsl(socketType, serverKeyword);

        // 連測試IP時不使用TLS
        if (socketType.equals("BRAUM_SERVER")) {
            if (serverIPs.contains(BRAUM_TEST_IP)) {
                isReadyToOpenSslSocket = false;
            } else {
                isReadyToOpenSslSocket = true;
            }
        }

        Logger.L("networkManager.createSocket(" + socketType + ", " + serverKeyword + ")");
        Logger.L("[" + serverKeyword + "]openSslSocket=" + isReadyToOpenSslSocket);
        for (String ip : serverIPs) {
            Logger.L("-----> " + ip);
        }
        DratetoSocket socket;
        DratetoSocketListener ml = new DratetoSocketListener();
        // The caller's openSslSocket flag can force the TLS class on but never turns it off.
        if (isReadyToOpenSslSocket || openSslSocket) {
            socket = new DratetoTlsSyncSocketV2(context, ml);
        } else {
            socket = new DratetoSocket(context, ml);
        }
        socket.serverType = socketType;
        socket.serverName = serverKeyword;
        socket.addServerIP(serverIPs.toArray(new String[serverIPs.size()]));
        // 增加代理主機設定(若有的話)
        if (tmpServerIP.containsKey("Proxy")) {
            ArrayList<String> pl = tmpServerIP.get("Proxy");
            socket.addProxyIP(pl.toArray(new String[pl.size()]));
        }
        return socket;
    }

    /**
     * Reads a test address resource; a non-empty value is split on commas and replaces the
     * keyword's entry in tmpServerIP, for example "a:1,b:2" gives [a:1, b:2]. An empty value
     * returns the existing entry unchanged, which may be null.
     */
    private ArrayList<String> getForceConnectTestIpList(@NonNull String serverKeyword,int resId){
        String ip = context.getResources().getString(resId);
        Logger.L("[" + serverKeyword + "]getForceConnectTestIpList() == " + ip);
        ArrayList<String> ipList;
        if (!TextUtils.isEmpty(ip)) {
            ipList = new ArrayList<String>();
            if(ip.contains(","))
            {
                String[] multiIPs = ip.split(",");
                for(String multiIP: multiIPs)
                    ipList.add(multiIP);
            }
            else {
                ipList.add(ip);
            }
            tmpServerIP.put(serverKeyword, ipList);
        } else {
            ipList = tmpServerIP.get(serverKeyword);
        }
        return ipList;
    }

    /**
     * Inverse of saveHashtableWithinList: rebuilds the keyword-to-address table from the nested
     * "tmpServerIP" bundle, returning an empty table when that bundle is missing or empty.
     */
    public static Hashtable<String, ArrayList<String>> getHashtableWithinList(Bundle bundle) {
        Hashtable<String, ArrayList<String>> hash = new Hashtable<String, ArrayList<String>>();
        Bundle b = bundle.getBundle("tmpServerIP");
        if (b != null && !b.isEmpty()) {
            for (String key : b.keySet()) {
                ArrayList<String> list = b.getStringArrayList(key);
                Logger.L("===> tmpServerIP : " + key + "->" + list);
                hash.put(key, list);
            }
        }
        return hash;
    }

    /**
     * Lazily creates the single instance; lockObject is set before init() because init starts the
     * callback thread and monitor actions that can reach notifyNetworkStatus.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                    instance.lockObject = new Object();
                    instance.DEBUG = Logger.level > 0;
                    instance.init();
                }
            }
        }
        // DEBUG is refreshed on every call so a change of Logger.level takes effect without
        // rebuilding the instance.
        instance.DEBUG = Logger.level > 0;
        return instance;
    }

    /**
     * Copies a nested bundle into an insertion-ordered map, casting each value to clazz, so a
     * value of another type throws ClassCastException. restoreBundle casts the result to HashMap,
     * which works because LinkedHashMap extends HashMap.
     */
    public static <V> Map<String, V> getPrimitiveHashMap(Bundle bundle, String name, Class<V> clazz) {
        BaseBundle b = bundle.getBundle(name);
        Map<String, V> map = new LinkedHashMap<String, V>();
        if (b != null && b.size() > 0) {
            for (String key : b.keySet()) {
                V obj = clazz.cast(b.get(key));
                map.put(key, obj);
            }
        }
        return map;
    }

    /**
     * Returns the test address resource for the six keywords S, P, IPB, E, e and p, and an empty
     * string for any other keyword.
     */
    private String getResourceSetupConnectionIP(String serverKeyword) {
        String staticIP = "";

        if (serverKeyword.equals("S"))
            staticIP = context.getResources().getString(R.string.test_tw_query_ip);
        else if (serverKeyword.equals("P"))
            staticIP = context.getResources().getString(R.string.test_tw_push_ip);
        else if (serverKeyword.equals("IPB"))
            staticIP = context.getResources().getString(R.string.test_ipb_ip);
        else if (serverKeyword.equals("E"))
            staticIP = context.getResources().getString(R.string.test_osf_query_ip);
        else if (serverKeyword.equals("e"))
            staticIP = context.getResources().getString(R.string.test_osf_push_ip);
        else if (serverKeyword.equals("p"))
            staticIP =context.getResources().getString(R.string.test_tp_ip);

        return staticIP;
    }

    /**
     * Maps a keyword to its socket type, or null when none matches. String.matches must cover the
     * whole string, so "^IP[A-Za-z0-9]" accepts only three-character keywords such as "IPB" and
     * "^TLSIP[A-Za-z0-9]" only six-character ones such as "TLSIPB"; "IPBX" is not a TP server.
     */
    private String getServerType(String serverKeyword) {
        if (serverKeyword.equals("S") || serverKeyword.equals("E") || serverKeyword.equals("HKQ") || serverKeyword.equals("DHKQ") ||
                serverKeyword.equals("SSQ") || serverKeyword.equals("DSSQ") || serverKeyword.equals("USQ") || serverKeyword.equals("DUSQ")) {
            return "QUERY_SERVER";
        } else if (serverKeyword.equals("P") || serverKeyword.equals("e") || serverKeyword.equals("HKP") || serverKeyword.equals("DHKP") ||
                serverKeyword.equals("SSP") || serverKeyword.equals("DSSP") || serverKeyword.equals("USP") || serverKeyword.equals("DUSP")) {
            return "PUSH_SERVER";
        } else if (serverKeyword.equals("p") || serverKeyword.matches("^IP[A-Za-z0-9]") || serverKeyword.matches("^TLSIP[A-Za-z0-9]")) {
            return "TP_SERVER";
        } else if (serverKeyword.equals("WS")) {
            return "RD2_SMART_SERVER";
        } else if (serverKeyword.equals("tfb")) {
            return "MTF_SERVER";
        } else if (serverKeyword.equals("braum")) {
            return "BRAUM_SERVER";
        } else {
            return null;
        }
    }

    /**
     * True when the server list has a "TLS" entry; setServerIP then turns isUsingSslSocket on.
     */
    private boolean hasTLS() {
        return tmpServerIP != null && !tmpServerIP.isEmpty() && tmpServerIP.containsKey("TLS");
    }

    /**
     * Creates the shared collections and the packet queue before starting the callback thread that
     * polls it, then registers four monitor actions and starts the monitor.
     */
    private void init() {
        networkListenerList = new Hashtable<String, INetworkListener>();
        tmpServerIP = new Hashtable<String, ArrayList<String>>();
        observers = new Vector<IObserver>();
        observersV2 = new Vector<IObserverV2>();
        networkMonitor = new NetworkMonitor();
        packageNo = new AtomicInteger();
        dratetoPackageQueue = new ConcurrentLinkedQueue<DratetoPackage>();
        callbackRunning = true;
        new Thread(new CallbackNotify()).start();
        networkMonitor.addActionListener(new IMonitorAction() { // 進入背景超過15秒即中斷全部連線
            @Override
            public void doAction() {
                // The check runs on each monitor pass, so the cut-off happens on the first pass
                // more than 15000 ms after notifyAppLifecycle recorded the background time;
                // resetting to -1 keeps it from firing again until the next move to the
                // background.
                if (intoBackgroundTimeMillis > -1 && System.currentTimeMillis() - intoBackgroundTimeMillis > 15 * 1000) {
                    disconnectAll();
                    setNeedCheckChtLite(true);
                    intoBackgroundTimeMillis = -1;
                }
            }
        });
        // Sends a heartbeat on each connected socket once more than echoTime milliseconds have
        // passed since the last echo was sent or deferred.
        networkMonitor.addActionListener(new IMonitorAction() { // 發送Echo封包
            @Override
            public void doAction() {
                if (dratetoSocket != null) {
                    for (DratetoSocket socket : dratetoSocket) {
                        if (socket != null && (socket.isConnected()) && System.currentTimeMillis() - socket.beforeSendEchoTime() > socket.echoTime) {
                            writeEcho(socket);
                        }
                    }
                }
            }
        });
        // Disconnects a connected socket when no echo reply has arrived within
        // checkConnectStatusTime milliseconds of the last echo send time.
        networkMonitor.addActionListener(new IMonitorAction() { // 檢查是否接收到對應Echo封包及中斷連線
            @Override
            public void doAction() {
                if (dratetoSocket != null) {
                    for (DratetoSocket socket : dratetoSocket) {
                        if (socket != null && (socket.isConnected()) && socket.isConnected() && !socket.hasReceiveEcho() && System.currentTimeMillis() - socket.beforeSendEchoTime() > socket.checkConnectStatusTime) {
                            Logger.L("[" + socket.serverName + "] Echo received time out! {isThreadActive:" + socket.isThreadActive() + ", isRunning:" + socket.isRunning() + ", isConnected:" + socket.isConnected() + "}");
                            socket.disconnect();
                        }
                    }
                }
            }
        });
        // Expires waiting commands on connected query, TP, RD2 and RDX sockets once they are older
        // than readTimeout. Removing entries while walking elements() is allowed because Hashtable
        // enumerations are not fail-fast.
        networkMonitor.addActionListener(new IMonitorAction() { // 檢查是否有查詢逾時
            @Override
            public void doAction() {
                if (dratetoSocket != null) {
                    for (DratetoSocket socket : dratetoSocket) {
                        if (socket.isConnected() && socket.callbackTable != null) {
                            if (socket.serverType.equals("RD2_SMART_SERVER") || socket.serverType.equals("RDX_PUSH_MERGE_SERVICE") || socket.serverType.equals("RDX_PUSH_BATCH_SERVICE") || socket.serverType.equals("RDX_D2Q_SERVICE") ||
                                    socket.serverType.equals("QUERY_SERVER") || socket.serverType.equals("TP_SERVER")) {
                                Hashtable<String, Command> table = socket.callbackTable;
                                Enumeration<Command> enm = table.elements();
                                while (enm.hasMoreElements()) {
                                    Command cmd = enm.nextElement();
                                    int maxReadTime = socket.readTimeout;
                                    // Query telegrams containing SpStkTxInfo get a fixed 5000 ms
                                    // limit instead of the socket's readTimeout.
                                    if (socket.serverType.equals("QUERY_SERVER") && !TextUtils.isEmpty(cmd.telegram) && cmd.telegram.contains("SpStkTxInfo")) {    // 盤後策略查詢封包給5秒
                                        maxReadTime = 5000;
                                    }
                                    if (System.currentTimeMillis() - cmd.sendCommandTime > maxReadTime) {
                                        table.remove(Integer.toString(cmd.packageNo));
                                        // Expired commands of any other priority are dropped with
                                        // no callback.
                                        if (cmd.priority == Command.FRONT_RUN)
                                            cmd.callback.callbackTimeout();   // 搶佔機制的封包才通知逾時
                                    }
                                    // The 10 ms pause runs for every waiting command, so a socket
                                    // with 50 waiting commands holds this monitor pass for at
                                    // least 500 ms.
                                    try {
                                        TimeUnit.MILLISECONDS.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        networkMonitor.start();
    }

    /**
     * TLS is used for BRAUM and MTF sockets unless isDev, for TLSIP keywords always, and for the
     * "p" TP keyword only while isUsingSslSocket is set; an empty type or keyword gives false.
     */
    private boolean isOpenSsl(String socketType, String serverKeyword) {
        if (!TextUtils.isEmpty(socketType) && !TextUtils.isEmpty(serverKeyword) &&
                ((socketType.equals("BRAUM_SERVER") && !isDev) ||
                        (socketType.equals("MTF_SERVER") && !isDev) ||
                        (socketType.equals("TP_SERVER") && serverKeyword.equals("p") && isUsingSslSocket) ||
                        (socketType.equals("TP_SERVER") && serverKeyword.matches("^TLSIP[A-Za-z0-9]")))) {     // TP安控主機，有TLS flag的才使用ssl
            return true;
        }
        return false;
    }

    /**
     * Loads the native library named network-jni through System.loadLibrary, which throws
     * UnsatisfiedLinkError if it cannot be found.
     */
    public static void loadJni() {
        System.loadLibrary("network-jni");
    }

    /**
     * Updates the disconnect bit mask for status 0 and 1 only, then forwards every status to the
     * listeners. Statuses sent in this class are 0, 1, 2, 3, 5 and 7.
     */
    private void notifyNetworkStatus(NetworkStatus status) {
        if(DEBUG) Logger.L("[" + Thread.currentThread().getId() + "]NetworkManager::notifyNetworkStatus(" + status.serverName + "-->" + status.status + ")");
        synchronized (lockObject) {
            for (int i = 0, server_count = Network.serverNames.length; i < server_count; i++) {
                if (status.serverName.equals(Network.serverNames[i])) {
                    long bit_server_code = Network.serverNo[i];
                    if (status.status == 0) {
                        if ((disconnectServer & bit_server_code) > 0) {
                            // The bit is known to be set, so XOR clears it; for example, mask 6
                            // with code 2 becomes 4.
                            disconnectServer = disconnectServer ^ bit_server_code;//再重置為0
                            if (disconnectServer < 0) {
                                disconnectServer = 0;
                            } //判斷若是小於0就把他變成0
                            Logger.L("@@@ NetworkStatus.CONNECTED :: disconnectServer Server == " + disconnectServer);
                        }
                    } else if (status.status == 1) {
                        // 位元4為TP server，關閉TP時不記錄其斷線
                        if (((bit_server_code & 4L) <= 0 || !disconnectTP) && (disconnectServer & bit_server_code) == 0) {
                            disconnectServer = disconnectServer | bit_server_code;
                        }
                        Logger.L("@@@ NetworkStatus.DISCONNECT::" + "Disconnect Server == " + disconnectServer);
                    }
                    break;
                }
            }
        }
        // The main listener is called first and then every other key, skipping the main key
        // case-insensitively. An exception from one listener is printed and does not stop the
        // rest.
        if (networkListenerList != null && networkListenerList.size() > 0) {
            INetworkListener mainListener = networkListenerList.get(LISTENER_MAIN);
            if (mainListener != null) {
                try {
                    mainListener.onNetworkStatusChanged(status);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Enumeration<String> keys = networkListenerList.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (key.equalsIgnoreCase(LISTENER_MAIN))
                    continue;
                INetworkListener listener = networkListenerList.get(key);
                try {
                    listener.onNetworkStatusChanged(status);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles QUERY, PUSH and TP packages: header slot 0 is the package number and slot 2 the
     * message type. Type 1999 is an echo reply for any of these servers and is handled before the
     * type split.
     */
    private void processContent(DratetoPackage dratetoPackage) {
        String serverKeyword = dratetoPackage.serverName;
        String serverType = dratetoPackage.serverType;
        int[] packageHeader = dratetoPackage.packageHeader;
        byte[] content = dratetoPackage.content;
        if(content != null)
            totalPacket += content.length;
        String packageNo = Integer.toString(packageHeader[0]);
        DratetoSocket socket = getDratetoSocket(serverKeyword);
        if (packageHeader[2] == 1999) {
            socket.setHasReceiveEcho(true);
            if (content == null) {
                return;
            }
            // Echo reply fields start with the byte 'T', 'I' or 'P' and end at 0x02. Example:
            // bytes T, x, y, 0x02 give startPosition 1 and, at i = 3, a T field of length 2.
            char nowReadingState = 0x00;
            int startPosition = 0;
            for (int i = 0; i < content.length; i++) {
                byte b = content[i];
                if (b == 0x54 || b == 0x49 || b == 0x50) {
                    nowReadingState = (char) b;
                    startPosition = i + 1;
                } else if (b == 0x02) {
                    if (nowReadingState == 'T') {
                        serverDateTime = TelegramUtility.readString(content, startPosition, i - startPosition);
                        // A positive margin means the server clock is ahead; status 7 carries the
                        // margin to listeners.
                        long serverDateTime = TelegramUtility.getUTC(NetworkManager.serverDateTime);
                        datatimeMargin = serverDateTime - System.currentTimeMillis();
                        NetworkStatus status = new NetworkStatus();
                        status.serverName = serverKeyword;
                        status.dateTimeMargin = datatimeMargin;
                        status.status = 7;
                        notifyNetworkStatus(status);
                        nowReadingState = 0x00;
                    } else if (nowReadingState == 'I') {
                        nowReadingState = 0x00;
                    } else if (nowReadingState == 'P') {
                        socket.currentPrivateIP = TelegramUtility.readString(content, startPosition, i - startPosition);
                    }
                }
            }
            // checkConnected is set when the socket connects, so only the first echo reply
            // afterwards reports status 0, clears the server's disconnect bit and resets the
            // reconnect count.
            if (socket.checkConnected()) {
                socket.setCheckConnected(false);
                socket.autoReconnectCount = 0;
                NetworkStatus status = new NetworkStatus();
                status.serverName = serverKeyword;
                status.status = 0;
                notifyNetworkStatus(status);
            }
        } else if (serverType.equals("QUERY_SERVER")) {
            // The command is removed before its callback runs, so the timeout monitor cannot also
            // expire it.
            Command cmd = socket.callbackTable.get(packageNo);
            socket.callbackTable.remove(packageNo);
            if (cmd != null) {
                try {
                    dratetoPackage.funcId = cmd.funcId;
                    DratetoParser parser = new DratetoParser();
                    TelegramData telegramData = parser.getTelegramData(dratetoPackage);
                    cmd.callback.callback(telegramData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (serverType.equals("PUSH_SERVER")) {
            // Push layout: an int at offset 11 gives the id length and an int at 15 the message
            // length; the id starts at 19 and the message follows it. Example: id_len 6 and
            // msg_len 20 put the id at 19–24 and the message at 25–44.
            int messageType = packageHeader[2];
            if (messageType == 107) {
                if (content == null) {
                    Logger.L("push data is null");
                    return;
                }

                int id_len = TelegramUtility.getIntegerFromBytes(content, 11);
                int msg_len = TelegramUtility.getIntegerFromBytes(content, 15);

                if (content[0] == 'M' && content[1] == 'S' && content[2] == 'G') {  //Receive MSG
                    try {
                        // Declared lengths of 9999999 or more are rejected before any bytes are
                        // copied.
                        if (msg_len >= 9999999) {
                            if (Logger.getDebug()) {
                                Log.e("QuoteNet", "***********************************");
                                Log.e("QuoteNet", "Receive Push(MSG) error , might cause out of memory.{length=" + msg_len + "}");
                                Log.e("QuoteNet", "***********************************");
                            }
                            return;
                        }
                        Enumeration<IObserver> enm = observers.elements();
                        while (enm.hasMoreElements()) {
                            IObserver observer = enm.nextElement();
                            // The message bytes are copied again for each observer, so each gets
                            // its own decoded string.
                            byte[] msg = TelegramUtility.readBytes(content, id_len + 19, msg_len);
                            observer.pushMessage(serverKeyword, TelegramUtility.readString(msg));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else { // Receive ALARM
                    // For alarms the first 4 bytes after the id hold the length passed to
                    // uncompress, and the alarm data starts after them, hence msg_len minus 4.
                    String id = TelegramUtility.readString(content, 19, id_len);
                    int alarm_len = msg_len - 4;
                    if (alarm_len >= 9999999) {
                        if (Logger.getDebug()) {
                            Log.e("QuoteNet", "***********************************");
                            Log.e("QuoteNet", "Receive Push error , might cause out of memory.{length=" + msg_len + "}");
                            Log.e("QuoteNet", "***********************************");
                        }
                        return;
                    }
                    byte[] package_msg = TelegramUtility.readBytes(content, id_len + 19 + 4, alarm_len);
                    // Alarms whose first six bytes spell STKEXS go to observers as they are, with
                    // no decompression.
                    if (content[0] == 'S' && content[1] == 'T' && content[2] == 'K' && content[3] == 'E' && content[4] == 'X' && content[5] == 'S') {
                        try {
                            Enumeration<IObserver> enm = observers.elements();
                            while (enm.hasMoreElements()) {
                                IObserver observer = enm.nextElement();
                                observer.pushAlarm(serverKeyword, id, package_msg);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // 以"@"加產品代碼為前綴的子經紀商訊息
                        String prod_id = "@" + context.getResources().getString(R.string.prod_id);
                        // The first 19 bytes are compared against "@" plus the product id
                        // resource, and matching messages go only to IObserverV2 observers as
                        // text.
                        if (TelegramUtility.readString(content, 0, 19).startsWith(prod_id)) {
                            try {
                                if (msg_len >= 9999999) {
                                    if (Logger.getDebug()) {
                                        Log.e("QuoteNet", "***********************************");
                                        Log.e("QuoteNet", "Receive Push(SubBrokerage) error , might cause out of memory.{length=" + msg_len + "}");
                                        Log.e("QuoteNet", "***********************************");
                                    }
                                    return;
                                }
                                Enumeration<IObserverV2> enm = observersV2.elements();
                                while (enm.hasMoreElements()) {
                                    IObserverV2 observer = enm.nextElement();
                                    observer.pushMessage(prod_id, serverKeyword, TelegramUtility.readString(content, id_len + 19, msg_len));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            try {
                                // Other alarms are decompressed to the length stored after the id;
                                // if that fails the whole push is dropped.
                                package_msg = TelegramUtility.uncompress(package_msg, TelegramUtility.getIntegerFromBytes(content, id_len + 19));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return;
                            }
                            if (observers != null) {
                                try {
                                    Enumeration<IObserver> enm = observers.elements();
                                    while (enm.hasMoreElements()) {
                                        IObserver observer = enm.nextElement();
                                        observer.pushAlarm(serverKeyword, id, package_msg);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } else if (serverType.equals("TP_SERVER")) {
            int messageType = packageHeader[2];
            if (messageType == 101 || messageType == 103) {
                // 不處理
            } else if (messageType == 107) {
                // Broker push with the same layout as quote pushes; trimString cuts each field at
                // its first NUL byte, and bytes 0–10 give the securities id.
                int groupIDLength = TelegramUtility.getIntegerFromBytes(content, 11);
                int contentLength = TelegramUtility.getIntegerFromBytes(content, 15);
                Hashtable<String, String> table = new Hashtable<String, String>();
                table.put("ServerName", serverKeyword);
                table.put("SecuritiesID", trimString(TelegramUtility.readString(content, 0, 11)));
                table.put("ID", trimString(TelegramUtility.readString(content, 19, groupIDLength)));
                table.put("MSG", trimString(TelegramUtility.readString(content, 19 + groupIDLength, contentLength)));
                try {
                    // If no receiver has been set, the exception this raises is caught and
                    // printed.
                    receiver.onMessage(table);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Any other TP type is a reply to a sent command, matched by package number and
                // removed before parsing.
                Command cmd = socket.callbackTable.get(packageNo);
                socket.callbackTable.remove(packageNo);
                if (cmd != null) {
                    try {
                        dratetoPackage.funcId = cmd.funcId;
                        dratetoPackage.clientSendChkCode = cmd.checkCode;
                        // The parser gets the funcId, the client check code and a check code
                        // derived from the sent telegram, so it can tie the reply to the request.
                        dratetoPackage.checkCode = dratetoPackage.obtainAndSetupCheckCode(cmd.telegram);
                        try {
                            dratetoPackage.packageNo = Integer.parseInt(packageNo);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // 封包編號無法解析時改用送出時的編號
                            dratetoPackage.packageNo = cmd.packageNo;
                        }
                        DratetoParser parser = new DratetoParser();
                        TelegramData data = parser.getTelegramData(dratetoPackage);
                        cmd.callback.callback(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Null is treated as an empty table; each keyword becomes a string-list entry of the bundle.
     */
    private Bundle saveHashtableWithinList(Hashtable<String, ArrayList<String>> hash) {
        if (hash == null) hash = new Hashtable<String, ArrayList<String>>();
        Bundle bundle = new Bundle();
        Set<Map.Entry<String, ArrayList<String>>> set = hash.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : set) {
            bundle.putStringArrayList(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Joins MTF with commas and drops the trailing comma, for example {a, b} is saved as "a,b";
     * returns false without writing when MTF is null or empty.
     */
    private boolean saveMTFIP() {
        if (MTF != null && MTF.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < MTF.length; i++) {
                sb.append(MTF[i]);
                sb.append(",");
            }
            sb.delete(sb.length() - 1, sb.length());
            IOUtility.saveFile(context, MTF_FILENAME, IOUtility.readBytes(sb.toString()));
            return true;
        }
        return false;
    }

    /**
     * Null is treated as an empty map; each entry becomes a string entry of the bundle.
     */
    private Bundle saveStringMap2Bundle(Map<String, String> map) {
        if (map == null) map = new HashMap<String, String>();
        Bundle bundle = new Bundle();
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry<String, String> entry : set) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Returns the text before the first NUL character, for example "ABC\0\0" gives "ABC"; null or
     * empty input gives "".
     */
    private String trimString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        char[] chars = value.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (char c : chars) {
            if (c == '\0')
                break;
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * Only keywords already present in tmpServerIP are replaced, and a keyword whose test resource
     * is empty keeps its current list.
     */
    private void updateServerIpIfForceConnection() {
        // DEBUG用：將Server位置改為資源檔內的測試IP
        if (alwaysConnectTestIP) {
            Enumeration<String> i = tmpServerIP.keys();
            while (i.hasMoreElements()) {
                String serverKeyword = i.nextElement();
                if (serverKeyword.equals("S")) {
                    getForceConnectTestIpList(serverKeyword, R.string.test_tw_query_ip);
                } else if (serverKeyword.equals("P")) {
                    getForceConnectTestIpList(serverKeyword, R.string.test_tw_push_ip);
                } else if (serverKeyword.equals("IPB")) {
                    getForceConnectTestIpList(serverKeyword, R.string.test_ipb_ip);
                } else if (serverKeyword.equals("E")) {
                    getForceConnectTestIpList(serverKeyword, R.string.test_osf_query_ip);
                } else if (serverKeyword.equals("e")) {
                    getForceConnectTestIpList(serverKeyword, R.string.test_osf_push_ip);
                } else if (serverKeyword.equals("p")) {
                    getForceConnectTestIpList(serverKeyword, R.string.test_tp_ip);
                }
            }
        }
    }

    /**
     * Returns false when the heartbeat is deferred, true when the socket is not running or not
     * connected, and otherwise the result of the write.
     */
    private boolean writeEcho(DratetoSocket socket) {
        if (socket.serverType.equals("RD2_SMART_SERVER") && RD2Smart.getInstance().token() == 0) { // token() 有值才算連線成功
            return false;
        }

        /// 在未做HandShake之前,是不能有心跳封包送出,必須俟HandShake通過,才可以開始發送 ///
        if (socket.serverType.equals("MTF_SERVER")) {
            // Before the handshake, the send time is still refreshed so the echo-timeout action,
            // which measures from that time, does not disconnect a socket that is still
            // handshaking.
            if (!socket.isHandShake) {
                socket.setBeforeSendEchoTime(System.currentTimeMillis());
                return false;
            }
        }

        if (socket.serverType.equals("BRAUM_SERVER")) {
            if (!socket.isHandShake) {
                socket.setBeforeSendEchoTime(System.currentTimeMillis());
                return false;
            }
        }

        // The received flag is cleared before writing, so a reply that arrives right after the
        // write is not overwritten.
        socket.setBeforeSendEchoTime(System.currentTimeMillis());
        socket.setHasReceiveEcho(false);
        if (socket.isRunning() && (socket.isConnected())) {
            if (DEBUG) Logger.L("serverName send echo==" + socket.beforeSendEchoTime() + "==" + socket.serverName);
            byte[] b;
            // QUERY and TP heartbeats consume a package number; socket types not listed write a
            // null packet.
            if (socket.serverType.equals("QUERY_SERVER") || socket.serverType.equals("TP_SERVER"))
                b = TelegramUtility.getEchoCommandWrap(getPackageNo());
            else if (socket.serverType.equals("PUSH_SERVER"))
                b = TelegramUtility.getPushEchoCommandWrap();
            else if (socket.serverType.equals("RDX_AUTH_SERVICE") || socket.serverType.equals("RDX_D2Q_SERVICE") || socket.serverType.equals("RDX_PUSH_MERGE_SERVICE") || socket.serverType.equals("RDX_PUSH_BATCH_SERVICE"))
                b = TelegramUtility.getRDXHeartbeatCommandWrap();
            else if (socket.serverType.equals("RD2_SMART_SERVER")) {
                b = RD2Smart.getHeartbeatCommandWrap();
            } else if(socket.serverType.equals("MTF_SERVER"))
                b = TelegramUtility.getMTFHeartbeatCommandWrap();
            else if(socket.serverType.equals("BRAUM_SERVER"))
                b = TelegramUtility.getBRAUMHeartbeatCommandWrap();
            else
                b = null;
            if(b != null)
                totalPacket += b.length;
            return socket.write(b);
        }
        return true;
    }

    /**
     * Marks the RDX session for serverType as connected only after the write succeeds;
     * processRDXContent clears the mark when the server closes or rejects the session.
     */
    private boolean writeSessionConnect(DratetoSocket socket, String serverType) {
        if (DEBUG) Logger.L(socket.serverName, "send session connect==" + serverType, datatimeMargin);
        byte[] b = TelegramUtility.getRDXSessionConnectCommandWrap(serverType);
        if(b != null)
            totalPacket += b.length;
        if (socket.write(b)) {
            TelegramUtility.setRDXSessionConnect(socket, serverType, true);
            return true;
        }
        return false;
    }

    public int MTFCount() {
        return MTF != null ? MTF.length : 0;
    }

    /**
     * Replaces the whole mapping table; a null or empty map leaves the previous table in place.
     */
    public void addFunMapSocket(HashMap<String, String> map) {
        if (map != null && map.size() > 0){
            funMapSocket = new String[map.size()][2];
            Iterator iter = map.keySet().iterator();
            int index = 0;
            while (iter.hasNext()){
                String key = (String)iter.next();
                funMapSocket[index][0] = key;
                funMapSocket[index][1] = map.get(key);
                index++;
            }
        }
    }

    public void addMonitorListener(IMonitorAction monitor) {
        networkMonitor.addActionListener(monitor);
    }

    public void addObserver(IObserver o) {
        observers.add(o);
    }

    public void addObserverV2(IObserverV2 o) {
        observersV2.add(o);
    }

    /**
     * Appends to the keyword's list, creating it when absent; duplicates are kept. Does nothing if
     * tmpServerIP is null.
     */
    public void addServerIP(String serverKeyword, String ip) {
        if (tmpServerIP != null) {
            if (tmpServerIP.containsKey(serverKeyword)) {
                ArrayList<String> ipList = tmpServerIP.get(serverKeyword);
                ipList.add(ip);
            } else {
                ArrayList<String> ipList = new ArrayList<String>();
                ipList.add(ip);
                tmpServerIP.put(serverKeyword, ipList);
            }
        }
    }

    public void appendNetworkListener(String key, INetworkListener listener) {
        networkListenerList.put(key, listener);
    }

    /**
     * Rotates to the next MTF address, for example index 2 of 3 becomes 0. MTF must already be
     * loaded by getMTFIP, since its length is read.
     */
    public void changeMTFIP() {
        MTFIndex = ++MTFIndex % MTF.length;
    }

    /**
     * Returns "" when cmd has no redirect entry. Otherwise returns the mapped keyword, prefixed
     * with "TLS" when the stored preferences ask for TLS, for example "IPB" becomes "TLSIPB". In
     * manual server mode the manual TLS flag counts only when ManualIpIPX is also set.
     */
    public String checkServerName(String cmd) {
        if (!TextUtils.isEmpty(cmd) &&
                mRedirectCommandMap != null &&
                !mRedirectCommandMap.isEmpty() &&
                mRedirectCommandMap.containsKey(cmd)) {
            String serverName = mRedirectCommandMap.get(cmd);
            if (!TextUtils.isEmpty(serverName)) {
                SharePreferenceManager manager = new SharePreferenceManager(context);
                manager.loadPreference();
                boolean ipaTlsConnect = manager.getBoolean("ipaTlsConnect", false);
                boolean isManualIpIPX = CommonInfo.isManualServerIP && manager.getBoolean("ManualIpIPX", false);
                boolean ipaManualTlsConnect = isManualIpIPX && manager.getBoolean("ipaManualTlsConnect", false);
                boolean openSslSocket = CommonInfo.isManualServerIP ? ipaManualTlsConnect : ipaTlsConnect;
                if (openSslSocket) {
                    return "TLS" + serverName;
                }
            }
            return serverName;
        }
        return "";
    }

    /**
     * A null argument removes every action, including the four registered by init.
     */
    public void clearMonitor(IMonitorAction action) {
        if (action == null)
            networkMonitor.clearActionListener();
        else
            networkMonitor.removeActionListener(action);
    }

    /**
     * Returns false only when the listener table has not been created.
     */
    public boolean clearNetworkListener() {
        if (networkListenerList == null) return false;
        networkListenerList.clear();
        return true;
    }

    /**
     * Derives the socket type from the keyword and passes the caller's TLS flag through.
     */
    public int connect(String serverKeyword, Boolean openSslSocket) {
        String serverType = getServerType(serverKeyword);
        return connect(serverKeyword, serverType, openSslSocket);
    }

    /**
     * WS connects on the calling thread and only while RD2Smart is active; every other socket
     * except braum connects on its own new thread. The 100 ms pause per socket staggers the starts
     * and blocks the caller for that long.
     */
    public void connectAll() {  // 連接全部連線
        Logger.L(">>>>> connectAll() <<<<<");
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                final String serverKeyword = socket.serverName;
                if (serverKeyword.equals("WS")) {
                    if (RD2Smart.getInstance().isActive())
                        connect(serverKeyword);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (serverKeyword.equals("braum")) {
                                return;
                            }
                            connect(serverKeyword);
                        }
                    }).start();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void connectTacoServer() {
        DratetoJni.connectTacoServer();
    }

    /**
     * Disconnects only the first socket with this keyword; the socket stays in the array and can
     * be reconnected.
     */
    public void disconnect(String serverKeyword) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    socket.disconnect();
                    break;
                }
            }
        }
    }

    /**
     * Disconnects every socket but keeps them in the array; the flag stays set until the next
     * connect().
     */
    public void disconnectAll() {   //中斷全部連線
        if (DEBUG) Logger.L("NetworkManager::disconnectAll()");
        disconnectAll = true;
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                socket.disconnect();
            }
        }
    }

    /**
     * Removes and recreates every socket except S and P. The loop walks the array captured at its
     * start, so each original socket is visited even though removeSocket and connect replace the
     * field.
     */
    public void disconnectAllConnetionExceptTW() {   //重建除了台灣以外的所有連線
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                String serverKeyword = socket.serverName;
                if (!(serverKeyword.equals("S") || serverKeyword.equals("P"))) {
                    removeSocket(socket.serverName);
                    connect(socket.serverName);
                }
            }
        }
    }

    /**
     * Removes every TP socket. index counts the non-TP sockets seen so far, which equals the TP
     * socket's position in the current, already-shrunk array. Example: [S, p, P, IPB] removes p at
     * 1, giving [S, P, IPB], then IPB at 2, giving [S, P].
     */
    public void disconnectAndRemoveTP() {   //關閉並移除TP連線
        if (dratetoSocket != null) {
            int index = 0;
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverType.equals("TP_SERVER")) {
                    disconnectTP = true;
                    socket.disconnect();
                    DratetoSocket[] tempSocket = dratetoSocket;
                    dratetoSocket = null;
                    dratetoSocket = new DratetoSocket[tempSocket.length - 1];
                    System.arraycopy(tempSocket, 0, dratetoSocket, 0, index);
                    System.arraycopy(tempSocket, index + 1, dratetoSocket, index, tempSocket.length - (index + 1));
                } else {
                    index++;
                }
            }
        }
    }

    /**
     * Stops the callback loop, drops queued packages, disconnects everything and stops the
     * monitor; clearing the singleton makes the next getInstance build a fresh instance with a new
     * thread.
     */
    public void finish() {
        callbackRunning = false;
        dratetoPackageQueue.clear();
        disconnectAll();
        networkMonitor.stop();
        NetworkManager.instance = null;
    }

    /**
     * Returns the live array itself, or null when no socket exists.
     */
    public DratetoSocket[] getAllDratetoSocket() {
        if (dratetoSocket != null) {
            return dratetoSocket;
        }
        return null;
    }

    /**
     * Returns the public or private address of a connected socket, and the text "disconnect" when
     * the keyword has no socket or is not connected.
     */
    public String getCurrentIP(String serverKeyword, boolean returnPublicIP) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    if (socket.isConnected()) {
                        return returnPublicIP ? socket.currentIP : socket.currentPrivateIP;
                    } else {
                        return "disconnect";
                    }
                }
            }
            return "disconnect";
        }
        return "disconnect";
    }

    public long getDataTimeMargin() {
        return datatimeMargin;
    }

    /**
     * Returns the text after the first "FUN=" up to the next ';' or ',', or to the end; for
     * example "A=1;FUN=QRY,B=2" gives "QRY". Returns null when the marker is missing.
     */
    public String getFuncId(String telegram) {
        if (!TextUtils.isEmpty(telegram) && telegram.contains("FUN=")) {
            int position = telegram.indexOf("FUN=");
            int startPosition = position + 4;
            char[] cs = telegram.substring(startPosition).toCharArray();
            int count = cs.length;
            for (int j = 0; j < count; j++) {
                char c = cs[j];
                if (c == ';' || c == ',') {
                    count = j;
                    break;
                }
            }
            return telegram.substring(position + 4, startPosition + count);
        }
        return null;
    }

    public Hashtable<String, ArrayList<String>> getGetServerResponseServerList() {
        return tmpServerIP;
    }

    /**
     * Returns a copy of the keyword's addresses, or an empty array when the keyword is unknown.
     */
    public String[] getTmpServerIPByServerName(String serverName) {
        ArrayList<String> temp = tmpServerIP.get(serverName);
        if (temp == null) {
            return new String[0];
        } else {
            String[] ip = new String[temp.size()];
            for (int i = 0; i < temp.size(); i++) {
                ip[i] = temp.get(i);
            }
            return ip;
        }
    }

    /**
     * Loads the address list once. For telecom 0 it uses the saved list or the default, and the
     * saved index resets to 0 if it is past the end. Later changes of telecomID are not picked up.
     */
    public String getMTFIP() {
        if (!hasInitMTF) {
            hasInitMTF = true;
            MTFIndex = 0;
            if (telecomID == 0) {
                byte[] b = IOUtility.loadFile(context, MTF_FILENAME);
                if (b != null) {
                    MTF = IOUtility.readString(b).split(",");
                } else {
                    MTF = DEFAULT_MTF_IP;
                }
                b = IOUtility.loadFile(context, MTF_INDEX_FILENAME);
                if (b != null) {
                    MTFIndex = Integer.parseInt(IOUtility.readString(b));
                    if (MTFIndex >= MTF.length) {
                        MTFIndex = 0;
                    }
                }
            } else if(telecomID == 1) {
                MTF = DEFAULT_CHT_IP;
            }
            else if(telecomID == 2) {
                MTF = DEFAULT_FET_IP;
            }
        }
        return MTF != null ? MTF[MTFIndex] : null;
    }

    /**
     * Prepares the native environment, checks the native connection and returns the Maria object
     * from the native layer.
     */
    public Maria getMariaServer(){
        DratetoJni.setJNIEnv();
        DratetoJni.checkJniConnect();
        return DratetoJni.getServerMaria("10.99.0.88", "xxx");
    }

    public DratetoSocket getDratetoSocket(String serverKeyword) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    return socket;
                }
            }
        }
        return null;
    }

    public NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * Lock-free increment that wraps to 0 after Integer.MAX_VALUE; the first number handed out is
     * 1. A failed compareAndSet means another thread took a number, so the loop retries.
     */
    public int getPackageNo() {
        while (true) {
            int oriValue = packageNo.get();
            int nextValue = oriValue >= Integer.MAX_VALUE ? 0 : oriValue + 1;
            if (packageNo.compareAndSet(oriValue, nextValue)) {
                return nextValue;
            }
        }
    }

    public Command getPushCommand () {
        return pushCommand;
    }

    /**
     * restoreBundle reads this bundle from the key "NetWorkManager" of its argument, so callers
     * must nest it there. The DEBUG entry is saved, but restore recomputes DEBUG from
     * Logger.level.
     */
    public Bundle getSavedInfoBundle() {
        Bundle b = saveStringMap2Bundle(mRedirectCommandMap);
        Bundle bundle = new Bundle();
        bundle.putBundle("RedirectCommandMap", b);
        bundle.putBundle("SMAP$", saveStringMap2Bundle(SMAP$));
        bundle.putBundle("SMAP1$", saveStringMap2Bundle(SMAP1$));
        bundle.putBoolean("isUsingSslSocket", isUsingSslSocket);
        bundle.putBundle("tmpServerIP", saveHashtableWithinList(tmpServerIP));
        bundle.putBoolean("DEBUG", DEBUG);
        return bundle;
    }

    public String getServerDateTime() {
        return serverDateTime;
    }

    /**
     * Lists TP keywords: "p" plus the three-character IP and six-character TLSIP keywords
     * described at getServerType.
     */
    public ArrayList<String> getTPServerName() {
        ArrayList<String> list = new ArrayList<String>();
        Set<Map.Entry<String, ArrayList<String>>> set = tmpServerIP.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : set) {
            String serverName = entry.getKey();
            if (serverName.equals("p") || serverName.matches("^IP[A-Za-z0-9]") || serverName.matches("^TLSIP[A-Za-z0-9]")) {
                list.add(serverName);
            }
        }
        return list;
    }

    /**
     * Returns the third and fourth dot-separated parts, for example "w.x.y.z" gives "y.z"; fewer
     * than four parts give "".
     */
    public String getURLLastTwoNumber(String url) {
        if (url != null && url.contains(".")) {
            String urlLastTwoNumber[] = url.split("[.]");
            if (urlLastTwoNumber.length >= 4)
                return urlLastTwoNumber[2] + "." + urlLastTwoNumber[3];
        }
        return "";
    }

    /**
     * Unlike getTPServerName, the plain "p" keyword does not count here.
     */
    public boolean hasIPX() {   // 是否有TP server
        boolean has = false;
        if (tmpServerIP != null && tmpServerIP.size() > 0) {
            Set<String> keyset =   tmpServerIP.keySet();
            for (String key : keyset) {
                if (key.matches("^IP[A-Za-z0-9]") || key.matches("^TLSIP[A-Za-z0-9]")) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    public boolean hasObserver(IObserver o) {
        if (observers == null) return false;
        return observers.contains(o);
    }

    public boolean hasObserverV2(IObserverV2 o) {
        if (observersV2 == null) return false;
        return observersV2.contains(o);
    }

    public boolean hasSocket(String serverKeyword) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the native steps in order: Maria server, Taco server, then the authorize telegram.
     */
    public void initJniConnect() {
        getMariaServer();
        connectTacoServer();
        publishAuthorizeTelegram();
    }

    public boolean isAlwaysConnectTestIP() {
        return alwaysConnectTestIP;
    }

    public boolean isConnect(String serverKeyword) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    return socket.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * Parses the text built by saveServerInfo, for example "S@a,b,<SEPARATED>P@c,<SEPARATED>"
     * gives {S:[a, b], P:[c]}. Empty items and empty addresses are skipped, and a name without "@"
     * gets an empty list.
     */
    public Hashtable<String, ArrayList<String>> loadServerInfo(String serverInfo) { // 格式: 名稱@IP,IP,<SEPARATED>
        Hashtable<String, ArrayList<String>> hash = new Hashtable<String, ArrayList<String>>();
        if (serverInfo != null) {
            String[] str = serverInfo.split("<SEPARATED>");
            for (String info : str) {
                if (info.length() > 0) {
                    String[] temp = info.split("@");
                    ArrayList<String> list = new ArrayList<String>();
                    String[] ip = temp.length > 1 ? temp[1].split(",") : new String[0];
                    for (int i = 0; i < ip.length; i++) {
                        if (ip[i].length() > 0) {
                            list.add(ip[i]);
                        }
                    }
                    hash.put(temp[0], list);
                }
            }
        }
        return hash;
    }

    public boolean needCheckChtLiteLogin () {
        return needCheckChtLiteLogin;
    }

    /**
     * Going active clears the background timer and reconnects all sockets or only S and, when TP
     * is enabled, p. Going inactive starts the timer checked by the first monitor action.
     */
    public void notifyAppLifecycle(boolean isActive, boolean isConnectAll, boolean isTpEnabled) {
        if(isActive) {
            intoBackgroundTimeMillis = -1;
            if(isConnectAll) {
                connectAll();
            }
            else {
                connect("S");
                if(isTpEnabled)
                    connect("p");
            }
        } else {
            intoBackgroundTimeMillis = System.currentTimeMillis();
        }
    }

    /**
     * write(Command) feeds each sent BRAUM request back into the receive queue with its request
     * message_id, so this reports status 0 when a request with message_id 1 has been written.
     * Empty content is ignored.
     */
    public void processBraumContent(DratetoPackage dratetoPackage) {

        String serverKeyword = dratetoPackage.serverName;
        getDratetoSocket(serverKeyword);

        byte[] content = dratetoPackage.content;
        if(content.length == 0)
        {
            return;
        }

        if(dratetoPackage.mtfHeader != null)
        {
            int mtf_message_id = dratetoPackage.mtfHeader.message_id;
            if(mtf_message_id == 1)
            {
                NetworkStatus status = new NetworkStatus();
                status.serverName = serverKeyword;
                status.status = 0;
                notifyNetworkStatus(status);
            }
        }
    }

    /**
     * Same flow as processBraumContent for MTF sockets: only a package with message_id 1 reports
     * status 0, and empty content is ignored.
     */
    public void processMTFContent(DratetoPackage dratetoPackage) {

        String serverKeyword = dratetoPackage.serverName;
        getDratetoSocket(serverKeyword);

        byte[] content = dratetoPackage.content;
        if(content.length == 0)
        {
            return;
        }

        if(dratetoPackage.mtfHeader != null)
        {
            int mtf_message_id = dratetoPackage.mtfHeader.message_id;
            if(mtf_message_id == 1)
            {
                NetworkStatus status = new NetworkStatus();
                status.serverName = serverKeyword;
                status.status = 0;
                notifyNetworkStatus(status);
            }
        }
    }

    /**
     * Matches the reply to its command by serial number and removes the command whatever the
     * message id, so a command whose reply id is not handled below gets no callback.
     */
    public void processRD2Content(DratetoPackage dratetoPackage) {
        String serverKeyword = dratetoPackage.serverName;
        String serverType = dratetoPackage.serverType;
        DratetoSocket socket = getDratetoSocket(serverKeyword);

        byte[] content = dratetoPackage.content;
        if (content.length == 0) {  // 空字串不進callback
            return;
        }

        if (DEBUG)
            Logger.L(serverKeyword + "," + serverType, dratetoPackage.rd2Header.message_id + "," + TelegramUtility.readString(content), datatimeMargin);
        int rd2Message_id = dratetoPackage.rd2Header.message_id;
        Command cmd = null;
        String sn = Integer.toString(dratetoPackage.rd2Header.serial_no);
        if (socket.callbackTable.containsKey(sn)) {
            cmd = socket.callbackTable.get(sn);
            socket.callbackTable.remove(sn);
        }
        // A general error is parsed and delivered to the waiting command with its serial number as
        // the package number.
        if (rd2Message_id == 1999) // 一般錯誤
        {
            if (cmd != null) {
                TelegramData data = RD2Smart.getInstance().parseGeneralError(dratetoPackage.content);
                if (data != null) {
                    try {
                        data.packageNo = dratetoPackage.rd2Header.serial_no;
                        cmd.callback.callback(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        else if (rd2Message_id == 1997) { // 心跳回應
            if (RD2Smart.getInstance().parseHeartbeat(dratetoPackage.content)) {
                socket.setHasReceiveEcho(true);
            }
        } else if (rd2Message_id == 1026) { // HandShake回應
            if (RD2Smart.getInstance().parseHandshake(dratetoPackage.content)) {
                NetworkStatus status = new NetworkStatus();
                status.serverName = serverKeyword;
                status.status = 0;
                notifyNetworkStatus(status);
            }
        } else if (rd2Message_id == 1004
                || rd2Message_id == 1006
                || rd2Message_id == 1012
                || rd2Message_id == 1018
                || rd2Message_id == 1020
                || rd2Message_id == 1024
                || rd2Message_id == 1030
                || rd2Message_id == 1032
                || rd2Message_id == 1033
                || rd2Message_id == 1034
                || rd2Message_id == 1035
                || rd2Message_id == 1036
                || rd2Message_id == 1039
                || rd2Message_id == 1040)
        {
            if (cmd != null) {
                try {
                    TelegramData data = RD2Smart.getInstance().getTelegramData(dratetoPackage.rd2Header, dratetoPackage.content);
                    cmd.callback.callback(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Route ids of 0x8000 and above are session control for session routeId - 0x8000; routes 1, 2,
     * 3 and 4 carry authorization, push and D2Q data. Empty content is ignored.
     */
    public void processRDXContent(DratetoPackage dratetoPackage) {
        String serverKeyword = dratetoPackage.serverName;
        String serverType = dratetoPackage.serverType;
        byte[] content = dratetoPackage.content;
        if (content.length == 0) {  // 空字串不進callback
            return;
        }
        if (DEBUG) Logger.L(serverKeyword + "," + serverType, TelegramUtility.readString(content), datatimeMargin);
        DratetoSocket socket = getDratetoSocket(serverKeyword);
        if (dratetoPackage.routeId >= 0x8000) {
            // 0x03 closes the session, and 0x06 closes it when the short at offset 2 is non-zero,
            // so the next write sends a session connect again.
            if (content[0] == 0x03) {
                TelegramUtility.setRDXSessionConnect(socket, dratetoPackage.routeId - 0x8000, false);
            } else if (content[0] == 0x06) {
                int result = TelegramUtility.getShortFromBytes(content, 2);
                if (result != 0) {
                    TelegramUtility.setRDXSessionConnect(socket, dratetoPackage.routeId - 0x8000, false);
                }
            } else if (content[0] == 0x04 && content.length >= 20) {
                // Heartbeat reply: bytes 3–19 hold the socket id, whose first 16 characters become
                // serverDateTime.
                if ((content[1] == 0x74 && content[2] == 0x03)) {
                    socket.setHasReceiveEcho(true);
                    String socketId = TelegramUtility.readString(content, 3, 17);
                    // When bytes 21–23 carry the interval tag, the rest is a decimal interval; for
                    // example "30000" sets both echoTime and checkConnectStatusTime to 30000.
                    if (content.length > 24 && content[21] == 0x68 && content[22] == 0x62 && content[23] == 0x03) { // 伺服器指定下次心跳間隔
                        socket.echoTime = Integer.parseInt(TelegramUtility.readString(content, 24, content.length - 24));
                        socket.checkConnectStatusTime = socket.echoTime;
                    }
                    serverDateTime = socketId.substring(0, 16);
                    long serverDateTime = TelegramUtility.getUTC(NetworkManager.serverDateTime);
                    datatimeMargin = serverDateTime - System.currentTimeMillis();

                    // The first heartbeat reply after connecting reports status 5, not 0; status 0
                    // for RDX comes from the authorize reply.
                    if (socket.checkConnected()) {
                        socket.setCheckConnected(false);
                        socket.autoReconnectCount = 0;
                        NetworkStatus status = new NetworkStatus();
                        status.serverName = serverKeyword;
                        status.status = 5;
                        notifyNetworkStatus(status);
                    }
                }
            }
        } else if (dratetoPackage.routeId == 1) {
            try {
                String va = new String(dratetoPackage.content);
                // Authorization succeeds only when root.rc equals "000"; unreadable JSON counts as
                // failure, and write(Command) then returns -6 for D2Q and push commands on this
                // socket.
                JSONObject authorize = new JSONObject(va);
                JSONObject rootdata = authorize.getJSONObject("root");
                String rc = rootdata.getString("rc");
                if (rc.equals("000")) {
                    socket.isAuthorized = true;
                } else {
                    socket.isAuthorized = false;
                }
            } catch (Exception ex) {
                socket.isAuthorized = false;
            }
            if (socket.isAuthorized) {
                NetworkStatus status = new NetworkStatus();
                status.serverName = serverKeyword;
                status.status = 0;
                notifyNetworkStatus(status);
            }
        } else if (dratetoPackage.routeId == 4) {
            DratetoParser parser = new DratetoParser();
            TelegramData telegramData = parser.getD2QData(dratetoPackage);
            String packageNo = Integer.toString(telegramData.packageNo);
            Command cmd = socket.callbackTable.get(packageNo);
            socket.callbackTable.remove(packageNo);
            if (cmd != null) {
                if(cmd.callback != null) {
                    try {
                        cmd.callback.callback(telegramData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (dratetoPackage.routeId == 2 || dratetoPackage.routeId == 3) {
            DratetoParser parser = new DratetoParser();
            TelegramData pushData = parser.getPushData(dratetoPackage);
            // Push ids p, b, m and q hold alarm records separated by 0x01; the last record runs to
            // the final byte, hence length++. Example: "A",0x01,"B","C" gives record "A", then at
            // i = 3 record "BC" of length 2.
            if (pushData.telegramID != null && (pushData.telegramID.equals("p") || pushData.telegramID.equals("b") || pushData.telegramID.equals("m") || pushData.telegramID.equals("q"))) {
                try {
                    byte[] data = pushData.content;
                    int pos = 0;
                    for (int i = 0; i < data.length; i++) {
                        if (data[i] == 01 || i == data.length - 1) {
                            int length = i - pos;
                            if (i == data.length - 1)
                                length++;
                            String id = null;
                            String SecuritiesID = null;
                            int idPos = pos;
                            // Inside a record, text ending in 0x03 is a securities id and the
                            // following text ending in 0x02 is an id; the id is kept only when the
                            // securities id is "0000", otherwise it stays null.
                            for (int j = pos; j < data.length; j++) {
                                if (data[j] == 03) {
                                    SecuritiesID = TelegramUtility.readString(data, pos, j - pos);
                                    idPos = j + 1;
                                } else if (data[j] == 02) {
                                    int msgLength = j - idPos;
                                    String dratetoID = TelegramUtility.readString(data, idPos, msgLength);
                                    if (SecuritiesID != null && SecuritiesID.equals("0000")) {
                                        id = dratetoID;
                                        break;
                                    } else {
                                        SecuritiesID = null;
                                    }
                                }
                            }
                            byte[] alarmData = new byte[length];
                            System.arraycopy(data, pos, alarmData, 0, length);
                            pos = i + 1;
                            Enumeration<IObserver> enm = observers.elements();
                            while (enm.hasMoreElements()) {
                                IObserver observer = enm.nextElement();
                                observer.pushAlarm(serverKeyword, id, alarmData);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A pending pushCommand from writeJni takes precedence and is not removed;
                // otherwise the reply is matched and removed by package number.
                Command cmd = null;
                if (pushCommand != null) {
                    cmd = getPushCommand();
                } else {
                    String packageNo = Integer.toString(pushData.packageNo);
                    cmd = socket.callbackTable.get(packageNo);
                    socket.callbackTable.remove(packageNo);
                }
                if (cmd != null) {
                    if(cmd.callback != null) {
                        try {
                            // The telegram id becomes the part of the sent telegram before '?',
                            // when that part is not empty.
                            int index = cmd.telegram.indexOf("?");
                            if (index > 0) {
                                pushData.telegramID = cmd.telegram.substring(0, index);
                            }
                            cmd.callback.callback(pushData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the native connection, then sends the authorize telegram through the native layer.
     */
    public void publishAuthorizeTelegram() {
        DratetoJni.checkJniConnect();
        DratetoJni.sendAuthorizeTelegram();
    }

    /**
     * Null gives ""; otherwise decodes the whole array as trimmed UTF-8.
     */
    public final String readString(byte[] data) {
        return data == null ? "" : readString(data, 0, data.length);
    }

    /**
     * Nothing happens when the socket is missing or reports a try exception, for an inactive WS,
     * and for tfb and braum. Otherwise it waits 2000 ms on the calling thread, connects and
     * reports status 3.
     */
    public void reconnect(String serverName) {
        Logger.L("reconnect() == " + serverName);
        DratetoSocket socket = getDratetoSocket(serverName);
        if (socket != null && socket.isTryException()) {
            socket = null;
        }
        if (socket == null) {
            Log.e("QuoteNetAPI", "##### reconnect failed, socket is null! #####");
            return;
        }
        if (socket.serverName.equals("WS") && !RD2Smart.getInstance().isActive()) {
            return;
        }
        if (socket.serverName.equals("tfb")) {
            return;
        }
        if (socket.serverName.equals("braum")) {
            return;
        }
        try {
            TimeUnit.MILLISECONDS.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.L("NetworkManager::reconnect(" + serverName + ")");
        connect(serverName);
        NetworkStatus status = new NetworkStatus();
        status.serverName = serverName;
        status.status = 3;
        notifyNetworkStatus(status);
    }

    public void removeAllObserver() {
        observers.removeAllElements();
    }

    public void removeAllObserverV2() {
        observersV2.removeAllElements();
    }

    /**
     * The server list is cleared only when sockets exist, so with no sockets tmpServerIP is left
     * untouched.
     */
    public void removeAllSocket() {
        Logger.L("NetworkManager::removeAllSocket()");
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                socket.disconnect();
            }
            tmpServerIP.clear();
            dratetoSocket = null;
        }
    }

    public boolean removeNetworkListener(String key) {
        if (networkListenerList == null) return false;
        networkListenerList.remove(key);
        return true;
    }

    public void removeObserver(IObserver o) {
        observers.remove(o);
    }

    public void removeObserverV2(IObserverV2 o) {
        observersV2.remove(o);
    }

    /**
     * Empties the list but keeps the key, so connect() still finds a non-null list and builds a
     * socket; removeTmpServerIP removes the key, so connect() returns 10002 instead.
     */
    public void removeServerIP(String serverKeyword) {
        if (tmpServerIP != null && tmpServerIP.containsKey(serverKeyword)) {
            tmpServerIP.get(serverKeyword).clear();
        }
    }

    /**
     * Listeners of matching sockets are detached in a first pass, before any of them is
     * disconnected in the second pass.
     */
    public void removeSocket(String serverKeyword) {
        if (dratetoSocket != null) {
            ArrayList<DratetoSocket> remainSockets = new ArrayList<DratetoSocket>();
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    socket.removeSocketListener();
                }
            }
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    if (socket.isConnected()) {
                        socket.disconnect();
                    }
                    // 清除此Server的斷線位元
                    for (int i = 0; i < Network.serverNames.length; i++) {
                        if (serverKeyword.equals(Network.serverNames[i])) {
                            long bit_server_code = Network.serverNo[i];
                            synchronized (lockObject) {
                                if ((disconnectServer & bit_server_code) > 0) {
                                    disconnectServer = bit_server_code ^ disconnectServer;
                                    if (disconnectServer < 0) {
                                        disconnectServer = 0;
                                    }
                                }
                            }
                            break;
                        }
                    }
                } else {
                    remainSockets.add(socket);
                }
            }
            // The array is replaced only when at least one socket was removed.
            if (remainSockets.size() != dratetoSocket.length) {
                dratetoSocket = remainSockets.toArray(new DratetoSocket[0]);
            }
        }
    }

    public void removeTmpServerIP(String serverKeyword) {
        if (TextUtils.isEmpty(serverKeyword)) {
            return;
        }
        if (tmpServerIP != null && tmpServerIP.containsKey(serverKeyword)) {
            tmpServerIP.remove(serverKeyword);
        }
    }

    public void replaceSingleServer(String serverKeyword, ArrayList<String> ipList) {
        if (tmpServerIP != null) {
            tmpServerIP.put(serverKeyword, ipList);
        }
    }

    public void resetBackgroundTimer() {
        intoBackgroundTimeMillis = -1;
    }

    /**
     * Requires a nested "NetWorkManager" bundle, as produced by getSavedInfoBundle. It replaces
     * the maps and server list but does not touch existing sockets.
     */
    public void restoreBundle(Bundle bundle) {
        Bundle b = bundle.getBundle("NetWorkManager");
        Logger.L("NetworkManager.restoreBundle() == " + b.toString());
        mRedirectCommandMap = (HashMap<String, String>) getPrimitiveHashMap(b, "RedirectCommandMap", String.class);
        SMAP$ = (HashMap<String, String>) getPrimitiveHashMap(b, "SMAP$", String.class);
        SMAP1$ = (HashMap<String, String>) getPrimitiveHashMap(b, "SMAP1$", String.class);
        isUsingSslSocket = b.getBoolean("isUsingSslSocket", false);
        tmpServerIP = getHashtableWithinList(b);
        DEBUG = Logger.level > 0;
        Logger.L("NetworkManager#isUsingSslSocket=" + isUsingSslSocket);
        Logger.L("===== dump tmpServerIP =====");
        for (Map.Entry<String, ArrayList<String>> entry : tmpServerIP.entrySet()) {
            Logger.L("Server = " + entry.getKey());
            for (String ip : entry.getValue()) {
                Logger.L("-----> " + ip);
            }
        }
        Logger.L("===========================");
    }

    /**
     * Writes each socket's keyword and addresses in the format loadServerInfo reads; the proxy
     * list is taken from the first socket only. Trailing commas are harmless because
     * loadServerInfo skips empty addresses. Returns null when no socket exists.
     */
    public String saveServerInfo() {
        DratetoSocket[] sockets = getAllDratetoSocket();
        if (sockets != null) {
            StringBuilder sb = new StringBuilder();
            for (DratetoSocket socket : sockets) {
                sb.append(socket.serverName);
                sb.append("@");
                for (String ip : socket.getAllServerIP()) {
                    sb.append(ip);
                    sb.append(",");
                }
                sb.append("<SEPARATED>");
            }
            String[] proxyIPs = sockets[0].getAllProxyIP();
            if (proxyIPs != null) {
                sb.append("Proxy");
                sb.append("@");
                for (int i = 0; i < proxyIPs.length; i++) {
                    sb.append(proxyIPs[i]);
                    sb.append(",");
                }
                sb.append("<SEPARATED>");
            }
            return sb.toString();
        }
        return null;
    }

    public void setAlwaysConnectTestIP(boolean alwaysConnectTestIP) {
        this.alwaysConnectTestIP = alwaysConnectTestIP;
    }

    /**
     * Applies only to a braum socket that already exists, so it must follow connect("braum").
     */
    public void setBraumKey(byte[] aesKey) {
        DratetoSocket socket = getDratetoSocket("braum");
        if (socket != null) {
            socket.aesKey = aesKey;
        }
    }

    /**
     * Null arguments keep the previous values; all three must be set before TP telegrams are
     * encrypted.
     */
    public void setCRYTag(String cryKeyIndex, String cryKey, String cryFun) {
        if (cryKeyIndex != null) {
            this.cryKeyIndex = cryKeyIndex;
        }
        if (cryKey != null) {
            this.cryKey = cryKey;
        }
        if (cryFun != null) {
            this.cryFun = cryFun;
        }
    }

    /**
     * Like the other per-socket setters, it changes only an existing socket and returns false when
     * none has this keyword.
     */
    public boolean setConnectTimeout(String serverKeyword, int connectTimeout) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    socket.connectTimeout = connectTimeout;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An RDX heartbeat reply carrying an interval overwrites this value.
     */
    public boolean setEchoTime(String serverKeyword, int echoTime) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    socket.echoTime = echoTime;
                    return true;
                }
            }
        }
        return false;
    }

    public void setMtfKey(byte[] aesKey) {
        DratetoSocket socket = getDratetoSocket("tfb");
        if (socket != null) {
            socket.aesKey = aesKey;
        }
    }

    public void setNeedCheckChtLite(boolean needCheckChtLiteLogin) {
        this.needCheckChtLiteLogin = needCheckChtLiteLogin;
    }

    /**
     * Appends each comma-separated address to the "Proxy" list; sockets created earlier keep the
     * proxy array they were given.
     */
    public void setProxyIP(String proxyIP) {
        if (TextUtils.isEmpty(proxyIP)) {
            return;
        }
        String[] ips = proxyIP.split(",");
        for (int i = 0; i < ips.length; i++) {
            if (tmpServerIP.containsKey("Proxy")) {
                tmpServerIP.get("Proxy").add(ips[i]);
            } else {
                ArrayList<String> ipList = new ArrayList<String>();
                ipList.add(ips[i]);
                tmpServerIP.put("Proxy", ipList);
            }
        }
    }

    public boolean setReadTimeout(String serverKeyword, int readTimeout) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverKeyword)) {
                    socket.readTimeout = readTimeout;
                    return true;
                }
            }
        }
        return false;
    }

    public void setReceiver(IReceiver receiver) {
        this.receiver = receiver;
    }

    public void setRedirectCommandMap(HashMap<String, String> mRedirectCommandMap) {
        this.mRedirectCommandMap = mRedirectCommandMap;
    }

    /**
     * Merges the JSON object into SMAP1$, overwriting equal keys; on invalid JSON the error is
     * printed and entries added before it remain.
     */
    public void setSMAP1Tag(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = object.getString(key);
                if (!TextUtils.isEmpty(key)) {
                    SMAP1$.put(key, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Merges the JSON object into SMAP$ with the same rules as setSMAP1Tag.
     */
    public void setSMAPTag(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = object.getString(key);
                if (!TextUtils.isEmpty(key)) {
                    SMAP$.put(key, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the old table object, which also empties it for any caller holding it, then adopts
     * the given table by reference. A "TLS" entry turns isUsingSslSocket on, but this never turns
     * it off.
     */
    public void setServerIP(Hashtable<String, ArrayList<String>> tmpServerIP) {
        this.tmpServerIP.clear();
        this.tmpServerIP = tmpServerIP;
        if (hasTLS()) {
            isUsingSslSocket = true;
        }
        updateServerIpIfForceConnection();
    }

    /**
     * Any id other than 1 or 2 becomes 0.
     */
    public void setTelecomID(int id) {
        if (id == 1) {
            telecomID = 1;
        } else if (id == 2) {
            telecomID = 2;
        } else {
            telecomID = 0;
        }
    }

    public void setup(Context context) {
        this.context = context;
    }

    public void startNetworkMonitor() {
        networkMonitor.start();
    }

    public void stopNetworkMonitor() {
        networkMonitor.stop();
    }

    public int telecom() {
        return telecomID;
    }

    /**
     * Merges entries into tmpServerIP; a new three-character IP keyword first removes every old IP
     * keyword and its TLS twin. Example: old {IPA, TLSIPA, S} with new {IPB} gives {S, IPB}. Null
     * or empty input changes nothing.
     */
    public void updateServerIP(Hashtable<String, ArrayList<String>> serverIPs) {
        if (serverIPs != null && !serverIPs.isEmpty()) {
            if (tmpServerIP == null) {
                tmpServerIP = new Hashtable<String, ArrayList<String>>();
            }
            ArrayList<String> oldTPServers = new ArrayList<String>();
            for (Map.Entry<String, ArrayList<String>> entry : serverIPs.entrySet()) {
                String serverKeyword = entry.getKey();
                if (serverKeyword.matches("^IP[A-Za-z0-9]")) {
                    // 有新的TP server時移除舊的TP server及其TLS設定
                    for (Map.Entry<String, ArrayList<String>> oldEntry : tmpServerIP.entrySet()) {
                        String oldKeyword = oldEntry.getKey();
                        if (oldKeyword.matches("^IP[A-Za-z0-9]")) {
                            oldTPServers.add(oldKeyword);
                        }
                    }
                    for (String oldKeyword : oldTPServers) {
                        tmpServerIP.remove(oldKeyword);
                        String tlsKeyword = "TLS" + oldKeyword;
                        if (tmpServerIP.containsKey(tlsKeyword)) {
                            tmpServerIP.remove(tlsKeyword);
                        }
                    }
                }
                tmpServerIP.put(serverKeyword, entry.getValue());
            }
            updateServerIpIfForceConnection();
        }
    }

    /**
     * Returns the package number when sent, -3 when the native connection check is not 0, and -4
     * for other server types. D2Q commands with a callback wait in D2Qqueue; a push-merge command
     * with a callback replaces pushCommand.
     */
    public int writeJni(Command pushCommand) {
        if (pushCommand.serverType.equals("RDX_D2Q_SERVICE")) {
            if (DEBUG) Logger.L(pushCommand.serverName + "," + pushCommand.serverType, pushCommand.telegram, datatimeMargin);
            if (DratetoJni.checkJniConnect() == 0) {
                pushCommand.packageNo = getPackageNo();
                pushCommand.sendCommandTime = System.currentTimeMillis();
                DratetoJni.sendD2QTelegram(pushCommand.telegram, pushCommand.packageNo);
                if (pushCommand.callback != null) {
                    if (D2Qqueue == null) {
                        D2Qqueue = new Hashtable<String, Command>();
                    }
                    D2Qqueue.put(Integer.toString(pushCommand.packageNo), pushCommand);
                }
                return pushCommand.packageNo;
            }
            return -3;
        }
        if (pushCommand.serverType.equals("RDX_PUSH_MERGE_SERVICE")) {
            if (DEBUG) Logger.L(pushCommand.serverName + "," + pushCommand.serverType, pushCommand.telegram, datatimeMargin);
            if (DratetoJni.checkJniConnect() == 0) {
                pushCommand.packageNo = getPackageNo();
                pushCommand.sendCommandTime = System.currentTimeMillis();
                DratetoJni.sendQueryPushTelegram(pushCommand.telegram, pushCommand.packageNo);
                if (pushCommand.callback != null) {
                    new Command();
                    this.pushCommand = pushCommand;
                }
                return pushCommand.packageNo;
            }
            return -3;
        }
        return -4;
    }

    /**
     * Connects with the keyword's own socket type and without forcing TLS.
     */
    public int connect(String serverKeyword) {
        return connect(serverKeyword, getServerType(serverKeyword), Boolean.FALSE);
    }

    /**
     * Decodes as UTF-8 and trims; an offset or length outside the array raises a RuntimeException,
     * which is caught and gives "".
     */
    public final String readString(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return "";
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            if (DEBUG) Logger.L("no utf8 char==" + new String(data, offset, length).trim());
            return "";
        }
    }

    /**
     * Returns 10002 when no address list is found, -3 when socket.connect() throws, and 10003
     * otherwise, whether already connected, already running or just started.
     */
    public int connect(String serverKeyword, String serverType, Boolean openSslSocket) {
        if (DEBUG) Logger.L("NetworkManager::connect(" + serverKeyword + ") == alwaysConnectTestIP = " + alwaysConnectTestIP);
        disconnectAll = false;
        DratetoSocket socket = getDratetoSocket(serverKeyword);
        if (socket == null) {
            // openSsl only picks the "TLS" address list; the caller's openSslSocket affects only
            // the socket class chosen in createSocket.
            boolean openSsl = isOpenSsl(serverType, serverKeyword);
            ArrayList<String> ipList;
            // List order: tfb and braum use their defaults, TLSIP keywords use their own entry,
            // test resources apply when alwaysConnectTestIP is on, and otherwise TLS sockets share
            // the "TLS" entry. Example: "p" with isUsingSslSocket set takes
            // tmpServerIP.get("TLS").
            if (serverKeyword.equals("tfb")) {
                ipList = new ArrayList<String>(Arrays.asList(DEFAULT_MTF_SOCKET_IP));
            } else if (serverKeyword.equals("braum")) {
                if (tmpServerIP.containsKey("braum")) {
                    ipList = tmpServerIP.get("braum");
                } else {
                    ipList = new ArrayList<String>(Arrays.asList(DEFAULT_BRAUM_SOCKET_IP));
                }
            } else if (serverKeyword.matches("^TLSIP[A-Za-z0-9]")) {
                ipList = tmpServerIP.get(serverKeyword);
            } else if (alwaysConnectTestIP) {
                if (serverKeyword.equals("S")) {
                    ipList = getForceConnectTestIpList(serverKeyword, R.string.test_tw_query_ip);
                } else if (serverKeyword.equals("P")) {
                    ipList = getForceConnectTestIpList(serverKeyword, R.string.test_tw_push_ip);
                } else if (serverKeyword.equals("IPB")) {
                    ipList = getForceConnectTestIpList(serverKeyword, R.string.test_ipb_ip);
                } else if (serverKeyword.equals("E")) {
                    ipList = getForceConnectTestIpList(serverKeyword, R.string.test_osf_query_ip);
                } else if (serverKeyword.equals("e")) {
                    ipList = getForceConnectTestIpList(serverKeyword, R.string.test_osf_push_ip);
                } else if (serverKeyword.equals("p")) {
                    ipList = getForceConnectTestIpList(serverKeyword, R.string.test_tp_ip);
                } else {
                    ipList = openSsl ? tmpServerIP.get("TLS") : tmpServerIP.get(serverKeyword);
                }
            } else {
                ipList = openSsl ? tmpServerIP.get("TLS") : tmpServerIP.get(serverKeyword);
            }
            if (ipList == null) {
                return 10002;
            }
            int index;
            // The array is grown by one with a copy, so the new socket goes at the old length.
            if (dratetoSocket == null) {
                dratetoSocket = new DratetoSocket[1];
                index = 0;
            } else {
                DratetoSocket[] tempSocket = dratetoSocket;
                dratetoSocket = null;
                dratetoSocket = new DratetoSocket[tempSocket.length + 1];
                System.arraycopy(tempSocket, 0, dratetoSocket, 0, tempSocket.length);
                index = tempSocket.length;
            }
            dratetoSocket[index] = createSocket(serverType, serverKeyword, ipList, openSslSocket);
            socket = dratetoSocket[index];
        }
        Logger.L("[" + socket.getId() + "]NetworkManager::connect(" + serverKeyword + ") == isConnected:" + socket.isConnected() + ", isRunning:" + socket.isRunning());
        if (!socket.isConnected()) {
            if (socket.isRunning()) {
                return 10003;
            }
            // telecomID 1 uses the proxy only off Wi-Fi and for keywords other than S and P;
            // telecomID 2 only off Wi-Fi with at least one proxy address. With telecomID 0,
            // hasProxy is left as it is.
            if (telecomID == 1) {
                if (checkNetworkInfoTypeIsWifi(context)) {
                    socket.hasProxy = false;
                } else if (!serverKeyword.equals("S") && !serverKeyword.equals("P")) {
                    socket.hasProxy = true;
                } else {
                    socket.hasProxy = false;
                }
            } else if (telecomID == 2) {
                if (!checkNetworkInfoTypeIsWifi(context) && socket.getAllProxyIP() != null && socket.getAllProxyIP().length >= 1) {
                    socket.hasProxy = true;
                } else {
                    socket.hasProxy = false;
                }
            }
            try {
                socket.connect();
            } catch (Exception ex) {
                ex.printStackTrace();
                return -3;
            }
        }
        return 10003;
    }

    /**
     * Polls the queue every 10 ms when it is empty and dispatches each package by server type;
     * other types are dropped. Exceptions are caught per package so one bad package does not stop
     * the thread.
     */
    private class CallbackNotify implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (callbackRunning) {
                try {
                    DratetoPackage p = dratetoPackageQueue.poll();
                    if (p == null) {
                        TimeUnit.MILLISECONDS.sleep(10);
                    } else {

                        if (p.serverType.equals("QUERY_SERVER") || p.serverType.equals("PUSH_SERVER") || p.serverType.equals("TP_SERVER")) {
                            processContent(p);
                        } else if (p.serverType.equals("RDX_AUTH_SERVICE") || p.serverType.equals("RDX_D2Q_SERVICE") || p.serverType.equals("RDX_PUSH_MERGE_SERVICE") || p.serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                            processRDXContent(p);
                        } else if (p.serverType.equals("RD2_SMART_SERVER")) {
                            processRD2Content(p);
                        } else if (p.serverType.equals("MTF_SERVER")){
                            processMTFContent(p);
                        }
                        else if(p.serverType.equals("BRAUM_SERVER")){
                            processBraumContent(p);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * One listener instance is created for each socket in createSocket; it only queues content and
     * reacts to connection changes.
     */
    private class DratetoSocketListener implements ISocketListener {

        public DratetoSocketListener() {
        }

        @Override
        public void onContent(DratetoPackage b) {
            dratetoPackageQueue.offer(b);
        }

        @Override
        public void onNetworkStatusChanged(DratetoSocket socket) {
            if(DEBUG) Logger.L("[" + socket.getId() + "]NetworkManager::DratetoSocketListener:onNetworkStatusChanged(" + socket.serverName + ") == isConnected=" + socket.isConnected() + ", isThread active=" + socket.isThreadActive());
            String serverType = socket.serverType;
            // Query, push, TP and RDX sockets send an immediate echo whose reply confirms the
            // connection; BRAUM sockets do so only after the handshake. Status 2 is reported
            // either way.
            if (socket.isConnected() && socket.isThreadActive()) {
                if (serverType.equals("QUERY_SERVER") || serverType.equals("PUSH_SERVER") || serverType.equals("TP_SERVER")) {
                    socket.setCheckConnected(true);
                    writeEcho(socket);
                } else if (serverType.equals("RDX_AUTH_SERVICE") || serverType.equals("RDX_D2Q_SERVICE") || serverType.equals("RDX_PUSH_MERGE_SERVICE") || serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                    socket.setCheckConnected(true);
                    writeEcho(socket);
                } else if(serverType.equals("BRAUM_SERVER")){
                    if(socket.isHandShake) {
                        socket.setCheckConnected(true);
                        writeEcho(socket);
                    }
                }
                NetworkStatus status = new NetworkStatus();
                status.serverName = socket.serverName;
                status.status = 2;
                notifyNetworkStatus(status);
            } else {
                // Waiting commands are dropped without a timeout callback, and status 1 sets the
                // server's disconnect bit.
                if (socket.callbackTable != null) {
                    socket.callbackTable.clear();
                }
                socket.setCheckConnected(false);
                NetworkStatus status = new NetworkStatus();
                status.serverName = socket.serverName;
                status.status = 1;
                notifyNetworkStatus(status);
            }
        }
    }

    public boolean write(String cmd, String token, int tag) {
        return write(cmd, token, null, tag);
    }

    /**
     * Sends a TP push command to the socket with this keyword, defaulting to "p"; returns false
     * when that socket is missing or the write fails.
     */
    public boolean write(String cmd, String token, String serverKeyword, int tag) {
        if (TextUtils.isEmpty(serverKeyword))
            serverKeyword = "p";
        boolean success = false;
        if (dratetoSocket == null)
            return success;
        for (DratetoSocket socket : dratetoSocket) {
            if (socket.serverName.equals(serverKeyword)) {
                byte[] b = TelegramUtility.getPushTPCommandWrap(cmd, token, tag);
                if(b != null)
                    totalPacket += b.length;
                success = socket.write(b);
                break;
            }
        }
        return success;
    }

    /**
     * Returns the package number on success, 10001 with no sockets, -2 when no socket matches, -1
     * when encoding fails, -3 when the write or session connect fails, -5 when encryption fails,
     * -6 when RDX is not authorized and -7 for an MTF or BRAUM write failure.
     */
    public int write(Command cmd) {
        if (dratetoSocket != null) {
            String funcId = getFuncId(cmd.telegram);
            cmd.funcId = TextUtils.isEmpty(funcId) ? "" : funcId;
            if (cmd.serverType.equals("TP_SERVER")) {
                cmd.packageNo = getPackageNo();
                if (cryKey != null && cryKeyIndex != null && cryFun != null) {
                    try {
                        // The encrypted telegram is the literal "%ETH" prefix followed by cryFun,
                        // cryKeyIndex and the XOR output.
                        String encryptedCommand = XOR.encryp(cryKey, cmd.telegram);
                        cmd.telegram = new StringBuffer().append("%ETH").append(cryFun).append(cryKeyIndex).append(encryptedCommand).toString();
                    } catch (Exception ex) {
                        return -5;
                    }
                }
                // A redirect from checkServerName overrides the command's server name; a
                // funMapSocket match below overrides both.
                String keyword = checkServerName(funcId);
                cmd.serverName = !TextUtils.isEmpty(keyword) ? keyword : cmd.serverName;
                if (funcId != null) {
                    String funcIDtelegramMap = null;
                    if (SMAP$ != null) {
                        for (Iterator<Map.Entry<String, String>> i = SMAP$.entrySet().iterator(); i.hasNext();) {
                            Map.Entry<String, String> entry = i.next();
                            if (entry.getKey().equalsIgnoreCase(funcId)) {
                                funcIDtelegramMap = entry.getValue();
                                break;
                            }
                        }
                    }
                    // SMAP1$ is checked after SMAP$, so its match wins, and among SMAP1$ entries
                    // the last matching one wins. Example: {"T1":"A,B"} with funcId "b" gives
                    // telegramType "T1", since comparison ignores case.
                    if (SMAP1$ != null) {  // 值為以逗號分隔的funcId清單
                        for (Iterator<Map.Entry<String, String>> iter = SMAP1$.entrySet().iterator(); iter.hasNext(); ) {
                            Map.Entry<String, String> entry = iter.next();
                            String[] fids = entry.getValue().split(",");
                            if(fids != null && fids.length > 0) {
                                for (int i = 0; i < fids.length; i++) {
                                    if (fids[i].equalsIgnoreCase(funcId)) {
                                        funcIDtelegramMap = entry.getKey();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(funcIDtelegramMap)) {
                        cmd.telegramType = funcIDtelegramMap;
                    }
                    if(funcId.equals("WTMSG") && enableDebugWTMSG)
                        cmd.telegramType = "TMSG";
                }

                if (funcId != null && funMapSocket != null)    // 取得對應的server_name
                {
                    // The lookup key adds the account type in brackets, for example funcId ORD
                    // with account type 2 gives "ORD[2]".
                    String account_link;
                    if (!TextUtils.isEmpty(cmd.accountType))
                        account_link = funcId + "[" + cmd.accountType + "]";
                    else
                        account_link = funcId;

                    String mappedServerName = null;
                    for (int i = 0; i < funMapSocket.length; i++) {
                        if (account_link.equalsIgnoreCase(funMapSocket[i][0])) {
                            mappedServerName = funMapSocket[i][1];
                            break;
                        }
                    }
                    if (mappedServerName != null) {
                        cmd.serverName = mappedServerName;
                    }
                }

                for (DratetoSocket socket : dratetoSocket) {
                    if (socket.serverName.equals(cmd.serverName)) {
                        if (DEBUG) Logger.L(cmd.serverName, cmd.telegram, datatimeMargin);
                        byte[] b = null;
                        try {
                            b = TelegramUtility.getCommandWrap(cmd, socket.connectTimeout);
                        } catch (Exception e) {
                            return -1;
                        }
                        if(b != null)
                            totalPacket += b.length;
                        // The command enters callbackTable only after a successful write, and
                        // sendCommandTime starts its timeout.
                        if (socket.write(b)) {
                            cmd.sendCommandTime = System.currentTimeMillis();
                            socket.callbackTable.put(Integer.toString(cmd.packageNo), cmd);
                            return cmd.packageNo;
                        } else {
                            return -3;
                        }
                    }
                }
            } else {
                for (DratetoSocket socket : dratetoSocket) {
                    if (socket.serverName.equals(cmd.serverName)) {
                        if (DEBUG)
                            Logger.L(cmd.serverName, cmd.telegram, datatimeMargin);
                        if (cmd.serverType.equals("QUERY_SERVER")) {
                            cmd.packageNo = getPackageNo();
                            byte[] b = null;
                            try {
                                b = TelegramUtility.getCommandWrap(cmd, socket.connectTimeout);
                            } catch (Exception e) {
                                return -1;
                            }
                            if(b != null)
                                totalPacket += b.length;
                            if (socket.write(b)) {
                                cmd.sendCommandTime = System.currentTimeMillis();
                                socket.callbackTable.put(Integer.toString(cmd.packageNo), cmd);
                                return cmd.packageNo;
                            }
                            return -3;
                        }
                        // Push subscriptions are not put in callbackTable; their data comes back
                        // through the push handlers.
                        if (cmd.serverType.equals("PUSH_SERVER")) {
                            cmd.packageNo = getPackageNo();
                            byte[] b = TelegramUtility.getPushCommandWrap(cmd);
                            if(b != null)
                                totalPacket += b.length;
                            if (socket.write(b)) {
                                return cmd.packageNo;
                            }
                            return -3;
                        }
                        if (cmd.serverType.equals("RD2_SMART_SERVER")) {
                            cmd.packageNo = getPackageNo();
                            // Bodies longer than 128 bytes are sent with the big-body packet form.
                            boolean bigBody = (cmd.req.body.length > 128) ? true : false;
                            byte[] b = RD2Smart.generatePacket(cmd.req.message_id, cmd.req.body, cmd.packageNo, bigBody);
                            if(b != null)
                                totalPacket += b.length;
                            if (socket.write(b)) {
                                if (cmd.callback != null) {
                                    cmd.sendCommandTime = System.currentTimeMillis();
                                    socket.callbackTable.put(Integer.toString(cmd.packageNo), cmd);
                                }
                                return cmd.packageNo;
                            }
                            return -3;
                        }
                        if (cmd.serverType.equals("RDX_AUTH_SERVICE")) {
                            // The RDX session for this service is opened first when needed, and a
                            // failed session write aborts the command.
                            if (!socket.isAuthSessionConnect && !writeSessionConnect(socket, cmd.serverType)) {
                                return -3;
                            }
                            cmd.packageNo = getPackageNo();
                            byte[] b = TelegramUtility.getRDXAuthCommandWrap(cmd);
                            if(b != null)
                                totalPacket += b.length;
                            if (socket.write(b)) {
                                cmd.sendCommandTime = System.currentTimeMillis();
                                return cmd.packageNo;
                            }
                            return -3;
                        }
                        if (cmd.serverType.equals("RDX_D2Q_SERVICE")) {
                            if (!socket.isAuthorized) {
                                return -6;
                            }
                            if (!socket.isD2QSessionConnect && !writeSessionConnect(socket, cmd.serverType)) {
                                return -3;
                            }
                            cmd.packageNo = getPackageNo();
                            byte[] b = TelegramUtility.getRDXD2QCommandWrap(cmd, socket.connectTimeout);
                            if(b != null)
                                totalPacket += b.length;
                            if (socket.write(b)) {
                                if (cmd.callback != null) {
                                    cmd.sendCommandTime = System.currentTimeMillis();
                                    socket.callbackTable.put(Integer.toString(cmd.packageNo), cmd);
                                }
                                return cmd.packageNo;
                            }
                            return -3;
                        }
                        if (cmd.serverType.equals("RDX_PUSH_MERGE_SERVICE") || cmd.serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                            boolean isBatch = cmd.serverType.equals("RDX_PUSH_BATCH_SERVICE");
                            if (!socket.isAuthorized) {
                                return -6;
                            }
                            if (((!isBatch && !socket.isPushMergeSessionConnect) || (isBatch && !socket.isPushBatchSessionConnect))
                                    && !writeSessionConnect(socket, cmd.serverType)) {
                                return -3;
                            }
                            cmd.packageNo = getPackageNo();
                            byte[] b = TelegramUtility.getRDXPushCommandWrap(cmd, isBatch);
                            if(b != null)
                                totalPacket += b.length;
                            if (socket.write(b)) {
                                if (cmd.callback != null) {
                                    cmd.sendCommandTime = System.currentTimeMillis();
                                    socket.callbackTable.put(Integer.toString(cmd.packageNo), cmd);
                                }
                                return cmd.packageNo;
                            }
                            return -3;
                        }
                        // After writing, the request is also queued as received content with its
                        // message_id, so processMTFContent and processBraumContent see it. No
                        // package number is assigned here; the callbackTable key is whatever
                        // cmd.packageNo already holds.
                        if (cmd.serverType.equals("MTF_SERVER") || cmd.serverType.equals("BRAUM_SERVER")) {
                            byte[] content = cmd.byteCommand;
                            if (content != null && socket.write(content)) {
                                DratetoPackage p = new DratetoPackage();
                                p.serverName = socket.serverName;
                                p.serverType = socket.serverType;
                                p.content = content;

                                p.mtfHeader = new DratetoPackage.MTFHeader();
                                p.mtfHeader.message_id = cmd.reqMtf.message_id;

                                socket.listener.onContent(p);
                                if (cmd.callback != null) {
                                    cmd.sendCommandTime = System.currentTimeMillis();
                                    socket.callbackTable.put(Integer.toString(cmd.packageNo), cmd);
                                }
                                return cmd.packageNo;
                            }
                            return -7;
                        }
                    }
                }
            }
            return -2;
        } else {
            return 10001;
        }
    }
}
