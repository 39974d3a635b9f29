/*
 * Bridges a web page to native signing: a JSON action comes in from the page, and for the
 * twcaSignature action the code checks that a certificate exists for the given ID, signs the text
 * and hands a result JSON to the callback. State lives in static fields shared by every instance.
 * setContext stores the Activity used for the certificate calls, and each bridge call stores the
 * WebView that handleMessage later loads URLs into. So setContext should run before a signing
 * call, and a LOAD_URL message needs a prior bridge call. Exceptions outside the inner catches are
 * rethrown unchecked to the caller.
 */
package com.drateto.mls.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.SignCAException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HostJsScope {
     /**
      * Message codes read from msg.what in handleMessage: LOAD_URL is 0 and SHOW_TOAST is 1.
      */
     private static final int LOAD_URL = 0;
     private static final int SHOW_TOAST = LOAD_URL + 1;
     private static HostJsScope instance;
     /**
      * Static, so the Activity given to any instance's setContext is the one every signing call
      * uses; it is null until setContext runs.
      */
     static Activity activity;
     private static WebView webView;
     private static Handler handler;

     /**
      * Lazily creates the single instance; synchronized so concurrent first calls share one
      * object.
      */
     public static synchronized HostJsScope getInstance() {
          if (instance == null) {
               instance = new HostJsScope();
          }
          return instance;
     }

     public static void sendActionToNative(WebView wv, JSONObject actionObj) {

     }

     /**
      * Reads actionObj.param as a JSON string holding action and data; only the twcaSignature
      * action does anything, and other actions return without calling the callback. A missing
      * param, action or data key throws a JSONException that is rethrown unchecked.
      */
     @JavascriptInterface
     public static void sendActionToNativeWithCallback(WebView wv, JSONObject actionObj, final MLSJsCallback callback) {
          Log.d("HostJsScope", "sendActionToNativeWithCallback actionObj " + actionObj.toString());
          String param = null;
          String action = null;
          String data = null;

          JSONObject jsonParam = null;
          try {
               param = actionObj.getString("param");
               jsonParam = new JSONObject(param);
               action = jsonParam.getString("action");
               data = jsonParam.getString("data");

               // Kept so handleMessage can later load URLs into the page that made this call.
               webView = wv;

               if(action.equals("twcaSignature")){
                    JSONObject signJsonReturned =new JSONObject();
                    String prodid = ACCInfo.getInstance().getTPProdID();
                    String resultCode = "";
                    String resultMessage = "";
                    String signedPKCS1 = "";
                    // data is read as an object here; seqno, idno, tosign and method each default
                    // to an empty string when absent.
                    if(jsonParam.has("data")){
                         JSONObject datajson = jsonParam.getJSONObject("data");
                         String seqno ="";
                         String indo ="";
                         String tosign ="";
                         String method ="";
                         boolean cert = false;

                         if(datajson.has("seqno")){
                              seqno =datajson.getString("seqno");
                         }

                         if(datajson.has("idno")){
                              indo =datajson.getString("idno");
                         }
                         if(datajson.has("tosign")){
                              tosign =datajson.getString("tosign");
                         }

                         if(datajson.has("method")){
                              method =datajson.getString("method");
                         }


                         if(datajson.has("idno")) {
                              indo = datajson.getString("idno");
                         }
                         if(datajson.has("tosign")) {
                              tosign = datajson.getString("tosign");
                         }
                         // Set on the shared ACCInfo instance before the certificate check and
                         // signing, and not reset in this method.
                         ACCInfo.getInstance().isCGIgnoreBase64 = true;
                         //檢查憑證
                         try {
                              // A SignCAException is only logged: if the check throws, cert stays
                              // false, and if signing throws, signedPKCS1 stays empty, which
                              // steers the result codes below.
                              cert = DB_Utility.checkCertSerialExit(activity, prodid,indo);
                              if(cert && !TextUtils.isEmpty(tosign) ){
                                   //簽章
                                   if(!TextUtils.isEmpty(method) && TextUtils.equals(method, "P7")){//判斷是否p7
                                        signedPKCS1 = CertificateUtility.signIn(activity, prodid, indo, tosign, true);

                                   }else{
                                        signedPKCS1 = CertificateUtility.signIn(activity, prodid, indo, tosign, false);
                                   }
                              }
                         } catch (SignCAException e) {
                              e.printStackTrace();
                         }
                         // Codes are chosen in order: empty tosign gives 32773 even if a
                         // certificate exists, then no certificate gives 9999, then an empty
                         // signature gives 32772, and only a non-empty signature gives 0000.
                         if(TextUtils.isEmpty(tosign)){
                              resultCode  = "32773";
                              resultMessage  = "沒有簽章資料";
                         }else{
                              if(cert){
                                   if(!TextUtils.isEmpty(signedPKCS1)){
                                        resultCode = "0000";
                                        resultMessage = "簽章成功";
                                   }else{
                                        resultCode = "32772";
                                        resultMessage = "簽章失敗";
                                   }
                              }else{
                                   resultCode = "9999";
                                   resultMessage= "找不到憑證資料，請確認是否已申請憑證";
                              }
                         }


                         try {
                              signJsonReturned.put("seqno", seqno);
                              signJsonReturned.put("code", resultCode);
                              signJsonReturned.put("desc",resultMessage );
                              signJsonReturned.put("signed", signedPKCS1);
                              // base64 holds the UTF-8 bytes of arg= followed by tosign, so tosign
                              // abc encodes the text arg=abc; method is always reported as P7
                              // whichever method was requested.
                              StringBuilder sb = new StringBuilder();
                              sb.append("arg=");
                              sb.append(tosign);
                              byte[] bytePlainText = EncodingUtils.getBytes(sb.toString(), "UTF-8");
                              signJsonReturned.put("base64", new Base64().encode(bytePlainText));
                              signJsonReturned.put("method", "P7");
                              signJsonReturned.put("sn", CertificateUtility.getCertSerial(activity, ACCInfo.getInstance().getTPProdID(), indo));

                         } catch (JSONException e) {
                              e.printStackTrace();
                         }

                         callback.apply(signJsonReturned);

                    }
               }

          }catch (Exception e){
               // sneakyThrow throws by itself; the throw here only tells the compiler that this
               // path ends.
               throw sneakyThrow(e);
          }

     }

     /**
      * Toasts on the stored Activity or loads a URL into the stored WebView; msg.obj must be a
      * String for both codes, and other what values are ignored.
      */
     public void handleMessage(Message msg) {
          switch (msg.what) {
               case SHOW_TOAST:
                    Toast.makeText(activity, "handle input = " + (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;
               case LOAD_URL:
                    String loadURL = (String) msg.obj;
                    webView.loadUrl(loadURL);
                    break;
          }
     }

     public void setContext(Activity con) {
          activity = con;
          // new Handler() binds to the calling thread's Looper, so setContext should be called on
          // a thread that has one, such as the main thread.
          handler = new Handler();
     }

     // Rethrows the given exception unchanged, including checked ones, without declaring it
     @SuppressWarnings("unchecked")
     private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
          throw (T) thrown;
     }

}
