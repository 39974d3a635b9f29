/*
 * Keeps a user's custom stock groups in two encoded strings and in the lists and maps parsed from
 * them. The stock string has the form "code:stocks@code:stocks@", and the name string has the form
 * "nameCODE:urlEncodedName@". Default groups and names come from setupDefaultStkGroup and
 * setupDefaultStkNames, which read the config properties. Server data is parsed by
 * initFromDratetoLogin through obtainAndSetupGstks, and saved data by loadFromFile, which also
 * uses findGroupName. setCustomGroupName(String, boolean) passes the name string to
 * setupGroupNameMap to refill the name maps, and the Parcelable code writes every field in one
 * fixed order that the Parcel constructor reads back.
 */
package com.drateto.function.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ParcelHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Numeric group codes such as "1" are general groups, and codes of one capital letter plus digits,
 * such as "A" or "B2", are securities groups. GIDs, CustomListData and groupListMap are filled
 * together so that each group code has one entry in each.
 */
public class CustomStockDataEx implements Parcelable {
	// 所有群組代碼規則
	public final static String ALL_GROUP_CODE_RULE = "^[0-9]*$|^[A-Z][0-9]*$";
	// 一般自選群組代碼規則
	public final static String MTK_GROUP_CODE_RULE = "^[0-9]*$";
	// 證券群組代碼規則
	public final static String SEC_GROUP_CODE_RULE = "^[A-Z][0-9]*$";
	// 群組名稱有無尾端冒號規則
	public final static String GROUP_NAME_RULE = "^name\\d+:$|^name[A-Z][0-9]*:$";
	/**
	 * Same patterns without the trailing colon, for matching the key left after splitting a
	 * segment on ':' (for example "name1" or "nameA3"). The "name" prefix is four characters long,
	 * which is why the code strips it everywhere with substring(4).
	 */
	public final static String GROUP_NAME_RULE2 = "^name\\d+$|^name[A-Z][0-9]*$";

	/** 自選股代碼串 */
	public String Gstk;
	/** 自選股Gid清單 */
	public ArrayList<String> GIDs;
	/** 自選股Gid&股票內容合併字串清單 */
	public ArrayList<String> CustomListData;
	// 自選群組代碼串. 格式: name1:我的自選群組一@name2:@name4:我的自選群組四
	private String CustomGroupName = "";
	/**
	 * Only copied to and from parcels in this class.
	 */
	public String UniqueID;
	/** 自選股同步id */
	public String GSN;
	/** 一般自選群組數量 */
	public int mtkGroupCount = 5;
	/** 證券自選群組數量 */
	public int securitiesGroupCount = 5;
	/** 一般自選群組的股票數量上限 */
	public int mtkGroupItemCount = 30;
	/** 證券自選群組的股票數量上限 */
	public int secGroupItemCount = 30;
	/** 自選群組名稱列表, key: groupCode, value: groupName */
	public Map<String, String> mtkGroupNameMap;
	/**
	 * Keyed by securities codes such as "A", and filled by setupGroupNameMap and
	 * getDefaultSecuritiesGroupName.
	 */
	public Map<String, String> secGroupNameMap;
	/** 自選股的組合列表, key: groupCode, value: stockCodes */
	public Map<String, String> groupListMap;
	/** 所有群組代碼 */
	public ArrayList<String> mtkGroupCodeList, secGroupCodeList;

	private String[] secCode = { "A", "B", "C", "D", "E" };

	/**
	 * LinkedHashMap keeps insertion order, so the maps iterate groups in the order they were
	 * parsed or configured.
	 */
	public CustomStockDataEx() {
		GIDs = new ArrayList<String>();
		CustomListData = new ArrayList<String>();
		mtkGroupNameMap = new LinkedHashMap<String, String>();
		secGroupNameMap = new LinkedHashMap<String, String>();
		groupListMap = new LinkedHashMap<String, String>();
		mtkGroupCodeList = new ArrayList<String>();
		secGroupCodeList = new ArrayList<String>();
	}

	/**
	 * 取得所有群組的預設代碼串(不含股票)
	 */
	public String getDefaultGstks(Context c) {
		// General codes come before securities codes. For example, codes [1, 2, A] give
		// "1:@2:@A:@".
		ArrayList<String> allCode = this.getAllGroupCode(c);
		StringBuilder ret = new StringBuilder();
		for (String code : allCode) {
			ret.append(code);
			ret.append(":@");
		}
		return ret.toString();
	}

