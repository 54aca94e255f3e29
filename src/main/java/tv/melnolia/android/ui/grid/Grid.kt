package tv.melnolia.android.ui.grid

import androidx.fragment.app.Fragment
import javax.inject.Inject
import tv.melnolia.android.presentation.grid.GridFacade
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.SearchRepository
import tv.melnolia.common.data.repository.TagRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.util.Config

// The grid screen is not in this code; the component only names these types.

class GridFragment : Fragment()

/**
 * Every injected field is lateinit and must be filled by injection before it is read.
 */
class GridPresenter : BasePresenter<GridFragment, HomePresenter, LoadingViewModel>() {
    @Inject lateinit var tagRepo: TagRepository
    @Inject lateinit var searchRepository: SearchRepository
    @Inject lateinit var epgRepo: EpgRepository
    @Inject lateinit var channelDao: ChannelDao
    @Inject lateinit var config: Config
    @Inject lateinit var recentlyWatchedRepo: RecentlyWatchedRepository
    /**
     * GridFacade holds several of the same repositories again, plus the singleton
     * GridChannelAdapter.
     */
    @Inject lateinit var facade: GridFacade

    /**
     * Built lazily on the first access to viewModel, with both loading flags false.
     */
    override fun onCreateViewModel() = LoadingViewModel()
}
