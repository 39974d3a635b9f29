/*
 * Backs a list of price rows for a speed-order screen, turning each Price in a privately copied
 * list into a row with bid and ask counts, best-five volumes, high and low marks, dividers and a
 * coloured price cell. getView inflates or reuses a row, resets it through resetViewState, and
 * then draws it from the Price at that position. DrawDividerColor looks at the next row to choose
 * the colour of the line under the current one. Taps on a visible row become OnOrderListener
 * calls: onOrder through OrderClickListener, or onDelete through MyDeleteClickListener.
 * MyOrderTouchListener turns press, move and release on a row's outer edges into an onOrder call,
 * handling the events on the main looper through TouchHandler.
 */
package com.drateto.trade.speedorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.model.PreferenceObject;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.PriceQuotationDisplayMode;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.util.LinkedList;
import java.util.List;

public class SpeedOrderPriceAdapter extends BaseAdapter {
    public static final int BID_ADD    = 1;
    public static final int BID_DELETE = 2;
    public static final int ASK_ADD    = 3;
    public static final int ASK_DELETE = 4;

    private List<Price>            mPriceList;
    private OnOrderListener        mOnOrderListener;
    private Context                mContext;
    private STKItem                mSTKItem;
    private LayoutInflater         inflater;
    PreferenceObject preferences;
    final Resources resources;

    /**
     * Click handler for a row's bid or ask area; asks the listener to delete orders at this price.
     * Type 2 (BID_DELETE) reads the bid volume, and any other type reads the ask volume.
     */
    class MyDeleteClickListener implements View.OnClickListener {
        private Context context;
        private View    view;
        private Price   price;
        private int     type;

        public MyDeleteClickListener(Context context, View view, Price price, int t) {
            this.context = context;
            this.view = view;
            this.price = price;
            this.type = t;
        }

        /**
         * With zero volume on the chosen side it shows a toast naming the price and side, and
         * makes no call. Rows whose price is not visible are ignored as well.
         */
        @Override
        public void onClick(View v) {
            int vol;
            if (this.type == 2) {
                vol = this.price.getBidVol();
            } else {
                vol = this.price.getAskVol();
            }

            if (vol == 0) {
                String action = "委賣";
                if (this.type == 2) {
                    action = "委買";
                }
                ToastUtility.showMessage(this.context, "價格：" + this.price.display + "  買賣別：" + action + "  目前沒有可刪除的委託資料!");
                return;
            }

            if (!this.price.isVisible()) {
                return;
            }

            if (mOnOrderListener != null) {
                mOnOrderListener.onDelete(mSTKItem, this.price, this.type);
            }
        }
    }

