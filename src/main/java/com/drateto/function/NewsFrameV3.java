/*
 * Shows a tabbed news list: each tab is a ListView inside a ViewPager, and the tab set comes from
 * comma-separated code and name properties chosen by the optional NewsKey argument. Selecting a
 * tab stores its index, sends a news request for that tab's ID and saves the index in preferences.
 * A successful reply is parsed into time/text pairs and passed through the handler, with the
 * requesting tab's index, to that tab's ItemAdapter. Rows honour a cycling text size, and in
 * composite mode a double tap on a row asks the parent fragment or the window observer to change
 * the layout.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 最新消息頁
 */
public class NewsFrameV3 extends BaseFragment {


    private final boolean DEBUG = false;
    private final String TAG = "NewsFrameV3";
    /**
     * Base text sizes in dip for the date and content lines; getView adds (textSizeForStage3 * 2 -
     * 4) to them.
     */
    private final int TEXT_SIZE_DATE = 16;
    private final int TEXT_SIZE_CONTENT = 18;
    /**
     * Chooses between the two row layouts in getView: false gives wrap-content rows with scaled
     * dip text, true gives fixed-height rows with pixel sizes from UICalculator.
     */
    private boolean isSimpleModeAndLockItemHeight = false;
    /**
     * Font step from 1 to 5, cycled by the zoom button; the default of 3 adds 2 dip to both base
     * sizes, giving 18 and 20.
     */
    private int textSizeForStage3 = 3;

    /**
     * <code>dataLoaded</code> - 是否有收到回報
     */
    protected boolean dataLoaded = false;

    /**
     * what-codes for the handler below; UPDATE_DATA carries the tab index in arg1 and the parsed
     * list in obj.
     */
    private final int HANDLER_ITEM_BACHGROUND_CHANGE = 0;
    private final int UPDATE_DATA = 1;
    private final int SEND_TELEGRAM = 2;

    /**
     * <code>itemAdapters</code> - 保存頁籤的資料內容
     */
    private ArrayList<ItemAdapter> itemAdapters;
    private ImageButton btnZoom;
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Bytes of the latest successful news reply; they go unparsed to the detail screen on item
     * click.
     */
    private byte[] rawData;
    /**
     * Parsed rows of the latest reply; column 0 is rewritten in place to the formatted time, and
     * column 4 is the text shown.
     */
    private String[][] content;

    /**
     * <code>tabViews</code> - 保存頁籤的ListView
     */
    protected ArrayList<View> tabViews;

    /**
     * <code>newsList</code> -
     * 頁籤內容(NameValuePair的List，name是時間，value是訊息內容)
     */
    private List<NameValuePair> newsList;
    private View layout_2;

    /**
     * <code>titles</code> - 頁籤名稱
     */
    private ArrayList<String> titles;

    /**
     * <code>tabNames</code> - 頁籤名稱
     */
    private String[] tabNames;
    /**
     * <code>tabID</code> - 頁籤的ID資訊
     */
    private String[] tabIDs;

    /**
     * <code>tabIndex</code> - 頁籤的編號
     */
    private int tabIndex;

