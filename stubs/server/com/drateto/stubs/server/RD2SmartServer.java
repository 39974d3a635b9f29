// Stand-in for the app's RD2 smart-selection server "WS" (RD2_SMART_SERVER, network.RD2Smart): a loopback
// TCP server speaking its frame: magic 86 13 69 82, then big-endian short data length, short header
// length (19), short body length, short original length, int message id, byte info, short serial
// number, byte crypt, byte compress (1: zstd), short split count, short split index (25 bytes in all),
// then a MessagePack body. Answers 1025 handshake [bid, pid, platform, device, version] with 1026
// [token, setting-file size, setting-file date-time]; 1003 [token] with 1004 (the setting file
// data/smart.json as a MessagePack string, zstd); 1023 [[uid, ...], page, page size] with 1024 [max pages,
// [stock id, ...]] (the stocks of the groups asked for, from data/smart.json, zstd); 1998 heartbeat
// [token, code] with 1997 ["0"]; a wrong token or an unknown id with 1999 [code, serial number]
// (read by NetworkManager.processRD2Content, RD2Smart.parse*, RD2Parser).
package com.drateto.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RD2SmartServer {
    private ServerSocket serverSocket;
    private final File settingFile;

    /** settingFile: the setting file (JSON, "groups":[{"uid","name","stocks":[...]}]) the server hands out. */
    public RD2SmartServer(File settingFile) {
        this.settingFile = settingFile;
    }

    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        PeterServer.acceptEach(serverSocket, "WS", this::serve);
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

    static int token(String bid, String pid) {
        return ((bid + "/" + pid).hashCode() & 0x7fffffff) | 1;
    }

    private void serve(Socket socket) {
        int token = 0;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] magic = new byte[4];
            while (true) {
                in.readFully(magic);
                if (magic[0] != (byte) 0x86 || magic[1] != 0x13 || magic[2] != 0x69) throw new IOException("bad magic");
                byte[] head = new byte[21];
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head);
                h.getShort();
                h.getShort();
                int bodyLength = h.getShort() & 0xffff;
                h.getShort();
                int id = h.getInt();
                h.get();
                int serial = h.getShort() & 0xffff;
                h.get();
                int compress = h.get();
                byte[] body = new byte[bodyLength];
                in.readFully(body);
                if (compress != 0) body = com.github.luben.zstd.Zstd.decompress(body, (int) com.github.luben.zstd.Zstd.decompressedSize(body));
                PeterServer.log("WS", id + " #" + serial);
                MessageUnpacker u = MessagePack.newDefaultUnpacker(body);
                MessageBufferPacker p = MessagePack.newDefaultBufferPacker();
                int reply;
                boolean zstd = false;
                if (id == 1025) {
                    u.unpackArrayHeader();
                    token = token(u.unpackString(), u.unpackString());
                    p.packArrayHeader(3).packInt(token).packInt((int) settingFile.length())
                            .packString(QuoteServer.version(settingFile));
                    reply = 1026;
                } else if (id == 1023 && token != 0) {
                    p.writePayload(match(settingFile, body));
                    reply = 1024;
                    zstd = true;
                } else if (u.unpackArrayHeader() > 0 && u.unpackInt() != token) {
                    p.packArrayHeader(2).packShort((short) 401).packInt(serial);
                    reply = 1999;
                } else if (id == 1998) {
                    p.packArrayHeader(1).packString("0");
                    reply = 1997;
                } else if (id == 1003) {
                    p.packString(new String(Files.readAllBytes(settingFile.toPath()), StandardCharsets.UTF_8));
                    reply = 1004;
                    zstd = true;
                } else {
                    p.packArrayHeader(2).packShort((short) 404).packInt(serial);
                    reply = 1999;
                }
                send(out, reply, serial, p.toByteArray(), zstd);
            }
        } catch (IOException e) {
            // client closed
        }
    }

    /** 1023 [[uid, ...], page, page size] (no token in it; the connection's handshake stands for it). */
    static byte[] match(File settingFile, byte[] body) throws IOException {
        MessageUnpacker u = MessagePack.newDefaultUnpacker(body);
        u.unpackArrayHeader();
        Set<Integer> uids = new LinkedHashSet<Integer>();
        for (int i = u.unpackArrayHeader(); i > 0; i--) uids.add(u.unpackInt());
        int page = u.unpackInt(), size = Math.max(1, u.unpackInt());
        List<String> stocks = new ArrayList<String>();
        try {
        JSONArray groups = new JSONObject(new String(Files.readAllBytes(settingFile.toPath()), StandardCharsets.UTF_8)).getJSONArray("groups");
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            if (!uids.contains(group.getInt("uid"))) continue;
            JSONArray list = group.getJSONArray("stocks");
            for (int i = 0; i < list.length(); i++) if (!stocks.contains(list.getString(i))) stocks.add(list.getString(i));
        }
        } catch (org.json.JSONException e) {
            throw new IOException(settingFile + ": " + e.getMessage());
        }
        MessageBufferPacker p = MessagePack.newDefaultBufferPacker();
        p.packArrayHeader(2).packInt((stocks.size() + size - 1) / size);
        List<String> shown = stocks.subList(Math.min(stocks.size(), page * size), Math.min(stocks.size(), (page + 1) * size));
        p.packArrayHeader(shown.size());
        for (String s : shown) p.packString(s);
        return p.toByteArray();
    }

    static synchronized void send(OutputStream out, int id, int serial, byte[] msg, boolean zstd) throws IOException {
        byte[] body = zstd ? com.github.luben.zstd.Zstd.compress(msg) : msg;
        ByteBuffer b = ByteBuffer.allocate(25 + body.length);
        b.put((byte) 0x86).put((byte) 0x13).put((byte) 0x69).put((byte) 0x82);
        b.putShort((short) (19 + body.length)).putShort((short) 19).putShort((short) body.length).putShort((short) msg.length);
        b.putInt(id).put((byte) 2).putShort((short) serial).put((byte) 0).put((byte) (zstd ? 1 : 0)).putShort((short) 0).putShort((short) 0);
        b.put(body);
        out.write(b.array());
        out.flush();
    }
}
