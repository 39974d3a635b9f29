package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the parser of a TP reply by its telegram id: the class of that name in this package
 * (W7006, W9600, WARN ...) when there is one, the JSON parser for WTMSG (speed-order) replies,
 * which come back under the id of the item class that reads them (S3085, F3083 ...), else the
 * default "KEY=VALUE" parser.
 */
public class TPParserFactory {

    public static TPParser createParser(String telegramID) {
        if (TextUtils.isEmpty(telegramID)) {
            return new BaseTPParser();
        }
        String id = telegramID.trim();
        if (id.equals("WTMSG")) {
            return new WTMSGParser();
        }
        try {
            Class<?> c = Class.forName(TPParserFactory.class.getPackage().getName() + "." + id);
            if (TPParser.class.isAssignableFrom(c)) {
                java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (TPParser) constructor.newInstance();
            }
        } catch (ClassNotFoundException e) {
            // no parser of its own: a speed-order reply (its id is the WTMSG's FUN, S3085, F3083 ...)
            // when tpparser.speedorder has its item class, else default format
            try {
                if (WTmsgParserItem.class.isAssignableFrom(Class.forName(TPParserFactory.class.getPackage().getName() + ".speedorder." + id))) {
                    return new WTMSGParser();
                }
            } catch (ClassNotFoundException e2) {
                // default format
            }
        } catch (Exception e) {
            Logger.debug("TPParserFactory: " + id, e);
        }
        return new BaseTPParser();
    }

    /**
     * WTMSG reply: a JSON object {FUN, SNO, RETCODE, ERRMSG, IDCODE, COUNT, COUNT2, TCOUNT, KEYS[],
     * ROWS[][], ROWS2[][]}; FUN names the item class in tpparser.speedorder that reads the rows.
     */
    static class WTMSGParser extends TPParser {
        @Override
        protected boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
            try {
                JSONObject json = new JSONObject(data.trim());
                tpData.jsonObject = json;
                String fun = json.optString("FUN", "");
                tpData.parse_funcID = fun;
                Class<?> c = Class.forName(TPParserFactory.class.getPackage().getName() + ".speedorder." + fun);
                if (!WTmsgParserItem.class.isAssignableFrom(c)) {
                    return false;
                }
                WTmsgParserItem item = (WTmsgParserItem) c.getDeclaredConstructor().newInstance();
                item.fun = fun;
                item.sno = json.optString("SNO", "");
                item.retCode = json.optString("RETCODE", "");
                item.errMsg = json.optString("ERRMSG", "");
                item.idCode = json.optString("IDCODE", "");
                item.count = json.optString("COUNT", "");
                item.count2 = json.optString("COUNT2", "");
                tpData.wTmsgParserItem = item.parseJSON(context, tpData);
                tpData.tp = tpData.wTmsgParserItem;
                return true;
            } catch (JSONException e) {
                Logger.debug("WTMSG: not JSON", e);
            } catch (Exception e) {
                Logger.debug("WTMSG: no parser", e);
            }
            return false;
        }
    }
}
