package com.drateto.variable.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;

/**
 * One interface covers exit and login, progress dialogs, fragment navigation, portfolio helpers,
 * the bottom and side menus, and security prompts. Adding a method here forces every implementer
 * to add it too.
 */
public interface IFunction {
	/**
	 * 更新至本地手機的DB
	 */
	void updateToPhoneDatabase(final Context context, final String customStockV2, final String rightGroupID);

	/**
	 * 手機的DB需不需要儲存資料
	 */
	void updateAndSaveData(final Context context, final String customStockV2, final String rightGroupID, final String customStockNames);
	/**登出
	 */
	void doExitApp();

	/**回到登入頁面
	 * @param activity Activity 需要登出的Activity
	 */
	void intoMenu(Activity activity);

	/**
	 * ProgressDialog動畫
	 */
	void showProgressDialog();

	/**
	 * ProgressDialog動畫，立即顯示，不等待Thread===>沒有動畫
	 */
	void showProgressDialogImmediately();

	/**
	 * This is the counterpart of showNoProgressDialog. The animated dialog from showProgressDialog
	 * and showProgressDialogImmediately is closed by dismissProgressDialog instead.
	 */
	void dismissNoProgressDialog();

	void dismissProgressDialog();

	/**
	 * 顯示沒有動畫的ProgressDialog，有事件存在時
	 */
	void showNoProgressDialog();

	/**
	 * ProgressDialog是否顯示中
	 */
	boolean isProgressDialogShowing();

	/**
	 * 問題回報你可以寫的
	 */
	void saveExceptionReportContent(String TmpString);

	/**
	 * 在新版頁面使用
	 */
	boolean isNewPortalStyle();

	/**
	 * 新版頁面的Bottom工具列
	 */
	RelativeLayout getNewPortalBottomBar();

	/**
	 * 取得Logo圖示
	 */
	Drawable getLogo();

	/**
	 * 取得主畫面的Intent
	 */
	Intent getMainIntent();

	/**
	 * 若tempAlertData不為空，則由AP接管alert事件，由於AP依賴PageManager，只能先托管至AP，從AP取回
	 * @return
	 */
	Bundle getTempAlertData();

	/**
	 * 設定若交易後，是否要過一段時間秒查才出現資料；也就是太慢資料產生，由跑馬燈提示，稍後刷新
	 * @param waitForDeclaration
	 */
	void setWaitForDeclaration(boolean waitForDeclaration);

	/**
	 * 是否要過一段時間秒查才出現資料
	 * @return
	 */
	boolean isWaitForDeclaration();

	/**
	 * 目前是在哪個StartActivity版面上
	 * @return
	 */
	String getCurrentBackStack();

	/**
	 * 在換股時處理跑馬燈
	 */
	void switchPrePrice(String stockIdx);

	/**
	 * 初始化side bar
	 */
	void initLeftMenu();

	/**
	 * 直接切換至目標Fragment
	 * @param bundle
	 */
	void doFunctionEvent(Bundle bundle);

	/**
	 * 直接切換至目標Fragment
	 * @param bundle
	 * @param containerId
	 * @param targetFragment
	 */
	void doFunctionEvent(Bundle bundle, int containerId, Fragment targetFragment);

	/**
	 * 目標頁面及動畫
	 * @param bundle
	 * @param fragmentManager
	 * @param containerId
	 */
	void doFunctionEvent(Bundle bundle, FragmentManager fragmentManager, int containerId);

	/**
	 * 目標頁面及動畫
	 * @param bundle
	 * @param fragmentManager
	 * @param containerId
	 * @param animResId
	 * @param enableFlurry
	 */
	void doFunctionEvent(Bundle bundle, FragmentManager fragmentManager, int containerId, int animResId, Fragment enableFlurry);

	/**
	 * 點選座標開啟查股
	 * @param searchInterface
	 * @param stockCode
	 * @param stockType
	 */
	void openSearchPage(CommonSearchInterface searchInterface, String stockCode, int stockType);

	/**
	 * 在外部Activity中，將某些值傳遞至Fragment
	 * @param requestCode
	 */
	void setBackData(int requestCode, Bundle bundle);

