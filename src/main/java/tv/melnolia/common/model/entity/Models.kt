/*
 * Plain holders for API payloads and small local records. Most properties are mapped by their
 * @Json names; ApiPeoplemeterResponse relies on its property names matching the JSON keys.
 * EpgDaySync is the Room entity that marks which channel days are already stored.
 */
package tv.melnolia.common.model.entity

import androidx.room.Entity
import com.squareup.moshi.Json

/**
 * getUrlWithSize replaces every {size}, so size 300 puts 300 in each place. A null url gives null.
 */
data class PosterPhoto(
    @Json(name = "url")
    var url: String? = null
) {
    /** The url template with {size} filled in. */
    fun getUrlWithSize(size: Int): String? = url?.replace("{size}", size.toString())
}

/**
 * Both fields default to 0 when absent.
 */
data class PeriodicRecord(
    @Json(name = "channel_id")
    var channelId: Long = 0,
    @Json(name = "minimal_timestamp")
    var minimalTimestamp: Long = 0
)

/**
 * Has no properties.
 */
class Tag

/** The programmes around the one playing, for the player's bottom strip. */
class EpgCameFromWithList(val cameFromType: CameFromType, val list: List<Channel?>?) {
    /**
     * Records whether the list came from the live view or the programme guide.
     */
    enum class CameFromType { LIVE, EPG }
}

/**
 * ExoHandler treats the overlaps as seconds of stream before and after the programme. A missing
 * stream_uri leaves an empty string.
 */
data class Stream(
    @Json(name = "stream_uri")
    var streamUri: String = "",
    @Json(name = "overlap_pre")
    var overlapPre: Long = 0,
    @Json(name = "overlap_post")
    var overlapPost: Long = 0,
    /** Seconds into the stream to start at, when the server sets it. */
    @Json(name = "start_from")
    var startFrom: Long? = null,
    @Json(name = "ad_session_id")
    var adSessionId: String? = null
)

/**
 * One ad. Its id is used as the media id when ads are queued in the player.
 */
data class StreamAdBlock(
    @Json(name = "id")
    var id: String = "",
    @Json(name = "url")
    var url: String = "",
    @Json(name = "duration")
    var duration: Int = 0
)

/**
 * An empty list means there are no preroll ads.
 */
data class PrerollAdBlock(
    @Json(name = "ads")
    var ads: List<StreamAdBlock> = emptyList()
)

data class AllStreamAdBlocks(
    @Json(name = "preroll_advertisement")
    var prerollAdvertisement: Boolean? = false,
    @Json(name = "blocks")
    var blocks: List<StreamAdBlock> = emptyList(),
    @Transient
    var prerollAdBlock: PrerollAdBlock? = null,
    /** The ad session these blocks belong to (the stream's ad_session_id). */
    @Transient
    var adSessionId: String? = null
)

/**
 * Synchronization copies the hour limits only when they are positive, so 0 keeps the stored
 * values.
 */
data class ApiSettings(
    @Json(name = "subscriber_id")
    var subscriberId: String = "",
    @Json(name = "peoplemeter_broadcasts_url")
    var peoplemeterBroadcastsUrl: String? = null,
    @Json(name = "epg_hours_back")
    var epgHoursBack: Int = 0,
    @Json(name = "epg_hours_forward")
    var epgHoursForward: Int = 0
)

/**
 * Has no defaults, so every value must be supplied.
 */
data class ApiSendPeoplemeterBody(
    @Json(name = "token")
    var token: String,
    @Json(name = "subscriber_id")
    var subscriberId: String,
    @Json(name = "play_type")
    var playType: String,
    @Json(name = "channel_id")
    var channelId: Long,
    @Json(name = "timestamp_start")
    var timestampStart: Long,
    @Json(name = "timestamp_end")
    var timestampEnd: Long,
    @Json(name = "epg_id")
    var epgId: Long,
    @Json(name = "position")
    var position: Long
)

data class ApiPeoplemeterResponse(
    var next_update_after_seconds: Long = 0,
    var allow_stream: Boolean = true,
    var max_concurrent_stream_count: Int = 0
)

/**
 * offset may be null.
 */
data class ApiAdReportBody(
    @Json(name = "state")
    var state: String,
    @Json(name = "block_ids")
    var blockIds: List<String>,
    @Json(name = "offset")
    var offset: Int?
)

/** A channel's day whose programmes are stored (dayStart: local day start, millis). */
@Entity(tableName = "epg_day_sync", primaryKeys = ["channelId", "dayStart"])
data class EpgDaySync(
    var channelId: Long = 0,
    var dayStart: Long = 0
)
