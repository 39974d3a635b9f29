package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Merges the telegram's account lines into UserGroup. If any line carries a non-empty tag-6 ID,
 * the accounts are merged and saved. Otherwise they are reconciled against previously saved
 * accounts.
 */
public class W7011 extends BaseTPParser {
    /**
     * Never reset to false, so once set it stays true for later telegrams parsed by the same
     * instance.
     */
    private boolean isQtypeone = false;
    HashMap<String, UserInfo> userInfoById;
    HashMap<String, UserDetailInfo> accountsByKey;

    private void load_acc_data(android.content.Context context) {
        SharePreferenceManager sharePreference = new SharePreferenceManager(context);
        sharePreference.loadPreference();

        UserGroup group = UserGroup.getInstance();
        UserInfo userInfo = group.getUser(0);
        String accountBuffer = sharePreference.getString("MultiAccount_ESUN" + userInfo.getID(), "");

        // Each record is "BID,AC,TYPE,Y|N,Y|N,ID,Y|N;" in the same order save_acc_data writes. A
        // record with fewer than seven fields throws ArrayIndexOutOfBoundsException.
        String[] accountGroup = accountBuffer.split(";");
        String[] item;
        UserInfo tempUserInfo = new UserInfo();

        // Required because "".split(";") yields one empty record, which would fail at item[1].
        if (accountBuffer.equals("")) {
            return;
        }

        for (int i = 0; i < accountGroup.length; i++) {
            item = accountGroup[i].split(",");

            UserDetailInfo tempDetailInfo = new UserDetailInfo();
            tempDetailInfo.setBID(item[0]);
            tempDetailInfo.setAC(item[1]);
            tempDetailInfo.setTYPE(item[2]);
            tempDetailInfo.setNeedCHPWD(item[3].equals("Y") ? true : false);
            tempDetailInfo.setISLOCKED(item[4].equals("Y") ? true : false);
            tempDetailInfo.setID(item[5]);
            tempDetailInfo.setHiddenStatus(item[6]);
            // The key is TYPE+AC, for example "F"+"12345" gives "F12345". A later record with the
            // same key replaces the earlier one.
            accountsByKey.put(tempDetailInfo.getTYPE() + tempDetailInfo.getAC(), tempDetailInfo);
        }
    }

    private void save_acc_data(android.content.Context context) {
        UserDetailInfo tempUser = null;
        String accountBuffer = "";

        SharePreferenceManager sharePreference = new SharePreferenceManager(context);
        sharePreference.loadPreference();

        UserGroup group = UserGroup.getInstance();
        String id = group.getUser(0).getID();

        List<UserDetailInfo> tempAccList = group.getAllAccountList();

        for (Iterator<UserDetailInfo> iterator = tempAccList.iterator(); iterator.hasNext(); ) {
            tempUser = iterator.next();

            // Accounts under the main user's own ID are not persisted; only accounts of other IDs
            // are saved.
            if (tempUser.getID().equals(id)) {
                continue;
            }

            // Every record ends with ";". split(";") drops the trailing empty piece, so
            // load_acc_data reads back exactly these records.
            accountBuffer += tempUser.getBID() + "," + tempUser.getAC() + "," + tempUser.getTYPE() + ","
                    + (tempUser.isNeedCHPWD() ? "Y" : "N") + "," + (tempUser.isLOCKED() ? "Y" : "N") + "," + tempUser.getID()
                    + "," + (tempUser.isHiddenAccount() ? "Y" : "N") + ";";
        }

        sharePreference.putString("MultiAccount_ESUN" + id, accountBuffer);
    }

