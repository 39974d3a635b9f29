package com.drateto.network;

/**
 * Receives the pushes of the quote push servers (NetworkManager.processContent and
 * processRDXContent): text messages ("MSG") and stock alarms (raw push records).
 */
public interface IObserver {
    public void pushMessage(String serverName, String message);

    public void pushAlarm(String serverName, String idCode, byte[] data);
}
