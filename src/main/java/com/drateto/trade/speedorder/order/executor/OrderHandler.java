package com.drateto.trade.speedorder.order.executor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;

/**
 * The speed-order thread's handler. Message 1 carries one OrderHandlerParams (arg1 the order
 * function, arg2 the volume or the delete index). Futures/options and overseas futures orders go
 * through their executors; stock orders are built, signed and sent here.
 * The account type is the page's: 1 futures/options, 3 overseas futures, others stock.
 */
public class OrderHandler extends Handler {

    public static final int ACCOUNT_TYPE_FO = 1;
    public static final int ACCOUNT_TYPE_OSF = 3;

    protected Activity activity;
    protected int type;
    protected ICallback callback;

    public OrderHandler(Activity act, int type, Looper looper, ICallback callback) {
        super(looper);
        this.activity = act;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1 || !(msg.obj instanceof OrderHandlerParams)) {
            return;
        }
        OrderHandlerParams params = (OrderHandlerParams) msg.obj;
        if (params.deleteParam != null) {
            sendDeleteOrder(params);
        } else if (type == ACCOUNT_TYPE_FO) {
            sendFoOrder(params);
        } else if (type == ACCOUNT_TYPE_OSF) {
            new OSFOrderExecutor(activity, params, callback).execute();
        } else {
            sendStockOrder(params);
        }
    }

    private void sendFoOrder(final OrderHandlerParams params) {
        // The raw data to sign comes from buildFoRawData, so a broker's handler can shape it.
        new FOOrderExecutor(activity, params, callback) {
            @Override
            protected RawDataObj buildRawData(TradeInfo tradeInfo, UserInfo userInfo, FOTransData transData) {
                return buildFoRawData(userInfo, tradeInfo, params);
            }
        }.execute();
    }

    private void sendStockOrder(OrderHandlerParams params) {
        UserInfo userInfo = params.userInfo;
        String pid = ACCInfo.getInstance().getTPProdID();

        TradeInfo ti = new TradeInfo();
        ti.setStockID(params.item.code);
        ti.setText_Stock(params.item.name);
        ti.setText_Account(params.account);
        ti.setBS(params.bsMode);
        ti.setText_BS("B".equals(params.bsMode) ? "買" : "賣");
        ti.setVol(params.volume);
        ti.setText_Vol(params.volume);
        if (params.price != null) {
            ti.setORDERPRICE(params.price.getOrderPrice());
            ti.setPrice(params.price.getOrderPrice());
            ti.setText_Price(params.price.getOrderPrice());
        }
        if (!TextUtils.isEmpty(params.netnos)) {
            ti.setORDERNO(params.netnos);
        }
        // The transaction type's STYPE (C cash, D margin, G short); a cash sell-first order is SFBA.
        if (params.stockOrderType != null) {
            ti.setType(params.stockOrderType.getSTYPE());
            ti.setSFBA(params.stockOrderType == StockTransactionType.dayTradeSell ? "Y" : "N");
        }
        ti = prepareTradeInfo(ti);

        if (params.userDetailInfo != null && params.userDetailInfo.isNeedCA()) {
            RawDataObj rawData = buildStockRawData(userInfo, ti, params);
            RawDataExceptions.raw_data = rawData;
            String[] rawDatas = RawDataExceptions.getRawData(activity, pid, "1", CommonUtility.getMargin());
            rawDatas[0] = TradeHelper.setupRawData(ti, rawDatas);
            try {
                ti.setSignCA(CertificateUtility.signIn(activity, pid, userInfo.getID(), rawDatas[0],
                        TPParameters.getInstance().getP7() == 1));
            } catch (Exception e) {
                Logger.debug("speed order sign failed: " + e);
            }
            if (TextUtils.isEmpty(ti.getSignCA())) {
                showMessage(ACCInfo.getMessage("SNP_CASIGN_MSG"));
                return;
            }
        }

        String content = TPTelegram.doTradeNew(userInfo, ti, CommonInfo.getSN(), PhoneInfo.imei,
                CommonUtility.getMargin(), "G:" + pid);
        int result = PublishTelegram.getInstance().send("p", "TP_SERVER", pid, content, callback);
        if (result < 0) {
            showMessage("下單失敗[" + params.price + "]!");
        }
    }

    /**
     * A delete of one contract (params.netnos, with its delete parameter) as the market's WTMSG
     * delete: F2001 futures/options, E2001 overseas futures, S2001 stocks.
     */
    private void sendDeleteOrder(OrderHandlerParams params) {
        UserInfo userInfo = params.userInfo;
        String bid = params.userDetailInfo.getBID();
        String ac = params.userDetailInfo.getAC();
        long time = NetworkManager.getInstance().getDataTimeMargin();

        TradeInfo ti = new TradeInfo();
        ti.setORDERNO(params.netnos);

        String json;
        if (type == ACCOUNT_TYPE_FO) {
            json = TPJsonMyDataTelegram.F2001(bid, ac, params.deleteParam, time, userInfo, ti);
        } else if (type == ACCOUNT_TYPE_OSF) {
            json = TPJsonMyDataTelegram.E2001(bid, ac, params.deleteParam, time, userInfo, ti);
        } else {
            json = TPJsonMyDataTelegram.S2001(bid, ac, params.deleteParam, time, userInfo, ti);
        }
        String content = TPTelegram.getWTMSG(userInfo.getID(), bid, ac, "Y", json);
        int result = PublishTelegram.getInstance().send("p", "TP_SERVER",
                ACCInfo.getInstance().getTPProdID(), content, callback);
        if (result < 0) {
            showMessage("刪單失敗[" + params.netnos + "]!");
        }
    }

    private void showMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showAlertDialog(activity, message);
            }
        });
    }

    /** Futures/options raw data to sign, from the selected FC account and the order's legs. */
    protected RawDataObj buildFoRawData(UserInfo userInfo, TradeInfo ti, OrderHandlerParams params) {
        RawDataObj data = new RawDataObj();
        data.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
        data.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
        data.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
        data.setAccount_ID(userInfo.getID());
        data.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
        data.setAccount_ip(userInfo.getIP());
        data.setStock_action(1);
        data.setFo_Item(ti.getStockID());
        data.setFO_AllCode(params.transData.idCode);
        data.setOrderSort(false);
        data.setFo_BS1(ti.getBS());
        data.setFo_Date1(ti.getFODATE());
        data.setFo_Price1(ti.getSTPRICE());
        data.setFo_CP1(ti.getCAPU());
        data.setFo_BS2(ti.getBS2());
        data.setFo_Date2(ti.getFODATE2());
        data.setFo_Price2(ti.getSTPRICE2());
        data.setFo_CP2(ti.getCAPU2());
        data.setFo_Orcn(ti.getORCN());
        data.setFo_Vol(ti.getVol());
        data.setFo_Price(ti.getORDERPRICE());
        data.setFo_Kind(params.foOrderKind.name);
        data.setFo_TradeDate(TradeUtility.getInstance().getDate(CommonUtility.getMargin()));
        data.setFo_Odo(params.netnos);
        data.setAccount_PW(userInfo.getPWD());
        data.setfMarket(TextUtils.isEmpty(ti.fMarket) ? "0" : ti.fMarket);
        return data;
    }

    /** Stock raw data to sign, from the selected SC account. */
    protected RawDataObj buildStockRawData(UserInfo userInfo, TradeInfo ti, OrderHandlerParams params) {
        RawDataObj data = new RawDataObj();
        data.setAccount_type(params.userDetailInfo.getTYPE());
        data.setAccount_BID(params.userDetailInfo.getBID());
        data.setAccount_AC(params.userDetailInfo.getAC());
        data.setAccount_ID(userInfo.getID());
        data.setAccount_PW(userInfo.getPWD());
        data.setAccount_ip(userInfo.getIP());
        data.setMarket(params.item.marketType);
        data.setStock_action(1);
        data.setStock_id(ti.getStockID());
        data.setStock_bs("B".equals(ti.getBS()) ? 65 : 66);
        data.setStock_odo(ti.getORDERNO());
        data.setStock_pricce(ti.getORDERPRICE());
        data.setStock_ordersum(Integer.parseInt(params.volume));
        data.setSo_Orcn(ti.getORCN());
        return data;
    }

    /** Fills the order fields the telegram needs but the speed order does not choose. */
    protected TradeInfo prepareTradeInfo(TradeInfo ti) {
        if (ti.getORCN() == null) {
            ti.setORCN("");
        }
        if (ti.getType() == null) {
            ti.setType("0");
        }
        if (ti.getSFBA() == null) {
            ti.setSFBA("N");
        }
        if (ti.getSSR() == null) {
            ti.setSSR("N");
        }
        if (ti.getORDERNO() == null) {
            ti.setORDERNO("");
        }
        return ti;
    }
}
