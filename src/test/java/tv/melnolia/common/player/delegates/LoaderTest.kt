package tv.melnolia.common.player.delegates

import android.os.Looper
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.melnolia.common.model.entity.AllStreamAdBlocks
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.PrerollAdBlock
import tv.melnolia.common.model.entity.Stream
import tv.melnolia.common.model.entity.StreamAdBlock

@RunWith(RobolectricTestRunner::class)
class LoaderTest {
    private val events = mutableListOf<Any?>()

    private fun LoaderDelegate.DSL.listeners() {
        streamListener { stream, offset, hasPreroll, paused -> events.add(listOf(stream, offset, hasPreroll, paused)) }
        adBlocksListener { events.add(it) }
    }

    private fun awaitEvents(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (events.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun streamWithPrerollDeliversStreamThenAdBlocks() {
        val stream = Stream(streamUri = "http://s/archive", adSessionId = "ad1")
        val preroll = PrerollAdBlock(listOf(StreamAdBlock("p1", "http://s/ad.mp4", 5)))
        val asked = mutableListOf<String>()
        Loader.Archive(false) {
            channel = Channel(id = 3)
            offset = 30
            offsetUnit = TimeUnit.SECONDS
            streamUrl = { channelId, _, _ -> asked.add("stream $channelId"); Maybe.just(stream) }
            streamAdBlocks = { id -> asked.add("blocks $id"); Maybe.just(AllStreamAdBlocks(prerollAdvertisement = true)) }
            streamPrerollAdBlock = { id, action -> asked.add("preroll $id $action"); Maybe.just(preroll) }
            listeners()
        }
        awaitEvents(2)
        assertEquals(listOf("stream 3", "blocks ad1", "preroll ad1 replay"), asked)
        assertEquals(listOf(stream, 30_000L, true, false), events[0])
        assertEquals(preroll, (events[1] as AllStreamAdBlocks).prerollAdBlock)
    }

    @Test
    fun aRestartWhileLoadingDeliversOnlyTheNewerStream() {
        val first = MaybeSubject.create<Stream>()
        val newer = Stream(streamUri = "http://s/newer")
        val answers = mutableListOf(first, Maybe.just(newer))
        val loader = Loader.Live(false) {
            streamUrl = { _, _, _ -> answers.removeAt(0) }
            listeners()
        }
        loader.restart()
        first.onSuccess(Stream(streamUri = "http://s/stale"))
        awaitEvents(2)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(newer, 0L, false, false), null), events)
    }

    @Test
    fun failedFetchDeliversNullStreamThenNoBlocks() {
        Loader.Live(false) {
            streamUrl = { _, _, _ -> Maybe.error(IOException("offline")) }
            listeners()
        }
        awaitEvents(2)
        assertEquals(listOf(listOf(null, -1L, false, false), null), events)
    }
}
