package com.drateto.securities.object;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One logged-in (or remembered) user: ID, password, login branch/account, certificate data and
 * the user's accounts, kept in one list per account type (0 stock S, 1 futures F, 2 overseas
 * futures G, 3 overseas stock E, 4 I), each with the account currently selected.
 */
public class UserInfo implements Serializable, android.os.Parcelable {

    private static final long serialVersionUID = 1L;

    /* Parcelable: the object travels as its serialized form */
    public static final android.os.Parcelable.Creator<UserInfo> CREATOR = new android.os.Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(android.os.Parcel in) {
            return (UserInfo) in.readSerializable();
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final int TYPE_SC = 0;
    public static final int TYPE_FC = 1;
    public static final int TYPE_GC = 2;
    public static final int TYPE_EC = 3;
    public static final int TYPE_IC = 4;
    private static final int TYPE_COUNT = 5;

    /** message shown when condition orders are disabled for the user ("" when allowed) */
    public String disableConditionOrderMsg = "";
    /** account type of the account chosen last (see mapAccount) */
    public int currentType = TYPE_SC;
    /** the selected account of each type, by type */
    public UserDetailInfo[] currentUDI = new UserDetailInfo[0];

    private String ID = "";
    private String PersonalID = "";
    private String Name = "";
    private String PWD = "";
    private String PWDTYPE = "";
    private String KEY = "";
    private String IP = "";
    private String LoginAC = "";
    private String LoginBID = "";
    private String CACODE = "";
    private String CAPWD = "";
    private String CATYPE = "";
    private String BIRTHDAY = "";
    private String certStatus = "";
    private boolean loginStatus = false;
    private boolean first = false;
    private String restrictOsfQuotationMarket = "";
    private HashMap<String, String> osfMarketSigningStatus = new HashMap<>();

    @SuppressWarnings("unchecked")
    private final ArrayList<UserDetailInfo>[] lists = new ArrayList[TYPE_COUNT];
    private final int[] selected = new int[TYPE_COUNT];

    public UserInfo() {
        for (int i = 0; i < TYPE_COUNT; i++) {
            lists[i] = new ArrayList<>();
        }
    }

    /** list index of an account type letter: F 1, G 2, E 3, I 4, else (S) 0 */
    public static int typeIndex(String type) {
        if ("F".equals(type)) return TYPE_FC;
        if ("G".equals(type)) return TYPE_GC;
        if ("E".equals(type)) return TYPE_EC;
        if ("I".equals(type)) return TYPE_IC;
        return TYPE_SC;
    }

    public void addUserDetailInfo(UserDetailInfo detail) {
        if (detail == null) {
            return;
        }
        if (TextUtils.isEmpty(detail.getID())) {
            detail.setID(ID);
        }
        lists[typeIndex(detail.getTYPE())].add(detail);
    }

    /** selects the first account of each type and takes the login account from the first one */
    public void initialAccount() {
        currentUDI = new UserDetailInfo[TYPE_COUNT];
        for (int i = 0; i < TYPE_COUNT; i++) {
            selected[i] = 0;
            currentUDI[i] = lists[i].isEmpty() ? null : lists[i].get(0);
        }
        UserDetailInfo first = getAvailableFirstAccount();
        if (first != null) {
            if (TextUtils.isEmpty(LoginAC)) LoginAC = first.getAC();
            if (TextUtils.isEmpty(LoginBID)) LoginBID = first.getBID();
            if (TextUtils.isEmpty(ID)) ID = first.getID();
            if (TextUtils.isEmpty(Name)) Name = first.getUSERNAME();
        }
    }

    public List<UserDetailInfo> getUserList(int type) {
        if (type < 0 || type >= TYPE_COUNT) {
            return new ArrayList<>();
        }
        return lists[type];
    }

    public List<UserDetailInfo> getAccountsByType(int type) {
        return getUserList(type);
    }

    public List<UserDetailInfo> getSCUserList() {
        return lists[TYPE_SC];
    }

    public List<UserDetailInfo> getFCUserList() {
        return lists[TYPE_FC];
    }

    public List<UserDetailInfo> getGCUserList() {
        return lists[TYPE_GC];
    }

    public List<UserDetailInfo> getECUserList() {
        return lists[TYPE_EC];
    }

    public List<UserDetailInfo> getICUserList() {
        return lists[TYPE_IC];
    }

    public List<UserDetailInfo> getAllAccountList() {
        List<UserDetailInfo> all = new ArrayList<>();
        for (int i = 0; i < TYPE_COUNT; i++) {
            all.addAll(lists[i]);
        }
        return all;
    }

    public List<UserDetailInfo> getAllUnhiddenAccountList() {
        List<UserDetailInfo> all = new ArrayList<>();
        for (UserDetailInfo d : getAllAccountList()) {
            if (!d.isHiddenAccount()) {
                all.add(d);
            }
        }
        return all;
    }

    public List<UserDetailInfo> getAllScFcUserList() {
        List<UserDetailInfo> all = new ArrayList<>(lists[TYPE_SC]);
        all.addAll(lists[TYPE_FC]);
        return all;
    }

    /** first account that is not locked, else the first account, else null */
    public UserDetailInfo getAvailableFirstAccount() {
        List<UserDetailInfo> all = getAllAccountList();
        for (UserDetailInfo d : all) {
            if (!d.isLOCKED()) {
                return d;
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    /** the selected account of a type (null when the user has none of that type) */
    public UserDetailInfo getCurrentAccount(int type) {
        if (type < 0 || type >= TYPE_COUNT || lists[type].isEmpty()) {
            return null;
        }
        int index = selected[type];
        if (index < 0 || index >= lists[type].size()) {
            index = 0;
        }
        return lists[type].get(index);
    }

    /** account number of the account chosen last */
    public String getCurrentAccount() {
        UserDetailInfo detail = getCurrentAccount(currentType);
        return detail == null ? LoginAC : detail.getAC();
    }

    /** makes the given account (matched by type, branch and number) the selected one of its type */
    public boolean mapAccount(UserDetailInfo account) {
        if (account == null) {
            return false;
        }
        int type = typeIndex(account.getTYPE());
        List<UserDetailInfo> list = lists[type];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isEqual(account)) {
                selected[type] = i;
                currentType = type;
                if (currentUDI.length == TYPE_COUNT) {
                    currentUDI[type] = list.get(i);
                }
                return true;
            }
        }
        return false;
    }

    public UserDetailInfo getSelectSCUserDetailInfo() {
        return getCurrentAccount(TYPE_SC);
    }

    public UserDetailInfo getSelectFCUserDetailInfo() {
        return getCurrentAccount(TYPE_FC);
    }

    public UserDetailInfo getSelectGCUserDetailInfo() {
        return getCurrentAccount(TYPE_GC);
    }

    public UserDetailInfo getSelectECUserDetailInfo() {
        return getCurrentAccount(TYPE_EC);
    }

    /** same user: same ID, login branch and login account */
    public boolean isEqualTo(UserInfo other) {
        return other != null && TextUtils.equals(ID, other.ID) && TextUtils.equals(LoginBID, other.LoginBID)
                && TextUtils.equals(LoginAC, other.LoginAC);
    }

    /** logged in with an account number (not with an ID) */
    public boolean isAccountLogin() {
        int type = ACCInfo.getInstance().getLoginType();
        return type == 5 || type == 6 || type == 8;
    }

    public boolean isLogin() {
        return loginStatus;
    }

    public void setLoginStatus(boolean value) {
        loginStatus = value;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean value) {
        first = value;
    }

    public String getID() {
        return ID;
    }

    public void setID(String value) {
        ID = value == null ? "" : value;
    }

    public String getPersonalID() {
        return PersonalID;
    }

    public void setPersonalID(String value) {
        PersonalID = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        Name = value;
    }

    public String getPWD() {
        return PWD;
    }

    public void setPWD(String value) {
        PWD = value;
    }

    public String getPWDTYPE() {
        return PWDTYPE;
    }

    public void setPWDTYPE(String value) {
        PWDTYPE = value;
    }

    public String getKEY() {
        return KEY;
    }

    public void setKEY(String value) {
        KEY = value;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String value) {
        IP = value;
    }

    public String getLoginAC() {
        return LoginAC;
    }

    public void setLoginAC(String value) {
        LoginAC = value;
    }

    public String getLoginBID() {
        return LoginBID;
    }

    public void setLoginBID(String value) {
        LoginBID = value;
    }

    public String getCACODE() {
        return CACODE;
    }

    public void setCACODE(String value) {
        CACODE = value;
    }

    public String getCAPWD() {
        return CAPWD;
    }

    public void setCAPWD(String value) {
        CAPWD = value;
    }

    public String getCATYPE() {
        return CATYPE;
    }

    public void setCATYPE(String value) {
        CATYPE = value;
    }

    public String getBIRTHDAY() {
        return BIRTHDAY;
    }

    public void setBIRTHDAY(String value) {
        BIRTHDAY = value;
    }

    public String getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(String value) {
        certStatus = value;
    }

    public String getRestrictOsfQuotationMarket() {
        return restrictOsfQuotationMarket;
    }

    public void setRestrictOsfQuotationMarket(String value) {
        restrictOsfQuotationMarket = value;
    }

    public HashMap<String, String> getOsfMarketSigningStatus() {
        return osfMarketSigningStatus;
    }

    public void setOsfMarketSigningStatus(HashMap<String, String> value) {
        osfMarketSigningStatus = value;
    }

    /** selects the given account of a type */
    public void setSelectDetailInfo(int type, UserDetailInfo detail) {
        if (type < 0 || type >= TYPE_COUNT || detail == null) {
            return;
        }
        int index = lists[type].indexOf(detail);
        if (index < 0) {
            for (int i = 0; i < lists[type].size(); i++) {
                if (lists[type].get(i).isEqual(detail)) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            selected[type] = index;
            currentType = type;
            if (currentUDI.length == TYPE_COUNT) {
                currentUDI[type] = lists[type].get(index);
            }
        }
    }

    /**
     * Orders each type's accounts by the user's saved sequence (entries TYPE+BID+AC) and selects
     * the first account of each type again.
     */
    public void resetSelectedAccountIndex(List<String>[] sequences) {
        if (sequences == null) {
            return;
        }
        for (int type = 0; type < TYPE_COUNT && type < sequences.length; type++) {
            final List<String> order = sequences[type];
            if (order == null || order.isEmpty()) {
                continue;
            }
            java.util.Collections.sort(lists[type], new java.util.Comparator<UserDetailInfo>() {
                @Override
                public int compare(UserDetailInfo a, UserDetailInfo b) {
                    return rank(order, a) - rank(order, b);
                }
            });
            selected[type] = 0;
            if (currentUDI.length == TYPE_COUNT) {
                currentUDI[type] = lists[type].isEmpty() ? null : lists[type].get(0);
            }
        }
    }

    static int rank(List<String> order, UserDetailInfo d) {
        int i = order.indexOf(d.getTYPE() + d.getBID() + d.getAC());
        return i < 0 ? Integer.MAX_VALUE / 2 : i;
    }
}
