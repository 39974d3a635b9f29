/*
 * Loads a stock's yearly dividend history and shows it as a five-column table and a bar chart that
 * share one selected year. refreshData sends one of two request kinds, chosen by
 * CommonInfo.isRDX(). The matching callback parses the reply into mDividendItem and posts
 * HANDLER_UPDATE_LAYOUT. The handler then pushes that list into the adapter and the chart and sets
 * which views are visible. Touching a bar or clicking a row writes indexSelectYear and posts the
 * same message. The chart/list toggle state is kept in preferences, so it survives between visits.
 */
package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.nativeafter.NativeAfterYearlyDividendChartView;

import java.util.ArrayList;

public class NativeEveryYearDividend extends NativeAfterBaseFragment {
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    /**
     * Bar colours passed to the chart for cash, surplus and reserve, in that order; the adapter
     * colours its text columns with the same three values so the table matches the bars.
     */
    private final int[] color_colume = {0xff0c8bcf, 0xffff5608, 0xffa9c413};
    private int txtWidth = 0;
    private ListView listView;
    private String idCode, idName;
    private ImageView icon;
    private LinearLayout contentLayout, layoutDividend;
    /**
     * Gates every Log.d call in this class.
     */
    private static boolean DEBUG = false;
    /**
     * Also used as the prefix of the preference key that stores the toggle state.
     */
    private static String TAG = "NativeEveryYearDividend";
    private PMPortfolioAdapter adapter;
    /**
     * Null until a reply is parsed, and reset to null by setSTKItem and by a failed standard
     * reply; the handler treats null as "no data".
     */
    private ArrayList<NativeDividenditem> mDividendItem;    //每年股利資料
    private NativeAfterYearlyDividendChartView yearlyDividendChartView;
    /**
     * isShowChartDefault is the value loadBoolean returns when no preference has been saved yet.
     */
    private boolean isShowChart = true, isShowChartDefault = true;
    /**
     * The only message code the handler acts on; every data change and selection change goes
     * through it.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0x00;
    /**
     * Written by a bar touch or a row click and used by the handler to scroll the list; starts at
     * 0.
     */
    private int indexSelectYear;                                    //選取的年度
    private View layout_2;
    private String itemCode, itemName, SendTelContent;

