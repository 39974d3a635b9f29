/*
 * Splits the reply into CRLF lines and passes them to parseParts, along with a fresh
 * AccountsObject and the TPParameters singleton, then tags tpData with funcID. The parseParts
 * override first picks out each line starting with "JSON", logs it and stores it as
 * tpData.jsonUserInfo, and only then runs the base handling on the same lines.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;

class WMLS extends BaseTPParser {
    @Override
    protected void parseParts(Context context, TPTelegramData tpData, String[] parts, AccountsObject accountObject, TPParameters pas) {
        for(int i=0;i<parts.length;i++){
            if(parts[i].startsWith("JSON")){
                Logger.debug(parts[i]);
                // replace removes every "JSON=" in the line, not just the prefix. A line starting
                // with "JSON" but with no "=" is stored unchanged, and if several JSON lines
                // arrive, the last one wins.
                tpData.jsonUserInfo = parts[i].replace("JSON=","");
            }
        }
        // The base handling runs after the JSON lines have been captured and receives every line,
        // including them.
        super.parseParts(context, tpData, parts, accountObject, pas);
    }

    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        /** 以換行鍵作分隔 */
        String separators = "\r\n";
        String[] parts = data.split(separators);
        AccountsObject accountObject = new AccountsObject();
        TPParameters mTpParams=TPParameters.getInstance();
        /** 處理出各欄位 */
        parseParts(context, tpData, parts, accountObject, mTpParams);

        tpData.parse_funcID = tpData.funcID;

        return true;
    }
}
