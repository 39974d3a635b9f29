/*
 * Shows a list of subscription offerings fetched over the "S" connection, with a title bar and an
 * alert-setting button that subclasses build in inflateContent. sendTelegram sends the request and
 * queryTW receives the reply on a network callback. The parsed result is posted to handler, which
 * replaces totalData, toggles the alert button and refreshes the ListView. ItemAdapter reads
 * totalData on every getView and turns row taps into account-detail, detail or order-menu actions.
 * A request goes out from onActivityCreated when no data is held and the channel is connected, and
 * again whenever onNetworkStatus reports status 0.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;
import com.drateto.widget.utility.DialogUtility;

public abstract class BaseSubscriptionPrefecture extends BaseFragment {

	private final String TAG = "BaseSubscriptionPrefecture";
	private final boolean DEBUG = false;
	protected View contentView;
	private ItemAdapter adapter;
	private ListView listView;
	private SubscriptionPrefectureData totalData;
	/**
	 * Only message code handled by handler; a message carries the parsed
	 * SubscriptionPrefectureData in obj.
	 */
	private final int UPDATE_DATA = 0;
	/**
	 * Code-to-name map passed to the alert screen; created once and reused, so entries from
	 * earlier clicks stay in it.
	 */
	private Bundle stkNames;
	protected View titleView;
	protected View actionBarView;
	protected View backButton;
	protected View alertSettingButton;
	/**
	 * Stays null unless onCreate finds "MENU_I29" in the configured menu codes.
	 */
	private String titleText;

	/**
	 * Does nothing unless the activity is a TradeMainActivity and purchaseCode is non-empty; row
	 * taps call this only after a non-null purchase code was found.
	 */
	public static void forwardAccountDetail(Activity currentActivity, String purchaseCode) {
		if(currentActivity instanceof TradeMainActivity && !TextUtils.isEmpty(purchaseCode)) {
			((TradeMainActivity) currentActivity).forwardAccountDetail("MENU_I29", 100179, purchaseCode);
		}
	}

	/**
	 * Built with the one-argument constructor, so it binds to the looper of the thread that
	 * creates the fragment; results posted here are applied on that thread rather than on the
	 * network callback thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case UPDATE_DATA:

					// Replaces totalData outright with the parsed object, so any instance created
					// earlier in queryTW or sendTelegram is discarded here.
					totalData = (SubscriptionPrefectureData) msg.obj;

					// Enables the alert button only when there is at least one item; an empty or
					// null result disables it.
					alertSettingButton.setEnabled(totalData != null && totalData.count != 0);
					adapter.notifyDataSetChanged();

					return true;
			}

			return false;
		}
	});

	/**
	 * Network reply handler; it runs off the UI path, so it only parses and hands the result to
	 * handler instead of touching views.
	 */
	private ICallback queryTW = new ICallback() {

		public void callback(TelegramData oTelegramData) {
			eventCallback.dismissProgressDialog();

			// A reply counts as success only when both the gateway code and the peter code are 0;
			// any other pair shows the server's message and leaves totalData unchanged.
			if (oTelegramData.gatewayCode == 0 && oTelegramData.peterCode == 0) {
				if (totalData == null) {
					totalData = new SubscriptionPrefectureData();
				}

				SubscriptionPrefectureData temp = ParserTelegram.parseFQS(new String(oTelegramData.content));
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_DATA;
				msg.obj = temp;
				handler.sendMessage(msg);

			} else {
				ToastUtility.showMessage(activity, oTelegramData.message);
			}
		}

		public void callbackTimeout() {
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			eventCallback.dismissProgressDialog();
		}
	};

	/**
	 * Shows the progress dialog first; queryTW or callbackTimeout dismisses it when a reply or
	 * timeout arrives.
	 */
	private void sendTelegram() {
		// 顯示進度提示框
		eventCallback.showProgressDialog();

		// 啟動"發送電文"網路連線
		int response = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFQS(), queryTW);

		// A negative return means the send failed at once and no callback will come, so the dialog
		// is dismissed here and count is forced to 0 so getCount reports no rows on the next
		// refresh.
		if (response < 0) {
			if (totalData == null) {
				totalData = new SubscriptionPrefectureData();
			}
			totalData.count = 0;
			ToastUtility.showMessage(activity, (getErrorMessage(response)));
			eventCallback.dismissProgressDialog();
		}
	}

	/**
	 * Must assign titleView, actionBarView and alertSettingButton, which onCreateView uses
	 * straight after this call; alertSettingButton must be an ImageButton.
	 */
	protected abstract void inflateContent(LayoutInflater inflater, ViewGroup container);

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Skips the request when data is already held, e.g. when the view is rebuilt; if the
		// channel is not yet connected, onNetworkStatus sends it later.
		if (totalData == null && NetworkManager.getInstance().isConnect("S")) {
			sendTelegram();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MENU_Code and MENU_Name are parallel comma lists: with MENU_Code "A,MENU_I29" and
		// MENU_Name "X,Y", the match is at index 1 and titleText becomes "Y".
		String menuCode = CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Code");
		try {
			if (!TextUtils.isEmpty(menuCode)) {
				String[] menuArray = menuCode.split(",");
				String[] menuArrayName;
				int index = 0;
				for (String item : menuArray) {
					if (menuArray[index].equals("MENU_I29")) {
						menuArrayName = CommonUtility.getConfigProperties(getContext())
								.getProperty("MENU_Name").split(",");
						titleText = menuArrayName[index];
						break;
					}
					index++;
				}
			}
		} catch (Exception e) {
			// A missing MENU_Name or a name list shorter than the code list throws here; the
			// exception is printed and titleText keeps its previous value.
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView so the base fragment sees the custom-title flag when it
		// builds its own view.
		useCustomTitle = true;
		super.onCreateView(inflater, container, savedInstanceState);

		inflateContent(inflater, container);
		((ImageButton) alertSettingButton).setImageResource(R.drawable.btn_menu_alert_setting_normal_v2);
		// Colour 0 is fully transparent, leaving only the image visible.
		alertSettingButton.setBackgroundColor(0);
		alertSettingButton.setContentDescription("\u7533\u8cfc\u9b27\u9418");
		// Same rule as in handler: the button is enabled only when data with a non-zero count is
		// already held, so a click always finds totalData non-null.
		if (totalData != null && totalData.count != 0) {
			alertSettingButton.setEnabled(true);
		} else alertSettingButton.setEnabled(false);

		alertSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "SubscriptionPrefectureAlert");
				Bundle config = new Bundle();
				if (stkNames == null) {
					stkNames = new Bundle();
				}

				// Adds every current code/name pair to the shared stkNames bundle; codes from an
				// earlier list are kept.
				for (int i = 0; i < totalData.count; i++) {
					stkNames.putString(totalData.data.get(i).code, totalData.data.get(i).name);
				}
				config.putBundle("stkNames", stkNames);
				bundle.putBundle("Config", config);

				eventCallback.doFunctionEvent(bundle);
			}
		});

		// titleView is a plain TextView in showMode 3 and a DratetoTextView otherwise; the trade
		// title below casts the same way.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			((TextView) titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
			((TextView) titleView).setText(messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
		} else {
			((DratetoTextView) titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
			((DratetoTextView) titleView).setText(messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
		}
		//若委託情況下使用設定檔中的選單名稱作為標題
		if(CommonInfo.isTrade && !TextUtils.isEmpty(titleText)){
			// In trade mode, the configured menu name replaces the message-property title set just
			// above.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) ((TextView) titleView).setText(titleText);
			else ((DratetoTextView) titleView).setText(titleText);
		}

		// Replaces the standard action bar title with the custom view supplied by the subclass.
		getFragmentActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getFragmentActionBar().setCustomView(actionBarView);

		// inflate content
		contentView = inflater.inflate(R.layout.fragment_subscription_prefecture, null);
		contentView.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

		// The adapter is created here, before any parse result can reach handler, which calls
		// notifyDataSetChanged on it.
		listView = (ListView) contentView.findViewById(R.id.listview);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
		listView.setCacheColorHint(Color.TRANSPARENT);

		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the dialog in case a request is still pending when the view goes away.
		eventCallback.dismissProgressDialog();
		// Drops any queued UPDATE_DATA message so a result that arrives late is not applied after
		// the view is torn down.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// totalData is not saved; a recreated fragment starts with null data and requests again
		// from onActivityCreated.
		super.onSaveInstanceState(outState);
	}

	private void showSimpleAlertDialog(final String message) {
		// Posts to the UI thread so it can be called from network callbacks.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, message).show();
			}
		});
	}

	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		// Status 0 resends the request; any other status only clears the progress dialog.
		if (status.status == 0) {
			sendTelegram();
		} else eventCallback.dismissProgressDialog();
	}

	/**
	 * Builds one row per entry of totalData.data, using the first count entries.
	 */
	private class ItemAdapter extends BaseAdapter {

		/**
		 * Touch coordinates are adapter fields, so all rows share them; each gesture overwrites
		 * the values from the one before.
		 */
		private int downX = 0;
		private int downY = 0;
		private int upX = 0;
		private int upY = 0;
		/**
		 * Text size in ratio units, converted by UICalculator.getRatioWidth for the body lines of
		 * each row.
		 */
		private int contentTextSize = 14;

		@Override
		public int getCount() {
			return   (totalData != null) ? totalData.count : 0;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {

			ViewHolder holder;
			View view;

			// New rows are inflated and sized once and their child views are cached in a
			// ViewHolder; recycled rows reuse that holder from the tag.
			if(v == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = activity.getLayoutInflater();

				view = inflater.inflate(R.layout.item_subscription_prefecture, parent, false);
				holder.headLayout = (LinearLayout) view.findViewById(R.id.head);
				holder.contentLayout = (RelativeLayout) view.findViewById(R.id.content);
				holder.headImage = (ImageView) view.findViewById(R.id.head_img);
				holder.headImage.setBackgroundResource(R.drawable.subscription_head_icon);
				holder.headImage.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
				holder.headImage.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
				holder.codeText = (TextView) view.findViewById(R.id.head_code);
				holder.nameText = (TextView) view.findViewById(R.id.head_name);
				holder.sellPriceText = (TextView) view.findViewById(R.id.head_buy_price);

				holder.calendarView = (SubscriptionCalendarView) view.findViewById(R.id.calendar);
				holder.canBuyCountText = (TextView) view.findViewById(R.id.canBuyCount);
				holder.differenceText = (TextView) view.findViewById(R.id.range);
				holder.dealText = (TextView) view.findViewById(R.id.nowPrice);
				holder.totalSellText = (TextView) view.findViewById(R.id.sellTotal);

				holder.premiumPieView = (SubscriptionCirclePieView) view.findViewById(R.id.circle_pie);
				holder.premiumPieView.setCircleSize((int) UICalculator.getRatioWidth(activity, 47), (int) UICalculator.getRatioWidth(activity, 47));

				holder.arrowImage = (ImageView) view.findViewById(R.id.arrow);
				holder.arrowImage.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
				holder.arrowImage.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);

				holder.buyText = (TextView) view.findViewById(R.id.buy);
				holder.buyIcon = (ImageView) view.findViewById(R.id.buy_icon);
				holder.buyIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 14);
				holder.buyIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 14);
				holder.buyLayout = (LinearLayout) view.findViewById(R.id.buy_layout);
				// Width fits four 14-unit widths plus three 5-unit gaps (56 + 15 = 71 units);
				// height is 14 units plus two 5-unit gaps, 24 units.
				holder.buyLayout.getLayoutParams().width = (int) (UICalculator.getRatioWidth(activity, 14) * 4 + UICalculator.getRatioWidth(activity, 5) * 3);
				holder.buyLayout.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 14) + UICalculator.getRatioWidth(activity, 5) * 2);

				view.setTag(holder);

			} else {
				holder = (ViewHolder)v.getTag();
				view = v;
			}

			// Recycled rows still show the previous entry, so every field is cleared before the
			// new values are set.
			holder.codeText.setText("");
			holder.nameText.setText("");
			holder.sellPriceText.setText("");
			holder.canBuyCountText.setText("");
			holder.differenceText.setText("");
			holder.dealText.setText("");
			holder.totalSellText.setText("");
			holder.buyText.setText("");
			holder.buyLayout.setBackgroundColor(Color.TRANSPARENT);
			holder.buyIcon.setImageResource(0);
			holder.calendarView.setCalendarText("");

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true on ACTION_DOWN is what makes the view receive the matching
					// ACTION_UP.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						downX = (int)event.getX();
						downY = (int)event.getY();

						return true;
					} else if(MotionEvent.ACTION_UP == event.getAction()) {
						upX = (int)event.getX();
						upY = (int)event.getY();

						// Horizontal movement of more than 5 ratio units counts as a swipe and is
						// passed on unhandled; vertical movement is not checked.
						if(Math.abs(upX - downX) > UICalculator.getRatioWidth(activity, 5)) {
							return false;
						} else {
							// Taps on the left half of the screen try the account path first; taps
							// on the right half always open the detail event.
							if (upX <= UICalculator.getWidth(activity) / 2) {

								// The purchase code depends on the row's status; with no account
								// logged in it is null and the tap falls through to the detail
								// event.
								String purchaseCode = (TradeImpl.account == null) ? null :
										TradeImpl.account.getPurchaseCode(activity, totalData.data.get(position).status);

								if (purchaseCode != null) {

									// Records the tap in the behaviour queue before leaving for
									// the account screen.
									BehaviorUtility.getInstance().addToQueue(
											activity,
											"SubscriptionClick"
									);

									forwardAccountDetail(getActivity(), purchaseCode);
								} else {

									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "SubscriptionPrefectureDetail");
									Bundle config = new Bundle();
									// Every field of the row is copied as a string so the detail
									// screen needs no access to totalData.
									config.putString("code", totalData.data.get(position).code);
									config.putString("name", totalData.data.get(position).name);
									config.putString("sellPrice", totalData.data.get(position).sellPrice);
									config.putString("canBuyCount", totalData.data.get(position).canBuyCount);
									config.putString("priceDifference", totalData.data.get(position).priceDifference);
									config.putString("deal", totalData.data.get(position).deal);
									config.putString("totalSellCount", totalData.data.get(position).totalSellCount);
									config.putString("status", totalData.data.get(position).status);
									config.putString("date", totalData.data.get(position).date);
									config.putString("premium", totalData.data.get(position).premium);
									bundle.putBundle("Config", config );
									eventCallback.doFunctionEvent(bundle);
								}
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("FunctionType", "EventManager");
								bundle.putString("FunctionEvent", "SubscriptionPrefectureDetail");
								Bundle config = new Bundle();
								config.putString("code", totalData.data.get(position).code);
								config.putString("name", totalData.data.get(position).name);
								config.putString("sellPrice", totalData.data.get(position).sellPrice);
								config.putString("canBuyCount", totalData.data.get(position).canBuyCount);
								config.putString("priceDifference", totalData.data.get(position).priceDifference);
								config.putString("deal", totalData.data.get(position).deal);
								config.putString("totalSellCount", totalData.data.get(position).totalSellCount);
								config.putString("status", totalData.data.get(position).status);
								config.putString("date", totalData.data.get(position).date);
								config.putString("premium", totalData.data.get(position).premium);
								bundle.putBundle("Config", config );
								eventCallback.doFunctionEvent(bundle);
							}

							return true;

						}
					}
					return false;
				}

			});

			// A tap on the header row opens the order popup for this row's stock, built from its
			// code and name only.
			holder.headLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					STKItem currentStock = new STKItem();
					currentStock.code = totalData.data.get(position).code;
					currentStock.name = totalData.data.get(position).name;

					DratetoPopwindow.getCommonCommissionOrderMenu(activity, currentStock, eventCallback, arguments);
				}
			});

			// The code, name and sell price share the header, each given about a third of the
			// screen width less a small margin.
			UICalculator.setAutoText(holder.codeText, totalData.data.get(position).code,
					(int)(UICalculator.getWidth(activity) / 3 - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(holder.nameText, totalData.data.get(position).name,
					(int)(UICalculator.getWidth(activity) / 3 - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(holder.sellPriceText, messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE") + totalData.data.get(position).sellPrice,
					(int) (UICalculator.getWidth(activity) / 3 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A16));

			UICalculator.setAutoText(holder.canBuyCountText, messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT") + totalData.data.get(position).canBuyCount,
					(int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));

			holder.headLayout.setContentDescription("Column" + position);
			holder.contentLayout.setContentDescription("BodyContent" + position);

			// "--" gives Z06, a value above 0 gives A00, and 0 or below keeps A01; e.g. "1.5"
			// gives A00 and "-0.3" gives A01. Any other non-numeric text makes parseFloat throw
			// NumberFormatException.
			int differenceColor = SkinUtility.getColor(SkinKey.A01);
			if (totalData.data.get(position).priceDifference.equals("--")) {
				differenceColor = SkinUtility.getColor(SkinKey.Z06);
			} else if (Float.parseFloat(totalData.data.get(position).priceDifference) > 0) {
				differenceColor = SkinUtility.getColor(SkinKey.A00);
			}
			UICalculator.setAutoText(holder.differenceText, messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE") + totalData.data.get(position).priceDifference,
					(int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), differenceColor);
			UICalculator.setAutoText(holder.dealText, messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL") + totalData.data.get(position).deal,
					(int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(holder.totalSellText, messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT") + totalData.data.get(position).totalSellCount,
					(int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));

			// buy
			String buyText = messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_END");
			int color = SkinUtility.getColor(SkinKey.A30);
			int buyIcon = R.drawable.menu_stop;
			// NOT_STARTED and any unmatched status both use the stop icon, but only NOT_STARTED
			// uses A30; CAN_BUY uses A31 and the go icon, and every other status shows the end
			// text with A15.
			if (totalData.data.get(position).status.equals(SubscriptionPrefectureData.NOT_STARTED)) {
				buyText = messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
				color = SkinUtility.getColor(SkinKey.A30);
				buyIcon = R.drawable.menu_stop;
			} else if (totalData.data.get(position).status.equals(SubscriptionPrefectureData.CAN_BUY)) {
				buyText = messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
				color = SkinUtility.getColor(SkinKey.A31);
				buyIcon = R.drawable.menu_go;
			} else {
				buyText = messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_END");
				color = SkinUtility.getColor(SkinKey.A15);
				buyIcon = R.drawable.menu_stop;
			}
			holder.buyLayout.setBackgroundColor(color);
			holder.buyIcon.setImageResource(buyIcon);
			UICalculator.setAutoText(holder.buyText, buyText, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));

			// premium
			String premiumText = totalData.data.get(position).premium.equals("--") ? "--" : totalData.data.get(position).premium + "%";
			int premiumColor = SubscriptionCirclePieView.GREEN_COLOR;
			// The pie is blue only when the price difference is numeric and above 0; "--", zero
			// and negative values leave it green.
			if (!totalData.data.get(position).priceDifference.equals("--") && Float.parseFloat(totalData.data.get(position).priceDifference) > 0) {
				premiumColor = SubscriptionCirclePieView.BLUE_COLOR;
			}
			// The raw premium string, without the percent sign, is passed as the last argument
			// alongside the formatted label.
			holder.premiumPieView.setCircleDetail(premiumText, 10, SkinUtility.getColor(SkinKey.Z06),
					messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"), 8, SkinUtility.getColor(SkinKey.Z06),
					SubscriptionCirclePieView.WHITE_COLOR, premiumColor,
					SkinUtility.getColor(SkinKey.A05), totalData.data.get(position).premium);

			// calendar
			int calendarState = SubscriptionCalendarView.SUBSCRIPTION_NOT_STARTED;
			int calendarColor = SkinUtility.getColor(SkinKey.Z19);
			// The calendar state follows the same three-way status split as the buy badge, with
			// Z17, Z18 and Z19 for not started, can buy and ended.
			if (totalData.data.get(position).status.equals(SubscriptionPrefectureData.NOT_STARTED)) {
				calendarColor = SkinUtility.getColor(SkinKey.Z17);
				calendarState = SubscriptionCalendarView.SUBSCRIPTION_NOT_STARTED;
			} else if (totalData.data.get(position).status.equals(SubscriptionPrefectureData.CAN_BUY)) {
				calendarColor = SkinUtility.getColor(SkinKey.Z18);
				calendarState = SubscriptionCalendarView.SUBSCRIPTION_CAN_PURCHASE;
			} else {
				calendarColor = SkinUtility.getColor(SkinKey.Z19);
				calendarState = SubscriptionCalendarView.SUBSCRIPTION_END;
			}

			holder.calendarView.setCalendarDetail(64, 72,
					totalData.data.get(position).date, 20,
					calendarColor,
					12, calendarState);

			return view;
		}
	}

	/**
	 * Holds the child views of one row so getView can skip findViewById on recycled rows;
	 * headImage and arrowImage are only sized when the row is created.
	 */
	class ViewHolder {
		LinearLayout headLayout;
		RelativeLayout contentLayout;
		ImageView headImage;
		TextView codeText;
		TextView nameText;
		TextView sellPriceText;

		SubscriptionCalendarView calendarView;
		TextView canBuyCountText;
		TextView differenceText;
		TextView dealText;
		TextView totalSellText;

		SubscriptionCirclePieView premiumPieView;

		ImageView arrowImage;

		TextView buyText;
		ImageView buyIcon;
		LinearLayout buyLayout;
	}
}
