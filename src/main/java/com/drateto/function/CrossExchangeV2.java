/*
 * Shows a cross-rate table in which every currency appears once as a row and once as a column,
 * with a fixed name column on the left and a horizontally scrolling data area whose header and
 * rows move together. onCreate filters the item list, builds the column codes and fills productRow
 * and the contentValues matrix before any view exists; onCreateView then builds the action bar,
 * the header row and the list, and onResume registers the item codes for pushes. A pushed quote
 * replaces its itemData entry, and a Handler message then recomputes that item's row and column on
 * the handler's thread and refreshes the adapter. The header FinanceDataLayout and every visible
 * row share one ScrollerCompat and the scrollXPos offset, which keeps them aligned. Tapping a
 * header cell, a row name or a data cell selects a column, a row or a single cell, and each tap
 * first clears any earlier selection.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.ScrollerCompat;

import com.drateto.function.util.FinanceListUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.CrossExchangeTextView;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.CrossExchangeProductRow;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Implements the Cross Exchange Fragment
 */

public class CrossExchangeV2 extends BaseFragment {
    private final String TAG = "CrossExchangeV2";
    private final boolean DEBUG = false;
    /**
     * Duration (ms) for which the underline of an updated row is shown
     */
    private final int UNDER_LINE_ANIMATION_TIME = 1500;
    /**
     * Selected background color given upon clicking on a row's header
     */
    private final int SELECTED_BACKGROUND_COLOR = 0xff002d37;
    /**
     * Underline color marking updated rows
     */
    private final int UNDER_LINE_BACKGROUND = 0xffff23ff;
    /**
     * Height of a table row, scaled from the screen width
     */
    private int COLUMN_HEIGHT = 0;
    /**
     * Touch-down position, used to tell a tap from a slide
     */
    private float dX, dY;
    /**
     * Tap tolerance in ratio units; onTouchUp scales it with UICalculator.getRatioWidth and treats
     * a larger movement on either axis as a slide rather than a tap.
     */
    private final int THRESHOLD = 5;
    /**
     * Scroller that handles animations inside the table, when the animation is triggered,
     * it will call invalidate() on the respective view(s)
     */
    private ScrollerCompat scrollerCompat;
    /**
     * Root view of the fragment
     */
    private View rootLayout;
    /**
     * Number of currencies (rows and columns), including USD
     */
    private int count = 0;
    /**
     * indicates the last scrolling position on x axis
     */
    private int scrollXPos = 0;
    /**
     * Used for later triggering overscroller, for checking when user reaches the end of list
     * and sets the scroller to maximum size
     */
    private int scrollerMaxColumn = 0;
    /**
     * Column width is calculated as 1/4 of width
     */
    private int mColumnWidth = 0;
    /**
     * Id of the row in the table which was selected
     */
    private int whichRowSelected = -1;
    /**
     * Message codes for the handler; each message except HANDLER_PROGRESS_OFF also dismisses the
     * progress dialog once it has been handled.
     */
    private final int HANDLER_UPDATE_VIEW = 0;
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int SET_ADTAPTER = 2;
    private final int HANDLER_DRAW_SELECTED = 3;
    /**
     * title color. It is fetched from skin
     */
    private int TITLE_NEME_COLOR;
    /**
     * Currency items taken from the arguments or from the saved state
     */
    private ArrayList<STKItem> itemData;
    /**
     * Item code of each column
     */
    private String[] mColumnID;
    /**
     * Maps each item code to its index in itemData; addPushObserver rebuilds it, and pushAlarm
     * uses it to find which entry a pushed quote replaces.
     */
    private Bundle mPosition;
    /**
     * Stock's full names attached to their codes
     */
    private Bundle mName;
    /**
     * Header row of the scrolling data area; it holds one header cell and one hidden underline per
     * column and is scrolled in step with every list row.
     */
    private FinanceDataLayout titleRightContent;
    /**
     * List in which each group is one table row; it has no children, and its touch callbacks drive
     * the shared horizontal scroll.
     */
    private FinanceListExpanableListView expandableListView;
    /**
     * Array for each row: contains special info regarding a row and encapsulates its data
     */
    private CrossExchangeProductRow[] productRow;
    /**
     * List of column data which contains table cell's values
     */
    private String[][] contentValues;
    /**
     * Adapter for table body
     */
    private CustomAdapter dataAdapter;
    /**
     * Update view
     */
    private Handler handler;
    /**
     * Receives pushed quotes
     */
    private IObserver callbackPush;

