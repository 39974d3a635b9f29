package com.drateto.securities.tpparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.IOrderDealReportData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.TPParse;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Trade (TP) replies as TPParse hands them to the parser TPParserFactory picks by telegram id,
 * into the records the trade screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class TPReplyTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserGroup.clear();
    }

    @Test
    public void w7006ReplyAddsTheLoggedInUserAndItsAccount() {
        TelegramData reply = reply("W7006", "|>0王小明|>1A123456789|>29A95|>31234567|>4CK0107");
        TPTelegramData data = TPParse.parseTelegram(context, reply);

        assertEquals("W7006", data.funcID);
        assertEquals("CK0107", data.serverCheckCode);
        assertEquals("CK0107", ACCInfo.getInstance().ServerCHKCODE);
        List<UserInfo> users = UserGroup.getInstance().getLoginUserList();
        assertEquals(1, users.size());
        UserInfo user = users.get(0);
        assertEquals("A123456789", user.getID());
        assertEquals("1234567", user.getLoginAC());
        UserDetailInfo account = user.getSelectSCUserDetailInfo();
        assertEquals("9A95", account.getBID());
        assertEquals("1234567", account.getAC());
        assertEquals("王小明", account.getUSERNAME());
        assertTrue(account.isNeedCA());
        assertEquals("9A95-1234567", UserGroup.getInstance().getUserAccount(UserInfo.TYPE_SC)[0]);
    }

    @Test
    public void replyWithoutParserOfItsOwnIsReadAsKeyValueLines() {
        TelegramData reply = reply("W8123", "MSG=委託成功\r\nCHKCODE=CK0200\r\nSIGN=1\r\nTLIST=S,F\r\nHTML=<b>a=b</b>");
        TPTelegramData data = TPParse.parseTelegram(context, reply);

        assertEquals("委託成功", data.message);
        assertEquals("CK0200", data.serverCheckCode);
        assertEquals("CK0200", ACCInfo.getInstance().ServerCHKCODE);
        AccountsObject page = (AccountsObject) data.tp;
        assertEquals("<b>a=b</b>", page.getHTML());
        // a trade parameter line is kept for the order screens
        assertEquals("1", TPParameters.getInstance().get("SIGN"));
        // the reply with the account menu becomes the session's accounts page
        assertTrue(UserGroup.getInstance().getACO().has("TLIST"));
    }

    @Test
    public void stockOrderReportReplyGivesTheScreenItsOpenOrdersAndSideTotals() {
        TelegramData reply = reply("S3085", "{\"FUN\":\"S3085\",\"RETCODE\":\"000\",\"COUNT\":\"2\","
                + "\"TKEYS\":[\"D5\",\"D27\",\"D28\",\"D35\"],\"TROWS\":[[\"B\",\"3\",\"2\",\"580.5\"],[\"S\",\"1\",\"0\",\"0\"]],"
                + "\"KEYS\":[\"S\",\"N\",\"B\",\"P\",\"p\",\"V\",\"t\"],"
                + "\"ROWS\":[[\"2330\",\"S0001\",\"B\",\"580.00\",\"3\",\"0\",\"S0001_3_0_S0001\"],[\"2330\",\"S0002\",\"S\",\"M\",\"1\",\"0\",\"\"]]}");
        TPTelegramData data = TPParse.parseTelegram(context, reply);

        assertEquals("S3085", data.funcID);
        assertTrue(data.wTmsgParserItem.isSuccess());
        assertEquals(2, data.wTmsgParserItem.getCount());
        IOrderDealReportData reports = (IOrderDealReportData) data.wTmsgParserItem;
        assertEquals(3, reports.getOrderVolume("B"));
        assertEquals(2, reports.getDealVolume("B"));
        assertEquals("580.5", reports.getAverageDealPrice("B"));
        ActiveReport buy = reports.getActiveReportList().get(0);
        // matched against the screen's stock code, as a domestic item
        assertEquals("2330", buy.idCode);
        assertFalse(buy.isOverSeasItem());
        assertEquals("580", buy.price);
        assertEquals("S0001", buy.bookNo);
        assertEquals(3, buy.orderVolume);
        assertEquals("S0001_3_0_S0001", buy.deleteOrderParam);
        // a market-price order keeps its flag price
        assertEquals("M", reports.getActiveReportList().get(1).price);

        TPTelegramData deleted = TPParse.parseTelegram(context, reply("S2001", "{\"FUN\":\"S2001\",\"RETCODE\":\"201\",\"ERRMSG\":\"查無可刪除的委託\"}"));
        assertEquals("S2001", deleted.funcID);
        assertFalse(deleted.wTmsgParserItem.isSuccess());
        assertEquals("查無可刪除的委託", deleted.wTmsgParserItem.errMsg);
    }

    @Test
    public void overseasPricesAddAFractionOfAHundred() {
        ActiveReport pushed = ActiveReport.transfer(new ActiveMessage(
                "TYPE=ORDER|>BS=B|>IDCODE=CLZ26.IF|>PRICE=70|>PRICEN=25|>PRICED=100"));
        assertEquals("70.25", pushed.price);

        TelegramData reply = reply("E3085", "{\"FUN\":\"E3085\",\"RETCODE\":\"000\",\"COUNT\":\"1\","
                + "\"TKEYS\":[\"D5\",\"D27\",\"D28\",\"D35\",\"D36\",\"D37\"],\"TROWS\":[[\"B\",\"1\",\"1\",\"70\",\"100\",\"25\"]],"
                + "\"KEYS\":[\"S\",\"c\",\"N\",\"B\",\"P\",\"p\",\"V\",\"k\",\"l\"],"
                + "\"ROWS\":[[\"CL\",\"202612\",\"E0001\",\"B\",\"70\",\"1\",\"0\",\"100\",\"25\"]]}");
        IOrderDealReportData reports = (IOrderDealReportData) TPParse.parseTelegram(context, reply).wTmsgParserItem;
        assertEquals("70.25", reports.getAverageDealPrice("B"));
        assertEquals("70.25", reports.getActiveReportList().get(0).price);
    }

    @Test
    public void otpMediaReplyOffersNoEntryForAnEmptyPhoneOrMailField() {
        TelegramData reply = reply("W7014", "|>0CK7014|>6T1\r\n|>19A95|>21234567|>3S|>4|>5user@example.invalid|>7S"
                + "\r\n|>19A95|>27654321|>3S|>40912345678|>5|>7S");
        W7014.W7014Result result = (W7014.W7014Result) TPParse.parseTelegram(context, reply).tp;

        List<W7014.MediaUri> media = result.getOtpMediaInfo(0).mediaList;
        assertEquals(1, media.size());
        assertEquals("user@example.invalid", media.get(0).uri);
        assertFalse(media.get(0).isPhone());
        media = result.getOtpMediaInfo(1).mediaList;
        assertEquals(1, media.size());
        assertTrue(media.get(0).isPhone());
    }

    private static TelegramData reply(String id, String body) {
        TelegramData t = new TelegramData();
        t.telegramID = id;
        t.content = body.getBytes(StandardCharsets.UTF_8);
        return t;
    }
}
