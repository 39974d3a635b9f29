package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.google.gson.Gson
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
     * Values are inserted unencoded; a null field becomes the text "null" through String.format.
     */
    val API = "public/v1/logininfo?pid=%s&uid=%s&org=%s&hid=%s&exgs=%s"

    fun send(request: Request, callback: IHttpCallback?) {
        val p = DratetoHttpParams()
        p.method = "GET"
        p.C2SDataType = 1
        p.S2CDataType = 2

        // Argument order must follow the template: pid, uid, org, hid, exgs.
        val api = String.format(API, request.pid, request.uid, request.org, request.hid, request.exgs)
        sendHttp(p, api, callback)
    }
}
