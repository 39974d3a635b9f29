/*
 * Shows a full-screen dialog that cannot be cancelled, hosting a WebView opened with a POST that
 * carries the user's login. The constructor maps ver to a target URL and, for most modes, a goto
 * redirect from the finance item table, then SetttingView builds a header row, creates the WebView
 * and posts the body from getWebViewPost. The page is closed either by the header button or by
 * page script calling MLStcash with cmd=back on the injected object. Both paths post a
 * DismissMLStachEvent on the default EventBus before dismissing, and the WebView is destroyed when
 * the dialog leaves the window.
 */
package com.drateto.mls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.mls.widget.DismissMLStachEvent;
import com.drateto.mls.widget.HostJsScope;
import com.drateto.mls.widget.InjectedChromeClient;
import com.drateto.mls.widget.MLSWebViewClient;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.MD5;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.speedorder.widget.BaseDialog;
import com.drateto.variable.utility.UICalculator;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MLSWebServiceDialog extends BaseDialog
{
    /**
     * Stays empty when ver matches none of the constructor's cases.
     */
    private String url = "";
    private String ver;
    /**
     * Sent as the goto form field; stays empty for to.index, skbankRP and unknown modes.
     */
    private String gotourl = "";
    private String titlename;
    private Activity activity;
    /**
     * Never null: a missing bundle is replaced with an empty one.
     */
    private final Bundle bundle;
    /**
     * True gives a hidden left placeholder, the title and an active right button labelled 離開;
     * false gives an active left button labelled 返回 and the title.
     */
    private Boolean isRight;
    private LinearLayout mMainView;
    private WebView webview;

    public MLSWebServiceDialog(Activity activity, String ver, String titlename, Boolean isRight, Bundle bundle)
    {
        super(activity, android.R.style.TextAppearance_Theme_Dialog);
        this.ver = ver;
        this.titlename = titlename;
        this.activity = activity;
        this.isRight = isRight;
        this.bundle = bundle != null ? bundle : new Bundle();

        //直接引用Menu
        switch (ver)
        {
            // smart_order, menu_banner and the six MLS..._URL modes all post to the smart order
            // URL and differ only in goto.
            case "to.index":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MENU_EMLS_URL"))[0];
                break;
            case "skbankRP":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLSBB_URL"))[0];
                break;
            case "smart_order":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
                gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_GOTOURL"))[0];
                break;
            case "MLSTT_URL":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
                gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLSTT_GOTOURL"))[0];
                break;
            case "MLSTS_URL":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
                gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLSTS_GOTOURL"))[0];
                break;
            case "MLSPP_URL":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
                gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLSPP_GOTOURL"))[0];
                break;
            case "MLSAIC_URL":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
                gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLSAIC_GOTOURL"))[0];
                break;
            case "MLSBA_URL":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
                gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLSBA_GOTOURL"))[0];
                break;
            case "MLSCII_URL":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
                gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLSCII_GOTOURL"))[0];
                break;
            case "menu_banner":
                url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
                // menu_banner takes goto from the MLStcash extra of the caller's bundle and falls
                // back to the configured banner goto when that extra is missing or empty. The null
                // check is on the raw argument, not the field.
                String tempGotoURL = "";
                if(bundle != null)
                {
                    tempGotoURL = bundle.getString("MLStcash");
                }
                if(tempGotoURL == null || tempGotoURL.isEmpty())
                {
                    gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_MENU_BANNER_GOTOURL"))[0];
                }
                else
                {
                    gotourl = tempGotoURL;
                }
                break;
        }

        // The whole view is built in the constructor, so url and gotourl must already be set when
        // SetttingView posts.
        SetttingView();

    }

    private void SetttingView()
    {
        setOwnerActivity(activity);
        HostJsScope.getInstance().setContext(activity);
        // The window feature must be requested before setContentView below, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mMainView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.mls_security_webview, null);

        LinearLayout categoryContainer = (LinearLayout)mMainView.findViewById(R.id.layout_view);
        categoryContainer.setVisibility(View.VISIBLE);
        categoryContainer.setBackgroundColor(activity.getResources().getColor(android.R.color.background_dark));
        categoryContainer.setGravity(Gravity.TOP);
        // The button height also sets the header row's minimum height.
        int v_button_h = (int) UICalculator.getRatioWidth(activity,35);
        int v_button_w = (int) UICalculator.getRatioWidth(activity, 78);
        categoryContainer.setMinimumHeight(v_button_h);
        if(isRight)
        {
            // The invisible left button keeps its width, so the title sits between two equal
            // slots.
            setButtonView(v_button_w, v_button_h, categoryContainer, false, "返回");
            setTitleView(v_button_w, categoryContainer);
            setButtonView(v_button_w, v_button_h, categoryContainer, true, "離開");
        }
        else
        {
            setButtonView(v_button_w, v_button_h, categoryContainer, true, "返回");
            setTitleView(v_button_w, categoryContainer);
        }


        webview = new WebView(activity);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.setWebViewClient(new MLSWebViewClient(webview));
        webview.setWebChromeClient(new InjectedChromeClient("MLNative_API", HostJsScope.class));
        // Exposes JSInterface to page scripts, alongside the MLNative_API bridge from the chrome
        // client.
        webview.addJavascriptInterface(new JSInterface(), "Drateto");
        // The body is built only after the WebView exists, because the JSON branch reads its user
        // agent.
        webview.postUrl(url, getWebViewPost());

        mMainView.addView(webview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webview.invalidate();
        mMainView.requestLayout();
        mMainView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMainView.invalidate();
        setContentView(mMainView);
        // Not cancelable, so Back and outside taps do not close it; only the header button or the
        // page's back command does.
        setCancelable(false);
        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        getWindow().setLayout(-1, -1);
    }

    /**
     * Three body formats: smart_order and menu_banner send a form with ID, hashed password, fixed
     * source tag and goto; the six MLS..._URL modes send the same form without the source tag;
     * every other mode sends one arg field holding JSON.
     */
    private byte[] getWebViewPost()
    {

        JSONObject json1 = new JSONObject();
        JSONObject json2 = new JSONObject();

        //判斷MENU 顯示制定網頁
        if(ver.equals("smart_order") || ver.equals("menu_banner"))
        {

            String pwd = UserGroup.getInstance().getMapUserInfo().getPWD();
            MD5 md5 = new MD5();
            String pwd_str = md5.getMD5ofStr(pwd);

            String str = "IDToken1=" + encodeFormValue(UserGroup.getInstance().getMapUserInfo().getID()) + "&IDToken2=" + pwd_str + "&IDToken3=DRATETO" + "&goto=" + encodeFormValue(gotourl);

            return EncodingUtils.getBytes(str, "UTF-8");
        }
        else if(ver.equals("MLSPP_URL") ||  ver.equals("MLSTS_URL") || ver.equals("MLSCII_URL") || ver.equals("MLSAIC_URL") || ver.equals("MLSBA_URL") || ver.equals("MLSTT_URL"))
        {

            String pwd = UserGroup.getInstance().getMapUserInfo().getPWD();
            MD5 md5 = new MD5();
            String pwd_str = md5.getMD5ofStr(pwd);

            // Same form as above, but without the IDToken3 field.
            String str = "IDToken1=" + encodeFormValue(UserGroup.getInstance().getMapUserInfo().getID()) + "&IDToken2=" + pwd_str + "&goto=" + encodeFormValue(gotourl);

            return EncodingUtils.getBytes(str, "UTF-8");
        }
        else
        {
            String args;
            try
            {
                json2.put("src", "DRATETO");
                json2.put("ver", ver);
                json2.put("dev", "ANDROIDPHONE");
                String tempStr = webview.getSettings().getUserAgentString();
                // A user agent holding "AppleWebKit/537.36 (KHTML" yields "537.36".
                json2.put("devVer", tempStr.substring(tempStr.indexOf("AppleWebKit"), tempStr.indexOf(" (KHTML")).replace("AppleWebKit/", ""));
                json2.put("os", "ANDROID" + Build.VERSION.RELEASE);
                json1.put("header", json2);
                json1.put("body", "");


                json2 = new JSONObject();
                json2.put("IDToken1", UserGroup.getInstance().getMapUserInfo().getID());
                String pwd = UserGroup.getInstance().getMapUserInfo().getPWD();
                MD5 md5 = new MD5();
                String pwd_str = md5.getMD5ofStr(pwd);

                json2.put("IDToken2", pwd_str);
                json2.put("goto", "");
                json1.put("tik", json2);
                args = json1.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // A JSON failure leaves the body as the text arg=null.
                args = null;
            }
            String str = "arg=" + args;
            return EncodingUtils.getBytes(str, "UTF-8");
        }
    }

    /**
     * Adds one w by h header button. When s is true it shows notice and closes the dialog on
     * click; when false it is an invisible placeholder, added only to reserve its slot.
     */
    private void setButtonView(int w, int h, LinearLayout categoryContainer, Boolean s, String notice)
    {
        Button button = new Button(activity);
        LinearLayout.LayoutParams button_btn_set = new LinearLayout.LayoutParams(w, h);
        button_btn_set.gravity = Gravity.CENTER_VERTICAL;
        if(s)
        {

            button.setText(notice);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            categoryContainer.addView(button, button_btn_set);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The event is posted before dismiss, so subscribers are told the page is
                    // closing.
                    EventBus.getDefault().post(new DismissMLStachEvent());
                    dismiss();
                }
            });
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            categoryContainer.addView(button, button_btn_set);
            button.setVisibility(View.INVISIBLE);
        }
    }

    private void setTitleView(int w,LinearLayout categoryContainer)
    {
        TextView Title = new TextView(activity);
        Title.setText(titlename);
        Title.setTextColor(Color.WHITE);
        Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity,18));
        Title.setPadding(5, 5, 5, 5);
        Title.setGravity(Gravity.CENTER);
        // Title width is the screen width minus two button slots, for example 1080 - 2 * 200 = 680
        // pixels, so it fills the rest of the row.
        int w_title = (int) (UICalculator.getWidth(activity) - w*2);
        LinearLayout.LayoutParams TitleParams = new LinearLayout.LayoutParams(w_title,LinearLayout.LayoutParams.WRAP_CONTENT);
        TitleParams.gravity = Gravity.CENTER;
        categoryContainer.addView(Title, TitleParams);
    }

    /**
     * Form-encodes value as UTF-8. A null value becomes the text null through String.valueOf, and
     * if UTF-8 were unsupported the text is returned unencoded. The fragment's login form uses it
     * too.
     */
    static String encodeFormValue(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return String.valueOf(value);
        }
    }

    /**
     * Removes and destroys the WebView once the dialog leaves the window; the check skips this
     * when webview was never set.
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (webview != null)
        {
            mMainView.removeView(webview);
            webview.destroy();
        }
    }

    private class JSInterface
    {

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void MLStcash(String args)
        {
            Logger.debug(args);

            String command = null;
            if(args != null) {
                String[] op = null;
                // Only cmd=value is understood: "cmd=back" splits into cmd and back, text after a
                // second = is dropped, and any other key leaves command null.
                op = args.split("=");
                if (op.length > 1) {
                    if (op[0].equals("cmd")) {
                        command = op[1];
                    }
                }
                if (command != null) {
                    switch (command) {
                        // back is the only command handled; other values are ignored.
                        case "back":
                            EventBus.getDefault().post(new DismissMLStachEvent());
                            dismiss();
                            break;
                    }
                }
            }
        }
    }
}
