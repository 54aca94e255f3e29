/*
 * Declares repository classes that hold their collaborators but define no methods. The classes
 * marked @Singleton have @Inject constructors, so the injection component can create them and
 * share one instance. ShowRepository, FavoriteRepository, PeriodicRecordRepository and
 * DashboardCarouselRepository have plain constructors, so something must construct them and pass
 * their arguments.
 */
package tv.melnolia.common.data.repository

import android.content.Context
import android.content.res.Resources
import android.net.wifi.WifiManager
import javax.inject.Inject
import javax.inject.Singleton
import tv.melnolia.common.data.database.CountryDao
import tv.melnolia.common.data.database.DashboardCarouselDao
import tv.melnolia.common.data.database.EpgIdQueryDao
import tv.melnolia.common.data.database.FavoriteDao
import tv.melnolia.common.data.database.GroupChDao
import tv.melnolia.common.data.database.GroupChannelDao
import tv.melnolia.common.data.database.PeriodicRecordDao
import tv.melnolia.common.data.database.TagDao
import tv.melnolia.common.data.database.TipDao
import tv.melnolia.common.data.live.RecentlyWatchedCache
import tv.melnolia.common.data.network.ApiDetailServices
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.util.Config

// Repositories the component builds and hands on; this code calls nothing on them.

@Singleton
class EpgIdQueryRepository @Inject constructor(private val epgIdQueryDao: EpgIdQueryDao)

/**
 * Has a single dependency, so it can be built as soon as TagDao can.
 */
@Singleton
class TagRepository @Inject constructor(private val tagDao: TagDao)

/**
 * Needs a Context binding besides its DAO.
 */
@Singleton
class CountryRepository @Inject constructor(private val countryDao: CountryDao, private val context: Context)

/**
 * Holds both group DAOs.
 */
@Singleton
class GroupChRepository @Inject constructor(private val groupChDao: GroupChDao, private val groupChannelDao: GroupChannelDao)

/**
 * Has no dependency but TipDao.
 */
@Singleton
class TipRepository @Inject constructor(private val tipDao: TipDao)

/**
 * Also needs a WifiManager binding; the graph cannot build this class without one.
 */
@Singleton
class SettingsRepository @Inject constructor(
    private val config: Config,
    private val apiServices: ApiServices,
    private val wifiManager: WifiManager,
    private val context: Context
)

/**
 * Depends on three other repositories in this file, so those are created first and shared through
 * their singleton scope.
 */
@Singleton
class SearchRepository @Inject constructor(
    private val config: Config,
    private val apiDetailServices: ApiDetailServices,
    private val epgIdQueryRepository: EpgIdQueryRepository,
    private val context: Context,
    private val tagRepository: TagRepository,
    private val countryRepository: CountryRepository
)

/** Recently watched programmes, kept by [RecentlyWatchedCache]. */
@Singleton
class RecentlyWatchedRepository @Inject constructor(val recentlyWatchedCache: RecentlyWatchedCache)

/**
 * Is not annotated, so each provider decides how many instances exist.
 */
class ShowRepository(
    private val apiDetailServices: ApiDetailServices,
    private val epgIdQueryRepository: EpgIdQueryRepository,
    private val context: Context
)

/**
 * Takes a ShowRepository, so a provided ShowRepository must exist before this can be built.
 */
class FavoriteRepository(
    private val favoriteDao: FavoriteDao,
    private val apiServices: ApiServices,
    private val showRepository: ShowRepository,
    private val config: Config,
    private val rxBus: RxBus,
    private val resources: Resources
)

/**
 * Has the widest dependency list here; it needs the provided ShowRepository plus the singleton
 * Channel, Country and Tag repositories.
 */
class PeriodicRecordRepository(
    private val periodicRecordDao: PeriodicRecordDao,
    private val apiServices: ApiServices,
    private val channelRepository: ChannelRepository,
    private val showRepository: ShowRepository,
    private val countryRepository: CountryRepository,
    private val tagRepository: TagRepository,
    private val config: Config,
    private val rxBus: RxBus,
    private val resources: Resources
)

/**
 * Is built by hand like the other unannotated classes.
 */
class DashboardCarouselRepository(private val dashboardCarouselDao: DashboardCarouselDao, private val resources: Resources)
