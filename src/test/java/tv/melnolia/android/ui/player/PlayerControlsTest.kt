package tv.melnolia.android.ui.player

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.melnolia.android.R
import tv.melnolia.android.StubApi
import tv.melnolia.android.awaitUntil
import tv.melnolia.android.ui.epg.ObsoleteEpgFragment
import tv.melnolia.android.ui.home.HomeActivity
import tv.melnolia.android.ui.live.LiveFragment
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.util.dayStart

/**
 * The player's controls, bottom strip and ads, from the app's start against the stub API server (in
 * StartTest's sandbox: one StubApi.server per sandbox).
 */
@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {
    /**
     * Runs before the rule is created. Together with the finally blocks below, this keeps the one
     * shared stub server in a known state for each test.
     */
    init {
        StubApi.reset()
    }

    @get:Rule
    val rule = createAndroidComposeRule<HomeActivity>()

    private val home get() = rule.activity
    private val presenter get() = home.playerFragment.presenter
    private val controls get() = home.playerFragment.controlsBinding
    private val strip get() = controls.rvBottomPanel.adapter as PlayerBottomAdapter
    private val exo get() = presenter.playerManager.plugin.player

    /** What ExoPlayer was given, each time: the media URIs and the start position (ms). */
    private val given = ArrayList<Pair<List<String>, Long>>()

    private fun recordPlayer() {
        exo.addListener(object : Player.Listener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                // Records every item ExoPlayer holds on each timeline change, with the position at
                // that moment. A preroll of two ads is recorded as one entry with two URIs.
                given += (0 until exo.mediaItemCount).map { exo.getMediaItemAt(it).localConfiguration!!.uri.toString() } to exo.currentPosition
            }
        })
        // The stub serves no media: the device's decoder would play it, here a playback error would close the player.
        presenter.playerManager.setOnErrorListener {}
    }

    private fun awaitGiven(vararg uriEnds: String): Long {
        // Only the latest entry counts. It must hold exactly as many URIs as given, each ending
        // with its suffix in order.
        awaitUntil { given.lastOrNull()?.first?.let { uris -> uris.size == uriEnds.size && uris.zip(uriEnds).all { (u, e) -> u.endsWith(e) } } == true }
        return given.last().second
    }

    /** Plays [channelId]'s second programme of yesterday from the EPG detail's play arrow. */
    private fun playFromEpg(channelId: Long): Epg {
        recordPlayer()
        home.findViewById<View>(R.id.home_epg).performClick()
        awaitUntil { home.supportFragmentManager.findFragmentById(R.id.home_content) is ObsoleteEpgFragment }
        val epgFragment = home.supportFragmentManager.findFragmentById(R.id.home_content) as ObsoleteEpgFragment
        val epgPresenter = epgFragment.presenter
        awaitUntil { epgPresenter.data.isNotEmpty() }
        // Yesterday, so every programme of the day has already ended and is in the archive.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.dayStart()
        epgPresenter.onDaySelected(yesterday)
        // Waits for both the new date and its data; otherwise the lookup below could read the
        // previous day's rows.
        awaitUntil { epgPresenter.viewModel.adapter.date.timeInMillis == yesterday.timeInMillis && epgPresenter.data.isNotEmpty() }
        val line = epgPresenter.data.keys.indexOfFirst { it.id == channelId }
        // Row of the channel, column 1: the day's second programme. The tests below need at least
        // one programme after it.
        epgPresenter.viewModel.adapter.onEpgClick!!(line, 1)
        rule.waitForIdle()
        epgFragment.binding.epgPlayButtonArrow.performClick()
        // epgCameFrom is set only once playback started from the EPG.
        awaitUntil { presenter.channel.currentEpg?.epgCameFrom != null }
        return presenter.channel.currentEpg!!
    }

    private fun itemAt(position: Int): View {
        // The RecyclerView binds a position only after layout, so this waits for its view holder.
        awaitUntil { controls.rvBottomPanel.findViewHolderForAdapterPosition(position) != null }
        return controls.rvBottomPanel.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun epgProgrammeShowsItsDayInTheStripAndItsItemsPlayAndLoadTheNextDay() {
        val played = playFromEpg(2)
        awaitGiven("/media/archive/2/${played.timestamp_start}.m3u8")
        val day = played.epgCameFrom!!.list!!.map { it!!.currentEpg!!.id }
        assertEquals(day, strip.items.map { it.currentEpg!!.id })
        val at = strip.indexOf(played.id)
        assertTrue(itemAt(at).isSelected)
        assertFalse(itemAt(at + 1).isSelected)
        assertEquals(played.name, controls.tvPlayerTitle.text.toString())
        assertEquals(View.VISIBLE, controls.sbPlayerSeek.visibility)

        // Another programme of the strip plays, and becomes the marked one.
        val next = strip.items[at + 1].currentEpg!!
        // The following programme plays and takes the selection.
        itemAt(at + 1).performClick()
        awaitGiven("/media/archive/2/${next.timestamp_start}.m3u8")
        assertEquals(next.id, presenter.channel.currentEpg!!.id)
        assertTrue(itemAt(at + 1).isSelected)

        // The strip's last item brings the next day's programmes after it; programmes shown already are not added twice.
        controls.rvBottomPanel.scrollToPosition(day.size - 1)
        // Scrolling to the last item loads the next day's programmes after it.
        awaitUntil { strip.itemCount > day.size }
        assertEquals(day, strip.items.take(day.size).map { it.currentEpg!!.id })
        // The day after yesterday is today, so the last item starts at today's day start or later.
        assertTrue(strip.items.last().currentEpg!!.startMillis >= Calendar.getInstance().dayStart().timeInMillis)
        val count = strip.itemCount
        // Both items are already in the strip, so the count must not change.
        presenter.playerHandler.delegate.showOlderBottomItems(strip.items.take(2))
        assertEquals(count, strip.itemCount)
    }

    @Test
    fun archiveWithAdSessionPlaysPrerollThenContentAndPauseAndSeekAds() {
        val played = playFromEpg(1)
        val content = "/media/archive/1/${played.timestamp_start}.m3u8"
        // The preroll plays first and is reported; the content waits for its end.
        assertEquals(0L, awaitGiven("/media/ads/p1.mp4", "/media/ads/p2.mp4"))
        // The backreference ties both ad ids to the reported session. For example, "s3 start
        // s3-p1,s3-p2 null" matches, but "s3 start s4-p1,s4-p2 null" does not.
        awaitUntil { StubApi.server.adReports().any { Regex("""(s\d+) start \1-p1,\1-p2 null""").matches(it) } }
        val delegate = presenter.playerHandler.delegate
        // Nothing decodes here, so an ad never ends by itself and its end is signalled directly.
        delegate.onPlaybackStateChanged(Player.STATE_ENDED)
        // 300 000 ms is the 300 s overlapPre the stub gives archive streams, so the content starts
        // where the programme begins.
        assertEquals(300_000L, awaitGiven(content))
        awaitUntil { StubApi.server.adReports().any { Regex("""(s\d+) end \1-p1,\1-p2 null""").matches(it) } }

        // Pausing brings the pause ad; after it the content goes on where it was.
        controls.btnPlayerPlayPause.performClick()
        awaitGiven("/media/ads/pause.mp4")
        delegate.onPlaybackStateChanged(Player.STATE_ENDED)
        // After the pause ad, the content is given again at the position it had: still 300 s.
        assertEquals(300_000L, awaitGiven(content))
        assertTrue(exo.playWhenReady)

        // Seeking forward over two ad blocks (at 600 and 1200 s) plays them, then the content at the target.
        controls.sbPlayerSeek.progress = 1300
        // Setting progress does not fire the stop-tracking callback, so it is called through the
        // shadow. Progress is in seconds: 1300 becomes a start of 1 300 000 ms, past both blocks.
        shadowOf(controls.sbPlayerSeek).onSeekBarChangeListener.onStopTrackingTouch(controls.sbPlayerSeek)
        awaitGiven("/media/ads/b1.mp4", "/media/ads/b2.mp4")
        delegate.onPlaybackStateChanged(Player.STATE_ENDED)
        assertEquals(1_300_000L, awaitGiven(content))
    }

    @Test
    fun liveControlsPauseStopAtTheStreamLimitAndCloseThePlayer() {
        recordPlayer()
        val live = home.supportFragmentManager.findFragmentById(R.id.home_content) as LiveFragment
        awaitUntil { live.presenter.viewModel.items.value.isNotEmpty() }
        home.presenter.playChannel(live.presenter.viewModel.items.value.first { it.id == 2L })
        awaitGiven("/media/live/2.m3u8")
        // Live streams have no seek bar.
        assertEquals(View.GONE, controls.sbPlayerSeek.visibility)
        assertTrue(exo.playWhenReady)

        controls.btnPlayerPlayPause.performClick()
        assertFalse(exo.playWhenReady)
        assertEquals(home.getString(R.string.player_play), controls.btnPlayerPlayPause.text.toString())
        controls.btnPlayerPlayPause.performClick()
        assertTrue(exo.playWhenReady)

        // Playing sends the stats; a server over its stream limit stops playback with a message.
        StubApi.server.setMaxConcurrentStreams(0)
        // A limit of 0 refuses any stream. The finally block restores 2 because the server
        // outlives this test.
        try {
            // Nothing decodes here, so playing never starts by itself and the callback is invoked
            // directly.
            presenter.playerHandler.delegate.onIsPlayingChanged(true)
            awaitUntil { controls.tvPlayerMessage.visibility == View.VISIBLE }
            assertFalse(exo.playWhenReady)
        } finally {
            StubApi.server.setMaxConcurrentStreams(2)
        }

        controls.btnPlayerBack.performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_player).visibility)
        // Closing the player leaves ExoPlayer with no media.
        assertEquals(0, exo.mediaItemCount)
    }
}
