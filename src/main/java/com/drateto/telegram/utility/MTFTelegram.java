/*
 * Builds the JSON bodies for the MTF server's startup and reference-data requests and frames them
 * into binary packets. Several builders report the version of data the device already holds, read
 * from a local file or DB entry, and fall back to DEFAULT_VERSION when nothing is stored; identity
 * fields come from CommonInfo and PhoneInfo. Every builder returns null if a JSONException occurs.
 * publish wraps a Command.MTF_REQ in a Command and hands it to NetworkManager. generateHeader and
 * generatePacket produce the same 20-byte-header frame as BraumTelegram, byte for byte.
 */
package com.drateto.telegram.utility;

import android.content.Context;
import android.os.Build;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.util.Zstd;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTFTelegram {
	
	public static final String DEVICE = "PHONE";
	public static final String PLATFORM = "ANDROID";
	
	/**
	 * Local names for cached versions: FileList, ParamsList and SoundMap are read with a
	 * "_Version" suffix (e.g. "FileList_Version"), while ALERT_FILENAME is read as it stands.
	 */
	public static final String FILE_LIST_FILENAME = "FileList";
	/**
	 * Sent whenever no local version is stored, and always by getJumpPointData and
	 * getWarrantDealerData.
	 */
	public static final String DEFAULT_VERSION = "00000000000000";
	public static final String PARAM_LIST_FILENAME = "ParamsList";
	public static final String ALERT_FILENAME = "AlertVersion";
	public static final String SOUND_MAP_FILENAME = "SoundMap";
	
	/**
	 * Header部分
	 */
	/**握手*/
	public static final int HANDSHAKE = 1;
	public static final int HANDSHAKE_VER = 1;
	/**心跳*/
	public static final int HEART_BEAT = 2;
	public static final int HEART_BEAT_VER = 1;
	public static final int GET_INFO = 101;
	public static final int GET_INFO_VER = 5;
	/**取得檔案列表*/
	public static final int GET_FILE_LIST = 203;
	public static final int GET_FILE_LIST_VER = 2;
	/**取得參數列表*/
	public static final int GET_PARAM_LIST = 201;
	public static final int GET_PARAM_LIST_VER = 2;
	/**下载参数清单文件*/
	public static final int GET_PARAM = 202;
	public static final int GET_PARAM_VER = 2;
	/**取得概念股對照表*/
	public static final int GET_TREE = 207;
	public static final int GET_TREE_VER = 2;
	/**取得快速路標*/
	public static final int GET_JUMP_POINT = 208;
    public static final int GET_JUMP_POINT_VER = 2;
    /**取得股票類型對應表*/
	public static final int GET_MARKET_TYPE = 217;
	public static final int GET_MARKET_TYPE_VER = 2;
    /**取得格式表*/
	public static final int GET_QUOTE_FORMAT = 212;
	public static final int GET_QUOTE_FORMAT_VER = 2;
	/**取得證券類型清單*/ //To get the static initial info
	public static final int GET_SEC_INFO = 214;
	public static final int GET_SEC_INFO_VER = 2;
	/**取得權證發行商清單*/
	public static final int GET_WARRANT_DEALER = 210;
	public static final int GET_WARRANT_DEALER_VER = 2;
	/**取得線上開戶權限旗標*/
	public static final int GET_SEC_ONLINE_OPEN = 224;
	public static final int GET_SEC_ONLINE_OPEN_VER = 2;
	/**取得警報設定檔*/
	public static final int GET_ALERT = 206;
	public static final int GET_ALERT_VER = 2;
	/**取得證券清單*/
	public static final int GET_SEC_LIST = 223;
	public static final int GET_SEC_LIST_VER = 2;
	/**取得輔助檔*/
	public static final int GET_SOUND_MAP = 124;
	public static final int GET_SOUND_MAP_VER = 3;

	/**取得SSL公鑰檔*/
	public static final int GET_TLS_KEY = 221;
	public static final int GET_TLS_KEY_VER = 2;
	
	/**
	 * Writes big-endian, ByteBuffer's default: four fixed marker bytes, seqNo, complMode, a zero
	 * byte, frameID, protByte narrowed to 16 bits, and the body length, 20 bytes in all; it must
	 * stay in step with BraumTelegram.generateHeader.
	 */
	private static byte[] generateHeader(int seqNo, byte complMode, byte reserve, int frameID, int protByte, int jsonMsgSize) {

		ByteBuffer buf = ByteBuffer.allocate(20);

		buf.put((byte)0x88);
		buf.put((byte)0x2);
		buf.put((byte)0x52);
		buf.put((byte)0x52);
		buf.putInt(seqNo);
		buf.put(complMode);
		buf.put((byte) 0x00);
		buf.putInt(frameID);
		buf.putShort((short)protByte);
		buf.putInt(jsonMsgSize);
		return buf.array();
	}

	public static byte[] generatePacket(int frameID, int protByte, String jsonMsg, int seqNo, byte complMode, byte reserve) {

		//計算Body的大小
		byte[] img;
		try {
			img = jsonMsg.getBytes("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		int jsonMsgSize;
		// mode 2 = ZSTD compressed body
		if (complMode == 2) {

			img = Zstd.compress(img);
		}
		jsonMsgSize = img.length;

		//產生封包
		int fixHeaderSize = 20;
		// Example: a 100-byte body gives a 120-byte packet, with the header at offsets 0 to 19 and
		// the body from offset 20.
		byte[] packet = new byte[jsonMsgSize + fixHeaderSize];
		byte[] header = generateHeader(seqNo, complMode, reserve, frameID, protByte, jsonMsgSize);//20 byte
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(img, 0, packet, header.length, img.length);

		return packet;
	}
	
	public static int publish(Command.MTF_REQ mtfReq, ICallback listener) {
		// Every request sent here goes to the server named "tfb" of type MTF_SERVER; the listener
		// travels on the Command, and the int from NetworkManager.write is returned unchanged.
		Command command = new Command();
		command.serverName = "tfb";
		command.serverType = "MTF_SERVER";
		command.reqMtf = mtfReq;
		command.callback = listener;
		
		return NetworkManager.getInstance().write(command);
	}
	
	public static byte[] getHeartbeatCommandWrap() {

		byte[] packet = generatePacket(HEART_BEAT, HEART_BEAT_VER, "body", 0, (byte) 0x0, (byte) 0x0);

		return packet;
	}
	
	public static String getKey(String times) {
		// Same fields as BraumTelegram.getKey, except that ver is sent as
		// String.valueOf(versionCode).
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			
			obj.put("pid", CommonInfo.prodID);
			obj.put("app", CommonInfo.packageName);
			obj.put("ver", String.valueOf(CommonInfo.versionCode));
			obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
			obj.put("os", String.valueOf(Build.VERSION.SDK_INT));
			obj.put("times", times);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return obj.toString();
	}
	
	public static String getInfoData(String pid, String appKey, String appVer) {
		
		// A null pid or appKey falls back to CommonInfo; a null appVer sends versionCode as an
		// Integer and otherwise the caller's string is sent, so the JSON type of app_ver depends
		// on the caller.
		if(pid == null) {
			pid = CommonInfo.prodID;
		}
		
		if(appKey == null) {
			appKey = CommonInfo.packageName;
		}
		
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", pid);
			obj.put("app_key", appKey);
			obj.put("app_ver", appVer == null ? (Object) Integer.valueOf(CommonInfo.versionCode) : appVer);
			obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
			obj.put("platform_os", String.valueOf(Build.VERSION.SDK_INT));
			// conn_type is whatever NetworkManager reports for the connection at the moment of the
			// call.
			obj.put("conn_type", NetworkManager.getInstance().getNetworkInfo());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return obj.toString();
		
	}
	
	/**
	 * 取得檔案清單的JSon字串
	 * */
	public static String getFileListData(Context context) {
		// file_ver is the string stored in FileList_Version; on a first run with no such file,
		// DEFAULT_VERSION is sent.
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			obj.put("app_key", CommonInfo.packageName);
			obj.put("app_ver", CommonInfo.versionCode);
			byte[] b_version = IOUtility.loadFile(context, FILE_LIST_FILENAME + "_Version");
			
	        if(b_version == null) {
	        	obj.put("file_ver", DEFAULT_VERSION);
	        } else {
	        	obj.put("file_ver", IOUtility.readString(b_version));
	        }
			obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}

	public static String getSecOnlineOpenData(Context context) {
		JSONObject obj = null;

		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);

			// The version file is per product; e.g. prodID "P1" reads "onlineOpen_P1".
			byte[] b_version = IOUtility.loadFile(context, "onlineOpen" + "_" + CommonInfo.prodID);

			String version = DEFAULT_VERSION;
	        if(b_version != null) {
	        	String localVer = null;
	        	localVer = IOUtility.readString(b_version);

	        	// Unlike the other builders, an empty or null decoded string also falls back to
	        	// DEFAULT_VERSION, so ver is never blank here.
	        	if(localVer != null && localVer.length() != 0) {
	        		version = localVer;
	        	}
	        }

	        obj.put("ver", version);
	        /**以下為預留欄位*/
	        obj.put("app_key", CommonInfo.packageName);
			obj.put("app_ver", CommonInfo.versionCode);
			obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return obj.toString();
	}

	public static String getAlertData(Context context) {
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			// Only pid and ver are sent, and the alert version file carries no "_Version" suffix.
			byte[] b_version = IOUtility.loadFile(context, ALERT_FILENAME);
			
	        if(b_version == null) {
	        	obj.put("ver", DEFAULT_VERSION);
	        } else {
	        	obj.put("ver", IOUtility.readString(b_version));
	        }
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}

	public static String getParamListData(Context context) {
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			obj.put("app_key", CommonInfo.packageName);
			obj.put("app_ver", CommonInfo.versionCode);
			byte[] b_version = IOUtility.loadFile(context, PARAM_LIST_FILENAME + "_Version");
	        if(b_version != null) {
	        	// Same handling as file_ver in getFileListData, but read from ParamsList_Version.
	        	obj.put("param_ver", IOUtility.readString(b_version));
	        } else {
	        	obj.put("param_ver", DEFAULT_VERSION);
	        }
	        obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}

	public static String getParamData(String[][] data) {
		// Each row of data is read as {version, key, flag}, and only rows whose flag equals "Y" in
		// either case go into list; e.g. {{"v1","k1","y"},{"v2","k2","N"}} gives list
		// [{"ver":"v1","key":"k1"}], and null data gives an empty list.
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			obj.put("app_key", CommonInfo.packageName);
			obj.put("app_ver", CommonInfo.versionCode);
			
			obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
			
			JSONArray array = new JSONArray();
			if(data != null) {
				for(int i = 0 ; i < data.length ; i++) {
					if(data[i][2].equalsIgnoreCase("Y")) {
						JSONObject tmpObj = new JSONObject();
						tmpObj.put("ver", data[i][0]);//Version
						tmpObj.put("key", data[i][1]);//key
						array.put(tmpObj);
						
					}
				}				
			}
			obj.put("list", array);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}
	
	public static String getTreeData(Context context, String uid) {
		// Sends the stored TreeVersion or DEFAULT_VERSION, plus the caller's uid; org.json's put
		// removes a key whose value is null, so a null uid leaves the field out.
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			obj.put("app_key", CommonInfo.packageName);
			obj.put("app_ver", CommonInfo.versionCode);
			
			// Loaded through CommonUtility.loadFile, but decoded with IOUtility.readString like
			// the other version files.
			byte[] b_version = CommonUtility.loadFile(context, "TreeVersion");
			
	        if(b_version == null) {
	        	obj.put("tree_ver", DEFAULT_VERSION);
	        } else {
	        	obj.put("tree_ver", IOUtility.readString(b_version));
	        }
	        
	        obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
			/**以下為預留欄位*/
			obj.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return obj.toString();
	}
	
	public static String getSecInfoData(String pid, String appKey, String appVer) {
		// The arguments are copied to locals before defaulting; otherwise this behaves like
		// getInfoData without platform_os and conn_type.
		String tmpPid = pid;
		String tmpAppKey = appKey;
		
		if(tmpPid == null) {
			tmpPid = CommonInfo.prodID;
		}
		
		if(tmpAppKey == null) {
			tmpAppKey = CommonInfo.packageName;
		}
		
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", tmpPid);
			obj.put("app_key", tmpAppKey);
			obj.put("app_ver", appVer == null ? (Object) Integer.valueOf(CommonInfo.versionCode) : appVer);
			obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return obj.toString();
	}

	public static String getTLSKeyData() {
		// Carries product, app and platform identity only, with no hid and no version.
		JSONObject obj = null;

		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			obj.put("app_key", CommonInfo.packageName);
			obj.put("app_ver", CommonInfo.versionCode);
			obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return obj.toString();
	}
	
	public static String getMarketTypeData(Context context) {
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			
			// Unlike the file-based builders, this version comes from DBUtility under a key such
			// as "P1_MarketType_Version" for prodID "P1".
			String b_version = DBUtility.loadData(context, CommonInfo.prodID + "_" + "MarketType" + "_Version");
			
	        if(b_version == null) {
	        	obj.put("ver", DEFAULT_VERSION);
	        } else {
	        	obj.put("ver", DBUtility.loadData(context, CommonInfo.prodID + "_" + "MarketType" + "_Version"));
	        }
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}
	
	public static String getQuoteFormatData(Context context) {
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			// Reads FormatVersion through CommonUtility.loadFile, as getTreeData does for its
			// version.
			byte[] b_version = CommonUtility.loadFile(context, "FormatVersion");
			
	        if(b_version == null) {
	        	obj.put("ver", DEFAULT_VERSION);
	        } else {
	        	obj.put("ver", IOUtility.readString(b_version));
	        }
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}

	public static String getJumpPointData() {
		JSONObject obj = null;

		try {
			// No local lookup: type "S" is sent with DEFAULT_VERSION every time.
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			obj.put("type", "S");
			obj.put("ver", DEFAULT_VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}

	public static String getSoundMapData(Context context) {
		JSONObject obj = null;

		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			obj.put("app_key", CommonInfo.packageName);
			obj.put("app_ver", CommonInfo.versionCode);
			// Reads SoundMap_Version; unlike getAlertData, the body also carries app and device
			// identity.
			byte[] b_version = IOUtility.loadFile(context, SOUND_MAP_FILENAME + "_Version");

			if(b_version != null) {
	        	obj.put("ver", IOUtility.readString(b_version));
	        } else {
	        	obj.put("ver", DEFAULT_VERSION);
	        }
			obj.put("platform", PLATFORM);
			obj.put("device", DEVICE);
			obj.put("hid", PhoneInfo.imei);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}

	public static String getWarrantDealerData() {
		JSONObject obj = null;

		try {
			obj = new JSONObject();
			obj.put("pid", CommonInfo.prodID);
			obj.put("warrant_ver", DEFAULT_VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return obj.toString();
	}
}
