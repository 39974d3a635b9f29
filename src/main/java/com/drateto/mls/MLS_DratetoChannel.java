/*
 * Shows one channel's web page inside a fragment, using the MLS web view subclass, and manages the
 * action bar around it. onCreateView builds the layout and web view once. The web view is an
 * anonymous subclass that reads the fragment's channelCode, fragmentArgs and sendExtraInfo
 * whenever it asks for its channel or extra data. For the "ecounter" channel the extra data is a
 * JSON object carrying an uppercase MD5 token built from the uuid argument, the server date and
 * the user ID. onDestroyView tears the web view down before the parent class runs.
 */
package com.drateto.mls;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.network.NetworkManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.view.DratetoChannel;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;

import java.security.MessageDigest;

import org.json.JSONObject;

public class MLS_DratetoChannel extends DratetoChannel {

    /**
     * Turns each byte into two lowercase hex digits, so the output is twice as long as the input;
     * for example byte 0x0A gives "a", padded to "0a", and byte -1 becomes 255 after the mask and
     * gives "ff".
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Hashes the key's bytes in the platform default charset and returns 32 hex characters for the
     * 16-byte MD5 digest.
     */
    private String keyToMD5(String key) {
        String ecryptData = "";
        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("MD5");
            messageDigest.update(key.getBytes());
            byte[] ecry = messageDigest.digest();
            ecryptData = bytesToHexString(ecry);
        } catch (Exception e) {
            // If the digest cannot be made, the decimal String.hashCode of the key is used, which
            // may start with a minus sign and is much shorter than a hex digest.
            ecryptData = String.valueOf(key.hashCode());
        }
        return ecryptData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is either rebuilt with the custom back and title layout or hidden, every
        // time the view is created.
        if (showActionBar) {
            setupActionBar(inflater, container);
        } else {
            getActionBarSafe().hide();
        }

        // The layout and web view are built only when rootView is null, so a view that is kept is
        // returned without a second web view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.drateto_channel_webview, null);
            ViewGroup vg = rootView.findViewById(R.id.content);
            webView = new MLS_DratetoWebViewExtImpl(this, true) {
                @Override
                public String getChannel() {
                    return MLS_DratetoChannel.this.channelCode;
                }

                @Override
                public Object getPrevious() {
                    return null;
                }

                @Override
                public String getExtra() {
                    // Only "ecounter" gets the token object; an empty or other channel falls
                    // through to the full user group JSON.
                    if (!TextUtils.isEmpty(MLS_DratetoChannel.this.channelCode) && MLS_DratetoChannel.this.channelCode.equals("ecounter")) {
                        String uuid = MLS_DratetoChannel.this.fragmentArgs.getString("uuid");
                        String serverDateTime = NetworkManager.getInstance().getServerDateTime();
                        // Needs a server date-time string of at least eight characters, or
                        // substring throws.
                        String time8 = serverDateTime.substring(0, 8);
                        String source = uuid + time8 + UserGroup.getInstance().getMapUserInfo().getID();
                        String tcode = MLS_DratetoChannel.this.keyToMD5(source).toUpperCase();
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("uuid", uuid);
                            jo.put("tcode", tcode);
                            if (MLS_DratetoChannel.this.channelCode.equals("ecounter")) {
                                jo.put("apno", "ecounter_mb");
                            }
                            jo.put("multi_id", UserGroup.getInstance().asJSONObject().getJSONArray("multi_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The token is computed even when sendExtraInfo is false, but only an
                        // empty string is returned then.
                        return MLS_DratetoChannel.this.sendExtraInfo ? jo.toString() : "";
                    } else {
                        return MLS_DratetoChannel.this.sendExtraInfo ? UserGroup.getInstance().asJSONObject().toString() : "";
                    }
                }
            };
            ((MLS_DratetoWebViewExtImpl) webView).startPage(true);
            // Weight 1 with MATCH_PARENT lets the web view fill the remaining space of the content
            // container.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            vg.addView(webView, lp);
        }
        function.setBottomMenuEnable(false);
        updateView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The Chrome and WebView clients are detached before destroy so no later callbacks reach
        // this fragment; the field is then cleared even when it was already null.
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }

        webView = null;

        super.onDestroyView();
    }

    @Override
    protected View setupActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionbar = getActionBarSafe();
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.show();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setBackgroundDrawable(null);
        actionbar.setDisplayShowTitleEnabled(false);

        // Inflated with attachToRoot false because the action bar becomes the view's parent
        // through setCustomView.
        View view = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        backButton = (Button) view.findViewWithTag("BtnLeft");
        backButton.setText(messageProperties.getProperty("BACK", ""));
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            backButton.setBackgroundResource(R.drawable.phn_btn_selector_transparent);// 透明背景
        }
        // Back pops the fragment back stack rather than finishing the activity.
        backButton.setOnClickListener(v -> getFragmentManager().popBackStack());

        Button rightButton = (Button) view.findViewWithTag("BtnRight");
        // INVISIBLE rather than GONE keeps the right button's space, so the title layout stays the
        // same as when it is shown.
        rightButton.setVisibility(View.INVISIBLE);

        //設定上方 Title 的文字
        TextView text = (TextView) view.findViewWithTag("Text");
        text.setTextColor(Color.WHITE);
        // Text size is set in raw pixels from UICalculator.getRatioWidth for the base value 18.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
        text.setText(title);

        actionbar.setCustomView(view);

        return view;
    }
}
