/*
 * Builds the data repositories, each as a @Singleton, from DAOs, network services, config, the
 * bus, resources and other repositories. ShowRepository feeds both FavoriteRepository and
 * PeriodicRecordRepository, and those two, together with EpgRepository and several others, feed
 * DetailRepository. Because of the scope, every consumer shares one instance of each, so state a
 * repository keeps is seen across all screens. EpgRepository receives RecentlyWatchedRepository
 * only as a Dagger Lazy handle, which creates the instance on its first get() call rather than
 * when EpgRepository is built.
 */
package tv.melnolia.android.di

import android.content.Context
import android.content.res.Resources
import dagger.Lazy
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.database.DashboardCarouselDao
import tv.melnolia.common.data.database.EpgDao
import tv.melnolia.common.data.database.EpgDaySyncDao
import tv.melnolia.common.data.database.FavoriteDao
import tv.melnolia.common.data.database.PeriodicRecordDao
import tv.melnolia.common.data.database.RecordedDao
import tv.melnolia.common.data.network.ApiDetailServices
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.CountryRepository
import tv.melnolia.common.data.repository.DashboardCarouselRepository
import tv.melnolia.common.data.repository.EpgIdQueryRepository
import tv.melnolia.common.data.repository.FavoriteRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.data.repository.ShowRepository
import tv.melnolia.common.data.repository.TagRepository
import tv.melnolia.common.data.repository.detail.DetailRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.util.Config

@Module
class RepositoryModule {

    /** Lazy: EpgRepository -> RecentlyWatchedRepository -> RecentlyWatchedCache -> EpgRepository. */
    @Provides
    @Singleton
    fun getEpgRepository(
        channelDao: ChannelDao, recordedDao: RecordedDao, context: Context,
        recentlyWatchedRepository: Lazy<RecentlyWatchedRepository>, apiDetailServices: ApiDetailServices, rxBus: RxBus,
        epgIdQueryRepository: EpgIdQueryRepository, tagRepository: TagRepository, countryRepository: CountryRepository,
        epgDaySyncDao: EpgDaySyncDao, config: Config, epgDao: EpgDao
    ) = EpgRepository(
        channelDao, recordedDao, context, recentlyWatchedRepository, apiDetailServices, rxBus, epgIdQueryRepository,
        tagRepository, countryRepository, epgDaySyncDao, config, epgDao
    )

    /**
     * This one instance is passed to both FavoriteRepository and PeriodicRecordRepository.
     */
    @Provides
    @Singleton
    fun getShowRepository(apiDetailServices: ApiDetailServices, epgIdQueryRepository: EpgIdQueryRepository, context: Context) =
        ShowRepository(apiDetailServices, epgIdQueryRepository, context)

    /**
     * The dashboard and grid facades both take FavoriteRepository, and thanks to the singleton
     * scope they get this same instance.
     */
    @Provides
    @Singleton
    fun getFavoriteRepository(
        favoriteDao: FavoriteDao, apiServices: ApiServices, showRepository: ShowRepository, config: Config, rxBus: RxBus,
        resources: Resources
    ) = FavoriteRepository(favoriteDao, apiServices, showRepository, config, rxBus, resources)

    /**
     * This receives the same ShowRepository singleton that FavoriteRepository gets.
     */
    @Provides
    @Singleton
    fun getPeriodicRecordRepository(
        periodicRecordDao: PeriodicRecordDao, apiServices: ApiServices, channelRepository: ChannelRepository,
        showRepository: ShowRepository, countryRepository: CountryRepository, tagRepository: TagRepository, config: Config,
        rxBus: RxBus, resources: Resources
    ) = PeriodicRecordRepository(
        periodicRecordDao, apiServices, channelRepository, showRepository, countryRepository, tagRepository, config, rxBus,
        resources
    )

    /**
     * DetailRepository depends on thirteen values, most of them other singletons. The arguments
     * are positional, so this list must follow the DetailRepository constructor's order.
     */
    @Provides
    @Singleton
    fun getDetailRepository(
        apiDetailServices: ApiDetailServices, context: Context, epgIdQueryRepository: EpgIdQueryRepository, config: Config,
        channelRepository: ChannelRepository, recordedDao: RecordedDao, recentlyWatchedRepository: RecentlyWatchedRepository,
        tagRepository: TagRepository, countryRepository: CountryRepository, recordedRepository: RecordedRepository,
        favoriteRepository: FavoriteRepository, periodicRecordRepository: PeriodicRecordRepository, epgRepository: EpgRepository
    ) = DetailRepository(
        apiDetailServices, context, epgIdQueryRepository, config, channelRepository, recordedDao, recentlyWatchedRepository,
        tagRepository, countryRepository, recordedRepository, favoriteRepository, periodicRecordRepository, epgRepository
    )

    /**
     * Built from its DAO and Resources only, with no network service involved.
     */
    @Provides
    @Singleton
    fun getDashboardCarouselRepository(dashboardCarouselDao: DashboardCarouselDao, resources: Resources) =
        DashboardCarouselRepository(dashboardCarouselDao, resources)
}
