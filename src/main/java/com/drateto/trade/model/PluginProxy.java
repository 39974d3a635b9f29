package com.drateto.trade.model;

/**
 * A fragment that stands in for a login plugin: TPLibAdapter hands the login telegram to it
 * when the "CustomTpLogin" plugin is on; the result tells whether it was sent.
 */
public interface PluginProxy {

    boolean sendLoginTelegram();
}
