/*
 * Drawable that hands its painting to ChartView.onDrawValueBar together with a Layout holding its
 * bounds and padding. It has no attached view, so the layout changes only when the owner calls
 * setBounds or a padding setter.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ValueBarDrawable extends Drawable
{
	private ChartView chartView = null;
	private Layout    layout    = null;

	public ValueBarDrawable(ChartView chartView)
	{
		this.layout    = new Layout();
		this.chartView = chartView;
	}

	public void draw(Canvas canvas)
	{
		chartView.onDrawValueBar(canvas, layout);
	}

	public int getOpacity()
	{
		return PixelFormat.UNKNOWN;
	}
	
	/**
	 * Alpha and color filters are ignored; the output depends only on ChartView.
	 */
	public void setAlpha(int alpha)
	{
	}
	
	/**
	 * Frame fields mirror the full bounds; for example, bounds 10, 0, 110, 40 give left 10, width
	 * 100 and height 40 for both.
	 */
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);
		Rect r = getBounds();
		layout.left        = r.left;
		layout.top         = r.top;
		layout.width       = r.width();
		layout.height      = r.height();
		layout.frameLeft   = layout.left;
		layout.frameTop    = layout.top;
		layout.frameWidth  = layout.width; 
		layout.frameHeight = layout.height;
	}
	
	public void setColorFilter(ColorFilter cf)
	{
	}

	/**
	 * Argument order is top, bottom, left, right.
	 */
	public void setPadding(int top, int bottom, int left, int right)
	{
		layout.paddingTop    = top;
		layout.paddingBottom = bottom;
		layout.paddingLeft   = left;
		layout.paddingRight  = right;
	}

	public void setPaddingBottom(int paddingBottom)
	{
		layout.paddingBottom = paddingBottom;
	}

	public void setPaddingLeft(int paddingLeft)
	{
		layout.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight)
	{
		layout.paddingRight = paddingRight;
	}

	public void setPaddingTop(int paddingTop)
	{
		layout.paddingTop = paddingTop;
	}
}
