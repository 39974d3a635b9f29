/*
 * A bottom-sheet dialog shows tabs of date strings, one scrolling page per tab, and passes a
 * tapped date to a listener. Every touch first goes through Behavior, where a GestureDetector's
 * callbacks move a State machine (down inside or outside, X or Y scroll, fling, item click,
 * dismiss). dispatchTouchEvent then uses that state to decide whether the views receive the event.
 * Dragging or flinging up shrinks the content's top margin from half the visible height to zero,
 * which turns on full-page mode. Drag position, heights and full-page mode live in State's
 * companion object, so every instance of the dialog shares them.
 */
package com.drateto.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.properties.Delegates

/**
 * Every constructor calls initView, so the layout, the tab mediator and behavior all exist before
 * any touch or showDialog call.
 */
class BottomOptionExpiryDateDialog : Dialog {

    /**
     * Receives the tag string of a tapped date row; while it is null, taps on rows do nothing.
     */
    var itemClickListener: OnItemClickListener? = null

    /**
     * Titles, one per tab. pageDateList holds each page's rows at the same index. The adapter
     * shows no pages until both are set, and its count follows the titles.
     */
    private var pageTabTitle: ArrayList<String>? = null
    private var pageDateList: ArrayList<ArrayList<String>>? = null

    private lateinit var behavior: Behavior

    private lateinit var contentView: View
    private lateinit var btnCloseClickArea: View
    private lateinit var tabBar: TabLayout
    private lateinit var tabContent: ViewPager2

