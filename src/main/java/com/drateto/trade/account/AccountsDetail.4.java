package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.vote.widget.DratetoDialog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Account query fragment backed by an AccountWebView. It also drives the order change, delete and
 * volume dialogs and the best-five quote views used on those pages.
 */
public class AccountsDetail extends BaseFragment implements ITPLoginCallBack, AccountDialog.AccountDialogListener,
        IActiveMessage, AccountDialog.OnConfirmListener,
        AccountDialog.OnCancelListener, AccountWebView.onSTKCalendarListener,
        AccountWebView.onPageFinishedListener, NewAccountPopupWindowManager.NewAccountPopupWindowListener {

    protected TextView accountLabel;
    protected View contentView;
    private BestFiveOrderView bestFiveViewForDeleteStock;
    private BestFiveOrderView bestFiveViewForChangeVol;
    protected BestFiveOrderView bestFiveView;
    protected AccountWebView accountWebView;
    private boolean callGetSTK;
    private String STKLST_FUNC;
    private String STKLST_VAR;

    protected UserGroup userGroup;
    protected AccountsObject accountsObject2;
    protected Parameter parameter;

    protected String activeMsgAccount;
    protected String accountType;
    protected String accountNumber;

    protected boolean alwaysShowQuery;

    protected Handler handler;

    protected ACCInfo accInfo;


    protected STKItem stockItem;
    protected ActionViewPagerAdapter actionPagerAdapter;


    /**
     * criteria must hold at least three ";" fields: function, variable and a comma-separated code
     * list. For "F;V;2330,,2317" the list becomes [2330, 2317]. The first non-empty code alone
     * picks the server, and the request is built from the code string exactly as given.
     */
    private void querySTKLST(final String criteria) {
        // Cleared on every call, so DoAfterPageFinished stops re-posting the list until callGetSTK
        // is set to true again.
        callGetSTK = false;
        String[] stkcmds = criteria.split(";");
        // With fewer than three fields nothing changes, and STKLST_FUNC and STKLST_VAR keep their
        // earlier values.
        if (stkcmds.length > 2) {
            STKLST_FUNC = stkcmds[0];
            final String var = stkcmds[1];
            String stkString = stkcmds[2];
            // Both fields are stored before the empty-list check, so they update even when no
            // codes follow.
            STKLST_VAR = var;
            if (TextUtils.isEmpty(stkString)) {
                return;
            }
            final String[] stks = stkString.split(",");
            List<String> list = new ArrayList<>();
            for (String s : stks) {
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
            if (list.size() > 0) {
                PublishTelegram publish = PublishTelegram.getInstance();
                String name = publish.getServerName(list.get(0), true);
                if (checkQueryConnectionFailed(name)) {
                    Toast.makeText(activity, "無連線查詢報價資料", Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = FunctionTelegram.getInstance().getSTK(stkString);
                publish.send(name, content, new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        // Only a response with both codes zero is parsed. Any other response is
                        // dropped without a message.
                        if (data.peterCode == 0 && data.gatewayCode == 0) {
                            new STKItem();
                            STKItemArray asynItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                            if (asynItem.count > 0) {
                                // Reads the fields when the response arrives, not the values at
                                // send time. A newer call made before the reply overwrites what is
                                // passed here.
                                showStock(asynItem, STKLST_FUNC, STKLST_VAR);
                            }
                        }
                    }

                    @Override
                    public void callbackTimeout() {

                        ToastUtility.showMessage(activity, ACCInfo.getMessage("ERROR_PUBLISH_TIMEOUT"));
                        // Clears every pending message and callback on the handler, not just those
                        // tied to this request.
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        }
    }

    /**
     * Pushes the current stockItem into each best-five view. Views are null until a setup method
     * has run with an action pager adapter present.
     */
    private void refreshBestFiveView() {
        if (bestFiveViewForDeleteStock != null) {
            bestFiveViewForDeleteStock.setItemData(stockItem);
            bestFiveViewForDeleteStock.invalidate();
        }
        if (bestFiveViewForChangeVol != null) {
            bestFiveViewForChangeVol.setItemData(stockItem);
            bestFiveViewForChangeVol.invalidate();
        }
        if (bestFiveView != null) {
            bestFiveView.setItemData(stockItem);
            bestFiveView.invalidate();
        }
    }


    /**
     * -1 means no specific queue position, so the overload without an index is used.
     */
    private void removeQueueData(int currentIndex) {
        if (currentIndex == -1) {
            accountWebView.removePageInfo();
        } else {
            accountWebView.removePageInfo(currentIndex);
        }
    }

    /**
     * -1 selects the overload without an index, the same convention used in removeQueueData.
     */
    private void replaceQueueData(AccountsObject accountsObject,
                                  String command, int currentIndex) {
        if (currentIndex == -1) {
            accountWebView.setPageInfo(accountsObject, command);
        } else {
            accountWebView.setPageInfo(accountsObject, command, currentIndex);
        }
    }

    /**
     * Each view gets its own new empty STKItem, so the views never share one instance.
     */
    private void resetBestFiveView() {
        if (bestFiveViewForDeleteStock != null) {
            bestFiveViewForDeleteStock.setItemData(new STKItem());
            bestFiveViewForDeleteStock.invalidate();
        }
        if (bestFiveViewForChangeVol != null) {
            bestFiveViewForChangeVol.setItemData(new STKItem());
            bestFiveViewForChangeVol.invalidate();
        }
        if (bestFiveView != null) {
            bestFiveView.setItemData(new STKItem());
            bestFiveView.invalidate();
        }
    }


    private void sendReQuery(AccountPageInfoHelper.PageInfo pageInfo) {
        // if command contains RE_QUERY
        if (!accInfo.getRE_QUERY().equals("")) {
            if (pageInfo.command.contains(accInfo.getRE_QUERY())) {
                handler.sendEmptyMessage(20);
            }
        }
        // Each matching entry posts its own message 20. A command matching RE_QUERY and several
        // auto entries therefore queues several requeries.
        if (accInfo.getACCOUNT_AUTO_REQUERY() != null) {
            String[] autoRequery = accInfo.getACCOUNT_AUTO_REQUERY();
            for (int i = 0; i < autoRequery.length; i++) {
                if (pageInfo.command.contains(autoRequery[i])) {
                    handler.sendEmptyMessage(20);
                }
            }
        }
    }

    private View setTopMainLayout() {
        SetUserAccountsText();
        LinearLayout top_layout = new LinearLayout(activity);
        top_layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lp_layout0 = new LinearLayout.LayoutParams(
                50,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_layout0.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_layout.weight = 1;

        LinearLayout main_layout = new LinearLayout(activity);
        main_layout.setOrientation(LinearLayout.VERTICAL);
        main_layout.addView(top_layout);

        // With no account number the label is never created and onLoadComplete is not called. The
        // returned layout then holds only the empty top row.
        if (!TextUtils.isEmpty(accountNumber)) {
            accountLabel = new TextView(activity);
            accountLabel.setGravity(Gravity.LEFT);

            UICalculator.getAutoTextSize(accountLabel, "帳號：" + accountNumber,
                    (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, 16));
            AccountUtility.setCustomTypeface(activity, accountLabel);
            // Text is set only for query kinds starting with "9" when the account is the mapped
            // user's own ID. With HIDE_PERSONAL_ID that ID is shown masked.
            if (parameter.queryKind.startsWith("9")
                    && accountNumber.equals(userGroup.getMapUserInfo().getID())) {
                String displayID = accountNumber;
                if (accInfo.getHIDE_PERSONAL_ID()) {
                    displayID = TPUtil.getShowPersonalUID(accountNumber);
                }
                accountLabel.setText(ACCInfo
                        .getMessage("LOGIN_TITLE1")
                        + displayID);
            }

            onLoadComplete();


            int id = this.parameter.funcID;
            // For these three function IDs the label is built and onLoadComplete still runs, but
            // the label is not added to the layout.
            if (id != 100162
                    && id != 100057
                    && id != 100163) {
                main_layout.addView(accountLabel);
            }
        }

        return main_layout;
    }

    /**
     * Does nothing without an action pager adapter, leaving the field null so refresh and reset
     * skip it. curView must contain both bestFive_layout and BestFive.
     */
    private void setupBestFiveViewForChangeVol(View curView) {
        if (actionPagerAdapter != null) {
            curView.findViewById(R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForChangeVol = (BestFiveOrderView) curView.findViewById(R.id.BestFive);
            bestFiveViewForChangeVol.setStageMode(2);
            bestFiveViewForChangeVol.setItemData(stockItem);
            bestFiveViewForChangeVol.setVirtual(false);
            bestFiveViewForChangeVol.setIsOrderPage(true);
            bestFiveViewForChangeVol.setVisibility(View.VISIBLE);
            // Text sizes and top height scale with screen width rather than using fixed pixel
            // sizes.
            bestFiveViewForChangeVol.setTextSize(UICalculator
                    .getRatioWidth(activity, 20));
            bestFiveViewForChangeVol
                    .setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveViewForChangeVol.setTopHeight(UICalculator.getRatioWidth(
                    activity, 20));
            bestFiveViewForChangeVol.invalidate();
        }
    }

    /**
     * Same setup as the change-volume view, but kept in a separate field so each page's view can
     * be refreshed on its own.
     */
    private void setupBestFiveViewForDeleteStock(View curView) {
        if (actionPagerAdapter != null) {
            curView.findViewById(R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForDeleteStock = (BestFiveOrderView) curView.findViewById(R.id.BestFive);
            bestFiveViewForDeleteStock.setStageMode(2);
            bestFiveViewForDeleteStock.setItemData(stockItem);
            bestFiveViewForDeleteStock.setVirtual(false);
            bestFiveViewForDeleteStock.setIsOrderPage(true);
            bestFiveViewForDeleteStock.setVisibility(View.VISIBLE);
            bestFiveViewForDeleteStock.setTextSize(UICalculator
                    .getRatioWidth(activity, 20));
            bestFiveViewForDeleteStock
                    .setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveViewForDeleteStock.setTopHeight(UICalculator.getRatioWidth(
                    activity, 20));
            bestFiveViewForDeleteStock.invalidate();
        }
    }

    /**
     * Builds and sends the change request for an EO order. Indices read from values are 1
     * (original volume), 2 (change volume), 15 (order number) and 16 (ONO), plus 17 for the MLS
     * product. doChangeEOStockCase selects the price shape. Any value other than 0 to 3 leaves
     * EORDERPRICE1, EORDERPRICE3 and all touch fields empty.
     */
    private void showChangeEOStockDialog(final Context ctx,
                                         final View dialogView, final EOItem eoItem,
                                         final String[] values,
                                         final int doChangeEOStockCase) {
        new AlertDialog.Builder(activity)
                .setTitle("改價資訊")
                .setView(dialogView)
                .setPositiveButton(accInfo.getMessage("OK"),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserInfo userInfo = userGroup.getMapUserInfo();
                                UserDetailInfo userDetailInfo = userInfo
                                        .getSelectECUserDetailInfo();
                                String SIGN2 = "";
                                TradeInfo tradeInfo = new TradeInfo();
                                tradeInfo.setOriginalVol(values[1]);
                                tradeInfo.setChangeVol(values[2]);
                                tradeInfo.setORDERNO(values[15]);
                                tradeInfo.setONO(values[16]);
                                String eorderprice1 = "";
                                String eorderprice2 = eoItem.MPRICE;
                                String eorderprice3 = "";
                                String etouch1 = "";
                                String etouch2 = eoItem.MPRICE;
                                String etouch3 = "";
                                boolean isShowFraction = CommonUtility
                                        .isShowFractionNumber(eoItem.MPRICE);
                                EditText eo_et_price = dialogView
                                        .findViewById(R.id.eo_et_price);
                                EditText eo_et_price_member = dialogView
                                        .findViewById(R.id.eo_et_price_member);
                                EditText eo_et_touch_price = dialogView
                                        .findViewById(R.id.eo_et_touch_price);
                                EditText eo_et_touch_price_member = dialogView
                                        .findViewById(R.id.eo_et_touch_price_member);

                                // EORDERPRICE2 and ETOUCH2 keep eoItem.MPRICE in every case. Case
                                // 0 takes the typed price, case 1 sends "M", case 2 takes a typed
                                // price plus a touch price, and case 3 sends "M" with a touch
                                // price. The member fields are read only when MPRICE is shown as a
                                // fraction.
                                switch (doChangeEOStockCase) {
                                    case 1:
                                        eorderprice1 = "M";
                                        break;
                                    case 0:
                                        eorderprice1 = eo_et_price.getText()
                                                .toString().trim();
                                        if (isShowFraction) {
                                            eorderprice3 = eo_et_price_member
                                                    .getText().toString().trim();
                                        }
                                        break;
                                    case 2:
                                        eorderprice1 = eo_et_price.getText()
                                                .toString().trim();
                                        eorderprice2 = eoItem.MPRICE;
                                        if (isShowFraction) {
                                            eorderprice3 = eo_et_price_member
                                                    .getText().toString().trim();
                                            etouch1 = eo_et_touch_price
                                                    .getText().toString().trim();
                                            etouch3 = eo_et_touch_price_member
                                                    .getText().toString().trim();
                                        } else {
                                            etouch1 = eo_et_touch_price
                                                    .getText().toString().trim();
                                        }
                                        break;
                                    case 3:
                                        eorderprice1 = "M";
                                        if (isShowFraction) {
                                            etouch1 = eo_et_touch_price
                                                    .getText().toString().trim();
                                            etouch2 = eoItem.MPRICE;
                                            etouch3 = eo_et_touch_price_member
                                                    .getText().toString().trim();
                                        } else {
                                            etouch1 = eo_et_touch_price
                                                    .getText().toString().trim();
                                            etouch2 = eoItem.MPRICE;
                                        }
                                        break;
                                }
                                tradeInfo.setEORDERPRICE1(eorderprice1);
                                tradeInfo.setEORDERPRICE2(eorderprice2);
                                tradeInfo.setEORDERPRICE3(eorderprice3);
                                tradeInfo.setETOUCH1(etouch1);
                                tradeInfo.setETOUCH2(etouch2);
                                tradeInfo.setETOUCH3(etouch3);
                                if (TPParameters.getInstance().isCERT64()) {
                                    tradeInfo.setCERT64(AccountUtility.getCERT64(ctx, userInfo));
                                }
                                tradeInfo.setOU(FS_DB_Utility.getFSOU(ctx,
                                        accInfo.getTPProdID(), userInfo.getID()));

                                // A signature is added only when the selected FC user detail needs
                                // CA. A RAWEP template, when present, takes priority over the
                                // certificate signing path below.
                                if (userInfo.getSelectFCUserDetailInfo()
                                        .isNeedCA()) {
                                    if (TPParameters.getInstance().getRAWEP() != null) {
                                        Hashtable tb_raw = TPParameters.getInstance().getRAWEP();
                                        Hashtable<String, String> paramS = TPUtil.setupRAWDATA(ctx, tb_raw,
                                                tradeInfo,
                                                userGroup.getMapUserInfo(),
                                                accInfo.getTPProdID(),
                                                accInfo.getTPProdID(),
                                                CommonInfo.getSN(),
                                                "G:" + CommonInfo.getUserAgent(),
                                                PhoneInfo.imei,
                                                CommonInfo.margin);
                                        // If building SIGN2 throws, message 26 is posted and SIGN2
                                        // stays empty. The code then carries on to formatSign and
                                        // sends the command anyway.
                                        try {
                                            SIGN2 = TPParameters.getInstance().getRAWEP_String(paramS);
                                        } catch (Exception e) {
                                            handler.sendMessage(handler.obtainMessage(26, e.getMessage()));
                                            e.printStackTrace();
                                        }
                                        accountWebView.formatSign(tradeInfo, SIGN2);
                                    } else {
                                        // 產生 ClientSign
                                        RawDataObj raw_data = new RawDataObj();
                                        raw_data.setAccount_type(userDetailInfo.getTYPE());
                                        raw_data.setAccount_BID(userDetailInfo.getBID());
                                        raw_data.setAccount_AC(userDetailInfo.getAC());
                                        raw_data.setAccount_ID(userInfo.getID());
                                        // The password, the order number at values[17], the IP and
                                        // the sub volume go into the raw data only for the MLS
                                        // product, compared without regard to case.
                                        if (accInfo.getTPProdID()
                                                .toUpperCase(Locale.US)
                                                .equals("MLS")) {
                                            raw_data.setAccount_PW(userInfo.getPWD());
                                            raw_data.setFo_Odo(values[17]);
                                            raw_data.setAccount_ip(userInfo.getIP());
                                            raw_data.setFo_Vol(tradeInfo.getSubvol());
                                        }
                                        RawDataExceptions.raw_data = raw_data;
                                        String[] strArray = RawDataExceptions.getRawData(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                "13", CommonInfo.margin);
                                        new Base64();
                                        tradeInfo.setCertID(CertificateUtility.getCertSerial(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                userInfo.getID()));
                                        tradeInfo.setCACN(CertificateUtility.getCN(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                userInfo.getID()));
                                        tradeInfo.setOU(FS_DB_Utility.getFSOU(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                userInfo.getID()));

                                        // strArray[0] is replaced by the filled-in raw data. That
                                        // replaced value is what gets signed below and written to
                                        // the debug log on failure.
                                        strArray[0] = TradeHelper
                                                .setupRawData(tradeInfo, strArray);
                                        FS_DB_Utility.setOldGCCAbyID(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                userInfo.getID());
                                        try {
                                            String sign = CertificateUtility.signIn(
                                                    ctx,
                                                    accInfo.getTPProdID(),
                                                    userInfo.getID(),
                                                    strArray[0],
                                                    TPParameters.getInstance().getP7() == 1
                                                            ?
                                                            true
                                                            : false);
                                            tradeInfo.setSignCA(sign);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Logger.debug("S2=pid=="
                                                    + accInfo.getTPProdID()
                                                    + "\n"
                                                    + "uid=="
                                                    + userInfo.getID()
                                                    + "\n"
                                                    + "data=="
                                                    + strArray[0]
                                                    + "\n"
                                                    + CommonInfo.margin
                                                    + "\n"
                                                    + e.getMessage());
                                            handler.sendMessage(handler.obtainMessage(
                                                    26,
                                                    ACCInfo.getMessage("SNP_CASIGN_MSG")));
                                            // In this branch a signing failure returns before the
                                            // command is built, so nothing is sent.
                                            return;
                                        }
                                    }

                                }
                                String command = TPTelegram.doEOTradeChange(
                                        userInfo,
                                        tradeInfo,
                                        CommonInfo.getSN(),
                                        PhoneInfo.imei,
                                        CommonInfo.margin,
                                        "G:" + accInfo.getTPProdID());
                                sendSubPageCommand(command, null, true, false);

                            }

                        }).setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
    }


    /**
     * 檢查是否顯示新的查詢按鈕
     */
    private boolean showHeaderQueryButton(String AccountRM, String RM,
                                          boolean isMultiple) {
        boolean hasQueryButton = false;
        String tmpRM = AccountHelper.checkQueryTypeToCallDialog(RM, isMultiple);
        // The button needs a multiple-query page, either from the resolved RM or from isMultiple,
        // that is not hidden for AccountRM.
        if (tmpRM.equals("MULTI") || isMultiple) {
            if (!AccountHelper.isHideQuery(AccountRM)) {
                hasQueryButton = true;
            }
        }
        // alwaysShowQuery overrides both checks above.
        if (alwaysShowQuery) {
            return true;
        }
        return hasQueryButton;
    }


    /**
     * 刪單 or 改量跳出提示框
     */
    private void soActionConfirmDialog(String title, String message,
                                       final String[] values, final int tableID,
                                       final String action) {

        DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(accInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignores the tap when it follows the previous one too quickly, so one
                        // confirmation cannot submit the action twice.
                        if (TPLoginDialog.isFastDoubleClick()) {
                            return;
                        }

                        // action is matched against two literal strings and one localized message.
                        // Any other value closes the dialog with no effect. tableID must be a
                        // valid index into actionPagerAdapter.viewList.
                        if ("刪單".equals(action)) {
                            accountWebView.startDeleteStock(values, (View) actionPagerAdapter.viewList.get(tableID));
                        } else if ("改量".equals(action)) {
                            accountWebView.doAlterSTOCK((View) actionPagerAdapter.viewList.get(tableID), values);
                        } else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(action)) {
                            doChangeSOStock(activity, (View) actionPagerAdapter.viewList.get(tableID), values);
                        }
                    }
                });

        builder.setNegativeButton(accInfo.getMessage("CANCEL"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    @Override
    public void DoAfterPageFinished() {
        // Posts the stored STKLST only while callGetSTK is true. querySTKLST clears that flag.
        if (callGetSTK) {
            handler.sendMessage(handler.obtainMessage(
                    11,
                    accountsObject2.getSTKLST()));
        }
    }

}
