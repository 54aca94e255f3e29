package tv.melnolia.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import nucleus5.factory.ReflectionPresenterFactory
import timber.log.Timber
import tv.melnolia.android.BR
import tv.melnolia.android.MyApplication

/**
 * Base of the app's screens: inflates [onCreateLayout] into [binding] (its `presenter` variable set),
 * runs [initialize] on it, and creates the presenter named by @RequiresPresenter; the activity's
 * presenter becomes its parent when the view is first taken.
 */
abstract class BaseFragment<P : BasePresenter<*, *, *>, B : ViewDataBinding> : Fragment() {

    /** Screen name used when reporting the screen; here it is logged. */
    abstract val FIREBASE_SCREEN_NAME: String?

    lateinit var binding: B

    val presenter: P by lazy {
        ReflectionPresenterFactory.fromViewClass<P>(javaClass).createPresenter()
            .also { (requireContext().applicationContext as MyApplication).inject(it) }
    }

    /**
     * onViewCreated runs again each time the view is rebuilt, for example on return from the back
     * stack. This flag makes create() run once per fragment, with the first saved state.
     */
    private var presenterCreated = false

    val baseActivity: BaseActivity<*>
        get() = requireActivity() as BaseActivity<*>

    abstract fun onCreateLayout(): Int

    open fun B.initialize() {}

    /** True when the screen handled the back press. */
    open fun onBackPressed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireContext().applicationContext as MyApplication).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the root to the container
        // itself.
        binding = DataBindingUtil.inflate(inflater, onCreateLayout(), container, false)
        binding.setVariable(BR.presenter, presenter)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.initialize()
        // The binding is initialized on every new view, but the presenter is created only the
        // first time.
        if (!presenterCreated) {
            presenterCreated = true
            presenter.create(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        FIREBASE_SCREEN_NAME?.let { Timber.i("Screen: $it") }
        @Suppress("UNCHECKED_CAST")
        (presenter as BasePresenter<Any, *, *>).takeView(this)
        // attachParent ignores a null parent and any call after the first. The activity's
        // presenter therefore becomes the parent once, on the first resume, and a host that is not
        // a BaseActivity gives no parent.
        presenter.attachParent((activity as? BaseActivity<*>)?.presenter)
        presenter.onResume()
    }

    override fun onPause() {
        presenter.dropView()
        super.onPause()
    }

    override fun onDestroy() {
        // If create() never ran, destroy() is skipped, so a presenter that was never started is
        // never torn down.
        if (presenterCreated) presenter.destroy()
        super.onDestroy()
    }
}
