package com.drateto.securities.tpparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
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

    private static TelegramData reply(String id, String body) {
        TelegramData t = new TelegramData();
        t.telegramID = id;
        t.content = body.getBytes(StandardCharsets.UTF_8);
        return t;
    }
}