	/**
	 * 取得自選股資料
	 * @return
	 */
	String getCustomStockDataV3(Context context);

	/**
	 * 移除要刪除的股票代碼
	 * @param context
	 * @param bucketV3
	 * @return
	 */
	String getDelStock(Context context, String bucketV3);

	/**
	 * 自定義Fragment
	 * @param libItemId
	 * @return
	 */
	Fragment getCustomFragment(String libItemId);

	/**
	 * 在新版BottomBar改變功能按鈕的顯示
	 * @param buttonIdx
	 * @param bottomText
	 */
	void changeBottomOrderText(int buttonIdx, String bottomText);
	
	/**
	 *	是否是從推播進入AP
	 */
	boolean isNotificationIntoAP(boolean flag);

	/**
	 *	是否從URL Open
	 */
	boolean checkUrlToApp();

	/**
	 * 是不是第一次，是不是要彈
	 */
	void setFirstMobileAuthorize(boolean isFirst);

	/**
	 * 是不是第一次，是不是要彈
	 */
	boolean isFirstMobileAuthorize();
	/*
	 * APP是否由桌面小工具進入
	 */
	boolean checkAppWidgetIntoAP();
	/*
	 * 某些主機不支援行動交易的提示訊息
	 */
	boolean customizedNotSupportPrompt(String title, String type);
	/*
	 * 判斷某個帳號是否support交易功能
	 */
	boolean checkOfficialAccount(Bundle bundle);
	/*
	 * OA需要Action去執行的功能
	 */
	void doAlertAction(Bundle bundle);
	/**
	 * 取得側邊選單
	 * @return
	 */
	View getSimpleSideDrawer();
	/**
	 * 取得側邊選單
	 * @return
	 */
	LinearLayout getButtonMenu();
	/*
	 * 顯示全螢幕的進度畫面
	 */
	void showFullScreenProgress(CharSequence loginInfo);
	/*
	 * OA設定側邊選單的LoginView
	 */
	void setLoginView(LinearLayout menuTop, String sso);
	/*
	 * 席次不足時彈出的alert
	 */
	void showReloginDialog();
	/*
	 * 切換延遲提示
	 */
	void switchDelayHint(boolean canDelay);
	/**
	 * 丟行為參數
	 */
	void sendBehavior(String string);
	//=======================自訂控件===========================
	/**
	 * OA需要當recycler item clicked時做的事
	 * @param bundle
	 * @return
	 */
	boolean doMenuAction(String ClipEvent, String data, Bundle bundle);
	/**
	 * OA指定自訂AP帳號
	 * @param ac
	 * @param result
	 */
	void doDratetoLogin(Activity ac, ILoginFlowCallback result);
	//=======================見證需要===========================
	/**
	 * 上傳輸入代碼
	 */
	boolean checkInputWord(String buString, String stockNo, String account);
	//=======================權限管理===========================
	/**
	 * SDK認證通過後的事件，例如沒有權限，不讓登入等等事
	 */
	void loginPermission();
	//=======================安控===========================
	public interface OnSecurityCheckListener {
		/**
		 * All four show*Alert methods take the same listener type. The constant tells the listener
		 * which check raised the prompt, so one listener can serve all four.
		 */
		enum Type {
			screenCaptureCheck, // 截圖
			emulatorCheck, // 模擬器
			rootCheck, // Root權限
			usbDebugCheck // 開發人員
		}

		/**
		 * This receives the check whose prompt was confirmed. Branch on the type rather than
		 * assuming which show*Alert call triggered it.
		 */
		void onConfirm(Type type);

		/**
		 * This receives the check whose prompt was cancelled. It is reported with the same Type as
		 * the matching onConfirm, so both callbacks can share one switch.
		 */
		void onCancel(Type type);
	}

	/**
	 * 是否有截圖權限
	 */
	boolean showScreenCapturePermission(OnSecurityCheckListener listener);

	/**
	 * 是否模擬器
	 */
	boolean showEmulatorAlert(OnSecurityCheckListener listener);

	/**
	 * 是否有Root權限
	 */
	boolean showRootAlert(OnSecurityCheckListener listener);

