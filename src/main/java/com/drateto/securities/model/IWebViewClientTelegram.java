package com.drateto.securities.model;

/**
 * The web page client a telegram (eDDA, scan) was sent for; handed back with its command.
 */
public interface IWebViewClientTelegram {
}
