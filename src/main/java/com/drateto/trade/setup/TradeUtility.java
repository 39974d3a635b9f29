/*
 * Helpers for the trading screens, mostly static with a lazily created shared instance for the
 * rest. They build the order menu from account and product settings, and route a menu choice
 * either to a phone dial or to a function event on the hosting activity. They also move prices up
 * or down one tick and do string-based BigDecimal arithmetic. Other members convert between
 * futures and option month, year and week codes. changeAccountsDetail sends an account query
 * telegram and hands the parsed reply to the "AccountsDetail" event. Shared state is static: the
 * singleton, the open order dialog, the last accepted click time and the confirm colors.
 */
package com.drateto.trade.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TradeUtility {

    /**
     * Semicolon-separated suffixes matched by containIdCode; each piece is tested with
     * String.contains against every comma-separated part of an item code.
     */
    public static String CHINA_CODE = ".SH;.SZ";

    public static String HK_CODE = ".HK";

    public static String USA_CODE = ".US";

    /**
     * Read by isOverseasFuturesProduct: an item whose code contains either suffix counts as an
     * overseas futures or options product.
     */
    public static String OSF_CODE = ".IF;.IO";

    /**
     * Created on first getInstance call and dropped by clear(); the next getInstance after clear
     * builds a fresh object, so instance fields such as isCheckCAPW and extraActionInterface are
     * lost.
     */
    private static TradeUtility instance;

    /**
     * Only stored and returned through setCheckCAPW and isCheckCAPW.
     */
    private boolean isCheckCAPW;

    /**
     * Default listener used by the four- and five-argument changeAccountsDetail overloads; set
     * through setdoExtraActionInterface and may stay null, which the telegram callbacks check for.
     */
    private ExtraActionInterface extraActionInterface;

    /**
     * Held statically so the item listener created in doOrder can dismiss the dialog that
     * showMenuAlertDialog returned; each doOrder call replaces it.
     */
    private static DratetoDialog dialog;

    /**
     * Default color values handed out by the two getters; the setters replace them for every later
     * caller in the process.
     */
    private static int bgConfirmBuy = 0xfffee2e3;

    private static int bgConfirmSell = 0xffe3ffd2;

    /**
     * Time of the last click that isFastDoubleClick accepted. It is shared by every caller, so a
     * click on one screen can make a click on another count as too fast.
     */
    private static long lastClickTime;

    /**
     * Holds the Parameter of the most recent changeAccountsDetail call; the start of that method
     * reads source from it to pick the query path.
     */
    private AccountsDetail.Parameter mParam;

    private TradeUtility() {
    }

    /**
     * Appends the voice-order and sales-phone-order labels when the matching ACCInfo switches are
     * on, creating the list when given null. doOrder later compares menu text against these same
     * property values, so the labels must come from the same message properties.
     */
    public static ArrayList<String> appendNonOrderMenu(Context context, ArrayList<String> menus) {
        if (null == menus) {
            menus = new ArrayList<String>();
        }
        if (ACCInfo.getInstance().getORDER_VOICE()) {
            menus.add(CommonUtility.getMessageProperties(context).getProperty("ORDER_VOICE", "語音下單"));
        }
        if (ACCInfo.getInstance().getSALE_TEL_ORDER()) {
            menus.add(CommonUtility.getMessageProperties(context).getProperty("ORDER_SALES", "營業員電話下單"));
        }
        return menus;
    }

    /**
     * Adds the first column of every row of the account object's "TLIST" table, then of "TILIST"
     * unless the product is the telecom version. With no account object the list is returned
     * unchanged, and a null list is replaced first.
     */
    public static ArrayList<String> appendTLISTMenu(Context context, ArrayList<String> menus) {
        if (null == menus) {
            menus = new ArrayList<String>();
        }
        AccountsObject aco = UserGroup.getInstance().getACO();
        if (null != aco) {
            String[][] TLIST = aco.getAccountsFuncList("TLIST");
            if (null != TLIST) {
                for (int x = 0; x < TLIST.length; x++) {
                    menus.add(TLIST[x][0]);
                }
            }
            String[][] TILIST = aco.getAccountsFuncList("TILIST");
            if (null != TILIST && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
                for (int x = 0; x < TILIST.length; x++) {
                    menus.add(TILIST[x][0]);
                }
            }
        }
        return menus;
    }

    /**
     * Returns whether a certificate serial is stored for the product and user ID. When it is
     * missing, a finance item "REDIRECT_CAAPPLY" whose first element is "Y" starts a CA status
     * check through TPLoginCallback; otherwise a one-button notice is shown. The return value only
     * reports the stored certificate, not the outcome of either follow-up.
     */
    public static boolean checkAndRequestCA(final Context context, final UserInfo userInfo,
                                            final TPLibAdapter tpLibAdapter) {
        ACCInfo accInfo = ACCInfo.getInstance();
        boolean isCertExist =
                CertificateUtility.checkCertSerialExit(context, accInfo.getTPProdID(), userInfo.getID());
        if (!isCertExist) {
            String ca_REDIRECT = null;
            // Only the first array element of the finance item is read; a missing key leaves
            // ca_REDIRECT null and falls to the notice dialog.
            if (true == tpLibAdapter.TLHelper
                    .containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                String[] ara = (String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY");
                ca_REDIRECT = ara[0];
            }
            if (null != ca_REDIRECT && ca_REDIRECT.equals("Y")) {
                TPLoginInfo loginInfo = new TPLoginInfo();
                // The SN is "G:" + TP product ID + the simple SN, the same form used by
                // createAccountVariable and changeAccountsDetail.
                loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                loginInfo.TimeMargin = CommonUtility.getMargin();
                loginInfo.PhoneModel = PhoneInfo.model;
                loginInfo.PhoneIMEI = PhoneInfo.imei;
                new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper)
                        .checkCAStatus();
            } else {
                DialogUtility.showOneButtonAlertDialog(context, -999,
                        ACCInfo.getMessage("MSG_NOTIFICATION"), ACCInfo.getMessage("CA_NOT_EXIT"),
                        ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true)
                        .show();

            }
        }
        return isCertExist;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Returns true if any ';'-separated id code is a substring of any ','-separated part of
     * itemCode. For example, "AAPL.US,0700.HK" with USA_CODE gives true from the first part. A
     * null or blank itemCode gives false, while a null idCodes throws.
     */
    public static boolean containIdCode(String itemCode, String idCodes) {
        if (null == itemCode || itemCode.trim().equals("")) {
            return false;
        }
        String[] idCodeArray = idCodes.split(";");
        String[] itemCodes = itemCode.split(",");
        for (String idCode : idCodeArray) {
            for (String item : itemCodes) {
                if (item.contains(idCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the account identity from CommonInfo and ACCInfo. Here os is the plain user agent,
     * whereas changeAccountsDetail prefixes it with "G:".
     */
    public static AccountVariable createAccountVariable() {
        AccountVariable variable = new AccountVariable(CommonInfo.prodID,
                ACCInfo.getInstance().getTPProdID(), CommonInfo.uniqueID, CommonInfo.isTrade);

        variable.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        variable.imei = PhoneInfo.imei;
        variable.os = CommonInfo.getUserAgent();
        variable.margin = CommonInfo.margin;
        return variable;
    }

    /**
     * Shows the order menu from getOrderMenu. The clicked label is compared with the localized
     * voice and sales labels, so a custom menu entry with other text only closes the dialog. A
     * voice order dials the stored "OrderTel" number when the device can place calls, and a sales
     * order dials "SaleTel" directly.
     */
    public static void doOrder(final Activity activity) {
        String dialog_title = CommonUtility.getMessageProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
        final String[] orderMenus = getOrderMenu(activity);

        dialog = DialogUtility.showMenuAlertDialog(activity, orderMenus, dialog_title, true,

                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        if (orderMenus[position].equals(CommonUtility.getMessageProperties(activity).getProperty(
                                "ORDER_VOICE", "語音下單"))) {
                            String phoneNumber = DBUtility.loadData(activity, "OrderTel");

                            // An empty or missing stored number shows an alert asking for the
                            // number instead of dialing.
                            if (phoneNumber != null && !phoneNumber.equals("")) {
                                if (PhoneUtility.isPhone(activity)) {
                                    PhoneUtility.dialPhone(activity, phoneNumber);
                                } else {
                                    ToastUtility.showMessage(activity, CommonUtility
                                            .getMessageProperties(activity)
                                            .getProperty("NO_TEL_MSG", "您目前的裝置無法使用此功能。"));
                                }
                            } else {
                                showErrorMessage(
                                        activity,
                                        CommonUtility.getMessageProperties(activity).getProperty(
                                                "ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                            }

                        } else if (orderMenus[position].equals(CommonUtility
                                .getMessageProperties(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                            String phoneNumber = DBUtility.loadData(activity, "SaleTel");

                            if (phoneNumber != null && !phoneNumber.equals("")) {
                                PhoneUtility.dialPhone(activity, phoneNumber);
                            } else {
                                showErrorMessage(
                                        activity,
                                        CommonUtility.getMessageProperties(activity).getProperty(
                                                "ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                            }
                        }

                        // Dismisses the dialog after every choice, including entries that matched
                        // neither label.
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }

    /**
     * Returns 1 after forwarding functionEvent to the activity as an "EventManager" bundle with an
     * empty Config, and 0 when a risk notice was shown instead. It returns -1 when the user has no
     * account of accountType; in that case an alert is posted to the UI thread. The activity must
     * implement IFunction or the cast throws.
     */
    public static int forwardFOOrder(final Activity activity, String functionEvent, int accountType) {
        String[] userAccount = UserGroup.getInstance().getUserAccount(accountType);
        if (userAccount != null && userAccount.length != 0) {
            // A shown risk notice stops the forward; the user has to start the order again after
            // reading it.
            if (!showRiskNoticeStatement(activity)) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", functionEvent);
                bundle.putBundle("Config", new Bundle());
                ((IFunction) activity).doFunctionEvent(bundle);
                return 1;
            }
            return 0;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ACCInfo.getInstance();
                String message = ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
                new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(message)
                        .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {
                                arg0.dismiss();
                            }
                        }).show();
            }
        });
        return -1;
    }

    /**
     * Returns the certificate only when TPParameters asks for CERT64 and the stored CA type is
     * "TWCA". That path sets MD5 mode 0 and tags the user "TWCA". Any other type sets MD5 mode 2,
     * tags the user "FSCA" and ACCInfo "F", and leaves the result empty.
     */
    public static String getCERT64(Activity activity, UserInfo userinfo) {
        String CERT = "";
        if (TPParameters.getInstance().isCERT64()) {
            String catype =
                    DB_Utility.getCATYPE(activity, ACCInfo.getInstance().getTPUniqueID(), userinfo.getID());
            // Any exception, including a null CA type from the database, is swallowed, so the
            // caller gets "" and the settings made before the failure stay in place.
            try {
                if (catype.equals("TWCA")) {
                    TPParameters.getInstance().setMD5(0);
                    userinfo.setCATYPE("TWCA");
                    CERT =
                            DB_Utility.GetCERT(activity, ACCInfo.getInstance().getTPUniqueID(),
                                    userinfo.getID());
                } else {
                    TPParameters.getInstance().setMD5(2);
                    userinfo.setCATYPE("FSCA");
                    ACCInfo.getInstance().setCATYPE("F");
                }

            } catch (Exception e) {
            }
        }
        return CERT;
    }

    public static int getConfirmBuyBackground() {
        return bgConfirmBuy;
    }

    public static int getConfirmSellBackground() {
        return bgConfirmSell;
    }

    public static String getCustomFutureDateNumber(String futureDate) {
        return TradeHelper.getCustomFutureDateNumber(futureDate);
    }

    public static String getCustomFutureIdCode(String futureCode) {
        return TradeHelper.getCustomFutureIdCode(futureCode);
    }

    /**
     * Returns null unless the context implements ITradeDrateto and supplies a non-empty list,
     * which getOrderMenu treats as "use the default menu".
     */
    public static String[] getCustomOrderMenu(Context context) {

        if (context instanceof ITradeDrateto) {
            List<String> menus = ((ITradeDrateto) context).getOrderDialogMenu();

            if (null != menus && !menus.isEmpty()) {
                return menus.toArray(new String[] {});
            }
        }
        return null;
    }

    /**
     * Steps a price down to the previous tick boundary. With tick "0.05", price "10.03" has
     * remainder "0.03" and gives "10"; an aligned "10.05" has remainder "0" and gives "10". With
     * no TickInfo for the item and price, the input comes back unchanged.
     */
    private static String getDecreasePrice(String inputPrice, STKItem item) {
        TickInfo tickInfo =
                TickInfoUtil.getInstance().getTickInfo(item.code, item.marketType, item.type, inputPrice);
        if (tickInfo == null) {
            // 查不到就不作任何處理
            return inputPrice;
        }
        String remainder = getReminder(inputPrice, tickInfo);
        // 轉BigDecimal好處理加減問題
        BigDecimal inputBD = new BigDecimal(inputPrice);

        // The regex accepts zero remainders written as "0" or "0.00", which stripTrailingZeros and
        // toPlainString produce for an exact multiple.
        if (!remainder.matches("^[0]+(\\.[0]+)?$")) {
            // 不能整除
            // 用目前原始價格-尾數
            BigDecimal remainderBD = new BigDecimal(remainder);
            return inputBD.subtract(remainderBD).stripTrailingZeros().toPlainString();
        } else {
            // 能整除
            // 用目前原始價格-檔位
            BigDecimal tickInfoBD = new BigDecimal(tickInfo.tick);
            return inputBD.subtract(tickInfoBD).stripTrailingZeros().toPlainString().toString();
        }
    }

    public static String getFutureMonth(String input) {
        return TradeHelper.getFutureMonth(input);
    }

    public static String getFuturesMonthCode(String futureDate) {
        return TradeHelper.getFuturesMonthCode(futureDate);
    }

    public static String getFuturesYearCode(String futureDate) {
        return TradeHelper.getFuturesYearCode(futureDate);
    }

    /**
     * Steps a price up to the next tick boundary. With tick "0.05", "10.03" becomes 10.03 - 0.03 +
     * 0.05 = "10.05", and an aligned "10.05" becomes "10.1" after trailing zeros are stripped.
     * Tick size is looked up for the input price itself, so a price at a band edge uses that
     * band's tick.
     */
    private static String getIncreasePrice(String inputPrice, STKItem item) {
        TickInfo tickInfo =
                TickInfoUtil.getInstance().getTickInfo(item.code, item.marketType, item.type, inputPrice);
        if (tickInfo == null) {
            // 查不到就不作任何處理
            return inputPrice;
        }
        String remainder = getReminder(inputPrice, tickInfo);
        BigDecimal inputBD = new BigDecimal(inputPrice);
        if (!remainder.matches("^[0]+(\\.[0]+)?$")) {
            // 不能整除
            // 用目前原始價格-尾數+檔位

            BigDecimal remainderBD = new BigDecimal(remainder);
            BigDecimal tickBD = new BigDecimal(tickInfo.tick);
            return inputBD.subtract(remainderBD).add(tickBD).stripTrailingZeros().toPlainString().toString();
        } else {
            // 能整除
            // 用目前原始價格+檔位

            BigDecimal tickInfoBD = new BigDecimal(tickInfo.tick);
            return inputBD.add(tickInfoBD).stripTrailingZeros().toPlainString().toString();
        }
    }

    /**
     * Synchronized so concurrent first calls create one instance; clear() is not synchronized with
     * it.
     */
    public static synchronized TradeUtility getInstance() {
        if (null == instance) {
            instance = new TradeUtility();
        }
        return instance;
    }

    /**
     * An empty price or a null item returns the input untouched; otherwise the step is delegated
     * to getIncreasePrice or getDecreasePrice, which also return the input when no tick rule is
     * found.
     */
    public static String getNextTickPrice(String inputPrice, STKItem item, PriceChangeType priceChangeType) {
        if (!TextUtils.isEmpty(inputPrice) && null != item) {

            switch (priceChangeType) {
                case increase:
                    // 當前價格加一檔
                    inputPrice = getIncreasePrice(inputPrice, item);
                    break;

                case decrease:
                    // 當前價格減一檔
                    inputPrice = getDecreasePrice(inputPrice, item);
                    break;

                default:
                    break;
            }

        }
        return inputPrice;
    }

    /**
     * Converts the fractional part of a price into a numerator over DENOMINATOR. For "12.5" with
     * "32", the fraction "0.5" is multiplied by 32; a result like "16.0" is cut to "16". A price
     * without '.' uses "0", and a denominator that CommonUtility says is not shown as a fraction
     * returns "0".
     */
    public static final String getNumerator(String PRICE, String DENOMINATOR) {
        if (!isShowFractionNumber(DENOMINATOR)) {
            return "0";
        }
        String numerator = "0";
        if (PRICE.indexOf(".") > -1) {
            numerator = "0." + PRICE.substring(PRICE.indexOf(".") + 1);
        }
        numerator = MathUtility.mul(numerator, DENOMINATOR);

        // Removes an all-zero decimal tail; trimTailZero then handles tails such as "2.50" that
        // still hold a nonzero digit.
        if (numerator.matches("^\\d+\\.[0]+$"))
            numerator = numerator.substring(0, numerator.indexOf("."));

        numerator = trimTailZero(numerator);

        return numerator;
    }

    /**
     * The stock order entry always comes first, followed in fixed order by the odd-lot, futures,
     * options, touch, stop and sub-brokerage entries and the overseas entries, each gated by
     * ACCInfo switches or trade-list keys. Position matters because doOrder and custom screens may
     * rely on the labels.
     */
    public static ArrayList<String> getOfficialOrderMenu(Context context) {

        ArrayList<String> menus = new ArrayList<String>();

        Set<String> tradeType = TPParameters.getInstance().getTradeList();

        menus.add(CommonUtility.getMessageProperties(context).getProperty("SO_ORDER", "證券下單"));

        if (ACCInfo.getInstance().isOpenOddLotTrading()) {
            menus.add(CommonUtility.getMessageProperties(context).getProperty("ODDLOT_Order", "零股下單"));
        }

        if (tradeType.contains("03")) {
            menus.add(CommonUtility.getMessageProperties(context).getProperty("FO_ORDER_FUTURE", "期貨下單"));
        }
        if (tradeType.contains("04")) {
            menus.add(CommonUtility.getMessageProperties(context).getProperty("FO_ORDER_OPTION", "選擇權下單"));
        }

        if (ACCInfo.getInstance().isFO_TOUCH()) {
            menus.add(CommonUtility.getMessageProperties(context).getProperty("FO_ORDER_TOUCH", "期權條件下單"));

        }

        if (ACCInfo.getInstance().getFO_STOP()) {
            menus.add(CommonUtility.getMessageProperties(context).getProperty("FO_ORDER_STOP", "期權停損下單"));
        }

        // Any of the four trade-list keys enables the single sub-brokerage entry, and the telecom
        // version never shows it.
        if ((tradeType.contains("09") || tradeType.contains("11") || tradeType.contains("12") || tradeType.contains("13"))
                && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
            menus.add(CommonUtility.getMessageProperties(context).getProperty("GO_ORDER", "複委託下單"));
        }

        if (CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
            if (tradeType.contains("10")) {
                menus.add(CommonUtility.getMessageProperties(context).getProperty("OVERSEAS_FUTURES_NAME") + "下單");
                // The overseas option entry needs both the V2 order screen and "MENU_I204" in the
                // configured menu codes; the overseas futures entry needs only trade key "10".
                boolean isI204Existed = CommonUtility.getConfigProperties(context).getProperty("MENU_Code").contains("MENU_I204");
                if (CommonInfo.isUsingOrderScreenV2 && isI204Existed)
                    menus.add(CommonUtility.getMessageProperties(context).getProperty("OVERSEAS_OPTION_NAME") + "下單");
            }
        }

        return menus;
    }

    /**
     * Maps a two-digit month to a letter, using "A"–"L" for buy and "M"–"X" for sell. For example,
     * buy "03" gives "C" and sell "03" gives "O". Any value other than "01" to "11", including
     * "12" or bad input, falls to "L" or "X"; revOptionDate performs the reverse lookup.
     */
    public static String getOptionDate(String optionDate, boolean isBuy) {
        if (isBuy) {
            if (optionDate.equals("01")) {
                return "A";
            } else if (optionDate.equals("02")) {
                return "B";
            } else if (optionDate.equals("03")) {
                return "C";
            } else if (optionDate.equals("04")) {
                return "D";
            } else if (optionDate.equals("05")) {
                return "E";
            } else if (optionDate.equals("06")) {
                return "F";
            } else if (optionDate.equals("07")) {
                return "G";
            } else if (optionDate.equals("08")) {
                return "H";
            } else if (optionDate.equals("09")) {
                return "I";
            } else if (optionDate.equals("10")) {
                return "J";
            } else if (optionDate.equals("11")) {
                return "K";
            } else {
                return "L";
            }
        } else {
            if (optionDate.equals("01")) {
                return "M";
            } else if (optionDate.equals("02")) {
                return "N";
            } else if (optionDate.equals("03")) {
                return "O";
            } else if (optionDate.equals("04")) {
                return "P";
            } else if (optionDate.equals("05")) {
                return "Q";
            } else if (optionDate.equals("06")) {
                return "R";
            } else if (optionDate.equals("07")) {
                return "S";
            } else if (optionDate.equals("08")) {
                return "T";
            } else if (optionDate.equals("09")) {
                return "U";
            } else if (optionDate.equals("10")) {
                return "V";
            } else if (optionDate.equals("11")) {
                return "W";
            } else {
                return "X";
            }
        }

    }

    public static String getOptionYear(String input) {
        return TradeHelper.getOptionYear(input);
    }

    public static String[] getOrderMenu(Context context) {
        // A non-empty custom menu from an ITradeDrateto context replaces the default menu entirely.
        String[] orderMenus = getCustomOrderMenu(context);
        if (null == orderMenus || orderMenus.length == 0) {
            // 沒有自訂選單，改用預設選單
            orderMenus = obtainAndSetupOrderMenu(context);
        }
        return orderMenus;
    }

    /**
     * Reads a date from the text before the first '.'. The letter three places before it is the
     * month code and the two characters before it are the year. For example, "ABCH25.IF" gives
     * month "H" → "03" and year "25" expanded by getEOYear, such as "2025" in a year starting with
     * "20", so the result is "202503". An id code without '.' or with fewer than three characters
     * before it throws.
     */
    public static String getOsfDateString(String idCode) {
        int index = idCode.indexOf(".");
        String futureYear = idCode.substring(index - 2, index);
        String futureMonth = idCode.substring(index - 3, index - 2);
        futureMonth = getInstance().getFutureDate(futureMonth);
        // 如果尾數是FF, 年份要代入當年
        if (futureYear.contains("FF")) {
            String curYear = PhoneUtility.getSystemDate("yyyy");
            futureYear = curYear;
        } else {
            futureYear = getInstance().getEOYear(futureYear);
        }
        return futureYear + futureMonth;
    }

    /**
     * Looks up the raw-data template for the sign and formats it with the trade, the user and the
     * device identity; an unknown sign or a formatting failure surfaces as the declared Exception.
     */
    public static String getRawDataString(Context context, String sign, UserInfo userInfo,
            TradeInfo tradeInfo) throws Exception {
        return RawDataHelper.getInstance().findRawData(sign).format(context, tradeInfo, userInfo,
                ACCInfo.getInstance().getTPProdID(), CommonInfo.getProdId(), CommonInfo.getSN(),
                CommonInfo.getUserAgent(), PhoneInfo.imei, CommonUtility.getMargin());
    }

    /**
     * BigDecimal.remainder keeps the sign of the price, so a negative price gives a negative or
     * zero remainder.
     */
    private static String getReminder(String inputPrice, TickInfo tickInfo) {
        BigDecimal tick = new BigDecimal(tickInfo.tick);
        String remainder =
                new BigDecimal(inputPrice).remainder(tick).stripTrailingZeros().toPlainString()
                        .toString();
        return remainder;
    }

    /**
     * A null data map is replaced with an empty one before substitution. The SN here is "G:" +
     * user agent, unlike the product-based SN elsewhere in this class, and the time margin comes
     * from NetworkManager rather than CommonInfo.
     */
    public static String getReplacedCommand(Context context, String cmd, Map<String, String> data, Map<String, String> orderExtra) {
        String sn = "G:" + CommonInfo.getUserAgent();

        long margin = NetworkManager.getInstance().getDataTimeMargin();
        if (null == data) {
            data = new HashMap<String, String>();
        }

        return TPUtil.replaceTelegramCmdValue(context, cmd, data, sn, PhoneInfo.imei,
                margin, orderExtra);
    }

    /**
     * Loads the default preference set in private mode; see the three-argument overload.
     */
    public static SharePreferenceManager getSharedPreferences(Context context) {
        return getSharedPreferences(context, null, Context.MODE_PRIVATE);
    }

    /**
     * Market types "01" and "02" report price limits only when both limits are inside the sentinel
     * bounds. Type "06" never does, and "03" and "04" always do. A null item or market type
     * returns false, and an unparsable limit price throws.
     */
    public static boolean hasLimitUpDown(STKItem item) {

        if (null == item || null == item.marketType) {
            return false;
        }

        if (item.marketType.equals("01") || item.marketType.equals("02")) {
            String upPrice = item.upPrice;
            String downPrice = item.downPrice;
            // An up price of 9990 or more, or a down price of 0.01 or less, is treated as having
            // no limits for this check.
            if (Float.parseFloat(upPrice) >= 9990 || Float.parseFloat(downPrice) <= 0.01) {
                return false;
            }
            return true;
        }

        if (item.marketType.equals("06")) {
            return false;
        }

        return item.marketType.equals("03") || item.marketType.equals("04");
    }

    /**
     * True only for market type "10" when account list 3 is non-empty; a null item or market type
     * throws.
     */
    public static boolean hasOverseasFuturesAccount(STKItem item) {
        return item.marketType.equals("10") && UserGroup.getInstance().getTotalAccountList(3).size() > 0;
    }

    /**
     * Requires a stock market type of "01", "02" or "06" together with at least one account in
     * list 0.
     */
    public static boolean hasStockAccount(STKItem item) {
        boolean marketType = item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06");
        boolean hasStockAccount =
                UserGroup.getInstance().getTotalAccountList(0).size() > 0;
        return marketType && hasStockAccount;

    }

    /**
     * Only market type "03" is checked, against account list 1; every other type returns false.
     */
    public static boolean hasTWFuturesAccount(STKItem item) {

        if (item.marketType.equals("03")) {
            return (UserGroup.getInstance().getTotalAccountList(1).size() > 0);
        }

        return false;
    }

    /**
     * Returns true when the click comes within the configured interval after the last accepted
     * click. A rejected click does not move lastClickTime, so with a 500 ms interval, clicks at
     * 1000, 1300 and 1600 return false, true and false.
     */
    public static boolean isFastDoubleClick() {
        int interval = ACCInfo.getInstance().getPreventFastClickInterval();
        long curTime = System.currentTimeMillis();
        long diffTime = curTime - lastClickTime;
        // A zero or negative difference, from a same-millisecond call or a clock set back, counts
        // as a new accepted click.
        if (0 < diffTime && diffTime < interval) {
            return true;
        }
        lastClickTime = curTime;
        return false;
    }

    /**
     * A null item returns false before the code test.
     */
    public static boolean isOverseasFuturesProduct(STKItem item) {
        return item != null && containIdCode(item.itemCode, OSF_CODE);
    }

    public static boolean isShowFractionNumber(String DENOMINATOR) {

        return CommonUtility.isShowFractionNumber(DENOMINATOR);

    }

    /**
     * Reads a whole asset into memory using available() as the size, and returns null when the
     * asset cannot be opened or read. A failed open leaves a null stream, and the read that
     * follows ends in one of the catch blocks.
     */
    public static byte[] loadFileByAssets(Context context, String filename) {

        byte[] buff = null;

        try {

            InputStream fileInput = null;

            try {

                fileInput = context.getResources().getAssets().open(filename);

            } catch (IOException e) {
                e.printStackTrace();

            }

            BufferedInputStream bis = new BufferedInputStream(fileInput);

            buff = new byte[bis.available()];
            bis.read(buff, 0, buff.length);
            bis.close();

        } catch (NullPointerException npe) {
            buff = null;

        } catch (IOException iOException) {
            buff = null;
        }

        return buff;
    }

    /**
     * Loads strategy definitions, trying the product-specific asset "<prodID>_strategy.txt" before
     * "strategy.txt". The detail file is then applied on top, trying "<prodID>_strat_detail.txt"
     * before "strat_detail.txt". Both are read as CRLF-separated lines into the shared
     * StrategyInfo.
     */
    public static void loadTacticsFile(Activity context) {

        ACCInfo accInfo = ACCInfo.getInstance();

        String prodID = accInfo.getTPProdID();

        // load from assets folder
        byte[] strategy = loadFileByAssets(context, prodID + "_strategy.txt");
        if (null == strategy) {
            strategy = loadFileByAssets(context, "strategy.txt");
        }

        // StrategyInfo is cleared even when no strategy file exists, so the details may then be
        // applied to an empty strategy set.
        StrategyInfo.clear();

        if (null != strategy) {

            String[] strData = CommonUtility.readString(strategy).split("\r\n");

            StrategyInfo.clear();

            TPUtil.setupStrategy(strData, StrategyInfo.getInstance());
        }

        // The detail file is read through CommonUtility.loadFile instead of the asset reader used
        // for the strategy file.
        byte[] strategyDetail = CommonUtility.loadFile(context, prodID + "_strat_detail.txt");
        if (null == strategyDetail) {
            strategyDetail = CommonUtility.loadFile(context, "strat_detail.txt");
        }
        if (null != strategyDetail) {

            String[] sdtData = CommonUtility.readString(strategyDetail).split("\r\n");

            TPUtil.setupStrategyDetail(sdtData, StrategyInfo.getInstance());
        }

    }

    /**
     * Trade menus are built only for trading builds that are not the telecom version, or telecom
     * builds after login. The non-order entries are appended in every case, so the result can
     * still be an empty array when every switch is off.
     */
    public static String[] obtainAndSetupOrderMenu(Context context) {
        ArrayList<String> menus = null;
        if (CommonInfo.isTrade && (CommonInfo.productType != CommonInfo.VERSION_TELECOM ||
                CommonInfo.isLoginInTelecom)) {    // 證券、期貨、複委託、電信
            menus = getOfficialOrderMenu(context);
            menus = appendTLISTMenu(context, menus);
        }
        menus = appendNonOrderMenu(context, menus);
        return menus.toArray(new String[] {});
    }

    public static void setConfirmBuyBackground(int backgroundColor) {
        bgConfirmBuy = backgroundColor;
    }

    public static void setConfirmSellBackground(int backgroundColor) {
        bgConfirmSell = backgroundColor;
    }

    /**
     * The dialog is built non-cancelable by the false flag and closes only through its button.
     */
    public static void showErrorMessage(final Activity activity, String message) {

        DialogUtility.showSimpleAlertDialog(activity, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();

            }
        }, false).show();

    }

    /**
     * Shows the futures account's TOUCHSTR text only when list 1 holds exactly one account and
     * that text is non-empty. Returning true tells forwardFOOrder to stop; with several accounts
     * no notice is shown.
     */
    private static boolean showRiskNoticeStatement(final Activity activity) {

        UserGroup userGroup = UserGroup.getInstance();

        if (userGroup.getTotalAccountList(1).size() == 1) {
            String touchstr = userGroup.getTotalAccountList(1).get(0).getTOUCHSTR();
            if (!TextUtils.isEmpty(touchstr)) {
                showSimpleAlertDialog(activity, touchstr);
                return true;
            }
        }

        return false;


    }

    /**
     * Posts the alert to the UI thread so telegram callbacks on other threads can call it.
     */
    private static void showSimpleAlertDialog(final Activity activit, final String Message) {
        activit.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activit, Message).show();

            }
        });
    }

    public static String takeOffAfterHoursTradeMark(String futureDate) {
        return TradeHelper.takeOffAfterHoursTradeMark(futureDate);
    }

    public static String transFutureDate2Code(String futureDate) {
        return TradeHelper.transFutureDate2Code(futureDate);
    }

    /**
     * Drops zeros after the decimal point, and the point itself when nothing remains. For example,
     * "12.500" gives "12.5" and "12.000" gives "12". Null, blank, values equal to zero and strings
     * without '.' are returned as they are; a non-numeric string throws from parseDouble.
     */
    public static String trimTailZero(String str) {
        if (null == str || str.trim().equals("")) {
            return str;
        }
        if (Double.parseDouble(str) == 0) {
            return str;
        }
        if (str.indexOf(".") <= -1) {
            return str;
        }

        char[] ca = str.toCharArray();
        int len = ca.length;
        int i = 0;

        // The loop stops on the first non-zero digit with i moved past it, or on the '.' with i at
        // the point, so substring(0, i) keeps the digit or drops the point.
        for (i = len - 1; i > -1; i--) {
            if (ca[i] == '.') {
                break;
            }
            if (ca[i] != '0') {
                i++;
                break;
            }
        }
        if (i != len) {
            str = str.substring(0, i);
        }

        return str;
    }

    // 加法
    public String Math_Add(String a, String b) {
        // Both operands are rounded half-up to four decimals before adding, so "1.00005" + "0"
        // gives "1.0001". The sum is returned without trailing zeros.
        BigDecimal aBigDecimal = new BigDecimal(a).setScale(4, RoundingMode.HALF_UP);
        BigDecimal bBigDecimal = new BigDecimal(b).setScale(4, RoundingMode.HALF_UP);
        BigDecimal result = aBigDecimal.add(bBigDecimal).setScale(4, RoundingMode.HALF_UP);

        return result.stripTrailingZeros().toPlainString();
    }

    public String Math_BigDecimal(String BigStr, String SmallStr, String decSymbol) {
        return TradeHelper.Math_BigDecimal(BigStr, SmallStr, decSymbol);
    }

    /**
     * Both values are rounded to n decimals before dividing, and the quotient is rounded half-up
     * to n. For example, n=2 with "10" / "3" gives "3.33". A divisor that rounds to zero at n
     * places, such as "0.004" with n=2, throws ArithmeticException.
     */
    public String Math_Div_Zero(int n, String dividend, String divisor) {
        BigDecimal aBigDecimal = new BigDecimal(dividend).setScale(n, RoundingMode.HALF_UP);
        BigDecimal bBigDecimal = new BigDecimal(divisor).setScale(n, RoundingMode.HALF_UP);

        // 除法預設不四捨五入 改成四捨五入
        BigDecimal result = aBigDecimal.divide(bBigDecimal, n, RoundingMode.HALF_UP);
        return result.stripTrailingZeros().toPlainString();
    }

    // 乘法
    public String Math_Mult(int n, String a, String b) {
        // Operands are rounded to n places before multiplying, so with n=1, "1.25" × "2" becomes
        // 1.3 × 2 = "2.6", not 2.5.
        BigDecimal aBigDecimal = new BigDecimal(a).setScale(n, RoundingMode.HALF_UP);
        BigDecimal bBigDecimal = new BigDecimal(b).setScale(n, RoundingMode.HALF_UP);
        BigDecimal result = aBigDecimal.multiply(bBigDecimal);
        result = result.setScale(n, RoundingMode.HALF_UP);

        return result.stripTrailingZeros().toPlainString();
    }

    // 減法
    public String Math_Sub(String a, String b) {
        // Same four-decimal rounding as Math_Add, applied to a subtraction.
        BigDecimal aBigDecimal = new BigDecimal(a).setScale(4, RoundingMode.HALF_UP);
        BigDecimal bBigDecimal = new BigDecimal(b).setScale(4, RoundingMode.HALF_UP);
        BigDecimal result = aBigDecimal.subtract(bBigDecimal).setScale(4, RoundingMode.HALF_UP);

        return result.stripTrailingZeros().toPlainString();
    }

    /**
     * Cuts the contract suffix. Codes of five or fewer characters lose two, so "TXFH4" becomes
     * "TXF", and six-character codes lose three. Longer codes are unchanged, and a code under two
     * characters throws.
     */
    public String ParseFutureMainID(String itemCode) {
        if (itemCode.length() <= 5)
            itemCode = itemCode.substring(0, itemCode.length() - 2);
        else if (itemCode.length() == 6) {
            itemCode = itemCode.substring(0, itemCode.length() - 3);
        }
        return itemCode;
    }

    /**
     * The counterpart of ParseFutureMainID: it keeps the last two characters of a five-character
     * code and the last three of a six-character one, and returns other lengths unchanged.
     */
    public String ParseFutureShortID(String itemCode) {
        if (itemCode.length() == 5)
            itemCode = itemCode.substring(itemCode.length() - 2, itemCode.length());
        else if (itemCode.length() == 6) {
            itemCode = itemCode.substring(itemCode.length() - 3, itemCode.length());
        }
        return itemCode;
    }

    /**
     * Builds a month letter from the number at positions 4–5 plus the character at position 3,
     * after the after-hours mark is removed. For example, "XYZ406" gives revFutureDate(6) "M" +
     * "4" = "M4". Non-digits at 4–5 throw NumberFormatException.
     */
    public String ReplaceFuture(String futureCode) {
        futureCode = takeOffAfterHoursTradeMark(futureCode);

        // 短天期代號截取處理
        if (futureCode.length() == 8 && futureCode.contains("W")) {
            // An eight-character code with 'W' puts the text after the first 'W' in front, so
            // "XYZ406W1" gives "1M4".
            return futureCode.split("W")[1] + revFutureDate(Integer.parseInt(futureCode.substring(4, 6)))
                    + futureCode.substring(3, 4);
        }
        return revFutureDate(Integer.parseInt(futureCode.substring(4, 6))) + futureCode.substring(3, 4);
    }

    public String ReplaceOption(String code, String date) {
        return TradeHelper.replaceOption(code, date);
    }

    /**
     * 依照是否啟動依照委託方式來顯示不同的預設價格，如果沒有啟動則顯示 "對盤價"，否則依照啟動時的不同選項設定而帶入不同價格
     *
     * @param phonePrice 對盤價
     * @param bid1       買一價
     * @param ask1       賣一價
     * @param downPrice  跌停價
     * @return 依照是否啟動依照委託方式來顯示不同的預設價格
     */
    public String SetupDefaulePrice(String phonePrice, String bid1, String ask1, String downPrice, OrderBoxV2 orderBoxV2) {
        String defaultPrice = phonePrice;

        // Only when option slot 1 is enabled does the box's default-price setting choose between
        // the phone price, bid1 for setting 2 and ask1 for setting 3. Any other setting keeps
        // phonePrice. For example, with setting 2 and bid1 "--", the down price is used.
        if (orderBoxV2.isEnable(1)) {
            if (orderBoxV2.getDefaultPRICE() != 1) {
                if (orderBoxV2.getDefaultPRICE() == 2) {
                    defaultPrice = bid1;
                } else if (orderBoxV2.getDefaultPRICE() == 3) {
                    defaultPrice = ask1;
                }
            }

            // 如果是 -- 還是需要給預設值
            if (defaultPrice == null || defaultPrice.equals("")
                    || defaultPrice.equals("--") || defaultPrice.equals("0")) {
                defaultPrice = downPrice;
            }
        } else {
            // Without the option, "0" is kept as a valid default price; only null, empty and "--"
            // fall back to the down price.
            if (defaultPrice == null || defaultPrice.equals("")
                    || defaultPrice.equals("--")) {
                defaultPrice = downPrice;
            }
        }
        return defaultPrice;
    }

    public final String TransCode2FutureDate(String futureCode) {
        return TradeHelper.TransCode2FutureDate(futureCode);
    }

    // 短天期日期格式: YYMM/W
    public String TransFutureShortDate(boolean replaceDiv, String date) {
        StringBuffer transedDate = new StringBuffer();
        // A two-character date holds the month code first and the year code second. It is rendered
        // as year, an optional "/", then month.
        if (date.length() == 2) {
            // 標準日期
            transedDate.append(
                    getFutureYear(date.substring(1, 2))).
                    append(replaceDiv ? "/" : "").
                    append(getFutureMonth(date.substring(0, 1)));
            return transedDate.toString();

        } else if (date.length() == 3 && ACCInfo.getInstance().isFuture_Short()) {
            // 短天期日期格式: YYMM/W
            transedDate.append(
                    getFutureYear(date.substring(2, 3))).
                    append(replaceDiv ? "/" : "").
                    append(getFutureMonth(date.substring(1, 2))).
                    append("W").append(date.substring(0, 1));

            return transedDate.toString();
        }
        return "";
    }

    /**
     * Uses source 0; the chain continues with gotag -1 and the instance's extraActionInterface.
     */
    public void changeAccountsDetail(Activity activity, String itemCode, IFunction function) {
        changeAccountsDetail(activity, itemCode, function, 0);
    }

    /**
     * Truncates toward negative infinity at n decimals, so "1.259" with n=2 gives "1.25" and
     * "-1.251" gives "-1.26". Empty and "0" give "0", and a non-numeric input is returned
     * unchanged.
     */
    public String formatPriceRoundFloor(int n, String original) {
        String result;
        try {
            if (TextUtils.isEmpty(original) || original.equals("0")) {
                result = "0";
            } else {
                result = new BigDecimal(original).setScale(n, RoundingMode.FLOOR).stripTrailingZeros().toPlainString();
            }
        } catch (NumberFormatException e) {
            result = original;
        }

        return result;
    }

    /**
     * Rounds half-up to four decimals before converting, so the float carries at most the
     * precision of that rounded value.
     */
    public float formatStrFloat(String str) {
        float number = new BigDecimal(str).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().floatValue();
        return number;
    }

    public float formatStrFloatByFloor(String str, int n) {
        float number = new BigDecimal(str).setScale(n, RoundingMode.FLOOR).stripTrailingZeros().floatValue();
        return number;
    }

    /**
     * Rounds half-up at n decimals, so "1.255" with n=2 gives "1.26". Empty and "0" give "0", and
     * non-numeric input is returned unchanged.
     */
    public String formatStrFloat_Down(int n, String str) {
        String result;
        try {
            if (TextUtils.isEmpty(str) || str.equals("0")) {
                result = "0";
            } else {
                result = new BigDecimal(str).setScale(n, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            }
        } catch (NumberFormatException e) {
            result = str;
        }

        return result;
    }

    /**
     * Rounding applies to the float's binary value: "2.675" is stored just below 2.675, so n=2
     * yields "2.67". The result comes from String.valueOf(float), so "3" becomes "3.0".
     */
    public String formatStringFloat(int n, String str) {
        float number = Float.parseFloat(str);
        BigDecimal bigDecimal = new BigDecimal(number);
        bigDecimal = bigDecimal.setScale(n, RoundingMode.HALF_UP);
        float newFloat = bigDecimal.floatValue();

        return String.valueOf(newFloat);
    }

    public final String getCustomOptionDateNumber(String optionDate) {
        return TradeHelper.getCustomOptionDateNumber(optionDate);
    }

    /**
     * Returns the leading run of letters, stopping at the first non-letter; a code starting with a
     * digit gives "".
     */
    public final String getCustomOptionIdCode(String optionDate) {
        StringBuilder builder = new StringBuilder();
        char[] chars = optionDate.toCharArray();

        for (char c : chars) {
            if (Character.isLetter(c)) {
                builder.append(c);
            } else {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * The trailing digits are a price scaled by 100. "TXO18050" gives digits "18050" and returns
     * "180.50", while "TXO18000" ends in "00" and returns "180" with the last two digits dropped.
     */
    public final String getCustomOptionPrice(String optionDate) {
        int begin = optionDate.length() - 1;
        for (int i = optionDate.length() - 1; i >= 0; i--) {
            if (Character.isDigit(optionDate.charAt(i))) {
                begin = i;
            } else {
                break;
            }
        }
        if (optionDate.substring(optionDate.length() - 2).equals("00")) {
            return optionDate.substring(begin, optionDate.length() - 2);
        } else {
            String temp = optionDate.substring(begin);
            return temp.substring(0, temp.length() - 2) + "."
                    + temp.substring(temp.length() - 2);
        }
    }

    /**
     * Formats the margin-adjusted GMT+8 date as yyyyMMdd with zero-padded month and day; Calendar
     * months are 0-based, hence the +1.
     */
    public final String getDate(long margin) {
        StringBuffer localDateTime = new StringBuffer();

        Calendar cal = getToday(margin);

        localDateTime.delete(0, localDateTime.length());
        localDateTime.append(cal.get(Calendar.YEAR));

        if (cal.get(Calendar.MONTH) + 1 < 10) {
            localDateTime.append("0");
        }

        localDateTime.append(Integer.toString(cal.get(Calendar.MONTH) + 1));

        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            localDateTime.append("0");
        }

        localDateTime.append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));

        return localDateTime.toString();
    }

    /**
     * The same date as getDate, separated as yyyy/MM/dd.
     */
    public String getDate_format(long margin) {
        StringBuffer localDateTime = new StringBuffer();

        Calendar cal = getToday(margin);

        localDateTime.delete(0, localDateTime.length());
        localDateTime.append(cal.get(Calendar.YEAR));
        localDateTime.append("/");

        if ((cal.get(Calendar.MONTH) + 1) < 10) {
            localDateTime.append("0");
        }

        localDateTime.append(Integer.toString(cal.get(Calendar.MONTH) + 1));
        localDateTime.append("/");

        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            localDateTime.append("0");
        }

        localDateTime.append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));

        return localDateTime.toString();
    }

    /**
     * Expands a one-digit year to the nearest year not before now. In 2024, "4" returns "2024"
     * because the current year ends with it. "3" first becomes "2023", which is earlier, so ten
     * years are added to give "2033".
     */
    public final String getEOOYear(String year) {
        String compareYear = year;
        String rightYear = "";
        String CurntYear = "";
        CurntYear = String.valueOf(PhoneUtility.getSystemDate("yyyy"));

        if (CurntYear.endsWith(year)) {
            return CurntYear;
        } else {
            rightYear = CurntYear.substring(0, 3) + compareYear;
        }

        int y1 = Integer.parseInt(rightYear);
        int y2 = Integer.parseInt(CurntYear);

        if (y1 < y2) {
            rightYear = Integer.toString(y1 + 10);
        }

        return rightYear;
    }

    /**
     * Expands a two-digit year by prefixing the current century after removing the after-hours
     * mark. In 2024, "25" gives "2025" and "24" returns "2024". Unlike getEOOYear, an earlier year
     * is not moved forward.
     */
    public final String getEOYear(String futureDate) {
        String CurntYear = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
        futureDate = takeOffAfterHoursTradeMark(futureDate);

        if (CurntYear.endsWith(futureDate)) {
            return CurntYear;
        }

        String RightYear = CurntYear.substring(0, 2) + futureDate;

        return RightYear;
    }

    /**
     * The reverse of revFutureDate. "F" gives "01" and "H" gives "03". Any unknown letter, not
     * only "Z", gives "12".
     */
    public final String getFutureDate(String optionDate) {
        String futureDate = "01";
        if (optionDate.equals("F")) {
            futureDate = "01";
        } else if (optionDate.equals("G")) {
            futureDate = "02";
        } else if (optionDate.equals("H")) {
            futureDate = "03";
        } else if (optionDate.equals("J")) {
            futureDate = "04";
        } else if (optionDate.equals("K")) {
            futureDate = "05";
        } else if (optionDate.equals("M")) {
            futureDate = "06";
        } else if (optionDate.equals("N")) {
            futureDate = "07";
        } else if (optionDate.equals("Q")) {
            futureDate = "08";
        } else if (optionDate.equals("U")) {
            futureDate = "09";
        } else if (optionDate.equals("V")) {
            futureDate = "10";
        } else if (optionDate.equals("X")) {
            futureDate = "11";
        } else {
            futureDate = "12";
        }

        return futureDate;
    }

    public final String getFutureDateNumber(String futureDate) {
        return TradeHelper.getFutureDateNumber(futureDate);
    }

    public final String getFutureIdCode(String futureCode) {
        return TradeHelper.getFutureIdCode(futureCode);
    }

    public final String getFutureYear(String input) {
        return TradeHelper.getFutureYear(input);
    }

    /**
     * Uses the last two characters of the stripped code: the first is the month letter and the
     * second the year digit. The month part comes from element 1 of transOptionCode2Date, which
     * receives the first three characters.
     */
    public final String getOptionDateNumber(String optionDate) {
        optionDate = takeOffAfterHoursTradeMark(optionDate);
        String date_temp = optionDate.substring((optionDate.length() - 2), optionDate.length());
        String date_year = getFutureYear(date_temp.substring(1, 2));

        String[] TgtMonth_WeekDay = transOptionCode2Date(date_temp.substring(0, 1), optionDate.substring(0, 3));
        StringBuffer date = new StringBuffer();
        date.append(date_year).append(TgtMonth_WeekDay[1]);
        return date.toString();
    }

    public final String getOptionIdCode(String optionCode) {
        return TradeHelper.getOptionIdCode(optionCode);
    }

    public String getRawData_SIGN(int mode, String function) {
        return TradeHelper.getRawData_SIGN(mode, function);
    }

    public String getSQLiteKey(String hotKeyTag, String dbTag) {
        return TradeHelper.getSQLiteKey(hotKeyTag, dbTag);
    }

    /**
     * The margin, in milliseconds, shifts the device clock toward the server clock. For example,
     * -60000 reads one minute earlier, and the calendar is pinned to GMT+8 whatever the device
     * zone.
     */
    public final Calendar getToday(long margin) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();

        Long time = System.currentTimeMillis() + margin;
        date.setTime(time);
        cal.setTime(date);

        return cal;
    }

    /**
     * Scans from the end for the last letter and returns whether it is 'C'.
     */
    public final boolean isCall(String optionCode) {
        char c = 0;
        for (int i = optionCode.length() - 1; i >= 0; i--) {
            c = optionCode.charAt(i);
            if (Character.isLetter(c)) {
                break;
            }
        }
        return c == 'C' ? true : false;
    }

    public boolean isCheckCAPW() {
        return isCheckCAPW;
    }

    /**
     * After the after-hours mark is removed, only a three-character code whose third character is
     * 1, 2, 4 or 5 counts as short-dated.
     */
    public final boolean isOptionShort(String optionCode) {
        String code = takeOffAfterHoursTradeMark(optionCode);
        if (code.length() == 3) {
            code = code.substring(2, 3);
            if (code.equals("1") || code.equals("2")
                    || code.equals("4") || code.equals("5")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips every trailing '0', then a trailing '.'. For example, "1.2300" gives "1.23" and "5.0"
     * gives "5". An empty string throws StringIndexOutOfBoundsException.
     */
    public String removeTailZero(String s) {
        if (s.charAt(s.length() - 1) == '0') {
            boolean remove = true;
            while (remove) {
                s = s.substring(0, s.length() - 1);
                if (s.charAt(s.length() - 1) != '0') {
                    remove = false;
                }
            }
        }
        if (s.charAt(s.length() - 1) == '.') {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Maps months 1–12 to F, G, H, J, K, M, N, Q, U, V, X and Z; a value outside 1–12 returns "".
     */
    public final String revFutureDate(int month) {
        String date = "";
        switch (month) {
            case 1:
                date = "F";
                break;
            case 2:
                date = "G";
                break;
            case 3:
                date = "H";
                break;
            case 4:
                date = "J";
                break;
            case 5:
                date = "K";
                break;
            case 6:
                date = "M";
                break;
            case 7:
                date = "N";
                break;
            case 8:
                date = "Q";
                break;
            case 9:
                date = "U";
                break;
            case 10:
                date = "V";
                break;
            case 11:
                date = "X";
                break;
            case 12:
                date = "Z";
                break;
        }
        return date;
    }

    /**
     * Reverses getOptionDate. Letters "A"–"L" give side "B" and "M"–"X" give side "S", each with
     * the month "01"–"12". For example, "O" gives {"S", "03"}. An unknown letter leaves both null
     * before the week step.
     */
    public String[] revOptionDate(String YearNumber, String Code) {
        String month = null;
        String date = null;
        String[] result = new String[2];

        if (YearNumber.equals("A")) {
            month = "B";
            date = "01";
        } else if (YearNumber.equals("B")) {
            month = "B";
            date = "02";
        } else if (YearNumber.equals("C")) {
            month = "B";
            date = "03";
        } else if (YearNumber.equals("D")) {
            month = "B";
            date = "04";
        } else if (YearNumber.equals("E")) {
            month = "B";
            date = "05";
        } else if (YearNumber.equals("F")) {
            month = "B";
            date = "06";
        } else if (YearNumber.equals("G")) {
            month = "B";
            date = "07";
        } else if (YearNumber.equals("H")) {
            month = "B";
            date = "08";
        } else if (YearNumber.equals("I")) {
            month = "B";
            date = "09";
        } else if (YearNumber.equals("J")) {
            month = "B";
            date = "10";
        } else if (YearNumber.equals("K")) {
            month = "B";
            date = "11";
        } else if (YearNumber.equals("L")) {
            month = "B";
            date = "12";
        } else if (YearNumber.equals("M")) {
            month = "S";
            date = "01";
        } else if (YearNumber.equals("N")) {
            month = "S";
            date = "02";
        } else if (YearNumber.equals("O")) {
            month = "S";
            date = "03";
        } else if (YearNumber.equals("P")) {
            month = "S";
            date = "04";
        } else if (YearNumber.equals("Q")) {
            month = "S";
            date = "05";
        } else if (YearNumber.equals("R")) {
            month = "S";
            date = "06";
        } else if (YearNumber.equals("S")) {
            month = "S";
            date = "07";
        } else if (YearNumber.equals("T")) {
            month = "S";
            date = "08";
        } else if (YearNumber.equals("U")) {
            month = "S";
            date = "09";
        } else if (YearNumber.equals("V")) {
            month = "S";
            date = "10";
        } else if (YearNumber.equals("W")) {
            month = "S";
            date = "11";
        } else if (YearNumber.equals("X")) {
            month = "S";
            date = "12";
        }

        // Finishing 短天期 week code
        String WeekCode;
        int nowDate;
        // The week digit is at index 2 for ".IF" codes and index 3 for ".IO" codes. When that
        // character is 'O', index 2 is used, and for codes with neither suffix index 2 is used as
        // well.
        if (Code.contains(".IF") && !(Code.substring(2, 3).equals("O"))) {
            WeekCode = Code.substring(2, 3);
        } else if (Code.contains(".IO") && !(Code.substring(3, 4).equals("O"))) {
            WeekCode = Code.substring(3, 4);
        } else {
            WeekCode = Code.substring(2, 3);
        }

        // A digit 1–5 appends "W" and the digit, so "03" becomes "03W1". A non-digit means a
        // regular contract and leaves the date alone. Other digits are only logged and also leave
        // the date unchanged.
        try {
            nowDate = Integer.parseInt(WeekCode);

            if (nowDate > 0 && nowDate < 6) {
                date = date + "W" + nowDate;
            } else {
                throw new Exception("短天期商品日期錯誤：" + nowDate);
            }
        } catch (NumberFormatException nfe) {
            // 不是短天期
        } catch (Exception e) {
            e.printStackTrace();
        }

        result[0] = month;
        result[1] = date;

        return result;
    }

    public void setCheckCAPW(boolean isCheckCAPW) {
        this.isCheckCAPW = isCheckCAPW;
    }

    /**
     * Sets the default listener that later changeAccountsDetail calls without an explicit one will
     * pass on.
     */
    public void setdoExtraActionInterface(final ExtraActionInterface extraAction) {
        extraActionInterface = extraAction;
    }

    public final String sub_greaterThanO(String data, String margin) {
        return TradeHelper.sub_greaterThanO(data, margin);
    }

    public String[] transOptionCode2Date(String YearNumber, String Code) {
        return TradeHelper.transOptionCode2Date(YearNumber, Code);
    }

    public String trimLeft(String str, char x) {
        return TradeHelper.trimLeft(str, x);
    }

    /**
     * With an empty or null name the manager loads its default preferences and ignores mode.
     */
    public static SharePreferenceManager getSharedPreferences(Context resource, String preferenceName, int mode) {

        SharePreferenceManager sharePreferences = new SharePreferenceManager(resource);

        if (!TextUtils.isEmpty(preferenceName)) {
            sharePreferences.loadPreference(preferenceName, mode);
        } else {
            sharePreferences.loadPreference();
        }
        return sharePreferences;
    }

    public void changeAccountsDetail(final Activity activity, String itemCode,
                                     final IFunction function, final int source) {
        changeAccountsDetail(activity, itemCode, function, source, -1);
    }

    public String[] transOptionCode2Date(String YearNumber, String Code, boolean BeforeWeeklyTuesday) {
        return TradeHelper.transOptionCode2Date(YearNumber, Code, BeforeWeeklyTuesday);
    }

    public void changeAccountsDetail(final Activity activity, String itemCode,
                                     final IFunction function, final int source, int gotag) {
        changeAccountsDetail(activity, itemCode, function, source, extraActionInterface, gotag);
    }

    /**
     * Finds the command and title for itemCode in the account menu, or else in the account's link
     * functions with no title. It records a Parameter "itemCode=command" and lets AccountDialog
     * run the command. The dialog then sends the command as a telegram, and a successful reply is
     * parsed and forwarded to the "AccountsDetail" function event.
     */
    public void changeAccountsDetail(final Activity activity, String itemCode,
                                     final IFunction function, final int source, final ExtraActionInterface extraAction,
                                     int gotag) {

        final AccountsObject aco = UserGroup.getInstance().getACO();

        final AccountVariable variable = new AccountVariable();
        variable.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        variable.os = "G:" + CommonInfo.getUserAgent();
        variable.imei = PhoneInfo.imei;
        variable.margin = CommonInfo.margin;

        TPLibAdapter tpLibAdapter = TPLibAdapter.getInstance(activity);

        String command;
        final String title;
        AccountMenuHelper helper = aco.getAccountMenuHelper();
        AccountMenuHelper.MenuItem execElement = helper.findMenuItemByCode(itemCode);
        if (execElement != null) {
            command = execElement.itemCommand;
            title = execElement.itemName;
        } else {
            command = aco.getLink_Func().get(itemCode);
            title = null;
        }

        // mParam lives on the shared instance and is overwritten on every call. The reply callback
        // reads this call's own copy when the telegram returns.
        final AccountsDetail.Parameter param = new AccountsDetail.Parameter(itemCode + "=" + command);
        mParam = param;
        mParam.source = source;

        AccountDialog dialog = new AccountDialog(tpLibAdapter.TLHelper, aco, variable);

        // A gotag of -1 keeps AccountDialog's current GO market index; other values are set
        // statically and affect later dialogs too.
        if (gotag != -1) {
            AccountDialog.setGOMarketIndex(gotag);
        }

        dialog.setAccountDialogListener(new AccountDialog.AccountDialogListener() {

            @Override
            public void onSendCommand(final String cmd, String s) {
                if (!TextUtils.isEmpty(cmd)) {
                    if (extraAction != null) {
                        extraAction.clearView();
                        extraAction.saveCommand();
                    }
                    int index = 0;
                    // Drops a leading bracketed part through the first ']', or if there is none
                    // through the first '}'. For example, "[Q]ABC" sends "ABC", and a command with
                    // neither marker is sent whole.
                    if (cmd.indexOf("]") != -1) {
                        index = cmd.indexOf("]") + 1;
                    } else if (cmd.indexOf("}") != -1) {
                        index = cmd.indexOf("}") + 1;
                    }
                    String sendCmd = cmd.substring(index);
                    function.showProgressDialog();
                    // The progress dialog shown here is dismissed in the reply callback and in the
                    // timeout callback alike.
                    PublishTelegram.getInstance().send("p",
                            "TP_SERVER", ACCInfo.getInstance().getTPProdID(), sendCmd, new ICallback() {

                                @Override
                                public void callback(final TelegramData telegram) {

                                    function.dismissProgressDialog();
                                    // Only a reply with both codes zero is parsed; otherwise the
                                    // listener gets onServerFailed and the telegram message is
                                    // shown on the UI thread.
                                    if (telegram.peterCode == 0 && telegram.gatewayCode == 0) {

                                        TPTelegramData tpTelegram = new TPParse().parseTelegram(activity, telegram);

                                        // A W6601 reply whose telegram ID differs from the
                                        // function ID and that parses to no account object is
                                        // rejected with an alert.
                                        if (telegram.funcId.equals("W6601") && !telegram.funcId.equals(telegram.telegramID)
                                                && tpTelegram.tp == null) {
                                            showSimpleAlertDialog(activity, "接收錯誤資料 :" + telegram.telegramID + "請重新嘗試");
                                            return;
                                        }

                                        // A new identity is built for the detail page; the last
                                        // flag marks whether the build is the securities version.
                                        AccountVariable accountVariable = new AccountVariable(
                                                ACCInfo.getInstance().getTPProdID(),
                                                ACCInfo.getInstance().getTPProdID(),
                                                "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN(),
                                                CommonInfo.margin,
                                                PhoneInfo.imei,
                                                "G:" + CommonInfo.getUserAgent(),
                                                ACCInfo.getInstance().getTPUniqueID(),
                                                CommonInfo.productType == CommonInfo.VERSION_SECURITIES);

                                        // The command sent and the menu title are stored on this
                                        // call's Parameter just before it is wrapped in
                                        // PassArguments.
                                        param.telegramCmd = cmd;
                                        param.pageTitle = title;
                                        PassArguments args = new PassArguments((AccountsObject) tpTelegram.tp, accountVariable,
                                                param);

                                        // The arguments travel as a Serializable inside the Config
                                        // bundle of an "EventManager" request.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "AccountsDetail");
                                        Bundle functionBundle = new Bundle();
                                        functionBundle.putSerializable("args", args);
                                        bundle.putBundle("Config", functionBundle);
                                        function.doFunctionEvent(bundle);

                                    } else {

                                        if (extraAction != null && extraAction instanceof AccountDetailHelper.OnTelegramListener) {
                                            extraAction.onServerFailed(telegram);
                                        }

                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                DialogUtility.showSimpleAlertDialog(activity,
                                                        telegram.message).show();

                                            }

                                        });

                                    }

                                }

                                // On timeout the listener is told first, then a toast is shown and
                                // the progress dialog closed.
                                @Override
                                public void callbackTimeout() {
                                    if (extraAction != null && extraAction instanceof AccountDetailHelper.OnTelegramListener) {
                                        extraAction.onServerTimeOut();
                                    }

                                    ToastUtility.showMessage(
                                            activity,
                                            CommonUtility.getMessageProperties(activity).getProperty(
                                                    "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    function.dismissProgressDialog();

                                }
                            });
                }
            }

            @Override
            public void onError(String errMsg) {
            }

            @Override
            public void onCommandReplaced(String cmd, String items) {
            }
        });
        // Commands starting with '[' or '{' are queries: source 2 runs executeQuery, and any other
        // source runs executeQueryWithKPPARAM. Other commands are expanded by processCommand with
        // an empty value map and started with subStart.
        if (command.startsWith("[") || command.startsWith("{")) {
            if (mParam.source == 2) {
                dialog.executeQuery(itemCode, command, null, null);
            } else {
                dialog.executeQueryWithKPPARAM(itemCode, command, null);
            }
        } else {
            dialog.subStart(dialog.processCommand(command, new HashMap<String, String>()), true);
        }

    }

    /**
     * Despite the name, this overload returns the same result as the three-argument
     * transOptionCode2Date.
     */
    public String[] revOptionDate(String YearNumber, String Code, boolean BeforeWeeklyTuesday) {
        return TradeHelper.transOptionCode2Date(YearNumber, Code, BeforeWeeklyTuesday);
    }

    /**
     * Callers set it through setdoExtraActionInterface or pass it directly. Before each command is
     * sent, clearView is called and then saveCommand. It also receives the server failure and
     * timeout notices inherited from OnTelegramListener.
     */
    public interface ExtraActionInterface extends AccountDetailHelper.OnTelegramListener{
        /**
         * save command or something this function can do
         */
        public void saveCommand();

        public void clearView();
    }

    /**
     * Direction for getNextTickPrice: increase moves up one tick and decrease moves down.
     */
    public enum PriceChangeType {
        increase, decrease;
    }
}
