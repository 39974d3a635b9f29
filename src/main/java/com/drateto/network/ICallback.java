package com.drateto.network;

/**
 * Receives the reply to one request sent through NetworkManager.write(Command): callback gets the
 * parsed reply, callbackTimeout is called when no reply came within the socket's read timeout
 * (only for Command.FRONT_RUN requests).
 */
public interface ICallback {
    public void callback(TelegramData telegramData);

    public void callbackTimeout();
}
