/*
 * Builds one order from the chosen market, contract, price and volume, signs it with the user's
 * certificate when the selected account requires one, and sends it as a trade telegram. The
 * inherited execute() drives the flow: checkCA, then obtainAndSetupTradInfo (which calls
 * signData), then checkCASign, and then sendOrderCommand, because getConfirmView is not overridden
 * here. The TradeInfo volume acts as shared state across these steps: signData clears it when
 * signing fails, sendOrderCommand clears it after sending, and sendOrderCommand refuses any
 * TradeInfo whose volume is empty.
 */
package com.drateto.trade.speedorder.order.executor;

import android.content.Context;
import android.view.View;

import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.widget.search.OsfSearchWindow;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Hashtable;

public class OSFOrderExecutor extends OrderExecutor {
    private UserInfo mUserInfo;
    private UserDetailInfo userDetailInfo;
    private STKItem mSTKItem;
    private Context mContext;
    /**
     * Holds the same product ID as pid; both are read from ACCInfo once, at construction.
     */
    private String mProdId;

    private ICallback mCallBack;
    private OsfSearchWindow.TradeMarketInfo marketInfo;
    private EOCatalogEntry.EntryItem entryItem;
    private OsfSearchWindow.FutureListItem futureListItem;
    private OrderHandlerParams orderParams;
    /**
     * Product ID that sendOrderCommand sends as "G:" + pid in the telegram and as the publish
     * target.
     */
    private String pid;

    /**
     * Every object taken from orderParams here (userInfo, item, osfTradeMarket, osfMarketSubItem,
     * osfItemInfo, osfOrderParams, price) is dereferenced later without null checks, so all of
     * them must be set before execute() runs.
     */
    public OSFOrderExecutor(Context context, OrderHandlerParams orderParams, ICallback callBack) {
        super(context, orderParams);
        mUserInfo = orderParams.userInfo;
        userDetailInfo = orderParams.userDetailInfo;
        mContext = context;
        mCallBack = callBack;
        mSTKItem = orderParams.item;
        mProdId = ACCInfo.getInstance().getTPProdID();
        marketInfo = orderParams.osfTradeMarket;
        entryItem = orderParams.osfMarketSubItem;
        futureListItem = orderParams.osfItemInfo;
        this.orderParams = orderParams;
        pid = ACCInfo.getInstance().getTPProdID();
    }

    @Override
    public boolean checkCA() {
        // Reads the SC detail info, whereas checkCASign and signData read the EC detail info. When
        // no CA is needed this returns true without prompting.
        if (mUserInfo.getSelectSCUserDetailInfo().isNeedCA()) {
            return TradeUtility.checkAndRequestCA(mContext, mUserInfo, TPLibAdapter.getInstance());
        }
        return true;
    }

    @Override
    public boolean showAlertMessage(View view) {
        return false;
    }

