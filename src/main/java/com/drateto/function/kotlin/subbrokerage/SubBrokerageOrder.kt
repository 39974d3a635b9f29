/*
 * Hosts a web form inside a fragment and bridges it to the app. After the view is created, a base
 * URL is picked at random from a stored comma-separated list and the form path is loaded. Each
 * finished page load pushes nine URL-encoded device and account values into the page's
 * setPreFormData function. The page calls back through notify, whose parsed key/value pairs pile
 * up in the shared table bundle that subclasses read after calling the base method.
 */
package com.drateto.function.kotlin.subbrokerage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.lifecycleScope

import com.drateto.finance.sqlite.util.SharePreferenceManager
import com.drateto.function.BaseFragment
import com.drateto.function.R
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.PhoneInfo
import com.drateto.variable.`object`.trade.TradeImpl

import java.net.URLDecoder
import java.net.URLEncoder

import kotlin.random.Random

import kotlinx.coroutines.launch

open class SubBrokerageOrder : BaseFragment() {

    private lateinit var layout: View
    protected lateinit var webView: WebView
    /**
     * Keeps every key parsed by notify across calls; only "cmd" is cleared before each parse, so
     * values from earlier commands stay readable until overwritten.
     */
    protected val table = Bundle()

    fun goBack(){
        // With an empty back stack there is nothing to pop, so the fragment switches to the "Menu"
        // page instead, passing Back=false.
        if (parentFragmentManager.backStackEntryCount == 0) {
            val bundle = Bundle()
            bundle.putBoolean("Back", false)
            switchPage("Menu", bundle)
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    // for js call kotlin function
    @JavascriptInterface
    open fun notify(command:String?) {
        if (command != null) {
            // Clearing "cmd" first stops a command string without a cmd key from re-running the
            // previous command.
            table.remove("cmd")
            val arr = command.split("&")
            for (s in arr) {
                // Each pair splits on '='; a bare key stores "", and for a value containing '='
                // only the text before its next '=' is stored. Example:
                // "cmd=openNewPage&url=a%2Fb" yields cmd="openNewPage" and url="a%2Fb".
                val keyValue = s.split("=")
                if (keyValue.size > 1) {
                    table.putString(keyValue[0], keyValue[1])
                } else {
                    table.putString(keyValue[0], "")
                }
            }
            val cmd = table.getString("cmd", "")
            if(cmd == "back") {
                // Methods called from JavaScript run on a WebView background thread, so navigation
                // and activity work is launched on the view lifecycle scope, which dispatches to
                // the main thread.
                viewLifecycleOwner.lifecycleScope.launch {
                    goBack()
                }
            } else if(cmd == "openNewPage") {
                viewLifecycleOwner.lifecycleScope.launch {
                    // The url value arrives percent-encoded, so it is decoded before parsing; for
                    // the example above the intent views "a/b".
                    val uri = Uri.parse(URLDecoder.decode(table.getString("url")))
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    activity.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        layout = LayoutInflater.from(activity).inflate(R.layout.fragment_sub_brokerage_order, container, false);
        webView = layout.findViewById(R.id.webView)!!
        // Exposes this fragment's @JavascriptInterface methods to page scripts as the object
        // "external".
        webView.addJavascriptInterface(this, "external")

        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val ACCName = TradeImpl.account.getAccountName(2)
                var hasTradeAcc = "N"
                if (TradeImpl.account.hasAccount(2)) {
                    hasTradeAcc = "Y"
                }
                // Each argument is URL-encoded, which turns quotes into %27 and spaces into '+',
                // so no value can close its single-quoted JavaScript literal; a missing account
                // name becomes an empty argument.
                val js = String.format(
                    "'%s','%s','%s','%s','%s','%s','%s','%s','%s'",
                    URLEncoder.encode(CommonInfo.prodID),
                    URLEncoder.encode(CommonInfo.uniqueID),
                    URLEncoder.encode(ACCName ?: ""),
                    URLEncoder.encode(PhoneInfo.imei),
                    URLEncoder.encode("GPHONE"),
                    URLEncoder.encode(Build.VERSION.SDK_INT.toString()),
                    URLEncoder.encode(PhoneInfo.model),
                    URLEncoder.encode(hasTradeAcc),
                    URLEncoder.encode(
                        config
                            .getString(
                                "wvprops",
                                ""
                            )
                    )
                )
                // Runs after every page finish, including navigations inside the WebView, so the
                // page receives the values again each time.
                view?.loadUrl("javascript:setPreFormData($js)")
            }
        }
        function.setBottomMenuEnable(false)

        return layout
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pref: SharePreferenceManager = SharePreferenceManager(
            context
        )
        pref.loadPreference()
        // Nothing is loaded when "qac" is absent; otherwise each view creation picks one
        // comma-separated base URL at random. Example: "x/,y/" gives two entries, and drawing
        // index 1 loads "y/public/v1/uss/form". Entries must end with '/' because the path is
        // appended directly.
        if (pref.contains("qac")) {
            val qac = pref.getString("qac", "")
            val uris = qac.split(",")
            if (uris.isNotEmpty()) {
                val randomInt = Random.nextInt(0, uris.size)
                webView.loadUrl("${uris[randomInt]}public/v1/uss/form")
            }
        }
    }
    override fun softKeyBoardLockScreen(): Boolean {
        return false
    }

}
