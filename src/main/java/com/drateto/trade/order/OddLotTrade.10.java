package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

/**
 * Odd-lot order screen that receives quote responses, stock-code input events and price spinner
 * events.
 */
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {

	protected StockEditText stockInput;

	protected boolean hasAlert;

	protected Hashtable<String, String> accountTable;

	protected Hashtable<String, String> cache3007;

	protected boolean isLoading = false;

	protected boolean buyChecked = false;
	protected boolean bfsaFlag = false;
	protected boolean cashMarginFlag = false;

	protected boolean dayTradeChecked;

	protected boolean isRequestPending;

	@SuppressLint("HandlerLeak")
	protected Handler messageHandler;

	/**
	 * Sell side, or no account data yet: loan info shows only from cache3007, and only when
	 * getType3007() is 3 and the sell day-trade box is checked. Otherwise it is cleared.
	 */
	protected void changeLoanData(boolean isSell) {
		if (isSell || accountTable == null) {
			if (isSell && cache3007 != null) {
				if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
					showLoanInfo(cache3007, true, null);
				} else {
					setLoanInfoText(null);
				}
			} else {
				setLoanInfoText(null);
			}
		} else {
			String bal = accountTable.get("SIMPLE");
			// Buy side with account data: pop the stock-status alert first, then show the balance
			// when show_stock_msg() or cashMarginFlag allows.
			if (hasAlert) {
				String alert = accountTable.get("ALERT");
				DratetoWebView dratetoWebView = new DratetoWebView(activity);
				String html = wrapHtml(ReadCSS(), alert);
				dratetoWebView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
				new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(dratetoWebView)
						.setPositiveButton("確定", null).show();
			}
			if (show_stock_msg()) {
				showLoanInfo(accountTable, false, bal);
			} else {
				if (cashMarginFlag) {
					showLoanInfo(accountTable, false, bal);
				} else {
					setLoanInfoText(null);
				}
			}
		}
		// Runs on every path so the loan text, day-trade warning and estimate always follow the
		// latest flags.
		orderView.findViewById(R.id.TV_Loan).postInvalidate();
		checkDayTradeWarning();
		setEstimate();
	}

	/**
	 * 代碼非 .OD 時先查詢個股資料，再依查詢結果改查 .OD 代碼
	 */
	public void getStkData(String stockId, boolean resetState) {
		// Drop the previous stock's loan data so it never shows against the new code.
		setLoanInfoText(null);
		accountTable = null;
		cache3007 = null;
		// With resetState false, the buy and bfsa flags carry over to the new stock.
		buyChecked = resetState ? false : buyChecked;
		bfsaFlag = resetState ? false : bfsaFlag;

		dayTradeChecked = false;
		setSellDayTradeCheckVisible(resetState ? false : buyChecked);
		onRefreshState(resetState ? false : bfsaFlag);

		showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
		// Stop pushes for the old stock while the new one loads.
		if (NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().removeObserver(pushObserver);
		}

		PublishTelegram publish = PublishTelegram.getInstance();

		if (!stockId.endsWith(".OD")) {
			String content = FunctionTelegram.getInstance().getSTKFull(stockId);

			publish.send("S", content, new ICallback() {
				@Override
				public void callback(TelegramData arg0) {
					STKItem item = new STKItem();
					STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(arg0.content));
					// Only the first parsed item is used.
					item = stkArray.list.get(0);
					if (item != null && item.marketType != null && item.type != null
							&& !item.type.equals("ZZ") && (item.marketType.equals("01")
									|| item.marketType.equals("02") || item.marketType.equals("06"))) {
						stockItem = new STKItem();
						stockItem = stkArray.list.get(0);
						boolean blocked = false;
						if (stockItem != null && stockItem.error == null) {
							// isRTYPE() blocks whatever the product status is.
							if (isRTYPE()) {
								blocked = true;
							} else {
								// 0x4000 位元設定或無商品狀態時改查 .OD 代碼
								if (item.productStatus == null
										|| ((Long.valueOf(item.productStatus) & 0x4000L) != 0)) {
									blocked = false;
								} else {
									blocked = true;
								}
							}
						}
						// Clear stockItem so no order can use the blocked stock.
						if (blocked) {
							messageHandler.sendEmptyMessage(19);
							stopProgressDialog();
							stockItem = null;
							messageHandler.sendEmptyMessage(6);
						} else {
							// Query again with the .OD suffix, for example "2330" becomes
							// "2330.OD".
							getStkData(stockItem.code + ".OD");
						}
					} else if (item.error == null) {
						showErrorMessage(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
						stopProgressDialog();
					} else if (item.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
						Message message = new Message();
						message.what = 7;
						message.obj = stockInput.getText().toString();
						messageHandler.sendMessage(message);
						stockItem = null;
						stopProgressDialog();
					} else {
						showToast(item.error);
						stopProgressDialog();
					}
				}

				@Override
				public void callbackTimeout() {
					clearflag();
					isRequestPending = false;
					stopProgressDialog();
					showErrorMessage("伺服器回應逾時,請重新確認您設定的股票。");
				}
			});
		} else {
			String content = FunctionTelegram.getInstance().getSTKFull(stockId);
			// The .OD response comes back through this object's callback, matched by sendSerial.
			sendSerial = publish.send("S", content, this);
			this.stockId = stockId;
			if (stockInput != null) {
				CommonUtility.hiddenKeyboard(activity, stockInput);
			}
		}

	}

	protected void queryLoanData() {
		if (tpParameters.getTrade3007() == 2) {
			isLoading = false;
		}
		// Requires accountTable to be non-null.
		String html = accountTable.get("HTML");
		DratetoWebView dratetoWebView = new DratetoWebView(activity);
		dratetoWebView.setDefaultItemHideZoom();
		String wrapper = wrapHtml(ReadCSS(), html);
		dratetoWebView.loadDataWithBaseURL("about:blank", wrapper, "text/html", "utf-8", null);
		new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN")).setView(dratetoWebView)
				.setPositiveButton("關　閉", null).show();

	}

}
