package com.drateto.variable.utility;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The phone: its state into PhoneInfo, its unique id, dialing, volume and date.
 */
public class PhoneUtility {

	/** key of the unique id in DBUtility, after the product id */
	private static final String UNIQUE_ID_KEY = "MyIMEI";

	/** key in DBUtility, after the product id, of whether the saved unique id is a random one */
	private static final String UNIQUE_RANDOM_KEY = "MyIMEIRandom";

	/**
	 * Fills PhoneInfo from the device: model, system version, SIM and network state, and the
	 * unique id (getOldUniqueID). Values the app may not read stay empty.
	 */
	public static void init(Activity activity) {
		PhoneInfo.model = Build.MODEL;
		PhoneInfo.device = Build.DEVICE;
		PhoneInfo.sdkVersionCode = Build.VERSION.SDK_INT;
		PhoneInfo.airMode = String.valueOf(Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
		PhoneInfo.dataRoaming = String.valueOf(Settings.Global.getInt(activity.getContentResolver(), Settings.Global.DATA_ROAMING, 0) != 0);

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			PhoneInfo.countryIso = tm.getNetworkCountryIso();
			PhoneInfo.networkOperator = tm.getNetworkOperator();
			PhoneInfo.operatorName = tm.getNetworkOperatorName();
			PhoneInfo.operator = tm.getSimOperatorName();
			PhoneInfo.simOperator = tm.getSimOperator();
			PhoneInfo.networkRoaming = String.valueOf(tm.isNetworkRoaming());
			switch (tm.getPhoneType()) {
				case TelephonyManager.PHONE_TYPE_GSM: PhoneInfo.phoneType = "GSM"; break;
				case TelephonyManager.PHONE_TYPE_CDMA: PhoneInfo.phoneType = "CDMA"; break;
				case TelephonyManager.PHONE_TYPE_SIP: PhoneInfo.phoneType = "SIP"; break;
				default: PhoneInfo.phoneType = "NONE"; break;
			}
			try {
				PhoneInfo.imsi = tm.getSubscriberId();
				PhoneInfo.subscriberId = PhoneInfo.imsi;
			} catch (SecurityException e) {
				PhoneInfo.imsi = "";
				PhoneInfo.subscriberId = "";
			}
		}

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = null;
		try {
			network = cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			network = null;
		}
		PhoneInfo.networkType = network == null ? "NONE" : network.getTypeName();

		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		PhoneInfo.wifiStatusText = wifi == null ? "" : (wifi.isWifiEnabled() ? "ON" : "OFF");

		try {
			BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
			PhoneInfo.bluetooth = bluetooth == null ? "NONE" : (bluetooth.isEnabled() ? "ON" : "OFF");
		} catch (SecurityException e) {
			PhoneInfo.bluetooth = "";
		}

		getOldUniqueID(activity);
	}

	/**
	 * The unique id as before Android 10: the one saved earlier, else the IMEI where the app
	 * may read it, else the Android id (else a random one: CommonInfo.hasUnique false); saved and
	 * put into PhoneInfo.imei.
	 */
	public static String getOldUniqueID(Context context) {
		String id = DBUtility.loadData(context, CommonInfo.prodID + UNIQUE_ID_KEY);
		boolean loaded = !TextUtils.isEmpty(id);
		if (TextUtils.isEmpty(id) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm == null ? null : tm.getDeviceId();
			} catch (SecurityException e) {
				id = null;
			}
		}
		if (TextUtils.isEmpty(id))
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		CommonInfo.hasUnique = !TextUtils.isEmpty(id)
				&& !(loaded && "true".equals(DBUtility.loadData(context, CommonInfo.prodID + UNIQUE_RANDOM_KEY)));
		if (TextUtils.isEmpty(id))
			id = UUID.randomUUID().toString();
		DBUtility.saveData(context, CommonInfo.prodID + UNIQUE_ID_KEY, id);
		DBUtility.saveData(context, CommonInfo.prodID + UNIQUE_RANDOM_KEY, String.valueOf(!CommonInfo.hasUnique));
		PhoneInfo.imei = id;
		return id;
	}

	/**
	 * The unique id from Android 10 on: the advertising id (a zero id, as when the user opted
	 * out, gives a random one and CommonInfo.hasUnique false); saved and put into PhoneInfo.imei.
	 * Blocks: call it off the main
	 * thread.
	 */
	public static String getNewUniqueID(Context context) {
		String id = null;
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			id = info == null ? null : info.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonInfo.hasUnique = !TextUtils.isEmpty(id) && !id.replaceAll("-", "").matches("0+");
		if (!CommonInfo.hasUnique)
			id = UUID.randomUUID().toString();
		DBUtility.saveData(context, CommonInfo.prodID + UNIQUE_ID_KEY, id);
		DBUtility.saveData(context, CommonInfo.prodID + UNIQUE_RANDOM_KEY, String.valueOf(!CommonInfo.hasUnique));
		PhoneInfo.imei = id;
		return id;
	}

	/**
	 * Opens the dialer with the number.
	 */
	public static void dialPhone(Activity activity, String number) {
		if (TextUtils.isEmpty(number))
			return;
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Whether the device can make phone calls.
	 */
	public static boolean isPhone(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Current volume of the audio stream.
	 */
	public static int getPhoneVolume(Context context, int streamType) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio == null ? 0 : audio.getStreamVolume(streamType);
	}

	/**
	 * The phone's date and time in the given SimpleDateFormat pattern.
	 */
	public static String getSystemDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
