/*
 * A vertical layout with a BannerLayout above a row of dot indicators, one dot per image, where
 * the focused dot follows the page the banner reports. The banner is created in each constructor,
 * but nothing is added to this layout until a setImageView call. That call sets dotCount from the
 * image array and then rebuilds the children, so the margin setters only take effect if called
 * before it. disableDot also needs a prior setImageView, since dotLayout is created there.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateto.securities.R;

public class BannerLayoutWithDot extends LinearLayout
{
	protected Context			context;
	protected LinearLayout dotLayout;	
	protected ImageView[]       dots;
	protected ImageView 		currentDot;
	public BannerLayout			mBannerLayout;
	/**
	 * Set from the image array length before initMainLayout, which sizes dots from it.
	 */
	protected int				dotCount;
	
	private int marginTop = 10;
	private int marginButtom = 10;
	private int marginLeft = 0;
	private int marginRight = 0;	
	
	public BannerLayoutWithDot(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public BannerLayoutWithDot(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public BannerLayoutWithDot(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init()
	{
		mBannerLayout = new BannerLayout(context);
	}
	
	private void initMainLayout(LinearLayout.LayoutParams bannerParams, boolean showDot)
	{
		setOrientation(LinearLayout.VERTICAL);		
		// A later setImageView replaces the banner and the dots of the one before.
		removeAllViews();
		
		dotLayout = new LinearLayout(context);
		// The dots array must have its size before addDots fills it by index, which is why
		// dotCount is set first.
		dots		= new ImageView[dotCount];
		addDots();

	    LinearLayout.LayoutParams paramsDot = new LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, 
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	    paramsDot.gravity = Gravity.CENTER;
	    paramsDot.setMargins(0, marginTop, 0, marginButtom);
	    
	    // This changes the caller's params object in place, the same object handed to
	    // mBannerLayout.setImageView.
	    bannerParams.setMargins(marginLeft, 0, marginRight, 0);
	    
	    addView(mBannerLayout, bannerParams);
	    addView(dotLayout, paramsDot);
	    
	    mBannerLayout.setOnBannerChangeListener(new BannerLayout.OnBannerChangeListener() 
		{
			public void onChange(int page) 
			{
			      // With three dots and page 1, dots 0 and 2 become unfocused and dot 1 focused; a
			      // page outside 0 to length-1 leaves every dot unfocused.
			      for (int i = 0; i < dots.length; i++) 
		    	  {
					  if (page != i) 
					  {
						  dots[i].setImageResource(R.drawable.page_indicator_unfocused);
					  }
					  else
					  {
						  dots[page].setImageResource(R.drawable.page_indicator_focused);					      
					  }
		    	  }				
			}
		});
	    
	    if (!showDot)
		{
	    	// GONE hides the dot row and also removes its space from the layout.
	    	disableDot();
		}
	}
	
	protected void addDots() 
    {
        // The first dot starts focused to match the banner's first page. addView with params
        // replaces the 15 by 15 layout params set on the dot just before, so each dot ends up
        // wrap-content sized with a 10 pixel left margin.
        for (int i = 0; i < dotCount; i++) 
        {
            LinearLayout.LayoutParams params = new LayoutParams(  
                    LinearLayout.LayoutParams.WRAP_CONTENT,   
                    LinearLayout.LayoutParams.WRAP_CONTENT);  
            params.setMargins(10, 0, 0, 0);                 
            
            currentDot = new ImageView(context);
            currentDot.setLayoutParams(new LayoutParams(15, 15));
            dots[i] = currentDot;
            
            if (i == 0)
            {
            	dots[i].setImageResource(R.drawable.page_indicator_focused);
			}
            else
            {
                dots[i].setImageResource(R.drawable.page_indicator_unfocused);				
			}
            
            dotLayout.addView(dots[i], params);
        }
	}	
    
    public void clearBackground()
    {
       // Resource id 0 removes the background.
       this.setBackgroundResource(0);
       mBannerLayout.clearBackground();
    }
    
    public void disableDot()
    {
    	dotLayout.setVisibility(GONE);
    }
    
    public void setBannerMarginLeftAndRight(int left, int right)
    {
    	this.marginLeft = left;
    	this.marginRight = right;
    }
    
    public void setDotMarginTopAndButtom(int top, int buttom)
    {
    	this.marginTop = top;
    	this.marginButtom = buttom;
    }
    
    /**
     * The banner gets its images before dotCount and the children are rebuilt; an empty array
     * gives an empty dot row. The Drawable version below differs only in the image type.
     */
    public void setImageView(String[] fp, LinearLayout.LayoutParams params, boolean showDot)
	{
		mBannerLayout.setImageView(fp, params);
		dotCount = fp.length;
		initMainLayout(params, showDot);
	}
	
	public void setImageView(Drawable[] fp, LinearLayout.LayoutParams params, boolean showDot)
	{
		mBannerLayout.setImageView(fp, params);
		dotCount = fp.length;
		initMainLayout(params, showDot);
	}
}
