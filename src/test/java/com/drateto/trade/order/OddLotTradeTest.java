package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.STKItem;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The odd-lot (零股) order screen: its entries become the order telegram for the trade server, and
 * its price buttons and price check keep to the Taiwan tick bands (0.01 below 10, 0.05 below 50,
 * 0.1 below 100, 0.5 below 500, 1 below 1000, 5 above) and to the day's limit prices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OddLotTradeTest {

    /** The screen on a listed stock closed at 50 yesterday, limits 55 / 45, board lot 1000 shares. */
    private static OddLotTrade screen() {
        OddLotTrade trade = screen(new OddLotTrade());
        trade.priceSpinner = new CustomGetPriceSpinner(trade.activity);
        trade.stockItem.name = "台積電";
        return trade;
    }

    /** The order screen with its price entry on a listed stock closed at 50 yesterday, limits 55 / 45, board lot 1000 shares. */
    static <T extends BaseTrade> T screen(T trade) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        trade.activity = activity;
        trade.priceInput = new EditText(activity);
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";
        item.type = "01";
        item.yClose = "50";
        item.upPrice = "55";
        item.downPrice = "45";
        item.unit = "1000";
        trade.stockItem = item;
        return trade;
    }

    static String up(BaseTrade trade, String price) {
        trade.priceInput.setText(price);
        trade.buttonEventPriceAdd();
        return trade.priceInput.getText().toString();
    }

    static String down(BaseTrade trade, String price) {
        trade.priceInput.setText(price);
        trade.buttonEventPriceDec();
        return trade.priceInput.getText().toString();
    }

    private static RadioButton radio(Activity activity, LinearLayout parent, int id, boolean checked) {
        RadioButton button = new RadioButton(activity);
        button.setId(id);
        button.setChecked(checked);
        parent.addView(button);
        return button;
    }

    private static Map<String, String> fields(String telegram) {
        Map<String, String> map = new HashMap<>();
        for (String field : telegram.split(";")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                map.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return map;
    }

    @Test
    public void entriesBecomeAnOddLotOrderTelegram() {
        OddLotTrade trade = screen();
        Activity activity = trade.activity;
        UserInfo user = new UserInfo();
        user.setID("A123456789");
        user.setPWD("secret");
        UserDetailInfo account = new UserDetailInfo();
        account.setTYPE("S");
        account.setBID("9A00");
        account.setAC("1234567");
        user.addUserDetailInfo(account);
        UserGroup group = UserGroup.getInstance();
        group.add(user);
        group.setMapUserInfo(user);
        trade.userGroup = group;
        trade.accInfo = ACCInfo.getInstance();
        // the trade messages are read through the activity the account screens register
        trade.accInfo.setActivity(activity);
        trade.tpParameters = TPParameters.getInstance();
        trade.accountTitleView = new TextView(activity);
        trade.stockNameView = new TextView(activity);
        trade.stockInput = new StockEditText(activity);
        trade.stockInput.setText("2330");
        trade.stockInput.setTag("2330");
        trade.priceInput.setText("581");
        trade.priceInput.setTag("M1");

        // buy 25 shares intraday (盤中零股)
        LinearLayout orderView = new LinearLayout(activity);
        RadioButton buy = radio(activity, orderView, R.id.s_rb_buy, true);
        RadioButton sell = radio(activity, orderView, R.id.s_rb_sell, false);
        RadioButton afterHours = radio(activity, orderView, R.id.RB_After_Odd_lot, false);
        EditText volume = new EditText(activity);
        volume.setId(R.id.ET_VOL);
        volume.setText("25");
        orderView.addView(volume);

        TradeInfo order = trade.buildTradeInfo(orderView);
        Map<String, String> sent = fields(TPTelegram.doTradeNew(trade.userGroup.getMapUserInfo(), order, "SN", "IMEI", 0L, "G:MTK"));
        assertEquals("W1101", sent.get("FUN"));
        assertEquals("A123456789", sent.get("ID"));
        assertEquals("9A00", sent.get("BID"));
        assertEquals("1234567", sent.get("AC"));
        assertEquals("2330", sent.get("STOCK"));
        assertEquals("B", sent.get("BS"));
        assertEquals("581", sent.get("PRICE"));
        assertEquals("25", sent.get("VOL"));
        assertEquals("C", sent.get("TYPE"));   // odd lot
        assertEquals("3", sent.get("MARKET")); // intraday odd-lot session

        // sell after the close (盤後零股)
        buy.setChecked(false);
        sell.setChecked(true);
        afterHours.setChecked(true);
        sent = fields(TPTelegram.doTradeNew(user, trade.buildTradeInfo(orderView), "SN", "IMEI", 0L, "G:MTK"));
        assertEquals("S", sent.get("BS"));
        assertEquals("1", sent.get("MARKET"));
    }

    @Test
    public void styledLoanTextShowsWithoutAccountData() {
        OddLotTrade trade = screen();
        LinearLayout orderView = new LinearLayout(trade.activity);
        TextView loan = new TextView(trade.activity);
        loan.setId(R.id.TV_Loan);
        orderView.addView(loan);
        trade.orderView = orderView;
        // a cached 3007 text with its style entries, shown on the sell side before any account data
        trade.setLoanInfoText("融資 60% 融券 90%@@CFF0000@@SB@@D融資 60%");
        assertEquals("融資 60% 融券 90%", loan.getText().toString());
        Spanned text = (Spanned) loan.getText();
        assertEquals(0, text.getSpanStart(text.getSpans(0, text.length(), ForegroundColorSpan.class)[0]));
        assertEquals(View.VISIBLE, loan.getVisibility());
    }

    @Test
    public void priceButtonsStepOneTickOfThePriceBand() {
        OddLotTrade trade = screen();
        // 0.05 below 50, 0.1 from 50 on: up from 49.95 reaches 50, down from 50 lands on 49.95
        assertEquals("50.00", up(trade, "49.95"));
        assertEquals("50.1", up(trade, "50"));
        assertEquals("49.95", down(trade, "50"));
        // a price between ticks goes to the next tick in the button's direction
        assertEquals("49.95", up(trade, "49.93"));
        assertEquals("49.90", down(trade, "49.93"));
    }

    @Test
    public void priceButtonsKeepToTheDayLimits() {
        OddLotTrade trade = screen();
        assertEquals("55", up(trade, "55"));
        assertEquals("45", down(trade, "45"));
        assertEquals("55", down(trade, "60"));
        assertEquals("45", up(trade, "44"));
        // from the limit-up label one tick below the limit-up price
        assertEquals("54.9", down(trade, "漲停"));
    }

    @Test
    public void priceCheckAcceptsOnlyPricesOnTheTickOfTheirBand() {
        OddLotTrade trade = screen();
        assertTrue(trade.checkMasurePrice("12.35"));
        assertFalse(trade.checkMasurePrice("12.33"));
        assertTrue(trade.checkMasurePrice("581"));
        assertFalse(trade.checkMasurePrice("580.5"));
        assertTrue(trade.checkMasurePrice("漲停"));
    }

    @Test
    public void quantityButtonsCountSharesAndNeverGoBelowOne() {
        OddLotTrade trade = screen();
        LinearLayout orderView = new LinearLayout(trade.activity);
        EditText volume = new EditText(trade.activity);
        volume.setId(R.id.ET_VOL);
        orderView.addView(volume);
        trade.orderView = orderView;

        trade.buttonEventVolAdd();
        assertEquals("1", volume.getText().toString());
        volume.setText("24");
        trade.buttonEventVolAdd();
        assertEquals("25", volume.getText().toString());
        trade.buttonEventVolDec();
        assertEquals("24", volume.getText().toString());
        volume.setText("1");
        trade.buttonEventVolDec();
        assertEquals("1", volume.getText().toString());
    }

    @Test
    public void limitLabelsEstimateAtTheLimitPrices() throws Exception {
        com.drateto.mls.order.MLSOddLotTrade trade = screen(new com.drateto.mls.order.MLSOddLotTrade());
        trade.quantityInput = new EditText(trade.activity);
        // the estimate's note, as onCreateView finds it in the screen's layout
        java.lang.reflect.Field note = com.drateto.mls.order.MLSOddLotTrade.class.getDeclaredField("estimate_payment_msg");
        note.setAccessible(true);
        note.set(trade, new TextView(trade.activity));
        trade.quantityInput.setText("25");
        trade.priceInput.setText("漲停");
        assertEquals("1,375元", trade.getCostPrice());
        trade.priceInput.setText("跌停");
        assertEquals("1,125元", trade.getCostPrice());
    }
}