    /**
     * Bound to the looper of the thread that creates the fragment, so replies from the network
     * callback reach the adapters through this queue rather than touching views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_TELEGRAM:
                    sendTelegram();
                    break;
                case HANDLER_ITEM_BACHGROUND_CHANGE:
                    ((View) msg.obj).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case UPDATE_DATA: {
                    // Set before the list is attached so that ItemAdapter.isEmpty can tell "no
                    // reply yet" apart from "reply with nothing".
                    dataLoaded = true;
                    // The list in the message goes to the tab that sent the request, carried in
                    // arg1, not to whichever tab is current when the message is handled.
                    itemAdapters.get(msg.arg1).setNewsList((List<NameValuePair>) msg.obj);
                    itemAdapters.get(msg.arg1).notifyDataSetInvalidated();
                    ((ListView) tabViews.get(msg.arg1)).invalidate();
                    // 拿掉loading圖示
                    host.dismissProgressDialog();
                    break;
                }
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing by
            // default.
            return false;
        }
    });

    /**
     * 改變頁籤和ListView
     *
     * @param tabIndex 頁籤的編號
     */
    private void changeTab(int tabIndex) {
        // Must be stored before sendTelegram, which reads tabIndex both for the tab ID and for the
        // index sent back with the reply.
        this.tabIndex = tabIndex;

        sendTelegram();

        viewPager.setCurrentItem(tabIndex);
        itemAdapters.get(tabIndex).notifyDataSetChanged();
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        // The preference key follows the NewsKey argument: missing means the TW record,
        // "CHARATERISTIC" in any case means the CN record, and any other value means the MESSAGE
        // record; the same mapping is read in onCreate.
        if (!args.containsKey("NewsKey")) {
            manager.putInt(SharePreferenceKey.NEWS_FRAME_V3_TW_TAB_RECORD, tabIndex);
        } else {
            if (args.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
                manager.putInt(SharePreferenceKey.NEWS_FRAME_V3_CN_TAB_RECORD, tabIndex);
            } else {
                manager.putInt(SharePreferenceKey.NEWS_FRAME_V3_MESSAGE_TAB_RECORD, tabIndex);
            }
        }
    }

    private void onItemClick(int index) {
    }

    /**
     * One adapter per tab; it only draws the list it is given, and the fragment's network code
     * replaces that list through setNewsList.
     */
    private class ItemAdapter extends BaseAdapter {

        private List<NameValuePair> newsList;
        private int currentPage = 0;

        @Override
        public int getCount() {
            // A tab whose request has not returned has a null list and shows no rows.
            if (newsList == null) {
                return 0;
            } else {
                return newsList.size();
            }
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolderNewsList viewHolder = null;
            // ViewHolder pattern: the two text views are looked up by layout tag only when a row
            // is inflated, and recycled rows reuse the holder stored as the row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolderNewsList();
                convertView = activity.getLayoutInflater().inflate(R.layout.list_news_list_stage3,
                        parent, false);
                viewHolder.dateView = (TextView) convertView.findViewWithTag("TextDate");
                viewHolder.dateView.setTextColor(SkinUtility.getColor(SkinKey.A04));
                viewHolder.contentView = (TextView) convertView.findViewWithTag("TextContent");
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolderNewsList) convertView.getTag();
            }

            viewHolder.position = position;

            // Backgrounds are reset on every bind because a recycled row may still carry the
            // colour set during an earlier touch.
            convertView.setBackgroundColor(Color.BLACK);
            viewHolder.dateView.setBackgroundColor(Color.BLACK);