	/**
	 * 是否有USB正在使用中
	 */
	boolean showUSBDebugAlert(OnSecurityCheckListener listener);

	//=======================自訂控件===========================
	void setPushMessage(Activity activity, String message);

	/**
	 * 取得目前Fragment
	 */
	Fragment getCurrentFragment();

	/**
	 * OA丟totalstatic到AP中
	 */
	String Convert9903Uto9907U(Context context, String InstrumentID, String tictype);

	/**
	 * This takes the same three arguments as Convert9903Uto9907U; only the name prefix differs.
	 */
	String MLSConvert9903Uto9907U(Context context, String instrumentId, String ticType);

	/**
	 * 依據商品代號取回各商品類別之屬性。 所屬星盤id
	 */
	String Convert9907Dto9903D(Context context, String fAstrolabe, String iAstrolabeData, boolean isETF);

	/**
	 * 依據商品代號取回各商品類別之屬性。 所屬星盤id
	 * 
	 * @return 若沒有則回傳null
	 */
	String Convert9907Dto9903D(Context context, String fAstrolabe, String iAstrolabeData);

	/**
	 * This mirrors the four-argument Convert9907Dto9903D. There is no three-argument MLS overload,
	 * so callers must always pass isETF.
	 */
	String MLSConvert9907Dto9903D(Context context, String fAstrolabe, String iAstrolabeData, boolean isETF);

	/**
	 * 設定下方選單
	 */
	void setBottomMenu();

	/**
	 * The position selects which bottom-menu entry gets the given view as its icon.
	 */
	void setBottomMenuIcon(int position, View iv);

	/**
	 * This takes one flag for the whole bottom menu; it has no per-button variant.
	 */
	void setBottomMenuEnable(boolean enable);

	/**
	 * Fragment起始轉場動畫
	 *
	 * @param activity
	 * @param fragment
	 * @param args
	 * @param containerId
	 */
	void startActivity(FragmentActivity activity, Fragment fragment, Bundle args, int containerId);

	/**
	 * 取得雲端自選股的Helper
	 * @return
	 */
	ICloudPortfolioHelper getCloudPortfolioHelper();

	/**
	 * 取得自選股的Helper
	 * @return
	 */
	IPortfolioHelper getPortfolioHelper();

	/**
	 * 取得下方button版面
	 */
	void getBottomLayout();

	/**
	 * 取得下方button版面
	 * @return
	 */
	View getBottomView();

	/**
	 * 重新整理下方button的版面
	 */
	void refreshBottomLayout();

	/**
	 * This sits beside refreshBottomLayout as a separate entry point. Callers choose one
	 * explicitly; neither method delegates to the other through this interface.
	 */
	void refreshBottomLayoutOld();

	/**
	 * 設定Refresh是否佔用switchFragment
	 * @param hasAction
	 */
	void switchBottomLayoutByFragment(boolean hasAction);

	/**
     * 取得側邊選單
     * @return fragment
     */
    Fragment getCustomMenu();

    /**
     * 依事件類型取得自訂Fragment
     * @return fragment
     */
    Fragment getCustomFragmentByEventType(EnumSet.EventType type);

    /**
     * 取得自訂Fragment的事件類型
     * @return
     */
    EnumSet.EventType getCustomFragmentEventType(String key);

    /**
     * 是否使用自訂側邊選單
     * @param call
     */
    void setUseCustomLeftMenu(boolean call);

    /**
     * This sets the code string for the side menu. The menu itself is rebuilt through initLeftMenu
     * or switchLeftMenu.
     */
    void setLeftMenuCode(String opt);

	/**
	 * This takes no arguments, so the account shown must come from state the implementer already
	 * holds.
	 */
	void setLeftMenuAccount();

	/**
	 * This switches the side menu. setUseCustomLeftMenu decides whether getCustomMenu supplies it.
	 */
	void switchLeftMenu();

	/**
	 * 加入分享畫面
	 * @return
	 */
	View addShareView();
	/**
	 * This pairs with addShareView, which returns the view it added. Call it to take that view
	 * away again.
	 */
	void removeShareView();
}
