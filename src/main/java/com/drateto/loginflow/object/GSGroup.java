/*
 * Holds server endpoints plus timeout and timesup values, with the list serialized by Gson under
 * the name list. Constructors fill the list from a given list, from one IP, or from a product ID
 * that may use a stored IP. getRandomList turns the list into a rotating order of URLs.
 */
package com.drateto.loginflow.object;

import com.google.gson.annotations.SerializedName;
import com.drateto.loginflow.DBUtility;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;

import java.util.ArrayList;
import java.util.Random;

public class GSGroup {
	public int timeout = 4;
	public int timesup = 16;
	@SerializedName("list")
	public ArrayList<GSobject> serverlist = new ArrayList<GSobject>();

	public GSGroup(int timeout, int timesup, ArrayList<GSobject> uri) {
		this.timeout = timeout;
		this.timesup = timesup;
		this.serverlist = uri;
	}

	/**
	 * 取得亂數之拱ICP Server使用
	 */
	public String[] getRandomList() {
		// An empty list makes nextInt(0) throw. The loop yields one URL per timeout step below
		// timesup, and timeout must be above zero for it to end. For example, timeout 4 and
		// timesup 16 give four URLs; with two servers and start 1, they come from indices 1, 0, 1,
		// 0.
		int length = serverlist.size();
		int start = new Random().nextInt(length);
		int now = start;
		int timeout = this.timeout;

		ArrayList<String> urlList = new ArrayList<String>();

		for (int s = 0; s < this.timesup; s += timeout) {
			int pointer = now % length;
			String uri = serverlist.get(pointer).uri;
			if (!uri.endsWith("?")) {

			} else {
				// The trailing ? is written back into the stored entry, so later calls see the
				// trimmed URI.
				uri = uri.substring(0, uri.length() - 1);
				serverlist.get(pointer).uri = uri;
			}
			urlList.add(serverlist.get(pointer).uri);

			now++;
		}

		return urlList.toArray(new String[urlList.size()]);
	}

	/**
	 * Keeps the default timeout of 4 and timesup of 16.
	 */
	public GSGroup(String serverIP) {
		String GS1 = "https://" + serverIP + "/M/s2.asp";
		GSobject gs1 = new GSobject(GS1, "");
		serverlist.add(gs1);
	}

	/**
	 * 依產品代碼建立伺服器清單
	 */
	@SuppressWarnings("deprecation")
	public GSGroup(int productID) {

		String serverIP = null;
		FlowSettings settings = FlowManager.getInstance().getSettings();
		// The stored IP is looked up by settings.prodID, not by productID. Products 1, 2 and 4 use
		// it when it is non-empty, 0 and 5 use fixed hosts, and any other ID leaves the list
		// empty.
		byte[] b_serverIP = DBUtility.loadDataFromSQLlite(settings.context, settings.prodID + "_GETSERVER_IP");

		if (b_serverIP != null)
			serverIP = DBUtility.readString(b_serverIP);

		switch (productID) {
		case 1:
			GSobject stockking=null;
			if (serverIP != null && !serverIP.equals(""))
			stockking = new GSobject("https://" + serverIP + "/AndroidAuthcs3.asp", "");
			else
			stockking = new GSobject("https://server-c.example/AndroidAuthcs3.asp", "");
			serverlist.add(stockking);
			break;
		case 5:
			GSobject javapvc = new GSobject("https://server-e.example/M/s1.asp", "");
			serverlist.add(javapvc);
			break;
		case 4:
			GSobject waps=null;
			if (serverIP != null && !serverIP.equals(""))
				waps= new GSobject("https://" + serverIP + "/APB/s2.asp", "");
			else
				waps= new GSobject("https://server-d.example/APB/s2.asp", "");
			serverlist.add(waps);
			break;
			
		case 2:
			GSobject inetradenew=null;
			if (serverIP != null && !serverIP.equals(""))
				inetradenew= new GSobject("https://" + serverIP + "/istyle/svc1/s10.asp", "");
			else
				inetradenew= new GSobject("https://server-d.example/istyle/svc1/s10.asp", "");
			serverlist.add(inetradenew);
			break;
			
		case 0:
			GSobject gs1 = new GSobject("https://server-a.example/M/s2.asp", "GS1_DNS");
			serverlist.add(gs1);
			GSobject gs2 = new GSobject("https://server-b.example/M/s2.asp", "GS2_DNS");
			serverlist.add(gs2);

			break;
		}
	}
}
