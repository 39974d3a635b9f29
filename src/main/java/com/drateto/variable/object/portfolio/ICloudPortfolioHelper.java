package com.drateto.variable.object.portfolio;

import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * 自選股、集保分戶、常用暱稱 自選股 Helper
 * 
 */
public interface ICloudPortfolioHelper extends PortfolioInitialization
{
	/**
	 * Interface fields are implicitly static and final, so this one list is shared by every
	 * implementation and every caller in the process. Only the reference is fixed; the contents
	 * can still change. ArrayList is not synchronized, so fill and read it from one thread or
	 * guard it with a common lock.
	 */
	public final static ArrayList<STKItem> searchSTKs = new ArrayList<STKItem>();

	/**
	 * 確認 group name 是否為國內或國外
	 * 
	 * @param tmpGroup
	 * @return
	 */
	public String getCurrentGroupName(String tmpGroup);

	/**
	 * 轉換群組名稱
	 * 
	 * @param groupName
	 * @param listName
	 * @return
	 */
	public String convertGroupName(String groupName, String listName);

	/**
	 * 獲取昵稱和groupList 的name，小於：為listname
	 * 
	 * @param groupName
	 * @return
	 */
	public String[] getStockNameArray(Context context, String groupName);

	public boolean isWLSCloudMode(Context context);

	/**
	 * 獲取商品代碼和市場別，小於：為市場別，ex：1102:1;2349:3;2330:7;
	 * 
	 * @param groupName
	 * @return
	 */
	public String[] getStockMarketTypeArray(Context context, String groupName);

	/**
	 * 獲取昵稱，和其對應的市場別
	 * 
	 * @param context
	 * @param groupName
	 * @return
	 */
	public String[][] getStockNameAndMarketTypeArray(Context context, String groupName);

	/**
	 * 取到分戶group的gid
	 * 
	 * @param filter
	 * @return
	 */
	public ArrayList<String> getGidArray(Context context, EnumSet.CustomListType filter);

	/**
	 * Overload that also takes a group and a list name. Because getGidArray(Context,
	 * CustomListType) and getGidArray(Context, String) are both declared, a call with a bare null
	 * as the second argument does not compile; cast the null to the intended type.
	 */
	public ArrayList<String> getGidArray(Context context, String groupName, String listName,
			EnumSet.CustomListType filter);

	/**
	 * 判斷群組個數是否大於上限
	 * 
	 * @param groupName
	 * @return
	 */
	public boolean checkGroup(Context context, String groupName);

	/**
	 * 從資料庫中找尋group是否存在
	 * 
	 * @param groupName
	 *            分戶codes
	 * @param listId
	 *            list名稱
	 * @return 0 數據不存在，<br>
	 *         1 數據存在並且相同，<br>
	 *         2 不同的分戶存在同一數據
	 */
	public int checkCustomListData(Context context, String groupName, String listId);

	/**
	 * 從資料庫中找尋group是否存在
	 * 
	 * @param groupName
	 *            分戶codes
	 * @param listIds
	 *            list名稱們(a,b,c)
	 * 
	 * @return 0數據不存在 1數據存在並且相同 2不同的分戶存在同一數據
	 */
	public int checkCustomListData(Context context, String groupName, String[] listIds);

	/**
	 * 保存分戶資料<br>
	 * 單純只是用來保存集分戶名稱與代號，若想將集分戶的商品保存，請使用 saveCustomerListStockName
	 * 
	 * @param groupName
	 * @param listName
	 * @param listId
	 * @param stockCodes
	 */
	public Boolean syncToDatabase(Context context, String groupName, String listName, String listId, String stockCodes);

	/**
	 * 保存名稱並且保存 portfolioId
	 */
	public void syncCustomListGroupName(Context context);

	/**
	 * 保存昵稱
	 */
	public Boolean saveListId(Context context, String groupName, String listName, String listId);

	/**
	 * 分戶復原預設 listid .<br>
	 * 1.現存 list 數量比新使用者分戶數少 -> 將剩餘 list 轉移到其他 listid。<br>
	 * 2.while 搜尋 list 並將結果存到所對應到的 listid，沒有轉移到的給預 default loginid。
	 * 
	 * @param groupName
	 * @param listid
	 *            顯示在 ListBox 的 listname
	 * @param loginId
	 *            使用者登入 id
	 * @param listid1
	 *            預期建立分戶名稱
	 */
	public void updateDb(Context context, String groupName, String listid, String loginId, String listid1);

	/**
	 * 讀取單一分戶參數
	 * 
	 * @return 使用者自訂的 list name
	 */
	public String[] loadListIdbyCustomStockData(Context context);

	/**
	 * 讀取單一分戶參數
	 * 
	 * @param groupName
	 * @param listName
	 * @return 使用者自訂的 list name
	 */
	public String[] loadListId(Context context, String groupName, String listName);

	/**
	 * 回傳自訂名稱的文字
	 */
	public String getCustomNameData();

	/**
	 * 保存分戶商品資訊
	 * 
	 * @param groupName
	 * @param stkItems
	 */
	public void saveCustomerListStockInfo(Context context, String groupName, ArrayList<STKItem> stkItems);

	/**
	 * 保存分戶商品資訊
	 * 
	 * @param groupName
	 * @param listIds
	 * @param stkItems
	 */
	public void saveCustomerListStockInfo(Context context, String groupName, String[] listIds,
			ArrayList<STKItem> stkItems);

