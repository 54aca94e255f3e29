package tv.melnolia.android.ui.detail.dialog

import androidx.fragment.app.DialogFragment
import javax.inject.Inject
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.util.Config

// The channel choice dialog is not in this code; the component only names these types.

class SelectChannelDialogFragment : DialogFragment()

/**
 * Its view is a DialogFragment, not a BaseFragment. Its parent is typed as HomePresenter.
 */
class SelectChannelDialogPresenter : BasePresenter<SelectChannelDialogFragment, HomePresenter, LoadingViewModel>() {
    @Inject lateinit var channelDao: ChannelDao
    @Inject lateinit var config: Config

    override fun onCreateViewModel() = LoadingViewModel()
}
