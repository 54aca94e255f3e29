/*
 * Wraps one ExoPlayer at a time: the constructor builds it, release frees it, and initialize
 * builds a replacement and attaches it to the view. The manager listens to its own player for
 * errors and track changes. It gives the StyledPlayerView and the control delegate the shared
 * ExoHandler, and offers play, preroll, stop, seek and track calls. Only getCurrentPlayer and stop
 * check the released flag; the other calls use plugin.player directly, so after release they need
 * initialize first.
 */
package tv.melnolia.common.player.exo

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.ui.StyledPlayerView
import timber.log.Timber
import tv.melnolia.android.ui.player.ExoMobileDelegate
import tv.melnolia.common.model.entity.StreamAdBlock

/** Owns the ExoPlayer 2 instance (through [plugin]) and its [exoHandler]. */
class ExoManager(private val context: Context) : Player.Listener {

    /** The player in use; [initialize] builds a new one after [release]. */
    inner class Plugin {
        /**
         * Only initialize assigns it, and init calls initialize, so it is set once construction
         * ends.
         */
        lateinit var player: ExoPlayer
            internal set
    }

    val plugin = Plugin()
    /**
     * ExoHandler reads the player through getCurrentPlayer, so it sees null after release.
     */
    val exoHandler = ExoHandler(this)

    /** No cast framework here: the flag only records the request. */
    var isCasting = false

    /**
     * Goes to plugin.player without the released check.
     */
    var playWhenReady: Boolean
        get() = plugin.player.playWhenReady
        set(value) {
            plugin.player.playWhenReady = value
        }

    /**
     * Property initializers run before the init block below, so this true is replaced by
     * initialize's false. With init placed above these lines, the order would reverse.
     */
    private var released = true
    private var playerView: StyledPlayerView? = null
    private var errorListener: ((Throwable?) -> Unit)? = null

    init {
        // Builds the first player during construction.
        initialize()
    }

    fun initialize() {
        // The manager registers itself, so its error and track callbacks follow each new player.
        plugin.player = ExoPlayer.Builder(context).build().also { it.addListener(this) }
        // After a release and initialize, a view already attached gets the new player.
        playerView?.player = plugin.player
        released = false
    }

    fun isReleased() = released

    fun release() {
        // The listener is removed before releasing. plugin.player still refers to the released
        // instance until initialize runs.
        plugin.player.removeListener(this)
        plugin.player.release()
        released = true
    }

    fun attachToPlayer(playerView: StyledPlayerView, delegate: ExoMobileDelegate) {
        this.playerView = playerView
        playerView.player = plugin.player
        // attach runs before the delegate is stored; ExoHandler.epg only calls reloadUI once the
        // delegate is stored.
        delegate.attach(exoHandler)
        exoHandler.delegate = delegate
    }

    fun getCurrentPlayer(): Player? = if (released) null else plugin.player

    /** Plays [uri] from [startPositionMs], or at the live edge when it is -1. */
    fun play(uri: String, startPositionMs: Long, title: String) {
        val item = MediaItem.Builder().setUri(uri)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).build())
            .build()
        // Any negative start maps to C.TIME_UNSET, so ExoPlayer uses the item's default position.
        plugin.player.setMediaItem(item, if (startPositionMs < 0) C.TIME_UNSET else startPositionMs)
        plugin.player.prepare()
        // isStartStreamPaused must be set before calling play to start paused.
        plugin.player.playWhenReady = !exoHandler.isStartStreamPaused
    }

    /** Plays the ads one after another, before the content. */
    fun playPrerollAds(ads: List<StreamAdBlock>) {
        // Replaces the current items. Ads ignore isStartStreamPaused and always start playing.
        plugin.player.setMediaItems(ads.map { MediaItem.Builder().setUri(it.url).setMediaId(it.id).build() })
        plugin.player.prepare()
        plugin.player.playWhenReady = true
    }

    /** Stops playback; [reset] also drops the media. */
    fun stop(reset: Boolean = false) {
        // Does nothing once released.
        if (released) return
        plugin.player.stop()
        // Without reset, the media stays loaded for a later prepare.
        if (reset) plugin.player.clearMediaItems()
    }

    fun seekTo(position: Long) = plugin.player.seekTo(position)

    fun setOnErrorListener(listener: (Throwable?) -> Unit) {
        // A later call replaces the earlier listener.
        errorListener = listener
    }

    override fun onPlayerError(error: PlaybackException) {
        errorListener?.invoke(error)
    }

    override fun onTracksChanged(tracks: Tracks) {
        Timber.d("Tracks: ${tracks.groups.size} groups")
    }

    fun setDefaultVideoFormat(rendererIndex: Int) {
        // Removes video overrides, so video returns to automatic selection.
        plugin.player.trackSelectionParameters = plugin.player.trackSelectionParameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_VIDEO).build()
    }

    /**
     * The override takes its type from the chosen group, so the three setters differ only in name.
     */
    fun setVideoTrack(groups: TrackGroupArray, rendererIndex: Int, groupIndex: Int, formatIndex: Int) =
        selectTrack(groups, groupIndex, formatIndex)

    fun setAudioTrack(groups: TrackGroupArray, rendererIndex: Int, groupIndex: Int, formatIndex: Int) =
        selectTrack(groups, groupIndex, formatIndex)

    fun setSubtitleTrack(groups: TrackGroupArray, rendererIndex: Int, groupIndex: Int, formatIndex: Int) =
        selectTrack(groups, groupIndex, formatIndex)

    private fun selectTrack(groups: TrackGroupArray, groupIndex: Int, formatIndex: Int) {
        // An out-of-range group index is ignored silently.
        if (groupIndex < 0 || groupIndex >= groups.length) return
        // Replaces any existing override of the same track type, for example an earlier audio
        // choice.
        plugin.player.trackSelectionParameters = plugin.player.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(groups[groupIndex], formatIndex)).build()
    }
}
