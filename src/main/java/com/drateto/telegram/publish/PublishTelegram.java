package com.drateto.telegram.publish;

import android.util.Base64;

import com.drateto.network.Command;
import com.drateto.network.DratetoPackage;
import com.drateto.network.ICallback;
import com.drateto.network.Network;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.telegram.utility.MTFTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the Command of each request and hands it to NetworkManager.write, which frames it for
 * its server (see TelegramUtility). Also knows which server serves a product (by its code
 * suffix) or a market type.
 *
 * Market types (MarketType): "10" overseas futures/options (E/e), "09" Hong Kong (HKQ/HKP, delayed
 * DHKQ/DHKP), "07"/"08" mainland China (SSQ/SSP, DSSQ/DSSP), "11"/"12"/"13" United States
 * (USQ/USP, DUSQ/DUSP), anything else Taiwan (S/P). A market the user may not see gives
 * NOHK/NOCN/NOUS. Product codes tell their market by suffix: .IF/.IO overseas futures/options,
 * .HK, .SS/.SH/.SZ, .US.
 *
 * Push telegrams (push servers, message type 1 register / 3 deregister):
 * "FUN=REG;S=<codes comma separated>;", "FUN=DEREG;S=<codes>;" (no S: all of the server),
 * "FUN=REGMSG;ID=<ids one a line>;", "FUN=REGSUB;PID=<prodID>;TK=<token>;".
 */
public class PublishTelegram {

    public enum MarketName {
        TW, OSF, HK, CN, US
    }

    private static PublishTelegram instance;

    public static PublishTelegram getInstance() {
        if (instance == null) {
            synchronized (PublishTelegram.class) {
                if (instance == null) {
                    instance = new PublishTelegram();
                }
            }
        }
        return instance;
    }

    private static String getServerType(String serverName) {
        if (serverName.equals("S") || serverName.equals("E") || serverName.equals("HKQ") || serverName.equals("DHKQ") ||
                serverName.equals("SSQ") || serverName.equals("DSSQ") || serverName.equals("USQ") || serverName.equals("DUSQ")) {
            return Network.QUERY_SERVER;
        } else if (serverName.equals("P") || serverName.equals("e") || serverName.equals("HKP") || serverName.equals("DHKP") ||
                serverName.equals("SSP") || serverName.equals("DSSP") || serverName.equals("USP") || serverName.equals("DUSP")) {
            return Network.PUSH_SERVER;
        } else if (serverName.equals("WS")) {
            return Network.RD2_SMART_SERVER;
        } else if (serverName.equals("tfb")) {
            return Network.MTF_SERVER;
        } else if (serverName.equals("braum")) {
            return Network.BRAUM_SERVER;
        } else if (serverName.equals("p") || serverName.matches("^IP[A-Za-z0-9]") || serverName.matches("^TLSIP[A-Za-z0-9]")) {
            return Network.TP_SERVER;
        }
        return Network.QUERY_SERVER;
    }

    /**
     * Sends a query telegram to a quote server; returns the package number, or a negative
     * NetworkManager result. An empty server name (the price alert requests) is the default
     * query server "S".
     */
    public int send(String serverName, String telegram, ICallback callback) {
        if (serverName.length() == 0)
            serverName = Network.TW_QUERY;
        return send(serverName, getServerType(serverName), null, telegram, callback);
    }

    /**
     * Sends a telegram; for TP servers prodID goes in the frame's telegram-type field (replaced by
     * the server's SMAP mapping when it has one).
     */
    public int send(String serverName, String serverType, String prodID, String telegram, ICallback callback) {
        Command cmd = new Command();
        cmd.serverName = serverName;
        cmd.serverType = serverType;
        cmd.telegramType = prodID;
        cmd.telegram = telegram;
        cmd.checkCode = DratetoPackage.getCheckCode(telegram);
        cmd.callback = callback;
        cmd.priority = Command.FRONT_RUN;
        return NetworkManager.getInstance().write(cmd);
    }

    /**
     * As send(5), with an attachment (signature or photo) appended as the field "ATT=" in Base64.
     */
    public int send(String serverName, String serverType, String prodID, String telegram, byte[] attachment, ICallback callback) {
        String text = telegram;
        if (attachment != null && attachment.length > 0) {
            text = telegram + (telegram.endsWith("|>") ? "" : "|>") + "ATT=" + Base64.encodeToString(attachment, Base64.NO_WRAP) + "|>";
        }
        return send(serverName, serverType, prodID, text, callback);
    }

