/*
 * Keeps an in-memory map from programme id to last watched position and the wall-clock time it was
 * set, and copies entries onto Epg objects. Nothing is stored on disk, so the map empties when the
 * process ends. ConcurrentHashMap lets several threads read and write it.
 */
package tv.melnolia.common.data.live

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import tv.melnolia.common.data.database.RecordedDao
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.util.Config

/** The last watched position (seconds) of each programme, for resuming it. */
@Singleton
class RecentlyWatchedCache @Inject constructor(
    private val rxBus: RxBus,
    private val apiServices: ApiServices,
    private val config: Config,
    private val epgRepository: EpgRepository,
    private val channelRepository: ChannelRepository,
    private val recordedDao: RecordedDao
) {
    /**
     * Each value is a pair: position in seconds, then update time in milliseconds since the epoch.
     */
    private val positions = ConcurrentHashMap<Long, Pair<Long, Long>>()

    fun add(epg: Epg, position: Long) {
        val at = System.currentTimeMillis()
        // A later add for the same id overwrites the earlier one. The Epg passed in is updated
        // too, so holders of that object see the value at once.
        positions[epg.id] = position to at
        epg.lastPosition = position
        epg.lastPositionUpdate = at
    }

    /** Gives each programme its last watched position, when there is one. */
    fun applyTo(epgs: List<Epg>) = epgs.forEach { epg ->
        positions[epg.id]?.let { (position, at) ->
            epg.lastPosition = position
            // Programmes with no entry keep whatever values they already had.
            epg.lastPositionUpdate = at
        }
    }
}
