package com.drateto.securities.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account and settings rules orders rest on: which account of a user is selected, how a
 * logout drops the session but keeps what the app set at its start, and how a futures code is split.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void accountsAreSortedByTypeAndTheSelectedOneIsTheOrdersAccount() {
        UserInfo user = new UserInfo();
        user.setID("A123456789");
        UserDetailInfo locked = account("S", "9A95", "0000001");
        locked.setISLOCKED(true);
        UserDetailInfo stock = account("S", "9A95", "1234567");
        UserDetailInfo futures = account("F", "F008", "7654321");
        user.addUserDetailInfo(locked);
        user.addUserDetailInfo(stock);
        user.addUserDetailInfo(futures);
        user.initialAccount();

        assertEquals(2, user.getSCUserList().size());
        assertSame(futures, user.getSelectFCUserDetailInfo());
        // the login account is the first one that is not locked
        assertEquals("1234567", user.getLoginAC());
        assertEquals("9A95", user.getLoginBID());
        // an account the user picks becomes the selected one of its type
        assertTrue(user.mapAccount(account("S", "9A95", "1234567")));
        assertSame(stock, user.getSelectSCUserDetailInfo());
        assertEquals("1234567", user.getCurrentAccount());
        // an account the user does not hold changes nothing
        assertFalse(user.mapAccount(account("S", "9A95", "9999999")));
        assertSame(stock, user.getSelectSCUserDetailInfo());
    }

    @Test
    public void logoutDropsTheSessionButKeepsTheAppsSettings() {
        // set by DratetoApplication at start
        String prodID = ACCInfo.getInstance().getTPProdID();
        assertFalse(prodID.isEmpty());
        assertTrue(ACCInfo.getInstance().getFINGER_TOUCH());
        ACCInfo.getInstance().ServerCHKCODE = "CK0107";
        ACCInfo.getInstance().setLoginType(8);

        ACCInfo.clear();

        assertEquals(prodID, ACCInfo.getInstance().getTPProdID());
        assertTrue(ACCInfo.getInstance().getFINGER_TOUCH());
        assertEquals("", ACCInfo.getInstance().ServerCHKCODE);
        assertEquals(0, ACCInfo.getInstance().getLoginType());
    }

    @Test
    public void theOrderSetupsDefaultSideIsTheSideANewOrderStartsWith() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        OrderBoxV2 box = new OrderBoxV2(context, ACCInfo.getInstance().getTPProdID());
        // Order_setup saves 1 for none, 2 for buy, 3 for sell
        box.setResult(0, "3");
        box.saveSettings();
        assertEquals("S", AccountUtility.GetDefault_BS(context));
        box.setResult(0, "2");
        box.saveSettings();
        assertEquals("B", AccountUtility.GetDefault_BS(context));
        box.setResult(0, "1");
        box.saveSettings();
        assertEquals("", AccountUtility.GetDefault_BS(context));
    }

    @Test
    public void aFuturesCodeWithoutAProductListIsSplitIntoItsFields() {
        FOTransData data = new FOTransData("TXFL4", "03");
        data.transformat();
        assertFalse(data.isError());
        assertEquals("TXF", data.productCode);
        assertEquals("L4", data.getTarget()[1]);
        assertEquals("12", data.month);
    }

    private static UserDetailInfo account(String type, String bid, String ac) {
        UserDetailInfo d = new UserDetailInfo();
        d.setTYPE(type);
        d.setBID(bid);
        d.setAC(ac);
        return d;
    }
}
