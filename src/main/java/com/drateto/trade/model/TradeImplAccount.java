package com.drateto.trade.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.account.AccountsV2UsingOneListView;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.trade.BaseImplAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The account side of the trade implementation (TradeImpl.account): hands each call to the
 * securities objects that hold the login state (UserGroup, ACCInfo, TPParameters) and to the
 * shared TPLibAdapter that runs the TP login.
 */
public class TradeImplAccount extends BaseImplAccount {

    private static final String SAVED_USERS = "TradeImplAccount_Users";

    private Activity activity;

    public TradeImplAccount(Activity activity) {
        this.activity = activity;
    }

    // TP_GET_SERVER (0): 以取得的主機回應開始 TP 登入流程；TP_RE_SHOW_DIALOG (1): 重新顯示登入畫面
    @Override
    public void runTPLoginFlow(int functionID, String stks) {
        TPLibAdapter.getInstance(activity).runTPLoginFlow(functionID, stks);
    }

    @Override
    public void setTPLibAdapterActivity(Activity act) {
        TPLibAdapter.getInstance(act).setActivity(act);
    }

    @Override
    public void clearTPLibAdapterFunction() {
        TPLibAdapter.getInstance().setTPFunction(null);
    }

    @Override
    public void clearTPLibAdapterINotifyLoginFunction() {
        TPLibAdapter.getInstance().setNotifyLoginFunction(null);
    }

    @Override
    public void ClearAllUserAndTPParametersData() {
        TPLibAdapter.getInstance().ClearAllUserAndTPParametersData();
    }

    @Override
    public void clearTabPreference(Context context) {
        AccountsV2UsingOneListView.clearTabPreference(context);
    }

    @Override
    public void forward(Context context, String commandCode, int transactionMode, String params) {
        if (context instanceof IFunction) {
            AccountDetailHelper.create((IFunction) context).forward(transactionMode, commandCode, params);
        }
    }

    /* ---------------- current user ---------------- */

    @Override
    public String getID() {
        return UserGroup.getInstance().getMapUserInfo().getID();
    }

    @Override
    public String getPWD() {
        return UserGroup.getInstance().getMapUserInfo().getPWD();
    }

    @Override
    public String getPersonalID() {
        return UserGroup.getInstance().getMapUserInfo().getPersonalID();
    }

    @Override
    public String getDisplayPersonalID(String personalID) {
        return TPUtil.getShowPersonalUID(personalID);
    }

    @Override
    public String getInputUserID() {
        return UserGroup.getInstance().getUserKeyInID();
    }

    @Override
    public boolean isAccountLogin() {
        return UserGroup.getInstance().getMapUserInfo().isAccountLogin();
    }

    @Override
    public String getKeyInBID() {
        return ACCInfo.getInstance().getKeyInBID();
    }

    @Override
    public String getKeyInAC() {
        return ACCInfo.getInstance().getKeyInAC();
    }

    // 已登入的用戶中是否有此 ID
    @Override
    public boolean hasUser(String tradeId) {
        for (UserInfo user : UserGroup.getInstance().getLoginUserList()) {
            if (TextUtils.equals(user.getID(), tradeId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getKey(String value) {
        return UserGroup.getInstance().getMapUserInfo(value).getKEY();
    }

    @Override
    public String getSubScribeAccounts() {
        return ACCInfo.getInstance().getSubscribeAccount();
    }

    /* ---------------- accounts ---------------- */

    @Override
    public boolean hasAccount(int type) {
        return UserGroup.getInstance().getUserAccount(type).length > 0;
    }

    // 無此類帳號時回傳 null
    @Override
    public String[] getUserAccount(int index) {
        String[] accounts = UserGroup.getInstance().getUserAccount(index);
        return accounts.length > 0 ? accounts : null;
    }

    @Override
    public String getAccountName(int type_id) {
        String[] names = UserGroup.getInstance().getUserAccountName(activity, type_id);
        return names.length > 0 ? names[0] : null;
    }

    @Override
    public String[][] getAccountsFuncList(String key) {
        return UserGroup.getInstance().getACO().getAccountsFuncList(key);
    }

    // 新增帳號一律走 TP 登入畫面(沒有另外的新增帳號畫面)
    @Override
    public boolean isNewAddAccount() {
        return false;
    }

    // 可申購時回傳帳務選單中「承銷申購」的指令代碼
    @Override
    public String getPurchaseCode(Context context, String culture) {
        if (!SubscriptionPrefectureData.CAN_BUY.equals(culture) || UserGroup.getInstance().getLoginUserList().isEmpty()) {
            return null;
        }
        AccountMenuHelper.MenuItem item = UserGroup.getInstance().getACO().getAccountMenuHelper().findMenuItemByName("承銷申購");
        return item == null || TextUtils.isEmpty(item.itemCommandCode) ? null : item.itemCommandCode;
    }

    /* ---------------- user group quote types (HKT/UST/SST) ---------------- */

    @Override
    public String getUserGroupHKT() {
        return UserGroup.getInstance().getACO().getValue("HKT");
    }

    @Override
    public String getUserGroupSST() {
        return UserGroup.getInstance().getACO().getValue("SST");
    }

    @Override
    public String getUserGroupUST() {
        return UserGroup.getInstance().getACO().getValue("UST");
    }

    /* ---------------- overseas quotation permission ---------------- */

    @Override
    public boolean hasOsfQuotePermission(String Exchange, boolean isToDelay) {
        return UserGroup.getInstance().hasOsfQuotationPermission(Exchange, !isToDelay);
    }

    @Override
    public List<String> getRestrictedOsfExchangeList(boolean isToTrade) {
        return UserGroup.getInstance().getMainUserRestrictOsfQuotationMarket(!isToTrade);
    }

    /* ---------------- TP parameters ---------------- */

    @Override
    public boolean isTrade3099() {
        return TPParameters.getInstance().getTrade3099() > 0;
    }

    @Override
    public int getFunc9902() {
        String value = TPParameters.getInstance().get("FUNC9902");
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getFunc9903() {
        return TPParameters.getInstance().getFunc9903();
    }

    @Override
    public Set<String> getTradeList() {
        return TPParameters.getInstance().getTradeList();
    }

    /* ---------------- app links, saved state ---------------- */

    // 外部 App 轉進來的資料 (含 DratetoAction 等參數)
    @Override
    public String getAccountUtilitySetIntentData(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    @Override
    public Bundle onSaveInstanceState(Context context, Bundle outState) {
        if (outState != null) {
            outState.putParcelableArrayList(SAVED_USERS, new ArrayList<UserInfo>(UserGroup.getInstance().getAllUserList()));
        }
        return outState;
    }

    @Override
    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        if (savedInstanceState == null || !UserGroup.getInstance().getAllUserList().isEmpty()) {
            return;
        }
        ArrayList<UserInfo> users = savedInstanceState.getParcelableArrayList(SAVED_USERS);
        if (users != null) {
            for (UserInfo user : users) {
                UserGroup.getInstance().add(user);
            }
        }
    }
}
