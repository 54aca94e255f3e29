/*
 * Declares the dashboard fragment and its presenter. The presenter has HomePresenter as its parent
 * and a plain LoadingViewModel, and gets repositories, API services, Config and DashboardFacade
 * through field injection.
 */
package tv.melnolia.android.ui.dashboard

import androidx.fragment.app.Fragment
import javax.inject.Inject
import tv.melnolia.android.presentation.dashboard.DashboardFacade
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.DashboardCarouselRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.SearchRepository
import tv.melnolia.common.data.repository.TagRepository
import tv.melnolia.common.data.repository.TipRepository
import tv.melnolia.common.data.repository.epg.EpgRepository
import tv.melnolia.common.util.Config

// The dashboard screen is not in this code; the component only names these types.

class DashboardFragment : Fragment()

/**
 * Every field below is lateinit, so reading one before the view injects this presenter throws
 * UninitializedPropertyAccessException.
 */
class DashboardPresenter : BasePresenter<DashboardFragment, HomePresenter, LoadingViewModel>() {
    @Inject lateinit var config: Config
    @Inject lateinit var channelRepo: ChannelRepository
    @Inject lateinit var epgRepo: EpgRepository
    @Inject lateinit var searchRepository: SearchRepository
    /**
     * The facade is built with several of the same repositories again, along with the singleton
     * DashboardChannelAdapter.
     */
    @Inject lateinit var facade: DashboardFacade
    @Inject lateinit var apiServices: ApiServices
    @Inject lateinit var recentlyWatchedRepo: RecentlyWatchedRepository
    @Inject lateinit var tagRepo: TagRepository
    @Inject lateinit var tipRepository: TipRepository
    @Inject lateinit var carouselRepo: DashboardCarouselRepository
    @Inject lateinit var periodicRepo: PeriodicRecordRepository

    /**
     * Runs on the first access to viewModel, so each presenter gets its own LoadingViewModel with
     * both flags false.
     */
    override fun onCreateViewModel() = LoadingViewModel()
}