    /**
     * Groups details by ID in userInfoById. An account whose AC already exists in the same type
     * list for that ID is dropped, so the first one wins. A new entry takes its login AC/BID from
     * its first detail and copies PWD, IP and CATYPE from user 0.
     */
    protected void addAccountToUser(UserDetailInfo detail) {
        UserInfo userInfo = new UserInfo();
        String tempID = detail.getID();

        UserGroup group = UserGroup.getInstance();
        UserInfo tempInfo = group.getUser(0);

        if (this.userInfoById.containsKey(tempID)) {
            boolean isExist = false;
            int accountType = getAccountTypeCode(detail);
            for (UserDetailInfo userDetailInfo : userInfoById.get(tempID).getUserList(accountType)) {
                if (userDetailInfo.getAC().equals(detail.getAC())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                userInfoById.get(tempID).addUserDetailInfo(detail);
            }
            return;
        }

        userInfo.addUserDetailInfo(detail);
        userInfo.setID(tempID);
        userInfo.setPersonalID(tempID);
        userInfo.setLoginAC(detail.getAC());
        userInfo.setLoginBID(detail.getBID());
        userInfo.setPWD(tempInfo.getPWD());
        userInfo.setIP(tempInfo.getIP());
        userInfo.setCATYPE(tempInfo.getCATYPE());
        userInfoById.put(tempID, userInfo);
    }

    /**
     * Locked accounts are added after all unlocked ones. As a result, a new ID's login AC/BID come
     * from an unlocked account when one exists, and for a duplicate AC the unlocked entry is kept.
     */
    protected void mergeAccounts(UserInfo userInfo) {
        List<UserDetailInfo> lockedAccountList = new ArrayList<UserDetailInfo>();

        for (UserDetailInfo accountInfo : userInfo.getAllAccountList()) {
            accountInfo.setHiddenStatus("Y"); // 預設為隱藏帳戶

            if (accountInfo.isLOCKED()) {
                lockedAccountList.add(accountInfo); // 鎖定帳戶最後處理
                continue;
            }
            addAccountToUser(accountInfo);
        }
        // 處理鎖定帳戶
        for (UserDetailInfo accountInfo : lockedAccountList) {
            addAccountToUser(accountInfo);
        }

        commitUserInfos();
    }

    /**
     * Saved accounts whose TYPE+AC no longer appears in the telegram are dropped. Matched accounts
     * that are now locked become locked and hidden. The survivors are then grouped and committed.
     */
    protected void reconcileSavedAccounts(UserInfo userInfo) {
        for (Iterator<String> keyIterator = this.accountsByKey.keySet().iterator(); keyIterator.hasNext(); ) {
            String key = keyIterator.next();
            boolean hasMatched = false;
            if (!key.isEmpty()) {
                UserDetailInfo temp = this.accountsByKey.get(key);
                for (UserDetailInfo tempUserInfo : userInfo.getAllAccountList()) {
                    String tempKey = tempUserInfo.getTYPE() + tempUserInfo.getAC();

                    if (tempKey.equals(key)) {
                        hasMatched = true;

                        if (tempUserInfo.isLOCKED()) {
                            temp.setISLOCKED(true);
                            temp.setHiddenStatus("Y"); // 鎖定帳戶改為隱藏
                        }
                        break;
                    }
                } // end of inner foreach
                if (!hasMatched) {
                    // Removal goes through the iterator, because removing from the map directly
                    // during iteration throws ConcurrentModificationException.
                    keyIterator.remove(); // 帳戶已不存在，移除舊有資料
                }
            } else {
                keyIterator.remove();
            }
        }

        for (String key : accountsByKey.keySet()) {
            UserDetailInfo userDetailInfo = accountsByKey.get(key);
            userDetailInfo.setNeedCA(true);
            addAccountToUser(userDetailInfo);
        }

        commitUserInfos();
    }

    /**
     * Tags: 1 BID, 2 AC, 3 TYPE, 4 need-change-password, 5 locked, 6 ID. The ID is not trimmed,
     * unlike the others. Any non-empty ID switches parseTelegram to merge mode.
     */
    protected UserDetailInfo parseAccountLine(UserInfo userInfo, String line) {
        UserDetailInfo udi;
        String[] strs = line.split("[|]>");
        udi = new UserDetailInfo();
        StringBuffer temp = new StringBuffer();
        udi.setNeedCA(true);

        for (int i = 0; i < strs.length; i++) {
            if (strs[i].length() > 0) {
                if (temp.length() > 0) {
                    temp.delete(0, temp.length());
                }
                temp.append(strs[i]);
                String pStr = temp.toString();

                if (pStr.startsWith("1")) {
                    udi.setBID(pStr.substring(1, pStr.length()).trim());
                } else if (pStr.startsWith("2")) {
                    udi.setAC(pStr.substring(1, pStr.length()).trim());
                } else if (pStr.startsWith("3")) {
                    udi.setTYPE(pStr.substring(1, pStr.length()).trim());
                } else if (pStr.startsWith("4")) {
                    udi.setNeedCHPWD(pStr.substring(1, pStr.length()).trim().equals("Y") ? true : false);
                } else if (pStr.startsWith("5")) {
                    udi.setISLOCKED(pStr.substring(1, pStr.length()).trim().equals("Y") ? true : false);
                } else if (pStr.startsWith("6")) {
                    String id = pStr.substring(1, pStr.length());
                    udi.setID(id);
                    if (!id.isEmpty()){
                        this.isQtypeone = true;
                    }
                }
            }
        }
        return udi;
    }

    /**
     * For each grouped ID, the matching group user is looked up. If it is the main user, the group
     * is updated directly. Otherwise, accounts missing from that user are appended, and a newly
     * locked state is copied onto an existing match.
     */
    protected void commitUserInfos() {
        UserInfo user;
        for (String id : userInfoById.keySet()) {
            if (!id.isEmpty()) {
                user = userInfoById.get(id);
                UserGroup group = UserGroup.getInstance();
                user.setLoginStatus(true);

                UserInfo tempUserInfo = group.findUserInfoByBidAndAc(id, user.getLoginBID(), user.getLoginAC());

                // 與主帳號 ID 相同，直接更新群組內容
                if (tempUserInfo.getID().equals(group.getUser(0).getID())) {
                    group.update(user, false);
                }
                // 否則將尚未存在的帳戶加入至所屬之使用者中
                else {
                    for (UserDetailInfo detail : user.getAllAccountList()) {
                        boolean hasFound = false;
                        int type = getAccountTypeCode(detail);

                        for (UserDetailInfo detailInner : tempUserInfo.getUserList(type)) {
                            if (detail.getAC().equals(detailInner.getAC())) {
                                hasFound = true;

                                if (detail.isLOCKED()) { // 帳戶變為鎖定狀態
                                    detailInner.setISLOCKED(true);
                                    detailInner.setHiddenStatus("Y");
                                }
                            }
                        }
                        if (!hasFound) {
                            tempUserInfo.addUserDetailInfo(detail);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the account type letter to a list index: F=1, G=2, E=3, I=4, anything else 0. A null
     * type throws NullPointerException in the switch.
     */
    protected int getAccountTypeCode(UserDetailInfo detail) {
        String type = detail.getTYPE();
        switch (type) {
            case "E":
                return 3;

            case "G":
                return 2;

            case "I":
                return 4;

            case "F":
                return 1;

            default:
                return 0;
        }
    }

    @Override
    public boolean parseTelegram(Context context, TPTelegramData telegramData, String telegram) {
        UserInfo temp = new UserInfo();
        UserInfo tempWork;

        String strs[] = telegram.split("\r\n");

        for (int i = 0; i < strs.length; i++) {
            Logger.debug(strs[i]);
            tempWork = new UserInfo();
            if (i == 0) {
                // The first line carries the check code as the second "|>" piece minus its tag.
                // For example, "|>0ABC" gives "ABC". A first line with no "|>" throws
                // ArrayIndexOutOfBoundsException.
                String[] s = strs[(i)].split("[|]>");
                String codePiece = s[1];
                String checkCode = codePiece.substring(1);

                ACCInfo.getInstance().ServerCHKCODE = checkCode;
                telegramData.serverCheckCode = checkCode;

            } else {
                temp.addUserDetailInfo(parseAccountLine(tempWork, strs[i]));
            }
        }
        // Recreated on every call, so groupings never carry over between telegrams.
        this.userInfoById = new HashMap<String, UserInfo>();
        if (this.isQtypeone){
            mergeAccounts(temp);
            save_acc_data(context);
        } else {
            this.accountsByKey = new HashMap<String, UserDetailInfo>();
            load_acc_data(context);
            reconcileSavedAccounts(temp);
        }
        telegramData.parse_funcID = telegramData.funcID;
        return true;
    }

}
