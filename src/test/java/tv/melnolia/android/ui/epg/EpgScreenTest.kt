/*
 * Robolectric tests that start the app from HomeActivity against the stub API server, switch to
 * the EPG screen and check the grid, day switching, the programme detail pager, the Live info
 * path, the minute refresh and the restored scroll position. Tests call start, openEpg and
 * openDetail in that order as needed. settle advances the main looper so that layout passes and
 * the 200 ms animations finish. Expected values come from the stub server's own responses rather
 * than fixed numbers.
 */
package tv.melnolia.android.ui.epg

import android.os.Handler
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.melnolia.android.R
import tv.melnolia.android.StubApi
import tv.melnolia.android.awaitUntil
import tv.melnolia.android.writePicture
import tv.melnolia.android.ui.home.HomeActivity
import tv.melnolia.android.ui.live.LiveFragment
import tv.melnolia.common.util.dayStart
import tv.melnolia.common.view.epg.EpgView

/**
 * The EPG screen from the app's start: HomeActivity, then the EPG switch, against the stub API server.
 * With -Depg.picture=FILE the detail test also writes a picture of the screen.
 */
@RunWith(RobolectricTestRunner::class)
class EpgScreenTest {
    init {
        StubApi.reset()
    }

    @get:Rule
    val rule = createAndroidComposeRule<HomeActivity>()

    private val content get() = rule.activity.supportFragmentManager.findFragmentById(R.id.home_content)
    /**
     * The getters look up the current fragment on every read, so they follow fragment replacement;
     * this cast fails while Live is shown.
     */
    private val epg get() = content as ObsoleteEpgFragment
    private val grid get() = epg.binding.epgView.viewHolder
    private val viewModel get() = epg.presenter.viewModel
    private val pager get() = epg.binding.epgDetailViewpager

    /** The app started, with the channels synchronized (the Live list shows them). */
    private fun start(): LiveFragment {
        // Sets SystemClock's wall time to the JVM's current time, which the tests' day
        // calculations also use.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val live = content as LiveFragment
        awaitUntil { live.presenter.viewModel.items.value.isNotEmpty() }
        return live
    }

    private fun openEpg() {
        start()
        rule.activity.findViewById<View>(R.id.home_epg).performClick()
        // The safe cast covers the moments when the content is still LiveFragment.
        awaitUntil { (content as? ObsoleteEpgFragment)?.presenter?.data?.isNotEmpty() == true }
        settle()
    }

    /** Lets layout passes and the detail animations (200 ms) run. */
    private fun settle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun openDetail(item: Int) {
        // Today's grid opens at the current time; the item is scrolled into view first.
        epg.binding.epgView.xScroll = grid.epg.lines[0].items[item].left
        settle()
        grid.epg.getView(0, item)!!.performClick()
        awaitUntil { viewModel.detailItems.isNotEmpty() }
        settle()
    }

    /**
     * Gives the resource id the record button's current drawable was created from, so the record
     * and delete icons can be told apart.
     */
    private fun recordIcon() = shadowOf(epg.binding.epgRecordButtonDetail.drawable).createdFromResId

    @Test
    fun showsEveryTvChannelWithItsProgrammesPlacedByTheirTimesForToday() {
        openEpg()
        // Captures each TV channel's id; the pattern expects id before radio in the same object,
        // with no nested braces between them.
        val tvChannels = Regex("\"id\":(\\d+),[^}]*\"radio\":false").findAll(StubApi.get("api/channels")).toList()
        assertEquals(tvChannels.size, grid.epg.lines.size)
        assertEquals(tvChannels.size, grid.channels.lines.size)
        assertEquals("today", grid.selectedDayText.text)
        // Epoch seconds of local midnight; programmes are requested from this second up to 86400
        // seconds later.
        val day = Calendar.getInstance().dayStart().timeInMillis / 1000
        val starts = Regex("\"timestamp_start\":(\\d+)").findAll(StubApi.get("api/epg?channel_id=${tvChannels[0].groupValues[1]}&from=$day&to=${day + 86400}"))
            .map { it.groupValues[1].toLong() }.toList()
        val minuteWidth = epg.binding.epgView.minuteWidth
        // An item's left edge is its minutes since midnight times minuteWidth, e.g. a start at
        // 06:30 with minuteWidth 5 gives 390 × 5 = 1950; integer division drops leftover seconds.
        assertEquals(starts.map { (it - day) / 60 * minuteWidth }, grid.epg.lines[0].items.map { it.left.toLong() })
    }

