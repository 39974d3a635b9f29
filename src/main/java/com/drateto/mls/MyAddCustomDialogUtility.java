/*
 * Shows a dialog that lets a user search for stocks by code or name and hands the matches to a
 * listener. setOnListener stores the listener and opens the dialog. The dialog's confirm button
 * runs a cloud download through the activity, and its completion posts START_SEARCH to a shared
 * handler. searchStock then sends a query telegram and either passes the parsed list to the
 * listener or shows a no-match alert. All state is static and shared by every caller: the
 * activity, listener, edit box and last result are replaced each time a dialog is shown.
 * searchStock therefore depends on a dialog having been shown first.
 */
package com.drateto.mls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.ActivityResultCallBack;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.object.portfolio.CustomStockUtilityV2;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyAddCustomDialogUtility {

    private final String TAG = "AddCustomDialogUtility";
    private final boolean DEBUG = false;

    /**
     * Set by showAddCustomDialog; the handler's toasts, dialogs and keyboard calls all use it.
     */
    private static Activity mActivity;
    private final static int HANDLER_TOAST_MESSAGE = 0;
    private final static int HANDLER_NO_MATCH_DATA = 1;
    private final static int INPUT_SPEECH_TO_TEXT = 17;
    /**
     * Request code for the speech recognizer activity, matched in the onActivityResult callback;
     * it is separate from the handler message codes.
     */
    private final static int RESULT_SPEECH = 1;
    private final static int SHOW_SOFT_KEY_BOARD = 2;
    private final static int START_SEARCH = 3;

    /**
     * Holds the result of the most recent search telegram.
     */
    private static SearchData searchData;
    /**
     * Only one listener exists at a time; each setOnListener call replaces it.
     */
    private static AddCustomInteface mListener;
    /**
     * The input box of the most recently shown dialog, which searchStock reads.
     */
    private static DratetoEditText editText;

    /**
     * Dispatches on msg.what: each known code is consumed by returning true, and any other code
     * falls through to false.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TOAST_MESSAGE:

                    if(mListener != null){
                        mListener.dismissProgressBar();
                    }
                    // The progress bar is dismissed first; a null payload shows an empty toast.
                    ToastUtility.showMessage(mActivity, msg.obj != null ? msg.obj.toString() : "");
                    return true;

                case HANDLER_NO_MATCH_DATA:

                    if(mListener != null){
                        mListener.dismissProgressBar();
                    }
                    // Alert with one close button that only dismisses it.
                    DialogUtility.showOneButtonAlertDialog(mActivity, android.R.drawable.ic_dialog_alert,
                            CommonUtility.getMessageProperties(mActivity).getProperty("MSG_NOTIFICATION", ""),
                            CommonUtility.getMessageProperties(mActivity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            CommonUtility.getMessageProperties(mActivity).getProperty(
                                    "CLOSE", "關閉"), new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            },false).show();
                    return true;

                case INPUT_SPEECH_TO_TEXT:

                    // The payload is the recognizer's result list, and only its first entry is put
                    // in the box; a null payload shows the error toast instead.
                    if(msg.obj != null){
                        ArrayList<String> matches = (ArrayList<String>)msg.obj;
                        editText.setText(matches.get(0));
                    }else{
                        ToastUtility.showMessage(mActivity, CommonUtility.getMessageProperties(mActivity).getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    return true;

                case SHOW_SOFT_KEY_BOARD:

                    InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's state, so it appears when it was
                    // hidden.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;

                case START_SEARCH:

                    // Runs the search with the activity stored when the dialog was shown.
                    searchStock(mActivity);
                    return true;
            }
            return false;
        }
    });

    /**
     * Implemented by the caller: the progress bar is shown before a query and dismissed when it
     * ends, and changeToAddCustomList receives the matched stocks.
     */
    public interface AddCustomInteface{
        public void showProgressBar();

        public void dismissProgressBar();

        public void changeToAddCustomList(ArrayList<STKItem> stockList);

    }

    /**
     * Returns false for empty input without a toast, then checks a byte budget and the allowed
     * characters.
     */
    private static boolean customInputValidate(final Activity activity, final DratetoEditText editText, String input){

        if(TextUtils.isEmpty(input)) return false;

        // count the bytes needed by each code point
        int count = 0;
        for(int i = 0;i<input.length();i++){

            int unicode = Character.codePointAt(input,i);

            // Counts one per non-zero byte of the code point: 'A' (0x41) adds 1, and U+4E00
            // (0x4E00) adds 2.
            while(unicode > 0){

                count++;
                unicode >>= 8;
            }
        }
        // Limit of 18: nine CJK characters (9 × 2 = 18) pass, but ten (20) fail and also clear the
        // box.
        if(count > 18){
            ToastUtility.showMessage(activity, "輸入長度過長請重新輸入!");
            editText.setText("");
            return false;
        }

        // matches() needs the whole input to fit the pattern, not just part of it.
        Matcher matcher = pattern.matcher(input);
        if(!matcher.matches()){

            ToastUtility.showMessage(activity, "商品名稱僅可輸入英數中文及符號 . - *");
            return false;
        }
        return true;
    }

    /**
     * Allows digits, ASCII letters, CJK ideographs U+4E00 to U+9FA5, and the characters *, . and
     * -, one or more of them.
     */
    private static final Pattern pattern = Pattern.compile("[0-9a-zA-Z\\u4e00-\\u9fa5\\*\\.\\-]+");
    /**
     * Needs editText and mActivity to be set by showAddCustomDialog first; the keyboard is hidden
     * before any other step.
     */
    protected static void searchStock(final Activity activity){

        Utility.hiddenKeyboard(mActivity, editText);

        if(editText.getText().toString().length() != 0){

            if(mListener != null){
                mListener.showProgressBar();
            }

            // The text is sent as typed; customInputValidate is not applied here.
            final String stkId = editText.getText().toString();
            String marketStr = CommonInfo.getMarketString();
            String param = FunctionTelegram.getInstance().getQuerySTKName(stkId, "0123I", 0, marketStr);
            // send returns at once; a negative value is handled below, and the outcome otherwise
            // arrives through the callback.
            int ret = PublishTelegram.getInstance().send("S", param, new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    // Success requires both the gateway code and the peterCode to be zero.
                    if(telegramData.gatewayCode == 0 && telegramData.peterCode == 0){
                        searchData = new SearchData();

                        searchData = ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(telegramData.content));

                        // With matches, the list is also stored in CustomStockUtilityV2.searchSTKs
                        // before the listener gets it; with no listener, nothing further happens.
                        if(searchData.count > 0){
                            if(mListener != null) {
                                mListener.dismissProgressBar();
                                CustomStockUtilityV2.searchSTKs = searchData.stk;
                                mListener.changeToAddCustomList(searchData.stk);
                            }
                        }else{
                            // Zero matches go through the handler, which dismisses the progress
                            // bar and shows the no-match alert.
                            handler.sendEmptyMessage(HANDLER_NO_MATCH_DATA);
                        }
                    }else{
                        if(mListener != null){
                            mListener.dismissProgressBar();
                        }
                        // Any non-zero code shows the telegram's own message text.
                        ToastUtility.showMessage(activity, telegramData.message);
                    }
                }

                @Override
                public void callbackTimeout() {

                    // A timeout becomes a handler toast carrying the server-timeout message.
                    Message message = Message.obtain();
                    message.what = HANDLER_TOAST_MESSAGE;
                    message.obj = CommonUtility.getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "");
                    handler.sendMessage(message);
                }
            });

            // A negative send result dismisses the progress bar and shows the message Utility maps
            // from that code.
            if(ret < 0) {
                if(mListener != null){
                    mListener.dismissProgressBar();
                }
                ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, ret));
            }
        }else{
            // An empty box sends nothing and shows a prompt toast.
            ToastUtility.showMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
        }
    }

    public static void setOnListener(final Activity activity, AddCustomInteface listener){
        // A width ratio of 1 means the title fits the full screen width.
        setOnListener(activity,  listener, 1F);
    }

    public static void setOnListener(final Activity activity, AddCustomInteface listener, final float widthRatioFromFullSize){
        // The listener is stored before the dialog opens, so searches started from this dialog
        // report to it.
        mListener = listener;

        showAddCustomDialog(activity,widthRatioFromFullSize);
    }

    private static void showAddCustomDialog(final Activity activity) {
        showAddCustomDialog(activity, 1F);
    }


    private static void showAddCustomDialog(final Activity activity, final float widthRatioFromFullSize)
    {
        // Stored before anything else, because the handler and searchStock use this activity.
        mActivity = activity;
        View layout = activity.getLayoutInflater().inflate(R.layout.add_custom_dialog ,null);
        final TextView titleTextView = (TextView) layout.findViewById(R.id.add_custom_dialog_content_title);
        final int screenWidth = layout.getWidth();
        // The title is fitted to the screen width times the ratio; for example, a ratio of 0.8 on
        // a width of 1080 gives 864.
        UICalculator.setAutoText(
                titleTextView,
                CommonUtility.getMessageProperties(activity).getProperty(
                        "ADD_CUSTOM_EDITTEXT_HINT",
                        "請輸入欲查詢的股票代號或名稱:"
                ),
                (int)(UICalculator.getWidth(activity)*widthRatioFromFullSize),
                UICalculator.getRatioWidth(activity, 16),
                -1
        );
        editText = (DratetoEditText) layout.findViewById(R.id.add_custom_dialog_content_edit_text);
        editText.setTextColor(SkinUtility.getColor(SkinKey.Z05));

        // The voice input is set up only when the device and charge type support speech-to-text;
        // otherwise the box only gets a larger text size.
        if(CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())){
            // The result listener is registered through BaseActivity and reacts only to the
            // RESULT_SPEECH request code.
            BaseActivity.setActivityResultListener(new ActivityResultCallBack() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == RESULT_SPEECH) {

                        // A cancelled or empty result shows the error toast instead of posting to
                        // the handler.
                        if (resultCode == Activity.RESULT_OK && data != null) {

                            ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                            Message message = Message.obtain();
                            message.what = INPUT_SPEECH_TO_TEXT;
                            message.obj = text;
                            handler.sendMessage(message);

                        } else {

                            ToastUtility.showMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
                        }
                    }
                }
            });

            ImageButton speech = (ImageButton) layout.findViewById(R.id.voice);
            // The button is a square with each side 35 units of the screen-ratio width.
            speech.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 35);
            speech.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 35);
            speech.setScaleType(ImageView.ScaleType.CENTER_CROP);
            speech.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            speech.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    try {
                        // The box is cleared only after the recognizer starts; if no recognizer
                        // exists, ActivityNotFoundException leads to a toast and the text is kept.
                        activity.startActivityForResult(intent, RESULT_SPEECH);
                        editText.setText("");
                    }catch (ActivityNotFoundException e){

                        ToastUtility.showMessage(activity, CommonUtility.getMessageProperties(activity).getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speech.setVisibility(View.VISIBLE);
            // With the voice button shown, the text size drops from 16 to 14 dip.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            editText.setPrivateImeOptions("nm");
        }else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        DialogUtility.showTwoButtonViewDialog(
                activity,
                -999,
                CommonUtility.getMessageProperties(activity).getProperty("ADD_CUSTOM_LIST_TITLE", "加入自選"),
                layout,
                CommonUtility.getMessageProperties(activity).getProperty("CONFIRM", "確定"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ITradeCloud)activity).doExtraAction("", ICloudSyncListener.ActionType.MlsDownload, new ICloudSyncListener() {
                            @Override
                            public void onSyncComplete(ActionType action, boolean isUploadSuccess) {
                                handler.sendEmptyMessage(START_SEARCH);
                            }
                        });


                    }
                },
                CommonUtility.getMessageProperties(activity).getProperty("CANCEL", ""),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel hides the keyboard before dismissing the dialog.
                        Utility.hiddenKeyboard(mActivity, editText);
                        dialog.dismiss();
                    }
                },
                false
        ).show();

        // Posted after show() so the keyboard is toggled once the dialog is up.
        handler.sendEmptyMessage(SHOW_SOFT_KEY_BOARD);

    }
}