    @Override
    public boolean checkCASign(TradeInfo tradeInfo) {
        ACCInfo accInfo = ACCInfo.getInstance();
        // A missing signature blocks the order only when the EC account needs CA and the SIGNSPACE
        // flag is on. The alert is posted to the main-thread handler, so this check shows its
        // dialog whichever thread runs it.
        if (mUserInfo.getSelectECUserDetailInfo().isNeedCA() && accInfo.isSIGNSPACE()) {
            if ((tradeInfo.getSignCA() == null) || tradeInfo.getSignCA().equals("")) {
                handler.sendMessage(handler.obtainMessage(alertMessageCode, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                return false;
            }
        }
        return true;
    }

    /**
     * tradeType 0 to 3 selects the SO, FO, GO or EO template. Any other value, or an exception
     * while formatting, returns "", and the exception also shows a dialog with its message.
     */
    public String getTPRawData(TradeInfo tradeInfo, int tradeType, Hashtable<String, String> addHT) {
        String desMARK = ACCInfo.getInstance().getTPProdID();
        Hashtable<String, String> ht = TPUtil.setupRAWDATA(mContext, addHT, tradeInfo,
                mUserInfo, desMARK, desMARK, CommonInfo.getSN(), CommonInfo
                        .getUserAgent(), PhoneInfo.imei, CommonUtility.getMargin());
        String rawData = "";
        try {
            if (tradeType == 0) {
                rawData = TPParameters.getInstance().getRAWSO_String(ht);
            } else if (tradeType == 1) {
                rawData = TPParameters.getInstance().getRAWFO_String(ht);
            } else if (tradeType == 2) {
                rawData = TPParameters.getInstance().getRAWGO_String(ht);
            } else if (tradeType == 3) {
                rawData = TPParameters.getInstance().getRAWEO_String(ht);
            }
        } catch (Exception e) {
            DialogUtility.showSimpleAlertDialog(mContext, e.getMessage()).show();
            e.printStackTrace();
        }

        Logger.debug("rawData =" + rawData);
        return rawData;
    }

    @Override
    public TradeInfo obtainAndSetupTradInfo() {
        TradeInfo tradeinfo = new TradeInfo();
        tradeinfo.setText_Account(orderHandlerParams.account);
        tradeinfo.setMARK(marketInfo.code);
        tradeinfo.setStockID(entryItem.idCode);
        tradeinfo.setText_Stock(mSTKItem.name);
        tradeinfo.setSDate(futureListItem.date);
        tradeinfo.setEOTRADE(orderParams.osfOrderParams.tradeCode);
        tradeinfo.setDAYTRADE(orderParams.osfOrderParams.dayTrade);

        // Only "B" gets the first label; any other bsMode gets the other. A null bsMode throws
        // here.
        tradeinfo.setText_BS(orderHandlerParams.bsMode.equals("B") ? "買" : "賣");
        tradeinfo.setBS(orderHandlerParams.bsMode);

        String cBuy = "";
        // The price is split into parts only when cBuy calls for fractional display. Otherwise
        // EORDERPRICE2 and EORDERPRICE3 stay "" and the raw priceValue is used.
        boolean showFractionNumber = TradeUtility.isShowFractionNumber(mSTKItem.cBuy);
        if (showFractionNumber) {
            cBuy = mSTKItem.cBuy;
        }
        String numerator = "";
        String s = orderParams.price.display;
        String priceValue = orderParams.price.priceValue;
        if (showFractionNumber) {
            // Only the text before the first "@" of the formatted price is kept. The numerator is
            // computed from the original, unformatted priceValue.
            priceValue = FinanceFormat.formatOSFPrice(mContext, priceValue, mSTKItem.cBuy).split("@")[0];
            numerator = FinanceFormat.getNumerator(orderParams.price.priceValue, cBuy);
        }

        tradeinfo.setText_Price(s);
        tradeinfo.setEORDERPRICE1(priceValue);
        tradeinfo.setEORDERPRICE2(cBuy);
        tradeinfo.setEORDERPRICE3(numerator);

        tradeinfo.setText_Vol(orderParams.osfOrderParams.orderVolume);
        tradeinfo.setVol(orderParams.osfOrderParams.orderVolume);

        // Signing happens here so the returned TradeInfo already carries SignCA, which execute()
        // then checks through checkCASign.
        signData(tradeinfo);
        return tradeinfo;
    }

    @Override
    public void startOrder(View view, TradeInfo tradeInfo) {
    }

    @Override
    public void sendOrderCommand(TradeInfo tradeInfo) {
        // The order account must contain the AC of mapped account 3 as a substring. For example,
        // with AC "12345", account text "9-12345" passes and "9-54321" does not.
        String ac = UserGroup.getInstance().getLastMapAccount(3).getAC();
        boolean con = tradeInfo.getText_Account().contains(ac);
        // An empty volume means this TradeInfo was already sent, was never filled in, or could not
        // be signed. It falls to the certificate failure message below.
        if (con && !tradeInfo.getVol().equals("")) {
            String OrderNum = TPTelegram.doEOTradeNew(mUserInfo, tradeInfo,
                    CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(),
                    "G:" + pid, true);
            // Clearing the volume right after the telegram is built means a second call with the
            // same TradeInfo takes the failure branch instead of sending again.
            tradeInfo.setVol("");
            // The result of the send arrives asynchronously through mCallBack, not through this
            // method.
            PublishTelegram.getInstance().send("p", "TP_SERVER", pid, OrderNum, mCallBack);
        } else {
            if (!con) {
                DialogUtility.showSimpleAlertDialog(mContext, "下單程序失敗,下單帳號[" + ac + "]").show();
            } else {
                DialogUtility.showSimpleAlertDialog(mContext, "下單程序失敗,請確認您的憑證是否正常!!").show();
            }
        }
    }

    /**
     * Does nothing unless the EC account needs CA. It signs from the EO raw-data template when one
     * exists, and otherwise from a RawDataObj built field by field. Both paths set the certificate
     * serial, CN and OU before signing.
     */
    public void signData(TradeInfo tradeInfo) {
        if (mUserInfo.getSelectECUserDetailInfo().isNeedCA()) {
            String MARK = ACCInfo.getInstance().getTPProdID();
            // get userinfo for mapping
            UserGroup userList = UserGroup.getInstance();
            Hashtable<String, String> ht = TPParameters.getInstance().getRAWEO();
            boolean isP7 = false;
            if (ht != null) {
                String rawString = getTPRawData(tradeInfo, 3, TPParameters.getInstance().getRAWEO());
                // An empty raw string clears the volume so the order is refused later, but
                // certificate lookup and signing still run.
                if ("".equals(rawString)) {
                    tradeInfo.setVol("");
                }
                Base64 base64 = new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(mContext, MARK, mUserInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(mContext, MARK, mUserInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(mContext, MARK, userList.getMapUserInfo().getID()));
                // The string returned here, not rawString itself, is what gets signed.
                String tpCID = TradeHelper.setupRawDataFromString(tradeInfo, rawString);
                FS_DB_Utility.setOldGCCAbyID(mContext, MARK, mUserInfo.getID());
                try {
                    // A P7 parameter of 1 sets the isP7 flag passed to signIn; any other value
                    // leaves it false.
                    if (TPParameters.getInstance().getP7() == 1) {
                        isP7 = true;
                    }
                    // On an exception no signature is set and the volume is cleared, so
                    // sendOrderCommand refuses the order.
                    tradeInfo.setSignCA(CertificateUtility.signIn(mContext, MARK, mUserInfo.getID(), tpCID, isP7));
                } catch (Exception e) {
                    e.printStackTrace();
                    tradeInfo.setVol("");
                }
            } else {
                // Fallback when no EO template is loaded.
                String[] rawDataItem;
                RawDataObj rawItem = new RawDataObj();
                rawItem.setAccount_type(mUserInfo.getSelectECUserDetailInfo().getTYPE());
                rawItem.setAccount_BID(mUserInfo.getSelectECUserDetailInfo().getBID());
                rawItem.setAccount_AC(mUserInfo.getSelectECUserDetailInfo().getAC());
                rawItem.setAccount_ID(mUserInfo.getID());
                rawItem.setAccount_ip(mUserInfo.getIP());
                rawItem.setFo_Item(tradeInfo.getStockID());
                rawItem.setFo_Date1(tradeInfo.getSDate());
                rawItem.setFo_Vol(tradeInfo.getVol());
                rawItem.setFo_BS1(tradeInfo.getBS());
                rawItem.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                // The product ID is compared case-insensitively. Only "MLS" adds the price parts,
                // touch prices, day-trade flag and password to the raw data.
                if (MARK.toUpperCase().equals("MLS")) {
                    rawItem.setFo_PriceType(orderParams.osfOrderParams.priceType);
                    rawItem.setDAYTRADE(tradeInfo.getDAYTRADE());
                    rawItem.setAccount_PW(mUserInfo.getPWD());
                    rawItem.setPRICE(tradeInfo.getEORDERPRICE1());
                    rawItem.setPRICE_M(tradeInfo.getEORDERPRICE2());
                    rawItem.setPRICE_S(tradeInfo.getEORDERPRICE3());
                    rawItem.setTOUCH_PRICE(tradeInfo.getETOUCH1());
                    rawItem.setTOUCH_PRICE_M(tradeInfo.getETOUCH2());
                    rawItem.setTOUCH_PRICE_S(tradeInfo.getETOUCH3());
                    rawItem.setFo_Kind("2");
                    // The part of SDate before "W" becomes the date. If there is a part after it,
                    // that part is appended to the stock ID with every "T" removed. For example,
                    // SDate "1234W2" with StockID "TABT" gives Fo_Date1 "1234" and Fo_Item "AB2".
                    String date[] = tradeInfo.getSDate().split("W");
                    rawItem.setFo_Date1(date[0]);
                    if (date.length > 1)
                        rawItem.setFo_Item(tradeInfo.getStockID().replace("T", "") + date[1]);
                }
                // This static field is what getRawData reads, so it must be assigned first. It is
                // shared by every caller.
                RawDataExceptions.raw_data = rawItem;
                rawDataItem = RawDataExceptions.getRawData(mContext, MARK, "11", CommonUtility.getMargin());
                Base64 base64 = new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(mContext, MARK, mUserInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(mContext, MARK, mUserInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(mContext, MARK, userList.getMapUserInfo().getID()));
                // Element 0 is replaced with the assembled raw data, and that element alone is
                // signed.
                rawDataItem[0] = TradeHelper.setupRawData(tradeInfo, rawDataItem);
                try {
                    if (TPParameters.getInstance().getP7() == 1) {
                        isP7 = true;
                    }
                    tradeInfo.setSignCA(CertificateUtility.signIn(mContext, MARK, mUserInfo.getID(), rawDataItem[0], isP7));
                } catch (Exception e) {
                    e.printStackTrace();
                    tradeInfo.setVol("");
                }
            }
        }
    }

    /**
     * Order-specific inputs read from orderParams.osfOrderParams. tradeCode, dayTrade and
     * orderVolume go into the TradeInfo, and priceType is used only on the "MLS" signing path.
     */
    public static class OrderParams {
        public String priceType;
        public String tradeCode;
        public String dayTrade;
        public Price price;
        public String orderVolume;
    }
}
