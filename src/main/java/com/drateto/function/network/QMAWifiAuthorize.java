package com.drateto.function.network;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The JavaScript object of the QMA Wi-Fi login page (DratetoPopwindow.getQmaWifiLogin): the page
 * calls callback(result) when the authorization is done, and the result goes to the listener on
 * the main thread.
 */
public class QMAWifiAuthorize {

    /** Gives the page's address and takes the authorization result. */
    public interface IDataTransferListener {
        void callback(String str);

        String getUrl();
    }

    private final IDataTransferListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public QMAWifiAuthorize(IDataTransferListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void callback(final String str) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.callback(str);
            }
        });
    }
}
