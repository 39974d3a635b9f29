/*
 * Adjusts an order screen's market setup, item lookup and account buttons. When the
 * quotation-permission flag is on, market names and ids come from catalogHelper, filtered by
 * permission unless only closing positions. The item list for marketCode is then built right away,
 * or after the user presses a denial warning's button. Each account button saves the input state
 * and then dispatches a command.
 */
package com.drateto.mls.order;

import android.content.DialogInterface;
import android.view.View;

import com.drateto.mls.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.order.EoTradeFutureV4;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;

public class MLSEoTradeFutureV2 extends EoTradeFutureV4 {

    @Override
    protected void getItemData(String code) {
        if (onlyClosePosition) {
            buildItemList(allCatalogEntries.get(code));
        } else {
            buildItemList(eListEntries.get(code));
        }
    }

    /**
     * 初始化市場資訊
     */
    @Override
    protected void initMarket() {
        if (CommonInfo.enableOsfQuotationPermission) {

            if (onlyClosePosition) {
                applyCatalogSelection(catalogHelper.getCatalogNameList(),catalogHelper.getCatalogIdList());
            } else {
                // Filtered by quotation permission, and by sub-accounts when
                // osfQuotationCheckIncludeSubAccount is set.
                marketNames = catalogHelper.getCatalogNameList(CommonInfo.enableOsfQuotationPermission,CommonInfo.osfQuotationCheckIncludeSubAccount);
                catalogIds = catalogHelper.getCatalogIdList(CommonInfo.enableOsfQuotationPermission,CommonInfo.osfQuotationCheckIncludeSubAccount);
                applyCatalogSelection(marketNames,catalogIds);
            }

            // Without quote permission the items still load, but only after the warning's button
            // is pressed.
            if (!hasQuotePermission) {
                showMarketDeniedWarning(marketName, (DialogInterface.OnClickListener) (dialog, which) -> getItemData(marketCode));
            } else {
                getItemData(marketCode);
            }
        } else {
            super.initMarket();
        }
    }

    @Override
    protected void bindAccountButtons() {
        // The buttons are shown and wired only when the account flag is on; otherwise the layout
        // keeps its default visibility.
        if (accInfo.isSTOCK_EO_ORDER_BUTTONS()) {
            orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);

            orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Input state is saved before each command is dispatched.
                    saveInputState();
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_entrust", "ELIST");
                }
            });
            orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveInputState();
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_deal", "ELIST");
                }
            });
            orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveInputState();
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_modify", "ELIST");
                }
            });
        }
    }
}
