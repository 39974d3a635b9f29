/*
 * Shows a back-stack fragment that hosts a WebView and opens it with a POST carrying the signed-in
 * user's ID and MD5-hashed password. onCreate picks the ver mode from the arguments or the saved
 * state and looks up that mode's target URL in the finance item table. onCreateView builds the
 * action bar, creates the WebView and posts the body from getWebViewPost to that URL. A touch
 * listener records where the user last touched, and a layout listener scrolls the page when the
 * window height changes, so a shrinking window keeps the touched point visible.
 */
package com.drateto.mls;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.drateto.function.BaseFragment;
import com.drateto.mls.widget.HostJsScope;
import com.drateto.mls.widget.InjectedChromeClient;
import com.drateto.mls.widget.MLSWebViewClient;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.MD5;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MLSWebService extends BaseFragment
{
    private View view;
    /**
     * 檢查 soft keyboard 若動到 webview，則將 webview 捲到使用者點選的地方
     */
    private static final int LOAD_URL = 0;
    /**
     * Window height seen at the last change; it starts at 0, so the first layout pass always
     * counts as a change and mostly just records the height.
     */
    private int usableHeightPrevious;
    private int usableHeightNow;
    /**
     * Raw screen Y of the last touch down or up on the WebView; reset to 0 after each height
     * change so one touch leads to at most one scroll.
     */
    private float TouchCoordinateY;
    /**
     * POST target chosen from ver in onCreate; it stays null for any ver other than the three
     * handled there.
     */
    private String url;
    /**
     * Page mode, by default skbankRP, to.index or smart_order, but any string passed as the ver
     * argument is kept as is.
     */
    private String ver;
    /**
     * Redirect target, set only for smart_order, where it is sent as the goto form field.
     */
    private String gotourl;
    private String titlename;

    private WebView webview;
    private static Handler handler;
    private static ACCInfo accInfo;
    private static UserGroup group;

    /**
     * Sending the scroll through a Handler runs it after the layout callback that queued it has
     * returned.
     */
    private final Handler mWebViewScrollHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Scrolls down by how far the touch lies below the new visible height: a touch at Y
            // 1500 with the height shrunk to 1000 scrolls 500 pixels.
            webview.scrollBy(0, msg.arg1 - usableHeightNow );
        }
    };

    /**
     * Height of the activity's whole decor view in pixels, taken as the usable height.
     */
    private int computeUsableHeight()
    {
        return activity.getWindow().getDecorView().getHeight();
    }

    /**
     * smart_order sends a form-encoded login with ID, hashed password, a fixed source tag and
     * goto; every other ver sends one arg field holding JSON with a header part and a tik part
     * carrying the ID and hashed password.
     */
    private byte[] getWebViewPost()
    {

        JSONObject json1 = new JSONObject();
        JSONObject json2 = new JSONObject();

        //判斷MENU 顯示制定網頁
        if(ver.equals("smart_order"))
        {

            // The password leaves the device only as the digest from the MD5 helper, in both
            // branches.
            String pwd = UserGroup.getInstance().getMapUserInfo().getPWD();
            MD5 md5 = new MD5();
            String pwd_str = md5.getMD5ofStr(pwd);

            // The ID and goto URL are form-encoded because they may hold & or =; the digest and
            // the fixed tag are appended raw.
            String str = "IDToken1=" + MLSWebServiceDialog.encodeFormValue(UserGroup.getInstance().getMapUserInfo().getID()) + "&IDToken2=" + pwd_str + "&IDToken3=DRATETO" + "&goto=" + MLSWebServiceDialog.encodeFormValue(gotourl);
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
                // Keeps the text from AppleWebKit up to " (KHTML" and drops the prefix:
                // "AppleWebKit/537.36 (KHTML, like Gecko)" gives "537.36". This reads the
                // WebView's settings, so webview must exist before the body is built.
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
                // On a JSON failure the body becomes the literal text arg=null instead of
                // throwing.
                args = null;
            }
            // The JSON text is appended without form encoding.
            String str = "arg=" + args;
            return EncodingUtils.getBytes(str, "UTF-8");
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        accInfo = ACCInfo.getInstance();

        // A fresh start reads mode and title from the arguments; a recreated fragment reads them
        // from the bundle written in onSaveInstanceState.
        if(savedInstanceState == null)
        {
            if(this.getArguments() != null) {
                //以事件開啟時(MyDrateto.getCustomFragment)，依事件名稱開啟其選單所開的網頁
                String event = this.getArguments().getString("FunctionEvent", "");
                // An explicit ver argument wins; otherwise the FunctionEvent name decides: MLSBB
                // gives skbankRP, MENU_SMART_ORDER gives smart_order, and anything else, including
                // no event, gives to.index.
                ver = this.getArguments().getString("ver", event.equals("MLSBB") ? "skbankRP" : event.equals("MENU_SMART_ORDER") ? "smart_order" : "to.index");
                titlename = this.getArguments().getString("title");
            }
        }
        else
        {
            ver = savedInstanceState.getString("ver");
            titlename = savedInstanceState.getString("titlename");

        }
        accInfo = ACCInfo.getInstance();

        //直接引用Menu
        if(ver.equals("skbankRP"))
        {
            // Each finance item is cast to a String array and only its first entry is used.
            url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLSBB_URL"))[0];
        }
        else if(ver.equals("to.index"))
        {
            url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MENU_EMLS_URL"))[0];
        }
        else if(ver.equals("smart_order"))
        {
            url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_URL"))[0];
            // smart_order also needs the goto URL, which getWebViewPost puts in the login form.
            gotourl = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_SMART_ORDER_GOTOURL"))[0];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.mls_security_webview, container, false);

        //自定義 action bar
        View actionBarView = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
        DratetoActionBarButton back = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);

        //依語言動態調整
        back.setText(languageProps.getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back pops this fragment off the fragment manager's back stack.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(activity,20));
        title.setText(titlename);
        title.setGravity(Gravity.CENTER);

        View zoom_right = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_zoom_right);
        View zoom_left = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_zoom_left);
        // The zoom buttons are hidden with INVISIBLE, so they still hold their space in the bar.
        zoom_right.setVisibility(View.INVISIBLE);
        zoom_left.setVisibility(View.INVISIBLE);

        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);
        actionBar().setCustomView(actionBarView);

        // HostJsScope gets the activity before the chrome client that exposes it under
        // MLNative_API is attached.
        HostJsScope.getInstance().setContext(activity);

        webview = new WebView(activity);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.setWebViewClient(new MLSWebViewClient(webview));
        webview.setWebChromeClient(new InjectedChromeClient("MLNative_API", HostJsScope.class));
        // The POST is sent after the JavaScript setting and both clients are in place, so the
        // first load already uses them; url was chosen in onCreate.
        webview.postUrl(url, getWebViewPost());

        LinearLayout mMainView = (LinearLayout)view.findViewById(R.id.layout_view);
        mMainView.setVisibility(View.VISIBLE);
        mMainView.setBackgroundColor(Color.BLUE);
        mMainView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));;
        mMainView.addView(webview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webview.invalidate();
        mMainView.requestLayout();
        mMainView.invalidate();

        // Runs on every layout pass of this view, but acts only on passes where the window height
        // has changed.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                usableHeightNow = computeUsableHeight();
                //若介面有改變時
                if (usableHeightNow != usableHeightPrevious)
                {
                    //若點選高度大於網頁可視高度時
                    if ( TouchCoordinateY > usableHeightNow )
                    {
                        Message msg = new Message();
                        msg.arg1 = (int)TouchCoordinateY;
                        mWebViewScrollHandler.sendMessage(msg);
                        view.requestLayout();
                    }

                    TouchCoordinateY = 0;
                    usableHeightPrevious = usableHeightNow;
                }
            }
        });
        //若 user 手指在螢幕中做觸碰動作時
        webview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        //紀錄 user 觸碰時的 Y 座標
                        TouchCoordinateY = event.getRawY();
                        break;
                }
                // Returning false leaves the event to the WebView, so taps and scrolling still
                // work; the listener only records the position.
                return false;
            }
        });

        bottomMenu.setBottomMenu();
        // The bottom menu is set up but disabled while this page is shown.
        bottomMenu.setBottomMenuEnable(false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only ver and the title are saved; url and gotourl are looked up again from ver in
        // onCreate.
        outState.putString("ver", ver);
        outState.putString("titlename", titlename);
    }

    @Override
    public boolean softKeyBoardLockScreen()
    {
        return false;
    }
}
