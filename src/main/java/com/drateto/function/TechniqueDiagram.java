package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.classical.td.FormulaFactory;
import com.drateto.function.classical.td.IKBarViewEventListener;
import com.drateto.function.classical.td.ITDDiagramV1EventListener;
import com.drateto.function.classical.td.KBarView2;
import com.drateto.function.classical.td.TDViewV2;
import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.td.TechniqueDiagramSetup;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * Technical chart of a stock (the TechniqueDiagram tab of StockDetailFrameSingle and the TechniqueDiagram event): the
 * stock's day bars (GETCHART2) in KBarView2, K bars with their moving averages, over TDViewV2 with the indicator of
 * the chart setup (the first of its sub-chart list that TDViewV2 draws, Volume as VOL); 設定 opens
 * TechniqueDiagramSetup, and a saved setup redraws the indicator.
 */
public class TechniqueDiagram extends BaseFragment implements IKBarViewEventListener, ITDDiagramV1EventListener, OnResultListener {

    private KBarView2 kBarView;
    private TDViewV2 tdView;
    private STKItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        item = arguments.getParcelable("stkItem");
        if (item == null && arguments.getParcelableArrayList("ItemSet") != null) {
            item = (STKItem) arguments.getParcelableArrayList("ItemSet").get(arguments.getInt("ItemPosition"));
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button setup = new Button(activity);
        setup.setText(ChartMessageUtility.getMessageProperties().getProperty("SETTING"));
        setup.setOnClickListener(v -> new TechniqueDiagramSetup(activity, activity, false, 0, this, 0)
                .show(v, (int) UICalculator.getWidth(activity), (int) UICalculator.getHeight(activity)));
        layout.addView(setup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        kBarView = new KBarView2(activity, this);
        kBarView.setBarSize((int) UICalculator.getRatioWidth(activity, 6));
        kBarView.setAnalysisCycle(0, null);
        layout.addView(kBarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
        tdView = new TDViewV2(activity, this);
        tdView.setBarSize((int) UICalculator.getRatioWidth(activity, 6));
        layout.addView(tdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        onResult(0, 0);
        refreshData();
        return layout;
    }

    @Override
    public void setSTKItem(STKItem item) {
        this.item = item;
    }

    /** The day bars of the stock. */
    @Override
    public void refreshData() {
        if (item == null || kBarView == null) {
            return;
        }
        final STKItem stock = item;
        PublishTelegram pub = PublishTelegram.getInstance();
        pub.send(pub.getServerName(stock.code, true), FunctionTelegram.getInstance().getChart2(stock.code, stock.marketType, "D", "N", "", "0", true), new ICallback() {
            @Override
            public void callback(TelegramData data) {
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    Chart2Data chart = ParserTelegram.parseChart2(stock, CommonUtility.readString(CommonUtility.copyByteArray(data.content)));
                    activity.runOnUiThread(() -> setData(stock, chart));
                }
            }

            @Override
            public void callbackTimeout() {
            }
        });
    }

    private void setData(STKItem stock, Chart2Data chart) {
        DiagramData data = new DiagramData();
        data.idCode = stock.code;
        data.dataType = IFormula.diagramDataType[7];
        data.total = data.count = chart.close == null ? 0 : chart.close.size();
        data.open = new double[data.count];
        data.hi = new double[data.count];
        data.low = new double[data.count];
        data.close = new double[data.count];
        data.volume = new long[data.count];
        data.year = chart.year.toArray(new String[0]);
        data.month = chart.month.toArray(new String[0]);
        data.day = chart.day.toArray(new String[0]);
        for (int i = 0; i < data.count; i++) {
            data.open[i] = chart.open.get(i);
            data.hi[i] = chart.high.get(i);
            data.low[i] = chart.low.get(i);
            data.close[i] = chart.close.get(i);
            data.volume[i] = chart.volume.get(i);
        }
        kBarView.setData(data);
        tdView.setData(data);
        draw();
    }

    private void draw() {
        if (kBarView.getData() != null) {
            kBarView.onDrawCalculate();
            tdView.onDrawCalculate();
        }
        kBarView.invalidate();
        tdView.invalidate();
    }

    /** The setup was saved (and at start): the indicator of its sub-chart list. */
    @Override
    public void onResult(int id, int result) {
        TechSetupInfo setup = new TechSetupInfo(activity);
        setup.loadSetup();
        String name = "VOL";
        ArrayList<TechSetupInfo.Info> list = setup.preferred_list[1];
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            String formula = list.get(i).name.equals("Volume") ? "VOL" : list.get(i).name;
            name = FormulaFactory.getInstance(formula) != null ? formula : name;
        }
        tdView.setFormula(name);
        tdView.setAnalysisCycle(0, null);
        draw();
    }

    @Override
    public void notifyKBarViewTouchAction(MotionEvent event, int index) {
        tdView.onTouchEventProcess(event, false);
    }

    @Override
    public void notifyTDViewTouchAction(MotionEvent event, int index) {
        kBarView.onTouchEventProcess(event, false);
    }
}