    private int writePush(String serverName, int command, String telegram) {
        Command cmd = new Command();
        cmd.serverName = serverName;
        cmd.serverType = Network.PUSH_SERVER;
        cmd.command = command;
        cmd.telegram = telegram;
        return NetworkManager.getInstance().write(cmd);
    }

    private static String join(List<String> codes) {
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            if (code == null || code.length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append(',');
            sb.append(code);
        }
        return sb.toString();
    }

    public int register(String serverName, String code) {
        return writePush(serverName, Network.C_S_REGDATA, "FUN=REG;S=" + code + ";");
    }

    public int register(String serverName, String[] codes) {
        return register(serverName, join(java.util.Arrays.asList(codes)));
    }

    public int register(String serverName, ArrayList<String> codes) {
        return register(serverName, join(codes));
    }

    /**
     * clearFirst: drop the server's earlier registrations before registering code.
     */
    public int register(String serverName, String code, boolean clearFirst, ICallback callback) {
        if (clearFirst) {
            deregister(serverName);
        }
        Command cmd = new Command();
        cmd.serverName = serverName;
        cmd.serverType = Network.PUSH_SERVER;
        cmd.command = Network.C_S_REGDATA;
        cmd.telegram = "FUN=REG;S=" + code + ";";
        cmd.callback = callback;
        return NetworkManager.getInstance().write(cmd);
    }

    public int deregister(String serverName) {
        return writePush(serverName, Network.C_S_DEREGDATA, "FUN=DEREG;");
    }

    public int deregister(String serverName, String code) {
        return writePush(serverName, Network.C_S_DEREGDATA, "FUN=DEREG;S=" + code + ";");
    }

    public int registerSubBrokerage(String serverName, String token, String prodID) {
        return writePush(serverName, Network.C_S_REGDATA, "FUN=REGSUB;PID=" + prodID + ";TK=" + token + ";");
    }

    /**
     * Registers the message ids (one a line) of SysLogin's REGMSG on the push server "P".
     */
    public int publishRegMessageTelegram(String ids) {
        return writePush("P", Network.C_S_REGDATA, "FUN=REGMSG;ID=" + ids + ";");
    }

    public int publishD2QTelegram(String telegram, ICallback callback) {
        Command cmd = new Command();
        cmd.serverName = Network.RDX_QUERY_PUSH;
        cmd.serverType = Network.RDX_D2Q_SERVICE;
        cmd.telegram = telegram;
        cmd.callback = callback;
        cmd.priority = Command.FRONT_RUN;
        return NetworkManager.getInstance().write(cmd);
    }

    public int publishQueryPushTelegram(String telegram, ICallback callback) {
        Command cmd = new Command();
        cmd.serverName = Network.RDX_QUERY_PUSH;
        cmd.serverType = Network.RDX_PUSH_MERGE_SERVICE;
        cmd.telegram = telegram;
        cmd.callback = callback;
        cmd.priority = Command.FRONT_RUN;
        return NetworkManager.getInstance().write(cmd);
    }

    public int publishSmartTelegram(Command.RD2_REQ req, ICallback callback) {
        Command cmd = new Command();
        cmd.serverName = Network.RD2_SMART;
        cmd.serverType = Network.RD2_SMART_SERVER;
        cmd.req = req;
        cmd.callback = callback;
        cmd.priority = Command.FRONT_RUN;
        return NetworkManager.getInstance().write(cmd);
    }

    /**
     * Frames the request (BraumTelegram.generatePacket, sequence number = package number, so the
     * reply's serial finds the callback) for the "braum" server.
     */
    public int publishBraumTelegram(Command.MTF_REQ req, ICallback callback) {
        Command cmd = new Command();
        cmd.serverName = Network.BRAUM;
        cmd.serverType = Network.BRAUM_SERVER;
        cmd.reqMtf = req;
        cmd.packageNo = NetworkManager.getInstance().getPackageNo();
        cmd.byteCommand = BraumTelegram.generatePacket(req.message_id, req.message_ver, req.body, cmd.packageNo, (byte) 0, (byte) 0);
        cmd.callback = callback;
        return NetworkManager.getInstance().write(cmd);
    }