    /**
     * Builds the handler and the push observer here, so both exist before onCreate and onResume
     * use them.
     */
    public CrossExchangeV2() {
        // Handler(Callback) binds to the Looper of the thread that constructs the fragment, so
        // every view update posted below runs on that thread, whichever thread the push arrives
        // on.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    /*
                    * Process pushes for updating row value by row id
                    * */
                    case HANDLER_UPDATE_VIEW:
                        // arg1 is an itemData index; updateProductRow shifts it by one because row
                        // 0 of the table is the fixed "USDD" row.
                        updateProductRow(msg.arg1);
                        dataAdapter.notifyDataSetChanged();
                        break;
                    /*
                    * Attach the adapter to the list
                    * */
                    case SET_ADTAPTER:
                        expandableListView.setAdapter(dataAdapter);
                        break;
                    /*
                    * Redraw after a selection
                    * */
                    case HANDLER_DRAW_SELECTED:
                        dataAdapter.notifyDataSetChanged();
                        break;
                }
                // Dismisses the dialog shown by addPushObserver once the first update, the adapter
                // attach or a redraw has been processed.
                if (msg.what != HANDLER_PROGRESS_OFF) {
                    progressHelper.dismissProgressDialog();
                }
                // Returning false lets the Handler still call its own handleMessage, which does
                // nothing here.
                return false;
            }
        });
        /*
        * Parses a pushed quote and schedules an update of its row
        * */
        this.callbackPush = new IObserver() {
            @Override
            public void pushMessage(String pushType, String json) {
            }

            // Parses a pushed quote and schedules an update of its row; a code that is missing
            // from either mPosition or mName is ignored.
            @Override
            public void pushAlarm(String telegramType, String telegramSubType, byte[] buffer) {
                // The buffer is copied before parsing, so the parser works on its own array rather
                // than on the caller's buffer.
                byte[] data = CommonUtility.copyByteArray(buffer);
                int index = -1;
                // Only the first parsed item is used; a push carrying several items updates a
                // single row.
                STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);

                // mPosition is filled only in addPushObserver, so pushes are dropped until
                // onResume has run at least once.
                if (mPosition.containsKey(item.code) && mName.containsKey(item.code)) {
                    index = mPosition.getInt(item.code);

                    // The pushed item's name is replaced by the stored one, so the row label stays
                    // the name given when the screen was opened.
                    item.name = mName.getString(item.code);
                    // The itemData entry at the same index is replaced, so row and column order
                    // never change when a quote arrives.
                    itemData.set(index, item);

                    // The recalculation is posted instead of run here, so productRow,
                    // contentValues and the adapter are changed only on the handler's thread.
                    Message msg = Message.obtain();
                    msg.arg1 = index;
                    msg.what = HANDLER_UPDATE_VIEW;
                    handler.sendMessage(msg);
                }
            }
        };
    }

    /**
     * Adds the push observer and registers all item codes for pushes
     */
    private void addPushObserver() {
        // itemData is null only when a restored state had no "ItemSet" entry; then nothing is
        // registered.
        if (itemData == null) {
            return;
        }
        // Shown before registering and dismissed at the end of this method, and any handled
        // handler message also dismisses it.
        progressHelper.showProgressDialog();
        if (itemData.size() > 0) {
            // The check keeps the observer from being added twice, since onResume calls this
            // method on every resume.
            if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                NetworkManager.getInstance().addObserver(callbackPush);
            }
            String[] allItem = new String[itemData.size()];

            // Both maps are rebuilt from itemData so that code to index matches the current list
            // order; a duplicate code keeps only its last index.
            mPosition.clear();
            mName.clear();
            for (int i = 0; i < itemData.size(); i++) {

                allItem[i] = itemData.get(i).code;
                mPosition.putInt(itemData.get(i).code, i);
                mName.putString(itemData.get(i).code, itemData.get(i).name);
            }
            // All codes are registered under "P" in one call; back navigation and onDestroyView
            // deregister that same key.
            PublishTelegram.getInstance().register("P", allItem);
        }
        progressHelper.dismissProgressDialog();
    }

    /**
     * Builds the title row: the product header cell and, for each column,
     * a header cell with a hidden underline
     */
    private void createColumn() {
        int columnID = 0;

        TextView cell = null;
        // The product header cell sits above the name column, so it takes the same width and
        // height as each row's name cell.
        TextView wantedCell = (TextView) rootLayout.findViewById(R.id.cross_exchange_title_column_name);
        LinearLayout.LayoutParams wantedLayoutParams = (LinearLayout.LayoutParams) wantedCell.getLayoutParams();


        /*
         * Get cell header
         * */
        wantedLayoutParams.width = mColumnWidth;
        wantedLayoutParams.height = COLUMN_HEIGHT;
        wantedCell.setLayoutParams(wantedLayoutParams);

        /*
        * Text is fitted into the column width
        * */
        UICalculator.setAutoText(wantedCell, messageProperties.getProperty("STKITEM_PRODUCT", "商品"), mColumnWidth, UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

        LinearLayout.LayoutParams params = null;
        View line = null;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mColumnWidth, COLUMN_HEIGHT);

        // One header cell is built per entry in mColumnID, that is, count cells including "USDD"
        // at index 0.
        for (columnID = 0; columnID < mColumnID.length; columnID++) {
            RelativeLayout rl = new RelativeLayout(activity);

            cell = new TextView(activity);
            /*
            * Data is centered by vertical and horizontal axis (inside cell header)
            * */
            cell.setGravity(Gravity.CENTER);
            /*
            * Set text column data
            * */
            if (mName.containsKey(mColumnID[columnID])) {
                UICalculator.setAutoText(cell, mName.getString(mColumnID[columnID]), mColumnWidth, UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)), TITLE_NEME_COLOR);
            } else {
                UICalculator.setAutoText(cell, messageProperties.getProperty(mColumnID[columnID], ""), mColumnWidth, UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)), TITLE_NEME_COLOR);
            }

            // resetTopTitleBackground finds each header cell by this tag to paint it black again.
            cell.setTag("topTitle_" + columnID);
            // The view id is the column index; the click listener reads it back to know which
            // column was tapped.
            cell.setId(columnID);

            // Selects a whole column: clears every row, column and cell selection, stores the
            // column index in every row and highlights this header cell.
            cell.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    resetSelectedFlag();
                    resetTopTitleBackground();
                    resetSingleCol();
                    // Every row receives the same colSelectedIndex; getGroupView later turns a
                    // value other than -1 into isColSelected.
                    for (int i = 0; i < count; i++) {
                        productRow[i].colSelectedIndex = v.getId();
                    }
                    v.setBackgroundColor(SELECTED_BACKGROUND_COLOR);
                    handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);
                }
            });

            /*
            * Align column data centered
            * */
            layoutParams = new RelativeLayout.LayoutParams(mColumnWidth, COLUMN_HEIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(cell, layoutParams);

            /*
             * Add separator - underline
             * */
            layoutParams = new RelativeLayout.LayoutParams(mColumnWidth - 10, (int) UICalculator.getRatioWidth(activity, 3));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            line = new View(activity);
            line.setBackgroundColor(UNDER_LINE_BACKGROUND);
            // dataStringhandle looks up this tag as "line_" + row + "_" + mColumnID[row], so row
            // r's changes animate the underline of header column r.
            line.setTag("line_" + columnID + "_" + mColumnID[columnID]);
            // Hidden until FinanceListUtility.doUnderLineAnimation shows it for a changed row.
            line.setVisibility(View.GONE);
            rl.addView(line, layoutParams);

            /*
            * Add the header cell to the title row
            * */
            params = new LinearLayout.LayoutParams(mColumnWidth, COLUMN_HEIGHT);
            // Each wrapper gets a fixed mColumnWidth, so the header's total width equals count
            // column widths, the same width initScroller gives titleRightContent.
            titleRightContent.addView(rl, params);
        }
    }

    /**
     * Builds the table's rows from the item data and fills the cell values
     */
    private void createProductRow() {
        int columnID = 0;
        BigDecimal dealValue = null;
        BigDecimal one = null;

        // productRow is created only once; later calls overwrite its entries in place.
        if (productRow == null) {
            productRow = new CrossExchangeProductRow[count];
        }
        // Row 0 is the fixed "USDD" row with Buy "1", so row 0 of the table shows each column's
        // Buy value unchanged.
        productRow[0] = new CrossExchangeProductRow();
        productRow[0].idCode = "USDD";
        productRow[0].name = messageProperties.getProperty("USDD", "");
        productRow[0].Buy = "1";
        productRow[0].crossBuy = "1.00";
        productRow[0].rangeColor = Color.WHITE;
        productRow[0].RowSelectedBGColor = SELECTED_BACKGROUND_COLOR;
        productRow[0].ColSelectedBGColor = SELECTED_BACKGROUND_COLOR;
        productRow[0].BGColor = SELECTED_BACKGROUND_COLOR;

        // itemData index i goes to row i + 1, because row 0 is "USDD"; with three items count is 4
        // and rows 1 to 3 hold the items.
        for (columnID = 0; columnID < count - 1; columnID++) {
            productRow[columnID + 1] = new CrossExchangeProductRow();
            productRow[columnID + 1].idCode = itemData.get(columnID).code;
            productRow[columnID + 1].Buy = itemData.get(columnID).deal;
            productRow[columnID + 1].name = itemData.get(columnID).name;
            productRow[columnID + 1].rangeColor = Color.WHITE;
            productRow[columnID + 1].RowSelectedBGColor = SELECTED_BACKGROUND_COLOR;
            productRow[columnID + 1].ColSelectedBGColor = SELECTED_BACKGROUND_COLOR;
            productRow[columnID + 1].BGColor = SELECTED_BACKGROUND_COLOR;

            // The deal string is parsed as a BigDecimal; a non-numeric deal throws
            // NumberFormatException and a deal of zero makes the division below throw
            // ArithmeticException.
            dealValue = new BigDecimal(productRow[columnID + 1].Buy);
            one = new BigDecimal("1");
            // For these four codes the deal itself is crossBuy and its inverse is Buy; for every
            // other code it is the reverse.
            if (itemData.get(columnID).code.equals("XEUD") || itemData.get(columnID).code.equals("GBPD") || itemData.get(columnID).code.equals("AUDD") || itemData.get(columnID).code.equals("NZDD")) {
                productRow[columnID + 1].crossBuy = itemData.get(columnID).deal;
                // The inverse is floored to 10 decimals; a deal of "4" gives "0.2500000000".
                productRow[columnID + 1].Buy = one.divide(dealValue, 10, BigDecimal.ROUND_FLOOR).toPlainString();

            } else {
                productRow[columnID + 1].crossBuy = one.divide(dealValue, 10, BigDecimal.ROUND_FLOOR).toPlainString();
                productRow[columnID + 1].Buy = itemData.get(columnID).deal;
            }
        }

        // The matrix is rebuilt empty, so every cell is filled without animation on its first
        // computation, because a null cell never counts as a change.
        contentValues = new String[count][count];

        // Row-major fill of all count × count cells; with count 4 this makes 16 calls.
        for (int row = 0; row < count; row++) {
            for (int col = 0; col < count; col++) {
                dataStringhandle(productRow, row, col);
            }
        }
    }

    /**
     * Adds current Scroller to every row and performs overscroller check
     */
    private void initScroller() {
        // The scroller is shared with every row's FinanceDataLayout through getGroupView, so one
        // fling moves the header and all rows.
        if (scrollerCompat == null) {
            scrollerCompat = ScrollerCompat.create(activity);
        }
        titleRightContent.setScroller(scrollerCompat);
        titleRightContent.setIsCrossExchange(true);
        titleRightContent.setHeight();

        // The header is widened to hold count column widths; with count 8 and a column width of
        // 270 it is 2160 pixels wide.
        titleRightContent.getLayoutParams().width = mColumnWidth * count;

        // The adapter is created here, but it is attached only when the SET_ADTAPTER message is
        // handled.
        dataAdapter = new CustomAdapter();

        // Touch callbacks of the list drive the horizontal scroll of the header and of each
        // visible row, and detect taps on single cells.
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

            @Override
            public void onTouchUp(float X, float Y) {
                // Movement beyond the scaled threshold on either axis means a slide, so no cell is
                // selected.
                if (Math.abs(dX - X) > UICalculator.getRatioWidth(activity, THRESHOLD) || Math.abs(dY - Y) > UICalculator.getRatioWidth(activity, THRESHOLD)) {
                    return;
                } else {
                    // whichRowSelected is set by the row view's touch listener, which runs before
                    // this callback for the same touch.
                    if (whichRowSelected >= 0) {
                        resetSelectedFlag();
                        resetTopTitleBackground();
                        resetSingleCol();
                        productRow[whichRowSelected].isRowAndColSelected = true;
                        // Converts the screen X into a position within the scrolled data content
                        // by adding the scroll offset and removing the name column; X 500,
                        // scrollXPos 540 and column width 270 give 770.
                        productRow[whichRowSelected].dX = X + scrollXPos - mColumnWidth;
                        handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);
                    }
                }
            }

            @Override
            public void onTouchDown(float X, float Y) {
                // The touch-down point is kept so onTouchUp can tell a tap from a slide.
                dX = X;
                dY = Y;
                // Stopping a running fling makes a touch freeze the table where it is, and the
                // invalidates redraw the header and rows at that position.
                scrollerCompat.abortAnimation();
                titleRightContent.invalidate();
                // Only views that contain the data layout are touched; findViewById returning null
                // skips any other child.
                for (int i = 0; i < expandableListView.getChildCount(); i++) {
                    if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).invalidate();
                    }
                }
            }

            @Override
            public void onSliding(int X) {

                // Left edge: if the header is already at or before 0 and the slide moves further
                // toward the start, the header and all rows are pinned to 0.
                if (titleRightContent.getScrollX() <= 0 && X < 0) {
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
                            ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).scrollTo(0, 0);
                        }
                    }
                    titleRightContent.scrollTo(0, 0);
                    scrollXPos = 0;
                } else if (titleRightContent.getScrollX() > scrollerMaxColumn * mColumnWidth && X > 0) {

                    // Right edge: past scrollerMaxColumn column widths while still moving toward
                    // the end, everything is pinned to that maximum; with count 8 and width 270
                    // the maximum is 1350.
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
                            ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).scrollTo(scrollerMaxColumn * mColumnWidth, 0);
                        }
                    }
                    titleRightContent.scrollTo(scrollerMaxColumn * mColumnWidth, 0);
                    scrollXPos = scrollerMaxColumn * mColumnWidth;
                } else {
                    // Otherwise the header and every visible row scroll by the same delta, and
                    // scrollXPos follows, so rows bound later start at the same offset.
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
                            ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).scrollBy(X, 0);
                        }
                    }
                    titleRightContent.scrollBy(X, 0);
                    scrollXPos = scrollXPos + X;
                }
            }

            @Override
            public void onRefreshing(int Y, String mesg) {
            }

            @Override
            public void onPulling(int Y, String mesg) {
            }

            @Override
            public void onFling(int x, int y, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // The fling starts from the header's current scroll, and its maximum X is replaced
                // by scrollerMaxColumn column widths, so a fling cannot pass the last columns.
                scrollerCompat.fling(titleRightContent.getScrollX(), y, velocityX, velocityY, minX, scrollerMaxColumn * mColumnWidth, minY, maxY, overX, overY);
                titleRightContent.invalidate();
                for (int i = 0; i < expandableListView.getChildCount(); i++) {
                    if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data) != null) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.list_item_cross_exchange_column_data).invalidate();
                    }
                }
                // scrollXPos is set to the fling's end point at once, so rows bound while the
                // fling is running are placed at its target.
                scrollXPos = scrollerCompat.getFinalX();
            }

            @Override
            public void onOpenLeftMenu() {
            }

            @Override
            public void onCloseLeftMenu() {
            }

            @Override
            public void onCloseHeader() {
            }
        });

        /*
         * No indicator icon on list
         * */
        expandableListView.setGroupIndicator(null);
        // An opaque black cache colour hint is given to the list.
        expandableListView.setCacheColorHint(0xFF000000);
        expandableListView.setOnGroupExpandListener(null);
        // Attaching the adapter through the handler runs it after this method returns, and the
        // same message also dismisses the progress dialog.
        handler.sendEmptyMessage(SET_ADTAPTER);
    }

    /**
     * Clears the row, column and cell selection flags of all rows
     */
    private void resetSelectedFlag() {
        int row = 0;
        // Clears all three selection kinds in every row, so row, column and cell selection exclude
        // one another.
        for (row = 0; row < productRow.length; row++) {
            productRow[row].isRowSelected = false;
            productRow[row].isColSelected = false;
            productRow[row].isRowAndColSelected = false;
        }
    }

    /**
     * Clears the selected cell position of all rows
     */
    private void resetSingleCol() {
        int i = 0;
        for (i = 0; i < count; i++) {
            // -1 marks no selected cell; onTouchUp stores a position of zero or more for the
            // tapped row.
            productRow[i].dX = -1;
        }
    }

    /**
     * Resets the header cell backgrounds and the selected column of all rows
     */
    private void resetTopTitleBackground() {
        int i = 0;
        for (i = 0; i < count; i++) {
            // Every header cell is looked up by its "topTitle_" tag, so this must run only after
            // createColumn has added them.
            titleRightContent.findViewWithTag("topTitle_" + i).setBackgroundColor(Color.BLACK);
            productRow[i].colSelectedIndex = -1;
        }
    }

    /**
     * Gets id for the row that needs to be updated and populates it with its respective values.
     * For XEUD, GBPD, AUDD and NZDD the deal is the cross rate and its inverse the buy value;
     * for the others the inverse of the deal is the cross rate. Then the row and column
     * of the item are recalculated.
     *
     * @param rowID update row by it's id
     */
    private void updateProductRow(int rowID) {
        // Both arrays are built in onCreate, so this guard only matters if an update arrives
        // before that.
        if (productRow == null || contentValues == null) {
            return;
        }
        // rowID is an itemData index and the table row is rowID + 1; a push for item 1 updates
        // productRow[2].
        productRow[rowID + 1].idCode = itemData.get(rowID).code;
        productRow[rowID + 1].Buy = itemData.get(rowID).deal;
        productRow[rowID + 1].name = itemData.get(rowID).name;
        productRow[rowID + 1].rangeColor = Color.WHITE;
        // The push time keeps the underline animating for UNDER_LINE_ANIMATION_TIME even when the
        // recomputed cells are unchanged.
        productRow[rowID + 1].lastPushTime = System.currentTimeMillis();

        // Same inversion rule as in createProductRow, so pushed rows and initial rows use the same
        // Buy and crossBuy convention.
        BigDecimal dealValue = new BigDecimal(productRow[rowID + 1].Buy);
        BigDecimal one = new BigDecimal("1");

        if (itemData.get(rowID).code.equals("XEUD") || itemData.get(rowID).code.equals("GBPD") || itemData.get(rowID).code.equals("AUDD") || itemData.get(rowID).code.equals("NZDD")) {
            productRow[rowID + 1].crossBuy = itemData.get(rowID).deal;
            productRow[rowID + 1].Buy = one.divide(dealValue, 10, BigDecimal.ROUND_FLOOR).toPlainString();
        } else {
            productRow[rowID + 1].crossBuy = one.divide(dealValue, 10, BigDecimal.ROUND_FLOOR).toPlainString();
            productRow[rowID + 1].Buy = itemData.get(rowID).deal;
        }

        // The changed row's own cells are recomputed first, and they may start its underline
        // animation.
        for (int col = 0; col < count; col++) {
            dataStringhandle(productRow, rowID + 1, col);
        }

        // Then the same currency's column is recomputed in every row without animation, since each
        // of those cells depends on this row's Buy.
        for (int row = 0; row < count; row++) {
            dataStringhandle(productRow, row, rowID + 1, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float width = UICalculator.getWidth(activity);
        float height = UICalculator.getHeight(activity);

        int i = 0;

        /*
         * Compute row and data layout sizes for this screen
         * */
        FinanceRowLayout.calcSize(activity, width, height);
        FinanceDataLayout.calcSize(activity, width, height);

        // Both property sets are read before createProductRow, which looks up the "USDD" label in
        // messageProperties.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        if (savedInstanceState == null) {
            /*
             * Initial setup
             * */
            itemData = new ArrayList<STKItem>();
            ArrayList<String> allItem;
            allItem = new ArrayList<String>();

            ArrayList<STKItem> tempItemData;
            mPosition = new Bundle();
            mName = new Bundle();
            // Without an "ItemSet" argument the table has only the "USDD" row and column.
            if (arguments.containsKey("ItemSet")) {

                tempItemData = arguments.getParcelableArrayList("ItemSet");
            } else {
                tempItemData = new ArrayList<STKItem>();
            }

            for (i = 0; i < tempItemData.size(); i++) {
                // Codes "XAUD" and "XAGD" and items carrying an error are left out, so they get
                // neither a row nor a column.
                if (!tempItemData.get(i).code.equals("XAUD") && !tempItemData.get(i).code.equals("XAGD") && tempItemData.get(i).error == null) {
                    itemData.add(tempItemData.get(i));
                    mName.putString(tempItemData.get(i).code, tempItemData.get(i).name);
                }
            }

            // One extra row and column for "USDD"; five kept items give a count of 6.
            count = itemData.size() + 1;
        } else {
            // On restore the already filtered list and maps are reused, so the filter is not
            // applied again.
            itemData = savedInstanceState.getParcelableArrayList("ItemSet");

            mPosition = savedInstanceState.getBundle("mPosition");
            mName = savedInstanceState.getBundle("mName");
            count = savedInstanceState.getInt("count");

        }

        // Scrolling stops when the last three columns are in view; count 6 allows a scroll of
        // three column widths, and fewer than three currencies make this negative.
        scrollerMaxColumn = count - 3;

        // each column is a quarter of the screen width
        mColumnWidth = (int) (UICalculator.getWidth(activity) / 4);

        // Column codes in table order: "USDD" first, then the item codes in itemData order,
        // matching productRow.
        mColumnID = new String[count];
        mColumnID[0] = "USDD";
        /*
         * Column 0 is USD, the others follow the item codes
         * */
        for (i = 0; i < count - 1; i++) {

            mColumnID[i + 1] = itemData.get(i).code;
        }

        // Row and header height are scaled from a ratio of 48, like the other ratio sizes here.
        COLUMN_HEIGHT = (int) UICalculator.getRatioWidth(activity, 48);

        TITLE_NEME_COLOR = SkinUtility.getColor(SkinKey.A16);
        // The table data is built here, before any view exists; titleRightContent is still null,
        // so dataStringhandle skips the underline lookup.
        createProductRow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View actionBarView = null;
        View backView = null;

        // show the custom action bar view
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        /*
         * showMode 3 uses the v3 action bar layout
         * */
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {

            // Multi-window mode uses a tagged action bar layout whose right button is hidden; the
            // other layout shows a right button that also pops the back stack.
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);

            backView = actionBarView.findViewWithTag("BtnLeft");
            ((Button) backView).setText(messageProperties.getProperty("BACK", "返回"));
            actionBarView.findViewWithTag("BtnRight").setVisibility(View.GONE);

            ((TextView) actionBarView.findViewWithTag("Text")).setText(arguments.getString("FunctionName"));
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            backView = actionBarView.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) backView).setText(messageProperties.getProperty("BACK", "返回"));

            View rightView = actionBarView.findViewById(R.id.actionbar_right);
            rightView.setVisibility(View.VISIBLE);
            ((DratetoActionBarButton) rightView).setText(messageProperties.getProperty("CROSS_EXCHANGE_RIGHT"));
            rightView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            DratetoTextView textView = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
            textView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            textView.setGravity(Gravity.CENTER);
            textView.setText(arguments.getString("FunctionName"));
        }

        // Back deregisters the pushes and drops queued handler messages before popping, so no row
        // update runs against a view being torn down.
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PublishTelegram.getInstance().deregister("P");
                handler.removeCallbacksAndMessages(null);
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    getFragmentManager().popBackStack();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // The custom view replaces the action bar content on every onCreateView.
        actionBar().setCustomView(actionBarView);

        // The views are found before initScroller and createColumn, because both use
        // titleRightContent.
        rootLayout = inflater.inflate(R.layout.fragment_cross_exchange, container, false);
        FinanceRowLayout mainTitle = (FinanceRowLayout) rootLayout.findViewById(R.id.cross_exchange_main_title);
        mainTitle.setHeight();
        titleRightContent = (FinanceDataLayout) rootLayout.findViewById(R.id.cross_exchange_title_column_data);
        expandableListView = (FinanceListExpanableListView) rootLayout.findViewById(R.id.cross_exchange_expanablelistview);
        // initScroller must come first: it creates the shared scroller and the adapter before the
        // header is filled and the list is bound.
        initScroller();
        // Header cells are added after the scroller is set, and before the first row is bound,
        // since selection resets look them up by tag.
        createColumn();

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Deregistration and observer removal stop further pushes, and clearing the handler drops
        // updates already queued for the destroyed views.
        PublishTelegram.getInstance().deregister("P");
        NetworkManager.getInstance().removeObserver(callbackPush);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key takes the same cleanup as the action bar back button, but it leaves
                // through the activity instead of popping directly.
                PublishTelegram.getInstance().deregister("P");
                handler.removeCallbacksAndMessages(null);
                activity.onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes are registered on every resume, and onDestroyView removes them again.
        addPushObserver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the inputs are saved; productRow and contentValues are rebuilt from them in
        // onCreate.
        outState.putParcelableArrayList("ItemSet", itemData);
        outState.putBundle("mPosition", mPosition);
        outState.putBundle("mName", mName);
        outState.putInt("count", count);
    }

    /**
     * Recalculates one table cell and animates the row's underline if it changed
     *
     * @param productRow
     */
    private void dataStringhandle(CrossExchangeProductRow[] productRow, int row, int col) {
        // Calls the four-argument form with animation on; this is used when a row's own cells are
        // recomputed.
        dataStringhandle(productRow, row, col, true);
    }

    /**
     * Computes one cell of contentValues and marks the row as updated when the cell's text
     * changes, provided showAnim is set.
     */
    private void dataStringhandle(CrossExchangeProductRow[] productRow, int row, int col, boolean showAnim) {
        String cellText = null;
        BigDecimal temp_BigDecimal_1 = null;
        BigDecimal temp_BigDecimal_2 = null;
        // isUpdate is cleared on every call, so after a loop over a row it reflects only the last
        // cell computed.
        productRow[row].isUpdate = false;

        // A currency against itself is always shown as "1.00".
        if (row == col) {
            contentValues[row][col] = "1.00";
        } else if (row == 0) {
            // Row 0 ("USDD") shows each column's Buy unchanged; a change counts as an update only
            // when the cell already held a value.
            if (contentValues[row][col] != null && !contentValues[row][col].equals(productRow[col].Buy)) {
                if (showAnim) {
                    productRow[row].isUpdate = true;
                }
                contentValues[row][col] = productRow[col].Buy;
            } else {
                if (contentValues[row][col] == null) {
                    contentValues[row][col] = productRow[col].Buy;
                }
            }
        } else if (row == 0) {
            contentValues[row][col] = "--";
        } else if (row != 0) {
            // Other cells are the column's Buy times the row's crossBuy; with crossBuy
            // 0.2500000000 and Buy "8" the product is 2.0000000000.
            temp_BigDecimal_1 = new BigDecimal(productRow[col].Buy);
            temp_BigDecimal_2 = new BigDecimal(productRow[row].crossBuy);
            temp_BigDecimal_1 = temp_BigDecimal_1.multiply(temp_BigDecimal_2);
            cellText = temp_BigDecimal_1.toString();
            // The text is trimmed: a trailing point is dropped, scientific notation becomes
            // "≒0.0001", and longer text is cut to 6 characters, so 2.0000000000 becomes "2.0000".
            if (cellText.endsWith(".")) {
                cellText = cellText.substring(0, cellText.length() - 1);
            } else if (cellText.indexOf("E") > -1) {
                cellText = "≒0.0001";
            } else if (cellText.length() > 6) {
                cellText = cellText.substring(0, 6);
            }

            // A cell that changes counts as an update only when it already held a value, so the
            // first fill never animates.
            if (contentValues[row][col] != null && !contentValues[row][col].equals(cellText)) {
                if (showAnim) {
                    productRow[row].isUpdate = true;
                }
                contentValues[row][col] = cellText;
            } else {
                if (contentValues[row][col] == null) {
                    contentValues[row][col] = cellText;
                }
            }

        }
        // The underline lookup needs the header to exist, and it is skipped when called with
        // animation off.
        if (titleRightContent != null && showAnim) {
            // Row r animates the header underline of column r, the same currency, through the tag
            // set in createColumn.
            View line = titleRightContent.findViewWithTag("line_" + row + "_" + mColumnID[row]);
            // Animation runs for a changed cell, or for a row pushed less than
            // UNDER_LINE_ANIMATION_TIME ago.
            if (productRow[row].isUpdate || System.currentTimeMillis() - productRow[row].lastPushTime < UNDER_LINE_ANIMATION_TIME) {
                FinanceListUtility.doUnderLineAnimation(productRow[row], line, UNDER_LINE_ANIMATION_TIME);
            }
        }

    }

    /**
     * Adapter that inflates one table row per product and fills its cells
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Rows never expand: every group has zero children, so the child methods return
            // placeholders.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // One group per productRow entry, count in all, including the "USDD" row.
            return productRow == null ? 0 : productRow.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = null;
            ViewDataHolder viewDataHolder = null;
            TextView nameTextView = null;
            View nameLineView = null;
            FinanceDataLayout financeDataLayout = null;
            CrossExchangeTextView dataTextview = null;
            // New row views get their layout sizes, shared scroller and holder once; recycled
            // views only have the per-position data below rebound.
            if (convertView == null) {
                viewDataHolder = new ViewDataHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.list_item_cross_exchange, parent, false);

                view.setBackgroundResource(R.drawable.item_list_cross_exchange);
                FinanceRowLayout main_title = (FinanceRowLayout) view.findViewById(R.id.list_item_cross_exchange_main_title);

                main_title.setIsTitle(false);
                main_title.setHeight();
                financeDataLayout = (FinanceDataLayout) view.findViewById(R.id.list_item_cross_exchange_column_data);
                // Each row's data layout shares the fragment's scroller, so one fling moves every
                // row and the header together.
                financeDataLayout.setScroller(scrollerCompat);
                financeDataLayout.setHeight();

                viewDataHolder.nameTextView = (TextView) view.findViewById(R.id.list_item_cross_exchange_column_name);
                nameTextView = viewDataHolder.nameTextView;
                nameTextView.setGravity(Gravity.CENTER);
                nameTextView.getLayoutParams().height = COLUMN_HEIGHT;
                nameTextView.getLayoutParams().width = mColumnWidth;
                viewDataHolder.nameLineView = view.findViewById(R.id.list_item_cross_exchange_column_name_line);
                nameLineView = viewDataHolder.nameLineView;
                nameLineView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 3);
                nameLineView.getLayoutParams().width = mColumnWidth - 10;
                nameLineView.setBackgroundColor(UNDER_LINE_BACKGROUND);
                nameLineView.setVisibility(View.GONE);

                viewDataHolder.dataTextView = (CrossExchangeTextView) view.findViewById(R.id.list_item_cross_exchange_right_data_textview);
                viewDataHolder.dataTextView.setGravity(Gravity.RIGHT);
                dataTextview = viewDataHolder.dataTextView;

                // The row's cell texts and row state go to CrossExchangeTextView, which draws the
                // cells; they are set again below on every bind.
                dataTextview.setContentValues(contentValues[groupPosition]);
                dataTextview.setProductRow(productRow[groupPosition]);
                dataTextview.setProductCount(count);

                financeDataLayout = (FinanceDataLayout) view.findViewById(R.id.list_item_cross_exchange_column_data);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) financeDataLayout.getLayoutParams();
                // The row's data area is count column widths wide, matching the header width set
                // in initScroller.
                params.width = mColumnWidth * (count);
                financeDataLayout.setLayoutParams(params);
                dataTextview.setLayoutParams(params);

                // The row is as wide as the screen and COLUMN_HEIGHT tall, and its data area
                // scrolls inside it.
                AbsListView.LayoutParams absParams = new AbsListView.LayoutParams((int) UICalculator.getWidth(activity), COLUMN_HEIGHT);
                view.setLayoutParams(absParams);
                view.setTag(viewDataHolder);
            } else {
                viewDataHolder = (ViewDataHolder) convertView.getTag();
                view = convertView;
            }
            // The view id is the group position, so the touch listener can report which row was
            // touched, even for recycled views.
            view.setId(groupPosition);
            // The tags are reset on every bind, because a recycled view may move to a different
            // row.
            viewDataHolder.nameTextView.setTag("row_" + groupPosition + "_" + mColumnID[groupPosition]);
            viewDataHolder.nameLineView.setTag("line_" + groupPosition + "_" + mColumnID[groupPosition]);
            viewDataHolder.dataTextView.setTag("expandableListView" + groupPosition);

            // Tapping the name cell selects the whole row after clearing all other selections.
            viewDataHolder.nameTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetSelectedFlag();
                    resetTopTitleBackground();
                    resetSingleCol();
                    productRow[groupPosition].isRowSelected = true;
                    handler.sendEmptyMessage(HANDLER_DRAW_SELECTED);
                }
            });

            // Records the touched row before the list's onTouchUp, which uses it for single-cell
            // selection; returning false leaves the touch to the list.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // Recorded on every touch, including slides, but onTouchUp only uses it when
                    // the movement stayed within the tap threshold.
                    whichRowSelected = arg0.getId();
                    return false;
                }
            });

            // A recycled view is reset to black first, so only the selected row keeps the
            // highlight colour.
            viewDataHolder.nameTextView.setBackgroundColor(Color.BLACK);
            if (productRow[groupPosition].isRowSelected) {
                viewDataHolder.nameTextView.setBackgroundColor(SELECTED_BACKGROUND_COLOR);
            }

            UICalculator.setAutoText(viewDataHolder.nameTextView, productRow[groupPosition].name, mColumnWidth, UICalculator.getRatioWidth(activity, 18), TITLE_NEME_COLOR);

            // A stale underline animation from the row this view showed before is cleared before a
            // new one may start.
            if (viewDataHolder.nameLineView != null && viewDataHolder.nameLineView.getAnimation() != null) {
                viewDataHolder.nameLineView.clearAnimation();
            }
            // Same rule as in dataStringhandle: a changed row or a recent push restarts the
            // underline animation when the row is bound.
            if (productRow[groupPosition].isUpdate || System.currentTimeMillis() - productRow[groupPosition].lastPushTime < UNDER_LINE_ANIMATION_TIME) {
                FinanceListUtility.doUnderLineAnimation(productRow[groupPosition], viewDataHolder.nameLineView, UNDER_LINE_ANIMATION_TIME);
            }

            viewDataHolder.dataTextView.setContentValues(contentValues[groupPosition]);
            viewDataHolder.dataTextView.setProductRow(productRow[groupPosition]);

            // isColSelected is derived here from colSelectedIndex, which the header click sets in
            // every row.
            if (productRow[groupPosition].colSelectedIndex != -1) {
                productRow[groupPosition].isColSelected = true;
            } else {
                productRow[groupPosition].isColSelected = false;
            }

            viewDataHolder.dataTextView.invalidate();
            // New or recycled rows jump to the shared offset; when scrollXPos is 0 the scroller's
            // current X is used.
            if (scrollXPos != 0) {
                ((FinanceDataLayout) view.findViewById(R.id.list_item_cross_exchange_column_data)).scrollTo(scrollXPos, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(R.id.list_item_cross_exchange_column_data)).scrollTo(scrollerCompat.getCurrX(), 0);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not stable, so the list does not rely on group ids when the data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the three views of a row that are rebound on each getGroupView call, saved in the row
     * view's tag so they are not looked up again.
     */
    private class ViewDataHolder {
        public TextView nameTextView;
        public CrossExchangeTextView dataTextView;
        public View nameLineView;

        public ViewDataHolder() {
        }
    }

}
