package tv.melnolia.common.view.epg

/** Asked for another day when the EPG is scrolled past the shown one. */
interface DayScrollListener {
    fun onPreviousDaySelected()
    fun onNextDaySelected()
}

/** [DayScrollListener] built with `onPreviousDaySelected { … }` and `onNextDaySelected { … }`. */
class DayScrollListenerDSL : DayScrollListener {
    /**
     * Both blocks start as no-ops, so a direction that is never set does nothing.
     */
    private var previousDay: () -> Unit = {}
    private var nextDay: () -> Unit = {}

    fun onPreviousDaySelected(block: () -> Unit) {
        // A later call replaces the block from an earlier one.
        previousDay = block
    }

    fun onNextDaySelected(block: () -> Unit) {
        nextDay = block
    }

    override fun onPreviousDaySelected() = previousDay()

    override fun onNextDaySelected() = nextDay()
}
