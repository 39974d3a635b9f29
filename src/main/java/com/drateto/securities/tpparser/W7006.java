package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

/**
 * Turns a one-line telegram into a single account detail, registers it as a logged-in user in the
 * shared UserGroup, and stores the server check code.
 */
public class W7006 extends BaseTPParser {

    private String ID;
    private android.content.Context context;

    /**
     * 解析以 |> 分隔的帳戶資料
     */
    private UserDetailInfo parseUserDetailInfo(final TPTelegramData telegramData, final String content) {
        UserDetailInfo detail;

        // Fields are split on the literal "|>", and each field starts with a one-digit tag. For
        // example, "|>0Name|>1A12" gives "", "0Name" and "1A12". The empty leading piece is
        // skipped.
        String[] strs = content.split("[|]>");
        detail = new UserDetailInfo();
        StringBuffer temp = new StringBuffer();

        for (int i = 0; i < strs.length; i++) {
            if (strs[i].length() > 0) {
                if (temp.length() > 0) {
                    temp.delete(0, temp.length());
                }
                temp.append(strs[i].trim());

                if (temp.toString().startsWith("0")) {
                    detail.setUSERNAME(temp.substring(1, temp.length()));
                } else if (temp.toString().startsWith("1")) {
                    detail.setID(temp.substring(1, temp.length()));
                    // Kept in a field so parseTelegram can pass it to setUserKeyInID. It stays
                    // unchanged if the line has no tag-1 field.
                    ID = temp.substring(1, temp.length()).toString();
                } else if (temp.toString().startsWith("2")) {
                    detail.setBID(temp.substring(1, temp.length()).trim());
                } else if (temp.toString().startsWith("3")) {
                    detail.setAC(temp.substring(1, temp.length()).trim());
                } else if (temp.toString().startsWith("4")) {

                    String s = temp.substring(1, temp.length()).trim();
                    ACCInfo.getInstance().ServerCHKCODE = s;
                    telegramData.serverCheckCode = s;

                }

            }
        }

        // The account type comes from the stored file, not from the telegram.
        detail.setTYPE(IOUtility.readString(IOUtility.loadFile(context, "FbsAddMultikeyAccountType")));

        return detail;
    }

    @Override
    public boolean parseTelegram(Context context, TPTelegramData telegramData, String telegram) {

        // Must be set before parseUserDetailInfo runs, because that method reads it.
        this.context = context;
        UserDetailInfo detail;
        String pw = "";

        UserInfo user = new UserInfo();

        String str[] = telegram.split("\r\n");

        // Only a telegram of exactly one line is handled. Any other line count adds no user but
        // still returns true.
        if (str != null && str.length == 1) {
            pw = IOUtility.readString(IOUtility.loadFile(context, "FbsAddMultikeyMP"));

            detail = parseUserDetailInfo(telegramData, str[0]);
            detail.setNeedCA(true);

            user.addUserDetailInfo(detail);
            user.initialAccount();
            UserGroup group = UserGroup.getInstance();
            group.setUserKeyInID(ID);
            group.setUserKeyInPW(pw);
            group.appendUIDAndPWToUserInfo(user, true);
            user.setLoginStatus(true);
            group.add(user);
        }

        return true;
    }

}
