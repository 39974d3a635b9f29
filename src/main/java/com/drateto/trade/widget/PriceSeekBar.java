/*
 * A LinearLayout price picker for an order screen. A SeekBar's center stands for the last price,
 * and its right and left halves step through tick-aligned prices above and below it. SetInfo
 * stores the instrument in priceItem and attaches the stored listeners. AllpriceList then builds
 * upperPrice/lowerPrice, and pixelpertick shares each half of the bar's max among those prices.
 * SetProgress_to_Price walks those step counts outward from the center to turn a progress into
 * price text, and SetPrice_to_Progress walks them the other way. init must run before SetInfo,
 * because without the SeekBar no step lists are built. setShowPriceSeekBar(View.VISIBLE) must also
 * be called, since most public methods return early while the flag is false.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PriceSeekBar extends LinearLayout {
	/**
	 * Background choices read by setBackGroundDrawable; any other value changes only the main
	 * color.
	 */
	public static final int NONE = 0;
	public static final int BUY = 1;
	public static final int SELL = 2;

	/**
	 * Layout modes for init. MODE_FO inflates the add/dec layout with ImageButtons.
	 * MODE_SO_OR_MODE_FO_V2 finds the up/down Buttons. MODE_GO and MODE_EO inflate the same layout
	 * but look up no buttons.
	 */
	public static final int MODE_SO_OR_MODE_FO_V2 = 0;
	public static final int MODE_FO = 1;
	public static final int MODE_GO = 2;
	public static final int MODE_EO = 3;

	private final int DIRECTION_UP = 0;
	private final int DIRECTION_DOWN = 1;

	private SeekBar mseekbar;
	private LinearLayout mainLayout;
	private Button BTN_UP;
	private Button BTN_DN;
	private ImageButton BTN_ADD;
	private ImageButton BTN_DEC;
	private EditText ET_PRICE;
	private EditText ET_PRICE_MEMBER;
	private boolean initialState;

	private boolean showPriceSeekBar;

	/**
	 * Float copies of upperPrice/lowerPrice in the same order, so SetPrice_to_Progress can find a
	 * typed price with indexOf.
	 */
	List<Float> upperPriceValues;
	List<Float> lowerPriceValues;
	/**
	 * One entry per price in the matching list, giving how many progress units that price takes.
	 * Zero means the price has no span of its own on the bar.
	 */
	List<Integer> upperPixelSteps;
	List<Integer> lowerPixelSteps;

	private View layout_2;

	OnClickListener upClickListener = null;
	OnClickListener downClickListener = null;
	OnClickListener addClickListener = null;
	OnClickListener decClickListener = null;
	OnTouchListener addTouchListener = null;
	OnTouchListener decTouchListener = null;
	SeekBar.OnSeekBarChangeListener seekChangeListener = null;
	public List<String> upperPrice;
	public List<String> lowerPrice;
	protected int priceOffset = 0;
	protected Item priceItem;
	/**
	 * Progress shared between setSeerBarProgress and the handler. The handler reads it only when
	 * the delayed message arrives.
	 */
	private int iprogress = 0;
	private String sprice = "";
	private int MODE = MODE_SO_OR_MODE_FO_V2;
	private GOItem Gitem;


	public PriceSeekBar(Context context) {
		super(context);
	}

	public PriceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}




	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		}

	// 單位價格 = (漲停價格 - 跌停價格) / 360
	private void Math_UnitPrice() {
		// Subtracts at two decimals and then divides at four. For example, limits 110 and 90 give
		// "20", then 20/360 = "0.0556".
		if(priceItem.limitUpPrice != null && priceItem.limitDownPrice != null) {
			String subString = Math_Subtract(2,priceItem.limitUpPrice,priceItem.limitDownPrice);
			priceItem.unitPrice = Math_Divide(4,subString, "360",false);
		}
	}

	/**
	 * 取得複委託商品的跳動點
	 */
	private String getGOTick(String sPrice,GOItem goItem) {

		// The tick defaults to "0.01". The first entry of goItem.tickInfoGroup that matches the
		// price (upward) sets it. Without a match, or for a blank price, Gitem.JPOS is used when
		// non-empty. The only shown caller passes Gitem itself, and JPOS must be non-null for
		// equals.
		String upPrice = "0.01";
		boolean fund = false;
		if(!( sPrice== null ||sPrice.trim().equals("")) ){
			fund = true;
		}
		if(fund){

			for (TickInfo t : goItem.tickInfoGroup){
				boolean bMatch = false;
				bMatch = t.match(sPrice,true);
				if(bMatch){
					fund = false;
					upPrice = t.tick;
					break;
				}

			}
			if(fund ){
				if(!Gitem.JPOS.equals("") ) {
					upPrice = Gitem.JPOS;
				}
				else{
					upPrice = "0.01";
				}
			}
			return  upPrice;
		}
		else{

			if(!Gitem.JPOS.equals("") ) {
					upPrice = Gitem.JPOS;
			}
			else{
				upPrice = "0.01";
			}

			return  upPrice;
		}
	}
	/**
	 * 算出往上或往下的所有價格List
	 */
	private List<String> getGoPriceList(Item item, int direction) {
		// Unlike getPriceList, one tick size is looked up at the starting price and reused for
		// every step. If Gitem is null, the market tick table must hold a matching entry, because
		// its tick is read without a null check.
		List<String> priceList = new ArrayList<String>();
		boolean isUp = direction == DIRECTION_UP;
		boolean haveLimit = hasLimitUpDown(item, isUp);
		String currentPrice = TextUtils.isEmpty(item.lastPrice) ? "0" : item.lastPrice;
		TickInfo tickInfo;
		String key = getTickInfoKey(item);
		String tickInfoPrice = "0.01";
		if(Gitem !=null){
			 tickInfoPrice = getGOTick(currentPrice,Gitem);
		}
		else{
			tickInfo = getTick(item.market, key, currentPrice, isUp);
			tickInfoPrice = tickInfo.tick;
		}

		//有限制漲跌幅 => 商品到達限制為break
		if(haveLimit){
			// Equality with the limit is kept, since only going past it stops the loop. For
			// example, last 10, tick 0.5 and limit up 11 give [10.5, 11].
			do {
				if(isUp) {
					currentPrice = MathUtility.add(currentPrice, tickInfoPrice);
					if (Float.parseFloat(currentPrice) > Float.parseFloat(item.limitUpPrice)){
						break;
					}
				} else {
					currentPrice = MathUtility.sub(currentPrice, tickInfoPrice);
					if(Float.parseFloat(currentPrice) < Float.parseFloat(item.limitDownPrice)){
						break;
					}
				}
				priceList.add(currentPrice);
			} while (true);
		} else {
			//沒有限制漲跌幅 => 現價的2倍為break
			float lastFuture = TextUtils.isEmpty(item.lastPrice) ? 0 : Float.valueOf(item.lastPrice);
			do {
				if (tickInfoPrice == null || tickInfoPrice.equals("")) {
					break;
				}
				if(isUp) {
					currentPrice = MathUtility.add(currentPrice, tickInfoPrice);
					if (Float.parseFloat(currentPrice) > 2 * lastFuture){
						break;
					}
				} else {
					currentPrice = MathUtility.sub(currentPrice, tickInfoPrice);
					// Going down stops at or below one tick. For example, last 1 and tick 0.25
					// give [0.75, 0.5] downward, and [1.25, 1.5, 1.75, 2] upward, where 2 × last
					// is the cap.
					if(Float.parseFloat(currentPrice) <= Float.parseFloat(tickInfoPrice)){
						break;
					}
				}
				priceList.add(currentPrice);
			} while (true);
		}

		return priceList;
	}
	private List<String> getPriceList(Item item, int direction) {
		// The tick list is fetched once. The tick is then looked up again at every step from the
		// current price, so step sizes change as the price crosses tick bands. getTick must find a
		// match in the limited branch, because its tick is read directly.
		List<String> priceList = new ArrayList<String>();
		boolean isUp = direction == DIRECTION_UP;
		boolean haveLimit = hasLimitUpDown(item, isUp);
		String currentPrice = item.lastPrice;
		TickInfo tickInfo;
		String key = getTickInfoKey(item);
		List<TickInfo> list = getTickInfoList(item.market, key, item.stockCode, item.tickInfoType, item.isCA);

		//有限制漲跌幅 => 商品到達限制為break
		if(haveLimit){
			do {
				tickInfo = getTick(list, currentPrice, isUp);
				if(isUp) {
					currentPrice = MathUtility.add(currentPrice, tickInfo.tick);
					if (Float.parseFloat(currentPrice) > Float.parseFloat(item.limitUpPrice)){
						break;
					}
				} else {
					currentPrice = MathUtility.sub(currentPrice, tickInfo.tick);
					if(Float.parseFloat(currentPrice) < Float.parseFloat(item.limitDownPrice)){
						// When the last price already sits on the lower limit, the first step
						// falls below it. The limit itself is then the single lower entry, so the
						// lower half is not empty.
						if(item.limitDownPrice.equals(item.lastPrice)){
							priceList.add(item.limitDownPrice);
						}
						break;
					}
				}
				priceList.add(currentPrice);
			} while (true);
		} else {
			//沒有限制漲跌幅 => 現價的2倍為break
			float lastFuture = Float.valueOf(item.lastPrice);
			do {
				tickInfo = getTick(list, currentPrice, isUp);
				// A missing tick shows a toast and ends the list as it stands. This can leave it
				// empty.
				if (tickInfo == null || tickInfo.tick == null) {
					ToastUtility.showMessage(getContext(),"無法取得目前商品跳動點資訊");
					break;
				}
				if(isUp) {
					currentPrice = MathUtility.add(currentPrice, tickInfo.tick);
					if (Float.parseFloat(currentPrice) > 2 * lastFuture){
						break;
					}
				} else {
					// The next price is tested before it is taken, so no zero or negative price
					// enters the list. For example, last 0.3 and tick 0.1 give [0.2, 0.1].
					String nextPrice = MathUtility.sub(currentPrice, tickInfo.tick);
					if(Float.parseFloat(nextPrice) <= 0){
						if(item.limitDownPrice.equals(item.lastPrice)){
							priceList.add(currentPrice);
						}
						break;
					}
					currentPrice = nextPrice;
				}
				priceList.add(currentPrice);
			} while (true);
		}

		return priceList;
	}

	private String getTickInfoKey(Item item) {
		// Markets 01, 02 and 06 key on market plus stock code, and 03 and 04 key on tickInfoType.
		// The listed foreign-style codes give "GoTrade", and anything else gives "". item.market
		// must be non-null.
		if(item.market.equals("01") || item.market.equals("02") || item.market.equals("06")) {
			return item.market + item.stockCode;
		} else if(item.market.equals("03")) {
			return item.tickInfoType;

		} else if(item.market.equals("04")) {
			return item.tickInfoType;

		} else if(item.market.equals("HK") || item.market.equals("US") ||
				item.market.equals("07") || item.market.equals("08") ||
				item.market.equals("09") || item.market.equals("11") ||
				item.market.equals("12") || item.market.equals("13")) {

			return "GoTrade";
		} else {
			return "";
		}
	}

	private boolean hasLimitUpDown(Item item, boolean up) {
		// For markets 01 and 02, a limit of 9990 or more, or of 0.01 or less, counts as no limit.
		// The chosen limit string must parse as a float. Market 06, null input and unlisted
		// markets give false, and 03 and 04 always give true.
		if(item != null && item.market != null) {
			if(item.market.equals("01") ||
					item.market.equals("02")) {
				String price = up ? item.limitUpPrice : item.limitDownPrice;
				if(Float.parseFloat(price) >= 9990 || Float.parseFloat(price) <= 0.01){
					return false;
				} else {
					return true;
				}
			} else if(item.market.equals("06")) {
				return false;
			} else if(item.market.equals("03") || item.market.equals("04")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 算出 LIST要幾格
	 */
	private List<Integer> pixelpertick(List<String> stringArray, int progressCount, boolean updown) {
		// Returns exactly one int per price, and the ints add up to progressCount. An empty price
		// list gives an empty result.
		List<Integer> valueArray = new ArrayList<Integer>();

		int size = stringArray.size();
		if(size <= 0) {
			return valueArray;
		}
		if(size <= progressCount) {
			// When prices fit, units are spread evenly and the remainder goes to the first
			// entries. For example, 7 prices over 20 units give [3,3,3,3,3,3,2].
			int value = progressCount / size;
			int count = progressCount - value * size;
			for(int i = 0; i < count; i++) {
				valueArray.add(value + 1);
			}
			for(int i = count; i < size; i++) {
				valueArray.add(value);
			}
		}

		else {
			// Prices within 1% of the last price (rounded to two decimals, so last 50 gives 0.5)
			// each keep one unit. start is the index of the first price beyond that band, capped
			// at progressCount-1, and it stays 0 if none is found.
			float deviationPrice = Float.valueOf(Math_Divide(2,priceItem.lastPrice, "100",false));
			// 上漲算法
			if(updown) {
				int start = 0;
				// 找到 第一個 大於 平盤 deviationPrice 的 位置
				for(int i = 0; i < stringArray.size(); i++) {
					if(Float.valueOf(stringArray.get(i)) > Float.valueOf(priceItem.lastPrice)+deviationPrice){
						start = Math.min(i, progressCount - 1);
						break;
					}
				}
				// 每 ceil(剩下的Price表格) / 剩下seek要切成幾份 為一格
				int stepSize = (int) Math.ceil(((double)stringArray.size() - start) / (progressCount - start));
				int leftProgressCount = (progressCount - start) - ((stringArray.size() - start) / stepSize);

				int i = 0;
				for(; i < start; i++) {
					valueArray.add(1);
				}
				while(i < stringArray.size()) {
					// stepSize 一格，跳到下一格
					for(int k=1;k<stepSize;k++){
						if(valueArray.size() == stringArray.size()) {
							break;
						}
						valueArray.add(0);
					}

					if(valueArray.size() == stringArray.size()) {
						break;
					}
					valueArray.add(1);

					i += stepSize;
				}
				for(i = 0; i<leftProgressCount;i++) {
					valueArray.set(i, valueArray.get(i) + 1);
				}
			} else {
				// Mirror of the upward case, with the band measured below the last price.
				int start = 0;
				for(int i = 0; i < stringArray.size(); i++) {
					if(Float.valueOf(stringArray.get(i)) < Float.valueOf(priceItem.lastPrice)-deviationPrice){
						start = Math.min(i, progressCount - 1);
						break;
					}
				}
				int stepSize = (int) Math.ceil(((double)stringArray.size() - start) / (progressCount - start));
				int leftProgressCount = (progressCount - start) - ((stringArray.size() - start) / stepSize);

				int i = 0;
				for(; i < start; i++) {
					valueArray.add(1);
				}
				while(i < stringArray.size()) {
					for(int k=1;k<stepSize;k++){
						if(valueArray.size() == stringArray.size()) {
							break;
						}
						valueArray.add(0);
					}
					if(valueArray.size() == stringArray.size()) {
						break;
					}
					valueArray.add(1);
					i += stepSize;
				}
				for(i = 0; i<leftProgressCount;i++) {
					valueArray.set(i, valueArray.get(i) + 1);
				}
			}
		}

		return valueArray;
	}


	public void SetInfo(String market, String stockCode, String lastPrice, String upperprice, String downerprice) {
		// tickInfoType defaults to "0" and isCA to false.
		SetInfo(market, stockCode, lastPrice, upperprice, downerprice,"0");
	}

	public void SetInfo(String market, String stockCode, String lastPrice, String upperprice, String downerprice, String tickinfotype) {
		SetInfo(market, stockCode, lastPrice, upperprice, downerprice, tickinfotype, false);
	}

	public void SetInfo(String market, String stockCode, String lastPrice, String upperprice, String downerprice, String tickinfotype, boolean isCA) {
		// Each call replaces the item and rebuilds every price and step list. The up/down
		// listeners are attached even when null, which clears earlier ones. The add/dec listeners
		// are attached only when set. The stored listeners must therefore be set before this call.
		priceItem = new Item();
		priceItem.market = market;
		priceItem.stockCode = stockCode;
		priceItem.lastPrice = lastPrice;
		priceItem.limitUpPrice = upperprice;
		priceItem.limitDownPrice = downerprice;
		priceItem.tickInfoType = tickinfotype;
		priceItem.isCA = isCA;
		
		if(BTN_UP != null) {
			BTN_UP.setOnClickListener(upClickListener);
		}  

		if(BTN_DN != null) {
			BTN_DN.setOnClickListener(downClickListener);
		}

		if(mseekbar != null) {
			mseekbar.setOnSeekBarChangeListener(seekChangeListener);
		}

		if(BTN_ADD != null && addClickListener != null) {
			BTN_ADD.setOnClickListener(addClickListener);
		}

		if(BTN_DEC != null && decClickListener != null) {
			BTN_DEC.setOnClickListener(decClickListener);
		}

		if(BTN_ADD != null && addTouchListener != null) {
			BTN_ADD.setOnTouchListener(addTouchListener);
		}

		if(BTN_DEC != null && decTouchListener != null) {
			BTN_DEC.setOnTouchListener(decTouchListener);
		}

		Math_UnitPrice();

		AllpriceList(priceItem);
	}


	/**
	 * Follows the SeekBar's own enabled state. It is false until createLayout has found the
	 * SeekBar, so the SetProgress/SetPrice methods do nothing before then.
	 */
	@Override
	public boolean isEnabled() {
		if(mseekbar != null)
			return mseekbar.isEnabled();
		else
			return false;
	}

	public boolean getLimitUpDown() {
		// True only when both the upper and lower limits count as real limits.
		if(hasLimitUpDown(priceItem, true) && hasLimitUpDown(priceItem, false)) {
			return true;
		}

		return false;
	}

	/**set progress Enable**/
	public void setEnable(boolean enable){

		// MODE_GO and MODE_EO toggle only the SeekBar, because createLayout assigns no buttons in
		// those modes.
		if (!isShowPriceSeekBar()){
			return;
		}

		if(mseekbar!=null){
			mseekbar.setEnabled(enable);
		}
		if(MODE == MODE_SO_OR_MODE_FO_V2) {
			BTN_UP.setEnabled(enable);
			BTN_DN.setEnabled(enable);
		} else if(MODE == MODE_FO) {
			BTN_ADD.setEnabled(enable);
			BTN_DEC.setEnabled(enable);
		}
	}

	/**set UP,DN Button Enable**/
	public void setUpDnBtnEnable(boolean addEnable,boolean decEnable) {

		// Relies on MODE_SO_OR_MODE_FO_V2, the only mode in which createLayout assigns BTN_UP and
		// BTN_DN.
		if ( !isShowPriceSeekBar() ) {
			return;
		}

		BTN_UP.setEnabled(addEnable);
		BTN_DN.setEnabled(decEnable);
	}

	public TickInfo getTick(String market, String stockCode, String price, boolean up) {
		// Each getTick variant returns the first matching entry in list order, or null when the
		// list is null or nothing matches. This variant matches by price and direction.
		List<TickInfo> list = TickInfoUtil.getInstance().findTickInfoList(market, stockCode);
		if(list != null) {
			for(TickInfo t : list) {
				if(t.match(price, up)) {
					return t;
				}
			}
		}

		return null;
	}

	public TickInfo getTick(List<TickInfo> list, String price, boolean up) {
		if(list != null) {
			for(TickInfo t : list) {
				if(t.match(price, up)) {
					return t;
				}
			}
		}
		return null;
	}

	public TickInfo getTick(String market, String stockCode, String subType,String price, boolean up) {
		List<TickInfo> list = TickInfoUtil.getInstance().findTickInfoList(market, stockCode, subType);
		if(list != null) {
			for(TickInfo t : list) {
				if(t.match(price, up)) {
					return t;
				}
			}
		}

		return null;
	}

	/**
	 * Matches by price only, without a direction.
	 */
	public TickInfo getTick(String market, String stockCode, String price) {
		List<TickInfo> list = TickInfoUtil.getInstance().findTickInfoList(market, stockCode);
		if(list != null) {
			for(TickInfo t : list) {
				if(t.match(price)) {
					return t;
				}
			}
		}

		return null;
	}

	public List<TickInfo> getTickInfoList(String market,String stockCode, String subType,String tickType,boolean isCA) {
		List<TickInfo> list = TickInfoUtil.getInstance().findTickInfoList(market, stockCode, subType, tickType,isCA);
		if(list != null) {
			return list;
		}

		return null;
	}


	private void AllpriceList(Item item) {
		// The key decides between the GOItem/flat-tick path and the per-step tick table. Both
		// halves share mseekbar.getMax()/2 units.
		String key = getTickInfoKey(item);
		if(key.equals("GoTrade")){
			upperPrice = getGoPriceList(item, DIRECTION_UP);
			lowerPrice = getGoPriceList(item, DIRECTION_DOWN);
		}else {
			upperPrice = getPriceList(item, DIRECTION_UP);
			lowerPrice = getPriceList(item, DIRECTION_DOWN);
		}

		// Without a SeekBar the step lists keep their earlier values, or stay null on first use.
		if(mseekbar != null) {
			upperPixelSteps = pixelpertick(upperPrice, mseekbar.getMax() / 2, true);
			lowerPixelSteps = pixelpertick(lowerPrice, mseekbar.getMax() / 2, false);
		}
		
		upperPriceValues = new ArrayList<Float>();
		lowerPriceValues = new ArrayList<Float>();

		for(String s : upperPrice) {
			upperPriceValues.add(Float.valueOf(s));
		}
		for(String s : lowerPrice) {
			lowerPriceValues.add(Float.valueOf(s));
		}
	}

	public void SetProgress_to_Price(EditText editText) {

		if ( !isEnabled() || !isShowPriceSeekBar() ) {
			return;
		}

		float seekbarcount = 0;

		if(mseekbar != null) {
			iprogress = mseekbar.getProgress();
			// The center is max/2 with integer division. A progress exactly at the center keeps
			// the last price.
			seekbarcount = mseekbar.getMax() / 2;
		}

		sprice = priceItem.lastPrice;
		ET_PRICE = editText;

		if(mseekbar != null && iprogress > mseekbar.getMax() / 2) {

			// The step list is at most half the bar only in pixelpertick's even-spread case. Then
			// each price sits at center plus the sum of its steps, and switching happens halfway
			// between prices. For example, center 50 and steps [3,3,2] put prices at 53, 56 and
			// 58, with boundaries at 51.5, 54.5 and 57.
			if(upperPixelSteps.size() <= (mseekbar.getMax() / 2) && upperPixelSteps.size() != 0) {
				seekbarcount = seekbarcount + (upperPixelSteps.get(0) / 2.0f);

				int indexiter = -1;
				int i = 0;
				while(i < upperPixelSteps.size()) {
					try {
						if(iprogress < seekbarcount) break;
						indexiter = i;
						seekbarcount = seekbarcount + (upperPixelSteps.get(i) / 2.0f);
						// On the last entry get(i+1) throws, which ends the loop with indexiter on
						// the final price.
						seekbarcount = seekbarcount + (upperPixelSteps.get(i+1) / 2.0f);
						i++;
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}
				if(-1 != indexiter){
					try {
						sprice = upperPrice.get(indexiter);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			} else {
				// In the spread-out case, boundaries are running sums with zero steps adding
				// nothing. A progress therefore selects the last price whose running sum it has
				// reached. Prices with zero steps collapse onto their neighbour's position.
				int indexiter = -1;
				int i = 0;
				while(i < upperPixelSteps.size()) {
					if(iprogress < seekbarcount) break;
					indexiter = i;
					if(upperPixelSteps.get(i) != 0) {
						seekbarcount = seekbarcount + upperPixelSteps.get(i);
					}
					i++;
				}
				if(-1 != indexiter){
					try {
						sprice = upperPrice.get(indexiter);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		} else if(mseekbar != null && iprogress < mseekbar.getMax() / 2) {
			// Mirror of the upper walk, subtracting from the center. A failed lookup falls back to
			// "0.01".
			if(lowerPixelSteps.size() <= (mseekbar.getMax() / 2) && lowerPixelSteps.size() != 0) {
				seekbarcount = seekbarcount - (lowerPixelSteps.get(0) / 2.0f);
				int indexiter = -1;
				int i = 0;
				while(i<lowerPixelSteps.size()) {
					try {
						if(iprogress > seekbarcount) break;
						indexiter = i;
						seekbarcount = seekbarcount - (lowerPixelSteps.get(i) / 2.0f);
						seekbarcount = seekbarcount - (lowerPixelSteps.get(i+1) / 2.0f);
						i++;
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}
				if(-1 != indexiter){
					try {
						sprice = lowerPrice.get(indexiter);
					} catch (IndexOutOfBoundsException e) {
						sprice = "0.01";
					}
				}
			} else {
				int indexiter = -1;
				int i = 0;
				while(i < lowerPixelSteps.size()) {
					if(iprogress > seekbarcount) break;
					indexiter = i;
					if(lowerPixelSteps.get(i) != 0) {
						seekbarcount = seekbarcount - lowerPixelSteps.get(i);
					}
					i++;
				}
				if(-1 != indexiter){
					try {
						sprice = lowerPrice.get(indexiter);
					} catch (IndexOutOfBoundsException e) {
						sprice = "0.01";					}
				}
			}
		}

		ET_PRICE.setText(sprice);
		ET_PRICE.setTextColor(Color.WHITE);
	}



	/**
	 * Same progress-to-price mapping as SetProgress_to_Price. A price with a '.' writes
	 * MathUtility.formatIntValue of it to editText. It also writes mulCompare(subDot(price,
	 * price), sNum) to editText2. Otherwise only editText changes and editText2 keeps its text.
	 */
	public void SetProgress_to_Price_member(EditText editText, EditText editText2,String sNum) {

		if ( !isEnabled() || !isShowPriceSeekBar() ) {
			return;
		}
		float seekbarcount = 0;

		if(mseekbar != null) {
			iprogress = mseekbar.getProgress();
			seekbarcount = mseekbar.getMax() / 2;
		}

		sprice = priceItem.lastPrice;
		ET_PRICE = editText;
		ET_PRICE_MEMBER = editText2;

		if(mseekbar != null && iprogress > mseekbar.getMax() / 2) {

			if(upperPixelSteps.size() <= (mseekbar.getMax() / 2) && upperPixelSteps.size() != 0) {
				seekbarcount = seekbarcount + (upperPixelSteps.get(0) / 2.0f);

				int indexiter = -1;
				int i = 0;
				while(i < upperPixelSteps.size()) {
					try {
						if(iprogress < seekbarcount) break;
						indexiter = i;
						seekbarcount = seekbarcount + (upperPixelSteps.get(i) / 2.0f);
						seekbarcount = seekbarcount + (upperPixelSteps.get(i+1) / 2.0f);
						i++;
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}
				if(-1 != indexiter){
					try {
						sprice = upperPrice.get(indexiter);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			} else {
				int indexiter = -1;
				int i = 0;
				while(i < upperPixelSteps.size()) {
					if(iprogress < seekbarcount) break;
					indexiter = i;
					if(upperPixelSteps.get(i) != 0) {
						seekbarcount = seekbarcount + upperPixelSteps.get(i);
					}
					i++;
				}
				if(-1 != indexiter){
					try {
						sprice = upperPrice.get(indexiter);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		} else if(mseekbar != null && iprogress < mseekbar.getMax() / 2) {
			if(lowerPixelSteps.size() <= (mseekbar.getMax() / 2) && lowerPixelSteps.size() != 0) {
				seekbarcount = seekbarcount - (lowerPixelSteps.get(0) / 2.0f);
				int indexiter = -1;
				int i = 0;
				while(i<lowerPixelSteps.size()) {
					try {
						if(iprogress > seekbarcount) break;
						indexiter = i;
						seekbarcount = seekbarcount - (lowerPixelSteps.get(i) / 2.0f);
						seekbarcount = seekbarcount - (lowerPixelSteps.get(i+1) / 2.0f);
						i++;
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}
				if(-1 != indexiter){
					try {
						sprice = lowerPrice.get(indexiter);
					} catch (IndexOutOfBoundsException e) {
						sprice = "0.01";
					}
				}
			} else {
				int indexiter = -1;
				int i = 0;
				while(i < lowerPixelSteps.size()) {
					if(iprogress > seekbarcount) break;
					indexiter = i;
					if(lowerPixelSteps.get(i) != 0) {
						seekbarcount = seekbarcount - lowerPixelSteps.get(i);
					}
					i++;
				}
				if(-1 != indexiter){
					try {
						sprice = lowerPrice.get(indexiter);
					} catch (IndexOutOfBoundsException e) {
						sprice = "0.01";					}
				}
			}
		}
		if(sprice.contains(".")){
			String intSprice = MathUtility.formatIntValue(sprice);
			ET_PRICE.setText(intSprice);
			ET_PRICE.setTextColor(Color.WHITE);

			String sCount = MathUtility.subDot(sprice,sprice);
			String sqrt = MathUtility.mulCompare(sCount,sNum);
			ET_PRICE_MEMBER.setText(sqrt);
			ET_PRICE_MEMBER.setTextColor(Color.WHITE);
		}
		else{
			ET_PRICE.setText(sprice);
			ET_PRICE.setTextColor(Color.WHITE);
		}
	}

	public void SetProgressCenter() {

		if ( !isEnabled() || !isShowPriceSeekBar() ) {
			return;
		}

		if(mseekbar != null) {
			// The center position maps back to the last price in both lookup methods.
			mseekbar.setProgress(mseekbar.getMax()/2);
		}
	}

	public void SetPrice_to_Progress(String stringprice) {

		if ( !isEnabled() || !isShowPriceSeekBar() ) {
			return;
		}

		int mseekbarcount = 0;

		// The marker texts skip the numeric path. With 平盤 the SeekBar is centered, and parsing
		// then fails inside the try, so diff becomes "0" and the method returns at center.
		if ( stringprice.contains("漲停") ) {
			if ( mseekbar != null ) {
				mseekbar.setProgress(mseekbar.getMax());
			}
			return;
		} else if (stringprice.contains("跌停") ) {
			if ( mseekbar != null ) {
				mseekbar.setProgress(0);
			}
			return;
		} else if ( stringprice.contains("平盤") ) {
			if ( mseekbar != null ) {
				mseekbar.setProgress(mseekbar.getMax()/2);
			}
		}

		String diff = "0";

		try {
			// Each term is the count of characters from the '.' to the end. Without a '.', indexOf
			// gives -1, so the term is length+1. For example, "10.25" and "10" both give 3.
			int decimalPlaces = Math.max(this.priceItem.lastPrice.length() - this.priceItem.lastPrice.indexOf("."), stringprice.length() - stringprice.indexOf("."));
			diff = Math_Subtract(decimalPlaces, stringprice, this.priceItem.lastPrice);
		} catch (Exception e) {
			diff = "0";
		}

		// Math_Subtract strips trailing zeros, so a zero difference arrives as "0". An empty lower
		// list also keeps the bar centered.
		if(diff.equals("0.00") || diff.equals("0") || lowerPriceValues.size() == 0) {
			if(mseekbar != null) {
				mseekbar.setProgress(mseekbar.getMax()/2);
			}
			return;
		}
		if ( mseekbar != null ) {
			mseekbarcount = (mseekbar.getMax() / 2);
		}

		if( Float.parseFloat(stringprice) > Float.parseFloat(this.priceItem.lastPrice) ) {
			// An exact match moves center plus the steps of prices 0 through its index. For
			// example, center 50, steps [3,3,2] and index 1 give 56.
			int i = upperPriceValues.indexOf(Float.valueOf(stringprice)) + 1;
			if(i != 0) {
				for(int a = 0; a < i; a++) {
					try {
						mseekbarcount = mseekbarcount + upperPixelSteps.get(a);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Without an exact match, the nearest price by absolute difference is used. On a
				// tie the earlier one wins, because only a strictly smaller distance replaces it.
				// An empty upper list leaves the bar at center.
				if(upperPriceValues.size() > 0) {
					int index = 0;
					float sub = Float.valueOf(stringprice);
					float distance = Math.abs(upperPriceValues.get(0) - sub);
					for(int y = 0 ; y < upperPriceValues.size(); y++) {
						float sub2 = Math.abs(upperPriceValues.get(y) - sub);
						if(distance > sub2) {
							index = y;
							distance = sub2;
						}
					}
					i = index + 1;	// 這樣做是因為我們要跑過 i 個值而已
					for(int a = 0; a < i; a++) {
						try {
							mseekbarcount = mseekbarcount + upperPixelSteps.get(a);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if( Float.parseFloat(stringprice) < Float.parseFloat(this.priceItem.lastPrice) ) {
			int i = lowerPriceValues.indexOf(Float.valueOf(stringprice)) + 1;
			if(i != 0) {
				for(int a = 0; a < i; a++) {
					try {
						mseekbarcount = mseekbarcount - lowerPixelSteps.get(a);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			} else {
				// lowerPriceValues is non-empty here, since the early return handled the empty
				// case.
				int index = 0;
				float sub = Float.valueOf(stringprice);
				float distance = Math.abs(lowerPriceValues.get(0) - sub);
				for(int y = 0; y < lowerPriceValues.size(); y++) {
					float sub2 = Math.abs(lowerPriceValues.get(y) - sub);
					if(distance > sub2) {
						index = y;
						distance = sub2;
					}
				}
				i = index + 1;
				for(int a = 0; a < i; a++) {
					try {
						mseekbarcount = mseekbarcount - lowerPixelSteps.get(a);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		}
		setSeerBarProgress(mseekbarcount);
	}


	public void setSeerBarProgress(int progress) {

		if ( !isShowPriceSeekBar() ) {
			return;
		}

		this.iprogress = progress;

		// Only the value is stored before posting. Several calls within 100 ms all end up applying
		// the last stored progress.
		handler.sendEmptyMessageDelayed(SET_PROGRESS, 100);

	}

	public void setSeerBartoMAX() {
		if( !isShowPriceSeekBar() ) {
			return;
		}

		if(mseekbar != null) {
			this.iprogress = mseekbar.getMax();
		}

		handler.sendEmptyMessageDelayed(SET_PROGRESS, 100);
	}

	public void setSeerBartoMIN() {

		if ( !isShowPriceSeekBar() ) {
			return;
		}

		this.iprogress = 0;

		handler.sendEmptyMessageDelayed(SET_PROGRESS, 100);
	}
	private static final int SET_PROGRESS = 0;
	private static final int SET_PRICE = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view. SET_PRICE
	 * writes sprice into ET_PRICE, so one of the SetProgress_to_Price methods must have assigned
	 * ET_PRICE first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SET_PROGRESS:
				// Visibility is checked again at delivery, because it may have changed during the
				// delay.
				if ( !isShowPriceSeekBar() ) {
					return;
				}
				if(mseekbar != null) {
					mseekbar.setProgress(iprogress);
				}
				break;
			case SET_PRICE:
				ET_PRICE.setText(sprice);
				break;
			}
		}
	};

	/**
	 * All price fields are decimal strings. They default to "", which the float parsing in the
	 * list builders cannot read.
	 */
	protected class Item {
		String market = "";
		String stockCode = "";
		String lastPrice = "";
		String limitUpPrice = "";
		String limitDownPrice = "";
		String unitPrice = "";
		String tickInfoType = "";
		boolean isCA = false;
	}

	public void createLayout() {
		// Rebuilding drops the old views along with their listeners, so SetInfo must run again to
		// reattach them.
		super.removeAllViews();
		if (MODE == MODE_FO) {
			layout_2 = View.inflate(getContext(),
					R.layout.order_seekbar_price_add_dec, null);
		}
		else {
			layout_2 = View.inflate(getContext(), R.layout.order_seekbar_price,
					null);
		}
		if (layout_2 != null) {
			super.addView(layout_2);
		}

		mainLayout = (LinearLayout) super.findViewById(R.id.seekbar_layout);

		// In the layout editor, only seekbar_layout is looked up.
		if (!isInEditMode()) {
			mseekbar = (SeekBar) super.findViewById(R.id.seekbar);
			if (MODE == MODE_SO_OR_MODE_FO_V2) {
				BTN_UP = (Button) super.findViewById(R.id.btn_up);
				BTN_DN = (Button) super.findViewById(R.id.btn_dn);
			} else if (MODE == MODE_FO ) {
				BTN_ADD = (ImageButton) super.findViewById(R.id.btn_add);
				BTN_DEC = (ImageButton) super.findViewById(R.id.btn_dec);
			}
		}
	}

	public void setShowPriceSeekBar(int show){
		// layout_2 exists only after init. The flag is true only for View.VISIBLE, and INVISIBLE
		// or GONE both disable the guarded methods.
		layout_2.setVisibility(show);

		showPriceSeekBar = show == View.VISIBLE;
	}

	public boolean isShowPriceSeekBar(){
		return showPriceSeekBar;
	}


	public void setVisible(boolean isVisible) {
		if ( !isShowPriceSeekBar() ) {
			return;
		}

		// Looks up btn_up and btn_dn by id, so it expects a layout that contains them.
		super.findViewById(R.id.seekbar).setFocusable(isVisible);
		super.findViewById(R.id.btn_up).setFocusable(isVisible);
		super.findViewById(R.id.btn_dn).setFocusable(isVisible);
	}

	public void setOrderUPListener(OnClickListener l) {
		// The listener setters only store the listener. It reaches the view on the next SetInfo.
		this.upClickListener = l;
	}

	public void setOrderDNListener(OnClickListener l) {
		this.downClickListener = l;
	}

	public void setOrderADDListener(OnClickListener l) {
		this.addClickListener = l;
	}

	public void setOrderDECListener(OnClickListener l) {
		this.decClickListener = l;
	}


	public void setPriceOnTouchAddListener(OnTouchListener l) {
		this.addTouchListener = l;
	}

	public void setPriceOnTouchDecListener(OnTouchListener l) {
		this.decTouchListener = l;
	}

	public void setOrderSeekListener(SeekBar.OnSeekBarChangeListener l) {
		this.seekChangeListener = l;
	}

	/**
	 * 換背景顏色
	 * @param num NONE、BUY 或 SELL
	 * @param color 主背景色
	 */
	public void setBackGroundDrawable(int num , int color) {
		if (num == NONE) {
			mainLayout.setBackgroundResource(R.drawable.seekerbar_bg_none);
		} else if (num == BUY) {
			mainLayout.setBackgroundResource(R.drawable.seekerbar_bg_red);
		} else if (num == SELL) {
			mainLayout.setBackgroundResource(R.drawable.seekerbar_bg_green);
		}
		setMainBackGroundColor(color);
		mainLayout.invalidate();
	}

	public void setMainBackGroundColor(int color) {
		super.findViewById(R.id.seekbar_main_layout).setBackgroundColor(color);
		super.findViewById(R.id.seekbar_main_layout).invalidate();
	}

	public void init(int mode) {
		// Repeated calls with the same mode do nothing, and a new mode rebuilds the layout.
		if(hasInitialed() && mode == MODE)
			return;

		MODE = mode;
		createLayout();
		initialState = true;
	}

	public boolean hasInitialed() {
		return initialState;
	}

	public void setSBData(String sbData) {

	}

	public void setGOItem(GOItem item) {
		// A non-null item makes getGoPriceList take its tick from the item's tick group. Set it
		// before SetInfo.
		Gitem = item;
	}












	/************************** 底下是四捨五入 以及浮點數數學演算*********************************************/









	public String Math_Add(int i_bit,String sValue1,String sValue2) {
		// Each operand is parsed to float and then rounded half-up to i_bit places, so float error
		// is rounded away first. The result is rounded again and stripped of trailing zeros. For
		// example, Math_Add(2,"0.1","0.2") gives "0.3".
		float fvalue1 = Float.parseFloat(sValue1);
		float fvalue2 = Float.parseFloat(sValue2);
		BigDecimal b1 = new BigDecimal(fvalue1).setScale(i_bit,BigDecimal.ROUND_HALF_UP);
		BigDecimal b2 = new BigDecimal(fvalue2).setScale(i_bit,BigDecimal.ROUND_HALF_UP);
		BigDecimal b3 = b1.add(b2);
		return b3.setScale(i_bit,BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}


	public String Math_Subtract(int i_bit,String sValue1,String sValue2) {
		float fvalue1 = Float.parseFloat(sValue1);
		float fvalue2 = Float.parseFloat(sValue2);
		BigDecimal b1 = new BigDecimal(fvalue1).setScale(i_bit,BigDecimal.ROUND_HALF_UP);
		BigDecimal b2 = new BigDecimal(fvalue2).setScale(i_bit,BigDecimal.ROUND_HALF_UP);
		BigDecimal b3 = b1.subtract(b2);
		return b3.setScale(i_bit,BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}


	public String Math_Mult(int i_bit,String sValue1,String sValue2) {
		float fvalue1 = Float.parseFloat(sValue1);
		float fvalue2 = Float.parseFloat(sValue2);
		BigDecimal b1 = new BigDecimal(fvalue1).setScale(i_bit,BigDecimal.ROUND_HALF_UP);
		BigDecimal b2 = new BigDecimal(fvalue2).setScale(i_bit,BigDecimal.ROUND_HALF_UP);
		BigDecimal b3 = b1.multiply(b2);
		return b3.setScale(i_bit,BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}

	public String Math_Divide(int i_bit,String sValue1,String sValue2, boolean isInteger) {
		// Division uses HALF_EVEN at i_bit places. isInteger truncates through intValue, so
		// Math_Divide(2,"7","2",true) gives "3". A divisor that rounds to zero throws
		// ArithmeticException.
		float fvalue1 = Float.parseFloat(sValue1);
		float fvalue2 = Float.parseFloat(sValue2);
		BigDecimal b1 = new BigDecimal(fvalue1).setScale(i_bit,BigDecimal.ROUND_HALF_UP);
		BigDecimal b2 = new BigDecimal(fvalue2).setScale(i_bit,BigDecimal.ROUND_HALF_UP);
		BigDecimal b3 = b1.divide(b2, i_bit ,BigDecimal.ROUND_HALF_EVEN).setScale(i_bit,BigDecimal.ROUND_HALF_UP);

		if(isInteger) {
			return String.valueOf(b3.stripTrailingZeros().intValue());
		} else {
			return b3.stripTrailingZeros().toPlainString();
		}
	}

	public void clearUpData() {

	}

	public String getKey() {
		// priceItem must already be set by SetInfo.
		return getTickInfoKey(priceItem);
	}
}
