package com.drateto.loginflow;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GetServer's reply. The text is read as lines "KEY=VALUE" (CRLF or LF; the value is everything
 * after the first "="); a telecom reply in XML ("&lt;result&gt;success&lt;/result&gt;&lt;subno&gt;...") is read tag by
 * tag. Every key lands in getBundle(). Keys:
 * - ServerIP: the server table, entries separated by ";", each "name@host:port,host:port"
 *   (e.g. "S@127.0.0.1:9101;P@127.0.0.1:9102;p@127.0.0.1:9103"), or "N" for none.
 * - ClientIP, PROXY (proxy addresses, comma separated), CRYKEYINDEX, CRYKEY, CRYFUN (TP telegram
 *   XOR), SMAP, SMAP1 (JSON function maps), BEHAVIOR, ADS, QAC (URLs), MTF, QUOTEDIAGRAM,
 *   QUOTEDIAGRAM_REAL (URL lists, comma separated), MSG (message shown before going on),
 *   MSG_CLOSE (Y: the message ends the app), WEBURL, WEBURL_TITLE (notice page), PRIVACY,
 *   SECWEBVIEW, LOGINWEBURL (URLs).
 * - telecom: result (success), subno, info, CHTUserEvent, url.
 * The reply counts when it holds ServerIP or result.
 */
public class GetServerBackData implements Parcelable {
	private String text;
	private Bundle bundle;

	public GetServerBackData() {
	}

	public boolean parseData(FlowSettings settings, byte[] data) {
		return parseData(settings, data == null ? null : new String(data, StandardCharsets.UTF_8));
	}

	public boolean parseData(FlowSettings settings, String data) {
		text = data;
		bundle = null;
		if (data == null || data.trim().length() == 0) {
			return false;
		}
		Bundle b = new Bundle();
		Matcher m = Pattern.compile("<([A-Za-z_]+)>(.*?)</\\1>", Pattern.DOTALL).matcher(data);
		while (m.find()) {
			b.putString(m.group(1), m.group(2).trim());
		}
		for (String line : data.split("\n")) {
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int index = line.indexOf('=');
			if (index > 0 && !line.startsWith("<")) {
				b.putString(line.substring(0, index).trim(), line.substring(index + 1));
			}
		}
		bundle = b;
		return b.containsKey("ServerIP") || b.containsKey("result");
	}

	public Bundle getBundle() {
		return bundle;
	}

	public String getString() {
		return text;
	}

	private String get(String key) {
		if (bundle == null) {
			return null;
		}
		String value = bundle.getString(key);
		return value == null || value.length() == 0 ? null : value;
	}

	private ArrayList<String> getList(String key) {
		String value = get(key);
		if (value == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (String item : value.split(",")) {
			if (item.trim().length() > 0) {
				list.add(item.trim());
			}
		}
		return list;
	}

	/**
	 * The server table (name to "host:port" list); null when the reply has none or "N".
	 */
	public Hashtable<String, ArrayList<String>> getServerIP() {
		String value = get("ServerIP");
		if (value == null || value.equals("N")) {
			return null;
		}
		Hashtable<String, ArrayList<String>> table = new Hashtable<String, ArrayList<String>>();
		for (String entry : value.split(";")) {
			int index = entry.indexOf('@');
			if (index <= 0) {
				continue;
			}
			ArrayList<String> ips = new ArrayList<String>();
			for (String ip : entry.substring(index + 1).split(",")) {
				if (ip.trim().length() > 0) {
					ips.add(ip.trim());
				}
			}
			table.put(entry.substring(0, index).trim(), ips);
		}
		return table;
	}

	public String getClientIP() {
		return get("ClientIP");
	}

	public String getProxyIP() {
		return get("PROXY");
	}

	public String getCryKeyIndex() {
		return get("CRYKEYINDEX");
	}

	public String getCryKey() {
		return get("CRYKEY");
	}

	public String getCryFun() {
		return get("CRYFUN");
	}

	public String getServiceMapping() {
		return get("SMAP");
	}

	public String getServiceMultiMapping() {
		return get("SMAP1");
	}

	public String getBehaviorUrl() {
		return get("BEHAVIOR");
	}

	public String getAdsUrl() {
		return get("ADS");
	}

	public String getQacUrl() {
		return get("QAC");
	}

	public ArrayList<String> getMtfUrl() {
		return getList("MTF");
	}

	public ArrayList<String> getQuoteDiagramUrls() {
		return getList("QUOTEDIAGRAM");
	}

	public ArrayList<String> getmQuoteDiagramUrls_Real() {
		return getList("QUOTEDIAGRAM_REAL");
	}

	public String getServerMessage() {
		return get("MSG");
	}

	public boolean getServerMessageClose() {
		return "Y".equalsIgnoreCase(get("MSG_CLOSE"));
	}

	public String getServerWebUrl() {
		return get("WEBURL");
	}

	public String getServerWebUrlTitle() {
		return get("WEBURL_TITLE");
	}

	public String getPrivacyPolicyUrl() {
		return get("PRIVACY");
	}

	public String getSecuritiesWebViewUrl() {
		return get("SECWEBVIEW");
	}

	public String getLoginWebUrl() {
		return get("LOGINWEBURL");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeBundle(bundle);
	}

	protected GetServerBackData(Parcel in) {
		text = in.readString();
		bundle = in.readBundle(getClass().getClassLoader());
	}

	public static final Creator<GetServerBackData> CREATOR = new Creator<GetServerBackData>() {
		@Override
		public GetServerBackData createFromParcel(Parcel in) {
			return new GetServerBackData(in);
		}

		@Override
		public GetServerBackData[] newArray(int size) {
			return new GetServerBackData[size];
		}
	};
}