    public int publishMtfTelegram(Command.MTF_REQ req, ICallback callback) {
        Command cmd = new Command();
        cmd.serverName = Network.TWISTED_FATE_SOCKET;
        cmd.serverType = Network.MTF_SERVER;
        cmd.reqMtf = req;
        cmd.packageNo = NetworkManager.getInstance().getPackageNo();
        cmd.byteCommand = MTFTelegram.generatePacket(req.message_id, req.message_ver, req.body, cmd.packageNo, (byte) 0, (byte) 0);
        cmd.callback = callback;
        return NetworkManager.getInstance().write(cmd);
    }

    /**
     * Market type of a product code, by its suffix.
     */
    private static String getMarketType(String code) {
        if (code == null)
            return "01";
        String upper = code.toUpperCase();
        if (upper.endsWith(".IF") || upper.endsWith(".IO"))
            return "10";
        if (upper.endsWith(".HK"))
            return "09";
        if (upper.endsWith(".SS") || upper.endsWith(".SH") || upper.endsWith(".SZ"))
            return "07";
        if (upper.endsWith(".US"))
            return "11";
        return "01";
    }

    public String getServerName(String code, boolean isQuery) {
        return getServerNameFromMarketType(getMarketType(code), isQuery);
    }

    public String getServerNameFromMarketType(String marketType, boolean isQuery) {
        if (MarketType.isOSF(marketType))
            return getServerNameFromMarketTypeV2(MarketName.OSF, isQuery);
        if (MarketType.isHongKang(marketType))
            return getServerNameFromMarketTypeV2(MarketName.HK, isQuery);
        if (MarketType.isChina(marketType))
            return getServerNameFromMarketTypeV2(MarketName.CN, isQuery);
        if (MarketType.isUSA(marketType))
            return getServerNameFromMarketTypeV2(MarketName.US, isQuery);
        return getServerNameFromMarketTypeV2(MarketName.TW, isQuery);
    }

    public String getServerNameFromMarketTypeV2(MarketName marketName, boolean isQuery) {
        if (marketName == null)
            marketName = MarketName.TW;
        switch (marketName) {
            case OSF:
                return isQuery ? Network.OSF_QUERY : Network.OSF_PUSH;
            case HK:
                if (CommonInfo.isHKSTKRealTime())
                    return isQuery ? Network.HK_QUERY : Network.HK_PUSH;
                if (CommonInfo.isHKSTKDelay())
                    return isQuery ? Network.HK_DELAY_QUERY : Network.HK_DELAY_PUSH;
                return Network.HK_NO_CONNECT;
            case CN:
                if (CommonInfo.isCNSTKRealTime())
                    return isQuery ? Network.CN_QUERY : Network.CN_PUSH;
                if (CommonInfo.isCNSTKDelay())
                    return isQuery ? Network.CN_DELAY_QUERY : Network.CN_DELAY_PUSH;
                return Network.CN_NO_CONNECT;
            case US:
                if (CommonInfo.isUSSTKRealTime())
                    return isQuery ? Network.US_QUERY : Network.US_PUSH;
                if (CommonInfo.isUSSTKDelay())
                    return isQuery ? Network.US_DELAY_QUERY : Network.US_DELAY_PUSH;
                return Network.US_NO_CONNECT;
            default:
                return isQuery ? Network.TW_QUERY : Network.TW_PUSH;
        }
    }

    /**
     * Groups product codes by market: rows of {market type, codes comma separated, "NO"} in the
     * order the markets first appear (the third column is the caller's sound-loaded flag).
     */
    public String[][] getMarketStocks2(String[] codes, boolean skipEmpty) {
        Map<String, List<String>> markets = new LinkedHashMap<String, List<String>>();
        if (codes != null) {
            for (String code : codes) {
                if (skipEmpty && (code == null || code.trim().length() == 0))
                    continue;
                String type = getMarketType(code);
                List<String> list = markets.get(type);
                if (list == null) {
                    list = new ArrayList<String>();
                    markets.put(type, list);
                }
                list.add(code);
            }
        }
        String[][] result = new String[markets.size()][3];
        int i = 0;
        for (Map.Entry<String, List<String>> entry : markets.entrySet()) {
            result[i][0] = entry.getKey();
            result[i][1] = join(entry.getValue());
            result[i][2] = "NO";
            i++;
        }
        return result;
    }
}
