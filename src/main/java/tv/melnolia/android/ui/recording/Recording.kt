/*
 * Declares an empty recordings fragment and a presenter that gets the recorded, channel and
 * periodic-record repositories and the config by field injection. The presenter's only behaviour
 * is creating a new LoadingViewModel.
 */
package tv.melnolia.android.ui.recording

import androidx.fragment.app.Fragment
import javax.inject.Inject
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.common.data.repository.ChannelRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.util.Config

// The recordings screen is not in this code; the component only names these types.

class RecordingFragment : Fragment()

class RecordingPresenter : BasePresenter<RecordingFragment, HomePresenter, LoadingViewModel>() {
    /**
     * These are lateinit: reading any of them before injection has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var recordRepo: RecordedRepository
    @Inject lateinit var channelRepo: ChannelRepository
    @Inject lateinit var periodicRecordRepo: PeriodicRecordRepository
    @Inject lateinit var config: Config

    override fun onCreateViewModel() = LoadingViewModel()
}
