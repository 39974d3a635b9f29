/*
 * Builds the raw order record for a futures/options order and for a stock order by overriding
 * OrderHandler hooks. It copies fields from the user, the selected account detail, the trade info
 * and the handler params. The futures path reads the selected FC account detail, and the stock
 * path reads the selected SC account detail. Both stamp the current system time as yyyyMMddHHmmss.
 * prepareTradeInfo only runs the base step and hands back the same object.
 */
package com.drateto.mls.speedorder;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.speedorder.order.executor.OrderHandler;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.variable.utility.PhoneUtility;

public class MLSOrderHandler extends OrderHandler
{

    public MLSOrderHandler(Activity act, int type, Looper looper, ICallback callback)
    {
        super(act, type, looper, callback);
    }

    @Override
    protected RawDataObj buildFoRawData(UserInfo userInfo, TradeInfo ti, OrderHandlerParams params)
    {
        RawDataObj data = new RawDataObj();
        // The selected FC account detail must be non-null, since it is read five times. The
        // account ID here comes from userInfo itself, while the stock path takes it from the
        // account detail.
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
        // The order volume is the price's bid volume as text, or "0" when params carries no price.
        if (params.price != null) data.setFo_Vol(String.valueOf(params.price.getBidVol()));
        else data.setFo_Vol("0");
        data.setFo_Price(ti.getORDERPRICE());
        data.setFo_Kind(params.foOrderKind.name);
        data.setFo_TradeDate(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
        data.setfo_Double(false);
        data.setFo_Odo(params.netnos);
        data.setAccount_PW(userInfo.getPWD());
        data.setfMarket(ti.fMarket);
        return data;
    }

    @Override
    protected RawDataObj buildStockRawData(UserInfo userInfo, TradeInfo ti, OrderHandlerParams params)
    {
        RawDataObj data = new RawDataObj();
        UserDetailInfo userDetailInfo = userInfo.getSelectSCUserDetailInfo();
        data.setAccount_type(userDetailInfo.getTYPE());
        data.setAccount_BID(userDetailInfo.getBID());
        data.setAccount_AC(userDetailInfo.getAC());
        data.setAccount_ID(userDetailInfo.getID());
        data.setStock_odo(ti.getORDERNO());
        data.setAccount_PW(userInfo.getPWD());
        data.setORDER_SIGN(userDetailInfo.isNeedCA());
        data.setMarket(params.item.marketType);
        data.setStock_action(1);
        data.setStock_id(ti.getStockID());

        // getBS() must be non-null. Exactly "B" gives 65, and every other value, including
        // lowercase "b", gives 66.
        if (ti.getBS().equals("B"))
            data.setStock_bs(65);
        else
            data.setStock_bs(66);


        // Checked in order: SFBA "Y" wins over SSR "Y", then type "C" or "D", and anything else
        // falls to 35. Each getter must return non-null, since equals is called on its result.
        if (ti.getSFBA().equals("Y"))
            data.setStock_tradetype(36);
        else if (ti.getSSR().equals("Y"))
            data.setStock_tradetype(37);
        else if (ti.getType().equals("C"))
            data.setStock_tradetype(33);
        else if (ti.getType().equals("D"))
            data.setStock_tradetype(34);
        else
            data.setStock_tradetype(35);

        data.setStock_market("S_MARKET_NORMAL");

        // Splits netnos into its first character and the rest, e.g. "A1234" gives SEQNO_F "A" and
        // SEQNO_L "1234". A one-character netnos gives an empty SEQNO_L. A null or empty netnos
        // leaves both unset.
        if (!TextUtils.isEmpty(params.netnos))
        {
            data.setSEQNO_F(params.netnos.substring(0, 1));
            String sl = "";
            try
            {
                sl = params.netnos.substring(1, params.netnos.length());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            data.setSEQNO_L(sl);
        }

        data.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
        data.setstock_unit(String.valueOf(params.item.unit));
        // Defaults to "0" and is replaced only in the limit-price branch below.
        data.setStock_pricce("0");

        // With no price or an empty order price, the price type stays unset. Any order price other
        // than the five fixed codes is sent as a limit, e.g. "25.5" gives price type 52 and stock
        // price "25.5".
        if (params.price != null && !TextUtils.isEmpty(params.price.getOrderPrice()))
        {
            final String fixedInfo = params.price.getOrderPrice();
            if (fixedInfo.equals("#1"))
            {
                data.setStock_pricetype(51);
            }
            else if (fixedInfo.equals("#3"))
            {
                data.setStock_pricetype(53);
            }
            else if (fixedInfo.equals("#9"))
            {
                data.setStock_pricetype(49);
            }
            else if (fixedInfo.equals("M"))
            {
                data.setStock_pricetype(55);
            }
            else if (fixedInfo.equals("#5"))
            {
                data.setStock_pricetype(50);
            }
            else
            {
                // Any other value is a limit price
                data.setStock_pricetype(52);
                data.setStock_pricce(fixedInfo);
            }
        }

        // The market was set to S_MARKET_NORMAL above, so the else branch runs. For example,
        // volume "3" with unit "1000" gives an order sum of 3000. Either string failing to parse
        // throws NumberFormatException.
        if (data.getStock_market().equals("S_MARKET_SHARE"))
        {
            data.setStock_ordersum(Integer.parseInt(params.volume));
        }
        else
        {
            data.setStock_ordersum(Integer.parseInt(params.volume) * Integer.parseInt(params.item.unit));
        }

        data.setAccount_ip(userInfo.getIP());
        data.setAccount_ENumber(userDetailInfo.getENumber());
        data.setSo_Orcn(ti.getORCN());

        return data;
    }

    @Override
    protected TradeInfo prepareTradeInfo(TradeInfo ti)
    {
        // The base method's return value is not used, so the caller gets back the same instance it
        // passed in, with whatever the base step changed on it.
        super.prepareTradeInfo(ti);
        return ti;
    }
}
