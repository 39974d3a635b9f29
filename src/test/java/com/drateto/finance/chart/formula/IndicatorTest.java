package com.drateto.finance.chart.formula;

import static org.junit.Assert.assertEquals;


import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.Frequency;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.function.classical.td.formula.BaseFormula;
import com.drateto.variable.object.DiagramData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each indicator family computed from one six-bar price series, the way the chart does it: a layer
 * from LayerFactory, its settings changed through its Param, the bars handed over with onDataInit
 * and the legend text read with getAdvValue (last bar unless a bar is selected).
 *
 * Bars (open, high, low, close, volume):
 * 0: 10 11  9 10 100 | 1: 10 12 10 12 200 | 2: 12 13 11 11 150
 * 3: 11 14 11 14 300 | 4: 14 15 13 13 250 | 5: 13 16 12 15 400
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {

    private static final double[][] BARS = {
            {10, 11, 9, 10, 100}, {10, 12, 10, 12, 200}, {12, 13, 11, 11, 150},
            {11, 14, 11, 14, 300}, {14, 15, 13, 13, 250}, {13, 16, 12, 15, 400}};

    private static TradeData bars() {
        TradeData data = new TradeData(Frequency.Day, "2330", 2);
        for (int i = 0; i < BARS.length; i++) {
            double[] b = BARS[i];
            data.add(20261201 + i, b[0], b[3], b[1], b[2], (long) b[4]);
        }
        return data;
    }

    /** The layer with its settings changed to values[i] for setting i (null leaves one as it is). */
    private static TechFormula layer(int layerId, String... values) {
        TechFormula layer = LayerFactory.newChart(layerId);
        Param param = LayerFactory.newParam(layerId);
        for (int i = 0; param != null && i < values.length; i++) {
            if (values[i] != null) {
                param.setValue(i, values[i]);
            }
        }
        if (param != null) {
            layer.setParam(param);
        }
        layer.onDataInit(bars());
        return layer;
    }

    private static TimeScale select(int bar) {
        TimeScale ts = new TimeScale();
        ts.select = bar;
        return ts;
    }

    @Test
    public void averagesAndDeviationOfTheClose() {
        TechFormula sma = LayerFactory.newChart(SMA.LayerId);
        Param param = LayerFactory.newParam(SMA.LayerId);
        param.setValue(0, "3");
        param.setSelect(1, false);
        param.setSelect(2, false);
        sma.setParam(param);
        sma.onDataInit(bars());
        // MA3 of the last bar: (14 + 13 + 15) / 3 = 14; of bar 4: (11 + 14 + 13) / 3 = 12.67
        assertEquals(1, sma.getAdvCount());
        assertEquals("3T:14.00", sma.getAdvValue(0, select(-1)));
        assertEquals("3T:12.67", sma.getAdvValue(0, select(4)));
        // BIAS3: (15 - 14) * 100 / 14 = 7.14
        assertEquals("3T:7.14", layer(BIAS.LayerId, "3").getAdvValue(0, select(-1)));
    }

    @Test
    public void stochasticsFromTheHighLowRange() {
        // RSV over 3 bars: 50, 100, 50, 100, 50, 80; K = 2/3 K' + RSV/3, D = 2/3 D' + K/3 from 50:
        // K 50, 66.67, 61.11, 74.07, 66.05, 70.70; D 50, 55.56, 57.41, 62.96, 63.99, 66.23
        TechFormula kd = layer(KD.LayerId, "3");
        assertEquals("K3:70.70", kd.getAdvValue(0, select(-1)));
        assertEquals("D3:66.23", kd.getAdvValue(1, select(-1)));
        assertEquals("K3:74.07", kd.getAdvValue(0, select(3)));
        // J = 3K - 2D = 212.10 - 132.46 = 79.64
        assertEquals("J3:79.64", layer(KDJ.LayerId, "3").getAdvValue(2, select(-1)));
        // %R3: highest 16, lowest 11 of bars 3..5: (16 - 15) * -100 / 5 = -20;
        // %R5: highest 16, lowest 10 of bars 1..5: -100 / 6 = -16.67
        TechFormula wmsr = layer(WMSR.LayerId, "3", "5");
        assertEquals("%R3:-20.00", wmsr.getAdvValue(0, select(-1)));
        assertEquals("%R5:-16.67", wmsr.getAdvValue(1, select(-1)));
    }

    @Test
    public void momentumOfTheCloses() {
        // PSY3: bars 3 and 5 of bars 3..5 closed higher: 2 / 3 = 66.67; bar 2 has no full window
        TechFormula psy = layer(PSY.LayerId, "3");
        assertEquals("PSY3:66.67", psy.getAdvValue(0, select(-1)));
        assertEquals("PSY3:--", psy.getAdvValue(0, select(2)));
        // CCI3: typical prices 13, 13.67, 14.33, mean 13.67, mean deviation 0.44:
        // (14.33 - 13.67) / (0.015 * 0.44) = 100
        assertEquals("CCI3:100.00", layer(CCI.LayerId, "3").getAdvValue(0, select(-1)));
        // MACD with fast 1, slow 3, signal 3 on P = (H + L + 2C) / 4 = 10, 11.5, 11.5, 13.25, 13.5, 14.5:
        // slow EMA (factor 1/2) ends 13.67, DIF 0.83; signal (factor 1/2) of DIF 0, .75, .375,
        // 1.0625, .65625, .828 ends 0.758; DIF - MACD 0.07
        TechFormula macd = layer(MACD.LayerId, "1", "3", "3");
        assertEquals("DIF1-3:0.83", macd.getAdvValue(0, select(-1)));
        assertEquals("MACD3:0.76", macd.getAdvValue(1, select(-1)));
        assertEquals("DIF-MACD:0.07", macd.getAdvValue(2, select(-1)));
        // RSI3: closes that only rise have no losses (100), closes that only fall no gains (0)
        TechFormula rsi = LayerFactory.newChart(RSI.LayerId);
        Param param = LayerFactory.newParam(RSI.LayerId);
        param.setValue(0, "3");
        rsi.setParam(param);
        TradeData rising = new TradeData(Frequency.Day, "2330", 2);
        TradeData falling = new TradeData(Frequency.Day, "2330", 2);
        for (int i = 0; i < 6; i++) {
            rising.add(20261201 + i, 10 + i, 10 + i, 10 + i, 10 + i, 100);
            falling.add(20261201 + i, 20 - i, 20 - i, 20 - i, 20 - i, 100);
        }
        rsi.onDataInit(rising);
        assertEquals("3T:100.00", rsi.getAdvValue(0, select(-1)));
        rsi.onDataInit(falling);
        assertEquals("3T:0.00", rsi.getAdvValue(0, select(-1)));
    }

    @Test
    public void volumeIndicators() {
        // OBV: +200 -150 +300 -250 +400 = 500
        assertEquals("OBV:500", layer(OBV.LayerId).getAdvValue(0, select(-1)));
        // VR3 over bars 3..5: up volume 300 + 400, down 250: 700 * 100 / 250 = 280
        assertEquals("VR3:280.00", layer(VR.LayerId, "3").getAdvValue(0, select(-1)));
        // Volume with one average of 3 bars: (300 + 250 + 400) / 3 = 316.67, shown whole
        TechFormula volume = LayerFactory.newChart(Volume.LayerId);
        Param param = LayerFactory.newParam(Volume.LayerId);
        param.setValue(0, "3");
        for (int i = 1; i < 6; i++) {
            param.setSelect(i, false);
        }
        volume.setParam(param);
        volume.onDataInit(bars());
        assertEquals("VOL:400", volume.getAdvValue(0, select(-1)));
        assertEquals("MA3:317", volume.getAdvValue(1, select(-1)));
    }

    @Test
    public void buyingPowerFromOpenHighAndLow() {
        // AR3 over bars 3..5: (high - open) 3 + 1 + 3 = 7, (open - low) 0 + 1 + 1 = 2: 350
        assertEquals("3T:350.00", layer(AR.LayerId, "3").getAdvValue(0, select(-1)));
    }

    @Test
    public void rsiSeedTakesTheChangeIntoItsFirstBar() {
        // RSI3 seeds at bar 3 from the changes +2, -1, +3: RS 5, 83.33; then smoothed:
        // bar 4 (-1) U 1.11 D 0.56: 66.67; bar 5 (+2) U 1.41 D 0.37: 79.17
        TechFormula rsi = layer(RSI.LayerId, "3");
        assertEquals("3T:83.33", rsi.getAdvValue(0, select(3)));
        assertEquals("3T:79.17", rsi.getAdvValue(0, select(-1)));
    }

    @Test
    public void aParamSetOfItsOwnItemsCopiesItsValues() {
        NewParam param = new NewParam(new Param.Item[] { new Param.Item("N", 14, 1, null) });
        param.setValue(0, "9");
        Param copy = param.copy();
        param.setValue(0, "20");
        assertEquals("9", copy.getValue(0));
    }

    /** The technical chart's own formula (classical.td) over the six bars, prices times factor. */
    private static BaseFormula td(BaseFormula formula, double factor, int... cycle) {
        DiagramData data = new DiagramData();
        data.count = BARS.length;
        data.open = new double[BARS.length];
        data.hi = new double[BARS.length];
        data.low = new double[BARS.length];
        data.close = new double[BARS.length];
        for (int i = 0; i < BARS.length; i++) {
            data.open[i] = BARS[i][0] * factor;
            data.hi[i] = BARS[i][1] * factor;
            data.low[i] = BARS[i][2] * factor;
            data.close[i] = BARS[i][3] * factor;
        }
        formula.setAnalysisCycle(0, cycle);
        formula.setData(data);
        formula.calculate();
        return formula;
    }

    @Test
    public void technicalChartBbiAveragesEndAtTheBar() {
        // BBI 2+3+4 of the last bar: MA2 (13 + 15) / 2 = 14, MA3 14, MA4 (11 + 14 + 13 + 15) / 4
        // = 13.25: (14 + 14 + 13.25) / 3 = 13.75
        assertEquals("2+3+4:13.750", td(new com.drateto.function.classical.td.formula.BBI(), 1, 2, 3, 4)
                .getSearchTickBarInfo(5)[0]);
    }

    @Test
    public void technicalChartWilliamsRAboveTenThousand() {
        // %R3 of an index near 15000: highest 16000, lowest 11000 of bars 3..5: -1000 * 100 / 5000
        assertEquals("3:-20.000", td(new com.drateto.function.classical.td.formula.WMSR(), 1000, 3)
                .getSearchTickBarInfo(5)[0]);
    }
}
