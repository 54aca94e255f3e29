/*
 * Declares what the player's controls need from the player: read-only state about the current
 * stream type, writable flags and the channel, plus commands for navigation, seeking, track
 * choice, advertising and statistics. ExoMobileDelegate calls it from its click, seek and playback
 * listeners.
 */
package tv.melnolia.android.ui.player

import com.google.android.exoplayer2.source.TrackGroup
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.StreamAdBlock
import tv.melnolia.common.player.delegates.LoaderDelegate

/** What the player's controls (ExoMobileDelegate) can ask of the player; PlayerPresenter implements it. */
interface PlayerInterface {
    val playingType: LoaderDelegate.LoaderType
    val isLive: Boolean
    val isTimeshift: Boolean
    val isArchive: Boolean
    var isFullscreen: Boolean
    var isExpanded: Boolean
    var isCasting: Boolean
    /**
     * The controls toggle this to pause and resume, and set it to false when the concurrent stream
     * limit is reached.
     */
    var playWhenReady: Boolean
    /**
     * The bottom strip reads the playing programme through this channel's currentEpg.
     */
    var channel: Channel

    fun onPipClicked()
    fun playLive()
    fun playTimeShift(start: Long, withOverlap: Boolean = true, isPaused: Boolean)
    fun playArchive()
    fun playPrevArchive(epg: Epg)
    fun playNextArchive(epg: Epg)
    fun setNewEpg(clickedEpg: Epg)
    fun loadMoreOlderBottomItemsThan(channel: Channel)
    fun loadMoreYoungerBottomItemsThan(channel: Channel)
    fun onBottomItemClicked(clickedEpg: Epg)
    fun isUnlocked(): Boolean
    fun updateAdBlocks(adId: String)
    fun onDetailClick()
    fun onRecordedClick()
    /**
     * ExoMobileDelegate passes the position without the leading overlap, with forceSend false, on
     * every position tick.
     */
    fun sendPlayingStats(position: Long, forceSend: Boolean)
    fun onBackClicked()
    fun onMinimizeMaximizeClick()
    fun restart()
    fun closePlayer()
    fun playTimeShiftAt(start: Long, pausedChannel: Channel?, isPaused: Boolean)
    fun getUrlForPosition(position: Int, overlapPre: Long, overlapPost: Long): String
    fun seekTo(position: Long)
    fun setDefaultVideoFormat()
    fun setVideoFormatIndex(formatIndex: Int)
    fun setAudioTrackGroupIndex(trackGroupIndex: Int)
    fun setSubtitleTrackGroupIndex(trackGroupIndex: Int)
    fun setTrackSelected(group: TrackGroup, index: Int, type: Int)
    fun setDisabledTrack(trackType: Int)
    fun enableAdaptiveTrack(mediaTrackGroup: TrackGroup)
    fun playPrerollReplayAds(ads: List<StreamAdBlock>)
    /**
     * Called once the preroll, fast-forward or pause ads end, or directly when a preroll block has
     * no ads.
     */
    fun startPlayingAfterPrerollAd()
    fun getCurrentPrerollAdBlockIndex(): Int?
    fun checkPrerollFfAdvertisement(adId: String, from: Int, to: Int)
    fun checkPrerollPauseAdvertisement(adId: String)
    /**
     * ExoMobileDelegate reports "start" and "end"; adOffsetSeconds is null for preroll ads and the
     * offset into the programme for pause and fast-forward ads.
     */
    fun reportPrerollAd(state: String, adId: String, blockIds: List<String>, adOffsetSeconds: Int?)
    fun loadTitle()
}
