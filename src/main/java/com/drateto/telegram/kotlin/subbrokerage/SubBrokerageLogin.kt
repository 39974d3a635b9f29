package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.google.gson.Gson
import com.drateto.finance.sqlite.util.IOUtility
import com.drateto.network.IHttpCallback
import com.drateto.network.Logger
import com.drateto.network.DratetoHttpParams

class SubBrokerageLogin(context: Context) : SubBrokerageBase(context) {
    companion object {
        /**
         * Expects a JSON array of responses; a single object or malformed text makes Gson throw.
         */
        fun parser(data: String): List<Response> {
            val gson = Gson()
            return gson.fromJson(data, Array<Response>::class.java).toList()
        }
    }

    class Response {
        var auth: String? = null
        var pushtks: List<String>? = null
        var reason: String? = null
        var cid: String? = null
        var exg: String? = null
        var isprof: String? = null
    }

    class Request {
        lateinit var uid: String
        lateinit var pid: String
        var org: String? = null
        var hid: String? = null
        var exgs: String? = null
    }

    val API = "public/v1/login"

    fun send(request: Request, callback: IHttpCallback?) {
        val gson = Gson()

        val p = DratetoHttpParams()
        p.method = "POST"
        p.C2SDataType = 1
        p.S2CDataType = 2

        // Gson leaves out null fields by default, so unset org, hid or exgs are not in the POST
        // body.
        val json = gson.toJson(request)
        Logger.L(json)
        p.body = IOUtility.readBytes(json)

        // The JSON body goes to a server picked by sendHttp, with its retry rotation.
        sendHttp(p, API, callback)
    }
}
