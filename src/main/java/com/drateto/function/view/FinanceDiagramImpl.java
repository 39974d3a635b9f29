/*
 * Shows groups of stock items as swipeable pages, each page a RecyclerView of rows with small
 * diagrams, and keeps those diagrams filled by polling diagram servers. setStockData builds the
 * shared row list, initViewAfterData hands it to the current page's adapter, and querySmallDiagram
 * splits changed stocks into real-time and delayed lists and sends one query for each kind. Each
 * response goes through parserContent to the handler, updateSmallDaigram merges it into the rows,
 * and then a follow-up poll for the rest of the data is scheduled 120 s later. All message work
 * runs on the Looper of the thread that builds this object. ImplonStop, ImplonResume and exit stop
 * or restart that cycle, and page swipes are turned into group-change events after a 500 ms pause.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallbackV2;
import com.drateto.network.Logger;
import com.drateto.network.DratetoHttpGetV3;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.ThreadPoolManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.ExpandRecyclerAdapter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class FinanceDiagramImpl extends BaseFinanceImpl {

    private static String queryUrl = "http://10.99.0.2:443/AAstrends?cmd=";

    /**
     * Used only to size rows: itemHeight = (listViewHeight - (itemCount + 1) * margin) /
     * itemCount, so five rows and six gaps fill the list height.
     */
    private int itemCount = 5; // 每頁顯示ListView幾個 Item
    private int listViewHeight; // ListView至少要的高度
    private int itemHeight; // 每個Item的高度
    private int margin; // Item之間的空格

    private int statusHeight; // 狀態列高度

    /**
     * Rows already sent in a query, split by CommonInfo.isDelayItem. UPDATE_SMALLDAIGRAM
     * re-queries each list as a whole. updateSmallDaigram uses the first element of each list to
     * decide when to schedule the next poll. clearDiagramData sets both to null, and
     * querySmallDiagram creates them again empty.
     */
    ArrayList<DaigramSTKItem> realItems,delayItems;
    protected ViewPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    /**
     * Rows of the current page, built by setStockData. There is a trailing row with no stock, and
     * also a leading one when initialized is set, so row indexes are shifted against stock
     * indexes.
     */
    private List<DaigramSTKItem> daigramSTKItems;

    /**
     * queryEnable marks a pending page-change message and is cleared by any non-idle scroll state.
     * isUpdate gates updateStockItem: it is false from a page selection until the next data
     * hand-off to an adapter.
     */
    private boolean queryEnable, isUpdate;

    /**
     * Last state reported to onPageScrollStateChanged. onPageSelected reads it to tell a settled
     * selection from one that arrives in the middle of a drag or settle.
     */
    private int viewPagerState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * isPageChange holds a selection made mid-scroll until the IDLE state arrives. noQuery, set by
     * changeGroup, makes the next settled selection skip the group-change event once.
     */
    private boolean isPageChange = false;
    private boolean noQuery = false;

    /**
     * Set by ImplonStop and cleared by ImplonResume. While it is true, HTTP callbacks and
     * UPDATE_SMALLDAIGRAM messages do nothing, so no poll chain continues in the background.
     */
    private boolean isExit = false;
    /**
     * Row to scroll back to when a page view is created (RESET_CURRENT_POS). ResetY says whether
     * that restore should happen at all.
     */
    private int scrollYPos = 0;
    private boolean ResetY = false;

    /**
     * Maps each delayed stock's code to true. It is handed to the adapter with the rows.
     */
    private Bundle delayItem;

    /**
     * One width ratio unit in pixels, truncated and raised to at least 1.
     */
    private int frameMargin;

    /**
     * Candidate server bases for each kind of query, rebuilt from AppInfo whenever no server is
     * pinned. A server that fails is removed before another is drawn.
     */
    private List<String> Urls_Delay;
    private List<String> Urls_Real;

    /**
     * what codes for the handler below. RESUME_QUERY is accepted but does nothing.
     */
    private final int PASER_CONTENT = 0;
    private final int UPDATE_SMALLDAIGRAM = 1;
    private final int HANDLER_PAGE_CHANGE = 3;
    private final int DELAY_QUERY = 4;
    private final int RESET_CURRENT_POS = 5;
    private final int SHOW_TOAST = 6;
    private final int RESUME_QUERY = 7;

    private boolean Debug = false;

    /**
     * Pinned server for each kind: the first one that answered successfully. While a value is
     * empty, each query draws a random server from the candidate list.
     */
    String realUrl = "";
    String delayUrl = "";
    private Bundle alertData;
    /**
     * Set to true by ImplonStop and cleared by ImplonCreateView. While true, ImplonResume
     * schedules a re-query, and the first failure on a single-server list retries after 6 s
     * instead of 30 s.
     */
    private boolean backtofront_D = true;
    private boolean backtofront_R = true;
    /**
     * Set on every page selection and cleared when a HANDLER_PAGE_CHANGE is consumed. A drag that
     * settles without a new selection therefore sends no event.
     */
    private boolean scrollChange;
    /**
     * Turns a page selection into a group-change event 500 ms after the pager settles. Rapid
     * swipes cancel the earlier message, so only the last page is reported.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Stored before the switch so that onPageSelected, which can fire during a
                    // settle, sees the current state.
                    viewPagerState = state;

                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE: {
                            // Reaching IDLE with no selection pending, for example a drag released
                            // back onto the same page, needs no event.
                            if (isPageChange == false) {
                                return;
                            }
                                            isPageChange = false;
                                            if (financeEvent == null) {
                                                return;
                                            }
                                            // noQuery is consumed here, so only the one selection
                                            // caused by changeGroup is skipped.
                                            if(noQuery == true) {
                                                noQuery = false;
                                                return;
                                            }
                                            // The new group starts at the top, so no saved scroll
                                            // position is restored into it.
                                            ResetY = false;
                                            scrollYPos = 0;

                                            Bundle param = new Bundle();
                                            param.putInt("PagePosition", viewPager.getCurrentItem());
                                            if (scrollChange == true) {
                                                queryEnable = true;
                                                //delete msg if delay >=1 sec
                                                handler.removeMessages(UPDATE_SMALLDAIGRAM);
                                                handler.removeMessages(HANDLER_PAGE_CHANGE);
                                                // Replacing any queued page-change message means
                                                // only the page that is current 500 ms after the
                                                // last settle reaches financeEvent.
                                                Message msg = handler.obtainMessage(HANDLER_PAGE_CHANGE);
                                                msg.setData(param);
                                                handler.sendMessageDelayed(msg, 500);
                                            }

                            return;
                        }

                        // Dragging or settling clears queryEnable. A HANDLER_PAGE_CHANGE that
                        // fires mid-gesture then still sends the event but leaves isUpdate and
                        // scrollChange alone.
                        default: {
                            queryEnable = false;
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Stops updateStockItem from writing quotes into the old group's rows while
                    // the pager moves to another group.
                    isUpdate = false;
                    isPageChange = true;
                    scrollChange = true;
                    // A selection that arrives while the pager is already idle is dispatched here
                    // right away, rather than waiting for an IDLE transition.
                    if((viewPagerState == ViewPager.SCROLL_STATE_IDLE)){

                        isPageChange = false;
                        if(financeEvent==null) {
                            return;
                        }
                        if(noQuery == true) {
                            noQuery = false;
                            return;
                        }

                        Bundle param = new Bundle();
                        param.putInt("PagePosition", position);
                        queryEnable = true;
                        //delete msg if delay >=1 sec
                        handler.removeMessages(UPDATE_SMALLDAIGRAM);
                        handler.removeMessages(HANDLER_PAGE_CHANGE);
                        Message msg = handler.obtainMessage(HANDLER_PAGE_CHANGE);
                        msg.setData(param);
                        handler.sendMessageDelayed(msg, 500);

                    }


                }
            };

    /**
     * Delayed items go to the delayed server list, and all others go to the real-time one.
     */
    private boolean checkReal(STKItem item) {
        return !CommonInfo.isDelayItem(item);
    }

    /**
     * Finds the current page by its "RecyclerView#<index>" tag. The result is null while that page
     * has not been instantiated, so callers must check it.
     */
    private DiagramAdapter getCurrentAdapter() {
        RecyclerView recyclerView =
                (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
        if (recyclerView != null) {
            return (DiagramAdapter) recyclerView.getAdapter();
        }
        return null;
    }


    /**
     * Callback for delayed-item queries. It pins the first server that answers and passes the body
     * on to the handler.
     */
    private IHttpCallbackV2 httpCallback = new IHttpCallbackV2() {
        @Override
        public void callback(HttpData data) {
            if(isExit)
                return;
            // obj is the map attached in sendDaigramCommand, so "url" is the server base that
            // produced this response.
            HashMap<String, String> hashdata = (HashMap<String, String>) data.obj;
            if (delayUrl == null || delayUrl.isEmpty()) {
                delayUrl = hashdata.get("url");
                Logger.L("callback", delayUrl);
            }
            parserContent(data.bytes, false);

        }

        @Override
        public void exception(int type, String reason) {
        }

        // Failure handling has two cases. With one server and none pinned, the same poll is
        // retried after 6 s for the first failure after returning to the foreground, and after 30
        // s after that. Otherwise the pinned server is polled again after 30 s, or else the failed
        // URL is dropped from the list and another is drawn at random.
        @Override
        public void exception(int type, String reason, HttpData data) {
            if(isExit)
                return;
            if (Urls_Delay.size() == 1 && delayUrl.isEmpty()) {
                delayUrl = "";
                Message msg = handler.obtainMessage();
                msg.what = UPDATE_SMALLDAIGRAM;
                msg.obj = false;
                if(backtofront_D) {
                    handler.sendMessageDelayed(msg, 6000);
                    backtofront_D = false;
                } else {
                    handler.sendMessageDelayed(msg, 30000);
                }
            } else {

                // When sendHttpRequest finds no network it reports null data, so nothing is
                // retried on this branch.
                if(data != null){
                    HashMap<String, String> hashdata = (HashMap<String, String>) data.obj;
                    String STKList = hashdata.get("STKs");
                    String url = hashdata.get("url");
                    Logger.L("onHttpException Link :" + url);
                    if (delayUrl.isEmpty() == false) {

                        Message msg = handler.obtainMessage();
                        msg.what = UPDATE_SMALLDAIGRAM;
                        msg.obj = false;
                        handler.sendMessageDelayed(msg, 30000);

                    } else {
                        if (Urls_Delay.contains(url)) {
                            Urls_Delay.remove(url);
                        }
                        // Once the failed server is removed, the same stock command is sent to a
                        // random server that is still in the list.
                        Random r = new SecureRandom();
                        int i = r.nextInt(Urls_Delay.size());
                        url = Urls_Delay.get(i);
                        sendDaigramCommand(STKList, url, false);
                    }

                }
            }
        }
    };

    /**
     * Same pinning and failover as httpCallback, but for real-time items. It uses Urls_Real,
     * realUrl and backtofront_R, and tags its handler messages with true.
     */
    private IHttpCallbackV2 httpCallback_Real = new IHttpCallbackV2() {
        @Override
        public void callback(HttpData data) {
            if(isExit)
                return;
            HashMap<String, String> hashdata = (HashMap<String, String>) data.obj;
            if (realUrl == null || realUrl.isEmpty()) {
                realUrl = hashdata.get("url");
                Logger.L("callback", realUrl);
            }
            parserContent(data.bytes, true);
        }

        @Override
        public void exception(int type, String reason) {
        }

        @Override
        public void exception(int type, String reason, HttpData data) {
            if(isExit)
                return;
            // Urls_Real is filled only by queryReal_Daigram's fallback branch. A failure before
            // that branch has run is ignored.
            if(Urls_Real == null)
                return;
            if(Urls_Real.size() == 1 && realUrl.isEmpty()) {
                realUrl = "";
                Message msg = handler.obtainMessage();
                msg.what = UPDATE_SMALLDAIGRAM;
                msg.obj = true;
                if(backtofront_R) {
                    handler.sendMessageDelayed(msg, 6000);
                    backtofront_R = false;
                } else {
                    handler.sendMessageDelayed(msg, 30000);
                }
            } else {
                if(data != null){
                    HashMap<String, String> hashdata = (HashMap<String, String>) data.obj;
                    String STKList = hashdata.get("STKs");
                    String url = hashdata.get("url");
                    Logger.L("onHttpException Link :" + url);

                    if(realUrl.isEmpty() == false) {
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATE_SMALLDAIGRAM;
                        msg.obj = true;
                        handler.sendMessageDelayed(msg, 30000);
                    } else {
                        if (Urls_Real.contains(url)) {
                            Urls_Real.remove(url);
                        }
                        Random r = new SecureRandom();
                        int i = r.nextInt(Urls_Real.size());
                        url = Urls_Real.get(i);
                        sendDaigramCommand(STKList, url, true);
                    }
                }

            }
        }
    };

    /**
     * Only the decoding to text runs on the calling thread. Parsing and row updates happen in the
     * handler's PASER_CONTENT case. The isReal flag travels in the message Bundle because obj
     * already holds the text.
     */
    private void parserContent(byte[] b, boolean isReal) {
        Message msg = handler.obtainMessage();
        msg.what = PASER_CONTENT;
        msg.obj = Utility.readString(b);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReal",isReal);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Builds a command of "code,next;" pairs, where next is the first index still needed for that
     * stock. The value comes from changeitem, and a missing key reads as 0. For example, rows X
     * and Y with changeitem {X: 45} give "X,45;Y,0;". A null changeitem asks for every stock from
     * 0. Rows with no stock are skipped.
     */
    private void queryDelay_Daigram(List<DaigramSTKItem> items, Bundle changeitem) {
        StringBuilder stkCodes = new StringBuilder();
        int size = items == null ? 0 : items.size();
        if (size > 0) {
            String stkcode;
            for (int i = 0; i < size; i++) {
                if (items.get(i).stkitem != null) {
                    stkcode = items.get(i).getStock_code();
                    stkCodes.append(stkcode);
                    String changeNum = changeitem == null?"0":String.valueOf(changeitem.getInt(stkcode));
                    String cmd = "," + changeNum + ";";
                    stkCodes.append(cmd);
                }
            }

            // A pinned server is reused. Otherwise the candidate list is reloaded from AppInfo,
            // which also restores servers removed after failures, and one is drawn at random.
            if (delayUrl != null && !delayUrl.isEmpty()) {
                sendDaigramCommand(stkCodes.toString(), delayUrl, false);
            } else {
                String[] list = AppInfo.info.getStringArray(AppInfoKey.QUOTEDIAGRAM_URL);
                // With no configured list, no request is sent and no poll is scheduled.
                if (list != null) {
                    List<String> templist = new ArrayList<>(list.length);

                    for (int i = 0; i < list.length; i++) {
                        templist.add(list[i]);
                    }
                    Urls_Delay = new ArrayList<>(templist);
                    String url = "";
                    Random r = new SecureRandom();
                    int i = r.nextInt(Urls_Delay.size());
                    url = Urls_Delay.get(i);
                    if (url != null && !url.isEmpty()) {
                        sendDaigramCommand(stkCodes.toString(), url, false);
                    }
                }
            }


        }
    }
    /**
     * Real-time version of queryDelay_Daigram with the same command format. Unlike that method,
     * items must not be null here.
     */
    private void queryReal_Daigram(List<DaigramSTKItem> items, Bundle changeitem) {
        StringBuilder stkCodes = new StringBuilder();
        int size = items.size();
        if (size > 0) {
            String stkcode;
            for (int i = 0; i < size; i++) {
                if (items.get(i).stkitem != null) {
                    stkcode = items.get(i).getStock_code();
                    stkCodes.append(stkcode);
                    String changeNum = changeitem == null?"0":String.valueOf(changeitem.getInt(stkcode));
                    String cmd = "," + changeNum + ";";
                    stkCodes.append(cmd);
                }
            }

            if (realUrl != null && !realUrl.isEmpty()) {
                sendDaigramCommand(stkCodes.toString(), realUrl, true);
            } else {
                String[] list = AppInfo.info.getStringArray(AppInfoKey.QUOTEDIAGRAM_URL_REAL);
                if (list != null) {
                    List<String> templist = new ArrayList<>(list.length);
                    String url = "";
                    for (int i = 0; i < list.length; i++) {
                        templist.add(list[i]);
                    }
                    Urls_Real = new ArrayList<>(templist);
                    Random r = new SecureRandom();
                    int i = r.nextInt(Urls_Real.size());
                    url = Urls_Real.get(i);
                    if (url != null && !url.isEmpty()) {
                        sendDaigramCommand(stkCodes.toString(), url, true);
                    }
                }
            }
        }

    }

    /**
     * An empty code string sends nothing. Otherwise the request is base + "/AAstrends?cmd=" +
     * codes, and the callback is chosen by isReal.
     */
    private void sendDaigramCommand(String stkCodes, String url, boolean isReal) {
        if (!stkCodes.isEmpty()) {
            String requestUrl = url + "/AAstrends?cmd=" + stkCodes;
            // kept with the request so a failed query can be resent to another server
            HashMap map = new HashMap();
            map.put("url", url);
            map.put("STKs", stkCodes);
            DratetoHttpParams params = new DratetoHttpParams();
            params.mobj = map;
            sendHttpRequest(requestUrl, true, params, isReal ? httpCallback_Real : httpCallback);
        }
    }

    /**
     * Sends the request on ThreadPoolManager when a network is available. diagramData picks which
     * pair of data-type codes goes into params, and this class always passes true.
     */
    private void sendHttpRequest(String url, boolean diagramData, DratetoHttpParams params, final IHttpCallbackV2 listener) {
        if (true == Utility.isNetworkAvailable(activity)) {
            params.url = url;
            if (diagramData) {
                params.C2SDataType = 1;
                params.S2CDataType = 3;
            } else {
                params.C2SDataType = 0;
                params.S2CDataType = 2;
            }
            params.userAgent = CommonInfo.getUserAgent();
            // The wrapper passes successes and three-argument failures on to listener and drops
            // the two-argument failure form.
            params.callback = new IHttpCallbackV2() {
                @Override
                public void callback(HttpData data) {
                    listener.callback(data);
                }

                @Override
                public void exception(int type, String reason) {
                }

                @Override
                public void exception(int type, String reason, HttpData data) {
                    if (listener != null) {
                        listener.exception(type, reason, data);
                    }
                }
            };
            ThreadPoolManager.execute(new DratetoHttpGetV3(params));
        } else {
            // With no network the listener is told right away, on the caller's thread, with type
            // -99 and null data.
            listener.exception(-99, CommonUtility.getMessageProperties(activity).getProperty("NO_APN_SETTING"), null);
        }
    }


    /**
     * Handles every message code declared above.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case PASER_CONTENT: {
                    // A null parse result ends that poll chain, because the next poll is scheduled
                    // only inside updateSmallDaigram.
                    ArrayList<SmallNCData> SmallDaigram = ParserTelegram.parseSmallNCData(msg.obj.toString());
                    if (SmallDaigram != null) {
                        updateSmallDaigram(SmallDaigram,msg.getData().getBoolean("isReal"));
                    }
                    break;
                }
                // Periodic follow-up query. For each row that already has data, it asks for the
                // index after the last one held. For example, idx ending at 44 gives 45, and an
                // empty idx gives 0. Rows without data get no entry and so read as 0.
                case UPDATE_SMALLDAIGRAM: {
                    if(isExit)
                        break;
                    boolean isRealquery = (boolean)msg.obj;

                    // msg.obj carries the isReal flag set by whoever queued the message.
                    final List<DaigramSTKItem> tmps = isRealquery?realItems:delayItems;
                    int size = tmps == null ? 0 : tmps.size();

                    if(size>0) {
                        Bundle param = new Bundle();
                        for (int i = 0; i < size; i++) {
                            DaigramSTKItem tmp = tmps.get(i);
                            if(tmp==null)
                                continue;
                            if (tmp.getSmallNCV2()!=null) {
                                ArrayList<Integer> idx = tmp.getSmallNCV2().idx;
                                if(idx.size()==0)
                                    param.putInt(tmp.getSmallNCV2().itemCode,0);
                                else
                                    param.putInt(tmp.getSmallNCV2().itemCode,idx.get(idx.size()-1)+1);
                            }
                        }
                        if(isRealquery)
                            queryReal_Daigram(realItems,param);
                        else
                            queryDelay_Daigram(delayItems,param);
                    }
                    break;
                }

                // Sent only after financeEvent was checked non-null. When the selection was
                // settled (queryEnable), it re-enables quote updates before the group change is
                // requested.
                case HANDLER_PAGE_CHANGE:
                    if (queryEnable == true) {
                        isUpdate = true;
                        scrollChange = false;
                        queryEnable = false;
                    }
                    financeEvent.doEvent(FinanceEventImpl.ACTION_GROUP_CHANGE, msg.getData(), null);
                    break;

                // Second try of initViewAfterData's hand-off, 500 ms later, once the page view
                // exists. If the adapter is still missing, it is only logged and not retried.
                case DELAY_QUERY: {
                    Bundle delayData = msg.getData();
                    DiagramAdapter adapter = getCurrentAdapter();
                    if (adapter != null) {
                        adapter.setitems(daigramSTKItems, delayData);
                        adapter.setGid(gid);
                        adapter.setisCustom(customList);
                        isUpdate = true;
                        // Expands each row whose code has a non-empty alert list and attaches that
                        // list as the row's children.
                        if (alertData != null) {
                            for (String key : alertData.keySet()) {
                                for (int i = 0; i < daigramSTKItems.size(); i++) {
                                    DaigramSTKItem item = daigramSTKItems.get(i);
                                    STKItem stkItem = item.stkitem;
                                    if ((stkItem != null) && stkItem.code.equals(key)) {
                                        ArrayList showalert = alertData.getParcelableArrayList(key);
                                        if (showalert.size() > 0) {
                                            item.setchildItemList(showalert);
                                            adapter.expandParent(item);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.L("diagramAdapter == null");
                    }
                    break;
                }

                case SHOW_TOAST:
                    Properties prop = CommonUtility.getMessageProperties(activity);
                    ToastUtility.showNormalToast(activity, prop.getProperty("URLS_ARE_NO_RESPONSE"), Toast.LENGTH_LONG).show();
                    break;
                // Queued from instantiateItem. It runs only after the new page has been added to
                // the pager, and only when a restore is pending.
                case RESET_CURRENT_POS:
                    RecyclerView recyclerView = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
                    if (recyclerView != null && ResetY) {
                        recyclerView.getLayoutManager().scrollToPosition(scrollYPos);
                    }
                    break;
                case RESUME_QUERY:

                    break;
            }
            return true;
        }
    });

    /**
     * A fresh view clears both flags, so the first ImplonResume does not send an extra re-query.
     */
    @Override
    public void ImplonCreateView() {
        backtofront_R = backtofront_D = false;
    }

    /**
     * After ImplonStop both flags are true, so each list is re-queried 1 s after resume.
     * ImplonStop nulled the rows' diagram data, so UPDATE_SMALLDAIGRAM finds no indexes and asks
     * for every stock from 0.
     */
    @Override
    public void ImplonResume() {
        this.isExit = false;
        if(backtofront_D) {
            handler.removeMessages(DELAY_QUERY);
            Message msg = handler.obtainMessage();
            msg.what = UPDATE_SMALLDAIGRAM;
            msg.obj = false;
            handler.sendMessageDelayed(msg, 1000);
        }
        if(backtofront_R) {
            handler.removeMessages(DELAY_QUERY);
            Message msg = handler.obtainMessage();
            msg.what = UPDATE_SMALLDAIGRAM;
            msg.obj = true;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Stops the polling chain. It drops the diagram data of every row so stale lines are not shown
     * after returning, and marks both kinds for re-query on resume.
     */
    @Override
    public void ImplonStop() {
        this.isExit = true;
        handler.removeMessages(UPDATE_SMALLDAIGRAM);
        backtofront_R = backtofront_D = true;
        if(this.daigramSTKItems == null)
            return;
        DiagramAdapter adapter = getCurrentAdapter();
        if(adapter == null)
            return;
        int size = daigramSTKItems.size();
        for(int i=0;i<size;i++) {
            DaigramSTKItem item = daigramSTKItems.get(i);
            item.setSmallNCV2(null);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * noQuery makes the resulting selection skip the group-change event, because the caller is
     * already switching groups.
     */
    @Override
    public boolean changeGroup(int position) {
        this.noQuery = true;
        viewPager.setCurrentItem(position);
        return true;
    }

    @Override
    public void clearAnimationFlag() {
        DiagramAdapter adapter = getCurrentAdapter();
        if (adapter != null)
            adapter.clearAnimation();
    }

    /**
     * With both lists null, a pending UPDATE_SMALLDAIGRAM sees size 0 and sends nothing, and the
     * next querySmallDiagram treats every stock as new.
     */
    @Override
    public void clearDiagramData() {
        if (realItems != null)
            realItems = null;
        if (delayItems != null)
            delayItems = null;
    }

    /**
     * Builds the pager with one page per group code and selects the page whose code equals gid, or
     * "MyStock" when myStockList is set.
     */
    @Override
    public void createView(ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_finance_list_manager_grid, parent, false);
        viewPager = (ViewPager) view.findViewById(R.id.finance_list_manager_viewpager);
        pagerAdapter = new ViewPagerAdapter(activity);
        pagerAdapter.setCount(groupCodes == null ? 0 : groupCodes.length);
        viewPager.setAdapter(pagerAdapter);
        if (myStockList == true)
            gid = "MyStock";
        if (gid != null) {
            int position = 0;
            // init ViewPager current position
            for (int i = 0; i < groupCodes.length; i++) {
                // If several codes match, the last one wins. If none match, page 0 is selected.
                if (gid.equals(groupCodes[i])) {
                    position = i;
                }
            }
            viewPager.setCurrentItem(position);
        }

        // Registered after setCurrentItem, so the initial selection sends no group-change event.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Saves the first fully visible row for the next page creation and drops every queued message,
     * polls included.
     */
    @Override
    public void exit() {
        RecyclerView recyclerView =
                (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
        if (recyclerView != null) {
            scrollYPos =
                    ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
        }
        ResetY = true;

        // A null token removes all callbacks and messages of every code.
        handler.removeCallbacksAndMessages(null);
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public int get_position() {
        RecyclerView recyclerView = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
        if (recyclerView != null) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Works out row geometry from the screen height minus the action bar, toolbar and status bar.
     * A saved state restores the scroll position. Without one, a position already set through
     * set_position is kept for restore.
     */
    @Override
    public void initData(Activity context, Bundle savedInstanceState) {
        super.initData(context, savedInstanceState);
        statusHeight = UICalculator.getStatusBarHeight(context);
        listViewHeight =
                (int) UICalculator.getHeight(context)
                        - context.getResources().getDimensionPixelSize(R.dimen.actionbar_height)
                        - context.getResources().getDimensionPixelSize(R.dimen.toolbar_height)
                        - statusHeight;

        float ratio = UICalculator.getRatioWidth(context, 4);
        margin = (int) ratio;

        ratio = UICalculator.getRatioWidth(context, 1);
        frameMargin = (int)ratio;
        if(frameMargin<1)
            frameMargin = 1;
        // For example, listViewHeight 1600 and margin 8 give (1600 - 6 * 8) / 5 = 310 px per row.
        itemHeight = (listViewHeight - (itemCount + 1) * margin) / itemCount;
        if(savedInstanceState == null) {
            if(scrollYPos>0)
                ResetY = true;
            else {
                scrollYPos = 0;
                ResetY = false;
            }
        }
        else {
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            ResetY = savedInstanceState.getBoolean("ResetY");
        }
    }

    /**
     * Needs setStockData to have run, because daigramSTKItems is read without a null check. It
     * rebuilds delayItem before the rows are handed to the page.
     */
    @Override
    public void initViewAfterData() {
        if (delayItem == null)
            delayItem = new Bundle();
        else
            delayItem.clear();
        for (int i = 0; i < daigramSTKItems.size(); i++) {
            STKItem stkItem = daigramSTKItems.get(i).stkitem;
            if (stkItem != null && CommonInfo.isDelayItem(stkItem)) {
                delayItem.putBoolean(stkItem.code, true);
            }
        }
        DiagramAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.setitems(daigramSTKItems, delayItem);
            adapter.setGid(gid);
            adapter.setisCustom(customList);
            isUpdate = true;
            if (alertData != null) {
                for (String key : alertData.keySet()) {
                    for (int i = 0; i < daigramSTKItems.size(); i++) {
                        DaigramSTKItem item = daigramSTKItems.get(i);
                        STKItem stkItem = item.stkitem;
                        if ((stkItem != null) && stkItem.code.equals(key)) {
                            ArrayList showalert = alertData.getParcelableArrayList(key);
                            if (showalert.size() > 0) {
                                item.setchildItemList(showalert);
                                adapter.expandParent(item);
                            }
                        }
                    }
                }
            }
        } else {
            // page not created yet, apply the items once it is
            pagerAdapter.notifyDataSetChanged();
            // Gives the pager time to create the page. DELAY_QUERY then repeats the hand-off with
            // the same delay map.
            Message msg = handler.obtainMessage(DELAY_QUERY);
            msg.setData(delayItem);
            handler.sendMessageDelayed(msg, 500);
        }
    }

    //RecyclerView 中間格線
    private class DefaultItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * When initialized is set, adapter position 0 is the stock-less leading row from
         * setStockData, so it gets no gap. Every other row gets margin on the left, top and right
         * and none at the bottom.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (initialized) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0,0,0,0);
                } else {
                    outRect.set(margin, margin, margin, 0);
                }
            } else {
                outRect.set(margin, margin, margin, 0);
            }
        }
    }

    /**
     * Creates one RecyclerView per group page and tags it with its position so getCurrentItem can
     * find it. The page count comes from setCount, not from any data list.
     */
    protected class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private int page;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return page;
        }

        /**
         * Returns null when the current page has not been created or has been destroyed.
         */
        public View getCurrentItem(ViewPager currentItem) {
            return currentItem.findViewWithTag("RecyclerView#" + currentItem.getCurrentItem());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Every page starts with an empty adapter. Rows arrive later through setitems from
            // initViewAfterData or DELAY_QUERY.
            RecyclerView listview = new RecyclerView(context);
            listview.setBackgroundColor(Color.BLACK);

            RecyclerView.LayoutManager rvManager = new LinearLayoutManager(FinanceDiagramImpl.this.activity);
            listview.setHasFixedSize(true);
            listview.setLayoutManager(rvManager);
            List<DaigramSTKItem> newArr = new ArrayList<DaigramSTKItem>();
            DiagramAdapter adapter =
                    new DiagramAdapter(
                            FinanceDiagramImpl.this.activity,
                            newArr,
                            gid, itemHeight, financeEvent, null);
            listview.addItemDecoration(new DefaultItemDecoration());
            listview.setItemAnimator(null);
            listview.setAdapter(adapter);
            listview.setTag("RecyclerView#" + position);
            // Posted rather than run here, so the scroll restore happens after the view is added
            // to the container.
            handler.sendEmptyMessage(RESET_CURRENT_POS);

            container.addView(
                    listview,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            listview.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                }
                // When a row scrolls out, a running animation on its delay label is cleared and
                // the label hidden, so a recycled view does not carry it into another row.
                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    DratetoTextView tContent = (DratetoTextView) view.findViewById(R.id.item_finance_grid_delay);
                    if (tContent != null) {
                        if (tContent.getAnimation() != null) {
                            tContent.setVisibility(View.INVISIBLE);
                            tContent.clearAnimation();
                        }
                    }
                }
            });

            return listview;
        }

        public void setCount(int page) {
            this.page = page;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Queries diagrams only for stocks not yet in realItems or delayItems. For example, if A is
     * already in realItems and B is new and delayed, only B is sent, in a delayed query from index
     * 0. Stocks with no row on this page are ignored.
     */
    @Override
    public void querySmallDiagram(ArrayList<STKItem> changeStock) {
        if (delayItems == null)
            delayItems = new ArrayList<>();
        if (realItems == null)
            realItems = new ArrayList<>();

        List<DaigramSTKItem> replaceReal = new ArrayList<DaigramSTKItem>();
        List<DaigramSTKItem> replacenNonReal = new ArrayList<DaigramSTKItem>();
        for (STKItem item : changeStock) {
            boolean isRealQuery = checkReal(item);
            for (int j = 0; j < daigramSTKItems.size(); j++) {
                // Only the first row with a matching code is used, because of the break below.
                if(item.code.equals(daigramSTKItems.get(j).getStock_code())) {

                    if(isRealQuery){
                        if (!realItems.contains(daigramSTKItems.get(j))) {
                            realItems.add(daigramSTKItems.get(j));
                            replaceReal.add(daigramSTKItems.get(j));
                        }
                    }else {
                        if(!delayItems.contains(daigramSTKItems.get(j))) {
                            delayItems.add(daigramSTKItems.get(j));
                            replacenNonReal.add(daigramSTKItems.get(j));
                        }
                    }
                    break;
                }
            }
        }
        if (replaceReal.size() > 0)
            queryReal_Daigram(replaceReal, null);
        if (replacenNonReal.size() >0)
            queryDelay_Daigram(replacenNonReal, null);
    }

    /**
     * Only lets updateStockItem write again. The notifyDataSetChanged argument is not read.
     */
    @Override
    public void refreshView(boolean notifyDataSetChanged) {
        this.isUpdate =true;
    }

    /**
     * Captures the live scroll position when a page is showing. Otherwise the last stored values
     * are saved.
     */
    @Override
    public void saveData(Bundle bundle) {
        if(viewPager!=null) {
            RecyclerView recyclerView =
                    (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
            if (recyclerView != null) {
                scrollYPos =
                        ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findFirstCompletelyVisibleItemPosition();
                ResetY = true;
            }
        }
        bundle.putInt("scrollYPos", scrollYPos);
        bundle.putBoolean("ResetY",ResetY);
    }

    /**
     * Stores its own Bundle filled from bdn, so later changes to bdn itself do not alter
     * alertData.
     */
    @Override
    public void setAlertData(Bundle bdn) {
        alertData = new Bundle();
        alertData.putAll(bdn);
    }

    @Override
    public void setPullheaderclose() {
    }

    /**
     * Row layout: a stock-less leading row when initialized is set, one row per stock, then a
     * stock-less trailing row. For example, three stocks with initialized give five rows, with the
     * stocks at 1 to 3. Each stock goes into a new STKItem filled by STKItemUtility.copyItem. A
     * null list gives no rows.
     */
    @Override
    public void setStockData(ArrayList<STKItem> stkItems) {
        List<DaigramSTKItem> datas;

        if (stkItems != null) {
            datas = new ArrayList<>();
            if(initialized) {
                datas.add(new DaigramSTKItem(null, null));
            }
            for (int i = 0; i < stkItems.size(); i++) {
                STKItem stkItem = stkItems.get(i);
                STKItem insertData = new STKItem();

                STKItemUtility.copyItem(insertData, stkItem);
                datas.add(new DaigramSTKItem(insertData,null));
            }
            datas.add(new DaigramSTKItem(null, null));
        } else {
            datas = new ArrayList<>();
        }

        this.daigramSTKItems = datas;
    }

    @Override
    public void set_position(int pos) {
        scrollYPos = pos;
    }

    @Override
    public void switchDelay(boolean hasDelay) {
    }

    /**
     * Keys come from alert but the lists are read from alertData. updateAlertItem assigns both the
     * same Bundle before calling this.
     */
    private void updatealert(Bundle alert) {

        ExpandRecyclerAdapter adapter = getCurrentAdapter();
        if (adapter != null) {

            int size = daigramSTKItems.size();
            for(String key : alert.keySet()) {
                for (int i = 0; i < size; i++) {
                    DaigramSTKItem item = daigramSTKItems.get(i);
                    STKItem stkItem = item.stkitem;
                    if ((stkItem != null) && stkItem.code.equals(key)) {
                        ArrayList showalert = alertData.getParcelableArrayList(key);
                        int alertsize = showalert.size();
                        if (alertsize > 0) {
                            item.setchildItemList(showalert);
                            adapter.expandParent(item);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void updateAlertItem(Bundle alert) {
        this.alertData = alert;
        updatealert(alert);
    }

    /**
     * Merges parsed diagrams into rows by stock code. A different start date replaces a row's
     * data, and the same date calls updateSmallNCV2. When the adapter holds as many rows as
     * daigramSTKItems, only changed rows are notified; otherwise the whole list is handed over
     * again.
     */
    private void updateSmallDaigram(ArrayList<SmallNCData> slist,boolean isReal) {
        DiagramAdapter adapter = getCurrentAdapter();
        if(adapter != null) {
            List<? extends ParentListItem> daigramlist = adapter.getParentItemList();
            int size = daigramSTKItems.size();
            for (int i = 0; i < size; i++) {
                DaigramSTKItem item = daigramSTKItems.get(i);
                if (item.stkitem != null) {
                    for (int n = 0; n < slist.size(); n++) {
                        if (!item.getStock_code().equals(slist.get(n).itemCode))
                            continue;


                        if(item.getSmallNCV2() == null)
                            item.setSmallNCV2(slist.get(n));
                        else {
                            if(item.getSmallNCV2().startDateOfYear != slist.get(n).startDateOfYear ||
                                    item.getSmallNCV2().startDateOfMonth != slist.get(n).startDateOfMonth ||
                                    item.getSmallNCV2().startDateOfDay != slist.get(n).startDateOfDay) {
                                item.setSmallNCV2(null);
                                item.setSmallNCV2(slist.get(n));
                            } else
                                item.updateSmallNCV2(slist.get(n));
                        }
                        if(daigramlist.size() == daigramSTKItems.size()) {
                            adapter.notifyParentItemChanged(i,"update right");
                        }
                            break;
                    }
                }
            }
            if(daigramlist.size() != daigramSTKItems.size()) {
                adapter.setitems(daigramSTKItems, delayItem);
                adapter.setGid(gid);
                adapter.setisCustom(customList);
            }
            // One query returns one response, and only the response containing the list's first
            // stock schedules the next poll 120 s later. A failed response does not.
            if(isReal)
            {
                if(realItems != null) {
                    if (slist.get(0).itemCode.equals(realItems.get(0).getStock_code())) {
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATE_SMALLDAIGRAM;
                        msg.obj = true;
                        handler.sendMessageDelayed(msg, 120000);
                    }

                }
            }
            else {
                if (delayItems != null && slist.get(0).itemCode.equals(delayItems.get(0).getStock_code())) {
                    Message msg = handler.obtainMessage();
                    msg.what = UPDATE_SMALLDAIGRAM;
                    msg.obj = false;
                    handler.sendMessageDelayed(msg, 120000);
                }
            }

        }
    }

    /**
     * pos is a stock index. It is checked against the row count, then shifted by one when
     * initialized adds the leading row, so stock 0 maps to row 1. The quote is applied only if
     * that row still holds the same code.
     */
    @Override
    public void updateStockItem(int pos, STKItem item, boolean isRealQuery) {
        if (isUpdate == false)
            return;
        DiagramAdapter adapter = getCurrentAdapter();
        if (adapter == null)
            return;
        if(daigramSTKItems == null || daigramSTKItems.size()<=0) {
            return;
        }
        if(pos>=daigramSTKItems.size()) {
                return;
        }
        if(initialized)
            pos = pos + 1;
        DaigramSTKItem itemAll = daigramSTKItems.get(pos);
        if (itemAll.stkitem == null) {
                return;
            }


        if (itemAll.stkitem.code.equals(item.code)) {
            STKItemUtility.updateItem(itemAll.stkitem, item);

            daigramSTKItems.set(pos, itemAll);
            final List<? extends ParentListItem> items =
                    adapter.getParentItemList();

            int size = items.size();
            // An empty adapter has not been given rows yet, so the full list is handed over.
            // Otherwise only rows before the last one are notified, which leaves out the trailing
            // stock-less row.
            if(size==0) {
                adapter.setitems(daigramSTKItems, delayItem);
                adapter.setGid(gid);
                adapter.setisCustom(customList);
            }else if(pos < size - 1) {
                adapter.notifyParentItemChanged(pos);
            }
        }
    }
}
