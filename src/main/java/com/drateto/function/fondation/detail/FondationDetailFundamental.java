/*
 * Shows a fund's basic profile as a list of twenty label and value pairs, filled from one query
 * response. onCreateView inflates the list and sends the query. handleFondationData reads the
 * first element of the response's item array into twenty display strings and posts message 1, or
 * schedules a retry when content is null. handleQueryMessage then binds a
 * DetailFundamentalArrayAdapter that pairs each fixed label with the value at the same index.
 */
package com.drateto.function.fondation.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.R;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;

public class FondationDetailFundamental extends FondationDetailUtil {

    /**
     * Position i labels value[i] from handleFondationData, and getCount uses this array's length.
     * A new label therefore needs a matching value slot, or getView will index past the end of
     * values.
     */
    private final String[] titleData = new String[]{
            "基金公司",
            "成立日",
            "登記地",
            "經理人",
            "經理人操作績效",
            "基金規模",
            "持股率%",
            "基金類型",
            "計價幣別",
            "投資地區",
            "單筆申購\n最低金額",
            "定期定額申購\n最低金額",
            "手續費",
            "贖回費",
            "經理費",
            "保管費",
            "其他費",
            "保管機構",
            "投資標的",
            "投資標的說明"
    };
    /**
     * Replaced as a whole on each parsed response; it stays null until the first one arrives.
     */
    private String[] valueData;

    private View mLayout;
    private ListView mListview;

