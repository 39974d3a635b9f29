package com.drateto.function.classical;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoViewPagerFinance;
import java.util.ArrayList;

public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {
    protected String currentGid;
    protected String[] columnKeys;
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> currentItems;
    protected int errorWidth;
    protected int currentPage;
    protected final int columnsPerPage;
    protected int pageOffset;
    protected int arrowSize;
    protected boolean pullDownEnabled;
    protected boolean hasQueryResult;
    protected boolean isTouchName;
    protected boolean isAnimating;
    protected DratetoViewPagerFinance viewPager;
    protected ScrollerCompat scroller;
    protected int scrollYPos;
    protected int scrollYTop;
    protected ArrayList<View> pageViews;
    protected Handler messageHandler;
    private Handler handlerData, handlerQueryData;
    private Bundle mCustomItemData, mPosition, mPositionTW;

    private boolean mIsChangeStockDetail;
    protected IObserver dataObserver;

    private String[] mPositionList;
    String[] mGidArray;
    private String[][] matketStocks;
    private SoundPlayV3 mSoundPlay;
    private ArrayList<STKItem> mSoundData;
    String gid;
    String myStocks;
    boolean canPush;
    private String registerMarket;
    private int startIndex, len, count, total, totalPage;
    private boolean isOverSea = false, isHKQuote = false, isCNQuote = false, isUSQuote = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the name menu is open, back only closes it and is consumed; the fragment
                // stays.
                if (isTouchName) {
                    isTouchName = !isTouchName;
                    viewPager.setIsOpenLeftMenu(isTouchName);
                    pageViews.get(currentPage).findViewById(R.id.title_column_description_arrow).setVisibility(View.GONE);
                    pageViews.get(currentPage).findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
                    // Scrolls horizontally by errorWidth over 1500 ms.
                    scroller.startScroll(0, 0, errorWidth, 0, 1500);
                    final FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview);

                    // From JELLY_BEAN_MR1 on, the whole list is invalidated on the UI thread;
                    // older versions invalidate each row layout.
                    if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.invalidateViews();
                            }
                        });
                    } else {
                        int firstPosition = listView.getFirstVisiblePosition();
                        for (int viewPosition = firstPosition; viewPosition < listView.getChildCount(); viewPosition++) {
                            listView.getChildAt(viewPosition).findViewById(R.id.finance_list_item_row_layout).postInvalidate();
                        }
                    }
                    return true;
                } else {
                    // Leaving the screen: stop market pushes and drop pending messages so no
                    // handler runs after the fragment is gone.
                    deregisterMarketProduct();
                    messageHandler.removeCallbacksAndMessages(null);
                    handlerData.removeCallbacksAndMessages(null);
                    handlerQueryData.removeCallbacksAndMessages(null);
                }
            // No break above: after the teardown, the back key falls through so the superclass
            // still handles it.
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video keeps playing when leaving for stock detail; otherwise it is paused.
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);
        // Data is requested again on every resume.
        sendTelegram();

        // The tendy view is built only when the account has tendy info and the Custom setting is
        // on.
        if (TradeImpl.accInfo.getTendyInfo()) {
            if (settings.getBoolean("Custom", false)) {
                initTendyView();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("ColumnName", columnKeys);
        outState.putBundle("PositionTW", mPositionTW);

        outState.putBundle("mCustomItemData", mCustomItemData);
        outState.putBundle("Position", mPosition);
        outState.putSerializable("SoundData", mSoundData);

        outState.putInt("scrollYPos", scrollYPos);
        outState.putInt("scrollYTop", scrollYTop);
        outState.putBoolean("isTouchName", isTouchName);
        outState.putBoolean("enablePullDown", pullDownEnabled);
        // Field and key names differ here: pageOffset is stored as titleTapCount and currentGid as
        // titleTag.
        outState.putInt("titleTapCount", pageOffset);
        outState.putString("titleTag", currentGid);

        outState.putInt("total", total);
        outState.putInt("count", count);
        outState.putInt("len", len);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);

        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putBoolean("isCNQuote", isCNQuote);
        outState.putBoolean("isHKQuote", isHKQuote);
        outState.putBoolean("isOverSea", isOverSea);

        outState.putString("MyStocks", myStocks);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the first visible row and its top offset so the list position can be restored;
        // with no child the offset is 0.
        if ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview) != null) {
            scrollYPos = ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getFirstVisiblePosition();
            View v = ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildAt(0);
            scrollYTop = (v == null) ? 0 : v.getTop();
        }
    }

    protected void queryCustomStock(final boolean showProgress) {
        // With no position list there is nothing to query, so only the progress dialog is closed.
        if (mPositionList != null) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            matketStocks = publishTelegram.getMarketStocks2(mPositionList, true);

            isAnimating = true;
            int result = 0;
            for (int row = 0; row < matketStocks.length; row++) {
                // Column 0 is the market type and column 1 the stock list; rows with an empty list
                // send nothing.
                if (matketStocks[row][1].length() > 0) {
                    final int index = row;
                    result = publishTelegram.send(publishTelegram.getServerNameFromMarketType(matketStocks[row][0], true),
							FunctionTelegram.getInstance().getSTK(matketStocks[row][1], null), new ICallback() {

                                        @Override
                                        public void callbackTimeout() {
                                            ToastUtility.showMessage(activity,
													getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            uiCallback.dismissProgressDialog();
                                        }

                                        @Override
                                        public void callback(final TelegramData td) {
                                            uiCallback.dismissProgressDialog();
                                            // Data is used only when both the gateway and peter
                                            // codes are zero; any other reply just closes the
                                            // dialog.
                                            if (td.gatewayCode == 0 && td.peterCode == 0) {
                                                STKItemArray item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));

                                                if (item.count > 0) {
                                                    // The "NO" flag in column 2 turns to "YES" after the
                                                    // first load, so sound data is filled once per row,
                                                    // and only while the Custom setting is on.
                                                    if (true == matketStocks[index][2].equalsIgnoreCase("NO") && settings.getBoolean("Custom", false)) {
                                                        mSoundData.clear();
                                                        mSoundData.addAll(item.list);
                                                        mSoundPlay.setData(mSoundData);
                                                        matketStocks[index][2] = "YES";
                                                    }
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.obj = item;
                                                    handlerQueryData.sendMessage(msg);

                                                    //資料下載後存檔
                                                    try {
                                                        stockInfoStorage.saveCustomerListStockInfo(activity, gid, mGidArray, item.list);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    hasQueryResult = true;
                                                    //註冊
                                                    if (!NetworkManager.getInstance().hasObserver(dataObserver)) {
                                                        NetworkManager.getInstance().addObserver(dataObserver);
                                                    }
                                                    PublishTelegram instance = PublishTelegram.getInstance();
                                                    instance.register(instance.getServerNameFromMarketType(matketStocks[index][0], false), matketStocks[index][1]);
                                                    // registerMarket is a comma-joined list of market
                                                    // types; this substring check keeps each market from
                                                    // being appended twice.
                                                    if (registerMarket.indexOf(matketStocks[index][0]) == -1) {
                                                        registerMarket += matketStocks[index][0] + ",";
                                                    }
                                                    canPush = true;
                                                }
                                            }
                                        }

                                    }
                            );
                }
            }

            // result holds the return of the last send issued in the loop; a negative value shows
            // its error message and closes the progress dialog.
            if (result < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(result));
                uiCallback.dismissProgressDialog();
            }
        } else {
            uiCallback.dismissProgressDialog();
        }
    }

    @Override
    public void refreshData() {
        // Detach and attach rebuild the view; commitAllowingStateLoss keeps this from throwing
        // after state is saved.
        getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
    }

    /**
     * 設定自選股排序的圖示
     */
    protected void setTitleStatus(String tag) {
        // Arrows are first cleared from every column on every page, so at most one column shows
        // one.
        for (int i = 0; i < pageViews.size(); i++) {
            // Each page shows three columns, so page i owns columnKeys[i*3] to [i*3+2]; columnKeys
            // needs at least three entries per page.
            for (int j = i * 3; j < i * 3 + 3; j++) {
                if (pageViews != null && pageViews.get(i).findViewById(R.id.title_column_data) != null &&
                        pageViews.get(i).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[j]) != null) {
                    ((TextView) pageViews.get(i).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[j])).setCompoundDrawables(null, null, null, null);
                }
            }
        }

        // A null tag resets the sort state.
        if (tag == null) {
            pageOffset = 0;
            currentGid = null;
        } else {
            if (currentGid != null && currentGid.equals(tag)) {
                // pageOffset is the tap state of the current sort column: 0 restores the unsorted
                // order, 1 sorts descending with a down arrow, and any other value sorts ascending
                // with an up arrow.
                if (pageOffset == 0) {
                    ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(tag)).setCompoundDrawables(null, null, null, null);

                    // With no saved unsorted list, stockItems keeps its current order.
                    if (currentItems != null) {
                        stockItems.clear();
                        for (int i = 0; i < currentItems.size(); i++) {
                            stockItems.add(currentItems.get(i));
                        }
                    }
                } else {
                    if (pageOffset == 1) {
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                        drawable.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(tag)).setCompoundDrawables(null, null, drawable, null);
                        sortData(tag, false);
                    } else {
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                        drawable.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(tag)).setCompoundDrawables(null, null, drawable, null);
                        sortData(tag, true);
                    }
                }
            } else {
                // A newly tapped column always starts at state 1, sorted descending.
                sortData(tag, false);
                pageOffset = 1;
                Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                drawable.setBounds(0, 0, arrowSize, arrowSize);
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(tag)).setCompoundDrawables(null, null, drawable, null);
            }
            currentGid = tag;
        }
    }
}
