package com.drateto.mls

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drateto.function.kernal.BaseActivity
import com.drateto.function.`object`.ActivityResultCallBack
import com.drateto.securities.`object`.UserDetailInfo
import com.drateto.securities.`object`.UserGroup
import com.drateto.securities.`object`.UserInfo
import com.drateto.securities.utility.Logger
import com.drateto.trade.view.DratetoChannel
import com.drateto.trade.view.DratetoWebViewExtImpl
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Channel screen whose web view builds its query string from the "Position" argument.
 */
class MLSWebClub : DratetoChannel() {
    private var mWebView: MLSwebViewExt? = null
    private var postion: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.actionBarSafe.hide()

        val args = requireArguments()

        // Position stays null when the argument is missing or empty, so getChannel returns null
        // and the default query string is used.
        if (args.containsKey("Position") && !TextUtils.isEmpty(args.getString("Position"))) {
            postion = args.getString("Position")
        }

        webView = MLSwebViewExt(mActivity)

        webView?.settings?.setAllowFileAccess(true)

        webView?.startPage(true)

        // Results reach the web view only with RESULT_OK; cancelled results are dropped here.
        BaseActivity.setActivityResultListener(object : ActivityResultCallBack {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {

                if (resultCode == Activity.RESULT_OK) {
                    webView?.onActivityResult(requestCode, resultCode, data)
                }
            }
        })

        return webView

    }

    inner class MLSwebViewExt(activity: Activity?) : DratetoWebViewExtImpl(activity) {

        private val portalPostData: String
            get() {
                val postStringBuf = StringBuilder()

                postStringBuf.append("?platform=").append(org)
                postStringBuf.append("&pid=").append(prodId)
                postStringBuf.append("&osver=").append(osVersion)
                postStringBuf.append("&hid=").append(hostId)
                postStringBuf.append("&appver=").append(version)
                postStringBuf.append("&storever=").append(appVersion)

                postStringBuf.append("&idno=").append(idNo)


                // Falls back to an empty UserDetailInfo when the first user has no accounts.
                var pud = UserDetailInfo()

                // Use the first account when the user has any
                if (UserGroup.getInstance().getUser(0).getAllAccountList().size != 0) {
                    pud = UserGroup.getInstance().getUser(0).getAllAccountList().get(0)
                }

                val bid: String = pud.bid
                val ac: String = pud.ac
                postStringBuf.append("&bid=").append(bid)
                postStringBuf.append("&acc=").append(ac)

                val extrasID = extra

                try {
                    // When extra is null, both pname and extra are written as empty values.
                    postStringBuf.append("&pname=").append(if (extrasID == null) "" else URLEncoder.encode(prodDesc, "UTF-8"))
                    postStringBuf.append("&extra=").append(if (extrasID == null) "" else URLEncoder.encode(extrasID, "UTF-8"))
                } catch (e: UnsupportedEncodingException) {

                }

                postStringBuf.append("&channel=").append("")

                val uinfo: UserInfo = UserGroup.getInstance().mapUserInfo

                // clientip is the only key appended conditionally; it is left out when no IP is
                // known.
                if (!TextUtils.isEmpty(uinfo.ip)) {
                    postStringBuf.append("&clientip=").append(uinfo.ip)
                }

                // The built string is stored through setHttpParameter, and the stored params are
                // what is returned.
                setHttpParameter(postStringBuf.toString())
                Logger.debug(this.params)

                return this.params
            }

        /**
         * Position "0", "1" and "2" map to the three portal channels; any other value gives null.
         */
        override fun getChannel(): String? {
            var channel: String? = null

            if (!TextUtils.isEmpty(postion)) {
                when (postion) {
                    "0" -> channel = "newcredit"
                    "1" -> channel = "extcredit"
                    "2" -> channel = "newforeign"
                }
            }

            return channel
        }

        // Portal channels get their own query string, all others the default one
        override fun buildQueryParams(): String {
            val parameters: String

            if ("newcredit" == channel || "extcredit" == channel || "newforeign" == channel) {
                parameters = portalPostData
            } else {
                parameters = super.buildQueryParams()
            }

            return parameters
        }


    }

}
