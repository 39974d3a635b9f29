/*
 * Tracks each exchange's real-time quote authorization for the US, HK and CN sub-brokerage servers
 * and turns it into UI state, quote-market settings and push registrations. A login request and a
 * later login-info request are sent from viewModelScope. Their callbacks parse per-exchange
 * entries, post reasons and dialog messages to LiveData, update CommonInfo and switch the US
 * connection mode through changeType. Push tokens from the login reply are kept in token, and
 * subBrokerageTable flags which push servers (USP, HKP, SSP) are already registered, so each
 * registers once per connection. NetworkManager drives pushMessage and onNetworkStatusChanged,
 * with the observer and listener attached in init and detached in onCleared.
 */
package com.drateto.function.kotlin.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.drateto.finance.sqlite.util.SharePreferenceManager
import com.drateto.function.kotlin.utility.Hash
import com.drateto.network.HttpData
import com.drateto.network.IHttpCallback
import com.drateto.network.INetworkListener
import com.drateto.network.IObserverV2
import com.drateto.network.Logger
import com.drateto.network.NetworkManager
import com.drateto.network.NetworkStatus
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageLogin
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageLoginInfo
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager
import com.drateto.telegram.kotlin.subbrokerage.SubBrokeragePushResponse
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.PhoneInfo

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The SavedStateHandle backs the LiveData fields below by key. IObserverV2 supplies pushAlarm and
 * pushMessage, and INetworkListener supplies onNetworkStatusChanged.
 */
