package com.drateto.trade.account;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class AccountsDetail extends BaseFragment implements ITPLoginCallBack, AccountDialog.AccountDialogListener,
        IActiveMessage, AccountDialog.OnConfirmListener, AccountDialog.OnCancelListener,
        AccountWebView.onSTKCalendarListener, AccountWebView.onPageFinishedListener,
        NewAccountPopupWindowManager.NewAccountPopupWindowListener {
    protected STKItem stockItem;
    protected ACCInfo accInfo;
    private PopupWindow soActionWindow;
    protected AccountWebView accountWebView;
    protected View rootView;
    protected ActionViewPagerAdapter actionPagerAdapter;
    protected TabLayout tabLayout;
    protected String currentTitle;
    protected int currentPage;

    protected Handler handler;

    /**
     * 將商品資料組成 javascript 呼叫並送到 handler 執行
     */
    private class JavaScriptCallBackRunnable implements Runnable {
        private STKItemArray items;
        private String javaScript;
        private String tags;

        public JavaScriptCallBackRunnable(STKItemArray items, String javaScript, String tags) {
            this.items = items;
            this.javaScript = javaScript;
            this.tags = tags;
        }

        @Override
        public void run() {
            for (int x = 0; x < items.total; x++) {
                StringBuffer sb = new StringBuffer();
                sb.append("javascript:").append(javaScript).append("(");
                STKItem item = items.list.get(x);
                // 有錯誤訊息時不處理格式
                boolean hasErr = false;
                if (!TextUtils.isEmpty(item.error)) {
                    hasErr = true;
                }

                // Fraction formatting applies only to overseas futures whose cBuy calls for
                // fractions, and never when the item has an error.
                boolean canFormat = CommonUtility.isOverseasFuturesProduct(item.code) &&
                        CommonUtility.isShowFractionNumber(item.cBuy);

                // Each character of tags selects one item field. Arguments are quoted and
                // comma-separated in tag order, so tags "ab" gives javascript:fn('A','B').
                for (int t = 0; t < tags.length(); t++) {
                    sb.append("'");
                    if (!hasErr && canFormat) {
                        // In the formatted price, "@" becomes a space and "|" becomes "/".
                        sb.append(FinanceFormat.formatOSFPrice(activity, CommonUtility.getItemVar(item, tags.charAt(t)),
                                item.cBuy).replace("@", " ").replace("|", "/"));
                    } else {
                        sb.append(CommonUtility.getItemVar(item, tags.charAt(t)));
                    }
                    sb.append("'");
                    if (t < tags.length() - 1) {
                        sb.append(",");
                    }
                }
                sb.append(")");

                String jsCmd = sb.toString();
                Logger.debug("showStock == " + jsCmd);
                // Each item is put at the front of the queue, so for several items the last one
                // built runs first.
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(12, jsCmd));
            }
        }
    }

    /**
     * In fraction mode ET_TOUCH_PRICE holds the whole part and ET_TOUCH_PRICE_MEMBER the
     * numerator, which steps by JPOS within MPRICE.
     */
    private class EOItem_ButtonEvent {
        private EOItem EItem;
        private boolean isFraction = false;
        private EditText ET_TOUCH_PRICE, ET_TOUCH_PRICE_MEMBER;

        public EOItem_ButtonEvent(EOItem EItem, boolean isFraction, EditText ET_TOUCH_PRICE, EditText ET_TOUCH_PRICE_MEMBER) {
            this.EItem = EItem;
            this.isFraction = isFraction;
            this.ET_TOUCH_PRICE = ET_TOUCH_PRICE;
            this.ET_TOUCH_PRICE_MEMBER = ET_TOUCH_PRICE_MEMBER;
        }

        public View.OnClickListener PriceAdd = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeUtility tu = TradeUtility.getInstance();
                if (isFraction) {
                    if (ET_TOUCH_PRICE.getText() == null) {
                        return;
                    }
                    // An empty price field is set to "1" instead of being stepped.
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        // An empty numerator field is treated as "0" and written back before
                        // parsing.
                        if (ET_TOUCH_PRICE_MEMBER.getText().toString().equals("")) {
                            ET_TOUCH_PRICE_MEMBER.setText("0");
                        }
                        long tempMember = FinanceFormat.converLong(ET_TOUCH_PRICE_MEMBER.getText().toString());
                        int jiPos = 2;
                        String temp = "";
                        // A negative member leaves temp empty, and that empty string is what gets
                        // formatted and written back.
                        if (tempMember >= 0) {
                            if (EItem.JPOS != null) {
                                long jpos = FinanceFormat.converLong(EItem.JPOS);

                                // The step size picks the decimal places passed to
                                // formatStringFloat: under 10 gives 4, under 10000 gives 3,
                                // otherwise 2.
                                if (jpos < 10) {
                                    jiPos = 4;
                                } else if (jpos < 10000) {
                                    jiPos = 3;
                                }
                                tempMember = tempMember + jpos;
                                // Carry: only an exact match with MPRICE rolls over. With JPOS 1
                                // and MPRICE 32, member 31 becomes 32, so price 5 becomes 6 and
                                // the member field becomes "0".
                                if (tempMember == FinanceFormat.converLong(EItem.MPRICE)) {
                                    // Any decimal part is dropped first because parseInt throws on
                                    // text like "12.5".
                                    String str = ET_TOUCH_PRICE.getText().toString().trim();
                                    if (str.contains(".")) {
                                        ET_TOUCH_PRICE.setText(str.substring(0, str.indexOf(".")));
                                    }

                                    int price = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                    price++;
                                    ET_TOUCH_PRICE.setText(String.valueOf(price));

                                    temp = "0";
                                } else {
                                    temp = FinanceFormat.converString(tempMember);
                                }
                            } else {
                                // Without JPOS the numerator steps by 1, with no carry and two
                                // decimal places.
                                tempMember = tempMember + 1;
                                temp = String.valueOf(tempMember);
                            }
                        }

                        temp = tu.formatStringFloat(jiPos, temp);
                        // This removes an all-zero fraction, so "5.000" becomes "5".
                        if (temp.matches("^\\d+\\.[0]+$")) {
                            temp = temp.substring(0, temp.indexOf("."));
                        }

                        ET_TOUCH_PRICE_MEMBER.setText(temp);
                    }
                } else {
                    if (ET_TOUCH_PRICE.getText() == null) {
                        return;
                    }
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String priceStr = ET_TOUCH_PRICE.getText().toString();
                        // Without an EOItem the price is not stepped; only trailing zeros are
                        // removed.
                        if (EItem != null) {
                            priceStr = tu.Math_BigDecimal("+", priceStr, EItem.JPOS);
                        }
                        priceStr = TPUtil.removeTailZero(priceStr);
                        ET_TOUCH_PRICE.setText(priceStr);
                    }
                }
            }
        };

        public View.OnClickListener PriceDec = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeUtility tu = TradeUtility.getInstance();
                if (isFraction) {
                    if (ET_TOUCH_PRICE.getText() == null) {
                        return;
                    }
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        int jiPos = 2;
                        String amountStr = "";
                        if (ET_TOUCH_PRICE_MEMBER.getText().toString().equals("")) {
                            ET_TOUCH_PRICE_MEMBER.setText("0");
                        }
                        long tempMember = FinanceFormat.converLong(ET_TOUCH_PRICE_MEMBER.getText().toString());
                        if (tempMember >= 0) {
                            if (EItem.JPOS != null) {
                                long jpos1 = FinanceFormat.converLong(EItem.JPOS);

                                if (jpos1 < 10) {
                                    jiPos = 4;
                                } else if (jpos1 < 10000) {
                                    jiPos = 3;
                                }
                                // Borrow: at member 0 the new member is MPRICE minus JPOS and the
                                // whole price drops by one. With MPRICE 32 and JPOS 1, price 6 and
                                // member 0 become 5 and 31.
                                long newMember = (tempMember == 0 ? FinanceFormat.converLong(EItem.MPRICE) : tempMember)
                                        - jpos1;

                                if (tempMember == 0) {
                                    String str = ET_TOUCH_PRICE.getText().toString().trim();
                                    if (str.contains(".")) {
                                        ET_TOUCH_PRICE.setText(str.substring(0, str.indexOf(".")));
                                    }

                                    int price = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                    price--;
                                    amountStr = FinanceFormat.converString(newMember);
                                    ET_TOUCH_PRICE.setText(String.valueOf(price));
                                } else {
                                    amountStr = FinanceFormat.converString(newMember);
                                }
                            } else {
                                tempMember = tempMember - 1;
                                amountStr = String.valueOf(tempMember);
                            }
                        }
                        amountStr = tu.formatStringFloat(jiPos, amountStr);
                        if (amountStr.matches("^\\d+\\.[0]+$")) {
                            amountStr = amountStr.substring(0, amountStr.indexOf("."));
                        }
                        ET_TOUCH_PRICE_MEMBER.setText(amountStr);
                    }
                } else {
                    if (ET_TOUCH_PRICE.getText() == null) {
                        return;
                    }
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String priceStr = ET_TOUCH_PRICE.getText().toString();
                        if (EItem != null) {
                            priceStr = tu.Math_BigDecimal("-", priceStr, EItem.JPOS);
                        }
                        priceStr = TPUtil.removeTailZero(priceStr);
                        ET_TOUCH_PRICE.setText(priceStr);
                    }
                }
            }
        };
    }

    public class ActionViewPagerAdapter extends PagerAdapter {
        private Context context;
        private String[] menu;
        private List<View> viewList;
        private String[] command;

        public ActionViewPagerAdapter(Context context, String[] menu, List<View> viewList, String[] command) {
            this.context = context;
            this.menu = menu;
            this.viewList = viewList;
            this.command = command;
        }

        /**
         * The menu entry is taken from the fragment's tabLayout selection, so the menu order must
         * match the tab order.
         */
        public String getCurrentTab() {
            return menu[tabLayout.getSelectedTabPosition()];
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menu[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same view instance is returned as the page key, which isViewFromObject relies
            // on.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * When the list has exactly three pages, the third is replaced. Any other size appends the
         * view.
         */
        public void setViewToViewList(View view) {
            if (viewList != null) {
                if (viewList.size() == 3) {
                    viewList.remove(2);
                    viewList.add(2, view);
                } else {
                    viewList.add(view);
                }
            }
        }

        public void doSOAction(int tabPosition, String mPrice, boolean needFormatSP) {
            String[] tempCommand = command;

            // Only commands with more than 10 fields are rewritten and stored on the web command
            // object. The alert-price tab keeps the original array.
            if (tempCommand.length > 10) {
                if (!ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(menu[tabPosition])) {
                    if (needFormatSP) {
                        tempCommand = accountWebView.formatSPtoSS(tempCommand);
                    }
                    if (accountWebView.accountWebCommand != null) {
                        accountWebView.accountWebCommand.getWebCommandObject().obj = tempCommand;
                    }
                }
            }

            // The popup is dismissed before the confirm dialog opens, and field 0 of the command
            // is the dialog text.
            if ("刪單".equals(menu[tabPosition])) {
                soActionWindow.dismiss();
                soActionConfirmDialog(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"), tempCommand[0], tempCommand,
                        tabPosition, menu[tabPosition]);
            } else if ("改量".equals(menu[tabPosition])) {
                // These parseInt calls throw if either field is not a plain integer.
                int orgDealQty = Integer.parseInt(tempCommand[4]);
                int lastQty = Integer.parseInt(tempCommand[3]);

                boolean isSubQty = false;
                String qtyType = "";
                String unitType;

                // Index 3 is compared with index 4. The result chooses both the label and the unit
                // below.
                if (lastQty < orgDealQty) {
                    isSubQty = true;
                }

                // 依設定顯示保留量或欲減量
                int subVol = TPParameters.getInstance().getSUBVOL();
                // Values 2 and 3 pick the label from isSubQty in opposite ways. Any other value
                // leaves the label empty.
                if (subVol == 0) {
                    qtyType = "保留量:";
                } else if (subVol == 1) {
                    qtyType = "欲減量:";
                } else if (subVol == 2) {
                    if (!isSubQty) {
                        qtyType = "保留量:";
                    } else {
                        qtyType = "欲減量:";
                    }
                } else if (subVol == 3) {
                    if (isSubQty) {
                        qtyType = "保留量:";
                    } else {
                        qtyType = "欲減量:";
                    }
                }

                Boolean isLotUnit = isCustomBackHandled();

                // A reduction always shows 股. Otherwise isCustomBackHandled chooses between 張 and
                // 單位.
                if (isSubQty) {
                    unitType = "股";
                } else {
                    if (isLotUnit) {
                        unitType = "張";
                    } else {
                        unitType = "單位";
                    }
                }

                // The field is read from the page at tabPosition in the fragment's
                // actionPagerAdapter, not from this instance's list.
                EditText editText = actionPagerAdapter.viewList.get(tabPosition).findViewById(R.id.ET_Alter);
                String apQty = editText.getText().toString().trim();
                // An empty or "0" quantity shows a toast and keeps the popup open; other text such
                // as "00" passes.
                if (TextUtils.isEmpty(apQty) || apQty.equals("0")) {
                    Toast.makeText(activity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
                } else {
                    soActionWindow.dismiss();
                    String message = tempCommand[0] + "\n" + qtyType + apQty + unitType + "\n" + "確定修改此筆委託?";
                    soActionConfirmDialog(ACCInfo.getMessage("DIALOG_ALTER_TITLE"), message, tempCommand, tabPosition, menu[tabPosition]);
                }
            } else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(menu[tabPosition])) {
                String tag = "";
                StringBuilder sb = new StringBuilder();

                if (mPrice == null) {
                    mPrice = "";
                }

                // A lone "." counts as no price; both cases end in the FO_ALERTPRICE_W message
                // (what 28).
                if (!TextUtils.isEmpty(mPrice) && !mPrice.equals(".")) {
                    // When allowSubPage rejects the price, the method returns with the popup still
                    // open and no dialog shown.
                    if (!allowSubPage(mPrice)) {
                        return;
                    }
                    STKItem item = stockItem;
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.yClose)) {
                            if (mPrice.equals("跌停")) {
                                mPrice = stockItem.downPrice;
                            } else if (mPrice.equals("漲停")) {
                                mPrice = stockItem.upPrice;
                            } else if (mPrice.equals("平盤")) {
                                mPrice = stockItem.yClose;
                            }
                            // mPrice has already been swapped for a price above, so the nested
                            // checks fall through to mPrice and this is the change from yClose.
                            // Example: yClose 100, price 110.5 gives 10.5; 10.5/100 cut to two
                            // places is 0.10, times 100 is 10.
                            float rangePrice = Float.parseFloat(MathUtility.sub((mPrice.equals("跌停") ? stockItem.downPrice : (mPrice.equals("漲停") ? stockItem.upPrice : (mPrice.equals("平盤") ? stockItem.yClose : mPrice))), stockItem.yClose));
                            String rangePriceStr = String.valueOf(Math.abs(rangePrice));
                            // This skips the percent step when yClose is "0", which would
                            // otherwise be a division by zero.
                            if (stockItem.yClose != null && !stockItem.yClose.isEmpty() && !stockItem.yClose.equals("0")) {
                                String riseFallPercent = MathUtility.div_down(rangePriceStr, stockItem.yClose, 2);
                                BigDecimal percent = MathUtility.mul(new BigDecimal(riseFallPercent), new BigDecimal("100"), 0, RoundingMode.DOWN);
                                // The percent is rounded down, so a 9.99 percent move shows no
                                // tag. The sign comes from rangePrice because rangePriceStr holds
                                // only the absolute value.
                                if (percent.floatValue() >= 10) {
                                    if (rangePrice < 0) {
                                        tag = ACCInfo.getMessage("ALTER_PRICE_OUT_OF_RANGE", "-" + percent.toPlainString());

                                    } else {
                                        tag = ACCInfo.getMessage("ALTER_PRICE_OUT_OF_RANGE", "+" + percent.toPlainString());
                                    }

                                }
                            }
                        }
                    }

                    soActionWindow.dismiss();
                    sb.append(tempCommand[0]).append("\n").append("改後價:").append(mPrice).append("\n").append("確定修改此筆委託?");

                    if (!TextUtils.isEmpty(tag)) {
                        sb.append("\n");
                        sb.append(tag);
                    }

                    soActionConfirmDialog(ACCInfo.getMessage("DIALOG_CHANGE_PRICE_TITLE", "改價確認"), sb.toString(),
                            tempCommand, tabPosition, menu[tabPosition]);
                } else {
                    handler.sendMessage(handler.obtainMessage(28,
                            ACCInfo.getMessage("FO_ALERTPRICE_W")));
                }
            }
        }

        public List<View> getViewList() {
            return viewList;
        }

        public String[] getMenu() {
            return menu;
        }
    }


}
