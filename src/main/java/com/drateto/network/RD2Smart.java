/*
 * Keeps one shared session for a msgpack-based command protocol, and builds and parses its
 * packets. generatePacket sends messages, optionally zstd-compressed, behind a 25-byte header.
 * Incoming payloads are decompressed when the header flag says so and are read by the parse
 * methods. parseHandshake stores a token and the setting file's size and date, and Heartbeat later
 * packs that token, so heartbeats carry a non-zero token only after a successful handshake.
 */
package com.drateto.network;

import com.drateto.util.Zstd;

import java.nio.ByteBuffer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public class RD2Smart {
    /**
     * Each reply id is its request id plus one (1025 to 1026), except heartbeat, whose reply 1997
     * is one below its request 1998; GENERAL_ERROR_ACK has no request of its own.
     */
    public static final int HANDSHAKE_REQ = 1025;
    public static final int HANDSHAKE_ACK = 1026;

    public static final int GET_SETTING_FILE_REQ = 1003;
    public static final int GET_SETTING_FILE_ACK = 1004;

    public static final int SELECTED_CUSTOMIZE_MATCH_REQ = 1023;
    public static final int SELECTED_CUSTOMIZE_MATCH_ACK = 1024;

    public static final int NEW_SELECTED_CUSTOMIZE_MATCH_REQ = 1031;
    public static final int NEW_SELECTED_CUSTOMIZE_MATCH_ACK = 1032;

    public static final int STRATEGY_MATCH_REQ = 1029;
    public static final int STRATEGY_MATCH_ACK = 1030;

    public static final int SELECTED_STRATEGY_MATCH_REQ = 1011;
    public static final int SELECTED_STRATEGY_MATCH_ACK = 1012;

    public static final int GET_ITEM_DATA_REQ = 1005;
    public static final int GET_ITEM_DATA_ACK = 1006;

    public static final int CUSTOMIZE_MATCH_REMOVED_REQ = 1017;
    public static final int CUSTOMIZE_MATCH_REMOVED_ACK = 1018;

    public static final int GROUP_SELECTED_STRATEGY_REQ = 1019;
    public static final int GROUP_SELECTED_STRATEGY_ACK = 1020;

    public static final int HEARTBEAT_REQ = 1998;
    public static final int HEARTBEAT_ACK = 1997;

    public static final int GENERAL_ERROR_ACK = 1999;

    public static final int HISTORY_NEW_SELECTED_CUSTOMIZE_MATCH_REQ = 1035;
    public static final int HISTORY_NEW_SELECTED_CUSTOMIZE_MATCH_ACK = 1036;

    public static final int HISTORY_STRATEGY_MATCH_REQ = 1033;
    public static final int HISTORY_STRATEGY_MATCH_ACK = 1034;

    public static final int HISTORY_CUSTOMIZE_MATCH_REMOVED_REQ = 1039;
    public static final int HISTORY_CUSTOMIZE_MATCH_REMOVED_ACK = 1040;

    private Zstd mZstd;
    /**
     * Filled by parseHandshake. The size and date of the setting file decide whether the cached
     * mFileJson is still kept.
     */
    private int mToken;
    private int mFileSize;
    private String mFileDateTime;
    private String mFileJson;
    private boolean mActive;
    private static RD2Smart instance;
    private boolean mLoadLib;

    /**
     * Each call builds a new Zstd holder and runs Zstd.init() again; mLoadLib only records that
     * loading happened at least once.
     */
    public void load() {
        if (!mLoadLib) {
            // The zstd codec is zstd-jni's (com.drateto.util.Zstd), loaded by Zstd.init(); there is no JNIZstd library.
            mLoadLib = true;
        }

        mZstd = new Zstd();
        Zstd.init();
    }

    /**
     * Finishes the codec only if load() ran. mZstd is never reset, so every later call runs
     * Zstd.fini() again.
     */
    public void clear() {
        if (mZstd != null)
            Zstd.fini();
    }

    /**
     * On failure it prints the stack trace and returns null instead of throwing; decompress below
     * behaves the same way.
     */
    public byte[] compress(final byte[] input) {
        byte[] output = null;

        try {
            output = Zstd.compress(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    public byte[] decompress(final byte[] input) {
        byte[] output = null;

        try {
            output = Zstd.decompress(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Builds the 25-byte header, then appends the body, which is msg itself or its compressed
     * form. The header records both the sent length and the length before compression. Example: an
     * uncompressed 10-byte msg gives headerPayload 29 and a 35-byte packet. If compression returns
     * null, body.length throws NullPointerException.
     */
    public static byte[] generatePacket(int cmdId, byte[] msg, int msgSeqNo, boolean compress) {
        byte[] body;
        if (compress)
            body = RD2Smart.getInstance().compress(msg);
        else
            body = msg;

        int bodyLength = body.length;
        int depressLength = msg.length;
        int headerPayload = 19 + bodyLength;//PH header (15)+ payload header (4)+ body
        int packageLength = 6 + headerPayload;//wrapper (6) + body

        ByteBuffer packet = ByteBuffer.allocate(packageLength);

        // generateHeader receives headerPayload (19 + body) as its packageLength argument, which
        // is 6 less than the full packet length.
        byte[] headerPacket = generateHeader(headerPayload, bodyLength, depressLength, cmdId, msgSeqNo, compress);
        packet.put(headerPacket);
        packet.put(body);

        return packet.array();
    }

    /**
     * Writes 25 big-endian bytes: four fixed leading bytes, then the length passed in, the
     * constant 19, the payload length, the pre-compression length, the 4-byte message id, a
     * constant byte 2, the serial number, a zero byte, the compress flag (1 or 0) and two zero
     * shorts. After the first 6 bytes, 19 bytes follow.
     */
    public static byte[] generateHeader(int packageLength,
                                        int payloadLength,
                                        int depressLength,
                                        int messageId,
                                        int serialNo,
                                        boolean compress) {
        int headerLength;
        headerLength = 25;
        ByteBuffer header = ByteBuffer.allocate(headerLength);
        header.put((byte) 0x86);
        header.put((byte) 0x13);
        header.put((byte) 0x69);    // 'i' (smart)(3) = x69
        header.put((byte) 0x82);    // Data format=msgpack(1) + Cmd=req(0) + ERR=0 (0)
        // The short casts keep only the low 16 bits, so lengths above 65535 wrap, and serialNo
        // 65536 is written as 0.
        header.putShort((short) packageLength);
        header.putShort((short) 19); // (2Byte)Size of PH if 1, (1Byte)PS version: 1, (1Byte)PH. If PH version update then Push PH size.
        header.putShort((short) payloadLength);
        header.putShort((short) depressLength);
        header.putInt(messageId);
        header.put((byte) 0x2);
        header.putShort((short) serialNo);
        header.put((byte) 0);
        header.put(compress ? (byte) 0x1 : (byte) 0x0);
        header.putShort((short) 0);
        header.putShort((short) 0);
        return header.array();
    }

    /**
     * Builds an uncompressed heartbeat with sequence 0. If packing fails, the payload is null and
     * generatePacket throws NullPointerException.
     */
    public static byte[] getHeartbeatCommandWrap() {
        Heartbeat hb = new Heartbeat();
        byte[] payload = hb.toMessagePack();
        return RD2Smart.generatePacket(RD2Smart.HEARTBEAT_REQ, payload, 0, false);
    }

    public static synchronized RD2Smart getInstance() {
        if (instance == null) {
            instance = new RD2Smart();
        }
        return instance;
    }

    public int token() {
        return mToken;
    }

    public String getSettingFileJson() {
        return mFileJson;
    }

    public void setSettingFileJson(String fileJson) {
        mFileJson = fileJson;
    }

    public int getSettingFileSize() {
        return mFileSize;
    }

    public String getSettingFileDateTime() {
        return mFileDateTime;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public void clearToken() {
        mToken = 0;
    }

    /**
     * Decompresses content when the header's compress flag is non-zero, then wraps it with the
     * serial number and an ack keyed by the message id. If decompression fails, content becomes
     * null but a TelegramData is still returned.
     */
    public TelegramData getTelegramData(DratetoPackage.RD2Header pkgHeader, byte[] content) {
        TelegramData telegramData = null;
        if(pkgHeader.compress != 0)
            content = decompress(content);

        try {
            telegramData = new TelegramData();
            telegramData.packageNo = pkgHeader.serial_no;
            telegramData.ack = new TelegramData.RD2_ACK(pkgHeader.message_id);
            telegramData.content = content;
        } catch (Exception e) {
            telegramData = null;
        }
        return telegramData;
    }

    /**
     * Reads an array holding the token, the file size and the date string. The cached JSON is
     * dropped when the size or date differs from the stored values, or when no date has been
     * stored yet: a stored size of 100 against a new 120 clears it, while an equal size and date
     * keep it. Any unpack error resets the token to 0 and returns false. In that case the file
     * fields stay unchanged, since they are assigned only after every read succeeds.
     */
    public boolean parseHandshake(final byte[] payload) {
        boolean success = true;
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(payload);
            unpacker.unpackArrayHeader();
            mToken = unpacker.unpackInt();
            int size = unpacker.unpackInt();
            String dateTime = unpacker.unpackString();
            if (mFileSize != size
                    || mFileDateTime == null
                    || mFileDateTime.compareTo(dateTime) != 0)
                mFileJson = null;

            mFileSize = size;
            mFileDateTime = dateTime;
        } catch (Exception e) {
            success = false;
            mToken = 0;
        }
        return success;
    }

    /**
     * Valid only when the first array element is the string "0". Any other value, a non-string
     * element or malformed data gives false.
     */
    public boolean parseHeartbeat(final byte[] payload) {
        boolean valid = false;
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(payload);
            unpacker.unpackArrayHeader();
            String ret = unpacker.unpackString();
            if (ret.compareTo("0") == 0)
                valid = true;
        } catch (Exception e) {

        }
        return valid;
    }

    /**
     * Reads a short error code, then an int sequence number. Unlike getTelegramData, it keys the
     * ack by that sequence number. Returns null on malformed data.
     */
    public TelegramData parseGeneralError(final byte[] payload) {
        TelegramData telegramData = null;
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(payload);
            unpacker.unpackArrayHeader();
            short code = unpacker.unpackShort();
            int msgSeqNo = unpacker.unpackInt();
            telegramData = new TelegramData();
            telegramData.ack = new TelegramData.RD2_ACK(msgSeqNo);
            telegramData.ack.code = code;
        } catch (Exception e) {
            telegramData = null;
        }
        return telegramData;
    }

    public static class Heartbeat {
        public String code;

        public Heartbeat() {
            code = "0";
        }

        /**
         * Packs a two-element array: the shared instance's current token, then code. The token is
         * 0 after clearToken or a failed handshake. Returns null on a packing error.
         */
        public byte[] toMessagePack() {
            try {
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                packer.packArrayHeader(2);
                packer.packInt(RD2Smart.getInstance().token());
                packer.packString(code);
                return packer.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class Handshake {
        public String bid;
        public String pid;
        public String platform;
        public String device;
        public String version;

        public Handshake(String bidoid, String pid, String platform, String device, String version) {
            this.bid = bidoid;
            this.pid = pid;
            this.platform = platform;
            this.device = device;
            this.version = version;
        }

        /**
         * Packs the five fields as a string array in the fixed order bid, pid, platform, device,
         * version; returns null on a packing error.
         */
        public byte[] toMessagePack() {
            try {
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                packer.packArrayHeader(5);
                packer.packString(bid);
                packer.packString(pid);
                packer.packString(platform);
                packer.packString(device);
                packer.packString(version);
                return packer.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
