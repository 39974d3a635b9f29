package com.drateto.mls.speedorder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The raw data a certificate account's stock speed order is signed with: a board-lot order in the
 * normal market counts its quantity in shares, the lots ordered times the stock's unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MLSOrderHandlerTest {

    @Test
    public void normalMarketOrderIsSignedWithItsLotsTimesTheUnit() {
        UserInfo user = new UserInfo();
        user.setID("B223456789");
        UserDetailInfo account = new UserDetailInfo();
        account.setTYPE("S");
        account.setBID("9A88");
        account.setAC("0098765");
        user.addUserDetailInfo(account);
        user.initialAccount();

        STKItem item = new STKItem();
        item.code = "2603";
        item.marketType = "01";
        item.unit = "1000";
        OrderHandlerParams params = new OrderHandlerParams(user, account, item, null, null);
        params.volume = "3";

        TradeInfo ti = new TradeInfo();
        ti.setStockID("2603");
        ti.setBS("B");
        ti.setType("C");
        ti.setSFBA("N");
        ti.setSSR("N");
        ti.setORCN("");
        ti.setORDERNO("");

        RawDataObj data = new MLSOrderHandler(null, 0, Looper.getMainLooper(), null)
                .buildStockRawData(user, ti, params);
        assertEquals("S_MARKET_NORMAL", data.getStock_market());
        assertEquals(3000, data.getValues().get("Stock_ordersum"));
    }
}
