package com.drateto.securities.object;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.SignCAException;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.variable.object.IFunction;

/**
 * Helpers of the account and order pages: the user's default order sides, the certificate of
 * signed orders, the app font, and opening an order page asked for by a URL.
 */
public class AccountUtility {

    /** asset of the app's own font (used when ACCInfo.isUseCustomFonts) */
    public static final String CUSTOM_FONT = "fonts/custom.ttf";
    private static Typeface customTypeface;

    /** a spinner adapter of texts with the given item layout */
    public static class CustomSpinnerAdapter extends ArrayAdapter<String> {
        public CustomSpinnerAdapter(Context context, int layout, String[] items) {
            super(context, layout, items);
        }
    }

    public static void setCustomTypeface(Context context, TextView view) {
        if (view == null || !ACCInfo.getInstance().isUseCustomFonts()) {
            return;
        }
        if (customTypeface == null) {
            try {
                customTypeface = Typeface.createFromAsset(context.getAssets(), CUSTOM_FONT);
            } catch (RuntimeException e) {
                return;
            }
        }
        view.setTypeface(customTypeface);
    }

    /** default side of a new order from the order setup ("B", "S" or "") */
    public static String GetDefault_BS(Context context) {
        return new OrderBoxV2(context, ACCInfo.getInstance().getTPProdID()).getDefaultBSString();
    }

    /** side of an order started from a touched price */
    public static String GetTouch_BS(Context context, String bs) {
        return new OrderBoxV2(context, ACCInfo.getInstance().getTPProdID()).getTouchBSString(bs);
    }

    /** the market (market type + stock type) takes no stop orders */
    public static boolean Check_Order_Stop(String marketCode) {
        String[] stops = ACCInfo.getInstance().getORDER_STOP_MARKETTYPE();
        if (stops == null || marketCode == null) {
            return false;
        }
        for (String s : stops) {
            if (marketCode.equals(s.trim())) {
                return true;
            }
        }
        return false;
    }

    /** the user's certificate in Base64 (sent with orders when CERT64 is on) */
    public static String getCERT64(Context context, UserInfo user) {
        if (!TPParameters.getInstance().isCERT64() || user == null) {
            return "";
        }
        return DB_Utility.GetCERT(context, ACCInfo.getInstance().getTPProdID(), user.getID());
    }

    public static String getRawData_SIGN(int sign, String rawData) {
        return TradeHelper.getRawData_SIGN(sign, rawData);
    }

    /** signature of the raw data with the user's certificate, "" when it cannot be signed */
    public static String getSignData(Context context, String uid, String rawData) {
        try {
            return CertificateUtility.signIn(context, ACCInfo.getInstance().getTPProdID(), uid, rawData,
                    TPParameters.getInstance().getP7() == 1);
        } catch (SignCAException e) {
            return "";
        }
    }

    /**
     * The app was opened by a URL asking for a page (ACCInfo urlcallappCode / PARAM): when
     * activate, that page opens; the request is used once.
     */
    public static void URLtohOrder(Activity activity, ICAHelper caHelper, boolean activate) {
        ACCInfo acc = ACCInfo.getInstance();
        String code = acc.geturlcallappCode();
        if (!activate || TextUtils.isEmpty(code) || !(activity instanceof IFunction)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", code);
        acc.seturlcallappCode("");
        acc.seturlcallappPARAM("");
        ((IFunction) activity).doFunctionEvent(bundle);
    }
}
