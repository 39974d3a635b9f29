/*
 * Holds one quoted security's fields as strings, plus a table of minimum price ticks. The table
 * starts empty even though tickStr has a default, so hasTickInfo stays false until setTickInfo
 * parses a string into one TickInfo per ';'-separated entry.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GOItem {
	public String MARKET = "";
	public String GSTOCKID = "";
	public String GSTOCKNAME = "";
	public String UPPRICE = "";
	public String DOWNPRICE = "";
	public String YCLOSE = "";
	public String DATE = "";
	public String PRICE = "";
	public String TRADEUNIT = "";

	public String JPOS = "";

	public String TTYPE = "";

	public String JINFO = "";

	/**
	 * 交易幣別
	 */
	public String[] CURR_DATA;
	public String[] CURRNAME_USED;
	public String[] CURRID_USED;
	public String CURR = "";
	public String CURR_SHOW = "";

	/**
	 * 漲跌幅限制
	 */
	public String LIMIT = "";
	public String LIMIT_SHOW = "";

	public String TAX_RATE = "";
	public String TAX_MIN = "";

	/** 最小跳動單位記錄儲存資訊 */
	public List<TickInfo> tickInfoGroup = new ArrayList<TickInfo>();
	/**
	 * Each ';'-separated entry holds three comma-separated numbers; this default text is kept only
	 * as a string and is not parsed here.
	 */
	public String tickStr = "0.01,0.25,0.001;0.25,0.5,0.005;0.5,10,0.01;"
			+ "10,20,0.02;20,100,0.05;100,200,0.1;200,500,0.2;500,1000,0.5;1000,2000,1;2000,5000,2;5000,9995,5";

	public String ADR = "";

	public String dratetoQuoteID = "";

	public boolean hasTickInfo(){
		return tickInfoGroup.isEmpty() ? false : true;
	}
	public void setTickInfo(String strTick){
		tickInfoGroup = new ArrayList<TickInfo>();
		TickInfo ti = null;

		// An empty or null string leaves the list cleared and tickStr unchanged.
		if(TextUtils.isEmpty(strTick)){
			return;
		}

		tickStr = strTick;
		String[] strItem = strTick.split(";");
		for(String str : strItem){
			ti = new TickInfo(str);
			tickInfoGroup.add(ti);
		}
	}
}
