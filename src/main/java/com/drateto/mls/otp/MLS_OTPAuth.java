/*
 * Runs a one-time-password check that comes before a TWCA certificate is applied for or renewed,
 * and then sends the user back to login. The user picks phone and/or e-mail entries from a list.
 * The send button issues a W7015 telegram, whose reply supplies a GUID and a prefix code. The
 * verify button sends a W7017 telegram with the typed code plus those two values. Network
 * callbacks only post messages to a main-looper handler, which shows dialogs, runs a five-minute
 * countdown, or starts the certificate order once the OTP is verified. The order reports back
 * through onState, and its success dialog leads to reLogin.
 */
package com.drateto.mls.otp;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.drateto.function.BaseFragment;
import com.drateto.function.EventCenter;
import com.drateto.function.object.AppInfo;
import com.drateto.loginflow.TeleCharge;
import com.drateto.mls.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.certificate.CAOrderBuilder;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.TWCAOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * Acts as the order's status listener through onState, and answers back presses through
 * onFragmentBackPressed.
 */
public class MLS_OTPAuth extends BaseFragment implements ICAOrder.OnCaOrderStatus, FragmentWithBackPressed {

    private View layout = null;
    private Handler timeHandler = null;
    private ListView receive_otp_list;
    private ReceiveOTPAdapter mAdapter;
    private TextView guid_code, notice_title, get_way_title, code_input_title, countdownTimer,
            normal_instruction,
            important_instruction;
    private Button sendCode_btn, verificationCode_btn, btnLeft;
    private EditText code_input;
    private LinearLayout instruction_msg;
    private View actionBarTitle;

    /**
     * GUID7015 and PREVCODE7015 come from the last successful W7015 reply and are sent back in
     * W7017. Token7015 is passed unchanged in both requests.
     */
    private String GUID7015 = "", PREVCODE7015 = "", Token7015 = "";
    /**
     * seconds is the countdown length, 300 seconds (five minutes). w7015SendNum starts at 1 and
     * grows on each successful W7015 reply. The send button refuses once it exceeds 5, so five
     * successful sends are allowed.
     */
    private int seconds = 5 * 60, w7015SendNum = 1;
    private boolean CanApplyCA = false, // 申請後，確認使否已有憑證
            canChecked = true,
            isColsePage = false, // 顯示訊息後關閉OTP頁面並重新登入
            canBack = true,
            NullList = false, // 手機號碼list是否為空，若為空關閉OTP登入頁面
            isSendCode = false,
            isSend7017 = false; // 是否有向Server送出驗證碼，true則倒數結束時不顯示失效訊息

    /**
     * Message codes for the main-looper handler below; each network callback picks one to hand its
     * result to the UI thread.
     */
    private final int
            SHOW_CHECKCODE_ERROR = 1,
            SHOW_SIMPLE_ALERT_DIALOG = 2,
            APPLY_CA = 3,
            SEND_CODE = 4;
    private int SHOW_RELOGIN_DIALOG = 5;
    private final int SHOW_SUCCESSFUL_DIALOG = 9;

    private ArrayList<ReceiveOTP> receiveInfo;
    private ACCInfo accInfo;

    /**
     * Used after the certificate order refreshes the view, to pass a pending password change on to
     * the login flow.
     */
    private final DoubleAuthHelper doubleAuthHelper; // APP登入流程
    private TWCAOrder twca; // TWCA 憑證訂單
    private CAOrderInfo caOrderinfo;
    private String CaStatus;


