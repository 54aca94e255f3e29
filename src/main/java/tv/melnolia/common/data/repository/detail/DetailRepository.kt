package tv.melnolia.common.data.repository.detail

import android.content.Context
import tv.melnolia.common.data.database.RecordedDao
import tv.melnolia.common.data.network.ApiDetailServices
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.CountryRepository
import tv.melnolia.common.data.repository.EpgIdQueryRepository
import tv.melnolia.common.data.repository.FavoriteRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.data.repository.TagRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.util.Config

/** Built and handed on by the component; this code calls nothing on it. */
class DetailRepository(
    private val apiDetailServices: ApiDetailServices,
    private val context: Context,
    private val epgIdQueryRepository: EpgIdQueryRepository,
    private val config: Config,
    private val channelRepository: ChannelRepository,
    private val recordedDao: RecordedDao,
    private val recentlyWatchedRepository: RecentlyWatchedRepository,
    private val tagRepository: TagRepository,
    private val countryRepository: CountryRepository,
    private val recordedRepository: RecordedRepository,
    private val favoriteRepository: FavoriteRepository,
    private val periodicRecordRepository: PeriodicRecordRepository,
    private val epgRepository: EpgRepository
)
