package com.drateto.network;

/**
 * Receives the sub-brokerage pushes (prefix "@" + product id) of the push servers.
 */
public interface IObserverV2 {
    public void pushMessage(String service, String serverName, String message);

    public void pushAlarm(String serverName, String idCode, byte[] data);
}