    /**
     * setItems runs first, so the list is copied before anything else is set. A null stkItem
     * leaves mSTKItem unset until setSTKItem is called.
     */
    public SpeedOrderPriceAdapter(Context context, List<Price> priceList, STKItem stkItem, PreferenceObject pref) {
        this.mContext = context;
        setItems(priceList);

        if (stkItem != null) {
            this.mSTKItem = stkItem;
        }

        this.resources = mContext.getResources();
        this.preferences = pref;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's child views in the row's tag, so a reused row skips findViewById for them.
     */
    static class ViewHolder {
        private TextView bidCounts;
        private TextView hiMark;
        private TextView lowMark;
        private TextView volume;
        private DratetoTextView price;
        private TextView askCounts;
        private TextView best5BuyVolume;
        private TextView best5SellVolume;
        private View topLine;
        private View bottomLine;
    }

    /**
     * Position 0 gets a top line only when it is the high price, and always a plain bottom line.
     * Any other row colours its bottom line from the row below: a high-price row below gives the
     * high colour, and a baseline row below gives the reference colour. Failing both, a low price
     * on this row gives the low colour, else the plain divider colour. On the last row
     * getItem(position + 1) returns null, so only this row's own low flag counts.
     */
    private void DrawDividerColor(ViewHolder holder, int position) {
        Price p = (Price) getItem(position);
        if (position == 0) {
            if (p.isHiPrice()) {
                drawTopDivider(holder, R.color.speedorder_hi_line_color);
            }

            drawBottomDivider(holder, R.color.speedorder_listview_divider_color);
            return;
        }
        Price next = (Price) getItem(position + 1);
        if ((next != null) && (next.isHiPrice() || next.isBaselinePrice)) {
            if (next.isHiPrice()) {
                drawBottomDivider(holder, R.color.speedorder_hi_line_color);
            } else if (next.isBaselinePrice) {
                drawBottomDivider(holder, R.color.speedorder_reference_line_color);
            }
        } else if (p.isLowPrice()) {
            drawBottomDivider(holder, R.color.speedorder_low_line_color);
        } else {
            drawBottomDivider(holder, R.color.speedorder_listview_divider_color);
        }
    }

    private void drawBottomDivider(ViewHolder holder, int colorId) {
        holder.bottomLine.setVisibility(View.VISIBLE);
        holder.bottomLine.setBackgroundColor(resources.getColor(colorId));
    }

    private void drawTopDivider(ViewHolder holder, int colorId) {
        holder.topLine.setVisibility(View.VISIBLE);
        holder.topLine.setBackgroundColor(resources.getColor(colorId));
    }

    /**
     * Rows are reused, so every mark, text and divider from the last price shown must be cleared.
     * Without this a reused row would keep an old high mark or coloured line.
     */
    private void resetViewState(ViewHolder holder) {
        holder.price.setVisibility(View.VISIBLE);
        holder.bidCounts.setVisibility(View.VISIBLE);
        holder.volume.setVisibility(View.VISIBLE);
        holder.askCounts.setVisibility(View.VISIBLE);
        holder.best5BuyVolume.setVisibility(View.VISIBLE);
        holder.best5SellVolume.setVisibility(View.VISIBLE);

        holder.bidCounts.setText("");
        holder.hiMark.setVisibility(View.INVISIBLE);
        holder.lowMark.setVisibility(View.INVISIBLE);
        holder.volume.setText("");
        holder.askCounts.setText("");
        holder.best5BuyVolume.setText("");
        holder.best5SellVolume.setText("");

        holder.topLine.setVisibility(View.GONE);
        holder.bottomLine.setVisibility(View.GONE);
    }

    public int getCount() {
        return this.mPriceList == null ? 0 : this.mPriceList.size();
    }

    /**
     * Returns null for a null list or a position at or past the end. DrawDividerColor relies on
     * this null when it asks for the row after the last one.
     */
    public Object getItem(int arg0) {
        if (this.mPriceList == null) {
            return null;
        }
        if (arg0>=this.mPriceList.size())
            return null;

        return this.mPriceList.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * New rows are built and sized once. Every row, new or reused, is then reset and filled from
     * the Price at this position. Rows whose Price is null or not visible are blanked and lose
     * their click listeners.
     */
    @Override
    public View getView(int position, View newView, ViewGroup parent) {
        ViewHolder holder;

        if (newView == null) {
            newView = inflater.inflate(R.layout.speedorder_list_item, null);

            holder = new ViewHolder();
            holder.bidCounts = ((TextView) newView.findViewById(R.id.speedorder_listitem_buy_delegate_and_deal_count));
            holder.hiMark = ((TextView) newView.findViewById(R.id.speedorder_listitem_deal_price_hight_label));
            holder.lowMark = ((TextView) newView.findViewById(R.id.speedorder_listitem_deal_price_low_label));
            holder.volume = ((TextView) newView.findViewById(R.id.speedorder_listitem_deal_price_single_volume));
            holder.price = ((DratetoTextView) newView.findViewById(R.id.speedorder_listitem_deal_price));

            // One size scaled to the screen width, 16 units, is shared by the price text and both
            // best-five volume columns. The volume columns take it in raw pixels.
            float textSize = UICalculator.getRatioWidth(mContext, 16);
            holder.price.setStkItemKey("SIMPLE_PRICE_TEXT");
            holder.price.setTextSize(textSize);
            holder.price.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) holder.price.getLayoutParams();
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            holder.askCounts = ((TextView) newView.findViewById(R.id.speedorder_listitem_sell_delegate_and_deal_count));
            holder.best5BuyVolume = ((TextView) newView.findViewById(R.id.speedorder_listitem_bestfive_buy_volume));
            holder.best5SellVolume = ((TextView) newView.findViewById(R.id.speedorder_listitem_bestfive_sell_volume));
            holder.best5BuyVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.best5SellVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.topLine = newView.findViewById(R.id.speedorder_listitem_top_line);
            holder.bottomLine = newView.findViewById(R.id.speedorder_listitem_bottom_line);

            RelativeLayout priceArea = newView.findViewById(R.id.speedorder_list_item_price_area);
            FrameLayout ask_view = newView.findViewById(R.id.speedorder_listitem_ask_view);
            FrameLayout bid_view = newView.findViewById(R.id.speedorder_listitem_bid_view);
            // Column widths come from the parent's measured width at the time the row is inflated.
            // A reused row keeps the widths it got then.
            int w = parent.getMeasuredWidth();

            // Bid/ask columns take 15% each, best-five volume columns 20% each, price gets the rest
            int bid_width = (int) (w * 0.15);
            int vol_width = (int) (w * 0.20);
            // Example: w = 1000 gives bid_width 150 and vol_width 200, so the price area gets 1000
            // - 300 - 400 = 300.
            priceArea.getLayoutParams().width = w - (bid_width * 2) - (vol_width * 2);

            bid_view.getLayoutParams().width = bid_width;
            ask_view.getLayoutParams().width = bid_width;
            holder.best5BuyVolume.getLayoutParams().width = vol_width;
            holder.best5SellVolume.getLayoutParams().width = vol_width;

            newView.setTag(holder);
        } else {
            holder = (ViewHolder) newView.getTag();
        }

        resetViewState(holder);

        holder.bidCounts.setText("");
        holder.askCounts.setText("");

        // A null Price, past the end of the list, skips all drawing. The row is then blanked
        // further down.
        Price price = (Price) getItem(position);
        if (price != null) {
            holder.price.setSTKItem(this.mSTKItem);

            // Market-price rows switch the text view's key to "TEXT". Other rows set it back to
            // the key it was given at inflation, since the view may be reused.
            if (price.isMarketPrice()) {
                holder.price.setStkItemKey("TEXT");
            } else {
                holder.price.setStkItemKey("SIMPLE_PRICE_TEXT");
            }

            holder.price.setText(price.display);

            holder.price.setTextColor(resources.getColor(price.color_2));
            DrawDividerColor(holder, position);
            // The low mark wins when a price is flagged both low and high.
            if (price.isLowPrice()) {
                holder.lowMark.setVisibility(View.VISIBLE);
            } else if (price.isHiPrice()) {
                holder.hiMark.setVisibility(View.VISIBLE);
            }

            View priceArea = newView.findViewById(R.id.speedorder_list_item_price_area);
            // A deal-price row shows its volume and the pressed background, and its limit-up or
            // limit-down colouring is skipped. Any other row sets its background here, because
            // rows are reused.
            if (price.isDealPrice) {
                holder.volume.setText(price.volume);
                priceArea.setBackgroundColor(resources.getColor(R.color.speedorder_price_pressed));
            } else {
                // A limit price gets white text over the limit-up or limit-down background,
                // replacing color_2 set above.
                if (price.isLimitUp() || price.isLimitDown()) {
                    holder.price.setTextColor(Color.WHITE);
                    if (price.isLimitUp()) {
                        priceArea.setBackgroundColor(resources.getColor(R.color.limit_up_bg));
                    } else {
                        priceArea.setBackgroundColor(resources.getColor(R.color.limit_down_bg));
                    }
                } else {
                    priceArea.setBackgroundColor(resources.getColor(R.color.speedorder_price_normal));
                }
            }

            // A best-five price puts bestVolume in the buy or sell column only, as chosen by
            // bestFiveType. The other column stays empty from the reset.
            if (price.isBestFive) {
                if (price.bestFiveType == Price.BestFiveType.BUY) {
                    holder.best5BuyVolume.setText(price.bestVolume);
                } else if (price.bestFiveType == Price.BestFiveType.SELL) {
                    holder.best5SellVolume.setText(price.bestVolume);
                }
            }

            holder.bidCounts.setText("");
            // The text shows when either count is positive. In ShowOrderAndDealInfo mode it reads
            // count(dealCount), e.g. bidCount 5 and bidDealCount 2 give "5(2)". In any other mode
            // it is just the count, so bidCount 0 with bidDealCount 3 shows "0".
            if ((price.bidCount > 0) || (price.bidDealCount > 0)) {
                StringBuffer sb_bid = new StringBuffer();
                if (this.preferences.quotationsDisplayMode == PriceQuotationDisplayMode.ShowOrderAndDealInfo) {
                    sb_bid.append(price.bidCount);
                    sb_bid.append("(");
                    sb_bid.append(price.bidDealCount);
                    sb_bid.append(")");
                } else {
                    sb_bid.append(price.bidCount);
                }
                String bidCounts = sb_bid.toString();
                holder.bidCounts.setText(bidCounts);
            }

            holder.askCounts.setText("");
            // Same format as the bid side, using the ask counts.
            if ((price.askCount > 0) || (price.askDealCount > 0)) {
                StringBuffer sb_ask = new StringBuffer();
                if (this.preferences.quotationsDisplayMode == PriceQuotationDisplayMode.ShowOrderAndDealInfo) {
                    sb_ask.append(price.askCount);
                    sb_ask.append("(");
                    sb_ask.append(price.askDealCount);
                    sb_ask.append(")");
                } else {
                    sb_ask.append(price.askCount);
                }
                String askCounts = sb_ask.toString();
                holder.askCounts.setText(askCounts);
            }
        }

        View ask_view = newView.findViewById(R.id.speedorder_listitem_ask_view);
        View bid_view = newView.findViewById(R.id.speedorder_listitem_bid_view);
        // Fresh listeners hold the current Price. Best-five taps place orders: type 1 (BID_ADD) on
        // the buy column and type 3 (ASK_ADD) on the sell column. The bid and ask areas ask for
        // deletes, with types 2 and 4.
        if ((price != null) && (price.isVisible())) {
            holder.best5BuyVolume.setOnClickListener(new OrderClickListener(this.mSTKItem, price, 1));
            holder.best5SellVolume.setOnClickListener(new OrderClickListener(this.mSTKItem, price, 3));

            bid_view.setOnClickListener(new MyDeleteClickListener(this.mContext, bid_view, price, 2));
            ask_view.setOnClickListener(new MyDeleteClickListener(this.mContext, ask_view, price, 4));
        } else {
            // A missing or hidden price blanks the row and removes every listener. A reused row
            // then cannot fire for the price it showed before.
            holder.price.setVisibility(View.INVISIBLE);
            holder.bidCounts.setVisibility(View.INVISIBLE);
            holder.askCounts.setVisibility(View.INVISIBLE);
            holder.volume.setVisibility(View.INVISIBLE);
            holder.best5BuyVolume.setText("");
            holder.best5SellVolume.setText("");
            holder.hiMark.setVisibility(View.INVISIBLE);
            holder.lowMark.setVisibility(View.INVISIBLE);
            holder.best5BuyVolume.setOnClickListener(null);
            holder.best5SellVolume.setOnClickListener(null);
            bid_view.setOnClickListener(null);
            ask_view.setOnClickListener(null);
        }

        holder.price.invalidate();

        return newView;
    }

    /**
     * Keeps a shallow copy of the list: later adds or removes on the caller's list do not reach
     * the adapter until setItems is called again. The argument must be a LinkedList, or the cast
     * throws ClassCastException; null empties the adapter.
     */
    public void setItems(List<Price> priceList) {
        if (priceList != null) {
            this.mPriceList = ((List) ((LinkedList) priceList).clone());
        } else {
            this.mPriceList = null;
        }
    }

    public void setOnOrderListener(OnOrderListener onOrderListener) {
        this.mOnOrderListener = onOrderListener;
    }

    public void setSTKItem(STKItem stkItem) {
        this.mSTKItem = stkItem;
    }

    /**
     * Click handler that places an order of the given type at this price. It does nothing if the
     * price is not visible or no listener is set.
     */
    class OrderClickListener implements View.OnClickListener {
        STKItem stkItem;
        Price   price;
        int     type;

        public OrderClickListener(STKItem stkItem, Price price, int type) {
            this.stkItem = stkItem;
            this.price = price;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            if (!this.price.isVisible()) {
                return;
            }

            if (mOnOrderListener != null) {
                mOnOrderListener.onOrder(this.stkItem, this.price, this.type);
            }
        }
    }

    /**
     * onOrder receives the BID_ADD/BID_DELETE/ASK_ADD/ASK_DELETE codes from the edge-touch path,
     * and only the add codes from best-five clicks. onDelete receives types 2 and 4.
     */
    public static abstract interface OnOrderListener {
        public abstract boolean onOrder(STKItem stkItem, Price price, int type);

        public abstract boolean onDelete(STKItem stkItem, Price price, int type);
    }

    /**
     * Treats the outer 30% at each end of one side's row area as minus and add buttons. Side 0 is
     * the buy side and side 1 the sell side. A press that starts in an edge and is released
     * without moving past the touch slop becomes one onOrder call.
     */
    class MyOrderTouchListener implements View.OnTouchListener {
        private TouchHandler handler;
        private View         mLeftBackground;
        private View         mRightBackground;
        private Price        mPrice;
        Context              context;
        View                 view;
        int                  side;
        int                  width;
        float                edgeWidth;
        private int          mCurrentDownPosition;

        public MyOrderTouchListener(Context context, View parent, Price price, int type) {
            this.context = context;
            this.view = parent;
            this.width = parent.getWidth();
            this.side = type;
            this.mPrice = price;
            // Each edge is 30% of the width read from the view when this listener is built, e.g.
            // width 300 gives edgeWidth 90.
            this.edgeWidth = ((float) (this.width * 0.3D));
            this.handler = new TouchHandler(context);
            // The two sides order their buttons differently. Buy puts minus on the left and add on
            // the right; sell puts add on the left and minus on the right. getOrderType follows
            // the same mapping.
            if (this.side == 0) {
                this.mLeftBackground = parent.findViewById(R.id.speedorder_listitem_buy_single_minus_background);
                this.mRightBackground = parent.findViewById(R.id.speedorder_listitem_buy_single_add_background);
            } else {
                this.mLeftBackground = parent.findViewById(R.id.speedorder_listitem_sell_single_add_background);
                this.mRightBackground = parent.findViewById(R.id.speedorder_listitem_sell_single_minus_background);
            }
        }

        /**
         * Keeps the low byte, the action code, and drops any pointer index bits.
         */
        private int getMaskedAction(MotionEvent event) {
            return event.getAction() & 0xFF;
        }

        /**
         * Reports whether x lies in either edge. Only on ACTION_DOWN (0) does it record which edge
         * was hit, so a later move cannot switch the side that gets highlighted or submitted. When
         * both edges match, left is recorded.
         */
        private boolean inTouchOrderBound(MotionEvent event) {
            boolean inTouchRegion = false;
            float rawX = event.getX();
            boolean inLeft = isInLeftEdge(rawX);
            boolean inRight = isInRightEdge(rawX);
            if ((inLeft) || (inRight)) {
                inTouchRegion = true;
            }

            if ((event.getActionMasked() == 0) &&
                (inTouchRegion)) {
                this.mCurrentDownPosition = (inLeft ? 0 : 1);
            }

            return inTouchRegion;
        }

        /**
         * The left edge is the span from getLeft() to getLeft() + edgeWidth, endpoints excluded.
         */
        boolean isInLeftEdge(float x) {
            return (x > this.view.getLeft()) && (x < this.view.getLeft() + this.edgeWidth);
        }

        /**
         * The right edge is the last edgeWidth before getRight(), and x must also lie strictly
         * inside the view.
         */
        boolean isInRightEdge(float x) {
            return (x > this.view.getLeft()) && (x < this.view.getRight()) &&
                   (x > this.view.getRight() - this.edgeWidth);
        }

        /**
         * Handles the copied touch events on the main looper. Message what holds the action: 0
         * down, 1 up, 2 move, 3 cancel. mInTouchRegion carries across messages whether the current
         * press still counts as a tap.
         */
        private class TouchHandler extends Handler {
            float        lastX;
            float        lastY;
            private int  mTouchSlot;
            private boolean mInTouchRegion;

            public TouchHandler(Context context) {
                super(context.getMainLooper());
                ViewConfiguration configuration = ViewConfiguration.get(context);
                int touchSlop = configuration.getScaledTouchSlop();
                // Stores the slop squared so it can be compared with a squared distance without a
                // square root.
                this.mTouchSlot = (touchSlop * touchSlop);
            }

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        MotionEvent down = (MotionEvent) msg.obj;
                        this.lastX = down.getX();
                        this.lastY = down.getY();
                        // A press counts only if it starts in an edge. Only then is that edge
                        // highlighted.
                        this.mInTouchRegion = SpeedOrderPriceAdapter.MyOrderTouchListener.this.inTouchOrderBound(down);
                        if (this.mInTouchRegion) {
                            SpeedOrderPriceAdapter.MyOrderTouchListener.this.updateBackground(down, true);
                        }
                        break;
                    case 1:
                        MotionEvent up = (MotionEvent) msg.obj;
                        // Any release restores the background. An order is sent only if the press
                        // stayed a valid tap, and the flag is then cleared for the next press.
                        SpeedOrderPriceAdapter.MyOrderTouchListener.this.updateBackground(up, false);

                        if (this.mInTouchRegion) {
                            SpeedOrderPriceAdapter.MyOrderTouchListener.this.submitOrder();
                            this.mInTouchRegion = false;
                        }

                        break;
                    case 2:
                        MotionEvent move = (MotionEvent) msg.obj;
                        float x = move.getX();
                        float y = move.getY();
                        // Distance is measured from the down point, since lastX and lastY are only
                        // set on down.
                        float xDelta = Math.abs(x - this.lastX);
                        float yDelta = Math.abs(y - this.lastY);

                        if (this.mInTouchRegion) {
                            // Example: slop 8 gives mTouchSlot 64. A move of dx 6 and dy 6 gives
                            // 72, which is over 64, so the press is dropped as a fling.
                            int distance = (int) (xDelta * xDelta + yDelta * yDelta);

                            if (distance > this.mTouchSlot) {
                                Logger.debug("(FLING)");
                                this.mInTouchRegion = false;
                            } else {
                                // Within the slop, the press stays valid only while the finger is
                                // still inside an edge.
                                this.mInTouchRegion = SpeedOrderPriceAdapter.MyOrderTouchListener.this.inTouchOrderBound(move);
                            }
                        }

                        if (!this.mInTouchRegion) {
                            SpeedOrderPriceAdapter.MyOrderTouchListener.this.updateBackground(move, false);
                        }
                        break;
                    // A cancel drops the press and restores the background, so the later up sends
                    // no order.
                    case 3:
                        this.mInTouchRegion = false;
                        SpeedOrderPriceAdapter.MyOrderTouchListener.this.updateBackground((MotionEvent) msg.obj, false);
                }
                ((MotionEvent) msg.obj).recycle();
            }
        }

