/*
 * Shows buy and sell order and deal notices (ActiveMessage) one at a time as a strip at the top of
 * the screen. Phones use a PopupWindow, and pads use a FrameLayout added straight to the
 * WindowManager. Messages queue in dataList. Each is written into the ViewFlipper child after the
 * displayed one and flipped in, and when the slide-in animation ends a Handler schedules
 * mRunnable, which reports the head to the listener, drops it and flips to the next or closes.
 * init must run before any show call, and close tears down the window and handler, so init must
 * run again afterwards.
 */
package com.drateto.securities.message;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.utility.TPUtil;

import java.util.ArrayList;

public class ActivePopMsgBase implements IActivePopMsg {

	private Activity activity;
	private View parentView;
	private PopupWindow popWindow;
	private ViewFlipper contentView;
	/**
	 * Queue of pending messages; index 0 is the one on screen, and mRunnable removes it once its
	 * time is up.
	 */
	private ArrayList<ActiveMessage> dataList = new ArrayList<ActiveMessage>();
	private VelocityTracker velocityTracker;

	private IActivePopMsgListener activePopMsgListener;
	private WindowManager mWindowManager;
	private FrameLayout popWindowWrap;
	/**
	 * Horizontal inset in pixels derived from the screen size; the window width is a screen
	 * dimension minus this once or twice.
	 */
	private int popWindowMarginLeft;

	/**
	 * downX and downY stay fixed from ACTION_DOWN to test the click threshold, while downMoveX
	 * follows the finger so each MOVE scrolls only by the new delta.
	 */
	private int downX = 0;
	private int downY = 0;
	private int downMoveX = 0;
	private int screenWidth;

	private int defaultTextSize = 15;

	private int textLength = 20;// 要佔字數
	private float textSize = 15;// 實際設定

	/**
	 * How long, in ms, a lone message stays before mRunnable advances; the phone path may replace
	 * it from preferences when each slide-in ends.
	 */
	protected long singleDataDurationTime = 2500;
	/**
	 * Shorter delay used whenever more messages are waiting, so a backlog moves through quickly.
	 */
	private long multiDataDurationTime = 400;
	/**
	 * Delay of the latest scheduled run; mRunnable flags the message as last when it equals
	 * singleDataDurationTime, and showMsgV2 skips rescheduling when it already equals the short
	 * delay.
	 */
	private long currentDataDurationTime;

	/**
	 * Cleared once a touch moves more than 20 px in either axis and reset on each ACTION_UP, so
	 * only a near-stationary tap counts as a click.
	 */
	private boolean isClick = true;
	/**
	 * Set by a slide-out and consumed by the next mRunnable run, which copies it onto the message
	 * and clears it.
	 */
	private boolean isUserSlideOut = false;
	/**
	 * Checked at the start of mRunnable; stopRunnable clears it and each start method sets it
	 * again before posting.
	 */
	private boolean continueToRun = true;
	private boolean isPad = false;

	private Handler mHandler;
	private String customMessage;

	public ActivePopMsgBase() {
	}

