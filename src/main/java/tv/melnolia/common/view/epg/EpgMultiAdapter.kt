/*
 * Turns GridView items into EPG cell views: a channel name, a start time over a title for a
 * programme, or an HH:mm label for a timeline slot. The channel list is rebuilt from the keys of
 * data whenever data is set, and a channel cell looks up its name by line index. update sets data
 * and date together and then notifies the listener; setting either property directly notifies no
 * one. Taps on programme cells are passed on through onEpgClick.
 */
package tv.melnolia.common.view.epg

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import tv.melnolia.android.R
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.util.dayStart
import tv.melnolia.common.util.formatAsTime
import tv.melnolia.common.util.getCompatColor
import tv.melnolia.common.util.getDimension

/**
 * Cells of the EPG grids: channel names, programmes (start time and title, clickable) and
 * timeline times. [data] holds the channels in line order with their programmes of [date].
 */
class EpgMultiAdapter : GridAdapter {

    interface ChangeListener {
        fun onChanged(data: Map<Channel, List<Epg>>, date: Calendar)
    }

    var data: Map<Channel, List<Epg>> = emptyMap()
        set(value) {
            field = value
            // Line n shows the nth key, so the map's iteration order decides which channel each
            // line shows.
            channels = value.keys.toList()
        }

    /** Start of the shown day. */
    var date: Calendar = Calendar.getInstance().dayStart()

    var listener: ChangeListener? = null

    /** Called with the line and item index of a tapped programme. */
    var onEpgClick: ((lineIndex: Int, itemIndex: Int) -> Unit)? = null

    private var channels: List<Channel> = emptyList()

    /** Replaces [data] and [date] together, then tells the [listener]. */
    fun update(data: Map<Channel, List<Epg>>, date: Calendar) {
        this.data = data
        this.date = date
        // The listener is called only after both fields are set, so it never sees a new date with
        // old data.
        listener?.onChanged(data, date)
    }

    /**
     * A line index past the channel list gives an empty name instead of throwing.
     */
    override fun getView(grid: GridView, line: GridLine, item: GridItem, lineIndex: Int, itemIndex: Int): View =
        when (item) {
            is GridItem.Channel ->
                grid.textCell(channels.getOrNull(lineIndex)?.name.orEmpty(), R.color.colorWhite, TITLE_SIZE)

            is GridItem.Epg -> LinearLayout(grid.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                // The inner texts are unpadded because the container already carries the
                // horizontal padding.
                addView(grid.textCell(item.epg.formattedStart, R.color.colorTextInactive, TIME_SIZE, padded = false))
                addView(grid.textCell(item.epg.title, R.color.colorWhite, TITLE_SIZE, padded = false))
                val padding = context.getDimension(R.dimen.margin_half_generic).roundToInt()
                setPadding(padding, 0, padding, 0)
                isFocusable = true
                // The click reports the line and item indexes this view was made for.
                setOnClickListener { onEpgClick?.invoke(lineIndex, itemIndex) }
            }

            is GridItem.Timeline ->
                grid.textCell(TimeUnit.SECONDS.toMillis(item.seconds).formatAsTime(), R.color.colorTextInactive, TIME_SIZE)
        }

    private fun GridView.textCell(text: String, color: Int, sizeSp: Float, padded: Boolean = true) =
        TextView(context).apply {
            this.text = text
            setTextColor(context.getCompatColor(color))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
            // Text stays on one line and is cut with an ellipsis at the end when the cell is too
            // narrow.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            if (padded) {
                val padding = context.getDimension(R.dimen.margin_half_generic).roundToInt()
                setPadding(padding, 0, padding, 0)
            }
        }

    private companion object {
        const val TITLE_SIZE = 14f
        const val TIME_SIZE = 12f
    }
}
