/*
 * Builds a popup content view showing an ADJornal event as a title bar over a list of rows, each
 * with a key and its content. The constructor stores its arguments and loads config properties. It
 * then calls onCreate to derive pixel sizes from the screen and onCreateView to inflate the layout
 * and attach an ItemAdapter. The order matters, because onCreateView reads the sizes computed
 * first. Callers take the inflated layout from getView. The adapter reads adJornal.item directly,
 * so the rows show that list as it is whenever the list view asks for them.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.ADJornalItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.Properties;

public class CommonJornalView extends View {

    private final boolean DEBUG = false;
    private final String TAG = "CommonJornalView";
    private final int UPDATE_UI_SHOW_ERR_MSG = 0;
    private final int UPDATE_UI_SHOW_ADD_SUSS_MSG = 1;


    /**
     * Caches a row's two text views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView itemView;
        TextView contentView;
    }

    protected Properties properties;
    private Activity activity;
    private PopupWindow popWindow;
    private Bundle config;
    private IFunction function;
    private ADJornal adJornal;
    private int layoutWidth;
    private int layoutHeight;
    private int titleSize;
    private int titleTextSize;
    private int contentSize;
    private int itemRightWidth;
    private int itemLeftWidth;
    /**
     * Labels split at commas from the STOCK_ADJORNAL_POPVIEW config property.
     */
    private String[] txtList;


    private View popupView;

    private final String LIMIT_TEXT_COLOR = "#ff5c6265";

    private final int TITLE_COLOR = 0xFFE68C05;
    private final int TITLE_TEXT_SIZE = 16;
    private final int CONTENT_TEXT_SIZE = 14;


    public CommonJornalView(Context context) {
        super(context);
    }

    private void onCreate() {
        titleSize = (int) UICalculator.getRatioWidth(activity, 16); //取得層比例
        // Two thirds of the screen width and half its height; for example 720 and 640 on a 1080 by
        // 1280 screen.
        layoutWidth = (int) (UICalculator.getWidth(activity) * 2.0f / 3);
        layoutHeight = (int) (UICalculator.getHeight(activity) * 1.0f / 2);

        // Overwrites the value set above: the title bar is three times the scaled title text size.
        titleSize = (int) UICalculator.getRatioWidth(activity, TITLE_TEXT_SIZE) * 3;
        titleTextSize = (int) UICalculator.getRatioWidth(activity, TITLE_TEXT_SIZE);
        contentSize = (int) UICalculator.getRatioWidth(activity, CONTENT_TEXT_SIZE);

        // Row columns split the screen 40/60 and lose 10 px each. On a 1080 px wide screen that
        // gives 432 - 10 = 422 on the left and 648 - 10 = 638 on the right.
        itemRightWidth = ((int) (UICalculator.getWidth(activity) * 6.0f / 10)) - 10;
        itemLeftWidth = ((int) (UICalculator.getWidth(activity) * 4.0f / 10)) - 10;
    }

    private void onCreateView() {
        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied
        // at this point.
        popupView = activity.getLayoutInflater().inflate(R.layout.native_jornal_popuview, null);
        popupView.setBackgroundColor(0xFF090A0B); //設置背景色

        RelativeLayout titleLayout = (RelativeLayout) popupView.findViewById(R.id.title_layout);
        // LinearLayout params with height titleSize, so the title layout is expected to sit inside
        // a LinearLayout.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleSize)); //設置Layout大小
        titleLayout.setBackgroundColor(0xFF111416); //設置標題背景色

        TextView title = (TextView) popupView.findViewById(R.id.title);
        title.setText(adJornal.event); //設置標題
        // Sizes are applied in raw pixels, matching the pixel values computed in onCreate.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize); //設置標題字體大小
        title.setTextColor(0xFFDADADA); //設置標題顏色

        TextView close = (TextView) popupView.findViewById(R.id.img_close);
        close.setText("關閉");

        ListView listView = (ListView) popupView.findViewById(R.id.jornal_list);
        ItemAdapter adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    public View getView() {
        return this.popupView;
    }


    public CommonJornalView(Activity activity, IFunction function,
                            Bundle config, ADJornal adJornal) {
        super(activity);

        this.activity = activity;
        this.popWindow = popWindow;
        this.config = config;
        this.function = function;
        this.adJornal = adJornal;

        properties = CommonUtility.getConfigProperties(activity);
        txtList = properties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");

        onCreate();
        onCreateView();

    }

    /**
     * Turns adJornal.item into rows, with an item's key in the left column and its content in the
     * right one.
     */
    private class ItemAdapter extends BaseAdapter {

        private int currentPage = 0;
        private int simpleLineHeight;
        private int imageSize;

        /**
         * 取得資料數量
         */
        @Override
        public int getCount() {
            // Returns 0 when adJornal or its item list is null, so the list shows no rows instead
            // of failing.
            return (adJornal != null && adJornal.item != null) ? adJornal.item.size() : 0;
        }

        /**
         * 取得資料
         */
        @Override
        public Object getItem(int position) {
            // No bounds or null check, so this relies on positions below getCount.
            return adJornal.item.get(position);
        }

        /**
         * 取得資料id
         */
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        /**
         * 取得view
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // A row and its holder are built only when no recycled view is passed in; the widths
            // set here stay with the view when it is reused.
            if (v == null) {
                holder = new ViewHolder();
                View view = activity.getLayoutInflater().inflate(R.layout.native_jornalview_list_item, parent, false);

                //設置標題
                holder.itemView = (TextView) view
                        .findViewById(R.id.item);
                holder.itemView.setTextColor(Color.WHITE);
                holder.itemView.getLayoutParams().width = itemLeftWidth; //設置Layout大小

                holder.contentView = (TextView) view
                        .findViewById(R.id.content);
                holder.contentView.getLayoutParams().width = itemRightWidth;
                holder.contentView.setTextColor(Color.WHITE);

                view.setTag(holder);
                v = view;
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Applied on every bind, so reused rows get the same background and height.
            v.setBackgroundColor(0xFF090A0B); //設置背景色
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, simpleLineHeight)); //設置Layout大小

            holder.itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize); //設置文字大小
            holder.itemView.setText(((ADJornalItem) getItem(position)).key); //設置文字
            // Replaces the white color set when the row was created, on every bind.
            holder.itemView.setTextColor(0xFFA3AEB2);

            holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize); //設置文字大小
            holder.contentView.setText(((ADJornalItem) getItem(position)).content); //設置文字

            return v;
        }

        /**
         * 將資訊初始化
         */
        public void init() {
            // Sets the row height that getView applies: 16 units scaled to the screen width.
            simpleLineHeight = (int) UICalculator.getRatioWidth(activity, 16); //取得層比例
        }

    }
}
