/*
 * Runs a single-stock detail screen: a quote header fragment sits above a tab strip and ViewPager
 * of function pages, and an optional stock-info panel can cover the pages in place of the bottom
 * bar. query() asks the server for a snapshot of the current entry in stockItemList. update()
 * stores the parsed STKItem, then on the UI thread refreshes the header and the visible page and
 * rebuilds the tabs when isNeedReloadTab is set; after that it subscribes to pushes and chains
 * queryOddLot() for the matching ".OD" item. Pushed data is merged into the shared list by the
 * push observer and replayed on the main thread through handler as an original/update pair. Stock
 * switches arrive through onStockChange or the STOCK_CHANGE observer, and both drop push
 * subscriptions and query again, while isQuery, isOddLotQuery and isExit keep duplicate requests
 * and late callbacks from touching the screen.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class StockDetailFrameSingle extends SlidingActionBarFragment implements IObserver {

    private final String TAG = "public class StockDetailFrameSingle extends SlidingActionBarFragment implements com.drateto.function.object.IObserver\n";

    /**
     * Header quote fragment, either QuotePriceFrameV2 or QuotePriceFrame depending on
     * CommonInfo.showMode; onActivityCreated looks it up by class-name tag first, so a re-created
     * fragment is reused rather than added twice.
     */
    private BaseFragment mQuotePrice;
    private DratetoViewPager viewPager;
    private TextView mTextStockID, mTextStockTime;
    private ImageView daytrade_icon;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * mFunction holds one function code per tab, and its index is the pager position: getItem,
     * getPageTitle and every tab lookup by code index into it.
     */
    private String[] mFunction, mFunctionName, mFirstFunction;
    private DratetoTabLayout tabLayout;
    private TabLayout.Tab Tab;
    private TabLayout.OnTabSelectedListener tabListener;
    private ViewPager.OnPageChangeListener pageListener;
    private View viewTop;
    private View layout_2;
    /**
     * Page selected on a fresh start, and the fallback in onResume when lastFunctionCode matches
     * no tab.
     */
    private int defaultpage = 1;
    /**
     * Last selected pager position; it is kept across re-creation through onSaveInstanceState and
     * is read as an index into mFunction in many places, so it must stay below mFunction.length.
     */
    private int mPagePosition;
    private int mPageCount;
    private int mPageTotal;
    private StockInfoContentViewPager nativeStockInfo;
    private RelativeLayout bottom;
    /**
     * Copy of the bundle last used to open the stock-info panel (request 1025); onRightMenuClick
     * clears it when the panel is closed.
     */
    private Bundle tempBundle;

    /**
     * When this returns true, onCreateView hides the bottom bar and grows the pager to 79% height,
     * and closing the stock-info panel leaves the bar hidden.
     */
    protected Boolean isBottomBarHidden() {
        return false;
    }

    /**
     * Notifies the current page with BehaviorUtility.singleRequestCode only once isPageEnable
     * shows that a snapshot request has finished, so pages are not poked before data exists.
     */
    @Override
    protected void selectUpPage(int position) {
        viewPager.setCurrentItem(position);
        if (isPageEnable) {
            BaseFragment baseFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
            if (baseFragment != null) {
                baseFragment.onActivityResult(BehaviorUtility.singleRequestCode, 0, null);
            }
        }
    }

    /**
     * Removes only the StockInfoContentViewPager created for request 1025; when none was ever
     * created this does nothing.
     */
    protected void removeStockInfoFragment() {

        if (nativeStockInfo == null)
            return;

        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction fmt = fm.beginTransaction();

        fmt.remove(nativeStockInfo).commit();

    }

    /**
     * Closes the stock-info panel: hides the container, removes whatever fragment it holds and
     * brings the bottom bar back. In the new portal style, custom_bottom_menu is shown and
     * stock_detail_frame_bottom stays hidden.
     */
    @Override
    protected void onRightMenuClick() {

        if (stock_info_view.getVisibility() == View.VISIBLE) {
            stock_info_view.setVisibility(View.GONE);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction fmt = fm.beginTransaction();
            Fragment fragment = fm.findFragmentById(R.id.stock_info_view);
            if (fragment != null)
                fmt.remove(fragment).commit();

            if (!isBottomBarHidden()) {
                bottom.setVisibility(View.VISIBLE);
                if (mainFrame.isNewPortalStyle()) {
                    ((LinearLayout)layout_2.findViewById(R.id.custom_bottom_menu)).setVisibility(View.VISIBLE);
                    ((PercentRelativeLayout)layout_2.findViewById(R.id.stock_detail_frame_bottom)).setVisibility(View.GONE);
                }
            }
        }

        // Cleared even when the panel was already hidden, so no stale panel bundle outlives a
        // close.
        tempBundle = null;
    }

    /**
     * What codes for messages to handler; each value must stay unique because handleMessage
     * switches on them.
     */
    private final int HANDLER_STOCK_CHANGE = 1;
    private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
    private final int HANDLER_RIGHT_MENU_REFRESH = 3;
    private final int HANDLER_DIALOG = 4;
    /**
     * Set to true in onCreateView.
     */
    private boolean needInitData;
    private final int HANDLER_PUSH_DATA = 5;
    private final int HANDLER_JUMP_TO_TECHDIAGRAM = 8;
    private final int HANDLER_SCROLL_TAB = 9;
    private final int HANDLER_UPDATE_VIEW = 10;

    /**
     * Set in onDestroyView and reset in onCreateView; network callbacks and UI runnables return
     * early while it is true, so responses that arrive after the view is gone are dropped.
     */
    private boolean isExit = false;
    /**
     * needShowBackView, groupPos and indexPos are filled by request 1031 and consumed by request
     * 1025, which passes them to the new panel, and by onResume, which jumps to the StockInfoMenu
     * tab.
     */
    private boolean needShowBackView = false;
    /**
     * isNeedChangePage and tempPage are set by requests 100 and 300 and consumed once by onResume
     * to restore a page.
     */
    private boolean isNeedChangePage;
    private int groupPos = 0;
    private int indexPos = 0;
    private int tempPage;
    private int mWindowState = 2;
    /**
     * True while a snapshot request for the current stock is outstanding; query() returns at once
     * while it is set, so stock-change paths clear it before calling query().
     */
    private boolean isQuery = false;
    private boolean isOddLotQuery = false;
    /**
     * False until a snapshot request succeeds, fails or times out; page refreshes on selection or
     * resume wait for it, so pages are not asked to draw before data has arrived.
     */
    private boolean isPageEnable = false;
    /**
     * Set by onPageSelected during a swipe, and consumed when the scroll state returns to idle, so
     * the page is refreshed once after the animation ends rather than mid-scroll.
     */
    private boolean isPageChangeUp = false;
    private boolean isNeedReloadTab = false;
    /**
     * Last state reported by onPageScrollStateChanged; onPageSelected compares it with
     * SCROLL_STATE_IDLE to decide whether to refresh now or wait.
     */
    private int scrollState = 0;
    /**
     * Position whose fragment did not exist yet when it was selected; getItem then adds "Reload"
     * true to that page's arguments and resets this to -1, so the flag applies once.
     */
    private int reloadPagePosition = -1;
    /**
     * While true, onPageSelected leaves FuncName alone, so the tab rebuild after a stock switch
     * can find the tab the user had open before it.
     */
    private boolean isStockChange = false;

    /**
     * Function code of the tab the user last chose; update() looks for it in the rebuilt mFunction
     * to keep the same function open.
     */
    private String FuncName = "";

    final private int MaxTab = 10;
    private Boolean isDisableTab = false;
    /**
     * Passed to every new page in its arguments; request 1010 sets it and onDestroyView resets it
     * to -1.
     */
    private int Transactionstate = -1;
    /**
     * Set when a tab rebuild produces a different code list; only then are the adapter and tab
     * strip rebuilt.
     */
    boolean functionListChanged = false;
    private Drawable drawableNewFun;
    /**
     * show_newfun_icon shows a badge on the newFunCode tab; it is cleared and stored as false in
     * preferences once the user lands on that tab.
     */
    private boolean show_newfun_icon = false;
    private String newFunCode = "OddLot";
    private int sizeIcon;
    /**
     * Tab code that tabLayout.sethighlight_tab marks; indexOf gives -1 when the code is absent
     * from mFunction.
     */
    private String HIGHTLIGHT_FUNCTION = "OddLot";
    private LinearLayout stock_info_view;
    /**
     * Package-private so that GuideViewClickListener can hide this overlay and clear content_img.
     */
    LinearLayout guide_view;
    ImageView content_img;
    /**
     * bottomCodeArray and bottomNameArray are filled by request 1011; bottomCodeArray is searched
     * for the order button's code.
     */
    private String[] bottomNameArray;
    private String[] bottomCodeArray;
    private DratetoTextView[] bottomTextArray;
    private ImageView[] bottomImageArray;

    /**
     * Relabels the bottom order button to match the open tab: the ODDLOT_TRADE message on the
     * OddLot tab, "委託下單" on every other tab. The button is found by ORDER_BOTTOM_CODE, which
     * defaults to "BUTTOM_B51" when the property is absent.
     */
    private void changeOrderText() {

        if(!hasOrderBottomFunc())
            return;

        String order_bottom_code = configProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        if (bottomCodeArray.length > 0) {
            // 由後往前取得對應的index
            int index = -1;
            // Scans from the end, so the last match wins: for codes {A, BUTTOM_B51, BUTTOM_B51}
            // the loop stops at index 2, whose label changes.
            for (int i = bottomCodeArray.length - 1; i >= 0; i--) {
                if (bottomCodeArray[i].equals(order_bottom_code)) {
                    index = i;

                    break;
                }
            }
            if (index != -1) {
                if (mFunction[mPagePosition].equals("OddLot")) {
                    // 法翻頁籤改用法翻交易的文字
                    mainFrame.changeBottomOrderText(index, TradeImpl.accInfo.getMessage("ODDLOT_TRADE"));
                } else {
                    mainFrame.changeBottomOrderText(index, "委託下單");
                }

            }
        }
    }

    /**
     * Exact, case-sensitive match against the same config code, so changeOrderText does nothing
     * when no bottom entry is the order button.
     */
    private boolean hasOrderBottomFunc() {
        String order_bottom_code = configProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        for (String bottomCode : bottomCodeArray) {
            if (bottomCode.equals(order_bottom_code)) {
                return true;
            }
        }
        return false;
    }

    private boolean isOddTabPage() {
        return mFunction[mPagePosition].equals("OddLot");
    }

    //用來取得指定code對應的index
    private int getBottomCodeIndex(String bottomCode) {

        // Returns the first case-insensitive match, or -1 when the array is null or has no match;
        // this differs from changeOrderText, which takes the last exact match.
        if(bottomCodeArray == null)
            return -1;

        int index = -1;
        for (int i = 0; i < bottomCodeArray.length; i++) {
            if(bottomCodeArray[i].equalsIgnoreCase(bottomCode)){
                index= i;
                break;
            }
        }
        return index;
    }

    /**
     * Gives null for an empty code, an unknown code, or an index past the end of bottomTextArray.
     */
    private DratetoTextView getBottomTextView(String bottomCode){

        if (TextUtils.isEmpty(bottomCode))
            return null;

        int index = getBottomCodeIndex(bottomCode);

        if ((index == -1) || (index >= bottomTextArray.length))
            return null;

        if (bottomTextArray != null)
            return bottomTextArray[index];
        else
            return null;
    }

    /**
     * Maps each function code to a new page fragment. Several codes map to classes with other
     * names (DealVolFrame to MinutePrice, NoteBook to StockNote, StockInfoMenu to
     * StockInfoMenu_New1), and any unknown code gets a plain BaseFragment, so the pager never
     * receives null.
     */
    private BaseFragment getFragment(String functionCode) {

        BaseFragment fragment;

        if (functionCode.equals("DetailQuoteFrame")) {

            fragment = new DetailQuoteFrame();

        } else if (functionCode.equals("AlertNotification")) {

            fragment = new AlertNotification();

        } else if (functionCode.equals("TransactionDetail")) {

            fragment = new TransactionDetail();

        } else if (functionCode.equals("DealVolFrame")) {

            fragment = new MinutePrice();

        } else if (functionCode.equals("BestFiveFrame") || functionCode.equals("BestFiveFrame2")) {

            // BestFiveFrame and BestFiveFrame2 share one class and are told apart by the code
            // passed to setFunctionCode.
            fragment = new BestFiveFrame();
            ((BestFiveFrame) fragment).setFunctionCode(functionCode);

        } else if (functionCode.equals("NewsList")) {

            fragment = new StockNewsList();

        } else if (functionCode.equals("TrendAnalysis")) {

            fragment = new TrendAnalysis();

        } else if (functionCode.equals("FinanceAnalysis")) {

            fragment = new FinanceAnalysis();

        } else if (functionCode.equals("TechniqueDiagram")) {

            fragment = new TechniqueDiagram();

        } else if (functionCode.equals("RTDiagram")) {

            fragment = new RTDiagram();

        } else if (functionCode.equals("NoteBook")) {

            fragment = new StockNote();

        } else if (functionCode.equals("StockInfoMenu")) {

            fragment = new StockInfoMenu_New1();

        } else if (functionCode.equals("OddLot")) {
            fragment = new OddLotFrame();
        } else {

            fragment = new BaseFragment();
        }

        return fragment;
    }

    /**
     * Its own mPageCount shadows the outer field, and setPageCount must be called before
     * setAdapter so getCount is right when the pager asks.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private int mPageCount;
        private FragmentManager fm;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * Removes the page rather than only detaching it, so a page that leaves the kept range is
         * rebuilt by getItem with fresh arguments, including the current stkItem, when it comes
         * back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fm.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        /**
         * Looks the page up by the tag FragmentPagerAdapter gives each page, built from the pager
         * id and position, and returns null when that page has not been created yet. Callers pass
         * mPagePosition % mPageCount, so mPageCount must be non-zero.
         */
        public BaseFragment getCurrentFragment(int pageIndex) {
            return (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + pageIndex);
        }

        @Override
        public Fragment getItem(int position) {

            // Taking the position modulo mPageCount keeps the index inside mFunction.
            Fragment fragment = getFragment(mFunction[position % mPageCount]);

            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true); //用來區分雙向頁面
            bundle.putBoolean("IsFirst", true); //IsFirst的用意是，如果true，每一次換股票帶回來的股票資訊都會刷新，如果false則都不會刷新(可能沒開頁籤)
            bundle.putInt("Transactionstate", Transactionstate);
            // Each new page starts from the current entry of stockItemList, not from a cached
            // item.
            bundle.putParcelable("stkItem", stockItemList.get(currentItemPosition));
            bundle.putInt("PAGE ", position % mPageCount);

            // One-shot: only the page that onPageSelected could not refresh earlier gets "Reload",
            // and the marker is cleared at once.
            if (reloadPagePosition == position) {
                bundle.putBoolean("Reload", true);
                reloadPagePosition = -1;
            }

            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The title is the "Simple_" plus code entry from messageProperties, padded on both
            // sides with an ideographic space; a missing key leaves just the two spaces.
            return "　" + messageProperties.getProperty("Simple_" +
                    mFunction[position], "") + "　";
        }

        public void setPageCount(int count) {
            mPageCount = count;
        }
    }

    /**
     * Starts a snapshot request for the current stock. The restricted and not-connected cases are
     * settled locally through update() without sending anything; otherwise a getSTKFull request
     * goes out and its callback feeds update() or shows an error.
     */
    private void query() {

        // Read before the isQuery check; the callback compares against this captured item to spot
        // a stock switch.
        final STKItem stkItem = stockItemList.get(currentItemPosition);

        if (isQuery)
            return;

        //權限判斷
        if(CommonInfo.enableOsfQuotationPermission && stkItem.isQuoteRestricted) {
            update(stkItem);
            isQuery = false;
            return;
        }

        isQuery = true;

        // The delay hint is switched before sending, so it matches the stock while the request is
        // in flight.
        boolean isDelayItem = CommonInfo.isDelayItem(stkItem);
        mainFrame.switchDelayHint(isDelayItem);

        String stkCode = stkItem.code;

        PublishTelegram telegram = PublishTelegram.getInstance();
        // The true argument selects the query server for the code; the same call with false
        // elsewhere selects the push server used for register.
        String serverName = telegram.getServerName(stkCode, true);

        // These three server names mean the overseas link is down; a stand-alone STKItem carrying
        // only the code and the matching NO_CONNECT message goes through update(), which also
        // replaces the list entry for that code.
        if (serverName.equals("NOCN") || serverName.equals("NOHK") || serverName.equals("NOUS")) {
            //海外商品未連線時以錯誤訊息提示

            STKItem errorItem = new STKItem();
            errorItem.code = stkCode;
            if (serverName.equals("NOCN")) {
                errorItem.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (serverName.equals("NOHK")) {
                errorItem.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (serverName.equals("NOUS")) {
                errorItem.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            update(errorItem);
            isQuery = false;
            return;
        }

        FunctionTelegram function = FunctionTelegram.getInstance();

        String mItem = function.getSTKFull(stkCode);

        ICallback callback = new ICallback() {

            // Runs when the response arrives; it drops responses after onDestroyView and responses
            // for a stock that is no longer current. In that last case isQuery stays true until a
            // stock-change path clears it.
            @Override
            public void callback(TelegramData data) {

                // Responses arriving after onDestroyView, or for a stock that is no longer
                // current, are dropped.
                if (isExit)
                    return;

                if (!stkItem.code.equals(stockItemList.get(currentItemPosition).code))
                    return;

                isQuery = false;
                isPageEnable = true;

                // Success needs both gatewayCode and peterCode to be 0; the content is copied
                // before parsing and only the first parsed item is used.
                if (data.gatewayCode == 0 && data.peterCode == 0) {

                    byte[] copyData = CommonUtility.copyByteArray(data.content);
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, copyData).list.get(0);

                    // For an overseas item without quote permission, the update keeps only its
                    // identity fields, error text and isQuoteRestricted=true; later query() calls
                    // then skip the request and update() skips the push subscription.
                    if (STKItem.isOverseasItem(item) && TextUtils.isEmpty(item.error)) {

                        //無國外報價權限
                        if (!TradeImpl.account.hasOsfQuotePermission(item.specialTag.getString(
                                "I_E2"), CommonInfo.osfQuotationCheckIncludeSubAccount)) {

                            //create Client Item 保留原item Code及Name供友好錯誤提示
                            STKItem clientItem = new STKItem();
                            clientItem.code = item.code;
                            clientItem.name = item.name;
                            clientItem.marketType = item.marketType;
                            clientItem.type = item.type;
                            clientItem.futureDV = item.futureDV;
                            clientItem.specialTag = item.specialTag;

                            String noPermissionError = TradeImpl.accInfo.getMessageWithDefault("OSF_ITEM_WITHOUT_QUOTE_PERMISSION", "無此商品報價權限");
                            clientItem.error = noPermissionError;
                            clientItem.isQuoteRestricted = true;

                            update(clientItem);
                        } else {
                            //具有國外報價權限
                            update(item);
                        }
                    } else {
                        update(item);
                    }
                } else {
                    // Failures go through handler as HANDLER_DIALOG, so the alert is shown from
                    // the handler's thread.
                    Message message = new Message();
                    message.what = HANDLER_DIALOG;
                    message.obj = data.message;
                    handler.sendMessage(message);
                }

                mainFrame.dismissProgressDialog();

                // Posted after every response; it only acts when suppressDrawerClose is set,
                // opening the TechniqueDiagram entry of the right menu once data is shown.
                handler.sendEmptyMessageDelayed(HANDLER_JUMP_TO_TECHDIAGRAM, 0);
            }

            // On timeout the same flags are cleared as on success, so the user can trigger a new
            // query.
            @Override
            public void callbackTimeout() {
                isQuery = false;
                isPageEnable = true;
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                mainFrame.dismissProgressDialog();
            }
        };

        mainFrame.showProgressDialog();
        // A negative return code means the send failed outright; the same cleanup as the timeout
        // path then runs and the toast uses getErrorMessage for that code.
        int returnCode = telegram.send(serverName, mItem, callback);

        if (returnCode < 0) {
            isQuery = false;
            isPageEnable = true;
            ToastUtility.showMessage(activity, getErrorMessage(returnCode));
            mainFrame.dismissProgressDialog();
        }
    }

    /**
     * Fetches the odd-lot companion of the current stock, whose code is the stock code plus ".OD"
     * (for example "1234.OD"). It runs only when productStatus is set and has bit 0x4000: "16384"
     * passes, while "1" returns at once.
     */
    private void queryOddLot() {

        if (stockItemList.get(currentItemPosition).productStatus == null)
            return;
        if ((Long.valueOf(stockItemList.get(currentItemPosition).productStatus) & 0x4000) == 0) {
            return;
        }

        // Separate from isQuery, so an odd-lot request can run alongside a main snapshot request
        // but never twice at once.
        if (isOddLotQuery)
            return;

        isOddLotQuery = true;
        String stkCode = stockItemList.get(currentItemPosition).code + ".OD";

        PublishTelegram telegram = PublishTelegram.getInstance();
        String serverName = telegram.getServerName(stkCode, true);

        // On these server names an error item is built but not applied; the method just clears the
        // flag and returns without a request.
        if (serverName.equals("NOCN") || serverName.equals("NOHK") || serverName.equals("NOUS")) {
            //海外商品未連線時以錯誤訊息提示

            STKItem errorItem = new STKItem();
            errorItem.code = stkCode;
            if (serverName.equals("NOCN")) {
                errorItem.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (serverName.equals("NOHK")) {
                errorItem.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (serverName.equals("NOUS")) {
                errorItem.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }

            isOddLotQuery = false;
            return;
        }

        FunctionTelegram function = FunctionTelegram.getInstance();

        String mItem = function.getSTKFull(stkCode);

        ICallback callback = new ICallback() {

            @Override
            public void callback(TelegramData data) {

                // No stale-stock check here; updateOdd compares the base code with the current
                // stock itself.
                if (isExit)
                    return;

                isOddLotQuery = false;

                if (data.gatewayCode == 0 && data.peterCode == 0) {

                    byte[] copyData = CommonUtility.copyByteArray(data.content);
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, copyData).list.get(0);

                    // Unlike the main query, the parsed item goes to updateOdd, which merges it
                    // into the current stock rather than replacing it.
                    updateOdd(item);
                } else {
                    Message message = new Message();
                    message.what = HANDLER_DIALOG;
                    message.obj = data.message;
                    handler.sendMessage(message);
                }

                mainFrame.dismissProgressDialog();

            }

            @Override
            public void callbackTimeout() {
                isOddLotQuery = false;
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                mainFrame.dismissProgressDialog();
            }
        };

        mainFrame.showProgressDialog();
        int returnCode = telegram.send(serverName, mItem, callback);

        if (returnCode < 0) {
            isOddLotQuery = false;
            ToastUtility.showMessage(activity, getErrorMessage(returnCode));
            mainFrame.dismissProgressDialog();
        }
    }

    /**
     * Shows the current code and a "month/day hour:minute:second" stamp, with each null part shown
     * as "--"; if any step throws, the whole stamp falls back to "--/-- --:--:--", which is the
     * same text as when every part is null.
     */
    private void setCodeAndTime() {
        try {
            mTextStockID.setText(stockItemList.get(currentItemPosition).code);
            STKItem stkItem = stockItemList.get(currentItemPosition);
            mTextStockTime.setText(String.format("%s/%s %s:%s:%s", stkItem.month == null ? "--" : stkItem.month,
                    stkItem.day == null ? "--" : stkItem.day,
                    stkItem.hour == null ? "--" : stkItem.hour,
                    stkItem.minute == null ? "--" : stkItem.minute,
                    stkItem.second == null ? "--" : stkItem.second));
        } catch (Exception ex) {
            mTextStockTime.setText("--/-- --:--:--");
        }
    }

    /**
     * Applies a full snapshot: it replaces the list entry that compositeTable maps item.code to,
     * republishes position, item and list into the shared composite data, and redraws on the UI
     * thread. It then subscribes to pushes and chains queryOddLot(), so every successful snapshot
     * also refreshes the odd-lot side.
     */
    private void update(STKItem item) {

        // compositeTable maps a stock code to its index in stockItemList; the item is stored by
        // its own code, which need not be the current position.
        stockItemList.set(compositeTable.getInt(item.code), item);
        final STKItem stock = stockItemList.get(
                compositeTable.getInt(item.code));

        Bundle compositeData = Utility.getCompositeData();
        compositeData.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemPosition);
        compositeData.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stockItemList.get(currentItemPosition));
        compositeData.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST, stockItemList);

        Bundle bundle = new Bundle();
        bundle.putBoolean("IsStockDetailFrame", true);

        // update() can run on a network callback thread, so all view work is posted to the UI
        // thread and skipped if the view was destroyed in between.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (isExit)
                    return;

                // The title shows the name only when a name exists and marketType is non-null and
                // not "11", "12" or "13"; in every other case, including a null marketType, it
                // shows the code.
                if (stock.name == null) {
                    slidingView.setTextName(stock.code);
                } else if (stock.marketType != null && !stock.marketType.equals("11") && !stock.marketType.equals("12") && !stock.marketType.equals("13")) {
                    slidingView.setTextName(stock.name);
                } else {
                    slidingView.setTextName(stock.code);
                }

                Utility.setPauseDialog(activity, stock);

                boolean isDelayItem = CommonInfo.isDelayItem(stock);
                // The pre-price switch is only touched for non-delayed items.
                if (!isDelayItem) {
                    mainFrame.switchPrePrice(stock.productStatus);
                }

                setCodeAndTime();

                FinanceListUtility.setDaytrade_icon(stock,daytrade_icon);

                // One-shot tab rebuild after a stock change: mFunction is recomputed for the new
                // item, OddLot is dropped when bit 0x4000 of productStatus is clear, the old and
                // new lists are compared, and the pager is rebuilt only if they differ.
                if (isNeedReloadTab) {
                    isNeedReloadTab = false;
                    // The old list is kept so the new one can be compared with it by length and
                    // element by element.
                    String[] temp = mFunction;
                    mFunction = Utility.getV1NewCode(activity, stock);

                    // 加入判斷如果沒有法翻庫存權限則拔除法翻頁籤
                    if (stockItemList.get(currentItemPosition).productStatus != null
                            && (Long.valueOf(stockItemList.get(currentItemPosition).productStatus) & 0x4000) == 0) {
                        for (int i = 0; i < mFunction.length; i++) {
                            if (mFunction[i].equals("OddLot")) {
                                // 法翻頁籤存在  需要拔除法翻頁籤
                                ArrayList<String> tempList = new ArrayList<>(Arrays.asList(mFunction)); // 使用Arrays建构ArrayList是不能用Add或者Remove
                                tempList.remove(i);
                                mFunction = new String[tempList.size()];
                                for (int j = 0; j < tempList.size(); j++) {
                                    mFunction[j] = tempList.get(j);
                                }
                            }
                        }
                    }

                    // Any difference in length or in any position sets functionListChanged, so the
                    // same codes in another order still force a rebuild.
                    if (mFunction == null || temp.length != mFunction.length) {
                        functionListChanged = true;
                    } else {
                        for (int i = 0; i < temp.length; i++) {
                            // break的用意，符合條件就一定要跳出迴圈
                            if (!temp[i].equals(mFunction[i])) {
                                functionListChanged = true;
                                break;
                            }
                        }
                    }

                    // 找不到原本的頁籤時預設為第二頁
                    int tempPos = 1;
                    // Restores the tab whose code equals FuncName; when it is gone, the second tab
                    // (index 1) is used.
                    for (int i = 0; i < mFunction.length; i++) {
                        if (mFunction[i].equals(FuncName)) {
                            tempPos = i;
                            break;
                        }
                    }
                    if (viewPager.getCurrentItem() > mFunction.length - 1) {
                        int length = mFunction.length;
                    }

                    // The adapter is reset with the new count, and pageListener is taken off while
                    // the tab strip is set up again, then added back so it is registered once.
                    if (functionListChanged) {
                        mPageCount = mFunction.length;
                        viewPagerAdapter.setPageCount(mPageCount);
                        viewPager.setAdapter(viewPagerAdapter);
                        viewPager.removeOnPageChangeListener(pageListener);

                        // 如果頁籤數量小於6， 那就平分
                        if (mFunction.length < 6) {
                            // For example, 5 codes give fixed equal-width tabs and 6 give a
                            // scrollable strip.
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        } else {
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        }

                        // The cached Tab belongs to the old tab strip, so it is dropped.
                        if (Tab != null) {
                            Tab = null;
                        }

                        int position = new ArrayList<String>(Arrays.asList(mFunction)).indexOf(HIGHTLIGHT_FUNCTION);
                        tabLayout.sethighlight_tab(position);
                        tabLayout.setupWithViewPager(viewPager, true);
                        viewPager.addOnPageChangeListener(pageListener);
                    }

                    // The tab jump is posted to handler rather than done here, so it runs after
                    // this rebuild; HANDLER_SCROLL_TAB also clears isStockChange.
                    Message message = handler.obtainMessage();
                    message.arg1 = tempPos;
                    message.what = HANDLER_SCROLL_TAB;
                    handler.sendMessageDelayed(message, 0);

                }

                // The header and the visible page get the new item before refreshData, and the
                // page then gets the singleRequestCode notification, as on page selection.
                mQuotePrice.setSTKItem(stock);
                BaseFragment curFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
                if (curFragment != null) {
                    curFragment.setSTKItem(stock);
                }

                mQuotePrice.refreshData();
                if (curFragment != null) {
                    curFragment.refreshData();
                    curFragment.onActivityResult(BehaviorUtility.singleRequestCode, 0, null);
                }

                // While the stock-info panel covers the pages, the bottom bar stays hidden and the
                // panel's fragment gets the same item and refresh.
                if(stock_info_view.getVisibility() == View.VISIBLE) {
                    bottom.setVisibility(View.GONE);
                    FragmentManager fm = getChildFragmentManager();
                    Fragment fragment = fm.findFragmentById(R.id.stock_info_view);
                    if(fragment != null) {
                        ((BaseFragment)fragment).setSTKItem(stock);
                        ((BaseFragment)fragment).refreshData();
                    }
                }

                refreshRightMenu();
            }
        });

        // The check keeps the push observer from being added twice, since update() runs after
        // every query.
        if (!NetworkManager.getInstance().hasObserver(push)) {
            NetworkManager.getInstance().addObserver(push);
        }

        // Restricted overseas items are never registered for pushes while permission checks are
        // on.
        PublishTelegram telegram = PublishTelegram.getInstance();
        //報價權限判斷
        if(!CommonInfo.enableOsfQuotationPermission || !stock.isQuoteRestricted)
            telegram.register(telegram.getServerName(stock.code, false), stock.code);

        queryOddLot();
    }

    /**
     * Merges an odd-lot snapshot into the current stock. A code such as "1234.OD" is accepted only
     * when "1234" is the current stock; then a copy of the merged stock and the raw item are sent
     * to HANDLER_PUSH_DATA, and the ".OD" code is registered for pushes.
     */
    private void updateOdd(STKItem item) {
        if (item.code.endsWith(".OD")) {
            if (stockItemList.get(currentItemPosition).code.equals(item.code.substring(0, item.code.length() - 3))) {
                STKItemUtility.updateItem(stockItemList.get(currentItemPosition), item);
                STKItem stockItem = new STKItem();
                // A copy goes to handler so the message carries a snapshot that later merges into
                // the list entry cannot change.
                STKItemUtility.copyItem(stockItem, stockItemList.get(currentItemPosition));
                Message message = new Message();
                message.what = HANDLER_PUSH_DATA;
                Bundle bundle = new Bundle();
                bundle.putParcelable("Original", stockItem);
                bundle.putParcelable("Update", item);
                message.setData(bundle);
                handler.sendMessage(message);
                if (!NetworkManager.getInstance().hasObserver(push)) {
                    NetworkManager.getInstance().addObserver(push);
                }
                PublishTelegram telegram = PublishTelegram.getInstance();
                telegram.register(telegram.getServerName(item.code, false), item.code, false, null);
            }
        }
    }

    /**
     * Receives pushed quotes. Only the current code or its ".OD" companion passes; the update is
     * merged into the list entry for the base code, and when that entry is the current one, a
     * snapshot plus the raw update are sent to handler and the pre-price switch is refreshed on
     * the UI thread.
     */
    private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {

        @Override
        public void pushAlarm(String type, String serverName, byte[] data) {
            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);
            if (stockItemList != null) {
                if (!stockItemList.get(currentItemPosition).code.equals(item.code)
                        && !(stockItemList.get(currentItemPosition).code + ".OD").equals(item.code)) {
                    return;
                }

                // 法翻相容
                boolean isOddLot = item.code.endsWith(".OD");
                // An odd-lot push updates the same list entry as its base stock; the last 3
                // characters, ".OD", are stripped to find it.
                String stkCode = isOddLot ? item.code.substring(0, item.code.length() - 3) : item.code;

                int pos = compositeTable.getInt(stkCode);

                final STKItem stkItem = stockItemList.get(pos);
                STKItemUtility.updateItem(stkItem, item);

                stockItemList.set(pos, stkItem);

                // The -1 default means a code missing from compositeTable never matches the
                // current position.
                if (compositeTable.getInt(stkCode, -1) == currentItemPosition) {

                    STKItem copyItem = new STKItem();
                    STKItemUtility.copyItem(copyItem, stockItemList.get(currentItemPosition));

                    Message message = new Message();
                    message.what = HANDLER_PUSH_DATA;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Original", copyItem);
                    bundle.putParcelable("Update", item);
                    message.setData(bundle);

                    handler.sendMessage(message);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!CommonInfo.isDelayItem(stkItem)) {
                                mainFrame.switchPrePrice(stkItem.productStatus);
                            }
                        }
                    });

                }
            }
        }

        @Override
        public void pushMessage(String type, String message) {

        }
    };

    /**
     * Created without an explicit Looper, so it delivers on the thread that built the fragment;
     * callbacks and observers post here to touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                // Handles a stock change that came through the observer: it updates header and
                // labels, clears isQuery so the next query is not blocked by a request for the
                // previous stock, and sets isNeedReloadTab so the next update() rebuilds the tabs.
                case HANDLER_STOCK_CHANGE:
                    slidingView.setTextName(stockItemList.get(currentItemPosition).name);
                    setCodeAndTime();
                    mQuotePrice.setSTKItem(stockItemList.get(currentItemPosition));
                    mQuotePrice.changeStock();
                    isQuery = false;
                    isPageEnable = true;
                    isNeedReloadTab = true;
                    query();

                    return true;

                // The message object is the observer's data bundle; a missing "IsScroll" key
                // enables paging.
                case HANDLER_ENABLE_VIEW_PAGER_SCROLL:
                    Bundle bundle = (Bundle) message.obj;
                    viewPager.setPagingEnabled(bundle.getBoolean("IsScroll", true));
                    return true;

                // Breaks out of the switch and returns true without doing anything.
                case HANDLER_RIGHT_MENU_REFRESH:
                    break;

                case HANDLER_DIALOG:

                    DialogUtility.showSimpleAlertDialog(activity, (String) message.obj).show();
                    break;

                // Pushes reach the header and only the visible page; other pages pick up the
                // merged item when they are next selected.
                case HANDLER_PUSH_DATA:

                    final STKItem original = message.getData().getParcelable("Original");
                    final STKItem update = message.getData().getParcelable("Update");

                    mQuotePrice.pushStock(original, update);

                    BaseFragment curFragment = viewPagerAdapter
                            .getCurrentFragment(mPagePosition % mPageCount);
                    if (curFragment != null) {
                        curFragment.pushStock(original, update);
                    }

                    // The time comes from "Original", the already-merged copy, so fields absent
                    // from the raw update still show.
                    try {
                        mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                                original.month == null ? "--" : original.month,
                                original.day == null ? "--" : original.day,
                                original.hour == null ? "--" : original.hour,
                                original.minute == null ? "--" : original.minute,
                                original.second == null ? "--" : original.second));
                    } catch (Exception ex) {
                        mTextStockTime.setText("--/-- --:--:--");
                    }
                    return true;

                // Only when suppressDrawerClose is set does this click the TechniqueDiagram entry
                // in the right menu, found by scanning the adapter's codes; no match means no
                // click.
                case HANDLER_JUMP_TO_TECHDIAGRAM: {
                    if(suppressDrawerClose) {
                        String[] codes = ((AdapterRightMenu) rightMenuList.getAdapter()).getCode();
                        int techPositon = -1;
                        for (int i = 0; i < codes.length; i++) {
                            if (codes[i].equals("TechniqueDiagram")) {
                                techPositon = i;
                                break;
                            }
                        }
                        if (techPositon > -1)
                            rightMenuList.performItemClick(rightMenuList.getChildAt(techPositon), techPositon, rightMenuList.getAdapter().getItemId(techPositon));
                        return true;
                    }
                    break;
                }

                // Selects the tab that update() computed, then redraws the tab strip; returning
                // false lets the plain Handler's own handleMessage run, which does nothing.
                case HANDLER_SCROLL_TAB:
                    viewPager.setCurrentItem(message.arg1);
                    tabLayout.refreshTab(mPagePosition, show_newfun_icon);
                    isStockChange = false;
                    return false;

                case HANDLER_UPDATE_VIEW: {
                    STKItem item = (STKItem) message.obj;
                    // An item with no specialTag is applied without a permission check; one with
                    // tags is applied only when the account has quote permission for its "I_E2"
                    // tag.
                    if (item.specialTag == null || item.specialTag.isEmpty() || TradeImpl.account.hasOsfQuotePermission(item.specialTag.getString("I_E2"), CommonInfo.osfQuotationCheckIncludeSubAccount)) {
                        update(item);
                    }
                    return true;
                }

                default:
                    return false;
            }
            return true;
        }

    });

    private Handler enevtHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    /**
     * Attaches the header quote fragment to stock_detail_frame_view_top with the list and current
     * position; if one with the same class tag already exists, no second one is added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Bundle quotePriceBundle = new Bundle();
        quotePriceBundle.putSerializable("stkItem", stockItemList);
        quotePriceBundle.putInt("currentPosition", currentItemPosition);
        // "Custom" is copied as a plain boolean, so an absent key becomes false.
        if (arguments.getBoolean("Custom")) {
            quotePriceBundle.putBoolean("Custom", true);
        } else {
            quotePriceBundle.putBoolean("Custom", false);
        }

        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFrameV2.class.getName());
        }else {
            mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFrame.class.getName());
        }

        if (mQuotePrice == null) {

            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                mQuotePrice = new QuotePriceFrameV2();
            }else {
                mQuotePrice = new QuotePriceFrame();
            }
            mQuotePrice.setArguments(quotePriceBundle);

            getChildFragmentManager().beginTransaction().add(R.id.stock_detail_frame_view_top, mQuotePrice,
                    mQuotePrice.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, mQuotePrice.getClass().getName(), quotePriceBundle);
        }
    }

    /**
     * Dispatches results by request code; several branches only record state (lastFunctionCode,
     * isNeedChangePage, tempPage, needShowBackView) that onResume or the 1025 branch uses later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && data != null) {

            // Request 100 only records whether and where to change page; onResume applies it.
            isNeedChangePage = data.getBooleanExtra("IsNeedChangePage", false);
            tempPage = data.getIntExtra("TempPage", 0);

        } else if (requestCode == 101) {
            // 加入自選

            DratetoPopwindow.getCommonAddCustom(activity, mainFrame, arguments, stockItemList.get(currentItemPosition), false);

        } else if (requestCode == 102) {
            // 下單

            STKItem stockItem = stockItemList.get(currentItemPosition);
            // Items with marketType "05" cannot be ordered here and get the O_STOCK_UNAVAILBLE
            // message.
            if (!TextUtils.isEmpty(stockItem.marketType) && "05".equals(stockItem.marketType)) {
                ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
            } else {
                int orderType;
                // Order type 0 is used on every tab except OddLot, which uses 17; if odd-lot
                // trading is not open for the account, the ORDER_VOICE_DIALOG menu action opens
                // instead of placing an order.
                if (!isOddTabPage()) {
                    // 整股委託
                    orderType = 0;
                } else {
                    // 盤中零股委託
                    orderType = 17;
                    if(!TradeImpl.accInfo.isOpenOddLotTrading()) {
                        //開啟申請法翻下單通知頁面
                        MainUtility.doMenuAction(activity,"ORDER_VOICE_DIALOG","",mainFrame, null);
                        return;
                    }
                }

                TradeImpl.order.order(activity, stockItem, orderType, "");
            }

        } else if (requestCode == 200 && data != null) {

            // onResume looks this code up in mFunction and opens that tab.
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");

        } else if(requestCode == 300) {
            // Request 300 remembers the current page so onResume restores it.
            isNeedChangePage = true;
            tempPage = viewPager.getCurrentItem();

        } else if(requestCode == 1000 && data != null) {

            // Forwards the result to the page showing lastFunctionCode, found by its pager tag;
            // the data intent is passed only when resultCode is 1, and only the first existing
            // matching page gets it.
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
            for (int i = 0; i < mFunction.length; i++) {
                if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {

                    Fragment page = getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + i);

                    if (page != null) {
                        if (resultCode == 1) {
                            page.onActivityResult(1000, resultCode, resultCode == 1 ? data : null);
                        } else {
                            page.onActivityResult(1000, resultCode, null);
                        }
                        break;
                    }
                }
            }
        } else if (requestCode == 1001) {

            // Forwarded to the matching page as request code 100, not 1001.
            lastFunctionCode = data.getStringExtra("FUNCTION_CODE");
            if (mFunction != null) {
                for (int i = 0; i < mFunction.length; i++) {
                    if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {

                        Fragment page = getChildFragmentManager().findFragmentByTag(
                                "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + i);

                        if (page != null) {
                            page.onActivityResult(100, resultCode, data);
                            break;
                        }
                    }

                }
            }

        } else if (requestCode == 1010) {

            // Pages created after this receive the new state through getItem's arguments.
            Transactionstate = data.getIntExtra("TransactionState", 0);

        }else if(requestCode == 1025){
            //下層交易 新增成功+native to n7

            Bundle bundle = data.getExtras();
            // Opens the stock-info panel over the pages: with IS_NATIVE_STOCK_INFO "true" a new
            // StockInfoContentViewPager is used, with "false" a StockInfo_Content, and any earlier
            // panel fragment is removed first.
            String s = configProperties.getProperty("IS_NATIVE_STOCK_INFO");

            Fragment fragment = null;
            StockInfo_Content stockInfoContent = new StockInfo_Content();

            removeStockInfoFragment();

            FragmentManager fm = getChildFragmentManager();
            fragment = fm.findFragmentById(R.id.stock_info_view);
            if ("true".equals(s)){
                nativeStockInfo = new StockInfoContentViewPager();
                // A back position recorded by request 1031 is handed to the new panel as a 1031
                // result and then cleared, so it applies once.
                if (needShowBackView){
                    needShowBackView = false;
                    Intent intent = new Intent();
                    intent.putExtra("NativeBackGroup", groupPos);
                    intent.putExtra("NativeBackIndex", indexPos);
                    intent.putExtra("functionID", bundle.getString("functionID"));
                    nativeStockInfo.onActivityResult(1031, 1, intent);
                }
            }

            FragmentTransaction fmt = fm.beginTransaction();

            if (fragment != null)
                fmt.remove(fragment).commit();

            if("false".equals(s)) {
                //舊版
                fm.beginTransaction().add(R.id.stock_info_view, stockInfoContent).commitAllowingStateLoss();
                stockInfoContent.setBundle(bundle);
            } else {
                //n7
                fm.beginTransaction().add(R.id.stock_info_view, nativeStockInfo).commitAllowingStateLoss();
                nativeStockInfo.setBundle(bundle);
            }
            // The bottom bar is hidden while the panel shows; in the new portal style only
            // custom_bottom_menu is hidden.
            stock_info_view.setVisibility(View.VISIBLE);

            if (mainFrame.isNewPortalStyle()) {
                ((LinearLayout)layout_2.findViewById(R.id.custom_bottom_menu)).setVisibility(View.GONE);
            } else {
                bottom.setVisibility(View.GONE);
            }

            // A copy of the bundle is kept so onCreateView can see the panel was open.
            tempBundle = new Bundle();
            tempBundle.putAll(bundle);
        }else if(requestCode == 1026) {

            // Clears "commonFourSeasonTimeIndex" from the "NativeAfterSP" preferences, then closes
            // the panel the way onRightMenuClick does, except that tempBundle is kept.
            SharePreferenceManager clearSP = new SharePreferenceManager(activity);
            clearSP.loadPreference("NativeAfterSP");
            clearSP.remove("commonFourSeasonTimeIndex");

            //下層交易 backclick + native to n7
            if (stock_info_view.getVisibility() == View.VISIBLE) {
                stock_info_view.setVisibility(View.GONE);

                if (!isBottomBarHidden()) {
                    bottom.setVisibility(View.VISIBLE);
                    if (mainFrame.isNewPortalStyle()) {
                        ((LinearLayout)layout_2.findViewById(R.id.custom_bottom_menu)).setVisibility(View.VISIBLE);
                        ((PercentRelativeLayout)layout_2.findViewById(R.id.stock_detail_frame_bottom)).setVisibility(View.GONE);
                    }
                }

                FragmentManager fm = getChildFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.stock_info_view);
                if (fragment != null) {
                    FragmentTransaction fmt = fm.beginTransaction();
                    fmt.remove(fragment).commit();
                }
            }

        } else if (requestCode == 1002) {

            updateCurrentItem(resultCode, true);

        } else if (requestCode == 1003) {

            updateCurrentItem(resultCode, false);

        } else if (requestCode == 1031){
            // Stores the back position for the next 1025 panel and for onResume, and passes it on
            // when the visible page is a StockInfoMenu_New1.
            needShowBackView = true;
            groupPos = data.getIntExtra("NativeBackGroup", 0);
            indexPos = data.getIntExtra("NativeBackIndex", 0);
            if (viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount) instanceof StockInfoMenu_New1) {
                viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount).onActivityResult(1031, 0, data);
            }
        } else if (requestCode == 1011){
            // Replaces both bottom arrays, which changeOrderText and getBottomCodeIndex then read.
            bottomCodeArray = data.getStringArrayExtra("bottomCodeArray");
            bottomNameArray = data.getStringArrayExtra("bottomNameArray");
        }
    }

    /**
     * Sets the starting page: a fresh start uses defaultpage and asks for a tab rebuild when the
     * current item has no marketType, while a re-creation restores mFunction and the page saved by
     * onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mPageTotal = 500;
        if (savedInstanceState == null) {
            if (stockItemList.get(currentItemPosition).marketType == null) {
                isNeedReloadTab = true;
            }
            mPagePosition = defaultpage;
        } else {
            mFunction = savedInstanceState.getStringArray("Function");
            mPagePosition = savedInstanceState.getInt("PagePosition");
        }

        // A long-click entry sets suppressDrawerClose, so HANDLER_JUMP_TO_TECHDIAGRAM opens the
        // tech diagram after the first response.
        if(arguments.getBoolean("isLongClickTechDiagram", false)) {
            suppressDrawerClose = true;
        }

        // Badge size for the new-function tab icon, scaled from a width of 15 by UICalculator.
        sizeIcon = (int)UICalculator.getRatioWidth(activity, 15);
        drawableNewFun = activity.getResources().getDrawable(R.drawable.icon_new_mid);
    }

    /**
     * Builds the screen each time the view is created; the flags reset here undo what
     * onDestroyView set. The progress dialog shown here is dismissed by the query callbacks, and
     * the three observers registered here are removed in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isExit = false;
        mPageTotal = 500;
        isViewReady = true;
        needInitData = true;
        scrollState = 0;

        super.onCreateView(inflater, container, savedInstanceState);

        mainFrame.showProgressDialog();

        mainFrame.setBottomMenuEnable(false);

        AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 0);

        mainFrame.switchDelayHint(CommonInfo.isDelayItem(stockItemList.get(currentItemPosition)));

        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // Same OddLot removal as in update(): when bit 0x4000 of productStatus is clear, the tab
        // list loses OddLot before the pager is built.
        mFunction = Utility.getV1NewCode(activity, stockItemList.get(currentItemPosition));

        // 加入判斷如果沒有法翻庫存權限則拔除法翻頁籤
        if (stockItemList.get(currentItemPosition).productStatus != null
                && (Long.valueOf(stockItemList.get(currentItemPosition).productStatus) & 0x4000) == 0) {
            for (int i = 0; i < mFunction.length; i++) {
                if (mFunction[i].equals("OddLot")) {
                    // 法翻頁籤存在  需要拔除法翻頁籤
                    ArrayList<String> tempList = new ArrayList<>(Arrays.asList(mFunction)); // 使用Arrays建构ArrayList是不能用Add或者Remove
                    tempList.remove(i);
                    mFunction = new String[tempList.size()];
                    for (int j = 0; j < tempList.size(); j++) {
                        mFunction[j] = tempList.get(j);
                    }
                }
            }
        }

        mFirstFunction = Utility.getV1NewCode(activity, stockItemList.get(currentItemPosition));
        // mPageCount must match mFunction.length, because every page lookup takes a position
        // modulo it.
        mPageCount = mFunction.length;

        layout_2 = inflater.inflate(R.layout.fragment_stock_detail_frame_v1_new, container, false);

        if (CommonUtility.isLayoutResponseDebug(activity))
            CommonUtility.showLayoutResponseTime(TAG, layout_2);

        layout_2.findViewById(R.id.stock_detail_frame_id_time).setBackgroundColor(CommonSkin.Z07);

        SharePreferenceManager permPreferenceManager = new SharePreferenceManager(activity);
        permPreferenceManager.loadPreference();

        // Stored as false on every view creation.
        permPreferenceManager.putBoolean(SharePreferenceKey.NEED_GUIDE_VIEW, false);

        viewTop = layout_2.findViewById(R.id.stock_detail_frame_view_top);

        tabLayout = (DratetoTabLayout) layout_2.findViewById(R.id.stock_detail_frame_tab);

        // 法翻頁籤變色
        int position = new ArrayList<String>(Arrays.asList(mFunction)).indexOf(HIGHTLIGHT_FUNCTION);
        // The highlight is set on the strip before setupWithViewPager creates its tabs.
        tabLayout.sethighlight_tab(position);

        // Consumes every touch that reaches the root layout, so touches do not fall through to
        // whatever lies beneath this screen.
        layout_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true; // 攔截所有觸控事件
            }
        });

        viewPager = (DratetoViewPager) layout_2.findViewById(R.id.stock_detail_frame_view_page);

        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPagerAdapter.setPageCount(mFunction.length);
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager, true);

        // 新功能頁籤提示
        SharePreferenceManager fNewPreferenceManager = new SharePreferenceManager(activity);
        fNewPreferenceManager.loadPreference();
        String tempfNewLoad = fNewPreferenceManager.getString(SharePreferenceKey.SINGLE_NEW_FUNCTION_CODE,"");
        // When the stored code differs from newFunCode, the seen flag is removed and the new code
        // stored, so the badge shows again for a new function.
        if(!tempfNewLoad.equals(newFunCode)) {
            fNewPreferenceManager.remove(SharePreferenceKey.SINGLE_NEW_FUNCTION);
            fNewPreferenceManager.putString(SharePreferenceKey.SINGLE_NEW_FUNCTION_CODE, newFunCode );
        }

        // The badge flag defaults to true; it is drawn only when newFunCode sits at an index above
        // 0, so a first tab never gets it.
        show_newfun_icon = fNewPreferenceManager.getBoolean(SharePreferenceKey.SINGLE_NEW_FUNCTION, true );
        if(show_newfun_icon) {
            int newFunPos = new ArrayList<String>(Arrays.asList(mFunction)).indexOf(newFunCode);
            if(newFunPos > 0)
                tabLayout.setPositionAndDrawable(newFunPos, drawableNewFun, sizeIcon);
        }

        mTextStockID = (TextView) layout_2.findViewById(R.id.stock_detail_frame_text_stock_id);
        mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        mTextStockTime = (TextView) layout_2.findViewById(R.id.stock_detail_frame_text_stock_time);
        mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        ViewGroup.MarginLayoutParams Time_Params = (ViewGroup.MarginLayoutParams) mTextStockTime.getLayoutParams();
        Time_Params.setMargins(0, 0, UICalculator.getRatioWidthInt(activity, 6), 0);

        setCodeAndTime();

        daytrade_icon = (ImageView)layout_2.findViewById(R.id.daytrade_icon);

        //new icon
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) daytrade_icon.getLayoutParams();
        Params.width = (int)UICalculator.getRatioWidth(activity, 10);
        Params.height = (int)UICalculator.getRatioWidth(activity, 10);

        // If a panel fragment survived in the container, the panel is made visible again; bottom
        // is only assigned further down, so on a first creation it is still null here.
        stock_info_view = (LinearLayout)layout_2.findViewById(R.id.stock_info_view);
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.stock_info_view);
        if (fragment != null) {
            fragment = Fragment.instantiate(activity, fragment.getClass().getName(), tempBundle);
            stock_info_view.setVisibility(View.VISIBLE);
            if (bottom!=null)
                bottom.setVisibility(View.GONE);
        }

        // Selection and scroll callbacks together refresh the page the user lands on exactly once:
        // immediately when selection happens while idle, otherwise when scrolling settles.
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                scrollState = state;

                // After a swipe settles, the landed page gets the current item; landing on the
                // new-function tab stores the badge as seen, and the order button label follows
                // the tab when enableOddQuote is on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (isPageChangeUp) {
                        isPageChangeUp = false;

                        if (isPageEnable) {
                            BaseFragment baseFragment = viewPagerAdapter
                                    .getCurrentFragment(mPagePosition % mPageCount);
                            if (baseFragment != null) {
                                baseFragment.setSTKItem(stockItemList.get(currentItemPosition));
                                baseFragment.refreshData();
                                baseFragment.onActivityResult(BehaviorUtility.singleRequestCode, 0, null);
                            }
                        }

                        //關閉newFunc
                        if (show_newfun_icon && mFunction[mPagePosition].equals(newFunCode)) {
                            SharePreferenceManager fNewPreferenceManager = new SharePreferenceManager(activity);
                            fNewPreferenceManager.loadPreference();
                            fNewPreferenceManager.putBoolean(SharePreferenceKey.SINGLE_NEW_FUNCTION, false);
                            show_newfun_icon = false;
                        }

                        if (CommonInfo.enableOddQuote) {
                            changeOrderText();
                        }

                        tabLayout.refreshTab(mPagePosition, show_newfun_icon);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                isPageChangeUp = true;

                mPagePosition = position;

                // During a stock switch, FuncName keeps the tab the user had chosen, so the
                // rebuild can return to it.
                if (!isStockChange) {
                    FuncName = mFunction[mPagePosition];
                }

                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    isPageChangeUp = false;

                    if (isPageEnable) {
                        BaseFragment baseFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
                        if (baseFragment != null) {
                            baseFragment.setSTKItem(stockItemList.get(currentItemPosition));
                            baseFragment.refreshData();
                            baseFragment.onActivityResult(BehaviorUtility.singleRequestCode, 0, null);
                        } else {
                            // The page has not been created yet, so getItem will mark it with
                            // "Reload" when it is built.
                            reloadPagePosition = mPagePosition;
                        }
                    }
                    tabLayout.refreshTab(mPagePosition);
                }
            }
        };
        viewPager.addOnPageChangeListener(pageListener);

        // One-shot flag: it is cleared before the add-to-custom popup opens, so the popup shows
        // once.
        if (AppInfo.appWidgetShowAddCustomList) {
            AppInfo.appWidgetShowAddCustomList = false;
            final STKItem stockItem = stockItemList.get(currentItemPosition);
            DratetoPopwindow.getCommonAddCustom(activity, mainFrame, arguments,stockItem, false);
        }

        mainFrame.setBottomMenuIcon(0, layout_2);
        bottom = mainFrame.getNewPortalBottomBar();

        // With the bottom bar hidden, the pager's percent height is set to 0.79 to take the freed
        // space.
        if (isBottomBarHidden()) {
            bottom.setVisibility(View.GONE);
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.getPercentLayoutInfo().heightPercent = 0.79f;
            viewPager.requestLayout();
        }

        return layout_2;
    }

    /**
     * isExit is set before anything else so callbacks running during teardown return early;
     * pending handler messages are dropped and observers and push listeners are removed.
     */
    @Override
    public void onDestroyView() {

        isExit = true;

        super.onDestroyView();

        mainFrame.switchDelayHint(false);
        handler.removeCallbacksAndMessages(null);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);
        NetworkManager.getInstance().removeObserver(push);
        NetworkManager.getInstance().removeAllObserver();

        // Cleared so the query after the view is re-created is not blocked by a request that never
        // finished.
        isQuery = false;
        Transactionstate = -1;

        viewPager.removeOnPageChangeListener(pageListener);
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Removes the shared composite table and up-page keys from AppInfo.info when the fragment
        // detaches.
        AppInfo.info.remove(AppInfoKey.COMPOSITE_ITEM_TABLE);
        AppInfo.info.remove(AppInfoKey.COMPOSITE_UP_PAGE);
    }

    @Override
    public void onPause() {

        super.onPause();
        VideoUtility.getInstance().VideoOnResume(false);

    }

    /**
     * Chooses the page to show, in this order: StockInfoMenu after a back view, OddLot when asked
     * by "isOddFinanceList" or already open, then lastFunctionCode, then a saved tempPage,
     * otherwise mPagePosition. It then re-queries if the query server is connected.
     */
    @Override
    public void onResume() {

        int tempPosition;
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);

        if (needShowBackView && mFunction != null){
            for (int i = 0; i < mFunction.length; i++) {
                if (mFunction[i].equals("StockInfoMenu")) {
                    tempPosition = i;
                    mPagePosition = tempPosition;
                    break;
                }
            }
        }

        // "isOddFinanceList" is removed once honoured, but only when an OddLot tab exists.
        boolean oddListJump = arguments.getBoolean("isOddFinanceList", false);
        boolean oddPageStatus = mFunction[mPagePosition].equals("OddLot");

        if (oddListJump || oddPageStatus) {
            int tempPos = new ArrayList<String>(Arrays.asList(mFunction)).indexOf("OddLot");
            if (tempPos != -1) {
                mPagePosition = tempPos;
                arguments.remove("isOddFinanceList");
            }

            if (show_newfun_icon && mFunction[mPagePosition].equals(this.newFunCode)) {
                SharePreferenceManager permPreferenceManager = new SharePreferenceManager(activity);
                permPreferenceManager.loadPreference();
                permPreferenceManager.putBoolean(SharePreferenceKey.SINGLE_NEW_FUNCTION, false);
                show_newfun_icon = false;
            }

            changeOrderText();
            tabLayout.refreshTab(mPagePosition, show_newfun_icon);
        }

        viewPager.setCurrentItem(mPagePosition, false);
        // Clamped to the last tab, for when the tab strip has fewer tabs than the stored position.
        if (mPagePosition > tabLayout.getTabCount() - 1) {
            mPagePosition = tabLayout.getTabCount() - 1;
        }
        tabLayout.refreshTab(mPagePosition, show_newfun_icon);

        // 如果頁籤數量小於6， 那就平分
        if (mFunction.length < 6) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Removing before adding keeps pageListener registered once no matter how many times
        // onResume runs.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);

        if (lastFunctionCode != null) {
            // When lastFunctionCode matches no tab, defaultpage is used and lastFunctionCode stays
            // set.
            int pagePos = defaultpage;
            for (int i = 0; i < mFunction.length; i++) {
                if (lastFunctionCode != null && mFunction[i].equals(lastFunctionCode)) {
                    pagePos = i;
                    lastFunctionCode = null;
                    break;
                }
            }
            mPagePosition = pagePos;
            viewPager.setCurrentItem(pagePos);
        } else if (isNeedChangePage) {
            // The saved page is applied once and then reset.
            isNeedChangePage = false;
            viewPager.setCurrentItem(tempPage);
            mPagePosition = tempPage;
            tempPage = 0;
        } else {
            viewPager.setCurrentItem(mPagePosition);
        }

        if (isPageEnable) {
            BaseFragment baseFragment = viewPagerAdapter.getCurrentFragment(mPagePosition % mPageCount);
            if (baseFragment != null) {
                baseFragment.onActivityResult(BehaviorUtility.singleRequestCode, 0, null);
            }
        }

        PublishTelegram telegram = PublishTelegram.getInstance();
        String stkCode = stockItemList.get(currentItemPosition).code;
        String serverName = telegram.getServerName(stkCode, true);
        // isPageEnable is cleared so page refreshes wait for this fresh query's result.
        if (NetworkManager.getInstance().isConnect(serverName)) {
            isPageEnable = false;
            query();
        }
    }

    /**
     * These two values are what onCreate restores when re-created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("Function", mFunction);
        outState.putInt("PagePosition", mPagePosition);
    }

    /**
     * Switches to the new current item: push subscriptions go first; with IS_FULL_BACK set the
     * switch is broadcast as STOCK_CHANGE, otherwise labels, panel and visible page are updated
     * here and a query with a tab rebuild is started.
     */
    @Override
    protected void onStockChange(STKItem item) {

        NetworkManager.getInstance().removeObserver(push);
        PublishTelegram telegram = PublishTelegram.getInstance();
        telegram.deregister("P");

        if (AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)) {

            AppInfo.observer.notifyObserver(EnumSet.ObserverType.STOCK_CHANGE, null, null);

        } else {

            mainFrame.switchDelayHint(CommonInfo.isDelayItem(stockItemList.get(currentItemPosition)));
            setCodeAndTime();
            STKItem stkItem = stockItemList.get(currentItemPosition);
            // 個股資訊頁顯示中時一併更新
            if(stock_info_view.getVisibility() == View.VISIBLE) {
                if(nativeStockInfo != null) {
                    nativeStockInfo.setSTKItem(stockItemList.get(currentItemPosition));
                    nativeStockInfo.refreshData();
                }
            }

            BaseFragment curFragment = viewPagerAdapter
                    .getCurrentFragment(mPagePosition % mPageCount);
            if (curFragment != null) {
                curFragment.changeStock();
            }

            // isStockChange keeps FuncName fixed until HANDLER_SCROLL_TAB runs, and
            // functionListChanged is cleared so the next update() decides afresh.
            isNeedReloadTab = true;
            isStockChange = true;
            functionListChanged = false;

            isQuery = false;
            query();
        }
    }

    @Override
    protected void notifyStockChange(STKItem item) {
        mQuotePrice.setSTKItem(item);
    }

    /**
     * The third parameter shadows the tempBundle field. A stock change reloads list, table and
     * position from the shared composite data, drops pushes for the new code's push server, and
     * lets handler do the view work.
     */
    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle data, Bundle tempBundle) {

        if (type == EnumSet.ObserverType.STOCK_CHANGE) {

            Bundle compositeData = Utility.getCompositeData();
            stockItemList = compositeData.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            compositeTable = compositeData.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            currentItemPosition = compositeData.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

            String stkCode = stockItemList.get(currentItemPosition).code;

            NetworkManager.getInstance().removeObserver(push);

            PublishTelegram telegram = PublishTelegram.getInstance();
            telegram.deregister(telegram.getServerName(stkCode, false));

            Message message = new Message();
            message.what = HANDLER_STOCK_CHANGE;
            message.setData(tempBundle);
            handler.sendMessage(message);

            // This message is a no-op in handleMessage.
            handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);

        } else if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {

            Message message = new Message();
            message.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
            message.obj = data;
            handler.sendMessage(message);

        }
    }

    /**
     * Back closes the stock-info panel when it is visible and reports the event handled; otherwise
     * it returns false.
     */
    @Override
    protected boolean isBackHandled() {

        boolean isBackHandled = false;

        if(stock_info_view.getVisibility() == View.VISIBLE) {
            onRightMenuClick();
            isBackHandled = true;
        }

        return isBackHandled;
    }

    /**
     * Re-queries only when the refreshed server type (US, HK or CN) matches the market of the
     * current stock's code.
     */
    @Override
    public void refreshAll(String serverName) {

        super.refreshAll(serverName);

        String stkCode = stockItemList.get(currentItemPosition).code;

        if (serverName.equals(SubBrokerageManager.ServerType.US.name()) && MarketType.isUSAByCode(stkCode)) {

            query();

        } else if (serverName.equals(SubBrokerageManager.ServerType.HK.name()) && MarketType.isHongKongByCode(stkCode)) {

            query();

        } else if (serverName.equals(SubBrokerageManager.ServerType.CN.name()) && MarketType.isChinaByCode(stkCode)) {

            query();
        }
    }

    /**
     * For status 0, a reconnect of the query server re-runs the snapshot query, while a reconnect
     * of the push server re-registers the stock and, when bit 0x4000 of productStatus is set, its
     * ".OD" code.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status) {

        if (status.status == 0) {//連線成功的狀態

            PublishTelegram telegram = PublishTelegram.getInstance();
            if (stockItemList == null)//列表尚未建立時不處理
                return;
            final STKItem stkItem = stockItemList.get(currentItemPosition);
            // isQuery is cleared because a request sent before the disconnect would otherwise
            // block the new one.
            if (status.serverName.equals(telegram.getServerName(stkItem.code, true))) {
                isQuery = false;
                query();
            } else if (status.serverName.equals(telegram.getServerName(stkItem.code, false))) {
                //權限判斷
                if(STKItem.isOverseasItem(stkItem) && CommonInfo.enableOsfQuotationPermission && stkItem.isQuoteRestricted)
                    return;

                telegram.register(telegram.getServerName(stkItem.code, false), stkItem.code);

                String productStatus = stkItem.productStatus;
                if (productStatus != null && (Long.valueOf(productStatus) & 0x4000) > 0) {
                    telegram.register(telegram.getServerName(stkItem.code, false), stkItem.code + ".OD", false, null);
                }
            }
        }
    }
}
