package com.drateto.network;

import java.util.Hashtable;

/**
 * Receives the pushes of the TP (broker) servers: ServerName, SecuritiesID, ID and MSG.
 */
public interface IReceiver {
    public void onMessage(Hashtable<String, String> table);
}
