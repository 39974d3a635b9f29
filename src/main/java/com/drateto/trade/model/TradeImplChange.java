package com.drateto.trade.model;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.drateto.function.VideoPlatform;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.trade.account.AccountEditor;
import com.drateto.trade.account.AccountSequence;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.AccountsV2UsingOneListView;
import com.drateto.trade.account.PersonalInfo;
import com.drateto.trade.account.SecuritiesManageVoice;
import com.drateto.trade.account.ShowHtmlPage;
import com.drateto.trade.order.EoTradeFutureV4;
import com.drateto.trade.order.FoTradeFutureV4;
import com.drateto.trade.order.FoTradeOptionV4;
import com.drateto.trade.order.FoTradeStopV2;
import com.drateto.trade.order.GoTradeV4;
import com.drateto.trade.order.OddLotTrade;
import com.drateto.trade.order.SoTradeV4;
import com.drateto.trade.secarea.WebGoogleMap;
import com.drateto.trade.speedorder.SpeedOrderPreference;
import com.drateto.trade.speedorder.order.FuturesSpeedOrder;
import com.drateto.trade.speedorder.order.OptionSpeedOrder;
import com.drateto.trade.speedorder.order.OsfSpeedOrder;
import com.drateto.trade.speedorder.order.StockSpeedOrder;
import com.drateto.trade.view.DratetoChannel;
import com.drateto.trade.view.FingerTouch;
import com.drateto.trade.view.ShowWebUrl;
import com.drateto.trade.view.WebAuction;
import com.drateto.trade.vote.ElecVoteMainSelect;
import com.drateto.trade.vote.web.NewVoteWeb;
import com.drateto.trade.vote.web.VoteWeb;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.trade.BaseImplChange;

/**
 * The trade side's screens (TradeImpl.change): the screen of each event that EventCenter hands on.
 * Events whose screen is not in this tree (ACCOUNT_MANAGER, BRANCH_MAP_LIST, SECURITIES_MANAGE,
 * FINGER_TOUCH_ACCOUNT, WATCH_TRADE_ACCOUNT, ADD_WATCH_TRADE_ACCOUNT, PIECEMEAL_DEAL, FO_ORDER_TOUCH*,
 * EO_ORDER_OPTION, SPEED_ORDER_FINANCE_LIST_EDIT) get null, as the other events: EventCenter then
 * shows an empty fragment.
 */
public class TradeImplChange extends BaseImplChange {

    @Override
    public Fragment getFragment(Activity activity, EventType eventType) {
        switch (eventType) {
            case ACCOUNTS:
                return new AccountsV2UsingOneListView();
            case ACCOUNTS_DETAIL:
                return new AccountsDetail();
            case ACCOUNT_EDITOR:
                return new AccountEditor();
            case ACCOUNT_SEQUENCE:
                return new AccountSequence();
            case PERSONAL_INFO:
                return new PersonalInfo();
            case SHOW_HTML_PAGE:
                return new ShowHtmlPage();
            case SECURITIES_MANAGE_VOICE:
                return new SecuritiesManageVoice();
            case WEB_GOOGLE_MAP:
                return new WebGoogleMap();
            case FINGER_TOUCH:
                return new FingerTouch();
            case VIDEO_PLATFORM:
                return new VideoPlatform();
            case WEB_AUCTION:
                return new WebAuction();
            case DRATETO_CHANNEL:
                return new DratetoChannel();
            case SHOW_TRADE_WEBURL:
                return new ShowWebUrl();
            case SO_ORDER:
                return new SoTradeV4();
            case ODDLOT_ORDER:
                return new OddLotTrade();
            case FO_ORDER_FUTURE:
                return new FoTradeFutureV4();
            case FO_ORDER_OPTION:
                return new FoTradeOptionV4();
            case FO_ORDER_STOP:
                return new FoTradeStopV2();
            case GO_ORDER:
                return new GoTradeV4();
            case EO_ORDER:
            case EO_ORDER_FUTURE:
                // CommonInfo.tradeMode stays 4: EoTradeFutureV2 builds its form only in mode 2, V4 in any
                return new EoTradeFutureV4();
            case SPEED_ORDER_STOCK:
                return new StockSpeedOrder();
            case SPEED_ORDER_FUTURES:
                return new FuturesSpeedOrder();
            case SPEED_ORDER_OPTION:
                return new OptionSpeedOrder();
            case SPEED_ORDER_OVERSEAS_FUTURES:
                return new OsfSpeedOrder();
            case SPEED_ORDER_PREFERENCE:
                return new SpeedOrderPreference();
            case ELEC_VOTE:
                // the vote web site (new: logs in with the certificate first), else the app's own pages
                if (ACCInfo.getInstance().isVoteWeb) {
                    return Properties.getInstance().openNewEVoteWeb ? new NewVoteWeb() : new VoteWeb();
                }
                return new ElecVoteMainSelect();
            default:
                return null;
        }
    }
}
