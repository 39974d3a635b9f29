/*
 * Builds and runs a full-screen popup for picking one or two option legs from a grid of strike
 * prices by month. Call cells sit on one side of the price column and put cells on the other.
 * Construction gathers every strike from the order data into a shared Cache of StradPrice rows,
 * each holding one StradBS cell per month per side. It then restores any earlier selection and
 * scrolls the list near the target price. Each buy or sell click records a leg in the Cache and
 * re-runs a settle pass that closes the cells the chosen strategy does not allow, after which
 * every ViewHolder redraws from the cell states. A tabbed dialog lists strategy groups; choosing
 * one saves it in the FOTradeTypeSetup singleton and resets the grid, and confirming posts a
 * StrategyResult to the caller's Handler.
 */
package com.drateto.trade.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.drateto.securities.model.BaseOptionDataAdapter.OptionContractDateData;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.order.StrategyData;
import com.drateto.trade.order.StrategyResult;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.variable.utility.CommonUtility;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Wraps its own PopupWindow and acts as the click listener for the cancel buttons of the strategy
 * dialog; all grid state lives in the inner Cache, which only exists after the constructor has run
 * initContext.
 */
@SuppressLint("DefaultLocale")
public class PopOption implements OnClickListener {

	/**
	 * Cell side states: disabled is greyed out, normal is clickable and unchecked, selected is
	 * shown checked. A new StradBS holds 0 in both fields, so it starts disabled until addMonth or
	 * a reset changes it.
	 */
	private static final int STATE_DISABLE= 0;
	private static final int STATE_NORMAL= 1;
	private static final int STATE_SELECTED= 2;

	/**
	 * Single offers one-leg strategies in two tabs and Multi two-leg strategies in four tabs; the
	 * constructor picks it from showAllMonth, and makeResult compares it with the order's fo_kind.
	 */
	public static enum StyleType {
		Single, Multi
	};

	private ArrayList<String> PriceCodeList;
	private ArrayList<String> PriceList;
	private PopupWindow TacticsWindow;

	private ListView listView;// 下拉列表
	private Activity activity;// 上下文
	private BSGroupAdapter mCallAdapter;
	private BSGroupAdapter mPutAdapter;
	private SyncScrollListView mPriceGroup;
	private SyncScrollListView mCallBSGroup;
	private SyncScrollListView mPutBSGroup;
	private HorizontalScrollView mCallHScroll;
	private HorizontalScrollView mPutHScroll;

	private Button mConfirmButton;
	private Button mResetButton;

	/**
	 * Every row holder created by the call and put adapters, so a state change can redraw all
	 * rows; a recycled view keeps its holder and is not added again.
	 */
	private ArrayList<ViewHolder> mCallHolder = new ArrayList<ViewHolder>();
	private ArrayList<ViewHolder> mPutHolder = new ArrayList<ViewHolder>();

	private RelativeLayout mHead;

	private PriceGroupAdapter mPriceAdapter;
	private Cache cache;
	private StrategyData stradData;
	private Dialog tDialog;
	private StyleType style = StyleType.Single;
	private View popview;
	private PopupWindow popupWindow;
	private android.widget.TabHost tabs;
	private FOTradeTypeSetup fs;
	private String[] columnTitle;
	/**
	 * May be null, in which case cells get no option code or expiry date.
	 */
	public Map<String, OptionContractDateData> contractDataMap;// 自訂策略月份代號月份對照
	private LinearLayout layout_tactics;// 標題
	private TextView title_text_left;
	private TextView title_text_right;
	private ImageView title_image_left;
	private ImageView title_image_right;

	private int verticalColumnWidth = 0;
	private int titlecount = 0;

	private ArrayList<TacticsItem> tItem1;
	private ArrayList<TacticsItem> tItem2;
	private ArrayList<TacticsItem> tItem3;
	private ArrayList<TacticsItem> tItem4;

	private String[] MonthList;

	/**
	 * Indexed by the tab position in the strategy dialog; the chosen entry is also saved into
	 * stradData as the tab image.
	 */
	private int[] image_tab = { R.drawable.icon_option_bull, R.drawable.icon_option_short, R.drawable.icon_option_break, R.drawable.icon_option_conso };
	/**
	 * image1 to image6 feed setTacticsItem ids 1 to 6, one icon per strategy name in the matching
	 * string resource, so each array must be at least as long as that name list.
	 */
	private int image1[] = new int[] { R.drawable.strad_m_custom, R.drawable.strad_s_b_1, R.drawable.strad_s_b_2 };
	private int image2[] = new int[] { R.drawable.strad_m_custom, R.drawable.strad_s_s_1, R.drawable.strad_s_s_2 };
	private int image3[] = new int[] { R.drawable.strad_m_custom, R.drawable.strad_m_b_1, R.drawable.strad_m_b_2, R.drawable.strad_m_b_3 };
	private int image4[] = new int[] { R.drawable.strad_m_custom, R.drawable.strad_m_s_1, R.drawable.strad_m_s_2, R.drawable.strad_m_s_3 };
	private int image5[] = new int[] { R.drawable.strad_m_custom, R.drawable.strad_m_k_1, R.drawable.strad_m_k_2 };
	private int image6[] = new int[] { R.drawable.strad_m_custom, R.drawable.strad_m_c_1, R.drawable.strad_m_c_2, R.drawable.strad_m_c_3,
			R.drawable.strad_m_c_4 };

	/**
	 * Passed to TextView.setTextSize, which reads it as scaled pixels.
	 */
	private float mPriceTextSize = 16.0F;
	/**
	 * Overwritten from the row height dimension each time a row view is built.
	 */
	private int mRowHeight = 24;

	private int statusBarHeight = 0;

	private int popHeight = 0;
	private int popWidth = 0;
	/**
	 * Holds "0" when the order has no target price, which makes findBalancePrice pick the middle
	 * row.
	 */
	private String TargetPrice = "";// 目标价

	/**
	 * Mirrors cache.tabIndex; CustomAdapter compares each tab's own index with it to decide which
	 * list item gets the highlighted background.
	 */
	private int tabIndex = 0;
	/**
	 * Receives one Message, with what 1 and a StrategyResult as obj, when the user confirms.
	 */
	private Handler dataHandler;// 返回组合结果

	private boolean hideTitle = false;// 显示策略标题

