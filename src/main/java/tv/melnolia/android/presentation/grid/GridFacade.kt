package tv.melnolia.android.presentation.grid

import tv.melnolia.android.presentation.adapter.GridChannelAdapter
import tv.melnolia.common.data.repository.FavoriteRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.data.repository.SearchRepository
import tv.melnolia.common.data.repository.TagRepository

/** Built by the component for GridPresenter, which this code only names. */
class GridFacade(
    private val searchRepository: SearchRepository,
    private val tagRepository: TagRepository,
    private val recentlyWatchedRepository: RecentlyWatchedRepository,
    private val recordedRepository: RecordedRepository,
    private val adapter: GridChannelAdapter,
    private val periodicRecordRepository: PeriodicRecordRepository,
    private val favoriteRepository: FavoriteRepository
)
