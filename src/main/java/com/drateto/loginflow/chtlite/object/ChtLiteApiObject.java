package com.drateto.loginflow.chtlite.object;

/**
 * Result of a CHT Lite (HamiPass) request: success, the subscriber number and the message.
 */
public class ChtLiteApiObject {
	private boolean success;
	private String subNo;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getsubNo() {
		return subNo;
	}

	public void setsubNo(String subNo) {
		this.subNo = subNo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
