package com.drateto.function.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.object.CrossExchangeProductRow;

/**
 * Row helpers of the quote lists: the K bar or the trial-match layout, the in/out volume bar, the
 * day-trade and state icons, the delay bubble of delayed HK/US quotes and the underline that marks
 * an updated row.
 *
 * Product status bits (STKItem.productStatus, oddIntraProductStatus for odd lots): 0x80 day trade
 * (buy first) allowed, 0x200 day trade selling first allowed, 0x100 trial matching (試撮).
 */
public class FinanceListUtility {

	public static final long STATUS_DAY_TRADE = 0x80;
	public static final long STATUS_DAY_TRADE_SELL_FIRST = 0x200;
	public static final long STATUS_TRIAL_MATCH = 0x100;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static long status(STKItem item, boolean oddLot)
	{
		String value = item == null ? null : (oddLot ? item.oddIntraProductStatus : item.productStatus);
		if (value == null || value.length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isTrialMatch(STKItem item, boolean oddLot)
	{
		return (status(item, oddLot) & STATUS_TRIAL_MATCH) != 0;
	}

	/** The day-trade icon of a status, 0 when day trading is not allowed. */
	private static int dayTradeIcon(long status)
	{
		if ((status & STATUS_DAY_TRADE) == 0) {
			return 0;
		}
		return (status & STATUS_DAY_TRADE_SELL_FIRST) != 0 ? R.drawable.ic_daytrade_both : R.drawable.ic_daytrade;
	}

	public static void setupInOutBar(Context context, InOutBar inOutBar, STKItem item)
	{
		setupInOutBar(context, inOutBar, item, false);
	}

	public static void setupInOutBar(Context context, InOutBar inOutBar, STKItem item, boolean oddLot)
	{
		if (inOutBar == null) {
			return;
		}
		inOutBar.setStkItem(item, oddLot);
		inOutBar.invalidate();
	}

	/** The K bar, or during trial matching the trial-match layout in its place. */
	public static void setupKBar_BeforeMatch(Context context, STKItem item, KBar kBar, LinearLayout beforeMatch)
	{
		setupKBar_BeforeMatch(context, item, kBar, beforeMatch, false);
	}

	public static void setupKBar_BeforeMatch(Context context, STKItem item, KBar kBar, LinearLayout beforeMatch, boolean oddLot)
	{
		if (isTrialMatch(item, oddLot)) {
			kBar.setVisibility(View.GONE);
			if (beforeMatch != null) {
				beforeMatch.setVisibility(View.VISIBLE);
			}
		} else {
			if (beforeMatch != null) {
				beforeMatch.setVisibility(View.GONE);
			}
			kBar.setVisibility(View.VISIBLE);
			kBar.setStkItem(item, oddLot);
			kBar.invalidate();
		}
	}

	/**
	 * The row's state: K bar or trial-match layout, the texts dimmed during trial matching, and the
	 * day-trade icon.
	 */
	public static void setProductState(Context context, STKItem item, KBar kBar, LinearLayout beforeMatch, View nameView,
			View subView1, View subView2, ImageView stateImage)
	{
		setProductState(context, item, kBar, beforeMatch, nameView, subView1, subView2, stateImage, false);
	}

	public static void setProductState(Context context, STKItem item, KBar kBar, LinearLayout beforeMatch, View nameView,
			View subView1, View subView2, ImageView stateImage, boolean oddLot)
	{
		setupKBar_BeforeMatch(context, item, kBar, beforeMatch, oddLot);
		float alpha = isTrialMatch(item, oddLot) ? 0.6f : 1f;
		for (View v : new View[] { nameView, subView1, subView2 }) {
			if (v != null) {
				v.setAlpha(alpha);
			}
		}
		setIcon(stateImage, dayTradeIcon(status(item, oddLot)));
	}

	/**
	 * The trial-match hint of the stock detail (productStatus of the shown stock): its text, and
	 * whether it is to be shown.
	 */
	public static boolean setProductState(Context context, String productStatus, TextView hint)
	{
		STKItem item = new STKItem();
		item.productStatus = productStatus;
		boolean trial = isTrialMatch(item, false);
		if (trial && hint != null) {
			hint.setText(CommonUtility.getMessageProperties(context).getProperty("TRIAL_MATCH_HINT", "試撮"));
		}
		return trial;
	}

	/**
	 * The state icons of a row: the day-trade icon on the first image, the trial-match icon on the
	 * second, and, when the description tag is on, the state description on the first sub text.
	 */
	public static void setProductStateIcon(Context context, STKItem item, View nameView, View subView1, View subView2,
			ImageView image1, ImageView image2, boolean descriptionTag)
	{
		setProductStateIcon(context, item, nameView, subView1, subView2, image1, image2, descriptionTag, false);
	}

	public static void setProductStateIcon(Context context, STKItem item, View nameView, View subView1, View subView2,
			ImageView image1, ImageView image2, boolean descriptionTag, boolean oddLot)
	{
		long status = status(item, oddLot);
		setIcon(image1, dayTradeIcon(status));
		setIcon(image2, (status & STATUS_TRIAL_MATCH) != 0 ? R.drawable.ic_trial_match : 0);
		if (subView1 instanceof TextView) {
			if (descriptionTag) {
				((TextView) subView1).setText(Utility.getDescriptionText(item, CommonUtility.getConfigProperties(context)));
			} else {
				((TextView) subView1).setText("");
			}
		}
	}

	/** The day-trade icon of the stock detail. */
	public static void setDaytrade_icon(STKItem item, ImageView icon)
	{
		setIcon(icon, dayTradeIcon(status(item, false)));
	}

	/** The grid cell: state text colour, K bar and day-trade icon. */
	public static void setkBar_Daytrade(Context context, STKItem item, LinearLayout stateLayout, KBar kBar, ImageView dayTradeIcon)
	{
		setupKBar_BeforeMatch(context, item, kBar, null, false);
		if (stateLayout != null) {
			stateLayout.setAlpha(isTrialMatch(item, false) ? 0.6f : 1f);
		}
		setDaytrade_icon(item, dayTradeIcon);
	}

	/**
	 * Shows the delay bubble of a delayed HK / US quote for the given time, then hides it.
	 */
	public static void doHKUSDelayAnimation(STKItem item, final TextView bubble, String text, int milliseconds)
	{
		if (bubble == null) {
			return;
		}
		if (!CommonInfo.isDelayItem(item)) {
			bubble.setVisibility(View.GONE);
			return;
		}
		bubble.setText(text);
		bubble.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bubble.setVisibility(View.GONE);
			}
		}, milliseconds);
	}

	/**
	 * The underline of an updated row: shown while the row's last push is younger than the given
	 * time, then hidden; the row's update mark is cleared.
	 */
	public static void doUnderLineAnimation(final CrossExchangeProductRow row, final View line, int milliseconds)
	{
		if (line == null) {
			return;
		}
		if (row.isUpdate) {
			row.isUpdate = false;
			row.lastPushTime = System.currentTimeMillis();
		}
		handler.removeCallbacksAndMessages(line);
		long left = milliseconds - (System.currentTimeMillis() - row.lastPushTime);
		if (left <= 0) {
			line.setVisibility(View.INVISIBLE);
			return;
		}
		line.setVisibility(View.VISIBLE);
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				line.setVisibility(View.INVISIBLE);
			}
		}, line, SystemClock.uptimeMillis() + left);
	}

	private static void setIcon(ImageView image, int resId)
	{
		if (image == null) {
			return;
		}
		if (resId == 0) {
			image.setVisibility(View.GONE);
		} else {
			image.setImageResource(resId);
			image.setVisibility(View.VISIBLE);
		}
	}
}
