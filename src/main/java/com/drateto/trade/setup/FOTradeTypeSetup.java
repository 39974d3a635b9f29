/*
 * Singleton behind two sets of trade-type radio buttons. Callers first hand each button set to
 * setOtradeRadioButton or setOtradeRadioButton2, which allocate a parallel array of show flags.
 * setRadioGroupOtrade or setRadioGroupOtrade2 then builds a TradeGroup from the TPParameters map
 * for a type and uses it to label, tag and show or hide each button. getSelectedFOTradeCode later
 * reads the code back from the checked button's tag. The same instance also keeps the tab
 * position, the strategy detail and StrategyData, and getPLOY classifies a two-leg StrategyResult
 * into a code.
 */
package com.drateto.trade.setup;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.order.StrategyData;
import com.drateto.trade.order.StrategyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FOTradeTypeSetup {

	private static FOTradeTypeSetup instance;
	
	/**
	 * Type ids for getTradeMap; OTRADE4 and OTRADE5 have no case there and fall back to the
	 * F1OTRADE map.
	 */
	public static final int F1OTRADE = 0;
	public static final int F2OTRADE = 1;
	public static final int O1OTRADE = 2;
	public static final int O2OTRADE = 3;
	public static final int OTRADE0 = 4;
	public static final int OTRADE1 = 5;
	public static final int OTRADE2 = 6;
	public static final int OTRADE3 = 7;
	public static final int OTRADE4 = 8;
	public static final int OTRADE5 = 9;
	private TradeGroup currentGroup;
	private TradeGroup currentGroup2;

	/**
	 * Static, so it is shared across callers and survives clear().
	 */
	public static boolean isFutureShort = true;
	public boolean isFutureTransID = false;

	private RadioButton[] RB_Otrade;
	private RadioButton[] RB_Otrade2;

	/**
	 * Parallel to RB_Otrade: entry i tells whether button i currently holds a trade item.
	 */
	private boolean[] RB_Show;
	private boolean[] RB_Show2;

	private StrategyDetailInfo mSDI;
	private StrategyData StrData;

	private int tabIndex = 0;
	private int tabSelect = 0;

	public static void clear(){
		instance = null;
	}

	public static synchronized FOTradeTypeSetup getInstance() {
		if (instance == null) {
			instance = new FOTradeTypeSetup();
		}
		return instance;
	}

	private FOTradeTypeSetup(){

	}

	public void initOtradeMenu(TPParameters tpp) {
	}

	private String getFOTradeCodeByName(String name, int type){
		// Maps are keyed by display name with the code as value; an empty name, a name missing
		// from the map or a null map all give "".
		if(TextUtils.isEmpty(name)) return "";

		Map<String, String> trades = getTradeMap(type);
		if(trades != null && !trades.isEmpty() && trades.containsKey(name)) return trades.get(name);

		return "";
	}

	public String getSelectedFOTradeCode(RadioGroup radioGroup){
		if(radioGroup == null) return "";

		// With nothing checked, the id is -1 and the lookup returns null, so "" is returned.
		RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
		// isShown also fails when an ancestor is hidden, so a button inside a hidden group reads
		// as unselected.
		if(radioButton == null || !radioButton.isShown()) return "";

		Object object = radioButton.getTag();
		// The tag is the trade code set in setupRadioGroupStatus; a non-String tag would throw
		// here.
		return (String) object;
	}
	public String getSelectedFOTradeName(RadioGroup radioGroup){
		if(radioGroup == null) return "";

		RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
		if(radioButton == null || !radioButton.isShown()) return "";

		return radioButton.getText().toString();
	}
	public boolean isTradeButtonShow(int index){
		// Needs setOtradeRadioButton to have allocated RB_Show; indexes outside the array answer
		// false.
		if(index >= 0 && index < RB_Show.length) {
			return RB_Show[index];
		}else {
			return false;
		}

	}
	public boolean isTrade2ButtonShow(int index){
		if(index >= 0 && index < RB_Show2.length) {
			return RB_Show2[index];
		}else {
			return false;
		}

	}
	private Map<String, String> getTradeMap(int type){
		TPParameters tpp = TPParameters.getInstance();

		switch (type) {
			case F1OTRADE:
				return tpp.getF1OTRADE();
			case F2OTRADE:
				return tpp.getF2OTRADE();
			case O1OTRADE:
				return tpp.getO1OTRADE();
			case O2OTRADE:
				return tpp.getO2OTRADE();
			case OTRADE0:
				return tpp.OTRADE0;
			case OTRADE1:
				return tpp.OTRADE1;
			case OTRADE2:
				return tpp.OTRADE2;
			case OTRADE3:
				return tpp.OTRADE3;
		}

		return tpp.getF1OTRADE();
	}
	private TradeGroup createTradeGroup(int type){
		return new TradeGroup(type);
	}
	public void setRadioGroupOtrade(int index){
		initRadioButtonShow(false);

		// The index is used directly as a type constant such as F1OTRADE.
		int type = index;
		currentGroup = createTradeGroup(type);
		setupRadioGroupStatus(currentGroup, RB_Otrade, RB_Show);
	}
	public void setRadioGroupOtrade2(int index){
		// Clears RB_Show2 first; setupRadioGroupStatus then rewrites every entry of it.
		initRadioButtonShow(true);

		int type = index;
		currentGroup2 = createTradeGroup(type);
		setupRadioGroupStatus(currentGroup2, RB_Otrade2, RB_Show2);
	}

	private void setupRadioGroupStatus(TradeGroup group, RadioButton[] rbs, boolean[] show){
		// The buttons drive the loop, so the show array must be at least as long; the setters
		// allocate both with equal length.
		int count = rbs.length;
		for(int i = 0 ; i < count ; i++){
			TradeGroup.TradeItem item = group.getItem(i);
			// Example: with five buttons and a map of three entries, buttons 0 to 2 get labels and
			// codes and become visible, while 3 and 4 are set to GONE. The order follows the map's
			// entry order.
			if(item == null){
				show[i] = false;
				rbs[i].setVisibility(View.GONE);
			}else{
				RadioButton rb = rbs[i];
				rb.setText(item.name);
				rb.setTag(item.code);
				show[i] = true;
				rb.setVisibility(View.VISIBLE);
			}
		}
	}
	private void initRadioButtonShow(boolean isOtrade2) {

		if (isOtrade2) {
			for (int i = 0; i < RB_Show2.length; i++) {
				RB_Show2[i] = false;
			}
		} else {
			for (int i = 0; i < RB_Show.length; i++) {
				RB_Show[i] = false;
			}
		}
	}
	private void setupTradeMenu(String[] trades, RadioButton[] rbs, boolean[] show, int type){
		// trades must be no longer than rbs; flags past its length keep their previous values.
		int count = trades.length;
		for(int i = 0; i < count; i++){
			RadioButton rb = rbs[i];
			String name = trades[i];
			rb.setText(name);
			rb.setTag(getFOTradeCodeByName(name, type));
			show[i] = true;
		}

		// Applies RB_Show to RB_Otrade only, whatever arrays were passed in.
		setRadioButtonEnable();
	}
	private void setRadioButtonEnable() {
		for (int i = 0; i < RB_Show.length; i++) {
			if (!RB_Show[i]) {
				RB_Otrade[i].setVisibility(View.GONE);
			} else {
				RB_Otrade[i].setVisibility(View.VISIBLE);
			}
		}
		return;
	}
	private void setRadioButtonEnable2() {
		for (int i = 0; i < RB_Show2.length; i++) {
			if (!RB_Show2[i]) {
				RB_Otrade2[i].setVisibility(View.GONE);
			} else {
				RB_Otrade2[i].setVisibility(View.VISIBLE);
			}
		}
		return;
	}

	public void setOtradeRadioButton(RadioButton[] RBODOTRADE) {
		RB_Otrade = RBODOTRADE;
		// New flags all start false, so every button counts as hidden until a group is set.
		RB_Show = new boolean[RBODOTRADE.length];
		initRadioButtonShow(false);
		return;
	}
	public void setOtradeRadioButton2(RadioButton[] RBODOTRADE2) {
		RB_Otrade2 = RBODOTRADE2;
		RB_Show2 = new boolean[RBODOTRADE2.length];
		initRadioButtonShow(true);
		return;
	}

	public void setTransID(boolean is){

		isFutureTransID = is;
	}

	public void clearTab() {
		this.tabIndex = 0;
		this.tabSelect = 0;
		// StrData is left as it is.
		this.mSDI = null;
	}
	public TradeGroup getCurrentGroup1() {
		return currentGroup;
	}

	public TradeGroup getCurrentGroup2() {
		return currentGroup2;
	}

	public StrategyDetailInfo getSDI() {
		return mSDI;
	}

	public void setSDI(StrategyDetailInfo sdi) {
		this.mSDI = sdi;
		return;
	}
	public StrategyData getStrategyData () {
		return StrData;
	}
	public void initStrategyData() {
		StrData = null;
		StrData = new StrategyData();
	}
	public void setStrategyData(StrategyData data) {
		StrData = data;
	}
	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public int getTabSelect() {
		return tabSelect;
	}

	public void setTabSelect(int tabSelect) {
		this.tabSelect = tabSelect;
	}

	/**
	 * Compares the two legs by their BS, StrDate, StrPrice and CP fields. With the same side and
	 * equal dates, different CP gives "3" when prices are equal and "4" otherwise. With opposite
	 * sides and equal dates, equal prices with different CP give "5", and different prices with
	 * the same CP give "1". With opposite sides and different dates, equal prices with the same CP
	 * give "2". Anything else gives "". Example: BS1 true, BS2 false, equal dates, prices "100"
	 * and "110", same CP gives "1". Dates and prices must be non-null and are compared as exact
	 * text.
	 */
	public String getPLOY (StrategyResult result) {
		String Ret = "";
		if (result.BS1 == result.BS2) {

			// The Buy-Buy and Sell-Sell branches apply identical rules, so the value of BS1 does
			// not change the result.
			if (result.BS1) {
				//Buy-Buy
				if (result.StrDate1.equals(result.StrDate2)) {
					if (result.StrPrice1.equals(result.StrPrice2)) {
						if (result.CP1 != result.CP2) {
							Ret = "3";
						}
					} else {
						if (result.CP1 != result.CP2) {
							Ret = "4";
						}
					}
				}
			} else {
				//Sell-Sell
				if (result.StrDate1.equals(result.StrDate2)) {
					if (result.StrPrice1.equals(result.StrPrice2)) {
						if (result.CP1 != result.CP2) {
							Ret = "3";
						}
					} else {
						if (result.CP1 != result.CP2) {
							Ret = "4";
						}
					}
				}
			}
		} else {
			//B-S
			if (result.StrDate1.equals(result.StrDate2)) {
				if (result.StrPrice1.equals(result.StrPrice2)) {
					if (result.CP1 != result.CP2) {
						Ret = "5";
					}
				} else {
					if (result.CP1 == result.CP2) {
						Ret = "1";
					}
				}
			} else {
				if (result.StrPrice1.equals(result.StrPrice2)) {
					if (result.CP1 == result.CP2) {
						Ret = "2";
					}
				}
			}
		}
		return Ret;
	}

	/**
	 * Holds one trade-type map as a list of items built once at construction, so later changes to
	 * the map are not seen.
	 */
	public static class TradeGroup {
		int tradeType;
		List<TradeItem> items;

		public TradeGroup(int type){
			this.tradeType = type;
			items = new ArrayList<TradeItem>();

			initial(getTradeMap(type));
		}

		/**
		 * Same mapping from type to map as the outer getTradeMap, with the same F1OTRADE fallback.
		 */
		private Map<String, String> getTradeMap(int type){
			TPParameters tpp = TPParameters.getInstance();

			switch (type) {
				case F1OTRADE:
					return tpp.getF1OTRADE();
				case F2OTRADE:
					return tpp.getF2OTRADE();
				case O1OTRADE:
					return tpp.getO1OTRADE();
				case O2OTRADE:
					return tpp.getO2OTRADE();
				case OTRADE0:
					return tpp.OTRADE0;
				case OTRADE1:
					return tpp.OTRADE1;
				case OTRADE2:
					return tpp.OTRADE2;
				case OTRADE3:
					return tpp.OTRADE3;
			}

			return tpp.getF1OTRADE();
		}

		private void initial(Map<String, String> map){
			// A null map throws here and aborts the constructor.
			for(Map.Entry<String, String> entry : map.entrySet()) {
				String code = entry.getValue();
				String name = entry.getKey();

				TradeItem item = new TradeItem(code, name);
				items.add(item);
			}
		}

		public int getCounts(){
			return items.size();
		}
		public TradeItem getItem(int index){
			// Indexes at or past the size give null, which setupRadioGroupStatus treats as an
			// empty slot; a negative index throws.
			if(index < items.size()) return items.get(index);

			return null;
		}

		public static class TradeItem{
			String code;
			String name;
			boolean enabled;

			public TradeItem(String code, String name){
				this.code = code;
				this.name = name;

				// Every item starts enabled, and no code here changes that.
				this.enabled = true;
			}
		}

	}
}
