package tv.melnolia.common.view.epg

import android.view.View

/** One cell of a [GridView] line; left and right are pixels from the grid's left edge. */
sealed class GridItem(val left: Int, val right: Int) {

    class Channel(left: Int, right: Int) : GridItem(left, right)

    /**
     * The entity is written with its full name, because this class's own name Epg hides it here.
     */
    class Epg(left: Int, right: Int, val epg: tv.melnolia.common.model.entity.Epg) : GridItem(left, right)

    /** A timeline slot starting at [seconds] (epoch seconds). */
    class Timeline(left: Int, right: Int, val seconds: Long) : GridItem(left, right)
}

/** One row of a [GridView]; top and bottom are pixels from the grid's top edge. */
interface GridLine {
    val top: Int
    val bottom: Int
    val height: Int
    val items: List<GridItem>

    operator fun get(index: Int): GridItem
}

/**
 * The lines of this app. A line sits at `index × line height`, plus the grid's line shift when it
 * comes after the shift pivot; the grid that shows the line sets both through [place].
 */
sealed class BaseGridLine(val index: Int) : GridLine {

    /**
     * Both stay 0 until place() runs, so an unplaced line has top, bottom and height 0.
     */
    private var lineHeight = 0
    private var shift = 0

    /**
     * For example, index 3, line height 100 and shift 250 give top 550.
     */
    override val top: Int
        get() = index * lineHeight + shift

    override val bottom: Int
        get() = top + lineHeight

    override val height: Int
        get() = lineHeight

    /**
     * This index is the item's index within the line, not the line's own [index].
     */
    override operator fun get(index: Int): GridItem = items[index]

    /**
     * GridView calls this for every line whenever the lines, line height, shift or pivot change.
     */
    internal fun place(lineHeight: Int, shift: Int) {
        this.lineHeight = lineHeight
        this.shift = shift
    }

    class SingleGeneric(index: Int, item: GridItem) : BaseGridLine(index) {
        override val items: List<GridItem> = listOf(item)
    }

    /** A channel's programmes, each turned into its cell by [mapper]. */
    class Epg(
        index: Int,
        items: List<tv.melnolia.common.model.entity.Epg>,
        mapper: (tv.melnolia.common.model.entity.Epg) -> GridItem
    ) : BaseGridLine(index) {
        /**
         * Mapped once, at construction. Later changes to the source list are not seen.
         */
        override val items: List<GridItem> = items.map(mapper)
    }

    /**
     * The list passed in is held as [items], so items added to it later are part of this line.
     */
    class MultiGeneric(index: Int, override val items: MutableList<GridItem>) : BaseGridLine(index)
}

/** Makes the child view that a [GridView] shows over one item. */
interface GridAdapter {
    fun getView(grid: GridView, line: GridLine, item: GridItem, lineIndex: Int, itemIndex: Int): View
}
