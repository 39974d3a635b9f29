package com.drateto.telegram.kotlin.subbrokerage;

import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;

/**
 * Connects the quote servers of the sub-brokerage markets (US, HK, CN) that the user's quote
 * rights ask for: status "1" real-time (USQ/USP, HKQ/HKP, SSQ/SSP), "2" delayed (DUSQ/DUSP,
 * DHKQ/DHKP, DSSQ/DSSP), "0" none.
 */
public class SubBrokerageManager {

    public enum ServerType {
        US("US", "USQ", "USP", "DUSQ", "DUSP"),
        HK("HK", "HKQ", "HKP", "DHKQ", "DHKP"),
        CN("CN", "SSQ", "SSP", "DSSQ", "DSSP");

        /** the exchange group as the sub-brokerage (QAC) service names it (exg) */
        public final String serverName;
        private final String[] realtime;
        private final String[] delay;

        ServerType(String serverName, String query, String push, String delayQuery, String delayPush) {
            this.serverName = serverName;
            this.realtime = new String[]{query, push};
            this.delay = new String[]{delayQuery, delayPush};
        }

        private String[] servers(String status) {
            if ("1".equals(status))
                return realtime;
            if ("2".equals(status))
                return delay;
            return new String[0];
        }
    }

    private static String status(ServerType type) {
        switch (type) {
            case US:
                return CommonInfo.USType;
            case HK:
                return CommonInfo.HKType;
            default:
                return CommonInfo.CNType;
        }
    }

    /**
     * Connects the servers of every market by its current status (those already connected stay).
     */
    public static void connectFirst() {
        NetworkManager nm = NetworkManager.getInstance();
        for (ServerType type : ServerType.values()) {
            for (String server : type.servers(status(type))) {
                if (!nm.isConnect(server)) {
                    nm.connect(server);
                }
            }
        }
    }

    /**
     * Moves a market from its old status to the new one: the old servers are closed and removed,
     * the new ones connected. Nothing happens when the status did not change.
     */
    public static void reConnect(ServerType type, String newStatus, String oldStatus) {
        if (newStatus == null || newStatus.equals(oldStatus)) {
            return;
        }
        NetworkManager nm = NetworkManager.getInstance();
        for (String server : type.servers(oldStatus)) {
            nm.removeSocket(server);
        }
        for (String server : type.servers(newStatus)) {
            nm.connect(server);
        }
    }
}
