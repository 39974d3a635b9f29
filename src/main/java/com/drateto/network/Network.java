/*
 * Holds shared constants for the network layer: region and carrier codes, server role and name
 * keys, per-server bit flags, socket and send result codes, command numbers and telegram type
 * names. Two parallel arrays tie server name keys to their bit flags, and getServerNo walks them
 * to turn a name into its flag. No state is kept; callers combine the flags into long masks and
 * compare the integer codes with what sockets and servers report.
 */
package com.drateto.network;

public class Network {
    /**
     * Codes from different groups share values: INTERNET and TW are both 0, HK and CHT are both 1,
     * CN and FET are both 2, so a code alone cannot show which group it belongs to and the caller
     * must know the context.
     */
    public static final int INTERNET = 0;
    public static final int TW = 0;
    public static final int CN = 2;
    public static final int HK = 1;
    public static final int US = 3;
    public static final int FET = 2;
    public static final int OF = 4;
    public static final int CHT = 1;
    public static final int AB = 5;
    public static final String QUERY_SERVER = "QUERY_SERVER";
    public static final String PUSH_SERVER = "PUSH_SERVER";
    public static final String BRAUM_SERVER = "BRAUM_SERVER";
    public static final String TACO_SERVER = "TACO_SERVER";
    public static final String SKS_SMART_SERVER = "SKS_SMART_SERVER";
    public static final String RD2_SMART_SERVER = "RD2_SMART_SERVER";
    public static final String RDX_AUTH_SERVICE = "RDX_AUTH_SERVICE";
    public static final String RDX_D2Q_SERVICE = "RDX_D2Q_SERVICE";
    public static final String RDX_PUSH_MERGE_SERVICE = "RDX_PUSH_MERGE_SERVICE";
    public static final String RDX_PUSH_BATCH_SERVICE = "RDX_PUSH_BATCH_SERVICE";
    public static final String RD2IM_SERVER = "RD2IM_SERVER";
    public static final String MTF_SERVER = "MTF_SERVER";
    public static final String TP_SERVER = "TP_SERVER";
    //new protocol push cmd
    public static final int PUSH_CMD_BASE = 0;
    /**
     * Short name keys for servers and services. getServerNo compares with String.equals, so
     * matching is case-sensitive: TW_PUSH (P) and TP (p) resolve to different bits, TWP and TPQP.
     * Only keys listed in serverNames resolve; TWISTED_FATE_SOCKET (tfb) is not listed, so no name
     * leads to the TFB bit.
     */
    public static final String SMS = "ma";
    public static final String QUOTE = "quote";
    public static final String NEWS = "news";
    public static final String SNS = "sns";
    public static final String TW_QUERY = "S";
    public static final String TW_PUSH = "P";
    public static final String TP = "p";
    public static final String OSF_QUERY = "E";
    public static final String OSF_PUSH = "e";
    public static final String HK_QUERY = "HKQ";
    public static final String HK_PUSH = "HKP";
    public static final String HK_DELAY_QUERY = "DHKQ";
    public static final String HK_DELAY_PUSH = "DHKP";
    public static final String CN_QUERY = "SSQ";
    public static final String CN_PUSH = "SSP";
    public static final String CN_DELAY_QUERY = "DSSQ";
    public static final String CN_DELAY_PUSH = "DSSP";
    public static final String US_QUERY = "USQ";
    public static final String US_PUSH = "USP";
    public static final String US_DELAY_QUERY = "DUSQ";
    public static final String US_DELAY_PUSH = "DUSP";
    public static final String RDX_QUERY_PUSH = "RDXQueryPush";
    public static final String RD2_SMART = "WS";
    public static final String SKS_SMART = "sks";
    public static final String TWISTED_FATE = "tf";
    public static final String TWISTED_FATE_SOCKET = "tfb";
    public static final String TACO = "TACO";
    public static final String PROXY = "Proxy";
    public static final String BRAUM = "braum";
    public static final String YK = "yk";
    public static final String YKS = "yks";
    public static final String IM = "im";
    public static final String BENACIOR_ANALYSIS = "ba";
    public static final String PRIVACY_POLICY = "pp";
    public static final String RAINBOW = "rainbow";
    public static final String CDN = "cdn";
    public static final String AI = "ai";
    public static final String AIGO = "aigo";
    //request server name
    public static final String IPA = "IPA";
    public static final String TLSIPA = "TLSIPA";
    public static final String IPB = "IPB";
    public static final String TLSIPB = "TLSIPB";
    //disconnection notice
    public static final String HK_NO_CONNECT = "NOHK";
    public static final String CN_NO_CONNECT = "NOCN";
    public static final String US_NO_CONNECT = "NOUS";
    public static final byte DISABLE = 0;
    public static final byte REALTIME = 1;
    public static final byte DELAY = 2;

