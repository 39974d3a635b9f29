package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText,CustomGetPriceSpinner.OnSpinnerEventsListener
{
	protected StockEditText stockInput;
	protected SO_Setup setup;
	protected LinearLayout errorLayout;
	protected TextView unitLabel, limitLabel;
	protected CustomGetPriceSpinner priceSpinner;
	protected String[] dialogInfoArray;
	protected String bidType, orderType;
	protected boolean buyChecked = false;
	protected int orderPriceType;
	protected boolean bfsaFlag = false;

	protected boolean isAutoRefresh;
	protected boolean editorActionDone;

	/**
	 * 跳 tick 算法
	 *
	 * @param _msg 輸入之價格
	 * @param _bs  傳入 tick 查詢之旗標
	 * @return 產生跳 tick 後之金額
	 */
	private String calculatorPirce(String _msg, boolean _bs)
	{
		// With no tick info for this price, the input comes back unchanged, so the price buttons
		// do nothing.
		TickInfo _tick = TickInfoUtil.getInstance().getCurrentTick(this.stockItem.code, this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type, _msg, _bs);
		if (_tick == null)
		{
			return _msg;
		}
		else
		{
			BigDecimal _bd = new BigDecimal(_msg);
			BigDecimal _tickBigDecimal = new BigDecimal(_tick.tick);
			// Price must be a plain number here, or the BigDecimal constructor throws
			// NumberFormatException. For example, 10.03 with a tick of 0.05 leaves a remainder of
			// 0.03.
			BigDecimal _remainder = _bd.remainder(_tickBigDecimal);//取餘數
			// The regex accepts both "0" and "0.00", so a zero remainder counts as zero whatever
			// scale stripTrailingZeros leaves on it.
			boolean isRemainderZero = _remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
			//通过matches() 方法来匹配数值是否为0

			// 1:向上跳一格 2:向下跳一格
			if (priceBoundaryMode == 1)
			{
				// A price already at the upper boundary is returned unchanged rather than stepping
				// past it.
				if (_tick.isMaxBoundaryValue(_msg))
				{
					return _msg;
				}

				//remainder 為0時 不做減法計算
				if (!isRemainderZero)
				{
					_bd = _bd.subtract(_remainder);
				}
				// The price is first snapped down to the grid, then one tick is added. For
				// example, 10.03 becomes 10.00 and then 10.05, while 10.05 becomes 10.10.
				return _bd.add(_tickBigDecimal).toPlainString();
			}
			else if (priceBoundaryMode == 2)
			{
				// At the lower boundary the price stays as is. Otherwise an off-grid price snaps
				// down (10.03 to 10.00), and an on-grid price drops one tick (10.05 to 10.00).
				if (!_tick.isMinBoundaryValue(_msg))
				{
					if (!isRemainderZero)
					{
						_msg = _bd.subtract(_remainder).toPlainString();
					}
					else
					{
						_msg = _bd.subtract(_tickBigDecimal).toPlainString();
					}
				}
				return _msg;
			}

			// Any mode other than 1 or 2 leaves the price untouched.
			return _msg;
		}
	}

	/**
	 * 偵測市場停板
	 */
	private String measurePrice(String msg)
	{
		if (this.stockItem == null)
		{
			return msg;
		}
		if (msg.equals(""))
		{
			return msg;
		}
		// The price field may hold a text label instead of a number. Mode 0 clears it, and modes 1
		// and 2 replace it with the matching numeric price before stepping.
		if (msg.contains("漲停") || msg.contains("跌停") || msg.contains("平盤"))
		{
			if (priceBoundaryMode == 0)
			{
				return "";
			}

			if ((priceBoundaryMode == 1) || (priceBoundaryMode == 2))
			{
				if (msg.contains("漲停"))
				{
					msg = this.stockItem.upPrice;
				}
				else if (msg.contains("跌停"))
				{
					msg = this.stockItem.downPrice;
				}
				else if (msg.contains("平盤"))
				{
					String _flatPrice = this.stockItem.yClose;

					if (this.stockItem.oddIntraDeal != null)
					{
						if (this.stockItem.oddIntraDeal.equals("0") || this.stockItem.oddIntraDeal.equals(""))
						{
							_flatPrice = this.stockItem.yClose;
						}
						else
						{
							_flatPrice = this.stockItem.yClose;
						}

					}

					msg = _flatPrice;
				}
			}
			// Once a label has been turned into a number, the field is shown as a normal editable
			// price again.
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
		}

		TickInfo _tick = TickInfoUtil.getInstance().getCurrentTick(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type, msg);

		if (hasPriceLimit(this.stockItem))
		{
			// Stocks with a price limit step through getNextTickPrice. The remainder arithmetic
			// below is used only for those without one.
			msg = getNextTickPrice(msg, priceBoundaryMode);
		}
		else
		{
			// From here msg must parse as a number, or the BigDecimal constructor throws.
			BigDecimal _bd = new BigDecimal(msg);
			BigDecimal _tickBigDecimal = new BigDecimal(_tick.tick);
			BigDecimal _remainder = _bd.remainder(_tickBigDecimal);
			boolean isRemainderZero = _remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");

			if (priceBoundaryMode == 1)
			{
				if (_tick.isMaxBoundaryValue(msg))
				{
					return msg;
				}

				//reminder為0時 不做減法運算
				if (!isRemainderZero)
				{
					_bd = _bd.subtract(_remainder);
				}
				msg = _bd.add(_tickBigDecimal).toPlainString();
			}
			else if (priceBoundaryMode == 2)
			{
				if (!_tick.isMinBoundaryValue(msg))
				{
					if (!isRemainderZero)
					{
						msg = _bd.subtract(_remainder).toPlainString();
					}
					else
					{
						msg = _bd.subtract(_tickBigDecimal).toPlainString();
					}
				}
			}
		}
		return msg;
	}

	private void onGetPriceChangeFinish(int type)
	{
	}

	private void sendW9000()
	{
		String _msg = TPTelegram.W9000(userInfo.getID(), userInfo.getSelectSCUserDetailInfo().getAC(), userInfo.getSelectSCUserDetailInfo().getBID(), userInfo.getPWD(), userInfo.getIP(),
				CommonInfo.getSN(), PhoneInfo.imei, ACCInfo.getMessage("COST_EXPLANATION"), CommonUtility.getMargin(), "1");
		// The reply and timeout are ignored, so the caller never learns whether the request
		// arrived.
		PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), _msg, new ICallback()
		{

			@Override
			public void callbackTimeout()
			{
			}

			@Override
			public void callback(TelegramData _td)
			{

			}
		});
	}

	// -----------------------------------------Price Spinner Event------------------------------------------
	private void setOrderPriceType(int _position)
	{
		// Any position other than 0 clears the price, so the user types it, and checks the first
		// price-type radio button.
		if (_position != 0)
		{
			orderPriceType = 0;
			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
			((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			priceInput.postInvalidate();

			RadioButton _rb = (RadioButton) orderView.findViewById(R.id.s_rb_price_type1);
			_rb.setChecked(true);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}
		else
		{
			orderPriceType = 0;

			if (stockItem != null)
			{
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);

				if (orderBoxEnabled)
				{
					if (stockItem != null)
					{
						// With the order box enabled, the default price is picked from the odd-lot
						// intraday deal, bid or ask, or yesterday's close.
						priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal, stockItem.oddIntraBuy, stockItem.oddIntraSell, stockItem.yClose, orderBox));
					}
					else
					{
						priceInput.setText("");
					}
				}
				else
				{
					priceInput.setText(stockItem.oddIntraDeal);
				}

				priceInput.setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			}
			else
			{
				// Without a stock the spinner is disabled, but the price field and step buttons
				// stay usable.
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceSpinner.setEnabled(false);
				priceSpinner.setClickable(false);
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);

				priceInput.setEnabled(true);
			}

			priceInput.setTextColor(Color.WHITE);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			priceInput.postInvalidate();
		}
	}

	/**
	 * 送出前的驗證
	 */
	protected boolean validateOrder(boolean _needShowCADialog)
	{
		// 驗證股票代碼
		if (stockInput.getTag() == null || stockItem == null || !isStockInputValid())
		{
			showErrorMessage(ACCInfo.getMessage("O_STKID_W"));
			return false;
		}

		// 驗證價格
		boolean isPriceFlag = false;
		if (priceInput.getTag() != null)
		{
			// Tags #1, #5, #9 and M mark flag prices, so their text is not checked as a number.
			// Otherwise the text must match a signed decimal such as "-12.5" or "30".
			if (!priceInput.getTag().equals("#1")
					&& !priceInput.getTag().equals("#5")
					&& !priceInput.getTag().equals("#9")
					&& !priceInput.getTag().equals("M"))
			//非以下旗標才判斷是否需要為數字
			{
				if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
				{
					showErrorMessage(ACCInfo.getMessage("FO_P_EMPTY"));
					return false;
				}
			}
		}
		if (priceInput.getTag() != null)
		{
			isPriceFlag = isFlagPrice(priceInput);
		}
		if (!isPriceFlag)
		{
			String _stockPrice = priceInput.getText().toString().trim();
			// The ternary keeps parseFloat away from an empty string. The empty case is reported
			// just below.
			float _price = _stockPrice.equals("")? 0 : Float.parseFloat(_stockPrice);

			// A null tag is replaced with M1, so later checks see a tagged numeric price.
			if (priceInput.getTag() == null)
				priceInput.setTag("M1");

			if (_stockPrice.equals(""))
			{
				showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
			else if (_price == 0)
			{
				showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
			else if (!keepPendingOrder(checkMasurePrice(_stockPrice)))
			{
				return false;
			}

			String _priceValidateErrorString = getPriceValidateErrorString(_stockPrice);
			if (!TextUtils.isEmpty(_priceValidateErrorString))
			{
				showErrorMessage(_priceValidateErrorString);
				return false;
			}			
		}

		// 驗證買賣別
		if (!((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked() && !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked())
		{
			showErrorMessage("請選擇買賣別!!");
			return false;
		}

		// 驗證交易股數
		String _stockAmount = ((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim();
		// The quantity text must be digits, or parseInt throws before any message is shown.
		Integer _amount = _stockAmount.equals("") ? 0 : Integer.parseInt(_stockAmount);
		if (_stockAmount.equals("")) {
			showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		} else if (_amount <= 0) {
			showErrorMessage(ACCInfo.getMessage("O_Q_IS_ZERO"));
			return false;
		} else if (_amount > Integer.parseInt(stockItem.unit) - 1 || _amount > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
			int _oddQ = Integer.parseInt(stockItem.unit) - 1;
			showErrorMessage(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(_oddQ)));
			return false;
		} else if (_amount > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
			showErrorMessage(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT")));
			return false;
		}

		// Flag prices are turned into a number by transferFlagPrice before the order amount is
		// checked.
		if (!checkOrderSafety(isPriceFlag ? transferFlagPrice(priceInput.getTag().toString()) : priceInput.getText().toString(), _stockAmount))
			return false;

		// When a certificate is required but not installed, both branches return false, so the
		// order cannot go through until the CA status is settled.
		if (_needShowCADialog)
		{
			userInfo = userGroup.getMapUserInfo();
			if (userInfo.getSelectSCUserDetailInfo().isNeedCA() && !CertificateUtility.checkCertSerialExit(activity, certProdId, userInfo.getID()))
			{
				String redirect_cacenter_applyca = null; //「Y」:開啟
				if (true == tradeLib.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
				{
					String[] array = (String[])tradeLib.TLHelper.getFinanceItem("REDIRECT_CAAPPLY");
					redirect_cacenter_applyca = array[0];
				}

				if (redirect_cacenter_applyca != null && redirect_cacenter_applyca.equals("Y"))
				{
					TPLoginInfo _loginInfo = new TPLoginInfo();
					_loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
					_loginInfo.TimeMargin = CommonUtility.getMargin();
					_loginInfo.PhoneModel = PhoneInfo.model;
					_loginInfo.PhoneIMEI = PhoneInfo.imei;

					new TPLoginCallback(tradeLib.TLHelper, _loginInfo, tradeLib.fingerTouchHelper).checkCAStatus();
				}
				else
				{
					// 沒下載CA
					showDownloadCADialog();
				}

				return false;
			}
		}

		return true;
	}

	protected boolean ACCCanFistSell()
	{
		userInfo = userGroup.getMapUserInfo();
		String _flag = userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag();
		// Flags 2 and 3 allow selling before buying. Any other value, including empty, returns
		// false.
		if (_flag.equals("2") || _flag.equals("3"))
			return true;
		else
			return false;
	}

	protected boolean checkOrderSafety(String price, String volume)
	{
		// With no order box, or with the order box disabled, all safety limits are skipped.
		if (orderBoxEnabled)
		{
			if (orderBox == null)
				return true;
		}
		else
			return true;

		// Shares are converted to lots, so 500 shares with a unit of 1000 gives 0.5. A BigDecimal
		// divide with no MathContext throws if the quotient does not terminate.
		float _qty = new BigDecimal(volume).divide(new BigDecimal(stockItem.unit)).floatValue();

		if (orderBox.isOrderSaftyEnabled() && orderBoxEnabled && orderBox.isEnable(15))
		{
			String _lotsAmount = orderBox.getResultByType(15, "0");
			// A configured value of "0" means the lot limit is off.
			if (!_lotsAmount.equals("0")  && (_qty > Integer.parseInt(_lotsAmount)))
			{
				showErrorMessage(ACCInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", _lotsAmount));
				return false;
			}
		}

		boolean isNoPriceLimit = false;
		if (orderBox.isEnable(16))
		{
			isNoPriceLimit = isFlagPrice(priceInput);

			// A flag price on a stock with no price limit has no amount that can be checked, so
			// the order passes.
			if (isNoPriceLimit && isNoPriceLimit())
				return true;

			String _oneOrderAmount = orderBox.getResultByType(16, "0");
			if (!_oneOrderAmount.equals("0"))
			{
				String _amount = MathUtility.mulCompare(isNoPriceLimit ? transferFlagPrice(price) : price, volume);
				// The configured amount is in units of ten thousand. For example, 50 gives 500000,
				// which is compared with price times volume.
				String _priceLimit = MathUtility.mulCompare(_oneOrderAmount, "10000");

				if (Float.parseFloat(_amount) > Float.parseFloat(_priceLimit))
				{
					showErrorMessage(ACCInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", _oneOrderAmount));
					return false;
				}
			}
		}
		return true;
	}
	// ----------------------------Key In Event----------------------------------
	@Override
	protected void onBackgroundTap()
	{
		// The lookup runs when auto refresh is on or no stock is loaded yet. Clearing
		// isAutoRefresh afterwards keeps later taps from querying again.
		if (isAutoRefresh || !isAutoRefresh && stockItem == null)
		{
			// 股票代碼為 1 到 6 碼時 重新下查一次股票資料
			if (stockInput != null && stockInput.getText().toString().length() <= 6 && stockInput.getText().toString().length() >= 1 )
			{
				// Input that fails the key-in rule is shown in the error color, and no lookup is
				// sent.
				if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4")))
				{
					stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
					errorLayout.setVisibility(View.VISIBLE);
					return;
				}

				editorActionDone = true;
				CheckStockData(stockInput.getText().toString());
				isAutoRefresh = false;
			}
		}

		if (stockInput != null)
			CommonUtility.hiddenKeyboard(activity);
	}

	protected boolean isStockInputValid()
	{

		String _itemString = stockInput.getText().toString();

		if(TextUtils.isEmpty(_itemString) || _itemString.length() < 1)
			return false;
		else if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4")))
			return false;

		return true;
	}

	protected void CheckDLG(final AccountsObject a)
	{
		if (dialogInfoArray != null)
		{
			// dialogInfoArray[0] is expected as "message:button1,code1;button2,code2". Any other
			// shape throws ArrayIndexOutOfBoundsException.
			String[] _dialogInfoArray = dialogInfoArray[0].split(":");
			String _message = _dialogInfoArray[0];

			_dialogInfoArray = _dialogInfoArray[1].split(";");
			String[] _messsageBtnOneInfo = _dialogInfoArray[0].split(",");
			String _messsageBtnOne = _messsageBtnOneInfo[0];
			orderType = _messsageBtnOneInfo[1];
			String[] _messsageBtnTwoInfo = _dialogInfoArray[1].split(",");
			String _messsageBtnTwo = _messsageBtnTwoInfo[0];
			bidType = _messsageBtnTwoInfo[1];

			new AlertDialog.Builder(activity).setTitle("確認訊息").setMessage(_message).setPositiveButton(_messsageBtnOne, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The order is sent only if the account has a link function for the chosen
					// code.
					if (a.hasFuncCommand(orderType))
					{
						showProgressDialog("委託單送出處理中...");

						telegramSerial = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), (String) a.getLink_Func().get(orderType), OddLotTrade.this);
						// Push updates stop once the order is sent.
						NetworkManager.getInstance().removeObserver(pushObserver);
					}
				}
			}).setNegativeButton(_messsageBtnTwo, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					restoreConfirmButton(true);
				}
			}).setCancelable(false).show();
		}
	}

	protected boolean CheckFirstETF()
	{
		if (setup.isFirstETF() || accInfo.isFirst_ETF_limit)
		{
			if (this.stockItem != null)
			{
				// True only when either first-ETF flag is set, the up price starts with 9999 or
				// 9995, the down price is exactly 0.01, and the market type is 01 or 02.
				if ((this.stockItem.upPrice.startsWith("9999") || this.stockItem.upPrice.startsWith("9995")) && this.stockItem.downPrice.equals("0.01"))
				{
					if (this.stockItem.marketType.equals("01") || this.stockItem.marketType.equals("02"))
						return true;
					else
						return false;
				}
			}
		}
		return false;
	}

	@Override
	public void CheckStockData(String _item)
	{

		if(null == userInfo)
		{
			showErrorMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}

		if (_item.equals(""))
			showErrorMessage(ACCInfo.getMessage("O_STKID_W"));
		else
			getStkData(_item);
	}

	protected void ClearViewData()
	{
		// The push observer is removed first, so a late quote cannot refill the fields being
		// cleared.
		if(NetworkManager.getInstance().hasObserver(pushObserver))
			NetworkManager.getInstance().removeObserver(pushObserver);

		stockItem = null;
		accountTypes = null;

		if(dayTradeImageView != null)
		{	dayTradeImageView.setVisibility(View.GONE);}

		stockInput.setText("");
		stockInput.setTag("");
		stockNameView.setText("");
		if(itemNameAnimationLayout != null)
		{
			itemNameAnimationLayout.clearAnimation();
			itemNameAnimationLayout.setVisibility(View.GONE);
		}

		unitLabel.setText("");
		limitLabel.setText("");

		setPriceButtonsEnabled(true);

		orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);

		((RadioGroup)orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Intraday_Odd_lot);
		clearPrice();

		onInitExtra();
		if (orderBoxEnabled && orderBox.getSwitchStatu() && !keepBuySell)
			resetDefaultBS();
		resetPriceType(true);
		priceSpinner.setEnabled(false);
		priceSpinner.setSelection(0);

		orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);

		resetDefaultVOL();

		setLoanInfoText(null);

		orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
		orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);

		resetBestFiveView();
		resetDefaultTick();
		priceDetailAdapter.notifyDataSetChanged();

		buyChecked = false;
		editorActionDone = false;
		// Setting isAutoRefresh back to true lets the next background tap look up the code again.
		isAutoRefresh = true;
		bfsaFlag = false;

		// 預設不顯示當沖下單選項
		setSellDayTradeCheckVisible(false);
		onRefreshState(false);
		accountKey = "";
		stockInput.requestFocus();
		setConfirmButtonEnabled(false);
	}

	// ------------------------------------- Confirm Function -------------------------------------
	// 確認視窗
	protected void ComfirmDialog()
	{
		caDownloadDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(contentView).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 送出下單行為
				((IFunction) activity).sendBehavior("ORDER_ODD");
				stockInput.setOnFocusChangeListener(null);
				TradeUtility.getInstance();
				// A fast second tap resets the flags and sends nothing.
				if (TradeUtility.isFastDoubleClick())
				{
					clearflag();
					return;
				}
				// isSending blocks a second submission while one is already in progress.
				if (!isSending)
				{
					isSending = true;
					// Password checks go in this order: order box option 14, then the trade
					// password, then the CA password. Only when none applies is the order sent
					// directly.
					if (orderBox != null && orderBox.isEnable(14))
						checkOrderPasswordAndSend();
					else if (TPParameters.getInstance().getTPWD() == 1)
					{
						// 檢查有無勾選不再詢問交易密碼登入
						String _isHideDialogKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
						// A saved "do not ask again" preference means the stored trade password is
						// used without showing the dialog.
						if (DB_Utility.getPreference(activity, _isHideDialogKey) != null)
						{
							byte[] _encryptPwd = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
							tradeInfo.setTPpwd(IOUtility.readString(_encryptPwd));
							SendOrder();
							return;
						}
						TPPWD_Dialog();
					}
					else if (TPParameters.getInstance().getCAPWD() != 0)
						CAPWD_Dialog();
					else
						SendOrder();
				}
			}
		}).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				restoreConfirmButton(true);
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_BACK:
						restoreConfirmButton(true);
						break;
				}
				// Returning false lets the back key still close the dialog after the confirm
				// button is restored.
				return false;
			}
		}).create(true, tradeInfo.getBS().trim().equals("B"));
		caDownloadDialog.show();
	}
}
