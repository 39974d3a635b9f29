/*
 * Keeps a static map from group id to the set of stock ids that have TTS turned on. The map is
 * persisted as one string through DBUtility, under a key built from CommonInfo.prodID and
 * CommonInfo.uniqueID. initAndTrans seeds the map from TB_STOCK_TTS rows whose tts is "1". When
 * there are no such rows, it seeds every listed group with an empty set instead. saveToSQL writes
 * the map in the form "group:code,code,;". loadFromSQL parses that string back and keeps only
 * groups that the cloud portfolio helper lists. Every query and edit method loads the map first
 * when it is null, and every edit writes the whole map back.
 */
package com.drateto.function.util;

import android.content.Context;

import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.utility.DBUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class TTSManagerOld {
	/**
	 * Shared by all methods and null until initAndTrans or loadFromSQL assigns it; as a Hashtable
	 * it rejects null keys.
	 */
	public static Hashtable<String, HashSet<String>> ttsRecord;
	
	
	//
	//  初始化 ttsRecord
	//
	public static void initAndTrans(Context context) {
		
		// The portfolio helpers are taken from the context only when it implements IFunction. The
		// fallback branch below relies on cphHelper.
		IFunction mIFunction = null;
		IPortfolioHelper phHelper = null;
		ICloudPortfolioHelper cphHelper = null;
		
		if (context instanceof IFunction) {
			mIFunction = (IFunction)context;
			phHelper = mIFunction.getPortfolioHelper();
			cphHelper = mIFunction.getCloudPortfolioHelper();
		}
		
		// Replaces any map already held, so earlier in-memory changes are discarded.
		ttsRecord = new Hashtable<String, HashSet<String>>();
		TTSDatabaseHelper sqlHelper = new TTSDatabaseHelper(context);
		ArrayList<STKTTSRecord> sqlRcds = sqlHelper.findSTKTTSByPId(CommonInfo.prodID);
		// Closing here is fine because the rows have already been copied into sqlRcds.
		sqlHelper.closeDB();
		if (sqlRcds != null && !sqlRcds.isEmpty()) {
			for (STKTTSRecord sqlRcd : sqlRcds) {
				// Only rows with tts "1" count, and the group must be a single character from 1-9
				// or A-Z. For example, "3" and "B" are kept, while "0" and "10" are skipped.
				if ( sqlRcd.getTTS().equals("1")) {
					String group = sqlRcd.getGroup();
					if (!group.matches("[1-9A-Z]"))
						continue;
					
					String sid = sqlRcd.getSId();
					HashSet<String> ttsList;
					if (ttsRecord.containsKey(group))
						ttsList = ttsRecord.get(group);
					else
						ttsList = new HashSet<String>();
					if (!ttsList.contains(sid)) {
						ttsList.add(sid);
					}
					ttsRecord.put(group, ttsList);
				}
			}
			// Overwrites the stored string with the groups built from the table.
			saveToSQL(context);
		}
		else {
			// With no table rows, each valid group starts with an empty set. For example, groups
			// "1" and "B" are saved as "1:;B:;".
			ArrayList<String> gIDArray = cphHelper.getGidArray( context, EnumSet.CustomListType.ALL );
			
			StringBuffer save = new StringBuffer();
			if (gIDArray != null) {
				for (String group : gIDArray) {
					if (!group.matches("[1-9A-Z]")) {
						continue;
					}
					ttsRecord.put(group, new HashSet<String>());
					save.append(group + ":;");
				}
				DBUtility.saveData(context, "TTS_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, String.valueOf(save));
			}
			
		}
	}
	
	
	//
	//  SaveToSQL
	//
	public static void saveToSQL(Context context) {
		// A null map is loaded first, so saving then writes back the stored data filtered by the
		// current group list.
		if (ttsRecord == null) {
			loadFromSQL(context);
		}
		// For example, {"1":{"2330"}} becomes "1:2330,;". Each code is followed by a comma and
		// each group by a semicolon; codes come out in set order, and invalid group ids are left
		// out of the string.
		String[] groupIDs = ttsRecord.keySet().toArray(new String[ttsRecord.keySet().size()]);
		StringBuffer saveStr = new StringBuffer();
		for (int i=0; i<groupIDs.length; i++) {
			if (!groupIDs[i].matches("[1-9A-Z]")) {
				continue;
			}
			saveStr.append(groupIDs[i]);
			saveStr.append(":");
			String[] codes = ttsRecord.get(groupIDs[i]).toArray(new String[ttsRecord.get(groupIDs[i]).size()]);
			for (String code : codes) {
				saveStr.append(code);
				saveStr.append(",");
			}
			saveStr.append(";");
		}
		DBUtility.saveData(context, "TTS_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, saveStr.toString());
	}
	
	
	//
	//  GetFromSQL
	//
	public static void loadFromSQL(Context context) {
		
		// The helpers come from the context only when it implements IFunction; the group lookup
		// below uses cphHelper.
		IFunction mIFunction = null;
		IPortfolioHelper phHelper = null;
		ICloudPortfolioHelper cphHelper = null;
		
		if (context instanceof IFunction) {
			mIFunction = (IFunction)context;
			phHelper = mIFunction.getPortfolioHelper();
			cphHelper = mIFunction.getCloudPortfolioHelper();
		}
		ttsRecord = new Hashtable<String, HashSet<String>>();
		// Holds every group parsed from the stored string, before filtering against the group
		// list.
		Hashtable<String, HashSet<String>> cash = new Hashtable<String, HashSet<String>>();
		
		ArrayList<String> gIDArray = cphHelper.getGidArray( context, EnumSet.CustomListType.ALL );
		String data = DBUtility.loadData(context, "TTS_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
		
		// Example: "1:2330,;B:;" splits into "1:2330," and "B:". String.split drops trailing empty
		// strings, so "1:2330," gives ["1","2330,"] and then ["2330"]. "B:" gives ["B"] alone, so
		// group B gets an empty set.
		String[] unitData = data.split(";");	//群組
		for (String unit : unitData) {
			String[] cell = unit.split(":");	//組號代碼
			HashSet<String> codes = new HashSet<String>();
			if (cell.length > 1) {
				String[] array = cell[1].split(",");	//每一隻股票代碼
				for (String code : array) {
					if (!codes.contains(code)) {
						codes.add(code);
					}
				}
			}
			if (cell.length > 0) {
				cash.put(cell[0], codes);
			}
		}
		
		// Without a group list the map stays empty but is no longer null, so later calls will not
		// reload it.
		if (gIDArray == null) {
			return;
		}
		for( String group : gIDArray ) {
			if( !group.matches("[1-9A-Z]") ) {
				continue;
			}
			// Listed groups missing from the string get no entry, and stored groups that are no
			// longer listed are dropped.
			if( cash.containsKey(group) ) {
				ttsRecord.put(group, cash.get(group));
			}
		}
	}
	
	
	//
	//  同步化 Sync With Customer List
	//
	public static void syncWithCustomerList( Context context ) {
		// A null map is loaded first, so the stored settings are the starting point for the sync.
		if ( ttsRecord == null ) {
			loadFromSQL(context);
		}
		
		IFunction mIFunction = null;
		IPortfolioHelper phHelper = null;
		ICloudPortfolioHelper cphHelper = null;
		
		if (context instanceof IFunction) {
			mIFunction = (IFunction)context;
			phHelper = mIFunction.getPortfolioHelper();
			cphHelper = mIFunction.getCloudPortfolioHelper();
		}
		
		ArrayList<String> gidArray = cphHelper.getGidArray(context, EnumSet.CustomListType.ALL);
		
		// Each group's set becomes the codes that are both in the group's current stock list and
		// already stored. A group with no stored set, or with no codes, ends up with an empty set.
		for ( String gid : gidArray ) {
			String[] codeArray = phHelper.getStockCodeArray(context, gid);
			HashSet<String> codeList = new HashSet<String>();
			HashSet<String> dbCode = ttsRecord.get(gid);
			if ( codeArray != null && dbCode != null ) {
				for ( String code : codeArray ) {
					if ( dbCode.contains(code) ) {
						codeList.add(code);
					}
				}
			}
			// Groups are not checked against the 1-9/A-Z pattern here; saveToSQL skips invalid
			// ones when writing.
			ttsRecord.put(gid, codeList);
		}
		saveToSQL(context);
	}
	
	
	//
	//  Get TTS Items Count
	//
	public static int getTTSItemsCount(Context context, String gid) {
		if (ttsRecord == null) {
			loadFromSQL(context);
		}
		// An unknown group counts as 0.
		HashSet<String> alarmList = ttsRecord.get(gid);
		if (alarmList == null)
			return 0;
		return alarmList.size();
	}

	
	//
	//  是否存在 TTS Is Exist Item
	//
	public static boolean isExistItem(Context context, String gid, String sid) {
		if (ttsRecord == null) {
			loadFromSQL(context);
		}
		// The null check keeps the lookup away from Hashtable, which throws on a null key.
		if (gid == null || !ttsRecord.containsKey(gid))
			return false;
		HashSet<String> ttsList = ttsRecord.get(gid);
		if (ttsList != null && ttsList.contains(sid)) {
			return true;
		}
		return false;
	}
	
	
	//
	//  是否為空 TTS is empty
	//
	public static boolean isTTSEmpty(Context context, String gid) {
		if (ttsRecord == null) {
			loadFromSQL(context);
		}
		HashSet<String> ttsList = ttsRecord.get(gid);
		if (ttsList == null || ttsList.size() == 0) {
			return true;
		}
		return false;
	}
	
	
	//
	//  加入 Item
	//
	public static void addItemToSQL(Context context, String gid, String item) {//儲存股票代碼方法
		if (ttsRecord == null) {
			loadFromSQL(context);		//get 出所有的group
		}
		// item is a comma-separated list; for example, "2330,2317" adds both codes to the group's
		// existing set.
		String[] items = item.split(",");	//拆開傳進來的代碼
		HashSet<String> cash;
		
		if (ttsRecord.containsKey(gid)) {
			cash = ttsRecord.get(gid);		//get 出key值裡面的股票代碼
		}
		else {
			cash = new HashSet<String>();
		}
		for (String sid : items) {//比對群組裡面的股票代碼
			if (!cash.contains(sid)) {
				cash.add(sid);
			}
		}
		// Needed when the set was newly created; for an existing group it stores the same set
		// again.
		ttsRecord.put(gid, cash);
		saveToSQL(context);
	}
	
	
	//
	//  更新 Item
	//
	public static void updateItemToSQL(Context context, String gid, String item) {//儲存股票代碼方法
		if (ttsRecord == null) {
			loadFromSQL(context);		//get 出所有的group
		}
		String[] items = item.split(",");	//拆開傳進來的代碼
		// Unlike addItemToSQL, the group's set is replaced by exactly the given codes.
		HashSet<String> cash = new HashSet<String>();
		
		for (String sid : items) {
			if (!cash.contains(sid)) {
				cash.add(sid);
			}
		}
		ttsRecord.put(gid, cash);
		saveToSQL(context);
	}
	
	
	//
	//  移除 Item
	//
	public static void removeItemToSQL(Context context, String gid, String item) {
		if (ttsRecord == null) {
			loadFromSQL(context);		//get 出所有的group
		}
		
		String[] items = item.split(",");	//拆開傳進來的代碼
		
		HashSet<String> cash = ttsRecord.get(gid);		//get 出key值裡面的股票代碼
		if (cash == null) {
			// An unknown group returns without saving anything.
			return;
		}
		
		for (String sid : items) {//比對群組裡面的股票代碼
			if (cash.contains(sid)) {
				cash.remove(sid);
			}
		}
		// Stores the same set that was edited in place, then persists the whole map.
		ttsRecord.put(gid, cash);
		saveToSQL(context);
	}
}
