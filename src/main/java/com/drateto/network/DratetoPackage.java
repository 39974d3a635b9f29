/*
 * Holds one protocol packet's header fields, routing data and payload. It also has static helpers
 * that read a value from a "key=value" list separated by ';' or ','. obtainAndSetupCheckCode
 * stores the CHKCODE value in both checkCode and clientSendChkCode, and getTelegramData later
 * copies these into its result.
 */
package com.drateto.network;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class DratetoPackage {
	
	public static String getCommandValue(String source, String key) {
		if(TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
			return "";
		}
		String[] values = null;
		// ';' wins when both separators occur. A string with neither, such as "CHKCODE=12", yields
		// "" because no split happens.
		if(source.contains(";")) {
			values = source.split(";");
		}else if(source.contains(",")) {
			values = source.split(",");
		}
		if(values == null) {
			return "";
		}
		List<String> list = Arrays.asList(values);
		for(String str : list) {
			// The first entry whose name matches exactly wins. "A=b=c" returns "b", and "A="
			// yields "" because split drops the empty trailing part.
			String[] tmp = str.split("=");
			if(tmp.length <= 0) continue;
			if(tmp[0].equals(key)) {
				if(tmp.length > 1) {
					return trim(tmp[1]);
				}
				return "";
			}
		}
		return "";
	}
	
	public static String getCheckCode(String chkCode) {
		if(TextUtils.isEmpty(chkCode)) {
			return "";
		}
		// Only a quick filter; the lookup below still needs an entry named exactly CHKCODE.
		if(!chkCode.contains("CHKCODE")) {
			return "";
		}
		return getCommandValue(chkCode, "CHKCODE");
	}
	
	public String obtainAndSetupCheckCode(String source) {
		checkCode = getCheckCode(source);
        clientSendChkCode = checkCode;
        return checkCode;
	}
	
	public static String trim(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		int count = 0;
		// Strips leading spaces, then String.trim removes any remaining leading or trailing
		// characters up to U+0020; null and empty values come back unchanged.
		while (count < value.length() && value.charAt(count) == ' ') {
			count++;
		}
		if (count > 0) {
			value = value.substring(count);
		}
		return value.trim();
	}
	
	public int packageNo;
	//for MTF
	public static class MTFHeader {
		public int message_id = 0; //訊息代碼
	    public int serial_no = 0; //流水號
	    public byte compress = 0; //是否壓縮
	    public byte crypt = 0; //是否加密
	    public int body_len = 0; //data 長度
	}
	public  MTFHeader mtfHeader;
	
	//for RD2 & mc
	public static class RD2Header {
		public int message_id = 0;//分割的訊息代碼
	    public int head_len = 0;//封包的長度
	    public int serial_no = 0; //此封包的流水號
	    public int splitIndex = 0; //封包被分割的訊息編號
	    public int splitNums = 0; //封包被分割的總數
	    public int data_len = 0; //原始包大 data 的長度
	    public byte crypt = 0; // 是否加密
	    public byte compress = 0;//是否壓縮
	    public int body_org_len = 0; //壓縮前的 data 原始長度
	    public int body_len = 0;//data 長度
	    public byte info = 0; //訊息內容的格式
	}
	public RD2Header rd2Header;
	
	public String funcId;
	public String serverType;
	public String serverName;
	//for mc
	public int routeId;
    public String checkCode; 
    public String clientSendChkCode; 
    /**
     * getTelegramData reads index 0 as the package number and index 2 as the compression marker.
     */
    public int[]  packageHeader;
    public byte[] content;
}