	/**
	 * 取得這個使用者允許的所有自選群組代碼，包括證券與一般自選群組代碼
	 */
	public static ArrayList<String> getAllGroupCode(Context c) {
		ArrayList<String> allGroup = new ArrayList<String>();

		// The order matters: callers that build default strings rely on general groups coming
		// first.
		allGroup.addAll(getAllMTKGroupCode(c));
		allGroup.addAll(getAllSecuritiesGroupCode(c));

		return allGroup;
	}

	/**
	 * 取得此使用者所允許的一般自選群組代碼
	 */
	public static ArrayList<String> getAllMTKGroupCode(Context c) {
		ArrayList<String> allMtkGroup = new ArrayList<String>();

		// When the key is absent, the method returns an empty list. Values are split on commas
		// without trimming, so "1, 2" yields " 2".
		if (CommonUtility.getConfigProperties(c).containsKey("CUSTOMER_Code")) {
			allMtkGroup.addAll(Arrays.asList(CommonUtility
					.getConfigProperties(c)
					.getProperty("CUSTOMER_Code", "1,2,3,4,5").split(",")));
		}

		return allMtkGroup;
	}

	/**
	 * 取得這個使用者允許的所有證券自選群組代碼
	 */
	public static ArrayList<String> getAllSecuritiesGroupCode(Context c) {
		ArrayList<String> allSecGroup = new ArrayList<String>();

		if (CommonUtility.getConfigProperties(c).containsKey(
				"NEW_SECURITIES_CUSTOM_LIST_CODE")) {
			allSecGroup.addAll(Arrays.asList(CommonUtility
					.getConfigProperties(c)
					.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE",
									"A,B,C,D,E").split(",")));
		}

