package com.drateto.trade.widget;

import android.content.Context;

import com.drateto.securities.model.ForwardId;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.widget.utility.DialogUtility;

/**
 * Overseas-futures quotation permission of the logged-in accounts, and the prompt shown when a
 * product is not permitted (the host may show its own).
 */
public class OsfQuotationPermissionHelper {

    private static final String NOT_SUPPORT_MESSAGE = "很抱歉，您目前沒有此商品的報價權限。";

    public static boolean hasPermission(String productCode) {
        return TradeImpl.account != null
                && TradeImpl.account.hasOsfQuotePermission(productCode, CommonInfo.osfQuotationCheckIncludeSubAccount);
    }

    public static void customizedNotSupportPrompt(Context context, String productCode, ForwardId id) {
        if (context instanceof ITradeDrateto
                && ((ITradeDrateto) context).customizedNotSupportPrompt(productCode, NOT_SUPPORT_MESSAGE, id)) {
            return;
        }
        DialogUtility.showSimpleAlertDialog(context, NOT_SUPPORT_MESSAGE).show();
    }

    public static void customizedNotSupportPrompt(Context context, String productCode) {
        if (context instanceof ITradeDrateto
                && ((ITradeDrateto) context).customizedNotSupportPrompt(productCode, NOT_SUPPORT_MESSAGE)) {
            return;
        }
        DialogUtility.showSimpleAlertDialog(context, NOT_SUPPORT_MESSAGE).show();
    }
}