    /**
     * Same retry scheme as the dividend screen: what 0 resends the query until mLoadState reaches
     * 5, then calls handleTimeout. What 1 builds a fresh adapter from titleData and the latest
     * valueData.
     */
    @Override
    void handleQueryMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            if (mLoadState < 5) {
                sendTelegram();
                mLoadState++;
            } else {
                handleTimeout();
            }
        } else if (msg.what == 1) {
            DetailFundamentalArrayAdapter adapter = new DetailFundamentalArrayAdapter(mActivity);
            adapter.setDetailData(titleData, valueData);

            mListview.setAdapter(adapter);
        }
    }

    @Override
    String getQueryType() {
        return "3";
    }

    @Override
    String getQueryCode() {
        return "AFData";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** set Lazy Loading true */
        mLazyLoad = true;
        // mLazyLoad must already be true when the superclass's onCreateView runs, so it is set
        // first.
        super.onCreateView(inflater, container, savedInstanceState);

        mLayout = inflater.inflate(R.layout.fondation_detail_listview, container, false);
        mListview = mLayout.findViewById(R.id.listview);

        /** send telegram to query fondation data */
        sendTelegram();

        return mLayout;
    }

    @Override
    void handleFondationData(GfqsObject data) {
        // A null content means the response is not ready; the 500 ms delayed what 0 drives the
        // retry count in handleQueryMessage.
        if (data.content == null) {
            mHandler.sendEmptyMessageDelayed(0, 500);
        } else {
            String content = data.content;

            JsonObject result = JsonParser.parseString(content).getAsJsonObject().getAsJsonObject("root");

            JsonArray itemArray = result.getAsJsonArray("item");
            JsonObject jsonObject;
            // Only the first item is read. A missing or empty array leaves jsonObject null, and
            // every value becomes "--".
            if(itemArray==null || itemArray.size()==0){
                jsonObject = null;
            }else{
                jsonObject = itemArray.get(0).getAsJsonObject();
            }

            // Size 20 matches titleData; slot i is read from field "c" + (i + 1), and an absent or
            // blank field becomes "--".
            String[] value = new String[20];
            if (jsonObject == null) {
                for (int i = 0; 20 > i; i++)
                    value[i] = "--";
            } else {
                value[0] = (jsonObject.get("c1") == null || jsonObject.get("c1").getAsString().trim().equals("")) ? "--" : jsonObject.get("c1").getAsString();  //00. 基金公司
                value[1] = (jsonObject.get("c2") == null || jsonObject.get("c2").getAsString().trim().equals("")) ? "--" : jsonObject.get("c2").getAsString();  //01. 成立日
                value[2] = (jsonObject.get("c3") == null || jsonObject.get("c3").getAsString().trim().equals("")) ? "--" : jsonObject.get("c3").getAsString();  //02. 登記地
                value[3] = (jsonObject.get("c4") == null || jsonObject.get("c4").getAsString().trim().equals("")) ? "--" : jsonObject.get("c4").getAsString();  //03. 經理人
                // The percent sign is appended only to a real value, so "8.5" shows as "8.5%"
                // while a missing one stays "--".
                value[4] = (jsonObject.get("c5") == null || jsonObject.get("c5").getAsString().trim().equals("")) ? "--" : jsonObject.get("c5").getAsString() + "%"; //04. 經理人操作績效
                value[5] = (jsonObject.get("c6") == null || jsonObject.get("c6").getAsString().trim().equals("")) ? "--" : jsonObject.get("c6").getAsString(); //05. 基金規模
                // Fund size is cut, not rounded, to two decimals before the unit is added, e.g.
                // "1234.567" becomes "1234.56億" and "12" becomes "12.00億".
                if(!value[5].equals("--")){
                    value[5] = new BigDecimal(value[5]).setScale(2, BigDecimal.ROUND_DOWN).toString();
                    value[5] = value[5] + "億";
                }
                value[6] = (jsonObject.get("c7") == null || jsonObject.get("c7").getAsString().trim().equals("")) ? "--" : jsonObject.get("c7").getAsString();  //06. 持股率%
                value[7] = (jsonObject.get("c8") == null || jsonObject.get("c8").getAsString().trim().equals("")) ? "--" : jsonObject.get("c8").getAsString();  //07. 基金類型
                value[8] = (jsonObject.get("c9") == null || jsonObject.get("c9").getAsString().trim().equals("")) ? "--" : jsonObject.get("c9").getAsString();  //08. 計價幣別
                value[9] = (jsonObject.get("c10") == null || jsonObject.get("c10").getAsString().trim().equals("")) ? "--" : jsonObject.get("c10").getAsString(); //09. 投資地區
                value[10] = (jsonObject.get("c11") == null || jsonObject.get("c11").getAsString().trim().equals("")) ? "--" : jsonObject.get("c11").getAsString(); //10. 單筆申購最低金額
                value[11] = (jsonObject.get("c12") == null || jsonObject.get("c12").getAsString().trim().equals("")) ? "--" : jsonObject.get("c12").getAsString(); //11. 定期定額申購 最低金額
                value[12] = (jsonObject.get("c13") == null || jsonObject.get("c13").getAsString().trim().equals("")) ? "--" : jsonObject.get("c13").getAsString(); //12. 手續費
                value[13] = (jsonObject.get("c14") == null || jsonObject.get("c14").getAsString().trim().equals("")) ? "--" : jsonObject.get("c14").getAsString(); //13. 贖回費
                value[14] = (jsonObject.get("c15") == null || jsonObject.get("c15").getAsString().trim().equals("")) ? "--" : jsonObject.get("c15").getAsString(); //14. 經理費
                value[15] = (jsonObject.get("c16") == null || jsonObject.get("c16").getAsString().trim().equals("")) ? "--" : jsonObject.get("c16").getAsString(); //15. 保管費
                value[16] = (jsonObject.get("c17") == null || jsonObject.get("c17").getAsString().trim().equals("")) ? "--" : jsonObject.get("c17").getAsString(); //16. 其他費
                value[17] = (jsonObject.get("c18") == null || jsonObject.get("c18").getAsString().trim().equals("")) ? "--" : jsonObject.get("c18").getAsString(); //17. 保管機構
                value[18] = (jsonObject.get("c19") == null || jsonObject.get("c19").getAsString().trim().equals("")) ? "--" : jsonObject.get("c19").getAsString(); //18. 投資標的
                value[19] = (jsonObject.get("c20") == null || jsonObject.get("c20").getAsString().trim().equals("")) ? "--" : jsonObject.get("c20").getAsString(); //19. 投資標的說明
            }
            valueData = value;

            // Posted only after valueData holds all twenty entries, so the adapter never sees a
            // partial array.
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * titles and values start null, so setDetailData must run before the list asks for getCount or
     * getView.
     */
    private class DetailFundamentalArrayAdapter extends BaseAdapter {

        Context context;
        String[] titles, values;

        /**
         * Moves the title to the value's current Y after each layout, so the last row's label sits
         * level with its value text.
         */
        private final View.OnLayoutChangeListener alignListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.findViewById(R.id.detail_title).setY(view.findViewById(R.id.detail_value).getY());
            }
        };

        public DetailFundamentalArrayAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count comes from titles alone; values is assumed to have at least the same
            // length.
            return this.titles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.fondation_detail_fundamental_item, parent, false);

            }

            final TextView textViewTitle = view.findViewById(R.id.detail_title);
            textViewTitle.setPadding(UICalculator.getRatioWidthInt(context, 6), UICalculator.getRatioWidthInt(context, 6), 0, UICalculator.getRatioWidthInt(context, 6));
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 11));
            textViewTitle.setText(this.titles[position]);

            final TextView textViewValue = view.findViewById(R.id.detail_value);
            textViewValue.setPadding(0, UICalculator.getRatioWidthInt(context, 6), 0, UICalculator.getRatioWidthInt(context, 6));
            textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 11));
            textViewValue.setText(this.values[position]);
            // The margins are written onto the value view's existing layout params object.
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textViewValue.getLayoutParams();
            params.leftMargin = UICalculator.getRatioWidthInt(context, 5);
            params.rightMargin = UICalculator.getRatioWidthInt(context, 9);

            // Views are recycled between positions, so the listener is always removed first.
            // Otherwise a view reused for an ordinary row would keep moving its title.
            view.removeOnLayoutChangeListener(alignListener);
            // Only the last row, the investment-target description, gets extra line spacing and
            // the title-alignment listener.
            if (this.titles.length - 1 == position) {
                textViewValue.setLineSpacing(UICalculator.getRatioWidthInt(context, 4), 1);
                view.addOnLayoutChangeListener(alignListener);

            } else {
                textViewValue.setLineSpacing(0, 1);
                // setY in the listener works by changing translationY, so it is reset here to undo
                // any alignment left on a recycled view.
                textViewTitle.setTranslationY(0);
            }

            return view;
        }

        /**
         * Both arrays are stored as given and must be index-aligned, as titleData and valueData
         * are.
         */
        public void setDetailData(String[] titleData, String[] valueData) {
            this.titles = titleData;
            this.values = valueData;
        }
    }
}
