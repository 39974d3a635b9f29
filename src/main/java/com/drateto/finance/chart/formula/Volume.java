package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

/**
 * Volume bars (red when the close rose, green when it fell) with a moving average of the volume
 * for each selected period of ParamVolume. Line 0 is the volume, lines 1.. the averages.
 */
public class Volume extends LineFormula {

	public static final int LayerId = 201;
	public static String name = "Volume";

	private ParamVolume param;
	private int[] periods = new int[0];

	public Volume() {
		df_float = new DecimalFormat("0");
		setParam(new ParamVolume());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Param getParam() {
		return param;
	}

	@Override
	public Param newParam() {
		return new ParamVolume();
	}

	@Override
	public void setParam(Param param) {
		this.param = (ParamVolume) param;
		int count = 0;
		for (boolean s : this.param.selects)
			if (s)
				count++;
		periods = new int[count];
		lineNames = new String[count + 1];
		lineNames[0] = "VOL";
		for (int i = 0, k = 0; i < this.param.selects.length; i++) {
			if (this.param.selects[i]) {
				periods[k] = this.param.values[i];
				lineNames[k + 1] = "MA" + this.param.values[i];
				k++;
			}
		}
		calculate();
	}

	@Override
	protected void calculate(TradeData data, int size) {
		values = new double[periods.length + 1][];
		starts = new int[periods.length + 1];
		values[0] = new double[size];
		for (int i = 0; i < size; i++)
			values[0][i] = data.getVolume(i);
		for (int l = 0; l < periods.length; l++) {
			values[l + 1] = average(values[0], periods[l], 0);
			starts[l + 1] = Math.max(0, periods[l] - 1);
		}
	}

	@Override
	public void measureValueScale(Layout layout, Layout parentLayout, TimeScale ts, ValueScale vs) {
		super.measureValueScale(layout, parentLayout, ts, vs);
		vs.min = 0;
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
		Render.drawBackground(canvas, layout, scaleLines);
		if (data == null || size == 0)
			return;
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		int last = Math.min(size - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
		for (int i = Math.max(0, ts.indexStart); i <= last; i++) {
			float left = (i - ts.indexStart) * ts.unitWidth + 1;
			float right = left + Math.max(1, ts.unitWidth - 2);
			boolean up = i == 0 || data.getClose(i) >= data.getClose(i - 1);
			p.setColor(up ? 0xFFFF3030 : 0xFF30C030);
			canvas.drawRect(left, vs.getY(values[0][i], layout.height), right, layout.height, p);
		}
		for (int l = 1; l < values.length; l++) {
			Render.drawLine(canvas, Render.getColor(l - 1), layout.width, layout.height, ts, vs, values[l], starts[l] + 1);
		}
		Render.drawTimeSelectLine(canvas, layout, ts);
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
		if (data != null)
			Render.onDrawVolScale(canvas, layout, ts, vs, diagramTextSize, scaleLines, new DecimalFormat("0.#"));
	}
}
