/*
 * Unit tests for Epg's derived properties, run under Robolectric so resources, spans and DateUtils
 * work. Programmes are built from absolute ms ranges, stored in seconds, and paired with a
 * channel, because the time, archive, record and lock rules read the programme's timestamps
 * together with the channel's flags. Time cases are placed relative to the current clock or to
 * whole hours of today. Other tests cover text assembly, ratings, pairing with channels and the
 * conversion to a recording.
 */
package tv.melnolia.common.model.entity

import android.os.SystemClock
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.melnolia.android.R

/**
 * Robolectric supplies the Android classes these properties use, such as Resources, Spanned and
 * DateUtils.
 */
@RunWith(RobolectricTestRunner::class)
class EpgTest {
    /**
     * Read from the application on each use.
     */
    private val resources get() = RuntimeEnvironment.getApplication().resources
    private val hour = TimeUnit.HOURS.toMillis(1)

    /** A programme from [startMs] to [endMs] (absolute millis) paired with [channel]. */
    private fun epg(startMs: Long, endMs: Long, channel: Channel = Channel(id = 7, pvr = true, catchup_length = 24)) =
        Epg(id = 11, id_epg = 5, timestamp_start = startMs / 1000, timestamp_end = endMs / 1000).pairWithChannel(channel, false)

