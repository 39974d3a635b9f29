package com.drateto.network;

/**
 * Receives the connection status changes that NetworkManager reports (NetworkStatus codes).
 */
public interface INetworkListener {
    public void onNetworkStatusChanged(NetworkStatus status);
}