    /**
     * The helper is final and has to be given at construction, since refreshView relies on it.
     */
    public MLS_OTPAuth(DoubleAuthHelper doubleAuthHelper) {
        this.doubleAuthHelper = doubleAuthHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 參數獲取與設定
        accInfo = ACCInfo.getInstance();
        // Builds the order info here so the SN, IMEI and time margin already exist when the first
        // W7015 or W7017 request is built.
        createCAOrderInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // CaStatus must be non-null, because it is switched on as a String further down and a
        // switch on a null String throws NullPointerException.
        receiveInfo = args.getParcelableArrayList("ReceiveOTPList");
        NullList = args.getBoolean("NullList");
        CaStatus = args.getString("CaStatus");

        // Created on the thread running onCreateView, which for a fragment is the main thread, so
        // the countdown runnable can touch views directly.
        timeHandler = new Handler();
        layout = inflater.inflate(R.layout.otp_auth_layout, container, false);

        // 設定actionbar
        ActionBar actionBar = actionBarHelper();
        actionBarTitle = inflater.inflate(R.layout.mls_actionbar_normal, container, false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setCustomView(actionBarTitle);

        // Needs actionBarTitle inflated just above, because the title is written into its view
        // tagged "Text".
        setActionbarTitle();
        AccountUtility.setCustomTypeface(activity, (TextView) actionBarTitle.findViewWithTag("Text"));
        Button BtnRight = (Button) actionBarTitle.findViewWithTag("BtnRight");
        BtnRight.setVisibility(View.INVISIBLE);
        btnLeft = (Button) actionBarTitle.findViewById(R.id.iv_order_back);
        actionBarTitle.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockedBack();
            }
        });
        // The order of these calls matters: the views must be found before the listeners use them,
        // and setOTPList creates mAdapter, which the send listener and onResume read.
        // checkReceiveOTPList only posts a message, so its dialog appears after this method
        // returns the layout.
        setViewComponents();
        setViewDefaultText();
        setBtnOnListener();
        setOTPList();
        checkReceiveOTPList();
        // Locks back navigation, so a back press goes to the confirm dialog in lockedBack until
        // the certificate order calls GoBack(true).
        setBack();
        return layout;
    }

    @Override
    public void onResume() {
        // mAdapter exists by now because onCreateView runs before onResume. The list is only
        // redrawn while entries may still be ticked.
        if (canChecked) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops a pending countdown tick so the runnable does not touch this fragment's views
        // after it is destroyed.
        if (timeHandler != null) {
            timeHandler.removeCallbacks(updateTimer);
        }
        super.onDestroy();
    }

    private void setActionbarTitle() {
        String title;
        switch (CaStatus) {
            case "CaApply":
                title = "憑證申請";
                break;
            case "CaUpdate":
                title = "憑證展期";
                break;
            default:
                title = "OTP驗證";
                break;
        }

        // The text is fitted to three sevenths of the screen width; for example, a 1080-pixel
        // screen gives (int)(1080 * 3 / 7) = 462 pixels.
        UICalculator.setAutoText((TextView) actionBarTitle.findViewWithTag("Text"), title, (int) (UICalculator.getWidth(activity) * 3.0f / 7.0f), UICalculator.getRatioWidth(activity, 16));
    }

    private void lockedBack() {
        // The text must split into at least three comma-separated parts. The first is the dialog
        // text, the second labels the button that calls reLogin, and the third labels a button
        // that only closes the dialog.
        String[] msg = ACCInfo.getMessageWithDefaultString(
                "OTP_CANT_GOBACK_MSG",
                "使用本APP需申請有效憑證,放棄登入,繼續申請").split(",");

        // 登入畫面按下返回鍵，詢問是否放棄登入
        DialogUtility.showTwoButtonAlertDialog(
                getContext(),
                msg[0],
                msg[1],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reLogin();
                    }
                },
                msg[2],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Returns the text after the first full-width colon, trimmed; for example "行動電話： X" gives "X".
     * If there is no colon, indexOf gives -1, so the whole string is returned trimmed.
     */
    private String getReceiveOTPInfo(String info) {
        return info.substring((info.indexOf("：") + 1), info.length()).trim();
    }

    private CAOrderInfo createCAOrderInfo() {
        // 確認是否需重複建立
        if (caOrderinfo != null) {
            return caOrderinfo;
        }

        String TPID = accInfo.getTPProdID();
        caOrderinfo = new CAOrderInfo();
        caOrderinfo.TPProdID = TPID;
        caOrderinfo.TPUnique = accInfo.getTPUniqueID();
        // The serial is "G:" followed by the product id and then CommonInfo's simple serial.
        caOrderinfo.SN = "G:" + TPID + CommonInfo.getSimpleSN();
        caOrderinfo.TimeMargin = CommonInfo.margin;
        caOrderinfo.PhoneModel = PhoneInfo.model;
        caOrderinfo.PhoneIMEI = PhoneInfo.imei;

        return caOrderinfo;
    }

    private void setViewComponents() {
        guid_code = (TextView) layout.findViewById(R.id.guid_code);
        code_input = (EditText) layout.findViewById(R.id.code_input);
        countdownTimer = (TextView) layout.findViewById(R.id.time_tv);

    }

    private void setViewDefaultText() {
        notice_title = (TextView) layout.findViewById(R.id.notice_title);
        get_way_title = (TextView) layout.findViewById(R.id.get_way_title);
        code_input_title = (TextView) layout.findViewById(R.id.code_input_title);

        // The text must split into three comma-separated parts. With the default text, the parts
        // after the first keep their leading space, because they are not trimmed.
        String[] text = ACCInfo.getMessageWithDefaultString(
                "OTP_TITLE",
                "申請憑證前，請完成OTP驗證, 驗證碼接收方式：, 請輸入驗證碼：").split(",");

        notice_title.setText(text[0]);
        get_way_title.setText(text[1]);
        code_input_title.setText(text[2]);

        sendCode_btn = (Button) layout.findViewById(R.id.sendCode_btn);
        verificationCode_btn = (Button) layout.findViewById(R.id.verificationCode_btn);
        text = ACCInfo.getMessageWithDefaultString(
                "OTP_BTN_TEXT",
                "發送驗證碼,立即驗證 / 申請,立即驗證 / 展期").split(",");
        sendCode_btn.setText(text[0]);
        // The verify button's label depends on whether a certificate is being applied for or
        // renewed. Any other status gets a fixed label.
        switch (CaStatus) {
            case "CaApply":
                verificationCode_btn.setText(text[1]);
                break;
            case "CaUpdate":
                verificationCode_btn.setText(text[2]);
                break;
            default:
                verificationCode_btn.setText("驗證OTP/申請憑證");
                break;
        }

        instruction_msg = (LinearLayout) layout.findViewById(R.id.instruction_msg);
        normal_instruction = (TextView) layout.findViewById(R.id.message_tv);
        important_instruction = (TextView) layout.findViewById(R.id.message_tv2);
        normal_instruction.setText(ACCInfo.getMessageWithDefaultString(
                "OTP_NL_INSTRUCTION",
                "1.請輸入手機簡訊或E-mail之6碼驗證碼，如您未於3分鐘內未收到請再點選一次發送。\r\n2.如上述非您正確資料，請使用有有效憑證之裝置(其他手機或電腦)至「範例e櫃台」進行基本資料維護或臨櫃辦理。\r\n3.申請「拒收企業簡訊」或手機安裝攔截簡訊APP(如:whoscall)，有可能自動封鎖或攔截本系統所發送之簡訊，導致驗證簡訊無法正常接收。"));

        String msg = ACCInfo.getMessageWithDefaultString(
                "OTP_IMP_INSTRUCTION",
                "");
        // The red important notice is hidden completely when no message is set for it.
        if (msg.equals("")) {
            important_instruction.setVisibility(View.GONE);
        } else {
            important_instruction.setText(msg);
            important_instruction.setTextColor(Color.RED);
        }
    }

    private void setBtnOnListener() {
        sendCode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空輸入並標記已點選發送
                code_input.setText("");
                guid_code.setText("");
                isSendCode = true;

                if (TPLoginDialog.isFastDoubleClick()) {
                    return;
                }
                String msg = ACCInfo.getMessageWithDefaultString(
                        "SEND_OTP_MAX_MSG",
                        "您已到達發送認證碼上限次數，為確保您個資安全，請洽客服處理。");

                // 已超過發送次數上限
                if (w7015SendNum > 5) {
                    isColsePage = true;
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, msg));
                    setBtnEnableState(sendCode_btn, false);
                    canChecked = false;
                    return;
                }

                String phoneNumber = "";
                String Mail = "";
                ArrayList<Integer> mSelectList = mAdapter.getSelectPosition();
                // Collects the selected entries by their display prefix. If several entries of one
                // kind are selected, the last one wins, and an empty string means that channel is
                // not used.
                for (int i = 0; i < mSelectList.size(); i++) {
                    String info = receiveInfo.get(mSelectList.get(i)).getUserContactInfo();

                    if (info.startsWith("E-mail：")) {
                        Mail = getReceiveOTPInfo(info);
                    } else if (info.startsWith("行動電話：")) {
                        phoneNumber = getReceiveOTPInfo(info);
                    }
                }

                // The progress dialog is dismissed in both W7015 callbacks.
                progressHelper.showProgressDialog();
                W7015(UserGroup.getInstance().getMapUserInfo(),
                        phoneNumber, // 存放電話
                        Mail);
            }
        });

        verificationCode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TPLoginDialog.isFastDoubleClick()) {
                    return;
                } else if (!isSendCode) { // 驗證碼未向Server發送過
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "請點選發送驗證碼"));
                    return;
                }

                String checkCode = code_input.getText().toString().trim();
                if (checkCode == null || checkCode.equals("")) {
                    DialogUtility.showSimpleAlertDialog(
                            getContext(),
                            "請輸入驗證碼",
                            null,
                            false)
                            .show();
                } else {
                    // Marks the code as submitted, so a countdown that ends while this request is
                    // pending shows no expiry message. The W7017 failure paths clear the flag
                    // again.
                    isSend7017 = true; // 已向Server送出驗證碼，不計算計時器時間
                    progressHelper.showProgressDialog();
                    W7017(UserGroup.getInstance().getMapUserInfo(), checkCode);
                }
            }
        });
    }

    private void setOTPList() {
        receive_otp_list = (ListView) layout.findViewById(R.id.receive_otp_list);
        mAdapter = new ReceiveOTPAdapter(getContext(), receiveInfo);
        receive_otp_list.setAdapter(mAdapter);
        receive_otp_list.setItemsCanFocus(false);
        receive_otp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ticking is allowed only while canChecked is true. The SEND_CODE handler clears
                // it during the countdown, and it comes back at 120 seconds left or on expiry.
                if (canChecked) {
                    CheckBox cb = (CheckBox) ((Activity) getContext()).findViewById(position);

                    if (receiveInfo.get(position).canCheck()) {
                        // Type 1 marks an entry that is already selected. Unticking it runs
                        // SendCodeBtn, which disables sending when nothing is left selected.
                        if (receiveInfo.get(position).getType() == 1) { // 已選取, 取消選取
                            cb.setChecked(false);
                            SendCodeBtn();
                        } else {
                            setBtnEnableState(sendCode_btn, true);
                            cb.setChecked(true);
                        }
                    }
                }
            }
        });
    }

    private void checkReceiveOTPList() {
        // With no contact entries an OTP cannot be delivered. The list is locked, and the posted
        // dialog's OK closes the page through reLogin.
        if (NullList) {
            canChecked = false;
            isColsePage = true;

            String msg = ACCInfo.getMessageWithDefaultString(
                    "OTP_LIST_NULL_MSG",
                    "如您無留存上述基本資料則無法申請行動憑證，請使用有有效憑證之電腦至「e櫃台」進行基本資料維護或臨櫃辦理。");
            handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, msg));
        }
    }

    private void addReceiveInfo(String phoneNumber, boolean canChecked) {
        ReceiveOTP item = new ReceiveOTP(phoneNumber, 0, canChecked);
        receiveInfo.add(item);
    }

    private void setBack() {
        GoBack(false);
    }

    /**
     * Records whether onFragmentBackPressed should let a back press through (true) or show the
     * confirm dialog in lockedBack (false).
     */
    private void GoBack(boolean canBack) {
        this.canBack = canBack;
    }

    public void W7015(UserInfo userInfo, String phoneNumber, String mail) {

        // An empty phone gives "email" (even if the mail is empty too), otherwise an empty mail
        // gives "phone", and both present gives "ALLInclude". The SEND_CODE handler uses this to
        // choose which sent message to show.
        final String type = phoneNumber.equals("") ? "email" : mail.equals("") ? "phone" : "ALLInclude";

        // For each of the four account kinds, the branch id and account are sent, or empty strings
        // when no detail of that kind is selected.
        String teleReq = TPTelegram.W7015(
                userInfo,
                caOrderinfo.SN,
                caOrderinfo.PhoneIMEI,
                caOrderinfo.TimeMargin,
                phoneNumber,
                mail,
                Token7015,
                userInfo.getSelectSCUserDetailInfo() != null ? userInfo.getSelectSCUserDetailInfo().getBID() : "",
                userInfo.getSelectSCUserDetailInfo() != null ? userInfo.getSelectSCUserDetailInfo().getAC() : "",
                userInfo.getSelectFCUserDetailInfo() != null ? userInfo.getSelectFCUserDetailInfo().getBID() : "",
                userInfo.getSelectFCUserDetailInfo() != null ? userInfo.getSelectFCUserDetailInfo().getAC() : "",
                userInfo.getSelectECUserDetailInfo() != null ? userInfo.getSelectECUserDetailInfo().getBID() : "",
                userInfo.getSelectECUserDetailInfo() != null ? userInfo.getSelectECUserDetailInfo().getAC() : "",
                userInfo.getSelectGCUserDetailInfo() != null ? userInfo.getSelectGCUserDetailInfo().getBID() : "",
                userInfo.getSelectGCUserDetailInfo() != null ? userInfo.getSelectGCUserDetailInfo().getAC() : "");

        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), teleReq, new ICallback() {
            @Override
            public void callback(TelegramData telegram) {
                // Like every callback here, it only posts to the main-looper handler, so all
                // dialog and view work runs on the main thread whichever thread delivers the
                // reply.
                progressHelper.dismissProgressDialog();

                if (telegram.isSuccess()) {
                    w7015SendNum++;
                    TPTelegramData tpTelegramData = new TPParse().parseTelegram(getContext(), telegram);
                    // 確認檢查碼是否相同
                    if (!TextUtils.isEmpty(tpTelegramData.checkCode) &&
                            !TextUtils.isEmpty(accInfo.ServerCHKCODE) &&
                            !tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        handler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                        return;
                    }

                    // These two values must be kept for the following W7017 request. PREVCODE7015
                    // is also shown next to the input field.
                    GUID7015 = tpTelegramData.getOtpGUID;
                    PREVCODE7015 = tpTelegramData.getOtpPREVCODE;

                    // Sends the same tag as the type computed above. The separate branch only
                    // covers the case where both channels were used.
                    if (phoneNumber.equals("") || mail.equals("")) {
                        handler.sendMessage(handler.obtainMessage(SEND_CODE, type));
                    } else { // 電話跟信箱都有發送
                        handler.sendMessage(handler.obtainMessage(SEND_CODE, "ALLInclude"));
                    }
                } else {
                    // 發送失敗
                    String msg = telegram.message != null ? telegram.message : "驗證碼發送失敗";
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, msg));
                }
            }

            @Override
            public void callbackTimeout() {
                progressHelper.dismissProgressDialog();
                // A timeout shows the literal text "callbackTimeout".
                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "callbackTimeout"));
            }
        });
    }

    /**
     * double auth 7017
     *
     * @param userInfo  user
     * @param checkCode client input check code
     */
    public void W7017(UserInfo userInfo, String checkCode) {
        // Carries the same account fields as W7015, plus the typed code, the birthday, and the
        // GUID and prefix code stored from the last successful W7015 reply.
        String teleReq = TPTelegram.W7017(
                userInfo,
                caOrderinfo.SN,
                caOrderinfo.PhoneIMEI,
                caOrderinfo.TimeMargin,
                userInfo.getSelectSCUserDetailInfo() != null ? userInfo.getSelectSCUserDetailInfo().getBID() : "",
                userInfo.getSelectSCUserDetailInfo() != null ? userInfo.getSelectSCUserDetailInfo().getAC() : "",
                userInfo.getSelectFCUserDetailInfo() != null ? userInfo.getSelectFCUserDetailInfo().getBID() : "",
                userInfo.getSelectFCUserDetailInfo() != null ? userInfo.getSelectFCUserDetailInfo().getAC() : "",
                userInfo.getSelectECUserDetailInfo() != null ? userInfo.getSelectECUserDetailInfo().getBID() : "",
                userInfo.getSelectECUserDetailInfo() != null ? userInfo.getSelectECUserDetailInfo().getAC() : "",
                userInfo.getSelectGCUserDetailInfo() != null ? userInfo.getSelectGCUserDetailInfo().getBID() : "",
                userInfo.getSelectGCUserDetailInfo() != null ? userInfo.getSelectGCUserDetailInfo().getAC() : "",
                "",
                Token7015,
                checkCode,
                userInfo.getBIRTHDAY(),
                GUID7015,
                PREVCODE7015
        );

        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), teleReq, new ICallback() {
            @Override
            public void callback(TelegramData telegram) {
                progressHelper.dismissProgressDialog();

                if (telegram.isSuccess()) {
                    TPTelegramData tpTelegramData = new TPParse().parseTelegram(getContext(), telegram);
                    // 確認檢查碼是否相同
                    if (!TextUtils.isEmpty(tpTelegramData.checkCode) &&
                            !TextUtils.isEmpty(accInfo.ServerCHKCODE) &&
                            !tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        handler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                        return;
                    }

                    // OTP驗證成功
                    if (tpTelegramData.isOtpVerificationSuccess) {
                        handler.sendEmptyMessage(APPLY_CA);
                    } else {
                        // OTP驗證失敗
                        isSend7017 = false;
                        handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "驗證碼錯誤，請重新輸入"));
                    }
                } else {
                    // 發送失敗
                    isSend7017 = false;
                    String msg = telegram.message != null ? telegram.message : "驗證碼錯誤，請重新輸入";
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, msg));
                }
            }

            @Override
            public void callbackTimeout() {
                progressHelper.dismissProgressDialog();
                isSend7017 = false;
                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "callbackTimeout"));
            }
        });
    }

    private void SendCodeBtn() {
        // Starts at -1 and goes up once for each entry of type 1, so it stays below zero only when
        // no entry is selected. In that case the send button is disabled.
        int count = -1;

        for (int i = 0; i < receiveInfo.size(); i++) {
            if (receiveInfo.get(i).getType() == 1) {
                count++;
            }
        }

        if (count < 0) {
            setBtnEnableState(sendCode_btn, false);
        }
    }

    /**
     * A disabled button is drawn at 40% opacity, an enabled one fully opaque.
     */
    private void setBtnEnableState(Button btn, boolean state) {
        btn.setEnabled(state);

        if (state) {
            btn.setAlpha(1);
        } else {
            btn.setAlpha(0.4f);
        }
    }

    private void colseOTPPage() {
        // 將OTP關閉
        if (timeHandler != null) {
            // Stops the countdown first so it does not keep ticking against views that reLogin is
            // about to replace.
            timeHandler.removeCallbacks(updateTimer);
        }

        reLogin();
    }

    /**
     * Runs once a second on timeHandler. It decrements before drawing, so the first tick after a
     * send shows 299.
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            seconds--;
            countdownTimer.setText("驗證碼倒數：" + seconds + "秒");

            // On expiry, sending is re-enabled and verifying disabled. The input is cleared and
            // locked, the timer is hidden, and the expiry dialog is skipped if a code is already
            // with the server.
            if (seconds == 0) {
                setBtnEnableState(sendCode_btn, true);
                setBtnEnableState(verificationCode_btn, false);
                canChecked = true;
                code_input.setText("");
                code_input.setEnabled(false);
                countdownTimer.setVisibility(View.INVISIBLE);
                timeHandler.removeCallbacks(updateTimer);

                if (isSend7017) { // 有向Server送出驗證碼
                    isSend7017 = false;
                    return;
                }

                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "驗證碼已失效，請重新點選發送驗證碼按鈕"));
            } else {
                timeHandler.postDelayed(this, 1000);
            }

            // 倒數剩120秒時可再次點選發送驗證碼
            if (seconds == 120) {
                setBtnEnableState(sendCode_btn, true);
                canChecked = true;
            }
        }
    };

    private DialogInterface.OnClickListener caSuccessfulListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            reLogin();
        }
    };

    /**
     * Bound to the main looper, so any thread may post to it. It returns false after handling, as
     * the code does for every message.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        private int handlerWhat = 99;

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            handlerWhat = msg.what;
            if (msg.what == SHOW_CHECKCODE_ERROR) {
                TPUtil.ShowCheckCodeErrorDialog(activity);
            } else if (msg.what == APPLY_CA) {
                CanApplyCA = true;
                startCaFlow();
            } else if (msg.what == SHOW_SIMPLE_ALERT_DIALOG) {
                // 提示訊息
                if (isColsePage) {
                    isColsePage = false;
                    DialogUtility.showSimpleAlertDialog(getContext(), msg.obj.toString(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    colseOTPPage();
                                }
                            }, false).show();
                } else {
                    // Dialogs without the close flag only inform the user; their OK button does
                    // nothing else.
                    DialogUtility.showSimpleAlertDialog(getContext(), msg.obj.toString(), null, false).show();
                }
            } else if (msg.what == SEND_CODE) {
                String msg_content = "";
                String nowObject = msg.obj == null ? "" : msg.obj.toString();
                code_input.setEnabled(true);
                setBtnEnableState(verificationCode_btn, true);
                setBtnEnableState(sendCode_btn, false);
                canChecked = false;
                // Each successful send restarts the countdown at five minutes. Any tick still
                // pending is removed first, so only one countdown runs.
                seconds = 5 * 60;

                timeHandler.removeCallbacks(updateTimer);
                if (nowObject.equals("ALLInclude")) {
                    msg_content = ACCInfo.getMessageWithDefaultString(
                            "OTP_CONTACT_SENDED_MSG",
                            "驗證碼發送完成，請至簡訊或E-mail信箱取得驗證碼");
                    DialogUtility.showSimpleAlertDialog(getContext(), msg_content, null, false).show();
                } else if (nowObject.equals("phone")) {
                    msg_content = ACCInfo.getMessageWithDefaultString(
                            "OTP_PHONE_SENDED_MSG",
                            "驗證碼發送完成，請至簡訊取得驗證碼。");
                    DialogUtility.showSimpleAlertDialog(getContext(), msg_content, null, false).show();
                } else if (nowObject.equals("email")) {
                    msg_content = ACCInfo.getMessageWithDefaultString(
                            "OTP_EMAIL_SENDED_MSG",
                            "驗證碼發送完成，請至E-mail信箱取得驗證碼");
                    DialogUtility.showSimpleAlertDialog(getContext(), msg_content, null, false).show();
                }

                // Shows the prefix code from the W7015 reply, so the user can match it against the
                // one in the received message.
                guid_code.setText(PREVCODE7015);
                timeHandler.post(updateTimer);
                countdownTimer.setVisibility(View.VISIBLE);
            } else if (msg.what == SHOW_SUCCESSFUL_DIALOG) {
                // Built from the certificate success text in onState. Its OK button runs reLogin.
                DialogUtility.showSimpleAlertDialog(getContext(), msg.obj + "", caSuccessfulListener, false).show();
            }

            return false;
        }
    });

    @Override
    public boolean onFragmentBackPressed() {
        // Returning true lets the back press go through; otherwise the confirm dialog is shown and
        // false is returned.
        if (canBack) {
            return true;
        } else {
            lockedBack();
            return false;
        }
    }

    // 開始憑證申請流程
    public void startCaFlow() {
        // Builds a TWCA order from the trade library's CA helper, the current user and the order
        // info created in onCreate.
        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA)
                .initial(TPLibAdapter.getInstance(activity).TLHelper.getCAHelper(), UserGroup.getInstance().getMapUserInfo(), caOrderinfo);

        // Resets both static flags on TWCAOrder before this order starts.
        if (TWCAOrder.islogin || TWCAOrder.ShowCheckDialog) {
            TWCAOrder.islogin = false;
            TWCAOrder.ShowCheckDialog = false;
        }

        // The initial state is 7 for an application and 3 for a renewal. Any other status keeps
        // the state the builder set.
        switch (CaStatus) {
            case "CaApply":
                order.setInitialState(7);    //state = 7, 申請
                break;
            case "CaUpdate":
                order.setInitialState(3);    //state = 3, 展期
                break;
            default:
                break;
        }

        // Registers this fragment as the status listener, so the order's password prompt and
        // results arrive in onState.
        order.setCaOrderStatus(this)
                .setCAOrderCallback(new ICAOrder.OnCAOrderCallback() {

                    @Override
                    public void refreshView() {
                        // Unlocks back before calling onBackPressed below, so
                        // onFragmentBackPressed returns true instead of showing the confirm
                        // dialog.
                        GoBack(true);
                        if (timeHandler != null) {
                            timeHandler.removeCallbacks(updateTimer);
                        }

                        // 密碼狀態需變更時交由登入流程處理
                        if (ACCInfo.getInstance().getChangePassWordState() != null && !ACCInfo.getInstance().getChangePassWordState().equals("N")) {
                            doubleAuthHelper.isPasswordExpired();
                        }
                        activity.onBackPressed();
                    }

                    @Override
                    public boolean onFailed(ICAOrder.Status status, String s) {
                        return false;
                    }

                    @Override
                    public boolean onValidateInputFailed(ICAOrder.Status status) {
                        return false;
                    }

                    @Override
                    public boolean onHandlerCheckCaCallback(TPTelegramData telegramData, ICAOrder order) {
                        return false;
                    }

                    @Override
                    public boolean onCancel(ICAOrder.Status status) {
                        return false;
                    }
                }).showWindow(null);
    }

    @Override
    public boolean onState(ICAOrder.Status status, Object anything, Bundle bundle) {
        if (status == ICAOrder.Status.showCaPwInputDialog) {

            if (anything != null) {
                // 帶入產生出來的物件並設定密碼
                twca = (TWCAOrder) anything;

                // CanApplyCA is set only after a successful OTP check, so a password prompt
                // without one causes no order. It is cleared after use so a later prompt does not
                // order again.
                if (CanApplyCA) { // 申請後，確認使否已有憑證
                    twca.pwd = "1234";

                    switch (CaStatus) {
                        case "CaApply":
                            twca.OrderCA();
                            break;
                        case "CaUpdate":
                            twca.CAupdate();
                            break;
                        default:
                            break;
                    }

                    CanApplyCA = false;
                    // Locks back navigation again while the order or renewal is running.
                    GoBack(false);
                }
            }
            return true;
        } else if (status == ICAOrder.Status.caApplyFailed) {

        } else if (status == ICAOrder.Status.caReNewFailed) {
        } else if (status == ICAOrder.Status.caRegSuccess) {
            // The success text is taken from ACCInfo by status, and its escaped "\n" sequences are
            // turned into real line breaks before the handler shows it.
            Message message = Message.obtain();
            message.what = SHOW_SUCCESSFUL_DIALOG;
            String msg = "";
            if (CaStatus.equals("CaUpdate")) {
                msg = ACCInfo.getMessage("FS_DONE_renew_pkcsca").replace("\\n", "\n");
            } else {
                msg = ACCInfo.getMessage("FS_DONE_apply_pkcsca").replace("\\n", "\n");
            }

            message.obj = msg;
            handler.sendMessage(message);
            return true;
        }
        // Other statuses, including the two failure statuses above, return false.
        return false;
    }

    public void reLogin() {
        // The account data is cleared and the stored charge is read on a background thread. The
        // fragment switch runs afterwards on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TradeImpl.account.ClearAllUserAndTPParametersData();

                String s = DBUtility.loadData(getContext(),
                        "charge");
                // Any parse failure, such as a missing or non-numeric stored value, sets the
                // charge to 0.
                try {
                    TeleCharge.setCharge(Integer.parseInt(s));
                } catch (Exception ex) {
                    TeleCharge.setCharge(0);
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Opens the login manager with "Back" false and startFlow 5 in
                        // content_frame, clears the waiting-for-declaration flag, and then logs
                        // out of trading.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        bundle.putInt("startFlow", 5);
                        AppInfo.isWaitForDeclaration = false;
                        EventCenter.changeFragment(activity, ((FragmentActivity) activity).getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                        TPLibAdapter.getInstance(activity).tradeLogout();
                    }
                });
            }
        }).start();
    }
}
