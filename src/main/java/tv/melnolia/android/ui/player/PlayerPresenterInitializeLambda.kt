/*
 * Handles a prepared stream for the player. A null stream runs the presenter's error handler and
 * stops there. Otherwise it stops the current player and works out the start position. It then
 * either starts playback, or only stores the playback values when already playing. Last, it
 * reloads the player UI, posts ChannelChangedEvent, records the channel as currently playing and
 * keeps the stream's overlapPre.
 */
package tv.melnolia.android.ui.player

import timber.log.Timber
import tv.melnolia.android.R
import tv.melnolia.common.model.entity.Stream
import tv.melnolia.common.model.rxbus.ChannelChangedEvent
import tv.melnolia.common.player.delegates.LoaderDelegate

internal class PlayerPresenterInitializeLambda(
    private val dsl: LoaderDelegate.DSL,
    private val presenter: PlayerPresenter
) :
    (Stream?, Long, Boolean, Boolean) -> Unit {

    override operator fun invoke(
        stream: Stream?,
        seekTo: Long,
        isAlreadyPlaying: Boolean,
        prepared: Boolean
    ) {
        if(stream == null) {
            presenter.errorHandler.invoke()
            return
        }

        presenter.playerHandler.delegate.player?.player?.stop()
        // startFrom is multiplied by 1000, so a startFrom of 30 gives 30000. When startFrom is
        // null, seekTo is used unchanged.
        val seekPosition: Long = stream.startFrom?.times(1000) ?: seekTo

        Timber.i("Stream is prepared: [seekTo: $seekPosition] $stream")

        // Player init values are reset only on this path, right before play is called.
        if (!isAlreadyPlaying) {

            presenter.resetPlayerInitValues()
            presenter.play(
                stream = stream,
                startOffset = seekPosition,
                loaderType = dsl.loaderType,
                name = dsl.channel.currentEpg?.name ?: presenter.context.getString(R.string.app_name)
            )
        }
        else {
            // This branch does not call play; it only stores the stream, position, loader type and
            // name on the presenter.
            presenter.playerStream = stream
            presenter.playerSeekTo = seekPosition
            presenter.playerLoaderType = dsl.loaderType
            // Falls back to the app name when the channel has no current EPG entry, matching the
            // play branch.
            presenter.playerName = dsl.channel.currentEpg?.name ?: presenter.context.getString(R.string.app_name)
        }

        presenter.playerHandler.delegate.reloadUI()
        presenter.rxBus.post(ChannelChangedEvent(dsl.channel))
        presenter.model.currentlyPlayingChannel = dsl.channel

        presenter.lastOverlapPre = stream.overlapPre
    }
}
