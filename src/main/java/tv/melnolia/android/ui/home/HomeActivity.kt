/*
 * Hosts two fragment slots, a player and a content area that shows LiveFragment or
 * ObsoleteEpgFragment, and binds their visibility to HomePresenter's state. The fragments are
 * added only on a fresh start, since the fragment manager restores them after recreation. Back
 * presses go to the content fragment first and fall through to the default only when it does not
 * handle them.
 */
package tv.melnolia.android.ui.home

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import javax.inject.Inject
import nucleus5.factory.RequiresPresenter
import tv.melnolia.android.R
import tv.melnolia.android.ui.base.BaseActivity
import tv.melnolia.android.ui.base.BaseFragment
import tv.melnolia.android.ui.epg.ObsoleteEpgFragment
import tv.melnolia.android.ui.live.LiveFragment
import tv.melnolia.android.ui.player.PlayerFragment
import tv.melnolia.common.model.rxbus.NewConfiguration
import tv.melnolia.common.util.Config
import tv.melnolia.common.util.bind

/** The launcher: the player area, a Live / EPG switch and the content below. */
@RequiresPresenter(HomePresenter::class)
class HomeActivity : BaseActivity<HomePresenter>() {
    @Inject
    lateinit var config: Config

    /**
     * The cast is not a safe one, so this throws if the player slot is empty or holds another
     * type.
     */
    val playerFragment: PlayerFragment
        get() = supportFragmentManager.findFragmentById(R.id.home_player) as PlayerFragment

    /**
     * Null when the content slot holds no BaseFragment.
     */
    private val content: BaseFragment<*, *>?
        get() = supportFragmentManager.findFragmentById(R.id.home_content) as? BaseFragment<*, *>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        if (savedInstanceState == null) {
            // commitNow adds both fragments synchronously, so findFragmentById finds them as soon
            // as onCreate returns.
            supportFragmentManager.beginTransaction()
                .add(R.id.home_player, PlayerFragment())
                .add(R.id.home_content, LiveFragment())
                .commitNow()
        }
        view(R.id.home_live).setOnClickListener { showLive() }
        view(R.id.home_epg).setOnClickListener { showEpg(false) }
        presenter.viewModel.isPlayerVisible() bind {
            // GONE takes the player out of the layout, not just out of sight.
            view(R.id.home_player).visibility = if (it.get()) View.VISIBLE else View.GONE
        }
        // Expanded hides both the Live/EPG switch and the content, leaving only the player.
        presenter.isExpanded() bind {
            val contentVisibility = if (it.get()) View.GONE else View.VISIBLE
            view(R.id.home_switch).visibility = contentVisibility
            view(R.id.home_content).visibility = contentVisibility
        }
    }

    /**
     * requireViewById throws if the layout has no view with that id.
     */
    private fun view(id: Int): View = ActivityCompat.requireViewById(this, id)

    fun showLive() {
        // Does nothing when Live is already shown, and never adds to the back stack.
        if (content !is LiveFragment) supportFragmentManager.beginTransaction().replace(R.id.home_content, LiveFragment()).commit()
    }

    /** Shows the EPG; returns the EPG fragment when it was already shown (a new one opens requests itself). */
    fun showEpg(addToBackStack: Boolean): ObsoleteEpgFragment? {
        (content as? ObsoleteEpgFragment)?.let { return it }
        // commit is asynchronous, so content still returns the old fragment until the transaction
        // runs. On the back stack, back returns to the previous content.
        supportFragmentManager.beginTransaction().replace(R.id.home_content, ObsoleteEpgFragment())
            .apply { if (addToBackStack) addToBackStack(null) }
            .commit()
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Each configuration change the activity handles itself is posted on the presenter's bus,
        // with true as the second argument.
        presenter.rxBus.post(NewConfiguration(newConfig, true))
    }

    @Deprecated("The content screens handle back first")
    override fun onBackPressed() {
        // The content fragment gets the press first; the default runs only when it returns false
        // or no BaseFragment is shown.
        if (content?.onBackPressed() != true) @Suppress("DEPRECATION") super.onBackPressed()
    }
}
