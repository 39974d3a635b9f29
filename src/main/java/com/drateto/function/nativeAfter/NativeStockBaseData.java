/*
 * Shows a stock's base data in three tabs: company data, contact info and industry classification.
 * The data is fetched from the server for a stock code that comes from the fragment arguments, the
 * saved state or setSTKItem. refreshData sends the query by one of two telegram paths, chosen by
 * CommonInfo.isRDX(). The reply callback parses it into mADCompany, hands it to the list adapter
 * and posts HANDLER_UPDATE_LAYOUT, so the handler can switch between the list and the no-data
 * text. The selected tab index upTabIndex is stored through saveIntValue/getIntValue and decides
 * both the row labels in txtArray and which ADCompany list the adapter reads. Rows whose label
 * mentions a phone start a CALL_PHONE permission check before dialing, and industry rows open a
 * finance list through fragmentCallback.
 */
package com.drateto.function.nativeAfter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.drateto.function.R;
import com.drateto.function.util.PermissionManager;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.utility.DialogUtility;

public class NativeStockBaseData extends NativeAfterBaseFragment {
    /**
     * Tab buttons. After any tab click exactly one of them has the pressed background and the
     * select text colour, and the other two are reset to the default style.
     */
    private DratetoButton mCompanyData, mContactInfo, mIndustryInfo;
    private LinearLayout contentLayout;
    private ListView listView;
    private FinDiagAdapter adapter;
    private ADCompany mADCompany;
    /**
     * idCode is the stock code placed in both query strings. dialString holds the last tapped
     * number, already prefixed with "tel:", so the permission-result callback can dial it after
     * the system dialog closes.
     */
    private String idCode, idName, itemName, itemCode, SendTelContent, dialString;
    /**
     * txtArray holds the row labels of the current tab, split from a comma-separated config
     * property. valueArray gets one "--" placeholder per label.
     */
    private String[] txtArray, valueArray;
    /**
     * ARGB colours: the first is for unselected tabs and plain labels, the second for the selected
     * tab and phone-number text.
     */
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffA3AEB2, ITEM_TEXT_SELECT_COLOR = 0xffE1E1E1;
    private int txtWidth = 0;
    private View layout_2;
    private static boolean DEBUG = false;
    private static String TAG = "NativeStockBaseData";
    /**
     * upTabIndex is 0 for company data, 1 for contact info and 2 for industry. The default and
     * limit values are passed along whenever the saved index is read back.
     */
    private int upTabIndex = 0, upTabIndexDefault = 0, upTabIndexLimit = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the stock code comes from the "stkID" argument. A "moveTabTo" argument
        // other than -1 is written to the stored tab index, so the read below picks it up.
        if (savedInstanceState == null) {
            idCode = getArguments().getString("stkID","");
            if(getArguments().getInt("moveTabTo",-1) != -1){
                upTabIndex = getArguments().getInt("moveTabTo", -1);
                saveIntValue(TAG+"upTabIndex",upTabIndex);
            }
        } else {
            // On restore only the stock code comes from the bundle; the tab index is read from the
            // stored value like in the first-creation case.
            idCode = savedInstanceState.getString("stkID");
        }
        // This runs in both branches, so a moveTabTo argument takes effect only through the save
        // above. For example, moveTabTo=2 is saved as 2 and read back here as 2, which selects the
        // industry tab.
        upTabIndex = getIntValue(TAG+"upTabIndex",upTabIndexDefault,upTabIndexLimit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        txtWidth = (int) UICalculator.getWidth(activity) / 5;

        // Chooses the label set for the current tab; any index other than 0 or 1 falls to the
        // industry labels. If the property is missing, splitting "" yields a one-element array
        // holding an empty string.
        if (upTabIndex == 0) {
            txtArray = configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "")
                    .split(",");
        }else if(upTabIndex == 1){
            txtArray = configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "")
                    .split(",");
        }else {
            txtArray = configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "")
                    .split(",");
        }

        // One "--" placeholder per label, so valueArray always has the same length as the label
        // array chosen just above.
        valueArray = new String[txtArray.length];
        for (int i = 0; i < valueArray.length; i++) {
            valueArray[i] = "--";
        }

        layout_2 = inflater.inflate(R.layout.native_stockbasedata, container,
                false);

        LinearLayout tab_layout = (LinearLayout) layout_2
                .findViewById(R.id.tab_layout);
        // Tab bar height scales with screen width, like the other sizes in this fragment.
        tab_layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                activity, 30);

        mCompanyData = (DratetoButton) layout_2
                .findViewById(R.id.company_data);
        mContactInfo = (DratetoButton) layout_2.findViewById(R.id.commun_info);
        mIndustryInfo = (DratetoButton) layout_2.findViewById(R.id.industry_type);
        mCompanyData.setText("公司資料");
        mCompanyData.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 13));
        mCompanyData.setTextColor(ITEM_TEXT_SELECT_COLOR);
        mCompanyData
                .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        // Restyles all three buttons, reloads the company labels and stores index 0. When data is
        // already loaded, it re-sets the adapter content and notifies, so getCount and getView
        // switch to the company list. Without data the list keeps its current state until a reply
        // arrives.
        mCompanyData.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCompanyData
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                mCompanyData.setTextColor(ITEM_TEXT_SELECT_COLOR);
                mContactInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mContactInfo
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                mIndustryInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                txtArray = configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA",
                        "").split(",");

                upTabIndex = 0;
                saveIntValue(TAG+"upTabIndex",upTabIndex);
                if (mADCompany != null) {
                    adapter.setContent(mADCompany);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        mContactInfo.setText("聯絡資訊");
        mContactInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 13));
        mContactInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mContactInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Same steps as the company tab, but it selects the contact labels and stores index 1.
        mContactInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContactInfo
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                mContactInfo.setTextColor(ITEM_TEXT_SELECT_COLOR);
                mCompanyData.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mCompanyData
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                mIndustryInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                txtArray = configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO",
                        "").split(",");

                upTabIndex = 1;
                saveIntValue(TAG+"upTabIndex",upTabIndex);
                if (mADCompany != null) {
                    adapter.setContent(mADCompany);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        mIndustryInfo.setText("產業分類");
        mIndustryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 13));
        mIndustryInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Same steps again for the industry tab with index 2. In this tab the adapter takes row
        // titles from market names rather than from txtArray.
        mIndustryInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mIndustryInfo
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                mIndustryInfo.setTextColor(ITEM_TEXT_SELECT_COLOR);
                mCompanyData.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mCompanyData
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                mContactInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mContactInfo
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                txtArray = configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO",
                        "").split(",");

                upTabIndex = 2;
                saveIntValue(TAG+"upTabIndex",upTabIndex);
                if (mADCompany != null) {
                    adapter.setContent(mADCompany);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        // 先設定default
        mCompanyData.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mCompanyData
                .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        mIndustryInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        mContactInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mContactInfo
                .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // 再根據保存的 upTabIndex 設定選取狀態
        if (upTabIndex == 0) {
            // Marks only the tab matching the stored index as pressed, on top of the default
            // styling applied just above.
            mCompanyData
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            mCompanyData.setTextColor(ITEM_TEXT_SELECT_COLOR);
        } else if (upTabIndex == 1) {
            mContactInfo
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            mContactInfo.setTextColor(ITEM_TEXT_SELECT_COLOR);
        } else if (upTabIndex == 2) {
            mIndustryInfo
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            mIndustryInfo.setTextColor(ITEM_TEXT_SELECT_COLOR);
        }

        // A new adapter is built each time the view is created. If mADCompany is still held from
        // an earlier load, the adapter receives it at once instead of waiting for a new reply.
        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        adapter = new FinDiagAdapter();
        if (mADCompany != null) {
            adapter.setContent(mADCompany);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
        // 無資料提示
        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        // Text shown instead of the list when no data could be loaded.
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 16));


        return layout_2;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued HANDLER_UPDATE_LAYOUT messages, so no update reaches the list or the
        // no-data text after this view has been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When skipResumeRefresh is set, resuming does not send a new query.
        if (skipResumeRefresh) {

        } else {
            refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the stock code goes into the bundle; the tab index is kept through saveIntValue
        // instead.
        outState.putString("stkID", idCode);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Sends the query first. Then performClick replays the saved tab selection synchronously,
        // which restyles the buttons, reloads the labels and stores the index again.
        if (CommonInfo.isRDX()) {
            sendRDXTel();
        } else {
            sendTel();
        }
        if (upTabIndex == 0) {
            mCompanyData.performClick();
        } else if (upTabIndex == 1) {
            mContactInfo.performClick();
        } else if (upTabIndex == 2) {
            mIndustryInfo.performClick();
        }
        // Loads the labels again for the current tab; any index above 1 uses the industry labels.
        if (upTabIndex == 0) {
            txtArray = configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA",
                    "").split(",");
        } else if(upTabIndex == 1){
            txtArray = configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO",
                    "").split(",");
        }else {
            txtArray = configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO",
                    "").split(",");
        }

        if (mADCompany != null) {
            adapter.setContent(mADCompany);
        }
        // If mADCompany is null while isLoading is true, the handler only notifies the adapter and
        // keeps the current visibility until the reply arrives.
        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        // A null code becomes an empty string. Clearing mADCompany and setting isLoading makes the
        // handler wait for the new reply instead of showing the no-data text right away.
        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
        isLoading = true;
        mADCompany = null;
    }



    /**
     * Returns without acting on a null or empty number and adds "tel:" when it is missing. For
     * example, "12345" becomes "tel:12345", while "tel:12345" is kept as is. ACTION_CALL places
     * the call directly, so it needs CALL_PHONE to be granted.
     */
    private void dialPhone(String phoneNumber){
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        String newUri;
        if (!phoneNumber.startsWith("tel:")) {
            newUri = "tel:" + phoneNumber;
        }else{
            newUri = phoneNumber;
        }

        Uri uri = Uri.parse(newUri);
        startActivity(new Intent(Intent.ACTION_CALL, uri));
    }

    //Android 6.0 以上需要動態權限
    private class DialPhonePermissionListener implements PermissionManager.PermissionRequestListener{
        /**
         * phoneUri comes in already prefixed with "tel:" and is passed unchanged to dialPhone once
         * the permission is granted.
         */
        private String phoneUri;
        private Context context;
        public DialPhonePermissionListener(Context context, String phoneUri){
            this.phoneUri = phoneUri;
            this.context = context;
        }
        @Override
        public void onNeedPermission() {
            // Both the first request and the case where the user denied it before go to
            // requestDialPhonePermission.
            requestDialPhonePermission();
        }

        @Override
        public void onPermissionPreviouslyDenied() {
            requestDialPhonePermission();
        }

        @Override
        public void onPermissionPreviouslyDeniedWithNeverAskAgain() {
            // When the user chose never to be asked again, no system dialog can appear, so only an
            // alert pointing to the system settings is shown.
            DialogUtility.showSimpleAlertDialog(context, "未允許撥打電話權限，無法提供撥打電話服務，請至系統設定中開啟APP權限！").show();
        }

        @Override
        public void onPermissionGranted() {
            dialPhone(phoneUri);
        }
    }

    /**
     * The request code that onFragmentRequestPermissionsResult matches to recognise the answer to
     * this request.
     */
    private static final int REQUEST_CALL_PHONE = 501;
    private void requestDialPhonePermission(){
        // From Android M on, if the user refused before, a two-button dialog explains the need
        // first; "申請" asks again and "取消" does nothing. Otherwise, and on older versions, the
        // system request is made directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.CALL_PHONE)){
                //如果是拒絕過的話 會回傳為True
                //跳出提示框，告知使用者允許電話權限的重要性
                DialogUtility.showTwoButtonAlertDialog(activity,
                        "需要允許撥打電話權限才可以撥話。"
                        , "申請", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }else{
                //否則會再彈出android預設的提示框
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            }
        }else{
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
    }

    @Override
    public boolean onFragmentRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only REQUEST_CALL_PHONE with at least one result. It dials dialString, which is
        // the number from the most recent tap, and returns true to mark the result as handled. Any
        // other request code or an empty result returns false.
        if(requestCode == REQUEST_CALL_PHONE && grantResults.length >= 1){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialPhone(dialString);
            }else{
                DialogUtility.showSimpleAlertDialog(activity, "未允許撥打電話權限，無法提供撥打電話服務，請至系統設定中開啟APP權限！").show();
            }
            // 已處理，返回true
            return true;
        }
        return false;
    }

    private void sendRDXTel() {
        // Query with the stock code and Type=1. A negative publish result means it was not sent,
        // so a toast shows the error and the progress dialog is closed here.
        String sendTel = "SpNewCompany?stk=" + idCode + "&Type=1";
        int result = PublishTelegram.getInstance().publishD2QTelegram(sendTel,
                RDXCallback);
        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));
            fragmentCallback.dismissProgressDialog();
        }
    }

    /**
     * Reply handler for the D2Q query. Success needs both codes to be 0 and "000" found in the
     * JSON at an index above 0, so a match at the very start does not count.
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            fragmentCallback.dismissProgressDialog();

            if (telegramData.gatewayCode == 0
                    && telegramData.peterCode == 0
                    && telegramData.json.indexOf("000") > 0) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);

                // The parsed result replaces mADCompany and goes to the adapter; the handler then
                // shows the list or the no-data text.
                mADCompany = ParserTelegram.parserSpNewCompany(telegramData.json);
                adapter.setContent(mADCompany);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                // Clearing isLoading lets the handler show the no-data text if mADCompany is null.
                // Here mADCompany is left as it was, so data from an earlier load stays visible.
                isLoading = false;
                ToastUtility.showMessage(activity, telegramData.message
                ); // 下行訊息有問題
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout is handled like a failed reply: loading ends, a toast appears and the
            // layout update decides visibility.
            isLoading = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
            ); // 與交易主機溝通時資料傳遞逾時
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
            fragmentCallback.dismissProgressDialog();
        }
    };

    private void sendTel() {
        // Semicolon-separated query string for the "S" channel, carrying the stock code and
        // Type=1. A negative send result is reported in the same way as in sendRDXTel.
        String sendTel = "FUN=GFQS;UTF8=N;QS=SpNewCompany;stk=" + idCode
                + ";Type=1&old=1";
        int result = PublishTelegram.getInstance().send("S", sendTel,
                queryTW);
        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));
            fragmentCallback.dismissProgressDialog();
        }
    }

    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            fragmentCallback.dismissProgressDialog();
            // The status code is parsed from the decoded content and must equal "000" for the
            // reply to count as a success.
            String statusCode = ParserTelegram.parseResult(STKItemUtility
                    .readString(telegramData.content));
            if (telegramData.gatewayCode == 0
                    && telegramData.peterCode == 0
                    && statusCode.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                mADCompany = ParserTelegram
                        .parserSpNewCompany(STKItemUtility
                                .readString(telegramData.content));
                adapter.setContent(mADCompany);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                isLoading = false;
                // Unlike the D2Q handler, a failed reply here clears mADCompany, so the handler
                // switches to the no-data text.
                mADCompany = null;
                ToastUtility.showMessage(activity, telegramData.message
                ); // 下行訊息有問題
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // Timeout: same steps as a failed reply, but mADCompany is not cleared.
            isLoading = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
            ); // 與交易主機溝通時資料傳遞逾時
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
            fragmentCallback.dismissProgressDialog();
        }
    };

    /**
     * Holds the three text views of one row. It is stored in the row's tag so recycled rows skip
     * findViewById, and the row click listener reads it back.
     */
    private class ViewHolder {
        TextView title, content, content2;
    }

    private final int HANDLER_UPDATE_LAYOUT = 0;
    /**
     * Layout updates go through this handler. Only HANDLER_UPDATE_LAYOUT is handled; any other
     * message returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT: {
                    adapter.notifyDataSetChanged();
                    // While a query is running and there is no data yet, it only notifies the
                    // adapter and keeps the current visibility, so the no-data text does not flash
                    // before the reply.
                    if (mADCompany == null && isLoading) {
                        return true;
                    }
                    // No data and not loading: the list area is hidden and the no-data text is
                    // shown.
                    if (mADCompany == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * The adapter reads the outer upTabIndex at call time, so after a tab change it picks another
     * list only once notifyDataSetChanged is called.
     */
    private class FinDiagAdapter extends BaseAdapter {

        private ADCompany value;
        /**
         * These sizes are set in setContent. getCount returns 0 until setContent supplies a
         * non-null value, so getView never runs while they are still zero.
         */
        private int textSize, colume_heigh, margin;

        @Override
        public int getCount() {
            // Returns 0 when value or the chosen list is null or empty. Any index other than 0 or
            // 1 reads the industry list.
            if (upTabIndex == 0) {
                if (value == null || value.item_company == null
                        || value.item_company.size() == 0) {
                    return 0;
                }
                return value.item_company.size();
            } else if(upTabIndex == 1){
                if (value == null || value.item_communication == null
                        || value.item_communication.size() == 0) {
                    return 0;
                }
                return value.item_communication.size();
            }else {
                if (value == null || value.item_type_quote == null
                        || value.item_type_quote.size() == 0) {
                    return 0;
                }
                return value.item_type_quote.size();
            }

        }

        @Override
        public Object getItem(int position) {
            // Returns null in the same cases where getCount returns 0. For tabs 0 and 1, getView
            // casts the result to String.
            if (upTabIndex == 0) {
                if (value == null || value.item_company == null
                        || value.item_company.size() == 0) {
                    return null;
                }
                return value.item_company.get(position);
            } else if(upTabIndex == 1){
                if (value == null || value.item_communication == null || value.item_communication.size() == 0) {
                    return null;
                }
                return value.item_communication.get(position);
            }else{
                if (value == null || value.item_type_quote == null
                        || value.item_type_quote.size() == 0) {
                    return null;
                }
                return value.item_type_quote.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the data and works out text size, row height and margin from the screen width.
         */
        public void setContent(ADCompany value) {
            this.value = value;
            textSize = (int) UICalculator.getRatioWidth(activity, 14);
            colume_heigh = (int) UICalculator.getRatioWidth(activity, 32);
            margin = (int) UICalculator.getRatioWidth(activity, 5);
        }
        public String getTitle(int position) {
            // Only the industry tab has titles, taken from the market name. It returns "" for
            // other tabs, for a position past the list's end or for a null market name.
            if(upTabIndex == 2){
                if (value == null || value.item_type_quote == null
                        || !(value.item_type_quote.size() >position) || value.item_type_quote.get(position).marketName == null)  {
                    return "";
                }else
                    return value.item_type_quote.get(position).marketName;
            }else{
                return "";
            }
        }



        /**
         * Builds or reuses a row and sets its title, content, optional second column and click
         * handlers for the current tab. Every property set in one tab is set again or cleared in
         * the other, because rows are recycled across tab changes.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(
                        R.layout.stockbasedata_item, parent, false);
                AbsListView.LayoutParams LP = (AbsListView.LayoutParams) view.getLayoutParams();

                holder.title = (TextView) view.findViewById(R.id.item_title);
                // The title is six text sizes wide, and each content column gets half of what is
                // left after seven text sizes. For example, with a 1080-pixel width and textSize
                // 42: title 252 and content (1080 - 294) / 2 = 393.
                holder.title.getLayoutParams().width = textSize * 6;
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.content = (TextView) view.findViewById(R.id.item_content);
                holder.content.setGravity(Gravity.LEFT);
                holder.content.getLayoutParams().width = (int) (UICalculator.getWidth(activity) - (textSize * 7))/2;
                holder.content.setSingleLine(false);

                holder.content2 = (TextView) view.findViewById(R.id.item_content2);
                holder.content2.getLayoutParams().width = (int) (UICalculator.getWidth(activity) - (textSize * 7))/2;


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Industry rows use the market name as the title. Other tabs use the label at this
            // position, because getTitle returns "" outside tab 2. A position with no label gets
            // an empty title.
            if (upTabIndex == 2) {
                holder.title.setText(getTitle(position));
            } else if (txtArray.length > position && txtArray[position] != null) {
                if(!getTitle(position).equals(""))
                    holder.title.setText(getTitle(position));
                else
                    holder.title.setText(txtArray[position]);
                holder.title.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                holder.title.setText("");
            }

            // Tabs 0 and 1 hide the second column and give content the full remaining width, 1080
            // - 294 = 786 in the example above. The industry tab restores the half width.
            if (upTabIndex != 2) {
                holder.content2.setVisibility(View.GONE);
                holder.content.getLayoutParams().width = (int) (UICalculator.getWidth(activity) - (textSize * 7));
            } else {
                holder.content2.setVisibility(View.VISIBLE);
                holder.content.getLayoutParams().width = (int) (UICalculator.getWidth(activity) - (textSize * 7))/2;
            }

            if (upTabIndex != 2 && (String) getItem(position) != null) {
                // Labels containing 總機 or 電話 mark phone rows: the text gets a trailing space, the
                // select colour and a phone icon of textSize square. Other rows are white and have
                // their icon cleared, since a recycled row may still carry one.
                if (txtArray.length > position && (txtArray[position].indexOf("總機") >= 0 || txtArray[position].indexOf("電話")>=0)) {
                    Drawable drawableRight = getResources().getDrawable(R.drawable.icon_phone);
                    drawableRight.setBounds(0, 0, textSize, textSize);
                    holder.content.setText((String) getItem(position) + " ");
                    holder.content.setTextColor(ITEM_TEXT_SELECT_COLOR);
                    holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            textSize);
                    holder.content.setCompoundDrawables(null, null, drawableRight,
                            null);
                }else{
                    holder.content.setText((String) getItem(position) + " ");
                    holder.content.setText((String) getItem(position));
                    holder.content.setTextColor(Color.WHITE);
                    holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            textSize);
                    holder.content.setCompoundDrawables(null, null, null,
                            null);
                }

            }

            if (upTabIndex == 2) {

                    ADCompanyTypeQuoteItem content = (ADCompanyTypeQuoteItem) getItem(position);

                    // The first industry row shows only the first type name and leaves the second
                    // column blank. Later rows put the first and second names in two columns, and
                    // a single name leaves the second column blank.
                    if(position == 0){
                        holder.content.setText(content.typeNames != null && content.typeNames.size() > 0 ? content.typeNames.get(0) + " " : " ");
                        holder.content2.setText(" ");

                        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                textSize);
                        holder.content.setCompoundDrawables(null, null, null,
                                null);
                    }else {
                        if (content.typeNames != null) {
                            if (content.typeNames.size() > 1) {
                                holder.content.setText(content.typeNames.get(0) + " ");
                                holder.content2.setText(content.typeNames.get(1) + " ");
                            } else {
                                holder.content.setText(content.typeNames.get(0) + " ");
                                holder.content2.setText(" ");
                            }
                        } else {
                            holder.content.setText(" ");
                            holder.content2.setText(" ");
                        }

                        // Both industry columns use this fixed colour.
                        holder.content2.setTextColor(0xff00C0BA);
                        holder.content2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                textSize);

                        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        holder.content.setCompoundDrawables(null, null, null,
                                null);
                    }
                    holder.content.setTextColor(0xff00C0BA);


            }

            if (upTabIndex != 2) {
                // Tabs 0 and 1: the second column's listener from an earlier industry row is
                // removed. A row click dials only when the title contains 總機 or 電話.
                holder.content2.setOnClickListener(null);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        String content = holder.content.getText().toString();
                        String title = holder.title.getText().toString();
                        if (title != null
                                && (title.indexOf("總機") >= 0 || title
                                .indexOf("電話") >= 0) && content != null) {
                            if (DEBUG)
                                Log.d(TAG, " calling");
                            // Stored before the permission check, so
                            // onFragmentRequestPermissionsResult can dial this number if the
                            // system dialog is needed.
                            dialString = "tel:"+content;

                            try {
                                PermissionManager permissionManager = new PermissionManager(activity);
                                // Any exception from the permission check or the dial attempt is
                                // caught and shows an alert saying calls are not possible on this
                                // device.
                                permissionManager.checkPermission(Manifest.permission.CALL_PHONE, new DialPhonePermissionListener(activity, "tel:"+content));
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogUtility.showSimpleAlertDialog(getActivity(), "目前裝置無法正常撥打電話。").show();
                            }
                        }
                    }
                });


                holder.content.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = ((TextView) v).getText()
                                .toString();

                        // The content text itself dials only at fixed positions: position 4 in the
                        // company tab, and 2 or 6 in the contact tab. The empty branches continue
                        // to the dial steps, and every other position returns.
                        if ( upTabIndex==0 && position==4) {

                        } else if(upTabIndex==1 && ((position==2)||(position==6)))
                        {

                        }
                        else return;

                        if (DEBUG)
                            Log.d(TAG, " calling");
                        dialString = "tel:"+content;
                        try {
                            PermissionManager permissionManager = new PermissionManager(activity);
                            permissionManager.checkPermission(Manifest.permission.CALL_PHONE, new DialPhonePermissionListener(activity, "tel:"+content));
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtility.showSimpleAlertDialog(getActivity(), "目前裝置無法正常撥打電話。").show();
                        }

                    }
                });

            } else {

                // Industry tab: content opens the list for the first type code and needs at least
                // one code. Before switching, it passes the current group, index and tab to the
                // parent fragment with request code 1031.
                holder.content.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ADCompanyTypeQuoteItem item = (ADCompanyTypeQuoteItem) getItem(position);
                        if(item.typeQuoteCodes == null || item.typeQuoteCodes.size() == 0){
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("NativeBackGroup", backGroup);
                        intent.putExtra("NativeBackIndex", backIndex);
                        intent.putExtra("NativeBackTab",upTabIndex);
                        getParentFragment().onActivityResult(1031, 0, intent);
                        String prefix = "STK";
                        // The market code is "STK" followed by the type code; for example, code
                        // "12" gives "STK12". It is sent with the first type name as an
                        // EventManager/FinanceListManager event.
                        String marketCode = prefix + item.typeQuoteCodes.get(0);

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle config = new Bundle();
                        config.putString("MarketType", marketCode);
                        config.putString("FunctionName", item.typeNames.get(0));
                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", config);
                        fragmentCallback.doFunctionEvent(bundle);

                    }
                });

                // The second column does the same with the second type code and name, and returns
                // when fewer than two codes exist.
                holder.content2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ADCompanyTypeQuoteItem item = (ADCompanyTypeQuoteItem) getItem(position);
                        if(item.typeQuoteCodes == null || item.typeQuoteCodes.size() < 2){
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("NativeBackGroup", backGroup);
                        intent.putExtra("NativeBackIndex", backIndex);
                        intent.putExtra("NativeBackTab",upTabIndex);
                        getParentFragment().onActivityResult(1031, 0, intent);
                        String prefix = "STK";
                        String marketCode = prefix + item.typeQuoteCodes.get(1);

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle config = new Bundle();
                        config.putString("MarketType", marketCode);
                        config.putString("FunctionName", item.typeNames.get(1));
                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", config);
                        fragmentCallback.doFunctionEvent(bundle);

                    }
                });
                // Removes a row click listener left over from a tab 0 or 1 row, so a recycled
                // industry row cannot start a call.
                view.setOnClickListener(null);
            }



            // Redraws the reused views after their text, size and width changes.
            holder.title.invalidate();
            holder.content.invalidate();
            holder.content2.invalidate();
            view.invalidate();
            return view;
        }

    }
}
