package com.drateto.trade.speedorder.order.executor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Futures/Options Order Executor
 */
public class FOOrderExecutor extends OrderExecutor {
    private String mProdId;
    protected Context context;
    protected UserInfo userInfo;
    protected OrderType orderType;
    protected OrderKind orderKind;
    protected Condition condition;
    private Map<String, String> mFuturesSidTransfer;
    private Map<String, String> unPopularProductMap;
    private StrategyDetailInfo strategyDI;
    private FOTransData transData;
    private ICallback mCallBack;

    public enum Condition {
        ROD(""), FOK("1"), IOC("2");

        private String value;

        Condition(String value) {
            this.value = value;
        }

        public static Condition instance(int index) {
            switch (index) {
                case 0:
                    return Condition.ROD;
                case 1:
                    return Condition.FOK;
                case 2:
                    return Condition.IOC;
                default:
                    return null;
            }
        }

        public String asName() {
            String v = "";

            if (this.value.equals("1")) {
                v = "FOK";
            } else if (this.value.equals("2")) {
                v = "IOC";
            } else if (this.value.equals("")) {
                v = "ROD";
            }

            return v;
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum OrderType {
        FuturesSimple(0), FuturesComposite(1), OptionsSimple(2), OptionsComposite(3);

        private int value;

        OrderType(int value) {
            this.value = value;
        }

        public boolean isSimple() {
            return this.value == 0 || this.value == 2;
        }
    }

    public static class OrderKind {
        public String name, code;
        public int position;

        public OrderKind(String name, String code, int position) {
            this.name = name;
            this.code = code;
            this.position = position;
        }
    }

    public FOOrderExecutor(Context context, OrderHandlerParams orderHandlerParams, ICallback callback) {
        super(context, orderHandlerParams);

        this.context = context;
        this.userInfo = orderHandlerParams.userInfo;
        this.mProdId = ACCInfo.getInstance().getTPProdID();

        this.orderType = orderHandlerParams.item.marketType.equals("03")
                ? OrderType.FuturesSimple : OrderType.OptionsSimple;
        this.orderKind = orderHandlerParams.foOrderKind;
        this.condition = orderHandlerParams.foOrderCondition;

        this.transData = orderHandlerParams.transData;

        mCallBack = callback;

        mFuturesSidTransfer = new HashMap<>();
        unPopularProductMap = new HashMap<>();

        setCheckDoubleOrder(false);
    }

    private void CheckStrategySetup(String strategyName, TradeInfo tradeInfo) {
        ACCInfo.getInstance();

        String[] args1 = new String[4];
        args1[0] = tradeInfo.getBS();
        args1[1] = tradeInfo.getFODATE();
        args1[2] = tradeInfo.getSTPRICE();
        args1[3] = tradeInfo.getCAPU();
        String[] args2 = new String[4];
        args2[0] = tradeInfo.getBS2();
        args2[1] = tradeInfo.getFODATE2();
        args2[2] = tradeInfo.getSTPRICE2();
        args2[3] = tradeInfo.getCAPU2();

        if (strategyName.equals("價格價差")) {
            if (Double.parseDouble(args1[2]) < Double.parseDouble(args2[2]) && args1[3].equals("C")) {
                SwitchOption(args1, args2, tradeInfo);
            } else if (Double.parseDouble(args1[2]) > Double.parseDouble(args2[2]) && args1[3].equals("P")) {
                SwitchOption(args1, args2, tradeInfo);
            }
        } else if (strategyName.equals("跨月價差")) {
            String args = args1[1];

            if (args.length() == 6) {
                args = args + "03";
            } else if (args.length() == 8) {
                args = args.replace(args1[1].substring(7, 8), "0");
            }

            String args_ = args2[1];

            if (args2[1].length() == 6) {
                args_ = args2[1] + "03";
            } else if (args_.length() == 8) {
                args_ = args_.replace(args.substring(7, 8), "0");
            }

            if (Double.parseDouble(args) > Double.parseDouble(args_)) {
                SwitchOption(args1, args2, tradeInfo);
            }
        } else if (strategyName.equals("跨式組合")) {
            if (args1[3].equals("P") && args2[3].equals("C")) {
                SwitchOption(args1, args2, tradeInfo);
            }
        } else if (strategyName.equals("勒式組合")) {
            if (args1[3].equals("P") && args2[3].equals("C")) {
                SwitchOption(args1, args2, tradeInfo);
            }
        } else if (strategyName.equals("轉換/逆轉組合")) {
            if (args1[3].equals("P") && args2[3].equals("C")) {
                SwitchOption(args1, args2, tradeInfo);
            }
        }
    }

    private void SwitchOption(String[] args1, String[] args2, TradeInfo tradeInfo) {
        tradeInfo.setBS(args2[0]);
        tradeInfo.setFODATE(args2[1]);
        tradeInfo.setSTPRICE(args2[2]);
        tradeInfo.setCAPU(args2[3]);
        tradeInfo.setBS2(args1[0]);
        tradeInfo.setFODATE2(args1[1]);
        tradeInfo.setSTPRICE2(args1[2]);
        tradeInfo.setCAPU2(args1[3]);
    }

    private StringBuffer checkOrder(TradeInfo tradeInfo) {
        StringBuffer buffer = new StringBuffer();
        ACCInfo.getInstance();

        if (orderType == OrderType.FuturesSimple) {
            if (TextUtils.isEmpty(orderHandlerParams.bsMode)) {
                buffer.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                return buffer;
            }

            tradeInfo.setBS(transData.bsMode);
            tradeInfo.setText_FBS1(!transData.bsMode.equals("B") ? "賣" : "買");
            tradeInfo.setFODATE(transData.contractDate);
            tradeInfo.setText_FDate1(tradeInfo.getFODATE());
            tradeInfo.setStockID(transData.productCode);
            tradeInfo.setORCN(condition.getValue());
        } else if (orderType == OrderType.OptionsSimple) {
            if (TextUtils.isEmpty(orderHandlerParams.bsMode)) {
                buffer.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                return buffer;
            }

            tradeInfo.setBS(orderHandlerParams.bsMode);
            tradeInfo.setText_FBS1(!orderHandlerParams.bsMode.equals("B") ? "賣" : "買");
            tradeInfo.setFODATE(transData.contractDate);
            tradeInfo.setText_FDate1(transData.year + "/" + transData.month);
            tradeInfo.setSTPRICE(transData.exercisePrice);
            tradeInfo.setText_FPrice1(transData.exercisePrice);
            tradeInfo.setCAPU(transData.capu);
            tradeInfo.setText_FCP1(transData.getCaPuFullName());
            tradeInfo.setORCN(condition.getValue());
            tradeInfo.optId1 = transData.optId.startsWith("*") ? transData.optId.substring(1) : transData.optId;
            tradeInfo.dueDate1 = transData.optionScheduledExpDate;
            tradeInfo.setStockID(transData.productCode);
        }

        try {
            if (orderType == OrderType.FuturesSimple) {
                tradeInfo.setOTRADE(orderKind.code);
            } else if (orderType == OrderType.OptionsSimple) {
                tradeInfo.setOTRADE(orderKind.code);
            }
        } catch (Exception e) {
            tradeInfo.setOTRADE("10");
            e.printStackTrace();
        }

        if (tradeInfo.getStockID().equals("")) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }

            buffer.append(ACCInfo.getMessage("FO_ID_EMPTY"));
        }