    /**
     * Builds the "SpNewDividend" request for idCode and publishes it with RDXCallback as the reply
     * handler. A negative result means the request was not sent, so the error is shown and the
     * progress dialog is closed here.
     */
    private void sendRDXTel() {
        String content = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewDividend", idCode);
        int result = PublishTelegram.getInstance().publishD2QTelegram(content, RDXCallback);
        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));
            progressHelper.dismissProgressDialog();
        }
    }

    /**
     * Same request as sendRDXTel but sent through the "S" channel with queryTW as the reply
     * handler; a negative result is handled the same way.
     */
    private void sendTel() {
        String content = FunctionTelegram.getInstance().getSpStockAfter("SpNewDividend", idCode);
        int result = PublishTelegram.getInstance().send("S", content, queryTW);
        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));
            progressHelper.dismissProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the stock code comes from the "stkID" argument (empty if missing);
        // after recreation it comes from the value onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            idCode = getArguments().getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }
        //讀取圖表列表切換狀態
        isShowChart = loadBoolean(TAG + "isShowChart", isShowChartDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // txtWidth is a fifth of the screen width.
        txtWidth = (int) UICalculator.getWidth(activity) / 5;
        layout_2 = inflater.inflate(R.layout.native_divided_every_year, container, false);
        ((RelativeLayout) layout_2.findViewById(R.id.tab_layout)).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30) + 20;
        TextView title = (TextView) layout_2.findViewById(R.id.text_main_title);
        title.setText("股利分配");
        title.setTextColor(0xffe1e1e1);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 16));
        RelativeLayout layout = (RelativeLayout) layout_2.findViewById(R.id.icon_background);
        layout.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        layout.setBackgroundColor(0xff2c3235);
        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
        icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);
        // Flips the toggle and saves it right away. It then swaps the icon and posts the update,
        // so the handler applies the new visibility rule.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowChart = !isShowChart;
                saveBoolean(TAG + "isShowChart", isShowChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChart) {
                            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        } else {
                            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        }
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    }
                });

            }
        });
        LinearLayout listItem = (LinearLayout) layout_2.findViewById(R.id.list_item);
        listItem.setBackgroundColor(0xff090a0b);
        TextView yearTextView = (TextView) layout_2.findViewById(R.id.item_year); //年度
        yearTextView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        yearTextView.setText("年度");


        TextView cash_item = (TextView) layout_2.findViewById(R.id.cash_item);
        cash_item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        cash_item.setText("現金股利");
        cash_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

        TextView surplus_item = (TextView) layout_2.findViewById(R.id.surplus_item);
        surplus_item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        surplus_item.setText("盈餘配股");
        surplus_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

        TextView reserve_item = (TextView) layout_2.findViewById(R.id.reserve_item);
        reserve_item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        reserve_item.setText("公積配股");
        reserve_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

        TextView total_item = (TextView) layout_2.findViewById(R.id.total_item);
        total_item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        total_item.setText("合計");
        total_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

        layoutDividend = (LinearLayout) layout_2.findViewById(R.id.month_layout);
        // Chart area height is a third of the screen height minus twice the scaled 14; for
        // example, a height of 1800 and a scaled 14 of 42 give 600 - 84 = 516 px.
        layoutDividend.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;
        yearlyDividendChartView = new NativeAfterYearlyDividendChartView(activity);
        layoutDividend.addView(yearlyDividendChartView);
        // checkSelectBarItem returns -1 when the touch hits no bar, and in that case the previous
        // selection is kept. An update is posted for every touch event, and the chart's own
        // onTouchEvent decides whether the event is consumed.
        yearlyDividendChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG)
                    Log.d(TAG, "layout onTouch");
                int index = yearlyDividendChartView.checkSelectBarItem(event);
                if (index != -1) {
                    indexSelectYear = index;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                return yearlyDividendChartView.onTouchEvent(event);
            }
        });

        // Same visibility rule the handler applies: when isShowChart is true the chart container
        // is hidden, and when it is false the container is shown.
        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
            layoutDividend.setVisibility(View.GONE);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
            layoutDividend.setVisibility(View.VISIBLE);
        }
        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        adapter = new PMPortfolioAdapter();
        // When the view is rebuilt while mDividendItem still holds a parsed reply, the table is
        // filled at once without a new request.
        if (mDividendItem != null) {
            adapter.setContent(mDividendItem);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
        // noDataView is inherited from the base fragment; the handler shows it when mDividendItem
        // is null.
        noDataView = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataView.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        return layout_2;
    }

    /**
     * Pending update messages are dropped so that the handler does not touch views of a destroyed
     * layout.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Stores the current stock code so that onCreate can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }

    /**
     * Sends the request variant that matches the connection mode; the reply arrives later through
     * RDXCallback or queryTW.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        if (CommonInfo.isRDX())
            sendRDXTel();
        else
            sendTel();

    }

    /**
     * Success requires both gateway and peter codes to be 0 and "000" to occur in the JSON at an
     * index greater than 0. On failure the toast is shown but mDividendItem is not cleared, so the
     * previous data stays on screen after the redraw.
     */
    private ICallback RDXCallback = new ICallback() {

        @Override
        public void callback(final TelegramData telegramData) {
            progressHelper.dismissProgressDialog();
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && telegramData.json.indexOf("000") > 0) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                // Parsed from the JSON text itself, unlike queryTW, which parses the raw content.
                mDividendItem = ParserTelegram.parserSpNewDividend(telegramData.json);
                adapter.setContent(mDividendItem);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
                Message m = handler.obtainMessage();
                m.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(m);
            }
        }

        // A timeout keeps whatever data was already loaded and only closes the dialog, shows the
        // message and redraws.
        @Override
        public void callbackTimeout() {
            progressHelper.dismissProgressDialog();
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message m = handler.obtainMessage();
            m.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(m);
        }
    };

    /**
     * Handles replies to sendTel. The raw content is read as a string, its result code is
     * extracted, and that code must equal "000" exactly.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(final TelegramData telegramData) {
            progressHelper.dismissProgressDialog();
            String value = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if ((telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && value.equals("000"))) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                mDividendItem = ParserTelegram.parserSpNewDividend(STKItemUtility.readString(telegramData.content));
                adapter.setContent(mDividendItem);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                // Clearing the data makes the handler hide the content and show the no-data text.
                mDividendItem = null;
                Message m = handler.obtainMessage();
                m.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(m);
                ToastUtility.showMessage(activity, telegramData.message);
            }
        }

        // Same as the RDX timeout; mDividendItem is left unchanged.
        @Override
        public void callbackTimeout() {
            progressHelper.dismissProgressDialog();
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message m = handler.obtainMessage();
            m.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(m);
        }
    };

    /**
     * Switches to another stock. A null code becomes "", and the old list is dropped so that a
     * redraw before the next reply shows no data. No request is sent here; refreshData must be
     * called for that.
     */
    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        if (stkItem.code != null) {
            idCode = stkItem.code;
        } else {
            idCode = "";
        }
        mDividendItem = null;
    }

    /**
     * The handler uses the looper of the thread that creates the fragment. The callbacks post here
     * rather than touching views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Refreshes the adapter and the chart from mDividendItem first. The chart
                // container is made visible, and then its visibility is overridden when data
                // exists. With data, the list is scrolled to indexSelectYear; with null data, the
                // content is hidden and the no-data text is shown.
                case HANDLER_UPDATE_LAYOUT: {
                    adapter.setContent(mDividendItem);
                    adapter.notifyDataSetChanged();
                    yearlyDividendChartView.setData(mDividendItem, color_colume);
                    yearlyDividendChartView.invalidate();
                    layoutDividend.setVisibility(View.VISIBLE);
                    if (mDividendItem == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        if (isShowChart) {
                            layoutDividend.setVisibility(View.GONE);
                        } else {
                            layoutDividend.setVisibility(View.VISIBLE);
                        }
                        listView.setSelection(indexSelectYear);
                    }
                }
                return true;
            }
            // Any other message code is left unhandled.
            return false;
        }
    });

    /**
     * Table adapter over the list passed to setContent; each row shows year, cash, surplus,
     * reserve and total.
     */
    private class PMPortfolioAdapter extends BaseAdapter {
        private int colume_width, colume_heigh;
        private int text_size;
        private final int BGColor = 0xff111416;
        private final int SelColor = 0xff283337;
        private final int[] color_colume = {0xff0c8bcf, 0xffff5608, 0xffa9c413};
        private ArrayList<NativeDividenditem> value;

        /**
         * Returns 0 for a null or empty list, so getView is never called before setContent has
         * stored a non-empty list.
         */
        @Override
        public int getCount() {
            if (value != null && value != null && value.size() != 0) {
                return value.size();
            } else
                return 0;

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row layout is inflated only when convertView is null, and its views are cached in a
         * ViewHolder through setTag. Row height is set only at inflation and comes from
         * colume_heigh, which setContent fills in.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            AbsListView.LayoutParams param;
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.stock_every_year_dividend_item, parent, false);
                param = (AbsListView.LayoutParams) view.getLayoutParams();

                holder.yearView = (TextView) view.findViewById(R.id.item_year);
                holder.cashView = (TextView) view.findViewById(R.id.item_cash);
                holder.surplusView = (TextView) view.findViewById(R.id.item_surplus);
                holder.reserveView = (TextView) view.findViewById(R.id.item_reserve);
                holder.totalView = (TextView) view.findViewById(R.id.item_total);
                view.getLayoutParams().height = colume_heigh;
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // The highlight follows the chart's selected bar rather than indexSelectYear, so the
            // table and the chart always mark the same year; the two colours equal SelColor and
            // BGColor.
            if (position == yearlyDividendChartView.getSelectBarItem()) {
                view.setBackgroundColor(0xff283337);
            } else {
                view.setBackgroundColor(0xff111416);
            }
            // A null entry leaves a recycled row showing the texts of the row it last displayed.
            if (value.get(position) != null) {
                holder.yearView.setText(value.get(position).rentYear);
                holder.yearView.setTextColor(0xffe1e1e1);
                holder.yearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.totalView.setText(value.get(position).total);
                holder.totalView.setTextColor(0xffe1e1e1);
                holder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.cashView.setText(value.get(position).cash);
                holder.cashView.setTextColor(color_colume[0]);
                holder.cashView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.surplusView.setText(value.get(position).surplus);
                holder.surplusView.setTextColor(color_colume[1]);
                holder.surplusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.reserveView.setText(value.get(position).reserve);
                holder.reserveView.setTextColor(color_colume[2]);
                holder.reserveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            }

            // Records the clicked position, passes it to the chart and posts an update. The redraw
            // then re-runs getView, so this row takes the highlight colour and the list scrolls to
            // it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    indexSelectYear = position;
                    yearlyDividendChartView.setSelectBarItem(indexSelectYear);
                    handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                }
            });

            return view;
        }

        /**
         * Stores the list reference and recomputes text size and row height from the width scale.
         * It does not notify the list; the handler's notifyDataSetChanged does that.
         */
        public void setContent(ArrayList<NativeDividenditem> value) {
            this.value = value;
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            colume_heigh = (int) UICalculator.getRatioWidth(activity, 32);
        }
    }

    /**
     * Per-row cache of the five column views, attached to each inflated row with setTag and read
     * back when the row is recycled.
     */
    private class ViewHolder {
        TextView yearView;    //年份
        TextView cashView;    //現金
        TextView surplusView; //盈餘
        TextView reserveView; //公積
        TextView totalView;    //合計
    }
}
