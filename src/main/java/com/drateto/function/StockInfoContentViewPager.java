package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.drateto.function.nativeAfter.NativeEveryYearDividend;
import com.drateto.function.nativeAfter.NativeStockBaseData;
import com.drateto.variable.object.STKItem;

/**
 * Native stock information overlay of the stock detail (config IS_NATIVE_STOCK_INFO "true"),
 * opened by StockDetailFrameSingle. setBundle hands it what to show (the result extras of the
 * stock information menu; when the stock page rebuilds the overlay, its arguments): it hosts the
 * page that the item's code (functionID, as the stock page's tabs name their pages) names, with
 * the item's stock (stkID), refreshes it when shown and hands it the stock page's changes of
 * stock.
 */
public class StockInfoContentViewPager extends BaseFragment {
    protected Bundle contentBundle;

    public void setBundle(Bundle bundle) {
        contentBundle = bundle;
    }

    /**
     * Any unknown code gets a plain BaseFragment.
     */
    private BaseFragment getPage(String functionID) {
        if (functionID.equals("NativeStockBaseData")) {
            return new NativeStockBaseData();
        } else if (functionID.equals("NativeEveryYearDividend")) {
            return new NativeEveryYearDividend();
        } else if (functionID.equals("TrendAnalysis")) {
            return new TrendAnalysis();
        }
        return new BaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (contentBundle == null)
            contentBundle = arguments;
        if (contentBundle != null && getChildFragmentManager().findFragmentById(R.id.content) == null) {
            BaseFragment page = getPage(contentBundle.getString("functionID", ""));
            page.setArguments(contentBundle);
            getChildFragmentManager().beginTransaction().add(R.id.content, page).commitAllowingStateLoss();
        }
    }

    /**
     * The shown page queries its stock, as the stock page's pages are refreshed when shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void setSTKItem(STKItem item) {
        Fragment page = getChildFragmentManager().findFragmentById(R.id.content);
        if (page != null) {
            ((BaseFragment) page).setSTKItem(item);
        }
    }

    @Override
    public void refreshData() {
        Fragment page = getChildFragmentManager().findFragmentById(R.id.content);
        if (page != null) {
            ((BaseFragment) page).refreshData();
        }
    }
}
