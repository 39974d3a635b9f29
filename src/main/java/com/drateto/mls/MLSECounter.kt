/*
 * A fragment screen that builds a custom action bar titled from its arguments, shows two
 * server-provided messages and offers two buttons. The first button sends a W3018 telegram to
 * TP_SERVER. A successful reply is parsed as JSON for a uuid, which is stored in the uuid field
 * and then passed to the event handler as a DratetoChannel event along with the user info and a
 * fixed code. The second button opens an MLSWebServiceDialog for "to.index" and registers it with
 * WebCameraHelper before showing it.
 */
package com.drateto.mls

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.drateto.function.BaseFragment
import com.drateto.mls.widget.WebCameraHelper
import com.drateto.network.ICallback
import com.drateto.network.TelegramData
import com.drateto.network.TelegramUtility
import com.drateto.securities.`object`.ACCInfo
import com.drateto.securities.`object`.TPTelegram
import com.drateto.securities.`object`.UserGroup
import com.drateto.securities.utility.Logger
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.PhoneInfo
import com.drateto.variable.utility.ToastUtility
import com.drateto.variable.utility.UICalculator

import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * E櫃台
 */
class MLSECounter : BaseFragment() {

    /**
     * Holds the fragment arguments, read once in onCreate; it is null when the fragment was
     * created without arguments.
     */
    private var fromBundle :Bundle? = null
    private lateinit var headerName :String
    private lateinit var actionbar :View
    private lateinit var back :Button
    private lateinit var btnRight :Button
    private lateinit var title :TextView
    /**
     * Set only from the W3018 reply and reset to an empty string in forwardDratetoChannel after
     * being copied into the event bundle.
     */
    private lateinit var uuid :String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fromBundle = arguments
        // Falls back to "e櫃台" when there are no arguments or no HeaderName key.
        headerName = fromBundle?.getString("HeaderName")?:"e櫃台"
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?)
            : View? {

        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.mls_e_counter, container, false)

        //actionbar
        actionbar = inflater.inflate(R.layout.actionbar_normal, container, false)

        back = actionbar.findViewWithTag("BtnLeft")
        back.text = StringProperties.getProperty("BACK", "")
        btnRight = actionbar.findViewWithTag("BtnRight")
        // INVISIBLE hides the right button but keeps its layout space, unlike GONE.
        btnRight.visibility = View.INVISIBLE

        back.setOnClickListener{
            requireFragmentManager().popBackStack()
        }

        title = actionbar.findViewWithTag("Text")
        title.setTextColor(Color.WHITE)
        // The size is the value getRatioWidth returns for 18, truncated to whole pixels, so 27.6
        // becomes 27.0 px.
        title.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(mActivity, 18).toInt().toFloat())
        title.text = headerName

        supportActionBar().apply {
            setDisplayShowCustomEnabled(true) //是否顯示自定義的ActionBar
            setDisplayShowHomeEnabled(false) //是否顯示程式的icon
            setBackgroundDrawable(null) //ActionBar的背景圖

            setCustomView(actionbar)
        }
        //actionbar - end


        val text1: TextView = view.findViewById(R.id.text_msg_1)!!
        // The message text holds line breaks as a literal backslash followed by n, and each of
        // these is turned into a real newline.
        text1.text = ACCInfo.getMessage("E_COUNTER_1_MSG")
            .replace("\\n","\n")

        val text2: TextView = view.findViewById(R.id.text_msg_2)!!
        text2.text = ACCInfo.getMessage("E_COUNTER_2_MSG")
            .replace("\\n","\n")

        val button1: Button = view.findViewById(R.id.button_1)!!
        button1.setOnClickListener {
            // Navigation does not happen here; it happens later in the telegram callback, and only
            // if the reply succeeds and parses.
            getUUID()
        }

        val button2: Button = view.findViewById(R.id.button_2)!!
        button2.setOnClickListener {
            showMLSWebServiceDialog("to.index", "e櫃台", false, null)
        }


        return view
    }

    /**
     * Builds a nested bundle: the outer one names the function type and event, and the inner
     * "Config" bundle carries the uuid, the user map, the code and the name.
     */
    private fun forwardDratetoChannel(name: String, code: String) {
        val bundle1 = Bundle()
        bundle1.putString("FunctionType", "EventManager")
        bundle1.putString("FunctionEvent", "DratetoChannel")

        val bundle2 = Bundle()
        bundle2.putString("uuid", uuid)
        // Clearing the field right after copying it means each uuid is forwarded only once.
        uuid = ""

        bundle2.putSerializable("user", UserGroup.getInstance().mapUserInfo)
        bundle2.putString("code", code)
        bundle2.putString("name", name)

        bundle1.putBundle("Config", bundle2)
        eventHandler.doFunctionEvent(bundle1)
    }

    private fun getUUID() {
        val currentTimeMillis = System.currentTimeMillis()
        // Formats the request time as a 14-digit yyyyMMddHHmmss string in the device's default
        // time zone.
        val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")

        // Always uses user 0 and that user's first available account; the password, IP and IMEI
        // are sent in the same telegram.
        val account = UserGroup.getInstance().getUser(0).availableFirstAccount
        val w3018 = TPTelegram.W3018(
                account.id, account.ac, account.bid,
                UserGroup.getInstance().getUser(0).pwd,
                UserGroup.getInstance().getUser(0).ip,
                PhoneInfo.imei,
                simpleDateFormat.format(currentTimeMillis))

        val prodID = ACCInfo.getInstance().tpProdID
        PublishTelegram.getInstance().send("p", "TP_SERVER", prodID, w3018, object : ICallback {
            override fun callback(data: TelegramData) {
                // A failed reply shows the server's message, and a timeout is reported separately
                // through callbackTimeout.
                if (data.isSuccess) {
                    val w3018Response = TelegramUtility.readString(data.content)
                    Logger.debug("w3018Response(UUID) == $w3018Response")

                    try {
                        val jObj = JSONObject(w3018Response)
                        // This must be assigned before forwardDratetoChannel runs, because reading
                        // the lateinit uuid earlier throws.
                        uuid = jObj.getString("uuid")

                        forwardDratetoChannel("e櫃台", "ecounter@Y@Y")

                    } catch (e: Exception) {
                        e.printStackTrace()

                        ToastUtility.showMessage(context, "獲取UUID異常:${e.message}".trimIndent())
                    }
                } else {
                    ToastUtility.showMessage(context, data.message)
                }
            }

            override fun callbackTimeout() {
                ToastUtility.showMessage(context, "獲取UUID逾時，請稍後再嘗試。")
            }
        })
    }

    private fun showMLSWebServiceDialog(keyInfoValue: String, keyTitle: String,
    fundSsoFlag: Boolean, bundle: Bundle?) {
        val webServiceDialog = MLSWebServiceDialog(
                activity,
                keyInfoValue,
                keyTitle,
                fundSsoFlag,
                bundle)


        // The Back key dismisses the dialog and consumes the event; any other key returns false so
        // the dialog handles it normally.
        webServiceDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                true
            } else {
                false
            }
        }

        // The dialog is registered with WebCameraHelper before show so the helper can reach the
        // visible dialog.
        WebCameraHelper.getInstance().myDialog = webServiceDialog
        webServiceDialog.show()
    }
}