        tradeInfo.setORDERPRICE(orderHandlerParams.price.priceValue);

        // market-type prices ("M"/"N") carry no explicit price value
        if (orderHandlerParams.price.priceValue.equals("M")
                || orderHandlerParams.price.priceValue.equals("N")) {
            tradeInfo.setPrice("");
        } else {
            tradeInfo.setPrice(orderHandlerParams.price.priceValue);
        }

        tradeInfo.setVol(orderHandlerParams.volume);
        tradeInfo.setText_Account(orderHandlerParams.account);
        tradeInfo.setText_Stock(transData.productCode);
        tradeInfo.setText_FSELECT(condition.asName());
        tradeInfo.setText_FKIND(orderKind.name);
        tradeInfo.setText_Price(orderHandlerParams.price.priceValue);

        return buffer;
    }

    private boolean isOptionWeeklyContract(String contractDate) {
        boolean isOptionWeekly = false;
        if (null != contractDate && !contractDate.isEmpty() && contractDate.length() >= 2) {
            CharSequence weekKey = contractDate.subSequence(contractDate.length() - 2, contractDate.length() - 1);
            isOptionWeekly = weekKey.equals("W");
        }
        return isOptionWeekly;
    }

    private String transfid(String commID) {
        if (commID == null) {
            ACCInfo.getInstance();
            handler.sendMessage(handler.obtainMessage(alertMessageCode, ACCInfo.getMessage("FO_NO_DATA")));
        } else if (mFuturesSidTransfer.containsKey(commID)) {
            commID = mFuturesSidTransfer.get(commID);
        }
        return commID;
    }

