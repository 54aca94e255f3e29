/*
 * Declares an empty search fragment and a presenter injected with the config and the search and
 * channel repositories. The presenter's only behaviour is creating a LoadingViewModel.
 */
package tv.melnolia.android.ui.search

import androidx.fragment.app.Fragment
import javax.inject.Inject
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.SearchRepository
import tv.melnolia.common.util.Config

// The search screen is not in this code; the component only names these types.

class SearchFragment : Fragment()

class SearchPresenter : BasePresenter<SearchFragment, HomePresenter, LoadingViewModel>() {
    @Inject lateinit var config: Config
    @Inject lateinit var searchRepo: SearchRepository
    @Inject lateinit var channelRepo: ChannelRepository

    /**
     * Each call gives a new model; the presenter holds no other state.
     */
    override fun onCreateViewModel() = LoadingViewModel()
}
