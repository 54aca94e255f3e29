/*
 * Serves one channel's programmes for one local day, caching them per channel and day. The first
 * request for a channel and day loads the range from the API, stores the programmes and writes an
 * EpgDaySync marker. Later requests for that pair read the stored rows instead. Either way, every
 * programme's recorded flag is set and recently watched data is applied before the list is
 * emitted, on the io scheduler.
 */
package tv.melnolia.common.data.repository.epg

import android.content.Context
import dagger.Lazy
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.database.EpgDao
import tv.melnolia.common.data.database.EpgDaySyncDao
import tv.melnolia.common.data.database.RecordedDao
import tv.melnolia.common.data.network.ApiDetailServices
import tv.melnolia.common.data.repository.CountryRepository
import tv.melnolia.common.data.repository.EpgIdQueryRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.TagRepository
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.EpgDaySync
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.dayEnd
import tv.melnolia.common.util.dayStart

/**
 * RecentlyWatchedRepository comes through dagger's Lazy, so it is only created at the first get(),
 * when a list is first emitted.
 */
class EpgRepository(
    private val channelDao: ChannelDao,
    private val recordedDao: RecordedDao,
    private val context: Context,
    private val recentlyWatchedRepository: Lazy<RecentlyWatchedRepository>,
    private val apiDetailServices: ApiDetailServices,
    private val rxBus: RxBus,
    private val epgIdQueryRepository: EpgIdQueryRepository,
    private val tagRepository: TagRepository,
    private val countryRepository: CountryRepository,
    private val epgDaySyncDao: EpgDaySyncDao,
    private val config: Config,
    private val epgDao: EpgDao
) {
    /**
     * The channel's programmes of the local day that holds [dayTimestamp] (millis), in order. A day
     * is fetched from the API once and read from the database afterwards.
     */
    fun getAllEpgsForDayAndChannel(channel: Channel, dayTimestamp: Long): Single<List<Epg>> {
        // The day start in milliseconds is the key for the day marker.
        val dayStart = dayStart(dayTimestamp)
        // API and database ranges are in seconds.
        val from = dayStart / 1000
        // The +1 moves past dayEnd's value before the division truncates. For a dayEnd 86_399_999
        // ms after the day start, to is from + 86_400.
        val to = (dayEnd(dayTimestamp) + 1) / 1000
        // defer runs the marker check at subscription, not when the method is called, so an
        // earlier-built Single still sees days stored since.
        return Single.defer {
            // The marker is keyed by channel id and dayStart in milliseconds, the same pair
            // written below.
            if (epgDaySyncDao.count(channel.id, dayStart) > 0) {
                Single.fromCallable { epgDao.getForChannel(channel.id, from, to) }
            } else apiDetailServices.getEpg(channel.id, from, to).map { fetched ->
                fetched.forEach {
                    // API rows are stamped before storing, so each stored row is tied to this
                    // channel and day.
                    it.channel_id = channel.id
                    it.startDayTimestamp = dayStart
                }
                // Programmes are stored before the marker. If insertAll throws, no marker is
                // written and the next call fetches again.
                epgDao.insertAll(fetched)
                epgDaySyncDao.insert(EpgDaySync(channel.id, dayStart))
                // The fetched list itself is emitted, not a re-read of the database.
                fetched
            }
        }.map { list ->
            val recorded = recordedDao.getRecordedEpgIds(channel.id).toSet()
            // Every flag is overwritten, true or false, on each call, so a removed recording
            // clears it.
            list.forEach { it.isRecorded = it.id in recorded }
            // This get() creates the repository on first use.
            recentlyWatchedRepository.get().recentlyWatchedCache.applyTo(list)
            // The same objects, changed in place, go downstream.
            list
        }.subscribeOn(Schedulers.io())
    }
}