            if (!isSimpleModeAndLockItemHeight) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // With the default step 3 this gives 16 + (6 - 4) = 18 dip for the date; step 1
                // gives 14 dip and step 5 gives 22 dip.
                viewHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        TEXT_SIZE_DATE + ((textSizeForStage3 * 2) - 4));
                viewHolder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        TEXT_SIZE_CONTENT + ((textSizeForStage3 * 2) - 4));
                // Content is clipped to two lines with an ellipsis in this mode, while the
                // fixed-height branch below allows multiple lines without an ellipsis.
                viewHolder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.contentView.setMaxLines(2);
            } else {
                // The fixed row height and the text sizes are widths scaled by UICalculator, so
                // they follow the screen and not the zoom step.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator
                        .getRatioWidth(activity, 48)));
                viewHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 12));
                viewHolder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 14));
                viewHolder.contentView.setSingleLine(false);
                viewHolder.contentView.setEllipsize(null);
            }

            if (newsList != null) {
                viewHolder.dateView.setText(newsList.get(position).getName());
                viewHolder.contentView.setText(newsList.get(position).getValue());
            } else {
                viewHolder.dateView.setText("");
                viewHolder.contentView.setText("");
            }

            // isComposite comes from the base fragment; only then does a row get a gesture
            // detector, which is built anew with the current position on each bind.
            if (isComposite) {
                final GestureDetector detector = new GestureDetector(activity, new GestureWindow2(
                        convertView, position));
                final View itemView = convertView;
                convertView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();

                        // The background is cleared when the finger lifts or the gesture is
                        // cancelled, whatever the detector decides about the event.
                        if ((action == MotionEvent.ACTION_UP)
                                || (action == MotionEvent.ACTION_CANCEL)
                                || (action == MotionEvent.ACTION_OUTSIDE)) {

                            // 恢復item的原來背景色
                            itemView.setBackgroundColor(Color.TRANSPARENT);
                        }

                        return detector.onTouchEvent(event);
                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isEmpty() {
            // Only after a reply has been handled does a null list count as empty, so the ListView
            // does not show its empty state while the first request is still pending.
            if (dataLoaded && newsList == null) {
                return true;
            } else {
                return false;
            }
        }

        public void setCurrentPage(int index) {
            currentPage = index;
        }

        public void setNewsList(List<NameValuePair> list) {
            newsList = list;
        }
    }

    public class ViewHolderNewsList {

        TextView dateView, contentView;
        int position;
    }

    /**
     * Pages are the prebuilt ListViews themselves, and each page's key object is its view, which
     * isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> mView, ArrayList<String> mTitle) {
            view = mView;
            title = mTitle;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));

        }

        @Override
        public int getCount() {
            // The count comes from the title list; onCreateView builds both lists with one entry
            // per tab ID, so their sizes match.
            if (view == null) {
                return 0;
            } else {
                return title.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are inserted at index 0 of the container; ViewPager places pages by its own
            // layout, so the child order does not affect the layout.
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so a fragment created again starts in the "no reply yet" state that isEmpty relies
        // on.
        dataLoaded = false;
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        // Expects NewsKey, when present, to hold a non-null string, because equalsIgnoreCase is
        // called on it directly.
        if (!args.containsKey("NewsKey")) {
            tabIndex = manager.getInt(SharePreferenceKey.NEWS_FRAME_V3_TW_TAB_RECORD, 0);
        } else {
            if (args.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
                tabIndex = manager.getInt(SharePreferenceKey.NEWS_FRAME_V3_CN_TAB_RECORD, 0);
            } else {
                tabIndex = manager
                        .getInt(SharePreferenceKey.NEWS_FRAME_V3_MESSAGE_TAB_RECORD, 0);
            }
        }
        tabIndex = 0;
    }

    @Override
    public String getShortCutCode() {
        // In the China product this reads NewsKey without checking for it, so the argument is
        // required there.
        if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
            if (args.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
                return "C_MENU_2";
            } else {
                return "C_MENU_4";
            }
        }
        return "MENU_I7";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The progress dialog opened here stays up until a reply, a timeout, a send failure or
        // onDestroyView dismisses it.
        host.setBottomMenuEnable(true);

        host.showProgressDialog();

        View v3ActionbarView = inflater.inflate(
                R.layout.actionbar_normal_v2_image_button, container, false);
        TextView title = (TextView) v3ActionbarView.findViewById(R.id.text);
        title.setTextColor(Color.WHITE);
        if (!args.containsKey("NewsKey")) {
            title.setText(messages.getProperty("NEWS_TITLE", ""));
        } else {
            title.setText(args.getString("TitleName", ""));
        }
        Button menu = (Button) v3ActionbarView.findViewById(R.id.left);
        menu.setBackgroundResource(R.drawable.btn_menu);
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                host.switchLeftMenu();
            }
        });
        btnZoom = (ImageButton) v3ActionbarView.findViewById(R.id.right);
        btnZoom.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams param = btnZoom.getLayoutParams();
        param.height = getResources().getDimensionPixelSize(R.dimen.actionbar_button_height);
        btnZoom.setLayoutParams(param);
        btnZoom.setImageDrawable(getResources().getDrawable(R.drawable.tbar_fsize_n));
        btnZoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 字體大小在1~5之間循環
                if (textSizeForStage3 < 5) {
                    textSizeForStage3 += 1;
                } else {
                    textSizeForStage3 = 1;
                }
                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                manager.putInt("NewsDetailStage3Textsize", textSizeForStage3);
                // Only the visible tab is refreshed at once; other tabs pick up the new size when
                // their rows are next bound, since getView reads the field.
                itemAdapters.get(tabIndex).notifyDataSetChanged();
            }
        });

        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);
        actionBar().setCustomView(v3ActionbarView);

        // Each property holds comma-separated values, and position i of the codes matches position
        // i of the names; tabNames needs at least as many entries as tabIDs, or the titles loop
        // below throws.
        if (args.containsKey("NewsKey")) {
            String type = args.getString("NewsKey");
            if (type.equalsIgnoreCase("CHARATERISTIC")) {
                tabIDs = configProperties.getProperty("CHARATERISTIC_Code").split(",");
                tabNames = configProperties.getProperty("CHARATERISTIC_Name").split(",");
            } else {
                tabIDs = configProperties.getProperty("MESSAGE_Code").split(",");
                tabNames = configProperties.getProperty("MESSAGE_Name").split(",");
            }
        } else {
            tabIDs = configProperties.getProperty("NEWS_Code").split(",");
            tabNames = configProperties.getProperty("NEWS_Name").split(",");
        }

        layout_2 = inflater.inflate(R.layout.fragment_news_v3, container, false);

        viewPager = (ViewPager) layout_2.findViewById(R.id.viewpager);
        tabViews = new ArrayList<View>();
        itemAdapters = new ArrayList<ItemAdapter>();
        // The number of tabs is the number of tab codes, and one ListView with one adapter is
        // built for each.
        int size = tabIDs.length;
        for (int i = 0; i < size; i++) {
            ListView listView = new ListView(activity);
            listView.setCacheColorHint(Color.TRANSPARENT);
            ItemAdapter adapter = new ItemAdapter();
            listView.setDividerHeight(1);
            adapter.setCurrentPage(i);
            itemAdapters.add(adapter);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    Bundle b = new Bundle();
                    Bundle config = new Bundle();
                    config.putString("TitleName", tabNames[tabIndex]);
                    config.putString("functionID", tabIDs[tabIndex]);
                    config.putInt("newsIndex", arg2);
                    config.putByteArray("rawData", rawData);
                    b.putString("FunctionEvent", "FinanceNewsDetail");
                    b.putString("FunctionType", "EventManager");
                    b.putBundle("Config", config);
                    host.doFunctionEvent(b);
                }
            });
            tabViews.add(listView);
        }

        titles = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            titles.add(tabNames[i]);
        }
        pagerAdapter = new ViewPagerAdapter(tabViews, titles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
        tabsStrip.setViewPager(viewPager);
        // Swiping or tapping a tab goes through changeTab, which sends a fresh request every time
        // a page is selected.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                changeTab(arg0);
            }
        });
        // Sends the first request and selects the start tab once the pager and adapters exist.
        changeTab(tabIndex);
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any dialog left open by a pending request when the view goes away.
        host.dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void sendTelegram() {
        host.showProgressDialog();

        // Each tab ID must have at least three '_'-separated parts, and the third part is sent;
        // the China product passes it in the slot after the one the other products use.
        String tabArray[] = tabIDs[tabIndex].split("_");
        // The index is captured now because the user may switch tabs before the reply arrives, and
        // the reply must go to the tab that asked for it.
        final int requestTab = tabIndex;
        String telegram = null;
        if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
            telegram = FunctionTelegram.getInstance().getNews(CommonInfo.prodID, "NEWS", "",
                    tabArray[2],
                    "100");
        } else {
            telegram = FunctionTelegram.getInstance().getNews(CommonInfo.prodID, "NEWS",
                    tabArray[2], "",
                    "100");
        }

        // A negative result means the send failed at once, so no callback is expected and the
        // dialog is closed below.
        int result = PublishTelegram.getInstance().send("S", telegram, new ICallback() {

            @Override
            public void callback(TelegramData telegramData) {
                // Success needs both the gateway code and the second status code to be zero;
                // otherwise the server message is shown and the dialog is closed.
                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                    rawData = telegramData.content;
                    content = ParserTelegram.parseNews(telegramData.content);
                    StringBuffer time = new StringBuffer();
                    newsList = new ArrayList<NameValuePair>(content.length);
                    // Column 0 must have at least 12 characters, read as yyyyMMddHHmm; it is
                    // rewritten as " yyyy/MM/dd HH:mm" with a leading space, and a shorter value
                    // throws StringIndexOutOfBoundsException.
                    for (int i = 0; i < content.length; i++) {
                        // The buffer is reused across rows, so it is cleared before each timestamp
                        // is built.
                        time.delete(0, time.length());
                        time.append(" ");
                        time.append(content[i][0].substring(0, 4));
                        time.append("/");
                        time.append(content[i][0].substring(4, 6));
                        time.append("/");
                        time.append(content[i][0].substring(6, 8));
                        time.append(" ");
                        time.append(content[i][0].substring(8, 10));
                        time.append(":");
                        time.append(content[i][0].substring(10, 12));
                        content[i][0] = time.toString();
                        NameValuePair nv = new BasicNameValuePair(time.toString(), content[i][4]);
                        newsList.add(nv);
                    }
                    // Parsing happens in the callback, and the list is handed to the handler,
                    // which attaches it to the adapter of requestTab.
                    handler.obtainMessage(UPDATE_DATA, requestTab, 0, newsList).sendToTarget();
                } else {
                    dataLoaded = true;
                    ToastUtility.showMessage(activity, telegramData.message);
                    host.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                // A timeout also marks data as loaded, so a tab with no list now reports itself as
                // empty.
                dataLoaded = true;
                ToastUtility.showMessage(activity,
                        messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }
        });

        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));

            host.dismissProgressDialog();

        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        super.onNetworkStatus(status);

        // When server "S", the same name used for sending, reports status 0, the current tab's
        // request is posted again through the handler.
        if (status.serverName.equals("S")) {
            if (status.status == 0) {
                handler.sendEmptyMessage(SEND_TELEGRAM);
            }
        }
    }

    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        /**
         * Needs a FRAME argument; without one the tap is consumed and nothing is sent.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            String frame = args.getString("FRAME");
            if (frame == null) {
                return true;
            }
            Bundle b = new Bundle();
            b.putString("FRAME", frame);
            AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
            return true;
        }
    }

    /**
     * Per-row gesture listener created in getView; it keeps the row view and position it was bound
     * with.
     */
    private class GestureWindow2 extends GestureDetector.SimpleOnGestureListener {

        View itemView;
        int position;

        private GestureWindow2(View view, int index) {
            position = index;
            itemView = view;
        }

        @Override
        public boolean onDoubleTap(MotionEvent arg0) {
            // The listener is only attached in composite mode; checking again keeps double taps
            // inert if the flag is false when the tap arrives.
            if (!isComposite) {
                return false;
            }
            String frame = args.getString("FRAME");
            // In multiple-window mode the parent fragment is told through onActivityResult, with
            // the Area argument as result code when Simple is set; otherwise the FRAME argument
            // goes to the window observer.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (args.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, args.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                if (frame == null) {
                    return true;
                }
                Bundle b = new Bundle();
                b.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
                        b, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent arg0) {
            // Taking the double-tap event stream only in composite mode lets onDoubleTap fire
            // there.
            return isComposite;
        }

        @Override
        public boolean onDown(MotionEvent arg0) {
            // Returning true from onDown keeps the detector receiving the rest of the gesture;
            // without it, taps and double taps would not be detected.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent arg0) {
            // A confirmed single tap, meaning one that is not the first half of a double tap,
            // passes the row position to onItemClick.
            onItemClick(position);
            return true;
        }
    }
}
