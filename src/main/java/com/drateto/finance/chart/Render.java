package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.DecimalFormat;

/**
 * Shared drawing of the chart layers. Bar i occupies the slot from (i - indexStart) * unitWidth,
 * unitWidth pixels wide, and is drawn at the slot's middle pixel; values map to rows through the
 * ValueScale (max at the top, min at the bottom).
 */
public class Render {

	public static float selectLineThickness = 1.0f;

	private static final int[] COLORS = { 0xFFFFFFFF, 0xFFFFD700, 0xFFFF00FF, 0xFF00FFFF, 0xFF00FF00,
			0xFFFF8000, 0xFF8080FF, 0xFFFF4040 };
	private static final int COLOR_FRAME = -12961222;
	private static final int COLOR_SELECT = -18944;
	private static final int COLOR_UP = 0xFFFF3030;
	private static final int COLOR_DOWN = 0xFF30C030;
	private static final int COLOR_TEXT = 0xFFC0C0C0;

	public static int getColor(int index) {
		if (index < 0)
			index = 0;
		return COLORS[index % COLORS.length];
	}

	private static float centerX(TimeScale ts, int index) {
		return (ts.unitWidth * 2 * (index - ts.indexStart) + ts.unitWidth - 1) / 2;
	}

	private static float valueY(ValueScale vs, double value, int height) {
		if (vs.max == vs.min)
			return height / 2f;
		return (float) ((vs.max - value) * (height - 1) / (vs.max - vs.min));
	}

	private static int lastVisible(TimeScale ts, int width, int size) {
		return Math.min(size - 1, ts.indexStart + width / Math.max(1, ts.unitWidth) + 1);
	}

