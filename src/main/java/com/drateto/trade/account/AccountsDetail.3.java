package com.drateto.trade.account;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import java.net.URLEncoder;
import java.util.Hashtable;

public class AccountsDetail extends BaseFragment implements ITPLoginCallBack,
        AccountDialog.AccountDialogListener, IActiveMessage, AccountDialog.OnConfirmListener, AccountDialog.OnCancelListener, AccountWebView.onSTKCalendarListener, AccountWebView.onPageFinishedListener, NewAccountPopupWindowManager.NewAccountPopupWindowListener {



    protected UserGroup userGroup;

    protected ACCInfo accInfo;
    protected TPLibAdapter tpLibAdapter;
    protected AccountVariable accountVariable;
    protected AccountWebView accountWebView;
    private AccountDialog dialog;
    protected Handler handler;

    protected Parameter parameter;
    protected View contentView;
    protected STKItem stockItem;
    protected JSONCollection jsonCollection;




    /**
     * Sends a price change for one order row. Password checks come first, then price, then the
     * TradeInfo build, optional signing, and the send. Every rejection posts message 28 and
     * returns before anything is sent. data needs at least 11 entries, and more per product: SKIS
     * 13, TCS 12, FSC and KTDS 15, ESUN 19, MLS 14.
     */
    final void doChangeSOStock(final Context context,final View view, final String[] data) {
        final String keyUserID ="TWPD";
        final String preferenceKey = TPUtil.getSQLiteKey(keyUserID, userGroup.getMapUserInfo().getID());
        final CheckBox cbxRemember = (CheckBox) view.findViewById(R.id.CB_TPWD);//交易密码记住
        final EditText tpwd = accountWebView.getFOAlterPricePassword(view); // 交易密码
        final boolean hideDialog = DB_Utility.checkTradePwDialogHide(
                context, userGroup.getMapUserInfo().getID());// 密碼顯示設定
        // A password is required when TPWD is on and the dialog is shown, or whenever CAPWD is on.
        // An empty field stops the order here.
        if ((TPParameters.getInstance().getTPWD() != 0 && !hideDialog)
                || TPParameters.getInstance().getCAPWD() != 0) {
            if (tpwd.getText().length() <= 0) {
                handler.sendMessage(handler.obtainMessage(
                        28, ACCInfo.getMessage("A_TPPWD_W")));
                return;
            }
        }
        // 密碼勾選設定
        if (TPParameters.getInstance().getTPWD() != 0 && !hideDialog) {
            if (cbxRemember != null && cbxRemember.isChecked()) {
                DB_Utility.setPreference(activity, preferenceKey, tpwd
                        .getText().toString().getBytes());
            } else {
                DB_Utility.deletePreference(activity, preferenceKey);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0 ){
            // A mismatch against the stored password rejects the order before any TradeInfo is
            // built.
            if (!tpwd.getText().toString().equals(DB_Utility.getPassword(activity, accInfo.getTPProdID(),
                    userGroup.getMapUserInfo().getID()))) {
                handler.sendMessage(handler.obtainMessage(
                        28, ACCInfo.getMessage("A_CAPWD_W")));
                return;
            }
            // Leaving the box unchecked does not clear a CAPWD stored earlier.
            if (cbxRemember != null) {
                if (cbxRemember.isChecked())
                    userGroup.getMapUserInfo().setCAPWD(
                            tpwd.getText().toString());

            }
        }
        // Known labels become order codes. Any other text must be a non-negative number.
        String orderprice = ((EditText) view.findViewById(R.id.ET_ChangePrice)).getText().toString().trim();
        if (orderprice.equals("市價"))
            orderprice = "M";
        else if (orderprice.equals("範圍市價"))
            orderprice = "N";
        else if (orderprice.equals("跌停"))
            orderprice = "#1";
        else if (orderprice.equals("平盤"))
            orderprice = "#5";
        else if (orderprice.equals("漲停"))
            orderprice = "#9";

        else if (orderprice.length() <= 0 || Double.parseDouble(orderprice) < 0) {
            handler.sendMessage(handler.obtainMessage(
                    28, ACCInfo.getMessage("FO_ALERTPRICE_W")));
            return;
        }
        TradeInfo trade = null;
        if (!orderprice.equals("")) {
            trade = new TradeInfo();
            trade.setStockID(data[1]);
            trade.setOriginalVol(data[2]);
            trade.setChangeVol(data[3]);
            trade.setUnit(data[4]);
            trade.setPrice(data[8]);
            trade.setORDERNO(data[9]);
            trade.setONO(data[10]);
            trade.setORDERPRICE(orderprice);

            if (tpwd != null) {
                trade.setTPpwd(tpwd.getText().toString().trim());
            }

            // With the dialog hidden, the remembered password replaces whatever the field holds.
            // Its key matches preferenceKey above.
            if (hideDialog) {
                String tpwdStr = IOUtility.readString(DB_Utility
                        .getPreference(activity, TPUtil.getSQLiteKey(
                                keyUserID, userGroup.getMapUserInfo().getID())));
                trade.setTPpwd(tpwdStr);
            }
            if (TPParameters.getInstance().isCERT64()) {
                trade.setCERT64(AccountUtility.getCERT64(activity,
                        userGroup.getMapUserInfo()));
            }
            String ou = FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(),
                    userGroup.getMapUserInfo().getID());
            trade.setOU(ou);

            // One SN is built and passed to both the signing data and the telegram, so both carry
            // the same value.
            String SN = "G:" + ACCInfo.getInstance().getTPProdID()
                    + CommonInfo.getSimpleSN();
            String sign = "";
            // Signing runs only when the selected account needs CA. Otherwise sign stays "" and
            // the trade goes out unsigned.
            if (userGroup.getMapUserInfo().getSelectSCUserDetailInfo()
                    .isNeedCA()) { // NeedCA == true
                // With a RAWSP template, signing goes through it. Without one, raw data is built
                // per product below.
                if (TPParameters.getInstance().getRAWSP() != null) {

                    Hashtable hashtableRAWSP = TPParameters.getInstance()
                            .getRAWSP();
                    Hashtable<String, String> hashTBLDATA;
                    hashTBLDATA = TPUtil.setupRAWDATA(activity, hashtableRAWSP, trade,
                            userGroup.getMapUserInfo(),
                            accInfo.getTPProdID(), "G:"
                                    + accInfo.getTPProdID(), SN,
                            CommonInfo.getUserAgent(), PhoneInfo.imei,
                            CommonInfo.margin);
                    // On failure, message 26 is posted but the flow continues, with sign still "".
                    try {
                        sign = TPParameters.getInstance().getRAWSP_String(
                                hashTBLDATA);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(
                                26, e.getMessage()));
                        e.printStackTrace();
                    }
                    accountWebView.formatSign(trade, sign);
                } else {
                    // These fields are common to all products. The product branches below add to
                    // them or override them; SKIS, for example, replaces odoserial with data[11].
                    RawDataObj raw_data = new RawDataObj();

                    raw_data.setAccount_type(userGroup.getMapUserInfo()
                            .getSelectSCUserDetailInfo().getTYPE()); // account_type

                    raw_data.setAccount_BID(userGroup.getMapUserInfo()
                            .getSelectSCUserDetailInfo().getBID()); // account_BID

                    raw_data.setAccount_AC(userGroup.getMapUserInfo()
                            .getSelectSCUserDetailInfo().getAC()); // account_AC

                    raw_data.setAccount_ID(userGroup.getMapUserInfo().getID()); // account_ID

                    raw_data.setAccount_ip(userGroup.getMapUserInfo().getIP()); // account_ip

                    raw_data.setStock_odo(data[9]);
                    raw_data.setStock_odoserial(data[10]);
                    raw_data.setStock_pricce(orderprice);

                    raw_data.setAccount_PW(userGroup.getMapUserInfo().getPWD()); // Account_PW
                    if (accInfo.getTPProdID().equals("MLS")) {
                        raw_data.setCNT(data[11]);
                        raw_data.setSEQNO_F(data[12]);
                        raw_data.setSEQNO_L(data[13]);

                        // data[15] of "3" gives market "06", and any other value gives "01". A
                        // shorter row leaves the market unset.
                        if (data.length > 15) {
                            if(data[15].equals("3")) {
                                raw_data.setMarket("06");
                            } else {
                                raw_data.setMarket("01");
                            }
                        }

                        // Values outside "1" to "3", or a missing data[16], leave stock_market
                        // unset.
                        if(data.length > 16) {
                            if (data[16].equals("1")) {
                                raw_data.setStock_market("S_MARKET_NORMAL");
                            } else if (data[16].equals("2")) {
                                raw_data.setStock_market("S_MARKET_SHARE");
                            } else if (data[16].equals("3")) {
                                raw_data.setStock_market("S_MARKET_AFTER");
                            }
                        }

                    } else if (accInfo.getTPProdID().equals("SKIS")) {
                        raw_data.setStock_odo(data[9]);
                        raw_data.setStock_odoserial(data[11]);
                        raw_data.setStock_market(data[12]);

                    } else if (accInfo.getTPProdID().equals("TCS")) {
                        raw_data.setStock_market(data[11]); // Stock_Market
                        raw_data.setstock_unit(data[4]); // stock_unit
                        raw_data.setStock_pricce(orderprice); // stock_abpricce
                        raw_data.setAccount_ENumber(userGroup.getMapUserInfo()
                                .getSelectSCUserDetailInfo().getENumber());
                    } else if (accInfo.getTPProdID().equals("FSC")) {
                        raw_data.setStock_market(data[11]);
                        raw_data.setTrade_date(data[12]);
                        raw_data.setStock_odoserial(data[13]);
                        raw_data.setStock_odo(data[14]);
                        raw_data.setStock_pricce(orderprice); // stock_abpricce
                    } else if (accInfo.getTPProdID().equals("ESUN")) {
                        // ESUN takes the field text as typed, so a label such as 市價 reaches raw
                        // data unconverted. data[12] and data[14] must be integer text or parseInt
                        // throws.
                        raw_data.setSo_Change_Price(((EditText) view.findViewById(R.id.ET_ChangePrice)).getText().toString().trim());
                        raw_data.setStock_id(data[1]);//CONTENT_FIELD_STOCKID
                        raw_data.setStock_original_ordersum(Integer.valueOf(data[2]));//CONTENT_FIELD_ORIGINAL_VOL
                        raw_data.setstock_unit(data[4]);//CONTENT_FIELD_UNIT
                        raw_data.setStock_odo(data[9]);// CONTENT_FIELD_ORDER_NUMBER
                        raw_data.setTrade_date(data[11]);//CONTENT_FIELD_TRADE_DATE
                        raw_data.setSTATE(Integer.parseInt(data[12]));//CONTENT_FIELD_STATE
                        raw_data.setStock_market(data[13]);//CONTENT_FIELD_MARKET
                        raw_data.setStock_tradetype(Integer.parseInt(data[14]));//CONTENT_FIELD_TRADETYPE
                        raw_data.setStock_bs(data[15].equals("B") ? 1:0);//CONTENT_FIELD_BS
                        raw_data.setSo_Price_Type(data[16]);//CONTENT_FIELD_PRICETYPE
                        raw_data.setStock_original_price(data[17]);//CONTENT_FIELD_ORIGINAL_PRICE
                        raw_data.setSo_Orcn(data[18]);//CONTENT_FIELD_ORCN
                    } else if (accInfo.getTPProdID().equals("KTDS")) {
                        // KTDS maps "0" and "2" to names and keeps any other market value as
                        // given.
                        raw_data.setStock_market(data[11]);
                        if(raw_data.getStock_market().equals("0"))
                            raw_data.setStock_market("S_MARKET_NORMAL");
                        if(raw_data.getStock_market().equals("2"))
                            raw_data.setStock_market("S_MARKET_SHARE");
                        raw_data.setTrade_date(data[12]);
                        raw_data.setStock_odoserial(data[13]);
                        raw_data.setStock_odo(data[14]);
                    }

                    // The raw data reaches getRawData through a static field, so it must be
                    // assigned right before that call and is shared across callers.
                    RawDataExceptions.raw_data = raw_data;
                    String[] rawDatas = RawDataExceptions.getRawData(activity,
                            accInfo.getTPProdID(), "A", CommonInfo.margin);
                    new Base64();

                    trade.setCertID(CertificateUtility.getCertSerial(activity,
                            accInfo.getTPProdID(), userGroup.getMapUserInfo()
                                    .getID()));
                    trade.setCACN(CertificateUtility.getCN(activity, accInfo
                            .getTPProdID(), userGroup.getMapUserInfo().getID()));
                    ou = FS_DB_Utility.getFSOU(activity,
                            accInfo.getTPProdID(), userGroup.getMapUserInfo()
                                    .getID());
                    trade.setOU(ou);

                    // rawDatas[0] is replaced with the trade-filled string before signing, and
                    // that replaced string is what signIn signs.
                    rawDatas[0] = TradeHelper.setupRawData(trade,
                            rawDatas);
                    FS_DB_Utility.setOldGCCAbyID(activity,
                            accInfo.getTPProdID(), userGroup.getMapUserInfo()
                                    .getID());
                    // A signing failure is only logged. SignCA stays unset and the telegram below
                    // is still sent.
                    try {
                        sign = CertificateUtility
                                .signIn(
                                        activity,
                                        accInfo.getTPProdID(),
                                        userGroup.getMapUserInfo().getID(),
                                        rawDatas[0],
                                        TPParameters.getInstance().getP7() == 1);
                        trade.setSignCA(sign);
                        Logger.debug("S2=pid==" + accInfo.getTPProdID()
                                + "\nuid==" + userGroup.getMapUserInfo().getID()
                                + "\ndata==" + rawDatas[0] + "\nsign==" + trade.getSignCA()
                                + "\r\n" + CommonInfo.margin);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("S2=pid==" + accInfo.getTPProdID()
                                + "\nuid==" + userGroup.getMapUserInfo().getID()
                                + "\ndata==" + rawDatas[0] + "\r\n"
                                + accountVariable.margin + "\r\n"
                                + e.getMessage());
                    }
                }
            }

            // The last argument is user 0's ID, while the other fields come from the mapped user.
            String com = TPTelegram.doTradeAlterPrice(
                    userGroup.getMapUserInfo(), trade, SN,
                    PhoneInfo.imei, CommonInfo.margin, "G:"
                            + accInfo.getTPProdID(), userGroup.getUser(0).getID());
            sendSubPageCommand(com, null, true, false);

        } else {
            handler.sendMessage(handler.obtainMessage(
                    28, ACCInfo.getMessage("FO_ALERTPRICE_W")));
        }

    }



    /**
     * Needs dialog to be set first, which preapareQueryDialog does.
     */
    private void executeQueryWithKPPARAM(String BID, String AC, String holderID) {
        dialog.executeQueryWithKPPARAM(BID, AC, holderID);
    }





    /**
     * The account index follows the tab: 期權 uses 1, overseas futures 3, 港股 or overseas stock 2,
     * and anything else 0.
     */
    private String getAccountString() {
        UserInfo user = UserGroup.getInstance().getMapUserInfo();
        UserDetailInfo accInfo = user.getCurrentAccount(0);
        if (parameter.tab.equals("期權"))
            accInfo = user.getCurrentAccount(1);
        else if (parameter.tab.equals(AccountHelper.TAB_OFUTURES))
            accInfo = user.getCurrentAccount(3);
        else if (parameter.tab.equals("港股") || parameter.tab.equals(AccountHelper.TAB_OSTOCK))
            accInfo = user.getCurrentAccount(2);
        // BID and AC are joined with no separator. For example, "9A00" and "1234567" give
        // "9A001234567".
        String BA = accInfo.getBID() + accInfo.getAC();

        return BA;
    }

    private String getDisplayAccountUserName() {
        int mode = getTabMode();
        // Returns "" when the current tab mode has no last mapped account.
        if (userGroup.getLastMapAccount(mode) == null) {
            return "";
        }
        UserDetailInfo lastAccount = userGroup.getLastMapAccount(mode);
        UserInfo user = userGroup.getUserInfoByUserDetailInfo(lastAccount);
        String showName = lastAccount.getUserShowName(user.getName());
        Logger.debug("getDisplayAccountUserName(" + mode + ") == user:" + user.getID() + "; account:"
                + lastAccount.getBID() + "-" + lastAccount.getAC());
        return showName;
    }

    protected String pageCommand;
    protected String accountNo;



    /**
     * The tab is stored under "thi" and defaults to 證券 when absent.
     */
    public static String getTabPreference(Context context) {
        String tab = "證券";
        SharePreferenceManager shareManager = new SharePreferenceManager(context);
        shareManager.loadPreference("thi", Context.MODE_PRIVATE);
        tab = shareManager.getString("thi", "證券");
        return tab;
    }




    private AccountsObject ACO = null;

    /**
     * Rewrites pageCommand's ID, BID, AC, PWD, PWDU and DATA entries with the current account's
     * values. It does nothing when the tab mode has no mapped account.
     */
    private void handleAccountCommand() {
        int mode = getTabMode();
        if(userGroup.getLastMapAccount(mode) == null) {
            return;
        }
        String AC = userGroup.getLastMapAccount(mode).getAC();
        String BID = userGroup.getLastMapAccount(mode).getBID();
        // Prefer the personal ID and fall back to the user ID when it is empty.
        String ID = TextUtils.isEmpty(userGroup.getUserInfoByUserDetailInfo(userGroup.getLastMapAccount(mode)).getPersonalID()) ?
                userGroup.getUserInfoByUserDetailInfo(userGroup.getLastMapAccount(mode)).getID() : userGroup.getUserInfoByUserDetailInfo(userGroup.getLastMapAccount(mode)).getPersonalID();
        String pwd = userGroup.getMapUserInfo().getPWD();
        String accstr = BID+AC;
        String command = pageCommand;
        // Entries are split on "," unless the command contains ";". The rebuilt command is always
        // joined with ",", whatever the input separator was.
        String commandArray[] = pageCommand.split(",");
        if(command.contains(";")){
            commandArray = command.split(";");
        }

        String str = "";
        boolean isACChanged = false;
        for (int i = 0; i < commandArray.length; i++) {
            if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].startsWith("ID=")) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + ID;
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].indexOf("BID") >= 0) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + BID;
                if (separateStr.length > 1) {
                    // The BID variable takes the old value from the command, so the DATA rewrite
                    // below can find the old BID+AC and swap in accstr. This only works when the
                    // BID and AC entries come before the DATA entry.
                    BID = separateStr[1];
                }
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].indexOf("AC") >= 0) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + AC;
                if (separateStr.length > 1) {
                    // An AC entry that already equals the current account ends the method with
                    // nothing rewritten, and pageCommand stays as it was.
                    isACChanged = !TextUtils.equals(separateStr[1], AC);
                    if (!isACChanged) {
                        return;
                    }
                    AC = separateStr[1];
                }
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].startsWith("PWD=")) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + pwd;
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].startsWith("PWDU=")) {
                String separateStr[] = commandArray[i].split("=");
                // PWDU carries the password URL-encoded; PWD carries it as is.
                commandArray[i] = separateStr[0] + "=" + URLEncoder.encode(pwd);
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].startsWith("DATA")) {
                commandArray[i] = commandArray[i].replace(BID + AC, accstr);
            }

            if (!TextUtils.isEmpty(commandArray[i])) {
                str += "," + commandArray[i];
            }
        }

        // Drop the leading comma and add a trailing one. For example, entries "A=1" and "B=2"
        // become "A=1,B=2,". Empty entries were skipped above.
        str = str.replaceFirst(",", "");
        str += ",";
        this.pageCommand = str;
        // The rebuilt command goes to the web view's page info when present, otherwise to
        // jsonCollection.
        if(accountWebView != null  && accountWebView.getPageInfo() != null) {
            accountWebView.getPageInfo().command = pageCommand;
        } else {
            if(jsonCollection != null) {
                jsonCollection.PageCommand = pageCommand;
            }
        }
    }

    /**
     * Fixed codes match by prefix, so "W2001X" counts. ALTER_COMMAND_LIST entries must match the
     * whole command, ignoring case.
     */
    private boolean isAlterCommand(String command) {
        boolean isAlterCommand = false;

        if (command.startsWith("W2001") || command.startsWith("W2002") || command.startsWith("W2003")
                || command.startsWith("W2011") || command.startsWith("W2012") || command.startsWith("W2013")
                || command.startsWith("W2601") || command.startsWith("W2602")
                || command.startsWith("W2701") || command.startsWith("W2702")) {
            isAlterCommand = true;
        }
        String alterCommandList = ACCInfo.getMessage("ALTER_COMMAND_LIST");
        if(!isAlterCommand && !TextUtils.isEmpty(alterCommandList)) {
            String[] alterList = alterCommandList.split(",");
            for(String alterCommand : alterList) {
                if(alterCommand.equalsIgnoreCase(command)) {
                    isAlterCommand = true;
                    break;
                }
            }
        }
        return isAlterCommand;
    }

    /**
     * A null item is not non-limit. It is non-limit when both limits are empty, the up limit
     * starts with 9999 or 9995 while the down limit is 0.01, both limits are "0", or the market
     * type is "06".
     */
    private boolean isNonLimitStock(STKItem item) {
        boolean isNonLimit = false;
        if(item != null) {
            String upLimit = item.upPrice;
            String downLimit = item.downPrice;
            if ((TextUtils.isEmpty(upLimit) && TextUtils.isEmpty(downLimit))
                    || ((upLimit.startsWith("9999") || upLimit.startsWith("9995")) && downLimit.equals("0.01"))
                    || (upLimit.equals("0") && downLimit.equals("0"))
                    || (item.marketType.equals("06"))) {
                isNonLimit = true;
            }
        }
        return isNonLimit;
    }

    private void preapareQueryDialog() {
        // 重查相關
        final AccountVariable accountVariable = new AccountVariable();
        accountVariable.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        accountVariable.os = "G:" + CommonInfo.getUserAgent();
        accountVariable.imei = PhoneInfo.imei;
        accountVariable.margin = CommonInfo.margin;
        accountVariable.setHKType(CommonInfo.HKType);
        accountVariable.setCNType(CommonInfo.CNType);
        accountVariable.setUSType(CommonInfo.USType);

        // ACO is passed as it stands.
        dialog = new AccountDialog(tpLibAdapter.TLHelper, ACO, accountVariable);

        dialog.setAccountDialogListener(this);
        dialog.setOnConfirmListener(this);
        dialog.setOnCancelListener(this);
    }

    /**
     * Merges into the kept stockItem, creating it on the first push, then posts message 34.
     */
    private void pushStockData(STKItem item) {
        if(stockItem == null) {
            stockItem = new STKItem();
        }
        STKItemUtility.updateItem(stockItem, item);

        handler.sendEmptyMessage(34);
    }

}
