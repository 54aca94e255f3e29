/*
 * Shows a programme guide as three linked panes: a half-hour timeline row, a channel column and
 * the programme grid, each inside its own scroll view. Setting the adapter passes it to all three
 * grids, registers this view as its change listener and calls onChanged. onChanged rebuilds every
 * line, turning timestamps into pixel offsets by multiplying whole minutes by minuteWidth. The
 * xScroll and yScroll setters move the paired scroll views together. A Handler invalidates the
 * panes every minute while the view is attached, and scrollToTime can report to a
 * DayScrollListener that a time falls outside the loaded day.
 */
package tv.melnolia.common.view.epg

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Px
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit.DAYS
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.math.roundToInt
import timber.log.Timber
import tv.melnolia.android.R
import tv.melnolia.android.databinding.ViewEpgBinding
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.util.dayStart
import tv.melnolia.common.util.getCompatColor
import tv.melnolia.common.util.getDimension
import tv.melnolia.common.util.setOnLayoutReadyListener

class EpgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = 0

) : FrameLayout(context, attrs, style), EpgMultiAdapter.ChangeListener {

    /**
     * Inflated with attachToParent set to true, so the layout's views are children of this
     * FrameLayout once construction ends; the init block's wiring depends on that.
     */
    @Suppress("PropertyName")
    private val _binding: ViewEpgBinding = ViewEpgBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    val binding get() = _binding

    /**
     * Built lazily on first access, which happens in the init block through the private getters
     * below; its fields read the binding when it is constructed.
     */
    val viewHolder by lazy { ViewHolder(this) }

    inner class ViewHolder(view: View) {
        @Suppress("MemberVisibilityCanBePrivate")
        val selectedDayText = binding.epgViewSelectedDay

        @Suppress("MemberVisibilityCanBePrivate")
        val timelineScroll = binding.epgViewTimelineScrollview

        @Suppress("MemberVisibilityCanBePrivate")
        val timeline = binding.epgViewTimelineGrid

        @Suppress("MemberVisibilityCanBePrivate")
        val channelVerticalScroll = binding.epgViewChannelScrollview

        @Suppress("MemberVisibilityCanBePrivate")
        val channels = binding.epgViewChannelGrid

        @Suppress("MemberVisibilityCanBePrivate")
        val epgVerticalScroll = binding.epgViewVerticalGridScrollview

        @Suppress("MemberVisibilityCanBePrivate")
        val epgHorizontalScroll = binding.epgViewHorizontalGridScrollview

        @Suppress("MemberVisibilityCanBePrivate")
        val epg = binding.epgViewGrid
    }


    /**
     * The no-argument Handler uses the Looper of the thread that creates the view, so the minute
     * update runs on that thread.
     */
    private val updater = Handler()

    private val update = Runnable { refresh() }

    /**
     * Pixel sizes rounded to Int; scrollToTime subtracts timelineHeight and channelWidth from the
     * view size to get the area the grid can show.
     */
    @Px private val timelineHeight =
        context.getDimension(R.dimen.epg_view_timeline_height).roundToInt()

    @Px private val lineHeight =
        context.getDimension(R.dimen.epg_view_line_height).roundToInt()

    @Px private val channelWidth =
        context.getDimension(R.dimen.epg_view_channel_width).roundToInt()

    /**
     * Pixels per minute; every time-to-x conversion multiplies minutes by this, so with 5 px a
     * 30-minute slot is 150 px wide.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmField @Px
    val minuteWidth = context.getDimension(R.dimen.epg_view_minute_width).roundToInt()


    private val selectedDayText
        get() = viewHolder.selectedDayText

    private val timelineScroll
        get() = viewHolder.timelineScroll

    private val timeline
        get() = viewHolder.timeline

    private val channelVerticalScroll
        get() = viewHolder.channelVerticalScroll

    private val channels
        get() = viewHolder.channels

    private val epgVerticalScroll
        get() = viewHolder.epgVerticalScroll

    @Suppress("MemberVisibilityCanBePrivate")
    val epgHorizontalScroll
        get() = viewHolder.epgHorizontalScroll

    private val epg
        get() = viewHolder.epg

    var shouldInvalidateSelection: Boolean
        get() = epg.shouldInvalidateSelection
        set(value) { epg.shouldInvalidateSelection = value }

    @Deprecated("Use xScroll")
    override fun setScrollX(value: Int) = super.setScrollX(value)

    /**
     * The grid and the timeline always get the same offset so their columns line up. A value of 0
     * returns before any scrolling or invalidate, so reaching the left edge takes Int.MIN_VALUE,
     * and Int.MAX_VALUE scrolls fully right.
     */
    var xScroll: Int
        get() = epgHorizontalScroll.scrollX
        set(value) {
            when (value) {
                0 -> return // skip

                Int.MAX_VALUE -> {
                    epgHorizontalScroll.fullScroll(View.FOCUS_RIGHT)
                    timelineScroll.fullScroll(View.FOCUS_RIGHT)
                }

                Int.MIN_VALUE -> {
                    epgHorizontalScroll.fullScroll(View.FOCUS_LEFT)
                    timelineScroll.fullScroll(View.FOCUS_LEFT)
                }

                else -> {
                    epgHorizontalScroll.scrollX = value
                    timelineScroll.scrollX = value
                }
            }
            epg.invalidate()
        }

    @Deprecated("Use yScroll")
    override fun setScrollY(value: Int) = super.setScrollY(value)

    /**
     * Scrolls the grid and the channel column together; 0 is ignored here too, and no full-scroll
     * sentinel values exist.
     */
    var yScroll: Int
        get() = epgVerticalScroll.scrollY
        set(value) {
            when (value) {
                0 -> return // skip

                else -> {
                    epgVerticalScroll.scrollY = value
                    channelVerticalScroll.scrollY = value
                }
            }
            epg.invalidate()
        }

    /**
     * Kept equal on the grid and the channel column so rows stay aligned.
     */
    var lineShift: Int
        get() = epg.lineShift
        set(value) {
            epg.lineShift = value
            channels.lineShift = value
        }

    var lineShiftPivot: Int
        get() = epg.lineShiftPivot
        set(value) {
            epg.lineShiftPivot = value
            channels.lineShiftPivot = value
        }

    /**
     * Reads as locked if either scroll view is locked; the setter writes both.
     */
    var isVerticalScrollLocked: Boolean
        get() {
            return epgVerticalScroll.scrollingLocked || channelVerticalScroll.scrollingLocked
        }
        set(value) {
            epgVerticalScroll.scrollingLocked = value
            channelVerticalScroll.scrollingLocked = value
        }

    /**
     * Set only by focusViewAt(line, time).
     */
    var currentlyFocusedEpg: Epg? = null
        private set


    private var listener: DayScrollListener? = null

    /**
     * The three grids receive the value first, including null. For a non-null value, this view
     * becomes its listener, the value is stored and onChanged runs at once with the adapter's
     * current data and date.
     */
    var adapter: EpgMultiAdapter? = null
        set(value) {
            timeline.adapter = value
            channels.adapter = value
            epg.adapter = value

            value?.listener = this
            value ?: return
            field = value
            value.let {
                onChanged(it.data, it.date)
            }
        }

    /**
     * When true, scrollToTime never calls the day listener.
     */
    var preventNotifying = false

    /**
     * Timeline scrolling follows the grid horizontally and channel scrolling follows it
     * vertically. The last step, refresh, starts the per-minute update.
     */
    init {
        epgVerticalScroll.requestDisallowInterceptTouchEvent(true)
        epgHorizontalScroll.setScrollEndListener { }
        timelineScroll.setSyncScrollView(epgHorizontalScroll)
        channelVerticalScroll.setSyncScrollView(epgVerticalScroll)
        epg.setHorizontalScrollView(epgHorizontalScroll)
        epg.setVerticalScrollView(epgVerticalScroll)
        epg.dividerColor = context.getCompatColor(R.color.epgView_colorDivider)
        channels.setVerticalScrollView(channelVerticalScroll)
        channels.dividerColor = context.getCompatColor(R.color.epgView_colorDivider)
        channels.isVerticalDividerEnabled = false
        timeline.setHorizontalScrollView(timelineScroll)
        timeline.isHorizontalDividerEnabled = false

        refresh()
    }

    /**
     * date is the origin for every x position. The current x offset is saved first and restored at
     * the end because all lines are rebuilt.
     */
    override fun onChanged(data: Map<Channel, List<Epg>>, date: Calendar) {
        val primaryXOffset = xScroll
        val startMillis = date.timeInMillis
        val startSeconds = MILLISECONDS.toSeconds(startMillis)

        // One channel item per map key, with the index as line number; rows follow the map's
        // iteration order, the same order data.values gives the programme lines, so channel i sits
        // beside line i.
        channels.lines = data.keys.mapIndexed { i, channel ->
            BaseGridLine.SingleGeneric(
                i, GridItem.Channel(0, context?.getDimension(R.dimen.epg_view_channel_width)?.roundToInt() ?: 0))
        }

        epg.removeAllViews()
        // Offsets are whole minutes since the start times minuteWidth. A programme starting 90.5
        // minutes after the start, with minuteWidth 5, gets x = 90 × 5 = 450; the end uses
        // startEndRange.last.
        epg.lines = data.values.toList().mapIndexed { i, epgs ->
            // maps each programme to its horizontal position relative to the day start
            BaseGridLine.Epg(i, epgs) { item: Epg ->
                GridItem.Epg(
                    (SECONDS.toMinutes(MILLISECONDS.toSeconds(item.startMillis) - startSeconds) * minuteWidth).toInt(),
                    (SECONDS.toMinutes(MILLISECONDS.toSeconds(item.startEndRange.last) - startSeconds) * minuteWidth).toInt(),
                    item
                )
            }
        }
        epg.setStartTimestamp(startMillis)


        // 48 half-hour slots from the day start of a copy of date, so date itself is not changed.
        // With minuteWidth 5, slot 3 starts 90 minutes in and spans 450 to 600 px; if date is not
        // a day start, every slot shifts left by the difference.
        timeline.lines = listOf(
            BaseGridLine.MultiGeneric(0, (0..47).map { i ->
                Calendar.getInstance().also { it.timeInMillis = date.timeInMillis }
                    .dayStart()
                    .also { it.add(Calendar.MINUTE, i * 30) }
                    .timeInMillis / 1_000
            }.map { seconds ->
                val xStart = (MINUTES.convert(seconds - startSeconds, SECONDS) * minuteWidth).toInt()
                GridItem.Timeline(xStart, minuteWidth * 30 + xStart, seconds)
            }.toMutableList())
        )
        timeline.setStartTimestamp(startMillis)
        // Once layout is done, the timeline gets a rect covering all coordinates, so all of its
        // slots are handled as visible.
        timeline.setOnLayoutReadyListener {
            timeline.onVisibleRectChanged(Rect(0, 0, Int.MAX_VALUE, Int.MAX_VALUE))
        }

        // Calendar equality compares exact time and calendar settings, so a relative label is used
        // only when date is exactly that day's start.
        val today = Calendar.getInstance().dayStart()
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        val tomorrow = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }

        when (date) {
            yesterday -> selectedDayText.text = resources.getString(R.string.epg_view_yesterday)
            today -> selectedDayText.text = resources.getString(R.string.epg_view_today)
            tomorrow -> selectedDayText.text = resources.getString(R.string.epg_view_tomorrow)
            else -> {
                // An empty format resource falls back to a fixed text.
                val format = resources.getString(R.string.epg_view_date_format)
                if (format.isNotEmpty()) {
                    selectedDayText.text = SimpleDateFormat(format, Locale.getDefault())
                        .format(date.time)
                        .lowercase(Locale.getDefault())
                } else {
                    selectedDayText.text = resources.getString(R.string.epg_view_top_left_info)
                }
            }
        }

        // Restores the saved offset; a saved 0 is skipped by the setter.
        xScroll = primaryXOffset
    }

    /**
     * True only when a view exists at that line and position and takes focus.
     */
    fun focusViewAt(line: Int, position: Int) = epg.getView(line, position)?.requestFocus() == true

    /**
     * line indexes the adapter's data.values list; a missing line or time returns false.
     */
    fun focusViewAt(line: Int, time: Long): Boolean {
        val epgs = adapter?.data?.values?.toList()?.getOrNull(line) ?: return false
        // Only the first programme whose range contains time is chosen. currentlyFocusedEpg is
        // set before the focus request, even if that request fails.
        val index = epgs.indexOfFirst { time in it.startEndRange }

        if (epgs.getOrNull(index) != null) {
            currentlyFocusedEpg = epgs[index]
        } else {
            return false
        }

        return focusViewAt(line, index)
    }

    fun scrollToTime(line: Int, time: Long) {
        val dayStart = adapter?.data?.values?.firstOrNull()?.firstOrNull()?.startMillis ?: return

        val startY = line * lineHeight
        val startX = (MILLISECONDS.toMinutes(time - dayStart) * minuteWidth).toInt()

        val verticalRange = yScroll until (yScroll + height - timelineHeight).round(100)
        val horizontalRange = xScroll until (xScroll + width - channelWidth).round(100)

        if (startY !in verticalRange) {
            val lineHeightPadding = 1
            yScroll = startY + lineHeightPadding
        }

        if (startX !in horizontalRange) {
            val xHorizontalPadding = 0
            xScroll = startX - xHorizontalPadding
        }

        // An inclusive one-day range; because time lies outside it, exactly one of previous and
        // next is true.
        val range = dayStart..dayStart + DAYS.toMillis(1)
        if (time !in range && !preventNotifying) {
            val previous = range.first > time
            val next = range.last < time
            if (previous || next) {
                Timber.e("Notified listeners time:$time range:$range")
                notifyListeners(previous = previous)
            }
        }
    }

    /**
     * Positive minutes move right; a result of 0 is ignored by the setter.
     */
    fun scrollByMinutes(minutes: Int) {
        xScroll = xScroll + minutes * minuteWidth
    }

    fun scrollToNow() {
        // Subtracting half the visible width puts the getProgress() offset at the horizontal
        // centre.
        xScroll = epg.getProgress() - (epgHorizontalScroll.width / 2)
    }

    fun setItemChecked(line: Int, position: Int) = epg.setCheckedItem(line, position)

    /**
     * Replaces any earlier listener with one configured by the DSL block.
     */
    fun setDayScrollListener(init: DayScrollListenerDSL.() -> Unit) {
        listener = DayScrollListenerDSL().apply(init)
    }

    /**
     * Clearing all pending callbacks before posting keeps only one update queued; update calls
     * refresh again, so the invalidation repeats every minute.
     */
    fun refresh() {
        timelineScroll.invalidate()
        timeline.invalidate()
        epg.invalidate()
        // lets recall this later (during next min)
        updater.removeCallbacksAndMessages(null)
        updater.postDelayed(update, MINUTES.toMillis(1))
    }

    // The minute refresh runs while the view is attached: it starts again on attach and stops on detach.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refresh()
    }

    /**
     * Callbacks are removed first so no refresh runs after detach.
     */
    override fun onDetachedFromWindow() {
        updater.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    private fun notifyListeners(previous: Boolean) {
        if (previous) listener?.onPreviousDaySelected() else listener?.onNextDaySelected()
    }

    /**
     * Integer division truncates toward zero: 880 gives 800 and -150 gives -100.
     */
    private fun Int.round(number: Int) = (this / number) * number
}
