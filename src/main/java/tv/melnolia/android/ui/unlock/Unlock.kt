package tv.melnolia.android.ui.unlock

import javax.inject.Inject
import tv.melnolia.android.ui.base.BaseActivity
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.common.data.repository.SettingsRepository
import tv.melnolia.common.util.Config

// The unlock screen is not in this code; the component only names these types.

class UnlockActivity : BaseActivity<UnlockScreenPresenter>()

/**
 * Like the splash presenter, its second type argument is Any. Config and settings are unset until
 * injection.
 */
class UnlockScreenPresenter : BasePresenter<UnlockActivity, Any, LoadingViewModel>() {
    @Inject lateinit var config: Config
    @Inject lateinit var settings: SettingsRepository

    override fun onCreateViewModel() = LoadingViewModel()
}
