package com.drateto.finance.chart;

import static org.junit.Assert.assertEquals;


import com.drateto.finance.chart.after.LegalDeal;
import com.drateto.finance.chart.after.TotalRate;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.data.Frequency;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.Candlestick;
import com.drateto.finance.chart.formula.MACD;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chart's scales: a layer measures the value range of the bars on screen, the value scale maps
 * values to pixel rows (top = max) and the time scale maps bars to pixel columns.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartScaleTest {

    private static final int HEIGHT = 101;

    private static Layout layout(int width) {
        Layout layout = new Layout();
        layout.width = width;
        layout.height = HEIGHT;
        return layout;
    }

    @Test
    public void priceScaleSpansTheVisibleBarsOnly() {
        // Bars 2 (high 100) and 11 (low 1) lie off screen; the visible ones range 10..20
        TradeData data = new TradeData(Frequency.Day, "2330", 2);
        for (int i = 0; i < 12; i++) {
            double high = i == 2 ? 100 : i == 7 ? 20 : 15;
            double low = i == 11 ? 1 : i == 5 ? 10 : 12;
            data.add(20261201 + i, 13, 14, high, low, 1000);
        }
        TechFormula chart = LayerFactory.newChart(Candlestick.LayerId);
        chart.onDataInit(data);
        TimeScale ts = new TimeScale();
        ts.unitWidth = 6;
        ts.indexStart = 4;
        ValueScale vs = new ValueScale();
        // 30 pixels of 6 show bars 4..10 (indexStart + 30 / 6 + 1)
        chart.measureValueScale(layout(30), layout(30), ts, vs);
        assertEquals(20, vs.max, 0);
        assertEquals(10, vs.min, 0);
        // rows 0..100: max at the top, min at the bottom, 15 half way
        assertEquals(0f, vs.getY(20, HEIGHT), 0);
        assertEquals(100f, vs.getY(10, HEIGHT), 0);
        assertEquals(50f, vs.getY(15, HEIGHT), 0);
        // bar 4 is the first slot (pixels 0..5, middle pixel 2); bar 7 the fourth (18..23, 20)
        assertEquals(2f, ts.getCenterX(4), 0);
        assertEquals(20f, ts.getCenterX(7), 0);
    }

    @Test
    public void flatRangeSitsInTheMiddle() {
        TradeData data = new TradeData(Frequency.Day, "2330", 2);
        data.add(20261201, 10, 10, 10, 10, 1000);
        TechFormula chart = LayerFactory.newChart(Candlestick.LayerId);
        chart.onDataInit(data);
        ValueScale vs = new ValueScale();
        chart.measureValueScale(layout(30), layout(30), new TimeScale(), vs);
        // max == min: no division by zero, the row is 101 / 2
        assertEquals(50.5f, vs.getY(10, HEIGHT), 0);
    }

    @Test
    public void macdScaleIsCentredOnZero() {
        // Same bars as IndicatorTest; with fast 1, slow 3, signal 3 the visible lines range from
        // -0.03125 (DIF - MACD of bar 4) to 1.0625 (DIF of bar 3), so the scale is -1.0625..1.0625
        double[][] bars = {{11, 9, 10}, {12, 10, 12}, {13, 11, 11}, {14, 11, 14}, {15, 13, 13}, {16, 12, 15}};
        TradeData data = new TradeData(Frequency.Day, "2330", 2);
        for (int i = 0; i < bars.length; i++) {
            data.add(20261201 + i, 0, bars[i][2], bars[i][0], bars[i][1], 100);
        }
        TechFormula macd = LayerFactory.newChart(MACD.LayerId);
        Param param = LayerFactory.newParam(MACD.LayerId);
        param.setValue(0, "1");
        param.setValue(1, "3");
        param.setValue(2, "3");
        macd.setParam(param);
        macd.onDataInit(data);
        ValueScale vs = new ValueScale();
        macd.measureValueScale(layout(60), layout(60), new TimeScale(), vs);
        assertEquals(1.0625, vs.max, 1e-9);
        assertEquals(-1.0625, vs.min, 1e-9);
        assertEquals(50f, vs.getY(0, HEIGHT), 0);
    }

    private static AfterData afterData(String... values) {
        AfterData data = new AfterData(Frequency.Day, "2330", 1);
        for (int i = 0; i < values.length; i++) {
            data.add(20261201 + i, new String[]{"", values[i]});
        }
        return data;
    }

    @Test
    public void afterMarketScaleFitsASingleDay() {
        // One day of data: the scale runs 0..35, not a fixed 0..1
        TechFormula chart = LayerFactory.newChart(TotalRate.LayerId);
        chart.onDataInit(afterData("35"));
        ValueScale vs = new ValueScale();
        chart.measureValueScale(layout(60), layout(60), new TimeScale(), vs);
        assertEquals(35, vs.max, 0);
        assertEquals(0, vs.min, 0);
    }

    @Test
    public void afterMarketDealScaleCoversTheLargestSell() {
        // Net deals -500, 100, 200: the symmetric range is -500..500, so the sell bar fits
        TechFormula chart = LayerFactory.newChart(LegalDeal.LayerId);
        chart.onDataInit(afterData("-500", "100", "200"));
        ValueScale vs = new ValueScale();
        chart.measureValueScale(layout(60), layout(60), new TimeScale(), vs);
        assertEquals(500, vs.max, 0);
        assertEquals(-500, vs.min, 0);
    }
}
