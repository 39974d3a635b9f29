package com.drateto.network;

/**
 * Receives what a socket reads (one package each) and its connection changes.
 */
public interface ISocketListener {
    public void onContent(DratetoPackage dratetoPackage);

    public void onNetworkStatusChanged(DratetoSocket socket);
}
