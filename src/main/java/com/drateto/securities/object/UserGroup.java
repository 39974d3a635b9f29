package com.drateto.securities.object;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.utility.TPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The users of this session, one shared instance: user 0 is the main (first logged-in) user, the
 * others were added through multi-account login. It knows which user and account the screens work
 * on ("map" user / account), the accounts reply of the last query (ACO) and the ID and password the
 * user keyed in at login.
 */
public class UserGroup {

    private static UserGroup instance;

    public static synchronized UserGroup getInstance() {
        if (instance == null) {
            instance = new UserGroup();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = new UserGroup();
    }

    /** account-type index for "all accounts" in getUserAccount / getTotalAccountList */
    public static final int TYPE_ALL = 5;
    /** stock and futures accounts together */
    public static final int TYPE_SC_FC = 6;

    private final List<UserInfo> users = new ArrayList<>();
    private UserInfo mapUserInfo;
    private final UserDetailInfo[] lastMapAccount = new UserDetailInfo[5];
    private AccountsObject aco = new AccountsObject();
    private String MKEY = "";
    private String userKeyInID = "";
    private String userKeyInPW = "";
    private String userKeyInPWDType = "";
    private final HashMap<String, Object> querySelectData = new HashMap<>();

    private UserGroup() {
    }

    /* ---------------- users ---------------- */

    public void add(UserInfo user) {
        if (user == null) {
            return;
        }
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).isEqualTo(user)) {
                users.set(i, user);
                return;
            }
        }
        users.add(user);
    }

    public void add(int index, UserInfo user) {
        if (index < 0 || index > users.size()) {
            users.add(user);
        } else {
            users.add(index, user);
        }
    }

    public void remove(UserInfo user) {
        users.remove(user);
        for (int i = 0; user != null && i < lastMapAccount.length; i++) {
            if (lastMapAccount[i] != null && user.getAllAccountList().contains(lastMapAccount[i])) {
                lastMapAccount[i] = null;
            }
        }
        if (mapUserInfo == user) {
            mapUserInfo = users.isEmpty() ? null : users.get(0);
        }
    }

    /** replaces the user with the same ID (or adds it); keepMap keeps the map user as it is */
    public void update(UserInfo user, boolean keepMap) {
        for (int i = 0; i < users.size(); i++) {
            if (TextUtils.equals(users.get(i).getID(), user.getID())) {
                UserInfo old = users.set(i, user);
                if (!keepMap && mapUserInfo == old) {
                    mapUserInfo = user;
                }
                user.initialAccount();
                return;
            }
        }
        users.add(user);
    }

    public UserInfo getUser(int index) {
        if (index < 0 || index >= users.size()) {
            return users.isEmpty() ? new UserInfo() : null;
        }
        return users.get(index);
    }

    public List<UserInfo> getAllUserList() {
        return users;
    }

    public List<UserInfo> getLoginUserList() {
        List<UserInfo> list = new ArrayList<>();
        for (UserInfo u : users) {
            if (u.isLogin()) {
                list.add(u);
            }
        }
        return list;
    }

    public String[] getAllUserInfoID() {
        String[] ids = new String[users.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = users.get(i).getID();
        }
        return ids;
    }

    public boolean isMainUser(UserInfo user) {
        return !users.isEmpty() && users.get(0) == user;
    }

    public UserInfo findUserInfoByBidAndAc(String id, String bid, String ac) {
        for (UserInfo u : users) {
            if (TextUtils.equals(u.getID(), id)) {
                return u;
            }
        }
        for (UserInfo u : users) {
            for (UserDetailInfo d : u.getAllAccountList()) {
                if (TextUtils.equals(d.getBID(), bid) && TextUtils.equals(d.getAC(), ac)) {
                    return u;
                }
            }
        }
        return users.isEmpty() ? new UserInfo() : users.get(0);
    }

    public UserInfo getUserInfoByUserDetailInfo(UserDetailInfo detail) {
        if (detail != null) {
            for (UserInfo u : users) {
                for (UserDetailInfo d : u.getAllAccountList()) {
                    if (d == detail || d.isEqual(detail)) {
                        return u;
                    }
                }
            }
        }
        return getMapUserInfo();
    }

    /** sets the keyed-in ID and password on the user (the password only when withPassword) */
    public void appendUIDAndPWToUserInfo(UserInfo user, boolean withPassword) {
        if (TextUtils.isEmpty(user.getID())) {
            user.setID(userKeyInID);
        }
        if (TextUtils.isEmpty(user.getPersonalID())) {
            user.setPersonalID(userKeyInID);
        }
        if (withPassword) {
            user.setPWD(userKeyInPW);
            user.setPWDTYPE(userKeyInPWDType);
        }
    }

    /* ---------------- map (current) user and account ---------------- */

    public UserInfo getMapUserInfo() {
        if (mapUserInfo == null) {
            return users.isEmpty() ? new UserInfo() : users.get(0);
        }
        return mapUserInfo;
    }

    public UserInfo getMapUserInfo(String id) {
        for (UserInfo u : users) {
            if (TextUtils.equals(u.getID(), id)) {
                return u;
            }
        }
        return getMapUserInfo();
    }

    public void setMapUserInfo(UserInfo user) {
        mapUserInfo = user;
    }

    /** makes the user the map user and selects its first account of the given type */
    public void setMapUserInfo(UserInfo user, int type) {
        mapUserInfo = user;
        if (user != null) {
            UserDetailInfo detail = user.getCurrentAccount(type);
            if (detail != null) {
                user.mapAccount(detail);
                setLastMapAccount(type, detail);
            }
        }
    }

    public void setMapUserInfo(String id) {
        for (UserInfo u : users) {
            if (TextUtils.equals(u.getID(), id)) {
                mapUserInfo = u;
                return;
            }
        }
    }

    private void setLastMapAccount(int type, UserDetailInfo detail) {
        if (type >= 0 && type < lastMapAccount.length) {
            lastMapAccount[type] = detail;
        }
    }

    /** the account of the type chosen last; else the first unhidden account of that type */
    public UserDetailInfo getLastMapAccount(int type) {
        if (type >= 0 && type < lastMapAccount.length && lastMapAccount[type] != null) {
            return lastMapAccount[type];
        }
        List<UserDetailInfo> list = getTotalUnhideenAccountList(type);
        return list.isEmpty() ? null : list.get(0);
    }

    public UserDetailInfo getLastMapAccount(Context context, int type) {
        return getLastMapAccount(type);
    }

    /** chooses an account: its user becomes the map user */
    public void mapCurrentAccount(UserDetailInfo detail) {
        if (detail == null) {
            return;
        }
        mapCurrentAccount(UserInfo.typeIndex(detail.getTYPE()), detail);
    }

    public void mapCurrentAccount(int type, UserDetailInfo detail) {
        if (detail == null) {
            return;
        }
        UserInfo user = getUserInfoByUserDetailInfo(detail);
        mapUserInfo = user;
        user.mapAccount(detail);
        setLastMapAccount(type, detail);
    }

    public void mapUser(UserDetailInfo detail) {
        mapCurrentAccount(detail);
    }

    /** chooses the account of a type by branch and account number */
    public void mapUser(int type, String bid, String ac) {
        for (UserDetailInfo d : getTotalAccountList(type)) {
            if (TextUtils.equals(d.getBID(), bid) && TextUtils.equals(d.getAC(), ac)) {
                mapCurrentAccount(type, d);
                return;
            }
        }
    }

    /** chooses the first account of a type of the user with this ID */
    public void mapUser(int type, String id) {
        for (UserInfo u : users) {
            if (TextUtils.equals(u.getID(), id)) {
                mapUserInfo = u;
                UserDetailInfo d = u.getCurrentAccount(type);
                if (d != null) {
                    mapCurrentAccount(type, d);
                }
                return;
            }
        }
    }

    public void setAccountSelectedIndex(UserDetailInfo detail) {
        mapCurrentAccount(detail);
    }

    public int getSelectedAccountIndex(Context context, int type) {
        UserDetailInfo last = getLastMapAccount(type);
        List<UserDetailInfo> list = getTotalUnhideenAccountList(type);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isEqual(last)) {
                return i;
            }
        }
        return 0;
    }

    /** first unhidden account of a type (of the given user, or of all users when null) */
    public UserDetailInfo getFirstNotHiddenAccount(UserInfo user, String type) {
        int index = UserInfo.typeIndex(type);
        List<UserDetailInfo> list = user == null ? getTotalAccountList(index) : user.getUserList(index);
        for (UserDetailInfo d : list) {
            if (!d.isHiddenAccount()) {
                return d;
            }
        }
        return null;
    }

    /* ---------------- account lists ---------------- */

    public List<UserDetailInfo> getAllAccountList() {
        List<UserDetailInfo> all = new ArrayList<>();
        for (UserInfo u : users) {
            all.addAll(u.getAllAccountList());
        }
        return all;
    }

    /** all accounts of one type (0-4), of all types (5) or stock and futures (6), of every user */
    public List<UserDetailInfo> getTotalAccountList(int type) {
        List<UserDetailInfo> all = new ArrayList<>();
        for (UserInfo u : users) {
            if (type == TYPE_ALL) {
                all.addAll(u.getAllAccountList());
            } else if (type == TYPE_SC_FC) {
                all.addAll(u.getAllScFcUserList());
            } else {
                all.addAll(u.getUserList(type));
            }
        }
        return all;
    }

    /** the accounts of the type in the order the user saved (AccountSequence: "TYPE+BID+AC;" keys) */
    public List<UserDetailInfo> getTotalAccountList(Context context, int type) {
        List<UserDetailInfo> all = getTotalAccountList(type);
        byte[] saved = com.drateto.securities.utility.DB_Utility.getPreference(context, ACCInfo.getInstance().getTPProdID() + "AccountSequence");
        if (saved != null) {
            final List<String> order = Arrays.asList(com.drateto.finance.sqlite.util.IOUtility.readString(saved).split(";"));
            java.util.Collections.sort(all, (a, b) -> UserInfo.rank(order, a) - UserInfo.rank(order, b));
        }
        return all;
    }

    public List<UserDetailInfo> getTotalUnhideenAccountList(int type) {
        List<UserDetailInfo> list = new ArrayList<>();
        for (UserDetailInfo d : getTotalAccountList(type)) {
            if (!d.isHiddenAccount()) {
                list.add(d);
            }
        }
        return list;
    }

    public List<UserDetailInfo> getTotalUnhideenAccountList(Context context, int type) {
        return getTotalUnhideenAccountList(type);
    }

    /** "BID-AC" of each unhidden account of the type */
    public String[] getUserAccount(int type) {
        List<UserDetailInfo> list = getTotalUnhideenAccountList(type);
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).getBID() + "-" + list.get(i).getAC();
        }
        return result;
    }

    public String[] getUserAccount(Context context, int type) {
        return getUserAccount(type);
    }

    /** shown name of each unhidden account of the type: "BID-AC name" */
    public String[] getUserAccountName(Context context, int type) {
        List<UserDetailInfo> list = getTotalUnhideenAccountList(type);
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            UserDetailInfo d = list.get(i);
            UserInfo owner = getUserInfoByUserDetailInfo(d);
            result[i] = d.getBID() + "-" + d.getAC() + " " + d.getUserShowName(
                    TextUtils.isEmpty(d.getUSERNAME()) ? owner.getName() : d.getUSERNAME());
        }
        return result;
    }

    /** every account of the user as "證券 BID-AC", one a line */
    public String getAllAccountStringWithChineseType(UserInfo user) {
        StringBuilder sb = new StringBuilder();
        for (UserDetailInfo d : user.getAllAccountList()) {
            String type;
            switch (UserInfo.typeIndex(d.getTYPE())) {
                case UserInfo.TYPE_FC:
                    type = "期貨";
                    break;
                case UserInfo.TYPE_GC:
                    type = "海外期貨";
                    break;
                case UserInfo.TYPE_EC:
                    type = "複委託";
                    break;
                case UserInfo.TYPE_IC:
                    type = "其他";
                    break;
                default:
                    type = "證券";
                    break;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(type).append(" ").append(d.getBID()).append("-").append(d.getAC());
        }
        return sb.toString();
    }

    /* ---------------- overseas quotation permission (W7309) ---------------- */

    /** markets whose quotes the main user may not see (mainOnly: main user; else all users) */
    public List<String> getMainUserRestrictOsfQuotationMarket(boolean mainOnly) {
        List<String> list = new ArrayList<>();
        List<UserInfo> checked = mainOnly ? (users.isEmpty() ? users : users.subList(0, 1)) : users;
        for (UserInfo u : checked) {
            String restrict = u.getRestrictOsfQuotationMarket();
            if (!TextUtils.isEmpty(restrict)) {
                list.addAll(Arrays.asList(restrict.split(",")));
            }
        }
        return list;
    }

    /** has the user (mainOnly) or any user signed for the overseas market */
    public boolean hasOsfQuotationPermission(String market, boolean mainOnly) {
        if (TextUtils.isEmpty(market)) {
            return false;
        }
        List<UserInfo> checked = mainOnly ? (users.isEmpty() ? users : users.subList(0, 1)) : users;
        for (UserInfo u : checked) {
            String status = u.getOsfMarketSigningStatus() == null ? null : u.getOsfMarketSigningStatus().get(market);
            String restrict = u.getRestrictOsfQuotationMarket();
            boolean restricted = !TextUtils.isEmpty(restrict) && Arrays.asList(restrict.split(",")).contains(market);
            if ("Y".equals(status) && !restricted) {
                return true;
            }
        }
        return false;
    }

    /* ---------------- keyed-in login data, accounts reply, saved queries ---------------- */

    public void setUserKeyInID(String id) {
        userKeyInID = id;
    }

    public String getUserKeyInID() {
        return userKeyInID;
    }

    public void setUserKeyInPW(String pw) {
        userKeyInPW = pw;
    }

    public String getUserKeyInPW() {
        return userKeyInPW;
    }

    public void setUserKeyInPWDType(String type) {
        userKeyInPWDType = type;
    }

    public String getMKEY() {
        return MKEY;
    }

    public void setMKEY(String value) {
        MKEY = value;
    }

    public AccountsObject getACO() {
        return aco;
    }

    public void setACO(AccountsObject value) {
        aco = value;
    }

    /** query choices the account pages saved, by telegram id */
    public HashMap<String, Object> getQuerySelectData() {
        return querySelectData;
    }

    public void clearSavedQueryData(String telegramID) {
        querySelectData.remove(telegramID);
    }

    /** {"multi_id":[{"id":..,"name":..,"accounts":["S-BID-AC",..]},..]} */
    public JSONObject asJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (UserInfo u : users) {
                JSONObject user = new JSONObject();
                user.put("id", u.getID());
                user.put("name", u.getName());
                JSONArray accounts = new JSONArray();
                for (UserDetailInfo d : u.getAllAccountList()) {
                    accounts.put(d.getTYPE() + "-" + d.getBID() + "-" + d.getAC());
                }
                user.put("accounts", accounts);
                ids.put(user);
            }
            jo.put("multi_id", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /* ---------------- saved multi-account list ---------------- */

    /** the users saved on the phone (TPUtil.saveAccountListToSQLlite) */
    public UserInfo[] loadMultiUserInfoFromDb(Context context) {
        return TPUtil.loadAccountListFromSQLlite(context, ACCInfo.getInstance().getTPProdID());
    }

    /** as above, for a branch-and-account login: the list saved under that account */
    public UserInfo[] loadMultiUserInfoFromDb(Context context, String bidAc, String bid) {
        return TPUtil.loadAccountListFromSQLlite(context, ACCInfo.getInstance().getTPProdID() + bidAc);
    }
}
