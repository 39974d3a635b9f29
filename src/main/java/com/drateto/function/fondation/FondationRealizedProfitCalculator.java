/*
 * Fragment screen that enters one fund trade for a profit calculator, in one of three modes read
 * from its arguments: add a holding, edit one, or close a position by selling. In add mode the
 * user picks a company type tab (1 or 2, 內扣 or 外扣), then a company, then a fund, from popup lists
 * filled by AFQuery requests through FondationTelegramUtil. The chosen list positions are kept in
 * mNowSaveData and index into the shared company and fund lists. In the other two modes the
 * company and fund are fixed and the rows are prefilled from mDefaultData. The submit button
 * checks the unit, price and fee text, pads them to four, four and two decimals, and sends them
 * through BraumTelegram under a code that depends on the mode, then leaves the screen once a reply
 * arrives. Query replies with no content are re-sent through messageHandler for as long as the
 * view exists.
 */
package com.drateto.function.fondation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen logic is driven by mPageMode, set once in onCreate and compared against the CALCULATOR_*
 * constants of FondationRealizedProfitCalculatorManager everywhere else. nowPage picks the active
 * company tab only while adding.
 */
public class FondationRealizedProfitCalculator extends BaseFragment {

    private LinearLayout btLayout;
    private Button mLeftButton, mRightButton, mAddButton, mCancelButton;

    /**
     * Defaults to 0 when the argument is absent. Any value other than CALCULATOR_ADD_FONDATION
     * makes onCreate fill mDefaultData, and the rest of the screen reads that map without null
     * checks.
     */
    private int mPageMode;
    /**
     * 0 內扣公司 1 外扣公司
     */
    private int nowPage;

    /**
     * Base thickness of the row divider lines, passed through UICalculator.getRatioWidthInt before
     * use as a pixel height.
     */
    private int mLineSize = 2;
    /**
     * Base text size shared by the buttons, popup title and popup rows, converted with
     * UICalculator.getRatioWidth before being set in pixels.
     */
    private int textSize = 13;
    /**
     * Company list for tab 0 (query ctype 1). Each entry is {id, "NN name"}, where NN is the
     * 1-based position padded to two digits; blank fields become "--".
     */
    private ArrayList<String[]> mInternalCompanyData = new ArrayList<>();
    /**
     * Company list for tab 1 (query ctype 2), in the same {id, "NN name"} form as the tab 0 list.
     */
    private ArrayList<String[]> mForeignCompanyData = new ArrayList<>();
    /**
     * Funds of the currently chosen company, each as {id, name, currency}, with "--" for blank
     * fields. It is cleared whenever the company selection changes or the rows are reset.
     */
    private ArrayList<String[]> mFondationData = new ArrayList<>();
    private TextView mCompany, mFondationName;
    private TextView mMoneyType;

    /**
     * Row 3 holds the unit count, row 4 the net value per unit, and row 6 the fee. In close mode
     * rows 3 and 4 are the sell values.
     */
    private EditText mRow3EditText, mRow4EditText, mRow6EditText;

    /**
     * 編輯或平倉時的預設資料
     */
    private HashMap<String, String> mDefaultData = null;

    /**
     * 緩存選中的"選擇基金公司"和"選擇基金商品"
     */
    private int[] mNowSaveData = {-1, -1};

    /**
     * isCompanySelect gates the fund popup. It is set as soon as a company row is tapped, before
     * its funds have loaded, and cleared by resetRow in add mode.
     */
    private boolean isCompanySelect, isFondationSelect;

    View titleLayout, layout_2;

    /**
     * Only the most recently created popup is held here. The close button and list click handlers
     * dismiss whatever this field holds at click time, and onDismiss sets it back to null.
     */
    PopupWindow popupWindow;

    /**
     * Zero means the next createPopupWindow call is a measuring pass. A non-zero value is the
     * measured popup height used to place the second pass, and that pass resets it to 0.
     */
    int mPopWindowHeight = 0;

