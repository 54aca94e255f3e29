package tv.melnolia.android.ui.player

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import tv.melnolia.android.R
import tv.melnolia.android.databinding.PlayerControlsBinding
import tv.melnolia.common.model.entity.AllStreamAdBlocks
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.EpgCameFromWithList
import tv.melnolia.common.model.entity.PrerollAdBlock
import tv.melnolia.common.model.entity.StreamAdBlock
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.model.rxbus.VideoSizeChangedEvent
import tv.melnolia.common.player.exo.ExoHandler
import tv.melnolia.common.util.subscribeSafe

/**
 * The player's controls (player_controls) over the player view; they act through [playerInterface].
 * It also plays the ad blocks of the stream's ad session (preroll, pause and fast-forward ads) and
 * reports the playing position while the content plays.
 */
class ExoMobileDelegate(
    val player: StyledPlayerView?,
    private val controlsBinding: PlayerControlsBinding,
    private val playerInterface: PlayerInterface,
    private val rxBus: RxBus
) : Player.Listener {

    /**
     * Set only by attach(). The previous and next buttons and all ad and seek handling read it, so
     * attach() must run before any of them.
     */
    private lateinit var exoHandler: ExoHandler

    /**
     * Ids of the programme at each end last asked about, so rebinding the same end item does not
     * request more. showBottomItems resets them.
     */
    private var olderAskedFor: Long? = null
    private var youngerAskedFor: Long? = null
    private val bottomAdapter = PlayerBottomAdapter(
        { playerInterface.channel.currentEpg?.id },
        { playerInterface.onBottomItemClicked(it) },
        { channel ->
            // Each first item asks once for the programmes before it.
            if (channel.currentEpg?.id != olderAskedFor) {
                olderAskedFor = channel.currentEpg?.id
                playerInterface.loadMoreOlderBottomItemsThan(channel)
            }
        },
        { channel ->
            if (channel.currentEpg?.id != youngerAskedFor) {
                youngerAskedFor = channel.currentEpg?.id
                playerInterface.loadMoreYoungerBottomItemsThan(channel)
            }
        })

    /**
     * Null means no ad session, so no ads are checked or reported.
     */
    private var adBlocks: AllStreamAdBlocks? = null

    /** The ads playing instead of the content, their offset into the programme (s) and what follows them. */
    private var playingAds: List<StreamAdBlock>? = null
    /**
     * Null for preroll ads; otherwise the offset in seconds into the programme.
     */
    private var adsOffset: Int? = null
    private var afterAds: () -> Unit = {}

    /** Where the content was paused (ms of the stream), and the seek target waiting for ff ads (s). */
    private var pausedAt = 0L
    /**
     * Kept in seconds of the stream.
     */
    private var seekTarget = 0

    private var isSeeking = false
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            onPositionTick()
            // Reschedules itself only while playing, so the ticks stop with playback.
            if (player?.player?.isPlaying == true) ticker.postDelayed(this, TICK_MILLIS)
        }
    }

    init {
        controlsBinding.apply {
            btnPlayerBack.setOnClickListener { playerInterface.onBackClicked() }
            btnPlayerPlayPause.setOnClickListener { onPlayPauseClicked() }
            btnPlayerPrevious.setOnClickListener { playerInterface.playPrevArchive(exoHandler.epg) }
            btnPlayerNext.setOnClickListener { playerInterface.playNextArchive(exoHandler.epg) }
            ivPlayerDetail.setOnClickListener { playerInterface.onDetailClick() }
            ivPlayerRecord.setOnClickListener { playerInterface.onRecordedClick() }
            btnPlayerPip.setOnClickListener { playerInterface.onPipClicked() }
            btnPlayerMinimizeMaximize.setOnClickListener { playerInterface.onMinimizeMaximizeClick() }
            sbPlayerSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSeeking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSeeking = false
                    onSeekBarMoved(seekBar.progress)
                }
            })
            rvBottomPanel.adapter = bottomAdapter
        }
        // The small player has controls of its own.
        rxBus.register(VideoSizeChangedEvent::class).subscribeSafe {
            controlsBinding.root.visibility = if (it.isSmall) View.GONE else View.VISIBLE
        }
    }

    /** Called by ExoManager.attachToPlayer: the handler of the player [player] now shows. */
    internal fun attach(handler: ExoHandler) {
        exoHandler = handler
        player?.player?.addListener(this)
    }

    fun isDetailVisible(visible: Boolean) {
        // The detail is open already.
        controlsBinding.ivPlayerDetail.visibility = if (visible) View.GONE else View.VISIBLE
    }

    fun setExpanded(expanded: Boolean) {
        controlsBinding.btnPlayerMinimizeMaximize.setText(if (expanded) R.string.player_minimize else R.string.player_maximize)
    }

    fun showBottomItems(list: EpgCameFromWithList, scrollToCurrentEpg: Boolean) {
        olderAskedFor = null
        youngerAskedFor = null
        // Null entries are dropped.
        bottomAdapter.set(list.list.orEmpty().filterNotNull())
        // Scrolls only when the playing programme is in the strip.
        val current = bottomAdapter.indexOf(playerInterface.channel.currentEpg?.id)
        if (scrollToCurrentEpg && current >= 0) controlsBinding.rvBottomPanel.scrollToPosition(current)
    }

    fun showOlderBottomItems(channels: List<Channel>) = bottomAdapter.add(channels, true)

    fun showYoungerBottomItems(channels: List<Channel>) = bottomAdapter.add(channels, false)

    /**
     * The ad blocks of a new stream. With a preroll block the stream waits (PlayerPresenter.playerStream)
     * until its ads have played.
     */
    fun setNewAdBlocks(blocks: AllStreamAdBlocks?) {
        adBlocks = blocks
        // Clears any ad state of the previous stream. Without blocks or a preroll block, the
        // method returns and nothing waits.
        playingAds = null
        val preroll = blocks?.prerollAdBlock ?: return
        // An empty preroll starts the stream at once.
        if (preroll.ads.isEmpty()) playerInterface.startPlayingAfterPrerollAd()
        else playAds(preroll.ads, null) { playerInterface.startPlayingAfterPrerollAd() }
    }

    fun updateNewAdBlocks(blocks: AllStreamAdBlocks) {
        adBlocks = blocks
    }

    /** The ads of a seek forward; PlayerPresenter has set the seek target as where the content continues. */
    fun setPrerollFfAds(ads: PrerollAdBlock) {
        // seekTarget is in seconds, so 900 becomes 900000 ms. The ads' offset is measured from the
        // programme's start: a target of 400 s with 120 s of pre-overlap gives 280.
        if (ads.ads.isEmpty()) playerInterface.seekTo(seekTarget * 1000L)
        else playAds(ads.ads, (seekTarget - exoHandler.overlaps.first).toInt()) { playerInterface.startPlayingAfterPrerollAd() }
    }

    fun setPrerollPauseAds(ads: PrerollAdBlock) {
        if (ads.ads.isEmpty()) return
        // Copied so that a later pause cannot change where this resume seeks. For example, 1500000
        // ms with 300 s of pre-overlap gives an offset of 1200 s.
        val at = pausedAt
        playAds(ads.ads, (at / 1000 - exoHandler.overlaps.first).toInt()) {
            playerInterface.startPlayingAfterPrerollAd()
            playerInterface.seekTo(at)
        }
    }

    fun streamConcurrencyStop(maxConcurrentStreamCount: Int, nextUpdateAfterSeconds: Long) {
        // Playback stays stopped and the message stays shown until streamConcurrencyOk().
        playerInterface.playWhenReady = false
        controlsBinding.tvPlayerMessage.apply {
            text = context.getString(R.string.player_stream_concurrency_stop, maxConcurrentStreamCount, nextUpdateAfterSeconds)
            visibility = View.VISIBLE
        }
    }

    fun streamConcurrencyOk() {
        controlsBinding.tvPlayerMessage.visibility = View.GONE
    }

    /** Shows the programme playing (ExoHandler.epg) and marks it in the bottom strip. */
    fun reloadUI() {
        val epg = exoHandler.epg
        controlsBinding.apply {
            tvPlayerTitle.text = epg.name
            tvPlayerTime.text = epg.formattedTimeRange
            ivPlayerRecord.visibility = if (epg.canRecord) View.VISIBLE else View.GONE
            ivPlayerRecord.setImageResource(if (epg.isRecorded) R.drawable.ic_delete_osd else R.drawable.ic_record_osd)
            ivPlayerRecord.contentDescription = root.context.getString(if (epg.isRecorded) R.string.player_record_delete else R.string.player_record)
            // The seek bar is hidden for live streams, and its maximum follows the new programme.
            sbPlayerSeek.visibility = if (playerInterface.isLive) View.GONE else View.VISIBLE
            sbPlayerSeek.max = seekBarMax()
        }
        // Rebinds every item so the selection mark moves to the new programme.
        bottomAdapter.notifyDataSetChanged()
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        controlsBinding.btnPlayerPlayPause.setText(if (playWhenReady) R.string.player_pause else R.string.player_play)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Removing the callbacks first keeps at most one tick chain running.
        ticker.removeCallbacks(tick)
        if (isPlaying) ticker.post(tick)
    }

    /** The end of the last ad: the content follows. */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState != Player.STATE_ENDED) return
        // An end with no ads playing belongs to the content and is ignored.
        val ads = playingAds ?: return
        // Cleared before afterAds() runs, so that callback can start further ads.
        playingAds = null
        reportAds("end", ads)
        afterAds()
    }

    private fun playAds(ads: List<StreamAdBlock>, offsetSeconds: Int?, after: () -> Unit) {
        // The ad state is set before playback starts, so an end event always finds these ads.
        playingAds = ads
        adsOffset = offsetSeconds
        afterAds = after
        playerInterface.playPrerollReplayAds(ads)
        reportAds("start", ads)
    }

    private fun reportAds(state: String, ads: List<StreamAdBlock>) {
        // Nothing is reported without an ad session id.
        val adId = adBlocks?.adSessionId ?: return
        playerInterface.reportPrerollAd(state, adId, ads.map { it.id }, adsOffset)
    }

    private fun onPlayPauseClicked() {
        val pause = playerInterface.playWhenReady
        playerInterface.playWhenReady = !pause
        val adId = adBlocks?.adSessionId
        // Pausing the content of an ad session may bring pause ads.
        if (pause && playingAds == null && adId != null) {
            // Milliseconds; 0 when there is no player.
            pausedAt = player?.player?.currentPosition ?: 0
            playerInterface.checkPrerollPauseAdvertisement(adId)
        }
    }

    /** A seek forward within an ad session first asks for the ads between the two positions (s of the stream). */
    private fun onSeekBarMoved(toSeconds: Int) {
        // Seeks are ignored while ads play.
        if (playingAds != null) return
        val from = exoHandler.position.toInt()
        val adId = adBlocks?.adSessionId
        // Only forward seeks within an ad session wait for ads; others seek at once. For example,
        // moving from 600 s to 900 s checks the ads between them.
        if (adId != null && toSeconds > from) {
            seekTarget = toSeconds
            playerInterface.checkPrerollFfAdvertisement(adId, from, toSeconds)
        } else playerInterface.seekTo(toSeconds * 1000L)
    }

    /** The seek bar follows the stream (s, overlaps included); the content's position goes to the playing stats. */
    private fun onPositionTick() {
        // The seek bar and the stats pause while ads play.
        if (playingAds != null) return
        val position = exoHandler.position
        controlsBinding.sbPlayerSeek.apply {
            max = seekBarMax()
            // Progress is not overwritten while the user drags the thumb.
            if (!isSeeking) progress = position.toInt()
        }
        // The position is made relative to the programme: 450 s with 120 s of pre-overlap reports
        // 330.
        playerInterface.sendPlayingStats(position - exoHandler.overlaps.first, false)
    }

    /** The stream's length (s): the programme with the overlaps before and after it. */
    private fun seekBarMax() = exoHandler.overlaps.let { (pre, post) -> pre + exoHandler.epg.duration / 1000 + post }.toInt()

    private companion object {
        const val TICK_MILLIS = 1000L
    }
}
