package tv.melnolia.android.ui.base

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.databinding.ObservableBoolean
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import nucleus5.presenter.Presenter
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.model.Model
import tv.melnolia.common.model.rxbus.ChannelChangedEvent
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.util.subscribeSafe

/**
 * Base of the app's presenters: V is the view, P the parent presenter (the activity's, for a
 * fragment's presenter), VM the view model. The view injects it through the app's component
 * before it is created.
 */
abstract class BasePresenter<V, P, VM> : Presenter<V>() {
    @Inject
    lateinit var rxBus: RxBus

    @Inject
    lateinit var model: Model

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var resources: Resources

    @Inject
    lateinit var recordedRepository: RecordedRepository

    /**
     * The parent is set only through attachParent, once, and stays for the presenter's life.
     */
    var parent: P? = null
        private set

    /**
     * The view model is built on first access, not at construction.
     */
    val viewModel: VM by lazy { onCreateViewModel() }

    /** Whether the channel now playing is a radio channel. */
    val isRadioPlaying = ObservableBoolean(false)

    /** Whether locked content is unlocked for this session. */
    @get:JvmName("getUnlockedState")
    val isUnlocked = ObservableBoolean(false)

    private var channelChanges: Disposable? = null

    abstract fun onCreateViewModel(): VM

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // The subscription lives from onCreate to onDestroy. An event with a null channel counts
        // as not radio.
        channelChanges = rxBus.register(ChannelChangedEvent::class).subscribeSafe {
            isRadioPlaying.set(it.channel?.isRadio() == true)
        }
    }

    override fun onDestroy() {
        channelChanges?.dispose()
        super.onDestroy()
    }

    /** Called once, when the view is first taken, with the presenter of the view's host. */
    open fun onParentSet(parent: P) {}

    @Suppress("UNCHECKED_CAST")
    fun attachParent(parent: Any?) {
        // The first non-null parent wins. Later calls, even with a different parent, change
        // nothing and do not call onParentSet again.
        if (parent == null || this.parent != null) return
        this.parent = parent as P
        onParentSet(parent)
    }

    /** Called when the view is resumed. */
    open fun onResume() {}

    /** Runs [block] on the view while one is attached. */
    fun withView(block: V.() -> Unit) {
        // Nothing runs while the view is dropped, that is, between onPause and the next onResume.
        view?.block()
    }
}
