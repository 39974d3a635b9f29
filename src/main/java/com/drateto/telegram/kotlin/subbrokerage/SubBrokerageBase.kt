package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.drateto.finance.sqlite.util.SharePreferenceManager
import com.drateto.network.HttpData
import com.drateto.network.IHttpCallback
import com.drateto.network.Logger
import com.drateto.network.DratetoHttp
import com.drateto.network.DratetoHttpParams
import kotlin.random.Random

open class SubBrokerageBase(context: Context) {
    companion object {
        /**
         * Server list shared by all instances, loaded from the comma-separated "qac" preference.
         */
        var url: List<String>? = null
    }
    var context: Context
    private val SEND_TIME_INTERVEL: Long = 3000
    var lastSendTime: Long = 0
    var tryCount: Int
    private var firstSendIndex: Int = -1
    private var nowSendIndex: Int = -1

    init {
        this.context = context;
        tryCount = 3
    }

    fun initUrl() {
        val sharePreferenceManager = SharePreferenceManager(context)
        sharePreferenceManager.loadPreference()

        if (sharePreferenceManager.contains("qac")) {
            val broUrl = sharePreferenceManager.getString("qac", "")
            url = broUrl.split(",")

        }

    }

    fun sendHttp(params: DratetoHttpParams, api: String, callback: IHttpCallback?) {
        if (url == null) {
            initUrl()

            // Without a stored "qac" entry nothing is sent and the callback is never called.
            if (url == null) {
                return
            }
        }

        // Start from a random server on the first attempt
        if (firstSendIndex == -1) {
            firstSendIndex = Random.nextInt(0, url!!.size)
            nowSendIndex = firstSendIndex
        }

        // Each request URL is the chosen server base followed by the api path.
        params.url = url!![nowSendIndex] + api

        val dratetoHttp = DratetoHttp()

        params.connectTimeout = 5000
        params.callback = object : IHttpCallback {
            override fun callback(data: HttpData?) {
                // A success resets the start index, so the next request picks a new random server.
                firstSendIndex = -1

                Logger.L("(${data?.code})${data?.data}")

                callback?.callback(data)

            }

            override fun exception(code: Int, message: String?) {
                // Wait out the send interval before retrying
                while (System.currentTimeMillis() - lastSendTime < SEND_TIME_INTERVEL);

                nowSendIndex += 1

                if (nowSendIndex > url!!.size) {
                    nowSendIndex = 0
                }

                // Once the rotation returns to the first server tried, the failure goes to the
                // caller and both indexes reset.
                if (nowSendIndex == firstSendIndex) {
                    firstSendIndex = -1
                    nowSendIndex = -1

                    callback?.exception(code, message)
                } else {
                    Thread {
                        dratetoHttp.send(params)
                    }.start()
                }
            }

        }

        Thread {
            dratetoHttp.send(params)
        }.start()

        // Retries wait until 3000 ms after this moment.
        lastSendTime = System.currentTimeMillis()
    }

}