	/**
	 * Needs showTacticsWindows to have created tDialog first.
	 */
	private View.OnClickListener listener_cancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			tDialog.dismiss();
		}
	};

	/* 選取買賣腳 */
	private View.OnClickListener mBSGroupButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked radio button's parent group carries its StradBS cell as the tag, set by
			// ViewHolder.
			RadioGroup rg = (RadioGroup) v.getParent();
			StradBS p = (StradBS) rg.getTag();
			int id = v.getId();

			// Legs fill in order: the first click becomes firstLeg and a click on a different cell
			// becomes secondLeg. A repeat click on the first cell, or any click once both legs are
			// set, does nothing. equals is identity here because StradBS does not override it.
			if (cache.firstLeg == null) {
				cache.firstLeg = p;
			} else if (cache.firstLeg.equals(p))
				return;
			else if (cache.secondLeg == null) {
				cache.secondLeg = p;
			} else {
				return;
			}
			// Only the button with id RB_BUY counts as buy; the other button in the group counts
			// as sell.
			boolean buy = (id == R.id.RB_BUY);
			settleStradByComm(buy);
			// Settling changes states across the whole grid, so every row is redrawn, not just the
			// clicked one.
			for (ViewHolder h : mCallHolder) {
				h.updateViews();
			}
			for (ViewHolder h : mPutHolder) {
				h.updateViews();
			}
			updateButton();
		}

	};

	/* 确定/重置/取消 */
	private View.OnClickListener mButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The popup closes before the result is built; sendMessage queues the result for the
			// Handler's own looper.
			if (id == R.id.o_btn_ok) {// 确定
				popupWindow.dismiss();

				Message msg = new Message();
				StrategyResult sr = makeResult();
				msg.obj = sr;
				msg.what = 1;
				dataHandler.sendMessage(msg);
			} else if (id == R.id.o_btn_reset) {// 重置
				mConfirmButton.setEnabled(false);
				mResetButton.setEnabled(true);
				resetStartegySelect();
			} else if (id == R.id.o_btn_cancel) {// 取消
				popupWindow.dismiss();
			}
		}
	};

	/**
	 * 设置下拉列表点击监听
	 */
	public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Same as the full constructor with no contract date map, so no cell gets an option code or
	 * expiry date.
	 */
	public PopOption(Activity activity, String[] monthList, StrategyData stradData, Handler handler, boolean hideTitle, boolean showAllMonth) {
		this(activity, monthList, stradData, null, handler, hideTitle, showAllMonth);
	}

	/**
	 * 
	 * @param activity
	 *            上下文
	 * @param monthList
	 *            选项参数list
	 * @param stradData
	 *            组合策略data
	 * @param contractDataMap
	 *            月份代号
	 * @param h
	 *            返回h
	 * @param hideTitle
	 *            是否隐藏标题
	 * @param showAllMonth
	 *            是否为多腳策略
	 */
	@SuppressWarnings("deprecation")
	public PopOption(Activity activity, String[] monthList, StrategyData stradData, Map<String, OptionContractDateData> contractDataMap, Handler h, boolean hideTitle, boolean showAllMonth) {
		this.activity = activity;
		this.stradData = stradData;
		this.MonthList = monthList;
		this.dataHandler = h;
		this.hideTitle = hideTitle;
		this.contractDataMap = contractDataMap;
		if (showAllMonth) {
			style = StyleType.Multi;
		} else {
			style = StyleType.Single;
		}
		fs = FOTradeTypeSetup.getInstance();
		popview = LayoutInflater.from(activity).inflate(R.layout.popoption, null);
		TargetPrice = (TextUtils.isEmpty(stradData.TargetPrice)) ? "0" : stradData.TargetPrice;// 判断用户是否使用期权目标价
		initTitleLayout();
		// The top edge of the visible frame is taken as the status bar height; popHeight is the
		// screen height left below it.
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;

		this.popHeight = activity.getResources().getDisplayMetrics().heightPixels - statusBarHeight;

		// 95 percent of the screen width, e.g. 1080 pixels gives 1026.
		popWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95);
		String[] titles = MonthList;
		titlecount = titles.length;// 设置标题显示个数
		columnTitle = titles;
		popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation_bottom);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Order matters: initContext creates the Cache, and both initButton and the reset below
		// read cache.firstLeg.
		initContext(popview);
		initButton();
		// The grid is reset and the saved or default strategy applied only when no leg was
		// restored from the order data; restored legs keep the states that setStradComm gave them.
		if (cache.firstLeg == null) {
			reSetButton();
			reSetStradView();
		}

	}

	/**
	 * reset strad view
	 */
	private void reSetStradView() {

		// if have set select strad type
		if (!TextUtils.isEmpty(stradData.TabStrategyName)) {
			// Rebuilds the saved tab's item list to find the saved strategy's position by name.
			// The id offset matches setTabView, where Single uses ids 1 and 2 and Multi ids 3 to
			// 6.
			ArrayList<TacticsItem> tmp = new ArrayList<TacticsItem>();
			if (style == StyleType.Single) {
				setTacticsItem(fs.getTabIndex() + 1, tmp);

			} else {
				setTacticsItem(fs.getTabIndex() + 1 + 2, tmp);
			}

			// If no name matches, nothing is applied and the grid keeps the state it already had.
			for (int i = 0; i < tmp.size(); i++) {
				if (tmp.get(i).name.equals(stradData.TabStrategySelectName)) {
					initialStradList(i);
				}
			}
		}
		// set default strad type
		else {
			// Without a saved choice, tab 0 and its first strategy are used.
			fs.setTabIndex(0);
			initialStradList(0);
		}// end if have set strad type

	}

	// 初始化标题
	private void initTitleLayout() {
		layout_tactics = (LinearLayout) popview.findViewById(R.id.layout_option_tactics_title);

		// With the title hidden, the title views are never looked up and stay null, and no click
		// handler opens the strategy dialog.
		if (hideTitle) {
			layout_tactics.setVisibility(View.GONE);
		} else {
			title_image_left = (ImageView) layout_tactics.findViewById(R.id.iv_option_state);
			title_text_left = (TextView) layout_tactics.findViewById(R.id.tv_option_state);
			title_image_right = (ImageView) layout_tactics.findViewById(R.id.iv_option_tactics_select);
			title_text_right = (TextView) layout_tactics.findViewById(R.id.tv_option_tactics_select);
			// 初始化标题和下拉
			if (!TextUtils.isEmpty(stradData.TabStrategyName)) {
				title_text_left.setText(stradData.TabStrategyName);
				title_image_left.setImageResource(stradData.TabStrategyImage);
				title_text_right.setText(stradData.TabStrategySelectName);
				title_image_right.setImageResource(stradData.TabStrategySelectImage);
			}

			LinearLayout layout_banclick = (LinearLayout) popview.findViewById(R.id.layout_option_type);
			layout_banclick.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTacticsWindows(v);
				}
			});
		}

	}

	private StrategyResult makeResult() {
		StrategyResult sr = new StrategyResult();
		sr.fo_kind = stradData.fo_kind;
		sr.fo_name = stradData.fo_name;
		if (cache.firstLeg != null) {
			// buyState 2 is STATE_SELECTED, so BS1 is true exactly when the buy side of the first
			// leg was chosen.
			sr.BS1 = (cache.firstLeg.buyState == 2);
			sr.setStrDate1(cache.firstLeg.month);
			sr.setStrPrice1(cache.firstLeg.price, cache.firstLeg.code);
			sr.CP1 = cache.firstLeg.call;
			sr.idCode1 = cache.firstLeg.optionCode;
			sr.opt1ExpDate = cache.firstLeg.expiryDate;
			sr.ploy = "";
		}
		// When the order kind differs from the popup style, only the first leg is filled in.
		if (sr.fo_kind != style)
			return sr;

		if (cache.secondLeg != null) {
			sr.BS2 = (cache.secondLeg.buyState == 2);
			sr.setStrDate2(cache.secondLeg.month);
			sr.setStrPrice2(cache.secondLeg.price, cache.secondLeg.code);
			sr.CP2 = cache.secondLeg.call;
			sr.idCode2 = cache.secondLeg.optionCode;
			sr.opt2ExpDate = cache.secondLeg.expiryDate;
			// The strategy code is taken from the legs in click order, before processTacticsRule
			// may call SwitchResult on the result.
			sr.ploy = FOTradeTypeSetup.getInstance().getPLOY(sr);

			sr = processTacticsRule(sr);
		}
		return sr;
	}

	/**
	 * according tactics,make some process for sr
	 * 
	 * @param sr
	 * @return
	 */
	private StrategyResult processTacticsRule(StrategyResult sr) {

		// process sr
		StrategyResult srTmp = new StrategyResult();
		// buy and buy
		if (sr.BS1 && sr.BS2) {
			// Both-buy pairs matter only when both dates match. Whether or not the strikes are
			// equal, SwitchResult is called when leg 1 is a put (CP1 false) and leg 2 a call; e.g.
			// buy put 100 then buy call 100 in the same month triggers it.
			if (sr.StrDate1.equals(sr.StrDate2)) {
				if (sr.StrPrice1.equals(sr.StrPrice2)) {
					if (!sr.CP1 && sr.CP2) {
						sr.SwitchResult();
					}
				} else {
					if (!sr.CP1 && sr.CP2) {
						sr.SwitchResult();
					}
				}
			}
		}
		// sell and sell
		else if (!sr.BS1 && !sr.BS2) {
			// Both-sell pairs follow the same rule as both-buy pairs.
			if (sr.StrDate1.equals(sr.StrDate2)) {
				if (sr.StrPrice1.equals(sr.StrPrice2)) {
					if (!sr.CP1 && sr.CP2) {
						sr.SwitchResult();
					}
				} else {
					if (!sr.CP1 && sr.CP2) {
						sr.SwitchResult();
					}
				}
			}
		}
		// one is sell,one is buy
		else if ((!sr.BS1 && sr.BS2) || (sr.BS1 && !sr.BS2)) {
			// Mixed buy and sell in the same month: equal strikes follow the put-then-call rule.
			// Otherwise, for two calls SwitchResult runs when strike 1 is lower, and for two puts
			// when strike 1 is higher; e.g. calls at 100 then 105 trigger it, calls at 105 then
			// 100 do not.
			if (sr.StrDate1.equals(sr.StrDate2)) {
				if (sr.StrPrice1.equals(sr.StrPrice2)) {
					if (!sr.CP1 && sr.CP2) {
						sr.SwitchResult();
					}
				} else {
					if (sr.CP1 && sr.CP2) {
						if (Double.parseDouble(sr.StrPrice1) < Double.parseDouble(sr.StrPrice2)) {
							sr.SwitchResult();
						}
					} else if (!sr.CP1 && !sr.CP2) {
						if (Double.parseDouble(sr.StrPrice1) > Double.parseDouble(sr.StrPrice2)) {
							sr.SwitchResult();
						}
					}
				}
			} else {
				// Mixed buy and sell in different months, with equal strikes and the same option
				// type: checkMonth decides, and SwitchResult runs when leg 2 settles before leg 1.
				if (sr.StrPrice1.equals(sr.StrPrice2)) {
					if (sr.CP1 && sr.CP2) {
						if (checkMonth(sr))
							sr.SwitchResult();
					} else if (!sr.CP1 && !sr.CP2) {
						if (checkMonth(sr))
							sr.SwitchResult();
					}
				}
			}
		}
		return sr;
	}

	
    //檢查兩期是否正確
	private boolean checkMonth(StrategyResult sr) {
		// Returns true only when the second leg's settlement date is strictly before the first's;
		// any exception, such as an unparseable month code, yields false.
		boolean b = false;
		try {
			// 是否支援股票選擇權週選
			Calendar cal1=null, cal2=null;
			// With weekly contracts, the exact yyyyMMdd expiry is tried first. The date derived
			// from the month code is used when that expiry is empty or malformed.
			if(Properties.getInstance().supportStkOptionWeeklyContract){			
				 cal1 = findDate2(sr.opt1ExpDate);
				 if(null == cal1){
					 cal1 = findDate(sr.StrDate1);
				 }
				 
				 cal2 = findDate2(sr.opt2ExpDate);
				 if(null == cal2){
					 cal2 = findDate(sr.StrDate2);
				 }
			}else{
				 cal1 = findDate(sr.StrDate1);
				 cal2 = findDate(sr.StrDate2);
			}
			
			Logger.debug("cal1 == " + cal1.get(Calendar.YEAR)
					+ "-" + cal1.get(Calendar.MONTH)
					+ "-" + cal1.get(Calendar.DATE) + "; cal2 == "
					+ cal2.get(Calendar.YEAR)
					+ "-" + cal2.get(Calendar.MONTH)
					+ "-" + cal2.get(Calendar.DATE));
			
			if (cal2.before(cal1)) {
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}
	
	private Calendar findDate2(String date){
		// Returns null instead of a date when the text does not parse as yyyyMMdd, which is how
		// checkMonth detects a missing expiry.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal1 = Calendar.getInstance();
		try {
			cal1.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			cal1 = null;
		}
		return cal1;
	}
	
	// 依月份代號找出結算日
	private Calendar findDate(String name) {
		// A code holding any of W, F, M, R or T is read as a weekly contract. getDateField
		// resolves its weekday letter, and its eighth character gives which occurrence; e.g. a
		// code ending in F2 means the second Friday of that year and month.
		boolean hasWeek = name.contains("W") || name.contains("F") || name.contains("M") || name.contains("R") || name.contains("T");
		Calendar cal1 = Calendar.getInstance();
		// The first six characters must be yyyyMM; shorter or non-numeric codes throw, which
		// checkMonth catches.
		int year = Integer.parseInt(name.substring(0, 4));
		int month = Integer.parseInt(name.substring(4, 6));

		cal1.set(Calendar.YEAR, year);
		cal1.set(Calendar.MONTH, month - 1);
		// Starting from day 1 is needed, because searchDay counts weekday occurrences from the
		// calendar's current day.
		cal1.set(Calendar.DAY_OF_MONTH, 1);
		int days = cal1.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (hasWeek) {
			return searchDay(cal1, getDateField(name), Integer.parseInt(name.substring(7, 8)));
		} else {
			// Monthly codes settle on the third Wednesday.
			return searchDay(cal1, Calendar.WEDNESDAY, 3);
		}

	}

	// 依月份代號取得星期
	private int getDateField(String name) {
		// Letters are tested in the order M, T, R, F, so a code containing several of them maps to
		// the first in that order; W or anything else falls through to Wednesday.
		if (name.contains("M")) {
			return Calendar.MONDAY;
		} else if (name.contains("T")) {
			return Calendar.TUESDAY;
		} else if (name.contains("R")) {
			return Calendar.THURSDAY;
		} else if (name.contains("F")) {
			return Calendar.FRIDAY;
		} else {
			return Calendar.WEDNESDAY;
		}
	}

	/**
	 * 找到对应时间
	 * 
	 * @param calendar
	 * @param field
	 *            day of week
	 * @param intervalInDays
	 *            第幾個該星期
	 * @return
	 */
	private Calendar searchDay(Calendar calendar, int field, int intervalInDays) {

		// Walks forward one day at a time, counting days whose weekday equals field, and stops on
		// occurrence number intervalInDays; the passed calendar is changed and returned. roll
		// keeps the day inside the month, wrapping from the last day to day 1. Example: if day 1
		// is a Monday, asking for the third Wednesday stops on day 17.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int index = 0;

		for (int i = 0; i < days; i++) {
			if (calendar.get(Calendar.DAY_OF_WEEK) == field) {
				index++;
				if (index == intervalInDays) {
					break;
				} else {
					calendar.roll(Calendar.DAY_OF_MONTH, 1);
				}
			} else {
				calendar.roll(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return calendar;
	}

	private void initContext(View popup) {
		// 设置标题栏
		TextView commName = (TextView) popup.findViewById(R.id.TradeCommName);

		commName.setText(stradData.fo_name);
		// 设置月份(PUT/CALL)
		createMonth(popup, R.id.CALL_Month_Layout, true);
		createMonth(popup, R.id.PUT_Month_Layout, false);

		// The Cache is built once; its price rows and strategy groups are the shared state that
		// every adapter and settle pass reads.
		if (cache == null && stradData != null) {
			cache = new Cache();
			getAllPriceList();
			getTabStrategyList();

			boolean setLeg1 = false;
			boolean setLeg2 = false;
			// A saved order restores its legs: leg 1 is looked for when StrDate1 is set and leg 2
			// when StrPrice2 is set.
			if (stradData.StrDate1 != null && stradData.StrDate1.length() > 0) {
				setLeg1 = true;
			}
			if (stradData.StrPrice2 != null && stradData.StrPrice2.length() > 0) {
				setLeg2 = true;
			}

			if (setLeg1 || setLeg2) {
				setStradComm(setLeg1, setLeg2);
				// A strategy remembered in the FOTradeTypeSetup singleton wins. Otherwise, unless
				// the default first strategy has TYPE 00, the strategy is inferred from the
				// restored legs.
				if (fs.getSDI() != null) {
					cache.selectedDetail = fs.getSDI();
				} else {
					if (!cache.selectedDetail.getTYPE().equals("00")) {
						cache.selectedDetail = findCustomStrategyDetail();
					}
				}

				// Finds the first tab whose group holds a strategy with the same TYPE, so the
				// dialog opens on it.
				boolean findIdx = false;
				for (int i = 0; (!findIdx) && (i < cache.tabCount); i++) {
					StrategyDetailInfo[] sdis = cache.strategyGroups[i];
					for (int j = 0; j < sdis.length; j++) {
						if (cache.selectedDetail.getTYPE().equals(sdis[j].getTYPE())) {
							findIdx = true;
							cache.tabIndex = i;
							break;
						}
					}
				}
			}
		} else if (cache.selectedDetail != null) {
			StrategyDetailInfo[] sdis = cache.strategyGroups[cache.tabIndex];
			for (int j = 0; j < sdis.length; j++) {
				if (cache.selectedDetail.getTYPE().equals(sdis[j].getTYPE())) {
					break;
				}
			}
		}

		// Must run before createPrice: PriceGroupAdapter copies cache.currentPrice when it is
		// constructed, and findBalancePrice sets that value.
		this.cache.balancePriceIndex = findBalancePrice(TargetPrice);

		createPrice(popup, R.id.PRICE_Group);

		createBSGroup(popup, R.id.CALL_BSGroup, MonthList.length, true);
		createBSGroup(popup, R.id.PUT_BSGroup, MonthList.length, false);

		mCallHScroll = (HorizontalScrollView) popup.findViewById(R.id.CALL_HScroll);
		mPutHScroll = (HorizontalScrollView) popup.findViewById(R.id.PUT_HScroll);

		mPriceGroup.setTag(0);
		mCallBSGroup.setTag(1);
		mPutBSGroup.setTag(2);

		// Each of the three lists is registered with the other two, so scrolling any one keeps the
		// price, call and put rows aligned.
		mPriceGroup.addSyncScroll(mCallBSGroup);
		mPriceGroup.addSyncScroll(mPutBSGroup);
		mCallBSGroup.addSyncScroll(mPriceGroup);
		mCallBSGroup.addSyncScroll(mPutBSGroup);
		mPutBSGroup.addSyncScroll(mPriceGroup);
		mPutBSGroup.addSyncScroll(mCallBSGroup);
		// 滑块默认显示center
		mPriceGroup.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPriceGroup.smoothScrollToPosition(cache.balancePriceIndex);
				int index = cache.balancePriceIndex;
				if (index - 4 > 0) {
					index = index - 4;
				} else {
					index = cache.balancePriceIndex;
				}
				mPriceGroup.setSelection(index);
				mCallBSGroup.setSelection(index);
				mPutBSGroup.setSelection(index);
			}
		}, 10);

		// Scrolls the call side fully to the right, where MonthList's first month sits because
		// call columns run in reverse order.
		mCallHScroll.postDelayed(new Runnable() {

			@Override
			public void run() {
				mCallHScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 10);

	}

	// 初始化button
	private void initButton() {
		mConfirmButton = ((Button) popview.findViewById(R.id.o_btn_ok));
		mConfirmButton.setOnClickListener(mButtonClick);
		mResetButton = ((Button) popview.findViewById(R.id.o_btn_reset));
		mResetButton.setOnClickListener(mButtonClick);
		Button btnCancel = (Button) popview.findViewById(R.id.o_btn_cancel);
		btnCancel.setOnClickListener(mButtonClick);

		// With no restored leg, both buttons start disabled; reSetButton then enables reset.
		if (cache.firstLeg == null) {
			mConfirmButton.setEnabled(false);
			mResetButton.setEnabled(false);
		}
	}

	private void updateButton() {
		if (cache.firstLeg == null) {
			mConfirmButton.setEnabled(false);
			mResetButton.setEnabled(false);
			return;
		}
		// Single needs one leg to confirm. Multi needs two, and with only one leg the confirm
		// button keeps its previous state.
		if (style == StyleType.Single) {
			mConfirmButton.setEnabled(true);
			mResetButton.setEnabled(true);
		} else {
			if (cache.secondLeg != null)
				mConfirmButton.setEnabled(true);
			mResetButton.setEnabled(true);
		}
	}

	// 重置按钮
	private void reSetButton() {
		mConfirmButton.setEnabled(false);
		mResetButton.setEnabled(true);
		resetStartegySelect();
	}

	private void resetStartegySelect() {
		// resetStrads must run first: settleStradBySDI only disables sides, so it relies on every
		// available cell having been set back to normal.
		resetStrads();
		settleStradBySDI();
		for (ViewHolder h : mCallHolder) {
			h.updateViews();
		}
		for (ViewHolder h : mPutHolder) {
			h.updateViews();
		}
	}

	private void resetStrads() {

		// 可用的買賣鈕恢復為一般狀態
		for (StradPrice sp : cache.prices) {
			for (StradBS g : sp.callBSs) {
				// Cells without a contract at that price and month stay disabled.
				if(g.enabled){
					g.buyState = STATE_NORMAL;
					g.sellState = STATE_NORMAL;
				}
			}

			for (StradBS g : sp.putBSs) {
				if(g.enabled){
					g.buyState = STATE_NORMAL;
					g.sellState = STATE_NORMAL;
				}
			}
		}
		cache.firstLeg = null;
		cache.secondLeg = null;
	}

	/**
	 * 依委託資料設定已選取的腳
	 */
	private void setStradComm(boolean setLeg1, boolean setLeg2) {
		// Prices are compared as floats, so a saved "100" matches a row "100.0". Within each row,
		// call cells are checked before put cells. The first cell matching price, option type and
		// month becomes the leg with its saved side selected, and every other cell is fully
		// disabled.
		for (StradPrice sp : cache.prices) {
			boolean f1 = stradData.StrPrice1 != null && !stradData.StrPrice1.equals("") && sp.price != null && setLeg1
					&& Float.parseFloat(sp.price) == Float.parseFloat(stradData.StrPrice1);
			boolean f2 = stradData.StrPrice2 != null && !stradData.StrPrice2.equals("") && sp.price != null && setLeg2
					&& Float.parseFloat(sp.price) == Float.parseFloat(stradData.StrPrice2);

			for (StradBS g : sp.callBSs) {
				if (cache.firstLeg == null && f1 && stradData.CP1 && g.month.equals(stradData.StrDate1)) {
					if (stradData.BS1) {
						g.buyState = STATE_SELECTED;
						g.sellState = STATE_DISABLE;
					} else {
						g.sellState = STATE_SELECTED;
						g.buyState = STATE_DISABLE;
					}
					cache.firstLeg = g;
				} else if (cache.secondLeg == null && f2 && stradData.CP2 && g.month.equals(stradData.StrDate2)) {
					if (stradData.BS2) {
						g.buyState = STATE_SELECTED;
						g.sellState = STATE_DISABLE;
					} else {
						g.sellState = STATE_SELECTED;
						g.buyState = STATE_DISABLE;
					}
					cache.secondLeg = g;
				} else {
					g.buyState = STATE_DISABLE;
					g.sellState = STATE_DISABLE;
				}
			}

			for (StradBS g : sp.putBSs) {
				if (cache.firstLeg == null && f1 && !stradData.CP1 && g.month.equals(stradData.StrDate1)) {
					if (stradData.BS1) {
						g.buyState = STATE_SELECTED;
						g.sellState = STATE_DISABLE;
					} else {
						g.sellState = STATE_SELECTED;
						g.buyState = STATE_DISABLE;
					}
					cache.firstLeg = g;
				} else if (cache.secondLeg == null && f2 && !stradData.CP2 && g.month.equals(stradData.StrDate2)) {
					if (stradData.BS2) {
						g.buyState = STATE_SELECTED;
						g.sellState = STATE_DISABLE;
					} else {
						g.sellState = STATE_SELECTED;
						g.buyState = STATE_DISABLE;
					}
					cache.secondLeg = g;
				} else {
					g.buyState = STATE_DISABLE;
					g.sellState = STATE_DISABLE;
				}
			}
		}
	}

	/**
	 * 解析参数
	 * 
	 * @param title
	 * @param contentId
	 *            id
	 * @param content
	 *            list参数
	 * @param style
	 *            tab索引
	 */
	private void setTabView(String title, int contentId, final ArrayList<TacticsItem> content, final int style) {
		// Tab content is found by id inside the TabHost, and its cancel button and list are found
		// by the tags button_cancel and list. Choosing a list item closes the dialog and applies
		// that strategy through setStradList.
		android.widget.TabHost.TabSpec tabSpec = tabs.newTabSpec(title);
		/* setContent方法的参数可以是view,tabID,或者是Intent */
		tabSpec.setContent(contentId);
		tabSpec.setIndicator(title);
		Button cancel = (Button) tabs.findViewById(contentId).findViewWithTag("button_cancel");
		cancel.setOnClickListener(this);
		ListView lv = (ListView) tabs.findViewById(contentId).findViewWithTag("list");
		lv.setAdapter(new CustomAdapter(content, style));
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tDialog.dismiss();
				setStradList(content, position);

			}
		});
		lv.requestFocus();
		lv.setVisibility(View.VISIBLE);

		tabs.addTab(tabSpec);
	}

	@Override
	public void onClick(View v) {
		// Shared by the dialog's cancel buttons; requires tDialog to exist.
		tDialog.dismiss();
	}

	/**
	 * Logs the grid one price per line, as call cells, then the price, then put cells. Each
	 * available cell prints its states as [buy|sell], e.g. [2|0] for a chosen buy, and a cell
	 * without a contract prints ddddd.
	 */
	private void dumpPriceList() {
		Logger.debug("dumpPriceList:");
		Logger.debug("-----------------------------");
		for (StradPrice sp : cache.prices) {
			StringBuffer sb = new StringBuffer();
			for (StradBS g : sp.callBSs) {
				if(g.enabled){
					sb.append("[");
					sb.append(g.buyState);
					sb.append("|");
					sb.append(g.sellState);
					sb.append("] ");
				}else{
					sb.append("ddddd ");
				}
				
			}
			sb.append(sp.price);
			sb.append(" ");
			for (StradBS g : sp.putBSs) {
				if(g.enabled){
					sb.append("[");
					sb.append(g.buyState);
					sb.append("|");
					sb.append(g.sellState);
					sb.append("] ");
				}else{
					sb.append("ddddd ");
				}
			}

			Logger.debug(sb.toString());
		}
		Logger.debug("-----------------------------");
	}

	/*
	 * 中價
	 */
	private int findBalancePrice(String targetPrice) {
		// A target of 0 picks the middle row, e.g. 7 rows give index 3, and leaves currentPrice
		// unset so no row is highlighted.
		double center = Double.parseDouble(targetPrice);
		int n = cache.prices.size();
		if (center == 0)
			return (n / 2);

		double preDiff = 0f;
		// Prices are ascending, so the first row at or above the target is weighed against the
		// previous row's distance below it; the closer row wins, and ties go to the lower row.
		// Example: with rows 100, 105, 110, a target of 103 gives index 1 (105) because 2 is less
		// than 3, and 102.5 gives index 0. If the lowest row is already at or above the target,
		// index 0 is returned.
		for (int i = 0; i < n; i++) {
			StradPrice price = cache.prices.get(i);
			double diff = Double.parseDouble(price.price) - center;
			if (i == 0 && diff >= 0) {
				cache.currentPrice = price.price;
				return i;
			} else if (diff >= 0) {
				if (diff < Math.abs(preDiff)) {
					cache.currentPrice = price.price;
					return i;
				} else {
					cache.currentPrice = cache.prices.get(i - 1).price;
					return i - 1;
				}
			} else
				preDiff = diff;

		}

		// Reached when every price is below the target.
		return -1;
	}

	private void getTabStrategyList() {
		StrategyInfo si = StrategyInfo.getInstance();
		// Groups follow the order's fo_kind. A strategy with GTYPE 00 goes into every group, the
		// other listed codes put a strategy into one group, and an unknown code into none.
		if (stradData.fo_kind == StyleType.Single) {
			cache.tabCount = 2;

			cache.strategyGroups = new StrategyDetailInfo[cache.tabCount][];
			ArrayList<StrategyDetailInfo> single_list = new ArrayList<StrategyDetailInfo>();
			ArrayList<StrategyDetailInfo> bearish_list = new ArrayList<StrategyDetailInfo>();
			Object[] t = si.getSingleStraegyListType();
			for (int i = 0; i < t.length; i++) {
				StrategyDetailInfo sdi = si.getSingleStraegyDetail(i);
				if (sdi.getGTYPE().equals("00")) {
					single_list.add(sdi);
					bearish_list.add(sdi);
				}else if (sdi.getGTYPE().equals("01")) {
					single_list.add(sdi);
				}else if (sdi.getGTYPE().equals("02")) {
					bearish_list.add(sdi);
				}
			}
			cache.strategyGroups[0] = single_list.toArray(new StrategyDetailInfo[single_list.size()]);
			cache.strategyGroups[1] = bearish_list.toArray(new StrategyDetailInfo[bearish_list.size()]);
			// Defaults to the first strategy of group 0, which therefore must not be empty.
			if (cache.selectedDetail == null)
				cache.selectedDetail = cache.strategyGroups[0][0];
		} else {
			// Multi builds four groups, from GTYPE codes 01 to 04 in that order.
			cache.tabCount = 4;
			cache.strategyGroups = new StrategyDetailInfo[cache.tabCount][];
			ArrayList<StrategyDetailInfo> bullish_list = new ArrayList<StrategyDetailInfo>();
			ArrayList<StrategyDetailInfo> bearish_list = new ArrayList<StrategyDetailInfo>();
			ArrayList<StrategyDetailInfo> breakout_list = new ArrayList<StrategyDetailInfo>();
			ArrayList<StrategyDetailInfo> shock_list = new ArrayList<StrategyDetailInfo>();
			Object[] t = si.getDoubleStraegyListType();
			for (int i = 0; i < t.length; i++) {
				StrategyDetailInfo sdi = si.getDoubleStraegyDetail(i);
				if (sdi.getGTYPE().equals("00")) {
					bullish_list.add(sdi);
					bearish_list.add(sdi);
					breakout_list.add(sdi);
					shock_list.add(sdi);
				} else if (sdi.getGTYPE().equals("01")) {
					bullish_list.add(sdi);
				} else if (sdi.getGTYPE().equals("02")) {
					bearish_list.add(sdi);
				} else if (sdi.getGTYPE().equals("03")) {
					breakout_list.add(sdi);
				} else if (sdi.getGTYPE().equals("04")) {
					shock_list.add(sdi);
				}
			}
			cache.strategyGroups[0] = bullish_list.toArray(new StrategyDetailInfo[bullish_list.size()]);
			cache.strategyGroups[1] = bearish_list.toArray(new StrategyDetailInfo[bearish_list.size()]);
			cache.strategyGroups[2] = breakout_list.toArray(new StrategyDetailInfo[breakout_list.size()]);
			cache.strategyGroups[3] = shock_list.toArray(new StrategyDetailInfo[shock_list.size()]);
			if (cache.selectedDetail == null)
				cache.selectedDetail = cache.strategyGroups[0][0];
		}
	}

	private StrategyDetailInfo findCustomStrategyDetail() {

		// Single: returns the first strategy, scanning groups in order, whose BS1 and CP1 codes
		// match the first leg, using 01 for buy or call and 02 for sell or put.
		if (style == StyleType.Single) {
			String bs = cache.firstLeg.buyState==2 ? "01" : "02";
			String cp = cache.firstLeg.call ? "01" : "02";
			for (StrategyDetailInfo[] groups : cache.strategyGroups) {
				for (StrategyDetailInfo s : groups) {
					if (bs.equals(s.getBS1()) && cp.equals(s.getCP1())) {
						return s;
					}
				}
			}
		} else {
			// Multi needs both legs; without a second leg there is nothing to match.
			if (cache.secondLeg == null)
				return null;
			String lbs1 = cache.firstLeg.buyState==2 ? "01" : "02";
			String lbs2 = cache.secondLeg.buyState==2 ? "01" : "02";
			String lcp1 = cache.firstLeg.call ? "01" : "02";
			String lcp2 = cache.secondLeg.call ? "01" : "02";
			int index1 = stradData.getMonthIndex(cache.firstLeg.month);
			int index2 = stradData.getMonthIndex(cache.secondLeg.month);
			// ssType is true when both legs share a strike, compared as text.
			boolean ssType = cache.firstLeg.price.equals(cache.secondLeg.price);
			BigDecimal bd1 = new BigDecimal(cache.firstLeg.price);
			BigDecimal bd2 = new BigDecimal(cache.secondLeg.price);
			ArrayList<StrategyDetailInfo> similarList = new ArrayList<StrategyDetailInfo>();

			for (StrategyDetailInfo[] groups : cache.strategyGroups) {
				for (StrategyDetailInfo s : groups) {

					// f1st says whether the first leg fits the strategy's first slot. If it does
					// not, the first leg is tested against the strategy's second slot and the
					// second leg against its first.
					boolean f1st = false;
					if (lbs1.equals(s.getBS1()) && lcp1.equals(s.getCP1())) {
						f1st = true;
					}
					// TYPE 00 entries are never returned as matches.
					if (s.getTYPE().equals("00"))
						continue;

					// hasCall and hasPut test the strategy's BS codes, and the legs' lbs codes
					// must fit them. A strategy holding both codes needs one leg with 01 and one
					// with 02, a strategy with only 01 allows no leg with 02, and one with only 02
					// allows no leg with 01.
					boolean hasCall = s.getBS1().equals("01") || s.getBS2().equals("01");
					boolean hasPut = s.getBS1().equals("02") || s.getBS2().equals("02");
					if (hasCall && hasPut) {
						if (lbs1.equals(lbs2))
							continue;
					} else if (hasCall) {
						if (lbs1.equals("02") || lbs2.equals("02"))
							continue;
					} else if (hasPut) {
						if (lbs1.equals("01") || lbs2.equals("01"))
							continue;
					}

					// hasBuy and hasSell apply the same rule to the CP codes and the legs' lcp
					// codes.
					boolean hasBuy = s.getCP1().equals("01") || s.getCP2().equals("01");
					boolean hasSell = s.getCP1().equals("02") || s.getCP2().equals("02");

					if (hasBuy && hasSell) {
						if (lcp1.equals(lcp2))
							continue;
					} else if (hasBuy) {
						if (lcp1.equals("02") || lcp2.equals("02"))
							continue;
					} else if (hasSell) {
						if (lcp1.equals("01") || lcp2.equals("01"))
							continue;
					}

					// DATE_REL compares month positions: 01 needs the same month and 02 different
					// months. 03 needs the leg in the first slot to sit later in the month list
					// than the other leg, and 04 earlier. Example: with f1st true, code 03 rejects
					// index1 2 against index2 3.
					String rel = s.getDATE_REL();

					if (rel.equals("01")) {
						if (index1 != index2)
							continue;
					}

					else if (rel.equals("02")) {
						if (index1 == index2)
							continue;
					}

					else if (rel.equals("03")) {
						if (f1st) {
							if (index1 <= index2)
								continue;
						} else {
							if (index2 <= index1)
								continue;
						}
					}

					else if (rel.equals("04")) {
						if (f1st) {
							if (index1 >= index2)
								continue;
						} else {
							if (index2 >= index1)
								continue;
						}
					}

					// STPR_REL: 01 needs equal strikes and 02 different ones. 03 needs a different
					// strike with the first-slot leg's price not below the other, and 04 not above
					// it; any other code passes.
					rel = s.getSTPR_REL();

					boolean done = false;
					if (rel.equals("01")) {
						if (ssType == true) {
							done = true;
						}
					}

					else if (rel.equals("02")) {
						if (ssType == false) {
							done = true;
						}
					}

					else if (rel.equals("03")) {
						if (f1st) {
							if (ssType == false) {
								if (bd1.compareTo(bd2) >= 0) {
									done = true;
								}
							}
						} else {
							if (ssType == false) {
								if (bd2.compareTo(bd1) >= 0) {
									done = true;
								}
							}
						}
					}

					else if (rel.equals("04")) {
						if (f1st) {
							if (ssType == false) {
								if (bd1.compareTo(bd2) <= 0) {
									done = true;
								}
							}
						} else {
							if (ssType == false) {
								if (bd2.compareTo(bd1) <= 0) {
									done = true;
								}
							}
						}
					}

					else {
						done = true;
					}

					if ((!done))
						continue;

					// Finally both slots must match exactly in BS and CP codes, in the slot order
					// that f1st gives.
					if (f1st) {
						if (!lbs1.equals(s.getBS1()) || !lcp1.equals(s.getCP1()))
							continue;
						if (!lbs2.equals(s.getBS2()))
							continue;
						if (!lcp2.equals(s.getCP2()))
							continue;
					} else {
						if (!lbs2.equals(s.getBS1()) || !lcp2.equals(s.getCP1()))
							continue;
						if (!lbs1.equals(s.getBS2()) || !lcp1.equals(s.getCP2()))
							continue;
					}

					similarList.add(s);
				}
			}

			// The first candidate left, in group order, is returned; otherwise null.
			if (similarList.size() > 0)
				return similarList.get(0);
		}

		return null;
	}

	/*
	 * 選擇檔數顯示
	 */
	private void getAllPriceList() {
		cache.prices.clear();
		// Row width is the number of months in fo_o_list, or in MonthList when that list is
		// absent.
		int count = (stradData.fo_o_list == null) ? MonthList.length : stradData.fo_o_list.length;

		Hashtable<String, StradPrice> map = new Hashtable<String, StradPrice>();
		// Each month's strike list is merged into one row per distinct price text, and a price
		// already seen only gets this month enabled. Keys come from BigDecimal.toString, so values
		// that differ only in scale, such as 100 and 100.0, form separate rows.
		for (Entry<String, BigDecimal[]> entry : stradData.fo_o_price.entrySet()) {
			int index = findMonth(entry.getKey());
			BigDecimal[] values = entry.getValue();
			// fo_o_price_code must hold, for the same month key, a code array parallel to the
			// price array.
			String[] values_code = stradData.fo_o_price_code.get(entry.getKey());
			int vcount = values.length;
			OptionContractDateData d = (contractDataMap != null) ? contractDataMap.get(entry.getKey()) : null;
			for (int i = 0; i < vcount; i++) {
				BigDecimal price = values[i];
				String code = values_code[i];
				String key = price.toString().trim();
				StradPrice sp = null;
				if (!map.containsKey(key)) {
					sp = new StradPrice(key, code, count);
					// addMonth needs the month key to be present in fo_o_list, since findMonth
					// returns -1 when it is absent.
					sp.addMonth(index);
					// The row's code comes from the first month in which the price appears.
					// Contract data is attached to all of the row's cells when the row is created.
					sp.setupMonth(contractDataMap);
					cache.prices.add(sp);
					map.put(key, sp);
				} else {
					sp = map.get(key);
					sp.addMonth(index);
				}

			}
		}

		// Sorted ascending by numeric value; findBalancePrice and the initial scroll rely on that
		// order.
		Collections.sort(cache.prices, new Comparator<StradPrice>() {

			@Override
			public int compare(StradPrice lhs, StradPrice rhs) {
				BigDecimal p1 = new BigDecimal(lhs.price);
				BigDecimal p2 = new BigDecimal(rhs.price);
				return p1.compareTo(p2);
			}
		});

		dumpPriceList();
	}

	/**
	 * Gives the position of a month key in fo_o_list, or -1 when it is absent.
	 */
	private int findMonth(String mon) {
		int size = stradData.fo_o_list.length;
		for (int i = 0; i < size; i++)
			if (stradData.fo_o_list[i].equals(mon))
				return i;

		return -1;
	}

	/**
	 * settle strad table by common
	 * 
	 * @param buy
	 */
	private void settleStradByComm(boolean buy) {
		// Chooses a pass by style and leg count. Single always marks only the first leg. In Multi
		// with one leg, the custom pass runs when no strategy or a TYPE 00 strategy is chosen, and
		// the spread pass runs otherwise; with both legs, the second leg is marked.
		if (style == StyleType.Single) {
			settleStradByComm_Single(buy);
		} else {
			if (cache.firstLeg == null || cache.secondLeg == null) {
				if (cache.selectedDetail == null || cache.selectedDetail.getTYPE().equals("00")) {
					settleStradByComm_Custom(buy);
				} else {
					settleStradByComm_Spread(buy);
				}
			} else {
				// Both legs set: the first leg's cell is skipped so its selection stays, the
				// second leg's cell gets the clicked side selected, and every other cell is
				// disabled.
				for (StradPrice sp : cache.prices) {
					boolean f1 = sp.price.equals(cache.firstLeg.price);
					boolean f2 = sp.price.equals(cache.secondLeg.price);
					for (StradBS g : sp.callBSs) {
						if (!cache.firstLeg.call || !f1 || !g.month.equals(cache.firstLeg.month)) {
							if (cache.secondLeg.call && f2 && g.month.equals(cache.secondLeg.month)) {
								if (buy) {
									g.buyState = STATE_SELECTED;
									g.sellState = STATE_DISABLE;
								} else {
									g.buyState = STATE_DISABLE;
									g.sellState = STATE_SELECTED;
								}
							} else {
								g.buyState = STATE_DISABLE;
								g.sellState = STATE_DISABLE;
							}
						}
					}

					for (StradBS g : sp.putBSs) {
						if (cache.firstLeg.call || !f1 || !g.month.equals(cache.firstLeg.month)) {
							if (!cache.secondLeg.call && f2 && g.month.equals(cache.secondLeg.month)) {
								if (buy) {
									g.buyState = STATE_SELECTED;
									g.sellState = STATE_DISABLE;
								} else {
									g.buyState = STATE_DISABLE;
									g.sellState = STATE_SELECTED;
								}
							} else {
								g.buyState = STATE_DISABLE;
								g.sellState = STATE_DISABLE;
							}
						}
					}
				}
			}
		}
	}

	private void settleStradByComm_Custom(boolean buy) {
		// Starts from the Single pass, which leaves only the first leg marked, then re-enables the
		// sides that fit.
		settleStradByComm_Single(buy);
		String lbs1 = cache.firstLeg.buyState==2 ? "01" : "02";
		String lcp1 = cache.firstLeg.call ? "01" : "02";
		int leg1MonthIndex = stradData.getMonthIndex(cache.firstLeg.month);
		BigDecimal bd1 = new BigDecimal(cache.firstLeg.price);
		ArrayList<StrategyDetailInfo> similarList = new ArrayList<StrategyDetailInfo>();

		// Collects strategies other than TYPE 00 in which the first leg fits either slot.
		for (StrategyDetailInfo[] groups : cache.strategyGroups) {
			for (StrategyDetailInfo s : groups) {
				if (s.getTYPE().equals("00"))
					continue;

				boolean f1st = false;
				if (lbs1.equals(s.getBS1()) && lcp1.equals(s.getCP1())) {
					f1st = true;
				}
				boolean f2nd = lbs1.equals(s.getBS2()) && lcp1.equals(s.getCP2());
				if (f1st || f2nd) {
					similarList.add(s);
				}
			}
		}

		Logger.debug("settleStradByComm_Custom:");
		for (StrategyDetailInfo s : similarList)
			Logger.debug(s.getNAME() + "(" + s.getTYPE() + ")");

		for (StradPrice sp : cache.prices) {
			boolean f1 = sp.price.equals(cache.firstLeg.price);
			BigDecimal bd2 = new BigDecimal(sp.price);

			for (StradBS g : sp.callBSs) {
				// Cells without a contract and the first leg's own cell are skipped.
				if (!g.enabled || g.buyState == STATE_SELECTED || g.sellState == STATE_SELECTED)
					continue;
				boolean check_buy = false;
				boolean check_sell = false;
				for (StrategyDetailInfo s : similarList) {

					String s_bs1 = s.getBS1();
					String s_bs2 = s.getBS2();
					String s_cp1 = s.getCP1();
					String s_cp2 = s.getCP2();
					String s_rel1 = s.getDATE_REL();
					String s_rel2 = s.getSTPR_REL();

					// TYPE 72 is treated as needing different strikes, whatever its STPR_REL says.
					if (s.getTYPE().equals("72")) {
						s_rel2 = "02";
					}

					boolean ff = false;
					if (lbs1.equals(s.getBS1()) && lcp1.equals(s.getCP1())) {
						ff = true;
					}

					// cb and cs come from the BS code of the slot the new cell would fill: 01
					// offers buy, anything else offers sell.
					boolean cb = false;
					boolean cs = false;
					if (ff) {
						cb = s_bs2.equals("01");
						cs = !cb;
					} else {
						cb = s_bs1.equals("01");
						cs = !cb;
					}
					// Call cells skip strategies whose other slot has CP 02, whatever the first
					// leg's type; the put loop below skips CP 01 instead.
					if (ff) {
						if (cache.firstLeg.call) {
							if (s_cp2.equals("02"))
								continue;
						} else {
							if (s_cp2.equals("02"))
								continue;
						}
					} else {
						if (cache.firstLeg.call) {
							if (s_cp1.equals("02"))
								continue;
						} else {
							if (s_cp1.equals("02"))
								continue;
						}
					}
					// Month and price relations are checked as in findCustomStrategyDetail, with
					// this cell playing the other leg.
					int index2 = stradData.getMonthIndex(g.month);
					if (s_rel1.equals("01")) {
						if (!g.month.equals(cache.firstLeg.month)) {
							continue;
						}
					}

					else if (s_rel1.equals("02")) {
						if (g.month.equals(cache.firstLeg.month)) {
							continue;
						}
					}

					else if (s_rel1.equals("03")) {
						if (ff) {
							if (leg1MonthIndex <= index2)
								continue;
						} else {
							if (index2 <= leg1MonthIndex)
								continue;
						}
					}

					else if (s_rel1.equals("04")) {
						if (ff) {
							if (leg1MonthIndex >= index2)
								continue;
						} else {
							if (index2 >= leg1MonthIndex)
								continue;
						}
					}
					// The equal-strike test compares text with the first leg's price; codes 03 and
					// 04 also require a different strike.
					if (s_rel2.equals("01")) {
						if (f1 == true) {

						} else {
							continue;
						}
					}

					else if (s_rel2.equals("02")) {
						if (f1 == false) {

						} else {
							continue;
						}
					}

					else if (s_rel2.equals("03")) {
						if (ff) {
							if (f1 == false) {
								if (bd1.compareTo(bd2) >= 0) {

								} else {
									continue;
								}
							} else {
								continue;
							}
						} else {
							if (f1 == false) {
								if (bd2.compareTo(bd1) >= 0) {

								} else {
									continue;
								}
							} else {
								continue;
							}
						}
					}

					else if (s_rel2.equals("04")) {
						if (ff) {
							if (f1 == false) {
								if (bd1.compareTo(bd2) <= 0) {

								} else {
									continue;
								}
							} else {
								continue;
							}
						} else {
							if (f1 == false) {
								if (bd2.compareTo(bd1) <= 0) {

								} else {
									continue;
								}
							} else {
								continue;
							}
						}
					}
					// A side becomes clickable when at least one candidate strategy allows it;
					// sides that no strategy allows stay disabled from the Single pass.
					if (cb)
						check_buy = true;
					if (cs)
						check_sell = true;
				}
				if (check_buy) {
					g.buyState = STATE_NORMAL;
				}
				if (check_sell) {
					g.sellState = STATE_NORMAL;
				}
			}

			// Same filtering for put cells, with the CP test reversed.
			for (StradBS g : sp.putBSs) {
				if (!g.enabled  || g.buyState == STATE_SELECTED || g.sellState == STATE_SELECTED)
					continue;
				boolean check_buy = false;
				boolean check_sell = false;
				for (StrategyDetailInfo s : similarList) {

					String s_bs1 = s.getBS1();
					String s_bs2 = s.getBS2();
					String s_cp1 = s.getCP1();
					String s_cp2 = s.getCP2();
					String s_rel1 = s.getDATE_REL();
					String s_rel2 = s.getSTPR_REL();

					if (s.getTYPE().equals("72")) {
						s_rel2 = "02";
					}
					boolean ff = false;
					if (lbs1.equals(s.getBS1()) && lcp1.equals(s.getCP1())) {
						ff = true;
					}

					boolean cb = false;
					boolean cs = false;
					if (ff) {
						cb = s_bs2.equals("01");
						cs = !cb;
					} else {
						cb = s_bs1.equals("01");
						cs = !cb;
					}
					if (ff) {
						if (cache.firstLeg.call) {
							if (s_cp2.equals("01"))
								continue;
						} else {
							if (s_cp2.equals("01"))
								continue;
						}
					} else {
						if (cache.firstLeg.call) {
							if (s_cp1.equals("01"))
								continue;
						} else {
							if (s_cp1.equals("01"))
								continue;
						}
					}
					int index2 = stradData.getMonthIndex(g.month);
					if (s_rel1.equals("01")) {
						if (!g.month.equals(cache.firstLeg.month)) {
							continue;
						}
					}

					else if (s_rel1.equals("02")) {
						if (g.month.equals(cache.firstLeg.month)) {
							continue;
						}
					}

					else if (s_rel1.equals("03")) {
						if (ff) {
							if (leg1MonthIndex <= index2)
								continue;
						} else {
							if (index2 <= leg1MonthIndex)
								continue;
						}
					}

					else if (s_rel1.equals("04")) {
						if (ff) {
							if (leg1MonthIndex >= index2)
								continue;
						} else {
							if (index2 >= leg1MonthIndex)
								continue;
						}
					}
					if (s_rel2.equals("01")) {
						if (f1 == true) {

						} else {
							continue;
						}
					}

					else if (s_rel2.equals("02")) {
						if (f1 == false) {

						} else {
							continue;
						}
					}

					else if (s_rel2.equals("03")) {
						if (ff) {
							if (f1 == false) {
								if (bd1.compareTo(bd2) >= 0) {

								} else {
									continue;
								}
							} else {
								continue;
							}
						} else {
							if (f1 == false) {
								if (bd2.compareTo(bd1) >= 0) {

								} else {
									continue;
								}
							} else {
								continue;
							}
						}
					}

					else if (s_rel2.equals("04")) {
						if (ff) {
							if (f1 == false) {
								if (bd1.compareTo(bd2) <= 0) {

								} else {
									continue;
								}
							} else {
								continue;
							}
						} else {
							if (f1 == false) {
								if (bd2.compareTo(bd1) <= 0) {

								} else {
									continue;
								}
							} else {
								continue;
							}
						}
					}
					if (cb)
						check_buy = true;
					if (cs)
						check_sell = true;
				}
				if (check_buy) {
					g.buyState = STATE_NORMAL;
				}
				if (check_sell) {
					g.sellState = STATE_NORMAL;
				}
			}
		}
	}

	private void settleStradByComm_Spread(boolean buy) {
		String s_bs1 = cache.selectedDetail.getBS1();
		String s_bs2 = cache.selectedDetail.getBS2();
		String s_cp1 = cache.selectedDetail.getCP1();
		String s_cp2 = cache.selectedDetail.getCP2();
		String s_rel1 = cache.selectedDetail.getDATE_REL();
		String s_rel2 = cache.selectedDetail.getSTPR_REL();

		// lbs is the side just clicked, not read from the cell. f1st says whether that side and
		// the first leg's type fill the chosen strategy's first slot.
		String lbs = buy ? "01" : "02";
		String lcp = (cache.firstLeg.call) ? "01" : "02";
		int leg1MonthIndex = stradData.getMonthIndex(cache.firstLeg.month);
		BigDecimal bd1 = new BigDecimal(cache.firstLeg.price);

		boolean f1st = false;

		if (lbs.equals(s_bs1) && lcp.equals(s_cp1)) {
			f1st = true;
		}

		for (StradPrice sp : cache.prices) {
			boolean f1 = sp.price.equals(cache.firstLeg.price);
			BigDecimal bd2 = new BigDecimal(sp.price);

			for (StradBS g : sp.callBSs) {
				// Cells already fully disabled stay that way; this pass only removes options.
				if (g.buyState == STATE_DISABLE && g.sellState == STATE_DISABLE)
					continue;
				// The first leg's own cell gets the clicked side selected if that side is still
				// open; otherwise it is left as it is.
				if (cache.firstLeg.call) {
					if (f1 && g.month.equals(cache.firstLeg.month)) {
						if (buy && g.buyState != STATE_DISABLE) {
							g.buyState = STATE_SELECTED;
							g.sellState = STATE_DISABLE;
						} else if (!buy && g.sellState != STATE_DISABLE) {
							g.sellState = STATE_SELECTED;
							g.buyState = STATE_DISABLE;
						}
						continue;
					}
				}

				// The other slot's BS code fixes which side stays open: 01 keeps buy and disables
				// sell, anything else keeps sell.
				if (f1st) {
					if (s_bs2.equals("01"))
						g.sellState = STATE_DISABLE;
					else
						g.buyState = STATE_DISABLE;
				} else {
					if (s_bs1.equals("01"))
						g.sellState = STATE_DISABLE;
					else
						g.buyState = STATE_DISABLE;
				}

				// Call cells are closed when the other slot's CP code is 02, and put cells below
				// when it is 01.
				if (f1st) {
					if (cache.firstLeg.call) {
						if (s_cp2.equals("02")) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					} else {
						if (s_cp2.equals("02")) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					}
				} else {
					if (cache.firstLeg.call) {
						if (s_cp1.equals("02")) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					} else {
						if (s_cp1.equals("02")) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					}
				}

				// DATE_REL follows the rules in findCustomStrategyDetail, closing the cell instead
				// of skipping a strategy.
				int index2 = stradData.getMonthIndex(g.month);
				if (s_rel1.equals("01")) {
					if (!g.month.equals(cache.firstLeg.month)) {
						g.buyState = g.sellState = STATE_DISABLE;
						continue;
					}
				}

				else if (s_rel1.equals("02")) {
					if (g.month.equals(cache.firstLeg.month)) {
						g.buyState = g.sellState = STATE_DISABLE;
						continue;
					}
				}

				else if (s_rel1.equals("03")) {
					if (f1st) {
						if (leg1MonthIndex <= index2) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					} else {
						if (index2 <= leg1MonthIndex) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					}
				}

				else if (s_rel1.equals("04")) {
					if (f1st) {
						if (leg1MonthIndex >= index2) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					} else {
						if (index2 >= leg1MonthIndex) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					}
				}

				// STPR_REL 03 closes cells on the first leg's strike and, with f1st, those above
				// it. With the first leg at 100, a cell at 95 stays open and one at 105 closes; 04
				// works the other way round.
				if (s_rel2.equals("01")) {
					if (f1 == false) {
						g.buyState = g.sellState = STATE_DISABLE;
					}
				}

				else if (s_rel2.equals("02")) {
					if (f1 == true) {
						g.buyState = g.sellState = STATE_DISABLE;
					}
				}

				else if (s_rel2.equals("03")) {
					if (f1st) {
						if (f1 == true || bd1.compareTo(bd2) < 0) {
							g.buyState = g.sellState = STATE_DISABLE;
						}
					} else {
						if (f1 == true || bd2.compareTo(bd1) < 0) {
							g.buyState = g.sellState = STATE_DISABLE;
						}
					}
				}

				else if (s_rel2.equals("04")) {
					if (f1st) {
						if (f1 == true || bd1.compareTo(bd2) > 0) {
							g.buyState = g.sellState = STATE_DISABLE;
						}
					} else {
						if (f1 == true || bd2.compareTo(bd1) > 0) {
							g.buyState = g.sellState = STATE_DISABLE;
						}
					}
				}
			}

			// Same steps for put cells.
			for (StradBS g : sp.putBSs) {
				if (g.buyState == STATE_DISABLE && g.sellState == STATE_DISABLE)
					continue;
				if (!cache.firstLeg.call) {
					if (f1 && g.month.equals(cache.firstLeg.month)) {
						if (buy && g.buyState != STATE_DISABLE) {
							g.buyState = STATE_SELECTED;
							g.sellState = STATE_DISABLE;
						} else if (!buy && g.sellState != STATE_DISABLE) {
							g.sellState = STATE_SELECTED;
							g.buyState = STATE_DISABLE;
						}
						continue;
					}
				}

				if (f1st) {
					if (s_bs2.equals("01"))
						g.sellState = STATE_DISABLE;
					else
						g.buyState = STATE_DISABLE;
				} else {
					if (s_bs1.equals("01"))
						g.sellState = STATE_DISABLE;
					else
						g.buyState = STATE_DISABLE;
				}

				if (f1st) {
					if (cache.firstLeg.call) {
						if (s_cp2.equals("01")) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					} else {
						if (s_cp2.equals("01")) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					}
				} else {
					if (cache.firstLeg.call) {
						if (s_cp1.equals("01")) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					} else {
						if (s_cp1.equals("01")) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					}
				}

				int index2 = stradData.getMonthIndex(g.month);
				if (s_rel1.equals("01")) {
					if (!g.month.equals(cache.firstLeg.month)) {
						g.buyState = g.sellState = STATE_DISABLE;
						continue;
					}
				}

				else if (s_rel1.equals("02")) {
					if (g.month.equals(cache.firstLeg.month)) {
						g.buyState = g.sellState = STATE_DISABLE;
						continue;
					}
				}

				else if (s_rel1.equals("03")) {
					if (f1st) {
						if (leg1MonthIndex <= index2) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					} else {
						if (index2 <= leg1MonthIndex) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					}
				}

				else if (s_rel1.equals("04")) {
					if (f1st) {
						if (leg1MonthIndex >= index2) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					} else {
						if (index2 >= leg1MonthIndex) {
							g.buyState = g.sellState = STATE_DISABLE;
							continue;
						}
					}
				}

				if (s_rel2.equals("01")) {
					if (f1 == false) {
						g.buyState = g.sellState = STATE_DISABLE;
					}
				}

				else if (s_rel2.equals("02")) {
					if (f1 == true) {
						g.buyState = g.sellState = STATE_DISABLE;
					}
				}

				else if (s_rel2.equals("03")) {
					if (f1st) {
						if (f1 == true || bd1.compareTo(bd2) < 0) {
							g.buyState = g.sellState = STATE_DISABLE;
						}
					} else {
						if (f1 == true || bd2.compareTo(bd1) < 0) {
							g.buyState = g.sellState = STATE_DISABLE;
						}
					}
				}

				else if (s_rel2.equals("04")) {
					if (f1st) {
						if (f1 == true || bd1.compareTo(bd2) > 0) {
							g.buyState = g.sellState = STATE_DISABLE;
						}
					} else {
						if (f1 == true || bd2.compareTo(bd1) > 0) {
							g.buyState = g.sellState = STATE_DISABLE;
						}
					}
				}
			}
		}
	}

	private void settleStradBySDI() {

		// hasCall and hasPut test the strategy's BS codes for 01 and 02, and hasBuy and hasSell
		// test its CP codes. Together they decide which side of which column stays open before any
		// leg is picked.
		boolean hasCall = cache.selectedDetail.getBS1().equals("01") || cache.selectedDetail.getBS2().equals("01");
		boolean hasPut = cache.selectedDetail.getBS1().equals("02") || cache.selectedDetail.getBS2().equals("02");
		boolean hasBuy = cache.selectedDetail.getCP1().equals("01") || cache.selectedDetail.getCP2().equals("01");
		boolean hasSell = cache.selectedDetail.getCP1().equals("02") || cache.selectedDetail.getCP2().equals("02");

		for (StradPrice sp : cache.prices) {
			// Both CP codes present: if both BS codes are present too, BS1 01 closes sell on call
			// cells and buy on put cells, and BS1 02 does the reverse. With only one BS code, 01
			// closes sell in both columns and 02 closes buy.
			if (hasBuy && hasSell) {
				if (hasCall && hasPut) {
					if (cache.selectedDetail.getBS1().equals("01")) {
						for (StradBS g : sp.callBSs) {
							g.sellState = STATE_DISABLE;
						}
						for (StradBS g : sp.putBSs) {
							g.buyState = STATE_DISABLE;
						}
					}

					else if (cache.selectedDetail.getBS1().equals("02")) {
						for (StradBS g : sp.callBSs) {
							g.buyState = STATE_DISABLE;
						}
						for (StradBS g : sp.putBSs) {
							g.sellState = STATE_DISABLE;
						}
					}
				} else {
					if (hasCall) {
						for (StradBS g : sp.callBSs) {
							g.sellState = STATE_DISABLE;
						}
						for (StradBS g : sp.putBSs) {
							g.sellState = STATE_DISABLE;
						}
					} else if (hasPut) {
						for (StradBS g : sp.callBSs) {
							g.buyState = STATE_DISABLE;
						}
						for (StradBS g : sp.putBSs) {
							g.buyState = STATE_DISABLE;
						}
					}
				}
			} else if (hasBuy) {
				// Only CP 01: every put cell is closed. On call cells, a lone BS code 01 closes
				// sell and a lone 02 closes buy.
				for (StradBS g : sp.putBSs) {
					g.buyState = STATE_DISABLE;
					g.sellState = STATE_DISABLE;
				}

				if (hasCall && hasPut)
					continue;
				else if (hasCall) {
					for (StradBS g : sp.callBSs) {
						g.sellState = STATE_DISABLE;
					}
				} else if (hasPut) {
					for (StradBS g : sp.callBSs) {
						g.buyState = STATE_DISABLE;
					}
				}
			} else if (hasSell) {
				// Only CP 02: every call cell is closed, and the same BS rule applies to put
				// cells.
				for (StradBS g : sp.callBSs) {
					g.buyState = STATE_DISABLE;
					g.sellState = STATE_DISABLE;
				}

				if (hasCall && hasPut)
					continue;
				else if (hasCall) {
					for (StradBS g : sp.putBSs) {
						g.sellState = STATE_DISABLE;
					}
				} else if (hasPut) {
					for (StradBS g : sp.putBSs) {
						g.buyState = STATE_DISABLE;
					}
				}
			}
		}
	}

	/*
	 * 设置策略
	 */
	private void setStradList(final ArrayList<TacticsItem> content, int position) {
		// position must point at the same strategy in the tab's item list and in strategyGroups,
		// since the items come from string resources and the strategies from StrategyInfo.
		cache.tabIndex = tabs.getCurrentTab();
		cache.selectedIndex = position;
		cache.selectedDetail = cache.strategyGroups[tabs.getCurrentTab()][position];
		// Saved in the FOTradeTypeSetup singleton, so the next popup reopens on this tab and
		// strategy.
		fs.setTabIndex(cache.tabIndex);
		fs.setTabSelect(position);
		fs.setSDI(cache.selectedDetail);
		resetStartegySelect();
		for (ViewHolder h : mCallHolder) {
			h.updateViews();
		}
		for (ViewHolder h : mPutHolder) {
			h.updateViews();
		}
		title_text_left.setText(tabs.getCurrentTabTag());
		title_image_left.setImageResource(image_tab[tabs.getCurrentTab()]);
		title_text_right.setText(content.get(position).name);
		title_image_right.setImageResource(content.get(position).iconRes);
		title_image_right.setPadding(3, 3, 3, 3);// 设置偏移量
		// Also written into stradData, so initTitleLayout and reSetStradView can restore the title
		// and the choice.
		stradData.TabStrategyName = tabs.getCurrentTabTag();
		stradData.TabStrategyImage = image_tab[tabs.getCurrentTab()];
		stradData.TabStrategySelectName = content.get(position).name;
		stradData.TabStrategySelectImage = content.get(position).iconRes;

		tabIndex = cache.tabIndex;

		// Both legs were just cleared, so confirm stays off until a new leg is picked.
		mConfirmButton.setEnabled(false);

	}

	public void addItems(ArrayList<String> res, String[] tmp, boolean flag) {
		// With flag set, the last two characters of each string are dropped, e.g. ABCDEF becomes
		// ABCD; otherwise strings are copied as they are.
		if (flag) {
			for (String s : tmp) {
				String date = s.substring(0, s.length() - 2);
				res.add(date);
			}
		} else {
			for (String s : tmp) {
				res.add(s);
			}
		}

	}

	// 设定策略所显示参数
	private void setItemData(ArrayList<TacticsItem> Item, String[] title, String[] info, int[] icon) {
		// title sets the count, and info and icon need at least as many entries. Each item is
		// inserted at index i, so Item should start empty.
		TacticsItem strategy;
		for (int i = 0; i < title.length; i++) {
			strategy = new TacticsItem();
			strategy.name = title[i];
			strategy.iconRes = icon[i];
			strategy.info = info[i];
			Item.add(i, strategy);
		}
	}

	// 点击选择策略显示
	/* tabView---显示策略主体 */
	@SuppressWarnings("deprecation")
	private void setTabView(View tabView) {
		tabs = (TabHost) tabView.findViewById(android.R.id.tabhost);
		// A TabHost found by id must be set up before tabs are added.
		tabs.setup();
		tabs.setOnTabChangedListener(new android.widget.TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {

			}
		});

		// Single builds two tabs from item sets 1 and 2, and Multi four from sets 3 to 6. The last
		// argument is the tab index that CustomAdapter uses for highlighting.
		if (style == StyleType.Single) {

			String t1 = activity.getResources().getString(R.string.option_tactics_name1);
			tItem1 = new ArrayList<TacticsItem>();
			setTacticsItem(1, tItem1);
			setTabView(t1, R.id.tabcontent_01, tItem1, 0);

			String t2 = activity.getResources().getString(R.string.option_tactics_name2);
			tItem2 = new ArrayList<TacticsItem>();
			setTacticsItem(2, tItem2);
			setTabView(t2, R.id.tabcontent_02, tItem2, 1);

		} else if (style == StyleType.Multi) {
			String t1 = activity.getResources().getString(R.string.option_tactics_name1);
			tItem1 = new ArrayList<TacticsItem>();
			setTacticsItem(3, tItem1);
			setTabView(t1, R.id.tabcontent_01, tItem1, 0);

			String t2 = activity.getResources().getString(R.string.option_tactics_name2);
			tItem2 = new ArrayList<TacticsItem>();
			setTacticsItem(4, tItem2);
			setTabView(t2, R.id.tabcontent_02, tItem2, 1);

			String t3 = activity.getResources().getString(R.string.option_tactics_name3);
			tItem3 = new ArrayList<TacticsItem>();
			setTacticsItem(5, tItem3);
			setTabView(t3, R.id.tabcontent_03, tItem3, 2);

			String t4 = activity.getResources().getString(R.string.option_tactics_name4);
			tItem4 = new ArrayList<TacticsItem>();
			setTacticsItem(6, tItem4);
			setTabView(t4, R.id.tabcontent_04, tItem4, 3);
		}
	}

	private void createMonth(View popup, int reid, boolean isCall) {
		int w = activity.getResources().getDimensionPixelSize(R.dimen.acc_strad_month_column_width);
		LinearLayout mLayout = (LinearLayout) popup.findViewById(reid);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LayoutParams.MATCH_PARENT);
		if (MonthList == null || MonthList.length <= 0)
			return;
		// Labels drop the first four characters, so a code yyyyMM shows as MM. Call labels are
		// inserted at position 0, reversing their order to match the reversed call cells, while
		// put labels are appended.
		for (int i = 0; i < MonthList.length; i++) {
			String month = MonthList[i];
			// Empty entries get no label.
			if(TextUtils.isEmpty(month))
				continue;
			month = month.substring(4);
			TextView text = new TextView(activity);
			text.setText(month);

			text.setTextSize(mPriceTextSize);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			if (isCall)
				mLayout.addView(text, 0, lp);
			else
				mLayout.addView(text, lp);

		}
	}

	private void createPrice(View p, int reid) {
		mPriceGroup = (SyncScrollListView) p.findViewById(reid);
		mPriceGroup.setSelector(R.drawable.option_selector);
		mPriceAdapter = new PriceGroupAdapter(activity);
		mPriceGroup.setAdapter(mPriceAdapter);
	}

	@SuppressWarnings("deprecation")
	private void createBSGroup(View p, int reid, int monthCount, boolean isCall) {
		// Each side gets its own adapter over the same cache.prices rows; isCall picks callBSs or
		// putBSs in the holders.
		if (isCall) {
			mCallBSGroup = (SyncScrollListView) p.findViewById(reid);
			mCallAdapter = new BSGroupAdapter(activity, monthCount, isCall);
			mCallBSGroup.setAdapter(mCallAdapter);
		} else {
			mPutBSGroup = (SyncScrollListView) p.findViewById(reid);
			mPutAdapter = new BSGroupAdapter(activity, monthCount, isCall);
			mPutBSGroup.setAdapter(mPutAdapter);
		}
	}

	/**
	 * firstLeg and secondLeg point at cells inside prices, so changing a leg's states changes the
	 * grid. tabIndex and selectedIndex locate selectedDetail within strategyGroups.
	 */
	private class Cache {

		StradBS firstLeg;
		StradBS secondLeg;
		ArrayList<StradPrice> prices = new ArrayList<StradPrice>();
		StrategyDetailInfo[][] strategyGroups;
		String currentPrice;

		int tabIndex = 0;
		int tabCount = 0;

		int selectedIndex = 0;
		StrategyDetailInfo selectedDetail;

		int balancePriceIndex = 0;
	}

	/**
	 * One buy and sell cell for a price, month and option type. enabled is set only by addMonth,
	 * when the order data lists this price for this month; optionCode and expiryDate stay empty
	 * unless setupMonth finds contract data.
	 */
	private class StradBS {
		String price;
		String code;
		String month;
		boolean call;
		String optionCode = ""; // 個股選擇權代號
		String expiryDate = "";
		int buyState;
		int sellState;
		boolean enabled;

		public StradBS(String price, String code, String month, boolean call) {
			this.price = price;
			this.code = code;
			this.month = month;
			this.call = call;

		}

		/**
		 * Matches on price text, month and option type, not on the selection states.
		 */
		public boolean isSame(StradBS b) {
			return ((this.price.equals(b.price)) && (this.month.equals(b.month)) && (this.call == b.call));
		}
	}

	/**
	 * One strike row, with a call cell and a put cell per month.
	 */
	private class StradPrice {

		StradBS[] callBSs;
		StradBS[] putBSs;

		String price;
		String code;
		int monthCount;

		public StradPrice(String price, String code, int monthCount) {
			this.price = price;
			this.code = code;
			this.monthCount = monthCount;

			callBSs = new StradBS[monthCount];
			putBSs = new StradBS[monthCount];
			// Call cells are stored in reverse month order: with three months, callBSs[0] holds
			// MonthList[2], while putBSs[0] holds MonthList[0].
			for (int i = 0; i < monthCount; i++) {
				// call contact is reverse
				callBSs[i] = new StradBS(price, code, getMonth(i, true), true);
				putBSs[i] = new StradBS(price, code, getMonth(i, false), false);
			}
		}

		/**
		 * index is a position in natural month order and must lie between 0 and monthCount - 1;
		 * with three months, addMonth(0) enables callBSs[2] and putBSs[0].
		 */
		public void addMonth(int index) {
			int idx = -1;
			// reverse call month
			idx = monthCount - index - 1;
			callBSs[idx].enabled = true;
			callBSs[idx].buyState = STATE_NORMAL;
			callBSs[idx].sellState = STATE_NORMAL;
			putBSs[index].enabled = true;
			putBSs[index].buyState = STATE_NORMAL;
			putBSs[index].sellState = STATE_NORMAL;
		}

		public String getMonth(int index, boolean isCall) {
			int idx = -1;
			// reverse call month
			if (isCall)
				idx = monthCount - index - 1;
			else
				idx = index;

			return MonthList[idx];
		}

		// 設定自訂策略月份代號
		public void setupMonth(Map<String, OptionContractDateData> contractDataMap) {
			// A null or empty map leaves optionCode empty, which locks the cell when weekly
			// contracts are supported.
			if (null == contractDataMap || contractDataMap.isEmpty())
				return;

			if (null != callBSs && callBSs.length > 0) {
				for (int i = 0; i < callBSs.length; i++) {
					StradBS o = callBSs[i];
					for (Entry<String, OptionContractDateData> entry : contractDataMap.entrySet()) {
						String mn = entry.getKey();
						if (o.month.equals(mn)) {
							OptionContractDateData d = entry.getValue();
							// C or P selects the call or put code for this cell's price code.
							o.optionCode = d.getOptionCode(o.code, "C");
							o.expiryDate = d.scheduleExpDate;
							break;
						}
					}
				}
			}

			if (null != putBSs && putBSs.length > 0) {
				for (int i = 0; i < putBSs.length; i++) {
					StradBS o = putBSs[i];
					for (Entry<String, OptionContractDateData> entry : contractDataMap.entrySet()) {
						String mn = entry.getKey();
						if (o.month.equals(mn)) {
							OptionContractDateData d = entry.getValue();
							o.optionCode = d.getOptionCode(o.code, "P"); // put
							o.expiryDate = d.scheduleExpDate;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * One adapter per side. Both adapters read cache.prices, so the call, put and price lists have
	 * the same row count and stay aligned.
	 */
	private class BSGroupAdapter extends BaseAdapter {

		private Context mContext;
		private int mMonthCount;
		private boolean mCallPut;

		public BSGroupAdapter(Context c, int monthCount, boolean callPut) {
			mContext = c;
			mMonthCount = monthCount;
			mCallPut = callPut;
		}

		public int getCount() {
			return cache.prices.size();
		}

		public Object getItem(int position) {
			return ((position >= 0) && (position < cache.prices.size())) ? cache.prices.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			StradPrice p = (StradPrice) getItem(position);
			// New holders are recorded so later state changes can redraw them, and a recycled view
			// is pointed at the new row's cells. Either way, the row is redrawn from the current
			// cell states.
			if (convertView == null) {
				ViewHolder h = new ViewHolder(mContext, p, position, mMonthCount, mCallPut);
				if (mCallPut)
					mCallHolder.add(h);
				else
					mPutHolder.add(h);
				convertView = h.layout;
				convertView.setTag(h);
			} else {
				ViewHolder h = (ViewHolder) convertView.getTag();
				h.update(p, position, mCallPut);
			}
			((ViewHolder) convertView.getTag()).updateViews();
			return convertView;
		}
	}

	/**
	 * Holds one segmented radio group per month for a single row, each tagged with its StradBS so
	 * mBSGroupButtonClick knows which cell was hit.
	 */
	private class ViewHolder {

		LinearLayout layout;
		SegmentedRadioGroup groups[];

		public ViewHolder(Context context, StradPrice p, int position, int monthCount, boolean callPut) {
			index = position;
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			int dm = (int) CommonUtility.dip2px(context, 2);
			layout.setPadding(0, dm, 0, dm);
			int w = context.getResources().getDimensionPixelSize(R.dimen.acc_strad_month_column_width);
			mRowHeight = activity.getResources().getDimensionPixelSize(R.dimen.acc_strad_row_height);

			LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight);
			ViewGroup.LayoutParams clp = new ViewGroup.LayoutParams(w, LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) CommonUtility.dip2px(context, 2));

			LinearLayout l = new LinearLayout(context);
			l.setOrientation(LinearLayout.HORIZONTAL);
			// Call rows are right-aligned and put rows left-aligned.
			l.setGravity(callPut ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
			layout.addView(l, hlp);

			groups = new SegmentedRadioGroup[monthCount];
			for (int i = 0; i < monthCount; i++) {
				SegmentedRadioGroup v = (SegmentedRadioGroup) activity.getLayoutInflater().inflate(R.layout.option_strategy_bs_group, null);
				v.getChildAt(0).setOnClickListener(mBSGroupButtonClick);
				v.getChildAt(1).setOnClickListener(mBSGroupButtonClick);
				l.addView(v, clp);
				v.setTag(callPut ? p.callBSs[i] : p.putBSs[i]);
				groups[i] = v;
			}

			View sep = new View(context);
			sep.setBackgroundResource(R.drawable.t_sep);
			layout.addView(sep, vlp);
		}

		int index;

		public void update(StradPrice p, int position, boolean callPut) {
			index = position;
			int monthCount = groups.length;
			for (int i = 0; i < monthCount; i++) {
				// Re-tags the groups with another row's cells; updateViews must follow for the
				// buttons to show the new states.
				groups[i].setTag(callPut ? p.callBSs[i] : p.putBSs[i]);
			}
		}

		public void updateViews() {
			int monthCount = groups.length;
			for (int i = 0; i < monthCount; i++) {
				SegmentedRadioGroup rg = groups[i];
				RadioButton l = (RadioButton) rg.getChildAt(0);
				RadioButton m = (RadioButton) rg.getChildAt(1);
				StradBS g = (StradBS) rg.getTag();
				// Clears first so a check left from the recycled row's previous cell does not
				// remain.
				rg.clearCheck();

				// With weekly contracts supported, a cell without an option code is locked
				// whatever its states.
				if (Properties.instance.supportStkOptionWeeklyContract && 
						TextUtils.isEmpty(g.optionCode)) {
					l.setEnabled(false);
					m.setEnabled(false);
				} else if (g.enabled) {
					// Child 0 shows buyState and child 1 shows sellState.
					switch (g.buyState) {
					case STATE_DISABLE:
						l.setEnabled(false);
						break;
					case STATE_NORMAL:
						l.setEnabled(true);
						l.setChecked(false);
						break;
					case STATE_SELECTED:
						l.setEnabled(true);
						l.setChecked(true);
						break;
					}

					switch (g.sellState) {
					case STATE_DISABLE:
						m.setEnabled(false);
						break;
					case STATE_NORMAL:
						m.setEnabled(true);
						m.setChecked(false);
						break;
					case STATE_SELECTED:
						m.setEnabled(true);
						m.setChecked(true);
						break;
					}
				} else {
					l.setEnabled(false);
					m.setEnabled(false);
				}

			}
		}

	}

	private class PriceGroupAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Copied once at construction; it is null when the target price was 0, so then no row is
		 * highlighted.
		 */
		private String mCurrentPrice = "";

		public PriceGroupAdapter(Context context) {
			mContext = context;
			mCurrentPrice = cache.currentPrice;
		}

		public int getCount() {
			return cache.prices.size();
		}

		public Object getItem(int position) {
			return ((position >= 0) && (position < cache.prices.size())) ? cache.prices.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			StradPrice p = (StradPrice) getItem(position);
			if (convertView == null) {
				LinearLayout layout = new LinearLayout(mContext);
				convertView = layout;
				layout.setOrientation(LinearLayout.VERTICAL);
				int dm = (int) CommonUtility.dip2px(mContext, 2);
				layout.setPadding(0, dm, 0, dm);

				mRowHeight = activity.getResources().getDimensionPixelSize(R.dimen.acc_strad_row_height);

				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight);
				ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, (int) CommonUtility.dip2px(mContext, 2));
				TextView view = new TextView(mContext);
				view.setTag("strad_price");
				view.setTextSize(mPriceTextSize);
				view.setGravity(Gravity.CENTER);
				view.setSingleLine(true);

				layout.addView(view, lp);

				View sep = new View(mContext);
				sep.setBackgroundResource(R.drawable.t_sep);
				layout.addView(sep, vlp);
			}

			TextView client_detail_price = (TextView) convertView.findViewWithTag("strad_price");
			client_detail_price.setText(p.price.trim());
			// The row equal to the price chosen by findBalancePrice is drawn in yellow.
			if ((mCurrentPrice != null) && (mCurrentPrice.equals(p.price))) {
				client_detail_price.setTextColor(Color.YELLOW);
			} else
				client_detail_price.setTextColor(Color.WHITE);

			return convertView;
		}
	}

	// 显示窗口
	public void showAsDropDown(View parent) {

		// Shown centered over the parent's window and shifted down by the status bar height.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, statusBarHeight);

		// 使其聚焦
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// 刷新状态
		popupWindow.update();

	}

	// 隐藏窗口
	public void dismiss() {

		popupWindow.dismiss();

	}

	/* 选择策略页定义 */
	@SuppressLint("NewApi")
	private void showTacticsWindows(View parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		// Builds a new dialog and TabHost on each call; tDialog is what the cancel listeners
		// dismiss.
		View view = layoutInflater.inflate(R.layout.option_tactics_setup, null);

		Button bt_cancel = (Button) view.findViewById(R.id.btn_tactic_cancel);
		bt_cancel.setOnClickListener(this);

		tDialog = new Dialog(activity);
		tDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 設定背景顯示大小
		int height = (int) (popHeight * 0.8);

		// Dialog height is 80 percent of popHeight, e.g. 2000 pixels give 1600.
		LayoutParams width_height = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height);

		setTabView(view);
		// Single has only two tabs, so a saved index above 1 from a Multi popup falls back to 0.
		tabIndex = fs.getTabIndex();
		if (style == StyleType.Single) {
			if (tabIndex > 1)
				tabIndex = 0;
		}
		tabs.setCurrentTab(tabIndex);
		tDialog.setContentView(view, width_height);

		tDialog.show();

	}

	// 初始化下拉列表状态
	private void initialStradList(int position) {

		// Applies the strategy at position in the saved tab, falling back to tab 0 when the saved
		// index is out of range for this style, then resets the grid to that strategy.
		cache.selectedIndex = position;
		fs.setTabSelect(position);

		cache.tabIndex = fs.getTabIndex();
		if (cache.tabIndex >= cache.tabCount)
			cache.tabIndex = 0;
		cache.selectedDetail = cache.strategyGroups[cache.tabIndex][position];
		fs.setSDI(cache.selectedDetail);
		resetStartegySelect();
		for (ViewHolder h : mCallHolder) {
			h.updateViews();
		}
		for (ViewHolder h : mPutHolder) {
			h.updateViews();
		}

		tabIndex = cache.tabIndex;
	}

	class TacticsItem {
		String name;
		int iconRes;
		String info;
	}

	/* 定义下拉列表参数 */
	private class CustomAdapter extends BaseAdapter {

		private ArrayList<TacticsItem> Item;
		private int tIndex;// tab索引

		/**
		 * style here is the tab index; it is compared with the outer tabIndex to choose the
		 * highlighted item.
		 */
		public CustomAdapter(ArrayList<TacticsItem> content, int style) {
			this.Item = content;
			this.tIndex = style;
		}

		@Override
		public int getCount() {
			return Item == null ? 0 : Item.size();
		}

		@Override
		public Object getItem(int position) {
			return null;// 暂时不用
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder itemHolder;
			if (convertView == null) {
				// The item is split 5 to 1, so a list 600 pixels wide gives 500 and 100.
				int totalWidth = parent.getWidth();// 分割2部分宽度
				int leftWidth = totalWidth * 5 / 6;
				int rightWidth = totalWidth - leftWidth;
				convertView = LayoutInflater.from(activity).inflate(R.layout.option_tactics_listview_item, null);
				itemHolder = new ViewHolder();

				convertView.setTag(itemHolder);
				View tactics_left = convertView.findViewById(R.id.left);
				tactics_left.getLayoutParams().width = leftWidth;
				View tactics_right = convertView.findViewById(R.id.right);
				tactics_right.getLayoutParams().width = rightWidth;

				itemHolder.icon = (ImageView) convertView.findViewById(R.id.tactics_icon);
				itemHolder.name = (TextView) convertView.findViewById(R.id.tactics_name);
				itemHolder.infoIcon = (ImageView) convertView.findViewById(R.id.tactics_info);
				itemHolder.infoText = (TextView) convertView.findViewById(R.id.tv_tactics_info_text);
				LinearLayout textBackground = (LinearLayout) convertView.findViewById(R.id.tactic_main_layout);

				// The saved item gets the highlight on the saved tab, and item 0 gets it on other
				// tabs; the background is only set when the view is first inflated.
				if (fs.getTabSelect() == position && tIndex == tabIndex) {
					textBackground.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_tactic_p));
				} else if (position == 0 && tIndex != tabIndex) {
					textBackground.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_tactic_p));
				}
			} else {
				/* convertView不为空 ，直接将convertView里的ViewHolder复用 */
				itemHolder = (ViewHolder) convertView.getTag();
			}

			itemHolder.icon.setImageResource(Item.get(position).iconRes);
			itemHolder.name.setText(Item.get(position).name);
			// 设置监听图标

			itemHolder.infoIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The info icon toggles the strategy description, and the text is filled in
					// only when it is shown.
					if (itemHolder.infoText.getVisibility() == View.VISIBLE) {
						itemHolder.infoText.setVisibility(View.GONE);
					} else {
						itemHolder.infoText.setVisibility(View.VISIBLE);
						itemHolder.infoText.setText(Item.get(position).info);
					}

				}
			});

			return convertView;
		}

		/* 绑定Key,定义变量 */
		private final class ViewHolder {
			ImageView icon;
			TextView name;// 标题
			ImageView infoIcon;// 文字信息图标
			TextView infoText;// 显示策略文字信息
		}
	}

	private void setTacticsItem(int id, ArrayList<TacticsItem> tItem) {
		// Ids 1 to 6 pair a comma-separated name list and a semicolon-separated info list with
		// image1 to image6; any other id leaves tItem unchanged.
		switch (id) {
		case 1:
			String s1 = activity.getResources().getString(R.string.option_type_text_1);
			String info_text1 = activity.getResources().getString(R.string.option_tactics_info_1);
			setItemData(tItem, s1.split(","), info_text1.split(";"), image1);
			break;
		case 2:
			String s2 = activity.getResources().getString(R.string.option_type_text_2);
			String info_text2 = activity.getResources().getString(R.string.option_tactics_info_2);
			setItemData(tItem, s2.split(","), info_text2.split(";"), image2);
			break;
		case 3:
			String s3 = activity.getResources().getString(R.string.option_type_text_3);
			String info_text3 = activity.getResources().getString(R.string.option_tactics_info_3);
			setItemData(tItem, s3.split(","), info_text3.split(";"), image3);
			break;
		case 4:
			String s4 = activity.getResources().getString(R.string.option_type_text_4);
			String info_text4 = activity.getResources().getString(R.string.option_tactics_info_4);
			setItemData(tItem, s4.split(","), info_text4.split(";"), image4);
			break;
		case 5:
			String s5 = activity.getResources().getString(R.string.option_type_text_5);
			String info_text5 = activity.getResources().getString(R.string.option_tactics_info_5);
			setItemData(tItem, s5.split(","), info_text5.split(";"), image5);
			break;
		case 6:
			String s6 = activity.getResources().getString(R.string.option_type_text_6);
			String info_text6 = activity.getResources().getString(R.string.option_tactics_info_6);
			setItemData(tItem, s6.split(","), info_text6.split(";"), image6);
			break;
		}
	}

	/**
	 * settle strad table by stard data(Single)
	 * 
	 */
	private void settleStradByComm_Single(boolean buy) {
		// Only the first leg's cell stays marked, with the clicked side selected and the other
		// disabled; every other cell in both columns is closed.
		for (StradPrice sp : cache.prices) {
			boolean f1 = sp.price.equals(cache.firstLeg.price);
			for (StradBS g : sp.callBSs) {
				if (cache.firstLeg.call && f1 && g.month.equals(cache.firstLeg.month)) {
					if (buy) {
						g.buyState = STATE_SELECTED;
						g.sellState = STATE_DISABLE;
					} else {
						g.buyState = STATE_DISABLE;
						g.sellState = STATE_SELECTED;
					}
				} else {
					g.buyState = STATE_DISABLE;
					g.sellState = STATE_DISABLE;
				}
			}

			for (StradBS g : sp.putBSs) {
				// The put test is the negation of the call test, with the option type reversed.
				if (cache.firstLeg.call || !f1 || !g.month.equals(cache.firstLeg.month)) {
					g.buyState = STATE_DISABLE;
					g.sellState = STATE_DISABLE;
				} else {
					if (buy) {
						g.buyState = STATE_SELECTED;
						g.sellState = STATE_DISABLE;
					} else {
						g.buyState = STATE_DISABLE;
						g.sellState = STATE_SELECTED;
					}
				}
			}
		}
	}

	/**
	 * Forwards each touch to the scroll view MyHScrollViewRight inside popOption's header. It
	 * returns false so the touched view still handles the event itself, and popOption must be
	 * assigned before use.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		PopOption popOption;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headScroll = (HorizontalScrollView) popOption.mHead.findViewById(R.id.MyHScrollViewRight);
			headScroll.onTouchEvent(event);
			return false;
		}
	}
}
