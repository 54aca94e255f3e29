/*
 * Declares the tablet detail fragment and its presenter. The presenter has the same injected
 * fields as DetailPresenter, except that DetailTabletFacadeFactory takes the place of
 * DetailFacadeFactory.
 */
package tv.melnolia.android.ui.detail.tablet

import androidx.fragment.app.Fragment
import javax.inject.Inject
import tv.melnolia.android.di.factory.DetailTabletFacadeFactory
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.common.data.repository.FavoriteRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.util.Config

// The tablet detail screen is not in this code; the component only names these types.

class DetailTabletFragment : Fragment()

class DetailTabletPresenter : BasePresenter<DetailTabletFragment, HomePresenter, LoadingViewModel>() {
    @Inject lateinit var detailTabletFacadeFactory: DetailTabletFacadeFactory
    @Inject lateinit var favoriteRepository: FavoriteRepository
    @Inject lateinit var periodicRecordRepository: PeriodicRecordRepository
    @Inject lateinit var config: Config

    /**
     * Built lazily on the first access to viewModel, with the loading and failure flags both
     * false.
     */
    override fun onCreateViewModel() = LoadingViewModel()
}
