/*
 * Holds the window-manager, layout, display and touch-tracking state for a floating image button
 * that belongs to an activity. The touch listener hands each event it receives to onTouchEvent and
 * returns true, so the view consumes the event.
 */
package com.drateto.function.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class VideoButtonWM {
  private WindowManager wm = null;
  private WindowManager.LayoutParams wmParams = null;
  private static ImageView IBView;
  private ActivityManager mActivityManager = null;
  /**
   * These sizes are static, so every VideoButtonWM instance shares one width and height, each
   * starting at 128.
   */
  private static int VIEW_WIDTH = 128, VIEW_HEIGHT = 128;
  private int px, py, paramX, paramY;
  private long startTime = 0;
  private Display currentDisplay;
  private Activity act;

  public VideoButtonWM(Activity act) {
    
  }

  public void SetButtonEnable(boolean enable){

  }
  
  
  public void init() {

  }

  public void showLayoutView() {
    
  }

  public void ClearWindows(){

  }
  
  private void getView() {

  }

  private void ShowVideo(){

  }
  
  private void initWindow() {


  }

  private View.OnTouchListener touch = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      onTouchEvent(event);
      // Returning true no matter what onTouchEvent returns keeps the rest of the gesture coming to
      // this listener.
      return true;
    }
  };

  private boolean onTouchEvent(MotionEvent event) {
    return true;
  }

  /**
   * The no-argument Handler binds to the looper of the thread that builds this object, so it
   * should be built on a looper thread such as the UI thread.
   */
  private Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
		}
	};

  private void listenActivity(){
		// Each call starts a fresh thread.
		new Thread(){
	 		public void run(){
	 		}
		}.start();
  }
}
