/*
 * Fetches a list of finance news items from server "S" and shows them in the inherited recycler
 * list, with a custom action bar and zoom buttons. queryData picks a path from the third "_"
 * segment of marketType. The custom path chains the stock code table, an STK query and a
 * stock-news query; any other value sends one news query. Both paths end in newsCallback, which
 * parses the reply, rewrites each timestamp and posts UPDATE_DATA to financeHandler to fill the
 * adapter. The raw reply bytes are kept so a tapped row can open the detail page at its index.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.GetStockCodeTableCallback;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoRecyclerView;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the finance news list page.
 */
public class FinanceNewsList extends NewsList {
    private final boolean DEBUG = false;
    private final String TAG = "FinanceNewsList";

    /**
     * Message codes for financeHandler: one refreshes the list from newsList, the other starts the
     * stock-news query for a code string.
     */
    private static final int UPDATE_DATA = 0;
    private static final int HANDLER_SEND_CUSTOMNEWS = 1;

    /**
     * Parsed news rows from the last reply; field 0 holds the timestamp, field 1 is matched
     * against a returned NEWS_ID, and field 4 becomes each list entry's value.
     */
    private String[][] content;
    /**
     * marketType split on "_"; queryData sets it before any reply callback reads it.
     */
    private String[] type;

    private String marketType;
    private String titleName;

    /**
     * Unparsed bytes of the last successful news reply, passed to the detail page and re-parsed in
     * onActivityResult.
     */
    private byte[] rawData;

    /**
     * Adapter entries built by newsCallback: the formatted timestamp as the name and field 4 of
     * the row as the value.
     */
    private List<NameValuePair> newsList;

    private View actionbar = null;
    private View layout;

