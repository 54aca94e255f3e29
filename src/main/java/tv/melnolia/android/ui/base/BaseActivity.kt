/*
 * Gives activities field injection and a nucleus presenter whose lifecycle follows the activity's.
 * The presenter is created in onCreate, handed the activity as its view on resume, has the view
 * dropped on pause and is destroyed with the activity.
 */
package tv.melnolia.android.ui.base

import android.app.PictureInPictureParams
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import javax.inject.Inject
import nucleus5.factory.ReflectionPresenterFactory
import tv.melnolia.android.MyApplication
import tv.melnolia.common.data.repository.SettingsRepository
import tv.melnolia.common.model.Model
import tv.melnolia.common.util.isPipAvailable

/** Base of the app's activities: injected through the app's component, with the presenter @RequiresPresenter names. */
abstract class BaseActivity<P : BasePresenter<*, *, *>> : AppCompatActivity() {
    @Inject
    lateinit var settingsRepository: SettingsRepository

    @Inject
    lateinit var model: Model

    val presenter: P by lazy {
        ReflectionPresenterFactory.fromViewClass<P>(javaClass).createPresenter().also { (application as MyApplication).inject(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MyApplication).inject(this)
        // This first access runs the lazy factory and its injection, so rxBus is set before
        // BasePresenter.onCreate registers on it.
        presenter.create(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        @Suppress("UNCHECKED_CAST")
        (presenter as BasePresenter<Any, *, *>).takeView(this)
        presenter.onResume()
    }

    override fun onPause() {
        presenter.dropView()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    fun goToPipMode() {
        // Both checks must hold, because PictureInPictureParams exists only from API 26 (O).
        if (isPipAvailable(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }
}
