package tv.melnolia.common.player.delegates

import io.reactivex.Single
import tv.melnolia.common.model.entity.AllStreamAdBlocks
import tv.melnolia.common.model.entity.PrerollAdBlock
import tv.melnolia.common.model.entity.Stream

/** The loaders the player builds; Live and Archive start loading as soon as they are built. */
sealed class Loader(shouldDelay: Boolean, init: LoaderDelegate.DSL.() -> Unit) : LoaderDelegate(shouldDelay, init) {

    override fun fetchAdBlock(adId: String): Single<AllStreamAdBlocks> = values.streamAdBlocks(adId).toSingle()

    override fun fetchPrerollAdBlock(adId: String, action: String): Single<PrerollAdBlock> =
        values.streamPrerollAdBlock(adId, action).toSingle()

    /** A playback error reaches the stream listener like a failed fetch. */
    override fun notifyStreamError() {
        values.streamListener(null, -1, false, false)
    }

    /** Plays nothing. */
    class Dummy : Loader(false, {}) {
        // The Single never emits or fails, so nothing plays and no error is raised.
        override fun fetchStream(): Single<Stream> = Single.never()

        // Errors are ignored; the stream listener is never called.
        override fun notifyStreamError() {}
    }

    class Live(shouldDelay: Boolean, init: DSL.() -> Unit) : Loader(shouldDelay, init) {
        init {
            // The superclass constructor has already run, so the DSL values and channel are set
            // before playback is requested.
            requestPlayback()
        }

        /**
         * A start of 0 and an epg of 0 request the live stream.
         */
        override fun fetchStream(): Single<Stream> = values.streamUrl(channel.id, 0, 0).toSingle()
    }

    /** Timeshift and archive: the programme's stream from its start (seconds), at the DSL's offset. */
    class Archive(shouldDelay: Boolean, init: DSL.() -> Unit) : Loader(shouldDelay, init) {
        init {
            requestPlayback()
        }

        override fun fetchStream(): Single<Stream> {
            val epg = channel.currentEpg
            // Without a current programme, both values fall back to 0, which is the same request
            // Live makes.
            return values.streamUrl(channel.id, epg?.timestamp_start ?: 0, epg?.id ?: 0).toSingle()
        }
    }
}
