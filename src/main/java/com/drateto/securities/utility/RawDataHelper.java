package com.drateto.securities.utility;

import android.content.Context;

import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;

import java.util.Hashtable;

/**
 * The raw-data (signed order text) forms by their key ("#RAWFO", "RAWSO" ...): the templates of
 * the trade parameters (TPParameters), filled by TPUtil.setupRAWDATA.
 */
public class RawDataHelper {

    private static RawDataHelper instance;

    public static synchronized RawDataHelper getInstance() {
        if (instance == null) {
            instance = new RawDataHelper();
        }
        return instance;
    }

    /** one raw-data form */
    public static class RawDataFormat {
        private final String name;

        RawDataFormat(String name) {
            this.name = name;
        }

        /** the signed text of the order: the template's fields in order joined with "|" */
        public String format(Context context, TradeInfo tradeInfo, UserInfo userInfo, String prodID, String gProdID,
                             String sn, String userAgent, String imei, long margin) throws Exception {
            String template = TPParameters.getInstance().get(name);
            if (template == null) {
                throw new Exception(name + " not defined");
            }
            Hashtable<String, String> names = new Hashtable<>();
            for (String n : template.isEmpty() ? new String[0] : template.split(",")) {
                names.put(n, n);
            }
            Hashtable<String, String> values = TPUtil.setupRAWDATA(context, names, tradeInfo, userInfo, prodID,
                    gProdID, sn, userAgent, imei, margin);
            StringBuilder sb = new StringBuilder();
            String[] order = template.isEmpty() ? new String[0] : template.split(",");
            for (int i = 0; i < order.length; i++) {
                if (i > 0) {
                    sb.append('|');
                }
                sb.append(values.get(order[i]));
            }
            return sb.toString();
        }
    }

    private static String keyName(String key) {
        return key == null ? "" : (key.startsWith("#") ? key.substring(1) : key);
    }

    public boolean hasRawData(String key) {
        return TPParameters.getInstance().get(keyName(key)) != null;
    }

    /** the form of the key (its template may be missing: format then fails) */
    public RawDataFormat findRawData(String key) {
        return new RawDataFormat(keyName(key));
    }
}