    protected RawDataObj buildRawData(TradeInfo tradeInfo, UserInfo userInfo,
                                      FOTransData transData) {
        RawDataObj rawDataObj = new RawDataObj();
        rawDataObj.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
        rawDataObj.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
        rawDataObj.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
        rawDataObj.setAccount_ID(userInfo.getID());
        rawDataObj.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
        rawDataObj.setAccount_ip(userInfo.getIP());
        rawDataObj.setStock_action(1);

        rawDataObj.setFo_Item(tradeInfo.getStockID());
        rawDataObj.setFO_AllCode(transData.idCode);

        rawDataObj.setOrderSort(false);

        rawDataObj.setFo_BS1(tradeInfo.getBS());
        rawDataObj.setFo_Date1(tradeInfo.getFODATE());
        rawDataObj.setFo_Price1(tradeInfo.getSTPRICE());
        rawDataObj.setFo_CP1(tradeInfo.getCAPU());

        if (transData.isStockProduct && isOptionWeeklyContract(tradeInfo.getFODATE())) {
            rawDataObj.dueDate1 = tradeInfo.dueDate1;
        }

        rawDataObj.setFo_BS2(tradeInfo.getBS2());
        rawDataObj.setFo_Date2(tradeInfo.getFODATE2());
        rawDataObj.setFo_Price2(tradeInfo.getSTPRICE2());
        rawDataObj.setFo_CP2(tradeInfo.getCAPU2());

        if (transData.isStockProduct && isOptionWeeklyContract(tradeInfo.getFODATE2())) {
            rawDataObj.dueDate2 = tradeInfo.dueDate2;
        }

        rawDataObj.setFo_Orcn(tradeInfo.getORCN());
        rawDataObj.setFo_Vol(tradeInfo.getVol());
        rawDataObj.setFo_Price(tradeInfo.getORDERPRICE());
        rawDataObj.setFo_Kind(orderKind.name);
        rawDataObj.setFo_TradeDate(TradeUtility.getInstance().getDate(CommonUtility.getMargin()));
        rawDataObj.setAccount_PW(userInfo.getPWD());
        String fMarket = !TextUtils.isEmpty(tradeInfo.fMarket) ? tradeInfo.fMarket : "0";
        rawDataObj.setfMarket(fMarket);

        return rawDataObj;
    }

    protected String getTradeType() {
        return "4";
    }

    @Override
    public boolean checkCA() {
        if (userInfo.getSelectFCUserDetailInfo().isNeedCA()) {
            return TradeUtility.checkAndRequestCA(context, userInfo, TPLibAdapter.getInstance());
        }
        return true;
    }

    @Override
    public boolean checkCASign(TradeInfo tradeInfo) {
        ACCInfo accInfo = ACCInfo.getInstance();
        if (userInfo.getSelectFCUserDetailInfo().isNeedCA()) {
            if (accInfo.isSIGNSPACE()
                    && (tradeInfo.getSignCA() == null || tradeInfo.getSignCA().equals(""))) {
                handler.sendMessage(handler.obtainMessage(alertMessageCode,
                        ACCInfo.getMessage("SNP_CASIGN_MSG")));
                orderProcessing = false;
                return false;
            }
        }
        return true;
    }

    protected String[] fetchRawData(RawDataObj rawData, String tradeType) {
        String prod_id = ACCInfo.getInstance().getTPProdID();
        String[] rawDatas = RawDataExceptions.getRawData(context, prod_id,
                tradeType, CommonInfo.margin);
        return rawDatas;
    }

    public String doValidate() {
        return null;
    }

    protected TradeInfo signOrder(TradeInfo tradeInfo) {
        String pid = ACCInfo.getInstance().getTPProdID();
        if (strategyDI != null && !strategyDI.getNAME().equals("自訂"))
            CheckStrategySetup(strategyDI.getNAME(), tradeInfo);
        RawDataObj rawData = buildRawData(tradeInfo, userInfo, transData);
        RawDataExceptions.raw_data = rawData;
        String[] rawDatas = fetchRawData(rawData, getTradeType());

        Logger.debug("RAWDATA==" + rawDatas[0]);
        rawDatas[0] = TradeHelper.setupRawData(tradeInfo, rawDatas);
        try {
            tradeInfo.setSignCA(CertificateUtility.signIn(context, pid, userInfo
                    .getID(), rawDatas[0], TPParameters.getInstance()
                    .getP7() == 1));
            Logger.debug("F3=pid==" + pid + "\nuid==" + userInfo.getID()
                    + "\ndata==" + rawDatas[0] + "\nsign=="
                    + tradeInfo.getSignCA());
        } catch (Exception e) {
            Logger.debug("F3=pid==" + pid + "\nuid==" + userInfo.getID()
                    + "\ndata==" + rawDatas[0], e);
            e.printStackTrace();
        }
        return tradeInfo;
    }