class MainViewModel constructor(
        application: Application,
        private val state: SavedStateHandle
) : AndroidViewModel(application), IObserverV2, INetworkListener {

    /**
     * Kept so the login callback can build a SharePreferenceManager outside any Activity.
     */
    private val context = application

    //推播Table
    var subBrokerageTable: Bundle? = null

    /**
     * Maps an exchange server name (response.exg) to its comma-joined push tokens. It stays null
     * until a login reply carries pushtks, and onNetworkStatusChanged reads it to register again
     * after a reconnect.
     */
    var token: Bundle? = null

    //上次檢查時間
    var subBrokerageTimeStamp: MutableLiveData<String>? = state.getLiveData("SubBrokerageTimeStamp")
    /**
     * Restored from the saved-state key "SubBrokerageToken". Each time a token is added, the login
     * callback posts the same Bundle instance as token, and saveState writes it back.
     */
    var subBrokerageToken: MutableLiveData<Bundle>? = state.getLiveData("SubBrokerageToken")
    var status = 0
    /**
     * Each non-ready entry from a login reply, a login-info reply or a push overwrites this, so
     * only the most recent reason is kept.
     */
    var subBrokerageReason: MutableLiveData<String> = state.getLiveData("SubBrokerageReason")
    /**
     * One-shot flag that lets only the first successful login reply in this ViewModel schedule the
     * delayed login-info check.
     */
    var subBrokerageAgainCheck: MutableLiveData<Boolean> = state.getLiveData("SubBrokerageAgainCheck")
    /**
     * Not saved in state. checkAndShowMessage fills it with a Bundle holding "Message" and
     * "MarketType".
     */
    val dialogMessage: MutableLiveData<Bundle> = MutableLiveData()

    init {
        // Reset on every creation so a restored true cannot block the follow-up check. postValue
        // applies the value later on the main thread.
        subBrokerageAgainCheck.postValue(false)
        val networkManager = NetworkManager.getInstance()
        // The observer is added only when it is not already there. The listener is keyed by
        // this.toString(), the same key onCleared removes.
        if (!networkManager.hasObserverV2(this)) {
            networkManager.addObserverV2(this)
        }
        networkManager.appendNetworkListener(this.toString(), this)
    }

    /**
     * Maps the auth code to a US mode: "R" gives "1", "N" gives "0", and anything else, including
     * null, gives "2". Only productType "NYSE" acts on it. For example, ("NYSE","R") reconnects
     * the US server with "1" and the old USType, then stores "1". Any other product only makes
     * sure subBrokerageTable exists.
     */
    fun changeType(productType: String?, connectionType: String?) {
        if (subBrokerageTable == null) {
            subBrokerageTable = Bundle()
        }
        val status = when (connectionType) {
            "R" -> "1"
            "N" -> "0"
            else -> "2"
        }
        if (productType == "NYSE") {
            // reConnect receives both the new status and the previous CommonInfo.USType. USType is
            // overwritten only afterwards, so swapping these two steps would pass the new value
            // twice.
            SubBrokerageManager.reConnect(
                SubBrokerageManager.ServerType.US,
                status,
                CommonInfo.USType
            )
            CommonInfo.USType = status
        }
    }

    /**
     * Does nothing but log when CommonInfo.qac is null or empty. Each reply entry drives
     * first-time notices, the US mode, the stored reasons and push-token registration, and
     * connectFirst runs after the entries. Failures reach the empty exception callback, so nothing
     * is posted or retried.
     */
    fun checkSubBrokerageLogin() {
        if (CommonInfo.qac?.isNotEmpty() == true) {
            viewModelScope.launch {
                SubBrokerageLogin.Request().apply {
                    exgs = CommonInfo.qac
                    pid = CommonInfo.prodID
                    // uid and hid are SHA-1 hashes of the unique ID and the IMEI, built the same
                    // way as in checkSubBrokerageLoginInfo, so both requests identify the device
                    // identically.
                    uid = Hash.sha1(CommonInfo.uniqueID)
                    org = "GPHONE"
                    hid = Hash.sha1(PhoneInfo.imei)
                }.also {
                    SubBrokerageLogin(getApplication()).send(it, object : IHttpCallback {
                        override fun callback(httpData: HttpData?) {
                            // 當 code == 200 且第一次查詢時
                            // 延遲 25~35 秒後再查一次訂閱狀況
                            if (httpData?.code == 200 && subBrokerageAgainCheck.value == false) {
                                // true is posted before the delay is launched. The value == false
                                // test also excludes null, so only a reply that sees an explicit
                                // false schedules the check.
                                subBrokerageAgainCheck.postValue(true)
                                viewModelScope.launch {
                                    // A random pick of, say, 30 gives a delay of 30 * 1000 = 30000
                                    // ms. Because viewModelScope is used, clearing the ViewModel
                                    // cancels the wait. false keeps this follow-up from showing
                                    // dialogs.
                                    val delayTime = (25..35).random()
                                    delay(delayTime.toLong() * 1000)
                                    checkSubBrokerageLoginInfo(false)
                                }
                            }
                            // The 200 test above only gates the follow-up; parsing runs for every
                            // reply that reaches here.
                            httpData!!.data.let { data ->
                                SubBrokerageLogin.parser(data).forEach { response ->

                                    //檢查之前是否已提示過此交易所
                                    val sharePreferenceManager = SharePreferenceManager(context)
                                    // A preference key equal to the exchange name marks that its
                                    // not-ready notice was already shown.
                                    sharePreferenceManager.loadPreference()

                                    //如果抓到交易所狀態不是Ready
                                    if (response.auth != "R") {
                                        // Any auth other than "R", including null, counts as not
                                        // ready, and its reason is posted even when no dialog
                                        // follows.
                                        subBrokerageReason.postValue(response.reason)
                                        // The dialog appears only the first time an exchange is
                                        // seen not ready. The marker stays until a later reply
                                        // reports "R" and removes it, so a later lapse notifies
                                        // again.
                                        if (!sharePreferenceManager.contains(response.exg)) {
                                            sharePreferenceManager.putBoolean(
                                                response.exg,
                                                true
                                            )
                                            checkAndShowMessage(response.exg, response.reason)
                                        }
                                    }
                                    //狀態為Ready時，由於已經有開通，所以將之前放進preference的狀態拿掉
                                    else if (sharePreferenceManager.contains(response.exg)) {
                                        // Clearing the marker once the exchange is ready again
                                        // lets the next not-ready state show its dialog.
                                        sharePreferenceManager.remove(response.exg)
                                    }

                                    // 轉換美股方式
                                    changeType(response.cid, response.auth)
                                    // 儲存授權/到期理由
                                    if (CommonInfo.subBrokerageReason == null) {
                                        // The shared Bundle is created lazily. A null reason is
                                        // not written, so an earlier reason for that exchange
                                        // stays in place.
                                        CommonInfo.subBrokerageReason = Bundle()
                                    }
                                    response.reason?.let {
                                        CommonInfo.subBrokerageReason.putString(
                                            response.exg,
                                            it
                                        )
                                    }
                                    response.apply {
                                        if (pushtks != null) {
                                            if (token == null) {
                                                token = Bundle()
                                            }
                                            // Joins pushtks with commas, so ["a","b","c"] becomes
                                            // "a,b,c". An empty list yields an empty string, which
                                            // the isNotEmpty check skips.
                                            val tk = StringBuilder()
                                            for (i in pushtks!!.indices) {
                                                tk.append(pushtks!![i])
                                                if (i != pushtks!!.size - 1) {
                                                    tk.append(",")
                                                }
                                            }
                                            if (tk.isNotEmpty()) {
                                                // token is keyed by the exchange server name, while
                                                // registration flags use the push-server keys USP,
                                                // HKP and SSP.
                                                token!!.putString(response.exg, tk.toString())
                                                // The same mutable Bundle is posted every time, so
                                                // observers see all exchanges' tokens gathered so
                                                // far.
                                                subBrokerageToken?.postValue(token)
                                                val networkManager = NetworkManager.getInstance()
                                                // An exchange outside these three server names keeps
                                                // its token but registers nothing.
                                                when (response.exg) {
                                                    SubBrokerageManager.ServerType.US.serverName -> {
                                                        if (subBrokerageTable == null) {
                                                            subBrokerageTable = Bundle()
                                                        }
                                                        if (subBrokerageTable != null) {
                                                            // Registers only when USP is not yet flagged
                                                            // (getBoolean is false for a missing key) and that
                                                            // push server is connected. If it is not connected
                                                            // yet, onNetworkStatusChanged registers later from
                                                            // token when status 0 arrives.
                                                            if (!subBrokerageTable!!.getBoolean(
                                                                    "USP"
                                                                ) && networkManager.isConnect(
                                                                    "USP"
                                                                )
                                                            ) {
                                                                subBrokerageTable?.putBoolean(
                                                                    "USP",
                                                                    true
                                                                )
                                                                Logger.L("RegisterSubBrokerageUS:$tk")
                                                                PublishTelegram.getInstance()
                                                                    .registerSubBrokerage(
                                                                        "USP",
                                                                        tk.toString(),
                                                                        CommonInfo.prodID
                                                                    )
                                                            }
                                                        }
                                                    }
                                                    SubBrokerageManager.ServerType.HK.serverName -> {
                                                        if (subBrokerageTable == null) {
                                                            subBrokerageTable = Bundle()
                                                        }
                                                        if (subBrokerageTable != null) {
                                                            // Same rule as the US branch, applied to the HKP
                                                            // push server.
                                                            if (!subBrokerageTable!!.getBoolean(
                                                                    "HKP"
                                                                ) && networkManager.isConnect(
                                                                    "HKP"
                                                                )
                                                            ) {
                                                                subBrokerageTable?.putBoolean(
                                                                    "HKP",
                                                                    true
                                                                )
                                                                Logger.L("RegisterSubBrokerageHK:$tk")
                                                                PublishTelegram.getInstance()
                                                                    .registerSubBrokerage(
                                                                        "HKP",
                                                                        tk.toString(),
                                                                        CommonInfo.prodID
                                                                    )
                                                            }
                                                        }
                                                    }
                                                    SubBrokerageManager.ServerType.CN.serverName -> {
                                                        if (subBrokerageTable == null) {
                                                            subBrokerageTable = Bundle()
                                                        }
                                                        if (subBrokerageTable != null) {
                                                            // Same rule as the US branch, applied to the SSP
                                                            // push server.
                                                            if (!subBrokerageTable!!.getBoolean(
                                                                    "SSP"
                                                                ) && networkManager.isConnect(
                                                                    "SSP"
                                                                )
                                                            ) {
                                                                subBrokerageTable?.putBoolean(
                                                                    "SSP",
                                                                    true
                                                                )
                                                                Logger.L("RegisterSubBrokerageCN:$tk")
                                                                PublishTelegram.getInstance()
                                                                    .registerSubBrokerage(
                                                                        "SSP",
                                                                        tk.toString(),
                                                                        CommonInfo.prodID
                                                                    )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs after every reply that reaches this callback, including one
                            // whose parsed list is empty.
                            SubBrokerageManager.connectFirst()
                        }

                        // An error leaves subBrokerageAgainCheck untouched, so a later successful
                        // login can still schedule the follow-up.
                        override fun exception(code: Int, message: String?) {
                        }
                    })
                }
            }
        } else {
            Logger.L("NoQAC")
        }
    }

    // 取得交易所授權
    fun checkSubBrokerageLoginInfo(showMessage: Boolean) {
        // Rebuilds the quote market list. It starts from CommonInfo.originalMarket, adds each
        // exchange's market codes when its auth is "R" or "D", then hands the result to
        // CommonInfo.setMarket. showMessage only controls dialogs; reasons are posted either way.
        // Each entry also passes through changeType.
        viewModelScope.launch {
            SubBrokerageLoginInfo.Request().apply {
                exgs = CommonInfo.qac
                pid = CommonInfo.prodID // 不可為空值
                uid = Hash.sha1(CommonInfo.uniqueID) // 不可為空值
                org = "GPHONE"
                hid = Hash.sha1(PhoneInfo.imei)
            }.also {
                SubBrokerageLoginInfo(getApplication()).send(it, object : IHttpCallback {
                    override fun exception(code: Int, message: String?) {
                    }

                    override fun callback(httpData: HttpData?) {
                        httpData!!.data.let { data ->
                            val response = SubBrokerageLoginInfo.parser(data)
                            // 以原始市場為基礎的報價權限集合
                            val marketSet = HashSet<String>()
                            // Starting from the original markets on every call drops the codes of
                            // exchanges no longer "R" or "D".
                            for (market in CommonInfo.originalMarket) {
                                marketSet.add(market)
                            }
                            response.forEach { map ->
                                changeType(map.cid, map.auth)
                                // "D" grants the same quote markets as "R", but the check below
                                // still treats it as not ready, posting its reason and possibly
                                // showing a dialog.
                                if (map.auth == "R" || map.auth == "D") {
                                    // 新增報價權限
                                    if (map.exg == SubBrokerageManager.ServerType.US.serverName) {
                                        // The US exchange adds three codes and CN adds two. A
                                        // HashSet keeps each code once.
                                        if (!marketSet.contains("11")) {
                                            marketSet.add("11")
                                        }
                                        if (!marketSet.contains("12")) {
                                            marketSet.add("12")
                                        }
                                        if (!marketSet.contains("13")) {
                                            marketSet.add("13")
                                        }
                                    } else if (map.exg == SubBrokerageManager.ServerType.HK.serverName) {
                                        if (!marketSet.contains("09")) {
                                            marketSet.add("09")
                                        }
                                    } else if (map.exg == SubBrokerageManager.ServerType.CN.serverName) {
                                        if (!marketSet.contains("07")) {
                                            marketSet.add("07")
                                        }
                                        if (!marketSet.contains("08")) {
                                            marketSet.add("08")
                                        }
                                    }
                                }
                                // Only auth exactly "R" is exempt here, matching the login
                                // callback.
                                if (map.auth != "R") {
                                    subBrokerageReason.postValue(map.reason)
                                    if (showMessage) {
                                        checkAndShowMessage(map.exg, map.reason)
                                    }
                                }
                            }

                            // Joining and splitting turn the set into an array. HashSet order is
                            // not defined, so the array order can vary. For example, {"09","07"}
                            // becomes "09,07" and then ["09","07"]. An empty set gives "" and an
                            // array holding one empty string.
                            val iterator = marketSet.iterator()
                            val marketText = StringBuilder()
                            while (iterator.hasNext()) {
                                marketText.append(iterator.next())
                                if (iterator.hasNext()) {
                                    marketText.append(",")
                                }
                            }
                            val markets = marketText.split(",")
                            // arrayOfNulls produces the nullable String array that setMarket
                            // receives.
                            val marketArray = arrayOfNulls<String>(markets.size)
                            for (i in markets.indices) {
                                marketArray[i] = markets[i]
                            }

                            // 設定行情報價
                            CommonInfo.setMarket(marketArray)
                        }
                    }
                })
            }
        }
    }

    /**
     * Maps the exchange server name to its ServerType enum name and a Chinese market label, and
     * the reason to a message. Only "EXPIRED", "BAN" and "KICK" produce text. An unknown exchange
     * still builds the text with an empty label and an empty MarketType.
     */
    private fun checkAndShowMessage(exg: String?, reason: String?) {
        var msg = ""
        var market = ""
        var marketName = ""
        if (exg == SubBrokerageManager.ServerType.US.serverName) {
            market = SubBrokerageManager.ServerType.US.name
            marketName = "美股"
        } else if (exg == SubBrokerageManager.ServerType.HK.serverName) {
            market = SubBrokerageManager.ServerType.HK.name
            marketName = "港股"
        } else if (exg == SubBrokerageManager.ServerType.CN.serverName) {
            market = SubBrokerageManager.ServerType.CN.name
            marketName = "陸股"
        }

        reason?.let {
            when (reason) {
                "EXPIRED" -> msg =
                    "您的即時$marketName" + "報價觀看權限已過期，請重新申請。"
                "BAN" -> msg =
                    "您的即時$marketName" + "報價權限已失效, 詳情請洽券商。"
                "KICK" -> msg =
                    "非專業用戶僅能同時間登入單一裝置查看" + marketName + "即時報價，您已於其他裝置登入，此裝置將登出即時" + marketName + "報價權限。"
            }
        }
        // A null or unlisted reason leaves msg empty, so no dialog Bundle is posted.
        if (msg.isNotEmpty()) {
            Bundle().run {
                putString("Message", msg)
                putString("MarketType", market)
                dialogMessage.postValue(this)
            }
        }
    }

    /**
     * Alarm pushes are received but ignored.
     */
    override fun pushAlarm(serverName: String, idCode: String, b: ByteArray) {

    }

    /**
     * Only pushes on service "@" plus prodID are handled. The message is split on ";" and only
     * parts starting with "M=" are parsed. For example, "M=x;Z=y" parses just "x". Each such part
     * runs changeType first.
     */
    override fun pushMessage(service: String, serverName: String, message: String) {
        if (service == "@" + CommonInfo.prodID) {
            Logger.L("ReceiveSubBrokeragePush=$message")
            message.split(";").forEach { msg ->
                if (msg.startsWith("M=")) {
                    SubBrokeragePushResponse.parser(msg.replace("M=", "")).run {
                        changeType(cid, auth)
                        // Unlike the login reply, a push shows its dialog every time without the
                        // preference marker, and it writes the reason even when it is null.
                        if (auth != "R") {
                            subBrokerageReason.postValue(reason)
                            if (CommonInfo.subBrokerageReason == null) {
                                CommonInfo.subBrokerageReason = Bundle()
                            }
                            CommonInfo.subBrokerageReason.putString(
                                exg,
                                reason
                            )
                            checkAndShowMessage(exg, reason)
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches with the same observer check and listener key used in init, so later network events
     * stop reaching this instance.
     */
    override fun onCleared() {
        super.onCleared()
        NetworkManager.getInstance().also {
            if (it.hasObserverV2(this)) {
                it.removeObserverV2(this)
            }
            it.removeNetworkListener(this.toString())
        }
    }

    /**
     * Handles only the USP, HKP and SSP servers. Status 0 registers once from the stored token,
     * and status 1 clears that server's flag so the next 0 registers again. For example, HKP
     * sending 1 then 0 removes the flag and then registers anew. Other statuses and servers are
     * ignored.
     */
    override fun onNetworkStatusChanged(networkStatus: NetworkStatus?) {
        when (networkStatus?.serverName) {
            "HKP" -> {
                when (networkStatus.status) {
                    0 -> {
                        // The token is looked up by the exchange server name, not by the "HKP"
                        // flag key.
                        var tk = token?.getString(SubBrokerageManager.ServerType.HK.serverName)
                        if (subBrokerageTable == null) {
                            subBrokerageTable = Bundle()
                        }
                        if (subBrokerageTable != null) {
                            // With no token yet, nothing registers here. The login callback
                            // registers once the token arrives and the server is connected.
                            if (!subBrokerageTable!!.getBoolean("HKP") && tk != null) {
                                subBrokerageTable?.putBoolean("HKP", true)
                                Logger.L("RegisterSubBrokerageHK=$tk")
                                PublishTelegram.getInstance().registerSubBrokerage(
                                    "HKP",
                                    tk,
                                    CommonInfo.prodID
                                )
                            }
                        }
                    }
                    // Removing the flag lets the next connect register the HK token again.
                    1 -> {
                        if (subBrokerageTable != null) {
                            if (subBrokerageTable!!.getBoolean("HKP")) {
                                Logger.L("RegisterSubBrokerageRemoveHK")
                                subBrokerageTable?.remove("HKP")
                            }
                        }
                    }
                }
            }
            "SSP" -> {
                when (networkStatus.status) {
                    0 -> {
                        // Same lookup and once-per-connection rule as the HKP branch, using the CN
                        // token.
                        var tk = token?.getString(SubBrokerageManager.ServerType.CN.serverName)
                        if (subBrokerageTable == null) {
                            subBrokerageTable = Bundle()
                        }
                        if (subBrokerageTable != null) {
                            if (!subBrokerageTable!!.getBoolean("SSP") && tk != null) {
                                subBrokerageTable?.putBoolean("SSP", true)
                                Logger.L("RegisterSubBrokerageCN=$tk")
                                PublishTelegram.getInstance().registerSubBrokerage(
                                    "SSP",
                                    tk,
                                    CommonInfo.prodID
                                )
                            }
                        }
                    }
                    // Removing the flag lets the next connect register the CN token again.
                    1 -> {
                        if (subBrokerageTable != null) {
                            if (subBrokerageTable!!.getBoolean("SSP")) {
                                Logger.L("RegisterSubBrokerageRemoveCN")
                                subBrokerageTable?.remove("SSP")
                            }
                        }
                    }
                }
            }
            "USP" -> {
                when (networkStatus.status) {
                    0 -> {
                        // Same lookup and once-per-connection rule as the HKP branch, using the US
                        // token.
                        var tk = token?.getString(SubBrokerageManager.ServerType.US.serverName)
                        if (subBrokerageTable == null) {
                            subBrokerageTable = Bundle()
                        }
                        if (subBrokerageTable != null) {
                            if (!subBrokerageTable!!.getBoolean("USP") && tk != null) {
                                subBrokerageTable?.putBoolean("USP", true)
                                Logger.L("RegisterSubBrokerageUS=$tk")
                                PublishTelegram.getInstance().registerSubBrokerage(
                                    "USP",
                                    tk,
                                    CommonInfo.prodID
                                )
                            }
                        }
                    }
                    // Removing the flag lets the next connect register the US token again.
                    1 -> {
                        if (subBrokerageTable != null) {
                            if (subBrokerageTable!!.getBoolean("USP")) {
                                Logger.L("RegisterSubBrokerageRemoveUS")
                                subBrokerageTable?.remove("USP")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies three LiveData values into the handle. subBrokerageAgainCheck, token and
     * subBrokerageTable are not written here, and init resets the flag anyway. Callers outside
     * this class must invoke it.
     */
    fun saveState() {
        state.set("SubBrokerageTimeStamp", subBrokerageTimeStamp?.value)
        state.set("SubBrokerageToken", subBrokerageToken?.value)
        state.set("SubBrokerageReason", subBrokerageReason.value)
    }
}
