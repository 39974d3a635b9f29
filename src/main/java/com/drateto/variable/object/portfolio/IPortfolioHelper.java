package com.drateto.variable.object.portfolio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Shares checkGroup, checkCustomListData, isDratetoGroup, addSTK, editSTK and getDelStock
 * signatures with ICloudPortfolioHelper. getCustomListSize here takes no Context while the cloud
 * version does, so a class implementing both needs two getCustomListSize methods.
 */
public interface IPortfolioHelper
{

	/**
	 * 將現在sharedPrefence中的分戶資訊取出，設定到xml中並且記下來
	 * 
	 * @param context
	 * @param groupName
	 * @param listName
	 * @param listId
	 */
	public void saveCustomData(Context context, String groupName, String listName, String listId);

	public void saveCustomData(Context context, CustomStockData customStockData);

	public CustomStockData loadCustomData(Context context);

	public void deleteData(Context context);

	public void setCustomStockData(CustomStockData customStockData);

	public CustomStockData getCustomStockData(Context context);

	/**
	 * 獲取昵稱和groupList 的name，小於：為listname
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<String> getGroupCodeList(Context context);

	/**
	 * 獲取分戶昵稱，和其對應的商品代碼
	 * 
	 * @param context
	 * @param groupName
	 * @param listName
	 * @return
	 */
	public Bundle getCustomList(Context context, String groupName, String listName);

	public Bundle getCustomList(Context context);

	/**
	 * 獲取商品代碼，用分號隔開
	 * 
	 * @param groupName
	 * @param listName
	 * @return
	 */
	public String getDratetoGroupStocks(Context context, String groupName, String listName);

	/**
	 * 取得分戶個數
	 * 
	 * @param groupName
	 * @return
	 */
	public int getCustomListSize(String groupName);

	/**
	 * 判斷群組個數是否大於上限
	 * 
	 * @param groupName
	 * @return
	 */
	public boolean checkGroup(Context context, String groupName);

	/**
	 * 判斷商品個數是否大於上限
	 * 
	 * @param groupName
	 * @param listId
	 * @return 0數據不存在 1數據存在並且相同 2不同的分戶存在同一數據
	 */
	public int checkCustomListData(Context context, String groupName, String listId);

	/**
	 * 取得刪除後的商品代碼
	 * 
	 * @param stkNos
	 * @return
	 */
	public String getDelStock(Context context, String stkNos);

	/**
	 * 編輯商品代碼
	 * 
	 * @param groupName
	 * @param stkCode
	 */
	public String editSTK(Context context, String groupName, String stkCode);

	/**
	 * 新增商品代碼
	 * 
	 * @param groupName
	 * @param stkNos
	 * @return
	 */
	public String addSTK(Context context, String groupName, String stkNos);

	/**
	 * Three-argument form. The two-argument getDelStock above takes only the stock codes, so which
	 * one a call reaches depends only on how many Strings are passed.
	 */
	public String getDelStock(Context context, String groupName, String stkNos);

	public String[] getStockCodeArray(Context context, String groupName);

	public void clearCustomStockData(Context context);

	/**
	 * 群組名稱是否為空
	 * 
	 * @param context
	 * @return
	 */
	public boolean isGroupNameEmpty(Context context);

	/**
	 * 集保是否為昵稱
	 * 
	 * @param context
	 * @return
	 */
	public boolean isEditMtkGroupName(Context context);

	/**
	 * 判斷是否為集保分戶
	 * 
	 * @param groupName
	 * @return
	 */
	public boolean isDratetoGroup(String groupName);

	/**
	 * 獲取MtkGroup的 Count
	 * 
	 * @return
	 */
	public int getMtkGroupCount();

	/**
	 * 獲取SecuritiesGroup的 Count
	 * 
	 * @return
	 */
	public int getSecuritiesGroupCount();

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
	 */
	public void updateAndSaveData(Context context, String groupName, String listid, String loginId);

	/**
	 * Takes an Activity rather than the Context the other methods use, so it cannot be called with
	 * only an application Context.
	 */
	public void setupDefaultCustomData(Activity activity);
}