		return allSecGroup;
	}

	/**
	 * 取得此使用者所允許的一般自選群組中文名稱
	 */
	public static ArrayList<String> getAllMtkConfigGroupName(Context c) {
		ArrayList<String> allMtkGroupName = new ArrayList<String>();

		if (CommonUtility.getConfigProperties(c).containsKey("CUSTOMER_Name")) {
			allMtkGroupName.addAll(Arrays.asList(CommonUtility
					.getConfigProperties(c)
					.getProperty("CUSTOMER_Name",
									"自選群組一,自選群組二,自選群組三,自選群組四,自選群組五")
					.split(",")));
		}

		return allMtkGroupName;
	}

	/**
	 * 根據 config properties 取得預設的自選群組名稱
	 */
	public String getDefaultMtkGroupName(Context context) {
		// Numbers entries from 1 in configured order whatever the configured codes are. It also
		// puts the raw names into mtkGroupNameMap under "1", "2" and so on. For example, the
		// config "Tech,Bank" returns "name1:Tech@name2:Bank@".
		StringBuffer groupNames = new StringBuffer();
		
		int i = 1;
		if(CommonUtility.getConfigProperties(context).containsKey("CUSTOMER_Name")) {
			for(String groupName : CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Name", "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五").split(",")) {
				try {
					groupNames.append("name");
					groupNames.append(i);
					groupNames.append(":");
					groupNames.append(URLEncoder.encode(groupName, "UTF-8"));
					groupNames.append("@");
					mtkGroupNameMap.put(String.valueOf(i), groupName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i++;
			}
		} else {
			// With no config key, five fixed names are used under codes 1 to 5.
			String[] defGroupNames = new String[]{ "自選群組一", "自選群組二", "自選群組三", "自選群組四", "自選群組五" };
			for(i = 0; i < 5; i++) {
				try {
					groupNames.append("name");
					groupNames.append((i + 1));
					groupNames.append(":");
					groupNames.append(URLEncoder.encode(defGroupNames[i], "UTF-8"));
					groupNames.append("@");
					mtkGroupNameMap.put(String.valueOf((i + 1)), defGroupNames[i]);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		return groupNames.toString();
	}
	
	/**
	 * 根據 config properties 取得預設的證券自選群組名稱
	 */
	public String getDefaultSecuritiesGroupName(Context context) {
		StringBuilder groupNames = new StringBuilder();
		
		int i = 1;
		// Unlike the general version, it has no fallback: without the key it returns "" and leaves
		// secGroupNameMap unchanged.
		if(CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_NAME")) {
			for(String groupName : CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", "雲端自選一,雲端自選二,雲端自選三,雲端自選四,雲端自選五").split(",")) {
				try {
					groupNames.append("name");
					groupNames.append(i);
					groupNames.append(":");
					groupNames.append(URLEncoder.encode(groupName, "UTF-8"));
					groupNames.append("@");
					secGroupNameMap.put(String.valueOf(i), groupName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i++;
			}
		}
		
		return groupNames.toString();
	}
	
	/** 取得預設的自選群組，無資料的群組不含股票 */
	public String setupDefaultStkGroup(Context context) {
		// Builds Gstk with one empty entry per group and appends to the code lists without
		// clearing them first. mtkGroupCount is updated only in the config branch. The fallback
		// leaves it at its current value.
		StringBuffer sb = new StringBuffer();
		
		if(CommonUtility.getConfigProperties(context).containsKey("CUSTOMER_Code")) {
			for(String groupCode : CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Code", "1,2,3,4,5").split(",")) {
				sb.append(groupCode).append(":@");
				mtkGroupCodeList.add(groupCode);
			}
			this.mtkGroupCount = mtkGroupCodeList.size();
		} else {
			sb.append("1:@2:@3:@4:@5:@");
			mtkGroupCodeList.add("1");
			mtkGroupCodeList.add("2");
			mtkGroupCodeList.add("3");
			mtkGroupCodeList.add("4");
			mtkGroupCodeList.add("5");
		}
		
		// Each general group gets an empty "code:" entry, its id and an empty stock string, so the
		// three structures stay aligned.
		for(String groupCode : mtkGroupCodeList) {
			// 建立一組沒有股票資料的群組
			CustomListData.add(groupCode + ":");
			// 建立群組id清單
			GIDs.add(groupCode);
			// 建立群組組合清單
			groupListMap.put(groupCode, "");
		}
		
		// Securities groups exist only when configured, with no fixed fallback.
		if(CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
			for(String groupCode : CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E").split(",")) {
				sb.append(groupCode).append(":@");
				secGroupCodeList.add(groupCode);
			}
			this.securitiesGroupCount = secGroupCodeList.size();
		}
		
		for(String groupCode : secGroupCodeList) {
			CustomListData.add(groupCode + ":");
			GIDs.add(groupCode);
			groupListMap.put(groupCode, "");
		}
		
		// For example, config codes "1,2" and "A" give "1:@2:@A:@".
		this.Gstk = sb.toString();
		return this.Gstk;
	}

	/**
	 * Returns only general group names. As a side effect, it fills mtkGroupNameMap through
	 * getDefaultMtkGroupName.
	 */
	public String setupDefaultStkNames(Context c) {
		StringBuffer sb = new StringBuffer();

		sb.append(getDefaultMtkGroupName(c));

		return sb.toString();
	}

	/**
	 * 將自選股列表轉回string
	 */
	public String toGstks(Context c) {
		// With no parsed entries, it falls back to empty default groups from the config.
		if (CustomListData == null || CustomListData.isEmpty()) {
			return getDefaultGstks(c);
		}

		StringBuilder ret = new StringBuilder();
		// Joins entries with a trailing '@', so ["1:x", "A:"] becomes "1:x@A:@".
		for (String s : CustomListData) {
			ret.append(s);
			ret.append("@");
		}

		return ret.toString();
	}

	/**
	 * Walks CustomGroupName for the "name<gid>" segment and compares codes case-insensitively. A
	 * matching segment with an empty name, or no match at all, returns "".
	 */
	public String getGroupNameByGid(String gid) {
		if (TextUtils.isEmpty(CustomGroupName)) {
			return "";
		}

		String groupName = "";
		String[] allGroupNames = CustomGroupName.split("@");
		for (String s : allGroupNames) {
			String[] splitItem = s.split(":");
			// Each '@' segment is expected to begin with the four-character "name" prefix.
			String curGid = splitItem[0].substring(4);
			if (curGid.equalsIgnoreCase(gid)) {
				if (splitItem.length > 1 && !TextUtils.isEmpty(splitItem[1])) {
					try {
						groupName = URLDecoder.decode(splitItem[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

		return groupName;
	}

	/**
	 * 取得指定群組的自選股資料
	 * 
	 * @param gid
	 *            群組代號
	 * @return 若有自選股會傳回該群組的"groupId:股票"內容，否則傳回"groupId:"
	 */
	public String getStocksByGid(String gid) {
		// Matches with the colon included, so gid "1" does not pick up an entry such as "12:...".
		// A missing group returns the empty form "gid:".
		if (CustomListData == null || CustomListData.isEmpty()) {
			return gid + ":";
		}
		for (String s : CustomListData) {
			if (s.startsWith(gid + ":")) {
				return s;
			}
		}

		return gid + ":";
	}

	/**
	 * 是否為證券自選代碼(大寫英文字母開頭，後接數字)
	 * 
	 * @return true:是證券自選代碼,false:不是證券自選代碼
	 * */
	public static boolean isSecuritiesGroup(String code) {
		// "A" and "B12" match, while "AB", "12" and "" do not.
		if (TextUtils.isEmpty(code)) {
			return false;
		}

		return code.matches(SEC_GROUP_CODE_RULE);
	}

	/** 定義是否為證券自選族群 */
	public static boolean isSecGroup(String code) {
		// Returns true if any '@' segment's code, before its first ':', passes
		// CustomStockData.isSecuritiesGroup. The input must not be null.
		String[] groups = code.split("@");
		for (String group : groups) {
			if (CustomStockData.isSecuritiesGroup(group.split(":")[0])) {
				return true;
			}
		}

		return false;
	}

	/** 是否為一般自選代碼(純數字) */
	public static boolean isMtkGroup(String code) {
		// Only digits: "1" and "25" match, while "A1" does not.
		if (TextUtils.isEmpty(code)) {
			return false;
		}

		return code.matches(MTK_GROUP_CODE_RULE);
	}

	/** 是否存在一般自選群組 */
	public boolean hasDratetoGroup() {
		// Checks only for the literal code "1", not for any numeric code.
		return this.GIDs.contains("1");
	}

	/** 是否存在證券自選群組 */
	public boolean hasSecuritiesGroup() {
		// Checks only for the literal code "A".
		return this.GIDs.contains("A");
	}

	/**
	 * 解析股票交易系統回傳的自選資料
	 * <p>
	 * 如果是第一次使用自選股就以這個方法初始各數據
	 * </p>
	 * 
	 * @param gsn
	 * @param gstk
	 */
	public void initFromDratetoLogin(Context c, String gsn, String gstk) {
		// Parsing the stock string also refreshes GIDs, CustomListData, groupListMap and
		// mtkGroupNameMap. Only the stock part, at index 0, is stored in Gstk. The name part at
		// index 1 is logged but not assigned to CustomGroupName here.
		this.GSN = gsn;

		// 取得自選股代碼與群組名稱
		String[] gstks = obtainAndSetupGstks(c, gstk);

		String newGstk = gstks[0];

		this.Gstk = newGstk;

		try {
			Logger.debug(newGstk);
			Logger.debug(gstks[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Null data leaves the object untouched. Otherwise the content is split into CRLF-separated
	 * rows of the form "KEY;value", where KEY is GSN, Gstk or GroupName.
	 */
	public void loadFromFile(Context context, byte[] data) {
		if (data != null) {
			String contentString = CommonUtility.readString(data);
			Logger.debug("content == " + contentString);
			String[] contentList = contentString.split("\r\n");

			ArrayList<String> defGIDs = CustomStockData.getAllGroupCode(context);
			// GIDs and defGIDs are the same list object, so ids added to GIDs below also appear in
			// defGIDs and in the rebuild loop.
			this.GIDs = defGIDs;

			for (int i = 0; i < contentList.length; i++) {
				String[] rowString = contentList[i].split(";");
				if (rowString[0].equals("GSN")) {
					this.GSN = rowString[1];
					Logger.debug("GSN=" + rowString[1]);
				} else if (rowString[0].equals("Gstk")) {
					Logger.debug("Gstk=" + (rowString.length > 1 ? rowString[1] : ""));
					if (rowString.length > 1) {
						this.Gstk = rowString[1];

						// 解析自選股資料
						String[] gstkList = this.Gstk.split("@");

						Map<String, String> tmpGIDMap = new HashMap<String, String>();

						// 將自選股依據id解析
						for (String gstk : gstkList) {
							// Only the text between the first and second ':' is kept as the value.
							String[] kvList = gstk.split(":");
							String gid = kvList[0];
							String value = kvList.length > 1 ? kvList[1] : "";

							// 非一般或證券代碼格式的群組id加入清單
							if (!CustomStockData.isMtkGroup(gid) && !CustomStockData.isSecuritiesGroup(gid)) {
								this.GIDs.add(gid);
							}

							this.CustomListData.add(gstk);

							tmpGIDMap.put(gid, value);
						}

						// A mismatch means the saved data lacks some expected groups or holds
						// extra ones. The list is then rebuilt in GIDs order. For example, config
						// 1 to 5 and A to E with file data "1:x@2:y@9:z@" gives 10 ids and 3 map
						// entries. The rebuilt list has "1:x", "2:y", then "3:" up to "E:", while
						// "9:z" is dropped because it is numeric and not configured.
						if (this.GIDs.size() != tmpGIDMap.size()) {
							ArrayList<String> tmpCustomListData = new ArrayList<String>();
							for (int gidIndex = 0; gidIndex < defGIDs.size(); gidIndex++) {
								// 若定義的有但資料沒有，則建立
								String gid = defGIDs.get(gidIndex);
								String value = tmpGIDMap.get(gid);
								if (value == null) {
									value = "";
								}
								String g = gid + ":" + value;
								tmpCustomListData.add(g);
							}
							this.CustomListData = tmpCustomListData;
							this.Gstk = this.toGstks(context);
						}
						// These counts come from the code lists, which are filled from the config when empty.
						if (this.secGroupCodeList.isEmpty()) {
							this.secGroupCodeList.addAll(getAllSecuritiesGroupCode(context));
						}
						if (this.mtkGroupCodeList.isEmpty()) {
							this.mtkGroupCodeList.addAll(getAllMTKGroupCode(context));
						}
						if (!this.secGroupCodeList.isEmpty()) {
							this.securitiesGroupCount = this.secGroupCodeList.size();
						}
						if (!this.mtkGroupCodeList.isEmpty()) {
							this.mtkGroupCount = this.mtkGroupCodeList.size();
						}
					} else {
						// A Gstk row with no value falls back to empty default groups and is
						// reported through CustomSimpleException.
						this.setupDefaultStkGroup(context);
						CustomSimpleException.uncaughtException(new Exception("自選異常:" + contentString));
					}
				} else if (rowString[0].equals("GroupName")) {
					Logger.debug("GroupName(before)=" + (rowString.length == 1 ? "" : rowString[1]));
					// 若gstk是證券代碼
					if (isSecGroup(this.Gstk)) {
						// 若群組名有值，就清除
						this.setCustomGroupName("", false);
					} else {
						if (rowString.length == 1) {
							this.CustomGroupName = this.setupDefaultStkNames(context);
						} else {
							ArrayList<String> mtkGroupName = getAllMtkConfigGroupName(context);
							ArrayList<String> mtkGroupCode = CustomStockData.getAllMTKGroupCode(context);
							// When the count of stored segments differs from the configured names,
							// each configured code gets its stored name if found, otherwise the
							// configured name at the same index. The names list therefore needs at
							// least as many entries as the codes list.
							if (mtkGroupName.size() != rowString[1].split("@").length) {
								StringBuilder groupNames = new StringBuilder();
								for (int j = 0; j < mtkGroupCode.size(); j++) {
									// 若沒有值就填default中文名稱
									String code = mtkGroupCode.get(j);
									// Stored text without the "name" prefix is replaced by the
									// default names before the lookup.
									if (!rowString[1].startsWith("name")) {
										rowString[1] = setupDefaultStkNames(context);
									}
									String codeName = findGroupName(code, rowString[1]);
									if (TextUtils.isEmpty(codeName)) {
										codeName = mtkGroupName.get(j);
									}
									try {
										codeName = URLEncoder.encode(codeName, "UTF-8");
									} catch (Exception e) {
										e.printStackTrace();
									}
									groupNames.append("name").append(code).append(":").append(codeName).append("@");
								}
								// The single-argument setter stores the rebuilt string without
								// refreshing the name maps.
								this.setCustomGroupName(groupNames.toString());
							} else {
								// 群組名稱
								this.setCustomGroupName(rowString[1], false);
							}
							Logger.debug("GroupName(after)=" + this.CustomGroupName);
						}
					}
					Logger.debug("GroupName(after)=" + this.CustomGroupName);
				}
			}
		}
	}

	/**
	 * Static twin of getGroupNameByGid that takes the text as a parameter. For example, ("2",
	 * "name1:Tech@name2:Bank@") returns "Bank".
	 */
	private static String findGroupName(String code, String groupNameText) {
		if (TextUtils.isEmpty(groupNameText)) {
			return "";
		}

		String groupName = "";
		String[] allText = groupNameText.split("@");
		for (String text : allText) {
			String[] textRow = text.split(":");
			String curCode = textRow[0].substring(4);
			if (curCode.equalsIgnoreCase(code)) {
				if (textRow.length > 1 && !TextUtils.isEmpty(textRow[1])) {
					try {
						groupName = URLDecoder.decode(textRow[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

		return groupName;
	}

	/**
	 * 解析股票交易系統回傳的自選資料
	 * <p>
	 * 將自選股內容解析為ArrayList<String>
	 * </p>
	 * 
	 * @param gstk
	 */
	private String[] obtainAndSetupGstks(Context context, String gstk) {
		// Returns {stock string, name string}. The server string mixes both kinds of segment in
		// one '@' list. For example, "1:x@2:@name1:Tech@" yields the stock segment "1:x", skips
		// "2:", and yields the name segment "name1:Tech".
		StringBuffer sbGstk = new StringBuffer();
		StringBuffer sbGroupName = new StringBuffer();

		boolean isAllAvailable = false;

		// No server data yields empty default groups and default names.
		if (TextUtils.isEmpty(gstk)) {
			// 當沒有值時，取得所有分組代碼和名稱
			return new String[] { setupDefaultStkGroup(context), setupDefaultStkNames(context) };
		}

		String[] stks = gstk.split("@");
		for (String stk : stks) {
			String[] sData = stk.split(":");
			// Segments with nothing after ':' are skipped here. Configured groups among them are
			// added back as empty by the loop over allAvailableCode.
			if (sData == null || sData.length <= 1) {
				continue;
			}
			// Name segments are decoded into mtkGroupNameMap, securities codes included.
			// isAllAvailable records that the server sent at least one name.
			if (sData[0].matches(GROUP_NAME_RULE2)) {
				sbGroupName.append(stk).append("@");
				String groupCode = sData[0].substring(4);

				// 若群組代碼符合ALL_GROUP_CODE_RULE規則
				if (groupCode.matches(ALL_GROUP_CODE_RULE)) {
					try {
						String groupName = URLDecoder.decode(sData[1], "UTF-8");
						this.mtkGroupNameMap.put(groupCode, groupName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				isAllAvailable = true;
			} else if (sData[0].matches(ALL_GROUP_CODE_RULE)) {
				boolean isNeedAdd = true;

				// 若自選SEQ不存在就加入
				if (!this.GIDs.contains(sData[0])) {
					this.GIDs.add(sData[0]);
				}
				// An existing entry for the same code is replaced in place, keeping its position.
				// A new code is appended.
				this.groupListMap.put(sData[0], sData[1]);

				for (int i = 0; i < this.CustomListData.size(); i++) {
					String lData = CustomListData.get(i);
					if (lData.split(":")[0].equals(sData[0])) {
						// 若自選的code存在則替換
						this.CustomListData.set(i, stk);
						isNeedAdd = false;
						break;
					}
				}

				if (isNeedAdd) {
					this.CustomListData.add(stk);
				}

				sbGstk.append(stk).append("@");
			}
		}

		// 將使用者所擁有的股票代碼做過濾，如果有新定的群組代碼不在股票代碼清單中，在合併清單中加入
		ArrayList<String> allAvailableCode = CustomStockData.getAllGroupCode(context);
		// Configured codes the server did not send are added as empty "code:" entries to GIDs,
		// CustomListData and the returned stock string.
		for (int i = 0; i < allAvailableCode.size(); i++) {
			// 當允許的有但伺服器沒有紀錄，填:
			if (!this.GIDs.contains(allAvailableCode.get(i))) {
				this.GIDs.add(allAvailableCode.get(i));
				this.CustomListData.add(allAvailableCode.get(i) + ":");
				sbGstk.append(allAvailableCode.get(i)).append(":").append("@");
			}
		}

		// Without server names, it reuses the current CustomGroupName when that string starts with
		// "name1:". Empty names there become a default label built from the code. The returned
		// name string stays empty in that branch. Otherwise the default names are appended.
		if (!isAllAvailable) {
			if (!TextUtils.isEmpty(CustomGroupName) && CustomGroupName.startsWith("name1:")) {
				// 將名稱儲存到mtkGroupNameMap中
				if (this.mtkGroupNameMap == null) {
					this.mtkGroupNameMap = new LinkedHashMap<String, String>();
				}
				this.mtkGroupNameMap.clear();
				for (String nameData : CustomGroupName.split("@")) {
					if (!nameData.startsWith("name")) {
						continue;
					}
					String[] groupData = nameData.split(":");
					String groupCode = groupData[0].substring(4);
					String groupName = groupCode;
					try {
						if (groupData.length > 1 && !TextUtils.isEmpty(groupData[1])) {
							// 群組中文名稱
							groupName = URLDecoder.decode(groupData[1], "UTF-8");
						} else {
							groupName = "自選群組" + groupCode;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					this.mtkGroupNameMap.put(groupCode, groupName);
				}
				// 若沒有任何群組名稱，使用預設名稱
				if (mtkGroupNameMap.isEmpty()) {
					sbGroupName.append(this.setupDefaultStkNames(context));
				}
			} else {
				sbGroupName.append(this.setupDefaultStkNames(context));
			}
		}

		return new String[] { sbGstk.toString(), sbGroupName.toString() };
	}

	/**
	 * 將使用者的自選群組名稱取出放到Map中
	 * 
	 * @param groupName
	 *            自選群組名稱
	 */
	private void setupGroupNameMap(String groupName) {
		// Fills the general and securities name maps by code format without clearing them first.
		// Segments not starting with "name" are ignored, and empty names are stored as "".
		String[] groups = groupName.split("@");
		StringBuilder sbGroupName = new StringBuilder();
		if (groups.length > 0) {
			String tempName = "";
			String tempOriStr = "";
			int tempIndex = -1;
			boolean isThrow = false;
			for (String s : groups) {
				if (!TextUtils.isEmpty(s) && s.startsWith("name")) {
					String[] groupData = s.split(":");
					String txt = groupData[0];

					// 修正兩個群組名稱之間缺少分隔符號的資料
					if (groupData.length > 2) {
						String groupCode = groupData[0].substring(4);
						String name = "";
						try {
							int atInGroupName = groupData[1].lastIndexOf(txt);
							String nameText = groupData[1].substring(0, atInGroupName);
							name = URLDecoder.decode(nameText, "UTF-8");
							tempName = URLDecoder.decode(groupData[2], "UTF-8");
							tempOriStr = groupData[2];
							sbGroupName.append(groupData[0]).append(":").append(nameText).append("@");
						} catch (Exception e) {
							e.printStackTrace();
						}
						isThrow = true;
						if (isMtkGroup(groupCode)) {
							tempIndex = Integer.parseInt(groupCode) + 1;
						}
						if (groupCode.matches(MTK_GROUP_CODE_RULE)) {
							this.mtkGroupNameMap.put(groupCode, name);
						} else if (groupCode.matches(SEC_GROUP_CODE_RULE)) {
							this.secGroupNameMap.put(groupCode, name);
						}
						continue;
					}
					String group = groupData[0].substring(4);
					String name = "";
					try {
						// Once a merged segment is found, later segments are copied into the
						// rebuilt string as well.
						if(isThrow) {
							sbGroupName.append(txt).append(":").append(groupData[1]).append("@");
						}
						if (groupData.length > 1 && !TextUtils.isEmpty(groupData[1])) {
							// 群組中文名稱
							name = URLDecoder.decode(groupData[1], "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (isMtkGroup(group)) {
						tempIndex = Integer.parseInt(group) + 1;
					}
					if (group.matches(MTK_GROUP_CODE_RULE)) {
						this.mtkGroupNameMap.put(group, name);
					} else if (group.matches(SEC_GROUP_CODE_RULE)) {
						this.secGroupNameMap.put(group, name);
					}
				}
			}
			
			// Runs only when a merged segment yielded a leftover name. The one-argument setter
			// stores the result without re-entering this method.
			if(tempIndex != -1 && !TextUtils.isEmpty(tempName)) {
				String index = String.valueOf(tempIndex);
				if(index.matches(MTK_GROUP_CODE_RULE)) {
					this.mtkGroupNameMap.put(index, tempName);
				} else if(index.matches(SEC_GROUP_CODE_RULE)) {
					this.secGroupNameMap.put(index, tempName);
				}
				sbGroupName.append("name").append(index).append(":").append(tempOriStr);
				this.setCustomGroupName(sbGroupName.toString());
			}
		}
	}

	/** 群組名稱字串 */
	public String getCustomGroupName(boolean isDecode) {
		if (isDecode) {
			// Only numeric "nameN" segments with a name survive decoding, so securities "nameA"
			// segments and empty names are dropped.
			return decodeGroupName(CustomGroupName.split("@"));
		} else {
			return this.CustomGroupName;
		}
	}

	/** 群組名稱字串 */
	public void setCustomGroupName(String groupName, boolean isEncodeString) {
		// Both branches refresh the name maps from the stored string.
		if (isEncodeString) {
			this.CustomGroupName = encodeGroupName(groupName.split("@"));
		} else {
			this.CustomGroupName = groupName;
		}
		this.setupGroupNameMap(this.CustomGroupName);
	}

	/** 群組名稱字串 */
	public void setCustomGroupName(String groupName) {
		// Assigns only. The name maps keep whatever they held.
		this.CustomGroupName = groupName;
	}

	/** 群組編碼 */
	private String encodeGroupName(String[] groupName) {
		// Keeps only numeric "nameN" segments that have a value. For example, ["name1:Tech Fund",
		// "nameA:X"] gives "name1:Tech+Fund@".
		StringBuffer sb = new StringBuffer();
		for (String s : groupName) {
			String[] temp = s.split(":");

			if (temp[0].matches("^name[\\d]+$")) {
				if (temp.length > 1) {
					String key = temp[0];
					String val = temp[1];

					try {
						val = URLEncoder.encode(val, "UTF-8");
						sb.append(key).append(":").append(val).append("@");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return sb.toString();
	}

	/** 群組解碼 */
	private String decodeGroupName(String[] groupName) {
		// Inverse of encodeGroupName with the same filter. For example, "name1:Tech+Fund" decodes
		// to "name1:Tech Fund@".
		StringBuffer sb = new StringBuffer();
		for (String s : groupName) {
			String[] temp = s.split(":");

			if (temp[0].matches("^name[\\d]+$")) {
				if (temp.length > 1) {
					String key = temp[0];
					String val = temp[1];

					try {
						val = URLDecoder.decode(val, "UTF-8");
						sb.append(key).append(":").append(val).append("@");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return sb.toString();
	}

	public static final Parcelable.Creator<CustomStockData> CREATOR = new Parcelable.Creator<CustomStockData>() {
		@Override
		public CustomStockData createFromParcel(Parcel source) {
			return new CustomStockData(source);
		}

		@Override
		public CustomStockData[] newArray(int size) {
			return new CustomStockData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.UniqueID);
		dest.writeString(this.GSN);
		dest.writeString(this.Gstk);
		dest.writeString(this.CustomGroupName);
		// Lists go through Serializable, the name and stock maps through ParcelHelper, and the
		// code lists as string lists. The constructor reads each one back the same way.
		dest.writeSerializable(this.GIDs);
		dest.writeSerializable(this.CustomListData);
		dest.writeInt(this.mtkGroupCount);
		dest.writeInt(this.securitiesGroupCount);
		dest.writeInt(this.mtkGroupItemCount);
		dest.writeInt(this.secGroupItemCount);
		ParcelHelper.writeMap(dest, flags, this.mtkGroupNameMap);
		ParcelHelper.writeMap(dest, flags, this.secGroupNameMap);
		ParcelHelper.writeMap(dest, flags, this.groupListMap);
		dest.writeStringList(this.mtkGroupCodeList);
		dest.writeStringList(this.secGroupCodeList);
	}

	/**
	 * Reads fields in the same order as writeToParcel. The two casts depend on writeToParcel
	 * having written ArrayLists at those positions.
	 */
	public CustomStockDataEx(Parcel in) {
		this.UniqueID = in.readString();
		this.GSN = in.readString();
		this.Gstk = in.readString();
		this.CustomGroupName = in.readString();
		this.GIDs = (ArrayList<String>) in.readSerializable();
		this.CustomListData = (ArrayList<String>) in.readSerializable();
		this.mtkGroupCount = in.readInt();
		this.securitiesGroupCount = in.readInt();
		this.mtkGroupItemCount = in.readInt();
		this.secGroupItemCount = in.readInt();
		this.mtkGroupNameMap = ParcelHelper.readHashMap(in, String.class, String.class);
		this.secGroupNameMap = ParcelHelper.readHashMap(in, String.class, String.class);
		this.groupListMap = ParcelHelper.readHashMap(in, String.class, String.class);
		this.mtkGroupCodeList = in.createStringArrayList();
		this.secGroupCodeList = in.createStringArrayList();
	}

	@Override
	public String toString() {
		// Returns the raw stock string, which is null until a setup or load method has assigned
		// it.
		return this.Gstk;
	}
}