	/**
	 * 從sqlLite儲存自選股
	 * 
	 * @param groupName
	 */
	public void saveCustomerListStockName(Context context, String groupName);

	/**
	 * MLS 9903U 到 9907U 一對多取代
	 * 
	 * @param groupName
	 * @param stockNos
	 * @return
	 */
	public String MLSConvert9903Uto9907U(Context context, String groupName, String stockNos);

	/**
	 * MLS 9907D 到 9903D 一對多取代
	 * 
	 * @param groupName
	 * @param stockNos
	 * @return
	 */
	public String MLSConvert9907Dto9903D(Context context, String groupName, String stockNos, boolean isOnlyCode);

	/**
	 * 9903U 到 9907U 一對一取代
	 * 
	 * @param groupName
	 * @param stockNos
	 * @return
	 */
	public String convert9903Uto9907U(Context context, String groupName, String stockNos);

	/**
	 * 9907D 到 9903D 一對一取代
	 * 
	 * @param groupName
	 * @param stockNos
	 * @return
	 */
	public String convert9907Dto9903D(Context context, String groupName, String stockNos);

	/**
	 * 9907D 到 9903D 集保用
	 * 
	 * @param groupName
	 * @param stockNos
	 * @param isOnlyCodes
	 * @return
	 */
	public String convert9907Dto9903D(Context context, String groupName, String stockNos, boolean isOnlyCodes);

	/**
	 * 得到所有分戶的Gid陣列
	 * 
	 * @return
	 */
	public ArrayList<String> getGidArray(Context context, String groupName);

	/**
	 * 取得分戶個數
	 * 
	 * @param groupName
	 * @return
	 */
	public int getCustomListSize(Context context, String groupName);

	/**
	 * 取得自選群組分戶名稱
	 * 
	 * @param context
	 * @param groupName
	 * @return
	 */
	public String getCustomListName(Context context, String groupName);

	public int getGroupMaxCounts(String groupName);

	/**
	 * 取得群組之group name
	 * 
	 * @param context
	 * @param filter
	 * @return
	 */
	public ArrayList<String> getListNameArray(Context context, EnumSet.CustomListType filter);

	/**
	 * 取得該群組下之所有group name
	 * 
	 * @param context
	 * @param groupName
	 * @param isReName
	 * @return
	 */
	public ArrayList<String> getListNameArray(Context context, String groupName, boolean isReName);

	/**
	 * 取得重新命名群組名稱後之自選股商品
	 * 
	 * @param context
	 * @param groupName
	 * @param listName
	 * @return
	 */
	public String getListStkNameString(Context context, String groupName, String listName);

	/**
	 * 查詢集保所有自選股商品、所有客戶端所有重新命名集保商品，或是 8999 本機端所有自選股商品
	 * 
	 * @param context
	 * @param groupName
	 * @param listName
	 * @return
	 */
	public String getListStkQuery(Context context, String groupName, String listName);

	/**
	 * 取得重新命名之stockCode Bundle
	 * 
	 * @param context
	 * @param groupName
	 * @param listName
	 * @return
	 */
	public Bundle getStockCodeTable(Context context, String groupName, String listName);

	/**
	 * 取得群組之group name Bundle
	 * 
	 * @param context
	 * @param filter
	 * @return
	 */
	public Bundle getListNameTable(Context context, EnumSet.CustomListType filter);

	/**
	 * 回傳該群組所有ListName
	 * 
	 * @param groupName
	 *            群組名稱
	 * @return
	 */
	public Bundle getListNameTable(Context context, String groupName);

	/**
	 * 更改GroupListName所有資料
	 * 
	 * @param context
	 * @param groupName
	 * @param oldListName
	 * @param newListName
	 */
	public void updateListName(Context context, String groupName, String oldListName, String newListName);

	/**
	 * 更改GroupListName所有資料
	 * 
	 * @param context
	 * @param oldGroupNames
	 * @param newGroupNames
	 * @param groupName
	 */
	public void updateListName(Context context, ArrayList<String> oldGroupNames, ArrayList<String> newGroupNames,
			String groupName);

	/**
	 * 更新searchstk商品
	 * 
	 * @param stks
	 */
	public void updateSearchSTKs(ArrayList<STKItem> stks);

	/**
	 * addSTK, editSTK and getDelStock with a Context and two Strings have the same signatures as
	 * in IPortfolioHelper, as do checkGroup, checkCustomListData and isDratetoGroup. A class
	 * implementing both interfaces serves both through a single method for each. The last
	 * parameter is named groupAndList here and stkNos there.
	 */
	public String addSTK(Context context, String groupName, String groupAndList);

	public String editSTK(Context context, String groupName, String groupAndList);

	public String getDelStock(Context context, String groupName, String groupAndList);

	/**
	 * This two-argument form matches IPortfolioHelper.getDelStock(Context, String), where the same
	 * position is named stkNos.
	 */
	public String getDelStock(Context context, String groupAndList);

	/**
	 * 更新自選股商品
	 * 
	 * @param context
	 * @param filter
	 * @param callback
	 */
	public void getStockCodeTable(Context context, int filter, GetStockCodeTableCallback callback);
	
	public void clearCustomData();
	
	/**
	 * 是否屬於集保分戶
	 * @param groupName
	 * @return
	 */
	public boolean isDratetoGroup(String groupName);
	/**
	 * 將 9299 需要的OS_F自選股族群 存入Sqlite
	 * @param context
	 * @return
	 */
	public boolean addOsfToSecFinanceGroup(Context context);
}
