/*
 * Resizes the activity's content view so its lower part stays visible when the soft keyboard
 * opens. The constructor caches the first child of the content frame and its layout params.
 * register() attaches a global-layout listener. On each layout pass, the listener records the
 * child's original height once and then calls possiblyResizeChildOfContent(). That method shrinks
 * or restores the child's height based on the visible window frame.
 */
package com.drateto.trade;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class WebKeyboardInput {
	private Activity activity;
	private View mChildOfContent;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;
	/**
	 * Guards the one-time capture of contentHeight on the first layout pass, before any resizing
	 * has happened.
	 */
	private boolean isfirst = true;
	private MyGlobalLayoutListener listener;
	private int contentHeight;
	private int statusBarHeight;
	
	public WebKeyboardInput(Activity activity){
		// Reads the platform's status bar dimension by resource name; it is added back when the
		// keyboard shrinks the content.
		int resourceID = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		this.statusBarHeight = activity.getResources().getDimensionPixelSize(resourceID);
		
		this.activity = activity;
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		this.mChildOfContent = content.getChildAt(0);
		this.listener = new MyGlobalLayoutListener();
		
		// The cast requires the content frame's first child to use FrameLayout params; height
		// changes are written straight into this object.
		this.frameLayoutParams =  (FrameLayout.LayoutParams)mChildOfContent.getLayoutParams();
	}
	
	  private int computeUsableHeight() {  
	        Rect r = new Rect();  
	        mChildOfContent.getWindowVisibleDisplayFrame(r);  
	        return (r.bottom - r.top);
	    }

		private void possiblyResizeChildOfContent() {
			int usableHeightNow = this.computeUsableHeight();
			// usableHeightPrevious starts at 0, so the first layout pass always resizes; later
			// passes only act when the visible height changes.
			if (usableHeightNow != this.usableHeightPrevious) {
				int usableHeightSansKeyboard = this.mChildOfContent
						.getRootView().getHeight();
				int heightDifference = usableHeightSansKeyboard - usableHeightNow;
				// The keyboard is assumed open when more than a quarter of the root height is
				// hidden. Example: root 1920, visible 1100 gives difference 820 > 480, so height
				// becomes 1100 plus the status bar height.
				if (heightDifference > (usableHeightSansKeyboard / 4)) {
					// keyboard probably just became visible
					this.frameLayoutParams.height = usableHeightSansKeyboard
							- heightDifference+this.statusBarHeight;
				} else {
					// keyboard probably just became hidden
					this.frameLayoutParams.height = this.contentHeight;
				}
				// Without requestLayout the changed params would not be applied until some other
				// layout happened.
				this.mChildOfContent.requestLayout();
				this.usableHeightPrevious = usableHeightNow;
			}
		}
	  
	  /**
	   * register() and unRegister() must use the same listener instance, which is created once in
	   * the constructor.
	   */
	  public void register(){
		  this.mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	  }
	  
	  public void unRegister(){
		  this.mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	  }
	  
	  class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

		@Override
		public void onGlobalLayout() {
			if( isfirst ){
				// remember the original content height on the first layout pass
				contentHeight =mChildOfContent.getHeight();
				isfirst = false ;
            }  
			possiblyResizeChildOfContent();
		}
		  
	  }
	  
	  
}
