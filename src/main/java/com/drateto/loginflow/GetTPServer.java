package com.drateto.loginflow;

import android.app.Activity;

import com.drateto.network.NetworkManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Asks GetServer (the flow's GetServer hosts, through the flow's TelegramSender) for the servers
 * of a trade product: "<host>?p=G:<prodID>&h=<IMEI>&u=<OS>&v=<SN>&dev=phone&s=1&multi=<Y|N>". The
 * reply has GetServer's format (GetServerBackData); its server table is added to NetworkManager's
 * (unless the servers were chosen by hand), and the listener gets TPBackData: code 0 with the
 * answering URL, the ServerIP text and the server message, or -1 with the error after every host
 * failed.
 */
public class GetTPServer implements Runnable {

	public interface IGSHelper {
		public boolean isMultiSecurities();

		public void setClientIP(String clientIP);

		public boolean isManualServerIP();
	}

	public interface IGetTPServerListener {
		public void onGetServerNotify(int code, BackData backData);

		public void onGetServerNotify(int code, TPBackData tpBackData);
	}

	/**
	 * The whole parsed GetServer reply.
	 */
	public static class BackData {
		public GetServerBackData data;
	}

	public static class TPBackData {
		public String httpsUrl;
		public String ip;
		public String serverMessage;
		public String errorMessage;
	}

	private final Activity activity;
	private final String prodID;
	private final IGSHelper helper;
	private IGetTPServerListener listener;
	private String[] hosts;
	private int hostIndex;

	public GetTPServer(Activity activity, String prodID, IGSHelper helper) {
		this.activity = activity;
		this.prodID = prodID;
		this.helper = helper;
	}

	public void setFlowGetServerListener(IGetTPServerListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		FlowManager flow = FlowManager.getInstance();
		if (flow.getSettings().context == null) {
			flow.getSettings().context = activity;
		}
		hosts = flow.getServerDomains();
		hostIndex = 0;
		send();
	}

	private void send() {
		FlowSettings settings = FlowManager.getInstance().getSettings();
		final String url = hosts[hostIndex]
				+ "?p=" + FlowAssist.getURLEncode("G:" + prodID)
				+ "&h=" + FlowAssist.getURLEncode(settings.IMEI)
				+ "&u=" + FlowAssist.getURLEncode(settings.OS)
				+ "&v=" + FlowAssist.getURLEncode(settings.SN)
				+ "&dev=phone&s=1&multi=" + (helper.isMultiSecurities() ? "Y" : "N");
		FlowManager.getInstance().getTelegramSender().sendHttpRequest(url, false, new FlowAssist.HttpCallback() {
			@Override
			public void onHttpCallback(String result, byte[] data) {
				GetServerBackData back = new GetServerBackData();
				if (!back.parseData(FlowManager.getInstance().getSettings(), result)) {
					onHttpException("-2", "GetServer reply without servers");
					return;
				}
				helper.setClientIP(back.getClientIP());
				Hashtable<String, ArrayList<String>> table = back.getServerIP();
				if (table != null && !helper.isManualServerIP()) {
					NetworkManager.getInstance().updateServerIP(table);
				}
				TPBackData tp = new TPBackData();
				tp.httpsUrl = url;
				tp.ip = back.getBundle().getString("ServerIP");
				tp.serverMessage = back.getServerMessage();
				if (listener != null) {
					listener.onGetServerNotify(0, tp);
				}
			}

			@Override
			public void onHttpException(String code, String message) {
				hostIndex++;
				if (hosts != null && hostIndex < hosts.length) {
					send();
					return;
				}
				TPBackData tp = new TPBackData();
				tp.errorMessage = message;
				if (listener != null) {
					listener.onGetServerNotify(-1, tp);
				}
			}
		});
	}
}
