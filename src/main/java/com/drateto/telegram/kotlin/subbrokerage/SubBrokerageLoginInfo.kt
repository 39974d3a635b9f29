package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.google.gson.Gson
import java.net.URLEncoder
import com.drateto.network.IHttpCallback
import com.drateto.network.DratetoHttpParams

class SubBrokerageLoginInfo(context: Context): SubBrokerageBase(context) {
    class Response {
        var cid: String? = null
        var auth: String? = null
        var reason: String? = null
        var isprof: String? = null
        var exg: String? = null
    }

    class Request {
        lateinit var uid: String
        lateinit var pid: String
        var org: String? = null
        var hid: String? = null
        var exgs: String? = null
    }

    companion object {
        /**
         * Expects a JSON array of responses; a single object or malformed text makes Gson throw.
         */
        fun parser(data: String): List<Response> {
            val gson = Gson()
            return gson.fromJson(data, Array<Response>::class.java).toList()
        }
    }

    /**
     * Values are URL-encoded before insertion; a null field is sent as an empty value.
     */
    val API = "public/v1/logininfo?pid=%s&uid=%s&org=%s&hid=%s&exgs=%s"

    private fun enc(value: String?): String {
        return if (value == null) "" else URLEncoder.encode(value, "UTF-8")
    }

    fun send(request: Request, callback: IHttpCallback?) {
        val p = DratetoHttpParams()
        p.method = "GET"
        p.C2SDataType = 1
        p.S2CDataType = 2

        // Argument order must follow the template: pid, uid, org, hid, exgs.
        val api = String.format(API, enc(request.pid), enc(request.uid), enc(request.org), enc(request.hid), enc(request.exgs))
        sendHttp(p, api, callback)
    }
}
