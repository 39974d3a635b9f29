package com.drateto.loginflow;

/**
 * Asks Maria for the user id of this device (GET Server + API_GetUserId + "?pid=&hid="; the reply
 * text is the id), keeps it in the file "uid" (sent as "m" with GetServer) and lets the flow go on
 * to the connection (66007).
 */
public class MariaGetUserId {

	public void send() {
		final FlowSettings settings = FlowManager.getInstance().getSettings();
		String url = Maria.Server + Maria.API_GetUserId
				+ "?pid=" + FlowAssist.getURLEncode(settings.prodID)
				+ "&hid=" + FlowAssist.getURLEncode(settings.IMEI);
		FlowManager.getInstance().getTelegramSender().sendHttpRequest(url, false, new FlowAssist.HttpCallback() {
			@Override
			public void onHttpCallback(String result, byte[] data) {
				if (result != null && result.trim().length() > 0) {
					DBUtility.saveFile(settings.context, "uid", DBUtility.readBytes(result.trim()));
				}
				FlowManager.getInstance().setFlowStatus(66007);
			}

			@Override
			public void onHttpException(String code, String message) {
				FlowManager.getInstance().setFlowStatus(66001);
				FlowManager.getInstance().notifyExit(message);
			}
		});
	}
}
