/*
 * Draws a programme guide grid on top of GridView: each cell is a rounded rectangle, and a
 * vertical bar marks the current time. Time maps to x as whole minutes since startTimestamp times
 * minuteWidth, so setStartTimestamp must be called before drawing for the bar and highlights to
 * line up. The checked cell is stored as a line and item index and is marked selected again on
 * every dispatchDraw, before children are drawn. A cell spanning the current time's x gets
 * currentItemPaint.
 */
package tv.melnolia.common.view.epg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import tv.melnolia.android.R
import tv.melnolia.common.util.getCompatColor
import tv.melnolia.common.util.getDimension
import tv.melnolia.common.util.getNow
import tv.melnolia.common.util.toPixels
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class EpgGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : GridView(context, attrs, defStyle) {
    private val dividerWidth = context.getDimension(R.dimen.epg_view_divider_width)
    private val minuteWidth = context.getDimension(R.dimen.epg_view_minute_width).roundToInt()
    private val currentTimeWidth = context.getDimension(R.dimen.epg_view_divider_width).roundToInt()
    private val currentTimeDrawable = ColorDrawable().apply {
        color = context.getCompatColor(R.color.epgView_colorVerticalLine)
    }
    private val currentItemPaint = Paint().apply {
        color = context.getCompatColor(R.color.epgView_colorCurrentItemBackground)
    }
    private val checkedItemPaint = Paint().apply {
        color = context.getCompatColor(R.color.epgView_colorCheckedItemBackground)
    }
    private val normalItemPaint = Paint().apply {
        color = context.getCompatColor(R.color.colorListBackground)
    }

    /**
     * Both stay -1 until setCheckedItem is called.
     */
    private var checkedLineIndex = -1
    private var checkedItemIndex = -1
    private var startTimestamp = 0L

    // Horizontal pixel offset of the current time relative to the grid start.
    internal fun getProgress(): Int {
        val now = getNow()
        // toMinutes truncates, so the position moves in steps of minuteWidth; e.g. 90 s after
        // start with minuteWidth 4 gives 1 × 4 = 4 px. A now earlier than startTimestamp gives a
        // negative offset.
        return (TimeUnit.MILLISECONDS.toMinutes(now - startTimestamp) * minuteWidth).toInt()
    }

    fun setStartTimestamp(timestamp: Long) {
        startTimestamp = timestamp
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        setViewSelected(checkedLineIndex, checkedItemIndex, true)
        super.dispatchDraw(canvas)

        val x = getProgress()
        // The bar ends at x and reaches currentTimeWidth pixels to its left; drawing it after
        // super puts it over the children.
        currentTimeDrawable.setBounds(x - currentTimeWidth, 0, x, height)
        currentTimeDrawable.draw(canvas)
    }

    fun setCheckedItem(lineIndex: Int, itemIndex: Int) {
        // Clears the old cell before the indices are overwritten, otherwise both cells would stay
        // selected.
        setViewSelected(checkedLineIndex, checkedItemIndex, false)
        checkedLineIndex = lineIndex
        checkedItemIndex = itemIndex
        setViewSelected(lineIndex, itemIndex, true)
    }

    private fun setViewSelected(lineIndex: Int, itemIndex: Int, selected: Boolean) {
        getView(lineIndex, itemIndex)?.isSelected = selected
    }

    override fun onDrawItem(
        canvas: Canvas,
        line: GridLine,
        item: GridItem,
        lineIndex: Int,
        itemIndex: Int
    ) {
        super.onDrawItem(canvas, line, item, lineIndex, itemIndex)
        val x = getProgress()
        // Left and top are inset by dividerWidth, leaving gaps between neighbouring cells.
        val itemRect = RectF(item.left + dividerWidth, line.top + dividerWidth, item.right.toFloat(), line.bottom.toFloat())
        val cornerValue = 6.toPixels(context.resources)
        // Strict comparisons: a cell whose edge is exactly at x uses the normal paint.
        val paint = if (item.left < x && x < item.right) {
            currentItemPaint
        } else {
            normalItemPaint
        }
        // Drawn after super.onDrawItem, so this fill covers whatever super drew for the cell.
        canvas.drawRoundRect(itemRect, cornerValue, cornerValue, paint)
    }
}
