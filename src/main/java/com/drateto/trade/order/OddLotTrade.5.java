package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

/**
 * Order screen for odd-lot stock trades. It receives telegram replies as an ICallback and events
 * from the stock input and the price spinner.
 */
public class OddLotTrade extends BaseTrade implements ICallback,
		IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {
	
	protected TextView limitLabel;
	protected TextView unitLabel;
	
	protected SO_Setup setup;
	protected CustomGetPriceSpinner priceSpinner;
	protected StockEditText stockInput;
	protected SharePreferenceManager preferenceManager;
	protected boolean priceFlag = false;
	
	protected Hashtable<String, String> loanInfo;
	protected boolean stockAlertPending = false;
	protected Hashtable<String, String> accountTable;
	
	protected String[] pnumData = null;
	
	protected boolean isRequestPending;
	protected RadioGroup.OnCheckedChangeListener bidCheckListener;
	
	/**
	 * Sends only when readyToSend is set and a volume is filled in. Otherwise it shows an error,
	 * re-enables the confirm button and closes the progress dialog.
	 */
	protected void SendTPCommand() {
		if (readyToSend && !tradeInfo.getVol().equals("")) {
			
			setConfirmButtonEnabled(false);
			
			startCountDown();
			
			String telegramStr = TPTelegram.doTradeNew(userInfo,
					tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:"
							+ telegramTag);
			
			// Clearing the volume after the telegram is built means a second call without a new
			// volume takes the failure branch, so the same order is not sent twice.
			tradeInfo.setVol("");
			
			publishId = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegramStr, this);
            
		} else {
			String msg = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");

			// A signing failure replaces the generic failure text.
			if (signFailed) {
				msg = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
			}

			showErrorMessage(msg);

			restoreConfirmButton(true);

			stopProgressDialog();
		}

	}

	/**
	 * Copies pnumData by position into P0..P9. Entries past index 9 are ignored, and a null array
	 * leaves addData unchanged.
	 */
	protected void SetP0_P9(TradeInfo addData) {
		if (pnumData == null)
			return;

		for (int i = 0; i < pnumData.length; i++) {
			switch (i) {
			case 0:
				addData.setP0(pnumData[i]);
				break;
			case 1:
				addData.setP1(pnumData[i]);
				break;
			case 2:
				addData.setP2(pnumData[i]);
				break;
			case 3:
				addData.setP3(pnumData[i]);
				break;
			case 4:
				addData.setP4(pnumData[i]);
				break;
			case 5:
				addData.setP5(pnumData[i]);
				break;
			case 6:
				addData.setP6(pnumData[i]);
				break;
			case 7:
				addData.setP7(pnumData[i]);
				break;
			case 8:
				addData.setP8(pnumData[i]);
				break;
			case 9:
				addData.setP9(pnumData[i]);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * "1" selects buy, "2" selects sell, and any other value clears the choice. A null value
	 * throws.
	 */
	protected void SetupDefBS(String data) {
		RadioButton groupBuy = (RadioButton) orderView
				.findViewById(R.id.s_rb_buy);
		RadioButton groupSell = (RadioButton) orderView
				.findViewById(R.id.s_rb_sell);
		if (data.equals("1")) {
			groupBuy.setChecked(true);
			groupSell.setChecked(false);
			orderView.setBackgroundColor(activity.getResources().getColor(
					buyBackgroundColor));
		} else if (data.equals("2")) {
			groupBuy.setChecked(false);
			groupSell.setChecked(true);
			orderView.setBackgroundColor(activity.getResources().getColor(
					sellBackgroundColor));
		} else {
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
					.setOnCheckedChangeListener(null);
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
					.setOnCheckedChangeListener(bidCheckListener);
			orderView.setBackgroundColor(activity.getResources().getColor(
					noneBackgroundColor));
		}
	}

	protected void SetupOSSData() {
		if (hasTradeSetting) {
			resetDefaultVOL();
		} else {
			((EditText) orderView.findViewById(R.id.ET_VOL)).setText("1");
		}
	}

	@Override
	protected void ShowDayTradeMsg(Boolean getSwitchStatu) {
		UserInfo user = userGroup.getMapUserInfo();
		
		TextView mDayTradeMsg = (TextView) orderView
				.findViewById(R.id.StockDayTradeMsg);
		if (null != mDayTradeMsg) {
			mDayTradeMsg.setVisibility(View.GONE);
		}
		if (!getSwitchStatu) {
			if (null != mDayTradeMsg) {
				mDayTradeMsg.setVisibility(View.VISIBLE);
				mDayTradeMsg.setText(user.getSelectSCUserDetailInfo()
						.getStockDT_Msg());
			}
		} else {
			if (null != stockItem) {
				try {
					// 盤別狀態
					long productType = 0;
					if (!TextUtils.isEmpty(stockItem.oddIntraProductStatus)) {
						productType = Long.parseLong(stockItem.oddIntraProductStatus);
					}
					// Bit 0x80 of the status marks a day-trade stock. For example, "128" sets it
					// and "127" does not. A non-numeric status throws, and the catch leaves the
					// message hidden.
					if ((productType & 0x80) > 0) {
						// 是否為當沖股
						if (mDayTradeMsg != null
								&& !(TextUtils.isEmpty(user.getSelectSCUserDetailInfo().getStockDT_Msg()))) {
							mDayTradeMsg.setVisibility(View.VISIBLE);
							mDayTradeMsg.setText(user.getSelectSCUserDetailInfo().getStockDT_Msg());
						}

					}
				} catch (NumberFormatException e) {

				}
			}
		}
	}

	protected void ShowStockAlert() {
		if (stockAlertPending) {
			// One-shot: the flag is cleared before the dialog is built, so each request shows the
			// alert once.
			stockAlertPending = false;

			DratetoWebView wv = new DratetoWebView(activity);

			String s = stockItem.alarmProductExplain;

			wv.loadDataWithBaseURL("about:blank", wrapHtml(ReadCSS(), s), "text/html", "utf-8", null);
			new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(wv)
					.setPositiveButton("確定", null).show();
		}
	}

	protected void ShowStockWarningMessage() {
		// Needs both a title and a message; if either is empty, nothing is shown.
		if (loanInfo != null
				&& !TextUtils.isEmpty(loanInfo.get("TITLE"))
				&& !TextUtils.isEmpty(loanInfo.get("MESSAGE"))) {
			DialogHelper.showAlertDialog(getActivity(),
					loanInfo.get("TITLE"),
					Html.fromHtml(loanInfo.get("MESSAGE")));
		}
	}

	protected void resetPriceState(boolean reset) {

	}

	protected void TPQuery3007(String bidDate, String bidTime) {
		// No margin query when open odd-lot trading is enabled.
		if (accInfo.isOpenOddLotTrading())
			return;

		// isRequestPending stops a second query from being sent while one is outstanding. It is
		// set only after the send.
		if (stockItem != null && !isRequestPending) {

			showProgressDialog("取得融資券資料中...");

			UserInfo mapUserInfo = userGroup.getMapUserInfo();
			String mReqFlag = "";
			// Both branches give "1" only when a trade setting exists and realtime margin is on;
			// otherwise the flag is "0".
			if (hasTradeSetting && tradeSetting.getRealtimeMarginStatus()) {
				mReqFlag = "1";
			} else {
				mReqFlag = hasTradeSetting ? (tradeSetting
						.getRealtimeMarginStatus() ? "1" : "0") : "0";
			}
			String telegramStr = TPTelegram.searchLoan(
					mapUserInfo.getID(),
					mapUserInfo.getPWD(),
					mapUserInfo.getSelectSCUserDetailInfo().getBID(),
					mapUserInfo.getSelectSCUserDetailInfo().getAC(),
					stockItem.code, mapUserInfo.getKEY(), bidDate, bidTime,
					CommonInfo.getSN(), ACCInfo.getInstance().getPhoneIP(),PhoneInfo.imei, CommonUtility.getMargin(),telegramTag,mReqFlag);
		    publishId = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegramStr, this);

			isRequestPending = true;
		}
	}

	protected void TPQueryW4001() {
		if (stockItem == null)
			return;
		String telegramStr = TPTelegram.getW4001(userGroup
				.getMapUserInfo(), tradeInfo, CommonInfo.getSN(),
				PhoneInfo.imei, CommonUtility.getMargin(), telegramTag);
		publishId = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegramStr, this);

	}

	@Override
	protected void onNetworkStatusChanged2(final NetworkStatus status) {
		PublishTelegram mPublishTelegram = PublishTelegram.getInstance();
		switch (status.status) {

		case 0:
			if (!pendingLoad) {
				// Reloads the pending stock only when the event comes from that stock's server and
				// a reload was requested. The flag and the code are reset right after the reload
				// is posted.
				if (status.serverName.equals(mPublishTelegram
						.getServerName(pendingStockCode, true))) {

					if (reloadOnConnect && !pendingStockCode.equals("")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (null != actionBar) {

									actionBar.show();
								}

								stockInput.setTag(pendingStockCode);
								getStkData(pendingStockCode, false);
							}
						});
						reloadOnConnect = false;
						pendingStockCode = "";
					}

					// dialogShowing and pending come from two separate events. The second reload
					// below runs only after both have arrived.
					dialogShowing = true;
				} else if (status.serverName.equals("P")) {
					pending = true;
					// Re-subscribes only if the "S" source is connected and the current item has
					// no error.
					boolean isConForStatusSource = NetworkManager.getInstance().isConnect("S");
					if (stockItem != null
							&& TextUtils.isEmpty(stockItem.error)
							&& isConForStatusSource) {
						PushStock(stockItem.code);
					}

				}

				if (dialogShowing && pending) {

					if (!TextUtils.isEmpty(pendingStockCode)) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stockInput.setTag(pendingStockCode);
								getStkData(pendingStockCode, false);
							}
						});
					}

					dialogShowing = false;
					pending = false;

				}
			}
			break;
		case 1:
			// Status 1 from "S" or "P" drops any half-collected pair of events.
			if (status.serverName.equals("S")||status.serverName.equals("P")) {

				dialogShowing = false;
				pending = false;
			}

			break;
		}
	}

	protected void updateUnitHint() {
		unitLabel.setText("單位:股");
		
		// The limit is one less than the board-lot unit. For example, unit "1000" gives "上限999". A
		// non-numeric unit throws.
		String limit = "上限" + (Integer.parseInt(stockItem.unit) - 1);
		limitLabel.setText(limit);
		unitLabel.setSingleLine(true);
	}

	protected void UpdateItemData() {

		
		// The whole refresh runs only when a stock item is loaded.
		if(stockItem!=null){

			
			updateItemView(true);


		updateUnitHint();

		if (tradeSetting.getSwitchStatu() == false) {
			
			priceInput.setText(FinanceFormat.formatPrice(
					stockItem.marketType, stockItem.oddIntraDeal));

		} else {
			
			priceInput.setText(FinanceFormat.formatPrice(
					stockItem.marketType, stockItem.oddIntraDeal));
			
		}

		if (hasTradeSetting && tradeSetting.isEnable(1)) {

			if (stockItem != null) {

				String defaultPriceUpdate = tradeUtility.SetupDefaulePrice(
						stockItem.oddIntraDeal, stockItem.oddIntraBuy,
						stockItem.oddIntraSell, stockItem.yClose, tradeSetting);

				if (tradeSetting.getSwitchStatu() == false){
					priceInput.setText(FinanceFormat.formatPrice(
							stockItem.marketType, defaultPriceUpdate));
				}else{
					priceInput.setText(FinanceFormat.formatPrice(
							stockItem.marketType, defaultPriceUpdate));
				}
			} else
				priceInput.setText("");

		} else {

			// Uses the odd-lot deal price unless it is empty or "0", then yesterday's close under
			// the same rule, then "". For example, deal "0" and yClose "25.5" give "25.5".
			String priceUpdate = (TextUtils.isEmpty(stockItem.oddIntraDeal)
					|| stockItem.oddIntraDeal.equals("") || stockItem.oddIntraDeal
					.equals("0")) ? (TextUtils.isEmpty(stockItem.yClose)
					|| stockItem.yClose.equals("0")) ? "" : stockItem.yClose : stockItem.oddIntraDeal;

			priceInput.setText(FinanceFormat.formatPrice(
					stockItem.marketType, priceUpdate));

		}

		// Same tag and colour the +/- price buttons set after they change the price.
		priceInput.setTag("M1");
		priceInput.setTextColor(Color.WHITE);
		priceSpinner.setSelection(0);

		priceInput.addTextChangedListener(priceChangeWatcher);

		String oValidMarketType = stockItem.marketType;
		// Any market type other than "06" disables the price buttons. A null type leaves them as
		// they were.
		if (oValidMarketType != null && !oValidMarketType.equals("06")) {
			setPriceButtonsEnabled(false);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}

		checkCurr();

		setupBestFiveView();
		if (isNoPriceLimit()) {
			priceSpinner.setEnabled(true);
			if (orderView != null
					&& orderView.findViewById(R.id.s_rb_price_type1) != null) {
				((RadioButton) orderView.findViewById(R.id.s_rb_price_type1))
						.setChecked(true);
			}
		} else {
			priceSpinner.setEnabled(true);

		}
		onBeforeOrder();
		setConfirmButtonEnabled(true);
		}

	}

	protected void applyLoanStyle() {
		TextView tv = ((TextView) orderView.findViewById(R.id.TV_Loan));
		
		// Entry 0 of the split is skipped. Each later entry is a type letter plus its value.
		// Colour values are cut to 6 characters and prefixed with "#", so they must be valid hex.
		String[] style = accountTable.get("loanStyle").split("@@");
		String loan_tmp = accountTable.get("loanString");

		SpannableStringBuilder builder = new SpannableStringBuilder(loan_tmp);
		String shortColor = null;
		String shortBGColor = null;
		boolean bold = false;
		boolean italic = false;

		// each entry: a type letter (C color, B background, S style, D text to mark) followed by its value
		for (int i = 1; i < style.length; i++) {
			String styleToken = "";
			if (style[i].length() <= 0)
				continue;
			if (style[i].length() > 1)
				styleToken = style[i].substring(1, style[i].length());

			char charAt = style[i].charAt(0);
			if (charAt == 'C') {
				if (styleToken.length() > 6) {
					shortColor = styleToken.substring(0, 6);
				} else
					shortColor = styleToken;
			} else if (charAt == 'B') {
				if (styleToken.length() > 6) {
					shortBGColor = styleToken.substring(0, 6);
				} else
					shortBGColor = styleToken;

			} else if (charAt == 'S') {
				// "N" overrides both "B" and "I".
				bold = styleToken.contains("B");
				italic = styleToken.contains("I");
				if (styleToken.contains("N")) {
					bold = false;
					italic = false;
				}
			} else if (charAt == 'D') {
				// A "D" entry styles the first occurrence of its text with whatever C/B/S values
				// were set before it. Those values carry over to later "D" entries. The text must
				// occur in loanString, or indexOf returns -1 and setSpan throws. For example,
				// "x@@CFF0000@@SB@@DMargin" makes "Margin" red and bold.
				if (!TextUtils.isEmpty(shortColor)) {
					builder.setSpan(
							new ForegroundColorSpan(Color.parseColor("#"
									+ shortColor)), loan_tmp.indexOf(styleToken)
									,
							loan_tmp.indexOf(styleToken)
									+ String.valueOf(styleToken).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				if (!TextUtils.isEmpty(shortBGColor)) {
					builder.setSpan(
							new BackgroundColorSpan(Color.parseColor("#"
									+ shortBGColor)), loan_tmp.indexOf(styleToken)
									,
							loan_tmp.indexOf(styleToken)
									+ String.valueOf(styleToken).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				StyleSpan s = null;
				if (bold && italic)
					s = new StyleSpan(Typeface.BOLD_ITALIC);
				else if (bold)
					s = new StyleSpan(Typeface.BOLD);
				else if (italic)
					s = new StyleSpan(Typeface.ITALIC);

				if (s != null)
					builder.setSpan(
							s,
							loan_tmp.indexOf(styleToken),
							loan_tmp.indexOf(styleToken)
									+ String.valueOf(styleToken).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
		tv.setText(builder);
		tv.setOnClickListener(null);
		tv.setVisibility(View.VISIBLE);
		tv.requestLayout();
	}

	protected void updateAfterOrderTime() {
		
		// The after-hours note is shown only when the after-hours odd-lot option is checked and
		// checkTime("0900", "1330") passes.
		if (((RadioButton)orderView.findViewById(R.id.RB_After_Odd_lot)).isChecked() && checkTime("0900", "1330")) {
			setAfterOrderVisible(contentView, true);
		} else {
			setAfterOrderVisible(contentView, false);
		}
	}
	
	/**
	 * The parameter hides the orderView field. Callers pass contentView.
	 */
	protected void setAfterOrderVisible(View orderView , boolean visible) {

		if (visible) {
			orderView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
			((TextView) orderView.findViewById(R.id.after_order_time)).setVisibility(View.VISIBLE);
			((TextView) orderView.findViewById(R.id.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
		} else {
			orderView.findViewById(R.id.line2).setVisibility(View.GONE);
			((TextView) orderView.findViewById(R.id.after_order_time)).setVisibility(View.GONE);
		}

	}
	
	protected boolean firstSellChecked = false;
	/**
	 * Shown only when the first-sell flag, firstSellChecked and the alert flag are all true.
	 */
	protected void showFirstSellAlert() {
		if (accInfo.getFirstSellFlag()) {
			if (firstSellChecked) {
				TextView SO_Data3 = (TextView) contentView.findViewById(R.id.TV_Data3);
				if (null != SO_Data3) {
					if (accInfo.getFirstSellAlertFlag()) {
						SO_Data3.setVisibility(View.VISIBLE);
						StringBuilder message = new StringBuilder();
						
						if (!setup.isDayTradeStyle()) {
							message.append("--------------------").append('\n');
						}
						
						message.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));//委託賣出提示訊息
						
						SpannableStringBuilder sp = new SpannableStringBuilder(message.toString());
						if (setup.isDayTradeStyle()) {
							sp.setSpan(new ForegroundColorSpan(Color.RED), 0, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else {
							// Span 0..20 covers exactly the 20 dashes added above. The newline at
							// index 20 and the rest turn red.
							sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							sp.setSpan(new ForegroundColorSpan(Color.RED), 20, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						
						SO_Data3.setText(sp);
					}
				}
			}
		}
	}

	protected void showMessageDialog(String title, String mssage, String buttonTitle) {

		// The cost-explanation title gets its own dialog, which also records acknowledgement.
		if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE"))) {
			showCostExplanationDialog(title, mssage, buttonTitle, true);
		} else {
			DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(mssage == null ? "" : mssage);
			builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			DratetoDialog dialog = (DratetoDialog) builder.create();
			// Only the button closes the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	protected void showCostExplanationDialog(final String title, String message, String buttonTitle, boolean notAgain) {
		DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message == null ? "" : message);
		builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// KNOW_AFTER is written once, on the first confirmation.
				if (!preferenceManager.getBoolean("KNOW_AFTER", false)) {
					preferenceManager.putBoolean("KNOW_AFTER", true);
				}

				// The W9000 log is sent only for the cost-explanation dialog and only when accInfo
				// enables it.
				if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE")) && accInfo.SendCostExplanationLog()) {
					sendW9000();
				}

				dialog.dismiss();
			}
		});

		DratetoDialog dialog = (DratetoDialog) builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	protected void prepareTradeView(TradeInfo tmpTradeInfo, final View orderView) {

	}

	
	
	@Override
	public void buttonEventPriceAdd() {
		if (stockItem == null) {
			return;
		}
	
		String currentPriceText = priceInput.getText().toString();
		
		if (TextUtils.isEmpty(currentPriceText)) {
			return;
		}
		
		// When the limit-up price is "0", the price is forced to "0" and no step is taken.
		if (stockItem.upPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}
		
		// Text labels are mapped back to numeric prices before stepping.
		if (currentPriceText.contains("平盤")) {
			currentPriceText = stockItem.yClose;
		} else if (currentPriceText.contains("跌停")) {
			currentPriceText = stockItem.downPrice;
		}
		
		if (checkPriceStyle()) {
			// 1 marks an upward step; buttonEventPriceDec uses 2.
			priceBoundaryMode = 1;
			priceInput.setText(limitPriceToRange(currentPriceText, true));
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceSpinner.setSelection(0);
		}
	}
	
	@Override
	public void buttonEventPriceDec() {
		if (stockItem == null) {
			return;
		}

		String currentPriceText = priceInput.getText().toString();
		
		if (TextUtils.isEmpty(currentPriceText)) {
			return;
		}
		
		// When the limit-down price is "0", the price is forced to "0" and no step is taken.
		if (stockItem.downPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}
		
		if (currentPriceText.contains("平盤")) {
			currentPriceText = stockItem.yClose;
		} else if (currentPriceText.contains("漲停")) {
			currentPriceText = stockItem.upPrice;
		}
		if (checkPriceStyle()) {
			priceBoundaryMode = 2;
			priceInput.setText(limitPriceToRange(currentPriceText, false));
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceSpinner.setSelection(0);
		}
	}
	
	@Override
	public void buttonEventVolAdd() {
		// Empty or values below 1 become "1"; otherwise the value goes up by one, for example "5"
		// becomes "6". Non-numeric text throws NumberFormatException.
		quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				String s = quantityInput.getText().toString();
				int volNow = Integer.parseInt(s);
				if (volNow < 1) {
					quantityInput.setText("1");
				} else {
					volNow += 1;
					quantityInput.setText(String.valueOf(volNow));
				}
			}
		}
	}
}
