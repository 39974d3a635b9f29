/*
 * Shows a full-screen, non-cancelable dialog with a dark title bar (a Close button and a centred
 * title) above a WebView. The WebView POSTs a JSON device header to a URL read from the finance
 * items and exposes HostJsScope to the page as "MLNative_API". A touch listener records the raw Y
 * of the last press, and a layout listener compares the decor view height with the previous
 * height. When the height changes and that press lies below the new height, a handler scrolls the
 * WebView by the difference. The WebView is removed and destroyed when the dialog detaches.
 */
package com.drateto.mls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.mls.widget.HostJsScope;
import com.drateto.mls.widget.InjectedChromeClient;
import com.drateto.mls.widget.MLSWebViewClient;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.speedorder.widget.BaseDialog;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密碼專區
 * usage : MLSPassWordUnlockDialog dialog = new MLSPassWordUnlockDialog(this);
 * dialog.show();
 */
public class MLSPassWordUnlockDialog extends BaseDialog {

    /**
     * The group and account fields are static, so each new dialog replaces them for all instances;
     * the webview belongs to this dialog, and the scroll handler acts on it.
     */
    private WebView webview;
    private static UserGroup group;
    private static ACCInfo accInfo;
    private String url;
    private String ver;
    private LinearLayout mMainView;
    private Activity activity;
    /**
     * usableHeightNow and usableHeightPrevious hold the decor view height from the latest and the
     * previous layout pass. TouchCoordinateY holds the raw screen Y of the last down or up event
     * and is reset to 0 after each height change.
     */
    private int usableHeightNow;
    private int usableHeightPrevious;
    private float TouchCoordinateY;
    /**
     * Scrolls the WebView by the touch Y passed in arg1 minus the current height. Example: a touch
     * at 1500 with the height shrunk to 1100 scrolls down 400 px. The Handler is bound to the
     * looper of the thread that builds the dialog.
     */
    private final Handler mWebViewScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int gap = msg.arg1 - usableHeightNow;
            webview.scrollBy(0, gap);
        }
    };

    /**
     * Reads the first element of the MENU_PW_URL and MLS_PW_VER finance items, so both must be
     * non-empty String arrays. url and ver must be set before SetttingView, because that method
     * posts them.
     */
    public MLSPassWordUnlockDialog(Activity activity) {
        super(activity, android.R.style.TextAppearance_Theme_Dialog);
        this.activity = activity;
        this.group = UserGroup.getInstance();
        this.accInfo = ACCInfo.getInstance();
        final String[] menuPwUrl = (String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MENU_PW_URL");
        final String[] menuPwVer = (String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_PW_VER");
        url = menuPwUrl[0];
        ver =  menuPwVer[0];
        SetttingView();
    }

    /**
     * requestWindowFeature must come before setContentView, and HostJsScope gets its context
     * before the WebView's chrome client is attached.
     */
    private void SetttingView() {
        setOwnerActivity(activity);
        HostJsScope.getInstance().setContext(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.mls_security_webview, null);
        LinearLayout titleBar  = (LinearLayout)mMainView.findViewById(R.id.layout_view);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(activity.getResources().getColor(android.R.color.background_dark));
        titleBar.setGravity(Gravity.TOP);
        int titleHeight = (int) UICalculator.getRatioWidth(activity, 35);
        int titleBtnWidth = (int) UICalculator.getRatioWidth(activity, 78);
        titleBar.setMinimumHeight(titleHeight);

        Button leftBtn = new Button(activity);
        leftBtn.setText("關閉");
        leftBtn.setTextColor(Color.WHITE);
        leftBtn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        LinearLayout.LayoutParams leftBtnParams = new LinearLayout.LayoutParams(titleBtnWidth, titleHeight);
        leftBtnParams.gravity = Gravity.CENTER_VERTICAL;
        titleBar.addView(leftBtn, leftBtnParams);

        TextView titleView = new TextView(activity);
        titleView.setText("密碼專區");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 18));
        titleView.setPadding(5, 5, 5, 5);
        titleView.setGravity(Gravity.CENTER);
        // The title takes the screen width minus two button widths. Example: width 1080 with 234
        // px buttons leaves 612 px, centred after the Close button.
        int titleWidth = (int) (UICalculator.getWidth(activity) - titleBtnWidth * 2);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleBar.addView(titleView,titleParams);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webview = new WebView(activity);
        WebSettings s = webview.getSettings();
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(true);
        webview.setWebViewClient(new MLSWebViewClient(webview));
        InjectedChromeClient wvcc = new InjectedChromeClient("MLNative_API", HostJsScope.class);
        webview.setWebChromeClient(wvcc);
        // getWebViewPost reads this WebView's user agent, so the WebView must be created first.
        // The body is sent form-style as arg=<json>.
        webview.postUrl(url, getWebViewPost());
        mMainView.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webview.invalidate();
        mMainView.requestLayout();
        mMainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mMainView.invalidate();
        setContentView(mMainView);
        // Back presses and outside touches don't cancel the dialog; the Close button calls
        // dismiss.
        this.setCancelable(false);
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // when the usable height changes, scroll the touched point back into view
        mMainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Scrolls only when the height changed and the last press lies below the new
                // height. The touch value is cleared so later height changes without a new touch
                // don't scroll.
                usableHeightNow = computeUsableHeight();
                if(usableHeightNow != usableHeightPrevious){
                    if(TouchCoordinateY > usableHeightNow){
                        Message mess = new Message();
                        mess.arg1 = (int)TouchCoordinateY;
                        mWebViewScrollHandler.sendMessage(mess);
                        mMainView.requestLayout();
                    }
                    TouchCoordinateY = 0;
                    usableHeightPrevious = usableHeightNow;
                }
            }
        });

        // Returning false leaves the event for the WebView, so recording the Y position doesn't
        // block page interaction.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        TouchCoordinateY = event.getRawY();
                        break;
                }
                return false;
            }
        });

    }

    private int computeUsableHeight() {
        View decorView = getWindow().getDecorView();
        return decorView.getHeight();
    }

    /**
     * Returns false only when Build.MODEL contains "Flyer", and true for every other model.
     */
    public static boolean getPAD() {
        final String Model = Build.MODEL;
        boolean ret = true;
        boolean isFlyerPhone = Model.contains("Flyer");
        ret = !isFlyerPhone;
        return ret;
    }

    /**
     * Produces arg={"header":{"src","ver","dev","devVer","os"},"body":""} as UTF-8 bytes. A
     * JSONException is only printed, and whatever was built so far is still sent.
     */
    private byte[] getWebViewPost() {
        byte[] post = null;
        JSONObject postObj = new JSONObject();
        JSONObject headerObj = new JSONObject();
        try {
            headerObj.put("src", "DRATETO");
            headerObj.put("ver", ver);
            checkPad();
            headerObj.put("dev", "ANDROID" + "PHONE");
            String userAgent = webview.getSettings().getUserAgentString();
            // Keeps the WebKit version between "AppleWebKit/" and " (KHTML". Example: "...
            // AppleWebKit/537.36 (KHTML, like Gecko) ..." yields "537.36". Both markers must be
            // present, or substring throws.
            userAgent = userAgent.substring(userAgent.indexOf("AppleWebKit"), userAgent.indexOf(" (KHTML"));
            userAgent = userAgent.replace("AppleWebKit/", "");
            headerObj.put("devVer", userAgent);
            headerObj.put("os", "ANDROID" + Build.VERSION.RELEASE);
            postObj.put("header", headerObj);
            postObj.put("body", "");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        post = EncodingUtils.getBytes("arg=" + postObj.toString(), "UTF-8");
        return post;
    }

    /**
     * True when the screen is wider than 600 px and CommonInfo.isPhone is false, or when getPAD
     * returns false.
     */
    public boolean checkPad() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        return ((metrics.widthPixels > 600 && !CommonInfo.isPhone) || !getPAD());
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The WebView is removed from its parent before destroy is called on it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webview != null) {
            mMainView.removeView(webview);
            webview.destroy();
        }
    }
}
