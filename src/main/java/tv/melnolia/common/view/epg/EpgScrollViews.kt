package tv.melnolia.common.view.epg

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import android.widget.ScrollView

/** Told when the user drags a [EpgHorizontalScrollView] past one end of its content. */
interface OverscrollListener {
    /** [toStart] is true past the left end, false past the right end. */
    fun onOverscroll(toStart: Boolean)
}

/**
 * Horizontal scroll view of the EPG: keeps a second scroll view at the same scrollX, reports
 * reaching the right end and dragging past either end (once per drag).
 */
class EpgHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle) {

    // The GridView that shows this view's content listens here.
    internal var scrollChangedListener: (() -> Unit)? = null

    private var syncScrollView: HorizontalScrollView? = null
    private var scrollEndListener: (() -> Unit)? = null
    private var overscrollListener: OverscrollListener? = null

    // True while this view scrolls because its sync partner did, so it does not scroll it back.
    private var syncing = false

    private var dragging = false
    private var overscrollNotified = false

    /**
     * Child width minus the inner width. For example, a 3000 px child in a 1080 px view with 20 px
     * padding on each side gives 1960. With no child, or a child narrower than the view, it is 0.
     */
    private val maxScrollX: Int
        get() = getChildAt(0)?.let { it.width - (width - paddingLeft - paddingRight) }?.coerceAtLeast(0) ?: 0

    /** Keeps [other] at this view's scrollX (and this one at other's, when other is one too). */
    fun setSyncScrollView(other: HorizontalScrollView) {
        // Linking one side links both sides when the other view is also an
        // EpgHorizontalScrollView.
        syncScrollView = other
        (other as? EpgHorizontalScrollView)?.syncScrollView = this
    }

    /** [listener] runs when the view scrolls to the right end. */
    fun setScrollEndListener(listener: () -> Unit) {
        scrollEndListener = listener
    }

    fun setOverscrollListener(listener: OverscrollListener) {
        overscrollListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                // Each new drag may report an overscroll once more.
                overscrollNotified = false
            }
            // Once the finger is lifted or the gesture cancelled, a fling that follows no longer
            // counts as a drag.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        // The flags are set before the super call, so an overscroll raised while handling this
        // event already sees them.
        return super.dispatchTouchEvent(ev)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // Only clamping during a touch drag counts. Flings and scrollTo calls are ignored.
        if (clampedX && dragging) onDragClamped(scrollX)
    }

    /**
     * A drag tried to move past the end where scrollX [x] is clamped (0 is the left end); the
     * overscroll listener hears of it once per drag.
     */
    fun onDragClamped(x: Int) {
        // Later clamps in the same drag are dropped.
        if (overscrollNotified) return
        overscrollNotified = true
        // A clamped x of 0 or less is the left end, and any other clamped x is the right end.
        overscrollListener?.onOverscroll(toStart = x <= 0)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The grid hears of every scroll, including synced ones.
        scrollChangedListener?.invoke()
        val other = syncScrollView
        // This is skipped while syncing, and when the partner is already at l, so two linked views
        // never scroll each other back and forth.
        if (!syncing && other != null && other.scrollX != l) {
            // A plain HorizontalScrollView is moved directly, because it does not sync back.
            if (other is EpgHorizontalScrollView) other.syncTo(l) else other.scrollTo(l, other.scrollY)
        }
        val end = maxScrollX
        // Fires once, on crossing into the end, not on each scroll while there. It never fires
        // when the content fits (end 0).
        if (end > 0 && l >= end && oldl < end) scrollEndListener?.invoke()
    }

    private fun syncTo(x: Int) {
        // scrollTo calls onScrollChanged before it returns, so the flag is set there and the
        // partner is not scrolled back.
        syncing = true
        scrollTo(x, scrollY)
        syncing = false
    }
}

/**
 * Vertical scroll view of the EPG: keeps a second scroll view at the same scrollY and ignores
 * touch scrolling while [scrollingLocked] (scrollTo still works).
 */
class EpgVerticalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ScrollView(context, attrs, defStyle) {

    /**
     * Locking blocks only touch scrolling. scrollTo and partner sync still move the view.
     */
    var scrollingLocked: Boolean = false

    // The GridView that shows this view's content listens here.
    internal var scrollChangedListener: (() -> Unit)? = null

    private var syncScrollView: ScrollView? = null

    // True while this view scrolls because its sync partner did, so it does not scroll it back.
    private var syncing = false

    /** Keeps [other] at this view's scrollY (and this one at other's, when other is one too). */
    fun setSyncScrollView(other: ScrollView) {
        syncScrollView = other
        (other as? EpgVerticalScrollView)?.syncScrollView = this
    }

    /**
     * While locked, touches are never taken from the children as a scroll.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !scrollingLocked && super.onInterceptTouchEvent(ev)

    /**
     * While locked, this view consumes no touch events at all.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        !scrollingLocked && super.onTouchEvent(ev)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangedListener?.invoke()
        val other = syncScrollView
        // Skipped while syncing, and when the partner is already at t, to stop the scroll echoing
        // back.
        if (!syncing && other != null && other.scrollY != t) {
            if (other is EpgVerticalScrollView) other.syncTo(t) else other.scrollTo(other.scrollX, t)
        }
    }

    private fun syncTo(y: Int) {
        // scrollTo reports the scroll before it returns, while the flag is still set.
        syncing = true
        scrollTo(scrollX, y)
        syncing = false
    }
}
