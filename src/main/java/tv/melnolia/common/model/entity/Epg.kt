/*
 * Epg is one programme-guide entry: Room stores it in the "epg" table and Moshi maps it from JSON,
 * with times kept as epoch seconds. The transient fields hold runtime state such as the paired
 * channel, recording, favourite flag, periodic records and Resources, and they are set from
 * outside after loading. pairWithChannel links the entry to a Channel, and most derived properties
 * read that link: without it they fall back to false, "", -1 or LongRange.EMPTY. The getters turn
 * seconds into milliseconds and then work out playability (now, archive, future), lock and record
 * eligibility, display strings and thumbnail URLs.
 */
package tv.melnolia.common.model.entity

import android.content.res.Resources
import android.graphics.Typeface
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import tv.melnolia.android.R
import tv.melnolia.common.model.base.ComparableModel
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.dayEnd
import tv.melnolia.common.util.dayStart
import tv.melnolia.common.util.formatAsDateWithoutYear
import tv.melnolia.common.util.formatAsTime
import tv.melnolia.common.util.or
import tv.melnolia.common.util.plusAssign
import tv.melnolia.common.util.toTime

/**
 * As a data class, equals, hashCode and copy use only the constructor properties, so channel_id,
 * channel, tags, record and the other body fields play no part in equality.
 */
