/*
 * Runs the login flow as a state machine driven by the integer mFlowStatus. run polls that state,
 * and onFlow advances it one step per call. Some steps start an HTTP request and park the state at
 * 66000 until a callback sets the next state or ends the flow at 66001. Listener notifications are
 * posted through a Handler, so the listener runs on the thread whose looper created the handler.
 * The server URL comes from an IP saved per product, or else from the default server, and
 * receiveAuthInfo stores the server index and parses the reply.
 */
package com.drateto.loginflow;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public class FlowManagerRDX extends FlowManager {

	/**
	 * Message codes shared by the notify methods and the handler; the handler takes no action on
	 * HANDLER_NO_ONLINE.
	 */
	private static final int HANDLER_FLOW_STATUS = 0;
	private static final int HANDLER_FLOW_EXIT = 1;
	private static final int HANDLER_FLOW_ACTION = 2;
	private static final int HANDLER_NO_ONLINE = 6;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_FLOW_STATUS:
				if (statusListener != null) {
					FlowState s = (FlowState) msg.obj;
					statusListener.onFlowStatusChanged(s);
				}
				break;
			case HANDLER_FLOW_EXIT:
				if (statusListener != null) {
					statusListener.onFlowNotifyExit((String) msg.obj);
				}
				break;
			case HANDLER_FLOW_ACTION:
				if (statusListener != null) {
					FlowState s = (FlowState) msg.obj;
					statusListener.onFlowStatusAction(s);
				}
				break;
			case HANDLER_NO_ONLINE:
				break;
			}
		}

	};
	private MariaBackData mMariaBackData = new MariaBackData();
	private MariaGetFiles mMariaGetFiles = new MariaGetFiles();
	private MariaGetUserId mMariaGetUserId = new MariaGetUserId();


	@Override
	public String[] getServerDomains() {
		String ip = null;
		// 每個專案以自己的prodID讀取儲存的IP
		byte[] ipBytes = DBUtility.loadDataFromSQLlite(settings.context, settings.prodID + "_GETSERVER_IP");
		if (ipBytes != null) {
			ip = DBUtility.readString(ipBytes);
		}

		String[] serverUrls;
		if(ip != null && !ip.equals(""))
			serverUrls = new String[] {"https://" + ip + Maria.API_GetMaria};
		else
			serverUrls = new String[] {Maria.Server + Maria.API_GetMaria};

		// DB中儲存的值須減1才是serverIndex
		byte[] storeServerIndex = DBUtility.loadDataFromSQLlite(settings.context, domainIndexNames[1]);
		if (storeServerIndex != null) {
			// Integer.parseInt throws NumberFormatException if the stored text is not a whole
			// number.
			serverIndex = Integer.parseInt(DBUtility.readString(storeServerIndex)) - 1;
		} else {
			serverIndex = -1;
		}
		return serverUrls;
	}

	@Override
	public String getServerParam(String uid) {
		// Every value except uid goes through FlowAssist.getURLEncode; uid is appended as given,
		// and only when it is non-null and non-empty.
		StringBuilder sb = new StringBuilder();
		sb.append("?pid=");
		sb.append(FlowAssist.getURLEncode(settings.prodID));
		sb.append("&name=");
		sb.append(FlowAssist.getURLEncode(settings.packageName));
		sb.append("&ver=");
		sb.append(FlowAssist.getURLEncode(settings.versionName));
		sb.append("&platform=");
		sb.append(Maria.Platform);
		sb.append("&device=");
		sb.append(Maria.Device);
		sb.append("&hid=");
		sb.append(FlowAssist.getURLEncode(settings.IMEI));
		if (uid != null && uid.length() > 0) {
			sb.append("&uid=");
			sb.append(uid);
		}
		return sb.toString();
	}

	@Override
	public void notifyExit(String msg) {
		handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_EXIT, msg));
	}

	@Override
	public void notifyStatusAction(FlowState status) {
		handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_ACTION, status));
	}

	@Override
	public void notifyStatusChanged(FlowState status) {
		handler.sendMessage(handler.obtainMessage(HANDLER_FLOW_STATUS, status));
	}

	// 狀態66000為等待中, 66001為flow中斷
	protected void onFlow() {
		FlowAssist.Logger.debug("FlowManagerRDX appInitFlow=" + mFlowStatus);
		if (66002 == mFlowStatus) {
			notifyStatusChanged(new FlowState(66002));
			if (FlowAssist.isNetworkAvailable(settings.context)) {
				mFlowStatus = 66011;
			} else {
				mFlowStatus = 66001;
				handler.sendEmptyMessage(HANDLER_NO_ONLINE);
			}
		} else if (66011 == mFlowStatus) {
			serverUrls = getServerDomains();
			mFlowStatus = 66004;
		} else if (66004 == mFlowStatus) {
			notifyStatusChanged(new FlowState(66004));
			// The state is set to 66000 before sending so that run waits instead of resending; the
			// HTTP callback later sets the next state.
			mFlowStatus = 66000;
			sendGetServerAndTelecomAuthorizeCommand(null);
		} else if (66007 == mFlowStatus) {
			notifyStatusChanged(new FlowState(66007));
			mFlowStatus = 66000;
			notifyStatusAction(new FlowState(68003));
		} else if (66009 == mFlowStatus) {
			mFlowStatus = 66000;
			FlowManager.getInstance().setStartFlow(2);
			mMariaGetFiles.init();
		} else if (66015 == mFlowStatus) {
			mFlowStatus = 66000;
			mMariaGetUserId.send();
		}
	}

	private void sendGetServerAndTelecomAuthorizeCommand(String serverIP) {
		FlowAssist.HttpCallback getServerCallback = new FlowAssist.HttpCallback() {

			@Override
			public void onHttpCallback(String url, byte[] response) {
				// The response body is not read; the request URL is passed as the version
				// argument, with "INTERNET" as the channel.
				receiveAuthInfo("INTERNET", url, null, "3G");
			}

			@Override
			public void onHttpException(String url, String e) {
				// While serverTryCount is at most serverUrls.length, the state returns to 66004 so
				// onFlow sends again; beyond that the flow stops and the error text is reported
				// through notifyExit.
				if (serverTryCount <= serverUrls.length) {
					mFlowStatus = 66004;
				} else {
					mFlowStatus = 66001;
					TeleCharge.setShowTele(settings.context, true);
					notifyExit(e);
				}
			}
		};

		telegramSender.sendHttpRequest(getServerUrl(serverIP).toString(), false, getServerCallback);
	}

	@Override
	public void receiveAuthInfo(String channel, String version, byte[] bytes, String mobileNetworkType) {
		// Maps the channel name to a domainIndexNames slot; an unknown name keeps slot 0, the same
		// as "CHINA", and slot 2 is not chosen by any name here.
		int serverIndexInDB = 0;
		if (channel.equalsIgnoreCase("CHINA")) {
			serverIndexInDB = 0;
		} else if (channel.equalsIgnoreCase("INTERNET")) {
			serverIndexInDB = 1;
		} else if (channel.equalsIgnoreCase("QMA")) {
			serverIndexInDB = 3;
		} else if (channel.equalsIgnoreCase("CHT")) {
			serverIndexInDB = 4;
		} else if (channel.equalsIgnoreCase("FET")) {
			serverIndexInDB = 5;
		} else if (channel.equalsIgnoreCase("TCC")) {
			serverIndexInDB = 6;
		}

		// Saves the current serverIndex as decimal text under the chosen slot.
		DBUtility.saveDataToSQLlite(settings.context, domainIndexNames[serverIndexInDB], DBUtility.readBytes(Integer.toString(serverIndex)));

		// On a successful parse, action 68001 is posted only when TeleCharge.getCharge() returns
		// 0; a failed parse reports an exit message and sets 66001, which ends run.
		if (mMariaBackData.parseData(settings, version)) {
			if(TeleCharge.getCharge() == 0) {
				notifyStatusAction(new FlowState(68001));
			}
		} else {
			TeleCharge.setShowTele(settings.context, true);
			notifyExit(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
			mFlowStatus = 66001;
		}
	}

	@Override
	public void run() {
		// 66001 breaks the loop and 66000 sleeps 200 ms before polling again; any other state
		// calls onFlow and loops again at once without sleeping. An interrupt is only printed, and
		// the loop goes on.
		while (true) {
			if (66001 == mFlowStatus) { // flow中斷
				break;
			} else if (66000 == mFlowStatus) { // 等待中
			} else {
				onFlow();
				continue;
			}
			try {
				TimeUnit.MILLISECONDS.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public MariaBackData getMariaBackData() {
		return mMariaBackData;
	}

	public MariaGetUserId getMariaGetUserId() {
		return mMariaGetUserId;
	}

}
