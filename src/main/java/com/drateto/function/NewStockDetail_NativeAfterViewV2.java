/*
 * Shows the detail screen for one stock item out of a list. It uses a custom action bar with a
 * back button, a title and optional previous/next buttons, and hosts the detail content in a child
 * fragment under R.id.stockinfo_root. On first creation the current item, its position and the
 * list come from the shared composite bundle, and afterwards they come from saved state. The
 * previous/next listeners step the position with wrap-around and write the new position and item
 * back into that shared bundle. They then hand the item to the child and ask it to refresh, while
 * onResume adds the child when it is not yet attached.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.PermissionRequestResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class NewStockDetail_NativeAfterViewV2 extends BaseFragment {
    private STKItem stkitem;
    private View layout_2;
    /**
     * The list being paged through, read in onCreate. The page listeners and onCreateView assume
     * it is non-null.
     */
    protected ArrayList<STKItem> stockItemList;
    /**
     * Index into stockItemList of the shown item. The page listeners re-read it from the composite
     * bundle before each step, so the shared bundle holds the position that counts.
     */
    protected int itemPosition;
    /**
     * Starts as true but is always replaced in onCreate. onCreateView uses it to decide whether
     * the previous/next bar is shown.
     */
    private boolean isshowStockmenu = true;

    private View.OnClickListener prevItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With one item or none, paging does nothing, which matches the buttons that
            // onCreateView hides in that case.
            if (stockItemList.size() > 1) {

                Bundle compositeBundle = Utility.getCompositeData();
                NewStockDetail_NativeAfterViewV2.this.itemPosition = compositeBundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

                // Wraps backwards. With 3 items, position 0 becomes 3 and the decrement below
                // gives 2, the last item, while position 2 simply goes to 1.
                itemPosition = itemPosition == 0 ? stockItemList.size() : itemPosition;
                itemPosition--;

                // The new position and item are written back so the next click, and other readers
                // of the composite bundle, see them.
                compositeBundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemPosition);

                stkitem = stockItemList.get(NewStockDetail_NativeAfterViewV2.this.itemPosition);
                compositeBundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, NewStockDetail_NativeAfterViewV2.this.stkitem);

                // The child may not be attached yet because onResume adds it, hence the null
                // check.
                SlidingActionBarFragment stockInfoContentFullScreen = (SlidingActionBarFragment) getChildFragmentManager().findFragmentById(R.id.stockinfo_root);

                if (stockInfoContentFullScreen != null) {

                    stockInfoContentFullScreen.setSTKItem(stkitem);
                    stockInfoContentFullScreen.refreshData();
                }

            }
        }
    };
    private View.OnClickListener nextItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (stockItemList.size() > 1) {
                Bundle _compositeBundle = Utility.getCompositeData();

                itemPosition = _compositeBundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

                // Wraps forwards. With 3 items, position 2 (the last) becomes 0, and position 1
                // becomes 2.
                itemPosition = itemPosition == stockItemList.size() - 1 ? 0 : ++itemPosition;

                _compositeBundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemPosition);

                stkitem = stockItemList.get(itemPosition);

                _compositeBundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stkitem);

                SlidingActionBarFragment _stockInfoContentFullScreen = (SlidingActionBarFragment) getChildFragmentManager().findFragmentById(R.id.stockinfo_root);

                if (_stockInfoContentFullScreen != null) {

                    _stockInfoContentFullScreen.setSTKItem(stkitem);
                    _stockInfoContentFullScreen.refreshData();
                }

            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        actionBar().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // First creation reads the shared composite bundle and the inherited arguments.
        // Re-creation reads the keys written by onSaveInstanceState, where a missing
        // isshowStockmenu falls back to false because no default is given there.
        if (savedInstanceState == null) {

            Bundle compositeBundle = Utility.getCompositeData();
            stkitem = compositeBundle.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            itemPosition = compositeBundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            stockItemList = compositeBundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            isNewStockDetail = arguments.getBoolean("isNewStockDetail");
            isshowStockmenu = arguments.getBoolean("isshowStockmenu", true);

        } else {

            stkitem = savedInstanceState.getParcelable("stkItem");
            itemPosition = savedInstanceState.getInt("ItemPosition");
            stockItemList = savedInstanceState.getParcelableArrayList("ItemSet");
            isNewStockDetail = savedInstanceState.getBoolean("isNewStockDetail");
            isshowStockmenu = savedInstanceState.getBoolean("isshowStockmenu");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This inflated layout is not the fragment's view. It becomes the action bar's custom
        // view, and the fragment's own view is the separate layout returned at the end.
        View root = inflater.inflate(R.layout.actionbar_normal, container, false);

        DratetoButton backBtn = (DratetoButton) root.findViewById(R.id.BtnLeft);
        backBtn.setText(getProperties(activity).getProperty("BACK"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getFragmentManager().popBackStack();
            }

        });

        TextView headerName = (TextView) root.findViewById(R.id.headerName);
        headerName.setGravity(Gravity.CENTER);
        headerName.setTextColor(0xFFFFFFFF);
        headerName.setText(getProperties(activity).getProperty("STOCK_INFO_MENU"));

        View btnRight = root.findViewById(R.id.BtnRight);
        btnRight.setVisibility(View.GONE);

        // Setting only DISPLAY_SHOW_CUSTOM turns off the standard title, home and logo, so only
        // the custom view appears.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar().setCustomView(root);

        if(isshowStockmenu) {
            View box = root.findViewWithTag("PageControlBar");
            box.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) box.getLayoutParams();
            // Passing 0 as the anchor removes the CENTER_HORIZONTAL rule, which moves the page bar
            // from the centre to the right edge.
            relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            DratetoButton btnPageUp = (DratetoButton) root.findViewWithTag("BtnPageUp");
            btnPageUp.setOnClickListener(prevItem);

            // Both page buttons get their label, a width and text size from
            // UICalculator.getRatioWidth, and white text.
            UICalculator.setAutoText(btnPageUp, activity.getResources().getString(R.string.menu_header_pre),
                    (int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 14),
                    0xFFFFFFFF);

            DratetoButton btnPageDown = (DratetoButton) root.findViewWithTag("BtnPageDown");
            UICalculator.setAutoText(btnPageDown, getResources().getString(R.string.menu_header_next),
                    (int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 14),
                    0xFFFFFFFF);

            btnPageDown.setOnClickListener(nextItem);

            // The buttons are made INVISIBLE rather than GONE, so they keep their space in the
            // bar. This line needs stockItemList to be non-null.
            if (stockItemList.size() <= 1) {
                btnPageUp.setVisibility(View.INVISIBLE);
                btnPageDown.setVisibility(View.INVISIBLE);
            }
        }

        return layout_2 = inflater.inflate(R.layout.nativeafterview_v3, container, false);

    }

    @Override
    public boolean onFragmentRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                      @NonNull int[] grantResults) {
        // Forwards permission results to the child detail fragment when it implements
        // PermissionRequestResult. It returns false when there is no such child.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.stockinfo_root);
        if (f != null && f instanceof PermissionRequestResult) {
            return ((PermissionRequestResult) f).onFragmentRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.stockinfo_root);

        // The child is added only when the child fragment manager does not already hold one under
        // R.id.stockinfo_root, and commitAllowingStateLoss lets the add run even after state has
        // been saved.
        if (f == null) {

            f = new StockInfoContentFullScreen();
            f.setArguments(arguments);

            getChildFragmentManager().beginTransaction()
                    .add(R.id.stockinfo_root, f, StockInfoContentFullScreen.class.getName())
                    .commitAllowingStateLoss();

        } else {

            try {
                Fragment.instantiate(activity, f.getClass().getName(), arguments);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in the else branch of onCreate.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isNewStockDetail", isNewStockDetail);
        outState.putParcelable("stkItem", stkitem);
        outState.putInt("ItemPosition", itemPosition);
        outState.putParcelableArrayList("ItemSet", stockItemList);
        outState.putBoolean("isshowStockmenu", isshowStockmenu);
    }

}
