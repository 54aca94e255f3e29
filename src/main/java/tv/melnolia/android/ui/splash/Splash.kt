package tv.melnolia.android.ui.splash

import javax.inject.Inject
import tv.melnolia.android.ui.base.BaseActivity
import tv.melnolia.android.ui.base.BasePresenter
import tv.melnolia.android.ui.base.LoadingViewModel
import tv.melnolia.common.data.database.AppDatabase
import tv.melnolia.common.model.synchronization.Synchronization
import tv.melnolia.common.util.Config

// The splash screen is not in this code (HomeActivity starts the app); the component only names these types.

class SplashActivity : BaseActivity<SplashScreenPresenter>()

/**
 * Unlike the home screens, its second type argument is Any, not HomePresenter. The fields are
 * lateinit and injected.
 */
class SplashScreenPresenter : BasePresenter<SplashActivity, Any, LoadingViewModel>() {
    @Inject lateinit var config: Config
    @Inject lateinit var synchronization: Synchronization
    @Inject lateinit var database: AppDatabase

    override fun onCreateViewModel() = LoadingViewModel()
}
