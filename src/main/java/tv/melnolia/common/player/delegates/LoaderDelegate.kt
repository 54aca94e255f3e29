/*
 * Loads a stream for the current channel or recording, then looks up its ad blocks and possibly a
 * preroll block, and hands the results to listeners configured through a builder block. A subclass
 * supplies the network calls via the abstract fetch methods, while requestPlayback and restart
 * start a load. Each new load disposes the previous one, so only the latest request reaches the
 * listeners. Callers update the channel or recording between loads and call disassemble to stop
 * all work.
 */
package tv.melnolia.common.player.delegates

import android.util.Log
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import tv.melnolia.common.model.entity.AllStreamAdBlocks
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.PrerollAdBlock
import tv.melnolia.common.model.entity.Recorded
import tv.melnolia.common.model.entity.Stream
import tv.melnolia.common.util.now
import tv.melnolia.common.util.subscribeSafe

/**
 * When shouldDelay is true, the stream result waits 500 ms before the ad lookups run. The init
 * block is applied once, to a fresh DSL, at construction.
 */
abstract class LoaderDelegate(
    private val shouldDelay: Boolean,
    init: LoaderDelegate.DSL.() -> Unit
) {
    val values: DSL = DSL().apply(init)
    val channel: Channel get() = values.channel
    /**
     * Read on every access, so it follows the latest channel passed to update.
     */
    val epg: Epg? get() = channel.currentEpg
    var isPlayerVisible = false
    val playingType get() = values.loaderType

    private var streamDisposable: Disposable? = null
    private var refreshTimer: Disposable? = null
    /**
     * Start time of the most recent load, used only to log its elapsed milliseconds.
     */
    private var timeTracker = 0L

    protected fun requestPlayback() {
        echoStreamAndAdBlocks()
    }


    fun update(value: Channel) {
        values.channel = value
    }

    fun update(value: Recorded) {
        values.recorded = value
    }

    /**
     * Cancels the refresh timer as well as any load in flight, whereas disassembleLoading cancels
     * only the load.
     */
    fun disassemble() {
        refreshTimer?.dispose()
        disassembleLoading()
    }

    fun disassembleLoading() {
        streamDisposable?.dispose()
    }

    fun restart() {
        requestPlayback()
    }

    private fun echoStreamAndAdBlocks() {
        timeTracker = now
        // The ad lookups use blockingGet inside map, so they run one after another on the thread
        // that emits after the delay, and an error in either one fails the whole Single.
        val single = fetchStream()
            .delay(if (shouldDelay) 500 else 0, TimeUnit.MILLISECONDS)
            .map { stream ->
                // Load the ad blocks, and the preroll block too when one is advertised and playback isn't paused
                var adBlocks: AllStreamAdBlocks? = null
                val id = stream.adSessionId
                // Without an ad session id, adBlocks stays null, so listeners get null ad blocks
                // and hasPreroll false.
                if (id != null) {
                    adBlocks = fetchAdBlock(id).blockingGet()
                    // isPaused is read here and read again at delivery, so the two values can
                    // differ.
                    if (adBlocks?.prerollAdvertisement == true && !values.isPaused.invoke()) {
                        adBlocks?.prerollAdBlock = fetchPrerollAdBlock(id, "replay").blockingGet()
                    }
                }
                stream to adBlocks
            }

        // A restart while loading disposes the earlier request, so only the newest one delivers.
        disassembleLoading()
        streamDisposable =
            single.subscribeSafe({
                log("Took ${now - timeTracker} ms. Error.")
                // The failure path reports a null stream with offset -1 and null ad blocks.
                values.streamListener.invoke(null, -1, false, false)
                values.adBlocksListener.invoke(null)
            }, {
                Log.wtf("Player", "Playing $it")
                log("Took ${now - timeTracker} ms. Success.")
                // The offset is converted to milliseconds, so offset 30 with offsetUnit SECONDS
                // gives 30000.
                values.streamListener.invoke(
                    it.first,
                    values.offsetUnit.toMillis(values.offset),
                    it.second?.prerollAdBlock != null,
                    values.isPaused.invoke()
                )
                values.adBlocksListener.invoke(it.second)
            })
    }

    private fun log(message: String) {
        Log.wtf("Video Loader", message)
    }

    /**
     * Subclasses supply the requests; fetchStream's Single is the one each load subscribes to.
     */
    abstract fun fetchStream(): Single<Stream>

    abstract fun fetchAdBlock(adId: String): Single<AllStreamAdBlocks>

    abstract fun fetchPrerollAdBlock(adId: String, action: String): Single<PrerollAdBlock>

    abstract fun notifyStreamError()

    /**
     * Holds the loader's settings and callbacks. The two listeners are internal, so code outside
     * the module sets them through the functions below.
     */
    class DSL {
        var channel: Channel = Channel()
        var recorded: Recorded = Recorded()
        var offset: Long = 0
        var offsetUnit: TimeUnit = TimeUnit.MILLISECONDS
        var isPlayerVisible = false
        var loaderType: LoaderType = LoaderType.NONE
        internal var streamListener: ((Stream?, Long, Boolean, Boolean) -> Unit) =
            { _, _, _, _ -> }
        internal var adBlocksListener: ((AllStreamAdBlocks?) -> Unit) = { }
        var streamUrl: ((Long, Long, Long) -> Maybe<Stream>) = { _, _, _ -> Maybe.empty() }
        var streamAdBlocks: ((String) -> Maybe<AllStreamAdBlocks>) = { Maybe.empty() }
        var streamPrerollAdBlock: ((id: String, action: String) -> Maybe<PrerollAdBlock>) =
            { _, _ -> Maybe.empty() }
        var isPaused: () -> Boolean = { false }

        fun streamListener(listener: (stream: Stream?, offset: Long, hasPreroll: Boolean, isPauseRequired: Boolean) -> Unit) {
            streamListener = listener
        }

        fun adBlocksListener(listener: (AllStreamAdBlocks?) -> Unit) {
            adBlocksListener = listener
        }
    }

    enum class LoaderType {
        LIVE, TIMESHIFT, ARCHIVE, NONE
    }
}
