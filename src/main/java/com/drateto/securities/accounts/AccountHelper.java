package com.drateto.securities.accounts;

import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;

/**
 * Tabs of the accounts page and the query kinds of its commands. A tab is 證券 (stock), 期權
 * (futures / options), TAB_OSTOCK or TAB_OFUTURES (overseas; the app may rename them); a command
 * may carry the account kinds it queries in brackets, e.g. "W3001[SF]".
 */
public class AccountHelper {

    public static String TAB_OSTOCK = "複委託";
    public static String TAB_OFUTURES = "海外期貨";

    /** list of the accounts reply that holds the tab's functions */
    public static String getMenuType(String tab) {
        if ("期權".equals(tab)) {
            return "FOLIST";
        } else if (TAB_OSTOCK.equals(tab)) {
            return "GLIST";
        } else if (TAB_OFUTURES.equals(tab)) {
            return "ELIST";
        } else if ("基金".equals(tab)) {
            return "ILIST";
        } else if ("港股".equals(tab)) {
            return "HKSTK";
        }
        return "LIST";
    }

    /** list of the tab's trade (order) buttons */
    public static String getTitleMenuType(String tab) {
        String type = getMenuType(tab);
        return type.equals("LIST") ? "TLIST" : type;
    }

    /** account type index (UserInfo lists) of a tab */
    private static int accountType(String tab) {
        if ("期權".equals(tab)) {
            return 1;
        } else if (TAB_OSTOCK.equals(tab)) {
            return 2;
        } else if (TAB_OFUTURES.equals(tab)) {
            return 3;
        }
        return 0;
    }

    /** a logged-in user has an (unhidden) account of the tab's kind */
    public static boolean hasAccount(String tab) {
        return !UserGroup.getInstance().getTotalUnhideenAccountList(accountType(tab)).isEmpty();
    }

    /** the account kinds a command queries: the text in its brackets ("" when none) */
    public static String extractQueryKind(String command) {
        if (TextUtils.isEmpty(command)) {
            return "";
        }
        int start = command.indexOf('[');
        int end = start < 0 ? -1 : command.indexOf(']', start);
        return end > start ? command.substring(start + 1, end) : "";
    }

    /** the first kind of a query kind text ("SF" -> "S") */
    public static String extractFirstQueryKindTag(String queryKind) {
        if (TextUtils.isEmpty(queryKind)) {
            return "";
        }
        String[] tags = queryKind.split(",");
        return tags[0].length() > 1 && !queryKind.contains(",") ? tags[0].substring(0, 1) : tags[0];
    }

    /** "MULTI" when the query asks for several account kinds (or isMultiple), else "SINGLE" */
    public static String checkQueryTypeToCallDialog(String queryKind, boolean isMultiple) {
        if (isMultiple) {
            return "MULTI";
        }
        if (TextUtils.isEmpty(queryKind)) {
            return "SINGLE";
        }
        return queryKind.replace(",", "").length() > 1 ? "MULTI" : "SINGLE";
    }

    /** the page command hides its query button (message "HIDE_QUERY": commands "," separated) */
    public static boolean isHideQuery(String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        String list = ACCInfo.getMessageWithDefaultString("HIDE_QUERY", "");
        for (String c : list.split(",")) {
            if (!c.trim().isEmpty() && command.startsWith(c.trim())) {
                return true;
            }
        }
        return false;
    }
}
