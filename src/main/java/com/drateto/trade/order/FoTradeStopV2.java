/*
 * Drives a stop-order entry screen for futures and options. The user picks a stop type, a product
 * and a contract month or option series, and the screen fetches quotes, checks the input, shows a
 * confirmation and publishes a stop-order telegram. Choosing a product queues a range request
 * (futures) or an option file request (options) on uiHandler. callback() turns the replies into
 * month items or option data, then asks for one quote and registers for push updates.
 * onOrderConfirm validates the input, builds a TradeInfo and checks quantity limits, then opens
 * ComfirmDialog or goes straight to the password step and SendOrder.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements ICallback so every telegram sent with this as listener comes back through callback()
 * and callbackTimeout(). Implements OnBSModeSelectedListener so the month list adapter can report
 * the picked month and side through onSelected.
 */
public class FoTradeStopV2 extends FuturesOptionsBaseTrade implements ICallback,
		FoTradeStopMonthAdapter.OnBSModeSelectedListener {
	// State flags and telegram serials of this screen.
	protected boolean isOrdering = false;
	/**
	 * Set when signing throws in RunSignData; SendTPCommand reads it to show the signature-failure
	 * message instead of the generic one.
	 */
	protected boolean signCAFailed = false;
	/**
	 * True when onCreate received a saved state. bindViews then skips the initial product load,
	 * and onNetworkStatusChanged2 performs it once the S server reports status 0.
	 */
	protected boolean isRestored = false;
	/** Show every contract month in the option month picker. */
	protected boolean popOptionMode = false;
	/**
	 * Receives the return value of the latest PublishTelegram send; every request helper
	 * overwrites it.
	 */
	protected int publishResult;

	/**
	 * tradeMode holds one of these values, taken from R.array.fo_stop_menu_code. The layout,
	 * validation, TradeInfo and confirmation code branches explicitly on FUTURE, MOVE, OPTION and
	 * TWO; the other values only appear in getOtradeMode and in the option check at the end of
	 * buildTradeInfo.
	 */
	public static final int MODE_FUTURE = 0;
	public static final int MODE_MOVE = 1;
	public static final int MODE_OPTION = 2;
	public static final int MODE_TWO = 3;
	public static final int MODE_TOUCH_FUTURES = 4;
	public static final int MODE_TOUCH_OPTION = 5;
	public static final int MODE_TWO_OPTION = 6;
	public static final int MODE_MOVE_OPTION = 7;

	/**
	 * Price kinds kept in priceMode and handed to setPrice; getSelectPrice maps a menu label back
	 * to one of them, and getPriceMenu also accepts 3 for marketRangeMenu.
	 */
	public static final int LIMIT = 0;
	public static final int MARKET = 1;
	public static final int RANGE = 2;

	/**
	 * Message codes for uiHandler. Background callbacks post these so that views and requests run
	 * on the main looper in the order the codes are queued.
	 */
	public static final int HANDLE_GET_RANGE_FUTURE = 0;
	public static final int HANDLE_GET_STK = 1;
	public static final int HANDLE_GET_PUSH = 2;
	public static final int HANDLE_UPDATE_ITEM_DATA = 3;
	public static final int HANDLE_GET_RANGE_OPTION = 4;
	public static final int HANDLE_GET_FILE = 5;
	public static final int HANDLE_GET_STK_OPTION = 6;
	public static final int HANDLER_SET_OPTION_DATE_VIEW = 12;
	public static final int HANDLE_CLEAR_DATA = 9; // 清除報價欄位
	public static final int SHOW_CONFIRM_ORDER = 10;
	public static final int HANDLE_RESET_PRICED_MODE = 11;

	/**
	 * Posted with a one-second delay after a quote arrives, so that push registration happens
	 * after the quote view has been refreshed.
	 */
	public static final int HANDLE_ORDER_PUSH = 7;

	/**
	 * Type codes written into TradeInfo.setType by buildTradeInfo: FUTURE_STOP for MODE_FUTURE,
	 * FUTURE_MOVE for MODE_MOVE, OPTION_STOP for MODE_OPTION and FUTURE_CHOOSE for MODE_TWO.
	 */
	private final String FUTURE_STOP = "0"; // 期貨停損
	private final String FUTURE_MOVE = "1"; // 期貨移動
	private final String FUTURE_CHOOSE = "2";
	private final String OPTION_STOP = "3"; // 選擇權停損
	private final String TOUCH_VOL = "4";
	private final String SHARE_TIMECOMPONENT = "5";

	private final String FUTURE_TOUCH = "6";
	private final String OPTION_TOUCH = "7";

	/**
	 * Index into typeNames of the chosen stop type. It is saved in onSaveInstanceState, so the
	 * type label can be restored after recreation.
	 */
	private int selectTypeIndex = 0; //重新返回頁面，記錄之前的位置TAG

	protected ImageButton priceDecButton;
	protected ImageButton priceAddButton;
	protected ImageButton moveBaseDecButton;
	protected ImageButton moveBaseAddButton;

	protected ImageButton twoDecButton1;
	protected ImageButton twoAddButton1;
	protected ImageButton twoDecButton2;
	protected ImageButton twoAddButton2;

	protected ImageButton volAdd2Button;
	protected ImageButton volDec2Button;

	protected Button priceButton;
	protected Button priceButton1;
	protected Button priceButton2;
	protected Button movePriceButton;
	protected EditText twoEdit1;
	protected EditText twoEdit2;
	protected RadioGroup orderTypeGroup;

	protected String productCode = "";
	protected String productName = "";
	protected ArrayList<STKItem> stkItems;
	protected String[] futureProductNames;
	protected String[] futureProductCodes;
	protected String[] optionProductNames;
	protected String[] optionProductCodes;
	protected String[] movePriceMenu;
	protected String[] limitPriceMenu;
	protected String[] marketRangeMenu;
	protected String[] moveBaseMenu;
	protected String[] optionPriceMenu;

	/**
	 * 期貨月份選擇
	 */
	protected TextView month1View;
	protected TextView month2View;
	/**
	 * Single-month contracts parsed from the GETRANGE reply, kept in reply order. Entry 0 is the
	 * default pick, and SelectItem.index points into this list.
	 */
	protected ArrayList<FoTradeStopMonthAdapter.FutureListItem> futureMonthItems;

	/**
	 * desc : 期貨交易型態
	 */
	protected RadioGroup otradeGroup;
	protected RadioGroup otradeGroup2;

	/**
	 * desc : 期貨委託條件
	 */
	protected RadioGroup orcnGroup;

	/**
	 * desc : 停損價錢
	 */
	protected EditText futureStopEdit;
	/**
	 * Current month choice, holding the code suffix, the displayed date and the side.
	 * clearViewData sets it to null; setDefaultItem, setReductionOrderItem and onSelected fill it
	 * again. HANDLE_GET_STK reads its idcode, so it must be set before that message runs.
	 */
	protected SelectItem selectItem;

	/**
	 * desc : 移動停損點及觸價基準價
	 */
	protected EditText moveEdit;
	/**
	 * Its tag decides what buildTradeInfo sends as the touch base. With tag M1 the typed text is
	 * sent; otherwise the tag itself is sent (M for market).
	 */
	protected EditText moveBaseEdit;

	protected ImageView selectButton;

	/**
	 * desc : 價格跳動方向 (1: 加, 2: 減)
	 */
	protected int pendingPriceTick = 0;

	/** desc : 商品名稱 */
	protected TextView itemTextView;

	/**
	 * Quantity of the second leg in MODE_TWO when the different-condition option is chosen. When
	 * enableFOTradeStopMoveRange is on, it is copied from quantityInput and locked.
	 */
	protected EditText secondVolEdit;

	/**
	 * desc : 下單交易模式
	 */
	protected int tradeMode = MODE_FUTURE;

	/**
	 * desc : 報價訊息控件 名稱放在"itemTextView"
	 */
	protected TextView dateView;
	protected TextView stPriceView;
	protected TextView cpView;
	protected TextView bsView;

	protected TextView buyPriceView;
	protected TextView sellPriceView;
	protected TextView dealPriceView;

	/**
	 * Stays -1 until initialDefaultPriceMode runs in onCreate. Afterwards setPrice keeps it at
	 * LIMIT, MARKET or RANGE. Best-five taps fill the price only while it is 0 (LIMIT), and the
	 * seek bar is enabled only then.
	 */
	protected int priceMode = -1;

	protected RelativeLayout typeLayout;
	protected String[] typeNames = null;
	protected int[] typeCodes = null;
	protected FOTradeTypeSetup tradeTypeSetup;
	protected PopOption popOption;
	protected OptionData optionData;
	protected String[] optionDates;
	protected OptionDataAdapter optionAdapter;
	/**
	 * Replaced as a whole by parseOptionFileData and handed to StrategyData in setStrData for the
	 * option picker.
	 */
	protected LinkedHashMap<String, BigDecimal[]> optionPriceMap = new LinkedHashMap<String, BigDecimal[]>();
	protected LinkedHashMap<String, String[]> optionPriceCodeMap = new LinkedHashMap<String, String[]>();
	/**
	 * Code of the last quote requested through getStk or built for an option series.
	 * HANDLE_ORDER_PUSH registers it for pushes, and buildTradeInfo copies it, without a leading
	 * asterisk, into optId1.
	 */
	protected String currentCode = "";
	protected String optionCodeText = "";
	protected String optionDueDate = "";
	protected String optionDateText = "";

	protected boolean weeklyContractEnabled;

	/**
	 * Position-type buttons for the first leg, handed to tradeTypeSetup, which decides their
	 * labels and codes; getKind and buildTradeInfo read the checked one back through it.
	 */
	protected RadioButton[] otradeButtons = new RadioButton[4];
	protected RadioButton[] otradeButtons2 = new RadioButton[4];

	// 是否可再次確認下單
	protected boolean confirmEnabled = true;
	/**
	 * setDefaultItem does nothing while this is false.
	 */
	protected boolean defaultItemFlag = true;
	/**
	 * Starts true and is flipped on every change event of the first-leg side group.
	 * isModeTwoStopOrderSuccess uses it to pick which pair of error messages to show.
	 */
	protected boolean triggerFlag = true;

	/**
	 * tradeMode saved before recreation; onNetworkStatusChanged2 applies it once the quote server
	 * is back.
	 */
	protected int initialMode = 0;

	/**
	 * Shows a confirmation dialog that cannot be cancelled by touch, with checkView as its body.
	 * OK re-arms confirmEnabled and, if the tap is not a fast double click and no order is in
	 * flight, picks a password path before sending. Cancel and the back key restore the confirm
	 * button and the guards.
	 */
	private void ComfirmDialog(View checkView) {

		caDownloadDialog = DialogUtility.showCustomAlertDialog(activity).setView(checkView).setTitle("委託確認")
				.setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("OK"), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Re-armed before anything else, so that every later exit from this
						// handler still allows another confirmation.
						confirmEnabled = true;
						// A fast second tap does not send; clearflag resets the superclass state
						// instead.
						if (!TradeUtility.getInstance().isFastDoubleClick()) {
							if (!isOrdering) {
								// Set before any password prompt opens, so a second OK cannot
								// start a second send; restoreConfirmButton clears it again.
								isOrdering = true;

								// With TPWD equal to 1, a stored HideTradeDialog preference for
								// this user means the saved password is used and the prompt is
								// skipped.
								if (tpParameters.getTPWD() == 1) {
									String key = TPUtil.getSQLiteKey("HideTradeDialog", getSelectedUser().getID());
									if (DB_Utility.getPreference(activity, key) != null) {
										String pd = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());
										byte[] twpd = DB_Utility.getPreference(activity, pd);
										tradeInfo.setTPpwd(IOUtility.readString(twpd));
										SendOrder();

									} else {
										TPPWD_Dialog();
									}
								} else if (tpParameters.getCAPWD() != 0) {
									CAPWD_Dialog();
								} else {
									SendOrder();
								}
							}
						} else {
							clearflag();
						}
					}
				}).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restoreConfirmButton(true);
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							restoreConfirmButton(true);
						}
						// Returns false, so the key is not consumed here; this handler only
						// re-arms the guards.
						return false;
					}
				}).create();
		caDownloadDialog.show();

	}

	/**
	 * Copies the order-box default condition into the radio group: 0 checks ROD, 1 IOC and 2 FOK.
	 * Any other value, or a disabled order box, leaves the group as it is.
	 */
	private void SetupORCN() {
		if (orderBoxEnabled) {
			if (orderBox.getFOORCN() == 0) {
				orcnGroup.check(R.id.f_rb_rod);
			} else if (orderBox.getFOORCN() == 1) {
				orcnGroup.check(R.id.f_rb_ioc);
			} else if (orderBox.getFOORCN() == 2) {
				orcnGroup.check(R.id.f_rb_fok);
			}
		}
	}

	/**
	 * Pads with six spaces and keeps the first six characters, so the paired columns in the
	 * MODE_TWO confirmation line up. A one-character text gains five spaces, and abcdefgh becomes
	 * abcdef.
	 */
	private String getFormatString(String str) {
		return (str + "      ").substring(0, 6);
	}

	/**
	 * Builds an option id from the contract table. It looks up the date, removes the decimal point
	 * from the strike (105.5 becomes 1055), pads the strike with StringUtil.leftPadding using 0 to
	 * width 5, and asks the contract data for the code of that strike and side. It returns an
	 * empty string when the date is unknown.
	 */
	private String getIdCodeByOptionContractAdapter(String date, String price, String cp) {
		String optionIdCode = "";

		BaseOptionDataAdapter.OptionContractDateData contractData = getOptionContractDateData(date);
		if (contractData != null) {
			if (price.contains(".")) {
				price = price.replace(".", "");
			}

			String strikePrice = StringUtil.leftPadding(price, "0", 5);

			optionIdCode = contractData.getOptionCode(strikePrice, cp);
		}

		return optionIdCode;
	}

	/**
	 * optionAdapter must already be filled by parseOptionFileData, since this dereferences it
	 * directly.
	 */
	private BaseOptionDataAdapter.OptionContractDateData getOptionContractDateData(String date) {
		return optionAdapter
				.getAllContractDateData().get(date);
	}

	/**
	 * Maps a price-menu label back to a price kind by comparing it with the localized labels. Any
	 * other text, the limit label included, gives LIMIT.
	 */
	final int getSelectPrice(String title) {
		if (title.equals(ACCInfo.getMessage("MARKET_PRICE"))) {
			return MARKET;
		} else if (title.equals(ACCInfo.getMessage("RANGE_MARKET"))) {
			return RANGE;
		}
		return LIMIT;
	}

	private UserInfo getSelectedUser() {
		return userGroup.getMapUserInfo();
	}

	/**
	 * Requests the option file for productCode from the S server. The reply comes back in callback
	 * as GETFILE, which parses it and then asks for the option range.
	 */
	private void getFile() {
		FunctionTelegram ft = FunctionTelegram.getInstance();
		String folderName = TPUtil.getOptFileFolderName();
		String optionfileName = TradeHelper.getOptionGetFileName(activity, productCode);
		String content = ft.getFile(optionfileName, "00000000000000", folderName, "");

		PublishTelegram pt = PublishTelegram.getInstance();
		publishResult = pt.send("S", content, this);
	}

	/**
	 * Records the code in currentCode before sending, so later push registration and optId1 use
	 * the quoted code, asterisk included. The reply comes back as GETSTK.
	 */
	private void getStk(String code) {
		currentCode = code;
		PublishTelegram pt = PublishTelegram.getInstance();
		String serverName = pt.getServerName(code, true);
		FunctionTelegram ft = FunctionTelegram.getInstance();
		String content = ft.getSTKFull(code);
		publishResult = pt.send(serverName, content, this);
	}

	/**
	 * The product code is read from the itemTextView tag, which sendStkRange sets, so sendStkRange
	 * must run first. The reply comes back as GETRANGE with up to 100 entries from index 0.
	 */
	private void getStkRange() {
		String code = itemTextView.getTag().toString();

		FunctionTelegram ft = FunctionTelegram.getInstance();
		String content = ft.getSTKRange(code, "01234ovBDIRSUZ", 0, 100);
		PublishTelegram pt = PublishTelegram.getInstance();
		publishResult = pt.send("S", content, this);
	}

	/**
	 * Asks for the option chain of the product in the itemTextView tag. The Friday-expiry and
	 * weekly-contract flags from Properties are passed through. The reply comes back as GETOPTEX.
	 */
	private void getStkRangeOption() {
		String code = itemTextView.getTag().toString();
		FunctionTelegram ft = FunctionTelegram.getInstance();

		PublishTelegram pt = PublishTelegram.getInstance();
		boolean friday = com.drateto.securities.object.Properties.getInstance().enableOptionsContractExpiresOnFri;
		boolean weeklyContract = com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract;
		String content = ft.getOptEx(code, 0, 100, "", false, friday, weeklyContract);

		String serverName = pt.getServerName(code, true);
		publishResult = pt.send(serverName, content, this);
	}

	/**
	 * MODE_MOVE starts at MARKET and every other mode at LIMIT. It runs at the end of onCreate,
	 * after tradeMode has been set from typeCodes[0].
	 */
	private void initialDefaultPriceMode() {
		if (tradeMode == MODE_MOVE) {
			priceMode = MARKET;
		} else {
			priceMode = LIMIT;
		}
	}

	/**
	 * Checks the two MODE_TWO triggers against the last deal, parsed as floats. The order passes
	 * only when the high trigger is above the deal and the low one below it, e.g. deal 100, high
	 * 105, low 95. Otherwise it shows messages chosen by triggerFlag and returns false. An equal
	 * price, such as high 100 with deal 100 and low 95, matches no branch and returns false with
	 * no message.
	 */
	private boolean isModeTwoStopOrderSuccess(TradeInfo ti) {
		float currentPrice = Float.parseFloat(stockItem.deal);
		float triggerHigh = Float.parseFloat(ti.getTOUCH_HIGH());
		float triggerLow = Float.parseFloat(ti.getTOUCH_LOW());

		// The two branches differ only in which message keys they show for each side of the range.
		if (triggerFlag) {
			if (triggerHigh > currentPrice && triggerLow < currentPrice)
				return true;
			else if (triggerHigh < currentPrice && triggerLow > currentPrice) {
				String msg = ACCInfo.getMessage("FO_STOP_PRICE_DEC_TWO1") + "\n"
						+ ACCInfo.getMessage("FO_STOP_PRICE_ADD_TWO2");
				showErrorMessage(msg);
				return false;
			} else if (triggerHigh < currentPrice)
				showErrorMessage(ACCInfo.getMessage("FO_STOP_PRICE_DEC_TWO1"));
			else if (triggerLow > currentPrice)
				showErrorMessage(ACCInfo.getMessage("FO_STOP_PRICE_ADD_TWO2"));
		} else {
			if (triggerHigh > currentPrice && triggerLow < currentPrice)
				return true;
			else if (triggerHigh < currentPrice && triggerLow > currentPrice) {
				showErrorMessage(ACCInfo.getMessage("FO_STOP_PRICE_ADD_TWO1") + "\n"
						+ ACCInfo.getMessage("FO_STOP_PRICE_DEC_TWO2"));
				return false;
			} else if (triggerHigh > currentPrice)
				showErrorMessage(ACCInfo.getMessage("FO_STOP_PRICE_DEC_TWO2"));
			else if (triggerLow < currentPrice)
				showErrorMessage(ACCInfo.getMessage("FO_STOP_PRICE_ADD_TWO1"));

		}

		return false;
	}

	/**
	 * Applies the pending seek-bar tick to the price. The text is returned unchanged when no range
	 * list is loaded or the text is empty. Otherwise getStepPrice moves it one tick in the
	 * direction of pendingPriceTick.
	 */
	private String masurePrice(String currentPrice) {
		if (stkItems == null)
			return currentPrice;

		if (currentPrice.equals("")) {
			return currentPrice;
		} else {
			String price = getStepPrice(stockItem, productCode, currentPrice, pendingPriceTick);
			// Reset after use, so a later call without a new button press does not move the price
			// again.
			pendingPriceTick = 0;
			return price;
		}
	}

	/**
	 * MODE_MOVE switches to MARKET; MODE_FUTURE and MODE_OPTION switch to LIMIT, and MODE_OPTION
	 * also locks the seek bar. MODE_TWO keeps its current price state. It runs after a stop-type
	 * change and, through HANDLE_RESET_PRICED_MODE, after each GETOPTEX reply.
	 */
	private void resetPriceMode() {
		if (tradeMode == MODE_MOVE) {
			setPrice(MARKET);
		} else {
			if (tradeMode == MODE_FUTURE || tradeMode == MODE_OPTION) {
				setPrice(LIMIT);

				if (tradeMode == MODE_OPTION) {
					disablePriceSeekBar();
				}
			}
		}
	}

	/**
	 * Picks the first month item with side B. MODE_TWO shows it on month2View as leg 1; other
	 * modes show it on month1View as leg 0 and also store B on the item so the month list shows
	 * it. futureMonthItems must hold at least one entry, since get(0) is used.
	 */
	private void setDefaultItem() {
		if (defaultItemFlag) {
			selectItem = new SelectItem();
			selectItem.idcode = futureMonthItems.get(0).code;
			selectItem.date = futureMonthItems.get(0).date;

			selectItem.bsstr = "B";

			if (tradeMode == MODE_TWO) {
				month2View.setTag(selectItem.idcode);
				setSelectItemView(1);
			} else {
				month1View.setTag(selectItem.idcode);
				setSelectItemView(0);

				futureMonthItems.get(0).selectedBsMode = selectItem.bsstr;

			}
			// The quote request goes through uiHandler, so it runs on the main looper with the
			// selectItem just built.
			uiHandler.sendEmptyMessage(HANDLE_GET_STK);
		}
	}

	/**
	 * The button tag becomes MARKET, then RANGE if the title equals the range-market label. Any
	 * other title keeps MARKET.
	 */
	private void setPrice2(Button v, final String title) {
		v.setText(title);
		v.setTag(Integer.valueOf(MARKET));

		if (title.equals(ACCInfo.getMessage("RANGE_MARKET"))) {
			v.setTag(Integer.valueOf(RANGE));
		}
	}

	/**
	 * Restores the month and side passed in accountTypes. It matches the month whose date equals
	 * accountTypes[3] and takes the side from accountTypes[7]. If several dates match the last one
	 * wins; if none does, idcode stays empty and index stays 0.
	 */
	private void setReductionOrderItem() {
		selectItem = new SelectItem();

		for (int i = 0; i < futureMonthItems.size(); i++) {

			if (futureMonthItems.get(i).date.equals(this.accountTypes[3])) {
				selectItem.index = i;
				selectItem.idcode = futureMonthItems.get(i).code;
				selectItem.date = futureMonthItems.get(i).date;
				futureMonthItems.get(i).selectedBsMode = this.accountTypes[7];
				selectItem.bsstr = futureMonthItems.get(i).selectedBsMode;
			}
		}


		if (tradeMode == MODE_TWO) {
			month2View.setTag(selectItem.idcode);
			setSelectItemView(1);
		} else {
			month1View.setTag(selectItem.idcode);
			setSelectItemView(0);
		}
		uiHandler.sendEmptyMessage(HANDLE_GET_STK);
	}

	/**
	 * Reuses the existing SelectItem when there is one and overwrites all four fields.
	 */
	private void setSelectItemData(int index, String code, String date, String bsMode) {
		if (selectItem == null) {
			selectItem = new SelectItem();
		}
		selectItem.index = index;
		selectItem.idcode = code;
		selectItem.date = date;
		selectItem.bsstr = bsMode;
	}

	/**
	 * Runs on the UI thread so it can also be reached from the telegram callback. leg 0 updates
	 * month1View and the first buy/sell group; 1 updates month2View and the MODE_TWO group. A side
	 * other than B or S leaves the buttons and background untouched.
	 */
	private void setSelectItemView(final int leg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (leg == 0) {
					month1View.setText(selectItem.date);
				} else if (leg == 1) {
					month2View.setText(selectItem.date);
				}
				// bsstr is never null here because SelectItem starts it as an empty string; an
				// empty side skips both branches.
				if (selectItem.bsstr.equals("B")) {
					if(leg == 0)
						((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
					else
						((RadioButton) orderView.findViewById(R.id.f_rb_buy1)).setChecked(true);

					orderView.setBackgroundColor(-6029312);
				} else if (selectItem.bsstr.equals("S")) {
					if(leg == 0)
						((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
					else
						((RadioButton) orderView.findViewById(R.id.f_rb_sell1)).setChecked(true);

					orderView.setBackgroundColor(-16155611);

				}
			}
		});

	}

	/**
	 * Fills the shared StrategyData before the option picker opens: option dates, price maps,
	 * product code and name. The target price is the last deal, or the previous close when no deal
	 * exists. When no series has been picked yet (date empty or --), it returns before
	 * setStrategyData.
	 */
	private void setStrData() {
		if (optionDates == null) return;

		StrategyData strategyData = tradeTypeSetup.getStrategyData();

		strategyData.fo_o_list = optionDates;
		strategyData.fo_o_price = optionPriceMap;
		strategyData.fo_o_price_code = optionPriceCodeMap;
		strategyData.fo_products_code = productCode;
		strategyData.fo_name = productName;
		strategyData.fo_kind = PopOption.StyleType.Single;

		final String yClose = optionData.getTarget().yClose;

		strategyData.TargetPrice = !TextUtils.isEmpty(optionData.getTarget().deal) ? optionData.getTarget().deal
				: yClose;

		// Looks the date view up again and stores it back into the field before reading it.
		dateView = (TextView) orderView.findViewById(R.id.tv_date);
		String date = dateView.getText().toString();

		if (date.equals("") || date.equals("--")) {
			return;
		}
		strategyData.StrDate1 = date;
		strategyData.StrPrice1 = ((TextView) orderView.findViewById(R.id.tv_stprice)).getText().toString();
		// CP1 is true only when the text is exactly CALL, and BS1 only when the side text is
		// exactly 買進.
		strategyData.CP1 = ((TextView) orderView.findViewById(R.id.tv_cp)).getText().toString().equals("CALL");
		strategyData.BS1 = ((TextView) orderView.findViewById(R.id.tv_bs)).getText().toString().equals("買進");

		tradeTypeSetup.setStrategyData(strategyData);
	}

	/**
	 * Sets the labels of the two trigger prices according to the chosen buy/sell sides.
	 */
	private void setupAlternativeTriggerConditionView() {
		if (tradeMode == MODE_TWO) {
			RadioGroup torderTypeGroup = (RadioGroup) orderView.findViewById(R.id.rg_order_type);
			RadioGroup triggerGroup1 = (RadioGroup) orderView.findViewById(R.id.rg_bs1);
			RadioGroup triggerGroup2 = (RadioGroup) orderView.findViewById(R.id.rg_bs2);
			TextView textLoss = (TextView) orderView.findViewById(R.id.fo_order_stop_textview_stoploss);
			TextView textProf = (TextView) orderView.findViewById(R.id.fo_order_stop_textview_takeprofit);

			// The first trigger label follows the first-leg side. The second follows the same side
			// unless rb_diff is checked, in which case it follows the second-leg group.
			String loss = triggerGroup1.getCheckedRadioButtonId() == R.id.f_rb_buy1 ? "B" : "S";
			String prof = loss;

			// Only rb_diff passes this test. For example, leg 1 sell with rb_diff and leg 2 buy
			// gives the labels 停利價1 and 停利價2.
			if (torderTypeGroup.getCheckedRadioButtonId() != R.id.rb_same
					&& torderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
				prof = triggerGroup2.getCheckedRadioButtonId() == R.id.f_rb_buy2 ? "B" : "S";
			}

			if (loss.equals("B")) {
				textLoss.setText("停損價1");
			} else {
				textLoss.setText("停利價1");
			}

			if (prof.equals("B")) {
				textProf.setText("停利價2");
			} else {
				textProf.setText("停損價2");
			}
		}
	}

	/**
	 * Applies the account default side. 1 checks buy and 2 checks sell, each with its background
	 * and seek-bar colour; anything else clears both buttons with the neutral colour. priceSeekBar
	 * must already exist, which bindViews ensures by calling setPriceSeekbar first.
	 */
	private void setupDefBS(String bs) {
		RadioButton buy = (RadioButton) orderView.findViewById(R.id.f_rb_buy);
		RadioButton sell = (RadioButton) orderView.findViewById(R.id.f_rb_sell);

		switch (bs) {
			case "1":
				buy.setChecked(true);
				sell.setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
				priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
				break;
			case "2":
				buy.setChecked(false);
				sell.setChecked(true);
				orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
				priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
				break;
			default:
				buy.setChecked(false);
				sell.setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(noneBackgroundColor));
				priceSeekBar.setBackGroundDrawable(0, noneBackgroundColor);
				break;
		}

	}

	/**
	 * Centres the seek bar when the text contains 市價, which covers both 市價 and 範圍市價; otherwise it
	 * moves the bar to the typed price.
	 */
	private void setupPriSeekBarPosition(EditText price) {
		String current = price.getText().toString();

		if (current.contains("市價")) {
			priceSeekBar.SetProgressCenter();
		} else {
			priceSeekBar.SetPrice_to_Progress(current);
		}
	}

	/**
	 * Both info buttons, for the first and second condition rows, show the same order-condition
	 * explanation from resources.
	 */
	private void showORCNINFO() {
		ImageButton b;
		b = (ImageButton) orderView.findViewById(R.id.ib_info);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showErrorMessage(message);
			}
		});

		b = (ImageButton) orderView.findViewById(R.id.ib_info2);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showErrorMessage(message);
			}
		});
	}

	/**
	 * Splits the comma list and returns true when one entry equals the code exactly. For example,
	 * the list A,B with code B gives true, but A, B with code B gives false, because the space is
	 * kept.
	 */
	protected boolean CheckFOLimit(String listString, String code) {
		String[] ss = listString.split(",");
		boolean isSpecial = false;
		for (String id : ss) {
			if (code.equals(id)) {
				isSpecial = true;
			}
		}
		return isSpecial;
	}

	/**
	 * Also re-arms the confirmEnabled guard used by onOrderConfirm and the isOrdering guard of the
	 * send.
	 */
	@Override
	protected void restoreConfirmButton(boolean enable) {
		// The superclass restores the button first; the two guards are then cleared so a new
		// confirmation and send can start.
		super.restoreConfirmButton(enable);
		confirmEnabled = true;
		isOrdering = false;
	}

	@Override
	public void RunSignData() {
		if (customizationRawDataAndSignCA()) {
			return;
		}
		boolean needCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
		if (accInfo.isSIGNFLAG() || needCA) {
			if (tpParameters.getRAWFO() != null) {
				String tmpRaw = buildRawData(1, tpParameters.getRAWFO());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, prodId, getSelectedUser().getID())); // 獲得憑證ID
				tradeInfo.setCACN(CertificateUtility.getCN(activity, prodId, getSelectedUser().getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId, userInfo.getID()));

				// A nonzero CAZERO setting appends a NUL character to the raw text before it is
				// signed.
				if (tpParameters.getCAZERO() != 0) {
					tmpRaw = tmpRaw + '\0';
				}

				String signData = TradeHelper.setupRawDataFromString(tradeInfo, tmpRaw);
				FS_DB_Utility.setOldGCCAbyID(activity, prodId, getSelectedUser().getID());
				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, prodId, getSelectedUser().getID(), signData, tpParameters.getP7() == 1));
				} catch (Exception e) {
					e.printStackTrace();
					signCAFailed = true;
					isOrdering = false;
				}
			}
		} else {
			if (tpParameters.getRAWFO() != null) {
				String rawData = buildRawData(1, tpParameters.getRAWFO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
			}
		}
	}

	@Override
	public void SendOrder() {
		confirmButton.setEnabled(false);

		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));

		RunSignData();

		if (getSelectedUser().getSelectFCUserDetailInfo().isNeedCA() && accInfo.isSIGNSPACE()
				&& (tradeInfo.getSignCA() == null || tradeInfo.getSignCA().equals(""))) {
			showErrorMessage(ACCInfo.getMessage("SNP_CASIGN_MSG"));
			restoreConfirmButton(true);
			stopProgressDialog();
			return;
		}

		if (userInfo.getPWD().equals("")) {
			String message = ACCInfo.getMessage("O_USERPWD_W");
			ToastUtility.showMessage(activity, message);

			restoreConfirmButton(true);
			stopProgressDialog();
			return;
		}
		SendTPCommand();
	}

	/**
	 * A missing user key is taken from the first user of the group. The order is only built while
	 * isOrdering is still true and a volume is set; otherwise an error is shown and the guards are
	 * restored.
	 */
	protected void SendTPCommand() {
		String content = null;

		if (TextUtils.isEmpty(userInfo.getKEY())) {
			userInfo.setKEY(userGroup.getUser(0).getKEY());
		}
		if (!isOrdering || tradeInfo.getVol().equals("")) {
			String msg = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SEND_TP_FAILED_MSG",
					"下單程序失敗，請確認您的下單條件是否正確!!");

			if (signCAFailed) {
				msg = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
			}
			showErrorMessage(msg);

			restoreConfirmButton(true);
			stopProgressDialog();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("G:").append(prodId);
			// The telegram is tagged with G: followed by prodId and carries the serial number,
			// device id and time margin.
			content = TPTelegram.doFOStopNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei,
					CommonUtility.getMargin(), sb.toString()); // 期貨下單
			// The volume is cleared as soon as the telegram is built, so a second call with the
			// same TradeInfo takes the failure branch instead of sending twice.
			tradeInfo.setVol("");
			publishResult = PublishTelegram
					.getInstance()
					.send("p", "TP_SERVER", accInfo.getTPProdID(), content,
							this);
		}
	}

	@Override
	public void SetupPrePrice() {
		setupPriSeekBarPosition(priceInput);
	}

	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status) {
		if (status.status == 0 && status.serverName.equals("S")) {
			if (isRestored) {
				isRestored = false;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tradeMode = initialMode;
						((TextView) orderView.findViewById(R.id.fo_tv_type)).setText(typeNames[selectTypeIndex]);
						clearViewData();
						switchLayout();
						sendStkRange(0);
					}
				});

			}
		}
	}

	/**
	 * Refreshes the order form from a new quote. The price resets to MARKET for MOVE and TWO and
	 * to LIMIT, prefilled with the deal, for the rest. The quote views and best five are then
	 * filled. setPriceSeekbar must configure the bar with the new quote before SetupPrePrice moves
	 * it to the price.
	 */
	protected void UpdateItemData() {
		if (stockItem == null) return;

		if (tradeMode == MODE_MOVE || tradeMode == MODE_TWO) {
			setPrice(MARKET);
		} else {
			setPrice(LIMIT);
		}
		dealPriceView.setText(stockItem.deal);
		dealPriceView.setOnClickListener(priceTextClick);

		buyPriceView.setText(stockItem.buy);
		buyPriceView.setOnClickListener(priceTextClick);

		sellPriceView.setText(stockItem.sell);
		sellPriceView.setOnClickListener(priceTextClick);

		((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText(stockItem.cBVolume);
		((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText(stockItem.cSVolume);

		setupBestFiveView();
		setPriceSeekbar();
		SetupPrePrice();
	}

	@Override
	protected void selectAccount(int i) {
		// The previous account is kept so that the disabled-order notice appears only when the
		// selection really changes.
		UserInfo oldUserInfo = userInfo;

		super.selectAccount(i);

		if (!userInfo.isEqualTo(oldUserInfo)) {
			showDisableOrderMsg();
		}
	}

	/**
	 * Desc : show the account's condition-order notice once.
	 */
	private void showDisableOrderMsg() {
		if (!TextUtils.isEmpty(userInfo.disableConditionOrderMsg) && !hasShownDisableMsg) {
			DialogUtility.showSimpleAlertDialog(activity, userInfo.disableConditionOrderMsg).show();

			hasShownDisableMsg = true;
		}
	}

	protected boolean hasShownDisableMsg = false;

	/**
	 * Handles every reply to a telegram sent with this as listener, switching on the parsed
	 * function id. A timeout or network error shows its message and calls clearflag. The progress
	 * dialog is stopped at the end in every case.
	 */
	@Override
	public void callback(TelegramData td) {
		// 沒有TimeOut或網路錯誤
		if (td.peterCode == 0 && td.gatewayCode == 0) {
			// 傳送電文成功
			TPTelegramData data = TPParse.parseTelegram(activity, td);
			String callBackID = data.funcID;
			switch (callBackID) {

				// 取範圍
				case "GETRANGE":
					// Codes starting with an asterisk are skipped. The product code is removed
					// from the rest, so a code made of productCode followed by X becomes X. Codes
					// with a slash after position 0 are spreads and get two dates; the rest are
					// single months.
					stkItems = new ArrayList<STKItem>();
					stkItems = ParserTelegram
							.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;

					futureMonthItems = new ArrayList<FoTradeStopMonthAdapter.FutureListItem>();
					futureSpreadItems = new ArrayList<FoTradeStopMonthAdapter.FutureListItem>();
					int index1 = 0;
					int index2 = 0;

					for (int x = 0; x < stkItems.size(); x++) {
						if(!stkItems.get(x).code.startsWith("*")) {
							FoTradeStopMonthAdapter.FutureListItem item = new FoTradeStopMonthAdapter.FutureListItem();
							// replaceAll treats productCode as a regular expression.
							item.code = stkItems.get(x).code.replaceAll(productCode, "");
							item.deal = stkItems.get(x).deal;
							item.yclose = stkItems.get(x).yClose;

							if (item.code.indexOf("/") > 0) {
								String[] codes = item.code.split("/");
								item.date = tradeUtility.TransCode2FutureDate(codes[0]);
								item.date2 = tradeUtility.TransCode2FutureDate(codes[1]);
								futureSpreadItems.add(index2, item);

								index2++;
							} else {
								item.date = tradeUtility.TransCode2FutureDate(item.code);
								futureMonthItems.add(index1, item);

								index1++;
							}
						}
					}

					// Without accountTypes the first month is chosen with side B; with them, the
					// month and side in accountTypes are restored.
					if (this.accountTypes == null) {
						setDefaultItem();
					} else {
						setReductionOrderItem();
					}

					break;

				case "GETOPTEX":
					// The parsed chain replaces optionData even when it is null, in which case the
					// reply message is shown. For products with loading set, removeOptionMonths
					// filters the chain.
					OptionData rData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));
					optionData = rData;

					if (rData == null) {
						ToastUtility.showMessage(activity, td.message);
					} else {
						if (loading) {
							optionData = removeOptionMonths(optionData);
						}
					}

					// The price mode is reset after every chain reply, successful or not.
					uiHandler.sendEmptyMessage(HANDLE_RESET_PRICED_MODE);

					break;

				case "GETSTK":
					stockItem = new STKItem();
					// Only the first parsed item is used.
					stockItem = ParserTelegram
							.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list
							.get(0);
					stopProgressDialog();

					if (stockItem != null) {
						String itemType = getSTKItemSpecialTagValue(stockItem, "I_2");
						boolean isEspecialItem = false;

						// An I_2 tag of Y marks a product that needs the asterisk code. The first
						// such reply asks again with the asterisk code, sets loading and updates
						// the file; only the second reply, or a normal product, refreshes the
						// form.
						if ((!TextUtils.isEmpty(itemType) && itemType.equalsIgnoreCase("Y"))) {
							isEspecialItem = true;
						}

						if (!loading && isEspecialItem) {
							getStk("*" + stockItem.code);
							loading = true;
							updateFoeFile(0, productCode);
						} else {
							stopProgressDialog();
							uiHandler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
							// Push registration waits one second, so it comes after the form
							// update queued just before.
							uiHandler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1 * 1000);
						}
					} else {
						stopProgressDialog();
					}

					// accountTypes is used for only one quote; later lookups fall back to default
					// choices.
					this.accountTypes = null;
					break;

				case "GETFILE":
					Bundle bFile = ParserTelegram.parseFile(td.content);
					if (bFile != null) {
						String fileData = CommonUtility.readString(bFile.getByteArray("DATA"));
						parseOptionFileData(fileData);
					}

					// With weekly contracts, a passed-in option (date, strike, side in
					// accountTypes 3, 5 and 9) is resolved through the contract table and its
					// quote requested. The option range request always follows.
					if (com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract) {
						if (accountTypes != null && accountTypes.length > 0 && !TextUtils.isEmpty(accountTypes[3])) {
							currentCode = getIdCodeByOptionContractAdapter(accountTypes[3], accountTypes[5], accountTypes[9]);
							uiHandler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
						}
					}

					uiHandler.sendEmptyMessage(HANDLE_GET_RANGE_OPTION);
					break;

				case "W1012":
					AccountsObject ro1 = (AccountsObject) data.tp;
					// When pop messages are on and the result code is 0, the active-message path
					// is used. Otherwise the server text is shown, or FO_DONE when there is none.
					if (accInfo.isACTIVE_POP_MSG() && "0".equals(ro1.getCODE())) {
						sendActiveMsg(ro1);
					} else {
						if (ro1 != null && ro1.getMSG() != null) {
							showErrorMessage(ro1.getMSG());
						} else {
							showErrorMessage(ACCInfo.getMessage("FO_DONE"));
						}
					}
					// Depending on clearDataAfterOrder, the whole form is cleared or only the
					// superclass flags are reset.
					if (clearDataAfterOrder()) {
						uiHandler.sendEmptyMessage(HANDLE_CLEAR_DATA);
					} else {
						clearflag();
					}
					break;

			}
		} else {
			String msg1 = td.message;
			if (msg1 != null && msg1.length() > 0) {
				showErrorMessage(td.message);
			}
			clearflag();
		}
		stopProgressDialog();
	}

	@Override
	public void callbackTimeout() {
		stopProgressDialog();
		clearflag();
		ToastUtility.showMessage(activity, "callbackTimeout !! ");
	}

	/**
	 * Returns true when the price cannot be checked: no quote, empty text, text that is not a
	 * plain signed decimal, or a limit label. Only numbers such as -12.5 reach the tick check; 12.
	 * does not match and is accepted here.
	 */
	protected boolean checkMasurePrice(String priceString) {
		if (stockItem == null) return true;
		if (!priceString.equals("") && priceString.matches("^[-]?\\d+(\\.\\d+)?$") && !priceString.contains("漲停")
				&& !priceString.contains("跌停")) {
			return isPriceMatchTick(priceString, productCode, stockItem.marketType);
		}
		return true;
	}

	/**
	 * 把所有的物件資料都清出除，下單後要做這個動作;
	 */
	protected void clearViewData() {
		if (NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().removeObserver(pushObserver);
		}

		itemTextView.setText(""); // 期貨停損選單名稱
		// With no quote, doConfirm returns early and every add or subtract button only shows a
		// toast.
		stockItem = null;

		priceInput.setText("");
		quantityInput.setText("1");
		month1View.setText("");

		selectItem = null;
		dealPriceView.setText("");
		buyPriceView.setText("");
		sellPriceView.setText("");

		((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText("");
		((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText("");

		if (tradeMode == MODE_OPTION || tradeMode == MODE_TWO_OPTION || tradeMode == MODE_MOVE_OPTION) {
			if (dateView != null) {
				dateView.setText("--");
			}
			stPriceView.setText("--");
			bsView.setText("--");
			bsView.setTextColor(Color.BLACK);
			cpView.setText("--");
			cpView.setTextColor(Color.BLACK);
		}
		resetBestFiveView();

		moveEdit.setText("");
		moveBaseEdit.setText("");
		futureStopEdit.setText("");

		twoEdit1.setText("");
		twoEdit2.setText("");

		checkNormalTradingTime();

		if (otradeGroup != null && otradeGroup.isShown()) {
			otradeGroup.check(R.id.f_rb_otrade1);
		}

		if (orcnGroup != null && orcnGroup.isShown()) {
			orcnGroup.check(R.id.f_rb_rod);
		}

		RadioGroup bs = (RadioGroup) orderView.findViewById(R.id.rg_bs);

		if (bs != null && bs.isShown()) {
			bs.check(R.id.f_rb_buy);
		}

		if (tradeMode == MODE_TWO) {

			RadioGroup bs1 = (RadioGroup) orderView.findViewById(R.id.rg_bs1);
			if (bs1 != null && bs1.isShown()) {
				bs1.check(R.id.f_rb_buy1);
			}

			if (orderTypeGroup != null && orderTypeGroup.isShown()) {
				if(orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
					RadioGroup bs2 = (RadioGroup) orderView.findViewById(R.id.rg_bs2);
					if (bs2 != null && bs2.isShown()) {
						bs2.check(R.id.f_rb_buy2);
					}

					RadioGroup otrade2 = (RadioGroup) orderView.findViewById(R.id.rg_otrade2);
					if (otrade2 != null && otrade2.isShown()) {
						otrade2.check(R.id.f_rb_otrade2_1);
					}

					RadioGroup orcn2 = (RadioGroup) orderView.findViewById(R.id.rg_orcn2);
					if (orcn2 != null && orcn2.isShown()) {
						orcn2.check(R.id.f_rb_ioc2);
					}
				}

				// Checking rb_same fires orderTypeChangeListener, which hides the second-leg rows.
				orderTypeGroup.check(R.id.rb_same);
			}

		}

		disablePriceSeekBar();
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		// Inflates the stop-order layout that every findViewById in this class relies on.
		return inflater.inflate(R.layout.fo_order_stop_v2, container, false);
	}

	@Override
	public void doCancel() {
		super.doCancel();
	}

	/**
	 * Needs a quote to go on. When after-hours trading is disabled and loading is set, the trading
	 * session (type 04) is queried first, and its comma-split result becomes accountTitles.
	 * SHOW_CONFIRM_ORDER is posted after success, failure or timeout, and at once in the other
	 * case.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void doConfirm() {
		if (stockItem == null) return;
		super.doConfirm();

		this.accountTitles = null;

		if (!com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading && loading) {
			showProgressDialog("");
			queryTradeTime(stockItem, stockItem.code, "04", new ICallback() {
				@Override
				public void callback(TelegramData td) {
					stopProgressDialog();

					if (td.isSuccess()) {
						String result = ParserTelegram.ParseFQSSpStkTxInfo(td.content);

						if (!TextUtils.isEmpty(result)) {
							accountTitles = result.split(",");
						}
					} else {
						showToast(td.message);
					}

					uiHandler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
				}

				@Override
				public void callbackTimeout() {
					stopProgressDialog();
					showToast("查詢商品盤別逾時");
					uiHandler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
				}
			});
		} else {
			uiHandler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
		}
	}

	/**
	 * Returns an empty buffer when the input is valid. Missing product, month, trigger or side
	 * returns at the first problem with one message. Price and quantity problems add up, separated
	 * by new lines. MODE_TWO then checks the first-leg side and, for rb_diff, the second side and
	 * quantity.
	 */
	protected StringBuffer validateOrderInput(View checkView) {
		StringBuffer sb = new StringBuffer();

		if (itemTextView.getText().toString().equals("")) {
			return sb.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
		}

		if (tradeMode == MODE_FUTURE) {
			if (month1View.getText().toString().equals("")) {
				return sb.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
			}
			if (futureStopEdit == null || futureStopEdit.getText().toString().equals("")) {
				return sb.append(ACCInfo.getMessage("FO_STOP_W"));
			}
		} else if (tradeMode == MODE_MOVE) {
			if (month1View.getText().toString().equals("")) {
				return sb.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
			}
			if (moveEdit == null || moveEdit.getText().toString().equals("")) {
				return sb.append(ACCInfo.getMessage("FO_STOP_W"));
			}
		} else if (tradeMode == MODE_OPTION) {
			if (dateView == null || dateView.getText().toString().equals("--")) {
				return sb.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
			}
			if (futureStopEdit == null || futureStopEdit.getText().toString().equals("")) {
				return sb.append(ACCInfo.getMessage("FO_STOP_W"));
			}
		} else if (tradeMode == MODE_TWO) {
			if (twoEdit1 == null || twoEdit2 == null) {
				return sb.append(ACCInfo.getMessage("FO_STOP_W"));
			}
			if (twoEdit1.getText().toString().equals("")) {
				return sb.append(ACCInfo.getMessage("FO_STOP_W"));
			}
			if (twoEdit2.getText().toString().equals("")) {
				return sb.append(ACCInfo.getMessage("FO_STOP_W"));
			}
		}
		// MODE_OPTION takes its side from the picked series in bsView, so the buy and sell buttons
		// are not checked for it.
		if (tradeMode != MODE_OPTION && !((RadioButton) checkView.findViewById(R.id.f_rb_buy)).isChecked()
				&& !((RadioButton) checkView.findViewById(R.id.f_rb_sell)).isChecked()) {
			return sb.append(ACCInfo.getMessage("FO_BS_W"));
		}
		// A missing price does not return, so a quantity message can still be added below it.
		if (priceInput.getText().toString().equals("")) {
			sb.append(ACCInfo.getMessage("FO_P_EMPTY"));
		}

		if (((TextView) checkView.findViewById(R.id.ET_VOL)).getText().toString().equals("")) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(ACCInfo.getMessage("FO_Q_EMPTY"));
		} else if (Integer.parseInt(((TextView) checkView.findViewById(R.id.ET_VOL)).getText().toString()) <= 0) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
		}

		if (tradeMode == MODE_TWO) {

			if (!((RadioButton) checkView.findViewById(R.id.f_rb_buy1)).isChecked()
					&& !((RadioButton) checkView.findViewById(R.id.f_rb_sell1)).isChecked()) {
				return sb.append(ACCInfo.getMessage("FO_BS_W"));
			} else if(orderTypeGroup.getCheckedRadioButtonId() != R.id.rb_same
					&& orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
				if (!((RadioButton) checkView.findViewById(R.id.f_rb_buy2)).isChecked()
						&& !((RadioButton) checkView.findViewById(R.id.f_rb_sell2)).isChecked()) {
					return sb.append(ACCInfo.getMessage("FO_BS_W"));
				} else {
					String qty = secondVolEdit.getText().toString();
					if (!qty.equals("")) {
						int i = Integer.parseInt(qty);
						if (i <= 0) {
							if (sb.length() > 0) {
								sb.append("\n");
							}
							sb.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
						}
					} else {
						if (sb.length() > 0) {
							sb.append("\n");
						}
						sb.append(ACCInfo.getMessage("FO_Q_EMPTY"));
					}
				}
			}
		}

		return sb;
	}

	@Override
	public int getAccountType() {
		return 1;
	}

	public SelectItem getFirstSelectItem() {
		return selectItem;
	}

	/**
	 * Label of the checked position type as given by tradeTypeSetup; buildTradeInfo compares it
	 * with 當沖 to set the day-trade flag.
	 */
	protected String getKind() {
		return tradeTypeSetup.getSelectedFOTradeName(otradeGroup);
	}

	protected String getKind2() {
		return tradeTypeSetup.getSelectedFOTradeName(otradeGroup2);
	}

	@Override
	public BaseTrade.PageOrderType getPageOrderType() {
		return BaseTrade.PageOrderType.FuturesOptions;
	}

	/**
	 * Fills the quote views from stockItem. Any exception, such as a missing quote, is caught and
	 * printed, so the views keep their previous text.
	 */
	public void getPrice() {
		try {
			dealPriceView.setText(stockItem.deal);
			dealPriceView.setOnClickListener(priceTextClick);

			buyPriceView.setText(stockItem.buy);
			buyPriceView.setOnClickListener(priceTextClick);

			sellPriceView.setText(stockItem.sell);
			sellPriceView.setOnClickListener(priceTextClick);

			((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText(stockItem.cBVolume);
			((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText(stockItem.cSVolume);

			if (bestQuoteView != null) {
				if (tradeMode == MODE_OPTION) {
					popMenuFive.settingUpData(stockItem, BestFive.MODE_FO_O);
				} else {
					popMenuFive.settingUpData(stockItem, BestFive.MODE_FO_F);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MARKET returns the market and range pair used by MODE_MOVE, RANGE returns the option menu
	 * and 3 returns marketRangeMenu. Any other value returns null.
	 */
	public String[] getPriceMenu(int priceMenuType) {
		if (priceMenuType == LIMIT) {
			return limitPriceMenu;
		} else if (priceMenuType == MARKET) {
			return movePriceMenu;
		} else if (priceMenuType == RANGE) {
			return optionPriceMenu;
		} else if (priceMenuType == 3) {
			return marketRangeMenu;
		}
		return null;
	}

	/**
	 * Gives the product part of the quoted code. The leading asterisk is dropped, then 3
	 * characters are cut when the month text contains W and 2 otherwise; XYZ12 with a plain month
	 * becomes XYZ. MODE_TWO reads month2View, other modes month1View. It returns an empty string
	 * without a quote.
	 */
	protected String getStockCode() {
		if (stockItem != null) {
			String stockCode = stockItem.code;

			if (stockCode.startsWith("*")) {
				stockCode = stockCode.substring(1);
			}

			String month = tradeMode == MODE_TWO ? month2View.getText().toString() : month1View.getText().toString();

			/** 周月 */
			if (month.contains("W")) {
				stockCode = stockCode.substring(0, stockCode.length() - 3);
			} else {
				stockCode = stockCode.substring(0, stockCode.length() - 2);
			}

			return stockCode;
		}
		return "";
	}

	/**
	 * Desc : 顯示的confirm message.
	 */
	protected String buildConfirmText(TradeInfo ti) {
		// The account view is bound into contentView first, since the confirmation text is written
		// into the same view.
		bindAccountView(contentView);

		String message = "";

		// Each mode builds its own lines; a mode outside the four gets only the closing note.
		if (tradeMode == MODE_FUTURE) {
			message = "商品：" + ti.getText_Stock() + "\n" + "月份：" + ti.getText_FDate1() + "\n" + "買賣：" + ti.getText_FBS1()
					+ "\n" + "條件：" + ti.getText_FSELECT() + "\n" + "倉別：" + ti.getText_FKIND() + "\n" + "價格："
					+ ti.getText_Price() + "\n---------------------------------\n" + "觸發價格："
					+ ti.getTOUCH() + "\n---------------------------------\n" + "數量：" + ti.getVol() + "　口";
		} else if (tradeMode == MODE_MOVE) {
			String moveBase = ti.getTOUCHBASE();

			// The move base tag is shown as text: M becomes 市價 and N becomes 範圍市價.
			if (ti.getTOUCHBASE().equals("M")) {
				moveBase = "市價";
			} else if (ti.getTOUCHBASE().equals("N")) {
				moveBase = "範圍市價";
			}

			message = "商品：" + ti.getText_Stock() + "\n" + "買賣：" + ti.getText_FBS1() + "\n" + "月份："
					+ ti.getText_FDate1() + "\n" + "條件：" + ti.getText_FSELECT() + "\n" + "倉別：" + ti.getText_FKIND()
					+ "\n" + "價格：" + ti.getText_Price() + "\n---------------------------------\n" + "移動停損點："
					+ ti.getMOVEPOINT() + "\n" + "觸價基準價：" + moveBase + "\n---------------------------------\n" + "數量："
					+ ti.getVol() + "　口";
		} else if (tradeMode == MODE_OPTION) {
			message = "商品：" + ti.getText_Stock() + "\n---------------------------------\n" + "買賣：" + ti.getText_FBS1()
					+ "\n" + "月份：" + ti.getText_FDate1() + "(履約價格:" + ti.getText_FPrice1() + ")\n" + "C／P："
					+ ti.getText_FCP1() + "\n" + "條件：" + ti.getText_FSELECT() + "\n" + "倉別：" + ti.getText_FKIND()
					+ "\n" + "價格：" + ti.getText_Price() + "\n---------------------------------\n" + "觸發價格："
					+ ti.getTOUCH() + "\n---------------------------------\n" + "數量：" + ti.getVol() + "　口";
		} else if (tradeMode == MODE_TWO) {
			// MODE_TWO uses the trigger labels currently shown, so the confirmation matches the
			// stop or profit wording set by setupAlternativeTriggerConditionView.
			String label_TouchPrice1 = ((TextView) orderView.findViewById(R.id.fo_order_stop_textview_stoploss))
					.getText().toString();
			String label_TouchPrice2 = ((TextView) orderView.findViewById(R.id.fo_order_stop_textview_takeprofit))
					.getText().toString();

			message = "商品：" + ti.getText_Stock() + "\n" + "月份：" + ti.getText_FDate1()
					+ "\n---------------------------------\n" + "買賣1：" + getFormatString(ti.getText_FBS1())
					+ "買賣2：" + getFormatString(ti.getText_FBS2()) + "\n" + "條件1：" + getFormatString(ti.getText_FSELECT())
					+ "條件2：" + getFormatString(ti.getText_FSELECT2()) + "\n" + "倉別1："
					+ getFormatString(ti.getText_FKIND()) + "倉別2：" + getFormatString(ti.getText_FKIND2()) + "\n"
					+ "價格1：" + getFormatString(ti.getText_Price()) + "價格2："
					+ getFormatString(ti.getText_Price2()) + "\n" + "---------------------------------\n"
					+ label_TouchPrice1 + "：" + ti.getTOUCH_HIGH() + "\n" + label_TouchPrice2 + "："
					+ ti.getTOUCH_LOW() + "\n---------------------------------\n" + "數量1：" + ti.getVol()
					+ "　口" + "  " + "數量2：" + ti.getVol2() + "　口";
		}
		message += "\n註：買進觸發價須高於市價，賣出觸發價須低於市價，否則立即送出。";

		return message;
	}

	/**
	 * Copies the form into a new TradeInfo. The mode-specific part sets month, code, trigger and
	 * type. The shared part sets side, condition, position type, price and volume. MODE_TWO then
	 * overrides the side and date and fills the second leg. Option modes add the series id and
	 * expiry. The after-hours choice and last deal come last.
	 */
	protected TradeInfo buildTradeInfo(View checkView) {
		TradeInfo ti = new TradeInfo();

		if (tradeMode == MODE_FUTURE) {
			if (!month1View.getText().toString().equals("")) {
				ti.setFODATE(month1View.getText().toString());
				ti.setText_FDate1(month1View.getText().toString());
				ti.setStockID(getStockCode());
			}
			if (futureStopEdit != null && !futureStopEdit.getText().toString().equals("")) {
				String value = futureStopEdit.getText().toString();
				if (!value.equals("--")) {
					ti.setTOUCH(value);
				}
				// In MODE_FUTURE the type is set only when a trigger price is typed; MOVE and
				// OPTION set it regardless.
				ti.setType(FUTURE_STOP); // 期貨停損模式
			}
		} else if (tradeMode == MODE_MOVE) {
			if (!month1View.getText().toString().equals("")) {
				ti.setFODATE(month1View.getText().toString());
				ti.setText_FDate1(month1View.getText().toString());
				ti.setStockID(getStockCode());
			}
			if (moveEdit != null && !moveEdit.getText().toString().equals("")) {
				String value = moveEdit.getText().toString();

				// Tag M1 sends the typed base price; any other tag, M for market, is sent as it
				// is.
				String tag = moveBaseEdit.getTag().toString();
				if (moveBaseEdit.getTag().toString().equals("M1")) {
					tag = moveBaseEdit.getText().toString();
				}
				if (!value.equals("--")) {
					ti.setMOVEPOINT(value);
					ti.setTOUCHBASE(tag);
				}
			}
			ti.setType(FUTURE_MOVE); // 期貨移動停損
		} else if (tradeMode == MODE_OPTION) {
			if (dateView != null && !dateView.getText().toString().equals("--")) {
				ti.setFODATE(dateView.getText().toString());
				ti.setText_FDate1(dateView.getText().toString());

				ti.setSTPRICE(stPriceView.getText().toString());
				ti.setText_FPrice1(stPriceView.getText().toString());

				// The C or P tag comes from setOptionDateView.
				ti.setCAPU(cpView.getTag().toString());
				ti.setText_FCP1(cpView.getText().toString());
			}

			ti.setStockID(itemTextView.getTag().toString());

			if (futureStopEdit != null && !futureStopEdit.getText().toString().equals("")) {
				String value = futureStopEdit.getText().toString();

				if (!value.equals("--")) {
					ti.setTOUCH(value);
				}
			}

			ti.setType(OPTION_STOP); // 選擇權停損模式
		} else if (tradeMode == MODE_TWO) {
			ti.setStockID(getStockCode());
			if (!twoEdit1.getText().toString().equals("")) {
				String value = twoEdit1.getText().toString();
				if (!value.equals("--")) {
					ti.setTOUCH_HIGH(value);
				}
			}
			if (!twoEdit2.getText().toString().equals("")) {
				String value = twoEdit2.getText().toString();
				if (!value.equals("--")) {
					ti.setTOUCH_LOW(value);
				}
			}
			// Set from month1View here; the MODE_TWO block below replaces it with month2View.
			ti.setFODATE(month1View.getText().toString());
			ti.setText_FDate1(month1View.getText().toString());
			ti.setType(FUTURE_CHOOSE);
		}
		if (tradeMode != MODE_OPTION) {
			if (((RadioButton) checkView.findViewById(R.id.f_rb_buy)).isChecked()) {
				ti.setBS("B");
				ti.setText_FBS1("買");
			} else if (((RadioButton) checkView.findViewById(R.id.f_rb_sell)).isChecked()) {
				ti.setBS("S");
				ti.setText_FBS1("賣");
			}
		} else {
			// The option side comes from the bsView tag. An empty or -- tag leaves BS empty, and
			// onOrderConfirm rejects an empty side.
			String bs = (String) bsView.getTag();

			if (!TextUtils.isEmpty(bs) && !bs.equals("--")) {
				ti.setBS((String) bsView.getTag());
				ti.setText_FBS1(ti.getBS().equals("B") ? "買" : "賣");
			} else {
				ti.setBS("");
				ti.setText_FBS1("");
			}
		}

		// The condition code is empty for ROD, 2 for IOC and 1 for FOK, and the matching text is
		// shown in the confirmation.
		String sORCN = "ROD";

		ti.setORCN("");

		if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_ioc) {
			ti.setORCN("2");
			sORCN = "IOC";
		} else if (orcnGroup.getCheckedRadioButtonId() == R.id.f_rb_fok) {
			ti.setORCN("1");
			sORCN = "FOK";
		}

		String sOTRADE = getKind();

		String sORDERPRICE = "";

		ti.setOTRADE(tradeTypeSetup.getSelectedFOTradeCode(otradeGroup));

		if (sOTRADE.equals("當沖")) {
			ti.setDAYTRADE("Y");
		}

		sORDERPRICE = priceInput.getText().toString();

		if (!sORDERPRICE.equals("")) {
			// 市價 is sent as M and 範圍市價 as N. Any other text is sent as the order price and also
			// kept as the price.
			if (sORDERPRICE.equals("市價")) {
				ti.setORDERPRICE("M"); // 市價
			} else if (sORDERPRICE.equals("範圍市價")) {
				ti.setORDERPRICE("N"); // 範圍市價
			} else {
				ti.setORDERPRICE(sORDERPRICE);
				ti.setPrice(sORDERPRICE);
			}
		}
		String vol = ((TextView) checkView.findViewById(R.id.ET_VOL)).getText().toString();

		// The volume is stored only when it is a positive number.
		if (!vol.equals("") && Integer.parseInt(vol) > 0) {
			ti.setVol(vol);
		}

		// 填入委託明細頁籤資料
		ti.setText_Account(accountTitleView.getText().toString());
		ti.setText_Stock(itemTextView.getText().toString());
		ti.setText_FSELECT(sORCN);
		ti.setText_FKIND(sOTRADE);

		// This block decides the final day-trade flag and clears it when the position type is not
		// day trade.
		if (sOTRADE.equals("當沖")) {
			ti.setDAYTRADE("Y");
		} else {
			ti.setDAYTRADE("");
		}

		ti.setText_Price(sORDERPRICE);

		if (tradeMode == MODE_TWO) {

			// The first-leg side group replaces the side read from the single-order buttons above.
			if (((RadioButton) checkView.findViewById(R.id.f_rb_buy1)).isChecked()) {
				ti.setBS("B");
				ti.setText_FBS1("買");
			} else if (((RadioButton) checkView.findViewById(R.id.f_rb_sell1)).isChecked()) {
				ti.setBS("S");
				ti.setText_FBS1("賣");
			}

			ti.setFODATE(month2View.getText().toString());
			ti.setText_FDate1(month2View.getText().toString());

			Button btn_price1 = (Button) checkView.findViewById(R.id.btn_price1);
			Button btn_price2 = (Button) checkView.findViewById(R.id.btn_price2);

			// 相同條件時，第二筆委託沿用第一筆的設定
			if(orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_same) {
				// If btn_price1 shows neither market label, ORDERPRICE keeps the value taken from
				// priceInput.
				if (btn_price1.getText().toString().equals("市價")) {
					ti.setORDERPRICE("M"); // 市價
				} else if (btn_price1.getText().toString().equals("範圍市價")) {
					ti.setORDERPRICE("N");
				}

				ti.setText_Price(btn_price1.getText().toString());

				ti.setOTRADE_2(ti.getOTRADE());
				ti.setBS2(ti.getBS());
				ti.setVol2(ti.getVol());
				ti.setORDERPRICE2(ti.getORDERPRICE());
				ti.setORCN2(ti.getORCN());
				ti.setDAYTRADE2(ti.getDAYTRADE());

				ti.setText_FBS2(ti.getText_FBS1());
				ti.setText_FSELECT2(ti.getText_FSELECT());
				ti.setText_FKIND2(ti.getText_FKIND());
				ti.setText_Price2(ti.getText_Price());
			} else if(orderTypeGroup.getCheckedRadioButtonId() == R.id.rb_diff) {
				// The second leg uses its own position type, side, quantity, price button and
				// condition group, with the same condition codes as the first leg.
				String sOTRADE2 = getKind2();

				ti.setOTRADE_2(tradeTypeSetup.getSelectedFOTradeCode(otradeGroup2));

				if (((RadioButton) checkView.findViewById(R.id.f_rb_buy2)).isChecked()) {
					ti.setBS2("B");
					ti.setText_FBS2("買");
				} else if (((RadioButton) checkView.findViewById(R.id.f_rb_sell2)).isChecked()) {
					ti.setBS2("S");
					ti.setText_FBS2("賣");
				}

				String vol2 = secondVolEdit.getText().toString();

				if (!vol2.equals("") && Integer.parseInt(vol2) > 0) {
					ti.setVol2(vol2);
				}

				if (!btn_price1.getText().toString().equals("")) {
					if (btn_price1.getText().toString().equals("市價")) {
						ti.setORDERPRICE("M"); // 市價
					} else if (btn_price1.getText().toString().equals("範圍市價")) {
						ti.setORDERPRICE("N"); // 範圍市價
					}
				}

				ti.setText_Price(btn_price1.getText().toString());

				if (!btn_price2.getText().toString().equals("")) {
					if (btn_price2.getText().toString().equals("市價")) {
						ti.setORDERPRICE2("M"); // 市價
					} else if (btn_price2.getText().toString().equals("範圍市價")) {
						ti.setORDERPRICE2("N"); // 範圍市價
					}
				}

				ti.setText_Price2(btn_price2.getText().toString());

				ti.setORCN2("");
				RadioGroup orcnGroup2 = (RadioGroup) checkView.findViewById(R.id.rg_orcn2);
				String sORCN2 = "ROD";

				if (orcnGroup2.getCheckedRadioButtonId() == R.id.f_rb_ioc2) {
					ti.setORCN2("2");
					sORCN2 = "IOC";
				} else if (orcnGroup2.getCheckedRadioButtonId() == R.id.f_rb_fok2) {
					ti.setORCN2("1");
					sORCN2 = "FOK";
				}

				ti.setText_FSELECT2(sORCN2);
				ti.setText_FKIND2(sOTRADE2);
				if (sOTRADE2.equals("當沖")) {
					ti.setDAYTRADE2("Y");
				}
			}
		}

		// Option modes send the series code without the asterisk, plus the expiry from
		// data_handler.
		if (tradeMode == MODE_OPTION || tradeMode == MODE_TOUCH_OPTION || tradeMode == MODE_TWO_OPTION
				|| tradeMode == MODE_MOVE_OPTION) {
			ti.optId1 = currentCode.startsWith("*") ? currentCode.substring(1) : currentCode;
			ti.dueDate1 = optionDueDate;
		}

		applyAfterHoursMarket(checkView, ti);

		// The last deal goes into MPRICE, or an empty string when there is none.
		ti.MPRICE = stockItem.deal != null ? stockItem.deal : "";

		return ti;
	}

	/**
	 * Reads the futures products from the 03_Name and 03_Code config entries. If any code contains
	 * NN, the first two entries are dropped, otherwise only the first; X,NN,A,B gives A,B. Names
	 * are trimmed by the same count as codes.
	 */
	protected void initFutureItemData() {
		String[] names;
		String[] codes;

		names = configProperties.getProperty("03_Name").split(",");
		codes = configProperties.getProperty("03_Code").split(",");

		for (String code : codes) {
			if (code.indexOf("NN") >= 0) {
				futureProductNames = new String[names.length - 2];
				futureProductCodes = new String[codes.length - 2];
				System.arraycopy(names, 2, futureProductNames, 0, futureProductNames.length);
				System.arraycopy(codes, 2, futureProductCodes, 0, futureProductCodes.length);
				return;
			}
		}

		futureProductNames = new String[names.length - 1];
		futureProductCodes = new String[codes.length - 1];
		System.arraycopy(names, 1, futureProductNames, 0, futureProductNames.length);
		System.arraycopy(codes, 1, futureProductCodes, 0, futureProductCodes.length);
	}

	/**
	 * Option products from the 04_Name and 04_Code entries are used as listed.
	 */
	protected void initOptionItemData() {
		String[] names;
		String[] codes;

		names = configProperties.getProperty("04_Name").split(",");
		codes = configProperties.getProperty("04_Code").split(",");

		optionProductNames = names;
		optionProductCodes = codes;
	}

	/**
	 * Spread contracts, codes with a slash, from the GETRANGE reply, with both leg dates filled
	 * in.
	 */
	protected ArrayList<FoTradeStopMonthAdapter.FutureListItem> futureSpreadItems;

	@Override
	public void initView() {
		super.initView();

		// The after-hours selector starts hidden; sendStkRange shows it again for products that
		// need it.
		showAfterTimeSelector(orderView, false);
	}

	/**
	 * Centres the bar before disabling it, so it shows no offset while locked.
	 */
	protected void disablePriceSeekBar() {
		priceSeekBar.SetProgressCenter();
		priceSeekBar.setEnable(false);
	}

	/**
	 * Maps the stop type to the mode number that FOTradeTypeSetup uses to set up the position-type
	 * buttons. FUTURE and both TOUCH modes share 4.
	 */
	protected int getOtradeMode() {
		switch (tradeMode) {
			case MODE_MOVE:
				return 5;
			case MODE_OPTION:
				return 7;
			case MODE_TWO:
				return 6;
			case MODE_MOVE_OPTION:
				return 8;
			case MODE_TWO_OPTION:
				return 9;
			case MODE_FUTURE:
			case MODE_TOUCH_FUTURES:
			case MODE_TOUCH_OPTION:
			default:
				return 4;
		}
	}

	/**
	 * Colours the confirmation with the buy or sell background. A buy first leg with a sell second
	 * leg uses the dark column colour instead. The body text is set to black, and the
	 * LinearLayout02 button row is removed from its parent.
	 */
	protected void styleConfirmView(View confirmView, TradeInfo ti) {
		TradeUtility.getInstance();

		if (ti.getBS().trim().equals("B")) {
			confirmView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
		} else if (ti.getBS().trim().equals("S")) {
			confirmView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
		}

		if (ti.getBS().trim().equals("B") && ti.getBS2().trim().equals("S")) {
			confirmView.setBackgroundColor(getResources().getColor(R.color.warrant_tablecolum_background_dark));
		}

		((TextView) confirmView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
		LinearLayout llBtn = (LinearLayout) confirmView.findViewById(R.id.LinearLayout02);
		((ViewGroup) llBtn.getParent()).removeView(llBtn);
	}

	/**
	 * Returns true only for function codes 0, 1, 2 and 6. bindViews uses it to choose the futures
	 * product list over the option list for a passed-in order.
	 */
	protected boolean isSimpleFuncCode(String func) {
		if (func.equals("0") || func.equals("1") || func.equals("2") || func.equals("6")) {
			return true;
		} else if (func.equals("3") || accountTypes[0].equals("7")) {
			return false;
		}
		return false;
	}

	/**
	 * Binds every view and listener, then starts the first load. initView, best five and the seek
	 * bar come first, because setupDefBS and the price helpers use priceSeekBar. The product lists
	 * must be read before sendStkRange indexes them. A passed-in order loads its own product;
	 * otherwise the first product loads, unless the screen is being restored.
	 */
	protected View bindViews(View view) {
		this.initView();
		this.setBest5View();
		this.setPriceSeekbar();

		typeLayout = (RelativeLayout)view.findViewById(R.id.fo_layout_type);
		typeLayout.setOnClickListener(typeMenuClick);
		((TextView)view.findViewById(R.id.fo_tv_type)).setText(typeNames[0]);

		((TextView)actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_STOP_TITLE"));
		itemTextView = (TextView) view.findViewById(R.id.tv_item); //  text for item name.
		buyPriceView = (TextView) view.findViewById(R.id.TV_PriceBuy);
		sellPriceView = (TextView) view.findViewById(R.id.TV_PriceSell);
		dealPriceView = (TextView) view.findViewById(R.id.TV_PriceDeal);

		selectButton = (ImageView) view.findViewById(R.id.btn_select);
		selectButton.setOnClickListener(contractSelectClick);

		month1View = (TextView) view.findViewById(R.id.tv_month);
		month1View.setOnClickListener(monthListClick);

		month2View = (TextView) view.findViewById(R.id.tv_month2);
		month2View.setOnClickListener(monthListClick);

		((RadioGroup) view.findViewById(R.id.rg_bs)).setOnCheckedChangeListener(bsChangeListener);
		((RadioGroup) view.findViewById(R.id.rg_bs1)).setOnCheckedChangeListener(bs1ChangeListener);
		((RadioGroup) view.findViewById(R.id.rg_bs2)).setOnCheckedChangeListener(bs2ChangeListener);

		dealPriceView = (TextView) view.findViewById(R.id.TV_PriceDeal);
		buyPriceView = (TextView) view.findViewById(R.id.TV_PriceBuy);
		sellPriceView = (TextView) view.findViewById(R.id.TV_PriceSell);

		dateView = (TextView) view.findViewById(R.id.tv_date);
		stPriceView = (TextView) view.findViewById(R.id.tv_stprice);
		cpView = (TextView) view.findViewById(R.id.tv_cp);
		bsView = (TextView) view.findViewById(R.id.tv_bs);

		orcnGroup = (RadioGroup) view.findViewById(R.id.rg_orcn);
		otradeGroup = (RadioGroup) view.findViewById(R.id.rg_otrade);
		otradeButtons[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade1);
		otradeButtons[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2);
		otradeButtons[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade3);
		otradeButtons[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade4);

		tradeTypeSetup.setOtradeRadioButton(otradeButtons);
		tradeTypeSetup.setRadioGroupOtrade(getOtradeMode());

		otradeGroup2 = (RadioGroup) view.findViewById(R.id.rg_otrade2);
		otradeButtons2[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_1);
		otradeButtons2[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_2);
		otradeButtons2[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_3);
		otradeButtons2[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_4);

		tradeTypeSetup.setOtradeRadioButton2(otradeButtons2);
		tradeTypeSetup.setRadioGroupOtrade2(6);

		// 價格選單
		priceButton = (Button) view.findViewById(R.id.btn_price);
		priceButton.setOnClickListener(btn_price);
		priceButton1 = (Button) view.findViewById(R.id.btn_price1);
		priceButton1.setOnClickListener(price1MenuClick);
		priceButton2 = (Button) view.findViewById(R.id.btn_price2);
		priceButton2.setOnClickListener(price2MenuClick);

		// future stop loss
		futureStopEdit = (EditText) view.findViewById(R.id.ET_PRICE_FUTURE);
		futureStopEdit.setText("");
		// move stop loss
		moveEdit = (EditText) view.findViewById(R.id.ET_PRICE_MOVE);
		moveBaseEdit = (EditText) view.findViewById(R.id.ET_PRICE_MOVE_BASE);
		moveBaseEdit.setTag("M1");

		twoEdit1 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_1);
		twoEdit2 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_2);

		priceInput = (EditText) view.findViewById(R.id.ET_Price);
		// stkItems is null on a fresh start, so the price watcher is added here only when a range
		// list already exists.
		if (stkItems != null) {
			priceInput.setText(stkItems.get(0).deal);
			SetupPrePrice();
			priceInput.addTextChangedListener(priceChangeWatcher);
		}

		// Tapping the price box clears it for typing.
		priceInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceInput.setText("");
			}
		});

		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// price dec
		priceDecButton = (ImageButton) view.findViewById(R.id.Price_Dec);
		priceDecButton.setOnClickListener(priceDecClick);

		// price add
		priceAddButton = (ImageButton) view.findViewById(R.id.Price_In);
		priceAddButton.setOnClickListener(priceAddClick);

		/*==============================================================================================================================*/
		/* ADD/DEC BUTTONS - FUTURES */
		/*==============================================================================================================================*/
		View buttonFoAdd = view.findViewById(R.id.iv_fo_stop_add);
		buttonFoAdd.setOnClickListener(futureAddClick);

		View buttonFoDec = view.findViewById(R.id.iv_fo_stop_dec);
		buttonFoDec.setOnClickListener(futureDecClick);

		/*==============================================================================================================================*/
		/* ADD/DEC BUTTONS - MOVEMENT */
		/*==============================================================================================================================*/
		View buttonFoMoveAdd = view.findViewById(R.id.iv_fo_stop_move_add);
		buttonFoMoveAdd.setOnClickListener(moveAddClick);

		View buttonFoMoveDec = view.findViewById(R.id.iv_fo_stop_move_dec);
		buttonFoMoveDec.setOnClickListener(moveDecClick);

		movePriceButton = (Button) view.findViewById(R.id.btn_f_move_price);
		movePriceButton.setOnClickListener(moveMenuClick);

		moveBaseAddButton = (ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_add);
		moveBaseAddButton.setOnClickListener(moveBaseAddClick);

		moveBaseDecButton = (ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_dec);
		moveBaseDecButton.setOnClickListener(moveBaseDecClick);

		orderTypeGroup = (RadioGroup) view.findViewById(R.id.rg_order_type);
		orderTypeGroup.setOnCheckedChangeListener(orderTypeChangeListener);

		twoAddButton1 = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_add1);
		twoAddButton1.setOnClickListener(twoAdd1Click);

		twoDecButton1 = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_dec1);
		twoDecButton1.setOnClickListener(twoDec1Click);

		twoAddButton2 = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_add2);
		twoAddButton2.setOnClickListener(twoAdd2Click);

		twoDecButton2 = (ImageButton) view.findViewById(R.id.iv_fo_stop_two_dec2);
		twoDecButton2.setOnClickListener(twoDec2Click);

		// The account default side decides the initial side and background.
		setupDefBS(accInfo.getBSMODE());

		// qty edittext
		quantityInput = (EditText) view.findViewById(R.id.ET_VOL);
		secondVolEdit = (EditText) view.findViewById(R.id.ET_VOL2);

		// qty delete button
		view.findViewById(R.id.IV_VOL_DEC).setOnClickListener(volDecClick);

		// qty fill button
		view.findViewById(R.id.IV_VOL_ADD).setOnClickListener(volAddClick);

		// qty delete button
		volDec2Button = (ImageButton) view.findViewById(R.id.IV_VOL_DEC2);
		volDec2Button.setOnClickListener(volDec2Click);

		// qty fill button
		volAdd2Button = (ImageButton) view.findViewById(R.id.IV_VOL_ADD2);
		volAdd2Button.setOnClickListener(volAdd2Click);

		showORCNINFO();

		amountValueView = (TextView) view.findViewById(R.id.order_amuount_vale); // account available amount

		initFutureItemData();
		initOptionItemData();

		if (accountTypes != null) {
			String futureCode = accountTypes[2];

			// Futures codes look up the futures list and load the range; other codes look up the
			// option list and also build the series code.
			if (isSimpleFuncCode(accountTypes[0])) {
				for (int i = 0; i < futureProductCodes.length; i++) {
					if (futureProductCodes[i].equals(futureCode)) {
						sendStkRange(i);
					}
				}
			} else {
				for (int i = 0; i < optionProductCodes.length; i++) {
					if (optionProductCodes[i].equals(futureCode)) {
						sendStkRange(i);

						String code = accountTypes[2];
						StringBuilder sb = new StringBuilder(accountTypes[5]);

						// The strike from accountTypes[5] is left-padded with zeros to five
						// characters, so 950 becomes 00950. The month code and year code come from
						// characters 4–5 and 0–3 of accountTypes[3], and the side from
						// accountTypes[9].
						while (sb.length() < 5) {
							sb.insert(0, "0");
						}
						currentCode = code + sb.toString()
								+ TradeUtility.getOptionDate(accountTypes[3].substring(4, 6), accountTypes[9].equals("C"))
								+ TradeUtility.getOptionYear(accountTypes[3].substring(0, 4));

						uiHandler.sendEmptyMessage(HANDLE_GET_STK_OPTION);

					}
				}
			}
		} else {
			if (!isRestored) {
				sendStkRange(0);
			}
		}

		return view;
	}

	/**
	 * MODE_OPTION lists option products and the other modes futures products. Picking one clears
	 * the form and loads its data by list position.
	 */
	protected void showProductMenu() {
		String[] array;

		if (tradeMode == MODE_OPTION) {
			array = optionProductNames;
		} else {
			array = futureProductNames;
		}

		caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, array, ACCInfo.getMessage("FO_PRODUCTS_W"), false,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						clearViewData();
						sendStkRange(position);
						caDownloadDialog.cancel();
					}
				});
		caDownloadDialog.show();
	}

	/**
	 * true shows the first-leg titles used in MODE_TWO at size 16; false shows the single-order
	 * titles at size 20.
	 */
	protected void setTitleText(boolean enable) {
		TextView textView1 = (TextView) orderView.findViewById(R.id.tv_title_bs1);
		TextView textView2 = (TextView) orderView.findViewById(R.id.tv_title_otrade1);
		TextView textView3 = (TextView) orderView.findViewById(R.id.tv_title_condition1);
		 TextView textView4 = (TextView) orderView.findViewById(R.id.tv_title_vol1);
		 TextView textView5 = (TextView) orderView.findViewById(R.id.tv_title_price1);
		if (enable) {
			textView1.setText(activity.getResources().getString(R.string.fo_stop_title_bs1));
			textView2.setText(activity.getResources().getString(R.string.fo_stop_title_otrade1));
			textView3.setText(activity.getResources().getString(R.string.fo_stop_title_orcn1));
			 textView4.setText(activity.getResources().getString(R.string.fo_stop_title_vol1));
			 textView5.setText(activity.getResources().getString(R.string.fo_stop_title_price1));
			textView1.setTextSize(16);
			textView2.setTextSize(16);
			textView3.setTextSize(16);
			 textView4.setTextSize(16);
			 textView5.setTextSize(16);
		} else {
			textView1.setText(activity.getResources().getString(R.string.fo_stop_title_bs));
			textView2.setText(activity.getResources().getString(R.string.fo_stop_title_otrade));
			textView3.setText(activity.getResources().getString(R.string.fo_stop_title_orcn));
			 textView4.setText(activity.getResources().getString(R.string.fo_stop_title_vol));
			 textView5.setText(activity.getResources().getString(R.string.fo_stop_title_price));
			textView1.setTextSize(20);
			textView2.setTextSize(20);
			textView3.setTextSize(20);
			 textView4.setTextSize(20);
			 textView5.setTextSize(20);
		}
	}

	/**
	 * Shows the rows that the current stop type needs. The second-leg rows are hidden first, so
	 * leaving MODE_TWO with rb_diff leaves none behind. The seek bar row follows
	 * isShowPriceSeekBar and is re-enabled here before a mode may lock it. MOVE and TWO hide ROD
	 * and check IOC; FUTURE and OPTION show and check ROD.
	 */
	protected void switchLayout() {
		LinearLayout touchPriceLayout = (LinearLayout) orderView.findViewById(R.id.layout_touch_price_fo);
		LinearLayout movePriceLayout = (LinearLayout) orderView.findViewById(R.id.layout_touch_price_move);
		LinearLayout stPriceLayout = (LinearLayout) orderView.findViewById(R.id.layout_stprice);
		LinearLayout monthLayout = (LinearLayout) orderView.findViewById(R.id.layout_month);
		LinearLayout seekBarLayout = (LinearLayout) orderView.findViewById(R.id.layout_priceseekbar);

		if (priceSeekBar.isShowPriceSeekBar()) {
			seekBarLayout.setVisibility(View.VISIBLE);
		} else {
			seekBarLayout.setVisibility(View.GONE);
		}

		RadioButton rodButton = (RadioButton) orderView.findViewById(R.id.f_rb_rod);
		priceSeekBar.setEnable(true);

		LinearLayout nowPriceLayout = (LinearLayout) orderView.findViewById(R.id.layout_nowpriceinside);
		LinearLayout orderTypeLayout = (LinearLayout) orderView.findViewById(R.id.layout_ordertype);
		LinearLayout month2Layout = (LinearLayout) orderView.findViewById(R.id.layout_month2);
		LinearLayout bs1Layout = (LinearLayout) orderView.findViewById(R.id.layout_bs1);
		LinearLayout twoPriceLayout = (LinearLayout) orderView.findViewById(R.id.layout_touch_price_two);
		LinearLayout priceLayout = (LinearLayout) orderView.findViewById(R.id.layout_price);
		LinearLayout price1Layout = (LinearLayout) orderView.findViewById(R.id.layout_price1);

		orderView.findViewById(R.id.layout_bs2).setVisibility(View.GONE);
		orderView.findViewById(R.id.layout_otrade2).setVisibility(View.GONE);
		orderView.findViewById(R.id.layout_orcn2).setVisibility(View.GONE);
		orderView.findViewById(R.id.layout_vol2).setVisibility(View.GONE);
		orderView.findViewById(R.id.layout_price2).setVisibility(View.GONE);

		// The position-type buttons are set up again for the new mode before the rows change.
		tradeTypeSetup.setRadioGroupOtrade(getOtradeMode());

		if (tradeMode == MODE_FUTURE) {
			touchPriceLayout.setVisibility(View.VISIBLE);
			movePriceLayout.setVisibility(View.GONE);
			stPriceLayout.setVisibility(View.GONE);
			monthLayout.setVisibility(View.VISIBLE);
			month2Layout.setVisibility(View.GONE);
			nowPriceLayout.setVisibility(View.VISIBLE);
			orderTypeLayout.setVisibility(View.GONE);
			bs1Layout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			price1Layout.setVisibility(View.GONE);
			twoPriceLayout.setVisibility(View.GONE);
			rodButton.setVisibility(View.VISIBLE);
			rodButton.setChecked(true);
			setTitleText(false);
		} else if (tradeMode == MODE_MOVE) {
			touchPriceLayout.setVisibility(View.GONE);
			movePriceLayout.setVisibility(View.VISIBLE);
			stPriceLayout.setVisibility(View.GONE);
			monthLayout.setVisibility(View.VISIBLE);
			month2Layout.setVisibility(View.GONE);
			nowPriceLayout.setVisibility(View.VISIBLE);
			orderTypeLayout.setVisibility(View.GONE);
			bs1Layout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			price1Layout.setVisibility(View.GONE);
			twoPriceLayout.setVisibility(View.GONE);
			rodButton.setVisibility(View.GONE);
			((RadioButton) orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
			setTitleText(false);
			disablePriceSeekBar();
		} else if (tradeMode == MODE_OPTION) {
			touchPriceLayout.setVisibility(View.VISIBLE);
			movePriceLayout.setVisibility(View.GONE);
			stPriceLayout.setVisibility(View.VISIBLE);
			monthLayout.setVisibility(View.GONE);
			month2Layout.setVisibility(View.GONE);
			nowPriceLayout.setVisibility(View.VISIBLE);
			orderTypeLayout.setVisibility(View.GONE);
			bs1Layout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			price1Layout.setVisibility(View.GONE);
			twoPriceLayout.setVisibility(View.GONE);
			((TableRow) orderView.findViewById(R.id.option_tr_item1)).setOnClickListener(optionMenuClick);
			rodButton.setVisibility(View.VISIBLE);
			rodButton.setChecked(true);
			setTitleText(false);
			disablePriceSeekBar();
		} else if (tradeMode == MODE_TWO) {
			touchPriceLayout.setVisibility(View.GONE);
			movePriceLayout.setVisibility(View.GONE);
			stPriceLayout.setVisibility(View.GONE);
			monthLayout.setVisibility(View.GONE);
			month2Layout.setVisibility(View.VISIBLE);
			if (priceSeekBar.isShowPriceSeekBar()) {
				seekBarLayout.setVisibility(View.GONE);
			}
			nowPriceLayout.setVisibility(View.GONE);
			orderTypeLayout.setVisibility(View.VISIBLE);
			bs1Layout.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			price1Layout.setVisibility(View.VISIBLE);
			twoPriceLayout.setVisibility(View.VISIBLE);
			rodButton.setVisibility(View.GONE);
			((RadioButton) orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
			setTitleText(true);
			((RadioGroup) orderView.findViewById(R.id.rg_order_type)).check(R.id.rb_same);
			setupAlternativeTriggerConditionView();
		}
	}

	/**
	 * Runs the tick check and shows the tick alert when the price fails it.
	 */
	protected boolean validatePriceRange(CharSequence price) {
		boolean matched = checkMasurePrice(price.toString());
		if (!matched) {
			showErrorMessage(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		}
		return matched;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		weeklyContractEnabled = com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract;

		tradeTypeSetup = FOTradeTypeSetup.getInstance();
		tradeTypeSetup.initOtradeMenu(tpParameters);
		tradeTypeSetup.initStrategyData();

		StrategyInfo.clear();
		byte[] strategyFile = IOUtility.loadFile(activity, "strategy.txt");
		if (strategyFile != null) {
			TPUtil.setupStrategy(IOUtility.readString(strategyFile).split("\r\n"), StrategyInfo.getInstance());
		}

		userInfo = loadAccountsForUser(accountLoadEnabled, 1);

		typeNames = activity.getResources().getStringArray(R.array.fo_stop_menu_text);
		typeCodes = activity.getResources().getIntArray(R.array.fo_stop_menu_code);

		tradeMode = typeCodes[0];

		String lp = ACCInfo.getMessage("LIMIT_PRICE");
		String mp = ACCInfo.getMessage("MARKET_PRICE");
		String rm = ACCInfo.getMessage("RANGE_MARKET");
		String us = ACCInfo.getMessage("USER_SETUP");
		limitPriceMenu = new String[] { lp, mp, rm };
		movePriceMenu = new String[] { mp, rm };
		moveBaseMenu = new String[] { us, mp };
		optionPriceMenu = new String[] { lp, mp, rm };
		marketRangeMenu = new String[] { mp, rm };

		if (savedInstanceState == null) {
			isRestored = false;
		} else {
			isRestored = true;

			selectTypeIndex = savedInstanceState.getInt("selectTypeIndex");
			initialMode = savedInstanceState.getInt("MODE");
			hasShownDisableMsg = savedInstanceState.getBoolean("hasShowDisableOrderMsg", false);

			this.accountTypes = null;
		}

		initialDefaultPriceMode();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.tradeLocked = true;
		super.onCreateView(inflater, container, savedInstanceState);

		return bindViews(this.orderView);
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// VIEW OPERATIONS
	// ------------------------------------------------------------------------------------------------------------------------
	protected void onHandlerGetPush() {
		setupBestFiveView();
	}

	/**
	 * Starts an order from the confirm action. confirmEnabled blocks re-entry, and every early
	 * exit re-arms it. It checks the certificate, validates and builds the TradeInfo, adds CERT64
	 * and OU, then checks the side and quantity limit. It then shows the confirmation dialog, or
	 * goes straight to the password step when the order box skips confirmation.
	 */
	protected void onOrderConfirm() {
		if (!confirmEnabled) {
			return;
		}
		confirmEnabled = false;

		this.userInfo = getSelectedUser();

		if (userInfo.getSelectFCUserDetailInfo() == null) {
			showErrorMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			confirmEnabled = true;
			return;
		}
		boolean needCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
		// When a certificate is required but not installed, REDIRECT_CAAPPLY set to Y starts the
		// certificate status check; otherwise a download dialog is shown.
		if (needCA && !CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID())) {
			// 檢查是否安裝
			String doRedirect = null;

			if (TradeLib.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
				String[] tmp = (String[]) TradeLib.TLHelper.getFinanceItem("REDIRECT_CAAPPLY");

				doRedirect = tmp[0];
			}

			if (doRedirect != null && doRedirect.equals("Y")) {
				TPLoginInfo info = new TPLoginInfo();
				info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
				info.TimeMargin = CommonUtility.getMargin();
				info.PhoneModel = PhoneInfo.model;
				info.PhoneIMEI = PhoneInfo.imei;

				TPLoginCallback callback = new TPLoginCallback(TradeLib.TLHelper, info, TradeLib.fingerTouchHelper);
				callback.checkCAStatus();
			} else {
				showDownloadCADialog();
			}

			confirmEnabled = true;
			return;
		}

		StringBuffer sb = validateOrderInput(orderView);

		if (sb.length() > 0) {
			confirmEnabled = true;
			showErrorMessage(sb.toString());
			return;
		}

		this.tradeInfo = buildTradeInfo(orderView);

		if (tpParameters.isCERT64()) {
			tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
		}

		tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userInfo.getID()));

		// Catches an option series picked with no side, where buildTradeInfo left BS empty.
		if (tradeInfo.getBS().trim().equals("")) {
			confirmEnabled = true;
			showErrorMessage("請選擇買賣別!!");
			return;
		}

		// A strike price marks an option order and uses the FO_O limits; otherwise the FO_F limits
		// apply. Codes in the matching OTHERID list use the OTHER limit. validateOrderInput
		// already ensured a positive quantity, so the volume parses. For example, with FO_F_LIMIT
		// 10 and FO_F_LIMIT_OTHER 50, a listed code allows 30 but an unlisted one does not.
		if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) {
			int sellVol = Integer.parseInt(tradeInfo.getVol().trim());
			int value1 = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
			int value2 = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));

			if (CheckFOLimit(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID()))
				value1 = value2;

			if (sellVol > value1) {
				confirmEnabled = true;
				showErrorMessage(ACCInfo.getMessage("FO_O_OUT_OF_RANGE", "\n", String.valueOf(value1)));
				return;
			}
		} else {
			int sellVol = Integer.parseInt(tradeInfo.getVol().trim());
			int value1 = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
			int value2 = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));
			if (CheckFOLimit(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockID()))
				value1 = value2;
			if (sellVol > value1) {
				confirmEnabled = true;
				showErrorMessage(ACCInfo.getMessage("FO_F_OUT_OF_RANGE", "\n", String.valueOf(value1)));
				return;
			}
		}

		// The inflated confirmation is kept in contentView, which buildConfirmText and
		// showConfirmView write into.
		showConfirmView(contentView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null), tradeInfo);

		if (orderBoxEnabled) {
			if (orderBox.getComfirmStatu()) {
				if (tradeMode == MODE_TWO) {
					// MODE_TWO checks both triggers for tick size, then their position around the
					// deal, before the dialog opens.
					boolean valid1 = validatePriceRange(twoEdit1.getText());
					boolean valid2 = validatePriceRange(twoEdit2.getText());
					if (valid1 && valid2) {
						if (isModeTwoStopOrderSuccess(tradeInfo))
							ComfirmDialog(contentView);
						else {
							confirmEnabled = true;
						}
					} else {
						confirmEnabled = true;
					}
				} else {
					if (validatePriceRange(priceInput.getText())) {
						ComfirmDialog(contentView);
					} else {
						confirmEnabled = true;
					}
				}
			} else {
				// With the order box set to skip confirmation, the same password choice as in
				// ComfirmDialog runs directly.
				if (!isOrdering) {
					isOrdering = true;

					if (TPParameters.getInstance().getTPWD() == 1) {
						String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
						if (DB_Utility.getPreference(activity, key) != null) {
							byte[] tmp_twpd = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
							tradeInfo.setTPpwd(IOUtility.readString(tmp_twpd));
							SendOrder();
						} else {
							TPPWD_Dialog();
						}
					} else if (TPParameters.getInstance().getCAPWD() != 0) {
						CAPWD_Dialog();
					} else {
						SendOrder();
					}
				}
			}
		} else {
			ComfirmDialog(contentView);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// MODE and the type index drive the restore in onCreate and onNetworkStatusChanged2.
		outState.putInt("selectTypeIndex", selectTypeIndex);
		outState.putInt("MODE", tradeMode);
		outState.putInt("PRICE", priceMode);
		outState.putBoolean("hasShowDisableOrderMsg", hasShownDisableMsg);
	}

	@Override
	public void onSelected(int position, FoTradeStopMonthAdapter.FutureListItem item, String bsMode) {
		setSelectItemData(position, item.code, item.date, bsMode);
		if (tradeMode == MODE_TWO) {
			setSelectItemView(1);
			uiHandler.sendEmptyMessage(HANDLE_GET_STK);
			caDownloadDialog.dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The notice check also runs on every start, once the account is known.
		showDisableOrderMsg();
	}

	/**
	 * Registers quote for real-time update.
	 */
	protected void registerQuote(String query) {
		String code = query;

		if (loading && !code.startsWith("*")) {
			code = "*" + code;
		}

		PublishTelegram.getInstance().register("P", code);

		if (!NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().addObserver(pushObserver);
		}
	}

	/**
	 * Replaces the option adapter, date list and both price maps from the file text. The casts
	 * require the adapter to return LinkedHashMap instances.
	 */
	protected void parseOptionFileData(String data) {
		optionAdapter = TPUtil.createOptionDataAdapter(activity, data);

		optionDates = ((BaseOptionDataAdapter) optionAdapter).getOptionDateArray();
		optionPriceMap = (LinkedHashMap<String, BigDecimal[]>) optionAdapter.getOptionPriceMap();

		optionPriceCodeMap = (LinkedHashMap<String, String[]>) optionAdapter.getOptionPriceCodeMap();
	}

	@Override
	public void pushStockData(STKItem item) {
		STKItemUtility.updateItem(stockItem, item);

		uiHandler.sendEmptyMessage(HANDLE_GET_PUSH);
	}

	/**
	 * Moves the box text one tick up or down using the current quote.
	 */
	protected void stepPrice(EditText priceBox, TradeUtility.PriceChangeType type) {
		String currentPrice = priceBox.getText().toString();
		priceBox.setText(TradeUtility.getNextTickPrice(currentPrice, stockItem, type));
	}

	/**
	 * Styles the view, writes the confirmation text into contentView, sets the trade time text and
	 * attaches the order click handlers. onOrderConfirm passes contentView itself as checkView, so
	 * both refer to the same view.
	 */
	protected View showConfirmView(View checkView, TradeInfo ti) {
		styleConfirmView(checkView, ti);

		String message = buildConfirmText(ti);

		setTradeTimeText(checkView, ti);
		((TextView) contentView.findViewById(R.id.TV_Data)).setText(message);
		handleOrderClick(checkView, ti);

		return checkView;
	}

	/**
	 * Sets the product name, code and tag from the list for the current mode. It queues a range
	 * request for the futures modes or a file request for MODE_OPTION; other modes only refresh
	 * the loading flag. The requests are queued, so when this runs on the main thread, loading is
	 * already updated when they execute.
	 */
	protected void sendStkRange(int position) {
		switch (tradeMode) {
			case MODE_FUTURE:
			case MODE_MOVE:
			case MODE_TWO:
				itemTextView.setText(futureProductNames[position]);
				itemTextView.setTag(futureProductCodes[position]);
				productName = futureProductNames[position];
				productCode = futureProductCodes[position];
				uiHandler.sendEmptyMessage(HANDLE_GET_RANGE_FUTURE);
				break;
			case MODE_OPTION:
				itemTextView.setText(optionProductNames[position]);
				itemTextView.setTag(optionProductCodes[position]);
				productName = optionProductNames[position];
				productCode = optionProductCodes[position];
				uiHandler.sendEmptyMessage(HANDLE_GET_FILE);
				break;
		}

		// The local value is copied into the loading field, which later quote and push requests
		// read to add the asterisk.
		boolean loading = isFoeProduct(productCode, tradeMode == MODE_OPTION ? BestFive.MODE_FO_O : BestFive.MODE_FO_F);

		this.loading = loading;

		showAfterTimeSelector(orderView, loading);
	}

	@Override
	public void setBest5View() {
		bestFiveOrderView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);

		// MODE_TWO hides the best-five panel. Other modes size it and fill the price from a tapped
		// level, but only in FUTURE or OPTION, while the price is LIMIT, and when the level is not
		// empty or --.
		if (tradeMode == MODE_TWO) {
			((View) bestQuoteView).setVisibility(View.GONE);
		} else {
			bestFiveOrderView.setStageMode(3);
			bestFiveOrderView.setVisibility(View.VISIBLE);
			bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 20));
			bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 16));
			bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
			bestFiveOrderView.invalidate();
			bestFiveOrderView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
				@Override
				public void clickBuy(STKItem stk, int column, String price) {
					if (tradeMode != MODE_FUTURE && tradeMode != MODE_OPTION)
						return;

					if (priceMode == 0) {
						if (!TextUtils.isEmpty(price) && !price.equals("--")) {
							priceInput.setText(price);
						}
					}
				}

				@Override
				public void clickSell(STKItem stk, int column, String price) {
					if (tradeMode != MODE_FUTURE && tradeMode != MODE_OPTION)
						return;

					if (priceMode == 0) {
						if (!TextUtils.isEmpty(price) && !price.equals("--")) {
							priceInput.setText(price);
						}
					}
				}
			});
		}
	}

	/**
	 * A null result resets the series labels to --. Otherwise it shows date and strike, tags the
	 * side C or P and B or S for buildTradeInfo, and colours the form and seek bar for buy or
	 * sell.
	 */
	protected void setOptionDateView(StrategyResult strategyResult) {
		if (strategyResult == null) {
			dateView.setText("--");
			stPriceView.setText("--");
			cpView.setText("--");
			cpView.setTextColor(Color.BLACK);
			bsView.setText("--");
			bsView.setTextColor(Color.BLACK);
		} else {
			dateView.setText(strategyResult.StrDate1);
			stPriceView.setText(strategyResult.StrPrice1);

			if (strategyResult.CP1) {
				cpView.setText(getString(R.string.option_text_call));
				cpView.setTextColor(Color.RED);
				cpView.setTag("C");
			} else {
				cpView.setText(getString(R.string.option_text_put));
				cpView.setTextColor(Color.GREEN);
				cpView.setTag("P");
			}

			if (strategyResult.BS1) {
				bsView.setText(activity.getResources().getString(R.string.option_text_buy));
				bsView.setTextColor(Color.RED);
				bsView.setTag("B");

				orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
				priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
			} else {
				bsView.setText(activity.getResources().getString(R.string.option_text_sell));
				bsView.setTextColor(Color.GREEN);
				bsView.setTag("S");

				orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
				priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
			}
			orderView.invalidate();
		}
	}

	/**
	 * LIMIT fills the deal, enables typing and the step buttons, tags M1 and shows and checks ROD.
	 * MARKET and RANGE write fixed coloured text, lock the box and buttons, tag M or N, hide ROD
	 * and check IOC. Any other value gives an empty editable box and then applies the order-box
	 * condition. The seek bar is enabled only for LIMIT.
	 */
	protected void setPrice(int priceType) {
		switch (priceType) {
			case LIMIT:
				priceMode = LIMIT;
				StringBuffer buffer = new StringBuffer("");

				if (stockItem != null) {
					if (!TextUtils.isEmpty(stockItem.deal))
						buffer.append(stockItem.deal);
				}

				priceInput.setText(buffer, TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();
				priceInput.setTag("M1");

				priceAddButton.setEnabled(true);
				priceDecButton.setEnabled(true);

				orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
				orcnGroup.check(R.id.f_rb_rod);

				setupPriSeekBarPosition(priceInput);
				break;
			case MARKET:
				priceMode = MARKET;
				StringBuffer sb = new StringBuffer("市價");
				priceInput.setText(sb, TextView.BufferType.EDITABLE);
				priceInput.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceInput.setEnabled(false);
				priceAddButton.setEnabled(false);
				priceDecButton.setEnabled(false);
				priceInput.setTag("M");
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();

				orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
				orcnGroup.check(R.id.f_rb_ioc);
				priceSeekBar.SetProgressCenter();
				break;
			case RANGE:
				priceMode = 2;
				StringBuffer sb2 = new StringBuffer("範圍市價");
				priceInput.setText(sb2, TextView.BufferType.EDITABLE);
				priceInput.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, sb2.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceInput.setEnabled(false);
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				priceAddButton.setEnabled(false);
				priceDecButton.setEnabled(false);
				priceInput.setTag("N");

				orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
				orcnGroup.check(R.id.f_rb_ioc);
				priceSeekBar.SetProgressCenter();
				break;
			default:
				priceMode = LIMIT;
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();

				orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
				orcnGroup.check(R.id.f_rb_rod);

				SetupORCN();
				break;
		}

		if (priceMode != 0) {
			disablePriceSeekBar();
		} else {
			priceSeekBar.setEnable(true);
		}
	}

	/**
	 * Looks up and initialises the seek bar. With a quote it attaches the tick and drag listeners
	 * and the product's price bounds; without one it is centred and locked.
	 */
	protected void setPriceSeekbar() {
		priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
		priceSeekBar.init(1);

		if (priceSeekBar != null) {
			priceSeekBar.SetProgressCenter();
		}

		if (stockItem != null) {
			if (priceSeekBar != null) {
				priceSeekBar.setOrderADDListener(seekBarTickUp);
				priceSeekBar.setOrderDECListener(seekBarTickDown);
				priceSeekBar.setOrderSeekListener(price_seekbar_listen);
				priceSeekBar.SetInfo(stockItem.marketType, stockItem.type, stockItem.yClose, stockItem.upPrice,
						stockItem.downPrice, productCode);
				return;
			}
		}

		if (stockItem == null) {
			disablePriceSeekBar();
		}
	}

	/**
	 * Also writes the side into the month item, except in mode 2 (MODE_OPTION). selectItem.index
	 * must point inside futureMonthItems.
	 */
	protected void setSelectedItemBSMode(String bsmode) {
		if (selectItem != null) {
			selectItem.bsstr = bsmode;
			if (tradeMode != 2) {
				futureMonthItems.get(selectItem.index).selectedBsMode = bsmode;
			}
		}
	}

	/**
	 * Tick buttons of the seek bar: the direction is stored in pendingPriceTick (1 up, 2 down) and
	 * masurePrice applies and clears it, then the bar is moved to the new price.
	 */
	private class PriceSeekBarTickBtnClick implements View.OnClickListener {
		TradeUtility.PriceChangeType priceChangeType;

		public PriceSeekBarTickBtnClick(TradeUtility.PriceChangeType priceChangeType) {
			this.priceChangeType = priceChangeType;
		}

		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				return;
			}
			pendingPriceTick = priceChangeType == TradeUtility.PriceChangeType.increase ? 1 : 2;
			priceInput.setText(masurePrice(priceInput.getText().toString()));
			priceInput.setTextColor(Color.WHITE);

			SetupPrePrice();
		}
	}

	/**
	 * Copies a tapped quote into the price box, ignoring empty text and --.
	 */
	protected View.OnClickListener priceTextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String price = ((TextView) v).getText().toString();
			if (!price.equals("") && !price.equals("--")) {
				((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
			}
		}
	};

	/**
	 * Shows the stop-type menu and acts only when the type actually changes. Clearing, layout,
	 * price mode and loading the first product then run in that order, so the new layout exists
	 * before the price reset and the request.
	 */
	protected View.OnClickListener typeMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity,
					typeNames,
					null,
					false,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (tradeMode != typeCodes[position]) {
								tradeMode = typeCodes[position];
								selectTypeIndex = position;
								((TextView) orderView.findViewById(R.id.fo_tv_type)).setText(typeNames[position]);
								clearViewData();
								switchLayout();
								resetPriceMode();
								sendStkRange(0);
							}
							caDownloadDialog.cancel();
						}
					});
			caDownloadDialog.show();
		}
	};

	/**
	 * Needs the option dates from the file reply. The strategy data is filled first, and weekly
	 * contracts also get the contract table. The picked series comes back to data_handler as
	 * message 1.
	 */
	protected View.OnClickListener optionMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (optionDates == null) return;
			setStrData();
			boolean weeklyContract = com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract;
			if (weeklyContract) {
				popOption = new PopOption(activity, optionDates, tradeTypeSetup.getStrategyData(),
						optionAdapter.getAllContractDateData(), data_handler, false, popOptionMode);
			} else {
				popOption = new PopOption(activity, optionDates, tradeTypeSetup.getStrategyData(), data_handler, false, popOptionMode);
			}
			popOption.showAsDropDown(v);
		}
	};

	protected View.OnClickListener contractSelectClick = new FoTradeStopV2.OnContractItemSelectListener();

	class OnContractItemSelectListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showProductMenu();
		}
	}

	/**
	 * Does nothing until months are loaded. Rows report through onSelected. In modes other than
	 * MODE_TWO the confirm button shows leg 0 and fetches its quote.
	 */
	@SuppressLint("InflateParams")
	protected View.OnClickListener monthListClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (futureMonthItems == null || futureMonthItems.size() == 0)
				return;

			ListView listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.fo_future_date_listview, null);
			listView.setAdapter(new FoTradeStopMonthAdapter(activity, futureMonthItems, orderView, tradeMode, FoTradeStopV2.this));

			String caption = productName;
			String labelText = getResources().getString(R.string.fo_itemlist_title_text);
			caDownloadDialog = DialogUtility.showTwoButtonViewDialog(activity, caption, labelText, listView, "確認",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (tradeMode == MODE_TWO) {
								return;
							}

							setSelectItemView(0);
							uiHandler.sendEmptyMessage(HANDLE_GET_STK);
						}
					}, "取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							caDownloadDialog.cancel();
						}
					});
			caDownloadDialog.show();
		}
	};

	/**
	 * An empty box or a value below 1 becomes 1, otherwise it adds one: 0 becomes 1 and 3 becomes
	 * 4. With enableFOTradeStopMoveRange the second quantity copies the first and stays locked.
	 */
	protected android.view.View.OnClickListener volAddClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (quantityInput.getText() != null) {
				if (quantityInput.getText().toString().trim().equals("")) {
					quantityInput.setText("1");
				} else {
					String qtyString = quantityInput.getText().toString();
					int i = Integer.parseInt(qtyString);
					if (i < 1) {
						quantityInput.setText("1");
					} else {
						quantityInput.setText(String.valueOf(i + 1));
					}
				}

				if (com.drateto.securities.object.Properties.getInstance().enableFOTradeStopMoveRange) {
					secondVolEdit.setText(quantityInput.getText());
					secondVolEdit.setEnabled(false);
					secondVolEdit.setInputType(InputType.TYPE_NULL);
					secondVolEdit.postInvalidate();
				}
			}
		}
	};

	/**
	 * Values of 1 or less stay at 1, so the quantity never drops below one.
	 */
	protected android.view.View.OnClickListener volDecClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (quantityInput.getText() != null) {
				if (quantityInput.getText().toString().trim().equals("")) {
					quantityInput.setText("1");
				} else {
					String qtyString = quantityInput.getText().toString();
					int i = Integer.parseInt(qtyString);
					if (i <= 1) {
						quantityInput.setText("1");
					} else {
						quantityInput.setText(String.valueOf(i - 1));
					}
				}

				if (com.drateto.securities.object.Properties.getInstance().enableFOTradeStopMoveRange) {
					secondVolEdit.setText(quantityInput.getText());
					secondVolEdit.setEnabled(false);
					secondVolEdit.setInputType(InputType.TYPE_NULL);
					secondVolEdit.postInvalidate();
				}
			}
		}
	};

	/**
	 * Second-leg quantity step with the same floor of 1.
	 */
	protected android.view.View.OnClickListener volAdd2Click = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (secondVolEdit.getText() != null) {
				if (secondVolEdit.getText().toString().trim().equals("")) {
					secondVolEdit.setText("1");
				} else {
					String qtyString = secondVolEdit.getText().toString();
					int i = Integer.parseInt(qtyString);
					if (i < 1) {
						secondVolEdit.setText("1");
					} else {
						secondVolEdit.setText(String.valueOf(i + 1));
					}
				}
			}
		}
	};

	protected android.view.View.OnClickListener volDec2Click = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (secondVolEdit.getText() != null) {
				if (secondVolEdit.getText().toString().trim().equals("")) {
					secondVolEdit.setText("1");
				} else {
					String qtyString = secondVolEdit.getText().toString();
					int i = Integer.parseInt(qtyString);
					if (i <= 1) {
						secondVolEdit.setText("1");
					} else {
						secondVolEdit.setText(String.valueOf(i - 1));
					}
				}
			}
		}
	};

	/**
	 * MODE_MOVE offers only market and range market; the other modes also offer limit.
	 */
	private View.OnClickListener btn_price = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String[] items = getPriceMenu(tradeMode == MODE_MOVE ? MARKET : LIMIT);

			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, items, "請選擇下單價格", false,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							setPrice(getSelectPrice(items[position]));
							caDownloadDialog.dismiss();
						}
					});
			caDownloadDialog.show();
		}
	};

	/**
	 * Sets the first-leg price button to the chosen market label; buildTradeInfo reads its text.
	 */
	protected View.OnClickListener price1MenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, marketRangeMenu, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String market_price = ACCInfo.getMessage("MARKET_PRICE");
					String range_market = ACCInfo.getMessage("RANGE_MARKET");

					String title = marketRangeMenu[position];
					setPrice2((Button) orderView.findViewById(R.id.btn_price1), title);

					caDownloadDialog.dismiss();
				}
			});
			caDownloadDialog.show();
		}
	};

	protected View.OnClickListener price2MenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, marketRangeMenu, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String market_price = ACCInfo.getMessage("MARKET_PRICE");
					String range_market = ACCInfo.getMessage("RANGE_MARKET");

					String title = marketRangeMenu[position];
					setPrice2((Button) orderView.findViewById(R.id.btn_price2), title);

					caDownloadDialog.dismiss();
				}
			});
			caDownloadDialog.show();
		}
	};

	/**
	 * Picking the current label only closes the menu. Market fixes the base to 市價, locks it and
	 * tags it M. User setup unlocks it, prefills the last deal when there is a quote and tags it
	 * M1.
	 */
	protected View.OnClickListener moveMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, moveBaseMenu, ACCInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String title = moveBaseMenu[position];
					if (title.equals(movePriceButton.getText())) {
						caDownloadDialog.dismiss();
						return;
					}
					movePriceButton.setText(title);
					if (title.equals(ACCInfo.getMessage("MARKET_PRICE"))) {
						moveBaseEdit.setText(ACCInfo.getMessage("MARKET_PRICE"));

						StringBuffer sb = new StringBuffer("市價");
						moveBaseEdit.setText(sb, TextView.BufferType.EDITABLE);
						moveBaseEdit.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, sb.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						moveBaseEdit.setEnabled(false);
						moveBaseEdit.setTag("M");
						moveBaseAddButton.setEnabled(false);
						moveBaseDecButton.setEnabled(false);
						moveBaseEdit.setInputType(InputType.TYPE_NULL);
						moveBaseEdit.postInvalidate();
					} else if (title.equals(ACCInfo.getMessage("USER_SETUP"))) {
						moveBaseEdit.setText("", TextView.BufferType.EDITABLE);
						moveBaseEdit.setEnabled(true);
						if (stockItem != null) {
							moveBaseEdit.setText(stockItem.deal);
						}
						moveBaseEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
						moveBaseEdit.postInvalidate();

						moveBaseAddButton.setEnabled(true);
						moveBaseDecButton.setEnabled(true);

						moveBaseEdit.setTag("M1");
					}

					caDownloadDialog.dismiss();
				}
			});
			caDownloadDialog.show();
		}
	};

	/**
	 * Requires a quote and a plain signed decimal; other text is cleared with a toast. The price
	 * must pass the tick check before it is stepped, and the seek bar then follows the new price.
	 */
	protected View.OnClickListener priceAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			if (priceInput != null && !priceInput.getText().toString().equals("") && validatePriceRange(priceInput.getText())) {
				stepPrice(priceInput, TradeUtility.PriceChangeType.increase);
				SetupPrePrice();
			}
		}
	};

	protected View.OnClickListener priceDecClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			if (priceInput != null && !priceInput.getText().toString().equals("") && validatePriceRange(priceInput.getText())) {
				stepPrice(priceInput, TradeUtility.PriceChangeType.decrease);
				SetupPrePrice();
			}
		}
	};

	/**
	 * Same checks as the price buttons, applied to the trigger box; the seek bar is not moved
	 * because it follows the order price.
	 */
	protected View.OnClickListener futureAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!futureStopEdit.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				futureStopEdit.setText("");
				return;
			}
			if (futureStopEdit != null && !futureStopEdit.getText().toString().equals("") && validatePriceRange(futureStopEdit.getText()))
				stepPrice(futureStopEdit, TradeUtility.PriceChangeType.increase);
		}
	};

	protected View.OnClickListener futureDecClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!futureStopEdit.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				futureStopEdit.setText("");
				return;
			}
			if (futureStopEdit != null && !futureStopEdit.getText().toString().equals("") && validatePriceRange(futureStopEdit.getText()))
				stepPrice(futureStopEdit, TradeUtility.PriceChangeType.decrease);
		}
	};

	/**
	 * Same checks and step as the trigger buttons, applied to the moving stop point.
	 */
	protected View.OnClickListener moveAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moveEdit.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				moveEdit.setText("");
				return;
			}
			if (moveEdit != null && !moveEdit.getText().toString().equals("") && validatePriceRange(moveEdit.getText()))
				stepPrice(moveEdit, TradeUtility.PriceChangeType.increase);
		}
	};

	protected View.OnClickListener moveDecClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moveEdit.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				moveEdit.setText("");
				return;
			}
			if (moveEdit != null && !moveEdit.getText().toString().equals("") && validatePriceRange(moveEdit.getText()))
				stepPrice(moveEdit, TradeUtility.PriceChangeType.decrease);
		}
	};

	/**
	 * Steps the typed move base; in market mode the buttons are disabled by moveMenuClick.
	 */
	protected View.OnClickListener moveBaseAddClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moveBaseEdit.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				moveBaseEdit.setText("");
				return;
			}
			if (moveBaseEdit != null && !moveBaseEdit.getText().toString().equals("") && validatePriceRange(moveBaseEdit.getText()))
				stepPrice(moveBaseEdit, TradeUtility.PriceChangeType.increase);
		}
	};

	protected View.OnClickListener moveBaseDecClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moveBaseEdit.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				moveBaseEdit.setText("");
				return;
			}
			if (moveBaseEdit != null && !moveBaseEdit.getText().toString().equals("") && validatePriceRange(moveBaseEdit.getText()))
				stepPrice(moveBaseEdit, TradeUtility.PriceChangeType.decrease);
		}
	};

	/**
	 * Steps the first MODE_TWO trigger after the same format and tick checks.
	 */
	protected View.OnClickListener twoAdd1Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!twoEdit1.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				twoEdit1.setText("");
				return;
			}
			if (twoEdit1 != null && !twoEdit1.getText().toString().equals("") && validatePriceRange(twoEdit1.getText()))
				stepPrice(twoEdit1, TradeUtility.PriceChangeType.increase);
		}
	};

	protected View.OnClickListener twoDec1Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!twoEdit1.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				twoEdit1.setText("");
				return;
			}
			if (twoEdit1 != null && !twoEdit1.getText().toString().equals("") && validatePriceRange(twoEdit1.getText()))
				stepPrice(twoEdit1, TradeUtility.PriceChangeType.decrease);
		}
	};

	/**
	 * Steps the second MODE_TWO trigger after the same format and tick checks.
	 */
	protected View.OnClickListener twoAdd2Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!twoEdit2.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				twoEdit2.setText("");
				return;
			}
			if (twoEdit2 != null && !twoEdit2.getText().toString().equals("") && validatePriceRange(twoEdit2.getText()))
				stepPrice(twoEdit2, TradeUtility.PriceChangeType.increase);
		}
	};

	protected View.OnClickListener twoDec2Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (stockItem == null) {
				Toast.makeText(getActivity(), "尚未選擇下單商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!twoEdit2.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				twoEdit2.setText("");
				return;
			}
			if (twoEdit2 != null && !twoEdit2.getText().toString().equals("") && validatePriceRange(twoEdit2.getText()))
				stepPrice(twoEdit2, TradeUtility.PriceChangeType.decrease);
		}
	};

	/**
	 * Like priceTextClick, but also tags the price box M1.
	 */
	private View.OnClickListener price_orderB = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String price = ((TextView) v).getText().toString();
			if (!price.equals("") && !price.equals("--")) {
				((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
				orderView.findViewById(R.id.ET_Price).setTag("M1");
			}
		}
	};

	private View.OnClickListener price_orderS = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String price = ((TextView) v).getText().toString();
			if (!price.equals("") && !price.equals("--")) {
				((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
				orderView.findViewById(R.id.ET_Price).setTag("M1");
			}
		}
	};

	/**
	 * Paints the form and seek bar for the checked side and stores B, S or empty in the selected
	 * month. A clear (-1) unchecks both buttons and uses the neutral colour.
	 */
	protected RadioGroup.OnCheckedChangeListener bsChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.f_rb_buy) {
				((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
				priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
				setSelectedItemBSMode("B");
			} else if (checkedId == R.id.f_rb_sell) {
				((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
				priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
				setSelectedItemBSMode("S");
			} else if (checkedId == -1) {
				((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(noneBackgroundColor));
				priceSeekBar.setBackGroundDrawable(0, noneBackgroundColor);
				setSelectedItemBSMode("");
			}
		}
	};

	protected RadioGroup.OnCheckedChangeListener bs1ChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Flips on every change event, including a clear to -1.
			triggerFlag ^= true;
			if (checkedId == R.id.f_rb_buy1) {
				((RadioButton) orderView.findViewById(R.id.f_rb_buy1)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
			} else if (checkedId == R.id.f_rb_sell1) {
				((RadioButton) orderView.findViewById(R.id.f_rb_sell1)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
			} else if (checkedId == -1) {
				((RadioButton) orderView.findViewById(R.id.f_rb_buy1)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.f_rb_sell1)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(noneBackgroundColor));
			}
			setupAlternativeTriggerConditionView();
		}
	};

	/**
	 * Keeps the second-leg buttons in step and refreshes the trigger labels.
	 */
	protected RadioGroup.OnCheckedChangeListener bs2ChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.f_rb_buy2) {
				((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
			} else if (checkedId == R.id.f_rb_sell2) {
				((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
			} else if (checkedId == -1) {
				((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(false);
			}
			setupAlternativeTriggerConditionView();
		}
	};

	/**
	 * rb_same hides the second-leg rows and rb_diff shows them. With enableFOTradeStopMoveRange
	 * the second quantity copies the first and its buttons are locked. The labels are refreshed
	 * either way.
	 */
	protected RadioGroup.OnCheckedChangeListener orderTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			LinearLayout bs2Layout = (LinearLayout) orderView.findViewById(R.id.layout_bs2);
			LinearLayout otrade2Layout = (LinearLayout) orderView.findViewById(R.id.layout_otrade2);
			LinearLayout orcn2Layout = (LinearLayout) orderView.findViewById(R.id.layout_orcn2);
			LinearLayout vol2Layout = (LinearLayout) orderView.findViewById(R.id.layout_vol2);
			LinearLayout price2Layout = (LinearLayout) orderView.findViewById(R.id.layout_price2);
			if (checkedId == R.id.rb_same) {
				bs2Layout.setVisibility(View.GONE);
				otrade2Layout.setVisibility(View.GONE);
				orcn2Layout.setVisibility(View.GONE);
				vol2Layout.setVisibility(View.GONE);
				price2Layout.setVisibility(View.GONE);
			} else if (checkedId == R.id.rb_diff) {
				bs2Layout.setVisibility(View.VISIBLE);
				otrade2Layout.setVisibility(View.VISIBLE);
				orcn2Layout.setVisibility(View.VISIBLE);
				vol2Layout.setVisibility(View.VISIBLE);
				price2Layout.setVisibility(View.VISIBLE);
				if (com.drateto.securities.object.Properties.getInstance().enableFOTradeStopMoveRange) {
					secondVolEdit.setText(quantityInput.getText());
					secondVolEdit.setEnabled(false);
					secondVolEdit.setInputType(InputType.TYPE_NULL);
					secondVolEdit.postInvalidate();
					volDec2Button.setEnabled(false);
					volAdd2Button.setEnabled(false);
					volDec2Button.setBackgroundResource(R.drawable.appwidget_button_normal_disable);
					volAdd2Button.setBackgroundResource(R.drawable.appwidget_button_normal_disable);
				}
			}
			setupAlternativeTriggerConditionView();
		}
	};

	/**
	 * One tick listener per direction, handed to the seek bar in setPriceSeekbar.
	 */
	private PriceSeekBarTickBtnClick seekBarTickUp = new PriceSeekBarTickBtnClick(TradeUtility.PriceChangeType.increase);
	private PriceSeekBarTickBtnClick seekBarTickDown = new PriceSeekBarTickBtnClick(TradeUtility.PriceChangeType.decrease);

	/**
	 * Only a user drag writes the bar position into the price. On release the bar snaps back to
	 * the price actually written.
	 */
	private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekbar, int current_progress, boolean isTouch) {
			if (isTouch) {
				priceSeekBar.SetProgress_to_Price((EditText) orderView.findViewById(R.id.ET_Price));
				SetupPrePrice();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
			SetupPrePrice();
		}
	};

	/**
	 * Receives the series picked in the option menu as message 1. The view update goes to
	 * uiHandler. With weekly contracts the code and expiry come from the result. Otherwise the
	 * code is the product id (short-term if the date calls for it), strike code, month code and
	 * year code. The month code uses characters 4–5 and the year code characters 0–3 of StrDate1,
	 * so abcdef gives ef and abcd. Then the quote is requested.
	 */
	@SuppressLint("HandlerLeak")
	private Handler data_handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == 1) {
				StrategyResult sr = (StrategyResult) msg.obj;
				uiHandler.sendMessage(uiHandler.obtainMessage(HANDLER_SET_OPTION_DATE_VIEW, sr));

				if (com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract) {
					currentCode = sr.idCode1;
					optionDueDate = sr.opt1ExpDate;
				} else {
					String id = productCode;

					if (TradeHelper.checkOptionShortTermByDate(sr.StrDate1)) {
						id = TradeHelper.getOptionShortTermIdByDate(productCode, sr.StrDate1);
					}

					String strikeCode = sr.StrPrice1Code;
					String monthCode = TradeUtility.getOptionDate(sr.StrDate1.substring(4, 6), sr.CP1);
					String yearCode = TradeUtility.getOptionYear(sr.StrDate1.substring(0, 4));

					currentCode = id + strikeCode + monthCode + yearCode;
				}

				uiHandler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
			}
		}
	};

	/**
	 * Runs on the main looper, so views and requests posted from callbacks run on the UI thread in
	 * queue order. The quote cases add an asterisk while loading is set.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case HANDLE_GET_RANGE_FUTURE:
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

					getStkRange();
					break;
				case HANDLE_GET_STK:
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

					// The month quote code is the product code followed by the selected month
					// suffix.
					String current = productCode + selectItem.idcode;
					current = loading ? "*" + current : current;
					getStk(current);
					break;
				case HANDLE_GET_PUSH:
					onHandlerGetPush();
					break;
				case HANDLE_UPDATE_ITEM_DATA:
					UpdateItemData();
					break;
				case HANDLE_GET_RANGE_OPTION:
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

					getStkRangeOption();
					break;
				case HANDLE_GET_FILE:
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

					getFile();
					break;
				case HANDLER_SET_OPTION_DATE_VIEW:
					StrategyResult strategyResult = (StrategyResult) msg.obj;

					setOptionDateView(strategyResult);

					break;
				case HANDLE_RESET_PRICED_MODE:
					resetPriceMode();
					break;
				case HANDLE_GET_STK_OPTION:
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

					String code = currentCode;
					code = loading ? "*" + code : code;
					getStk(code);
					break;
				case HANDLE_ORDER_PUSH:
					registerQuote(currentCode);
					break;
				case HANDLE_CLEAR_DATA:
					clearflag();
					itemTextView.setText("");
					clearViewData();
					break;
				case SHOW_CONFIRM_ORDER:
					onOrderConfirm();
					break;
			}
		}
	};

	/**
	 * Month choice shared by the month list, the views and the quote request. index points into
	 * futureMonthItems, idcode is the suffix added to productCode and bsstr is B, S or empty.
	 */
	public class SelectItem {
		public int index = 0;
		public String idcode = "";
		public String date = "";
		public String bsstr = "";
	}
}
