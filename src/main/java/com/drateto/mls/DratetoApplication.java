/*
 * Sets the app's process-wide configuration once at startup. The base context is first made
 * multidex-aware; then onCreate loads the native RunMain library, installs the widget signer and
 * runs a database encryption check. After the superclass call, it fills static fields on
 * CommonInfo, ACCInfo, Properties and other classes from string and boolean resources and fixed
 * values. Two values come from saved preferences and override the defaults, so those reads come
 * last. Code elsewhere reads these statics after this runs.
 */
package com.drateto.mls;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.drateto.appwidget.WidgetHelper;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.jni.RunMain;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.Arrays;

public class DratetoApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any other class in them is needed.
        MultiDex.install(this);
    }

	@Override
    public void onCreate() {
		// The encrypt resource flag is passed to the database check below.
		boolean encrypt = getResources().getBoolean(R.bool.encrypt);
		try{
			// A load failure is only printed and startup goes on, even though the widget signer
			// below calls into RunMain.
			RunMain.Load(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		// the home-screen widget's URLs are signed (SDX) with the app's own library: the text under
		// the key, in hex
		WidgetHelper.widgetEncrypt = (data, key, skipFirstByte) -> {
			byte[] sign = RunMain.a(data, key);
			// When skipFirstByte is true the first signature byte is dropped before hex encoding;
			// for example, 33 bytes give 64 hex characters instead of 66.
			return RunMain.bytesToHex(Arrays.copyOfRange(sign, skipFirstByte ? 1 : 0, sign.length));
		};
		PhoneDatabaseUtil.checkDelayTransferEncrypt(this, encrypt);
        super.onCreate();


		CommonInfo.prodID = getString(R.string.app_pid);
		CommonInfo.productName = getString(R.string.app_name);
		CommonInfo.settingDirectory = getString(R.string.setting_directory);
		// Integer.parseInt throws if the product_type resource is not an integer, which stops
		// startup.
		CommonInfo.productType = Integer.parseInt(getString(R.string.product_type));
		CommonInfo.setSN(getString(R.string.app_sn));
		CommonInfo.developShowMode = getString(R.string.develop_show_mode);
		CommonInfo.showModeDefault = 2;
		CommonInfo.showMultiMode = new int[] { 2, 1, 3 };
		AccountHelper.TAB_OSTOCK = "國外股票";
		CommonInfo.isUsingOrderScreenV2 = true;
		// Only the securities product type turns on trading and FO_STOP.
		if(CommonInfo.productType == CommonInfo.VERSION_SECURITIES)
		{
			CommonInfo.isTrade = true;
			ACCInfo.getInstance().setFO_STOP(true);
		}

		ACCInfo.getInstance().setProductName("行動達人");
		ACCInfo.getInstance().setFINGER_TOUCH(true);
		ACCInfo.getInstance().setTPProdID(CommonInfo.prodID);
		ACCInfo.getInstance().setIsVoteWeb(true);
		// the product's certificate is TWCA with its key made on the phone (MLSPersonalInfo, DoubleAuthHelper, MLS_OTPAuth)
		ACCInfo.getInstance().setTWCAMode(true);
		ACCInfo.getInstance().isGenkeyMode = true;
		Properties.getInstance().enableFOAfterTimeTrading = false;

		ACCInfo.getInstance().isShowCustomList = false;
		ACCInfo.getInstance().setActivity(this);
		CommonInfo.isCertificatePinning = true;
		ACCInfo.getInstance().setOpenStockMatching(true);
		ACCInfo.getInstance().setShowConfirmViewSwitch(true);
		ActiveReport.acceptSameTimeStamp = true;

		CommonInfo.enableRootDetect = true;
		Properties.getInstance().checkPassWordStateAfterCertificate = true;
		Properties.getInstance().openNewEVoteWeb = true;
		Properties.getInstance().enableOptionsContractExpiresOnFri = true;
		CommonInfo.enableOsfQuotationPermission = true;
		CommonInfo.osfQuotationCheckIncludeSubAccount = false;

		Properties.getInstance().osfEnableClosePosition = true;
		// markets of the speed order menu: stock, futures, options, overseas futures
		Properties.getInstance().speedOrderMarket = SpeedOrderMarket.STOCK.marketValue() | SpeedOrderMarket.TW_FUTURES.marketValue()
				| SpeedOrderMarket.TW_OPTIONS.marketValue() | SpeedOrderMarket.OVERSEAS_FUTURES.marketValue();

		SharePreferenceManager shareMgr = new SharePreferenceManager(this);
		shareMgr.loadPreference();
		// If the key was never saved, the flag is forced to false; otherwise the saved value is
		// used.
		if(shareMgr.contains("preventOverlayAttacks")) {
			Properties.getInstance().preventOverlayAttacks = shareMgr.getBoolean("preventOverlayAttacks", Properties.getInstance().preventOverlayAttacks);
		} else {
			Properties.getInstance().preventOverlayAttacks = false;
		}
		Properties.getInstance().supportStkOptionWeeklyContract =true;
		// the show mode the user chose (SystemSettingCustom, LoginManager), else the product's default
		CommonInfo.showMode = shareMgr.getInt("ShowMode", CommonInfo.showModeDefault);
	}
}