@Entity(tableName = "epg")
data class Epg(
        @PrimaryKey
        @Json(name="id")
        var id: Long = 0,

        @Json(name="id_show")
        var id_show: Long? = 0,

        @Json(name="id_epg")
        var id_epg: Long = 0,

        @Json(name="name")
        var name: String? = "",

        @Json(name="name_show")
        var name_show: String? = null,

        @Json(name="description_broadcast")
        var description_broadcast: String? = null,

        @Json(name="timestamp_start")
        var timestamp_start: Long = 0,

        @Json(name="timestamp_end")
        var timestamp_end: Long = 0,

        @Json(name="number_series")
        var number_series: Long? = null,

        @Json(name="number_episode")
        var number_episode: Long? = null,

        @Json(name="name_series")
        var name_series: String? = null,

        @Json(name="name_episode")
        var name_episode: String? = null,

        @Json(name="description_show")
        var description_show: String? = null,

        @Json(name="length")
        var length: Int? = null,

        @Json(name="live")
        var live: Boolean? = false,

        @Json(name="year")
        var year: String? = null,

        @Json(name="ids_country")
        var ids_country: List<Int>? = null,

        @Json(name="format")
        var format: String? = null,

        @Json(name="rating")
        var rating_nullable: Int? = 0,

        @Json(name="ids_tag")
        var ids_tag: List<Int>? = null,

        @Json(name="poster")
        var poster: PosterPhoto? = null,

        @Json(name="photo")
        var photo: PosterPhoto? = null,

        @Json(name="directors")
        var directors: String? = null,

        @Json(name="script")
        var script: String? = null,

        @Json(name="actors")
        var actors: String? = null,

        @Json(name="url_csfd")
        var url_csfd: String? = null,

        @Json(name="url_imdb")
        var url_imdb: String? = null,

        @Json(name="trailer")
        var trailer: String? = null,

        @Json(name="id_broadcast")
        var id_broadcast: Long? = null,

        var startDayTimestamp: Long = -1,

        @Transient
        var isRecorded: Boolean = false,

        @Transient
        var recentlyWatchedId: Long = -1,

        @Transient
        var country: String? = null,

        @Transient
        var isFavorite: Boolean = false,

        @Transient
        var periodicRecords: List<PeriodicRecord>? = null
) : ComparableModel<Epg> {
    // The channel a stored programme belongs to (the API names it; channel below is the paired one).
    @Json(name = "channel_id")
    var channel_id: Long = 0

    // This is set only through pairWithChannel and unpair, and it is volatile so that a pairing
    // done on one thread is seen on others.
    @Transient
    @Volatile
    var channel: Channel? = null
        internal set

    // This has no readers in this class; genre reads tagText instead.
    @Transient
    var tags: List<Tag>? = null

    @Transient
    var tagText: String? = null

    // Equality here is the data-class equals, so two separately loaded entries with the same
    // constructor values count as the same content.
    override fun contentSameAs(other: Epg): Boolean {
        return this == other
    }

    // Identity means the same instance, unlike contentSameAs (value equality) and prettyMuchSameAs
    // (id only).
    override fun sameAs(other: Epg): Boolean {
        return this === other
    }

    // This clears the channel's currentEpg only while this entry is still current there.
    fun unpair() {
        if (channel?.currentEpg == this) channel?.currentEpg = null
        channel = null
    }

    // Pairing a gap entry (id -1) turns off pvr, catchup_length and timeshift on the channel
    // itself, so the channel stops offering record or archive for it. notifyChanges = false lets a
    // caller pair many entries and notify once. The method returns this so calls can be chained.
    fun pairWithChannel(channel: Channel, notifyChanges: Boolean = true): Epg {
        if (id == -1L) {
            channel.pvr = false
            channel.catchup_length = 0
            channel.timeshift = false
        }

        this.channel = channel

        // The check avoids writing the same currentEpg again; the later notifyChange still fires
        // whenever notifyChanges is true.
        if (channel.currentEpg != this) {
            channel.currentEpg = this
        }

        if (notifyChanges) {
            channel.notifyChange()
        }

        return this
    }


    val thumbnailUrl300: String?
        get() = poster?.getUrlWithSize(300)

    val genre: String?
        get() = tagText


    // A null rating from JSON reads as 0, which later means no rating is shown.
    val rating : Int
        get() = rating_nullable ?: 0

    @Transient
    var epgCameFrom: EpgCameFromWithList? = null

    @Transient
    var lastPositionUpdate: Long = -1
    @Transient
    var lastPosition: Long = -1
    // lastPosition is scaled by 1000 to match duration in milliseconds, so it is taken to be in
    // seconds; for example, 900 s of a 3,600,000 ms programme gives 25.
    val lastPositionProgress: Int
        get() = Math.round((lastPosition * 1000) * 1f / duration * 100f)

    val channelId: Long
        get() = channel?.id ?: -1L
    val channelName: String?
        get() = channel?.name

    val ratingTint: Int
        get() {
            // Each range is a descending progression that `in` checks by membership, so 66–100
            // gives colorRating70 and 33–65 gives colorRating30. For example, 70 gives
            // colorRating70 and 20 gives colorRating; 0, negative values and values above 100 also
            // fall to colorRating.
            return when (rating) {
                in 100 downTo 66 -> R.color.colorRating70
                in 65 downTo 33 -> R.color.colorRating30
                else -> R.color.colorRating
            }
        }

    // Recording needs a paired channel with pvr == true. After that it is allowed for a future
    // programme, for one still in the archive, or for one running now on a channel with timeshift.
    val canRecord: Boolean
        get() {
            val channel = this.channel ?: return false
            if (channel.pvr != true) return false
            if (isFuture || isInArchive || (isNow && channel.timeshift == true)) return true
            return false
        }

    @Transient
    private var updater: Disposable? = null


    val isRecordedBindable: Boolean
        get() {
            return isRecorded
        }

    val isLocked: Boolean
        get() {
            // An attached recording decides the lock by itself, before any check on the channel.
            record?.let { return it.locked }

            // The lock range is taken for the midpoint of the programme, so a programme from 20:00
            // to 22:00 asks the channel for the range at 21:00.
            val lockRange = getLockedRange((startMillis + endMillis) / 2)

            val channel = channel ?: return false
            if (channel.locked) {
                // A locked channel locks the programme when its start or its end falls inside that
                // range, bounds included.
                if (lockRange.first <= startMillis && startMillis <= lockRange.last) {
                    return true
                }
                if (lockRange.first <= endMillis && endMillis <= lockRange.last) {
                    return true
                }

                // a locked channel without a lock range counts as locked
                if (lockRange != LongRange.EMPTY) {
                    return false
                }
                return true
            }

            return false
        }

    val startEndRange: LongRange
        get() {
            // The end is exclusive here, while isNow counts endMillis as still running.
            return startMillis until endMillis
        }

    val duration: Long
        get() {
            return endMillis - startMillis
        }

    val startMillis: Long
        get() {
            return timestamp_start * 1000
        }

    val endMillis: Long
        get() {
            return timestamp_end * 1000
        }

    val runtimeProgress: Int
        get() {
            // The result is a percentage of elapsed time; it is negative before the start and
            // above 100 after the end, since nothing clamps it.
            return Math.round((System.currentTimeMillis() - startMillis) * 1f / (duration) * 100f)
        }

    // The placeholders built in the companion object have id -1, so they always count as gaps.
    val isGap: Boolean
        get() = id == -1L || id_epg == -1L

    val isHD: Boolean
        get() {
            val name = channelName
            // This is a case-insensitive substring test on the channel name, so "Sport HD"
            // matches, and an unpaired entry is never HD.
            return name != null && name.contains("hd", ignoreCase = true)
        }

    val isPlayable: Boolean
        get() = isNow

    val isBackwardsPlayable: Boolean
        get() = isInArchive

    val isSomehowPlayable: Boolean
        get() = isBackwardsPlayable || isPlayable

    val channelsSubtitle: String
        get() {
            // The parts come in the order times, genre, year, country, each added only when not
            // blank.
            var s = startMillis.formatAsTime() + "—" + endMillis.formatAsTime()
            if (!genre.isNullOrBlank()) s += ", $genre"
            if (!year.isNullOrBlank()) s += ", $year"
            if (!country.isNullOrBlank()) s += ", $country"
            return s
        }

    val isFuture: Boolean
        get() {
            val nowTimestamp = System.currentTimeMillis()
            // The comparison includes startMillis, so at the exact start moment both isFuture and
            // isNow are true.
            return 0 <= nowTimestamp && nowTimestamp <= startMillis
        }

    val descriptionToShow: String
        get() = if (description_show.isNullOrEmpty()) {
            description_broadcast ?: ""
        } else {
            description_show ?: ""
        }

    val episodesSubtitle: String
        get() = if (name_episode.isNullOrEmpty()) {
            description_broadcast ?: ""
        } else {
            name_episode ?: ""
        }

    val timeshift: Boolean
        get() = channel?.timeshift == true

    val isInArchive: Boolean
        get() {
            val channel = channel ?: return false
            // catchup_length goes through the or helper with 0 to give the number of archive
            // hours.
            val catchupHours = channel.catchup_length.or(0)
            if (isFuture) return false
            // With no catchup and no recording of any kind, nothing can be in the archive.
            if ((catchupHours == 0) && !isRecorded && !isInPeriodicalRecordArchive) return false
            val currentTime = System.currentTimeMillis() / 1000
            val secondsSinceStart = currentTime - timestamp_start
            val maxArchiveSeconds = TimeUnit.HOURS.toSeconds(catchupHours.toLong())
            // A programme is in the archive when it started between 0 and catchupHours·3600
            // seconds ago; for example, with 24 hours the limit is 86,400 s, so one that started
            // 3,600 s ago qualifies. A recording, single or periodic, makes it qualify whatever
            // its age.
            return secondsSinceStart in 0..maxArchiveSeconds || (isRecorded) || isInPeriodicalRecordArchive
        }

    val isNow: Boolean
        get() {
            val nowTimestamp = System.currentTimeMillis()
            return startMillis <= nowTimestamp && nowTimestamp <= endMillis
        }

    companion object {

        /**
         * The placeholder covers the whole current day, from dayStart to dayEnd of now, turned
         * into seconds. Because its id is -1, pairing it strips the record and archive options
         * from the channel.
         */
        fun currentPlaceholderEpg(resources: Resources): Epg {
            return Epg(
                id = -1,
                name = resources.getString(R.string.empty_channel_program_name),
                name_show = "",
                description_broadcast = "",
                timestamp_start = dayStart(System.currentTimeMillis()) / 1000,
                timestamp_end = dayEnd(System.currentTimeMillis()) / 1000,
                number_series = 0,
                number_episode = 0,
                name_series = "",
                description_show = "",
                length = 0,
                year = "",
                format = ""
            )
        }

        /**
         * The timestamps are left at 0 and the id is -1, so this entry is a gap that starts and
         * ends at the epoch.
         */
        fun empty(): Epg =
            Epg(
                id = -1,
                name_show = "",
                description_broadcast = "",
                number_series = 0,
                number_episode = 0,
                name_series = "",
                description_show = "",
                length = 0,
                year = "",
                format = ""
            )
    }

    val title: String
        get() = this.name ?: ""

    val subtitleSearch: String
        get() = searchSubtitle

    val programTitle: String
        get() = name_show ?: name ?: ""

    val searchSubtitle: String
        get() {
            val builder = StringBuilder()

            // Only real guide entries (id_epg > 0) get the genre, country, year line; others fall
            // back to the broadcast description.
            if (id_epg > 0) {
                // Genre and country that arrive as the literal text "null" are skipped too, but
                // year gets no such check.
                if (!genre.isNullOrBlank() && !genre.equals("null", ignoreCase = true)) {
                    builder.plusAssign(genre)
                }

                if (!country.isNullOrBlank() && !country.equals("null", ignoreCase = true)) {
                    if (builder.isNotBlank()) {
                        builder.append(", ")
                    }
                    builder.plusAssign(country)
                }

                if (!year.isNullOrBlank()) {
                    if (builder.isNotBlank()) {
                        builder.append(", ")
                    }
                    builder.plusAssign(year)
                }
            } else {
                builder.plusAssign(description_broadcast)
            }
            return builder.toString()
        }

    val searchDescription: String
        get() {
            val sb = StringBuilder()
            // Gap or unknown entries give an empty description; otherwise the broadcast text is
            // followed by a full stop.
            if (id_epg <= 0) return sb.toString()

            if (!description_broadcast.isNullOrBlank()) {
                sb += description_broadcast + "."
            }

            return sb.toString()
        }




    fun getRelativeDayNameOrDate(resources: Resources): String {
        // Shifting the start by one day lets isToday test the neighbours: start minus a day being
        // today means the programme is tomorrow. The checks run today, then tomorrow, then
        // yesterday, and any other day falls back to a date without the year.
        return when {
            DateUtils.isToday(startMillis) -> resources.getString(R.string.date_today)
            DateUtils.isToday(startMillis - DateUtils.DAY_IN_MILLIS) -> resources.getString(R.string.date_tomorrow)
            DateUtils.isToday(startMillis + DateUtils.DAY_IN_MILLIS) -> resources.getString(R.string.date_yesterday)
            else -> startMillis.formatAsDateWithoutYear()
        }
    }

    val formattedStart: String
        get() = startMillis.formatAsTime()

    val displayLength: String
        get() {
            // The result is empty until the resources field has been set from outside.
            return resources?.let { resources ->
                if (length == null || length == 0) {
                    // A length of 0 or null falls back to the timestamp duration; otherwise length
                    // is read in minutes, so 90 becomes 5,400,000 ms before it is formatted.
                    durationTimeFormatted(resources)
                } else {
                    length?.let { (it * 60 * 1000L).toTime(resources) } ?: ""
                }
            }.orEmpty()
        }

    val gridSubtitle: String
        get() {
            return formattedStart.let { startString ->
                if (TextUtils.isEmpty(description_broadcast)) {
                    startString
                } else {
                    "$startString $description_broadcast"
                }
            }
        }

    fun getLockedRange(date: Long): LongRange {
        // Without a channel the range is LongRange.EMPTY, which isLocked reads as "no lock
        // window".
        return channel?.getLockRange(date).or(LongRange.EMPTY)
    }

    val isInPeriodicalRecordArchive: Boolean
        get() {
            // The result is true as soon as a periodic record matches this channel and this
            // programme starts strictly after its minimalTimestamp. A null or empty list gives
            // false, and an unpaired entry uses channelId -1.
            periodicRecords?.forEach { periodicRecord ->
                if (channelId == periodicRecord.channelId && timestamp_start > periodicRecord.minimalTimestamp) {
                    return true
                }
            }
            return false
        }


    // This is volatile so that a recording attached on another thread is seen by isLocked.
    @Transient
    @Volatile
    var record: Recorded? = null

    @Transient
    var resources: Resources? = null


    val rating_formatted: String
        get() {
            // For example, a rating of 70 gives "70%", while 0 or below gives an empty string.
            return if (rating <= 0) "" else String.format("%d%%", rating)
        }

    val ratingWithSmallerPercentage: CharSequence
        get() {
            if (rating_formatted.isEmpty()) return ""
            val text = rating_formatted

            // For "70%" the percent sign is at index 2, so it is drawn at 70% size and indexes 0–2
            // (the digits) are set bold.
            val percentIndex = text.indexOf('%')
            val result = SpannableString(text)
            result.setSpan(
                    RelativeSizeSpan(0.7f),
                    percentIndex,
                    percentIndex + 1,
                    0
            )
            result.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    percentIndex,
                    0
            )
            return result
        }


    val bestPoster: String
        get() {
            // The order of preference is poster, then photo (both at size 300), then a stream
            // thumbnail for programmes that have started. A future programme without images gets
            // "".
            val poster = poster?.getUrlWithSize(300)
            val photo = photo?.getUrlWithSize(300)

            if (!poster.isNullOrBlank()) {
                return poster
            } else if (!photo.isNullOrBlank()) {
                return photo
            } else if (!isFuture) {
                return currentThumbnail
            }

            return ""
        }

    val photoUrl: String
        get() {
            val photo = photo?.getUrlWithSize(300)

            if (!photo.isNullOrBlank()) {
                return photo
            } else if (!isFuture) {
                return currentThumbnail
            }

            return ""
        }

    private fun getThumbnail(channel: Channel, position: Long): String {
        // The placeholders in the Config template are filled with the channel id, the start and
        // end seconds and the offset, and the live and reply flags are set to "false".
        return Config.streamThumbnailerUrl.plus(Config.streamThumbnailerUrlNearestSuffix)
            .replace("{channel_id}", channel.id.toString()).replace("{broadcast_start}", "$timestamp_start")
            .replace("{broadcast_end}", "$timestamp_end").replace("{offset}", position.toString())
            .replace("{live_playback}", "false")
            .replace("{reply}", "false")
    }

    private fun getCurrentThumbnail(channel: Channel): String {
        // The current time in seconds is added as a fragment, so calls made in different seconds
        // give different URL strings for the same channel.
        return Config.streamThumbnailerUrl.plus(Config.streamThumbnailerUrlLatestSuffix)
            .replace("{channel_id}", channel.id.toString())
            .replace("{reply}", "data")
            .plus("#${System.currentTimeMillis()/ 1000}")
    }

    val currentThumbnail: String
        get() {
            val channel = channel ?: return ""

            return if (isNow) {
                getCurrentThumbnail(channel)
            } else {
                // The offset is 15% of the programme length in seconds; for example, a 3,600 s
                // programme is captured at offset 540.
                getThumbnail(channel, ((timestamp_end - timestamp_start) * 0.15).toLong())
            }
        }



    fun asRecorded(channel: Channel? = this.channel): Recorded {
        // Without a channel the recording gets channel id 0, and the other values are passed by
        // position in the order the Recorded constructor expects.
        val channelId = channel?.id ?: 0L
        // The lock flag is this entry's own; without a channel the recording is unlocked.
        val isLocked = channel?.let {
            this.isLocked
        } ?: false

        return Recorded(
            null,
            channelId,
            id_epg,
            id,
            id_show,
            null,
            null,
            name,
            timestamp_start,
            timestamp_end,
            poster,
            description_broadcast,
            isLocked,
            null,
            null,
            null,
            null,
            isRecorded,
            rating,
            genre,
            year,
            country,
            true,
            recentlyWatchedId
        )
    }

    val dashboardTipSubtitle: String
        get() {
            val builder = StringBuilder()
            // Genre, country and year are joined with ", " and blank parts are skipped; the order
            // differs from channelsSubtitle, which puts year before country.
            if (!genre.isNullOrBlank()) {
                builder.plusAssign(genre.toString())
            }
            if (!country.isNullOrBlank()) {
                if (builder.isNotEmpty()) builder.append(", ")
                builder.plusAssign(country.toString())
            }
            if (!year.isNullOrBlank()) {
                if (builder.isNotEmpty()) builder.append(", ")
                builder.plusAssign(year.toString())
            }
            return builder.toString()
        }

    val epgDetailText: String
        get() {
            val builder = StringBuilder()
            // For a show with an episode name the text is "Episode name. " followed by the show
            // description. Otherwise, and for entries that are not shows, only the broadcast
            // description is used.
            if ((id_show ?: 0) > 0) {
                if (!name_episode.isNullOrBlank()) {
                    if (!name_episode.isNullOrBlank()) {
                        builder.plusAssign(name_episode + ". ")
                    }
                    if (!description_show.isNullOrBlank()) {
                        builder.plusAssign(description_show)
                    }
                } else {
                    if (!description_broadcast.isNullOrBlank()) {
                        builder.plusAssign(description_broadcast)
                    }
                }
            } else {
                if (!description_broadcast.isNullOrBlank()) {
                    builder.plusAssign(description_broadcast)
                }
            }
            return builder.toString()
        }

    fun epgDetailSubtitle(resources: Resources): String {
        // The text always starts with the formatted duration. Only entries with id_show > 0 add ",
        // genre", ", country" and " (year)." after it.
        val builder = StringBuilder(duration.toTime(resources))
        if ((id_show ?: 0) > 0) {
            if (!name_episode.isNullOrBlank()) {
                if (!genre.isNullOrBlank()) {
                    builder.plusAssign(", $genre")
                }
                if (!country.isNullOrBlank()) {
                    builder.plusAssign(", $country")
                }
                if (!year.isNullOrBlank()) {
                    builder.plusAssign(" ($year).")
                }
            } else {
                if (!genre.isNullOrBlank()) {
                    builder.plusAssign(", $genre")
                }
                if (!country.isNullOrBlank()) {
                    builder.plusAssign(", $country")
                }
                if (!year.isNullOrBlank()) {
                    builder.plusAssign(" ($year).")
                }
            }
        }
        return builder.toString()
    }

    // Genre, country, year and the formatted duration are joined by ", " in that order, and blank
    // parts are left out.
    fun getChannelsSubtitleTablet(resources: Resources): String {
        val builder = StringBuilder()
        val durationTimeFormatted = duration.toTime(resources)
        if (!genre.isNullOrBlank()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(genre)
        }
        if (!country.isNullOrBlank()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(country)
        }
        if (!year.isNullOrBlank()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(year)
        }
        if (!durationTimeFormatted.isNullOrBlank()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(durationTimeFormatted)
        }
        return builder.toString()
    }

    val formattedTimeRange: String
        get() {
            return startMillis.formatAsTime() + "—" + endMillis.formatAsTime()
        }

    fun durationTimeFormatted(resources: Resources): String {
        return duration.toTime(resources)
    }


    val displayChannelTime: String
        get() = ""

    val displayCountryYearLength: String
        get() = ""

    // Only the primary key is compared, so two entries with the same id match even when their
    // times or texts differ.
    fun prettyMuchSameAs(other: Epg): Boolean = id == other.id
}