	/**
	 * Frame plus scaleLines dashed rows evenly spaced between top and bottom.
	 */
	public static void drawBackground(Canvas canvas, Layout layout, int scaleLines) {
		Paint paint = new Paint();
		paint.setColor(COLOR_FRAME);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);
		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		float step = (layout.height - 1) / (float) (scaleLines + 1);
		for (int line = 1; line <= scaleLines; line++) {
			float y = step * line;
			canvas.drawLine(0, y, layout.width, y, paint);
		}
	}

	/**
	 * Frame plus dashed rows at 20, 50 and 80 percent of the 0..100 range.
	 */
	public static void drawBackground205080(Canvas canvas, Layout layout, int scaleLines) {
		Paint paint = new Paint();
		paint.setColor(COLOR_FRAME);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);
		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		for (int percent : new int[] { 80, 50, 20 }) {
			float y = (layout.height - 1) * (100 - percent) / 100f;
			canvas.drawLine(0, y, layout.width, y, paint);
		}
	}

	/**
	 * Values from index start - 1 on (the first bar a period-long series has), joined bar to bar.
	 */
	public static void drawLine(Canvas canvas, int color, int width, int height, TimeScale ts, ValueScale vs,
			double[] values, int start) {
		if (values == null)
			return;
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		int first = Math.max(Math.max(0, start - 1), ts.indexStart);
		int last = lastVisible(ts, width, values.length);
		Path path = new Path();
		boolean moved = false;
		for (int i = first; i <= last; i++) {
			float x = centerX(ts, i);
			float y = valueY(vs, values[i], height);
			if (!moved) {
				path.moveTo(x, y);
				moved = true;
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	/**
	 * Column column of rows values[bar][column], joined bar to bar.
	 */
	public static void drawLine(Canvas canvas, int color, int width, int height, TimeScale ts, ValueScale vs,
			double[][] values, int column) {
		drawLine(canvas, color, width, height, ts, vs, values, column, true);
	}

	/**
	 * As above; drawLast false leaves the last row out.
	 */
	public static void drawLine(Canvas canvas, int color, int width, int height, TimeScale ts, ValueScale vs,
			double[][] values, int column, boolean drawLast) {
		if (values == null)
			return;
		int size = drawLast ? values.length : values.length - 1;
		double[] line = new double[Math.max(0, size)];
		for (int i = 0; i < line.length; i++)
			line[i] = values[i][column];
		drawLine(canvas, color, width, height, ts, vs, line, 0);
	}

	/**
	 * Bars from the zero row up (rising, red) or down (falling, green), for values[bar][column].
	 */
	public static void drawMidBar(Canvas canvas, int width, int height, TimeScale ts, ValueScale vs,
			double[][] values, int column) {
		if (values == null)
			return;
		double[] line = new double[values.length];
		for (int i = 0; i < line.length; i++)
			line[i] = values[i][column];
		drawMidBar(canvas, width, height, ts, vs, line, 0, 1);
	}

	/**
	 * Bars from base up or down, one per bar from index start; each barWidth pixels narrower than
	 * the slot on both sides is kept at least one pixel wide.
	 */
	public static void drawMidBar(Canvas canvas, int width, int height, TimeScale ts, ValueScale vs,
			double[] values, double base, int gap) {
		if (values == null)
			return;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		float y0 = valueY(vs, base, height);
		int last = lastVisible(ts, width, values.length);
		for (int i = Math.max(0, ts.indexStart); i <= last; i++) {
			float left = (i - ts.indexStart) * ts.unitWidth + gap;
			float right = left + Math.max(1, ts.unitWidth - 2 * gap);
			float y = valueY(vs, values[i], height);
			paint.setColor(values[i] >= base ? COLOR_UP : COLOR_DOWN);
			canvas.drawRect(left, Math.min(y, y0), right, Math.max(y, y0) + 1, paint);
		}
	}

	/**
	 * Bars from the bottom of the area, for values[bar][column].
	 */
	public static void drawBar(Canvas canvas, int width, int height, TimeScale ts, ValueScale vs,
			double[][] values, int column) {
		if (values == null)
			return;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getColor(column));
		int last = lastVisible(ts, width, values.length);
		for (int i = Math.max(0, ts.indexStart); i <= last; i++) {
			float left = (i - ts.indexStart) * ts.unitWidth + 1;
			float right = left + Math.max(1, ts.unitWidth - 2);
			float y = valueY(vs, values[i][column], height);
			canvas.drawRect(left, y, right, height, paint);
		}
	}

	/**
	 * Bars of the absolute values from the bottom, coloured by sign, for values[bar][column].
	 */
	public static void drawAbsBar(Canvas canvas, int width, int height, TimeScale ts, ValueScale vs,
			double[][] values, int column) {
		if (values == null)
			return;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		int last = lastVisible(ts, width, values.length);
		for (int i = Math.max(0, ts.indexStart); i <= last; i++) {
			double value = values[i][column];
			float left = (i - ts.indexStart) * ts.unitWidth + 1;
			float right = left + Math.max(1, ts.unitWidth - 2);
			float y = valueY(vs, Math.abs(value), height);
			paint.setColor(value >= 0 ? COLOR_UP : COLOR_DOWN);
			canvas.drawRect(left, y, right, height, paint);
		}
	}

	/**
	 * One small dot per bar at its SAR value.
	 */
	public static void drawSarPoint(Canvas canvas, int width, int height, TimeScale ts, ValueScale vs,
			double[] values) {
		if (values == null)
			return;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getColor(1));
		float radius = Math.max(1, ts.unitWidth / 3f);
		int last = lastVisible(ts, width, values.length);
		for (int i = Math.max(0, ts.indexStart); i <= last; i++) {
			if (values[i] == 0)
				continue;
			canvas.drawCircle(centerX(ts, i), valueY(vs, values[i], height), radius, paint);
		}
	}

	/**
	 * The vertical line of the selected bar, if one is selected.
	 */
	public static void drawTimeSelectLine(Canvas canvas, Layout layout, TimeScale ts) {
		if (ts.select == -1)
			return;
		Paint paint = new Paint();
		paint.setColor(COLOR_SELECT);
		paint.setStrokeWidth(selectLineThickness);
		float x = centerX(ts, ts.select);
		canvas.drawLine(x, 0, x, layout.height, paint);
	}

	/**
	 * Value labels on the rows drawBackground draws, plus max at the top and min at the bottom.
	 */
	public static void onDrawScale(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs, int textSize,
			int scaleLines, DecimalFormat format) {
		Paint paint = textPaint(textSize);
		float step = (layout.height - 1) / (float) (scaleLines + 1);
		for (int line = 0; line <= scaleLines + 1; line++) {
			float y = step * line;
			double value = vs.max - (vs.max - vs.min) * line / (scaleLines + 1);
			drawLabel(canvas, paint, format.format(value), y, layout);
		}
	}

	/**
	 * Labels 80, 50 and 20 on the rows drawBackground205080 draws.
	 */
	public static void onDrawScale805020(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs,
			int textSize, int scaleLines, DecimalFormat format) {
		Paint paint = textPaint(textSize);
		for (int percent : new int[] { 80, 50, 20 }) {
			float y = (layout.height - 1) * (100 - percent) / 100f;
			drawLabel(canvas, paint, format.format(percent), y, layout);
		}
	}

	/**
	 * Volume labels: like onDrawScale, large values shortened with K (thousand) or M (million).
	 */
	public static void onDrawVolScale(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs, int textSize,
			int scaleLines, DecimalFormat format) {
		Paint paint = textPaint(textSize);
		float step = (layout.height - 1) / (float) (scaleLines + 1);
		for (int line = 0; line <= scaleLines + 1; line++) {
			float y = step * line;
			double value = vs.max - (vs.max - vs.min) * line / (scaleLines + 1);
			String text;
			if (Math.abs(value) >= 1000000)
				text = format.format(value / 1000000) + "M";
			else if (Math.abs(value) >= 1000)
				text = format.format(value / 1000) + "K";
			else
				text = format.format(value);
			drawLabel(canvas, paint, text, y, layout);
		}
	}

	private static Paint textPaint(int textSize) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(COLOR_TEXT);
		paint.setTextSize(textSize);
		return paint;
	}

	/**
	 * Right-aligned 4 pixels from the right edge, kept inside the area vertically.
	 */
	private static void drawLabel(Canvas canvas, Paint paint, String text, float y, Layout layout) {
		float textHeight = paint.getTextSize();
		float baseline = Math.max(textHeight, Math.min(layout.height - 1, y + textHeight / 2));
		float x = layout.width - 4 - paint.measureText(text);
		canvas.drawText(text, Math.max(0, x), baseline, paint);
	}
}