	/**
	 * @return 取得手機狀態列高度
	 */
	private int getStatusBarHeight() {
		// Stays 0 when the platform has no status_bar_height dimension, so the pad window then
		// sits just 5 px from the top.
		int result = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Swipe dismissal flags the slide-out and runs mRunnable right away instead of waiting out the
	 * timer.
	 */
	private void doSlideOutViewEvent() {
		isUserSlideOut = true;
		stopRunnable();
		startRunnable();
	}

	/**
	 * The run is posted before the click flag is set, but it executes later on the same thread,
	 * sees the flag and removes the message without reporting it a second time.
	 */
	private void onClickContentView(View v) {
		stopRunnable();
		startRunnable();
		if (activePopMsgListener != null) {
			dataList.get(0).setIsUserClick(true);
			this.activePopMsgListener.onMsgClick(dataList.get(0));
		}
	}

	/**
	 * The threshold is a fifth of the screen width: on a 1080 px wide screen a drag of 216 px or
	 * more dismisses the message, and anything shorter snaps it back to scroll 0.
	 */
	private void scrollByDistanceX(View v) {
		if (v.getScrollX() >= (this.screenWidth / 5)) {
			doSlideOutViewEvent();
		} else {
			v.scrollTo(0, 0);
		}

	}

	/**
	 * With setOutsideTouchable(true), PopupWindow dismisses itself on ACTION_OUTSIDE; consuming
	 * that event keeps the strip up when the user touches elsewhere.
	 */
	private OnTouchListener popWindowTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {// 點擊出外面
				return true;
			}
			return false;
		}
	};

	/**
	 * Handles drag and tap on a content view; it always returns true so the view receives the
	 * whole gesture.
	 */
	private OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getX();
					downY = (int) event.getY();
					downMoveX = (int) event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					// Positive when the finger moves left. Once a rightward drag takes scrollX
					// below 0, later moves are ignored until ACTION_UP snaps the view back.
					int scrollDistance = (int) (downMoveX - event.getX());
					if (v.getScrollX() >= 0) {
						v.scrollBy(scrollDistance, 0);
						downMoveX = (int) event.getX();
					}
					// isClick = false : 任一方向拉動移動超過threshold
					if (Math.abs(downX - event.getX()) > 20 || Math.abs(downY - event.getY()) > 20) {
						isClick = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					// The swipe check runs before the click check; a tap leaves scrollX near 0 so
					// it only snaps back, while a swipe long enough to dismiss has already cleared
					// isClick.
					scrollByDistanceX(v);
					if (isClick) {
						onClickContentView(v);
					}
					isClick = true;
					break;
			}
			return true;
		}
	};

	/**
	 * Runs when the current message's time is up, or at once after a tap or swipe.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (continueToRun) {
				ActiveMessage message = dataList.get(0);
				// Tapped messages were already reported by onClickContentView, so they are not
				// reported again here.
				if (ActivePopMsgBase.this.activePopMsgListener != null && !message.isUserClick()) {
					// Reaching here on the long delay means nothing else was queued when it was
					// scheduled, so this message is treated as the last.
					if (currentDataDurationTime == singleDataDurationTime) {
						message.setIsLastMsg(true);
					}

					if (isUserSlideOut) {
						message.setUserSlideOut(true);
						isUserSlideOut = false;
					}

					message.setIsUserClick(false);
					ActivePopMsgBase.this.activePopMsgListener.onMsgClick(message);
				}

				// Removing the head before the next fill keeps index 0 pointing at the message now
				// being shown.
				dataList.remove(0);

				if (!dataList.isEmpty()) {
					setDataToMsgContentView(dataList.get(0));
					// The new message's slide-in end schedules the next run, so nothing is posted
					// here.
					contentView.showNext();

					// Detaches the first child and appends it at the end, so the same three
					// content views are reused in rotation.
					ActivePopMsgContentView temp = (ActivePopMsgContentView) contentView.getChildAt(0);
					contentView.removeViewAt(0);
					contentView.addView(temp);
				} else {
					// close also clears the queue and drops the window, so a later message needs
					// init again.
					close();
				}
			}

		}
	};

	/**
	 * Posts without a delay and leaves currentDataDurationTime unchanged.
	 */
	private void startRunnable() {
		continueToRun = true;
		mHandler.post(mRunnable);
	}

	private void startRunnableWithDelay(long delay) {
		// 記錄目前時長，供showMsgV2比較
		currentDataDurationTime = delay;
		continueToRun = true;
		mHandler.postDelayed(mRunnable, delay);
	}

	/**
	 * For a portrait 1080x1920 display: margin round(1080/320*5)=17, width 1080-34=1046, height
	 * round(1920/568*46)=155. Phone landscape bases the width on screenHeight, the shorter side,
	 * so the strip keeps its portrait width.
	 */
	private void setPopWindowSize() {
		this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
		if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.popWindowMarginLeft = Math.round((this.screenWidth / 320f) * 5);
			this.popWindow.setWidth(this.screenWidth - this.popWindowMarginLeft * 2);
			this.popWindow.setHeight(Math.round((screenHeight / 568f) * 46));
		} else if(this.isPad){
			this.popWindowMarginLeft = Math.round((this.screenWidth / 320f) * 5);
			this.popWindow.setWidth(this.screenWidth - this.popWindowMarginLeft * 1);
			this.popWindow.setHeight(Math.round((screenHeight / 568f) * 65));
		}else{
			this.popWindowMarginLeft = Math.round((screenHeight / 320f) * 5);
			this.popWindow.setWidth(screenHeight - this.popWindowMarginLeft * 2);
			this.popWindow.setHeight(Math.round((screenHeight / 568f) * 46));
		}
	}

	/**
	 * Detaches the pad window and nulls the wrapper so the next pad init builds a fresh one; the
	 * window manager is looked up here if no show call has fetched it yet.
	 */
	public void removeViewOnRotate() {
		if (this.contentView != null) {
			this.contentView.clearAnimation();
		}

		if (this.popWindowWrap != null) {
			if(mWindowManager==null)
				mWindowManager = (WindowManager) this.activity.getSystemService(this.activity.WINDOW_SERVICE);
			mWindowManager.removeView(this.popWindowWrap);
			this.popWindowWrap = null;
		}

	}

	/**
	 * Clearing the listener lets setActivePopMsgListener accept a new one, since it ignores calls
	 * while one is set.
	 */
	public void removeListenerOnRotate() {
		if (this.activePopMsgListener != null) {
			this.activePopMsgListener = null;
		}
	}

	public void init(Activity activity, View parentView) {
		init(activity, parentView, 0);
	}

	public void init(Activity activity, View parentView, boolean isPad) {
		this.isPad = isPad;
		init(activity, parentView, 0);
	}

	/**
	 * Each branch runs only when its window does not exist yet, so repeated calls do nothing until
	 * close or removeViewOnRotate clears it. isPad must be set beforehand through the boolean
	 * overload.
	 */
	public void init(final Activity activity, View parentView, int backColor) {
		if (this.popWindow == null && !this.isPad) {
			this.activity = activity;
			this.parentView = parentView;

			mHandler = new Handler();

			this.contentView = (ViewFlipper) LayoutInflater.from(activity).inflate(R.layout.active_pop_msg_view,
					null);
			this.contentView.setBackgroundResource(0);
			this.contentView.setBackgroundColor(Color.TRANSPARENT);
			this.contentView.removeAllViews();
			this.contentView.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_right));
			this.contentView.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_left));
			this.contentView.setFlipInterval((int) singleDataDurationTime);
			this.contentView.getInAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// Each slide-in end cancels any pending run and reschedules it: with the short
				// delay if others are waiting, otherwise with the single-message time.
				@Override
				public void onAnimationEnd(Animation animation) {
					stopRunnable();
					// When the account setting asks for it, the single-message time is reread from
					// preferences on every slide-in, defaulting to 2000 ms; a non-numeric stored
					// value makes Integer.parseInt throw.
					if (ACCInfo.getInstance().getManualActivePopMsgDurationSystem()) {
						SharePreferenceManager sharePref = new SharePreferenceManager(activity);
						sharePref.loadPreference();

						singleDataDurationTime = Integer.parseInt(sharePref.getString(
								"ActivePopMsgDurationSystem", "2000"));
					}
					if (dataList.size() > 1) {
						startRunnableWithDelay(multiDataDurationTime);
					} else {
						startRunnableWithDelay(singleDataDurationTime);
					}
				}
			});

			this.popWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.popWindow.setAnimationStyle(R.style.ActivePopMsg_Animation_RightIn_LeftOut);

			setPopWindowSize();

			this.popWindow.setFocusable(false);
			this.popWindow.setOutsideTouchable(true);
			this.popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			this.popWindow.setTouchInterceptor(this.popWindowTouchListener);

			// Three reusable children; setDataToMsgContentView writes into the one after the
			// displayed child.
			for (int i = 0; i < 3; ++i) {
				ActivePopMsgContentView view = new ActivePopMsgContentView(activity, false);

				this.contentView.addView(view);
			}

			this.textSize = TPUtil.getRatioWidth(activity, defaultTextSize);

		} else if (popWindowWrap == null && this.isPad) {
			this.activity = activity;
			this.parentView = parentView;

			this.contentView = (ViewFlipper) LayoutInflater.from(activity).inflate(R.layout.active_pop_msg_view,
					null);
			this.contentView.setBackgroundResource(0);
			this.contentView.setBackgroundColor(Color.TRANSPARENT);
			this.contentView.removeAllViews();
			this.contentView.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_right));
			this.contentView.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_left));
			this.contentView.setFlipInterval((int) singleDataDurationTime);
			this.contentView.getInAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					stopRunnable();
					if (dataList.size() > 1) {
						startRunnableWithDelay(multiDataDurationTime);
					} else {
						startRunnableWithDelay(singleDataDurationTime);
					}
				}
			});

			for (int i = 0; i < 3; ++i) {
				ActivePopMsgContentView view = new ActivePopMsgContentView(activity, true);
				this.contentView.addView(view);
			}

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < textLength; ++i) {
				sb.append("難");
			}
			this.textSize = TPUtil.getRatioWidth(activity, defaultTextSize);

			popWindowWrap = new FrameLayout(activity);
			WindowManager.LayoutParams wp = new WindowManager.LayoutParams();

			// Top gravity with y set to the status bar height plus 5 px puts the strip just below
			// the status bar.
			wp.gravity = Gravity.TOP;

			// NOT_TOUCH_MODAL lets touches outside the strip reach the activity, and NOT_FOCUSABLE
			// keeps key input with the activity.
			wp.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

			this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;

			// Portrait uses the same numbers as the phone popup. In landscape the pad strip
			// subtracts a single margin and uses 65 height units; for example, 1920x1200 gives
			// margin 30, width 1890 and height round(1200/568*65)=137.
			if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.popWindowMarginLeft = Math.round((this.screenWidth / 320f) * 5);
				wp.width = this.screenWidth - this.popWindowMarginLeft * 2;
				wp.height = Math.round((screenHeight / 568f) * 46);
			} else {
				this.popWindowMarginLeft = Math.round((this.screenWidth / 320f) * 5);
				wp.width = this.screenWidth - this.popWindowMarginLeft * 1;
				wp.height = Math.round((screenHeight / 568f) * 65);
			}

			wp.format = PixelFormat.TRANSLUCENT;

			wp.type = WindowManager.LayoutParams.TYPE_APPLICATION;

			wp.y = getStatusBarHeight() + 5;

			wp.windowAnimations = R.style.ActivePopMsg_Animation_RightIn_LeftOut;

			popWindowWrap.setLayoutParams(wp);
			popWindowWrap.addView(this.contentView);

			// The handler is recreated here because close nulls it.
			if (mHandler == null)
				mHandler = new Handler();

		}
	}

	/**
	 * Passing null adds nothing and shows the queued head again.
	 */
	@Override
	public void showMsgPad(ActiveMessage data) {// show pad

		// 視窗尚未加入時，加入WindowManager
		if (this.popWindowWrap != null && this.popWindowWrap.getParent() == null) {

			mWindowManager = (WindowManager) this.activity.getSystemService(this.activity.WINDOW_SERVICE);
			// If addView fails, the wrapper is removed and added once more; a second failure
			// propagates.
			try {
				mWindowManager.addView(this.popWindowWrap, this.popWindowWrap.getLayoutParams());
			} catch (Exception e) {

				mWindowManager.removeView(this.popWindowWrap);
				mWindowManager.addView(this.popWindowWrap, this.popWindowWrap.getLayoutParams());
			}
		}

		if (data != null) {
			this.dataList.add(data);
		}

		if (!this.dataList.isEmpty()) {
			// With a backlog the queue is rescheduled on the short delay; a new message is only
			// appended here and appears when the current one is advanced.
			if (this.dataList.size() > 1) {

				if (data == null) {
					setDataToMsgContentView(this.dataList.get(0));
					this.contentView.showNext();
				}
				stopRunnable();
				startRunnableWithDelay(this.multiDataDurationTime);
			} else {
				if (this.dataList.size() == 1) {
					if (data == null) {
						setDataToMsgContentView(this.dataList.get(0));
					} else {
						setDataToMsgContentView(data);
					}
					this.contentView.showNext();
				} else {
					close();
				}
			}
		}
	}

	/**
	 * Phone counterpart of showMsgPad: the first message is filled and flipped in, and later ones
	 * only shorten the wait.
	 */
	@Override
	public void showMsgV2(ActiveMessage data) {
		if (!isShowing()) {
			this.popWindow.showAtLocation(this.parentView, Gravity.TOP, 0, 0);
		}

		this.dataList.add(data);

		if (this.dataList.size() > 1) {
			// Skipping when the short delay is already scheduled keeps each new arrival from
			// pushing the current message's exit further back.
			if (currentDataDurationTime != multiDataDurationTime) {// 時長不同時才重新排程
				stopRunnable();
				startRunnableWithDelay(this.multiDataDurationTime);
			}

		} else if (this.dataList.size() == 1) {
			setDataToMsgContentView(data);
			this.contentView.showNext();
		}
	}

	/**
	 * Fills the child after the displayed one, which the following showNext brings in. Scroll is
	 * reset because a recycled view may still be offset from an earlier swipe. Deals are labelled
	 * 成 and orders 委, and the background is picked by buy or sell and by order or deal, otherwise
	 * staying on the default drawable.
	 */
	private void setDataToMsgContentView(ActiveMessage msg) {
		ActivePopMsgContentView contentView = (ActivePopMsgContentView) this.contentView
				.getChildAt(this.contentView.getDisplayedChild() + 1);
		contentView.scrollTo(0, 0);
		contentView.setTextSize(this.textSize);
		contentView.setMsgTextLength(this.textLength);
		contentView.setMsgText(msg.message);
		contentView.setMarketType(msg.marketType);
		contentView.setBS(msg.BS);
		if (msg.isDeal()) {
			contentView.setOrderType(msg.type, "成");
		} else if (msg.isOrder()) {
			contentView.setOrderType(msg.type, "委");
		}
		contentView.setBackgroundRes(R.drawable.active_pop_msg_default);
		if (msg.isBuy()) {
			if (msg.isOrder()) {
				contentView.setBackgroundRes(R.drawable.active_pop_msg_buy_order);
			} else if (msg.isDeal()) {
				contentView.setBackgroundRes(R.drawable.active_pop_msg_buy_deal);
			}
		} else if (msg.isSell()) {
			if (msg.isOrder()) {
				contentView.setBackgroundRes(R.drawable.active_pop_msg_sell_order);
			} else if (msg.isDeal()) {
				contentView.setBackgroundRes(R.drawable.active_pop_msg_sell_deal);
			}
		}

		contentView.setOnTouchListener(touchListener);
		contentView.setActiveMessage(msg);
	}

	/**
	 * Appends every element to the queue; only when the queue is null does it adopt the caller's
	 * list itself, so later changes to either list show in both.
	 */
	public void setActiveMessageArray(ArrayList<ActiveMessage> data) {
		if (this.dataList != null) {
			for (int i = 0, size = data.size(); i < size; i++) {
				this.dataList.add(data.get(i));
			}
		} else {
			this.dataList = data;
		}
	}

	/**
	 * Returns the live queue, not a copy.
	 */
	public ArrayList<ActiveMessage> getActMsgData() {
		return this.dataList;
	}

	public void clearDataList() {
		if (this.dataList != null) {
			this.dataList.clear();
		}
	}

	/**
	 * Clears queued messages, the flipper and the handler, so init and a show call are needed
	 * before messages can appear again.
	 */
	public void close() {
		stopRunnable();
		isUserSlideOut = false;
		dataList.clear();// 強制關閉時，清空跳窗資料
		contentView = null;

		if (this.isPad) {

			try {
				if (this.popWindowWrap != null) {
					mWindowManager.removeView(this.popWindowWrap);
					this.popWindowWrap = null;
				}
			} catch (Exception e) {
				if (this.popWindowWrap != null) {
					this.popWindowWrap = null;
				}
			}

		} else {
			this.popWindow.dismiss();
			this.popWindow = null;
		}

		customMessage = null;
		mHandler = null;
	}

	/**
	 * Reads the phone popup, so init must have run since the last close.
	 */
	public boolean isShowing() {
		return this.popWindow.isShowing();
	}

	@Override
	public void setAnimationStyle(int style) {
		this.popWindow.setAnimationStyle(style);
	}

	/**
	 * Keeps the first listener; later calls are ignored until removeListenerOnRotate clears it.
	 */
	public void setActivePopMsgListener(IActivePopMsgListener activePopMsgListener) {
		if (this.activePopMsgListener == null)
			this.activePopMsgListener = activePopMsgListener;
	}

	/**
	 * Cancels any pending run; the handler check covers calls made after close.
	 */
	public void stopRunnable() {
		this.continueToRun = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(this.mRunnable);
		}
	}

	public boolean hasDataInQueue() {
		return (dataList != null) && (!dataList.isEmpty());
	}

	/**
	 * Only stored here; close resets it to null.
	 */
	@Override
	public void setMsg(String msg) {
		customMessage = msg;
	}
}