        /**
         * Highlights the recorded edge only for a down event with isDown set. Any call with isDown
         * false restores the normal background, and other combinations leave it as it is.
         */
        void updateBackground(MotionEvent event, boolean isDown) {
            View target;
            if (this.mCurrentDownPosition == 0) {
                target = this.mLeftBackground;
            } else {
                target = this.mRightBackground;
            }

            if ((getMaskedAction(event) == 0) &&
                (isDown)) {
                target.setBackgroundDrawable(SpeedOrderPriceAdapter.this.resources.getDrawable(R.drawable.speedorder_price_add_delete_icon_pressed));
            } else if (!isDown) {
                target.setBackgroundDrawable(SpeedOrderPriceAdapter.this.resources.getDrawable(R.drawable.speedorder_func_add_delete_bg));
            }
        }

        /**
         * Maps side and recorded edge to an order code. Side 0 gives left 2 (BID_DELETE) and right
         * 1 (BID_ADD); side 1 gives left 3 (ASK_ADD) and right 4 (ASK_DELETE). Any other side
         * gives -1.
         */
        int getOrderType() {
            if (this.side == 0) {
                return this.mCurrentDownPosition == 0 ? 2 : 1;
            }

            if (this.side == 1) {
                return this.mCurrentDownPosition == 0 ? 3 : 4;
            }

            return -1;
        }

