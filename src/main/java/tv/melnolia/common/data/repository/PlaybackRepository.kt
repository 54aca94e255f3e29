/*
 * A thin layer over ApiServices for playback. It forwards the stream, preroll and ad-report calls,
 * tags fetched ad blocks with their session id, and builds thumbnail URLs from a template without
 * any request.
 */
package tv.melnolia.common.data.repository

import io.reactivex.Completable
import io.reactivex.Maybe
import javax.inject.Inject
import javax.inject.Singleton
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.model.entity.AllStreamAdBlocks
import tv.melnolia.common.model.entity.ApiAdReportBody
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.PrerollAdBlock
import tv.melnolia.common.model.entity.Stream
import tv.melnolia.common.util.Config

@Singleton
class PlaybackRepository @Inject constructor(private val config: Config, private val apiServices: ApiServices) {

    /** Live when [epgId] is 0; else the programme starting at [startOffset] (seconds), [offsetSeconds] in. */
    fun getStreamUrl(channelId: Long, startOffset: Long, epgId: Long, offsetSeconds: Long): Maybe<Stream> =
        apiServices.getStream(channelId, startOffset, epgId, offsetSeconds)

    /**
     * Copies the requested id onto the result, so whoever holds the blocks also holds the session
     * id.
     */
    fun getAllStreamAdBlocks(adId: String): Maybe<AllStreamAdBlocks> =
        apiServices.getAdBlocks(adId).map { it.apply { adSessionId = adId } }

    fun getPrerollAdBlock(adId: String, action: String, from: Int? = null, to: Int? = null): Maybe<PrerollAdBlock> =
        apiServices.getPrerollAdBlock(adId, action, from, to)

    /**
     * State, block ids and the optional offset are packed into the POST body.
     */
    fun reportAdBlock(adId: String, state: String, blockIds: List<String>, adOffsetSeconds: Int?): Completable =
        apiServices.reportAdBlock(adId, ApiAdReportBody(state, blockIds, adOffsetSeconds))

    /** The stream's frame at [position] seconds of the current programme, overlaps included. */
    fun getThumbnail(channel: Channel, position: Int, overlapPre: Long, overlapPost: Long): String {
        // With no current programme, both times start from 0 before the overlaps are applied, and
        // live_playback is false.
        val epg = channel.currentEpg
        // Placeholders are filled by plain text replacement, and a placeholder missing from the
        // template is skipped. For example, start 1000, end 4600, pre 60, post 120, position 30
        // give broadcast_start 940, broadcast_end 4720 and offset 30.
        return (Config.streamThumbnailerUrl + Config.streamThumbnailerUrlNearestSuffix)
            .replace("{channel_id}", channel.id.toString())
            .replace("{broadcast_start}", ((epg?.timestamp_start ?: 0) - overlapPre).toString())
            .replace("{broadcast_end}", ((epg?.timestamp_end ?: 0) + overlapPost).toString())
            .replace("{offset}", position.toString())
            .replace("{live_playback}", (epg?.isNow == true).toString())
            .replace("{reply}", "false")
    }
}
