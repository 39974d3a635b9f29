// Stand-in for the app's fund/member server "braum" (BRAUM_SERVER, reached over TLS with the stand-in's
// certificate): requests as telegram.utility.BraumTelegram frames them (magic 88 02 52 52, big-endian
// int sequence number, 2 bytes, int frame id, short version, int length, JSON body, zstd when asked),
// replies as network.DratetoSocket.pBraum reads them (magic, int sequence number, byte compress 0,
// byte crypt 0, int length, JSON). Answers 1 (key) and 2 (heartbeat) {"code":"00000"}; 104 login and 138
// add member {"code":"00000","mem":<member id of the login's uid>}; 154 (the member's fund list "list",
// kept with its fsn) {"code":"00000","fsn"}; 155 {"code":"00000","fsn","list":[...]} (the kept list);
// the profit calculator's records (FondationRealizedProfitCalculator / ...Manager), kept per member: 156 adds a
// holding (fund, company, currency, buyUnit/buyPrice/buyFee; idx and buyDate given here), 158 changes one
// by idx, 160 sells sellUnit of one at sellPrice with sellFee (the holding keeps the rest; the sale, with
// gainLost = sellUnit*sellPrice - sellFee - its part of the cost, and reward = gainLost*100 /
// (sellUnit*sellPrice - gainLost), is realized), 159 / 162 delete holdings / sales by idx ("delList"),
// 157 {"code","fusn","item":[holdings]} and 161 {"code","frsn","item":[sales]}, "item" left out when the
// request's fusn is the list's serial; other frames {"code":"90001","message":"不支援的功能 <id>"}.
package com.drateto.stubs.server;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BraumServer {
    private ServerSocket serverSocket;
    /** Fund lists by member: {fsn, JSON array text}. */
    private final Map<String, String[]> lists = new LinkedHashMap<String, String[]>();
    /** The profit calculator's holdings and sales by member, each list's serial, the last idx and serial given. */
    private final Map<String, Map<String, JSONObject>> holdings = new LinkedHashMap<String, Map<String, JSONObject>>();
    private final Map<String, Map<String, JSONObject>> sales = new LinkedHashMap<String, Map<String, JSONObject>>();
    private final Map<String, String> serials = new LinkedHashMap<String, String>();
    private long lastIdx, changes;

    /** A TLS server with the certificate of keyStore (GetServerHttps'), port 0: any free. */
    public int start(File keyStore, int port) throws Exception {
        serverSocket = GetServerHttps.sslContext(keyStore).getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        PeterServer.acceptEach(serverSocket, "braum", this::serve);
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[20];
            while (true) {
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head);
                if (h.getInt() != 0x88025252) throw new IOException("bad magic");
                int seq = h.getInt();
                int compress = h.get();
                h.get();
                int id = h.getInt();
                h.getShort();
                byte[] body = new byte[h.getInt()];
                in.readFully(body);
                if (compress == 2) body = com.github.luben.zstd.Zstd.decompress(body, (int) com.github.luben.zstd.Zstd.decompressedSize(body));
                String text = new String(body, StandardCharsets.UTF_8);
                PeterServer.log("braum", id + " #" + seq + " " + text);
                byte[] reply = answer(id, text).getBytes(StandardCharsets.UTF_8);
                ByteBuffer b = ByteBuffer.allocate(14 + reply.length);
                b.putInt(0x88025252).putInt(seq).put((byte) 0).put((byte) 0).putInt(reply.length).put(reply);
                synchronized (out) {
                    out.write(b.array());
                    out.flush();
                }
            }
        } catch (IOException e) {
            // client closed
        }
    }

    String answer(int id, String text) {
        try {
            JSONObject req = id == 2 || text.isEmpty() || !text.startsWith("{") ? new JSONObject() : new JSONObject(text);
            JSONObject res = new JSONObject().put("code", "00000");
            String mem = req.optString("mem", "");
            switch (id) {
                case 1:
                case 2:
                    break;
                case 104:
                case 138:
                    res.put("mem", UUID.nameUUIDFromBytes(req.optString("uid", req.toString()).getBytes(StandardCharsets.UTF_8)).toString());
                    break;
                case 154:
                    synchronized (lists) {
                        lists.put(mem, new String[]{req.optString("fsn", ""), req.optJSONArray("list") == null ? "[]" : req.getJSONArray("list").toString()});
                    }
                    res.put("fsn", req.optString("fsn", ""));
                    break;
                case 155: {
                    String[] kept;
                    synchronized (lists) {
                        kept = lists.getOrDefault(mem, new String[]{req.optString("fsn", ""), "[]"});
                    }
                    res.put("fsn", kept[0]).put("list", new org.json.JSONArray(kept[1]));
                    break;
                }
                case 156: case 157: case 158: case 159: case 160: case 161: case 162:
                    synchronized (holdings) {
                        calculator(id, req, mem, res);
                    }
                    break;
                default:
                    res.put("code", "90001").put("message", "不支援的功能 " + id);
            }
            return res.toString();
        } catch (org.json.JSONException e) {
            return "{\"code\":\"90002\",\"message\":\"" + e.getMessage().replace("\"", "'") + "\"}";
        }
    }

    /** 156-162 on the member's holdings (unrealized) and sales (realized); see the top. */
    private void calculator(int id, JSONObject req, String mem, JSONObject res) throws org.json.JSONException {
        Map<String, JSONObject> held = holdings.computeIfAbsent(mem, k -> new LinkedHashMap<String, JSONObject>());
        Map<String, JSONObject> sold = sales.computeIfAbsent(mem, k -> new LinkedHashMap<String, JSONObject>());
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date());
        JSONObject h = held.get(req.optString("idx"));
        if ((id == 158 || id == 160) && h == null) {
            res.put("code", "90003").put("message", "查無此筆庫存 " + req.optString("idx"));
            return;
        }
        java.math.BigDecimal unit = h == null ? null : new java.math.BigDecimal(h.getString("buyUnit"));
        switch (id) {
            case 156:
                h = new JSONObject();
                for (String key : new String[]{"fundName", "fundID", "companyName", "companyID", "currency", "buyUnit", "buyPrice", "buyFee"}) {
                    h.put(key, req.getString(key));
                }
                h.put("idx", String.valueOf(++lastIdx)).put("buyDate", today);
                held.put(h.getString("idx"), h);
                break;
            case 158:
                h.put("buyUnit", req.getString("buyUnit")).put("buyPrice", req.getString("buyPrice")).put("buyFee", req.getString("buyFee"));
                break;
            case 160: {
                java.math.BigDecimal sellUnit = new java.math.BigDecimal(req.getString("sellUnit"));
                if (sellUnit.signum() <= 0 || sellUnit.compareTo(unit) > 0) {
                    res.put("code", "90004").put("message", "賣出單位超過庫存 " + unit.toPlainString());
                    return;
                }
                // the cost of the units sold: their buying price and their part of the buying fee
                java.math.BigDecimal fee = new java.math.BigDecimal(h.getString("buyFee")).multiply(sellUnit).divide(unit, 2, java.math.RoundingMode.HALF_UP);
                java.math.BigDecimal amount = sellUnit.multiply(new java.math.BigDecimal(req.getString("sellPrice")));
                java.math.BigDecimal gain = amount.subtract(new java.math.BigDecimal(req.getString("sellFee")))
                        .subtract(sellUnit.multiply(new java.math.BigDecimal(h.getString("buyPrice")))).subtract(fee).setScale(2, java.math.RoundingMode.HALF_UP);
                JSONObject sale = new JSONObject(h.toString()).put("idx", String.valueOf(++lastIdx)).put("buyUnit", sellUnit.toPlainString())
                        .put("buyFee", fee.toPlainString()).put("sellUnit", sellUnit.toPlainString()).put("sellPrice", req.getString("sellPrice"))
                        .put("sellFee", req.getString("sellFee")).put("sellDate", today).put("gainLost", gain.toPlainString())
                        .put("reward", gain.multiply(new java.math.BigDecimal(100)).divide(amount.subtract(gain), 2, java.math.RoundingMode.HALF_UP).toPlainString());
                sold.put(sale.getString("idx"), sale);
                if (sellUnit.compareTo(unit) == 0) {
                    held.remove(h.getString("idx"));
                } else {
                    h.put("buyUnit", unit.subtract(sellUnit).toPlainString())
                            .put("buyFee", new java.math.BigDecimal(h.getString("buyFee")).subtract(fee).toPlainString());
                }
                break;
            }
            case 159:
            case 162: {
                org.json.JSONArray del = req.optJSONArray("delList");
                for (int i = 0; del != null && i < del.length(); i++) {
                    (id == 159 ? held : sold).remove(del.getString(i));
                }
                break;
            }
            default: {
                // 157 holdings, 161 sales: the items unless the app holds the list's serial
                String list = id == 157 ? "fusn" : "frsn";
                String serial = serials.getOrDefault(mem + list, "00000000000000");
                res.put(list, serial);
                if (!serial.equals(req.optString("fusn"))) {
                    res.put("item", new org.json.JSONArray((id == 157 ? held : sold).values()));
                }
                return;
            }
        }
        // a change gives the lists it touched a new serial
        String serial = String.format(java.util.Locale.US, "%014d", ++changes);
        if (id != 161 && id != 162) serials.put(mem + "fusn", serial);
        if (id == 160 || id == 162) serials.put(mem + "frsn", serial);
    }
}
