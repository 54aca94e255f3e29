/*
 * Exercises the repositories and API services that the application's injector wires into a
 * HomePresenter and a PlayerPresenter. It runs against the stub server and a second local
 * HttpServer that answers every request with an empty JSON array and records the request path.
 * Pointing Config.mainApiUrl at the recorder shows which clients follow that setting, and an empty
 * request list shows that a day's programmes came from the database. Config is shared state, so
 * stopRecorder puts the URL back and shuts the recorder after every test.
 */
package tv.melnolia.common.data

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import tv.melnolia.android.MyApplication
import tv.melnolia.android.StubApi
import tv.melnolia.android.awaitUntil
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.android.ui.player.PlayerPresenter
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Stream
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.dayStart
import tv.melnolia.common.util.subscribeSafe

/** The data layer as the app's component wires it, against the stub API server. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * StubApi.server is read before injecting, so the stub is in place before the injected clients
     * are used.
     */
    private val home = HomePresenter().also { StubApi.server; app.inject(it) }
    private val player = PlayerPresenter().also { app.inject(it) }

    /** A second server that only records the requests it gets. */
    private val requests = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port, read back later through recorder.address.port.
     */
    private val recorder = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        // One handler serves every path: it stores the path with its query and answers 200 with an
        // empty array, a valid empty reply for any list endpoint.
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            val body = "[]".toByteArray()
            // The content length is set to the exact body size before the body is written.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * Captured when the test instance is built, so stopRecorder can restore it.
     */
    private val defaultApiUrl = Config.mainApiUrl

    @After
    fun stopRecorder() {
        recorder.stop(0)
        Config.mainApiUrl = defaultApiUrl
    }

    /**
     * Start of tomorrow in ms: today's day start plus one calendar day.
     */
    private val tomorrow = Calendar.getInstance().dayStart().apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis

    @Test
    fun clientZeroFollowsMainApiUrlWhileClientOneKeepsItsBase() {
        // The player's client is used once against the stub before the base URL is moved.
        player.apiServices.getChannels().blockingGet()
        Config.mainApiUrl = "http://localhost:${recorder.address.port}/"

        // With the base moved, the home's EPG request goes to the recorder, gets an empty list,
        // and is the only request recorded.
        assertEquals(emptyList<Any>(), home.epgRepo.getAllEpgsForDayAndChannel(Channel(id = 3), tomorrow).blockingGet())
        assertTrue(requests.single(), requests.single().startsWith("/api/epg?channel_id=3&from="))
        // The player's channel call still reaches the stub and leaves the recorder's list at one
        // request.
        assertTrue(player.apiServices.getChannels().blockingGet().isNotEmpty())
        assertEquals(1, requests.size)
    }

    @Test
    fun synchronizationFillsChannelsAndTodaysProgrammes() {
        var done = false
        // Completion sets done; awaitUntil polls it until the synchronization finishes.
        home.synchronization.run().subscribe { done = true }
        awaitUntil { done }

        val channels = home.database.channelDao().getAll()
        // Each "id": in the stub's raw channel JSON counts as one expected channel in the
        // database.
        assertEquals(Regex("\"id\":").findAll(StubApi.get("api/channels")).count(), channels.size)
        assertTrue(channels.any { it.isRadio() } && channels.any { !it.isRadio() })
        // Today's start in seconds; the query window ends one day later.
        val from = Calendar.getInstance().dayStart().timeInMillis / 1000
        val today = home.database.epgDao().getForChannel(channels.first().id, from, from + 86_400)
        // The stored programmes cover the whole day: the first starts at or before midnight, the
        // last ends at or after the next.
        assertTrue(today.first().timestamp_start <= from && today.last().timestamp_end >= from + 86_400)
        assertEquals("sub-1", Config.subscriberId)
        assertTrue(Config.peoplemeterBroadcastsUrl!!.endsWith("/api/peoplemeter"))
    }

    @Test
    fun aDayIsFetchedOnceInOrderAndThenReadFromTheDatabase() {
        val fetched = home.epgRepo.getAllEpgsForDayAndChannel(Channel(id = 2), tomorrow).blockingGet()
        assertEquals(fetched.sortedBy { it.timestamp_start }, fetched)
        // Consecutive programmes share a boundary, so the day has no gaps or overlaps.
        assertTrue(fetched.zipWithNext().all { (a, b) -> a.timestamp_end == b.timestamp_start })
        // Every programme overlaps tomorrow's window, in seconds, and belongs to channel 2.
        assertTrue(fetched.all { it.channel_id == 2L && it.timestamp_end > tomorrow / 1000 && it.timestamp_start < tomorrow / 1000 + 86_400 })

        // Repeating the request with the base moved to the recorder yields the same ids and no
        // recorded request, so the day is read from the database.
        Config.mainApiUrl = "http://localhost:${recorder.address.port}/"
        assertEquals(fetched.map { it.id }, home.epgRepo.getAllEpgsForDayAndChannel(Channel(id = 2), tomorrow).blockingGet().map { it.id })
        assertEquals(emptyList<String>(), requests)
    }

    @Test
    fun streamUrlsForLiveAndArchive() {
        // Zero timestamp, id and offset ask for the live stream, which has no lead-in and no start
        // position.
        val live = player.playbackRepo.getStreamUrl(1, 0, 0, 0).blockingGet()
        assertTrue(live.streamUri.endsWith("/media/live/1.m3u8"))
        assertEquals(0L, live.overlapPre)
        assertNull(live.startFrom)

        val ended = home.epgRepo.getAllEpgsForDayAndChannel(Channel(id = 1), System.currentTimeMillis() - 86_400_000).blockingGet()
            .first { it.endMillis < System.currentTimeMillis() }
        // For an ended programme with offset 120, startFrom is the 300 s lead-in plus 120, i.e.
        // 420.
        val archive = player.playbackRepo.getStreamUrl(1, ended.timestamp_start, ended.id, 120).blockingGet()
        assertTrue(archive.streamUri.endsWith("/media/archive/1/${ended.timestamp_start}.m3u8"))
        assertEquals(300L to 300L, archive.overlapPre to archive.overlapPost)
        assertEquals(420L, archive.startFrom)
    }

    @Test
    fun aFailingCallReachesTheErrorBranch() {
        // Tomorrow's last programme has no archive, so the stub answers the stream request with
        // 404.
        val future = home.epgRepo.getAllEpgsForDayAndChannel(Channel(id = 1), tomorrow).blockingGet().last()
        var error: Throwable? = null
        var stream: Stream? = null
        // subscribeSafe takes the error handler first and the success handler second; only the
        // error branch should run.
        player.playbackRepo.getStreamUrl(1, future.timestamp_start, future.id, 0).subscribeSafe({ error = it }) { stream = it }
        awaitUntil { error != null }
        assertEquals(404, (error as HttpException).code())
        assertNull(stream)
    }
}