    /**
     * Handles every news reply, whether started by queryData or by queryCustomNews.
     */
    private ICallback newsCallback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            // Success needs both codes at zero; otherwise the server message is toasted and the
            // progress dialog closed, with initialized set so the page is not left waiting.
            if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
                rawData = telegramData.content;
                content = ParserTelegram.parseNews(telegramData.content);
                StringBuffer tmp = new StringBuffer();
                newsList = new ArrayList<>(content.length);
                for (int i = 0; i < content.length; i++) {
                    // The buffer is reused for every row, so it is cleared before each timestamp
                    // is built.
                    tmp.delete(0, tmp.length());
                    // Field 0 must hold at least 12 characters or substring throws.
                    // Multiple-window mode keeps all of it as " cccc/cc/cc cc:cc" with a leading
                    // space; other modes drop the first four characters, giving "cc/cc cc:cc".
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        tmp.append(" ");
                        tmp.append(content[i][0].substring(0, 4));
                        tmp.append("/");
                        tmp.append(content[i][0].substring(4, 6));
                        tmp.append("/");
                        tmp.append(content[i][0].substring(6, 8));
                        tmp.append(" ");
                        tmp.append(content[i][0].substring(8, 10));
                        tmp.append(":");
                        tmp.append(content[i][0].substring(10, 12));
                    } else {
                        tmp.append(content[i][0].substring(4, 6));
                        tmp.append("/");
                        tmp.append(content[i][0].substring(6, 8));
                        tmp.append(" ");
                        tmp.append(content[i][0].substring(8, 10));
                        tmp.append(":");
                        tmp.append(content[i][0].substring(10, 12));
                    }
                    // The formatted timestamp replaces field 0 in content as well as becoming the
                    // entry's name.
                    content[i][0] = tmp.toString();
                    NameValuePair nameValue = new BasicNameValuePair(tmp.toString(), content[i][4]);
                    newsList.add(nameValue);
                }
                // The adapter is updated through the handler, so the list changes on the thread
                // that created the handler.
                financeHandler.sendEmptyMessage(UPDATE_DATA);
            } else {
                initialized = true;
                ToastUtility.showMessage(activity, telegramData.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            initialized = true;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };

    /**
     * Created as a field, so it is tied to the looper of the thread that constructs the fragment.
     */
    private Handler financeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_DATA:
                    // Marks loading finished, swaps in the new entries, redraws, closes the
                    // progress dialog, and only then scrolls, so the scroll target exists.
                    initialized = true;
                    getNewsListAdapter().setNewsList(newsList);
                    getNewsListAdapter().notifyDataSetChanged();
                    refreshList();
                    host.dismissProgressDialog();
                    ScrolltoPosition();
                    break;
                case HANDLER_SEND_CUSTOMNEWS:
                    // msg.obj is the comma-separated code list built in stockQueryCallback.
                    String code = msg.obj.toString();
                    queryCustomNews(code);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the detail page through the host with request code 100, so the result comes back to
     * this fragment's onActivityResult.
     */
    private DratetoRecyclerView.OnItemClickListener listItemClickListener = new DratetoRecyclerView.OnItemClickListener() {

        @Override
        public void onItemClick(View clickedView, int position) {
            Bundle mainBundle = new Bundle();
            Bundle tmpBundle = new Bundle();
            tmpBundle.putString("TitleName", titleName);
            tmpBundle.putString("functionID", marketType);
            // With ads enabled, one position per full group of six is subtracted to turn a list
            // position into a news index; for example position 13 gives 13 - 13/6 = 11.
            if (adsEnabled == true) {
                tmpBundle.putInt("newsIndex", position - (position / 6));
            } else {
                tmpBundle.putInt("newsIndex", position);
            }
            tmpBundle.putByteArray("rawData", rawData);
            mainBundle.putString("FunctionEvent", "FinanceNewsDetail");
            mainBundle.putString("FunctionType", "EventManager");
            mainBundle.putBundle("Config", tmpBundle);
            host.doFunctionEvent(mainBundle, 100, FinanceNewsList.this);
        }
    };
    /**
     * Same detail request as listItemClickListener, but with the raw position, no request code and
     * no result target.
     */
    private AdapterView.OnItemClickListener listItemClickListener1 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Bundle mainBundle = new Bundle();
            Bundle tmpBundle = new Bundle();
            tmpBundle.putString("TitleName", titleName);
            tmpBundle.putString("functionID", marketType);
            tmpBundle.putInt("newsIndex", position);
            tmpBundle.putByteArray("rawData", rawData);
            mainBundle.putString("FunctionEvent", "FinanceNewsDetail");
            mainBundle.putString("FunctionType", "EventManager");
            mainBundle.putBundle("Config", tmpBundle);
            host.doFunctionEvent(mainBundle);
        }

    };

    /**
     * Second step of the custom path: receives quotes for the user's stock codes and turns them
     * into a code list for queryCustomNews.
     */
    ICallback stockQueryCallback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
                // The reply bytes are copied before parsing, so the parser works on its own array.
                byte[] content = CommonUtility.copyByteArray(telegramData.content);
                STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, content);
                if (stkItemArray.count > 0) {
                    StringBuilder codeBuffer = new StringBuilder();
                    for (STKItem item : stkItemArray.list) {
                        // This local marketType is the item's market and hides the fragment field
                        // of the same name.
                        String marketType = item.marketType;
                        // Only items whose market is "01", "02" or "06" and whose type is not "ZZ"
                        // are kept; each code gets a trailing comma, so codes A and B give "A,B,".
                        if ((marketType != null) && (marketType.equals("01") || marketType.equals("02") || marketType.equals("06"))) {
                            if (type != null && !item.type.equals("ZZ")) {
                                codeBuffer.append(item.code);
                                codeBuffer.append(",");
                            }
                        }
                    }
                    // The request is posted to financeHandler even if no item passed the filter,
                    // in which case the code string is empty.
                    android.os.Message msg = financeHandler.obtainMessage();
                    msg.obj = codeBuffer.toString();
                    msg.what = HANDLER_SEND_CUSTOMNEWS;
                    financeHandler.sendMessage(msg);
                } else {
                    initialized = true;
                    host.dismissProgressDialog();
                }
            } else {
                initialized = true;
                ToastUtility.showMessage(activity, telegramData.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            initialized = true;
            ToastUtility.showMessage(activity,
                    CommonUtility.getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };

    /**
     * First step of the custom path: merges the codes of every custom group into one list without
     * duplicates and sends an STK quote query for them.
     */
    private GetStockCodeTableCallback callback = new GetStockCodeTableCallback() {

        @Override
        public void StockCodeCallback(Bundle result, int requestCode) {
            ArrayList<String> gid = customListManager.getGidArray(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> codeArray = new ArrayList<>();
            for (int i = 0; i < gid.size(); i++) {
                String[] code = result.getStringArray(gid.get(i));
                if ((code != null) && (code.length > 0)) {
                    for (String c : code) {
                        // contains keeps the first occurrence and its order; groups {X, Y} and {Y,
                        // Z} give [X, Y, Z].
                        if (!codeArray.contains(c)) {
                            codeArray.add(c);
                        }
                    }
                }
            }
            String[] stkCode = new String[codeArray.size()];
            codeArray.toArray(stkCode);
            String stkQueryTelegram = FunctionTelegram.getInstance().getSTK(stkCode, "012");
            int ret = PublishTelegram.getInstance().send("S", stkQueryTelegram, stockQueryCallback);
            // A negative return from send means the telegram was not sent, so no callback will
            // follow and the dialog has to be closed here.
            if (ret < 0) {
                ToastUtility.showMessage(activity, getSendErrorMessage(ret));
                host.dismissProgressDialog();
            }
        }

    };

    /**
     * When the detail page returns a news id, finds the first parsed row whose field 1 equals it
     * and stores that row as pendingScrollPosition.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data must be non-null whenever resultCode equals NEWSID_RESULT_CODE, or getStringExtra
        // throws.
        if (resultCode == NEWSID_RESULT_CODE) {
            if (rawData != null) {
                newsType = data.getStringExtra("NEWS_ID");
                // The kept raw bytes are parsed again because field 0 of the field content has
                // already been rewritten.
                String[][] content = ParserTelegram.parseNews(rawData);
                for (int i = 0, len = content.length; i < len; i++) {
                    if (content[i][1].equals(newsType)) {
                        pendingScrollPosition = i;
                        break;
                    }
                }
            }
        }
    }

    private void CustomStockNews() {
        customListManager.getStockCodeTable(activity, 0, callback);
    }

    /**
     * Scrolls to listPosition with its top at offset 0; a negative listPosition leaves the scroll
     * as it is.
     */
    private void ScrolltoPosition() {
        if(listPosition >= 0) {
            ((LinearLayoutManager)getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(listPosition, 0);
        }
    }

    /**
     * Last step of the custom path: asks for "STK" news on the comma-separated codes and hands the
     * reply to newsCallback.
     */
    private void queryCustomNews(String code) {
        String sendMessage = FunctionTelegram.getInstance().getStockNews("STK", code);
        int ret = PublishTelegram.getInstance().send("S", sendMessage, newsCallback);
        if (ret < 0) {
            ToastUtility.showMessage(activity, getSendErrorMessage(ret));
            host.dismissProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        messageProperties = CommonUtility.getMessageProperties(activity);
        // A restored fragment takes its values from its saved state; a new one takes them from its
        // arguments under different keys.
        if (savedInstance != null) {
            marketType = savedInstance.getString("marketType");
            titleName = savedInstance.getString("titleName");
        } else {
            marketType = arguments.getString("FunctionID");
            titleName = arguments.getString("FunctionName");
        }
    }

    /**
     * Builds one of two action bars by show mode, shows the progress dialog, and enables the zoom
     * buttons from the current zoom size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        layout = super.onCreateView(inflater, container, savedInstanceState);
        host.setBottomMenuEnable(true);
        // Multiple-window mode uses a single zoomButton wired to stageClickListener; other modes
        // set up separate zoom-out and zoom-in buttons.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2_image_button, container, false);
            TextView title = (TextView) actionbar.findViewById(R.id.text);
            title.setTextColor(Color.WHITE);
            title.setText(titleName);
            Button leftButton = (Button) actionbar.findViewById(R.id.left);
            leftButton.setBackgroundResource(R.drawable.btn_back_2);
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            zoomButton = (ImageButton) actionbar.findViewById(R.id.right);
            zoomButton.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams params = zoomButton.getLayoutParams();
            // Only the height is changed, to the action-bar button height; the width stays as the
            // layout set it.
            params.height = getResources().getDimensionPixelSize(R.dimen.actionbar_button_height);
            zoomButton.setLayoutParams(params);
            zoomButton.setImageDrawable(this.getResources().getDrawable(R.drawable.tbar_fsize_n));
            zoomButton.setOnClickListener(stageClickListener);
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
            DratetoActionBarButton leftButton = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
            leftButton.setText(messageProperties.getProperty("BACK", ""));
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            DratetoTextView title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
            title.setTextSize(UICalculator.getRatioWidth(activity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(titleName);
            DratetoActionBarButton right = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_zoom_right);
            DratetoActionBarButton left = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_zoom_left);
            left.setText(activity.getResources().getString(R.string.BtnZoomDown));
            right.setText(activity.getResources().getString(R.string.BtnZoomUp));
            zoomOutButton = left;
            zoomInButton = right;
            right.setContentDescription("ZoomUp");
            left.setContentDescription("ZoomDown");
            zoomOutButton.setOnClickListener(zoomOutListener);
            zoomInButton.setOnClickListener(zoomInListener);
        }
        this.getActionBarSupport().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getActionBarSupport().setCustomView(actionbar);
        host.showProgressDialog();

        // Cleared here and set again by whichever callback ends the load.
        initialized = false;

        // Zoom-in is disabled at zoomMax and zoom-out at zoomMin, so the size cannot go past
        // either end.
        if (getZoomSize() == zoomMax) {
            zoomInButton.setEnabled(false);
        } else {
            zoomInButton.setEnabled(true);
        }
        if (getZoomSize() == zoomMin) {
            zoomOutButton.setEnabled(false);
        } else {
            zoomOutButton.setEnabled(true);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending UPDATE_DATA and stock-news messages so none run after the view is gone.
        financeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        // The click listener is set again on every resume, before the superclass runs, and data is
        // fetched only while server "S" is connected.
        getRecyclerView().setOnItemClickListener(listItemClickListener);
        super.onResume();
        if (NetworkManager.getInstance().isConnect("S")) {
            queryData();
        }
    }

    /**
     * marketType must have at least three "_" parts; for example "X_Y_CUSTOM" gives type[2]
     * "CUSTOM" and takes the custom path.
     */
    private void queryData() {
        type = marketType.split("_");
        initialized = false;
        if (type[2].equals("CUSTOM")) {
            CustomStockNews();
        } else {
            String sendMessage = "";
            // product type 100002 passes the market code in the other argument slot
            if(CommonInfo.productType == CommonInfo.VERSION_CHINA)
                sendMessage = FunctionTelegram.getInstance().getNews(CommonInfo.prodID, "NEWS", "", type[2], "100");
            else
                sendMessage = FunctionTelegram.getInstance().getNews(CommonInfo.prodID, "NEWS", type[2], "", "100");
            // A send failure closes the dialog here but leaves initialized false.
            int ret = PublishTelegram.getInstance().send("S", sendMessage, newsCallback);
            if (ret < 0) {
                ToastUtility.showMessage(activity, getSendErrorMessage(ret));
                host.dismissProgressDialog();
            }
        }
    }

    /**
     * Saves the two values under the keys onCreate reads back when restoring.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("marketType", marketType);
        outState.putString("titleName", titleName);
    }

    /**
     * Fetches again when status 0 is reported for server "S", which covers a page opened while
     * that server was offline.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        super.onNetworkStatus(networkStatus);
        if (networkStatus.status == 0 && networkStatus.serverName.equals("S")) {
            queryData();
        }
    }

}