    /**
     * Shared completion handler for fund list queries. It dismisses the progress dialog that the
     * company row click showed, opens the fund popup on success, and shows a toast when the query
     * timed out.
     */
    private QueryFondationListCallback mQueryFondationListCallback = new QueryFondationListCallback() {
        @Override
        public void queryCallback(boolean status) {
            mProgressController.dismissProgressDialog();
            if (status) {
                openFondationNamePopWindows();
            } else {
                ToastUtility.showMessage(mActivity, "無法讀取對應資料");
            }
        }
    };
    /**
     * Retry queue for queries whose reply had no content. what 0 re-sends the company query for
     * arg1, what 1 re-sends the fund query for company obj and type arg1, and what -1 drops all
     * pending messages.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Retries posted after the view is destroyed are dropped here, which stops the re-send
            // loop for a closed screen.
            if (getView() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    sendTelegramGetCompany(msg.arg1);
                    break;
                case 1:
                    sendTelegramGetCompanyFondation((String) msg.obj, msg.arg1, mQueryFondationListCallback);
                    break;
                case -1:
                    messageHandler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };

    /**
     * Copies the mode and, for edit and close, the existing record into mDefaultData. Every key
     * falls back to an empty string, so the later equals comparisons and setText calls never
     * receive null from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageMode = getArguments().getInt("PageMode", 0);
            if (mPageMode != FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
                mDefaultData = new HashMap<>();
                mDefaultData.put("FundName", getArguments().getString("FundName", ""));
                mDefaultData.put("FundID", getArguments().getString("FundID", ""));
                mDefaultData.put("CompanyName", getArguments().getString("CompanyName", ""));
                mDefaultData.put("CompanyID", getArguments().getString("CompanyID", ""));
                mDefaultData.put("Currency", getArguments().getString("Currency", ""));
                mDefaultData.put("BuyUnit", getArguments().getString("BuyUnit", ""));
                mDefaultData.put("BuyPrice", getArguments().getString("BuyPrice", ""));
                // Close mode starts with a blank fee, because the fee entered there is the sell
                // fee, not the stored buy fee.
                mDefaultData.put("BuyFee", (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_CLOSE_POSITON_FONDATION ? "" : getArguments().getString("BuyFee", "")));
                mDefaultData.put("Idx", getArguments().getString("Idx", ""));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView so that the base fragment provides the custom
        // action bar used by getCustomActionBar below.
        mUseCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);
        NetworkManager networkManager = NetworkManager.getInstance();
        // Company lists and submissions both need the "braum" connection. If it connects later,
        // onNetworkStatusChanged loads the missing list.
        if (!networkManager.isConnect("braum")) {
            networkManager.connect("braum");
        }
        titleLayout = inflater.inflate(R.layout.fondation_item_actionbar, container, false);
        ImageView titleImage = titleLayout.findViewById(R.id.title_img);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleImage.getLayoutParams();
        layoutParams.setMargins(0, UICalculator.getRatioWidthInt(mActivity, 5), 0, UICalculator.getRatioWidthInt(mActivity, 5));
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon asks for confirmation only when the form differs from its starting
                // state; otherwise it leaves right away through goBack.
                boolean warn = false;
                if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
                    // In add mode the form counts as changed once both a company and a fund are
                    // chosen, or once any of the three text fields is non-empty. Choosing only a
                    // company does not trigger the prompt.
                    if ((mNowSaveData[0] != -1 && mNowSaveData[1] != -1) ||
                            !mRow3EditText.getText().toString().equals("") ||
                            !mRow4EditText.getText().toString().equals("") ||
                            !mRow6EditText.getText().toString().equals("")) {
                        warn = true;
                    }
                } else {
                    // In edit and close modes the three fields are compared with the values
                    // resetRow loaded. In close mode the default fee is "", so any typed fee
                    // triggers the prompt.
                    if (!mDefaultData.get("BuyUnit").equals(mRow3EditText.getText().toString()) ||
                            !mDefaultData.get("BuyPrice").equals(mRow4EditText.getText().toString()) ||
                            !mDefaultData.get("BuyFee").equals(mRow6EditText.getText().toString())) {
                        warn = true;
                    }
                }

                if (warn) {
                    showInformationTips();
                } else {
                    goBack();
                }

            }
        });
        TextView titleText = titleLayout.findViewById(R.id.title_txt);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 15));
        if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            titleText.setText("損益試算 - 新增");
        } else if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_CLOSE_POSITON_FONDATION) {
            titleText.setText("損益試算 - 庫存平倉");
        } else if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_EDIT_FONDATION) {
            titleText.setText("損益試算 - 編輯");
        }

        View shape = titleLayout.findViewById(R.id.shape);
        shape.setVisibility(View.GONE);
        getCustomActionBar().setCustomView(titleLayout);
        layout_2 = inflater.inflate(R.layout.fondation_statement_of_income_page, container, false);
        btLayout = layout_2.findViewById(R.id.bt_layout);

        /** 左右客製化Button */
        mLeftButton = layout_2.findViewById(R.id.left_bt);
        mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, textSize));
        mLeftButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(mActivity, 26);
        mRightButton = layout_2.findViewById(R.id.right_bt);
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, textSize));
        mRightButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(mActivity, 26);
        // The two colours mark which tab is active. nowPage is 0 on first creation, so the left
        // tab is highlighted by default.
        if (nowPage == 0) {
            FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#192024"));
            FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#0F1315"));
        } else {
            FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#0F1315"));
            FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#192024"));
        }
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing, so the entered data
                // survives.
                if (nowPage == 0) {
                    return;
                }
                nowPage = 0;
                FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#192024"));
                FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#0F1315"));
                // Switching tabs clears both selections so that mNowSaveData[0] never points into
                // the other tab's company list. The internal list is fetched only if it was never
                // loaded.
                if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
                    resetRow();
                    if (mInternalCompanyData == null || mInternalCompanyData.size() == 0) {
                        sendTelegramGetCompany(nowPage + 1);
                    }
                }
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowPage == 1) {
                    return;
                }
                nowPage = 1;
                FondationUtil.setButtonStyle(mLeftButton, Color.parseColor("#0F1315"));
                FondationUtil.setButtonStyle(mRightButton, Color.parseColor("#192024"));
                if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
                    resetRow();
                }
                // Loads the external company list the first time this tab is shown; later visits
                // reuse the cached list.
                if (mForeignCompanyData == null || mForeignCompanyData.size() == 0) {
                    sendTelegramGetCompany(nowPage + 1);
                }
            }
        });
        // Edit and close records already have a fixed company and fund, so the tab switch is
        // hidden there.
        if (mPageMode != FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            mLeftButton.setVisibility(View.GONE);
            mRightButton.setVisibility(View.GONE);
        } else {
            mLeftButton.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
        }

        /** 底部 [確定新增] [重新編輯] 客製化按鈕*/
        mAddButton = layout_2.findViewById(R.id.btn_sumit);
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) mAddButton.getLayoutParams();
        layoutParams2.height = (int) UICalculator.getRatioWidth(mActivity, 28);
        mAddButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, textSize));
        layoutParams2.setMargins(UICalculator.getRatioWidthInt(mActivity, 5), 0, UICalculator.getRatioWidthInt(mActivity, 5), UICalculator.getRatioWidthInt(mActivity, 5));
        if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            mAddButton.setText("確定新增");
        } else if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_CLOSE_POSITON_FONDATION) {
            mAddButton.setText("調整平倉");
        } else if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_EDIT_FONDATION) {
            mAddButton.setText("儲存修改");
        }
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are checked before any return, so a single dialog lists every
                // problem at once, one per line.
                boolean error = false;
                String action = "";
                // The prefix used in the error texts: 買入 (buy) for add and edit, 賣出 (sell) for
                // close.
                if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION || mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_EDIT_FONDATION) {
                    action = "買入";
                } else if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_CLOSE_POSITON_FONDATION) {
                    action = "賣出";
                }
                StringBuilder sb = new StringBuilder("");
                // The company and fund checks apply only in add mode; the other modes take both
                // from mDefaultData.
                if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION && mNowSaveData[0] == -1) {
                    sb.append("請選擇[基金公司]\n");
                    error = true;
                }
                if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION && mNowSaveData[1] == -1) {
                    sb.append("請選擇[基金商品]\n");
                    error = true;
                }

                /** 單位數 */
                String row3String = null;
                String row3Temp = mRow3EditText.getText().toString();
                int row3TempLen = row3Temp.length();
                // Whitespace-only text is non-empty and fails isNumeric, so it gets the "numbers
                // only" message. The empty-text branch is therefore reached only for truly empty
                // input.
                if (row3TempLen > 0 && !isNumeric(row3Temp)) {
                    sb.append("[" + action + "單位]").append("限輸入數字").append("\n");
                    error = true;
                } else if (row3Temp.trim().length() == 0) {
                    sb.append("請輸入[" + action + "單位]").append(",小數限" + 4 + "位\n");
                    error = true;
                } else {
                    BigDecimal row3BigDecimal = new BigDecimal(row3Temp);
                    // Input with up to four decimals is padded to exactly four: "12.5" has scale 1
                    // and becomes "12.5000", and "-3" becomes "-3.0000". "12.34567" has scale 5
                    // and is rejected. ROUND_DOWN never drops digits here, because only scales up
                    // to 4 reach setScale.
                    if (row3BigDecimal.scale() <= 4) {//定義保留4位小數
                        row3String = row3BigDecimal.setScale(4, BigDecimal.ROUND_DOWN).toString();
                    } else {
                        sb.append("請輸入[" + action + "單位]").append(",小數限" + 4 + "位\n");
                        error = true;
                    }
                }

                /** 淨值 */
                String row4String = null;
                String row4Temp = mRow4EditText.getText().toString();
                int row4TempLen = row4Temp.length();
                if (row4TempLen > 0 && !isNumeric(row4Temp)) {
                    sb.append("[" + action + "淨值]").append("限輸入數字").append("\n");
                    error = true;
                } else if (row4Temp.trim().length() == 0) {
                    sb.append("請輸入[" + action + "淨值]").append(",小數限" + 4 + "位\n");
                    error = true;
                } else {
                    BigDecimal row4BigDecimal = new BigDecimal(row4Temp);
                    // Same rule as the unit field: up to four decimals, padded to four, for
                    // example "10.05" becomes "10.0500".
                    if (row4BigDecimal.scale() <= 4) {
                        row4String = row4BigDecimal.setScale(4, BigDecimal.ROUND_DOWN).toString();
                    } else {
                        sb.append("請輸入[" + action + "淨值]").append(",小數限" + 4 + "位\n");
                        error = true;
                    }
                }

                /** 手續費 */
                String row6String = null;
                String row6Temp = mRow6EditText.getText().toString();
                int row6TempLen = row6Temp.length();
                // The fee is optional and limited to two decimals. "10" becomes "10.00", "1.5"
                // becomes "1.50", and "1.234" is rejected.
                if (row6TempLen > 0 && !isNumeric(row6Temp)) {
                    sb.append("[" + "手續費" + "]").append("限輸入數字").append("\n");
                    error = true;
                } else if (row6Temp.trim().length() == 0) {
                    // A blank fee is sent as zero rather than being reported as an error.
                    row6String = "0.00";
                } else {
                    BigDecimal row6BigDecimal = new BigDecimal(row6Temp);
                    if (row6BigDecimal.scale() <= 2) {
                        row6String = row6BigDecimal.setScale(2, BigDecimal.ROUND_DOWN).toString();
                    } else {
                        sb.append("請輸入[" + "手續費" + "]").append(",小數限" + 2 + "位\n");
                        error = true;
                    }
                }
                if (error) {
                    // Every appended message ends in "\n", and error is true only after at least
                    // one append, so this strips exactly the final line break.
                    sb.setLength(sb.length() - 1);
                    showErrorMessage(sb.toString());
                    return;
                }
                // The first argument is the tab index, which tells createFondationTelegram whether
                // mNowSaveData[0] indexes the internal or the external company list.
                if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
                    createFondationTelegram(nowPage, row3String, row4String, row6String);
                } else if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_EDIT_FONDATION) {
                    editFondationTelegram(row3String, row4String, row6String);
                } else if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_CLOSE_POSITON_FONDATION) {
                    closePositionFondationTelegram(row3String, row4String, row6String);
                }
            }
        });
        mCancelButton = layout_2.findViewById(R.id.btn_cancel);
        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) mCancelButton.getLayoutParams();
        layoutParams3.height = (int) UICalculator.getRatioWidth(mActivity, 28);
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, textSize));
        layoutParams3.setMargins(UICalculator.getRatioWidthInt(mActivity, 5), UICalculator.getRatioWidthInt(mActivity, 5), 0, UICalculator.getRatioWidthInt(mActivity, 5));
        if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            mCancelButton.setText("清空");
        } else {
            mCancelButton.setText("重新編輯");
        }
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In add mode this empties the form; in edit and close modes it restores the
                // values taken from the arguments.
                resetRow();
            }
        });

        int bottomLineHeight = UICalculator.getRatioWidthInt(mActivity, 12);
        /** LinearLayout底部箭頭 - [選擇基金公司] */
        layout_2.findViewById(R.id.row1_image).getLayoutParams().height = bottomLineHeight;
        /** LinearLayout底部箭頭 - [選擇基金商品] */
        layout_2.findViewById(R.id.row2_image).getLayoutParams().height = bottomLineHeight;
        // The arrow images are hidden but still take up space, so the rows keep their layout while
        // showing they cannot be changed.
        if (mPageMode != FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            layout_2.findViewById(R.id.row1_image).setVisibility(View.INVISIBLE);
            layout_2.findViewById(R.id.row2_image).setVisibility(View.INVISIBLE);
        }
        layout_2.findViewById(R.id.row1_line).getLayoutParams().height = UICalculator.getRatioWidthInt(mActivity, mLineSize);
        layout_2.findViewById(R.id.row2_line).getLayoutParams().height = UICalculator.getRatioWidthInt(mActivity, mLineSize);
        layout_2.findViewById(R.id.row3_line).getLayoutParams().height = UICalculator.getRatioWidthInt(mActivity, mLineSize);
        layout_2.findViewById(R.id.row4_line).getLayoutParams().height = UICalculator.getRatioWidthInt(mActivity, mLineSize);
        layout_2.findViewById(R.id.row5_line).getLayoutParams().height = UICalculator.getRatioWidthInt(mActivity, mLineSize);
        // The company and fund rows respond to taps only in add mode; other modes attach no
        // listeners.
        if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            ((ConstraintLayout) layout_2.findViewById(R.id.row1_select)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String[]> array;
                    if (nowPage == 0) {
                        array = mInternalCompanyData;
                    } else {
                        array = mForeignCompanyData;
                    }
                    String[] s;
                    // With no companies loaded for this tab, the popup shows one "查無資料" (no data)
                    // row, and the click handler ignores it.
                    if (array == null || array.size() == 0) {
                        s = new String[1];
                        s[0] = "查無資料";
                    } else {
                        s = new String[array.size()];
                        int i = 0;
                        for (String[] states : array) {
                            s[i] = states[1];
                            i++;
                        }
                    }
                    String[] items = s;
                    createPopupWindow("請選擇基金公司", items, new PopupWindowClickListener() {
                        @Override
                        public void onClick(int position) {
                            // 只有"查無資料"一筆時不處理
                            if (items.length == 1 && items[0].equals("查無資料")) {
                                return;
                            }
                            // Marked as selected before the fund list loads. The fund row's guard
                            // then passes, but until the query succeeds it shows only an empty
                            // entry.
                            isCompanySelect = true;
                            // Tapping the company that is already chosen, with its funds loaded,
                            // skips the query and opens the fund popup straight away.
                            if (mNowSaveData[0] == position && mFondationData != null && mFondationData.size() != 0) {
                                openFondationNamePopWindows();
                            } else {
                                // A new company invalidates the chosen fund and the cached fund
                                // list, so both are reset before the new query.
                                mNowSaveData[0] = position;
                                mNowSaveData[1] = -1;
                                isFondationSelect = false;
                                mFondationData.clear();
                                String[] item;
                                if (nowPage == 0) {
                                    item = mInternalCompanyData.get(position);
                                } else {
                                    item = mForeignCompanyData.get(position);
                                }
                                String itemOne = item[1];
                                mMoneyType.setText("");
                                // Shows the name without its number prefix: "03 Example Fund Co"
                                // becomes "Example Fund Co", because the first space always
                                // follows the prefix.
                                mCompany.setText(itemOne.substring(itemOne.indexOf(" ") + 1, itemOne.length()));
                                mFondationName.setText("選擇基金名稱");
                                // Dismissed by mQueryFondationListCallback on success or timeout.
                                // If the reply is empty, the dialog stays up while the retry runs.
                                mProgressController.showProgressDialog();
                                sendTelegramGetCompanyFondation(item[0], nowPage + 1, mQueryFondationListCallback);
                            }
                        }
                    });
                }
            });
            ((ConstraintLayout) layout_2.findViewById(R.id.row2_select)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFondationNamePopWindows();
                }
            });
        }

        ((TextView) layout_2.findViewById(R.id.row1_title_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        ((TextView) layout_2.findViewById(R.id.row2_title_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        TextView row3Title = layout_2.findViewById(R.id.row3_title_txt);
        row3Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        TextView row4Title = layout_2.findViewById(R.id.row4_title_txt);
        row4Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        // Close mode reuses rows 3 and 4 for the sell units and sell net value.
        if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_CLOSE_POSITON_FONDATION) {
            row3Title.setText("賣出單位");
            row4Title.setText("賣出淨值");
        }
        ((TextView) layout_2.findViewById(R.id.row5_title_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        ((TextView) layout_2.findViewById(R.id.row6_title_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));

        mCompany = layout_2.findViewById(R.id.row1_company_txt);
        mCompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        mFondationName = layout_2.findViewById(R.id.row2_fondation_txt);
        mFondationName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        mMoneyType = layout_2.findViewById(R.id.row4_money_type_txt);
        mMoneyType.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            mMoneyType.setText("");
        }

        mRow3EditText = layout_2.findViewById(R.id.row3_edittext);
        mRow3EditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        mRow4EditText = layout_2.findViewById(R.id.row4_edittext);
        mRow4EditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        mRow6EditText = layout_2.findViewById(R.id.row6_edittext);
        mRow6EditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mActivity, 12));
        // Add mode starts by loading the company list of the default tab (ctype 1). The other
        // modes fill every row from mDefaultData.
        if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            sendTelegramGetCompany(nowPage + 1);
        } else {
            resetRow();
        }
        return layout_2;
    }


    /**
     * Drops pending retries so that no query is re-sent for a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * When the "braum" server reconnects, reloads the current tab's company list if it is still
     * empty, for example after a failed first load.
     */
    @Override
    protected void onNetworkStatusChanged(NetworkStatus status) {
        super.onNetworkStatusChanged(status);
        if (status.status != NetworkStatus.CONNECTED)
            return;

        if (status.serverName.equals("braum")) {
            if (nowPage == 0) {
                if (mInternalCompanyData == null || mInternalCompanyData.size() == 0) {
                    sendTelegramGetCompany(nowPage + 1);
                }
            } else {
                if (mForeignCompanyData == null || mForeignCompanyData.size() == 0) {
                    sendTelegramGetCompany(nowPage + 1);
                }
            }
        }
    }

    /**
     * Add mode restores the placeholder texts and hints and clears the fund cache and both saved
     * positions to -1. Edit and close modes refill the rows from mDefaultData, with the fee left
     * blank in close mode.
     */
    private void resetRow() {
        if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_ADD_FONDATION) {
            isFondationSelect = false;
            isCompanySelect = false;
            mCompany.setText("選擇基金公司");
            mFondationName.setText("選擇基金名稱");
            mRow3EditText.setText("");
            mRow3EditText.setHint("輸入買入單位數");
            mRow4EditText.setText("");
            mRow4EditText.setHint("輸入買入淨值");
            mRow6EditText.setText("");
            mRow6EditText.setHint("輸入手續費");

            mMoneyType.setText("");

            mFondationData.clear();//基金商品清除
            // Every slot goes back to -1, the "nothing chosen" value checked by the submit and
            // back handlers.
            for (int intdex = 0; mNowSaveData.length > intdex; intdex++) {
                mNowSaveData[intdex] = -1;//設定選擇值為-1 重設
            }
        } else {
            mCompany.setText(mDefaultData.get("CompanyName"));
            mFondationName.setText(mDefaultData.get("FundName"));
            mRow3EditText.setText(mDefaultData.get("BuyUnit"));
            mRow4EditText.setText(mDefaultData.get("BuyPrice"));
            mMoneyType.setText(mDefaultData.get("Currency"));
            if (mPageMode == FondationRealizedProfitCalculatorManager.CALCULATOR_CLOSE_POSITON_FONDATION) {
                mRow6EditText.setText("");
            } else {
                mRow6EditText.setText(mDefaultData.get("BuyFee"));
            }
        }
    }

    /**
     * Builds a list popup that sits just above the bottom edge of layout_2. Its height is unknown
     * until laid out, so the method runs twice: the first call shows the popup to measure it, then
     * dismisses it and calls itself again to show it at the corrected position.
     */
    final void createPopupWindow(String title, String[] items, PopupWindowClickListener listener) {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.fondation_popup_layout, null);
        popupWindow = new PopupWindow(popView);

        TextView dialog_title = popView.findViewById(R.id.title);
        dialog_title.setPadding(0, (int) UICalculator.getRatioWidth(mActivity, 3), 0, (int) UICalculator.getRatioWidth(mActivity, 3));
        dialog_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, textSize));
        dialog_title.setText(title);

        Button closeButton = popView.findViewById(R.id.cancel_btn);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        layoutParams.height = (int) UICalculator.getRatioWidth(mActivity, 26);
        layoutParams.topMargin = (int) UICalculator.getRatioWidth(mActivity, 6);
        layoutParams.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, 6);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, textSize));
        // Refers to the field rather than a local, so it dismisses whichever popup is current when
        // clicked.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView listView = popView.findViewById(R.id.popup_listview);
        // Lists longer than six entries are capped at 29% of the screen height and scroll inside
        // the popup.
        if (items.length > 6) {
            listView.getLayoutParams().height = (int) (UICalculator.getHeight(mActivity) * 0.29);
        }
        listView.setAdapter(new CustomPopupListAdapter(mActivity, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the dismiss, so it can open another popup, as the
                // company list does when it opens the fund list. In that case this dismiss acts on
                // the new popup held in the field.
                listener.onClick(position);
                popupWindow.dismiss();
            }
        });
        // Fires on every dismiss, including the one after the measuring pass. It restores full
        // opacity and clears the field before the second pass assigns a new popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                titleLayout.setAlpha(1f);
                layout_2.setAlpha(1f);
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        // windowY is the bottom edge of layout_2 in window coordinates. For example, top 200 plus
        // height 1000 gives 1200.
        int[] location = new int[2];
        layout_2.getLocationInWindow(location);
        int y = location[1];
        y += layout_2.getHeight();
        final int windowY = y;

        // Showing is posted to the UI thread so it runs after the current event has finished.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 第一次顯示先量測高度, 量到後重建視窗並往上移
                if (mPopWindowHeight == 0) {
                    // Measuring pass: the popup is shown with its top at the bottom of layout_2,
                    // and the layout listener records its real height.
                    popupWindow.showAtLocation(layout_2, Gravity.TOP, 0, windowY);
                    popView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // The recorded height makes the recursive call take the else branch.
                            // The popup built by that call is a new view, so this listener does
                            // not fire for it.
                            mPopWindowHeight = v.getHeight();
                            popupWindow.dismiss();
                            createPopupWindow(title, items, listener);
                        }
                    });
                } else {
                    // The popup is placed so its bottom meets the bottom of layout_2. With windowY
                    // 1200 and a measured height of 400, its top is at 800.
                    popupWindow.showAtLocation(layout_2, Gravity.TOP, 0, windowY - mPopWindowHeight);
                    // Reset so the next popup, which may have a different item count, is measured
                    // again. The screen behind it is then dimmed to 15% opacity until onDismiss.
                    mPopWindowHeight = 0;
                    titleLayout.setAlpha(0.15f);
                    layout_2.setAlpha(0.15f);
                }
            }
        });

    }

    /**
     * Receives the tapped row index, which is the index into the array given to createPopupWindow.
     */
    interface PopupWindowClickListener {
        void onClick(int position);
    }

    /**
     * Shows each entry of a String array as one text row. The item click listener uses only the
     * position, so getItem and getItemId return fixed values.
     */
    private class CustomPopupListAdapter extends BaseAdapter {

        Context context;
        String[] items;

        public CustomPopupListAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row for each call and sets its text size and the string at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.fondation_popup_listview_item, parent, false);
            TextView item = v.findViewById(R.id.popup_listview_txt);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, textSize));
            item.setText(items[position]);
            return v;
        }

    }

    /**
     * Sends the sell units, sell net value and fee for the record identified by the Idx argument.
     * Nothing is sent while "braum" is not connected.
     */
    private void closePositionFondationTelegram(String sellUnitString, String sellPriceString, String sellFeeString) {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager.isConnect("braum")) {
            JSONObject jData = new JSONObject();
            try {
                jData.put("idx", mDefaultData.get("Idx"));
                jData.put("sellUnit", sellUnitString);
                jData.put("sellPrice", sellPriceString);
                jData.put("sellFee", sellFeeString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendBraumAPI(160, jData);
        }
    }

    /**
     * Sends the changed buy units, price and fee for the stored record Idx. Nothing is sent while
     * "braum" is not connected.
     */
    private void editFondationTelegram(String buyUnitString, String buyPriceString, String buyFeeString) {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager.isConnect("braum")) {
            JSONObject jData = new JSONObject();
            try {
                jData.put("idx", mDefaultData.get("Idx"));
                jData.put("buyUnit", buyUnitString);
                jData.put("buyPrice", buyPriceString);
                jData.put("buyFee", buyFeeString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendBraumAPI(158, jData);
        }
    }

    /**
     * Sends a new holding built from the chosen fund and company. The fund's currency comes from
     * the fund list entry, not from the on-screen text.
     */
    private void createFondationTelegram(int mNowSaveData0, String buyUnitString, String buyPriceString, String buyFeeString) {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager.isConnect("braum")) {

            // Validation in the submit handler has already ensured both positions are not -1
            // before this runs in add mode.
            int[] saveData = this.mNowSaveData;
            String[] fondationItems = mFondationData.get(saveData[1]);
            String[] companyItems;
            if (mNowSaveData0 == 0) {
                companyItems = mInternalCompanyData.get(saveData[0]);
            } else {
                companyItems = mForeignCompanyData.get(saveData[0]);
            }

            JSONObject jData = new JSONObject();
            String fundName = fondationItems[1];
            String fundID = fondationItems[0];
            String companyName = companyItems[1];
            // Removes the "NN " position prefix, so only the company name is sent.
            companyName = companyName.substring(companyName.indexOf(" ") + 1, companyItems[1].length());
            String companyID = companyItems[0];
            String currency = fondationItems[2];
            try {
                jData.put("fundName", fundName);
                jData.put("fundID", fundID);
                jData.put("companyName", companyName);
                jData.put("companyID", companyID);
                jData.put("currency", currency);
                jData.put("buyUnit", buyUnitString);
                jData.put("buyPrice", buyPriceString);
                jData.put("buyFee", buyFeeString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendBraumAPI(156, jData);
        }
    }

    /**
     * Returns to "Menu" with Back=false when there is no back stack entry or when the fragment
     * settings mark this as the first view. Otherwise it pops the back stack.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchFunction("Menu", bundle);
        } else {
            if (mFragmentSettings.getBoolean("firstView", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                switchFunction("Menu", bundle);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Opens the fund list of the chosen company. Without a company selection it shows a
     * single-button dialog instead, placed level with the bottom of the unit row's container.
     */
    private void openFondationNamePopWindows() {
        if (!isCompanySelect) {
            FondationUtil.FondationDialog dialog = new FondationUtil.FondationDialog(mActivity);
            dialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = dialog.getWindow();
            dialog.goneButton(2);
            dialog.setButtonText(1, "確定");
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.TOP;
            lp.y = ((View) mRow3EditText.getParent()).getBottom();
            dialog.setMessage("請選擇[基金公司]!!");
            dialog.onClickLeftButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        int i = 0;
        String[] items;
        // With no funds loaded, a single empty row is shown; the position check below makes
        // tapping it do nothing.
        if (mFondationData == null || mFondationData.size() == 0) {
            items = new String[1];
            items[0] = "";
        } else {
            items = new String[mFondationData.size()];
            for (String[] datum : mFondationData) {
                items[i] = datum[1];
                i++;
            }
        }
        String[] finalItems = items;
        createPopupWindow("請選擇基金商品", finalItems, new PopupWindowClickListener() {
            @Override
            public void onClick(int position) {
                // Rejects the placeholder row and any position past the current list.
                if (mFondationData == null || position >= mFondationData.size()) {
                    return;
                }
                isFondationSelect = true;//裡面有做選擇動作
                mNowSaveData[1] = position;//將選擇動作記錄下來
                String[] item = mFondationData.get(position);
                mFondationName.setText(item[1]);
                mMoneyType.setText(item[2]);
            }
        });
    }

    /**
     * Confirms leaving with unsaved changes. The dialog sits one eighth of the screen height from
     * the top; the left button closes it and leaves, and the right button only closes it.
     */
    private void showInformationTips() {
        FondationUtil.FondationDialog dialog = new FondationUtil.FondationDialog(mActivity);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = (int) (UICalculator.getHeight(mActivity) / 8f);//距離頂部UI
        dialog.setMessage("資料有異動,確定不儲存離開?");
        dialog.setButtonColor(1, Color.parseColor("#1C94C4"));
        dialog.onClickLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goBack();
            }
        });
        dialog.onClickRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 公司名稱查詢 有兩種狀態 1. [內扣公司] 2. [外扣公司]
     *
     * @param target 公司型態(1:內扣、2:外扣)
     */
    private void sendTelegramGetCompany(int target) {
        // Requests the company list for ctype target (1 or 2) and rebuilds the matching cached
        // list from the reply's root.item array. An empty reply posts a what 0 message, which
        // re-sends the same request.
        HashMap<String, String> tempMap = new HashMap<>();
        /** 基金公司基本資料查詢 */
        String type = "1";  //固定類型
        /** 公司型態 */
        String ctype = String.valueOf(target);
        /** 頁數 */
        String pagecnts = "0";   //固定值
        /** BankID */
        String bankId = mActivity.getString(R.string.app_pid);
        tempMap.put("type", type);
        tempMap.put("ctype", ctype);
        tempMap.put("pagecnts", pagecnts);
        tempMap.put("BankID", bankId);
        // Dismissed when the reply arrives or on timeout. A retry shows it again.
        mProgressController.showProgressDialog();
        Logger.debug("FondationRealizedProfitCalculator type = " + type + ", ctype = " + ctype + ", pagecnts = " + pagecnts + ", BankID = " + bankId);

        FondationTelegramUtil.queryFondationData(
                "AFQuery",
                tempMap,
                mProgressController,
                mActivity,
                mSilentMode,
                messageProperties,
                new FondationTelegramUtil.FondationTelegramCallback() {
                    @Override
                    public void getJson(GfqsObject gfqsObject) {
                        if (gfqsObject.content == null) {
                            Message message = new Message();
                            message.what = 0;
                            message.arg1 = target;
                            messageHandler.sendMessage(message);
                        } else {
                            // target only ever receives nowPage + 1, so it selects one of the two
                            // lists.
                            ArrayList<String[]> targetArray = null;
                            if (target == 1) {
                                targetArray = mInternalCompanyData;
                            } else if (target == 2) {
                                targetArray = mForeignCompanyData;
                            }
                            // Cleared only once real content has arrived, so a retry does not
                            // empty the list the user is looking at.
                            targetArray.clear();
                            JsonObject retJsonObject = JsonParser.parseString(gfqsObject.content).getAsJsonObject();
                            JsonObject rootJsonObject = retJsonObject.getAsJsonObject("root");
                            JsonArray jsonArray = rootJsonObject.getAsJsonArray("item");

                            for (int i = 0; jsonArray.size() > i; i++) {
                                JsonObject itemObj = jsonArray.get(i).getAsJsonObject();

                                String[] data = new String[2];
                                data[0] = (itemObj.get("id") != null && !itemObj.get("id").getAsString().trim().equals("")) ? itemObj.get("id").getAsString() : "--";//    公司代碼
                                // Pads the 1-based position to two digits: i 0 gives "01 ", i 8
                                // gives "09 ", and i 9 gives "10 ". The space is what later code
                                // uses to strip the prefix.
                                if (i < 9) {
                                    data[1] = "0" + String.valueOf(i + 1) + " ";
                                } else {
                                    data[1] = String.valueOf(i + 1) + " ";
                                }
                                data[1] = data[1] + ((itemObj.get("n") != null && !itemObj.get("n").getAsString().trim().equals("")) ? itemObj.get("n").getAsString() : "--");//  公司名稱
                                targetArray.add(data);
                            }
                        }

                        // Runs on both paths, so an empty reply closes the dialog until the retry
                        // shows it again.
                        mProgressController.dismissProgressDialog();
                    }
                },
                new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
                    @Override
                    public void timeOutCallback() {
                        // A timeout only closes the progress dialog and leaves the cached list
                        // unchanged.
                        mProgressController.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 傳入[機構代碼],取得對應[基金商品基本頁]
     *
     * @param cid    機構代碼
     * @param target 公司型態(1:內扣、2:外扣)
     */
    private void sendTelegramGetCompanyFondation(String cid, int target, QueryFondationListCallback queryFondationListCallback) {
        // Requests the funds of company cid under ctype target and replaces mFondationData with
        // the reply. Success and timeout are reported through the given callback; an empty reply
        // instead posts a what 1 message to retry.
        HashMap<String, String> tempMap = new HashMap<>();

        /** 基金商品基本資料查詢 */
        String type = "3";  //固定類型
        /** 公司型態 (1:內扣、2:外扣) */
        String ctype = String.valueOf(target);
        /** 機構代碼 */
        String companyCid = cid;
        /** 頁數 */
        String pagecnts = "0";   //固定值
        /** BankID */
        String bankId = mActivity.getString(R.string.app_pid);
        tempMap.put("type", type);
        tempMap.put("cid", companyCid);
        tempMap.put("ctype", ctype);
        tempMap.put("pagecnts", pagecnts);
        tempMap.put("BankID", bankId);
        Logger.debug("FondationRealizedProfitCalculator type = " + type + ", cid = " + companyCid + ", ctype = " + ctype + ", pagecnts = " + pagecnts + ", BankID = " + bankId);

        FondationTelegramUtil.queryFondationData(
                "AFQuery",
                tempMap,
                mProgressController,
                mActivity,
                mSilentMode,
                messageProperties,
                new FondationTelegramUtil.FondationTelegramCallback() {
                    @Override
                    public void getJson(GfqsObject gfqsObject) {
                        // The retry always reports to mQueryFondationListCallback, whatever
                        // callback was passed in.
                        if (gfqsObject.content == null) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = target;
                            message.obj = cid;
                            messageHandler.sendMessage(message);
                        } else {
                            // Cleared only once content has arrived, so an empty reply keeps the
                            // previous list until the retry answers.
                            mFondationData.clear();
                            JsonObject retJsonObject = JsonParser.parseString(gfqsObject.content).getAsJsonObject();
                            JsonObject rootJsonObject = retJsonObject.getAsJsonObject("root");
                            JsonArray jsonArray = rootJsonObject.getAsJsonArray("item");
                            for (int i = 0; jsonArray.size() > i; i++) {
                                JsonObject itemObj = jsonArray.get(i).getAsJsonObject();

                                // The order id, name, currency is relied on elsewhere: [1] is
                                // shown in the list and [2] fills the currency label and the
                                // currency sent on submit.
                                String[] data = {
                                        (itemObj.get("id") != null && !itemObj.get("id").getAsString().trim().equals("")) ? itemObj.get("id").getAsString() : "--",// id  基金代碼
                                        (itemObj.get("n") != null && !itemObj.get("n").getAsString().trim().equals("")) ? itemObj.get("n").getAsString() : "--",//n   基金名稱
                                        (itemObj.get("c1") != null && !itemObj.get("c1").getAsString().trim().equals("")) ? itemObj.get("c1").getAsString() : "--"//c1  基金計價幣別
                                };
                                mFondationData.add(data);
                            }
                            // Success is reported even when the item array is empty; the popup
                            // then shows only the placeholder row.
                            queryFondationListCallback.queryCallback(true);
                        }
                    }
                },
                new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
                    @Override
                    public void timeOutCallback() {
                        // Reports failure so that the progress dialog is closed and a toast is
                        // shown.
                        queryFondationListCallback.queryCallback(false);
                    }
                }
        );
    }

    /**
     * Accepts an optional minus sign, digits, and an optional fraction with at least one digit.
     * "12", "-3.5" and "0.25" pass; "1.", ".5", "1e3" and "+2" fail. A string that passes is
     * always valid input for new BigDecimal.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Sends the JSON under the given request code. Any reply closes the screen through goBack; a
     * timeout shows "無法連接伺服器" and keeps the screen and its data.
     */
    private void sendBraumAPI(int code, JSONObject dataObj) {
        BraumTelegram.fondationBraumAPI(code, dataObj, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                String jsonString = telegramData.json;
                JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
                String responseCode = "";
                String message = "";
                if (jsonObject.get("code") != null) {
                    responseCode = jsonObject.get("code").getAsString();
                }
                if (jsonObject.get("message") != null) {
                    message = jsonObject.get("message").getAsString();
                }

                goBack();
            }

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(mActivity, "無法連接伺服器");
            }
        });
    }

    /**
     * Single-button dialog that shows the newline-joined validation messages, placed a quarter of
     * the screen height from the top; its button only closes it.
     */
    private void showErrorMessage(String errorMessage) {
        FondationUtil.FondationDialog dialog = new FondationUtil.FondationDialog(mActivity);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialog.goneButton(2);
        dialog.setButtonText(1, "確定");
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = (int) (UICalculator.getHeight(mActivity) / 4f);//距離頂部UI
        dialog.setMessage(errorMessage);
        dialog.onClickLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reports whether a fund list query got content (true) or timed out (false).
     */
    interface QueryFondationListCallback {
        void queryCallback(boolean status);
    }

}
