/*
 * Drawable that hands its painting to ChartView.onDrawTimeScale, passing a Layout it keeps in step
 * with its bounds and padding. When a View is attached, each draw first resets the bounds to that
 * view's size, so the layout follows the view's current dimensions.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class TimeScaleDrawable extends Drawable
{
	private ChartView  chartView     = null;
	private Layout     layout        = null;
	private View       view          = null;

	public TimeScaleDrawable(ChartView chartView)
	{
		this.layout    = new Layout();
		this.chartView = chartView;
	}

	public void draw(Canvas canvas)
	{
	  if (view != null)
		 setBounds(0, 0, view.getWidth(), view.getHeight());
		chartView.onDrawTimeScale(canvas, layout);
	}

	public View getView()
	{
		return view;
	}

	public int getOpacity()
	{
		return PixelFormat.UNKNOWN;
	}
	
	public void setAlpha(int alpha)
	{
	}
	
	/**
	 * Copies the bounds into the layout and sets the frame to the same rectangle, so here the
	 * frame never differs from the full area.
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
	 * Arguments run top, bottom, left, right, not in View.setPadding's left, top, right, bottom
	 * order.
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

	public void setView(View view)
	{
		this.view = view;
	}
}