    /**
     * Today at hourOfDay:00:00.000 local time; e.g. today(21) is 21:00 today.
     */
    private fun today(hourOfDay: Int): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hourOfDay); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Re-read on every use, so each programme is built against the current time.
     */
    private val now get() = System.currentTimeMillis()

    @Test
    fun timeRules() {
        // A programme spanning now is running and not in the future.
        val running = epg(now - hour, now + hour)
        assertTrue(running.isNow)
        assertFalse(running.isFuture)

        // A future programme is not in the archive even when marked recorded.
        val future = epg(now + hour, now + 2 * hour).apply { isRecorded = true }
        assertTrue(future.isFuture)
        assertFalse(future.isInArchive)

        // Ended 2 h ago is inside the default channel's 24 h catch-up, so it is in the archive.
        assertTrue(epg(now - 3 * hour, now - 2 * hour).isInArchive)
        // Ending 29 h ago is outside 24 h, so it is out of the archive unless it is recorded.
        assertFalse(epg(now - 30 * hour, now - 29 * hour).isInArchive)
        assertTrue(epg(now - 30 * hour, now - 29 * hour).apply { isRecorded = true }.isInArchive)

        // With no catch-up an ended programme is not in the archive, unless a periodic record for
        // its channel begins at or before it.
        val noCatchup = Channel(id = 7, catchup_length = 0)
        assertFalse(epg(now - 3 * hour, now - 2 * hour, noCatchup).isInArchive)
        val periodic = epg(now - 3 * hour, now - 2 * hour, noCatchup).apply {
            // minimalTimestamp lies 10 s before the programme's start.
            periodicRecords = listOf(PeriodicRecord(channelId = 7, minimalTimestamp = timestamp_start - 10))
        }
        assertTrue(periodic.isInArchive)
    }

    @Test
    fun canRecord() {
        // Recording needs pvr; a running programme also needs timeshift.
        assertFalse(epg(now + hour, now + 2 * hour, Channel(pvr = false)).canRecord)
        assertTrue(epg(now + hour, now + 2 * hour).canRecord)
        assertFalse(epg(now - hour, now + hour, Channel(pvr = true, timeshift = false)).canRecord)
        assertTrue(epg(now - hour, now + hour, Channel(pvr = true, timeshift = true)).canRecord)
    }

    @Test
    fun isLocked() {
        // The window is given in minutes of the day: 1200 is 20:00 and 1320 is 22:00.
        val window = Channel(locked = true, lock_from = 20 * 60, lock_to = 22 * 60)
        assertTrue("start inside", epg(today(21), today(23), window).isLocked)
        // A programme ending exactly at 20:00 still counts as locked.
        assertTrue("end on the window's start", epg(today(19), today(20), window).isLocked)
        assertFalse("outside a real window", epg(today(17), today(19), window).isLocked)
        // A locked channel without a window locks every programme.
        assertTrue("locked channel without window", epg(today(17), today(19), Channel(locked = true)).isLocked)
        assertFalse(epg(today(17), today(19), Channel(locked = false)).isLocked)

        // The recording's own lock takes precedence over the channel's, both to lock and to
        // unlock.
        val recordDecides = epg(today(17), today(19), Channel(locked = false)).apply { record = Recorded(locked = true) }
        assertTrue(recordDecides.isLocked)
        assertFalse(epg(today(21), today(23), window).apply { record = Recorded(locked = false) }.isLocked)
    }

    @Test
    fun unpairingAnOlderProgrammeKeepsTheChannelsCurrentOne() {
        val channel = Channel(id = 7)
        // Pairing the later programme afterwards makes it the channel's current one.
        val older = Epg(id = 11, timestamp_start = 0, timestamp_end = 1).pairWithChannel(channel, false)
        val current = Epg(id = 12, timestamp_start = 1, timestamp_end = 2).pairWithChannel(channel, false)
        // Unpairing a programme that is no longer current leaves currentEpg alone; unpairing the
        // current one clears it.
        older.unpair()
        assertSame(current, channel.currentEpg)
        current.unpair()
        assertEquals(null, channel.currentEpg)
    }

    @Test
    fun placeholderSwitchesChannelFeaturesOff() {
        // Pairing the placeholder switches off the channel's pvr, catch-up and timeshift and makes
        // the placeholder current.
        val channel = Channel(pvr = true, catchup_length = 24, timeshift = true)
        val placeholder = Epg.currentPlaceholderEpg(resources).pairWithChannel(channel)
        assertEquals(false, channel.pvr)
        assertEquals(0, channel.catchup_length)
        assertEquals(false, channel.timeshift)
        assertSame(placeholder, channel.currentEpg)
        assertTrue(placeholder.isGap)
        assertEquals(resources.getString(R.string.empty_channel_program_name), placeholder.title)
    }

    @Test
    fun texts() {
        // Timestamps are in seconds, so 5400 s gives the "1 h 30 min" below.
        val show = Epg(id_epg = 5, id_show = 3, name_episode = "Pilot", description_show = "A show.", description_broadcast = "Broadcast",
            year = "2001", timestamp_start = 0, timestamp_end = 5400).apply { tagText = "Drama"; country = "CZ" }
        // Tag, country and year are joined with commas.
        assertEquals("Drama, CZ, 2001", show.searchSubtitle)
        // Episode name, then the show description.
        assertEquals("Pilot. A show.", show.epgDetailText)
        assertEquals("1 h 30 min, Drama, CZ (2001).", show.epgDetailSubtitle(resources))
        assertEquals("Broadcast.", show.searchDescription)

        // The literal text "null" in tagText counts as absent, and the subtitle and detail text
        // fall back to the broadcast description; 600 s gives "10 min".
        val plain = Epg(id_epg = 0, description_broadcast = "News", timestamp_start = 0, timestamp_end = 600).apply { tagText = "null" }
        assertEquals("News", plain.searchSubtitle)
        assertEquals("News", plain.epgDetailText)
        assertEquals("10 min", plain.epgDetailSubtitle(resources))
        assertEquals("", plain.searchDescription)
        // With tag and country "null" and an empty year, nothing is left to show.
        assertEquals("", show.copy(id_epg = 5).apply { tagText = "null"; country = "null"; year = "" }.searchSubtitle)
    }

    @Test
    fun ratingTexts() {
        // A zero rating is shown as an empty text.
        assertEquals("85%", Epg(rating_nullable = 85).rating_formatted)
        assertEquals("", Epg(rating_nullable = 0).rating_formatted)
        // Each rating maps to a colour resource: 66 to colorRating70, 40 to colorRating30, 120 to
        // the plain colorRating.
        assertEquals(R.color.colorRating70, Epg(rating_nullable = 66).ratingTint)
        assertEquals(R.color.colorRating30, Epg(rating_nullable = 40).ratingTint)
        assertEquals(R.color.colorRating, Epg(rating_nullable = 120).ratingTint)
        // In "85%" a single RelativeSizeSpan starts at index 2, the percent sign.
        val spanned = Epg(rating_nullable = 85).ratingWithSmallerPercentage as Spanned
        val small = spanned.getSpans(0, spanned.length, RelativeSizeSpan::class.java).single()
        assertEquals(2, spanned.getSpanStart(small))
        // A missing rating gives a plain empty string.
        assertEquals("", Epg(rating_nullable = null).ratingWithSmallerPercentage)
    }

    @Test
    fun asRecorded() {
        val channel = Channel(id = 9)
        // The channel's current programme carries a locked recording.
        val current = Epg(id = 1, timestamp_start = 0, timestamp_end = 1).pairWithChannel(channel).apply { record = Recorded(locked = true) }
        val epg = Epg(id = 42, id_epg = 5, id_show = 3, name = "Film", timestamp_start = 100, timestamp_end = 200,
            rating_nullable = 70, isRecorded = true, recentlyWatchedId = 8)
        // The recording takes the channel's id, the programme's epg and show ids, and the
        // programme's id as its broadcast id, leaving its own id unset.
        val recorded = epg.asRecorded(channel)
        assertEquals(null, recorded.id)
        assertEquals(9L, recorded.channelId)
        assertEquals(5L, recorded.id_epg)
        assertEquals(42L, recorded.id_broadcast)
        assertEquals(3L, recorded.id_show)
        assertEquals("Film", recorded.name)
        assertEquals(100L, recorded.timestamp_start)
        assertEquals(200L, recorded.timestamp_end)
        // The lock comes from the converted programme's recording, which is absent, not from the
        // channel's current programme.
        assertFalse("the lock is this programme's, not the channel's current one", recorded.locked)
        assertTrue(current.asRecorded().locked)
        assertTrue(recorded.isRecorded)
        assertEquals(70, recorded.rating)
        // A converted recording is marked local and keeps the recently-watched id.
        assertTrue(recorded.isLocal)
        assertEquals(8L, recorded.recentlyWatchedId)
    }

    @Test
    fun relativeDayName() {
        // DateUtils reads Robolectric's clock; bring it to the real time the programmes use.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        assertEquals("Today", epg(now, now + hour).getRelativeDayNameOrDate(resources))
        assertEquals("Tomorrow", epg(now + 24 * hour, now + 25 * hour).getRelativeDayNameOrDate(resources))
        assertEquals("Yesterday", epg(now - 24 * hour, now - 23 * hour).getRelativeDayNameOrDate(resources))
        // Ten days ahead is beyond Today/Tomorrow, so a day-month date is expected; the ms are cut
        // to whole seconds as the programme stores them.
        val far = now + 24 * 10 * hour
        assertEquals(java.text.SimpleDateFormat("d. M.").format(java.util.Date(far / 1000 * 1000)),
            epg(far, far + hour).getRelativeDayNameOrDate(resources))
    }
}
