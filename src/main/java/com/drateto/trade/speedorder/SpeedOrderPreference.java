/*
 * Fragment screen that edits speed-order settings: a default single-tap order volume for each
 * market enabled in the Properties bitmask, whether the order and cancel confirmation windows
 * appear, and two quotation display modes chosen with radio groups. onCreate builds a
 * PreferenceObject and, after recreation, a SavedInstanceData snapshot. onCreateView then builds
 * the action bar and the widgets, letting the snapshot override preferenceObject before the
 * snapshot is discarded. Widget listeners write choices straight into preferenceObject and clear
 * the shared saved flag. The save button validates each enabled market's volume, writes the four
 * volume preferences, calls savePreference and leaves through onBack, which asks first when edits
 * are pending.
 */
package com.drateto.trade.speedorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.speedorder.model.BottomQuotationDisplayMode;
import com.drateto.trade.speedorder.model.PreferenceObject;
import com.drateto.trade.speedorder.model.PriceQuotationDisplayMode;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedOrderPreference extends BaseFragment {
    public static final String TAG = "SpeedOrderPreference";
    /**
     * Working copy of the settings. The checkbox and radio listeners and the restore path write
     * into its fields at once, while only save() calls savePreference.
     */
    protected PreferenceObject preferenceObject;
    private View actionBarView;
    /**
     * Snapshot read from savedInstanceState in onCreate. It is non-null only between a recreation
     * and the first setupContentViews, which applies it to preferenceObject and then clears it.
     */
    private SavedInstanceData savedInstanceData;
    /**
     * Market passed in the "marketType" argument, or restored from "orderType" after recreation;
     * it is forwarded when the product list editor is opened.
     */
    private SpeedOrderMarket mOrderType;
    private int mCurrentDisplayType;
    /**
     * The four edit fields are assigned only for markets present in the speedOrderMarket mask and
     * stay null otherwise, so each use is guarded by the matching has...Market check.
     */
    private EditText stockAmountEdit;
    private EditText futuresAmountEdit;
    private EditText optionsAmountEdit;
    private EditText overseasAmountEdit;
    private CheckBox orderConfirmWindowCheckBox;
    private CheckBox deleteConfirmWindowCheckBox;
    private RadioGroup quotationDisplaySelectGroup;
    private RadioGroup bottomDisplaySelectGroup;
    /**
     * True while nothing has changed since the screen was filled or last saved. Any text, checkbox
     * or radio change sets it false, and onBack uses it to decide whether to ask before leaving.
     */
    private boolean saved;

    /**
     * Marks the screen unsaved on every text change, deletions included. It is added only after
     * each field's initial setText, so filling the form does not count as an edit.
     */
    private class OnEditTextValueChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            saved = false;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Values recovered from the instance-state bundle. Absent keys default to empty volumes, shown
     * confirm windows and index 0. The two indices are enum ordinals written by
     * onSaveInstanceState.
     */
    private class SavedInstanceData {
        private String stockOrderVolume;
        private String futuresOrderVolume;
        private String optionsOrderVolume;
        private String overSeasOrderVolume;
        private int quotationDisplaySelectedIndex;
        private int bottomDisplaySelectedIndex;
        private boolean showOrderConfirmWindow;
        private boolean showDeleteConfirmWindow;

        @Override
        public String toString() {
            // Builds a JSON string for the debug log. org.json's put drops a key whose value is
            // null, the same result putOpt gives for the futures volume. A JSONException is
            // printed rather than thrown.
            JSONObject json = new JSONObject();
            try {
                json.put("stockOrderVolume", stockOrderVolume);
                json.putOpt("futuresOrderVolume", futuresOrderVolume);
                json.put("optionsOrderVolume", optionsOrderVolume);
                json.put("overSeasOrderVolume", overSeasOrderVolume);
                json.put("showOrderConfirmWindow", showOrderConfirmWindow);
                json.put("showDeleteConfirmWindow", showDeleteConfirmWindow);
                json.put("quotationDisplaySelectedIndex", quotationDisplaySelectedIndex);
                json.put("bottomDisplaySelectedIndex", bottomDisplaySelectedIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments supply the market on first creation; a restored bundle read below replaces it.
        if (getArguments() != null) {
            mOrderType = getArguments().getParcelable("marketType");
        }
        // A fresh screen starts with no pending edits. After recreation the stored flag wins, so
        // edits made before a rotation still prompt on back.
        saved = true;
        Logger.debug("savedInstanceState==" + savedInstanceState);
        if (savedInstanceState != null) {
            mOrderType = savedInstanceState.getParcelable("orderType");
            savedInstanceData = new SavedInstanceData();
            savedInstanceData.stockOrderVolume = savedInstanceState.getString("stockOrderVolume", "");
            savedInstanceData.futuresOrderVolume = savedInstanceState.getString("futuresOrderVolume", "");
            // The key ends with a space and must match the key written in onSaveInstanceState
            // exactly, or the options volume would not come back after recreation.
            savedInstanceData.optionsOrderVolume = savedInstanceState.getString("optionsOrderVolume ", "");
            savedInstanceData.overSeasOrderVolume = savedInstanceState.getString("overSeasOrderVolume", "");
            savedInstanceData.showOrderConfirmWindow = savedInstanceState.getBoolean("showOrderConfirmWindow", true);
            savedInstanceData.showDeleteConfirmWindow = savedInstanceState.getBoolean("showDeleteConfirmWindow", true);
            savedInstanceData.quotationDisplaySelectedIndex = savedInstanceState.getInt("quotationDisplaySelectedIndex", 0);
            savedInstanceData.bottomDisplaySelectedIndex = savedInstanceState.getInt("bottomDisplaySelectedIndex", 0);
            saved = savedInstanceState.getBoolean("saved");
        }
        // Created after the snapshot is read; setupContentViews later copies the snapshot's values
        // into it.
        preferenceObject = new PreferenceObject(getActivity());
        setActiveReportEnable(false);
    }

    /**
     * Each market test requires all bits of that market's value to be set in the speedOrderMarket
     * mask. With a mask of 0b0101, a market valued 0b0100 passes (0b0101 & 0b0100 = 0b0100) and
     * one valued 0b0010 fails (the result is 0).
     */
    private boolean hasStockMarket() {
        return ((Properties.getInstance().speedOrderMarket & SpeedOrderMarket.STOCK.marketValue()) == SpeedOrderMarket.STOCK.marketValue());
    }

    private boolean hasTWFuturesMarket() {
        return ((Properties.getInstance().speedOrderMarket & SpeedOrderMarket.TW_FUTURES.marketValue()) == SpeedOrderMarket.TW_FUTURES.marketValue());
    }

    private boolean hasTWOptionMarket() {
        return ((Properties.getInstance().speedOrderMarket & SpeedOrderMarket.TW_OPTIONS.marketValue()) == SpeedOrderMarket.TW_OPTIONS.marketValue());
    }

    private boolean hasOverSeasMarket() {
        return ((Properties.getInstance().speedOrderMarket & SpeedOrderMarket.OVERSEAS_FUTURES.marketValue()) == SpeedOrderMarket.OVERSEAS_FUTURES.marketValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared before the base call, so it is already false while BaseFragment's onCreateView
        // runs.
        needsNetworkListener = false;
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root's XML layout attributes are not turned into
        // layout params; the returned view is attached by the caller.
        View container_view = inflater.inflate(R.layout.speedorder_preference, null);
        // The action bar is set up before the content; setupContentViews then consumes any
        // restored snapshot.
        actionBar = obtainAndSetupActionBar(inflater, container);
        setupContentViews(container_view);
        return container_view;
    }

    /**
     * Acts only when a view in the activity holds focus, because the window token comes from that
     * view.
     */
    public void hideSoftKeyboard() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the key-down of Back, so one press runs onBack once and is consumed. Every
        // other key goes to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Three outcomes: with unsaved edits, a two-button dialog asks first. Otherwise it leaves to
     * the menu when the back stack is empty, or pops this fragment.
     */
    public void onBack() {
        hideSoftKeyboard();
        if (!saved) {

            String message = Message.getInstance().getMessage("SPEEDORDER_PREFERENCE_SAVE_CONFIRM");
            // The button labels fall back to built-in Chinese text when the message table has no
            // entry.
            String okStr = Message.getInstance().getMessageWithDefaultString("SPEEDORDER_PREFERENCE_SAVE_BTN_OK", "確定");
            String cancel = Message.getInstance().getMessageWithDefaultString("SPEEDORDER_PREFERENCE_SAVE_BTN_CANCEL", "取消");
            DialogUtility.showTwoButtonAlertDialog(
                    getContext(),
                    message,
                    okStr,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On success, save re-enters onBack with saved now true, so the screen
                            // closes. If a volume fails validation, save returns early and the
                            // screen stays behind the error alert.
                            save(false);
                        }
                    },
                    cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Discarding leaves through the activity's own back handling without
                            // calling savePreference.
                            activity.onBackPressed();
                        }
                    }
            ).show();
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            ((IFunction) activity).intoMenu(activity);
        } else {
            // The empty-stack branch above requires the activity to implement IFunction; here the
            // fragment is simply popped.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Edit fields are read only for enabled markets because the others are null. Missing keys
        // come back as empty strings in onCreate, and getSavedOrderVolume turns those into 1.
        outState.putParcelable("orderType", mOrderType);
        if (hasStockMarket())
            outState.putString("stockOrderVolume", stockAmountEdit.getText().toString());
        if (hasTWFuturesMarket())
            outState.putString("futuresOrderVolume", futuresAmountEdit.getText().toString());
        if (hasTWOptionMarket())
            outState.putString("optionsOrderVolume ", optionsAmountEdit.getText().toString());
        if (hasOverSeasMarket())
            outState.putString("overSeasOrderVolume", overseasAmountEdit.getText().toString());
        outState.putBoolean("showOrderConfirmWindow", orderConfirmWindowCheckBox.isChecked());
        outState.putBoolean("showDeleteConfirmWindow", deleteConfirmWindowCheckBox.isChecked());
        // Display modes are stored as enum ordinals, which setupDisplayMode converts back with
        // asInstance.
        outState.putInt("quotationDisplaySelectedIndex", preferenceObject.quotationsDisplayMode.ordinal());
        outState.putInt("bottomDisplaySelectedIndex", preferenceObject.bottomQuotationsDisplayMode.ordinal());
        // Keeps the pending-edit flag so the save prompt survives recreation.
        outState.putBoolean("saved", saved);
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the action bar content with a custom view. The view must exist before
     * initialActionBar looks up its children.
     */
    private ActionBar obtainAndSetupActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionBar = getActionBarSafe();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBarView = createActionBarView(inflater, container);
        actionBar.setCustomView(actionBarView);
        initialActionBar();
        return actionBar;
    }

    /**
     * Protected so a subclass can supply another action bar layout, as long as it has the ids that
     * initialActionBar looks up.
     */
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_speedorder, container, false);
    }

    /**
     * Turns the speed-order bar into a settings bar: the left text goes back through onBack, the
     * right text saves, and the account, list and more icons are hidden.
     */
    private void initialActionBar() {
        actionBarView.findViewById(R.id.iv_order_back).setVisibility(View.GONE);
        TextView left_text = (TextView) actionBarView.findViewById(R.id.iv_text_left);
        left_text.setText("返回");
        left_text.setVisibility(View.VISIBLE);
        left_text.setBackground(null);
        left_text.setTextColor(0xFF3BA5DB);
        left_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        actionBarView.findViewById(R.id.iv_more).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.iv_item_list).setVisibility(View.GONE);
        TextView right_text = (TextView) actionBarView.findViewById(R.id.iv_text_right);
        right_text.setVisibility(View.VISIBLE);
        right_text.setBackground(null);
        right_text.setTextColor(0xFF3BA5DB);
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls save(true); on success, save itself leaves the screen through onBack.
                save();
            }
        });
        actionBarView.findViewById(R.id.tv_account_title).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.ic_multi_account).setVisibility(View.GONE);
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        title.setText("閃電下單匣設定");
    }

    protected void setupContentViews(View v) {
        // Both setup calls read savedInstanceData, so they must run before the snapshot is cleared
        // below.
        setupPreference((LinearLayout) v.findViewById(R.id.speedorder_preference_content_view));
        setupDefaultOrderAmount(v.findViewById(R.id.speedorder_preference_default_order_volume));
        // The restored values are used only on the first view build. Clearing them makes any later
        // onCreateView read from preferenceObject.
        // The screen starts with no pending edits once the widgets are filled, unless the widgets
        // were filled from restored values, in which case the flag that onCreate read from
        // savedInstanceState is kept.
        if (savedInstanceData == null)
            saved = true;
        savedInstanceData = null;
    }

    private void setupPreference(LinearLayout container) {
        // Confirm-window checkboxes are set up first, then the two display-mode radio groups.
        obtainAndSetupOrderConfirmWindow(container.findViewById(R.id.speedorder_preference_order_confirm_window));
        setupDisplayMode(container);
    }


    private void obtainAndSetupOrderConfirmWindow(View window) {
        orderConfirmWindowCheckBox = (CheckBox) window.findViewById(R.id.speedorder_preference_order_condition_checkitem);
        deleteConfirmWindowCheckBox = (CheckBox) window.findViewById(R.id.speedorder_preference_delete_condition_checkitem);

        // Restored checkbox states overwrite preferenceObject before the boxes are set, so unsaved
        // choices survive recreation.
        if (savedInstanceData != null) {
            preferenceObject.openConfirmWindow = savedInstanceData.showOrderConfirmWindow;
            preferenceObject.cancelOrderConfirmWindow = savedInstanceData.showDeleteConfirmWindow;
        }
        setupConfirmWindowListener(orderConfirmWindowCheckBox, "TransactionConfirmWindow", preferenceObject.openConfirmWindow);
        setupConfirmWindowListener(deleteConfirmWindowCheckBox, "CancelOrderConfirmWindow", preferenceObject.cancelOrderConfirmWindow);
    }

    private void obtainAndSetupQuoteListMode(View window) {
        setupCheckedView(window, "QuoteDisplayMode");
    }

    private void setupDisplayMode(View window) {
        quotationDisplaySelectGroup = window.findViewById(R.id.speedorder_preference_quotation_display_setup_group_radiogroup);
        bottomDisplaySelectGroup = window.findViewById(R.id.speedorder_preference_bottom_display_setup_group_radiogroup);
        // Restored ordinals replace both display modes before the radio groups are checked, for
        // the same reason as the confirm windows.
        if (savedInstanceData != null) {
            preferenceObject.quotationsDisplayMode = PriceQuotationDisplayMode.asInstance(savedInstanceData.quotationDisplaySelectedIndex);
            preferenceObject.bottomQuotationsDisplayMode = BottomQuotationDisplayMode.asInstance(savedInstanceData.bottomDisplaySelectedIndex);
        }
        setupGroupSelector(quotationDisplaySelectGroup, "QuoteSectionDisplayMode", preferenceObject.quotationsDisplayMode.getValue());
        setupGroupSelector(bottomDisplaySelectGroup, "BottomSectionQuoteDisplayMode", preferenceObject.bottomQuotationsDisplayMode.getValue());
    }

    private void setupCheckedView(View window, final String key) {

    }

    /**
     * Maps index 0, 1 and 2 to the first, second and third radio button. Any other index gives -1,
     * and RadioGroup.check(-1) clears the selection.
     */
    private int getRadioButtonCheckedId(int selectIndex) {
        int selectId = -1;
        if (selectIndex == 0) {
            selectId = R.id.radiobutton1;
        } else if (selectIndex == 1) {
            selectId = R.id.radiobutton2;
        } else if (selectIndex == 2) {
            selectId = R.id.radiobutton3;
        }

        return selectId;
    }

    private void setupGroupSelector(RadioGroup group, final String groupKey, int selectIndex) {
        // The listener is removed while the initial selection is set, so the programmatic check
        // does not mark the screen unsaved; then it is attached again.
        group.setOnCheckedChangeListener(null);
        group.check(getRadioButtonCheckedId(selectIndex));
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The quotation group maps its first two buttons and the bottom group maps all
                // three; any change in either group marks the screen unsaved.
                if (groupKey.equals("QuoteSectionDisplayMode")) {
                    if (checkedId == R.id.radiobutton1)
                        preferenceObject.quotationsDisplayMode = PriceQuotationDisplayMode.ShowOrderAndDealInfo;
                    else if (checkedId == R.id.radiobutton2)
                        preferenceObject.quotationsDisplayMode = PriceQuotationDisplayMode.ShowOrderOnly;
                } else if (groupKey.equals("BottomSectionQuoteDisplayMode")) {
                    if (checkedId == R.id.radiobutton1)
                        preferenceObject.bottomQuotationsDisplayMode = BottomQuotationDisplayMode.showBestOrderAndDealVolume;
                    else if (checkedId == R.id.radiobutton2)
                        preferenceObject.bottomQuotationsDisplayMode = BottomQuotationDisplayMode.showBestOrderAndQuotationsVolume;
                    else if (checkedId == R.id.radiobutton3)
                        preferenceObject.bottomQuotationsDisplayMode = BottomQuotationDisplayMode.showReferenceAvgPriceAndQuotationsVolume;
                }
                saved = false;
            }
        });
    }

    private void setupConfirmWindowListener(CheckBox checkbox, final String windowKey, boolean show) {
        // Same detach, set, reattach order as setupGroupSelector, so the initial state is not
        // counted as an edit.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(show);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkbox.setChecked(b);
                // The key picks which preferenceObject field this box controls.
                if (windowKey.equals("TransactionConfirmWindow")) {
                    preferenceObject.openConfirmWindow = b;
                } else if (windowKey.equals("CancelOrderConfirmWindow")) {
                    preferenceObject.cancelOrderConfirmWindow = b;
                }
                saved = false;
            }
        });
    }

    /**
     * Each enabled market gets one row with a label, a hint built from the ACCInfo maximum, a
     * ratio-based width, the current volume and a change listener. Rows for other markets are
     * hidden, and their fields stay null.
     */
    private void setupDefaultOrderAmount(View window) {
        int marketType = Properties.getInstance().speedOrderMarket;
        if (hasStockMarket()) {
            View view = window.findViewById(R.id.speedorder_preference_default_order_volume_stock);
            ((TextView) view.findViewById(R.id.speedorder_preference_condition_text)).setText("證券委託數量");
            stockAmountEdit = (EditText) view.findViewById(R.id.speedorder_preference_condition_editor);
            String max_order = ACCInfo.getInstance().getMessage("SPEEDORDER_STOCK_ORDER_MAX");
            // The hint shows the allowed range in small text; a maximum of 499, for example, gives
            // 限輸入1~499.
            stockAmountEdit.setHint(Html.fromHtml("<small>限輸入1~" + max_order + "</small>"));
            stockAmountEdit.getLayoutParams().width = (int) UICalculator.getRatioWidth(window.getContext(), 100);

            // A restored field overrides the stored volume. An empty restored field becomes 1
            // through getSavedOrderVolume, so a field cleared before rotation comes back as 1.
            if (savedInstanceData != null) {
                preferenceObject.stockOrderSingleTapVolumes = getSavedOrderVolume(savedInstanceData.stockOrderVolume);
            }
            int stockOrderVolume = preferenceObject.stockOrderSingleTapVolumes;
            // Zero or negative volumes show an empty field so that the hint is visible.
            if (stockOrderVolume > 0) {
                String stockOrderString = String.valueOf(stockOrderVolume);
                stockAmountEdit.setText(stockOrderString);
            } else
                stockAmountEdit.setText("");
            stockAmountEdit.invalidate();
            ((TextView) view.findViewById(R.id.speedorder_preference_condition_unit)).setText("張");
            // Attached after setText so that filling the field does not clear saved.
            stockAmountEdit.addTextChangedListener(new OnEditTextValueChangeListener());
        } else
            window.findViewById(R.id.stock_order_amount).setVisibility(View.GONE);


        if (hasTWFuturesMarket()) {
            View view = window.findViewById(R.id.speedorder_preference_default_order_volume_futures);
            ((TextView) view.findViewById(R.id.speedorder_preference_condition_text)).setText("期貨委託數量");
            futuresAmountEdit = (EditText) view.findViewById(R.id.speedorder_preference_condition_editor);
            String max_order = ACCInfo.getInstance().getMessage("SPEEDORDER_FUTURES_ORDER_MAX");
            futuresAmountEdit.setHint(Html.fromHtml("<small>限輸入1~" + max_order + "</small>"));
            futuresAmountEdit.getLayoutParams().width = (int) UICalculator.getRatioWidth(window.getContext(), 100);

            if (savedInstanceData != null) {
                preferenceObject.futuresOrderSingleTapVolumes = getSavedOrderVolume(savedInstanceData.futuresOrderVolume);
            }
            int futuresOrderVolume = preferenceObject.futuresOrderSingleTapVolumes;
            if (futuresOrderVolume > 0) {
                String futuresOrderString = String.valueOf(futuresOrderVolume);
                futuresAmountEdit.setText(futuresOrderString);
            } else
                futuresAmountEdit.setText("");
            futuresAmountEdit.invalidate();
            futuresAmountEdit.addTextChangedListener(new OnEditTextValueChangeListener());
        } else
            window.findViewById(R.id.futures_order_amount).setVisibility(View.GONE);

        if (hasTWOptionMarket()) {
            View view = window.findViewById(R.id.speedorder_preference_default_order_volume_options);
            ((TextView) view.findViewById(R.id.speedorder_preference_condition_text)).setText("選擇權委託數量");
            optionsAmountEdit = (EditText) view.findViewById(R.id.speedorder_preference_condition_editor);
            String max_order = ACCInfo.getInstance().getMessage("SPEEDORDER_OPTION_ORDER_MAX");
            optionsAmountEdit.setHint(Html.fromHtml("<small>限輸入1~" + max_order + "</small>"));
            optionsAmountEdit.getLayoutParams().width = (int) UICalculator.getRatioWidth(window.getContext(), 100);

            if (savedInstanceData != null) {
                preferenceObject.optionsOrderSingleTapVolumes = getSavedOrderVolume(savedInstanceData.optionsOrderVolume);
            }
            int optionsOrderVolume = preferenceObject.optionsOrderSingleTapVolumes;
            if (optionsOrderVolume > 0) {
                String optionsOrderString = String.valueOf(optionsOrderVolume);
                optionsAmountEdit.setText(optionsOrderString);
            } else
                optionsAmountEdit.setText("");
            optionsAmountEdit.invalidate();
            optionsAmountEdit.addTextChangedListener(new OnEditTextValueChangeListener());
        } else
            window.findViewById(R.id.options_order_amount).setVisibility(View.GONE);

        if (hasOverSeasMarket()) {
            View view = window.findViewById(R.id.speedorder_preference_default_order_volume_overseasfutures);
            ((TextView) view.findViewById(R.id.speedorder_preference_condition_text)).setText("海外期貨委託數量");
            overseasAmountEdit = (EditText) view.findViewById(R.id.speedorder_preference_condition_editor);
            String max_order = ACCInfo.getInstance().getMessage("SPEEDORDER_OSF_ORDER_MAX");
            overseasAmountEdit.setHint(Html.fromHtml("<small>限輸入1~" + max_order + "</small>"));
            overseasAmountEdit.getLayoutParams().width = (int) UICalculator.getRatioWidth(window.getContext(), 100);

            if (savedInstanceData != null) {
                preferenceObject.overseasOrderSingleTapVolume = getSavedOrderVolume(savedInstanceData.overSeasOrderVolume);
            }
            int overSeasOrderVolume = preferenceObject.overseasOrderSingleTapVolume;
            if (overSeasOrderVolume > 0) {
                String overSeasOrderString = String.valueOf(overSeasOrderVolume);
                overseasAmountEdit.setText(overSeasOrderString);
            } else
                overseasAmountEdit.setText("");
            overseasAmountEdit.invalidate();
            overseasAmountEdit.addTextChangedListener(new OnEditTextValueChangeListener());
        } else
            window.findViewById(R.id.overseas_order_amount).setVisibility(View.GONE);

        // Layout is requested once, after rows have been hidden or resized.
        window.requestLayout();
    }

    /**
     * Makes a pair of checked items exclusive and moves the check-mark drawable to the newly
     * checked one; nothing changes when it is already checked.
     */
    private void changeCheckedItem(CheckedTextView checkedItem, CheckedTextView uncheckedItem) {
        if (!checkedItem.isChecked()) {
            checkedItem.setChecked(true);
            uncheckedItem.setChecked(false);
            checkedItem.setCheckMarkDrawable(getActivity().getResources().getDrawable(R.drawable.ic_speedorder_chk));
            uncheckedItem.setCheckMarkDrawable(null);
        }
    }

    /**
     * Shows the product-list setup row and its divider. A tap sends an EventManager event for
     * SpeedOrderFinanceListEdit, with the current market under Config, through the inherited
     * function.
     */
    private void setupForwardFinanceList(View v) {
        View listSetup = v.findViewById(R.id.speedorder_preference_switch_product_list_setup);
        listSetup.setVisibility(View.VISIBLE);
        v.findViewById(R.id.speedorder_preference_switch_product_list_setup_divider).setVisibility(View.VISIBLE);
        listSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SpeedOrderFinanceListEdit");
                Bundle listEditSelectedMarket = new Bundle();
                listEditSelectedMarket.putParcelable("marketType", mOrderType);
                bundle.putBundle("Config", listEditSelectedMarket);
                function.doFunctionEvent(bundle);
            }
        });
    }

    /**
     * Parses a restored volume. Null or empty gives 1; text that does not parse also gives 1,
     * after the exception is printed; "7" gives 7.
     */
    private int getSavedOrderVolume(String volume) {
        int order_amount = 1;
        try {
            if (!TextUtils.isEmpty(volume))
                order_amount = Integer.parseInt(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order_amount;
    }

    /**
     * Checks a field against 1..max_value. Empty text counts as 1 and passes. Non-digit text, a
     * minus sign included, fails with a format message. Digits too long for an int make parseInt
     * throw and become Integer.MAX_VALUE, which exceeds the maximum. On failure the keyboard is
     * hidden, an alert shows the last message set, and the field is reset to default_value. For
     * example, max 499 with "500" fails with the range message and the field shows "1".
     */
    private boolean validateOrderVolume(EditText editText, int max_value, int default_value) {
        boolean error = false;
        String volume_string = editText.getText().toString();
        String error_msg = null;
        if (TextUtils.isEmpty(volume_string)) {
            volume_string = "1";
        } else if (!TextUtils.isDigitsOnly(volume_string)) {
            volume_string = String.valueOf(default_value);
            error = true;
            error_msg = "輸入欄位格式錯誤。";
        } else if (volume_string.contains(".")) {
            volume_string = String.valueOf(default_value);
            error = true;
            error_msg = "僅可輸入整數。";
        }
        int volume_value;
        try {
            volume_value = Integer.parseInt(volume_string);
        } catch (NumberFormatException e) {
            volume_value = Integer.MAX_VALUE;
        }
        if (volume_value > max_value) {
            error_msg = "超過最大範圍 1~" + max_value;
            error = true;
        }
        // "0" or "000" parse to 0 and fail here.
        if (volume_value < 1) {
            error_msg = "委託數量最少為1";
            error = true;
        }
        if (error) {
            String default_value_string = String.valueOf(default_value);
            CommonUtility.hiddenKeyboard(getActivity());
            DialogHelper.showAlertDialog(getActivity(), error_msg);
            // Resetting the text fires the TextWatcher, so saved becomes false again.
            editText.setText(default_value_string);
        }
        return !error;
    }

    private boolean save() {
        return save(true);
    }

    // Leaves the screen after saving in either case.
    private boolean save(boolean needfinish) {
        // Markets that are not enabled keep 1, and their preference is still written below.
        int stock_volume = 1;
        if (hasStockMarket()) {
            String strStockMax = ACCInfo.getInstance().getMessage("SPEEDORDER_STOCK_ORDER_MAX");
            // The maximum comes from the ACCInfo message; non-numeric text there makes parseInt
            // throw out of save.
            int intStockMax = Integer.parseInt(strStockMax);
            if (hasStockMarket()) {
                // Validation stops at the first bad market and returns false before
                // setIntegerPreference or savePreference runs, so a failed save stores nothing.
                if (!validateOrderVolume(stockAmountEdit, intStockMax, 1))
                    return false;
            }
            // getInteger receives 1 as the fallback for the field text.
            stock_volume = preferenceObject.getInteger(stockAmountEdit.getText().toString(), 1);
        }

        int Futures_volume = 1;
        if (hasTWFuturesMarket()) {
            String strFuturesMax = ACCInfo.getInstance().getMessage("SPEEDORDER_FUTURES_ORDER_MAX");
            int intFuturesMax = Integer.parseInt(strFuturesMax);

            if (hasTWFuturesMarket()) {
                if (!validateOrderVolume(futuresAmountEdit, intFuturesMax, 1))
                    return false;
            }

            Futures_volume = preferenceObject.getInteger(futuresAmountEdit.getText().toString(), 1);

        }

        int options_volume = 1;
        if (hasTWOptionMarket()) {
            String strOptionMax = ACCInfo.getInstance().getMessage("SPEEDORDER_OPTION_ORDER_MAX");
            int intOptionMax = Integer.parseInt(strOptionMax);
            if (!validateOrderVolume(optionsAmountEdit, intOptionMax, 1))
                return false;
            options_volume = preferenceObject.getInteger(optionsAmountEdit.getText().toString(), 1);
        }

        int overseas_volume = 1;
        if (hasOverSeasMarket()) {
            String strOverseasMax = ACCInfo.getInstance().getMessage("SPEEDORDER_OSF_ORDER_MAX");
            int intOverseasMax = Integer.parseInt(strOverseasMax);
            if (!validateOrderVolume(overseasAmountEdit, intOverseasMax, 1))
                return false;
            overseas_volume = preferenceObject.getInteger(overseasAmountEdit.getText().toString(), 1);
        }

        // Only the volumes are set here; the confirm-window and display-mode fields were already
        // placed on preferenceObject by the listeners before savePreference runs.
        preferenceObject.setIntegerPreference("StockOrderSingleTap", stock_volume);
        preferenceObject.setIntegerPreference("FuturesOrderSingleTap", Futures_volume);
        preferenceObject.setIntegerPreference("OptionsOrderSingleTap", options_volume);
        preferenceObject.setIntegerPreference("OverseasOrderSingleTap", overseas_volume);
        preferenceObject.savePreference();
        // Set before onBack so that it navigates away instead of asking again.
        saved = true;
        ToastUtility.showMessage(activity, "設定資料已儲存。");
        onBack();
        return true;
    }

}
