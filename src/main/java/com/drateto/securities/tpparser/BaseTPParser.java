package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;

/**
 * Default parser of TP replies: the body is lines "KEY=VALUE" separated by CRLF. Every line goes
 * into an AccountsObject (the reply's page: message, html, function lists ...), trade parameter
 * lines also into TPParameters; CHKCODE is the server's new check code. Replies of their own
 * format override parseTelegram.
 */
public class BaseTPParser extends TPParser {

    /** keys of trade parameters (TPParameters) */
    private static final String[] PARAMETER_KEYS = {
            "TPWD", "KPTPWD", "CAPWD", "P7", "SIGN", "CAZERO", "CERT64", "KPPARAM", "LOGIN7004", "LOGIN7104",
            "FUNC9903", "TRADE3007", "TYPE3007", "TRADE3099", "LST3099", "SOLIMIT", "SUBVOL", "NPRICEFLAG",
            "OPENTRADE", "TRADELIST", "MARK", "MARK_SHOW", "MARK_CURR", "CURRACC", "CURRACC_SHOW", "MARKGROUP",
            "LST4001", "MARKCODE", "F1OTRADE", "F2OTRADE", "O1OTRADE", "O2OTRADE", "F1OTRADE_SHOW",
            "O1OTRADE_SHOW", "EOTRADE", "EOTRADE_SHOW", "TCURR_SHOW", "TCURR", "SOPRICEFLAG_NAME", "FO", "OTRADE0", "OTRADE1", "OTRADE2", "OTRADE3", "RAWSO", "RAWFO", "RAWGO", "RAWEO",
            "RAWSP", "RAWEP"};

    static boolean isParameterKey(String key) {
        for (String k : PARAMETER_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** CA check replies: a key naming a certificate field of TPTelegramData (any case) fills it */
    private static void setCertificateField(TPTelegramData tpData, String key, String value) {
        if (!(key.startsWith("CA") || key.startsWith("FS_") || key.startsWith("CHT_") || key.equals("SHOWMSG"))) {
            return;
        }
        for (java.lang.reflect.Field f : TPTelegramData.class.getFields()) {
            if (f.getType() == String.class && f.getName().equalsIgnoreCase(key)) {
                try {
                    f.set(tpData, value);
                } catch (IllegalAccessException e) {
                    // public fields: not reached
                }
                return;
            }
        }
    }

    @Override
    protected boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        String[] parts = data.split("\r\n");
        AccountsObject accountObject = new AccountsObject();
        parseParts(context, tpData, parts, accountObject, TPParameters.getInstance());
        tpData.parse_funcID = tpData.funcID;
        return true;
    }

    protected void parseParts(Context context, TPTelegramData tpData, String[] parts, AccountsObject accountObject,
                              TPParameters pas) {
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            int index = part.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String key = part.substring(0, index).trim();
            String value = part.substring(index + 1);
            if (key.equals("CHKCODE")) {
                ACCInfo.getInstance().ServerCHKCODE = value;
                tpData.serverCheckCode = value;
                continue;
            }
            accountObject.put(key, value);
            setCertificateField(tpData, key, value);
            if (isParameterKey(key)) {
                pas.put(key, value);
            }
        }
        if (accountObject.getMSG().length() > 0 && (tpData.message == null || tpData.message.length() == 0)) {
            tpData.message = accountObject.getMSG();
        }
        // the reply with the account menu (TLIST) is the accounts page of the session
        if (accountObject.has("TLIST")) {
            UserGroup.getInstance().setACO(accountObject);
        }
        tpData.tp = accountObject;
    }
}
