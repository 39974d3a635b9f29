package com.drateto.securities.tpparser;

import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One trade (TP) reply after parsing: the codes of the gateway and the Peter server, the check
 * codes, and what the reply's parser (BaseTPParser subclass picked by funcID) filled in.
 */
public class TPTelegramData implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    /** telegram id of the reply, e.g. "W7006" */
    public String funcID = "";
    /** funcID of the parser that handled the reply (set by the parser) */
    public String parse_funcID = "";
    public String prodID = "";
    public String idCode;
    public boolean isAccountLogin = false;
    public int gatewayCode = 0;
    public int peterCode = 0;
    public String message = "";
    /** check code the reply carried (CHKCODE=) */
    public String checkCode;
    /** check code this client sent with the request */
    public String clientSendCheckCode;
    /** check code the server handed out in the reply body */
    public String serverCheckCode;

    /** the parsed body: an AccountsObject, a Hashtable of fields, or a parser's item */
    public transient Object tp;
    /** the JSON body of WTMSG (speed-order) replies */
    public transient JSONObject jsonObject;
    public transient WTmsgParserItem wTmsgParserItem;
    public String jsonUserInfo;

    /* W9901 */
    public String[] bids;
    public String[] accounts;
    public String[] stocks;
    /* W7777 */
    public String[] reloginmsg = new String[2];
    /* W9906 */
    public int repTotal = 0;
    public Vector<String[]> repItem;
    /* W7014, W7015, W7017 (OTP) */
    public ArrayList<String> receiveOTPList;
    public String[][] userAccount;
    public String getOtpGUID;
    public String getOtpPREVCODE;
    public String getOtpLoginCHKCode;
    public String getOtpTotalAccount;
    public boolean isOtpVerificationSuccess = false;
    public W7015.OtpItem w7015OtpItem;
    public W7017.OtpItem w7017OtpItem;
    /* W7806, W7807 */
    public transient W7806.Item w7806Item;
    public transient W7807.Item w7807Item;
    /* W7019, W7021, W9903 */
    public boolean firstLogin = false;
    public String signState;
    public String loginGSTKS;
    /* W7020 (TERA certificate) */
    public String TERA_CODE;
    public String TERA_CA_RESULT;
    public String TERA_ID;
    public String TERA_CA;
    public String TERA_CA_SERIAL_NUMBER;
    public String TERA_CA_START;
    public String TERA_CA_END;
    public String TERA_CN;
    /* certificate checks (TWCACHK, FSCACHK, CHCACHK replies, filled by name from "KEY=VALUE"); the
       codes are "" when the reply has none, as PersonalInfo.handleCaResult compares all three */
    public String CACODE = "";
    public String CAMSG;
    public String SHOWMSG;
    public String FS_CODE;
    public String FS_state = "";
    public String FS_CACN;
    public String FS_REVOKE;
    public String FS_CADATE;
    public String FS_MESSAGE;
    public String FS_PASSTYPE;
    public String CHT_CODE = "";
    public String CHT_CA_MSG;
    public String CHT_SHOW_MSG;
    public String CHT_SIMPLE_STATUS;
    public String CHT_RENEW_MSG;
    public String CHT_NEED_ID;
    public String CHT_CA_PARAM;
    public String CHT_CA_DATA;
    /* overseas futures item query */
    public transient GOItem goitem;
    /* TP file download: name[21], version[15], data */
    public String fileName;
    public byte[] version;
    public int fileSize = 0;
    public byte[] data;

    /** neither the gateway nor the Peter server reported an error */
    public boolean isSuccess() {
        return gatewayCode == 0 && peterCode == 0;
    }

    /**
     * The reply's check code matches the one the server handed out last (or there is none to
     * compare).
     */
    public boolean isCheckCodeSuccess() {
        String serverCode = ACCInfo.getInstance().ServerCHKCODE;
        if (TextUtils.isEmpty(checkCode) || TextUtils.isEmpty(serverCode)) {
            return true;
        }
        return checkCode.equals(serverCode);
    }
}
