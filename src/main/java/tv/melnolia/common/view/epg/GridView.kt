package tv.melnolia.common.view.epg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.roundToInt
import tv.melnolia.android.R
import tv.melnolia.common.util.getCompatColor
import tv.melnolia.common.util.getDimension

/**
 * Lays out [lines] of [GridItem]s and keeps a child view, made by [adapter], over each item that
 * is inside the visible rect. The visible rect follows the scroll views given to
 * [setHorizontalScrollView] and [setVerticalScrollView]; without one, the grid's own width or
 * height counts as visible. The grid measures itself to its whole content.
 */
open class GridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    var lines: List<GridLine> = emptyList()
        set(value) {
            field = value
            // The old children go with the old lines. The layout that placeLines requests makes
            // children for the new ones.
            removeChildren()
            placeLines()
        }

    var adapter: GridAdapter? = null
        set(value) {
            field = value
            // Children of the old adapter are dropped, and the requested layout makes new ones
            // through the new adapter.
            removeChildren()
            requestLayout()
        }

    /** Lines after [lineShiftPivot] are moved down by this many pixels. */
    var lineShift: Int = 0
        set(value) {
            field = value
            // Only positions change. placeLines moves the lines, and the next onLayout moves the
            // existing children.
            placeLines()
        }

    /** Index of the line that the [lineShift] gap opens under; -1 for none. */
    var lineShiftPivot: Int = -1
        set(value) {
            field = value
            placeLines()
        }

    /** When true, a change of the visible rect clears the selected state of every child. */
    var shouldInvalidateSelection: Boolean = false

    var dividerColor: Int
        get() = dividerPaint.color
        set(value) {
            dividerPaint.color = value
            invalidate()
        }

    var isVerticalDividerEnabled = true
        set(value) {
            field = value
            invalidate()
        }

    var isHorizontalDividerEnabled = true
        set(value) {
            field = value
            invalidate()
        }

    /** Called with the scroll views' scrollX and scrollY whenever either of them scrolls. */
    var onScrolledListener: ((Int, Int) -> Unit)? = null

    private val dividerWidth = context.getDimension(R.dimen.epg_view_divider_width)
    private val dividerPaint = Paint().apply {
        color = context.getCompatColor(R.color.epgView_colorDivider)
    }

    private var horizontalScroll: EpgHorizontalScrollView? = null
    private var verticalScroll: EpgVerticalScrollView? = null

    private val visibleRect = Rect()

    /** Height of every line, from the `gridLineHeight` attribute (default epg_view_line_height). */
    var lineHeight: Int = context.obtainStyledAttributes(attrs, R.styleable.GridView, defStyle, 0).run {
        val value = getDimensionPixelSize(
            R.styleable.GridView_gridLineHeight,
            context.getDimension(R.dimen.epg_view_line_height).roundToInt()
        )
        recycle()
        value
    }
        set(value) {
            field = value
            placeLines()
        }

    // Child views by item, keyed by lineIndex in the high and itemIndex in the low 32 bits. A view
    // removed from outside (e.g. removeAllViews) stays here until the next visible rect change, so
    // every read checks that it is still a child.
    private val views = HashMap<Long, View>()

    init {
        // A ViewGroup skips onDraw by default, and the dividers are drawn there.
        setWillNotDraw(false)
    }

    fun setHorizontalScrollView(view: EpgHorizontalScrollView) {
        horizontalScroll = view
        // Replaces any listener set before, so the scroll view reports to this grid only.
        view.scrollChangedListener = ::onScrollViewChanged
        // Resizing the scroll view changes the visible rect without any scroll.
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateVisibleRect() }
    }

    fun setVerticalScrollView(view: EpgVerticalScrollView) {
        verticalScroll = view
        view.scrollChangedListener = ::onScrollViewChanged
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateVisibleRect() }
    }

    /** The child view shown over the item, or null when there is none (e.g. the item is not visible). */
    fun getView(lineIndex: Int, itemIndex: Int): View? =
        views[key(lineIndex, itemIndex)]?.takeIf { it.parent === this }

    /** Makes children for the items inside [rect] (grid coordinates) and drops the others. */
    open fun onVisibleRectChanged(rect: Rect) {
        visibleRect.set(rect)

        // Views removed from outside are dropped first, so they are neither removed again nor
        // counted as present.
        views.values.removeAll { it.parent !== this }
        // filter copies the matching entries into a list, so removing from views inside forEach
        // does not change the map being iterated.
        views.entries
            .filter { (key, _) -> !isVisible(key.lineIndex, key.itemIndex) }
            .forEach { (key, view) ->
                views.remove(key)
                // The InLayout variants request no layout, because this also runs from inside
                // onLayout.
                removeViewInLayout(view)
            }

        val adapter = adapter
        if (adapter != null) {
            lines.forEachIndexed { lineIndex, line ->
                if (!line.isVisible()) return@forEachIndexed
                line.items.forEachIndexed { itemIndex, item ->
                    if (item.isVisible() && !views.containsKey(key(lineIndex, itemIndex))) {
                        val view = adapter.getView(this, line, item, lineIndex, itemIndex)
                        views[key(lineIndex, itemIndex)] = view
                        // The last argument suppresses requestLayout, because the child is laid
                        // out right below.
                        addViewInLayout(view, -1, generateDefaultLayoutParams(), true)
                        // Laid out at once, because no layout pass follows to place it.
                        layoutChild(view, line, item)
                    }
                }
            }
        }

        if (shouldInvalidateSelection) {
            // This runs after the new views are made, so they are cleared too.
            views.values.forEach { it.isSelected = false }
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The widest item end over all lines. No lines, or lines with no items, count as 0.
        val contentWidth = lines.maxOfOrNull { line -> line.items.maxOfOrNull { it.right } ?: 0 } ?: 0
        // Shifted lines already include the gap in their bottom; under the last line the gap is
        // added here.
        val gap = if (lines.isNotEmpty() && lineShiftPivot == lines.lastIndex) lineShift else 0
        // For example, 10 lines of 100 px with pivot 9 and shift 300 give 1000 + 300 = 1300. With
        // pivot 4, the last bottom is already 1300 and gap is 0.
        val contentHeight = (lines.maxOfOrNull { it.bottom } ?: 0) + gap
        setMeasuredDimension(
            resolveSize(max(contentWidth, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(max(contentHeight, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Moves the existing children to their items' current place, e.g. after lineShift moved
        // their lines. Keys with no matching line or item are skipped.
        views.forEach { (key, view) ->
            if (view.parent !== this) return@forEach
            val line = lines.getOrNull(key.lineIndex) ?: return@forEach
            val item = line.items.getOrNull(key.itemIndex) ?: return@forEach
            layoutChild(view, line, item)
        }
        // Then the visible rect is rebuilt at the new size, which adds and drops children.
        updateVisibleRect()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The same visibility test as for children, so only items in the visible rect are drawn.
        lines.forEachIndexed { lineIndex, line ->
            if (!line.isVisible()) return@forEachIndexed
            line.items.forEachIndexed { itemIndex, item ->
                if (item.isVisible()) onDrawItem(canvas, line, item, lineIndex, itemIndex)
            }
        }
    }

    /** Draws an item below its child view; the base draws the item's dividers (left and top edges). */
    open fun onDrawItem(canvas: Canvas, line: GridLine, item: GridItem, lineIndex: Int, itemIndex: Int) {
        val left = item.left.toFloat()
        val top = line.top.toFloat()
        if (isVerticalDividerEnabled) {
            // Vertical divider along the item's left edge, over the full line height.
            canvas.drawRect(left, top, left + dividerWidth, line.bottom.toFloat(), dividerPaint)
        }
        if (isHorizontalDividerEnabled) {
            // Horizontal divider along the line's top edge, across the item's width.
            canvas.drawRect(left, top, item.right.toFloat(), top + dividerWidth, dividerPaint)
        }
    }

    private fun placeLines() {
        lines.forEachIndexed { i, line ->
            (line as? BaseGridLine)?.place(lineHeight, if (lineShiftPivot in 0 until i) lineShift else 0)
        }
        requestLayout()
        invalidate()
    }

    private fun onScrollViewChanged() {
        updateVisibleRect()
        // Sends both positions, with 0 for a scroll view that is not set.
        onScrolledListener?.invoke(horizontalScroll?.scrollX ?: 0, verticalScroll?.scrollY ?: 0)
    }

    private fun removeChildren() {
        // The map is cleared along with the children, so no cached view is left behind.
        views.clear()
        removeAllViews()
    }

    private fun updateVisibleRect() {
        val h = horizontalScroll
        val v = verticalScroll
        val left = h?.scrollX ?: 0
        val top = v?.scrollY ?: 0
        // Grid coordinates: the scroll offset plus the scroll view's size. For example, scrollX
        // 500 in a 1080 px wide view covers x 500 to 1580.
        onVisibleRectChanged(
            Rect(left, top, left + (h?.width ?: width), top + (v?.height ?: height))
        )
    }

    private fun layoutChild(view: View, line: GridLine, item: GridItem) {
        // The child gets exactly its item's cell size, whatever it asks for.
        view.measure(
            MeasureSpec.makeMeasureSpec(item.right - item.left, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(line.height, MeasureSpec.EXACTLY)
        )
        view.layout(item.left, line.top, item.right, line.top + line.height)
    }

    /**
     * The overlap test is half-open, so touching edges do not count. A line with bottom 400 is not
     * visible in a rect that starts at 400.
     */
    private fun GridLine.isVisible() = top < visibleRect.bottom && bottom > visibleRect.top

    private fun GridItem.isVisible() = left < visibleRect.right && right > visibleRect.left

    private fun isVisible(lineIndex: Int, itemIndex: Int): Boolean {
        val line = lines.getOrNull(lineIndex) ?: return false
        val item = line.items.getOrNull(itemIndex) ?: return false
        return line.isVisible() && item.isVisible()
    }

    private fun key(lineIndex: Int, itemIndex: Int) = (lineIndex.toLong() shl 32) or (itemIndex.toLong() and 0xFFFFFFFFL)

    private val Long.lineIndex get() = (this shr 32).toInt()

    /**
     * toInt keeps only the low 32 bits, which hold the itemIndex.
     */
    private val Long.itemIndex get() = toInt()
}