    /**
     * Read only by Init. When it is true, the content starts at top margin 0 in full-page mode;
     * otherwise it starts at half the visible height.
     */
    var initFullHeight: Boolean = false

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView(context)
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        initView(context)
    }

    /**
     * The gesture detector runs first, so state already reflects this event when it is routed.
     * Example: a vertical drag that starts inside the content becomes YScrolling. While the sheet
     * is not full page, its moves are consumed here (true is returned), so the page does not
     * scroll while the sheet is pulled up; once it is full page, they reach the views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        behavior.contentViewMotionEventHandler(ev)

        val state = behavior.state
        // ACTION_MASK removes the pointer-index bits, so multi-touch variants compare equal to the
        // plain actions.
        val isUpEvent = ev.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP
        val isDownEvent = ev.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN

        // a down event always reaches the views, whatever the current state
        if (isDownEvent && state != DownInContentView) {
            super.dispatchTouchEvent(ev)
        }

        // Up events return ItemClick, scroll and full-page FlingUp states to Idle, which clears
        // prevY. A null, Idle or Init state returns false without delivering anything except a
        // down.
        return when (state) {
            DownInContentView -> {
                super.dispatchTouchEvent(ev)
            }
            // Touches that start outside the content are swallowed; only their down was delivered
            // above.
            DownOutsideContentView -> {
                if (isUpEvent) {
                    behavior.nextState(Idle)
                }
                true
            }
            ItemClick -> {
                if (isUpEvent) {
                    behavior.nextState(Idle)
                }
                super.dispatchTouchEvent(ev)
            }
            YScrolling -> {
                if (isUpEvent) {
                    behavior.nextState(Idle)
                }
                when (State.isFullPage) {
                    true -> super.dispatchTouchEvent(ev)
                    false -> true
                }
            }
            XScrolling -> {
                if (isUpEvent) {
                    behavior.nextState(Idle)
                }
                super.dispatchTouchEvent(ev)
            }
            // By now onFling has set topMargin to 0 and FlingUp.execute has set isFullPage, so the
            // up leads to Idle. No event of the fling reaches the views.
            FlingUp -> {
                if (State.isFullPage && isUpEvent) {
                    behavior.nextState(Idle)
                }
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * The layout is inflated without a parent, so setContentView assigns contentView's layout
     * params; Behavior.init later casts them to MarginLayoutParams.
     */
    fun initView(context: Context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val inflater = LayoutInflater.from(context)
        contentView = inflater.inflate(R.layout.dialog_bottom_option_expiry_date, null, false)
        setContentView(contentView)

        btnCloseClickArea = contentView.findViewById<View>(R.id.btn_close_click_area)!!
        tabBar = contentView.findViewById<TabLayout>(R.id.tab)!!
        tabBar.tabMode = TabLayout.MODE_SCROLLABLE
        tabContent = contentView.findViewById<ViewPager2>(R.id.tab_content)!!
        tabContent.adapter = TabContentAdapter()

        // The mediator reads pageTabTitle each time it builds the tabs, so titles set later show
        // up once the adapter reports a change.
        TabLayoutMediator(tabBar, tabContent, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.text = pageTabTitle?.get(position)
        }).attach()

        // behavior is created last, and dispatchTouchEvent depends on it.
        behavior = Behavior(context)
    }

    /**
     * Both lists are kept by reference, not copied. Every page is rebound, and the attached
     * mediator rebuilds the tabs from the new titles.
     */
    fun setPageTabTitle(title: ArrayList<String>, list: ArrayList<ArrayList<String>>) {
        pageTabTitle = title
        pageDateList = list
        tabContent.adapter?.notifyDataSetChanged()
    }

    /**
     * Init, which sizes the window and content, runs only while state is null: on the first call
     * and again after DismissDialog clears the state.
     */
    fun showDialog(context: Context) {
        behavior.show(context)
    }

    private inner class TabContentAdapter : RecyclerView.Adapter<TabContentAdapter.ViewHolder>() {

        override fun getItemCount(): Int {
            return if (pageDateList != null && pageTabTitle != null) {
                pageTabTitle!!.size
            } else {
                0
            }
        }

        /**
         * Each bind rebuilds the page from scratch. Removing old rows stops a recycled holder from
         * keeping another tab's dates. The tag holds the string that a click later passes to
         * itemClickListener.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.content.removeAllViews()
            LayoutInflater.from(context)?.run {
                pageDateList?.get(position)?.forEach { item ->
                    val space = inflate(R.layout.dialog_page_item_bottom_option_expiry_date, null, false) as TextView
                    space.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    space.text = item.toString()
                    space.tag = item

                    space.setOnClickListener {
                        if (space.tag != null) {
                            itemClickListener?.itemClick(space.tag as String)
                        }
                    }

                    holder.content.addView(space)
                }
            }
        }

        /**
         * ViewPager2 requires each page to fill it, which is why match_parent params are set on
         * the inflated page.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            LayoutInflater.from(parent.context)?.run {
                val v = inflate(R.layout.dialog_page_bottom_option_expiry_date, parent, false) as ScrollView
                v.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
                ViewHolder(
                    v
                )
            } ?: ViewHolder(
                LinearLayout(parent.context)
            )

        /**
         * content is the LinearLayout inside the page layout that receives the date rows.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val content: LinearLayout = itemView.findViewById<LinearLayout>(R.id.content)!!
        }

    }

    /**
     * Turns raw touches into State transitions through GestureDetector callbacks, and makes the
     * layout changes: dragging the top margin, sizing the window and dismissing. Only nextState
     * changes state, and it runs the new state's execute at once, so Init and DismissDialog chain
     * on to Idle and null within one call.
     */
    inner class Behavior(val context: Context) : GestureDetector.OnGestureListener {

        var gestureDetector = GestureDetectorCompat(context, this)
        var state: State? = null

        /**
         * The event's local x and y are compared with rects built from contentView's position in
         * its parent.
         */
        private fun checkIfMotionEventInRect(rect: Rect, ev: MotionEvent): Boolean {
            return rect.contains(
                ev.x.toInt(),
                ev.y.toInt()
            )
        }

        private fun genContentViewRect(): Rect {
            val left = contentView.left
            val top = contentView.top
            val right = contentView.right
            val bottom = contentView.bottom
            return Rect(left, top, right, bottom)
        }

        /**
         * View.left and View.top are relative to the direct parent, so adding contentView's origin
         * gives the child's rect in the same space as contentView's own. Example: contentView top
         * 600 and a close area spanning 20 to 80 give a rect from 620 to 680.
         */
        private fun genRectBaseContentView(view: View): Rect {
            val left = contentView.left
            val top = contentView.top

            return Rect(
                view.left + left,
                view.top + top,
                view.right + left,
                view.bottom + top
            )
        }

        /**
         * A move whose rawY offset is negative (finger going up) lowers topMargin by that many
         * pixels. Below zero it is clamped to 0 and full-page mode starts. Example: margin 960 and
         * rawY going from 1500 to 1460 give an offset of −40 and a margin of 920. Downward moves,
         * and any move in full page, only update prevY.
         */
        fun contentViewMotionEventHandler(ev: MotionEvent?) {
            ev?.run {
                // The detector returns true for moves only when onScroll returned true, which
                // happens only in YScrolling. Horizontal scrolls therefore never move the sheet.
                if (gestureDetector.onTouchEvent(ev)) {
                    when (ev.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_DOWN -> {
                            State.prevY = ev.rawY
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (State.prevY != null) {
                                val prevY = State.prevY as Float
                                when (!State.isFullPage) {
                                    true -> {
                                        val offsetY = ev.rawY - prevY
                                        if (offsetY < 0) {
                                            val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
                                            var newTopMargin = layoutParams.topMargin - abs(offsetY).toInt()
                                            if (newTopMargin < 0) {
                                                newTopMargin = 0
                                                State.isFullPage = true
                                            }
                                            layoutParams.topMargin = newTopMargin
                                            contentView.layoutParams = layoutParams
                                        }
                                    }
                                    false -> {}
                                }
                            }
                            // prevY is updated after every handled move, so each offset is the
                            // change since the previous event.
                            State.prevY = ev.rawY
                        }
                    }
                }
            }
        }

        /**
         * execute runs after state is assigned, so a state that calls nextState itself (Init,
         * DismissDialog) overrides it.
         */
        fun nextState(next: State?) {
            state = next
            next?.execute(this)
        }

        /**
         * Every gesture starts here and picks one of two states by whether the touch lies in
         * contentView's bounds. Returning true keeps the detector tracking the rest of the
         * gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            if (checkIfMotionEventInRect(genContentViewRect(), e)) {
                nextState(DownInContentView)
            } else {
                nextState(DownOutsideContentView)
            }
            return true
        }

        /**
         * Acts only on vertical drags while the sheet is at partial height, and only at a vertical
         * speed of at least 2000 pixels per second. A downward fling dismisses. An upward one
         * jumps the margin to 0 and enters FlingUp.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return when (state == YScrolling && !State.isFullPage) {
                true -> {
                    if (abs(velocityY) >= 2000f) {
                        if (e2.rawY > e1!!.rawY) {
                            nextState(DismissDialog)
                        }

                        if (e2.rawY < e1.rawY) {
                            val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
                            layoutParams.topMargin = 0
                            contentView.layoutParams = layoutParams
                            nextState(FlingUp)
                        }
                        true
                    } else {
                        false
                    }
                }
                else -> {
                    false
                }
            }
        }

        override fun onLongPress(e: MotionEvent) {

        }

        /**
         * The first scroll after a down inside the content picks the axis. For example, dx 12 and
         * dy 5 give XScrolling, while a tie also counts as horizontal. The chosen state holds for
         * the rest of the gesture.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return when (state) {
                DownInContentView -> {
                    if (abs(distanceX) >= abs(distanceY)) {
                        nextState(XScrolling)
                        false
                    } else {
                        nextState(YScrolling)
                        true
                    }
                }
                YScrolling -> {
                    true
                }
                XScrolling -> {
                    false
                }
                else -> {
                    false
                }
            }
        }

        override fun onShowPress(e: MotionEvent) {

        }

        /**
         * A tap outside the content dismisses. Inside it, the close area dismisses, and a tap over
         * the pager sets ItemClick so dispatchTouchEvent passes it on to the row's click listener.
         * Any other tap changes nothing.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return when (state) {
                DownOutsideContentView -> {
                    if (!checkIfMotionEventInRect(genContentViewRect(), e)) {
                        nextState(DismissDialog)
                        true
                    } else {
                        false
                    }
                }
                DownInContentView -> {
                    when {
                        checkIfMotionEventInRect(genRectBaseContentView(btnCloseClickArea), e) -> {
                            nextState(DismissDialog)
                            true
                        }
                        checkIfMotionEventInRect(genRectBaseContentView(tabContent), e) -> {
                            nextState(ItemClick)
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }

        fun dismissDialog() {
            this@BottomOptionExpiryDateDialog.dismiss()
        }

        fun idle() {
            State.reset()
        }

        /**
         * Needs context to be an Activity. The window and the content both get the activity's
         * visible frame height. Example: a 1920-pixel frame gives maxHeight 1920 and halfMaxHeight
         * 960, so the 1920-tall content starts 960 down and shows its upper half. Nothing happens
         * if the window is null.
         */
        fun init() {
            val window = this@BottomOptionExpiryDateDialog.window

            if (window != null) {

                window.setWindowAnimations(R.style.phone_Animation_Dialog_BottomIn300)
                // With no window background, only the content's own drawing is visible around the
                // sheet.
                window.setBackgroundDrawable(null)

                val windowSize = Rect()
                (context as Activity).window.decorView.getWindowVisibleDisplayFrame(windowSize)
                State.maxHeight = windowSize.height().toInt()
                State.halfMaxHeight = (State.maxHeight / 2).toInt()
                // Cleared here first, so only initFullHeight can turn full-page mode back on for
                // this show.
                State.isFullPage = false

                val wm = window.windowManager
                val decorView = window.decorView
                val lpd = window.decorView.layoutParams
                lpd.width = ViewGroup.LayoutParams.MATCH_PARENT
                lpd.height = State.maxHeight
                wm.updateViewLayout(decorView, lpd)

                val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.height = State.maxHeight
                layoutParams.topMargin = if (initFullHeight) {
                    State.isFullPage = true
                    0
                } else {
                    State.halfMaxHeight
                }
                contentView.layoutParams = layoutParams
            }
        }

        fun show(context: Context) {
            this@BottomOptionExpiryDateDialog.show()

            if (state == null) {
                nextState(Init)
            }
        }
    }

    /**
     * The companion fields are shared by all dialogs and all states. maxHeight and halfMaxHeight
     * throw if they are read before the first Init has set them.
     */
    sealed class State {
        companion object {
            var prevY: Float? = null
            var maxHeight by Delegates.notNull<Int>()
            var halfMaxHeight by Delegates.notNull<Int>()

            var isFullPage: Boolean = false

            /**
             * Only prevY is cleared; isFullPage keeps its value until the next Init.
             */
            fun reset() {
                prevY = null
            }
        }

        abstract fun execute(behavior: Behavior)
    }

    /**
     * when user down into various view in the contentview as [Behavior.state],
     * doing something in the function [Behavior.onDown] bring by [GestureDetector.OnGestureListener],
     * and do not anything in the function [State.execute]
     */
    object DownInContentView : State() {
        override fun execute(behavior: Behavior) {
            // do nothing
        }
    }

    object DownOutsideContentView : State() {
        override fun execute(behavior: Behavior) {
            // do nothing
        }
    }

    object Idle : State() {
        override fun execute(behavior: Behavior) {
            behavior.idle()
            // reset prevY
        }
    }

    /**
     * This state only marks a tap over the pager so that dispatchTouchEvent hands the rest of it
     * to the views.
     */
    object ItemClick : State() {
        override fun execute(behavior: Behavior) {
            // do nothing
        }
    }

    object YScrolling : State() {
        override fun execute(behavior: Behavior) {
            // do nothing
        }
    }

    object XScrolling : State() {
        override fun execute(behavior: Behavior) {
            // do nothing
        }
    }

    object FlingUp : State() {
        override fun execute(behavior: Behavior) {
            State.isFullPage = true
            // When full page mode, the state do not change until up
            // so, use this means you sure know current situation is full page mode
        }
    }

    /**
     * Sizes the layout, then moves straight to Idle, so state is never left as Init.
     */
    object Init : State() {
        override fun execute(behavior: Behavior) {
            behavior.init()
            behavior.nextState(Idle)
        }
    }

    /**
     * Leaving state null is what lets the next showDialog run Init again.
     */
    object DismissDialog : State() {
        override fun execute(behavior: Behavior) {
            behavior.dismissDialog()
            behavior.nextState(null)
        }
    }

    /**
     * Draws a horizontal line, inset 8dp on each side, every row height down the whole view. The
     * row height is taken from the first child, or is 44dp when there are no children. Example:
     * height 440 with an offset of 44 gives ceil(10) = 10 lines, at y 44 through 440.
     */
    class Content : LinearLayout {

        private var paint by Delegates.notNull<Paint>()
        private var dividerOffset by Delegates.notNull<Float>()
        private var dividerHeight by Delegates.notNull<Float>()
        private var dividerLeftRightMargin by Delegates.notNull<Float>()

        constructor(context: Context?) : super(context) {
            init()
        }

        constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
            init()
        }

        constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            init()
        }

        private fun init() {
            // LinearLayout skips onDraw by default, so the dividers would not be drawn without
            // this.
            setWillNotDraw(false)
            dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
            dividerLeftRightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics)
            paint = Paint().apply {
                color = ContextCompat.getColor(context, R.color.flex_color_FF2C3235)
                strokeWidth = dividerHeight
            }
        }

        override fun onDraw(canvas: Canvas) {
            if (childCount == 0) {
                dividerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, context.resources.displayMetrics)
            } else {
                dividerOffset = getChildAt(0).height.toFloat()
            }

            for (item in 0 until ceil(height / dividerOffset).toInt()) {
                canvas.drawLine(
                    dividerLeftRightMargin,
                    (item + 1) * dividerOffset,
                    width - dividerLeftRightMargin,
                    (item + 1) * dividerOffset,
                    paint
                )
            }

            // Children are drawn after onDraw, in dispatchDraw, so the rows paint over the divider
            // lines.
            super.onDraw(canvas)
        }
    }

    /**
     * Called with the tapped row's tag, which is the date string from pageDateList.
     */
    interface OnItemClickListener {
        fun itemClick(tag: String)
    }
}