    @Override
    public TradeInfo obtainAndSetupTradInfo() {
        String pid = ACCInfo.getInstance().getTPProdID();
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.FMode = "Y";

        tradeInfo.fMarket = transData.fMarket;
        tradeInfo.setStockID(this.transData.productCode);
        tradeInfo.setFODATE(this.transData.contractDate);
        tradeInfo.optId1 = transData.optId.startsWith("*") ? transData.optId.substring(1) : transData.optId;
        tradeInfo.dueDate1 = transData.optionScheduledExpDate;

        if (TPParameters.getInstance().isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(
                    context, userInfo));
        }

        tradeInfo.setCertID(CertificateUtility.getCertSerial(context,
                pid, userInfo.getID()));
        tradeInfo.setCACN(CertificateUtility.getCN(context, pid,
                userInfo.getID()));
        tradeInfo.setOU(FS_DB_Utility.getFSOU(context, pid,
                userInfo.getID()));
        FS_DB_Utility.setOldGCCAbyID(context, pid, userInfo.getID());

        StringBuffer buffer = checkOrder(tradeInfo);
        if (buffer.length() <= 0) {
            RawDataHelper raw = RawDataHelper.getInstance();
            if (userInfo.getSelectFCUserDetailInfo().isNeedCA()) {
                if (raw.hasRawData("#RAWFO")) {
                    String rawData = "";
                    try {
                        rawData = TradeUtility.getRawDataString(context, "#RAWFO",
                                userInfo, tradeInfo);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(alertMessageCode, e
                                .getMessage()));
                        e.printStackTrace();
                    }

                    new Base64();
                    String rawbase64 = "";

                    if (TPParameters.getInstance().getCAZERO() != 0) {
                        // some CA providers expect a trailing NUL in the signed data
                        rawbase64 = rawData + '\u0000';
                    } else {
                        rawbase64 = rawData;
                    }

                    rawbase64 = TradeHelper
                            .setupRawDataFromString(tradeInfo, rawbase64);

                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(context, pid,
                                userInfo.getID(), rawbase64, TPParameters
                                        .getInstance().getP7() == 1));
                        Logger.debug("F1=pid==" + pid + "\nuid==" + userInfo.getID()
                                + "\ndata==" + rawbase64 + "\nsign=="
                                + tradeInfo.getSignCA());
                    } catch (Exception e) {
                        Logger.debug("F1=pid==" + pid + "\nuid==" + userInfo.getID()
                                + "\ndata==" + rawbase64, e);
                    }
                } else {
                    tradeInfo = signOrder(tradeInfo);
                }
            } else {
                if (raw.hasRawData("#RAWFO")) {
                    String rawData = "";
                    try {
                        rawData = TradeUtility.getRawDataString(context, "#RAWFO",
                                userInfo, tradeInfo);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(alertMessageCode, e
                                .getMessage()));
                        e.printStackTrace();
                    }
                    rawData = TradeHelper.getRawData_SIGN(rawData);

                    tradeInfo.setRawData(rawData);
                }
            }
        }

        return tradeInfo;
    }

    @Override
    public boolean showAlertMessage(View view) {
        return false;
    }

    @Override
    public void startOrder(View view, TradeInfo tradeInfo) {
    }

    @Override
    public void sendOrderCommand(TradeInfo tradeInfo) {
        String sn = CommonInfo.getSN();
        String imei = PhoneInfo.imei;
        long margin = NetworkManager.getInstance().getDataTimeMargin();
        String network = "G:" + ACCInfo.getInstance().getTPProdID();

        String content = TPTelegram.doFOTradeNew(userInfo, tradeInfo,
                sn, imei, margin, network, true);
        int result = PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(),
                content, mCallBack);
        if (result < 0) {
            handler.sendMessage(handler.obtainMessage(toastMessageCode,
                    "下單失敗[" + orderHandlerParams.price + "]!"));
            orderProcessing = false;
        }
    }
}
