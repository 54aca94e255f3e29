package tv.melnolia.android.ui.login

import javax.inject.Inject
import tv.melnolia.android.ui.base.BaseActivity
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.common.data.repository.SettingsRepository
import tv.melnolia.common.util.Config

// The login screen is not in this code; the component only names these types.

class LoginActivity : BaseActivity<LoginPresenter>()

/**
 * The parent type is Any, so this presenter has no typed parent. Its only members are the injected
 * settings and config.
 */
class LoginPresenter : BasePresenter<LoginActivity, Any, LoadingViewModel>() {
    @Inject lateinit var settingsRepo: SettingsRepository
    @Inject lateinit var config: Config

    override fun onCreateViewModel() = LoadingViewModel()
}
