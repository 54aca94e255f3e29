/*
 * Runs the full data refresh as one Completable. Settings come first, then recordings, then
 * channels, then today's programmes for each channel. Each step starts only after the previous one
 * succeeded, and all work runs on io. A failed call ends the chain with an error and no event is
 * posted; whatever earlier steps wrote stays stored.
 */
package tv.melnolia.common.model.synchronization

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.database.CountryDao
import tv.melnolia.common.data.database.DashboardCarouselDao
import tv.melnolia.common.data.database.EpgDao
import tv.melnolia.common.data.database.EpgDaySyncDao
import tv.melnolia.common.data.database.EpgIdQueryDao
import tv.melnolia.common.data.database.FavoriteDao
import tv.melnolia.common.data.database.GroupChDao
import tv.melnolia.common.data.database.GroupChannelDao
import tv.melnolia.common.data.database.PeriodicRecordDao
import tv.melnolia.common.data.database.RecordedDao
import tv.melnolia.common.data.database.TagDao
import tv.melnolia.common.data.database.TipDao
import tv.melnolia.common.data.network.ApiDetailServices
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.data.repository.CountryRepository
import tv.melnolia.common.data.repository.ShowRepository
import tv.melnolia.common.data.repository.TagRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.model.rxbus.SynchronizationFinishedEvent
import tv.melnolia.common.util.Config

/** Fills the database from the API: settings, channels, recordings and today's programmes. */
@Singleton
class Synchronization @Inject constructor(
    private val config: Config,
    private val apiDetailServices: ApiDetailServices,
    private val channelDao: ChannelDao,
    private val recordedDao: RecordedDao,
    private val tagDao: TagDao,
    private val countryDao: CountryDao,
    private val apiServices: ApiServices,
    private val groupChDao: GroupChDao,
    private val groupChannelDao: GroupChannelDao,
    private val tipDao: TipDao,
    private val rxBus: RxBus,
    private val context: Context,
    private val epgIdQueryDao: EpgIdQueryDao,
    private val epgRepository: EpgRepository,
    private val countryRepository: CountryRepository,
    private val tagRepository: TagRepository,
    private val epgDaySyncDao: EpgDaySyncDao,
    private val epgDao: EpgDao,
    private val dashboardCarouselDao: DashboardCarouselDao,
    private val favoriteDao: FavoriteDao,
    private val periodicRecordDao: PeriodicRecordDao,
    private val showRepository: ShowRepository
) {
    /**
     * Posts SynchronizationFinishedEvent when done, on the main thread: screens created with the
     * run's start have subscribed by then.
     */
    fun run(): Completable = apiServices.getSettings()
        .doOnSuccess {
            // Copied unconditionally, even an empty id.
            config.subscriberId = it.subscriberId
            // A null from the API overwrites the stored URL.
            config.peoplemeterBroadcastsUrl = it.peoplemeterBroadcastsUrl
            // Only positive values replace the settings, so a 0 from the API keeps the stored
            // value or the default of 72 hours back.
            if (it.epgHoursBack > 0) config.epgHoursBack = it.epgHoursBack
            // Likewise, 0 keeps the default of 48 hours forward.
            if (it.epgHoursForward > 0) config.epgHoursForward = it.epgHoursForward
        }
        .flatMap { apiServices.getRecordings() }
        .doOnSuccess { recordedDao.replaceAll(it) }
        .flatMap { apiServices.getChannels() }
        .doOnSuccess { channelDao.replaceAll(it) }
        .flatMapCompletable { channels ->
            val now = System.currentTimeMillis()
            // One now serves every channel, so all load the same day even if midnight passes
            // mid-run. concatMapSingle loads channels one at a time, in list order, and one
            // failure stops the rest. Days already marked are read from the database, and
            // ignoreElements drops the lists.
            Observable.fromIterable(channels)
                .concatMapSingle { epgRepository.getAllEpgsForDayAndChannel(it, now) }
                .ignoreElements()
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete { rxBus.post(SynchronizationFinishedEvent()) }
}
