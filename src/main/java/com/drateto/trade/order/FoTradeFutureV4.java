package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

/**
 * Taiwan futures order screen: contract code (product + month code, e.g. TXFH7), buy/sell,
 * limit / market / range-market price, lots, ROD/IOC/FOK, then confirm, trade password and the
 * W1011 order telegram to the trade server. The confirm view may be adjusted by
 * handleOrderClick.
 */
public class FoTradeFutureV4 extends FoTradeFutureV2 implements ICallback {

    protected EditText contractInput;
    protected TextView contractNameView;
    protected boolean orderSending = false;
    protected int orderRequestId;

    @Override
    public int getAccountType() {
        return 1;
    }

    @Override
    public PageOrderType getPageOrderType() {
        return PageOrderType.Futures;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = loadAccountsForUser(accountLoadEnabled, getAccountType());
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fo_order_future_v4, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contractInput = (EditText) orderView.findViewById(R.id.ET_ITEMID);
        contractNameView = (TextView) orderView.findViewById(R.id.TV_NAME);
        priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        quantityInput.setText("1");
        contractInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String code = v.getText().toString().trim().toUpperCase();
                    if (code.length() > 2) {
                        CheckStockData(code);
                    }
                    return true;
                }
                return false;
            }
        });
        orderView.findViewById(R.id.Price_In).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepPrice(1);
            }
        });
        orderView.findViewById(R.id.Price_Dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepPrice(-1);
            }
        });
        orderView.findViewById(R.id.IV_VOL_ADD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityInput.setText(String.valueOf(lots() + 1));
            }
        });
        orderView.findViewById(R.id.IV_VOL_DEC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lots() > 1) {
                    quantityInput.setText(String.valueOf(lots() - 1));
                }
            }
        });
        initView();
        return orderView;
    }

    @Override
    public void CheckStockData(String code) {
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        PublishTelegram publish = PublishTelegram.getInstance();
        publish.send(publish.getServerName(code, true), FunctionTelegram.getInstance().getSTKFull(code), this);
    }

    private void stepPrice(int direction) {
        if (stockItem == null || TextUtils.isEmpty(priceInput.getText())) {
            return;
        }
        String next = getNextTickPrice(priceInput.getText().toString(), direction);
        if (!TextUtils.isEmpty(next)) {
            setPriceText(false, next);
        }
    }

    private int lots() {
        try {
            return Integer.parseInt(quantityInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean checked(int id) {
        return ((RadioButton) orderView.findViewById(id)).isChecked();
    }

    /** The order from the inputs; null (with a message) when one is missing. */
    protected TradeInfo buildTradeInfo() {
        if (stockItem == null) {
            showErrorMessage(ACCInfo.getMessage("INPUT_STOCK"));
            return null;
        }
        boolean market = checked(R.id.f_rb_market);
        boolean range = checked(R.id.f_rb_range);
        String price = priceInput.getText().toString().trim();
        if (!market && !range && !priceValidateAndToastMessage(price)) {
            return null;
        }
        if (lots() <= 0) {
            showErrorMessage(ACCInfo.getMessage("INPUT_VOL"));
            return null;
        }
        String code = stockItem.code;
        boolean buy = checked(R.id.rb_buy);
        TradeInfo info = new TradeInfo();
        // The contract code is the product followed by the month code (month letter, year digit).
        info.setStockID(code.substring(0, code.length() - 2));
        info.setFODATE(TradeHelper.TransCode2FutureDate(code.substring(code.length() - 2)));
        info.setText_FDate1(info.getFODATE());
        info.setText_Stock(stockItem.name);
        info.setBS(buy ? "B" : "S");
        info.setText_FBS1(buy ? "買進" : "賣出");
        String orderPrice = market ? "M" : range ? "N" : price;
        info.setORDERPRICE(orderPrice);
        info.setPrice(orderPrice);
        info.setText_Price(market ? "市價" : range ? "範圍市價" : price);
        info.setVol(String.valueOf(lots()));
        info.setText_Vol(String.valueOf(lots()));
        info.setORCN(checked(R.id.f_rb_ioc) ? "I" : checked(R.id.f_rb_fok) ? "F" : "R");
        String[] otrades = TPParameters.getInstance().getF1OTRADE_SHOW();
        info.setOTRADE(otrades.length > 0 ? TPParameters.getInstance().getF1OTRADE().get(otrades[0]) : "");
        info.setText_Account(accountTitleView == null ? "" : accountTitleView.getText().toString());
        return info;
    }

    @Override
    public void doConfirm() {
        if (orderSending) {
            return;
        }
        tradeInfo = buildTradeInfo();
        if (tradeInfo == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.fo_order_future_confirm_v4, null);
        contentView = view;
        bindAccountView(view);
        ((TextView) view.findViewById(R.id.TV_Data)).setText("商品：" + tradeInfo.getText_Stock() + "\n"
                + "月份：" + tradeInfo.getText_FDate1() + "\n"
                + "買賣：" + tradeInfo.getText_FBS1() + "\n"
                + "價格：" + tradeInfo.getText_Price() + "\n"
                + "口數：" + tradeInfo.getText_Vol());
        handleOrderClick(view, tradeInfo);
        new AlertDialog.Builder(activity)
                .setTitle(ACCInfo.getMessage("ORDER_CONFIRM"))
                .setView(view)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderSending = true;
                        if (orderBox != null && orderBox.isEnable(14)) {
                            checkOrderPasswordAndSend();
                        } else if (TPParameters.getInstance().getTPWD() == 1) {
                            TPPWD_Dialog();
                        } else {
                            SendOrder();
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreConfirmButton(true);
                    }
                })
                .show();
    }

    @Override
    public void SendOrder() {
        setConfirmButtonEnabled(false);
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        String pid = ACCInfo.getInstance().getTPProdID();
        String telegram = TPTelegram.doFOTradeNew(userGroup.getMapUserInfo(), tradeInfo, CommonInfo.getSN(),
                PhoneInfo.imei, CommonUtility.getMargin(), "G:" + pid);
        orderRequestId = PublishTelegram.getInstance().send("p", "TP_SERVER", pid, telegram, this);
    }

    @Override
    public void callback(final TelegramData data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
                if (!data.isSuccess()) {
                    orderSending = false;
                    restoreConfirmButton(true);
                    showErrorMessage(TextUtils.isEmpty(data.message) ? ACCInfo.getMessage("ORDER_SEND_TP_FAILED_MSG") : data.message);
                    return;
                }
                if (data.packageNo == orderRequestId) {
                    orderSending = false;
                    restoreConfirmButton(false);
                    TPTelegramData reply = TPParse.parseTelegram(activity, data);
                    String message = reply == null ? null
                            : reply.tp instanceof AccountsObject ? ((AccountsObject) reply.tp).getMSG() : reply.message;
                    if (!TextUtils.isEmpty(message)) {
                        showErrorMessage(message);
                    }
                } else {
                    STKItemArray items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                            CommonUtility.copyByteArray(data.content));
                    if (items != null && items.list != null && !items.list.isEmpty()) {
                        // a code the quote server does not hold comes back with its error (as SoTradeV4 shows it);
                        // the contract picked before it is no longer the one keyed
                        if (!TextUtils.isEmpty(items.list.get(0).error)) {
                            stockItem = null;
                            contractNameView.setText("");
                            showErrorMessage(items.list.get(0).error);
                            return;
                        }
                        stockItem = items.list.get(0);
                        contractNameView.setText(stockItem.name);
                        fillDealPrice(priceInput, stockItem);
                    }
                }
            }
        });
    }

    @Override
    public void callbackTimeout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
                orderSending = false;
                restoreConfirmButton(true);
                showErrorMessage(ACCInfo.getMessage("ORDER_TIMEOUT"));
            }
        });
    }
}
