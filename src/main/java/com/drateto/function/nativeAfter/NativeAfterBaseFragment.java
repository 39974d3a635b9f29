package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.variable.object.IFunction;

/**
 * Base of the after-market (native stock information) pages that NewStockDetail_StockInfo and
 * EventCenter open. It keeps the page's loading state and no-data view, the menu position to go
 * back to (arguments nativeBackGroup / nativeBackIndex), and stores small page settings (tab
 * index, chart on/off) in the preferences.
 */
public class NativeAfterBaseFragment extends BaseFragment {
    protected IFunction fragmentCallback;
    protected boolean isLoading;
    protected TextView noDataText;
    protected TextView noDataView;
    protected int backGroup;
    protected int backIndex;
    /**
     * Set while the page was only paused (a dialog over it): the next resume keeps the data on
     * screen. A stop clears it, so coming back to the page queries again.
     */
    protected boolean skipResumeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentCallback = function;
        Bundle args = getArguments();
        if (args != null) {
            backGroup = args.getInt("nativeBackGroup", 0);
            backIndex = args.getInt("nativeBackIndex", 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        skipResumeRefresh = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        skipResumeRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private SharePreferenceManager preferences() {
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        return manager;
    }

    public void saveIntValue(String key, int value) {
        preferences().putInt(key, value);
    }

    /** The stored value, or defaultValue when none is stored or it lies outside 0..limit. */
    public int getIntValue(String key, int defaultValue, int limit) {
        int value = preferences().getInt(key, defaultValue);
        if (value < 0 || value > limit) {
            return defaultValue;
        }
        return value;
    }

    public void saveBoolean(String key, boolean value) {
        preferences().putBoolean(key, value);
    }

    public boolean loadBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }
}
