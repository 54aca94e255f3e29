/*
 * The single Model instance. It holds which channel is playing and passes recently watched
 * positions straight to RecentlyWatchedCache.
 */
package tv.melnolia.common.model

import javax.inject.Inject
import javax.inject.Singleton
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.database.RecordedDao
import tv.melnolia.common.data.live.RecentlyWatchedCache
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.data.repository.SettingsRepository
import tv.melnolia.common.data.repository.detail.DetailRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.util.Config

@Singleton
class ModelImpl @Inject constructor(
    private val channelRepository: ChannelRepository,
    private val settingsRepository: SettingsRepository,
    private val recordedRepository: RecordedRepository,
    private val recordedDao: RecordedDao,
    private val rxBus: RxBus,
    private val channelDao: ChannelDao,
    private val apiServices: ApiServices,
    private val epgRepository: EpgRepository,
    private val config: Config,
    private val recentlyWatchedCache: RecentlyWatchedCache,
    private val detailRepository: DetailRepository
) : Model {

    /**
     * Volatile makes a channel set on one thread visible to reads on others. There is no lock, so
     * a read followed by a write is not atomic.
     */
    @Volatile
    override var currentlyPlayingChannel: Channel? = null

    /**
     * Stores nothing here and returns whatever the cache's add returns.
     */
    override fun addRecentlyWatchedLocally(epg: Epg, position: Long) = recentlyWatchedCache.add(epg, position)
}