    /**
     * Each server flag here and in the block below is a single distinct bit, and together they
     * take every bit from 2^0 to 2^27. That lets flags be OR-ed into one long mask and tested with
     * AND without colliding; a new flag needs a free bit, the lowest being 2^28 = 0x10000000L.
     */
    public static final long SKS = 0x00040000l;                // 262144 / 2^18
    public static final long ID_TACO = 0x100000L;            // 1048576 / 2^20
    public static final long ID_IPA = 0x01000000L;            // 16777216 / 2^24
    public static final long ID_IPB = 0x02000000L;            // 33554432 / 2^25
    public static final long ID_TLSIPA = 0x04000000L;        // 67108864 / 2^26
    public static final long ID_TLSIPB = 0x08000000L;        // 134217728 / 2^27

    public static final long TWQ = 0x00000001l;              // 1 / 二的0次方
    public static final long TWP = 0x00000002l;              // 2 / 二的1次方
    public static final long TPQP = 0x00000004l;              // 4 / 的2次方
    public static final long OSFQ = 0x00000008l;                // 8 / 的3次方
    public static final long OSFP = 0x00000010l;                // 16 / 的4次方
    public static final long HKQ = 0x00000020l;                // 32 / 的5次方
    public static final long HKP = 0x00000040l;                // 64 / 的6次方
    public static final long HKDQ = 0x00000080l;            // 128 / 的7次方
    public static final long HKDP = 0x00000100l;            // 256 / 的8次方
    public static final long CNQ = 0x00000200l;             // 512 / 的9次方
    public static final long CNP = 0x00000400l;            // 1024 / 的10次方
    public static final long CNDQ = 0x00000800l;            // 2048 / 的11次方
    public static final long CNDP = 0x00001000l;            // 4096 / 的12次方
    public static final long USQ = 0x00002000l;             // 8192 / 的13次方
    public static final long USP = 0x00004000l;             // 16384 / 的14次方
    public static final long USDQ = 0x00008000l;            // 32768 / 的15次方
    public static final long USDP = 0x00010000l;            // 65536 / 的16次方
    public static final long RD2 = 0x00020000l;              // 131072 / 的17次方
    public static final long RDX = 0x00080000l;              // 524288 / 的19次方
    public static final long TF = 0x00400000l;              // 4194304 / 的22次方
    public static final long TFB = 0x00800000l;              // 8388608 / 的23次方
    /**
     * RD2IM is bit 21 (2097152). In serverNo it sits in the slot matching IM in serverNames, so
     * getServerNo("im") returns this value.
     */
    public static final long RD2IM = 0x00200000l;

    public static final String GETINFO_IP = "getinfo";
    public static final String GETINFO_SOCKET_IP = "getinfoSocket";

    public static final int CONNECT_AUTH_FAIL = 3;

    /**
     * Socket state codes start at 10001, while the send-failure codes below are negative, so the
     * sign separates a failure from a state report.
     */
    public final static int SOCKET_NOT_YET_INITIALIZED = 10001;
    public final static int SOCKET_NO_IP = 10002;
    public final static int SOCKET_CONNECT = 10003;

    public final static int ZIP_FAIL = -1;
    public final static int NOT_FIND_SOCKET = -2;
    public final static int SOCKET_DISCONNECT = -3;
    public final static int NOT_FIND_SERVER_TYPE = -4;

