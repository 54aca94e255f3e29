package tv.melnolia.android.presentation.dashboard

import tv.melnolia.android.presentation.adapter.DashboardChannelAdapter
import tv.melnolia.common.data.repository.DashboardCarouselRepository
import tv.melnolia.common.data.repository.FavoriteRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.data.repository.SearchRepository
import tv.melnolia.common.data.repository.TagRepository

/** Built by the component for DashboardPresenter, which this code only names. */
class DashboardFacade(
    private val searchRepository: SearchRepository,
    private val tagRepository: TagRepository,
    private val recentlyWatchedRepository: RecentlyWatchedRepository,
    private val recordedRepository: RecordedRepository,
    private val adapter: DashboardChannelAdapter,
    private val dashboardCarouselRepository: DashboardCarouselRepository,
    private val favoriteRepository: FavoriteRepository,
    private val periodicRecordRepository: PeriodicRecordRepository
)
