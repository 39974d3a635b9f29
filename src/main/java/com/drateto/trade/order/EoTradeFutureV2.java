/*
 * Drives an overseas futures order screen: it fetches an exchange catalogue file, lets the user
 * pick an exchange, a product and a contract month, then requests the month range and the quote
 * for the chosen contract. From the quote it fills the price fields, using an integer part plus a
 * numerator over a denominator when the quote is fractional. It then validates the input, builds a
 * TradeInfo, signs it with a certificate if needed and sends the order telegram. Replies arrive in
 * callback, which dispatches on the function id and hands screen work to initHandler and
 * dataHandler by message code. The steps share fields such as marketCode, stockId, selectedIdCode,
 * currentEoItem and touchMode, so they must run in order: file, market, item list, range, quote,
 * price layout. Quick-order presets in accountTypes are blanked or dropped as each step applies
 * them, so each applies once.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.RegularEx;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class EoTradeFutureV2 extends BaseTrade implements ICallback {
	// State flags and telegram serials of this screen.
	protected boolean fromQuickOrder = false;
	/**
	 * When true, onCreateView does not start the catalogue download. onNetworkStatusChanged2
	 * starts it instead once the quote server connects, and clears the flag so this happens only
	 * once.
	 */
	protected boolean reloadOnConnect = false;
	/**
	 * Guard in doConfirm against a second confirm while one is running. It is cleared when
	 * checkInput fails and in restoreConfirmButton.
	 */
	protected boolean confirmInProgress = false;
	/**
	 * Set just before the password or send path is chosen; SendTPCommand only builds and sends the
	 * order telegram while it is true. A signing failure and restoreConfirmButton clear it, so a
	 * later tap on the confirm dialog can route the order again.
	 */
	protected boolean orderReady = false;
	/**
	 * Set when certificate signing throws in RunSignData. SendTPCommand then shows the signing
	 * failure message instead of the generic one and clears the flag.
	 */
	protected boolean signFailed = false;
	/**
	 * Set when the quote server for savedIdCode reports connected. When the inherited pending flag
	 * is also set, both are cleared; a disconnect of server "E" or "e" also clears both.
	 */
	protected boolean dialogShowing = false;
	/**
	 * Contract code restored from saved state. ParseRangeData uses it once to reselect that
	 * contract and then blanks it; onNetworkStatusChanged2 passes it to getServerName to tell the
	 * servers apart.
	 */
	protected String savedIdCode = "";
	/**
	 * Serial returned by the last PublishTelegram.send. Each new file, range, quote or order
	 * request overwrites it.
	 */
	protected int requestSerial;

	/**
	 * Static, so it is shared by every instance of this screen. It holds the catalogue file type
	 * that parseFileData handles; initEOView resets it to "" and eo_futures_getfile sets it to
	 * "ELIST" before requesting the file.
	 */
	protected static String currentFileType = "";

	/**
	 * Static mode chosen in onCreate: MODE_OVERSEAS_FUTURES when tpParameters supplies an
	 * EOTRADE_SHOW list, otherwise MODE_NONE. It decides which order-type layout is shown, whether
	 * TradeInfo gets a position type or a day-trade flag, and which extra line the confirmation
	 * text carries.
	 */
	protected static int otradeMode;

	public static final int MODE_NONE = 0;

	public static final int MODE_OVERSEAS_FUTURES = 1;
	
	/**
	 * Positions in the quick-order accountTypes array as the code reads it: 0 exchange catalogue
	 * id, 1 item id, 2 contract date, 3 volume, 4 side "B" or "S", 5 price. Index 9 is a position
	 * value that initData matches against the EOTRADE values.
	 */
	public static final int DATA_EMARKID = 0;
	public static final int DATA_ESTOCKID = 1;
	public static final int DATA_DATE = 2;
	public static final int DATA_VOL = 3;
	public static final int DATA_BS = 4;
	public static final int DATA_PRICE = 5;
	public static final int DATA_POSITION = 9;
	
	protected EOCatalogHelper catalogHelper;

	/**
	 * Static. parseFileData handles an ELIST or OLIST reply only while this key is empty.
	 */
	static String fileRequestKey = "";

	protected EO_Setup eoSetup;
	/**
	 * Built by TransSTKDATA from the latest quote. It holds the default PRICE, the fraction
	 * denominator MPRICE, the tick size JPOS, the allowed order types OTYPE and the DAYTRADE flag.
	 * It is null until the first quote and reset by clearViewData, and buildTradeInfo and the
	 * price helpers read MPRICE from it.
	 */
	protected EOItem currentEoItem;

	/**
	 * Tradable products of the selected exchange, built by buildItemList. ITEMID, ITEMNAME,
	 * ITEMTYPE and ITEMDATE are parallel arrays, and itemNames is split from ITEMLIST in the same
	 * order, so one index addresses all of them.
	 */
	protected EOITEMLIST itemList;
	/**
	 * Fallback contract code that ParseRangeData quotes when there is no saved code and no month
	 * code; it is blanked after use.
	 */
	protected String pendingIdCode;

	/**
	 * Product id without a month suffix. ParseRangeData combines it with monthCode to form
	 * selectedIdCode, and buildTradeInfo sends it as the stock id.
	 */
	protected String stockId = "";
	/**
	 * Contracts from the last GETRANGE reply; clearViewData drops them.
	 */
	protected ArrayList<STKItem> rangeItems;
	/**
	 * FutureListItem copies of rangeItems with dates formatted by TransDate, kept in the same
	 * order, used by the month menu and by setDataToSelectItem.
	 */
	protected ArrayList<FutureListItem> dateItems;

	/**
	 * Side code "B" or "S" and its label. checkInput sets them from the radio group and
	 * buildTradeInfo copies them into TradeInfo.
	 */
	protected String bsCode = "";
	protected String bsText = "";

	/**
	 * Exchange codes parallel to marketNames. Both come from catalogHelper with the same
	 * permission flags, so marketIndex addresses both.
	 */
	protected String[] catalogIds;
	protected String[] marketNames = new String[] {};
	protected String[] itemNames;
	/**
	 * Contract month labels; set_month_list fills it from a ";" joined string, and ParseRangeData
	 * refills it with one TransDate result per range item.
	 */
	protected String[] monthList;
	/**
	 * Recomputed on each applied quote by UpdateItemData: true unless the quote tag I_E1 is "N".
	 * When false the confirmation leaves out the day-trade line and buildTradeInfo sets no
	 * day-trade flag in MODE_NONE.
	 */
	protected boolean dayTradeAllowed;
	protected String marketName = "";
	/**
	 * Catalogue id of the selected exchange; it selects the item list and is sent as MARK.
	 */
	protected String marketCode = "";
	/**
	 * Full contract code that message 4 requests with a GETSTK telegram.
	 */
	protected String selectedIdCode = "";
	/**
	 * Contract suffix built by Trans_StoreID from a quick-order date. While non-empty,
	 * ParseRangeData composes selectedIdCode from stockId and this suffix, then blanks it.
	 */
	protected String monthCode = "";

	/**
	 * Menu labels for limit, market, stop-limit and stop-market orders. SetPRICETYPE replaces them
	 * with the quote's OTYPE list, or with defaultPriceTypes when the quote has none.
	 * SetAddMPRICE, SetPriceView and buildTradeInfo switch on these exact strings.
	 */
	protected String[] priceTypeNames = new String[] { "限價", "市價", "停損限價", "停損市價" };
	protected String[] defaultPriceTypes = 
		new String[] { "限價", "市價", "停損限價", "停損市價" };

	/**
	 * Position types auto, new and close. In overseas mode onCreateView replaces them with
	 * EOTRADE_SHOW, and appendEoTradeList adds a day-trade entry when the quote allows it.
	 */
	protected String[] otradeNames = new String[] { "自動", "新倉", "平倉" };

	protected TextView marketView;
	protected TextView itemView;
	protected TextView monthView;
	protected RadioGroup bsGroup;
	protected CheckBox dayTradeCheck;
	protected Button otradeButton;
	protected Button priceTypeButton;
	protected EditText touchPriceEdit;
	protected EditText priceMemberEdit;
	protected EditText touchPriceMemberEdit;

	/**
	 * True when the quote denominator shows fractions. Prices are then entered as an integer plus
	 * a numerator in the member fields, and checkInput, checkOrderPrice, getPRICE and
	 * buildTradeInfo read those fields. SetAddMPRICE and SetPriceView set it.
	 */
	protected boolean touchMode = false;
	/**
	 * When true, SetAddMPRICE keeps the limit price already typed instead of writing the quote
	 * default. Message 4 clears it before each new quote request.
	 */
	protected boolean useSavedPrice = false;

	/**
	 * Selected positions in marketNames and itemNames; both are saved in onSaveInstanceState and
	 * restored in onCreate.
	 */
	protected int marketIndex = 0;
	protected int itemIndex = 0;

	/**
	 * Month text restored from saved state. It is shown after the range reply or after a
	 * reconnect, then blanked.
	 */
	protected String pendingMonth = "";
	/**
	 * Saved control values written by onSaveInstanceState and read back in onCreate. SetAddMPRICE
	 * uses savedOrderPriceValue once as the limit price, then blanks it.
	 */
	protected String savedTradeType = "";
	protected String savedPriceTypeName = "";
	protected boolean savedDayTrade = false;
	protected String savedTouchOrderPrice = "";
	protected String savedTouchOrderPriceMember = "";
	protected String savedOrderPriceValue = "";
	protected String savedOrderPriceMember = "";

	/**
	 * Price type, order price and touch price that restoreSavedOrder writes back. Message 9 runs
	 * it after a GETSTK reply whenever savedOrderPrice is non-empty.
	 */
	protected String savedOrderPrice;
	protected String savedPriceType;
	protected String savedTouchPrice;
	protected boolean restoringState;

	/**
	 * When set, applyCatalogSelection shows this exchange and index instead of
	 * marketNames[marketIndex], then clears both.
	 */
	protected String pendingMarketName = "";
	protected int pendingMarketIndex = 0;
	/**
	 * Month-view tag that the first-month preselection in ParseRangeData uses instead of the first
	 * contract code, then blanks.
	 */
	protected String pendingDateTag = "";

	/**
	 * Whether the user may read quotes for the current exchange. When false, price fields are left
	 * empty instead of being filled from the quote, a warning is shown before the item list loads,
	 * and the push subscription is skipped.
	 */
	protected boolean hasQuotePermission = true;

	/**
	 * Set when a quick-order exchange is not in the catalogue. The next ParseRangeData blanks the
	 * month view, requests no quote and clears the flag.
	 */
	protected boolean noItemFound = false;

	/**
	 * Read from the quick-order arguments. While true, the exchange, item and month menus do not
	 * open. restoreConfirmButton without countdown ends it and reloads the first exchange;
	 * clearForwardData ends it only when the exchange has quote permission.
	 */
	protected boolean onlyClosePosition = false;

	/**
	 * Stage of the catalogue download: 0 before any GETFILE reply is handled, 1 after the first
	 * one, 2 once initEOView repeats the file step to build the exchange list. callback handles
	 * GETFILE only at stage 0, so later file replies are ignored.
	 */
	protected int fileStage = 0;
	/**
	 * Bit 0 is set when a GETFILE reply has a status other than 2, which is the reply
	 * parseFileData parses. initEOView treats 0 like a missing account and stops.
	 */
	protected int fileFlags = 0;

	/**
	 * Set when a close-only session ends and the first exchange reloads. The next GETSTK reply
	 * without quote permission clears the view through message 8 instead of laying out prices.
	 */
	protected boolean clearAfterStock = false;

	/**
	 * Set for quick orders and cleared as soon as the user picks another exchange, product or
	 * month, or when an order finishes without countdown.
	 */
	protected boolean restrictedProduct = false;

	/**
	 * Message 0 starts the catalogue download; message 1 runs initEOView after the first file
	 * reply.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				eo_futures_getfile();
				break;
			case 1:
				initEOView();
				break;
			}
		}
	};

	/**
	 * One contract month copied from a range reply, with date already formatted by TransDate; rows
	 * of the month list and of CustomAdapter are built from it.
	 */
	protected class FutureListItem {
		public String code = "";
		public String date = "";
		public String deal = "";
		public String yclose = "";
		public String cBuy = "";
		public String marketType = "";
		public Bundle specTag;
	}

	/**
	 * Message codes: 2 parse the item list, 3 request the range for the type in obj, 4 request the
	 * quote for selectedIdCode, 5 apply a new quote, 6 subscribe to pushes, 7 refresh the
	 * best-five view, 8 clean up after an order, 99 update ticks, 9 restore saved prices, 10 reset
	 * best-five and tick, 11 lay out price fields. Telegram and push code posts here, so the view
	 * work runs on the handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				parseEOItemList();
				break;
			case 3:
				String marketId = msg.obj.toString();
				eo_futures_getrange(marketId);
				break;

			case 4:
				// With the permission option on, hasOsfPermission can cancel the quote request; in
				// this class it allows every code.
				if (CommonInfo.enableOsfQuotationPermission) {
					if (!hasOsfPermission(marketCode, selectedIdCode, hasQuotePermission)) {
						useSavedPrice = false;
						return;
					}
				}

				if (!selectedIdCode.equals("")) {
					useSavedPrice = false;
					getStockData(selectedIdCode);
				}
				break;

			// New quote: ticks first, then price types, price layout, best-five view and day-trade
			// visibility.
			case 5:
				onTickListUpdated(stockItem.tick);

				UpdateItemData();
				break;

			// Runs one second after message 5, so the push subscription starts only once the quote
			// is shown.
			case 6:
				if (stockItem != null) {
					PushStock(stockItem.code);
				}
				break;

			case 7:
				runPushData();
				break;

			// After an order reply; the view is cleared only when the order box allows clearing,
			// and the side is cleared with it.
			case 8:
				clearflag();
				if (orderBox.getClearStatu()) {
					clearViewData(true);
				}

				break;

			case 99:
				updateTickData((ArrayList<String[]>) msg.obj);
				break;
			// restoringState is cleared only after the saved values are written back.
			case 9:
				restoreSavedOrder();
				restoringState = false;
				break;
			case 10:
				resetBestFiveView();
				resetDefaultTick();
				break;
			// Lays out price fields without an applied quote; callback uses this when there is no
			// quote permission.
			case 11:
				SetAddMPRICE();
				break;
			}
		}

	};

	/**
	 * Opens the exchange menu. With the permission option off, the pick takes effect at once.
	 * Otherwise the exchange's quote permission is looked up, checkQuotePermission may stop the
	 * pick (here it never does), and without permission a warning is shown whose OK button
	 * continues the selection.
	 */
	protected View.OnClickListener marketClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isMarketSelectLocked() || isOnlyClosePosition())
				return;

			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, marketNames, "選擇交易所", true,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, final int index, long arg3) {
							if (restrictedProduct) {
								restrictedProduct = false;
							}

							if (!CommonInfo.enableOsfQuotationPermission) {
								selectMarket(index);
								return;
							}

							// With the option on, a null catalogIds ends the pick, since the
							// chosen index cannot be mapped to an exchange code.
							if (catalogIds == null)
								return;

							String mId = catalogIds[index];

							hasQuotePermission = UserGroup.getInstance().hasOsfQuotationPermission(mId,
									CommonInfo.osfQuotationCheckIncludeSubAccount);

							if (checkQuotePermission(mId, hasQuotePermission))
								return;

							if (!hasQuotePermission) {
								showMarketDeniedWarning(marketNames[index], new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										selectMarket(index);
									}
								});
							} else
								selectMarket(index);
						}
					});
			caDownloadDialog.show();
		}
	};

	/**
	 * Opens the product menu. The chosen product's month dates and id are collected, the range for
	 * its market type is requested, and price fields and best-five view are reset so nothing from
	 * the previous product stays.
	 */
	protected View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isItemSelectLocked() || isOnlyClosePosition())
				return;

			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, itemNames, "選擇商品", true,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							itemIndex = position;

							if (restrictedProduct)
								restrictedProduct = false;

							// An exchange with no tradable products disables the confirm button
							// and stops here.
							if (itemList.count < 1) {
								orderView.findViewById(com.drateto.trade.R.id.But_Confirm).setEnabled(false);
								showProgressDialog("此交易所無可交易商品!不可下單!");
								return;
							}

							orderView.findViewById(com.drateto.trade.R.id.But_Confirm).setEnabled(true);

							// A quick-order price at index 5, when the preset array has one, is
							// put back into the price field after the field is cleared.
							if (itemNames != null) {
								priceInput.setText("");
								if (accountTypes == null) {
									if (monthView != null)
										monthView.setText("");
								} else if (accountTypes.length >= 6) {
									priceInput.setText(accountTypes[5]);
								}

								String itemText = itemNames[position];
								String itemName = itemText;
								String itemDate = "";
								// Labels may be "name[id]"; the bracket part is cut to compare
								// with ITEMNAME. For example "Gold[GC]" gives "Gold".
								if (itemName.contains("["))
									itemName = itemName.substring(0, itemName.indexOf("["));

								// Every item with that name adds its date to a ";" joined list,
								// and stockId ends as the id of the last match.
								for (int i = 0; i < itemList.count; i++) {

									if (itemList.ITEMNAME[i].trim().equals(itemName.trim())) {
										if (!itemDate.equals(""))
											itemDate = itemDate + ";" + itemList.ITEMDATE[i];
										else
											itemDate = itemList.ITEMDATE[i];

										stockId = itemList.ITEMID[i];
									}
								}
								set_month_list(itemDate);
								itemView.setText(itemText);
							}

							// itemNames and itemList arrays share their order, so position also
							// addresses ITEMTYPE.
							eo_futures_getrange(itemList.ITEMTYPE[position]);

							// Volume is reset to the default only when the order box settings
							// allow it.
							if (orderBoxEnabled && orderBox.isEnable(5) && orderBox.getSwitchStatu())
								setDefaultVol();

							// Clears price and touch fields and drops the old quote, so the
							// previous product's prices are not reused.
							switchItemView();

							resetBestFiveView();

							caDownloadDialog.dismiss();
						}

					});
			caDownloadDialog.show();
		}
	};

	@SuppressLint("InflateParams")
	protected View.OnClickListener monthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isMonthSelectLocked() || isOnlyClosePosition())
				return;

			if (restrictedProduct)
				restrictedProduct = false;

			if (dateItems == null)
				return;

			// A real month is first saved into selectedItem; a blank or "--" month is skipped.
			if (monthView.getText().toString().equals("") || monthView.getText().toString().equals("--"))
				;
			else
				setDataToSelectItem();

			String[] dates = new String[dateItems.size()];
			for (int i = 0; i < dateItems.size(); i++) {
				dates[i] = dateItems.get(i).date;
			}

			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, dates, "請選擇", false,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							selectDate(position);

							caDownloadDialog.dismiss();
						}
					});
			caDownloadDialog.show();
		}

	};

	/**
	 * Both side buttons are first reset to the unselected text colour, then the checked one is
	 * highlighted and the page background follows the side. -1 means the group was cleared and
	 * resets both buttons.
	 */
	protected RadioGroup.OnCheckedChangeListener bsChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setTextColor(0xFFA3AEB2);
			((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setTextColor(0xFFA3AEB2);

			if (checkedId == R.id.eo_rb_buy) {
				((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
				((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setTextColor(0xFFFFFFFF);
				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
			} else if (checkedId == R.id.eo_rb_sell) {
				((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
				((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setTextColor(0xFFFFFFFF);
				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
			} else if (checkedId == -1) {
				((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.noneBackgroundColor));
			}
		}
	};

	/**
	 * Picks the position type; buildTradeInfo maps the chosen label through EOTRADE.
	 */
	protected View.OnClickListener otradeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, otradeNames, "選擇倉別", true,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
							otradeButton.setText(otradeNames[index]);

							caDownloadDialog.dismiss();
						}
					});
			caDownloadDialog.show();
		}

	};

	/**
	 * After a price type is picked, SetPriceView rebuilds the price and touch fields for that
	 * type.
	 */
	protected View.OnClickListener priceTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, priceTypeNames, "選擇類別", true,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
							priceTypeButton.setText(priceTypeNames[index]);
							SetPriceView();
							caDownloadDialog.dismiss();
						}
					});
			caDownloadDialog.show();
		}
	};

	/**
	 * Steps the price one tick up. A market price label is first replaced by the quote's deal
	 * price, so there is a number to step from; priceBoundaryMode 1 tells masurePrice to move up.
	 */
	protected View.OnClickListener priceAddListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String input = priceInput.getText().toString();

			if (input.equals(""))
				return;

			if (input.contains("市價")) {
				if (stockItem != null)
					fillDealPrice(priceInput, stockItem);
			}

			priceBoundaryMode = 1;
			setMasurePrice();
			SetupPrePrice();
		}
	};

	/**
	 * Steps the price one tick down; same steps as priceAddListener, with priceBoundaryMode 2.
	 */
	protected View.OnClickListener priceDecListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String input = priceInput.getText().toString();

			if (input.equals(""))
				return;

			if (input.contains("市價")) {
				if (stockItem != null)
					fillDealPrice(priceInput, stockItem);
			}

			priceBoundaryMode = 2;
			setMasurePrice();
			SetupPrePrice();
		}

	};

	/**
	 * Applies the quick-order date in accountTypes[2]. Three characters are a month letter plus a
	 * two-digit year, for example "H24" becomes getEOYear("24") plus getFutureDate("H"). Six
	 * characters are used as the month text directly, and any other value is shown as given. The
	 * date slot is blanked in each branch so it applies once. Trans_StoreID then builds monthCode
	 * for ParseRangeData.
	 */
	private void setmData() {
		if (!accountTypes[2].equals("") && accountTypes[2].length() == 3) {
			String date = tradeUtility.getEOYear(accountTypes[2].substring(1, 3))
					+ tradeUtility.getFutureDate(accountTypes[2].substring(0, 1));
			monthView.setText(date);
			accountTypes[2] = "";
			Trans_StoreID(date);
			stockId = accountTypes[1];
		} else if (accountTypes[2].length() == 6) {
			Trans_StoreID(accountTypes[2]);
			monthView.setText(accountTypes[2]);
			stockId = accountTypes[1];
			accountTypes[1] = "";
			accountTypes[2] = "";
		} else {
			monthView.setText(accountTypes[2]);
			accountTypes[2] = "";
		}

		// Side comes from index 4; when it is blank, "0" falls to the default branch of SetupDefBS
		// and clears the side.
		if (!accountTypes[4].equals("")) {
			if (accountTypes[4].equals("B")) {
				bsGroup.check(R.id.eo_rb_buy);
			} else if (accountTypes[4].equals("S")) {
				bsGroup.check(R.id.eo_rb_sell);
			}
		} else {
			SetupDefBS("0");
		}
	}

	/**
	 * Overridable hooks. Here the three selection locks return false, checkQuotePermission never
	 * stops an exchange pick, hasOsfPermission allows every code and isStockBlocked blocks no
	 * quote.
	 */
	protected boolean isMarketSelectLocked() {
		return false;
	}

	protected boolean isItemSelectLocked() {
		return false;
	}

	protected boolean isMonthSelectLocked() {
		return false;
	}

	protected boolean isOnlyClosePosition() {
		return onlyClosePosition;
	}

	boolean checkQuotePermission(String mId, boolean quotePermission) {
		return false;
	}

	protected boolean hasOsfPermission(String mId, String idCode, boolean quotePermission) {
		return true;
	}

	protected boolean isStockBlocked(STKItem stockItem) {
		return false;
	};

	/**
	 * Snapshot of a month choice: list index, contract code, date text and side. The month menu,
	 * the adapter's buy and sell buttons and setDataToSelectItem fill it, and setSelectItemView
	 * applies it to the screen.
	 */
	protected class SelectItem {
		int index = 0;
		protected String idCode = "";
		protected String dateText = "";
		protected String bsFlag = "";
	}

	protected SelectItem selectedItem;

	/**
	 * Loads the setup and catalogue singletons and the type-3 accounts. It picks otradeMode and
	 * reads the quick-order arguments, then restores the saved keys that onSaveInstanceState
	 * writes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		eoSetup = EO_Setup.getInstance();

		eoSetup.initStrategyData();

		catalogHelper = EOCatalogHelper.getInstance();

		userInfo = loadAccountsForUser(accountLoadEnabled, 3);

		if (tpParameters.getEOTRADE_SHOW() != null) {
			otradeMode = MODE_OVERSEAS_FUTURES;
		} else {
			otradeMode = MODE_NONE;
		}

		// Quick Order Init
		if (getArguments() != null) {
			// A non-null "EODATA" array makes this a quick order: presets apply, the product
			// counts as restricted, and close-only mode comes from the arguments.
			accountTypes = getArguments().getStringArray("EODATA");

			if (accountTypes != null) {
				fromQuickOrder = true;

				onlyClosePosition = getArguments().getBoolean("onlyClosePosition");

				restrictedProduct = true;
			}
		}

		// A leftover push observer is removed, so pushes only resume when PushStock adds it again
		// for the new quote.
		if (NetworkManager.getInstance().hasObserver(pushObserver))
			NetworkManager.getInstance().removeObserver(pushObserver);

		// A fresh start has no saved code to reselect; a recreated screen reads back every saved
		// field.
		if (savedInstanceState == null) {
			reloadOnConnect = false;
			savedIdCode = "";
		} else {
			savedIdCode = savedInstanceState.getString("IDCODE");
			marketIndex = savedInstanceState.getInt("MARKET");
			itemIndex = savedInstanceState.getInt("ITEM");
			pendingMonth = savedInstanceState.getString("MONTH");
			savedTradeType = savedInstanceState.getString("TRADETYPE");
			savedDayTrade = savedInstanceState.getBoolean("DAYTRADE");
			savedPriceTypeName = savedInstanceState.getString("PRICETYPE");
			savedTouchOrderPrice = savedInstanceState.getString("TOUCHORDERPRICE");
			savedTouchOrderPriceMember = savedInstanceState.getString("TOUCHORDERPRICEMEMBER");
			savedOrderPriceValue = savedInstanceState.getString("ORDERPRICE");
			savedOrderPriceMember = savedInstanceState.getString("ORDERPRICEMEMBER");
			hasQuotePermission = savedInstanceState.getBoolean("isCurrentMarketHasPermission", true);
			restrictedProduct = savedInstanceState.getBoolean("isOrderRestrictedProduct", false);
			onlyClosePosition = savedInstanceState.getBoolean("onlyClosePosition", false);
		}

	}

	/**
	 * The order screen is built only when CommonInfo.tradeMode is 2; otherwise the base view is
	 * returned and none of these views are bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (CommonInfo.tradeMode != 2) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		tradeLocked = true;

		super.onCreateView(inflater, container, savedInstanceState);

		// Binds the exchange, product and month text views to their menus and the side group to
		// its colour listener; the rest depends on otradeMode.
		setTabPreference(AccountHelper.TAB_OFUTURES);

		bindAccountButtons();

		initView();

		setBest5View();

		((TextView) actionBarView.findViewById(com.drateto.trade.R.id.tv_function_title))
				.setText(ACCInfo.getMessage("EO_TRADE_FUTURE_TITLE"));

		marketView = (TextView) orderView.findViewById(R.id.tv_market);

		marketView.setOnClickListener(marketClickListener);

		itemView = (TextView) orderView.findViewById(R.id.tv_item);
		itemView.setOnClickListener(itemClickListener);

		monthView = (TextView) orderView.findViewById(R.id.tv_month);
		monthView.setOnClickListener(monthClickListener);

		bsGroup = (RadioGroup) orderView.findViewById(R.id.eo_rg_bs);
		bsGroup.setOnCheckedChangeListener(bsChangeListener);

		// Overseas mode shows the position-type button and price-type button of the second layout;
		// MODE_NONE shows the day-trade checkbox and the first layout's price-type button.
		if (otradeMode == MODE_OVERSEAS_FUTURES) {
			orderView.findViewById(R.id.eo_layout_type2).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_type).setVisibility(View.GONE);
			otradeNames = tpParameters.getEOTRADE_SHOW();
			otradeButton = (Button) orderView.findViewById(R.id.btn_otrade);
			otradeButton.setOnClickListener(otradeClickListener);
			otradeButton.setText(otradeNames[0]);

			priceTypeButton = (Button) orderView.findViewById(R.id.btn_price_type);
			priceTypeButton.setOnClickListener(priceTypeClickListener);
		} else {
			orderView.findViewById(R.id.eo_layout_type).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_type2).setVisibility(View.GONE);
			dayTradeCheck = (CheckBox) orderView.findViewById(R.id.cb_daytrade);

			priceTypeButton = (Button) orderView.findViewById(R.id.btn_price_type0);
			priceTypeButton.setOnClickListener(priceTypeClickListener);
		}

		priceInput = (EditText) orderView.findViewById(R.id.eo_et_price);
		priceInput.addTextChangedListener(priceChangeWatcher);
		priceMemberEdit = (EditText) orderView.findViewById(R.id.eo_et_price_member);
		touchPriceEdit = (EditText) orderView.findViewById(R.id.eo_et_touch_price);
		touchPriceMemberEdit = (EditText) orderView.findViewById(R.id.eo_et_touch_price_member);

		// Tapping the price field clears it so a new price can be typed.
		priceInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceInput.setText("");
			}
		});

		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// One touch listener serves every price, touch-price and volume step button.
		ButtonListener buttonListener = new ButtonListener();
		((ImageButton) orderView.findViewById(R.id.eo_btn_price_add)).setOnTouchListener(buttonListener);
		((ImageButton) orderView.findViewById(R.id.eo_btn_price_dec)).setOnTouchListener(buttonListener);
		((ImageButton) orderView.findViewById(R.id.eo_btn_touch_price_add)).setOnTouchListener(buttonListener);
		((ImageButton) orderView.findViewById(R.id.eo_btn_touch_price_dec)).setOnTouchListener(buttonListener);

		quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol);
		quantityInput.setText("1");
		quantityInput.addTextChangedListener(quantityWatcher);
		((ImageButton) orderView.findViewById(R.id.eo_btn_vol_add)).setOnTouchListener(buttonListener);
		((ImageButton) orderView.findViewById(R.id.eo_btn_vol_dec)).setOnTouchListener(buttonListener);

		// Default side. With the order box and no quick order, option 0 gives getDefaultBS() minus
		// one, for example 2 becomes "1", which is buy. With a quick order the side is set here
		// only before any range exists, because initData applies the preset later. Otherwise the
		// account's BSMODE is used.
		if (orderBoxEnabled) {
			if (accountTypes == null) {
				if (orderBox.isEnable(0)) {
					SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
				} else {
					SetupDefBS(accInfo.getBSMODE());
				}
			} else {
				if (rangeItems == null) {
					SetupDefBS(accInfo.getBSMODE());
				}
			}
		} else {
			SetupDefBS(accInfo.getBSMODE());
		}

		setDefaultVol();

		// Starts the catalogue download unless it waits for a reconnect.
		if (!reloadOnConnect) {
			initHandler.sendEmptyMessage(0);
		}

		return orderView;
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.eo_order_future_v2, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Keys written here are the ones onCreate reads back; the price keys are written only when the
	 * price-type button exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (selectedIdCode != null) {
			outState.putString("IDCODE", selectedIdCode);
		}
		outState.putInt("MARKET", marketIndex);
		outState.putInt("ITEM", itemIndex);
		outState.putString("MONTH", monthView != null ? monthView.getText().toString() : "");

		if (otradeButton != null) {
			outState.putString("TRADETYPE", otradeButton.getText().toString());
		}

		if (dayTradeCheck != null) {
			outState.putBoolean("DAYTRADE", dayTradeCheck.isChecked());
		}

		if (priceTypeButton != null) {
			outState.putString("PRICETYPE", priceTypeButton.getText().toString());
			outState.putString("TOUCHORDERPRICE", touchPriceEdit.getText().toString());
			outState.putString("TOUCHORDERPRICEMEMBER", touchPriceMemberEdit.getText().toString());
			outState.putString("ORDERPRICE", priceInput.getText().toString());
			outState.putString("ORDERPRICEMEMBER", priceMemberEdit.getText().toString());
		}
		outState.putBoolean("isCurrentMarketHasPermission", hasQuotePermission);
		outState.putBoolean("isOrderRestrictedProduct", restrictedProduct);
		outState.putBoolean("onlyClosePosition", onlyClosePosition);
	}

	/**
	 * Runs after each quote reply so quick-order presets apply only once. Close-only mode is
	 * lifted only when the exchange also has quote permission.
	 */
	protected void clearForwardData() {
		accountTypes = null;
		fromQuickOrder = false;

		if (hasQuotePermission && onlyClosePosition) {
			onlyClosePosition = false;
		}
	}

	/**
	 * Runs after the first GETFILE reply through message 1. With no type-3 account or no parsed
	 * file it shows an error and stops. At stage 1 it moves to stage 2 and calls
	 * eo_futures_getfile again, which now takes the local branch and builds the exchange list.
	 */
	protected void initEOView() {
		currentFileType = "";

		if (userGroup.getUserAccount(3) == null || fileFlags == 0) {
			DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
			return;
		}

		// The order box is enabled when the account flag is on, the product id is not "SUN" and
		// FORCE_DISABLE_ORDERBOX is not "Y".
		if (accInfo.getORDER_SETUP_FLAG() && !prodId.equals("SUN")
				&& !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
			// 是否開啟下單盤功能
			orderBoxEnabled = true;
		}
		marketNames = catalogHelper.getCatalogNameList(CommonInfo.enableOsfQuotationPermission,
				CommonInfo.osfQuotationCheckIncludeSubAccount);

		if (fileStage == 1) {
			fileStage = 2;
			eo_futures_getfile();
		}

	}
	
	/**
	 * An exchange without quote permission is still listed when the permission option is off, or
	 * when the properties allow listing such exchanges.
	 */
	protected boolean canListExchange() {
		return !CommonInfo.enableOsfQuotationPermission ||
				com.drateto.securities.object.Properties.getInstance().osfQCEnableListExchange;
	}

	/**
	 * Requests the ELIST file when it has not been downloaded and no file reply has been handled
	 * yet, or when it was downloaded but this instance has not built eListEntries. Otherwise it
	 * marks ELIST current and builds the market list from the catalogue. The cached version from
	 * catalogHelper is sent with the request.
	 */
	protected void eo_futures_getfile() {
		boolean hasDownloadList = false;

		if (currentFileType.equals("ELIST") && EOCatalogHelper.hasDownloadEList)
			hasDownloadList = true;

		if ((!hasDownloadList && fileStage == 0) || (hasDownloadList && eListEntries == null)) {
			currentFileType = "ELIST";
			String routeKey = "PCOMS\\" + accInfo.getTPProdID();
			String versionId = catalogHelper.getFileVersion(currentFileType);
			String telegram = FunctionTelegram.getInstance().getFile(currentFileType, versionId, routeKey, ".txt");
			requestSerial = PublishTelegram.getInstance().send("E", telegram, this);
		} else {
			catalogHelper.setCurrentEOFile("ELIST");
			initMarket();
		}
	}

	protected Hashtable<String, EOCatalogEntry> eListEntries;
	protected Hashtable<String, EOCatalogEntry> allCatalogEntries;

	/**
	 * Decides where the catalogue text comes from by the reply's STATUS. For 0 or 2 a local copy
	 * is preferred, and the DATA payload is used and saved only when no local copy exists. For 1
	 * the payload is used, falling back to the local file when it is absent. After parsing, a
	 * status-1 payload is saved with its version. ELIST and PLIST then fill eListEntries
	 * (exchanges the user may see) and allCatalogEntries (every exchange).
	 */
	protected void parseFileData(TelegramData telegramData) {
		Bundle bundle = ParserTelegram.parseFile(telegramData.content);
		String fileType = currentFileType;

		boolean local = false;

		// Only ELIST and OLIST replies are handled, and only while fileRequestKey is empty.
		if ((fileType.equals("ELIST") || fileType.equals("OLIST"))
				&& fileRequestKey.equals("")) {
			String fileName = fileType + ".txt";
			byte[] data = null;
			EOCatalogHelper catalog = catalogHelper;
			try {
				if (bundle.getByte("STATUS") == 0 || bundle.getByte("STATUS") == 2) {
					local = true;
					data = CommonUtility.loadFile(activity, fileName);
					if (data == null) {
						data = bundle.getByteArray("DATA");
						CommonUtility.saveFile(activity, fileName, data);
					}
				} else if (bundle.getByte("STATUS") == 1) {
					data = bundle.getByteArray("DATA");
					if (bundle.getByteArray("DATA") == null) {
						local = true;
						data = CommonUtility.loadFile(activity, fileName);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				// reading the telegram failed before any local file was used
				if (!local)
					data = CommonUtility.loadFile(activity, fileName);
			}

			// Last attempt at the local file; with none, the user is told no product matched and
			// the entry tables stay unbuilt.
			try {
				if (data == null) {
					data = CommonUtility.loadFile(activity, fileName);
					if (data == null) {
						ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
						return;
					}
				}

				catalog.parseResponse(CommonUtility.readString(data), currentFileType);

				// Only network data is saved, so a local fallback does not overwrite the file or
				// its version.
				if (bundle.getByte("STATUS") == 1 && !local) {
					CommonUtility.saveFile(activity, fileName, data);
					catalog.setFileVersion(currentFileType, CommonUtility.readString(bundle.getByteArray("VERSION")));
				}

				switch (currentFileType) {
				case "ELIST":
					EOCatalogHelper.hasDownloadEList = true;
					break;
				case "PLIST":
					EOCatalogHelper.hasDownloadPList = true;
					break;
				case "OLIST":
					EOCatalogHelper.hasDownloadOList = true;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
			}

			if (fileType.equals("ELIST") || fileType.equals("PLIST")) {
				eListEntries = new Hashtable<String, EOCatalogEntry>();

				allCatalogEntries = new Hashtable<String, EOCatalogEntry>();

				String[] catalogIds = catalog.getCatalogIdList();

				if (catalogIds != null) {
					for (int i = 0; i < catalogIds.length; i++) {
						if (!TextUtils.isEmpty(catalogIds[i])) {
							EOCatalogEntry entry = catalog.findCatalogByCode(catalogIds[i]);

							// With the permission option on, an exchange enters eListEntries only
							// with quote permission or when canListExchange allows it;
							// allCatalogEntries keeps it either way.
							if (CommonInfo.enableOsfQuotationPermission) {
								boolean quote = UserGroup.getInstance().hasOsfQuotationPermission(
										entry.getCode(),
										CommonInfo.osfQuotationCheckIncludeSubAccount);

								boolean listExchange = canListExchange();

								if (quote || listExchange) {
									eListEntries.put(catalogIds[i], entry);
								}
							} else {
								eListEntries.put(catalogIds[i], entry);
							}

							allCatalogEntries.put(catalogIds[i], entry);
						}
					}
				}
			}
			EOCatalogHelper.getInstance().setCurrentEOFile(currentFileType);
		}
	}

	/**
	 * Builds the exchange names and ids with the same permission flags so their indexes match. It
	 * then selects an index and loads that exchange's products, after a warning dialog when the
	 * user has no quote permission for it.
	 */
	protected void initMarket() {
		marketNames = catalogHelper.getCatalogNameList(CommonInfo.enableOsfQuotationPermission,
				CommonInfo.osfQuotationCheckIncludeSubAccount);

		catalogIds = catalogHelper.getCatalogIdList(CommonInfo.enableOsfQuotationPermission,
				CommonInfo.osfQuotationCheckIncludeSubAccount);

		applyCatalogSelection(marketNames, catalogIds);

		if (!hasQuotePermission) {
			showMarketDeniedWarning(marketName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getItemData(marketCode);
				}
			});
		} else {
			getItemData(marketCode);
		}
	}

	/**
	 * Without a quick order any index stands. With one, accountTypes[0] must equal a catalogue id:
	 * for ids ["A","B"] and preset "B", marketIndex becomes 1 and the slot is blanked. No match,
	 * including a blank slot, drops every quick-order preset, sets noItemFound and shows an error.
	 */
	protected void applyCatalogSelection(String[] marketNames, String[] catalogIds) {
		boolean isAvailable = false;

		if (accountTypes == null) {
			isAvailable = true;
		} else if (accountTypes[0] != null && !accountTypes[0].equals("")) {
			for (int i = 0; i < catalogIds.length; i++) {
				if (catalogIds[i].equals(accountTypes[0])) {
					marketIndex = i;
					accountTypes[0] = "";
					isAvailable = true;
					break;
				}
			}
		}

		if (!isAvailable) {
			accountTypes = null;

			fromQuickOrder = false;

			restrictedProduct = false;

			onlyClosePosition = false;

			noItemFound = true;

			showErrorMessage(ACCInfo.getMessage("EO_ITEM_NO"));
		}

		// A pending exchange from another step wins over marketIndex, once.
		if (!TextUtils.isEmpty(pendingMarketName)) {
			marketView.setText(pendingMarketName);
			marketIndex = pendingMarketIndex;
			pendingMarketIndex = 0;
			pendingMarketName = "";
		} else {
			marketView.setText(marketNames[marketIndex]);
		}

		// Quote permission and the selected name and code follow the chosen index.
		if (catalogIds != null) {
			if (CommonInfo.enableOsfQuotationPermission) {
				hasQuotePermission = UserGroup.getInstance().hasOsfQuotationPermission(catalogIds[marketIndex],
						CommonInfo.osfQuotationCheckIncludeSubAccount);
			} else {
				hasQuotePermission = true;
			}

			marketName = marketNames[marketIndex];
			marketCode = catalogIds[marketIndex];
		}
	}

	/**
	 * A missing table or unknown code gives a null entry; buildItemList then shows an error only
	 * if no earlier list exists.
	 */
	protected void getItemData(String catelogueId) {
		EOCatalogEntry entry = eListEntries != null ? eListEntries.get(catelogueId) : null;

		buildItemList(entry);
	}

	/**
	 * Makes two passes: the first counts tradable entries so the arrays can be sized, the second
	 * fills them. ITEMLIST joins one label per item with ";"; a label is the name, or "name[id]"
	 * unless EITEM_IDCODE_HIDE is "Y". For tradable Gold/GC and non-tradable Silver/SI the count
	 * is 1 and ITEMLIST is "Gold[GC]". Message 2 then parses the list.
	 */
	protected void buildItemList(EOCatalogEntry catalog) {

		if (catalog != null) {
			itemList = new EOITEMLIST();

			EOCatalogEntry.EntryItem[] entryItems = catalog.getCatalogEntryList();

			int sellableCount = 0;
			for (EOCatalogEntry.EntryItem i : entryItems) {
				if (i.tradable)
					sellableCount++;
			}

			itemList.count = sellableCount;
			itemList.init();

			String temp = "";

			int index = 0;
			for (EOCatalogEntry.EntryItem i : entryItems) {
				if (i.tradable) {
					itemList.ITEMID[index] = i.idCode;
					itemList.ITEMNAME[index] = i.cName;
					itemList.ITEMTYPE[index] = i.marketType;
					itemList.ITEMDATE[index] = "";

					index++;

					String hideIdCode = configProperties.getProperty("EITEM_IDCODE_HIDE", "N");
					if (hideIdCode.equals("Y")) {
						if (temp.length() == 0) {
							temp = i.cName;
						} else {
							temp += (";" + i.cName);
						}
					} else {
						if (temp.length() == 0) {
							temp = i.cName + "[" + i.idCode + "]";
						} else {
							temp += (";" + i.cName + "[" + i.idCode + "]");
						}
					}
				}
			}
			itemList.ITEMLIST = temp;
			dataHandler.sendEmptyMessage(2);
		} else {
			// With no entry, an error is shown only if no earlier list exists, so the previous
			// exchange's list stays usable.
			if (itemList == null) {
				showErrorMessage(ACCInfo.getMessage("EO_ITEM_NO"));
			}
		}
	}

	/**
	 * Splits the labels into itemNames and selects a product. A quick-order item id sets
	 * itemIndex, and initData applies the other presets. A known stockId overrides the index
	 * through GetItemSelect. The chosen id becomes both stockId and selectedIdCode, and message 3
	 * requests its range.
	 */
	protected void parseEOItemList() {
		if (itemList != null && itemList.count > 0) {
			itemNames = itemList.ITEMLIST.split(";");

			if (accountTypes != null && !accountTypes[1].equals("")) {
				for (int i = 0; i < itemList.ITEMID.length; i++) {
					if (itemList.ITEMID[i].equals(accountTypes[1])) {
						itemIndex = i;
						accountTypes[1] = "";
						break;
					}
				}

				initData();
			}

			int index = itemIndex;

			if (stockId != null && !stockId.equals("")) {
				index = GetItemSelect(stockId);
			}

			// Label and id come from the same index because itemNames keeps ITEMLIST's order.
			itemView.setText(itemNames[index]);

			selectedIdCode = stockId = itemList.ITEMID[index];

			Message message = new Message();
			message.what = 3;
			message.obj = itemList.ITEMTYPE[index];
			dataHandler.sendMessage(message);
		} else {
			showErrorMessage("此交易所無可交易商品!不可下單!");
			itemView.setText("");
		}
	}

	/**
	 * Applies the quick-order presets: date or a month read from a dotted item id, volume and
	 * side. Arrays longer than six entries with exactly ten also take index 9: the EOTRADE entry
	 * whose value equals it puts its key on the position button.
	 */
	protected void initData() {
		if (accountTypes != null) {
			for (int i = 0; i < accountTypes.length; i++) {
				Logger.debug("=====>[" + accountTypes[i] + "]");
			}

			if (accountTypes.length <= 6) {
				if (accountTypes[2] != null && !accountTypes[2].equals("")) {
					setmData();
				} else if (accountTypes[1].contains(".")) {
					monthView.setText(TransDate(accountTypes[1]));
				}

				if (!accountTypes[3].equals("")) {
					quantityInput.setText(accountTypes[3]);
				}

				setDefaultBSMode();
			} else {
				if (accountTypes[2] != null && !accountTypes[2].equals("")) {
					setmData();

					LinkedHashMap<String, String> eoTrade = tpParameters.getEOTRADE();

					if (accountTypes.length == 10 && !TextUtils.isEmpty(accountTypes[9])) {
						for (int i = 0; i < eoTrade.size(); i++) {
							if (accountTypes[9].equals(eoTrade.values().toArray()[i].toString())) {
								otradeButton.setText(eoTrade.keySet().toArray()[i].toString());
							}
						}
					}
				} else if (accountTypes[1].contains(".")) {
					monthView.setText(TransDate(accountTypes[1]));
				}

				if (!accountTypes[3].equals("")) {
					quantityInput.setText(accountTypes[3]);
				}

				setDefaultBSMode();
			}
		}
	}

	/**
	 * When the account enables them, three buttons open the order, deal and modify detail pages
	 * through AccountDetailHelper, with this screen as their telegram listener, all for "ELIST".
	 */
	protected void bindAccountButtons() {
		if (accInfo.isSTOCK_EO_ORDER_BUTTONS()) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AccountDetailHelper.create(((IFunction) activity))
							.setTelegramListener(EoTradeFutureV2.this)
							.doFuncCommand("Btn_Eo_Account_entrust", "ELIST");

				}
			});
			orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					AccountDetailHelper.create(((IFunction) activity))
							.setTelegramListener(EoTradeFutureV2.this)
							.doFuncCommand("Btn_Eo_Account_deal", "ELIST");

				}
			});
			orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					AccountDetailHelper.create(((IFunction) activity))
							.setTelegramListener(EoTradeFutureV2.this)
							.doFuncCommand("Btn_Eo_Account_modify", "ELIST");

				}
			});
		}
	}

	/**
	 * Resets best-five and tick first through message 10, then sends a GETRANGE telegram for the
	 * market type with arguments 0 and 100; ParseRangeData handles the reply.
	 */
	protected void eo_futures_getrange(String StockType) {
		dataHandler.sendEmptyMessage(10);

		String telegram = FunctionTelegram.getInstance().getSTKRange(StockType, 0, 100);
		requestSerial = PublishTelegram.getInstance().send("E", telegram, this);
	}

	protected void set_month_list(String MonthItem) {
		monthList = MonthItem.split(";");
	}

	/**
	 * Builds the contract suffix from a yyyyMM date: "202403" gives revFutureDate(3) followed by
	 * "24" and ".IF".
	 */
	protected void Trans_StoreID(String ItemDate) {
		String month = ItemDate.substring(4, 6);
		monthCode = tradeUtility.revFutureDate(Integer.parseInt(month)) + ItemDate.substring(2, 4) + ".IF";
	}

	@Override
	public int getAccountType() {
		return 3;
	}

	@Override
	public BaseTrade.PageOrderType getPageOrderType() {
		return BaseTrade.PageOrderType.OverSeasFutures;
	}

	/**
	 * Copies each range item into dateItems with a TransDate date. While monthCode is set, the
	 * first usable item composes selectedIdCode from stockId and monthCode. Then the month view is
	 * set, and one code is chosen to quote, in this order: none when noItemFound, savedIdCode, the
	 * monthCode result, pendingIdCode, then selectedIdCode. Each is blanked after use. View
	 * changes go through runOnUiThread.
	 */
	protected void ParseRangeData() {
		if (rangeItems != null) {
			dateItems = new ArrayList<FutureListItem>();

			monthList = new String[rangeItems.size()];

			boolean isFirstItemReady = false;
			for (int i = 0; i < rangeItems.size(); i++) {
				String date = TransDate(rangeItems.get(i).code);

				monthList[i] = date;

				FutureListItem futureItem = new FutureListItem();

				futureItem.code = rangeItems.get(i).code;
				futureItem.deal = rangeItems.get(i).deal;
				futureItem.yclose = rangeItems.get(i).yClose;
				futureItem.cBuy = rangeItems.get(i).cBuy;
				futureItem.specTag = rangeItems.get(i).specialTag;
				futureItem.marketType = rangeItems.get(i).marketType;
				futureItem.date = date;

				dateItems.add(i, futureItem);

				// Once isFirstItemReady is set, later items only fill the lists.
				if (monthCode.equals("")
						|| isFirstItemReady)
					;
				else {

					// Without an I_1 tag, items with an error are skipped. Otherwise the id is
					// built from stockId: one ending "FF.IF" loses those five characters before
					// monthCode is added, one with no "." gets monthCode appended, and any other
					// is used as is.
					String IIE = (String) rangeItems.get(i).specialTag.get("I_1");
					if (IIE == null || IIE.trim().equals("")) {
						if (rangeItems.get(i).error != null && !rangeItems.get(i).error.trim().equals(""))
							continue;
						else {

							if (stockId.contains("FF.IF")) {
								selectedIdCode = stockId.substring(0, stockId.length() - 5) + monthCode;
							} else if (!stockId.contains(".")) {
								selectedIdCode = stockId + monthCode;
							} else {
								selectedIdCode = stockId;
							}
							isFirstItemReady = true;
						}

					} else {
						// With an I_1 tag, the item must equal stockId and its code must contain
						// monthCode. The id is then the code minus its last six characters plus
						// monthCode.
						if (!stockId.equals(IIE) || !rangeItems.get(i).code.contains(monthCode))
							continue;
						else {
							selectedIdCode = rangeItems.get(i).code.substring(0, (rangeItems.get(i).code
									.length() - 6))
									+ monthCode;

							isFirstItemReady = true;
						}
					}
				}
			}

			// A saved month and code win; otherwise, unless this is a quick order, the first month
			// is preselected, with pendingMonth and pendingDateTag taking its place when set.
			if (!TextUtils.isEmpty(pendingMonth) && !TextUtils.isEmpty(savedIdCode)) {
				final String month = pendingMonth;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						monthView.setText(month);
					}
				});
				monthView.setTag(savedIdCode);
				pendingMonth = "";
			} else {
				if (dateItems.size() > 0 && !fromQuickOrder) {
					selectedIdCode = dateItems.get(0).code;

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(pendingMonth)) {
								monthView.setText(pendingMonth);
								pendingMonth = "";
							} else {
								monthView.setText(dateItems.get(0).date);
							}

							if (!TextUtils.isEmpty(pendingDateTag)) {
								monthView.setTag(pendingDateTag);
								pendingDateTag = "";
							} else {
								monthView.setTag(dateItems.get(0).code);
							}
						}
					});
				}
			}

			// Each branch blanks the value it used, so a later range reply quotes selectedIdCode.
			if (noItemFound) {
				noItemFound = false;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						monthView.setText("");
						monthView.setTag("");
					}
				});
			} else if (!TextUtils.isEmpty(savedIdCode)) {
				selectedIdCode = savedIdCode;
				savedIdCode = "";

				dataHandler.sendEmptyMessage(4);
			} else if (!TextUtils.isEmpty(monthCode)) {
				monthCode = "";

				dataHandler.sendEmptyMessage(4);
			} else if (!TextUtils.isEmpty(pendingIdCode)) {
				selectedIdCode = pendingIdCode;
				pendingIdCode = "";

				dataHandler.sendEmptyMessage(4);
			} else {
				if (!TextUtils.isEmpty(selectedIdCode))
					dataHandler.sendEmptyMessage(4);
			}
		}

	}

	/**
	 * Reads the contract code around its ".": the two characters before it are the year and the
	 * one before those is the month letter. For "ABCH24.IF", year "24" and month "H" give
	 * getEOYear("24") followed by getFutureDate("H"). A year of "FF" uses the current system year
	 * instead.
	 */
	protected String TransDate(String date) {

		int yearBegin = date.indexOf(".");
		String year = date.substring(yearBegin - 2, yearBegin);

		int monthEnd = yearBegin - 2;
		String monthCode = "";

		monthCode = date.substring(yearBegin - 3, monthEnd);

		monthCode = tradeUtility.getFutureDate(monthCode);

		if (year.contains("FF"))
			year = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
		else
			year = tradeUtility.getEOYear(year);

		return year + monthCode;
	}

	/**
	 * Builds currentEoItem from a quote. stockId comes from the I_1 tag, or from selectedIdCode
	 * minus its last six characters. The default price comes from the order box setup or the deal
	 * price, and a quick-order price at index 5 overrides it once. Tick info for the market type
	 * is then re-registered with the tick as a fraction of the denominator.
	 */
	protected void TransSTKDATA(STKItem item) {
		currentEoItem = new EOItem();

		if ((stockId = (String) item.specialTag.get("I_1")) == null) {
			if (selectedIdCode != null && selectedIdCode.length() > 6) {
				stockId = selectedIdCode.substring(0, selectedIdCode.length() - 6);
			}
		}

		if (orderBoxEnabled) {
			if (stockItem != null) {
				currentEoItem.PRICE = tradeUtility.SetupDefaulePrice(item.deal, item.buy, item.sell, item.yClose, orderBox);
			} else {
				currentEoItem.PRICE = "";
			}
		} else {
			currentEoItem.PRICE = item.deal;
		}

		// Setting accountTypes to null ends all quick-order presets once the price is used.
		if (accountTypes != null && accountTypes.length > 5) {
			if (accountTypes[5] != null && !accountTypes[5].equals("")) {
				currentEoItem.PRICE = accountTypes[5];
				accountTypes = null;
			}
		}

		// JPOS starts as the tick size cSell and MPRICE is the denominator cBuy.
		currentEoItem.JPOS = item.cSell;
		currentEoItem.MPRICE = item.cBuy;

		// With a fractional denominator the tick becomes a numerator step: cSell "0.25" with cBuy
		// "32" gives "8.00", trimmed to "8".
		if (CommonUtility.isShowFractionNumber(currentEoItem.MPRICE)) {
			currentEoItem.JPOS = MathUtility.mul(item.cSell, currentEoItem.MPRICE);

			if (currentEoItem.JPOS.matches("^\\d+\\.[0]+$")) {
				currentEoItem.JPOS = currentEoItem.JPOS.substring(0, currentEoItem.JPOS.indexOf("."));
			}
		}

		// Round trip through float normalises the text, for example "8" becomes "8.0", which the
		// pattern trims back to "8".
		if (!TextUtils.isEmpty(currentEoItem.JPOS)) {
			float tickValue = Float.valueOf(currentEoItem.JPOS);
			currentEoItem.JPOS = String.valueOf(tickValue);

			if (currentEoItem.JPOS.matches("^\\d+\\.[0]+$")) {
				currentEoItem.JPOS = currentEoItem.JPOS.substring(0, currentEoItem.JPOS.indexOf("."));
			}
		}

		currentEoItem.OTYPE = (String) item.specialTag.get("I_E0");
		currentEoItem.DAYTRADE = (String) item.specialTag.get("I_E1");
		currentEoItem.TTYPE = (String) item.specialTag.get("I_0");

		TickInfoUtil.getInstance().removeTickInfo(stockItem.marketType, TickType.asTickType(stockItem.marketType));

		// Registered range is "-99999,99999," plus JPOS divided by MPRICE; for JPOS 8 and MPRICE
		// 32 the tick is 0.25.
		String tickInfo = "-99999,99999," + MathUtility.div(currentEoItem.JPOS, currentEoItem.MPRICE);

		TickInfoUtil.getInstance().addTickInfo(stockItem.marketType, tickInfo,
				TickType.asTickType(stockItem.marketType));

		// The position list is rebuilt on the UI thread with the quote's day-trade flag.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appendEoTradeList(currentEoItem.DAYTRADE);
			}
		});
	}

	/**
	 * A "Y" flag gives the EOTRADE_SHOW entries plus a day-trade entry, for example three names
	 * become four. Otherwise the list is EOTRADE_SHOW when supplied, and is left as it is when
	 * not.
	 */
	protected void appendEoTradeList(String dayTrade) {
		if ("Y".equals(dayTrade)) {
			ArrayList<String> names = new ArrayList<String>();

			String[] showList = tpParameters.getEOTRADE_SHOW();

			int count = 0;

			if (showList != null) {
				count = tpParameters.getEOTRADE_SHOW().length;
				names.addAll(Arrays.asList(tpParameters.getEOTRADE_SHOW()).subList(0, count));
			}

			names.add("當沖");
			count++;

			names.toArray(otradeNames = new String[count]);
		} else if (tpParameters.getEOTRADE_SHOW() != null) {
			otradeNames = new String[tpParameters.getEOTRADE_SHOW().length];
			otradeNames = tpParameters.getEOTRADE_SHOW();
		}
	}

	/**
	 * Configures the best-five ladder. Clicking a ladder price while the type is limit or
	 * stop-limit splits it with getPrice into the integer field and the numerator field. With the
	 * order box option, a touch setting of 2 takes the row's own side and 3 the opposite side.
	 */
	@Override
	public void setBest5View() {
		bestFiveOrderView = (BestFiveOrderView) orderView.findViewById(R.id.BestTen);
		bestFiveOrderView.setStageMode(3);

		bestFiveOrderView.setShowTenPrice(true);
		bestFiveOrderView.setVirtual(false);
		bestFiveOrderView.setIsOrderPage(true);
		bestFiveOrderView.setVisibility(View.VISIBLE);
		bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 20));
		bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
		bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
		bestFiveOrderView.invalidate();
		bestFiveOrderView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {

			@Override
			public void clickBuy(STKItem item, int row, String price) {
				// Clicks are ignored before a quote exists or for market types, since there is no
				// price field to fill.
				if (stockItem == null
						|| !(priceTypeButton.getText().equals("限價") || priceTypeButton.getText().equals("停損限價")))
					return;

				if (TextUtils.isEmpty(price) || price.equals("--"))
					return;

				enablePriceItem(true);

				FractionItem fi = getPrice(stockItem, price);

				// Trailing zeros are stripped, so "101.50" shows as "101.5".
				if (!fi.left.equals("")) {
					BigDecimal bg = new BigDecimal(fi.left);
					bg = bg.stripTrailingZeros();

					priceInput.setText(bg.toPlainString());
				}

				// An empty numerator is written as "0", so the member field is never blank in
				// fraction mode.
				if (!fi.up.equals(""))
					priceMemberEdit.setText(fi.up);
				else
					priceMemberEdit.setText("0");

				if (orderBoxEnabled && orderBox.isEnable(2)) {
					if (orderBox.getTouchBS() == 2) {
						bsGroup.check(R.id.eo_rb_buy);
						orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
					} else if (orderBox.getTouchBS() == 3) {
						bsGroup.check(R.id.eo_rb_sell);
						orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
					}
				}

				priceInput.setSelection(priceInput.getText().length());
			}

			@Override
			public void clickSell(STKItem item, int row, String price) {
				if (stockItem == null
						|| !(priceTypeButton.getText().equals("限價") || priceTypeButton.getText().equals("停損限價")))
					return;

				if (TextUtils.isEmpty(price) || price.equals("--"))
					return;

				FractionItem fi = getPrice(stockItem, price);

				enablePriceItem(true);

				if (!fi.left.equals("")) {
					BigDecimal bg = new BigDecimal(fi.left);
					bg = bg.stripTrailingZeros();

					priceInput.setText(bg.toPlainString());
				}

				if (!fi.up.equals(""))
					priceMemberEdit.setText(fi.up);
				else
					priceMemberEdit.setText("0");

				// Mirror of clickBuy: setting 2 checks sell, setting 3 checks buy.
				if (orderBoxEnabled && orderBox.isEnable(2)) {
					if (orderBox.getTouchBS() == 2) {
						orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
						bsGroup.check(R.id.eo_rb_sell);
					} else if (orderBox.getTouchBS() == 3) {
						bsGroup.check(R.id.eo_rb_buy);
						orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
					}
				}

				priceInput.setSelection(priceInput.getText().length());
			}

		});

	}

	/**
	 * Records the shown month, its code from the view tag and the checked side. When several dates
	 * match the text, the last match sets the index.
	 */
	protected void setDataToSelectItem() {
		if (selectedItem == null) {
			selectedItem = new SelectItem();
		}
		selectedItem.dateText = monthView.getText().toString();

		if (monthView.getTag() != null) {
			selectedItem.idCode = monthView.getTag().toString();
		}

		for (int i = 0; i < dateItems.size(); i++) {
			if (dateItems.get(i).date.equals(selectedItem.dateText)) {
				selectedItem.index = i;
			}
		}

		if (((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).isChecked()) {
			selectedItem.bsFlag = "B";
		} else if (((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).isChecked()) {
			selectedItem.bsFlag = "S";
		}
	}

	/**
	 * Shows the saved month on the UI thread and re-checks the saved side with its background; a
	 * blank side leaves the radio group unchanged.
	 */
	protected void setSelectItemView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				monthView.setText(selectedItem.dateText);
				monthView.setTag(selectedItem.idCode);
				if (selectedItem.bsFlag.equals("B")) {
					((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
					orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
				} else if (selectedItem.bsFlag.equals("S")) {
					((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
					orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
				}
			}
		});
	}

	/**
	 * List adapter for contract months with a buy and a sell button per row. The selection is kept
	 * as row indexes, so recycled rows redraw with the right state. At most one of the two indexes
	 * is set at a time.
	 */
	class CustomAdapter extends BaseAdapter {
		class ViewHolder {
			protected TextView dateView;
			protected DratetoTextView dealView;
			protected Button buyButton;
			protected Button sellButton;
		}

		/**
		 * Rows shown by the adapter; getCount treats null as an empty list.
		 */
		protected ArrayList<FutureListItem> listItems;
		protected LayoutInflater inflater;

		/**
		 * Buttons collected from inflated rows so clearButtonSelection can reset every one of
		 * them.
		 */
		protected ArrayList<Button> buyButtons = new ArrayList<Button>();
		protected ArrayList<Button> sellButtons = new ArrayList<Button>();

		// 多空key值
		protected final int noSelection = -1;
		protected int selectedBuyIndex = noSelection;
		protected int selectedSellIndex = noSelection;

		public CustomAdapter(Activity activity, ArrayList<FutureListItem> data) {
			this.listItems = data;
			inflater = LayoutInflater.from(activity);
		}

		protected void clearButtonSelection() {
			for (int i = 0; i < buyButtons.size(); i++) {
				buyButtons.get(i).setSelected(false);
				buyButtons.get(i).setTextColor(activity.getResources().getColor(R.color.Red_dark));
			}
			for (int i = 0; i < sellButtons.size(); i++) {
				sellButtons.get(i).setSelected(false);
				sellButtons.get(i).setTextColor(activity.getResources().getColor(R.color.Green_dark));
			}
		}

		@Override
		public int getCount() {
			if (listItems == null) {
				return 0;
			}
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are both the row position; rows are looked up in listItems by it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a row. Selection is taken from the stored indexes rather than the
		 * recycled button, so a reused row does not keep another row's highlight.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.eo_date_item, parent, false);
				holder = new ViewHolder();

				holder.dateView = (TextView) convertView.findViewById(R.id.fo_item_date);
				holder.dealView = (DratetoTextView) convertView.findViewById(R.id.fo_item_deal);
				holder.buyButton = (Button) convertView.findViewById(R.id.f_item_rb_buy);
				holder.sellButton = (Button) convertView.findViewById(R.id.f_item_rb_sell);

				convertView.setTag(holder);

				// Buttons are recorded under their first position, and their ids are set to that
				// position.
				if (this.buyButtons.size() <= this.listItems.size()) {
					holder.buyButton.setId(position);
					this.buyButtons.add(position, holder.buyButton);
				}

				if (this.sellButtons.size() <= this.listItems.size()) {
					holder.sellButton.setId(position);
					this.sellButtons.add(position, holder.sellButton);
				}

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == selectedBuyIndex) {
				holder.buyButton.setSelected(true);
			} else {
				holder.buyButton.setSelected(false);
			}

			if (position == selectedSellIndex) {
				holder.sellButton.setSelected(true);
			} else {
				holder.sellButton.setSelected(false);
			}

			holder.dateView.setText(this.listItems.get(position).date);

			String deal = this.listItems.get(position).deal;
			String buy = this.listItems.get(position).cBuy;

			// A temporary STKItem lets the deal view format the price for the row's market type
			// and tags.
			STKItem stkItem = new STKItem();
			stkItem.deal = deal;
			stkItem.cBuy = buy;
			stkItem.yClose = listItems.get(position).yclose;
			stkItem.specialTag = listItems.get(position).specTag;
			stkItem.marketType = listItems.get(position).marketType;

			holder.dealView.setSTKItem(stkItem);
			holder.dealView.setStkItemKey("DEAL");
			holder.dealView.setTextSize(UICalculator.getRatioWidth(activity, 16));
			holder.dealView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			holder.dealView.postInvalidate();

			// Clears every button, highlights this one, records the buy index and writes the row
			// into selectedItem with side "B".
			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearButtonSelection();

					v.setSelected(true);
					((Button) v).setTextColor(Color.WHITE);
					selectedBuyIndex = position;
					selectedSellIndex = noSelection;

					if (selectedItem == null) {
						selectedItem = new SelectItem();
					}

					fillSelectItem(selectedItem, position, listItems.get(position).code, listItems.get(position).date,
							"B");
				}
			});

			// Same as the buy button, with the sell index and side "S".
			holder.sellButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearButtonSelection();

					v.setSelected(true);
					((Button) v).setTextColor(Color.WHITE);
					selectedSellIndex = position;
					selectedBuyIndex = noSelection;

					if (selectedItem == null) {
						selectedItem = new SelectItem();
					}

					fillSelectItem(selectedItem, position, listItems.get(position).code, listItems.get(position).date,
							"S");
				}
			});

			return convertView;
		}
	}

	protected void fillSelectItem(SelectItem selectedItem, int index, String idCode, String dateText, String bsFlag) {
		selectedItem.index = index;
		selectedItem.idCode = idCode;
		selectedItem.dateText = dateText;
		selectedItem.bsFlag = bsFlag;
	}

	/**
	 * Drops the quote, so buttons and ladder clicks that need stockItem do nothing until a new
	 * GETSTK reply arrives.
	 */
	protected void clearPushView() {
		stockItem = null;
	}

	/**
	 * On back, the "e" push channel used by PushStock is released.
	 */
	@Override
	public void doBackFunction() {
		super.doBackFunction();

		PublishTelegram.getInstance().deregister("e");
	}

	/**
	 * Starts an order. With exactly one contract and a quote, EO_Setup may report it as not
	 * tradable ("N") and stop with its message or a default one. Then, guarded by
	 * confirmInProgress, the input is checked, TradeInfo built and the confirmation text written.
	 * With the order box, the dialog appears only when both confirm settings are on; otherwise the
	 * password route runs at once. Without the order box the dialog always appears.
	 */
	@Override
	@SuppressLint("InflateParams")
	public void doConfirm() {
		boolean singleItem = false;

		if (rangeItems != null && rangeItems.size() == 1 && stockItem != null)
			singleItem = true;

		if (singleItem) {
			String[] osfMessage = EO_Setup.getOsfTradeMessage(stockItem);

			if (osfMessage != null) {
				boolean canTrade = osfMessage[0].equals("N") ? false : true;

				if (!canTrade) {
					String msg = osfMessage[1];

					String message = msg == null || msg.equals("") ? ACCInfo.getMessage("ITEM_NOT_TRADABLE") : msg;

					showErrorMessage(message);

					return;
				}
			}
		}

		if (!confirmInProgress) {
			confirmInProgress = true;

			if (!checkInput()) {
				confirmInProgress = false;
				return;
			}

			tradeInfo = buildTradeInfo(orderView);

			contentView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);

			if (tradeInfo.getBS().trim().equals("B"))
				contentView.setBackgroundColor(0xFFFEE2E3);
			else if (tradeInfo.getBS().trim().equals("S"))
				contentView.setBackgroundColor(TradeUtility.getConfirmSellBackground());

			((TextView) contentView.findViewById(com.drateto.trade.R.id.TV_Data)).setTextColor(Color.BLACK);

			bindAccountView(contentView);

			String value = "";

			value += ("交易所：" + marketName + "\n");

			value += ("商品：" + tradeInfo.getText_Stock() + "\n");

			value += ("履約月：" + tradeInfo.getSDate() + "\n");

			value += ("買賣：" + tradeInfo.getText_BS() + "\n");

			value += ("類別：" + priceTypeButton.getText().toString() + "\n");

			// MODE_NONE shows day trade yes or no only when the quote allows it; overseas mode
			// shows the position type.
			if (otradeMode == MODE_NONE) {
				if (dayTradeAllowed) {
					if (dayTradeCheck != null) {
						if (dayTradeCheck.isChecked())
							value += ("當沖：是" + "\n");
						else
							value += ("當沖：否" + "\n");
					}
				}
			} else if (otradeMode == MODE_OVERSEAS_FUTURES) {
				value += ("倉別：" + otradeButton.getText().toString() + "\n");
			}

			// In fraction mode the touch price reads integer, numerator, "/", denominator: ETOUCH1
			// "101", ETOUCH3 "16" and ETOUCH2 "32" give "101 16/32".
			if (touchMode) {
				if (!tradeInfo.getETOUCH1().equals("")) {
					if (!tradeInfo.getETOUCH3().equals("")) {
						value += (ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + " "
								+ tradeInfo.getETOUCH3() + "/" + tradeInfo.getETOUCH2() + "\n");
					} else {
						value += (ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n");
					}
				}
			} else {
				if (!tradeInfo.getETOUCH1().equals("")) {
					value += (ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n");
				}
			}

			value += ("數量：" + tradeInfo.getText_Vol() + "口" + "\n");

			// Market orders show the label only; fraction mode adds "numerator/denominator", as in
			// the touch line.
			if (tradeInfo.getText_Price().equals("市價")) {
				if (tradeInfo.getBS().trim().equals("B"))
					value += ("買價：" + tradeInfo.getText_Price());
				else
					value += ("賣價：" + tradeInfo.getText_Price());
			} else if (touchMode) {
				if (tradeInfo.getBS().trim().equals("B"))
					value += ("買價：" + tradeInfo.getText_Price() + " " + tradeInfo.getEORDERPRICE3() + "/"
							+ tradeInfo.getEORDERPRICE2());
				else
					value += ("賣價：" + tradeInfo.getText_Price() + " " + tradeInfo.getEORDERPRICE3() + "/"
							+ tradeInfo.getEORDERPRICE2());
			} else {
				if (tradeInfo.getBS().trim().equals("B"))
					value += ("買價：" + tradeInfo.getText_Price());
				else
					value += ("賣價：" + tradeInfo.getText_Price());
			}

			((TextView) contentView.findViewById(com.drateto.trade.R.id.TV_Data)).setText(value);

			// The LinearLayout02 block is removed from the confirmation layout before it is shown.
			LinearLayout marketLayout = (LinearLayout) contentView.findViewById(R.id.LinearLayout02);
			((ViewGroup) marketLayout.getParent()).removeView(marketLayout);

			if (orderBoxEnabled) {
				if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
					ComfirmDialog();
				} else {
					// orderReady is set before routing, so this path cannot run twice for one
					// order.
					if (!orderReady) {
						orderReady = true;

						if (orderBox != null && orderBox.isEnable(14)){
							checkOrderPasswordAndSend();
						}
						else {
	 						// When TPWD is 1 and the account uses it for these orders, a stored
	 						// password is used if the HideTradeDialog preference exists, else the
	 						// password dialog opens. Otherwise a non-zero CAPWD opens the CA
	 						// password dialog, or the order is sent directly.
	 						if (TPParameters.getInstance().getTPWD() == 1 &&
								accInfo.isEOUseTPWD()) {

	 							String tag = TPUtil.getSQLiteKey("HideTradeDialog",
	 									userGroup.getMapUserInfo().getID());

	 							if (DB_Utility.getPreference(activity,tag) != null) {
								    byte[] d = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD",
											userGroup.getMapUserInfo().getID()));

								    tradeInfo.setTPpwd(IOUtility.readString(d));

			                        SendOrder();

	 							}
	 							else {
	 		        				TPPWD_Dialog();
	 							}
	        				}
			        		else {
			        			if (TPParameters.getInstance().getCAPWD() != 0)
			        				CAPWD_Dialog();
			        			else
						        	SendOrder();
			        		}
						}
					}
				}
			} else {
				ComfirmDialog();
			}

		} else
			ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
	}

	/**
	 * Copies the screen into a TradeInfo. The price fields depend on the type. Market sends "M"
	 * with text market. Limit sends the typed price, plus the numerator in fraction mode.
	 * Stop-market sends the touch price and "M". Stop-limit sends both prices. The denominator
	 * goes to both ...2 fields. Needs currentEoItem, since it reads MPRICE.
	 */
	protected TradeInfo buildTradeInfo(View view) {
		TradeInfo info = new TradeInfo();

		info.setText_Account(accountTitleView.getText().toString());
		info.setMARK(marketCode);
		info.setStockID(stockId);
		info.setText_Stock(itemView.getText().toString());
		info.setSDate(monthView.getText().toString());

		if (otradeMode == MODE_OVERSEAS_FUTURES) {
			String otrade = otradeButton.getText().toString();

			// The day-trade label sets DAYTRADE "Y". The position code is empty when the quote
			// carries a day-trade flag and the "自動" (auto) value otherwise. Any other label maps
			// through EOTRADE.
			if (otrade.equals("當沖")) {
				info.setDAYTRADE("Y");

				if (currentEoItem != null && currentEoItem.DAYTRADE != null && !currentEoItem.DAYTRADE.equals("")) {
					info.setEOTRADE("");
				} else {
					info.setEOTRADE(tpParameters.getEOTRADE().get("自動"));
				}
			} else {
				info.setDAYTRADE("");
				info.setEOTRADE(tpParameters.getEOTRADE().get(otrade));
			}
		} else if (dayTradeAllowed) {
			if (dayTradeCheck.isChecked()) {
				info.setDAYTRADE("Y");
			} else {
				info.setDAYTRADE("");
			}
		}

		info.setText_BS(bsText);
		info.setBS(bsCode);

		String priceType = priceTypeButton.getText().toString();
		String denominator = currentEoItem.MPRICE;

		String textPrice = "";
		String orderPrice = "";
		String orderPriceMember = "";
		String touchPrice = "";
		String touchPriceMember = "";

		switch (priceType) {
		case "市價":
			orderPrice = "M";
			textPrice = "市價";
			break;

		case "限價":
			textPrice = priceInput.getText().toString().trim();
			orderPrice = priceInput.getText().toString().trim();

			if (touchMode) {
				orderPriceMember = priceMemberEdit.getText().toString().trim();
			}
			break;

		case "停損市價":
			touchPrice = touchPriceEdit.getText().toString().trim();

			if (touchMode) {
				touchPriceMember = touchPriceMemberEdit.getText().toString().trim();
			}

			orderPrice = "M";
			textPrice = "市價";
			break;

		case "停損限價":
			textPrice = priceInput.getText().toString().trim();
			orderPrice = priceInput.getText().toString().trim();

			if (touchMode) {
				orderPriceMember = priceMemberEdit.getText().toString().trim();
				touchPrice = touchPriceEdit.getText().toString().trim();
				touchPriceMember = touchPriceMemberEdit.getText().toString().trim();
			} else {
				touchPrice = touchPriceEdit.getText().toString().trim();
			}
			break;
		}

		info.setText_Price(textPrice);
		info.setEORDERPRICE1(orderPrice);
		info.setEORDERPRICE2(denominator);
		info.setEORDERPRICE3(orderPriceMember);
		info.setETOUCH1(touchPrice);
		info.setETOUCH2(denominator);
		info.setETOUCH3(touchPriceMember);

		// Parsing to int normalises the volume, so "007" is sent as "7".
		info.setText_Vol(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));
		info.setVol(String.valueOf(Integer.parseInt(quantityInput.getText().toString().trim())));

		return info;
	}

	/**
	 * Checks run in order and stop at the first failure: price present, price format, month,
	 * fraction numerator, side, touch price for stop types, volume range, CA certificate, then the
	 * MLS stop rules.
	 */
	protected boolean checkInput() {
		String price = priceInput.getText().toString().trim();
		String priceMember = priceMemberEdit.getText().toString().trim();

		// Fraction mode also needs the numerator.
		if (price.equals("") || (touchMode && (price.equals("") || priceMember.equals("")))) {
			showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		}

		// Only market text or a signed decimal passes.
		if (!price.equals("市價") && !price.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
			showErrorMessage(ACCInfo.getMessage("FO_P_EMPTY"));
			return false;
		}

		String month = monthView.getText().toString().trim();

		if (month.equals("") || month.equals("--")) {
			showErrorMessage(ACCInfo.getMessage("GO_DATESET_ERROR"));
			return false;
		}

		// checkOrderPrice also checks the numerator against the denominator in fraction mode.
		if (!checkOrderPrice(price, priceMember)) {
			return false;
		}

		bsCode = "";

		if (bsGroup.getCheckedRadioButtonId() == R.id.eo_rb_buy) {
			bsCode = "B";
			bsText = "買進";
		} else if (bsGroup.getCheckedRadioButtonId() == R.id.eo_rb_sell) {
			bsCode = "S";
			bsText = "賣出";
		}

		// No checked side leaves bsCode empty and stops here.
		if (bsCode.equals("") || bsCode.equals("--")) {
			showErrorMessage("請選擇買賣別!!");
			return false;
		}

		String priceType = priceTypeButton.getText().toString();

		// Stop types need a touch price.
		if ((priceType.equals("停損限價") || priceType.equals("停損市價"))
				&& touchPriceEdit.getText().toString().trim().equals("")) {
			showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		}

		String volume = quantityInput.getText().toString().trim();
		String orderLimit = ACCInfo.getMessage("EO_ORDER_LIMIT");

		if (volume.equals("") || Integer.parseInt(volume) < 1) {
			showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		}

		// Upper bound comes from EO_ORDER_LIMIT. replaceFirst takes a regex, so "[0]" replaces the
		// first "0" character of the message with the limit.
		if (Integer.parseInt(volume) > Integer.parseInt(orderLimit)) {
			showErrorMessage(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]",
					String.valueOf(orderLimit)));
			return false;
		}

		boolean isValid = true;

		// When the account needs a certificate and none is stored, the REDIRECT_CAAPPLY finance
		// item set to "Y" starts a CA status check; otherwise a download dialog opens. isValid is
		// then false, so checkInput returns false after the MLS checks.
		if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
			isValid = CertificateUtility.checkCertSerialExit(activity, prodId, userInfo.getID());

			if (!isValid) {
				String redirectCaApply;

				if (TradeLib.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
					redirectCaApply = ((String[]) TradeLib.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
				} else {
					redirectCaApply = null;
				}

				if (redirectCaApply != null && redirectCaApply.equals("Y")) {
					TPLoginInfo loginInfo = new TPLoginInfo();
					loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
					loginInfo.TimeMargin = CommonUtility.getMargin();
					loginInfo.PhoneModel = PhoneInfo.model;
					loginInfo.PhoneIMEI = PhoneInfo.imei;

					new TPLoginCallback(TradeLib.TLHelper, loginInfo, TradeLib.fingerTouchHelper)
							.checkCAStatus();
				} else {
					showDownloadCADialog();
				}
			}
		}

		// MLS stop rules compare with the deal price, or with yesterday's close when deal is empty
		// or "0". A buy needs touch at or above that reference, and a stop-limit price at or above
		// the touch. A sell needs the reverse. With deal 100, a buy touch of 99 fails with MSG1.
		if (accInfo.getTPProdID().toUpperCase().equals("MLS")
				&& (priceType.equals("停損限價") || priceType.equals("停損市價"))) {
			if (bsCode.equals("B")) {
				String touchPriceValue = getTPRICE();
				String deal = stockItem.deal;
				String reference = deal == null || deal.equals("") || stockItem.deal.equals("0") ? stockItem.yClose
						: deal;

				if (!(Double.parseDouble(touchPriceValue) >= Double.parseDouble(reference))) {
					showErrorMessage(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
					return false;
				}

				if (priceType.equals("停損限價") && Double.parseDouble(getPRICE()) < Double.parseDouble(getTPRICE())) {
					showErrorMessage(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
					return false;
				}
			} else if (bsCode.equals("S")) {
				String touchPriceValue = getTPRICE();
				String deal = stockItem.deal;
				String reference = deal == null || deal.equals("") || stockItem.deal.equals("0") ? stockItem.yClose
						: deal;

				if (!(Double.parseDouble(touchPriceValue) <= Double.parseDouble(reference))) {
					showErrorMessage(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
					return false;
				}

				if (priceType.equals("停損限價") && Double.parseDouble(getPRICE()) > Double.parseDouble(getTPRICE())) {
					showErrorMessage(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
					return false;
				}
			}
		}

		return isValid;
	}

	/**
	 * Returns false without a message for an empty price, or an empty numerator in fraction mode.
	 * In fraction mode the numerator must match OSF_ORDER_PRICE_RESTRICT1 and be below the quote
	 * denominator with trailing zeros trimmed. For a denominator of 32, 31 passes and 32 fails.
	 */
	public boolean checkOrderPrice(String price, String priceMember) {
		if (TextUtils.isEmpty(price) || (touchMode && TextUtils.isEmpty(priceMember))) {
			return false;
		}

		if (!priceValidateAndToastMessage(price)) {
			return false;
		}

		if (touchMode) {
			String denominator = TradeUtility.trimTailZero(stockItem.cBuy);

			BigDecimal member = new BigDecimal(priceMember);
			BigDecimal limit = new BigDecimal(denominator);

			if (!priceMember.matches(RegularEx.OSF_ORDER_PRICE_RESTRICT1) || member.compareTo(limit) >= 0) {
				showErrorMessage(ACCInfo.getMessage("OSF_P_FORMAT_ERROR3"));
				return false;
			}
		}

		return true;
	}

	/**
	 * Enables or disables the price step buttons; market types disable them since there is no
	 * number to step.
	 */
	protected void enablePriceItem(boolean enable) {
		if (enable) {
			orderView.findViewById(R.id.eo_btn_price_add).setEnabled(true);
			orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(true);
		} else {
			orderView.findViewById(R.id.eo_btn_price_add).setEnabled(false);
			orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(false);
		}
	}

	/**
	 * Finds the list index of an item id. An id not in the list has its contract suffix removed
	 * and is tried again: "FF.IF" ids lose five characters, ids longer than six lose six, so
	 * "GCH24.IF" becomes "GC". The last match wins, and 0 is returned when none matches.
	 */
	protected int GetItemSelect(String tempID) {
		String ItemValue = "";

		for (int i = 0; i < itemList.ITEMID.length; i++) {
			if (itemList.ITEMID[i].equals(tempID))
				ItemValue = itemList.ITEMNAME[i];
		}

		if (ItemValue.equals("")) {
			if (tempID.contains("FF.IF")) {
				tempID = tempID.substring(0, tempID.length() - 5);
			} else if (tempID.length() > 6) {
				tempID = tempID.substring(0, tempID.length() - 6);
			}
		}

		int tempIndex = 0;

		for (int i = 0; i < itemList.ITEMID.length; i++) {
			if (itemList.ITEMID[i].equals(tempID))
				tempIndex = i;
		}

		return tempIndex;
	}

	/**
	 * Sets the type first so SetPriceView lays out the fields, then writes the saved prices over
	 * its defaults, then blanks them so they apply once.
	 */
	protected void restoreSavedOrder() {
		priceTypeButton.setText(savedPriceType);

		SetPriceView();

		priceInput.setText(savedOrderPrice);
		touchPriceEdit.setText(savedTouchPrice);

		savedPriceType = "";
		savedOrderPrice = "";
		savedTouchPrice = "";
	}

	/**
	 * Clears both confirm guards. Without countdown it also lifts the restricted flag and ends a
	 * close-only session: clearAfterStock is set and the first exchange reloads.
	 */
	@Override
	protected void restoreConfirmButton(boolean shouldCountDown) {
		super.restoreConfirmButton(shouldCountDown);
		confirmInProgress = false;
		orderReady = false;

		if (!shouldCountDown) {
			restrictedProduct = false;
			
			if (onlyClosePosition) {
				onlyClosePosition = false;
				clearAfterStock = true;
				
				marketIndex = 0;
				
				initMarket();
			}
		}
	}

	/**
	 * Shows the denominator within a seventh of the screen width; one longer than two characters
	 * uses the smaller text size.
	 */
	protected void setMpriceText(TextView view) {
		if (currentEoItem != null && currentEoItem.MPRICE != null) {
			if (currentEoItem.MPRICE.length() > 2) {
				UICalculator.setAutoText(view, currentEoItem.MPRICE, (int) UICalculator.getWidth(activity) * 1 / 7,
						(int) UICalculator.getRatioWidth(activity, 10));
			} else {
				UICalculator.setAutoText(view, currentEoItem.MPRICE, (int) UICalculator.getWidth(activity) * 1 / 7,
						(int) UICalculator.getRatioWidth(activity, 16));
			}
		}
	}

	/**
	 * Registers the code on the "e" push channel and adds the observer once.
	 */
	protected void PushStock(String code) {
		PublishTelegram.getInstance().register("e", code);

		if (!NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().addObserver(pushObserver);
		}
	}

	/**
	 * Only pushes for the current quote are merged; ticks are rescaled, then ticks and best-five
	 * refresh through the handler.
	 */
	@Override
	public void pushStockData(STKItem item) {
		if (stockItem != null && stockItem.code.equals(item.code)) {
			STKItemUtility.updateItem(stockItem, item);

			CalculateTickRate();
			
			onTickListUpdated(stockItem.tick);

			dataHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * Ticks go through message 99, so updateTickData runs on the handler's thread.
	 */
	@Override
	protected void onTickListUpdated(ArrayList<String[]> tick) {
		Message message = new Message();
		message.what = 99;
		message.obj = tick;
		dataHandler.sendMessage(message);
	}

	/**
	 * Refreshes the best-five ladder only when a quote and the ladder both exist.
	 */
	protected void runPushData() {
		if (this.stockItem != null) {
			if (bestFiveOrderView != null) {
				setupBestFiveView();
			}
		}
	}

	/**
	 * Signs the order for accounts that need a certificate, after the customization hook declines.
	 * With a RAWEO template, raw data is built from it, filled with certificate serial, CN and OU,
	 * and signed, as PKCS7 when P7 is 1. Without one, a RawDataObj of account and order fields is
	 * turned into raw data and its first element is signed. A signing exception clears orderReady
	 * and sets signFailed, which SendTPCommand reports.
	 */
	@Override
	public void RunSignData() {
		if (customizationRawDataAndSignCA())
			return;

		if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
			if (TPParameters.getInstance().getRAWEO() != null) {
				String Rawdata = buildRawData(3, TPParameters.getInstance().getRAWEO());

				@SuppressWarnings("unused")
				Base64 base64 = new Base64();

				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, prodId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, prodId, userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId, userGroup.getMapUserInfo().getID()));

				boolean isP7 = TPParameters.getInstance().getP7() == 1 ? true : false;
				Rawdata = TradeHelper.setupRawDataFromString(tradeInfo, Rawdata);

				FS_DB_Utility.setOldGCCAbyID(activity, prodId, userInfo.getID());

				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, prodId, userInfo.getID(), Rawdata, isP7));
				} catch (Exception e) {
					orderReady = false;
					signFailed = true;
				}
			} else {
				RawDataObj obj = new RawDataObj();

				obj.setAccount_type(userInfo.getSelectECUserDetailInfo().getTYPE());
				obj.setAccount_BID(userInfo.getSelectECUserDetailInfo().getBID());
				obj.setAccount_AC(userInfo.getSelectECUserDetailInfo().getAC());
				obj.setAccount_ID(userInfo.getID());
				obj.setAccount_ip(userInfo.getIP());

				obj.setFo_Item(tradeInfo.getStockID());
				obj.setFo_Date1(tradeInfo.getSDate());

				obj.setFo_Vol(tradeInfo.getVol());
				obj.setFo_BS1(tradeInfo.getBS());

				obj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));

				// MLS adds price, touch and type fields with kind "2". A date like "202403W2"
				// splits at "W": the date becomes "202403" and the item becomes the stock id with
				// every "T" removed plus "2".
				if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {
					obj.setFo_PriceType(priceTypeButton.getText().toString());// 類別
					obj.setDAYTRADE(tradeInfo.getDAYTRADE());

					obj.setAccount_PW(userInfo.getPWD());
					obj.setMarket(tradeInfo.getMARK());
					obj.setPRICE(tradeInfo.getEORDERPRICE1());
					obj.setPRICE_M(tradeInfo.getEORDERPRICE2());
					obj.setPRICE_S(tradeInfo.getEORDERPRICE3());
					obj.setTOUCH_PRICE(tradeInfo.getETOUCH1());
					obj.setTOUCH_PRICE_M(tradeInfo.getETOUCH2());
					obj.setTOUCH_PRICE_S(tradeInfo.getETOUCH3());
					obj.setFo_Kind("2");
					String[] itemInfo = tradeInfo.getSDate().split("W");
					obj.setFo_Date1(itemInfo[0]);
					if (itemInfo.length > 1)
						obj.setFo_Item(tradeInfo.getStockID().replace("T", "") + itemInfo[1]);
				}
				RawDataExceptions.raw_data = obj;
				String[] Rawdata = RawDataExceptions.getRawData(getContext(), prodId,
						"11", CommonUtility.getMargin());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, prodId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, prodId, userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId, userGroup.getMapUserInfo().getID()));

				Rawdata[0] = TradeHelper.setupRawData(tradeInfo, Rawdata);

				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity,
							prodId,
							userInfo.getID(),
							Rawdata[0], tpParameters.getP7() == 1 ? true : false));
				} catch (Exception e) {
					orderReady = false;
					signFailed = true;
				}
			}
		}
	}

	/**
	 * Shows progress and disables confirm before signing. An empty user password stops with a
	 * toast and a countdown restore; otherwise the telegram is sent.
	 */
	@Override
	public void SendOrder() {
		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));

		confirmButton.setEnabled(false);

		RunSignData();

		if (userInfo.getPWD().equals("")) {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			restoreConfirmButton(true);

			stopProgressDialog();
		} else {
			SendTPCommand();
		}

	}

	/**
	 * An empty user key is taken from the first user. The order goes out only while orderReady is
	 * set and the volume is non-empty. Otherwise the signing message, when signing failed, or the
	 * generic failure is shown and confirm is restored.
	 */
	protected void SendTPCommand() {
		if (TextUtils.isEmpty(userInfo.getKEY())) {
			userInfo.setKEY(userGroup.getUser(0).getKEY());
		}

		if (orderReady && !tradeInfo.getVol().equals("")) {

			String tpData = TPTelegram.doEOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei,
					CommonUtility.getMargin(), "G:" + prodId);
			// Volume is blanked once the telegram is built, so a repeated call with this TradeInfo
			// takes the failure branch.
			tradeInfo.setVol("");

			requestSerial = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tpData, this);

		} else {
			String msg = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString(
					"ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");

			if (signFailed) {
				signFailed = false;
				msg = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString(
						"ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
			}

			showErrorMessage(msg);

			restoreConfirmButton(true);
			stopProgressDialog();
		}
	}

	/**
	 * On connect (status 0) to the quote server for the saved code, the quote is re-requested. A
	 * waiting download restarts, and the pending month is shown. On connect to the push server, a
	 * valid quote with permission is resubscribed while "E" is connected. A disconnect of "E" or
	 * "e" resets both connection flags.
	 */
	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status) {
		PublishTelegram pubHelper = PublishTelegram.getInstance();

		if (status.status == 0) {
			if (status.serverName.equals(pubHelper.getServerName(savedIdCode, true))) {
				dialogShowing = true;

				if (!TextUtils.isEmpty(selectedIdCode)) {
					dataHandler.sendEmptyMessage(4);
				}

				if (reloadOnConnect) {
					reloadOnConnect = false;

					initHandler.sendEmptyMessage(0);

					if (!pendingMonth.equals("")) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								monthView.setText(pendingMonth);
							}
						});
					}
				}
			} else if (status.serverName.equals(pubHelper.getServerName(savedIdCode, false))) {
				pending = true;

				boolean push = NetworkManager.getInstance().isConnect("E");

				if (stockItem != null && TextUtils.isEmpty(stockItem.error) && push) {
					if (hasQuotePermission)
						dataHandler.sendEmptyMessage(6);
				}
			}

			if (dialogShowing && pending) {
				dialogShowing = false;
				pending = false;
			}
		} else if (status.status == 1) {
			if (status.serverName.equals("E") || status.serverName.equals("e")) {
				dialogShowing = false;
				pending = false;
			}

		}

	}

	/**
	 * Applies a quote: price types from OTYPE, price layout, best-five ladder, then day trade,
	 * which an I_E1 of "N" disallows and hides.
	 */
	protected void UpdateItemData() {
		if (stockItem != null) {
			SetPRICETYPE();

			SetAddMPRICE();

			runPushData();

			dayTradeAllowed = true;

			if (stockItem != null) {

				if (stockItem.specialTag.containsKey("I_E1")) {
					String DayTradeFlag = (String) stockItem.specialTag.get("I_E1");
					if (DayTradeFlag != null && DayTradeFlag.equals("N")) {
						if (orderView.findViewById(R.id.cb_daytrade) != null)
							orderView.findViewById(R.id.cb_daytrade).setVisibility(View.INVISIBLE);

						dayTradeAllowed = false;
					}
				}
			}
		}
	}

	/**
	 * Maps OTYPE codes to labels, so "LMT,MKT" becomes limit and market in that order; unknown
	 * codes keep their raw text. Without OTYPE the default four types are used.
	 */
	protected void SetPRICETYPE() {
		if (currentEoItem != null) {

			if (currentEoItem.OTYPE != null) {
				String[] TempOTYPE = currentEoItem.OTYPE.split(",");

				for (int i = 0; i < TempOTYPE.length; i++) {
					switch (TempOTYPE[i]) {
					case "MKT":
						TempOTYPE[i] = "市價";
						break;
					case "LMT":
						TempOTYPE[i] = "限價";
						break;
					case "STP":
						TempOTYPE[i] = "停損市價";
						break;
					case "STL":
						TempOTYPE[i] = "停損限價";
						break;
					}
				}

				priceTypeNames = TempOTYPE;
				return;
			}
		}
		priceTypeNames = defaultPriceTypes;
	}

	/**
	 * Multiplies tick columns 1 to 3 by the I_E3 rate. A row is changed only when the scaled
	 * column 1 is at or below the day's high. With rate 0.5, a row starting "200" becomes "100"
	 * when the high is at least 100.
	 */
	protected void CalculateTickRate() {
		if (stockItem != null && stockItem.tick != null && stockItem.tick.size() != 0) {
			String rate = stockItem.specialTag.getString("I_E3");

			@SuppressWarnings("unchecked")
			ArrayList<String[]> tempTick = (ArrayList<String[]>) stockItem.tick.clone();

			for (int i = 0; i < stockItem.tick.size(); i++) {
				String LO = MathUtility.mul(rate, tempTick.get(i)[1]);

				if (Double.parseDouble(stockItem.hi) >= Double.parseDouble(LO)) {
					stockItem.tick.get(i)[1] = MathUtility.mulPlain(rate, tempTick.get(i)[1]);
					stockItem.tick.get(i)[2] = MathUtility.mulPlain(rate, tempTick.get(i)[2]);
					stockItem.tick.get(i)[3] = MathUtility.mulPlain(rate, tempTick.get(i)[3]);
				}
			}
		}
	}

	/**
	 * Lays out price fields after a quote. For decimal denominators, limit takes a saved price
	 * once or the quote default unless useSavedPrice, and stop types fill the touch price and hide
	 * its numerator. For fractional ones, integer and numerator come from the quote's DEAL split.
	 * Without a quote the member and touch rows are hidden.
	 */
	protected void SetAddMPRICE() {
		String PriceType = "";

		if (priceTypeNames != null) {
			PriceType = priceTypeButton.getText().toString();
		}

		LinearLayout priceLocationLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);

		LinearLayout touchPriceLocationLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);

		LinearLayout priceSpaceLocationLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_space);

		if (currentEoItem != null) {
			if (!CommonUtility.isShowFractionNumber(currentEoItem.MPRICE)) {
				touchMode = false;

				switch (PriceType) {
				case "限價":
				case "市價":
					if (PriceType.equals("限價")) {
						priceInput.setEnabled(true);
						// A price the user already typed is kept when useSavedPrice is set.
						if (!useSavedPrice) {
							if (!TextUtils.isEmpty(savedOrderPriceValue)) {
								priceInput.setText(savedOrderPriceValue);
								savedOrderPriceValue = "";
							} else {
								priceInput.setText(hasQuotePermission ? currentEoItem.PRICE : "");
							}
						}
					} else {
						priceInput.setEnabled(false);
						priceInput.setText("市價");
					}
					
					touchPriceLocationLayout.setVisibility(View.GONE);

					priceLocationLayout.setVisibility(View.GONE);

					break;

				case "停損市價":
				case "停損限價":
					if (PriceType.equals("停損限價")) {
						priceInput.setEnabled(true);
						
						if (hasQuotePermission) {
							priceInput.setText(currentEoItem.PRICE);
						} else {
							priceInput.setText("");
						}
					} else {
						priceInput.setEnabled(false);
						priceInput.setText("市價");
					}

					touchPriceLocationLayout.setVisibility(View.VISIBLE);
					
					if (hasQuotePermission) {
						touchPriceEdit.setText(currentEoItem.PRICE);
					} else {
						touchPriceEdit.setText("");
					}

					((LinearLayout) touchPriceMemberEdit.getParent()).setVisibility(View.INVISIBLE);

					priceLocationLayout.setVisibility(View.GONE);

					priceSpaceLocationLayout.setVisibility(View.VISIBLE);

					break;
				}
			} else {
				// getDratetoTextViewValue part 1 is the numerator, used for the member field.
				touchMode = true;

				String Mprices = getDratetoTextViewValue(1, stockItem, "DEAL");

				switch (PriceType) {
				case "限價":
					priceInput.setEnabled(true);
					priceLocationLayout.setVisibility(View.VISIBLE);
					touchPriceLocationLayout.setVisibility(View.GONE);

					priceSpaceLocationLayout.setVisibility(View.GONE);

					if (hasQuotePermission) {
						String price = getDratetoTextViewValue(0, stockItem, "DEAL");
						priceInput.setText(price);
						setMpriceText((TextView) orderView.findViewById(R.id.eo_tv_price_member));
						priceMemberEdit.setText(Mprices);
					} else {
						priceInput.setText("");
						setMpriceText((TextView) orderView.findViewById(R.id.eo_tv_price_member));
						priceMemberEdit.setText("");
					}

					break;

				case "市價":
					priceInput.setText("市價");
					priceInput.setEnabled(false);

					priceLocationLayout.setVisibility(View.GONE);
					touchPriceLocationLayout.setVisibility(View.GONE);
					priceSpaceLocationLayout.setVisibility(View.VISIBLE);

					break;

				case "停損市價":
					priceInput.setText("市價");
					priceInput.setEnabled(false);

					priceLocationLayout.setVisibility(View.GONE);
					touchPriceLocationLayout.setVisibility(View.VISIBLE);

					String price = getDratetoTextViewValue(0, stockItem, "DEAL");
					touchPriceEdit.setText(price);

					// The touch numerator is taken from the formatted default price.
					FuturesNumberView fractionNumberView = new FuturesNumberView(activity.getBaseContext());
					fractionNumberView.setText(FinanceFormat.formatOSFPrice(activity, currentEoItem.PRICE,
							currentEoItem.MPRICE));
					touchPriceMemberEdit.setText(fractionNumberView.getNumeratorString());

					setMpriceText((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member));
					break;

				case "停損限價":
					priceInput.setEnabled(true);
					String priceValue = getDratetoTextViewValue(0, stockItem, "DEAL");
					if (hasQuotePermission) {
						priceInput.setText(priceValue);
					} else {
						priceInput.setText("");
					}

					priceLocationLayout.setVisibility(View.VISIBLE);
					if (hasQuotePermission) {
						priceMemberEdit.setText(Mprices);
					} else {
						priceMemberEdit.setText("");
					}

					priceSpaceLocationLayout.setVisibility(View.GONE);

					touchPriceLocationLayout.setVisibility(View.VISIBLE);
					String price2 = getDratetoTextViewValue(0, stockItem, "DEAL");
					if (hasQuotePermission) {
						touchPriceEdit.setText(price2);
					} else {
						touchPriceEdit.setText("");
					}
					touchPriceMemberEdit.setText("0");

					setMpriceText((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member));

					break;
				}
			}
		} else {
			((LinearLayout) priceMemberEdit.getParent()).setVisibility(View.GONE);
			((LinearLayout) touchPriceEdit.getParent()).setVisibility(View.GONE);
			((LinearLayout) touchPriceMemberEdit.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Lays out price fields after a type change. A denominator of exactly "1" uses plain decimal
	 * prices. Other denominators use fraction mode: the integer part is PRICE cut at ".", so
	 * "101.5" gives "101", and getMPRICE gives the numerator. Touch numerators start at "0".
	 * Without a quote only the plain price row shows.
	 */
	protected void SetPriceView() {
		String PriceType = "";

		if (priceTypeNames != null)
			PriceType = priceTypeButton.getText().toString();

		LinearLayout priceLocationLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);

		LinearLayout priceSpaceLocationLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_space);

		LinearLayout touchPriceLocationLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);

		LinearLayout touchPriceMemberLocationLayout = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_touch_price_member);

		LinearLayout touchPriceSpaceLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_space);

		if (currentEoItem != null) {
			if (currentEoItem.MPRICE.equals("1")) {
				touchMode = false;
				switch (PriceType) {
				case "限價":
				case "市價":
					if (PriceType.equals("限價")) {

						StringBuffer tempPrice = new StringBuffer("");
						if (currentEoItem != null)
							tempPrice.append(currentEoItem.PRICE);

						setPriceText(false, hasQuotePermission ? tempPrice : "");
						enablePriceItem(true);
					} else {
						setPriceText(true, new StringBuffer("市價"));
						enablePriceItem(false);
					}
					touchPriceLocationLayout.setVisibility(View.GONE);
					priceLocationLayout.setVisibility(View.GONE);
					priceSpaceLocationLayout.setVisibility(View.VISIBLE);
					break;

				case "停損市價":
				case "停損限價":
					if (PriceType.equals("停損限價")) {

						StringBuffer tempPrice = new StringBuffer("");
						if (currentEoItem != null) {
							tempPrice.append(currentEoItem.PRICE);

							if (hasQuotePermission) {
								touchPriceEdit.setText(currentEoItem.PRICE);
							} else {
								touchPriceEdit.setText("");
							}
						}

						setPriceText(false, hasQuotePermission ? tempPrice : "");
						enablePriceItem(true);
					} else {
						setPriceText(true, new StringBuffer("市價"));

						if (hasQuotePermission && currentEoItem != null) {
							touchPriceEdit.setText(currentEoItem.PRICE);
						} else {
							touchPriceEdit.setText("");
						}

						enablePriceItem(false);
					}

					touchPriceLocationLayout.setVisibility(View.VISIBLE);
					touchPriceMemberLocationLayout.setVisibility(View.GONE);
					touchPriceSpaceLayout.setVisibility(View.VISIBLE);
					break;
				}

			} else {
				touchMode = true;
				String Mprices = getMPRICE(currentEoItem.PRICE, currentEoItem.MPRICE);

				switch (PriceType) {
				case "限價":
					StringBuffer tempPrice = new StringBuffer("");

					if (currentEoItem.PRICE.contains(".")) {
						String price = currentEoItem.PRICE;
						tempPrice.append(price.substring(0, price.indexOf(".")));
					} else
						tempPrice.append(currentEoItem.PRICE);

					setPriceText(false, hasQuotePermission ? tempPrice : "");

					enablePriceItem(true);

					priceLocationLayout.setVisibility(View.VISIBLE);

					setMpriceText((TextView) orderView.findViewById(R.id.eo_tv_price_member));

					priceMemberEdit.setText(Mprices);

					priceSpaceLocationLayout.setVisibility(View.GONE);

					touchPriceLocationLayout.setVisibility(View.GONE);
					break;

				case "市價":
					setPriceText(true, new StringBuffer("市價"));

					enablePriceItem(false);

					priceLocationLayout.setVisibility(View.GONE);

					touchPriceLocationLayout.setVisibility(View.GONE);

					priceSpaceLocationLayout.setVisibility(View.VISIBLE);
					break;

				case "停損市價":
					setPriceText(true, new StringBuffer("市價"));

					enablePriceItem(false);

					priceLocationLayout.setVisibility(View.GONE);
					priceSpaceLocationLayout.setVisibility(View.VISIBLE);
					touchPriceLocationLayout.setVisibility(View.VISIBLE);

					if (hasQuotePermission) {
						if (currentEoItem.PRICE.contains(".")) {
							String price = currentEoItem.PRICE;
							touchPriceEdit.setText(price.substring(0, price.indexOf(".")));
						} else
							touchPriceEdit.setText(currentEoItem.PRICE);
					} else {
						touchPriceEdit.setText("");
					}

					touchPriceMemberLocationLayout.setVisibility(View.VISIBLE);
					touchPriceSpaceLayout.setVisibility(View.GONE);
					touchPriceMemberEdit.setText("0");

					setMpriceText((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member));
					break;

				case "停損限價":
					StringBuffer touchTempPrice = new StringBuffer("");
					if (currentEoItem.PRICE.contains(".")) {
						String price = currentEoItem.PRICE;
						touchTempPrice.append(price.substring(0, price.indexOf(".")));
					} else
						touchTempPrice.append(currentEoItem.PRICE);

					setPriceText(false, hasQuotePermission ? touchTempPrice : "");
					enablePriceItem(true);

					priceSpaceLocationLayout.setVisibility(View.GONE);
					priceLocationLayout.setVisibility(View.VISIBLE);

					priceMemberEdit.setText(Mprices);
					touchPriceLocationLayout.setVisibility(View.VISIBLE);

					if (hasQuotePermission) {
						if (currentEoItem.PRICE.contains(".")) {
							String price = currentEoItem.PRICE;
							touchPriceEdit.setText(price.substring(0, price.indexOf(".")));
						} else
							touchPriceEdit.setText(currentEoItem.PRICE);
					} else {
						touchPriceEdit.setText("");
					}

					touchPriceMemberLocationLayout.setVisibility(View.VISIBLE);
					touchPriceSpaceLayout.setVisibility(View.GONE);
					touchPriceMemberEdit.setText("0");

					setMpriceText((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member));

					break;
				}
			}
		} else {
			touchPriceLocationLayout.setVisibility(View.GONE);
			priceLocationLayout.setVisibility(View.GONE);
			priceSpaceLocationLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void SetupPrePrice() {
		priceInput.getText().toString();
	}

	/**
	 * Shows progress and sends a GETSTK telegram for the contract; callback applies the reply.
	 */
	protected void getStockData(String StockID) {
		showProgressDialog("商品價格資料查詢中...");
		Logger.debug("EoTradeFuture::getStockData() == SelectID : " + selectedIdCode);
		String telegram = FunctionTelegram.getInstance().getEOSTK(StockID);
		requestSerial = PublishTelegram.getInstance().send("E", telegram, this);
	}

	/**
	 * Without quote permission the numerator is empty. Otherwise TradeUtility.getNumerator
	 * computes it. If that throws, the integer part is written to the price field and a numerator
	 * is derived from the fractional part with converLong and a division by 10000.
	 */
	protected String getMPRICE(String price, String mprice) {
		if (!hasQuotePermission) {
			return "";
		}

		String numerator;

		try {
			numerator = TradeUtility.getNumerator(price, mprice);
		} catch (Exception e) {
			e.printStackTrace();

			String priceText = String.valueOf(price);
			String[] parts = priceText.split("[.]");

			priceInput.setText(parts[0]);

			String result = FinanceFormat.converString((FinanceFormat.converLong(priceText)
					- FinanceFormat.converLong(parts[0])) * FinanceFormat.converLong(mprice) / 10000L);

			if (result.contains(".")) {
				numerator = tradeUtility.formatStringFloat(0, result).substring(0, result.indexOf("."));
			} else {
				numerator = tradeUtility.formatStringFloat(0, result);
			}

			if (numerator.matches("^\\d+\\.[0]+$")) {
				numerator = numerator.substring(0, numerator.indexOf("."));
			}
		}

		return numerator;
	}

	/**
	 * Part 0 is the integer, 1 the numerator and 2 the denominator of the quote's fraction for
	 * key; empty becomes "0".
	 */
	protected String getDratetoTextViewValue(int part, STKItem item, String key) {
		FractionItem fractionInfo = STKItemUtility.getFractionInfo(key, item);

		String value;

		if (part == 0) {
			value = fractionInfo.left;
		} else if (part == 1) {
			value = fractionInfo.up;
		} else if (part == 2) {
			value = fractionInfo.down;
		} else {
			value = "";
		}

		return value.equals("") ? "0" : value;
	}

	/**
	 * In fraction mode the order price is integer plus numerator over denominator: "101" with 16
	 * over 32 gives 101.5.
	 */
	protected String getPRICE() {
		String price = priceInput.getText().toString().trim();

		if (touchMode) {
			String denominator = currentEoItem.MPRICE;
			String member = priceMemberEdit.getText().toString().trim();
			price = tradeUtility.Math_BigDecimal("+", price,
					String.valueOf(Double.parseDouble(member) / Double.parseDouble(denominator)));
		}

		return price;
	}

	/**
	 * Same as getPRICE for the touch price fields.
	 */
	protected String getTPRICE() {
		String price = touchPriceEdit.getText().toString().trim();

		if (touchMode) {
			String denominator = currentEoItem.MPRICE;
			String member = touchPriceMemberEdit.getText().toString().trim();
			price = tradeUtility.Math_BigDecimal("+", price,
					String.valueOf(Double.parseDouble(member) / Double.parseDouble(denominator)));
		}

		return price;
	}

	/**
	 * Same sum as getPRICE, computed with MathUtility for tick stepping.
	 */
	protected String getPriceValue() {
		String price = priceInput.getText().toString();

		return touchMode ? MathUtility.add(priceInput.getText().toString(),
				MathUtility.div(priceMemberEdit.getText().toString(), currentEoItem.MPRICE)) : price;
	}

	/**
	 * Splits a decimal into integer part and numerator. For "101.5" with cBuy 32: scale 1, so 5 ×
	 * 32 / 10 = 16, giving left "101" and up "16". The integer part is rounded down, so "-0.5"
	 * gives left "-1" and up "16". The
	 * division rounds down to 3 places. A NumberFormatException returns empty parts.
	 */
	protected FractionItem getPrice(STKItem item, String left) {
		FractionItem fraction = new FractionItem();

		if (left.equals("")) {
			return fraction;
		}

		if (CommonUtility.isShowFractionNumber(currentEoItem.MPRICE)) {
			try {
				BigDecimal decimal = new BigDecimal(left);
				String plain = decimal.toPlainString();

				if (decimal.scale() > 0) {
					BigDecimal integer = decimal.setScale(0, BigDecimal.ROUND_FLOOR);
					String integerPart = integer.toPlainString();
					String fractionPlain = decimal.subtract(integer).toPlainString();
					String decimalPart = fractionPlain.substring(fractionPlain.length() - decimal.scale(),
							fractionPlain.length());
					String numerator = new BigDecimal(decimalPart).multiply(new BigDecimal(item.cBuy))
							.divide(new BigDecimal(10).pow(decimal.scale()), 3, BigDecimal.ROUND_DOWN)
							.stripTrailingZeros().toPlainString();

					fraction.left = integerPart;
					fraction.up = numerator;
				} else {
					fraction.left = plain;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			fraction.left = left;
		}

		return fraction;
	}

	/**
	 * Without tick info for the price, a toast is shown and the price is returned unchanged.
	 * Otherwise the price moves one tick in the direction of priceBoundaryMode (1 up, else down),
	 * and a failure leaves it as it was.
	 */
	protected String masurePrice(String price) {
		if (!TextUtils.isEmpty(price) && stockItem != null) {
			if (TickInfoUtil.getInstance().getTickInfo(stockItem.code, stockItem.marketType, stockItem.type,
					price) == null) {
				ToastUtility.showMessage(activity, "目前價位查無商品跳動點。");
				return price;
			}

			try {
				TradeUtility.getInstance();
				price = TradeUtility.getNextTickPrice(price, stockItem,
						priceBoundaryMode == 1 ? TradeUtility.PriceChangeType.increase
								: TradeUtility.PriceChangeType.decrease);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return price;
	}

	/**
	 * In fraction mode the combined price is stepped, the integer part goes to the price field and
	 * the numerator is recomputed from the result and MPRICE. Otherwise the field text is stepped
	 * directly.
	 */
	protected void setMasurePrice() {
		if (touchMode) {
			String price = masurePrice(getPriceValue());

			priceInput.setText(MathUtility.formatIntValue(price));
			priceInput.setTextColor(Color.WHITE);

			String member = MathUtility.mulCompare(MathUtility.subDot(price, price), currentEoItem.MPRICE);

			priceMemberEdit.setText(member);
			priceMemberEdit.setTextColor(Color.WHITE);
		} else {
			String price = masurePrice(priceInput.getText().toString());

			priceInput.setText(price);
			priceInput.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Before stepping up, it checks that a price (and numerator in fraction mode) is present, that
	 * it is not market, that it has numeric format and that it passes checkOrderPrice. A bad
	 * format also clears the field.
	 */
	@Override
	public void buttonEventPriceAdd() {
		if (priceInput != null && priceInput.getText() != null) {
			String price = priceInput.getText().toString();
			String member;

			if (priceMemberEdit != null && priceMemberEdit.getText() != null) {
				member = priceMemberEdit.getText().toString();
			} else {
				member = "";
			}

			if (!TextUtils.isEmpty(price) && (!touchMode || !TextUtils.isEmpty(member))) {
				if (price.equals("市價")) {
					return;
				}

				if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
					Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
					priceInput.setText("");
					return;
				}

				if (!checkOrderPrice(price, member)) {
					return;
				}

				priceBoundaryMode = 1;
				setMasurePrice();
				SetupPrePrice();
			}
		}
	}

	/**
	 * Same checks as buttonEventPriceAdd, then one tick down.
	 */
	@Override
	public void buttonEventPriceDec() {
		if (priceInput != null && priceInput.getText() != null) {
			String price = priceInput.getText().toString();
			String member;

			if (priceMemberEdit != null && priceMemberEdit.getText() != null) {
				member = priceMemberEdit.getText().toString();
			} else {
				member = "";
			}

			if (!TextUtils.isEmpty(price) && (!touchMode || !TextUtils.isEmpty(member))) {
				if (price.equals("市價")) {
					return;
				}

				if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
					Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
					priceInput.setText("");
					return;
				}

				if (!checkOrderPrice(price, member)) {
					return;
				}

				priceBoundaryMode = 2;
				setMasurePrice();
				SetupPrePrice();
			}
		}
	}

	/**
	 * Steps the touch price up. An empty field becomes "1". In fraction mode the numerator grows
	 * by JPOS, and reaching exactly MPRICE carries: with MPRICE 32 and JPOS 8, numerator 24 gives
	 * integer plus one and numerator "0". Decimal mode adds JPOS and strips trailing zeros, so
	 * "1.50" plus "0.25" is "1.75".
	 */
	@Override
	public void buttonEventPriceAdd2() {
		String memberValue = "";

		if (touchMode) {
			if (touchPriceEdit.getText() != null) {
				if (touchPriceEdit.getText().toString().trim().equals("")) {
					touchPriceEdit.setText("1");
				} else {
					String result = "0";

					if (touchPriceMemberEdit.getText().toString().equals("")) {
						touchPriceMemberEdit.setText("0");
					}

					long member = FinanceFormat.converLong(touchPriceMemberEdit.getText().toString());
					// Display digits depend on the tick: under 10 gives 4, under 10000 gives 3,
					// else 2.
					int digits = 2;

					if (member >= 0L) {
						if (currentEoItem.JPOS != null) {
							long tick = FinanceFormat.converLong(currentEoItem.JPOS);

							if (tick < 10L) {
								digits = 4;
							} else if (tick < 10000L) {
								digits = 3;
							}

							long sum = member + tick;

							// the numerator reached the denominator, carry into the integer part
							if (sum == FinanceFormat.converLong(currentEoItem.MPRICE)) {
								String touchPrice = touchPriceEdit.getText().toString().trim();

								if (touchPrice.contains(".")) {
									touchPriceEdit.setText(touchPrice.substring(0, touchPrice.indexOf(".")));
								}

								int next = Integer.parseInt(touchPriceEdit.getText().toString().trim()) + 1;
								touchPriceEdit.setText(String.valueOf(next));
							} else {
								result = FinanceFormat.converString(sum);
							}

							memberValue = result;
						} else {
							memberValue = String.valueOf(member + 1L);
						}
					}

					String formatted = tradeUtility.formatStringFloat(digits, memberValue);
					String text = formatted.matches("^\\d+\\.[0]+$") ? formatted.substring(0, formatted.indexOf("."))
							: formatted;

					touchPriceMemberEdit.setText(text);
				}
			}
		} else if (touchPriceEdit.getText() != null) {
			if (touchPriceEdit.getText().toString().trim().equals("")) {
				touchPriceEdit.setText("1");
			} else {
				String touchPrice = touchPriceEdit.getText().toString();
				String next = TPUtil.removeTailZero(currentEoItem != null
						? tradeUtility.Math_BigDecimal("+", touchPrice, currentEoItem.JPOS) : touchPrice);

				touchPriceEdit.setText(next);
			}
		}
	}

	/**
	 * Steps the touch price down. A zero numerator borrows one from the integer part: with MPRICE
	 * 32 and JPOS 8, "101" and 0 become "100" and 24, while numerator 16 becomes 8. Decimal mode
	 * subtracts JPOS.
	 */
	@Override
	public void buttonEventPriceDec2() {
		String memberValue = "";

		if (touchMode) {
			if (touchPriceEdit.getText() != null) {
				if (touchPriceEdit.getText().toString().trim().equals("")) {
					touchPriceEdit.setText("1");
				} else {
					if (touchPriceMemberEdit.getText().toString().equals("")) {
						touchPriceMemberEdit.setText("0");
					}

					long member = FinanceFormat.converLong(touchPriceMemberEdit.getText().toString());
					int digits = 2;

					if (member >= 0L) {
						if (currentEoItem.JPOS != null) {
							long tick = FinanceFormat.converLong(currentEoItem.JPOS);

							if (tick < 10L) {
								digits = 4;
							} else if (tick < 10000L) {
								digits = 3;
							}

							long difference = (member == 0L ? FinanceFormat.converLong(currentEoItem.MPRICE) : member)
									- tick;

							// a zero numerator borrows one from the integer part
							if (member == 0L) {
								String touchPrice = touchPriceEdit.getText().toString().trim();

								if (touchPrice.contains(".")) {
									touchPriceEdit.setText(touchPrice.substring(0, touchPrice.indexOf(".")));
								}

								int previous = Integer.parseInt(touchPriceEdit.getText().toString().trim()) - 1;
								memberValue = FinanceFormat.converString(difference);
								touchPriceEdit.setText(String.valueOf(previous));
							} else {
								memberValue = FinanceFormat.converString(difference);
							}
						} else {
							memberValue = String.valueOf(member - 1L);
						}
					}

					String formatted = tradeUtility.formatStringFloat(digits, memberValue);
					String text = formatted.matches("^\\d+\\.[0]+$") ? formatted.substring(0, formatted.indexOf("."))
							: formatted;

					touchPriceMemberEdit.setText(text);
				}
			}
		} else if (touchPriceEdit.getText() != null) {
			if (touchPriceEdit.getText().toString().trim().equals("")) {
				touchPriceEdit.setText("1");
			} else {
				String touchPrice = touchPriceEdit.getText().toString();
				String next = TPUtil.removeTailZero(currentEoItem != null
						? tradeUtility.Math_BigDecimal("-", touchPrice, currentEoItem.JPOS) : touchPrice);

				touchPriceEdit.setText(next);
			}
		}
	}

	/**
	 * Empty or below one resets to "1"; otherwise adds one.
	 */
	@Override
	public void buttonEventVolAdd() {
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int volume = Integer.parseInt(quantityInput.getText().toString());

				if (volume < 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(volume + 1));
				}
			}
		}
	}

	/**
	 * Volume never goes below one: empty, one or less all give "1".
	 */
	@Override
	public void buttonEventVolDec() {
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int volume = Integer.parseInt(quantityInput.getText().toString());

				if (volume <= 1) {
					quantityInput.setText("1");
				} else {
					volume--;
					quantityInput.setText(String.valueOf(volume));
				}
			}
		}
	}

	/**
	 * "1" checks buy, "2" checks sell, and any other value clears the side; each sets the matching
	 * background.
	 */
	protected void SetupDefBS(String bsMode) {
		RadioButton BuyButton = (RadioButton) orderView.findViewById(R.id.eo_rb_buy);
		RadioButton SellButton = (RadioButton) orderView.findViewById(R.id.eo_rb_sell);

		switch (bsMode) {
		case "1":
			BuyButton.setChecked(true);
			SellButton.setChecked(false);

			orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
			break;

		case "2":
			BuyButton.setChecked(false);
			SellButton.setChecked(true);
			orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
			break;

		default:
			// clearCheck would call bsChangeListener with -1. The listener is detached so the
			// clear is not handled twice; the unpicked colours and the background are set directly instead.
			bsGroup.setOnCheckedChangeListener(null);
			bsGroup.clearCheck();
			bsGroup.setOnCheckedChangeListener(bsChangeListener);
			BuyButton.setTextColor(0xFFA3AEB2);
			SellButton.setTextColor(0xFFA3AEB2);
			orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.noneBackgroundColor));
			break;
		}
	}

	/**
	 * Handles replies only when both gateway codes are 0. GETFILE at stage 0 moves to stage 1,
	 * parses unless STATUS is 2 and runs initEOView unless detached. GETRANGE fills the month
	 * list. GETSTK applies the quote. W1701 reports the order result and clears the form or the
	 * flags. Failure codes show the server message and reset flags. Progress stops for both
	 * outcomes.
	 */
	@Override
	public void callback(TelegramData telegramData) {
		if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
			TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
			
			if (tpTelegramData.funcID.equals("GETFILE") && fileStage == 0) {
				Bundle bundle = ParserTelegram.parseFile(telegramData.content);
				
				if (bundle != null) {
					fileStage = 1;

					if (bundle.getByte("STATUS") != 2) {
						fileFlags |= 0x00000001;
						
						parseFileData(telegramData);
					}

					if (!detached)
						initHandler.sendEmptyMessage(1);
				}
			} else if (tpTelegramData.funcID.equals("GETRANGE")) {
				// GETRANGE reply: the parsed contracts replace rangeItems and ParseRangeData
				// builds the month list.
				rangeItems = new ArrayList<STKItem>();
				
				rangeItems = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
						CommonUtility.copyByteArray(telegramData.content)).list;

				ParseRangeData();
			} else if (tpTelegramData.funcID.equals("GETSTK")) {
				// Only the first parsed quote is used.
				stockItem = new STKItem();
				
				stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
						CommonUtility.copyByteArray(telegramData.content)).list.get(0);
				
				if (!isStockBlocked(stockItem)) {
					// Without quote permission prices are laid out through message 11 and no push
					// is started; after a close-only order, message 8 clears the view instead.
					if (CommonInfo.enableOsfQuotationPermission && !hasQuotePermission) {
						if (stockItem != null && !TextUtils.isEmpty(stockItem.error)) {
							showErrorMessage(stockItem.error);
							dataHandler.sendEmptyMessage(11);
						} else if (stockItem != null) {
							TransSTKDATA(stockItem);
							
							if (clearAfterStock) {
								clearAfterStock = false;
								dataHandler.sendEmptyMessage(8);
							} else {
								dataHandler.sendEmptyMessage(11);
							}
						}
					} else {
						if (stockItem != null && !TextUtils.isEmpty(stockItem.error)) {
							showErrorMessage(stockItem.error);
						} else if (stockItem != null) {
							// With permission the quote is applied at once and the push
							// subscription follows a second later.
							TransSTKDATA(stockItem);
							dataHandler.sendEmptyMessage(5);
							dataHandler.sendEmptyMessageDelayed(6, 1000);
						} else {
							showProgressDialog(activity.getResources().getString(R.string.no_find_product));
						}
					}
				}
				
				// Presets are dropped after every quote reply, and saved prices are restored last
				// so they override the defaults.
				clearForwardData();

				if (!TextUtils.isEmpty(savedOrderPrice)) {
					dataHandler.sendEmptyMessage(9);
				}
			} else if (tpTelegramData.funcID.equals("W1701")) {
				// Order result: an account setting chooses between sendActiveMsg and a plain
				// dialog with the reply message or O_DONE.
				AccountsObject accObj = (AccountsObject) tpTelegramData.tp;

				boolean showActiveMsg = accInfo.isACTIVE_POP_MSG();

				if (showActiveMsg) {
					sendActiveMsg(accObj);
				} else {
					if (accObj.getMSG() != null) {
						showErrorMessage(accObj.getMSG());
					} else {
						showErrorMessage(ACCInfo.getMessage("O_DONE"));
					}
				}

				if (clearDataAfterOrder()) {
					dataHandler.sendEmptyMessage(8);
				} else {
					clearflag();
				}
			}
		} else {
			Logger.debug("telegramData.funcId == " + telegramData.funcId);

			// A failed quote without permission is only logged, since the missing price is
			// expected.
			if (telegramData.funcId.equals("GETSTK") && CommonInfo.enableOsfQuotationPermission && !hasQuotePermission) {
				Logger.debug("telegramData.message == " + telegramData.message);
			} else {
				if (telegramData.message != null && telegramData.message.length() > 0) {
					showErrorMessage(telegramData.message);
				}
			}

			clearflag();
		}

		stopProgressDialog();
	}

	/**
	 * Timeout resets flags, stops progress and shows a toast.
	 */
	@Override
	public void callbackTimeout() {
		clearflag();
		stopProgressDialog();
		ToastUtility.showMessage(activity, "callbackTimeout !! ");
	}

	/**
	 * Stops pushes, drops range and quote, and resets price, month, type and volume; the side is
	 * cleared only when clearBS is true.
	 */
	protected void clearViewData(boolean clearBS) {
		if (NetworkManager.getInstance().hasObserver(pushObserver))
			NetworkManager.getInstance().removeObserver(pushObserver);

		rangeItems = null;

		currentEoItem = null;

		priceInput.setText("");
		priceInput.setTextColor(Color.WHITE);
		monthView.setText("");
		priceTypeButton.setText("限價");

		if (dayTradeCheck != null)
			dayTradeCheck.setChecked(false);

		setDefaultVol();
		switchItemView();

		if (clearBS)
			SetupDefBS("");

		enablePriceItem(true);

		resetBestFiveView();
	}

	/**
	 * Resets every price field to empty with limit type and drops the quote, so a new product
	 * starts from a blank form.
	 */
	protected void switchItemView() {
		priceInput.setText("");
		priceInput.setTextColor(Color.WHITE);
		priceMemberEdit.setText("");
		touchPriceEdit.setText("");
		touchPriceMemberEdit.setText("");
		priceTypeButton.setText("限價");

		enablePriceItem(true);

		orderView.findViewById(R.id.eo_layout_touch_price).setVisibility(View.GONE);
		orderView.findViewById(R.id.eo_layout_price_member).setVisibility(View.GONE);
		orderView.findViewById(R.id.eo_layout_price_space).setVisibility(View.VISIBLE);

		clearPushView();
	}

	/**
	 * Loads the chosen exchange's products, blanks the month and clears the view while keeping the
	 * side, then closes the menu.
	 */
	protected void selectMarket(int index) {
		marketIndex = index;

		if (catalogIds != null) {
			marketName = marketNames[index];
			marketCode = catalogIds[index];

			marketView.setText(marketName);
			getItemData(marketCode);
		}

		if (monthView != null)
			monthView.setText("");

		clearViewData(false);

		caDownloadDialog.dismiss();
	}

	/**
	 * Applies the chosen month through setSelectItemView. Called from a menu click on the UI
	 * thread, runOnUiThread runs at once, so the month tag is already set when it is read back.
	 * Type and position then reset to their first entries, and the quote is requested when
	 * permitted.
	 */
	protected void selectDate(int position) {
		if (selectedItem == null) {
			selectedItem = new SelectItem();
		}
		selectedItem.dateText = dateItems.get(position).date;
		selectedItem.idCode = dateItems.get(position).code;

		setSelectItemView();

		selectedIdCode = monthView.getTag().toString();

		priceTypeButton.setText(priceTypeNames[0]);

		SetPriceView();

		if (otradeButton != null)
			otradeButton.setText(otradeNames[0]);

		if (hasQuotePermission) {
			dataHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Sets bsCode and the background from the preset side without checking a radio button, then
	 * blanks the slot.
	 */
	protected void setDefaultBSMode() {
		if ((accountTypes[4] != null && !accountTypes[4].equals(""))) {

			switch (accountTypes[4]) {
			case "B":
				bsCode = "B";

				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));

				break;
			case "S":
				bsCode = "S";
				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
				break;

			default:
				bsCode = "";
				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.noneBackgroundColor));
				break;
			}

			accountTypes[4] = "";
		}
	}

	/**
	 * Uses the quick-order volume first. With the order box, its default volume applies when the
	 * box and its setting are on, falling back to "1" when it is not numeric. Without the order
	 * box the field is left as is.
	 */
	protected void setDefaultVol() {
		if (accountTypes != null && !TextUtils.isEmpty(accountTypes[3])) {
			quantityInput.setText(accountTypes[3]);
		} else {
			if (orderBoxEnabled && orderBox != null) {
				if (orderBox.isEnableOrderBox() && orderBox.isEnable(13)) {
					String defVol = orderBox.getEODefaultVol();
					try {
						Integer.parseInt(defVol);
					} catch (Exception e) {
						e.printStackTrace();
						defVol = "1";
					}
					quantityInput.setText(String.valueOf(defVol));
				} else
					quantityInput.setText("1");
			}
		}
	}

	/**
	 * Delegates to hasOsfPermission.
	 */
	protected boolean hasQuotePermission(String mId, String idCode, boolean quotePermission) {
		return hasOsfPermission(mId, idCode, quotePermission);
	}

	/**
	 * Warns that quotes for the exchange cannot be read; listener runs when it is dismissed.
	 */
	protected void showMarketDeniedWarning(String marketName, DialogInterface.OnClickListener listener) {
		String message = ACCInfo.getMessageWithDefaultString("EOTRADE_MARKET_DENIED_WARNNING",
				"您目前沒有" + marketName + "市場讀取報價權限，交易請謹慎注意風險!");

		DialogUtility.showSimpleAlertDialog(activity, message, listener, false).show();
	}

	/**
	 * The confirm button checks for a fast double click before anything else. orderReady is set
	 * before the password routing, so later taps do nothing until the order's reply
	 * (restoreConfirmButton or clearflag) clears it. Cancel and back both restore the confirm button.
	 */
	protected void ComfirmDialog() {
		(caDownloadDialog = DialogUtility.showCustomAlertDialog(activity).setView(contentView)
				.setTitle("委託確認").setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((IFunction) activity).sendBehavior("ORDER_EO");
						// A fast double click resets the flags and ignores the tap.
						TradeUtility.getInstance();
						if (TradeUtility.isFastDoubleClick()) {
							clearflag();
							return;
						}
						if (!orderReady) {
							orderReady = true;
							// Same routing as doConfirm when the order box password option is off;
							// with it on, checkOrderPasswordAndSend handles the password.
							if(orderBox == null || !orderBox.isEnable(14)){
		 						if (TPParameters.getInstance().getTPWD() == 1 &&
									accInfo.isEOUseTPWD()) {
		 							String tag = TPUtil.getSQLiteKey("HideTradeDialog",
		 									userGroup.getMapUserInfo().getID());

		 							if (DB_Utility.getPreference(activity,tag) != null) {
								        byte[] d = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD",
											userGroup.getMapUserInfo().getID()));

								        tradeInfo.setTPpwd(IOUtility.readString(d));

									    SendOrder();
		 							}
		 							else {
		 		        				TPPWD_Dialog();
		 							}
		        				}
	        				 	else {
	        			    		if (TPParameters.getInstance().getCAPWD() != 0)
	        			    			CAPWD_Dialog();
	        			    		else
							        	SendOrder();
				        		}
							}
							else{
								checkOrderPasswordAndSend();
							}
						}
					}
				}).setNegativeButton(messageProperties.getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel restores confirm, clearing both guards.
								restoreConfirmButton(true);
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back also restores confirm; returning false leaves the key to the
						// dialog.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							restoreConfirmButton(true);
						}
						return false;
					}
				}).create(true, tradeInfo.getBS().trim().equals("B"))).show();
	}

}
