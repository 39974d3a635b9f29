package com.drateto.loginflow;

/**
 * Receives the progress of the login flow (FlowManager): status changes (66002 ... and the file
 * progress 1/3/5), actions the screen must take (68000 ...), and the end of the flow with its
 * message.
 */
public interface OnFlowStatusListener {
	public void onFlowStatusChanged(FlowState state);

	public void onFlowStatusAction(FlowState state);

	public void onFlowNotifyExit(String message);
}