    public final static int ENCRYPTION_FAIL = -5;
    public final static int NOT_AUTHORIZED = -6;
    public final static int WRITE_FAIL = -7;

    /**
     * S_C_ECHO and C_S_ECHO are both 1999, so that value alone cannot show which one was meant.
     * Other pairs differ by no single offset (DEREGDATA 3 and 103, LOGINEX 2000 and 2002,
     * THIRDPARTY_GET 100000 and 110000), so compare codes by name rather than by arithmetic.
     */
    public static final int S_C_MSG = 9999;
    public static final int S_C_REPREQ = 101;
    public static final int S_C_DEREGDATA = 103;
    public static final int S_C_PUSHDATA = 107;
    public static final int S_C_THIRDPARTY_GET = 110000;
    public static final int S_C_THIRDPARTY_GETEX = 110100;
    public static final int S_C_LOGINEX = 2002;
    public static final int S_C_THIRDPARTYLOGIN = 2004;
    public static final int S_C_ECHO = 1999;
    public static final int C_S_REGDATA = 1;
    public static final int C_S_DEREGDATA = 3;
    public static final int C_S_THIRDPARTY_GET = 100000;
    public static final int C_S_THIRDPARTY_GETEX = 100100;
    public static final int C_S_LOGINEX = 2000;
    public static final int C_S_THIRDPARTYLOGIN = 2003;
    public static final int C_S_ECHO = 1999;

    public static final String TELEGRAM_TYPE_AUTH = "AUTH";
    public static final String TELEGRAM_TYPE_JAVA = "JAVA";
    public static final String TELEGRAM_TYPE_MIT = "MIT";
    public static final String TELEGRAM_TYPE_STK = "STK";
    public static final String TELEGRAM_TYPE_STK1 = "STK1";
    public static final String TELEGRAM_TYPE_SYS = "SYS";
    public static final String TELEGRAM_TYPE_TDATA = "TDATA";
    public static final String TELEGRAM_TYPE_TOOL = "TOOL";
    public static final String TELEGRAM_TYPE_UTIL = "UTIL";

    /**
     * serverNames and serverNo are parallel: the name at index i maps to the flag at index i, so
     * both arrays must change together at the same position. Each holds 27 entries; index 5, for
     * example, is HK_QUERY and maps to HKQ = 0x20 = 32.
     */
    public static final String[] serverNames = {TW_QUERY, TW_PUSH, TP, OSF_QUERY, OSF_PUSH,
            HK_QUERY, HK_PUSH, HK_DELAY_QUERY, HK_DELAY_PUSH, CN_QUERY, CN_PUSH, CN_DELAY_QUERY, CN_DELAY_PUSH, US_QUERY, US_PUSH, US_DELAY_QUERY, US_DELAY_PUSH, RDX_QUERY_PUSH, RD2_SMART,
            SKS_SMART, TACO, IM, TWISTED_FATE, IPA, IPB, TLSIPA, TLSIPB};

    /**
     * The order follows serverNames rather than bit order, which is why RDX (2^19) comes before
     * RD2 (2^17).
     */
    public static final long[] serverNo = {TWQ, TWP, TPQP, OSFQ, OSFP, HKQ, HKP,
            HKDQ, HKDP, CNQ, CNP, CNDQ, CNDP, USQ, USP, USDQ, USDP, RDX, RD2, SKS, ID_TACO, RD2IM, TF, ID_IPA, ID_IPB, ID_TLSIPA, ID_TLSIPB};

    /**
     * Finds serverName by linear search and returns the flag at the same index. A name not in the
     * list leaves count at 27, and serverNo[27] throws ArrayIndexOutOfBoundsException; a null name
     * throws NullPointerException at equals. Example: getServerNo("WS") stops at index 18 and
     * returns RD2 = 131072.
     */
    public static final long getServerNo(String serverName) {
        int count = 0;
        for (String name : serverNames) {
            if (serverName.equals(name))
                break;
            ++count;
        }
        return serverNo[count];
    }
}
