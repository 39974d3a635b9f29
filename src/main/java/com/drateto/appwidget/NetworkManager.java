/*
 * Builds and sends HTTP requests through one shared DratetoHttp that runs on its own thread.
 * getInstance lazily creates the singleton and starts that thread. send normalizes the host and
 * path in the params, can append signed authorization parameters from addAuthorizedParam, picks
 * the protocol, and writes the params to the DratetoHttp.
 */
package com.drateto.appwidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NetworkManager {
    public static final String GET = "GET";
    public static final String POST   = "POST";
    private DratetoHttp http;

    private static volatile NetworkManager instance;

    private NetworkManager() {

    }

    /**
     * The first call creates the singleton and starts one thread running its DratetoHttp. Later
     * calls return the same instance.
     */
    public static NetworkManager getInstance() {
        if( instance == null ) {
            synchronized (NetworkManager.class) {
                if( instance  == null ) {
                    // The new object is assigned to the volatile field only after its thread
                    // starts, so no caller sees an instance without a running http.
                    NetworkManager created = new NetworkManager();
                    created.http = new DratetoHttp();
                    Thread t = new Thread(created.http);
                    t.start();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * 在 url 後面附加驗證參數
     * @param url 位址
     * @return 新的 url
     */
    public String addAuthorizedParam(String url) {

        try {
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            // The seed joins the minute and second digits (characters 10 to 13 of the
            // yyyyMMddHHmmss timestamp) with a fixed suffix.
            String seed = timestamp.substring(10,14) + "MTco";
            String sdx = WidgetHelper.encrypt(timestamp + "MTKEASY" + "com.drateto.easy", seed, true);

            // Every parameter starts with '&', so url should already carry a query part. Any
            // exception returns url unchanged.
            return new StringBuffer(url)
                    .append("&timestamp=").append(timestamp).append("&")
                    .append("product=").append("MTKEASY").append("&")
                    .append("SN=").append("com.drateto.easy").append("&")
                    .append("SDX=").append(sdx).append("&")
                    .append("SMX=").append("TWSEDA").append("&")
                    .append("KEY=").append("YOUR_API_KEY")
                    .toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 傳送網路請求
     *
     * @param param 請求參數
     * @param isAuthorized 是否需要加上驗證參數
     */
    public String send( DratetoHttpParams param, boolean isAuthorized ) {
        // 將網址的斜線正規化
        if (param.ip != null && param.ip.charAt(param.ip.length()-1) != '/') {
            param.ip = param.ip + "/";
        }

        if(param.api != null && param.api.charAt(0)=='/') {
            // For example, "/q" becomes "q", so joining ip and api gives a single slash. A
            // non-null api must be non-empty.
            param.api = param.api.substring(1, param.api.length());
        }

        if(isAuthorized) {
            // param is changed in place, so sending the same object again with isAuthorized
            // appends the parameters a second time.
            param.api = addAuthorizedParam(param.api);
        }

        // 傳送
        String s = "";
        if (param.ip != null && param.ip.indexOf("https://") > -1) {
            param.protocol = 2;
        } else {
            param.protocol = 1;
        }

        http.write(param);

        // Always returns the empty string; the request is only handed to http.write.
        return s;
    }
}
