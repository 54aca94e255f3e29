package tv.melnolia.common.model.entity

import com.squareup.moshi.Json

data class PosterPhoto(
    @Json(name = "url")
    var url: String? = null
) {
    /** The url template with {size} filled in. */
    fun getUrlWithSize(size: Int): String? = url?.replace("{size}", size.toString())
}

data class PeriodicRecord(
    @Json(name = "channel_id")
    var channelId: Long = 0,
    @Json(name = "minimal_timestamp")
    var minimalTimestamp: Long = 0
)

class Tag

/** The programmes around the one playing, for the player's bottom strip. */
class EpgCameFromWithList(val cameFromType: CameFromType, val list: List<Channel?>?) {
    enum class CameFromType { LIVE, EPG }
}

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

data class StreamAdBlock(
    @Json(name = "id")
    var id: String = "",
    @Json(name = "url")
    var url: String = "",
    @Json(name = "duration")
    var duration: Int = 0
)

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
    var prerollAdBlock: PrerollAdBlock? = null
)
