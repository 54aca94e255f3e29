package tv.melnolia.common.player.exo

import tv.melnolia.android.ui.player.ExoMobileDelegate
import tv.melnolia.common.model.entity.Epg

/** Playback state shared by the player presenter and the player's controls ([delegate]). */
class ExoHandler(private val manager: ExoManager) {
    /**
     * ExoManager.attachToPlayer sets this. Reading it before then throws; the epg setter checks
     * first.
     */
    lateinit var delegate: ExoMobileDelegate

    /** Playing or paused; setting it resumes or pauses the player. */
    var isPlaying: Boolean
        get() = manager.getCurrentPlayer()?.playWhenReady == true
        set(value) {
            // When the player is released, getCurrentPlayer is null: the setter does nothing and
            // the getter reads false.
            manager.getCurrentPlayer()?.playWhenReady = value
        }

    /** Whether the next stream starts paused. */
    var isStartStreamPaused = false

    /** Where the stream was started (ms), -1 for live. */
    var startAt = -1L

    /** Seconds of stream before and after the programme. */
    var overlaps: Pair<Long, Long> = 0L to 0L

    /** The programme playing; the controls show it. */
    var epg: Epg = Epg.empty()
        set(value) {
            field = value
            // Before a delegate is attached, setting the epg only stores it. The controls pick it
            // up when attached.
            if (::delegate.isInitialized) delegate.reloadUI()
        }

    /** Position in the stream, seconds. */
    val position: Long
        get() = (manager.getCurrentPlayer()?.currentPosition ?: 0) / 1000

    var isPortrait = true
        private set

    fun setPortrait(portrait: Boolean) {
        isPortrait = portrait
    }
}