    @Test
    fun theNextDayInTheCalendarLoadsTomorrow() {
        openEpg()
        val calendar = epg.binding.epgCalendarScrollview
        val tomorrow = (Calendar.getInstance().dayStart().clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        // The strip ends with the day after tomorrow (epg_hours_forward 48).
        calendar.findViewHolderForAdapterPosition(calendar.adapter!!.itemCount - 2)!!.itemView.performClick()
        // Calendar equality also compares settings such as the time zone, not only the instant.
        awaitUntil { viewModel.adapter.date == tomorrow }
        assertEquals("tomorrow", grid.selectedDayText.text)
        val end = tomorrow.timeInMillis + 86_400_000L
        // Each channel's list lies within tomorrow, apart from programmes that straddle either
        // midnight.
        assertTrue(epg.presenter.data.values.all { it.first().endMillis > tomorrow.timeInMillis && it.last().startMillis < end })
    }

    @Test
    fun aTappedProgrammeOpensItsDetailAndATapOrBackClosesIt() {
        openEpg()
        openDetail(1)
        // The lines below the opened one make room for the pager.
        val pagerHeight = epg.resources.getDimensionPixelSize(R.dimen.epg_detail_pager_height)
        assertEquals(grid.epg.lines[0].bottom + pagerHeight - grid.epg.lines[0].height, grid.epg.lines[1].top)
        assertEquals(2, pager.currentItem)
        // detailItems is one index ahead of the channel's programme list: programme 1 is at index
        // 2.
        assertSame(epg.presenter.data.values.first()[1], viewModel.detailItems[2].epg)
        assertEquals(View.VISIBLE, epg.binding.epgDetailOverlay.visibility)
        assertEquals(R.drawable.ic_rec_colored, recordIcon())
        epg.binding.epgRecordButtonDetail.performClick()
        awaitUntil { recordIcon() == R.drawable.ic_delete_icon }
        writePicture(rule.activity, "epg.picture")

        // Tapping the open programme again closes the detail, and the lines close the gap.
        grid.epg.getView(0, 1)!!.performClick()
        settle()
        assertFalse(viewModel.isDetailVisible.get())
        assertEquals(grid.epg.lines[0].bottom, grid.epg.lines[1].top)
        openDetail(1)
        @Suppress("DEPRECATION") rule.activity.onBackPressed()
        settle()
        assertFalse(viewModel.isDetailVisible.get())
        assertEquals(View.INVISIBLE, epg.binding.epgDetailOverlay.visibility)
    }

    @Test
    fun swipingPastTheLastProgrammeOpensTheNextDayOnThatChannel() {
        openEpg()
        openDetail(1)
        // Jumping straight to the last pager page, without animation, is what asks for the next
        // day.
        pager.setCurrentItem(pager.adapter!!.count - 1, false)
        // The detail closes and tomorrow loads; then the detail opens again on the channel's first programme.
        awaitUntil { grid.selectedDayText.text == "tomorrow" }
        // settle runs inside the condition because reopening the detail waits for animations as
        // well as for loading.
        awaitUntil { settle(); pager.currentItem == 1 }
        assertTrue(viewModel.isDetailVisible.get())
        assertSame(epg.presenter.data.values.first().first(), viewModel.detailItems[1].epg)
    }

    @Test
    fun theLiveInfoButtonOpensTheEpgOnTheChannelsProgrammeOnNow() {
        val live = start()
        // Index 1 keeps the channel off the first line, so the scroll check below is not trivially
        // 0.
        val channel = live.presenter.viewModel.items.value[1]
        val now = channel.currentEpg!!
        live.presenter.onInfoClicked(channel)
        // currentItem > 0 waits until the pager has moved onto the programme, not just until the
        // detail is visible.
        awaitUntil { settle(); (content as? ObsoleteEpgFragment)?.presenter?.viewModel?.isDetailVisible?.get() == true && pager.currentItem > 0 }
        assertEquals(now.id, viewModel.detailItems[pager.currentItem].epg.id)
        // The grid is scrolled to the channel's line, right above the detail.
        assertEquals(grid.epg.lines[epg.presenter.data.keys.indexOfFirst { it.id == channel.id }].top, grid.epgVerticalScroll.scrollY)
    }

    @Test
    fun leavingTheEpgStopsItsMinuteRefresh() {
        openEpg()
        // Reads the private updater Handler by reflection; a queued message with what 0 is the
        // pending minute refresh.
        val updater = EpgView::class.java.getDeclaredField("updater").apply { isAccessible = true }.get(epg.binding.epgView) as Handler
        assertTrue(updater.hasMessages(0))
        rule.activity.findViewById<View>(R.id.home_live).performClick()
        awaitUntil { content is LiveFragment }
        settle()
        assertFalse(updater.hasMessages(0))
    }

    @Test
    fun theFirstVisibleRowComesBackAfterPauseAndResume() {
        openEpg()
        val lineHeight = epg.resources.getDimensionPixelSize(R.dimen.epg_grid_height)
        grid.epgVerticalScroll.scrollTo(0, 2 * lineHeight + lineHeight / 3)
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        settle()
        // After pause and resume, both scroll views snap to the top of the first visible row, 2 ×
        // lineHeight, not to the exact offset.
        assertEquals(2 * lineHeight, grid.epgVerticalScroll.scrollY)
        assertEquals(2 * lineHeight, grid.channelVerticalScroll.scrollY)
    }
}
