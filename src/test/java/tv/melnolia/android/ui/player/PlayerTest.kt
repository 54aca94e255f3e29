/*
 * Checks playback started through the home presenter against the stub API. It covers the URI and
 * start position ExoPlayer gets for archive programmes, how a failed stream fetch closes the
 * player, how playing stats are throttled or refused, and the record toggle. synchronized() waits
 * for the loaded channels and the peoplemeter URL, then records every media item handed to
 * ExoPlayer into given. programme() builds an Epg from the repositories in the shape the EPG
 * screen hands to the player. Each test plays through playEpg or playChannel and waits on given or
 * on the stub's counters.
 */
package tv.melnolia.android.ui.player

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import tv.melnolia.android.R
import tv.melnolia.android.StubApi
import tv.melnolia.android.awaitUntil
import tv.melnolia.android.ui.home.HomeActivity
import tv.melnolia.android.ui.live.LiveFragment
import tv.melnolia.android.ui.player.PlayerFragment.Companion.PlayFromType
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.EpgCameFromWithList
import tv.melnolia.common.util.Config

/** Playback as the app starts it, against the stub API server (ExoPlayer gets the stream; nothing decodes here). */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Runs before the rule property is initialised, so the launched activity meets fresh stub
     * data.
     */
    init {
        StubApi.reset()
    }

    @get:Rule
    val rule = createAndroidComposeRule<HomeActivity>()

    /**
     * The home presenter, through which playback is started and repositories are reached.
     */
    private val home get() = rule.activity.presenter
    private val player get() = rule.activity.playerFragment.presenter

    /** What ExoPlayer was given: uri and start position (ms). */
    private val given = mutableListOf<Pair<String, Long>>()

    /**
     * Waits for the peoplemeter URL as well as the channels because the stats calls need it. The
     * listener is added after the wait, so only loads triggered later are recorded, each with the
     * player's position at the transition.
     */
    private fun synchronized(): LiveFragment {
        val live = rule.activity.supportFragmentManager.findFragmentById(R.id.home_content) as LiveFragment
        awaitUntil { live.presenter.viewModel.items.value.isNotEmpty() && Config.peoplemeterBroadcastsUrl != null }
        val exo = player.playerManager.plugin.player
        exo.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                mediaItem?.localConfiguration?.let { given.add(it.uri.toString() to exo.currentPosition) }
            }
        })
        return live
    }

    /** A programme of [channelId]'s day [days] from today, as the EPG hands it to the player (its day as the strip's list). */
    private fun programme(channelId: Long, days: Int, pick: (List<Epg>) -> Epg): Epg {
        // blockingGet runs the repository call on the test thread so the programme is ready before
        // playback starts.
        val channel = home.channelRepo.getChannels().blockingGet().first { it.id == channelId }
        // Shifts the current time by whole days, e.g. days = -1 asks for the day 24 h back.
        val day = home.epgRepo.getAllEpgsForDayAndChannel(channel, System.currentTimeMillis() + days * 86_400_000L).blockingGet()
            .map { epg -> channel.copy().also { epg.pairWithChannel(it, false) } }
        // The picked programme carries its whole day as the list it came from, as the player's
        // strip expects.
        return pick(day.map { it.currentEpg!! }).also { it.epgCameFrom = EpgCameFromWithList(EpgCameFromWithList.CameFromType.EPG, day) }
    }

    @Test
    fun anArchiveProgrammeStartsAtItsOffsetAndResumesWhereItWasLeft() {
        synchronized()
        // The middle programme of yesterday has ended, so it plays from the archive.
        val epg = programme(2, -1) { day -> day[day.size / 2] }
        home.playEpg(epg, PlayFromType.ARCHIVE)
        awaitUntil { given.isNotEmpty() }
        // A fresh archive play starts 300 000 ms into the stream, the 300 s lead-in before the
        // programme.
        assertEquals("http://localhost:8480/media/archive/2/${epg.timestamp_start}.m3u8" to 300_000L, given.last())

        // Reports a played position, which the next play of the same programme resumes from.
        player.sendPlayingStats(epg.duration / 2000, true)
        home.playEpg(epg, PlayFromType.ARCHIVE)
        awaitUntil { given.size == 2 }
        // The resume point is the 300 s lead-in plus the reported value, in ms; e.g. a reported
        // 1800 gives 2 100 000.
        assertEquals((300 + epg.duration / 2000) * 1000, given.last().second)
    }

    @Test
    fun aFailedStreamFetchClosesThePlayerAndShowsTheFailure() {
        synchronized()
        // The last programme of tomorrow has no stream yet, so the fetch fails; the player hides,
        // the error toast shows and ExoPlayer is never given a URI.
        home.playEpg(programme(2, 1) { day -> day.last() }, PlayFromType.ARCHIVE)
        awaitUntil { !home.viewModel.isPlayerVisible().get() }
        assertEquals(rule.activity.getString(R.string.player_error), ShadowToast.getTextOfLatestToast())
        assertTrue(given.isEmpty())
    }

    @Test
    fun statsWaitForTheServersIntervalAndARefusedStreamStops() {
        home.playChannel(synchronized().presenter.viewModel.items.value.first())
        awaitUntil { given.isNotEmpty() }
        // Baseline count, since earlier playback may already have sent stats.
        val calls = StubApi.server.peoplemeterCalls()
        player.sendPlayingStats(10, false)
        awaitUntil { StubApi.server.peoplemeterCalls() == calls + 1 }
        // Starts the wait only after the first call is counted, so the second report falls inside
        // the server's interval.
        val answered = System.currentTimeMillis() + 500
        awaitUntil { System.currentTimeMillis() > answered }
        player.sendPlayingStats(20, false)
        awaitUntil { System.currentTimeMillis() > answered + 300 }
        // The second report was held back: still only one call more than the baseline.
        assertEquals(calls + 1, StubApi.server.peoplemeterCalls())

        // With a limit of one and another device already streaming, the next stats call is
        // refused; finally restores the limit of two for later tests.
        StubApi.server.setMaxConcurrentStreams(1)
        StubApi.server.registerStream(Config.subscriberId, "another-device")
        try {
            player.sendPlayingStats(30, true)
            // A refused stream stops playback by clearing playWhenReady.
            awaitUntil { !player.playWhenReady }
        } finally {
            StubApi.server.setMaxConcurrentStreams(2)
        }
        assertFalse(player.playWhenReady)
    }

    @Test
    fun theRecordToggleStoresAndRemovesTheRecording() {
        synchronized()
        // Today's running programme, played live, is the one toggled.
        val epg = programme(1, 0) { day -> day.first { it.isNow } }
        home.playEpg(epg, PlayFromType.LIVE)
        awaitUntil { given.isNotEmpty() }
        // Each toggle is checked both on the server's recordings and on the player's current
        // programme flag.
        player.onRecordedClick()
        awaitUntil { epg.id in StubApi.server.recordings() && player.channel.currentEpg?.isRecorded == true }
        player.onRecordedClick()
        awaitUntil { epg.id !in StubApi.server.recordings() && player.channel.currentEpg?.isRecorded == false }
    }
}
