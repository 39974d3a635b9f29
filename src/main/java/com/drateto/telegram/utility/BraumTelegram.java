/*
 * Builds and sends requests to the Braum service. Login, add-member and generic command bodies are
 * turned into JSON (Gson for PutLogin, org.json otherwise), wrapped in a Command.MTF_REQ with a
 * command id and version, and passed with the caller's listener to
 * PublishTelegram.publishBraumTelegram. getPutLogin fills a PutLogin from the global CommonInfo,
 * PhoneInfo and TradeImpl state, and addMember or login then sends it. generatePacket frames a
 * body behind a 20-byte binary header, and getFsn supplies the timestamp string that the fsn
 * variants attach.
 */
package com.drateto.telegram.utility;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.util.Zstd;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.ITradeAccount;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.MD5;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BraumTelegram {

	public static final String DEVICE = "PHONE";
	public static final String PLATFORM = "ANDROID";

	/**
	 * Fourteen zeros, the same width as a getFsn timestamp; getPutLogin sends it as both gsn and
	 * rsn in trade mode.
	 */
	public static final String DEFAULT_VERSION = "00000000000000";
	public static final String SMART_DEFAULT_VERSION = "00000000000000";
	
	/**
	 * Header部分
	 */
	/**握手*/
	public static final int HANDSHAKE = 1;
	/**
	 * Each command id is paired with a *_VER protocol version; the pair goes into Command.MTF_REQ,
	 * or into generatePacket's frameID and protByte for the heartbeat.
	 */
	public static final int HANDSHAKE_VER = 1;
	/**心跳*/
	public static final int HEART_BEAT = 2;
	public static final int HEART_BEAT_VER = 1;

	/**基金還要有*/
	public static final int GET_OTP = 102;
	public static final int GET_OTP_VER = 2;
	/**基金還要有*/
	public static final int VERIFY_OTP = 103;
	public static final int VERIFY_OTP_VER = 2;
	/**登入*/
	public static final int LOGIN = 104;
	public static final int LOGIN_VER = 5;
	
	/**基金設定投資組合*/
	public static final int SET_PORTFOLIO = 106;
	public static final int SET_PORTFOLIO_VER = 5;
	
	/**機器人存檔*/
	public static final int SET_ROBOT = 108;
	public static final int SET_ROBOT_VER = 2;

	/**登入新的基金customer_id*/
	public static final int FUND_CUSTOM = 155;
	public static final int FUND_CUSTOM_VER = 1;

	/**基金還要有*/
	public static final int LOGIN_MULTI = 134;
	public static final int LOGIN_MULTI_VER = 2;
	
	/** 委託單簽章*/
	public static final int ORDER_SIGN = 135;
	public static final int ORDER_SIGN_VER = 2;

	/** 加入會員 */
	public static final int ADD_MEMBER = 138;
	public static final int ADD_MEMBER_VER = 1;
	
	/**
	 * Body部分
	 * */

	public static void addMember(PutLogin putLogin, String keyTime, String uid, ICallback listener) {
		
		// Changes the caller's PutLogin in place: a null keyTime or uid becomes an empty string,
		// and ak becomes the MD5 of uid followed by the last four characters of keyTime.
		String uidMd5 = "";
		if(keyTime != null) {
			putLogin.ktime = keyTime;
		} else {
			putLogin.ktime = "";
		}
		
		if(uid != null) {
			putLogin.kid = uid;
		} else {
			putLogin.kid = "";
		}
		
		// Needs more than four characters, so a keyTime of exactly four gives an empty ak; e.g.
		// uid "A1" with keyTime "1234567890" hashes "A17890".
		if(!TextUtils.isEmpty(keyTime) && keyTime.length() > 4 && uid != null) {
			uidMd5 = uid + keyTime.substring(keyTime.length() - 4);
			MD5 md = new MD5();
			uidMd5 = md.getMD5ofStr(uidMd5);
		} else {
			uidMd5 = "";
		}
		
		putLogin.ak = uidMd5;
		
		Gson gson =  new Gson();
		Command.MTF_REQ mtfReq = new Command.MTF_REQ(BraumTelegram.ADD_MEMBER, BraumTelegram.ADD_MEMBER_VER);
		mtfReq.body = gson.toJson(putLogin);
		
		PublishTelegram.getInstance().publishBraumTelegram(mtfReq, listener);
	}
	
	/**
	 * Adds fsn to the caller's object, creating one when null, then defers to the three-argument
	 * overload, which also adds mem and sends with version 1; a JSONException is only printed, so
	 * the request still goes out.
	 */
	public static void fondationBraumAPI(int command, JSONObject jsonObject, String fsn, ICallback listener) {
		if(jsonObject == null) {
			jsonObject = new JSONObject();
		}
		
		try {
			jsonObject.put("fsn", fsn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		fondationBraumAPI(command, jsonObject, listener);
	}
	
	/**
	 * Big-endian 20-byte layout: 4 fixed marker bytes, seqNo (4), complMode, a zero byte, frameID (4),
	 * protByte (2), body length (4). Any change here must stay in step with
	 * MTFTelegram.generateHeader.
	 */
	private static byte[] generateHeader(int seqNo, byte complMode, byte reserve, int frameID, int protByte, int jsonMsgSize) {

		// The fields add up to 4+4+1+1+4+2+4 = 20 bytes, so the buffer is filled exactly and
		// array() returns the whole header.
		ByteBuffer buf = ByteBuffer.allocate(20);

		buf.put((byte)0x88);
		buf.put((byte)0x2);
		buf.put((byte)0x52);
		buf.put((byte)0x52);
		buf.putInt(seqNo);
		buf.put(complMode);
		buf.put((byte) 0x00);
		buf.putInt(frameID);
		// The cast keeps only the low 16 bits of protByte.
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

		// The length field records the body as sent: the Zstd-compressed size for complMode 2,
		// otherwise the UTF-8 byte count.
		int jsonMsgSize;
		// mode 2 = ZSTD compressed body
		if (complMode == 2) {

			img = Zstd.compress(img);
		}
		jsonMsgSize = img.length;

		//產生封包
		int fixHeaderSize = 20;
		// Example: the heartbeat body "body" is 4 UTF-8 bytes uncompressed, giving a 24-byte
		// packet with 4 in the length field.
		byte[] packet = new byte[jsonMsgSize + fixHeaderSize];
		byte[] header = generateHeader(seqNo, complMode, reserve, frameID, protByte, jsonMsgSize);//20 byte
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(img, 0, packet, header.length, img.length);

		return packet;
	}
	
	public static String getFsn() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
		// result uses the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMddHHmmss");
        Date date = new Date();
        return sdf.format(date);
	}
	
	/**
	 * 取得HeartbeatCommandWrap
	 * */
	public static byte[] getHeartbeatCommandWrap() {

		// Sequence number 0 and complMode 0, so this body is never compressed.
		byte[] packet = generatePacket(HEART_BEAT, HEART_BEAT_VER, "body", 0, (byte) 0x0, (byte) 0x0);

		return packet;
	}

    public static String getKey(String times) {
        // Joins app and device identity with the caller's times value into one JSON string, or
        // returns null if a put fails; unlike MTFTelegram.getKey, ver is the raw versionCode
        // rather than its String.valueOf form.
        JSONObject obj = null;

        try {
            obj = new JSONObject();

            obj.put("pid", CommonInfo.prodID);
            obj.put("app", CommonInfo.packageName);
            obj.put("ver", CommonInfo.versionCode);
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
  
	public static PutLogin getPutLogin(Context context, String tradeUideMd5, String mobUid) {

		// Trade mode sends the caller's tradeUideMd5 as uid with type SEC, plus account and device
		// details; otherwise uid is mobUid with type MOB when it is non-empty, else the IMEI with
		// type HW.
		Gson gson = new Gson();

		PutLogin putLogin = new PutLogin();
		putLogin.pid = CommonInfo.prodID;
		putLogin.app_key = CommonInfo.packageName;
		putLogin.app_ver = String.valueOf(CommonInfo.versionCode);
		putLogin.platform = BraumTelegram.PLATFORM;
		putLogin.device = BraumTelegram.DEVICE;
		putLogin.hid = PhoneInfo.imei;
		if (CommonInfo.isTrade) {
			putLogin.uid = tradeUideMd5;
			putLogin.type = "SEC";
			ITradeAccount account = TradeImpl.account;
			// acc is set only when an account is logged in and both the branch id and the account
			// are non-empty; otherwise it stays unset.
			if(account != null && account.isAccountLogin() && !TextUtils.isEmpty(TradeImpl.account.getKeyInBID()) && !TextUtils.isEmpty(TradeImpl.account.getKeyInAC())) {
				StringBuilder acc = new StringBuilder();
				//For commodity, append 0 if length is not enough.
				if(TradeImpl.account.getInputUserID().contains(TradeImpl.account.getKeyInBID()) && TradeImpl.account.getKeyInAC().length() < TradeImpl.account.getSecuritiesAccountLength()) {
					acc.append(TradeImpl.account.getKeyInBID());
					
					int countPadZeroNum = TradeImpl.account.getSecuritiesAccountLength() - TradeImpl.account.getKeyInAC().length();
					for(int count = 0; count < countPadZeroNum; count++) {
						acc.append("0");
					}
					acc.append(TradeImpl.account.getKeyInAC());
				} else {
					acc.append(TradeImpl.account.getKeyInBID());
					acc.append(TradeImpl.account.getKeyInAC());
				}
				
				putLogin.acc = acc.toString();
			}
			putLogin.platform_os = String.valueOf(Build.VERSION.SDK_INT);
			putLogin.conn_type = PhoneInfo.networkType;
			putLogin.device_mode = PhoneInfo.model;
			putLogin.app_ver_name = CommonInfo.versionName;
			putLogin.gsn = DEFAULT_VERSION;
			putLogin.rsn = DEFAULT_VERSION;
		} else {
			if(mobUid != null && mobUid.length() != 0) {
				putLogin.uid = mobUid;
				putLogin.type = "MOB";
			} else {
				putLogin.uid = PhoneInfo.imei;
				putLogin.type = "HW";
			}
		}

		return putLogin;
	}
	
	public static void login(PutLogin putLogin, ICallback listener) {
		Gson gson =  new Gson();
		// Gson leaves out null fields, so any field that getPutLogin did not fill for the chosen
		// mode is absent from the body.
		Command.MTF_REQ mtfReq = new Command.MTF_REQ(BraumTelegram.LOGIN, BraumTelegram.LOGIN_VER);
		mtfReq.body = gson.toJson(putLogin);
		
		PublishTelegram.getInstance().publishBraumTelegram(mtfReq, listener);
	}

	public static void fondationBraumAPI(int command, JSONObject jsonObject, ICallback listener) {
		// Adds the global mem value, then sends under the given command id with version fixed at 1
		// whatever the command.
		if(jsonObject == null) {
			jsonObject = new JSONObject();
		}
		
		try {
			jsonObject.put("mem", CommonInfo.mem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Command.MTF_REQ mtfReq = new Command.MTF_REQ(command, 1);
		mtfReq.body = jsonObject.toString();
		
		PublishTelegram.getInstance().publishBraumTelegram(mtfReq, listener);
	}
	
	/**
     * 基金要登入新的id
     * @param listener
     */
    public static void getFondationList(String fsn, ICallback listener) {
    	// Puts mem and fsn into a fresh object and sends FUND_CUSTOM with version 1, the same
    	// value as FUND_CUSTOM_VER; a failed put is printed and the request still goes out.
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
			jsonObject.put("mem", CommonInfo.mem);
			jsonObject.put("fsn", fsn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	Command.MTF_REQ mtfReq = new Command.MTF_REQ(BraumTelegram.FUND_CUSTOM, 1);
    	mtfReq.body = jsonObject.toString();
    	
    	PublishTelegram.getInstance().publishBraumTelegram(mtfReq, listener);
    }
}
