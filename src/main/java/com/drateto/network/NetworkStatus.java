/*
 * Carries one connection status report: a status code from the constants below, the server name it
 * concerns and a time margin.
 */
package com.drateto.network;

public class NetworkStatus {
    public static final int CONNECTED = 0;
    public static final int DISCONNECT = 1;
    public static final int CHECK_CONNECT = 2;
    public static final int AUTO_RECONNECT = 3;
    public static final int AUTO_RECONNECT_FAIL = 4;
    public static final int CHECK_AUTHORIZE = 5;
    public static final int RE_CHECK_STATUS = 6;
    public static final int SERVER_TIMING = 7;

    public int status;
    public String serverName;
    public long dateTimeMargin;
}
