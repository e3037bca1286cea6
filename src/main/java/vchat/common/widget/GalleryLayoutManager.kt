/*
 * Every item's place follows from one offset, scroll: item p sits in the middle exactly when
 * scroll equals p times the item width. Layout passes and scrolls clamp that offset, then fill
 * rebuilds the visible views from it. Once attached, a scroll listener runs settle each time the
 * list goes idle. settle either smooth-scrolls the remaining gap to the nearest item or reports
 * that item through select. A layout that completes while idle also selects, so the attached
 * position is reported without any scroll.
 */
package vchat.common.widget

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.sign

/**
 * A carousel: items of one width side by side in a row (orientation 0, horizontal), the selected
 * one in the middle. A scroll that stops between two items settles on the nearer one, which is
 * then reported selected. Each item laid out is handed to the transformer with its distance from
 * the middle, in items.
 */
class GalleryLayoutManager(orientation: Int) : RecyclerView.LayoutManager(),
    RecyclerView.SmoothScroller.ScrollVectorProvider {

    interface ItemTransformer {
        fun transform(layoutManager: GalleryLayoutManager, item: View, offset: Float)
    }

    interface OnItemSelectedListener {
        fun onItemSelected(recyclerView: RecyclerView?, itemView: View?, position: Int)
    }

    /**
     * Only horizontal scrolling is offered, so any other orientation leaves the list unable to
     * scroll.
     */
    private val horizontal = orientation == 0
    private var recyclerView: RecyclerView? = null
    private var transformer: ItemTransformer? = null
    private var listener: OnItemSelectedListener? = null
    /**
     * Measured once from item 0 and then kept; positions turn into offsets by multiplying with it.
     */
    private var itemWidth = 0
    /** How far item 0's middle lies left of the view's middle, in px. */
    private var scroll = 0
    private var pendingPosition = RecyclerView.NO_POSITION
    private var currentPosition = RecyclerView.NO_POSITION

    /**
     * When a smooth scroll started by settle ends, the list goes idle again and comes back here,
     * and that time the item is selected.
     */
    private val settleOnIdle = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) settle()
        }
    }

    fun setItemTransformer(transformer: ItemTransformer) {
        this.transformer = transformer
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun getCurrentPosition(): Int = currentPosition

    /** Becomes the list's layout manager, with this position in the middle. */
    fun attach(recyclerView: RecyclerView, position: Int) {
        this.recyclerView = recyclerView
        pendingPosition = position
        recyclerView.layoutManager = this
        recyclerView.addOnScrollListener(settleOnIdle)
    }

    fun detach() {
        recyclerView?.removeOnScrollListener(settleOnIdle)
        recyclerView = null
    }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = horizontal

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            return
        }
        // The width comes from item 0 alone; that view is measured and handed straight back to the
        // recycler.
        if (itemWidth == 0) {
            val first = recycler.getViewForPosition(0)
            measureChildWithMargins(first, 0, 0)
            itemWidth = getDecoratedMeasuredWidth(first)
            recycler.recycleView(first)
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scroll = pendingPosition * itemWidth
            pendingPosition = RecyclerView.NO_POSITION
        }
        // Clamps to the last item's offset, so a position past the end, or a list that shrank,
        // centres the last item; 5 items of 200 px allow 0 to 800.
        scroll = scroll.coerceIn(0, (itemCount - 1) * itemWidth)
        fill(recycler)
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
        // Selects only while idle, so during a drag or fling the choice waits for settle; scroll
        // 450 and width 200 give (450 + 100) / 200 = 2.
        if (itemCount > 0 && itemWidth > 0 && recyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            select((scroll + itemWidth / 2) / itemWidth)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (itemCount == 0 || itemWidth == 0) return 0
        // At either end consumed is smaller than dx (scroll 0 with dx -30 consumes 0), which tells
        // RecyclerView the list has stopped.
        val target = (scroll + dx).coerceIn(0, (itemCount - 1) * itemWidth)
        val consumed = target - scroll
        scroll = target
        fill(recycler)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Moves the target view's middle onto the parent's middle, not onto its nearest edge.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /**
     * Before the target view exists the scroller needs only a direction: 1 to the right, -1 to the
     * left, 0 when already there.
     */
    override fun computeScrollVectorForPosition(targetPosition: Int) =
        PointF((targetPosition * itemWidth - scroll).sign.toFloat(), 0f)

    /** Lays out the items that show, each centred vertically, and recycles the rest. */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val middle = width / 2
        // One extra item on each side covers views cut by the edges; width 1080, item 200, scroll
        // 450 give first = max(0, -90 / 200 - 1) = 0 and last = 990 / 200 + 1 = 5, capped at the
        // last index.
        val first = maxOf(0, (scroll - middle) / itemWidth - 1)
        val last = minOf(itemCount - 1, (scroll + middle) / itemWidth + 1)
        for (position in first..last) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            // Item 2 at scroll 450 gets left = 540 - 100 + 400 - 450 = 390, its middle 50 px left
            // of centre, so the transformer gets -0.25.
            val left = middle - itemWidth / 2 + position * itemWidth - scroll
            val top = (height - getDecoratedMeasuredHeight(view)) / 2
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + getDecoratedMeasuredHeight(view))
            transformer?.transform(this, view, (position * itemWidth - scroll) / itemWidth.toFloat())
        }
        // Goes over a copy, since recycling a scrapped view takes it off the scrap list.
        for (scrap in recycler.scrapList.toList()) {
            recycler.recycleView(scrap.itemView)
        }
    }

    /** Scrolls to the nearest item, or, when one is in the middle, selects it. */
    private fun settle() {
        if (itemCount == 0 || itemWidth == 0) return
        // With scroll 450 and width 200 this is item 2, so the list scrolls by -50. At the next
        // idle, scroll is 400 and item 2 is selected.
        val nearest = (scroll + itemWidth / 2) / itemWidth
        if (scroll != nearest * itemWidth) {
            recyclerView?.smoothScrollBy(nearest * itemWidth - scroll, 0)
        } else {
            select(nearest)
        }
    }

    private fun select(position: Int) {
        if (position != currentPosition) {
            currentPosition = position
            // The view is null when that position has no attached view, and the list is null after
            // detach.
            listener?.onItemSelected(recyclerView, findViewByPosition(position), position)
        }
    }
}
