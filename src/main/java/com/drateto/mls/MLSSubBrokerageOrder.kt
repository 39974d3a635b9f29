/*
 * Extends the web order form with a getPersonalInfo command that fetches user data from the TP
 * server and hands it back to the page. The base notify first parses the command into the shared
 * table. This class then builds a request from the user group and device details and sends it
 * through PublishTelegram. The reply, or an error JSON built by sendErrorResult, reaches the page
 * function setBrokerInfo through callAppNotify, while a progress dialog stays up until the
 * callback or timeout dismisses it.
 */
package com.drateto.mls

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder
import com.drateto.network.ICallback
import com.drateto.network.TelegramData
import com.drateto.securities.`object`.ACCInfo
import com.drateto.securities.`object`.TPTelegram
import com.drateto.securities.`object`.UserGroup
import com.drateto.securities.utility.TPUtil
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.trade.account.TPParse
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.PhoneInfo
import com.drateto.variable.utility.CommonUtility

import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class MLSSubBrokerageOrder : SubBrokerageOrder() {

    private fun callAppNotify(callback: String, msg: String) {
        if (!TextUtils.isEmpty(callback)) {
            // Posting keeps evaluateJavascript on the WebView's own thread, whichever thread
            // delivers the message.
            webView.post {
                // escape the message so it stays inside the single-quoted JS string literal
                val escaped = msg.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                // Example: msg it's arrives at the callback as 'it\'s', so the page receives the
                // original text.
                webView.evaluateJavascript("javascript:$callback('$escaped')",null)
            }
        }else{
            // Without a callback name there is no page function to call, so the message is shown
            // in a toast instead.
            Toast.makeText(getActivity(),"Empty javascript callback , can't pass message "+msg,Toast.LENGTH_SHORT).show()
        }
    }
    private fun callAppNotifyLoadUrl(callback: String, msg: String) {
        webView.loadUrl("javascript:$callback('$msg')")
    }
    private fun sendCommand(command: String, server: String, jsCallback:String) {
        // Only "TP" matches, case-insensitively ("tp" works); any other server type sends nothing
        // and shows no dialog.
        val serverType = server.toUpperCase()
        if (serverType == "TP") {
            if(!function.isProgressDialogShowing()){
                function.showProgressDialog();
            }
            PublishTelegram.getInstance()
                .send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), command,
                    object : ICallback {
                        override fun callback(tele: TelegramData) {
                            if (tele.isSuccess) {
                                val pTeleData = TPParse.parseTelegram(activity, tele)
                                val userinfo = ACCInfo.getInstance()
                                // A mismatch counts only when both check codes are non-empty; it
                                // clears the stored code, shows the check-code error dialog and
                                // returns without notifying the page.
                                if (!TextUtils.isEmpty(pTeleData.checkCode) && !TextUtils.isEmpty(userinfo.ServerCHKCODE) && pTeleData.checkCode != userinfo.ServerCHKCODE) {
                                    userinfo.ServerCHKCODE = ""

                                    function.dismissProgressDialog()
                                    TPUtil.ShowCheckCodeErrorDialog(activity)
                                    return
                                }
                                val result = pTeleData.jsonUserInfo
                                var result2 = result.trim()
                                // Removes every U+FEFF byte-order mark, including any inside the
                                // text, before the result is passed to the page.
                                if (result2.startsWith("\uFEFF")) {
                                    result2 = result2.replace("\uFEFF", "")
                                }
                                callAppNotify(jsCallback, result2)
                            } else {
                                // Error text is "peterCode.gatewayCode:message"; for peterCode 5,
                                // gatewayCode 3 and message x the page gets desc "5.3:x" with code
                                // A101.
                                val error =  tele.peterCode.toString()+"."+tele.gatewayCode
                                sendErrorResult("A101" , "$error:${tele.message}" , jsCallback)
                            }
                            // Reached on both success and failure; only the check-code mismatch
                            // dismisses earlier and returns.
                            function.dismissProgressDialog()
                        }

                        // Timeouts report the same A101 code as failed sends, with a fixed
                        // message.
                        override fun callbackTimeout() {
                            val peterCode = "A101"
                            val msg = "電文傳送逾時"
                            sendErrorResult(peterCode, msg, jsCallback)
                            function.dismissProgressDialog()
                        }
                    })
        }
    }

    /**
     * Builds {"cmd":"sendto","code":...,"desc":...,"data":""} for the named callback; a null code
     * or desc is left out because JSONObject.put with null removes the key.
     */
    protected fun sendErrorResult(code: String?, desc: String?, callback: String?){
        val jsonData = JSONObject()
        try {
            jsonData.put("cmd","sendto")
            jsonData.put("code",code)
            jsonData.put("desc",desc)
            jsonData.put("data","")
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        val data = jsonData.toString()
        callAppNotify(callback!!,data)
    }
    @JavascriptInterface
    override fun notify(command:String?) {
        // The base call must run first: it parses the command into table and handles back and
        // openNewPage, so the cmd read here is the freshly parsed one.
        super.notify(command)
        val cmd = table.getString("cmd", "")
        if(cmd == "getPersonalInfo") {
            // Launched on the main-thread lifecycle scope because JavaScript calls notify on a
            // background thread; the reply is sent to the page's setBrokerInfo function.
            viewLifecycleOwner.lifecycleScope.launch {
                val mapUserInfo = UserGroup.getInstance().mapUserInfo
                val info: String = TPTelegram.getUserInfo(mapUserInfo, PhoneInfo.imei, CommonUtility.getMargin(), CommonInfo.getSN())
                sendCommand(info,"TP","setBrokerInfo")
            }
        }
    }
}
