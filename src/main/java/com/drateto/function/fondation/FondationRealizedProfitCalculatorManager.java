/*
 * Shows a fund profit calculator as two tables: held positions with unrealized gain (page 0) and
 * sold positions with realized gain (page 1). Each table can be filtered by currency and has
 * totals below it. Records are first restored from a preference cache of '@'-separated records
 * with ','-separated fields, then replaced by server responses; held positions also get their
 * latest net value from a second query keyed by fund IDs. Network callbacks and the currency
 * picker post numbered messages to messageHandler, which rebuilds mNowShowList, passes it to the
 * adapter to compute rows and totals, and redraws the header. Column widths measured while rows
 * are built are shared by header and row cells, and a custom horizontal scroll view keeps the
 * header and every row at the same offset.
 */
package com.drateto.function.fondation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.fondation.dao.RealizedProfitModel;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondationRealizedProfitCalculatorManager extends BaseFragment {
    /**
     * Page modes passed to nextPage. Only the close and edit modes read a row from mNowShowList,
     * so the add button can pass -1 as the row number.
     */
    public static int CALCULATOR_ADD_FONDATION = 0;
    public static int CALCULATOR_CLOSE_POSITON_FONDATION = 1;//平倉
    public static int CALCULATOR_EDIT_FONDATION = 2;//編輯
    private View layout_2;
    private TextView mTotalGainLostTextView, mTotalRewardTextView;
    private Button mLeftButton, mRightButton, mAddButton;
    private LinearLayout mTitleGroupLayout;
    private ConstraintLayout mInstructionLayout, mRewardLayout, mSpinnerLayout, mTitleLayoutSlide;
    /**
     * Full record lists for the two pages, one HashMap per record, with keys as written by
     * setUnrealizedProfitListData and setRealizedProfitListData. They are cleared and refilled
     * whenever a server response carries items.
     */
    private ArrayList<HashMap<String, String>> mUnrealizedProfitList = new ArrayList<>(), mRealizedProfitList = new ArrayList<>();//未実現,已実現
    /**
     * Rows currently shown, already filtered by the selected currency. Adapter positions index
     * into this list, so the name-click dialog, nextPage and the delete handlers all read records
     * from it; it must be rebuilt by reloadListData before each adapter update so that positions
     * match.
     */
    ArrayList<HashMap<String, String>> mNowShowList = new ArrayList<>();
    /**
     * Currency choices for the picker. Index 0 is always the catch-all entry added on reset, and
     * each distinct currency is appended once in arrival order. mNowLeftCurrencyIndex and
     * mNowRightCurrencyIndex index into these lists, and index 0 means no filtering.
     */
    private ArrayList<String> mUnrealizedCurrency = new ArrayList<>(), mRealizedProfitCurrency = new ArrayList<>();//未実現,已実現
    private TextView priceType;
    /**
     * When true, the currency picker, its title and the instruction text are hidden, handler case
     * 3 leaves the instruction and reward layouts untouched, and the one-time notice dialog may be
     * shown.
     */
    public boolean mIsOddVersion = false;
    /**
     * Being a field, the page survives view recreation, so onCreateView restores button styles and
     * the table for whichever page was last shown.
     */
    int mNowPage = 0;//0:未実現,1:已実現
    private CustomizeScrollView mHeadHorizontalScrollView;
    private RecyclerView mRecyclerView;
    private int textSize = 13;
    private String[] title = {"基金名稱", "幣別", "買入時間", "買入單位", "買入淨值", "最新淨值", "日期", "投資金額", "參考現值", "投資損益", "報酬率"};//未實現
    private String[] incomeTitle = {"基金名稱", "幣別", "賣出日期", "賣出單位", "賣出淨值", "投資損益", "報酬率"};//已實現
    /**
     * Pixel widths for columns 1 and up, stored at index column-1; column 0 is the fixed name view
     * and has no entry. updateTextSizeArray only ever raises a value, and nothing here lowers one,
     * so widths keep the widest text seen so far. Ten slots cover the ten non-name columns of the
     * unrealized title; the realized page uses the first six.
     */
    private float[] mTextLength = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//Title字串長度紀錄
    private CustomRecyclerViewAdapter mCustomRecyclerViewAdapter;
    /**
     * Counts consecutive empty value responses. A response with content resets it to 0; after more
     * than five misses the query is no longer re-posted and a toast is shown instead.
     */
    private int mRetrySendTelegramCount = 0;
    /**
     * Set in onCreateView so that the first refresh of each page preselects the first real
     * currency; the handler clears each flag after that first refresh.
     */
    private boolean mIsReBackLeftPage, mIsReBackRightPage;
    private int mNowLeftCurrencyIndex = 0;
    private int mNowRightCurrencyIndex = 0;
    /**
     * Static, so the notice dialog appears at most once per process even when the fragment is
     * recreated.
     */
    public static boolean mIsOpen = false;

    /**
     * Holds one table row: a fixed name TextView, plus a horizontal scroll view whose LinearLayout
     * holds the other cells.
     */
    private class CustomViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mLinearLayoutGroup;
        public ConstraintLayout mRootLayout;
        public TextView mStockName;
        public CustomizeScrollView mMyHScrollView;
        /**
         * Marks that the layout-change listener has been attached. Holders are bound many times,
         * and without this flag each bind would add another listener.
         */
        public boolean mHasLayoutListener;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            mRootLayout = itemView.findViewById(R.id.root_layout);
            mLinearLayoutGroup = itemView.findViewById(R.id.item_groupLayout);
            mStockName = itemView.findViewById(R.id.fondation_name);
            mMyHScrollView = itemView.findViewById(R.id.scrollView);
        }

        public LinearLayout getLinearLayoutGroup() {
            return mLinearLayoutGroup;
        }

        public ConstraintLayout getRootLayout() {
            return mRootLayout;
        }

        public CustomizeScrollView getScrollView() {
            return mMyHScrollView;
        }

        public TextView getStockName() {
            return mStockName;
        }
    }

    /**
     * Turns mNowShowList records into rows of display strings (mListField), computes the page
     * totals, and keeps track of bound holders so that a horizontal scroll on one row can be
     * applied to all of them.
     */
    private class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomViewHolder> {
        private Context mContext;
        /**
         * Every holder bound since the last list update. It is the target set for scroll syncing,
         * is cleared by both update methods, and refills as rows are bound again.
         */
        private List<CustomViewHolder> recyclerViewHolder = new ArrayList<>();
        private FondationNameTextViewOnClickListener mFondationNameTextViewOnClickListener;
        private OnTabScrollViewListener onTabScrollViewListener;
        /**
         * Last horizontal offset from a row scroll. It is only updated while a tab listener is
         * set, and is used to line up rows that are laid out or attached later.
         */
        private int offestX = 0;
        /**
         * One entry per row, each a list of cell strings in column order. The last two strings are
         * always the gain and the rate with a '%' suffix, which onBindViewHolder relies on for
         * coloring.
         */
        private ArrayList<ArrayList<String>> mListField = new ArrayList<>();

        public int getOffestX() {
            return offestX;
        }

        public List<CustomViewHolder> getRecyclerViewHolder() {
            return recyclerViewHolder;
        }

        public void setOnTabScrollViewListener(OnTabScrollViewListener onTabScrollViewListener) {
            this.onTabScrollViewListener = onTabScrollViewListener;
        }

        public void setmFondationNameTextViewOnClickListener(FondationNameTextViewOnClickListener mFondationNameTextViewOnClickListener) {
            this.mFondationNameTextViewOnClickListener = mFondationNameTextViewOnClickListener;
        }

        public CustomRecyclerViewAdapter(Context c) {
            this.mContext = c;
        }

        @Override
        public int getItemCount() {
            return mListField.size();
        }

        /**
         * Rebuilds the cells of a recycled holder from scratch, sizes each cell from mTextLength
         * so it lines up with the header, colors the gain and rate cells by sign, and wires the
         * scroll listeners.
         */
        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
            // Holders are rebound on recycling, so the contains check stops one holder from being
            // listed twice in the scroll broadcast.
            if (!recyclerViewHolder.contains(holder)) {
                recyclerViewHolder.add(holder);
            }

            // The listener is replaced on each bind and reports the position captured at that
            // bind, which the fragment uses as an index into mNowShowList.
            holder.getStockName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFondationNameTextViewOnClickListener.onClickTextView(position);
                }
            });

            ConstraintLayout rootLayout = holder.getRootLayout();
            // Rows alternate between two background colors by position parity: even rows get the
            // first color and odd rows the second.
            if (position % 2 == 0) {
                rootLayout.setBackgroundColor(Color.parseColor("#0F1315"));
            } else if (position % 2 != 0) {
                rootLayout.setBackgroundColor(Color.parseColor("#151A1D"));
            }

            LinearLayout group = holder.getLinearLayoutGroup();
            // A recycled holder still has the cells from its last bind; without clearing them,
            // each rebind would append another set of cells.
            group.removeAllViews();

            Context context = FondationRealizedProfitCalculatorManager.this.mContext;
            ArrayList<String> tempList = mListField.get(position);
            for (int i = 0; tempList.size() > i; i++) {
                TextView textView;//設定此item的值

                // Column 0 reuses the name view that sits outside the scrolling group, so the name
                // stays fixed while the other cells scroll; every other column gets a new TextView
                // added to the group.
                if (i == 0) {
                    textView = holder.getStockName();
                    textView.setPadding(UICalculator.getRatioWidthInt(context, 8), UICalculator.getRatioWidthInt(context, 6), UICalculator.getRatioWidthInt(context, 8), UICalculator.getRatioWidthInt(context, 6));
                } else {
                    textView = new TextView(context);
                    LinearLayout.LayoutParams mlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A width of 0 means the column has not been measured yet, so the cell keeps
                    // WRAP_CONTENT; otherwise the shared measured width keeps the cell aligned
                    // with its header.
                    if (mTextLength[i - 1] > 0) {
                        mlayoutParams.width = (int) mTextLength[i - 1];
                    }

                    mlayoutParams.leftMargin = UICalculator.getRatioWidthInt(context, 6);
                    mlayoutParams.rightMargin = UICalculator.getRatioWidthInt(context, 6);
                    textView.setLayoutParams(mlayoutParams);
                    group.addView(textView);

                    textView.setPadding(0, UICalculator.getRatioWidthInt(context, 2), 0, UICalculator.getRatioWidthInt(context, 2));
                }

                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
                String txt = tempList.get(i);
                // Only the last two cells, the gain and the rate, are colored by value: a leading
                // '-' gives green, an exact zero gives white, and anything else gives red. For
                // example "-12.50" is green, "0.00%" in the last cell is white, and "3.10%" is
                // red.
                if (i == tempList.size() - 1 || i == tempList.size() - 2) {
                    if (txt.charAt(0) == '-') {
                        textView.setTextColor(Color.GREEN);
                    } else if (i == tempList.size() - 2 && txt.equals("0.00") || i == tempList.size() - 1 && txt.equals("0.00%")) {
                        textView.setTextColor(Color.WHITE);
                    } else {
                        textView.setTextColor(Color.RED);
                    }
                } else {
                    textView.setTextColor(Color.WHITE);
                }

                textView.setText(txt);
            }

            // A listener is added once per holder. After a relayout it restores offestX so a
            // recycled row does not show its old offset.
            if (!holder.mHasLayoutListener) {
                holder.mHasLayoutListener = true;
                holder.getScrollView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        ((CustomizeScrollView) v).scrollTo(offestX, 0);
                    }
                });
            }

            // Set again on each bind so that it closes over the current holder. When the user
            // scrolls one row, every other bound row is moved to the same x, the header is moved
            // through the tab listener, and the offset is kept for rows bound later. The source
            // row is skipped because it is already at x.
            holder.getScrollView().setViewListener(new CustomizeScrollView.OnScrollViewListener() {
                @Override
                public void onScroll(int x, int y, int oldx, int oldy) {
                    for (CustomViewHolder customViewHolder : recyclerViewHolder) {
                        if (customViewHolder != holder) {
                            customViewHolder.getScrollView().scrollTo(x, 0);
                        }
                    }

                    // offestX is only recorded when a header listener is present, so without one,
                    // newly laid-out rows would snap back to the old offset.
                    if (onTabScrollViewListener != null) {
                        onTabScrollViewListener.scrollTo(x, y);
                        offestX = x;
                    }
                }
            });
        }

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating with the parent but without attaching gives the row proper layout params;
            // the RecyclerView attaches the view itself.
            View view = inflater.inflate(R.layout.fondation_statementofincome_manager_recyclerview_item, parent, false);
            return new CustomViewHolder(view);
        }

        /**
         * Sends the totals to the handler as message 3 with "gain@rate" as the payload. If either
         * part is empty the payload is "", which makes the handler clear both total views instead
         * of splitting.
         */
        private void updateTotalRewardTextView(String gainSum, String minusSum) {
            Message msg = new Message();
            msg.what = 3;
            if (gainSum.equals("") || minusSum.equals(""))
                msg.obj = "";
            else
                msg.obj = gainSum + "@" + minusSum;
            messageHandler.sendMessage(msg);
        }

        /**
         * Builds realized rows from the stored sell data and reports the total gain and total
         * rate. The displayed per-row gain and rate come from the record as stored and are not
         * recomputed here.
         */
        public void updateRealizedProfitList(ArrayList<HashMap<String, String>> tempList, int nowPage) {
            recyclerViewHolder.clear();
            mListField.clear();

            int mCurrencyType = mNowRightCurrencyIndex;
            BigDecimal bdGain = null, bdSellPrice = null;
            if (tempList.size() > 0) {
                // Index 0 is the catch-all entry, so filtering applies only when a specific
                // currency is selected, compared against mRealizedProfitCurrency at the same
                // index.
                boolean mHasCurrencyType = (mCurrencyType != 0);//有幣別才做過濾
                bdGain = new BigDecimal("0");
                bdSellPrice = new BigDecimal("0");
                BigDecimal bdReward = new BigDecimal("0");
                for (HashMap tempMap : tempList) {
                    if (mHasCurrencyType && !tempMap.get("currency").equals(mRealizedProfitCurrency.get(mCurrencyType))) {
                        continue;
                    }

                    // Per-row sell cost, built in three steps: sellUnit, then times sellPrice,
                    // then minus the stored gain. For example 100 units at 12.5 with a gain of 150
                    // gives 1250 - 150 = 1100. This cost is summed into bdSellPrice to serve as
                    // the divisor of the total rate.
                    BigDecimal bdZero = new BigDecimal("0");
                    ArrayList<String> tempArrayList = new ArrayList<>();//加入到陣列

                    //1.名稱
                    String name = (String) tempMap.get("fundName");
                    tempArrayList.add(name);

                    //2.幣別
                    String currency = (String) tempMap.get("currency");
                    tempArrayList.add(currency);

                    //3.賣出日期
                    String sellDate = (String) tempMap.get("sellDate");
                    tempArrayList.add(sellDate);

                    //4.賣出單位
                    String sellUnit = (String) tempMap.get("sellUnit");
                    tempArrayList.add(sellUnit);
                    bdZero = bdZero.add(new BigDecimal(sellUnit));//sellUnit

                    //5.賣出淨值
                    String sellPrice = (String) tempMap.get("sellPrice");
                    tempArrayList.add(sellPrice);
                    bdZero = bdZero.multiply(new BigDecimal(sellPrice));//sellUnit * sellPrice

                    //6.投資損益
                    String sellGain = (String) tempMap.get("gainLost");
                    BigDecimal bdMinus = new BigDecimal(sellGain);
                    String sellGainStr = bdMinus.toString();
                    tempArrayList.add(sellGainStr);
                    bdZero = bdZero.subtract(bdMinus);//(sellUnit * sellPrice) - gain(賣出金額 - 賣出成本)

                    //7.報酬率
                    String sellReward = (String) tempMap.get("reward");
                    // The stored rate string is shown with '%' appended, so the row's last cell
                    // follows the "x%" form that onBindViewHolder colors.
                    tempArrayList.add(sellReward + "%");
                    mListField.add(tempArrayList);//將此筆資訊加入mListField

                    // Measuring each row as it is added makes every column at least as wide as its
                    // widest cell or title before the header is rebuilt.
                    calculatorTextLength(tempArrayList, nowPage);
                    bdGain = bdGain.add(bdMinus);
                    bdSellPrice = bdSellPrice.add(bdZero);
                }

                // Total rate is total gain × 100 / total sell cost, at scale 2 with rounding mode
                // 4 (BigDecimal.ROUND_HALF_UP). With a gain of 150 and a cost of 1100: 15000 /
                // 1100 = 13.636…, giving 13.64. bdSellPrice is then reused to hold this rate, so
                // totalMinus below carries the rate rather than the cost.
                bdReward = bdGain.multiply(new BigDecimal("100")).divide(bdSellPrice, 2, 4);
                bdSellPrice = bdReward;
            }

            // With an empty input list both values stay null, the strings stay empty, and the
            // totals are cleared rather than shown as zero.
            String totalGain = "", totalMinus = "";
            if (bdGain != null) {
                totalGain = bdGain.toString();
            }

            if (bdSellPrice != null) {
                totalMinus = bdSellPrice.toString();
            }

            updateTotalRewardTextView(totalGain, totalMinus);
            notifyDataSetChanged();
        }

        /**
         * Builds unrealized rows from buy data and the latest net value, deriving investment
         * amount, present value, gain and rate per row, and reports the total gain and total rate.
         * It uses the left-page currency index and list for filtering.
         */
        public void updateUnrealizedProfitList(ArrayList<HashMap<String, String>> tempList, int nowPage) {
            recyclerViewHolder.clear();
            mListField.clear();
            int mCurrencyType = mNowLeftCurrencyIndex;
            BigDecimal bdGain = null, bdReward = null;
            if (tempList.size() > 0) {
                //1.計算總損益與總投資金額
                BigDecimal bdTotalIn = new BigDecimal("0");
                bdGain = new BigDecimal("0");

                boolean mHasCurrencyType = (mCurrencyType != 0);//有幣別才做過濾

                for (HashMap<String, String> tempMap : tempList) {
                    if (mHasCurrencyType && !tempMap.get("currency").equals(mUnrealizedCurrency.get(mCurrencyType))) {
                        continue;
                    }

                    ArrayList<String> tempArrayList = new ArrayList<>();//加入到陣列

                    //1.名稱
                    String name = tempMap.get("fundName");
                    tempArrayList.add(name);

                    //2.幣別
                    String currency = tempMap.get("currency");
                    tempArrayList.add(currency);

                    //3.買入時間
                    String bSoldData = tempMap.get("buyDate");
                    tempArrayList.add(bSoldData);

                    //4.買入單位
                    String bSoldUnit = tempMap.get("buyUnit");
                    tempArrayList.add(bSoldUnit);

                    //5.買入淨值
                    String bSoldValue = tempMap.get("buyPrice");
                    tempArrayList.add(bSoldValue);
                    // Price strings go straight into BigDecimal, so each record's buyPrice,
                    // NowValue, buyFee and buyUnit must be numeric text by the time this runs.
                    BigDecimal bdSoldValue = new BigDecimal(bSoldValue);//買入淨值BigDecimal

                    //6.最新淨值
                    String newValue = tempMap.get("NowValue");
                    tempArrayList.add(newValue);
                    BigDecimal bdNewValue = new BigDecimal(newValue);//計算用的最新淨值BigDecimal

                    //7.最新單位淨值日期
                    String newValueDate = tempMap.get("NowValueDate");
                    tempArrayList.add(newValueDate);

                    //8.買入手續費
                    String bSoldProcess = tempMap.get("buyFee");
                    BigDecimal bdSoldProcess = new BigDecimal(bSoldProcess);//買入手續費BigDecimal

                    //9.投資金額:買入單位*買入淨值+買入手續費
                    BigDecimal bdxValue = new BigDecimal(bSoldUnit);
                    // Investment amount = buyUnit × buyPrice + buyFee, rounded half-up to 2
                    // places; this exact value feeds the total. For 100.5 units at 10.2 with a fee
                    // of 15: 1025.1 + 15 = 1040.10. The displayed and per-row value is cut to the
                    // integer with RoundingMode.DOWN, giving "1040".
                    BigDecimal bdTotalInSub = (bdxValue.multiply(bdSoldValue)).add(bdSoldProcess);
                    bdTotalInSub = bdTotalInSub.setScale(2, BigDecimal.ROUND_HALF_UP);//取到小數第2位
                    bdTotalIn = bdTotalIn.add(bdTotalInSub);
                    String investAmount = bdTotalInSub.setScale(0, RoundingMode.DOWN).toString();
                    tempArrayList.add(investAmount);

                    //10.參考現值:買入單位*最新淨值
                    bdxValue = new BigDecimal(bSoldUnit);
                    // Present value = buyUnit × NowValue rounded half-up to 2 places. With
                    // NowValue 10.8: 100.5 × 10.8 = 1085.40.
                    BigDecimal bdNowTotalSub = bdxValue.multiply(bdNewValue);
                    bdNowTotalSub = bdNowTotalSub.setScale(2, BigDecimal.ROUND_HALF_UP);//取到小數第2位
                    String nowTotal = bdNowTotalSub.toString();
                    tempArrayList.add(nowTotal);

                    //11.投資損益:參考現值 - 投資金額
                    BigDecimal nowPriceBig = new BigDecimal(nowTotal).subtract(new BigDecimal(investAmount)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    bdGain = bdGain.add(nowPriceBig);
                    String gain = nowPriceBig.toString();
                    tempArrayList.add(gain);

                    //12.報酬率:投資金額為0時不計算報酬率
                    BigDecimal bdInvestAmount = new BigDecimal(investAmount);
                    String reward;
                    if (bdInvestAmount.compareTo(new BigDecimal("0")) != 0) {//避免除0例外的狀況
                        reward = new BigDecimal(gain).multiply(new BigDecimal("100")).divide(bdInvestAmount, 2, BigDecimal.ROUND_HALF_UP).toString();
                    } else {
                        reward = "0.00";
                    }

                    tempArrayList.add(reward + "%");

                    mListField.add(tempArrayList);//將此筆資訊加入mListField

                    calculatorTextLength(tempArrayList, nowPage);
                }
                // Total rate divides by bdTotalIn, the sum of the 2-place amounts, so it can
                // differ from the row rates. For the single-row example, 4540 / 1040.10 = 4.3649…
                // gives 4.36, while the row shows 4.37.
                bdReward = bdGain.multiply(new BigDecimal("100")).divide(bdTotalIn, 2, 4);
            }

            String totalGain = "", totalMinus = "";
            if (bdGain != null) {
                totalGain = bdGain.toString();
            }

            if (bdReward != null) {
                totalMinus = bdReward.toString();
            }

            updateTotalRewardTextView(totalGain, totalMinus);
            notifyDataSetChanged();
        }
    }

    interface PopupWindowClickListener {
        void onClick(int result);
    }

    public interface FondationNameTextViewOnClickListener {
        void onClickTextView(int position);
    }

    public interface OnTabScrollViewListener {
        void scrollTo(int x, int y);
    }

    /**
     * Non-null exactly while a popup is open or being measured. createPopupWindow returns early
     * while it is set, and the dismiss listener clears it.
     */
    private PopupWindow popupWindow;

    /**
     * Shows a list picker in two passes. When mPopWindowHeight is 0, the popup is shown once just
     * below layout_2 to measure it. The layout listener records its height, dismisses it (the
     * dismiss listener clears popupWindow), and calls this method again. The second pass shows the
     * popup shifted up by that height, dims the surrounding views, and resets the height to 0 so
     * the next opening measures again.
     */
    final void createPopupWindow(final String title, final String[] list, final PopupWindowClickListener listener) {

        if (popupWindow != null) {
            return;
        }

        View popUpView = LayoutInflater.from(mContext).inflate(R.layout.fondation_popup_layout, null);

        TextView titleView = popUpView.findViewById(R.id.title);
        titleView.setPadding(0, (int) UICalculator.getRatioWidth(mContext, 3), 0, (int) UICalculator.getRatioWidth(mContext, 3));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        titleView.setText(title);
        Button btn = popUpView.findViewById(R.id.cancel_btn);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
        layoutParams.height = (int) UICalculator.getRatioWidth(mContext, 26);
        layoutParams.topMargin = (int) UICalculator.getRatioWidth(mContext, 6);
        layoutParams.bottomMargin = (int) UICalculator.getRatioWidth(mContext, 6);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ListView listView = popUpView.findViewById(R.id.popup_listview);
        // Lists with more than six entries get a fixed height of 29% of the screen height so they
        // scroll; shorter lists keep the layout's own height.
        if (list.length > 6) {
            ViewGroup.LayoutParams listViewLayoutParams = listView.getLayoutParams();
            listViewLayoutParams.height = (int) (UICalculator.getHeight(mContext) * 0.29);
        }
        listView.setAdapter(new CustomPopupListAdapter(mContext, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the row index into the array passed in, and is called
                // before dismissal so it can act while the popup is still up.
                listener.onClick(position);
                popupWindow.dismiss();
            }
        });

        // The parent fragment's view is dimmed and restored along with the action bar and
        // layout_2, so this method needs a parent fragment with a view.
        final View parentView = getParentFragment().getView();
        popupWindow = new PopupWindow(popUpView);
        // Runs on every dismissal, including the measuring pass, and restores full alpha on all
        // three views so nothing stays dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                getActionBarCompat().getCustomView().setAlpha(1.0f);
                layout_2.setAlpha(1.0f);
                parentView.setAlpha(1.0f);
            }
        });
        // 設置彈出框寬度和高度
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 設置彈出框為獲得焦點
        popupWindow.setFocusable(true);

        int[] location = new int[2];
        layout_2.getLocationInWindow(location);
        // y is the bottom edge of layout_2 in window coordinates; the second pass subtracts the
        // popup height from it.
        int y = location[1] + layout_2.getHeight();
        if (mPopWindowHeight == 0) {
            // 先顯示一次以取得彈出框高度，再重新建立
            popupWindow.showAtLocation(layout_2, Gravity.TOP, 0, y);
            popUpView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Once the popup has a real height, it is stored for the second pass before
                    // the dismiss and rebuild.
                    mPopWindowHeight = v.getHeight();
                    popupWindow.dismiss();
                    createPopupWindow(title, list, listener);
                }
            });
        } else {
            // Resetting to 0 after the second show makes the next call measure again, so list
            // length changes between openings are picked up.
            popupWindow.showAtLocation(layout_2, Gravity.TOP, 0, y - mPopWindowHeight);
            mPopWindowHeight = 0;
            getActionBarCompat().getCustomView().setAlpha(0.15f);
            layout_2.setAlpha(0.15f);
            parentView.setAlpha(0.15f);
        }
    }

    /**
     * Height of the last measured popup; 0 means not yet measured.
     */
    private int mPopWindowHeight = 0;

    /**
     * Plain adapter for the picker list. Each getView inflates a new row and ignores convertView,
     * and getItem and getItemId return placeholders because callers only use the position.
     */
    private class CustomPopupListAdapter extends BaseAdapter {
        Context context;
        String[] items;

        public CustomPopupListAdapter(Context context, String[] array) {
            this.context = context;
            items = array;
        }

        @Override
        public int getCount() {
            return items.length;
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
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fondation_popup_listview_item, parent, false);
            TextView textView = convertView.findViewById(R.id.popup_listview_txt);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
            textView.setText(items[position]);

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsReBackLeftPage = true;
        mIsReBackRightPage = true;
        mListenNetworkStatus = true;
        super.onCreateView(inflater, container, savedInstanceState);
        NetworkManager networkManager = NetworkManager.getInstance();
        // If the connection is not up yet, the list requests below return at once;
        // onServerStatusChanged fetches the current page once the connection comes up.
        if (!networkManager.isConnect("braum")) {//如果目前server不是在連線中的狀態
            networkManager.connect("braum");//連線開始
        }
        // reloadListData clones lists shallowly, so mNowShowList may hold these same map objects;
        // clearing them empties those rows too before the list is refilled.
        for (HashMap<String, String> tempMap : mUnrealizedProfitList) {
            tempMap.clear();
        }
        mUnrealizedProfitList.clear();
        mUnrealizedCurrency.clear();
        mUnrealizedCurrency.add("全部");

        for (HashMap<String, String> tempMap : mRealizedProfitList) {
            tempMap.clear();
        }
        mRealizedProfitList.clear();
        mRealizedProfitCurrency.clear();
        mRealizedProfitCurrency.add("全部");

        SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(mContext);
        mSharePreferenceManager.loadPreference();

        ////////////////////////參與計算的條件-未実現/////////////////////////////////
        String profitList = mSharePreferenceManager.getString("UnrealizedProfitList", "");
        if (!profitList.equals("")) {
            String[] listSplitArray = profitList.split("@");
            for (String item : listSplitArray) {
                String[] subItem = item.split(",", -1);
                int n = subItem.length;
                setUnrealizedProfitListData(subItem[0], subItem[1], subItem[2], subItem[3], subItem[4], subItem[5], subItem[6], subItem[7], subItem[8], TextUtils.join(",", Arrays.copyOfRange(subItem, 9, n - 2)), subItem[n - 2], subItem[n - 1]);
            }
        }

        ////////////////////////參與計算的條件-已実現//////////////////////////////////
        profitList = mSharePreferenceManager.getString("RealizedProfitList", "");
        if (!profitList.equals("")) {
            String[] listSplitArray = profitList.split("@");
            for (String item : listSplitArray) {
                String[] subItem = item.split(",", -1);
                int n = subItem.length;
                // Each cached realized record has sixteen logical fields. Fields 0–13 are fixed,
                // the last field is the sell fee, and the parts from 14 up to the last are joined
                // back with commas as the fund name. Arguments are passed in the order
                // setRealizedProfitListData expects.
                setRealizedProfitListData(subItem[0], subItem[1], subItem[2], subItem[3], subItem[4], subItem[5], subItem[6], subItem[7], subItem[8], subItem[9], subItem[10], subItem[11], subItem[12], subItem[13], TextUtils.join(",", Arrays.copyOfRange(subItem, 14, n - 1)), subItem[n - 1]);
            }
        }

        //////////////////////////////////////////////////////////////////////////////////
        layout_2 = inflater.inflate(R.layout.fondation_statement_of_income_fragment, container, false);
        mTotalGainLostTextView = layout_2.findViewById(R.id.totalGainLost);
        mTotalRewardTextView = layout_2.findViewById(R.id.totalReward);
        mTitleGroupLayout = layout_2.findViewById(R.id.groupLayout);
        mInstructionLayout = layout_2.findViewById(R.id.instructionLayout);
        mRewardLayout = layout_2.findViewById(R.id.rewardLayout);
        mSpinnerLayout = layout_2.findViewById(R.id.spinnerLayout);
        // Opens the picker with the currency list of the current page. Choosing an entry always
        // updates the label, but only a different index is stored and triggers a refresh (message
        // 1 for page 0, 2 for page 1).
        mSpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] list;
                if (mNowPage == 0) {
                    list = mUnrealizedCurrency.toArray(new String[mUnrealizedCurrency.size()]);
                } else {
                    list = mRealizedProfitCurrency.toArray(new String[mRealizedProfitCurrency.size()]);
                }

                createPopupWindow("請選擇幣別", list, new PopupWindowClickListener() {
                    @Override
                    public void onClick(int result) {
                        if (mNowPage == 0) {
                            priceType.setText(list[result]);
                            if (result == mNowLeftCurrencyIndex)
                                return;
                            mNowLeftCurrencyIndex = result;
                            Message msg = new Message();
                            msg.what = 1;//重整某頁面資料
                            msg.arg1 = mNowPage;
                            messageHandler.sendMessage(msg);
                        } else {
                            priceType.setText(list[result]);
                            if (result == mNowRightCurrencyIndex)
                                return;
                            mNowRightCurrencyIndex = result;
                            Message msg = new Message();
                            msg.what = 2;//重整某頁面資料
                            msg.arg1 = mNowPage;
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
            }
        });
        mLeftButton = layout_2.findViewById(R.id.left_bt);
        mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        mRightButton = layout_2.findViewById(R.id.right_bt);
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));

        mAddButton = layout_2.findViewById(R.id.add_btn);
        mAddButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(mContext, 26);
        mAddButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, textSize));
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage(CALCULATOR_ADD_FONDATION, -1);
            }
        });

        // Restores the page tab styles and the add button's visibility from mNowPage, because the
        // page field outlives the views.
        if (mNowPage == 0) {
            FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#192024"));
            FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#0F1315"));
            mAddButton.setVisibility(View.VISIBLE);
        } else {
            FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#0F1315"));
            FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#192024"));
            mAddButton.setVisibility(View.GONE);
        }

        // Switching to the unrealized page fetches from the server only when the list is empty;
        // otherwise it just refreshes from memory through message 1.
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNowPage == 0)
                    return;
                mNowPage = 0;
                FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#192024"));
                FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#0F1315"));
                mAddButton.setVisibility(View.VISIBLE);
                // When the connection is down this fetch returns without doing anything, so the
                // table stays as it was.
                if (mUnrealizedProfitList.size() == 0) {
                    getUnrealizedProfitList();
                } else {
                    Message msg = new Message();
                    msg.what = 1;//重整某頁面資料
                    msg.arg1 = mNowPage;
                    messageHandler.sendMessage(msg);
                }
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNowPage == 1)
                    return;

                mNowPage = 1;
                FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#0F1315"));
                FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#192024"));
                mAddButton.setVisibility(View.GONE);
                // As on the left tab, an empty list triggers a server fetch and a filled one only
                // a refresh through message 2.
                if (mRealizedProfitList.size() == 0) {
                    getRealizedProfitList();
                } else {
                    Message msg = new Message();
                    msg.what = 2;//重整某頁面資料
                    msg.arg1 = mNowPage;
                    messageHandler.sendMessage(msg);
                }
            }
        });
        TextView priceTypeTitle = layout_2.findViewById(R.id.priceTypeTitle);
        priceTypeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mContext, 12));

        priceType = layout_2.findViewById(R.id.priceType);
        priceType.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mContext, 13));
        priceType.setPadding(0, UICalculator.getRatioWidthInt(mContext, 2), 0, UICalculator.getRatioWidthInt(mContext, 2));
        TextView instructionTxt = layout_2.findViewById(R.id.instructionTxt);
        instructionTxt.setPadding(0, UICalculator.getRatioWidthInt(mContext, 1), 0, UICalculator.getRatioWidthInt(mContext, 1));
        // In the odd version the currency picker and instruction are hidden; otherwise the
        // guideline is moved to 92.5% and the instruction text gets arrow-key movement.
        if (mIsOddVersion) {
            instructionTxt.setVisibility(View.GONE);
            mSpinnerLayout.setVisibility(View.GONE);
            priceTypeTitle.setVisibility(View.GONE);
        } else {
            Guideline guideline = layout_2.findViewById(R.id.guideline1);
            guideline.setGuidelinePercent(0.925f);
            instructionTxt.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        }

        ImageView down_img = layout_2.findViewById(R.id.down_img);
        down_img.getLayoutParams().height = UICalculator.getRatioWidthInt(mContext, 11);

        mTitleLayoutSlide = layout_2.findViewById(R.id.title_layout_slide);
        ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) mTitleLayoutSlide.getLayoutParams();
        titleLayoutParams.topMargin = UICalculator.getRatioWidthInt(mContext, 6);

        mRecyclerView = layout_2.findViewById(R.id.fondation_recyclerView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mRecyclerView.getLayoutParams();
        layoutParams.bottomMargin = UICalculator.getRatioWidthInt(mContext, 4);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));// 設置 RecyclerView 的版型為 ListView
        mCustomRecyclerViewAdapter = new CustomRecyclerViewAdapter(mContext);
        // A tap on a row name opens a four-option menu whose indexes map to the add, edit and
        // close page modes and to delete. nextPage ignores the row for add mode, so option 0 opens
        // the same page as the add button.
        mCustomRecyclerViewAdapter.setmFondationNameTextViewOnClickListener(new FondationNameTextViewOnClickListener() {
            @Override
            public void onClickTextView(final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                String[] itemArray = {"買入資訊", "編輯", "平倉", "刪除"};
                builder.setItems(itemArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                nextPage(CALCULATOR_ADD_FONDATION, position);
                                break;
                            case 1:
                                nextPage(CALCULATOR_EDIT_FONDATION, position);
                                break;
                            case 2:
                                nextPage(CALCULATOR_CLOSE_POSITON_FONDATION, position);
                                break;
                            case 3:
                                // Delete asks for confirmation using the row's fund name, then
                                // deletes by the row's idx through the call for the current page.
                                if (mNowPage == 0) {
                                    android.app.AlertDialog.Builder myBuilder = new android.app.AlertDialog.Builder(mContext);
                                    myBuilder.setMessage("是否確認刪除「" + "\n" + mNowShowList.get(position).get("fundName") + "」");
                                    myBuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteUnrealizedProfitList(mNowShowList.get(position).get("idx"), mNowPage);
                                        }
                                    });

                                    myBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    TextView message = null;
                                    android.app.AlertDialog _dialog = myBuilder.create();
                                    _dialog.show();
                                    // The message view is looked up by its platform resource name
                                    // after show(), when the dialog content exists, so that its
                                    // text size and color can be set; the buttons are restyled the
                                    // same way.
                                    message = _dialog.findViewById(_dialog.getContext().getResources().getIdentifier("android:id/message", null, null));
                                    message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 13));
                                    message.setTextColor(Color.WHITE);
                                    message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 13));
                                    Button positiveButton = _dialog.getButton(_dialog.BUTTON_POSITIVE);
                                    Button negativeButton = _dialog.getButton(_dialog.BUTTON_NEGATIVE);
                                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 13));
                                    positiveButton.setTextColor(Color.GRAY);
                                    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 13));
                                    negativeButton.setTextColor(Color.WHITE);

                                } else {
                                    android.app.AlertDialog.Builder myBuilder = new android.app.AlertDialog.Builder(mContext);
                                    myBuilder.setMessage("是否確認刪除「" + "\n" + mNowShowList.get(position).get("fundName") + "」");
                                    myBuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteRealizedProfitList(mNowShowList.get(position).get("idx"), mNowPage);
                                        }
                                    });

                                    myBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    TextView message = null;
                                    android.app.AlertDialog _dialog = myBuilder.create();
                                    _dialog.show();
                                    message = _dialog.findViewById(_dialog.getContext().getResources().getIdentifier("android:id/message", null, null));
                                    message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 13));
                                    message.setTextColor(Color.WHITE);
                                    message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 13));
                                    Button positiveButton = _dialog.getButton(_dialog.BUTTON_POSITIVE);
                                    Button negativeButton = _dialog.getButton(_dialog.BUTTON_NEGATIVE);
                                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 13));
                                    positiveButton.setTextColor(Color.GRAY);
                                    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 13));
                                    negativeButton.setTextColor(Color.WHITE);
                                }
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

        // Rows scrolled by the user move the header to the same x through this listener.
        mCustomRecyclerViewAdapter.setOnTabScrollViewListener(new OnTabScrollViewListener() {
            @Override
            public void scrollTo(int x, int y) {
                if (mHeadHorizontalScrollView != null) {
                    mHeadHorizontalScrollView.scrollTo(x, 0);
                }
            }
        });

        mHeadHorizontalScrollView = layout_2.findViewById(R.id.headScrollView);
        // Dragging the header moves every bound row to the header's x, mirroring the row-to-header
        // path.
        mHeadHorizontalScrollView.setViewListener(new CustomizeScrollView.OnScrollViewListener() {
            @Override
            public void onScroll(int x, int y, int oldx, int oldy) {
                List<CustomViewHolder> recyclerViewHolder = mCustomRecyclerViewAdapter.getRecyclerViewHolder();
                for (CustomViewHolder customViewHolder : recyclerViewHolder) {
                    customViewHolder.getScrollView().scrollTo(x, 0);
                }
            }
        });

        // Rows that scroll into view during vertical scrolling are snapped to the last row offset,
        // so newly attached rows line up with the rest.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {//設定同步右位移
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                List<CustomViewHolder> recyclerViewHolder = mCustomRecyclerViewAdapter.getRecyclerViewHolder();
                for (CustomViewHolder customViewHolder : recyclerViewHolder) {
                    customViewHolder.getScrollView().scrollTo(mCustomRecyclerViewAdapter.getOffestX(), 0);
                }
            }
        });

        mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);

        // The adapter reads mNowShowList, so it must be rebuilt from the cached lists before the
        // first update below.
        reloadListData();

        if (mNowPage == 0) {
            mCustomRecyclerViewAdapter.updateUnrealizedProfitList(mNowShowList, mNowPage);
        } else {
            mCustomRecyclerViewAdapter.updateRealizedProfitList(mNowShowList, mNowPage);
        }

        setBottomTextViewSize((TextView) layout_2.findViewById(R.id.total_title));
        setBottomTextViewSize((TextView) layout_2.findViewById(R.id.totalPercent_title));
        setBottomTextViewSize((TextView) layout_2.findViewById(R.id.instructionText));
        setBottomTextViewSize(instructionTxt);
        setBottomTextViewSize(mTotalGainLostTextView);
        setBottomTextViewSize(mTotalRewardTextView);

        // The header is built after the adapter update because that update fills mTextLength; both
        // pages are then requested so each is up to date before the user switches.
        createTitleLayout();
        getUnrealizedProfitList();
        getRealizedProfitList();

        return layout_2;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The notice is tried both here and on visibility changes, because either event may come
        // last and the method needs both a context and a visible page.
        showInstructionNotification();
    }

    private boolean mPageIsVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Records visibility for showInstructionNotification, which only shows the notice while
        // the page is visible.
        mPageIsVisible = isVisibleToUser;
        showInstructionNotification();
    }

    /**
     * Shows the notice dialog once per process, only in the odd version, while the page is visible
     * and a context exists. mIsOpen is set before showing, so repeated calls return at once. The
     * dialog is anchored to the top of the window and pushed down by a quarter of the screen
     * height.
     */
    private void showInstructionNotification() {
        if (mIsOddVersion && mPageIsVisible && !mIsOpen && mContext != null) {
            mIsOpen = true;

            FondationUtil.FondationDialog dialog = new FondationUtil.FondationDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            dialog.goneButton(2);
            dialog.setButtonText(1, "確定");
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.TOP;
            // Example: on a 2000 px tall screen the dialog's top sits at y = 500.
            layoutParams.y = (int) (UICalculator.getHeight(mContext) / 4.0f);

            dialog.setMessage("\u56e0\u8a08\u7b97\u57fa\u6e96\u4e4b\u4e0d\u540c\uff0c\u8a08\u7b97\u7d50\u679c\u8207\u5be6\u969b\u60c5\u6cc1\u53ef\u80fd\u6709\u843d\u5dee\u3002\u672c\u529f\u80fd\u50c5\u4f9b\u53c3\u8003\uff0c\u672c\u516c\u53f8\u4e0d\u5c0d\u60a8\u4f9d\u6b64\u9032\u884c\u4e4b\u6295\u8cc7\u6c7a\u7b56\u8ca0\u8cac\u4efb\u4f55\u6cd5\u5f8b\u8cac\u4efb\u3002");

            dialog.onClickLeftButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setBottomTextViewSize(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 12));
    }

    /**
     * 跳頁
     * CALCULATOR_ADD_FONDATION = 0;
     * CALCULATOR_CLOSE_POSITON_FONDATION = 1;
     * CALCULATOR_EDIT_FONDATION = 2;
     */
    final void nextPage(int pageMode, int num) {//平倉時帶入基金編號與名稱
        // The outer bundle names the event to run; its "Config" sub-bundle carries the page mode
        // and, for close and edit, the selected record.
        Bundle bundle = new Bundle();

        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FondationRealizedProfitCalculator");

        Bundle pageConfig = new Bundle();
        pageConfig.putInt("PageMode", pageMode);
        // For close and edit, num must be a valid index into mNowShowList. Field values are copied
        // from the unrealized record keys, so the receiving page gets fund, company, currency,
        // units, fee and idx.
        if (pageMode == CALCULATOR_CLOSE_POSITON_FONDATION || pageMode == CALCULATOR_EDIT_FONDATION) {//傳送平倉/編輯資料
            pageConfig.putString("FundName", mNowShowList.get(num).get("fundName"));
            pageConfig.putString("FundID", mNowShowList.get(num).get("fundID"));
            pageConfig.putString("CompanyName", mNowShowList.get(num).get("companyName"));
            pageConfig.putString("CompanyID", mNowShowList.get(num).get("companyID"));

            pageConfig.putString("Currency", mNowShowList.get(num).get("currency"));
            pageConfig.putString("BuyUnit", mNowShowList.get(num).get("buyUnit"));
            // Both modes use the key "BuyPrice": edit sends the recorded buy price, while close
            // sends the latest net value instead.
            if (pageMode == CALCULATOR_EDIT_FONDATION) {
                pageConfig.putString("BuyPrice", mNowShowList.get(num).get("buyPrice"));
            } else {
                pageConfig.putString("BuyPrice", mNowShowList.get(num).get("NowValue"));
            }
            pageConfig.putString("BuyFee", mNowShowList.get(num).get("buyFee"));
            pageConfig.putString("Idx", mNowShowList.get(num).get("idx"));
        }

        bundle.putBundle("Config", pageConfig);
        mFunctionCallback.doFunctionEvent(bundle, 0, getParentFragment());
    }

    /**
     * Rebuilds mNowShowList for the current page. With the catch-all index 0 the list becomes the
     * shallow clone itself; otherwise only records whose currency equals the selected entry are
     * copied in. For example, with currencies [catch-all, USD, EUR] and index 2, only EUR records
     * remain.
     */
    private void reloadListData() {
        if (mNowShowList.size() > 0) {
            mNowShowList.clear();
        }

        ArrayList<HashMap<String, String>> tempList;
        if (mNowPage == 0) {
            // The clone is shallow: the list is new but its maps are the same objects as in the
            // full list.
            tempList = (ArrayList<HashMap<String, String>>) mUnrealizedProfitList.clone();
        } else {
            tempList = (ArrayList<HashMap<String, String>>) mRealizedProfitList.clone();
        }

        if (mNowPage == 0) {
            if (mNowLeftCurrencyIndex != 0) {
                for (HashMap<String, String> tempMap : tempList) {
                    if (!tempMap.get("currency").equals(mUnrealizedCurrency.get(mNowLeftCurrencyIndex))) {
                        continue;
                    }
                    mNowShowList.add((HashMap<String, String>) tempMap.clone());
                }
            } else {
                // Assigning the clone replaces the list object, so later changes to the full list
                // no longer show here until the next reload.
                mNowShowList = tempList;
            }
        } else {
            if (mNowRightCurrencyIndex != 0) {
                for (HashMap<String, String> tempMap : tempList) {
                    if (!tempMap.get("currency").equals(mRealizedProfitCurrency.get(mNowRightCurrencyIndex))) {
                        continue;
                    }

                    mNowShowList.add((HashMap<String, String>) tempMap.clone());
                }
            } else {
                mNowShowList = tempList;
            }
        }
    }

    /**
     * Called after reconnecting; only the page on screen is fetched.
     */
    private void getProfitList() {
        if (mNowPage == 0) {
            getUnrealizedProfitList();
        } else {
            getRealizedProfitList();
        }
    }

    /**
     * Empties the realized list and its maps, resets the filter to the catch-all index 0, and
     * reseeds the currency list so it starts with the catch-all entry.
     */
    private void resetRealizedProfitListData() {
        for (HashMap<String, String> tempMap : mRealizedProfitList) {
            tempMap.clear();
        }
        mRealizedProfitList.clear();

        mNowRightCurrencyIndex = 0;
        mRealizedProfitCurrency.clear();
        mRealizedProfitCurrency.add("全部");
    }

    /**
     * Stores one realized record. The parameter order matches the cache field order 0–15 used by
     * saveRealizedProfitListToClient and by the split in onCreateView. The record's currency is
     * added to the picker once, on first appearance.
     */
    private void setRealizedProfitListData(String buyPrice, String reward, String buyFee, String companyName,
                                           String buyDate, String sellPrice, String buyUnit, String fundID, String companyID,
                                           String sellUnit, String gainLost, String currency, String sellDate,
                                           String idx, String fundName, String sellFee) {
        HashMap<String, String> tempMap = new HashMap<>();
        tempMap.put("buyPrice", buyPrice);//0:買入淨值
        tempMap.put("reward", reward);//1:報酬率
        tempMap.put("buyFee", buyFee);//2:買入手續費

        tempMap.put("companyName", companyName);//3:公司名
        tempMap.put("buyDate", buyDate);//4:買入日期
        tempMap.put("sellPrice", sellPrice);//5:賣出淨值
        tempMap.put("buyUnit", buyUnit);//6:買入單位
        tempMap.put("fundID", fundID);//7:基金碼
        tempMap.put("companyID", companyID);//8:公司碼
        tempMap.put("sellUnit", sellUnit);//9:賣出單位
        tempMap.put("gainLost", gainLost);//10:投資損益
        tempMap.put("currency", currency);//11:幣別
        tempMap.put("sellDate", sellDate);//12:賣出日
        tempMap.put("idx", idx);//13:idx
        tempMap.put("fundName", fundName);//14:基金名稱
        tempMap.put("sellFee", sellFee);//15:賣出手續費
        mRealizedProfitList.add(tempMap);
        if (!mRealizedProfitCurrency.contains(currency))
            mRealizedProfitCurrency.add(currency);
    }

    /**
     * Adds every item of the parsed server model through the string overload, in the same field
     * order.
     */
    private void setRealizedProfitListData(RealizedProfitModel realizedProfitModel) {
        if (realizedProfitModel.getItem().size() > 0) {
            for (int i = 0; realizedProfitModel.getItem().size() > i; i++) {
                setRealizedProfitListData(realizedProfitModel.getItem().get(i).getBuyPrice(),
                        realizedProfitModel.getItem().get(i).getReward(),
                        realizedProfitModel.getItem().get(i).getBuyFee(),
                        realizedProfitModel.getItem().get(i).getCompanyName(),
                        realizedProfitModel.getItem().get(i).getBuyDate(),
                        realizedProfitModel.getItem().get(i).getSellPrice(),
                        realizedProfitModel.getItem().get(i).getBuyUnit(),
                        realizedProfitModel.getItem().get(i).getFundID(),
                        realizedProfitModel.getItem().get(i).getCompanyID(),
                        realizedProfitModel.getItem().get(i).getSellUnit(),
                        realizedProfitModel.getItem().get(i).getGainLost(),
                        realizedProfitModel.getItem().get(i).getCurrency(),
                        realizedProfitModel.getItem().get(i).getSellDate(),
                        realizedProfitModel.getItem().get(i).getIdx(),
                        realizedProfitModel.getItem().get(i).getFundName(),
                        realizedProfitModel.getItem().get(i).getSellFee());
            }
        }
    }

    /**
     * Same reset for the unrealized side: maps cleared, list emptied, filter back to 0 and
     * catch-all reseeded.
     */
    private void resetUnrealizedProfitListData() {
        for (HashMap<String, String> tempMap : mUnrealizedProfitList) {
            tempMap.clear();
        }
        mUnrealizedProfitList.clear();

        mNowLeftCurrencyIndex = 0;
        mUnrealizedCurrency.clear();
        mUnrealizedCurrency.add("全部");
    }

    /**
     * Stores one unrealized record with the twelve fields in the order used by the cache, and adds
     * its currency to the picker once, on first appearance.
     */
    private void setUnrealizedProfitListData(String buyPrice, String buyUnit, String fundID, String companyID, String buyFee,
                                             String companyName, String buyDate, String currency, String idx, String fundName,
                                             String newValue, String newValueDate) {
        HashMap<String, String> tempMap = new HashMap<>();
        tempMap.put("buyPrice", buyPrice);//0:買入淨值
        tempMap.put("buyUnit", buyUnit);//1:買入單位
        tempMap.put("fundID", fundID);//2:基金碼

        tempMap.put("companyID", companyID);//3:公司碼
        tempMap.put("buyFee", buyFee);//4:買入手續費
        tempMap.put("companyName", companyName);//5:公司名
        tempMap.put("buyDate", buyDate);//6:買入日期
        tempMap.put("currency", currency);//7:幣別
        tempMap.put("idx", idx);//8:idx
        tempMap.put("fundName", fundName);//9:基金名稱
        tempMap.put("NowValue", newValue);//10最新淨值
        tempMap.put("NowValueDate", newValueDate);//11最新淨值日期
        mUnrealizedProfitList.add(tempMap);
        if (!mUnrealizedCurrency.contains(currency))
            mUnrealizedCurrency.add(currency);
    }

    /**
     * Fetches latest net values for the comma-joined fund IDs in stks and merges them into
     * mUnrealizedProfitList. An empty stks means there are no holdings: page 0 is refreshed to
     * show the empty table and no query is sent.
     */
    private void sendTelegramGetFondationValue(String stks, final int nowPage) {
        //這頁沒有資料
        if (stks.equals("")) {
            if (nowPage == 0) {
                Message msg = new Message();
                msg.arg1 = nowPage;
                msg.what = 1;//重整某頁面資料
                messageHandler.sendMessage(msg);
            }
            return;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("stks", stks);
        hashMap.put("pagecnts", "0");
        // A progress dialog is shown before the query; the timeout path dismisses it explicitly.
        mFunctionCallback.showProgressDialog();
        FondationTelegramUtil.queryFondationData("AFList", hashMap,
                mFunctionCallback, mContext, mIsDestroyed, messageProperties, new FondationTelegramUtil.FondationTelegramCallback() {
                    @Override
                    public void getJson(GfqsObject gfqsObject) {
                        Message msg = new Message();
                        msg.arg1 = nowPage;
                        // A response without content counts as a miss and re-posts the same stks
                        // as message 0 to try again. The counter is only reset by a response with
                        // content.
                        if (gfqsObject.content == null) {
                            mRetrySendTelegramCount++;
                            if (mRetrySendTelegramCount > 5) {//當查詢次數超過五則跳提示字串
                                ToastUtility.showMessage(mContext, "伺服器資料異常");
                            } else {
                                msg.what = 0;
                                msg.obj = stks;
                                messageHandler.sendMessage(msg);
                            }
                        } else {
                            mRetrySendTelegramCount = 0;
                            JsonObject pageData = JsonParser.parseString(gfqsObject.content).getAsJsonObject();
                            JsonObject root = pageData.getAsJsonObject("root");
                            // A count of 0 skips the merge but still falls through to save and
                            // refresh, so the table keeps its current net values.
                            if (root.get("tcnts").getAsInt() != 0) {
                                JsonArray item = root.getAsJsonArray("item");
                                //假如取到資料不為null
                                if (item != null && item.size() > 0) {
                                    // Builds a map from fund ID to "value@date" out of the
                                    // returned items, with defaults of "--", "0" and "--" for
                                    // fields that are missing or blank. For example, stk "F001"
                                    // with c2 "10.8" stores "10.8@" plus the date, which is split
                                    // back below.
                                    HashMap<String, String> nowValueMap = new HashMap<>();
                                    for (int i = 0; item.size() > i; i++) {
                                        JsonObject tempMap = item.get(i).getAsJsonObject();
                                        String stk = "--";
                                        if (tempMap.get("stk") != null) {//0:基金碼
                                            if (!tempMap.get("stk").getAsString().trim().equals("")) {
                                                stk = tempMap.get("stk").getAsString();
                                            }
                                        }
                                        String c2 = "0";
                                        if (tempMap.get("c2") != null) {//1:現在值
                                            if (!tempMap.get("c2").getAsString().trim().equals("")) {
                                                c2 = tempMap.get("c2").getAsString();
                                            }
                                        }
                                        String date = "--";
                                        if (tempMap.get("c3") != null) {//2:現在值日期
                                            if (!tempMap.get("c3").getAsString().trim().equals("")) {
                                                date = tempMap.get("c3").getAsString();
                                            }
                                        }

                                        nowValueMap.put(stk, c2 + "@" + date);
                                    }
                                    // Each holding whose fundID was returned gets that value and
                                    // date; holdings not in the response get a net value of "1"
                                    // and the date "--", the same placeholder used when the list
                                    // is first built.
                                    for (HashMap<String, String> tempMap : mUnrealizedProfitList) {
                                        if (nowValueMap.containsKey(tempMap.get("fundID"))) {//查看是否有資料
                                            String[] nowValueArray = nowValueMap.get(tempMap.get("fundID")).split("@");
                                            tempMap.put("NowValue", nowValueArray[0]);
                                            tempMap.put("NowValueDate", nowValueArray[1]);
                                        } else {
                                            tempMap.put("NowValue", "1");
                                            tempMap.put("NowValueDate", "--");
                                        }
                                    }
                                }
                            }

                            // Saving here lets the next onCreateView show these values from the
                            // cache; the refresh is only posted while the unrealized page is on
                            // screen.
                            saveUnrealizedProfitListToClient();

                            msg.what = 1;//重整某頁面資料
                            if (nowPage == 0)
                                messageHandler.sendMessage(msg);
                        }
                    }
                }, new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
                    // On timeout, the current list is still saved and the progress dialog is
                    // closed; the toast is skipped once the fragment is destroyed.
                    @Override
                    public void timeOutCallback() {
                        saveUnrealizedProfitListToClient();
                        mFunctionCallback.dismissProgressDialog();
                        if (mIsDestroyed)
                            return;
                        ToastUtility.showMessage(mContext, "無法連接伺服器");
                    }
                });
    }

    /**
     * Central dispatcher that the callbacks post to instead of touching views themselves. Message
     * codes: 0 fetches net values for msg.obj, 1 refreshes the unrealized page, 2 refreshes the
     * realized page, and 3 shows the totals from msg.obj. arg1 carries the page passed to the
     * adapter.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    sendTelegramGetFondationValue((String) msg.obj, msg.arg1);
                    break;
                case 1:
                    // On the first refresh after the view is created, the first real currency is
                    // preselected if one exists. For example, with [catch-all, TWD, USD], index 1
                    // is chosen.
                    if (mIsReBackLeftPage) {
                        if (mUnrealizedCurrency.size() > 1) {
                            mNowLeftCurrencyIndex = 1;
                        }
                    }
                    mIsReBackLeftPage = false;

                    // The label shows the catch-all text for index 0, and otherwise the selected
                    // currency entry.
                    if (mNowLeftCurrencyIndex == 0) {
                        priceType.setText("全部");
                    } else {
                        if (mUnrealizedCurrency.size() > 0)
                            priceType.setText(mUnrealizedCurrency.get(mNowLeftCurrencyIndex));
                    }

                    // The order matters: mNowShowList is rebuilt, the adapter recomputes rows and
                    // widths from it, and then the header is redrawn with the new widths.
                    reloadListData();
                    mCustomRecyclerViewAdapter.updateUnrealizedProfitList(mNowShowList, msg.arg1);
                    createTitleLayout();
                    break;
                case 2:
                    if (mIsReBackRightPage) {
                        if (mUnrealizedCurrency.size() > 1) {
                            mNowLeftCurrencyIndex = 1;
                        }

                        if (mRealizedProfitCurrency.size() > 1) {
                            mNowRightCurrencyIndex = 1;
                        }
                    }
                    mIsReBackRightPage = false;
                    if (mNowRightCurrencyIndex == 0) {
                        priceType.setText("全部");
                    } else {
                        if (mRealizedProfitCurrency.size() > 0)
                            priceType.setText(mRealizedProfitCurrency.get(mNowRightCurrencyIndex));
                    }

                    // Same sequence for the realized page, using the right-page index and list.
                    reloadListData();
                    mCustomRecyclerViewAdapter.updateRealizedProfitList(mNowShowList, msg.arg1);
                    createTitleLayout();
                    break;
                case 3:
                    String content = (String) msg.obj;
                    if (content.equals("")) {
                        mTotalGainLostTextView.setText("");
                        mTotalRewardTextView.setText("");
                    } else {
                        String[] list = content.split("@");
                        String gain = list[0];
                        String reward = list[1];
                        if (gain.charAt(0) == '-') {
                            mTotalGainLostTextView.setTextColor(Color.GREEN);
                        } else if (gain.equals("0.00")) {
                            mTotalGainLostTextView.setTextColor(Color.WHITE);
                        } else {
                            mTotalGainLostTextView.setTextColor(Color.RED);
                        }

                        if (reward.charAt(0) == '-') {
                            mTotalRewardTextView.setTextColor(Color.GREEN);
                        } else if (reward.equals("0.00")) {
                            mTotalRewardTextView.setTextColor(Color.WHITE);
                        } else {
                            mTotalRewardTextView.setTextColor(Color.RED);
                        }

                        mTotalGainLostTextView.setText(gain);
                        mTotalRewardTextView.setText(reward + "%");
                    }

                    // Outside the odd version, the catch-all filter shows the instruction layout
                    // and a specific currency shows the reward layout.
                    if (!mIsOddVersion) {
                        if (((mNowPage == 0) && mNowLeftCurrencyIndex == 0) || (mNowPage == 1 && mNowRightCurrencyIndex == 0)) {
                            mInstructionLayout.setVisibility(View.VISIBLE);
                            mRewardLayout.setVisibility(View.GONE);
                        } else {
                            mInstructionLayout.setVisibility(View.GONE);
                            mRewardLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds the header row for the current page's titles. Column 0 reuses the fixed name view
     * in layout_2; each other title gets the same measured width and margins as the row cells, so
     * headers and cells line up.
     */
    private void createTitleLayout() {
        mTitleGroupLayout.removeAllViews();
        String[] list;
        if (mNowPage == 0) {
            list = title;
        } else {
            list = incomeTitle;
        }

        for (int i = 0; list.length > i; i++) {
            TextView textView;
            if (i == 0) {
                textView = layout_2.findViewById(R.id.fondation_name);
                textView.setPadding(UICalculator.getRatioWidthInt(mContext, 8), UICalculator.getRatioWidthInt(mContext, 2), UICalculator.getRatioWidthInt(mContext, 8), UICalculator.getRatioWidthInt(mContext, 2));
            } else {
                textView = new TextView(mContext);
                LinearLayout.LayoutParams mlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if (mTextLength[i - 1] > 0) {
                    mlayoutParams.width = (int) mTextLength[i - 1];
                }

                mlayoutParams.leftMargin = UICalculator.getRatioWidthInt(mContext, 6);
                mlayoutParams.rightMargin = UICalculator.getRatioWidthInt(mContext, 6);
                textView.setLayoutParams(mlayoutParams);
                mTitleGroupLayout.addView(textView);
                textView.setPadding(0, UICalculator.getRatioWidthInt(mContext, 2), 0, UICalculator.getRatioWidthInt(mContext, 2));
            }

            // A measured width overrides WRAP_CONTENT on the title view so it matches the row
            // cells below it.
            if (i != 0 && mTextLength[i - 1] != 0) {
                textView.getLayoutParams().width = (int) mTextLength[i - 1];
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 12));
            textView.setTextColor(Color.parseColor("#949595"));
            textView.setText(list[i]);
            textView.setGravity(Gravity.CENTER);
            textView.getPaint().setFakeBoldText(true);
        }
    }

    @Override
    protected void onServerStatusChanged(NetworkStatus status) {
        super.onServerStatusChanged(status);
        // Only a successful connection to the braum server triggers a fetch; other statuses and
        // servers are ignored.
        if (status.status == NetworkStatus.CONNECTED && status.serverName.equals("braum")) {//braum連線成功
            getProfitList();//進行連線查詢
        }
    }

    /**
     * Requests the held-position list with the last saved fusn and stores the fusn from the
     * response. When the response has items, the list is rebuilt with net value "1" placeholders
     * and the fund IDs are joined for message 0, which then fetches the real net values. With no
     * item field the list is left as is, and the empty ID string leads to a plain page 0 refresh.
     */
    private void getUnrealizedProfitList() {
        if (!NetworkManager.getInstance().isConnect("braum")) {
            return;
        }

        SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(mContext);
        mSharePreferenceManager.loadPreference();
        // The saved fusn is sent with each request, and replaced whenever the response carries a
        // new one.
        String fusn = mSharePreferenceManager.getString("UnrealizedProfit_FUSN", "00000000000000");
        JSONObject joSendData = new JSONObject();
        try {
            joSendData.put("fusn", fusn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BraumTelegram.fondationBraumAPI(157, joSendData, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                JsonObject pageData = JsonParser.parseString(data.json).getAsJsonObject();
                if (pageData.get("code") != null) {
                    pageData.get("code").getAsString();
                }

                if (pageData.get("message") != null) {
                    pageData.get("message").getAsString();
                }

                JsonElement jsonElement = pageData.get("fusn");
                String fsun;
                if (jsonElement == null) {
                    fsun = null;
                } else {
                    fsun = pageData.get("fusn").getAsString();
                }

                if (fsun != null) {
                    mSharePreferenceManager.putString("UnrealizedProfit_FUSN", fsun);
                }

                JsonArray item = null;
                if (pageData.get("item") != null) {
                    item = pageData.get("item").getAsJsonArray();
                }

                StringBuilder str = new StringBuilder();
                str.append("");
                // A present item array, even an empty one, replaces the whole local list; an
                // absent one keeps the current list.
                if (item != null) {//如果有資料
                    resetUnrealizedProfitListData();
                    if (item.size() > 0) {
                        for (int i = 0; item.size() > i; i++) {
                            JsonObject itemData = item.get(i).getAsJsonObject();
                            // Missing fields become "--" so every record has all twelve keys for
                            // the cache format.
                            String buyPrice = "--";
                            if (itemData.get("buyPrice") == null) {//買入淨值
                                buyPrice = "--";
                            } else {
                                buyPrice = itemData.get("buyPrice").getAsString();
                            }

                            String buyUnit = "--";
                            if (itemData.get("buyUnit") == null) {//買入單位
                                buyUnit = "--";
                            } else {
                                buyUnit = itemData.get("buyUnit").getAsString();
                            }

                            String fundID = "--";
                            if (itemData.get("fundID") == null) {//基金碼
                                fundID = "--";
                            } else {
                                fundID = itemData.get("fundID").getAsString();
                            }

                            String companyID = "--";
                            if (itemData.get("companyID") == null) {//公司碼
                                companyID = "--";
                            } else {
                                companyID = itemData.get("companyID").getAsString();
                            }

                            String buyFee = "--";
                            if (itemData.get("buyFee") == null) {//買入手續費
                                buyFee = "--";
                            } else {
                                buyFee = itemData.get("buyFee").getAsString();
                            }

                            String companyName = "--";
                            if (itemData.get("companyName") == null) {//基金公司名
                                companyName = "--";
                            } else {
                                companyName = itemData.get("companyName").getAsString();
                            }

                            String buyDate = "--";
                            if (itemData.get("buyDate") == null) {//買入日期
                                buyDate = "--";
                            } else {
                                buyDate = itemData.get("buyDate").getAsString();
                            }

                            String currency = "--";
                            if (itemData.get("currency") == null) {//幣種
                                currency = "--";
                            } else {
                                currency = itemData.get("currency").getAsString();
                            }

                            String idx = "--";
                            if (itemData.get("idx") == null) {//idx
                                idx = "--";
                            } else {
                                idx = itemData.get("idx").getAsString();
                            }

                            String fundName = "--";
                            if (itemData.get("fundName") == null) {//獲取基金名稱
                                fundName = "--";
                            } else {
                                fundName = itemData.get("fundName").getAsString();
                            }

                            // Net value "1" and date "--" stand in until the value query answers.
                            setUnrealizedProfitListData(buyPrice, buyUnit, fundID, companyID, buyFee, companyName, buyDate, currency, idx, fundName, "1", "--");
                            str.append(fundID);
                            // Commas go between IDs but not after the last one; for IDs A, B, C
                            // the result is "A,B,C".
                            if (item.size() > 1 && item.size() - 1 != i) {
                                str.append(",");
                            }
                        }
                    } else {//假如數量為0則儲存
                        // An empty array still overwrites the cache, so a list emptied on the
                        // server stays empty after a restart.
                        saveUnrealizedProfitListToClient();
                    }
                }

                Message msg = new Message();
                msg.what = 0;//查詢基金資訊
                msg.obj = str.toString();
                msg.arg1 = mNowPage;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void callbackTimeout() {
                if (mIsDestroyed)
                    return;
                ToastUtility.showMessage(mContext, "無法連接伺服器");
            }
        });
    }

    /**
     * Deletes one held record by idx. Without a connection it shows a toast, starts connecting and
     * stops. On a response it removes the first local record with that idx, rebuilds the currency
     * list, refreshes page 0 if that page was the caller, and saves the cache.
     */
    final void deleteUnrealizedProfitList(final String idx, final int nowPage) {
        if (!NetworkManager.getInstance().isConnect("braum")) {//如果目前server不是在連線中的狀態
            ToastUtility.showMessage(mContext, "無法連接伺服器");
            NetworkManager networkManager = NetworkManager.getInstance();
            if (!networkManager.isConnect("braum")) {//如果目前server不是在連線中的狀態
                networkManager.connect("braum");//連線開始
            }
            return;
        }

        JSONObject joSendData = new JSONObject();
        JSONArray ja = new JSONArray(Arrays.asList(idx));

        try {
            joSendData.put("delList", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BraumTelegram.fondationBraumAPI(159, joSendData, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                JsonObject pageData = JsonParser.parseString(data.json).getAsJsonObject();
                if (pageData.get("code") != null) {
                    pageData.get("code").getAsString();
                }

                if (pageData.get("message") != null) {
                    pageData.get("message").getAsString();
                }

                for (int i = 0; mUnrealizedProfitList.size() > i; i++) {
                    if ((mUnrealizedProfitList.get(i).get("idx")).equals(idx)) {
                        mUnrealizedProfitList.get(i).clear();
                        mUnrealizedProfitList.remove(i);
                        break;
                    }
                }

                // Rebuilds the distinct currencies from the remaining records, in order, after the
                // catch-all entry.
                ArrayList<String> tempCurrency = new ArrayList<>();
                tempCurrency.add("全部");
                for (HashMap<String, String> tempMap : mUnrealizedProfitList) {
                    String currency = tempMap.get("currency");
                    if (tempCurrency.contains(currency))
                        continue;
                    tempCurrency.add(currency);
                }

                // The list is replaced only when its size changes, and then the filter moves to
                // the first real currency, or to 0 if none remains. For example, deleting the last
                // EUR record from [catch-all, USD, EUR] leaves [catch-all, USD] with index 1.
                if (mUnrealizedCurrency.size() != tempCurrency.size()) {
                    mUnrealizedCurrency.clear();
                    mUnrealizedCurrency = tempCurrency;
                    mNowLeftCurrencyIndex = (mUnrealizedCurrency.size() > 1) ? 1 : 0;
                }

                if (nowPage == 0) {
                    Message msg = new Message();
                    msg.arg1 = nowPage;
                    msg.what = 1;//重整某頁面資料
                    messageHandler.sendMessage(msg);
                }

                saveUnrealizedProfitListToClient();
            }

            @Override
            public void callbackTimeout() {
                if (mIsDestroyed)
                    return;
                ToastUtility.showMessage(mContext, "無法連接伺服器");
            }
        });
    }

    /**
     * Deletes sold records. A null idx deletes every record in the list, otherwise only the given
     * one. On a response each listed idx is removed locally, the currency list is rebuilt as on
     * the other page, page 1 is refreshed if it was the caller, and the cache is saved.
     */
    final void deleteRealizedProfitList(final String idx, final int nowPage) {
        if (!NetworkManager.getInstance().isConnect("braum")) {//如果目前server不是在連線中的狀態
            ToastUtility.showMessage(mContext, "無法連接伺服器");
            NetworkManager networkManager = NetworkManager.getInstance();
            if (!networkManager.isConnect("braum")) {//如果目前server不是在連線中的狀態
                networkManager.connect("braum");//連線開始
            }
            return;
        }

        JSONObject joSendData = new JSONObject();

        String[] arrayList;
        if (idx == null) {//未指定idx時刪除全部
            arrayList = new String[mRealizedProfitList.size()];
            int count = 0;
            for (HashMap<String, String> temp : mRealizedProfitList) {
                arrayList[count] = temp.get("idx");
                count++;
            }
        } else {
            arrayList = new String[]{idx};
        }

        JSONArray ja = new JSONArray(Arrays.asList(arrayList));
        try {
            joSendData.put("delList", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Effectively-final copy for the callback, which removes each listed idx from the local
        // list in turn.
        String[] finalArrayList = arrayList;
        BraumTelegram.fondationBraumAPI(162, joSendData, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                JsonObject pageData = JsonParser.parseString(data.json).getAsJsonObject();
                if (pageData.get("code") != null) {
                    pageData.get("code").getAsString();
                }

                if (pageData.get("message") != null) {
                    pageData.get("message").getAsString();
                }

                for (String tempIdx : finalArrayList) {
                    for (int i = 0; mRealizedProfitList.size() > i; i++) {
                        if ((mRealizedProfitList.get(i).get("idx")).equals(tempIdx)) {
                            mRealizedProfitList.get(i).clear();
                            mRealizedProfitList.remove(i);
                            break;
                        }
                    }
                }

                ArrayList<String> tempCurrency = new ArrayList<>();
                tempCurrency.add("全部");
                for (HashMap<String, String> tempMap : mRealizedProfitList) {
                    String currency = tempMap.get("currency");
                    if (tempCurrency.contains(currency))
                        continue;
                    tempCurrency.add(currency);
                }

                if (mRealizedProfitCurrency.size() != tempCurrency.size()) {
                    mRealizedProfitCurrency.clear();
                    mRealizedProfitCurrency = tempCurrency;
                    mNowRightCurrencyIndex = (mRealizedProfitCurrency.size() > 1) ? 1 : 0;
                }

                if (nowPage == 1) {
                    Message msg = new Message();
                    msg.arg1 = nowPage;
                    msg.what = 2;//重整某頁面資料
                    messageHandler.sendMessage(msg);
                }
                saveRealizedProfitListToClient();
            }

            @Override
            public void callbackTimeout() {
                if (mIsDestroyed)
                    return;
                ToastUtility.showMessage(mContext, "無法連接伺服器");
            }
        });
    }

    /**
     * Requests the sold-position list with the saved key and parses the response into
     * RealizedProfitModel with Gson. When items are present the list is rebuilt and cached; page 1
     * is then refreshed whether or not anything changed.
     */
    private void getRealizedProfitList() {
        if (!NetworkManager.getInstance().isConnect("braum")) {
            return;
        }
        SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(mContext);
        mSharePreferenceManager.loadPreference();
        String fusn = mSharePreferenceManager.getString("RealizedProfitList_FUSN", "00000000000000");

        JSONObject joSendData = new JSONObject();
        try {
            joSendData.put("fusn", fusn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BraumTelegram.fondationBraumAPI(161, joSendData, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                JsonObject pageData = JsonParser.parseString(data.json).getAsJsonObject();
                // The model's frsn value is stored under the same preference key that is read
                // above, so the next request sends it back.
                RealizedProfitModel realizedProfitModel = new Gson().fromJson(pageData, RealizedProfitModel.class);
                if (realizedProfitModel != null) {
                    if (realizedProfitModel.getFrsn() != null) {
                        mSharePreferenceManager.putString("RealizedProfitList_FUSN", realizedProfitModel.getFrsn());
                    }

                    if (realizedProfitModel.getItem() != null) {
                        resetRealizedProfitListData();
                        setRealizedProfitListData(realizedProfitModel);
                        saveRealizedProfitListToClient();
                    }
                }

                if (mNowPage == 1) {
                    Message msg = new Message();
                    msg.what = 2;//重整某頁面資料
                    msg.arg1 = mNowPage;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void callbackTimeout() {
                if (mIsDestroyed)
                    return;
                ToastUtility.showMessage(mContext, "無法連接伺服器");
            }
        });
    }

    /**
     * Column 0 (the name) is skipped because its view is fixed, and empty cells are not measured.
     */
    private void calculatorTextLength(ArrayList<String> tempArrayList, int nowPage) {
        for (int i = 0; tempArrayList.size() > i; i++) {
            if (i == 0)
                continue;

            if (tempArrayList.get(i).length() > 0) {
                updateTextSizeArray(i, tempArrayList.get(i), nowPage);
            }
        }
    }

    /**
     * Writes the realized list as records joined by '@', each record's sixteen fields joined by
     * ',' in the order setRealizedProfitListData takes. A missing key is written as the text
     * "null". For two records the result is "r0@r1", with no trailing '@'.
     */
    private void saveRealizedProfitListToClient() {
        SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(mContext);
        mSharePreferenceManager.loadPreference();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        int count = 0;
        for (HashMap<String, String> tempMap : mRealizedProfitList) {
            stringBuilder.append(tempMap.get("buyPrice")).append(",");//0:買入單價
            stringBuilder.append(tempMap.get("reward")).append(",");//1:報酬率
            stringBuilder.append(tempMap.get("buyFee")).append(",");//2:買入手續費

            stringBuilder.append(tempMap.get("companyName")).append(",");//3:公司名稱
            stringBuilder.append(tempMap.get("buyDate")).append(",");//4:買入日期
            stringBuilder.append(tempMap.get("sellPrice")).append(",");//5:賣出單價
            stringBuilder.append(tempMap.get("buyUnit")).append(",");//6:購買單位數
            stringBuilder.append(tempMap.get("fundID")).append(",");//7:基金編號
            stringBuilder.append(tempMap.get("companyID")).append(",");//8:公司編號
            stringBuilder.append(tempMap.get("sellUnit")).append(",");//9:賣出單位
            stringBuilder.append(tempMap.get("gainLost")).append(",");//10:投資損益
            stringBuilder.append(tempMap.get("currency")).append(",");//11:幣別
            stringBuilder.append(tempMap.get("sellDate")).append(",");//12:賣出日
            stringBuilder.append(tempMap.get("idx")).append(",");//13:idx
            stringBuilder.append(tempMap.get("fundName")).append(",");//14
            stringBuilder.append(tempMap.get("sellFee"));//15
            // The '@' goes after every record except the last; a single record gets none.
            if (mRealizedProfitList.size() > 1 && (mRealizedProfitList.size() - 1 != count)) {
                stringBuilder.append("@");
            }

            count++;
        }
        mSharePreferenceManager.putString("RealizedProfitList", stringBuilder.toString());
        stringBuilder.setLength(0);
    }

    /**
     * Same format for the unrealized list with its twelve fields; an empty list writes "", which
     * onCreateView treats as no cache.
     */
    private void saveUnrealizedProfitListToClient() {
        SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(mContext);
        mSharePreferenceManager.loadPreference();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        int count = 0;
        for (HashMap<String, String> tempMap : mUnrealizedProfitList) {
            stringBuilder.append(tempMap.get("buyPrice")).append(",");
            stringBuilder.append(tempMap.get("buyUnit")).append(",");
            stringBuilder.append(tempMap.get("fundID")).append(",");
            stringBuilder.append(tempMap.get("companyID")).append(",");
            stringBuilder.append(tempMap.get("buyFee")).append(",");
            stringBuilder.append(tempMap.get("companyName")).append(",");
            stringBuilder.append(tempMap.get("buyDate")).append(",");
            stringBuilder.append(tempMap.get("currency")).append(",");
            stringBuilder.append(tempMap.get("idx")).append(",");
            stringBuilder.append(tempMap.get("fundName")).append(",");
            stringBuilder.append(tempMap.get("NowValue")).append(",");
            stringBuilder.append(tempMap.get("NowValueDate"));
            if (mUnrealizedProfitList.size() > 1 && (mUnrealizedProfitList.size() - 1 != count)) {
                stringBuilder.append("@");
            }
            count++;
        }
        mSharePreferenceManager.putString("UnrealizedProfitList", stringBuilder.toString());
        stringBuilder.setLength(0);
    }

    /**
     * Measures a cell's text and its column title with the same paint at the table text size, and
     * keeps the larger width. mTextLength[i - 1] only grows: a 64 px title with an 80 px cell
     * gives 80, but a stored 90 stays 90. title or incomeTitle is indexed with the same column
     * number i.
     */
    private void updateTextSizeArray(int i, String txt, int nowPage) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mContext, 12));
        textView.setText(txt);

        TextPaint textPaint = textView.getPaint();
        float txtLength = Layout.getDesiredWidth(textView.getText().toString(), 0, textView.getText().length(), textPaint);
        if (nowPage == 0) {
            textView.setText(title[i]);//取對應欄位的Title
        } else {
            textView.setText(incomeTitle[i]);//取對應欄位的Title
        }

        float txtTitleLength = Layout.getDesiredWidth(textView.getText().toString(), 0, textView.getText().length(), textPaint);
        txtLength = (txtLength > txtTitleLength) ? txtLength : txtTitleLength;
        if (txtLength > mTextLength[i - 1]) {
            mTextLength[i - 1] = txtLength;
        }
    }

    /**
     * A horizontal scroll view that slows flings and reports each scroll change to one listener;
     * setting a listener replaces the previous one.
     */
    public static class CustomizeScrollView extends HorizontalScrollView {
        public CustomizeScrollView(Context context) {
            this(context, null);
        }

        public CustomizeScrollView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CustomizeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void fling(int velocityX) {
            // Fling speed is cut to a fifth; for example, 5000 px/s becomes 1000 px/s, so rows
            // drift a shorter distance.
            super.fling(velocityX / 5);
        }

        /**
         * Called on every offset change, whether from the user or from scrollTo, which is how one
         * row's scroll spreads to the header and the other rows.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (viewListener != null) {
                viewListener.onScroll(l, t, oldl, oldt);
            }
        }

        private OnScrollViewListener viewListener;

        public void setViewListener(OnScrollViewListener viewListener) {
            this.viewListener = viewListener;
        }

        public interface OnScrollViewListener {
            void onScroll(int x, int y, int oldx, int oldy);
        }
    }
}
