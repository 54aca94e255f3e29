/*
 * Holds the EPG day list and the chosen day, and shows them through its own adapter. showCalendar
 * rebuilds the days from the current time and tells the listener. select runs on a tap or on
 * overscroll reported by the grid; it moves the choice, then reports the change and then the new
 * day. Until showCalendar first runs, days is empty.
 */
package tv.melnolia.android.view.epg

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import tv.melnolia.android.R
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.dayStart
import tv.melnolia.common.view.epg.OverscrollListener

/**
 * The EPG's day strip: the days that config.epgHoursBack / epgHoursForward allow, the chosen one
 * marked. A tap on a day, or the grid overscrolled past either end, chooses another day.
 */
class CalendarManager(private val listener: CalendarManagerListener, private val config: Config) : OverscrollListener {

    interface CalendarManagerListener {
        /** The strip changed (its days or the chosen one): show [calendar]. */
        fun onCalendarChanged(calendar: CalendarManager)

        /** [day] (a day start) was chosen. */
        fun onDaySelected(day: Calendar)
    }

    var days: List<Calendar> = emptyList()
        private set
    var selectedPosition = 0
        private set
    /**
     * Throws IndexOutOfBoundsException while days is empty, for example before the first
     * showCalendar.
     */
    val selectedDay: Calendar get() = days[selectedPosition]

    val adapter: RecyclerView.Adapter<*> = DayAdapter()

    /** Builds the days (again: they move on with the clock), keeping the chosen day when it is still there. */
    fun showCalendar() {
        // Read before days is replaced, so the previous choice can be looked up in the new list.
        val chosen = days.getOrNull(selectedPosition)
        val now = System.currentTimeMillis()
        // Both bounds go through dayStart, so a partial day at either end still gets a cell. For
        // example, at 10:00 with epgHoursBack 30, the bound is yesterday 04:00, which becomes
        // yesterday's start.
        val first = Calendar.getInstance().apply { timeInMillis = now - config.epgHoursBack * HOUR }.dayStart()
        val last = Calendar.getInstance().apply { timeInMillis = now + config.epgHoursForward * HOUR }.dayStart()
        // Each next day is a clone because Calendar.add mutates. Adding DAY_OF_MONTH keeps days
        // apart across clock changes, and the last day is included.
        days = generateSequence(first) { (it.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) } }
            .takeWhile { !it.after(last) }.toList()
        val today = Calendar.getInstance().dayStart()
        // Keeps the old choice if it is still in the strip, else today, else the first day. For
        // example, when the clock drops the old first day and that day was chosen, today becomes
        // the choice.
        selectedPosition = days.indexOf(chosen).takeIf { it >= 0 } ?: days.indexOf(today).coerceAtLeast(0)
        adapter.notifyDataSetChanged()
        listener.onCalendarChanged(this)
    }

    fun onFragmentResume() = showCalendar()

    /** Chooses the day at [position]; false when there is none. */
    fun select(position: Int): Boolean {
        // Out-of-range positions change nothing: overscroll past the first or last day, or a tap
        // that reads NO_POSITION.
        if (position !in days.indices) return false
        selectedPosition = position
        adapter.notifyDataSetChanged()
        listener.onCalendarChanged(this)
        listener.onDaySelected(selectedDay)
        return true
    }

    /**
     * Overscroll towards the start goes one day back; the other way goes one day forward. At
     * either end, select refuses and the day stays.
     */
    override fun onOverscroll(toStart: Boolean) {
        select(selectedPosition + if (toStart) -1 else 1)
    }

    private inner class DayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = days.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val padding = parent.resources.getDimensionPixelSize(R.dimen.margin_generic)
            val cell = TextView(parent.context).apply {
                gravity = Gravity.CENTER
                setPadding(padding, padding / 2, padding, padding / 2)
                setTextColor(context.getColor(R.color.colorWhite))
            }
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as TextView
            val day = days[position]
            val today = Calendar.getInstance().dayStart()
            // Days away from today, rounded, so a 23- or 25-hour day around a clock change still
            // counts as one.
            val offset = Math.round((day.timeInMillis - today.timeInMillis) / (24.0 * HOUR)).toInt()
            cell.text = when (offset) {
                0 -> cell.resources.getString(R.string.date_today)
                1 -> cell.resources.getString(R.string.date_tomorrow)
                -1 -> cell.resources.getString(R.string.date_yesterday)
                else -> SimpleDateFormat("EEE d. M.", Locale.getDefault()).format(day.time)
            }
            // Colour 0 is transparent, so only the chosen cell is filled. Every change rebinds all
            // cells, which moves the mark.
            cell.setBackgroundColor(if (position == selectedPosition) cell.context.getColor(R.color.colorAccent) else 0)
            // Reads the holder's position when tapped rather than when bound, since the bound
            // value can be stale.
            cell.setOnClickListener { select(holder.bindingAdapterPosition) }
        }
    }

    private companion object {
        const val HOUR = 3_600_000L
    }
}