        /**
         * A delete is refused with a toast when volume minus dealt volume is zero, e.g. bid volume
         * 5 with 5 dealt. Otherwise the listener's onOrder gets the code, deletes included.
         */
        void submitOrder() {
            int type = getOrderType();
            int count;
            int vol;
            if (type == 2) {
                count = this.mPrice.getBidVol();
                vol = this.mPrice.getBidDealVol();
                if (count - vol == 0) {
                    ToastUtility.showMessage(this.context, "無可供刪單的委託單資訊!");
                    return;
                }
            }

            if (type == 4) {
                count = this.mPrice.getAskVol();
                vol = this.mPrice.getAskDealVol();
                if (count - vol == 0) {
                    ToastUtility.showMessage(this.context, "無可供刪單的委託單資訊!");
                    return;
                }
            }

            if (SpeedOrderPriceAdapter.this.mOnOrderListener != null) {
                SpeedOrderPriceAdapter.this.mOnOrderListener.onOrder(SpeedOrderPriceAdapter.this.mSTKItem, this.mPrice, type);
            }
        }

        /**
         * Each event is copied with MotionEvent.obtain before queueing, because the framework may
         * reuse the original once this returns. handleMessage recycles the copy.
         */
        public boolean onTouch(View view, MotionEvent event) {
            Logger.debug("onTouch(" + event.getAction() + ")");
            boolean consumed = false;
            int action = event.getAction();
            // Down and up are reported as consumed. Move and cancel are queued as well but return
            // false.
            if ((action == 0) || (action == 1)) {
                this.handler.sendMessage(this.handler.obtainMessage(event.getAction(), MotionEvent.obtain(event)));
                consumed = true;
            } else if ((action == 2) || (action == 3)) {
                this.handler.sendMessage(this.handler.obtainMessage(event.getAction(), MotionEvent.obtain(event)));
            }
            return consumed;
        }
    }
}
