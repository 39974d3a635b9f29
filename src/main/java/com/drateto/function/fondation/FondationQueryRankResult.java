/*
 * Displays a fund ranking as a RecyclerView table with four headed columns (name, net value,
 * change, date), built from rows of string arrays supplied by the caller. setRankingData and
 * setCallbackListener must both be called before onCreateView. The adapter is created on the
 * stored list, and onCreateView ends by calling the listener's updateTitleTextView. Tapping a row,
 * delivered through FondationUtil's click listener, sends the host an event carrying that row's
 * element 1 under "Stk" to open the detail screen.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 銷售總庫排行 結果
 */

public class FondationQueryRankResult extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private CallbackListener mCallbackListener;
    /**
     * Each element is one fund row. Indexes 2 to 5 are displayed and index 1 is forwarded on
     * click, so every array needs at least six entries.
     */
    private ArrayList<String[]> mRankingData;

    int defaultTextSize = 15;
    /**
     * Header text size in pixels, computed once in onCreate from 12 scaled units.
     */
    int titleTextSize;

    /**
     * Implemented by the owner so it can refresh its own title when this fragment's view is built.
     */
    interface CallbackListener{
        void updateTitleTextView();
    }

    /**
     * Switches to "Menu" with Back set to false when the back stack is empty or the config flag
     * firstView is true; otherwise it pops the previous fragment.
     */
    private void goBack(){
        if (getFragmentManager().getBackStackEntryCount() ==0){
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchFunction("Menu", bundle);
        }else if (mConfig.getBoolean("firstView", false) == true){
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchFunction("Menu", bundle);
        }else {
            getFragmentManager().popBackStack();
        }
    }

    private void setTitleTextViewStyle(TextView tv){
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTextSize = (int) UICalculator.getRatioWidth(mContext, 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fondation_list, container, false);

        View title_layout = rootView.findViewById(R.id.title_layout);
        title_layout.setPadding(0, (int) UICalculator.getRatioWidth(mContext, 3), 0, (int) UICalculator.getRatioWidth(mContext, 5));

        TextView title1View = rootView.findViewById(R.id.title1);
        title1View.setText("基金名稱");
        setTitleTextViewStyle(title1View);

        TextView title2View = rootView.findViewById(R.id.title2);
        title2View.setText("淨值");
        setTitleTextViewStyle(title2View);

        TextView title3View = rootView.findViewById(R.id.title3);
        title3View.setText("漲跌幅");
        setTitleTextViewStyle(title3View);

        TextView title4View = rootView.findViewById(R.id.title4);
        title4View.setText("日期");
        setTitleTextViewStyle(title4View);

        recyclerView = rootView.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // The adapter keeps the same list reference, so mRankingData must already be set; a null
        // list fails in getItemCount.
        CoustomAdapter adapter = new CoustomAdapter(mRankingData);
        recyclerView.setAdapter(adapter);

        // FondationUtil is attached to the RecyclerView and reports item taps with their position.
        FondationUtil util = new FondationUtil(mContext, recyclerView);

        util.setOnItemClickListener(new FondationUtil.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FundationItemDetailFrame");

                Bundle bundleConfig = new Bundle();
                // pos indexes mRankingData directly, which matches the adapter's positions because
                // the list is bound unchanged.
                bundleConfig.putString("Stk", mRankingData.get(pos)[1]);
                bundle.putBundle("Config", bundleConfig);
                mFunctionHost.doFunctionEvent(bundle, 0, getParentFragment());
            }
        });

        // Needs a listener set earlier through setCallbackListener; without one this call throws.
        mCallbackListener.updateTitleTextView();
        return rootView;
    }

    public void setCallbackListener(CallbackListener l){
        mCallbackListener = l;
    }

    public void setRankingData(ArrayList<String[]> data){
        mRankingData = data;
    }

    public class CoustomAdapter extends RecyclerView.Adapter{

        ArrayList<String[]> rows;
        private int VIEW_TYPE_CELL = 0;
        private int VIEW_TYPE_FOOTER = 1;

        public CoustomAdapter(ArrayList<String[]> list){
            this.rows = list;
        }
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SheetViewHolder mHolder = (SheetViewHolder) holder;
            // 偶數顏色
            if (position % 2 == 0){
                mHolder.getLayout().setBackgroundColor(Color.parseColor("#151a1d"));
            }else { // 奇數顏色
                mHolder.getLayout().setBackgroundColor(Color.parseColor("#0f1315"));
            }
            if (rows != null){
                mHolder.getTxtItem1().setText(rows.get(position)[2]);
                // setScale(4, 1) uses rounding mode 1, BigDecimal's ROUND_DOWN, which truncates
                // toward zero at four decimals: "12.345678" shows "12.3456". A non-numeric string
                // throws NumberFormatException.
                mHolder.getTxtItem2().setText(new BigDecimal(rows.get(position)[3]).setScale(4, 1).toString());

                // 漲跌幅
                if (Float.valueOf(rows.get(position)[4]) > 0){
                    mHolder.getTxtItem3().setTextColor(Color.RED);
                }else if (Float.valueOf(rows.get(position)[4]) < 0){
                    mHolder.getTxtItem3().setTextColor(Color.GREEN);
                }else {
                    mHolder.getTxtItem3().setTextColor(Color.YELLOW);
                }

                // Truncated toward zero at two decimals and suffixed with "%", so "-1.239" shows
                // "-1.23%".
                mHolder.getTxtItem3().setText(new BigDecimal(rows.get(position)[4]).setScale(2, 1).toString() + "%");

                // 日期
                String[] dates =  rows.get(position)[5].split("-");
                mHolder.getTxtItem4().setText(dates[1] + "/" + dates[2]);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fundation_frame_recyclerview_item, parent, false);

            // Both branches inflate the same row layout; only the boolean passed to the holder
            // constructor differs.
            if (viewType == VIEW_TYPE_CELL){
                return new SheetViewHolder(view, false);
            }else {
                return new SheetViewHolder(view, true);
            }
        }
    }

    private class SheetViewHolder extends RecyclerView.ViewHolder {
        private TextView txtItem1, txtItem2, txtItem3, txtItem4;
        private LinearLayout layout;

        /**
         * Row text size in pixels, computed for each holder from 13 scaled units.
         */
        int textSize = UICalculator.getRatioWidthInt(mContext, 13);

        public SheetViewHolder(@NonNull View itemView, boolean isUpDateVersion) {
            super(itemView);
                txtItem1 = itemView.findViewById(R.id.item1);
                txtItem2 = itemView.findViewById(R.id.item2);
                txtItem3 = itemView.findViewById(R.id.item3);
                txtItem4 = itemView.findViewById(R.id.item4);
                layout = itemView.findViewById(R.id.item_layout);

                // Pads the name column on the left and, below, the change column on the right. Net
                // value and change are right-aligned so their digits line up.
                txtItem1.setPadding((int) UICalculator.getRatioWidth(mContext, 5),0,0,0);
                txtItem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                txtItem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                txtItem3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                txtItem4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                txtItem3.setPadding(0, 0, (int) UICalculator.getRatioWidth(mContext, 10), 0);

                layout.setPadding(0, (int) UICalculator.getRatioWidth(mContext, 5), 0, (int) UICalculator.getRatioWidth(mContext, 5));

                txtItem2.setGravity(Gravity.RIGHT);
                txtItem3.setGravity(Gravity.RIGHT);
        }

        public LinearLayout getLayout() {
            return layout;
        }

        public TextView getTxtItem1() {
            return txtItem1;
        }

        public TextView getTxtItem2() {
            return txtItem2;
        }

        public TextView getTxtItem3() {
            return txtItem3;
        }

        public TextView getTxtItem4() {
            return txtItem4;
        }
    }

}
