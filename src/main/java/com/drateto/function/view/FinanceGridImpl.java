/*
 * Shows a list of stock items as a two-column grid of cards, with one RecyclerView per ViewPager
 * page and one page per entry in groupCodes. setStockData copies the incoming items and adds a
 * blank item for the footer. initViewAfterData, refreshView, the handler and updateStockItem then
 * push copies into the RecycleAdapter of the page now showing. A page change reports
 * ACTION_GROUP_CHANGE through financeEvent, unless changeGroup set noQuery first. The scroll
 * position is kept in scrollYPos and ResetY across exit, saveData and initData, and refreshView
 * applies it once. When initialized is true, adapter position 0 is an empty ad slot, so every data
 * index is shifted by one.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.GraphView;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class FinanceGridImpl extends BaseFinanceImpl {
    /**
     * This class's own list of items. After setStockData it always ends with one blank STKItem,
     * which the adapter's last position draws as the footer.
     */
    private ArrayList<STKItem> stockData;
    /**
     * Used as a set of item codes whose delay tag should play its fade animation once. Values are
     * always true. onBindViewHolder removes each key when it starts the animation. One set is
     * shared by every page.
     */
    private Bundle delayItem;

    /**
     * Border width in pixels between a card's root and its title and body views. initData keeps it
     * at 1 or more.
     */
    private int frameMargin;
    private int statusHeight;
    /**
     * Screen height minus the action bar, the toolbar and the status bar. It is the space the grid
     * rows must share.
     */
    private int listViewHeight;
    /**
     * Gap in pixels that DefaultItemDecoration puts around cards, and that initData subtracts when
     * it sizes itemHeight.
     */
    private int margin;
    private int itemCount = 5; // 每頁顯示 5 個 STOCKITEM
    /**
     * Pixel height given to each normal card's layout params in onCreateViewHolder.
     */
    private int itemHeight;

    /**
     * Text sizes from UICalculator.getRatioWidth, set in initData and applied on every bind.
     */
    private float text_size_stock_name;
    private float text_size_stock_code;
    private float text_size_stock_status;
    private float text_size_stock_price;
    private float text_size_stock_change_price;
    private float text_size_stock_range;
    private float text_size_stock_error;
    private float text_size_stock_delay;
    /**
     * Radius passed to the up/down GraphView marker of each card.
     */
    private float size_stock_change_status;
    private float size_stock_status_line_spacing;

    /**
     * Last state reported to onPageScrollStateChanged. onPageSelected reads it to decide whether
     * to report the group change at once or wait for the pager to go idle.
     */
    private int viewPagerState = 0;
    /**
     * Set when a page is selected while the pager is still moving. onPageScrollStateChanged then
     * reports the change once the pager reaches IDLE.
     */
    private boolean isPageChange = false;
    /**
     * Cleared on every page selection and set again by initViewAfterData or refreshView. While it
     * is false, updateStockItem drops pushed updates, so data for the old group is not written
     * into the new page.
     */
    private boolean isUpdate = false;
    /**
     * Set by changeGroup so the page switch it starts is not reported back as ACTION_GROUP_CHANGE.
     * Whichever listener callback sees it first clears it.
     */
    private boolean noQuery = false;

    /**
     * Adapter position to scroll back to. When initialized is true it counts the ad slot.
     */
    private int scrollYPos = 0;
    /**
     * True when refreshView should scroll to scrollYPos once and then clear both fields.
     */
    private boolean ResetY = false;
    protected int currentPage = 0; // ViewPager 目前的頁面位置
    protected ViewPager viewPager;
    protected ViewPagerAdapter viewPagerAdapter;

    /**
     * Frame colours painted on each card's root. The title and body margins let them show as a
     * border whose colour follows the up/down flag.
     */
    private final int defaultFrameColor = 0xFF464D4F;
    private final int redFrameColor = 0xFF812823;
    private final int greenFrameColor = 0xFF0C4603;
    private final int yellowFrameColor = 0xFF6D4E00;

    /**
     * Default backgrounds for a card's title strip and body, used whenever the flag does not call
     * for a filled card.
     */
    private final int defaultTitleColor = 0xFF292B2D;
    private final int defaultBodyColor = 0xFF111416;

    // Adapter ViewType
    private int VIEW_TYPE_NORMAL = 1;
    /**
     * Type of the ad slot at position 0, which is bound as an empty View. DefaultItemDecoration
     * has its own, separate VIEW_TYPE_AD with a different value.
     */
    private int VIEW_TYPE_AD = 2;
    private int VIEW_TYPE_FOOTER = 3;

    /**
     * Message code that the handler at the end answers by reloading the current page's adapter.
     */
    private final int HANDLER_DELAY_QUERY = 1;

    /**
     * Rebuilds stockData and the delay set from scratch. Each input item is copied into a new
     * STKItem with STKItemUtility.copyItem, so updateStockItem later changes only this class's
     * objects. Delay codes are gathered only for custom lists.
     */
    @Override
    public void setStockData(ArrayList<STKItem> stockData) {
        if (delayItem == null) {
            delayItem = new Bundle();
        } else {
            delayItem.clear();
        }

        if (stockData != null) {
            ArrayList<STKItem> tmp = new ArrayList<STKItem>();
            for (int i = 0; i < stockData.size(); i++) {
                STKItem s = stockData.get(i);
                STKItem item = new STKItem();
                STKItemUtility.copyItem(item, s);
                tmp.add(item);

                if(customList){
                    if(CommonInfo.isDelayItem(s))
                        delayItem.putBoolean(s.code, true);
                }
            }

            // The adapter always treats its last position as the footer, so this extra blank item
            // keeps every real item in a normal cell. For example, 3 stocks become a list of 4.
            // Without the ad slot, positions 0 to 2 are cards and position 3 is the footer.
            tmp.add(new STKItem());

            this.stockData = tmp;
        } else {
            // A null input still gives a one-item list, so the grid shows only the footer.
            ArrayList<STKItem> stks = new ArrayList<>();
            STKItem item = new STKItem();
            stks.add(item);
            this.stockData = stks;
        }

        // Delay_Source only turns on the footer's delay message when at least one custom-list item
        // is a delay item.
        if (delayItem.size() > 0) {
            Delay_Source = true;
        } else {
            Delay_Source = false;
        }
    }

    /**
     * Read in onBindViewHolder for the footer position. Only setStockData writes it.
     */
    private boolean Delay_Source = false;

    @Override
    public void clearDiagramData() {

    }

    @Override
    public void querySmallDiagram(ArrayList<STKItem> stockData) {

    }

    /**
     * Refills the delay set from the current stockData and resets isDelayTagShown on those items.
     * The next bind of each delay item then plays the tag animation again. Non-custom lists end
     * with an empty set.
     */
    @Override
    public void clearAnimationFlag() {
        if (delayItem == null) {
            delayItem = new Bundle();
        } else {
            delayItem.clear();
        }

        if (stockData != null) {
            for (int index = 0; index < stockData.size(); index++) {
                if(customList){
                    if (CommonInfo.isDelayItem(stockData.get(index))) {
                        delayItem.putBoolean(stockData.get(index).code, true);
                        stockData.get(index).isDelayTagShown = false;  // 重設延遲標簽的顯示狀態
                    }
                }
            }
        }
    }

    @Override
    public void switchDelay(boolean isSnapshot) {

    }

    /**
     * Moves the pager to page pos from code. noQuery keeps the resulting selection from raising
     * ACTION_GROUP_CHANGE. It always returns true.
     */
    @Override
    public boolean changeGroup(int pos) {
        noQuery = true;
        currentPage = pos;
        viewPager.setCurrentItem(pos);
        return true;
    }

    @Override
    public void setAlertData(Bundle bundle) {

    }

    @Override
    public void updateAlertItem(Bundle bundle) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Saves the first fully visible position of the current page and sets ResetY, so the next
     * refreshView scrolls back there. If the RecyclerView is missing or its layout manager is not
     * a GridLayoutManager, the exception is swallowed and the earlier scrollYPos is kept. The page
     * listener is removed here and only added again by createView.
     */
    @Override
    public void exit() {
        RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
        try {
            scrollYPos = ((GridLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } catch (Exception ex) {

        }
        ResetY = true;

        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void setPullheaderclose() {

    }

    @Override
    public void ImplonCreateView() {

    }

    /**
     * Allows pushed updates again and gives the current page a fresh copy of stockData. Right
     * after setAdapter the page's RecyclerView may not be instantiated yet. In that case it tries
     * once more after 500 ms on a Handler bound to the calling thread's Looper, and if the view is
     * still missing it only logs.
     */
    @Override
    public void initViewAfterData() {
        isUpdate = true;
        RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
        if (rv != null) {
            RecycleAdapter adapter = (RecycleAdapter) rv.getAdapter();
            adapter.setStockData(stockData);
            adapter.notifyDataSetChanged();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
                    if (rv != null) {
                        RecycleAdapter adapter = (RecycleAdapter) rv.getAdapter();
                        adapter.setStockData(stockData);
                        adapter.notifyDataSetChanged();
                    } else
                        Logger.L("RecyclerView still null");
                }
            }, 500);
        }
    }

    /**
     * Same data push as initViewAfterData, but it also applies a pending scroll restore. If the
     * current page has no RecyclerView, nothing happens, although isUpdate is still set.
     */
    @Override
    public void refreshView(boolean needRefresh) {
        isUpdate = true;
        RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
        if (rv != null) {
            RecycleAdapter adapter = (RecycleAdapter) rv.getAdapter();
            adapter.setStockData(stockData);
            if (ResetY) {
                // The scroll is applied before notifyDataSetChanged. scrollYPos and ResetY are
                // cleared after use.
                rv.getLayoutManager().scrollToPosition(scrollYPos);
                scrollYPos = 0;
                ResetY = false;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void ImplonResume() {

    }

    /**
     * Sizes are taken from the activity's screen and dimension resources, so it must run before
     * createView and before any binding. The last block restores scroll state. Saved state wins.
     * Without it, a scrollYPos above 0 left by set_position or exit is marked for restore, and
     * anything else is reset to the top.
     */
    @Override
    public void initData(Activity activity, Bundle savedInstanceState) {
        super.initData(activity, savedInstanceState);
        statusHeight = UICalculator.getStatusBarHeight(activity);
        listViewHeight = (int) UICalculator.getHeight(activity) - activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height) - activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height) - statusHeight;

        margin = (int) UICalculator.getRatioWidth(activity, 4);
        frameMargin = (int) UICalculator.getRatioWidth(activity, 1);

        // Keeps the card border at least one pixel wide when the scaled value rounds down to 0.
        if (frameMargin < 1)
            frameMargin = 1;

        // Five rows plus six gaps fill the list height. For example, with listViewHeight 1500 and
        // margin 10: (1500 - 6 * 10) / 5 = 288 pixels per card.
        itemHeight = (listViewHeight - (itemCount + 1) * margin) / 5;

        //STKITEM
        text_size_stock_name = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_code = UICalculator.getRatioWidth(activity, 13);
        text_size_stock_status = UICalculator.getRatioWidth(activity, 12);
        text_size_stock_price = UICalculator.getRatioWidth(activity, 32);
        text_size_stock_change_price = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_range = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_error = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_delay = UICalculator.getRatioWidth(activity, 17);

        size_stock_change_status = UICalculator.getRatioWidth(activity, 5);
        size_stock_status_line_spacing = UICalculator.getRatioWidth(activity, 2);

        if (savedInstanceState == null) {
            if (scrollYPos > 0) {
                ResetY = true;
            } else {
                scrollYPos = 0;
                ResetY = false;
            }
        } else {
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            ResetY = savedInstanceState.getBoolean("ResetY");
        }
    }

    /**
     * These keys must match the ones initData reads back.
     */
    @Override
    public void saveData(Bundle outState) {
        outState.putInt("scrollYPos", scrollYPos);
        outState.putBoolean("ResetY", ResetY);
    }

    /**
     * Inflates the pager and sets one page per group code. setCount comes before setAdapter
     * because PagerAdapter requires notifyDataSetChanged for any count change made after the
     * adapter is set. The loop picks the start page. For myStockList it uses findMyStockIndex, or
     * the last page when that gives -1. For extraGroupList it uses groupCodes.length, past the
     * last index. Otherwise it uses the index whose code equals gid, and the last match wins. With
     * no codes, currentPage keeps its old value.
     */
    @Override
    public void createView(ViewGroup root) {
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_finance_list_manager_grid, root, false);
        viewPager = (ViewPager) view.findViewById(R.id.finance_list_manager_viewpager);
        viewPagerAdapter = new ViewPagerAdapter(activity);
        viewPagerAdapter.setCount(groupCodes != null ? groupCodes.length : 0);
        viewPager.setAdapter(viewPagerAdapter);

        for (int i = 0; groupCodes != null && i < groupCodes.length; i++) {
            if (myStockList) {
                int index = findMyStockIndex();
                currentPage = index == -1 ? (groupCodes.length - 1) : index;
                break;
            } else if(extraGroupList) {
                currentPage = groupCodes.length;
                break;
            } else {
                if (!TextUtils.isEmpty(gid)) {
                    if (gid.equals(groupCodes[i])) {
                        currentPage = i;
                    }
                }
            }
        }

        // The listener is added after the initial setCurrentItem, so choosing the start page does
        // not report a group change.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Only records the position. The pager is not moved.
     */
    public void setCurrentPage(int position){
        if(position == currentPage){
            return;
        }

        currentPage = position;
    }

    @Override
    public void ImplonStop() {

    }

    /**
     * Reads the first fully visible adapter position of the current page, stores it in scrollYPos
     * and returns it. It gives 0 when the view or layout manager is unusable, and
     * RecyclerView.NO_POSITION (-1) when no item is fully visible.
     */
    @Override
    public int get_position() {
        RecyclerView recyclerView = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
        try {
            scrollYPos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } catch (Exception e) {
            scrollYPos = 0;
        }
        return scrollYPos;
    }

    /**
     * Only stores the index. initData later turns a value above 0 into a pending restore.
     */
    @Override
    public void set_position(int index) {
        scrollYPos = index;
    }

    /**
     * Applies one pushed item, but only while isUpdate is true and the current page exists. index
     * is a data index. The code check drops an update whose slot now holds a different stock. The
     * whole list is copied to the adapter again, and only the changed cell is redrawn, shifted
     * past the ad slot. For example, with initialized true, index 2 redraws adapter position 3.
     */
    @Override
    public void updateStockItem(final int index, final STKItem item, boolean isLight) {
        if (this.isUpdate) {
            RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
            if (rv == null)
                return;
            RecycleAdapter adapter = (RecycleAdapter) rv.getAdapter();
            if (this.stockData != null) {
                STKItem stk = this.stockData.get(index);
                if (stk.code.equals(item.code)) {
                    STKItemUtility.updateItem(stk, item);
                    this.stockData.set(index, stk);
                    adapter.setStockData(this.stockData);
                    int offset = initialized ? 1 : 0;
                    adapter.notifyItemChanged(index + offset);
                }
            }
        }
    }

    /**
     * Turns page selections into ACTION_GROUP_CHANGE events with the new page index under
     * "PagePosition". Each selection is reported at most once, either at once or on the next IDLE
     * state.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Pushed updates stop until the new group's data arrives. If the pager is already idle,
        // the change is handled here. Otherwise isPageChange stays set and
        // onPageScrollStateChanged reports the change. In this immediate path, extraGroupList
        // suppresses the event.
        @Override
        public void onPageSelected(int position) {
            isUpdate    = false;
            isPageChange = true;
            if (viewPagerState == ViewPager.SCROLL_STATE_IDLE) {
                isPageChange = false;
                if (financeEvent != null) {
                    if (noQuery) {
                        noQuery = false;
                    } else {
                        if(extraGroupList) {
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("PagePosition", position);
                        financeEvent.doEvent(FinanceEventImpl.ACTION_GROUP_CHANGE, bundle, null);
                    }
                }
            }
        }

        // When the pager settles with a selection pending, it reports the page it actually stopped
        // on. This deferred path also clears ResetY, so refreshView will not scroll the new group
        // to the position saved for the old one.
        @Override
        public void onPageScrollStateChanged(int state) {
            viewPagerState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (isPageChange) {
                    isPageChange = false;
                    if (financeEvent != null) {
                        if (noQuery) {
                            noQuery = false;
                        } else {
                            ResetY = false;

                            Bundle bundle = new Bundle();
                            bundle.putInt("PagePosition", viewPager.getCurrentItem());
                            financeEvent.doEvent(FinanceEventImpl.ACTION_GROUP_CHANGE, bundle, null);
                        }
                    }
                }
            }
        }
    };

    /**
     * Creates each page as a new RecyclerView with its own empty RecycleAdapter. Pages only get
     * data when a caller pushes stockData to the current one. Pages are found again by the tag
     * "RecyclerView#<position>". The count comes only from setCount.
     */
    protected class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private int page;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.L("FinanceGridImpl->ViewPagerAdapter::instantiateItem("+position+")");

            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setBackgroundColor(Color.BLACK);
            // Card heights are fixed by itemHeight, so data changes need not re-measure the
            // RecyclerView itself.
            recyclerView.setHasFixedSize(true);

            final RecycleAdapter recycleAdapter = new RecycleAdapter(activity);
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            // The ad slot at position 0 (when initialized) and the footer span both columns. Every
            // other cell takes one of the two.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if ((initialized && position == 0) || recycleAdapter.getItemViewType(position) == VIEW_TYPE_FOOTER)
                        return 2;
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            // getItemId returns the position, so these ids name grid slots, not stocks.
            recycleAdapter.setHasStableIds(true);
            recyclerView.addItemDecoration(new DefaultItemDecoration());
            // With no animator, notifyItemChanged from pushes redraws a card in place instead of
            // running the default change animation.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(recycleAdapter);
            recyclerView.setTag("RecyclerView#" + position);
            container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // When a card scrolls off screen, any running delay-tag animation is stopped and the
            // tag hidden, so a recycled view does not bring it into another cell.
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    DratetoTextView delay_tag = (DratetoTextView)view.findViewById(R.id.item_finance_grid_delay);
                    if(delay_tag != null && delay_tag.getAnimation() != null) {
                        delay_tag.setVisibility(View.INVISIBLE);
                        delay_tag.clearAnimation();
                    }
                }
            });

            return recyclerView;
        }

        /**
         * The object is the RecyclerView returned by instantiateItem, so removing it from the
         * container drops the page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setCount(int count) {
            this.page = count;
        }

        /**
         * findViewWithTag searches the pager's views. It returns null for a page the pager has not
         * instantiated yet, which every caller checks or catches.
         */
        public View getCurrentItem(ViewPager pager) {
            return pager.findViewWithTag("RecyclerView#" + pager.getCurrentItem());
        }
    }

    /**
     * Holds its own copy of the items and maps adapter positions to them. Without the ad slot,
     * position p is data[p]. With it, position 0 is the ad slot and p is data[p - 1]. In both
     * cases the last position is the footer.
     */
    private class RecycleAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<STKItem> data;

        private Context context;

        public RecycleAdapter(Context context) {
            this.context = context;
        }

        /**
         * Normal cards get itemHeight written into their layout params here, before they are
         * attached, so five rows fill a page.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The ad slot gets an empty placeholder holder here.
            if (viewType == VIEW_TYPE_AD)
                return new ViewHolder(context, new View(context), viewType);

            if(viewType == VIEW_TYPE_FOOTER) {
                // The footer is inflated from diagram_footer. The ViewHolder constructor fills in
                // its hint and delay message text.
                View view = LayoutInflater.from(activity).inflate(R.layout.diagram_footer, parent, false);
                return new ViewHolder(activity,view, viewType);
            }
            else {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_finance_grid, parent, false);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.height = itemHeight;

                ViewHolder vh = new ViewHolder(context, view, viewType);
                view.setBackgroundColor(defaultFrameColor);
                return vh;
            }
        }

        /**
         * Resets every view that differs between states, because holders are reused across stocks
         * and groups. Order matters: the delay tag and voice icon are hidden first and turned on
         * again only by the later checks that allow them.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_AD)
                return;

            // The footer only shows or hides the delay message, based on Delay_Source from the
            // last setStockData.
            if(getItemViewType(position) == VIEW_TYPE_FOOTER) {
                if(Delay_Source) {
                    holder.delay_source.setVisibility(View.VISIBLE);
                }
                else {
                    holder.delay_source.setVisibility(View.GONE);
                }
                return;
            }

            // The content description uses the adapter position, before the decrement below turns
            // it into a data index.
            holder.stockBody.setContentDescription("SelfGrid" + position);

            // Moves past the ad slot. For example, with initialized true, adapter position 1 reads
            // data[0].
            STKItem item = initialized ? data.get(--position) : data.get(position);

            holder.setStkItem(item);
            holder.stockCode.setText(item.code);


            // 市場別 11、12、13 以代碼作為名稱顯示
            if (item.name != null){
                if(item.marketType!=null &&
                        ((item.marketType.equals("11")) || (item.marketType.equals("12")) || (item.marketType.equals("13")))) {
                    holder.stockName.setText(item.code);
                }else{
                    holder.stockName.setText(item.name);
                }
            } else {
                // With no name, the code is shown in the name field as well.
                holder.stockName.setText(item.code);
            }
            holder.stockName.setTextSize(text_size_stock_name);
            holder.stockCode.setTextSize(text_size_stock_code);
            holder.stockPrice.setTextSize(text_size_stock_price);
            holder.stockChangePrice.setTextSize(text_size_stock_change_price);
            holder.stockRange.setTextSize(text_size_stock_range);
            holder.stockError.setTextSize(text_size_stock_error);
            holder.stockDelay.setTextSize(text_size_stock_delay);

            // For a custom-list delay item, an animation that is still running is left alone, and
            // one that has ended is cleared and its tag hidden. The tag therefore shows only while
            // the animation started at the end of this method is running. Every other item has the
            // tag hidden and its animation cleared, because the holder may have last shown a delay
            // item.
            if(customList) {
                if (CommonInfo.isDelayItem(item)) {
                    if (holder.stockDelay.getAnimation() != null) {
                        if(holder.stockDelay.getAnimation().hasEnded()) {
                            holder.stockDelay.setVisibility(View.INVISIBLE);
                            holder.stockDelay.clearAnimation();
                        }
                    } else {
                        holder.stockDelay.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.stockDelay.setVisibility(View.INVISIBLE);
                    holder.stockDelay.clearAnimation();
                }
            }else{
                holder.stockDelay.setVisibility(View.INVISIBLE);
                holder.stockDelay.clearAnimation();
            }

            if (item.error == null) { // 沒有錯誤
                holder.stockName.setVisibility(View.VISIBLE);
                holder.stockError.setVisibility(View.INVISIBLE);
                holder.stockPrice.setVisibility(View.VISIBLE);
                holder.stockChangeStatus.setVisibility(View.VISIBLE);
                holder.stockRange.setVisibility(View.VISIBLE);
                holder.stockChangePrice.setVisibility(View.VISIBLE);

                // 指數或累計使用 Skin 顏色
                int nameColor = -1973791;

                // Name colour is decided in order: marketType "05" or "04" picks a skin colour,
                // then a non-"0" classes value forces red. Failing that, productStatus bit tests
                // decide: 0x20 or 0x40 set means red, and 0x400 set picks a colour by
                // CommonInfo.isNewLaw. For example, "96" has 0x20 set (96 & 0x20 = 32), so the
                // name turns red. A productStatus that does not parse is ignored.
                if ((item.marketType != null) && (item.marketType.equals("05")))
                    nameColor = SkinUtility.getColor(SkinKey.A16);
                else if ((item.marketType != null) && (item.marketType.equals("04")))
                    nameColor = SkinUtility.getColor(SkinKey.Z06);

                // Records that the name was forced red. A card with a "*" or "/" flag then keeps
                // the default title colour instead of a filled title.
                boolean isNewLaw = false;
                if ((item.classes != null) && (!item.classes.equals("0"))) {
                    nameColor = Color.RED;
                    isNewLaw = true;
                } else {
                    if ((item.productStatus != null) && (item.productStatus.length() > 0)) {
                        try {
                            long status = Long.parseLong(item.productStatus);
                            if (((status & 0x20) > 0) || ((status & 0x40) > 0)) {
                                nameColor = Color.RED;
                                isNewLaw = true;
                            } else if ((status & 0x400) > 0)
                                nameColor = CommonInfo.isNewLaw ? -1973791 : Color.YELLOW;
                        } catch (Exception e) {

                        }
                    }
                }

                holder.stockName.setTextColor(nameColor);

                holder.stockChangePrice.setSTKItem(item);
                holder.stockChangePrice.setStkItemKey("UPDN_PRICE_LAND_GRID");
                // 漲跌旗標
                int changeColor = Color.WHITE;
                // The flag picks the marker, text colour and frame. "+" or "*" gives an up
                // triangle, red and redFrameColor. "-" or "/" gives a down triangle, green and
                // greenFrameColor. "=" gives a circle, an amber colour, yellowFrameColor and "--"
                // values. A null or other flag hides the marker and shows "--". "*" and "/" also
                // fill the body, and the title unless isNewLaw.
                if (item.upDnFlag == null) {
                    holder.stockChangeStatus.setVisibility(View.INVISIBLE);

                    holder.stockChangePrice.setText("--");
                    holder.stockRange.setText("--");
                    holder.root.setBackgroundColor(defaultFrameColor);
                    holder.stockTitle.setBackgroundColor(defaultTitleColor);
                    holder.stockBody.setBackgroundColor(defaultBodyColor);
                } else if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                    holder.stockChangeStatus.setVisibility(View.VISIBLE);
                    holder.stockChangeStatus.setType(GraphView.TYPE_TRIANGLE);
                    holder.stockChangeStatus.setDirection(GraphView.DIRECTION_TRIANGLE_UP);
                    changeColor = Color.RED;
                    holder.stockChangePrice.setText(FinanceFormat.formatPrice(item.marketType, item.upDnPrice));
                    holder.stockRange.setText(item.range);
                    holder.root.setBackgroundColor(redFrameColor);
                    if (item.upDnFlag.equals("*")) {
                        if (isNewLaw)
                            holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        else
                            holder.stockTitle.setBackgroundColor(0xFFAF0000);
                        holder.stockBody.setBackgroundColor(0xFF7B0000);
                    } else {
                        holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        holder.stockBody.setBackgroundColor(defaultBodyColor);
                    }
                } else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/")) {
                    holder.stockChangeStatus.setType(GraphView.TYPE_TRIANGLE);
                    holder.stockChangeStatus.setVisibility(View.VISIBLE);
                    holder.stockChangeStatus.setDirection(GraphView.DIRECTION_TRIANGLE_DOWN);
                    changeColor = Color.GREEN;
                    holder.stockChangePrice.setText(FinanceFormat.formatPrice(item.marketType, item.upDnPrice));
                    holder.stockRange.setText(item.range);
                    holder.root.setBackgroundColor(greenFrameColor);
                    if (item.upDnFlag.equals("/")) {
                        if (isNewLaw)
                            holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        else
                            holder.stockTitle.setBackgroundColor(0xFF008400);
                        holder.stockBody.setBackgroundColor(0xFF005900);
                    } else {
                        holder.stockTitle.setBackgroundColor(defaultTitleColor);
                        holder.stockBody.setBackgroundColor(defaultBodyColor);
                    }
                } else if (item.upDnFlag.equals("=")) {
                    holder.stockChangeStatus.setType(GraphView.TYPE_CIRCLE);
                    holder.stockChangeStatus.setVisibility(View.VISIBLE);
                    changeColor = 0xFFFFB600;
                    holder.stockChangePrice.setText("--");
                    holder.stockRange.setText("--");
                    holder.root.setBackgroundColor(yellowFrameColor);
                    holder.stockTitle.setBackgroundColor(defaultTitleColor);
                    holder.stockBody.setBackgroundColor(defaultBodyColor);

                } else {
                    holder.stockChangeStatus.setVisibility(View.INVISIBLE);

                    holder.stockChangePrice.setText("--");
                    holder.stockRange.setText("--");
                    holder.root.setBackgroundColor(defaultFrameColor);
                    holder.stockTitle.setBackgroundColor(defaultTitleColor);
                    holder.stockBody.setBackgroundColor(defaultBodyColor);
                }

                // The formatted deal price decides only the colours. With no price ("--" or null)
                // everything is white. A "*" or "/" card also gets white text over its filled
                // body. Otherwise the flag's colour is used. For example, flag "-" with a price
                // gives green marker and text.
                String deal = FinanceFormat.formatPrice(item.marketType, item.deal);
                if (deal == null || deal.equals("--")) {
                    holder.stockChangeStatus.setColor(Color.WHITE);
                    holder.stockChangePrice.setTextColor(Color.WHITE);
                    holder.stockRange.setTextColor(Color.WHITE);
                } else {
                    String upDnFlag = item.upDnFlag;
                    if (upDnFlag != null) {
                        if (item.upDnFlag.equals("*") || item.upDnFlag.equals("/")) {
                            holder.stockChangeStatus.setColor(Color.WHITE);
                            holder.stockChangePrice.setTextColor(Color.WHITE);
                            holder.stockRange.setTextColor(Color.WHITE);
                        } else {
                            holder.stockChangeStatus.setColor(changeColor);
                            holder.stockChangePrice.setTextColor(changeColor);
                            holder.stockRange.setTextColor(changeColor);
                        }
                    } else {
                        holder.stockChangeStatus.setColor(changeColor);
                        holder.stockChangePrice.setTextColor(changeColor);
                        holder.stockRange.setTextColor(changeColor);
                    }
                }

                holder.stockPrice.setSTKItem(item);
                holder.stockPrice.setStkItemKey("DEAL_LAND_GRID");
                // The price field is given item.deal as is. The formatted deal above is used only
                // for the colour check.
                holder.stockPrice.setText(item.deal);

                holder.stockVoice.setVisibility(View.INVISIBLE);

                // FinanceListUtility sets the status row, the KBar and the day-trade icon from the
                // item.
                FinanceListUtility.setkBar_Daytrade(activity, item, holder.stockStatus, holder.mKBar, holder.daytrade_icon);
            } else { // 錯誤：無此金融商品代號或停止交易
                // The error state hides every quote view, including the ones FinanceListUtility
                // may have shown for an earlier item in this holder.
                holder.stockName.setVisibility(View.INVISIBLE);
                holder.stockError.setVisibility(View.VISIBLE);
                holder.root.setBackgroundColor(defaultFrameColor);
                holder.stockTitle.setBackgroundColor(defaultTitleColor);
                holder.stockBody.setBackgroundColor(defaultBodyColor);
                holder.stockPrice.setVisibility(View.INVISIBLE);
                holder.stockChangePrice.setVisibility(View.INVISIBLE);
                holder.stockChangeStatus.setVisibility(View.INVISIBLE);
                holder.stockRange.setVisibility(View.INVISIBLE);
                holder.stockVoice.setVisibility(View.INVISIBLE);
                holder.stockStatus.setVisibility(View.INVISIBLE);
                holder.mKBar.setVisibility(View.INVISIBLE);
                holder.daytrade_icon.setVisibility(View.INVISIBLE);
                holder.stockError.setText(item.error);
            }

            // The voice icon appears only when sound play is enabled, the list is custom, and
            // TTSManager has an entry for this code under gid. The drawable then shows whether
            // playback is on.
            if (CommonInfo.isOpenSoundPlay) {
                if (customList) {
                    if (TTSManager.isExistItem(context, gid, item.code)) {
                        holder.stockVoice.setVisibility(View.VISIBLE);
                        holder.stockVoice.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                    } else {
                        holder.stockVoice.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.stockVoice.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.stockVoice.setVisibility(View.INVISIBLE);
            }

            holder.stockName.invalidate();
            holder.stockCode.invalidate();
            holder.stockPrice.invalidate();
            holder.stockChangePrice.invalidate();
            holder.stockRange.invalidate();
            holder.stockChangeStatus.invalidate();
            holder.stockError.invalidate();
            holder.daytrade_icon.invalidate();
            holder.mKBar.invalidate();

            // The underline flash runs only when the item carries a "DEAL" push flag. Removing the
            // key from the adapter's copy means a later rebind without a new push does not replay
            // it.
            holder.underLine.setVisibility(View.INVISIBLE);
            boolean isFlag = false;
            if (item.pushFlag != null) {
                if (item.pushFlag.containsKey("DEAL")) {
                    isFlag = true;
                    item.pushFlag.remove("DEAL");
                }
            }

            if (isFlag) {
                Utility.doPushAnimation(this.context, holder.underLine, R.anim.push_fade_in_out);
            }

            // The delay fade plays once per code. The key is removed before starting it, so
            // rebinding the same item does nothing until clearAnimationFlag or setStockData
            // refills the set.
            if(delayItem != null) {
                if (delayItem.containsKey(item.code)) {
                    delayItem.remove(item.code);  //先從集合移除，再做動畫

                    holder.stockDelay.clearAnimation();
                    Utility.doPushAnimationV2(this.context, holder.stockDelay, R.anim.push_fade_in_out_v2);
                }
            }
        }

        /**
         * The ad check comes first. With initialized true and no data, the only position (0) is
         * the ad slot, not a footer.
         */
        @Override
        public int getItemViewType(int position) {
            // 第一項為廣告位置，最後一項為頁尾
            if (initialized && position == 0)
                return VIEW_TYPE_AD;
            else if (position == getItemCount() - 1)
                return VIEW_TYPE_FOOTER;
            return VIEW_TYPE_NORMAL;
        }

        /**
         * One extra slot is added for the ad. For example, with initialized true and 3 stocks plus
         * the blank item, there are 5 positions: 0 is the ad, 1 to 3 are cards and 4 is the
         * footer.
         */
        @Override
        public int getItemCount() {
            if (initialized) {
                return data == null ? 1 : (data.size() + 1);
            } else {
                return data == null ? 0 : data.size();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies each item again, so push flags and other changes made during binding stay in this
         * adapter's list. Null data leaves 0 positions, or 1 ad position when initialized.
         */
        public void setStockData(ArrayList<STKItem> data) {
            if (data != null) {
                ArrayList<STKItem> tmp = new ArrayList<STKItem>();
                for (int i = 0; i < data.size(); i++) {
                    STKItem item = new STKItem();
                    STKItemUtility.copyItem(item, data.get(i));
                    tmp.add(item);
                }
                this.data = tmp;
            } else {
                this.data = null;
            }
        }
    }

    /**
     * Which fields are filled depends on the view type. Normal cards get all the card views and
     * click handling, the footer only gets delay_source, and the ad slot gets nothing. Code
     * reaching into a holder must therefore check the type first, as onBindViewHolder does.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View root;
        private View stockTitle;
        private DratetoTextView stockName;
        private DratetoTextView stockCode;
        private LinearLayout stockStatus;
        private DratetoTextView stockPrice;
        private GraphView stockChangeStatus;
        private DratetoTextView stockChangePrice;
        private DratetoTextView stockRange;
        private ImageView stockVoice;
        private View underLine;
        private View stockBody;
        private DratetoTextView stockError;
        private DratetoTextView stockDelay;
        private ImageView daytrade_icon;
        private KBar mKBar;

        private STKItem stkItem;
        private TextView delay_source;

        public ViewHolder(Context context, View itemView, int viewType) {
            super(itemView);
            if (initialized && viewType == VIEW_TYPE_AD) {
                return;
            }else if(viewType == VIEW_TYPE_FOOTER){
                // The footer's notification text is hidden and its background made transparent.
                // The swipe hint and the delay message come from the message properties, with text
                // sizes in pixels.
                View notification_view = itemView.findViewById(R.id.notification_patent_layout);
                notification_view.setBackgroundColor(Color.TRANSPARENT);
                notification_view = itemView.findViewById(R.id.notification_patent_text);
                notification_view.setVisibility(View.GONE);

                TextView TV = (TextView)itemView.findViewById(R.id.hint_message);
                TV.setText(CommonUtility.getMessageProperties(activity).getProperty("SWIPE_HINT",""));

                TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
                delay_source = (TextView)itemView.findViewById(R.id.delay_message);
                delay_source.setBackgroundColor(Color.TRANSPARENT);
                delay_source.setText(CommonUtility.getMessageProperties(activity).getProperty("DELAY_MESSAGE", ""));
                delay_source.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
            }
            else {
                root = itemView;
                // Root and body both send clicks and long clicks to the same handlers below.
                root.setOnClickListener(this);
                root.setOnLongClickListener(this);
                stockTitle = itemView.findViewById(R.id.item_finance_grid_title);
                stockName = (DratetoTextView) itemView.findViewById(R.id.item_finance_grid_stock_name);
                stockCode = (DratetoTextView) itemView.findViewById(R.id.item_finance_grid_stock_code);
                stockStatus = (LinearLayout) itemView.findViewById(R.id.item_finance_grid_stock_status);
                stockPrice = (DratetoTextView) itemView.findViewById(R.id.item_finance_grid_stock_price);
                stockChangeStatus = (GraphView) itemView.findViewById(R.id.item_finance_grid_stock_change_status);
                stockChangePrice = (DratetoTextView) itemView.findViewById(R.id.item_finance_grid_stock_change_price);
                stockRange = (DratetoTextView) itemView.findViewById(R.id.item_finance_grid_stock_range);
                stockVoice = (ImageView) itemView.findViewById(R.id.item_finance_grid_stock_voice);
                underLine = itemView.findViewById(R.id.item_finance_grid_under_line);
                stockBody = itemView.findViewById(R.id.item_finance_grid_body);
                stockError = (DratetoTextView) itemView.findViewById(R.id.item_finance_grid_error);
                stockDelay = (DratetoTextView) itemView.findViewById(R.id.item_finance_grid_delay);
                daytrade_icon = (ImageView) itemView.findViewById(R.id.daytrade_icon);
                // Makes the day-trade icon square, with width and height set to the same scaled
                // size.
                daytrade_icon.getLayoutParams().width = daytrade_icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 10);
                mKBar= (KBar) itemView.findViewById(R.id.view_kbar);

                stockBody.setOnClickListener(this);
                stockBody.setOnLongClickListener(this);

                // The title has margins on top, left and right, and the body on left, right and
                // bottom. The root's background therefore shows as a frameMargin-wide border in
                // the frame colour that onBindViewHolder picks.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stockTitle.getLayoutParams();
                params.setMargins(frameMargin, frameMargin, frameMargin, 0);
                stockTitle.setLayoutParams(params);

                params = (ViewGroup.MarginLayoutParams) stockDelay.getLayoutParams();
                params.setMargins(0, frameMargin, frameMargin, 0);
                stockDelay.setLayoutParams(params);

                params = (ViewGroup.MarginLayoutParams) stockBody.getLayoutParams();
                params.setMargins(frameMargin, 0, frameMargin, frameMargin);
                stockBody.setLayoutParams(params);

                // The error text is inset five border widths from each side and sits above the
                // bottom border.
                params = (ViewGroup.MarginLayoutParams) stockError.getLayoutParams();
                params.setMargins(frameMargin * 5, 0, frameMargin * 5, frameMargin);
                stockError.setLayoutParams(params);

                stockTitle.setBackgroundColor(defaultTitleColor);
                stockBody.setBackgroundColor(defaultBodyColor);
                stockName.setTextColor(-1973791);
                stockName.setGravity(Gravity.LEFT);
                stockCode.setTextColor(-6050126);

                stockPrice.setGravity(Gravity.CENTER);

                stockRange.setGravity(Gravity.LEFT);
                stockChangeStatus.setRadius(size_stock_change_status);

                // These messages come from the message properties, with the given text as fallback
                // when a key is missing.
                stockError.setText(CommonUtility.getMessageProperties(context).getProperty("ERROR_ITEM", "無此商品或停止交易"));
                stockError.setTextColor(Color.RED);
                stockError.setGravity(Gravity.CENTER);
                stockDelay.setTextColor(0xFFFF6200);
                stockDelay.setText(CommonUtility.getMessageProperties(context).getProperty("DELAY_TEXT2", "延遲15分鐘"));
                stockError.setTextColor(Color.RED);
                stockError.setGravity(Gravity.CENTER);
            }
        }

        @Override
        public void onClick(View view) {
            // ItemPosition is a data index: the layout position, minus one when the ad slot takes
            // position 0.
            if (financeEvent != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("ItemPosition", initialized ? getLayoutPosition() - 1 : getLayoutPosition());
                // For restricted quotes, ACTION_RESTRICTED_QUOTATION_ITEM_CLICK goes out first and the
                // normal ACTION_ITEM_CLICK still follows.
                if (CommonInfo.enableOsfQuotationPermission && stkItem != null && stkItem.isQuoteRestricted) {
                    financeEvent.doEvent(FinanceEventImpl.ACTION_RESTRICTED_QUOTATION_ITEM_CLICK, bundle, stkItem);
                }
                financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_CLICK, bundle, null);
            }
        }

        /**
         * get_position is called first so the current scroll spot is stored in scrollYPos before
         * the event handler runs. The voice icon view goes along as the event object. Returning
         * true consumes the long press.
         */
        @Override
        public boolean onLongClick(View view) {
            if (financeEvent != null) {
                get_position();
                Bundle bundle = new Bundle();
                bundle.putInt("ItemPosition", initialized ? getLayoutPosition() - 1 : getLayoutPosition());
                financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_LONG_CLICK, bundle, stockVoice);
                return true;
            } else
                return false;
        }

        /**
         * Called on every bind, so onClick sees the item this holder now shows.
         */
        public void setStkItem(STKItem stkItem) {
            this.stkItem = stkItem;
        }
    }

    /**
     * Each override only forwards to DefaultItemAnimator, so it behaves exactly like the default
     * animator.
     */
    private class CustomItemAnimator extends DefaultItemAnimator {
        @Override
        public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            return super.animateMove(holder, fromX, fromY, toX, toY);
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder holder) {
            return super.animateRemove(holder);
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            return super.animateAdd(holder);
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
            return super.animateChange(holder, newHolder, fromX, fromY, toX, toY);
        }
    }

    /**
     * Adds the gaps between cards. It uses its own position codes, which are separate from the
     * adapter's view types.
     */
    private class DefaultItemDecoration extends RecyclerView.ItemDecoration {
        private final int VIEW_TYPE_RIGHT = 0;
        private final int VIEW_TYPE_LEFT = 1;
        private final int VIEW_TYPE_LAST_RIGHT = 2;
        private final int VIEW_TYPE_LAST_LEFT = 3;
        private final int VIEW_TYPE_AD = 4;

        /**
         * Picks a column from the parity of the position. Without the ad slot, even positions are
         * left cells. With it, position 0 is the ad and odd positions are left cells. The last two
         * left positions and the last right position count as last-row cells. For example, without
         * the ad and with count 6, positions 0 and 2 are LEFT, 4 is LAST_LEFT, 1 and 3 are RIGHT,
         * and 5 (the footer) is LAST_RIGHT.
         */
        private int getViewType(int position, int count) {
            int viewType;
            if (initialized) {
                if (position == 0)
                    viewType = VIEW_TYPE_AD;
                else {
                    if (position % 2 == 1) { // 左
                        // 是否為倒數第1或2
                        if (position == (count - 1) || (position == count - 2))
                            viewType = VIEW_TYPE_LAST_LEFT;
                        else
                            viewType = VIEW_TYPE_LEFT;
                    } else { // 右
                        // 是否為最後一個
                        if (position == count - 1)
                            viewType = VIEW_TYPE_LAST_RIGHT;
                        else
                            viewType = VIEW_TYPE_RIGHT;
                    }
                }
            } else {
                if (position % 2 == 0) { // 左
                    // 是否為倒數第1或2
                    if (position == (count - 1) || (position == count - 2))
                        viewType = VIEW_TYPE_LAST_LEFT;
                    else
                        viewType = VIEW_TYPE_LEFT;
                } else { // 右
                    // 是否為最後一個
                    if (position == count - 1)
                        viewType = VIEW_TYPE_LAST_RIGHT;
                    else
                        viewType = VIEW_TYPE_RIGHT;
                }
            }

            return viewType;
        }

        /**
         * Left cells get margin on both sides and right cells only on the right, so a row has
         * three gaps: outer left, between columns and outer right. Every cell gets a top gap, and
         * only last-row cells get a bottom gap. Five rows therefore use the (itemCount + 1) *
         * margin of vertical space that initData subtracts.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int count = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            int viewType = getViewType(position, count);
            switch (viewType) {
                case VIEW_TYPE_AD:
                    outRect.set(0, 0, 0, 0);
                    break;
                case VIEW_TYPE_LEFT:
                    outRect.set(margin, margin, margin, 0);
                    break;
                case VIEW_TYPE_LAST_LEFT:
                    outRect.set(margin, margin, margin, margin);
                    break;
                case VIEW_TYPE_RIGHT:
                    outRect.set(0, margin, margin, 0);
                    break;
                case VIEW_TYPE_LAST_RIGHT:
                    outRect.set(0, margin, margin, margin);
            }
        }
    }

    /**
     * A Handler bound to the Looper of the thread that constructs this object. HANDLER_DELAY_QUERY
     * pushes stockData to the current page if it exists. Any other message code returns false and
     * is left unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DELAY_QUERY:
                    RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
                    if (rv != null) {
                        RecycleAdapter adapter = (RecycleAdapter) rv.getAdapter();
                        adapter.setStockData(stockData);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
            }

            return false;
        }
    });
}
