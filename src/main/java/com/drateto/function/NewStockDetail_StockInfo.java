/*
 * Shows a strip of four info tabs for one stock item and swaps the matching data fragment into
 * R.id.content when a tab is picked. Tab labels and codes come from string arrays that depend on
 * whether the item is a warrant. Each tab's code decides which fragment is shown, and what is
 * opened through functionEventHandler when the selected tab is tapped again. The selected tab
 * index is kept in the shared AppInfo.info under STOCKINFO_TAB, so it carries over between
 * instances, and the parent is told of events with onActivityResult codes 1002, 1003 and 1006.
 * onCreateView must run before setSTKItem or setcurrentView, because both use the views and list
 * it creates.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.nativeAfter.NativeAfterBaseFragment;
import com.drateto.function.nativeAfter.NativeBrokerageBuySell_classical;
import com.drateto.function.nativeAfter.NativeSpNewCompany;
import com.drateto.function.nativeAfter.NativeSpNewCorp_classical;
import com.drateto.function.nativeAfter.NativeSpNewMDealer_classical;
import com.drateto.function.nativeAfter.NativeSpNewWCorp;
import com.drateto.function.nativeAfter.NativeSpNewWDealer_classical;
import com.drateto.function.nativeAfter.NativeSpNewWPrice;
import com.drateto.function.nativeAfter.NativeStockADJornal;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Arrays;

public class NewStockDetail_StockInfo extends BaseFragment {

    /**
     * Shown instead of the tabs and content when updateLayout finds the item unsupported.
     */
    View notSupportView;

    /**
     * IDs of the four tab TextViews. Their count sets how many entries setTitleMenuAndBtns reads
     * from each string array.
     */
    private int[] btn_ids;
    private View layout_2;
    /**
     * Tab views in on-screen order. A tab's index in this list is the value stored under
     * STOCKINFO_TAB.
     */
    private ArrayList<TextView> title_tvs;
    private STKItem stkItem;
    private String functionItem, functionName, functionID;
    /**
     * Stock code passed to child fragments, refreshed from the item in setSTKItem.
     */
    private String idCode = "";
    private ArrayList<String> Codes, Names;
    private int currentSelect = 0;
    private boolean isNewStockDetail = false, isSupport = true;
    private ArrayList<String> FunctionId;
    /**
     * Icon placed on the selected tab. Its bounds are set in onCreateView.
     */
    Drawable indicatorDrawable;
    int tabPadding;

    private View.OnClickListener select_itemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The index is found by identity in title_tvs, so only views added by
            // setTitleMenuAndBtns can reach this listener.
            int tabIndex = title_tvs.indexOf(v);
            String _function_id = title_tvs.get(tabIndex).getTag().toString();

            // Tapping the already selected tab fires an expanded-view event, while tapping another
            // tab only switches the content.
            if (currentSelect == tabIndex) {

                // These three codes have no expanded view, and select_Btn gives them no indicator.
                if (_function_id.equals("n24") || _function_id.equals("s2") || _function_id.equals("s8"))
                    return;

                getParentFragment().onActivityResult(1002, 0, null);

                Bundle transferData_2 = new Bundle();


                // Maps the code to an event name. n06 and S5 go to NewStockDetail_NativeSpCorp,
                // n08 to NewStockDetail_NativeStockInfo_V2, and n13 and S11 to
                // NewStockDetail_NativeSpBroker. Every other code falls to NativeSpNewCorp, and
                // because the comparisons are case-sensitive, "s5" would also take the default.
                if (_function_id.equals("n06") || _function_id.equals("S5")){
                    transferData_2.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
                }else if (_function_id.equals("n08")){
                    transferData_2.putString("FunctionEvent", "NewStockDetail_NativeStockInfo_V2");
                }else if (_function_id.equals("n13") || _function_id.equals("S11")){
                    transferData_2.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
                }else {
                    transferData_2.putString("FunctionEvent", "NativeSpNewCorp");
                }

                transferData_2.putString("FunctionType", "EventManager");
                Bundle config = new Bundle();
                config.putString("stkID", idCode);
                config.putParcelable("stkItem", stkItem);
                config.putBoolean("isSeeMore", true);
                config.putBoolean("NewStockDetail", false);
                config.putBoolean("back", true);
                config.putString("fun_id", _function_id);
                transferData_2.putBundle("Config", config);

                functionEventHandler.doFunctionEvent(transferData_2);

            } else {
                // The selection is applied to the views and the child, stored in AppInfo.info so
                // later instances open on this tab, and then reported to the parent with 1006.
                currentSelect = title_tvs.indexOf(v);
                setcurrentView(currentSelect);
                AppInfo.info.putInt(AppInfoKey.STOCKINFO_TAB, currentSelect);
                getParentFragment().onActivityResult(1006, 0, null);
            }
        }
    };

    private void reset_Btn() {
        // Returns every tab to the unselected look, indicator included, before select_Btn marks
        // one.
        for (int i = 0; i < title_tvs.size(); i++) {
            TextView item = title_tvs.get(i);
            item.setBackgroundColor(0xFF1A2125);
            item.setTextColor(0xFF848F93);
            item.setCompoundDrawables(null, null, null, null);
        }
    }

    private void select_Btn(View v) {
        v.setBackgroundColor(0xFF5B6164);
        // The same three codes that ignore a repeat tap get no indicator, so the icon marks
        // exactly the tabs that have an expanded view.
        if (v.getTag().equals("n24") || v.getTag().equals("s2") || v.getTag().equals("s8")) {
        } else {
            ((TextView) v).setCompoundDrawables(null, null, indicatorDrawable, null);
        }
        ((TextView) v).setTextColor(0xFFE0E0E0);
    }

    private void setTitleMenuAndBtns() {
        // Codes, Names and FunctionId are matched by index. Each array needs at least
        // btn_ids.length entries, or the get calls below throw.
        if (MarketType.isWarrantItem(activity, stkItem.type)) {
            Codes = new ArrayList<String>(
                    Arrays.asList(getStringArray("NEWSTOCK_WARRANT_INFO_CODE")));
            Names = new ArrayList<String>(
                    Arrays.asList(getStringArray("NEWSTOCK_WARRANT_INFO_NAME")));
            FunctionId = new ArrayList<String>(
                    Arrays.asList(getStringArray("NEWSTOCK_WARRANT_INFO_ITEM")));
        } else {
            Codes = new ArrayList<String>(Arrays.asList(getStringArray("NEWSTOCK_INFO_CODE")));
            Names = new ArrayList<String>(Arrays.asList(getStringArray("NEWSTOCK_INFO_NAME")));
            FunctionId = new ArrayList<String>(Arrays.asList(getStringArray("NEWSTOCK_INFO_ITEM")));
        }

        // Cleared so that repeated calls from setSTKItem rebuild the list instead of appending
        // four more views. title_tvs must already exist from onCreateView, because the add below
        // is not guarded.
        if (title_tvs != null)
            title_tvs.clear();
        for (int i = 0; i < btn_ids.length; i++) {
            TextView btn = (TextView) layout_2.findViewById(btn_ids[i]);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) UICalculator.getRatioWidth(activity, 12));
            btn.setText(Names.get(i));
            // The tag holds the tab code, which the listener, select_Btn and setcurrentView read
            // back.
            btn.setTag(Codes.get(i));
            btn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 28);
            btn.setPadding(tabPadding, 0, tabPadding, 0);
            title_tvs.add(btn);
            btn.setOnClickListener(select_itemListener);
        }
    }

    private void setcurrentView(int _currentSelect) {
        reset_Btn();
        select_Btn(title_tvs.get(_currentSelect));

        FragmentManager fragmentManager = getChildFragmentManager();
        // The existing child is used only to choose between add and replace below.
        Fragment f = fragmentManager.findFragmentById(R.id.content);

        String _function_id = title_tvs.get(_currentSelect).getTag().toString();

        NativeAfterBaseFragment fragment = null;
        Bundle sendBnudle = new Bundle();
        sendBnudle.putString("stkID", idCode);
        sendBnudle.putParcelable("stkItem", stkItem);
        sendBnudle.putBoolean("NewStockDetail", isNewStockDetail);

        // Maps code to fragment. n06 and any unknown code share NativeSpNewCorp_classical, and
        // only n24, s2, s8, S5 and S11 also receive "idCode".
        if (_function_id.equals("n06")) {

            fragment = new NativeSpNewCorp_classical();

        } else if (_function_id.equals("n08")) {

            fragment = new NativeSpNewMDealer_classical();

        } else if (_function_id.equals("n13")) {

            fragment = new NativeBrokerageBuySell_classical();

        } else if (_function_id.equals("n24")) {

            sendBnudle.putString("idCode", idCode);
            fragment = new NativeStockADJornal();

        } else if (_function_id.equals("s2")) {

            sendBnudle.putString("idCode", idCode);
            fragment = new NativeSpNewWPrice();

        } else if (_function_id.equals("s8")) {

            sendBnudle.putString("idCode", idCode);
            fragment = new NativeSpNewCompany();

        } else if (_function_id.equals("S5")) {

            sendBnudle.putString("idCode", idCode);
            fragment = new NativeSpNewWCorp();

        } else if (_function_id.equals("S11")) {

            sendBnudle.putString("idCode", idCode);
            fragment = new NativeSpNewWDealer_classical();

        } else {

            fragment = new NativeSpNewCorp_classical();
        }

        sendBnudle.putBoolean("isComposite", this.isComposite);
        sendBnudle.putString("fun_id", _function_id);
        fragment.setArguments(sendBnudle);

        // The first child is added and later ones replace it, each tagged with its class name.
        // commitAllowingStateLoss lets the switch proceed even after state has been saved.
        if (f == null) {
            getChildFragmentManager().
                    beginTransaction().add(R.id.content, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.content, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        }
        // Set directly on the new instance. This is the same inherited flag that this class checks
        // in onViewCreated before building its content.
        fragment.isViewCreated = true;
    }

    private void title_Visbility(boolean b) {
        for (int i = 0; i < title_tvs.size(); i++) {
            if (b)
                title_tvs.get(i).setVisibility(View.VISIBLE);
            else
                title_tvs.get(i).setVisibility(View.GONE);
        }
    }

    private void updateLayout() {
        View _content = layout_2.findViewById(R.id.content);
        // Support is checked for each item. An unsupported item hides the tabs and content and
        // shows notSupportView.
        if (Utility.checkSupport(activity, stkItem, "100054")) {
            title_Visbility(true);
            _content.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);
        } else {
            title_Visbility(false);
            _content.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
        }

        // The existing child receives the new item even when hidden. This cast assumes the child
        // extends BaseFragment.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
        if (f != null) {
            ((BaseFragment) f).setSTKItem(stkItem);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionBar().hide();

        Intent it = new Intent();
        // 要回傳Fragment的ContainerView
        it.putExtra("container_id", ((ViewGroup) getView().getParent()).getId());
        // The parent receives the container id in the "container_id" extra under request code
        // 1003. getView() is non-null here because onCreateView returned a view.
        getParentFragment().onActivityResult(1003, 0, it);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 refreshes the current child and assumes one exists. Code 1005 re-applies the
        // tab stored in AppInfo.info, which must hold an Integer under STOCKINFO_TAB, or the
        // unboxing throws.
        if (requestCode == 101) {
            BaseFragment f = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.content);
            f.refreshData();
        } else if (requestCode == 1005) {
            currentSelect = (Integer) AppInfo.info.get(AppInfoKey.STOCKINFO_TAB);
            setcurrentView(currentSelect);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state carries the item as its simple string form, while arguments carry it as a
        // Parcelable. isComposite defaults to true on both paths.
        if (savedInstanceState != null) {
            stkItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItem"));
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionID = savedInstanceState.getString("functionID");
            idCode = savedInstanceState.getString("stkID");
            isNewStockDetail = savedInstanceState.getBoolean("NewStockDetail", false);
            isSupport = savedInstanceState.getBoolean("isSupport", true);
            isComposite = savedInstanceState.getBoolean("isComposite", true);
        } else {
            stkItem = (STKItem) arguments.getParcelable("stkItem");
            functionItem = arguments.getString("functionItem");
            functionName = arguments.getString("functionName");
            functionID = arguments.getString("functionID");
            idCode = arguments.getString("stkID");
            isNewStockDetail = arguments.getBoolean("NewStockDetail", false);
            isSupport = arguments.getBoolean("isSupport", true);
            isComposite = arguments.getBoolean("isComposite", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout_2 = inflater.inflate(R.layout.newstockdetail_stockinfo, container, false);

        btn_ids = new int[]{
                R.id.textView0, R.id.textView1,
                R.id.textView2, R.id.textView3};

        title_tvs = new ArrayList<>();

        // The bounds must be set explicitly because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws the drawable with whatever bounds it already has.
        indicatorDrawable = activity.getResources().getDrawable(R.drawable.afterinfo_bar_n);
        indicatorDrawable.setBounds(
                0,
                0,
                (int) UICalculator.getRatioWidth(activity, 15),
                (int) UICalculator.getRatioWidth(activity, 15)
        );

        tabPadding = (int) UICalculator.getRatioWidth(activity, 5);

        // Needs layout_2, btn_ids, title_tvs and tabPadding, which are all set above.
        setTitleMenuAndBtns();

        notSupportView = layout_2.findViewById(R.id.view_not_support);
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView)notSupportView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity,16));
        ((TextView)notSupportView.findViewById(R.id.text)).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // Starts on the tab last stored in AppInfo.info, or on the first tab when none is stored.
        currentSelect = AppInfo.info.getInt(AppInfoKey.STOCKINFO_TAB, 0);
        return layout_2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stkItem != null) {
            // Stored in the simple string form that onCreate turns back into an item with
            // STKItem.simpleStringToSTKItem.
            outState.putString("stkItem", stkItem.getSimpleString());
        }
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionID);
        outState.putString("stkID", idCode);
        outState.putBoolean("NewStockDetail", isNewStockDetail);
        outState.putBoolean("isSupport", isSupport);
        outState.putBoolean("isComposite", isComposite);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Content is built here only when the inherited isViewCreated flag is set. Otherwise
        // setcurrentView runs only through setSTKItem, when isActive is true, or through request
        // 1005.
        if (isViewCreated) {
            updateLayout();
            setcurrentView(currentSelect);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The refresh is passed on to the current child, if there is one.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
        if (f != null) {
            ((BaseFragment) f).refreshData();
        }
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        stkItem = item;
        // item must be non-null, and onCreateView must already have run. The tabs are rebuilt
        // because warrants and other items use different tab sets, but while inactive only the
        // labels change and the layout and child are left as they are.
        idCode = stkItem.code;
        setTitleMenuAndBtns();
        if (isActive) {
            updateLayout();
            setcurrentView(currentSelect);
        }
    }
}
