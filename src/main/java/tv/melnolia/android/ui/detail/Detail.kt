/*
 * Declares the detail, episodes and similar fragments with their presenters. Each presenter has
 * HomePresenter as its parent and a LoadingViewModel, and gets its facade factory, repositories
 * and Config through field injection.
 */
package tv.melnolia.android.ui.detail

import androidx.fragment.app.Fragment
import javax.inject.Inject
import tv.melnolia.android.di.factory.DetailEpisodeFacadeFactory
import tv.melnolia.android.di.factory.DetailFacadeFactory
import tv.melnolia.android.di.factory.DetailSimilarFacadeFactory
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.common.data.repository.FavoriteRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.util.Config

// The show detail screens are not in this code; the component only names these types.

class DetailFragment : Fragment()

/**
 * Takes a facade factory, not a facade, along with the favorite and periodic record repositories.
 * All fields are lateinit and must be injected before use.
 */
class DetailPresenter : BasePresenter<DetailFragment, HomePresenter, LoadingViewModel>() {
    @Inject lateinit var detailFacadeFactory: DetailFacadeFactory
    @Inject lateinit var favoriteRepository: FavoriteRepository
    @Inject lateinit var periodicRecordRepository: PeriodicRecordRepository
    @Inject lateinit var config: Config

    override fun onCreateViewModel() = LoadingViewModel()
}

class EpisodesFragment : Fragment()

/**
 * Needs only the episode facade factory; its loading flags come from LoadingViewModel.
 */
class EpisodesPresenter : BasePresenter<EpisodesFragment, HomePresenter, LoadingViewModel>() {
    @Inject lateinit var factory: DetailEpisodeFacadeFactory

    override fun onCreateViewModel() = LoadingViewModel()
}

class SimilarFragment : Fragment()

/**
 * Gets Config next to its factory, unlike EpisodesPresenter.
 */
class SimilarPresenter : BasePresenter<SimilarFragment, HomePresenter, LoadingViewModel>() {
    @Inject lateinit var config: Config
    @Inject lateinit var factory: DetailSimilarFacadeFactory

    override fun onCreateViewModel() = LoadingViewModel()
}
