// Stand-in for the app's fund/member server "braum" (BRAUM_SERVER, reached over TLS with the stand-in's
// certificate): requests as telegram.utility.BraumTelegram frames them (magic 88 02 52 52, big-endian
// int sequence number, 2 bytes, int frame id, short version, int length, JSON body, zstd when asked),
// replies as network.DratetoSocket.pBraum reads them (magic, int sequence number, byte compress 0,
// byte crypt 0, int length, JSON). Answers 1 (key) and 2 (heartbeat) {"code":"00000"}; 104 login and 138
// add member {"code":"00000","mem":<member id of the login's uid>}; 154 (the member's fund list "list",
// kept with its fsn) {"code":"00000","fsn"}; 155 {"code":"00000","fsn","list":[...]} (the kept list);
// other frames {"code":"90001","message":"不支援的功能 <id>"}.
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
                default:
                    res.put("code", "90001").put("message", "不支援的功能 " + id);
            }
            return res.toString();
        } catch (org.json.JSONException e) {
            return "{\"code\":\"90002\",\"message\":\"" + e.getMessage().replace("\"", "'") + "\"}";
        }
    }
}
