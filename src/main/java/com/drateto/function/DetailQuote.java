/*
 * Renders a grid of labelled quote fields for one STKItem and keeps it current as pushed data
 * arrives. getColumn or getColumnV3 picks a key table (infoValue), a row-major label list (Names)
 * and a columnType, based on the item's type, marketType and code, the global CommonInfo.showMode
 * and the view flags. initView then binds every cell. updateData redraws the cells whose values
 * changed and briefly shows their flash line. mTmpItemData holds the previously drawn values that
 * updateData compares against. All drawing goes through the Handler, so pushes, stock changes,
 * timeouts and window changes are applied one message at a time.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DetailQuote extends BaseFragment implements IObserver {

	/**
	 * Gates the Log.d calls in this class. It is static, so switching it on affects every
	 * instance.
	 */
	public static boolean DEBUG;
	private final String TAG = "DetailQuote";

	/**
	 * Base text size read from the integer resource in loadRes. Every label and value size is
	 * scaled from it through UICalculator.getRatioWidth, so it must be loaded before initView
	 * runs; onCreate calls loadRes, and that precedes onCreateView.
	 */
	private int TEXT_SIZE; // ID : detail_quote_text_size
	/**
	 * The item currently drawn. setSTKItem, the CALL_BACK_STOCK message and non-composite pushes
	 * replace it with a new object, while pushStock in composite mode merges new fields into it in
	 * place.
	 */
	private STKItem mItemData = null;

	// update 資料時，判斷變化用
	private STKItem mTmpItemData = null;

	// view
	private LinearLayout mainLayout = null;
	/**
	 * The six row containers from the inflated layout. initView reaches rows by position through
	 * mainLayout.getChildAt, while these references show or hide whole rows: row6 for six-row
	 * tables, and rows 3 to 6 for the odd-lot view.
	 */
	private LinearLayout row1 = null, row2 = null, row3 = null, row4 = null,
			row5 = null, row6 = null;

	// 顯示 Label & value 陣列
	private String[] Names;
	private String[] values;

	/**
	 * Key table for the current layout: infoValue[i][j] is the STKItem key shown in row i, column
	 * j, and it also becomes that cell's tag, which is how enforceDismissUnderline, setDefaultVal
	 * and updateData find cells again. "NO" marks an empty cell that is hidden. Every table has
	 * three keys per row and at least rowCount rows, and Names above holds the matching labels row
	 * by row.
	 */
	private String[][] infoValue;

	// 錯誤訊息顯示用
	private String errorMessage;

	// flash
	private int colorRed = Color.argb(70, 255, 0, 0);
	/**
	 * Together with colorRed, these are the translucent backgrounds initView gives to the cells
	 * labelled UP_PRICE, DOWN_PRICE and YCLOSE_2. The constructor assigns the same values again.
	 */
	private int colorGreen = Color.argb(70, 0, 255, 0);
	private int colorYellow = Color.argb(110, 255, 255, 0);
	/**
	 * How long a flash line stays visible, in milliseconds, before the posted dismissUnderline
	 * hides it.
	 */
	private final long FLASH_LINE_TIME = 800;
	/**
	 * Kept so HANDLER_NO_ITEM can tell whether its dialog is still on screen and avoid stacking a
	 * second one.
	 */
	private DratetoDialog pauseDialog;

	// type:欄位不同 ; marketType:盤別不同
	private String columnType;

	/**
	 * Size of the current layout, set by getColumn or getColumnV3. Both are 0 until a layout has
	 * been chosen, and HANDLER_STOCK_CHANGE relies on that to skip clearing cells that were never
	 * bound.
	 */
	private int columnCount = 0;
	private int rowCount = 0;

	// 有下方多出一種 inOutBar欄位時
	private int showInOutBarRow = -1;

	private String lastCode;

	// 零股
	private boolean isOddLotView = false;
	/**
	 * Window state read from AppInfo under WINDOWS_STATUS. The odd-lot tables use two rows when it
	 * equals 2 and four rows otherwise.
	 */
	private int mWindowState;

	/**
	 * Gate for updateData: pushes are ignored until it is true. CALL_BACK_STOCK, pushStock and the
	 * STOCK_PUSH observer set it, and STOCK_CHANGE clears it while the new item's layout is built.
	 */
	private boolean isUpdateReady = false;

	// Handler flags
	private final int HANDLER_NO_ITEM = 0, HANDLER_CALL_BACK_STOCK = 4,
			HANDLER_STOCK_CHANGE = 5, 
			HANDLER_FLASH_LINE_VISIBLE = 6, 
			HANDLER_FLASH_LINE_INVISIBLE = 7,
			HANDLER_CALLBACK_TIMEOUT = 9, HANDLER_PUSH_STOCK_DATA = 11,
			HANDLER_NOETWORK_STATUS_CHANGE = 12, HANDLER_REFRESH_DATA = 13,
			HANDLER_WINDOW_CHANGE = 14;

	/**
	 * Runs every view change on the looper of the thread that creates the fragment, so pushes,
	 * layout rebuilds and flash toggles never interleave. Each case returns true when handled, and
	 * unknown codes return false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			// Messages that arrive after the view is gone are dropped, since every case below
			// touches views.
			if (isViewDestroyed) {
				return false;
			}
			switch (msg.what) {

			// Shows a one-button alert whose message text is msg.obj, so that object must be
			// non-null. A dialog that is still showing is left as it is, so repeated messages do
			// not open another one.
			case HANDLER_NO_ITEM:
				// 暫停交易提示
				if (pauseDialog == null || !pauseDialog.isShowing()) {
					pauseDialog = DialogUtility.showOneButtonAlertDialog(activity,
							android.R.drawable.ic_dialog_alert,
							getProperties(activity).getProperty(
									"DETAIL_QUOTE_PAUSE_DEAL", "此商品暫停交易"),
							msg.obj.toString(),
							getProperties(activity).getProperty("CONFIRM", "確定"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, false);
					pauseDialog.show();
				}
				return true;

			// Takes msg.obj as the new item and updates the snapshot from it before drawing. The
			// first updateData afterwards therefore compares against these same values and does
			// not flash every cell. isUpdateReady is set only after the view is drawn, and from
			// then on pushes get through.
			case HANDLER_CALL_BACK_STOCK:
				mItemData = (STKItem) msg.obj;

				STKItemUtility.updateItem(mTmpItemData, mItemData,
						Boolean.valueOf(true));

				updateView();

				isUpdateReady = true;
				return true;

			// Switches to another item. Queued pushes for the old item are dropped and updates are
			// blocked first, so none is drawn into the layout being replaced. If a layout was
			// built before, its flash lines are hidden and its cells reset; init then chooses and
			// binds the new layout.
			case HANDLER_STOCK_CHANGE:
				handler.removeMessages(HANDLER_PUSH_STOCK_DATA);
				isUpdateReady = false;

				if (rowCount != 0 && columnCount != 0) {

					// 將 layout下方顯示 enforceDismiss
					enforceDismissUnderline();
					setDefaultVal();

				} else {
					if (DEBUG) {
						Log.d(TAG, "Previous Item errorMessage:"
								+ errorMessage);
					}
				}

				init();
				return true;

			// Shows or hides the LinearLayout carried in msg.obj; the next case does the reverse.
			case HANDLER_FLASH_LINE_VISIBLE:
				((LinearLayout) msg.obj).setVisibility(View.VISIBLE);

				return true;

			case HANDLER_FLASH_LINE_INVISIBLE:
				((LinearLayout) msg.obj).setVisibility(View.INVISIBLE);

				return true;

			// Server timeout. The progress dialog is closed, and all pending messages, including
			// queued pushes, are discarded. The grid is then replaced by the error panel, which
			// shows the configured timeout text followed by a fixed suffix.
			case HANDLER_CALLBACK_TIMEOUT:
				progressDialogs.dismissProgressDialog();
				handler.removeCallbacksAndMessages(null);

				errorMessage = getProperties(activity)
						.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "")
						+ "(詳細報價)";
				mainLayout.setVisibility(View.GONE);

				((TextView) viewNotSupport.findViewWithTag("Text")).setText(errorMessage);
				viewNotSupport.setVisibility(View.VISIBLE);
				viewNotSupport.findViewWithTag("Text").setVisibility(
						View.VISIBLE);

				return true;

			// Applies a pushed quote. Outside composite mode, the current item is first saved into
			// the snapshot and msg.obj then becomes the current item. In composite mode, mItemData
			// was already merged by pushStock or replaced by updateChange, so it is drawn as it
			// is. After updateData compares and flashes, the snapshot is updated again from the
			// drawn item, so the next push compares against it.
			case HANDLER_PUSH_STOCK_DATA:
				if (DEBUG) {
					Log.d(TAG, "HANDLER_PUSH_STOCK_DATA");
				}

				if (!isCompositeMode) {
					// 先保存舊資料,再換上推播的資料
					STKItemUtility.updateItem(mTmpItemData, mItemData,
							Boolean.valueOf(true));
					mItemData = (STKItem) msg.obj;
				}
				updateData(mItemData);
				/*
				 * 更新mTmpItemData,利用閃燈判斷
				 */
				STKItemUtility.updateItem(mTmpItemData, mItemData,
						Boolean.valueOf(true));
				return true;

			// A network status change rebuilds the layout and cells from mItemData.
			case HANDLER_NOETWORK_STATUS_CHANGE:
				init();
				return true;

			case HANDLER_REFRESH_DATA:
				refreshData();
				return true;

			// Sent by updateChange for odd-lot views, with arg1 and arg2 holding the window state
			// before and after. The layout is rebuilt only when they differ: getColumn reselects
			// the odd-lot table for the state now in AppInfo. Two rows stay visible for state 2
			// and four otherwise, and updateView rebinds the cells.
			case HANDLER_WINDOW_CHANGE:
				mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
				if (msg.arg1 != msg.arg2) {
					if (isOddLotView) {
						// 視窗狀態改變時重新取得欄位並重畫
						getColumn();
						if (mWindowState == 2) {
							row1.setVisibility(View.VISIBLE);
							row2.setVisibility(View.VISIBLE);
							row3.setVisibility(View.GONE);
							row4.setVisibility(View.GONE);
							row5.setVisibility(View.GONE);
							row6.setVisibility(View.GONE);
						} else {
							row1.setVisibility(View.VISIBLE);
							row2.setVisibility(View.VISIBLE);
							row3.setVisibility(View.VISIBLE);
							row4.setVisibility(View.VISIBLE);
							row5.setVisibility(View.GONE);
							row6.setVisibility(View.GONE);
						}

						updateView();
					}
				}
				return true;
			}
			return false;
		}
	});

	/**
	 * Hides the flash line, the third child, of every cell in the current layout. Cells are looked
	 * up by their key tags, so this must run while infoValue and the counts still describe the
	 * layout initView bound; HANDLER_STOCK_CHANGE calls it before init replaces them.
	 */
	private void enforceDismissUnderline() {
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				PercentRelativeLayout tempView = (PercentRelativeLayout) mainLayout
						.findViewWithTag(infoValue[i][j]);
				if (tempView.getChildAt(2) != null) {
					tempView.getChildAt(2).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * The inflated fragment view. onCreateView returns it and uses it as the touch target for the
	 * double-tap gesture.
	 */
	private View rootLayout;

	/**
	 * Posted by flashLine to hide its view after FLASH_LINE_TIME. Each instance holds its own
	 * view, so every flash gets a separate runnable.
	 */
	private class dismissUnderline implements Runnable {

		View view;

		public dismissUnderline(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void flashLine(View v) {

		int showMode = CommonInfo.showMode;
		if (showMode == 1) {
			v.setVisibility(View.VISIBLE);
			v.postDelayed(new dismissUnderline(v), FLASH_LINE_TIME);

		} else if (showMode == 0
				&& !isNewStockDetail) {
			v.setVisibility(View.VISIBLE);
			v.postDelayed(new dismissUnderline(v), FLASH_LINE_TIME);
		}
	}

	/**
	 * Chooses the layout for mItemData, writing infoValue, Names, columnCount, rowCount and
	 * columnType together; initView and updateData read them as one set. The first split is type
	 * ZZ versus everything else. Inside each, the marketType codes, the POW00/OTC00 codes,
	 * isShowOldMode, CommonInfo.showMode, isNewStockDetail and isOddLotView decide the table. For
	 * example, a non-ZZ item with marketType 04 in a non-odd-lot view with isShowOldMode true gets
	 * a six-row table whose last row holds NOFFSET, with columnType GENERAL.
	 */
	private void getColumn() {
		if (DEBUG) {
			Log.d(TAG, "getColumn");
		}

		// For type ZZ, marketType and code are dereferenced directly, so both must be non-null on
		// this path. Codes 07, 08 and 09 share one nine-field table of three filled rows, padded
		// with two rows of NO.
		if (mItemData.type != null && mItemData.type.equals("ZZ")) {
			if (mItemData.marketType.equals("07")
					|| mItemData.marketType.equals("08")
					|| mItemData.marketType.equals("09")) {
				infoValue = new String[][] {
						{ "DEAL", "UPDN_PRICE", "RANGE" },
						{ "STARTDAY", "VOLUME", "FLAP" },
						{ "LOW", "HI", "OPEN" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" } };

				Names = new String[] {
						getProperties(activity).getProperty("DEAL", "成交"),
						getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
						getProperties(activity).getProperty("RANGE", "幅度"),
						getProperties(activity).getProperty("STARTDAY", "單量"),
						getProperties(activity).getProperty("VOLUME", "總量"),
						getProperties(activity).getProperty("FLAP", "振幅"),
						getProperties(activity).getProperty("LOW", "最低"),
						getProperties(activity).getProperty("HI", "最高"),
						getProperties(activity).getProperty("OPEN", "開盤") };

				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else if (mItemData.code.equals("POW00")
					|| mItemData.code.equals("OTC00")) {
				// POW00 and OTC00 get their own tables and always the POW00OTC00 columnType. That
				// routes drawing to the branch that computes forecast, averages and buy/sell
				// counts. The old-mode table has six rows, and its Names ends with two literal
				// "NO" entries for the empty cells of the last row.
				if (isShowOldMode()) {
					infoValue = new String[][] {
							{ "DEAL", "UPDN_PRICE", "RANGE" },
							{ "STARTDAY", "VOLUME", "FORECAST" },
							{ "CB_VOLUME", "BUY_ADV", "HI" },
							{ "CS_VOLUME", "SELL_ADV", "LOW" },
							{ "DEAL_VOLUME", "DEAL_ADV", "OPEN" },
							{ "YCLOSE", "NO", "NO" } };

					Names = new String[] {
							getProperties(activity).getProperty("DEAL", "成交"),
							getProperties(activity)
									.getProperty("UPDN_PRICE", "漲跌"),
							getProperties(activity).getProperty("RANGE", "幅度"),
							getProperties(activity)
									.getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("FORECAST",
									"估量"),
							getProperties(activity).getProperty("CB_VOLUME",
									"買量"),
							getProperties(activity).getProperty("BUY_ADV"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("CS_VOLUME",
									"賣量"),
							getProperties(activity).getProperty("SELL_ADV",
									"賣均"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty(
									"DEAL_VOLUME_1", "成量"),
							getProperties(activity).getProperty("DEAL_ADV",
									"成均"),
							getProperties(activity).getProperty("OPEN", "開盤"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							"NO", "NO" };
					columnCount = 3;
					rowCount = 6;
				} else {
					// Outside old mode, the table depends on showMode. showMode 2, the new stock
					// detail, or showMode 1 with isNewOneMode give a five-row volume table.
					// showMode 0 without the new detail gives a six-row table. Anything else falls
					// back to a seven-field table padded with NO rows.
					int showMode = CommonInfo.showMode;
					if (showMode == 2
							|| isNewStockDetail
							|| (showMode == 1 && CommonInfo.isNewOneMode)) {
						infoValue = new String[][] {
								{ "STARTDAY", "VOLUME", "FORECAST" },
								{ "CB_VOLUME", "CS_VOLUME", "DEAL_VOLUME" },
								{ "C_BUY", "C_SELL", "SELL" },
								{ "BUY_ADV", "SELL_ADV", "DEAL_ADV" },
								{ "LOW", "HI", "OPEN" } };

						Names = new String[] {
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME",
										"總量"),
								getProperties(activity).getProperty("FORECAST"),
								getProperties(activity).getProperty("CB_VOLUME_ZZ"),
								getProperties(activity).getProperty("CS_VOLUME_ZZ"),
								getProperties(activity).getProperty("DEAL_VOLUME_ZZ"),
								getProperties(activity).getProperty("C_BUY"),
								getProperties(activity).getProperty("C_SELL"),
								getProperties(activity).getProperty("DEAL_COUNT"),
								getProperties(activity).getProperty("BUY_ADV"),
								getProperties(activity).getProperty("SELL_ADV",
										"賣均"),
								getProperties(activity).getProperty("DEAL_ADV",
										"成均"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("OPEN",
										"開盤") };
						columnCount = 3;
						rowCount = 5;
					} else if (showMode == 0
							&& !isNewStockDetail) {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "FORECAST" },
								{ "CB_VOLUME", "BUY_ADV", "LOW" },
								{ "CS_VOLUME", "SELL_ADV", "HI" },
								{ "DEAL_VOLUME", "DEAL_ADV", "OPEN" },
								{ "YCLOSE", "NO", "NO" } };
						Names = new String[] {
								getProperties(activity).getProperty("DEAL",
										"成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE",
										"幅度"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME",
										"總量"),
								getProperties(activity).getProperty("FORECAST"),
								getProperties(activity).getProperty(
										"CB_VOLUME", "買量"),
								getProperties(activity).getProperty("BUY_ADV"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty(
										"CS_VOLUME", "賣量"),
								getProperties(activity).getProperty("SELL_ADV",
										"賣均"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty(
										"DEAL_VOLUME"),
								getProperties(activity).getProperty("DEAL_ADV",
										"成均"),
								getProperties(activity).getProperty("OPEN",
										"開盤"),
								getProperties(activity).getProperty("YCLOSE",
										"昨收") };
						columnCount = 3;
						rowCount = 6;
					} else {
						infoValue = new String[][] {
								{ "OPEN", "LOW", "HI" },
								{ "STARTDAY", "VOLUME", "YCLOSE" },
								{ "FLAP", "NO", "NO" },
								{ "NO", "NO", "NO" },
								{ "NO", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty("OPEN",
										"開盤"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME",
										"總量"),
								getProperties(activity).getProperty("YCLOSE",
										"昨收"),
								getProperties(activity).getProperty("FLAP", "振幅") };
						columnCount = 3;
						rowCount = 5;
					}
				}

				columnType = "POW00OTC00";
			} else {
				// The remaining ZZ items follow the same mode split. All of them end with rowCount
				// 5 and columnType OTHER, which are set once after the branches.
				if (isShowOldMode()) {
					infoValue = new String[][] {
							{ "DEAL", "UPDN_PRICE", "RANGE" },
							{ "YCLOSE", "STARTDAY", "VOLUME" },
							{ "CB_VOLUME", "BUY_ADV", "HI" },
							{ "CS_VOLUME", "SELL_ADV", "LOW" },
							{ "DEAL_VOLUME", "DEAL_ADV", "OPEN" } };

					Names = new String[] {
							getProperties(activity).getProperty("DEAL", "成交"),
							getProperties(activity)
									.getProperty("UPDN_PRICE", "漲跌"),
							getProperties(activity).getProperty("RANGE", "幅度"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity)
									.getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("CB_VOLUME",
									"買量"),
							getProperties(activity).getProperty("BUY_ADV"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("CS_VOLUME",
									"賣量"),
							getProperties(activity).getProperty("SELL_ADV",
									"賣均"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty(
									"DEAL_VOLUME_1", "成量"),
							getProperties(activity).getProperty("DEAL_ADV",
									"成均"),
							getProperties(activity).getProperty("OPEN", "開盤") };
				} else {
					int showMode = CommonInfo.showMode;
					if (showMode == 2
							|| isNewStockDetail
							|| (showMode == 1 && CommonInfo.isNewOneMode)) {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "FLAP" },
								{ "LOW", "HI", "OPEN" },
								{ "NO", "NO", "NO" },
								{ "NO", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty("DEAL",
										"成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE",
										"幅度"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME",
										"總量"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("OPEN",
										"開盤") };
					} else if (showMode == 0
							&& !isNewStockDetail) {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "YCLOSE", "STARTDAY", "VOLUME" },
								{ "CB_VOLUME", "BUY_ADV", "LOW" },
								{ "CS_VOLUME", "SELL_ADV", "HI" },
								{ "DEAL_VOLUME", "DEAL_ADV", "OPEN" } };
						Names = new String[] {
								getProperties(activity).getProperty("DEAL",
										"成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE",
										"幅度"),
								getProperties(activity).getProperty("YCLOSE",
										"昨收"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME",
										"總量"),
								getProperties(activity).getProperty(
										"CB_VOLUME", "買量"),
								getProperties(activity).getProperty("BUY_ADV"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty(
										"CS_VOLUME", "賣量"),
								getProperties(activity).getProperty("SELL_ADV",
										"賣均"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty(
										"DEAL_VOLUME"),
								getProperties(activity).getProperty("DEAL_ADV",
										"成均"),
								getProperties(activity).getProperty("OPEN",
										"開盤") };
					} else {
						infoValue = new String[][] {
								{ "OPEN", "LOW", "HI" },
								{ "STARTDAY", "VOLUME", "YCLOSE" },
								{ "FLAP", "NO", "NO" },
								{ "NO", "NO", "NO" },
								{ "NO", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty("OPEN",
										"開盤"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME",
										"總量"),
								getProperties(activity).getProperty("YCLOSE",
										"昨收"),
								getProperties(activity).getProperty("FLAP", "振幅") };
					}
				}

				columnCount = 3;
				rowCount = 5;
				columnType = "OTHER";
			}
		} else {
			// For non-ZZ items, marketType 05 is checked twice. The first check covers the old
			// version outside the new detail and adds buy, sell, average and inside/outside
			// fields. The second covers every other mode with a nine-field table. Both use
			// columnType 070809, the same drawing path as codes 07, 08 and 09.
			if (mItemData.marketType != null
					&& mItemData.marketType.equals("05")
					&& CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
					&& !isNewStockDetail) {
				infoValue = new String[][] {
						{ "DEAL", "UPDN_PRICE", "RANGE" },
						{ "YCLOSE", "STARTDAY", "VOLUME" },
						{ "BUY", "SELL", "FLAP" },
						{ "LOW", "HI", "ADV_PRICE" },
						{ "INSIDE", "OUTSIDE", "OPEN" } };
				Names = new String[] {
						getProperties(activity).getProperty("DEAL", "成交"),
						getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
						getProperties(activity).getProperty("RANGE", "幅度"),
						getProperties(activity).getProperty("YCLOSE", "昨收"),
						getProperties(activity).getProperty("STARTDAY", "單量"),
						getProperties(activity).getProperty("VOLUME", "總量"),
						getProperties(activity).getProperty("BUY", "買進"),
						getProperties(activity).getProperty("SELL", "賣出"),
						getProperties(activity).getProperty("FLAP", "振幅"),
						getProperties(activity).getProperty("LOW", "最低"),
						getProperties(activity).getProperty("HI", "最高"),
						getProperties(activity).getProperty("ADV_PRICE", "均價"),
						getProperties(activity).getProperty("INSIDE", "內盤"),
						getProperties(activity).getProperty("OUTSIDE", "外盤"),
						getProperties(activity).getProperty("OPEN", "開盤") };
				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else if (mItemData.marketType != null
					&& mItemData.marketType.equals("05")) {
				infoValue = new String[][] {
						{ "DEAL", "UPDN_PRICE", "RANGE" },
						{ "STARTDAY", "VOLUME", "FLAP" },
						{ "LOW", "HI", "OPEN" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" } };

				Names = new String[] {
						getProperties(activity).getProperty("DEAL", "成交"),
						getProperties(activity).getProperty("UPDN_PRICE", "漲跌"),
						getProperties(activity).getProperty("RANGE", "幅度"),
						getProperties(activity).getProperty("STARTDAY", "單量"),
						getProperties(activity).getProperty("VOLUME", "總量"),
						getProperties(activity).getProperty("FLAP", "振幅"),
						getProperties(activity).getProperty("LOW", "最低"),
						getProperties(activity).getProperty("HI", "最高"),
						getProperties(activity).getProperty("OPEN", "開盤") };

				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else if (mItemData.marketType != null
					&& (mItemData.marketType.equals("07")
							|| mItemData.marketType.equals("08") || mItemData.marketType
								.equals("09"))) {
				// For marketType 07, 08 or 09, the old-mode check comes first, then the same
				// showMode split as elsewhere. The new-style table puts DOWN_PRICE, UP_PRICE and
				// YCLOSE_2 in the fourth row. initView recognises those cells by their labels and
				// paints them with the green, red and yellow backgrounds.
				int showMode = CommonInfo.showMode;
				if (isShowOldMode()) {
					infoValue = new String[][] {
							{ "BUY", "SELL", "ADV_PRICE" },
							{ "CB_VOLUME", "CS_VOLUME", "OPEN" },
							{ "LOW", "HI", "YCLOSE" },
							{ "STARTDAY", "VOLUME", "FLAP" },
							{ "INSIDE", "OUTSIDE", "NO" } };
					Names = new String[] {
							getProperties(activity).getProperty("BUY", "買進"),
							getProperties(activity).getProperty("SELL", "賣出"),
							getProperties(activity).getProperty("ADV_PRICE", "均價"),
							getProperties(activity)
									.getProperty("CB_VOLUME", "買量"),
							getProperties(activity)
									.getProperty("CS_VOLUME", "賣量"),
							getProperties(activity).getProperty("OPEN", "開盤"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity)
									.getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("FLAP", "振幅"),
							getProperties(activity).getProperty("INSIDE", "內盤"),
							getProperties(activity).getProperty("OUTSIDE", "外盤"), };
				} else if (showMode == 2
						|| isNewStockDetail
						|| (showMode == 1 && CommonInfo.isNewOneMode)) {

					infoValue = new String[][] {
							{ "DEAL", "UPDN_PRICE", "RANGE" },
							{ "STARTDAY", "VOLUME", "ADV_PRICE" },
							{ "INSIDE", "OUTSIDE", "FLAP" },
							{ "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" },
							{ "LOW", "HI", "OPEN" } };

					Names = new String[] {
							getProperties(activity).getProperty("DEAL", "成交"),
							getProperties(activity).getProperty("UPDN_PRICE",
									"漲跌"),
							getProperties(activity).getProperty("RANGE", "幅度"),
							getProperties(activity)
									.getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("ADV_PRICE",
									"均價"),
							getProperties(activity).getProperty("INSIDE", "內盤"),
							getProperties(activity).getProperty("OUTSIDE",
									"外盤"),
							getProperties(activity).getProperty("FLAP", "振幅"),
							getProperties(activity).getProperty("DOWN_PRICE",
									"跌停"),
							getProperties(activity).getProperty("UP_PRICE",
									"漲停"),
							getProperties(activity).getProperty("YCLOSE_2",
									"參考"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity).getProperty("OPEN", "開盤") };

				} else if (showMode == 0 && !isNewStockDetail) {

					infoValue = new String[][] {
							{ "DEAL", "UPDN_PRICE", "RANGE" },
							{ "YCLOSE", "STARTDAY", "VOLUME" },
							{ "BUY", "SELL", "FLAP" },
							{ "LOW", "HI", "ADV_PRICE" },
							{ "INSIDE", "OUTSIDE", "OPEN" } };
					Names = new String[] {
							getProperties(activity).getProperty("DEAL", "成交"),
							getProperties(activity).getProperty("UPDN_PRICE",
									"漲跌"),
							getProperties(activity).getProperty("RANGE", "幅度"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity)
									.getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("BUY", "買進"),
							getProperties(activity).getProperty("SELL", "賣出"),
							getProperties(activity).getProperty("FLAP", "振幅"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity)
									.getProperty("ADV_PRICE", "均價"),
							getProperties(activity).getProperty("INSIDE", "內盤"),
							getProperties(activity).getProperty("OUTSIDE", "外盤"),
							getProperties(activity).getProperty("OPEN", "開盤") };
				} else {

					infoValue = new String[][] {
							{ "OPEN", "LOW", "HI" },
							{ "STARTDAY", "VOLUME", "YCLOSE" },
							{ "FLAP", "NO", "NO" },
							{ "NO", "NO", "NO" },
							{ "NO", "NO", "NO" } };
					Names = new String[] {
							getProperties(activity).getProperty("OPEN", "開盤"),
							getProperties(activity).getProperty("LOW", "最低"),
							getProperties(activity).getProperty("HI", "最高"),
							getProperties(activity)
									.getProperty("STARTDAY", "單量"),
							getProperties(activity).getProperty("VOLUME", "總量"),
							getProperties(activity).getProperty("YCLOSE", "昨收"),
							getProperties(activity).getProperty("FLAP", "振幅") };
				}
				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else {
				// All other items use columnType GENERAL. The odd-lot view is checked before any
				// mode, so it wins even in old mode. Its keys are the ODD_INTRA_ variants, and its
				// table has two rows when mWindowState is 2 and four rows otherwise.
				int showMode = CommonInfo.showMode;
				if (isOddLotView) {
					if (mWindowState == 2) {
						infoValue = new String[][] {
								{ "ODD_INTRA_ADV_PRICE",
										"ODD_INTRA_STARTDAY",
										"ODD_INTRA_VOLUME" },
								{ "ODD_INTRA_INSIDE",
										"ODD_INTRA_OUTSIDE",
										"ODD_INTRA_FLAP" },
								{ "NO", "NO", "NO" },
								{ "NO", "NO", "NO" },
								{ "NO", "NO", "NO" },
								{ "NO", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty(
										"ODD_INTRA_ADV_PRICE", "均價"),
								getProperties(activity).getProperty(
										"ODD_INTRA_STARTDAY", "單(股)"),
								getProperties(activity).getProperty(
										"ODD_INTRA_VOLUME", "總(股)"),
								getProperties(activity).getProperty(
										"ODD_INTRA_INSIDE", "內盤"),
								getProperties(activity).getProperty(
										"ODD_INTRA_OUTSIDE", "外盤"),
								getProperties(activity).getProperty(
										"ODD_INTRA_FLAP", "振幅") };
						columnCount = 3;
						rowCount = 2;
					} else {
						infoValue = new String[][] {
								{ "ODD_INTRA_DEAL",
										"ODD_INTRA_UPDN_PRICE",
										"ODD_INTRA_RANGE" },
								{ "ODD_INTRA_STARTDAY",
										"ODD_INTRA_VOLUME",
										"ODD_INTRA_ADV_PRICE" },
								{ "ODD_INTRA_INSIDE",
										"ODD_INTRA_OUTSIDE",
										"ODD_INTRA_FLAP" },
								{ "ODD_INTRA_LOW",
										"ODD_INTRA_HI",
										"ODD_INTRA_OPEN" },
								{ "NO", "NO", "NO" },
								{ "NO", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty(
										"ODD_INTRA_DEAL", "成交"),
								getProperties(activity).getProperty(
										"ODD_INTRA_UPDN_PRICE", "漲跌"),
								getProperties(activity).getProperty(
										"ODD_INTRA_RANGE", "幅度"),
								getProperties(activity).getProperty(
										"ODD_INTRA_STARTDAY", "單(股)"),
								getProperties(activity).getProperty(
										"ODD_INTRA_VOLUME", "總(股)"),
								getProperties(activity).getProperty(
										"ODD_INTRA_ADV_PRICE", "均價"),
								getProperties(activity).getProperty(
										"ODD_INTRA_INSIDE", "內盤"),
								getProperties(activity).getProperty(
										"ODD_INTRA_OUTSIDE", "外盤"),
								getProperties(activity).getProperty(
										"ODD_INTRA_FLAP", "振幅"),
								getProperties(activity).getProperty("ODD_INTRA_LOW",
										"最低"),
								getProperties(activity).getProperty("ODD_INTRA_HI",
										"最高"),
								getProperties(activity).getProperty("ODD_INTRA_OPEN",
										"開盤") };
						columnCount = 3;
						rowCount = 4;
					}
				} else if (isShowOldMode()) {
					// In old mode, marketType 04 or 03 adds a sixth row holding NOFFSET, labelled
					// with the HOLD_VOLUME text. rowCount becomes 6, so initView shows row6.
					if (mItemData.marketType != null
							&& (mItemData.marketType.equals("04") || mItemData.marketType
									.equals("03"))) {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "YCLOSE", "STARTDAY", "VOLUME" },
								{ "BUY", "SELL", "FLAP" },
								{ "LOW", "HI", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "OPEN" },
								{ "NOFFSET", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("BUY", "買進"),
								getProperties(activity).getProperty("SELL", "賣出"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity)
										.getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤"),
								getProperties(activity).getProperty("OPEN", "開盤"),
								getProperties(activity).getProperty("HOLD_VOLUME",
										"未平") };

						columnCount = 3;
						rowCount = 6;

					} else {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "YCLOSE", "STARTDAY", "VOLUME" },
								{ "BUY", "SELL", "FLAP" },
								{ "LOW", "HI", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "OPEN" } };

						Names = new String[] {
								getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("BUY", "買進"),
								getProperties(activity).getProperty("SELL", "賣出"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity)
										.getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤"),
								getProperties(activity).getProperty("OPEN", "開盤") };

						columnCount = 3;

						rowCount = 5;
					}
				} else if (showMode == 2
						|| isNewStockDetail
						|| (showMode == 1 && CommonInfo.isNewOneMode)) {
					// Items for which MarketType.isWarrantItem returns true are tested before the
					// marketType codes. A match on both therefore still gets the
					// DOWN_PRICE/UP_PRICE/YCLOSE_2 row rather than RECKON and NOFFSET.
					if (MarketType.isWarrantItem(activity, mItemData.type)) {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "FLAP" },
								{ "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" },
								{ "LOW", "HI", "OPEN" } };

						Names = new String[] {
								getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("ADV_PRICE",
										"均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE",
										"外盤"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("DOWN_PRICE",
										"跌停"),
								getProperties(activity).getProperty("UP_PRICE",
										"漲停"),
								getProperties(activity).getProperty("YCLOSE_2",
										"參考"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("OPEN", "開盤") };

						columnCount = 3;

						rowCount = 5;
					} else if (mItemData.marketType != null
							&& (mItemData.marketType.equals("04")
									|| mItemData.marketType.equals("03") || mItemData.marketType
										.equals("10"))) {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "FLAP" },
								{ "RECKON", "NOFFSET", "YCLOSE_2" },
								{ "LOW", "HI", "OPEN" } };

						Names = new String[] {
								getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("ADV_PRICE",
										"均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE",
										"外盤"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("RECKON", "結算"),
								getProperties(activity).getProperty("HOLD_VOLUME",
										"未平"),
								getProperties(activity).getProperty("YCLOSE_2",
										"參考"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("OPEN", "開盤") };

						columnCount = 3;

						rowCount = 5;
					} else {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "STARTDAY", "VOLUME", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "FLAP" },
								{ "DOWN_PRICE", "UP_PRICE", "YCLOSE_2" },
								{ "LOW", "HI", "OPEN" } };

						Names = new String[] {
								getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("ADV_PRICE",
										"均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE",
										"外盤"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("DOWN_PRICE",
										"跌停"),
								getProperties(activity).getProperty("UP_PRICE",
										"漲停"),
								getProperties(activity).getProperty("YCLOSE_2",
										"參考"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity).getProperty("OPEN", "開盤") };

						columnCount = 3;

						rowCount = 5;
					}
				} else if (showMode == 0
						&& !isNewStockDetail) {
					// Same 04/03 rule as the old-mode branch above: a sixth row carries NOFFSET
					// alone, and the other non-warrant items get five rows.
					if (mItemData.marketType != null
							&& (mItemData.marketType.equals("04") || mItemData.marketType
									.equals("03"))) {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "YCLOSE", "STARTDAY", "VOLUME" },
								{ "BUY", "SELL", "FLAP" },
								{ "LOW", "HI", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "OPEN" },
								{ "NOFFSET", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("BUY", "買進"),
								getProperties(activity).getProperty("SELL", "賣出"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity)
										.getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤"),
								getProperties(activity).getProperty("OPEN", "開盤"),
								getProperties(activity).getProperty("HOLD_VOLUME",
										"未平") };

						columnCount = 3;

						rowCount = 6;

					} else {
						infoValue = new String[][] {
								{ "DEAL", "UPDN_PRICE", "RANGE" },
								{ "YCLOSE", "STARTDAY", "VOLUME" },
								{ "BUY", "SELL", "FLAP" },
								{ "LOW", "HI", "ADV_PRICE" },
								{ "INSIDE", "OUTSIDE", "OPEN" } };
						Names = new String[] {
								getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("UPDN_PRICE",
										"漲跌"),
								getProperties(activity).getProperty("RANGE", "幅度"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("BUY", "買進"),
								getProperties(activity).getProperty("SELL", "賣出"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity)
										.getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤"),
								getProperties(activity).getProperty("OPEN", "開盤") };
						columnCount = 3;

						rowCount = 5;
					}
				} else {
					// Fallback for all other modes: a five-row table whose third row ends with
					// NOFFSET for 04/03 and with DEAL otherwise. Names has eleven labels for
					// fifteen cells here, so initView hides every cell from index 11 on, which
					// covers the last cell of the fourth row and the whole fifth row.
					if (mItemData.marketType != null
							&& (mItemData.marketType.equals("04") || mItemData.marketType
									.equals("03"))) {
						infoValue = new String[][] {
								{ "OPEN", "LOW", "HI" },
								{ "STARTDAY", "VOLUME", "YCLOSE" },
								{ "ADV_PRICE", "FLAP", "NOFFSET" },
								{ "INSIDE", "OUTSIDE", "NO" },
								{ "NO", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty("OPEN", "開盤"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity)
										.getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("HOLD_VOLUME",
										"未平"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤")

						};
					} else {
						infoValue = new String[][] {
								{ "OPEN", "LOW", "HI" },
								{ "STARTDAY", "VOLUME", "YCLOSE" },
								{ "ADV_PRICE", "FLAP", "DEAL" },
								{ "INSIDE", "OUTSIDE", "NO" },
								{ "NO", "NO", "NO" } };

						Names = new String[] {
								getProperties(activity).getProperty("OPEN", "開盤"),
								getProperties(activity).getProperty("LOW", "最低"),
								getProperties(activity).getProperty("HI", "最高"),
								getProperties(activity)
										.getProperty("STARTDAY", "單量"),
								getProperties(activity).getProperty("VOLUME", "總量"),
								getProperties(activity).getProperty("YCLOSE", "昨收"),
								getProperties(activity)
										.getProperty("ADV_PRICE", "均價"),
								getProperties(activity).getProperty("FLAP", "振幅"),
								getProperties(activity).getProperty("DEAL", "成交"),
								getProperties(activity).getProperty("INSIDE", "內盤"),
								getProperties(activity).getProperty("OUTSIDE", "外盤")

						};
					}
					columnCount = 3;
					rowCount = 5;
				}
				columnType = "GENERAL";
			}
		}

		if (DEBUG) {
			Log.d(TAG, "columnType:" + columnType);
		}
	}

	/**
	 * Layout choice for the multiple-window mode; init calls it only when showMode is
	 * SHOW_MODE_MULTIPLE_WINDOW. It returns early, leaving the previous layout untouched, when
	 * there is no item or no marketType; updateView likewise skips initView without a marketType.
	 * POW00/OTC00 are matched on code before any type check, so such an item gets the POW00OTC00
	 * table even if its type is ZZ.
	 */
	private void getColumnV3() {
		if (mItemData == null || mItemData.marketType == null) {
			return;
		}

		if (mItemData.code.equals("POW00") || mItemData.code.equals("OTC00")) {
			infoValue = new String[][] {
					{ "OPEN", "HI", "LOW" },
					{ "STARTDAY", "VOLUME", "YCLOSE" },
					{ "FLAP", "NO", "NO" },
					{ "NO", "NO", "NO" },
					{ "NO", "NO", "NO" } };

			Names = new String[] {
					getProperties(activity).getProperty("OPEN", "開盤"),
					getProperties(activity).getProperty("HI", "最高"),
					getProperties(activity).getProperty("LOW", "最低"),
					getProperties(activity).getProperty("STARTDAY", "單量"),
					getProperties(activity).getProperty("VOLUME", "總量"),
					getProperties(activity).getProperty("YCLOSE", "昨收"),
					getProperties(activity).getProperty("FLAP", "振幅") };
			columnCount = 3;
			rowCount = 5;
			columnType = "POW00OTC00";

			return;
		}

		// For ZZ, codes 07, 08 and 09 get the seven-field table. Any other ZZ item gets only OPEN,
		// YCLOSE and FLAP in its first row, under columnType OTHER.
		if (mItemData.type != null && mItemData.type.equals("ZZ")) {
			if (mItemData.marketType.equals("07")
					|| mItemData.marketType.equals("08")
					|| mItemData.marketType.equals("09")) {
				infoValue = new String[][] {
						{ "OPEN", "HI", "LOW" },
						{ "STARTDAY", "VOLUME", "YCLOSE" },
						{ "FLAP", "NO", "NO" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" } };

				Names = new String[] {
						getProperties(activity).getProperty("OPEN", "開盤"),
						getProperties(activity).getProperty("HI", "最高"),
						getProperties(activity).getProperty("LOW", "最低"),
						getProperties(activity).getProperty("STARTDAY", "單量"),
						getProperties(activity).getProperty("VOLUME", "總量"),
						getProperties(activity).getProperty("YCLOSE", "昨收"),
						getProperties(activity).getProperty("FLAP", "振幅") };

				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else {
				infoValue = new String[][] {
						{ "OPEN", "YCLOSE", "FLAP" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" } };

				Names = new String[] {
						getProperties(activity).getProperty("OPEN", "開盤"),
						getProperties(activity).getProperty("YCLOSE", "昨收"),
						getProperties(activity).getProperty("FLAP", "振幅") };

				columnCount = 3;
				rowCount = 5;
				columnType = "OTHER";
			}
		} else {
			// For non-ZZ items, type 07 (the type, not the marketType) is checked before
			// marketType 05, 04/03/10 and the rest. Names keeps a literal "NO" at index 8 so
			// labels stay aligned with infoValue. Row 2 is ADV_PRICE, FLAP, NO, which reads
			// Names[6], Names[7] and Names[8], because each row starts at 3 × its index.
			if (mItemData.type != null && mItemData.type.equals("07")) {
				infoValue = new String[][] {
						{ "OPEN", "HI", "LOW" },
						{ "STARTDAY", "VOLUME", "YCLOSE" },
						{ "ADV_PRICE", "FLAP", "NO" },
						{ "INSIDE", "OUTSIDE", "NO" },
						{ "NO", "NO", "NO" } };

				Names = new String[] {
						getProperties(activity).getProperty("OPEN", "開盤"),
						getProperties(activity).getProperty("HI", "最高"),
						getProperties(activity).getProperty("LOW", "最低"),
						getProperties(activity).getProperty("STARTDAY", "單量"),
						getProperties(activity).getProperty("VOLUME", "總量"),
						getProperties(activity).getProperty("YCLOSE", "昨收"),
						getProperties(activity).getProperty("ADV_PRICE", "均價"),
						getProperties(activity).getProperty("FLAP", "振幅"),
						"NO",
						getProperties(activity).getProperty("INSIDE", "內盤"),
						getProperties(activity).getProperty("OUTSIDE", "外盤") };

				columnCount = 3;
				rowCount = 5;
				columnType = "GENERAL";
			} else if (mItemData.marketType != null
					&& mItemData.marketType.equals("05")) {
				infoValue = new String[][] {
						{ "OPEN", "YCLOSE", "FLAP" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" },
						{ "NO", "NO", "NO" } };

				Names = new String[] {
						getProperties(activity).getProperty("OPEN", "開盤"),
						getProperties(activity).getProperty("YCLOSE", "昨收"),
						getProperties(activity).getProperty("FLAP", "振幅") };

				columnCount = 3;
				rowCount = 5;
				columnType = "070809";
			} else if (mItemData.marketType != null
					&& (mItemData.marketType.equals("04")
							|| mItemData.marketType.equals("03") || mItemData.marketType
								.equals("10"))) {
				infoValue = new String[][] {
						{ "OPEN", "HI", "LOW" },
						{ "STARTDAY", "VOLUME", "YCLOSE" },
						{ "ADV_PRICE", "FLAP", "NOFFSET" },
						{ "INSIDE", "OUTSIDE", "NO" },
						{ "NO", "NO", "NO" } };

				Names = new String[] {
						getProperties(activity).getProperty("OPEN", "開盤"),
						getProperties(activity).getProperty("HI", "最高"),
						getProperties(activity).getProperty("LOW", "最低"),
						getProperties(activity).getProperty("STARTDAY", "單量"),
						getProperties(activity).getProperty("VOLUME", "總量"),
						getProperties(activity).getProperty("YCLOSE", "昨收"),
						getProperties(activity)
								.getProperty("ADV_PRICE", "均價"),
						getProperties(activity).getProperty("FLAP", "振幅"),
						getProperties(activity).getProperty("HOLD_VOLUME", "未平"),
						getProperties(activity).getProperty("INSIDE", "內盤"),
						getProperties(activity).getProperty("OUTSIDE", "外盤") };
				columnCount = 3;
				rowCount = 5;
				columnType = "GENERAL";
			} else {
				infoValue = new String[][] {
						{ "OPEN", "HI", "LOW" },
						{ "STARTDAY", "VOLUME", "YCLOSE" },
						{ "ADV_PRICE", "FLAP", "NO" },
						{ "INSIDE", "OUTSIDE", "NO" },
						{ "NO", "NO", "NO" } };

				Names = new String[] {
						getProperties(activity).getProperty("OPEN", "開盤"),
						getProperties(activity).getProperty("HI", "最高"),
						getProperties(activity).getProperty("LOW", "最低"),
						getProperties(activity).getProperty("STARTDAY", "單量"),
						getProperties(activity).getProperty("VOLUME", "總量"),
						getProperties(activity).getProperty("YCLOSE", "昨收"),
						getProperties(activity).getProperty("ADV_PRICE", "均價"),
						getProperties(activity).getProperty("FLAP", "振幅"),
						"NO",
						getProperties(activity).getProperty("INSIDE", "內盤"),
						getProperties(activity).getProperty("OUTSIDE", "外盤") };
				columnCount = 3;
				rowCount = 5;
				columnType = "GENERAL";
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {

		if (DEBUG) {
			Log.d(TAG, "init");
		}

		// Entry point for building or rebuilding the grid, used at view creation, on stock change,
		// on network changes and by refreshData. The error text of a previous item is cleared
		// first. An item with an error skips layout selection, and updateView then shows its error
		// instead of the grid.
		errorMessage = null;

		if (mItemData == null) {
			return;
		}

		// Reset before a new layout is chosen. updateData refreshes an in/out bar only in the row
		// whose index equals this value.
		showInOutBarRow = -1;
		if (mItemData.error != null) {
			// do nothing
		} else {
			// Multiple-window mode uses the reduced tables of getColumnV3, and every other mode
			// uses getColumn.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				getColumnV3();
			}
			else {
				getColumn();
			}
		}
		updateView();
	}

	/**
	 * Binds the chosen layout to the row views. For each of the first rowCount rows, it sets the
	 * row background. Then, for each column child, it sets the cell's tag to its key and its label
	 * from Names, and fills the value either here or by handing the key and item to the
	 * DratetoTextView. The four branches follow columnType and differ only in which keys get
	 * special handling and colours. Each row layout must have no more than three children, since
	 * infoValue rows hold three keys.
	 */
	private void initView() {
		if (DEBUG) {
			Log.d(TAG, "initView");
		}

		// Nothing is bound without an activity, which every size and property lookup below needs.
		if (activity == null) {
			return;
		}

		/* 如為 6 行時,顯示第 6 行 */
		if (rowCount == 6) {
			row6.setVisibility(View.VISIBLE);
		} else {
			row6.setVisibility(View.GONE);
		}

		if (columnType.equals("070809")) {
			if (DEBUG) {
				Log.d(TAG, "070809");
			}

			for (int i = 0; i < rowCount; i++) {
				// Rows are taken by position, so the first rowCount children of mainLayout must be
				// the row layouts, in order.
				LinearLayout rowlayout = (LinearLayout) mainLayout.getChildAt(i);
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					rowlayout.setBackgroundColor(Color.TRANSPARENT);
				} else {
					// Outside multiple-window and old mode, odd rows are black. Even rows use a
					// top drawable for row 0, a bottom drawable for row 4 and deep gray otherwise.
					// With six rows, row 5 is odd and therefore black.
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
							&& !isNewStockDetail) {
						rowlayout.setBackgroundColor(Color.BLACK);
					} else if (i % 2 == 1) {
						rowlayout.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							rowlayout
									.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							rowlayout
									.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
						} else {
							rowlayout
									.setBackgroundColor(Utility.getResColor(
											activity, R.color.deep_gray));
						}
					}
				}

				final int columnIndex = rowlayout.getChildCount();

				for (int j = 0; j < columnIndex; j++) {

					// Start of this row in Names: 3 × i. Row 0 gives 0 either way, and row 2,
					// column 1 reads Names[7].
					int columnOfData = 0;

					if (i > 0) {
						columnOfData = 3 * i;
					}

					PercentRelativeLayout columnLayout = (PercentRelativeLayout) rowlayout
							.getChildAt(j);

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) columnLayout
							.getLayoutParams();

					// The tag is the key itself. enforceDismissUnderline, setDefaultVal and
					// updateData find the cell again with findViewWithTag, so cells that share a
					// key such as NO resolve to only one of them.
					columnLayout.setTag(infoValue[i][j]);

					DratetoTextView labelView = (DratetoTextView) columnLayout
							.getChildAt(0);
					labelView.setTextColor(Color.WHITE);

					labelView
							.setTextSize(UICalculator.getRatioWidth(activity,
									TEXT_SIZE));

					// label
					labelView.setGravity(Gravity.RIGHT);

					// Cells past the end of Names get no label and are hidden. Matching on the
					// localized UP_PRICE, DOWN_PRICE and YCLOSE_2 label texts, not on the key,
					// gives those cells a tinted background and the density-based margin from
					// onCreate; YCLOSE_2 also gets a right margin.
					if (columnOfData + j < Names.length) {
						labelView.setText(Names[columnOfData + j]);

						if (Names[columnOfData + j]
								.equals(getProperties(activity).getProperty(
										"UP_PRICE", "漲停"))) {
							columnLayout.setBackgroundColor(colorRed);
							params.bottomMargin = margin;
							params.topMargin = margin;
							params.leftMargin = margin;
							columnLayout.setLayoutParams(params);
						} else if (Names[columnOfData + j]
								.equals(getProperties(activity).getProperty(
										"DOWN_PRICE", "跌停"))) {
							columnLayout.setBackgroundColor(colorGreen);
							params.bottomMargin = margin;
							params.topMargin = margin;
							params.leftMargin = margin;
							columnLayout.setLayoutParams(params);
						} else if (Names[columnOfData + j]
								.equals(getProperties(activity).getProperty(
										"YCLOSE_2", "參考"))) {
							columnLayout.setBackgroundColor(colorYellow);
							params.bottomMargin = margin;
							params.topMargin = margin;
							params.leftMargin = margin;
							params.rightMargin = margin;
							columnLayout.setLayoutParams(params);
						}

						columnLayout.setVisibility(View.VISIBLE);

					} else {
						columnLayout.setVisibility(View.INVISIBLE);
					}

					// value
					DratetoTextView valueView = (DratetoTextView) columnLayout
							.getChildAt(1);
					valueView.setTextSize(UICalculator.getRatioWidth(activity,
							TEXT_SIZE));
					valueView.setGravity(Gravity.RIGHT);
					// The value is cleared before binding, so no text from a previous item remains
					// when a branch below sets none.
					valueView.setText(null);

					// A NO key hides the cell even when Names gives it a label, as with the
					// literal "NO" labels some tables carry.
					if (infoValue[i][j].equals("NO")) {
						columnLayout.setVisibility(View.INVISIBLE);
					} else if (infoValue[i][j].equals("UP_PRICE")) {
						// UP_PRICE and DOWN_PRICE are formatted here from the item's own fields.
						// They show "--" when MarketType.hasUpAndDownPrice is false for the item.
						if (MarketType.hasUpAndDownPrice(mItemData)) {
							valueView.setText(FinanceFormat.formatPrice(
									mItemData.marketType, mItemData.upPrice));
						} else {
							valueView.setText("--");
						}
						valueView.setTextColor(Color.WHITE);
					} else if (infoValue[i][j].equals("DOWN_PRICE")) {

						if (MarketType.hasUpAndDownPrice(mItemData)) {
							valueView.setText(FinanceFormat.formatPrice(
									mItemData.marketType, mItemData.downPrice));
						} else {
							valueView.setText("--");
						}
						valueView.setTextColor(Color.WHITE);
					} else {
						// Any other key is drawn by the DratetoTextView from the bound item.
						// setPriceClickListener then attaches an order listener, but only for
						// DEAL, BUY, SELL, HI and LOW.
						valueView.setStkItemKey(infoValue[i][j]);
						valueView.setSTKItem(mItemData);

						setPriceClickListener(valueView, mItemData,
								infoValue[i][j]);
					}

					labelView.invalidate();
					valueView.invalidate();

					LinearLayout flashLayout = (LinearLayout) columnLayout
							.getChildAt(2);
					// The third child is the flash line. It gets a fixed colour and starts hidden,
					// so flashLine only has to toggle its visibility.
					flashLayout.setBackgroundColor(0xFFFF23FF);
					flashLayout.setVisibility(View.INVISIBLE);

				}
			}
		} else if (columnType.equals("POW00OTC00")) {

			if (DEBUG) {
				Log.d(TAG, "POW00OTC00");
			}

			for (int i = 0; i < rowCount; i++) {

				LinearLayout rowlayout = (LinearLayout) mainLayout.getChildAt(i);
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					rowlayout.setBackgroundColor(Color.TRANSPARENT);
				} else {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
							&& !isNewStockDetail) {
						rowlayout.setBackgroundColor(Color.BLACK);
					} else if (i % 2 == 1) {
						rowlayout.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							rowlayout
									.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							rowlayout
									.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
						} else {
							rowlayout
									.setBackgroundColor(Utility.getResColor(
											activity, R.color.deep_gray));
						}
					}
				}
				final int columnIndex = rowlayout.getChildCount();

				for (int j = 0; j < columnIndex; j++) {

					int columnOfData = 0;

					if (i > 0) {
						columnOfData = 3 * i;
					}

					PercentRelativeLayout columnLayout = (PercentRelativeLayout) rowlayout
							.getChildAt(j);

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) columnLayout
							.getLayoutParams();

					columnLayout.setTag(infoValue[i][j]);

					DratetoTextView labelView = (DratetoTextView) columnLayout
							.getChildAt(0);
					labelView.setTextColor(Color.WHITE);
					labelView
							.setTextSize(UICalculator.getRatioWidth(activity,
									TEXT_SIZE));

					// label
					labelView.setGravity(Gravity.RIGHT);

					if (columnOfData + j < Names.length) {

						labelView.setText(Names[columnOfData + j]);

						columnLayout.setVisibility(View.VISIBLE);

					} else {
						columnLayout.setVisibility(View.INVISIBLE);
					}

					// value
					DratetoTextView valueView = (DratetoTextView) columnLayout
							.getChildAt(1);
					valueView.setTextSize(UICalculator.getRatioWidth(activity,
							TEXT_SIZE));
					valueView.setGravity(Gravity.RIGHT);
					valueView.setText(null);

					// cleanup
					valueView.setStkItemKey(null);
					valueView.setSTKItem(null);

					// FORECAST is recalculated into mItemData.forecast before formatting, so the
					// text reflects the calculation at draw time.
					if (infoValue[i][j].equals("FORECAST")) {
						STKItemUtility.calForecastValue(activity, mItemData);
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.forecast));
						valueView.setTextColor(Color.CYAN);
					} else if (infoValue[i][j].equals("DEAL_ADV")
							&& mItemData.volume != null) {

						// DEAL_ADV is volume divided by sell, both parsed as floats and shown with
						// two decimals. For example, volume 1500 and sell 600 show 2.50. A sell of
						// "0" or "0.0" shows "--" instead of dividing by zero, and sell must be
						// non-null here.
						if (mItemData.sell.equals("0")
								|| mItemData.sell.equals("0.0")) {
							valueView.setText("--");
						} else {
							valueView.setText(String.format("%1.2f",
									Float.parseFloat(mItemData.volume)
											/ Float.parseFloat(mItemData.sell)));
						}

						valueView.setTextColor(Color.YELLOW);
					} else if (infoValue[i][j].equals("BUY_ADV")
							&& mItemData.buyAdv != null) {

						// BUY_ADV and SELL_ADV are recomputed into the item before display, and
						// the stored string must parse as a float for String.format.
						STKItemUtility.calBuyAdvantageValue(mItemData);
						valueView.setText(String.format("%1.2f",
								Float.parseFloat(mItemData.buyAdv)));
						valueView.setTextColor(Color.YELLOW);
					} else if (infoValue[i][j].equals("SELL_ADV")
							&& mItemData.sellAdv != null) {

						STKItemUtility.calSellAdvantageValue(mItemData);
						valueView.setText(String.format("%1.2f",
								Float.parseFloat(mItemData.sellAdv)));
						valueView.setTextColor(Color.YELLOW);
					} else if (infoValue[i][j].equals("C_BUY")
							&& mItemData.cBuy != null) {
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.cBuy));
						valueView.setTextColor(Color.YELLOW);

					} else if (infoValue[i][j].equals("C_SELL")
							&& mItemData.cSell != null) {
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.cSell));
						valueView.setTextColor(Color.YELLOW);
					} else if (infoValue[i][j].equals("SELL")
							&& mItemData.sell != null) {
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.sell));
						valueView.setTextColor(Color.YELLOW);
					} else if (infoValue[i][j].equals("NO")) {
						columnLayout.setVisibility(View.INVISIBLE);
					} else if (infoValue[i][j].equals("DEAL_VOLUME")
							&& mItemData.volume != null) {
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.volume));
						valueView.setTextColor(Color.YELLOW);
					} else if (infoValue[i][j].equals("VOLUME")
							&& CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
							&& !isNewStockDetail) {
						// In the old version outside the new detail, the VOLUME cell is filled in
						// white from the snapshot's buy field, formatted as a volume. updateData
						// does the same, so in that mode this cell follows buy rather than the
						// VOLUME key.
						valueView.setText(FinanceFormat.formatVolume(activity,
								mTmpItemData.marketType, mTmpItemData.buy));
						valueView.setTextColor(Color.WHITE);
					} else {
						valueView.setStkItemKey(infoValue[i][j]);
						valueView.setSTKItem(mItemData);
						setPriceClickListener(valueView, mItemData,
								infoValue[i][j]);
					}

					labelView.invalidate();
					valueView.invalidate();

					LinearLayout flashLayout = (LinearLayout) columnLayout
							.getChildAt(2);
					flashLayout.setBackgroundColor(0xFFFF23FF);
					flashLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else if (columnType.equals("OTHER")) {
			if (DEBUG) {
				Log.d(TAG, "OTHER");
			}

			for (int i = 0; i < rowCount; i++) {
				LinearLayout rowlayout = (LinearLayout) mainLayout.getChildAt(i);
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					rowlayout.setBackgroundColor(Color.TRANSPARENT);
				} else {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
							&& !isNewStockDetail) {
						rowlayout.setBackgroundColor(Color.BLACK);
					} else if (i % 2 == 1) {
						rowlayout.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							rowlayout
									.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							rowlayout
									.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
						} else {
							rowlayout
									.setBackgroundColor(Utility.getResColor(
											activity, R.color.deep_gray));
						}
					}
				}
				int columnIndex = rowlayout.getChildCount();

				for (int j = 0; j < columnIndex; j++) {

					int columnOfData = 0;

					if (i > 0) {
						columnOfData = 3 * i;
					}

					PercentRelativeLayout columnLayout = (PercentRelativeLayout) rowlayout
							.getChildAt(j);

					columnLayout.setTag(infoValue[i][j]);

					DratetoTextView labelView = (DratetoTextView) columnLayout
							.getChildAt(0);
					labelView.setTextColor(Color.WHITE);
					labelView
							.setTextSize(UICalculator.getRatioWidth(activity,
									TEXT_SIZE));

					// label
					labelView.setGravity(Gravity.RIGHT);

					if (columnOfData + j < Names.length) {

						labelView.setText(Names[columnOfData + j]);

						columnLayout.setVisibility(View.VISIBLE);

					} else {
						columnLayout.setVisibility(View.INVISIBLE);
					}

					// value
					DratetoTextView valueView = (DratetoTextView) columnLayout
							.getChildAt(1);
					valueView.setTextSize(UICalculator.getRatioWidth(activity,
							TEXT_SIZE));
					valueView.setGravity(Gravity.RIGHT);
					valueView.setText(null);

					// cleanup
					valueView.setStkItemKey(null);
					valueView.setSTKItem(null);

					// ADV_PRICE, OUTSIDE and FORECAST are recalculated into mItemData before
					// display, while INSIDE is shown as stored. Each special case applies only
					// when its source field is non-null; otherwise the key falls through to the
					// generic binding at the end.
					if (infoValue[i][j].equals("ADV_PRICE")
							&& mItemData.advDeal != null) {

						STKItemUtility.calAdveragePrice(mItemData);

						valueView.setText(mItemData.advDeal);
						valueView.setTextColor(Color.YELLOW);
					} else if (infoValue[i][j].equals("INSIDE")
							&& mItemData.insideVolume != null) {
						valueView.setText(mItemData.insideVolume);
						valueView.setTextColor(Color.GREEN);
					} else if (infoValue[i][j].equals("OUTSIDE")
							&& mItemData.outsideVolume != null) {
						STKItemUtility.calOutsideVol(mItemData);
						valueView.setText(mItemData.outsideVolume);
						valueView.setTextColor(Color.RED);
					} else if (infoValue[i][j].equals("FORECAST")
							&& mItemData.forecast != null) {
						STKItemUtility.calForecastValue(activity, mItemData);
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.forecast));
						valueView.setTextColor(Color.CYAN);
					} else if (infoValue[i][j].equals("DEAL_VOLUME")
							&& mItemData.volume != null) {
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.volume));

						// In old mode, a DEAL_VOLUME that formats to "--" is drawn white and any
						// real value yellow.
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
								&& !isNewStockDetail) {
							if (valueView.getText().equals("--")) {
								valueView.setTextColor(Color.WHITE);
							} else {
								valueView.setTextColor(Color.YELLOW);
							}

						} else {
							valueView.setTextColor(Color.YELLOW);
						}

					} else if (infoValue[i][j].equals("VOLUME")
							&& mItemData.buy != null) {
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
								&& !isNewStockDetail) {
							valueView.setText(FinanceFormat.formatVolume(
									activity, mTmpItemData.marketType,
									mTmpItemData.buy));
							valueView.setTextColor(Color.WHITE);
						} else {
							valueView.setStkItemKey(infoValue[i][j]);
							valueView.setSTKItem(mItemData);
						}

					} else if (infoValue[i][j].equals("STARTDAY")) {
						valueView.setStkItemKey(infoValue[i][j]);
						valueView.setSTKItem(mItemData);
					} else if (infoValue[i][j].equals("NO")) {
						columnLayout.setVisibility(View.INVISIBLE);
					} else {
						valueView.setStkItemKey(infoValue[i][j]);
						valueView.setSTKItem(mItemData);

						setPriceClickListener(valueView, mItemData,
								infoValue[i][j]);
					}

					labelView.invalidate();
					valueView.invalidate();

					LinearLayout flashLayout = (LinearLayout) columnLayout
							.getChildAt(2);
					flashLayout.setBackgroundColor(0xFFFF23FF);
					flashLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (DEBUG) {
				Log.d(TAG, "一般股票");
			}
			for (int i = 0; i < rowCount; i++) { // 列

				LinearLayout rowlayout = (LinearLayout) mainLayout.getChildAt(i);
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
						&& !isNewStockDetail) {
					rowlayout.setBackgroundColor(Color.BLACK);
				} else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					rowlayout.setBackgroundColor(Color.TRANSPARENT);
				} else {
					if (i % 2 == 1) {
						rowlayout.setBackgroundColor(Color.BLACK);
					} else {
						if (i == 0) {
							rowlayout
									.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_one);
						} else if (i == 4) {
							rowlayout
									.setBackgroundResource(R.drawable.bg_detail_quote_row_gray_line_last);
						} else {
							rowlayout
									.setBackgroundColor(Utility.getResColor(
											activity, R.color.deep_gray));
						}
					}
				}
				int columnIndex = rowlayout.getChildCount();
				for (int j = 0; j < columnIndex; j++) { // 欄

					int columnOfData = 0;

					if (i > 0) {
						columnOfData = 3 * i;
					}

					PercentRelativeLayout columnLayout = (PercentRelativeLayout) rowlayout
							.getChildAt(j);

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) columnLayout
							.getLayoutParams();
					columnLayout.setTag(infoValue[i][j]);

					DratetoTextView labelView = (DratetoTextView) columnLayout
							.getChildAt(0);
					labelView.setTextColor(Color.WHITE);
					labelView
							.setTextSize(UICalculator.getRatioWidth(activity,
									TEXT_SIZE));
					// label
					labelView.setGravity(Gravity.RIGHT);

					if (columnOfData + j < Names.length) {

						labelView.setText(Names[columnOfData + j]);

						// 判斷是否為漲跌停所顯示的顏色
						if (Names[columnOfData + j]
								.equals(getProperties(activity).getProperty(
										"UP_PRICE", "漲停"))) {
							columnLayout.setBackgroundColor(colorRed);
							params.leftMargin = margin;
							params.topMargin = margin;
							params.bottomMargin = margin;
							columnLayout.setLayoutParams(params);
						} else if (Names[columnOfData + j]
								.equals(getProperties(activity).getProperty(
										"DOWN_PRICE", "跌停"))) {
							columnLayout.setBackgroundColor(colorGreen);
							params.leftMargin = margin;
							params.topMargin = margin;
							params.bottomMargin = margin;
							columnLayout.setLayoutParams(params);
						} else if (Names[columnOfData + j]
								.equals(getProperties(activity).getProperty(
										"YCLOSE_2", "參考"))) {
							columnLayout.setBackgroundColor(colorYellow);
							params.rightMargin = margin;
							params.leftMargin = margin;
							params.topMargin = margin;
							params.bottomMargin = margin;
							columnLayout.setLayoutParams(params);
						}

						columnLayout.setVisibility(View.VISIBLE);

					} else {
						columnLayout.setVisibility(View.INVISIBLE);
					}

					// value
					DratetoTextView valueView = (DratetoTextView) columnLayout
							.getChildAt(1);
					valueView.setTextSize(UICalculator.getRatioWidth(activity,
							TEXT_SIZE));
					valueView.setGravity(Gravity.RIGHT);
					valueView.setText(null);
					valueView.setStkItemKey(null);
					valueView.setSTKItem(null);

					// FORECAST is recalculated before display. NOFFSET and RECKON are shown as
					// stored text and CAPITAL as a formatted volume; only NOFFSET gets a colour.
					if (infoValue[i][j].equals("FORECAST")) {
						STKItemUtility.calForecastValue(activity, mItemData);
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.forecast));
						valueView.setTextColor(Color.CYAN);
					} else if (infoValue[i][j].equals("STARTDAY")) {
						valueView.setStkItemKey(infoValue[i][j]);
						valueView.setSTKItem(mItemData);
					} else if (infoValue[i][j].equals("NOFFSET")) {
						valueView.setText(mItemData.nOffset);
						valueView.setTextColor(Color.YELLOW);
					} else if (infoValue[i][j].equals("RECKON")) {
						valueView.setText(mItemData.reckon);
					} else if (infoValue[i][j].equals("CAPITAL")) {
						valueView.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.capital));
					} else if (infoValue[i][j].equals("NO")) {
						columnLayout.setVisibility(View.INVISIBLE);
					} else if (infoValue[i][j].equals("UP_PRICE")) {
						if (MarketType.hasUpAndDownPrice(mItemData)) {
							valueView.setText(FinanceFormat.formatPrice(
									mItemData.marketType, mItemData.upPrice));
						} else {
							valueView.setText("--");
						}
						valueView.setTextColor(Color.WHITE);
					} else if (infoValue[i][j].equals("DOWN_PRICE")) {
						if (MarketType.hasUpAndDownPrice(mItemData)) {
							valueView.setText(FinanceFormat.formatPrice(
									mItemData.marketType, mItemData.downPrice));
						} else {
							valueView.setText("--");
						}
						valueView.setTextColor(Color.WHITE);
					} else {
						valueView.setStkItemKey(infoValue[i][j]);
						valueView.setSTKItem(mItemData);

						setPriceClickListener(valueView, mItemData,
								infoValue[i][j]);
					}
					labelView.invalidate();
					valueView.invalidate();

					LinearLayout flashLayout = (LinearLayout) columnLayout
							.getChildAt(2);
					flashLayout.setBackgroundColor(0xFFFF23FF);
					flashLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void loadRes() {
		TEXT_SIZE = Utility.getResInteger(activity,
				R.integer.detail_quote_text_size);
	}

	private void openNetworkListener(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// The flag is set before the base class's onCreateView is invoked, so it is already true
		// during that call. onCreateView calls this method only outside composite mode.
		networkListening = true;

		super.onCreateView(inflater, container, savedInstanceState);

	}

	/**
	 * 因為可能閃燈都沒有參考值，所以這邊要預設第一個值
	 */
	private void setDefaultVal() {

		if (DEBUG) {
			Log.d(TAG, "setDefaultVal");
		}
		// Each view tagged with a key of the current layout is reset to "--", in white, on a
		// transparent background. Keys with no tagged view are skipped.
		for (int i = 0; i < rowCount; i++) { // 列
			for (int j = 0; j < columnCount; j++) { // 欄
				if (mainLayout.findViewWithTag(this.infoValue[i][j]) != null) {
					DratetoTextView v;
					v = (DratetoTextView) mainLayout
							.findViewWithTag(this.infoValue[i][j]);
					v.setText("--");
					v.setTextSize(UICalculator.getRatioWidth(activity,
							TEXT_SIZE));
					v.setTextColor(Color.WHITE);
					mainLayout.findViewWithTag(this.infoValue[i][j])
							.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
	}

	private void setPriceClickListener(DratetoTextView valueView,
			STKItem stkItemData, String StkItemKey) {
		// Maps a value key to the order action passed to TradeImpl.order: DEAL, HI and LOW give 1,
		// BUY gives 2 and SELL gives 3. Any other key returns before the call, so only these five
		// keys get a price click listener.
		int action = 1;
		if (StkItemKey.equals("DEAL")) {
			action = 1;
		} else if (StkItemKey.equals("BUY")) {
			action = 2;
		} else if (StkItemKey.equals("SELL")) {
			action = 3;
		} else if (StkItemKey.equals("HI")) {
			action = 1;
		} else if (StkItemKey.equals("LOW")) {
			action = 1;
		} else {
			// 不支援的price
			return;
		}

		TradeImpl.order.setPriceClickListenerByDratetoTextView(valueView,
				stkItemData, StkItemKey, action);
	}

	private void setViewInOutBar(View view) {
		// Fills an inside/outside bar from mItemData's insideVolume and outsideVolume. A volume
		// that is missing or not a number counts as zero. The inside share is inside / total,
		// floored to two decimals and then × 100. For example, 300 and 700 give 0.30, so 30%; 1
		// and 2 give 0.33, so 33%. A total of zero makes the division throw, and the share falls
		// back to 0.
		BigDecimal decInside, decOutside, decTotal, ratioInside, ratioOutside;
		BigDecimal zero = new BigDecimal("0");
		BigDecimal hundred = new BigDecimal("100");
		try {
			decInside = new BigDecimal(mItemData.insideVolume);
		} catch (Exception e) {
			decInside = zero;
		}
		try {
			decOutside = new BigDecimal(mItemData.outsideVolume);
		} catch (Exception e) {
			decOutside = zero;
		}
		decTotal = decInside.add(decOutside);
		try {

			ratioInside = decInside.divide(decTotal, 2,
					RoundingMode.FLOOR);
			ratioInside = ratioInside.multiply(hundred);
		} catch (Exception e) {
			ratioInside = zero;
		}
		// Outside is the remainder of 100, so 30% inside gives 70% outside and 33% gives 67%. The
		// progress bar then gets the inside share × 100 again, for example 3000 for 30%, and its
		// secondary progress is 10000 unless that value is 0.
		ratioOutside = hundred.subtract(ratioInside);

		((ProgressBar) view
				.findViewById(R.id.best_five_frame_view_progress_bar_in_out))
				.setProgress(ratioInside.multiply(hundred).intValue());
		((ProgressBar) view
				.findViewById(R.id.best_five_frame_view_progress_bar_in_out))
				.setSecondaryProgress(ratioInside.multiply(hundred).intValue() == 0 ? 0 : 10000);

		if (mItemData == null) {
			return;
		}

		String tempMarkType = mItemData.marketType;
		if (tempMarkType == null) {
			tempMarkType = "";
		}

		String tempType = mItemData.type;
		if (tempType == null) {
			tempType = "";
		}

		// Items with marketType 01 or 02 and type ZZ, and any item with marketType 05, show "--%"
		// on both sides. Otherwise, each side shows "--%" only when its own volume string is null
		// or empty.
		if (((tempMarkType.equals("01") || tempMarkType.equals("02")) && tempType
				.equals("ZZ")) || tempMarkType.equals("05")) {
			((TextView) view.findViewById(R.id.best_five_frame_view_text_in))
					.setText(String.format("%s%%", "--"));
			((TextView) view.findViewById(R.id.best_five_frame_view_text_out))
					.setText(String.format("%s%%", "--"));

		} else {
			((TextView) view.findViewById(R.id.best_five_frame_view_text_in))
					.setText(String.format(
							"%s%%",
							mItemData.insideVolume == null
									|| mItemData.insideVolume.equals("") ? "--"
									: String.valueOf(ratioInside.intValue())));

			((TextView) view.findViewById(R.id.best_five_frame_view_text_out))
					.setText(String.format(
							"%s%%",
							mItemData.outsideVolume == null
									|| mItemData.outsideVolume.equals("") ? "--"
									: String.valueOf(ratioOutside.intValue())));
		}

		if (view
				.findViewById(R.id.best_five_frame_view_text_in_out) != null) {
			if (getProperties(activity) != null) {
				((TextView) view
						.findViewById(R.id.best_five_frame_view_text_in_out))
						.setText(getProperties(activity).getProperty(
								"BEST_FIVE_INOUT", ""));

				((TextView) view
						.findViewById(R.id.best_five_frame_view_text_in_out))
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
								.getRatioWidth(activity, 12));
			}
		}
	}

	/**
	 * Redraws the cells whose values changed in a pushed item and flashes them. It does nothing
	 * for a null item, before isUpdateReady is set, or when the item carries an error. A change is
	 * found by comparing STKItemUtility.getSTKItemColumn for each key on the new item with the
	 * same key on mTmpItemData, which the handler keeps at the previously drawn values. The
	 * columnType branch must match the one initView used, since cells are found by their key tags.
	 */
	private void updateData(STKItem data) {

		if (data == null) {
			return;
		}

		if (DEBUG) {
			Log.d(TAG, "updateData");
		}

		if (!isUpdateReady) {
			return;
		}

		if (data.error != null) {
			return;
		}

		if (columnType.equals("070809")) {
			if (DEBUG) {
				Log.d(TAG, "070809");
			}

			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					// Keys with no value in the new item, or with no snapshot to compare against,
					// are left untouched. Only a changed value rebinds the cell and flashes its
					// line.
					if (STKItemUtility
							.getSTKItemColumn(data, infoValue[i][j]) == null) {
						continue;
					}
					if (mTmpItemData == null) {
						continue;
					}

					PercentRelativeLayout temp = (PercentRelativeLayout) mainLayout
							.findViewWithTag(infoValue[i][j]);
					if (temp == null) {
						continue;
					}

					DratetoTextView v = (DratetoTextView) temp.getChildAt(1);

					// NO cells are hidden again. Any other key whose value differs from the
					// snapshot's is rebound to the new item and flashed.
					if (infoValue[i][j].equals("NO")) {
						temp.setVisibility(View.INVISIBLE);
					} else if (!infoValue[i][j].equals("--")
							&& !STKItemUtility.getSTKItemColumn(data,
									infoValue[i][j])
									.equals(STKItemUtility.getSTKItemColumn(
											mTmpItemData, infoValue[i][j]))) {

						v.setStkItemKey(infoValue[i][j]);
						v.setSTKItem(data);
						flashLine(temp.getChildAt(2));
					}

					v.invalidate();
				}

				// After each row, the in/out bar tagged "InOutBar" plus the row index is refreshed
				// when that index equals showInOutBarRow.
				if (i == showInOutBarRow) {

					View view = mainLayout.findViewWithTag("InOutBar" + i);
					if (view != null) {
						setViewInOutBar(view);
					}
				}
			}
		}

		else if (columnType.equals("POW00OTC00")) {
			if (DEBUG) {
				Log.d(TAG, "POW00OTC00");
			}
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					if (infoValue[i][j] == null) {
						continue;
					}

					if (STKItemUtility
							.getSTKItemColumn(data, infoValue[i][j]) == null) {
						continue;
					}
					PercentRelativeLayout v = (PercentRelativeLayout) mainLayout
							.findViewWithTag(infoValue[i][j]);
					// Cells are looked up here without a null check, so every key with a value in
					// the new item must have a bound cell carrying that tag.
					DratetoTextView vv = (DratetoTextView) v.getChildAt(1);
					vv.setText(null);

					// Derived values are recalculated on both the new item and the snapshot, so
					// each side of the comparison comes from the same calculation.
					if (infoValue[i][j].equals("ADV_PRICE")) {
						// 更新value
						STKItemUtility.calAdveragePrice(data);
						STKItemUtility.calAdveragePrice(mTmpItemData);
						vv.setText(data.advDeal);
						vv.setTextColor(Color.YELLOW);

						if (!mTmpItemData.advDeal.equals(data.advDeal)) {
							flashLine(v.getChildAt(2));
						}
					} else if (infoValue[i][j].equals("FORECAST")) {
						// 更新value

						STKItemUtility.calForecastValue(activity, data);
						STKItemUtility.calForecastValue(activity,
								mTmpItemData);

						vv.setText(FinanceFormat.formatVolume(activity,
								data.marketType, data.forecast));
						vv.setTextColor(Color.CYAN);

						// FORECAST flashes only when the formatted volumes differ, so a change too
						// small to alter the formatted text does not flash.
						if (!FinanceFormat.formatVolume(activity,
								mTmpItemData.marketType,
								STKItemUtility.getSTKItemColumn(
										mTmpItemData, infoValue[i][j]))
								.equals(FinanceFormat.formatVolume(activity,
										data.marketType, STKItemUtility
												.getSTKItemColumn(data,
														infoValue[i][j])))) {
							flashLine(v.getChildAt(2));
						}

					} else if (infoValue[i][j]
							.equals("DEAL_VOLUME")) {
						vv.setText(FinanceFormat.formatVolume(activity,
								data.marketType, data.volume));
						vv.setTextColor(Color.YELLOW);

						if (!FinanceFormat.formatVolume(activity,
								mTmpItemData.marketType, mTmpItemData.volume)
								.equals(FinanceFormat.formatVolume(activity,
										data.marketType, data.volume))) {
							flashLine(v.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("VOLUME")) {

						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
								&& !isNewStockDetail) {
							vv.setText(FinanceFormat.formatVolume(activity,
									mTmpItemData.marketType, mTmpItemData.buy));
							vv.setTextColor(Color.WHITE);
						} else {
							vv.setStkItemKey(infoValue[i][j]);
							vv.setSTKItem(mItemData);
						}

						// VOLUME flashes when the formatted buy field changes, which matches what
						// this cell shows in old mode.
						if (!FinanceFormat.formatVolume(activity,
								mTmpItemData.marketType, mTmpItemData.buy)
								.equals(FinanceFormat.formatVolume(activity,
										data.marketType, data.buy))) {
							flashLine(v.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("DEAL_ADV")) {
						STKItemUtility.calDealAdvantageValue(data);
						STKItemUtility.calDealAdvantageValue(mTmpItemData);
						vv.setText(data.advDeal);
						vv.setTextColor(Color.YELLOW);

						if (!mTmpItemData.advDeal.equals(data.advDeal)) {
							flashLine(v.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("BUY_ADV")) {
						STKItemUtility.calBuyAdvantageValue(data);
						STKItemUtility.calBuyAdvantageValue(mTmpItemData);
						// If either side has no buy average after recalculation, the cell shows
						// "--" and nothing flashes.
						if (data.buyAdv == null
								|| mTmpItemData.buyAdv == null) {
							vv.setText("--");
							vv.setTextColor(Color.YELLOW);
						} else {
							vv.setText(data.buyAdv);
							vv.setTextColor(Color.YELLOW);

							if (!mTmpItemData.buyAdv.equals(data.buyAdv)) {
								flashLine(v.getChildAt(2));
							}
						}
					} else if (infoValue[i][j].equals("SELL_ADV")) {

						STKItemUtility.calSellAdvantageValue(data);
						STKItemUtility.calSellAdvantageValue(mTmpItemData);

						if (data.sellAdv == null
								|| mTmpItemData.sellAdv == null) {
							vv.setText("--");
							vv.setTextColor(Color.YELLOW);
						} else {
							vv.setText(data.sellAdv);
							vv.setTextColor(Color.YELLOW);

							if (!mTmpItemData.sellAdv.equals(data.sellAdv)) {
								flashLine(v.getChildAt(2));
							}

						}
					} else if (infoValue[i][j].equals("C_BUY")) {
						// C_BUY, C_SELL and SELL take their text from mItemData but compare the
						// new item with the snapshot, so the snapshot's field must be non-null
						// here.
						vv.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.cBuy));
						vv.setTextColor(Color.YELLOW);
						if (!mTmpItemData.cBuy.equals(data.cBuy)) {
							flashLine(v.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("C_SELL")) {
						vv.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.cSell));
						vv.setTextColor(Color.YELLOW);
						if (!mTmpItemData.cSell.equals(data.cSell)) {
							flashLine(v.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("SELL")) {
						vv.setText(FinanceFormat.formatVolume(activity,
								mItemData.marketType, mItemData.sell));
						vv.setTextColor(Color.YELLOW);
						if (!mTmpItemData.sell.equals(data.sell)) {
							flashLine(v.getChildAt(2));
						}
					} else if (infoValue[i][j].equals("NO")) {
						vv.setVisibility(View.INVISIBLE);
					} else {
						// 一般報價
						if (infoValue[i][j] != null
								&& !infoValue[i][j].equals("--")) {

							// Any other key is rebound to the new item and flashes when its column
							// value differs from the snapshot's.
							vv.setStkItemKey(infoValue[i][j]);
							vv.setSTKItem(data);

							if (!STKItemUtility.getSTKItemColumn(
									mTmpItemData, infoValue[i][j]).equals(
									STKItemUtility.getSTKItemColumn(data,
											infoValue[i][j]))) {
								flashLine(v.getChildAt(2));
							}
						}
					}
					vv.invalidate();
				}
			}
		}

		else if (columnType.equals("OTHER")) {
			if (DEBUG) {
				Log.d(TAG, "OTHER");
			}
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					if (STKItemUtility
							.getSTKItemColumn(data, infoValue[i][j]) == null) {
						continue;
					}
					if (mTmpItemData == null) {
						continue;
					}

					PercentRelativeLayout temp = (PercentRelativeLayout) mainLayout
							.findViewWithTag(infoValue[i][j]);
					DratetoTextView v = (DratetoTextView) temp.getChildAt(1);
					v.setText(null);

					if (infoValue[i][j].equals("ADV_PRICE")) {
						// 更新value
						STKItemUtility.calAdveragePrice(data);
						STKItemUtility.calAdveragePrice(mTmpItemData);
						v.setText(data.advDeal);
						v.setTextColor(Color.YELLOW);

						if (!STKItemUtility.getSTKItemColumn(mTmpItemData,
								infoValue[i][j]).equals(
								STKItemUtility.getSTKItemColumn(data,
										infoValue[i][j]))) {
							flashLine(temp.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("INSIDE")) {
						// 更新value

						v.setText(data.insideVolume);
						v.setTextColor(Color.GREEN);

						if (!mTmpItemData.insideVolume
								.equals(data.insideVolume)) {
							flashLine(temp.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("OUTSIDE")) {
						// 更新value

						STKItemUtility.calOutsideVol(data);
						STKItemUtility.calOutsideVol(mTmpItemData);
						v.setText(data.outsideVolume);
						v.setTextColor(Color.RED);

						if (!STKItemUtility.getSTKItemColumn(mTmpItemData,
								infoValue[i][j]).equals(
								STKItemUtility.getSTKItemColumn(data,
										infoValue[i][j]))) {
							flashLine(temp.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("DEAL_ADV")) {
						// DEAL_ADV is recomputed as volume / sell with two decimals on both items,
						// and it flashes when the formatted results differ. For example, 1500 and
						// 600 on both sides give 2.50 twice, so nothing flashes.
						v.setText(String.format("%1.2f",
								Float.parseFloat(data.volume)
										/ Float.parseFloat(data.sell)));
						v.setTextColor(Color.YELLOW);

						if (!String.format(
								"%1.2f",
								Float.parseFloat(mTmpItemData.volume)
										/ Float.parseFloat(mTmpItemData.sell))
								.equals(String.format("%1.2f", Float
										.parseFloat(data.volume)
										/ Float.parseFloat(data.sell)))) {
							flashLine(temp.getChildAt(2));
						}

					} else if (infoValue[i][j].equals("STARTDAY")) {
						v.setStkItemKey(infoValue[i][j]);
						v.setSTKItem(data);

						if (!STKItemUtility.getSTKItemColumn(mTmpItemData,
								infoValue[i][j])
								.equals(STKItemUtility.getSTKItemColumn(data,
										infoValue[i][j]))) {
							flashLine(temp.getChildAt(2));
						}
					} else if (infoValue[i][j].equals("NO")) {
						v.setVisibility(View.INVISIBLE);
					} else if (infoValue[i][j].equals("VOLUME")) {
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
								&& !isNewStockDetail) {
							v.setText(FinanceFormat.formatVolume(activity,
									mTmpItemData.marketType, mTmpItemData.buy));
							v.setTextColor(Color.WHITE);
						} else {
							v.setStkItemKey(infoValue[i][j]);
							v.setSTKItem(mItemData);
						}

					} else {
						// Wrapped so that a failure on one key, such as a missing column value on
						// the snapshot, is printed and the loop moves on to the next cell.
						try {
							if (!infoValue[i][j].equals("--")) {
								v.setStkItemKey(infoValue[i][j]);
								v.setSTKItem(data);

								if (!STKItemUtility.getSTKItemColumn(
										mTmpItemData, infoValue[i][j]).equals(
										STKItemUtility.getSTKItemColumn(data,
												infoValue[i][j]))) {
									flashLine(temp.getChildAt(2));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					v.invalidate();
				}
			}
		}

		else {
			if (DEBUG) {
				Log.d(TAG, "一般股票");
			}
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					PercentRelativeLayout temp = (PercentRelativeLayout) mainLayout
							.findViewWithTag(infoValue[i][j]);
					if (temp == null) {
						continue;
					}
					DratetoTextView v = (DratetoTextView) temp.getChildAt(1);
					v.setText(null);

					// If either side lacks a value for the key, any key other than NO is rebound
					// to the new item. It flashes when exactly one side has a value; when both
					// lack it, nothing flashes.
					if (STKItemUtility
							.getSTKItemColumn(data, infoValue[i][j]) == null
							|| mTmpItemData == null
							|| STKItemUtility.getSTKItemColumn(mTmpItemData,
									infoValue[i][j]) == null) {

						if (infoValue[i][j].equals("NO")) {
							v.setVisibility(View.INVISIBLE);
						} else if (!infoValue[i][j].equals("--")) {
							if (DEBUG) {
								Log.d(TAG, "!infoValue[i][j].equals(--)");
							}
							v.setStkItemKey(infoValue[i][j]);
							v.setSTKItem(data);
							if (STKItemUtility.getSTKItemColumn(mTmpItemData,
									infoValue[i][j]) == null) {
								if (STKItemUtility.getSTKItemColumn(data,
										infoValue[i][j]) != null) {
									flashLine(temp.getChildAt(2));
								}
							} else {
								if (!STKItemUtility.getSTKItemColumn(
										mTmpItemData, infoValue[i][j]).equals(
										STKItemUtility.getSTKItemColumn(data,
												infoValue[i][j]))) {
									flashLine(temp.getChildAt(2));
								}
							}
						}

					} else {

						// Both sides have a value from here on. Computed keys are recalculated on
						// both items before the comparison, as in the other branches.
						if (infoValue[i][j].equals("ADV_PRICE")) {

							if (DEBUG) {
								Log.d(TAG, "StkItemKey.ADV_PRICE");
							}

							// 更新value
							STKItemUtility.calAdveragePrice(data);
							STKItemUtility.calAdveragePrice(mTmpItemData);
							v.setText(data.advDeal);
							if (data.advDeal.equals("--")) {
								v.setTextColor(Color.WHITE);
							} else {
								v.setTextColor(Color.YELLOW);
							}
							if (!STKItemUtility.getSTKItemColumn(mTmpItemData,
									infoValue[i][j]).equals(
									STKItemUtility.getSTKItemColumn(data,
											infoValue[i][j]))) {
								flashLine(temp.getChildAt(2));
							}

						} else if (infoValue[i][j].equals("NOFFSET")) {

							if (DEBUG) {
								Log.d(TAG, "StkItemKey.NOFFSET");
							}

							v.setStkItemKey(infoValue[i][j]);
							v.setSTKItem(data);
							if (!STKItemUtility.getSTKItemColumn(mTmpItemData,
									infoValue[i][j]).equals(
									STKItemUtility.getSTKItemColumn(data,
											infoValue[i][j]))) {
								flashLine(temp.getChildAt(2));
							}

						} else if (infoValue[i][j].equals("RECKON")) {

							if (DEBUG) {
								Log.d(TAG, "StkItemKey.RECKON");
							}

							v.setStkItemKey(infoValue[i][j]);
							v.setSTKItem(data);
							if (!STKItemUtility.getSTKItemColumn(mTmpItemData,
									infoValue[i][j]).equals(
									STKItemUtility.getSTKItemColumn(data,
											infoValue[i][j]))) {
								flashLine(temp.getChildAt(2));
							}

						} else if (infoValue[i][j].equals("CAPITAL")) {

							if (DEBUG) {
								Log.d(TAG, "StkItemKey.CAPITAL");
							}

							v.setText(FinanceFormat.formatVolume(activity,
									data.marketType, data.capital));
							if (!STKItemUtility.getSTKItemColumn(mTmpItemData,
									infoValue[i][j]).equals(
									STKItemUtility.getSTKItemColumn(data,
											infoValue[i][j]))) {
								flashLine(temp.getChildAt(2));
							}

						} else if (infoValue[i][j].equals("INSIDE")) {

							if (DEBUG) {
								Log.d(TAG, "StkItemKey.INSIDE");
							}

							// 更新value

							if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
									&& !isNewStockDetail) {
								// In old mode, INSIDE and OUTSIDE compare the raw volume fields;
								// in other modes they compare getSTKItemColumn results. An OUTSIDE
								// of "0" is drawn white and any other value red.
								v.setText(data.insideVolume);
								if (data.insideVolume == null) {
									v.setTextColor(Color.WHITE);
								} else {
									v.setTextColor(Color.GREEN);
								}
								if (!mTmpItemData.insideVolume
										.equals(data.insideVolume)) {
									flashLine(temp.getChildAt(2));
								}
							} else {
								v.setText(data.insideVolume);
								if (data.insideVolume == null) {
									v.setTextColor(Color.WHITE);
								} else {
									v.setTextColor(Color.GREEN);
								}
								if (!STKItemUtility.getSTKItemColumn(
										mTmpItemData, infoValue[i][j]).equals(
										STKItemUtility.getSTKItemColumn(data,
												infoValue[i][j]))) {
									flashLine(temp.getChildAt(2));
								}
							}

						} else if (infoValue[i][j].equals("OUTSIDE")) {

							if (DEBUG) {
								Log.d(TAG, "StkItemKey.OUTSIDE");
							}

							// 更新value

							STKItemUtility.calOutsideVol(data);
							STKItemUtility.calOutsideVol(mTmpItemData);

							if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
									&& !isNewStockDetail) {

								v.setText(data.outsideVolume);
								if (data.outsideVolume.equals("0")) {
									v.setTextColor(Color.WHITE);
								} else {
									v.setTextColor(Color.RED);
								}

								if (!mTmpItemData.outsideVolume
										.equals(data.outsideVolume)) {
									flashLine(temp.getChildAt(2));
								}
							} else {
								v.setText(data.outsideVolume);
								if (data.outsideVolume.equals("0")) {
									v.setTextColor(Color.WHITE);
								} else {
									v.setTextColor(Color.RED);
								}

								if (!STKItemUtility.getSTKItemColumn(
										mTmpItemData, infoValue[i][j]).equals(
										STKItemUtility.getSTKItemColumn(data,
												infoValue[i][j]))) {
									flashLine(temp.getChildAt(2));
								}
							}

						} else if (infoValue[i][j].equals("STARTDAY")) {

							if (DEBUG) {
								Log.d(TAG, "StkItemKey.STARTDAY");
							}

							v.setStkItemKey(infoValue[i][j]);
							v.setSTKItem(data);

							if (!STKItemUtility.getSTKItemColumn(mTmpItemData,
									infoValue[i][j]).equals(
									STKItemUtility.getSTKItemColumn(data,
											infoValue[i][j]))) {
								flashLine(temp.getChildAt(2));
							}

						} else if (infoValue[i][j].equals("UP_PRICE")) {
							// UP_PRICE and DOWN_PRICE never flash. Their text comes from the
							// snapshot's upPrice and downPrice, gated on
							// MarketType.hasUpAndDownPrice for the current item.
							if (MarketType.hasUpAndDownPrice(mItemData)) {
								v.setText(FinanceFormat.formatPrice(
										mTmpItemData.marketType,
										mTmpItemData.upPrice));
							} else {
								v.setText("--");
							}
							v.setTextColor(Color.WHITE);
						} else if (infoValue[i][j]
								.equals("DOWN_PRICE")) {
							if (MarketType.hasUpAndDownPrice(mItemData)) {
								v.setText(FinanceFormat.formatPrice(
										mTmpItemData.marketType,
										mTmpItemData.downPrice));
							} else {
								v.setText("--");
							}
							v.setTextColor(Color.WHITE);
						} else if (infoValue[i][j].equals("YCLOSE_2")) {
							// YCLOSE_2 is rebound but never flashes. The remaining keys are not
							// rebound here at all: they only flash on change, and only in the old
							// version outside the new detail.
							v.setStkItemKey(infoValue[i][j]);
							v.setSTKItem(data);
						} else {
							if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
									&& !isNewStockDetail
									&& !infoValue[i][j].equals("--")) {
								if (!STKItemUtility.getSTKItemColumn(
										mTmpItemData, infoValue[i][j]).equals(
										STKItemUtility.getSTKItemColumn(data,
												infoValue[i][j]))) {
									flashLine(temp.getChildAt(2));
								}
							}
						}
					}

					try {
						v.invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (i == showInOutBarRow) {

					View view = mainLayout.findViewWithTag("InOutBar" + i);
					if (view != null) {
						setViewInOutBar(view);
					}
				}
			}
		}

	}

	/**
	 * Chooses between the error panel and the grid. An item carrying an error hides the grid and
	 * shows its error followed by the DETAIL_QUOTE_TEXT property. Otherwise, the grid is shown and
	 * initView binds it, but only when marketType is non-null, the same condition getColumnV3
	 * needs to pick a layout. mainLayout and viewNotSupport must already be found when this runs.
	 */
	private void updateView() {

		if (mItemData == null) {
			return;
		}

		if (DEBUG) {
			Log.d(TAG, "updateView");
		}

		if (mItemData.error != null) {
			errorMessage = mItemData.error
					+ getProperties(activity).getProperty(
							"DETAIL_QUOTE_TEXT");
			mainLayout.setVisibility(View.GONE);

			((TextView) viewNotSupport.findViewWithTag("Text")).setText(errorMessage);
			viewNotSupport.setVisibility(View.VISIBLE);
			viewNotSupport.findViewWithTag("Text").setVisibility(View.VISIBLE);
			return;
		}

		mainLayout.setVisibility(View.VISIBLE);
		viewNotSupport.setVisibility(View.GONE);

		if (mItemData.marketType != null) {
			initView();
		}

	}

	/**
	 * Panel holding a TextView tagged "Text" for error and timeout messages. It is shown in place
	 * of mainLayout.
	 */
	private RelativeLayout viewNotSupport;

	/**
	 * Assigns the tint colours, with the same values as the field initialisers.
	 */
	public DetailQuote() {
		colorRed = Color.argb(70, 255, 0, 0);
		colorGreen = Color.argb(70, 0, 255, 0);
		colorYellow = Color.argb(110, 255, 255, 0);
	}

	@Override
	public void changeStock() {
		// Drops every pending message and runnable on the handler, including queued pushes for the
		// old item. It does not rebuild the grid by itself.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// In the old version the action bar is hidden. In composite multiple-window mode, a
		// fragment not created as Simple reports to its parent through onActivityResult with
		// request code 1 and result code 0.
		super.onActivityCreated(savedInstanceState);

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			getActionBar().hide();
		}

		if (isCompositeMode) {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				if (!arguments.getBoolean("Simple")) {
					getParentFragment().onActivityResult(1, 0, null);
				}
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// In old mode the grid is hidden in landscape. In portrait it is shown again and
		// refreshData runs init, so the cells are rebound to the current item. Before
		// onCreateView, mainLayout is null and nothing happens.
		super.onConfigurationChanged(newConfig);
		if (isShowOldMode()
				|| (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (mainLayout != null) {
					mainLayout.setVisibility(View.GONE);
				}
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (mainLayout != null) {
					mainLayout.setVisibility(View.VISIBLE);
					refreshData();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds mItemData and its snapshot before any view exists. On a fresh start the item
		// comes from the composite data in composite mode, or from the stkItem argument otherwise.
		// After recreation, non-composite mode parses the simple string saved in
		// onSaveInstanceState. The snapshot is then updated from the item, so the first push
		// compares against these values.
		super.onCreate(savedInstanceState);
		mItemData = new STKItem();

		if (savedInstanceState == null) {
			if (isCompositeMode) {
				if (Utility.getCompositeData() != null) {
					STKItemUtility.copyItem(mItemData, (STKItem) Utility
							.getCompositeData().getParcelable(
									AppInfoKey.COMPOSITE_ITEM_DATA));
				}
			} else {
				STKItemUtility.copyItem(mItemData,
						(STKItem) arguments.getParcelable("stkItem"));
			}

			mTmpItemData = new STKItem();

			STKItemUtility.updateItem(mTmpItemData, mItemData,
					Boolean.valueOf(true));

			// These flags must be set before onCreateView, which uses them to choose backgrounds
			// and rows.
			isNewStockDetail = arguments.getBoolean("NewStockDetail");

			isOddLotView = arguments.getBoolean("IsOddLotView");

		} else {
			if (isCompositeMode) {
				if (Utility.getCompositeData() != null) {
					STKItemUtility.copyItem(mItemData, (STKItem) Utility
							.getCompositeData().getParcelable(
									AppInfoKey.COMPOSITE_ITEM_DATA));
				}
			} else {
				mItemData = STKItem.simpleStringToSTKItem(savedInstanceState
						.getString("stkItem"));
			}

			mTmpItemData = new STKItem();
			STKItemUtility.updateItem(mTmpItemData, mItemData,
					Boolean.valueOf(true));

			isNewStockDetail = savedInstanceState
					.getBoolean("NewStockDetail");

			isOddLotView = savedInstanceState.getBoolean("IsOddLotView");
		}

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		// Tinted cells get a margin of 2 on screens above the default density and 4 otherwise.
		int mDensityDpi = activity.getResources().getDisplayMetrics().densityDpi;
		if (mDensityDpi > DisplayMetrics.DENSITY_DEFAULT) {
			margin = 2;
		} else {
			margin = 4;
		}

		loadRes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The steps run in a fixed order: network listener or window observer, inflation, mode
		// backgrounds, row references, odd-lot row visibility, error panel, then init. init comes
		// last because updateView and initView use mainLayout, the rows and viewNotSupport.
		if (!isCompositeMode) {
			openNetworkListener(inflater, container, savedInstanceState);
		}

		if (isCompositeMode) {
			// Composite fragments that are not sub windows, and composite odd-lot views, read the
			// current window state and register for window changes. onDestroyView removes the
			// observer under the same condition.
			if ((!isSubWindow || isOddLotView)) {
				mWindowState = AppInfo.info
						.getInt(AppInfoKey.WINDOWS_STATUS);
				AppInfo.observer.registerObserver(this,
						EnumSet.ObserverType.WINDOW_CHANGE);
			}
		}
		
		rootLayout = inflater.inflate(R.layout.activity_empty, container,
				false);
		if (CommonUtility.isLayoutResponseDebug(activity)) {
			CommonUtility.showLayoutResponseTime("DetailQuote", rootLayout);
		}
		mainLayout = (LinearLayout) rootLayout.findViewById(R.id.view_main);

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
		} else {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
					&& !isNewStockDetail) {
				rootLayout.setBackgroundColor(Color.BLACK);
				mainLayout.setBackgroundColor(Color.BLACK);
				rootLayout.setBackgroundResource(0);
				mainLayout.setBackgroundResource(0);
			} else {

				rootLayout.setBackgroundColor(Color.BLACK);
				mainLayout.setBackgroundColor(Color.BLACK);
				mainLayout.setBackgroundResource(R.drawable.shape_black);
			}
		}

		row1 = (LinearLayout) mainLayout.findViewById(R.id.row1);
		row2 = (LinearLayout) mainLayout.findViewById(R.id.row2);
		row3 = (LinearLayout) mainLayout.findViewById(R.id.row3);
		row4 = (LinearLayout) mainLayout.findViewById(R.id.row4);
		row5 = (LinearLayout) mainLayout.findViewById(R.id.row5);
		row6 = (LinearLayout) mainLayout.findViewById(R.id.row6);
		// row6 starts hidden, and initView shows it only for six-row tables.
		row6.setVisibility(View.GONE);

		// The odd-lot view shows two rows when the window state is 2 and four otherwise, matching
		// the table getColumn picks for that state.
		if (isOddLotView) {

			if (mWindowState == 2) {
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				row3.setVisibility(View.GONE);
				row4.setVisibility(View.GONE);
				row5.setVisibility(View.GONE);
				row6.setVisibility(View.GONE);
			} else {
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				row3.setVisibility(View.VISIBLE);
				row4.setVisibility(View.VISIBLE);
				row5.setVisibility(View.GONE);
				row6.setVisibility(View.GONE);
			}
		}

		viewNotSupport = (RelativeLayout) rootLayout
				.findViewWithTag("ViewNotSupport");
		viewNotSupport.setVisibility(View.GONE);

		((TextView) viewNotSupport.findViewWithTag("Text"))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
						.getRatioWidth(activity, 16));

		init();

		// In multiple-window mode, a Simple fragment listens for double taps on its whole view,
		// and GestureWindow forwards them to the parent.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")) {

			final GestureDetector detector = new GestureDetector(activity,
					new GestureWindow());

			rootLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});

		}

		return rootLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The window-change observer is removed for every fragment that registered it.
		if (isCompositeMode && (!isSubWindow || isOddLotView)) {
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.WINDOW_CHANGE);
		}
		// Pending messages and runnables are removed so no handler case runs against the destroyed
		// view.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Non-composite fragments save the item as its simple string, which onCreate parses back.
		// Composite fragments save lastCode instead, since onCreate reloads their item from the
		// composite data. The odd-lot flag is saved in both cases.
		super.onSaveInstanceState(outState);

		if (isCompositeMode) {
			outState.putString("LastCode", lastCode);
		} else {
			if (mItemData != null) {
				outState.putString("stkItem", mItemData.getSimpleString());
			}
		}

		outState.putBoolean("IsOddLotView", isOddLotView);
	}

	@Override
	public void pushStock(STKItem oldItem, STKItem newItem) {
		// In composite mode the pushed fields are merged into mItemData here; otherwise the
		// handler takes a merged copy from the message. Drawing happens when the handler
		// processes the message.
		if (isCompositeMode) {
			STKItemUtility.updateItem(mItemData, newItem,
					Boolean.valueOf(true));
		} else {
			// A merged copy is sent so that the handler, not this caller, replaces mItemData. The
			// current item stays as it is until the handler has saved it into the snapshot.
			STKItem item = new STKItem();
			STKItemUtility.copyItem(item, mItemData);
			STKItemUtility.updateItem(item, newItem, Boolean.valueOf(true));
			newItem = item;
		}
		// Set before sending, so updateData does not discard this push even if no callback message
		// has arrived yet.
		isUpdateReady = true;
		handler.sendMessage(handler.obtainMessage(HANDLER_PUSH_STOCK_DATA, newItem));
	}

	@Override
	public void refreshData() {
		// Rebuilds the layout and cells from mItemData. HANDLER_REFRESH_DATA and the return to
		// portrait both call it.
		init();
	}

	@Override
	public void setSTKItem(STKItem input) {

		// Replaces the current item with a copy of input and keeps the snapshot in step. With no
		// snapshot, or when input has a different code, a new STKItem is updated from input; for
		// the same code, the existing snapshot is updated in place. The view is not redrawn here.
		if (mTmpItemData == null || !mTmpItemData.code.equals(input.code)) {
			mTmpItemData = new STKItem();
			STKItemUtility.updateItem(mTmpItemData, input,
					Boolean.valueOf(true));
		} else {
			STKItemUtility.updateItem(mTmpItemData, input,
					Boolean.valueOf(true));

		}

		mItemData = new STKItem();
		STKItemUtility.copyItem(mItemData, input);
	}

	/**
	 * Margin in pixels around tinted cells, set from screen density in onCreate.
	 */
	private int margin;

	@Override
	protected void handleNetworkStatus(NetworkStatus status) {

		// With status 0, the server name is compared with PublishTelegram's two names for this
		// item's code. A match on the name for true triggers a refresh, but only when the window
		// state is 2. A match on the name for false registers the code with that server, outside
		// composite mode only. Any other status closes the progress dialog.
		if (status.status == 0) {
			PublishTelegram publishTelgram =  PublishTelegram.getInstance();
			if (status.serverName.equals(publishTelgram.getServerName(mItemData.code, true))) {
				int windowsState = AppInfo.info
						.getInt(AppInfoKey.WINDOWS_STATUS);
				if (windowsState == 2) {
					handler.sendEmptyMessage(HANDLER_REFRESH_DATA);
				}
			} else if (status.serverName.equals(publishTelgram.getServerName(mItemData.code, false))) {
				if (!isCompositeMode) {
					publishTelgram.register(
							publishTelgram.getServerName(mItemData.code, false),
							mItemData.code);
				}
			}
		} else {
			progressDialogs.dismissProgressDialog();
		}
	}

	/**
	 * onDown returns true so the detector keeps receiving the touch sequence. A double tap reports
	 * request code 100 and the Area argument to the parent fragment through onActivityResult.
	 */
	private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

	}

	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle info1, Bundle info2) {
		// WINDOW_CHANGE matters only for odd-lot views: mWindowState takes the after-state at
		// once, and the handler rebuilds the layout on its own thread. STOCK_PUSH saves the
		// current item into the snapshot and replaces it with a copy of the composite item in
		// AppInfo. It then queues a push message that carries no item; in composite mode the
		// handler draws mItemData as set here.
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			if (isOddLotView) {
				Message message = new Message();
				message.what = HANDLER_WINDOW_CHANGE;
				message.arg1 = info1.getInt("BEFORE_STATUS");
				message.arg2 = info1.getInt("AFTER_STATUS");
				mWindowState = message.arg2;
				handler.sendMessage(message);
			}
		} else if (type == EnumSet.ObserverType.STOCK_PUSH) {
			STKItemUtility.updateItem(mTmpItemData, mItemData,
					Boolean.valueOf(true));

			mItemData = new STKItem();
			STKItemUtility.copyItem(mItemData,
					(STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
			isUpdateReady = true;
			handler.sendEmptyMessage(HANDLER_PUSH_STOCK_DATA);
		}
	}

}
