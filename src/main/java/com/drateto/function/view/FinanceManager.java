/*
 * Chooses which FinanceImpl renders the finance list and records its mode. The constructor reads
 * the saved FinanceListMode preference, reconciles it with CommonInfo.finance_mode and the product
 * type, saves any correction, and creates the matching implementation. The list flags are
 * delegated to impl, and setupModeAndCreateImplementation swaps impl when a different mode is
 * requested.
 */
package com.drateto.function.view;

import android.content.Context;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;

public class FinanceManager {

    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 3;
    public static final int MODE_DAIGRAM = 4;
    public static final int MODE_ALL = 5;
    protected FinanceImpl impl;
    protected int mode;

    private Context context;

    public FinanceManager(Context context,boolean load) {
        this.context = context;
        SharePreferenceManager pref = new SharePreferenceManager(context);
        pref.loadPreference();
        int prioriy_mode = pref.getInt("FinanceListMode",MODE_LIST);
        // Example: a saved MODE_GRID on a non-telecom product with finance_mode MODE_DAIGRAM
        // becomes MODE_DAIGRAM and is saved; a saved MODE_DAIGRAM with finance_mode MODE_GRID
        // falls back to MODE_LIST.
        if (prioriy_mode == MODE_GRID && CommonInfo.productType != CommonInfo.VERSION_TELECOM && CommonInfo.finance_mode == MODE_DAIGRAM) {
            prioriy_mode = MODE_DAIGRAM;
            pref.putInt("FinanceListMode",prioriy_mode);
        }else if (prioriy_mode == MODE_DAIGRAM && CommonInfo.finance_mode == MODE_GRID) {
            prioriy_mode = MODE_LIST;
            pref.putInt("FinanceListMode",prioriy_mode);
        }

        // When load is false, a list implementation is used even though mode still records the
        // preferred mode.
        if ( load) {

            switch (prioriy_mode) {
                case MODE_LIST:
                    impl = new FinanceListImpl();
                    break;
                case MODE_GRID:
                    impl = new FinanceGridImpl();
                    break;
                case MODE_DAIGRAM:
                    impl = new FinanceDiagramImpl();
                    break;
                // An unknown saved value is reset to MODE_LIST in the preference, but mode below
                // still keeps the unknown value.
                default:
                    impl = new FinanceListImpl();
                    pref.putInt("FinanceListMode", MODE_LIST);
                    break;
            }
        } else {
            impl = new FinanceListImpl();
        }

        mode = prioriy_mode;
    }

    public FinanceImpl getIMPL() {
        return impl;
    }

    public int getMode() {
        return mode;
    }

    public boolean enablePlaySound() {
        // Sound is enabled only for custom lists that are not the my-stock list.
        if (isCustomList() && !isMyStockList()) {
            return true;
        }else {
            return false;
        }
    }

    public boolean isCustomList() {
        return impl.isCustomList();
    }

    public boolean isMyStockList() {
        return impl.isMyStockList();
    }

    public void setCustomList(boolean isCustom) {
        impl.setCustomList(isCustom);
    }

    public void setMyStockList(boolean isMyStock) {
        impl.setMyStockList(isMyStock);
    }

    public void setExtraGroupList(boolean isExtraGroup) {
        impl.setExtraGroupList(isExtraGroup);
    }

    public void setupModeAndCreateImplementation(int mode) {
        // Skips an unchanged mode, except when grid or diagram is requested while impl is still a
        // FinanceListImpl, as after construction with load false. Flags set on the old impl are
        // not copied to the new one.
        if (this.mode == mode && !((mode == MODE_GRID || mode == MODE_DAIGRAM) && impl.getClass() == FinanceListImpl.class)) {
            // 相同模式 暫時不更新
            return;
        }
        switch (mode) {
            case MODE_LIST:
                impl = new FinanceListImpl();
                break;
            case MODE_GRID:
                impl = new FinanceGridImpl();
                break;
            case MODE_DAIGRAM:
                impl = new FinanceDiagramImpl();
                break;
            default:
                impl = new FinanceListImpl();
                break;
        }
        this.mode = mode;
    }

}
