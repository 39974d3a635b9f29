package com.drateto.securities.widget;

import java.util.LinkedHashMap;

/**
 * What a web page may ask of the app through DratetoWebViewExt.JavaScriptListener ("cmd" of the
 * page's JSON); each answer goes back to the page's callback function.
 */
public interface JsNotifyInterface {
    boolean onJavascriptInterfaceCall(String param);

    void onJsError(String code, String message, boolean showDialog);

    void dratetoLibGetId(String param, String code, String desc, String userId, String callback);

    void dratetoLibSign(String param, String code, String desc, String toSign, boolean isBatch, String callback);

    void dratetoLibSendTo(String param, String data, String server, String callback);

    void dratetoLibAlert(String param, String text, String html);

    void dratetoLibFilter(String param, String filter, String callback);

    void dratetoLibGetProps(String param, String props, String callback);

    void dratetoLibResetfilter(String param, String callback);

    void dratetoLibReload();

    void dratetoLibInitial();

    void dratetoLibInitial(String channel);

    void dratetoLibClose();

    void dratetoLibGoto(String param, String page, String callback);

    void dratetoLibDateTime(String param, String type, String callback);

    void dratetoLibGetCookies(String param, String domain, String callback);

    void dratetoLibWriteFile(String param, String fileName, String data, String callback);

    void dratetoLibReadFile(String param, String fileName, String callback);

    void dratetoCamera(String param, int maxWidth, String orient, String callback);

    void dratetoGetCAInfo(String param, String targetId, String callback);

    void dratetoLibGetOrderId(String param, String callback);

    void dratetoLibReportNotify(String param, String json, String callback);

    void dratetoLibFocus(String param, String state, String callback);

    void dratetoLibReportShowIcon(String param, String order, String orderColor, String deal, String dealColor,
                                  String show, String callback);

    void dratetoLibReportShowDialog(String param, String show, String callback);

    void dratetoLibError(String param, String script, String callback);

    String getFilterData();

    LinkedHashMap<String, String> getFilterResult();

    boolean isResetFilter();

    void setFilterResetData(String[] data);

    void setFilterResult(LinkedHashMap<String, String> result);
}
